package com.lorsabex.hcmobile.plugins.cent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lorsabex.hcmobile.HcmobileApp;
import com.lorsabex.hcmobile.MainActivity;

/**
 * Reopens the app at its stored launchUrl: closes the app's other screens and starts MainActivity
 * anew (it opens the stored "launchUrl"), then closes itself.
 */
public class ReloadUrlActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This screen is skipped here because it still has to start MainActivity below. It
        // finishes itself last.
        for (Activity activity : HcmobileApp.getActivityList()) {
            if (activity != this) {
                activity.finish();
            }
        }
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TASK only takes effect together with NEW_TASK. Together they start MainActivity as
        // the root of a fresh task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
