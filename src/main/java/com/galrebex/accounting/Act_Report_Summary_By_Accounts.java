/*
 * Shows totals per account category: bank, cash, positive and negative person balances, and a slot
 * for Tashilat. FillData gathers all accounts and Tashilat entries from DbAdapter and asks it for
 * each account's sum. It adds these into sums_by_types and binds the totals, with the
 * AccountTypesForReport labels, to the list. The database is opened only around FillData, both in
 * onCreate and after a detail screen returns RESULT_OK. Tapping a row opens the per-type detail
 * screen with that row's position.
 */
package com.galrebex.accounting;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galrebex.accounting.common.Account;
import com.galrebex.accounting.reports.ShowAccountsArrayAdapter;
import com.galrebex.accounting.storage.DbAdapter;

import java.util.ArrayList;
import java.util.List;

public class Act_Report_Summary_By_Accounts extends BaseActivity {

	ListView lstAccounts;
	/**
	 * Request code that marks results from the per-type detail screen in onActivityResult.
	 */
	public static final int REQUEST_CODE = 789;
	private List<Long> sums = new ArrayList<>();
	/**
	 * Replaced by a five-slot array on every FillData call; slot order follows the rows of
	 * AccountTypesForReport.
	 */
	private long[] sums_by_types = {0, 0, 0, 0,};
	private List<Account> accounts = new ArrayList<>();
	private DbAdapter dba;
	private int ModeDevice,ModeTablet;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (!getResources().getBoolean(R.bool.isTablet)) {
			if (Build.VERSION.SDK_INT!=Build.VERSION_CODES.O) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			ModeDevice = MODE_PHONE;
		}else{
			ModeDevice =MODE_TABLET;
			if(getResources().getBoolean(R.bool.isSmallerTablet)) {
				if (Build.VERSION.SDK_INT!=Build.VERSION_CODES.O) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
				ModeTablet = SMALL_TABLET;
			}else{  //large Tablet
				ModeTablet = LARGE_TABLET;
			}
		}

		setContentView(R.layout.summary_by_accounts);

		// Opened before init and FillData and closed right after, so FillData must only run while
		// dba is open.
		dba = new DbAdapter(this);
		dba.open();

		if (ModeDevice == MODE_PHONE) {
	        getSupportActionBar().setDisplayShowCustomEnabled(true);
	    	LayoutInflater inflator = this.getLayoutInflater();
	        View v = inflator.inflate(R.layout.actionbar_title, null);
	    	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT,(float) 1.0);
	        v.setLayoutParams(params);
	
	        TextView title = (TextView)v.findViewById(R.id.actionbar_title);
	        title.setText(getString(R.string.str_ShowCase_Material_tile_TransactionReport));
	        title.setTextSize(19);
	        title.setTypeface(font_yekan);
	        getSupportActionBar().setCustomView(v);
		}
		// init must come before FillData, which binds the adapter to lstAccounts.
		init();
		FillData();

		dba.close();
	}

	public void FillData() {
		String[] account_types = getResources().getStringArray(
				R.array.AccountTypesForReport);
		// Both collections are rebuilt on every call, so a refresh after onActivityResult does not
		// add to old totals.
		sums = new ArrayList<Long>();
		sums_by_types = new long[] { 0, 0, 0, 0, 0 };

		accounts = dba.GetAllAccounts();
		accounts.addAll(dba.GetAllTashilat());
		// sums.get(i) is the total for accounts.get(i); the two lists stay in the same order.
		for (int i = 0; i < accounts.size(); i++) {
			sums.add(dba.GetSumFromAccount(accounts.get(i)));
		}
		for(int i = 0; i<accounts.size(); i++){
			if(accounts.get(i).getType() == ACCOUNT_TYPE_BANK){
				sums_by_types[0] += sums.get(i);
			}else if(accounts.get(i).getType() == ACCOUNT_TYPE_CASH){
				sums_by_types[1] += sums.get(i);
			}else if(accounts.get(i).getType() == ACCOUNT_TYPE_PERSON){
				// Person accounts are split by sign: balances 500, -200 and 300 give slot 2 = 800
				// and slot 3 = -200, and a zero balance adds to neither.
				if(sums.get(i) > 0)
					sums_by_types[2] += sums.get(i);
				if(sums.get(i) < 0)
					sums_by_types[3] += sums.get(i);
			} else if(accounts.get(i).getType() == ACCOUNT_TYPE_Tashilat){
				// Tashilat accounts only set slot 4 to zero, so their sums never enter the
				// displayed totals.
				sums_by_types[4] = 0;
			}
		}
		ShowAccountsArrayAdapter adapter = new ShowAccountsArrayAdapter(this,
				R.layout.lst_report_summary_account, account_types,
				sums_by_types);

		lstAccounts.setAdapter(adapter);
		lstAccounts.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
									int position, long id) {

				Intent t = new Intent(getApplicationContext(), Act_Report_Summary_By_Accounts_In_Type.class);
				// The tapped row index is sent as the type key, relying on the row order matching
				// the slots above.
				t.putExtra(__Key_Type, position);
				startActivityForResult(t, REQUEST_CODE);
				setPendingTransition(type_start_anim_right_to_left);

			}
		});
	}

	public void init()
	{
		lstAccounts = (ListView) findViewById(R.id.lstAccounts);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    if (item.getItemId() == android.R.id.home) {
	        finish();
			setPendingTransition(type_back_anim_left_to_right);
	    }
	    return true;
	}

	@Override
	public void onBackPressed() {
		finish();
		setPendingTransition(type_back_anim_left_to_right);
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK from the detail screen triggers a refresh, reopening and closing dba
		// around FillData as onCreate does.
		if (requestCode == REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				dba.open();
				FillData();
				dba.close();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
