package com.galrebex.accounting.reports;

import com.galrebex.accounting.datewidget.util.cal.CivilDate;
import com.galrebex.accounting.datewidget.util.cal.DateConverter;
import com.galrebex.accounting.datewidget.util.cal.PersianDate;

import java.util.Calendar;
import java.util.Date;

/**
 * Persian dates for the report screens, written as "year/month/day" with a 1-based month, for
 * example "1402/5/10". The conversion is DateConverter's.
 */
public class JalaliCalendar {

    public JalaliCalendar() {
    }

    /**
     * The Persian date of the instant, in the default time zone.
     */
    public static YearMonthDate getJalaliDate(long timeInMillis) {
        PersianDate date = DateConverter.civilToPersian(new CivilDate(timeInMillis));
        return new YearMonthDate(date.getYear(), date.getMonth() - 1, date.getDayOfMonth());
    }

    /**
     * For example "1402/5/10".
     */
    public String getJalaliDate(Date date) {
        return getJalaliDate(date.getTime()).toString();
    }

    /**
     * Reads "year/month/day" (1-based month) and returns local midnight of that day.
     */
    public Date getGregorianDate(String jalaliDate) {
        String[] parts = jalaliDate.trim().split("/");
        PersianDate persian = new PersianDate(Integer.parseInt(parts[0].trim()),
                Integer.parseInt(parts[1].trim()), Integer.parseInt(parts[2].trim()));
        Calendar calendar = DateConverter.persianToCivil(persian).getCalendar();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * A Persian date whose month is 0-based (0 = Farvardin) and whose day is 1-based.
     */
    public static class YearMonthDate {

        private int year;
        private int month;
        private int date;

        public YearMonthDate(int year, int month, int date) {
            this.year = year;
            this.month = month;
            this.date = date;
        }

        public int getYear() {
            return year;
        }

        /**
         * 0 to 11.
         */
        public int getMonth() {
            return month;
        }

        public int getDate() {
            return date;
        }

        /**
         * "year/month/day" with the month 1-based, for example "1402/5/10".
         */
        @Override
        public String toString() {
            return year + "/" + (month + 1) + "/" + date;
        }
    }
}
