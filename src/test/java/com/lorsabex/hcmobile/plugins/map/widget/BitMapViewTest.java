/*
 * Checks that BitMapView hands the bitmap of each draw to its OnDrawListener, and that each bitmap
 * shows only where the children are at that draw, with the last draw's pixels cleared. Native
 * graphics mode makes getPixel read real rendered pixels.
 */
package com.lorsabex.hcmobile.plugins.map.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;

/** The bitmap hcm-amap-custom-marker's icon is drawn from. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitMapViewTest {

    @Test
    public void eachDrawShowsOnlyWhereTheChildrenAreNow() {
        BitMapView view = new BitMapView(RuntimeEnvironment.getApplication());
        View child = new View(RuntimeEnvironment.getApplication());
        child.setBackgroundColor(Color.RED);
        view.addView(child, new FrameLayout.LayoutParams(10, 10));
        // A one-slot array lets the anonymous listener store the latest bitmap for the asserts.
        final Bitmap[] drawn = new Bitmap[1];
        view.setOnDrawListener(new BitMapView.OnDrawListener() {
            @Override
            public void onDraw(Bitmap bitmap) {
                drawn[0] = bitmap;
            }
        });
        // Measure and layout at exactly 20x20 come before drawing, so the view and its 10x10 child
        // have a size to draw.
        int twenty = View.MeasureSpec.makeMeasureSpec(20, View.MeasureSpec.EXACTLY);
        view.measure(twenty, twenty);
        view.layout(0, 0, 20, 20);
        Canvas screen = new Canvas(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));
        view.draw(screen);
        assertEquals(Color.RED, drawn[0].getPixel(5, 5));

        // Moving the child right by 10 and drawing again must leave its old spot transparent, not
        // red from the last draw.
        child.setTranslationX(10);
        view.draw(screen);
        assertEquals(Color.RED, drawn[0].getPixel(15, 5));
        assertEquals(Color.TRANSPARENT, drawn[0].getPixel(5, 5));
    }
}
