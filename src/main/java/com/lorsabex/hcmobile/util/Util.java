/*
 * Static helpers used across the app, most reaching the application and the current activity
 * through HcmobileApp. The one shared state is the permission wait table. askPermission files its
 * emitter there under a fresh request code and asks Android. The activity must then forward its
 * onRequestPermissionsResult to the method of that name, which takes the emitter back out and
 * answers it. askAccessWifi likewise answers later, from a dialog button, while the remaining
 * helpers are stateless.
 */
package com.lorsabex.hcmobile.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;

import com.lorsabex.hcmobile.HcmobileApp;

import org.xmlpull.v1.XmlPullParser;

import java.lang.reflect.Method;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

/**
 * The app's small helpers: logging, runtime permissions, config.xml tags, paths, colours, keyboard.
 */
public class Util {
    private static final String TAG = "hcmobile";
    /** Permission requests of askPermission wait here, by request code, for onRequestPermissionsResult. */
    private static final SparseArray<SingleEmitter<Boolean>> sPermissionWaits = new SparseArray<>();
    /**
     * Request codes start here and cycle through 256 values, 0x4c00 to 0x4cff.
     */
    private static final int PERMISSION_CODE_BASE = 0x4c00;
    /**
     * Counts every request made; only its remainder by 0x100 is used, and it is read and bumped
     * under the sPermissionWaits lock.
     */
    private static int sPermissionCount = 0;

    /**
     * Logs the text with the class and method that called this.
     */
    public static void printCurrentMethod(String text) {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        // Reports the frame at index 2 of the stack, or the last frame when the stack is shorter.
        StackTraceElement caller = stack.length > 2 ? stack[2] : stack[stack.length - 1];
        Log.d(TAG, caller.getClassName() + "." + caller.getMethodName() + ": " + text);
    }

    /**
     * Logs the value of each public no-argument getter of the object.
     */
    public static void printObjectGetMethod(Object object) {
        if (object == null) {
            Log.d(TAG, "null");
            return;
        }
        // getMethods gives public methods, inherited ones included; getClass is skipped because
        // Object declares it.
        for (Method method : object.getClass().getMethods()) {
            if (method.getName().startsWith("get") && method.getParameterTypes().length == 0 && method.getDeclaringClass() != Object.class) {
                try {
                    // A getter that throws is logged in place of its value, so one bad getter does
                    // not stop the rest.
                    Log.d(TAG, object.getClass().getSimpleName() + "." + method.getName() + " = " + method.invoke(object));
                } catch (Exception e) {
                    Log.d(TAG, object.getClass().getSimpleName() + "." + method.getName() + " failed: " + e);
                }
            }
        }
    }

