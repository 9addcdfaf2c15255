/*
 * Exercises the settings screen: the currency-unit dialog and the conversion question that follows
 * it, clearing data with a backup, and the rows and switches that open other screens or change
 * preferences. Every dialog is reached through ShadowAlertDialog's latest dialog, so each click
 * acts on whatever the previous click opened. Database checks open their own DbAdapter and poll
 * with waitUntil until the screen's background work has posted back, then close the adapter.
 */
package com.galrebex.accounting;

import static com.galrebex.accounting.AppFlow.openDb;
import static com.galrebex.accounting.AppFlow.openSettings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.galrebex.accounting.storage.DbAdapter;
import com.rey.material.widget.Switch;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The settings screen opened from the home menu. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void tomanDividesTheStoredAmountsByTenAfterTheQuestion() throws Exception {
        // The fixture gives the bank a 250,000 opening amount and a 10,000 row. Switching to toman
        // should divide each by ten, giving 25,000 and 1,000.
        long bank = fixture();
        Activity settings = openSettings();

        settings.findViewById(R.id.ll_unit_money).performClick();
        AlertDialog units = ShadowAlertDialog.getLatestAlertDialog();
        units.findViewById(R.id.ll_rb_toman).performClick();
        units.findViewById(R.id.btnOk).performClick();
        AppFlow.idle(100);
        assertEquals(BaseActivity.TOMAN, BaseActivity.getPrefCurrencyUnit());

        // Confirming the unit opens a second dialog, and the inequality check makes sure the
        // clicks below land on it and not on the unit dialog.
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(question != units);
        // The question dialog reuses the unit dialog's option ids, so its answers are clicked
        // through those ids.
        question.findViewById(R.id.ll_rb_rial).performClick(); // "yes"
        question.findViewById(R.id.btnOk).performClick();
        DbAdapter db = openDb();
        // The conversion runs in the background, so the test polls until the stored opening string
        // becomes 250000 / 10 = 25000.
        waitUntil(() -> db.GetAccount(bank).getOpeningAmount().equals("25000"));
        // The bank's only transaction becomes 10000 / 10 = 1000.
        assertEquals("1000", db.GetAllTransactionsFromAccountBackup(bank).get(0).getAmount());
        db.close();
        assertFalse(units.isShowing());
    }

    @Test
    public void clearingTransactionsBacksUpFirstAndKeepsTheAccounts() throws Exception {
        long bank = fixture();
        DbAdapter budgets = openDb();
        // An empty budget is stored so the test can show that clearing transactions removes
        // budgets as well.
        budgets.AddBudget(new com.galrebex.accounting.common.Budget());
        budgets.close();
        Activity settings = openSettings();

        settings.findViewById(R.id.ll_clear_data).performClick();
        AlertDialog types = ShadowAlertDialog.getLatestAlertDialog();
        // The clear-data dialog also reuses the unit option ids.
        types.findViewById(R.id.ll_rb_toman).performClick(); // transactions only
        types.findViewById(R.id.btnOk).performClick();
        AppFlow.idle(100);
        // After the type is chosen, the latest dialog is the confirmation, and its OK starts the
        // clear.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnOk).performClick();

        DbAdapter db = openDb();
        waitUntil(() -> db.GetAllTransactionsFromAccountBackup(bank).isEmpty());
        // Both fixture accounts survive the clear.
        assertEquals(2, db.GetAllAccounts().size());
        assertTrue(db.CheckCountBudget()); // the budget is gone too
        db.close();
        // Exactly one file with the Before_Clear_ prefix must be in the export directory, and it
        // must be non-empty.
        String[] backups = DbExportImport.DATABASE_DIRECTORY.list((dir, name) -> name.startsWith("Before_Clear_"));
        assertEquals(1, backups.length);
        assertTrue(new File(DbExportImport.DATABASE_DIRECTORY, backups[0]).length() > 0);
    }

    @Test
    public void rowsOpenTheirScreensAndSwitchesKeepTheirSetting() throws Exception {
        Activity settings = openSettings();
        // the one-time tour
        assertEquals(1, BaseActivity.getTapTargetSetting());

        // Each entry pairs a row id with the activity its click must start. The loop takes the
        // next started intent after each click, so every click must start exactly one activity or
        // the later entries are read against the wrong intent.
        Object[][] rows = {
                {R.id.ll_about_app, Act_About.class},
                {R.id.ll_archive, Act_Archives.class},
                {R.id.ll_change_version, Act_What_New.class},
                {R.id.ll_active_app, Act_New_Activitation_Wizard.class},
                {R.id.ll_smsBank, Act_Settings_BankSms_AutoRead.class},
                {R.id.ll_FAQ, Act_Payment.class},
                {R.id.ll_bayegani, Act_ListBackUp.class},
        };
        for (Object[] row : rows) {
            settings.findViewById((Integer) row[0]).performClick();
            Intent started = shadowOf(settings).getNextStartedActivity();
            assertEquals(((Class<?>) row[1]).getName(), started.getComponent().getClassName());
            // Two rows carry extras: the backup list must get MODE_BAYEGANI set to true, and the
            // FAQ row opens the payment screen with a CustomURL that contains FAQ.
            if (row[1] == Act_ListBackUp.class) {
                assertTrue(started.getBooleanExtra("MODE_BAYEGANI", false));
            }
            if (row[1] == Act_Payment.class) {
                assertTrue(started.getStringExtra("CustomURL").contains("FAQ"));
            }
        }

        Switch location = (Switch) settings.findViewById(R.id.sw_location);
        boolean was = BaseActivity.getPrefLocationStatus();
        // Flipping whatever the current value is keeps the test independent of the default. The
        // switch must update both the status preference and the flag preference.
        location.setChecked(!was);
        assertEquals(!was, BaseActivity.getPrefLocationStatus());
        assertEquals(!was, BaseActivity.getPrefFlagLocationStatus());

        // the ticket needs the professional edition
        settings.findViewById(R.id.ll_ticket).performClick();
        assertTrue(dialogText().contains(settings.getString(R.string.MSG_ActiveForUseThisFeature)));

        // the update check without a network asks to turn Wi-Fi on
        ConnectivityManager cm = (ConnectivityManager) settings.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Setting a null active network is how the shadow reports that there is no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        settings.findViewById(R.id.ll_update_version).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnOk).performClick();
        assertEquals("android.settings.WIFI_SETTINGS", shadowOf(settings).getNextStartedActivity().getAction());

        // the intro starts the edition choice again
        settings.findViewById(R.id.ll_intro).performClick();
        assertEquals(ActChooseVersionType.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        // The "x" default makes this fail if the key is removed instead of set to empty. Starting
        // the edition choice also finishes settings.
        assertEquals("", settings.getSharedPreferences("appType", 0).getString("appType", "x"));
        assertTrue(settings.isFinishing());
    }

    // ---- helpers ----

    private static String dialogText() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Fails with an assertion instead of a NullPointerException when the last click opened no
        // dialog.
        assertNotNull(d);
        return AppFlow.screenText(d.getWindow().getDecorView());
    }

    /** Two accounts; the bank has an opening amount of 250,000 and one 10,000 row. */
    private static long fixture() {
        long bank = AppFlow.addAccount("Bank", BaseActivity.ACCOUNT_TYPE_BANK, "250000");
        // The second account has no rows and only brings the account count to two.
        AppFlow.addAccount("Cash", BaseActivity.ACCOUNT_TYPE_BANK, "0");
        AppFlow.addTransaction(bank, "Rent", "10000", BaseActivity.OUTCOME_TYPE, System.currentTimeMillis());
        return bank;
    }

    /** Lets a background task of the screen finish and post its result. */
    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Polls at most 500 times with 20 ms sleeps. The main looper is idled every round so
        // results posted from background threads are handled.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
        // A final idle runs any UI work posted along with the result before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
