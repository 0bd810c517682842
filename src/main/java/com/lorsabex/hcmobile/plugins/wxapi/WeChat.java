/*
 * Connects JavaScript calls from a Cordova web view to the WeChat SDK: it checks whether WeChat is
 * installed, starts login, shares text, images, music, video and web pages, sends payment requests
 * and clears stored login data. execute re-reads the app id and secret and re-registers the API on
 * every call. It then keeps the callback in the static mCallbackContext, where code outside
 * execute can reach it, and dispatches by action name. Sharing packs the fields into a
 * SerializableMap and starts an activity found by class name, passing a type code. Images become
 * file paths and thumbnails become byte arrays first, on another thread or handler.
 */
package com.lorsabex.hcmobile.plugins.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.lorsabex.hcmobile.HcmobileApp;
import com.lorsabex.hcmobile.net.DownInfo;
import com.lorsabex.hcmobile.net.HttpManager;
import com.lorsabex.hcmobile.util.FileUtil;
import com.lorsabex.hcmobile.util.Util;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * Description:  微信 微信操作  微信登录、分享、支付
 *
 */
public class WeChat extends CordovaPlugin {
    private String TAG = "WeChat";
    /**
     * Replaced on every execute call, so pay always sends through the instance created for the
     * current call.
     */
    private IWXAPI api;
    /**
     * Static, so it is shared by every plugin instance and overwritten by each action that passes
     * the install check; later error reports in shareImage and pay go to whichever call stored it
     * last.
     */
    public static CallbackContext mCallbackContext;
    @Override
    public boolean execute(String action, final JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Runs before any action, even isWXAppInstalled, storing the configured values in static
        // Constants fields that createWXAPI and registerApp then use.
        Constants.APPID = Util.getCordovaConfigTag("share_wechat_appKey","value");
        Constants.APPSECRET = Util.getCordovaConfigTag("share_wechat_secret","value");
        api = WXAPIFactory.createWXAPI(cordova.getActivity(), Constants.APPID, false);
        api.registerApp(Constants.APPID);
        // Reports the result as the string "true" or "false" through success and never through
        // error, so the caller can test for the app without a failure path.
        if (action.equals("isWXAppInstalled")) {
            if (!api.isWXAppInstalled()) {
                callbackContext.success("false");
                return true;
            }
            callbackContext.success("true");
            return true;
        }
        // Every other action needs WeChat; the error callback is sent and execute returns false.
        if (!api.isWXAppInstalled()) {
            callbackContext.error("未安装微信");
            return false;
        }
        // Stored before dispatch so the helpers below report errors on this call's context.
        mCallbackContext = callbackContext;
        if (action.equals("getAuth")) {
            auth();        //微信登录
        } else if (action.equals("shareText")) {
            shareText(args);    //分享文本
        } else if (action.equals("shareImage")) {
            shareImage(args);
        } else if (action.equals("shareMusic")) {
            shareMusic(args);
        } else if (action.equals("shareVideo")) {
            shareVideo(args);
        } else if (action.equals("shareWebpage")) {
            shareWebPage(args);
        } else if (action.equals("pay")) {
            pay(args);
        } else if (action.equals("logout")) {
            // Checks for the token key before clearing, so the message can tell a stored session
            // apart from none; clear removes every key in WeChat_Auth, and apply writes
            // asynchronously.
            SharedPreferences auth = cordova.getActivity().getSharedPreferences("WeChat_Auth", Context.MODE_PRIVATE);
            boolean login = auth.contains(Constants.ACCESS_TOKEN);
            auth.edit().clear().apply();
            if (login){
                callbackContext.success("登出成功");
            }else {
                callbackContext.success("还没有登陆");
            }
            return true;
        } else {
            // An unknown action returns false without calling the callback.
            return false;
        }
        // Login and share actions return true at once; any result arrives later through
        // mCallbackContext, or not at all.
        return true;
    }

    /**
     * Only the GET_AUTH code is passed to the login activity; no map extra is attached.
     */
    private void auth() throws JSONException {
        Intent intent = new Intent(cordova.getActivity(), WXLoginActivity.class);
        intent.putExtra("params", Constants.GET_AUTH);
        cordova.getActivity().startActivity(intent);
    }

