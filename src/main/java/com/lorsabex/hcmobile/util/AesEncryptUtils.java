package com.lorsabex.hcmobile.util;

/**
 * Would decrypt the app's hidden SDK key (Const.keySdk). Its key is hidden and stays so: there is
 * no decoder here, and each call refuses.
 */
public class AesEncryptUtils {

    /**
     * Every call throws, so a caller must handle the exception and go on without the decrypted
     * value.
     */
    public static String decrypt(String content) throws Exception {
        throw new Exception("no key to decrypt with");
    }
}
