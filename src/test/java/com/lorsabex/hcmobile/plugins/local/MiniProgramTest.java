/*
 * Tests for the MiniProgram plugin, run from MainActivity's page through AppRun while a
 * MiniProgramServer serves a temporary applets folder. setUp writes the demo applet with fixed
 * modification times, starts the server on a free port and points the static MiniProgram.hcUrl at
 * it. Opening goes in steps: `open` runs the page call, `started` waits for the MiniEnterActivity
 * intent, `host` builds that activity and then the slot activity it starts. Tests check the result
 * in the files dir, in shared preferences, and in the views and dialogs of the slot. tearDown
 * stops the server and destroys MainActivity.
 */
package com.lorsabex.hcmobile.plugins.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorsabex.hcmobile.AppRun;
import com.lorsabex.hcmobile.MainActivity;
import com.lorsabex.inner_hcmobile.R;

import com.sun.net.httpserver.HttpServer;

import org.apache.cordova.Const;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

import miniserver.MiniProgramServer;

/**
 * Mini programs through the app: the page's MiniProgram calls against the stand-in server, the
 * slots MiniEnterActivity routes to, the panel, navigation, the list and the refused SDK entry.
 */
@RunWith(RobolectricTestRunner.class)
public class MiniProgramTest {
    /**
     * JUnit makes a new folder for each test and deletes it after, so applets never carries over
     * between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Application context;
    /**
     * The directory the server serves; tests change files in it to publish new versions.
     */
    private File applets;
    /**
     * The app's files dir, where each version is unpacked as <id>/<version>.
     */
    private File files;
    private MiniProgramServer server;
    private ActivityController<MainActivity> main;
    private AppRun app;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        applets = tmp.newFolder("applets");
        // The modification time written here matches the version the tests open: app.js is later
        // rewritten at 2000000 and opened as "2000000".
        write(applets, "demo/index.html", "<p>one</p>", 1000000L);
        write(applets, "demo/app.js", "a()", 1000000L);
        // Time 0 leaves the file's time as written; the name here is the one later found in the
        // kept list record.
        write(applets, "demo.properties", "name=Demo\n", 0);
        // Port 0 picks a free port; address() gives the base URL used for hcUrl and in assertions.
        server = MiniProgramServer.start(0, applets);
        // hcUrl is static and one test points it at another server, so it is set again before
        // every test.
        MiniProgram.hcUrl = server.address();
        shadowOf(context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        files = context.getFilesDir();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // AppRun wraps the MainActivity already built, so page calls run against its Cordova view.
        app = new AppRun(main.get());
    }

    @After
    public void tearDown() {
        server.stop();
        main.pause().stop().destroy(); // ends Cordova's page-load timer, whose alert would open in a later test
    }

    @Test
    public void opensDownloadsTheChangedFileCopiesTheOtherAndKeepsTwoVersions() throws Exception {
        // Two hash entries are expected, one each for index.html and app.js.
        Intent enter = open("1000000", 2);
        assertEquals("demo", enter.getStringExtra("miniId"));
        assertEquals("a()", read(new File(files, "demo/1000000/app.js")));
        ActivityController<? extends AbsMiniActivity> slot = host(enter);
        assertEquals(MiniActivity1.class, slot.get().getClass());
        // A first open loads the page from the server rather than from the files dir.
        assertEquals(server.address() + "/applets/demo/index.html", slot.get().mSystemWebView.getUrl());
        slot.pause().stop().destroy();

        // One file changes: it alone is downloaded, the other is copied from the older version.
        write(applets, "demo/app.js", "b()", 2000000L);
        // Overwriting the cached copy makes it visible whether the next version copied this file
        // or downloaded it again.
        write(files, "demo/1000000/index.html", "cached", 0);
        open("2000000", 2);
        assertEquals("b()", read(new File(files, "demo/2000000/app.js")));
        assertEquals("cached", read(new File(files, "demo/2000000/index.html")));

        write(applets, "demo/app.js", "c()", 3000000L);
        open("3000000", 2);
        // After a third version, the oldest directory is removed and the previous one stays.
        assertFalse(new File(files, "demo/1000000").exists());
        assertTrue(new File(files, "demo/2000000").exists());

        // Unchanged: the cached index opens.
        slot = host(open("3000000", 2));
        assertEquals("file://" + new File(files, "demo/3000000/index.html").getAbsolutePath(), slot.get().mSystemWebView.getUrl());
        // The kept list record is JSON that includes the name read from demo.properties.
        String record = context.getSharedPreferences("hc_mobile_keep_mini_list", Context.MODE_PRIVATE).getString("demo", null);
        assertTrue(record, record.contains("\"name\":\"Demo\""));
        slot.pause().stop().destroy();
    }

