package com.galrebex.accounting;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.galrebex.accounting.common.Account;
import com.galrebex.accounting.common.Notification;
import com.galrebex.accounting.common.Transaction;
import com.galrebex.accounting.fragment.MainFragment;
import com.galrebex.accounting.storage.DbAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** J16: scheduled transactions (instalments) and their reminders, from the home menu. */
@RunWith(RobolectricTestRunner.class)
public class ScheduledTransactionTest {

    @Test
    public void monthlyScheduleOfThreeSavesThreeOccurrencesWithThreeAlarms() throws Exception {
        addAccount("Melli");
        Activity list = openSchedules();
        Activity form = openAddForm(list);
        fill(form, "Car loan", "2000000", 3);
        form.findViewById(R.id.btn_Save).performClick();

        assertTrue(form.isFinishing());
        Transaction root = onlyRoot();
        assertEquals("Car loan", root.getName());
        List<Transaction> pages = pages(root.getId());
        assertEquals(2, pages.size());
        for (Transaction page : pages)
            assertEquals("2000000", page.getAmount());
        assertEquals(3, alarms().getScheduledAlarms().size());
    }

    @Test
    public void firingTheAlarmPostsTheNotificationAndStoresItsRow() throws Exception {
        addAccount("Melli");
        Activity form = openAddForm(openSchedules());
        fill(form, "Car loan", "2000000", 1);
        form.findViewById(R.id.btn_Save).performClick();
        long rootId = onlyRoot().getId();

        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        RuntimeEnvironment.getApplication().sendBroadcast(fired);
        AppFlow.idle(100);

        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        android.app.Notification posted = shadowOf(nm).getNotification((int) rootId);
        assertNotNull(posted);
        assertTrue(shadowOf(posted).getBigText().toString().contains("۲,۰۰۰,۰۰۰"));
        DbAdapter db = db();
        Notification row = db.GetNotificationCheckGhest(rootId);
        db.close();
        assertEquals("ghest", row.getType());
    }

    @Test
    public void deletingTheScheduleRemovesItsPagesAndCancelsTheirAlarms() throws Exception {
        addAccount("Melli");
        Activity list = openSchedules();
        Activity form = openAddForm(list);
        fill(form, "Car loan", "2000000", 3);
        form.findViewById(R.id.btn_Save).performClick();
        long rootId = onlyRoot().getId();
        assertEquals(3, alarms().getScheduledAlarms().size());
        refresh(list, form);

        ListView rows = list.findViewById(R.id.lstScheduledTransactions);
        assertEquals(1, rows.getAdapter().getCount());
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        list.findViewById(R.id.btnDelete).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.findViewById(R.id.btnOk).performClick();
        AppFlow.idle(500);

        assertEquals(0, rows.getAdapter().getCount());
        assertTrue(pages(rootId).isEmpty());
        DbAdapter db = db();
        assertTrue(db.GetAllScheduledTransactions().isEmpty());
        db.close();
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void formRefusesMissingTitleAmountAndAnEndBeforeTheStart() throws Exception {
        addAccount("Melli");
        Activity form = openAddForm(openSchedules());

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
        form.findViewById(R.id.btn_Save).performClick();
        assertEquals(form.getString(R.string.MSG_TimesIsIncorrect), ShadowToast.getTextOfLatestToast());
        DbAdapter db = db();
        assertTrue(db.GetAllScheduledTransactions().isEmpty());
        db.close();
    }

    /** The free edition keeps one schedule: the second save opens the wall and stores nothing. */
    @Test
    public void secondScheduleInTheFreeEditionOpensTheActivationWall() throws Exception {
        addAccount("Melli");
        Activity list = openSchedules();
        Activity form = openAddForm(list);
        fill(form, "Car loan", "2000000", 2);
        form.findViewById(R.id.btn_Save).performClick();

        Activity second = openAddForm(list);
        fill(second, "Rent", "500000", 2);
        second.findViewById(R.id.btn_Save).performClick();
        Intent wall = shadowOf(second).getNextStartedActivity();
        assertEquals(Act_Activation_Wizard.class.getName(), wall.getComponent().getClassName());
        assertEquals(3, wall.getIntExtra(BaseActivity.__Key_Type, -1));
        DbAdapter db = db();
        assertEquals(1, db.GetAllScheduledTransactions().size());
        db.close();
    }

    private static Activity openSchedules() throws Exception {
        Activity home = AppFlow.startToHome();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR);
        MainFragment.btnMenu.performClick();
        AppFlow.idle(1000);
        home.getWindow().getDecorView().findViewById(R.id.btnScheduledTransactions).performClick();
        AppFlow.idle(1000);
        Activity list = AppFlow.next(home);
        assertEquals(Act_ScheduledTransaction.class, list.getClass());
        return list;
    }

    private static Activity openAddForm(Activity list) throws Exception {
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

    private static void refresh(Activity list, Activity form) {
        ShadowActivity.IntentForResult add = shadowOf(list).getNextStartedActivityForResult();
        shadowOf(list).receiveResult(add == null ? new Intent() : add.intent, shadowOf(form).getResultCode(), null);
        AppFlow.idle(500);
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    private static Transaction onlyRoot() {
        DbAdapter db = db();
        List<Transaction> roots = db.GetAllScheduledTransactions();
        db.close();
        assertEquals(1, roots.size());
        return roots.get(0);
    }

    private static List<Transaction> pages(long rootId) {
        DbAdapter db = db();
        List<Transaction> pages = db.GetAllScheduledTransactionPages(rootId);
        db.close();
        return pages;
    }

    private static DbAdapter db() {
        DbAdapter db = new DbAdapter(RuntimeEnvironment.getApplication());
        db.open();
        return db;
    }

    private static long addAccount(String name) {
        DbAdapter db = db();
        Account a = new Account();
        a.setName(name);
        a.setType(BaseActivity.ACCOUNT_TYPE_BANK);
        a.setOpeningAmount("10000000");
        long id = db.AddAccount(a, BaseActivity.Mode_New);
        db.close();
        return id;
    }
}
