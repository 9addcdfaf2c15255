package com.galrebex.accounting.datewidget.util.cal;

/**
 * Converts between Gregorian (civil) and Persian (Jalali) dates through Julian day numbers.
 * Persian leap years follow the astronomical table of 33-year cycles with its break years
 * (K. Borkowski's arithmetic), valid for Persian years -61 to 3177.
 */
public class DateConverter {

    /**
     * Persian years at which the leap pattern restarts.
     */
    private static final int[] BREAKS = {-61, 9, 38, 199, 426, 686, 756, 818, 1111, 1181, 1210,
            1635, 2060, 2097, 2192, 2262, 2324, 2394, 2456, 3178};

    public static PersianDate civilToPersian(CivilDate civil) {
        int jdn = civilToJdn(civil.getYear(), civil.getMonth(), civil.getDayOfMonth());
        return jdnToPersian(jdn);
    }

    /**
     * A new CivilDate on the same day, with the current time of day.
     */
    public static CivilDate persianToCivil(PersianDate persian) {
        CivilDate civil = new CivilDate();
        persianToCivil(persian, civil);
        return civil;
    }

    /**
     * Sets the date of civil to the Persian date; its time of day is kept.
     */
    public static void persianToCivil(PersianDate persian, CivilDate civil) {
        int[] g = jdnToCivil(persianToJdn(persian.getYear(), persian.getMonth(),
                persian.getDayOfMonth()));
        civil.setDate(g[0], g[1], g[2]);
    }

    static boolean isPersianLeapYear(int year) {
        return jalCal(year)[0] == 0;
    }

    static int getPersianMonthLength(int year, int month) {
        if (month <= 6) {
            return 31;
        }
        if (month <= 11) {
            return 30;
        }
        return isPersianLeapYear(year) ? 30 : 29;
    }

    /**
     * Returns {leap, gregorianYear, march}: leap is 0 for a leap year (years since the last leap
     * year otherwise), and march is the day in March of the Gregorian year jy + 621 on which
     * Farvardin 1 falls.
     */
    private static int[] jalCal(int jy) {
        int gy = jy + 621;
        int leapJ = -14;
        int jp = BREAKS[0];
        int jump = 0;
        if (jy < jp || jy >= BREAKS[BREAKS.length - 1]) {
            throw new IllegalArgumentException("Persian year out of range: " + jy);
        }
        for (int i = 1; i < BREAKS.length; i++) {
            int jm = BREAKS[i];
            jump = jm - jp;
            if (jy < jm) {
                break;
            }
            leapJ += jump / 33 * 8 + (jump % 33) / 4;
            jp = jm;
        }
        int n = jy - jp;
        leapJ += n / 33 * 8 + (n % 33 + 3) / 4;
        if (jump % 33 == 4 && jump - n == 4) {
            leapJ++;
        }
        int leapG = gy / 4 - (gy / 100 + 1) * 3 / 4 - 150;
        int march = 20 + leapJ - leapG;
        if (jump - n < 6) {
            n = n - jump + (jump + 4) / 33 * 33;
        }
        int leap = ((n + 1) % 33 - 1) % 4;
        if (leap == -1) {
            leap = 4;
        }
        return new int[]{leap, gy, march};
    }

    private static int persianToJdn(int jy, int jm, int jd) {
        int[] r = jalCal(jy);
        return civilToJdn(r[1], 3, r[2]) + (jm - 1) * 31 - jm / 7 * (jm - 7) + jd - 1;
    }

    private static PersianDate jdnToPersian(int jdn) {
        int gy = jdnToCivil(jdn)[0];
        int jy = gy - 621;
        int[] r = jalCal(jy);
        int k = jdn - civilToJdn(gy, 3, r[2]);
        if (k >= 0) {
            if (k <= 185) {
                return new PersianDate(jy, 1 + k / 31, k % 31 + 1);
            }
            k -= 186;
        } else {
            jy--;
            k += 179;
            if (r[0] == 1) {
                k++;
            }
        }
        return new PersianDate(jy, 7 + k / 30, k % 30 + 1);
    }

    /**
     * Julian day number of a Gregorian date (month 1-based).
     */
    private static int civilToJdn(int gy, int gm, int gd) {
        int d = (gy + (gm - 8) / 6 + 100100) * 1461 / 4 + (153 * ((gm + 9) % 12) + 2) / 5 + gd
                - 34840408;
        return d - (gy + 100100 + (gm - 8) / 6) / 100 * 3 / 4 + 752;
    }

    /**
     * Returns {year, month (1-based), day} of a Julian day number.
     */
    private static int[] jdnToCivil(int jdn) {
        int j = 4 * jdn + 139361631;
        j = j + (4 * jdn + 183187720) / 146097 * 3 / 4 * 4 - 3908;
        int i = (j % 1461) / 4 * 5 + 308;
        int gd = (i % 153) / 5 + 1;
        int gm = (i / 153) % 12 + 1;
        int gy = j / 1461 - 100100 + (8 - gm) / 6;
        return new int[]{gy, gm, gd};
    }
}
