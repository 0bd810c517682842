/*
 * Tests for the documentPreview plugin, driven through AppRun against the app's activity: photo,
 * video and audio calls open FileDisplayActivity, and documents go either to a system viewer or to
 * that screen. `display` makes the plugin call, takes the intent it started and builds that
 * screen, keeping its controller in `shown` so a test can close it later. The static
 * HcmobileApp.mTbsCode chooses the document path, so tests set it and tearDown sets it back. The
 * remote-document tests serve files from a local HttpServer and poll the main looper until the
 * background download posts its result.
 */
package com.lorsabex.hcmobile.plugins.documentPreview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorsabex.hcmobile.AppRun;
import com.lorsabex.hcmobile.HcmobileApp;
import com.lorsabex.inner_hcmobile.R;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {
    /**
     * Built fresh for each test in setUp; each plugin call goes through it.
     */
    private AppRun app;
    /**
     * Set by `display` and then read by tests that close the screen with pause, stop and destroy.
     */
    private ActivityController<FileDisplayActivity> shown;

    @Before
    public void setUp() throws Exception {
        app = new AppRun();
        shadowOf(app.activity).clearNextStartedActivities(); // the splash the app opens at start
        shadowOf(app.activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() throws Exception {
        // mTbsCode is static, so a test that sets it to 1 would otherwise change the document path
        // of every later test.
        HcmobileApp.mTbsCode = 0;
        // the start page never finishes loading here: Cordova's load timeout would show its error dialog in a later test
        app.activity.mSystemWebView.getCordovaWebView().stopLoading();
    }

    /**
     * Builds the single JSON argument the plugin reads, for example {"url":"/sdcard/a.png"}.
     */
    private static JSONObject url(String url) throws Exception {
        return new JSONObject().put("url", url);
    }

    /**
     * Every file gets the same PDF header bytes, whatever its name; clip.mp4 is never decoded
     * because its duration is registered with ShadowMediaPlayer.
     */
    private File file(String name) throws Exception {
        File file = new File(app.activity.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("%PDF-1.4".getBytes());
        }
        return file;
    }

    /** The FileDisplayActivity the call opened, with its bundle as the call made it. */
    private FileDisplayActivity display(String action, Object... args) throws Exception {
        // The call must answer status 1 before the screen it started is looked at.
        assertEquals(1, app.call("documentPreview", action, args).status);
        Intent shown = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(FileDisplayActivity.class.getName(), shown.getComponent().getClassName());
        // setup() runs create, start and resume with the plugin's own intent, so the screen reads
        // the extras exactly as the call wrote them.
        this.shown = Robolectric.buildActivity(FileDisplayActivity.class, shown).setup();
        // Runs the work the screen posted during setup before the caller asserts on it.
        ShadowLooper.idleMainLooper();
        return this.shown.get();
    }

    /**
     * mFilePath is private, so it is read by reflection to see the path the screen resolved.
     */
    private static String path(FileDisplayActivity activity) throws Exception {
        Field field = FileDisplayActivity.class.getDeclaredField("mFilePath");
        field.setAccessible(true);
        return (String) field.get(activity);
    }

    @Test
    public void photoVideoAndAudioShowInTheirViews() throws Exception {
        FileDisplayActivity photo = display("photo", url("/sdcard/a.png"), "t");
        assertNotNull((ImageView) photo.findViewById(R.id.hc_file_manager_image));
        assertEquals("file:///sdcard/a.png", path(photo));
        assertEquals("http://127.0.0.1:8/a.png", path(display("photo", url("http://127.0.0.1:8/a.png"), "t")));

        File clip = file("clip.mp4");
        // MediaInfo(65000, 0) registers a 65000 ms duration and no preparation delay for that file
        // URI; 65 s is formatted as "01:05".
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app.activity, Uri.parse("file://" + clip.getPath())), new ShadowMediaPlayer.MediaInfo(65000, 0));
        FileDisplayActivity video = display("video", url(clip.getPath()), "clip");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The video call passes type 1, and the audio call below passes type 0 for the same file.
        assertEquals(1, video.getIntent().getIntExtra("type", -1));
        HcPlayer player = video.findViewById(R.id.hc_player);
        assertEquals("01:05", ((android.widget.TextView) player.findViewById(R.id.iv_play_all_time)).getText().toString());
        assertEquals(0, display("audio", url(clip.getPath()), "song").getIntent().getIntExtra("type", -1));
    }

    @Test
    public void aLongVideoKeepsItsProgressSeeksOnlyOnTheUsersMovesAndIsReleasedWhenClosed() throws Exception {
        File clip = file("long.mp4");
        // 30 * 60 * 1000 = 1,800,000 ms, a 30-minute clip, so the labels go well past a quarter
        // hour.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app.activity, Uri.parse("file://" + clip.getPath())), new ShadowMediaPlayer.MediaInfo(30 * 60 * 1000, 0));
        FileDisplayActivity video = display("video", url(clip.getPath()), "clip");
        HcPlayer player = video.findViewById(R.id.hc_player);
        TextView now = player.findViewById(R.id.iv_play_current_time);
        // Past a quarter hour the labels still follow the playback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1011));
        // 16:50 is 1010 s, so minutes above 15 still show in mm:ss.
        assertEquals("16:50", now.getText().toString());

        // While the user holds the thumb, the progress the timer sets is no seek.
        SeekBar seekBar = player.findViewById(R.id.iv_play_seek);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStartTrackingTouch(seekBar);
        // Progress 80 is set while tracking; one second later the label reads 16:51, so playback
        // went on from 16:50 and did not jump to that position.
        seekBar.setProgress(80);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("16:51", now.getText().toString());

        // HcPlayer's private ijkMediaPlayer holds a private `player` field, and both are reached
        // by reflection to get the MediaPlayer underneath.
        Field field = HcPlayer.class.getDeclaredField("ijkMediaPlayer");
        field.setAccessible(true);
        Object ijk = field.get(player);
        field = ijk.getClass().getDeclaredField("player");
        field.setAccessible(true);
        MediaPlayer media = (MediaPlayer) field.get(ijk);
        // Closing the screen detaches the player's view.
        shown.pause().stop().destroy();
        // END is the state the shadow reports after release(), so destroying the screen released
        // the player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(media).getState());
    }

    @Test
    public void documentsOpenInTheReaderOrTheSystemApp() throws Exception {
        File pdf = file("a.pdf");
        // With mTbsCode 0 from tearDown, a local PDF goes straight to an ACTION_VIEW intent with a
        // content URI rather than a file URI.
        assertEquals(1, app.call("documentPreview", "document", url(pdf.getPath()), "").status);
        Intent system = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, system.getAction());
        assertEquals("application/pdf", system.getType());
        assertEquals("content", system.getData().getScheme());

        // With mTbsCode 1 the plugin opens FileDisplayActivity instead, and that screen then
        // starts the viewer itself.
        HcmobileApp.mTbsCode = 1;
        FileDisplayActivity local = display("document", url(pdf.getPath()), "");
        assertEquals(Intent.ACTION_VIEW, shadowOf(local).getNextStartedActivity().getAction());

        // Port 0 lets the system choose a free port, which is read back for the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/doc/b.pdf", exchange -> {
            byte[] body = "%PDF-1.4 remote".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            HcmobileApp.mTbsCode = 1;
            FileDisplayActivity remote = display("document", url("http://127.0.0.1:" + server.getAddress().getPort() + "/doc/b.pdf"), "");
            Intent opened = null;
            // Up to 250 rounds of 20 ms, about 5 s, for the download on another thread; each round
            // idles the main looper so the result it posts can start the viewer.
            for (int i = 0; i < 250 && opened == null; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
                opened = shadowOf(remote).getNextStartedActivity();
            }
            assertNotNull(opened);
            assertEquals("application/pdf", opened.getType());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aDownloadFinishingAfterTheScreenClosedOpensNothing() throws Exception {
        // The latches order three steps: the server got the request, the test closed the screen,
        // and the server sent the body.
        CountDownLatch asked = new CountDownLatch(1), closed = new CountDownLatch(1), sent = new CountDownLatch(1);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/doc/c.pdf", exchange -> {
            asked.countDown();
            try {
                // The response is held back until the screen is closed, so the download always
                // finishes after destroy.
                closed.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            byte[] body = "%PDF-1.4 late".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
            sent.countDown();
        });
        server.start();
        try {
            HcmobileApp.mTbsCode = 1;
            FileDisplayActivity remote = display("document", url("http://127.0.0.1:" + server.getAddress().getPort() + "/doc/c.pdf"), "");
            // The user closes the screen while the download still runs.
            assertTrue(asked.await(5, TimeUnit.SECONDS));
            shown.pause().stop().destroy();
            closed.countDown();
            assertTrue(sent.await(5, TimeUnit.SECONDS));
            // 50 rounds of 20 ms give about 1 s of looper idling, so a completion posted after the
            // body was sent has time to run.
            for (int i = 0; i < 50; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
            // Nothing started from the destroyed screen.
            assertNull(shadowOf(remote).getNextStartedActivity());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void anHttpDocumentGoesToTheSystemAppAsItsUrl() throws Exception {
        // An http document with mTbsCode 0 is not downloaded; its URL goes to the viewer as the
        // intent data, typed application/pdf.
        assertEquals(1, app.call("documentPreview", "document", url("http://127.0.0.1:8/report.pdf"), "").status);
        Intent system = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, system.getAction());
        assertEquals("http://127.0.0.1:8/report.pdf", system.getDataString());
        assertEquals("application/pdf", system.getType());
    }

    @Test
    public void assetsAreCopiedAndBadCallsRefused() throws Exception {
        // The part after android_asset, here www/index.html, is copied under the cache dir at that
        // same relative path.
        app.call("documentPreview", "document", url("file:///android_asset/www/index.html"), "");
        assertTrue(new File(app.activity.getCacheDir(), "www/index.html").isFile());

        // A call without a url answers status 9 with the plugin's missing-parameter message.
        AppRun.Answer empty = app.call("documentPreview", "photo", new JSONObject(), "");
        assertEquals(9, empty.status);
        assertEquals("s缺失参数", empty.message);
        // An unknown action answers with the missing-method message, followed by the action name.
        assertEquals("s缺失的方法 : print", app.call("documentPreview", "print", url("/a.pdf"), "").message);
    }
}
