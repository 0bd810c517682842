/*
 * Starts a card OCR session in the WbCloudOcrSDK singleton: init logs in, and only a successful
 * login launches the scanning screen in the mode saved in type. When scanning ends with code "0",
 * result reads that mode's data back from the SDK, turns image paths into base64 and hands a
 * JSONObject to the callback. Every other outcome, including an exception while building the
 * result, reaches the callback as -1 with text.
 */
package com.selnevan.ocr.webank;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import com.lorsabex.hcmobile.HcmobileApp;
import com.selnevan.ocr.plugin.ImageCompress;
import com.selnevan.ocr.plugin.OcrCallback;
import com.webank.mbank.ocr.WbCloudOcrSDK;
import com.webank.mbank.ocr.net.EXIDCardResult;
import com.webank.mbank.ocr.net.ResultOfBank;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Runs one card OCR session through the older WeBank WbCloudOcrSDK and reports the outcome through
 * OcrCallback: 1 with a JSONObject, -1 with a message. init starts the SDK; the result arrives
 * later, so setCallback right after init is in time.
 */
public class OcrVerify {

    private static final String TAG = "book-ocr";
    /**
     * Saved by init and read again when the result is built, so it picks both the scan mode and
     * which SDK result fields are read.
     */
    private WbCloudOcrSDK.WBOCRTYPEMODE type;
    private OcrCallback callback;

    public void init(WbCloudOcrSDK.WBOCRTYPEMODE type, String appId, String userId, String nonce, String version, String sign, String orderNo) {
        this.type = type;
        Bundle bundle = new Bundle();
        // The login parameters go to the SDK as one serializable InputData under the key
        // "inputData".
        bundle.putSerializable("inputData", new WbCloudOcrSDK.InputData(orderNo, appId, version, nonce, userId, sign));
        bundle.putString("title_bar_color", "#ffffff");
        // Bank-side mode gets the bank-card title; both ID-card sides share the other one.
        bundle.putString("title_bar_content", type == WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeBankSide ? "银行卡识别" : "身份证识别");
        WbCloudOcrSDK.getInstance().init(HcmobileApp.getActivity(), bundle, new WbCloudOcrSDK.OcrLoginListener() {
            @Override
            public void onLoginSuccess() {
                // 只有登录成功后才可以调用开始识别方法
                WbCloudOcrSDK.getInstance().startActivityForOcr(HcmobileApp.getActivity(), new WbCloudOcrSDK.IDCardScanResultListener() {
                    @Override
                    public void onFinish(String resultCode, String resultMsg) {
                        Log.d(TAG, "onFinish()" + resultCode + " msg:" + resultMsg);
                        // Only result code "0" counts as success; any other code, with its
                        // message, is passed on as -1.
                        if ("0".equals(resultCode)) {
                            try {
                                callback.result(1, result());
                            } catch (Exception e) {
                                // A failure while reading the SDK result or converting an image
                                // still reaches the callback, as -1 with the exception text.
                                callback.result(-1, e.toString());
                            }
                        } else {
                            callback.result(-1, "识别失败！errorCode= " + resultCode + " ;errorMsg=" + resultMsg);
                        }
                    }
                }, OcrVerify.this.type);
            }

            @Override
            public void onLoginFailed(String errorCode, String errorMsg) {
                // After a failed login the scanner is never started, so this is the only answer
                // the session gives.
                callback.result(-1, "登录OCR sdk失败！errorCode= " + errorCode + " ;errorMsg=" + errorMsg);
            }
        });
    }

    public void setCallback(OcrCallback callback) {
        this.callback = callback;
    }

    /**
     * The SDK's result for this session's mode, shaped as com.selnevan.face.OcrVerify shapes it.
     */
    private JSONObject result() throws Exception {
        Map<String, String> res = new HashMap<>();
        // Bank mode reads getBankCardResult; the front and back ID modes both read getResultReturn
        // and share orderNo.
        if (type == WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeBankSide) {
            ResultOfBank bank = WbCloudOcrSDK.getInstance().getBankCardResult();
            res.put("bankcardFullImg", base64(bank.bankcardFullPhotoSrc));
            res.put("bankcardNo", bank.bankcardNo);
            res.put("bankcardValidDate", bank.bankcardValidDate);
        } else {
            EXIDCardResult id = WbCloudOcrSDK.getInstance().getResultReturn();
            res.put("orderNo", id.orderNo);
            // The front side adds the personal fields, and any other ID mode is treated as the
            // back side, with issuing office and valid date.
            if (type == WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeFrontSide) {
                res.put("frontFullImg", base64(id.frontFullImageSrc));
                res.put("idcard", id.cardNum);
                res.put("name", id.name);
                res.put("sex", id.sex);
                res.put("nation", id.nation);
                res.put("address", id.address);
                res.put("birth", id.birth);
            } else {
                res.put("backFullImg", base64(id.backFullImageSrc));
                res.put("authority", id.office);
                res.put("validDate", id.validDate);
            }
        }
        return new JSONObject(res);
    }

    /**
     * Loads the picture at path through ImageCompress and encodes it as base64; an exception here
     * aborts the whole result.
     */
    private static String base64(String path) throws Exception {
        Bitmap bitmap = ImageCompress.ImgUrlToBitmap(path);
        return ImageCompress.Bitmap2StrByBase64(bitmap);
    }
}
