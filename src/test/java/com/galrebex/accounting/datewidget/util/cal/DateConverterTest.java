package com.galrebex.accounting.datewidget.util.cal;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The Jalali dates the home footer and every report rest on, both ways, across a leap year. */
public class DateConverterTest {

    private static void both(int y, int m, int d, int py, int pm, int pd) {
        PersianDate p = DateConverter.civilToPersian(new CivilDate(y, m, d));
        assertEquals(py + "/" + pm + "/" + pd, p.getYear() + "/" + p.getMonth() + "/" + p.getDayOfMonth());
        CivilDate c = DateConverter.persianToCivil(new PersianDate(py, pm, pd));
        assertEquals(y + "/" + m + "/" + d, c.getYear() + "/" + c.getMonth() + "/" + c.getDayOfMonth());
    }

    @Test
    public void knownDatesConvertBothWays() {
        both(2025, 3, 21, 1404, 1, 1);   // Nowruz 1404
        both(2025, 3, 20, 1403, 12, 30); // last day of the leap year 1403
        both(2024, 3, 20, 1403, 1, 1);
        both(2026, 12, 17, 1405, 9, 26);
        both(2000, 1, 1, 1378, 10, 11);
    }
}
