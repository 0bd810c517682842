/*
 * Tests the DocumentPicker plugin. open starts NormalFilePickActivity for a result, passing the
 * suffixes to show. The picker lists matching files from the media store, and the picked files
 * come back as JSON entries with name, type, size and urls. An empty suffix list falls back to a
 * fixed set of eight. A cancel answers an empty list, and refused storage answers an error.
 */
package com.lorsabex.hcmobile.plugins.documentPick;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.provider.MediaStore;
import android.widget.ListView;

import com.lorsabex.hcmobile.AppRun;
import com.vincent.filepicker.activity.NormalFilePickActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class DocumentPickerTest {
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private AppRun app;

    @After
    public void stopPageTimer() {
        // the start page never finishes loading here: Cordova's load timeout would show its error dialog in a later test
        app.activity.mSystemWebView.getCordovaWebView().stopLoading();
    }

    /**
     * Creates the parent folders and writes size zero bytes, so the file's length is exactly size.
     */
    static File file(File dir, String name, int size) throws Exception {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    @Test
    public void picksTheFilesWithTheGivenSuffixes() throws Exception {
        app = new AppRun();
        shadowOf(app.activity).clearNextStartedActivities(); // the splash the app opens at start
        shadowOf(app.activity.getApplication()).grantPermissions(STORAGE);
        File dir = app.activity.getFilesDir();
        File pdf = file(dir, "plan.pdf", 300);
        File doc = file(dir, "note.DOC", 20);
        File txt = file(dir, "skip.txt", 5);
        MediaRows.install();
        // Three media store rows. The DOC file has no mime type and an upper-case suffix, yet it
        // is listed, while skip.txt is left out: that is why the list count is two.
        for (String[] row : new String[][]{{pdf.getPath(), "application/pdf"}, {txt.getPath(), "text/plain"}, {doc.getPath(), null}}) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Files.FileColumns.DATA, row[0]);
            values.put(MediaStore.Files.FileColumns.MIME_TYPE, row[1]);
            app.activity.getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
        }

        // The empty string in the suffix list is dropped before the picker is started.
        String id = app.exec("DocumentPicker", "open", "[[\"pdf\", \"\", \"doc\"]]");
        // Lets the plugin start the picker; no answer is expected yet.
        app.await(id, 0, 100);
        ShadowActivity.IntentForResult started = shadowOf(app.activity).getNextStartedActivityForResult();
        assertEquals(1024, started.requestCode);
        assertArrayEquals(new String[]{"pdf", "doc"}, started.intent.getStringArrayExtra("Suffix"));

        // Built from the very intent the plugin started, so the picker sees the same suffixes.
        NormalFilePickActivity picker = Robolectric.buildActivity(NormalFilePickActivity.class, started.intent).setup().get();
        ListView list = picker.list;
        assertEquals(2, list.getCount());
        // Selects both listed files, then confirms with the done button.
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 1, 1);
        picker.done.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Hands the picker's result intent back to the app activity as the answer to its request.
        shadowOf(app.activity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        AppRun.Answer answer = app.await(id, 1, 5000).get(0);
        assertEquals(1, answer.status);
        JSONArray files = new JSONArray(answer.message);
        assertEquals(2, files.length());
        JSONObject first = files.getJSONObject(0);
        assertEquals("plan.pdf", first.getString("name"));
        assertEquals("application/pdf", first.getString("type"));
        assertEquals(300, first.getLong("size"));
        assertEquals("file://" + pdf.getPath(), first.getString("fullPath"));
        assertTrue(first.getString("localURL"), first.getString("localURL").startsWith("cdvfile://"));
        assertEquals("note.DOC", files.getJSONObject(1).getString("name"));
        assertEquals(20, files.getJSONObject(1).getLong("size"));
    }

    @Test
    public void cancelGivesAnEmptyListAndRefusedStorageAnError() throws Exception {
        app = new AppRun();
        shadowOf(app.activity).clearNextStartedActivities(); // the splash the app opens at start
        shadowOf(app.activity.getApplication()).grantPermissions(STORAGE);
        String id = app.exec("DocumentPicker", "open", "[[]]");
        app.await(id, 0, 100);
        ShadowActivity.IntentForResult started = shadowOf(app.activity).getNextStartedActivityForResult();
        // With no suffixes given, the picker gets this default set of eight.
        assertArrayEquals(new String[]{"xlsx", "xls", "doc", "docx", "ppt", "pptx", "pdf", "zip"}, started.intent.getStringArrayExtra("Suffix"));
        shadowOf(app.activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        // A cancel is still answered, with an empty JSON array as its message.
        assertEquals("[]", app.await(id, 1, 5000).get(0).message);

        shadowOf(app.activity.getApplication()).denyPermissions(STORAGE);
        // This time storage is denied and open is called with no arguments at all, so the plugin
        // must ask for permission.
        id = app.exec("DocumentPicker", "open", "[]");
        app.await(id, 0, 100);
        // Both storage permissions are refused in the answer to the plugin's request.
        app.activity.onRequestPermissionsResult(shadowOf(app.activity).getLastRequestedPermission().requestCode, STORAGE,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        AppRun.Answer refused = app.await(id, 1, 5000).get(0);
        assertEquals(9, refused.status);
        assertEquals("s无法获取读写文件夹权限", refused.message);
    }
}
