/*
 * Builds lists of Persian-calendar (Shamsi) years, months and weeks that cover a date range, for
 * use as filter periods. Each constructor sets longMin and longMax, either from the earliest and
 * latest dates the database returns for a condition and table or from one timestamp. It then fills
 * the year, month and week lists in that order. Each entry is a HolderDate whose start is a
 * period's first instant and whose end is the next period's start, with text labels for display.
 * The getters return the live lists, which the set methods clear and rebuild from the current
 * bounds.
 */
package com.galrebex.accounting.common;

import android.content.Context;

import com.galrebex.accounting.R;
import com.galrebex.accounting.datewidget.util.cal.PersianDate;
import com.galrebex.accounting.storage.DbAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class FilterDate {

    private List<HolderDate> lstCalShamsiWeek;
    private List<HolderDate> lstCalShamsiMonth;
    private List<HolderDate> lstCalShamsiYear;
    private long longMin;
    private long longMax;
    private DbAdapter db;
    private Context mContext;

    /**
     * Reads the bounds for the condition and table, closing the database before the lists are
     * built. A min of 0 is taken as no rows, so the range collapses to now. Otherwise the range is
     * stretched to include now on one side only: the max is raised first, and the min is lowered
     * only when the max already reaches past now.
     */
    public FilterDate(Context context, String Condition, String Table) {
        mContext = context;
        db = new DbAdapter(mContext);
        db.open();
        longMin = db.getMinDate(Condition, Table);
        longMax = db.getMaxDate(Condition, Table);
        db.close();

        lstCalShamsiYear = new ArrayList<>();
        lstCalShamsiMonth = new ArrayList<>();
        lstCalShamsiWeek = new ArrayList<>();

        Calendar calendar = Calendar.getInstance();

        if (longMin == 0) {
            longMin = calendar.getTimeInMillis();
            longMax = calendar.getTimeInMillis();
        } else if (longMax < calendar.getTimeInMillis()) {
            longMax = calendar.getTimeInMillis();
        } else if (longMin > calendar.getTimeInMillis()) {
            longMin = calendar.getTimeInMillis();
        }

        setCalShamsiYear();
        setCalShamsiMonth();
        setCalShamsiWeek();
    }

    /**
     * Same as the constructor above, but the min and max dates come from the named date column.
     */
    public FilterDate(Context context, String Condition, String Table, String DateField) {
        mContext = context;
        db = new DbAdapter(mContext);
        db.open();
        longMin = db.getMinDate(Condition, Table, DateField);
        longMax = db.getMaxDate(Condition, Table, DateField);
        db.close();

        lstCalShamsiYear = new ArrayList<>();
        lstCalShamsiMonth = new ArrayList<>();
        lstCalShamsiWeek = new ArrayList<>();

        Calendar calendar = Calendar.getInstance();

        if (longMin == 0) {
            longMin = calendar.getTimeInMillis();
            longMax = calendar.getTimeInMillis();
        } else if (longMax < calendar.getTimeInMillis()) {
            longMax = calendar.getTimeInMillis();
        } else if (longMin > calendar.getTimeInMillis()) {
            longMin = calendar.getTimeInMillis();
        }

        setCalShamsiYear();
        setCalShamsiMonth();
        setCalShamsiWeek();
    }

    /**
     * Skips the database, so each list holds just the one year, month and week that contains the
     * given time.
     */
    public FilterDate(Context context, long longTimeInMillis) {
        mContext = context;
        longMin = longMax = longTimeInMillis;

        lstCalShamsiYear = new ArrayList<>();
        lstCalShamsiMonth = new ArrayList<>();
        lstCalShamsiWeek = new ArrayList<>();

        setCalShamsiYear();
        setCalShamsiMonth();
        setCalShamsiWeek();
    }

    /**
     * Create List Persian Year
     */
    public void setCalShamsiYear() {

        lstCalShamsiYear.clear();

        PersianDate calendarStart = ServiceTools.getPersianDate(longMin);
        PersianDate calendarEnd = ServiceTools.getPersianDate(longMax);

        // Starts from the first day of longMin's year and adds one entry per year, each ending at
        // the first day of the next year, until the year passes longMax's year. The do-while
        // always adds at least one entry; for example, bounds in 1400 and 1402 give 1400, 1401 and
        // 1402.
        calendarStart.setMonth(1);
        calendarStart.setDayOfMonth(1);
        do {
            HolderDate holderDate = new HolderDate();
            holderDate.setStartDate(ServiceTools.ConvertPersianToLong(calendarStart));
            holderDate.setValue1(String.valueOf(calendarStart.getYear()));
            calendarStart.setYear(calendarStart.getYear() + 1);
            holderDate.setEndDate(ServiceTools.ConvertPersianToLong(calendarStart));
            lstCalShamsiYear.add(holderDate);

        } while (calendarStart.getYear() <= calendarEnd.getYear());
    }

    public List<HolderDate> getYear() {
        return lstCalShamsiYear;
    }

    /**
     * Create List Persian Month by Year
     */
    public void setCalShamsiMonth() {
        lstCalShamsiMonth.clear();

        final Date calendarEnd = new Date();

        // start date persian month
        PersianDate calendarStart = ServiceTools.getPersianDate(longMin);
        // Starts from the first day of longMin's month and adds one entry per month, labelled by
        // month name and year; the name array is indexed by month minus one, so it needs twelve
        // names. The loop continues while the next month's start is at or before longMax, so
        // bounds in month 11 of 1401 and month 2 of 1402 give 11, 12, 1 and 2.
        calendarStart.setDayOfMonth(1);
        do {
            HolderDate holderDate = new HolderDate();
            Long startDate = ServiceTools.ConvertPersianToLong(calendarStart);

            calendarEnd.setTime(startDate);
            holderDate.setStartDate(startDate);
            holderDate.setValue1(mContext.getResources().getStringArray(R.array.MonthNameCalendarShamsi)[calendarStart.getMonth() - 1]);
            holderDate.setValue2(String.valueOf(calendarStart.getYear()));

            // Month 12 rolls over to month 1 of the next year.
            if (calendarStart.getMonth() != 12) {
                calendarStart.setMonth(calendarStart.getMonth() + 1);
            } else {
                calendarStart.setYear(calendarStart.getYear() + 1);
                calendarStart.setMonth(1);
                calendarStart.setDayOfMonth(1);
            }

            holderDate.setEndDate(ServiceTools.ConvertPersianToLong(calendarStart));

            lstCalShamsiMonth.add(holderDate);

        } while (ServiceTools.ConvertPersianToLong(calendarStart) <= longMax);
    }

    public List<HolderDate> getMonth() {
        return lstCalShamsiMonth;
    }

    /**
     * Create List Persian Week
     */
    public void setCalShamsiWeek() {

        Calendar calendarStart = Calendar.getInstance();
        calendarStart.setTimeInMillis(longMin);

        Calendar calendarEnd = Calendar.getInstance();

        lstCalShamsiWeek.clear();

        int StartDay = 0;

        // Clears the time of day so each week starts at midnight.
        calendarStart.set(Calendar.HOUR_OF_DAY, 0);
        calendarStart.set(Calendar.MINUTE, 0);
        calendarStart.set(Calendar.SECOND, 0);
        calendarStart.set(Calendar.MILLISECOND, 0);
        calendarStart.set(Calendar.AM_PM, 0);

        // move back to the Saturday that starts the week
        int currentDay = calendarStart.get(Calendar.DAY_OF_WEEK);
        if (currentDay == 7) {
            currentDay = 0;
        }
        // DAY_OF_WEEK runs from Sunday=1 to Saturday=7. Mapping Saturday to 0 turns the step back
        // into the number of days since Saturday: Tuesday (3) goes back 3 days, and Saturday stays
        // put.
        calendarStart.add(Calendar.DAY_OF_YEAR, (currentDay - StartDay) * -1);

        PersianDate start = ServiceTools.getPersianDate(calendarStart.getTimeInMillis());
        PersianDate end;

        do {
            HolderDate holderDate = new HolderDate();
            holderDate.setStartDate(ServiceTools.ConvertPersianToLong(start));
            holderDate.setValue2(String.valueOf(start.getYear()));

            // The label is the start's month/day, a dash, then the month/day of the day before the
            // next week, e.g. 1/5-1/11; Value2 holds the start's year.
            String month = start.getMonth() + "/" + start.getDayOfMonth();
            calendarStart.add(Calendar.DAY_OF_YEAR, 7);
            start = ServiceTools.getPersianDate(calendarStart.getTimeInMillis());

            // The end is the next week's Saturday, so consecutive entries share a boundary. Weeks
            // are added while that boundary is still before longMax.
            holderDate.setEndDate(ServiceTools.ConvertPersianToLong(start));

            calendarEnd.setTimeInMillis(calendarStart.getTimeInMillis());
            calendarEnd.add(Calendar.DAY_OF_WEEK, -1);

            end = ServiceTools.getPersianDate(calendarEnd.getTimeInMillis());

            String day = String.valueOf(end.getDayOfMonth());

            holderDate.setValue1(month + "-" + String.valueOf(end.getMonth()) + "/" + day);

            lstCalShamsiWeek.add(holderDate);
        }
        while (ServiceTools.ConvertPersianToLong(start) < longMax);
    }

    public List<HolderDate> getWeek() {
        return lstCalShamsiWeek;
    }
}
