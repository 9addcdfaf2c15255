package com.galrebex.accounting.datewidget.util.cal;

import java.util.Calendar;

/**
 * A Gregorian date held in a Calendar. Months are 1-based (1 = January). The time of day is kept
 * in the Calendar: a date built from a year, month and day keeps the current time of day.
 */
public class CivilDate {

    private Calendar calendar;

    /**
     * Now.
     */
    public CivilDate() {
        calendar = Calendar.getInstance();
    }

    /**
     * The instant given in epoch milliseconds.
     */
    public CivilDate(long timeInMillis) {
        calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
    }

    /**
     * A copy of the given calendar, so later changes to it do not reach this date.
     */
    public CivilDate(Calendar calendar) {
        setCalendar(calendar);
    }

    /**
     * month is 1-based. The time of day is the current one.
     */
    public CivilDate(int year, int month, int dayOfMonth) {
        calendar = Calendar.getInstance();
        setDate(year, month, dayOfMonth);
    }

    public Calendar getCalendar() {
        return calendar;
    }

    public void setCalendar(Calendar calendar) {
        this.calendar = (Calendar) calendar.clone();
    }

    public int getYear() {
        return calendar.get(Calendar.YEAR);
    }

    /**
     * 1 to 12.
     */
    public int getMonth() {
        return calendar.get(Calendar.MONTH) + 1;
    }

    public int getDayOfMonth() {
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Calendar.DAY_OF_WEEK: 1 is Sunday and 7 is Saturday.
     */
    public int getDayOfWeek() {
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * Changes the date fields only; month is 1-based.
     */
    void setDate(int year, int month, int dayOfMonth) {
        calendar.set(year, month - 1, dayOfMonth);
    }
}
