/*
 * Ties the end compound-drawable slot to the field's content. A text watcher puts the clear icon
 * in or takes it out after every edit, and a touch listener empties the field when a finger lifts
 * over the icon's strip. All three constructors end in init, which loads the icon and runs one
 * update before any listener is attached, so a field inflated with text shows the icon at once.
 */
package com.galrebex.accounting.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.galrebex.accounting.R;

/**
 * EditText with a clear icon at its end edge, shown only while it holds text. Touching the icon
 * empties the field.
 */
public class CleanableEditText extends EditText {

    private Drawable clearIcon;

    public CleanableEditText(Context context) {
        super(context);
        init();
    }

    public CleanableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CleanableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        try {
            // If the drawable cannot be loaded, clearIcon stays null and the field acts as a plain
            // EditText: no icon is shown and every touch passes through.
            clearIcon = getResources().getDrawable(R.drawable.clear_icon_10);
        } catch (Exception e) {
            clearIcon = null;
        }
        if (clearIcon != null) {
            // Bounds are needed because setCompoundDrawablesRelative draws with the drawable's
            // bounds, and the touch check reads getBounds().width().
            clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        }
        updateClearIcon();
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearIcon();
            }
        });
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (clearIcon == null || getText().length() == 0) {
                    // Returning false leaves the touch to the EditText, so cursor placement and
                    // other gestures keep working.
                    return false;
                }
                if (event.getAction() != MotionEvent.ACTION_UP) {
                    return false;
                }
                // The tappable strip is the icon width plus both paddings. For example, a 30 px
                // icon with 8 px drawable padding and 12 px right padding gives 50 px, so in a 400
                // px wide left-to-right field only x > 350 clears it.
                int iconArea = clearIcon.getBounds().width() + getCompoundDrawablePadding() + getPaddingRight();
                boolean rtl = getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
                boolean onIcon = rtl ? event.getX() < iconArea : event.getX() > getWidth() - iconArea;
                if (onIcon) {
                    setText("");
                    return true;
                }
                return false;
            }
        });
    }

    private void updateClearIcon() {
        Drawable[] drawables = getCompoundDrawablesRelative();
        Drawable end = (getText() != null && getText().length() > 0) ? clearIcon : null;
        // The start, top and bottom drawables set elsewhere are kept; only the end slot changes.
        setCompoundDrawablesRelative(drawables[0], drawables[1], end, drawables[3]);
    }
}
