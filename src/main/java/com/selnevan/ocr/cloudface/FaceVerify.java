/*
 * Runs one face verification against an ID card through the Webank cloud face SDK and reports the
 * outcome to an OcrCallback. init stores the caller's identity and signing values, sets HTTP
 * options and fixed UI options, then calls openCloudFaceService, which packs everything into a
 * Bundle and starts the SDK. The SDK logs in first, and the face check starts only if login
 * succeeds. Each failure ends in one callback.result call with -1 and a message string, and a
 * success ends with code 1 and a JSONObject while isShowSuccess is false. The callback must be set
 * before the SDK reports back.
 */
package com.selnevan.ocr.cloudface;

import android.os.Bundle;
import android.util.Log;

import com.selnevan.ocr.plugin.OcrCallback;
import com.lorsabex.hcmobile.HcmobileApp;
import com.webank.facelight.contants.WbFaceError;
import com.webank.facelight.contants.WbFaceVerifyResult;
import com.webank.facelight.listerners.WbCloudFaceVeirfyLoginListner;
import com.webank.facelight.listerners.WbCloudFaceVeirfyResultListener;
import com.webank.facelight.tools.WbCloudFaceVerifySdk;
import com.webank.facelight.ui.FaceVerifyStatus;
import com.webank.mbank.wehttp2.WeLog;
import com.webank.mbank.wehttp2.WeOkHttp;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FaceVerify {
    private static final String TAG = "book-face";
    private String appId;
    private OcrCallback callback;
    private String color;
    private boolean isPlayVoice;
    private boolean isRecordVideo;
    private boolean isShowFail;
    private boolean isShowSuccess;
    private String nonce;
    private String orderNo;
    private String sign;
    private String version;
    private String name = "";
    /**
     * Sent unchanged as the ID type in InputData; nothing here ever changes it.
     */
    private String idType = "01";
    private String id = "";
    private String userId = "";
    private String keyLicence = "";
    private WeOkHttp myOkHttp = new WeOkHttp();

    /**
     * openCloudFaceService runs last because it reads name, id, version, nonce, userId and
     * keyLicence from the fields, so they must be stored first; the mode passed is always GRADE.
     */
    public void init(String appid, String lincense, String userid, String name, String certNo, String version, String nonce, String sign, String orderno) {
        initHttp();
        setOptions();
        this.appId = appid;
        this.keyLicence = lincense;
        this.userId = userid;
        this.name = name;
        this.id = certNo;
        this.version = version;
        this.nonce = nonce;
        this.sign = sign;
        this.orderNo = orderno;
        FaceVerifyStatus.Mode mode = FaceVerifyStatus.Mode.GRADE;
        openCloudFaceService(mode, appid, orderno, sign);
    }

    public void setCallback(OcrCallback callback) {
        this.callback = callback;
    }

    /**
     * Fixed UI and capture choices: the SDK's own success and failure pages are off, no video is
     * uploaded, voice prompts are on and the colour mode is black. isShowSuccess being false is
     * what lets onFinish pass a success on to the callback.
     */
    private void setOptions() {
        this.color = "black";
        this.isShowSuccess = false;
        this.isShowFail = false;
        this.isRecordVideo = false;
        this.isPlayVoice = true;
    }

    private void initHttp() {
        // Sets all three timeout values to 20 and logs at BODY level, on this class's own WeOkHttp
        // instance.
        this.myOkHttp.config().timeout(20L, 20L, 20L).log(WeLog.Level.BODY);
    }

    public void openCloudFaceService(FaceVerifyStatus.Mode mode, String appId, String orderNo, String sign) {
        Log.d("book-face", "openCloudFaceService");
        // The fields supply name, ID type, ID, version, nonce, user id and licence, while orderNo,
        // appId, sign and mode come from the parameters.
        WbCloudFaceVerifySdk.InputData inputData = new WbCloudFaceVerifySdk.InputData(this.name, this.idType, this.id, orderNo, appId, this.version, this.nonce, this.userId, sign, mode, this.keyLicence);
        Bundle bundle = new Bundle();
        bundle.putSerializable("inputData", inputData);
        bundle.putBoolean("showSuccessPage", this.isShowSuccess);
        bundle.putBoolean("showFailPage", this.isShowFail);
        bundle.putString("colorMode", this.color);
        bundle.putBoolean("videoUpload", this.isRecordVideo);
        bundle.putBoolean("playVoice", this.isPlayVoice);
        // Compare type idCard and SDK logging are fixed here rather than taken from the option
        // fields.
        bundle.putString("compareType", "idCard");
        bundle.putBoolean("isEnableLog", true);
        Log.d("book-face", "WbCloudFaceVerifySdk initSdk");
        // HcmobileApp.getActivity() supplies the host activity for both the SDK init and the face
        // check start.
        WbCloudFaceVerifySdk.getInstance().init(HcmobileApp.getActivity(), bundle, new WbCloudFaceVeirfyLoginListner() {
            @Override
            public void onLoginSuccess() {
                Log.i("book-face", "onLoginSuccess");
                // A failed login goes to onLoginFailed and never reaches onFinish.
                WbCloudFaceVerifySdk.getInstance().startWbFaceVeirifySdk(HcmobileApp.getActivity(), new WbCloudFaceVeirfyResultListener() {
                    @Override
                    public void onFinish(WbFaceVerifyResult result) {
                        if (result != null) {
                            if (result.isSuccess()) {
                                Log.d("book-face", "刷脸成功! liveRate=" + result.getLiveRate() + "; similarity=" + result.getSimilarity());
                                // With isShowSuccess false, the success is reported as code 1 and
                                // a JSONObject holding orderNo and userImg, the user's image
                                // string from the result; otherwise nothing is sent to the
                                // callback.
                                if (!FaceVerify.this.isShowSuccess) {
                                    Map<String, Object> map = new HashMap<>();
                                    map.put("orderNo", result.getOrderNo());
                                    map.put("userImg", result.getUserImageString());
                                    JSONObject json = new JSONObject(map);
                                    FaceVerify.this.callback.result(1, json);
                                    return;
                                }
                                return;
                            }
                            WbFaceError error = result.getError();
                            if (error != null) {
                                Log.d("book-face", "刷脸失败！code= " + error.getCode() + " ;desc=" + error.getDesc() + ";reason=" + error.getReason());
                                String domain = error.getDomain();
                                // A failure in the compare-server domain reports liveRate and
                                // similarity, while every other domain reports the error's code,
                                // desc and reason.
                                if (domain.equals("WBFaceErrorDomainCompareServer")) {
                                    Log.d("book-face", "对比失败，liveRate=" + result.getLiveRate() + "; similarity=" + result.getSimilarity());
                                    FaceVerify.this.callback.result(-1, "对比失败，liveRate=" + result.getLiveRate() + "; similarity=" + result.getSimilarity());
                                    return;
                                }
                                FaceVerify.this.callback.result(-1, "code= " + error.getCode() + " ;desc=" + error.getDesc() + ";reason=" + error.getReason());
                                return;
                            }
                            FaceVerify.this.callback.result(-1, "刷脸失败！sdk返回error为空");
                            Log.e("book-face", "sdk返回error为空！");
                            return;
                        }
                        // A null result sends the same message as a result whose error is null;
                        // only the log line differs.
                        FaceVerify.this.callback.result(-1, "刷脸失败！sdk返回error为空");
                        Log.e("book-face", "sdk返回结果为空！");
                    }
                });
            }

            @Override
            public void onLoginFailed(WbFaceError error) {
                Log.i("book-face", "onLoginFailed!");
                if (error != null) {
                    Log.d("book-face", "登录失败！domain=" + error.getDomain() + " ;code= " + error.getCode() + " ;desc=" + error.getDesc() + ";reason=" + error.getReason());
                    FaceVerify.this.callback.result(-1, "登录失败！code= " + error.getCode() + " ;desc=" + error.getDesc() + ";reason=" + error.getReason());
                    return;
                }
                FaceVerify.this.callback.result(-1, "登录失败！sdk返回error为空");
                Log.e("book-face", "sdk返回error为空！");
            }
        });
    }
}
