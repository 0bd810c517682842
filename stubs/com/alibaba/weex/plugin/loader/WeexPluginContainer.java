// Stand-in for Weex's plugin loader (com.alibaba.weex.plugin.loader.WeexPluginContainer): it registers
// the plugins annotation processing lists at build time; this build lists none, so nothing is loaded.
package com.alibaba.weex.plugin.loader;

import android.content.Context;

public class WeexPluginContainer {
    public static void loadAll(Context context) {
    }
}
