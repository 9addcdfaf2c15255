/*
 * An Android screen that shows income and expense totals for five periods: today, the current
 * Saturday-based week, the current Persian month, the current Persian year, and a custom date
 * range. The totals can be filtered by category or subcategory and by tags. onCreate binds the
 * views through init, creates the database adapter and calls FillData. FillData opens the adapter,
 * computes each period's bounds, queries the two sums per period, writes them into the rows and
 * re-registers each row's drill-down click handler. Category picks, tag picks, returns from
 * drill-downs and range-picker callbacks all update the shared filter fields (SelectedCategory,
 * SelectedSubCategory, currentTags, sd, ed) and then refresh the totals. The boolWithMap flag
 * switches every query to the location-based sum and every drill-down to the map screen.
 */
package com.galrebex.accounting;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galrebex.accounting.common.Category;
import com.galrebex.accounting.common.PersianCalendar;
import com.galrebex.accounting.common.PersianCalendar.InterfacePersianCalendar;
import com.galrebex.accounting.common.ServiceTools;
import com.galrebex.accounting.common.SubCategory;
import com.galrebex.accounting.common.Tag;
import com.galrebex.accounting.datewidget.util.cal.CivilDate;
import com.galrebex.accounting.datewidget.util.cal.DateConverter;
import com.galrebex.accounting.datewidget.util.cal.PersianDate;
import com.galrebex.accounting.libs.GalrebexCalendar;
import com.galrebex.accounting.reports.JalaliCalendar;
import com.galrebex.accounting.storage.DbAdapter;
import com.pchmn.materialchips.ChipView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Implements the PersianCalendar callback interface so that the range-picker dialogs can hand the
 * chosen day back through OnClickPersianCalendar.
 */
public class Act_Report_With_Date_Review extends BaseActivity implements PersianCalendar.InterfacePersianCalendar {

    /**
     * Created in onCreate after init. FillData, onActivityResult and OnClickPersianCalendar each
     * open it before querying and close it afterwards, so no connection is held between refreshes.
     */
    private DbAdapter dba;
    /**
     * Set in onCreate to MODE_TABLET or MODE_PHONE. It decides whether the custom action-bar title
     * is installed, and it is passed to every range-picker dialog.
     */
    private int ModeDevice;
    /**
     * Assigned only on tablets, to SMALL_TABLET or LARGE_TABLET; on phones it keeps its default of
     * 0.
     */
    private int ModeTablet;
    private LinearLayout ll_from_date;
    private LinearLayout ll_to_date;
    ScrollView scMain;
    private PersianCalendar DialogCalendarFrom;
    private PersianCalendar DialogCalendarTo;
    /**
     * Set to this activity at the start of every FillData and passed to each PersianCalendar
     * dialog. showRangePicker therefore relies on FillData having run at least once, which
     * onCreate ensures.
     */
    public InterfacePersianCalendar mListener;
    private LinearLayout btnToday;
    private LinearLayout btnAddTag;
    private TextView tvCategoryPicker;
    private LinearLayout tagLayout;
    private LinearLayout btnThisWeek;
    private LinearLayout btnThisMonth;
    private LinearLayout btnThisYear;
    private LinearLayout btnFromDate;
    private LinearLayout btnCategoryPicker;
    private ImageView btnAllCats;
    private TextView tvTodayIncome;
    private TextView tvTodayExpense;
    private TextView tvThisWeekIncome;
    private TextView tvThisWeekExpense;
    private TextView tvThisMonthIncome;
    private TextView tvThisMonthExpense;
    private TextView tvDateFromToIncome;
    private TextView tvDateFromToExpense;
    private TextView tvStock;
    private TextView tvThisYearIncome;
    private TextView tvThisYearExpense;
    private RelativeLayout llTopMenu;
    private RelativeLayout rl_show_tag;
    /**
     * Request code for the category picker. onActivityResult matches results against it to update
     * the category filter.
     */
    private int CATEGORY_PICKER_REQUEST_CODE = 6;
    /**
     * Request code for the tag screen. Its result carries the new tag list under "selectedTags".
     */
    public static final int REQUEST_CODE_TAG = 2222;
    /**
     * A value of -1 means no category filter; the -1 is passed as is to every query and
     * drill-down. The flag button uses it to choose between opening the picker and clearing the
     * filter.
     */
    private long SelectedCategory = -1;
    /**
     * A value of -1 means no subcategory filter. Picking a whole category resets it to -1. Picking
     * a subcategory also sets SelectedCategory to that subcategory's parent, so both stay
     * consistent.
     */
    private long SelectedSubCategory = -1;

    /**
     * Static, so every instance of this screen shares it. showRangePicker uses it as the dialog's
     * initial date and measures its shift from today.
     */
    public static Date GetDate = new Date();

    /**
     * Read from the "Tag_ReportMap" extra and never changed afterwards. When true, totals come
     * from the location-based sum and drill-downs open Act_Report_With_Date_In_Review_In_Map.
     */
    private boolean boolWithMap = false;

    private LinearLayout ll_top_right;
    private LinearLayout ll_top_left;

    private TextView txtAllCat;
    private TextView txtAllTag;
    private ImageView img_filter_subject;
    private LinearLayout ll_category_picker;

    /**
     * Bounds of the custom range row. FillData resets them to today or to the picked sd/ed, and
     * the range row's click handler reads them at click time.
     */
    private long StartDate = 0;
    private long EndDate = 0;
    /**
     * Most recent custom-range totals. They are written by both FillData and
     * OnClickPersianCalendar.
     */
    private long SumCustomDateAmount_Income = 0;
    private long SumCustomDateAmount_Expense = 0;
    /**
     * A value of 0 means that end of the range has not been picked. Non-zero values come only from
     * OnClickPersianCalendar and survive later FillData runs, so a chosen range persists across
     * filter changes.
     */
    private long sd = 0, ed = 0;

    /**
     * Passed to showRangePicker and stored in RequestCode, so the single picker callback knows
     * which end of the range was being edited.
     */
    private int FROM_DATEPICKER_REQUEST_CODE = 1, TO_DATEPICKER_REQUEST_CODE = 2;
    /**
     * Holds the request code of the most recently opened range picker. OnClickPersianCalendar
     * returns without doing anything if the value is neither picker code.
     */
    private int RequestCode;

