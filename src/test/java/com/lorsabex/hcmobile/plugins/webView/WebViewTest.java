package com.lorsabex.hcmobile.plugins.webView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebSettings;

import com.lorsabex.hcmobile.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WebViewTest {

    private android.webkit.WebView view(AppRun app) {
        return (android.webkit.WebView) app.activity.mSystemWebView.getCordovaWebView().getView();
    }

    private void run(AppRun app, String action, String args) {
        app.exec("WebView", action, args);
        // exec returns at once and the action runs on the main looper, so it is idled before
        // anything is checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void clearsTheCachesOfTheFlagsAndForbidsTheCacheForAWhile() throws Exception {
        AppRun app = new AppRun();
        ShadowWebView shadow = shadowOf(view(app));
        // Flag 2 alone leaves the WebView cache alone; flag 1 clears it.
        assertEquals("t", app.call("WebView", "clearCache", 2).message);
        assertFalse(shadow.wasClearCacheCalled());
        app.call("WebView", "clearCache", 1);
        assertTrue(shadow.wasClearCacheCalled());

        // 1.5 hours is 90 minutes: no cache at 89 minutes, the default again at 91.
        assertEquals(1, app.call("WebView", "closeCache", true, 1.5).status);
        assertEquals(WebSettings.LOAD_NO_CACHE, view(app).getSettings().getCacheMode());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(89));
        assertEquals(WebSettings.LOAD_NO_CACHE, view(app).getSettings().getCacheMode());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertEquals(WebSettings.LOAD_DEFAULT, view(app).getSettings().getCacheMode());
    }

    @Test
    public void loadsResolvedUrls() throws Exception {
        AppRun app = new AppRun();
        // Handled actions get no "invalid action" answer.
        assertTrue(app.await(app.exec("WebView", "load", "[\"a.html\"]"), 1, 200).isEmpty());
        assertEquals("file:///android_asset/www/a.html", view(app).getUrl());
        // A www path in the preferences moves where root-relative URLs such as "/b.html" resolve.
        app.activity.getSharedPreferences(WebView.SHARE_NAME_FOR_PLATFORM, 0).edit().putString("lorsabex_hcmobile_www_path", "file:///data/www").commit();
        run(app, "load", "[\"/b.html\"]");
        assertEquals("file:///data/www/b.html", view(app).getUrl());
        run(app, "load", "[\"http://127.0.0.1/c.html\", {\"clearHistory\": true}]");
        assertEquals("http://127.0.0.1/c.html", view(app).getUrl());
        assertTrue(shadowOf(view(app)).wasClearHistoryCalled());
        run(app, "reload", "[]");
        assertEquals(1, shadowOf(view(app)).getReloadInvocations());
        run(app, "close", "[]");
        assertTrue(app.activity.isFinishing());
    }

    @Test
    public void backSkipsTheFailingAndErrorPagesOrCloses() throws Exception {
        AppRun app = new AppRun();
        // The failure is reported before the history is built, so back knows to skip that URL.
        app.activity.onReceivedError(-2, "unreachable", "http://127.0.0.1/failed.html");
        for (String url : new String[]{"file:///android_asset/www/a.html", "http://127.0.0.1/failed.html", "about:blank", "http://127.0.0.1/c.html"}) {
            shadowOf(view(app)).pushEntryToHistory(url);
        }
        // From c at index 3, back passes about:blank and the failed page to a at index 0.
        run(app, "back", "[]");
        assertEquals(0, view(app).copyBackForwardList().getCurrentIndex());
        assertFalse(app.activity.isFinishing());

        // Counted from the page shown, not from the newest entry: c, then past the error page to a.
        AppRun again = new AppRun();
        for (String url : new String[]{"file:///android_asset/www/a.html", "about:blank", "http://127.0.0.1/c.html", "http://127.0.0.1/d.html"}) {
            shadowOf(view(again)).pushEntryToHistory(url);
        }
        run(again, "back", "[]");
        assertEquals("http://127.0.0.1/c.html", view(again).getUrl());
        run(again, "back", "[]");
        assertEquals("file:///android_asset/www/a.html", view(again).getUrl());

        // Only an error page behind the current one: there is nothing to go back to, so the
        // activity closes.
        AppRun other = new AppRun();
        shadowOf(view(other)).pushEntryToHistory("about:blank");
        shadowOf(view(other)).pushEntryToHistory("http://127.0.0.1/c.html");
        run(other, "back", "[]");
        assertTrue(other.activity.isFinishing());
    }
}
