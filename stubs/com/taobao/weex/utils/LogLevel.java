// Stand-in for Weex's com.taobao.weex.utils.LogLevel.
package com.taobao.weex.utils;

public enum LogLevel {
    OFF, ERROR, WARN, INFO, DEBUG, ALL
}
