/*
 * Cordova plugin that opens the app's own file browser, HCFileMainActivity, limited to any mix of
 * photo, video, audio and document categories, and returns the chosen files to the web layer.
 * execute first requests storage permission. The four single-category actions each enable one
 * flag, while "open" derives the flags from four string arguments and a list read from the Cordova
 * config. The callback context is stored so that onActivityResult can answer later: it may swap
 * images for 640x640 copies, builds one JSON object per path with name, URI, MIME type, time,
 * size, filesystem URL and thumbnail URL, and sends the array. Cancelled or empty picks yield an
 * empty array.
 */
package com.lorsabex.hcmobile.plugins.documentPick;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.lorsabex.hcmobile.HcmobileApp;
import com.lorsabex.hcmobile.plugins.documentPick.activity.HCFileMainActivity;
import com.lorsabex.hcmobile.plugins.documentPick.util.BitmapList;
import com.lorsabex.hcmobile.plugins.documentPick.util.HCConstants;
import com.lorsabex.hcmobile.plugins.file.BitmapUtil;
import com.lorsabex.hcmobile.plugins.file.FileUtils;
import com.lorsabex.hcmobile.plugins.file.LocalFilesystemURL;
import com.lorsabex.hcmobile.util.ImageUtil;
import com.lorsabex.hcmobile.util.Util;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginManager;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileManager extends CordovaPlugin {
    /**
     * Holds the context of the latest execute call; onActivityResult answers whichever call set it
     * last.
     */
    private CallbackContext callbackContext;

    /**
     * The .3gp/.3gpp extension is shared by audio and video, so these fixed types are assigned
     * from the path instead of from a MIME lookup.
     */
    private static final String AUDIO_3GPP = "audio/3gpp";
    private static final String VIDEO_3GPP = "video/3gpp";

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        this.callbackContext = callbackContext;
        // Dispatch waits for the permission Single; if it errors, the call is rejected and no
        // activity is started.
        Util.askPermission(cordova.getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, "选择图片需要读取文件权限").subscribe(new SingleObserver<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(Boolean aBoolean) {
                switch (action) {
                    case "photo":
                        open(true, false, false, false);
                        break;
                    case "video":
                        open(false, true, false, false);
                        break;
                    case "audio":
                        open(false, false, true, false);
                        break;
                    case "document":
                        open(false, false, false, true);
                        break;
                    case "open":
                        // Names of the config item tags; each category's enable decision below
                        // depends on whether a specific name is in this list.
                        List<String> list = Util.getCordovaConfigTagList("item", "name");
                        boolean isPicture = false;
                        boolean isVideo = false;
                        boolean isAudio = false;
                        boolean isDocument = false;
                        try {
                            // A category is enabled only when its argument equals "true" ignoring
                            // case and its name is absent from the list; when the name is present,
                            // a toast is shown and the flag stays false.
                            if ("true".equals(args.getString(0).toLowerCase())) {
                                if (list.contains("hcmobile-plugin-photoPicker")) {
                                    Toast.makeText(HcmobileApp.getApplication(), "请安装图片选择器插件", Toast.LENGTH_SHORT).show();
                                } else {
                                    isPicture = true;
                                }
                            }
                            if ("true".equals(args.getString(1).toLowerCase())) {
                                if (list.contains("hcmobile-plugin-videoPicker")) {
                                    Toast.makeText(HcmobileApp.getApplication(), "请安装视频选择器插件", Toast.LENGTH_SHORT).show();
                                } else {
                                    isVideo = true;
                                }
                            }
                            if ("true".equals(args.getString(2).toLowerCase())) {
                                if (list.contains("hcmobile-plugin-audioPicker")) {
                                    Toast.makeText(HcmobileApp.getApplication(), "请安装音频选择器插件", Toast.LENGTH_SHORT).show();
                                } else {
                                    isAudio = true;
                                }
                            }
                            if ("true".equals(args.getString(3).toLowerCase())) {
                                if (list.contains("hcmobile-plugin-documentPicker")) {
                                    Toast.makeText(HcmobileApp.getApplication(), "请安装文件选择器插件", Toast.LENGTH_SHORT).show();
                                } else {
                                    isDocument = true;
                                }
                            }
                        } catch (Exception e) {
                            // Any failure, e.g. only two arguments given, stops parsing at that
                            // point: flags already set (photo and video in that case) are kept and
                            // the rest stay false.
                            e.printStackTrace();
                        }
                        // With no category enabled, the picker is not opened; the return leaves
                        // onSuccess after the error is sent.
                        if (!isPicture && !isVideo && !isAudio && !isDocument) {
                            callbackContext.error("至少选择一种类型");
                            return;
                        }
                        open(isPicture, isVideo, isAudio, isDocument);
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
        return true;
    }

    private void open(boolean isPicture, boolean isVideo, boolean isAudio, boolean isDocument) {
        // Registering as the result callback before starting the activity makes Cordova deliver
        // its result to onActivityResult below.
        cordova.setActivityResultCallback(FileManager.this);
        Intent intent = new Intent(cordova.getActivity(), HCFileMainActivity.class);
        // Each category goes in as its own boolean extra keyed by HCConstants, which also supplies
        // the request code.
        intent.putExtra(HCConstants.FILE_Image, isPicture);
        intent.putExtra(HCConstants.FILE_VIDEO, isVideo);
        intent.putExtra(HCConstants.FILE_AUDIO, isAudio);
        intent.putExtra(HCConstants.FILE_DOCUMENT, isDocument);
        cordova.getActivity().startActivityForResult(intent, HCConstants.REQUESTCODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Non-OK results such as a cancel are answered with an empty array, the same payload as an
        // empty selection.
        if (resultCode == Activity.RESULT_OK) {
            ArrayList<String> fileList = intent.getStringArrayListExtra("list");
            if (fileList == null || fileList.size() == 0) {
                if (this.callbackContext != null) {
                    PluginResult r = new PluginResult(PluginResult.Status.OK, new JSONArray());

                    this.callbackContext.sendPluginResult(r);
                }
                return;
            }
            PluginManager pluginManager = null;
            // The plugin manager is found reflectively: first a public getPluginManager method,
            // then a public pluginManager field if the method gave nothing.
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
            // The File plugin maps absolute paths to the filesystem URLs used for localURL and
            // thumbLocalURL.
            FileUtils fileUtils = (FileUtils) pluginManager.getPlugin("File");
            for (String f : fileList) {
                // The thumbnail map is keyed by the path the picker returned, so it must be read
                // before f may be replaced by a scaled copy.
                String thumb = HCConstants.hashMapThumb.get(f);
                //非自带图片时，将图片缩放到 640x640 后再返回
                if (!BitmapList.isSelfImage) {
                    String mimeType = BitmapUtil.getMimeType(Uri.fromFile(new File(f)), cordova.getActivity());
                    if (mimeType.contains("image")) {
                        // When scaling produces an existing file, f now points at the copy, so the
                        // name, size, type and 300x300 thumbnail below all describe the scaled
                        // image rather than the original.
                        File newBitMap = ImageUtil.scaleBitMap(HcmobileApp.getApplication(), new File(f), 640, 640);
                        if (newBitMap != null && newBitMap.exists()) {
                            f = newBitMap.getAbsolutePath();
                        }
                    }
                }
                File temp = new File(f);
                JSONObject object = new JSONObject();
                try {
                    LocalFilesystemURL localFilesystemURL = fileUtils.filesystemURLforLocalPath(temp.getAbsolutePath());
                    object.put("name", temp.getName());
                    object.put("fullPath", Uri.fromFile(temp));
                    if (localFilesystemURL != null) {
                        object.put("localURL", localFilesystemURL.toString());
                    }
                    //3gp 文件按路径区分音频和视频
                    if (temp.getAbsoluteFile().toString().endsWith(".3gp") || temp.getAbsoluteFile().toString().endsWith(".3gpp")) {
                        // Only image paths are replaced, so f is still the picker path here; e.g.
                        // a .3gp path containing /audio/ becomes audio/3gpp, and any other .3gp
                        // path becomes video/3gpp.
                        if (f.contains("/audio/")) {
                            object.put("type", AUDIO_3GPP);
                        } else {
                            object.put("type", VIDEO_3GPP);
                        }
                    } else {
                        object.put("type", BitmapUtil.getMimeType(Uri.fromFile(temp), cordova.getActivity()));
                    }
                    object.put("lastModifiedDate", temp.lastModified());
                    object.put("size", temp.length());
                    // The type is read back from the object so that both the 3gp rule and the MIME
                    // lookup feed the thumbnail decisions below.
                    String type = object.getString("type");
                    // Application types get an empty thumbLocalURL.
                    if (type != null && type.contains("application")) {
                        object.put("thumbLocalURL", "");
                    }
                    //图片生成 300x300 缩略图
                    if (type != null && (type.contains("img") || type.contains("image"))) {
                        // Image thumbnails are generated fresh from f and take precedence over any
                        // entry in the thumbnail map.
                        File thumbFile = ImageUtil.scaleBitMap(cordova.getActivity(), new File(f), 300, 300);
                        if (thumbFile != null) {
                            localFilesystemURL = fileUtils.filesystemURLforLocalPath(thumbFile.getAbsolutePath());
                            object.put("thumbLocalURL", localFilesystemURL.toString());
                        }
                    } else if (thumb != null) {
                        // This inner try stops a failure in resolving the prepared thumbnail from
                        // dropping the whole entry; the object is then added without
                        // thumbLocalURL.
                        try {
                            temp = new File(thumb);
                            localFilesystemURL = fileUtils.filesystemURLforLocalPath(temp.getAbsolutePath());
                            if (type.contains("audio")) {
                                object.put("thumbLocalURL", "");
                            } else {
                                object.put("thumbLocalURL", localFilesystemURL.toString());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    result.put(object);
                } catch (JSONException e) {
                    // A JSON error drops only this file from the result.
                    e.printStackTrace();
                }
            }
            // The array is sent once, after every path in the list has been processed.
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
