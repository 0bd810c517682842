/*
 * Cordova plugin that opens a file preview for the web layer. execute starts X5 initialisation,
 * reads a JSON object holding a url from args[0] and an optional title from args[1], maps the
 * action name to a FileDisplayActivity type and launches it. A document opens in the in-app viewer
 * only when X5 has reported ready (mTbsCode 1); otherwise a system app is used. Every path returns
 * false, even after OK has been sent.
 */
package com.lorsabex.hcmobile.plugins.documentPreview;

import android.content.Context;
import android.text.TextUtils;

import com.lorsabex.hcmobile.HcmobileApp;
import com.lorsabex.hcmobile.util.AssetUtil;
import com.lorsabex.hcmobile.util.FileUtil;
import com.lorsabex.hcmobile.util.JsonUtil;
import com.lorsabex.hcmobile.util.Util;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class FileManager extends CordovaPlugin {


    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        Context context = cordova.getActivity();
        // X5 setup is asynchronous, so the first document request may still see mTbsCode other
        // than 1 and fall back to a system app.
        DocumentObserver.openX5(context);
        // Each argument is optional, and an absent one stays null.
        String jsonData = ((args != null && args.length() >= 1) ? args.get(0).toString() : null);
        String title = (args != null && args.length() >= 2) ? args.get(1).toString() : null;
        String fileIconUrl = (args != null && args.length() >= 3) ? args.get(2).toString() : null;
        String url = JsonUtil.getJsonString(jsonData, "url");

        // Bundled assets can't be opened as files, so the file's folder is copied to the cache
        // directory and the URL is rewritten to point at that copy.
        if (url != null && url.startsWith("file:///android_asset/")) {
            String assetName = url.substring("file:///android_asset/".length());
            // The file name (FileUtil.getFileNameFromUrl(url)[2]) and its "/" are cut off the
            // asset-relative name; a file at the top gives "", all assets.
            String topParent = assetName.substring(0, Math.max(0, assetName.length() - FileUtil.getFileNameFromUrl(url)[2].length() - 1));
            AssetUtil.cacheAssetFolder(topParent);

            // The copy keeps its asset-relative path under the cache directory, for example the
            // cache path joined with "www/docs/a.pdf".
            url = Util.pathAppend(HcmobileApp.getApplication().getCacheDir().getAbsolutePath(), assetName);
        }
        // Checked after the asset rewrite, so a missing or empty url ends with an error and no
        // screen opens.
        if (TextUtils.isEmpty(url)) {
            callbackContext.error("缺失参数");
            return false;
        }


        // Unknown actions keep -1 and reach the default error branch.
        int methodCode = -1;
        switch (action) {
            case "document":
                methodCode = 0;
                break;
            case "photo":
                methodCode = 1;
                break;
            case "video":
                methodCode = 2;
                break;
            case "audio":
                methodCode = 3;
                break;
        }

        switch (methodCode) {
            case 0:
                if (HcmobileApp.mTbsCode == 1) {
                    FileDisplayActivity.show(cordova.getActivity(), url, 3, "");
                    callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
                } else {
                    FileUtil.previewFileWithSystemApp(cordova.getActivity(), url);
                    callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
                }
                break;
            case 1:
                FileDisplayActivity.show(cordova.getActivity(), url, 2, "");
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
                break;
            case 2:
                // Only the video and audio actions pass the title on; photo and document pass an
                // empty one.
                FileDisplayActivity.show(cordova.getActivity(), url, 1, title);
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
                break;
            case 3:
                FileDisplayActivity.show(cordova.getActivity(), url, 0, title);
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
                break;
            default:
                if (callbackContext != null) {
                    callbackContext.error("缺失的方法 : " + action);
                }
                break;
        }
        return false;
    }
}
