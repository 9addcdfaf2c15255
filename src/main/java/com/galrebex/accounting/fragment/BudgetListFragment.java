/*
 * Shows the user's budgets for one week or one Persian calendar month, each with its spending,
 * remainder and a progress bar, plus totals for the period. The period is held in the static
 * StartDate and EndDate, with the end exclusive. FillNowDate sets them to the current week or
 * month, NextDate and PrevDate shift them, and FillDate writes the heading. RefreshView then
 * reloads budgets through getArrayBudget and rebuilds the expandable list adapter. On tablets a
 * group click passes the budget's category, subcategory and period to the host through
 * OnFragmentInteractionListener, and the last chosen row per tab is kept in Act_Budgetlist's
 * static positions.
 */
package com.galrebex.accounting.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galrebex.accounting.Act_Add_Budget;
import com.galrebex.accounting.Act_Budgetlist;
import com.galrebex.accounting.Act_Transactions;
import com.galrebex.accounting.BaseActivity;
import com.galrebex.accounting.R;
import com.galrebex.accounting.common.Budget;
import com.galrebex.accounting.common.PositionManager;
import com.galrebex.accounting.common.ProgressBarAnimation;
import com.galrebex.accounting.common.ServiceTools;
import com.galrebex.accounting.datewidget.Utils;
import com.galrebex.accounting.datewidget.util.cal.CivilDate;
import com.galrebex.accounting.datewidget.util.cal.DateConverter;
import com.galrebex.accounting.datewidget.util.cal.PersianDate;
import com.galrebex.accounting.libs.GalrebexCalendar;
import com.galrebex.accounting.reports.JalaliCalendar;
import com.galrebex.accounting.storage.DbAdapter;
import com.galrebex.accounting.widget.AnimatedExpandableListView;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class BudgetListFragment extends Fragment {

    /**
     * Period mode, static and so shared by every instance: 0 is weekly and 1 is monthly. The
     * arguments can override it in onCreateView, and the tab listener rewrites it on each tab
     * switch.
     */
    public static int Type_Filter_Date = 1;
    /**
     * Start of the shown period in epoch milliseconds, inclusive. It is static, so all instances
     * read the same window.
     */
    private static long StartDate;
    /**
     * Exclusive end of the shown period: the first moment of the next week or next month. FillDate
     * takes off one day before showing it.
     */
    private static long EndDate;
    /**
     * Id of the row drawn as selected on tablets. It is set to -3 when the active tab has no
     * budgets.
     */
    private static long LastBudgetId;
    /**
     * Static, and replaced in initialise each time a view is built. Each query opens it and closes
     * it around its own work.
     */
    private static DbAdapter db;
    private TextView tvDate, tvSumAmount, tvSumSpend, tvDiffrent, tvLabelSumAmount, tvLabelSumSpend, tvLabelDiffrent, tvMessage;
    private TextView tvMessageAdd1, tvMessageAdd2;
    private LinearLayout llMessage;
    private ImageButton btnNext, btnPrev;
    public AnimatedExpandableListView lstExpandBudget;
    private List<Budget> arrayBudget;
    /**
     * Request code for the edit and details screens. onActivityResult refreshes only for results
     * that carry this code.
     */
    private int REQUEST_CODE_BUDGET = 1;
    private Calendar cal_start_thisweek, cal_end_thisweek;
    private Calendar cal_start_thismonth, cal_end_thismonth;
    private TabHost mTabHost;
    private AlertDialog dialog;
    /**
     * Length in milliseconds of the progress fill animation that runs when a budget row is first
     * bound.
     */
    private int aniTime = 2000;
    private int x = 0;
    /**
     * Start and end of the real current period, written only by FillNowDate. CheckNowDate,
     * CheckPrevDate and CheckNextDate compare StartDate with Current_StartDat to tell whether the
     * shown period is now, earlier or later.
     */
    private long Current_StartDat = 0, Current_EndDate = 0;
    private String TAB_MONTHLY = "tab_monthly";
    private String TAB_WEEKLY = "tab_weekly";
    private int ModeDevice, ModeTablet;
    public Act_Budgetlist act_budgetlist;
    /**
     * A new adapter replaces this one on every RefreshView, so notifyDataSetChanged calls act on
     * the adapter from the latest refresh.
     */
    private ExpandListAdapter adBudget = null;
    private BudgetListFragment.OnFragmentInteractionListener mListener;
    /**
     * Budget to scroll to and flash, read from the arguments; -1 means none. getGroupView sets it
     * back to -1 three seconds after flashing the row.
     */
    private long selectedBudgetId = -1L;

    /**
     * The arguments may carry BaseActivity.__Key_Type (0 weekly, 1 monthly) and
     * BaseActivity.BUDGET_ID, and onCreateView reads both.
     */
    public static BudgetListFragment newInstance(Bundle args) {
        BudgetListFragment fragment = new BudgetListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public BudgetListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
    }

    /**
     * Order matters here. initialise binds the fields, the tab listener is attached, and only then
     * is a tab selected, because selecting the tab first fills the period, the heading and the
     * list.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Phone and tablet modes differ in how group clicks, edits and child buttons behave. The
        // isTablet resource picks the mode for the life of this view.
        View view = inflater.inflate(R.layout.fragment_budget_list, container, false);

        //check screens
        if (!getResources().getBoolean(R.bool.isTablet)) {
            ModeDevice = BaseActivity.MODE_PHONE;
        } else {
            ModeDevice = BaseActivity.MODE_TABLET;
        }

        /*region read keys extra*/
        Bundle bundle = getArguments();
        // A missing bundle or missing key leaves the static Type_Filter_Date unchanged, so the
        // mode last used by any instance carries over.
        if (bundle != null) {
            if (bundle.containsKey(BaseActivity.__Key_Type))
                Type_Filter_Date = bundle.getInt(BaseActivity.__Key_Type);
            if (bundle.containsKey(BaseActivity.BUDGET_ID))
                selectedBudgetId = bundle.getLong(BaseActivity.BUDGET_ID);
        }
        /*endregion*/

        /*region Fill Variable*/
        initialise(view);
        /*endregion*/

        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // Tab changes are ignored while the tag holds -10, which the first tab selection
                // below sets. The identity test matches because an autoboxed -10 comes from the
                // Integer cache, so both boxes are the same object.
                if ((mTabHost.getTag() == null) || (mTabHost.getTag() != (Integer) (-10))) {
                    // Each switch resets to the current week or month, not to the period being
                    // viewed, then redraws the heading and reloads the list.
                    if (TAB_WEEKLY.equals(tabId)) {
                        Type_Filter_Date = 0;
                        FillNowDate();
                        FillDate(Type_Filter_Date, StartDate, EndDate);
                        RefreshView();
                    } else if (TAB_MONTHLY.equals(tabId)) {
                        Type_Filter_Date = 1;
                        FillNowDate();
                        FillDate(Type_Filter_Date, StartDate, EndDate);
                        RefreshView();
                    }

                    // On tablets the detail pane follows the tab. The new tab's remembered row is
                    // highlighted and its budget is sent to the host. A remembered row past the
                    // end falls back to 0: PositionListWeekly 5 with three weekly budgets gives
                    // row 0.
                    if (ModeDevice == BaseActivity.MODE_TABLET) {
                        int positon = 0;
                        if (Type_Filter_Date == 1) {
                            positon = Act_Budgetlist.PositionListMonthly;
                        } else if (Type_Filter_Date == 0) {
                            positon = Act_Budgetlist.PositionListWeekly;
                        }
                        if (positon >= arrayBudget.size()) positon = 0;
                        if (arrayBudget.size() > 0) {
                            LastBudgetId = arrayBudget.get(positon).getId();
                        } else {
                            LastBudgetId = -3;
                        }
                        adBudget.notifyDataSetChanged();

                        // A budget passed in the arguments replaces the remembered row for the
                        // host callback, but only if it is in this period's list. LastBudgetId
                        // keeps the remembered row.
                        if (arrayBudget.size() > 0) {
                            if (selectedBudgetId != -1L)
                                for (int j = 0; j < arrayBudget.size(); j++) {
                                    if (arrayBudget.get(j).getId() == selectedBudgetId) {
                                        positon = j;
                                        break;
                                    }
                                }

                            // Gives the host the chosen budget's category, its subcategory and the
                            // bounds of the shown window.
                            mListener.onFragmentInteraction(arrayBudget.get(positon).getCategoryId(), arrayBudget.get(positon).getSubCategoryId(), StartDate, EndDate);
                        }
                    }

                }

            }
        });

        /*region  Navigation*/
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NextDate(Type_Filter_Date);
            }
        });
        btnPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PrevDate(Type_Filter_Date);
            }
        });
        /*endregion*/

        /*region tab select*/
        if (Type_Filter_Date == 0) {
            // TabHost reports only real tab changes. So the code first switches tabs with the
            // listener muted by tag -10, ending on the opposite tab, then clears the tag and
            // switches to the wanted tab. That last switch runs the listener once. Monthly is tab
            // 0 and weekly is tab 1, from the order in initialise.
            mTabHost.setTag(-10);
            mTabHost.setCurrentTab(1);
            mTabHost.setCurrentTab(0);
            mTabHost.setTag(0);
            mTabHost.setCurrentTab(1);
        } else if (Type_Filter_Date == 1) {
            mTabHost.setTag(-10);
            mTabHost.setCurrentTab(0);
            mTabHost.setCurrentTab(1);
            mTabHost.setTag(0);
            mTabHost.setCurrentTab(0);
        }
        /*endregion*/

        /*region onGroup click*/
        lstExpandBudget.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        final int groupPosition, long id) {
                boolean status = false;
                // Returning true stops ExpandableListView's own expand handling in both modes.
                // Tablets select the row and notify the host; phones toggle the group with the
                // animated list's own methods.
                if (ModeDevice == BaseActivity.MODE_TABLET) {
                    if (Type_Filter_Date == 1) {
                        // The tapped row is remembered per tab in Act_Budgetlist, so RefreshView,
                        // ChangeConfig and the tab listener can restore it.
                        Act_Budgetlist.PositionListMonthly = groupPosition;
                    } else if (Type_Filter_Date == 0) {
                        Act_Budgetlist.PositionListWeekly = groupPosition;
                    }

                    PositionManager.setDefaultHashmap("KeyBudget");
                    LastBudgetId = arrayBudget.get(groupPosition).getId();
                    adBudget.notifyDataSetChanged();
                    mListener.onFragmentInteraction(arrayBudget.get(groupPosition).getCategoryId(), arrayBudget.get(groupPosition).getSubCategoryId(), StartDate, EndDate);
                    status = true;
                } else if (ModeDevice == BaseActivity.MODE_PHONE) {
                    if (lstExpandBudget.isGroupExpanded(groupPosition)) {
                        lstExpandBudget.collapseGroupWithAnimation(groupPosition);
                    } else {
                        lstExpandBudget.expandGroupWithAnimation(groupPosition);
                    }
                    status = true;
                }
                return status;
            }
        });
        /*endregion*/

        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs half a second after the view is built, once the tab selection has filled
                // the list. If the budget from the arguments starts outside [StartDate, EndDate),
                // the window moves to the week or month holding its start time and the list
                // reloads.
                if (selectedBudgetId != -1) {
                    db.open();
                    Budget budget = db.getBudget(selectedBudgetId);
                    db.close();

                    long startTime = budget.getStarttime();

                    if (startTime < StartDate || startTime >= EndDate) {
                        if (Type_Filter_Date == 1) {
                            // The Jalali month is raised by one when written into the
                            // year/month/day string, and nextMounth makes the same shift. This
                            // gives day 1 of the budget's month as the start and day 1 of the next
                            // month as the end.
                            JalaliCalendar.YearMonthDate yearMonthDate = JalaliCalendar.getJalaliDate(startTime);
                            StartDate = new JalaliCalendar().getGregorianDate(yearMonthDate.getYear() + "/" + (yearMonthDate.getMonth() + 1) + "/1").getTime();
                            EndDate = nextMounth(yearMonthDate);
                        } else if (Type_Filter_Date == 0) {
                            // Uses the same Saturday-based week as FillNowDate. DAY_OF_WEEK 7
                            // (Saturday) becomes 0, so a Saturday start stays where it is, and a
                            // Wednesday (4) goes back four days.
                            Calendar c = Calendar.getInstance();
                            c.setTimeInMillis(startTime);
                            int day = c.get(Calendar.DAY_OF_WEEK);
                            if (day == 7) day = 0;
                            c.add(Calendar.DATE, day * -1);
                            Calendar c2 = Calendar.getInstance();
                            c2.setTimeInMillis(c.getTimeInMillis());
                            c2.add(Calendar.DATE, 7);

                            StartDate = c.getTimeInMillis();
                            EndDate = c2.getTimeInMillis();
                        }
                        FillDate(Type_Filter_Date, StartDate, EndDate);
                        RefreshView();
                    }
                }
            }
        }, 500);

        return view;
    }

    /*region Initialise*/
    private void initialise(View view) {
        // db is static, so building a new view replaces the adapter that every instance uses.
        db = new DbAdapter(getActivity());
        mTabHost = (TabHost) view.findViewById(android.R.id.tabhost);
        mTabHost.setup();
        tvDate = (TextView) view.findViewById(R.id.tvDate);
        btnNext = (ImageButton) view.findViewById(R.id.btnNext);
        btnPrev = (ImageButton) view.findViewById(R.id.btnPrev);
        tvSumAmount = (TextView) view.findViewById(R.id.tvSumAmount);
        tvSumSpend = (TextView) view.findViewById(R.id.tvSumSpend);
        tvDiffrent = (TextView) view.findViewById(R.id.tvDiffrent);
        tvLabelSumAmount = (TextView) view.findViewById(R.id.tvLabelSumAmount);
        tvLabelSumSpend = (TextView) view.findViewById(R.id.tvLabelSumSpend);
        tvLabelDiffrent = (TextView) view.findViewById(R.id.tvLabelDiffrent);
        tvMessage = (TextView) view.findViewById(R.id.tvMessage);
        tvMessageAdd1 = (TextView) view.findViewById(R.id.tvMessageAdd1);
        tvMessageAdd2 = (TextView) view.findViewById(R.id.tvMessageAdd2);
        llMessage = (LinearLayout) view.findViewById(R.id.llMessage);

        lstExpandBudget = (AnimatedExpandableListView) view.findViewById(R.id.lstExpandBudgets);

        // setup tab  
        TextView tvTabMonthly = new TextView(getActivity());
        // Monthly is added first and becomes tab 0, weekly becomes tab 1. Both tabs show the same
        // list view, whose rows depend on Type_Filter_Date.
        setupTab(tvTabMonthly, getString(R.string.str_tab_monthly), R.id.lstExpandBudgets, TAB_MONTHLY);

        // setup tab  
        tvTabMonthly = new TextView(getActivity());
        setupTab(tvTabMonthly, getString(R.string.str_tab_weekly), R.id.lstExpandBudgets, TAB_WEEKLY);

        //Set Font
        tvLabelSumAmount.setTypeface(BaseActivity.font_yekan);
        tvLabelDiffrent.setTypeface(BaseActivity.font_yekan);
        tvLabelSumSpend.setTypeface(BaseActivity.font_yekan);
        tvSumAmount.setTypeface(BaseActivity.font_yekan);
        tvSumSpend.setTypeface(BaseActivity.font_yekan);
        tvDiffrent.setTypeface(BaseActivity.font_yekan);
        tvMessage.setTypeface(BaseActivity.font_yekan);
        tvMessageAdd1.setTypeface(BaseActivity.font_yekan);
        tvMessageAdd2.setTypeface(BaseActivity.font_yekan);
    }
    /*endregion*/

    /*region tabhost*/
    private void setupTab(final View view, final String tag, int viewResource, String title) {

        // The second argument becomes the tab label. The fourth becomes the tab id, which the tab
        // listener compares with TAB_WEEKLY and TAB_MONTHLY.
        View tabview = createTabView(mTabHost.getContext(), tag);

        TabHost.TabSpec setContent = mTabHost.newTabSpec(title).setIndicator(tabview).setContent(viewResource);
        mTabHost.addTab(setContent);


    }

    private static View createTabView(final Context context, final String text) {
        // Builds the tab indicator from tab_bg_default, with white title text in the app font.
        View view = LayoutInflater.from(context).inflate(R.layout.tab_bg_default, null);
        TextView tv = (TextView) view.findViewById(R.id.tvTitle);
        tv.setTypeface(BaseActivity.font_yekan);
        tv.setText(text);
        tv.setTextColor(Color.WHITE);


        return view;
    }
    /*endregion*/

    /*Get Data and Refresh View in Start*/
    private List<Budget> getArrayBudget() {
        // Loads the shown period's budgets, passing the mode (0 or 1) as the query's third
        // argument, then fills each one's derived amounts. Any other Type_Filter_Date returns an
        // empty list.
        List<Budget> arLBudget = new ArrayList<Budget>();
        List<Budget> lBudget = new ArrayList<Budget>();
        db.open();
        if (Type_Filter_Date == 0)
            lBudget = db.getAllBudget(StartDate, EndDate, 0);
        else if (Type_Filter_Date == 1)
            lBudget = db.getAllBudget(StartDate, EndDate, 1);

        for (Budget budget : lBudget) {
            String strAmount = budget.getAmount();

            // Amounts are stored as decimal strings and handled as BigInteger, so sums cannot
            // overflow. A string that is not a whole number makes the constructor throw
            // NumberFormatException.
            BigInteger ActAmount = new BigInteger(strAmount);
            BigInteger SpendAmout = db.getSpend(StartDate, EndDate, budget.getCategoryId(), budget.getSubCategoryId());
            BigInteger RemainAmount = ActAmount.subtract((SpendAmout));

            // A positive remainder counts as saving; zero or less counts as overuse, shown as a
            // positive number. Example: amount 500, spent 650 gives remain -150, saving 0, overuse
            // 150. Amount 500, spent 500 gives saving 0 and overuse 0.
            if (RemainAmount.compareTo(BigInteger.ZERO) > 0) {
                budget.setSaving(String.valueOf(RemainAmount));
                budget.setOveruse("0");
            } else {
                budget.setSaving("0");
                budget.setOveruse(String.valueOf(RemainAmount.multiply(BigInteger.valueOf(-1))));
            }
            budget.setSpend(String.valueOf(SpendAmout));
            budget.setRemain(String.valueOf(RemainAmount));
            budget.setPercent(getPerecent(ActAmount, SpendAmout));
        }
        db.close();
        return lBudget;


    }

    /**
     * Reloads the shown period from the database and rebuilds the adapter. It writes the totals
     * and the empty-period message, and enables adding budgets only for the current period.
     * act_budgetlist must be set by the host before the first call, since it is used without a
     * check.
     */
    public void RefreshView() {
        BigInteger bgTotalBudget = BigInteger.ZERO;
        BigInteger bgTotalSpend = BigInteger.ZERO;
        BigInteger bgDiffrentAmount = BigInteger.ZERO;
        arrayBudget = new ArrayList<>();
        arrayBudget = getArrayBudget();
        boolean checkNowDate = CheckNowDate();

        // checkNowDate is fixed inside the adapter, so child rows bound later still follow the
        // period of this refresh.
        adBudget = new ExpandListAdapter(getActivity(), arrayBudget, checkNowDate);
        lstExpandBudget.setAdapter(adBudget);
        // Restores the row remembered in Act_Budgetlist for the active tab.
        if (Type_Filter_Date == 0) {
            lstExpandBudget.setSelectedGroup(Act_Budgetlist.PositionListWeekly);
        } else if (Type_Filter_Date == 1) {
            lstExpandBudget.setSelectedGroup(Act_Budgetlist.PositionListMonthly);
        }

        // The totals add the planned amounts and the spend strings that getArrayBudget wrote onto
        // each budget.
        for (int i = 0; i < arrayBudget.size(); i++) {
            BigInteger bgBudget = new BigInteger(arrayBudget.get(i).getAmount());
            BigInteger bgSpend = new BigInteger(arrayBudget.get(i).getSpend());
            bgTotalBudget = bgTotalBudget.add(bgBudget);
            bgTotalSpend = bgTotalSpend.add(bgSpend);
        }

        // Example: budgets 1000 and 500 with spending 700 and 900 give totals 1500 and 1600. The
        // difference is -100, shown as an overuse of 100 under the overuse label.
        bgDiffrentAmount = bgTotalBudget.subtract(bgTotalSpend);

        //Fill
        tvSumAmount.setText(ServiceTools.GetMoneyFormat(bgTotalBudget.toString()) + " " + BaseActivity.CurencyUnit);
        tvSumSpend.setText(ServiceTools.GetMoneyFormat(bgTotalSpend.toString()) + " " + BaseActivity.CurencyUnit);

        /*region Fill Diffrent Amount*/
        if (bgDiffrentAmount.compareTo(BigInteger.ZERO) >= 0) {
            tvLabelDiffrent.setText(getString(R.string.str_total_sum_saving));
            tvDiffrent.setText(ServiceTools.GetMoneyFormat(bgDiffrentAmount.toString()) + " " + BaseActivity.CurencyUnit);
        } else if (bgDiffrentAmount.compareTo(BigInteger.ZERO) < 0) {
            tvLabelDiffrent.setText(getString(R.string.str_total_sum_overuse));
            bgDiffrentAmount = bgDiffrentAmount.multiply(BigInteger.valueOf(-1));
            tvDiffrent.setText(ServiceTools.GetMoneyFormat(bgDiffrentAmount.toString()) + " " + BaseActivity.CurencyUnit);
        }
        /*endregion*/

        if (arrayBudget.size() == 0) {
            // With no budgets, the current period shows the add prompt in llMessage. A past or
            // future period shows tvMessage instead, whose format string gets the period word
            // (month or week) in both placeholders.
            String Date = "";
            String strMessage = "";
            if (Type_Filter_Date == 1)
                Date = getString(R.string.Month);
            else if (Type_Filter_Date == 0)
                Date = getString(R.string.str_week);


            if (CheckNowDate()) {
                llMessage.setVisibility(View.VISIBLE);
                tvMessage.setVisibility(View.GONE);
            } else {
                if (CheckPrevDate())
                    strMessage = getString(R.string.str_message_prev_budget);
                else if (CheckNextDate())
                    strMessage = getString(R.string.str_message_next_budget);

                strMessage = String.format(strMessage, Date, Date);
                tvMessage.setText(strMessage);
                llMessage.setVisibility(View.GONE);
                tvMessage.setVisibility(View.VISIBLE);
            }
        } else {
            llMessage.setVisibility(View.GONE);
            tvMessage.setVisibility(View.GONE);
        }
        // Budgets can be added only while the current week or month is shown.
        if (CheckNowDate()) {
            act_budgetlist.ActiveAddBudget(true);
        } else {
            act_budgetlist.ActiveAddBudget(false);
        }



        // Scrolls to the budget passed in the arguments, at its group index plus two. The scroll
        // is posted so it runs after the list has taken the new adapter.
        for (int i = 0; i < arrayBudget.size(); i++) {
            if (arrayBudget.get(i).getId() == selectedBudgetId) {
                final int finalI = i + 2;
                lstExpandBudget.post(new Runnable() {
                    @Override
                    public void run() {
                        lstExpandBudget.smoothScrollToPosition(finalI);
                    }
                });
            }
        }
    }

    /**
     * Gives the share of the budget already spent as a whole percent, capped at 100. Example:
     * amount 800, spend 300 gives 30000 / 800 = 37, dropping the fraction, and spend 900 gives
     * 100. An amount of zero or less gives 0.
     */
    public int getPerecent(BigInteger Amount, BigInteger Spend) {
        BigInteger intNumber = new BigInteger("100");
        int result = 0;
        if (Amount.compareTo(BigInteger.ZERO) > 0) {
            if (Amount.compareTo(Spend) < 0)
                result = 100;
            else if (Amount.compareTo(BigInteger.ZERO) > 0)
                result = Spend.multiply(intNumber).divide(Amount).intValue();
        } else if (Amount.compareTo(BigInteger.ZERO) == 0) {
            result = 0;
        }
        return result;
    }

    /**
     * True when the shown period starts where the current week or month starts, as set by the last
     * FillNowDate.
     */
    private boolean CheckNowDate() {
        boolean result = false;
        if (Current_StartDat == StartDate) {
            result = true;
        }
        return result;
    }

    /**
     * True when the shown period starts before the current one.
     */
    private boolean CheckPrevDate() {
        boolean result = false;
        if (Current_StartDat > StartDate) {
            result = true;
        }
        return result;
    }

    /**
     * True when the shown period starts after the current one.
     */
    private boolean CheckNextDate() {
        boolean result = false;
        if (Current_StartDat < StartDate) {
            result = true;
        }
        return result;
    }

    /*Set Date time to filter budget*/
    private void FillNowDate() {
        // Works out the current week and month. For the active mode it copies them into StartDate,
        // EndDate and the Current_ pair.
        Date date = new Date();
        PersianDate nowDate;

        Calendar cal;
        cal = Calendar.getInstance();
        cal.setTime(date);
        // Clearing the time fields puts the period boundaries built from today at local midnight,
        // so they can be compared exactly.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        date = new java.util.Date(cal.getTimeInMillis());

        // Today's Persian date gives the day of the month, which is needed to step back to the
        // month's first day.
        nowDate = DateConverter.civilToPersian(new CivilDate(date.getTime()));
        cal_start_thisweek = Calendar.getInstance();
        cal_start_thisweek.setTime(date);

        cal = Calendar.getInstance();
        // The week starts on the previous Saturday, or today if today is Saturday. DAY_OF_WEEK
        // runs from Sunday 1 to Saturday 7, and 7 is turned into 0. Example: Tuesday is 3, so the
        // start is three days back, and the end is seven days after the start.
        int day = cal.get(Calendar.DAY_OF_WEEK);
        if (day == 7) day = 0;
        cal_start_thisweek.add(Calendar.DATE, day * -1);
        cal_end_thisweek = Calendar.getInstance();
        cal_end_thisweek.setTimeInMillis(cal_start_thisweek.getTimeInMillis());
        cal_end_thisweek.add(Calendar.DATE, 7);

        cal_start_thismonth = Calendar.getInstance();
        cal_start_thismonth.setTime(date);
        // Steps back to the first day of the Persian month. Example: Persian day 12 moves back 11
        // days.
        cal_start_thismonth.add(Calendar.DATE, (nowDate.getDayOfMonth() - 1) * -1);

        cal_end_thismonth = Calendar.getInstance();
        cal_end_thismonth.setTimeInMillis(cal_start_thismonth.getTimeInMillis());


        // Calendar.MONTH is 0-based, so +1 is added going into GalrebexCalendar and -1 is subtracted
        // coming back. The end is day 1 of the next Iranian month.
        GalrebexCalendar galrebexCalendar = new GalrebexCalendar(cal_end_thismonth.get(Calendar.YEAR), cal_end_thismonth.get(Calendar.MONTH) + 1, cal_end_thismonth.get(Calendar.DATE));
        // Calendar.set with three fields leaves the time fields alone, so the end stays at
        // midnight like the start.
        galrebexCalendar.setIranianDate(galrebexCalendar.getIranianYear(), galrebexCalendar.getIranianMonth() + 1, 1);
        cal_end_thismonth.set(galrebexCalendar.getGregorianYear(), galrebexCalendar.getGregorianMonth() - 1, galrebexCalendar.getGregorianDay());

        // Only the active mode's bounds are published. The other pair stays in the cal_ fields.
        if (Type_Filter_Date == 0) {
            StartDate = cal_start_thisweek.getTimeInMillis();
            EndDate = cal_end_thisweek.getTimeInMillis();
            Current_StartDat = StartDate;
            Current_EndDate = EndDate;
        } else if (Type_Filter_Date == 1) {
            StartDate = cal_start_thismonth.getTimeInMillis();
            EndDate = cal_end_thismonth.getTimeInMillis();
            Current_StartDat = StartDate;
            Current_EndDate = EndDate;
        }

    }

    /*Fill DateTime*/
    private void FillDate(int type, long start, long end) {
        // Writes the heading for a period. Weekly shows the first and last day as Persian
        // year/month/day in brackets. Monthly shows the start's Persian year, two spaces, then the
        // month name.
        Date date;

        if (type == 0) {
            /*region Fill tvDate*/
            date = new java.sql.Date(start);
            PersianDate pdS = DateConverter.civilToPersian(new CivilDate(date.getTime()));
            String strStart = " (" + pdS.getYear() + "/" + pdS.getMonth() + "/" + pdS.getDayOfMonth() + ")";

            // The end is exclusive, so one day is taken off before formatting. A
            // Saturday-to-Saturday week is shown as Saturday to Friday.
            date = new java.sql.Date(end);
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            c.add(Calendar.DATE, -1);
            date.setTime(c.getTimeInMillis());
            PersianDate pdE = DateConverter.civilToPersian(new CivilDate(date.getTime()));
            String strEnd = " (" + pdE.getYear() + "/" + pdE.getMonth() + "/" + String.valueOf(pdE.getDayOfMonth()) + ")";

            String DateforWeek = strStart + strEnd;

            tvDate.setText(DateforWeek);
        }
        /*endregion*/
        else if (type == 1) {
            date = new java.sql.Date(start);
            PersianDate pdate = DateConverter.civilToPersian(new CivilDate(date.getTime()));
            String NameMonthYear = pdate.getYear() + "  " + pdate.getMonthName();
            tvDate.setText(NameMonthYear);
        }
    }

    /*region Next Date*/
    private void NextDate(int type) {
        // Moves forward one period, with the old EndDate as the new start. The heading is written
        // before StartDate and EndDate change, then the list is reloaded.
        Calendar cal_start;
        Calendar cal_end;

        if (type == 0) {
            Calendar nextDate = Calendar.getInstance();
            nextDate.setTimeInMillis(EndDate);
            cal_start = Calendar.getInstance();

            // Moves the old end back to a Saturday by the same rule as FillNowDate. An end already
            // on a Saturday does not move.
            int day = nextDate.get(Calendar.DAY_OF_WEEK);
            if (day == 7) day = 0;
            nextDate.add(Calendar.DATE, day * -1);
            cal_start.setTimeInMillis(nextDate.getTimeInMillis());

            cal_end = Calendar.getInstance();
            cal_end.setTimeInMillis(cal_start.getTimeInMillis());
            cal_end.add(Calendar.DATE, 7);

            FillDate(0, cal_start.getTimeInMillis(), cal_end.getTimeInMillis());

            StartDate = cal_start.getTimeInMillis();
            EndDate = cal_end.getTimeInMillis();
            RefreshView();
        } else if (type == 1) {

            // Monthly: the new start is the old end, which is day 1 of a Persian month.
            Calendar nextDate = Calendar.getInstance();
            nextDate.setTimeInMillis(EndDate);
            cal_start = Calendar.getInstance();

            cal_start.setTimeInMillis(nextDate.getTimeInMillis());

            cal_end = Calendar.getInstance();
            cal_end.setTimeInMillis(cal_start.getTimeInMillis());
            // The new end is day 1 of the Persian month after the new start. It is found by
            // converting to the Iranian date, moving one month and converting back, with
            // Calendar.MONTH shifted by one each way.
            GalrebexCalendar galrebexCalendar = new GalrebexCalendar(cal_end.get(Calendar.YEAR), cal_end.get(Calendar.MONTH) + 1, cal_end.get(Calendar.DATE));
            galrebexCalendar.setIranianDate(galrebexCalendar.getIranianYear(), galrebexCalendar.getIranianMonth() + 1, 1);
            cal_end.set(galrebexCalendar.getGregorianYear(), galrebexCalendar.getGregorianMonth() - 1, galrebexCalendar.getGregorianDay());

            FillDate(1, cal_start.getTimeInMillis(), cal_end.getTimeInMillis());


            StartDate = cal_start.getTimeInMillis();
            EndDate = cal_end.getTimeInMillis();
            RefreshView();
        }

    }
    /*endregion*/

    /*region Prev Month*/
    private void PrevDate(int type) {
        // Moves back one period. The heading is written first, then StartDate and EndDate are
        // replaced and the list is reloaded.
        if (type == 0) {
            Calendar prevDate = Calendar.getInstance();
            prevDate.setTimeInMillis(StartDate);

            Calendar cal_start = Calendar.getInstance();
            // Weekly: the new start is one week before the old start, and the end is seven days
            // later, which is the old start.
            prevDate.add(Calendar.WEEK_OF_YEAR, -1);
            cal_start.setTimeInMillis(prevDate.getTimeInMillis());


            Calendar cal_end = Calendar.getInstance();
            cal_end.setTimeInMillis(cal_start.getTimeInMillis());
            cal_end.add(Calendar.DATE, 7);

            FillDate(0, cal_start.getTimeInMillis(), cal_end.getTimeInMillis());

            StartDate = cal_start.getTimeInMillis();
            EndDate = cal_end.getTimeInMillis();
            RefreshView();
        } else if (type == 1) {
            Calendar prevDate = Calendar.getInstance();
            prevDate.setTimeInMillis(StartDate);

            Calendar cal_start = Calendar.getInstance();
            PersianDate Pdate = DateConverter.civilToPersian(new CivilDate(StartDate));

            cal_start.setTimeInMillis(prevDate.getTimeInMillis());
            // Monthly: the new end is the old start, and the new start is day 1 of the Persian
            // month before it. Month 1 wraps to month 12 of the previous year, so year Y month 1
            // becomes year Y-1 month 12.
            PersianDate pdprev = DateConverter.civilToPersian(new CivilDate(cal_start.get(
                    Calendar.YEAR), cal_start.get(Calendar.MONTH) + 1, cal_start.get(Calendar.DATE)));
            if (pdprev.getMonth() - 1 < 1) {
                pdprev.setMonth(12);
                pdprev.setYear(pdprev.getYear() - 1);
            } else {
                pdprev.setMonth(pdprev.getMonth() - 1);
            }
            pdprev.setDayOfMonth(1);
            CivilDate cdprev = DateConverter.persianToCivil(pdprev);
            cal_start.set(cdprev.getYear(), cdprev.getMonth() - 1, cdprev.getDayOfMonth());

            FillDate(1, cal_start.getTimeInMillis(), prevDate.getTimeInMillis());

            StartDate = cal_start.getTimeInMillis();
            EndDate = prevDate.getTimeInMillis();
            RefreshView();
        }

    }
    /*endregion*/

    public void ChangeConfig() {
        // Reselects the active tab's remembered row without reloading any data.
        if (Type_Filter_Date == 0) {
            lstExpandBudget.setSelectedGroup(Act_Budgetlist.PositionListWeekly);
        } else if (Type_Filter_Date == 1) {
            lstExpandBudget.setSelectedGroup(Act_Budgetlist.PositionListMonthly);
        }
    }

    /*region dialog Delete*/
    public void DialogDelete(final long budgetid) {

        //Parent dialog
        dialog = null;
        // Builds a custom confirm dialog. The dialog field is assigned below before show, so the
        // button handlers can dismiss it.
        String title = getString(R.string.Message);

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View deletelayout = inflater.inflate(R.layout.dialog_delete_warning, null);

        LinearLayout llDialogMain = (LinearLayout) deletelayout.findViewById(R.id.llDialogMain);
        TextView tvTitle = (TextView) deletelayout.findViewById(R.id.tvTitle);
        TextView tvMessage = (TextView) deletelayout.findViewById(R.id.tvMessage);
        Button btnOk = (Button) deletelayout.findViewById(R.id.btnOk);
        Button btnCancel = (Button) deletelayout.findViewById(R.id.btnCancel);

        //Dialog Image
        Drawable dlg_img_ok = getActivity().getResources().getDrawable(R.drawable.img_btn_dlg_ok);
        // Only the OK icon is tinted with the app color; the cancel icon keeps its own colors.
        Drawable dlg_img_cancel = getActivity().getResources().getDrawable(R.drawable.img_btn_dlg_cancel);

        //Set Color to Btn
        dlg_img_ok.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.default_galrebex_color), PorterDuff.Mode.SRC_IN));

        //Set Color and Img To Btn
        btnOk.setTextColor(getResources().getColor(R.color.default_galrebex_color));
        btnCancel.setTextColor(getResources().getColor(R.color.dark_gray_budget));
        btnOk.setTextColor(getResources().getColor(R.color.default_galrebex_color));

        btnOk.setCompoundDrawablesWithIntrinsicBounds(null, null, dlg_img_ok, null);
        btnCancel.setCompoundDrawablesWithIntrinsicBounds(null, null, dlg_img_cancel, null);
        tvTitle.setText(title);

        // Set Fonts
        tvMessage.setTypeface(BaseActivity.font_yekan);
        tvTitle.setTypeface(BaseActivity.font_yekan);
        btnOk.setTypeface(BaseActivity.font_yekan);
        btnCancel.setTypeface(BaseActivity.font_yekan);

        tvTitle.setText(getString(R.string.str_title_message));
        tvMessage.setText(getString(R.string.str_message_delete_budget));


        // Deletes the budget and reloads the period. On tablets the active tab's remembered row
        // goes back to 0, and the host receives -2 for both ids and 0 for both dates instead of a
        // budget's values.
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Delete Item and Refresh List View
                db.open();
                db.DeleteBudget(budgetid);
                if (ModeDevice == BaseActivity.MODE_TABLET) {
                    if (Type_Filter_Date == 1) {
                        Act_Budgetlist.PositionListMonthly = 0;
                    } else if (Type_Filter_Date == 0) {
                        Act_Budgetlist.PositionListWeekly = 0;
                    }
                    mListener.onFragmentInteraction(-2L, -2L, 0, 0);
                }
                RefreshView();
                db.close();

                dialog.dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // The builder is themed through a ContextThemeWrapper. The title feature is turned off
        // before show, because window features must be requested before the dialog's content is
        // created.
        AlertDialog.Builder builder =
                new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.alertDialog));
        builder.setView(deletelayout);
        dialog = builder.create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        int width_dlg = BaseActivity.getWidth_Dialog(getActivity());
        dialog.show();
        // Tablets size the dialog window to BaseActivity.getWidth_Dialog after show; phones keep
        // the size the theme gives.
        if (ModeDevice == BaseActivity.MODE_TABLET)
            dialog.getWindow().setLayout(width_dlg, LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

    }
    /*endregion*/

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The edit and details screens are started through the activity's startActivityForResult.
        // Their results arrive here only if the host activity passes them on to its fragments.
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_BUDGET) {
                RefreshView();
            }
        }
    }

    /**
     * The host activity must implement OnFragmentInteractionListener. If it does not, attaching
     * throws ClassCastException naming the activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (BudgetListFragment.OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach. The tablet paths call mListener without a check, so they must not run
        // after this point.
        mListener = null;
    }

    /**
     * Returns day 1 of the Jalali month after the given one, in epoch milliseconds. The month is
     * first raised by one as in the caller, then advanced with a year rollover: getMonth 4 gives
     * month 6 of the same year, and getMonth 11 gives month 1 of the next year.
     */
    private Long nextMounth(JalaliCalendar.YearMonthDate yearMonthDate) {
        int month = yearMonthDate.getMonth() + 1, year = yearMonthDate.getYear(), day = 1;

        if (month + 1 > 12) {
            year++;
            month = 1;
        } else {
            month += 1;
        }

        return new JalaliCalendar().getGregorianDate(year + "/" + month + "/" + day).getTime();
    }

    /**
     * Each budget is a group with exactly one child row, and the child is the same Budget object
     * as its group. The checknowDate flag, fixed at construction, decides whether the child
     * controls can be used.
     */
    private class ExpandListAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {

        private List<Budget> arrayBudget;
        private LayoutInflater inflater;
        private Context mcontext;
        private boolean checknowDate = false;

        /**
         * Keeps the list by reference, so writes made by the holders to its entries are seen
         * through the fragment's arrayBudget, which is the same list.
         */
        private ExpandListAdapter(final Context context, final List<Budget> listBudgets, boolean checknow) {
            mcontext = context;
            arrayBudget = listBudgets;
            inflater = LayoutInflater.from(context);
            checknowDate = checknow;
        }

        //child
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Returns the group's budget itself, so changes made through a child row also show on
            // the group.
            return arrayBudget.get(groupPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Child and group ids are positions, not budget ids.
            return childPosition;
        }

        @Override
        public int getRealChildrenCount(int groupPosition) {
            // One child per budget: the details row with its amounts and action buttons.
            return 1;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public View getRealChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup viewGroup) {

            HolderChild holderChild;
            final Budget budget = (Budget) getChild(groupPosition, childPosition);

            // View reuse: the holder is stored in the tag when a row is inflated, then read back
            // when the row is recycled.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_child_budget_list, null);
                holderChild = new HolderChild(convertView);
                convertView.setTag(holderChild);
            } else {
                holderChild = (HolderChild) convertView.getTag();
            }
            holderChild.Populate(budget, groupPosition);

            return convertView;
        }

        //group
        @Override
        public Object getGroup(int groupPosition) {
            return arrayBudget.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return arrayBudget.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, final ViewGroup viewGroup) {
            HolderGroup holderGroup;
            final Budget budget = (Budget) getGroup(groupPosition);

            // The row background is set only when the row is inflated; recycled rows keep it.
            if (convertView == null) {
                LayoutInflater layoutInflater = (LayoutInflater) mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(R.layout.item_group_budget_list, null);
                holderGroup = new HolderGroup(convertView);
                convertView.findViewById(R.id.llBudgtes).setBackgroundResource(R.drawable.lst_row_bg);
                convertView.setTag(holderGroup);
            } else {
                holderGroup = (HolderGroup) convertView.getTag();
            }
            holderGroup.Populate(budget, groupPosition, isExpanded);

            // The budget passed in the arguments flashes from white to the app color. Three
            // seconds later selectedBudgetId becomes -1, so later binds, refreshes and tab
            // switches stop treating that budget as selected.
            if (budget.getId() == selectedBudgetId) {
                Utils.startAnimationChangeColor(convertView.findViewById(R.id.llBudgtes),
                        Color.WHITE,
                        mcontext.getResources().getColor(R.color.default_galrebex_color));
                convertView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        selectedBudgetId = -1L;
                    }
                }, 3000L);
            }
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        /**
         * Holds the views of one group row, so a recycled row needs no further findViewById calls.
         */
        private class HolderGroup {

            TextView tvCategoryName, tvAmountbudget, tvRemainCost;
            LinearLayout llBudgets, llDown, llBack, llItem, llArrow, llContent;
            ProgressBar pbRemainCost;
            ImageView imgBgCategory, imgArrow;

            public HolderGroup(View v) {
                tvCategoryName = (TextView) v.findViewById(R.id.tvCategory);
                tvAmountbudget = (TextView) v.findViewById(R.id.tvAmountBudget);
                pbRemainCost = (ProgressBar) v.findViewById(R.id.pbRemainCost);
                tvRemainCost = (TextView) v.findViewById(R.id.tvRemianCost);

                llBudgets = (LinearLayout) v.findViewById(R.id.llBudgtes);
                llDown = (LinearLayout) v.findViewById(R.id.llDown);
                llBack = (LinearLayout) v.findViewById(R.id.llBack);
                llItem = (LinearLayout) v.findViewById(R.id.llItem);
                llArrow = (LinearLayout) v.findViewById(R.id.llArrow);
                llContent = (LinearLayout) v.findViewById(R.id.llContent);
                imgBgCategory = (ImageView) v.findViewById(R.id.imgBgCategory);
                imgArrow = (ImageView) v.findViewById(R.id.imgArrow);

                //set Font
                tvAmountbudget.setTypeface(BaseActivity.font_yekan);
                tvRemainCost.setTypeface(BaseActivity.font_yekan);
                tvCategoryName.setTypeface(BaseActivity.font_yekan);
            }

            /**
             * Fills one group row with the name, the planned amount, the remainder, the category
             * color dot and the spend progress.
             */
            public void Populate(Budget item, final int pos, boolean isExpanded) {
                llBudgets.setTag(pos);
                tvCategoryName.setText(item.getName());
                tvAmountbudget.setText(ServiceTools.GetMoneyFormat(item.getAmount()) + " " + BaseActivity.CurencyUnit);
                tvRemainCost.setText(ServiceTools.GetMoneyFormat(item.getRemain()) + " " + BaseActivity.CurencyUnit);

                // The category dot is the image's GradientDrawable background, recolored with the
                // budget's color string parsed as an int. A string that is not numeric throws
                // NumberFormatException.
                GradientDrawable shape = (GradientDrawable) imgBgCategory.getBackground();
                shape.setColor(Integer.valueOf(item.getColor()));

                // progress_bg is loaded on each bind, and its progress layer is the ScaleDrawable
                // that receives the color filter.
                Resources res = getResources();
                Drawable drawable = res.getDrawable(R.drawable.progress_bg);
                final LayerDrawable progressbarLayers = (LayerDrawable) drawable;
                ScaleDrawable sdProgress = (ScaleDrawable) progressbarLayers.findDrawableByLayerId(android.R.id.progress);
                int percent = item.getPercent();

                // The fill animates from 0 only until the budget's animation flag is set. The flag
                // is stored on the list entry, so rebinds while scrolling set the progress
                // directly.
                if (!item.getAnimation()) {
                    arrayBudget.get(pos).setAnimation(true);

                    // Later filters overwrite earlier ones: below 70 is green, 70 to 84 is yellow,
                    // and 85 or more is red. Example: 90 passes all three checks and ends up red.
                    if (percent < 70)
                        sdProgress.setColorFilter(getResources().getColor(R.color.green_progress), PorterDuff.Mode.SRC_IN);
                    if (percent >= 70)
                        sdProgress.setColorFilter(getResources().getColor(R.color.yellow_progress), PorterDuff.Mode.SRC_IN);
                    if (percent >= 85)
                        sdProgress.setColorFilter(getResources().getColor(R.color.red_progress), PorterDuff.Mode.SRC_IN);


                    pbRemainCost.setProgressDrawable(progressbarLayers);
                    ProgressBarAnimation anim = new ProgressBarAnimation(pbRemainCost, 0, percent);
                    anim.setDuration(aniTime);
                    pbRemainCost.startAnimation(anim);

                    // Works out an offset x that would center the amount label on the end of the
                    // fill, kept inside the row. Example: row 600 and label 100. At 50% x is 300 -
                    // 50 = 250. At 5% x is 30, below half the label, so 0. At 95% x is 570, past
                    // 550, so 500.
                    int deviceWidth = llItem.getWidth();
                    tvAmountbudget.animate()
                            .translationX(0)
                            .setDuration(0)
                            .start();
                    int labelWidth = tvAmountbudget.getWidth();
                    x = 0;


                    x = (percent * deviceWidth) / 100;
                    if (x <= (labelWidth / 2)) {
                        x = 0;
                    } else if (x > (labelWidth / 2) && x <= (deviceWidth - (labelWidth / 2))) {
                        x = x - (labelWidth / 2);
                    } else if (x > (deviceWidth - (labelWidth / 2))) {
                        x = deviceWidth - labelWidth;
                    }
                } else {
                    if (percent < 70) {
                        sdProgress.setColorFilter(getResources().getColor(R.color.green_progress), PorterDuff.Mode.SRC_IN);
                    }
                    if (percent >= 70) {
                        sdProgress.setColorFilter(getResources().getColor(R.color.yellow_progress), PorterDuff.Mode.SRC_IN);
                    }
                    if (percent >= 85) {
                        sdProgress.setColorFilter(getResources().getColor(R.color.red_progress), PorterDuff.Mode.SRC_IN);
                    }
                    // Rebinds skip the animation and set the stored percent straight away.
                    pbRemainCost.setProgress(percent);
                    pbRemainCost.setProgressDrawable(progressbarLayers);
                }
                // Rotated by 180 degrees, so the fill grows from the opposite end.
                pbRemainCost.setRotation(180);

                //region fill mode tablet
                if (ModeDevice == BaseActivity.MODE_TABLET) {

                    // On tablets the row matching LastBudgetId is drawn selected, and the arrow,
                    // not the row, expands or collapses the details. The arrow's tag holds the
                    // group position that its click handler reads.
                    if (arrayBudget.get(pos).getId() == LastBudgetId) {
                        llBudgets.setSelected(true);
                    } else {
                        llBudgets.setSelected(false);
                    }
                    llArrow.setTag(pos);

                    if (isExpanded) {
                        imgArrow.setImageResource(R.drawable.budget_cell_arrow_top);
                    } else {
                        imgArrow.setImageResource(R.drawable.budget_cell_arrow_bottom);
                    }
                    llArrow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (lstExpandBudget.isGroupExpanded((Integer) v.getTag())) {
                                lstExpandBudget.collapseGroupWithAnimation((Integer) v.getTag());
                            } else {
                                lstExpandBudget.expandGroupWithAnimation((Integer) v.getTag());
                            }
                        }
                    });
                }
                //endregion
            }
        }

        /**
         * Holds the child row's views. It applies the phone or tablet icon set and text colors
         * once, when the row is inflated.
         */
        private class HolderChild {

            TextView tvLable1, tvLable2, tvLable3, tvSaving, tvOveruse, tvSpend, tvEdit, tvDelete, tvDetails;
            CheckBox chRepeat, chAlarm;


            public HolderChild(View v) {

                tvLable1 = (TextView) v.findViewById(R.id.tvLable1);
                tvLable2 = (TextView) v.findViewById(R.id.tvLable2);
                tvLable3 = (TextView) v.findViewById(R.id.tvLable3);
                tvSaving = (TextView) v.findViewById(R.id.tvSaving);
                tvOveruse = (TextView) v.findViewById(R.id.tvOveruse);
                tvSpend = (TextView) v.findViewById(R.id.tvSpend);
                chRepeat = (CheckBox) v.findViewById(R.id.chRepeat);
                chAlarm = (CheckBox) v.findViewById(R.id.chAlarm);
                tvDetails = (TextView) v.findViewById(R.id.tvDetails);
                tvEdit = (TextView) v.findViewById(R.id.tvEdit);
                tvDelete = (TextView) v.findViewById(R.id.tvDelete);

                // Phones get the on-state icons with white text, plus an icon for the details
                // button. Tablets get the _tb selectors with gray text, and their details button
                // gets no icon.
                if (ModeDevice == BaseActivity.MODE_PHONE) {
                    Drawable top = getResources().getDrawable(R.drawable.btn_selector_repeat);
                    Drawable top2 = getResources().getDrawable(R.drawable.btn_selector_edit);
                    Drawable top3 = getResources().getDrawable(R.drawable.btn_selector_alarm);
                    Drawable top4 = getResources().getDrawable(R.drawable.ic_expand_delete_on);
                    Drawable top5 = getResources().getDrawable(R.drawable.ic_expand_list_on);


                    chRepeat.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
                    chAlarm.setCompoundDrawablesWithIntrinsicBounds(null, top3, null, null);
                    tvEdit.setCompoundDrawablesWithIntrinsicBounds(null, top2, null, null);
                    tvDelete.setCompoundDrawablesWithIntrinsicBounds(null, top4, null, null);
                    tvDetails.setCompoundDrawablesWithIntrinsicBounds(null, top5, null, null);

                    chRepeat.setTextColor(getResources().getColor(R.color.white));
                    chAlarm.setTextColor(getResources().getColor(R.color.white));
                    tvEdit.setTextColor(getResources().getColor(R.color.white));
                    tvDelete.setTextColor(getResources().getColor(R.color.white));
                    tvDetails.setTextColor(getResources().getColor(R.color.white));
                    tvDetails.setTypeface(BaseActivity.font_yekan);
                } else if (ModeDevice == BaseActivity.MODE_TABLET) {
                    Drawable top = getResources().getDrawable(R.drawable.btn_selector_repeat_tb);
                    Drawable top2 = getResources().getDrawable(R.drawable.btn_selector_edit_tb);
                    Drawable top3 = getResources().getDrawable(R.drawable.btn_selector_alarm_tb);
                    Drawable top4 = getResources().getDrawable(R.drawable.ic_expand_delete_off);


                    chRepeat.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
                    chAlarm.setCompoundDrawablesWithIntrinsicBounds(null, top3, null, null);
                    tvEdit.setCompoundDrawablesWithIntrinsicBounds(null, top2, null, null);
                    tvDelete.setCompoundDrawablesWithIntrinsicBounds(null, top4, null, null);

                    chRepeat.setTextColor(getResources().getColor(R.color.dark_gray_budget));
                    chAlarm.setTextColor(getResources().getColor(R.color.dark_gray_budget));
                    tvEdit.setTextColor(getResources().getColor(R.color.dark_gray_budget));
                    tvDelete.setTextColor(getResources().getColor(R.color.dark_gray_budget));
                }

                // set font
                tvLable1.setTypeface(BaseActivity.font_yekan);
                tvLable2.setTypeface(BaseActivity.font_yekan);
                tvLable3.setTypeface(BaseActivity.font_yekan);
                tvSaving.setTypeface(BaseActivity.font_yekan);
                tvOveruse.setTypeface(BaseActivity.font_yekan);
                tvSpend.setTypeface(BaseActivity.font_yekan);
                tvEdit.setTypeface(BaseActivity.font_yekan);
                tvDelete.setTypeface(BaseActivity.font_yekan);
                chRepeat.setTypeface(BaseActivity.font_yekan);
                chAlarm.setTypeface(BaseActivity.font_yekan);
            }

            /**
             * Binds the details row of one budget and wires its buttons. Each handler keeps item,
             * so a recycled row is rewired on every bind.
             */
            public void Populate(final Budget item, final int pos) {

                // The repeat and alarm checkboxes mirror the budget's active and alarm flags, each
                // with its own checked and unchecked text color per device mode.
                if (item.getActive() == BaseActivity.ENABLE) {
                    chRepeat.setChecked(true);
                    if (ModeDevice == BaseActivity.MODE_PHONE) {
                        chRepeat.setTextColor(getResources().getColor(R.color.white));
                    } else {
                        chRepeat.setTextColor(getResources().getColor(R.color.dark_gray_detail_budget));
                    }
                } else {
                    chRepeat.setChecked(false);
                    if (ModeDevice == BaseActivity.MODE_PHONE) {
                        chRepeat.setTextColor(getResources().getColor(R.color.dark_gray_detail_budget));
                    } else {
                        chRepeat.setTextColor(getResources().getColor(R.color.light_gray_budget));
                    }
                }

                if (item.getAlarmEnable() == BaseActivity.ENABLE) {
                    chAlarm.setChecked(true);
                    if (ModeDevice == BaseActivity.MODE_PHONE) {
                        chAlarm.setTextColor(getResources().getColor(R.color.white));
                    } else {
                        chAlarm.setTextColor(getResources().getColor(R.color.dark_gray_detail_budget));
                    }
                } else {
                    chAlarm.setChecked(false);
                    if (ModeDevice == BaseActivity.MODE_PHONE) {
                        chAlarm.setTextColor(getResources().getColor(R.color.dark_gray_detail_budget));
                    } else {
                        chAlarm.setTextColor(getResources().getColor(R.color.light_gray_budget));
                    }
                }

                if (checknowDate) {
                    tvEdit.setEnabled(true);
                    chRepeat.setEnabled(true);
                    chAlarm.setEnabled(true);
                    if (ModeDevice == BaseActivity.MODE_PHONE) {
                        tvEdit.setTextColor(getResources().getColor(R.color.white));
                    } else {
                        tvEdit.setTextColor(getResources().getColor(R.color.dark_gray_budget));
                    }

                } else if (!checknowDate) {
                    // Outside the current period the edit, repeat and alarm controls are disabled
                    // and shown unchecked. Only the display changes; the stored flags stay as they
                    // are.
                    tvEdit.setEnabled(false);
                    chRepeat.setEnabled(false);
                    chAlarm.setEnabled(false);
                    chRepeat.setChecked(false);
                    chAlarm.setChecked(false);
                    if (ModeDevice == BaseActivity.MODE_PHONE) {
                        chAlarm.setTextColor(getResources().getColor(R.color.dark_gray_detail_budget));
                        chRepeat.setTextColor(getResources().getColor(R.color.dark_gray_detail_budget));
                        tvEdit.setTextColor(getResources().getColor(R.color.dark_gray_detail_budget));
                    } else {
                        chAlarm.setTextColor(getResources().getColor(R.color.light_gray_budget));
                        chRepeat.setTextColor(getResources().getColor(R.color.light_gray_budget));
                        tvEdit.setTextColor(getResources().getColor(R.color.light_gray_budget));
                    }
                }

                tvSaving.setText(ServiceTools.GetMoneyFormat(item.getSaving()) + " " + BaseActivity.CurencyUnit);
                tvOveruse.setText(ServiceTools.GetMoneyFormat(item.getOveruse()) + " " + BaseActivity.CurencyUnit);
                tvSpend.setText(ServiceTools.GetMoneyFormat(item.getSpend()) + " " + BaseActivity.CurencyUnit);
                // A tap stores the new repeat state. item is the list entry at pos, so both
                // setActive calls change one object, which is then written back with UpdateBudget
                // between open and close.
                chRepeat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (((CheckBox) v).isChecked()) {
                            chRepeat.setChecked(true);
                            if (ModeDevice == BaseActivity.MODE_PHONE) {
                                chRepeat.setTextColor(getResources().getColor(R.color.white));
                            } else {
                                chRepeat.setTextColor(getResources().getColor(R.color.dark_gray_budget));
                            }
                            item.setActive(BaseActivity.ENABLE);
                            //Update DB
                            arrayBudget.get(pos).setActive(BaseActivity.ENABLE);
                            db.open();
                            db.UpdateBudget(item);
                            db.close();
                        } else {
                            chRepeat.setChecked(false);
                            if (ModeDevice == BaseActivity.MODE_PHONE) {
                                chRepeat.setTextColor(getResources().getColor(R.color.dark_gray_detail_budget));
                            } else {
                                chRepeat.setTextColor(getResources().getColor(R.color.light_gray_budget));
                            }

                            item.setActive(BaseActivity.DISABLE);
                            //Update DB
                            arrayBudget.get(pos).setActive(BaseActivity.DISABLE);
                            db.open();
                            db.UpdateBudget(item);
                            db.close();
                        }
                    }
                });

                // Uses the same pattern as repeat, for the alarm flag.
                chAlarm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (((CheckBox) v).isChecked()) {
                            chAlarm.setChecked(true);
                            if (ModeDevice == BaseActivity.MODE_PHONE) {
                                chAlarm.setTextColor(getResources().getColor(R.color.white));
                            } else {
                                chAlarm.setTextColor(getResources().getColor(R.color.dark_gray_budget));
                            }
                            item.setAlarmEnable(BaseActivity.ENABLE);
                            //Update DB
                            arrayBudget.get(pos).setAlarmEnable(BaseActivity.ENABLE);
                            db.open();
                            db.UpdateBudget(item);
                            db.close();
                        } else {
                            chAlarm.setChecked(false);
                            if (ModeDevice == BaseActivity.MODE_PHONE) {
                                chAlarm.setTextColor(getResources().getColor(R.color.dark_gray_detail_budget));
                            } else {
                                chAlarm.setTextColor(getResources().getColor(R.color.light_gray_budget));
                            }
                            item.setAlarmEnable(BaseActivity.DISABLE);
                            //Update DB
                            arrayBudget.get(pos).setAlarmEnable(BaseActivity.DISABLE);
                            db.open();
                            db.UpdateBudget(item);
                            db.close();
                        }
                    }
                });

                // Delete opens the confirm dialog; nothing is removed until its OK button is
                // pressed.
                tvDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogDelete(item.getId());
                    }
                });

                tvEdit.setTag(pos);

                tvEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Phones open the add-budget screen in edit mode for this budget.
                        if (ModeDevice == BaseActivity.MODE_PHONE) {
                            Intent i = new Intent(getActivity(), Act_Add_Budget.class);
                            i.putExtra(BaseActivity.Mode_Page, BaseActivity.Mode_Edit);
                            i.putExtra(BaseActivity.BUDGET_ID, item.getId());
                            getActivity().startActivityForResult(i, REQUEST_CODE_BUDGET);
                            getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.fade_out_to_back);

                        } else if (ModeDevice == BaseActivity.MODE_TABLET) {

                            // Tablets remember the row for the active tab, then start the edit
                            // screen with the transparent flag and the header row's position and
                            // size.
                            PositionManager.setLastPopupClick("KeyBudget", "btnEditBudget");
                            if (Type_Filter_Date == 1) {
                                Act_Budgetlist.PositionListMonthly = pos;
                            } else if (Type_Filter_Date == 0) {
                                Act_Budgetlist.PositionListWeekly = pos;
                            }


                            int[] location = new int[2];
                            // The group's header view is looked up by position, and its llBudgtes
                            // child supplies the coordinates relative to its ancestors.
                            View item_header = ServiceTools.getGroupViewExpand(lstExpandBudget, pos);
                            View item_header_in = item_header.findViewById(R.id.llBudgtes);

                            location[0] = ServiceTools.getRelativeLeft(item_header_in);
                            location[1] = ServiceTools.getRelativeTop(item_header_in);

                            // Keys 1 to 4 hold the header's left, top, width and height in pixels.
                            HashMap<Integer, Integer> xy = new HashMap<>();
                            xy.put(1, location[0]);
                            xy.put(2, location[1]);
                            xy.put(3, item_header_in.getWidth());
                            xy.put(4, item_header_in.getHeight());

                            Intent iEdit = new Intent(getActivity(), Act_Add_Budget.class);
                            iEdit.putExtra(BaseActivity.Mode_Page, BaseActivity.Mode_Edit);
                            iEdit.putExtra(BaseActivity.BUDGET_ID, item.getId());
                            iEdit.putExtra(BaseActivity.__Key_TRANSPARENT, true);
                            iEdit.putExtra(BaseActivity.__Key_hashmap_custom_layout, xy);
                            // Started for a result with REQUEST_CODE_BUDGET, so that a successful
                            // edit can reload the list.
                            getActivity().startActivityForResult(iEdit, REQUEST_CODE_BUDGET);
                            getActivity().overridePendingTransition(R.anim.fade_in_from_back, R.anim.fade_out_to_back);
                        }
                    }
                });
                // Only phones wire the details button. It opens the transaction list in budget
                // mode for this category and subcategory over the shown period.
                if (ModeDevice == BaseActivity.MODE_PHONE) {
                    tvDetails.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent i = new Intent(getActivity(), Act_Transactions.class);
                            i.putExtra(BaseActivity.__Key_Mode, BaseActivity.TRANSACTIONS_MODE_BUDGET);
                            i.putExtra(BaseActivity.__Key_Start_Date, StartDate);
                            i.putExtra(BaseActivity.__Key_End_Date, EndDate);
                            i.putExtra(BaseActivity.__Key_CategoryID, item.getCategoryId());
                            i.putExtra(BaseActivity.__Key_SubCategoryID, item.getSubCategoryId());
                            getActivity().startActivityForResult(i, REQUEST_CODE_BUDGET);
                            getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.fade_out_to_back);
                        }
                    });
                }
            }
        }
    }

    /**
     * Implemented by the host activity. It receives the selected budget's category, subcategory
     * and the shown period bounds, or the fixed values -2, -2, 0, 0 after a delete on tablets.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(long categoryId, long subCategoryId, long StartDate, long EndDate);
    }
}