    @Test
    public void appOpenUrlOpensTheMiniProgram() throws Exception {
        // The page's openURL with a client/mini_program/open path reaches MiniEnterActivity with x
        // as the miniId.
        app.exec("App", "openURL", "[\"client/mini_program/open?x=demo&y=1\"]");
        assertEquals("demo", started().getStringExtra("miniId"));
    }

    @Test
    public void openErrors() throws Exception {
        // No uniqueCode gives status 9 with code 98 in the message.
        AppRun.Answer missing = app.call("MiniProgram", "openMiniProgram", new org.json.JSONObject());
        assertEquals(9, missing.status);
        assertTrue(missing.message, missing.message.contains("\"code\":98"));

        open("1000000", 2);
        // Version 1000000 is already cached when the server stops, so only the update check fails.
        server.stop();
        String id = app.exec("MiniProgram", "openMiniProgram", "[{\"uniqueCode\":\"demo\"}]");
        // Waits up to 10000 ms for one answer to the call id; it carries code 99, yet
        // MiniEnterActivity is still started.
        List<AppRun.Answer> down = app.await(id, 1, 10000);
        assertTrue(down.get(0).message, down.get(0).message.contains("\"code\":99"));
        Intent enter = started();
        ActivityController<? extends AbsMiniActivity> slot = host(enter);
        assertEquals("file://" + new File(files, "demo/1000000/index.html").getAbsolutePath(), slot.get().mSystemWebView.getUrl());
        // Opened offline, its panel still pins the shortcut.
        new AppRun(slot.get()).call("MiniProgram", "clickMore");
        // The panel dialog is shown through the main looper, so it is idled before the dialog is
        // searched.
        shadowOf(Looper.getMainLooper()).idle();
        dialogWith(R.id.hc_mini_add_short_cut_action).findViewById(R.id.hc_mini_add_short_cut_action).performClick();
        assertEquals("demo", context.getSystemService(ShortcutManager.class).getPinnedShortcuts().get(0).getId());
        // So does the capsule's own panel.
        ShadowDialog.reset();
        slot.get().mSystemWebView.getParentGroup().findViewById(R.id.hc_mini_click_left).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        dialogWith(R.id.hc_mini_add_short_cut_action).findViewById(R.id.hc_mini_add_short_cut_action).performClick();
        assertEquals("demo", context.getSystemService(ShortcutManager.class).getPinnedShortcuts().get(0).getId());
        slot.pause().stop().destroy();
    }

    @Test
    public void hostsWithTheTitleBarInTheFirstFreeSlot() throws Exception {
        // isShowBackBtn "false" hides the back button, and toolbarBackColor becomes the bar
        // background.
        app.exec("MiniProgram", "openMiniProgramWithTitle", "[{\"uniqueCode\":\"demo\",\"otherToken\":\"t1\",\"config\":{\"toolbarTitle\":\"Title\","
                + "\"toolbarBackColor\":\"#112233\",\"isShowBackBtn\":\"false\"}}]");
        ActivityController<? extends AbsMiniActivity> slot = host(started());
        View bar = slot.get().findViewById(R.id.hc_app_title_uni);
        // The title bar is inserted as the first child of the content group.
        assertSame(bar, ((LinearLayout) slot.get().findViewById(R.id.hc_mobile_main_view_group_content)).getChildAt(0));
        assertEquals("Title", ((TextView) bar.findViewById(R.id.hc_mini_title)).getText().toString());
        // #112233 is read as opaque, hence 0xFF112233.
        assertEquals(0xFF112233, ((ColorDrawable) bar.getBackground()).getColor());
        assertEquals(View.INVISIBLE, bar.findViewById(R.id.hc_mini_click_left).getVisibility());

        // A second applet with a single file, opened with its own token.
        write(applets, "other/index.html", "<p>other</p>", 1000000L);
        app.exec("MiniProgram", "openMiniProgram", "[{\"uniqueCode\":\"other\",\"otherToken\":\"t2\"}]");
        started();
        // Each applet keeps its own otherToken.
        assertEquals("t1", context.getSharedPreferences("lorsabex_hcmobile_androiddemo", Context.MODE_PRIVATE).getString("otherToken", null));
        assertEquals("t2", context.getSharedPreferences("lorsabex_hcmobile_androidother", Context.MODE_PRIVATE).getString("otherToken", null));

        // The id already shown goes back to its slot, another one to the next free slot.
        assertEquals(MiniActivity1.class.getName(), route("demo").getComponent().getClassName());
        assertEquals(MiniActivity2.class.getName(), route("other").getComponent().getClassName());
        slot.pause().stop().destroy();
    }

