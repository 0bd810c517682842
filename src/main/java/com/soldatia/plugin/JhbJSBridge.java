/*
 * Dispatches named actions from the JavaScript bridge to native helpers and answers each one
 * through the given Response. execute first turns the action string into a small index, then a
 * second switch runs the matching work: notification status and settings, permission checks and
 * requests, the app badge count, saving a base64 image, storing or reading a UUID, and ending the
 * process. Actions that need user consent open PermissActivity and register a JhbCallback, so
 * their Response is answered from that callback when the activity reports back, not before execute
 * returns. The single argument, where needed, is read from args index 0.
 */
package com.soldatia.plugin;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.os.Process;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.lorsabex.hcmobile.plugins.umeng.BadgeUtils;
import com.soldatia.util.FileUtil;
import com.soldatia.util.Tools;
import com.lorsabex.develop.JSBridge;
import com.lorsabex.develop.Response;
import com.lorsabex.hcmobile.HcmobileApp;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Holds no fields, so each call's state lives only in its arguments and in the callbacks it
 * creates.
 */
public class JhbJSBridge implements JSBridge {
    @Override
    public void execute(String action, JSONArray args, final Response callbackContext) {
        // Stays -1 for an unknown action, which the default case answers with an error.
        byte actionIndex = -1;
        // The hash narrows the string to one case and equals confirms it, since different strings
        // can share a hash. The index set here is what the second switch dispatches on, so a new
        // action needs an entry in both switches.
        switch(action.hashCode()) {
            case -2078501916:
                if (action.equals("closeMinis")) {
                    actionIndex = 3;
                }
                break;
            case -2072598856:
                if (action.equals("saveUUID")) {
                    actionIndex = 8;
                }
                break;
            case -815366715:
                if (action.equals("getPermission")) {
                    actionIndex = 6;
                }
                break;
            case -794218209:
                if (action.equals("appKill")) {
                    actionIndex = 10;
                }
                break;
            case -630515739:
                if (action.equals("checkNotificationStatus")) {
                    actionIndex = 0;
                }
                break;
            case -551216036:
                if (action.equals("openSystemSettings")) {
                    actionIndex = 2;
                }
                break;
            case -464460715:
                if (action.equals("openNotification")) {
                    actionIndex = 1;
                }
                break;
            case -75112431:
                if (action.equals("getUUID")) {
                    actionIndex = 9;
                }
                break;
            case 686218487:
                if (action.equals("checkPermission")) {
                    actionIndex = 4;
                }
                break;
            case 1388207201:
                if (action.equals("setBadge")) {
                    actionIndex = 5;
                }
                break;
            case 1994720652:
                if (action.equals("saveBase64ToPath")) {
                    actionIndex = 7;
                }
        }

        // Holds the integer argument at args index 0 for the checkPermission, setBadge and
        // getPermission branches.
        int type;
        switch(actionIndex) {
            case 0:
                try {
                    // Sends the boolean from areNotificationsEnabled for the current activity. Any
                    // exception along the way is answered with an error instead.
                    callbackContext.success(NotificationManagerCompat.from(HcmobileApp.getActivity()).areNotificationsEnabled());
                } catch (Exception e) {
                    callbackContext.error("发生异常");
                }
                break;
            case 1:
                // The reply is sent from inside the callback: code 0 gives success, and any other
                // code gives an error.
                Tools.openNotification(new JhbCallback() {
                    @Override
                    public void result(int code, Object data) {
                        if (code == 0) {
                            callbackContext.success();
                        } else {
                            callbackContext.error("跳转异常");
                        }

                    }
                });
                break;
            case 2:
                // Success with true is sent as soon as goIntentSetting returns, so nothing here
                // reports what the user does on that screen.
                Tools.goIntentSetting(HcmobileApp.getActivity());
                callbackContext.success(Boolean.TRUE);
                break;
            case 3:
                // Likewise answers true once closeMinis returns.
                Tools.closeMinis();
                callbackContext.success(Boolean.TRUE);
                break;
            case 4:
                try {
                    // A missing or non-integer argument ends the call in the catch block with an
                    // error, before any permission is looked at.
                    type = args.getInt(0);
                } catch (Exception e) {
                    callbackContext.error("数据接收失败");
                    return;
                }

                // Type 1 to 4 select camera, external storage write, audio recording and fine
                // location, and the value from Tools.getPermission is sent back as it is. No
                // screen is opened on this path, and any other type is a parameter error.
                if (type == 1) {
                    callbackContext.success(Tools.getPermission(HcmobileApp.getActivity(), "android.permission.CAMERA"));
                } else if (type == 2) {
                    callbackContext.success(Tools.getPermission(HcmobileApp.getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE"));
                } else if (type == 3) {
                    callbackContext.success(Tools.getPermission(HcmobileApp.getActivity(), "android.permission.RECORD_AUDIO"));
                } else if (type == 4) {
                    callbackContext.success(Tools.getPermission(HcmobileApp.getActivity(), "android.permission.ACCESS_FINE_LOCATION"));
                } else {
                    callbackContext.error("参数异常");
                }
                break;
            case 5:
                try {
                    // A count that cannot be read resets the badge to 0 instead of failing, and
                    // success is sent either way.
                    type = args.getInt(0);
                    BadgeUtils.setCount(type, HcmobileApp.getActivity());
                } catch (Exception e) {
                    BadgeUtils.setCount(0, HcmobileApp.getActivity());
                }

                callbackContext.success();
                break;
            case 6:
                try {
                    // Uses the same type codes as checkPermission, but opens PermissActivity to
                    // request the permission. The Boolean it reports becomes the success value, so
                    // a refusal arrives as success(false), not as an error.
                    type = args.getInt(0);
                } catch (Exception e) {
                    callbackContext.error("数据接收失败");
                    return;
                }

                if (type == 1) {
                    PermissActivity.launchActivity(HcmobileApp.getActivity(), "android.permission.CAMERA");
                    // PermissActivity reads this static callback when it reports, so it has to be
                    // in place by then. Each request replaces whatever callback was stored before.
                    PermissActivity.setCallback(new JhbCallback() {
                        @Override
                        public void result(int code, Object data) {
                            callbackContext.success((Boolean)data);
                        }
                    });
                } else if (type == 2) {
                    PermissActivity.launchActivity(HcmobileApp.getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE");
                    PermissActivity.setCallback(new JhbCallback() {
                        @Override
                        public void result(int code, Object data) {
                            callbackContext.success((Boolean)data);
                        }
                    });
                } else if (type == 3) {
                    PermissActivity.launchActivity(HcmobileApp.getActivity(), "android.permission.RECORD_AUDIO");
                    PermissActivity.setCallback(new JhbCallback() {
                        @Override
                        public void result(int code, Object data) {
                            callbackContext.success((Boolean)data);
                        }
                    });
                } else if (type == 4) {
                    PermissActivity.launchActivity(HcmobileApp.getActivity(), "android.permission.ACCESS_FINE_LOCATION");
                    PermissActivity.setCallback(new JhbCallback() {
                        @Override
                        public void result(int code, Object data) {
                            callbackContext.success((Boolean)data);
                        }
                    });
                } else {
                    callbackContext.error("参数异常");
                }
                break;
            case 7:
                String base64;
                try {
                    // The string must start with data:image to be decoded below. Anything else is
                    // rejected after the file is set up.
                    base64 = args.getString(0);
                } catch (Exception e) {
                    callbackContext.error("数据接收失败");
                    return;
                }

                FileUtil fileUtil = new FileUtil(HcmobileApp.getActivity());
                // The name joins the UUID from Tools, the current time in milliseconds and .jpg.
                // For example, UUID u at time 1234 gives u1234.jpg, so saves from the same UUID
                // get different names unless two fall in the same millisecond.
                String fileName = Tools.getMyUUID() + System.currentTimeMillis() + ".jpg";

                try {
                    // An exception from creating the file or decoding the image is caught below
                    // and answered as a save failure.
                    File file = fileUtil.creatDataFile("jhb", fileName);
                    if (base64.startsWith("data:image")) {
                        Bitmap bitmap = Tools.base64ToPicture(base64);
                        // The callback's payload is cast to String. With code 0 it is sent as the
                        // success value, and with any other code as the error message.
                        Tools.saveBitmapToFile(bitmap, file, new JhbCallback() {
                            @Override
                            public void result(int code, Object data) {
                                if (code == 0) {
                                    callbackContext.success((String)data);
                                } else {
                                    callbackContext.error((String)data);
                                }

                            }
                        });
                    } else {
                        // A string without the data:image prefix is answered with a format error
                        // and is never decoded.
                        callbackContext.error("数据格式");
                    }
                } catch (Exception e) {
                    callbackContext.error("保存失败");
                }
                break;
            case 8:
                try {
                    // The UUID is read before the permission request, so a missing argument stops
                    // the call before any activity is opened.
                    final String uuid = args.getString(0);
                    PermissActivity.launchActivity(HcmobileApp.getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE");
                    // A refusal answers false, as a failed save does.
                    PermissActivity.setCallback(new JhbCallback() {
                        @Override
                        public void result(int code, Object data) {
                            Log.d("逐个判断你要的权限是否已经通过", data+"");
                            boolean granted = ((Boolean)data).booleanValue();
                            if (granted) {
                                // A null file from saveToFile is answered with false. Any other
                                // file is answered with true.
                                File savedFile = Tools.saveToFile(HcmobileApp.getActivity(), uuid);
                                if (savedFile != null) {
                                    callbackContext.success(true);
                                } else {
                                    callbackContext.success(false);
                                }
                            } else {
                                callbackContext.success(false);
                            }

                        }
                    });
                } catch (JSONException e) {
                    // Only getString can throw JSONException here, so this path means the
                    // permission request was never made.
                    callbackContext.error("数据接收失败");
                    e.printStackTrace();
                }
                break;
            case 9:
                PermissActivity.launchActivity(HcmobileApp.getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE");
                // A refusal is answered with an error.
                PermissActivity.setCallback(new JhbCallback() {
                    @Override
                    public void result(int code, Object data) {
                        if ((Boolean)data) {
                            // Whatever readFileFromExternalStorage returns is sent as the success
                            // value.
                            String uuid = Tools.readFileFromExternalStorage(HcmobileApp.getActivity());
                            callbackContext.success(uuid);
                        } else {
                            callbackContext.error("没有存储权限");
                        }

                    }
                });
                break;
            case 10:
                // The current activity is finished before the process is killed. No reply is sent
                // to callbackContext on this path.
                HcmobileApp.getActivity().finish();
                Process.killProcess(Process.myPid());
                break;
            default:
                callbackContext.error("不存在的接口方法");
        }

    }

    /**
     * The lifecycle hooks required by JSBridge stay empty, because the bridge has nothing to set
     * up or release.
     */
    @Override
    public void onApplicationCreate(Application application) {
    }

    @Override
    public void onActivityCreate(Activity activity) {
    }

    @Override
    public void onActivityPase(Activity activity) {
    }

    @Override
    public void onActivityDestory(Activity activity) {
    }
}
