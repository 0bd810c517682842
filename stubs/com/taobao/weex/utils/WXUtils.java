// Stand-in for Weex's com.taobao.weex.utils.WXUtils: only getString.
package com.taobao.weex.utils;

public class WXUtils {
    public static String getString(Object value, String defaultValue) {
        return value == null ? defaultValue : value.toString();
    }
}
