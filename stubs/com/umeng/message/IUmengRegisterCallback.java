package com.umeng.message;

/**
 * Stands in for the Umeng push SDK's register callback (not served here).
 */
public interface IUmengRegisterCallback {
    void onSuccess(String deviceToken);
}
