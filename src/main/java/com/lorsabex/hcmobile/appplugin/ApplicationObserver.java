package com.lorsabex.hcmobile.appplugin;

import android.app.Application;

import com.lorsabex.hcmobile.HcmobileApp;

/**
 * A part of the app that starts with it: HcmobileApp calls onCreate once, from its own onCreate.
 */
public abstract class ApplicationObserver {

    public void onCreate() {
    }

    /**
     * This is null until HcmobileApp.onCreate has run.
     */
    public Application getApplicationContext() {
        return HcmobileApp.getApplication();
    }
}
