/*
 * Detects the soft keyboard by comparing, on each global layout while attached to a window, the
 * root view's height with the window's visible display frame. The open flag and last hidden height
 * kept between layouts let it report only changes. showKeyboard and hideKeyboard drive the input
 * method, and their effect is seen through the same check.
 */
package com.lorsabex.hcmobile.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

/**
 * A layout that watches the soft keyboard: it tells its listener when the keyboard opens or closes
 * (with the focused view) and the height the keyboard hides, status bar included.
 */
public class KeyBoardWatchLayout extends FrameLayout {

    /**
     * onShow fires only when the open state flips, while onFreshKeyBoardHei fires only while open
     * and when the hidden height differs from the last layout.
     */
    public interface OnKeyBoardStatusListener {
        void onShow(View focused, boolean isOpen);

        void onFreshKeyBoardHei(int height);
    }

    private OnKeyBoardStatusListener listener;
    private boolean isOpen;
    /**
     * -1 cannot match an open measurement, since that is above a quarter of the root height, so
     * the first open layout reports its height.
     */
    private int lastHidden = -1;

    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect visible = new Rect();
            getWindowVisibleDisplayFrame(visible);
            int rootHeight = getRootView().getHeight();
            // The visible frame leaves out the status bar as well as the keyboard, so both are
            // counted: a root 1920 tall with a frame 1100 tall gives 820.
            int hidden = rootHeight - visible.height();
            // A quarter of the root height separates keyboard from bars: 820 > 480 counts as open,
            // while a 70-pixel status bar alone does not.
            boolean open = hidden > rootHeight / 4;
            // Returning here leaves isOpen and lastHidden untouched, so a listener set later still
            // gets the first change.
            if (listener == null) {
                return;
            }
            if (open && hidden != lastHidden) {
                listener.onFreshKeyBoardHei(hidden);
            }
            lastHidden = hidden;
            if (open != isOpen) {
                isOpen = open;
                listener.onShow(findFocus(), open);
            }
        }
    };

    public KeyBoardWatchLayout(Context context) {
        super(context);
    }

    public KeyBoardWatchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyBoardWatchLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        super.onDetachedFromWindow();
    }

    public void setOnKeyBoardStatusListener(OnKeyBoardStatusListener listener) {
        this.listener = listener;
    }

    public void showKeyboard(EditText editText) {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }

    /**
     * The height of the status bar in pixels, 0 when the system has none.
     */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
