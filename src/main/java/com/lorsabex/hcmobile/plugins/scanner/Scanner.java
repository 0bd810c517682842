/*
 * A Cordova plugin with two actions. "scan" requests camera and storage permissions, opens
 * MipcaActivityCapture and answers from the activity result. "createBarcode" passes its arguments
 * straight to QRCodeUtil, and any other action returns false. The latest callbackContext is kept
 * in a field so the later activity result can answer the call that started the scan.
 */
package com.lorsabex.hcmobile.plugins.scanner;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.lorsabex.hcmobile.HcmobileApp;
import com.lorsabex.hcmobile.util.Util;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class Scanner extends CordovaPlugin {

	private CallbackContext callbackContext;

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		this.callbackContext = callbackContext;
		if(action.equals("scan")){

			String[] permissions = new String[] {
					Manifest.permission.CAMERA,
					Manifest.permission.READ_EXTERNAL_STORAGE
			};
			// Scanning starts whether the permission request succeeds or fails, and with either
			// answer.
			Util.askPermission(cordova.getActivity(), permissions,"").subscribe(new SingleObserver<Boolean>() {
				@Override public void onSubscribe(Disposable d) { }

				@Override public void onSuccess(Boolean granted) { scan(); }

				@Override public void onError(Throwable e) { scan(); }
			});

			return true;
		}
		if(action.equals("createBarcode")){
			QRCodeUtil.createBarcode(cordova.getActivity(),args,callbackContext);
			return true;
		}
		return false;
	}

	public void scan(){
		// The plugin registers for activity results before launching, using request code 0, which
		// onActivityResult checks for.
		cordova.setActivityResultCallback(this);
		Intent intentBar = new Intent(cordova.getActivity(), MipcaActivityCapture.class);
		cordova.getActivity().startActivityForResult(intentBar,0);
	}

	@Override
	public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
		for (int result : grantResults) {
			if (result == PackageManager.PERMISSION_DENIED) {
				return;
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode,resultCode,intent);
		// Only a RESULT_CANCELED result that carries data is handled. The answer is sent 500 ms
		// later on the app's handler. Empty content is an error, and otherwise the "isSucc" extra
		// chooses between success and error with the content as the message.
		if (requestCode == 0 && resultCode == Activity.RESULT_CANCELED && intent != null){
			HcmobileApp.getHandle().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (callbackContext == null){
						Toast.makeText(cordova.getActivity(), "扫描无效，请重试", Toast.LENGTH_LONG).show();
						return;
					}
					boolean isSucc = intent.getBooleanExtra("isSucc", false);
					String content = intent.getStringExtra("content");
					if (TextUtils.isEmpty(content)) {
						callbackContext.error("扫描失败");
						return;
					}
					if (isSucc){
						callbackContext.success(content);
					}else{
						callbackContext.error(content);
					}
				}
			},500);
		}
	}
}
