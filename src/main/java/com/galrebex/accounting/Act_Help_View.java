/*
 * Shows one help page in a WebView, loaded from the app's assets by the page number in the
 * launching intent. Home or back finishes with the closing fade and slide transition.
 */
package com.galrebex.accounting;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.WebView;

public class Act_Help_View extends BaseActivity {

	private int ModeDevice;
	private int ModeTablet;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getResources().getBoolean(R.bool.isTablet) == false) {
			

			if (android.os.Build.VERSION.SDK_INT != android.os.Build.VERSION_CODES.O)
			{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}

			ModeDevice = MODE_PHONE;
		} else {
			
			ModeDevice = MODE_TABLET;

			if (getResources().getBoolean(R.bool.isSmallerTablet)) {
				if (android.os.Build.VERSION.SDK_INT != android.os.Build.VERSION_CODES.O)
				{
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
				ModeTablet = SMALL_TABLET;
			} else {
				ModeTablet = LARGE_TABLET;
			}
		}

		setContentView(R.layout.help_view);

		Bundle bundle = getIntent().getExtras();
		// With no extras the page number stays 0, so helps/0.htm is shown. bundle.getInt also
		// yields 0 when the key is absent.
		int PageId = 0;
		if (bundle != null) {
			PageId = bundle.getInt(__Key_Help_Page_Id);
		}

		WebView wvRptPageView = (WebView) findViewById(R.id.wvHelpView);

		wvRptPageView.loadUrl("file:///android_asset/helps/" + PageId + ".htm");

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == android.R.id.home) {
	
			finish();
			overridePendingTransition(R.anim.fade_in_from_back, R.anim.slide_out_bottom);

		}

		// True for every item, so all menu selections are consumed here.
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
		
			finish();
			overridePendingTransition(R.anim.fade_in_from_back, R.anim.slide_out_bottom);

		}

		return super.onKeyDown(keyCode, event);
	}
}
