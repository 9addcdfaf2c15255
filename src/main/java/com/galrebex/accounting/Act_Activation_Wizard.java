/*
 * Shows a premium screen built from the act_premium layout. onCreate sets the static ModeDevice
 * from resource flags and locks portrait on phones and smaller tablets. It reads an optional page
 * number from the intent and, on tablets, closes the screen when a touch lands outside every child
 * of the search layout. The back image and back key close the screen with a transition. The buy
 * image opens Act_New_Activitation_Wizard, marked transparent on tablets. The nested adapter and
 * fragment build pages that each hold a centered ImageView and keep a content string across state
 * saves.
 */
package com.galrebex.accounting;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galrebex.accounting.libs.CirclePageIndicator;
import com.galrebex.accounting.reports.ReportUtils;

public class Act_Activation_Wizard extends BaseActivity {

	/**
	 * Static, so every instance shares it; onCreate assigns it before any listener reads it.
	 */
	private static int ModeDevice;

	TutorialFragmentAdapter mAdapter;

	ViewPager mPager;

	static LinearLayout bg;

	CirclePageIndicator mIndicator;

	private int mCount;

	private int width_dialog;
	/**
	 * Stays 0 unless the launching intent carries __Key_Type.
	 */
	int page_number = 0;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Phones get portrait, except on API level 26, and no action bar. Tablets lock portrait
		// only when isSmallerTablet is set.
		if (getResources().getBoolean(R.bool.isTablet) == false) {
			if (Build.VERSION.SDK_INT != 26) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			ModeDevice = MODE_PHONE;
			getSupportActionBar().hide();
		} else {
			if (getResources().getBoolean(R.bool.isSmallerTablet) == true) {
				if (Build.VERSION.SDK_INT != 26) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			}
			ModeDevice = MODE_TABLET;
		}
		setContentView(R.layout.act_premium);
		Bundle extras = getIntent().getExtras();
		if(extras!=null) {
			page_number=extras.getInt(__Key_Type);
		}
		Typeface.createFromAsset(getAssets(), "fonts/BROYABD_0.TTF");

		if (ModeDevice == MODE_TABLET) {

			getSupportActionBar().hide();
			width_dialog = getWidth_Dialog(this);
			LinearLayout ll_search =  findViewById(R.id.ll_search);
			RelativeLayout rl_search =  findViewById(R.id.rel_search);
			// A touch outside every child closes the screen
			ll_search.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View view, MotionEvent event) {
					boolean click = false;
					switch (event.getAction()) {

					case MotionEvent.ACTION_DOWN: {

						// Touch coordinates and child bounds are both relative to ll_search. The
						// comparisons are strict, so a touch exactly on an edge counts as outside;
						// for a child with left 100 and right 300, x = 100 closes the screen.
						int mX = Math.round(event.getX());
						int mY = Math.round(event.getY());

						LinearLayout mView = (LinearLayout) view;

						int nChilds = mView.getChildCount();
						boolean bTouched_Child = false;
						for (int n = 0; n < nChilds; n++) {
							View mChild = mView.getChildAt(n);
							if (mX > mChild.getLeft() && mX < mChild.getRight()) {
								if (mY > mChild.getTop()
										&& mY < mChild.getBottom()) {
									bTouched_Child = true;
									break;
								}
							}
						}

						if (bTouched_Child == false) {
							finish();
							click = false;
						}

						break;

					}
					}

					// click is false on every path, so the listener never consumes the touch.
					return click;
				}
			});

		}

		findViewById(R.id.act_premium_ivBack).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
				// The transition type is passed after finish, so it applies to this screen's exit.
				setPendingTransition(type_back_left_to_right_just_phone);

			}
		});


		findViewById(R.id.act_premium_ivBuy).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getApplicationContext(), Act_New_Activitation_Wizard.class);
				// On tablets the next screen gets __Key_TRANSPARENT set to true.
				if (ModeDevice == MODE_TABLET) {
					intent.putExtra(__Key_TRANSPARENT, true);
				}
				startActivity(intent);
				setPendingTransition(type_start_both_anim);
			}
		});

		// Only tablets in landscape resize the text image, to 310 dp converted to pixels.
		if (ModeDevice == MODE_TABLET && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			findViewById(R.id.act_premium_ivText).getLayoutParams().width = ReportUtils.dpToPX(this, 310);

	}

	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		// The back key finishes the screen with the phone transition, and the event still goes to
		// the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			setPendingTransition(type_back_left_to_right_just_phone);

		}
		return super.onKeyDown(keyCode, event);
	}

	class TutorialFragmentAdapter extends FragmentPagerAdapter {

		public TutorialFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return TutorialFragment.newInstance(position);
		}

		@Override
		public int getCount() {
			// The page count is whatever mCount holds.
			return mCount;

		}
	}

	public static final class TutorialFragment extends Fragment {

		public static TutorialFragment newInstance(int pos) {
			TutorialFragment mFragment = new TutorialFragment();
			// pos is set on the field directly and is not put into any Bundle.
			mFragment.pos = pos;
			return mFragment;
		}

		private int pos;

		private String mContent = "???";

		private static final String KEY_CONTENT = "TutorialFragment:Content";

		@Override
		public void onCreate(Bundle savedState) {
			super.onCreate(savedState);
			// Restores the saved content string, or keeps the "???" default when nothing was
			// saved.
			if ((savedState != null)
					&& savedState.containsKey(KEY_CONTENT)) {

				mContent = savedState.getString(KEY_CONTENT);

			}
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedState) {

			// Each page is a full-size RelativeLayout that centers an ImageView given no image.
			ImageView iv_Image = new ImageView(getActivity());
			RelativeLayout mRelativeLayout = new RelativeLayout(getActivity());
			mRelativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			mRelativeLayout.setGravity(Gravity.CENTER);
			mRelativeLayout.addView(iv_Image);

			return mRelativeLayout;
		}

		@Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			// Saves mContent under KEY_CONTENT so onCreate can restore it.
			outState.putString(KEY_CONTENT, mContent);
		}
	}
}
