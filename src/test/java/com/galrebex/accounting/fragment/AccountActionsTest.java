package com.galrebex.accounting.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;

import androidx.fragment.app.FragmentActivity;

import com.galrebex.accounting.Act_Main;
import com.galrebex.accounting.Act_Transactions;
import com.galrebex.accounting.AppFlow;
import com.galrebex.accounting.BaseActivity;
import com.galrebex.accounting.DbExportImport;
import com.galrebex.accounting.R;
import com.galrebex.accounting.common.Account;
import com.galrebex.accounting.common.Transaction;
import com.galrebex.accounting.storage.DbAdapter;
import com.mobeta.android.dslv.DragSortListView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J4: the home's account actions on a phone: the row opens the drawer, whose buttons act on it. */
@RunWith(RobolectricTestRunner.class)
public class AccountActionsTest {

    @After
    public void resetHomeState() throws IOException {
        // The home keeps these in statics across visits (and so across tests).
        Act_Main.CurrentPage = 1;
        Act_Main.SortList = false;
        Act_Main.AccountId = 0;
        Files.deleteIfExists(appDataLink());
    }

    @Test
    public void deleteFromTheDrawerBacksUpFirstAndRemovesTheAccount() throws Exception {
        long id = addAccount("Tejarat old", BaseActivity.ACCOUNT_TYPE_BANK, "40000");
        deviceStorage();
        Activity home = AppFlow.startToHome();

        openDrawerOn(home, "Tejarat old");
        home.findViewById(R.id.btnDeleteAccount).performClick();
        okOn(ShadowAlertDialog.getLatestAlertDialog());

        assertEquals(home.getString(R.string.MSG_DbExportSuccses_Before_Del), ShadowToast.getTextOfLatestToast());
        File[] backups = DbExportImport.DATABASE_DIRECTORY.listFiles();
        assertEquals(1, backups.length);
        assertTrue(backups[0].getName(), backups[0].getName().startsWith("Before_Del_"));
        // The copy was taken before the delete: it still holds the account.
        assertTrue(backups[0].length() > 0);
        assertFalse(exists(id));
        assertFalse(screen(home).contains("Tejarat old"));
    }

    @Test
    public void deleteKeepingTransfersLeavesTheOtherAccountsBalance() throws Exception {
        long from = addAccount("Saderat", BaseActivity.ACCOUNT_TYPE_BANK, "100000");
        long to = addAccount("Wallet", BaseActivity.ACCOUNT_TYPE_CASH, "0");
        addTransfer(from, to, 30000);
        Activity home = AppFlow.startToHome();

        deleteWithChoice(home, "Saderat", 0);

        assertFalse(exists(from));
        assertEquals(30000, sumOf(to));
        // The deleted side of the transfer now sits on the balancing account.
        assertTrue(exists(Act_Main.IDAccountSync));
        assertEquals(-30000, sumOf(Act_Main.IDAccountSync));
        assertTrue(screen(home).contains("30,000"));
    }

    @Test
    public void deleteWithAllTransactionsTakesBothLegsOfTheTransfer() throws Exception {
        long from = addAccount("Saderat", BaseActivity.ACCOUNT_TYPE_BANK, "100000");
        long to = addAccount("Wallet", BaseActivity.ACCOUNT_TYPE_CASH, "5000");
        addTransfer(from, to, 30000);
        Activity home = AppFlow.startToHome();

        deleteWithChoice(home, "Saderat", 1);

        assertFalse(exists(from));
        assertEquals(5000, sumOf(to));
        assertFalse(db().hasTransferTransactionFromAccount(to));
        assertFalse(exists(Act_Main.IDAccountSync));
    }

