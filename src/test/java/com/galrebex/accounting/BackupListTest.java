package com.galrebex.accounting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;

import com.galrebex.accounting.common.Account;
import com.galrebex.accounting.common.Transaction;
import com.galrebex.accounting.fragment.MainFragment;
import com.galrebex.accounting.storage.DbAdapter;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J26: the backup list opened from the home menu. */
@RunWith(RobolectricTestRunner.class)
public class BackupListTest {

    @After
    public void unlinkAppData() throws IOException {
        Files.deleteIfExists(appDataLink());
    }

    @Test
    public void aBackupMadeInTheListAppearsThereAndDeleteRemovesIt() throws Exception {
        Activity home = AppFlow.startToHome();
        deviceStorage(home);
        Activity list = openFromMenu(home, R.id.btnManageBackup);

        list.findViewById(R.id.btn_Backup).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnOk).performClick();
        AppFlow.idle(500);

        ListView rows = (ListView) list.findViewById(R.id.lstShowBackup);
        assertEquals(1, rows.getAdapter().getCount());
        String name = (String) rows.getAdapter().getItem(0);
        assertTrue(name, name.startsWith(BaseActivity.GalrebexDb) && name.endsWith(".db"));
        File backup = new File(DbExportImport.DATABASE_DIRECTORY, name);
        assertEquals(home.getDatabasePath("GalrebexDB").length(), backup.length());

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
        deviceStorage(home);
        assertTrue(DbExportImport.exportDb("GalrebexDb_old.db"));
        Activity list = openFromMenu(home, R.id.btnManageBackup);
        ListView rows = (ListView) list.findViewById(R.id.lstShowBackup);

        shadowOf(rows).performItemClick(0);
        list.findViewById(R.id.btnRestore).performClick();
        Intent wizard = shadowOf(list).getNextStartedActivity();
        assertEquals(Act_Activation_Wizard.class.getName(), wizard.getComponent().getClassName());
        assertEquals(4, wizard.getIntExtra(BaseActivity.__Key_Type, 0));

        // a .db opened from a file manager
        File outside = new File(home.getCacheDir(), "FromFriend.db");
        Files.copy(new File(DbExportImport.DATABASE_DIRECTORY, "GalrebexDb_old.db").toPath(), outside.toPath());
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(outside));
        view.setClass(home, Act_ListBackUp.class);
        Robolectric.buildActivity(Act_ListBackUp.class, view).setup();
        AlertDialog wall = ShadowAlertDialog.getLatestAlertDialog();
        String shown = AppFlow.screenText(wall.getWindow().getDecorView());
        assertTrue(shown, shown.contains(home.getString(R.string.MSG_ActiveForUseThisFeature)));
        assertFalse(new File(DbExportImport.DATABASE_DIRECTORY, "FromFriend.db").exists());
    }

    @Test
    public void fiscalCloseFromSettingsKeepsTheYearInSaleMaliAndFoldsItsRows() throws Exception {
        DbAdapter db = new DbAdapter(RuntimeEnvironment.getApplication());
        db.open();
        Account bank = new Account();
        bank.setName("Bank");
        bank.setType(BaseActivity.ACCOUNT_TYPE_BANK);
        bank.setOpeningAmount("100000");
        long bankId = db.AddAccount(bank, BaseActivity.Mode_New);
        Transaction rent = new Transaction();
        rent.setName("Rent");
        rent.setAmount("10000");
        rent.setType(BaseActivity.OUTCOME_TYPE);
        rent.setDate(String.valueOf(System.currentTimeMillis() - 24L * 60 * 60 * 1000));
        rent.setDescription("");
        rent.setAccountFrom(bankId);
        rent.setScheduledId(-1);
        rent.setCategoryId(-1);
        rent.setSubCategoryId(-1);
        db.AddTransaction(rent);
        db.close();
        Activity home = AppFlow.startToHome();
        deviceStorage(home);
        Activity settings = openFromMenu(home, R.id.btnSetting);
        settings.findViewById(R.id.ll_bayegani).performClick();
        Activity list = AppFlow.next(settings);

        list.findViewById(R.id.btn_Bayegani).performClick();
        AlertDialog close = ShadowAlertDialog.getLatestAlertDialog();
        close.findViewById(R.id.btnOk).performClick();
        assertEquals("لطفا نامی برای بک آپ در نظر بگیرید", ShadowToast.getTextOfLatestToast());
        ((EditText) close.findViewById(R.id.txtBayeganiTitle)).setText("Year1402");
        close.findViewById(R.id.btnOk).performClick();
        for (int i = 0; i < 300 && !home.getString(R.string.MSG_DbGetBayegani).equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(20);
            AppFlow.idle(10);
        }

        assertEquals(home.getString(R.string.MSG_DbGetBayegani), ShadowToast.getTextOfLatestToast());
        String[] years = DbExportImport.DATABASE_DIRECTORY_BAYEGANI.list();
        assertEquals(1, years.length);
        assertTrue(years[0], years[0].startsWith("Year1402_") && years[0].endsWith(".db"));
        ListView rows = (ListView) list.findViewById(R.id.lstShowBackup);
        assertEquals(years[0], rows.getAdapter().getItem(0));
        db.open();
        assertEquals("90000", db.GetAccount(bankId).getOpeningAmount());
        assertTrue(db.GetAllTransactionsFromAccountBackup(bankId).isEmpty());
        db.close();
    }

    // ---- helpers ----

    private static Activity openFromMenu(Activity home, int item) throws Exception {
        MainFragment.btnMenu.performClick();
        AppFlow.idle(1000);
        home.getWindow().getDecorView().findViewById(item).performClick();
        AppFlow.idle(1000);
        return AppFlow.next(home);
    }

    /**
     * The device's storage as the app sees it: external storage mounted at the folder the app
     * took at its first start (emptied, as on a new device), and /data/data/&lt;pkg&gt; (ANDROID_DATA/data/&lt;pkg&gt; here) being
     * the app's own data folder, so its hard-coded database path is the live database.
     */
    private static void deviceStorage(Context context) throws IOException {
        File root = DbExportImport.DATABASE_DIRECTORY.getParentFile();
        deleteTree(DbExportImport.DATABASE_DIRECTORY);
        root.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Path link = appDataLink();
        Files.createDirectories(link.getParent());
        Files.deleteIfExists(link);
        Files.createSymbolicLink(link, context.getDataDir().toPath());
    }

    private static void deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteTree(c);
            }
        }
        f.delete();
    }

    private static Path appDataLink() {
        Path link = DbExportImport.DATA_DIRECTORY_DATABASE.getParentFile().getParentFile().toPath();
        assertFalse("ANDROID_DATA must point into the build dir", link.startsWith("/data"));
        return link;
    }
}
