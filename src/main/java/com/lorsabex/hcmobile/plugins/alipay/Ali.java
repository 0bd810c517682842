/*
 * Cordova plugin that lets JavaScript check for the Alipay app, start an Alipay payment, and share
 * text, images or links through the Alipay share SDK. On its first call, execute builds the shared
 * IAPApi and registers the plugin on EventBus, then dispatches on the action name. The share
 * methods build a SendMessageToZFB.Req and hand it to the api; the outcome comes back later as a
 * BaseResp through EventBus, and onEvent turns it into a success or error on mCallbackContext.
 * Payment runs PayTask.payV2 on a worker thread, which posts the result map to mHandler; mHandler
 * then replies on mCallbackContext. Every pay or share call overwrites mCallbackContext, so a
 * reply always goes to the most recent caller.
 */
package com.lorsabex.hcmobile.plugins.alipay;

import android.Manifest;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.alipay.share.sdk.openapi.APAPIFactory;
import com.alipay.share.sdk.openapi.APImageObject;
import com.alipay.share.sdk.openapi.APMediaMessage;
import com.alipay.share.sdk.openapi.APTextObject;
import com.alipay.share.sdk.openapi.APWebPageObject;
import com.alipay.share.sdk.openapi.BaseReq;
import com.alipay.share.sdk.openapi.BaseResp;
import com.alipay.share.sdk.openapi.IAPApi;
import com.alipay.share.sdk.openapi.SendMessageToZFB;
import com.google.gson.Gson;
import com.lorsabex.hcmobile.HcmobileApp;
import com.lorsabex.hcmobile.util.FileUtil;
import com.lorsabex.hcmobile.util.JsonUtil;
import com.lorsabex.hcmobile.util.Util;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plugin state lives across execute calls on the same instance, so api and mCallbackContext carry
 * over from one JavaScript call to the next.
 */
public class Ali extends CordovaPlugin {

    /**
     * Set lazily by the first execute and reused afterwards; the share methods and isIgnoreChannel
     * all dereference it, which works because execute creates it before dispatching any action.
     */
    private IAPApi api;
    /**
     * Callback of the latest pay or share request, read later by mHandler and onEvent; a second
     * request started before the first replies replaces it, and the first caller then never hears
     * back.
     */
    private CallbackContext mCallbackContext;