    @Test
    public void bankSyncBooksTheDifferenceAgainstTheBalancingAccount() throws Exception {
        long id = addAccount("Mellat", BaseActivity.ACCOUNT_TYPE_BANK, "100000");
        Activity home = AppFlow.startToHome();

        openDrawerOn(home, "Mellat");
        home.findViewById(R.id.btnSyncAccount).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.txtRealAccount)).setText("150000");
        okOn(dialog);

        assertEquals(150000, sumOf(id));
        assertTrue(exists(Act_Main.IDAccountSync));
        assertEquals(-50000, sumOf(Act_Main.IDAccountSync));
        assertTrue(screen(home).contains("150,000"));
    }

    @Test
    public void personSyncWithoutATapKeepsTheCreditorSignShown() throws Exception {
        long id = addAccount("Reza", BaseActivity.ACCOUNT_TYPE_PERSON, "-20000");
        Act_Main.CurrentPage = 2;
        Act_Main.PositionMain = 0;
        Activity home = AppFlow.startToHome();

        openDrawerOn(home, "Reza");
        home.findViewById(R.id.btnSyncAccount).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.findViewById(R.id.btnCreditor).isSelected());
        ((EditText) dialog.findViewById(R.id.txtRealAmount)).setText("30000");
        okOn(dialog);

        assertEquals(-30000, sumOf(id));
    }

    @Test
    public void droppingARowStoresTheNewOrder() throws Exception {
        addAccount("A bank", BaseActivity.ACCOUNT_TYPE_BANK, "1");
        addAccount("B bank", BaseActivity.ACCOUNT_TYPE_BANK, "2");
        addAccount("C cash", BaseActivity.ACCOUNT_TYPE_CASH, "3");
        Activity home = AppFlow.startToHome();
        home.findViewById(R.id.imgSort).performClick();
        assertTrue(Act_Main.SortList);

        DragSortListView list = mainFragment(home).getCurrentAccListFrag().listView;
        Field drop = DragSortListView.class.getDeclaredField("mDropListener");
        drop.setAccessible(true);
        ((DragSortListView.DropListener) drop.get(list)).drop(0, 2);
        AppFlow.idle(500);

        List<Account> stored = db().GetAllAccounts();
        assertEquals("B bank", stored.get(0).getName());
        assertEquals("C cash", stored.get(1).getName());
        assertEquals("A bank", stored.get(2).getName());
        String screen = screen(home);
        assertTrue(screen, screen.indexOf("C cash") < screen.indexOf("A bank"));
    }

    @Test
    public void transactionsButtonOpensTheAccountsList() throws Exception {
        long id = addAccount("Ayandeh", BaseActivity.ACCOUNT_TYPE_BANK, "0");
        Activity home = AppFlow.startToHome();

        openDrawerOn(home, "Ayandeh");
        home.findViewById(R.id.btnTransactionsList).performClick();

        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(Act_Transactions.class.getName(), started.getComponent().getClassName());
        assertEquals(id, started.getLongExtra(BaseActivity.__Key_Account_Id, -1));
    }

    private static void deleteWithChoice(Activity home, String name, int choice) {
        openDrawerOn(home, name);
        home.findViewById(R.id.btnDeleteAccount).performClick();
        okOn(ShadowAlertDialog.getLatestAlertDialog());
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        ViewGroup rows = (ViewGroup) chooser.findViewById(R.id.chooserDialog_rgGroup);
        rows.getChildAt(choice).findViewById(R.id.ll_rb_item).performClick();
        okOn(chooser);
    }

    /** Taps the account's row on the shown tab; on a phone that opens the account drawer. */
    private static void openDrawerOn(Activity home, String name) {
        AccountsListFragment tab = mainFragment(home).getCurrentAccListFrag();
        ListAdapter adapter = tab.listView.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (name.equals(((Account) adapter.getItem(i)).getName())) {
                View row = adapter.getView(i, null, tab.listView);
                tab.listView.performItemClick(row, i, adapter.getItemId(i));
                AppFlow.idle(500);
                return;
            }
        }
        throw new AssertionError(name + " not on the shown tab");
    }

    /**
     * The device's storage as the app sees it: external storage mounted (emptied), and
     * /data/data/&lt;pkg&gt; (ANDROID_DATA/data/&lt;pkg&gt; here) being the app's own data folder, so the
     * backup copies the live database.
     */
    private static void deviceStorage() throws IOException {
        File root = DbExportImport.DATABASE_DIRECTORY.getParentFile();
        deleteTree(DbExportImport.DATABASE_DIRECTORY);
        root.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Path link = appDataLink();
        Files.createDirectories(link.getParent());
        Files.deleteIfExists(link);
        Files.createSymbolicLink(link, RuntimeEnvironment.getApplication().getDataDir().toPath());
    }

    private static Path appDataLink() {
        return DbExportImport.DATA_DIRECTORY_DATABASE.getParentFile().getParentFile().toPath();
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

    private static void okOn(AlertDialog dialog) {
        dialog.findViewById(R.id.btnOk).performClick();
        AppFlow.idle(500);
    }

    private static MainFragment mainFragment(Activity home) {
        return (MainFragment) ((FragmentActivity) home).getSupportFragmentManager().findFragmentById(R.id.frmListContainer);
    }

    private static String screen(Activity home) {
        return AppFlow.screenText(home.getWindow().getDecorView());
    }

    private static DbAdapter db() {
        DbAdapter db = new DbAdapter(RuntimeEnvironment.getApplication());
        db.open();
        return db;
    }

    /** GetAccount answers a missing id with an empty account (id -1). */
    private static boolean exists(long id) {
        return db().GetAccount(id).getId() == id;
    }

    private static long sumOf(long id) {
        DbAdapter db = db();
        return db.GetSumFromAccount(db.GetAccount(id));
    }

    private static long addAccount(String name, int type, String opening) {
        Account account = new Account();
        account.setName(name);
        account.setType(type);
        account.setOpeningAmount(opening);
        account.setIcon("");
        account.setTypeIcon(BaseActivity.DEFAULT_ICON);
        DbAdapter db = db();
        account.setPosition(db.getMax("accounts", "position") + 1);
        long id = db.AddAccount(account, BaseActivity.Mode_New);
        db.close();
        return id;
    }

    /** Stored as the app stores a transfer: the outgoing root (-2) and the incoming leg under it. */
    private static void addTransfer(long from, long to, long amount) {
        DbAdapter db = db();
        Transaction root = transferRow(amount);
        root.setType(BaseActivity.OUTCOME_TYPE);
        root.setAccountFrom(from);
        root.setAccountTo(to);
        root.setScheduledId(-2);
        long rootId = db.AddTransaction(root);
        Transaction in = transferRow(amount);
        in.setType(BaseActivity.INCOME_TYPE);
        in.setAccountFrom(to);
        in.setAccountTo(-1);
        in.setScheduledId(rootId);
        db.AddTransaction(in);
        db.close();
    }

    private static Transaction transferRow(long amount) {
        Transaction t = new Transaction();
        t.setName("transfer");
        t.setDate(String.valueOf(System.currentTimeMillis() - 60000));
        t.setAmount(String.valueOf(amount));
        t.setDescription("");
        t.setSubject("");
        t.setCategoryId(-1);
        t.setSubCategoryId(-1);
        return t;
    }
}
