package com.webank.mbank.ocr.net;

/** Stand-in for the WeBank OCR SDK's ID card result: the fields the app reads. */
public class EXIDCardResult {
    public String frontFullImageSrc, backFullImageSrc, orderNo, cardNum, name, sex, nation, address, birth, office, validDate;
}
