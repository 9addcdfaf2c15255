/*
 * Hosts the transaction list. onCreate picks a phone or tablet mode, installs a custom action-bar
 * title, and puts a TransactionListFragment built from that mode and the launch extras into
 * R.id.frmTransactionList. The menu, key and back handlers work directly on static fields of
 * TransactionListFragment: the list view, its items, the drawer, dmView and the selectable flag.
 * They therefore rely on the fragment having set those fields up. On leaving, the fragment's zoom
 * level goes back on the launching intent, with a result code that changes from 100 to -1 once a
 * transaction has been added.
 */
package com.galrebex.accounting;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.galrebex.accounting.fragment.TransactionListFragment;

public class Act_Transactions extends BaseActivity {

	/**
	 * Default value until onCreate replaces it with MODE_PHONE or MODE_TABLET; the chosen value is
	 * what the fragment receives.
	 */
	private int ModeDevice = 1;
	/**
	 * Static, so it is shared by every instance; while true, onCreateOptionsMenu adds no selection
	 * button.
	 */
	public static boolean CheckOpenMenu;
	private Bundle extras;
	/**
	 * Request code matched in onActivityResult; only results for this code can trigger a list
	 * rebuild.
	 */
	private int ADD_TRANSACTION_REQUEST_CODE = 2;
	/**
	 * Result code passed to setResult on exit: 100 unless a transaction was added, then -1, the
	 * value of Activity.RESULT_OK.
	 */
	private int result = 100;
	private int ModeTablet;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transactions);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		extras = getIntent().getExtras();
		// Phones and smaller tablets are held in portrait, except on API level 26, where the
		// orientation is left unlocked; large tablets are never locked.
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

        // A custom view replaces the default title so the page title can use font_yekan at size
        // 19.
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        LayoutInflater li = getLayoutInflater();
        View v = li.inflate(R.layout.actionbar_title, null);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1f);
        v.setLayoutParams(lp);
        TextView tv = (TextView)v.findViewById(R.id.actionbar_title);
        tv.setText(getString(R.string.PageTitle_Transactions));
        tv.setTextSize(19);
        tv.setTypeface(font_yekan);
        getSupportActionBar().setCustomView(v);


        // The launch extras are passed unchanged, so the fragment gets the same data each time it
        // is created, including the rebuild in onActivityResult.
        TransactionListFragment fragment = TransactionListFragment.newInstance(ModeDevice, extras);
		getSupportFragmentManager().beginTransaction().replace(R.id.frmTransactionList, fragment).commit();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Button id 1 is handled in onOptionsItemSelected; it is left out while CheckOpenMenu is
		// set or the list is filtered by scheduled transactions.
		if (!CheckOpenMenu
				&& TransactionListFragment.TRANSACTIONS_MODE != TRANSACTIONS_MODE_FILTER_BY_SCHEDULED_TRANSACTION) {
			menu.add(0, 1, 0, R.string.Btn_Selectable).setIcon(R.drawable.ic_trans_multicheck)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item1) {
		switch (item1.getItemId()) {
		case 1:
			// Toggles selection mode. Going from off to on shows every visible row's checkbox.
			// Going from on to off hides and unchecks each checkbox and marks the item at the same
			// index in trans as unchecked. The flag is flipped only after the loop, so the loop
			// reads the old state.
			for (int i = 0; i < TransactionListFragment.lstTransactions.getChildCount(); i++) {
				LinearLayout ll = (LinearLayout) TransactionListFragment.lstTransactions.getChildAt(i);
				CheckBox cbx = (CheckBox) ll.findViewById(R.id.chbSelect);

				if (!TransactionListFragment.SeletableStatus) {
					cbx.setVisibility(View.VISIBLE);

				} else {

					cbx.setVisibility(View.GONE);
					cbx.setChecked(false);
					TransactionListFragment.trans.get(i).setChecked(false);
				}
			}
			if (!TransactionListFragment.SeletableStatus) {
				TransactionListFragment.SeletableStatus = true;
			} else {
				TransactionListFragment.SeletableStatus = false;
			}

			return true;
		// The home button follows the same order as onBackPressed: close the left drawer,
		// otherwise hide the dmView menu, otherwise finish.
		case android.R.id.home:
			if (TransactionListFragment.mDrawerLayout.isDrawerOpen(TransactionListFragment.mDrawerLeft)) {
				TransactionListFragment.mDrawerLayout.closeDrawer(TransactionListFragment.mDrawerLeft);
			} else {
				if (TransactionListFragment.dmView.isMenuShow()) {
					TransactionListFragment.dmView.hideMenu();
				} else {
					// Reusing the launching intent sends its original extras back together with
					// the ZoomLevel value.
					Intent intent = this.getIntent();
					intent.putExtra("ZoomLevel", TransactionListFragment.mZoomLevelMap);
					setResult(result, intent);
					finish();
					setPendingTransition(type_back_anim_left_to_right);
				}
			}
		}

		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		// The hardware menu key toggles dmView's menu and is consumed; every other key goes to the
		// default handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			TransactionListFragment.dmView.toggleMenu();
			return true;
		}

		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		if (TransactionListFragment.mDrawerLayout.isDrawerOpen(TransactionListFragment.mDrawerLeft)) {
			TransactionListFragment.mDrawerLayout.closeDrawer(TransactionListFragment.mDrawerLeft);
		} else {
			if (TransactionListFragment.dmView.isMenuShow()) {
				TransactionListFragment.dmView.hideMenu();
			} else {
				Intent intent = this.getIntent();
				intent.putExtra("ZoomLevel", TransactionListFragment.mZoomLevelMap);
				setResult(result, intent);
				finish();
				setPendingTransition(type_back_anim_left_to_right);
			}
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// A new fragment is created rather than refreshing the old one, so the list reloads from
		// scratch. commitAllowingStateLoss avoids the IllegalStateException that commit throws if
		// this runs after the state was saved.
		if (requestCode == ADD_TRANSACTION_REQUEST_CODE && resultCode == 1) {
			result = -1;

			TransactionListFragment fragment = TransactionListFragment.newInstance(ModeDevice, extras);
			getSupportFragmentManager().beginTransaction().replace(R.id.frmTransactionList, fragment)
					.commitAllowingStateLoss();

		}
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onStop() {
		super.onStop();

	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		TransactionListFragment.mDrawerToggle.syncState();
	}

}
