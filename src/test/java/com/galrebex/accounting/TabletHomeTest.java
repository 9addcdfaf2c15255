/*
 * Runs the home screen in a large landscape configuration, where the account list and the chosen
 * account's transactions share one screen. Before each test, one bank account opening at 250000
 * and one 40000 outcome from it are written straight into the database, so every test starts from
 * the same data. The tests tap through the list, the row's popup menu, and the reports and search
 * buttons. They then read the started intents or the next activity through AppFlow.
 */
package com.galrebex.accounting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListPopupWindow;
import android.widget.ListView;

import com.galrebex.accounting.Enums.EnumTransactionMode;
import com.galrebex.accounting.common.Account;
import com.galrebex.accounting.common.Category;
import com.galrebex.accounting.common.Transaction;
import com.galrebex.accounting.storage.DbAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** The tablet home: accounts beside the chosen account's transactions, row popup, tablet reports and search. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw720dp-land")
public class TabletHomeTest {
    /**
     * Id the database gave the account in addAccount; tests compare it with the id the home
     * records and the id the edit intent carries.
     */
    private long bankId;

    @Before
    public void addAccount() {
        DbAdapter db = new DbAdapter(RuntimeEnvironment.getApplication());
        db.open();
        Account bank = new Account();
        bank.setName("Melli savings");
        bank.setType(BaseActivity.ACCOUNT_TYPE_BANK);
        bank.setOpeningAmount("250000");
        // The returned id is the one later expected in Act_Main.AccountId and in the edit intent's
        // extras.
        bankId = db.AddAccount(bank, BaseActivity.Mode_New);
        Transaction t = new Transaction();
        t.setName("Bakery");
        t.setAmount("40000");
        t.setType(BaseActivity.OUTCOME_TYPE);
        t.setAccountFrom(bankId);
        // The other account, schedule, category and subcategory are all set to -1 rather than left
        // at their defaults.
        t.setAccountTo(-1);
        t.setScheduledId(-1);
        t.setCategoryId(-1);
        t.setSubCategoryId(-1);
        // The date is stored as the current time in milliseconds, written as a string.
        t.setDate(String.valueOf(System.currentTimeMillis()));
        db.AddTransaction(t);
        db.close();
    }

    @Test
    public void tabletHomeListsTheAccountWithItsBalanceBesideAnEmptyDetailPane() throws Exception {
        Activity home = AppFlow.startToHome();

        assertEquals(Act_Main.class, home.getClass());
        String list = AppFlow.screenText(home.findViewById(R.id.frmListContainer));
        // The 250000 opening minus the 40000 outcome gives 210,000, the balance the list must show
        // with grouping separators.
        assertTrue(list, list.contains("Melli savings") && list.contains("210,000"));
        // No row has been chosen yet, so the detail container holds no child view.
        assertEquals(0, ((ViewGroup) home.findViewById(R.id.frmItemDetailContainer)).getChildCount());
    }

    @Test
    public void rowShowsItsTransactionsInTheDetailPaneAndItsPopupEditsTheAccount() throws Exception {
        Activity home = AppFlow.startToHome();
        ListView rows = accountRows(home);
        // Row 0 is expected to be the bank account, as the AccountId check below confirms.
        View row = rows.getChildAt(0);

        rows.performItemClick(row, 0, rows.getItemIdAtPosition(0));
        AppFlow.idle(1000);
        String detail = AppFlow.screenText(home.findViewById(R.id.frmItemDetailContainer));
        assertTrue(detail, detail.contains("Bakery"));
        // The click records the chosen account in the static Act_Main.AccountId.
        assertEquals(bankId, Act_Main.AccountId);

        row.findViewById(R.id.imgMenu).performClick();
        // The row's menu icon opens a ListPopupWindow; Robolectric's application shadow keeps the
        // latest one so the test can reach its list.
        ListPopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow();
        assertTrue(popup.isShowing());
        ListView items = popup.getListView();
        // Item 0 is the edit entry; its click must start Act_Add_Account with the account id and
        // Mode_Edit, read from the next started intent.
        items.performItemClick(items.getChildAt(0), 0, 0); // edit
        // Runs pending main-looper work before the started intent is read.
        AppFlow.idle(1500);
        Intent edit = shadowOf(home).getNextStartedActivity();
        assertEquals(Act_Add_Account.class.getName(), edit.getComponent().getClassName());
        assertEquals(bankId, edit.getLongExtra(BaseActivity.__Key_Id, -1));
        assertEquals(BaseActivity.Mode_Edit, edit.getIntExtra(BaseActivity.__Key_Mode, -1));
    }

