package com.lorsabex.hcmobile.plugins.wxapi;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.lang.reflect.Field;

/**
 * The WeChat app's part in the tests: its package on the host (signed as the SDK checks), what it
 * was sent, and its answers sent to the app's entry activities with the SDK's own channel.
 */
public class WeChatApp {
    public static final String PACKAGE = "com.tencent.mm";

    /** Puts WeChat on the host, supporting the given open-SDK API level. */
    public static void install(int supportApi) throws Exception {
        // The SDK's own expected signature, read so the package passes its check; install throws
        // if the field cannot be found.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.signatures = new Signature[]{new Signature((String) signature.get(null))};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        info.applicationInfo.metaData = new Bundle();
        // The open-SDK API level is read from this metadata.
        info.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", supportApi);
        info.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", PACKAGE + ".PayEntry");
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The next activity started for the target (a package or an activity class; others are passed over), waiting for background threads. */
    public static Intent started(String target) throws InterruptedException {
        // 250 tries with 20 ms sleeps wait about five seconds. Intents for other targets are taken
        // off the queue and dropped, and null means nothing matched.
        for (int i = 0; i < 250; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent == null) {
                Thread.sleep(20);
            } else if (target.equals(intent.getPackage()) || intent.getComponent() != null
                    && (target.equals(intent.getComponent().getPackageName()) || target.equals(intent.getComponent().getClassName()))) {
                return intent;
            }
        }
        return null;
    }

    /** The intent WeChat sends back to the app's entry activity (e.g. ".wxapi.WXPayEntryActivity"). */
    public static Intent answer(BaseResp resp, String entry) {
        Context app = RuntimeEnvironment.getApplication();
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = app.getPackageName() + entry;
        args.bundle = bundle;
        // The wrapper reports WeChat's package, so the message is sent as coming from WeChat.
        MMessageActV2.send(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return PACKAGE;
            }
        }, args);
        // The intent the send started, or null if it started none.
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
