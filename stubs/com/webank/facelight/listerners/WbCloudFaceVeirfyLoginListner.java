package com.webank.facelight.listerners;

import com.webank.facelight.contants.WbFaceError;

/** Stand-in for the WeBank face SDK's login listener. */
public interface WbCloudFaceVeirfyLoginListner {
    void onLoginSuccess();

    void onLoginFailed(WbFaceError error);
}
