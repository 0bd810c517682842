// Stand-in for the Alipay share SDK (com.alipay.share.sdk.openapi), which no public repository serves.
package com.alipay.share.sdk.openapi;

import android.os.Bundle;

public class APMediaMessage {
    public String title;
    public String description;
    public String thumbUrl;
    public IMediaObject mediaObject;

    public interface IMediaObject {
        void toBundle(Bundle bundle);
    }
}
