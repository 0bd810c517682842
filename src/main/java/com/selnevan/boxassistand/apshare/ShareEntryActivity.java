/*
 * Handles the intent that the Alipay share SDK sends back after a share, using the app key read
 * from the Cordova config. The SDK decodes the intent into a request or response object. Each
 * object is posted on the default EventBus for any subscriber. The activity finishes at once, so
 * it never shows a screen.
 */
package com.selnevan.boxassistand.apshare;

import android.app.Activity;
import android.os.Bundle;

import com.alipay.share.sdk.openapi.APAPIFactory;
import com.alipay.share.sdk.openapi.BaseReq;
import com.alipay.share.sdk.openapi.BaseResp;
import com.alipay.share.sdk.openapi.IAPAPIEventHandler;
import com.alipay.share.sdk.openapi.IAPApi;
import com.lorsabex.hcmobile.util.Util;

import org.greenrobot.eventbus.EventBus;

/**
 * 支付宝分享结果返回后的跳转页面
 */
public class ShareEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /**读取配置文件中应用的key*/
        String key = Util.getCordovaConfigTag("share_alipay_appKey","value");
        // 与 Ali 一样去掉开头的 "_"，两处用同一个 app id
        if (key != null && key.startsWith("_")) {
            // For example "_abc" becomes "abc". A null key skips this step and is passed to the
            // factory as null.
            key = key.substring(1);
        }
        // 将支付宝的请求与响应转发到EventBus
        final IAPAPIEventHandler handler = new IAPAPIEventHandler() {
            @Override
            public void onReq(BaseReq baseReq) {
                EventBus.getDefault().post(baseReq);
            }
            //调用支付宝响应
            @Override
            public void onResp(BaseResp baseResp) {
                EventBus.getDefault().post(baseResp);
            }
        };
        // 通过APAPIFactory工厂，获取IAPApi的实例
        IAPApi api = APAPIFactory.createZFBApi(getApplicationContext(),key,false);
        // finish() runs right after the intent is handed over, so delivery to subscribers depends
        // only on the EventBus posts inside the handler.
        api.handleIntent(getIntent(), handler);
        finish();
    }

}
