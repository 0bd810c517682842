// Stand-in for the Alipay share SDK (com.alipay.share.sdk.openapi), which no public repository serves.
package com.alipay.share.sdk.openapi;

import android.os.Bundle;

public class SendMessageToZFB {
    public static class Req extends BaseReq {
        public APMediaMessage message;
        public int scene;

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putInt("_alipay_scene", scene);
            bundle.putString("_alipay_title", message.title);
            bundle.putString("_alipay_description", message.description);
            bundle.putString("_alipay_thumbUrl", message.thumbUrl);
            if (message.mediaObject != null) {
                message.mediaObject.toBundle(bundle);
            }
        }
    }

    public static class Resp extends BaseResp {
    }
}
