/*
 * Shows a list of version-change entries, one TextView per pair of version numbers, and on tablets
 * acts as a panel that can be dismissed. onCreate classifies the device as phone, small tablet or
 * large tablet from boolean resources, and locks portrait on phones and small tablets. It then
 * inflates the layout, lets init fill every text, and hides the action bar. Only in tablet mode
 * are the back button and the outside-touch handler wired, and a touch that misses every child of
 * the container closes the screen.
 */
package com.galrebex.accounting;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Act_What_New_tablet extends BaseActivity {

    /**
     * Set only on tablets, to SMALL_TABLET or LARGE_TABLET; on phones it keeps the int default of
     * 0.
     */
    private int ModeTablet;
    /**
     * Starts at 1, but onCreate always overwrites it with MODE_PHONE or MODE_TABLET before it is
     * read.
     */
    private int ModeDevice = 1;
    private Context mContext;
    private ImageButton btnBack;
    private LinearLayout ll_whats_new,rel_whats_new;
    /**
     * tv_new through tv_new24 each receive one formatted change line in init; tv_site only gets a
     * bold typeface.
     */
    private TextView tv_new,tv_new2, tv_new3, tv_new4, tv_new5, tv_new6, tv_new7, tv_new8, tv_new9, tv_new10, tv_new11, tv_new12, tv_new13, tv_new14, tv_new15,tv_new16,tv_new17,tv_new18,tv_new19,tv_new20,tv_new21,tv_new22,tv_new23,tv_new24, tv_site;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // The boolean comes from resources, so which value applies depends on the configuration
        // qualifiers of the running device.
        boolean isTablet = getResources().getBoolean(R.bool.isTablet);
        if (!isTablet) { // اگر موبایل بود
            // The portrait lock is skipped when the device runs API level 26 (Android 8.0), so
            // there the orientation follows the manifest or the system.
            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            ModeDevice = MODE_PHONE;
        } else { // اگر تبلت بود
            boolean isSmallerTablet = getResources().getBoolean(R.bool.isSmallerTablet);
            ModeDevice = MODE_TABLET;
            if (isSmallerTablet) {
                if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O)
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                ModeTablet = SMALL_TABLET;
            } else
                ModeTablet = LARGE_TABLET;
        }
        // The layout must be set before init, because findViewById returns views only from the
        // inflated content; calling init earlier would leave the fields null and setText would
        // throw.
        setContentView(R.layout.activity_act_what_new3);

        init();

        getSupportActionBar().hide();

        // On phones these views are never looked up and no listeners are attached, so btnBack and
        // the two layouts stay null in that mode.
        if (ModeDevice == MODE_TABLET) {

            btnBack = (ImageButton) findViewById(R.id.btnBack);
            ll_whats_new=(LinearLayout) findViewById(R.id.ll_whats_new);
            rel_whats_new = (LinearLayout) findViewById(R.id.rel_whats_new);
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Act_What_New_tablet.this.finish();
                }
            });

            // close the screen when touching outside of all child views
            rel_whats_new.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    // Only the initial press is hit-tested; move and up events fall through to the
                    // final return.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // getX and getY are relative to the touched container, which is the same
                        // coordinate space as each child's getLeft, getTop, getRight and
                        // getBottom, so they can be compared directly.
                        int x = Math.round(event.getX());
                        int y = Math.round(event.getY());

                        // The cast assumes the listener stays attached to a LinearLayout, which is
                        // rel_whats_new.
                        LinearLayout g = (LinearLayout) view;
                        int touchedViewId = -1;
                        for (int i = 0; i < g.getChildCount(); i++) {
                            View child = g.getChildAt(i);
                            // Bounds are strict, so a touch exactly on a child's edge counts as
                            // outside. For example, with left 10 and right 110, x = 10 misses and
                            // x = 11 hits.
                            if (x > child.getLeft() && x < child.getRight() && y > child.getTop() && y < child.getBottom()) {
                                touchedViewId = i;
                                break;
                            }
                            // A miss leaves -1 in place, so after the loop -1 means that no child
                            // contained the point.
                            touchedViewId = -1;
                        }
                        // A container with no children also ends here with -1, so any press on it
                        // closes the screen.
                        if (touchedViewId == -1) {
                            Act_What_New_tablet.this.finish();
                            // Returning false in both paths leaves the event unconsumed.
                            return false;

                        }
                    }

                    return false;
                }

            });
        }
    }
    private void init() {

        tv_new = (TextView) findViewById(R.id.tv_new);
        tv_new2 = (TextView) findViewById(R.id.tv_new2);
        tv_new3 = (TextView) findViewById(R.id.tv_new3);
        tv_new4 = (TextView) findViewById(R.id.tv_new4);
        tv_new5 = (TextView) findViewById(R.id.tv_new5);
        tv_new6 = (TextView) findViewById(R.id.tv_new6);
        tv_new7 = (TextView) findViewById(R.id.tv_new7);
        tv_new8 = (TextView) findViewById(R.id.tv_new8);
        tv_new9 = (TextView) findViewById(R.id.tv_new9);
        tv_new10 = (TextView) findViewById(R.id.tv_new10);
        tv_new11 = (TextView) findViewById(R.id.tv_new11);
        tv_new12 = (TextView) findViewById(R.id.tv_new12);
        tv_new13 = (TextView) findViewById(R.id.tv_new13);
        tv_new14 = (TextView) findViewById(R.id.tv_new14);
        tv_new15 = (TextView) findViewById(R.id.tv_new15);
        tv_new16 = (TextView) findViewById(R.id.tv_new16);
        tv_new17 = (TextView) findViewById(R.id.tv_new17);
        tv_new18 = (TextView) findViewById(R.id.tv_new18);
        tv_new19 = (TextView) findViewById(R.id.tv_new19);
        tv_new20 = (TextView) findViewById(R.id.tv_new20);
        tv_new21 = (TextView) findViewById(R.id.tv_new21);
        tv_new22 = (TextView) findViewById(R.id.tv_new22);
        tv_new23 = (TextView) findViewById(R.id.tv_new23);
        tv_new24 = (TextView) findViewById(R.id.tv_new24);

        tv_site = (TextView) findViewById(R.id.tv_site);

        // Each line fills the same format string with a from-version and a to-version as doubles,
        // for example 3.2 and 4.4 here. How they are printed depends on the specifiers in the
        // string resource.
        tv_new.setText(String.format(getString(R.string.str_change_app), 3.2, 4.4));
        tv_new2.setText(String.format(getString(R.string.str_change_app), 4.4, 4.8));
        tv_new3.setText(String.format(getString(R.string.str_change_app), 4.8, 4.9));
        tv_new4.setText(String.format(getString(R.string.str_change_app), 4.9, 5.0));
        tv_new5.setText(String.format(getString(R.string.str_change_app), 5.0, 5.2));
        tv_new6.setText(String.format(getString(R.string.str_change_app), 5.2, 5.4));
        tv_new7.setText(String.format(getString(R.string.str_change_app), 5.4, 5.5));
        tv_new8.setText(String.format(getString(R.string.str_change_app), 5.5, 6.6));
        tv_new9.setText(String.format(getString(R.string.str_change_app), 6.6, 6.7));
        tv_new10.setText(String.format(getString(R.string.str_change_app), 6.7, 6.9));
        tv_new11.setText(String.format(getString(R.string.str_change_app), 6.9, 7.1));
        tv_new12.setText(String.format(getString(R.string.str_change_app), 7.1, 7.3));
        tv_new13.setText(String.format(getString(R.string.str_change_app), 7.3, 7.7));
        tv_new14.setText(String.format(getString(R.string.str_change_app), 7.7, 7.9));
        tv_new15.setText(String.format(getString(R.string.str_change_app), 7.9, 8.0));
        tv_new16.setText(String.format(getString(R.string.str_change_app), 8.0, 8.5));
        tv_new17.setText(String.format(getString(R.string.str_change_app), 8.5, 8.6));
        tv_new18.setText(String.format(getString(R.string.str_change_app), 8.6, 8.7));
        tv_new19.setText(String.format(getString(R.string.str_change_app), 8.7, 8.73));
        tv_new20.setText(String.format(getString(R.string.str_change_app), 8.73, 8.74));
        tv_new21.setText(String.format(getString(R.string.str_change_app), 8.74, 8.75));
        tv_new22.setText(String.format(getString(R.string.str_change_app), 8.76, 8.77));
        tv_new23.setText(String.format(getString(R.string.str_change_app), 8.77, 8.82));
        tv_new24.setText(String.format(getString(R.string.str_change_app), 8.82, 8.83));
        // A null family with BOLD yields the default typeface in bold.
        tv_site.setTypeface(null, Typeface.BOLD);

    }


    @Override
    public void onBackPressed() {
        // The activity is finished first, then BaseActivity's setPendingTransition is called with
        // the named constant for this exit.
        finish();
        setPendingTransition(type_back_left_to_right_just_phone);
    }
}
