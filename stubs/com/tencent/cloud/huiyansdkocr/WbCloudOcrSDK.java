package com.tencent.cloud.huiyansdkocr;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Stand-in for Tencent Cloud's OCR SDK (a camera with a server behind it), the members the app
 * calls. Login passes when the bundle holds inputData; the capture recognises nothing and ends as
 * when the user leaves it, unless a test hands the result with answerNext. Answers come later on
 * the main thread, as the SDK's do.
 */
public class WbCloudOcrSDK {
    public static final String USER_CANCEL = "200100";
    private static final WbCloudOcrSDK sInstance = new WbCloudOcrSDK();
    private static String[] sNextCode;
    private static Parcelable sNextResult;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private WBOCRTYPEMODE modeType;

    public enum WBOCRTYPEMODE {
        WBOCRSDKTypeFrontSide, WBOCRSDKTypeBackSide, WBOCRSDKTypeBankSide
    }

    public interface OcrLoginListener {
        void onLoginSuccess();

        void onLoginFailed(String errorCode, String errorMsg);
    }

    public interface IDCardScanResultListener {
        void onFinish(String errorCode, String errorMsg, Parcelable result);
    }

    public static WbCloudOcrSDK getInstance() {
        return sInstance;
    }

    /** What the next capture ends with (a test's own call). */
    public static void answerNext(String code, String msg, Parcelable result) {
        sNextCode = new String[]{code, msg};
        sNextResult = result;
    }

    public void init(Context context, WBOCRTYPEMODE type, final Bundle data, final OcrLoginListener listener) {
        modeType = type;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (data.getSerializable("inputData") instanceof InputData) {
                    listener.onLoginSuccess();
                } else {
                    listener.onLoginFailed("-20000", "inputData is missing");
                }
            }
        });
    }

    public void startActivityForOcr(Context context, final IDCardScanResultListener listener) {
        final String[] code = sNextCode != null ? sNextCode : new String[]{USER_CANCEL, "用户取消"};
        final Parcelable result = sNextResult;
        sNextCode = null;
        sNextResult = null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFinish(code[0], code[1], result);
            }
        });
    }

    public WBOCRTYPEMODE getModeType() {
        return modeType;
    }

    public static class InputData implements Serializable {
        public final String orderNo, appId, version, nonce, userId, sign;

        public InputData(String orderNo, String appId, String version, String nonce, String userId, String sign) {
            this.orderNo = orderNo;
            this.appId = appId;
            this.version = version;
            this.nonce = nonce;
            this.userId = userId;
            this.sign = sign;
        }
    }
}
