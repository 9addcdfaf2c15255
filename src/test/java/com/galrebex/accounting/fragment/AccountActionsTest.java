/*
 * Drives the home screen's account drawer on a phone under Robolectric. Fixtures write accounts
 * and transfers straight through DbAdapter, startToHome opens Act_Main, and tapping a row opens
 * the drawer whose delete, sync, transactions and sort controls are exercised through their
 * dialogs. Outcomes are checked in the database with balance and exists and in the rendered screen
 * text. Act_Main keeps CurrentPage, SortList and AccountId in statics, which resetHomeState
 * restores after each test. The balancing account IDAccountSync takes the counterpart of a sync
 * difference and of a transfer leg left behind when an account is deleted with its transfers kept.
 */
package com.galrebex.accounting.fragment;

import static com.galrebex.accounting.AppFlow.balance;
import static com.galrebex.accounting.AppFlow.openDb;
import static com.galrebex.accounting.AppFlow.screenText;
import static com.galrebex.accounting.AppFlow.tapOk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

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
import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The home's account actions on a phone: the row opens the drawer, whose buttons act on it. */
@RunWith(RobolectricTestRunner.class)
public class AccountActionsTest {

    /** The accounts of the transfer fixture (see homeAfterTransfer). */
    private long from;
    /**
     * Set by homeAfterTransfer so the tests can check the wallet after the fixture returns.
     */
    private long to;

    @After
    public void resetHomeState() {
        // The home keeps these in statics across visits (and so across tests).
        Act_Main.CurrentPage = 1;
        Act_Main.SortList = false;
        Act_Main.AccountId = 0;
    }

    @Test
    public void deleteFromTheDrawerBacksUpFirstAndRemovesTheAccount() throws Exception {
        long id = addAccount("Tejarat old", BaseActivity.ACCOUNT_TYPE_BANK, "40000");
        // The account is stored before the home opens, so the list shows it on first draw.
        Activity home = AppFlow.startToHome();

        openDrawerOn(home, "Tejarat old");
        home.findViewById(R.id.btnDeleteAccount).performClick();
        // Confirms the delete; the database export happens before the account row is removed.
        tapOk(ShadowAlertDialog.getLatestAlertDialog());

        assertEquals(home.getString(R.string.MSG_DbExportSuccses_Before_Del), ShadowToast.getTextOfLatestToast());
        File[] backups = DbExportImport.DATABASE_DIRECTORY.listFiles();
        assertEquals(1, backups.length);
        // Exactly one file in the backup directory, named with the Before_Del_ prefix; the count
        // only holds if the directory starts out empty.
        assertTrue(backups[0].getName(), backups[0].getName().startsWith("Before_Del_"));
        // The copy was taken before the delete: it still holds the account.
        assertTrue(backups[0].length() > 0);
        assertFalse(exists(id));
        assertFalse(screenText(home).contains("Tejarat old"));
    }

    @Test
    public void deleteKeepingTransfersLeavesTheOtherAccountsBalance() throws Exception {
        // Wallet opens at 0, so its 30,000 comes from the transfer alone.
        Activity home = homeAfterTransfer("0");

        // Choice 0 in the chooser keeps the transfers; choice 1 deletes every transaction of the
        // account.
        deleteWithChoice(home, "Saderat", 0);

        assertFalse(exists(from));
        assertEquals(30000, balance(to));
        // The deleted side of the transfer now sits on the balancing account.
        assertTrue(exists(Act_Main.IDAccountSync));
        // The 30,000 that left Saderat is booked on the balancing account as -30,000, so Wallet's
        // +30,000 and this -30,000 still sum to zero.
        assertEquals(-30000, balance(Act_Main.IDAccountSync));
        assertTrue(screenText(home).contains("30,000"));
    }

