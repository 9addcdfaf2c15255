package com.zalbevo.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * A ListView that, while expanded, measures tall enough to show every item at once instead of
 * scrolling within a bounded height.
 */
public class SmlExpandableListView extends ListView {

    boolean expanded = false;

    public SmlExpandableListView(Context context) {
        super(context);
    }

    public SmlExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmlExpandableListView(Context context, AttributeSet attrs,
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
            int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                    MeasureSpec.AT_MOST);
            // Integer.MAX_VALUE >> 2 is 536,870,911 (0x1FFFFFFF), below the two mode bits.
            super.onMeasure(widthMeasureSpec, expandSpec);

            // Pins the measured height into the layout params. Turning expanded off later still
            // leaves this fixed height in place.
            ViewGroup.LayoutParams params = getLayoutParams();
            params.height = getMeasuredHeight();
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
