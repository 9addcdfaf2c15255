/*
 * Stores accounts and transactions through AppFlow, opens one account's Act_Transactions, and
 * checks the list, its sums and the row actions. The list is reached through the static
 * TransactionListFragment.lstTransactions, so rows are tapped and read by position. A row tap
 * followed by AppFlow.tapRowAction picks an action by its label. Changes are checked both on
 * screen and in the database, read back with openDb.
 */
package com.galrebex.accounting;

import static com.galrebex.accounting.AppFlow.openDb;
import static com.galrebex.accounting.AppFlow.openTransactions;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.galrebex.accounting.common.Transaction;
import com.galrebex.accounting.fragment.TransactionListFragment;
import com.galrebex.accounting.storage.DbAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** An account's transactions in Act_Transactions, and the row actions (edit is the transaction form's Mode_Edit). */
@RunWith(RobolectricTestRunner.class)
public class TransactionListTest {

    /**
     * Milliseconds in a day, used to spread transaction dates so the list order is known.
     */
    private static final long DAY = 24L * 3600 * 1000;

    @Test
    public void accountListShowsItsRowsNewestFirstWithTheirSums() throws Exception {
        long melli = AppFlow.addAccount("Melli savings", BaseActivity.ACCOUNT_TYPE_BANK, "250000");
        long other = AppFlow.addAccount("Saman current", BaseActivity.ACCOUNT_TYPE_BANK, "0");
        long now = System.currentTimeMillis();
        // Dates lie one to three days back, so salary (1 day), taxi (2) and groceries (3) are
        // expected newest first.
        AppFlow.addTransaction(melli, "groceries", "12000", BaseActivity.OUTCOME_TYPE, now - 3 * DAY);
        AppFlow.addTransaction(melli, "salary", "500000", BaseActivity.INCOME_TYPE, now - DAY);
        AppFlow.addTransaction(melli, "taxi", "3000", BaseActivity.OUTCOME_TYPE, now - 2 * DAY);
        // A row on another account, which must not appear in this account's list.
        AppFlow.addTransaction(other, "elsewhere", "999", BaseActivity.OUTCOME_TYPE, now);

        Activity list = openTransactions("Melli savings");

        ListView rows = TransactionListFragment.lstTransactions;
        // Three rows, because the other account's row is left out.
        assertEquals(3, rows.getAdapter().getCount());
        assertTrue(text(rows.getChildAt(0)).contains("salary"));
        assertTrue(text(rows.getChildAt(1)).contains("taxi"));
        assertTrue(text(rows.getChildAt(2)).contains("groceries"));
        String screen = text(list.getWindow().getDecorView());
        assertTrue(screen, screen.contains("500,000"));
        // The two outcomes, 12000 + 3000, sum to 15,000, shown beside the 500,000 income.
        assertTrue(screen, screen.contains("15,000"));
        assertFalse(screen, screen.contains("elsewhere"));
    }

    @Test
    public void deleteFromTheRowActionsRemovesTheRow() throws Exception {
        long melli = AppFlow.addAccount("Melli savings", BaseActivity.ACCOUNT_TYPE_BANK, "250000");
        long now = System.currentTimeMillis();
        AppFlow.addTransaction(melli, "groceries", "12000", BaseActivity.OUTCOME_TYPE, now - DAY);
        long taxi = AppFlow.addTransaction(melli, "taxi", "3000", BaseActivity.OUTCOME_TYPE, now);
        Activity list = openTransactions("Melli savings");

        // Tapping a row opens its row actions, from which an action is then chosen by its label.
        tapRow(0);
        AppFlow.tapRowAction(list.getString(R.string.sm_delete));
        // Delete asks for confirmation; OK removes the row.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnOk).performClick();
        // Runs pending main-looper work so the list reflects the delete.
        AppFlow.idle(100);

        assertEquals(1, TransactionListFragment.lstTransactions.getAdapter().getCount());
        assertFalse(text(list.getWindow().getDecorView()).contains("taxi"));
        DbAdapter db = openDb();
        // GetTransaction is expected to give back a transaction with id -1 once the row is gone.
        assertEquals(-1, db.GetTransaction(taxi).getId());
        db.close();
    }

