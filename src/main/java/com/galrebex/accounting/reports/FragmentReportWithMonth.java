/*
 * Builds a day-by-day list of income and outcome totals for one Jalali month, filtered by the
 * category, subcategory and tags that the host reports activity holds. The month span lives in
 * startDate and endDate as Gregorian milliseconds, running from the first of the shown month to
 * the first of the next. FillData walks that span one day at a time, and refreshData swaps the
 * rebuilt rows into the adapter. The arrows move the span by a month, tapping a row opens that
 * day's transactions, and the back controls return to the fragment popped from the activity's
 * stack.
 */
package com.galrebex.accounting.reports;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrebex.accounting.Act_reports_Tablet;
import com.galrebex.accounting.BaseActivity;
import com.galrebex.accounting.R;
import com.galrebex.accounting.fragment.TransactionListFragment;
import com.galrebex.accounting.storage.DbAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class FragmentReportWithMonth extends TransactionListFragment
{

	private Act_reports_Tablet mActivity;
	private ListView lvList;
	private int currentMonth, currentYear;
	private TextView tvDate;
	private AdapterReportDateInComeOutCome adapter;
	private ArrayList<IncomeOutcomeReportInfo> dataList;
	private DbAdapter dba;
	private Calendar dateTime, calendar;
	/**
	 * The start is inclusive and the end exclusive, so each month yields one row per day between
	 * them.
	 */
	private long startDate, endDate;
	private String[] monthName;
	JalaliCalendar jalaliCalendar=new JalaliCalendar();
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		mActivity = (Act_reports_Tablet) activity;
		dba = new DbAdapter(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

	}
	
	@Override
	public void onResume()
	{
		super.onResume();
	}

	/**
	 * Once attached, this reloads the list on both showing and hiding. On showing, it first
	 * re-reads the year and month from the activity and recomputes both bounds.
	 */
	@Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (mActivity != null) {
			if(isVisibleToUser){
				currentYear = mActivity.getCurrentYear();
				currentMonth = mActivity.getCurrentMonth();
				startDate=jalaliCalendar.getGregorianDate(currentYear+"/"+currentMonth+"/1").getTime();
				int nextMonth=currentMonth+1;
				int numYear=currentYear;
				// Month 12 rolls over to month 1 of the next year.
				if(nextMonth>12)
				{
					numYear++;
					nextMonth=1;
				}
				endDate = jalaliCalendar.getGregorianDate(numYear+"/"+nextMonth+"/1").getTime();
			}
			refreshData();
        }
    }

	/**
	 * Copies the activity's year and month when shown, then reloads over the current startDate and
	 * endDate, which stay as they were.
	 */
	@Override
	public void onHiddenChanged(boolean hidden)
	{
		super.onHiddenChanged(hidden);
		if(!hidden){
			if(mActivity != null) {
				currentYear = mActivity.getCurrentYear();
				currentMonth = mActivity.getCurrentMonth();
			}
			refreshData();
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_report_date_with_year, container, false);
		dataList = new ArrayList<>();
		lvList = (ListView) view.findViewById(R.id.fragmentReportDate_lvList);
		currentMonth = mActivity.getCurrentMonth();
		currentYear = mActivity.getCurrentYear();
		startDate=jalaliCalendar.getGregorianDate(currentYear+"/"+currentMonth+"/1").getTime();
		int nextMonth=currentMonth+1;
		int numYear=currentYear;
		if(nextMonth>12)
		{
			numYear++;
			nextMonth=1;
		}
		endDate = jalaliCalendar.getGregorianDate(numYear+"/"+nextMonth+"/1").getTime();

		FillData(currentMonth);
		adapter = new AdapterReportDateInComeOutCome(mActivity, dataList);
		lvList.setAdapter(adapter);
		lvList.setOnItemClickListener(getListItemListener());

		TextView tvBack;
		ImageView ivBack, ivBackDate, ivForwardDate;

		tvBack = (TextView) view.findViewById(R.id.layoutReportDate_tvBack);
		tvDate = (TextView) view.findViewById(R.id.layoutReportDate_tvHeder);
		ivBack = (ImageView) view.findViewById(R.id.layoutReportDate_ivBack);
		ivBackDate = (ImageView) view.findViewById(R.id.layoutReportDate_ivDateBack);
		ivForwardDate = (ImageView) view.findViewById(R.id.layoutReportDate_ivDateForward);

		monthName = mActivity.getResources().getStringArray(R.array.MonthNameCalendarShamsi);
		tvDate.setText(monthName[currentMonth - 1]);

		ivBackDate.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The old start becomes the new end, so only the new start needs converting; month
				// 1 wraps to month 12 of the year before.
				endDate=startDate;
				currentMonth--;
				if(currentMonth < 1){
					currentMonth =12;
					currentYear--;
				}
				startDate=jalaliCalendar.getGregorianDate(currentYear+"/"+currentMonth+"/1").getTime();
				refreshData();
			}
		});

		ivForwardDate.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The old end becomes the new start, and the new end is the first of the month
				// after, with the same 12-to-1 year rollover.
				startDate=endDate;
				currentMonth++;
				if(currentMonth > 12){
					currentMonth =1;
					currentYear++;
				}
				int numMonth=currentMonth+1;
				int numYear=currentYear;
				if(numMonth>12)
				{
					numYear++;
					numMonth=1;
				}
				endDate=jalaliCalendar.getGregorianDate(numYear+"/"+numMonth+"/1").getTime();

				refreshData();
			}
		});

		tvBack.setOnClickListener(getBackListener());
		ivBack.setOnClickListener(getBackListener());

		return view;
	}

	private AdapterView.OnItemClickListener getListItemListener()
	{
		return new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> listView, View v, int position, long arg3)
			{
				// Pushing 2 lets the back controls return here; row position 0 is day 1, hence
				// position + 1.
				mActivity.getSequentFragmentOpen().push(2);
				mActivity.gotoTransactionFragment(currentYear, currentMonth, position + 1, true);
			}
		};
	}

	private void refreshData()
	{
		// Does nothing until onCreateView has made the adapter; the rebuilt list replaces the old
		// one before the adapter redraws.
		if(adapter != null){
			dataList = new ArrayList<>();
			FillData(currentMonth);
			adapter.setListData(dataList);
			adapter.notifyDataSetChanged();
			tvDate.setText(monthName[currentMonth - 1]);
		}
	}

	private View.OnClickListener getBackListener()
	{
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.changeFragmentCurrentItem(mActivity.getSequentFragmentOpen().pop(), false);
			}
		};
	}

	/**
	 * The parameter only shapes the row titles; the days covered come from startDate and endDate.
	 * The database stays open for the whole loop.
	 */
	public void FillData(int currentmonth)
	{

		dba.open();
		Calendar c1=Calendar.getInstance();
		Calendar c2=Calendar.getInstance();
		c1.setTimeInMillis(startDate);
		int i=1;
		long now = System.currentTimeMillis();
		// This is a do-while, so one row is added even if endDate is not after startDate. Each
		// pass sums over one day, from c1 to c2; a 30-day month gives 30 rows titled day 1 to 30.
		do
		{
			c2.setTimeInMillis(c1.getTimeInMillis());
			c2.add(Calendar.DAY_OF_MONTH, 1);
			long income=dba.getSumAmountTransactionWithoutTransferNormalByCategoryWithFilterDate(c1.getTimeInMillis(),c2.getTimeInMillis(), BaseActivity.INCOME_TYPE,mActivity.getSelectedCategory(),mActivity.getSelectedSubCategory(),mActivity.getSelectedTags());
			long outcome=dba.getSumAmountTransactionWithoutTransferNormalByCategoryWithFilterDate(c1.getTimeInMillis(),c2.getTimeInMillis(),BaseActivity.OUTCOME_TYPE,mActivity.getSelectedCategory(),mActivity.getSelectedSubCategory(),mActivity.getSelectedTags());
			IncomeOutcomeReportInfo inf = new IncomeOutcomeReportInfo();
			inf.inCome = income;
			inf.outCome = outcome;
			inf.title = getStringDate(currentYear,currentmonth,i);
			// Both ends count, so an instant exactly at midnight marks two neighbouring days.
			inf.isCurrentDay = now <= c2.getTimeInMillis() && now >= c1.getTimeInMillis();

			dataList.add(inf);
			c1.add(c1.DAY_OF_MONTH, 1);
			i++;
		} while (c1.getTimeInMillis()<endDate);

		dba.close();
	}

	/**
	 * Adds the second element of every per-category pair to the type-only total, which is appended
	 * as a pair led by -1. For example, pairs of 500 and 100 with a type-only total of 200 give
	 * 800.
	 */
	private long getSumAmount_outcome(long startDate, long endDate)
	{
		List<long[]> list = dba.getAllSumAmountTransactionWithOutTransferNormalByCategoryType(startDate, endDate, Act_reports_Tablet.OUTCOME_TYPE);
		long sumAmount = dba.getSumAmountTransactionWithOutTransferNormalByCategoryOnlyType(startDate, endDate, Act_reports_Tablet.OUTCOME_TYPE, BaseActivity.IS_NOT_Archive);
		long[] list2 = new long[2];
		list2[0] = -1;
		list2[1] = sumAmount;
		list.add(list2);

		long result = 0;
		for (int i = 0; i < list.size(); i++)
		{
			result = result + list.get(i)[1];
		}
		return result;
	}

	private long getSumAmount_income(long startDate, long endDate)
	{
		List<long[]> list = dba.getAllSumAmountTransactionWithOutTransferNormalByCategoryType(startDate, endDate, Act_reports_Tablet.INCOME_TYPE);
		long sumAmount = dba.getSumAmountTransactionWithOutTransferNormalByCategoryOnlyType(startDate, endDate, Act_reports_Tablet.INCOME_TYPE, BaseActivity.IS_NOT_Archive);
		long[] list2 = new long[2];
		list2[0] = -1;
		list2[1] = sumAmount;
		list.add(list2);

		long result = 0;
		for (int i = 0; i < list.size(); i++)
		{
			result = result + list.get(i)[1];
		}
		return result;
	}

	private String getStringDate(int year, int month, int day)
	{

		// Pads month and day to two digits but not the year: (12, 3, 7) gives "12/03/07".
		String str = year + "/" + ((month < 10) ? "0" + month : month) + "/" + ((day < 10) ? "0" + day : day);

		return str;
	}
}
