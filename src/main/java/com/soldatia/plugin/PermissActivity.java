/*
 * Requests one permission for JhbJSBridge and reports the outcome through a static JhbCallback.
 * launchActivity passes the permission name in the intent, and onCreate sets the layout and calls
 * init to choose a route. On Android 11 and later, storage write is handled as all-files access:
 * the system settings screen opens when that access is not held, and the answer is read in
 * onActivityResult. Every other permission goes through PermissionsUtil, whose answer arrives via
 * onRequestPermissionsResult. Each route calls the callback with 0 and true or with -1 and false,
 * then finishes the activity.
 */
package com.soldatia.plugin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Window;

import com.soldatia.tools.R;
import com.soldatia.util.PermissionsUtil;

public class PermissActivity extends Activity {
    private static final int REQUEST_ManageExternalStoragePermission_CODE = 101;
    /**
     * Every route reads this without a null check, so setCallback must run before the activity
     * reports.
     */
    static JhbCallback callback;
    /**
     * Turns PermissionsUtil's grant or refusal into a callback call, then closes this activity.
     */
    PermissionsUtil.IPermissionsResult permissionsResult;

    public static void launchActivity(Activity activity, String permission) {
        Intent intent = new Intent(activity, PermissActivity.class);
        intent.putExtra("permission", permission);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.activity_permiss);
        this.init();
    }

    public static void setCallback(JhbCallback jhbCallback) {
        callback = jhbCallback;
    }

    private void init() {
        this.permissionsResult = new PermissionsUtil.IPermissionsResult() {
            @Override
            public void passPermissons() {
                PermissActivity.callback.result(0, true);
                PermissActivity.this.finish();
            }

            @Override
            public void forbitPermissons() {
                PermissActivity.callback.result(-1, false);
                PermissActivity.this.finish();
            }
        };
        String permission = this.getIntent().getStringExtra("permission");
        // Build.VERSION_CODES.R is Android 11. On older versions, storage write takes the ordinary
        // runtime-permission route in the else branch.
        if (permission.equals("android.permission.WRITE_EXTERNAL_STORAGE") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!Environment.isExternalStorageManager()) {
                Intent intent = new Intent("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION");
                intent.setData(Uri.parse("package:" + this.getPackageName()));
                // Request code 101 ties the settings screen's return to the check in
                // onActivityResult.
                this.startActivityForResult(intent, REQUEST_ManageExternalStoragePermission_CODE);
            } else {
                // When the access is already held, the callback is answered at once and no
                // settings screen is shown.
                callback.result(0, true);
                this.finish();
            }
        } else {
            PermissionsUtil.getInstance().chekPermissions(this, new String[]{this.getIntent().getStringExtra("permission")}, this.permissionsResult);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the system's answer to PermissionsUtil, which then calls permissionsResult.
        PermissionsUtil.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (REQUEST_ManageExternalStoragePermission_CODE == requestCode) {
            // Whether access was granted is read from isExternalStorageManager, not from
            // resultCode.
            if (Environment.isExternalStorageManager()) {
                Log.d("逐个判断你要的权限是否已经通过", "打开了 ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION 权限");
                callback.result(0, true);
                this.finish();
            } else {
                Log.d("逐个判断你要的权限是否已经通过", "关闭了 ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION 权限");
                callback.result(-1, false);
                this.finish();
            }
        }

    }
}
