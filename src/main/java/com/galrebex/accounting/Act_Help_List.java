/*
 * Lists help topics from the HelpList string array and opens Act_Help_View for the tapped row.
 * onCreate locks orientation by device class, sets a custom action-bar title, then binds the array
 * to the list. A click passes the row's zero-based position under __Key_Help_Page_Id. Home or back
 * finishes with a fade and slide transition.
 */
package com.galrebex.accounting;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class Act_Help_List extends BaseActivity {

	private int ModeDevice;
	private int ModeTablet;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Phones and smaller tablets are locked to portrait, except on Android 8.0 (API O); larger
		// tablets keep free orientation.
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

		setContentView(R.layout.reports_list);

		getSupportActionBar().setDisplayShowCustomEnabled(true);
		View mTitleView = getLayoutInflater().inflate(R.layout.actionbar_title, null);
		// The title view is inflated with a null parent, so its layout params are set here to make
		// it fill the action-bar custom area.
		mTitleView
				.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		TextView actTitle = ((TextView) mTitleView.findViewById(R.id.actionbar_title));
		actTitle.setText(getString(R.string.PageTitle_Help));
		actTitle.setTextSize(19);
		actTitle.setTypeface(BaseActivity.font_roya_bold);
		getSupportActionBar().setCustomView(mTitleView);

		final String[] lstValues = getResources().getStringArray(R.array.HelpList);

		ListView lstView10 = (ListView) findViewById(R.id.lstReportsList);
		lstView10.setAdapter(new ArrayAdapter<String>(this, R.layout.lst_helplist_row, R.id.tvReportsListTitle, lstValues));

		lstView10.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int PageId, long id) {
				

				// Act_Help_View turns the position into the help file name, so the order of
				// HelpList must match the numbered asset pages: the third row sends 2 and opens
				// helps/2.htm.
				Intent nextReport = new Intent(getApplicationContext(), Act_Help_View.class);
				nextReport.putExtra(__Key_Help_Page_Id, PageId);

				startActivity(nextReport);
				overridePendingTransition(R.anim.slide_in_bottom, R.anim.fade_out_to_back);
			}
		});

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == android.R.id.home) {
			
			finish();
			overridePendingTransition(R.anim.fade_in_from_back, R.anim.slide_out_bottom);

		}

		// Returns true for every item, so no selection reaches the superclass.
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
