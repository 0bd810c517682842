package com.lorsabex.hcmobile.plugins.documentPick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsabex.hcmobile.AppRun;
import com.lorsabex.hcmobile.plugins.documentPick.activity.HCFileMainActivity;
import com.lorsabex.hcmobile.plugins.documentPick.activity.HCImagePreviewActivity;
import com.lorsabex.hcmobile.plugins.documentPick.activity.MediaPlayerActivity;
import com.lorsabex.hcmobile.plugins.documentPick.util.BitmapList;
import com.lorsabex.hcmobile.plugins.documentPick.util.FileList;
import com.lorsabex.hcmobile.plugins.documentPick.util.HCConstants;
import com.lorsabex.inner_hcmobile.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {
    private AppRun app;

    @After
    public void stopPageTimer() {
        // the start page never finishes loading here: Cordova's load timeout would show its error dialog in a later test
        app.activity.mSystemWebView.getCordovaWebView().stopLoading();
    }

    @Before
    public void setUp() throws Exception {
        BitmapList.photoCacheList.clear();
        BitmapList.videoCacheList.clear();
        BitmapList.audioCacheList.clear();
        app = new AppRun();
        shadowOf(app.activity).clearNextStartedActivities(); // the splash the app opens at start
        shadowOf(app.activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MediaRows.install();
    }

    private static File png(File file) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff336699);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private void rows(android.net.Uri uri, long id, File file) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns._ID, id);
        values.put(MediaStore.MediaColumns.DATA, file.getPath());
        app.activity.getContentResolver().insert(uri, values);
    }

    /** Opens the picker the plugin started, waits for both scans of each tab, lays out its lists. */
    @SafeVarargs
    private final HCFileMainActivity openPicker(ShadowActivity.IntentForResult started, List<FileList>... tabs) throws Exception {
        HCFileMainActivity picker = Robolectric.buildActivity(HCFileMainActivity.class, started.intent).setup().get();
        for (int i = 0; i < 250; i++) {
            boolean done = true;
            for (List<FileList> groups : tabs) {
                done &= groups.size() > 1 && groups.get(0).folderFileName != null;
            }
            if (done) {
                break;
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
        return picker;
    }

    private static RecyclerView list(HCFileMainActivity picker, int tab) {
        RecyclerView list = picker.fragments.get(tab).getView().findViewById(R.id.hc_base_fragment_recyclerview);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    @Test
    public void pickedImagesReachThePageWithThumbnails() throws Exception {
        File album = png(new File(Environment.getExternalStorageDirectory(), "DCIM/album.png"));
        File own = png(new File(app.activity.getExternalCacheDir(), "image/own.png"));
        rows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 7, album);

        String id = app.exec("documentPick", "photo", "[]");
        app.await(id, 0, 100);
        ShadowActivity.IntentForResult started = shadowOf(app.activity).getNextStartedActivityForResult();
        assertTrue(started.intent.getBooleanExtra(HCConstants.FILE_Image, false));
        assertFalse(started.intent.getBooleanExtra(HCConstants.FILE_VIDEO, true));
        HCFileMainActivity picker = openPicker(started, BitmapList.photoCacheList);

        // album and app images in two groups of a 4-column grid, each group rounded up to a row
        assertEquals("手机相册", BitmapList.photoCacheList.get(0).folderFileName);
        assertEquals(album.getPath(), BitmapList.photoCacheList.get(0).imagePathCacheMap.get(7L));
        assertEquals("应用图片", BitmapList.photoCacheList.get(1).folderFileName);
        assertEquals(own.getPath(), BitmapList.photoCacheList.get(1).imagePathCacheMap.values().iterator().next());
        RecyclerView grid = list(picker, 0);
        assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(8, grid.getAdapter().getItemCount());

        // a cell's check mark selects, up to 9 files
        RelativeLayout cell = grid.getChildAt(0).findViewById(R.id.hc_gridview_adapter_relativelayout);
        for (int i = 0; i < 9; i++) {
            HCConstants.selectFileList.add("/x" + i);
        }
        cell.getChildAt(1).performClick();
        assertEquals("最多只能选9个文件", ShadowToast.getTextOfLatestToast());
        assertFalse(HCConstants.selectFileList.contains(album.getPath()));
        HCConstants.selectFileList.clear();

        // a tapped image opens the preview of its group, where its check mark selects it
        cell.getChildAt(0).performClick();
        ShadowActivity.IntentForResult preview = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(7, preview.requestCode);
        HCImagePreviewActivity pages = Robolectric.buildActivity(HCImagePreviewActivity.class, preview.intent).setup().get();
        assertEquals(1, pages.pathList.size());
        pages.findViewById(R.id.hc_image_preview_check).performClick();
        pages.finish();
        shadowOf(picker).receiveResult(preview.intent, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        assertEquals("完成(1/9)", ((TextView) picker.findViewById(R.id.hc_file_main_done)).getText().toString());

        picker.findViewById(R.id.hc_file_main_done).performClick();
        shadowOf(app.activity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        JSONArray files = new JSONArray(app.await(id, 1, 5000).get(0).message);
        assertEquals(1, files.length());
        JSONObject file = files.getJSONObject(0);
        assertTrue(file.getString("type").startsWith("image/"));
        assertTrue(file.getString("localURL"), file.getString("localURL").startsWith("cdvfile://"));
        assertTrue(file.getString("thumbLocalURL"), file.getString("thumbLocalURL").startsWith("cdvfile://"));
    }

    @Test
    public void videoAndAudioTabsListAlbumAndAppFilesApart() throws Exception {
        File video = DocumentPickerTest.file(Environment.getExternalStorageDirectory(), "DCIM/clip.mp4", 3 * 1024 * 1024 / 2);
        File ownVideo = DocumentPickerTest.file(app.activity.getExternalCacheDir(), "video/own.mp4", 2048);
        File song = DocumentPickerTest.file(Environment.getExternalStorageDirectory(), "Music/song.mp3", 1536);
        File ownSong = DocumentPickerTest.file(app.activity.getExternalCacheDir(), "audio/own.3gp", 100);
        rows(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 3, video);
        rows(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 4, song);

        String id = app.exec("documentPick", "open", "[\"false\", \"true\", \"TRUE\", \"false\"]");
        app.await(id, 0, 100);
        ShadowActivity.IntentForResult started = shadowOf(app.activity).getNextStartedActivityForResult();
        HCFileMainActivity picker = openPicker(started, BitmapList.videoCacheList, BitmapList.audioCacheList);

        assertEquals(video.getPath(), BitmapList.videoCacheList.get(0).imagePathCacheMap.get(3L));
        assertEquals(1, BitmapList.videoCacheList.get(0).imagePathCacheList.size());
        assertEquals("应用视频", BitmapList.videoCacheList.get(1).folderFileName);
        assertEquals(ownVideo.getPath(), BitmapList.videoCacheList.get(1).imagePathCacheMap.values().iterator().next());
        assertEquals(song.getPath(), BitmapList.audioCacheList.get(0).imagePathCacheMap.get(4L));
        assertEquals(ownSong.getPath(), BitmapList.audioCacheList.get(1).imagePathCacheMap.values().iterator().next());

        ViewGroup row = (ViewGroup) list(picker, 0).getChildAt(0);
        assertEquals("clip.mp4", ((TextView) row.findViewById(R.id.hc_listview_adpater_tv_name)).getText().toString());
        assertEquals("1.5MB", ((TextView) row.findViewById(R.id.hc_listview_adpater_tv_size)).getText().toString());
        row.findViewById(R.id.hc_listview_adpater_imageshow).performClick();
        ShadowLooper.idleMainLooper();
        Intent play = shadowOf(picker).getNextStartedActivity();
        assertEquals(MediaPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("video", play.getStringExtra("type"));
        row.findViewById(R.id.hc_listview_adpater_linerlayout).performClick();

        ViewGroup songRow = (ViewGroup) list(picker, 1).getChildAt(0);
        assertEquals("1.5KB", ((TextView) songRow.findViewById(R.id.hc_listview_adpater_tv_size)).getText().toString());
        songRow.findViewById(R.id.hc_listview_adpater_linerlayout).performClick();
        picker.findViewById(R.id.hc_file_main_done).performClick();
        shadowOf(app.activity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        JSONArray files = new JSONArray(app.await(id, 1, 5000).get(0).message);
        assertEquals("clip.mp4", files.getJSONObject(0).getString("name"));
        assertEquals("song.mp3", files.getJSONObject(1).getString("name"));
        assertEquals("", files.getJSONObject(1).getString("thumbLocalURL"));
    }

    @Test
    public void documentTabListsTheDocumentsToTick() throws Exception {
        String id = app.exec("documentPick", "document", "[]");
        app.await(id, 0, 100);
        ShadowActivity.IntentForResult started = shadowOf(app.activity).getNextStartedActivityForResult();
        assertEquals(View.VISIBLE, openPicker(started).fragments.get(0).getView().findViewById(R.id.hc_image_linearlayout_nofile).getVisibility());

        File dir = Environment.getExternalStorageDirectory();
        File pdf = DocumentPickerTest.file(dir, "Download/report.pdf", 300);
        File docx = DocumentPickerTest.file(dir, "Download/plan.docx", 20);
        File jpg = DocumentPickerTest.file(dir, "DCIM/photo.jpg", 10);
        String docxType = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
        for (String[] row : new String[][]{{pdf.getPath(), "application/pdf"}, {jpg.getPath(), "image/jpeg"}, {docx.getPath(), docxType}}) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Files.FileColumns.DATA, row[0]);
            values.put(MediaStore.Files.FileColumns.MIME_TYPE, row[1]);
            app.activity.getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
        }
        HCFileMainActivity picker = openPicker(started);
        RecyclerView list = list(picker, 0);
        assertEquals(2, list.getAdapter().getItemCount());
        for (int i = 0; i < 2; i++) {
            list.getChildAt(i).findViewById(R.id.hc_listview_adpater_linerlayout).performClick();
        }
        ShadowLooper.idleMainLooper();
        assertEquals("完成(2/9)", ((TextView) picker.findViewById(R.id.hc_file_main_done)).getText().toString());

        picker.findViewById(R.id.hc_file_main_done).performClick();
        shadowOf(app.activity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        JSONArray files = new JSONArray(app.await(id, 1, 5000).get(0).message);
        assertEquals(2, files.length());
        String[][] expected = {{"report.pdf", "application/pdf", "300"}, {"plan.docx", docxType, "20"}};
        for (int i = 0; i < 2; i++) {
            JSONObject file = files.getJSONObject(i);
            assertEquals(expected[i][0], file.getString("name"));
            assertEquals(expected[i][1], file.getString("type"));
            assertEquals(Long.parseLong(expected[i][2]), file.getLong("size"));
            assertTrue(file.getString("localURL"), file.getString("localURL").startsWith("cdvfile://"));
            assertEquals("", file.getString("thumbLocalURL"));
        }
    }

    @Test
    public void openNeedsOneKindAndCancelGivesAnEmptyList() throws Exception {
        AppRun.Answer none = app.call("documentPick", "open", "false", "false", "false", "false");
        assertEquals(9, none.status);
        assertEquals("s至少选择一种类型", none.message);

        String id = app.exec("documentPick", "audio", "[]");
        app.await(id, 0, 100);
        ShadowActivity.IntentForResult started = shadowOf(app.activity).getNextStartedActivityForResult();
        assertTrue(started.intent.getBooleanExtra(HCConstants.FILE_AUDIO, false));
        shadowOf(app.activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertEquals("[]", app.await(id, 1, 5000).get(0).message);
    }
}
