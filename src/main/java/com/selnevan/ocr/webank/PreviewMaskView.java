/*
 * Draws a semi-transparent dark mask over the whole view except a card-shaped capture rectangle,
 * then outlines that rectangle and marks its four corners. The rectangle is computed once during
 * construction from the device's full display width, through getRealDisplaySize and then
 * getBankFramingRect, and is not recomputed on layout. onDraw and any caller of getCaptureRect
 * share that one instance. setFrameColor changes only the colour of the outline and corners and
 * requests a redraw.
 */
package com.selnevan.ocr.webank;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.webank.mbank.ocr.tools.Utils;

import java.lang.reflect.Method;

/**
 * Draws a dimmed mask around the capture frame and the frame's border and corners.
 */

public class PreviewMaskView extends View { // 灰色蒙版 + 识别框

    private static final String TAG = PreviewMaskView.class.getSimpleName();

    /**
     * Stored in init before the display size and frame are computed, since both read it.
     */
    private Context context;

    private static final int COLOR_WHITE = 0xffffffff;
    private static final int COLOR_RED = Color.parseColor("#f65b4f");
    private static final int COLOR_BLUE = Color.parseColor("#77cdff");
    /**
     * Colour of the outline and corners; white until setFrameColor is first called, after which it
     * is only blue or red.
     */
    private int mBorderColor = COLOR_WHITE;

    /**
     * Full display size in pixels; only its width feeds the frame calculation.
     */
    private Point screenSize;
    private Paint maskPaint;
    private Paint paint;

    //识别框坐标
    private Rect captureRect;

    public PreviewMaskView(Context context) {
        super(context);
        init(context);
    }

    public PreviewMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PreviewMaskView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Order matters: the context must be stored first, and the frame depends on the display size
     * computed just before it.
     */
    private void init(Context context) {
        this.context = context;
        paint = new Paint();
        screenSize = getRealDisplaySize();
        captureRect = getBankFramingRect(screenSize);
    }

    //绘制不规则灰色
    @Override
    protected void onDraw(Canvas canvas) {
        // Without a frame nothing is drawn, not even the mask.
        if (captureRect == null) {
            return;
        }
        // The four mask rectangles tile everything outside the frame: full-width strips above and
        // below it, then left and right strips limited to the frame's height, so no area is dimmed
        // twice and the frame itself stays clear.
        canvas.drawRect(0, 0, getWidth(), captureRect.top, getMaskPaint());
        canvas.drawRect(0, captureRect.bottom, getWidth(), getHeight(), getMaskPaint());
        canvas.drawRect(0, captureRect.top, captureRect.left, captureRect.bottom, getMaskPaint());
        canvas.drawRect(captureRect.right, captureRect.top, getWidth(), captureRect.bottom, getMaskPaint());

        // Get border width.
        int borderWidth = Utils.dp2px(getContext(), 3);
        // Get the length of the four corners.
        int cornerSize = Utils.dp2px(getContext(), 33);

        // Draw framing rect corners
        paint.setColor(mBorderColor);

        // border
        canvas.drawLine(captureRect.left, captureRect.top, captureRect.right, captureRect.top, paint);
        // The outline uses the plain paint with its default stroke width of zero, which Android
        // draws as a one-pixel hairline at any density.
        canvas.drawLine(captureRect.left, captureRect.top, captureRect.left, captureRect.bottom, paint);
        canvas.drawLine(captureRect.right, captureRect.top, captureRect.right, captureRect.bottom, paint);
        canvas.drawLine(captureRect.left, captureRect.bottom, captureRect.right, captureRect.bottom, paint);
        // border corner
        canvas.drawRect(captureRect.left, captureRect.top, captureRect.left + cornerSize, captureRect.top + borderWidth, paint);
        canvas.drawRect(captureRect.left, captureRect.top, captureRect.left + borderWidth, captureRect.top + cornerSize, paint);

        canvas.drawRect(captureRect.right - cornerSize, captureRect.top, captureRect.right, captureRect.top + borderWidth, paint);
        canvas.drawRect(captureRect.right - borderWidth, captureRect.top, captureRect.right, captureRect.top + cornerSize, paint);

        canvas.drawRect(captureRect.left, captureRect.bottom - borderWidth, captureRect.left + cornerSize, captureRect.bottom, paint);
        canvas.drawRect(captureRect.left, captureRect.bottom - cornerSize, captureRect.left + borderWidth, captureRect.bottom, paint);

        canvas.drawRect(captureRect.right - cornerSize, captureRect.bottom - borderWidth, captureRect.right, captureRect.bottom, paint);
        canvas.drawRect(captureRect.right - borderWidth, captureRect.bottom - cornerSize, captureRect.right, captureRect.bottom, paint);

    }