    /**
     * Message tag that pairs the pay thread's post with the matching branch in mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;

    /**
     * Receives the pay result posted by the worker thread in the pay action, so the callback is
     * sent from the handler rather than from the thread that ran payV2.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    try {
                        // Gson turns PayResult's fields into a JSON string, which is parsed back
                        // into a JSONObject so JavaScript receives an object rather than a quoted
                        // string.
                        PluginResult pluginResult = new PluginResult(
                                PluginResult.Status.OK,
                                new JSONObject(new Gson().toJson(payResult)));

                        pluginResult.setKeepCallback(false); //设置为true不会关闭监听回调；false会关闭
                        mCallbackContext.sendPluginResult(pluginResult);
                    } catch (JSONException e) {
                        // If the JSON conversion fails, the exception is only printed and the
                        // JavaScript side receives no callback for this payment.
                        e.printStackTrace();
                    }

                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    public boolean execute(String action, JSONArray data, CallbackContext callbackContext) throws JSONException {
        // The null check makes creation of the api and EventBus registration happen once per
        // plugin instance; without it the plugin would register with EventBus repeatedly.
        if (api == null) {
            String appKey = Util.getCordovaConfigTag("share_alipay_appKey", "value");
            // A leading underscore in the configured key is stripped, so "_abc" becomes "abc"; the
            // null check keeps a missing config entry from throwing here.
            if(appKey != null && appKey.startsWith("_")) {
                appKey = appKey.substring(1);
            }
            api = APAPIFactory.createZFBApi(HcmobileApp.getApplication(), appKey, false);
            // Registration is what lets onEvent receive BaseResp results from share requests;
            // onDestroy undoes it.
            EventBus.getDefault().register(this);
        }


        Log.e("查看参数", action);

        // The answer is delivered as the string "true" or "false" through success, not as a
        // boolean or an error.
        if (action.equals("isAlipayAppInstalled")) {

            if (!api.isZFBAppInstalled()) {
                callbackContext.success("false");
                return false;
            } else {
                callbackContext.success("true");
                return false;
            }
        } else if (!api.isZFBAppInstalled() && !action.equals("pay")) {
            callbackContext.error("支付宝未安装");
            return false;
        }


        // The first argument is read as text; a missing argument is caught and leaves null, which
        // the share and pay branches reject through their emptiness checks.
        String receiveResource = null;
        try {
            receiveResource = data.get(0).toString();
        } catch (Exception e) {
            //获取参数异常
        }
        final String jsonString = receiveResource;
        Log.d("sharelog", "share ali info: " + jsonString);
        // Returning true tells Cordova the action was accepted; the real result arrives later
        // through mHandler or onEvent.
        switch (action) {
            case "shareText":
                mCallbackContext = callbackContext;
                shareText(jsonString, callbackContext);
                return true;
            case "shareImage":
                mCallbackContext = callbackContext;
                shareImage(jsonString, callbackContext);
                return true;
            case "shareMusic":
                mCallbackContext = callbackContext;
                shareMusic(jsonString, callbackContext);
                return true;
            case "shareVideo":
                mCallbackContext = callbackContext;
                shareVideo(jsonString, callbackContext);
                return true;
            case "shareWebpage":
                mCallbackContext = callbackContext;
                shareWebpage(jsonString, callbackContext);
                return true;
            // getAuth always answers with an error and is reported as not handled.
            case "getAuth":
                if (callbackContext != null) {
                    callbackContext.error("还没有实现此功能 sorry");
                }
                return false;
            case "pay":
                mCallbackContext = callbackContext;
                // TextUtils.isEmpty already covers null, so an absent or empty order string goes
                // to the error branch.
                if (jsonString != null && !TextUtils.isEmpty(jsonString)) {
                    Runnable payRunnable = new Runnable() {

                        @Override
                        public void run() {
                            // payV2 blocks until the payment flow ends, which is why it runs on
                            // its own thread instead of the thread that called execute.
                            PayTask alipay = new PayTask(cordova.getActivity());
                            Map<String, String> result = alipay.payV2(jsonString, true);

                            Message msg = new Message();
                            msg.what = SDK_PAY_FLAG;
                            msg.obj = result;
                            // Hands the result map back through mHandler, which builds the
                            // JavaScript reply.
                            mHandler.sendMessage(msg);
                        }
                    };
                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                    return true;
                } else {
                    // mCallbackContext was set to this call's callback just above, so the error
                    // reaches the current caller.
                    mCallbackContext.error("参数不正确");
                    return false;
                }
            default:
                return false;
        }
    }

    /**
     * Request events are accepted and ignored; only responses produce a reply.
     */
    @Subscribe
    public void onEvent(BaseReq req) {
    }

