/*
 * Runs a five-page intro: a ViewPager of IntroFragment pages, a row of five dot indicators, a
 * forward arrow and a start label. A page-change listener keeps selectedPage, the dots and the two
 * buttons in step with the pager. The buttons read selectedPage to advance or close the activity.
 * DepthPageTransformer moves icons and text on each page during swipes, scaled by the width and
 * height fields, and also fades the shared indicator row.
 */
package com.galrebex.accounting;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galrebex.accounting.fragment.IntroFragment;
import com.galrebex.accounting.reports.ReportUtils;
import com.galrebex.accounting.util.Keys;

public class Act_Intro extends AppCompatActivity {

	private ViewPager mPager;
	/**
	 * Dot fill colours: the first is for pages not shown, the second for the current page.
	 */
	final String colorNotCurrentPage = "#d4c1b3";
	final String colorCurrentPage = "#494038";
	private View llPageShower;
	public int selectedPage;
	/**
	 * Filled once in onCreate from ReportUtils and used by DepthPageTransformer as translation
	 * distances in pixels.
	 */
	int width, height;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_intro);

		if (getResources().getBoolean(R.bool.isTablet) == false) {

			if (android.os.Build.VERSION.SDK_INT != android.os.Build.VERSION_CODES.O) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}

		} else {

			if (getResources().getBoolean(R.bool.isSmallerTablet)) {
				if (android.os.Build.VERSION.SDK_INT != android.os.Build.VERSION_CODES.O) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}

			}
		}
		getSupportActionBar().hide();
		width = ReportUtils.getWidth(this);
		height = ReportUtils.getHeight(this);
		mPager = (ViewPager) findViewById(R.id.view_pager_layout);
		mPager.setAdapter(getAdapterViewpPager());

		// The true flag reverses the drawing order of the pages while they are transformed.
		mPager.setPageTransformer(true, new DepthPageTransformer());
		llPageShower = (View) findViewById(R.id.actIntro_llPageShower);
		ImageView ivPage1 = (ImageView) findViewById(R.id.actIntro_ivPage1);
		ImageView ivPage2 = (ImageView) findViewById(R.id.actIntro_ivPage2);
		ImageView ivPage3 = (ImageView) findViewById(R.id.actIntro_ivPage3);
		ImageView ivPage4 = (ImageView) findViewById(R.id.actIntro_ivPage4);
		ImageView ivPage5 = (ImageView) findViewById(R.id.actIntro_ivPage5);
		View ivForward = (View) findViewById(R.id.actIntro_ivForward);
		View tvStart = (View) findViewById(R.id.actIntro_tvStart);

		ivPage1.setImageDrawable(getImageFragmnetChooser(Color.parseColor(colorCurrentPage)));
		ivPage2.setImageDrawable(getImageFragmnetChooser(Color.parseColor(colorNotCurrentPage)));
		ivPage3.setImageDrawable(getImageFragmnetChooser(Color.parseColor(colorNotCurrentPage)));
		ivPage4.setImageDrawable(getImageFragmnetChooser(Color.parseColor(colorNotCurrentPage)));
		ivPage5.setImageDrawable(getImageFragmnetChooser(Color.parseColor(colorNotCurrentPage)));

		mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				selectedPage = position;
				// All five dots are reset to the non-current colour first, then the case for the
				// new position highlights one. Only the last page (index 4) hides the forward
				// arrow and shows the start label.
				ivPage1.setImageDrawable(getImageFragmnetChooser(Color.parseColor(colorNotCurrentPage)));
				ivPage2.setImageDrawable(getImageFragmnetChooser(Color.parseColor(colorNotCurrentPage)));
				ivPage3.setImageDrawable(getImageFragmnetChooser(Color.parseColor(colorNotCurrentPage)));
				ivPage4.setImageDrawable(getImageFragmnetChooser(Color.parseColor(colorNotCurrentPage)));
				ivPage5.setImageDrawable(getImageFragmnetChooser(Color.parseColor(colorNotCurrentPage)));

				switch (position) {
				case 0:
					tvStart.setVisibility(View.GONE);
					ivForward.setVisibility(View.VISIBLE);
					ivPage1.setImageDrawable(getImageFragmnetChooser(Color.parseColor(colorCurrentPage)));
					break;
				case 1:
					tvStart.setVisibility(View.GONE);
					ivForward.setVisibility(View.VISIBLE);
					ivPage2.setImageDrawable(getImageFragmnetChooser(Color.parseColor(colorCurrentPage)));
					break;

				case 2:
					tvStart.setVisibility(View.GONE);
					ivForward.setVisibility(View.VISIBLE);
					ivPage3.setImageDrawable(getImageFragmnetChooser(Color.parseColor(colorCurrentPage)));

					break;

				case 3:
					tvStart.setVisibility(View.GONE);
					ivForward.setVisibility(View.VISIBLE);
					ivPage4.setImageDrawable(getImageFragmnetChooser(Color.parseColor(colorCurrentPage)));
					break;

				case 4:
					tvStart.setVisibility(View.VISIBLE);
					ivForward.setVisibility(View.GONE);
					ivPage5.setImageDrawable(getImageFragmnetChooser(Color.parseColor(colorCurrentPage)));
					break;

				default:
					break;
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// The listener is added before this call, so restoring a page other than 0 from the
		// SELECTED_PAGE value also updates the dots and buttons. For page 0 the setup above
		// already matches.
		selectedPage = 0;
		if (savedInstanceState != null)
			selectedPage = savedInstanceState.getInt("SELECTED_PAGE");

		mPager.setCurrentItem(selectedPage);

		ivForward.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// On index 4 the arrow closes the intro; on any other page it moves one page on,
				// for example from 2 to 3.
				if (selectedPage == 4)
					Act_Intro.this.finish();
				else
					mPager.setCurrentItem(selectedPage + 1);

			}
		});

		tvStart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Act_Intro.this.finish();

			}
		});
	}

	/**
	 * Animates each page by its offset from the current page: 0 is centred, -1 is a full page to
	 * the left and 1 a full page to the right. Pages beyond that range get alpha 0.
	 */
	class DepthPageTransformer implements ViewPager.PageTransformer {
		private float MIN_SCALE = 0.75f;
		private float xIcon4 = ReportUtils.dpToPX(Act_Intro.this, 133);
		private float yIcon4 = ReportUtils.dpToPX(Act_Intro.this, 195);

		/**
		 * Each page layout must contain these three views and carry a non-null tag, since
		 * getTag().equals is called on it. The tag "Number3" selects a scaling animation instead
		 * of the move-and-rotate one.
		 */
		public void transformPage(View view, float position) {

			float pageWidth = view.getWidth();
			View icon1 = (View) view.findViewById(R.id.fragmentIntro_ivIcon1);
			View icon2 = (View) view.findViewById(R.id.fragmentIntro_ivIcon2);
			View ivText = (View) view.findViewById(R.id.fragmentIntro_ivText);
			float txtX = ivText.getX();

			if (position < -1) {
				view.setAlpha(0);

			} else if (position <= 0) {
				// Page leaving to the left, with width 1080 and position -0.5: a Number3 page
				// scales icon1 to 0.5. Other pages move icon1 by -168.75 px across and -540 px
				// down and rotate it -25 degrees, while icon2 moves +540 px down.
				if (view.getTag().equals("Number3")) {
					icon1.setScaleX(position + 1);
					icon1.setScaleY(position + 1);

				} else {
					icon1.setTranslationX(width * position / 3.2f);
					icon1.setTranslationY(width * position);
					icon1.setRotation(50 * position);

					icon2.setTranslationX(width * position / 3.2f);
					icon2.setTranslationY(position * (-1) * width);

					icon2.setRotation(50 * position);
				}
				ivText.setTranslationY(height * position * (-1));
				ivText.setTranslationX(width * position * (-1));
				view.setAlpha(1);
				// The indicator row fades through the swipe: |(-2p)-1| gives alpha 1 at p=0, 0 at
				// p=-0.5 and 1 at p=-1. It is set only in this left-side branch.
				llPageShower.setAlpha(Math.abs((position * -2) - 1));

			} else if (position <= 1) {

				// A page entering from the right mirrors the left case: icon scale 1-position,
				// rotation -50 degrees per unit, and the text shifted by height times position.
				if (view.getTag().equals("Number3")) {
					icon1.setScaleX(1 - position);
					icon1.setScaleY(1 - position);
				} else {
					icon1.setTranslationX(width * position / 3.2f);
					icon1.setTranslationY(width * position);
					icon1.setRotation(-50 * position);

					icon2.setTranslationX(width * position / 3.2f);
					icon2.setTranslationY(position * (-1) * width);
					icon2.setRotation(-50 * position);
				}
				ivText.setTranslationY(height * position);
				ivText.setTranslationX(position * (-1) * width);
				view.setAlpha(1);
			} else { 
				view.setAlpha(0);
			}
		}
	}

	private FragmentPagerAdapter getAdapterViewpPager() {
		return new FragmentPagerAdapter(getSupportFragmentManager()) {

			@Override
			public Fragment getItem(int position) {
				Fragment fragment = new IntroFragment();
				Bundle args = new Bundle();
				args.putInt(Keys.PageNumber.name(), position);
				fragment.setArguments(args);
				return fragment;
			}

			@Override
			public int getCount() {
				return 5;
			}
		};
	}

	/**
	 * Builds a new filled shape for one dot in the given colour, with a 65-pixel corner radius;
	 * every call creates a fresh drawable.
	 */
	private Drawable getImageFragmnetChooser(int color) {

		GradientDrawable onBackground = new GradientDrawable();
		onBackground.setColor(color);
		onBackground.setCornerRadius(65);

		return onBackground;

	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
