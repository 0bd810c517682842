/*
 * Builds an HCDialog and shows it at once, with a title, either a text message or a custom view,
 * one or two buttons and optional text styling. Every public show overload hands its arguments to
 * the private config. For anything an overload does not take, it passes fixed defaults: cancelable
 * and cancel-on-touch-outside both true, no listener, no TextType, and null for the missing button
 * text and for the message or view. config sets fonts and colors on an HCDialog.Builder first,
 * then the title and content, then the buttons, and lets the builder create the dialog. Each
 * overload then calls show() on that dialog and returns it, so the caller keeps a handle it can
 * later dismiss or inspect.
 */
package com.lorsabex.hcmobile.plugins.scanner.Alert;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.graphics.Color;
import android.view.View;

public class HCAlertDialog {

    // 模态对话窗 isCanceledOnTouchOutside=true isCancelable=true
    public static HCDialog show(Context context, String title, String message,
                                String positiveButtonText) {
        HCDialog builder = config(context, title, message, null,
                positiveButtonText, null, true, true, null, null);
        builder.show();
        return builder;
    }

    // 可设置文字样式和颜色
    public static HCDialog show(Context context, String title, String message,
                                String positiveButtonText, TextType textType) {
        HCDialog builder = config(context, title, message, null,
                positiveButtonText, null, true, true, null, textType);
        builder.show();
        return builder;
    }

    // 用户自定义对话框行为
    public static HCDialog show(Context context, String title, String message,
                                String positiveButtonText, boolean isCancelable, boolean isCanceledOnTouchOutside) {
        HCDialog builder = config(context, title, message, null,
                positiveButtonText, null, isCancelable, isCanceledOnTouchOutside, null, null);
        builder.show();
        return builder;
    }

    // 可设置文字样式和颜色用户自定义对话框行为
    public static HCDialog show(Context context, String title, String message,
                                String positiveButtonText, boolean isCancelable, boolean isCanceledOnTouchOutside, TextType textType) {
        HCDialog builder = config(context, title, message, null,
                positiveButtonText, null, isCancelable, isCanceledOnTouchOutside, null, textType);
        builder.show();
        return builder;
    }

    // 模态对话窗带点击确定事件 isCanceledOnTouchOutside=true isCancelable=true
    public static HCDialog show(Context context, String title, String message,
                                String positiveButtonText, OnClickListener listener) {
        HCDialog builder = config(context, title, message, null,
                positiveButtonText, null, true, true, listener, null);
        builder.show();
        return builder;
    }

    // 可设置文字样式和颜色带点击确定事件
    public static HCDialog show(Context context, String title, String message,
                                String positiveButtonText, TextType textType, OnClickListener listener) {
        HCDialog builder = config(context, title, message, null,
                positiveButtonText, null, true, true, listener, textType);
        builder.show();
        return builder;
    }

    // 用户自定义对话框行为带点击确定事件
    public static HCDialog show(Context context, String title, String message,
                                String positiveButtonText, boolean isCancelable, boolean isCanceledOnTouchOutside, OnClickListener listener) {
        HCDialog builder = config(context, title, message, null,
                positiveButtonText, null, isCancelable, isCanceledOnTouchOutside, listener, null);
        builder.show();
        return builder;
    }

    // 可设置文字样式和颜色用户自定义对话框行为带点击确定事件
    public static HCDialog show(Context context, String title, String message,
                                String positiveButtonText, boolean isCancelable, boolean isCanceledOnTouchOutside, TextType textType, OnClickListener listener) {
        HCDialog builder = config(context, title, message, null,
                positiveButtonText, null, isCancelable, isCanceledOnTouchOutside, listener, textType);
        builder.show();
        return builder;
    }

    // 双按钮对话窗，用户自定义对话框行为
    public static HCDialog show(Context context, String title, String message,
                                String positiveButtonText, String negativeButtonText, boolean isCancelable, boolean isCanceledOnTouchOutside) {
        HCDialog builder = config(context, title, message, null,
                positiveButtonText, negativeButtonText, isCancelable, isCanceledOnTouchOutside, null, null);
        builder.show();
        return builder;
    }

    // 可设置文字样式和颜色双按钮对话窗，用户自定义对话框行为
    public static HCDialog show(Context context, String title, String message,
                                String positiveButtonText, String negativeButtonText, boolean isCancelable, boolean isCanceledOnTouchOutside, TextType textType) {
        HCDialog builder = config(context, title, message, null,
                positiveButtonText, negativeButtonText, isCancelable, isCanceledOnTouchOutside, null, textType);
        builder.show();
        return builder;
    }

