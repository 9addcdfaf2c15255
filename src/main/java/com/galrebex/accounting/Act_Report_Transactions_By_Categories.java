/*
 * Builds an income or expense report grouped by category, or by the subcategories of one category,
 * for a day, week, Persian month, Persian year or fixed range, shown as a percent list or a pie
 * chart. onCreate restores the range and modes from saved state or intent extras, builds the tabs
 * and views, then calls RefreshView. RefreshView queries DbAdapter for per-id sums, turns them
 * into CategorySubjectInfo rows and chart slices, and binds the list and chart click handlers.
 * Prev_sec and Next_sec shift StartDate and EndDate, relabel them through FillDate and reload. A
 * RESULT_OK from a drilled-into screen triggers a reload and is handed back to this screen's
 * caller.
 */
package com.galrebex.accounting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.galrebex.accounting.common.Category;
import com.galrebex.accounting.common.ServiceTools;
import com.galrebex.accounting.common.SubCategory;
import com.galrebex.accounting.datewidget.util.cal.CivilDate;
import com.galrebex.accounting.datewidget.util.cal.DateConverter;
import com.galrebex.accounting.datewidget.util.cal.PersianDate;
import com.galrebex.accounting.libs.GalrebexCalendar;
import com.galrebex.accounting.reports.CategorySubjectInfo;
import com.galrebex.accounting.reports.CategoryWithPercentAdapter;
import com.galrebex.accounting.storage.DbAdapter;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.SeriesSelection;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

public class Act_Report_Transactions_By_Categories extends BaseActivity {
    private ImageButton btnNext, btnPrev;

    /**
     * Epoch-millisecond bounds of the period being reported. Next_sec starts the following period
     * at EndDate, so EndDate acts as the first moment after the current period.
     */
    long StartDate;
    /**
     * ViewMode is REPORT_CATEGORY_TYPE_LIST or REPORT_CATEGORY_TYPE_CHART. ModeDate selects how
     * Prev_sec and Next_sec step the range and how FillDate labels it.
     */
    private int ViewMode, ModeDate;
    ListView lstCategories;
    ListView lstCategoriesInTabHost;
    private LinearLayout llSumCat, llSumSubCat;
    private TextView tvSumCat, tvDate, tvSumSubCat, tvLableSumCat, tvLableSumSubCat;
    /**
     * Filled only with entries whose amount is nonzero, in the same order as the pie slices, so a
     * slice index from the chart maps straight to an item here.
     */
    List<Category> filterCategory = new ArrayList<Category>();
    List<SubCategory> filterSubCategory = new ArrayList<SubCategory>();
    List<Long> filterSums = new ArrayList<Long>();

    private DbAdapter dba;
    /**
     * Percent of the total for each nonzero entry, kept parallel by index to filterCategory or
     * filterSubCategory; the chart builders read both lists with the same index.
     */
    private List<Double> filterperc = new ArrayList<Double>();
    TabHost mTabHost;
    long EndDate = 0;
    /**
     * Tab ids given to setupTab and compared in onTabChanged to pick TAB_TYPE.
     */
    private String TAB_OUTCOME = "tab_outcome";
    private String TAB_INCOME = "tab_income";
    /**
     * OUTCOME_TYPE or INCOME_TYPE. It is passed to every sum query and forwarded to any screen
     * opened from here.
     */
    private int TAB_TYPE = OUTCOME_TYPE;
    private Context mContext;
    /**
     * IS_CAT lists top-level categories inside the income/expense tabs. IS_SUBCAT lists one
     * category and its subcategories with the tabs hidden.
     */
    private int PageMode = IS_CAT, ModeDevice, ModeTablet;
    /**
     * Rows for the list adapters, rebuilt on each refresh. List click positions index into this
     * list.
     */
    private List<CategorySubjectInfo> categorySubjectInfos;
    /**
     * Stays -1 unless the screen was opened in IS_SUBCAT mode with a category id extra.
     */
    private long CategoryId = -1;
    private int SubCategoryFilterMode = 7;

    LinearLayout llCatPieChart;
    LinearLayout llSubCatPieChart;
    LinearLayout ll_sec_next, ll_sec_prev;

