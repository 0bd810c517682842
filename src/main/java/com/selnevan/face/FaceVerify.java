/*
 * Runs one cloud face-verification session and reports how it ended through a RespoCallback. init
 * fixes the display options and builds the SDK input record, and setCallback stores the receiver.
 * openCloudFaceService packs both into a Bundle and logs in to the SDK; on login success it starts
 * verification on the app's current activity. Each listener branch ends in one callback.result
 * call with status 1 or -1, so init and setCallback must both run before openCloudFaceService.
 */
package com.selnevan.face;

import android.os.Bundle;
import android.util.Log;

import com.lorsabex.hcmobile.HcmobileApp;
import com.tencent.cloud.huiyansdkface.facelight.api.WbCloudFaceVerifySdk;
import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyLoginListener;
import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyResultListener;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceError;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceVerifyResult;
import com.tencent.cloud.huiyansdkface.facelight.process.FaceVerifyStatus;

public class FaceVerify {

    private static final String TAG = "book-face";
    private boolean isRecordWillVideo = true;
    private boolean isRecordVideo = true;// 是否录制视频
    private boolean isShowSuccess;
    private boolean isShowFail;
    private boolean isCheckWillVideo = true;
    private boolean isPlayVoice ;
    private String compareType = "";// 验证类型
    private String color = "";
    /**
     * Built by init and put in the Bundle under "inputData", so it stays null until init has run.
     */
    WbCloudFaceVerifySdk.InputData inputData;
    private String language = "";// 语言
    private RespoCallback callback;
    private String mOrderNo = "";// 订单号


    /**
     * Applies the fixed options first, then keeps orderNo so a successful verification can return
     * it; faceId, license and the signing values go straight into the SDK input record with mode
     * GRADE.
     */
    public void init(String appid, String faceId, String userId, String orderNo, String nonce, String license, String version, String sign){
        setOptions();
        mOrderNo = orderNo;
        inputData=new WbCloudFaceVerifySdk.InputData(faceId,orderNo,appid,version,nonce,userId,sign, FaceVerifyStatus.Mode.GRADE,license);
    }
    public void setCallback(RespoCallback  callback){
        this.callback=callback;
    }
    /**
     * Sets every option that openCloudFaceService sends, so the values given at field declaration,
     * such as isRecordVideo = true, are replaced before the Bundle is built.
     */
    private void setOptions() {
        color = "black";
        isRecordVideo = false;
        isShowSuccess=false;
        isShowFail=false;
        isPlayVoice=true;
        compareType = "idCard";
        language ="WBFaceVerifyLanguage_zh_cn";

        // This later assignment is the colorMode value the Bundle carries.
        color="white";
    }

    public void openCloudFaceService(){
        Bundle bundle = new Bundle();
        bundle.putSerializable("inputData", inputData);
        bundle.putString("WBFaceVerifyLanguage", language);
        bundle.putString("colorMode", color);
        bundle.putBoolean("videoUpload", isRecordVideo);
        bundle.putBoolean("playVoice", isPlayVoice);
        bundle.putString("compareType", compareType);

        WbCloudFaceVerifySdk.getInstance().initSdk(HcmobileApp.getActivity(), bundle, new WbCloudFaceVerifyLoginListener() {
            @Override
            public void onLoginSuccess() {
                //登录成功后，调用start接口进行具体人脸核身流程，开始动作验证
                WbCloudFaceVerifySdk.getInstance().startWbFaceVerifySdk(HcmobileApp.getActivity(), new WbCloudFaceVerifyResultListener() {
                    @Override
                    public void onFinish(WbFaceVerifyResult result) {
                        // A null result, or a failed result without an error object, reports -1
                        // with a fixed message; success reports status 1 with the stored order
                        // number, not data from the SDK.
                        if (result != null) {
                            if (result.isSuccess()) {
                                callback.result(1,mOrderNo);
                            } else {
                                WbFaceError error = result.getError();
                                if (error != null) {
                                    callback.result(-1,"code= " + error.getCode()
                                            + " ;desc=" + error.getDesc()
                                            + ";reason=" + error.getReason());

                                } else {
                                    callback.result(-1,"sdk返回error为空");
                                }
                            }
                        } else {
                            callback.result(-1,"sdk返回error为空");
                        }
                        // Runs after every branch above, including the null-result case.
                        WbCloudFaceVerifySdk.getInstance().release();
                    }
                });
            }

            @Override
            public void onLoginFailed(WbFaceError error) {
                // The log line includes the error domain, but the message passed to the callback
                // leaves it out.
                if (error != null) {
                    Log.d(TAG, "登录失败！" + "domain=" + error.getDomain() + " ;code= " + error.getCode() + " ;desc=" + error.getDesc() + ";reason=" + error.getReason());
                    callback.result(-1,"登录失败！" + "code= " + error.getCode() + " ;desc=" + error.getDesc() + ";reason=" + error.getReason());

                } else {
                    callback.result(-1,"登录失败！sdk返回error为空");
                }
            }
        });

    }

}
