/*
 * Exercises the phone cheque list and its add form, starting from the home menu. openCheques
 * grants the calendar permissions and opens the list. openAddForm, fill and saveCheque then create
 * a cheque through the form, starting from the list's first options menu item. The tests select a
 * row by clicking it and then use the list's settle, archive or edit buttons, which act on that
 * selected row. They check the outcome in account balances, cheque rows, the fired reminder's
 * notification and the reopened edit form.
 */
package com.galrebex.accounting;

import static com.galrebex.accounting.AppFlow.openDb;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;

import com.galrebex.accounting.common.Account;
import com.galrebex.accounting.common.Notification;
import com.galrebex.accounting.common.Transaction;
import com.galrebex.accounting.storage.DbAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** Cheques (Act_Checks, Act_Add_Check) and their due reminders, from the home menu. */
@RunWith(RobolectricTestRunner.class)
public class ChequeTest {

    @Test
    public void receivedChequeSettledIntoAnAccountRaisesItsBalance() throws Exception {
        long melli = AppFlow.addAccount("Melli", BaseActivity.ACCOUNT_TYPE_BANK, "1000000");
        Activity list = openCheques();
        ((TabHost) list.findViewById(android.R.id.tabhost)).setCurrentTab(0); // received
        // Reminder position 0 is used, so this test raises no due alert.
        Activity form = saveCheque(list, "1001", "750000", 0);
        assertTrue(form.isFinishing());
        AppFlow.returnToList(list, form);
        // Right after saving, the balance is still the opening 1000000.
        assertEquals(1000000, AppFlow.balance(melli));

        ListView rows = list.findViewById(R.id.lstChecks);
        assertEquals(1, rows.getAdapter().getCount());
        // The row view comes fresh from the adapter, so selection does not depend on the list
        // having laid out its children.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        list.findViewById(R.id.btnSettlement).performClick();
        AlertDialog pickAccount = ShadowAlertDialog.getLatestAlertDialog();
        // OK accepts the account the dialog already offers, which the balance check below shows to
        // be the only bank account.
        pickAccount.findViewById(R.id.btnOk).performClick();

        assertEquals(1000000 + 750000, AppFlow.balance(melli));
        DbAdapter db = openDb();
        // Settling marks the stored cheque with mTasvie.
        assertEquals(BaseActivity.mTasvie, db.GetAllCheckTransactions().get(0).getSettlement());
        db.close();
    }

    @Test
    public void paidChequesDueAlarmPostsItsNotification() throws Exception {
        AppFlow.addAccount("Melli", BaseActivity.ACCOUNT_TYPE_BANK, "1000000");
        Activity list = openCheques();
        // Reminder position 1 makes the save schedule an alarm, which the test fires below.
        Activity form = saveCheque(list, "2002", "400000", 1);
        // inDb runs the lambda on an opened database; the cheque's id is also the notification id.
        long id = AppFlow.inDb(db -> db.GetAllCheckTransactions().get(0).getId());

        AppFlow.fireNextAlarm();

        // The notification is looked up under the cheque id narrowed to an int.
        android.app.Notification posted = AppFlow.notifications().getNotification((int) id);
        assertNotNull(posted);
        assertEquals(list.getString(R.string.PageTitle_Check), shadowOf(posted).getContentTitle().toString());
        // Tapping the notification opens the cheque list.
        assertEquals(Act_Checks.class.getName(), shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
        // A notification row of type "check" is stored alongside the posted alert and is keyed by
        // the cheque id.
        Notification row = AppFlow.inDb(db -> db.GetNotificationCheckGhest(id));
        assertEquals("check", row.getType());
    }

    @Test
    public void archivedChequeLeavesTheListForTheArchive() throws Exception {
        AppFlow.addAccount("Melli", BaseActivity.ACCOUNT_TYPE_BANK, "1000000");
        Activity list = openCheques();
        Activity form = saveCheque(list, "3003", "400000", 0);
        AppFlow.returnToList(list, form);

        ListView rows = list.findViewById(R.id.lstChecks);
        assertEquals(1, rows.getAdapter().getCount());
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        // Archiving asks for confirmation; after OK and an idle for the reload, the row leaves the
        // active list.
        list.findViewById(R.id.btnCheckArchive).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnOk).performClick();
        AppFlow.idle(500);
        assertEquals(0, rows.getAdapter().getCount());

        // Act_Archives lists cheques with this query (its screen does not start yet).
        DbAdapter db = openDb();
        // The paid-type query with IS_Archive returns the cheque, so the form saved it as a paid
        // cheque.
        List<Transaction> archived = db.GetAllCheckTransactionsByType(BaseActivity.CHEQUE_PARDAKHTI_TYPE, BaseActivity.IS_Archive);
        db.close();
        assertEquals(1, archived.size());
        assertEquals("3003", archived.get(0).getName());
    }

