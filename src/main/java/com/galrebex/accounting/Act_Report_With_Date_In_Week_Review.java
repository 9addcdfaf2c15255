/*
 * Shows a seven-day report of income and expense totals, one entry per weekday from Saturday to
 * Friday, for a window that begins at StartDate and is filtered by the category, subcategory and
 * tags passed in the launching Intent. onCreate reads those extras, binds the views through init,
 * wires the next and previous controls and calls FillData. FillData queries DbAdapter once per day
 * for each kind and rewrites every label, click handler and highlight. The week controls shift
 * StartDate and EndDate by seven calendar days and refill. Tapping a day opens Act_Transactions
 * for that day, and a RESULT_OK reply refills the report and is later passed back to this
 * activity's caller when it closes.
 */
package com.galrebex.accounting;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrebex.accounting.common.Tag;
import com.galrebex.accounting.common.Transaction;
import com.galrebex.accounting.reports.JalaliCalendar;
import com.galrebex.accounting.storage.DbAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class Act_Report_With_Date_In_Week_Review extends BaseActivity {

    LinearLayout btnSaturday;
    LinearLayout btnSunday;
    LinearLayout btnMonday;
    LinearLayout btnTuesday;
    LinearLayout btnWednesday;
    LinearLayout btnThursday;
    LinearLayout btnFriday;
    /**
     * Ordered Saturday to Friday. FillData uses index i for the i-th day counted from StartDate,
     * so tvExpenses and tvIncomes must keep the same order.
     */
    LinearLayout[] days;

    TextView tvExpenseSaturday;
    TextView tvExpenseSunday;
    TextView tvExpenseMonday;
    TextView tvExpenseTuesday;
    TextView tvExpenseWednesday;
    TextView tvExpenseThursday;
    TextView tvExpenseFriday;
    private TextView tvDate;
    private ImageButton ibNextWeek;
    private ImageButton ibPrevWeek;
    private LinearLayout ll_sec_next;
    private LinearLayout ll_sec_prev;
    TextView[] tvExpenses;

    TextView tvIncomeSaturday;
    TextView tvIncomeSunday;
    TextView tvIncomeMonday;
    TextView tvIncomeTuesday;
    TextView tvIncomeWednesday;
    TextView tvIncomeThursday;
    TextView tvIncomeFriday;
    TextView[] tvIncomes;

    TextView tvSumExpense;
    TextView tvSumIncome;
    /**
     * Window bounds in epoch milliseconds. FillData builds its seven day slices from StartDate
     * alone. EndDate is used for the header, the today check and as the base for moving to the
     * next week.
     */
    long StartDate;
    long EndDate = 0;
    /**
     * The value -1 holds only when no extras arrive. When extras are present, Bundle.getLong gives
     * 0 for an absent key.
     */
    private long SelectedCategory = -1;
    private long SelectedSubCategory = -1;
    private long SumExpense = 0;
    private long SumIncome = 0;
    List<Transaction> trans = new ArrayList<>();
    List<Transaction> _db_trans = new ArrayList<>();
    DbAdapter dba;
    /**
     * Bounds of the seven day slices from the last FillData. The day click handlers read them when
     * tapped, and each refill replaces them with new lists.
     */
    private List<Long> start_times = new ArrayList<>();
    private List<Long> end_times = new ArrayList<>();

    private int ModeDevice;
    private int ModeTablet;

    /**
     * Result code reported to the caller on back or home. It starts at 0 (RESULT_CANCELED) and
     * becomes RESULT_OK once a transactions screen opened from here returns RESULT_OK.
     */
    private int result = 0;
    List<Tag> selectedTags = new ArrayList<>();

    /**
     * Request code 789 is the one used when a day is tapped. A RESULT_OK reply means transactions
     * may have changed, so the sums are reloaded and the change is kept in result for this
     * activity's own caller.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 789) {
            if (RESULT_OK == resultCode) {
                FillData();
                result = RESULT_OK;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Orientation and device mode are settled before the layout is inflated. init must run before
     * the listeners are attached because it assigns the views they are set on, and dba must exist
     * before the first FillData opens it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Phones and smaller tablets are locked to portrait, except on Android 8.0 (API 26), where
        // no orientation is requested.
        if (!this.getResources().getBoolean(R.bool.isTablet)) {
            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            ModeDevice = BaseActivity.MODE_PHONE;
        } else {
            ModeDevice = BaseActivity.MODE_TABLET;
            if (this.getResources().getBoolean(R.bool.isSmallerTablet)) {
                if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                ModeTablet = BaseActivity.SMALL_TABLET;
            } else {
                ModeTablet = BaseActivity.LARGE_TABLET;
            }
        }

        setContentView(R.layout.report_with_date_in_week_review);
        // Without extras both dates stay 0, so the report starts at the epoch, and the filters
        // keep their field defaults.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            StartDate = extras.getLong(__Key_Start_Date);
            EndDate = extras.getLong(__Key_End_Date);
            SelectedCategory = extras.getLong(__Key_CategoryID);
            SelectedSubCategory = extras.getLong(__Key_SubCategoryID);
            selectedTags = extras.getParcelableArrayList("currentTags");
        }

        init();
        // Next week: the old EndDate becomes the new StartDate, and EndDate moves seven calendar
        // days past it. Calendar.add counts local days, so a week crossing a daylight-saving
        // change is not exactly 7*24 hours. ll_sec_next below does the same.
        ibNextWeek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calStart = Calendar.getInstance();
                calStart.setTimeInMillis(EndDate);
                StartDate = EndDate;
                calStart.add(Calendar.DATE, 7);
                EndDate = calStart.getTimeInMillis();

                FillData();
            }
        });
        ll_sec_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calStart = Calendar.getInstance();
                calStart.setTimeInMillis(EndDate);
                StartDate = EndDate;
                calStart.add(Calendar.DATE, 7);
                EndDate = calStart.getTimeInMillis();

                FillData();
            }
        });
        // Previous week mirrors the next-week step: the old StartDate becomes EndDate and
        // StartDate moves seven days back. After either move the window spans seven days, even if
        // the starting range did not.
        ibPrevWeek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calStart = Calendar.getInstance();
                calStart.setTimeInMillis(StartDate);
                EndDate = StartDate;
                calStart.add(Calendar.DATE, -7);
                StartDate = calStart.getTimeInMillis();

                FillData();
            }
        });
        ll_sec_prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calStart = Calendar.getInstance();
                calStart.setTimeInMillis(StartDate);
                EndDate = StartDate;
                calStart.add(Calendar.DATE, -7);
                StartDate = calStart.getTimeInMillis();

                FillData();
            }
        });
        dba = new DbAdapter(this);
        FillData();
    }

    /**
     * Recomputes the whole report for the current StartDate. It opens the database and clears the
     * sums and slice lists so nothing carries over from the previous week. It then fills each of
     * the seven days and the two totals before closing the database. It is called from onCreate,
     * from both week moves and from onActivityResult.
     */
    private void FillData() {
        dba.open();

        start_times = new ArrayList<>();
        end_times = new ArrayList<>();
        SumExpense = 0;
        SumIncome = 0;
        Calendar today = Calendar.getInstance();
        // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). Mapping 7 to 0 turns it into
        // an index of days, which starts at Saturday. For example, a Monday gives 2, which is
        // btnMonday.
        int currentDayOfWeek = today.get(Calendar.DAY_OF_WEEK);
        if (currentDayOfWeek == 7) {
            currentDayOfWeek = 0;
        }
        if (today.getTimeInMillis() >= StartDate && today.getTimeInMillis() < EndDate) {
            days[currentDayOfWeek].setBackgroundResource(R.drawable.img_report_item_bg_selected);
        }
        Calendar calStart = Calendar.getInstance();
        calStart.setTimeInMillis(StartDate);
        Calendar calEnd = Calendar.getInstance();
        calEnd.setTimeInMillis(StartDate);
        // Each slice is the half-open range from calStart to calEnd. It is one calendar day long,
        // and the first one starts at StartDate.
        calEnd.add(Calendar.DATE, 1);

        String strStart = JalaliCalendar.getJalaliDate(this.StartDate).toString();
        String strEnd = JalaliCalendar.getJalaliDate(this.EndDate).toString();
        // Both bounds are shown as Jalali calendar dates, with the end date written first.
        tvDate.setText(strEnd + " - " + strStart);
        //set date for clicking
        for (int i = 0; i < 7; i++) {
            // Recording the bounds lets each day's click handler pass the exact slice it shows to
            // Act_Transactions.
            start_times.add(calStart.getTimeInMillis());
            end_times.add(calEnd.getTimeInMillis());

            // Each day runs two queries, one for income and one for expense, filtered by the same
            // category, subcategory and tags. The per-day results are also added into SumIncome
            // and SumExpense.
            long incomeSum = dba.getSumAmountTransactionWithoutTransferNormalByCategoryWithFilterDate(calStart.getTimeInMillis(), calEnd.getTimeInMillis(), INCOME_TYPE, SelectedCategory, SelectedSubCategory, selectedTags);
            long expenseSum = dba.getSumAmountTransactionWithoutTransferNormalByCategoryWithFilterDate(calStart.getTimeInMillis(), calEnd.getTimeInMillis(), OUTCOME_TYPE, SelectedCategory, SelectedSubCategory, selectedTags);
            // Locale.US with %,d groups thousands with commas whatever the device locale, so
            // 1234567 shows as 1,234,567.
            tvIncomes[i].setText(String.format(Locale.US, "%,d", incomeSum));
            SumIncome += incomeSum;
            tvExpenses[i].setText(String.format(Locale.US, "%,d", expenseSum));
            SumExpense += expenseSum;
            final int finalI = i;
            // finalI captures this day's index for the handler. The handler is replaced on every
            // FillData, so it reads the slices of the week on screen.
            days[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent(getApplicationContext(), Act_Transactions.class);
                    it.putExtra(__Key_Mode, Act_Transactions.TRANSACTIONS_MODE_FILTER_BY_DATE_AND_CATEGORY);
                    it.putExtra(__Key_Start_Date, start_times.get(finalI));
                    it.putExtra(__Key_End_Date, end_times.get(finalI));
                    it.putExtra(__Key_CategoryID, SelectedCategory);
                    it.putExtra(__Key_SubCategoryID, SelectedSubCategory);
                    it.putParcelableArrayListExtra("currentTags", (ArrayList<? extends Parcelable>) selectedTags);
                    startActivityForResult(it, 789);
                    setPendingTransition(type_start_anim_right_to_left);
                }

            });
            // Only the slice that contains the current time is highlighted. Every other day gets
            // the normal background, which clears a highlight left from a previously shown week.
            if (today.getTimeInMillis() >= start_times.get(i) && today.getTimeInMillis() < end_times.get(i)) {
                days[i].setBackgroundResource(R.drawable.img_report_item_bg_selected);
            } else {
                days[i].setBackgroundResource(R.drawable.img_report_item_bg);
            }

            // Both bounds advance by one calendar day, so the next slice starts where this one
            // ended.
            calStart.add(Calendar.DATE, 1);
            calEnd.add(Calendar.DATE, 1);
        }

        tvSumIncome.setText(String.format(Locale.US, "%,d", SumIncome));
        tvSumExpense.setText(String.format(Locale.US, "%,d", SumExpense));
        dba.close();
    }

    /**
     * Adds up the per-category expense totals between start and end, plus the type-only total
     * appended as an extra row keyed -1. Only column 1 of each row is summed. For example, rows
     * {5, 100} and {8, 50} with a type-only total of 30 give 180. The list returned by dba is
     * modified by the append.
     */
    private long getSumAmount_outcome(long start, long end) {

        List<long[]> _sum_ctg = dba.getAllSumAmountTransactionWithOutTransferNormalByCategoryType(start, end, OUTCOME_TYPE);
        long sum_outcome = dba.getSumAmountTransactionWithOutTransferNormalByCategoryOnlyType(start, end, OUTCOME_TYPE, IS_NOT_Archive);
        _sum_ctg.add(new long[]{-1, sum_outcome});

        long sum = 0;
        for (int i = 0; i < _sum_ctg.size(); i++) {
            sum += _sum_ctg.get(i)[1];
        }

        return sum;
    }

    /**
     * Income counterpart of getSumAmount_outcome. It sums the per-category rows plus the appended
     * type-only row in the same way.
     */
    private long getSumAmount_income(long start, long end) {

        List<long[]> _sum_ctg = dba.getAllSumAmountTransactionWithOutTransferNormalByCategoryType(start, end, INCOME_TYPE);
        long sum_income = dba.getSumAmountTransactionWithOutTransferNormalByCategoryOnlyType(start, end, INCOME_TYPE, IS_NOT_Archive);
        _sum_ctg.add(new long[]{-1, sum_income});

        long sum = 0;
        for (int i = 0; i < _sum_ctg.size(); i++) {
            sum += _sum_ctg.get(i)[1];
        }

        return sum;
    }

    /**
     * Binds every view, groups the per-day views into arrays in Saturday-to-Friday order and sets
     * font_yekan on the amount and sum labels. Index 0 always shows the day at StartDate, so the
     * weekday labels match only when StartDate falls on a Saturday.
     */
    private void init() {

        btnSaturday = (LinearLayout) findViewById(R.id.btnSaturday);
        btnSunday = (LinearLayout) findViewById(R.id.btnSunday);
        btnMonday = (LinearLayout) findViewById(R.id.btnMonday);
        btnTuesday = (LinearLayout) findViewById(R.id.btnTuesday);
        btnWednesday = (LinearLayout) findViewById(R.id.btnWednesday);
        btnThursday = (LinearLayout) findViewById(R.id.btnThursday);
        btnFriday = (LinearLayout) findViewById(R.id.btnFriday);
        days = new LinearLayout[]{btnSaturday, btnSunday, btnMonday, btnTuesday, btnWednesday, btnThursday, btnFriday};

        tvExpenseSaturday = (TextView) findViewById(R.id.tvExpenseSaturday);
        tvExpenseSunday = (TextView) findViewById(R.id.tvExpenseSunday);
        tvExpenseMonday = (TextView) findViewById(R.id.tvExpenseMonday);
        tvExpenseTuesday = (TextView) findViewById(R.id.tvExpenseTuesday);
        tvExpenseWednesday = (TextView) findViewById(R.id.tvExpenseWednesday);
        tvExpenseThursday = (TextView) findViewById(R.id.tvExpenseThursday);
        tvExpenseFriday = (TextView) findViewById(R.id.tvExpenseFriday);
        tvDate = (TextView) findViewById(R.id.tvDate);
        ibNextWeek = (ImageButton) findViewById(R.id.btnNext);
        ibPrevWeek = (ImageButton) findViewById(R.id.btnPrev);
        ll_sec_next = (LinearLayout) findViewById(R.id.ll_sec_next);
        ll_sec_prev = (LinearLayout) findViewById(R.id.ll_sec_prev);
        tvExpenseSaturday.setTypeface(font_yekan);
        tvExpenseSunday.setTypeface(font_yekan);
        tvExpenseMonday.setTypeface(font_yekan);
        tvExpenseTuesday.setTypeface(font_yekan);
        tvExpenseWednesday.setTypeface(font_yekan);
        tvExpenseThursday.setTypeface(font_yekan);
        tvExpenseFriday.setTypeface(font_yekan);
        tvExpenses = new TextView[]{tvExpenseSaturday, tvExpenseSunday, tvExpenseMonday, tvExpenseTuesday, tvExpenseWednesday, tvExpenseThursday, tvExpenseFriday};

        tvIncomeSaturday = (TextView) findViewById(R.id.tvIncomeSaturday);
        tvIncomeSunday = (TextView) findViewById(R.id.tvIncomeSunday);
        tvIncomeMonday = (TextView) findViewById(R.id.tvIncomeMonday);
        tvIncomeTuesday = (TextView) findViewById(R.id.tvIncomeTuesday);
        tvIncomeWednesday = (TextView) findViewById(R.id.tvIncomeWednesday);
        tvIncomeThursday = (TextView) findViewById(R.id.tvIncomeThursday);
        tvIncomeFriday = (TextView) findViewById(R.id.tvIncomeFriday);
        tvIncomeSaturday.setTypeface(font_yekan);
        tvIncomeSunday.setTypeface(font_yekan);
        tvIncomeMonday.setTypeface(font_yekan);
        tvIncomeTuesday.setTypeface(font_yekan);
        tvIncomeWednesday.setTypeface(font_yekan);
        tvIncomeThursday.setTypeface(font_yekan);
        tvIncomeFriday.setTypeface(font_yekan);
        tvIncomes = new TextView[]{tvIncomeSaturday, tvIncomeSunday, tvIncomeMonday, tvIncomeTuesday, tvIncomeWednesday, tvIncomeThursday, tvIncomeFriday};

        tvSumIncome = (TextView) findViewById(R.id.tvSumIncome);
        tvSumExpense = (TextView) findViewById(R.id.tvSumExpense);
        tvSumIncome.setTypeface(font_yekan);
        tvSumExpense.setTypeface(font_yekan);

    }

    /**
     * Home hands result back to the caller, closes the screen and plays the back animation. Every
     * menu item is reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:

                setResult(result);
                finish();
                setPendingTransition(type_back_anim_left_to_right);
                break;
        }
        return true;
    }

    /**
     * Back does the same as home, then still passes the key event on to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:

                setResult(result);
                finish();
                setPendingTransition(type_back_anim_left_to_right);
        }

        return super.onKeyDown(keyCode, event);
    }
}
