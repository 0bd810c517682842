// Stand-in for Weex's com.taobao.weex.utils.WXLogUtils: hands on to android.util.Log.
package com.taobao.weex.utils;

import android.util.Log;

public class WXLogUtils {
    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }
}
