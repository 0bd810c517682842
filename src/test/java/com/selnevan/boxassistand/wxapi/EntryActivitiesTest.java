/*
 * Checks the error paths of WXPayEntryActivity and WXEntryActivity: a response of the wrong kind,
 * a share the installed WeChat level refuses, an image that cannot be fetched, and no WeChat at
 * all. In each case the activity must finish, and where a page call is waiting, that call gets one
 * error answer, collected by awaiting the id exec returned.
 */
package com.selnevan.boxassistand.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.lorsabex.hcmobile.AppRun;
import com.lorsabex.hcmobile.plugins.wxapi.WeChatApp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The entry activities' error paths: each answers the page and closes. */
@RunWith(RobolectricTestRunner.class)
public class EntryActivitiesTest {
    /**
     * Complete pay arguments, so the request reaches WeChat and the test exercises only the
     * handling of the response.
     */
    private static final String PAY = "[{\"appid\":\"wx0\",\"partnerid\":\"p\",\"prepayid\":\"q\",\"noncestr\":\"n\",\"timestamp\":\"1\",\"package\":\"k\",\"sign\":\"s\"}]";

    private static Activity start(Class<? extends Activity> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void aResponseOtherThanPayIsAnErrorAndClosesWXPayEntryActivity() throws Exception {
        AppRun app = new AppRun();
        WeChatApp.install(654314752);
        String id = app.exec("WeChat", "pay", PAY);
        // A SendAuth response delivered to the pay activity is not a pay response, so it is
        // reported as a payment error carrying its errCode, -2.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = -2;
        assertTrue(start(WXPayEntryActivity.class, WeChatApp.answer(resp, ".wxapi.WXPayEntryActivity")).isFinishing());
        assertEquals("s支付出错！errCode=-2", app.await(id, 1, 5000).get(0).message);
    }

    @Test
    public void aTimelineShareWeChatCannotTakeIsAnErrorAndClosesWXEntryActivity() throws Exception {
        AppRun app = new AppRun();
        // A lower level than the other tests install; with it a scene 201 (timeline) share is
        // refused before anything is sent.
        WeChatApp.install(553779200);
        String id = app.exec("WeChat", "shareText", "[{\"scene\":201,\"text\":\"hello\"}]");
        assertTrue(start(WXEntryActivity.class, WeChatApp.started(WXEntryActivity.class.getName())).isFinishing());
        assertEquals("s不支持分享到朋友圈", app.await(id, 1, 5000).get(0).message);
    }

    @Test
    public void anImageThatCannotBeHadIsAnErrorAndClosesWXEntryActivity() throws Exception {
        AppRun app = new AppRun();
        WeChatApp.install(654314752);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE");
        // The image URL cannot be fetched and the thumb is empty; the error text starts with the
        // share-error prefix, followed by the cause.
        String id = app.exec("WeChat", "shareImage", "[{\"scene\":200,\"shareImage\":\"http://127.0.0.1:9/a.png\",\"thumbImage\":\"\"}]");
        assertTrue(start(WXEntryActivity.class, WeChatApp.started(WXEntryActivity.class.getName())).isFinishing());
        assertTrue(app.await(id, 1, 5000).get(0).message.startsWith("s分享出错！"));
    }

    @Test
    public void withoutWeChatWXEntryActivityCloses() throws Exception {
        AppRun app = new AppRun();
        // No WeChat is installed and no call is waiting, yet the activity still finishes instead
        // of staying open.
        assertTrue(start(WXEntryActivity.class, new Intent(app.activity, WXEntryActivity.class).putExtra("params", 20)).isFinishing());
    }
}
