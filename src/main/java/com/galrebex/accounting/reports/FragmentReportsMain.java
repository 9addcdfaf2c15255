/*
 * Shows a tablet report summary inside Act_reports_Tablet: a list whose rows give income and
 * outcome totals for today, the current Saturday-based week, the current Persian month, the
 * current Persian year and a pickable date range, or, for report 2, balances grouped by account
 * type. The host activity holds the selected report, category, subcategory, tags and current date.
 * The fragment writes filter changes there first, then calls refreshPage, which resets header
 * visibility and reruns fillData. fillData opens DbAdapter, computes each row's bounds, asks
 * getValueFromDB (which picks a query by report) for the sums, closes the adapter and rebinds the
 * list with a fresh adapter. Category and tag choices come back through onActivityResult, and row
 * clicks push onto the activity's fragment stack before handing off to its navigation methods.
 */
package com.galrebex.accounting.reports;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galrebex.accounting.Act_Add_Tag;
import com.galrebex.accounting.Act_Categories;
import com.galrebex.accounting.Act_Main;
import com.galrebex.accounting.Act_reports_Tablet;
import com.galrebex.accounting.BaseActivity;
import com.galrebex.accounting.R;
import com.galrebex.accounting.common.Account;
import com.galrebex.accounting.common.PersianCalendar;
import com.galrebex.accounting.common.PositionManager;
import com.galrebex.accounting.common.ServiceTools;
import com.galrebex.accounting.common.Tag;
import com.galrebex.accounting.datewidget.util.cal.CivilDate;
import com.galrebex.accounting.datewidget.util.cal.DateConverter;
import com.galrebex.accounting.datewidget.util.cal.PersianDate;
import com.galrebex.accounting.libs.GalrebexCalendar;
import com.galrebex.accounting.storage.DbAdapter;
import com.pchmn.materialchips.ChipView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Stack;

public class FragmentReportsMain extends Fragment {

