/*
 * Cordova plugin that lets the web layer pick documents by file extension. For the "open" action,
 * execute first asks for storage read/write permission, then builds an extension filter from the
 * first argument and launches NormalFilePickActivity for up to 9 files. The callback context is
 * kept in a field because the answer arrives later in onActivityResult. That method turns each
 * picked file into a JSON object with its name, file URI, MIME type, modification time, size and,
 * when the File plugin can map it, a filesystem URL, then sends the array back. Cancelled or empty
 * picks are answered with an empty array, not an error.
 */
package com.lorsabex.hcmobile.plugins.documentPick;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.lorsabex.hcmobile.plugins.file.FileUtils;
import com.lorsabex.hcmobile.plugins.file.LocalFilesystemURL;
import com.lorsabex.hcmobile.util.Util;
import com.vincent.filepicker.activity.NormalFilePickActivity;
import com.vincent.filepicker.filter.entity.NormalFile;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginManager;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocumentPicker extends CordovaPlugin {
    /**
     * Set on each execute call and read by onActivityResult; a later call replaces it, so the
     * picked files go to whichever call set it last.
     */
    private CallbackContext callbackContext;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        this.callbackContext = callbackContext;
        // The action is dispatched only once the permission Single succeeds; if the Single errors,
        // an error is reported and nothing is launched.
        Util.askPermission(cordova.getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, "选择图片需要读取文件权限").subscribe(new SingleObserver<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(Boolean aBoolean) {
                switch (action) {
                    case "open":
                        // Non-empty entries are packed to the front, so count is both the number
                        // kept and the next free slot; e.g. ["pdf", "", "doc"] gives a length-3
                        // array holding pdf, doc, null with count 2.
                        String[] tempSuffix = null;
                        int count = 0;
                        // A missing or malformed first argument lands in the empty catch; if the
                        // array itself could not be read, tempSuffix stays null and the defaults
                        // below apply.
                        try {
                            JSONArray suffix = args.getJSONArray(0);
                            tempSuffix = new String[suffix.length()];
                            for (int i = 0; i < suffix.length(); i++) {
                                if (!TextUtils.isEmpty(suffix.getString(i))) {
                                    tempSuffix[count] = suffix.getString(i);
                                    count++;
                                }
                            }
                        } catch (Exception e) {
                        }
                        // 去掉被跳过的空后缀留下的空位
                        if (tempSuffix != null && count < tempSuffix.length) {
                            // Trims the trailing null slots, so the example above becomes [pdf,
                            // doc]; an all-empty list yields a zero-length array, which also falls
                            // back to the defaults.
                            String[] newSuffix = new String[count];
                            System.arraycopy(tempSuffix, 0, newSuffix, 0, count);
                            tempSuffix = newSuffix;
                        }
                        String[] mSuffix;
                        if (tempSuffix == null || tempSuffix.length == 0) {
                            // Default office, PDF and zip extensions, used when the caller
                            // supplied no usable suffix.
                            mSuffix = new String[]{"xlsx", "xls", "doc", "docx", "ppt", "pptx", "pdf", "zip"};
                        } else {
                            mSuffix = tempSuffix;
                        }
                        // Must be registered before launching so that Cordova routes the result to
                        // this plugin's onActivityResult.
                        cordova.setActivityResultCallback(DocumentPicker.this);
                        Intent intent = new Intent(cordova.getActivity(), NormalFilePickActivity.class);
                        // Extras for the picker: a limit of 9 selections and the extension filter;
                        // the request code is not checked when the result returns.
                        intent.putExtra("MaxNumber", 9);
                        intent.putExtra("Suffix", mSuffix);
                        cordova.getActivity().startActivityForResult(intent, 1024);
                        break;
                    default:
                        callbackContext.error("no such method + " + action);
                        break;
                }
            }

            @Override
            public void onError(Throwable e) {
                callbackContext.error("无法获取读写文件夹权限");
            }
        });
        // Returning true tells Cordova the call was accepted, even for unknown actions; every
        // outcome, including the unknown-action error, is delivered later through callbackContext.
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Any non-OK result code, such as a cancel, falls to the else branch and resolves with an
        // empty array, the same payload as an empty selection.
        if (resultCode == Activity.RESULT_OK) {
            ArrayList<NormalFile> fileList = intent.getParcelableArrayListExtra("ResultPickFILE");
            if (fileList == null || fileList.size() == 0) {
                if (this.callbackContext != null) {
                    PluginResult r = new PluginResult(PluginResult.Status.OK, new JSONArray());

                    this.callbackContext.sendPluginResult(r);
                }
                return;
            }
            PluginManager pluginManager = null;
            // The plugin manager is looked up reflectively on the concrete web view class: first
            // through a public getPluginManager method, then, if that yields nothing, through a
            // public pluginManager field.
            Class webViewClass = webView.getClass();
            try {
                //获得方法
                java.lang.reflect.Method method = webViewClass.getMethod("getPluginManager");
                pluginManager = (PluginManager) method.invoke(webView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            JSONArray result = new JSONArray();
            if (pluginManager == null) {
                try {
                    //获得字段
                    java.lang.reflect.Field f = webViewClass.getField("pluginManager");
                    pluginManager = (PluginManager) f.get(webView);
                } catch (Exception e) {

                }
            }
            // The File plugin converts absolute paths into the filesystem URLs used for localURL.
            FileUtils fileUtils = (FileUtils) pluginManager.getPlugin("File");
            for (NormalFile file : fileList) {
                File temp = new File(file.getPath());
                JSONObject object = new JSONObject();
                try {
                    object.put("name", temp.getName());
                    Uri uri = Uri.fromFile(temp);
                    object.put("fullPath", uri);
                    // Prefers the picker's own MIME type and falls back to a lookup by file path
                    // when it is empty.
                    if (TextUtils.isEmpty(file.getMimeType())) {
                        object.put("type", Util.getMimeType(temp.getAbsolutePath()));
                    } else {
                        object.put("type", file.getMimeType());
                    }
                    // lastModified is in milliseconds since the epoch (0 if unknown) and length is
                    // in bytes.
                    object.put("lastModifiedDate", temp.lastModified());
                    object.put("size", temp.length());
                    LocalFilesystemURL filesystemURL = fileUtils.filesystemURLforLocalPath(temp.getAbsolutePath());
                    // localURL is left out when the File plugin returns no mapping for the path.
                    if (filesystemURL != null) {
                        object.put("localURL", filesystemURL.toString());
                    }
                    result.put(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (this.callbackContext != null) {
                PluginResult r = new PluginResult(PluginResult.Status.OK, result);
                this.callbackContext.sendPluginResult(r);
            }
        } else {
            if (this.callbackContext != null) {
                PluginResult r = new PluginResult(PluginResult.Status.OK, new JSONArray());

                this.callbackContext.sendPluginResult(r);
            }
        }
    }
}