    /***
     * 分享文本
     */
    private void shareText(JSONArray args) throws JSONException {
        // Needs both scene and text, otherwise nothing happens and the callback is never called;
        // scene must be a JSON integer, since a string such as "1" makes the Integer cast throw
        // ClassCastException.
        if (args != null && args.length() > 0){
            JSONObject object = args.getJSONObject(0);
            if (object.has("scene") && object.has("text")){
                SerializableMap myMap = new SerializableMap();
                Map<String,Object> map = new HashMap<String,Object>();
                map.put("scene",changeScene((Integer)object.get("scene")));
                map.put("text",object.get("text"));
                myMap.setMap(map);
                startActivity(Constants.SHARE_TEXT,myMap,getEnterActivity());
            }
        }
    }

    /**
     * 获取wxapi.WXEntryActivity 的Class
     */
    public Class<Activity> getEnterActivity() {
        // Builds the name from the application package, so package a.b yields
        // a.b.wxapi.WXEntryActivity; if that class cannot be loaded the method returns null, and
        // that null is passed on as the intent target.
        try {
            //noinspection unchecked
            return (Class<Activity>) Class.forName(HcmobileApp.getApplication().getPackageName() + ".wxapi.WXEntryActivity");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /***
     * 分享图片
     */
    private void shareImage(JSONArray args) throws JSONException {
        if (args != null && args.length() > 0){
            JSONObject object = args.getJSONObject(0);
            // Only shareImage is required here; scene and thumbImage are read later inside run,
            // where a missing key raises JSONException that is only printed.
            if (object.has("shareImage")) {
                SerializableMap myMap = new SerializableMap();
                Map<String, Object> map = new HashMap<String, Object>();
                // Storage permissions are requested first; a false result in onSuccess ends the
                // share silently.
                Util.askPermission(cordova.getActivity(),
                        new String[]{
                                "android.permission.READ_EXTERNAL_STORAGE",
                                "android.permission.WRITE_EXTERNAL_STORAGE"
                        }, "").subscribe(new SingleObserver<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(Boolean aBoolean) {
                        if (aBoolean) {
                            // Image loading, which may download or decode data, is posted to the
                            // getExtHandle handler instead of running inside onSuccess.
                            HcmobileApp.getExtHandle().post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        map.put("scene", changeScene((Integer) object.get("scene")));
                                        map.put("shareImage", processImage(object.getString("shareImage")));
                                        map.put("thumbImage", processThumbImage(object.getString("thumbImage")));
                                        myMap.setMap(map);
                                        startActivity(Constants.SHARE_IMG, myMap, getEnterActivity());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Permission failure shows a toast through the getHandle handler; the
                        // JavaScript callback is not called.
                        HcmobileApp.getHandle().post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(cordova.getActivity(), "读写文件权限获取失败,请在设置中打开", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
            }else {
                // Reached only when the shareImage key is absent.
                mCallbackContext.error("图片地址不可为空或图片过大");
            }
        }
    }

    /***
     * 分享音乐
     */
    private void shareMusic(JSONArray args) throws JSONException {
        share(args, Constants.SHARE_MUSIC);
    }

    /***
     * 分享视频
     */
    private void shareVideo(JSONArray args) throws JSONException {
        share(args, Constants.SHARE_VIDEO);
    }

    /***
     * 分享网页
     */
    private void shareWebPage(JSONArray args) throws JSONException {
        share(args, Constants.SHARE_WEBPAGE);
    }

    /***
     *
     * @param args 前端传回的参数
     * @param params 分享类型
     * @throws JSONException
     */
    private void share(JSONArray args, final int params) throws JSONException {
        // getString for thumbImage runs here and throws JSONException out of execute if the key is
        // missing; title and description are read with get, which also throws when absent.
        if (args != null && args.length() > 0){
            final JSONObject object = args.getJSONObject(0);
            final SerializableMap myMap = new SerializableMap();
            final Map<String,Object> map = new HashMap<String,Object>();
            final String thumbImage = object.getString("thumbImage");
            map.put("scene",changeScene((Integer)object.get("scene")));
            map.put("title",object.get("title"));
            map.put("description",object.get("description"));
            // The thumbnail may be downloaded, so it and the type-specific fields are handled on a
            // new thread; any exception there, such as a missing musicUrl, is printed and no
            // activity is started.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        map.put("thumbImage", processThumbImage(thumbImage));
                        // params selects which extra keys are copied; any other code adds none.
                        switch (params) {
                            case Constants.SHARE_MUSIC:
                                map.put("musicUrl", object.get("musicUrl"));
                                map.put("musicDataUrl", object.get("musicDataUrl"));
                                map.put("musicLowBandUrl", object.get("musicLowBandUrl"));
                                map.put("musicLowBandDataUrl", object.get("musicLowBandDataUrl"));
                                break;
                            case Constants.SHARE_VIDEO:
                                map.put("videoUrl", object.get("videoUrl"));
                                map.put("videLowBandUrl", object.get("videLowBandUrl"));
                                break;
                            case Constants.SHARE_WEBPAGE:
                                map.put("webpageUrl", object.get("webpageUrl"));
                                break;
                            default:
                                break;
                        }
                        myMap.setMap(map);
                        startActivity(params, myMap, getEnterActivity());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /***
     * 微信支付
     */
    private void pay(JSONArray args) throws JSONException {
        // All seven keys must be present; getString turns a numeric value such as a timestamp into
        // its string form.
        if (args != null && args.length() >= 1) {              //参数可以一个或多个
            JSONObject obj = args.getJSONObject(0);
            if (obj.has("appid") && obj.has("partnerid") && obj.has("prepayid") && obj.has("noncestr") &&
                    obj.has("timestamp") && obj.has("package") && obj.has("sign")) {
                PayReq req = new PayReq();
                req.appId = obj.getString("appid");
                req.partnerId = obj.getString("partnerid");
                req.prepayId = obj.getString("prepayid");
                req.nonceStr = obj.getString("noncestr");
                req.timeStamp = obj.getString("timestamp");
                req.packageValue = obj.getString("package");
                req.sign = obj.getString("sign");
                // No callback is sent here; the payment outcome is not reported by this method.
                api.sendReq(req);
            } else {
                mCallbackContext.error("缺少参数");
            }
        } else {
            mCallbackContext.error("参数错误");
        }
    }

    /**
     * Both extras travel under the keys params and map, so the target activity receives the type
     * code and the packed fields together.
     */
    private void startActivity(int params, SerializableMap myMap, Class<?> activityClass){
        Intent intent = new Intent(cordova.getActivity(), activityClass);
        intent.putExtra("params", params);
        intent.putExtra("map", myMap);
        cordova.getActivity().startActivity(intent);
    }

    /***
     * 处理thumbImage
     */
    private byte[] processThumbImage(String thumbImage) {
        if (URLUtil.isHttpUrl(thumbImage) || URLUtil.isHttpsUrl(thumbImage)) {
            return getDataFromURL(thumbImage);
        } else if (thumbImage.startsWith("/")) {
            return fileToArray(new File(thumbImage));
        } else if (thumbImage.startsWith("cdvfile://")) {
            return fileToArray(new File(FileUtil.cdvFileToLocal(webView, thumbImage)));
        } else if (thumbImage.startsWith("file://")) {
            return fileToArray(new File(thumbImage.substring(7, thumbImage.length())));
        }
        if (isBase64(thumbImage)) {
            return Base64.decode(thumbImage.substring(thumbImage.indexOf(",") + 1), Base64.DEFAULT);
        }
        return null;
    }

    /***
     * 处理image
     */
    private String processImage(String image) {
        // Returns a path, not bytes; unlike the thumbnail, base64 is tested before the path forms,
        // and remote and base64 images are written to the cache as files.
        if (URLUtil.isHttpUrl(image) || URLUtil.isHttpsUrl(image)) {
            return saveBitmapToFile(OKHttp.get(image));
        } else if (isBase64(image)) {
            return saveBitmapToFile(decodeBase64ToBitmap(image));
        } else if (image.startsWith("/")) {
            return new File(image).getAbsolutePath();
        } else if (image.startsWith("cdvfile://")) {
            return FileUtil.cdvFileToLocal(webView, image);
        } else if (image.startsWith("file://")) {
            return image.substring(7, image.length());
        }
        return null;
    }

    /**
     * 把base64 转bitmap
     */
    private Bitmap decodeBase64ToBitmap(String string) {
        byte[] bitmapArray;
        // Drops everything up to the first comma, so data:image/png;base64,AAAA becomes AAAA; with
        // no comma, indexOf gives -1 and the whole string is kept.
        bitmapArray = Base64.decode(string.substring(string.indexOf(",") + 1), Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bitmapArray, 0,
                bitmapArray.length);
    }

    /**
     * 字节流生产文件
     */
    private String saveBitmapToFile(Bitmap bitmap) {
        // Returns null when the cache directory cannot be made or the bitmap is null; PNG is
        // lossless, so the quality argument 90 has no effect.
        File pictureFile = getOutputMediaFile();
        if (pictureFile == null) {
            return null;
        }
        if (bitmap == null) {
            return null;
        }
        try {
            FileOutputStream fos = new FileOutputStream(pictureFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.close();
        } catch (FileNotFoundException e) {
            Log.d(TAG, "File not found: " + e.getMessage());
        } catch (IOException e) {
            Log.d(TAG, "Error accessing file: " + e.getMessage());
        }
        return pictureFile.getAbsolutePath();
    }

    /**
     * 获得API缓存路径
     */
    private File getOutputMediaFile() {
        // Files go to the app's external cache directory and are named by the current minute, so
        // two images saved within the same minute share a name and the second overwrites the
        // first.
        File mediaStorageDir = cordova.getActivity().getExternalCacheDir();
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }
        String timeStamp = new SimpleDateFormat("ddMMyyyy_HHmm").format(new Date());
        return new File(mediaStorageDir.getPath() + File.separator + timeStamp + ".jpg");
    }

    /***
     * 从网络上获取图片文件转byte
     */
    public byte[] getDataFromURL(String pathUrl) {
        // thumbCount++ % 5 cycles through five file names (suffix 0 to 4), so downloaded thumbnails reuse
        // at most five files.
        Map<String, File> urlToFile = Collections.singletonMap(pathUrl,
                FileUtil.getRandomFilePath(HcmobileApp.getApplication(), "share_wechat_omg" + thumbCount++ % 5, "png", false));
        // Bytes come from the first download entry's local file; if reading fails for any reason,
        // the bundled asset mobileLog.png is returned instead, and null only if that also fails.
        DownInfo downInfo = HttpManager.fileDownLoadAsy(urlToFile).get(0);
        try {
            return PubAction.toByteArray(new FileInputStream(downInfo.localFilePath));
        } catch (Exception e) {
            e.printStackTrace();
            try {
                return PubAction.toByteArray(HcmobileApp.getApplication().getAssets().open("mobileLog.png"));
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Static and never reset, so the five-name rotation continues across every plugin instance.
     */
    private static int thumbCount = 0;

    /***
     * 判断是否是base64字符串
     */
    public static boolean isBase64(String imageBase64) {
        // Counts as base64 only if the decoded bytes form a bitmap; the prefix up to the comma is
        // removed only when the string starts with data, and any decoding exception yields false.
        byte[] imageData;
        try {
            imageData = Base64.decode(imageBase64.startsWith("data") ? imageBase64.substring(imageBase64.indexOf(",") + 1) : imageBase64, Base64.DEFAULT);
            Bitmap bmp = BitmapFactory.decodeByteArray(imageData, 0,
                    imageData.length);
            if (bmp != null) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    // 把文件转换成二进制
    private byte[] fileToArray(File file) {
        // Reads the file in 1024-byte chunks; returns null when the path is not a regular file or
        // when reading throws IOException.
        if (file.isFile()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                byte[] buffer = new byte[1024];
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                int len;
                while ((len = fis.read(buffer)) != -1) {
                    bos.write(buffer, 0, len);
                }
                Base64.encodeToString(bos.toByteArray(),
                        Base64.NO_PADDING);
                return bos.toByteArray();
            } catch (IOException e1) {
                e1.printStackTrace();
            }

        } else {
            System.out.println("文件不存在！");
        }
        return null;
    }

    /***
     * 把前端传过来的分享类型转换
     */
    private int changeScene(int scene) {
        // The default label falls into the session case, so any unrecognized scene value is sent
        // as WXSceneSession.
        switch (scene) {
            default:
            case Constants.WechatSession:
                return SendMessageToWX.Req.WXSceneSession;
            case Constants.WechatTimeLine:
                return SendMessageToWX.Req.WXSceneTimeline;
            case Constants.WechatFavorite:
                return SendMessageToWX.Req.WXSceneFavorite;
        }
    }
}
