package com.webank.mbank.wehttp2;

import java.io.IOException;

/** Stand-in for a wehttp2 request and its callback. */
public interface WeReq {
    enum ErrType {
        NETWORK
    }

    interface Callback<T> {
        void onStart(WeReq req);

        void onSuccess(WeReq req, T result);

        void onFailed(WeReq req, ErrType type, int code, String msg, IOException e);

        void onFinish();
    }
}
