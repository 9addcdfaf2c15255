package com.galrebex.accounting.reports;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

/**
 * Screen sizes, backgrounds and digit conversion used by the report screens and others.
 */
public class ReportUtils {

    /**
     * Rounds down, so 10 dp at density 1.5 gives 15 px.
     */
    public static int dpToPX(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Screen width in pixels.
     */
    public static int getWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    /**
     * Screen height in pixels.
     */
    public static int getHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    /**
     * The given percent of the screen width, in pixels: 66.7 on a 1200 px screen gives 800.
     */
    public static int getWidthPercent(Activity activity, float percent) {
        return (int) (getWidth(activity) * percent / 100f);
    }

    /**
     * A background of color normalColor that turns pressedColor while pressed. Colors are in a form
     * Color.parseColor accepts, such as "#816f51".
     */
    public static Drawable getBackgroundFromColor(String normalColor, String pressedColor) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed},
                new ColorDrawable(Color.parseColor(pressedColor)));
        drawable.addState(new int[]{}, new ColorDrawable(Color.parseColor(normalColor)));
        return drawable;
    }

    /**
     * Gives the view the background normal, replaced by pressedColor while it is pressed.
     */
    public static void setClickableView(View view, Drawable normal, String pressedColor) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed},
                new ColorDrawable(Color.parseColor(pressedColor)));
        drawable.addState(new int[]{}, normal);
        view.setBackgroundDrawable(drawable);
    }

    /**
     * Turns Persian (۰-۹) and Arabic-Indic (٠-٩) digits into 0-9; other characters are kept.
     * null stays null.
     */
    public static String toEnglishDigit(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= '\u06F0' && c <= '\u06F9') {
                c = (char) ('0' + (c - '\u06F0'));
            } else if (c >= '\u0660' && c <= '\u0669') {
                c = (char) ('0' + (c - '\u0660'));
            }
            sb.append(c);
        }
        return sb.toString();
    }
}
