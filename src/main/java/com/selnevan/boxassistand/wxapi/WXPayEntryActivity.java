/*
 * Receives the results of WeChat payments. The intent, at creation or on redelivery, goes to the
 * SDK, which calls onResp. A payment response is mapped by errCode to success or to an error text
 * on the callback in WeChat.mCallbackContext. Any other response type is also reported as an
 * error. The activity finishes after each response, and requests are ignored.
 */
package com.selnevan.boxassistand.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.lorsabex.hcmobile.plugins.wxapi.Constants;
import com.lorsabex.hcmobile.plugins.wxapi.WeChat;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
	
    private IWXAPI api;
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, Constants.APPID);

        // Unlike the login entry activity, this one does not check whether WeChat is installed and
        // does not finish on creation. It stays open until onResp runs.
        api.handleIntent(getIntent(), this);
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);
		
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX){
			switch (resp.errCode) {
				case BaseResp.ErrCode.ERR_USER_CANCEL:  //用户取消
					WeChat.mCallbackContext.error("支付结果：取消！errCode="+resp.errCode);
					break;
				case BaseResp.ErrCode.ERR_OK:   //支付成功
					WeChat.mCallbackContext.success("支付成功！");
					break;
				case BaseResp.ErrCode.ERR_AUTH_DENIED:
					// The error text uses a fixed code instead of the value of resp.errCode.
					WeChat.mCallbackContext.error("支付结果：取消！errCode=-4");
					break;
				default:
					WeChat.mCallbackContext.error("支付出错！errCode="+resp.errCode);
			}
			finish();
		}else{
			// A response of any type other than payment still answers the plugin callback, as an
			// error, and closes the activity.
			Log.e(TAG, "onPayFinish, errCode = " + resp.errCode);
			WeChat.mCallbackContext.error("支付出错！errCode="+resp.errCode);
			finish();
		}
	}
	
}
