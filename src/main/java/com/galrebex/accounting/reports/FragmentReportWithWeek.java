/*
 * Shows income and outcome totals for each day of one Saturday-to-Friday week, filtered by the
 * category, subcategory and tags held by the host reports activity. onCreateView converts the
 * activity's Jalali year, month and day to Gregorian time, steps back to the Saturday on or before
 * that day, and sets StartDate and EndDate seven days apart. FillData then builds one row per day,
 * and refreshData hands the rows to the adapter. The arrows shift both bounds by a week, tapping a
 * row opens that day's transactions and records the day on the activity, and the back controls
 * return to the fragment popped from the activity's stack.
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
import com.galrebex.accounting.common.Tag;
import com.galrebex.accounting.fragment.TransactionListFragment;
import com.galrebex.accounting.storage.DbAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class FragmentReportWithWeek extends TransactionListFragment
{

	private Act_reports_Tablet mActivity;
	private ListView lvList;
	private int currentMonth, currentYear, currentDay;
	private AdapterReportDateInComeOutCome adapter;
	private ArrayList<IncomeOutcomeReportInfo> dataList;
	private DbAdapter dba;
	/**
	 * Both hold Gregorian milliseconds: StartDate is the first day of the shown week, and EndDate
	 * is the day after its last, exactly seven days later.
	 */
	private long StartDate, EndDate;
	private String[] nameWeek;
	List< Tag> selectedTags = new ArrayList<>();
	private Calendar cal_start_thisweek;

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
	 * Acts only on becoming visible: it re-reads the year and month, then reloads rows for the
	 * unchanged StartDate and EndDate range.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			if (mActivity != null) {
				currentYear = mActivity.getCurrentYear();
				currentMonth = mActivity.getCurrentMonth();
			}
			refreshData();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden)
	{
		super.onHiddenChanged(hidden);
		// As in setUserVisibleHint, the week range is not recomputed here.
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

		nameWeek=mActivity.getResources().getStringArray(R.array.DayOfWeekName);
		dataList = new ArrayList<>();
		lvList = (ListView) view.findViewById(R.id.fragmentReportDate_lvList);
		currentMonth = mActivity.getCurrentMonth();
		currentYear = mActivity.getCurrentYear();
		// The day is read as well, so the week shown is the one around the activity's current day
		// rather than the start of the month.
		currentDay = mActivity.getCurrentDay();
		Date current_date = new Date();
		Calendar cal=Calendar.getInstance();
		JalaliCalendar jalaliCalendar=new JalaliCalendar();
		 cal.setTimeInMillis(jalaliCalendar.getGregorianDate(currentYear+"/"+currentMonth+"/"+currentDay).getTime());

		Date date = new Date(cal.getTimeInMillis());

		cal_start_thisweek = Calendar.getInstance();
		cal_start_thisweek.setTime(date);

		// Calendar numbers Sunday 1 to Saturday 7, and turning Saturday into 0 makes the value the
		// count of days back to the last Saturday. Tuesday (3) steps back three days, Sunday (1)
		// one day, and Saturday none.
		int dayofweek = cal.get(Calendar.DAY_OF_WEEK); // 1 sunday,...7saturday
		if(dayofweek==7){
			dayofweek=0;
		}
		cal_start_thisweek.add(Calendar.DAY_OF_YEAR, dayofweek * -1);

		Calendar cal_end_thisweek = Calendar.getInstance();
		cal_end_thisweek.setTimeInMillis(cal_start_thisweek.getTimeInMillis());
		// Seven days after the start, so EndDate is the following Saturday, which FillData's loop
		// condition excludes.
		cal_end_thisweek.add(Calendar.DAY_OF_YEAR, 7);

		StartDate = cal_start_thisweek.getTimeInMillis();
		EndDate = cal_end_thisweek.getTimeInMillis();
		FillData();
		adapter = new AdapterReportDateInComeOutCome(mActivity, dataList);
		lvList.setAdapter(adapter);
		lvList.setOnItemClickListener(getListItemListener());

		TextView tvBack, tvGhest;
		ImageView ivBack, ivBackDate, ivForwardDate;

		tvBack = (TextView) view.findViewById(R.id.layoutReportDate_tvBack);
		tvGhest = (TextView) view.findViewById(R.id.layoutReportDate_tvHeder);
		ivBack = (ImageView) view.findViewById(R.id.layoutReportDate_ivBack);
		ivBackDate = (ImageView) view.findViewById(R.id.layoutReportDate_ivDateBack);
		ivForwardDate = (ImageView) view.findViewById(R.id.layoutReportDate_ivDateForward);

		String[] monthname=mActivity.getResources().getStringArray(R.array.MonthNameCalendarShamsi);
		JalaliCalendar jal=new JalaliCalendar();
		// The header puts the end date first and the start date second, joined by " - ";
		// changeDate rewrites it the same way.
		tvGhest.setText(JalaliCalendar.getJalaliDate(EndDate).toString()+" - "+JalaliCalendar.getJalaliDate(StartDate).toString());

		tvBack.setOnClickListener(getBackListener());
		ivBack.setOnClickListener(getBackListener());
		ivBackDate.setOnClickListener(changeDate(false, tvGhest));
		ivForwardDate.setOnClickListener(changeDate(true, tvGhest));

		return view;
	}

	/**
	 * Returns the handler for one arrow. Forward reuses the old EndDate as the new start, back
	 * reuses the old StartDate as the new end, and the other bound moves seven days away. The rows
	 * reload before the header text updates.
	 */
	private View.OnClickListener changeDate(final boolean forward, final TextView tvGhest)
	{
		return new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				if (forward==true)
				{
					StartDate=EndDate;
					Calendar cal_end = Calendar.getInstance();
					cal_end.setTimeInMillis(StartDate);
					cal_end.add(Calendar.DAY_OF_MONTH, 7);
					EndDate = cal_end.getTimeInMillis();
				}
				else
				{
					EndDate=StartDate;
					Calendar cal_start = Calendar.getInstance();
					cal_start.setTimeInMillis(StartDate);
					cal_start.add(Calendar.DAY_OF_MONTH, -7);
					StartDate = cal_start.getTimeInMillis();
				}
				refreshData();

				tvGhest.setText(JalaliCalendar.getJalaliDate(EndDate).toString() + " - " + JalaliCalendar.getJalaliDate(StartDate).toString());
			}
		};
	}

	private AdapterView.OnItemClickListener getListItemListener()
	{
		return new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> listView, View v, int position, long arg3)
			{
				// Pushing 4 lets the back controls return here. Row position counts days from
				// StartDate, so position 2 is the Monday of the shown week.
				mActivity.getSequentFragmentOpen().push(4);

				Calendar cal=Calendar.getInstance();
				cal.setTimeInMillis(StartDate);
				cal.add(Calendar.DAY_OF_MONTH, position);
				mActivity.gotoTransactionFragment(cal.getTimeInMillis(), true);
				JalaliCalendar.YearMonthDate date= JalaliCalendar.getJalaliDate(cal.getTimeInMillis());
				// The month stored is date.getMonth() + 1, one above what getMonth returns, while
				// the year and day go over unchanged.
				mActivity.setCurrentYear(date.getYear());
				mActivity.setCurrentMonth(date.getMonth()+1);
				mActivity.setCurrentDay(date.getDate());
			}
		};
	}

	private void refreshData()
	{
		// Does nothing until onCreateView has made the adapter; a new list replaces the old one
		// before the adapter is told to redraw.
		if(adapter != null){
			dataList = new ArrayList<>();
			FillData();
			adapter.setListData(dataList);
			adapter.notifyDataSetChanged();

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
	 * Keeps the database open for the whole loop. This is a do-while, so one row is added even for
	 * an empty range. For the normal seven-day span, i runs from 0 to 6 and picks the matching
	 * entry of the DayOfWeekName array, with index 0 for the starting Saturday.
	 */
	public void FillData()
	{
		dba.open();
		Calendar c1=Calendar.getInstance();
		Calendar c2=Calendar.getInstance();
		c1.setTimeInMillis(StartDate);
		int i=0;
		long now = System.currentTimeMillis();
		do{
			long income=0;
			c2.setTimeInMillis(c1.getTimeInMillis());
			c2.add(Calendar.DAY_OF_MONTH, 1);
			 income=dba.getSumAmountTransactionWithoutTransferNormalByCategoryWithFilterDate(c1.getTimeInMillis(),c2.getTimeInMillis(), BaseActivity.INCOME_TYPE,mActivity.getSelectedCategory(),mActivity.getSelectedSubCategory(),mActivity.getSelectedTags());
			long outcome=dba.getSumAmountTransactionWithoutTransferNormalByCategoryWithFilterDate(c1.getTimeInMillis(),c2.getTimeInMillis(),BaseActivity.OUTCOME_TYPE,mActivity.getSelectedCategory(),mActivity.getSelectedSubCategory(),mActivity.getSelectedTags());
			IncomeOutcomeReportInfo inf=new IncomeOutcomeReportInfo();
			inf.inCome=income;
			inf.outCome=outcome;
			inf.title=nameWeek[i];
			// Both ends are inclusive, so an instant exactly at midnight marks two neighbouring
			// days.
			inf.isCurrentDay = now <= c2.getTimeInMillis() && now >= c1.getTimeInMillis();
			dataList.add(inf);
			c1.add(c1.DAY_OF_MONTH, 1);
			i++;

		}while (c1.getTimeInMillis()<EndDate);
		dba.close();

	}

	/**
	 * Totals the second element of every per-category pair plus the type-only total, which is
	 * appended as a pair led by -1. For example, pairs of 300 and 150 with a type-only total of 50
	 * give 500.
	 */
	private long getSumAmount_outcome(long startDate, long endDate){

		List<long[]> list = dba.getAllSumAmountTransactionWithOutTransferNormalByCategoryType(startDate,endDate,Act_reports_Tablet.OUTCOME_TYPE);
        long sumAmount = dba.getSumAmountTransactionWithOutTransferNormalByCategoryOnlyType(startDate,endDate,Act_reports_Tablet.OUTCOME_TYPE, BaseActivity.IS_NOT_Archive);
        long[] list2 = new long[2];
        list2[0] = -1;
        list2[1] = sumAmount;
        list.add(list2);

        long result = 0;
        for (int i = 0; i < list.size();i++){
            result = result + list.get(i)[1];
        }
        return result;
	}

	/**
	 * Income counterpart of getSumAmount_outcome, summing the same way.
	 */
	private long getSumAmount_income(long startDate, long endDate){

		List<long[]> list = dba.getAllSumAmountTransactionWithOutTransferNormalByCategoryType(startDate,endDate,Act_reports_Tablet.INCOME_TYPE);
		long sumAmount = dba.getSumAmountTransactionWithOutTransferNormalByCategoryOnlyType(startDate,endDate,Act_reports_Tablet.INCOME_TYPE, BaseActivity.IS_NOT_Archive);
		long[] list2 = new long[2];
        list2[0] = -1;
        list2[1] = sumAmount;
        list.add(list2);

        long result = 0;
        for (int i = 0; i < list.size();i++){
            result = result + list.get(i)[1];
        }
        return result;
		
	}

	private String getStringDate(int year, int month, int day)
	{
		// Pads month and day to two digits but never the year: (12, 3, 7) gives "12/03/07".
		String str = year + "/" + ((month < 10) ? "0" + month : month) + "/" + ((day < 10) ? "0" + day : day);

		return str;
	}
	

}
