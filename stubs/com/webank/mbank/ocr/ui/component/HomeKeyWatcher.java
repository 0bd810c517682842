/*
 * startWatch registers the receiver only while watching is false, and stopWatch unregisters it
 * only while true, so repeated calls are harmless; while registered, homekey and recentapps reach
 * the listener and other reasons are dropped.
 */
package com.webank.mbank.ocr.ui.component;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Stand-in for the WeBank OCR SDK's Home key watcher: Android tells of the Home key through the
 * close-system-dialogs broadcast, reason "homekey" (a long press: "recentapps").
 */
public class HomeKeyWatcher {
    public interface HomeKeyListener {
        void onHomePressed();

        void onHomeLongPressed();
    }

    private final Context context;
    private HomeKeyListener listener;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            String reason = intent.getStringExtra("reason");
            if (listener == null || reason == null) {
                return;
            }
            if (reason.equals("homekey")) {
                listener.onHomePressed();
            } else if (reason.equals("recentapps")) {
                listener.onHomeLongPressed();
            }
        }
    };
    private boolean watching;

    public HomeKeyWatcher(Context context) {
        this.context = context;
    }

    public void setHomeKeyListener(HomeKeyListener listener) {
        this.listener = listener;
    }

    public void startWatch() {
        if (!watching) {
            context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            watching = true;
        }
    }

    public void stopWatch() {
        if (watching) {
            context.unregisterReceiver(receiver);
            watching = false;
        }
    }
}
