/*
 * Lists every account of one requested type with a per-account total, and opens the transactions
 * screen for an account when its row is tapped. onCreate reads the type from the intent, binds the
 * list in init() and then runs FillData, which needs both an open DbAdapter and a bound list.
 * FillData builds the parallel lists manage_accounts and sums and hands them to the adapter. When
 * the per-account screen comes back with RESULT_OK, the list is rebuilt and result is set so the
 * caller sees the change when this screen closes.
 */
package com.galrebex.accounting;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galrebex.accounting.common.Account;
import com.galrebex.accounting.common.Transaction;
import com.galrebex.accounting.reports.ShowAccountArrayAdapterInType;
import com.galrebex.accounting.storage.DbAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Act_Report_Summary_By_Accounts_In_Type extends BaseActivity {

	private DbAdapter dba;

	/**
	 * sums and manage_accounts are always filled together, so the sum at index i belongs to the
	 * account at index i.
	 */
	private List<Long> sums = new ArrayList<Long>();
	private List<Long> manage_sums = new ArrayList<Long>();

	private List<Account> accounts = new ArrayList<Account>();
	private List<Account> manage_accounts = new ArrayList<Account>();

	/**
	 * All_Type is the type taken from the intent extra and Real_Type is the account type actually
	 * matched; they differ only when All_Type is 3, which matches type 2.
	 */
	private int All_Type = 0;
	private int Real_Type = 0;
	private int TRANSACTIONS_MODE = 0;

	private int ModeDevice;
	private int ModeTablet;

	/**
	 * Sent back through setResult on exit; it becomes RESULT_OK once a child screen reports a
	 * change.
	 */
	private int result = 0;
	private int ADD_SCHEDULED_TRANSACTION_REQUEST_CODE=5;

	public static final int REQUEST_CODE = 789;
	ListView lstAccounts;
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Phones and smaller tablets are locked to portrait, except on API level O, where no
		// orientation is requested.
		if (!this.getResources().getBoolean(R.bool.isTablet)) {
			if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
			}
			else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}

			ModeDevice = MODE_PHONE;
		} else {
			ModeDevice = MODE_TABLET;
			if (this.getResources().getBoolean(R.bool.isSmallerTablet)) {
				if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
				}
				else {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
				ModeTablet = SMALL_TABLET;
			} else
				ModeTablet = LARGE_TABLET;
		}

		setContentView(R.layout.report_summary_by_accounts_in_type);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			All_Type = extras.getInt(__Key_Type);
			Real_Type = All_Type;
		}

		// The database is open only for the first load; the click and result handlers reopen it
		// themselves.
		dba = new DbAdapter(this);
		dba.open();
		init();
		FillData();
		dba.close();

	}

	public void FillData() {
		manage_accounts = new ArrayList<Account>();
		sums = new ArrayList<Long>();
		accounts = dba.GetAllAccounts();
		// Tashilat accounts are appended, so a single scan covers both kinds.
		accounts.addAll(dba.GetAllTashilat());
		Account Temp;
		long sum;

		for (int i = 0; i < accounts.size(); i++) {
			if(All_Type == 3)
				Real_Type = 2;

			if (accounts.get(i).getType() == Real_Type) {
				Temp = accounts.get(i);
				sum = dba.GetSumFromAccount(Temp);
				// Types 2 and 3 both scan type-2 accounts: 2 keeps positive balances and 3 keeps
				// negative ones, and a zero balance is dropped by both. For balances 500, -200 and
				// 0, type 2 shows 500 and type 3 shows -200.
				if (All_Type == 2 || All_Type == 3) {
					if (All_Type == 2) {
						if (sum > 0) {
							sums.add(sum);
							manage_accounts.add(Temp);
						}
					} else if (All_Type == 3) {
						if (sum < 0) {
							sums.add(sum);
							manage_accounts.add(Temp);
						}
					}
				} else if (All_Type == 4) {
					// For type 4, the total comes from the pages of the account's root schedule.
					// Pages whose settlement equals mTasvie add nothing, so pages of 100
					// (mTasvie), 200 and 300 give 500.
					Transaction trans = dba.getRootSchedule(accounts.get(i));
					List<Transaction> scheduledPages = dba.GetAllScheduledTransactionPages(trans.getId());
					Collections.reverse(scheduledPages);
					long sum2 = 0;
					for (int m = 0; m < scheduledPages.size(); m++) {
						if (scheduledPages.get(m).getSettlement() == mTasvie) {
							long amount = Long.valueOf(scheduledPages.get(m).getAmount());
							sum2 += Long.valueOf(0);
						} else
							sum2 += Long.valueOf(scheduledPages.get(m).getAmount());

					}
					sums.add(sum2);
					manage_accounts.add(accounts.get(i));
				} else {
					// Any other type keeps every matching account with its balance, zero included.
					sums.add(sum);
					manage_accounts.add(Temp);
				}

			}
		}

		ShowAccountArrayAdapterInType adapter;
		if (Real_Type == BaseActivity.ACCOUNT_TYPE_Tashilat) {
			adapter = new ShowAccountArrayAdapterInType(Act_Report_Summary_By_Accounts_In_Type.this, R.layout.lst_report_summary_tashilat, manage_accounts, All_Type, sums);
		}else{
			adapter = new ShowAccountArrayAdapterInType(Act_Report_Summary_By_Accounts_In_Type.this, R.layout.lst_report_summary_account, manage_accounts, All_Type, sums);
		}
		lstAccounts.setAdapter(adapter);
		lstAccounts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tashilat rows open the transactions filtered by the account's root schedule id.
				// Other rows open by account id with TRANSACTIONS_MODE.
				if(Real_Type==BaseActivity.ACCOUNT_TYPE_Tashilat){
					dba.open();
					Transaction transaction=dba.getRootSchedule(manage_accounts.get(position));
					dba.close();
					Intent intent = new Intent(Act_Report_Summary_By_Accounts_In_Type.this.getApplicationContext(),Act_Transactions.class);
					intent.putExtra(BaseActivity.__Key_Mode,TRANSACTIONS_MODE_FILTER_BY_SCHEDULED_TRANSACTION);
					intent.putExtra(BaseActivity.__Key_Mode_Type,TRANSACTIONS_MODE_FILTER_Schedule);
					intent.putExtra(BaseActivity.__Key_Id,transaction.getId());
					startActivityForResult(intent, ADD_SCHEDULED_TRANSACTION_REQUEST_CODE);
					setPendingTransition(type_start_anim_right_to_left);
				}else{
					Intent intent_update = new Intent(Act_Report_Summary_By_Accounts_In_Type.this.getApplicationContext(), Act_Transactions.class);
					intent_update.putExtra(__Key_Mode, TRANSACTIONS_MODE);
					intent_update.putExtra(__Key_Account_Id, manage_accounts.get(position).getId());
					startActivityForResult(intent_update, REQUEST_CODE);
					setPendingTransition(type_start_anim_right_to_left);
				}


			}

		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results from account rows trigger a reload; the schedule request code set on
		// tashilat rows is not handled here.
		if (requestCode == REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				dba.open();
				FillData();
				dba.close();
				result = RESULT_OK;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	public void init() {
		lstAccounts = (ListView) findViewById(R.id.lstAccounts);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			setResult(result);
			finish();
			setPendingTransition(type_back_anim_left_to_right);
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		setResult(result);
		finish();
		setPendingTransition(type_back_anim_left_to_right);
	}

}
