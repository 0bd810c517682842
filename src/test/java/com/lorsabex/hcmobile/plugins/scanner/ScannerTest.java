package com.lorsabex.hcmobile.plugins.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lorsabex.hcmobile.AppRun;
import com.lorsabex.hcmobile.plugins.camera.CameraTest;
import com.lorsabex.hcmobile.plugins.scanner.zxing.camera.CameraManager;
import com.lorsabex.inner_hcmobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ScannerTest {
    private static final String TEXT = "https://example.com/scan?id=42";

    /** Opens the capture screen Scanner started, as Android does, with its surface ready. */
    private MipcaActivityCapture openCapture(AppRun app, ShadowActivity.IntentForResult started) {
        assertEquals(MipcaActivityCapture.class.getName(), started.intent.getComponent().getClassName());
        MipcaActivityCapture capture = Robolectric.buildActivity(MipcaActivityCapture.class, started.intent).setup().get();
        SurfaceView view = (SurfaceView) capture.findViewById(R.id.preview_view);
        // Robolectric never creates the surface, so each callback is called here as a device would
        // call it.
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(view.getHolder());
        }
        return capture;
    }

    /** Hands the capture screen's answer back to the page's activity and waits for the page's answer. */
    private AppRun.Answer answer(AppRun app, String id, ShadowActivity.IntentForResult started, MipcaActivityCapture capture) throws Exception {
        // The capture screen must have set its result and finished before that result is handed
        // on.
        assertTrue(capture.isFinishing());
        shadowOf(app.activity).receiveResult(started.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        // Lets delayed main-thread work run before waiting for the page's answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return app.await(id, 1, 2000).get(0);
    }

    @Test
    public void scanDecodesAPreviewFrameAndAnswersItsText() throws Exception {
        AppRun app = new AppRun();
        shadowOf(app.activity.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        String id = app.exec("Scanner", "scan", "[]");
        // A short wait lets the plugin start the capture screen.
        app.await(id, 1, 200);
        ShadowActivity.IntentForResult started = CameraTest.nextStarted(app.activity);
        MipcaActivityCapture capture = openCapture(app, started);

        // A landscape NV21 preview frame whose portrait view shows the QR code inside the scan frame.
        Camera camera = ReflectionHelpers.getField(CameraManager.get(), "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        int w = size.width;
        int h = size.height;
        Rect rect = CameraManager.get().getFramingRectInPreview();
        // The smaller side, so the square code fits inside the framing rect.
        int side = Math.min(rect.width(), rect.height());
        BitMatrix qr = new QRCodeWriter().encode(TEXT, BarcodeFormat.QR_CODE, side, side);
        // NV21 holds w*h luma bytes followed by w*h/2 chroma bytes; 128 leaves the chroma neutral,
        // and the loop below writes only the luma.
        byte[] frame = new byte[w * h * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                // The frame is landscape and the view portrait: frame pixel (x, y) shows at
                // (h-1-y, x), offset so the code starts at the rect's corner. With rect.left 0 and
                // rect.top 0, frame pixel (0, h-1) is the code's (0, 0).
                int px = h - 1 - y - rect.left;
                int py = x - rect.top;
                boolean black = px >= 0 && py >= 0 && px < qr.getWidth() && py < qr.getHeight() && qr.get(px, py);
                // Luma 0 is black and 255 white, so everything outside the code is white margin.
                frame[x + y * w] = (byte) (black ? 0 : 255);
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        // Decoding runs off the main thread, so the main looper is pumped until the screen
        // finishes, for at most 5 seconds.
        long end = System.currentTimeMillis() + 5000;
        while (!capture.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        AppRun.Answer answer = answer(app, id, started, capture);
        assertEquals(1, answer.status);
        // String messages are answered with an "s" before the text.
        assertEquals("s" + TEXT, answer.message);
    }

    @Test
    public void refusedCameraAndLeavingTheScreenAnswerErrors() throws Exception {
        AppRun app = new AppRun();
        // Refused: the screen opens anyway, cannot open the camera, says so and answers.
        String id = app.exec("Scanner", "scan", "[]");
        app.await(id, 1, 200);
        ShadowActivity.PermissionsRequest request = shadowOf(app.activity).getLastRequestedPermission();
        // One refusal for each permission asked, in the same length as the request.
        int[] refused = new int[request.requestedPermissions.length];
        Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        app.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, refused);
        app.await(id, 1, 200);
        ShadowActivity.IntentForResult started = CameraTest.nextStarted(app.activity);
        MipcaActivityCapture capture = openCapture(app, started);
        // Closing the dialog is what finishes the screen and sends the error.
        AppRun.latestDialog().findViewById(R.id.hc_dialog_positive).performClick();
        AppRun.Answer answer = answer(app, id, started, capture);
        assertEquals(9, answer.status);
        assertEquals("s无法打开相机", answer.message);

        // Leaving the screen without a code: empty content, the page gets a failure.
        shadowOf(app.activity.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        id = app.exec("Scanner", "scan", "[]");
        app.await(id, 1, 200);
        started = CameraTest.nextStarted(app.activity);
        capture = openCapture(app, started);
        capture.onBackPressed();
        answer = answer(app, id, started, capture);
        assertEquals(9, answer.status);
        assertEquals("s扫描失败", answer.message);
    }

    /** Whether this process holds the file open. */
    private static boolean isOpen(File file) throws Exception {
        // Each entry under /proc/self/fd is a link to a file this process holds open, so this
        // works on Linux only.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                // The links hold resolved paths, hence the canonical file.
                if (Files.readSymbolicLink(fd.toPath()).equals(file.getCanonicalFile().toPath())) {
                    return true;
                }
            } catch (IOException e) {
                // closed meanwhile
            }
        }
        return false;
    }

    @Test
    public void createBarcodeWritesAReadableCodeAndReusesIt() throws Exception {
        AppRun app = new AppRun();
        AppRun.Answer answer = app.call("Scanner", "createBarcode", TEXT, 300, 300, false, "QR_CODE");
        assertEquals(1, answer.status);
        assertTrue(answer.message.startsWith("sfile://"));
        File file = new File(answer.message.substring("sfile://".length()));
        // Checked before this test reads the file, so its own read cannot count.
        assertFalse("left open", isOpen(file));
        BufferedImage image = ImageIO.read(file);
        int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
        RGBLuminanceSource source = new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels);
        assertEquals(TEXT, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText());

        // The same request again answers the file already made, untouched.
        assertTrue(file.setLastModified(1000));
        assertEquals(answer.message, app.call("Scanner", "createBarcode", TEXT, 300, 300, false, "QR_CODE").message);
        assertEquals(1000, file.lastModified());
        // Another format or caption of the same content is another image.
        String code128 = app.call("Scanner", "createBarcode", TEXT, 300, 300, false, "CODE_128").message;
        String captioned = app.call("Scanner", "createBarcode", TEXT, 300, 300, false, "QR_CODE", "top", "bottom").message;
        // A set of three means all three files differ.
        assertEquals(3, new java.util.HashSet<>(Arrays.asList(answer.message, code128, captioned)).size());
        // Contents that clean to the same name and share a String hash are two images as well.
        String one = app.call("Scanner", "createBarcode", TEXT + "&w=一个", 300, 300, false, "QR_CODE").message;
        assertNotEquals(one, app.call("Scanner", "createBarcode", TEXT + "&w=丁下", 300, 300, false, "QR_CODE").message);

        // A long content makes its image too.
        assertEquals(1, app.call("Scanner", "createBarcode", "https://example.com/?t=" + "0123456789".repeat(30), 300, 300, false, "QR_CODE").status);

        // Empty content is refused with status 9.
        answer = app.call("Scanner", "createBarcode", "", 300, 300, false, "QR_CODE");
        assertEquals(9, answer.status);
        assertEquals("s内容不可为空", answer.message);
    }
}
