/*
 * Launches mini applications and lists them. The run and runWithTitle methods save a JSON launch
 * record in the "hc_mobile_keep_mini_list" preferences under the mini id, then start this
 * activity. The activity's onCreate hands the id on to one of nine slot activities, MiniActivity1
 * to MiniActivity9, using their static isUse, miniId and mTaskId fields as shared state.
 * openMiniProgram and openMiniProgramWithTitle do not use this activity: they pass a one-element
 * argument array to a MiniProgram plugin. getMiniProgramList fetches the applet list over HTTP and
 * reports the raw response to a listener.
 */
package com.lorsabex.hcmobile.plugins.local;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.lorsabex.hcmobile.HcmobileApp;
import com.lorsabex.hcmobile.MainActivityNoSingle;
import com.lorsabex.hcmobile.net.HttpManager;
import com.lorsabex.hcmobile.util.AesEncryptUtils;
import com.lorsabex.hcmobile.util.JsonUtil;
import com.lorsabex.hcmobile.util.Util;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.Const;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A short-lived routing activity that shows no UI of its own; every path through onCreate ends in
 * finish().
 */
public class MiniEnterActivity extends Activity {

    /**
     * 通过 uniqueCode 启动小应用 isFullScreen:是否全屏
     */
    public static void run(final Activity current, String miniId, boolean isFullScreen) {
        // Every launch path first passes the CheckApi gate. When the gate fails, the method
        // returns without saving anything or starting any activity.
        if (!CheckApi.checkout()) {
            // The toast is posted through the application's handler so it runs on that handler's
            // thread rather than the caller's. Nothing is shown when CheckApi.errorMsg is null.
            HcmobileApp.getHandle().post(new Runnable() {
                @Override
                public void run() {
                    if (CheckApi.errorMsg != null) {
                        Log.e("lorsabex", CheckApi.errorMsg);
                        Toast.makeText(current, CheckApi.errorMsg, Toast.LENGTH_SHORT).show();
                    }
                }
            });
            return;
        }

        try {
            // The launch record has the shape {"lauchUrl": id, "result": {id, uniqueCode, logoUrl,
            // name, isFullScreen}}. Here id, uniqueCode and name are all the mini id, and
            // isFullScreen is a JSON boolean.
            JSONObject jo = new JSONObject();

            JSONObject res = new JSONObject();
            res.put("id", miniId);
            res.put("uniqueCode", miniId);
            res.put("logoUrl", "");
            res.put("name", miniId);
            res.put("isFullScreen", isFullScreen);

            jo.put("lauchUrl", miniId);
            jo.put("result", res);

            SharedPreferences miniList = HcmobileApp.getApplication().getSharedPreferences("hc_mobile_keep_mini_list", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = miniList.edit();
            // The record is keyed by mini id, so launching the same id again overwrites the
            // earlier record. apply() updates the in-memory preferences at once and writes to disk
            // later, so the activity started next already sees the new value.
            edit.putString(miniId, jo.toString()).apply();

            // The class is looked up by name at runtime. A ClassNotFoundException, or any JSON
            // failure above, reaches the catch block, which opens MainActivityNoSingle with the id
            // as "launchUrl".
            Intent intent = new Intent(current, Class.forName("com.lorsabex.hcmobile.plugins.local.MiniEnterActivity"));
            intent.putExtra("uniqueCode", miniId);
            // Both extras carry the same value; onCreate reads only "miniId".
            intent.putExtra("miniId", miniId);
            current.startActivity(intent);

            Log.e("powyin", "mini task");
        } catch (Exception e) {
            e.printStackTrace();
            Intent intent = new Intent(current, MainActivityNoSingle.class);
            intent.putExtra("launchUrl", miniId);
            current.startActivity(intent);

            Log.e("powyin", "skip mini task");
        }
    }


    /**
     * 通过 uniqueCode 启动小应用
     */
    public static void runWithTitle(final Activity current, String miniId,
                                    String toolbarTitle,
                                    String toolbarBackColor,
                                    String toolbarTitleColor,
                                    boolean isShowBackBtn,
                                    boolean isHideToolBar,
                                    boolean isHideFunctionButton,
                                    boolean isHideButtonLine) {

        if (!CheckApi.checkout()) {
            HcmobileApp.getHandle().post(new Runnable() {
                @Override
                public void run() {
                    if (CheckApi.errorMsg != null) {
                        Log.e("lorsabex", CheckApi.errorMsg);
                        Toast.makeText(current, CheckApi.errorMsg, Toast.LENGTH_SHORT).show();
                    }
                }
            });
            return;
        }

        try {
            JSONObject jo = new JSONObject();

            // Unlike run, this record also carries "hasBarTitle": true and a "titleConfig" object.
            jo.put("hasBarTitle", true);

            JSONObject titleConfig = new JSONObject();
            titleConfig.put("toolbarTitle", toolbarTitle);
            titleConfig.put("toolbarBackColor", toolbarBackColor);
            // The boolean flags are stored as the strings "true" and "false", not as JSON
            // booleans.
            titleConfig.put("isShowBackBtn", isShowBackBtn ? "true" : "false");
            titleConfig.put("toolbarTitleColor", toolbarTitleColor);
            titleConfig.put("isHideToolBar", isHideToolBar ? "true" : "false");
            titleConfig.put("isHideFunctionButton", isHideFunctionButton ? "true" : "false");
            titleConfig.put("isHideButtonLine", isHideButtonLine ? "true" : "false");

            JSONObject res = new JSONObject();
            res.put("id", miniId);
            res.put("uniqueCode", miniId);
            res.put("logoUrl", "");
            res.put("name", miniId);
            // Here isFullScreen is a string, and it is the inverse of isHideToolBar. For example,
            // isHideToolBar = true stores "false", and isHideToolBar = false stores "true".
            res.put("isFullScreen", isHideToolBar ? "false" : "true");

            jo.put("lauchUrl", miniId);

            jo.put("result", res);

            jo.put("titleConfig", titleConfig);

            SharedPreferences miniList = HcmobileApp.getApplication().getSharedPreferences("hc_mobile_keep_mini_list", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = miniList.edit();
            edit.putString(miniId, jo.toString()).apply();

            Intent intent = new Intent(current, Class.forName("com.lorsabex.hcmobile.plugins.local.MiniEnterActivity"));
            intent.putExtra("uniqueCode", miniId);
            intent.putExtra("miniId", miniId);
            current.startActivity(intent);

            Log.e("powyin", "mini task");
        } catch (Exception e) {
            e.printStackTrace();
            Intent intent = new Intent(current, MainActivityNoSingle.class);
            intent.putExtra("launchUrl", miniId);
            current.startActivity(intent);

            Log.e("powyin", "skip mini task");
        }
    }


    /**
     * 以 单页 的形式打开开小应用,没有设置 title
     */
    public static void openMiniProgram(Activity activity, String miniProgramId) {
        // With a null config, openProgram adds no "config" key to the plugin arguments.
        openProgram("openMiniProgram", activity, miniProgramId, null);
    }

    /**
     * 以 单页 的形式打开开小应用,并设置 title
     */
    public static void openMiniProgramWithTitle(Activity activity,
                                                String miniProgramId,
                                                String toolbarTitle,
                                                String toolbarBackColor,
                                                String toolbarTitleColor,
                                                boolean isShowBackBtn,
                                                boolean isHideToolBar,
                                                boolean isHideFunctionButton,
                                                boolean isHideButtonLine) {
        JSONObject titleConfig = new JSONObject();
        // A JSON error here is only printed. titleConfig is still passed on, possibly with only
        // some keys filled.
        try {
            titleConfig.put("toolbarTitle", toolbarTitle);
            titleConfig.put("toolbarBackColor", toolbarBackColor);
            titleConfig.put("isShowBackBtn", isShowBackBtn ? "true" : "false");
            titleConfig.put("toolbarTitleColor", toolbarTitleColor);
            titleConfig.put("isHideToolBar", isHideToolBar ? "true" : "false");
            titleConfig.put("isHideFunctionButton", isHideFunctionButton ? "true" : "false");
            titleConfig.put("isHideButtonLine", isHideButtonLine ? "true" : "false");
        } catch (Exception e) {
            e.printStackTrace();
        }
        openProgram("openMiniProgramWithTitle", activity, miniProgramId, titleConfig);
    }

    /**
     * 以 单页 的形式打开开小应用
     */
    private static void openProgram(String methodName, final Activity activity, String miniProgramId, JSONObject config) {
        // An empty or null id throws at once, before the CheckApi gate runs. The run methods do
        // not check this.
        if (TextUtils.isEmpty(miniProgramId)) {
            throw new RuntimeException("miniProgramId is null!");
        }

        if (!CheckApi.checkout()) {
            HcmobileApp.getHandle().post(new Runnable() {
                @Override
                public void run() {
                    if (CheckApi.errorMsg != null) {
                        Log.e("lorsabex", CheckApi.errorMsg);
                        Toast.makeText(activity, CheckApi.errorMsg, Toast.LENGTH_SHORT).show();
                    }
                }
            });
            return;
        }

        // sdkId
        String sdkId;
        try {
            // sdkId is read from the decrypted Const.keySdk. If decryption or parsing fails, an
            // empty sdkId is sent and the open still goes ahead.
            sdkId = JsonUtil.getJsonString(AesEncryptUtils.decrypt(Const.keySdk), "sdkId");
        } catch (Exception e) {
            e.printStackTrace();
            sdkId = "";
        }

        // Without a configured server address the method only logs and returns, so the caller gets
        // no error.
        String server = Util.getCordovaConfigTag("hc_mobile_server_address", "value");
        if (TextUtils.isEmpty(server)) {
            Log.e("powyin", "no hc_mobile_server_address");
            return;
        }

        String server2 = server.replace("//", "--");
        if (server2.contains("/")) {
            server2 = server2.substring(0, server2.indexOf("/"));
        }

        String resultServer = server2.replace("--", "//");

        try {
            final MiniProgram program = new MiniProgram();
            JSONArray array = new JSONArray();

            // A single argument object holds the bundle base URL, the sdkId and the mini id, plus
            // the title config when one is given.
            JSONObject data = new JSONObject();
            data.put("hc_sdk_bundle_url", resultServer);
            data.put("sdkId", sdkId);
            data.put("uniqueCode", miniProgramId);
            if (config != null) {
                data.put("config", config);
            }
            array.put(data);

            // The callback only logs success or failure, so the outcome never reaches the caller
            // of openMiniProgram.
            program.execute(methodName, array, new CallbackContext(null, null) {
                @Override
                public void success(JSONObject object) {
                    Log.d("powyin", "success open miniPro" + object);
                }

                @Override
                public void error(JSONObject object) {
                    Log.e("powyin", "error: " + object);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取小程序列表
     */
    public static void getMiniProgramList(final OnGetAppletListListener listListener) {
        String server = Util.getCordovaConfigTag("hc_mobile_server_address", "value");
        if (TextUtils.isEmpty(server)) {
            Log.e("powyin", "no hc_mobile_server_address");
            return;
        }

        // This uses the same scheme-and-host trimming as openProgram; the list endpoint is then
        // appended to that base.
        String server2 = server.replace("//", "--");
        if (server2.contains("/")) {
            server2 = server2.substring(0, server2.indexOf("/"));
        }

        String resultServer = server2.replace("--", "//");

        String url = Util.pathAppend(resultServer, "noToken/sdk/bind/applet/list");

        String sdkId;
        try {
            sdkId = JsonUtil.getJsonString(AesEncryptUtils.decrypt(Const.keySdk), "sdkId");
        } catch (Exception e) {
            e.printStackTrace();
            sdkId = "";
        }

        Map<String, String> map = new HashMap<>();
        map.put("sdkId", sdkId);
        // Asking for page 1 with a page size of 100000 fetches the whole list in one request.
        map.put("start", "1");
        map.put("pageSize", "100000");


        // The request is asynchronous and this method returns before it completes. The Disposable
        // is not kept, so the request cannot be cancelled from here.
        HttpManager.get(url, map, String.class).subscribe(new SingleObserver<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(String s) {
                if (listListener != null) {
                    // The listener receives the raw response string unparsed. A null listener
                    // means the result is dropped silently.
                    listListener.onGetList(s);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (listListener != null) {
                    listListener.onError(e);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String intentMiniId = getIntent().getStringExtra("miniId");
        // A launch without a "miniId" extra finishes straight away.
        if (TextUtils.isEmpty(intentMiniId)) {
            finish();
            return;
        }

        // First pass, slots 1 to 9 in order: if a slot is in use and already holds this id, it is
        // brought back instead of a second copy being opened.
        if (MiniActivity1.isUse && intentMiniId.equals(MiniActivity1.miniId)) {
            Intent intent = new Intent(this, MiniActivity1.class);
            // Each hand-off adds FLAG_ACTIVITY_NEW_TASK, passes only "miniId", and finishes this
            // activity so it leaves no screen behind.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("miniId", intentMiniId);
            startActivity(intent);
            finish();
            return;
        }

        if (MiniActivity2.isUse && intentMiniId.equals(MiniActivity2.miniId)) {
            Intent intent = new Intent(this, MiniActivity2.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("miniId", intentMiniId);
            startActivity(intent);
            finish();
            return;
        }

        if (MiniActivity3.isUse && intentMiniId.equals(MiniActivity3.miniId)) {
            Intent intent = new Intent(this, MiniActivity3.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("miniId", intentMiniId);
            startActivity(intent);
            finish();
            return;
        }

        if (MiniActivity4.isUse && intentMiniId.equals(MiniActivity4.miniId)) {
            Intent intent = new Intent(this, MiniActivity4.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("miniId", intentMiniId);
            startActivity(intent);
            finish();
            return;
        }


        if (MiniActivity5.isUse && intentMiniId.equals(MiniActivity5.miniId)) {
            Intent intent = new Intent(this, MiniActivity5.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("miniId", intentMiniId);
            startActivity(intent);
            finish();
            return;
        }


        if (MiniActivity6.isUse && intentMiniId.equals(MiniActivity6.miniId)) {
            Intent intent = new Intent(this, MiniActivity6.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("miniId", intentMiniId);
            startActivity(intent);
            finish();
            return;
        }

        if (MiniActivity7.isUse && intentMiniId.equals(MiniActivity7.miniId)) {
            Intent intent = new Intent(this, MiniActivity7.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("miniId", intentMiniId);
            startActivity(intent);
            finish();
            return;
        }


        if (MiniActivity8.isUse && intentMiniId.equals(MiniActivity8.miniId)) {
            Intent intent = new Intent(this, MiniActivity8.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("miniId", intentMiniId);
            startActivity(intent);
            finish();
            return;
        }


        if (MiniActivity9.isUse && intentMiniId.equals(MiniActivity9.miniId)) {
            Intent intent = new Intent(this, MiniActivity9.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("miniId", intentMiniId);
            startActivity(intent);
            finish();
            return;
        }

        // Second pass, slots 1 to 9 in order: the id goes to the first slot not in use. For
        // example, if slots 1 and 2 are busy with other ids, slot 3 receives it.
        if (!MiniActivity1.isUse) {
            Intent intent = new Intent(this, MiniActivity1.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("miniId", intentMiniId);
            startActivity(intent);
            finish();
            return;
        }

        if (!MiniActivity2.isUse) {
            Intent intent = new Intent(this, MiniActivity2.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("miniId", intentMiniId);
            startActivity(intent);
            finish();
            return;
        }


        if (!MiniActivity3.isUse) {
            Intent intent = new Intent(this, MiniActivity3.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("miniId", intentMiniId);
            startActivity(intent);
            finish();
            return;
        }


        if (!MiniActivity4.isUse) {
            Intent intent = new Intent(this, MiniActivity4.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("miniId", intentMiniId);
            startActivity(intent);
            finish();
            return;
        }


        if (!MiniActivity5.isUse) {
            Intent intent = new Intent(this, MiniActivity5.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("miniId", intentMiniId);
            startActivity(intent);
            finish();
            return;
        }


        if (!MiniActivity6.isUse) {
            Intent intent = new Intent(this, MiniActivity6.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("miniId", intentMiniId);
            startActivity(intent);
            finish();
            return;
        }


        if (!MiniActivity7.isUse) {
            Intent intent = new Intent(this, MiniActivity7.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("miniId", intentMiniId);
            startActivity(intent);
            finish();
            return;
        }


        if (!MiniActivity8.isUse) {
            Intent intent = new Intent(this, MiniActivity8.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("miniId", intentMiniId);
            startActivity(intent);
            finish();
            return;
        }


        if (!MiniActivity9.isUse) {
            Intent intent = new Intent(this, MiniActivity9.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("miniId", intentMiniId);
            startActivity(intent);
            finish();
            return;
        }
        // All nine slots are busy with other ids, so nothing opens and the launch is dropped.
        finish();
    }


    /**
     * 获取小应用程序Id
     */
    public static String getMiNiId(int taskId) {
        // Matches a task id against each slot's mTaskId, checking slots 1 to 9 in order; the first
        // match wins. Returns null when no slot matches.
        if (MiniActivity1.mTaskId == taskId) {
            return MiniActivity1.miniId;
        }
        if (MiniActivity2.mTaskId == taskId) {
            return MiniActivity2.miniId;
        }
        if (MiniActivity3.mTaskId == taskId) {
            return MiniActivity3.miniId;
        }
        if (MiniActivity4.mTaskId == taskId) {
            return MiniActivity4.miniId;
        }
        if (MiniActivity5.mTaskId == taskId) {
            return MiniActivity5.miniId;
        }
        if (MiniActivity6.mTaskId == taskId) {
            return MiniActivity6.miniId;
        }
        if (MiniActivity7.mTaskId == taskId) {
            return MiniActivity7.miniId;
        }
        if (MiniActivity8.mTaskId == taskId) {
            return MiniActivity8.miniId;
        }
        if (MiniActivity9.mTaskId == taskId) {
            return MiniActivity9.miniId;
        }
        return null;
    }
}
