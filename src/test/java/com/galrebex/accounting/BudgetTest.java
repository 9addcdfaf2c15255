/*
 * Tests the budget list and the budget form: seeds categories, accounts, outcomes and budgets
 * straight into DbAdapter, opens Act_Budgetlist from the home menu and checks what each group and
 * its expanded child show. openBudgets idles 3000 ms after opening so the list has loaded before
 * any read, and expandFirst must run before child views such as tvSpend, tvDelete or tvEdit are
 * looked up. The form tests cover the order of the validation toasts, edit mode surviving a
 * refused save, and the free edition's limit of one budget.
 */
package com.galrebex.accounting;

import static com.galrebex.accounting.AppFlow.openDb;
import static com.galrebex.accounting.AppFlow.pickFirstCategory;
import static com.galrebex.accounting.AppFlow.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.galrebex.accounting.common.Budget;
import com.galrebex.accounting.common.Transaction;
import com.galrebex.accounting.storage.DbAdapter;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Budgets (Act_Budgetlist + BudgetListFragment, Act_Add_Budget), opened from the home menu. */
@RunWith(RobolectricTestRunner.class)
public class BudgetTest {

    @Test
    public void newBudgetShowsTheMonthsSpendInItsCategory() throws Exception {
        // Outcome category whose colour is stored as the decimal string of an ARGB int.
        long food = AppFlow.addCategory("Food", BaseActivity.OUTCOME_TYPE, String.valueOf(0xFF3366CC));
        // 300000 spent from a cash account holding 1000000, dated now.
        addOutcome(AppFlow.addAccount("Cash box", BaseActivity.ACCOUNT_TYPE_CASH, "1000000"), food, "300000");
        Activity list = openBudgets();

        list.getWindow().getDecorView().findViewById(R.id.imgAdd).performClick();
        // peek leaves the intent queued so AppFlow.next can still start the form; the request
        // itself is kept to route the form's result back.
        ShadowActivity.IntentForResult add = shadowOf(list).peekNextStartedActivityForResult();
        Activity form = AppFlow.next(list);
        pickFirstCategory(form);
        ((EditText) form.findViewById(R.id.txtAmount)).setText("500000");
        form.findViewById(R.id.btn_Save).performClick();
        assertTrue(form.isFinishing());
        // Robolectric does not deliver the form's result to the list by itself, so it is handed
        // over here.
        shadowOf(list).receiveResult(add.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        AppFlow.idle(3000);

        // Category, budget amount and remaining are joined into one string so a failed assert
        // prints all three.
        String group = text(list, R.id.tvCategory) + " " + text(list, R.id.tvAmountBudget) + " " + text(list, R.id.tvRemianCost);
        assertTrue(group, group.startsWith("Food 500,000"));
        // Remaining is 500,000 - 300,000 = 200,000, followed by CurencyUnit.
        assertTrue("remaining is amount minus spend: " + group, group.endsWith(" 200,000 " + BaseActivity.CurencyUnit));
        expandFirst(list);
        // Expanded child: spend 300,000 and saving 200,000.
        assertTrue(text(list, R.id.tvSpend), text(list, R.id.tvSpend).startsWith("300,000"));
        assertTrue(text(list, R.id.tvSaving), text(list, R.id.tvSaving).startsWith("200,000"));
    }

    @Test
    public void spendBeyondTheAmountShowsOveruse() throws Exception {
        long food = AppFlow.addCategory("Food", BaseActivity.OUTCOME_TYPE, String.valueOf(0xFF3366CC));
        addOutcome(AppFlow.addAccount("Cash box", BaseActivity.ACCOUNT_TYPE_CASH, "1000000"), food, "300000");
        // Budget 100000 against spend 300000: overuse 300000 - 100000 = 200000, saving shown as 0.
        addBudget(food, "100000");
        Activity list = openBudgets();

        expandFirst(list);
        assertTrue(text(list, R.id.tvOveruse), text(list, R.id.tvOveruse).startsWith("200,000"));
        assertTrue(text(list, R.id.tvSaving), text(list, R.id.tvSaving).startsWith("0 "));
        // When spend passes the budget, the total label switches to the overuse text and the total
        // shows the 200,000 gap.
        assertEquals(list.getString(R.string.str_total_sum_overuse), text(list, R.id.tvLabelDiffrent));
        assertTrue(text(list, R.id.tvDiffrent).startsWith("200,000"));
    }

    @Test
    public void deleteAsksThenRemovesTheBudget() throws Exception {
        long food = AppFlow.addCategory("Food", BaseActivity.OUTCOME_TYPE, String.valueOf(0xFF3366CC));
        addBudget(food, "100000");
        Activity list = openBudgets();

        expandFirst(list);
        // tvDelete lives in the expanded child, which is why expandFirst runs first.
        list.findViewById(R.id.tvDelete).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(list.getString(R.string.str_message_delete_budget),
                ((TextView) ask.findViewById(R.id.tvMessage)).getText().toString());
        // btnOk on the dialog's own layout confirms the delete.
        ask.findViewById(R.id.btnOk).performClick();
        AppFlow.idle(500);

        // With no budget left the list has no groups and the llMessage panel is shown instead.
        assertEquals(0, ((ExpandableListView) list.findViewById(R.id.lstExpandBudgets)).getExpandableListAdapter().getGroupCount());
        assertEquals(View.VISIBLE, list.findViewById(R.id.llMessage).getVisibility());
        DbAdapter db = openDb();
        // Reads budgets over the whole time range, 0 to Long.MAX_VALUE, with the same third
        // argument the other tests pass.
        assertTrue(db.getAllBudget(0, Long.MAX_VALUE, 1).isEmpty());
        db.close();
    }

    @Test
    public void formRefusesEmptyAmountAndMissingCategory() throws Exception {
        AppFlow.addCategory("Food", BaseActivity.OUTCOME_TYPE, String.valueOf(0xFF3366CC));
        Activity list = openBudgets();
        list.getWindow().getDecorView().findViewById(R.id.imgAdd).performClick();
        Activity form = AppFlow.next(list);

        // With neither amount nor category set, the amount is reported first.
        form.findViewById(R.id.btn_Save).performClick();
        assertEquals(form.getString(R.string.str_message_empty_amount), ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.txtAmount)).setText("500000");
        // With an amount set, the missing category is reported next and the form stays open.
        form.findViewById(R.id.btn_Save).performClick();
        assertEquals(form.getString(R.string.str_message_select_category), ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
    }

    @Test
    public void editRefusedBySaveAndNewIsStillAnEditOnTheNextSave() throws Exception {
        long food = AppFlow.addCategory("Food", BaseActivity.OUTCOME_TYPE, String.valueOf(0xFF3366CC));
        addBudget(food, "100000");
        Activity list = openBudgets();
        expandFirst(list);
        // Edit in the expanded child opens the form for that stored budget.
        list.findViewById(R.id.tvEdit).performClick();
        Activity form = AppFlow.next(list);

        ((EditText) form.findViewById(R.id.txtAmount)).setText("");
        // Save-and-new with an empty amount is refused; the form must still be editing the same
        // budget afterwards.
        form.findViewById(R.id.btn_Save_And_New).performClick();
        assertEquals(form.getString(R.string.str_message_empty_amount), ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.txtAmount)).setText("250000");
        // The second save is still an edit: one budget with the new amount 250000, not a second
        // row.
        form.findViewById(R.id.btn_Save).performClick();

        assertTrue(form.isFinishing());
        DbAdapter db = openDb();
        List<Budget> all = db.getAllBudget(0, Long.MAX_VALUE, 1);
        db.close();
        assertEquals(1, all.size());
        assertEquals("250000", all.get(0).getAmount());
    }