    private TextView tvDateFrom;
    private TextView tvDateTo;

    Button btnDateFrom, btnDateTo;

    /**
     * The tag filter. An empty list shows the all_tags label and hides the tag area. Every
     * assignment is an ArrayList, which is what makes the ArrayList casts in the click handlers
     * hold.
     */
    List<Tag> currentTags = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Phones and small tablets are locked to portrait. Large tablets keep free rotation.
        if (getResources().getBoolean(R.bool.isTablet)) {
            ModeDevice = MODE_TABLET;
            if (getResources().getBoolean(R.bool.isSmallerTablet)) {
                // The portrait lock is skipped when the API level is exactly 26, on both the phone
                // and small-tablet paths.
                if (Build.VERSION.SDK_INT != 26) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                ModeTablet = SMALL_TABLET;
            } else {
                ModeTablet = LARGE_TABLET;
            }
        } else {
            if (Build.VERSION.SDK_INT != 26) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            ModeDevice = MODE_PHONE;
        }

        setContentView(R.layout.report_with_date_review);

        // When the extra is missing, Bundle.getBoolean returns false, so the screen starts in the
        // plain (non-map) mode.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            boolWithMap = bundle.getBoolean("Tag_ReportMap");
        }

        // init must run before the listeners below are attached, because it is what binds
        // ll_category_picker, img_filter_subject and txtAllCat.
        init();

        // The adapter has to exist before the first FillData call at the end of onCreate.
        dba = new DbAdapter(this);

        ll_category_picker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSubjectSelector();
            }
        });

        // Acts as a toggle. With no category filter it opens the picker. With a filter set it
        // clears both ids, restores the "all categories" label and flag icon, and recomputes all
        // totals.
        img_filter_subject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SelectedCategory == -1) {
                    showSubjectSelector();
                } else {
                    //clear filter
                    SelectedCategory = -1;
                    SelectedSubCategory = -1;
                    FillData();
                    txtAllCat.setText(getString(R.string.AllCategory));
                    img_filter_subject.setImageResource(R.drawable.ic_flag);

                }
            }
        });


        // Only phones get the custom title view. On tablets the action bar is left unchanged.
        if (ModeDevice == MODE_PHONE) {
            getSupportActionBar().setDisplayShowCustomEnabled(true);

            final LinearLayout.LayoutParams layoutParamsTitle = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            View titleView = getLayoutInflater().inflate(
                    R.layout.actionbar_title, null, false);
            titleView.setLayoutParams(layoutParamsTitle);
            TextView tvTitle = (TextView) titleView
                    .findViewById(R.id.actionbar_title);
            // The title text depends on boolWithMap: the plain income/expense report title or the
            // map variant's title.
            tvTitle.setText((boolWithMap == false) ? getString(R.string.report_income_exp) : getString(R.string.report_income_exp_map));
            tvTitle.setTextSize(16);
            tvTitle.setTypeface(font_yekan);
            getSupportActionBar().setCustomView(titleView);
        }
        // First fill, which uses no category filter, no tags and today as the custom range.
        FillData();
    }

    /**
     * Opens the category picker in form mode 2 for both income and expense categories.
     * onActivityResult then receives either a category id or a subcategory id.
     */
    private void showSubjectSelector() {
        Intent intentListImages = new Intent(getApplicationContext(), Act_CategoryPicker.class);
        intentListImages.putExtra("Form_Mode", 2);
        intentListImages.putExtra(__Key_Category_Type, BOTH_TYPE);
        startActivityForResult(intentListImages, CATEGORY_PICKER_REQUEST_CODE);
        setPendingTransition(type_start_anim_right_to_left);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Recomputes all five rows from the current filters and rebinds the row click handlers. It
     * opens dba at the start and closes it at the end, so callers must not hold it open.
     */
    private void FillData() {


        dba.open();

        // Refreshed on every run; the range-picker dialogs are built with this listener.
        mListener = this;
        long SumAmount_Income = 0;
        long SumAmount_Out_Come = 0;

        // Today is truncated to 00:00:00.000 local time. This is the start bound for the today row
        // and the anchor for the week and month calculations.
        Date now = new Date();
        Calendar cal_start_today = Calendar.getInstance();
        cal_start_today.setTime(now);
        cal_start_today.set(Calendar.HOUR_OF_DAY, 0);
        cal_start_today.set(Calendar.MINUTE, 0);
        cal_start_today.set(Calendar.SECOND, 0);
        cal_start_today.set(Calendar.MILLISECOND, 0);
        Date curDate = new Date(cal_start_today.getTimeInMillis());
        // Today's Persian date drives the month start and the default from/to labels.
        CivilDate cd = new CivilDate(curDate.getTime());
        PersianDate pd_now = DateConverter.civilToPersian(cd);
        // The today row's end bound is the next midnight, one day after curDate.
        Calendar cal_tomorrow = Calendar.getInstance();
        cal_tomorrow.setTime(curDate);
        cal_tomorrow.add(Calendar.DAY_OF_MONTH, 1);

        // Only the non-map query receives currentTags. The location-based variant takes no tag
        // list, so tag filters do not change map-mode totals.
        if (!boolWithMap) {
            SumAmount_Income = dba.getSumAmountTransactionWithoutTransferNormalByCategoryAndTagWithFilterDate(curDate.getTime(), cal_tomorrow.getTimeInMillis(), INCOME_TYPE, SelectedCategory, SelectedSubCategory, currentTags);
            SumAmount_Out_Come = dba.getSumAmountTransactionWithoutTransferNormalByCategoryAndTagWithFilterDate(curDate.getTime(), cal_tomorrow.getTimeInMillis(), OUTCOME_TYPE, SelectedCategory, SelectedSubCategory, currentTags);
        } else if (boolWithMap) {
            SumAmount_Income = dba.getSumAmountTransactinWithOutTransferNormalByCategoryWithLocation(curDate.getTime(), cal_tomorrow.getTimeInMillis(), INCOME_TYPE, SelectedCategory, SelectedSubCategory);
            SumAmount_Out_Come = dba.getSumAmountTransactinWithOutTransferNormalByCategoryWithLocation(curDate.getTime(), cal_tomorrow.getTimeInMillis(), OUTCOME_TYPE, SelectedCategory, SelectedSubCategory);
        }
        // Sums are formatted with US digit grouping. For example, 1234567 becomes "1,234,567"
        // followed by a space and CurencyUnit.
        tvTodayIncome.setText(String.format(Locale.US, "%,d", SumAmount_Income) + " " + CurencyUnit);
        tvTodayExpense.setText(String.format(Locale.US, "%,d", SumAmount_Out_Come) + " " + CurencyUnit);

        //////////this week////////////
        int CweekDay = cal_start_today.get(Calendar.DAY_OF_WEEK);
        Calendar cal_start_thisweek = Calendar.getInstance();
        cal_start_thisweek.setTime(curDate);
        // weeks start on Saturday
        CweekDay = (CweekDay == Calendar.SATURDAY) ? 0 : CweekDay;
        // DAY_OF_WEEK runs from Sunday=1 to Saturday=7, and Saturday is mapped to 0, so the value
        // equals the number of days since Saturday. For example, Wednesday (4) moves back four
        // days to Saturday's midnight, and Saturday itself stays in place.
        cal_start_thisweek.add(Calendar.DAY_OF_YEAR, (CweekDay * -1));

        Calendar cal_end_thisweek = Calendar.getInstance();
        cal_end_thisweek.setTimeInMillis(cal_start_thisweek.getTimeInMillis());
        // The week's end bound is the following Saturday at 00:00, exactly seven days after the
        // start.
        cal_end_thisweek.add(Calendar.DAY_OF_YEAR, 7);

        ////////this month//////////////////
        Calendar cal_start_thismonth = Calendar.getInstance();
        cal_start_thismonth.setTime(curDate);
        int currentDayOfMonth = pd_now.getDayOfMonth();
        // Moves back (Persian day - 1) days to reach the first day of the Persian month. For
        // example, Persian day 12 gives -11.
        currentDayOfMonth = (currentDayOfMonth - 1) * -1;
        cal_start_thismonth.add(Calendar.DAY_OF_MONTH, currentDayOfMonth);

        Calendar cal_end_thismonth = Calendar.getInstance();
        // Copying the start's millis keeps its midnight time, because the set(year, month, day)
        // call below changes only the date fields.
        cal_end_thismonth.setTimeInMillis(cal_start_thismonth.getTimeInMillis());
        // GalrebexCalendar takes a 1-based Gregorian month, while Calendar.MONTH is 0-based, hence
        // the +1 here and the -1 below.
        GalrebexCalendar galrebexCalendar = new GalrebexCalendar(cal_end_thismonth.get(Calendar.YEAR), cal_end_thismonth.get(Calendar.MONTH) + 1, cal_end_thismonth.get(Calendar.DAY_OF_MONTH));
        // Moves to day 1 of the next Persian month, which becomes this month's end bound.
        galrebexCalendar.setIranianDate(galrebexCalendar.getIranianYear(), galrebexCalendar.getIranianMonth() + 1, 1);
        // Converts the result back into a Gregorian Calendar date, at 00:00 inherited from the
        // copied start.
        cal_end_thismonth.set(galrebexCalendar.getGregorianYear(), galrebexCalendar.getGregorianMonth() - 1, galrebexCalendar.getGregorianDay());


        if (!boolWithMap) {
            SumAmount_Income = dba.getSumAmountTransactionWithoutTransferNormalByCategoryAndTagWithFilterDate(cal_start_thisweek.getTimeInMillis(), cal_end_thisweek.getTimeInMillis(), INCOME_TYPE, SelectedCategory, SelectedSubCategory, currentTags);
            SumAmount_Out_Come = dba.getSumAmountTransactionWithoutTransferNormalByCategoryAndTagWithFilterDate(cal_start_thisweek.getTimeInMillis(), cal_end_thisweek.getTimeInMillis(), OUTCOME_TYPE, SelectedCategory, SelectedSubCategory, currentTags);
        } else if (boolWithMap) {
            SumAmount_Income = dba.getSumAmountTransactinWithOutTransferNormalByCategoryWithLocation(cal_start_thisweek.getTimeInMillis(), cal_end_thisweek.getTimeInMillis(), INCOME_TYPE, SelectedCategory, SelectedSubCategory);
            SumAmount_Out_Come = dba.getSumAmountTransactinWithOutTransferNormalByCategoryWithLocation(cal_start_thisweek.getTimeInMillis(), cal_end_thisweek.getTimeInMillis(), OUTCOME_TYPE, SelectedCategory, SelectedSubCategory);
        }

        tvThisWeekIncome.setText(String.format(Locale.US, "%,d", SumAmount_Income) + " " + CurencyUnit);
        tvThisWeekExpense.setText(String.format(Locale.US, "%,d", SumAmount_Out_Come) + " " + CurencyUnit);

        if (!boolWithMap) {
            SumAmount_Income = dba.getSumAmountTransactionWithoutTransferNormalByCategoryAndTagWithFilterDate(cal_start_thismonth.getTimeInMillis(), cal_end_thismonth.getTimeInMillis(), INCOME_TYPE, SelectedCategory, SelectedSubCategory, currentTags);
            SumAmount_Out_Come = dba.getSumAmountTransactionWithoutTransferNormalByCategoryAndTagWithFilterDate(cal_start_thismonth.getTimeInMillis(), cal_end_thismonth.getTimeInMillis(), OUTCOME_TYPE, SelectedCategory, SelectedSubCategory, currentTags);
        } else if (boolWithMap) {
            SumAmount_Income = dba.getSumAmountTransactinWithOutTransferNormalByCategoryWithLocation(cal_start_thismonth.getTimeInMillis(), cal_end_thismonth.getTimeInMillis(), INCOME_TYPE, SelectedCategory, SelectedSubCategory);
            SumAmount_Out_Come = dba.getSumAmountTransactinWithOutTransferNormalByCategoryWithLocation(cal_start_thismonth.getTimeInMillis(), cal_end_thismonth.getTimeInMillis(), OUTCOME_TYPE, SelectedCategory, SelectedSubCategory);
        }

        tvThisMonthIncome.setText(String.format(Locale.US, "%,d", SumAmount_Income) + " " + CurencyUnit);
        tvThisMonthExpense.setText(String.format(Locale.US, "%,d", SumAmount_Out_Come) + " " + CurencyUnit);


        //////////this year /////////
        PersianDate pd2 = DateConverter.civilToPersian(cd);
        // Setting the day and month to 1 gives the first day of the current Persian year.
        pd2.setDayOfMonth(1);
        pd2.setMonth(1);
        CivilDate cd2 = DateConverter.persianToCivil(pd2);
        Calendar cal_start_thisyear = Calendar.getInstance();
        // CivilDate's month is shifted down by one to fit Calendar's 0-based month, and the time
        // is set to 00:00:00. Milliseconds are cleared on the next line, because this set call
        // leaves them untouched.
        cal_start_thisyear.set(cd2.getYear(), cd2.getMonth() - 1, cd2.getDayOfMonth(), 0, 0, 0);
        cal_start_thisyear.set(Calendar.MILLISECOND, 0);
        Calendar cal_end_thisyear = Calendar.getInstance();
        cal_end_thisyear.setTimeInMillis(cal_start_thisyear.getTimeInMillis());
        // The end bound is Persian 1st of month 1 of the next Persian year.
        GalrebexCalendar galrebexCalendarYear = new GalrebexCalendar(cal_start_thisyear.get(Calendar.YEAR), cal_start_thisyear.get(Calendar.MONTH) + 1, cal_start_thisyear.get(Calendar.DAY_OF_MONTH));
        // The Persian year is incremented with the month and day fixed at 1. It is built from
        // cal_start_thisyear's Gregorian date, with the same +1/-1 month shift as the month row.
        galrebexCalendarYear.setIranianDate(galrebexCalendarYear.getIranianYear() + 1, 1, 1);
        cal_end_thisyear.set(galrebexCalendarYear.getGregorianYear(), galrebexCalendarYear.getGregorianMonth() - 1, galrebexCalendarYear.getGregorianDay());

        if (!boolWithMap) {
            SumAmount_Income = dba.getSumAmountTransactionWithoutTransferNormalByCategoryAndTagWithFilterDate(cal_start_thisyear.getTimeInMillis(), cal_end_thisyear.getTimeInMillis(), INCOME_TYPE, SelectedCategory, SelectedSubCategory, currentTags);
            SumAmount_Out_Come = dba.getSumAmountTransactionWithoutTransferNormalByCategoryAndTagWithFilterDate(cal_start_thisyear.getTimeInMillis(), cal_end_thisyear.getTimeInMillis(), OUTCOME_TYPE, SelectedCategory, SelectedSubCategory, currentTags);
        } else if (boolWithMap) {
            SumAmount_Income = dba.getSumAmountTransactinWithOutTransferNormalByCategoryWithLocation(cal_start_thisyear.getTimeInMillis(), cal_end_thisyear.getTimeInMillis(), INCOME_TYPE, SelectedCategory, SelectedSubCategory);
            SumAmount_Out_Come = dba.getSumAmountTransactinWithOutTransferNormalByCategoryWithLocation(cal_start_thisyear.getTimeInMillis(), cal_end_thisyear.getTimeInMillis(), OUTCOME_TYPE, SelectedCategory, SelectedSubCategory);
        }

        tvThisYearIncome.setText(String.format(Locale.US, "%,d", SumAmount_Income) + " " + CurencyUnit);
        tvThisYearExpense.setText(String.format(Locale.US, "%,d", SumAmount_Out_Come) + " " + CurencyUnit);


        ///////////custom date

        Date now_customdate = new Date();
        // The default custom range is today from 00:00:00 to 23:59:59. It applies only to an end
        // the user has not picked.
        Calendar cal_custom_date = Calendar.getInstance();
        Calendar cal_custom_date_start = Calendar.getInstance();
        cal_custom_date_start.setTime(now_customdate);
        cal_custom_date_start.set(Calendar.HOUR_OF_DAY, 0);
        cal_custom_date_start.set(Calendar.MINUTE, 0);
        cal_custom_date_start.set(Calendar.SECOND, 0);
        cal_custom_date.setTime(now_customdate);
        cal_custom_date.set(Calendar.HOUR_OF_DAY, 23);
        cal_custom_date.set(Calendar.MINUTE, 59);
        cal_custom_date.set(Calendar.SECOND, 59);
        Date start_custom = new Date(cal_custom_date_start.getTimeInMillis());
        Date end_custom = new Date(cal_custom_date.getTimeInMillis());
        // A picked bound (non-zero sd or ed) takes precedence, so a filter change recomputes the
        // user's chosen range rather than resetting it to today.
        StartDate = (sd != 0) ? sd : start_custom.getTime();
        EndDate = (ed != 0) ? ed : end_custom.getTime();

        if (!boolWithMap) {
            SumCustomDateAmount_Income = dba.getSumAmountTransactionWithoutTransferNormalByCategoryAndTagWithFilterDate(StartDate, EndDate, INCOME_TYPE, SelectedCategory, SelectedSubCategory, currentTags);
            SumCustomDateAmount_Expense = dba.getSumAmountTransactionWithoutTransferNormalByCategoryAndTagWithFilterDate(StartDate, EndDate, OUTCOME_TYPE, SelectedCategory, SelectedSubCategory, currentTags);
        } else if (boolWithMap) {
            SumCustomDateAmount_Income = dba.getSumAmountTransactinWithOutTransferNormalByCategoryWithLocation(StartDate, EndDate, INCOME_TYPE, SelectedCategory, SelectedSubCategory);
            SumCustomDateAmount_Expense = dba.getSumAmountTransactinWithOutTransferNormalByCategoryWithLocation(StartDate, EndDate, OUTCOME_TYPE, SelectedCategory, SelectedSubCategory);
        }

        tvDateFromToIncome.setText(String.format(Locale.US, "%,d", SumCustomDateAmount_Income) + " " + CurencyUnit);
        tvDateFromToExpense.setText(String.format(Locale.US, "%,d", SumCustomDateAmount_Expense) + " " + CurencyUnit);


        // From and to show today's Persian date unless a date was picked for that end.
        if (sd == 0) {
            // The labels are overwritten only for ends that were not picked, which keeps the dates
            // OnClickPersianCalendar wrote.
            tvDateFrom.setText((pd_now.getDayOfMonth() + " " + pd_now.getMonthName() + " " + pd_now.getYear()));
        }
        if (ed == 0) {
            tvDateTo.setText(pd_now.getDayOfMonth() + " " + pd_now.getMonthName() + " " + pd_now.getYear());
        }



        // The row handlers are re-registered on each run because they capture this run's local
        // Calendar objects, so the drill-down always receives the bounds that were just displayed.
        btnToday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                if (boolWithMap == false) {
                    intent = new Intent(getApplicationContext(), Act_Transactions.class);
                } else {
                    intent = new Intent(getApplicationContext(), Act_Report_With_Date_In_Review_In_Map.class);
                }
                // The today and range drill-downs also send
                // TRANSACTIONS_MODE_FILTER_BY_DATE_AND_CATEGORY. The week, month and year rows
                // send no __Key_Mode.
                intent.putExtra(__Key_Mode, Act_Transactions.TRANSACTIONS_MODE_FILTER_BY_DATE_AND_CATEGORY);
                intent.putExtra(__Key_Start_Date, cal_start_today.getTimeInMillis());
                intent.putExtra(__Key_End_Date, cal_tomorrow.getTimeInMillis());
                intent.putExtra(__Key_CategoryID, SelectedCategory);
                intent.putExtra(__Key_SubCategoryID, SelectedSubCategory);
                intent.putExtra(__Key_ModDate, MODE_DAY);
                // The cast holds because currentTags is always assigned an ArrayList.
                intent.putParcelableArrayListExtra("currentTags", (ArrayList<? extends Parcelable>) currentTags);
                // All drill-downs share request code 789. A RESULT_OK on return triggers a full
                // FillData.
                startActivityForResult(intent, 789);
                setPendingTransition(type_start_anim_right_to_left);
            }
        });

        // Opens the week report, or the map screen in map mode, with the Saturday-to-Saturday
        // bounds and MODE_WEEK.
        btnThisWeek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                if (boolWithMap == false) {
                    intent = new Intent(getApplicationContext(), Act_Report_With_Date_In_Week_Review.class);
                } else {
                    intent = new Intent(getApplicationContext(), Act_Report_With_Date_In_Review_In_Map.class);
                }
                intent.putExtra(__Key_Start_Date, cal_start_thisweek.getTimeInMillis());
                intent.putExtra(__Key_End_Date, cal_end_thisweek.getTimeInMillis());
                intent.putExtra(__Key_CategoryID, SelectedCategory);
                intent.putExtra(__Key_SubCategoryID, SelectedSubCategory);
                intent.putExtra(__Key_ModDate, MODE_WEEK);
                intent.putParcelableArrayListExtra("currentTags", (ArrayList<? extends Parcelable>) currentTags);
                startActivityForResult(intent, 789);
                setPendingTransition(type_start_anim_right_to_left);
            }
        });
        // Opens the month report, or the map screen, with the Persian month bounds and MODE_MONTH.
        btnThisMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                if (boolWithMap == false) {
                    intent = new Intent(getApplicationContext(), Act_Report_With_Date_In_Month_Review.class);
                } else {
                    intent = new Intent(getApplicationContext(), Act_Report_With_Date_In_Review_In_Map.class);
                }
                intent.putExtra(__Key_CategoryID, SelectedCategory);
                intent.putExtra(__Key_SubCategoryID, SelectedSubCategory);
                intent.putExtra(__Key_Start_Date, cal_start_thismonth.getTimeInMillis());
                intent.putExtra(__Key_End_Date, cal_end_thismonth.getTimeInMillis());
                intent.putExtra(__Key_ModDate, MODE_MONTH);
                intent.putParcelableArrayListExtra("currentTags", (ArrayList<? extends Parcelable>) currentTags);
                startActivityForResult(intent, 789);
                setPendingTransition(type_start_anim_right_to_left);
            }
        });

        // Opens the year report, or the map screen, with the Persian year bounds and MODE_YEAR.
        btnThisYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                if (boolWithMap == false) {
                    intent = new Intent(getApplicationContext(), Act_Report_With_Date_In_Year_Review.class);
                } else {
                    intent = new Intent(getApplicationContext(), Act_Report_With_Date_In_Review_In_Map.class);
                }

                intent.putExtra(__Key_Start_Date, cal_start_thisyear.getTimeInMillis());
                intent.putExtra(__Key_End_Date, cal_end_thisyear.getTimeInMillis());
                intent.putExtra(__Key_CategoryID, SelectedCategory);
                intent.putExtra(__Key_SubCategoryID, SelectedSubCategory);
                intent.putExtra(__Key_ModDate, MODE_YEAR);
                intent.putParcelableArrayListExtra("currentTags", (ArrayList<? extends Parcelable>) currentTags);
                startActivityForResult(intent, 789);
                setPendingTransition(type_start_anim_right_to_left);

            }
        });


        // Unlike the other rows, this handler reads the StartDate and EndDate fields at click
        // time. A range picked after this FillData run is therefore still the one sent.
        btnFromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                if (boolWithMap == false) {
                    intent = new Intent(getApplicationContext(), Act_Transactions.class);
                } else {
                    intent = new Intent(getApplicationContext(), Act_Report_With_Date_In_Review_In_Map.class);
                }
                intent.putExtra(__Key_Mode, Act_Transactions.TRANSACTIONS_MODE_FILTER_BY_DATE_AND_CATEGORY);
                intent.putExtra(__Key_Start_Date, StartDate);
                intent.putExtra(__Key_End_Date, EndDate);
                intent.putExtra(__Key_CategoryID, SelectedCategory);
                intent.putExtra(__Key_SubCategoryID, SelectedSubCategory);
                intent.putExtra(__Key_ModDate, MODE_RangeDate);
                intent.putParcelableArrayListExtra("currentTags", (ArrayList<? extends Parcelable>) currentTags);
                startActivityForResult(intent, 789);
                setPendingTransition(type_start_anim_right_to_left);
            }
        });
        // Closes the adapter opened at the top. The click handlers above run later and do not
        // touch dba.
        dba.close();
    }



    /**
     * Fetches per-category rows for the period, appends a row with id -1 holding the sum from
     * getSumAmountTransactionWithOutTransferNormalByCategoryOnlyType, then adds up element 1 of
     * every row. The selected category and tags play no part in it.
     */
    private long getSumAmount_outcome(long start_period, long end_period) {
        List<long[]> TransactionCategoryReportModelsList = dba.getAllSumAmountTransactionWithOutTransferNormalByCategoryType(start_period, end_period, OUTCOME_TYPE);
        long SumAmount_Out_Come_alone = dba.getSumAmountTransactionWithOutTransferNormalByCategoryOnlyType(start_period, end_period, OUTCOME_TYPE, IS_NOT_Archive);
        long[] a = {-1, SumAmount_Out_Come_alone};
        TransactionCategoryReportModelsList.add(a);
        long SumAmount_Out_Come = 0;
        for (int i = 0; i < TransactionCategoryReportModelsList.size(); i++) {
            SumAmount_Out_Come += TransactionCategoryReportModelsList.get(i)[1];
        }
        return SumAmount_Out_Come;
    }

    /**
     * Works the same way as getSumAmount_outcome, but with INCOME_TYPE: per-category rows plus an
     * appended -1 row, summed over element 1.
     */
    private long getSumAmount_income(long start_period, long end_period) {
        List<long[]> TransactionCategoryReportModelsList = dba.getAllSumAmountTransactionWithOutTransferNormalByCategoryType(start_period, end_period, INCOME_TYPE);
        long SumAmount_In_Come_alone = dba.getSumAmountTransactionWithOutTransferNormalByCategoryOnlyType(start_period, end_period, INCOME_TYPE, IS_NOT_Archive);
        long[] a = {-1, SumAmount_In_Come_alone};
        TransactionCategoryReportModelsList.add(a);
        long SumAmount_In_Come = 0;
        for (int i = 0; i < TransactionCategoryReportModelsList.size(); i++) {
            SumAmount_In_Come += TransactionCategoryReportModelsList.get(i)[1];
        }
        return SumAmount_In_Come;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == CATEGORY_PICKER_REQUEST_CODE)) {
            if (resultCode == Activity.RESULT_OK) {
                // The picker reports what was chosen through __Key_Category_Type. IS_CAT means a
                // whole category; any other value is treated as a subcategory.
                if (data.getExtras().getInt(__Key_Category_Type) == IS_CAT) {
                    SelectedCategory = data.getExtras().getLong(__Key_CategoryID);
                    SelectedSubCategory = -1;
                    dba.open();
                    Category category = dba.GetCategoryWithoutArchive(SelectedCategory);
                    // The label shows the category name alone. The subcategory branch shows
                    // "Category > Subcategory".
                    txtAllCat.setText(category.getName());
                    dba.close();
                } else {
                    SelectedSubCategory = data.getExtras().getLong(__Key_SubCategoryID);
                    dba.open();
                    SubCategory subcategory = dba.GetSubCategoryWithTypeArchive(SelectedSubCategory, IS_NOT_Archive);
                    // The subcategory's parent is looked up so that SelectedCategory matches the
                    // chosen subcategory.
                    Category category = dba.GetCategoryWithoutArchive(subcategory.getParent_Id());
                    SelectedCategory = category.getId();
                    txtAllCat.setText(category.getName() + " > " + subcategory.getName());
                    dba.close();
                }
                // The flag icon switches to the remove-filter image, which tells the user that the
                // next tap clears the filter.
                img_filter_subject.setImageResource(R.drawable.ic_filter_remove);
                FillData();
            }
        } else if (requestCode == 789) {
            if (resultCode == Activity.RESULT_OK) {
                FillData();
            }
        } else if (requestCode == REQUEST_CODE_TAG) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    currentTags.clear();
                    // The tag list is replaced by a new ArrayList built from the returned
                    // "selectedTags". The chips are then rebuilt before the totals are refreshed.
                    currentTags = new ArrayList<>(data.getParcelableArrayListExtra("selectedTags"));
                    showTags(currentTags);
                    FillData();
                    // An empty selection returns the label to all_tags and hides the tag area. A
                    // non-empty one shows selected_tags and the chips.
                    if (currentTags.size() > 0) {
                        txtAllTag.setText(R.string.selected_tags);
                        rl_show_tag.setVisibility(View.VISIBLE);
                    } else {
                        txtAllTag.setText(R.string.all_tags);
                        rl_show_tag.setVisibility(View.GONE);
                    }
                }

            }
        }
    }

    /**
     * Clears tagLayout and adds one chip per tag. Deleting a chip removes its tag from the
     * currentTags field and refreshes the totals.
     */
    private void showTags(List<Tag> currentTags) {
        tagLayout.removeAllViews();
        for (final Tag tag : currentTags) {
            final ChipView chipView = new ChipView(this);
            // The label is padded with spaces on both sides, which is why findTag strips
            // whitespace before comparing titles.
            chipView.setLabel(" " + tag.getTitle() + " ");
            chipView.setDeletable(false);
            chipView.setPadding(8,8,8,8);
            // The chip's view id is the tag's own id.
            chipView.setId(tag.get_id());
            // Removes the chip first, then finds the tag by its chip label. The list, label and
            // totals change only if a matching tag is found.
            chipView.setOnDeleteClicked(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tagLayout.removeView(chipView);
                    Tag findTag = findTag(chipView.getLabel());
                    if (findTag != null) {
                        Act_Report_With_Date_Review.this.currentTags.remove(findTag);
                        if (Act_Report_With_Date_Review.this.currentTags.size() > 0) {
                            txtAllTag.setText(R.string.selected_tags);
                            rl_show_tag.setVisibility(View.VISIBLE);
                        } else {
                            txtAllTag.setText(R.string.all_tags);
                            rl_show_tag.setVisibility(View.GONE);
                        }
                        FillData();
                    }
                }
            });
            // Chips start non-deletable. The first tap reveals the delete icon, so removing a tag
            // takes a tap followed by the delete action.
            chipView.setOnChipClicked(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    chipView.setDeletable(true);
                    chipView.setDeleteIcon(getResources().getDrawable(R.drawable.clear_icon_10));
                }
            });

            tagLayout.addView(chipView);
        }
    }

    /**
     * Returns the first tag whose title equals tagTitle once all whitespace is removed from both,
     * or null if none matches. For example, " Food Out " and "FoodOut" are a match.
     */
    private Tag findTag(String tagTitle) {
        for (Tag tag : currentTags) {
            String title = tag.getTitle();
            title = title.replaceAll("\\s", "");
            tagTitle = tagTitle.replaceAll("\\s", "");
            if (title.equals(tagTitle)) {
                return tag;
            }
        }
        return null;
    }


    /**
     * Binds every view and writes the fixed row titles and date labels. It must run before
     * FillData, which writes into the bound TextViews.
     */
    private void init() {
        btnAddTag = (LinearLayout) findViewById(R.id.btnAddTag);
        tagLayout = (LinearLayout) findViewById(R.id.tag_layout);
        btnToday = (LinearLayout) findViewById(R.id.btnToday);
        btnThisWeek = (LinearLayout) findViewById(R.id.btnThisWeek);
        btnThisMonth = (LinearLayout) findViewById(R.id.btnThisMonth);
        btnThisYear = (LinearLayout) findViewById(R.id.btnThisYear);
        btnFromDate = (LinearLayout) findViewById(R.id.btnFromDate);

        tvCategoryPicker = (TextView) findViewById(R.id.reportWithDateReview_tvCategory);
        // Each row includes the same layout, so the income and outcome views are looked up inside
        // each row container. A lookup from the activity root would not tell the rows apart.
        tvTodayIncome = (TextView) btnToday.findViewById(R.id.lstReportListMainTablet_tvIncome);
        tvTodayExpense = (TextView) btnToday.findViewById(R.id.lstReportListMainTablet_tvOutcome);
        tvThisWeekIncome = (TextView) btnThisWeek.findViewById(R.id.lstReportListMainTablet_tvIncome);
        tvThisWeekExpense = (TextView) btnThisWeek.findViewById(R.id.lstReportListMainTablet_tvOutcome);
        tvThisMonthIncome = (TextView) btnThisMonth.findViewById(R.id.lstReportListMainTablet_tvIncome);
        tvThisMonthExpense = (TextView) btnThisMonth.findViewById(R.id.lstReportListMainTablet_tvOutcome);
        tvDateFromToIncome = (TextView) btnFromDate.findViewById(R.id.lstReportListMainTablet_tvIncome);
        tvDateFromToExpense = (TextView) btnFromDate.findViewById(R.id.lstReportListMainTablet_tvOutcome);

        tvDateFrom = (TextView) btnFromDate.findViewById(R.id.tv_from_date);
        tvDateTo = (TextView) btnFromDate.findViewById(R.id.tv_to_date);

        // Inside the range row, ll_top_det_right opens the "from" picker and ll_top_det opens the
        // "to" picker.
        ll_from_date = (LinearLayout) btnFromDate.findViewById(R.id.ll_top_det_right);
        ll_to_date = (LinearLayout) btnFromDate.findViewById(R.id.ll_top_det);

        // This scroll view is found inside the range row and is passed to every PersianCalendar
        // dialog.
        scMain = (ScrollView) btnFromDate.findViewById(R.id.sc_main);


        tvThisYearIncome = (TextView) btnThisYear.findViewById(R.id.lstReportListMainTablet_tvIncome);
        tvThisYearExpense = (TextView) btnThisYear.findViewById(R.id.lstReportListMainTablet_tvOutcome);

        TextView tvTitleYear = (TextView) btnThisYear.findViewById(R.id.rowlayoutReportsLeftList_tvTitle);
        tvTitleYear.setText(getString(R.string.ThisYear));

        TextView tvTitleMonth = (TextView) btnThisMonth.findViewById(R.id.rowlayoutReportsLeftList_tvTitle);
        tvTitleMonth.setText(getString(R.string.ThisMonth));

        TextView tvTitleWeek = (TextView) btnThisWeek.findViewById(R.id.rowlayoutReportsLeftList_tvTitle);
        tvTitleWeek.setText(getString(R.string.ThisWeek));

        TextView tvTitleDays = (TextView) btnToday.findViewById(R.id.rowlayoutReportsLeftList_tvTitle);
        tvTitleDays.setText(getString(R.string.Today));

        TextView tvTitleRang = (TextView) btnFromDate.findViewById(R.id.rowlayoutReportsLeftList_tvTitle);
        tvTitleRang.setText(getString(R.string.RangeDate));

        // cal is moved back to Saturday and then forward seven days to build the week label.
        // cal_thisyear stays at now for the range label.
        Calendar cal = Calendar.getInstance();
        Calendar cal_thisyear = Calendar.getInstance();
        int int_cal_day_of_week = cal.get(Calendar.DAY_OF_WEEK);
        JalaliCalendar.YearMonthDate ymd = JalaliCalendar.getJalaliDate(cal.getTimeInMillis());
        String monthName[] = getResources().getStringArray(R.array.MonthNameCalendarShamsi);
        // Uses the same Saturday-based shift as FillData. For example, a Monday (2) moves back two
        // days to Saturday.
        int_cal_day_of_week = (int_cal_day_of_week == Calendar.SATURDAY) ? 0 : int_cal_day_of_week;
        cal.add(Calendar.DAY_OF_MONTH, (int_cal_day_of_week * -1));
        JalaliCalendar.YearMonthDate ymd_thisweek_start = JalaliCalendar.getJalaliDate(cal.getTimeInMillis());
        cal.add(Calendar.DAY_OF_MONTH, 7);
        JalaliCalendar.YearMonthDate ymd_thisweek_end = JalaliCalendar.getJalaliDate(cal.getTimeInMillis());

        TextView tvDateThisYear = (TextView) btnThisYear.findViewById(R.id.rowlayoutReportsLeftList_tvDate);
        tvDateThisYear.setText(ymd.getYear() + "");
        TextView tvDateThisMonth = (TextView) btnThisMonth.findViewById(R.id.rowlayoutReportsLeftList_tvDate);
        // The month label is taken from the MonthNameCalendarShamsi array at index ymd.getMonth().
        tvDateThisMonth.setText(monthName[ymd.getMonth()]);
        TextView tvDateToday = (TextView) btnToday.findViewById(R.id.rowlayoutReportsLeftList_tvDate);
        tvDateToday.setText(ymd.toString());
        TextView tvDateThisWeek = (TextView) btnThisWeek.findViewById(R.id.rowlayoutReportsLeftList_tvDate);
        // The week label lists the end date before the start date.
        tvDateThisWeek.setText(ymd_thisweek_end + " - " + ymd_thisweek_start);
        TextView tvDateThisDate = (TextView) btnFromDate.findViewById(R.id.rowlayoutReportsLeftList_tvDate);
        // The range label starts as today's Jalali date on both sides, matching FillData's default
        // custom range.
        tvDateThisDate.setText(JalaliCalendar.getJalaliDate(cal_thisyear.getTimeInMillis()).toString() + " - " + JalaliCalendar.getJalaliDate(cal_thisyear.getTimeInMillis()).toString());


        btnAllCats = (ImageView) findViewById(R.id.reportWithDateReview_ivCategoryClose);

        img_filter_subject = (ImageView) findViewById(R.id.ReportDate_Review_Filter_Button);
        ll_category_picker = (LinearLayout) findViewById(R.id.ReportDateReview_ll_Subject);
        txtAllCat = (TextView) findViewById(R.id.reportWithDateReview_tvCategory);
        txtAllTag = (TextView) findViewById(R.id.ReportDate_Review_Filter_lbl_tag);
        rl_show_tag = (RelativeLayout) findViewById(R.id.rl_show_tag);

        // Both date areas open a PersianCalendar dialog. The chosen day comes back through
        // OnClickPersianCalendar, with RequestCode identifying which end was being set.
        ll_to_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogCalendarTo = showRangePicker(TO_DATEPICKER_REQUEST_CODE);
            }
        });

        ll_from_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogCalendarFrom = showRangePicker(FROM_DATEPICKER_REQUEST_CODE);
            }
        });

        // The tag screen receives the current selection. Its result arrives in onActivityResult
        // under REQUEST_CODE_TAG.
        btnAddTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Act_Report_With_Date_Review.this, Act_Add_Tag.class);
                intent.putParcelableArrayListExtra("currentTags", (ArrayList<? extends Parcelable>) currentTags);
                startActivityForResult(intent, REQUEST_CODE_TAG);
            }
        });
    }

    private PersianCalendar showRangePicker(int requestCode) {
        // The dialog's shift is the value ServiceTools.getShift computes between today's Persian
        // date and GetDate's Persian date.
        PersianDate persianDate = DateConverter.civilToPersian(new CivilDate(Calendar.getInstance()));
        Calendar cal = Calendar.getInstance();
        cal.setTime(GetDate);
        int shift = ServiceTools.getShift(persianDate, DateConverter.civilToPersian(new CivilDate(cal)));
        // RequestCode is stored before the dialog opens, so the callback can apply the picked day
        // to the correct end of the range.
        RequestCode = requestCode;
        // The dialog receives the app color, the shift, GetDate's millis, scMain, the listener set
        // by FillData and the device mode.
        PersianCalendar dialog = new PersianCalendar(getApplicationContext(), getSupportFragmentManager(), getResources().getColor(R.color.default_galrebex_color), shift, cal.getTimeInMillis(), scMain, mListener, ModeDevice, 9);
        dialog.ShowDialog();
        return dialog;
    }

    /**
     * The picked start moves to 00:00:00 and the picked end to 23:59:59; the range row's totals
     * are recomputed with the category and tag filters, as in Act_Report_With_Tag.
     */
    @Override
    public void OnClickPersianCalendar(long dateTime) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(dateTime);
        // The picked day's millis are adjusted in place, and the bound not being edited keeps its
        // current value. For example, picking only "to" leaves StartDate at today's 00:00, which
        // FillData had set.
        if (RequestCode == FROM_DATEPICKER_REQUEST_CODE) {
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            // Writing sd as well as StartDate keeps the pick when a later FillData runs.
            StartDate = sd = cal.getTimeInMillis();
        } else if (RequestCode == TO_DATEPICKER_REQUEST_CODE) {
            cal.set(Calendar.HOUR_OF_DAY, 23);
            cal.set(Calendar.MINUTE, 59);
            cal.set(Calendar.SECOND, 59);
            // Milliseconds are left as they came from the picker; only hours, minutes and seconds
            // are set.
            EndDate = ed = cal.getTimeInMillis();
        } else {
            // A RequestCode that is neither picker code changes nothing.
            return;
        }
        // Built from the adjusted cal, so the label shows the day that was just picked.
        PersianDate pd = DateConverter.civilToPersian(new CivilDate(cal));
        ((TextView) btnFromDate.findViewById(R.id.rowlayoutReportsLeftList_tvDate)).setText(JalaliCalendar.getJalaliDate(StartDate).toString() + " - " + JalaliCalendar.getJalaliDate(EndDate).toString());
        (RequestCode == FROM_DATEPICKER_REQUEST_CODE ? tvDateFrom : tvDateTo).setText(pd.getDayOfMonth() + " " + pd.getMonthName() + " " + pd.getYear());
        // Only the range row is recomputed, with the same mode split as FillData: tags are
        // included in the non-map query only. The other rows keep their values.
        dba.open();
        if (!boolWithMap) {
            SumCustomDateAmount_Income = dba.getSumAmountTransactionWithoutTransferNormalByCategoryAndTagWithFilterDate(StartDate, EndDate, INCOME_TYPE, SelectedCategory, SelectedSubCategory, currentTags);
            SumCustomDateAmount_Expense = dba.getSumAmountTransactionWithoutTransferNormalByCategoryAndTagWithFilterDate(StartDate, EndDate, OUTCOME_TYPE, SelectedCategory, SelectedSubCategory, currentTags);
        } else {
            SumCustomDateAmount_Income = dba.getSumAmountTransactinWithOutTransferNormalByCategoryWithLocation(StartDate, EndDate, INCOME_TYPE, SelectedCategory, SelectedSubCategory);
            SumCustomDateAmount_Expense = dba.getSumAmountTransactinWithOutTransferNormalByCategoryWithLocation(StartDate, EndDate, OUTCOME_TYPE, SelectedCategory, SelectedSubCategory);
        }
        dba.close();
        tvDateFromToIncome.setText(String.format(Locale.US, "%,d", SumCustomDateAmount_Income) + " " + CurencyUnit);
        tvDateFromToExpense.setText(String.format(Locale.US, "%,d", SumCustomDateAmount_Expense) + " " + CurencyUnit);
    }
}
