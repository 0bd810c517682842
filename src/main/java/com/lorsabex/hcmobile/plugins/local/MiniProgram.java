/*
 * Serves Cordova calls that open, list and navigate web-based mini programs, and caches each mini
 * program's files under the app's files directory. execute reads the server settings, asks for
 * storage permission, and then dispatches on the action inside one observer, so every action runs
 * only after the permission result arrives. Opening fetches the applet detail and launches
 * MiniEnterActivity through lauchMiniApp. It then compares each remote file's hash with the hashes
 * recorded for the previous version, to decide which files to download and which to copy into the
 * new version folder. State is shared through SharedPreferences keyed by the unique code: the
 * cached base URL, version and index path, a URL-to-hash map per version, and the serialized
 * launch info that clickMore later reads to offer a home-screen shortcut.
 */
package com.lorsabex.hcmobile.plugins.local;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.support.v7.app.AppCompatDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.WebBackForwardList;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lorsabex.hcmobile.HcmobileApp;
import com.lorsabex.hcmobile.MainActivity;
import com.lorsabex.hcmobile.net.DownInfo;
import com.lorsabex.hcmobile.net.HttpManager;
import com.lorsabex.hcmobile.util.FileUtil;
import com.lorsabex.hcmobile.util.ImageUtil;
import com.lorsabex.hcmobile.util.IntentUtil;
import com.lorsabex.hcmobile.util.JsonUtil;
import com.lorsabex.hcmobile.util.Util;
import com.lorsabex.inner_hcmobile.R;

import io.reactivex.Observer;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.Const;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * path and isCloudApp are per-call state, reset at the start of every execute; hcUrl is static, so
 * once resolved it is reused by every later instance in the process.
 */
public class MiniProgram extends CordovaPlugin {

    /**
     * Absolute files directory with a trailing slash. Each applet is stored under path +
     * uniqueCode + "/" + version, and isInsideFilesDir measures containment against this value.
     */
    private String path;
    private static String TAG = "MiniProgram";
    /**
     * Server base URL shared by all instances; it is only filled while empty, so it is not re-read
     * from the config once set.
     */
    static String hcUrl ;
    /**
     * "0" selects the local server endpoints; any other value selects the cloud endpoints, which
     * may carry the caller's token.
     */
    private String isCloudApp = "0";

