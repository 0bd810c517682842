package com.webank.normal.tools;

import android.util.Log;

/** Stand-in for WeBank's logger: hands on to android.util.Log. */
public class WLogger {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