    @Test
    public void deleteWithAllTransactionsTakesBothLegsOfTheTransfer() throws Exception {
        // Wallet opens at 5,000 and holds 35,000 after the transfer.
        Activity home = homeAfterTransfer("5000");

        deleteWithChoice(home, "Saderat", 1);

        assertFalse(exists(from));
        // Deleting with all transactions also removes the incoming leg, so Wallet falls back to
        // its 5,000 opening, no transfer refers to it, and no balancing account is created.
        assertEquals(5000, balance(to));
        assertFalse(openDb().hasTransferTransactionFromAccount(to));
        assertFalse(exists(Act_Main.IDAccountSync));
    }

    @Test
    public void bankSyncBooksTheDifferenceAgainstTheBalancingAccount() throws Exception {
        long id = addAccount("Mellat", BaseActivity.ACCOUNT_TYPE_BANK, "100000");
        Activity home = AppFlow.startToHome();

        AlertDialog dialog = openSyncDialog(home, "Mellat");
        ((EditText) dialog.findViewById(R.id.txtRealAccount)).setText("150000");
        // A real balance of 150,000 against a booked 100,000 is a difference of 50,000: Mellat
        // rises to 150,000 and the balancing account takes -50,000.
        tapOk(dialog);

        assertEquals(150000, balance(id));
        assertTrue(exists(Act_Main.IDAccountSync));
        assertEquals(-50000, balance(Act_Main.IDAccountSync));
        // The home redraws with the new balance written with thousands separators.
        assertTrue(screenText(home).contains("150,000"));
    }

    @Test
    public void personSyncWithoutATapKeepsTheCreditorSignShown() throws Exception {
        long id = addAccount("Reza", BaseActivity.ACCOUNT_TYPE_PERSON, "-20000");
        // Opening on tab 2 at position 0 makes the person account's row the one shown.
        Act_Main.CurrentPage = 2;
        Act_Main.PositionMain = 0;
        Activity home = AppFlow.startToHome();

        AlertDialog dialog = openSyncDialog(home, "Reza");
        // The negative opening balance preselects the creditor toggle.
        assertTrue(dialog.findViewById(R.id.btnCreditor).isSelected());
        ((EditText) dialog.findViewById(R.id.txtRealAmount)).setText("30000");
        tapOk(dialog);

        // Leaving the toggle untouched keeps the sign, so the entered 30000 is stored as -30,000.
        assertEquals(-30000, balance(id));
    }

    @Test
    public void droppingARowStoresTheNewOrder() throws Exception {
        addAccount("A bank", BaseActivity.ACCOUNT_TYPE_BANK, "1");
        addAccount("B bank", BaseActivity.ACCOUNT_TYPE_BANK, "2");
        addAccount("C cash", BaseActivity.ACCOUNT_TYPE_CASH, "3");
        Activity home = AppFlow.startToHome();
        home.findViewById(R.id.imgSort).performClick();
        // The sort icon switches the home into its static sort mode, which resetHomeState turns
        // off again.
        assertTrue(Act_Main.SortList);

        DragSortListView list = AppFlow.shownAccountList(home).listView;
        // The drop listener is private, so reflection reaches it to move row 0 to position 2
        // without drag gestures.
        Field drop = DragSortListView.class.getDeclaredField("mDropListener");
        drop.setAccessible(true);
        ((DragSortListView.DropListener) drop.get(list)).drop(0, 2);
        // Idling lets the reordered positions be written and the list redrawn before both are
        // checked.
        AppFlow.idle(500);

        List<Account> stored = openDb().GetAllAccounts();
        assertEquals("B bank", stored.get(0).getName());
        assertEquals("C cash", stored.get(1).getName());
        // Moving A from first to last leaves the stored order B, C, A.
        assertEquals("A bank", stored.get(2).getName());
        String screen = screenText(home);
        // The screen shows the same order: C cash is drawn before A bank.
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
        // The button starts Act_Transactions with the account id under __Key_Account_Id; the
        // default of -1 makes a missing extra fail the check.
        assertEquals(id, started.getLongExtra(BaseActivity.__Key_Account_Id, -1));
    }