    @Override
    public boolean execute(final String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        Log.e("----经过这里----",args.toString());

        // Resolved lazily from the Cordova config; a built-in default server address is used when
        // the config tag is empty.
        if (TextUtils.isEmpty(hcUrl)) {
            hcUrl = Util.getCordovaConfigTag("hc_mobile_server_address", "value");
            if (TextUtils.isEmpty(hcUrl)){
                hcUrl = "http://203.0.113.106:8015";
            }
        }
        // Read on every call, unlike hcUrl; a missing tag switches back to local mode.
        String isc = Util.getCordovaConfigTag("isCloudApp", "value");
        if (isc != null) {
            isCloudApp = isc;
        } else {
            isCloudApp = "0";
        }
        // Recomputed on each call before the observer below captures it. The string concatenations
        // later depend on the trailing slash.
        path = HcmobileApp.getApplication().getFilesDir().getAbsolutePath()+"/";
        // Holds the whole action dispatch. It runs only once the permission request at the end
        // emits, and its onError answers every action with the same permission error.
        SingleObserver<Boolean> observer = new SingleObserver<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onSuccess(Boolean value) {
                // Both open actions share one branch; this flag alone decides whether the caller's
                // title config is merged into the stored launch info.
                boolean hasTitle = "openMiniProgramWithTitle".equals(action);
                // A null action maps to the empty string, which matches no case, so nothing is
                // sent back to the caller.
                switch (action == null ? "" : action) {
                    case "openMiniProgramWithTitle":// 打开小程序
                    case "openMiniProgram":
                        //参数解析异常功能直接不可用
                        Log.e(TAG, path);
                        // cacheFiles lists every remote file; downF gets those whose hash changed
                        // or is unknown; copyF gets those whose hash matches the previous
                        // version's record.
                        List<DownloadInfo> cacheFiles = new ArrayList<>();
                        List<DownloadInfo> downF = new ArrayList<>();
                        List<DownloadInfo> copyF = new ArrayList<>();
                        try {
                            // A missing or non-object first argument throws JSONException, which
                            // the catch at the end of this branch logs without answering the
                            // caller.
                            String data = args.getJSONObject(0).toString();
                            String version = JsonUtil.getJsonString(data, "version");
                            String uniqueCode = JsonUtil.getJsonString(data, "uniqueCode");
                            String appID = Util.getCordovaConfigTag("appID", "value");
                            String sdkUrl = JsonUtil.getJsonString(data, "hc_sdk_bundle_url");
                            String sdkId = JsonUtil.getJsonString(data, "sdkId");
                            // A leading underscore is stripped, e.g. "_abc" becomes "abc"; an
                            // empty appID is sent unchanged.
                            if (!TextUtils.isEmpty(appID) && appID.startsWith("_")) {
                                appID = appID.substring(1);
                            }
                            // uniqueCode is the only required field; without it the caller gets
                            // code 98 and no request is made.
                            if (TextUtils.isEmpty(uniqueCode)) {
                                String json = "{\"resultDes\":\"" + "参数缺失" + '"'
                                        + ", \"code\":" + 98 + '}';
                                try {
                                    callbackContext.error(new JSONObject(json));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                return;
                            }

                            Map<String, String> params = new HashMap<String, String>();
                            params.put("uniqueCode", uniqueCode);
                            params.put("appId", appID);
                            // version and sdkId are optional and are sent only when non-empty, so
                            // the server otherwise picks the applet's default detail.
                            if (!TextUtils.isEmpty(version)) {
                                params.put("version", version);//指定版本号获得详情
                            }
                            if (!TextUtils.isEmpty(sdkId)) {
                                params.put("sdkId", sdkId);//sdkId容器Id
                            }
                            Map<String, String> tokenMap = new HashMap<String, String>();
                            String otherToken = JsonUtil.getJsonString(data, "otherToken");


                            String url;
                            // A non-empty hc_sdk_bundle_url wins and uses the no-token SDK detail
                            // path. Otherwise local mode sends an empty token, and cloud mode
                            // forwards the caller's token, or an empty one when absent.
                            if (TextUtils.isEmpty(sdkUrl)) {
                                if (isCloudApp.equals("0")) {//本地
                                    url = Util.pathAppend(hcUrl, "applet/detail");
                                    tokenMap.put("token", "");
                                } else {//云平台
                                    url = Util.pathAppend(hcUrl, "applet/cloudApp/detail");
                                    String token = JsonUtil.getJsonString(data, "token");
                                    tokenMap.put("token", token == null ? "" : token);
                                }
                            } else {
                                url = Util.pathAppend(sdkUrl, "noToken/sdk/bind/applet/detail");//sdk接入地址
                                tokenMap.put("token", "");
                            }
                            // The detail request; everything after it (launch, hash comparison,
                            // downloads, copies, folder cleanup) runs in the callbacks below.
                            HttpManager.getHb(url, tokenMap, params, String.class).subscribe(new SingleObserver<String>() {
                                @Override
                                public void onSubscribe(Disposable d) { }

                                @Override
                                public void onSuccess(String s) {
                                    Log.e("小程序详情", s);
                                    // A response code other than 100 is passed back to the caller
                                    // as the raw response body.
                                    MiniDetail miniDetail = new Gson().fromJson(s, MiniDetail.class);
                                    //判断数据解析是否成功，若解析出现异常出现客户端报出的异常，需要返回客户端。
                                    if (miniDetail.getCode() != 100) {
                                        try {
                                            callbackContext.error(new JSONObject(s));
                                            return;
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    String indexUrl = miniDetail.getResult().getIndexUrl();//首页的地址
                                    // updateTime serves as the version, so each new update time
                                    // gets its own folder under the applet's directory.
                                    String ver = String.valueOf(miniDetail.getResult().getUpdateTime());//版本号
                                    String id = miniDetail.getResult().getUniqueCode();
                                    // files may be null; the loop further down only adds entries
                                    // when the list is non-empty.
                                    List<MiniDetail.ResultBean.FileBean> files = miniDetail.getResult().getFile();
                                    String remoteUrl = miniDetail.getResult().getRemoteUrl();
                                    // id and ver come from the server, so both folders are checked
                                    // after canonical resolution. A value such as "../x" that
                                    // leaves the files directory aborts the open, and the response
                                    // is returned as an error.
                                    if (!isInsideFilesDir(new File(path + id)) || !isInsideFilesDir(new File(path + id + "/" + ver))) {
                                        Log.e(TAG, "invalid applet directory");
                                        try {
                                            callbackContext.error(new JSONObject(s));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        return;
                                    }
                                    // otherToken is stored per applet id through StorageUtil
                                    // whenever the caller supplied it, even as an empty string.
                                    if (otherToken != null) {
                                        StorageUtil.setItem(otherToken, id);
                                    }
                                    // Expected local entry page, e.g. path + "app1/42/index.html"
                                    // for id app1, ver 42 and indexUrl index.html. It is recorded
                                    // as NowIndex even when that file does not exist yet.
                                    String LocalIndexPath = path + id + "/" + ver + "/" + indexUrl;
                                    Log.e("查看首页的地址", LocalIndexPath);

                                    // Type "0" turns off caching. Both preference files for the
                                    // applet are cleared with commit, which is synchronous, and
                                    // its whole folder is deleted before launch.
                                    if ((String.valueOf(miniDetail.getResult().getType())).equals("0")) {
                                        SharedPreferences cacheSp = HcmobileApp.getApplication().getSharedPreferences("supcon_http" + id, Context.MODE_PRIVATE);
                                        String v = cacheSp.getString("Version", "");
                                        // The hash file name uses the previously stored version v,
                                        // so only the last version's hash record is cleared.
                                        SharedPreferences filedHash = HcmobileApp.getApplication().getSharedPreferences("supcon_name_hash_" + id + v, Context.MODE_PRIVATE);
                                        filedHash.edit().clear().commit();
                                        cacheSp.edit().clear().commit();
                                        //把原来的所有缓存文件清空,并且清空Sp文件的记录
                                        File file = new File(path + id);
                                        if (Constant.fileIsExists(path + id)) {
                                            Constant.deleteDirWihtFile(file);
                                            Log.e("清除成功", "清除成功");
                                        }
                                        // indexUrl is passed without remoteUrl, so for this type
                                        // the server value is launched exactly as given.
                                        lauchMiniApp(indexUrl, id, miniDetail, hasTitle, args);
                                    } else {
                                        //若本地已有该版本的首页文件，直接打开，否则在线打开
                                        if (Constant.fileIsExists(LocalIndexPath)) {
                                            lauchMiniApp(LocalIndexPath, id, miniDetail, hasTitle, args);
                                        } else {
                                            lauchMiniApp(remoteUrl + indexUrl, id, miniDetail, hasTitle, args);
                                        }
                                    }

                                    // Runs after the launch for every type; for type "0" this file
                                    // was just cleared, so v is empty here.
                                    SharedPreferences cacheSp = HcmobileApp.getApplication().getSharedPreferences("supcon_http" + id, Context.MODE_PRIVATE);
                                    String v = cacheSp.getString("Version", "");

                                    // The base URL and index path are saved before the copy step.
                                    // The copy loop strips this same base from each URL, and the
                                    // error callback reopens NowIndex when the network fails.
                                    cacheSp.edit().putString("http", remoteUrl).apply();
                                    cacheSp.edit().putString("NowIndex", LocalIndexPath).apply();
                                    if (files != null) {
                                        if (files.size() > 0) {
                                            for (int m = 0; m < files.size(); m++) {
                                                // Each entry is keyed by its full URL, remoteUrl
                                                // plus the file's relative path, and paired with the
                                                // server's hash.
                                                cacheFiles.add(new DownloadInfo(remoteUrl + files.get(m).getFile(), files.get(m).getHash()));
                                            }
                                        }

                                    }//将远程文件自己封装bean对象集合
                                    // Hash record of the previous version v. Keys are full file
                                    // URLs, and values are hashes written after each successful
                                    // download or copy.
                                    SharedPreferences nameAndHash = HcmobileApp.getApplication().getSharedPreferences("supcon_name_hash_" + id+v, Context.MODE_PRIVATE);
                                    //把存在本地的Spbean取出与cacheFiles对比
                                    Map<String, ?> map = nameAndHash.getAll();
                                    Log.e("测试Map集合", String.valueOf(map.size()));

                                    // Example: the map holds {R/a.js: h1}, and the server lists
                                    // R/a.js with h1 and R/b.js with h2. Then a.js goes to copyF
                                    // and b.js to downF. An empty map sends every file to downF.
                                    for (int j = 0; j < cacheFiles.size(); j++) {
                                        //依次取出网络每个文件的名字和哈希值去跟客户端Map集合的配对
                                        String name = cacheFiles.get(j).getUrl();
                                        String hash = cacheFiles.get(j).getHash();
                                        if (map.size() > 0) {
                                            if (null != map.get(name)) {
                                                if (map.get(name).equals(hash)) {
                                                    copyF.add(new DownloadInfo(name, hash));
                                                } else downF.add(new DownloadInfo(name, hash));

                                            } else downF.add(new DownloadInfo(name, hash));
                                        } else downF.add(new DownloadInfo(name, hash));
                                    }

                                    Log.e("需要下载数量", String.valueOf(downF.size()));

                                    //判断要下载的集合有多大，若大于0说明有更新。若无下载，则此步骤不执行
                                    if (downF.size() > 0 && !(String.valueOf(miniDetail.getResult().getType())).equals("0")) {

                                        for (int a = 0; a < downF.size(); a++) {
                                            // Strips remoteUrl to get the path inside the version
                                            // folder, e.g. R + "js/a.js" gives js/a.js, which is
                                            // then joined as path + id/ver/js/a.js.
                                            String relativePath = downF.get(a).getUrl().substring(remoteUrl.length());
                                            final int index = a;
                                            File target = new File(Util.pathAppend(path + id, ver, relativePath));
                                            // Targets that resolve outside the files directory are
                                            // skipped and never recorded.
                                            if (!isInsideFilesDir(target)) {
                                                continue;
                                            }
                                            HttpManager.fileDownLoad(downF.get(a).getUrl(), target).subscribe(new Observer<DownInfo>() {
                                                @Override
                                                public void onSubscribe(Disposable d) { }

                                                @Override
                                                public void onNext(DownInfo value) { }

                                                // A failed download records nothing, so its hash
                                                // stays absent and the file lands in downF again on
                                                // the next open.
                                                @Override
                                                public void onError(Throwable e) { }

                                                @Override
                                                public void onComplete() {
                                                    // The hash goes into the new version's record (id +
                                                    // ver). That record becomes the previous-version map
                                                    // once Version is saved as ver below.
                                                    if (!target.exists()) return; // 下载失败的文件不记录哈希值，下次打开时重新下载
                                                    Log.e("下载完毕", downF.get(index).getHash());
                                                    //保存下载完成文件的URL和哈希值
                                                    HcmobileApp.getApplication().getSharedPreferences("supcon_name_hash_" +id+ver, Context.MODE_PRIVATE).edit()
                                                            .putString(downF.get(index).getUrl(), downF.get(index).getHash()).apply();
                                                }
                                            });

                                        }
                                    } else {
                                        Log.e("-----提示-----", "没有更新，无需下载");
                                    }

                                    //版本变化时，遍历copy集合的元素，直接复制到新版本文件夹中
                                    if (!ver.equals(v)) {
                                        if (copyF.size() > 0 && !(String.valueOf(miniDetail.getResult().getType())).equals("0")) {
                                            for (int j = 0; j < copyF.size(); j++) {
                                                String fileUrl = copyF.get(j).getUrl();
                                                // Version still holds the old v here because it is
                                                // written only after this loop. So the source is the
                                                // previous version's folder and the target is the
                                                // new one.
                                                SharedPreferences storedSp = HcmobileApp.getApplication().getSharedPreferences("supcon_http" + id, Context.MODE_PRIVATE);
                                                String storedUrl = storedSp.getString("http", "");
                                                // storedUrl is the remoteUrl saved above, the same
                                                // prefix each copyF URL was built with, so the
                                                // substring leaves the relative path.
                                                String relativePath = fileUrl.substring(storedUrl.length());
                                                String sourceFilePath = path + id + "/" + storedSp.getString("Version", "") + "/" + relativePath;
                                                String targetFilePath = path + id + "/" + ver + "/" + relativePath;
                                                if (!isInsideFilesDir(new File(sourceFilePath)) || !isInsideFilesDir(new File(targetFilePath))) {
                                                    continue;
                                                }
                                                FileUtil.ensureFileExist(new File(path + id + "/" + ver + "/" + relativePath), false);
                                                // copyFile writes the hash into the new version's
                                                // record only after the bytes were copied.
                                                copyFile(sourceFilePath, targetFilePath, copyF.get(j), id, ver);
                                            }
                                            Log.e("提示", "拷贝完成");
                                        }
                                    }
                                    // Saved last, so the copy source lookup and the hash file name
                                    // v above both still referred to the previous version.
                                    cacheSp.edit().putString("Version", ver).apply();
                                    // Lists the entries in the applet folder. When more than two
                                    // exist, the first entry returned is deleted, one entry per
                                    // open.
                                    List<File> versionDirs = Constant.getDirAllFile(new File(path + id));
                                    Log.e("查看所有文件数量", String.valueOf(versionDirs.size()));
                                    if (versionDirs.size() > 2) {
                                        File file = new File(versionDirs.get(0).getAbsolutePath());
                                        Constant.deleteDirWihtFile(file);
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    //如果网络出现异常，打开固有的首页
                                    String LocalIndexPath;
                                    try {
                                        // Reads uniqueCode from the arguments again; a
                                        // JSONException here only skips the offline launch and
                                        // still lets the error be reported.
                                        SharedPreferences cacheSp = HcmobileApp.getApplication().getSharedPreferences("supcon_http" + args.getJSONObject(0).getString("uniqueCode"), Context.MODE_PRIVATE);
                                        LocalIndexPath = cacheSp.getString("NowIndex", "");
                                        if (!TextUtils.isEmpty(LocalIndexPath)) {
                                            // Launched with a null detail, so lauchMiniApp stores
                                            // launch info that carries only the launch URL.
                                            lauchMiniApp(LocalIndexPath, uniqueCode, null, hasTitle, args);
                                        }
                                    } catch (JSONException e1) {
                                        e1.printStackTrace();
                                    }

                                    try {
                                        JSONObject json = new JSONObject();
                                        json.put("resultDes", e.getMessage());
                                        json.put("code", 99);
                                        callbackContext.error(json);
                                    } catch (JSONException e1) {
                                        e1.printStackTrace();
                                    }

                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();

                        }
                        break;
                    case "getMiniProgramList":
                        try {
                            //参数必须是JSON对象
                            args.getJSONObject(0);
                            String Data = args.getString(0);
                            // The unique code for the list comes from the "APPID" key of the
                            // arguments, not from "uniqueCode".
                            String uniqueCode = JsonUtil.getJsonString(Data, "APPID");

                            // Unlike the open path, an empty appID is replaced by a fixed default
                            // before the leading underscore is stripped.
                            String appID = Util.getCordovaConfigTag("appID", "value");
                            if (TextUtils.isEmpty(appID)) {
                                appID = "YOUR_APP_ID";
                            }
                            if (appID.startsWith("_")) {
                                appID = appID.substring(1);
                            }

                            if (TextUtils.isEmpty(uniqueCode)) {
                                String json = "{\"resultDes\":\"" + "参数缺失" + '"'
                                        + ", \"code\":" + 98 + '}';
                                try {
                                    callbackContext.error(new JSONObject(json));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                return;
                            }
                            String url;
                            String unbindUrl;
                            Map<String, String> tokenMap = new HashMap<>();
                            // Debuggable builds send appType "0" and release builds send "1", so
                            // the server can return different lists for each.
                            boolean isDeBug = (0 != (HcmobileApp.getApplication().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
                            // Local mode always sends a fixed token value. Cloud mode adds the
                            // token only when the caller gave one, so the token map may stay
                            // empty.
                            if (isCloudApp.equals("0")) {
                                //本地版
                                url = Util.pathAppend(hcUrl, "applet/selectAppApplet");
                                unbindUrl = Util.pathAppend(hcUrl, "applet/getUnbindApplet");
                                tokenMap.put("token", "not avilid");
                            } else {
                                url = Util.pathAppend(hcUrl, "applet/cloudApp/selectAppApplet");
                                unbindUrl = Util.pathAppend(hcUrl, "applet/cloudApp/getUnbindApplet");  //获取未绑定应用
                                String token = JsonUtil.getJsonString(Data, "token");
                                if (!TextUtils.isEmpty(token)) {
                                    tokenMap.put("token", token);
                                }
                            }

                            String start = JsonUtil.getJsonString(Data, "start");
                            String size = JsonUtil.getJsonString(Data, "size");
                            // Paging defaults to start 1 and size 20 whenever the caller omits
                            // these fields or sends them empty.
                            if (TextUtils.isEmpty(start)) {
                                start = "1";
                            }
                            if (TextUtils.isEmpty(size)) {
                                size = "20";
                            }
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("start", start);
                            params.put("size", size);
                            params.put("uniqueCode", uniqueCode);
                            params.put("appType", isDeBug ? "0" : "1");
                            params.put("appId", appID);



                            // The list and unbind requests are issued one after the other without
                            // waiting on each other; the list request is the one that normally
                            // answers the caller.
                            HttpManager.getHb(url, tokenMap, params, String.class).subscribe(new SingleObserver<String>() {
                                @Override
                                public void onSubscribe(Disposable d) {
                                }

                                @Override
                                public void onSuccess(String s) {
                                    Log.e("小程序列表", s);

                                    // Only result.appAppletList is returned, parsed as a JSON
                                    // object. If it is missing or not an object, the caller gets
                                    // the response's resultDes and code instead.
                                    String result = JsonUtil.getJsonString(s, "result", "appAppletList");
                                    if (!TextUtils.isEmpty(result)) {
                                        try {
                                            PluginResult p = new PluginResult(PluginResult.Status.OK, new JSONObject(result));
                                            callbackContext.sendPluginResult(p);
                                            return;
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    try {
                                        JSONObject json = new JSONObject();
                                        json.put("resultDes", String.valueOf(JsonUtil.getJsonString(s, "resultDes")));
                                        json.put("code", JsonUtil.getJsonInt(s, "code").intValue());
                                        callbackContext.error(json);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    try {
                                        JSONObject json = new JSONObject();
                                        json.put("resultDes", String.valueOf(e.getMessage()));
                                        json.put("code", 99);
                                        callbackContext.error(json);
                                    } catch (JSONException e1) {
                                        e1.printStackTrace();
                                    }
                                }
                            });

                            Map<String, String> maps = new HashMap<>();
                            maps.put("uniqueCode", uniqueCode);
                            maps.put("appId", appID);
                            // Asks which applets are no longer bound and deletes their local
                            // folders. Its network errors are ignored.
                            HttpManager.getHb(unbindUrl, tokenMap, maps, String.class).subscribe(new SingleObserver<String>() {
                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onSuccess(String s) {
                                    UniqueCode code = new Gson().fromJson(s, UniqueCode.class);
                                    //判断数据解析是否成功，若解析出现异常出现客户端报出的异常，需要返回客户端。
                                    if (code.getCode() != 100) {
                                        // A code other than 100 reports resultDes as an error on
                                        // the same callbackContext used by the list request.
                                        callbackContext.error(code.getResultDes());
                                        return;
                                    }
                                    if (code.getResult().getUniqueCode().size()>0) {
                                        for (int y = 0; y < code.getResult().getUniqueCode().size(); y++) {
                                            if (null != code.getResult().getUniqueCode().get(y)) {
                                                // Each unbound code is treated as a folder name
                                                // under path, and is deleted only if it resolves
                                                // inside the files directory and exists.
                                                File fi = new File(path+code.getResult().getUniqueCode().get(y));
                                                if (isInsideFilesDir(fi) && Constant.fileIsExists(path+code.getResult().getUniqueCode().get(y))) {
                                                    Constant.deleteDirWihtFile(fi);
                                                    Log.e("删除成功", "删除成功");
                                                }

                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {

                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    // Finishes the first MainActivity in the app's activity list and sends no
                    // result back.
                    case "closeTopPageMiniProgram":
                        List<Activity> list = HcmobileApp.getActivityList();
                        for (int i = 0; i < list.size(); i++) {
                            Activity a = list.get(i);
                            if (a instanceof MainActivity) {
                                a.finish();
                                break;
                            }
                        }
                        break;
                    case "clickMore":
                        // clickMore is posted to the app handler because it builds dialogs. The
                        // caller gets true at once, before any dialog appears.
                        HcmobileApp.getHandle().post(new Runnable() {
                            @Override
                            public void run() {
                                clickMore();
                            }
                        });
                        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, true));

                        break;
                    case "clickBack":
                        HcmobileApp.getHandle().post(new Runnable() {
                            @Override
                            public void run() {
                                // Walks back through history from the entry before the current
                                // one, skipping the failing URL and any known error URL. Example:
                                // current index 4, entry 3 failed, entry 2 is fine, so steps = 2 -
                                // 4 = -2.
                                if (webView.canGoBack()) {
                                    // 如果网络不通，可能触发errorUrl所对应的失败页面，此时要跳过加载失败的页面，避免出现加载失败的页面
                                    String failedUrl = ((MainActivity) cordova.getActivity()).getFailingUrl();
                                    WebBackForwardList webBackForwardListHC = ((android.webkit.WebView) webView.getView()).copyBackForwardList();
                                    for (int i = webBackForwardListHC.getCurrentIndex() - 1;i >= 0;i--) {
                                        String url = webBackForwardListHC.getItemAtIndex(i).getUrl();
                                        if (url != null && !url.equals(failedUrl) && !Const.errorUrls.contains(url)) {
                                            int steps = i - webBackForwardListHC.getCurrentIndex();
                                            ((android.webkit.WebView) webView.getView()).goBackOrForward(steps);
                                            return;
                                        }
                                    }
                                }
                                // Reached when there is no history or every earlier entry is an
                                // error page, so the hosting activity closes.
                                cordova.getActivity().finish();
                            }
                        });
                        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, true));
                        break;
                }

            }

            @Override
            public void onError(Throwable e) {
                // Any failure of the permission request answers every action with the same error
                // string.
                callbackContext.error("没有权限");
            }
        };

        // When cordova is null, the permission step is skipped and the observer runs on the ext
        // handler as if permission were granted.
        if(cordova != null){
            Util.askPermission(cordova.getActivity(), new String[]{
                    android.Manifest.permission.READ_EXTERNAL_STORAGE,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE
            },"").subscribe(observer);
        }else{
            HcmobileApp.getExtHandle().post(new Runnable() {
                @Override
                public void run() {
                    observer.onSuccess(true);
                }
            });
        }

        return true;
    }

    /**
     * Serializes the detail together with the launch URL into SharedPreferences under uniqueCode,
     * where clickMore later reads it. It then starts MiniEnterActivity with that code as both
     * uniqueCode and miniId extras.
     */
    private void lauchMiniApp(String uri, String uniqueCode, MiniDetail miniDetail, boolean hasTitle, JSONArray params) {

        Intent intent = new Intent(HcmobileApp.getActivity(), MiniEnterActivity.class);
        intent.putExtra("uniqueCode", uniqueCode);
        intent.putExtra("miniId", uniqueCode);

        // Offline launches pass null, so an empty MiniDetail is created to carry the launch URL.
        if (miniDetail == null) {
            miniDetail = new MiniDetail();
        }

        miniDetail.lauchUrl = uri.startsWith("/") ? "file://" + uri : uri;
        String content = new Gson().toJson(miniDetail);

        Log.e("mini_debug", content);

        // Title mode adds hasBarTitle and the caller's config object. If config is missing, the
        // exception is logged and the content is stored without them.
        if (hasTitle) {
            try {
                JSONObject object = new JSONObject(content);
                object.put("hasBarTitle", true);
                object.put("titleConfig", params.getJSONObject(0).getJSONObject("config"));
                content = object.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Written with apply before startActivity; the entry for a unique code is overwritten on
        // every launch.
        SharedPreferences sp = HcmobileApp.getApplication().getSharedPreferences("hc_mobile_keep_mini_list", Context.MODE_PRIVATE);
        sp.edit().putString(uniqueCode, content).apply();
        Activity activity = HcmobileApp.getActivity();
        // Started from the app's current activity with the intent built above.
        activity.startActivity(intent);
    }

    /**
     * Canonical paths resolve ".." and symbolic links, so "files/a/../../x" fails the check.
     * Appending the separator rejects the files directory itself and sibling names like "files2".
     * Any IOException counts as outside.
     */
    private boolean isInsideFilesDir(File file) {
        try {
            String base = new File(path).getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Creates the target even when the source is missing, which leaves an empty file with no hash
     * record, so that file is downloaded on a later open. Errors are only logged.
     */
    public void copyFile(String oldPath, String newPath, DownloadInfo fileInfo, String id, String ver) {
        try {
            File oldFile = new File(oldPath);
            File newFile = new File(newPath);
            if(!newFile.exists()){
                newFile.createNewFile();
            }
            if (oldFile.exists()) { //文件存在时
                InputStream inStream = new FileInputStream(oldPath); //读入原文件
                FileOutputStream fs = new FileOutputStream(newPath);
                int byteread = 0;
                // Bytes are copied in 1444-byte chunks until read returns -1.
                byte[] buffer = new byte[1444];
                while ((byteread = inStream.read(buffer)) != -1) {
                    fs.write(buffer, 0, byteread);
                }
                inStream.close();
                fs.close();
                // The hash is recorded only on this path, after both streams are closed without an
                // exception.
                HcmobileApp.getApplication().getSharedPreferences("supcon_name_hash_" + id + ver, Context.MODE_PRIVATE).edit()
                        .putString(fileInfo.getUrl(), fileInfo.getHash()).apply();
            }
        } catch (Exception e) {
            Log.e(TAG, "复制单个文件操作出错");
            e.printStackTrace();
        }
    }

    /**
     * Runs inside a mini program page. The miniId extra of the current activity selects the launch
     * info saved by lauchMiniApp, and the method returns silently when either is missing or the
     * info has no lauchUrl.
     */
    private void clickMore(){
        SharedPreferences sp = HcmobileApp.getApplication().getSharedPreferences("hc_mobile_keep_mini_list", Context.MODE_PRIVATE);
        String miniAppId = cordova.getActivity().getIntent().getStringExtra("miniId");

        if (TextUtils.isEmpty(miniAppId)) {
            return;
        }

        if (TextUtils.isEmpty(JsonUtil.getJsonString(sp.getString(miniAppId, null), "lauchUrl"))) {
            return;
        }

        String infoCurrentMainInfo = sp.getString(miniAppId, null);
        MainActivity activity = (MainActivity) cordova.getActivity();
        if (TextUtils.isEmpty(infoCurrentMainInfo)) {
            Log.d("mini_debug", "no mini info skip");
            return;
        }

        // The key of the stored info is the unique code; an applet opened offline has no "result".
        String uniqueCode = miniAppId;
        // Logo and name are absent from info saved by an offline launch, so the panel may show no
        // icon and an empty name.
        String imgUrl = JsonUtil.getJsonString(infoCurrentMainInfo, "result", "logoUrl");
        String miniName = JsonUtil.getJsonString(infoCurrentMainInfo, "result", "name");

        // Bottom-anchored, full-width panel with a transparent window background.
        final AppCompatDialog dialog = new AppCompatDialog(cordova.getActivity());
        dialog.setContentView(R.layout.layout_info_mini_note_panal);

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
            if (layoutParams != null) {
                layoutParams.gravity = Gravity.BOTTOM;
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                dialog.getWindow().setAttributes(layoutParams);
            }
        }

        if (!TextUtils.isEmpty(imgUrl)) {
            Glide.with(activity).load(imgUrl).into(((ImageView) dialog.findViewById(R.id.hc_mini_icon)));
        }

        ((TextView) dialog.findViewById(R.id.hc_mini_name)).setText(miniName);

        dialog.findViewById(R.id.hc_mini_add_short_cut_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // Icon handling: an http URL is downloaded first and its local file is used; any
                // other non-empty value is passed on as a local path; no URL means the default
                // icon.
                if (!TextUtils.isEmpty(imgUrl)) {
                    if (imgUrl.startsWith("http")) {
                        HttpManager.fileDownLoad(imgUrl, 0L).observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Observer<DownInfo>() {
                                    @Override
                                    public void onSubscribe(Disposable d) {
                                    }

                                    @Override
                                    public void onNext(DownInfo value) {
                                        // Only FINISH and ERROR statuses lead to process; every
                                        // other status emitted during the download is ignored.
                                        switch (value.status) {
                                            case FINISH:
                                                process(activity, miniName, value.localFilePath.getAbsolutePath(), uniqueCode);
                                                break;
                                            case ERROR:
                                                process(activity, miniName, null, uniqueCode);
                                                break;
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        process(activity, miniName, null, uniqueCode);
                                    }

                                    @Override
                                    public void onComplete() {
                                    }
                                });
                    } else {
                        process(activity, miniName, imgUrl, uniqueCode);
                    }
                } else {
                    process(activity, miniName, null, uniqueCode);
                }
            }
        });

        dialog.show();
    }

    /**
     * Only on Android O and above does this request a pinned shortcut and then show an explanatory
     * note unless the user turned it off. Older versions only get a toast.
     */
    private void process(Activity activity, String miniName, String miniPath, String uniqueCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            MiniProgram.shortCutO(activity, miniName, miniPath, uniqueCode);
            final SharedPreferences shared = HcmobileApp.getApplication().getSharedPreferences("hc_mobile_sign_note_for_mini", Context.MODE_PRIVATE);
            // need_show defaults to true, so the note keeps appearing until the user toggles it
            // off.
            boolean needShow = shared.getBoolean("need_show", true);

            if (needShow) {
                final AppCompatDialog dialog = new AppCompatDialog(cordova.getActivity());
                dialog.setContentView(R.layout.layout_info_mini_note);

                if (dialog.getWindow() != null) {
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
                    if (layoutParams != null) {
                        layoutParams.gravity = Gravity.CENTER;
                        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        dialog.getWindow().setAttributes(layoutParams);
                    }
                }

                dialog.findViewById(R.id.sign_click_note_no).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggles the stored flag and marks the icon to match, e.g. when need_show
                        // is true the icon becomes selected and false is saved.
                        boolean needShow = shared.getBoolean("need_show", true);
                        dialog.findViewById(R.id.sign_click_note_no_icon).setSelected(needShow);
                        shared.edit().putBoolean("need_show", !needShow).apply();
                    }
                });

                dialog.findViewById(R.id.sign_click_info_no).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.findViewById(R.id.sign_click_info_more).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        try {
                            // Opens the permission settings screen from the application context; a
                            // failure to start it is only logged.
                            HcmobileApp.getApplication().startActivity(IntentUtil.getPermissionSettingIntent());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                dialog.findViewById(R.id.sign_click_note_more_info_click).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        final AppCompatDialog appCompatDialog = new AppCompatDialog(cordova.getActivity());
                        appCompatDialog.setContentView(R.layout.layout_info_mini_action);

                        if (appCompatDialog.getWindow() != null) {
                            appCompatDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            WindowManager.LayoutParams layoutParams = appCompatDialog.getWindow().getAttributes();
                            if (layoutParams != null) {
                                layoutParams.gravity = Gravity.CENTER;
                                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                                appCompatDialog.getWindow().setAttributes(layoutParams);
                            }
                        }

                        // Heights are computed after layout, once the container width is known,
                        // and scale each image view to its drawable's aspect ratio. For example, a
                        // 720×360 bitmap in a 1080-wide container gives a height of 540.
                        appCompatDialog.findViewById(R.id.hc_mobile_dialog_sign).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {

                                int width = appCompatDialog.findViewById(R.id.hc_mobile_dialog_sign).getWidth();

                                final View view = appCompatDialog.findViewById(R.id.hc_mobile_dialog_sign1);
                                ViewGroup.LayoutParams params1 = view.getLayoutParams();
                                // Set only while the height is unset or non-positive, so later
                                // layout passes leave it unchanged.
                                if (params1.height <= 0) {
                                    Bitmap bitmap = BitmapFactory.decodeResource(cordova.getActivity().getResources(), R.drawable.hc_mobile_dialog_sign1);
                                    params1.height = (int) (bitmap.getHeight() * 1.0f / bitmap.getWidth() * width);
                                    // The bitmap is decoded only to read its size and is recycled
                                    // right away.
                                    bitmap.recycle();
                                    view.setLayoutParams(params1);
                                }

                                final View view2 = appCompatDialog.findViewById(R.id.hc_mobile_dialog_sign2);
                                ViewGroup.LayoutParams params2 = view2.getLayoutParams();
                                if (params2.height <= 0) {
                                    Bitmap bitmap = BitmapFactory.decodeResource(cordova.getActivity().getResources(), R.drawable.hc_mobile_dialog_sign2);
                                    params2.height = (int) (bitmap.getHeight() * 1.0f / bitmap.getWidth() * width);
                                    bitmap.recycle();
                                    view2.setLayoutParams(params2);
                                }
                            }
                        });

                        appCompatDialog.show();
                    }
                });

                dialog.show();
            }

        } else {
            // Android versions below O get this toast instead of a shortcut.
            Toast.makeText(cordova.getActivity(), "当前系统版本不支持添加桌面快捷方式", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Legacy launcher broadcast: builds an explicit intent to MiniEnterActivity carrying miniId,
     * and asks the launcher to install it under the given name with the app icon.
     */
    protected void shortCut(Activity activity, final String miniName, final String miniPath, String uniqueCode) {
        ComponentName componentName = new ComponentName(activity.getPackageName(), MiniEnterActivity.class.getName());

        Intent shortcutIntent = new Intent();
        shortcutIntent.setComponent(componentName);
        Log.e("mini_debug", "启动器是否支持固定快捷方式:20  ");
        shortcutIntent.putExtra("miniId", uniqueCode);

        Intent intent = new Intent();
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(activity, R.mipmap.icon));
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, miniName);
        intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");

        activity.sendBroadcast(intent);
    }

    /**
     * API 25
     */
    private void shortCutN(Activity activity, final String miniName, final String miniPath, String uniqueCode) {
        ShortcutManager shortcutManager = activity.getSystemService(ShortcutManager.class);

        Log.e("mini_debug", "启动器是否支持固定快捷方式:25  " + (shortcutManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1));

        if (shortcutManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            Intent intent = new Intent(activity, MiniEnterActivity.class);
            intent.setAction(Intent.ACTION_VIEW); //action必须设置，不然报错
            intent.putExtra("miniId", uniqueCode);

            ShortcutInfo.Builder builder = new ShortcutInfo.Builder(activity, uniqueCode);
            if (!TextUtils.isEmpty(miniName)) {
                builder.setShortLabel(miniName);
                builder.setLongLabel(miniName);
            } else {
                // An empty name falls back to a fixed default label for both the short and long
                // label.
                builder.setShortLabel("中控小程序");
                builder.setLongLabel("中控小程序");
            }

            // A local icon file that exists is loaded at 144×144 through ImageUtil; if it is
            // missing or cannot be loaded, the app icon resource is used.
            if (!TextUtils.isEmpty(miniPath) && new File(miniPath).exists()) {
                Bitmap bitmap = ImageUtil.getBitmap(new File(miniPath), 144, 144);
                if (bitmap != null) {
                    builder.setIcon(Icon.createWithBitmap(bitmap));
                } else {
                    builder.setIcon(Icon.createWithResource(activity, R.mipmap.icon));
                }
            } else {
                builder.setIcon(Icon.createWithResource(activity, R.mipmap.icon));
            }

            builder.setIntent(intent);

            shortcutManager.setDynamicShortcuts(Collections.singletonList(builder.build()));
        }
    }

    /**
     * Does nothing when no ShortcutManager exists or the launcher cannot pin shortcuts. The unique
     * code is the shortcut ID, so each pinned shortcut is tied to one applet.
     */
    public static void shortCutO(Activity activity, final String miniName, final String miniPath, String uniqueCode) {
        ShortcutManager shortcutManager = (ShortcutManager) activity.getSystemService(Context.SHORTCUT_SERVICE);
        Log.e("mini_debug", "启动器是否支持固定快捷方式:26 " + (shortcutManager != null && shortcutManager.isRequestPinShortcutSupported()));
        if (shortcutManager != null && shortcutManager.isRequestPinShortcutSupported()) {
            Intent intentPin = new Intent(activity, MiniEnterActivity.class);
            intentPin.setAction(Intent.ACTION_VIEW); //action必须设置，不然报错
            // The miniId extra is what clickMore later reads from the activity's intent to find
            // the stored launch info.
            intentPin.putExtra("miniId", uniqueCode);

            ShortcutInfo.Builder builder = new ShortcutInfo.Builder(activity, uniqueCode);
            if (!TextUtils.isEmpty(miniName)) {
                builder.setShortLabel(miniName);
                builder.setLongLabel(miniName);
            } else {
                builder.setShortLabel("中控小程序");
                builder.setLongLabel("中控小程序");
            }

            if (!TextUtils.isEmpty(miniPath) && new File(miniPath).exists()) {
                Bitmap bitmap = ImageUtil.getBitmap(new File(miniPath), 144, 144);
                if (bitmap != null) {
                    builder.setIcon(Icon.createWithBitmap(bitmap));
                } else {
                    builder.setIcon(Icon.createWithResource(activity, R.mipmap.icon));
                }
            } else {
                builder.setIcon(Icon.createWithResource(activity, R.mipmap.icon));
            }

            builder.setIntent(intentPin);
            ShortcutInfo shortcutInfo = builder.build();
            // The pin confirmation is delivered as a broadcast to
            // AbsMiniActivity.CallBackReceiver. FLAG_UPDATE_CURRENT refreshes the extras of an
            // existing pending intent, and FLAG_IMMUTABLE stops the sender from altering it.
            Intent pinnedShortcutCallbackIntent = new Intent(activity, AbsMiniActivity.CallBackReceiver.class);
            PendingIntent successCallback = PendingIntent.getBroadcast(activity, 0, pinnedShortcutCallbackIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            shortcutManager.requestPinShortcut(shortcutInfo, successCallback.getIntentSender());
        }
    }

    /**
     * Receives a pin callback broadcast and only logs it.
     */
    static class CallBackReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("mini_debug", "onReceive: 固定快捷方式的回调");
        }
    }
}
