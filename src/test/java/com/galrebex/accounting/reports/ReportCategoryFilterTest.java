package com.galrebex.accounting.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrebex.accounting.Act_Categories;
import com.galrebex.accounting.Act_reports_Tablet;
import com.galrebex.accounting.AppFlow;
import com.galrebex.accounting.BaseActivity;
import com.galrebex.accounting.R;
import com.galrebex.accounting.common.Account;
import com.galrebex.accounting.common.Category;
import com.galrebex.accounting.common.GroupCategory;
import com.galrebex.accounting.common.SubCategory;
import com.galrebex.accounting.common.Transaction;
import com.galrebex.accounting.storage.DbAdapter;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** The tablet reports' category filter: the category picked in Act_Categories narrows the totals. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw720dp-land")
public class ReportCategoryFilterTest {

    @Test
    public void pickedCategoryNamesTheFilterAndNarrowsTheTotals() throws Exception {
        DbAdapter db = new DbAdapter(RuntimeEnvironment.getApplication());
        db.open();
        Account bank = new Account();
        bank.setName("Melli");
        bank.setType(BaseActivity.ACCOUNT_TYPE_BANK);
        bank.setOpeningAmount("1000000");
        long bankId = db.AddAccount(bank, BaseActivity.Mode_New);
        long food = db.AddCategory(new Category(-1, "Xq food", String.valueOf(Color.RED), BaseActivity.OUTCOME_TYPE));
        long rent = db.AddCategory(new Category(-1, "Xq rent", String.valueOf(Color.BLUE), BaseActivity.OUTCOME_TYPE));
        addTx(db, bankId, BaseActivity.OUTCOME_TYPE, "300000", food);
        addTx(db, bankId, BaseActivity.OUTCOME_TYPE, "100000", rent);
        addTx(db, bankId, BaseActivity.INCOME_TYPE, "900000", -1);
        db.close();
        Activity home = AppFlow.startToHome();
        AppFlow.clickButton(home.getWindow().getDecorView(), home.getString(R.string.PageTitle_Reports));
        Activity reports = AppFlow.next(home);
        ListView main = reports.findViewById(R.id.fragmentReportMain_lvList);
        String month = monthRow(main);
        assertTrue(month, month.contains("400,000") && month.contains("900,000"));

        reports.findViewById(R.id.ReportDateReview_ll_Subject).performClick();
        ShadowActivity.IntentForResult open = shadowOf(reports).getNextStartedActivityForResult();
        ActivityController<Act_Categories> controller = Robolectric.buildActivity(Act_Categories.class, open.intent);
        // Robolectric does not record who started an activity for a result; Android does.
        shadowOf(controller.get()).setCallingActivity(reports.getComponentName());
        Activity picker = controller.setup().get();
        AppFlow.idle(500);
        ExpandableListView expenses = picker.findViewById(R.id.lstExpandCategoryExpense);
        int row = expenses.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(groupNamed(expenses, "Xq food")));
        expenses.performItemClick(expenses.getChildAt(row - expenses.getFirstVisiblePosition()), row, row);

        assertTrue(picker.isFinishing());
        shadowOf(reports).receiveResult(open.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        AppFlow.idle(500);
        assertEquals("Xq food", ((TextView) reports.findViewById(R.id.fragmentReportMain_tvCategory)).getText().toString());
        month = monthRow(main);
        assertTrue(month, month.contains("300,000") && !month.contains("400,000") && !month.contains("900,000"));
    }

    @Test
    public void subcategoryRowReturnsItsParentAndItself() throws Exception {
        DbAdapter db = new DbAdapter(RuntimeEnvironment.getApplication());
        db.open();
        long food = db.AddCategory(new Category(-1, "Xq food", String.valueOf(Color.RED), BaseActivity.OUTCOME_TYPE));
        db.AddSubCategory(new SubCategory(-1, "Xq bread", String.valueOf(Color.GREEN), food));
        long bread = db.GetAllSubCategoriesWithoutArchive(food).get(0).getId();
        db.close();
        ActivityController<Act_Categories> controller = Robolectric.buildActivity(Act_Categories.class);
        shadowOf(controller.get()).setCallingActivity(new ComponentName(RuntimeEnvironment.getApplication(), Act_reports_Tablet.class));
        Activity picker = controller.setup().get();
        AppFlow.idle(500);
        ExpandableListView expenses = picker.findViewById(R.id.lstExpandCategoryExpense);
        int group = groupNamed(expenses, "Xq food");
        int row = expenses.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
        expenses.getChildAt(row - expenses.getFirstVisiblePosition()).findViewById(R.id.llArrow).performClick();
        AppFlow.idle(1000);
        expenses.performItemClick(expenses.getChildAt(row + 1 - expenses.getFirstVisiblePosition()), row + 1, row + 1);

        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(food, result.getLongExtra("Category", 0));
        assertEquals(bread, result.getLongExtra("SubCategory", 0));
        assertEquals("Xq bread", result.getStringExtra("CategoryName"));
    }

    // ---- helpers

    private static String monthRow(ListView main) {
        return AppFlow.screenText(main.getAdapter().getView(2, null, main));
    }

    private static int groupNamed(ExpandableListView list, String name) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int i = 0; i < adapter.getGroupCount(); i++)
            if (name.equals(((GroupCategory) adapter.getGroup(i)).getName()))
                return i;
        throw new AssertionError(name + " not listed");
    }

    private static void addTx(DbAdapter db, long account, int type, String amount, long category) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 1);
        Transaction t = new Transaction();
        t.setName("t" + amount);
        t.setType(type);
        t.setAmount(amount);
        t.setDate(String.valueOf(c.getTimeInMillis()));
        t.setAccountFrom(account);
        t.setAccountTo(-1);
        t.setScheduledId(-1);
        t.setCategoryId(category);
        t.setSubCategoryId(-1);
        db.AddTransaction(t);
    }

}
