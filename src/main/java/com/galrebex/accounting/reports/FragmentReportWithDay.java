/*
 * Shows the inherited transaction list inside a report layout that adds a date header, back
 * controls and one-day step arrows, and requires the host activity to be an Act_reports_Tablet.
 * Each arrow click reads the day from the header text, converts it from Jalali to Gregorian, sets
 * the list's start and end dates, writes the new day back to the header and refreshes the list. In
 * range-date mode the arrows are hidden and the header shows the whole range instead. The back
 * controls reset the "KeyReport" position state and return to the page on top of the activity's
 * open-page stack. After a configuration change it reapplies the configuration and, for some popup
 * actions, broadcasts the screen bounds of the remembered list row.
 */
package com.galrebex.accounting.reports;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galrebex.accounting.Act_reports_Tablet;
import com.galrebex.accounting.BaseActivity;
import com.galrebex.accounting.R;
import com.galrebex.accounting.common.PositionManager;
import com.galrebex.accounting.common.ServiceTools;
import com.galrebex.accounting.fragment.TransactionListFragment;
import com.galrebex.accounting.widget.AnimatedExpandableListView;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class FragmentReportWithDay extends TransactionListFragment
{
    private Act_reports_Tablet mActivity;
    private View ivDateForward, ivDateBack;
    private LinearLayout ll_right_chevron, ll_left_chevron;

    /**
     * The mode is written into the caller's own bundle, and that same bundle becomes the
     * arguments, so the caller sees the added MODE_DEVICE key; passing null throws a
     * NullPointerException at putInt.
     */
    public static FragmentReportWithDay newInstance(int mode_transaction, Bundle savedInstanceState)
    {
        FragmentReportWithDay fragment_report_date_with_day = new FragmentReportWithDay();

        savedInstanceState.putInt(BaseActivity.MODE_DEVICE, mode_transaction);

        fragment_report_date_with_day.setArguments(savedInstanceState);

        return fragment_report_date_with_day;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        // The cast throws ClassCastException under any other host; onCreateView and all click
        // handlers read mActivity, so they rely on this having run first.
        mActivity = (Act_reports_Tablet) activity;
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // viewMain is null until onCreateView has run, so a change before that is ignored;
        // otherwise the work runs 500 ms later on the view's message queue.
        if (viewMain != null) {
            viewMain.postDelayed(new Runnable() {
                @Override
                public void run() {
                    FragmentReportWithDay.this.ChangConfig();
                    boradCastIntent();
                }
            }, 500);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    /**
     * Null until onCreateView, which is why every use outside it is null-checked.
     */
    private TextView tvDate;
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser)
        {
            // In range-date mode the header keeps its range label; in other modes it is reset to
            // the activity's current year, month and day joined by slashes.
            if(tvDate != null && mActivity != null && Mode_Report != BaseActivity.MODE_RangeDate)
                tvDate.setText(mActivity.getCurrentYear() + "/" + mActivity.getCurrentMonth() + "/" + mActivity.getCurrentDay());

            refreshShowView();
        }
    }

    @Override
    public void RefreshView()
    {
        // Visibility is updated before the superclass refresh runs.
        refreshShowView();

        super.RefreshView();
    }

    /**
     * The header and both arrows show only in the date-and-category filter mode and are GONE in
     * all others; each view is null-checked because this also runs from setUserVisibleHint, which
     * can come before the views exist.
     */
    public void refreshShowView()
    {
        if(TRANSACTIONS_MODE == BaseActivity.TRANSACTIONS_MODE_FILTER_BY_DATE_AND_CATEGORY)
        {
            if(tvDate != null)
                tvDate.setVisibility(View.VISIBLE);
            if(ivDateBack != null)
                ivDateBack.setVisibility(View.VISIBLE);
            if(ivDateForward != null)
                ivDateForward.setVisibility(View.VISIBLE);
        }
        else
        {
            if(tvDate != null)
                tvDate.setVisibility(View.GONE);
            if(ivDateBack != null)
                ivDateBack.setVisibility(View.GONE);
            if(ivDateForward != null)
                ivDateForward.setVisibility(View.GONE);
        }
    }

    private View viewMain;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_report_date_with_day, container, false);

        ((LinearLayout) view.findViewById(R.id.fragmentReportDate_llMain)).addView((viewMain = super.onCreateView(inflater, container, savedInstanceState)));

        view.findViewById(R.id.layoutReportDate_ivBack).setOnClickListener(getBackListener());

        ((TextView) view.findViewById(R.id.layoutReportDate_tvBack)).setOnClickListener(getBackListener());

        tvDate = (TextView) view.findViewById(R.id.layoutReportDate_tvHeder);
        // The header text is the only record of the shown day; both arrow handlers parse it back.
        tvDate.setText(mActivity.getCurrentYear() + "/" + mActivity.getCurrentMonth() + "/" + mActivity.getCurrentDay());

        // Both click handlers share these two objects; calendar is reset from the header on every
        // click, so earlier clicks leave nothing behind in it.
        final JalaliCalendar persianCalendar = new JalaliCalendar();
        final Calendar calendar = Calendar.getInstance();

        ivDateForward = view.findViewById(R.id.layoutReportDate_ivDateForward);
        ivDateBack = view.findViewById(R.id.layoutReportDate_ivDateBack);
        ll_left_chevron = view.findViewById(R.id.ll_left_chevron);
        ll_right_chevron = view.findViewById(R.id.ll_right_chevron);

        ivDateForward.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // This assumes the header holds a single Jalali date; in range-date mode the
                // arrows are hidden, so the range label is never parsed here.
                Date date = persianCalendar.getGregorianDate(tvDate.getText().toString());
                calendar.setTimeInMillis(date.getTime());
                // Trace for a shown day D: start becomes D+1, d holds D+1, end becomes D+2 and the
                // header shows D+1.
                calendar.add(Calendar.DATE, 1);
                setStartDate(calendar.getTimeInMillis());

                Date d = calendar.getTime();

                calendar.add(Calendar.DATE, 1);
                setEndDate(calendar.getTimeInMillis());
                tvDate.setText(persianCalendar.getJalaliDate(d));

                RefreshView();
            }
        });

        ivDateBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Date date = persianCalendar.getGregorianDate(tvDate.getText().toString());
                calendar.setTimeInMillis(date.getTime());
                // Trace for a shown day D: end becomes D, start becomes D-1 and the header shows
                // D-1.
                setEndDate(date.getTime());
                calendar.add(Calendar.DATE, -1);
                setStartDate(calendar.getTimeInMillis());

                Date d = calendar.getTime();
                tvDate.setText(persianCalendar.getJalaliDate(d));

                RefreshView();
            }
        });

        refreshShowView();
        // Runs after refreshPage-style visibility setup, so in range mode the chevron containers
        // are hidden and the header is replaced by a label built from the inherited StartDate and
        // EndDate converted to Jalali.
        if (Mode_Report==BaseActivity.MODE_RangeDate) {
            JalaliCalendar.YearMonthDate convert = JalaliCalendar.getJalaliDate(StartDate);
            JalaliCalendar.YearMonthDate convert1 = JalaliCalendar.getJalaliDate(EndDate);
            ll_left_chevron.setVisibility(View.GONE);
            ll_right_chevron.setVisibility(View.GONE);

            tvDate.setText("از تاریخ  " +convert+  " تا تاریخ  "+convert1);


        }
        return view;
    }

    private View.OnClickListener getBackListener()
    {
        return new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The saved position is reset even when the stack is empty; the page change only
                // happens when there is something to pop.
                PositionManager.setDefaultHashmap("KeyReport");
                if (!mActivity.getSequentFragmentOpen().empty())
                    mActivity.changeFragmentCurrentItem(mActivity.getSequentFragmentOpen().pop(), false);
            }
        };
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
	private void boradCastIntent() {
        // The broadcast only happens when the last "KeyReport" popup action was edit or
        // show-location.
        if (PositionManager.getLastPopupClick("KeyReport").equals("btnEditTransaction") || PositionManager.getLastPopupClick("KeyReport").equals("btnShowLocationTransaction")) {
            viewMain.findViewById(R.id.lstExpandTransactions).postDelayed(new Runnable() {
                @Override
                public void run() {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The group and child positions saved under "KeyReport" identify which
                            // row to measure; if no view comes back for them, nothing is
                            // broadcast.
                            final int childPos = PositionManager.getPositionChildExpandList("KeyReport");
                            final int groupPos = PositionManager.getPositionGroupExpandList("KeyReport");

                            View view = ServiceTools.getChildViewExpand((AnimatedExpandableListView)
                                    viewMain.findViewById(R.id.lstExpandTransactions), groupPos, childPos);
                            if (view != null) {
                                LinearLayout llItem = (LinearLayout) view.findViewById(R.id.item);

                                int[] location = new int[]{ServiceTools.getRelativeLeft(llItem), ServiceTools.getRelativeTop(llItem)};

                                // Keys 1 to 4 hold left, top, width and height of the row's item
                                // layout, in that order.
                                HashMap<Integer, Integer> hashmap = new HashMap<>();
                                hashmap.put(1, location[0]);
                                hashmap.put(2, location[1]);
                                hashmap.put(3, llItem.getWidth());
                                hashmap.put(4, llItem.getHeight());

                                Intent intent = new Intent();
                                intent.setAction("custom_layout");
                                // The activity's key constant names the extra; the local broadcast
                                // manager delivers it only inside this app's process.
                                intent.putExtra(Act_reports_Tablet.__Key_hashmap_custom_layout, hashmap);

                                LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
                            }
                        }
                    });
                    FragmentReportWithDay.this.onCreate(null);
                }
            }, 100);
        }
    }
}