    /**
     * Maps the share SDK's error code to a reply: 0 is success; -2, -3, -4 and any other code
     * become errors with their own message.
     */
    @Subscribe
    public void onEvent(BaseResp baseResp) {
        // Nothing to answer if no pay or share call has stored a callback yet.
        if (mCallbackContext == null) return;
        switch (baseResp.errCode) {
            case -4:
                mCallbackContext.error("权限验证失败");
                break;
            case -3:
                mCallbackContext.error("发送失败");
                break;
            case 0:
                mCallbackContext.success("发送成功");
                break;
            case -2:
                mCallbackContext.error("发送取消");
                break;
            default:
                mCallbackContext.error("未知错误");
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Registration only happens inside execute, so the plugin may be destroyed without ever
        // having registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Text sharing asks for no permissions and sets no transaction; the result still comes back
     * through onEvent.
     */
    private void shareText(String message, CallbackContext callbackContext) {
        // An absent or empty "text" field ends the call with an error before any request is sent.
        String text = JsonUtil.getJsonString(message, "text");
        if (TextUtils.isEmpty(text)) {
            callbackContext.error("获取参数异常");
            return;
        }
        APTextObject textObject = new APTextObject();
        textObject.text = text;

        APMediaMessage mediaMessage = new APMediaMessage();
        mediaMessage.mediaObject = textObject;
        SendMessageToZFB.Req req = new SendMessageToZFB.Req();
        req.message = mediaMessage;
        api.sendReq(req);
    }

    private void shareImage(String jsonMsg, CallbackContext callbackContext) {
        if (TextUtils.isEmpty(jsonMsg)) {
            callbackContext.error("获取参数异常");
            return;
        }

        mCallbackContext = callbackContext;

        // Candidate images in order: the single shareImage value first, then each non-empty entry
        // of shareImageArray; only the first entry is shared.
        List<String> list = new ArrayList<>();

        String shareImage = JsonUtil.getJsonString(jsonMsg, "shareImage");
        if (!TextUtils.isEmpty(shareImage)) {
            list.add(shareImage);
        }
        String jsonArray = JsonUtil.getJsonString(jsonMsg, "shareImageArray");
        // A malformed array is printed and skipped, leaving whatever shareImage added.
        if (jsonArray != null) {
            try {
                JSONArray array = new JSONArray(jsonArray);
                if (array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        String url = array.getString(i);
                        if (!TextUtils.isEmpty(url)) {
                            list.add(url);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // askPermission yields a single Boolean; map runs after the permission request emits, and
        // any exception thrown there goes to onError instead of onSuccess.
        Util.askPermission(cordova.getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE}, "需要权限")
                .map(new Function<Boolean, String>() {
                    @Override
                    public String apply(Boolean result) throws Exception {
                        // With no image from either field, this exception becomes the "未知错误" reply
                        // in onError.
                        if (list.size() < 1) {
                            throw new RuntimeException("缺失图片参数");
                        }

                        // Turns the Cordova file reference into a string that onSuccess treats as
                        // a web URL when it starts with http, and as an absolute file path
                        // otherwise.
                        return FileUtil.cdvFileToLocal(webView, list.get(0));
                    }
                })
                .subscribe(new SingleObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(String path) {
                        APMediaMessage mediaMessage = new APMediaMessage();
                        // The "http" prefix also matches https URLs, which are passed to the SDK
                        // by URL without being downloaded.
                        if (path.startsWith("http")) {
                            APImageObject imageObject = new APImageObject();
                            imageObject.imageUrl = path;
                            mediaMessage.mediaObject = imageObject;
                        } else {
                            //这个是图片绝对路径
                            if (new File(path).exists()) {
                                APImageObject imageObject = new APImageObject();
                                imageObject.imagePath = path;
                                mediaMessage.mediaObject = imageObject;
                            } else {
                                // A missing local file is reported twice, once as a toast to the
                                // user and once as an error to JavaScript, and nothing is sent.
                                Toast.makeText(webView.getContext(), "选择的文件不存在", Toast.LENGTH_SHORT).show();
                                if (callbackContext != null) {
                                    callbackContext.error("选择的文件不存在");
                                }
                                return;
                            }
                        }
                        SendMessageToZFB.Req req = new SendMessageToZFB.Req();
                        req.message = mediaMessage;


                        // The transaction is "image" followed by the current epoch milliseconds,
                        // so two image shares within the same millisecond get the same tag.
                        req.transaction = "image" + System.currentTimeMillis();
                        api.sendReq(req);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        throwable.printStackTrace();
                        if (callbackContext != null) {
                            // The throwable's message is appended, so JavaScript can tell a
                            // missing image from a permission or conversion failure.
                            callbackContext.error("未知错误: " + throwable.getMessage());
                        }
                    }
                });
    }

    /**
     * Music is shared as a web page link: only a URL that resolves to http(s) is accepted, and
     * local files are rejected in map.
     */
    private void shareMusic(String jsonString, CallbackContext callbackContext) {
        if (TextUtils.isEmpty(jsonString)) {
            callbackContext.error("获取参数异常");
            return;
        }

        // All fields are read before the permission request; the final lambdas capture them, and
        // any absent field stays null.
        String musicUrl = JsonUtil.getJsonString(jsonString, "musicUrl");
        String title = JsonUtil.getJsonString(jsonString, "title");
        String description = JsonUtil.getJsonString(jsonString, "description");
        String musicDataUrl = JsonUtil.getJsonString(jsonString, "musicDataUrl");
        String thumbImage = JsonUtil.getJsonString(jsonString, "thumbImage");
        String musicLowBandUrl = JsonUtil.getJsonString(jsonString, "musicLowBandUrl");


        mCallbackContext = callbackContext;
        Util.askPermission(cordova.getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE}, "需要权限")
                .map(new Function<Boolean, String>() {
                    @Override
                    public String apply(Boolean result) throws Exception {
                        // The URL is resolved only after permissions are settled; an empty result
                        // and a non-http result each raise their own exception, which onError
                        // reports.
                        String musicUrlLocal = FileUtil.cdvFileToLocal(webView, musicUrl);
                        if (TextUtils.isEmpty(musicUrlLocal)) {
                            throw new RuntimeException("缺失 musicUrl 参数");
                        } else if (musicUrlLocal.startsWith("http")) {
                            return musicUrlLocal;
                        } else {
                            throw new RuntimeException("只能分享在线视频");
                        }
                    }
                })
                .subscribe(new SingleObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(String musicUrlLocal) {
                        // 1、初始化一个APWebPageObject，填充网页链接url
                        APWebPageObject mediaObject = new APWebPageObject();
                        mediaObject.webpageUrl = musicUrlLocal;

                        // 2、初始化一个APMediaMessage，填充标题、描述和mediaObject。注意传入的mediaObject为第1步初始化的mediaObject
                        APMediaMessage msg = new APMediaMessage();
                        msg.title = title;
                        msg.description = description;
                        msg.mediaObject = mediaObject;

                        // Only web thumbnails are attached; a local thumbnail path is silently
                        // dropped and the share goes out without one.
                        if (thumbImage != null && thumbImage.startsWith("http")) {
                            msg.thumbUrl = thumbImage;//缩略图只用网络地址
                        }

                        // 3、初始化一个SendMessageToZFB.Req，填充message和transaction
                        SendMessageToZFB.Req req = new SendMessageToZFB.Req();
                        req.message = msg;
                        // Music, video and web page shares all use the "webpage" prefix plus epoch
                        // milliseconds as their transaction.
                        req.transaction = "webpage" + System.currentTimeMillis();

                        //旧版支付宝设置 scene 为 0
                        if (isIgnoreChannel()) {
                            // For app versions below 101 the scene is forced to 0; newer versions
                            // keep the request's default scene.
                            req.scene = 0;
                        }

                        // 4、调接口
                        api.sendReq(req);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        throwable.printStackTrace();
                        // Same error path as the other shares: the message from map's exception,
                        // or from the permission request, is appended to the reply.
                        callbackContext.error("未知错误: " + throwable.getMessage());
                    }
                });
    }

    /**
     * Video follows the same pipeline as shareMusic, keyed on videoUrl: an online link is required
     * and it is sent as a web page object.
     */
    private void shareVideo(String jsonString, CallbackContext callbackContext) {
        if (TextUtils.isEmpty(jsonString)) {
            callbackContext.error("获取参数异常");
            return;
        }

        String videoUrl = JsonUtil.getJsonString(jsonString, "videoUrl");
        String title = JsonUtil.getJsonString(jsonString, "title");
        String description = JsonUtil.getJsonString(jsonString, "description");
        String thumbImage = JsonUtil.getJsonString(jsonString, "thumbImage");
        mCallbackContext = callbackContext;

        Util.askPermission(cordova.getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE}, "需要权限")
                .map(new Function<Boolean, String>() {
                    @Override
                    public String apply(Boolean result) throws Exception {
                        // A local or non-http video path fails here, so only links that can be
                        // opened online reach the SDK.
                        String videoUrlLocal = FileUtil.cdvFileToLocal(webView, videoUrl);
                        if (TextUtils.isEmpty(videoUrlLocal)) {
                            throw new RuntimeException("缺失 videoUrl 参数");
                        } else if (videoUrlLocal.startsWith("http")) {
                            return videoUrlLocal;
                        } else {
                            throw new RuntimeException("只能分享在线视频");
                        }

                    }
                }).subscribe(new SingleObserver<String>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onSuccess(String videoUrlLocal) {
                // 1、初始化一个APWebPageObject，填充网页链接url
                APWebPageObject mediaObject = new APWebPageObject();
                mediaObject.webpageUrl = videoUrlLocal;

                // 2、初始化一个APMediaMessage，填充标题、描述和mediaObject。注意传入的mediaObject为第1步初始化的mediaObject
                APMediaMessage msg = new APMediaMessage();
                msg.title = title;
                msg.description = description;
                msg.mediaObject = mediaObject;

                // As with music, a thumbnail is set only when it is a web address.
                if (thumbImage != null && thumbImage.startsWith("http")) {
                    msg.thumbUrl = thumbImage;//缩略图只用网络地址
                }

                // 3、初始化一个SendMessageToZFB.Req，填充message和transaction
                SendMessageToZFB.Req req = new SendMessageToZFB.Req();
                req.message = msg;
                // Version check and scene override match the music path, so the three link-style
                // shares behave alike on older app versions.
                req.transaction = "webpage" + System.currentTimeMillis();
                //旧版支付宝设置 scene 为 0
                if (isIgnoreChannel()) {
                    req.scene = 0;
                }

                // 4、调接口
                api.sendReq(req);
            }

            @Override
            public void onError(Throwable throwable) {
                throwable.printStackTrace();
                callbackContext.error("未知错误: " + throwable.getMessage());
            }
        });
    }

