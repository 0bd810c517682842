package com.lorsabex.hcmobile.plugins.scanner.zxing.camera;

import android.util.Log;

/**
 * Keeps the torch off while the camera driver opens and before it is released; the capture
 * screen's light button turns it on through CameraManager.
 */
final class FlashlightManager {

    /**
     * Enable and disable both turn the torch off, so it is off when the driver opens and when it
     * is released. Failures are logged rather than thrown, so opening and closing carry on.
     */
    static void enableFlashlight() {
        setOff();
    }

    static void disableFlashlight() {
        setOff();
    }

    private static void setOff() {
        try {
            CameraManager.get().offFlashLight();
        } catch (RuntimeException e) {
            // a camera without a flash refuses the flash mode
            Log.w("FlashlightManager", "no flash: " + e);
        }
    }
}
