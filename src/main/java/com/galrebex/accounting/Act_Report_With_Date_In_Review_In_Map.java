/*
 * Shows transactions on a map for one date range and lets the user step that range backward or
 * forward by a day, week, month or year in the Persian calendar. onCreate reads the start, end and
 * mode from the intent extras, labels the range through FillDate and asks for the map. The
 * navigation buttons stay disabled until onMapReady builds the ReportsMapView, because every click
 * handler calls it. Each step recomputes StDate and EdDate, relabels the range and redraws the map
 * at the last zoom level. Tapping an info window opens the transaction list for those points, and
 * the zoom it returns is fed back into the map.
 */
package com.galrebex.accounting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.galrebex.accounting.common.Transaction;
import com.galrebex.accounting.datewidget.util.cal.CivilDate;
import com.galrebex.accounting.datewidget.util.cal.DateConverter;
import com.galrebex.accounting.datewidget.util.cal.PersianDate;
import com.galrebex.accounting.libs.GalrebexCalendar;
import com.galrebex.accounting.reports.ReportsMapView;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * getMapAsync(this) in onCreate is what later delivers the map to onMapReady.
 */
public class Act_Report_With_Date_In_Review_In_Map extends BaseActivity implements OnMapReadyCallback {
    private SupportMapFragment MapFragment;
    private int ModeDate, ModeDevice, ModeTablet;
    private static TextView tvName;
    private ReportsMapView reportsMapView;
    private ImageButton btnNext, btnPrev;
    private Context mContext;
    private TextView tvDate;
    private Activity mActivity;
    /**
     * Zoom passed to every redraw; it starts at 10 and is replaced by the zoom returned from the
     * transaction list.
     */
    private float beforeZoomLevel = 10f;
    /**
     * Range bounds in epoch milliseconds; they stay 0 when the intent carries no extras.
     */
    private long StDate = 0, EdDate = 0;
    /**
     * Request code for the transaction list, matched again in onActivityResult; it is never
     * assigned, so both sides use 0.
     */
    private int REQUEST_CODE_MAP_TRANSACTION;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mActivity = this;
        // Phones and smaller tablets are locked to portrait, except on API level 26, while large
        // tablets keep free rotation.
        boolean isTablet = getResources().getBoolean(R.bool.isTablet);
        if (!isTablet) {
            if (android.os.Build.VERSION.SDK_INT != 26) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            ModeDevice = MODE_PHONE;
        } else {
            ModeDevice = MODE_TABLET;
            boolean isSmallerTablet = getResources().getBoolean(R.bool.isSmallerTablet);
            if (isSmallerTablet) {
                if (android.os.Build.VERSION.SDK_INT != 26) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                ModeTablet = SMALL_TABLET;
            } else {
                ModeTablet = LARGE_TABLET;
            }

        }


