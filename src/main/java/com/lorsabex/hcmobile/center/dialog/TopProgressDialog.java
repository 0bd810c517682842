package com.lorsabex.hcmobile.center.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * A small banner at the top of an activity telling how a download goes: loading, its percent, then
 * success or failure. One banner an activity; call it on the main thread.
 */
public class TopProgressDialog {
    private static final Map<Activity, TopProgressDialog> sDialogs = new WeakHashMap<>();
    /**
     * How long the success or failure text stays up before the banner hides.
     */
    private static final long RESULT_SHOW_MS = 1500;

    private final Activity activity;
    private final LinearLayout banner;
    private final TextView text;
    private final ProgressBar bar;
    /**
     * Kept so that progress reads as this text followed by the percent.
     */
    private String loadingText = "";

    private TopProgressDialog(Activity activity) {
        this.activity = activity;
        banner = new LinearLayout(activity);
        banner.setOrientation(LinearLayout.VERTICAL);
        banner.setBackgroundColor(0xcc000000);
        // 8 dp in pixels, for example 16 px at density 2.
        int pad = (int) (8 * activity.getResources().getDisplayMetrics().density);
        banner.setPadding(pad, pad, pad, pad);
        text = new TextView(activity);
        text.setTextColor(Color.WHITE);
        text.setGravity(Gravity.CENTER);
        bar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        bar.setMax(100);
        banner.addView(text);
        banner.addView(bar);
    }

    public static TopProgressDialog getInstance(Activity activity) {
        TopProgressDialog dialog = sDialogs.get(activity);
        if (dialog == null) {
            dialog = new TopProgressDialog(activity);
            sDialogs.put(activity, dialog);
        }
        return dialog;
    }

    private void show() {
        // Added only once; calls made while it is shown only change its text and bar.
        if (banner.getParent() == null) {
            // Sits on top of the activity's content frame, at the top.
            ViewGroup content = activity.findViewById(android.R.id.content);
            content.addView(banner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        }
    }

    private void hide() {
        if (banner.getParent() != null) {
            ((ViewGroup) banner.getParent()).removeView(banner);
        }
    }

    /**
     * Shows the banner with the text and a bar not yet moving.
     */
    public void onLoading(String message) {
        loadingText = message == null ? "" : message;
        text.setText(loadingText);
        bar.setVisibility(android.view.View.VISIBLE);
        bar.setIndeterminate(true);
        show();
    }

    /**
     * The part done, 0 to 1.
     */
    public void onProgress(float progress) {
        // Clamped, then rounded to whole percent: 0.456 gives 46, values below 0 give 0, values
        // above 1 give 100, and NaN gives 0.
        int percent = Math.round(Math.max(0, Math.min(1, progress)) * 100);
        bar.setIndeterminate(false);
        bar.setProgress(percent);
        // Uses the text of the last onLoading; before any, it is empty.
        text.setText(loadingText + " " + percent + "%");
        show();
    }

    /**
     * Ends with success: hidden at once when hideNow, else the text shows a moment first.
     */
    public void onLoadSuccess(String message, boolean hideNow) {
        end(message, hideNow);
    }

    /**
     * Ends with failure: hidden at once when hideNow, else the text shows a moment first.
     */
    public void onLoadFailure(String message, boolean hideNow) {
        end(message, hideNow);
    }

    private void end(String message, boolean hideNow) {
        // With hideNow the message is never shown.
        if (hideNow) {
            hide();
            return;
        }
        text.setText(message);
        bar.setVisibility(android.view.View.GONE);
        show();
        banner.postDelayed(new Runnable() {
            @Override
            public void run() {
                hide();
            }
        }, RESULT_SHOW_MS);
    }
}
