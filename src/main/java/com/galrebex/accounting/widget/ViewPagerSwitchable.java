/*
 * A ViewPager whose swiping can be turned off. When swipeable is false, both touch handlers return
 * false, so drags neither page nor get intercepted.
 */
package com.galrebex.accounting.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.galrebex.accounting.R;

public class ViewPagerSwitchable extends ViewPager {

    private boolean swipeable;

    public ViewPagerSwitchable(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ViewPagerSwitch);

        try {
            // Reads the first styled attribute and defaults to swipeable; the finally block
            // recycles the array even if reading fails.
            swipeable = a.getBoolean(0, true);
        } finally {
            a.recycle();
        }
    }

    public ViewPagerSwitchable(Context context) {
        super(context);
        swipeable = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return this.swipeable ? super.onTouchEvent(ev) : false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return this.swipeable ? super.onInterceptTouchEvent(ev) : false;
    }
}
