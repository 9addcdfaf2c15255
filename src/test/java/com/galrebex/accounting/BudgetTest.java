package com.galrebex.accounting;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.galrebex.accounting.common.Account;
import com.galrebex.accounting.common.Category;
import com.galrebex.accounting.common.Transaction;
import com.galrebex.accounting.storage.DbAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** J15: budgets (Act_Budgetlist + BudgetListFragment, Act_Add_Budget). */
@RunWith(RobolectricTestRunner.class)
public class BudgetTest {

    @Test
    public void newBudgetShowsTheMonthsSpendInItsCategory() throws Exception {
        long food = addCategory("Food");
        long acc = addAccount("Cash box");
        addOutcome(acc, food, "300000", System.currentTimeMillis());

        Activity home = AppFlow.startToHome();
        Activity list = openBudgets(home);
        System.out.println(AppFlow.screenText(list.getWindow().getDecorView()));
    }

    private static Activity openBudgets(Activity home) throws Exception {
        System.out.println("btnMenu " + home.findViewById(R.id.btnMenu) + " static " + com.galrebex.accounting.fragment.MainFragment.btnMenu);
        com.galrebex.accounting.fragment.MainFragment.btnMenu.performClick();
        AppFlow.idle(1000);
        View btn = home.getWindow().getDecorView().findViewById(R.id.btnBudget);
        System.out.println("btn " + btn + " root " + com.galrebex.accounting.fragment.MainFragment.btnMenu.getRootView().findViewById(R.id.btnBudget));
        assertNotNull(btn);
        btn.performClick();
        AppFlow.idle(1000);
        return AppFlow.next(home);
    }

    private static DbAdapter db() {
        DbAdapter db = new DbAdapter(RuntimeEnvironment.getApplication());
        db.open();
        return db;
    }

    private static long addCategory(String name) {
        DbAdapter db = db();
        long id = db.AddCategory(new Category(0, name, String.valueOf(0xFF3366CC), BaseActivity.OUTCOME_TYPE));
        db.close();
        return id;
    }

    private static long addAccount(String name) {
        DbAdapter db = db();
        Account a = new Account();
        a.setName(name);
        a.setType(BaseActivity.ACCOUNT_TYPE_CASH);
        a.setOpeningAmount("1000000");
        long id = db.AddAccount(a, BaseActivity.Mode_New);
        db.close();
        return id;
    }

    private static void addOutcome(long account, long category, String amount, long date) {
        DbAdapter db = db();
        Transaction t = new Transaction();
        t.setName("Groceries");
        t.setType(BaseActivity.OUTCOME_TYPE);
        t.setAmount(amount);
        t.setDate(String.valueOf(date));
        t.setAccountFrom(account);
        t.setCategoryId(category);
        t.setSubCategoryId(-1);
        t.setScheduledId(-1);
        t.setTransactionMode(0);
        db.AddTransaction(t);
        db.close();
    }
}
