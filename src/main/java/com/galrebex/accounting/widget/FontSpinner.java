/*
 * Spinner that can take its entries from a custom XML attribute and shows them in dropdown rows
 * set in the app's shared font. Only the two constructors that receive an AttributeSet run init. A
 * spinner built in code with just a Context, or with a mode, gets no adapter from this class.
 */
package com.galrebex.accounting.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.galrebex.accounting.BaseActivity;
import com.galrebex.accounting.R;

public class FontSpinner extends Spinner {

    public FontSpinner(Context context) {
        super(context);
    }

    public FontSpinner(Context context, int mode) {
        super(context, mode);
    }

    public FontSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Passes the platform spinnerStyle as the default style attribute, matching what the super
        // constructor uses.
        init(context, attrs, android.R.attr.spinnerStyle, 0);
    }

    public FontSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle, 0);
    }

    /**
     * Reads index 0 of the FontSpinner styleable as a text array. With null attrs, or with no
     * entries given, the spinner is left without an adapter from here.
     */
    private void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        if (attrs == null)
            return;

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FontSpinner, defStyleAttr, defStyleRes);
        CharSequence[] entries = a.getTextArray(0);
        // entries is read before the TypedArray is recycled, because a recycled array must not be
        // used again.
        a.recycle();
        if (entries != null) {
            ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(context,
                    R.layout.simple_spinner_item, entries) {
                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    View view = super.getDropDownView(position, convertView, parent);
                    TextView tv = (TextView) view.findViewById(android.R.id.text1);
                    tv.setTypeface(BaseActivity.font_yekan);
                    return view;
                }
            };
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            this.setAdapter(adapter);
        }
    }

}
