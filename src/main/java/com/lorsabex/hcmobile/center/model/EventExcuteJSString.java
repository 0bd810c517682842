package com.lorsabex.hcmobile.center.model;

import android.app.Activity;

/**
 * JavaScript that the page of the host screen is to run.
 */
public class EventExcuteJSString {
    public Activity host;
    /**
     * The script as the page is to run it.
     */
    public String jsString;
}
