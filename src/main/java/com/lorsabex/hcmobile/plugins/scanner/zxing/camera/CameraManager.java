/*
 * Holds the device camera for the barcode scanner in one shared instance: init creates it, and get
 * returns it, or null before init. openDriver opens the camera, binds it to the preview surface
 * and applies settings through CameraConfigurationManager. Between startPreview and stopPreview,
 * requestPreviewFrame and requestAutoFocus give a Handler and message code to callback objects
 * that report back. getFramingRect places the scan box on screen, getFramingRectInPreview maps it
 * into preview pixels, and buildLuminanceSource crops a frame to that box for decoding. Calls run
 * in the order open, start, requests, stop, close; the request methods do nothing unless a camera
 * is open and previewing.
 */
package com.lorsabex.hcmobile.plugins.scanner.zxing.camera;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;

import com.lorsabex.hcmobile.plugins.documentPick.util.DensityUtil;

public final class CameraManager {

    private static final String TAG = CameraManager.class.getSimpleName();
    private static CameraManager cameraManager;
    private static Context mContext;
    /**
     * 扫描框布局模式，为 2 时使用另一种扫描框位置和大小
     */
    private static int mode;

    /**
     * Each call replaces the instance that get() returns. The context and mode are static fields,
     * and getFramingRect reads both of them.
     */
    public static void init(Context context, int mode) {
        mContext = context;
        CameraManager.mode = mode;
        cameraManager = new CameraManager(context);
    }

    /**
     * 获得CameraManager的实例
     */
    public static CameraManager get() {
        return cameraManager;
    }

    private final CameraConfigurationManager configManager;
    private Camera camera;
    private Rect framingRect;
    private Rect framingRectInPreview;
    private boolean initialized;
    private boolean previewing;
    private final boolean useOneShotPreviewCallback;

    private final PreviewCallback previewCallback;
    private final AutoFocusCallback autoFocusCallback;

    /**
     * 初始化 CameraManager，并获得相机配置信息CameraConfigurationManager
     *
     * @param context
     */
    private CameraManager(Context context) {
        this.configManager = new CameraConfigurationManager(context);
        // API level 4 and above requests one frame at a time with setOneShotPreviewCallback; lower
        // levels use a repeating callback, which stopPreview then has to detach.
        useOneShotPreviewCallback = Integer.parseInt(Build.VERSION.SDK) > 3;
        previewCallback = new PreviewCallback(configManager, useOneShotPreviewCallback);
        autoFocusCallback = new AutoFocusCallback();
    }

    /**
     * 打开CameraDriver
     *
     * @param holder
     * @throws Exception
     */
    public void openDriver(SurfaceHolder holder) throws Exception {
        if (camera == null) {
            try {
                // Camera.open() opens the first back-facing camera and returns null when the
                // device has none.
                camera = Camera.open();
            } catch (Exception e) {
                // On failure, the config manager is still initialized, with null, before the
                // exception is rethrown to the caller.
                configManager.initFromCameraParameters(null);
                throw e;
            }
            if (camera != null) {// 能否得到camera
                camera.setPreviewDisplay(holder);
                // The camera's capabilities are read only once per manager; later opens only
                // reapply the desired parameters.
                if (!initialized) {
                    initialized = true;
                    configManager.initFromCameraParameters(camera);
                }
                configManager.setDesiredCameraParameters(camera);
            } else {
                configManager.initFromCameraParameters(camera);
            }
            FlashlightManager.enableFlashlight();
        }
    }

    /**
     * 关闭camera
     */
    public void closeDriver() {
        if (camera != null) {
            // Setting camera to null lets a later openDriver open it again. previewing is not
            // reset here, so stopPreview must come first, or a later startPreview is skipped.
            FlashlightManager.disableFlashlight();
            camera.release();
            camera = null;
        }
    }

    /**
     * 调用camera中的startPreview（）方法开始预览。
     */
    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    /**
     * Tells the camera to stop drawing preview frames.
     */
    public void stopPreview() {
        if (camera != null && previewing) {
            // A repeating callback has to be detached before stopping; a one-shot callback is
            // already spent after delivering its frame.
            if (!useOneShotPreviewCallback) {
                camera.setPreviewCallback(null);
            }
            camera.stopPreview();
            // The handlers are cleared so neither callback holds the caller's handler after the
            // preview ends.
            previewCallback.setHandler(null, 0);
            autoFocusCallback.setHandler(null, 0);
            previewing = false;
        }
    }

    /**
     * A single preview frame will be returned to the handler supplied.
     *
     * @param handler The handler to send the message to.
     * @param message The what field of the message to be sent.
     */
    public void requestPreviewFrame(Handler handler, int message) {
        if (camera != null && previewing) {
            // The handler is set before the callback is registered, because the frame may arrive
            // at any time after registration.
            previewCallback.setHandler(handler, message);
            if (useOneShotPreviewCallback) {
                camera.setOneShotPreviewCallback(previewCallback);
            } else {
                camera.setPreviewCallback(previewCallback);
            }
        }
    }

    /**
     * 同PreviewCb, AutoFocusCb在Camera.autoFocus中被调用
     *
     * @param handler
     * @param message
     */
    public void requestAutoFocus(Handler handler, int message) {
        if (camera != null && previewing) {
            autoFocusCallback.setHandler(handler, message);
            camera.autoFocus(autoFocusCallback);
        }
    }