    @Test
    public void capsuleMorePanelPinsAShortcut() throws Exception {
        // isFullScreen=1 in the properties is expected to make the slot immersive.
        write(applets, "demo.properties", "name=Demo\nisFullScreen=1\n", 0);
        ActivityController<? extends AbsMiniActivity> slot = host(open("1000000", 2));
        AbsMiniActivity mini = slot.get();
        assertTrue(mini.isImmersionShow());
        // The left capsule button opens the same panel that the page's clickMore opens.
        mini.mSystemWebView.getParentGroup().findViewById(R.id.hc_mini_click_left).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Demo", ((TextView) dialogWith(R.id.hc_mini_name).findViewById(R.id.hc_mini_name)).getText().toString());

        dialogWith(R.id.hc_mini_add_short_cut_action).findViewById(R.id.hc_mini_add_short_cut_action).performClick();
        List<ShortcutInfo> pinned = context.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals("demo", pinned.get(0).getId());
        // The pinned shortcut's intent carries the miniId, so launching it reopens the applet.
        assertEquals("demo", pinned.get(0).getIntent().getStringExtra("miniId"));
        // The note: "don't show again" is kept.
        dialogWith(R.id.sign_click_note_no).findViewById(R.id.sign_click_note_no).performClick();
        assertFalse(context.getSharedPreferences("hc_mobile_sign_note_for_mini", Context.MODE_PRIVATE).getBoolean("need_show", true));

        // The page's clickMore opens the same panel.
        ShadowDialog.reset();
        AppRun page = new AppRun(mini);
        assertEquals(1, page.call("MiniProgram", "clickMore").status);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Demo", ((TextView) dialogWith(R.id.hc_mini_name).findViewById(R.id.hc_mini_name)).getText().toString());
        slot.pause().stop().destroy();
    }

    @Test
    public void backSkipsErrorPagesAndCloseTopPage() throws Exception {
        MainActivity home = app.activity;
        // History reads a, b, an error URL, c, with c shown; one clickBack passes over the error
        // URL to b.
        for (String url : new String[]{"https://localhost/a.html", "https://localhost/b.html", Const.errorUrls.get(0), "https://localhost/c.html"}) {
            shadowOf((WebView) home.mSystemWebView.getCordovaWebView().getView()).pushEntryToHistory(url);
        }
        app.call("MiniProgram", "clickBack");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://localhost/b.html", home.mSystemWebView.getUrl());
        // Counted from the page shown, not from the newest entry.
        app.call("MiniProgram", "clickBack");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://localhost/a.html", home.mSystemWebView.getUrl());

        ActivityController<? extends AbsMiniActivity> slot = host(open("1000000", 2));
        // Closing the top page finishes the mini slot, while the home activity keeps running.
        app.exec("MiniProgram", "closeTopPageMiniProgram", "[]");
        waitFor(() -> slot.get().isFinishing());
        assertFalse(home.isFinishing());
        slot.pause().stop().destroy();
    }

