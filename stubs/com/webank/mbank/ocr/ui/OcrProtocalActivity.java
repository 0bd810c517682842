package com.webank.mbank.ocr.ui;

import android.app.Activity;

/** Stand-in for the WeBank OCR SDK's agreement text page: an empty page the user goes back from. */
public class OcrProtocalActivity extends Activity {
}
