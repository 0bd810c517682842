// Stand-in for the Alipay share SDK (com.alipay.share.sdk.openapi), which no public repository serves.
package com.alipay.share.sdk.openapi;

import android.os.Bundle;

public class APImageObject implements APMediaMessage.IMediaObject {
    public String imageUrl;
    public String imagePath;

    @Override
    public void toBundle(Bundle bundle) {
        bundle.putString("_alipay_imageUrl", imageUrl);
        bundle.putString("_alipay_imagePath", imagePath);
    }
}
