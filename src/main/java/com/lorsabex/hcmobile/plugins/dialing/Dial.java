/*
 * Handles a Cordova "dial" action by placing or preparing a phone call through a tel: intent.
 * execute stores the callback and arguments in fields, then either dials at once if CALL_PHONE is
 * held or requests it, and onRequestPermissionResult resumes dialing from those stored fields. A
 * new execute before the permission result arrives overwrites them. On denial an alert offers to
 * ask again or to open the app's settings page. dial validates the number, shows a confirmation
 * dialog when calling immediately, and intent chooses the intent action from whether the device
 * has a phone radio.
 */
package com.lorsabex.hcmobile.plugins.dialing;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;

import com.lorsabex.hcmobile.HcmobileApp;

import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PermissionHelper;
import org.json.JSONArray;
import org.json.JSONException;

public class Dial extends CordovaPlugin {

    /**
     * 当用户拒绝授权时error code
     */
    public static final int PERMISSION_DENIED_ERROR = 20;
    /**
     * Kept from the latest execute so the asynchronous permission callback can finish that same
     * request.
     */
    private CallbackContext callbackContext;
    private JSONArray executeArgs;
    public static final String CALL_PHONE = Manifest.permission.CALL_PHONE;
    /**
     * Passed with the permission request and matched in onRequestPermissionResult to resume
     * dialing.
     */
    public static final int CALL_REQ_CODE = 0;

    protected void requestPermission(int requestCode) {
        cordova.requestPermission(this, requestCode, CALL_PHONE);
    }

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext)
            throws JSONException {
        this.callbackContext = callbackContext;
        this.executeArgs = args;
        // Any other action returns false, which Cordova reports to JavaScript as an invalid
        // action.
        if (action.equals("dial")) {

            if (cordova.hasPermission(CALL_PHONE)) {
                this.dial(this.executeArgs);
            } else {
                requestPermission(CALL_REQ_CODE);
            }
            return true;
        } else
            return false;
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
        // A single denied entry fails the whole request with error code 20 and shows the alert;
        // dialing continues only when every result is granted.
        for (int r : grantResults) {
            if (r == PackageManager.PERMISSION_DENIED) {
                callbackContext.error(PERMISSION_DENIED_ERROR);
                alertPermission();
                return;
            }
        }
        switch (requestCode) {
            case CALL_REQ_CODE:
                this.dial(this.executeArgs);
                break;
        }
    }

    private void alertPermission() {
        //弹框提示去开启权限
        new AlertDialog.Builder(HcmobileApp.getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setTitle("提示")
                .setMessage("请开启电话权限")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // This is false when the user has chosen not to be asked again, in which
                        // case a request would not show a prompt, so the app details settings
                        // screen is opened instead.
                        boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(HcmobileApp.getActivity(), CALL_PHONE);
                        if (showRationale) {
                            PermissionHelper.requestPermission(Dial.this, CALL_REQ_CODE, CALL_PHONE);
                        } else {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.fromParts("package", HcmobileApp.getActivity().getPackageName(), null));
                            HcmobileApp.getActivity().startActivity(intent);
                        }
                    }
                }).show();
    }

    private void dial(JSONArray args) throws JSONException {
        // isNull is true for a missing index or a JSON null; an empty string is rejected as well.
        if (args.isNull(0) || args.getString(0).equals("")) {
            callbackContext.error("拨号号码未输入");
            return;
        }
        // Encoding '#' keeps Uri.parse from treating it as the start of a fragment, e.g. "*100#"
        // becomes "*100%23".
        final String finalNumber = args.getString(0).replaceAll("#", "%23");
        // Without a second argument this defaults to true; getBoolean accepts true/false or the
        // strings "true"/"false" and throws JSONException for other values.
        boolean callNow = true;
        if (!args.isNull(1)) {
            callNow = args.getBoolean(1);
        }
        if (callNow) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(HcmobileApp.getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            builder.setMessage(finalNumber);
            // Always true inside this branch, since the branch is only entered when callNow is
            // true.
            final boolean finalCallNow = callNow;
            builder.setPositiveButton("呼叫", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    intent(finalCallNow, finalNumber);
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            // execute runs on the bridge thread; the dialog is shown on the UI thread.
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    builder.show();
                }
            });
        } else {
            intent(callNow, finalNumber);
        }

    }

    /**
     * Always reports success once the activity is started, not when the call connects; cancelling
     * the confirmation dialog never reaches here, so no callback is sent then.
     */
    private void intent(boolean callNow, String number) {
        Intent intent;
        // Adds the scheme only when absent, e.g. "10086" becomes "tel:10086" while "tel:10086" is
        // left as is.
        number = number.startsWith("tel:") ? number : String.format("tel:%s", number);
        if (isTelephoneEnabled()) {
            if (callNow) {
                intent = new Intent(Intent.ACTION_CALL);
            } else {
                intent = new Intent(Intent.ACTION_DIAL);
            }
        } else {
            // Without a phone radio a generic view of the tel: URI is started instead of a call or
            // dial action.
            intent = new Intent(Intent.ACTION_VIEW);
        }
        intent.setData(Uri.parse(number));
        HcmobileApp.getActivity().startActivityForResult(intent, 0);
        callbackContext.success();
    }

    private boolean isTelephoneEnabled() {
        TelephonyManager tm = (TelephonyManager) HcmobileApp.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        // PHONE_TYPE_NONE means the device has no voice radio; a null service is treated the same
        // way.
        return tm != null && tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Returns the first package among activities resolving the intent that matches a known telecom
     * or phone package, or whose description contains "call". In that last case the package is cut
     * from ResolveInfo.toString(), e.g. "ResolveInfo{1a2b com.foo.call/.Main m=0x108000}" splits
     * to "com.foo.call/.Main" and then to "com.foo.call". Returns null if nothing matches.
     */
    private String getDialerPackage(Intent intent) {
        PackageManager pm = HcmobileApp.getActivity().getPackageManager();
        List<ResolveInfo> resInfos = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (int i = 0; i < resInfos.size(); i++) {

            if (resInfos.get(i).toString().toLowerCase().contains("com.android.server.telecom")) {
                return "com.android.server.telecom";
            }
            if (resInfos.get(i).toString().toLowerCase().contains("com.android.phone")) {
                return "com.android.phone";
            }
            if (resInfos.get(i).toString().toLowerCase().contains("call")) {
                return resInfos.get(i).toString().split("[ ]")[1].split("[/]")[0];
            }
        }

        return null;
    }
}
