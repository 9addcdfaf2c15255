/*
 * Exercises Act_Checks_Tablet under a landscape 720dp tablet configuration. Each test seeds a bank
 * account and, where needed, a paid cheque written straight to the database. It then reaches the
 * cheque screen by searching from home and tapping the first hit. From there it drives the popup
 * menu of a list row by item position and checks both the stored Transaction and the rebuilt
 * expandable lists. The lists open filtered to unsettled cheques, so settling or archiving a
 * cheque empties them unless the filter is widened. Each database helper opens its own DbAdapter
 * and closes it after one call.
 */
package com.galrebex.accounting;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;

import com.galrebex.accounting.Enums.EnumTransactionMode;
import com.galrebex.accounting.common.Transaction;
import com.galrebex.accounting.storage.DbAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;

/** Cheques on a tablet: Act_Checks_Tablet lists cheques by Jalali month, adds them and runs the row menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw720dp-land")
public class ChequeTabletTest {

    /**
     * Menu positions move with the cheque's state: while unsettled, position 2 settles it; once
     * settled and shown under the wider filter, the menu loses an item and position 2 archives it.
     */
    @Test
    public void foundChequeShowsUnderItsJalaliMonthAndItsMenuSettlesThenArchivesIt() throws Exception {
        long melli = AppFlow.addAccount("Melli", BaseActivity.ACCOUNT_TYPE_BANK, "1000000");
        // The seeded due date falls in Ordibehesht 1404, so the row sits under that month's group
        // header, and the amount 5000 is shown grouped as 5,000.
        long id = insertPaidCheque(melli, "Xq 4410", "5000");
        Activity checks = openFoundCheque("Xq");
        ExpandableListView paid = checks.findViewById(R.id.lstChequeExpandExpense);
        String shown = AppFlow.screenText(paid);
        assertTrue(shown, shown.contains("اردیبهشت 1404") && shown.contains("5,000") && shown.contains("Xq 4410"));

        ListView menu = rowMenu(paid);
        assertEquals(4, menu.getAdapter().getCount()); // edit, delete, settle, archive
        // The position and the id are both 2, and the view comes from the popup's own children, so
        // the third item fires as a real tap would.
        menu.performItemClick(menu.getChildAt(2), 2, 2);
        assertEquals(BaseActivity.mTasvie, cheque(id).getSettlement());
        // After settling, the list reloads with its unsettled filter still on, so the only cheque
        // drops out and no month group is left.
        assertEquals(0, paid.getExpandableListAdapter().getGroupCount()); // the list starts on "not settled"

        // The filter label opens a PopupWindow, and its all_set entry widens the list so the
        // settled cheque appears again and can be tapped.
        checks.findViewById(R.id.Filter_lbl).performClick();
        PopupWindow filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        filter.getContentView().findViewById(R.id.all_set).performClick();
        menu = rowMenu(paid);
        assertEquals(3, menu.getAdapter().getCount()); // a settled cheque's menu has no "settle"
        // Archiving asks for confirmation, so the dialog's btnOk has to be pressed before the
        // stored flag changes.
        menu.performItemClick(menu.getChildAt(2), 2, 2);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnOk).performClick();
        assertEquals(BaseActivity.IS_Archive, cheque(id).getIsArchive());
        // Archived cheques stay hidden even under the "all" filter.
        assertEquals(0, paid.getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void deletedChequeMakesRoomForAReceivedOneThatSettlesIntoTheChosenAccount() throws Exception {
        long melli = AppFlow.addAccount("Melli", BaseActivity.ACCOUNT_TYPE_BANK, "1000000");
        long id = insertPaidCheque(melli, "Xq 1", "1000");
        Activity checks = openFoundCheque("Xq");
        ExpandableListView paid = checks.findViewById(R.id.lstChequeExpandExpense);
        ListView menu = rowMenu(paid);
        menu.performItemClick(menu.getChildAt(1), 1, 1); // delete
        // Deleting waits for confirmation; after btnOk the database holds no cheque rows at all.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnOk).performClick();
        DbAdapter db = AppFlow.openDb();
        assertEquals(0, db.GetAllCheckTransactions().size());
        db.close();
        assertEquals(0, paid.getExpandableListAdapter().getGroupCount());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR);

        // btnAddIncome starts Act_Add_Check for a result, tagged through __Key_Type as a received
        // cheque.
        checks.findViewById(R.id.btnAddIncome).performClick();
        ShadowActivity.IntentForResult add = shadowOf(checks).getNextStartedActivityForResult();
        assertEquals(Act_Add_Check.class.getName(), add.intent.getComponent().getClassName());
        assertEquals(BaseActivity.CHEQUE_DARYAFTI_TYPE, add.intent.getIntExtra(BaseActivity.__Key_Type, -1));
        // The form is built from the captured intent so it sees the same type extra that the
        // screen sent.
        Activity form = Robolectric.buildActivity(Act_Add_Check.class, add.intent).setup().get();
        ((EditText) form.findViewById(R.id.txtCheckNumber)).setText("7007");
        ((EditText) form.findViewById(R.id.txtAmount)).setText("750000");
        ((Spinner) form.findViewById(R.id.spnTransactionTypes)).setSelection(0);
        ((Spinner) form.findViewById(R.id.spnAccountFrom)).setSelection(1);
        form.findViewById(R.id.btn_Save).performClick();
        // The form's result code is handed back by hand with the original intent, which lets the
        // cheque screen reload; the idle then lets the reload finish.
        shadowOf(checks).receiveResult(add.intent, shadowOf(form).getResultCode(), null);
        AppFlow.idle(500);

        ExpandableListView received = checks.findViewById(R.id.lstChequeExpandIncome);
        String shown = AppFlow.screenText(received);
        // The form sets no due date here, so the cheque is grouped under the current Jalali month,
        // which jalaliMonthOfToday computes.
        assertTrue(shown, shown.contains(jalaliMonthOfToday()) && shown.contains("750,000") && shown.contains("7007"));
        // The balance is read before settling, because settling a received cheque adds its amount
        // to the account picked in the dialog: before + 750000.
        long before = AppFlow.balance(melli);
        menu = rowMenu(received);
        menu.performItemClick(menu.getChildAt(2), 2, 2); // settle asks for the account
        AlertDialog pickAccount = ShadowAlertDialog.getLatestAlertDialog();
        // Pressing OK without changing the choice keeps the dialog's preselected account, which
        // the balance check shows to be this one.
        pickAccount.findViewById(R.id.btnOk).performClick();
        assertEquals(before + 750000, AppFlow.balance(melli));
        assertEquals(0, received.getExpandableListAdapter().getGroupCount());
    }

    // ---- helpers

    /** Tablet home -> Search -> the first found cheque, which opens the tablet cheque screen. */
    private static Activity openFoundCheque(String text) throws Exception {
        // The search button is found by its visible label rather than by an id.
        Activity home = AppFlow.startToHome();
        AppFlow.clickButton(home.getWindow().getDecorView(), home.getString(R.string.str_search));
        ShadowActivity.IntentForResult open = shadowOf(home).getNextStartedActivityForResult();
        Activity search = Robolectric.buildActivity(Act_Search.class, open.intent).setup().get();
        ((EditText) search.findViewById(R.id.txt_search)).setText(text);
        ExpandableListView found = search.findViewById(R.id.lstExpandSearch);
        // Search fills its adapter off the main thread, so the loop polls up to 50 rounds, idling
        // the main looper for 200 ms and sleeping 20 ms of real time each round, until an adapter
        // is set.
        Thread.sleep(150);
        for (int i = 0; i < 50 && found.getExpandableListAdapter() == null; i++) {
            AppFlow.idle(200);
            Thread.sleep(20);
        }
        AppFlow.idle(500);
        // A packed (group 0, child 0) position becomes a flat list position, which also counts the
        // group header rows.
        int row = found.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0));
        found.performItemClick(found.getChildAt(row), row, 0);
        // Tapping a found cheque starts the next screen, which on this configuration must be the
        // tablet cheque screen.
        Activity checks = AppFlow.next(search);
        assertEquals(Act_Checks_Tablet.class, checks.getClass());
        return checks;
    }

    /** Taps the first cheque of the first month and returns its row menu. */
    private static ListView rowMenu(ExpandableListView list) {
        AppFlow.idle(100); // lays out the rows of a rebuilt list
        int row = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0));
        // getChildAt indexes only the rows that are laid out, so the first visible position is
        // subtracted; for example, flat row 1 with nothing scrolled away is child 1.
        list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, 0);
        // The tap shows a ListPopupWindow, and its ListView carries the menu entries in their
        // order.
        ListPopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getListView();
    }

    private static String jalaliMonthOfToday() {
        // Converts today's civil date with the app's own converter, so the string matches the
        // "month year" form of the group headers.
        com.galrebex.accounting.datewidget.util.cal.PersianDate p = com.galrebex.accounting.datewidget.util.cal.DateConverter
                .civilToPersian(new com.galrebex.accounting.datewidget.util.cal.CivilDate());
        return p.getMonthName() + " " + p.getYear();
    }

    private static long insertPaidCheque(long account, String number, String amount) {
        Calendar due = Calendar.getInstance();
        // set leaves the milliseconds of the current time in place, which does not matter because
        // only the month is shown.
        due.set(2025, Calendar.MAY, 10, 12, 0, 0); // 20 Ordibehesht 1404
        Transaction c = new Transaction();
        c.setName(number);
        c.setAmount(amount);
        // OUTCOME_TYPE together with CHEQUE_PAY_TO_EXPENSE_TYPE makes this a paid cheque, which is
        // why it appears in the expense list.
        c.setType(BaseActivity.OUTCOME_TYPE);
        c.setTransactionMode(EnumTransactionMode.Check.getValue());
        c.setTransferMode(BaseActivity.CHEQUE_PAY_TO_EXPENSE_TYPE);
        c.setAccountFrom(account);
        // -1 stands for no target account, schedule, category or subcategory.
        c.setAccountTo(-1);
        c.setScheduledId(-1);
        c.setCategoryId(-1);
        c.setSubCategoryId(-1);
        c.setSettlement(1); // not settled
        // The date is stored as the epoch milliseconds written as a string.
        c.setDate(String.valueOf(due.getTimeInMillis()));
        DbAdapter db = AppFlow.openDb();
        // The returned row id is the key that cheque(id) later reads back.
        long id = db.AddTransaction(c);
        db.close();
        return id;
    }

    /**
     * Reads a fresh row on each call, so assertions see what was persisted rather than an earlier
     * object.
     */
    private static Transaction cheque(long id) {
        DbAdapter db = AppFlow.openDb();
        Transaction t = db.GetTransaction(id);
        db.close();
        return t;
    }

}
