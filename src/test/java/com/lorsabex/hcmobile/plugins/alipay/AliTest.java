/*
 * Drives the Ali plugin through AppRun. Pay answers whatever PayTask reports. Share calls are
 * refused until an Alipay package is faked into the package manager. A share's answer only arrives
 * after the reply comes back through ShareEntryActivity, and it arrives on the callback id of the
 * original exec.
 */
package com.lorsabex.hcmobile.plugins.alipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.lorsabex.hcmobile.AppRun;
import com.lorsabex.hcmobile.plugins.wxapi.WeChatApp;
import com.selnevan.boxassistand.apshare.ShareEntryActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class AliTest {
    private static final String ALIPAY = "com.eg.android.AlipayGphone";

    /**
     * Registers a package with Alipay's name in Robolectric's package manager, which turns
     * isAlipayAppInstalled from false to true. It also grants three permissions to the app before
     * any share is made.
     */
    private static void installAlipay() {
        PackageInfo info = new PackageInfo();
        info.packageName = ALIPAY;
        info.versionCode = 120;
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_PHONE_STATE", "android.permission.READ_EXTERNAL_STORAGE");
    }

    @Test
    public void payAnswersWithThePayResultOfPayTask() throws Exception {
        AppRun app = new AppRun();
        AppRun.Answer answer = app.call("Ali", "pay", "app_id=2021000000000000&biz_content=%7B%7D&sign=x");
        // Status 1 is Cordova's OK. The sample order cannot be paid under Robolectric, yet the
        // call is still answered with PayTask's result as a JSON object.
        assertEquals(1, answer.status);
        JSONObject result = new JSONObject(answer.message);
        assertNotEquals("9000", result.getString("resultStatus"));
        // Without an order string the plugin answers with its fixed error text; the leading s is
        // Cordova's bridge marker for a string message.
        assertEquals("s参数不正确", app.call("Ali", "pay").message);
    }

    @Test
    public void sharesOnlyWithAlipayPresentAndItsAnswerReachesThePage() throws Exception {
        AppRun app = new AppRun();
        assertEquals("sfalse", app.call("Ali", "isAlipayAppInstalled").message);
        assertEquals("s支付宝未安装", app.call("Ali", "shareText", new JSONObject().put("text", "hi")).message);
        installAlipay();
        assertEquals("strue", app.call("Ali", "isAlipayAppInstalled").message);

        // exec returns the callback id at once; the answer is only awaited after
        // ShareEntryActivity has handled Alipay's reply.
        String id = app.exec("Ali", "shareWebpage", "[{\"webpageUrl\":\"https://example.com/a\",\"title\":\"T\",\"thumbImage\":\"/t.png\"}]");
        Intent sent = WeChatApp.started(ALIPAY);
        assertEquals("https://example.com/a", sent.getStringExtra("_alipay_webpageUrl"));
        assertEquals("T", sent.getStringExtra("_alipay_title"));
        // The thumbImage given is a local path, and no thumb url extra is sent for it.
        assertEquals(null, sent.getStringExtra("_alipay_thumbUrl"));
        // Alipay answers the app id it was sent; config.xml writes it "_2021000000000000".
        assertEquals("2021000000000000", sent.getStringExtra("_alipay_appid"));
        // Builds the reply Alipay would send: the app id it received, echoed back with error code
        // 0.
        Intent back = new Intent(app.activity, ShareEntryActivity.class)
                .putExtra("_alipay_appid", sent.getStringExtra("_alipay_appid")).putExtra("_alipay_errcode", 0);
        // The entry activity finishes as soon as it has passed the reply on.
        assertEquals(true, Robolectric.buildActivity(ShareEntryActivity.class, back).setup().get().isFinishing());
        assertEquals("s发送成功", app.await(id, 1, 5000).get(0).message);
    }

    @Test
    public void shareErrorsNameTheFieldOfTheirOwnShare() throws Exception {
        AppRun app = new AppRun();
        installAlipay();
        // Once the installed check passes, each share checks its own fields and reports the one
        // that is missing or not allowed.
        assertEquals("s未知错误: 缺失 videoUrl 参数", app.call("Ali", "shareVideo", new JSONObject().put("title", "T")).message);
        assertEquals("s未知错误: 只能分享在线网页", app.call("Ali", "shareWebpage", new JSONObject().put("webpageUrl", "/sdcard/a.html")).message);
        assertEquals("s选择的文件不存在", app.call("Ali", "shareImage", new JSONObject().put("shareImage", "/no/such.png")).message);
    }
}
