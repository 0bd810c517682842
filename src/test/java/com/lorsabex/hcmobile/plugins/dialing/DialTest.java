/*
 * Tests the Dial plugin. A plain dial opens the dialer with the number encoded into a tel uri. A
 * call made from a bridge thread waits for the confirm dialog before ACTION_CALL starts. A refused
 * phone permission shows a dialog and answers the page with the refusal.
 */
package com.lorsabex.hcmobile.plugins.dialing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.lorsabex.hcmobile.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DialTest {

    /**
     * Drains the record of started activities until one has the given action, dropping the others
     * on the way. Returns null when none is left.
     */
    private Intent started(AppRun app, String action) {
        Intent intent;
        while ((intent = shadowOf(app.activity).getNextStartedActivity()) != null && !action.equals(intent.getAction())) {
        }
        return intent;
    }

    @Test
    public void dialsOrCallsAfterTheConfirmDialog() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        AppRun app = new AppRun();
        // This call passes false as a second argument and gets ACTION_DIAL, which needs neither a
        // confirm nor the call permission. The # is percent-encoded in the uri.
        assertEquals(1, app.call("Dial", "dial", "12#3", false).status);
        assertEquals("tel:12%233", started(app, Intent.ACTION_DIAL).getDataString());

        // Called as Cordova's bridge calls, off the main thread.
        String[] id = new String[1];
        Thread bridge = new Thread(() -> id[0] = app.exec("Dial", "dial", "[\"5\"]"));
        bridge.start();
        bridge.join();
        // The dialog is shown through the main thread, so the looper's queue must run before the
        // dialog can be found.
        shadowOf(Looper.getMainLooper()).idle();
        // Nothing is called until the positive button is pressed.
        assertNull(started(app, Intent.ACTION_CALL));
        ((AlertDialog) AppRun.latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("tel:5", started(app, Intent.ACTION_CALL).getDataString());
        // Once the call is confirmed, the bridge call's id is answered with status 1.
        assertEquals(1, app.await(id[0], 1, 1000).get(0).status);
    }

    @Test
    public void refusedCallPermissionShowsThePermissionDialog() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
        AppRun app = new AppRun();
        String id = app.exec("Dial", "dial", "[\"5\"]");
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(app.activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, request.requestedPermissions[0]);
        // Denies the requested permission the way the system would report it.
        app.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) AppRun.latestDialog();
        assertEquals("请开启电话权限", shadowOf(dialog).getMessage().toString());
        assertNull(started(app, Intent.ACTION_CALL));
        // The page's call is answered with the refusal.
        AppRun.Answer refused = app.await(id, 1, 1000).get(0);
        assertEquals(9, refused.status);
        // The n prefix marks a number message in Cordova's bridge encoding, so the error constant
        // is numeric.
        assertEquals("n" + Dial.PERMISSION_DENIED_ERROR, refused.message);
    }
}