    /** The free edition keeps one budget: a second one (even the same category and month) opens the wall. */
    @Test
    public void secondBudgetInTheFreeEditionOpensTheActivationWall() throws Exception {
        long food = AppFlow.addCategory("Food", BaseActivity.OUTCOME_TYPE, String.valueOf(0xFF3366CC));
        addBudget(food, "100000");
        Activity list = openBudgets();
        list.getWindow().getDecorView().findViewById(R.id.imgAdd).performClick();
        Activity form = AppFlow.next(list);
        pickFirstCategory(form);
        ((EditText) form.findViewById(R.id.txtAmount)).setText("500000");
        // A budget already exists, so saving opens the wall instead of storing a second one.
        form.findViewById(R.id.btn_Save).performClick();

        Intent wall = shadowOf(form).getNextStartedActivity();
        assertEquals(Act_Activation_Wizard.class.getName(), wall.getComponent().getClassName());
        // The wall receives type 5 under __Key_Type.
        assertEquals(5, wall.getIntExtra(BaseActivity.__Key_Type, -1));
        DbAdapter db = openDb();
        // Still one budget: the refused save wrote nothing.
        assertEquals(1, db.getAllBudget(0, Long.MAX_VALUE, 1).size());
        db.close();
    }

    private static Activity openBudgets() throws Exception {
        Activity list = AppFlow.openFromMenu(AppFlow.startToHome(), R.id.btnBudget);
        assertEquals(Act_Budgetlist.class, list.getClass());
        // 3000 ms lets the list finish loading before callers read its views.
        AppFlow.idle(3000);
        return list;
    }

    /**
     * Expands group 0, then idles so its child views exist before callers look them up.
     */
    private static void expandFirst(Activity list) {
        ((ExpandableListView) list.findViewById(R.id.lstExpandBudgets)).expandGroup(0);
        AppFlow.idle(500);
    }

    /**
     * Writes a budget straight to the database, bypassing the form and its free-edition check:
     * start time now, the whole category (sub-category -1), type 1, active flag ENABLE.
     */
    private static void addBudget(long category, String amount) {
        DbAdapter db = openDb();
        Budget b = new Budget();
        b.setStarttime(System.currentTimeMillis());
        b.setCategoryId(category);
        b.setSubCategoryId(-1L);
        b.setAmount(amount);
        b.setType(1);
        b.setActive(BaseActivity.ENABLE);
        db.AddBudget(b);
        db.close();
    }

    /**
     * Writes an outcome dated now in the given account and category, with no sub-category and no
     * schedule (both -1).
     */
    private static void addOutcome(long account, long category, String amount) {
        DbAdapter db = openDb();
        Transaction t = new Transaction();
        t.setName("Groceries");
        t.setType(BaseActivity.OUTCOME_TYPE);
        t.setAmount(amount);
        t.setDate(String.valueOf(System.currentTimeMillis()));
        t.setAccountFrom(account);
        t.setCategoryId(category);
        t.setSubCategoryId(-1);
        t.setScheduledId(-1);
        db.AddTransaction(t);
        db.close();
    }
}