    @Test
    public void listsAppletsAndDeletesUnboundOnes() throws Exception {
        // other is a second applet, unbound.txt is a plain file, and gone is a local applet the
        // server does not list.
        write(applets, "other/index.html", "<p>other</p>", 1000000L);
        write(applets, "unbound.txt", "gone\n", 0);
        write(files, "gone/1/index.html", "old", 0);
        AppRun.Answer list = app.call("MiniProgram", "getMiniProgramList", new org.json.JSONObject().put("APPID", "hcmobile"));
        assertEquals(1, list.status);
        // The plain file does not count as an applet, so total is 2 (demo and other).
        assertTrue(list.message, list.message.contains("\"total\":2"));
        // Removal of the unlisted local applet is awaited, because it happens after the answer.
        waitFor(() -> !new File(files, "gone").exists());

        // Without APPID the call answers code 98.
        AppRun.Answer missing = app.call("MiniProgram", "getMiniProgramList", new org.json.JSONObject());
        assertTrue(missing.message, missing.message.contains("\"code\":98"));

        // The server's refusal reaches the page as it says it, quotes and all.
        HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        refusing.createContext("/applet/selectAppApplet", exchange -> {
            // The body escapes quotes inside resultDes, which must arrive unchanged after JSON
            // parsing on the page side.
            byte[] body = "{\"code\":101,\"resultDes\":\"应用 \\\"hcmobile\\\" 未授权\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        refusing.start();
        // Points the plugin at the refusing server; setUp restores hcUrl for the next test.
        MiniProgram.hcUrl = "http://127.0.0.1:" + refusing.getAddress().getPort();
        try {
            AppRun.Answer refused = app.call("MiniProgram", "getMiniProgramList", new org.json.JSONObject().put("APPID", "hcmobile"));
            // The server's code 101 becomes status 9, with the server's JSON as the message.
            assertEquals(9, refused.status);
            assertEquals("应用 \"hcmobile\" 未授权", new org.json.JSONObject(refused.message).getString("resultDes"));
        } finally {
            refusing.stop(0);
        }
    }

    @Test
    public void sdkEntryIsRefusedWithoutAKey() throws Exception {
        // With no SDK key set, both entry points refuse with a toast, start nothing and record
        // nothing.
        MiniEnterActivity.run(app.activity, "demo", false);
        MiniEnterActivity.openMiniProgram(app.activity, "demo");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请配置sdk Key", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
        assertNull(context.getSharedPreferences("hc_mobile_keep_mini_list", Context.MODE_PRIVATE).getString("demo", null));

        // A key that does not decrypt is refused too.
        Const.keySdk = "not-a-key";
        try {
            assertFalse(CheckApi.checkout());
        } finally {
            Const.keySdk = "";
        }
    }

    /** Opens demo from the page, waits for the started MiniEnterActivity and the version's files. */
    private Intent open(String version, int fileCount) throws Exception {
        // exec does not wait for the answer; completion is judged by the intent and the hash
        // preferences.
        app.exec("MiniProgram", "openMiniProgram", "[{\"uniqueCode\":\"demo\"}]");
        Intent enter = started();
        // The version's hash preferences get one entry per file, so a count equal to fileCount
        // means the version's files are in place.
        SharedPreferences hashes = context.getSharedPreferences("supcon_name_hash_demo" + version, Context.MODE_PRIVATE);
        waitFor(() -> hashes.getAll().size() == fileCount);
        return enter;
    }

    private Intent started() throws Exception {
        // A one-element array lets the lambda store the intent it found.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted()) != null);
        assertEquals(MiniEnterActivity.class.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** The next activity started of this package (the splash the app opens over a first screen is passed over). */
    private Intent nextStarted() {
        Intent intent;
        do {
            intent = shadowOf(context).getNextStartedActivity();
        } while (intent != null && !intent.getComponent().getClassName().startsWith(MiniProgram.class.getPackage().getName()));
        return intent;
    }

    /** What MiniEnterActivity starts for the miniId. */
    private Intent route(String miniId) {
        // Only create() is run, which is where MiniEnterActivity picks the slot and starts it.
        Robolectric.buildActivity(MiniEnterActivity.class, new Intent(context, MiniEnterActivity.class).putExtra("miniId", miniId)).create();
        return nextStarted();
    }

    @SuppressWarnings("unchecked")
    private ActivityController<? extends AbsMiniActivity> host(Intent enter) throws Exception {
        // MiniEnterActivity turns the enter intent into a slot intent, and that slot class is then
        // built with setup().
        Robolectric.buildActivity(MiniEnterActivity.class, enter).create();
        Intent slot = nextStarted();
        assertNotNull(slot);
        // The class name from the started intent is loaded, so the cast is unchecked.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(slot.getComponent().getClassName());
        return (ActivityController<? extends AbsMiniActivity>) Robolectric.buildActivity(type, slot).setup();
    }

    /** The newest dialog shown holding the view (Cordova's load-timeout alerts of earlier screens may come between). */
    private static Dialog dialogWith(int viewId) {
        // Searches from the newest dialog back and returns the first that contains the view.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).findViewById(viewId) != null) {
                return dialogs.get(i);
            }
        }
        throw new AssertionError("no dialog shows " + viewId);
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Gives up after 10 s; each turn idles the main looper for posted work and sleeps 20 ms
        // for background threads.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static void write(File dir, String name, String text, long time) throws Exception {
        File file = new File(dir, name);
        // Creates missing parent directories for nested names such as demo/1000000/index.html.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        // Only a positive time is set, so 0 keeps the time of the write.
        if (time > 0) {
            file.setLastModified(time);
        }
    }

    private static String read(File file) throws Exception {
        // Decodes the file as UTF-8, the same charset write uses.
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