    // 双按钮模态对话窗 isCanceledOnTouchOutside=true isCancelable=true
    public static HCDialog show(Context context, String title, String message,
                                String positiveButtonText, String negativeButtonText) {
        HCDialog builder = config(context, title, message, null,
                positiveButtonText, negativeButtonText, true, true, null, null);
        builder.show();
        return builder;
    }

    // 可设置文字样式和颜色双按钮模态对话窗 isCanceledOnTouchOutside=true isCancelable=true
    public static HCDialog show(Context context, String title, String message,
                                String positiveButtonText, String negativeButtonText, TextType textType) {
        HCDialog builder = config(context, title, message, null,
                positiveButtonText, negativeButtonText, true, true, null, textType);
        builder.show();
        return builder;
    }

    // 模态对话窗带点击事件 isCanceledOnTouchOutside=true isCancelable=true
    public static HCDialog show(Context context, String title, String message,
                                String positiveButtonText, String negativeButtonText, OnClickListener listener) {
        HCDialog builder = config(context, title, message, null,
                positiveButtonText, negativeButtonText, true, true, listener, null);
        builder.show();
        return builder;
    }
    // 可设置文字样式和颜色模态对话窗带点击事件 isCanceledOnTouchOutside=true isCancelable=true
    public static HCDialog show(Context context, String title, String message,
                                String positiveButtonText, String negativeButtonText, TextType textType, OnClickListener listener) {
        HCDialog builder = config(context, title, message, null,
                positiveButtonText, negativeButtonText, true, true, listener, textType);
        builder.show();
        return builder;
    }

    // 用户自定义对话框行为 带点击事件
    public static HCDialog show(Context context, String title, String message,
                                String positiveButtonText, String negativeButtonText, boolean isCancelable, boolean isCanceledOnTouchOutside, OnClickListener listener) {
        HCDialog builder = config(context, title, message, null,
                positiveButtonText, negativeButtonText, isCancelable, isCanceledOnTouchOutside, listener, null);
        builder.show();
        return builder;
    }
    // 可设置文字样式和颜色用户自定义对话框行为 带点击事件
    public static HCDialog show(Context context, String title, String message,
                                String positiveButtonText, String negativeButtonText, boolean isCancelable, boolean isCanceledOnTouchOutside, TextType textType, OnClickListener listener) {
        HCDialog builder = config(context, title, message, null,
                positiveButtonText, negativeButtonText, isCancelable, isCanceledOnTouchOutside, listener, textType);
        builder.show();
        return builder;
    }

    // 自定义界面 模态对话
    public static HCDialog show(Context context, String title, View contentView, String positiveButtonText) {
        HCDialog builder = config(context, title, null, contentView,
                positiveButtonText, null, true, true, null, null);
        builder.show();
        return builder;
    }

    // 可设置文字样式和颜色自定义界面 模态对话
    public static HCDialog show(Context context, String title, View contentView, String positiveButtonText, TextType textType) {
        HCDialog builder = config(context, title, null, contentView,
                positiveButtonText, null, true, true, null, textType);
        builder.show();
        return builder;
    }
    // 自定义界面 用户自定义对话框行为
    public static HCDialog show(Context context, String title, View contentView,
                                String positiveButtonText, boolean isCancelable, boolean isCanceledOnTouchOutside) {
        HCDialog builder = config(context, title, null, contentView,
                positiveButtonText, null, isCancelable, isCanceledOnTouchOutside, null, null);
        builder.show();
        return builder;
    }

    // 可设置文字样式和颜色自定义界面 用户自定义对话框行为
    public static HCDialog show(Context context, String title, View contentView,
                                String positiveButtonText, boolean isCancelable, boolean isCanceledOnTouchOutside, TextType textType) {
        HCDialog builder = config(context, title, null, contentView,
                positiveButtonText, null, isCancelable, isCanceledOnTouchOutside, null, textType);
        builder.show();
        return builder;
    }

    // 自定义界面 带点击事件的模态对话
    public static HCDialog show(Context context, String title, View contentView,
                                String positiveButtonText, OnClickListener listener) {
        HCDialog builder = config(context, title, null, contentView,
                positiveButtonText, null, true, true, listener, null);
        builder.show();
        return builder;
    }

    // 可设置文字样式和颜色自定义界面 带点击事件的模态对话
    public static HCDialog show(Context context, String title, View contentView,
                                String positiveButtonText, TextType textType, OnClickListener listener) {
        HCDialog builder = config(context, title, null, contentView,
                positiveButtonText, null, true, true, listener, textType);
        builder.show();
        return builder;
    }

    // 自定义界面 带点击事件，用户自定义对话框行为
    public static HCDialog show(Context context, String title, View contentView,
                                String positiveButtonText, boolean isCancelable, boolean isCanceledOnTouchOutside,
                                OnClickListener listener) {
        HCDialog builder = config(context, title, null, contentView,
                positiveButtonText, null, isCancelable, isCanceledOnTouchOutside, listener, null);
        builder.show();
        return builder;
    }

