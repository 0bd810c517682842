package com.webank.facelight.ui;

/** Stand-in for the WeBank face SDK's verification modes. */
public class FaceVerifyStatus {
    public enum Mode {
        GRADE
    }
}
