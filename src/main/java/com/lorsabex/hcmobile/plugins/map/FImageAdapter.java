/*
 * Each call with a view ends in at most one onImageFinish report. A null or empty url clears the
 * view and reports false at once. Any other url reports true or false from Picasso's callback once
 * loading ends. A null view returns without any report, and the quality argument takes no part.
 */
package com.lorsabex.hcmobile.plugins.map;

import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.taobao.weex.adapter.IWXImgLoaderAdapter;
import com.taobao.weex.common.WXImageStrategy;
import com.taobao.weex.dom.WXImageQuality;

/**
 * The image adapter the map screen gives Weex: loads the url into the view through Picasso and tells
 * the strategy's listener whether it loaded.
 */
public class FImageAdapter implements IWXImgLoaderAdapter {

    @Override
    public void setImage(final String url, final ImageView view, WXImageQuality quality, final WXImageStrategy strategy) {
        if (view == null) {
            return;
        }
        if (url == null || url.length() == 0) {
            // Clears whatever image the view held, so an empty url shows nothing.
            view.setImageDrawable(null);
            finish(url, view, false, strategy);
            return;
        }
        // Picasso loads off the main thread and runs the Callback on the main thread once the
        // image is set or fails.
        Picasso.with(view.getContext()).load(url).into(view, new Callback() {
            @Override
            public void onSuccess() {
                finish(url, view, true, strategy);
            }

            @Override
            public void onError() {
                finish(url, view, false, strategy);
            }
        });
    }

    private void finish(String url, ImageView view, boolean result, WXImageStrategy strategy) {
        // With no strategy or no listener nothing is reported. The last argument to onImageFinish
        // is always null here.
        if (strategy != null && strategy.getImageListener() != null) {
            strategy.getImageListener().onImageFinish(url, view, result, null);
        }
    }
}
