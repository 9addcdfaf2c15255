/*
 * Shows income and expense totals for today, the current week, the current Persian month, the
 * current Persian year and a picked date range. Totals are filtered either by a chosen tag list
 * or, when the launching intent sets Tag_ReportMap, by category and location. onCreate binds the
 * views in init, creates the database adapter and runs FillData, which computes every range,
 * queries and formats each total, and re-attaches the row click handlers that open detail screens
 * with the same range and filters. Tag, category and range choices live in fields; picker results,
 * chip deletions and OK results from detail screens rerun FillData, while the date dialogs
 * recompute only the range row in OnClickPersianCalendar.
 */
package com.galrebex.accounting;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galrebex.accounting.common.PersianCalendar;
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
 * Activity that is also the PersianCalendar listener, so both range date dialogs report the picked
 * day back through OnClickPersianCalendar.
 */
public class Act_Report_With_Tag extends BaseActivity implements PersianCalendar.InterfacePersianCalendar {

    /**
     * Reference day for the range date dialogs; each dialog gets the shift between today's Persian
     * date and this one. Being static, it is set once when the class loads and is shared by every
     * instance.
     */
    public static Date GetDate = new Date();

    private TextView tvTodayIncome, tvTodayExpense;
    private TextView tvThisWeekIncome, tvThisWeekExpense;
    private TextView tvThisMonthIncome, tvThisMonthExpense;
    private TextView tvThisYearIncome, tvThisYearExpense;
    /**
     * Income and expense labels of the custom-range row; both FillData and OnClickPersianCalendar
     * write them.
     */
    private TextView tvDateFromToIncome, tvDateFromToExpense;
    /**
     * Holder of the chip row, made visible only while at least one tag is selected.
     */
    private RelativeLayout rl_show_tag;
    private TextView tvStock;
    /**
     * Caption above the tags, switched between the all-tags and selected-tags strings together
     * with rl_show_tag's visibility.
     */
    private TextView txtAllTag;
    private LinearLayout btnCategoryPicker;
    private LinearLayout btnToday, btnThisWeek, btnThisMonth, btnThisYear, btnFromDate;
    private LinearLayout ll_from_date;
    private LinearLayout ll_to_date;
    private LinearLayout ll_top_left;
    private LinearLayout ll_top_right;
    /**
     * Persian day, month name and year of each end of the custom range, shown in the range row's
     * two picker areas.
     */
    private TextView tvDateTo;
    private TextView tvDateFrom;
    /**
     * Scroll view found inside the range row and handed to both date dialogs.
     */
    ScrollView scMain;
    Button btnDateTo;
    Button btnDateFrom;

    /**
     * Request code for the tag picker; its result replaces currentTags.
     */
    public static final int REQUEST_CODE_TAG = 2222;
    private LinearLayout btnAddTag;
    private LinearLayout tagLayout;

