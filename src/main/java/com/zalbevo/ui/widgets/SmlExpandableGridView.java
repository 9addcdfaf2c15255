package com.zalbevo.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

/**
 * A GridView that, while expanded, measures tall enough to show every row at once instead of
 * scrolling within a bounded height.
 */
public class SmlExpandableGridView extends GridView {

    boolean expanded = false;

    public SmlExpandableGridView(Context context) {
        super(context);
    }

    public SmlExpandableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmlExpandableGridView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean isExpanded() {
        return expanded;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (isExpanded()) {
            // Calculate entire height by providing a very large height hint.
            // But do not use the highest 2 bits of this integer; those are
            // reserved for the MeasureSpec mode.
            int expandSpec = MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK,
                    MeasureSpec.AT_MOST);
            // MEASURED_SIZE_MASK is 0x00FFFFFF (16,777,215), so the size stays clear of the mode
            // bits.
            super.onMeasure(widthMeasureSpec, expandSpec);

            // Pins the measured height into the layout params. Turning expanded off later still
            // leaves this fixed height in place.
            ViewGroup.LayoutParams params = getLayoutParams();
            params.height = getMeasuredHeight();
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Only read in onMeasure, so it takes effect on the next measure pass.
     */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
