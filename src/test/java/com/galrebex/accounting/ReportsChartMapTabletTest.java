/*
 * Robolectric tests that seed a fresh database with one bank account and hand-made transactions,
 * open report screens through AppFlow, and check the totals, shares, pie taps, map markers and
 * tablet fragments those screens show. Each test gets its database from openDb and gives it back
 * in closeDb, which also stops the replacement server that the map test starts to answer geocode
 * lookups. Rows are dated a few hours after todayStart so they fall inside the "today" or "this
 * month" period each test picks. The pie test taps points computed from the chart's centre, and
 * the map test polls until the place name arrives.
 */
package com.galrebex.accounting;

import static com.galrebex.accounting.AppFlow.openReport;
import static com.galrebex.accounting.AppFlow.text;
import static com.galrebex.accounting.AppFlow.todayStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galrebex.accounting.common.Category;
import com.galrebex.accounting.common.Transaction;
import com.galrebex.accounting.datewidget.util.cal.CivilDate;
import com.galrebex.accounting.datewidget.util.cal.DateConverter;
import com.galrebex.accounting.datewidget.util.cal.PersianDate;
import com.galrebex.accounting.storage.DbAdapter;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.achartengine.GraphicalView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import replacement.ReplacementServer;

/** The categories report with its pie, the map report and the tablet reports. */
@RunWith(RobolectricTestRunner.class)
public class ReportsChartMapTabletTest {
    /**
     * One hour in milliseconds; adding it to todayStart places rows inside today, e.g. today + 3 *
     * HOUR is 03:00.
     */
    private static final long HOUR = 3600_000L;
    private DbAdapter db;
    /**
     * Id of the bank account made before each test; addTx books every row on it as the
     * from-account.
     */
    private long bankId;

    /** A device with Google Play services (Robolectric has none): the map report then draws its map. */
    @Implements(GooglePlayServicesUtil.class)
    public static class ShadowPlayServicesPresent {
        @Implementation
        protected static int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    @Before
    public void openDb() {
        db = AppFlow.openDb();
        // Opening amount is passed as a string, like every amount in these tests.
        bankId = AppFlow.addAccount("Melli", BaseActivity.ACCOUNT_TYPE_BANK, "1000000");
    }

    @After
    public void closeDb() {
        db.close();
        // Stops the replacement server that the map test starts; this runs after every test, not
        // only that one.
        ReplacementServer.stop();
    }

    /**
     * Food gets 200,000 + 100,000 = 300,000 and Rent 100,000, so the outcome total is 400,000 with
     * shares 75% and 25%; the income row has no category (-1) and stays out of that sum.
     */
    @Test
    public void categoryReportGivesSharesAndTheTouchedSliceOpensItsCategory() throws Exception {
        long food = addCategory("Food", Color.RED);
        long rent = addCategory("Rent", Color.BLUE);
        long today = todayStart();
        addTx(BaseActivity.OUTCOME_TYPE, "200000", today + HOUR, food, null);
        addTx(BaseActivity.OUTCOME_TYPE, "100000", today + 2 * HOUR, food, null);
        addTx(BaseActivity.OUTCOME_TYPE, "100000", today + 3 * HOUR, rent, null);
        addTx(BaseActivity.INCOME_TYPE, "900000", today + 4 * HOUR, -1, null);

        // The periods screen for report index 3; choosing Today and following the started intent
        // yields the categories report.
        Activity periods = openReport(3);
        periods.findViewById(R.id.btnToday).performClick();
        Activity report = AppFlow.next(periods);

        assertEquals(Act_Report_Transactions_By_Categories.class, report.getClass());
        assertTrue(((TextView) report.findViewById(R.id.tvSumCat)).getText().toString().startsWith("400,000"));
        ListView list = report.findViewById(R.id.lstCategoriesList);
        String foodRow = rowWith(list, "Food");
        assertTrue(foodRow, foodRow.contains("75.00%") && foodRow.contains("300,000"));
        assertTrue(rowWith(list, "Rent").contains("25.00%"));

        shadowOf(report).clickMenuItem(0); // pie chart
        // Lets the chart lay out so that the pie has a real width and height before it is
        // measured.
        AppFlow.idle(100);
        ViewGroup chartBox = report.findViewById(R.id.llPieChart);
        assertEquals(View.VISIBLE, chartBox.getVisibility());
        // The pie is taken to be the last child of the chart box.
        GraphicalView pie = (GraphicalView) chartBox.getChildAt(chartBox.getChildCount() - 1);
        float cx = pie.getWidth() / 2f;
        float cy = pie.getHeight() / 2f;
        // The taps below sit up to 60 px from the centre, so a pie over 200 px on each side keeps
        // them inside it.
        assertTrue(pie.getWidth() > 200 && pie.getHeight() > 200);
        // Slices start at 90 degrees (straight down) and run clockwise: Food 90..360, Rent 0..90.
        tap(pie, cx + 40, cy + 40);
        // Point index 1 is the second category, Rent, and the intent the tap starts carries Rent's
        // id.
        assertEquals(1, pie.getCurrentSeriesAndPoint().getPointIndex());
        Intent opened = shadowOf(report).getNextStartedActivity();
        assertEquals(Act_Transactions.class.getName(), opened.getComponent().getClassName());
        assertEquals(rent, opened.getLongExtra(BaseActivity.__Key_CategoryID, 0));

        // Straight up from the centre lies in Food's sweep, so the next started intent carries
        // Food's id.
        tap(pie, cx, cy - 60);
        assertEquals(food, shadowOf(report).getNextStartedActivity().getLongExtra(BaseActivity.__Key_CategoryID, 0));
        tap(pie, 5, 5); // outside the pie: nothing opens
        // A miss clears the current point and starts no activity.
        assertNull(pie.getCurrentSeriesAndPoint());
        assertNull(shadowOf(report).getNextStartedActivity());
    }

