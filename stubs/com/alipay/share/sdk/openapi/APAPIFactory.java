// Stand-in for the Alipay share SDK (com.alipay.share.sdk.openapi), which no public repository serves.
package com.alipay.share.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

/**
 * Makes the IAPApi of an app id: installed-ness and version from the package manager, a request
 * handed to the Alipay app as an intent, the answering intent turned back into a BaseResp.
 */
public class APAPIFactory {
    private static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";

    public static IAPApi createZFBApi(final Context context, final String appId, boolean checkSignature) {
        return new IAPApi() {
            private PackageInfo alipay() {
                try {
                    return context.getPackageManager().getPackageInfo(ALIPAY_PACKAGE, 0);
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            public boolean isZFBAppInstalled() {
                return alipay() != null;
            }

            @Override
            public int getZFBVersionCode() {
                PackageInfo info = alipay();
                return info == null ? 0 : info.versionCode;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (!isZFBAppInstalled()) {
                    return false;
                }
                Bundle bundle = new Bundle();
                req.toBundle(bundle);
                bundle.putString("_alipay_appid", appId);
                bundle.putString("_alipay_caller", context.getPackageName());
                Intent intent = new Intent(Intent.ACTION_SEND).setPackage(ALIPAY_PACKAGE).putExtras(bundle);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IAPAPIEventHandler handler) {
                // Only an answer to this app id, sent back by the Alipay app, is handed on.
                if (intent == null || appId == null || !appId.equals(intent.getStringExtra("_alipay_appid"))
                        || !intent.hasExtra("_alipay_errcode")) {
                    return false;
                }
                SendMessageToZFB.Resp resp = new SendMessageToZFB.Resp();
                resp.errCode = intent.getIntExtra("_alipay_errcode", BaseResp.ERR_UNKNOWN);
                resp.errStr = intent.getStringExtra("_alipay_errstr");
                resp.transaction = intent.getStringExtra("_alipay_transaction");
                handler.onResp(resp);
                return true;
            }
        };
    }
}
