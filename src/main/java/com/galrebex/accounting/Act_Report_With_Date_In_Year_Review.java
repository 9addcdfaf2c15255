/*
 * Shows a yearly income and expense report split into the twelve Persian months, reading each
 * month's totals from DbAdapter with the category, subcategory and tag filter received in the
 * launching intent. onCreate binds the views through init, then FillDate writes the shown year and
 * FillData queries and fills every month and the year totals. The next and previous sections shift
 * the year held in _pdt and repeat those two calls. FillData also records each month's start and
 * end instants, which the month buttons read to open the month review with request code 789. A
 * successful return refreshes the report and remembers RESULT_OK, which back and home hand to the
 * caller.
 */
package com.galrebex.accounting;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrebex.accounting.common.Tag;
import com.galrebex.accounting.datewidget.util.cal.CivilDate;
import com.galrebex.accounting.datewidget.util.cal.DateConverter;
import com.galrebex.accounting.datewidget.util.cal.PersianDate;
import com.galrebex.accounting.storage.DbAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Act_Report_With_Date_In_Year_Review extends BaseActivity {

    long StartDate, EndDate = 0;
    /**
     * Stays -1 only when the intent carries no extras at all; with extras but no such key,
     * Bundle.getLong yields 0 instead.
     */
    private long SelectedCategory = -1;
    private long SelectedSubCategory = -1;
    private LinearLayout ll_sec_next;
    private LinearLayout ll_sec_prev;
    TextView tvExpenseFarvardin, tvExpenseOrdibehesht, tvExpenseKhordad, tvExpenseTir, tvExpenseMordad, tvExpenseShahrivar;
    TextView tvExpenseMehr, tvExpenseAban, tvExpenseAzar, tvExpenseDey, tvExpenseBahman, tvExpenseEsfand;
    TextView[] tvExpenses;
    TextView tvIncomeFarvardin, tvIncomeOrdibehesht, tvIncomeKhordad, tvIncomeTir, tvIncomeMordad, tvIncomeShahrivar;
    TextView tvIncomeMehr, tvIncomeAban, tvIncomeAzar, tvIncomeDey, tvIncomeBahman, tvIncomeEsfand;
    TextView[] tvIncomes;
    TextView tvSumExpense, tvSumIncome;
    DbAdapter dba;
    LinearLayout btnFarvardin, btnOrdibehesh, btnKhordad, btnTir, btnMordad, btnShahrivar, btnMehr, btnAban, btnAzar, btnDey, btnBahman, btnEsfand;
    LinearLayout[] btnMonths;
    private long SumExpense = 0;
    private long SumIncome = 0;
    /**
     * Index-aligned with btnMonths: entry i holds the start instant of month i+1 of the shown
     * year, and end_times holds the matching end instant.
     */
    private List<Long> start_times = new ArrayList<>();
    private List<Long> end_times = new ArrayList<>();
    /**
     * Starts as today's date; navigation changes only the year of _pdt, and FillData rebuilds
     * every month from that year alone.
     */
    Date _dt = new Date();
    CivilDate _cdt = new CivilDate(_dt.getTime());
    PersianDate _pdt = DateConverter.civilToPersian(_cdt);
    private ImageButton btnNext, btnPrev;
    private TextView tvDate;
    private int ModeDevice, ModeTablet;

    /**
     * Starts at 0, the value of RESULT_CANCELED, and becomes RESULT_OK once a month review returns
     * successfully, so the caller learns that data may have changed.
     */
    private int result = 0;

    List<Tag> selectedTags = new ArrayList<>();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 789 is the request code the month buttons use, so only returns from the month review
        // trigger a refresh of the shown year.
        if (resultCode == RESULT_OK && requestCode == 789) {
            FillData(_pdt.getYear());
            result = RESULT_OK;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean isTablet = getResources().getBoolean(R.bool.isTablet);
        if (!isTablet) {
            // The portrait lock is applied on every SDK level except 26, both here and for smaller
            // tablets below; large tablets are never locked.
            if (Build.VERSION.SDK_INT != 26) { // Android oreo 8.0
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            ModeDevice = MODE_PHONE;
        } else {
            ModeDevice = MODE_TABLET;

            boolean isSmallerTablet = getResources().getBoolean(R.bool.isSmallerTablet);
            if (isSmallerTablet) {
                if (Build.VERSION.SDK_INT != 26) { // Android oreo 8.0
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                ModeTablet = SMALL_TABLET;
            } else {
                ModeTablet = LARGE_TABLET;
            }
        }

        setContentView(R.layout.report_with_date_in_year_review);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            StartDate = extras.getLong(BaseActivity.__Key_Start_Date);
            EndDate = extras.getLong(BaseActivity.__Key_End_Date);
            SelectedCategory = extras.getLong(BaseActivity.__Key_CategoryID);
            SelectedSubCategory = extras.getLong(BaseActivity.__Key_SubCategoryID);
            selectedTags = extras.getParcelableArrayList("currentTags");
        }
        // init must run first, because FillDate writes to tvDate and FillData writes to the month
        // views. The adapter must also exist before FillData opens it.
        init();
        dba = new DbAdapter(this);
        FillDate();
        FillData(_pdt.getYear());

        ll_sec_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the year moves. FillData starts from 1 Farvardin, so the month and day kept
                // in _pdt have no effect on the report.
                _pdt.setYear(_pdt.getYear() + 1);
                FillDate();
                FillData(_pdt.getYear());
            }
        });

        ll_sec_prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _pdt.setYear(_pdt.getYear() - 1);
                FillDate();
                FillData(_pdt.getYear());
            }
        });
    }

    /**
     * Opens the adapter, walks the twelve months of the given Persian year as [start, next month's
     * start) instant pairs, and queries income and expense per month with the current filter. It
     * fills each month's views, adds up the year totals and rewires every month button, then
     * closes the adapter. Every call rebuilds the lists and listeners from scratch.
     */
    private void FillData(int year) {
        dba.open();
        start_times.clear();
        end_times.clear();

        Date date = new Date();
        CivilDate _cdt1 = new CivilDate(date.getTime());
        PersianDate _pdt1 = DateConverter.civilToPersian(_cdt1);
        // _pdt1 keeps today's month and day at this point, so the highlight below can pick the
        // current month.
        _pdt1.setYear(year);

        // All months are reset first, so switching to another year clears the highlight left by
        // the previous one.
        for (int i = 0; i < btnMonths.length; i++) {
            btnMonths[i].setBackgroundResource(R.drawable.img_report_item_bg);
        }
        // _cdt1 is still today's civil date, so the right side is the current Persian year. The
        // current month is highlighted only while that year is shown, at index month-1.
        if (year == DateConverter.civilToPersian(_cdt1).getYear()) {
            btnMonths[_pdt1.getMonth() - 1].setBackgroundResource(R.drawable.img_report_item_bg_selected);
        }

        // Rewinds to 1 Farvardin of the requested year, which becomes the start of the first
        // month.
        _pdt1.setDayOfMonth(1);
        _pdt1.setMonth(1);
        _cdt1 = DateConverter.persianToCivil(_pdt1);

        // 1 Farvardin
        Calendar sDate = Calendar.getInstance();
        // set with six fields leaves milliseconds untouched, so they are cleared here. Otherwise
        // the leftover value from getInstance would shift every boundary.
        sDate.set(Calendar.MILLISECOND, 0);
        // Calendar months are zero-based, so the civil month is reduced by one; the time is
        // midnight local time.
        sDate.set(_cdt1.getYear(), _cdt1.getMonth() - 1, _cdt1.getDayOfMonth(), 0, 0, 0);
        Calendar eDate = Calendar.getInstance();
        eDate.set(Calendar.MILLISECOND, 0);
        // 1 Ordibehesht
        _pdt1.setMonth(_pdt1.getMonth() + 1);
        _cdt1 = DateConverter.persianToCivil(_pdt1);
        eDate.set(_cdt1.getYear(), _cdt1.getMonth() - 1, _cdt1.getDayOfMonth(), 0, 0, 0);

        SumIncome = 0;
        SumExpense = 0;
        long monthIncome, monthExpense;
        // Each pass reads the current sDate and eDate pair, then moves both one month ahead for
        // the next pass.
        for (int i = 0; i < 12; i++) {
            monthIncome = dba.getSumAmountTransactionWithoutTransferNormalByCategoryWithFilterDate(sDate.getTimeInMillis(), eDate.getTimeInMillis(), INCOME_TYPE, SelectedCategory, SelectedSubCategory, selectedTags);
            // The US locale groups thousands with commas, so 1234567 is shown as 1,234,567.
            tvIncomes[i].setText(String.format(Locale.US, "%,d", monthIncome));
            SumIncome += monthIncome;

            monthExpense = dba.getSumAmountTransactionWithoutTransferNormalByCategoryWithFilterDate(sDate.getTimeInMillis(), eDate.getTimeInMillis(), OUTCOME_TYPE, SelectedCategory, SelectedSubCategory, selectedTags);
            tvExpenses[i].setText(String.format(Locale.US, "%,d", monthExpense));
            SumExpense += monthExpense;

            start_times.add(sDate.getTimeInMillis());
            end_times.add(eDate.getTimeInMillis());

            // The listener needs a final copy of the loop index. Through it, the listener reads
            // the boundaries stored for its own month when clicked.
            final int j = i;
            btnMonths[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getApplicationContext(), Act_Report_With_Date_In_Month_Review.class);
                    intent.putExtra(__Key_CategoryID, SelectedCategory);
                    intent.putExtra(__Key_SubCategoryID, SelectedSubCategory);
                    intent.putExtra(__Key_Start_Date, start_times.get(j));
                    intent.putExtra(__Key_End_Date, end_times.get(j));

                    intent.putParcelableArrayListExtra("currentTags", (ArrayList<? extends Parcelable>) selectedTags);

                    startActivityForResult(intent, 789);
                    setPendingTransition(type_start_anim_right_to_left);
                }
            });

            // Passes 0 to 9 step to the next month of the same year. For example, after pass 9 the
            // pair is the start of month 11 and the start of month 12, which pass 10 uses.
            if (i < 10) {
                sDate.setTimeInMillis(eDate.getTimeInMillis());
                _pdt1.setMonth(_pdt1.getMonth() + 1);
                _cdt1 = DateConverter.persianToCivil(_pdt1);
                eDate.set(_cdt1.getYear(), _cdt1.getMonth() - 1, _cdt1.getDayOfMonth(), 0, 0, 0);
            } else {
                // From pass 10 on, the end becomes 1 Farvardin of the following year, so Esfand
                // closes at the new year whatever its length. The step taken after pass 11 is not
                // used.
                sDate.setTimeInMillis(eDate.getTimeInMillis());
                _pdt1.setYear(_pdt1.getYear() + 1);
                _pdt1.setMonth(1);
                _cdt1 = DateConverter.persianToCivil(_pdt1);
                eDate.set(_cdt1.getYear(), _cdt1.getMonth() - 1, _cdt1.getDayOfMonth(), 0, 0, 0);
            }
        }

        // The year totals are the sums of the twelve monthly values just shown.
        tvSumIncome.setText(String.format(Locale.US, "%,d", SumIncome));
        tvSumExpense.setText(String.format(Locale.US, "%,d", SumExpense));

        dba.close();
    }

    /**
     * Gets per-category expense rows for the range, each holding a key and a sum. It appends a row
     * with key -1 carrying the type-only sum for non-archived entries, then adds up the second
     * element of every row.
     */
    private long getSumAmount_outcome(long StartDate, long EndDate) {
        long Sum = 0;
        List<long[]> list_sum_outcomes_in_categories = dba.getAllSumAmountTransactionWithOutTransferNormalByCategoryType(StartDate, EndDate, OUTCOME_TYPE);
        long temp_sum = dba.getSumAmountTransactionWithOutTransferNormalByCategoryOnlyType(StartDate, EndDate, OUTCOME_TYPE, IS_NOT_Archive);
        long[] temp_sum_null_category = new long[2];
        temp_sum_null_category[0] = -1;
        temp_sum_null_category[1] = temp_sum;
        list_sum_outcomes_in_categories.add(temp_sum_null_category);

        for (int i = 0; i < list_sum_outcomes_in_categories.size(); i++) {
            Sum += list_sum_outcomes_in_categories.get(i)[1];
        }
        return Sum;
    }

    /**
     * Same steps as getSumAmount_outcome, applied to income rows.
     */
    private long getSumAmount_income(long StartDate, long EndDate) {
        long Sum = 0;
        List<long[]> list_sum_incomes_in_categories = dba.getAllSumAmountTransactionWithOutTransferNormalByCategoryType(StartDate, EndDate, INCOME_TYPE);
        long temp_sum = dba.getSumAmountTransactionWithOutTransferNormalByCategoryOnlyType(StartDate, EndDate, INCOME_TYPE, IS_NOT_Archive);
        long[] temp_sum_null_category = new long[2];
        temp_sum_null_category[0] = -1;
        temp_sum_null_category[1] = temp_sum;
        list_sum_incomes_in_categories.add(temp_sum_null_category);

        for (int i = 0; i < list_sum_incomes_in_categories.size(); i++) {
            Sum += list_sum_incomes_in_categories.get(i)[1];
        }
        return Sum;
    }

    private void init() {
        btnFarvardin = findViewById(R.id.btnFarvardin);
        btnOrdibehesh = findViewById(R.id.btnOrdibehesht);
        btnKhordad = findViewById(R.id.btnKhordad);
        btnTir = findViewById(R.id.btnTir);
        btnMordad = findViewById(R.id.btnMordad);
        btnShahrivar = findViewById(R.id.btnShahrivar);
        btnMehr = findViewById(R.id.btnMehr);
        btnAban = findViewById(R.id.btnAban);
        btnAzar = findViewById(R.id.btnAzar);
        btnDey = findViewById(R.id.btnDey);
        btnBahman = findViewById(R.id.btnBahman);
        btnEsfand = findViewById(R.id.btnEsfand);
        // The array order must follow the months from Farvardin to Esfand, because FillData maps
        // loop index i and month-1 straight onto these positions; the two TextView arrays below
        // follow the same order.
        btnMonths = new LinearLayout[]{btnFarvardin, btnOrdibehesh, btnKhordad, btnTir, btnMordad, btnShahrivar, btnMehr, btnAban, btnAzar, btnDey, btnBahman, btnEsfand};
        tvExpenseFarvardin = findViewById(R.id.tvExpenseFarvardin);
        tvExpenseOrdibehesht = findViewById(R.id.tvExpenseOrdibehesht);
        tvExpenseKhordad = findViewById(R.id.tvExpenseKhordad);
        tvExpenseTir = findViewById(R.id.tvExpenseTir);
        tvExpenseMordad = findViewById(R.id.tvExpenseMordad);
        tvExpenseShahrivar = findViewById(R.id.tvExpenseShahrivar);
        tvExpenseMehr = findViewById(R.id.tvExpenseMehr);
        tvExpenseAban = findViewById(R.id.tvExpenseAban);
        tvExpenseAzar = findViewById(R.id.tvExpenseAzar);
        tvExpenseDey = findViewById(R.id.tvExpenseDey);
        tvExpenseBahman = findViewById(R.id.tvExpenseBahman);
        tvExpenseEsfand = findViewById(R.id.tvExpenseEsfand);
        tvExpenseFarvardin.setTypeface(font_yekan);
        tvExpenseOrdibehesht.setTypeface(font_yekan);
        tvExpenseKhordad.setTypeface(font_yekan);
        tvExpenseTir.setTypeface(font_yekan);
        tvExpenseMordad.setTypeface(font_yekan);
        tvExpenseShahrivar.setTypeface(font_yekan);
        tvExpenseMehr.setTypeface(font_yekan);
        tvExpenseAban.setTypeface(font_yekan);
        tvExpenseAzar.setTypeface(font_yekan);
        tvExpenseDey.setTypeface(font_yekan);
        tvExpenseBahman.setTypeface(font_yekan);
        tvExpenseEsfand.setTypeface(font_yekan);

        tvExpenses = new TextView[]{tvExpenseFarvardin, tvExpenseOrdibehesht, tvExpenseKhordad, tvExpenseTir, tvExpenseMordad,
                tvExpenseShahrivar, tvExpenseMehr, tvExpenseAban, tvExpenseAzar, tvExpenseDey, tvExpenseBahman, tvExpenseEsfand};

        tvIncomeFarvardin = findViewById(R.id.tvIncomeFarvardin);
        tvIncomeOrdibehesht = findViewById(R.id.tvIncomeOrdibehesht);
        tvIncomeKhordad = findViewById(R.id.tvIncomeKhordad);
        tvIncomeTir = findViewById(R.id.tvIncomeTir);
        tvIncomeMordad = findViewById(R.id.tvIncomeMordad);
        tvIncomeShahrivar = findViewById(R.id.tvIncomeShahrivar);
        tvIncomeMehr = findViewById(R.id.tvIncomeMehr);
        tvIncomeAban = findViewById(R.id.tvIncomeAban);
        tvIncomeAzar = findViewById(R.id.tvIncomeAzar);
        tvIncomeDey = findViewById(R.id.tvIncomeDey);
        tvIncomeBahman = findViewById(R.id.tvIncomeBahman);
        tvIncomeEsfand = findViewById(R.id.tvIncomeEsfand);

        btnNext = findViewById(R.id.btnNext);
        btnPrev = findViewById(R.id.btnPrev);
        tvDate = findViewById(R.id.tvDate);

        ll_sec_next = findViewById(R.id.ll_sec_next);
        ll_sec_prev = findViewById(R.id.ll_sec_prev);

        tvIncomeFarvardin.setTypeface(font_yekan);
        tvIncomeOrdibehesht.setTypeface(font_yekan);
        tvIncomeKhordad.setTypeface(font_yekan);
        tvIncomeTir.setTypeface(font_yekan);
        tvIncomeMordad.setTypeface(font_yekan);
        tvIncomeShahrivar.setTypeface(font_yekan);
        tvIncomeMehr.setTypeface(font_yekan);
        tvIncomeAban.setTypeface(font_yekan);
        tvIncomeAzar.setTypeface(font_yekan);
        tvIncomeDey.setTypeface(font_yekan);
        tvIncomeBahman.setTypeface(font_yekan);
        tvIncomeEsfand.setTypeface(font_yekan);

        tvIncomes = new TextView[]{tvIncomeFarvardin, tvIncomeOrdibehesht, tvIncomeKhordad, tvIncomeTir,
                tvIncomeMordad, tvIncomeShahrivar, tvIncomeMehr, tvIncomeAban, tvIncomeAzar, tvIncomeDey, tvIncomeBahman, tvIncomeEsfand};

        tvSumIncome = findViewById(R.id.tvSumIncome);
        tvSumIncome.setTypeface(font_yekan);

        tvSumExpense = findViewById(R.id.tvSumExpense);
        tvSumExpense.setTypeface(font_yekan);

        tvDate.setTypeface(font_yekan);
    }

    private void FillDate() {
        // Only the year is displayed, so the header changes only when navigation moves _pdt.
        tvDate.setText(String.valueOf(_pdt.getYear()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the screen with the remembered result. The method returns true for every
        // item, including ones it does not handle.
        if (item.getItemId() == android.R.id.home) {
            setResult(result);
            finish();
            setPendingTransition(type_back_anim_left_to_right);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back finishes the screen and passes the remembered result, so a successful month review
        // still reaches the caller even without any new changes here.
        setResult(result);
        finish();
        setPendingTransition(type_back_anim_left_to_right);
    }
}
