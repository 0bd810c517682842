/*
 * Exercises the App plugin's lifecycle actions. exit finishes every activity, while exitCordova
 * finishes only the Cordova one. resetUrl stores a resolved launch url in the platform
 * preferences. reset goes through ReloadUrlActivity to a new MainActivity that opens on that url.
 * openURL starts a view intent for a plain url.
 */
package com.lorsabex.hcmobile.plugins.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.lorsabex.hcmobile.AppRun;
import com.lorsabex.hcmobile.MainActivity;
import com.lorsabex.hcmobile.plugins.cent.ReloadUrlActivity;
import com.lorsabex.hcmobile.plugins.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * Reads back the launch url that resetUrl wrote, or null if none is stored.
     */
    private String launchUrl(AppRun app) {
        return app.activity.getSharedPreferences(App.SHARE_NAME_FOR_PLATFORM, Context.MODE_PRIVATE).getString("launchUrl", null);
    }

    @Test
    public void exitClosesEveryScreenAndExitCordovaOnlyTheCordovaOnes() throws Exception {
        AppRun app = new AppRun();
        // A non-Cordova screen, used to show which of the two exit actions reaches it.
        Activity other = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Handled, so no "invalid action" answer.
        assertTrue(app.await(app.exec("App", "exitCordova", "[]"), 1, 200).isEmpty());
        assertTrue(app.activity.isFinishing());
        assertFalse(other.isFinishing());

        // A fresh app is needed, since the first activity is already finishing.
        AppRun second = new AppRun();
        second.exec("App", "exit", "[]");
        assertTrue(second.activity.isFinishing());
        assertTrue(other.isFinishing());
    }

    @Test
    public void resetUrlStoresTheResolvedUrlAndResetReopensTheAppThere() throws Exception {
        AppRun app = new AppRun();
        // A relative path is resolved against the packaged www folder; t is the bridge's encoding
        // of true.
        assertEquals("t", app.call("App", "resetUrl", "page/a.html").message);
        assertEquals("file:///android_asset/www/page/a.html", launchUrl(app));
        // A leading slash still resolves under www, with no doubled slash.
        app.call("App", "resetUrl", "/b.html");
        assertEquals("file:///android_asset/www/b.html", launchUrl(app));
        // An http url is stored as given.
        app.call("App", "resetUrl", "http://127.0.0.1/c.html");
        assertEquals("http://127.0.0.1/c.html", launchUrl(app));
        app.activity.getSharedPreferences(App.SHARE_NAME_FOR_PLATFORM, Context.MODE_PRIVATE).edit()
                .putString("lorsabex_hcmobile_www_path", "file:///data/www").commit();
        app.call("App", "resetUrl", "d.html");
        assertEquals("file:///data/www/d.html", launchUrl(app));
        // An empty url answers f, the bridge's false, and leaves the stored url as it was.
        assertEquals("f", app.call("App", "resetUrl", "").message);
        assertEquals("file:///data/www/d.html", launchUrl(app));

        app.exec("App", "reset", "[]");
        // Runs the main looper's pending tasks so that reset's activity start gets recorded.
        shadowOf(Looper.getMainLooper()).idle();
        Intent reload = shadowOf(app.activity).getNextStartedActivity();
        // Skips other recorded starts, such as the splash opened at start, until it reaches the
        // ReloadUrlActivity intent.
        while (reload != null && !ReloadUrlActivity.class.getName().equals(reload.getComponent().getClassName())) {
            reload = shadowOf(app.activity).getNextStartedActivity();
        }
        // Starting the reloader finishes the old activity and starts a MainActivity, which then
        // loads the stored url.
        ReloadUrlActivity reloader = Robolectric.buildActivity(ReloadUrlActivity.class, reload).setup().get();
        assertTrue(app.activity.isFinishing());
        Intent main = shadowOf(reloader).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        MainActivity reopened = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        assertEquals("file:///data/www/d.html", reopened.mSystemWebView.getUrl());
    }

    @Test
    public void openUrlViewsAPlainUrl() throws Exception {
        AppRun app = new AppRun();
        assertEquals(1, app.call("App", "openURL", "https://127.0.0.1/doc?id=1").status);
        Intent view = shadowOf(app.activity).getNextStartedActivity();
        // Skips other recorded starts until it reaches the ACTION_VIEW intent.
        while (view != null && !Intent.ACTION_VIEW.equals(view.getAction())) {
            view = shadowOf(app.activity).getNextStartedActivity();
        }
        assertEquals("https://127.0.0.1/doc?id=1", view.getDataString());
    }
}
