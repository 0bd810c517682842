// Stand-in for the Alipay share SDK (com.alipay.share.sdk.openapi), which no public repository serves.
package com.alipay.share.sdk.openapi;

import android.os.Bundle;

public class APTextObject implements APMediaMessage.IMediaObject {
    public String text;

    @Override
    public void toBundle(Bundle bundle) {
        bundle.putString("_alipay_text", text);
    }
}