        setContentView(R.layout.activity_act__report__with__date__review__in__map);
        // init must run after setContentView, because findViewById and the fragment lookup need
        // the inflated layout.
        init();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            StDate = bundle.getLong(__Key_Start_Date);
            EdDate = bundle.getLong(__Key_End_Date);
            ModeDate = bundle.getInt(__Key_ModDate);
        }
        // The label is drawn before the map exists, so the range shows at once.
        FillDate(ModeDate, StDate, EdDate);
        // Both handlers call reportsMapView, which stays null until onMapReady, so the buttons
        // wait for it.
        btnNext.setEnabled(false);
        btnPrev.setEnabled(false);
        MapFragment.getMapAsync(this);

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Next day: the new range runs from the old end to one day later, e.g. 10th
                // 00:00–11th 00:00 becomes 11th–12th.
                if (ModeDate == MODE_DAY) {
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(EdDate);

                    Calendar cal2 = Calendar.getInstance();
                    cal2.setTimeInMillis(EdDate);
                    cal2.add(Calendar.DATE, 1);
                    FillDate(MODE_DAY, cal.getTimeInMillis(), cal2.getTimeInMillis());
                    StDate = cal.getTimeInMillis();
                    EdDate = cal2.getTimeInMillis();
                    reportsMapView.changeMapView(StDate, EdDate, beforeZoomLevel);
                } else if (ModeDate == MODE_WEEK) {
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(EdDate);//time of EndDate in milliSeconds
                    // Calendar numbers Sunday 1 through Saturday 7, so subtracting the index lands
                    // on the Saturday on or before EdDate; a Wednesday (4) goes back four days,
                    // and a Saturday maps to 0 and stays.
                    int day_index = cal.get(Calendar.DAY_OF_WEEK);
                    if (day_index == 7) //Saturday is already the first day of week
                        day_index = 0;
                    cal.add(Calendar.DATE, (-1) * (day_index)); //change day to first day of week

                    Calendar cal2 = Calendar.getInstance();
                    cal2.setTimeInMillis(cal.getTimeInMillis());
                    cal2.add(Calendar.DATE, 7); //change day to first day of next week
                    FillDate(MODE_WEEK, cal.getTimeInMillis(), cal2.getTimeInMillis());
                    StDate = cal.getTimeInMillis();
                    EdDate = cal2.getTimeInMillis();
                    reportsMapView.changeMapView(StDate, EdDate, beforeZoomLevel);

                } else if (ModeDate == MODE_MONTH) {
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(EdDate);//time of EndDate in milliSeconds
                    Calendar cal2 = Calendar.getInstance();
                    cal2.setTimeInMillis(cal.getTimeInMillis());
                    // Calendar.MONTH counts from 0, so +1 gives the month number GalrebexCalendar
                    // takes.
                    GalrebexCalendar mc = new GalrebexCalendar(cal2.get(Calendar.YEAR), cal2.get(Calendar.MONTH) + 1, cal2.get(Calendar.DATE));
                    // The old end becomes the start, and the end is day 1 of the following Iranian
                    // month.
                    int mIranianYear = mc.getIranianYear();
                    int mIranianMonth = mc.getIranianMonth();
                    int mIranianDay = 1;
                    mc.setIranianDate(mIranianYear, mIranianMonth + 1, mIranianDay);
                    // GalrebexCalendar months count from 1 and Calendar months from 0, hence the -1.
                    // set() changes only the date fields, so the time of day from EdDate carries
                    // over.
                    cal2.set(mc.getGregorianYear(), mc.getGregorianMonth() - 1, mc.getGregorianDay());
                    // The start is the unchanged old EdDate, so the new month begins where the
                    // previous one ended.
                    FillDate(MODE_MONTH, cal.getTimeInMillis(), cal2.getTimeInMillis());
                    StDate = cal.getTimeInMillis();
                    EdDate = cal2.getTimeInMillis();
                    reportsMapView.changeMapView(StDate, EdDate, beforeZoomLevel);

                } else if (ModeDate == MODE_YEAR) {
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(EdDate);
                    Calendar cal2 = Calendar.getInstance();
                    cal2.setTimeInMillis(cal.getTimeInMillis());
                    // The end is the same Persian month and day one Persian year after the old
                    // end, converted back to a Gregorian date.
                    PersianDate persianDate = DateConverter.civilToPersian(new CivilDate(cal2.getTimeInMillis()));
                    persianDate.setYear(persianDate.getYear() + 1);
                    CivilDate civilDate = DateConverter.persianToCivil(persianDate);
                    cal2.set(civilDate.getYear(), civilDate.getMonth() - 1, civilDate.getDayOfMonth());
                    FillDate(MODE_YEAR, cal.getTimeInMillis(), cal2.getTimeInMillis());
                    StDate = cal.getTimeInMillis();
                    EdDate = cal2.getTimeInMillis();
                    reportsMapView.changeMapView(StDate, EdDate, beforeZoomLevel);
                }

            }
        });


        btnPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Previous day: the range runs from one day before the old start to the old start.
                if (ModeDate == MODE_DAY) {

                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(StDate);
                    cal.add(Calendar.DATE, -1);
                    Calendar cal2 = Calendar.getInstance();
                    cal2.setTimeInMillis(StDate);

                    FillDate(MODE_DAY, cal.getTimeInMillis(), cal2.getTimeInMillis());
                    StDate = cal.getTimeInMillis();
                    EdDate = cal2.getTimeInMillis();
                    reportsMapView.changeMapView(StDate, EdDate, beforeZoomLevel);

                } else if (ModeDate == MODE_WEEK) {
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(StDate);//time of StartDate in milliSeconds
                    // The new week ends at the old StDate, because it goes one week back and then
                    // seven days forward; it is not snapped to Saturday as Next is.
                    cal.add(Calendar.WEEK_OF_YEAR, -1);

                    Calendar cal2 = Calendar.getInstance();
                    cal2.setTimeInMillis(cal.getTimeInMillis());
                    cal2.add(Calendar.DAY_OF_YEAR, 7); //change day to first day of next week
                    FillDate(MODE_WEEK, cal.getTimeInMillis(), cal2.getTimeInMillis());
                    StDate = cal.getTimeInMillis();
                    EdDate = cal2.getTimeInMillis();
                    reportsMapView.changeMapView(StDate, EdDate, beforeZoomLevel);

                } else if (ModeDate == MODE_MONTH) {
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(StDate);//time of StartDate in milliSeconds

                    DateConverter.civilToPersian(new CivilDate(StDate));
                    Calendar cal2 = Calendar.getInstance();
                    cal2.setTimeInMillis(cal.getTimeInMillis());

                    // Going back one Persian month wraps the year, e.g. 1403/1 becomes 1402/12;
                    // the day is then forced to 1.
                    PersianDate persianDate = DateConverter.civilToPersian(new CivilDate(cal2.get(Calendar.YEAR), cal2.get(Calendar.MONTH) + 1, cal2.get(Calendar.DATE)));
                    if (persianDate.getMonth() - 1 < 1) {
                        persianDate.setMonth(12);
                        persianDate.setYear(persianDate.getYear() - 1);
                    } else
                        persianDate.setMonth(persianDate.getMonth() - 1);
                    persianDate.setDayOfMonth(1);
                    CivilDate civilDate = DateConverter.persianToCivil(persianDate);
                    cal2.set(civilDate.getYear(), civilDate.getMonth() - 1, civilDate.getDayOfMonth());

                    // Here cal2 holds the earlier date, so it is passed and stored as the start,
                    // and the old start becomes the end.
                    FillDate(MODE_MONTH, cal2.getTimeInMillis(), cal.getTimeInMillis());
                    StDate = cal2.getTimeInMillis();
                    EdDate = cal.getTimeInMillis();
                    reportsMapView.changeMapView(StDate, EdDate, beforeZoomLevel);

                } else if (ModeDate == MODE_YEAR) {
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(StDate);
                    // The start is the same Persian month and day one year earlier, and the end is
                    // the old start.
                    PersianDate persianDate = DateConverter.civilToPersian(new CivilDate(cal.getTimeInMillis()));
                    persianDate.setYear(persianDate.getYear() - 1);
                    CivilDate civilDate = DateConverter.persianToCivil(persianDate);
                    cal.set(civilDate.getYear(), civilDate.getMonth() - 1, civilDate.getDayOfMonth());
                    Calendar cal2 = Calendar.getInstance();
                    cal2.setTimeInMillis(StDate);
                    FillDate(MODE_YEAR, cal.getTimeInMillis(), cal2.getTimeInMillis());
                    StDate = cal.getTimeInMillis();
                    EdDate = cal2.getTimeInMillis();
                    reportsMapView.changeMapView(StDate, EdDate, beforeZoomLevel);
                }

            }
        });


    }

    private void init() {
        MapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        btnNext = (ImageButton) findViewById(R.id.btnNext);
        btnPrev = (ImageButton) findViewById(R.id.btnPrev);
        tvDate = (TextView) findViewById(R.id.tvDate);

    }

    /**
     * The parameters shadow the fields, so the label comes from the arguments, which callers
     * compute before they assign StDate and EdDate.
     */
    private void FillDate(int mode, long StDate, long EdDate) {

        if (mode == MODE_DAY) {
            // java.sql.Date only wraps the milliseconds here; each branch converts that instant to
            // a Persian date.
            Date Day = new Date(StDate);
            PersianDate date = DateConverter.civilToPersian(new CivilDate(Day.getTime()));
            tvDate.setText(date.getYear() + "/" + date.getMonth() + "/" + date.getDayOfMonth());

        } else if (mode == MODE_WEEK) {
            Date Day = new Date(StDate);
            PersianDate date = DateConverter.civilToPersian(new CivilDate(Day.getTime()));
            String tvTitle = " (" + date.getYear() + "/" + date.getMonth() + "/" + date.getDayOfMonth() + ")";

            // EdDate is the first day of the next week and is excluded, so the label shows one day
            // earlier, e.g. Saturday 1403/1/4 to the next Saturday reads (1403/1/4) (1403/1/10).
            Day = new Date(EdDate);
            //Minus one day from EndDate
            Calendar cal = Calendar.getInstance();
            cal.setTime(Day);
            cal.add(Calendar.DAY_OF_MONTH, -1);
            Day.setTime(cal.getTimeInMillis());
            PersianDate cDate = DateConverter.civilToPersian(new CivilDate(Day.getTime()));
            tvTitle += " (" + cDate.getYear() + "/" + cDate.getMonth() + "/" + String.valueOf(cDate.getDayOfMonth()) + ")";

            tvDate.setText(tvTitle);
        } else if (mode == MODE_MONTH) {
            Date Day = new Date(StDate);
            PersianDate date = DateConverter.civilToPersian(new CivilDate(Day.getTime()));
            // Month mode shows the year and month name of the start only.
            tvDate.setText(date.getYear() + "  " + date.getMonthName());
        } else if (mode == MODE_YEAR) {
            Date Day = new Date(StDate);
            PersianDate date = DateConverter.civilToPersian(new CivilDate(Day.getTime()));
            tvDate.setText(String.valueOf(date.getYear()));
        } else if (mode == MODE_RangeDate) {
            Date Day = new Date(StDate);
            PersianDate date = DateConverter.civilToPersian(new CivilDate(Day.getTime()));
            Day = new Date(EdDate);
            PersianDate date_ed = DateConverter.civilToPersian(new CivilDate(Day.getTime()));
            btnNext.setVisibility(View.GONE);
            btnPrev.setVisibility(View.GONE);

            tvDate.setText("از تاریخ  " + date.getDayOfMonth() + " " + date.getMonthName() + " " + date.getYear() + " تا تاریخ  " + date_ed.getDayOfMonth() + " " + date_ed.getMonthName() + " " + date_ed.getYear());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result code 100 is accepted alongside RESULT_OK.
        if ((resultCode == RESULT_OK || resultCode == 100) && requestCode == REQUEST_CODE_MAP_TRANSACTION) {
            // The zoom is read as a double with 0 as default and kept, so later steps redraw at it
            // too.
            beforeZoomLevel = (float) data.getDoubleExtra("ZoomLevel", 0);
            float zoomLevel = beforeZoomLevel;
            reportsMapView.MergePoint(zoomLevel);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button cancels any running map task before closing, as back does.
        if (item.getItemId() == android.R.id.home) {
            if (reportsMapView != null)
                reportsMapView.CancelTask();
            finish();
            setPendingTransition(type_back_anim_left_to_right);
        }
        // Every item is reported as handled, not only home.
        return true;
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();

        // reportsMapView is null if the user leaves before the map is ready, hence the check.
        if (reportsMapView != null)
            reportsMapView.CancelTask();
        finish();
        setPendingTransition(type_back_anim_left_to_right);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        try {
            // setMyLocationEnabled can throw when location permission is missing; the catch logs
            // it and lets the report map still be built below.
            googleMap.getUiSettings().setMyLocationButtonEnabled(false);
            googleMap.setMyLocationEnabled(true);
            MapsInitializer.initialize(mActivity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The map view is built with the current range; the buttons are still disabled, so StDate
        // and EdDate cannot change before this runs.
        reportsMapView = new ReportsMapView(googleMap, StDate, EdDate, this, (RelativeLayout) findViewById(R.id.actReportWithMap_rlMain), new ReportsMapView.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(List<Transaction> transactionList) {
                ArrayList<String> item = new ArrayList<>();
                // Transaction ids are sent as strings because the extra is a string array list.
                for (int i = 0; i < transactionList.size(); i++) {
                    item.add(String.valueOf(transactionList.get(i).getId()));

                }
                Intent intent = new Intent(mContext, Act_Transactions.class);
                intent.putExtra(__Key_Mode, TRANSACTIONS_MODE_FILTER_BY_MAP);
                intent.putStringArrayListExtra(__Key_Array_Point_Map, item);
                intent.putExtra("ZoomLevel", beforeZoomLevel);
                // Started for a result so the list can hand back a zoom level to onActivityResult.
                startActivityForResult(intent, REQUEST_CODE_MAP_TRANSACTION);
            }
        });
        // Draws the initial range, after which stepping is safe, so both buttons are turned on.
        reportsMapView.changeMapView(StDate, EdDate, beforeZoomLevel);
        btnNext.setEnabled(true);
        btnPrev.setEnabled(true);
    }
}
