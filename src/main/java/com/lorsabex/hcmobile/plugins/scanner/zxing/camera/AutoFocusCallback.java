/*
 * Turns each finished auto focus into one delayed message for the handler that asked, so the
 * receiver can start the next focus 1.5 seconds later.
 */
package com.lorsabex.hcmobile.plugins.scanner.zxing.camera;

import android.hardware.Camera;
import android.os.Handler;

/**
 * Tells the handler that asked, a moment after each focus, so it can focus again.
 */
final class AutoFocusCallback implements Camera.AutoFocusCallback {
    private static final long AUTOFOCUS_INTERVAL_MS = 1500L;

    private Handler autoFocusHandler;
    private int autoFocusMessage;

    void setHandler(Handler autoFocusHandler, int autoFocusMessage) {
        this.autoFocusHandler = autoFocusHandler;
        this.autoFocusMessage = autoFocusMessage;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        if (autoFocusHandler != null) {
            autoFocusHandler.sendMessageDelayed(autoFocusHandler.obtainMessage(autoFocusMessage, success), AUTOFOCUS_INTERVAL_MS);
            // Clearing the handler makes each setHandler good for exactly one message; a focus
            // that ends with no handler set sends nothing.
            autoFocusHandler = null;
        }
    }
}
