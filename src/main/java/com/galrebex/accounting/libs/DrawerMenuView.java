package com.galrebex.accounting.libs;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Menu panel that slides up into view from its bottom edge and slides back down to hide. The
 * caller handles visibility (MainFragment sets it GONE after hiding).
 */
public class DrawerMenuView extends LinearLayout {

    private static final int DURATION = 300;
    private boolean menuShow = false;

    public DrawerMenuView(Context context) {
        super(context);
    }

    public DrawerMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawerMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isMenuShow() {
        return menuShow;
    }

    public void showMenu() {
        menuShow = true;
        animate().cancel();
        if (getHeight() > 0 && getTranslationY() == 0) {
            // Starts below its place the first time, so the slide is visible.
            setTranslationY(getHeight());
        }
        animate().translationY(0).alpha(1f).setDuration(DURATION).start();
    }

    public void hideMenu() {
        menuShow = false;
        animate().cancel();
        float distance = getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
        animate().translationY(distance).alpha(0f).setDuration(DURATION).start();
    }

    public void toggleMenu() {
        if (menuShow) {
            hideMenu();
        } else {
            showMenu();
        }
    }
}
