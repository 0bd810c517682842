/*
 * Runs the scan as two loops that pass messages between the main thread and a decode thread. Once
 * the surface exists and the camera opens, the main handler asks CameraManager for one preview
 * frame addressed to the decode thread. That thread rotates and decodes the frame, then posts
 * success or failure back: failure asks for the next frame, and success ends the screen. Auto
 * focus runs alongside, and each focus result posts auto_focus so that focus is requested again.
 * The previewing flag gates every main-thread message, and the static current instance lets the
 * text setters reach the live screen.
 */
package com.lorsabex.hcmobile.plugins.scanner;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.lorsabex.hcmobile.plugins.scanner.Alert.HCAlertDialog;
import com.lorsabex.hcmobile.plugins.scanner.zxing.camera.CameraManager;
import com.lorsabex.inner_hcmobile.R;

/**
 * The scan screen: shows the camera through CameraManager, decodes its preview frames with zxing on
 * a thread of its own and returns what it read to Scanner, which reads result code 0 with the
 * extras isSucc and content (empty when the user leaves without a code).
 */
public class MipcaActivityCapture extends Activity implements SurfaceHolder.Callback {
    /**
     * Set in onCreate and cleared in onDestroy; while it is null, the static text setters do
     * nothing.
     */
    private static MipcaActivityCapture current;

    private TextView textStyleOne;
    private TextView textStyleTwo;
    /**
     * True between surfaceCreated and surfaceDestroyed, so onResume can open the camera at once
     * when the surface outlived a pause.
     */
    private boolean hasSurface;
    /**
     * Cleared before anything else by stopCamera and finishWith, so results and focus messages
     * still in flight are ignored.
     */
    private boolean previewing;
    private HandlerThread decodeThread;
    private Handler decodeHandler;
    private final MultiFormatReader reader = new MultiFormatReader();

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Drops late messages after a pause or a result, so a decode that ends after
            // finishWith can neither finish the screen twice nor restart the loop.
            if (!previewing) {
                return;
            }
            if (msg.what == R.id.decode_succeeded) {
                finishWith(true, (String) msg.obj);
            } else if (msg.what == R.id.decode_failed) {
                // Asks for exactly one more frame; PreviewCallback delivers one frame per request,
                // so this line keeps the loop going.
                CameraManager.get().requestPreviewFrame(decodeHandler, R.id.decode);
            } else if (msg.what == R.id.auto_focus) {
                CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
            }
        }
    };

    /** The first line of text under the scan frame. */
    public static void setTextStyleOne(String text) {
        if (current != null) {
            current.textStyleOne.setText(text);
        }
    }

    /** The second line of text under the scan frame. */
    public static void setTextStyleTwo(String text) {
        if (current != null) {
            current.textStyleTwo.setText(text);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        CameraManager.init(getApplication(), 0);
        textStyleOne = (TextView) findViewById(R.id.capture_text_one);
        textStyleTwo = (TextView) findViewById(R.id.capture_text_two);
        current = this;
        findViewById(R.id.capture_flash).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (CameraManager.get().getFlashMode()) {
                        CameraManager.get().offFlashLight();
                    } else {
                        CameraManager.get().openFlashLight();
                    }
                } catch (RuntimeException e) {
                    // a camera without a flash
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceHolder holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
        if (hasSurface) {
            initCamera(holder);
        } else {
            // The camera opens later, from surfaceCreated.
            holder.addCallback(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopCamera();
    }

    @Override
    protected void onDestroy() {
        // Clears current only if no newer screen has replaced it, so closing an old instance does
        // not cut off a new one's text setters.
        if (current == this) {
            current = null;
        }
        super.onDestroy();
    }

    private void initCamera(SurfaceHolder holder) {
        try {
            // A missing permission is thrown into the same catch as a failed openDriver, so both
            // lead to the same alert and then a failed result instead of a scan.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                throw new SecurityException("no camera permission");
            }
            CameraManager.get().openDriver(holder);
        } catch (Exception e) {
            HCAlertDialog.show(this, "提示", "无法打开相机，请在设置中允许使用相机", "确定", false, false, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finishWith(false, "无法打开相机");
                }
            });
            // Returns before the decode thread exists; decodeThread stays null, so stopCamera
            // skips stopPreview.
            return;
        }
        decodeThread = new HandlerThread("scan-decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == R.id.decode) {
                    decode((byte[]) msg.obj, msg.arg1, msg.arg2);
                }
            }
        };
        // The preview starts before previewing is set and before the first frame is requested,
        // since frames only come from a running preview.
        CameraManager.get().startPreview();
        previewing = true;
        CameraManager.get().requestPreviewFrame(decodeHandler, R.id.decode);
        CameraManager.get().requestAutoFocus(handler, R.id.auto_focus);
    }

    private void stopCamera() {
        previewing = false;
        // Clears focus and result messages still queued on the main handler.
        handler.removeCallbacksAndMessages(null);
        if (decodeThread != null) {
            CameraManager.get().stopPreview();
            // quit drops frames still queued on the decode thread. A decode already running still
            // posts its result, and the previewing check discards it.
            decodeThread.quit();
            decodeThread = null;
        }
        CameraManager.get().closeDriver();
    }

    /**
     * Decodes a landscape preview frame turned to portrait, the way the screen shows it.
     */
    private void decode(byte[] data, int width, int height) {
        // Worked example with width 4 and height 3: pixel x=0, y=0 lands at index 0*3+3-0-1 = 2,
        // the right end of the first row of a 3-wide, 4-tall image, which is a quarter turn
        // clockwise. Only the first width*height bytes are read, the luminance plane of a planar
        // YUV frame. The source is then built with height and width swapped.
        byte[] rotated = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                rotated[x * height + height - y - 1] = data[x + y * width];
            }
        }
        Result result = null;
        try {
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(CameraManager.get().buildLuminanceSource(rotated, height, width)));
            // decodeWithState decodes without setting the reader up again for each frame. The
            // reset in finally clears its per-frame state whether or not a code was found.
            result = reader.decodeWithState(bitmap);
        } catch (ReaderException | IllegalArgumentException e) {
            // nothing readable in this frame
        } finally {
            reader.reset();
        }
        // Empty text counts as a failure, so scanning continues.
        if (result != null && !TextUtils.isEmpty(result.getText())) {
            handler.obtainMessage(R.id.decode_succeeded, result.getText()).sendToTarget();
        } else {
            handler.sendEmptyMessage(R.id.decode_failed);
        }
    }

    @Override
    public void onBackPressed() {
        // Back returns a failed result with empty content rather than finishing with no data.
        finishWith(false, "");
    }

    private void finishWith(boolean isSucc, String content) {
        // Clearing previewing first makes the main handler ignore anything still on its way.
        previewing = false;
        Intent data = new Intent();
        data.putExtra("isSucc", isSucc);
        data.putExtra("content", content);
        // Scanner takes result code 0 as the screen's answer.
        setResult(RESULT_CANCELED, data);
        finish();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // surfaceCreated can come again after surfaceDestroyed; the flag keeps it to one camera
        // open per surface.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }
}
