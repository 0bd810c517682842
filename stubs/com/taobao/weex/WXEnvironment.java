// Stand-in for Weex's com.taobao.weex.WXEnvironment: only the log level the app sets.
package com.taobao.weex;

import com.taobao.weex.utils.LogLevel;

public class WXEnvironment {
    public static LogLevel sLogLevel = LogLevel.DEBUG;
}
