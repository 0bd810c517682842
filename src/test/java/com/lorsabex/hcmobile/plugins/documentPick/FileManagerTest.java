/*
 * Robolectric tests that drive the documentPick plugin from the JavaScript call to the JSON
 * answer. A call through AppRun starts HCFileMainActivity for a result, and the album and app
 * scans fill the static BitmapList group lists. The tests lay out the tabs' RecyclerViews, tap
 * rows, check marks and headers, and hand the picker's result intent back to the calling activity.
 * They then read the file array the plugin sends as its later answer. Other tests drive the
 * adapters, the image preview and the scan tasks directly, using a collecting or inline AsyncTask
 * executor to choose when each scan reports. The static BitmapList lists and
 * HCConstants.selectFileList are shared by every test, so each test clears them before it ends or
 * before it starts.
 */
package com.lorsabex.hcmobile.plugins.documentPick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsabex.hcmobile.AppRun;
import com.lorsabex.hcmobile.plugins.documentPick.activity.HCFileMainActivity;
import com.lorsabex.hcmobile.plugins.documentPick.activity.HCImagePreviewActivity;
import com.lorsabex.hcmobile.plugins.documentPick.activity.MediaPlayerActivity;
import com.lorsabex.hcmobile.plugins.documentPick.adapter.AudioRecylerViewListAdapter;
import com.lorsabex.hcmobile.plugins.documentPick.adapter.GridPreviewAdapter;
import com.lorsabex.hcmobile.plugins.documentPick.adapter.ImageRecylerViewListAdapter;
import com.lorsabex.hcmobile.plugins.documentPick.adapter.VideoRecylerViewListAdapter;
import com.lorsabex.hcmobile.plugins.documentPick.task.AudioAPPFileTask;
import com.lorsabex.hcmobile.plugins.documentPick.task.AudioAlbumFileTask;
import com.lorsabex.hcmobile.plugins.documentPick.task.ImageAPPFileTask;
import com.lorsabex.hcmobile.plugins.documentPick.task.ImageAlbumFileTask;
import com.lorsabex.hcmobile.plugins.documentPick.task.VideoAPPFileTask;
import com.lorsabex.hcmobile.plugins.documentPick.task.VideoAlbumFileTask;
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
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {
    /**
     * The harness that hosts the plugin's activity and its Cordova web view. It is built anew in
     * setUp, and stopPageTimer reads it after every test.
     */
    private AppRun app;

    @After
    public void stopPageTimer() {
        // the start page never finishes loading here: Cordova's load timeout would show its error dialog in a later test
        app.activity.mSystemWebView.getCordovaWebView().stopLoading();
    }

    @Before
    public void setUp() throws Exception {
        // The cache lists are static and the scans append groups to them, so groups from an
        // earlier test would shift every index these tests read.
        BitmapList.photoCacheList.clear();
        BitmapList.videoCacheList.clear();
        BitmapList.audioCacheList.clear();
        app = new AppRun();
        // Robolectric queues every started activity; dropping the queue means the next
        // getNextStartedActivityForResult returns the picker the plugin opens.
        shadowOf(app.activity).clearNextStartedActivities(); // the splash the app opens at start
        shadowOf(app.activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registers a new MediaRows under the media authority, so MediaStore queries return only
        // the rows this test inserts.
        MediaRows.install();
    }

    /**
     * Writes a solid 800x600 PNG and creates missing parent folders first, so the file is a
     * decodable image for the thumbnail steps; it returns the same file so that calls can be
     * nested in rows.
     */
    private static File png(File file) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff336699);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Inserts a row with only _ID and DATA. MediaRows returns null for any other projected column,
     * so a scan that uses this row sees just the id and the path.
     */
    private void rows(android.net.Uri uri, long id, File file) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns._ID, id);
        values.put(MediaStore.MediaColumns.DATA, file.getPath());
        app.activity.getContentResolver().insert(uri, values);
    }

    /** Opens the picker the plugin started, waits for both scans of each tab, lays out its lists. */
    @SafeVarargs
    private final HCFileMainActivity openPicker(ShadowActivity.IntentForResult started, List<FileList>... tabs) throws Exception {
        // The picker is built from the intent the plugin started, so it receives exactly the
        // extras the plugin chose.
        HCFileMainActivity picker = Robolectric.buildActivity(HCFileMainActivity.class, started.intent).setup().get();
        // Polls for up to 250 rounds of 20 ms, about 5 s, because the scans run on AsyncTask
        // threads. A tab counts as done once it holds more than one group and its first group has
        // a name, so both the album and the app scan have reported. With no tabs given, done stays
        // true and the loop ends at once.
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
        // A last idle runs results posted after the final check, and also runs them when the loop
        // ran out of rounds.
        ShadowLooper.idleMainLooper();
        return picker;
    }

    /**
     * Nothing is drawn under Robolectric, so the list is measured and laid out at 1080x1920 by
     * hand; without this, getChildAt finds no rows to click.
     */
    private static RecyclerView list(HCFileMainActivity picker, int tab) {
        RecyclerView list = picker.fragments.get(tab).getView().findViewById(R.id.hc_base_fragment_recyclerview);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    @Test
    public void pickedImagesReachThePageWithThumbnails() throws Exception {
        // Only the album image gets a MediaStore row with id 7; the app image is found only
        // because it sits in the image folder of the external cache.
        File album = png(new File(Environment.getExternalStorageDirectory(), "DCIM/album.png"));
        File own = png(new File(app.activity.getExternalCacheDir(), "image/own.png"));
        rows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 7, album);

        String id = app.exec("documentPick", "photo", "[]");
        app.await(id, 0, 100);
        ShadowActivity.IntentForResult started = shadowOf(app.activity).getNextStartedActivityForResult();
        // The default of true makes the video assertion fail if the extra is missing, so it proves
        // the plugin set the flag to false.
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
        // With one image in each group, each group fills one 4-cell row, so the two groups give 8
        // items.
        assertEquals(8, grid.getAdapter().getItemCount());

        // a cell's check mark selects, up to 9 files
        RelativeLayout cell = grid.getChildAt(0).findViewById(R.id.hc_gridview_adapter_relativelayout);
        // Fills the static selection to its limit of 9 with fake paths, so the next tick is
        // refused.
        for (int i = 0; i < 9; i++) {
            HCConstants.selectFileList.add("/x" + i);
        }
        cell.getChildAt(1).performClick();
        assertEquals("最多只能选9个文件", ShadowToast.getTextOfLatestToast());
        assertFalse(HCConstants.selectFileList.contains(album.getPath()));
        // The list is static; clearing it keeps the fake paths out of the preview step below and
        // out of later tests.
        HCConstants.selectFileList.clear();

        // a tapped image opens the preview of its group, where its check mark selects it
        cell.getChildAt(0).performClick();
        ShadowActivity.IntentForResult preview = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(7, preview.requestCode);
        // The preview is built from the picker's own intent, and its one page is the album group's
        // single image.
        HCImagePreviewActivity pages = Robolectric.buildActivity(HCImagePreviewActivity.class, preview.intent).setup().get();
        assertEquals(1, pages.pathList.size());
        pages.findViewById(R.id.hc_image_preview_check).performClick();
        pages.finish();
        // Robolectric does not deliver a finished activity's result by itself, so the preview's
        // result is handed to the picker here; after the idle, the done button counts the one file
        // ticked in the preview.
        shadowOf(picker).receiveResult(preview.intent, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        assertEquals("完成(1/9)", ((TextView) picker.findViewById(R.id.hc_file_main_done)).getText().toString());

        picker.findViewById(R.id.hc_file_main_done).performClick();
        // The picker's result intent is delivered to the app activity as the answer to the request
        // the plugin made, which lets the plugin build its file list.
        shadowOf(app.activity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // The second answer of the call carries the picked files as a JSON array, each with a type
        // and cdvfile URLs for the file and its thumbnail.
        JSONArray files = new JSONArray(app.await(id, 1, 5000).get(0).message);
        assertEquals(1, files.length());
        JSONObject file = files.getJSONObject(0);
        assertTrue(file.getString("type").startsWith("image/"));
        assertTrue(file.getString("localURL"), file.getString("localURL").startsWith("cdvfile://"));
        assertTrue(file.getString("thumbLocalURL"), file.getString("thumbLocalURL").startsWith("cdvfile://"));
    }

    @Test
    public void videoAndAudioTabsListAlbumAndAppFilesApart() throws Exception {
        // 3 * 1024 * 1024 / 2 is 1572864 bytes, shown below as 1.5MB; the 1536-byte song is shown
        // as 1.5KB.
        File video = DocumentPickerTest.file(Environment.getExternalStorageDirectory(), "DCIM/clip.mp4", 3 * 1024 * 1024 / 2);
        File ownVideo = DocumentPickerTest.file(app.activity.getExternalCacheDir(), "video/own.mp4", 2048);
        File song = DocumentPickerTest.file(Environment.getExternalStorageDirectory(), "Music/song.mp3", 1536);
        File ownSong = DocumentPickerTest.file(app.activity.getExternalCacheDir(), "audio/own.3gp", 100);
        // Only the album files get MediaStore rows; the files in the cache's video and audio
        // folders must come from the app scans.
        rows(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 3, video);
        rows(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 4, song);

        // Two of the four flags are true, one of them in upper case, and the picker opens with a
        // video tab at 0 and an audio tab at 1.
        String id = app.exec("documentPick", "open", "[\"false\", \"true\", \"TRUE\", \"false\"]");
        app.await(id, 0, 100);
        ShadowActivity.IntentForResult started = shadowOf(app.activity).getNextStartedActivityForResult();
        HCFileMainActivity picker = openPicker(started, BitmapList.videoCacheList, BitmapList.audioCacheList);

        assertEquals(video.getPath(), BitmapList.videoCacheList.get(0).imagePathCacheMap.get(3L));
        // The album group lists only the clip, so the app's video stays in its own group.
        assertEquals(1, BitmapList.videoCacheList.get(0).imagePathCacheList.size());
        assertEquals("应用视频", BitmapList.videoCacheList.get(1).folderFileName);
        assertEquals(ownVideo.getPath(), BitmapList.videoCacheList.get(1).imagePathCacheMap.values().iterator().next());
        assertEquals(song.getPath(), BitmapList.audioCacheList.get(0).imagePathCacheMap.get(4L));
        assertEquals(ownSong.getPath(), BitmapList.audioCacheList.get(1).imagePathCacheMap.values().iterator().next());

        ViewGroup row = (ViewGroup) list(picker, 0).getChildAt(0);
        assertEquals("clip.mp4", ((TextView) row.findViewById(R.id.hc_listview_adpater_tv_name)).getText().toString());
        assertEquals("1.5MB", ((TextView) row.findViewById(R.id.hc_listview_adpater_tv_size)).getText().toString());
        // Tapping the thumbnail opens the player as a plain activity, not for a result, with type
        // video; the row tap after it ticks the clip.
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
        // Files come back in tab order, video before audio, and the audio file has no thumbnail,
        // so its thumbLocalURL is empty.
        assertEquals("clip.mp4", files.getJSONObject(0).getString("name"));
        assertEquals("song.mp3", files.getJSONObject(1).getString("name"));
        assertEquals("", files.getJSONObject(1).getString("thumbLocalURL"));
    }

    @Test
    public void documentTabListsTheDocumentsToTick() throws Exception {
        String id = app.exec("documentPick", "document", "[]");
        app.await(id, 0, 100);
        ShadowActivity.IntentForResult started = shadowOf(app.activity).getNextStartedActivityForResult();
        // No Files rows exist yet, so the document tab shows its no-file view.
        assertEquals(View.VISIBLE, openPicker(started).fragments.get(0).getView().findViewById(R.id.hc_image_linearlayout_nofile).getVisibility());

        File dir = Environment.getExternalStorageDirectory();
        File pdf = DocumentPickerTest.file(dir, "Download/report.pdf", 300);
        File docx = DocumentPickerTest.file(dir, "Download/plan.docx", 20);
        File jpg = DocumentPickerTest.file(dir, "DCIM/photo.jpg", 10);
        String docxType = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
        // Each Files row carries a path and a MIME type. The JPEG row is there to show that an
        // image is not listed as a document.
        for (String[] row : new String[][]{{pdf.getPath(), "application/pdf"}, {jpg.getPath(), "image/jpeg"}, {docx.getPath(), docxType}}) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Files.FileColumns.DATA, row[0]);
            values.put(MediaStore.Files.FileColumns.MIME_TYPE, row[1]);
            app.activity.getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
        }
        // A second picker is built from the same intent, now that the rows exist; the first one is
        // left as it was.
        HCFileMainActivity picker = openPicker(started);
        RecyclerView list = list(picker, 0);
        // Only the PDF and the DOCX rows are listed; the JPEG row is left out.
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
        // Expected in insertion order, with sizes equal to the bytes written: 300 for the PDF and
        // 20 for the DOCX.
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
    public void thePhotoHeaderTappedBeforeTheAppScanReportsTogglesTheAlbum() throws Exception {
        rows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 7, png(new File(Environment.getExternalStorageDirectory(), "DCIM/album.png")));
        List<Runnable> scans = new ArrayList<>();
        // Scans are collected instead of run, so the test chooses when each one reports.
        ShadowPausedAsyncTask.overrideExecutor(scans::add);
        String id = app.exec("documentPick", "photo", "[]");
        app.await(id, 0, 100);
        HCFileMainActivity picker = Robolectric.buildActivity(HCFileMainActivity.class, shadowOf(app.activity).getNextStartedActivityForResult().intent).setup().get();
        scans.get(0).run(); // the album scan reports, the app scan still runs
        shadowOf(Looper.getMainLooper()).runOneTask(); // its result, and the header is tapped before the list lays out
        picker.fragments.get(0).getView().findViewById(R.id.hc_fragmeng_header_line).findViewById(R.id.hc_fragmeng_header_lv).performClick();
        // Only the album group is in the list, since the app scan never ran, and the tap left that
        // group's isShow set.
        assertEquals(1, BitmapList.photoCacheList.size());
        assertTrue(BitmapList.photoCacheList.get(0).isShow);
    }

    @Test
    public void headersTappedBeforeAnyScanReportsToggleNothing() {
        // The executor drops every scan, so all three group lists stay empty.
        ShadowPausedAsyncTask.overrideExecutor(scan -> { }); // no scan reports
        Intent intent = new Intent(app.activity, HCFileMainActivity.class).putExtra(HCConstants.FILE_Image, true)
                .putExtra(HCConstants.FILE_VIDEO, true).putExtra(HCConstants.FILE_AUDIO, true);
        HCFileMainActivity picker = Robolectric.buildActivity(HCFileMainActivity.class, intent).setup().get();
        for (int i = 0; i < picker.fragments.size(); i++) {
            ((ViewPager) picker.findViewById(R.id.hc_file_main_pager)).setCurrentItem(i);
            shadowOf(Looper.getMainLooper()).idle();
            picker.fragments.get(i).getView().findViewById(R.id.hc_fragmeng_header_lv).performClick();
        }
        // Header taps on empty lists add no group and raise no error.
        assertTrue(BitmapList.photoCacheList.isEmpty() && BitmapList.videoCacheList.isEmpty() && BitmapList.audioCacheList.isEmpty());
    }

    /**
     * Builds a group whose ids run from 1 in path order; for example, group("a", "/x", "/y") gives
     * ids [1, 2] and a map {1=/x, 2=/y}.
     */
    private static FileList group(String name, String... paths) {
        FileList group = new FileList();
        group.folderFileName = name;
        for (int i = 0; i < paths.length; i++) {
            group.imagePathCacheList.add(i + 1L);
            group.imagePathCacheMap.put(i + 1L, paths[i]);
        }
        return group;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aRecycledHeaderRowTogglesOnlyItsOwnGroup() {
        // Each list gets an album group and an app group with two files each, and index 1 is the
        // app group checked below.
        List<List<FileList>> lists = Arrays.asList(BitmapList.photoCacheList, BitmapList.videoCacheList, BitmapList.audioCacheList);
        for (List<FileList> groups : lists) {
            groups.add(group("album", "/album/a", "/album/b"));
            groups.add(group("app", "/app/a", "/app/b"));
        }
        LayoutInflater inflater = LayoutInflater.from(app.activity);
        // One adapter of each kind, all reading the static lists just filled.
        RecyclerView.Adapter[] adapters = {new ImageRecylerViewListAdapter(app.activity, null, inflater),
                new VideoRecylerViewListAdapter(app.activity, null, inflater), new AudioRecylerViewListAdapter(app.activity, null, inflater)};
        int[] appHeaderRow = {5, 2, 2}; // the photo grid's app header row is 4-7, rounded up to 4 cells a group
        for (int i = 0; i < adapters.length; i++) {
            // Asked first, as a RecyclerView would before binding any row.
            adapters[i].getItemCount();
            RecyclerView.ViewHolder holder = adapters[i].createViewHolder(new FrameLayout(app.activity), 0);
            // The holder is first bound to the app header and then rebound to the album header, so
            // any state left by the first bind would show up in the click below.
            adapters[i].bindViewHolder(holder, appHeaderRow[i]);
            adapters[i].bindViewHolder(holder, 0); // the holder is recycled for the album's header
            assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.hc_fragmeng_header_tv).getVisibility());
            holder.itemView.findViewById(R.id.hc_fragmeng_header_lv).performClick();
            // The click on the rebound holder must leave the app group's isShow false.
            assertFalse(lists.get(i).get(1).isShow);
        }
    }

    @Test
    public void previewPagesGoWhenTheirListShrinks() {
        // Three paths with ids 1 to 3; the preview opens at id 1 in the group at index 0.
        BitmapList.photoCacheList.add(group("手机相册", "/album/a.png", "/album/b.png", "/album/c.png"));
        HCImagePreviewActivity preview = Robolectric.buildActivity(HCImagePreviewActivity.class,
                new Intent(app.activity, HCImagePreviewActivity.class).putExtra("index", 0).putExtra("id", 1L)).setup().get();
        ViewPager pager = preview.findViewById(R.id.hc_image_preview_pager);
        assertEquals(2, pager.getChildCount()); // the page shown and the next one
        GridPreviewAdapter pages = (GridPreviewAdapter) pager.getAdapter();
        // Shrinking the list to one path must drop the now empty page, and a null list must drop
        // every page.
        pages.setPathList(new ArrayList<>(preview.pathList.subList(0, 1)));
        pages.notifyDataSetChanged();
        assertEquals(1, pager.getChildCount());
        pages.setPathList(null);
        pages.notifyDataSetChanged();
        assertEquals(0, pager.getChildCount());
    }

    /** Runs a scan on this thread and returns the message it sent. */
    @SuppressWarnings("unchecked")
    private static Message scan(AsyncTask task, List<Message> sent) {
        // Cleared first, so the one message checked belongs to this scan only.
        sent.clear();
        // Runnable::run does the background work on the test thread, so the scan has finished when
        // execute returns; idling then runs its result on the main looper.
        task.executeOnExecutor(Runnable::run, (Object[]) null); // the scans take no parameters
        ShadowLooper.idleMainLooper();
        assertEquals(1, sent.size());
        return sent.get(0);
    }

    @Test
    public void scansKeepTheNewFilesWhenEveryCachedOneIsGone() throws Exception {
        File cache = app.activity.getExternalCacheDir();
        // Every cached path points at a missing file. For photos and videos the first group is
        // empty, and for audio it names a missing song.
        BitmapList.photoCacheList.addAll(Arrays.asList(new FileList(), group("应用图片", new File(cache, "image/gone.png").getPath())));
        BitmapList.videoCacheList.addAll(Arrays.asList(new FileList(), group("应用视频", new File(cache, "video/gone.mp4").getPath())));
        BitmapList.audioCacheList.addAll(Arrays.asList(group("手机音频", "/sdcard/Music/gone.mp3"), group("应用音频", new File(cache, "audio/gone.3gp").getPath())));
        File image = png(new File(cache, "image/new.png"));
        File video = DocumentPickerTest.file(cache, "video/new.mp4", 2048);
        File sound = DocumentPickerTest.file(cache, "audio/new.3gp", 100);
        File song = DocumentPickerTest.file(Environment.getExternalStorageDirectory(), "Music/new.mp3", 1536);
        rows(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 4, song);

        List<Message> sent = new ArrayList<>();
        // Each message is copied with Message.obtain because Android recycles a message after it
        // is handled, which would clear its fields before the test reads them.
        Handler handler = new Handler(Looper.getMainLooper(), message -> sent.add(Message.obtain(message)));
        // Each row holds a scan task, the message what it must send, the only file it must find
        // and the group name it must give.
        Object[][] scans = {{new ImageAPPFileTask(app.activity, handler), -3, image, "应用图片"},
                {new VideoAPPFileTask(app.activity, handler), -3, video, "应用视频"},
                {new AudioAPPFileTask(app.activity, handler), -3, sound, "应用音频"},
                {new AudioAlbumFileTask(app.activity, handler), -1, song, "手机音频"}};
        for (Object[] expected : scans) {
            Message message = scan((AsyncTask) expected[0], sent);
            assertEquals(expected[1], message.what);
            FileList found = (FileList) message.obj;
            assertEquals(expected[3], found.folderFileName);
            // The result holds exactly the one new file: every missing cached file is dropped, and
            // the new file's first id maps to its path.
            assertEquals(1, found.imagePathCacheList.size());
            assertEquals(((File) expected[2]).getPath(), found.imagePathCacheMap.get(found.imagePathCacheList.get(0)));
        }
    }

    @Test
    public void scansWithoutStorageReportNothingFound() throws Exception {
        // Every media query now returns null instead of a cursor.
        ShadowContentResolver.registerProviderInternal("media", new MediaRows() {
            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
                return null; // the media provider is unavailable
            }
        });
        Context noStorage = new ContextWrapper(app.activity) {
            @Override
            public File getExternalCacheDir() {
                return null; // external storage is unmounted
            }
        };
        List<Message> sent = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper(), message -> sent.add(Message.obtain(message)));
        for (AsyncTask album : new AsyncTask[]{new ImageAlbumFileTask(noStorage, handler), new VideoAlbumFileTask(noStorage, handler),
                new AudioAlbumFileTask(noStorage, handler)}) {
            // With no cursor, every album scan reports with what -2.
            assertEquals(-2, scan(album, sent).what);
        }
        for (AsyncTask own : new AsyncTask[]{new ImageAPPFileTask(noStorage, handler), new VideoAPPFileTask(noStorage, handler),
                new AudioAPPFileTask(noStorage, handler)}) {
            // With no cache folder, every app scan still reports with what -3, carrying an empty
            // group.
            Message message = scan(own, sent);
            assertEquals(-3, message.what);
            assertTrue(((FileList) message.obj).imagePathCacheList.isEmpty());
        }
        String id = app.exec("documentPick", "document", "[]");
        app.await(id, 0, 100);
        // No tab lists are passed, so openPicker polls nothing, and the document tab shows its
        // no-file view.
        HCFileMainActivity picker = openPicker(shadowOf(app.activity).getNextStartedActivityForResult());
        assertEquals(View.VISIBLE, picker.fragments.get(0).getView().findViewById(R.id.hc_image_linearlayout_nofile).getVisibility());
    }

    @Test
    public void openNeedsOneKindAndCancelGivesAnEmptyList() throws Exception {
        // All four flags are false, so the call is refused with status 9 and the message shown.
        AppRun.Answer none = app.call("documentPick", "open", "false", "false", "false", "false");
        assertEquals(9, none.status);
        assertEquals("s至少选择一种类型", none.message);

        String id = app.exec("documentPick", "audio", "[]");
        app.await(id, 0, 100);
        ShadowActivity.IntentForResult started = shadowOf(app.activity).getNextStartedActivityForResult();
        assertTrue(started.intent.getBooleanExtra(HCConstants.FILE_AUDIO, false));
        // A cancelled pick with no data is answered with an empty JSON array.
        shadowOf(app.activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertEquals("[]", app.await(id, 1, 5000).get(0).message);
    }
}
