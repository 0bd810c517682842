package com.tencent.cloud.huiyansdkface.facelight.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyLoginListener;
import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyResultListener;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceError;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceVerifyResult;
import com.tencent.cloud.huiyansdkface.facelight.process.FaceVerifyStatus;

import java.io.Serializable;

/**
 * Stand-in for Tencent Cloud's face verification SDK (a camera with a server behind it), the
 * members the app calls. Login passes when the bundle holds inputData; the capture recognises
 * nothing and ends as when the user leaves it, unless a test hands the result with answerNext.
 * Answers come later on the main thread, as the SDK's do.
 */
public class WbCloudFaceVerifySdk {
    private static final WbCloudFaceVerifySdk sInstance = new WbCloudFaceVerifySdk();
    private static WbFaceVerifyResult sNext;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static WbCloudFaceVerifySdk getInstance() {
        return sInstance;
    }

    /** The result the next capture ends with (a test's own call). */
    public static void answerNext(WbFaceVerifyResult result) {
        sNext = result;
    }

    public void initSdk(Context context, final Bundle data, final WbCloudFaceVerifyLoginListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (data.getSerializable("inputData") instanceof InputData) {
                    listener.onLoginSuccess();
                } else {
                    listener.onLoginFailed(new WbFaceError("WBFaceErrorDomainParams", "11000", "传入参数为空", "inputData is missing"));
                }
            }
        });
    }

    public void startWbFaceVerifySdk(Context context, final WbCloudFaceVerifyResultListener listener) {
        final WbFaceVerifyResult result = sNext != null ? sNext
                : new WbFaceVerifyResult(false, new WbFaceError("WBFaceErrorDomainNativeProcess", "41000", "用户取消", "用户取消了刷脸"));
        sNext = null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFinish(result);
            }
        });
    }

    public void release() {
    }

    public static class InputData implements Serializable {
        public final String faceId, orderNo, appId, version, nonce, userId, sign, licence;
        public final FaceVerifyStatus.Mode mode;

        public InputData(String faceId, String orderNo, String appId, String version, String nonce, String userId, String sign, FaceVerifyStatus.Mode mode, String licence) {
            this.faceId = faceId;
            this.orderNo = orderNo;
            this.appId = appId;
            this.version = version;
            this.nonce = nonce;
            this.userId = userId;
            this.sign = sign;
            this.mode = mode;
            this.licence = licence;
        }
    }
}
