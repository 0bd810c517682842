/*
 * Shows one mini page. It reads the "miniId" extra, looks up that id's JSON in the
 * "hc_mobile_keep_mini_list" preferences, takes its "lauchUrl" value and passes it to loadUrl,
 * finishing at once if either value is empty. Static fields mark this class as in use until
 * onDestroy.
 */
package com.lorsabex.hcmobile.plugins.local;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.lorsabex.hcmobile.HcmobileApp;
import com.lorsabex.hcmobile.util.JsonUtil;

public class MiniActivity4 extends AbsMiniActivity{

    public static int mTaskId;
    public static String miniId;
    public static boolean isUse;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String miniId = getIntent().getStringExtra("miniId");

        if(TextUtils.isEmpty(miniId)){
            finish();
            return;
        }

        SharedPreferences preferences = HcmobileApp.getApplication().getSharedPreferences("hc_mobile_keep_mini_list", Context.MODE_PRIVATE);
        String miniJson = preferences.getString(miniId,null);
        // The key is spelled "lauchUrl" and must match the stored JSON exactly; a missing entry
        // gives null JSON.
        String launchUrl = JsonUtil.getJsonString(miniJson,"lauchUrl");

        if(TextUtils.isEmpty(launchUrl)){
            finish();
            return;
        }

        // The local miniId shadows the static field, so the class name is needed to write the
        // field.
        MiniActivity4.isUse = true;
        MiniActivity4.miniId = miniId;
        mTaskId = getTaskId();
        loadUrl(launchUrl);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MiniActivity4.miniId = null;
        MiniActivity4.isUse = false;
    }
}
