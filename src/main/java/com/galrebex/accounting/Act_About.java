/*
 * Shows the About screen. Phones are locked to portrait. On tablets the action bar is hidden and a
 * back button closes the screen. A touch on ll_about that falls outside all of its children also
 * closes it, so the container works as a dismissable overlay. When the screen is started with
 * __Key_First_popup_Activity true, the tablet layout gets a translucent black background and a
 * close icon.
 */
package com.galrebex.accounting;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class Act_About extends BaseActivity {

    /**
     * Static, so the values are shared by all instances; ModeDevice starts at 1 and ModeTablet at
     * 0 until onCreate sets them.
     */
    private static int ModeTablet, ModeDevice = 1;

    private Activity mActivity;
    private boolean firstPage = false;
    private Context mContext;
    private Bundle extras;
    private LinearLayout ll_about;
    private ImageView ic_location_2, ic_Location_1;
    private TextView tv_site;
    private ImageButton btnBack;
    private RelativeLayout rel_about;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        mActivity = this;

        /* Check for Tablet OR Portrait */
        if (!getResources().getBoolean(R.bool.isTablet)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            ModeTablet = SMALL_TABLET;
            ModeDevice = MODE_PHONE;
        } else {
            ModeDevice = MODE_TABLET;
            if (getResources().getBoolean(R.bool.isSmallerTablet)) {
                // Smaller tablets are locked to portrait except when SDK_INT is 26.
                if (Build.VERSION.SDK_INT != 26)
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                ModeTablet = SMALL_TABLET;
            } else {
                ModeTablet = LARGE_TABLET;
            }
        }
        /* End Check */

        /* Get Extra Data From Intent */
        extras = getIntent().getExtras();
        // firstPage stays false unless the extra is present.
        if (extras != null) {
            if (getIntent().hasExtra(__Key_First_popup_Activity)) {
                firstPage = extras.getBoolean(__Key_First_popup_Activity);
            }
        }
        /* End Get Extra Data From Intent */

        setContentView(R.layout.about);

        // init must run before the tablet branch, which sets layout params on ic_Location_1 and
        // ic_location_2.
        init();

        if (ModeDevice == MODE_TABLET) {


            getSupportActionBar().hide();

            btnBack = findViewById(R.id.btnBack);
            ll_about = findViewById(R.id.ll_about);
            rel_about = findViewById(R.id.rel_about);

            // In tablet portrait, both location icons get wrap_content size and zero margins,
            // replacing their layout params.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

                int mMarginLandscapeLeft = 0;
                int mMarginLandscapeTop = 0;
                int mMarginLandscapeRight = 0;
                int mMarginLandscapeBottom = 0;

                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                param.setMargins(mMarginLandscapeLeft, mMarginLandscapeTop,
                        mMarginLandscapeRight, mMarginLandscapeBottom);

                ic_Location_1.setLayoutParams(param);
                ic_location_2.setLayoutParams(param);

            }

            if (firstPage) {
                ll_about.setBackgroundColor(getResources().getColor(
                        R.color.transparent_black));
                btnBack.setImageResource(R.drawable.btn_close_selector);
            }

            btnBack.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            // On ACTION_DOWN the touch point, relative to ll_about, is tested against each child's
            // bounds. For example, with one child spanning x 10 to 100, x=50 keeps the screen open
            // and x=5 closes it; the listener always returns false.
            ll_about.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    int eventaction = event.getAction();

                    switch (eventaction) {
                        case MotionEvent.ACTION_DOWN: {

                            int touchedX = Math.round(event.getX());
                            int touchedY = Math.round(event.getY());

                            LinearLayout viewGroup = (LinearLayout) v;
                            int vgCount = viewGroup.getChildCount();

                            for (int i = 0; i < vgCount; i++) {
                                View v2 = viewGroup.getChildAt(i);

                                // Strict comparisons mean a touch exactly on a child's edge counts
                                // as outside and closes the screen.
                                if (touchedX > v2.getLeft() && touchedX < v2.getRight()
                                        && touchedY > v2.getTop() && touchedY < v2.getBottom())
                                    return false;
                            }
                            finish();
                            break;
                        }
                    }
                    return false;
                }
            });

        }
    }

    private void init() {
        ic_Location_1 = findViewById(R.id.ic_location_1);
        ic_location_2 = findViewById(R.id.ic_location_2);
        tv_site = findViewById(R.id.tv_site);
		// A null typeface keeps the default family and only makes it bold.
		tv_site.setTypeface(null, Typeface.BOLD);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the home button is handled, but true is returned for every item.
        switch (item.getItemId()) { // Main navigation button
            case android.R.id.home:
                finish();

                setPendingTransition(type_back_anim_left_to_right);

        }

        return true;
    }

    @Override
    public void onBackPressed() {

        // Back always closes this screen, using the back transition type meant for phones.
        finish();

        setPendingTransition(type_back_left_to_right_just_phone);

    }

}
