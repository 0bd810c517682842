package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

/**
 * Stands in for the Umeng push SDK's message handler (not served here): the app's code that a
 * message arriving from the push server is handed to.
 */
public class UmengMessageHandler {
    public void handleMessage(Context context, UMessage message) {
    }
}
