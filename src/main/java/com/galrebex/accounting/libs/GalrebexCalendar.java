/*
 * Keeps one day in both the Gregorian and the Iranian calendar, converting through DateConverter
 * from whichever side was set last. The constructor starts from Gregorian fields and derives the
 * Iranian year and month. setIranianDate goes the other way and rebuilds all three Gregorian
 * fields. The Iranian day of month is used for the conversion but not kept.
 */
package com.galrebex.accounting.libs;

import com.galrebex.accounting.datewidget.util.cal.CivilDate;
import com.galrebex.accounting.datewidget.util.cal.DateConverter;
import com.galrebex.accounting.datewidget.util.cal.PersianDate;

/**
 * One day held both as a Gregorian and as an Iranian (Persian) date. All months are 1-based.
 */
public class GalrebexCalendar {

    private int gregorianYear, gregorianMonth, gregorianDay;
    private int iranianYear, iranianMonth;

    public GalrebexCalendar(int gregorianYear, int gregorianMonth, int gregorianDay) {
        CivilDate civil = new CivilDate(gregorianYear, gregorianMonth, gregorianDay);
        setGregorian(civil);
        PersianDate persian = DateConverter.civilToPersian(civil);
        iranianYear = persian.getYear();
        iranianMonth = persian.getMonth();
    }

    /**
     * A month past 12 runs into the next year, so (1402, 13, 1) is Farvardin 1, 1403.
     */
    public void setIranianDate(int year, int month, int day) {
        // Folds extra months into the year. For (1402, 25, 1): year grows by 24 / 12 = 2 to 1404,
        // and month becomes 24 % 12 + 1 = 1.
        year += (month - 1) / 12;
        month = (month - 1) % 12 + 1;
        iranianYear = year;
        iranianMonth = month;
        // The Gregorian fields come from the folded date, so both halves name the same day.
        setGregorian(DateConverter.persianToCivil(new PersianDate(year, month, day)));
    }

    private void setGregorian(CivilDate civil) {
        gregorianYear = civil.getYear();
        gregorianMonth = civil.getMonth();
        gregorianDay = civil.getDayOfMonth();
    }

    public int getGregorianYear() {
        return gregorianYear;
    }

    public int getGregorianMonth() {
        return gregorianMonth;
    }

    public int getGregorianDay() {
        return gregorianDay;
    }

    public int getIranianYear() {
        return iranianYear;
    }

    public int getIranianMonth() {
        return iranianMonth;
    }
}
