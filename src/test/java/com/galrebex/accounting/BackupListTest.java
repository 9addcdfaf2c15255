/*
 * Robolectric tests of Act_ListBackUp and the fiscal-close list opened from Settings. They make,
 * delete, restore, import, close a year, send and copy backups. The storage state is switched with
 * ShadowEnvironment to check that backups and year closes are refused without storage, then set
 * back to mounted before the step that should succeed. Backup files go to
 * DbExportImport.DATABASE_DIRECTORY, and closed years go to DATABASE_DIRECTORY_BAYEGANI. Restore
 * and import for a free user are checked to stop at the activation screens, and a backup copy
 * while offline shows a connection error whose OK closes the list.
 */
package com.galrebex.accounting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.galrebex.accounting.Enums.EnumTransactionMode;
import com.galrebex.accounting.common.Transaction;
import com.galrebex.accounting.storage.DbAdapter;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The backup list opened from the home menu. */
@RunWith(RobolectricTestRunner.class)
public class BackupListTest {

    @Test
    public void aBackupMadeInTheListAppearsThereAndDeleteRemovesIt() throws Exception {
        Activity home = AppFlow.startToHome();
        Activity list = AppFlow.openFromMenu(home, R.id.btnManageBackup);

        // with no storage the backup is refused, not reported as made
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // The backup button shows a confirm dialog, and its OK starts the export.
        list.findViewById(R.id.btn_Backup).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnOk).performClick();
        AppFlow.idle(500);
        // Without mounted storage the export fails with a toast, and no DialogAlert fragment
        // reports success.
        assertEquals(home.getString(R.string.MSG_DbExportFailed), ShadowToast.getTextOfLatestToast());
        assertFalse(((AppCompatActivity) list).getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof Act_ListBackUp.DialogAlert));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        list.findViewById(R.id.btn_Backup).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnOk).performClick();
        AppFlow.idle(500);

        ListView rows = (ListView) list.findViewById(R.id.lstShowBackup);
        // With storage mounted, one export adds exactly one row, named with the GalrebexDb prefix
        // and ".db".
        assertEquals(1, rows.getAdapter().getCount());
        String name = (String) rows.getAdapter().getItem(0);
        assertTrue(name, name.startsWith(BaseActivity.GalrebexDb) && name.endsWith(".db"));
        File backup = new File(DbExportImport.DATABASE_DIRECTORY, name);
        // The backup file has the same length as the live database.
        assertEquals(home.getDatabasePath("GalrebexDB").length(), backup.length());

        // A row must be selected before delete acts on it. The confirm removes both the row and
        // the file.
        shadowOf(rows).performItemClick(0);
        list.findViewById(R.id.btnDelete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnOk).performClick();

        assertEquals(0, rows.getAdapter().getCount());
        assertFalse(backup.exists());
        assertEquals(home.getString(R.string.MSG_BackupDeleteSuccses), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void restoreAndImportStopAtTheActivationWallForAFreeUser() throws Exception {
        Activity home = AppFlow.startToHome();
        // exportDb writes straight into the backup folder, so the list opens with this file at
        // position 0.
        assertTrue(DbExportImport.exportDb("GalrebexDb_old.db"));
        Activity list = AppFlow.openFromMenu(home, R.id.btnManageBackup);
        ListView rows = (ListView) list.findViewById(R.id.lstShowBackup);

        shadowOf(rows).performItemClick(0);
        list.findViewById(R.id.btnRestore).performClick();
        // For a free user, restore starts the activation wizard instead of restoring.
        Intent wizard = shadowOf(list).getNextStartedActivity();
        assertEquals(Act_Activation_Wizard.class.getName(), wizard.getComponent().getClassName());
        assertEquals(4, wizard.getIntExtra(BaseActivity.__Key_Type, 0));

        // a .db opened from a file manager
        File outside = new File(home.getCacheDir(), "FromFriend.db");
        Files.copy(new File(DbExportImport.DATABASE_DIRECTORY, "GalrebexDb_old.db").toPath(), outside.toPath());
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(outside));
        // An ACTION_VIEW of a .db file outside the app opens Act_ListBackUp directly, as a file
        // manager would.
        view.setClass(home, Act_ListBackUp.class);
        Robolectric.buildActivity(Act_ListBackUp.class, view).setup();
        AlertDialog wall = ShadowAlertDialog.getLatestAlertDialog();
        String shown = AppFlow.screenText(wall.getWindow().getDecorView());
        assertTrue(shown, shown.contains(home.getString(R.string.MSG_ActiveForUseThisFeature)));
        // The wall shows the activation message, and the file is not copied into the backup
        // folder.
        assertFalse(new File(DbExportImport.DATABASE_DIRECTORY, "FromFriend.db").exists());
    }

    @Test
    public void fiscalCloseFromSettingsKeepsTheYearInSaleMaliAndFoldsItsRows() throws Exception {
        long bankId = AppFlow.addAccount("Bank", BaseActivity.ACCOUNT_TYPE_BANK, "100000");
        // Opening 100000 minus a rent of 10000 from yesterday should leave 90000 as the new
        // opening amount after the close.
        AppFlow.addTransaction(bankId, "Rent", "10000", BaseActivity.OUTCOME_TYPE,
                System.currentTimeMillis() - 24L * 60 * 60 * 1000);
        // A settled cheque stays a row of its own after the close, so its amount is not folded in.
        Transaction cheque = AppFlow.transaction(bankId, "Cheque", "5000", BaseActivity.OUTCOME_TYPE,
                System.currentTimeMillis() - 24L * 60 * 60 * 1000);
        cheque.setTransactionMode(EnumTransactionMode.Check.getValue());
        // A settled cheque of 5000 stays a row of its own, so the account sum after the close is
        // 90000 - 5000 = 85000.
        cheque.setSettlement(BaseActivity.mTasvie);
        AppFlow.inDb(db -> db.AddTransaction(cheque));
        Activity home = AppFlow.startToHome();
        Activity settings = AppFlow.openFromMenu(home, R.id.btnSetting);
        settings.findViewById(R.id.ll_bayegani).performClick();
        Activity list = AppFlow.next(settings);

        list.findViewById(R.id.btn_Bayegani).performClick();
        AlertDialog close = ShadowAlertDialog.getLatestAlertDialog();
        close.findViewById(R.id.btnOk).performClick();
        // OK with the title still empty only raises a toast. The title is filled in next.
        assertEquals("لطفا نامی برای بک آپ در نظر بگیرید", ShadowToast.getTextOfLatestToast());
        ((EditText) close.findViewById(R.id.txtBayeganiTitle)).setText("Year1402");
        // with no storage to keep the year in, the year is not closed
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        close.findViewById(R.id.btnOk).performClick();
        // The test waits for the failure toast instead of checking right after the click.
        AppFlow.waitUntil(() -> home.getString(R.string.MSG_DbGetBayeganiFailed).equals(ShadowToast.getTextOfLatestToast()));
        // A failed close leaves the opening amount at 100000.
        assertEquals("100000", AppFlow.inDb(db -> db.GetAccount(bankId).getOpeningAmount()));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        close.findViewById(R.id.btnOk).performClick();
        AppFlow.waitUntil(() -> home.getString(R.string.MSG_DbGetBayegani).equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(home.getString(R.string.MSG_DbGetBayegani), ShadowToast.getTextOfLatestToast());
        String[] years = DbExportImport.DATABASE_DIRECTORY_BAYEGANI.list();
        assertEquals(1, years.length);
        // The year file is named from the title, then an underscore and more text, ending in
        // ".db".
        assertTrue(years[0], years[0].startsWith("Year1402_") && years[0].endsWith(".db"));
        ListView rows = (ListView) list.findViewById(R.id.lstShowBackup);
        assertEquals(years[0], rows.getAdapter().getItem(0));
        DbAdapter db = AppFlow.openDb();
        assertEquals("90000", db.GetAccount(bankId).getOpeningAmount());
        // No transactions from before the close are left for the account.
        assertTrue(db.GetAllTransactionsFromAccountBackup(bankId).isEmpty());
        assertEquals(85000, db.GetSumFromAccount(db.GetAccount(bankId)));
        db.close();

        // sending the kept year shares the file in SaleMali
        shadowOf(rows).performItemClick(0);
        list.findViewById(R.id.btnSend).performClick();
        Intent chooser = shadowOf(list).getNextStartedActivity();
        // The share chooser wraps the send intent as EXTRA_INTENT, and the file's URI is that
        // intent's EXTRA_STREAM.
        Uri sent = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(sent.toString(), sent.getPath().endsWith("/SaleMali/" + years[0]));
    }

    @Test
    public void offlineIosCopyOfAListedBackupSaysSoAndItsOkLeavesTheList() throws Exception {
        Activity home = AppFlow.startToHome();
        assertTrue(DbExportImport.exportDb("GalrebexDb_old.db"));
        // as in a new process, where no file-type dialog has been shown yet
        ReflectionHelpers.setStaticField(Act_ListBackUp.class, "llDialogAlert", null);
        Activity list = AppFlow.openFromMenu(home, R.id.btnManageBackup);
        // A null active network makes the device look offline.
        shadowOf((ConnectivityManager) list.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        shadowOf((ListView) list.findViewById(R.id.lstShowBackup)).performItemClick(0);
        list.findViewById(R.id.btnBackupIos).performClick();
        AppFlow.idle(500);
        Dialog alert = ShadowDialog.getLatestDialog();
        String shown = AppFlow.screenText(alert.getWindow().getDecorView());
        assertTrue(shown, shown.contains(home.getString(R.string.str_message_error_connnect_internet)));
        // OK on the no-connection alert finishes the whole list screen.
        alert.findViewById(R.id.btnOk_alert).performClick();
        AppFlow.idle(500);

        assertTrue(list.isFinishing());
    }
}
