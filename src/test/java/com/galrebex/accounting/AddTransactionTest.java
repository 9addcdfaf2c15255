/*
 * Robolectric tests that drive the entry form the way a person does and then check the results on
 * screen and in the database. Each test stores its fixtures first, using AppFlow's database
 * helpers or this class's shortcuts. It then starts the app, taps an account's action on the home
 * to start the form, and fills in and saves the form. Results come back either through
 * receiveResult into the activity that asked for them, or by reading the database with openDb and
 * closing it afterwards. The recursive view searches at the end find views that have no id, such
 * as calculator keys and calendar cells.
 */
package com.galrebex.accounting;

import static com.galrebex.accounting.AppFlow.chooseAccount;
import static com.galrebex.accounting.AppFlow.openDb;
import static com.galrebex.accounting.AppFlow.openEntryForm;
import static com.galrebex.accounting.AppFlow.outcomeForm;
import static com.galrebex.accounting.AppFlow.pickFirstCategory;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.galrebex.accounting.common.Transaction;
import com.galrebex.accounting.storage.DbAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Income, outcome and transfer entries from the home's account actions. */
@RunWith(RobolectricTestRunner.class)
public class AddTransactionTest {

    @Test
    public void outcomeFromTheHomeLowersTheAccountBalance() throws Exception {
        // Fixtures go in before startToHome, so the home's account list already shows the account
        // when the form is opened from it.
        addAccount("Melli savings", "250000");
        addCategory("Food", BaseActivity.OUTCOME_TYPE);
        Activity home = AppFlow.startToHome();
        // openEntryForm leaves the form's automatic category picker request pending, and
        // pickFirstCategory consumes that request.
        Activity form = openEntryForm(home, "Melli savings", R.id.btnOutCome);
        pickFirstCategory(form);
        ((EditText) form.findViewById(R.id.txtAmount)).setText("40000");
        form.findViewById(R.id.btn_Save).performClick();
        // Runs the main looper for 500 ms of virtual time, so work the save posted finishes before
        // finishing is checked.
        AppFlow.idle(500);

        assertTrue(form.isFinishing());
        // Hands the form's result to the home as the system would, which makes the home reload its
        // balances.
        shadowOf(home).receiveResult(form.getIntent(), shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        AppFlow.idle(500);
        String screen = AppFlow.screenText(home.getWindow().getDecorView());
        // 250000 minus 40000 is 210000, and the home shows it with a grouping comma; the screen
        // text is the assertion message, so a failure prints what was shown.
        assertTrue(screen, screen.contains("210,000"));
    }

    @Test
    public void transferWithWageMovesMoneyAndChargesTheWageToTheSource() throws Exception {
        // Keeps both ids so the balances can be read back straight from the database after the
        // form closes.
        long melli = addAccount("Melli savings", "250000");
        long saman = addAccount("Saman current", "10000");
        Activity form = openEntryForm(AppFlow.startToHome(), "Melli savings", R.id.btnTransfer);
        // The destination spinner holds Account items, and chooseAccount selects the one with this
        // exact name.
        chooseAccount((Spinner) form.findViewById(R.id.spnAccountTo), "Saman current");
        ((EditText) form.findViewById(R.id.txtAmount)).setText("100000");
        ((EditText) form.findViewById(R.id.txtTransactionWage)).setText("500");
        form.findViewById(R.id.btn_Save).performClick();

        assertTrue(form.isFinishing());
        DbAdapter db = openDb();
        // The wage is charged to the source on top of the amount: 250000 − 100000 − 500 = 149500.
        assertEquals(250000 - 100000 - 500, db.GetSumFromAccount(db.GetAccount(melli)));
        // The destination gets only the amount, not the wage: 10000 + 100000 = 110000.
        assertEquals(10000 + 100000, db.GetSumFromAccount(db.GetAccount(saman)));
        db.close();
    }

    @Test
    public void transferToThePlaceholderAccountIsRefused() throws Exception {
        addAccount("Melli savings", "250000");
        addAccount("Saman current", "10000");
        // No destination is chosen here, so the transfer spinner keeps the selection it opened
        // with.
        Activity form = openEntryForm(AppFlow.startToHome(), "Melli savings", R.id.btnTransfer);
        ((EditText) form.findViewById(R.id.txtAmount)).setText("100000");
        form.findViewById(R.id.btn_Save).performClick();

        // A refused save leaves the form open, shows a toast and writes nothing, so the row count
        // stays 0.
        assertFalse(form.isFinishing());
        assertEquals(form.getString(R.string.MSG_SelectItemAccounts), ShadowToast.getTextOfLatestToast());
        // rowCount counts the rows of the transactions table directly, without going through the
        // form or the lists.
        assertEquals(0, rowCount());
    }

    @Test
    public void emptyAmountIsRefused() throws Exception {
        addAccount("Melli savings", "250000");
        addCategory("Salary", BaseActivity.INCOME_TYPE);
        // An income category is stored so the form can pick one, which leaves the empty amount as
        // the only missing input.
        Activity form = openEntryForm(AppFlow.startToHome(), "Melli savings", R.id.btnInCome);
        pickFirstCategory(form);
        form.findViewById(R.id.btn_Save).performClick();

        assertFalse(form.isFinishing());
        assertEquals(form.getString(R.string.str_message_empty_amount), ShadowToast.getTextOfLatestToast());
        assertEquals(0, rowCount());
    }

    @Test
    public void sixthEntryOfADayForAFreeUserOpensTheActivationWall() throws Exception {
        long melli = addAccount("Melli savings", "250000");
        DbAdapter db = openDb();
        // Writes five outcomes dated now straight to the database, so the form's save is the sixth
        // of the day.
        for (int i = 0; i < 5; i++) {
            Transaction t = new Transaction();
            t.setName("coffee " + i);
            t.setAmount("1000");
            t.setType(BaseActivity.OUTCOME_TYPE);
            t.setAccountFrom(melli);
            // −1 for the other account and the schedule matches what AppFlow.transaction uses for
            // a plain entry.
            t.setAccountTo(-1);
            t.setScheduledId(-1);
            t.setDate(String.valueOf(System.currentTimeMillis()));
            db.AddTransaction(t);
        }
        db.close();
        addCategory("Food", BaseActivity.OUTCOME_TYPE);
        Activity form = outcomeForm("Melli savings");
        ((EditText) form.findViewById(R.id.txtAmount)).setText("2000");
        form.findViewById(R.id.btn_Save).performClick();

        // The save starts the activation wizard instead of storing the entry, so the form stays
        // open and the count stays 5.
        Intent wall = shadowOf(form).getNextStartedActivity();
        assertEquals(Act_Activation_Wizard.class.getName(), wall.getComponent().getClassName());
        assertFalse(form.isFinishing());
        assertEquals(5, rowCount());
    }

    @Test
    public void smsFromAnUnknownSenderNeedsAnAccountThenTheSenderIsRemembered() throws Exception {
        // startToHome runs first so that storage and the database are in place before the form is
        // built from the intent by hand.
        long melli = addAccount("Melli savings", "250000");
        AppFlow.startToHome();
        // The intent the bank-SMS receiver's notification carries.
        Intent sms = new Intent(RuntimeEnvironment.getApplication(), Act_Add_Transaction.class);
        sms.putExtra(BaseActivity.__Key_Mode, BaseActivity.Mode_ReadSms);
        sms.putExtra(BaseActivity.__Key_ReadSMS_Date, System.currentTimeMillis());
        sms.putExtra(BaseActivity.__Key_ReadSMS_Price, "125000");
        sms.putExtra(BaseActivity.__Key_Phone_Number, "+98200099");
        sms.putExtra(BaseActivity.__Key_Form_Mode, BaseActivity.OUTCOME_TYPE);
        // setup runs the full lifecycle, which shows the dialog read on the next lines.
        Activity form = Robolectric.buildActivity(Act_Add_Transaction.class, sms).setup().get();
        // Plain outcome rather than a transfer.
        android.app.AlertDialog choice = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        choice.findViewById(R.id.btnCancel).performClick();
        // The price extra 125000 comes back into the amount field with a grouping comma.
        assertEquals("125,000", ((EditText) form.findViewById(R.id.txtAmount)).getText().toString());

        form.findViewById(R.id.btn_Save).performClick();
        // No account is linked to this sender yet, so the first save is refused and nothing is
        // stored.
        assertEquals(form.getString(R.string.MSG_NotAnyAccountExist), ShadowToast.getTextOfLatestToast());
        assertEquals(0, rowCount());

        chooseAccount((Spinner) form.findViewById(R.id.spnAccountFrom), "Melli savings");
        form.findViewById(R.id.btn_Save).performClick();
        // After an account is chosen, the save asks, in a dialog naming the sender's number,
        // whether to remember the link.
        android.app.AlertDialog remembered = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(AppFlow.screenText(remembered.getWindow().getDecorView()).contains("+98200099"));
        remembered.findViewById(R.id.btnOk_alert).performClick();

        assertTrue(form.isFinishing());
        DbAdapter db = openDb();
        // getSmsAccountInfo now maps the number to the chosen account, and the balance drops to
        // 250000 − 125000 = 125000.
        assertEquals(melli, db.getSmsAccountInfo("+98200099").getAccountId());
        assertEquals(250000 - 125000, db.GetSumFromAccount(db.GetAccount(melli)));
        db.close();
    }

    @Test
    public void calculatorResultBecomesTheAmount() throws Exception {
        addAccount("Melli savings", "250000");
        addCategory("Food", BaseActivity.OUTCOME_TYPE);
        Activity form = outcomeForm("Melli savings");
        ((EditText) form.findViewById(R.id.txtAmount)).setText("2000");
        form.findViewById(R.id.btnCalculator).performClick();
        // The calculator was started for a result; its intent is used to build the calculator and
        // later to route the result back.
        ShadowActivity.IntentForResult open = shadowOf(form).getNextStartedActivityForResult();
        Activity calc = Robolectric.buildActivity(Act_Calculator.class, open.intent).setup().get();
        // After the typed 2000, the keys 3, plus and 500 are pressed; 2000 × 3 + 500 = 6500. Keys
        // are found by label because they carry no ids.
        for (String key : new String[]{"\u00d7", "3", "+", "5", "0", "0", "\u062a\u0627\u06cc\u06cc\u062f"}) {
            findShownWithText(calc.getWindow().getDecorView(), android.widget.Button.class, key).performClick();
        }
        // The calculator's result code and intent are passed to the form as if the calculator had
        // finished.
        shadowOf(form).receiveResult(open.intent, shadowOf(calc).getResultCode(), shadowOf(calc).getResultIntent());

        assertEquals("6,500", ((EditText) form.findViewById(R.id.txtAmount)).getText().toString());
    }

    @Test
    public void timeChosenInTheTimeDialogIsTheEntrysTime() throws Exception {
        addAccount("Melli savings", "250000");
        addCategory("Food", BaseActivity.OUTCOME_TYPE);
        Activity form = outcomeForm("Melli savings");
        form.findViewById(R.id.btnTimePicker).performClick();
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        // findViewById on the dialog reaches its custom layout, where the picker lives.
        android.widget.TimePicker picker = dialog.findViewById(R.id.timePicker);
        picker.setCurrentHour(7);
        picker.setCurrentMinute(5);
        dialog.findViewById(R.id.btnOk_alert).performClick();
        // The form shows the chosen time with both hour and minute padded to two digits.
        assertEquals("07 : 05", ((android.widget.Button) form.findViewById(R.id.btnTimePicker)).getText().toString());
        ((EditText) form.findViewById(R.id.txtAmount)).setText("900");
        form.findViewById(R.id.btn_Save).performClick();

        DbAdapter db = openDb();
        java.util.Calendar saved = java.util.Calendar.getInstance();
        // Row id 1 is the form's save, because deviceStorage gives each test an empty database;
        // the date is stored as a millisecond string.
        saved.setTimeInMillis(Long.parseLong(db.GetTransaction(1).getDate()));
        db.close();
        assertEquals(7, saved.get(java.util.Calendar.HOUR_OF_DAY));
        assertEquals(5, saved.get(java.util.Calendar.MINUTE));
    }

    @Test
    public void withLocationSavingOnTheHomeStoresThePlaceOnTheNewEntry() throws Exception {
        addAccount("Melli savings", "250000");
        addCategory("Food", BaseActivity.OUTCOME_TYPE);
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The location permissions and an enabled GPS provider with a known last fix let the form
        // read a position without a real device.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        android.location.LocationManager lm = (android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        android.location.Location here = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        here.setLatitude(35.7);
        here.setLongitude(51.4);
        shadowOf(lm).setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, here);
        Activity home = AppFlow.startToHome();
        Activity form = openEntryForm(home, "Melli savings", R.id.btnOutCome);
        pickFirstCategory(form);
        // The location toggle sits in the form's details area, which has to be opened first.
        form.findViewById(R.id.ll_showDetails).performClick();
        form.findViewById(R.id.toggleSaveLocation).performClick();
        ((EditText) form.findViewById(R.id.txtAmount)).setText("900");
        form.findViewById(R.id.btn_Save).performClick();
        shadowOf(home).receiveResult(form.getIntent(), shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());

        DbAdapter db = openDb();
        Transaction saved = db.GetTransaction(1);
        db.close();
        // Coordinates are stored as strings, so the doubles 35.7 and 51.4 come back as "35.7" and
        // "51.4".
        assertEquals("35.7", saved.getLatitude());
        assertEquals("51.4", saved.getLongitude());
    }