    private GraphicalView mChartView;
    /**
     * One series and one renderer are shared by both chart builders. RefreshView clears both
     * before refilling them, so slices never pile up across refreshes.
     */
    private CategorySeries mSeries = new CategorySeries("");
    private DefaultRenderer mRenderer = new DefaultRenderer();
    private RelativeLayout rvSubCategory;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 789 is the request code ClickCategory and ClickSubCategory pass to
        // startActivityForResult. Only an OK from those screens reloads the report.
        if (requestCode == 789) {
            if (resultCode == Activity.RESULT_OK) {
                RefreshView();
                // Remembered so that onBackPressed and the home button report RESULT_OK upward,
                // letting the caller know data may have changed.
                result = Activity.RESULT_OK;
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Result returned to the caller on exit. It starts as canceled and becomes OK only after a
     * child screen returned OK.
     */
    private int result = Activity.RESULT_CANCELED;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Phones and smaller tablets are locked to portrait; large tablets may rotate.
        boolean isTablet = getResources().getBoolean(R.bool.isTablet);
        if (!isTablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            ModeDevice = MODE_PHONE;
        } else {
            ModeDevice = MODE_TABLET;
            boolean isSmallerDevice = getResources().getBoolean(R.bool.isSmallerTablet);
            if (isSmallerDevice) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                ModeTablet = SMALL_TABLET;
            } else {
                ModeTablet = LARGE_TABLET;
            }
        }

        mContext = this;
        setContentView(R.layout.report_transactions_by_categories);
        // After a recreation, the state comes from the keys written in onSaveInstanceState;
        // otherwise it comes from the launching intent.
        if (savedInstanceState != null) {
            StartDate = savedInstanceState.getLong("s");
            EndDate = savedInstanceState.getLong("e");
            PageMode = savedInstanceState.getInt("p");
            ViewMode = savedInstanceState.getInt("v");
            TAB_TYPE = savedInstanceState.getInt("t");
            CategoryId = savedInstanceState.getLong("c");
            ModeDate = savedInstanceState.getInt("m");
        } else {
            Bundle extas = getIntent().getExtras();
            if (extas != null) {
                StartDate = extas.getLong(__Key_Start_Date);
                EndDate = extas.getLong(__Key_End_Date);
                PageMode = extas.getInt(__Key_Mode);
                ViewMode = extas.getInt(__Key_ViewMode);
                ModeDate = extas.getInt(__Key_ModDate);
                // The category id and type are read only in subcategory mode. In category mode
                // they keep their defaults of -1 and OUTCOME_TYPE, and the tabs choose the type.
                if (PageMode == IS_SUBCAT) {
                    CategoryId = extas.getLong(__Key_CategoryID);
                    TAB_TYPE = extas.getInt(__Key_Type);
                }
            }
        }
        // init must run before FillDate. FillDate writes tvDate and, in range mode, hides
        // ll_sec_next and ll_sec_prev, all of which init looks up.
        init();
        FillDate(ModeDate, StartDate, EndDate);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        View ll = getLayoutInflater().inflate(
                R.layout.actionbar_title, null);
        ll.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT, 1.0f));

        // The adapter must exist before the tab listener or RefreshView can run. RefreshView opens
        // and closes it around each load.
        this.dba = new DbAdapter(this);
        dba.open();

        // Switching tabs changes only TAB_TYPE; RefreshView then reloads sums for the same date
        // range.
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {
                if (TAB_OUTCOME.equals(tabId)) {
                    TAB_TYPE = OUTCOME_TYPE;
                    RefreshView();
                } else if (TAB_INCOME.equals(tabId)) {
                    TAB_TYPE = INCOME_TYPE;
                    RefreshView();
                }

            }
        });

        RefreshView();
        dba.close();
        // Both the wide next/previous areas and the arrow buttons page through periods, so either
        // target works.
        ll_sec_next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Next_sec();
            }

        });
        ll_sec_prev.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Prev_sec();
            }

        });
        btnNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Next_sec();
            }
        });

        btnPrev.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Prev_sec();
            }
        });

    }

    /**
     * Moves the range one period back and reloads. Day, week and year steps are measured back from
     * StartDate, the month step goes to the first day of the previous Persian month, and range
     * mode has no branch here.
     */
    private void Prev_sec() {
        if (ModeDate == MODE_DAY) {
            Calendar cal_start = Calendar.getInstance();
            Calendar cal_end = Calendar.getInstance();
            cal_start.setTimeInMillis(StartDate);
            // Example: for StartDate at day D, the new range is day D-1 to day D, and the old
            // start becomes the new end.
            cal_start.add(Calendar.DAY_OF_MONTH, -1);
            cal_end.setTimeInMillis(StartDate);
            FillDate(MODE_DAY, cal_start.getTimeInMillis(), cal_end.getTimeInMillis());
            StartDate = cal_start.getTimeInMillis();
            EndDate = cal_end.getTimeInMillis();
            RefreshView();
        } else if (ModeDate == MODE_WEEK) {
            Calendar cal_start = Calendar.getInstance();
            Calendar cal_end = Calendar.getInstance();
            cal_start.setTimeInMillis(StartDate);
            // Steps back one week, then sets the end to seven days after the new start, so the
            // range keeps a seven-day length.
            cal_start.add(Calendar.WEEK_OF_YEAR, -1);
            cal_end.setTimeInMillis(cal_start.getTimeInMillis());
            cal_end.add(Calendar.DAY_OF_YEAR, 7);
            FillDate(ModeDate, cal_start.getTimeInMillis(), cal_end.getTimeInMillis());
            StartDate = cal_start.getTimeInMillis();
            EndDate = cal_end.getTimeInMillis();
            RefreshView();

        } else if (ModeDate == MODE_MONTH) {
            Calendar cal_start = Calendar.getInstance();
            cal_start.setTimeInMillis(StartDate);
            // For months, the old StartDate becomes the new end, and the new start is day 1 of the
            // Persian month before the month containing StartDate.
            PersianDate today_start_persian = DateConverter
                    .civilToPersian(new CivilDate(StartDate));
            Calendar calendar_to = Calendar.getInstance();
            calendar_to.setTimeInMillis(cal_start.getTimeInMillis());
            PersianDate today_end_persian = DateConverter
                    .civilToPersian(new CivilDate(calendar_to.get(Calendar.YEAR),
                            calendar_to.get(Calendar.MONTH) + 1, calendar_to
                            .get(Calendar.DAY_OF_MONTH)));
            // Month 1 has no month 0, so it wraps to month 12 of the previous Persian year. Any
            // other month simply drops by one.
            if (today_end_persian.getMonth() - 1 < 1) {
                today_end_persian.setMonth(12);
                today_end_persian.setYear(today_end_persian.getYear() - 1);
            } else {
                today_end_persian.setMonth(today_end_persian.getMonth() - 1);
            }
            today_end_persian.setDayOfMonth(1);
            CivilDate CiviDateTo = DateConverter.persianToCivil(today_end_persian);
            // Calendar.set(year, month, day) leaves hour, minute and second untouched, so the new
            // start keeps StartDate's time of day and the boundaries stay aligned.
            calendar_to.set(CiviDateTo.getYear(),
                    CiviDateTo.getMonth() - 1,
                    CiviDateTo.getDayOfMonth());
            FillDate(ModeDate, calendar_to.getTimeInMillis(), cal_start.getTimeInMillis());
            StartDate = calendar_to.getTimeInMillis();
            EndDate = cal_start.getTimeInMillis();
            RefreshView();

        } else if (ModeDate == MODE_YEAR) {
            Calendar cal_start = Calendar.getInstance();
            cal_start.setTimeInMillis(StartDate);
            // Subtracts one Persian year while keeping the Persian month and day. The range then
            // runs from that day to the old StartDate.
            PersianDate year_start = DateConverter
                    .civilToPersian(new CivilDate(cal_start
                            .getTimeInMillis()));
            year_start.setYear(year_start.getYear() - 1);
            CivilDate CiviDateTo = DateConverter.persianToCivil(year_start);
            cal_start.set(CiviDateTo.getYear(),
                    CiviDateTo.getMonth() - 1,
                    CiviDateTo.getDayOfMonth());
            Calendar cal_end = Calendar.getInstance();
            cal_end.setTimeInMillis(StartDate);
            FillDate(ModeDate, cal_start.getTimeInMillis(), cal_end.getTimeInMillis());
            StartDate = cal_start.getTimeInMillis();
            EndDate = cal_end.getTimeInMillis();
            RefreshView();
        }
    }

    /**
     * Moves the range one period forward, starting from EndDate, and reloads. In range mode it
     * only relabels and reloads the same range.
     */
    private void Next_sec() {
        if (ModeDate == MODE_DAY) {
            Calendar cal_start = Calendar.getInstance();
            Calendar cal_end = Calendar.getInstance();
            cal_start.setTimeInMillis(EndDate);
            // Example: for EndDate at day D, the new range is day D to day D+1.
            cal_end.setTimeInMillis(EndDate);
            cal_end.add(Calendar.DAY_OF_MONTH, 1);
            FillDate(MODE_DAY, cal_start.getTimeInMillis(), cal_end.getTimeInMillis());
            StartDate = cal_start.getTimeInMillis();
            EndDate = cal_end.getTimeInMillis();
            RefreshView();
        } else if (ModeDate == MODE_WEEK) {
            Calendar cal_start = Calendar.getInstance();
            Calendar cal_end = Calendar.getInstance();
            cal_start.setTimeInMillis(EndDate);
            // Calendar.DAY_OF_WEEK runs from Sunday=1 to Saturday=7. Stepping back that many days,
            // or none on Saturday, lands on a Saturday. For example, a Friday (6) moves back six
            // days. The end is then seven days later.
            int day_of_week = cal_start.get(Calendar.DAY_OF_WEEK);
            cal_start.add(Calendar.DAY_OF_MONTH, ((day_of_week == 7 ? 0
                    : day_of_week)) * -1);
            cal_end.setTimeInMillis(cal_start.getTimeInMillis());
            cal_end.add(Calendar.DAY_OF_MONTH, 7);
            FillDate(ModeDate, cal_start.getTimeInMillis(), cal_end.getTimeInMillis());
            StartDate = cal_start.getTimeInMillis();
            EndDate = cal_end.getTimeInMillis();
            RefreshView();
        } else if (ModeDate == MODE_MONTH) {
            Calendar cal_start = Calendar.getInstance();
            Calendar cal_end = Calendar.getInstance();
            cal_start.setTimeInMillis(EndDate);
            cal_end.setTimeInMillis(cal_start.getTimeInMillis());
            // The start is the old EndDate. The end becomes day 1 of the following Iranian month,
            // as GalrebexCalendar computes it from the current Gregorian date.
            GalrebexCalendar today = new GalrebexCalendar(
                    cal_end.get(Calendar.YEAR),
                    cal_end.get(Calendar.MONTH) + 1,
                    cal_end.get(Calendar.DAY_OF_MONTH));

            today.setIranianDate(today.getIranianYear(),
                    today.getIranianMonth() + 1, 1);

            // GalrebexCalendar months are 1-based while Calendar months are 0-based, hence the -1.
            // The time of day stays that of EndDate.
            cal_end.set(today.getGregorianYear(), today.getGregorianMonth() - 1,
                    today.getGregorianDay());
            FillDate(ModeDate, cal_start.getTimeInMillis(), cal_end.getTimeInMillis());

            StartDate = cal_start.getTimeInMillis();
            EndDate = cal_end.getTimeInMillis();
            RefreshView();
        } else if (ModeDate == MODE_YEAR) {
            Calendar cal_start = Calendar.getInstance();
            cal_start.setTimeInMillis(EndDate);
            Calendar cal_end = Calendar.getInstance();
            cal_end.setTimeInMillis(cal_start.getTimeInMillis());
            PersianDate year_start = DateConverter
                    .civilToPersian(new CivilDate(cal_end
                            .getTimeInMillis()));
            // Adds one Persian year to EndDate while keeping the Persian month and day, giving a
            // year-long range that starts at the old end.
            year_start.setYear(year_start.getYear() + 1);
            CivilDate CiviDateTo = DateConverter.persianToCivil(year_start);
            cal_end.set(CiviDateTo.getYear(),
                    CiviDateTo.getMonth() - 1,
                    CiviDateTo.getDayOfMonth());
            FillDate(ModeDate, cal_start.getTimeInMillis(), cal_end.getTimeInMillis());
            StartDate = cal_start.getTimeInMillis();
            EndDate = cal_end.getTimeInMillis();
            RefreshView();
        } else if (ModeDate == MODE_RangeDate) {
            // A fixed range is not shifted. It is relabeled and reloaded with the same bounds.
            FillDate(MODE_RangeDate, StartDate, EndDate);
            RefreshView();
        }
    }

    /**
     * Looks up every view, creates the two type tabs, applies the shared typeface and sets the
     * first visibility for subcategory mode. RefreshView then adjusts visibility on each load.
     */
    private void init() {
        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup();
        TextView TabOutcome = new TextView(this);
        // Both tabs share the same list view as content. Only the tab id differs, and onTabChanged
        // maps that id to TAB_TYPE.
        setupTab(TabOutcome, getString(R.string.Tab_Outcome),
                R.id.lstCategoriesList, TAB_OUTCOME);
        TextView TabIncome = new TextView(this);
        setupTab(TabIncome, getString(R.string.Tab_Income),
                R.id.lstCategoriesList, TAB_INCOME);

        lstCategories = (ListView) findViewById(R.id.lstCategories);
        lstCategoriesInTabHost = (ListView) findViewById(R.id.lstCategoriesList);
        llSumCat = (LinearLayout) findViewById(R.id.llSumCat);

        llSumSubCat = (LinearLayout) findViewById(R.id.llSumsubCat);
        rvSubCategory = (RelativeLayout) findViewById(R.id.rvSubCategory);
        llCatPieChart = (LinearLayout) findViewById(R.id.llPieChart);
        ll_sec_next = (LinearLayout) findViewById(R.id.ll_sec_next);
        ll_sec_prev = (LinearLayout) findViewById(R.id.ll_sec_prev);
        llSubCatPieChart = (LinearLayout) findViewById(R.id.llSubPieChart);
        btnNext = (ImageButton) findViewById(R.id.btnNext);
        btnPrev = (ImageButton) findViewById(R.id.btnPrev);
        tvDate = (TextView) findViewById(R.id.tvDate);
        tvLableSumCat = (TextView) findViewById(R.id.tvLableSumCat);
        tvSumCat = (TextView) findViewById(R.id.tvSumCat);
        tvSumSubCat = (TextView) findViewById(R.id.tvSumSubCat);
        tvLableSumSubCat = (TextView) findViewById(R.id.tvLableSumSubCat);
        tvDate.setTypeface(font_yekan);

        tvLableSumCat.setTypeface(font_yekan);
        tvSumCat.setTypeface(font_yekan);
        tvLableSumSubCat.setTypeface(font_yekan);
        tvSumSubCat.setTypeface(font_yekan);
        // Subcategory mode never shows the type tabs, because the type was fixed by the caller.
        if (PageMode == IS_SUBCAT) {

            mTabHost.setVisibility(View.GONE);
            if (ViewMode == REPORT_CATEGORY_TYPE_LIST) {
                llSubCatPieChart.setVisibility(View.GONE);
                lstCategories.setVisibility(View.VISIBLE);
            } else if (ViewMode == REPORT_CATEGORY_TYPE_CHART) {
                lstCategories.setVisibility(View.GONE);
                llSubCatPieChart.setVisibility(View.VISIBLE);
            }

        }

    }

    /**
     * Shows the views for the current ViewMode and PageMode, then rebuilds all report data from
     * the database: sums, rows, percents, chart slices and click handlers. It is called on start,
     * on paging, on tab change and after a child screen returns OK.
     */
    public void RefreshView() {
        if (ViewMode == REPORT_CATEGORY_TYPE_CHART) {
            if (PageMode == IS_CAT) {

                mTabHost.setVisibility(View.VISIBLE);
                llCatPieChart.setVisibility(View.VISIBLE);
                llSumCat.setVisibility(View.VISIBLE);
                rvSubCategory.setVisibility(View.GONE);

                lstCategoriesInTabHost.setVisibility(View.GONE);
                llSubCatPieChart.setVisibility(View.GONE);

            } else if (PageMode == IS_SUBCAT) {
                mTabHost.setVisibility(View.GONE);
                llSubCatPieChart.setVisibility(View.VISIBLE);
                lstCategories.setVisibility(View.GONE);
                rvSubCategory.setVisibility(View.VISIBLE);
                llSumCat.setVisibility(View.GONE);

            }
        } else if (ViewMode == REPORT_CATEGORY_TYPE_LIST) {
            if (PageMode == IS_CAT) {

                mTabHost.setVisibility(View.VISIBLE);
                lstCategoriesInTabHost.setVisibility(View.VISIBLE);
                llCatPieChart.setVisibility(View.GONE);
                llSubCatPieChart.setVisibility(View.GONE);
                llSumCat.setVisibility(View.VISIBLE);
                rvSubCategory.setVisibility(View.GONE);

            } else if (PageMode == IS_SUBCAT) {
                mTabHost.setVisibility(View.GONE);
                lstCategoriesInTabHost.setVisibility(View.GONE);
                llSubCatPieChart.setVisibility(View.GONE);

                lstCategories.setVisibility(View.VISIBLE);
                llSumCat.setVisibility(View.GONE);
                rvSubCategory.setVisibility(View.VISIBLE);

            }
        }

        dba.open();
        // Each sums entry is a pair {id, amount}. getResultCategory later matches entries by the
        // id in slot 0.
        List<long[]> sums = new ArrayList<long[]>();
        categorySubjectInfos = new ArrayList<CategorySubjectInfo>();
        List<Category> categories = new ArrayList<Category>();
        categories.clear();
        List<SubCategory> subCategories = new ArrayList<SubCategory>();
        filterCategory.clear();
        filterSubCategory.clear();
        filterSums.clear();
        filterperc.clear();
        mSeries.clear();
        // Renderers are removed through a copied array rather than a live list, so removing them
        // one by one does not disturb the loop.
        SimpleSeriesRenderer[] seriesRenderers = mRenderer.getSeriesRenderers();
        for (int i = 0; i < seriesRenderers.length; i++) {
            mRenderer.removeSeriesRenderer(seriesRenderers[i]);
        }
        if (PageMode == IS_CAT) {
            categories = dba.GetAllCategories(TAB_TYPE);
            // A pseudo-category with id -1 collects transactions that have no category. Its color
            // is stored as a decimal int string, as Color.BLACK yields.
            categories.add(new Category(-1, getString(R.string.NoCategory),
                    String.valueOf(Color.BLACK), 0));
            sums = dba.getAllSumAmountTransactionWithOutTransferNormalByCategoryType(
                    StartDate, EndDate, TAB_TYPE);
            // The sum for the no-category case is appended with id -1, so it matches the
            // pseudo-category added above.
            sums.add(new long[]{-1, dba
                    .getSumAmountTransactionWithOutTransferNormalByCategoryOnlyType(
                            StartDate, EndDate, TAB_TYPE, IS_NOT_Archive)});
            // Totals every entry, including zeros, for the footer. Only nonzero entries go into
            // the filter lists.
            long sum = 0;
            for (int i = 0; i < sums.size(); i++) {
                if (sums.get(i)[1] != 0) {
                    filterCategory.add(categories.get(i));
                    filterSums.add(sums.get(i)[1]);
                }
                sum += sums.get(i)[1];

            }
            tvSumCat.setText(ServiceTools.GetMoneyFormat(String.valueOf(sum))
                    + " " + CurencyUnit);

        } else if (PageMode == IS_SUBCAT) {
            Category category = dba.GetCategoryWithoutArchive(CategoryId);
            // The parent category itself becomes the first row, with brackets around its name, so
            // amounts booked on the category directly appear beside its subcategories.
            SubCategory subCategory = new SubCategory();
            subCategory.setId(category.getId());
            subCategory.setName("[ " + category.getName() + " ]");
            subCategory.setColor(category.getColor());
            subCategories.add(subCategory);
            List<SubCategory> subtemp = new ArrayList<SubCategory>();
            subtemp = dba.GetAllSubCategoriesWithoutArchive(CategoryId);
            subCategories.addAll(subtemp);

            // This is the amount for the parent row. The loop below adds each subcategory's amount
            // to get the footer total. Example: parent 50, subcategories 20 and 30 give 100.
            long resultSubCat = dba.GetSumOfCategoryWithoutTransferNormalByOnlyByType(StartDate, EndDate, TAB_TYPE, subCategories.get(0).getId());
            sums.add(new long[]{category.getId(), resultSubCat});

            List<long[]> sums_sub_cat =
                    dba.getAllSumAmountTransactionWithoutTransferNormalBySubCategoryType(StartDate, EndDate, TAB_TYPE, CategoryId);
            for (int i1 = 0; i1 < sums_sub_cat.size(); i1++) {
                resultSubCat += sums_sub_cat.get(i1)[1];
            }
            tvSumSubCat.setText(ServiceTools.GetMoneyFormat(String
                    .valueOf(resultSubCat)) + " " + CurencyUnit);
            sums.addAll(sums_sub_cat);

            for (int i = 0; i < sums.size(); i++) {
                if (sums.get(i)[1] != 0) {
                    filterSubCategory.add(subCategories.get(i));
                    filterSums.add(sums.get(i)[1]);
                }
            }
        }

        // The chart builders and the chart click handlers read these lists. They are rebuilt below
        // from the rows' results, in the same order as the percents.
        filterCategory = new ArrayList<Category>();
        filterSubCategory = new ArrayList<SubCategory>();
        // The total must be computed before the loops below, because getResultCategory removes
        // each entry it matches from sums.
        long sum = 0;
        for (int i = 0; i < sums.size(); i++) {
            sum += sums.get(i)[1];

        }
        if (PageMode == IS_CAT) {

            for (final Category cat : categories) {

                // Example: amounts 300 and 100 give a total of 400, hence 75% and 25%. A zero
                // total leaves every percent at 0, which avoids dividing by zero.
                long resultCategory = getResultCategory(sums, cat.getId());
                double fpercent = 0;
                if (sum != 0)
                    fpercent = ((resultCategory * 100.0) / sum);
                // With a nonzero total, a percent is nonzero exactly when its amount is, so
                // filterperc and filterCategory gain items together and stay aligned by index.
                if (fpercent != 0)
                    filterperc.add(fpercent);
                // Every category gets a list row, including zero amounts. Only nonzero ones become
                // pie slices.
                float fpercent2 = (float) fpercent;
                CategorySubjectInfo csi = new CategorySubjectInfo(
                        resultCategory, fpercent2, cat.getName(),
                        cat.getColor(), false, cat.getId(), -1);
                categorySubjectInfos.add(csi);
                if (resultCategory != 0) {
                    filterCategory.add(cat);
                }
            }
        } else if (PageMode == IS_SUBCAT) {
            for (final SubCategory cat : subCategories) {
                long resultCategory = getResultCategory(sums, cat.getId());
                double fpercent = 0;
                if (sum != 0)
                    fpercent = ((resultCategory * 100.0) / sum);
                if (fpercent != 0)
                    filterperc.add(fpercent);
                float fpercent2 = (float) fpercent;
                // Subcategory rows carry the parent id and their own id. ClickSubCategory receives
                // both and uses the parent id to choose the filter mode.
                CategorySubjectInfo csi = new CategorySubjectInfo(
                        resultCategory, fpercent2, cat.getName(),
                        cat.getColor(), true, cat.getParent_Id(), cat.getId());
                categorySubjectInfos.add(csi);
                if (resultCategory != 0) {
                    filterSubCategory.add(cat);
                }
            }
        }
        if (PageMode == IS_CAT) {
            // Charts are rebuilt on every refresh, whichever view is visible, so toggling to the
            // chart needs no reload.
            InitializeCatChart(filterperc, filterCategory);

        } else if (PageMode == IS_SUBCAT) {
            InitializeSubCatChart(filterperc, filterSubCategory);

        }

        if (PageMode == IS_CAT) {
            // The item click uses the position in categorySubjectInfos, which includes zero rows,
            // so list positions and row data stay in step.
            lstCategoriesInTabHost
                    .setAdapter(new CategoryWithPercentAdapter(
                            categorySubjectInfos, getBaseContext()));
            lstCategoriesInTabHost
                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent,
                                                View view, int position, long id) {
                            ClickCategory(position, categorySubjectInfos.get(
                                    position).getCategoryId());
                        }

                    });
        } else if (PageMode == IS_SUBCAT) {
            lstCategories
                    .setAdapter(new CategoryWithPercentAdapter(
                            categorySubjectInfos, getBaseContext()));
            lstCategories
                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent,
                                                View view, int position, long id) {
                            ClickSubCategory(position, categorySubjectInfos.get(
                                    position).getCategoryId(), categorySubjectInfos.get(
                                    position).getSubCategoryId());
                        }
                    });
        }
        dba.close();
    }

    /**
     * Linear search by id. Returns null when no item matches.
     */
    private Category getCategoryWithId(List<Category> categories, long id) {
        for (Category category2 : categories) {
            if (category2.getId() == id) {
                return category2;
            }
        }
        return null;
    }

    /**
     * Same linear search over subcategories. Returns null when the id is absent.
     */
    private SubCategory getSubCategoryWithId(List<SubCategory> subCategories,
                                             long id) {
        for (SubCategory category2 : subCategories) {
            if (category2.getId() == id) {
                return category2;
            }
        }
        return null;
    }

    /**
     * Adds a tab whose indicator is the inflated custom title and whose content is the given view
     * id. The TabId is what onTabChanged receives later.
     */
    private void setupTab(final View view, final String tag, int TabViewID,
                          String TabId) {
        View tabview = createTabView(mTabHost.getContext(), tag);
        TabHost.TabSpec setContent = mTabHost.newTabSpec(TabId).setIndicator(tabview)
                .setContent(TabViewID);

        mTabHost.addTab(setContent);

    }

    /**
     * Inflates the tab title layout and applies the shared Persian typeface.
     */
    private static View createTabView(final Context context, final String text) {
        View view = LayoutInflater.from(context).inflate(R.layout.tab_bg_default,
                null);
        TextView tv = (TextView) view.findViewById(R.id.tvTitle);
        tv.setTypeface(font_yekan);
        tv.setText(text);
        return view;
    }

    /**
     * Fills the shared series with one slice per nonzero category and places a new pie view in the
     * category chart container. percents and categories must have the same length and order, which
     * RefreshView guarantees.
     */
    public void InitializeCatChart(List<Double> percents,
                                   List<Category> categories) {

        // Drops the previous chart view, so each refresh leaves exactly one chart in the
        // container.
        llCatPieChart.removeAllViews();
        mRenderer.setApplyBackgroundColor(true);
        // A semi-transparent white background (alpha 100 of 255).
        mRenderer.setBackgroundColor(Color.argb(100, 255, 255, 255));
        mRenderer.setChartTitleTextSize(25);
        mRenderer.setLabelsTextSize(25);
        mRenderer.setLabelsColor(Color.BLACK);
        mRenderer.setLegendTextSize(25);
        mRenderer.setShowLegend(false);
        mRenderer.setAntialiasing(true);
        mRenderer.setInScroll(true);
        mRenderer.setClickEnabled(true);
        mRenderer.setPanEnabled(true);
        mRenderer.setZoomEnabled(true);
        mRenderer.setZoomButtonsVisible(true);
        mRenderer.setLabelsTextSize(25);
        // achartengine reads the margins as top, left, bottom, right.
        mRenderer.setMargins(new int[]{20, 30, 15, 0});
        mRenderer.setStartAngle((float) 90);
        for (int i = 0; i < percents.size(); i++) {
            // Each slice label shows the name plus its percent rounded to two decimals, and the
            // slice value uses the same rounded number.
            mSeries.add(categories.get(i).getName() + " ("
                            + ServiceTools.roundTwoDecimals(percents.get(i))
                            + "%)",
                    ServiceTools.roundTwoDecimals(percents.get(i)));
            SimpleSeriesRenderer renderer = new SimpleSeriesRenderer();
            // Colors are stored as decimal int strings, so Integer.valueOf recovers the ARGB
            // value. The renderer order matches the slice order.
            renderer.setColor(Integer.valueOf(categories.get(i).getColor()));
            mRenderer.addSeriesRenderer(renderer);
        }
        if (mChartView != null) {
            // Repaints the old view before it is replaced by a new one built on the same series
            // and renderer.
            mChartView.repaint();
        }
        mChartView = ChartFactory.getPieChartView(
                Act_Report_Transactions_By_Categories.this, mSeries,
                mRenderer);

        mChartView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // getCurrentSeriesAndPoint gives the slice under the last touch, or null when the
                // touch missed every slice.
                SeriesSelection seriesSelection = mChartView
                        .getCurrentSeriesAndPoint();
                if (seriesSelection != null) {
                    int seriesIndex = seriesSelection.getPointIndex();
                    // The point index equals the slice order, which matches filterCategory, so it
                    // resolves to the tapped category's id.
                    ClickCategory(seriesIndex,
                            filterCategory.get(seriesIndex).getId());
                }

            }
        });

        llCatPieChart.addView(mChartView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Same as InitializeCatChart, but for subcategory slices in their own container. Taps open the
     * transaction list for the tapped subcategory or parent row.
     */
    public void InitializeSubCatChart(List<Double> percents,
                                      List<SubCategory> categories) {
        llSubCatPieChart.removeAllViews();
        mRenderer.setApplyBackgroundColor(true);
        mRenderer.setBackgroundColor(Color.argb(100, 255, 255, 255));
        mRenderer.setChartTitleTextSize(25);
        mRenderer.setLabelsTextSize(25);
        mRenderer.setLabelsColor(Color.BLACK);
        mRenderer.setLegendTextSize(25);
        mRenderer.setShowLegend(false);
        mRenderer.setAntialiasing(true);
        mRenderer.setInScroll(true);
        mRenderer.setClickEnabled(true);
        mRenderer.setPanEnabled(true);
        mRenderer.setZoomEnabled(true);
        mRenderer.setZoomButtonsVisible(true);
        mRenderer.setLabelsTextSize(25);
        mRenderer.setMargins(new int[]{20, 30, 15, 0});
        mRenderer.setStartAngle((float) 90);
        for (int i = 0; i < percents.size(); i++) {
            mSeries.add(categories.get(i).getName() + " ("
                            + ServiceTools.roundTwoDecimals(percents.get(i))
                            + "%)",
                    ServiceTools.roundTwoDecimals(percents.get(i)));
            SimpleSeriesRenderer renderer = new SimpleSeriesRenderer();
            renderer.setColor(Integer.valueOf(categories.get(i).getColor()));
            mRenderer.addSeriesRenderer(renderer);

        }
        if (mChartView != null) {
            mChartView.repaint();
        }

        mChartView = ChartFactory.getPieChartView(
                Act_Report_Transactions_By_Categories.this, mSeries,
                mRenderer);

        mChartView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SeriesSelection seriesSelection = mChartView
                        .getCurrentSeriesAndPoint();
                if (seriesSelection != null) {
                    int seriesIndex = seriesSelection.getPointIndex();
                    // Passes the parent id and the subcategory id, which ClickSubCategory uses to
                    // decide between the category and subcategory filters.
                    ClickSubCategory(seriesIndex,
                            filterSubCategory.get(seriesIndex).getParent_Id(),
                            filterSubCategory.get(seriesIndex).getId());
                }

            }
        });

        llSubCatPieChart.addView(mChartView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Shows a single action item with id 0 that offers the opposite of the current view: the
        // chart icon in list view, the list icon in chart view.
        if (ViewMode == REPORT_CATEGORY_TYPE_LIST) {
            MenuItem item = menu.add(0, 0, 0, R.string.Btn_Pie_Chart);
            item.setIcon(R.drawable.btn_chart_selector);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        } else if (ViewMode == REPORT_CATEGORY_TYPE_CHART) {
            MenuItem item = menu.add(0, 0, 0, R.string.Btn_List);
            item.setIcon(R.drawable.btn_list_selector);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case 0:
                if (ViewMode == REPORT_CATEGORY_TYPE_LIST) {
                    // Only visibility changes here. The chart was already built during the last
                    // RefreshView, so no data is reloaded.
                    if (PageMode == IS_CAT) {
                        mTabHost.setVisibility(View.VISIBLE);
                        llCatPieChart.setVisibility(View.VISIBLE);
                        lstCategoriesInTabHost.setVisibility(View.GONE);
                        lstCategories.setVisibility(View.GONE);
                        llSubCatPieChart.setVisibility(View.GONE);
                        rvSubCategory.setVisibility(View.GONE);
                    } else if (PageMode == IS_SUBCAT) {
                        mTabHost.setVisibility(View.GONE);
                        llSubCatPieChart.setVisibility(View.VISIBLE);
                        lstCategories.setVisibility(View.GONE);
                        rvSubCategory.setVisibility(View.VISIBLE);

                    }
                    // After the flip, invalidateOptionsMenu makes onCreateOptionsMenu run again,
                    // so the icon shows the other view.
                    ViewMode = REPORT_CATEGORY_TYPE_CHART;
                    invalidateOptionsMenu();
                } else if (ViewMode == REPORT_CATEGORY_TYPE_CHART) {
                    if (PageMode == IS_CAT) {
                        mTabHost.setVisibility(View.VISIBLE);

                        lstCategoriesInTabHost.setVisibility(View.VISIBLE);
                        llCatPieChart.setVisibility(View.GONE);
                        llSubCatPieChart.setVisibility(View.GONE);
                        rvSubCategory.setVisibility(View.GONE);
                    } else if (PageMode == IS_SUBCAT) {
                        mTabHost.setVisibility(View.GONE);
                        llSubCatPieChart.setVisibility(View.GONE);
                        lstCategories.setVisibility(View.VISIBLE);
                        rvSubCategory.setVisibility(View.VISIBLE);
                    }
                    ViewMode = REPORT_CATEGORY_TYPE_LIST;
                    invalidateOptionsMenu();
                }
                break;
            case android.R.id.home:
                // Like onBackPressed, it hands back the remembered result before closing with the
                // back animation.
                setResult(result);
                finish();
                setPendingTransition(type_back_anim_left_to_right);
                break;
        }
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the chart series and renderer, plus the range, modes, type and category under the
        // short keys that onCreate and onRestoreInstanceState read.
        outState.putSerializable("current_series", mSeries);
        outState.putSerializable("current_renderer", mRenderer);
        outState.putLong("s", StartDate);
        outState.putLong("e", EndDate);
        outState.putInt("p", PageMode);
        outState.putInt("v", ViewMode);
        outState.putInt("t", TAB_TYPE);
        outState.putLong("c", CategoryId);
        outState.putInt("m", ModeDate);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This runs after onCreate, so the chart objects built by onCreate's RefreshView are
        // swapped for the saved ones. The scalar fields were already restored in onCreate.
        mSeries = (CategorySeries) savedInstanceState
                .getSerializable("current_series");
        mRenderer = (DefaultRenderer) savedInstanceState
                .getSerializable("current_renderer");
        StartDate = savedInstanceState.getLong("s");
        EndDate = savedInstanceState.getLong("e");
        PageMode = savedInstanceState.getInt("p");
        ViewMode = savedInstanceState.getInt("v");
        TAB_TYPE = savedInstanceState.getInt("t");
        CategoryId = savedInstanceState.getLong("c");
        ModeDate = savedInstanceState.getInt("m");
    }

    @Override
    public void onBackPressed() {
        // Returns RESULT_OK only if a child screen reported a change.
        setResult(result);
        finish();
        setPendingTransition(type_back_anim_left_to_right);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Creates a chart in the category container only when no chart view exists yet; otherwise
        // it just repaints the current one.
        if (mChartView == null) {

            mChartView = ChartFactory.getPieChartView(this, mSeries,
                    mRenderer);
            mRenderer.setClickEnabled(true);
            mRenderer.setSelectableBuffer(10);

            llCatPieChart.addView(mChartView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            mChartView.repaint();
        }
    }

    // Protected Method

    protected DefaultRenderer buildCategoryRenderer(int[] colors) {
        // Builds a renderer with one series renderer per color, in array order, so color i paints
        // slice i.
        DefaultRenderer renderer = new DefaultRenderer();
        renderer.setLabelsTextSize(15);
        renderer.setLegendTextSize(15);
        renderer.setMargins(new int[]{20, 30, 15, 0});
        for (int color : colors) {
            SimpleSeriesRenderer r = new SimpleSeriesRenderer();
            r.setColor(color);
            renderer.addSeriesRenderer(r);
        }
        return renderer;
    }

    /**
     * When the category has subcategories, this screen reopens in subcategory mode for the same
     * range, type and view. Otherwise the transaction list opens filtered by that category, type
     * and range. Both use request code 789.
     */
    private void ClickCategory(int index, long key) {

        dba.open();
        List<SubCategory> tsubCategories = new ArrayList<SubCategory>();
        tsubCategories = dba.GetAllSubCategoriesWithoutArchive(key);
        dba.close();
        Intent intent;
        if (tsubCategories.size() > 0) {
            intent = new Intent(getApplicationContext(),
                    Act_Report_Transactions_By_Categories.class);
            intent.putExtra(__Key_Mode, TRANSACTIONS_MODE_FILTER_BY_DATE_AND_CATEGORY);
            intent.putExtra(__Key_Start_Date, StartDate);
            intent.putExtra(__Key_End_Date, EndDate);
            // A later put on the same key replaces the earlier one, so the new screen reads
            // __Key_Mode as IS_SUBCAT and takes its subcategory branch in onCreate.
            intent.putExtra(__Key_Mode, IS_SUBCAT);
            intent.putExtra(__Key_Type, TAB_TYPE);
            intent.putExtra(__Key_CategoryID, key);
            intent.putExtra(__Key_ViewMode, ViewMode);
            intent.putExtra(__Key_ModDate, ModeDate);
        } else {
            // A category without subcategories has nothing to drill into, so it goes straight to
            // its transactions.
            intent = new Intent(getApplicationContext(), Act_Transactions.class);
            intent.putExtra(__Key_Mode, TRANSACTIONS_MODE_FILTER_BY_DATE_AND_CATEGORY_ONLY_AND_TYPE);
            intent.putExtra(__Key_Start_Date, StartDate);
            intent.putExtra(__Key_End_Date, EndDate);
            intent.putExtra(__Key_CategoryID, key);
            intent.putExtra(__Key_Type, TAB_TYPE);
        }
        startActivityForResult(intent, 789);
        setPendingTransition(type_start_anim_right_to_left);
    }

    /**
     * A category argument of -1 selects the category-only filter; any other value selects the
     * subcategory filter. Either way the key goes under __Key_CategoryID with the current range
     * and type.
     */
    private void ClickSubCategory(int index, long category, long key) {

        Intent intent = new Intent(getApplicationContext(), Act_Transactions.class);
        if (category == -1) {
            intent.putExtra(__Key_Mode, TRANSACTIONS_MODE_FILTER_BY_DATE_AND_CATEGORY_ONLY_AND_TYPE);
        } else {
            intent.putExtra(__Key_Mode, TRANSACTIONS_MODE_FILTER_BY_DATE_AND_SUBCATEGORY_AND_TYPE);
        }
        intent.putExtra(__Key_CategoryID, key);
        intent.putExtra(__Key_Start_Date, StartDate);
        intent.putExtra(__Key_End_Date, EndDate);
        intent.putExtra(__Key_Type, TAB_TYPE);
        startActivityForResult(intent, 789);
        setPendingTransition(type_start_anim_right_to_left);
    }

    /**
     * List adapter for categories. sums and perc are read by the same position as the category
     * list, so all three must have the same length and order.
     */
    private class ShowCategoriesArrayAdapter extends ArrayAdapter<Category> {

        List<Category> _cats = new ArrayList<Category>();
        List<Long> sums = new ArrayList<Long>();
        List<Double> perc = new ArrayList<Double>();
        private final Activity context;

        public ShowCategoriesArrayAdapter(Activity context, int resource,
                                          List<Category> cats, List<Long> sums, List<Double> perc) {
            super(context, resource, cats);
            this.context = context;
            this.sums = sums;
            this.perc = perc;
            _cats = cats;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            // Inflates the row and caches its views in a ViewHolder on first use. Recycled rows
            // reuse the holder from the tag.
            if (convertView == null) {
                LayoutInflater layoutInflater = getLayoutInflater();
                convertView = layoutInflater.inflate(
                        R.layout.lst_category_with_sum_row, null);

                holder = new ViewHolder();
                holder.NameLabel = (TextView) convertView
                        .findViewById(R.id.tvCategoryName);
                holder.NameLabel.setTypeface(font_yekan);
                holder.tvSUM = (TextView) convertView.findViewById(R.id.tvSum);
                holder.tvSUM.setTypeface(font_yekan);
                holder.tvPercent = (TextView) convertView
                        .findViewById(R.id.tvPercent);
                holder.tvPercent.setTypeface(font_yekan);
                holder.ColorPanel = (LinearLayout) convertView
                        .findViewById(R.id.ColorPanel);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.NameLabel.setText(_cats.get(position).getName());
            // Locale.US formatting groups the amount with commas, for example 1234567 becomes
            // 1,234,567.
            holder.tvSUM.setText(String.format(Locale.US, "%,d", sums.get(position)) + " "
                    + CurencyUnit);
            holder.tvPercent.setText("% "
                    + String.valueOf(ServiceTools.roundTwoDecimals((perc
                    .get(position)))));
            // A row with an empty color string keeps the panel's existing background. Otherwise
            // the decimal string is parsed as an ARGB int.
            if (!_cats.get(position).getColor().equals("")) {
                int color = Integer.valueOf(_cats.get(position).getColor());
                holder.ColorPanel.setBackgroundColor(color);
            }

            return convertView;
        }

        private class ViewHolder {
            public TextView NameLabel;
            public TextView tvSUM;
            public LinearLayout ColorPanel;
            public TextView tvPercent;
        }
    }

    /**
     * Same row binding as the category adapter, but over subcategories, with sums and percents
     * matched by position.
     */
    private class ShowSubCategoriesArrayAdapter extends ArrayAdapter<SubCategory> {

        List<SubCategory> _subs = new ArrayList<SubCategory>();
        List<Long> sums = new ArrayList<Long>();
        List<Double> perc = new ArrayList<Double>();
        private final Activity context;

        public ShowSubCategoriesArrayAdapter(Activity context, int resource,
                                             List<SubCategory> subs, List<Long> sums, List<Double> perc) {
            super(context, resource, subs);
            this.context = context;
            this.sums = sums;
            this.perc = perc;
            _subs = subs;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            if (convertView == null) {
                LayoutInflater layoutInflater = getLayoutInflater();
                convertView = layoutInflater.inflate(
                        R.layout.lst_category_with_sum_row, null);

                holder = new ViewHolder();
                holder.NameLabel = (TextView) convertView
                        .findViewById(R.id.tvCategoryName);
                holder.NameLabel.setTypeface(font_yekan);
                holder.tvSUM = (TextView) convertView.findViewById(R.id.tvSum);
                holder.tvSUM.setTypeface(font_yekan);
                holder.tvPercent = (TextView) convertView
                        .findViewById(R.id.tvPercent);
                holder.tvPercent.setTypeface(font_yekan);
                holder.ColorPanel = (LinearLayout) convertView
                        .findViewById(R.id.ColorPanel);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.NameLabel.setText(_subs.get(position).getName());
            holder.tvSUM.setText(String.format(Locale.US, "%,d", sums.get(position)) + " "
                    + CurencyUnit);
            holder.tvPercent.setText("% "
                    + String.valueOf(ServiceTools.roundTwoDecimals((perc
                    .get(position)))));
            if (!_subs.get(position).getColor().equals("")) {
                int color = Integer.valueOf(_subs.get(position).getColor());
                holder.ColorPanel.setBackgroundColor(color);
            }

            return convertView;
        }

        private class ViewHolder {
            public TextView NameLabel;
            public TextView tvSUM;
            public LinearLayout ColorPanel;
            public TextView tvPercent;
        }
    }

    /**
     * Writes the label for a range into tvDate using Persian calendar fields. Day shows the date,
     * week the first and last day, month the year and month name, year just the year. Range mode
     * shows both ends and hides the paging arrows.
     */
    private void FillDate(int Mode, long StartDate2, long EndDate2) {
        if (Mode == MODE_DAY) {
            Date today_start = new Date(StartDate2);
            PersianDate today_start_persian = DateConverter
                    .civilToPersian(new CivilDate(today_start.getTime()));
            tvDate.setText(today_start_persian.getYear() + "/"
                    + today_start_persian.getMonth() + "/"
                    + today_start_persian.getDayOfMonth());
        } else if (Mode == MODE_WEEK) {
            Date today_start = new Date(StartDate2);
            PersianDate today_start_persian = DateConverter
                    .civilToPersian(new CivilDate(today_start.getTime()));
            String str_Start = " ("
                    + today_start_persian.getYear() + "/"
                    + today_start_persian.getMonth() + "/"
                    + today_start_persian.getDayOfMonth() + ")";
            // The week's end bound is the day after the week, so one day is subtracted to show the
            // last day inside it.
            Date today_end = new Date(EndDate2);
            Calendar cal = Calendar.getInstance();
            cal.setTime(today_end);
            cal.add(Calendar.DAY_OF_MONTH, -1);
            today_end.setTime(cal.getTimeInMillis());
            PersianDate today_end_persian = DateConverter
                    .civilToPersian(new CivilDate(today_end.getTime()));
            str_Start += " ("
                    + today_end_persian.getYear() + "/"
                    + today_end_persian.getMonth() + "/"
                    + String.valueOf(today_end_persian.getDayOfMonth()) + ")";

            tvDate.setText(str_Start);
        } else if (Mode == MODE_MONTH) {
            Date today_start = new Date(StartDate2);
            PersianDate today_start_persian = DateConverter
                    .civilToPersian(new CivilDate(today_start.getTime()));
            tvDate.setText(today_start_persian.getYear()
                    + "" + "" + "  " + today_start_persian.getMonthName());
        } else if (Mode == MODE_YEAR) {
            Date today_start = new Date(StartDate2);
            PersianDate today_start_persian = DateConverter
                    .civilToPersian(new CivilDate(today_start.getTime()));
            tvDate.setText(
                    String.valueOf(today_start_persian.getYear()));
        } else if (Mode == MODE_RangeDate) {
            Date today_start = new Date(StartDate2);
            PersianDate today_start_persian = DateConverter
                    .civilToPersian(new CivilDate(today_start.getTime()));
            Date today_end = new Date(EndDate2);
            PersianDate today_end_persian = DateConverter
                    .civilToPersian(new CivilDate(today_end.getTime()));
            // A fixed range cannot be paged, so both paging areas are hidden.
            ll_sec_next.setVisibility(View.GONE);
            ll_sec_prev.setVisibility(View.GONE);
            tvDate.setText("\u0627\u0632 \u062a\u0627\u0631\u06cc\u062e " + " " + today_start_persian.getDayOfMonth() + " " + today_start_persian.getMonthName()
                    + " " + today_start_persian.getYear() + " \u062a\u0627 \u062a\u0627\u0631\u06cc\u062e " + " " + today_end_persian.getDayOfMonth() + " " + today_end_persian.getMonthName()
                    + " " + today_end_persian.getYear());

        }
    }

    /**
     * Returns the amount of the first entry whose id matches, or 0 if none does. The matched entry
     * is removed, so an id that appears twice is paired with its entries in order.
     */
    private long getResultCategory(List<long[]> cat_sum, long id) {
        if (cat_sum == null) {
            return 0;
        }
        for (long[] longs2 : cat_sum) {
            if (longs2[0] == id) {
                // Removing during the loop is followed at once by a return, so the iteration never
                // continues past the change.
                cat_sum.remove(longs2);
                return longs2[1];
            }
        }
        return 0;
    }
}
