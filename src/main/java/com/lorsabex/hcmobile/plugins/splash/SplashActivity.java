/*
 * Full-screen splash screen that shows its layout, closes itself 2000 ms later through the
 * app-wide handler, fades out as it closes and ignores the back key.
 */
package com.lorsabex.hcmobile.plugins.splash;

import android.os.Bundle;

import com.lorsabex.hcmobile.HcmobileApp;
import com.lorsabex.hcmobile.permissions.BasePermissionsActivity;
import com.lorsabex.inner_hcmobile.R;

public class SplashActivity extends BasePermissionsActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		HcmobileApp.getHandle().postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		}, 2000L);
	};

	@Override
	public void finish() {
		super.finish();
		// Passing 0 as the enter animation means none, so only this screen animates as it fades
		// out.
		overridePendingTransition(0, R.anim.launch_activity_fade_out);
	}

	@Override
	public void onBackPressed() {
		// 禁止按返回键
	}
}
