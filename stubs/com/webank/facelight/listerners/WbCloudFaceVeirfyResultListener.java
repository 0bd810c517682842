package com.webank.facelight.listerners;

import com.webank.facelight.contants.WbFaceVerifyResult;

/** Stand-in for the WeBank face SDK's result listener. */
public interface WbCloudFaceVeirfyResultListener {
    void onFinish(WbFaceVerifyResult result);
}
