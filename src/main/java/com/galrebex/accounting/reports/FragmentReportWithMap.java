/*
 * Draws the transactions of a time window on a Google map and lets the user step that window by
 * one year, month, week or day. The window, zoom and report mode come from a JSON string under the
 * "baseData" argument. Once the map is ready, a ReportsMapView is built around it, and refreshPage
 * then rewrites the header for the report mode and asks that view to redraw for the current
 * window. The fragment forwards lifecycle calls to its MapView and is retained, so its fields
 * outlive activity recreation while the views are rebuilt. Tapping a marker's info window opens
 * the transaction list for the transactions behind it.
 */
package com.galrebex.accounting.reports;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.galrebex.accounting.Act_reports_Tablet;
import com.galrebex.accounting.BaseActivity;
import com.galrebex.accounting.R;
import com.galrebex.accounting.common.Transaction;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class FragmentReportWithMap extends Fragment implements OnMapReadyCallback
{
    private View view;
    private Act_reports_Tablet mActivity;

    /**
     * reportMode chooses both the header format and the step size; startDate and endDate are epoch
     * milliseconds handed to the map view and JalaliCalendar.
     */
    private int reportMode;
    private long startDate;
    private long endDate;
    private float zoom;
    /**
     * Filled in onCreateView and indexed by the Jalali month number in refreshPage.
     */
    private String[] monthName;

    private MapView mvMap;
    private TextView tvDate;
    private LinearLayout ll_right_chevron, ll_left_chevron;

    private SupportMapFragment MapFragment;

    /**
     * Stays null until onMapReady, so refreshPage does nothing before then and the back listener
     * checks it before cancelling.
     */
    private ReportsMapView reportsMapView;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // A retained instance keeps startDate, endDate, zoom and reportMode across activity
        // recreation, while onCreateView and onMapReady still rebuild the views and
        // reportsMapView.
        setRetainInstance(true);
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        mActivity = (Act_reports_Tablet) activity;
    }

    /**
     * Becoming visible redraws the page, which only has an effect once the map is ready.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) refreshPage();
        else removeFragmentLayout();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        removeFragmentLayout();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        removeFragmentLayout();
        // MapView requires its host to forward lifecycle calls (onCreate, onResume, onLowMemory,
        // onDestroy). The fragment is retained, so each view's map is destroyed with that view.
        mvMap.onDestroy();
    }
    public void removeFragmentLayout()
    {
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // mvMap is assigned in onCreateView, which runs before onResume in the fragment lifecycle.
        mvMap.onResume();
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();

        mvMap.onLowMemory();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.fragment_report_date_with_map, container, false);

        monthName = mActivity.getResources().getStringArray(R.array.MonthNameCalendarShamsi);
        mvMap = view.findViewById(R.id.map);
        // MapView requires the host's saved state to be passed to its own onCreate before any
        // other use.
        mvMap.onCreate(savedInstanceState);
        tvDate = view.findViewById(R.id.layoutReportDate_tvHeder);
        TextView tvBack = view.findViewById(R.id.layoutReportDate_tvBack);
        ImageView ivDateBack = (ImageView) view.findViewById(R.id.layoutReportDate_ivDateBack);
        ImageView ivDateForward = (ImageView) view.findViewById(R.id.layoutReportDate_ivDateForward);
        ImageView ivBack = view.findViewById(R.id.layoutReportDate_ivBack);
        ll_right_chevron = view.findViewById(R.id.ll_right_chevron);
        ll_left_chevron = view.findViewById(R.id.ll_left_chevron);

        Bundle bundle = getArguments();

        // Without "baseData" the fields keep their previous values, which are zero on a new
        // instance.
        if (bundle != null && bundle.containsKey("baseData"))
            changeBaseData(bundle.getString("baseData"));

        // onMapReady is called later, on the main thread, once the map can be used.
        mvMap.getMapAsync(this);
        tvBack.setOnClickListener(getBackListener());
        ivBack.setOnClickListener(getBackListener());

        ivDateBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                refreshPageWithChangeDate(false);
            }
        });

        ivDateForward.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                refreshPageWithChangeDate(true);
            }
        });

        return view;
    }

    public View.OnClickListener getBackListener()
    {
        return new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Any running map task is cancelled before leaving, so it does not keep working
                // for a page that is gone.
                if (reportsMapView != null)
                    reportsMapView.CancelTask();

                // The previous page index is popped off the activity's stack and shown.
                mActivity.changeFragmentCurrentItem(mActivity.getSequentFragmentOpen().pop(), false);
            }
        };
    }

    public void changeBaseData(String baseData)
    {
        try
        {
            // A malformed string makes this constructor throw before any field is assigned, so
            // every field keeps its old value and the error is only logged.
            JSONObject jsonObject = new JSONObject(baseData);

            // optLong and optInt return 0 for a missing key, while optDouble returns NaN, so a
            // missing "zoom" leaves zoom as NaN.
            startDate = jsonObject.optLong("startDate");
            endDate = jsonObject.optLong("endDate");
            zoom = (float) jsonObject.optDouble("zoom");
            reportMode = jsonObject.optInt("reportMode");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void refreshPage()
    {
        if (reportsMapView == null)
            return;

        // Only the start date decides the year, month and day headers; the week header also
        // converts endDate.
        JalaliCalendar.YearMonthDate startYmd = JalaliCalendar.getJalaliDate(startDate);

        // The header text depends on the mode. A mode not listed here leaves the header text as it
        // was, but the map is still redrawn. The chevrons are shown again unless the mode is a range.
        ll_left_chevron.setVisibility(View.VISIBLE);
        ll_right_chevron.setVisibility(View.VISIBLE);
        if (reportMode == BaseActivity.MODE_YEAR)
            tvDate.setText("" + startYmd.getYear());
        else if (reportMode == BaseActivity.MODE_MONTH)
            tvDate.setText(monthName[startYmd.getMonth()]);
        else if (reportMode == BaseActivity.MODE_DAY)
                tvDate.setText(startYmd.toString());
        else if (reportMode == BaseActivity.MODE_WEEK)
        {
            JalaliCalendar.YearMonthDate endYmd = JalaliCalendar.getJalaliDate(endDate);

            // The week header puts the end date first, then the start date.
            tvDate.setText(endYmd.toString() + " - " + startYmd.toString());
        }else if (reportMode == BaseActivity.MODE_RangeDate)
        {
            ll_left_chevron.setVisibility(View.GONE);
            ll_right_chevron.setVisibility(View.GONE);
            tvDate.setText("از تاریخ  " +JalaliCalendar.getJalaliDate(startDate).toString()+  " تا تاریخ  "+JalaliCalendar.getJalaliDate(endDate).toString());

        }

        // The map is redrawn for the current window and zoom in every mode, whether or not the
        // header changed.
        reportsMapView.changeMapView(startDate, endDate, zoom);
    }

    private void refreshPageWithChangeDate(boolean isForward)
    {
        // The Gregorian calendar in the default time zone does the stepping, so month and year
        // steps follow real month and year lengths rather than fixed counts of days.
        Calendar calendar = Calendar.getInstance();

        // Each step moves the whole window by one unit. Going forward, the old end becomes the new
        // start; going back, the old start becomes the new end. For a week from day 10 to day 17,
        // forward gives 17 to 24 and back gives 3 to 10.
        if (reportMode == BaseActivity.MODE_YEAR)
        {
            if (isForward)
            {
                calendar.setTimeInMillis(startDate = endDate);
                calendar.add(Calendar.YEAR, 1);
                endDate = calendar.getTimeInMillis();
            }
            else
            {
                calendar.setTimeInMillis(endDate = startDate);
                calendar.add(Calendar.YEAR, -1);
                startDate = calendar.getTimeInMillis();
            }
        }
        else if (reportMode == BaseActivity.MODE_MONTH)
        {
            if (isForward)
            {
                calendar.setTimeInMillis(startDate = endDate);
                calendar.add(Calendar.MONTH, 1);
                endDate = calendar.getTimeInMillis();
            }
            else
            {
                calendar.setTimeInMillis(endDate = startDate);
                calendar.add(Calendar.MONTH, -1);
                startDate = calendar.getTimeInMillis();
            }
        }
        else if (reportMode == BaseActivity.MODE_WEEK)
        {
            if (isForward)
            {
                calendar.setTimeInMillis(startDate = endDate);
                calendar.add(Calendar.DAY_OF_MONTH, 7);
                endDate = calendar.getTimeInMillis();
            }
            else
            {
                calendar.setTimeInMillis(endDate = startDate);
                calendar.add(Calendar.DAY_OF_MONTH, -7);
                startDate = calendar.getTimeInMillis();
            }
        }
        else if (reportMode == BaseActivity.MODE_DAY)
        {
            if (isForward)
            {
                calendar.setTimeInMillis(startDate = endDate);
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                endDate = calendar.getTimeInMillis();
            }
            else
            {
                calendar.setTimeInMillis(endDate = startDate);
                calendar.add(Calendar.DAY_OF_MONTH, -1);
                startDate = calendar.getTimeInMillis();
            }
        }

        // In range-date mode and in any unlisted mode the dates stay unchanged, but the page is
        // still refreshed.
        refreshPage();
    }

    public int getReportMode()
    {
        return reportMode;
    }

    public void setReportMode(int reportMode)
    {
        this.reportMode = reportMode;
    }

    @Override
    public void onMapReady(GoogleMap googleMap)
    {
        try
        {
            // setMyLocationEnabled throws a SecurityException without location permission; it is
            // caught and logged, so the report map is still built below.
            googleMap.getUiSettings().setMyLocationButtonEnabled(false);
            googleMap.setMyLocationEnabled(true);
            MapsInitializer.initialize(mActivity);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // A new ReportsMapView is built for each map that becomes ready, starting from the window
        // currently held in the fields.
        reportsMapView = new ReportsMapView(googleMap, startDate, endDate, mActivity, (RelativeLayout) view.findViewById(R.id.fragmentReportDateWithMap_rlMap),
                new ReportsMapView.OnInfoWindowClickListener()
        {
            @Override
            public void onInfoWindowClick(List<Transaction> transactions)
            {
                // IDs are passed as strings, in the same order as the transactions behind the
                // tapped info window.
                ArrayList<String> transactionIDs = new ArrayList<>();
                for (int i = 0 ; i < transactions.size() ; i++)
                    transactionIDs.add(String.valueOf(transactions.get(i).getId()));

                // remember the map report page so going back returns here
                mActivity.getSequentFragmentOpen().push(5);
                mActivity.gotoTransactionFragment(transactionIDs,true);
            }
        });

        // This is the first draw, since every earlier refreshPage call returned early while
        // reportsMapView was still null.
        refreshPage();
    }
}
