package com.galrebex.accounting.datewidget.util.cal;

/**
 * A date of the Persian (Jalali, solar hijri) calendar. Months are 1-based (1 = Farvardin).
 */
public class PersianDate implements Cloneable {

    /**
     * Indexed by Calendar.DAY_OF_WEEK (1 = Sunday ... 7 = Saturday); entry 0 is unused.
     */
    public static String[] weekDayName = {"", "یکشنبه", "دوشنبه", "سه شنبه", "چهارشنبه",
            "پنج شنبه", "جمعه", "شنبه"};

    private static final String[] monthName = {"فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد",
            "شهریور", "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"};

    /**
     * The same months as named in Afghanistan (Dari).
     */
    private static final String[] dariMonthName = {"حمل", "ثور", "جوزا", "سرطان", "اسد", "سنبله",
            "میزان", "عقرب", "قوس", "جدی", "دلو", "حوت"};

    private int year;
    private int month;
    private int dayOfMonth;
    private boolean dari = false;

    public PersianDate(int year, int month, int dayOfMonth) {
        this.year = year;
        this.month = month;
        this.dayOfMonth = dayOfMonth;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    /**
     * Does not check the day against the new month, so the year, month and day can be changed in
     * any order before the day is set.
     */
    public void setMonth(int month) {
        this.month = month;
    }

    public int getDayOfMonth() {
        return dayOfMonth;
    }

    /**
     * Months 1 to 6 have 31 days, 7 to 11 have 30, and month 12 has 30 in a leap year and 29
     * otherwise.
     *
     * @throws DayOutOfRangeException when the day does not exist in the current year and month
     */
    public void setDayOfMonth(int dayOfMonth) {
        if (dayOfMonth < 1 || dayOfMonth > DateConverter.getPersianMonthLength(year, month)) {
            throw new DayOutOfRangeException("Day " + dayOfMonth + " is out of range for "
                    + year + "/" + month);
        }
        this.dayOfMonth = dayOfMonth;
    }

    /**
     * With true, getMonthName gives the Dari month names.
     */
    public void setDari(boolean dari) {
        this.dari = dari;
    }

    public String getMonthName() {
        return dari ? dariMonthName[month - 1] : monthName[month - 1];
    }

    @Override
    public PersianDate clone() {
        PersianDate date = new PersianDate(year, month, dayOfMonth);
        date.setDari(dari);
        return date;
    }

    /**
     * Two dates are equal when their year, month and day are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PersianDate)) {
            return false;
        }
        PersianDate other = (PersianDate) o;
        return year == other.year && month == other.month && dayOfMonth == other.dayOfMonth;
    }

    @Override
    public int hashCode() {
        return (year * 12 + month) * 31 + dayOfMonth;
    }
}