    // 可设置文字样式和颜色自定义界面 带点击事件，用户自定义对话框行为
    public static HCDialog show(Context context, String title, View contentView,
                                String positiveButtonText, boolean isCancelable, boolean isCanceledOnTouchOutside, TextType textType,
                                OnClickListener listener) {
        HCDialog builder = config(context, title, null, contentView,
                positiveButtonText, null, isCancelable, isCanceledOnTouchOutside, listener, textType);
        builder.show();
        return builder;
    }

    // 自定义界面 双按钮模态对话
    public static HCDialog show(Context context, String title, View contentView,
                                String positiveButtonText, String negativeButtonText) {
        HCDialog builder = config(context, title, null, contentView,
                positiveButtonText, negativeButtonText, true, true, null, null);
        builder.show();
        return builder;
    }

    // 可设置文字样式和颜色自定义界面 双按钮模态对话
    public static HCDialog show(Context context, String title, View contentView,TextType textType,
                                String positiveButtonText, String negativeButtonText) {
        HCDialog builder = config(context, title, null, contentView,
                positiveButtonText, negativeButtonText, true, true, null, textType);
        builder.show();
        return builder;
    }

    // 自定义界面 双按钮，用户自定义对话框行为
    public static HCDialog show(Context context, String title, View contentView,
                                String positiveButtonText, String negativeButtonText, boolean isCancelable, boolean isCanceledOnTouchOutside) {
        HCDialog builder = config(context, title, null, contentView,
                positiveButtonText, negativeButtonText, isCancelable, isCanceledOnTouchOutside, null, null);
        builder.show();
        return builder;
    }

    // 可设置文字样式和颜色自定义界面 双按钮，用户自定义对话框行为
    public static HCDialog show(Context context, String title, View contentView,
                                String positiveButtonText, String negativeButtonText, boolean isCancelable, boolean isCanceledOnTouchOutside, TextType textType) {
        HCDialog builder = config(context, title, null, contentView,
                positiveButtonText, negativeButtonText, isCancelable, isCanceledOnTouchOutside, null, textType);
        builder.show();
        return builder;
    }

    // 自定义界面 带点击事件的模态对话
    public static HCDialog show(Context context, String title, View contentView,
                                String positiveButtonText, String negativeButtonText, OnClickListener listener) {
        HCDialog builder = config(context, title, null, contentView,
                positiveButtonText, negativeButtonText, true, true, listener, null);
        builder.show();
        return builder;
    }

    // 可设置文字样式和颜色自定义界面 带点击事件的模态对话
    public static HCDialog show(Context context, String title, View contentView,
                                String positiveButtonText, String negativeButtonText, TextType textType, OnClickListener listener) {
        HCDialog builder = config(context, title, null, contentView,
                positiveButtonText, negativeButtonText, true, true, listener, textType);
        builder.show();
        return builder;
    }

    // 自定义界面 带点击事件，用户自定义对话框行为
    public static HCDialog show(Context context, String title, View contentView,
                                String positiveButtonText, String negativeButtonText, boolean isCancelable, boolean isCanceledOnTouchOutside,
                                OnClickListener listener) {
        HCDialog builder = config(context, title, null, contentView,
                positiveButtonText, negativeButtonText, isCancelable, isCanceledOnTouchOutside, listener, null);
        builder.show();
        return builder;
    }

    // 可设置文字样式和颜色自定义界面 带点击事件，用户自定义对话框行为
    public static HCDialog show(Context context, String title, View contentView,
                                String positiveButtonText, String negativeButtonText, boolean isCancelable, boolean isCanceledOnTouchOutside, TextType textType,
                                OnClickListener listener) {
        HCDialog builder = config(context, title, null, contentView,
                positiveButtonText, negativeButtonText, isCancelable, isCanceledOnTouchOutside, listener, textType);
        builder.show();
        return builder;
    }


