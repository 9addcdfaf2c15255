/*
 * Loads a typeface from the app's assets and applies it to this TextView. The two constructors
 * that take attributes read the customFont attribute and pass its asset path to the public
 * setCustomFont, which callers may also use directly; the context-only constructor leaves the
 * default typeface.
 */
package com.zalbevo.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import com.zalbevo.ui.R;

public class SmlTextView extends TextView {
    private final static String TAG = "TextView";

    public SmlTextView(Context context) {
        super(context);
    }

    public SmlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(context, attrs);
    }

    public SmlTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomFont(context, attrs);
    }

    private void setCustomFont(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.SmlTextView);
        String customFont = a.getString(R.styleable.SmlTextView_customFont);
        // The attribute value may be null when it is not set; any failure it causes is caught
        // inside the call.
        setCustomFont(context, customFont);
        a.recycle();
    }

    public boolean setCustomFont(Context context, String asset) {
        Typeface tf = null;
        // Any exception while loading is logged and reported as false, and the current typeface is
        // kept.
        try {
            tf = Typeface.createFromAsset(context.getAssets(), asset);
        } catch (Exception e) {
            Log.e(TAG, "Could not get typeface from asset: " + e.getMessage());
            return false;
        }

        setTypeface(tf);
        return true;
    }
}
