/*
 * Starts or resumes WeChat login. When the start intent carries params equal to GET_AUTH, auth
 * checks the stored token against the auth endpoint. It then fetches user info, refreshes the
 * token, or requests a new authorization code. onCreate stores the IWXAPI in a static field so the
 * static getCode, also called from PubAction callbacks, can reuse it, which means onCreate must
 * run before any getCode call.
 */
package com.lorsabex.hcmobile.plugins.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

public class WXLoginActivity extends Activity {
    private String TAG = "WXLoginActivity";
    private static IWXAPI api = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        api = WXAPIFactory.createWXAPI(this, Constants.APPID);
        // With any other value only the API object is created; finish is called only from auth.
        int params = intent.getIntExtra("params", 0);
        if(params == Constants.GET_AUTH)
            auth();
    }
    // 发起授权请求
    public static void getCode(){
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = Constants.SCOPE[0];
        // A fixed state string is sent with every authorization request.
        req.state = "hcmobile";
        api.sendReq(req);
    }
    // 获取登录信息
    private void auth(){
        SharedPreferences sharedPreferences = getSharedPreferences(Constants.SharedPreferencesName, Context.MODE_PRIVATE);
        final String access_token =  sharedPreferences.getString(Constants.ACCESS_TOKEN, null);
        final String open_id =  sharedPreferences.getString("openId", null);
        // setInfo never writes "refresh_token", so this value is null unless other code stores it
        // under that key.
        final String refresh_token =  sharedPreferences.getString("refresh_token", null);
        // If either the token or the openid is missing, there is nothing to check, so a new
        // authorization is requested.
        if (access_token != null && open_id != null){
            OKHttp.get(Constants.AUTH_URL +"access_token="+access_token+"&openid="+open_id, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.d(TAG, "onFailure: ");
                    WeChat.mCallbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, e.getMessage().toString()));
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    byte[] bytes = response.body().bytes();
                    if (bytes != null && bytes.length > 0) {
                        String s = new String(bytes);
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // getInt throws when errcode is absent, and that case is reported as
                            // an error below.
                            if (jsonObject.getInt("errcode") == 0){  // 0 代表有效
                                PubAction.getUserInfo(access_token, open_id);
                            }else if (jsonObject.getInt("errcode") == 42001){  // 42001 accress_token 失效
                                PubAction.refreshToken(refresh_token);
                            }else {
                                // Any other error code discards the stored token and asks for a
                                // new authorization.
                                getCode();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            WeChat.mCallbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, e.getMessage().toString()));
                        }
                    }
                }
            });
        }else {
            getCode();
        }
        // finish runs as soon as the check is started; the network callbacks still complete after
        // the activity has closed.
        this.finish();
    }
}
