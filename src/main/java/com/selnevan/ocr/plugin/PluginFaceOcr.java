/*
 * Bridges JavaScript calls to face verification and to ID card or bank card OCR. execute reads the
 * shared signing fields from the first object in args, then picks a handler by action name.
 * faceVerifyCardId builds a FaceVerify, and each of the three card actions builds an OcrVerify
 * with its own WBOCRTYPEMODE. Every handler gets an OcrCallback that turns code 1 into
 * callbackContext.success with the JSONObject and any other code into callbackContext.error with
 * the data's text. The lifecycle hooks do nothing.
 */
package com.selnevan.ocr.plugin;

import android.app.Activity;
import android.app.Application;

import com.selnevan.ocr.cloudface.FaceVerify;
import com.selnevan.ocr.webank.OcrVerify;
import com.lorsabex.develop.JSBridge;
import com.lorsabex.develop.Response;
import com.webank.mbank.ocr.WbCloudOcrSDK;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginFaceOcr implements JSBridge {
    @Override
    public void onApplicationCreate(Application application) {
    }

    @Override
    public void onActivityCreate(Activity activity) {
    }

    @Override
    public void onActivityPase(Activity activity) {
    }

    @Override
    public void onActivityDestory(Activity activity) {
    }

    @Override
    public void execute(String action, JSONArray args, final Response callbackContext) {
        String appid;
        String userId;
        String version;
        String nonce;
        String sign;
        String orderno;
        // All six fields are read before the action is checked. An unknown action with a missing
        // field therefore gets the parameter error, not the unknown-method error.
        try {
            appid = args.getJSONObject(0).getString("appid");
            userId = args.getJSONObject(0).getString("userId");
            version = args.getJSONObject(0).getString("version");
            nonce = args.getJSONObject(0).getString("nonce");
            sign = args.getJSONObject(0).getString("sign");
            orderno = args.getJSONObject(0).getString("orderNo");
        } catch (JSONException e) {
            callbackContext.error("参数有误");
            return;
        }
        // The face action needs three more fields, lincense, name and idNo, read only here; since
        // they are read before init, a missing one sends the parameter error and starts nothing.
        if ("faceVerifyCardId".equals(action)) {
            FaceVerify faceVerify = new FaceVerify();
            try {
                String license = args.getJSONObject(0).getString("lincense");
                String realname = args.getJSONObject(0).getString("name");
                String id = args.getJSONObject(0).getString("idNo");
                faceVerify.init(appid, license, userId, realname, id, version, nonce, sign, orderno);
                // The callback is attached after init has started the SDK; FaceVerify reads it
                // only when the SDK reports, so it must be set by then.
                faceVerify.setCallback(new OcrCallback() {
                    @Override
                    public void result(int result, Object data) {
                        // Code 1 carries the JSONObject built by FaceVerify; any other code
                        // carries a message, and its toString is sent as the error.
                        if (result == 1) {
                            callbackContext.success((JSONObject) data);
                        } else {
                            callbackContext.error(data.toString());
                        }
                    }
                });
                return;
            } catch (JSONException e) {
                callbackContext.error("参数有误");
                return;
            }
        }
        if ("verifyCardIdFront".equals(action)) {
            OcrVerify ocrVerify = new OcrVerify();
            // OcrVerify.init takes nonce before version, the reverse of the order FaceVerify.init
            // uses, so the two argument lists cannot be swapped.
            ocrVerify.init(WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeFrontSide, appid, userId, nonce, version, sign, orderno);
            ocrVerify.setCallback(new OcrCallback() {
                @Override
                public void result(int result, Object data) {
                    if (result == 1) {
                        callbackContext.success((JSONObject) data);
                    } else {
                        callbackContext.error(data.toString());
                    }
                }
            });
            return;
        }
        // The back-side and bank-card actions differ from the front side only in the WBOCRTYPEMODE
        // passed to init.
        if ("verifyCardIdBack".equals(action)) {
            OcrVerify ocrVerify = new OcrVerify();
            ocrVerify.init(WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeBackSide, appid, userId, nonce, version, sign, orderno);
            ocrVerify.setCallback(new OcrCallback() {
                @Override
                public void result(int result, Object data) {
                    if (result == 1) {
                        callbackContext.success((JSONObject) data);
                    } else {
                        callbackContext.error(data.toString());
                    }
                }
            });
            return;
        }
        if ("verifyBankCard".equals(action)) {
            OcrVerify ocrVerify = new OcrVerify();
            ocrVerify.init(WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeBankSide, appid, userId, nonce, version, sign, orderno);
            ocrVerify.setCallback(new OcrCallback() {
                @Override
                public void result(int result, Object data) {
                    if (result == 1) {
                        callbackContext.success((JSONObject) data);
                    } else {
                        callbackContext.error(data.toString());
                    }
                }
            });
            return;
        }
        // Any action name not matched above ends here with the unknown-method error.
        callbackContext.error("不存在的接口方法");
    }
}
