package com.webank.mbank.ocr.ui;

/** Stand-in for the WeBank OCR SDK's two-sided ID card screen: a capture screen as CaptureActivity. */
public class IDCardEditActivity extends CaptureActivity {
}
