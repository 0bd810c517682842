/*
 * Blurs Picasso-loaded bitmaps through BlurTool at a fixed radius, and returns the source
 * unchanged when the radius is zero or negative or the blur throws.
 */
package com.lorsabex.hcmobile.plugins.map.util;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Picasso 模糊变换
 */
public class BlurTransformation implements Transformation {

    private int mRadius;

    public BlurTransformation(int radius) {
        mRadius = radius;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        if (mRadius <= 0) {
            return source;
        }

        Bitmap blurBitmap = source;
        try {
            blurBitmap = BlurTool.blur(source, mRadius);
        } catch (Exception e) {
            // 模糊失败时返回原图
            blurBitmap = source;
        }

        // Recycle only when a new bitmap replaced the input, because Picasso requires a
        // transformation to recycle the source it replaces.
        if (blurBitmap != source) {
            source.recycle();
        }

        return blurBitmap;
    }

    @Override
    public String key() {
        return "BlurTransformation(radius=" + mRadius + ")";
    }

}
