// Replacement for the app's icon-only variant of ViewPagerIndicator's TabPageIndicator: one tab per
// pager page showing only the page icon from the IconPagerAdapter (the title goes to the content
// description). Tapping a tab shows its page; the selected tab follows the pager.
package com.viewpagerindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class TabPageIndicatorJustIcon extends TabPageIndicator {

    public TabPageIndicatorJustIcon(Context context) {
        this(context, null);
    }

    public TabPageIndicatorJustIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    View createTab(int index, CharSequence title, int iconResId) {
        ImageView tab = new ImageView(getContext());
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        tab.setPadding(padding, padding, padding, padding);
        tab.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        if (iconResId != 0)
            tab.setImageResource(iconResId);
        tab.setContentDescription(title);
        return tab;
    }
}