    /**
     * Request code for the tag picker started by btnAddTag; onActivityResult matches it before
     * reading the selectedTags extra.
     */
    public static final int REQUEST_CODE_TAG = 2222;
    /**
     * Set by onAttach and read by most methods for the report mode, filters and current date, so
     * it must be set before onCreateView runs.
     */
    Act_reports_Tablet mActivity;
    /**
     * -1 means no category filter; ivCategoryClose treats -1 as the cue to open the picker rather
     * than clear a filter.
     */
    private int SelectedCategory = -1;
    /**
     * Reset to -1 together with SelectedCategory, and read as a long from the picker result.
     */
    private long SelectedSubCategory = -1;
    private int ModeTablet, ModeDevice;
    /**
     * Today's Persian date, set in onCreateView; setUserVisibleHint and the row click handler copy
     * its year, month and day to the activity.
     */
    private PersianDate persianDate;
    /**
     * Bounds of the custom-range row (index 4). fillData sets them to today 00:00:00 and 23:59:59,
     * the date-picker callback replaces them, and a click on row 4 passes them to the activity.
     */
    private long StartDate = 0, EndDate = 0;
    private DbAdapter dba;
    /**
     * One entry per list row, indexed like titleLeftList; fillData writes entries 0 to 4 and the
     * adapter formats them.
     */
    private IncomeOutcomePrice[] incomeOutcomePrices;
    /**
     * Jalali strings for the week bounds computed in fillData and shown on row 1.
     */
    private String startDateThisWeek, endDateThisWeek;
    private String[] titleLeftList;
    private TextView tvCategory;
    private View llCategory;
    /**
     * Request code shared by both ways of opening Act_Categories, the llCategory click and the
     * ivCategoryClose toggle.
     */
    public static final int SELECT_CATEGORY_REQUEST_CODE = 700;
    /**
     * Persian month names, indexed with the activity's 1-based current month minus one, so month 1
     * reads index 0.
     */
    private String[] monthName;
    private ListView lvList;
    private LinearLayout ll_category_picker;
    private ImageView ivCategoryClose;
    Holder holder;
    private PersianCalendar DialogCalendarFrom;
    private PersianCalendar DialogCalendarTo;
    private LinearLayout ll_Main;
    private RelativeLayout llTopMenu;
    private LinearLayout ll_top_main;
    /**
     * Last picked start and end times; only the date-picker callback writes them, and it copies
     * each straight into StartDate or EndDate.
     */
    private long sd = 0, ed = 0;
    /**
     * Records which picker opened last, so the one callback shared by both pickers knows whether a
     * pick sets the start or the end.
     */
    private int RequestCode;
    private int FROM_DATEPICKER_REQUEST_CODE = 1, TO_DATEPICKER_REQUEST_CODE = 2;
    /**
     * Static and created once when the class is first loaded, so both pickers open on that
     * moment's date rather than on the date they are clicked.
     */
    public static java.util.Date GetDate = new java.util.Date();
    private LinearLayout btnAddTag;
    private LinearLayout tagLayout;
    private RelativeLayout rl_show_tag;
    private TextView txtAllTag;
    private View vHederPrev;
    /**
     * Tags chosen in Act_Add_Tag; sent back to it as the starting selection and shown as chips by
     * showTags.
     */
    List<Tag> currentTags = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        // The cast below means attaching this fragment to any other activity type throws
        // ClassCastException.
        super.onAttach(activity);
        mActivity = (Act_reports_Tablet) activity;

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (this.persianDate != null && mActivity != null) {
                mActivity.setCurrentYear(this.persianDate.getYear());
                mActivity.setCurrentDay(this.persianDate.getDayOfMonth());
                mActivity.setCurrentMonth(this.persianDate.getMonth());
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        final String mkey = PositionManager.getLastPopupClick("KeyReport");
        if (mkey.equals("ChooseCategory")) {
            llCategory.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            int left = ServiceTools.getRelativeLeft(llCategory);
                            int top = ServiceTools.getRelativeTop(llCategory);

                            HashMap<Integer, Integer> customLatLong = new HashMap<>();
                            customLatLong.put(1, left);
                            customLatLong.put(2, top);
                            customLatLong.put(3, llCategory.getWidth());
                            customLatLong.put(4, llCategory.getHeight());


                            Intent intent = new Intent();
                            intent.setAction("custom_layout");
                            intent.putExtra(Act_reports_Tablet.__Key_hashmap_custom_layout, customLatLong);
                            LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
                        }
                    });
                }
            }, 1000);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        monthName = mActivity.getResources().getStringArray(R.array.MonthNameCalendarShamsi);
        java.util.Date currentTime = new java.util.Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currentTime);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);


        java.util.Date formQName = new java.util.Date();
        CivilDate Today = new CivilDate(formQName.getTime());
        // fillData keeps its own local PersianDate, so refreshing the list never changes this
        // field.
        persianDate = DateConverter.civilToPersian(Today);

        dba = new DbAdapter(mActivity);

        View currentView = inflater.inflate(R.layout.fragment_report_main_tablet, container, false);
        titleLeftList = getResources().getStringArray(R.array.reportsTitleListMain);
        // Sized by the title array, but fillData writes indices 0 to 4 unconditionally, so
        // reportsTitleListMain needs at least five entries.
        incomeOutcomePrices = new IncomeOutcomePrice[titleLeftList.length];
        for (int i = 0; i < titleLeftList.length; i++)
            incomeOutcomePrices[i] = new IncomeOutcomePrice();

        lvList = (ListView) currentView.findViewById(R.id.fragmentReportMain_lvList);
        ll_Main = (LinearLayout) currentView.findViewById(R.id.ll_Main);
        llCategory = currentView.findViewById(R.id.ReportDateReview_ll_Subject);
        // The picker's result arrives in onActivityResult under SELECT_CATEGORY_REQUEST_CODE.
        llCategory.setOnClickListener(getClickListenerChooseCategory());
        llTopMenu = currentView.findViewById(R.id.llTopMenu);
        ll_top_main = currentView.findViewById(R.id.ll_top_main);
        vHederPrev = currentView.findViewById(R.id.fragmentReportMain_llPrev);
        // Reports 1, 2 and 3 hide the previous-period header, and reports 1 and 4 hide both top menus.
        // refreshPage repeats these rules and turns the views back on for other reports, so the
        // two places must agree.
        if (mActivity.getSelectedReport() == 2
                || mActivity.getSelectedReport() == 3
                || mActivity.getSelectedReport() == 1)
            vHederPrev.setVisibility(View.GONE);
        if (mActivity.getSelectedReport() == 4 || mActivity.getSelectedReport() == 1) {
            llTopMenu.setVisibility(View.GONE);
            ll_top_main.setVisibility(View.GONE);
        }
        tvCategory = (TextView) currentView.findViewById(R.id.fragmentReportMain_tvCategory);
        ivCategoryClose = (ImageView) currentView.findViewById(R.id.fragmentReportMain_ivCategoryClose);

        // Works as a toggle: with no category chosen it opens the same picker as llCategory;
        // otherwise it clears category and subcategory in both this fragment and the activity
        // before refreshing, because fillData queries with the activity's copy.
        ivCategoryClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SelectedCategory == -1) {
                    PositionManager.setLastPopupClick("KeyReport", "ChooseCategory");
                    int left = ServiceTools.getRelativeLeft(v);
                    int top = ServiceTools.getRelativeTop(v);

                    HashMap<Integer, Integer> customLatLong = new HashMap<>();
                    customLatLong.put(1, left);
                    customLatLong.put(2, top);
                    customLatLong.put(3, v.getWidth());
                    customLatLong.put(4, v.getHeight());

                    Intent intent = new Intent(mActivity, Act_Categories.class);
                    intent.putExtra(BaseActivity.__Key_Mode, BaseActivity.Mode_New);
                    intent.putExtra(BaseActivity.__Key_Account_Id, Act_Main.AccountId);
                    intent.putExtra(BaseActivity.__Key_Form_Mode, BaseActivity.OUTCOME_TYPE);
                    intent.putExtra(BaseActivity.__Key_TRANSPARENT, true);
                    intent.putExtra(BaseActivity.__Key_First_popup_Activity, true);
                    intent.putExtra(BaseActivity.__Key_hashmap_custom_layout, customLatLong);
                    startActivityForResult(intent, SELECT_CATEGORY_REQUEST_CODE);
                    mActivity.overridePendingTransition(R.anim.fade_in_from_back, R.anim.fade_out_to_back);

                } else {
                    SelectedCategory = -1;
                    SelectedSubCategory = -1;
                    mActivity.setSelectedCategory(SelectedCategory);
                    mActivity.setSelectedSubCategory(SelectedSubCategory);
                    mActivity.setSelectedCategoryName("");
                    tvCategory.setText(getString(R.string.AllCategory));
                    refreshPage();
                    ((ImageView) v).setImageResource(R.drawable.ic_flag);
                }
            }
        });


        btnAddTag = (LinearLayout) currentView.findViewById(R.id.btnAddTag);
        tagLayout = (LinearLayout) currentView.findViewById(R.id.tag_layout);
        rl_show_tag = (RelativeLayout) currentView.findViewById(R.id.rl_show_tag);
        txtAllTag = currentView.findViewById(R.id.ReportDate_Review_Filter_lbl_tag);

        btnAddTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Intent addTagIntent = new Intent(getActivity(), Act_Add_Tag.class);
                // The cast needs Tag to be Parcelable and currentTags to be an ArrayList, which it
                // is both from the field initializer and from onActivityResult.
                addTagIntent.putParcelableArrayListExtra("currentTags", (ArrayList<? extends Parcelable>) currentTags);
                startActivityForResult(addTagIntent, REQUEST_CODE_TAG);

            }
        });


        // Fills the rows once here; later filter changes reload them through refreshPage.
        fillData();

        return currentView;
    }


    /**
     * Positions 0 to 4 are the day, week, month, year and custom-range rows. Each click first
     * pushes 0 onto the activity's fragment stack, then opens a detail fragment for reports 1 and
     * 3, or for reports 0 and 4 moves the activity to a period page or opens a transaction list.
     */
    private AdapterView.OnItemClickListener getListItemListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mActivity.getSequentFragmentOpen().push(0);
                int CurrentYear, CurrentMonth, CurrentDay;
                CurrentYear = persianDate.getYear();
                CurrentMonth = persianDate.getMonth();
                CurrentDay = persianDate.getDayOfMonth();

                // reports 1 and 3 open their own detail fragments
                if (mActivity.getSelectedReport() != 0 && mActivity.getSelectedReport() != 4) {
                    if (mActivity.getSelectedReport() == 1) {
                        switch (position) {
                            case 0:
                                mActivity.gotoMapReportFragment(BaseActivity.MODE_DAY, true);
                                return;
                            case 1:
                                mActivity.gotoMapReportFragment(BaseActivity.MODE_WEEK, true);
                                return;
                            case 2:
                                mActivity.gotoMapReportFragment(BaseActivity.MODE_MONTH, true);
                                return;
                            case 3:
                                mActivity.gotoMapReportFragment(BaseActivity.MODE_YEAR, true);
                                return;
                            case 4:
                                // Passes the current StartDate and EndDate, so whatever the
                                // pickers last set is the range the detail fragment gets.
                                mActivity.gotoMapReportFragment(BaseActivity.MODE_RangeDate, StartDate, EndDate, true);
                                break;
                        }
                    } else if (mActivity.getSelectedReport() == 3) {
                        switch (position) {
                            case 0:
                                // Report 3 always asks for outcome categories, whichever row was
                                // clicked.
                                mActivity.gotoCategoryFragment(BaseActivity.MODE_DAY, BaseActivity.OUTCOME_TYPE, false, true);
                                return;
                            case 1:
                                mActivity.gotoCategoryFragment(BaseActivity.MODE_WEEK, BaseActivity.OUTCOME_TYPE, false, true);
                                return;
                            case 2:
                                mActivity.gotoCategoryFragment(BaseActivity.MODE_MONTH, BaseActivity.OUTCOME_TYPE, false, true);
                                return;
                            case 3:
                                mActivity.gotoCategoryFragment(BaseActivity.MODE_YEAR, BaseActivity.OUTCOME_TYPE, false, true);
                                return;
                            case 4:
                                mActivity.gotoCategoryFragment(StartDate, EndDate, BaseActivity.MODE_RangeDate, BaseActivity.OUTCOME_TYPE, false, true);
                                break;
                        }
                    }
                }
                else {
                    // Reports 0 and 4: positions 3, 2 and 1 switch the activity to pages 1, 2 and
                    // 4 with the year and month preset; positions 0 and 4 open transactions, for
                    // today or for the StartDate to EndDate range.
                    if (position == 3) {
                        mActivity.setCurrentYear(CurrentYear);
                        mActivity.changeFragmentCurrentItem(1, true);
                    } else if (position == 2) {
                        mActivity.setCurrentYear(CurrentYear);
                        mActivity.setCurrentMonth(CurrentMonth);
                        mActivity.changeFragmentCurrentItem(2, true);
                    } else if (position == 0) {
                        mActivity.setCurrentYear(CurrentYear);
                        mActivity.setCurrentMonth(CurrentMonth);
                        mActivity.setCurrentDay(CurrentDay);
                        mActivity.gotoTransactionFragment(CurrentYear, CurrentMonth, CurrentDay, true);
                    } else if (position == 1) {
                        mActivity.setCurrentYear(CurrentYear);
                        mActivity.setCurrentMonth(CurrentMonth);
                        mActivity.changeFragmentCurrentItem(4, true);
                    } else if (position == 4) {
                        mActivity.setCurrentYear(CurrentYear);
                        mActivity.setCurrentMonth(CurrentMonth);
                        mActivity.setCurrentDay(CurrentDay);
                        // getSelectedCategory here is this fragment's getter, so -1 is passed when
                        // no category is chosen.
                        mActivity.gotoTransactionFragment(BaseActivity.TRANSACTIONS_MODE_FILTER_BY_DATE_AND_CATEGORY, StartDate, EndDate, 0, getSelectedCategory(), true);
                    }
                }
            }
        };
    }

    /**
     * Records ChooseCategory as the last popup, which onConfigurationChanged reads, then starts
     * Act_Categories as a transparent popup placed by the clicked view's left, top, width and
     * height.
     */
    private View.OnClickListener getClickListenerChooseCategory() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PositionManager.setLastPopupClick("KeyReport", "ChooseCategory");
                int left = ServiceTools.getRelativeLeft(v);
                int top = ServiceTools.getRelativeTop(v);

                HashMap<Integer, Integer> customLatLong = new HashMap<>();
                customLatLong.put(1, left);
                customLatLong.put(2, top);
                customLatLong.put(3, v.getWidth());
                customLatLong.put(4, v.getHeight());

                Intent intent = new Intent(mActivity, Act_Categories.class);
                intent.putExtra(BaseActivity.__Key_Mode, BaseActivity.Mode_New);
                intent.putExtra(BaseActivity.__Key_Account_Id, Act_Main.AccountId);
                intent.putExtra(BaseActivity.__Key_Form_Mode, BaseActivity.OUTCOME_TYPE);
                intent.putExtra(BaseActivity.__Key_TRANSPARENT, true);
                intent.putExtra(BaseActivity.__Key_First_popup_Activity, true);
                intent.putExtra(BaseActivity.__Key_hashmap_custom_layout, customLatLong);
                startActivityForResult(intent, SELECT_CATEGORY_REQUEST_CODE);
                mActivity.overridePendingTransition(R.anim.fade_in_from_back, R.anim.fade_out_to_back);
            }
        };
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and null data leave the filters as they were. Keys missing from the
        // extras keep the previous value, so a result carrying only Category keeps the old
        // SubCategory.
        if (requestCode == SELECT_CATEGORY_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Bundle b = data.getExtras();
                if (b.containsKey("Category")) {
                    // Category is read as a long and narrowed to int, so a value beyond int range
                    // would wrap.
                    SelectedCategory = (int) b.getLong("Category");
                }
                if (b.containsKey("SubCategory")) {
                    SelectedSubCategory = b.getLong("SubCategory");
                }
                if (b.containsKey("CategoryName")) {
                    tvCategory.setText(b.getString("CategoryName"));
                }
                // The activity's copies are what fillData queries with, so they are updated before
                // refreshPage runs.
                mActivity.setSelectedSubCategory(SelectedSubCategory);
                mActivity.setSelectedCategory(SelectedCategory);
                mActivity.setSelectedCategoryName(tvCategory.getText().toString());
                mActivity.setSelectedTags(currentTags);
                // The remove icon marks an active filter; the toggle in ivCategoryClose puts
                // ic_flag back when it clears the category.
                ivCategoryClose.setImageResource(R.drawable.ic_filter_remove);

                refreshPage();
            }
        } else if (requestCode == REQUEST_CODE_TAG) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                currentTags.clear();
                // Copies the returned list into a new ArrayList, so later removals from
                // currentTags do not touch the list taken from the Intent.
                currentTags = new ArrayList<>(data.<Tag>getParcelableArrayListExtra("selectedTags"));

                showTags(currentTags);
                mActivity.setSelectedTags(currentTags);
                refreshPage();
                // With no tags left the chip area hides and the label goes back to the all-tags
                // text.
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

    /**
     * Rebuilds the chip row from scratch, so calling it again does not duplicate chips. Each
     * chip's label gets one space of padding on each side and its view id is the tag's id.
     */
    private void showTags(List<Tag> tags) {
        tagLayout.removeAllViews();
        for (Tag t : tags) {
            ChipView chipView = new ChipView(getActivity());
            chipView.setLabel(" " + t.getTitle() + " ");
            ((TextView) chipView.findViewById(R.id.label)).setTypeface(BaseActivity.font_yekan);
            // Chips start without a delete icon; a tap on a chip makes it deletable and sets the
            // clear icon.
            chipView.setDeletable(false);
            chipView.setPadding(8, 8, 8, 8);
            chipView.setId(t.get_id());

            chipView.setOnDeleteClicked(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Removes the chip first, then looks the tag up by label, since the listener
                    // holds only the chip; if no tag matches, the chip is gone but the filter and
                    // the list stay as they were.
                    tagLayout.removeView(chipView);
                    Tag tag = findTag(chipView.getLabel());
                    if (tag != null) {
                        currentTags.remove(tag);

                        if (currentTags.size() > 0) {
                            txtAllTag.setText(R.string.selected_tags);
                            rl_show_tag.setVisibility(View.VISIBLE);
                        } else {
                            txtAllTag.setText(R.string.all_tags);
                            rl_show_tag.setVisibility(View.GONE);
                        }
                        refreshPage();
                    }
                }
            });

            chipView.setOnChipClicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chipView.setDeletable(true);
                    chipView.setDeleteIcon(getResources().getDrawable(R.drawable.clear_icon_10));
                }
            });

            tagLayout.addView(chipView);
        }
    }

    /**
     * Matches titles with all whitespace removed on both sides, which strips the padding showTags
     * adds to labels. The first tag in currentTags that matches wins, so two titles differing only
     * in spaces resolve to the earlier one; no match returns null.
     */
    private Tag findTag(String label) {
        for (Tag t : currentTags) {
            String tag = t.getTitle().replaceAll("\\s", "");
            String title = label.replaceAll("\\s", "");
            if (tag.equals(title)) {
                return t;
            }
        }
        return null;
    }

    /**
     * Reload entry point after the activity's filters change; here it runs after the category
     * result, the tag result, a chip deletion and clearing the category. For report 0 the header
     * and both menus end up visible; for report 4 the header shows but the menus hide.
     */
    public void refreshPage() {
        if (mActivity.getSelectedReport() == 2
                || mActivity.getSelectedReport() == 3)
            vHederPrev.setVisibility(View.GONE);
        else if (mActivity.getSelectedReport() != 1)
            vHederPrev.setVisibility(View.VISIBLE);
        else vHederPrev.setVisibility(View.GONE);
        if (mActivity.getSelectedReport() == 4) {
            llTopMenu.setVisibility(View.GONE);
            ll_top_main.setVisibility(View.GONE);
        } else if (mActivity.getSelectedReport() != 1) {
            llTopMenu.setVisibility(View.VISIBLE);
            ll_top_main.setVisibility(View.VISIBLE);
        } else {
            llTopMenu.setVisibility(View.GONE);
            ll_top_main.setVisibility(View.GONE);
        }
        fillData();
    }

    /**
     * Report 2 branches to the per-account list and skips all date queries. Otherwise it computes
     * five pairs of bounds from the current time, asks getValueFromDB for income and outcome with
     * the activity's category, subcategory and tags, stores them per row and rebinds lvList.
     */
    private void fillData() {
        if (mActivity.getSelectedReport() == 2) {
            FillDataForAccount();
            return;
        }

        // A category name held by the activity is shown again here, so the label survives the view
        // being recreated.
        if (mActivity.getSelectedCategoryName() != null && !mActivity.getSelectedCategoryName().equals("")) {
            tvCategory.setText(mActivity.getSelectedCategoryName());
            ivCategoryClose.setVisibility(View.VISIBLE);
        }

        // dba stays open across all ten queries below and is closed before the list is rebound.
        dba.open();
        java.util.Date date = new java.util.Date();

        Calendar today = Calendar.getInstance();
        Calendar todayNight = Calendar.getInstance();
        today.setTime(date);
        todayNight.setTime(date);
        todayNight.set(Calendar.HOUR_OF_DAY, 0);
        todayNight.set(Calendar.MINUTE, 0);
        todayNight.set(Calendar.SECOND, 0);
        todayNight.set(Calendar.MILLISECOND, 0);
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);

        // ToDay and ToNight are both today's midnight; the StartDate and EndDate taken from them
        // are overwritten by the date-range block further down.
        java.util.Date ToDay = new java.util.Date(today.getTimeInMillis());
        java.util.Date ToNight = new java.util.Date(todayNight.getTimeInMillis());
        CivilDate Today = new CivilDate(ToDay.getTime());
        PersianDate persianDate = DateConverter.civilToPersian(Today);
        StartDate = ToDay.getTime();
        EndDate = ToNight.getTime();
        // Today's row queries from this midnight to the next, one calendar day later.
        Calendar nextDay = Calendar.getInstance();
        nextDay.setTime(ToDay);
        nextDay.add(Calendar.DATE, 1);

        long income = getValueFromDB(ToDay.getTime(), nextDay.getTimeInMillis(), mActivity.INCOME_TYPE, mActivity.getSelectedCategory(), mActivity.getSelectedSubCategory(), mActivity.getSelectedTags());
        long outcome = getValueFromDB(ToDay.getTime(), nextDay.getTimeInMillis(), mActivity.OUTCOME_TYPE, mActivity.getSelectedCategory(), mActivity.getSelectedSubCategory(), mActivity.getSelectedTags());
        incomeOutcomePrices[0].income = income;
        incomeOutcomePrices[0].outcome = outcome;

        // FOR THIS WEEK
        Calendar sunday = Calendar.getInstance();
        sunday.setTime(ToDay);

        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, and Saturday is mapped to 0. So Sunday
        // rewinds 1 day and Friday (6) rewinds 6 days, both to the Saturday before, while Saturday
        // stays where it is.
        int dow = today.get(Calendar.DAY_OF_WEEK);
        if (dow == Calendar.SATURDAY)
            dow = 0;
        int daysToSubtract = -1 * dow;
        sunday.add(Calendar.DATE, daysToSubtract); //rewind to the start of the week (Saturday)
        // The week's end bound is the next Saturday's midnight, seven days after the start.
        Calendar saturday = Calendar.getInstance();
        saturday.setTimeInMillis(sunday.getTimeInMillis());
        saturday.add(Calendar.DAY_OF_WEEK, 7); // one week later

        JalaliCalendar jalaliCalendar1 = new JalaliCalendar();
        // The week bound strings are only used for row 1's date label.
        startDateThisWeek = jalaliCalendar1.getJalaliDate(sunday.getTime()); //week start
        JalaliCalendar jalaliCalendar2 = new JalaliCalendar();
        endDateThisWeek = jalaliCalendar2.getJalaliDate(saturday.getTime()); //week end


        long incomeThisWeek = getValueFromDB(sunday.getTimeInMillis(), saturday.getTimeInMillis(), mActivity.INCOME_TYPE, mActivity.getSelectedCategory(), mActivity.getSelectedSubCategory(), mActivity.getSelectedTags());
        long outcomeThisWeek = getValueFromDB(sunday.getTimeInMillis(), saturday.getTimeInMillis(), mActivity.OUTCOME_TYPE, mActivity.getSelectedCategory(), mActivity.getSelectedSubCategory(), mActivity.getSelectedTags());
        incomeOutcomePrices[1].income = incomeThisWeek;
        incomeOutcomePrices[1].outcome = outcomeThisWeek;

        // FOR THIS MONTH
        Calendar thisMonthStart = Calendar.getInstance();
        thisMonthStart.setTime(ToDay);
        // Uses the Persian day of month: on Persian day 15, 14 days are subtracted, landing on the
        // 1st of the Persian month at midnight.
        int dim = persianDate.getDayOfMonth(); //day in month
        int monthDaysToSubtract = -1 * (dim - 1);
        thisMonthStart.add(Calendar.DAY_OF_MONTH, monthDaysToSubtract);
        Calendar thisMonthEnd = Calendar.getInstance();
        thisMonthEnd.setTimeInMillis(thisMonthStart.getTimeInMillis());
        GalrebexCalendar jalaliThisMonthEnd = new GalrebexCalendar(thisMonthEnd.get(Calendar.YEAR), thisMonthEnd.get(Calendar.MONTH)+1, thisMonthEnd.get(Calendar.DAY_OF_MONTH));
        // Advancing the Persian month by one with day 1 gives the first day of the next Persian
        // month as the end bound. GalrebexCalendar's month is 1-based here (+1 going in), so it is
        // turned back into Calendar's 0-based month below; the time stays at midnight from
        // thisMonthStart.
        jalaliThisMonthEnd.setIranianDate(jalaliThisMonthEnd.getIranianYear(), jalaliThisMonthEnd.getIranianMonth()+1, 1);
        thisMonthEnd.set(jalaliThisMonthEnd.getGregorianYear(), jalaliThisMonthEnd.getGregorianMonth()-1, jalaliThisMonthEnd.getGregorianDay());

        long incomeThisMonth = getValueFromDB(thisMonthStart.getTimeInMillis(), thisMonthEnd.getTimeInMillis(), mActivity.INCOME_TYPE, mActivity.getSelectedCategory(), mActivity.getSelectedSubCategory(), mActivity.getSelectedTags());
        long outcomeThisMonth = getValueFromDB(thisMonthStart.getTimeInMillis(), thisMonthEnd.getTimeInMillis(), mActivity.OUTCOME_TYPE, mActivity.getSelectedCategory(), mActivity.getSelectedSubCategory(), mActivity.getSelectedTags());
        incomeOutcomePrices[2].income = incomeThisMonth;
        incomeOutcomePrices[2].outcome = outcomeThisMonth;

        // A fresh PersianDate for today is moved to day 1 of month 1, giving the first day of the
        // current Persian year, which is then converted back to a civil date.
        PersianDate firstDayThisYear = DateConverter.civilToPersian(Today);
        firstDayThisYear.setDayOfMonth(1);
        firstDayThisYear.setMonth(1);
        CivilDate fdty = DateConverter.persianToCivil(firstDayThisYear);

        Calendar startOfThisYear = Calendar.getInstance();
        // CivilDate months are 1-based, hence the -1. This six-argument set does not touch
        // MILLISECOND, so it is cleared apart.
        startOfThisYear.set(fdty.getYear(), fdty.getMonth() - 1, fdty.getDayOfMonth(), 0, 0, 0);
        startOfThisYear.set(Calendar.MILLISECOND, 0);
        Calendar endOfThisYear = Calendar.getInstance();
        endOfThisYear.setTimeInMillis(startOfThisYear.getTimeInMillis());
        // The end bound is Persian 1st of month 1 of the next Persian year.
        GalrebexCalendar nextYear = new GalrebexCalendar(fdty.getYear(), fdty.getMonth(), fdty.getDayOfMonth());
        nextYear.setIranianDate(nextYear.getIranianYear() + 1, 1, 1);
        endOfThisYear.set(nextYear.getGregorianYear(), nextYear.getGregorianMonth() - 1, nextYear.getGregorianDay());

        long incomeThisYear = getValueFromDB(startOfThisYear.getTimeInMillis(), endOfThisYear.getTimeInMillis(), mActivity.INCOME_TYPE, mActivity.getSelectedCategory(), mActivity.getSelectedSubCategory(), mActivity.getSelectedTags());
        long outcomeThisYear = getValueFromDB(startOfThisYear.getTimeInMillis(), endOfThisYear.getTimeInMillis(), mActivity.OUTCOME_TYPE, mActivity.getSelectedCategory(), mActivity.getSelectedSubCategory(), mActivity.getSelectedTags());
        incomeOutcomePrices[3].income = incomeThisYear;
        incomeOutcomePrices[3].outcome = outcomeThisYear;

        // The range row defaults to the whole current day: StartDate at 00:00:00.000 and EndDate
        // at 23:59:59, with milliseconds still 0 from the first set.
        java.util.Date DateNow = new java.util.Date();
        Calendar selectedDateStart = Calendar.getInstance();
        selectedDateStart.setTime(DateNow);
        selectedDateStart.set(Calendar.HOUR_OF_DAY, 0);
        selectedDateStart.set(Calendar.MINUTE, 0);
        selectedDateStart.set(Calendar.SECOND, 0);
        selectedDateStart.set(Calendar.MILLISECOND, 0);
        java.util.Date Start = new java.util.Date(selectedDateStart.getTimeInMillis());
        StartDate = Start.getTime();

        selectedDateStart.set(Calendar.HOUR_OF_DAY, 23);
        selectedDateStart.set(Calendar.MINUTE, 59);
        selectedDateStart.set(Calendar.SECOND, 59);

        java.util.Date End = new java.util.Date(selectedDateStart.getTimeInMillis());
        EndDate = End.getTime();

        long incomeDaterange = getValueFromDB(StartDate, EndDate, mActivity.INCOME_TYPE, mActivity.getSelectedCategory(), mActivity.getSelectedSubCategory(), mActivity.getSelectedTags());
        long outcomeDaterange = getValueFromDB(StartDate, EndDate, mActivity.OUTCOME_TYPE, mActivity.getSelectedCategory(), mActivity.getSelectedSubCategory(), mActivity.getSelectedTags());
        incomeOutcomePrices[4].income = incomeDaterange;
        incomeOutcomePrices[4].outcome = outcomeDaterange;
        dba.close();

        // With no list view the sums are still computed, only not shown.
        if (lvList != null) {
            lvList.setDividerHeight(ReportUtils.dpToPX(mActivity, 0));
            // A new adapter on each fill, so getView rereads incomeOutcomePrices and the week
            // strings.
            lvList.setAdapter(getAdapterListLeft());
            lvList.setOnItemClickListener(getListItemListener());
        }
    }

    /**
     * Totals each account's balance via GetSumFromAccount and groups them into five slots: bank,
     * cash, person balances above zero, person balances below zero, and a Tashilat slot that is
     * only ever set to 0. Person accounts at 200, -50 and 0 give slot 2 = 200 and slot 3 = -50;
     * the zero lands in neither, and accounts of any other type are skipped.
     */
    protected void FillDataForAccount() {
        String[] mAccountTitles = getResources().getStringArray(R.array.AccountTypesForReport);
        dba.open();
        List<Account> accounts = dba.GetAllAccounts();
        long[] sumAccountType = new long[5];
        List<Long> accSums = new ArrayList<Long>();
        for (int i = 0; i < accounts.size(); i++) {
            // Sums are gathered first into a list aligned by index with accounts, then read back
            // in the second loop.
            accSums.add(dba.GetSumFromAccount(accounts.get(i)));
        }
        // group accounts sum with their types

        for (int i = 0; i < accounts.size(); i++) {
            if (accounts.get(i).getType() == BaseActivity.ACCOUNT_TYPE_BANK) {
                sumAccountType[0] += accSums.get(i);
            } else if (accounts.get(i).getType() == BaseActivity.ACCOUNT_TYPE_CASH) {
                sumAccountType[1] += accSums.get(i);
            } else if (accounts.get(i).getType() == BaseActivity.ACCOUNT_TYPE_PERSON) {
                if (accSums.get(i) > 0)
                    sumAccountType[2] += accSums.get(i);
                if (accSums.get(i) < 0)
                    sumAccountType[3] += accSums.get(i);
            } else if (accounts.get(i).getType() == BaseActivity.ACCOUNT_TYPE_Tashilat) {
                sumAccountType[4] = 0;
            }
        }
        dba.close();
        if (lvList != null) {
            lvList.setDividerHeight(ReportUtils.dpToPX(mActivity, 1));
            ShowAccountsArrayAdapter adapter = new ShowAccountsArrayAdapter(mActivity, R.layout.lst_report_summary_account, mAccountTitles, sumAccountType);
            lvList.setAdapter(adapter);
            lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Each row click pushes 0 onto the activity's fragment stack and opens the
                    // summary for that account-type position.
                    mActivity.getSequentFragmentOpen().push(0);
                    mActivity.gotoSummaryAccountInType(position, true);
                }
            });
        }
    }

    /**
     * Picks the query by selected report: 0 filters by category, subcategory and tags; 1 uses the
     * location-based sum with category and subcategory; 3 sums across category types and ignores
     * the filters; 4 filters by tags only. Any other report, including 2, returns 0. dba must
     * already be open.
     */
    private long getValueFromDB(long sd, long ed, int incomeOutcomeMode, long category, long subCategory, List<Tag> tags) {
        if (mActivity.getSelectedReport() == 0) {
            return dba.getSumAmountTransactionWithoutTransferNormalByCategoryAndTagWithFilterDate(sd, ed, incomeOutcomeMode, category, subCategory, tags);
        } else if (mActivity.getSelectedReport() == 1) {
            return dba.getSumAmountTransactinWithOutTransferNormalByCategoryWithLocation(sd, ed, incomeOutcomeMode, category, subCategory);
        } else if (mActivity.getSelectedReport() == 3) {
            return getSumAmount(sd, ed, incomeOutcomeMode);
        } else if (mActivity.getSelectedReport() == 4) {
            return dba.getSumAmountTransactionWithoutTransferNormalByTagsWithFilterDate(sd, ed, incomeOutcomeMode, tags);
        }

        return 0;
    }

    /**
     * Adds the second element of each row of the per-category list, plus an appended row holding
     * -1 first and the non-archived sum for the type second. Rows ending in 100 and 50 with an
     * appended 30 give 180. The add changes the list dba returned, so that list must be
     * modifiable.
     */
    private long getSumAmount(long sd, long ed, int incomeOutcomeMode) {
        List<long[]> list = dba.getAllSumAmountTransactionWithOutTransferNormalByCategoryType(sd, ed, incomeOutcomeMode);
        long[] dummyArray = new long[2];
        dummyArray[0] = -1;
        dummyArray[1] = dba.getSumAmountTransactionWithOutTransferNormalByCategoryOnlyType(sd, ed, incomeOutcomeMode, BaseActivity.IS_NOT_Archive);
        list.add(dummyArray);
        long sum = 0;
        for (int i = 0; i < list.size(); i++) {
            sum += list.get(i)[1];
        }

        return sum;
    }

    /**
     * Returns -1 when no category filter is set.
     */
    public int getSelectedCategory() {
        return SelectedCategory;
    }

    public long getSelectedSubCategory() {
        return SelectedSubCategory;
    }

    /**
     * Income and outcome totals for one list row, written by fillData and formatted by getView.
     */
    class IncomeOutcomePrice {
        long income;
        long outcome;
    }

    /**
     * One row per title; getItem and getItemId return placeholders, so click handling relies on
     * position alone.
     */
    private BaseAdapter getAdapterListLeft() {
        BaseAdapter adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return titleLeftList.length;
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
            public View getView(int position, View v, ViewGroup parent) {
                // holder is a single field shared by all rows and is reassigned on every getView
                // call. The date callback below writes to the holder of the row it was created
                // for.
                holder = new Holder();
                // Row views are inflated once and their Holder kept as the view's tag, so recycled
                // rows reuse the looked-up child views.
                if (v == null) {
                    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = inflater.inflate(R.layout.lst_reportlist_main_tablet, parent, false);

                    holder.tvTitle = (TextView) v.findViewById(R.id.rowlayoutReportsLeftList_tvTitle);
                    holder.tvDate = (TextView) v.findViewById(R.id.rowlayoutReportsLeftList_tvDate);
                    holder.tvIncome = (TextView) v.findViewById(R.id.lstReportListMainTablet_tvIncome);
                    holder.tvOutCome = (TextView) v.findViewById(R.id.lstReportListMainTablet_tvOutcome);
                    holder.tv_dateFrom = v.findViewById(R.id.tv_from_date);
                    holder.tv_dateTo = v.findViewById(R.id.tv_to_date);
                    holder.ll_top_date_from = v.findViewById(R.id.ll_top_det_right);
                    holder.ll_top_date_to = v.findViewById(R.id.ll_top_det);
                    v.setTag(holder);
                } else {
                    holder = (Holder) v.getTag();
                }
                // rowHolder pins this row's holder for the callbacks below, since the holder field
                // changes on the next getView call.
                final Holder rowHolder = holder;
                holder.tvTitle.setText(titleLeftList[position]);
                // Amounts use Locale.US grouping, so 1234567 shows as 1,234,567 followed by the
                // currency unit.
                holder.tvIncome.setText(String.format(Locale.US, "%,d", incomeOutcomePrices[position].income) + " " + mActivity.CurencyUnit);
                holder.tvOutCome.setText(String.format(Locale.US, "%,d", incomeOutcomePrices[position].outcome) + " " + mActivity.CurencyUnit);
                /**
                 *Date From CallBack
                 */
                PersianCalendar.InterfacePersianCalendar mlistener = new PersianCalendar.InterfacePersianCalendar() {

                    @Override
                    public void OnClickPersianCalendar(long timeInMillis) {
                        Holder holder = rowHolder;
                        // One listener serves both pickers; RequestCode, set when a picker opens,
                        // decides which bound the picked day replaces.
                        if (RequestCode == FROM_DATEPICKER_REQUEST_CODE) {


                            // The start bound clears hours, minutes and seconds but keeps whatever
                            // milliseconds timeInMillis carried.
                            Calendar cDate = Calendar.getInstance();
                            cDate.setTimeInMillis(timeInMillis);

                            //set date in current date with time = 0:0:0;
                            cDate.set(Calendar.HOUR_OF_DAY, 0);
                            cDate.set(Calendar.MINUTE, 0);
                            cDate.set(Calendar.SECOND, 0);
                            PersianDate persianDate = DateConverter.civilToPersian(new CivilDate(cDate));
                            sd = cDate.getTimeInMillis();
                            StartDate = sd;


                            // Totals are recomputed only once an end bound exists (EndDate above
                            // 0); fillData always sets one, so in practice they are.
                            if (EndDate > 0) {
                                dba.open();
                                long income = getValueFromDB(StartDate, EndDate, mActivity.INCOME_TYPE, mActivity.getSelectedCategory(), mActivity.getSelectedSubCategory(), mActivity.getSelectedTags());

                                long outcome = getValueFromDB(StartDate, EndDate, mActivity.OUTCOME_TYPE, mActivity.getSelectedCategory(), mActivity.getSelectedSubCategory(), mActivity.getSelectedTags());

                                holder.tvIncome.setText(String.format(Locale.US, "%,d", income) + " " + mActivity.CurencyUnit);
                                holder.tvOutCome.setText(String.format(Locale.US, "%,d", outcome) + " " + mActivity.CurencyUnit);
                                dba.close();
                            }

                            // Only this row's texts change; incomeOutcomePrices[4] keeps the
                            // fillData values, so a later rebind of the list shows those again.
                            holder.tv_dateFrom.setText(persianDate.getDayOfMonth() + " " + persianDate.getMonthName() + " " + persianDate.getYear());
                        } else if (RequestCode == TO_DATEPICKER_REQUEST_CODE) {
                            Calendar cDate = Calendar.getInstance();
                            cDate.setTimeInMillis(timeInMillis);

                            //set date in current date with time = 23:59:59;
                            cDate.set(Calendar.HOUR_OF_DAY, 23);
                            cDate.set(Calendar.MINUTE, 59);
                            cDate.set(Calendar.SECOND, 59);
                            PersianDate persianDate = DateConverter.civilToPersian(new CivilDate(cDate));
                            ed = cDate.getTimeInMillis();
                            long newTimeInMillis = Calendar.getInstance().getTimeInMillis();
                            EndDate = ed;
                            // The end pick always recomputes with the current StartDate, whichever
                            // order the two bounds were picked in.
                            dba.open();
                            long income = getValueFromDB(StartDate, EndDate, mActivity.INCOME_TYPE, mActivity.getSelectedCategory(), mActivity.getSelectedSubCategory(), mActivity.getSelectedTags());
                            long outcome = getValueFromDB(StartDate, EndDate, mActivity.OUTCOME_TYPE, mActivity.getSelectedCategory(), mActivity.getSelectedSubCategory(), mActivity.getSelectedTags());
                            dba.close();
                            holder.tvIncome.setText(String.format(Locale.US, "%,d", income) + " " + mActivity.CurencyUnit);
                            holder.tvOutCome.setText(String.format(Locale.US, "%,d", outcome) + " " + mActivity.CurencyUnit);
                            holder.tv_dateTo.setText(persianDate.getDayOfMonth() + " " + persianDate.getMonthName() + " " + persianDate.getYear());
                        }

                    }
                };
                /**
                 * Click from button in TextView from
                 */
                holder.ll_top_date_from.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Calendar MiladiDate = Calendar.getInstance();
                        PersianDate todayPersian = DateConverter.civilToPersian(new CivilDate(MiladiDate));
                        Calendar cDate = Calendar.getInstance();
                        cDate.setTime(FragmentReportsMain.GetDate);
                        //set date in current date with time = 0:0:0;
                        cDate.set(Calendar.HOUR_OF_DAY, 0);
                        cDate.set(Calendar.MINUTE, 0);
                        cDate.set(Calendar.SECOND, 0);
                        cDate.set(Calendar.MILLISECOND, 0);


                        // Shift is the offset ServiceTools.getShift gives between today and
                        // GetDate; it is passed with the start time to the dialog.
                        int Shift = ServiceTools.getShift(todayPersian, DateConverter.civilToPersian(new CivilDate(cDate)));
                        RequestCode = FROM_DATEPICKER_REQUEST_CODE;
                        DialogCalendarFrom = new PersianCalendar(getActivity(), getFragmentManager(), getResources().getColor(R.color.default_galrebex_color), Shift, cDate.getTimeInMillis(), ll_Main, mlistener, ModeDevice, 9);
                        DialogCalendarFrom.ShowDialog();
                    }
                });
                /**
                 * Click from button in TextView to
                 */
                holder.ll_top_date_to.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Calendar MiladiDate = Calendar.getInstance();
                        PersianDate todayPersian = DateConverter.civilToPersian(new CivilDate(MiladiDate));
                        Calendar cDate = Calendar.getInstance();
                        cDate.setTime(FragmentReportsMain.GetDate);
                        //set date in current date with time = 23:59:59;
                        cDate.set(Calendar.HOUR_OF_DAY, 23);
                        cDate.set(Calendar.MINUTE, 59);
                        cDate.set(Calendar.SECOND, 59);
                        cDate.set(Calendar.MILLISECOND, 0);
                        int Shift = ServiceTools.getShift(todayPersian, DateConverter.civilToPersian(new CivilDate(cDate)));

                        RequestCode = TO_DATEPICKER_REQUEST_CODE;
                        DialogCalendarTo = new PersianCalendar(getActivity(), getFragmentManager(), getResources().getColor(R.color.default_galrebex_color), Shift, cDate.getTimeInMillis(), ll_Main, mlistener, ModeDevice, 9);
                        DialogCalendarTo.ShowDialog();
                    }
                });
                // Row 0 shows the activity's year/month/day, row 1 the week strings in end - start
                // order, row 2 the month name and row 3 the year.
                switch (position) {
                    case 0:
                        holder.tvDate.setText(mActivity.getCurrentYear() + "/" +
                                mActivity.getCurrentMonth() + "/" +
                                mActivity.getCurrentDay());
                        break;
                    case 1:
                        holder.tvDate.setText(endDateThisWeek + " - " + startDateThisWeek);
                        break;
                    case 2:
                        holder.tvDate.setText(monthName[mActivity.getCurrentMonth() - 1]);
                        break;
                    case 3:
                        holder.tvDate.setText(mActivity.getCurrentYear() + "");
                        break;
                    case 4:
                        // The text reads the EndDate string first, then StartDate, matching the
                        // week row's order; the local names are the other way round.
                        final String endDate = new JalaliCalendar().getJalaliDate(new java.util.Date(StartDate));
                        String startDate = new JalaliCalendar().getJalaliDate(new java.util.Date(EndDate));
                        holder.tvDate.setText(startDate + " - " + endDate);
                        // Only row 4 shows the from and to pickers, and both labels start at the
                        // activity's current date.
                        holder.ll_top_date_from.setVisibility(View.VISIBLE);
                        holder.ll_top_date_to.setVisibility(View.VISIBLE);
                        holder.tv_dateFrom.setText(mActivity.getCurrentDay() + " " + monthName[mActivity.getCurrentMonth() - 1] + " " + mActivity.getCurrentYear());
                        holder.tv_dateTo.setText(mActivity.getCurrentDay() + " " + monthName[mActivity.getCurrentMonth() - 1] + " " + mActivity.getCurrentYear());


                        break;
                }

                return v;
            }
        };
        return adapter;
    }

    /**
     * Cached child views of one list row, stored as that row view's tag.
     */
    class Holder {
        TextView tvTitle, tvDate, tvIncome, tvOutCome;
        TextView tv_dateFrom, tv_dateTo;
        LinearLayout ll_top_date_from, ll_top_date_to;
    }
}
