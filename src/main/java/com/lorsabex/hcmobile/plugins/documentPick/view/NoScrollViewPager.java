/*
 * Subclasses ViewPager with only its two standard constructors, each passing straight to super and
 * adding no behaviour.
 */
package com.lorsabex.hcmobile.plugins.documentPick.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class NoScrollViewPager extends ViewPager {

	public NoScrollViewPager(Context context) {  
        super(context);  
    }  
      
    public NoScrollViewPager(Context context, AttributeSet attrs) {  
        super(context, attrs);  
    }  
}
