package calendar;

/**
 * The fully qualified calendar.DateConverter used in several screens. The conversion is done by
 * com.galrebex.accounting.datewidget.util.cal.DateConverter.
 */
public class DateConverter {

    public static PersianDate civilToPersian(com.galrebex.accounting.datewidget.util.cal.CivilDate civil) {
        com.galrebex.accounting.datewidget.util.cal.PersianDate date =
                com.galrebex.accounting.datewidget.util.cal.DateConverter.civilToPersian(civil);
        return new PersianDate(date.getYear(), date.getMonth(), date.getDayOfMonth());
    }
}
