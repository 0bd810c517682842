package com.lorsabex.hcmobile.permissions;

import android.app.Activity;
import android.os.Bundle;

import com.lorsabex.hcmobile.util.Util;

/**
 * A plain screen that Util.askPermission can ask Android's permissions through: the answers go
 * back to Util.
 */
public class BasePermissionsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Util gets every permission answer this screen receives, after Activity's own handling.
        Util.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
