package com.galrebex.accounting.datewidget.util.cal;

/**
 * Thrown by PersianDate.setDayOfMonth when the day does not exist in the date's month, for
 * example day 31 of month 7 or day 30 of month 12 in a common year.
 */
public class DayOutOfRangeException extends RuntimeException {

    public DayOutOfRangeException(String message) {
        super(message);
    }
}