    /**
     * Web page sharing uses the same permission, resolution and request steps as video and music,
     * keyed on webpageUrl, with its own error text for non-http links.
     */
    private void shareWebpage(String jsonString, CallbackContext callbackContext) {
        if (TextUtils.isEmpty(jsonString)) {
            callbackContext.error("获取参数异常");
            return;
        }

        String webpageUrl = JsonUtil.getJsonString(jsonString, "webpageUrl");
        String title = JsonUtil.getJsonString(jsonString, "title");
        String description = JsonUtil.getJsonString(jsonString, "description");
        String thumbImage = JsonUtil.getJsonString(jsonString, "thumbImage");

        mCallbackContext = callbackContext;

        Util.askPermission(cordova.getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE}, "需要权限")
                .map(new Function<Boolean, String>() {
                    @Override
                    public String apply(Boolean result) throws Exception {
                        // A Cordova file reference that resolves to a local path fails with
                        // "只能分享在线网页", since only online pages can be shared.
                        String webpageUrlLocal = FileUtil.cdvFileToLocal(webView, webpageUrl);
                        if (TextUtils.isEmpty(webpageUrlLocal)) {
                            throw new RuntimeException("缺失 webpageUrl 参数");
                        } else if (webpageUrlLocal.startsWith("http")) {
                            return webpageUrlLocal;
                        } else {
                            throw new RuntimeException("只能分享在线网页");
                        }
                    }
                })
                .subscribe(new SingleObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(String webpageUrlLocal) {
                        // 1、初始化一个APWebPageObject，填充网页链接url
                        APWebPageObject mediaObject = new APWebPageObject();
                        mediaObject.webpageUrl = webpageUrlLocal;

                        // 2、初始化一个APMediaMessage，填充标题、描述和mediaObject。注意传入的mediaObject为第1步初始化的mediaObject
                        APMediaMessage msg = new APMediaMessage();
                        msg.title = title;
                        msg.description = description;
                        msg.mediaObject = mediaObject;

                        // A thumbnail is added only for http(s) addresses; otherwise the message
                        // carries just title, description and link.
                        if (thumbImage != null && thumbImage.startsWith("http")) {
                            msg.thumbUrl = thumbImage;//缩略图只用网络地址
                        }

                        // 3、初始化一个SendMessageToZFB.Req，填充message和transaction
                        SendMessageToZFB.Req req = new SendMessageToZFB.Req();
                        req.message = msg;
                        req.transaction = "webpage" + System.currentTimeMillis();
                        //旧版支付宝设置 scene 为 0
                        if (isIgnoreChannel()) {
                            // Same scene override as the other link shares, decided by
                            // isIgnoreChannel at send time.
                            req.scene = 0;
                        }

                        // 4、调接口
                        api.sendReq(req);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        throwable.printStackTrace();
                        callbackContext.error("未知错误: " + throwable.getMessage());
                    }
                });
    }

    //支付宝版本号是否低于 101
    private boolean isIgnoreChannel() {
        // Reads the installed app's version code on each call, so a version code of 100 returns
        // true and 101 returns false; the api must already exist, which execute ensures.
        return api.getZFBVersionCode() < 101;
    }
}
