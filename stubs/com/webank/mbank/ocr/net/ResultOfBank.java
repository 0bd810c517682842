package com.webank.mbank.ocr.net;

/** Stand-in for the WeBank OCR SDK's bank card result: the fields the app reads. */
public class ResultOfBank {
    public String bankcardFullPhotoSrc, bankcardNo, bankcardValidDate;
}
