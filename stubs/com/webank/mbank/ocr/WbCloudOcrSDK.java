package com.webank.mbank.ocr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.webank.mbank.ocr.net.EXIDCardResult;
import com.webank.mbank.ocr.net.ResultOfBank;
import com.webank.mbank.ocr.ui.OcrGuideActivity;
import com.webank.mbank.wehttp2.WeOkHttp;

import java.io.Serializable;

/**
 * Stand-in for WeBank's older OCR SDK (a camera with a server behind it), the members the app
 * calls. Login passes when the bundle holds inputData; startActivityForOcr opens the agreement
 * screen (the app's own OcrGuideActivity) as the SDK does, and its capture screen recognises
 * nothing and ends as when the user leaves it, unless a test hands the result with answerNext.
 */
public class WbCloudOcrSDK {
    public static final String USER_CANCEL = "200100";
    private static final WbCloudOcrSDK sInstance = new WbCloudOcrSDK();
    private final WeOkHttp weOkHttp = new WeOkHttp();
    private IDCardScanResultListener listener;
    private WBOCRTYPEMODE modeType;
    private String[] nextCode;
    private EXIDCardResult resultReturn;
    private ResultOfBank bankCardResult;

    public enum WBOCRTYPEMODE {
        WBOCRSDKTypeNormal, WBOCRSDKTypeFrontSide, WBOCRSDKTypeBackSide, WBOCRSDKTypeBankSide, WBOCRSDKTypeDriverLicenseSide,
        WBOCRSDKTypeVehicleLicenseNormal, WBOCRSDKTypeVehicleLicenseFrontSide, WBOCRSDKTypeVehicleLicenseBackSide
    }

    public interface OcrLoginListener {
        void onLoginSuccess();

        void onLoginFailed(String errorCode, String errorMsg);
    }

    public interface IDCardScanResultListener {
        void onFinish(String resultCode, String resultMsg);
    }

    public static WbCloudOcrSDK getInstance() {
        return sInstance;
    }

    /** What the next capture ends with, and the result it leaves (a test's own call). */
    public static void answerNext(String code, String msg, EXIDCardResult idCard, ResultOfBank bankCard) {
        sInstance.nextCode = new String[]{code, msg};
        sInstance.resultReturn = idCard;
        sInstance.bankCardResult = bankCard;
    }

    public void init(Context context, final Bundle data, final OcrLoginListener loginListener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (data.getSerializable("inputData") instanceof InputData) {
                    loginListener.onLoginSuccess();
                } else {
                    loginListener.onLoginFailed("-20000", "inputData is missing");
                }
            }
        });
    }

    public void startActivityForOcr(Context context, IDCardScanResultListener listener, WBOCRTYPEMODE type) {
        this.listener = listener;
        this.modeType = type;
        Intent intent = new Intent(context, OcrGuideActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Called by the capture screen when it closes: the handed answer, else the user left. */
    public void finishCapture() {
        String[] code = nextCode != null ? nextCode : new String[]{USER_CANCEL, "用户取消"};
        nextCode = null;
        if (listener != null) {
            listener.onFinish(code[0], code[1]);
        }
    }

    public IDCardScanResultListener getIDCardScanResultListener() {
        return listener;
    }

    public WBOCRTYPEMODE getModeType() {
        return modeType;
    }

    public WeOkHttp getWeOkHttp() {
        return weOkHttp;
    }

    public EXIDCardResult getResultReturn() {
        return resultReturn;
    }

    public ResultOfBank getBankCardResult() {
        return bankCardResult;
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