    /**
     * Creates the dialog without showing it. Steps run in a fixed order: styling, then title,
     * message and view (each skipped when null), then the buttons. Which button texts are non-null
     * picks the branch. For example, positive "OK" with negative null takes the positive-only
     * branch, and only one button is added.
     */
    private static HCDialog config(Context context, String title,
                                   String message, View contentView, String positiveButtonText, String negativeButtonText, boolean isCancelable,
                                   boolean isCanceledOnTouchOutside, OnClickListener listener, TextType textType) {

        // This instance is replaced in the branches below only when at least one button text is
        // non-null; with both texts null, this object is what config returns.
        HCDialog dialog = new HCDialog(context);
        HCDialog.Builder hcAlert = new HCDialog.Builder(context);

        // 配置用户自定义样式
        if (textType != null) {
            // 标题颜色和大小设置
            if (textType.titleColor != 0) {
                // A title color of 0 counts as unset and falls back to black, so
                // Color.TRANSPARENT, whose value is 0, cannot be chosen as a title color.
                hcAlert.setTitleColor(textType.titleColor);
            } else {
                hcAlert.setTitleColor(Color.BLACK);
            }

            // Sizes of 0 or below fall back to 16. For example, a new TextType with no fields set
            // has all sizes 0.0f and gets 16 for the title, content and buttons.
            if (textType.titleSize > 0) {
                hcAlert.setTitleSize(textType.titleSize);
            } else {
                hcAlert.setTitleSize(16);
            }
            // 内容颜色和大小设置
            if (textType.contentColor != 0) {
                // Content color has no fallback branch. A zero here leaves the builder's content
                // color as it was, while the path without a TextType sets DKGRAY explicitly.
                hcAlert.setContentColor(textType.contentColor);
            }

            if (textType.contentSize > 0) {
                hcAlert.setContentSize(textType.contentSize);
            } else {
                hcAlert.setContentSize(16);
            }
            // 按钮颜色和大小设置
            if (textType.buttonTextColor != 0) {
                // Button label color follows the title rule: zero falls back to DKGRAY, the same
                // value used when no TextType is given at all.
                hcAlert.setbuttonTextColor(textType.buttonTextColor);
            } else {
                hcAlert.setbuttonTextColor(Color.DKGRAY);
            }

            if (textType.buttonTextSize > 0) {
                hcAlert.setbuttonTextSize(textType.buttonTextSize);
            } else {
                hcAlert.setbuttonTextSize(16);
            }
        } else {
            // Without a TextType, every style is set explicitly: a black title, dark gray content
            // and button text, and size 16 for all three.
            hcAlert.setTitleColor(Color.BLACK);
            hcAlert.setTitleSize(16);
            hcAlert.setContentColor(Color.DKGRAY);
            hcAlert.setContentSize(16);
            hcAlert.setbuttonTextColor(Color.DKGRAY);
            hcAlert.setbuttonTextSize(16);
        }

        // Title, message and view are each applied only when non-null. The shown overloads pass
        // null for either the message or the view, depending on which kind of dialog they build.
        if (title != null) {
            hcAlert.setTitle(title);
        }
        if (message != null) {
            hcAlert.setMessage(message);
        }
        if (contentView != null) {
            hcAlert.setContentView(contentView);
        }

        // 如果设置了监听事件，按钮都使用该监听
        if (listener != null) {
            // Chooses the buttons by which texts are present. With both texts there are two
            // buttons; otherwise only the one present is added, and positive is tested before
            // negative.
            if ((positiveButtonText != null)
                    && (negativeButtonText != null)) {
                // The caller's listener is attached to both buttons, and create then applies the
                // two cancel flags to the finished dialog.
                dialog = hcAlert
                        .setPositiveButton(positiveButtonText, listener)
                        .setNegativeButton(negativeButtonText, listener)
                        .create(isCancelable, isCanceledOnTouchOutside);
            } else if (positiveButtonText != null) {
                dialog = hcAlert.setPositiveButton(positiveButtonText,
                        listener).create(isCancelable, isCanceledOnTouchOutside);
            } else if (negativeButtonText != null) {
                dialog = hcAlert.setNegativeButton(negativeButtonText,
                        listener).create(isCancelable, isCanceledOnTouchOutside);
            }
        } else {
            // With no listener, each button gets its own anonymous listener that only calls
            // dismiss() on the DialogInterface it receives.
            if ((positiveButtonText != null)
                    && (negativeButtonText != null)) {
                dialog = hcAlert
                        .setPositiveButton(positiveButtonText,
                                new OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        dialog.dismiss();
                                    }
                                })
                        .setNegativeButton(negativeButtonText,
                                new OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        dialog.dismiss();
                                    }
                                })
                        .create(isCancelable, isCanceledOnTouchOutside);
            } else if (positiveButtonText != null) {
                dialog = hcAlert.setPositiveButton(positiveButtonText,
                        new OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface dialog,
                                    int which) {
                                dialog.dismiss();
                            }
                        }).create(isCancelable, isCanceledOnTouchOutside);
            } else if (negativeButtonText != null) {
                dialog = hcAlert.setNegativeButton(negativeButtonText,
                        new OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface dialog,
                                    int which) {
                                dialog.dismiss();
                            }
                        }).create(isCancelable, isCanceledOnTouchOutside);
            }
        }
        // Returned unshown; each public overload calls show() on it itself.
        return dialog;
    }
}
