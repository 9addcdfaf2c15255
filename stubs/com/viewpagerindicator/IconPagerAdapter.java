// Replacement for ViewPagerIndicator's IconPagerAdapter: a pager adapter that also gives an icon per page.
package com.viewpagerindicator;

public interface IconPagerAdapter {
    /**
     * Drawable resource id of the page's icon.
     */
    int getIconResId(int index);
}
