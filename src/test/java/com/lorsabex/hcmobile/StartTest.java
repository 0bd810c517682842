/*
 * Boots the app under Robolectric through AppRun and checks three things: the start page the web
 * view loads, the activity's entry in the app's activity list, and Cordova's answer when a service
 * cannot be found.
 */
package com.lorsabex.hcmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void opensTheStartPageAndAnswersPageCalls() throws Exception {
        AppRun app = new AppRun();
        assertEquals("https://localhost/index.html", app.activity.mSystemWebView.getUrl());
        assertTrue(HcmobileApp.getActivityList().contains(app.activity));
        // A service config.xml does not name gets Cordova's CLASS_NOT_FOUND_EXCEPTION.
        assertEquals(2, app.call("NoSuchService", "any").status);
    }
}