    @Test
    @Config(shadows = ShadowPlayServicesPresent.class)
    public void mapReportGroupsNearbyRowsIntoOneMarkerWithTheirSum() throws Exception {
        // The server starts before any row is added, and the registered place is its reply for
        // those coordinates.
        ReplacementServer.start();
        ReplacementServer.addPlace(35.7000, 51.4000, "Iran", "Tehran", "Valiasr St");
        long today = todayStart();
        // The two rows differ by 0.0001 degrees in each coordinate, close enough to share one
        // marker: 100,000 + 70,000 = 170,000.
        long a = addTx(BaseActivity.OUTCOME_TYPE, "100000", today + HOUR, -1, new double[]{35.7000, 51.4000});
        long b = addTx(BaseActivity.OUTCOME_TYPE, "70000", today + 2 * HOUR, -1, new double[]{35.7001, 51.4001});
        addTx(BaseActivity.OUTCOME_TYPE, "5000", today + 3 * HOUR, -1, null); // no place: not on the map

        Activity periods = openReport(1);
        periods.findViewById(R.id.btnToday).performClick();
        Activity mapReport = AppFlow.next(periods);
        assertEquals(Act_Report_With_Date_In_Review_In_Map.class, mapReport.getClass());
        GoogleMap map = AppFlow.googleMap(mapReport);

        List<Marker> markers = map.getMarkers();
        // One marker for the two nearby rows; the placeless 5,000 row adds none.
        assertEquals(1, markers.size());

        markers.get(0).showInfoWindow();
        View window = map.getInfoWindowView();
        assertTrue(text(window, R.id.tvSumOutcome).startsWith("170,000"));
        // The trailing space keeps counts such as "20" from passing as 2.
        assertTrue(text(window, R.id.tvSumTransactions).startsWith("2 "));
        // The place name comes from the geocode reply after the window is shown, so this polls up
        // to 50 times, sleeping and idling 100 ms each round.
        for (int i = 0; i < 50 && !"Valiasr St".equals(text(map.getInfoWindowView(), R.id.tvName)); i++) {
            Thread.sleep(100);
            AppFlow.idle(100);
        }
        assertEquals("Valiasr St", text(map.getInfoWindowView(), R.id.tvName));
        // Reading the window repeatedly still sends exactly one geocode request.
        assertEquals(1, ReplacementServer.received("geocode").size());

        map.clickInfoWindow();
        Intent opened = shadowOf(mapReport).getNextStartedActivity();
        assertEquals(Act_Transactions.class.getName(), opened.getComponent().getClassName());
        // Clicking the window opens the transaction list with the grouped rows' ids as strings;
        // exactly two, a and b.
        ArrayList<String> ids = opened.getStringArrayListExtra(BaseActivity.__Key_Array_Point_Map);
        assertTrue(ids.toString(), ids.contains(String.valueOf(a)) && ids.contains(String.valueOf(b)) && ids.size() == 2);
    }

