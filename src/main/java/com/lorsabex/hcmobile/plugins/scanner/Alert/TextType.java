/*
 * Carries title, message and button text colors and sizes for HCAlertDialog; zero fields mean
 * unset.
 */
package com.lorsabex.hcmobile.plugins.scanner.Alert;

import java.io.Serializable;

public class TextType implements Serializable {
    public int titleColor;
    public float titleSize;
    public int contentColor;
    public float contentSize;
    public int buttonTextColor;
    public float buttonTextSize;
}
