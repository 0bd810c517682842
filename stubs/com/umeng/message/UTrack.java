package com.umeng.message;

/**
 * Stands in for the Umeng push SDK's alias callback holder (not served here).
 */
public class UTrack {
    public interface ICallBack {
        void onMessage(boolean isSuccess, String message);
    }
}
