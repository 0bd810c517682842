/*
 * Steps of the WeChat login flow. refreshToken trades a refresh token for a new access token,
 * saves it with setInfo, then calls getUserInfo, which sends the profile JSON to
 * WeChat.mCallbackContext. Every outcome, success or error, goes to that shared static context, so
 * it must be set before a login starts. Callbacks run on OkHttp threads. The other helpers build
 * thumbnail bytes, falling back to the app icon.
 */
package com.lorsabex.hcmobile.plugins.wxapi;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lorsabex.hcmobile.HcmobileApp;
import com.lorsabex.inner_hcmobile.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

public class PubAction {

    /**
     * Only assigned inside setInfo, so it stays null until setInfo has run once.
     */
    public static SharedPreferences preferences;

    public static void refreshToken(String refresh_token){
        String url = Constants.REFRESH_TOKEN_URL+"appid="+Constants.APPID+"&grant_type=refresh_token&refresh_token="+refresh_token;
        OKHttp.get(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                WeChat.mCallbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, e.getMessage().toString()));
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                byte[] buff = response.body().bytes();
                // An empty body sends nothing to the callback, so the page is left waiting.
                if (buff != null && buff.length > 0) {
                    String string = new String(buff);
                    try {
                        JSONObject jsonObject = new JSONObject(string);
                        // Success is detected by the absence of an errcode field, not by its
                        // value.
                        if(!jsonObject.has("errcode")){
                            setInfo(jsonObject);
                            getUserInfo(jsonObject.getString(Constants.ACCESS_TOKEN), jsonObject.getString(Constants.OPNEID));
                        }else {
                            // Error code 40030 starts a fresh authorization through
                            // WXLoginActivity.getCode instead of reporting. Any other code passes
                            // the whole error JSON back.
                            if (jsonObject.getInt("errcode") == 40030){
                                WXLoginActivity.getCode();
                            } else {
                                WeChat.mCallbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, jsonObject));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        WeChat.mCallbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, e.getMessage().toString()));
                    }
                }
            }
        });
    }

    public static void setInfo(JSONObject jsonObject) throws JSONException {
        // The keys written here, access_token and "openId", are the ones WXLoginActivity.auth
        // reads. If either field is missing, getString throws before apply, so nothing is stored.
        preferences = HcmobileApp.getApplication().getSharedPreferences(Constants.SharedPreferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString(Constants.ACCESS_TOKEN, jsonObject.getString(Constants.ACCESS_TOKEN));
        edit.putString("openId", jsonObject.getString(Constants.OPNEID));
        edit.apply();
    }

    // 获取用户信息
    public static void getUserInfo(String access_token, String open_id){
        String url = Constants.USERINFO_URL +"access_token="+access_token+"&openid="+open_id;
        OKHttp.get(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                WeChat.mCallbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, e.getMessage().toString()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                byte[] bytes = response.body().bytes();
                if (bytes != null && bytes.length > 0) {
                    String s = new String(bytes);
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        if(!jsonObject.has("errcode")){
                            // Success returns the whole profile object, while an error returns
                            // only the errmsg text.
                            WeChat.mCallbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, jsonObject));
                        }else {
                            WeChat.mCallbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, jsonObject.getString("errmsg")));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        WeChat.mCallbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, e.getMessage().toString()));
                    }
                }
            }
        });
    }

    /**
     * Copies until end of stream in 4 KB chunks. The input stream is left open for the caller to
     * close.
     */
    public static byte[] toByteArray(InputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n = 0;
        while (-1 != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
        }
        return output.toByteArray();
    }

    /**
     * A null argument is replaced with the app icon encoded as PNG, and non-null data is returned
     * unchanged, with no resizing.
     */
    public static byte[] getThumbData(byte[] data){
        if (data == null){
            Bitmap bitmap = BitmapFactory.decodeResource(HcmobileApp.getApplication().getResources(), R.mipmap.icon);
            data = bmpToByteArray(bitmap, true); // 位图转数组
        }
        return data;
    }

    public static byte[] bmpToByteArray(final Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect. When needRecycle is true the
        // bitmap is recycled after compressing, and the caller must not use it again.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
