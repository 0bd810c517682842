// Stand-in for Weex's com.taobao.weex.WXSDKManager: hands out the adapters given at initialize.
package com.taobao.weex;

import com.taobao.weex.adapter.IWXImgLoaderAdapter;

public class WXSDKManager {
    private static final WXSDKManager sInstance = new WXSDKManager();
    private InitConfig mConfig;

    public static WXSDKManager getInstance() {
        return sInstance;
    }

    void setInitConfig(InitConfig config) {
        mConfig = config;
    }

    public IWXImgLoaderAdapter getIWXImgLoaderAdapter() {
        return mConfig == null ? null : mConfig.getImgAdapter();
    }
}
