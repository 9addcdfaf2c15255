/*
 * Button whose text is always drawn in the app's shared font, taken from the static
 * BaseActivity.font_yekan.
 */
package com.galrebex.accounting.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.galrebex.accounting.BaseActivity;

public class FontButtonView extends Button {

    public FontButtonView(Context context) {
        super(context);
        init();
    }

    public FontButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FontButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Runs at the end of every constructor, after the super constructor has applied the XML
     * attributes, so this font replaces any typeface given there.
     */
    private void init() {
        setTypeface(BaseActivity.font_yekan);

    }
}
