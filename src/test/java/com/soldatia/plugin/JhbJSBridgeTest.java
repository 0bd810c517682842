/*
 * Tests the JhbJSBridge actions reached through JSBridge: notification and settings screens,
 * permission checks and requests, a UUID kept in shared storage, saving a base64 picture, the app
 * badge, closing mini program screens and killing the app. Actions that need the user go through
 * PermissActivity: the call opens it, the test starts it from the intent the app launched, and
 * plays Android's or the settings screen's reply into it. Only then is the page answered, so those
 * calls use exec and await.
 */
package com.soldatia.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Process;
import android.provider.Settings;
import android.util.Base64;

import com.lorsabex.hcmobile.AppRun;
import com.lorsabex.hcmobile.plugins.local.MiniActivity1;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowAppOpsManager;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JhbJSBridgeTest {
    /**
     * Answer statuses: 1 for success, 7 for a plug-in name the bridge cannot find, 9 for an
     * action's own errors.
     */
    private static final int OK = 1, INVALID_ACTION = 7, ERROR = 9;

    /**
     * Status and message are compared as one string, so a failure shows both.
     */
    private static void assertAnswer(int status, String message, AppRun.Answer answer) {
        assertEquals(status + " " + message, answer.status + " " + answer.message);
    }

    /** The PermissActivity a call opened, started as Android starts it. */
    private static PermissActivity permissActivity(AppRun app) {
        // Takes the next intent the main activity started, so it must be called once for each call
        // that opened the screen, in order.
        Intent intent = shadowOf(app.activity).getNextStartedActivity();
        return Robolectric.buildActivity(PermissActivity.class, intent).setup().get();
    }

    @Test
    public void notificationsAndSettings() throws Exception {
        AppRun app = new AppRun();
        // Notifications count as enabled here, so the check answers t.
        assertAnswer(OK, "t", app.call("JSBridge", "JhbJSBridge.checkNotificationStatus"));
        assertEquals(OK, app.call("JSBridge", "JhbJSBridge.openNotification").status);
        Intent notification = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, notification.getAction());
        // The notification settings intent names this app's package.
        assertEquals(app.activity.getPackageName(), notification.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        assertAnswer(OK, "t", app.call("JSBridge", "JhbJSBridge.openSystemSettings"));
        Intent settings = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent's data is a package URI for this app.
        assertEquals("package:" + app.activity.getPackageName(), settings.getDataString());
    }

    @Test
    public void checkPermissionMapsCodesAndRefusesOthers() throws Exception {
        AppRun app = new AppRun();
        Application application = RuntimeEnvironment.getApplication();
        // Only RECORD_AUDIO is granted, and codes 1 and 3 answer differently because of it.
        shadowOf(application).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertAnswer(OK, "f", app.call("JSBridge", "JhbJSBridge.checkPermission", 1));
        assertAnswer(OK, "t", app.call("JSBridge", "JhbJSBridge.checkPermission", 3));
        // 5 and 0 lie outside the known codes, and a string is not a code; each is an error with
        // its own text.
        assertAnswer(ERROR, "s参数异常", app.call("JSBridge", "JhbJSBridge.checkPermission", 5));
        assertAnswer(ERROR, "s数据接收失败", app.call("JSBridge", "JhbJSBridge.checkPermission", "camera"));
        assertAnswer(ERROR, "s参数异常", app.call("JSBridge", "JhbJSBridge.getPermission", 0));
        // An action the plug-in lacks, and a plug-in config.xml does not name.
        assertAnswer(ERROR, "s不存在的接口方法", app.call("JSBridge", "JhbJSBridge.noSuchAction"));
        assertEquals(INVALID_ACTION, app.call("JSBridge", "NoSuchBridge.checkPermission", 1).status);
    }

    @Test
    public void getPermissionAsksAndroidThroughPermissActivity() throws Exception {
        AppRun app = new AppRun();
        String refused = app.exec("JSBridge", "JhbJSBridge.getPermission", "[1]");
        PermissActivity activity = permissActivity(app);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Code 1 makes PermissActivity request CAMERA.
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        // Playing Android's denial into the activity answers f and closes it.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertAnswer(OK, "f", app.await(refused, 1, 2000).get(0));
        assertTrue(activity.isFinishing());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Location is already granted, so PermissActivity finishes straight away and the call
        // answers t.
        String granted = app.exec("JSBridge", "JhbJSBridge.getPermission", "[4]");
        assertTrue(permissActivity(app).isFinishing());
        assertAnswer(OK, "t", app.await(granted, 1, 2000).get(0));
    }

    @Test
    public void uuidIsSavedAndReadOnlyWithStorageAccess() throws Exception {
        AppRun app = new AppRun();
        // Adds an external storage directory for the UUID to be kept in.
        ShadowEnvironment.addExternalDir("shared");
        // All-files access (API 30+) is off, and the user leaves it off in the settings screen.
        ShadowAppOpsManager ops = shadowOf(app.activity.getSystemService(AppOpsManager.class));
        int uid = app.activity.getApplicationInfo().uid;
        ops.setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, uid, app.activity.getPackageName(), AppOpsManager.MODE_IGNORED);
        String refused = app.exec("JSBridge", "JhbJSBridge.saveUUID", "[\"id-1\"]");
        PermissActivity activity = permissActivity(app);
        // PermissActivity sends the user to the all-files access settings screen.
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION", settings.getAction());
        // Coming back with result 0 while the mode is still ignored answers f.
        shadowOf(activity).receiveResult(settings, 0, null);
        assertAnswer(OK, "f", app.await(refused, 1, 2000).get(0));
        // getUUID takes a null argument list and goes through the same screen; without access it
        // is an error, not an empty id.
        String unread = app.exec("JSBridge", "JhbJSBridge.getUUID", null);
        activity = permissActivity(app);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), 0, null);
        assertAnswer(ERROR, "s没有存储权限", app.await(unread, 1, 2000).get(0));

        // This time the user turns it on there.
        String saved = app.exec("JSBridge", "JhbJSBridge.saveUUID", "[\"id-1\"]");
        activity = permissActivity(app);
        // The mode is turned on before the screen returns, and the result code stays 0, so the
        // outcome follows the mode, not the result code.
        ops.setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, uid, app.activity.getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), 0, null);
        assertAnswer(OK, "t", app.await(saved, 1, 2000).get(0));
        String read = app.exec("JSBridge", "JhbJSBridge.getUUID", null);
        // With access already on, PermissActivity closes at once and the saved id is read back.
        assertTrue(permissActivity(app).isFinishing());
        assertAnswer(OK, "sid-1", app.await(read, 1, 2000).get(0));
    }

    @Test
    public void saveBase64ToPathWritesThePictureUnderJhb() throws Exception {
        AppRun app = new AppRun();
        // Decoding and re-encoding with NO_WRAP gives base64 without line breaks for the data URL.
        String png = Base64.encodeToString(android.util.Base64.decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==", Base64.DEFAULT), Base64.NO_WRAP);
        AppRun.Answer answer = app.call("JSBridge", "JhbJSBridge.saveBase64ToPath", "data:image/png;base64," + png);
        assertEquals(OK, answer.status);
        // The message minus its leading tag character is the saved file's path.
        File file = new File(answer.message.substring(1));
        assertEquals("jhb", file.getParentFile().getName());
        // The picture is saved as a .jpg under a jhb directory even though the input is PNG.
        assertTrue(file.getName().endsWith(".jpg") && file.length() > 0);
        // Without the data: prefix the input is refused as a wrong format.
        assertAnswer(ERROR, "s数据格式", app.call("JSBridge", "JhbJSBridge.saveBase64ToPath", png));
    }

    @Test
    public void badgeMiniProgramsAndApp() throws Exception {
        AppRun app = new AppRun();
        assertEquals(OK, app.call("JSBridge", "JhbJSBridge.setBadge", 5).status);
        // A badge that is not a number counts as 0, as the last broadcast shows.
        assertEquals(OK, app.call("JSBridge", "JhbJSBridge.setBadge", "many").status);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The last two broadcasts hold the two counts in call order.
        assertEquals(5, sent.get(sent.size() - 2).getIntExtra("badge_count", -1));
        assertEquals(0, sent.get(sent.size() - 1).getIntExtra("badge_count", -1));
        // The first broadcast sent names MainActivity as the badge's class.
        assertEquals("com.lorsabex.hcmobile.MainActivity", sent.get(0).getStringExtra("badge_count_class_name"));

        // closeMinis closes the open mini program screens, not the app's.
        app.activity.getSharedPreferences("hc_mobile_keep_mini_list", Context.MODE_PRIVATE).edit()
                .putString("demo", "{\"lauchUrl\":\"https://localhost/index.html\"}").commit();
        ActivityController<MiniActivity1> mini = Robolectric.buildActivity(MiniActivity1.class, new Intent().putExtra("miniId", "demo")).setup();
        assertFalse(mini.get().isFinishing());
        assertAnswer(OK, "t", app.call("JSBridge", "JhbJSBridge.closeMinis"));
        assertTrue(mini.get().isFinishing());
        assertFalse(app.activity.isFinishing());
        // The mini screen's controller is run to destroy so the screen is torn down after the
        // check.
        mini.pause().stop().destroy();

        // appKill finishes the main activity and kills the process, which ShadowProcess records.
        app.exec("JSBridge", "JhbJSBridge.appKill", null);
        assertTrue(app.activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
