// Replacement for the app's icon variant of ViewPagerIndicator's TabPageIndicator: one tab per
// pager page showing the page title with the page icon from the IconPagerAdapter, as
// TabPageIndicator does (the icons are placeholders, so the title says what each tab is). Tapping
// a tab shows its page; the selected tab follows the pager.
package com.viewpagerindicator;

import android.content.Context;
import android.util.AttributeSet;

public class TabPageIndicatorJustIcon extends TabPageIndicator {

    public TabPageIndicatorJustIcon(Context context) {
        this(context, null);
    }

    public TabPageIndicatorJustIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
