/*
 * Shows income and expense totals for today, the current Persian week, month and year, and a
 * custom date range, without a category filter. onCreate calls init to bind the five row views,
 * write their titles and date labels and attach the two date-picker listeners. It then calls
 * FillData, which works out each period's start and end in epoch milliseconds, asks the DbAdapter
 * for income and expense sums, fills the rows and makes each row open
 * Act_Report_Transactions_By_Categories with that period. The range row's two date labels open
 * PersianCalendar dialogs and record in RequestCode which end was asked for.
 * OnClickPersianCalendar reads RequestCode to update StartDate or EndDate and re-query the range
 * totals. Weeks start on Saturday, and months and years start on the first day of the Persian
 * month and year.
 */
package com.galrebex.accounting;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galrebex.accounting.common.Category;
import com.galrebex.accounting.common.PersianCalendar;
import com.galrebex.accounting.common.PersianCalendar.InterfacePersianCalendar;
import com.galrebex.accounting.common.ServiceTools;
import com.galrebex.accounting.common.SubCategory;
import com.galrebex.accounting.common.Tag;
import com.galrebex.accounting.common.Transaction;
import com.galrebex.accounting.datewidget.util.cal.CivilDate;
import com.galrebex.accounting.datewidget.util.cal.DateConverter;
import com.galrebex.accounting.datewidget.util.cal.PersianDate;
import com.galrebex.accounting.libs.GalrebexCalendar;
import com.galrebex.accounting.reports.JalaliCalendar;
import com.galrebex.accounting.storage.DbAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Act_Report_With_Date_Review_All_Categories extends BaseActivity implements PersianCalendar.InterfacePersianCalendar {
    List<Transaction> _db_trans = new ArrayList<Transaction>();
    List<Transaction> trans = new ArrayList<Transaction>();
    private List<Category> cats;
    private List<SubCategory> subcats;
    private List<long[]> sums;
    /**
     * RequestCode holds FROM_DATEPICKER_REQUEST_CODE or TO_DATEPICKER_REQUEST_CODE once a picker
     * dialog is opened, so OnClickPersianCalendar knows which end of the range the chosen day
     * sets. ModeDevice and ModeTablet are set once in onCreate from the isTablet and
     * isSmallerTablet resources, and ModeDevice is also handed to each PersianCalendar dialog.
     */
    private int RequestCode, ModeDevice, ModeTablet;
    private PersianCalendar DialogCalendarFrom, DialogCalendarTo;
    /**
     * Static, so every instance of this activity shares it. It is the day each picker dialog opens
     * on and the day its shift from today is measured to. Until something assigns it, it holds the
     * moment the class was loaded.
     */
    public static Date GetDate = new Date(); //default
    LinearLayout btnToday;
    LinearLayout btnThisWeek, btnThisMonth, btnThisYear;
    TextView tvTodayIncome, tvTodayExpense;
    TextView tvThisWeekIncome, tvThisWeekExpense;
    TextView tvThisMonthIncome, tvThisMonthExpense;
    TextView tvThisYearIncome, tvThisYearExpense;
    DbAdapter dba;
    TextView tvStock;
    TextView tvDateFromToIncome, tvDateFromToExpense;
    Button btnDateFrom, btnDateTo;
    TextView tvDateFrom, tvDateTo;
    LinearLayout ll_from_date;
    LinearLayout ll_to_date, btnFromDate;
    ScrollView scMain;
    /**
     * Set to this activity in init and given to each PersianCalendar dialog, which reports the
     * picked day back through OnClickPersianCalendar.
     */
    public InterfacePersianCalendar mListener;
    /**
     * Passed as -1 to every sum query in this class; no code here assigns them another value.
     */
    private long SelectedCategory = -1, SelectedSubCategory = -1;
    /**
     * Bounds of the custom range in epoch milliseconds. FillData sets them to today 00:00:00 and
     * 23:59:59, and OnClickPersianCalendar replaces one end per pick. The range row's listener
     * reads them at click time, so it sends whatever range is current.
     */
    private long StartDate = 0, EndDate = 0;

    /**
     * Last totals computed for the custom range, overwritten on each recompute.
     */
    private long SumCustomDateAmount_Income = 0, SumCustomDateAmount_Expense = 0;
    private long sd = 0, ed = 0;
    /**
     * Only compared against RequestCode and never passed to startActivityForResult, so they just
     * need to differ from each other.
     */
    private int FROM_DATEPICKER_REQUEST_CODE = 1, TO_DATEPICKER_REQUEST_CODE = 2;
    /**
     * Empty in this class; passed as the tag filter to every sum query and, from the today row
     * only, to the report screen as currentTags.
     */
    List<Tag> selectedTags = new ArrayList<>();

    /**
     * Orientation and device mode are decided before the layout is set: phones and smaller tablets
     * are locked to portrait, larger tablets are not. init must run before FillData, because
     * FillData writes into the TextViews init looks up and sets listeners on the rows it found.
     * Only phones get the custom action bar title.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            ModeDevice = BaseActivity.MODE_PHONE;
        } else {
            ModeDevice = BaseActivity.MODE_TABLET;
            if (getResources().getBoolean(R.bool.isSmallerTablet)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                ModeTablet = BaseActivity.SMALL_TABLET;
            } else {
                ModeTablet = BaseActivity.LARGE_TABLET;
            }
        }
        setContentView(R.layout.report_with_date_review_all_categories);
        init();

        // Created before FillData, which opens the adapter for its queries and closes it again at
        // its end.
        dba = new DbAdapter(this);
        FillData();
        /** action bar title **/
        if (ModeDevice == MODE_PHONE) {
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            View view = getLayoutInflater().inflate(R.layout.actionbar_title, null);
            view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
            TextView Title = ((TextView) view.findViewById(R.id.actionbar_title));
            Title.setText(getString(R.string.report_all_cat));
            Title.setTextSize(16);
            Title.setTypeface(font_yekan);
            getSupportActionBar().setCustomView(view);
        }
    }

    /**
     * Builds four fixed periods plus the default custom range as start and end instants, sums
     * income and expense for each, and writes the totals with CurencyUnit. The period Calendars it
     * builds are captured by the row listeners it installs at the end, so each row reports the
     * period as it was when FillData ran. All queries sit between the dba.open() here and the
     * dba.close() at the end.
     */
    private void FillData() {
        dba.open();
        Calendar cal_today, cal_tomorrow, cal_start_thisweek, cal_end_thisweek, cal_start_thismonth, cal_end_thismonth,
                cal_start_thisyear, cal_end_thisyear, cal_start_today;

        Date date_time_now_today = new Date();
        // Truncating now to local midnight gives the start of today; every other period is derived
        // from this instant.
        cal_today = Calendar.getInstance();
        cal_today.setTime(date_time_now_today);
        cal_today.set(Calendar.HOUR_OF_DAY, 0);
        cal_today.set(Calendar.MINUTE, 0);
        cal_today.set(Calendar.SECOND, 0);
        cal_today.set(Calendar.MILLISECOND, 0);
        Date curr_date = new Date(cal_today.getTimeInMillis());

        // Today's Persian date drives the month start and the year start below.
        CivilDate cd_today = new CivilDate(curr_date.getTime());
        PersianDate pd_today = DateConverter.civilToPersian(cd_today);
        //
        cal_tomorrow = Calendar.getInstance();
        // Next local midnight, used as the end bound for the today totals and the today report.
        cal_tomorrow.setTime(curr_date);
        cal_tomorrow.add(Calendar.DATE, 1);

        long a = dba.getSumAmountTransactionWithoutTransferNormalByCategoryWithFilterDate(curr_date.getTime(), cal_tomorrow.getTimeInMillis(), INCOME_TYPE, SelectedCategory, SelectedSubCategory, selectedTags);
        long b = dba.getSumAmountTransactionWithoutTransferNormalByCategoryWithFilterDate(curr_date.getTime(), cal_tomorrow.getTimeInMillis(), OUTCOME_TYPE, SelectedCategory, SelectedSubCategory, selectedTags);
        // Locale.US makes the digits and the comma grouping the same on every device locale, e.g.
        // 1234567 shows as 1,234,567 followed by the currency unit.
        tvTodayIncome.setText(String.format(Locale.US, "%,d", a) + " " + CurencyUnit);
        tvTodayExpense.setText(String.format(Locale.US, "%,d", b) + " " + CurencyUnit);
        Calendar cal_today_in_week = Calendar.getInstance();
        cal_today_in_week.setTime(curr_date);
        // Same Calendar object as cal_today, not a copy; the today listener reads its midnight
        // value at click time, and cal_today is not changed after this.
        cal_start_today = cal_today;
        int DayOfWeek = cal_start_today.get(Calendar.DAY_OF_WEEK); //DayOfWeek region : 1 upto 7
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting it lands on the
        // previous Saturday. Wednesday is 4, and minus 4 days is Saturday; Sunday is 1, and minus
        // 1 is the day before. On Saturday the offset is 0.
        cal_today_in_week.add(Calendar.DAY_OF_YEAR, (DayOfWeek != 7) ? DayOfWeek * -1 : 0); // go back to Saturday, the first day of the Persian week
        cal_start_thisweek = Calendar.getInstance();
        cal_start_thisweek.setTimeInMillis(cal_today_in_week.getTimeInMillis());
        //
        cal_end_thisweek = Calendar.getInstance();
        cal_end_thisweek.setTimeInMillis(cal_today_in_week.getTimeInMillis());
        // The week's end bound is the next Saturday at midnight, seven days after the start, so
        // the queried week runs Saturday through Friday.
        cal_end_thisweek.add(Calendar.DAY_OF_YEAR, 7);
        //
        long c = dba.getSumAmountTransactionWithoutTransferNormalByCategoryWithFilterDate(cal_today_in_week.getTimeInMillis(), cal_end_thisweek.getTimeInMillis(), INCOME_TYPE, SelectedCategory, SelectedSubCategory, selectedTags);
        long d = dba.getSumAmountTransactionWithoutTransferNormalByCategoryWithFilterDate(cal_today_in_week.getTimeInMillis(), cal_end_thisweek.getTimeInMillis(), OUTCOME_TYPE, SelectedCategory, SelectedSubCategory, selectedTags);
        tvThisWeekIncome.setText(String.format(Locale.US, "%,d", c) + " " + CurencyUnit);
        tvThisWeekExpense.setText(String.format(Locale.US, "%,d", d) + " " + CurencyUnit);
        //first of month setting
        Calendar cal_today_in_month = Calendar.getInstance();
        cal_today_in_month.setTime(curr_date);
        int DayOfMonth = pd_today.getDayOfMonth(); //DayOfMonth region : 1 upto 31
        // Adding 1 - DayOfMonth steps back to day 1 of the Persian month, e.g. on day 12 the
        // offset is -11; the time stays at midnight.
        cal_today_in_month.add(Calendar.DATE, (1 - DayOfMonth)); // go back to the first day of the Persian month
        cal_start_thismonth = Calendar.getInstance();
        cal_start_thismonth.setTimeInMillis(cal_today_in_month.getTimeInMillis());
        //last of month setting = first of next month
        cal_end_thismonth = Calendar.getInstance();
        cal_end_thismonth.setTimeInMillis(cal_today_in_month.getTimeInMillis());
        // Calendar.MONTH is 0-based while GalrebexCalendar takes a 1-based month, hence the +1 here
        // and the -1 when converting back below.
        GalrebexCalendar md_to = new GalrebexCalendar(cal_end_thismonth.get(Calendar.YEAR), cal_end_thismonth.get(Calendar.MONTH) + 1, cal_end_thismonth.get(Calendar.DAY_OF_MONTH));
        // The month's first day is converted to its Iranian date, moved to day 1 of the following
        // Iranian month, and read back as Gregorian, giving the first day of the next Persian
        // month as this month's end bound.
        md_to.setIranianDate(md_to.getIranianYear(), md_to.getIranianMonth() + 1, 1);
        // set(year, month, day) changes only the date fields, so the midnight time copied from
        // cal_today_in_month is kept; the -1 turns the 1-based Gregorian month back into
        // Calendar's 0-based one.
        cal_end_thismonth.set(md_to.getGregorianYear(), md_to.getGregorianMonth() - 1, md_to.getGregorianDay());

        // Both range labels start at today, matching the default custom range set further down.
        tvDateFrom.setText(pd_today.getDayOfMonth() + " " + pd_today.getMonthName() + " " + pd_today.getYear());
        tvDateTo.setText(pd_today.getDayOfMonth() + " " + pd_today.getMonthName() + " " + pd_today.getYear());

        //
        long e = dba.getSumAmountTransactionWithoutTransferNormalByCategoryWithFilterDate(cal_today_in_month.getTimeInMillis(), cal_end_thismonth.getTimeInMillis(), INCOME_TYPE, SelectedCategory, SelectedSubCategory, selectedTags);
        long f = dba.getSumAmountTransactionWithoutTransferNormalByCategoryWithFilterDate(cal_today_in_month.getTimeInMillis(), cal_end_thismonth.getTimeInMillis(), OUTCOME_TYPE, SelectedCategory, SelectedSubCategory, selectedTags);
        tvThisMonthIncome.setText(String.format(Locale.US, "%,d", e) + " " + CurencyUnit);
        tvThisMonthExpense.setText(String.format(Locale.US, "%,d", f) + " " + CurencyUnit);

        //first day of this Persian year
        PersianDate pd_today_start = DateConverter.civilToPersian(cd_today);
        // Setting today's Persian date to month 1, day 1 and converting it to civil gives the
        // Gregorian date on which the current Persian year began.
        pd_today_start.setDayOfMonth(1);
        pd_today_start.setMonth(1);
        CivilDate cd_today_start = DateConverter.persianToCivil(pd_today_start);
        //this yearsetting
        cal_start_thisyear = Calendar.getInstance();
        // The CivilDate month is treated as 1-based, hence the -1 for Calendar. Time and
        // milliseconds are zeroed so the year starts at midnight.
        cal_start_thisyear.set(cd_today_start.getYear(), cd_today_start.getMonth() - 1, cd_today_start.getDayOfMonth(), 0, 0, 0);
        cal_start_thisyear.set(Calendar.MILLISECOND, 0);
        cal_end_thisyear = Calendar.getInstance();
        cal_end_thisyear.setTimeInMillis(cal_start_thisyear.getTimeInMillis());
        GalrebexCalendar md_year_to = new GalrebexCalendar(cal_end_thisyear.get(Calendar.YEAR), cal_end_thisyear.get(Calendar.MONTH) + 1, cal_end_thisyear.get(Calendar.DAY_OF_MONTH));
        // Iranian year + 1, month 1, day 1 is the next Persian new year, used as this year's end
        // bound. As with the month end, only the date fields are replaced, so the time stays at
        // midnight.
        md_year_to.setIranianDate(md_year_to.getIranianYear() + 1, 1, 1);
        cal_end_thisyear.set(md_year_to.getGregorianYear(), md_year_to.getGregorianMonth() - 1, md_year_to.getGregorianDay());

        long e1 = dba.getSumAmountTransactionWithoutTransferNormalByCategoryWithFilterDate(cal_start_thisyear.getTimeInMillis(), cal_end_thisyear.getTimeInMillis(), INCOME_TYPE, SelectedCategory, SelectedSubCategory, selectedTags);
        long f1 = dba.getSumAmountTransactionWithoutTransferNormalByCategoryWithFilterDate(cal_start_thisyear.getTimeInMillis(), cal_end_thisyear.getTimeInMillis(), OUTCOME_TYPE, SelectedCategory, SelectedSubCategory, selectedTags);
        tvThisYearIncome.setText(String.format(Locale.US, "%,d", e1) + " " + CurencyUnit);
        tvThisYearExpense.setText(String.format(Locale.US, "%,d", f1) + " " + CurencyUnit);
        //date picker: default range is today
        {
            // The custom range defaults to today from 00:00:00 to 23:59:59. These values seed
            // StartDate and EndDate, which the picker callback later changes one end at a time.
            Date d_start, d_end;
            Calendar c_start, c_end;
            Date date_time_today = new Date();
            c_end = Calendar.getInstance();
            c_start = Calendar.getInstance();

            c_start.setTime(date_time_today);
            c_start.set(Calendar.HOUR_OF_DAY, 0);
            c_start.set(Calendar.MINUTE, 0);
            c_start.set(Calendar.SECOND, 0);

            c_end.setTime(date_time_today);
            c_end.set(Calendar.HOUR_OF_DAY, 23);
            c_end.set(Calendar.MINUTE, 59);
            c_end.set(Calendar.SECOND, 59);
            d_start = new Date(c_start.getTimeInMillis()); //first
            d_end = new Date(c_end.getTimeInMillis()); //last
            StartDate = d_start.getTime();
            EndDate = d_end.getTime();

            // Unlike the fixed periods, these totals go into fields, which OnClickPersianCalendar
            // overwrites when a new range is picked.
            SumCustomDateAmount_Income = dba.getSumAmountTransactionWithoutTransferNormalByCategoryWithFilterDate(StartDate, EndDate, INCOME_TYPE, SelectedCategory, SelectedSubCategory, selectedTags);
            SumCustomDateAmount_Expense = dba.getSumAmountTransactionWithoutTransferNormalByCategoryWithFilterDate(StartDate, EndDate, OUTCOME_TYPE, SelectedCategory, SelectedSubCategory, selectedTags);
            tvDateFromToIncome.setText(String.format(Locale.US, "%,d", SumCustomDateAmount_Income) + " " + CurencyUnit);
            tvDateFromToExpense.setText(String.format(Locale.US, "%,d", SumCustomDateAmount_Expense) + " " + CurencyUnit);

        }


        // Each row opens the category report with its own bounds and date-mode constant; all rows
        // use request code 789.
        btnToday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), Act_Report_Transactions_By_Categories.class);
                i.putExtra(BaseActivity.__Key_Mode, Act_Transactions.TRANSACTIONS_MODE_FILTER_BY_DATE_AND_CATEGORY);
                i.putExtra(BaseActivity.__Key_Start_Date, cal_start_today.getTimeInMillis());
                i.putExtra(BaseActivity.__Key_End_Date, cal_tomorrow.getTimeInMillis());
                // An Intent keeps one value per key, so this replaces the mode put above, and the
                // report receives IS_CAT like the other rows.
                i.putExtra(BaseActivity.__Key_Mode, BaseActivity.IS_CAT);
                i.putExtra(BaseActivity.__Key_ViewMode, BaseActivity.REPORT_CATEGORY_TYPE_LIST);
                i.putExtra(BaseActivity.__Key_ModDate, BaseActivity.MODE_DAY);
                // Only the today row passes the tags. The cast holds because selectedTags is
                // created as an ArrayList.
                i.putParcelableArrayListExtra("currentTags", (ArrayList<? extends Parcelable>) selectedTags);

                startActivityForResult(i, 789);
                setPendingTransition(BaseActivity.type_start_anim_right_to_left);
            }
        });
        btnThisWeek.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), Act_Report_Transactions_By_Categories.class);

                i.putExtra(BaseActivity.__Key_Start_Date, cal_start_thisweek.getTimeInMillis());
                i.putExtra(BaseActivity.__Key_End_Date, cal_end_thisweek.getTimeInMillis());
                i.putExtra(BaseActivity.__Key_Mode, BaseActivity.IS_CAT);
                i.putExtra(BaseActivity.__Key_ViewMode, BaseActivity.REPORT_CATEGORY_TYPE_LIST);
                i.putExtra(BaseActivity.__Key_ModDate, BaseActivity.MODE_WEEK);

                startActivityForResult(i, 789);
                setPendingTransition(BaseActivity.type_start_anim_right_to_left);
            }
        });
        btnThisMonth.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), Act_Report_Transactions_By_Categories.class);
                i.putExtra(BaseActivity.__Key_Start_Date, cal_start_thismonth.getTimeInMillis());
                i.putExtra(BaseActivity.__Key_End_Date, cal_end_thismonth.getTimeInMillis());
                i.putExtra(BaseActivity.__Key_Mode, BaseActivity.IS_CAT);
                i.putExtra(BaseActivity.__Key_ViewMode, BaseActivity.REPORT_CATEGORY_TYPE_LIST);
                i.putExtra(BaseActivity.__Key_ModDate, BaseActivity.MODE_MONTH);

                startActivityForResult(i, 789);
                setPendingTransition(BaseActivity.type_start_anim_right_to_left);
            }
        });
        btnThisYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(), Act_Report_Transactions_By_Categories.class);
                i.putExtra(BaseActivity.__Key_Start_Date, cal_start_thisyear.getTimeInMillis());
                i.putExtra(BaseActivity.__Key_End_Date, cal_end_thisyear.getTimeInMillis());
                i.putExtra(BaseActivity.__Key_Mode, BaseActivity.IS_CAT);
                i.putExtra(BaseActivity.__Key_ViewMode, BaseActivity.REPORT_CATEGORY_TYPE_LIST);
                i.putExtra(BaseActivity.__Key_ModDate, BaseActivity.MODE_YEAR);

                startActivityForResult(i, 789);
                setPendingTransition(BaseActivity.type_start_anim_right_to_left);
            }
        });
        // Sends the StartDate and EndDate fields as they are when tapped rather than values
        // captured now, so a range picked later is the one reported.
        btnFromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(), Act_Report_Transactions_By_Categories.class);
                i.putExtra(BaseActivity.__Key_Start_Date, StartDate);
                i.putExtra(BaseActivity.__Key_End_Date, EndDate);
                i.putExtra(BaseActivity.__Key_Mode, BaseActivity.IS_CAT);
                i.putExtra(BaseActivity.__Key_ViewMode, BaseActivity.REPORT_CATEGORY_TYPE_LIST);
                i.putExtra(BaseActivity.__Key_ModDate, BaseActivity.MODE_RangeDate);
                startActivityForResult(i, 789);
                setPendingTransition(BaseActivity.type_start_anim_right_to_left);
            }
        });
        // The listeners above run no queries, so the adapter can be closed once the sums are
        // written.
        dba.close();
    }

    /**
     * Adds the per-category sums for OUTCOME_TYPE to the sum of transactions with no category. A
     * row {-1, amount} is appended to the list, then index 1 of every row is summed; e.g.
     * categories at 300 and 200 plus 50 uncategorized give 550. The list dba returns is appended
     * to, so it must accept add. Other queries here run between dba.open() and dba.close(), and a
     * caller would need the same.
     */
    private long getSumAmount_outcome(long start, long end) {
        long final_sum = 0;
        List<long[]> lst_sum = dba.getAllSumAmountTransactionWithOutTransferNormalByCategoryType(start, end, OUTCOME_TYPE);
        long without_category_sum = dba.getSumAmountTransactionWithOutTransferNormalByCategoryOnlyType(start, end, OUTCOME_TYPE, BaseActivity.IS_NOT_Archive);
        long[] new_data = new long[]{-1, without_category_sum};
        lst_sum.add(new_data);
        for (int i = 0; i < lst_sum.size(); i++) {
            final_sum += lst_sum.get(i)[1];
        }
        return final_sum;
    }

    /**
     * Same steps as getSumAmount_outcome with INCOME_TYPE; the -1 in the appended row marks the
     * uncategorized entry and is not added to the total.
     */
    private long getSumAmount_income(long start, long end) {
        long final_sum = 0;
        List<long[]> lst_sum = dba.getAllSumAmountTransactionWithOutTransferNormalByCategoryType(start, end, INCOME_TYPE);
        long without_category_sum = dba.getSumAmountTransactionWithOutTransferNormalByCategoryOnlyType(start, end, INCOME_TYPE, BaseActivity.IS_NOT_Archive);
        long[] new_data = new long[]{-1, without_category_sum};
        lst_sum.add(new_data);
        for (int i = 0; i < lst_sum.size(); i++) {
            final_sum += lst_sum.get(i)[1];
        }
        return final_sum;
    }

    /**
     * Looks up the five row containers and the views inside them, writes each row's title and
     * Jalali date label, and attaches the two date-picker listeners. It must run after
     * setContentView and before FillData.
     */
    private void init()
    {
        btnToday = findViewById(R.id.btnToday);
        btnThisWeek = findViewById(R.id.btnThisWeek);
        btnThisMonth = findViewById(R.id.btnThisMonth);
        btnThisYear = findViewById(R.id.btnThisYear);
        btnFromDate = findViewById(R.id.btnFromDate);

        // Every row uses the same child ids, such as lstReportListMainTablet_tvIncome, so each
        // lookup is made on its own row container rather than on the activity.
        tvTodayIncome = btnToday.findViewById(R.id.lstReportListMainTablet_tvIncome);
        tvTodayExpense = btnToday.findViewById(R.id.lstReportListMainTablet_tvOutcome);

        tvThisWeekIncome = btnThisWeek.findViewById(R.id.lstReportListMainTablet_tvIncome);
        tvThisWeekExpense = btnThisWeek.findViewById(R.id.lstReportListMainTablet_tvOutcome);

        tvThisMonthIncome = btnThisMonth.findViewById(R.id.lstReportListMainTablet_tvIncome);
        tvThisMonthExpense = btnThisMonth.findViewById(R.id.lstReportListMainTablet_tvOutcome);

        tvThisYearIncome = btnThisYear.findViewById(R.id.lstReportListMainTablet_tvIncome);
        tvThisYearExpense = btnThisYear.findViewById(R.id.lstReportListMainTablet_tvOutcome);

        tvDateFromToIncome = btnFromDate.findViewById(R.id.lstReportListMainTablet_tvIncome);
        tvDateFromToExpense = btnFromDate.findViewById(R.id.lstReportListMainTablet_tvOutcome);
        tvDateFrom = btnFromDate.findViewById(R.id.tv_from_date);
        tvDateTo = btnFromDate.findViewById(R.id.tv_to_date);
        ll_from_date = btnFromDate.findViewById(R.id.ll_top_det_right);
        ll_to_date = btnFromDate.findViewById(R.id.ll_top_det);
        scMain = btnFromDate.findViewById(R.id.sc_main);


        TextView tvYearTitle = btnThisYear.findViewById(R.id.rowlayoutReportsLeftList_tvTitle);
        tvYearTitle.setText(getString(R.string.ThisYear));
        TextView tvMonthTitle = btnThisMonth.findViewById(R.id.rowlayoutReportsLeftList_tvTitle);
        tvMonthTitle.setText(getString(R.string.ThisMonth));
        TextView tvWeekTitle = btnThisWeek.findViewById(R.id.rowlayoutReportsLeftList_tvTitle);
        tvWeekTitle.setText(getString(R.string.ThisWeek));
        TextView tvTodayTitle = btnToday.findViewById(R.id.rowlayoutReportsLeftList_tvTitle);
        tvTodayTitle.setText(getString(R.string.Today));
        TextView tvCustomTitle = btnFromDate.findViewById(R.id.rowlayoutReportsLeftList_tvTitle);
        tvCustomTitle.setText(getString(R.string.RangeDate));


        Calendar cal_today = Calendar.getInstance();

        Calendar cal_today_in_week = Calendar.getInstance();
        int DayOfWeek = cal_today_in_week.get(Calendar.DAY_OF_WEEK); //DayOfWeek region : 1 upto 7
        // The Jalali date of the current moment supplies the year label, the month name and the
        // today label.
        JalaliCalendar.YearMonthDate jd = JalaliCalendar.getJalaliDate(cal_today_in_week.getTimeInMillis());
        String month = getResources().getStringArray(R.array.MonthNameCalendarShamsi)[jd.getMonth()];
        // Same Saturday step as in FillData, here on the current time rather than midnight, since
        // only the date is shown.
        cal_today_in_week.add(Calendar.DATE, (DayOfWeek != 7) ? DayOfWeek * -1 : 0); // go back to Saturday, the first day of the Persian week
        //
        String CalStart = JalaliCalendar.getJalaliDate(cal_today_in_week.getTimeInMillis()).toString();
        // Adding 6 days reaches Friday, so the label shows the last day of the week inclusive,
        // while FillData's query end is the following Saturday.
        cal_today_in_week.add(Calendar.DATE, 6);
        String CalEnd = JalaliCalendar.getJalaliDate(cal_today_in_week.getTimeInMillis()).toString();


        ((TextView) btnThisYear.findViewById(R.id.rowlayoutReportsLeftList_tvDate)).setText(jd.getYear() + "");
        ((TextView) btnThisMonth.findViewById(R.id.rowlayoutReportsLeftList_tvDate)).setText(month);
        ((TextView) btnToday.findViewById(R.id.rowlayoutReportsLeftList_tvDate)).setText(jd.toString());
        ((TextView) btnThisWeek.findViewById(R.id.rowlayoutReportsLeftList_tvDate)).setText(CalStart + " - " + CalEnd);
        ((TextView) btnFromDate.findViewById(R.id.rowlayoutReportsLeftList_tvDate)).setText(JalaliCalendar.getJalaliDate(cal_today.getTimeInMillis()).toString() + " - " +
                JalaliCalendar.getJalaliDate(cal_today.getTimeInMillis()).toString());

        //
        mListener = this;

        // Both date labels build the same dialog; only RequestCode and the field holding the
        // dialog differ. The dialog opens on GetDate, takes a ShiftCount from
        // ServiceTools.getShift between today's and GetDate's Persian dates, and reports the pick
        // to mListener.
        ll_to_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar cal_current = Calendar.getInstance();
                PersianDate pd_current = DateConverter.civilToPersian(new CivilDate(cal_current));
                Calendar cal_selected = Calendar.getInstance();
                cal_selected.setTime(GetDate);
                PersianDate pd = DateConverter.civilToPersian(new CivilDate(cal_selected));

                int ShiftCount = ServiceTools.getShift(pd_current, pd);
                // Set before the dialog is shown, so the callback for the picked day takes the
                // EndDate branch.
                RequestCode = TO_DATEPICKER_REQUEST_CODE;

                DialogCalendarTo = new PersianCalendar(getApplicationContext(), getSupportFragmentManager(), getResources().getColor(R.color.default_galrebex_color), ShiftCount, cal_selected.getTimeInMillis(), scMain, mListener, ModeDevice, 9);
                DialogCalendarTo.ShowDialog();
            }
        });
        ll_from_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar cal_current = Calendar.getInstance();
                PersianDate pd_current = DateConverter.civilToPersian(new CivilDate(cal_current));
                Calendar cal_selected = Calendar.getInstance();
                cal_selected.setTime(GetDate);
                PersianDate pd = DateConverter.civilToPersian(new CivilDate(cal_selected));

                int ShiftCount = ServiceTools.getShift(pd_current, pd);
                // Selects the StartDate branch of OnClickPersianCalendar.
                RequestCode = FROM_DATEPICKER_REQUEST_CODE;

                DialogCalendarFrom = new PersianCalendar(getApplicationContext(), getSupportFragmentManager(), getResources().getColor(R.color.default_galrebex_color), ShiftCount, cal_selected.getTimeInMillis(), scMain, mListener, ModeDevice, 9);
                DialogCalendarFrom.ShowDialog();
            }
        });
    }

    /**
     * Only the home button is handled, by finishing with the back animation; true is returned for
     * every item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                setPendingTransition(type_back_anim_left_to_right);
                break;
            }
        }
        return true;
    }
    /**
     * Finishes directly with the same back animation as the home button, without calling super.
     */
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

    /**
     * Receives the day picked in either dialog as epoch milliseconds. RequestCode decides whether
     * it becomes the range start at 00:00:00 or the range end at 23:59:59. The range label, the
     * Persian date text and the range totals are then refreshed. With any other RequestCode
     * nothing changes.
     */
    @Override
    public void OnClickPersianCalendar(long st) {
        Calendar cal;
        if (RequestCode == FROM_DATEPICKER_REQUEST_CODE) {
            cal = Calendar.getInstance();
            cal.setTimeInMillis(st);
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            PersianDate pd = DateConverter.civilToPersian(new CivilDate(cal));
            // sd mirrors StartDate; only StartDate feeds the label, the queries and the report
            // intent.
            StartDate = sd = cal.getTimeInMillis();
            ((TextView) btnFromDate.findViewById(R.id.rowlayoutReportsLeftList_tvDate)).setText(JalaliCalendar.getJalaliDate(StartDate).toString() + " - " + JalaliCalendar.getJalaliDate(EndDate).toString());
            //
            if (EndDate > 0) {
                // Runs only when EndDate > 0; FillData has already set EndDate to the end of
                // today, so the totals are normally recomputed. The adapter is reopened because
                // FillData closed it.
                dba.open();
                SumCustomDateAmount_Income = dba.getSumAmountTransactionWithoutTransferNormalByCategoryWithFilterDate(StartDate, EndDate, INCOME_TYPE, SelectedCategory, SelectedSubCategory, selectedTags);
                SumCustomDateAmount_Expense = dba.getSumAmountTransactionWithoutTransferNormalByCategoryWithFilterDate(StartDate, EndDate, OUTCOME_TYPE, SelectedCategory, SelectedSubCategory, selectedTags);
                dba.close();

                tvDateFromToIncome.setText(String.format(Locale.US, "%,d", SumCustomDateAmount_Income) + " " + CurencyUnit);
                tvDateFromToExpense.setText(String.format(Locale.US, "%,d", SumCustomDateAmount_Expense) + " " + CurencyUnit);
            }
            tvDateFrom.setText(pd.getDayOfMonth() + " " + pd.getMonthName() + " " + pd.getYear());

        } else if (RequestCode == TO_DATEPICKER_REQUEST_CODE) {
            cal = Calendar.getInstance();

            cal.setTimeInMillis(st);
            // 23:59:59 makes the picked end day count in full, matching the default end set in
            // FillData.
            cal.set(Calendar.HOUR_OF_DAY, 23);
            cal.set(Calendar.MINUTE, 59);
            cal.set(Calendar.SECOND, 59);
            PersianDate pd = DateConverter.civilToPersian(new CivilDate(cal));
            //
            ed = cal.getTimeInMillis();
            Calendar.getInstance().getTimeInMillis();
            //
            EndDate = ed;
            ((TextView) btnFromDate.findViewById(R.id.rowlayoutReportsLeftList_tvDate)).setText(JalaliCalendar.getJalaliDate(StartDate).toString() + " - " + JalaliCalendar.getJalaliDate(EndDate).toString());

            tvDateTo.setText(pd.getDayOfMonth() + " " + pd.getMonthName() + " " + pd.getYear());
            //
            dba.open();
            // The end branch always re-queries, pairing the new end with StartDate as it stands:
            // the default start of today or the last picked start.
            SumCustomDateAmount_Income = dba.getSumAmountTransactionWithoutTransferNormalByCategoryWithFilterDate(StartDate, EndDate, INCOME_TYPE, SelectedCategory, SelectedSubCategory, selectedTags);
            SumCustomDateAmount_Expense = dba.getSumAmountTransactionWithoutTransferNormalByCategoryWithFilterDate(StartDate, EndDate, OUTCOME_TYPE, SelectedCategory, SelectedSubCategory, selectedTags);
            dba.close();

            tvDateFromToIncome.setText(String.format(Locale.US, "%,d", SumCustomDateAmount_Income) + " " + CurencyUnit);
            tvDateFromToExpense.setText(String.format(Locale.US, "%,d", SumCustomDateAmount_Expense) + " " + CurencyUnit);

        }
    }
}