    @Test
    public void editFromTheRowActionsChangesTheRow() throws Exception {
        long melli = AppFlow.addAccount("Melli savings", BaseActivity.ACCOUNT_TYPE_BANK, "250000");
        long taxi = AppFlow.addTransaction(melli, "taxi", "3000", BaseActivity.OUTCOME_TYPE, System.currentTimeMillis());
        Activity list = openTransactions("Melli savings");

        tapRow(0);
        AppFlow.tapRowAction(list.getString(R.string.sm_edit));
        // Edit starts the transaction form for a result, so the form is built from that intent.
        ShadowActivity.IntentForResult open = shadowOf(list).getNextStartedActivityForResult();
        Activity form = Robolectric.buildActivity(Act_Add_Transaction.class, open.intent).setup().get();
        // The stored 3000 is shown in the amount field with grouping separators.
        assertEquals("3,000", ((EditText) form.findViewById(R.id.txtAmount)).getText().toString());
        ((EditText) form.findViewById(R.id.txtAmount)).setText("4500");
        ((EditText) form.findViewById(R.id.txtTransactionTitle)).setText("taxi home");
        form.findViewById(R.id.btn_Save).performClick();
        assertTrue(form.isFinishing());
        // The form's result is handed back by hand so the list can reload.
        shadowOf(list).receiveResult(open.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        AppFlow.idle(100);

        DbAdapter db = openDb();
        Transaction row = db.GetTransaction(taxi);
        db.close();
        // The amount is stored without separators, as 4500, while the list shows 4,500.
        assertEquals("4500", row.getAmount());
        assertEquals("taxi home", row.getName());
        String screen = text(list.getWindow().getDecorView());
        assertTrue(screen, screen.contains("taxi home"));
        assertTrue(screen, screen.contains("4,500"));
    }

    @Test
    public void multiSelectShowsTheSumOfTheTickedRows() throws Exception {
        long melli = AppFlow.addAccount("Melli savings", BaseActivity.ACCOUNT_TYPE_BANK, "250000");
        long now = System.currentTimeMillis();
        AppFlow.addTransaction(melli, "groceries", "12000", BaseActivity.OUTCOME_TYPE, now - 2 * DAY);
        AppFlow.addTransaction(melli, "taxi", "3000", BaseActivity.OUTCOME_TYPE, now - DAY);
        AppFlow.addTransaction(melli, "bread", "700", BaseActivity.OUTCOME_TYPE, now);
        Activity list = openTransactions("Melli savings");

        // Options menu item id 1 turns on multi-select, which shows a check box on each row.
        shadowOf(list).clickMenuItem(1);
        assertEquals(View.VISIBLE, TransactionListFragment.lstTransactions.getChildAt(0).findViewById(R.id.chbSelect).getVisibility());
        // In multi-select, rows 0 and 2 are bread and groceries, newest first.
        tapRow(0);
        tapRow(2);

        String sum = text(list.findViewById(R.id.tvSumOfAll));
        // The ticked rows, bread 700 plus groceries 12000, give 12,700.
        assertTrue(sum, sum.contains("12,700"));
        // Taps in multi-select leave the side drawer closed.
        assertFalse(TransactionListFragment.mDrawerLayout.isDrawerOpen(TransactionListFragment.mDrawerLeft));
    }

    @Test
    public void aRowWithAPlaceOffersItsMap() throws Exception {
        long melli = AppFlow.addAccount("Melli savings", BaseActivity.ACCOUNT_TYPE_BANK, "250000");
        long cafe = AppFlow.addTransaction(melli, "cafe", "3000", BaseActivity.OUTCOME_TYPE, System.currentTimeMillis());
        DbAdapter db = openDb();
        Transaction t = db.GetTransaction(cafe);
        t.setLatitude("35.7");
        t.setLongitude("51.4");
        // Coordinates are stored as strings; a row that has them gets a map entry among its
        // actions.
        db.UpdateTransaction(t);
        db.close();
        Activity list = openTransactions("Melli savings");

        tapRow(0);
        // The map action is found by its literal label text rather than a string resource.
        AppFlow.tapRowAction("\u0646\u0645\u0627\u06cc\u0634 \u0645\u06a9\u0627\u0646");

        android.content.Intent map = shadowOf(list).getNextStartedActivity();
        assertEquals(Act_Map.class.getName(), map.getComponent().getClassName());
        // The map screen receives the transaction id under TranId.
        assertEquals(cafe, map.getLongExtra(BaseActivity.TranId, -1));
    }

    // ---- helpers ----

    private static void tapRow(int position) {
        // Clicks through the list view with the row's adapter id, so the fragment's item listener
        // runs.
        ListView rows = TransactionListFragment.lstTransactions;
        rows.performItemClick(rows.getChildAt(position), position, rows.getItemIdAtPosition(position));
    }

    private static String text(View v) {
        return AppFlow.screenText(v);
    }
}
