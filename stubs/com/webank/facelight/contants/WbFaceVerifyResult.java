package com.webank.facelight.contants;

/** Stand-in for the WeBank face SDK's verification result. */
public class WbFaceVerifyResult {
    private final boolean success;
    private final String orderNo, userImageString, liveRate, similarity;
    private final WbFaceError error;

    public WbFaceVerifyResult(boolean success, String orderNo, String userImageString, String liveRate, String similarity, WbFaceError error) {
        this.success = success;
        this.orderNo = orderNo;
        this.userImageString = userImageString;
        this.liveRate = liveRate;
        this.similarity = similarity;
        this.error = error;
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * This stub always gives null, where the WeBank SDK's result carries the server's sign.
     */
    public String getSign() {
        return null;
    }

    public String getLiveRate() {
        return liveRate;
    }

    public String getSimilarity() {
        return similarity;
    }

    public String getUserImageString() {
        return userImageString;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public WbFaceError getError() {
        return error;
    }
}
