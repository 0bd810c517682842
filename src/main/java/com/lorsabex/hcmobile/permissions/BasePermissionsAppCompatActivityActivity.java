package com.lorsabex.hcmobile.permissions;

import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;

import com.lorsabex.hcmobile.util.Util;

/**
 * An AppCompat screen that Util.askPermission can ask Android's permissions through: the answers go
 * back to Util. Once its views are made it lets the screen set the status bar (onInterceptImmersion).
 */
public class BasePermissionsAppCompatActivityActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate and the restore of state, so the views exist. The result is not
        // used; subclasses act inside their override.
        onInterceptImmersion();
    }

    /**
     * True when the screen sets the status bar itself; by default it keeps the theme's.
     */
    public boolean onInterceptImmersion() {
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Util gets every permission answer this screen receives, after AppCompat's handling.
        Util.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
