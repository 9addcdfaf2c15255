package com.galrebex.accounting;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.galrebex.accounting.common.Account;
import com.galrebex.accounting.common.Category;
import com.galrebex.accounting.common.SubCategory;
import com.galrebex.accounting.common.Transaction;
import com.galrebex.accounting.datewidget.util.cal.CivilDate;
import com.galrebex.accounting.datewidget.util.cal.DateConverter;
import com.galrebex.accounting.datewidget.util.cal.PersianDate;
import com.galrebex.accounting.storage.DbAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Act_Report_Transactions_By_Type extends BaseActivity {

	private DbAdapter dba;
	private TabHost mTabHost;
	private ListView lstTransactionsList;
	private TextView tvPageTitle;

	/**
	 * These tab tags are compared in the change listener to choose TAB_TYPE.
	 */
	private String TAB_OUTCOME = "tab_outcome";
	private String TAB_INCOME = "tab_income";
	private String TAB_BOTH = "tab_both";

	private int ModeDevice;
	private int ModeTablet;
	/**
	 * Passed as the first filter argument to GetTransactionsByFilter.
	 */
	private int TAB_TYPE = OUTCOME_TYPE;

	private List<Transaction> trans = new ArrayList<Transaction>();
	private List<Category> cats = new ArrayList<Category>();
	private List<SubCategory> subcats = new ArrayList<SubCategory>();
	private List<Account> accs = new ArrayList<Account>();

	/**
	 * Scratch value written by GetCategoryName and consumed by getView for the same row; an empty
	 * string means no color.
	 */
	private String CurrentColor = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Phones and smaller tablets are locked to portrait; there is no API-level exception here.
		if (!this.getResources().getBoolean(R.bool.isTablet)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			ModeDevice = MODE_PHONE;
		} else {
			ModeDevice = MODE_TABLET;
			if (this.getResources().getBoolean(R.bool.isSmallerTablet)) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				ModeTablet = SMALL_TABLET;
			} else
				ModeTablet = LARGE_TABLET;
		}

		setContentView(R.layout.report_transactions_by_type);
		init();

		dba = new DbAdapter(this);
		dba.open();
		// The lookup lists are read once while the database is open and are reused by every row.
		cats = dba.GetAllCategories();
		subcats = dba.GetAllSubCategoriesList(IS_NOT_Archive);
		accs = dba.GetAllAccounts();

		// The listener is registered before the current tab changes, so the switch below triggers
		// a load.
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				if (tabId.equals(TAB_OUTCOME)) {
					TAB_TYPE = OUTCOME_TYPE;
					RefreshView();
				} else if (tabId.equals(TAB_INCOME)) {
					TAB_TYPE = INCOME_TYPE;
					RefreshView();
				} else if (tabId.equals(TAB_BOTH)) {
					TAB_TYPE = BOTH_TYPE;
					RefreshView();
				}
			}
		});

		// Adding the first tab already makes tab 0 current, and selecting the current tab fires no
		// change event. Going to tab 1 and back to 0 runs the listener twice and ends with the
		// outcome list loaded.
		mTabHost.setCurrentTab(1);
		mTabHost.setCurrentTab(0);

		dba.close();

	}

	private void init() {
		lstTransactionsList = (ListView) findViewById(R.id.lstTransactionsList);

		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup();

		// All three tabs use the same ListView as content, so only the data behind it changes
		// between tabs.
		setupTab(new TextView(this), getString(R.string.OUTCOME), R.id.lstTransactionsList, TAB_OUTCOME);
		setupTab(new TextView(this), getString(R.string.INCOME), R.id.lstTransactionsList, TAB_INCOME);
		setupTab(new TextView(this), getString(R.string.ByBoth), R.id.lstTransactionsList, TAB_BOTH);
	}

	/**
	 * Opens and closes the database itself so the tab listener can call it at any time. The three
	 * trailing filters are passed as -1. Building a new adapter each time keeps its state array
	 * the same size as the list.
	 */
	private void RefreshView() {
		dba.open();
		trans = dba.GetTransactionsByFilter(TAB_TYPE, -1, -1, -1);
		ShowTransactionsArrayAdapter adapter = new ShowTransactionsArrayAdapter(Act_Report_Transactions_By_Type.this, R.layout.lst_transactions_row, trans, cats, subcats);
		lstTransactionsList.setAdapter(adapter);
		dba.close();
	}

	/**
	 * Looks up the category name and then appends ":" plus the subcategory name. The subcategory
	 * color, when found, overrides the category color in CurrentColor. For example, "Food" and
	 * "Bread" give "Food:Bread", and a subcategory alone gives ":Bread". An id of -1 or an unknown
	 * id contributes nothing.
	 */
	public String GetCategoryName(long CatId, long SubCatId) {
		String Name = "";
		if (cats.size() != 0)
			if (CatId != -1)
				for (int i = 0; i < cats.size(); i++) {
					if (cats.get(i).getId() == CatId) {
						Name = cats.get(i).getName();
						if (!cats.get(i).getColor().equals(null))
							CurrentColor = cats.get(i).getColor();
						break;
					}
				}

		if (subcats.size() != 0)
			if (SubCatId != -1)
				for (int i = 0; i < subcats.size(); i++) {
					if (subcats.get(i).getId() == SubCatId) {
						Name += ":" + subcats.get(i).getName();
						if (!subcats.get(i).getColor().equals(null))
							CurrentColor = subcats.get(i).getColor();
						break;
					}
				}
		return Name;
	}

	/**
	 * Linear search by id that returns "" for -1 or an id that is not in the list.
	 */
	public String GetAccountName(long accId) {
		String Name = "";
		if (accs.size() != 0)
			if (accId != -1)
				for (int j = 0; j < accs.size(); j++) {
					if (accs.get(j).getId() == accId) {
						Name = accs.get(j).getName();
						break;
					}
				}
		return Name;
	}

	/**
	 * The tab's indicator is inflated from tab_bg_default showing the given text; tabName becomes
	 * the tag the change listener compares.
	 */
	private void setupTab(final View view, final String tag, int id, String tabName) {

		View tabview = createTabView(mTabHost.getContext(), tag);

		TabHost.TabSpec setContent = mTabHost.newTabSpec(tabName).setIndicator(tabview).setContent(id);

		mTabHost.addTab(setContent);

	}

	private static View createTabView(final Context context, final String text) {
		View view = LayoutInflater.from(context).inflate(R.layout.tab_bg_default, null);
		TextView tv = (TextView) view.findViewById(R.id.tvTitle);
		tv.setTypeface(font_yekan);
		tv.setText(text);
		return view;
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
    public void onBackPressed ()
    {
        finish();
        setPendingTransition(type_back_anim_left_to_right);
    }

	/**
	 * An inner class, so rows read the outer trans list, the lookup methods and CurrentColor
	 * directly.
	 */
	private class ShowTransactionsArrayAdapter extends ArrayAdapter<Transaction> {
		private final boolean[] mCheckedState;
		private final Activity context;
		private int textViewResourceId;

		public ShowTransactionsArrayAdapter(Activity context, int textViewResourceId, List<Transaction> trans, List<Category> cats, List<SubCategory> subcats) {
			super(context, textViewResourceId, trans);
			this.context = context;
			this.textViewResourceId = textViewResourceId;
			mCheckedState = new boolean[trans.size()];
		}

		private class ViewHolder {
			public TextView DateLabel, AmountLabel, NameLabel, CatLabel, tvSettlement;
			public CheckBox chbSelect;
			public LinearLayout ColorPanel;
			public ImageView imgType, imgSettlementStatus;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			ViewHolder holder = null;
			// Inflates the row and looks up its child views only once; recycled rows get the same
			// holder back from the view tag.
			if (view == null) {

				view = getLayoutInflater().inflate(textViewResourceId, null);
				holder = new ViewHolder();
				holder.AmountLabel = (TextView) view.findViewById(R.id.tvTransAmount);
				holder.DateLabel = (TextView) view.findViewById(R.id.tvTransDate);
				holder.NameLabel = (TextView) view.findViewById(R.id.tvTransName);
				holder.tvSettlement = (TextView) view.findViewById(R.id.tvSettlement);
				holder.CatLabel = (TextView) view.findViewById(R.id.tvTransCat);
				holder.ColorPanel = (LinearLayout) view.findViewById(R.id.TransactionColorPanel);
				holder.imgType = (ImageView) view.findViewById(R.id.imgType);
				holder.imgSettlementStatus = (ImageView) view.findViewById(R.id.imgSettlementStatus);

				holder.tvSettlement.setTypeface(font_yekan);
				holder.AmountLabel.setTypeface(font_nazanin);
				holder.AmountLabel.setTypeface(font_yekan);
				holder.DateLabel.setTypeface(font_nazanin);
				holder.DateLabel.setTypeface(font_yekan);
				holder.NameLabel.setTypeface(font_yekan);
				holder.CatLabel.setTypeface(font_yekan);

				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			// A settlement of 0 hides the status icon, and any other value shows the not-paid
			// image.
			if (trans.get(position).getSettlement() == 0) {
				holder.imgSettlementStatus.setVisibility(View.INVISIBLE);
			} else {
				holder.imgSettlementStatus.setImageResource(R.drawable.img_transaction_not_paid);
				holder.imgSettlementStatus.setVisibility(View.VISIBLE);
			}

			// The amount is stored as a string and parsed here, so a non-numeric value throws.
			// With US grouping, 1234567 becomes "1,234,567" followed by CurencyUnit.
			long amount = Long.parseLong(trans.get(position).getAmount());
			holder.AmountLabel.setText(String.format(Locale.US, "%,d", amount) + " " + CurencyUnit);
			holder.AmountLabel.setTextColor(Color.BLACK);

			// Type 0 gets an outcome ribbon and any other type an income ribbon. A scheduled id
			// other than -1 picks the transfer variant, and a zero amount hides the ribbon
			// altogether.
			int type = trans.get(position).getType();
			holder.imgType.setVisibility(View.INVISIBLE);
			if (type == 0) {
				holder.imgType.setVisibility(View.VISIBLE);
				if (trans.get(position).getScheduledId() != -1) {
					holder.imgType.setImageResource(R.drawable.img_ribbon_outcome_transfer);
				} else {
					holder.imgType.setImageResource(R.drawable.img_ribbon_outcome);
				}

			} else {
				holder.imgType.setVisibility(View.VISIBLE);
				if (trans.get(position).getScheduledId() != -1) {
					holder.imgType.setImageResource(R.drawable.img_ribbon_income_transfer);
				} else {
					holder.imgType.setImageResource(R.drawable.img_ribbon_income);
				}
			}

			if (amount == 0)
				holder.imgType.setVisibility(View.INVISIBLE);

			// The date is stored as milliseconds in a string and is shown as a Persian date by
			// converting through CivilDate.
			Date DateValue = new Date();
			DateValue.setTime(Long.valueOf(trans.get(position).getDate()));
			java.util.Calendar cal = java.util.Calendar.getInstance();
			cal.setTime(DateValue);
			CivilDate cd = new CivilDate();
			cd.setCalendar(cal);
			PersianDate pd = DateConverter.civilToPersian(cd);

			holder.DateLabel.setText(pd.getDayOfMonth() + " " + pd.getMonthName() + " " + pd.getYear());

			// Transactions dated in the future are highlighted
			Date NowDate = new Date();
			java.util.Calendar nowCal = java.util.Calendar.getInstance();
			nowCal.setTime(NowDate);
			nowCal.add(java.util.Calendar.HOUR, 0);
			nowCal.add(java.util.Calendar.MINUTE, 0);
			nowCal.add(java.util.Calendar.SECOND, 0);
			// Reset to black on every bind, because a recycled view would otherwise keep the
			// magenta from an earlier row.
			holder.DateLabel.setTextColor(Color.BLACK);
			if (DateValue.getTime() > nowCal.getTimeInMillis())
				holder.DateLabel.setTextColor(Color.MAGENTA);

			holder.NameLabel.setText(trans.get(position).getName());

			// Despite its name, tvSettlement shows the name of the source account.
			holder.tvSettlement.setText(GetAccountName(trans.get(position).getAccountFrom()));
			// Must run before the color block, because this call is what sets CurrentColor.
			holder.CatLabel.setText(GetCategoryName(trans.get(position).getCategoryId(), trans.get(position).getSubCategoryId()));

			holder.ColorPanel.setVisibility(View.INVISIBLE);
			if (!CurrentColor.equals("")) {
				// The color is stored as a decimal int string; -1 leaves the panel hidden.
				int color = Integer.valueOf(CurrentColor);
				if (color != -1) {
					holder.ColorPanel.setVisibility(View.VISIBLE);
					holder.ColorPanel.setBackgroundColor(color);
				}
			}
			// Cleared so that a row with no category color does not inherit the previous row's
			// color.
			CurrentColor = "";

			return view;
		}
	}

}
