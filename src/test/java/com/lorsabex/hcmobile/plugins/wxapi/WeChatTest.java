/*
 * Drives the WeChat plug-in from the page's side through AppRun and checks both what reaches
 * WeChat and what comes back to the page. Each test installs WeChat at an API level with WeChatApp
 * and calls an action with call or exec. It then rebuilds the request WeChat was sent from the
 * extras of the started intent. Where the flow goes on, it hands a WeChat response to an entry
 * activity and awaits the page's answer under the id exec returned. The intent read back is the
 * one the preceding call caused, so reads follow the calls that start them.
 */
package com.lorsabex.hcmobile.plugins.wxapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.lorsabex.hcmobile.AppRun;
import com.selnevan.boxassistand.wxapi.WXEntryActivity;
import com.selnevan.boxassistand.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

// Real bitmap decoding: isBase64 tells images by whether they decode.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class WeChatTest {
    /**
     * The API level every test here hands to WeChatApp.install; EntryActivitiesTest installs a
     * different level to reach its refusal path.
     */
    static final int SUPPORT_API = 654314752;
    /**
     * Base64 text of a small image, used both inside data URLs and as file bytes; the thumb checks
     * compare thumbData with its decoded bytes.
     */
    static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC";

    /**
     * setup runs the activity through its launch steps with the given intent, as Android would
     * start it, and returns it so the test can check isFinishing.
     */
    static <T extends Activity> T entry(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * fromBundle reads back the SendMessageToWX request from the extras of the intent started for
     * WeChat's package, so the test sees exactly what WeChat was handed.
     */
    static SendMessageToWX.Req sentToWeChat() throws InterruptedException {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.fromBundle(WeChatApp.started(WeChatApp.PACKAGE).getExtras());
        return req;
    }

    static String pkg() {
        return RuntimeEnvironment.getApplication().getPackageName();
    }

    @Test
    public void installedCheckAndPayThroughWXPayEntryActivity() throws Exception {
        AppRun app = new AppRun();
        // Before install the check answers false, and pay stops at the install check before it
        // looks at its arguments.
        assertEquals("sfalse", app.call("WeChat", "isWXAppInstalled").message);
        assertEquals("s未安装微信", app.call("WeChat", "pay").message);
        WeChatApp.install(SUPPORT_API);
        assertEquals("strue", app.call("WeChat", "isWXAppInstalled").message);
        // Once WeChat is installed, pay with no argument is a parameter error and an object
        // holding only appid is a missing-parameter error, so the argument checks come after the
        // install check.
        assertEquals("s参数错误", app.call("WeChat", "pay").message);
        assertEquals("s缺少参数", app.call("WeChat", "pay", new JSONObject().put("appid", "wx0")).message);

        // exec returns an id rather than an answer, because pay is answered only after WeChat
        // replies through WXPayEntryActivity.
        String id = app.exec("WeChat", "pay", "[{\"appid\":\"wx0000000000000000\",\"partnerid\":\"p\",\"prepayid\":\"wx-prepay-1\","
                + "\"noncestr\":\"n\",\"timestamp\":\"1\",\"package\":\"Sign=WXPay\",\"sign\":\"s\"}]");
        PayReq req = new PayReq();
        req.fromBundle(WeChatApp.started(WeChatApp.PACKAGE).getExtras());
        // The PayReq WeChat received carries the prepay id taken from the page's arguments.
        assertEquals("wx-prepay-1", req.prepayId);
        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        // WeChat's OK reply goes to WXPayEntryActivity, which must finish once it has passed the
        // result on; the page then gets exactly one answer, the success text.
        assertTrue(entry(WXPayEntryActivity.class, WeChatApp.answer(resp, ".wxapi.WXPayEntryActivity")).isFinishing());
        assertEquals("s支付成功！", app.await(id, 1, 5000).get(0).message);
    }

    @Test
    public void shareTextGoesThroughWXEntryActivityAndWeChatsAnswerReachesThePage() throws Exception {
        AppRun app = new AppRun();
        WeChatApp.install(SUPPORT_API);
        // Scene 200 is a chat-session share, as the scene assertion below checks.
        String id = app.exec("WeChat", "shareText", "[{\"scene\":200,\"text\":\"hello\"}]");
        Intent intent = WeChatApp.started(WXEntryActivity.class.getName());
        // The plug-in starts WXEntryActivity first; the request to WeChat is read only after that
        // activity has run and closed itself.
        assertTrue(entry(WXEntryActivity.class, intent).isFinishing());
        SendMessageToWX.Req req = sentToWeChat();
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("hello", ((WXTextObject) req.message.mediaObject).text);

        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        // WeChat's reply arrives in a new instance of the same activity class, and the page's
        // answer under id is the share-success text.
        entry(WXEntryActivity.class, WeChatApp.answer(resp, ".wxapi.WXEntryActivity"));
        assertEquals("s分享成功！", app.await(id, 1, 5000).get(0).message);
    }

    @Test
    public void shareImageTakesDataUrlImagesAndThumbs() throws Exception {
        AppRun app = new AppRun();
        WeChatApp.install(SUPPORT_API);
        // The shared image ends up behind the app's own content provider, as the URI check below
        // shows; storage permissions are granted before that work runs.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE");
        String dataUrl = "data:image/png;base64," + PNG;
        // The same data URL serves as both image and thumb, and scene 201 is the timeline.
        app.exec("WeChat", "shareImage", "[" + new JSONObject().put("scene", 201).put("shareImage", dataUrl).put("thumbImage", dataUrl) + "]");
        entry(WXEntryActivity.class, WeChatApp.started(WXEntryActivity.class.getName()));
        SendMessageToWX.Req req = sentToWeChat();
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        // The image is handed to WeChat as a content URI under the app's provider authority rather
        // than as a file path.
        assertTrue(((WXImageObject) req.message.mediaObject).imagePath.startsWith("content://" + pkg() + ".provider/"));
        // The thumb bytes equal the decoded data URL byte for byte, so the thumb is passed on
        // without re-encoding.
        assertArrayEquals(Base64.decode(PNG, Base64.DEFAULT), req.message.thumbData);
    }

    @Test
    public void shareImageTakesFileUrlsAndPaths() throws Exception {
        AppRun app = new AppRun();
        WeChatApp.install(SUPPORT_API);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE");
        // The picture is written into the cache dir so that both a file URL and a bare path can
        // name it.
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.png");
        byte[] bytes = Base64.decode(PNG, Base64.DEFAULT);
        try (FileOutputStream out = new FileOutputStream(png)) {
            out.write(bytes);
        }
        // The image is given as a file URL and the thumb as a bare path, covering both forms in
        // one share.
        app.exec("WeChat", "shareImage", "[" + new JSONObject().put("scene", 200).put("shareImage", "file://" + png).put("thumbImage", png.getPath()) + "]");
        entry(WXEntryActivity.class, WeChatApp.started(WXEntryActivity.class.getName()));
        SendMessageToWX.Req req = sentToWeChat();
        String path = ((WXImageObject) req.message.mediaObject).imagePath;
        // Only the trailing file name is asserted, so the test holds whatever directory or URI
        // prefix the plug-in puts before it.
        assertTrue(path, path.endsWith("/a.png"));
        assertArrayEquals(bytes, req.message.thumbData);
    }

    @Test
    public void aThumbThatCannotBeDownloadedIsTheAppsAsset() throws Exception {
        AppRun app = new AppRun();
        WeChatApp.install(SUPPORT_API);
        // Scene 202 is favourites; the thumb URL points at port 9 on the loopback address, a
        // download that is not expected to complete, so the plug-in has to fall back.
        app.exec("WeChat", "shareWebpage", "[{\"scene\":202,\"title\":\"T\",\"description\":\"D\",\"webpageUrl\":\"https://example.com/p\","
                + "\"thumbImage\":\"http://127.0.0.1:9/t.png\"}]");
        entry(WXEntryActivity.class, WeChatApp.started(WXEntryActivity.class.getName()));
        SendMessageToWX.Req req = sentToWeChat();
        assertEquals(SendMessageToWX.Req.WXSceneFavorite, req.scene);
        assertEquals("https://example.com/p", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        InputStream asset = RuntimeEnvironment.getApplication().getAssets().open("mobileLog.png");
        // The fallback thumb is the app's mobileLog.png asset, compared byte for byte.
        assertArrayEquals(PubAction.toByteArray(asset), req.message.thumbData);
    }

    @Test
    public void loginSendsSendAuthADenialReachesThePageLogoutClears() throws Exception {
        AppRun app = new AppRun();
        WeChatApp.install(SUPPORT_API);
        // With no stored login, logout answers that the user has not logged in.
        assertEquals("s还没有登陆", app.call("WeChat", "logout").message);

        // getAuth takes an empty argument array and opens WXLoginActivity, which sends the
        // SendAuth request to WeChat.
        String id = app.exec("WeChat", "getAuth", "[]");
        entry(WXLoginActivity.class, WeChatApp.started(WXLoginActivity.class.getName()));
        SendAuth.Req req = new SendAuth.Req();
        req.fromBundle(WeChatApp.started(WeChatApp.PACKAGE).getExtras());
        assertEquals("snsapi_userinfo", req.scope);
        SendAuth.Resp resp = new SendAuth.Resp();
        // A denied login: a granted one would exchange its code with WeChat's server (a fixed outside host).
        resp.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        resp.errStr = "denied";
        // The response copies the request's state so that it pairs with the pending login.
        resp.state = req.state;
        entry(WXEntryActivity.class, WeChatApp.answer(resp, ".wxapi.WXEntryActivity"));
        // The denial reaches the page as an error, status 9, with errStr as its text; the wait
        // allows 10 seconds.
        AppRun.Answer answer = app.await(id, 1, 10000).get(0);
        assertEquals(9, answer.status);
        assertEquals("sdenied", answer.message);

        // Writing a token and an openId makes logout see a logged-in user.
        RuntimeEnvironment.getApplication().getSharedPreferences(Constants.SharedPreferencesName, Context.MODE_PRIVATE).edit()
                .putString(Constants.ACCESS_TOKEN, "t").putString("openId", "o").commit();

        assertEquals("s登出成功", app.call("WeChat", "logout").message);
        // Logout empties the whole preferences file, not only the two keys written here.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences(Constants.SharedPreferencesName, Context.MODE_PRIVATE).getAll().isEmpty());
    }
}
