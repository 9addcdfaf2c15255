package calendar;

import java.util.Calendar;

/**
 * The fully qualified name calendar.CivilDate is written out in several screens. It is the same
 * date as com.galrebex.accounting.datewidget.util.cal.CivilDate, which does all the work.
 */
public class CivilDate extends com.galrebex.accounting.datewidget.util.cal.CivilDate {

    public CivilDate(Calendar calendar) {
        super(calendar);
    }
}
