/*
 * Registers the splash screen at application start-up by scheduling SplashActivity by class name
 * as a launch task through HcmobileApp.
 */
package com.lorsabex.hcmobile.plugins.splash;

import com.lorsabex.hcmobile.HcmobileApp;
import com.lorsabex.hcmobile.appplugin.ApplicationObserver;

public class SplashObserver extends ApplicationObserver {

	@Override
	public void onCreate() {
		super.onCreate();
		HcmobileApp.scheduleLaunchTask("com.lorsabex.hcmobile.plugins.splash.SplashActivity", 10, false);
	}
}