    @Test
    public void reportsButtonOpensTheTabletReports() throws Exception {
        Activity home = AppFlow.startToHome();

        AppFlow.clickButton(home.getWindow().getDecorView(), home.getString(R.string.PageTitle_Reports));
        // Takes the activity the home started as the reports screen.
        Activity reports = AppFlow.next(home);

        assertEquals(Act_reports_Tablet.class, reports.getClass());
        ListView main = reports.findViewById(R.id.fragmentReportMain_lvList);
        // A non-empty report list is enough here; its entries are not checked.
        assertTrue(main.getAdapter().getCount() > 0);
    }

    @Test
    public void searchButtonOpensFoundCategoriesAndChequesInTheirTabletScreens() throws Exception {
        // A category and a cheque, both named with the prefix Xq, are stored so the search text
        // matches only these two.
        DbAdapter db = new DbAdapter(RuntimeEnvironment.getApplication());
        db.open();
        Category food = new Category();
        food.setName("Xq food");
        food.setType(BaseActivity.OUTCOME_TYPE);
        food.setColor("-8815114");
        db.AddCategory(food);
        Transaction cheque = new Transaction();
        cheque.setName("Xq rent");
        cheque.setAmount("5000");
        cheque.setType(BaseActivity.OUTCOME_TYPE);
        // Check mode and the pay-to-expense transfer kind make this row a cheque, which the search
        // lists in its own group.
        cheque.setTransactionMode(EnumTransactionMode.Check.getValue());
        cheque.setTransferMode(BaseActivity.CHEQUE_PAY_TO_EXPENSE_TYPE);
        cheque.setAccountFrom(bankId);
        cheque.setScheduledId(-1);
        cheque.setDate(String.valueOf(System.currentTimeMillis()));
        db.AddTransaction(cheque);
        db.close();
        Activity home = AppFlow.startToHome();

        AppFlow.clickButton(home.getWindow().getDecorView(), home.getString(R.string.str_search));
        // The search screen is started for a result, so its intent is taken from that queue and
        // the activity is built from it by hand.
        ShadowActivity.IntentForResult open = shadowOf(home).getNextStartedActivityForResult();
        Activity search = Robolectric.buildActivity(Act_Search.class, open.intent).setup().get();
        ((EditText) search.findViewById(R.id.txt_search)).setText("Xq");
        // Typing sets off the delayed search; waitForResults pumps the looper until the list has
        // an adapter.
        ExpandableListView found = waitForResults(search);

        // Group 0 holds categories and group 1 holds cheques; the first child of each must open
        // the matching tablet screen.
        assertEquals(Act_Categories_Tablet.class, openChild(search, found, 0).getClass()); // categories group
        assertEquals(Act_Checks_Tablet.class, openChild(search, found, 1).getClass()); // cheques group
    }

    // ---- helpers

    /** Taps the first entry of a result group and starts the screen it asks for. */
    private static Activity openChild(Activity search, ExpandableListView list, int group) throws Exception {
        // Converts the packed (group, child 0) position into the flat row index that getChildAt
        // and performItemClick expect. For example, with both groups expanded and one child in
        // group 0, group 1's first child sits at flat row 3.
        int row = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, 0));
        list.performItemClick(list.getChildAt(row), row, 0);
        return AppFlow.next(search);
    }

    /** The search runs after a pause in typing, timed by the wall clock, on a background task. */
    private static ExpandableListView waitForResults(Activity search) throws InterruptedException {
        ExpandableListView list = search.findViewById(R.id.lstExpandSearch);
        // This real sleep lets the wall-clock pause after typing start running before the loop
        // begins.
        Thread.sleep(150);
        // Up to 50 rounds; each idles the main looper and sleeps 20 ms of real time, so both
        // looper-posted work and the wall-clock timer can move on.
        for (int i = 0; i < 50 && list.getExpandableListAdapter() == null; i++) {
            AppFlow.idle(200);
            Thread.sleep(20);
        }
        // A final idle lets the result rows lay out before the caller clicks them.
        AppFlow.idle(500);
        // Fails with a message instead of returning a list that has no adapter.
        assertTrue("the search did not finish", list.getExpandableListAdapter() != null);
        return list;
    }

    /** The account list of the page the pager shows (cash and bank on first run). */
    private static ListView accountRows(Activity home) {
        // Only a shown list is wanted, because the pager keeps other pages' lists in the view
        // tree.
        ListView found = findShownList(home.findViewById(R.id.frmListContainer));
        if (found == null)
            throw new AssertionError("no account list shown");
        return found;
    }

    /**
     * Depth-first search for the first visible lstDragAccount list that already has child rows; a
     * hidden view ends the search of its whole branch.
     */
    private static ListView findShownList(View v) {
        if (v.getVisibility() != View.VISIBLE || !v.isShown())
            return null;
        // The child count check skips lists that exist but have not laid out any rows yet.
        if (v.getId() == R.id.lstDragAccount && ((ListView) v).getChildCount() > 0)
            return (ListView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = findShownList(((ViewGroup) v).getChildAt(i));
                if (l != null)
                    return l;
            }
        return null;
    }

}
