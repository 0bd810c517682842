package com.webank.mbank.ocr.ui;

import android.app.Activity;
import android.os.Bundle;

import com.webank.mbank.ocr.WbCloudOcrSDK;

/**
 * Stand-in for the WeBank OCR SDK's camera screen: there is no camera here, so it recognises
 * nothing and closes as when the user leaves it (or with the answer a test handed the SDK).
 */
public class CaptureActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
        WbCloudOcrSDK.getInstance().finishCapture();
    }
}
