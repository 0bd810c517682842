/*
 * Runs one card-recognition session with the cloud OCR SDK and turns its result into a JSON object
 * for a RespoCallback. init stores the signing values and immediately calls startOcr. startOcr
 * sets the SDK's global options, logs in on the app's current activity and, on login success,
 * opens the scanning screen. The finish listener branches on the mode the SDK reports: bank card,
 * ID front or ID back. Each branch reads the saved full photo from disk through ImageCompress,
 * Base64-encodes it and packs it with the recognized fields. getWarning turns an ID-card warning
 * string into user-facing text, and any such text makes the result a failure.
 */
package com.selnevan.face;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.lorsabex.hcmobile.HcmobileApp;
import com.tencent.cloud.huiyansdkocr.WbCloudOcrSDK;
import com.tencent.cloud.huiyansdkocr.net.resultmodel.EXIDCardResult;
import com.tencent.cloud.huiyansdkocr.net.resultmodel.ResultOfBank;
import com.tencent.cloud.huiyansdkocr.tools.WbCloudOcrConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class OcrVerify {

    private static final String TAG = "book-ocr";
    /**
     * Replaced by init before use; it decides which scan the SDK runs.
     */
    private WbCloudOcrSDK.WBOCRTYPEMODE type=WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeBackSide;
    private String appId;
    private String userId ;
    private String nonce;
    private String version;
    private String sign;
    private String orderNo;
    private RespoCallback callback;
    /**
     * Starts the SDK before returning, so the caller can only attach the callback afterwards; that
     * works because callback is read only inside the SDK listeners, never during init itself.
     */
    public void init(WbCloudOcrSDK.WBOCRTYPEMODE type, String appId, String userId, String nonce, String version, String sign,String orderNo){
        this.type=type;
        this.appId=appId;
        this.userId=userId;
        this.nonce=nonce;
        this.version=version;
        this.sign=sign;
        this.orderNo=orderNo;
        String title="身份证识别";
        // Only the bank-card mode gets the bank-card title; both ID-card sides share the ID-card
        // title.
        if (type==WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeBankSide){
            title="银行卡识别";
            startOcr(title,sign);
        }else {
            startOcr(title,sign);
        }
    }
    public void setCallback(RespoCallback  callback){
        this.callback=callback;
    }
    /**
     * The sign argument is the same value init stored in the field, and it is the one placed in
     * the input record.
     */
    public void startOcr(String title,String sign){
        Bundle bundle = new Bundle();
        WbCloudOcrSDK.InputData inputData = new WbCloudOcrSDK.InputData(orderNo,appId, version,nonce, userId, sign);
        bundle.putSerializable("inputData", inputData);
        bundle.putString("title_bar_color","#ffffff");
        bundle.putString("title_bar_content", title);
        bundle.putLong("scan_time", 20000);
        bundle.putString("ocr_flag","1");
        // 返回切图照片和照片流水号
        WbCloudOcrConfig.getInstance().setRetCrop(true);
        WbCloudOcrConfig.getInstance().setRetPhoto(true);
        WbCloudOcrConfig.getInstance().setEnableLog(false);
        WbCloudOcrConfig.getInstance().setCheckWarnings(false);
        Log.d("book","启动SDK");
        WbCloudOcrSDK.getInstance().init(HcmobileApp.getActivity(), type, bundle, new WbCloudOcrSDK.OcrLoginListener() {
            @Override
            public void onLoginSuccess() {
                Log.d(TAG, "onLoginSuccess()");
                // 只有登录成功后才可以调用开始识别方法
                WbCloudOcrSDK.getInstance().startActivityForOcr(HcmobileApp.getActivity(), new WbCloudOcrSDK.IDCardScanResultListener() {
                    @Override
                    public void onFinish(String errorCode, String errorMsg, Parcelable result) {
                        Log.d(TAG, "onFinish()" + errorCode + " msg:" + errorMsg);
                        // 只有errorCode为"0"才是识别成功，其余情况均为失败
                        if ("0".equals(errorCode)) {
                            // 获取当前模式
                            WbCloudOcrSDK.WBOCRTYPEMODE modeType = WbCloudOcrSDK.getInstance().getModeType();
                            if (modeType.equals(WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeBankSide)) {
                                ResultOfBank ib = (ResultOfBank) result;
                                try {
                                    // bankcardFullPhotoSrc is a file path. The full photo is
                                    // Base64-encoded, while the crop photo field is passed through
                                    // unchanged. Any failure here, including a missing file,
                                    // reports -1 with the exception message.
                                    Bitmap bitmap = ImageCompress.ImgUrlToBitmap(ib.bankcardFullPhotoSrc);
                                    String base64 = ImageCompress.Bitmap2StrByBase64(bitmap);
                                    Map<String,Object> res = new HashMap<>();
                                    res.put("bankcardFullImg",base64);
                                    res.put("bankcardCropPhoto",ib.bankcardNoPhoto);
                                    res.put("bankcardNo",ib.bankcardNo);
                                    res.put("bankcardValidDate",ib.bankcardValidDate);
                                    JSONObject json = new JSONObject(res);
                                    callback.result(1,json);
                                } catch (Exception e) {
                                    callback.result(-1,e.getLocalizedMessage());
                                    return;
                                }
                            } else if (modeType.equals(WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeFrontSide)) {
                                EXIDCardResult id = (EXIDCardResult) result;
                                try {
                                    Bitmap bitmap = ImageCompress.ImgUrlToBitmap(id.frontFullImageSrc);
                                    String base64 = ImageCompress.Bitmap2StrByBase64(bitmap);
                                    // A non-empty warning makes the scan a failure carrying only
                                    // the warning text, so the recognized fields and the image are
                                    // dropped.
                                    String warning=getWarning(id.frontWarning);
                                    if (!TextUtils.isEmpty(warning)){
                                        callback.result(-1,warning);
                                    }else {
                                        // These keys become the field names of the JSON object
                                        // sent as the success value.
                                        Map<String,String> res = new HashMap<>();
                                        res.put("frontFullImg",base64);
                                        res.put("orderNo",id.orderNo);
                                        res.put("idcard",id.cardNum);
                                        res.put("name",id.name);
                                        res.put("sex",id.sex);
                                        res.put("nation",id.nation);
                                        res.put("address",id.address);
                                        res.put("birth",id.birth);
                                        JSONObject json = new JSONObject(res);
                                        callback.result(1,json);
                                    }
                                } catch (Exception e) {
                                    Log.d(TAG,"识别失败"+e.toString());
                                    callback.result(-1,e.toString());
                                    e.printStackTrace();
                                }
                            }  else if (modeType.equals(WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeBackSide)) {
                                EXIDCardResult id = (EXIDCardResult) result;
                                try {
                                    Bitmap bitmap = ImageCompress.ImgUrlToBitmap(id.backFullImageSrc);
                                    String base64 = ImageCompress.Bitmap2StrByBase64(bitmap);
                                    // The back side uses the same warning rule as the front side,
                                    // applied to backWarning.
                                    String warning=getWarning(id.backWarning);
                                    if (!TextUtils.isEmpty(warning)){
                                        callback.result(-1,warning);
                                    }else {
                                        Map<String,String> res = new HashMap<>();
                                        res.put("backFullImg",base64);
                                        res.put("orderNo",id.orderNo);
                                        res.put("authority",id.office);
                                        res.put("validDate",id.validDate);
                                        JSONObject json = new JSONObject(res);
                                        callback.result(1,json);
                                    }

                                } catch (Exception e) {
                                    callback.result(-1,e.toString());
                                    e.printStackTrace();
                                }
                            } else {
                                Log.d(TAG,"识别失败");
                                callback.result(-1,"识别失败！");
                            }
                        } else {
                            // Any code other than "0", including a null code, is a failure
                            // carrying the SDK's code and message.
                            callback.result(-1,"识别失败！errorCode= " + errorCode + " ;errorMsg=" + errorMsg);
                        }
                    }
                });
            }

            @Override
            public void onLoginFailed(String errorCode, String errorMsg) {
                Log.d(TAG, "onLoginFailed()");
                // "-20000" gets its own bad-parameter message; every other login code is logged
                // and reported with its code and message.
                if(errorCode.equals("-20000")){
                    callback.result(-1,"传入参数有误！"+errorMsg);
                }else {
                    Log.d(TAG,"登录OCR sdk失败！errorCode= " + errorCode
                            + " ;errorMsg=" + errorMsg);
                    callback.result(-1,"登录OCR sdk失败！errorCode= " + errorCode
                            + " ;errorMsg=" + errorMsg);

                }

            }
        });

    }

    /**
     * Returns "" when the string has no '1' or is shorter than eight characters, and callers treat
     * "" as no warning. Otherwise each checked position holding '1' appends one message, in
     * position order; every message except the one for position 0 starts with a newline. Position
     * 4 is not checked. Example: "10000010" gives the incomplete-frame message, a newline, then
     * the suspected-PS message, while "01000000" gives a string that starts with a newline.
     */
    private String getWarning(String warning){
        String tip = "";
        if (warning.contains("1") && warning.length() > 7) {
            if ('1' == warning.charAt(0)) {
                tip = tip + "身份证边框不完整";
            }
            if ('1' == warning.charAt(1)) {
                tip = tip + "\n不能拍摄身份证复印件";
            }
            if ('1' == warning.charAt(2)) {
                tip = tip + "\n身份证日期不合法";
            }
            if ('1' == warning.charAt(3)) {
                tip = tip + "\n不能拍摄身份证翻拍件";
            }
            if ('1' == warning.charAt(5)) {
                tip = tip + "\n身份证框内遮挡";
            }
            if ('1' == warning.charAt(6)) {
                tip = tip + "\n身份证疑似PS";
            }
            if ('1' == warning.charAt(7)) {
                tip = tip + "\n身份证反光";
            }
        }
        return tip;
    }

}
