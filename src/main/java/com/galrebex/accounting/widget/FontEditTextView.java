/*
 * EditText that sets the app's shared font from BaseActivity.font_yekan whenever it is
 * constructed.
 */
package com.galrebex.accounting.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.galrebex.accounting.BaseActivity;

public class FontEditTextView extends EditText {

    public FontEditTextView(Context context) {
        super(context);
        init();
    }

    public FontEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FontEditTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Called after each super constructor has applied the XML attributes, so this typeface takes
     * precedence over one declared in the layout.
     */
    private void init() {
        setTypeface(BaseActivity.font_yekan);
    }
}
