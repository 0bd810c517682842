/*
 * Thin wrappers over OkHttp: an async form POST, an async GET, and a blocking GET that decodes the
 * response body into a Bitmap. Each call builds a new OkHttpClient, so no connection pool or
 * settings are shared between calls.
 */
package com.lorsabex.hcmobile.plugins.wxapi;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OKHttp {
    // post参数获取
    public static void post(String url, Map<String, Object> params, Callback callback){
        OkHttpClient okHttpClient = new OkHttpClient();
        FormBody.Builder builder = new FormBody.Builder();
        // params must not be null. Values that are not strings are sent as String.valueOf, so 5
        // becomes "5" and a null value becomes "null".
        Set<String> strings = params.keySet();
        for (String key : strings) {
            Object obj = params.get(key);
            if(obj instanceof String)
                builder.add(key, (String) obj);
            else {
                builder.add(key, String.valueOf(obj));
            }
        }
        FormBody formBody = builder.build();
        Request request = new Request.Builder().url(url).post(formBody).build();
        Call call = okHttpClient.newCall(request);
        // enqueue returns at once, and the callback later runs on an OkHttp background thread, not
        // the Android main thread.
        call.enqueue(callback);
    }

    // get参数获取
    public static void get(String url, Callback callback){
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder().url(url).get().build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(callback);
    }

    /**
     * This call is synchronous, so it cannot run on the main thread. It returns null on an
     * IOException, and BitmapFactory returns null when the body cannot be decoded.
     */
    public static Bitmap get(String url){
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder().url(url).get().build();
        Call call = okHttpClient.newCall(request);
        try {
            Response response = call.execute();
            if (response != null)
                return BitmapFactory.decodeStream(response.body().byteStream());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