    /**
     * Which date dialog is open, FROM_ or TO_DATEPICKER_REQUEST_CODE. It is set just before a
     * dialog shows so OnClickPersianCalendar knows which end of the range to move.
     */
    private int RequestCode;
    /**
     * Request code for the category picker started by showSubjectSelector.
     */
    private int CATEGORY_PICKER_REQUEST_CODE = 0x006;
    private DbAdapter dba;
    /**
     * SMALL_TABLET or LARGE_TABLET on tablets; left at 0 on phones.
     */
    private int ModeTablet;
    /**
     * MODE_PHONE or MODE_TABLET; phones get the custom action bar title, and the value is passed
     * to both date dialogs.
     */
    private int ModeDevice;
    private PersianCalendar DialogCalendarTo;
    private PersianCalendar DialogCalendarFrom;
    /**
     * Listener handed to the date dialogs. FillData points it at this activity, and since onCreate
     * runs FillData, it is set before any dialog can open.
     */
    public PersianCalendar.InterfacePersianCalendar mListener;
    /**
     * Category and subcategory filters, -1 until the category picker returns. They feed the
     * location queries, the range-dialog queries and every detail intent.
     */
    private long SelectedCategory = -1;
    private long SelectedSubCategory = -1;
    /**
     * True when launched with Tag_ReportMap. Totals then come from the category-with-location
     * query, and every row opens the map review screen instead of the list screens.
     */
    private boolean boolWithMap = false;
    /**
     * Custom range bounds in milliseconds. A StartDate of 0 means no range yet, which FillData
     * replaces with today; after that only the date dialogs change them.
     */
    private long StartDate = 0;
    private long EndDate = 0;
    /**
     * Latest custom-range totals, written by FillData and by the dialog callback.
     */
    private long SumCustomDateAmount_Income = 0;
    private long SumCustomDateAmount_Expense = 0;
    /**
     * Last day picked in each dialog, copied straight into StartDate and EndDate.
     */
    private long sd = 0;
    private long ed = 0;
    private int FROM_DATEPICKER_REQUEST_CODE = 1;
    private int TO_DATEPICKER_REQUEST_CODE = 2;
    /**
     * Tags used as the filter. Every assignment creates an ArrayList, which the ArrayList casts in
     * the intent extras rely on. An empty list goes with the all-tags caption.
     */
    List<Tag> currentTags = new ArrayList<>();
    //region Override Methods
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Phones and smaller tablets are locked to portrait; larger tablets keep free rotation.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            ModeDevice = MODE_PHONE;
        } else {
            ModeDevice = MODE_TABLET;

            if (getResources().getBoolean(R.bool.isSmallerTablet)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                ModeTablet = SMALL_TABLET;
            } else {
                ModeTablet = LARGE_TABLET;
            }

        }

        this.setContentView(R.layout.report_with_tag);

        // Missing extras leave boolWithMap false, so tag-filtered mode is the default.
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            boolWithMap = extras.getBoolean("Tag_ReportMap");
        }

        // init only binds views and click handlers; dba is first used by FillData or a dialog
        // callback, both of which run after the adapter is created below.
        init();

        dba = new DbAdapter(this);

        // Only phones replace the action bar title with the custom layout in the app font.
        if (ModeDevice == MODE_PHONE) {
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            LayoutInflater mInflater = getLayoutInflater();

            View mCustomView = mInflater.inflate(R.layout.actionbar_title, null);

            mCustomView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, 1));

            TextView mTitleTextView = (TextView) mCustomView
                    .findViewById(R.id.actionbar_title);
            mTitleTextView.setText(getString(R.string.report_tag));

            mTitleTextView.setTextSize(16);
            mTitleTextView.setTypeface(font_yekan);
            getSupportActionBar().setCustomView(mCustomView);
        }

        // First pass over all five rows; it must come after the adapter exists.
        FillData();
    }

    /**
     * Rebuilds the chip row from the given list, one ChipView per tag. Chips start without a
     * delete icon. A first tap on a chip shows its delete icon, and a tap on that icon removes the
     * chip and its tag and reruns FillData.
     */
    private void showTags(List<Tag> tags) {
        tagLayout.removeAllViews();

        for (Tag tag : tags) {
            ChipView chipView = new ChipView(this);
            // The label is padded with a space on each side, which is why findTag strips
            // whitespace before comparing.
            chipView.setLabel(" " + tag.getTitle() + " ");
            TextView textLabel = (TextView) chipView.findViewById(R.id.label);
            chipView.setDeletable(false);
            chipView.setPadding(8, 8, 8, 8);
            // The view id is the tag's database id.
            chipView.setId(tag.get_id());

            chipView.setOnDeleteClicked(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The chip leaves the row even when no tag matches its label; only a match
                    // changes currentTags and the totals.
                    tagLayout.removeView(chipView);

                    Tag myTag = findTag(chipView.getLabel());
                    if (myTag != null) {
                        currentTags.remove(myTag);
                        // Emptying the list restores the all-tags caption and hides the chip
                        // holder, as in onActivityResult.
                        if (currentTags.size() > 0) {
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

            chipView.setOnChipClicked(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tapped chip becomes deletable; the delete handler above then runs on its
                    // icon.
                    chipView.setDeletable(true);
                    chipView.setDeleteIcon(getResources().getDrawable(R.drawable.clear_icon_10));
                }
            });

            tagLayout.addView(chipView);
        }
    }

    /**
     * Returns the first tag in currentTags whose title equals the given one once all whitespace is
     * removed from both, or null if none matches. For example, a chip label " Food " and a stored
     * title "Food" both reduce to "Food" and match. Titles that differ only in spacing count as
     * the same tag.
     */
    private Tag findTag(String title) {
        for (Tag tag : currentTags) {
            String tagTitle = tag.getTitle().replaceAll("\\s", "");
            title = title.replaceAll("\\s", "");

            if (tagTitle.equals(title))
                return tag;
        }
        return null;
    }


    /**
     * Opens the category picker for both income and expense categories. onActivityResult applies
     * its answer under CATEGORY_PICKER_REQUEST_CODE.
     */
    private void showSubjectSelector() {
        Intent in = new Intent(getApplicationContext(), Act_CategoryPicker.class);
        in.putExtra("Form_Mode", 2);
        in.putExtra(__Key_Category_Type, BOTH_TYPE);
        startActivityForResult(in, CATEGORY_PICKER_REQUEST_CODE);

        setPendingTransition(type_start_anim_right_to_left);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Recomputes the totals of all five rows and re-attaches their click handlers. Each row
     * queries income and expense separately for its start and end times, using the tag query in
     * tag mode and the category-with-location query in map mode. The adapter stays open for the
     * whole method and is closed at the end.
     */
    private void FillData() {

        dba.open();

        // Set here so the date dialogs built in init's handlers always get this activity as their
        // callback.
        mListener = this;

        Calendar calendarDayEnd = null;
        Calendar calendarDayStart = null;
        PersianDate today;
        CivilDate civil;
        Calendar calendar_startDay;
        Calendar calendar_endDay;
        Calendar cal_start_thismonth;
        Calendar cal_end_thismonth;
        Calendar cal_start_thisyear;
        Calendar cal_end_thisyear;

        //region Today
        {
            // Today runs from local midnight to the next midnight. The midnight moment also gives
            // today, its Persian date, which the month and year rows and the default range labels
            // reuse.
            Date nowDate = new Date();
            Calendar calender = Calendar.getInstance();
            calender.setTime(nowDate);
            calender.set(Calendar.HOUR_OF_DAY, 0);
            calender.set(Calendar.MINUTE, 0);
            calender.set(Calendar.SECOND, 0);
            calender.set(Calendar.MILLISECOND, 0);
            Date date = new Date(calender.getTimeInMillis());

            civil = new CivilDate(date.getTime());
            today = DateConverter.civilToPersian(civil);

            // Cloned before the add below, which moves calender itself to the next midnight and
            // makes it calendarDayEnd.
            calendarDayStart = (Calendar) calender.clone();

            calender.add(Calendar.DAY_OF_MONTH, 1);
            calendarDayEnd = calender;
            long sumAmountIncome = 0;
            long sumAmountOutcome = 0;
            // In tag mode the tag list filters; in map mode the category and subcategory filter,
            // and the tags are not passed.
            if (!boolWithMap) {
                sumAmountIncome = dba.getSumAmountTransactionWithoutTransferNormalByTagsWithFilterDate(calendarDayStart.getTimeInMillis(), calendarDayEnd.getTimeInMillis(), INCOME_TYPE, currentTags);
                sumAmountOutcome = dba.getSumAmountTransactionWithoutTransferNormalByTagsWithFilterDate(calendarDayStart.getTimeInMillis(), calendarDayEnd.getTimeInMillis(), OUTCOME_TYPE, currentTags);
            }
            else if (boolWithMap) {
                sumAmountIncome = dba.getSumAmountTransactinWithOutTransferNormalByCategoryWithLocation(calendarDayStart.getTimeInMillis(), calendarDayEnd.getTimeInMillis(), INCOME_TYPE, SelectedCategory, SelectedSubCategory);
                sumAmountOutcome = dba.getSumAmountTransactinWithOutTransferNormalByCategoryWithLocation(calendarDayStart.getTimeInMillis(), calendarDayEnd.getTimeInMillis(), OUTCOME_TYPE, SelectedCategory, SelectedSubCategory);
            }

            // Locale.US gives Latin digits and comma grouping, for example 1234567 becomes
            // "1,234,567", followed by the currency unit.
            tvTodayIncome.setText(String.format(Locale.US, "%,d", sumAmountIncome) + " " + CurencyUnit);
            tvTodayExpense.setText(String.format(Locale.US, "%,d", sumAmountOutcome) + " " + CurencyUnit);
        }
        //endregion

        //region This Week
        long sumAmountOutcome;
        long sumAmountIncome;
        {
            calendar_startDay = Calendar.getInstance();
            calendar_startDay.setTime(calendarDayStart.getTime());

            // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so stepping back that many days
            // lands on the previous Saturday, while Saturday itself steps back 0. For a Wednesday
            // (4) the week starts four days earlier at midnight and ends seven days after that.
            int day = calendarDayStart.get(Calendar.DAY_OF_WEEK);
            //inorder to set the STARTDATE (weeks start on Saturday)
            calendar_startDay.add(Calendar.DATE, ((day==Calendar.SATURDAY) ? 0 : day) * -1);

            calendar_endDay = Calendar.getInstance();//holds calendar ENDDATE date
            calendar_endDay.setTimeInMillis(calendar_startDay.getTimeInMillis());
            calendar_endDay.add(Calendar.DATE, 7);//inorder to set the ENDDATE

            if (!boolWithMap) {
                sumAmountIncome = dba.getSumAmountTransactionWithoutTransferNormalByTagsWithFilterDate(calendar_startDay.getTimeInMillis(), calendar_endDay.getTimeInMillis(), INCOME_TYPE, currentTags);
                sumAmountOutcome = dba.getSumAmountTransactionWithoutTransferNormalByTagsWithFilterDate(calendar_startDay.getTimeInMillis(), calendar_endDay.getTimeInMillis(), OUTCOME_TYPE, currentTags);

            }
            else
            {
                     sumAmountIncome = dba.getSumAmountTransactinWithOutTransferNormalByCategoryWithLocation(calendar_startDay.getTimeInMillis(),calendar_endDay.getTimeInMillis(), INCOME_TYPE, SelectedCategory, SelectedSubCategory);
                     sumAmountOutcome = dba.getSumAmountTransactinWithOutTransferNormalByCategoryWithLocation(calendar_startDay.getTimeInMillis(),calendar_endDay.getTimeInMillis(), OUTCOME_TYPE, SelectedCategory, SelectedSubCategory);

            }

            tvThisWeekIncome.setText(String.format(Locale.US, "%,d", sumAmountIncome) + " " + CurencyUnit);
            tvThisWeekExpense.setText(String.format(Locale.US, "%,d", sumAmountOutcome) + " " + CurencyUnit);
        }
        //endregion

        //region This Month
        {
            cal_start_thismonth = Calendar.getInstance();
            cal_start_thismonth.setTime(calendarDayStart.getTime());
            //Set Start of this month
            int dayOfMonth = today.getDayOfMonth();
            // Steps back dayOfMonth - 1 days from today's midnight to the first day of the Persian
            // month; on the 10th that is 9 days back.
            cal_start_thismonth.add(Calendar.DATE, ((dayOfMonth) - 1) * -1);//inorder to set the STARTDATE

            cal_end_thismonth = Calendar.getInstance();//holds calendar ENDDATE date
            cal_end_thismonth.setTimeInMillis(cal_start_thismonth.getTimeInMillis());
            // Calendar.MONTH is zero-based and GalrebexCalendar takes a one-based month. That is why
            // + 1 is added here and - 1 is applied when the result is written back.
            GalrebexCalendar cal = new GalrebexCalendar(cal_end_thismonth.get(Calendar.YEAR), cal_end_thismonth.get(Calendar.MONTH) + 1, cal_end_thismonth.get(Calendar.DAY_OF_MONTH));
            // Moves to day 1 of the next Persian month; the Gregorian form of that date becomes
            // the end bound.
            cal.setIranianDate(cal.getIranianYear(), cal.getIranianMonth() + 1, 1);

            // The three-argument set changes only the date, so the time stays at the midnight
            // copied from the month start.
            cal_end_thismonth.set(cal.getGregorianYear(), cal.getGregorianMonth() -1, cal.getGregorianDay());

            sumAmountIncome = 0;
            sumAmountOutcome= 0;
            if (!boolWithMap) {

                sumAmountIncome = dba.getSumAmountTransactionWithoutTransferNormalByTagsWithFilterDate(cal_start_thismonth.getTimeInMillis(), cal_end_thismonth.getTimeInMillis(), INCOME_TYPE, currentTags);
                sumAmountOutcome = dba.getSumAmountTransactionWithoutTransferNormalByTagsWithFilterDate(cal_start_thismonth.getTimeInMillis(), cal_end_thismonth.getTimeInMillis(), OUTCOME_TYPE, currentTags);
            }
            else if (boolWithMap)
            {
                sumAmountIncome = dba.getSumAmountTransactinWithOutTransferNormalByCategoryWithLocation(cal_start_thismonth.getTimeInMillis(),cal_end_thismonth.getTimeInMillis(), INCOME_TYPE, SelectedCategory, SelectedSubCategory);
                sumAmountOutcome = dba.getSumAmountTransactinWithOutTransferNormalByCategoryWithLocation(cal_start_thismonth.getTimeInMillis(),cal_end_thismonth.getTimeInMillis(), OUTCOME_TYPE, SelectedCategory, SelectedSubCategory);
                }
            tvThisMonthIncome.setText(String.format(Locale.US, "%,d", sumAmountIncome) + " " + CurencyUnit);
            tvThisMonthExpense.setText(String.format(Locale.US, "%,d", sumAmountOutcome) + " " + CurencyUnit);
        }
        //endregion

        //region This Year
        {
            // Takes the Persian form of today's midnight, sets it to day 1 of month 1, then
            // converts back to Gregorian for the year start with the time cleared to midnight.
            PersianDate startOfYear = DateConverter.civilToPersian(civil);
            startOfYear.setDayOfMonth(1);
            startOfYear.setMonth(1);
            // civil is overwritten here; nothing below reads today's civil date again.
            civil = DateConverter.persianToCivil(startOfYear);
            cal_start_thisyear = Calendar.getInstance();
            cal_start_thisyear.set(civil.getYear(), civil.getMonth()-1, civil.getDayOfMonth(), 0, 0, 0);
            cal_start_thisyear.set(Calendar.MILLISECOND, 0);

            cal_end_thisyear = Calendar.getInstance();//holds calendar ENDDATE date
            cal_end_thisyear.setTimeInMillis(cal_start_thisyear.getTimeInMillis());
            // The end bound is day 1 of the next Persian year, computed with the Persian
            // calendar.
            GalrebexCalendar yearCal = new GalrebexCalendar(cal_start_thisyear.get(Calendar.YEAR), cal_start_thisyear.get(Calendar.MONTH) + 1, cal_start_thisyear.get(Calendar.DAY_OF_MONTH));
            yearCal.setIranianDate(yearCal.getIranianYear() + 1, 1, 1);
            // As with the month, the three-argument set keeps the midnight copied from the year
            // start.
            cal_end_thisyear.set(yearCal.getGregorianYear(), yearCal.getGregorianMonth() - 1, yearCal.getGregorianDay());//inorder to set the ENDDATE

            sumAmountIncome = 0;
            sumAmountOutcome = 0;
            if (!boolWithMap) {

                sumAmountIncome = dba.getSumAmountTransactionWithoutTransferNormalByTagsWithFilterDate(cal_start_thisyear.getTimeInMillis(), cal_end_thisyear.getTimeInMillis(), INCOME_TYPE, currentTags);
                sumAmountOutcome = dba.getSumAmountTransactionWithoutTransferNormalByTagsWithFilterDate(cal_start_thisyear.getTimeInMillis(), cal_end_thisyear.getTimeInMillis(), OUTCOME_TYPE, currentTags);
            } else if (boolWithMap) {

                sumAmountIncome = dba.getSumAmountTransactinWithOutTransferNormalByCategoryWithLocation(cal_start_thisyear.getTimeInMillis(),cal_end_thisyear.getTimeInMillis(), INCOME_TYPE, SelectedCategory, SelectedSubCategory);
                sumAmountOutcome = dba.getSumAmountTransactinWithOutTransferNormalByCategoryWithLocation(cal_start_thisyear.getTimeInMillis(),cal_end_thisyear.getTimeInMillis(), OUTCOME_TYPE, SelectedCategory, SelectedSubCategory);
            }
            tvThisYearIncome.setText(String.format(Locale.US, "%,d", sumAmountIncome) + " " + CurencyUnit);
            tvThisYearExpense.setText(String.format(Locale.US, "%,d", sumAmountOutcome) + " " + CurencyUnit);
        }
        //endregion

        //region Time Range Details

        Date nowDate = new Date();
        // The custom range defaults to today, from 00:00:00 to 23:59:59. StartDate and EndDate are
        // set here only on the first call, so a refresh keeps a range picked in the date dialogs.
        Calendar calendarTodayEnd = Calendar.getInstance();
        // Unlike the today row, this start does not clear milliseconds, and the end stops at
        // 23:59:59 instead of the next midnight.
        Calendar calendarTodayStart = Calendar.getInstance();
        calendarTodayStart.setTime(nowDate);
        calendarTodayStart.set(Calendar.HOUR_OF_DAY, 0);
        calendarTodayStart.set(Calendar.MINUTE, 0);
        calendarTodayStart.set(Calendar.SECOND, 0);
        calendarTodayEnd.setTime(nowDate);
        calendarTodayEnd.set(Calendar.HOUR_OF_DAY, 23);
        calendarTodayEnd.set(Calendar.MINUTE, 59);
        calendarTodayEnd.set(Calendar.SECOND, 59);
        Date date1 = new Date(calendarTodayStart.getTimeInMillis());
        Date date2 = new Date(calendarTodayEnd.getTimeInMillis());

        boolean rangeNotPicked = StartDate == 0;
        if (rangeNotPicked) {
            StartDate = date1.getTime();
            EndDate = date2.getTime();
        }

        if (!boolWithMap) {
            // In tag mode this query filters only by tags, while OnClickPersianCalendar's query
            // for the same row also passes the category and subcategory.
            SumCustomDateAmount_Income = dba.getSumAmountTransactionWithoutTransferNormalByTagsWithFilterDate(StartDate, EndDate, INCOME_TYPE, currentTags);
            SumCustomDateAmount_Expense = dba.getSumAmountTransactionWithoutTransferNormalByTagsWithFilterDate(StartDate, EndDate, OUTCOME_TYPE, currentTags);

        } else if (boolWithMap) {
            SumCustomDateAmount_Income = dba.getSumAmountTransactinWithOutTransferNormalByCategoryWithLocation(StartDate,EndDate, INCOME_TYPE, SelectedCategory, SelectedSubCategory);
            SumCustomDateAmount_Expense = dba.getSumAmountTransactinWithOutTransferNormalByCategoryWithLocation(StartDate,EndDate, OUTCOME_TYPE, SelectedCategory, SelectedSubCategory);
        }
        tvDateFromToIncome.setText(String.format(Locale.US, "%,d", SumCustomDateAmount_Income) + " " + CurencyUnit);
        tvDateFromToExpense.setText(String.format(Locale.US, "%,d", SumCustomDateAmount_Expense) + " " + CurencyUnit);
        //endregion

        if (rangeNotPicked) {
            // Written only on the first pass, so later refreshes keep showing the days picked in
            // the dialogs.
            tvDateFrom.setText(today.getDayOfMonth() + " " + today.getMonthName() + " " + today.getYear());
            tvDateTo.setText(today.getDayOfMonth() + " " + today.getMonthName() + " " + today.getYear());
        }

        // Final copies let the anonymous listeners capture this pass's ranges. Because FillData
        // reruns, each run replaces the listeners with ones holding fresh ranges.
        final Calendar finalCalendarDayStart = calendarDayStart;
        final Calendar finalCalendarDayEnd = calendarDayEnd;

        // Today opens the transaction list filtered by date and category, or the map review screen
        // in map mode.
        btnToday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in ;
                if (!boolWithMap) {
                    in = new Intent(getApplicationContext(), Act_Transactions.class);
                } else {
                    in = new Intent(getApplicationContext(), Act_Report_With_Date_In_Review_In_Map.class);
                }
                in.putExtra(__Key_Mode, Act_Transactions.TRANSACTIONS_MODE_FILTER_BY_DATE_AND_CATEGORY);
                in.putExtra(__Key_Start_Date, finalCalendarDayStart.getTimeInMillis());
                in.putExtra(__Key_End_Date, finalCalendarDayEnd.getTimeInMillis());
                in.putExtra(__Key_CategoryID, SelectedCategory);
                in.putExtra(__Key_SubCategoryID, SelectedSubCategory);
                in.putExtra(__Key_ModDate, MODE_DAY);
                // The cast holds because currentTags is always assigned an ArrayList.
                in.putParcelableArrayListExtra("currentTags",  (ArrayList<? extends Parcelable>) currentTags);

                // Request code 789 is shared by all rows; an OK result makes onActivityResult
                // rerun FillData.
                startActivityForResult(in, 789);
                setPendingTransition(type_start_anim_right_to_left);
            }
        });

        final Calendar finalCal_start_thisweek = calendar_startDay;
        final Calendar finalCal_end_thisweek = calendar_endDay;
        // In tag mode week, month and year each open their own review screen, told the matching
        // MODE_ constant.
        btnThisWeek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in_week;
                if (!boolWithMap) {
                    in_week = new Intent(getApplicationContext(), Act_Report_With_Date_In_Week_Review.class);
                } else {
                    in_week = new Intent(getApplicationContext(), Act_Report_With_Date_In_Review_In_Map.class);
                }
                in_week.putExtra(__Key_Start_Date, finalCal_start_thisweek.getTimeInMillis());
                in_week.putExtra(__Key_End_Date, finalCal_end_thisweek.getTimeInMillis());
                in_week.putExtra(__Key_CategoryID, SelectedCategory);
                in_week.putExtra(__Key_SubCategoryID, SelectedSubCategory);
                in_week.putExtra(__Key_ModDate, MODE_WEEK);
                in_week.putParcelableArrayListExtra("currentTags",  (ArrayList<? extends Parcelable>) currentTags);

                startActivityForResult(in_week, 789);
                setPendingTransition(type_start_anim_right_to_left);
            }
        });
        final Calendar finalCal_start_thismonth = cal_start_thismonth;
        final Calendar finalCal_end_thismonth = cal_end_thismonth;
        btnThisMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in_month ;
                if (!boolWithMap) {
                    in_month = new Intent(getApplicationContext(), Act_Report_With_Date_In_Month_Review.class);
                } else {
                    in_month = new Intent(getApplicationContext(), Act_Report_With_Date_In_Review_In_Map.class);
                }
                in_month.putExtra(__Key_CategoryID, SelectedCategory);
                in_month.putExtra(__Key_SubCategoryID, SelectedSubCategory);
                in_month.putExtra(__Key_Start_Date, finalCal_start_thismonth.getTimeInMillis());
                in_month.putExtra(__Key_End_Date, finalCal_end_thismonth.getTimeInMillis());
                in_month.putExtra(__Key_ModDate, MODE_MONTH);
                in_month.putParcelableArrayListExtra("currentTags",  (ArrayList<? extends Parcelable>) currentTags);

                startActivityForResult(in_month, 789);
                setPendingTransition(type_start_anim_right_to_left);
            }
        });
        final Calendar finalCal_start_thisyear = cal_start_thisyear;
        final Calendar finalCal_end_thisyear = cal_end_thisyear;
        btnThisYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in_year ;
                if (!boolWithMap) {
                    in_year = new Intent(getApplicationContext(), Act_Report_With_Date_In_Year_Review.class);
                } else {
                    in_year = new Intent(getApplicationContext(), Act_Report_With_Date_In_Review_In_Map.class);
                }
                in_year.putExtra(__Key_Start_Date, finalCal_start_thisyear.getTimeInMillis());
                in_year.putExtra(__Key_End_Date, finalCal_end_thisyear.getTimeInMillis());
                in_year.putExtra(__Key_CategoryID, SelectedCategory);
                in_year.putExtra(__Key_SubCategoryID, SelectedSubCategory);
                in_year.putExtra(__Key_ModDate, MODE_YEAR);
                in_year.putParcelableArrayListExtra("currentTags",  (ArrayList<? extends Parcelable>) currentTags);

                startActivityForResult(in_year, 789);
                setPendingTransition(type_start_anim_right_to_left);
            }
        });

        // The range row reads StartDate and EndDate when clicked rather than captured copies, so a
        // range picked in the dialogs after this pass is still used.
        btnFromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intentToDate ;
                if (!boolWithMap) {
                    intentToDate = new Intent(getApplicationContext(), Act_Transactions.class);
                } else {
                    intentToDate = new Intent(getApplicationContext(), Act_Report_With_Date_In_Review_In_Map.class);
                }
                intentToDate.putExtra(__Key_Mode, Act_Transactions.TRANSACTIONS_MODE_FILTER_BY_DATE_AND_CATEGORY);
                intentToDate.putExtra(__Key_Start_Date, StartDate);
                intentToDate.putExtra(__Key_End_Date, EndDate);
                intentToDate.putExtra(__Key_CategoryID, SelectedCategory);
                intentToDate.putExtra(__Key_SubCategoryID, SelectedSubCategory);
                intentToDate.putExtra(__Key_ModDate, MODE_RangeDate);
                intentToDate.putParcelableArrayListExtra("currentTags",  (ArrayList<? extends Parcelable>) currentTags);

                startActivityForResult(intentToDate, 789);
                setPendingTransition(type_start_anim_right_to_left);
            }
        });
        dba.close();
    }

    /**
     * Totals expense amounts between the two times. It adds the second element of each
     * per-category pair from the adapter, plus one appended pair with id -1 holding the type-only
     * sum for non-archived items. The appended pair goes into the list the adapter returned.
     */
    private long getSumAmount_outcome(long start_date, long end_date) {
        List<long[]> sumAmount;
        long sumAmountOutcome;
        sumAmount = dba.getAllSumAmountTransactionWithOutTransferNormalByCategoryType(start_date, end_date, OUTCOME_TYPE);
        sumAmountOutcome = dba.getSumAmountTransactionWithOutTransferNormalByCategoryOnlyType(start_date, end_date, OUTCOME_TYPE, IS_NOT_Archive);
        sumAmount.add(new long[]{-1, sumAmountOutcome});
        long sumAmountXCategory = 0;
        for (int i = 0; i < sumAmount.size(); i++)
            sumAmountXCategory += sumAmount.get(i)[1];
        return sumAmountXCategory;
    }

    /**
     * Same total as getSumAmount_outcome, for income.
     */
    private long getSumAmount_income(long start_date, long end_date) {
        List<long[]> sumAmount;
        long sumAmountIncome;
        sumAmount = dba.getAllSumAmountTransactionWithOutTransferNormalByCategoryType(start_date, end_date, INCOME_TYPE);
        sumAmountIncome = dba.getSumAmountTransactionWithOutTransferNormalByCategoryOnlyType(start_date, end_date, INCOME_TYPE, IS_NOT_Archive);
        sumAmount.add(new long[]{-1, sumAmountIncome});
        long sumAmountXCategory = 0;
        for (int i = 0; i < sumAmount.size(); i++)
            sumAmountXCategory += sumAmount.get(i)[1];
        return sumAmountXCategory;
    }

    /**
     * The three request codes differ (6, 789 and 2222), so at most one branch acts on a result.
     * Any result other than RESULT_OK leaves the filters and totals unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CATEGORY_PICKER_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // The picker answers with either a category, which clears the subcategory, or a
                // subcategory, whose parent category is then looked up so both filters agree.
                if (data.getExtras().getInt(__Key_Category_Type) == IS_CAT) {
                    SelectedCategory = data.getExtras().getLong(__Key_CategoryID);
                    SelectedSubCategory = -1;
                    dba.open();
                    dba.GetCategoryWithoutArchive(SelectedCategory);
                    dba.close();
                } else {
                    SelectedSubCategory = data.getExtras().getLong(__Key_SubCategoryID);
                    dba.open();
                    SubCategory subcategory = dba.GetSubCategoryWithTypeArchive(SelectedSubCategory, IS_NOT_Archive);
                    // Loads the non-archived subcategory, then its parent category, to fill
                    // SelectedCategory.
                    SelectedCategory = dba.GetCategoryWithoutArchive(subcategory.getParent_Id()).getId();
                    dba.close();
                }

                FillData();
            }
        } else if (requestCode == 789) {
            if (resultCode == RESULT_OK) {
                FillData();
            }
        }
        if (requestCode == REQUEST_CODE_TAG) {
            if (resultCode == RESULT_OK) {
                if(data != null) {
                    // replace current tags with the selected tags
                    currentTags.clear();
                    // The picked list is copied into a new ArrayList, keeping the intent-extra
                    // casts valid, then drawn as chips. The caption and holder visibility follow
                    // its size, as in the chip delete handler.
                    List<Tag> selectedTag = data.getParcelableArrayListExtra("selectedTags");
                    currentTags = new ArrayList<>(selectedTag);
                    showTags(currentTags);
                    if(currentTags.size() > 0) {
                        txtAllTag.setText(R.string.selected_tags);
                        rl_show_tag.setVisibility(View.VISIBLE);
                    } else {
                        txtAllTag.setText(R.string.all_tags);
                        rl_show_tag.setVisibility(View.GONE);
                    }
                    FillData();
                }
            }
        }
    }
    //endregion

    //region Initialize
    private void init() {
        // The five rows share one row layout, so each label is found inside its row's container by
        // the same ids, and static titles and date captions are written here once.
        btnAddTag = (LinearLayout) findViewById(R.id.btnAddTag);
        tagLayout = findViewById(R.id.tag_layout);
        txtAllTag = findViewById(R.id.ReportDate_Review_Filter_lbl_tag);
        rl_show_tag = findViewById(R.id.rl_show_tag);
        btnToday = (LinearLayout) findViewById(R.id.btnToday);
        btnThisWeek = (LinearLayout) findViewById(R.id.btnThisWeek);
        btnThisMonth = (LinearLayout) findViewById(R.id.btnThisMonth);
        btnThisYear = (LinearLayout) findViewById(R.id.btnThisYear);
        btnFromDate = (LinearLayout) findViewById(R.id.btnFromDate);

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
        ll_from_date = (LinearLayout) btnFromDate.findViewById(R.id.ll_top_det_right);
        ll_to_date = (LinearLayout) btnFromDate.findViewById(R.id.ll_top_det);
        scMain = (ScrollView) btnFromDate.findViewById(R.id.sc_main);

        tvThisYearIncome = (TextView) btnThisYear.findViewById(R.id.lstReportListMainTablet_tvIncome);
        tvThisYearExpense = (TextView) btnThisYear.findViewById(R.id.lstReportListMainTablet_tvOutcome);

        TextView tvBtnTextThisYear = (TextView) btnThisYear.findViewById(R.id.rowlayoutReportsLeftList_tvTitle);
        tvBtnTextThisYear.setText(getString(R.string.ThisYear));

        TextView tvBtnTextThisMonth = (TextView) btnThisMonth.findViewById(R.id.rowlayoutReportsLeftList_tvTitle);
        tvBtnTextThisMonth.setText(getString(R.string.ThisMonth));

        TextView tvBtnTextThisWeek = (TextView) btnThisWeek.findViewById(R.id.rowlayoutReportsLeftList_tvTitle);
        tvBtnTextThisWeek.setText(getString(R.string.ThisWeek));

        TextView tvBtnTextToday = (TextView) btnToday.findViewById(R.id.rowlayoutReportsLeftList_tvTitle);
        tvBtnTextToday.setText(getString(R.string.Today));

        TextView tvBtnTextFromDate = (TextView) btnFromDate.findViewById(R.id.rowlayoutReportsLeftList_tvTitle);
        tvBtnTextFromDate.setText(getString(R.string.RangeDate));

        // Both calendars start at the current moment. calendarDayEnd is moved to the week bounds
        // for the week caption, while calendar_startDay stays at now for the range caption.
        Calendar calendarDayEnd = Calendar.getInstance();
        Calendar calendar_startDay = Calendar.getInstance();

        int day = calendarDayEnd.get(Calendar.DAY_OF_WEEK);

        JalaliCalendar.YearMonthDate newDate;

        newDate = JalaliCalendar.getJalaliDate(calendarDayEnd.getTimeInMillis());

        String[] arMonths = getResources().getStringArray(R.array.MonthNameCalendarShamsi);

        // Same Saturday-based week start as FillData's week row.
        calendarDayEnd.add(Calendar.DATE, ((day==Calendar.SATURDAY) ? 0 : day) * -1);//inorder to set the STARTDATE
        String jStartWeek = JalaliCalendar.getJalaliDate(calendarDayEnd.getTimeInMillis()).toString();

        calendarDayEnd.add(Calendar.DATE, 7);//inorder to set the ENDDATE
        String jEndWeek = JalaliCalendar.getJalaliDate(calendarDayEnd.getTimeInMillis()).toString();

        TextView tvToday = (TextView) btnThisYear.findViewById(R.id.rowlayoutReportsLeftList_tvDate);
        tvToday.setText(newDate.getYear() + "");

        TextView tvThisMonth = (TextView) btnThisMonth.findViewById(R.id.rowlayoutReportsLeftList_tvDate);
        tvThisMonth.setText(arMonths[newDate.getMonth()]);

        tvToday = (TextView) btnToday.findViewById(R.id.rowlayoutReportsLeftList_tvDate);
        tvToday.setText(newDate.toString());

        tvToday = (TextView) btnThisWeek.findViewById(R.id.rowlayoutReportsLeftList_tvDate);
        // The week caption shows the end date first, then the start.
        tvToday.setText(jEndWeek + " - " + jStartWeek);

        tvToday = (TextView) btnFromDate.findViewById(R.id.rowlayoutReportsLeftList_tvDate);
        // The range caption starts as today to today, matching FillData's default range;
        // OnClickPersianCalendar rewrites it.
        tvToday.setText(JalaliCalendar.getJalaliDate(calendar_startDay.getTimeInMillis()).toString() + " - " + JalaliCalendar.getJalaliDate(calendar_startDay.getTimeInMillis()).toString());

        // Opens a Persian date dialog for the range end, recording TO_DATEPICKER_REQUEST_CODE
        // first so the callback updates EndDate. The shift passed to the dialog comes from
        // ServiceTools.getShift with today's Persian date and GetDate's.
        ll_to_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar calNow = Calendar.getInstance();
                CivilDate civilDate = new CivilDate(calNow);
                PersianDate persianDate = DateConverter.civilToPersian(civilDate);

                Calendar cal = Calendar.getInstance();
                cal.setTime(GetDate);

                PersianDate pd1 = DateConverter.civilToPersian(new CivilDate(cal));

                int shift = ServiceTools.getShift(persianDate, pd1);


                RequestCode = TO_DATEPICKER_REQUEST_CODE;

                DialogCalendarTo = new PersianCalendar(getApplicationContext(), getSupportFragmentManager(), getResources().getColor(R.color.default_galrebex_color), shift,cal.getTimeInMillis() , scMain, mListener, ModeDevice, 9);
                DialogCalendarTo.ShowDialog();
            }
        });

        // Same as the end handler, for the range start; FROM_DATEPICKER_REQUEST_CODE routes the
        // callback to StartDate.
        ll_from_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar calNow = Calendar.getInstance();
                CivilDate civilDate = new CivilDate(calNow);
                PersianDate persianDate = DateConverter.civilToPersian(civilDate);

                Calendar cal2 = Calendar.getInstance();
                cal2.setTime(GetDate);

                PersianDate pd2 = DateConverter.civilToPersian(new CivilDate(cal2));

                int shift2 = ServiceTools.getShift(persianDate, pd2);

                RequestCode = FROM_DATEPICKER_REQUEST_CODE;

                DialogCalendarFrom = new PersianCalendar(getApplicationContext(), getSupportFragmentManager(), getResources().getColor(R.color.default_galrebex_color), shift2,cal2.getTimeInMillis() , scMain, mListener, ModeDevice, 9);
                DialogCalendarFrom.ShowDialog();
            }
        });

        // Sends the current tags to Act_Add_Tag; its answer comes back under REQUEST_CODE_TAG.
        btnAddTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Act_Report_With_Tag.this, Act_Add_Tag.class);
                intent.putParcelableArrayListExtra("currentTags", (ArrayList<? extends Parcelable>) currentTags);
                startActivityForResult(intent, REQUEST_CODE_TAG);
            }
        });

    }
    //endregion

    //region Events

    //region SelectDate
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        switch (item.getItemId()) {

            // Up navigation closes the screen with the same reverse animation as Back.
            case android.R.id.home:
                finish();
                setPendingTransition(type_back_anim_left_to_right);
                break;
        }
        // Every item, handled or not, is reported as consumed.
        return true;
    }



    @Override
    public void onBackPressed() {

        // Calls finish directly so the reverse slide animation can be applied after it.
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
     * Receives the day picked in whichever dialog RequestCode names and moves that end of the
     * custom range. The start snaps to 00:00:00.000 of the picked day and the end to 23:59:59. The
     * row's caption, Persian label and totals are then refreshed without rerunning FillData.
     */
    @Override
    public void OnClickPersianCalendar(long dateTime) {
        if (RequestCode == FROM_DATEPICKER_REQUEST_CODE) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(dateTime);
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);

            PersianDate pd = DateConverter.civilToPersian(new CivilDate(cal));

            sd = cal.getTimeInMillis();
            StartDate = sd;

            ((TextView) btnFromDate.findViewById(R.id.rowlayoutReportsLeftList_tvDate)).setText(JalaliCalendar.getJalaliDate(StartDate).toString() + " - " + JalaliCalendar.getJalaliDate(EndDate).toString());
            // After FillData has seeded the range, EndDate is nonzero, so the totals are
            // recomputed here as well.
            if (EndDate > 0) {
                dba.open();
                if (!boolWithMap) {
                    // In tag mode this query passes the category and subcategory along with the
                    // tags, unlike FillData's tag-only query.
                    SumCustomDateAmount_Income = dba.getSumAmountTransactionWithoutTransferNormalByCategoryWithFilterDate(StartDate,EndDate, INCOME_TYPE, SelectedCategory ,SelectedSubCategory, currentTags);
                    SumCustomDateAmount_Expense = dba.getSumAmountTransactionWithoutTransferNormalByCategoryWithFilterDate(StartDate,EndDate, OUTCOME_TYPE, SelectedCategory ,SelectedSubCategory, currentTags);
                }
                else if (boolWithMap) {
                    SumCustomDateAmount_Income = dba.getSumAmountTransactinWithOutTransferNormalByCategoryWithLocation(StartDate,EndDate, INCOME_TYPE, SelectedCategory, SelectedSubCategory);
                    SumCustomDateAmount_Expense = dba.getSumAmountTransactinWithOutTransferNormalByCategoryWithLocation(StartDate,EndDate, OUTCOME_TYPE, SelectedCategory, SelectedSubCategory);
                }
                dba.close();
                tvDateFromToIncome.setText(String.format(Locale.US, "%,d", SumCustomDateAmount_Income) + " " + CurencyUnit);
                tvDateFromToExpense.setText(String.format(Locale.US, "%,d", SumCustomDateAmount_Expense) + " " + CurencyUnit);
            }
            tvDateFrom.setText(pd.getDayOfMonth() + " " + pd.getMonthName() + " " + pd.getYear());
        } else if (RequestCode == TO_DATEPICKER_REQUEST_CODE) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(dateTime);
            cal.set(Calendar.HOUR_OF_DAY, 23);
            cal.set(Calendar.MINUTE, 59);
            cal.set(Calendar.SECOND, 59);

            PersianDate pd = DateConverter.civilToPersian(new CivilDate(cal));

            // Milliseconds are not cleared here, so the end keeps the milliseconds of the dialog's
            // time.
            ed = cal.getTimeInMillis();
            Calendar cal2 = Calendar.getInstance();
            cal2.getTimeInMillis();
            EndDate = ed;
            ((TextView) btnFromDate.findViewById(R.id.rowlayoutReportsLeftList_tvDate)).setText(JalaliCalendar.getJalaliDate(StartDate).toString() + " - " + JalaliCalendar.getJalaliDate(EndDate).toString());
            tvDateTo.setText(pd.getDayOfMonth() + " " + pd.getMonthName() + " " + pd.getYear());
            // The end always refreshes the totals, since StartDate is already set by then.
            dba.open();
            if (!boolWithMap) {
                SumCustomDateAmount_Income = dba.getSumAmountTransactionWithoutTransferNormalByCategoryWithFilterDate(StartDate,EndDate, INCOME_TYPE, SelectedCategory ,SelectedSubCategory, currentTags);
                SumCustomDateAmount_Expense = dba.getSumAmountTransactionWithoutTransferNormalByCategoryWithFilterDate(StartDate,EndDate, OUTCOME_TYPE, SelectedCategory ,SelectedSubCategory, currentTags);
            }
            else if (boolWithMap) {
                SumCustomDateAmount_Income = dba.getSumAmountTransactinWithOutTransferNormalByCategoryWithLocation(StartDate,EndDate, INCOME_TYPE, SelectedCategory, SelectedSubCategory);
                SumCustomDateAmount_Expense = dba.getSumAmountTransactinWithOutTransferNormalByCategoryWithLocation(StartDate,EndDate, OUTCOME_TYPE, SelectedCategory, SelectedSubCategory);
            }
            dba.close();
            tvDateFromToIncome.setText(String.format(Locale.US, "%,d", SumCustomDateAmount_Income) + " " + CurencyUnit);
            tvDateFromToExpense.setText(String.format(Locale.US, "%,d", SumCustomDateAmount_Expense) + " " + CurencyUnit);
        }
    }

    //endregion

    //endregion
}
