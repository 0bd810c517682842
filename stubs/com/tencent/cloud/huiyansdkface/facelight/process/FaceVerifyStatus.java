package com.tencent.cloud.huiyansdkface.facelight.process;

/** Stand-in for the Tencent Cloud face SDK's verification modes. */
public class FaceVerifyStatus {
    public enum Mode {
        GRADE
    }
}
