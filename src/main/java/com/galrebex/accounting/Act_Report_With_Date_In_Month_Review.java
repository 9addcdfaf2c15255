/*
 * Shows a one-month report of income and expense totals day by day, with month boundaries taken
 * from the Persian (Jalali) calendar. onCreate reads the start and end dates and the category,
 * sub-category and tag filters from the intent. init derives the current Jalali year and month
 * from the start date. FillData then queries the database once per day, filling parallel lists of
 * day bounds and formatted sums that the list adapter reads by position. The previous and next
 * controls shift the month, recompute the range with getStartEndDate and refill the list. Tapping
 * a day opens its transactions, and any change made there is passed back to this screen's caller
 * through result.
 */
package com.galrebex.accounting;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galrebex.accounting.common.Tag;
import com.galrebex.accounting.common.Transaction;
import com.galrebex.accounting.reports.JalaliCalendar;
import com.galrebex.accounting.storage.DbAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class Act_Report_With_Date_In_Month_Review extends BaseActivity {

	/**
	 * Millisecond bounds of the range shown. FillData treats EndDate as exclusive: no day starting
	 * at or after it is added.
	 */
	long StartDate;
	long EndDate = 0;
	DbAdapter dba;
	private long SelectedCategory = -1;
	private long SelectedSubCategory = -1;

	private TextView tvDate;
	private TextView tvSumIncome, tvSumExpense;
	private ImageButton ibNext, ibPrev;
	/**
	 * currentMonth is a 0-based Jalali month index (0..11) that indexes mounthName and must stay
	 * in step with StartDate.
	 */
	int currentMonth, currentYear;
	private LinearLayout ll_sec_prev, ll_sec_next;

	private long SumExpense = 0, SumIncome = 0;
	List<Transaction> trans = new ArrayList<Transaction>();
	List<Transaction> _db_trans = new ArrayList<Transaction>();
	List<String> txtIncomes = new ArrayList<String>();
	List<String> txtExpenses = new ArrayList<String>();

	ListView lvDays;
	private String[] mounthName;// Shamsi Month Name
	private long today;

	/**
	 * These lists run parallel to txtIncomes and txtExpenses: entry i holds the start and end of
	 * day i of the range, and the adapter and click handler look them up by row position.
	 */
	private List<Long> start_times = new ArrayList<Long>();
	private List<Long> end_times = new ArrayList<Long>();

	private int ModeTablet, ModeDevice;

	/*	the result is changed to Activity.RESULT_OK
		if user modifies transactions in the opened transaction list,
		so the calling screen knows it should refresh.
	 */
	private int result = RESULT_CANCELED;

	// This variable keeps some tags selected to filter transactions.
	List<Tag> selectedTags = new ArrayList<>();

	/**
	 * 789 is the request code used when opening a day's transactions. A RESULT_OK reply means data
	 * changed, so the totals are reloaded and the change is reported upward on exit.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 789 && resultCode == Activity.RESULT_OK) {
			FillData();
			result = RESULT_OK;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getResources().getBoolean(R.bool.isTablet)) {
			ModeDevice = MODE_TABLET;

			if (getResources().getBoolean(R.bool.isSmallerTablet)) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				ModeTablet = SMALL_TABLET;
			} else {
				ModeTablet = LARGE_TABLET;
			}

		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			ModeDevice = MODE_PHONE;
		}

		setContentView(R.layout.report_with_date_in_month_review);

		// With no extras, StartDate and EndDate keep their default of 0. init then derives the
		// month from time 0, and FillData's loop runs exactly once.
		Bundle extra = getIntent().getExtras();
		if (extra != null) {
			StartDate = extra.getLong(__Key_Start_Date);
			EndDate = extra.getLong(__Key_End_Date);

			SelectedCategory = extra.getLong(__Key_CategoryID);
			SelectedSubCategory = extra.getLong(__Key_SubCategoryID);
			selectedTags = extra.getParcelableArrayList("currentTags");
		}

		today = Calendar.getInstance().getTimeInMillis();// Get Current Date

		// init must run before the listeners are attached and before FillData, because it finds
		// the views and sets currentYear and currentMonth from StartDate.
		init();

		ll_sec_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The section layout and the image button share this step. Month 11 wraps to month
				// 0 of the next year, then the range is recomputed and the list refilled.
				currentMonth = currentMonth + 1;

				if (currentMonth > 11) {
					currentMonth = 0;
					currentYear = currentYear + 1;
				}

				long start_end_Date[] = getStartEndDate();
				StartDate = start_end_Date[0];
				EndDate = start_end_Date[1];

				FillData();

			}
		});

		ibNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				currentMonth = currentMonth + 1;

				if (currentMonth > 11) {
					currentMonth = 0;
					currentYear = currentYear + 1;
				}

				long start_end_Date[] = getStartEndDate();
				StartDate = start_end_Date[0];
				EndDate = start_end_Date[1];

				FillData();
			}
		});

		ll_sec_prev.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Going back from month 0 wraps to month 11 of the previous year before the range
				// is recomputed.
				currentMonth = currentMonth - 1;

				if (currentMonth < 0) {
					currentYear = currentYear - 1;
					currentMonth = 11;
				}

				long start_end_Date[] = getStartEndDate();
				StartDate = start_end_Date[0];
				EndDate = start_end_Date[1];

				FillData();

			}
		});

		ibPrev.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				currentMonth = currentMonth - 1;

				if (currentMonth < 0) {
					currentYear = currentYear - 1;
					currentMonth = 11;
				}

				long start_end_Date[] = getStartEndDate();
				StartDate = start_end_Date[0];
				EndDate = start_end_Date[1];

				FillData();

			}
		});

		// The adapter is created before the first FillData, which opens and closes it on every
		// call.
		dba = new DbAdapter(this);

		FillData();

	}

	/**
	 * init method would initialize views that used in this activity
	 */
	public void init() {
		lvDays = (ListView) findViewById(R.id.lvDays);

		tvSumIncome = (TextView) findViewById(R.id.tvSumIncome);
		tvSumExpense = (TextView) findViewById(R.id.tvSumExpense);

		tvSumIncome.setTypeface(font_yekan);
		tvSumExpense.setTypeface(font_yekan);

		tvDate = (TextView) findViewById(R.id.tvDate);

		ibNext = (ImageButton) findViewById(R.id.btnNext);
		ibPrev = (ImageButton) findViewById(R.id.btnPrev);

		ll_sec_next = (LinearLayout) findViewById(R.id.ll_sec_next);
		ll_sec_prev = (LinearLayout) findViewById(R.id.ll_sec_prev);

		JalaliCalendar.YearMonthDate persian_date = JalaliCalendar.getJalaliDate(StartDate);

		currentYear = persian_date.getYear();
		currentMonth = persian_date.getMonth();
		mounthName = getResources().getStringArray(R.array.MonthNameCalendarShamsi);// Get Shamsi Month Name.
	}

	/**
	 * getStartEndDate will return an array containing start and end date of current month selected in persian calendar.
	 * @return return an array containing start and end date milliseconds.
	 */
	private long[] getStartEndDate() {
		// getJalaliDate's month is 0-based, but the date string passed to getGregorianDate is
		// 1-based, hence the +1. Example: currentYear 1400, currentMonth 0 gives a start of
		// 1400/1/1 and an end of 1400/2/1.
		int year = currentYear;
		int month = currentMonth + 1;
		JalaliCalendar jc = new JalaliCalendar();
		long start_date = jc.getGregorianDate(year + "/" + month + "/1").getTime();

		// For the last month (currentMonth 11, so month 12), the end must be the first month of
		// the next year. Example: 1400/12/1 to 1401/1/1, since month becomes 0 and month + 1 is 1.
		if (month > 11) {
			year = year + 1;
			month = 0;
		}

		long end_date = jc.getGregorianDate(year + "/" + (month + 1) + "/1").getTime();

		long return_value[] = new long[2];
		return_value[0] = start_date;
		return_value[1] = end_date;
		return return_value;
	}


	/**
	 *  FillData method gets data from database and set them to listView for filling listView.
	 */
	public void FillData() {
		dba.open();
		// All lists and totals are rebuilt from scratch on each call, so moving between months
		// never keeps rows from the previous month.
		txtIncomes = new ArrayList<String>();
		txtExpenses = new ArrayList<String>();

		start_times = new ArrayList<Long>();
		end_times = new ArrayList<Long>();

		SumExpense = 0;
		SumIncome = 0;

		// The title is set only for an index in 0..11, so an out-of-range month cannot overrun
		// mounthName.
		if (currentMonth > -1 && currentMonth < 12)
			tvDate.setText("" + mounthName[currentMonth] + " " + currentYear);

		Calendar c1 = Calendar.getInstance();
		Calendar c2 = Calendar.getInstance();
		c1.setTimeInMillis(StartDate);
		// A do-while always adds at least one day, even when EndDate is not after StartDate. Each
		// pass covers the window from c1 to c1 plus one calendar day.
		do {

			start_times.add(c1.getTimeInMillis());

			c2.setTimeInMillis(c1.getTimeInMillis());
			c2.add(Calendar.DATE, 1);
			end_times.add(c2.getTimeInMillis());

			// Income and expense sums for the day apply the same category, sub-category and tag
			// filters. Each is formatted with grouping separators (1234567 becomes 1,234,567) and
			// added to the month total.
			long sumincome = dba.getSumAmountTransactionWithoutTransferNormalByCategoryWithFilterDate(c1.getTimeInMillis(), c2.getTimeInMillis(), INCOME_TYPE,
					SelectedCategory, SelectedSubCategory, selectedTags);
			txtIncomes.add(String.format(Locale.US, "%,d", sumincome));
			SumIncome += sumincome;

			long sumexpense = dba.getSumAmountTransactionWithoutTransferNormalByCategoryWithFilterDate(c1.getTimeInMillis(), c2.getTimeInMillis(), OUTCOME_TYPE,
					SelectedCategory, SelectedSubCategory, selectedTags);
			txtExpenses.add(String.format(Locale.US, "%,d", sumexpense));
			SumExpense += sumexpense;

			c1.add(Calendar.DATE, 1);
		} while (c1.getTimeInMillis() < EndDate);

		tvSumIncome.setText(String.format(Locale.US, "%,d", SumIncome));
		tvSumExpense.setText(String.format(Locale.US, "%,d", SumExpense));

		// The row count comes from txtExpenses. getView reads txtIncomes, start_times and
		// end_times at the same position, so all four lists must stay the same length.
		ShowSumsArrayAdapter adapter = new ShowSumsArrayAdapter(this, R.layout.lst_report_with_date_row, txtExpenses);

		lvDays.setAdapter(adapter);

		lvDays.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Intent i = new Intent(getApplicationContext(), Act_Transactions.class);

				i.putExtra(__Key_Mode, Act_Transactions.TRANSACTIONS_MODE_FILTER_BY_DATE_AND_CATEGORY);

				i.putExtra(__Key_Start_Date, start_times.get(position));
				i.putExtra(__Key_End_Date, end_times.get(position));

				i.putExtra(__Key_CategoryID, SelectedCategory);
				i.putExtra(__Key_SubCategoryID, SelectedSubCategory);
				// The tag list is passed on as a Parcelable list, so the opened screen keeps the
				// same tag filter.
				i.putParcelableArrayListExtra("currentTags", (ArrayList<? extends Parcelable>) selectedTags);

				startActivityForResult(i, 789);
				setPendingTransition(type_start_anim_right_to_left);
			}
		});

		dba.close();
	}

	/**
	 * Adds up the per-category expense totals for the range, plus the uncategorized expense total,
	 * which is appended as an entry keyed -1. Index 1 of each entry holds the amount.
	 */
	private long getSumAmount_outcome(long min_time, long max_time) {

		long sum = 0;

		List<long[]> ls = dba.getAllSumAmountTransactionWithOutTransferNormalByCategoryType(min_time, max_time, OUTCOME_TYPE);

		long sum_withOutCategory = dba.getSumAmountTransactionWithOutTransferNormalByCategoryOnlyType(min_time, max_time, OUTCOME_TYPE, IS_NOT_Archive);
		long[] without_category = new long[2];
		without_category[0] = -1;// Transactions without category
		without_category[1] = sum_withOutCategory;

		ls.add(without_category);

		for (int i = 0; i < ls.size(); i++) {
			long[] l = ls.get(i);
			sum = sum + l[1];
		}

		return sum;
	}

	/**
	 * Builds the income total for the range in the same way as the expense total above.
	 */
	private long getSumAmount_income(long min_time, long max_time) {

		long sum = 0;

		List<long[]> ls = dba.getAllSumAmountTransactionWithOutTransferNormalByCategoryType(min_time, max_time, INCOME_TYPE);

		long sum_withOutCategory = dba.getSumAmountTransactionWithOutTransferNormalByCategoryOnlyType(min_time, max_time, INCOME_TYPE, IS_NOT_Archive);

		long[] without_category = new long[2];
		without_category[0] = -1;// Transactions without category
		without_category[1] = sum_withOutCategory;

		ls.add(without_category);

		for (int i = 0; i < ls.size(); i++) {
			long[] l = ls.get(i);
			sum = sum + l[1];
		}

		return sum;
	}

	/**
	 * The adapter's own list supplies only the row count. Each row's text is read from the
	 * activity's lists, and views are reused through a ViewHolder kept in the row's tag.
	 */
	private class ShowSumsArrayAdapter extends ArrayAdapter<String> {
		private final Activity context;

		public ShowSumsArrayAdapter(Activity context, int textViewResourceId, List<String> source) {
			super(context, textViewResourceId, source);
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = convertView;

			ViewHolder viewHolder;
			if (rowView == null) {
				LayoutInflater inflater = getLayoutInflater();
				rowView = inflater.inflate(R.layout.lst_report_with_date_row, null);

				viewHolder = new ViewHolder();
				viewHolder.tvExpense = (TextView) rowView.findViewById(R.id.tvExpense);
				viewHolder.tvExpense.setTypeface(font_yekan);

				viewHolder.tvIncome = (TextView) rowView.findViewById(R.id.tvIncome);
				viewHolder.tvIncome.setTypeface(font_yekan);

				viewHolder.tvTitle = (TextView) rowView.findViewById(R.id.tvTitle);
				viewHolder.tvTitle.setTypeface(font_yekan);

				rowView.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) rowView.getTag();
			}

			// The row title is the day number within the range, starting at 1.
			viewHolder.tvTitle.setText(String.valueOf(position + 1));
			viewHolder.tvExpense.setText(txtExpenses.get(position));
			viewHolder.tvIncome.setText(txtIncomes.get(position));

			// A row is highlighted when the current time falls strictly inside that day's window.
			if (today > start_times.get(position) && today < end_times.get(position)) {

				rowView.setBackgroundResource(R.drawable.img_report_item_bg_selected);

			} else {
				rowView.setBackgroundResource(R.drawable.img_report_item_bg);

			}
			return rowView;
		}

		private class ViewHolder {
			public TextView tvExpense;
			public TextView tvIncome;
			public TextView tvTitle;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// result is set before finishing so the caller learns whether transactions changed
			// while this screen was open.
			setResult(result);
			finish();
			setPendingTransition(type_back_anim_left_to_right);
			break;
		}
		return true;
	}

	//Onbackpressed
	@Override
	public void onBackPressed() {
		// The back key reports the same result as the home button.
		setResult(result);
		finish();
		setPendingTransition(type_back_anim_left_to_right);
	}
}
