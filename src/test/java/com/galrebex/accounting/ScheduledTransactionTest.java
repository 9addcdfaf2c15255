/*
 * Robolectric tests that drive the scheduled-transaction screens from the home menu: the add form,
 * the list with its delete and pages actions, the pages list's settlement action, reminder alarms
 * and notifications. There is no shared setup; each test adds its own account and opens
 * short-lived DbAdapter instances through openDb or AppFlow.inDb to check stored rows, closing
 * each right after its query. saveSchedule chains openAddForm, fill and Save, and fill picks
 * spinner entries by position. Checks go through onlyRoot, which asserts exactly one schedule
 * root, and pages, which lists that root's page rows.
 */
package com.galrebex.accounting;

import static com.galrebex.accounting.AppFlow.openDb;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.galrebex.accounting.common.Account;
import com.galrebex.accounting.common.Notification;
import com.galrebex.accounting.common.Transaction;
import com.galrebex.accounting.fragment.TransactionListFragment;
import com.galrebex.accounting.storage.DbAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Scheduled transactions (instalments) and their reminders, from the home menu. */
@RunWith(RobolectricTestRunner.class)
public class ScheduledTransactionTest {

    /**
     * A count of three is stored as a root plus two pages, with three alarms set.
     */
    @Test
    public void monthlyScheduleOfThreeSavesThreeOccurrencesWithThreeAlarms() throws Exception {
        AppFlow.addAccount("Melli", BaseActivity.ACCOUNT_TYPE_BANK, "10000000");
        Activity list = openSchedules();
        Activity form = saveSchedule(list, "Car loan", "2000000", 3);

        // A finishing form means the save was accepted.
        assertTrue(form.isFinishing());
        Transaction root = onlyRoot();
        assertEquals("Car loan", root.getName());
        List<Transaction> pages = pages(root.getId());
        assertEquals(2, pages.size());
        for (Transaction page : pages)
            assertEquals("2000000", page.getAmount());
        assertEquals(3, AppFlow.alarms().getScheduledAlarms().size());
    }

    @Test
    public void firingTheAlarmPostsTheNotificationAndStoresItsRow() throws Exception {
        AppFlow.addAccount("Melli", BaseActivity.ACCOUNT_TYPE_BANK, "10000000");
        Activity form = saveSchedule(openSchedules(), "Car loan", "2000000", 1);
        long rootId = onlyRoot().getId();

        // Firing posts a notification whose id is the root id cast to int.
        AppFlow.fireNextAlarm();

        android.app.Notification posted = AppFlow.notifications().getNotification((int) rootId);
        assertNotNull(posted);
        // The amount appears in Persian digits with comma grouping.
        assertTrue(shadowOf(posted).getBigText().toString().contains("۲,۰۰۰,۰۰۰"));
        Notification row = AppFlow.inDb(db -> db.GetNotificationCheckGhest(rootId));
        assertEquals("ghest", row.getType());
    }

    /** A reminder whose row is gone, as after restoring an older backup, still posts and stores its notification. */
    @Test
    public void alarmOfARemovedScheduleStillPostsItsNotification() throws Exception {
        AppFlow.addAccount("Melli", BaseActivity.ACCOUNT_TYPE_BANK, "10000000");
        saveSchedule(openSchedules(), "Car loan", "2000000", 1);
        long rootId = onlyRoot().getId();
        // The root row is deleted before the alarm fires; the lambda returns null because inDb
        // expects a value.
        AppFlow.inDb(db -> {
            db.DeleteTransaction(rootId);
            return null;
        });

        AppFlow.fireNextAlarm();

        assertNotNull(AppFlow.notifications().getNotification((int) rootId));
        assertEquals("ghest", AppFlow.inDb(db -> db.GetNotificationCheckGhest(rootId)).getType());
    }

