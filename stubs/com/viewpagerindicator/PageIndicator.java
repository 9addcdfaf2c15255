// Replacement for ViewPagerIndicator's PageIndicator (JakeWharton's library is not on Maven Central):
// a view that follows a ViewPager.
package com.viewpagerindicator;

import androidx.viewpager.widget.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
    /**
     * Bind the indicator to a ViewPager.
     */
    void setViewPager(ViewPager view);
}
