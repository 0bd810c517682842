// Stand-in for Weex's com.taobao.weex.common.WXImageStrategy.
package com.taobao.weex.common;

import android.widget.ImageView;

import java.util.Map;

/**
 * Holds only placeholder and listener; Weex's has more.
 */
public class WXImageStrategy {
    public String placeHolder;
    private ImageListener imageListener;

    public void setImageListener(ImageListener listener) {
        this.imageListener = listener;
    }

    public ImageListener getImageListener() {
        return imageListener;
    }

    public interface ImageListener {
        void onImageFinish(String url, ImageView imageView, boolean result, Map extra);
    }
}