    /**
     * 计算framingRect，framingRect用于确定扫描框的大小，并以此rect为边框截图。
     *
     * @return The rectangle to draw on screen in window coordinates.
     */
    public Rect getFramingRect() {
        // Recomputed on every call from the screen size and the static mode, overwriting the
        // framingRect field each time.
        Point screenResolution = configManager.getScreenResolution();
        int width;
        int height;
        int leftOffset;
        int topOffset;

        if (mode == 2) {
            // Mode 2 makes a wide, short box. On a 1080x1920 screen: width 864, height 384, left
            // 108, and a top of 200 px plus 2 dp.
            width = screenResolution.x * 8 / 10;
            height = screenResolution.y * 2 / 10;
            leftOffset = (screenResolution.x - width) / 2;
            topOffset = DensityUtil.dip2px(mContext, 2) + 200;
        } else {
            // 宽为屏幕的5/7，高为屏幕的3/8，水平居中，上边距为剩余高度的1/3
            width = screenResolution.x * 5 / 7;
            height = screenResolution.y * 3 / 8;// 扫描框高度比屏幕高度的1/3稍微高一点
            // On a 1080x1920 screen: width 1080*5/7 = 771, height 1920*3/8 = 720, left
            // (1080-771)/2 = 154, top (1920-720)/3 = 400, giving Rect(154, 400, 925, 1120).
            leftOffset = (screenResolution.x - width) / 2;
            topOffset = (screenResolution.y - height) / 3;
        }

        framingRect = new Rect(leftOffset, topOffset, leftOffset + width, topOffset + height);
        Log.d(TAG, "Calculated framing rect: " + framingRect);
        return framingRect;
    }

    /**
     * 建立与framingRect以之为边框相似的rect，并返回
     */
    public Rect getFramingRectInPreview() {
        // Computed once and cached. Later changes to mode or to either resolution are not picked
        // up, and getFramingRect runs only on this first call.
        if (framingRectInPreview == null) {
            Rect rect = new Rect(getFramingRect());
            Point cameraResolution = configManager.getCameraResolution();
            Point screenResolution = configManager.getScreenResolution();
            // 预览画面相对屏幕旋转了90度，因此宽高互换换算
            rect.left = rect.left * cameraResolution.y / screenResolution.x;
            rect.right = rect.right * cameraResolution.y / screenResolution.x;
            rect.top = rect.top * cameraResolution.x / screenResolution.y;
            rect.bottom = rect.bottom * cameraResolution.x / screenResolution.y;
            framingRectInPreview = rect;
        }
        return framingRectInPreview;
    }

    /**
     * 为解码准备亮度数据
     *
     * @param data   A preview frame.
     * @param width  The width of the image.
     * @param height The height of the image.
     * @return A PlanarYUVLuminanceSource instance.
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        // The crop uses the preview-space rect, so width and height must be the preview frame's
        // size, not the screen's.
        Rect rect = getFramingRectInPreview();
        int previewFormat = configManager.getPreviewFormat();
        String previewFormatString = configManager.getPreviewFormatString();
        switch (previewFormat) {
            // 这两种格式的Y数据都在前部，可直接读取
            case PixelFormat.YCbCr_420_SP:
            case PixelFormat.YCbCr_422_SP:
                return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top,
                        rect.width(), rect.height());
            default:
                // Formats without a matching constant are recognized by the string the config
                // manager reports; any other format falls through to the exception.
                if ("yuv420p".equals(previewFormatString)) {
                    return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top,
                            rect.width(), rect.height());
                }
        }
        throw new IllegalArgumentException("Unsupported picture format: " +
                previewFormat + '/' + previewFormatString);
    }

    static final int SDK_INT;
    static {
        int sdkInt;
        try {
            // Falls back to 10000 when the version string is not a number, so a check such as
            // SDK_INT >= n treats that device as new.
            sdkInt = Integer.parseInt(Build.VERSION.SDK);
        } catch (NumberFormatException nfe) {
            sdkInt = 10000;
        }
        SDK_INT = sdkInt;
    }

    /**
     * Shared by the three flash methods. Each method refetches it from the camera before use, so
     * no change carries over between calls.
     */
    Camera.Parameters parameters;

    /**
     * 打开闪光灯（常亮）
     **/
    public void openFlashLight() {
        if (camera != null) {
            parameters = camera.getParameters();

            // Torch keeps the flash lit continuously. The mode takes effect only once
            // setParameters applies the changed copy to the camera.
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(parameters);
        }
    }

    /**
     * Does nothing when no camera is open; otherwise it turns the flash off with the same fetch,
     * change and apply sequence as openFlashLight.
     */
    public void offFlashLight() {
        if (camera != null) {
            parameters = camera.getParameters();
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
        }
    }

    /**
     * Returns false when no camera is open, without touching the parameters field.
     */
    public boolean getFlashMode() {
        if (camera == null) {
            return false;
        } else {
            parameters = camera.getParameters();
            // True for any mode other than off, such as torch or auto; a camera without a flash has
            // no mode (null).
            return parameters.getFlashMode() != null && !parameters.getFlashMode().equals(Camera.Parameters.FLASH_MODE_OFF);
        }
    }

}
