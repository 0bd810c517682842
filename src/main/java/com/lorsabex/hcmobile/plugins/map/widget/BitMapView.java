/*
 * Draws its children into an offscreen bitmap instead of onto the screen, and hands that bitmap to
 * a listener after each draw. onLayout creates the bitmap and its canvas, and replaces them
 * whenever the view takes a new nonzero size. dispatchDraw draws nothing until a layout has
 * produced them. The same bitmap object is reused for every draw until the size changes, so the
 * listener sees it overwritten on the next pass.
 */
package com.lorsabex.hcmobile.plugins.map.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BitMapView extends FrameLayout {

    private OnDrawListener onDrawListener;
    private Bitmap cacheBit;
    private Canvas cacheCanvas;

    public BitMapView(Context context) {
        super(context);
    }

    public BitMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BitMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Before the first layout with a positive size there is no cache, so nothing is drawn at
        // all.
        if (cacheCanvas == null) {
            return;
        }
        // The canvas passed in is ignored; children render only into the cache bitmap, cleared
        // first so nothing of the last draw stays.
        cacheBit.eraseColor(Color.TRANSPARENT);
        super.dispatchDraw(cacheCanvas);
        if (onDrawListener != null) {
            onDrawListener.onDraw(cacheBit);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = right - left;
        int height = bottom - top;
        // A zero width or height keeps the old bitmap. Equal dimensions also keep it, so a layout
        // pass without a resize allocates nothing.
        if (width > 0 && height > 0 && (cacheBit == null || cacheBit.getWidth() != width || cacheBit.getHeight() != height)) {
            cacheBit = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
            cacheCanvas = new Canvas(cacheBit);
        }
    }

    public void setOnDrawListener(OnDrawListener onDrawListener) {
        this.onDrawListener = onDrawListener;
    }

    public interface OnDrawListener {
        public void onDraw(Bitmap bitmap);
    }
}
