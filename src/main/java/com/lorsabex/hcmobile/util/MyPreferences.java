/*
 * Keeps one shared instance over a private SharedPreferences file and reads from it whether the
 * privacy agreement was accepted.
 */
package com.lorsabex.hcmobile.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own settings.
 */
public class MyPreferences {
    private static final String NAME = "hcmobile_preferences";
    private static final String AGREE_PRIVACY = "agreePrivacyAgreement";
    private static MyPreferences sInstance;
    private final SharedPreferences preferences;

    private MyPreferences(Context context) {
        // The application context is kept, so the singleton holds no activity alive, whichever
        // context first created it.
        preferences = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static synchronized MyPreferences getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MyPreferences(context);
        }
        return sInstance;
    }

    /**
     * True once the user has agreed to the privacy policy.
     */
    public boolean hasAgreePrivacyAgreement() {
        // Reads false until the key has been stored.
        return preferences.getBoolean(AGREE_PRIVACY, false);
    }
}
