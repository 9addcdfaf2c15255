/*
 * Follows the date widget demo's round trip: MainActivity's Start button launches DateWidget for a
 * result, and the test builds that activity from the captured intent. It finds the day-15 cell of
 * today's Persian month by the cell's month and day and taps it with raw touch events. The
 * result's Year, Month and MonthDay extras are fed back to the demo, which prints them and, on the
 * next Start, passes the picked day as the "date" extra in milliseconds. Expected values come from
 * DateConverter applied to the current clock.
 */
package com.galrebex.accounting.datewidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrebex.accounting.AppFlow;
import com.galrebex.accounting.R;
import com.galrebex.accounting.datewidget.util.cal.CivilDate;
import com.galrebex.accounting.datewidget.util.cal.DateConverter;
import com.galrebex.accounting.datewidget.util.cal.PersianDate;
import com.galrebex.accounting.datewidget.view.DateWidgetDayCell;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The date widget demo: Start opens the month, a tapped day comes back as a Persian date. */
@RunWith(RobolectricTestRunner.class)
public class DateWidgetTest {

    @Test
    public void tappedDayComesBackAndTheWidgetReopensOnIt() throws Exception {
        Activity demo = Robolectric.buildActivity(MainActivity.class).setup().get();
        demo.findViewById(R.id.btnStart).performClick();
        ShadowActivity.IntentForResult open = shadowOf(demo).getNextStartedActivityForResult();
        // The widget is built from the very intent the demo asked to start, so it receives the
        // demo's extras.
        Activity widget = Robolectric.buildActivity(DateWidget.class, open.intent).setup().get();

        PersianDate today = DateConverter.civilToPersian(new CivilDate(Calendar.getInstance()));
        String screen = AppFlow.screenText(widget.getWindow().getDecorView());
        // The month title is the Persian month name followed by a space; the whole screen text is
        // the failure message.
        assertTrue(screen, screen.contains(today.getMonthName() + " "));

        // Every Persian month has at least 29 days, so a day-15 cell exists whatever today is.
        DateWidgetDayCell cell = cell(widget.getWindow().getDecorView(), today.getMonth(), 15);
        tap(cell);
        // The tap alone ends the widget with its result set.
        assertTrue(widget.isFinishing());
        Intent result = shadowOf(widget).getResultIntent();
        assertEquals(today.getYear(), result.getIntExtra("Year", 0));
        assertEquals(today.getMonth(), result.getIntExtra("Month", 0));
        assertEquals(15, result.getIntExtra("MonthDay", 0));

        // Hands the result back as if the widget returned RESULT_OK, which fills tvSelectedDate.
        shadowOf(demo).receiveResult(open.intent, Activity.RESULT_OK, result);
        assertEquals("Your Selected Date is: Year : " + today.getYear() + ", Month :" + today.getMonth() + ", Day : 15",
                ((TextView) demo.findViewById(R.id.tvSelectedDate)).getText().toString());

        // Start again: the widget opens on the picked day.
        demo.findViewById(R.id.btnStart).performClick();
        Intent again = shadowOf(demo).getNextStartedActivityForResult().intent;
        Calendar opened = Calendar.getInstance();
        // The next launch carries the picked day as epoch milliseconds under "date"; converting it
        // back must give the same Persian year, month and day 15.
        opened.setTimeInMillis(again.getLongExtra("date", 0));
        PersianDate picked = DateConverter.civilToPersian(new CivilDate(opened));
        assertEquals(today.getYear(), picked.getYear());
        assertEquals(today.getMonth(), picked.getMonth());
        assertEquals(15, picked.getDayOfMonth());
    }

    private static DateWidgetDayCell cell(View v, int month, int day) {
        if (v instanceof DateWidgetDayCell) {
            DateWidgetDayCell c = (DateWidgetDayCell) v;
            // A day cell ends the search on its branch: it either matches on Persian month and day
            // or yields null without its children being scanned.
            return c.getPersianDateMonth() == month && c.getPersianDateDay() == day ? c : null;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                DateWidgetDayCell c = cell(((ViewGroup) v).getChildAt(i), month, day);
                if (c != null) {
                    return c;
                }
            }
        }
        return null;
    }

    private static void tap(View v) {
        assertNotNull(v);
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Both events share one down time; the up comes 50 ms later at the same point, five pixels
        // inside the cell.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }
}
