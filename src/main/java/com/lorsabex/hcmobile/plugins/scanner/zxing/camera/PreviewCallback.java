/*
 * Passes a single preview frame to whichever handler last asked for one. The message carries the
 * camera resolution's x and y in arg1 and arg2 and the raw bytes as obj, the layout the capture
 * screen's decode handler reads.
 */
package com.lorsabex.hcmobile.plugins.scanner.zxing.camera;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;

/**
 * Hands one preview frame (with the preview's width and height) to the handler that asked for it.
 */
final class PreviewCallback implements Camera.PreviewCallback {
    private final CameraConfigurationManager configManager;
    private final boolean useOneShotPreviewCallback;
    private Handler previewHandler;
    private int previewMessage;

    PreviewCallback(CameraConfigurationManager configManager, boolean useOneShotPreviewCallback) {
        this.configManager = configManager;
        this.useOneShotPreviewCallback = useOneShotPreviewCallback;
    }

    void setHandler(Handler previewHandler, int previewMessage) {
        this.previewHandler = previewHandler;
        this.previewMessage = previewMessage;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Point cameraResolution = configManager.getCameraResolution();
        if (!useOneShotPreviewCallback) {
            // Without one-shot callbacks, the camera's repeating callback is removed so that only
            // this frame is delivered.
            camera.setPreviewCallback(null);
        }
        if (previewHandler != null) {
            previewHandler.obtainMessage(previewMessage, cameraResolution.x, cameraResolution.y, data).sendToTarget();
            // Cleared so each request gets one frame; frames that arrive with no handler set are
            // dropped.
            previewHandler = null;
        }
    }
}