    @Test
    public void outcomeBeyondAMonthlyBudgetShowsTheOveruseDialogBeforeClosing() throws Exception {
        addAccount("Melli savings", "250000");
        long food = addCategory("Food", BaseActivity.OUTCOME_TYPE);
        DbAdapter db = openDb();
        com.galrebex.accounting.common.Budget budget = new com.galrebex.accounting.common.Budget();
        // Type 1 with the current month's start, an amount of 10000 and the alarm enabled; the
        // outcome of 15000 below goes over it.
        budget.setType(1);
        budget.setCategoryId(food);
        budget.setSubCategoryId(-1L);
        budget.setAmount("10000");
        budget.setAlarmEnable(BaseActivity.ENABLE);
        budget.setStarttime(new com.galrebex.accounting.common.FilterDate(RuntimeEnvironment.getApplication(),
                System.currentTimeMillis()).getMonth().get(0).getStartDate());
        db.AddBudget(budget);
        db.close();
        Activity form = outcomeForm("Melli savings");
        ((EditText) form.findViewById(R.id.txtAmount)).setText("15000");
        form.findViewById(R.id.btn_Save).performClick();

        // The save shows the overuse dialog and holds off finishing until OK is tapped.
        assertFalse(form.isFinishing());
        android.app.AlertDialog overuse = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        String message = AppFlow.screenText(overuse.getWindow().getDecorView());
        assertTrue(message, message.contains(form.getString(R.string.str_tab_monthly)));
        overuse.findViewById(R.id.btnOk).performClick();
        assertTrue(form.isFinishing());
    }

