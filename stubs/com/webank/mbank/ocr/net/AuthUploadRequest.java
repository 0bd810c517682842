package com.webank.mbank.ocr.net;

import com.webank.mbank.wehttp2.WeOkHttp;
import com.webank.mbank.wehttp2.WeReq;

import java.io.IOException;

/**
 * Stand-in for the WeBank OCR SDK's upload of the user's consent. Its server is not here, so
 * every upload fails as with no network.
 */
public class AuthUploadRequest {
    public static class AuthUploadResponse {
    }

    public static void requestExec(WeOkHttp http, String url, WeReq.Callback<AuthUploadResponse> callback) {
        callback.onStart(null);
        callback.onFailed(null, WeReq.ErrType.NETWORK, -1, "no server for " + url, new IOException("no server"));
        callback.onFinish();
    }
}
