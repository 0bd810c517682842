/*
 * Holds a listener for rendering and reloading content. It accepts the listener only when the
 * bundle path is non-empty and the listener is non-null; otherwise it logs a warning and the
 * listener stays null.
 */
package com.lorsabex.hcmobile.plugins.map.util;

import android.text.TextUtils;

import com.taobao.weex.utils.WXLogUtils;

public class HotReloadManager {
    private static final String TAG = "HotReloadManager";
    private ActionListener listener;

    public HotReloadManager(String bundleFilePath, ActionListener listener) {
        if (TextUtils.isEmpty(bundleFilePath) || listener == null) {
            WXLogUtils.w(TAG, "Illegal arguments");
            return;
        }
        this.listener = listener;
    }

    public void destroy() {

    }

    public interface ActionListener {
        void render(String content);
        void reload();
    }
}