    /**
     * 获取画笔
     */
    private Paint getMaskPaint() {

        // Created lazily on the first draw and reused, since onDraw asks for it four times per
        // frame.
        if (maskPaint == null) {
            maskPaint = new Paint();
            maskPaint.setStyle(Paint.Style.FILL);
            // ARGB colour with alpha 0x4d, so the preview underneath stays visible through the
            // mask.
            maskPaint.setColor(Color.parseColor("#4d010609"));
        }

        return maskPaint;
    }


    /**
     * Sets the border colour and redraws.
     */
    public void setFrameColor(boolean isBlue) {
        // Only these two colours can be chosen here; invalidate makes onDraw pick up the new value
        // on the next frame.
        if (isBlue) {
            mBorderColor = COLOR_BLUE;
        } else {
            mBorderColor = COLOR_RED;
        }
        invalidate();
    }

    /**
     * 得到设备的屏幕尺寸
     *
     * @return 屏幕尺寸
     */
    private Point getRealDisplaySize() {
        // Display metrics may leave out system decoration areas, so these values serve only as the
        // fallback for the reflective calls below.
        android.view.Display display = ((WindowManager) context.getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        int displayHeight = displayMetrics.heightPixels;
        int displayWidth = displayMetrics.widthPixels;
        // On API 14–16 the raw size comes from getRawHeight and getRawWidth; from API 17
        // getRealSize fills a Point. Both are looked up by reflection, and if a lookup or call
        // throws, the metrics values read above are kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                Method method = Display.class.getMethod("getRawHeight");
                displayHeight = (Integer) method.invoke(display);
                method = Display.class.getMethod("getRawWidth");
                displayWidth = (Integer) method.invoke(display);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                Point realSize = new Point();
                Display.class.getMethod("getRealSize", Point.class).invoke(display, realSize);
                displayHeight = realSize.y;
                displayWidth = realSize.x;
            } catch (Exception e) {
            }
        }
        // x holds the width and y the height, in pixels.
        return new Point(displayWidth, displayHeight);
    }

    // 计算识别框指定尺寸，用于截取目标区域图像
    private Rect getBankFramingRect(Point screenResolution) {
        Log.d(TAG, "getBankFramingRect is null");
        // Only the width is used; the height follows from a fixed 86:54 width-to-height ratio.
        // Example: at 1080 px width and density 3, leftOffset = 42, topOffset = 378, frame width =
        // 1080 − 84 = 996, frame height = (int)(996 × 54 / 86) = 625, giving Rect(42, 378, 1038,
        // 1003).
        int screenWidth = screenResolution.x;
        double width = 86;
        double height = 54;
        int leftOffset = dp2px(context, 14);
        int topOffset = dp2px(context, 126);

        int realFrameW = screenWidth - 2 * leftOffset;
        int realFrameH = (int) (realFrameW * height / width);

        return new Rect(leftOffset, topOffset, realFrameW + leftOffset, realFrameH + topOffset);
    }

    /**
     * render dp to px
     */
    private int dp2px(Context context, float dp) {
        // Rounds to the nearest pixel by adding 0.5 before truncating; for example, 3 dp at
        // density 2.75 gives 8.25 + 0.5 → 8, and at density 3 it gives 9.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }


    /**
     * Returns the field itself, so a caller that changes it also changes what onDraw draws.
     */
    public Rect getCaptureRect() {
        return captureRect;
    }

}