    @Test
    public void chequePaidToAPersonReopensForEditWithThePerson() throws Exception {
        AppFlow.addAccount("Melli", BaseActivity.ACCOUNT_TYPE_BANK, "1000000");
        AppFlow.addAccount("Ali", BaseActivity.ACCOUNT_TYPE_PERSON, "0");
        Activity list = openCheques();
        Activity form = openAddForm(list);
        fill(form, "5005", "300000", 0);
        ((Spinner) form.findViewById(R.id.spnTransactionTypes)).setSelection(1); // to a person
        // The target account is chosen by its name, because the spinner's positions depend on
        // which accounts exist.
        AppFlow.chooseAccount(form.findViewById(R.id.spnAccountTo), "Ali");
        form.findViewById(R.id.btn_Save).performClick();
        AppFlow.returnToList(list, form);

        ListView rows = list.findViewById(R.id.lstChecks);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        // Edit opens the form for the selected cheque, and its target spinner must come back set
        // to the same person account.
        list.findViewById(R.id.btnEdit).performClick();
        Activity edit = AppFlow.next(list);
        assertEquals("Ali", ((Account) ((Spinner) edit.findViewById(R.id.spnAccountTo)).getSelectedItem()).getName());
    }

    private static Activity openCheques() throws Exception {
        Activity home = AppFlow.startToHome();
        // Calendar permissions are granted before the list opens, so the cheque flows that need
        // them are not held back by a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR);
        Activity list = AppFlow.openFromMenu(home, R.id.btnChecks);
        assertEquals(Act_Checks.class, list.getClass());
        return list;
    }

    /** Opens the add form from the list, fills it and saves; returns the form. */
    private static Activity saveCheque(Activity list, String number, String amount, int reminder) throws Exception {
        Activity form = openAddForm(list);
        fill(form, number, amount, reminder);
        form.findViewById(R.id.btn_Save).performClick();
        return form;
    }

    private static Activity openAddForm(Activity list) throws Exception {
        // The first options menu item opens the add form; clickMenuItem returns false if nothing
        // handled it.
        assertTrue(shadowOf(list).clickMenuItem(0));
        Activity form = AppFlow.next(list);
        assertEquals(Act_Add_Check.class, form.getClass());
        return form;
    }

    /** Number, amount, "for income / expense" with the first real account, reminder position. */
    private static void fill(Activity form, String number, String amount, int reminder) {
        ((EditText) form.findViewById(R.id.txtCheckNumber)).setText(number);
        ((EditText) form.findViewById(R.id.txtCheckSubject)).setText("Rent");
        ((EditText) form.findViewById(R.id.txtAmount)).setText(amount);
        ((Spinner) form.findViewById(R.id.spnTransactionTypes)).setSelection(0);
        ((Spinner) form.findViewById(R.id.spnAccountFrom)).setSelection(1);
        ((Spinner) form.findViewById(R.id.spnSchedulerNotification)).setSelection(reminder);
    }
}
