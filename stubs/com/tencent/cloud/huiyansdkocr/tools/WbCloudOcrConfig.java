package com.tencent.cloud.huiyansdkocr.tools;

/** Stand-in for the Tencent Cloud OCR SDK's options; the stand-in SDK keeps them only. */
public class WbCloudOcrConfig {
    private static final WbCloudOcrConfig sInstance = new WbCloudOcrConfig();
    private boolean retCrop, retPhoto, enableLog, checkWarnings;

    public static WbCloudOcrConfig getInstance() {
        return sInstance;
    }

    public void setRetCrop(boolean retCrop) {
        this.retCrop = retCrop;
    }

    public void setRetPhoto(boolean retPhoto) {
        this.retPhoto = retPhoto;
    }

    public void setEnableLog(boolean enableLog) {
        this.enableLog = enableLog;
    }

    public void setCheckWarnings(boolean checkWarnings) {
        this.checkWarnings = checkWarnings;
    }
}
