package com.lorsabex.hcmobile.plugins.scanner.zxing.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.util.DisplayMetrics;

import java.util.List;

/**
 * The screen and the camera's preview size, format and orientation: the preview is shown turned
 * to portrait, so the preview size chosen is the one closest to the screen turned on its side.
 */
final class CameraConfigurationManager {
    private final Context context;
    private Point screenResolution;
    private Point cameraResolution;
    private int previewFormat;
    private String previewFormatString;

    CameraConfigurationManager(Context context) {
        this.context = context;
    }

    /**
     * Reads the screen and, when there is a camera, its preview format and best preview size.
     */
    void initFromCameraParameters(Camera camera) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenResolution = new Point(metrics.widthPixels, metrics.heightPixels);
        // The fallback when there is no camera or no size list: the screen turned on its side, so
        // a 1080x1920 screen gives 1920x1080.
        cameraResolution = new Point(screenResolution.y, screenResolution.x);
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        previewFormat = parameters.getPreviewFormat();
        // Parameters.get returns null when the camera does not report this key.
        previewFormatString = parameters.get("preview-format");
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes == null) {
            return;
        }
        int best = Integer.MAX_VALUE;
        for (Camera.Size size : sizes) {
            // The preview width is compared with the screen height because the preview is shown
            // turned 90°. On a 1080x1920 screen, 1920x1080 scores 0 and 1280x720 scores 1000. On a
            // tie, the first size listed wins.
            int diff = Math.abs(size.width - screenResolution.y) + Math.abs(size.height - screenResolution.x);
            if (diff < best) {
                best = diff;
                cameraResolution = new Point(size.width, size.height);
            }
        }
    }

    void setDesiredCameraParameters(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(cameraResolution.x, cameraResolution.y);
        camera.setParameters(parameters);
        // This turns only what is displayed. Frames handed to callbacks stay landscape, which is
        // why MipcaActivityCapture rotates them before decoding.
        camera.setDisplayOrientation(90);
    }

    Point getScreenResolution() {
        return screenResolution;
    }

    Point getCameraResolution() {
        return cameraResolution;
    }

    int getPreviewFormat() {
        return previewFormat;
    }

    String getPreviewFormatString() {
        return previewFormatString;
    }
}
