/*
 * Runs the tablet reports screen: a ListView of report kinds on one side and a ViewPagerSwitchable
 * on the other, whose pages are report fragments cached by name in allFragments. Picking a report
 * resets the pager to the main report fragment. Fragments then drill down through the public goto
 * methods. Each stores a new or updated fragment in the cache, sets selectedFragment and moves the
 * pager two positions forward or back, so the adapter's getItem hands out whichever fragment
 * selectedFragment names. The Jalali current year, month and day are shared state: the date
 * helpers read them and the transaction navigation updates them. Back presses are first offered to
 * the registered EventInterface listeners.
 */
package com.galrebex.accounting;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.galrebex.accounting.common.PositionManager;
import com.galrebex.accounting.common.Tag;
import com.galrebex.accounting.datewidget.util.cal.CivilDate;
import com.galrebex.accounting.datewidget.util.cal.DateConverter;
import com.galrebex.accounting.datewidget.util.cal.PersianDate;
import com.galrebex.accounting.reports.FragmentReportCategorySubject;
import com.galrebex.accounting.reports.FragmentReportSubCategory;
import com.galrebex.accounting.reports.FragmentReportSummaryInType;
import com.galrebex.accounting.reports.FragmentReportSummeryByAccount;
import com.galrebex.accounting.reports.FragmentReportWithDateInYear;
import com.galrebex.accounting.reports.FragmentReportWithDay;
import com.galrebex.accounting.reports.FragmentReportWithMap;
import com.galrebex.accounting.reports.FragmentReportWithMonth;
import com.galrebex.accounting.reports.FragmentReportWithWeek;
import com.galrebex.accounting.reports.FragmentReportsMain;
import com.galrebex.accounting.reports.JalaliCalendar;
import com.galrebex.accounting.storage.DbAdapter;
import com.galrebex.accounting.widget.ViewPagerSwitchable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class Act_reports_Tablet extends BaseActivity {
    /**
     * Fragment cache keyed by fixed names such as "FragmentMain" or "FragmentTransaction". getItem
     * and the goto methods read and fill it, and a goto method may replace an entry so the next
     * page shows new arguments.
     */
    private Map<String, Fragment> allFragments;
    /**
     * Report kinds, numbered in the same order as the rows of the report list and its icon array;
     * onItemClick stores the tapped row position as selectedReport.
     */
    public final int INCOME_OUTCOME_REPORT = 0;
    public final int INCOME_OUTCOME_WITH_MAP_REPORT = 1;
    public final int ACCOUNT_REPORT = 2;
    public final int CATEGORY_REPORT = 3;
    public final int Tag_REPORT = 4;
    /**
     * Fragment ids held in selectedFragment. They pick which cached fragment getItem returns and
     * are not pager positions, which are tracked separately in lastPositionFragment.
     */
    public final int FRAGMENT_DATE_IN_YEAR = 1;
    public final int FRAGMENT_DATE_IN_MONTH = 2;
    public final int FRAGMENT_DATE_IN_WEEK = 4;
    public final int FRAGMENT_MAIN = 0;
    public final int FRAGMENT_TRANSACTION = 3;
    public final int FRAGMENT_TRANSACTION_MAP = 5;
    public final int FRAGMENT_CATEGORY_SUBJECTS = 6;
    public final int FRAGMENT_SUB_CATEGORY_SUBJECTS = 7;
    public final int FRAGMENT_SUMMARY_ACCOUNT = 8;
    public final int FRAGMENT_SUMMARY_ACCOUNT_IN_TYPE = 9;
    private DbAdapter dba;
    private int[] resourceIconRightList;
    private String[] titleRightList;
    private ListView lvListRight;
    private ViewPagerSwitchable vpLeftView;
    /**
     * Row of the report list that getView draws highlighted.
     */
    private int selectedReport;
    /**
     * Stack exposed through its getter and setter; gotoForceMainFragment replaces it with an empty
     * one.
     */
    private Stack<Integer> sequentFragmentOpen = new Stack<Integer>();
    /**
     * Id of the fragment the pager should show next; getItem compares it with
     * lastSelectedFragment.
     */
    private int selectedFragment;
    /**
     * Pager position last requested; it starts at 0 and moves by two per navigation step.
     */
    private int lastPositionFragment;
    /**
     * Jalali date that getStartEndDate builds its ranges from. The month is 1-based, as
     * getStartEndDate rolls month 13 over to month 1 of the next year.
     */
    private int currentYear;
    private int currentMonth;
    private int currentDay;
    /**
     * -1 is the value written when any report other than the first is picked from the list.
     */
    private int SelectedCategory = -1;
    private long SelectedSubCategory = -1;
    private String SelectedCategoryName = "";
    /**
     * Id of the fragment getItem last returned, -1 before the first call; onActivityResult uses it
     * to decide whether the transaction fragment gets the result.
     */
    private int lastSelectedFragment = -1;
    private List<Tag> selectedTags = new ArrayList<Tag>();
    /**
     * Back-press listeners keyed by caller-chosen strings; put replaces an earlier listener with
     * the same key.
     */
    private final Map<String, EventInterface> eventInterfaces = new HashMap<String, Act_reports_Tablet.EventInterface>();

    public String getSelectedCategoryName() {
        return SelectedCategoryName;
    }

    public void setSelectedCategoryName(String selectedCategoryName) {
        SelectedCategoryName = selectedCategoryName;
    }

    public List<Tag> getSelectedTags() {
        return selectedTags;
    }

    public void setSelectedTags(List<Tag> selectedTags) {
        this.selectedTags = selectedTags;
    }

    public int getCurrentYear() {
        return currentYear;
    }

    public void setCurrentYear(int currentYear) {
        this.currentYear = currentYear;
    }

    public int getCurrentMonth() {
        return currentMonth;
    }

    public void setCurrentMonth(int currentMonth) {
        this.currentMonth = currentMonth;
    }

    public int getCurrentDay() {
        return currentDay;
    }

    public void setCurrentDay(int currentDay) {
        this.currentDay = currentDay;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        // Each listener's onBackPress is called in key order, and backpress keeps the negation of
        // the answer from the last one visited. The activity closes only when that listener
        // returns false; with no listeners backpress stays true.
        boolean backpress = true;
        if (eventInterfaces != null) {
            for (int index = 0; index < eventInterfaces.keySet().size(); index++) {
                backpress = !eventInterfaces.get(eventInterfaces.keySet().toArray()[index]).onBackPress();
            }
        }

        if (backpress) {
            super.onBackPressed();
            setPendingTransition(type_back_anim_left_to_right);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (up) button closes the screen; every item, including other ones, is reported as
        // handled by returning true.
        if (item.getItemId() == android.R.id.home) {
            finish();
            setPendingTransition(type_back_anim_left_to_right);
        }
        return true;
    }

    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Smaller tablets, flagged by a boolean resource, are locked to portrait.
        if (getResources().getBoolean(R.bool.isSmallerTablet))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity__reports__tablet);

        dba = new DbAdapter(this);
        int currentReport = 0;
        selectedReport = currentReport;
        // The cache must exist before init, because setting the pager adapter there makes getItem
        // run and write into allFragments.
        allFragments = new HashMap<String, Fragment>();

        // Today's date is converted from the civil calendar to Persian to seed the shared current
        // year, month and day.
        Date currentDate = new Date();
        CivilDate civilDate = new CivilDate(currentDate.getTime());
        PersianDate pDate = DateConverter.civilToPersian(civilDate);
        setCurrentYear(pDate.getYear());
        setCurrentMonth(pDate.getMonth());
        setCurrentDay(pDate.getDayOfMonth());
        init();
        PositionManager.setIsClickEdit("KeyReport", true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);//enable ActionBar customView
        // The action bar title is a custom view filling the bar, shown in font_yekan at size 19.
        View mCustomView = getLayoutInflater().inflate(R.layout.actionbar_title, null);
        mCustomView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        TextView mTitleTextView = (TextView) mCustomView.findViewById(R.id.actionbar_title);
        mTitleTextView.setText(getString(R.string.PageTitle_Reports));
        mTitleTextView.setTextSize(19);
        mTitleTextView.setTypeface(font_yekan);
        getSupportActionBar().setCustomView(mCustomView);
        disableActionbarShadow();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is forwarded only when the transaction fragment was the last one getItem
        // handed out and it is cached; otherwise it stops here.
        if (lastSelectedFragment == FRAGMENT_TRANSACTION && allFragments.containsKey("FragmentTransaction"))
            allFragments.get("FragmentTransaction").onActivityResult(requestCode, resultCode, data);
    }

    private void init() {
        titleRightList = getResources().getStringArray(R.array.ReportsList);
        // One icon per report row, in the same order as the ReportsList strings; getView indexes
        // both arrays by position, so the string array must have no more than these five entries.
        resourceIconRightList = new int[]{
                R.drawable.ic_reportlist_income,
                R.drawable.ic_reportlist_income_with_map,
                R.drawable.ic_reportlist_account,
                R.drawable.ic_reportlist_subject,
                R.drawable.ic_reportlist_tag
        };

        lvListRight = (ListView) findViewById(R.id.activityReports_lvListRight);
        lvListRight.setAdapter(getAdapterReportList());
        lvListRight.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a row always returns to the main fragment first, which clears the
                // navigation stack and the pager position.
                setSelectedReport(position);
                gotoForceMainFragment();
                if (allFragments.containsKey("FragmentMain")) {
                    FragmentReportsMain frmReportsMain = (FragmentReportsMain) allFragments.get("FragmentMain");
                    // Only the first report kind takes the category and subcategory chosen in the
                    // main fragment. The others clear them to -1, so later gotoTransactionFragment
                    // calls put -1 under the category keys.
                    if (position == 0) {
                        setSelectedCategory(frmReportsMain.getSelectedCategory());
                        setSelectedSubCategory(frmReportsMain.getSelectedSubCategory());
                    } else {
                        setSelectedCategory(-1);
                        setSelectedSubCategory(-1);
                    }
                    // The main fragment reloads, and the list redraws so the newly selected row
                    // gets the highlight colour.
                    frmReportsMain.refreshPage();
                }
                ((BaseAdapter) lvListRight.getAdapter()).notifyDataSetChanged();
            }
        });

        vpLeftView = (ViewPagerSwitchable) findViewById(R.id.activityReports_vpLeft);
        vpLeftView.setCurrentItem(0);
        // Setting the adapter makes the pager request page 0. With selectedFragment at 0 and
        // lastSelectedFragment at -1, getItem creates and returns the main fragment.
        vpLeftView.setAdapter(getFragmentPagerAdapter());


    }

    private FragmentStatePagerAdapter getFragmentPagerAdapter() {
        // State pager adapter with eight positions. Which fragment appears is decided by
        // selectedFragment at the moment the pager asks, not by the position.
        return new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return 8;
            }

            @Override
            public int getItemPosition(Object object) {
                return super.getItemPosition(object);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                super.destroyItem(container, position, object);
            }

            @Override
            public Fragment getItem(int position) {
                // When the id is unchanged since the last call, for example when the pager builds
                // a neighbouring page, a plain empty Fragment is returned. After page 0 has
                // received the main fragment, a request for page 1 gets an empty one.
                if (selectedFragment == lastSelectedFragment) {
                    return new Fragment();
                }
                // An id outside the known set leaves this null, and the id is still recorded as
                // last selected.
                Fragment fragmentReport = null;
                int selected = selectedFragment;
                if (selected == FRAGMENT_MAIN) {
                    if (!allFragments.containsKey("FragmentMain"))
                        allFragments.put("FragmentMain", new FragmentReportsMain());
                    fragmentReport = allFragments.get("FragmentMain");

                } else if (selected == FRAGMENT_DATE_IN_YEAR) {
                    if (!allFragments.containsKey("FragmentDateYear"))
                        allFragments.put("FragmentDateYear", new FragmentReportWithDateInYear());
                    fragmentReport = allFragments.get("FragmentDateYear");

                } else if (selected == FRAGMENT_DATE_IN_MONTH) {

                    if (!allFragments.containsKey("FragmentDateMonth"))
                        allFragments.put("FragmentDateMonth", new FragmentReportWithMonth());
                    fragmentReport = allFragments.get("FragmentDateMonth");

                } else if (selected == FRAGMENT_TRANSACTION) {
                    // The empty bundle is used only when no transaction fragment is cached yet;
                    // the goto methods store one built with real arguments before moving the
                    // pager.
                    Bundle mBundle = new Bundle();
                    if (!allFragments.containsKey("FragmentTransaction"))
                        allFragments.put("FragmentTransaction", FragmentReportWithDay.newInstance(MODE_TABLET, mBundle));
                    fragmentReport = allFragments.get("FragmentTransaction");
                } else if (selected == FRAGMENT_DATE_IN_WEEK) {

                    if (!allFragments.containsKey("FragmentDateWeek"))
                        allFragments.put("FragmentDateWeek", new FragmentReportWithWeek());
                    fragmentReport = allFragments.get("FragmentDateWeek");

                } else if (selected == FRAGMENT_TRANSACTION_MAP) {

                    if (!allFragments.containsKey("FragmentDateWithMap"))
                        allFragments.put("FragmentDateWithMap", new FragmentReportWithMap());
                    fragmentReport = allFragments.get("FragmentDateWithMap");

                } else if (selected == FRAGMENT_CATEGORY_SUBJECTS) {
                    if (!allFragments.containsKey("FragmentSubjects"))
                        allFragments.put("FragmentSubjects", new FragmentReportCategorySubject());
                    fragmentReport = allFragments.get("FragmentSubjects");

                } else if (selected == FRAGMENT_SUB_CATEGORY_SUBJECTS) {
                    if (!allFragments.containsKey("FragmentSubCategory"))
                        allFragments.put("FragmentSubCategory", new FragmentReportSubCategory());
                    fragmentReport = allFragments.get("FragmentSubCategory");

                } else if (selected == FRAGMENT_SUMMARY_ACCOUNT) {
                    if (!allFragments.containsKey("FragmentSummaryAccount"))
                        allFragments.put("FragmentSummaryAccount", new FragmentReportSummeryByAccount());
                    fragmentReport = allFragments.get("FragmentSummaryAccount");

                } else if (selected == FRAGMENT_SUMMARY_ACCOUNT_IN_TYPE) {
                    if (!allFragments.containsKey("FragmentSummaryAccountInType"))
                        allFragments.put("FragmentSummaryAccountInType", new FragmentReportSummaryInType());
                    fragmentReport = allFragments.get("FragmentSummaryAccountInType");

                }

                // Recorded after the choice, so the next call with the same id returns an empty
                // page.
                lastSelectedFragment = selected;

                return fragmentReport;
            }
        };
    }

    /**
     * Adapter for the report list. getItem and getItemId return null and 0, as rows are identified
     * only by position.
     */
    private BaseAdapter getAdapterReportList() {
        return new BaseAdapter() {
            @Override
            public int getCount() {
                return titleRightList.length;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A new Holder is made on each call but is replaced by the stored one when a
                // recycled row is reused.
                Holder holder = new Holder();
                if (convertView == null) {
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.lst_reportlist_tablet_row, parent, false);
                    holder.tvTitle = (TextView) convertView.findViewById(R.id.rowlayoutReporsRightList_tvTitle);
                    holder.ivIcon = (ImageView) convertView.findViewById(R.id.rowlayoutReporsRightList_ivIcon);
                    convertView.setTag(holder);
                } else {
                    holder = (Holder) convertView.getTag();
                }

                holder.tvTitle.setText(titleRightList[position]);
                holder.ivIcon.setImageResource(resourceIconRightList[position]);

                // The selected row gets a solid colour. Other rows get the list-row drawable,
                // which also resets recycled rows that were highlighted before.
                if (position == selectedReport)
                {
                    convertView.setSelected(true);
                    convertView.setBackgroundColor(getResources().getColor(R.color.reportList_Selected_Item));
                } else {
                    convertView.setBackgroundResource(R.drawable.lst_reportlist_tablet_row);
                }

                return convertView;
            }
        };
    }

    /**
     * Resets navigation to the first page: it empties the stack, selects the main fragment id and
     * moves the pager to position 0.
     */
    private void gotoForceMainFragment() {
        sequentFragmentOpen = new Stack<Integer>();
        selectedFragment = FRAGMENT_MAIN;
        lastPositionFragment = FRAGMENT_MAIN;
        vpLeftView.setCurrentItem(FRAGMENT_MAIN);
    }

    /**
     * The pager moves only when the requested id differs from the current one; adding advances the
     * position by two and going back subtracts two. From main at position 0, opening the
     * transaction fragment moves to position 2, and a further add moves to 4.
     */
    public void changeFragmentCurrentItem(int selectedFragment, boolean isAddFragment) {
        if (this.selectedFragment != selectedFragment) {
            this.selectedFragment = selectedFragment;
            lastPositionFragment += (isAddFragment) ? 2 : -2;

            vpLeftView.setCurrentItem(lastPositionFragment);
        }
    }

    /**
     * The Jalali date is joined into a string such as "1399/5/12" for 1399, 5, 12, converted to a
     * Gregorian Date and passed to the millisecond overload.
     */
    public void gotoTransactionFragment(int year, int month, int day, boolean isAddFragment) {
        JalaliCalendar jcal = new JalaliCalendar();
        Date gDate = jcal.getGregorianDate(year + "/" + month + "/" + day);

        gotoTransactionFragment(gDate.getTime(), isAddFragment);
    }

    public void gotoTransactionFragment(long date, boolean isAddFragment) {
        // The shared current date is updated first, so ranges that getStartEndDate builds later
        // centre on the day being shown.
        changeCurrentDate(date);

        Bundle mBundle = new Bundle();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(date);
        // The range covers one day: the end is the start plus one calendar day, so a start at
        // midnight gives an end at the next midnight.
        cal.add(Calendar.DATE, 1);
        mBundle.putInt(__Key_Mode, TRANSACTIONS_MODE_FILTER_BY_DATE_AND_CATEGORY);
        mBundle.putLong(__Key_Start_Date, date);
        mBundle.putLong(__Key_End_Date, cal.getTimeInMillis());
        mBundle.putLong(__Key_CategoryID, getSelectedCategory());
        mBundle.putLong(__Key_SubCategoryID, getSelectedSubCategory());
        // The cast requires the list in selectedTags to be an ArrayList; another List type set
        // through setSelectedTags would fail the cast here.
        mBundle.putParcelableArrayList("currentTags", (ArrayList<? extends Parcelable>) getSelectedTags());
        // A new fragment replaces the cached one each time, so the pager's next getItem for the
        // transaction id returns one carrying these arguments.
        allFragments.put("FragmentTransaction", FragmentReportWithDay.newInstance(MODE_TABLET, mBundle));
        changeFragmentCurrentItem(FRAGMENT_TRANSACTION, isAddFragment);
    }

    /**
     * Shows the transactions of one account with mode 0, always as a forward step.
     */
    public void gotoTransactionFragment(long accountId) {
        Bundle mBundle = new Bundle();
        mBundle.putInt(__Key_Mode, 0);
        mBundle.putLong(__Key_Account_Id, accountId);
        allFragments.put("FragmentTransaction", FragmentReportWithDay.newInstance(MODE_TABLET, mBundle));
        changeFragmentCurrentItem(FRAGMENT_TRANSACTION, true);
    }

    /**
     * Shows the transactions of one scheduled item of an account, always as a forward step.
     */
    public void gotoScheduleFragment(long accountId, long shcduleId) {
        Bundle mBundle = new Bundle();
        mBundle.putInt(__Key_Mode, TRANSACTIONS_MODE_FILTER_BY_SCHEDULED_TRANSACTION);
        mBundle.putInt(__Key_Mode_Type, TRANSACTIONS_MODE_FILTER_Schedule);
        mBundle.putInt(__Key_Mode, TRANSACTIONS_MODE_FILTER_BY_SCHEDULED_TRANSACTION);
        mBundle.putLong(__Key_Id, shcduleId);
        mBundle.putLong(__Key_Account_Id, accountId);
        allFragments.put("FragmentTransaction", FragmentReportWithDay.newInstance(MODE_TABLET, mBundle));
        changeFragmentCurrentItem(FRAGMENT_TRANSACTION, true);
    }

    /**
     * Shows transactions filtered by a list of map points passed as strings.
     */
    public void gotoTransactionFragment(ArrayList<String> pointLocation, boolean isAddFragment) {
        Bundle mBundle = new Bundle();
        mBundle.putInt(__Key_Mode, TRANSACTIONS_MODE_FILTER_BY_MAP);
        mBundle.putStringArrayList(__Key_Array_Point_Map, pointLocation);
        allFragments.put("FragmentTransaction", FragmentReportWithDay.newInstance(MODE_TABLET, mBundle));
        changeFragmentCurrentItem(FRAGMENT_TRANSACTION, isAddFragment);
    }

    /**
     * Transactions for an explicit date range, account type and category; "mode_report" is set to
     * MODE_RangeDate alongside the given mode.
     */
    public void gotoTransactionFragment(int mode, long start_date, long end_date, int account_type, long categoryId, boolean isAddFragment) {
        Bundle mBundle = new Bundle();
        mBundle.putInt(__Key_Mode, mode);
        mBundle.putLong(__Key_Start_Date, start_date);
        mBundle.putLong(__Key_End_Date, end_date);
        mBundle.putLong(__Key_CategoryID, categoryId);
        mBundle.putInt(__Key_Type, account_type);
        mBundle.putInt("mode_report", MODE_RangeDate);
        allFragments.put("FragmentTransaction", FragmentReportWithDay.newInstance(MODE_TABLET, mBundle));
        changeFragmentCurrentItem(FRAGMENT_TRANSACTION, isAddFragment);
    }

    /**
     * Packs the range, a zoom of 10 and the mode into a JSON string for the map fragment. The
     * first call creates and caches the fragment with that data; later calls update the cached one
     * and refresh it before the pager moves.
     */
    public void gotoMapReportFragment(int mode, long start_date, long end_date, boolean isAddPage) {
        try {
            JSONObject jsonBaseData = new JSONObject();
            jsonBaseData.put("startDate", start_date);
            jsonBaseData.put("endDate", end_date);
            jsonBaseData.put("zoom", 10);
            jsonBaseData.put("reportMode", mode);
            Bundle mBundle = new Bundle();
            if (!allFragments.containsKey("FragmentDateWithMap")) {
                mBundle.putString("baseData", jsonBaseData.toString());
                FragmentReportWithMap fragmentReportWithMap = new FragmentReportWithMap();
                fragmentReportWithMap.changeBaseData(jsonBaseData.toString());
                allFragments.put("FragmentDateWithMap", fragmentReportWithMap);
            } else {
                FragmentReportWithMap fragmentReportWithMap = (FragmentReportWithMap) allFragments.get("FragmentDateWithMap");
                fragmentReportWithMap.changeBaseData(jsonBaseData.toString());
                fragmentReportWithMap.refreshPage();
            }

            changeFragmentCurrentItem(FRAGMENT_TRANSACTION_MAP, isAddPage);
        } catch (JSONException e) {
            // On a JSON error the stack trace is printed and the pager does not move.
            e.printStackTrace();
        }
    }

    /**
     * Works like the explicit-range overload, but the range comes from getStartEndDate for the
     * mode, based on the shared current date, or on today's week for MODE_WEEK.
     */
    public void gotoMapReportFragment(int mode, boolean isAddPage) {
        try {
            long[] startEnd = getStartEndDate(mode);
            JSONObject jsonBaseData = new JSONObject();
            jsonBaseData.put("startDate", startEnd[0]);
            jsonBaseData.put("endDate", startEnd[1]);
            jsonBaseData.put("zoom", 10);
            jsonBaseData.put("reportMode", mode);
            Bundle mBundle = new Bundle();
            if (!allFragments.containsKey("FragmentDateWithMap")) {
                mBundle.putString("baseData", jsonBaseData.toString());
                FragmentReportWithMap fragmentReportWithMap = new FragmentReportWithMap();
                fragmentReportWithMap.changeBaseData(jsonBaseData.toString());
                allFragments.put("FragmentDateWithMap", fragmentReportWithMap);
            } else {
                FragmentReportWithMap fragmentReportWithMap = (FragmentReportWithMap) allFragments.get("FragmentDateWithMap");
                fragmentReportWithMap.changeBaseData(jsonBaseData.toString());
                fragmentReportWithMap.refreshPage();
            }


            changeFragmentCurrentItem(FRAGMENT_TRANSACTION_MAP, isAddPage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reuses or creates the cached category fragment. This overload switches the pager before
     * giving the fragment its new range, year and type, while the overload below loads the data
     * first.
     */
    public void gotoCategoryFragment(long startDate, long endDate, int type, int year, boolean changeFragment, boolean isAddFragment) {
        if (!allFragments.containsKey("FragmentSubjects")) {
            FragmentReportCategorySubject fragmentsSubject = new FragmentReportCategorySubject();
            allFragments.put("FragmentSubjects", fragmentsSubject);
        }
        FragmentReportCategorySubject fragmentsSubject = (FragmentReportCategorySubject) allFragments.get("FragmentSubjects");
        changeFragmentCurrentItem(FRAGMENT_CATEGORY_SUBJECTS, isAddFragment);
        fragmentsSubject.changeData(startDate, endDate, year, type);
    }

    /**
     * Loads the year and type into the category fragment, then moves the pager.
     */
    public void gotoCategoryFragment(int type, int year, boolean firstLoad, boolean isAddFragment) {
        if (!allFragments.containsKey("FragmentSubjects")) {
            FragmentReportCategorySubject fragmentsSubject = new FragmentReportCategorySubject();
            allFragments.put("FragmentSubjects", fragmentsSubject);
        }
        FragmentReportCategorySubject fragmentsSubject = (FragmentReportCategorySubject) allFragments.get("FragmentSubjects");
        fragmentsSubject.changeData(year, type, firstLoad);
        changeFragmentCurrentItem(FRAGMENT_CATEGORY_SUBJECTS, isAddFragment);
    }

    /**
     * Same pattern for the subcategory fragment, also passing the parent subject id.
     */
    public void gotoSubCategoryFragment(int typeID, int year, long idSubject, boolean firstLoad, boolean isAddFragment) {
        if (!allFragments.containsKey("FragmentSubCategory")) {
            FragmentReportSubCategory fragmentSubCategory = new FragmentReportSubCategory();
            allFragments.put("FragmentSubCategory", fragmentSubCategory);
        }
        FragmentReportSubCategory fragmentSubCategory = (FragmentReportSubCategory) allFragments.get("FragmentSubCategory");
        fragmentSubCategory.changeData(year, typeID, idSubject, firstLoad);
        changeFragmentCurrentItem(FRAGMENT_SUB_CATEGORY_SUBJECTS, isAddFragment);
    }

    /**
     * Sets the account type on the cached summary fragment before moving to it.
     */
    public void gotoSummaryAccountInType(int typeId, boolean isAddFragment) {
        if (!allFragments.containsKey("FragmentSummaryAccountInType")) {
            FragmentReportSummaryInType fragmentReportSummaryInType = new FragmentReportSummaryInType();
            allFragments.put("FragmentSummaryAccountInType", fragmentReportSummaryInType);
        }
        FragmentReportSummaryInType fragmentReportSummaryInType = (FragmentReportSummaryInType) allFragments.get("FragmentSummaryAccountInType");
        fragmentReportSummaryInType.setAll_Type(typeId);
        changeFragmentCurrentItem(FRAGMENT_SUMMARY_ACCOUNT_IN_TYPE, isAddFragment);
    }

    /**
     * YearMonthDate months are 0-based, hence the +1 that keeps currentMonth 1-based.
     */
    private void changeCurrentDate(long date) {
        JalaliCalendar.YearMonthDate yearMonthDate = JalaliCalendar.getJalaliDate(date);
        setCurrentMonth(yearMonthDate.getMonth() + 1);
        setCurrentYear(yearMonthDate.getYear());
        setCurrentDay(yearMonthDate.getDate());
    }

    /**
     * Returns {start, end} in milliseconds, with the end set to the start of the following period;
     * an unknown mode returns {0, 0}.
     */
    public long[] getStartEndDate(int mode) {
        long[] startEndDate = new long[2];
        JalaliCalendar jcal = new JalaliCalendar();
        Calendar calendarStart = Calendar.getInstance();
        // The shared Jalali date becomes a string such as "1399/5/12" and is converted to
        // Gregorian; day mode uses it directly as the start.
        Date gregorianDate = jcal.getGregorianDate(currentYear + "/" + currentMonth + "/" + currentDay);
        calendarStart.setTimeInMillis(gregorianDate.getTime());
        Calendar calendarEnd = Calendar.getInstance();
        calendarEnd.setTimeInMillis(calendarStart.getTimeInMillis());

        if (mode == MODE_DAY) {
            calendarEnd.add(Calendar.DATE, 1);
            startEndDate[0] = calendarStart.getTimeInMillis();
            startEndDate[1] = calendarEnd.getTimeInMillis();
        } else if (mode == MODE_MONTH) {
            calendarStart.setTimeInMillis(jcal.getGregorianDate(currentYear + "/" + currentMonth + "/1").getTime());
            int yearAdd = currentYear;
            // Month mode runs from the first of the current month to the first of the next. Month
            // 12 rolls over, so 1399/12 gives 1399/12/1 to 1400/1/1.
            int monthAdd = currentMonth + 1;
            if (monthAdd > 12) {
                yearAdd++;
                monthAdd = 1;
            }
            calendarEnd.setTimeInMillis(jcal.getGregorianDate(yearAdd + "/" + monthAdd + "/1").getTime());
            startEndDate[0] = calendarStart.getTimeInMillis();
            startEndDate[1] = calendarEnd.getTimeInMillis();
        } else if (mode == MODE_YEAR) {
            // Year mode spans Jalali 1/1 of the current year to 1/1 of the next year.
            calendarStart.setTimeInMillis(jcal.getGregorianDate(currentYear + "/1/1").getTime());
            calendarEnd.setTimeInMillis(jcal.getGregorianDate((currentYear + 1) + "/1/1").getTime());
            startEndDate[0] = calendarStart.getTimeInMillis();
            startEndDate[1] = calendarEnd.getTimeInMillis();
        } else if (mode == MODE_WEEK) {
            // Week mode ignores the shared date and uses the week that contains today.
            startEndDate = getStartEndInWeek();
        }

        return startEndDate;
    }

    /**
     * Returns the Saturday-to-Saturday week containing today, starting at local midnight.
     */
    public long[] getStartEndInWeek() {
        Date mDate = new Date();
        Calendar cal11 = Calendar.getInstance();
        cal11.setTimeInMillis(System.currentTimeMillis());

        // Clearing the time fields makes the start fall at midnight.
        cal11.set(Calendar.HOUR_OF_DAY, 0);
        cal11.set(Calendar.MINUTE, 0);
        cal11.set(Calendar.SECOND, 0);
        cal11.set(Calendar.MILLISECOND, 0);
        mDate = new Date(cal11.getTimeInMillis());

        Calendar cal = Calendar.getInstance();
        cal.setTime(mDate);
        // Calendar numbers Sunday as 1 through Saturday as 7. Mapping Saturday to 0 makes dow the
        // count of days since the last Saturday: on a Wednesday (4) the start moves back four
        // days, and on a Saturday it stays put.
        int dow = cal11.get(Calendar.DAY_OF_WEEK);

        // the week starts on Saturday
        if (dow == 7)
            dow = 0;

        cal.add(Calendar.DAY_OF_YEAR, (-1 * dow));

        Calendar calendarEnd = Calendar.getInstance();
        calendarEnd.setTimeInMillis(cal.getTimeInMillis());
        // The end is seven days after the start, at the next Saturday midnight.
        calendarEnd.add(Calendar.DAY_OF_YEAR, 1 * 7);

        long[] startEnd = new long[2];

        startEnd[0] = cal.getTimeInMillis();
        startEnd[1] = calendarEnd.getTimeInMillis();
        return startEnd;
    }

    /**
     * Moves the given date one day, week, month or year forward or back.
     *
     * @param date  time in milliseconds
     * @param mode  one of MODE_DAY, MODE_MONTH, MODE_YEAR, MODE_WEEK
     * @param isAdd true to move forward, false to move back
     * @return the new time, or 0 for an unknown mode
     */
    public long addDate(long date, int mode, boolean isAdd) {
        // add is +1 or -1 and scales the step of each mode.
        int add = (isAdd) ? 1 : -1;
        JalaliCalendar.YearMonthDate yearMonthDate = JalaliCalendar.getJalaliDate(date);
        JalaliCalendar jcal = new JalaliCalendar();
        int year = yearMonthDate.getYear();
        // YearMonthDate months are 0-based, so the +1 gives 1 to 12 for the date strings built
        // below.
        int month = yearMonthDate.getMonth() + 1;
        int day = yearMonthDate.getDate();
        if (mode == MODE_DAY) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(date);
            // Day and week modes step the Gregorian calendar directly and keep the time of day.
            cal.add(Calendar.DAY_OF_MONTH, add);
            date = cal.getTimeInMillis();
        } else if (mode == MODE_MONTH) {
            // Month mode wraps at the year edge: month 12 plus one becomes month 1 of the next
            // year, and month 1 minus one becomes 12 of the previous year. The result is the first
            // day of that month.
            month += add;
            if (month > 12) {
                month = 1;
                year++;
            } else if (month < 1) {
                month = 12;
                year--;
            }
            date = jcal.getGregorianDate(year + "/" + month + "/1").getTime();
        } else if (mode == MODE_YEAR) {
            // Year mode lands on Jalali 1/1 of the next or previous year, dropping the month and
            // day.
            date = jcal.getGregorianDate((year + add) + "/1/1").getTime();
        } else if (mode == MODE_WEEK) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(date);
            cal.add(Calendar.DAY_OF_MONTH, add * 7);
            date = cal.getTimeInMillis();
        } else {
            date = 0;
        }
        return date;
    }

    public int getSelectedReport() {
        return selectedReport;
    }

    public void setSelectedReport(int selectedReport) {
        this.selectedReport = selectedReport;
    }

    public int getSelectedCategory() {
        return SelectedCategory;
    }

    public void setSelectedCategory(int selectedCategory) {
        SelectedCategory = selectedCategory;
    }

    public long getSelectedSubCategory() {
        return SelectedSubCategory;
    }

    public void setSelectedSubCategory(long selectedSubCategory) {
        SelectedSubCategory = selectedSubCategory;
    }

    public Stack<Integer> getSequentFragmentOpen() {
        return sequentFragmentOpen;
    }

    @Override
    public void disableActionbarShadow() {
        // Before KitKat the shadow is removed by clearing the foreground of the content
        // FrameLayout. From KitKat on, the first child of the decor view is told not to draw.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            View v = findViewById(android.R.id.content);
            if (v instanceof FrameLayout) {
                ((FrameLayout) v).setForeground(null);
            }
        } else {
            ViewGroup contentView = (ViewGroup) this.getWindow().getDecorView();
            View actionBarContainer = contentView.getChildAt(0);
            actionBarContainer.setWillNotDraw(true);
        }
    }

    /**
     * Registers a back-press listener under the given key; a second call with the same key
     * replaces the first listener.
     */
    public void addInInterface(String ss, EventInterface event) {

        eventInterfaces.put(ss, event);
    }

    public void removeEventInterface(String key) {
        if (eventInterfaces.containsKey(key))
            eventInterfaces.remove(key);
    }

    public void setSequentFragmentOpen(Stack<Integer> sequentFragmentOpen) {
        this.sequentFragmentOpen = sequentFragmentOpen;
    }

    /**
     * Row view cache, stored as the tag of each report list row.
     */
    class Holder {
        TextView tvTitle;
        ImageView ivIcon;
    }

    /**
     * Listener asked on back press. Returning true means it handled the press, which keeps the
     * activity open when it is the last listener asked.
     */
    public interface EventInterface {
        boolean onBackPress();
    }

}
