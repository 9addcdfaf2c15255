package com.galnelia.tools;

import android.graphics.Typeface;

import androidx.fragment.app.FragmentActivity;

/**
 * The typefaces of the month view, loaded from the app's assets.
 */
public class Font {

    public Typeface font_yekan;

    public Font(FragmentActivity activity) {
        font_yekan = Typeface.createFromAsset(activity.getAssets(), "fonts/BYEKAN.TTF");
    }
}
