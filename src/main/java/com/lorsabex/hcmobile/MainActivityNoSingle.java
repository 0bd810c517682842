package com.lorsabex.hcmobile;

import android.text.TextUtils;

/**
 * The app's page in a new screen of its own, opening the String extra "launchUrl".
 */
public class MainActivityNoSingle extends MainActivity {

    @Override
    protected String getStartUrl() {
        // The intent's extra wins. Without it the screen falls back to the stored url, then to
        // config.xml.
        String url = getIntent().getStringExtra("launchUrl");
        return TextUtils.isEmpty(url) ? super.getStartUrl() : url;
    }
}
