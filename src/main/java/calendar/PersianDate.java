package calendar;

/**
 * The fully qualified name calendar.PersianDate is written out in several screens. It is the same
 * date as com.galrebex.accounting.datewidget.util.cal.PersianDate, so it can be passed wherever
 * that type is expected.
 */
public class PersianDate extends com.galrebex.accounting.datewidget.util.cal.PersianDate {

    public PersianDate(int year, int month, int dayOfMonth) {
        super(year, month, dayOfMonth);
    }
}
