package com.webank.mbank.ocr.ui;

/** Stand-in for the WeBank OCR SDK's vehicle licence screen: a capture screen as CaptureActivity. */
public class VehicleLicenseActivity extends CaptureActivity {
}