    @Test
    public void deletingTheScheduleRemovesItsPagesAndCancelsTheirAlarms() throws Exception {
        AppFlow.addAccount("Melli", BaseActivity.ACCOUNT_TYPE_BANK, "10000000");
        Activity list = openSchedules();
        Activity form = saveSchedule(list, "Car loan", "2000000", 3);
        long rootId = onlyRoot().getId();
        assertEquals(3, AppFlow.alarms().getScheduledAlarms().size());
        AppFlow.returnToList(list, form);

        ListView rows = list.findViewById(R.id.lstScheduledTransactions);
        assertEquals(1, rows.getAdapter().getCount());
        // Selecting the row first gives the Delete button its target; the confirm dialog's OK then
        // deletes.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        list.findViewById(R.id.btnDelete).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.findViewById(R.id.btnOk).performClick();
        AppFlow.idle(500);

        // The list empties, pages and roots are gone, and every alarm is cancelled.
        assertEquals(0, rows.getAdapter().getCount());
        assertTrue(pages(rootId).isEmpty());
        DbAdapter db = openDb();
        assertTrue(db.GetAllScheduledTransactions().isEmpty());
        db.close();
        assertTrue(AppFlow.alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void settlingTheFirstPageMovesItsAmountOnTheAccountAndMarksItSettled() throws Exception {
        long accountId = AppFlow.addAccount("Melli", BaseActivity.ACCOUNT_TYPE_BANK, "10000000");
        Activity list = openSchedules();
        Activity form = saveSchedule(list, "Car loan", "2000000", 3);
        long rootId = onlyRoot().getId();
        long first = pages(rootId).get(0).getId();
        // Balance before settling, compared below with before - 2,000,000.
        long before = AppFlow.balance(accountId);
        AppFlow.returnToList(list, form);

        // The row's drawer, "pages": the schedule's pages, newest first.
        ListView rows = list.findViewById(R.id.lstScheduledTransactions);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        list.findViewById(R.id.btnPages).performClick();
        Activity pagesList = AppFlow.next(list);
        // The pages list is read from the fragment's static field, not from the activity's views.
        ListView pageRows = TransactionListFragment.lstTransactions;
        // Rows are found by id in the fragment's list, since its order is not fixed by the test.
        int row = position(first);
        pageRows.performItemClick(pageRows.getAdapter().getView(row, null, pageRows), row, 0);
        // The form serves here only as a Context for getString.
        clickAction(form.getString(R.string.sm_settlement));
        Activity settle = AppFlow.next(pagesList);
        assertEquals(Act_Add_Transaction.class, settle.getClass());
        settle.findViewById(R.id.btn_Save).performClick();
        AppFlow.idle(500);

        assertTrue(settle.isFinishing());
        assertEquals(before - 2000000, AppFlow.balance(accountId));
        // Hands the settle screen's result code back as the answer to the pages list's pending
        // request, which makes the list reload.
        shadowOf(pagesList).receiveResult(shadowOf(pagesList).getNextStartedActivityForResult().intent,
                shadowOf(settle).getResultCode(), null);
        AppFlow.idle(500);
        // Read again, because the static field may point at a new list after the reload.
        pageRows = TransactionListFragment.lstTransactions;
        View shown = pageRows.getAdapter().getView(position(first), null, pageRows);
        assertEquals(View.INVISIBLE, shown.findViewById(R.id.imgSettlementStatus).getVisibility());
        // The settled page holds mTasvie, and its status image is hidden.
        assertEquals(BaseActivity.mTasvie, TransactionListFragment.trans.get(position(first)).getSettlement());
    }

    /**
     * A payable loan received now (the dialog's default) into the picked account: the loan account
     * is made, every page pays into it, and the loan moves onto the picked account.
     */
    @Test
    public void loanScheduleCreatesItsLoanAccountAndPages() throws Exception {
        long melli = AppFlow.addAccount("Melli", BaseActivity.ACCOUNT_TYPE_BANK, "10000000");
        Activity form = openAddForm(openSchedules());
        fill(form, "Car", "2000000", 3);
        // Turns on the loan mode, which makes the loan amount field used.
        form.findViewById(R.id.ll_rb_tashilat).performClick();
        ((EditText) form.findViewById(R.id.txtLoanAmount)).setText("6000000");
        form.findViewById(R.id.btn_Save).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // The first dialog's OK confirms the loan; the account picker that follows is accepted
        // with its default choice.
        ask.findViewById(R.id.btnOk).performClick();
        AppFlow.idle(500);
        AlertDialog pick = ShadowAlertDialog.getLatestAlertDialog();
        pick.findViewById(R.id.btnOk).performClick();
        AppFlow.idle(500);

        assertTrue(form.isFinishing());
        DbAdapter db = openDb();
        List<Account> loans = db.GetAllTashilat();
        db.close();
        assertEquals(1, loans.size());
        Account loan = loans.get(0);
        // The expected name is exact, including its leading space.
        assertEquals(" تسهیلات Car", loan.getName());
        assertEquals("6000000", loan.getOpeningAmount());
        Transaction root = onlyRoot();
        assertEquals(loan.getId(), root.getAccountTo());
        List<Transaction> pages = pages(root.getId());
        assertEquals(2, pages.size());
        for (Transaction page : pages)
            assertEquals(loan.getId(), page.getAccountTo());
        // Receiving the loan adds 6,000,000 to Melli: 16,000,000.
        assertEquals(10000000L + 6000000L, AppFlow.balance(melli));
    }

    @Test
    public void formRefusesMissingTitleAmountAndAnEndBeforeTheStart() throws Exception {
        AppFlow.addAccount("Melli", BaseActivity.ACCOUNT_TYPE_BANK, "10000000");
        Activity form = openAddForm(openSchedules());

        // Each empty required field gives its own toast, title first, then amount.
        form.findViewById(R.id.btn_Save).performClick();
        assertEquals(form.getString(R.string.MSG_NullAccountNameError), ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.txtTransactionTitle)).setText("Rent");
        form.findViewById(R.id.btn_Save).performClick();
        assertEquals(form.getString(R.string.str_message_empty_amount), ShadowToast.getTextOfLatestToast());

        // Ends by date (the form's default end is in two days) with the start picked three days
        // ahead: refused, nothing saved.
        ((EditText) form.findViewById(R.id.txtAmount)).setText("500000");
        ((Spinner) form.findViewById(R.id.spnAccountFrom)).setSelection(1);
        ((Spinner) form.findViewById(R.id.spnEndType)).setSelection(1);
        ((Act_Add_ScheduledTransaction) form).OnClickPersianCalendar(System.currentTimeMillis() + 3 * 86400000L);
        // End by date before the start is refused with MSG_TimesIsIncorrect, the form stays open
        // and no schedule is stored.
        form.findViewById(R.id.btn_Save).performClick();
        assertEquals(form.getString(R.string.MSG_TimesIsIncorrect), ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        DbAdapter db = openDb();
        assertTrue(db.GetAllScheduledTransactions().isEmpty());
        db.close();
    }

    /** The free edition keeps one schedule: the second save opens the wall and stores nothing. */
    @Test
    public void secondScheduleInTheFreeEditionOpensTheActivationWall() throws Exception {
        AppFlow.addAccount("Melli", BaseActivity.ACCOUNT_TYPE_BANK, "10000000");
        Activity list = openSchedules();
        Activity form = saveSchedule(list, "Car loan", "2000000", 2);

        Activity second = openAddForm(list);
        fill(second, "Rent", "500000", 2);
        second.findViewById(R.id.btn_Save).performClick();
        // The second save starts the activation wizard with type 3 instead of storing; one
        // schedule remains.
        Intent wall = shadowOf(second).getNextStartedActivity();
        assertEquals(Act_Activation_Wizard.class.getName(), wall.getComponent().getClassName());
        assertEquals(3, wall.getIntExtra(BaseActivity.__Key_Type, -1));
        DbAdapter db = openDb();
        assertEquals(1, db.GetAllScheduledTransactions().size());
        db.close();
    }

    private static Activity openSchedules() throws Exception {
        Activity home = AppFlow.startToHome();
        // Calendar permissions are granted before the list opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR);
        Activity list = AppFlow.openFromMenu(home, R.id.btnScheduledTransactions);
        assertEquals(Act_ScheduledTransaction.class, list.getClass());
        return list;
    }

    /** Opens the add form from the list, fills it and saves; returns the form. */
    private static Activity saveSchedule(Activity list, String title, String amount, int count) throws Exception {
        Activity form = openAddForm(list);
        fill(form, title, amount, count);
        form.findViewById(R.id.btn_Save).performClick();
        return form;
    }

    private static Activity openAddForm(Activity list) throws Exception {
        // The add button is found through the window's decor view.
        list.getWindow().getDecorView().findViewById(R.id.imgAdd).performClick();
        Activity form = AppFlow.next(list);
        assertEquals(Act_Add_ScheduledTransaction.class, form.getClass());
        return form;
    }

    /** Title, amount, the first real account, every 1 Persian month, ending after count, reminder on the day. */
    private static void fill(Activity form, String title, String amount, int count) {
        ((EditText) form.findViewById(R.id.txtTransactionTitle)).setText(title);
        ((EditText) form.findViewById(R.id.txtAmount)).setText(amount);
        ((Spinner) form.findViewById(R.id.spnAccountFrom)).setSelection(1);
        ((Spinner) form.findViewById(R.id.spnRepeatType)).setSelection(2);
        ((EditText) form.findViewById(R.id.txtRepeatPeriod)).setText("1");
        ((Spinner) form.findViewById(R.id.spnEndType)).setSelection(0);
        ((EditText) form.findViewById(R.id.txtEndPeriod)).setText(String.valueOf(count));
        ((Spinner) form.findViewById(R.id.spnNotification)).setSelection(1);
    }

    private static int position(long transactionId) {
        // Matches by id across the fragment's static rows; a missing id fails the test.
        for (int i = 0; i < TransactionListFragment.trans.size(); i++)
            if (TransactionListFragment.trans.get(i).getId() == transactionId)
                return i;
        throw new AssertionError("row " + transactionId + " not listed");
    }

    /** Clicks the row action with this title in the pages list's drawer. */
    private static void clickAction(String title) {
        ViewGroup drawer = TransactionListFragment.mDrawerLeft;
        // Only the drawer's direct children are searched, by their tvLabel text.
        for (int i = 0; i < drawer.getChildCount(); i++) {
            View item = drawer.getChildAt(i);
            if (title.equals(((TextView) item.findViewById(R.id.tvLabel)).getText().toString())) {
                item.performClick();
                return;
            }
        }
        // The failure message lists the drawer's text to show which actions were present.
        throw new AssertionError("no action " + title + " in " + AppFlow.screenText(drawer));
    }

    private static Transaction onlyRoot() {
        DbAdapter db = openDb();
        List<Transaction> roots = db.GetAllScheduledTransactions();
        db.close();
        // More or fewer than one schedule fails the test here.
        assertEquals(1, roots.size());
        return roots.get(0);
    }

    private static List<Transaction> pages(long rootId) {
        DbAdapter db = openDb();
        List<Transaction> pages = db.GetAllScheduledTransactionPages(rootId);
        db.close();
        return pages;
    }
}
