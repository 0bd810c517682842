/*
 * Validates the configured SDK key by decrypting Const.keySdk and comparing its embedded sdkId
 * with the Cordova config and its package name with the running app's, leaving the reason for any
 * failure in errorMsg.
 */
package com.lorsabex.hcmobile.plugins.local;

import android.text.TextUtils;
import android.util.Log;

import com.lorsabex.hcmobile.HcmobileApp;
import com.lorsabex.hcmobile.util.AesEncryptUtils;
import com.lorsabex.hcmobile.util.JsonUtil;
import com.lorsabex.hcmobile.util.Util;

import java.util.Date;

import org.apache.cordova.Const;

public class CheckApi {

    public static int keyCount = 3;
    /**
     * Holds the reason for the latest failure and is never cleared, so a message can remain even
     * after checkout returns true.
     */
    public static String errorMsg;

    /**
     * Returns true when the decrypted key's package name matches the app's; an sdkId mismatch only
     * records errorMsg. If decrypting or parsing throws, the result depends solely on the current
     * time.
     */
    public static boolean checkout() {
        if (Const.keySdk == null || Const.keySdk.length() == 0) {
            errorMsg = "请配置sdk Key";
            Log.e("lorsabex", errorMsg);
            return false;
        }
        try {
            String sdkIdKey = AesEncryptUtils.decrypt(Const.keySdk);
            String sdkId = JsonUtil.getJsonString(sdkIdKey, "sdkId");

            String currentID = Util.getCordovaConfigTag("sdkId", "value");
            if (!TextUtils.isEmpty(currentID) && !currentID.equals(sdkId)) {
                errorMsg = "sdk不支持不匹配的key初始化";
                Log.e("lorsabex", errorMsg);
            }
            //-------------------------------包名验证------------------------------------------//
            if (!HcmobileApp.getApplication().getPackageName().equals(JsonUtil.getJsonString(sdkIdKey, "androidPac"))) {
                errorMsg = "sdk校验包名失败";
                Log.e("lorsabex", errorMsg);
                return false;
            }
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            errorMsg = "请输入关联url才可使用此sdk,url列表在sdk打包平台配置";
            Log.e("lorsabex", errorMsg);
        }

        //-------------------------------时间限制------------------------------------------//
        Date data = new Date(121, 11, 29);
        // The Date constructor counts years from 1900 and months from zero; this passes only while
        // the current time is at or before that moment.
        return System.currentTimeMillis() - data.getTime() <= 0;
    }
}
