/*
 * Tests the Camera plugin's capture flow. An exec starts the system capture intent with an output
 * uri. The test then writes the file the camera app would write and feeds the result back. The
 * plugin answers a JSON entry with name, urls, type, size and a thumbnail url. Cache photos are
 * recompressed under the size cap and album captures go to the media scanner. A cancel or a
 * refused permission answers an error.
 */
package com.lorsabex.hcmobile.plugins.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.lorsabex.hcmobile.AppRun;
import com.lorsabex.hcmobile.util.FileUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {
    /**
     * Granted up front in the capture tests so that the plugin goes straight to the capture
     * intent.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};

    /** The next activity started for a result, past plain starts and the permission screen. */
    public static ShadowActivity.IntentForResult nextStarted(Activity activity) {
        ShadowActivity.IntentForResult next;
        // In Robolectric's record a negative request code marks a plain startActivity, and a
        // permission request is also recorded as an activity start. Both are skipped, and null
        // comes back once the record is empty.
        do {
            next = shadowOf(activity).getNextStartedActivityForResult();
        } while (next != null && (next.requestCode < 0 || PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.intent.getAction())));
        return next;
    }

    @Test
    public void takePhotoAnswersTheCompressedFileAndCancelAnswersCanceled() throws Exception {
        AppRun app = new AppRun();
        shadowOf(app.activity.getApplication()).grantPermissions(PERMISSIONS);
        // false keeps the photo in the external cache, unlike the album test's true. 150 is the
        // cap, in kilobytes, that the answered file is held to below.
        String id = app.exec("Camera", "takePhoto", "[false, 150]");
        // Gives the plugin time to start the capture; no answer is expected yet.
        app.await(id, 1, 200);
        ShadowActivity.IntentForResult capture = nextStarted(app.activity);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output uri goes through the app's FileProvider. Its path /external_cache/x.jpg maps
        // back to x.jpg in the external cache dir.
        assertEquals("com.selnevan.boxassistand.provider", output.getAuthority());

        // The camera app writes a large photo into the uri's file, then answers RESULT_OK.
        File taken = new File(app.activity.getExternalCacheDir(), output.getPath().replaceFirst("^/external_cache", ""));
        // Seeded random noise barely compresses, so a 600 by 600 JPEG at quality 100 lands well
        // over the 150 KB cap and the plugin must shrink it.
        Bitmap photo = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
        int[] noise = new int[600 * 600];
        Random random = new Random(1);
        for (int i = 0; i < noise.length; i++) {
            noise[i] = 0xff000000 | random.nextInt(0xffffff);
        }
        photo.setPixels(noise, 0, 600, 0, 0, 600, 600);
        try (OutputStream out = new FileOutputStream(taken)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        long takenSize = taken.length();
        assertTrue(takenSize > 150 * 1024);
        shadowOf(app.activity).receiveResult(capture.intent, Activity.RESULT_OK, null);

        // The long wait leaves room for the recompression and thumbnail work that come before the
        // answer.
        AppRun.Answer answer = app.await(id, 1, 20000).get(0);
        assertEquals(1, answer.status);
        JSONObject entry = new JSONArray(answer.message).getJSONObject(0);
        assertEquals(taken.getName(), entry.getString("name"));
        assertEquals(Uri.fromFile(taken).toString(), entry.getString("fullPath"));
        // The cdvfile url is built from the File plugin's cache-external root plus an image
        // folder, while name and fullPath point at the same file.
        assertEquals("cdvfile://localhost/cache-external/image/" + taken.getName(), entry.getString("localURL"));
        // The File plugin turns the url back into the file for the web view's resource api.
        assertEquals(taken.getAbsolutePath(), FileUtil.cdvFileToLocal(app.activity.mSystemWebView.getCordovaWebView(), entry.getString("localURL")));
        assertEquals("image/jpeg", entry.getString("type"));
        assertEquals(taken.length(), entry.getLong("size"));
        // The photo is rewritten in place: it keeps its name, is at most 150 * 1024 bytes, and is
        // smaller than the camera's file.
        assertTrue(taken.length() <= 150 * 1024 && taken.length() < takenSize);
        assertEquals("cdvfile://localhost/cache-external/thumbnail/" + taken.getName(), entry.getString("thumbLocalURL"));
        assertTrue(new File(app.activity.getExternalCacheDir(), "thumbnail/" + taken.getName()).length() > 0);

        id = app.exec("Camera", "shootVideo", "[false]");
        app.await(id, 1, 200);
        capture = nextStarted(app.activity);
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.intent.getAction());
        shadowOf(app.activity).receiveResult(capture.intent, Activity.RESULT_CANCELED, null);
        answer = app.await(id, 1, 2000).get(0);
        // A canceled capture answers status 9, Cordova's ERROR, with a JSON body of code 3 and a
        // Canceled message.
        assertEquals(9, answer.status);
        assertEquals(3, new JSONObject(answer.message).getInt("code"));
        assertEquals("Canceled.", new JSONObject(answer.message).getString("message"));
    }

    @Test
    public void albumCapturesGoToTheMediaScannerAndAnswer() throws Exception {
        AppRun app = new AppRun();
        shadowOf(app.activity.getApplication()).grantPermissions(PERMISSIONS);
        // Each row holds the action, its arguments with the album flag set, and the mime type
        // expected in the answer.
        String[][] kinds = {{"takePhoto", "[true]", "image/jpeg"}, {"shootVideo", "[true]", "video/mp4"}};
        for (String[] kind : kinds) {
            String id = app.exec("Camera", kind[0], kind[1]);
            app.await(id, 1, 200);
            Uri output = nextStarted(app.activity).intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // Album captures go to external storage: the /external prefix of the uri path maps to
            // its root, under DCIM/Camera.
            File taken = new File(Environment.getExternalStorageDirectory(), output.getPath().replaceFirst("^/external", ""));
            assertTrue(taken.getPath(), taken.getPath().contains("/DCIM/Camera/"));
            taken.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(taken)) {
                Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            // receiveResult pairs the result with the pending capture request by its intent.
            shadowOf(app.activity).receiveResult(shadowOf(app.activity).peekNextStartedActivity(), Activity.RESULT_OK, null);

            AppRun.Answer answer = app.await(id, 1, 20000).get(0);
            assertEquals(1, answer.status);
            JSONObject entry = new JSONArray(answer.message).getJSONObject(0);
            assertEquals(taken.getName(), entry.getString("name"));
            assertEquals(kind[2], entry.getString("type"));
            assertEquals(taken.length(), entry.getLong("size"));
            assertTrue(entry.has("localURL") && entry.getString("thumbLocalURL").contains("/thumbnail/"));
            // Robolectric's media scanner shadow records each scanned path, so this proves the
            // file was handed to the scanner.
            assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(taken.getAbsolutePath()));
        }
    }

    @Test
    public void aVideoBeforeNougatIsTheOutputFileWhateverUriTheCameraAnswers() throws Exception {
        AppRun app = new AppRun();
        shadowOf(app.activity.getApplication()).grantPermissions(PERMISSIONS);
        int sdk = Build.VERSION.SDK_INT;
        // Sets the SDK level to Marshmallow, before Nougat. The finally block restores the real
        // level so that later tests are unaffected.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.M);
        try {
            // The camera answers no uri, or the media store's uri of its copy.
            for (Intent answer : new Intent[]{null, new Intent().setData(Uri.parse("content://media/external/video/media/7"))}) {
                String id = app.exec("Camera", "shootVideo", "[false]");
                app.await(id, 1, 200);
                ShadowActivity.IntentForResult capture = nextStarted(app.activity);
                // Before Nougat the output uri carries the file path itself, so getPath gives the
                // file the camera writes.
                File taken = new File(((Uri) capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
                try (OutputStream out = new FileOutputStream(taken)) {
                    out.write(new byte[]{1, 2, 3});
                }
                // Handed to the activity's onActivityResult: Robolectric's receiveResult needs the real SDK level.
                Method result = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                result.setAccessible(true);
                // The capture's own request code routes the result to the camera plugin's pending
                // call.
                result.invoke(app.activity, capture.requestCode, Activity.RESULT_OK, answer);
                JSONObject entry = new JSONArray(app.await(id, 1, 20000).get(0).message).getJSONObject(0);
                assertEquals(taken.getName(), entry.getString("name"));
                // The size is three bytes, the amount written above, whichever intent the camera
                // answered, so the plugin read the output file and not the media store uri.
                assertEquals(3, entry.getLong("size"));
            }
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void refusedPermissionsAnswerAnError() throws Exception {
        AppRun app = new AppRun();
        // No permissions are granted in this test, so the plugin has to ask for them first.
        String id = app.exec("Camera", "takePhoto", "[true]");
        app.await(id, 1, 200);
        ShadowActivity.PermissionsRequest request = shadowOf(app.activity).getLastRequestedPermission();
                int[] refused = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        app.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, refused);
        AppRun.Answer answer = app.await(id, 1, 2000).get(0);
        assertEquals(9, answer.status);
        assertEquals("s缺失权限", answer.message);
        // With the permissions refused, no capture intent was ever started.
        assertEquals(null, nextStarted(app.activity));
    }
}