    @Test
    @Config(qualifiers = "sw600dp-port")
    public void tabletReportOpensItsMonthFragmentWithTheDayTotals() throws Exception {
        long today = todayStart();
        // Income 500,000 and outcome 120,000 + 30,000 = 150,000, all today.
        addTx(BaseActivity.INCOME_TYPE, "500000", today + HOUR, -1, null);
        addTx(BaseActivity.OUTCOME_TYPE, "120000", today + 2 * HOUR, -1, null);
        addTx(BaseActivity.OUTCOME_TYPE, "30000", today + 3 * HOUR, -1, null);

        // The tablet home (Act_Main's tablet view) does not lay out under Robolectric yet, so the
        // reports screen its Reports button opens is started here.
        Activity reports = Robolectric.buildActivity(Act_reports_Tablet.class).setup().get();
        AppFlow.idle(500);
        assertTrue(reports.getResources().getBoolean(R.bool.isTablet));
        ListView main = reports.findViewById(R.id.fragmentReportMain_lvList);
        // Row 2 of the main list is this month, and it shows the 150,000 outcome.
        assertTrue(AppFlow.screenText(main.getAdapter().getView(2, null, main)).contains("150,000"));

        main.performItemClick(main.getAdapter().getView(2, null, main), 2, 2); // this month
        // Gives the month fragment time to load its day rows.
        AppFlow.idle(1000);

        ListView days = reports.findViewById(R.id.fragmentReportDate_lvList);
        PersianDate now = DateConverter.civilToPersian(new CivilDate(Calendar.getInstance()));
        // The day list is indexed by Jalali day of month, so row dayOfMonth - 1 is today and shows
        // both sums.
        String todayRow = AppFlow.screenText(days.getAdapter().getView(now.getDayOfMonth() - 1, null, days));
        assertTrue(todayRow, todayRow.contains("500,000") && todayRow.contains("150,000"));
        // dayOfMonth modulo the row count is the next day's row, wrapping to row 0 on the month's
        // last day; e.g. day 31 of a 31-row month gives 0. It must not show today's income.
        String otherRow = AppFlow.screenText(days.getAdapter().getView(now.getDayOfMonth() % days.getAdapter().getCount(), null, days));
        assertTrue(otherRow, !otherRow.contains("500,000"));
    }

    // ---- helpers

    private static void tap(View view, float x, float y) {
        // DOWN and UP share one point and come 50 ms apart, so the chart treats them as a tap;
        // idling then lets the click run.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppFlow.idle(100);
    }

    private static String rowWith(ListView list, String name) {
        // Each row is rendered with getView and searched as plain text; the first match wins.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            String row = AppFlow.screenText(list.getAdapter().getView(i, null, list));
            if (row.contains(name))
                return row;
        }
        // A missing row fails the test here rather than at a later assertion.
        throw new AssertionError(name + " not listed");
    }

    private long addCategory(String name, int color) {
        // The colour int is stored as its decimal string, and the category is an outcome category.
        Category c = new Category(-1, name, String.valueOf(color), BaseActivity.OUTCOME_TYPE);
        return db.AddCategory(c);
    }

    /**
     * Date is milliseconds as a string; place, when given, is {latitude, longitude}; returns the
     * new row's id from AddTransaction.
     */
    private long addTx(int type, String amount, long date, long categoryId, double[] place) {
        Transaction t = new Transaction();
        t.setName("t" + amount);
        t.setType(type);
        t.setAmount(amount);
        t.setDate(String.valueOf(date));
        t.setAccountFrom(bankId);
        // -1 marks no schedule, and likewise no subcategory below.
        t.setScheduledId(-1);
        t.setCategoryId(categoryId);
        t.setSubCategoryId(-1);
        if (place != null) {
            t.setLatitude(String.valueOf(place[0]));
            t.setLongitude(String.valueOf(place[1]));
        }
        return db.AddTransaction(t);
    }
}
