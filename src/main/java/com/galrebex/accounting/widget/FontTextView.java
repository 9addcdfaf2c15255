/*
 * TextView, built on AppCompatTextView, that always draws its text in the app's shared font, taken
 * from the static BaseActivity.font_yekan.
 */
package com.galrebex.accounting.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.galrebex.accounting.BaseActivity;

public class FontTextView extends AppCompatTextView {

    public FontTextView(Context context) {
        super(context);
        init();
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Runs last in every constructor, after the XML attributes are applied, so this font replaces
     * any typeface declared in the layout.
     */
    private void init() {
        setTypeface(BaseActivity.font_yekan);

    }

}
