/*
 * Supplies a ViewGroup that never positions children, so map components can return a host view
 * with no visible layout of its own.
 */
package com.lorsabex.hcmobile.plugins.map.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class CHEmptyViewGroup extends ViewGroup {


    /**
     * Children are never laid out, so nothing added here appears on screen.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        //doNothing
    }

    public CHEmptyViewGroup(Context context) {
        super(context);
    }

    public CHEmptyViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CHEmptyViewGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
