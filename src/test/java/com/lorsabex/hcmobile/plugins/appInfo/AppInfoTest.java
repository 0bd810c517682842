/*
 * Calls getAppInfo and checks the JSON it answers against the package name, the config.xml tags
 * and the app label.
 */
package com.lorsabex.hcmobile.plugins.appInfo;

import static org.junit.Assert.assertEquals;

import com.lorsabex.hcmobile.AppRun;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppInfoTest {

    @Test
    public void answersThePackageAndTheConfigTags() throws Exception {
        // Status 1 is Cordova's OK. The message is bare JSON, so it parses straight into an
        // object.
        AppRun.Answer answer = new AppRun().call("AppInfo", "getAppInfo");
        assertEquals(1, answer.status);
        JSONObject info = new JSONObject(answer.message);
        assertEquals("com.selnevan.boxassistand", info.getString("id"));
        // config.xml's <appID value="_hcmobile"/> without its underscore, <android_canal value="yd"/>.
        assertEquals("hcmobile", info.getString("onLineId"));
        assertEquals("yd", info.getString("android_canal"));
        assertEquals("Box Assistant", info.getString("name"));
        // Only the presence of version and isRelease is checked, not their values.
        assertEquals(true, info.has("version") && info.has("isRelease"));
    }
}
