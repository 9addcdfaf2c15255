/*
 * Shows income and outcome totals for each of the twelve Persian months of one year and lets the
 * user step between years. onCreateView fills the list for today's year and wires the header.
 * onResume and the arrow buttons call refreshPage, which rebuilds the list for currentyear through
 * createInComeOutComeData. That method converts each Persian month start to a Gregorian time and
 * queries the database once per month with the activity's category, subcategory and tag filters.
 * Tapping a month hands the year and month to the activity and switches page, and the back control
 * resets currentyear so the next view starts at today's year.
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

import androidx.fragment.app.Fragment;

import com.galrebex.accounting.Act_reports_Tablet;
import com.galrebex.accounting.BaseActivity;
import com.galrebex.accounting.R;
import com.galrebex.accounting.common.Tag;
import com.galrebex.accounting.datewidget.util.cal.CivilDate;
import com.galrebex.accounting.datewidget.util.cal.DateConverter;
import com.galrebex.accounting.datewidget.util.cal.PersianDate;
import com.galrebex.accounting.storage.DbAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FragmentReportWithDateInYear extends Fragment {
    private Act_reports_Tablet mActivity;

    private AdapterReportDateInComeOutCome adapter;
    private List<IncomeOutcomeReportInfo> dataList;
    private ListView lvList;
    private DbAdapter dba;
    private JalaliCalendar jalaliCalendar = new JalaliCalendar();
    /**
     * Persian year on display; 0 means unset, and onCreateView then replaces it with today's year.
     */
    int currentyear;

    List<Tag> selectedTags = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (Act_reports_Tablet) activity;
        // Created on attach rather than in onCreateView, so it exists before the first query.
        dba = new DbAdapter(mActivity);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreateView, so adapter is already set; this also replaces the initial data
        // when currentyear kept a different year.
        refreshPage();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_report_date_with_year, container, false);

        dataList = new ArrayList<>();

        lvList = v.findViewById(R.id.fragmentReportDate_lvList);

        Date curDate = new Date();
        CivilDate curCalendar = new CivilDate(curDate.getTime());
        PersianDate currentPersianDate = DateConverter.civilToPersian(curCalendar);
        // Always loads today's year first; if currentyear already held another year, onResume
        // reloads the list for that year.
        createInComeOutComeData(currentPersianDate.getYear());
        if (currentyear==0){
            currentyear = currentPersianDate.getYear();
        }
        adapter = new AdapterReportDateInComeOutCome(mActivity, dataList);
        lvList.setAdapter(adapter);
        lvList.setOnItemClickListener(getOnListItemListener());

        TextView tvBack = v.findViewById(R.id.layoutReportDate_tvBack);
        TextView tvDate = v.findViewById(R.id.layoutReportDate_tvHeder);
        ImageView ivBack = v.findViewById(R.id.layoutReportDate_ivBack);
        ImageView ivDateBack = v.findViewById(R.id.layoutReportDate_ivDateBack);
        ImageView ivDateForward = v.findViewById(R.id.layoutReportDate_ivDateForward);

        tvBack.setOnClickListener(getBackListener());
        ivBack.setOnClickListener(getBackListener());
        tvDate.setText(""+currentyear);
        ivDateBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentyear--;
                refreshPage();
                tvDate.setText(""+currentyear);
            }
        });
        ivDateForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentyear++;
                refreshPage();
                tvDate.setText(""+currentyear);
            }
        });

        return v;
    }

    private AdapterView.OnItemClickListener getOnListItemListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mActivity.getSequentFragmentOpen().push(1);
                mActivity.setCurrentYear(currentyear);
                // List positions 0 to 11 map to months 1 to 12.
                mActivity.setCurrentMonth(position+1);
                mActivity.changeFragmentCurrentItem(2, true);
            }
        };
    }

    private void refreshPage() {
        // A fresh list is filled and handed to the adapter instead of clearing the old one.
        dataList = new ArrayList<IncomeOutcomeReportInfo>();
        createInComeOutComeData(currentyear);

        adapter.setListData(dataList);
        adapter.notifyDataSetChanged();
    }

    private void createInComeOutComeData(int year){
        dba.open();
        // The first range covers month 1, from its first day to the first day of month 2.
        long fromDate = jalaliCalendar.getGregorianDate(year+"/1"+"/1").getTime();
        long toDate = jalaliCalendar.getGregorianDate(year+"/2"+"/1").getTime();

        String[] mothnames = mActivity.getResources()
                .getStringArray(R.array.MonthNameCalendarShamsi);

        long currentTime = System.currentTimeMillis();
        // mothnames needs at least twelve entries, one for each pass of this loop.
        for (int i = 0; i < 12; i++) {
            long incomeAmount = dba.getSumAmountTransactionWithoutTransferNormalByCategoryWithFilterDate(fromDate, toDate, BaseActivity.INCOME_TYPE, mActivity.getSelectedCategory(), mActivity.getSelectedSubCategory(), mActivity.getSelectedTags());
            long outcomeAmount = dba.getSumAmountTransactionWithoutTransferNormalByCategoryWithFilterDate(fromDate, toDate, BaseActivity.OUTCOME_TYPE, mActivity.getSelectedCategory(), mActivity.getSelectedSubCategory(), mActivity.getSelectedTags());
            IncomeOutcomeReportInfo info = new IncomeOutcomeReportInfo();
            info.title = mothnames[i];
            info.inCome = incomeAmount;
            info.outCome = outcomeAmount;
            // Both ends are inclusive, so this flags the month that contains the current time.
            if (currentTime >= fromDate && currentTime <= toDate)
                info.isCurrentDay = true;
            else
                info.isCurrentDay = false;
            dataList.add(info);

            // Each month's end becomes the next month's start. Trace: after i = 0, toDate moves to
            // month 3, so i = 1 covers month 2; after i = 10, i + 3 = 13, so toDate becomes the
            // next year's 1/1 and closes month 12 at i = 11.
            fromDate = toDate;
            // past the last month the range ends at the first day of the next year
            if (i + 3 > 12) {
                toDate = jalaliCalendar.getGregorianDate((year + 1) + "/1/1").getTime();
            } else {
                toDate = jalaliCalendar.getGregorianDate(year+"/" + (i + 3) + "/1").getTime();
            }
        }
        dba.close();
    }

    /**
     * Adds the per-category outcome sums and the uncategorized sum, which is appended with id -1,
     * and returns the total of index 1 across all pairs.
     */
    private long getSumAmount_outcome(long fromDate, long toDate) {
        List<long[]> list = dba.getAllSumAmountTransactionWithOutTransferNormalByCategoryType(fromDate, toDate, BaseActivity.OUTCOME_TYPE);
        long sum_noCategory = dba.getSumAmountTransactionWithOutTransferNormalByCategoryOnlyType(fromDate, toDate, BaseActivity.OUTCOME_TYPE, BaseActivity.IS_NOT_Archive);
        list.add(new long[]{-1, sum_noCategory});

        long sum_outcome = 0;
        for (int i = 0; i < list.size(); i++) {
            sum_outcome += list.get(i)[1];
        }
        return sum_outcome;
    }

    /**
     * Works the same way as the outcome total, but for the income type.
     */
    private long getSumAmount_income(long fromDate, long toDate) {
        List<long[]> list = dba.getAllSumAmountTransactionWithOutTransferNormalByCategoryType(fromDate, toDate, BaseActivity.INCOME_TYPE);
        long sum_noCategory = dba.getSumAmountTransactionWithOutTransferNormalByCategoryOnlyType(fromDate, toDate, BaseActivity.INCOME_TYPE, BaseActivity.IS_NOT_Archive);
        list.add(new long[]{-1, sum_noCategory});

        long sum_income = 0;
        for (int i = 0; i < list.size(); i++) {
            sum_income += list.get(i)[1];
        }
        return sum_income;
    }

    private View.OnClickListener getBackListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resetting to 0 makes the next onCreateView start again from today's year.
                currentyear=0;
                mActivity.changeFragmentCurrentItem(0, false);
            }
        };
    }
}
