/*
 * Dispatches bridge calls by action name either to face verification or to one of three card
 * scans, and adapts each RespoCallback result to the bridge Response. execute first reads six
 * common signing fields from the first argument object and stops with an error if any of them is
 * missing. The face action also needs faceId and license. Status 1 becomes success and anything
 * else becomes error; OCR successes are passed as JSON objects and the face success as a string.
 */
package com.selnevan.face;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.lorsabex.develop.JSBridge;
import com.lorsabex.develop.Response;
import com.tencent.cloud.huiyansdkocr.WbCloudOcrSDK;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginFace implements JSBridge {



    @Override
    public void execute(String action, JSONArray args, final Response callbackContext) {

        // These defaults never reach a verifier, because a missing key makes the catch below
        // return.
        String mAppId="";
        String userId="";
        String version="";
        String nonce ="";
        String sign="";
        String orderNo="";

        try {
             mAppId = args.getJSONObject(0).getString("appid");
             userId = args.getJSONObject(0).getString("userId");
             version = args.getJSONObject(0).getString("version");
             nonce = args.getJSONObject(0).getString("nonce");
             sign = args.getJSONObject(0).getString("sign");
             orderNo = args.getJSONObject(0).getString("orderNo");
        } catch (JSONException e) {
            Log.d("book",e.getLocalizedMessage());
            callbackContext.error("参数有误");
            return;
        }

        if("faceVerify".equals(action)){
            final FaceVerify fv = new FaceVerify();
            String faceId;
            String license;
            try {
                // Read only for the face action, so the OCR actions do not need these keys.
                faceId = args.getJSONObject(0).getString("faceId");
                license = args.getJSONObject(0).getString("license");
            } catch (JSONException e) {
                callbackContext.error("参数有误");
                return;
            }
            fv.init(mAppId,faceId,userId,orderNo,nonce,license,version,sign);
            // The callback is attached before openCloudFaceService, whose listeners call it
            // directly.
            fv.setCallback(new RespoCallback() {
                @Override
                public void result(int status, Object msg) {
                    if (status==1){
                        // On success msg is the order number FaceVerify stored, sent as text.
                        callbackContext.success(msg.toString());
                    }else {
                        Log.d("book",msg.toString());
                        callbackContext.error(msg.toString());
                    }
                }
            });
            fv.openCloudFaceService();
        }else  if ("verifyCardIdFront".equals(action)){
            OcrVerify ocr = new OcrVerify();
            // init starts the SDK at once and the callback is attached afterwards; OcrVerify reads
            // it only from SDK listeners.
            ocr.init(WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeFrontSide,mAppId,userId,nonce,version,sign,orderNo);
            ocr.setCallback(new RespoCallback() {
                @Override
                public void result(int status, Object msg) {
                    if (status==1){
                        // The cast relies on OcrVerify passing a JSONObject whenever status is 1;
                        // failures carry a string instead.
                        callbackContext.success((JSONObject)msg);
                    }else {
                        callbackContext.error(msg.toString());
                    }
                }
            });
        }else if ("verifyCardIdBack".equals(action)){
            OcrVerify ocr = new OcrVerify();
            ocr.init(WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeBackSide,mAppId,userId,nonce,version,sign,orderNo);

            ocr.setCallback(new RespoCallback() {
                @Override
                public void result(int status, Object msg) {
                    if (status==1){
                        callbackContext.success((JSONObject) msg);
                    }else {
                        callbackContext.error(msg.toString());
                    }
                }
            });
        } else if ("verifyBankCard".equals(action)){
            OcrVerify ocr = new OcrVerify();
            ocr.init(WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeBankSide,mAppId,userId,nonce,version,sign,orderNo);
            ocr.setCallback(new RespoCallback() {
                @Override
                public void result(int status, Object msg) {
                    if (status==1){
                        callbackContext.success((JSONObject)msg);
                    }else {
                        callbackContext.error(msg.toString());
                    }
                }
            });
        } else {
            // Unknown actions fail only after the common parameters have been read, so a call
            // whose first argument lacks any of the six keys reports the parameter error instead.
            callbackContext.error("不存在的接口方法");
        }
       
    }

    /**
     * Lifecycle hooks take no action; each execute call builds its own verifier object.
     */
    @Override
    public void onApplicationCreate(Application application) {

    }


    @Override
    public void onActivityCreate(Activity activity) {

    }

    @Override
    public void onActivityDestory(Activity act) {

    }

    @Override
    public void onActivityPase(Activity act) {

    }
}
