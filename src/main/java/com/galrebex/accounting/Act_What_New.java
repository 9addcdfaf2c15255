/*
 * Shows a fixed change list. init fills twenty-five text views, each with the same format string
 * applied to a pair of version numbers, and bolds the site line. Phones and smaller tablets are
 * locked to portrait, except on API level 26. On tablets only, a back button and any touch that
 * lands outside every child of rel_whats_new close the screen. Back always finishes the screen.
 */
package com.galrebex.accounting;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Act_What_New extends BaseActivity {

	private Context mContext;
	/**
	 * One view per change entry, plus tv_site; init looks up each one and sets its text.
	 */
	private TextView tv_new, tv_new2, tv_new3, tv_new4, tv_new5, tv_new6,
			tv_new7, tv_new8, tv_new9, tv_new10, tv_new11, tv_new12,
			tv_new13, tv_new14, tv_new15, tv_new16, tv_new17, tv_new18,
			tv_new19, tv_new20, tv_new21, tv_new22, tv_new23, tv_new24,
			tv_new25, tv_site;

	private int ModeDevice = 1;
	private int ModeTablet;
	private ImageButton btnBack;
	private LinearLayout ll_whats_new;
	private LinearLayout rel_whats_new;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must come before setContentView, or Android throws; here it comes
		// before even super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		mContext = this;
		if (!getResources().getBoolean(R.bool.isTablet)) {
			if(android.os.Build.VERSION.SDK_INT!=26)
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

			ModeDevice = MODE_PHONE;
		} else {
			ModeDevice = MODE_TABLET;
			if (getResources().getBoolean(R.bool.isSmallerTablet)) {
				if(android.os.Build.VERSION.SDK_INT!=26)
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

				ModeTablet = SMALL_TABLET;
			} else
				ModeTablet = LARGE_TABLET;
		}
		setContentView(R.layout.activity_act_what_new3);

		// Must follow setContentView, since findViewById needs the inflated layout.
		init();

		// The back button and the outside-touch handling are wired only for tablets; on phones the
		// screen closes through onBackPressed.
		if (ModeDevice == MODE_TABLET) {
			btnBack = (ImageButton) findViewById(R.id.btnBack);
			ll_whats_new = (LinearLayout) findViewById(R.id.ll_whats_new);
			rel_whats_new = (LinearLayout) findViewById(R.id.rel_whats_new);

			btnBack.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});

			// Close when a touch lands outside every child view
			rel_whats_new.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: {
						// Child bounds are in the parent's coordinates, the same space as the
						// event's x and y, so they can be compared directly. The tests are strict:
						// for a child spanning left 40 to right 400, a touch at x 40 falls outside
						// it. If no child contains the point, the screen finishes. False is
						// returned in every case, so the touch is never consumed.
						int currentX = Math.round(event.getX());
						int currentY = Math.round(event.getY());
						LinearLayout row = (LinearLayout) v;
						int k = row.getChildCount();
						for (int i = 0; i < k; i++) {
							View child = row.getChildAt(i);

							if (currentX > child.getLeft() && currentX < child.getRight()) {

								if (currentY > child.getTop() && currentY < child.getBottom()) {
									return false;
								}

							}
						}
						finish();
						return false;
					}
					}
					// Moves, releases and every other action are ignored.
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
		tv_new25 = (TextView) findViewById(R.id.tv_new25);
		tv_site = (TextView) findViewById(R.id.tv_site);

		// Each entry gets a from and to version pair as doubles. How they print, including the
		// decimal separator, depends on the specifiers in str_change_app and on the default locale
		// used by String.format.
		tv_new.setText(String.format(getString(R.string.str_change_app),
				(double) 3.2, (double) 4.4));
		tv_new2.setText(String.format(getString(R.string.str_change_app),
				(double) 4.4, (double) 4.8));
		tv_new3.setText(String.format(getString(R.string.str_change_app),
				(double) 4.8, (double) 4.9));
		tv_new4.setText(String.format(getString(R.string.str_change_app),
				(double) 4.9, (double) 5.0));
		tv_new5.setText(String.format(getString(R.string.str_change_app),
				(double) 5.0, (double) 5.2));
		tv_new6.setText(String.format(getString(R.string.str_change_app),
				(double) 5.2, (double) 5.4));
		tv_new7.setText(String.format(getString(R.string.str_change_app),
				(double) 5.4, (double) 5.5));
		tv_new8.setText(String.format(getString(R.string.str_change_app),
				(double) 5.5, (double) 6.6));
		tv_new9.setText(String.format(getString(R.string.str_change_app),
				(double) 6.6, (double) 6.7));
		tv_new10.setText(String.format(getString(R.string.str_change_app),
				(double) 6.7, (double) 6.9));
		tv_new11.setText(String.format(getString(R.string.str_change_app),
				(double) 6.9, (double) 7.1));
		tv_new12.setText(String.format(getString(R.string.str_change_app),
				(double) 7.1, (double) 7.3));
		tv_new13.setText(String.format(getString(R.string.str_change_app),
				(double) 7.3, (double) 7.7));
		tv_new14.setText(String.format(getString(R.string.str_change_app),
				(double) 7.7, (double) 7.9));
		tv_new15.setText(String.format(getString(R.string.str_change_app),
				(double) 7.9, (double) 8.0));
		tv_new16.setText(String.format(getString(R.string.str_change_app),
				(double) 8.0, (double) 8.5));
		tv_new17.setText(String.format(getString(R.string.str_change_app),
				(double) 8.5, (double) 8.6));
		tv_new18.setText(String.format(getString(R.string.str_change_app),
				(double) 8.6, (double) 8.7));
		tv_new19.setText(String.format(getString(R.string.str_change_app),
				(double) 8.7, (double) 8.73));
		tv_new20.setText(String.format(getString(R.string.str_change_app),
				(double) 8.73, (double) 8.74));
		tv_new21.setText(String.format(getString(R.string.str_change_app),
				(double) 8.74, (double) 8.75));
		tv_new22.setText(String.format(getString(R.string.str_change_app),
				(double) 8.76, (double) 8.77));
		tv_new23.setText(String.format(getString(R.string.str_change_app),
				(double) 8.77, (double) 8.82));
		tv_new24.setText(String.format(getString(R.string.str_change_app),
				(double) 8.82, (double) 8.83));
		tv_new25.setText(String.format(getString(R.string.str_change_app),
				(double) 8.83, (double) 8.84));
		// A null typeface with Typeface.BOLD keeps the default font family but draws it in bold.
		tv_site.setTypeface(null, Typeface.BOLD);
	}

	/**
	 * Replaces the default back handling: it finishes without calling super, then applies
	 * type_back_left_to_right_just_phone as the transition.
	 */
	@Override
	public void onBackPressed() {
		finish();
		this.setPendingTransition(type_back_left_to_right_just_phone);
	}
}