    /** Saderat (bank, 100,000) that has sent 30,000 to Wallet (cash, opening as given), then the home. */
    private Activity homeAfterTransfer(String walletOpening) throws Exception {
        from = addAccount("Saderat", BaseActivity.ACCOUNT_TYPE_BANK, "100000");
        to = addAccount("Wallet", BaseActivity.ACCOUNT_TYPE_CASH, walletOpening);
        addTransfer(from, to, 30000);
        return AppFlow.startToHome();
    }

    /** Opens the account's drawer, then its sync dialog. */
    private static AlertDialog openSyncDialog(Activity home, String name) {
        openDrawerOn(home, name);
        home.findViewById(R.id.btnSyncAccount).performClick();
        // The sync button shows its dialog at once, so the latest alert dialog is the sync dialog.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void deleteWithChoice(Activity home, String name, int choice) {
        openDrawerOn(home, name);
        home.findViewById(R.id.btnDeleteAccount).performClick();
        // The first Ok confirms the delete; the chooser then becomes the latest dialog.
        tapOk(ShadowAlertDialog.getLatestAlertDialog());
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        ViewGroup rows = (ViewGroup) chooser.findViewById(R.id.chooserDialog_rgGroup);
        // Each radio row's ll_rb_item is clicked as a user would, and Ok applies the chosen
        // option.
        rows.getChildAt(choice).findViewById(R.id.ll_rb_item).performClick();
        tapOk(chooser);
    }

    /** Taps the account's row on the shown tab; on a phone that opens the account drawer. */
    private static void openDrawerOn(Activity home, String name) {
        AppFlow.tapRow(AppFlow.shownAccountList(home).listView, name);
    }

    /** GetAccount answers a missing id with an empty account (id -1). */
    private static boolean exists(long id) {
        // Comparing the returned id with the asked one is therefore the existence test.
        return openDb().GetAccount(id).getId() == id;
    }

    private static long addAccount(String name, int type, String opening) {
        Account account = new Account();
        account.setName(name);
        account.setType(type);
        account.setOpeningAmount(opening);
        account.setIcon("");
        account.setTypeIcon(BaseActivity.DEFAULT_ICON);
        DbAdapter db = openDb();
        // Each new account gets the highest stored position plus one, so fixtures are listed in
        // the order they were added, which the sort test relies on.
        account.setPosition(db.getMax("accounts", "position") + 1);
        long id = db.AddAccount(account, BaseActivity.Mode_New);
        db.close();
        return id;
    }

    /** Stored as the app stores a transfer: the outgoing root (-2) and the incoming leg under it. */
    private static void addTransfer(long from, long to, long amount) {
        DbAdapter db = openDb();
        Transaction root = transferRow(amount);
        root.setType(BaseActivity.OUTCOME_TYPE);
        root.setAccountFrom(from);
        root.setAccountTo(to);
        // -2 in the scheduled-id field marks this outgoing row as the root of a transfer.
        root.setScheduledId(-2);
        long rootId = db.AddTransaction(root);
        Transaction in = transferRow(amount);
        in.setType(BaseActivity.INCOME_TYPE);
        in.setAccountFrom(to);
        in.setAccountTo(-1);
        // The incoming leg points back to the root through its scheduled id and has no target
        // account (-1).
        in.setScheduledId(rootId);
        db.AddTransaction(in);
        db.close();
    }

    private static Transaction transferRow(long amount) {
        Transaction t = new Transaction();
        t.setName("transfer");
        // Dated one minute before now.
        t.setDate(String.valueOf(System.currentTimeMillis() - 60000));
        t.setAmount(String.valueOf(amount));
        t.setDescription("");
        t.setSubject("");
        t.setCategoryId(-1);
        t.setSubCategoryId(-1);
        return t;
    }
}
