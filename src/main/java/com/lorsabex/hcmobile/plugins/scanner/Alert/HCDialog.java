/*
 * Builds the app's alert dialog from a fixed layout: a Builder collects text, colours, sizes, an
 * optional view and two button labels with their listeners, and create inflates the layout, fills
 * each part and wires the buttons. A title, message or button label left null hides its view, so a
 * caller shows only what it set. Setters can be called in any order before create, and each create
 * makes a new dialog from the Builder's current values.
 */
package com.lorsabex.hcmobile.plugins.scanner.Alert;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface.OnClickListener;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorsabex.inner_hcmobile.R;

/**
 * The app's alert: a title, a message or a view of the caller's, and one or two buttons.
 */
public class HCDialog extends Dialog {

    public HCDialog(Context context) {
        super(context);
    }

    /**
     * Holds every setting until create. Sizes are passed straight to TextView.setTextSize, so they
     * are scaled pixels, and colours are packed ARGB ints such as Color.BLACK.
     */
    public static class Builder {
        private final Context context;
        private String title;
        private String message;
        private View contentView;
        private String positiveText;
        private String negativeText;
        private OnClickListener positiveListener;
        private OnClickListener negativeListener;
        private int titleColor = Color.BLACK;
        private float titleSize = 16;
        private int contentColor = Color.DKGRAY;
        private float contentSize = 16;
        private int buttonTextColor = Color.DKGRAY;
        private float buttonTextSize = 16;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitleColor(int color) {
            titleColor = color;
            return this;
        }

        public Builder setTitleSize(float size) {
            titleSize = size;
            return this;
        }

        public Builder setContentColor(int color) {
            contentColor = color;
            return this;
        }

        public Builder setContentSize(float size) {
            contentSize = size;
            return this;
        }

        public Builder setbuttonTextColor(int color) {
            buttonTextColor = color;
            return this;
        }

        public Builder setbuttonTextSize(float size) {
            buttonTextSize = size;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setContentView(View view) {
            this.contentView = view;
            return this;
        }

        public Builder setPositiveButton(String text, OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        /**
         * cancelable decides whether Back closes the dialog, and canceledOnTouchOutside decides
         * whether a touch outside does. FEATURE_NO_TITLE is requested before setContentView
         * because Android refuses window features once content is set; the layout supplies its own
         * title view instead.
         */
        public HCDialog create(boolean cancelable, boolean canceledOnTouchOutside) {
            HCDialog dialog = new HCDialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.hc_dialog);
            text((TextView) dialog.findViewById(R.id.hc_dialog_title), title, titleColor, titleSize);
            text((TextView) dialog.findViewById(R.id.hc_dialog_message), message, contentColor, contentSize);
            // The caller's view is added to the content frame alongside the message, which still
            // shows if a message was also set.
            if (contentView != null) {
                ((FrameLayout) dialog.findViewById(R.id.hc_dialog_content)).addView(contentView);
            }
            // Each button reports its DialogInterface constant as which, so one listener shared by
            // both buttons can tell them apart.
            button(dialog, R.id.hc_dialog_positive, positiveText, positiveListener, BUTTON_POSITIVE);
            button(dialog, R.id.hc_dialog_negative, negativeText, negativeListener, BUTTON_NEGATIVE);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            return dialog;
        }

        /**
         * A null text hides the view rather than showing it empty, but an empty string still shows
         * it.
         */
        private static void text(TextView view, String text, int color, float size) {
            view.setVisibility(text == null ? View.GONE : View.VISIBLE);
            view.setText(text);
            view.setTextColor(color);
            view.setTextSize(size);
        }

        private void button(final HCDialog dialog, int id, String text, final OnClickListener listener, final int which) {
            Button button = (Button) dialog.findViewById(id);
            text(button, text, buttonTextColor, buttonTextSize);
            // The click does not dismiss the dialog, so the listener must call dismiss itself, as
            // the scan screen's alert does.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(dialog, which);
                }
            });
        }
    }
}
