package com.galrebex.accounting;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReportsProbeTest {
    static Activity start(Activity from) throws Exception {
        Intent it = shadowOf(from).getNextStartedActivity();
        System.out.println("  -> " + it.getComponent().getClassName() + " " + it.getExtras());
        Activity a = Robolectric.buildActivity(Class.forName(it.getComponent().getClassName()).asSubclass(Activity.class), it).setup().get();
        AppFlow.idle(500);
        System.out.println("  SCREEN: " + AppFlow.screenText(a.getWindow().getDecorView()).replace('\n', '|'));
        return a;
    }
    @Test
    public void probe() throws Exception {
        Activity list = Robolectric.buildActivity(Act_Reports_List.class).setup().get();
        System.out.println("LIST: " + AppFlow.screenText(list.getWindow().getDecorView()));
        ListView lv = list.findViewById(R.id.lstReportsList);
        for (int i = 0; i < 5; i++) {
            try {
                System.out.println("ROW " + i);
                lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
                Activity a = start(list);
                int[] ids = {R.id.btnToday, R.id.btnThisWeek, R.id.btnThisMonth, R.id.btnThisYear, R.id.btnFromDate};
                if (a.findViewById(R.id.btnToday) != null) for (int id : ids) {
                    try { a.findViewById(id).performClick(); start(a); } catch (Throwable t) { t.printStackTrace(System.out); }
                }
                ListView l2 = a.findViewById(R.id.lstAccounts);
                if (l2 != null) for (int k = 0; k < 5; k++) {
                    try { l2.performItemClick(l2.getAdapter().getView(k, null, l2), k, k); start(a); } catch (Throwable t) { t.printStackTrace(System.out); }
                }
            } catch (Throwable t) { System.out.println("ROW " + i + " FAILED"); t.printStackTrace(System.out); }
        }
    }
}