    /**
     * True when every permission is granted; otherwise asks Android for the missing ones through the
     * current activity and answers from its onRequestPermissionsResult: true when all are granted,
     * an error (with the tip) when one is refused.
     */
    public static Single<Boolean> askPermission(final Context context, final String[] permissions, final String tip) {
        // Nothing runs until subscription, and each subscriber checks the permissions afresh.
        return Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> emitter) {
                final List<String> missing = new ArrayList<>();
                for (String permission : permissions) {
                    if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                        missing.add(permission);
                    }
                }
                // With nothing missing the answer comes at once, without touching any activity.
                if (missing.isEmpty()) {
                    emitter.onSuccess(true);
                    return;
                }
                // The request needs an activity; a non-activity context falls back to the app's
                // current one, and with none the tip becomes the error's text.
                final Activity activity = context instanceof Activity ? (Activity) context : HcmobileApp.getActivity();
                if (activity == null) {
                    emitter.onError(new SecurityException(tip));
                    return;
                }
                final int requestCode;
                synchronized (sPermissionWaits) {
                    // Example: the first request gets 0x4c00, and the 257th wraps back to 0x4c00.
                    requestCode = PERMISSION_CODE_BASE + (sPermissionCount++ % 0x100);
                    // The emitter is filed before the request is sent, so a result that comes back
                    // quickly still finds it.
                    sPermissionWaits.put(requestCode, emitter);
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only the missing permissions are asked for; the answer arrives later
                        // through onRequestPermissionsResult, not here.
                        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
                    }
                });
            }
        });
    }

    /**
     * Answers the askPermission request of this code; the activities forward their
     * onRequestPermissionsResult here.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        SingleEmitter<Boolean> emitter;
        synchronized (sPermissionWaits) {
            emitter = sPermissionWaits.get(requestCode);
            // Removing the entry makes each request code answer once; a second result for the same
            // code finds nothing.
            sPermissionWaits.remove(requestCode);
        }
        // A code with no waiting emitter is ignored.
        if (emitter == null) {
            return;
        }
        // An empty result array, which Android gives when the request is cancelled or interrupted,
        // counts as refused; otherwise every result must be granted, so {GRANTED, DENIED} gives
        // false.
        boolean granted = grantResults != null && grantResults.length > 0;
        if (grantResults != null) {
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
        }
        if (granted) {
            emitter.onSuccess(true);
        } else {
            // This refusal error does not carry askPermission's tip.
            emitter.onError(new SecurityException("permission refused"));
        }
    }

    /**
     * True on wifi or ethernet; on another network asks the user whether to go on, true when he does,
     * an error when he does not.
     */
    public static Single<Boolean> askAccessWifi(final Context context) {
        return Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(final SingleEmitter<Boolean> emitter) {
                // Ethernet counts like wifi; mobile, none and unknown networks lead to the
                // question.
                String type = NetUtil.getNetWorkType();
                if ("wifi".equals(type) || "ethernet".equals(type)) {
                    emitter.onSuccess(true);
                    return;
                }
                final Activity activity = context instanceof Activity ? (Activity) context : HcmobileApp.getActivity();
                // Without an activity to show the dialog on, the answer is the same error as a
                // refusal.
                if (activity == null) {
                    emitter.onError(new IllegalStateException("not on wifi"));
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is built and shown on the UI thread and cannot be dismissed
                        // by back or outside taps, so the user must press one of its two buttons.
                        new AlertDialog.Builder(activity)
                                .setMessage("当前不是wifi网络，是否继续下载？")
                                .setCancelable(false)
                                .setPositiveButton("继续", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        emitter.onSuccess(true);
                                    }
                                })
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        emitter.onError(new IllegalStateException("not on wifi"));
                                    }
                                }).show();
                    }
                });
            }
        });
    }

    /**
     * True when an app of this package is installed.
     */
    public static boolean isPackageValid(String packageName) {
        if (packageName == null || packageName.isEmpty()) {
            return false;
        }
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed,
            // which becomes false.
            HcmobileApp.getApplication().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * A colour of the page's forms: #RGB, #RRGGBB, #AARRGGBB, rgb(r,g,b), rgba(r,g,b,a) or a colour name.
     */
    public static int parseColor(String color) {
        String text = color.trim();
        // The short #RGB form is widened by doubling each digit, so #f0a becomes #ff00aa.
        if (text.startsWith("#") && text.length() == 4) {
            text = "#" + text.charAt(1) + text.charAt(1) + text.charAt(2) + text.charAt(2) + text.charAt(3) + text.charAt(3);
        }
        if (text.startsWith("rgb")) {
            // Takes the text between the first '(' and the last ')' and splits it on commas.
            String[] parts = text.substring(text.indexOf('(') + 1, text.lastIndexOf(')')).split(",");
            // A fourth part is alpha from 0 to 1, scaled to 0..255: 0.5 gives round(127.5) = 128;
            // without it the colour is opaque.
            int alpha = parts.length > 3 ? Math.round(Float.parseFloat(parts[3].trim()) * 255) : 255;
            return Color.argb(alpha, Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()), Integer.parseInt(parts[2].trim()));
        }
        // Other forms go to Color.parseColor, which throws IllegalArgumentException on text it
        // does not know.
        return Color.parseColor(text);
    }

    /**
     * Joins the parts with exactly one "/" between each two.
     */
    public static String pathAppend(String... parts) {
        StringBuilder path = new StringBuilder();
        for (String part : parts) {
            // Null and empty parts are skipped.
            if (part == null || part.isEmpty()) {
                continue;
            }
            // The first kept part is taken unchanged, so a leading slash survives.
            if (path.length() == 0) {
                path.append(part);
                continue;
            }
            boolean slashEnd = path.charAt(path.length() - 1) == '/';
            boolean slashStart = part.startsWith("/");
            // Example: "a/", "/b", "c" give a/b/c: the doubled slash loses one, and the missing
            // one is added.
            if (slashEnd && slashStart) {
                path.append(part.substring(1));
            } else if (slashEnd || slashStart) {
                path.append(part);
            } else {
                path.append('/').append(part);
            }
        }
        return path.toString();
    }

    public static void showKeyboard(EditText editText) {
        // Focus comes first so the keyboard types into this field.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // With no focused view, the token comes from the window's decor view.
            imm.hideSoftInputFromWindow(focus != null ? focus.getWindowToken() : activity.getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    /**
     * The attribute of the first &lt;tag&gt; of res/xml/config.xml, null when there is none.
     */
    public static String getCordovaConfigTag(String tag, String attr) {
        List<String> list = getCordovaConfigTagList(tag, attr);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * The attribute of each &lt;tag&gt; of res/xml/config.xml that has it, in order.
     */
    public static List<String> getCordovaConfigTagList(String tag, String attr) {
        List<String> list = new ArrayList<>();
        Context context = HcmobileApp.getApplication();
        // getIdentifier gives 0 when the app has no res/xml/config.xml, and the list stays empty.
        int id = context.getResources().getIdentifier("config", "xml", context.getPackageName());
        if (id == 0) {
            return list;
        }
        XmlResourceParser parser = context.getResources().getXml(id);
        try {
            // Walks every start tag of the document, nested or not, in document order.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && tag.equals(parser.getName())) {
                    String value = parser.getAttributeValue(null, attr);
                    if (value != null) {
                        list.add(value);
                    }
                }
            }
        } catch (Exception e) {
            // A parse error is logged, and the values found before it are still returned.
            Log.e(TAG, "config.xml", e);
        } finally {
            parser.close();
        }
        return list;
    }

    /**
     * The MIME type of the path's extension, null when unknown.
     */
    public static String getMimeType(String path) {
        // Only the last path segment is looked at, so a dot in a folder name is not taken for an
        // extension: a.b/readme gives null.
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return null;
        }
        // The extension is lower-cased first, so PDF and pdf map alike.
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.ROOT));
        // When Android's table has no entry, the Java name-based guess is tried, which may also
        // give null.
        return type != null ? type : URLConnection.guessContentTypeFromName(name.toLowerCase(Locale.ROOT));
    }

    /**
     * The MD5 of the text in lower-case hex.
     */
    public static String hashKey(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff makes the byte unsigned so %02x writes two digits: -1 becomes ff,
                // giving 32 characters for the 16 bytes.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            // If MD5 or UTF-8 were unavailable, the decimal String.hashCode is used instead, a
            // shorter key of another form.
            return String.valueOf(key.hashCode());
        }
    }
}