    @Test
    public void dayPickedInTheJalaliCalendarIsTheEntrysDate() throws Exception {
        addAccount("Melli savings", "250000");
        addCategory("Food", BaseActivity.OUTCOME_TYPE);
        Activity form = outcomeForm("Melli savings");
        form.findViewById(R.id.btnDatePicker).performClick();
        // The date dialog is shown as a fragment, so the looper has to run before
        // findFragmentByTag can see it.
        AppFlow.idle(500);
        androidx.fragment.app.DialogFragment calendar = (androidx.fragment.app.DialogFragment)
                ((androidx.fragment.app.FragmentActivity) form).getSupportFragmentManager().findFragmentByTag("dlgPersian");
        androidx.viewpager.widget.ViewPager pager = calendar.getView().findViewById(R.id.pager1);
        View month = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Of the ViewPager's cached pages, the one whose left edge equals the pager's scroll
            // offset is the month on screen.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) month = pager.getChildAt(i);
        }
        dayOne(month).performClick();
        calendar.getView().findViewById(R.id.btnOk).performClick();
        ((EditText) form.findViewById(R.id.txtAmount)).setText("900");
        form.findViewById(R.id.btn_Save).performClick();

        DbAdapter db = openDb();
        java.util.Calendar saved = java.util.Calendar.getInstance();
        saved.setTimeInMillis(Long.parseLong(db.GetTransaction(1).getDate()));
        db.close();
        com.galrebex.accounting.datewidget.util.cal.PersianDate day = com.galrebex.accounting.datewidget.util.cal.DateConverter
                .civilToPersian(new com.galrebex.accounting.datewidget.util.cal.CivilDate(saved));
        com.galrebex.accounting.datewidget.util.cal.PersianDate today = com.galrebex.accounting.datewidget.util.cal.DateConverter
                .civilToPersian(new com.galrebex.accounting.datewidget.util.cal.CivilDate(java.util.Calendar.getInstance()));
        assertEquals(1, day.getDayOfMonth());
        assertEquals(today.getMonth(), day.getMonth());
        assertEquals(today.getYear(), day.getYear());
    }

    /** The cell of the month page that shows day 1 (in whatever digits). */
    private static View dayOne(View v) {
        // Only clickable text views count, which skips labels such as weekday headers.
        if (v instanceof android.widget.TextView && v.hasOnClickListeners()) {
            String t = ((android.widget.TextView) v).getText().toString();
            // Character.digit reads any Unicode decimal digit, so a 1 shown in Latin or other
            // digits matches; requiring length 1 excludes 10 to 19.
            if (t.length() == 1 && Character.digit(t.charAt(0), 10) == 1) return v;
        }
        // Depth-first search in child order, so the first matching cell is returned; if none
        // matches the result is null, and the caller's click fails.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View d = dayOne(((ViewGroup) v).getChildAt(i));
                if (d != null) return d;
            }
        }
        return null;
    }

    // ---- helpers ----

    private static int rowCount() {
        DbAdapter db = openDb();
        // queryNumEntries runs a count over the raw SQLite handle that DbAdapter exposes.
        int n = (int) android.database.DatabaseUtils.queryNumEntries(db.getmDb(), "transactions");
        db.close();
        return n;
    }

    private static long addAccount(String name, String opening) {
        // Every account in these tests is a bank account with the given opening amount.
        return AppFlow.addAccount(name, BaseActivity.ACCOUNT_TYPE_BANK, opening);
    }

    private static long addCategory(String name, int type) {
        // The int 0xffff0000 becomes the string "-65536" through String.valueOf.
        return AppFlow.addCategory(name, type, String.valueOf(0xffff0000));
    }

    /** The shown view of the class whose text is exactly the text (a calculator key). */
    private static View findShownWithText(View v, Class<?> cls, String text) {
        // The cast to TextView assumes cls is a TextView type. isShown also requires every
        // ancestor to be visible, so hidden keys with the same label are skipped.
        if (cls.isInstance(v) && v.isShown() && ((android.widget.TextView) v).getText().toString().equals(text)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View l = findShownWithText(((ViewGroup) v).getChildAt(i), cls, text);
                if (l != null) return l;
            }
        }
        return null;
    }
}
