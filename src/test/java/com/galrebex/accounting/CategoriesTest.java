/*
 * Exercises the category manager, the category form, the category picker and the export picker
 * with Robolectric, using categories added through the form or seeded through AppFlow and
 * DbAdapter. Activities are built from the intents their callers queued, and results are handed
 * back by hand, as save does for the category form. Row actions go through rowMenu, which taps a
 * visible row and an item of the manager's private popup; confirm and latestMessage then work on
 * the dialog it raises. After each flow the tests reopen the database to check stored rows and
 * read screen text for what the lists show.
 */
package com.galrebex.accounting;

import static com.galrebex.accounting.AppFlow.openDb;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridLayout;
import android.widget.ListPopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.galrebex.accounting.common.Budget;
import com.galrebex.accounting.common.Category;
import com.galrebex.accounting.common.SubCategory;
import com.galrebex.accounting.common.Transaction;
import com.galrebex.accounting.storage.DbAdapter;
import com.mobeta.android.dslv.DragSortListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The category manager and the category picker. */
@RunWith(RobolectricTestRunner.class)
public class CategoriesTest {

    @Test
    public void addedCategoryAndSubcategoryArePickedInANewOutcome() throws Exception {
        // The outcome form needs an account; this one is picked by name later.
        AppFlow.addAccount("Melli savings", BaseActivity.ACCOUNT_TYPE_BANK, "100000");
        Activity home = AppFlow.startToHome();

        Activity categories = openCategoriesFromMenu(home);
        Activity form = openAddForm(categories);
        ((EditText) form.findViewById(R.id.txtName)).setText("Food");
        form.findViewById(R.id.btnSelectColor).performClick();
        AlertDialog colours = ShadowAlertDialog.getLatestAlertDialog();
        GridLayout swatches = (GridLayout) AppFlow.find(colours.getWindow().getDecorView(), GridLayout.class);
        // Taps the first colour swatch; the stored colour is checked below.
        swatches.getChildAt(0).performClick();
        // The dialog's OK button is found by its text.
        AppFlow.clickText(colours.getWindow().getDecorView(), form.getString(android.R.string.ok));
        // save hands the form's result back to the manager before the next form opens.
        save(categories, form);
        form = openAddForm(categories);
        ((EditText) form.findViewById(R.id.txtName)).setText("Bread");
        ((Spinner) form.findViewById(R.id.spnParentCat)).setSelection(1);
        // Position 1 of the parent spinner is Food and position 0 means no parent (the edit test
        // below relies on this); the idle lets the selection land before saving.
        AppFlow.idle(100);
        save(categories, form);

        DbAdapter db = openDb();
        // Food is the only outcome category, so it is entry 0.
        Category food = db.GetAllCategories(BaseActivity.OUTCOME_TYPE, BaseActivity.IS_NOT_Archive).get(0);
        SubCategory bread = db.GetAllSubCategoriesWithoutArchive(food.getId()).get(0);
        db.close();
        assertEquals("Food", food.getName());
        // The colour of the first swatch, stored as a decimal string.
        assertEquals(String.valueOf(0xFFF44336), food.getColor());
        assertEquals("Bread", bread.getName());
        // Closes the manager before opening the outcome form from home.
        categories.onBackPressed();

        Activity outcome = AppFlow.openEntryForm(home, "Melli savings", R.id.btnOutCome);
        // The outcome form starts the category picker right away; the picker is built from that
        // intent.
        ShadowActivity.IntentForResult pick = shadowOf(outcome).getNextStartedActivityForResult();
        Activity picker = Robolectric.buildActivity(Act_CategoryPicker.class, pick.intent).setup().get();
        ExpandableListView list = picker.findViewById(R.id.lstCategoriesExpand);
        // The arrow expands Food, so Bread becomes the row at position 1.
        list.getChildAt(0).findViewById(R.id.imgArrow).performClick();
        AppFlow.idle(1000);
        assertEquals("Bread", ((TextView) list.getChildAt(1).findViewById(R.id.tvCategoryName)).getText().toString());
        // Tapping the child picks Food with Bread and finishes the picker.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        assertTrue(picker.isFinishing());
        shadowOf(outcome).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The form's category button shows parent and child joined by " > ".
        assertEquals("Food > Bread", ((TextView) outcome.findViewById(R.id.btnCategoryPicker)).getText().toString());

        ((EditText) outcome.findViewById(R.id.txtAmount)).setText("40000");
        outcome.findViewById(R.id.btn_Save).performClick();
        AppFlow.idle(500);
        db = openDb();
        // The account the outcome form saved into, read from Act_Main.AccountId.
        Transaction saved = db.GetAllTransactionsFromAccount(Act_Main.AccountId).get(0);
        db.close();
        // The transaction keeps both the category and the sub-category ID.
        assertEquals(food.getId(), saved.getCategoryId());
        assertEquals(bread.getId(), saved.getSubCategoryId());
    }

    @Test
    public void pickerSearchShowsTheParentOfAMatchingSubcategory() throws Exception {
        AppFlow.addAccount("Melli savings", BaseActivity.ACCOUNT_TYPE_BANK, "100000");
        // Positions 1 and 2 fix the order Food, then Rent.
        long food = addCategory("Food", 1);
        addCategory("Rent", 2);
        AppFlow.addSubCategory(food, "Bread", "-9611546");
        Activity home = AppFlow.startToHome();
        Activity outcome = AppFlow.openEntryForm(home, "Melli savings", R.id.btnOutCome);
        ShadowActivity.IntentForResult pick = shadowOf(outcome).getNextStartedActivityForResult();
        Activity picker = Robolectric.buildActivity(Act_CategoryPicker.class, pick.intent).setup().get();

        ((EditText) picker.findViewById(R.id.txt_search)).setText("Bre");
        // Idling lets the search filter apply before the list is read.
        AppFlow.idle(500);

        ExpandableListView list = picker.findViewById(R.id.lstCategoriesExpand);
        // "Bre" matches only the sub-category Bread, so its parent Food is the one group left,
        // already expanded, and Rent is gone.
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        assertTrue(list.isGroupExpanded(0));
        String screen = AppFlow.screenText(list);
        assertTrue(screen, screen.contains("Food") && screen.contains("Bread") && !screen.contains("Rent"));
        // tvCount shows how many groups match: 1.
        assertEquals("1", ((TextView) picker.findViewById(R.id.tvCount)).getText().toString());
    }

    @Test
    public void deleteIsRefusedWhileABudgetOrATransactionUsesTheCategory() throws Exception {
        long account = AppFlow.addAccount("Melli savings", BaseActivity.ACCOUNT_TYPE_BANK, "100000");
        long rent = addCategory("Rent", 1);
        long fuel = addCategory("Fuel", 2);
        addCategory("Misc", 3);
        DbAdapter db = openDb();
        // Rent gets a transaction, so it is in use.
        db.AddTransaction(outcome(account, rent));
        // Fuel gets a budget for the whole category, so it is in use too.
        Budget budget = new Budget();
        budget.setCategoryId(fuel);
        budget.setSubCategoryId(-1L);
        budget.setAmount("50000");
        budget.setStarttime(System.currentTimeMillis());
        db.AddBudget(budget);
        db.close();
        Activity categories = openCategoriesFromMenu(AppFlow.startToHome());

        // Item 1 of the row menu is delete; confirm taps OK on the question.
        rowMenu(categories, "Rent", 1);
        confirm();
        // Rent is refused because of its transaction.
        assertEquals(categories.getString(R.string.MSG_ErrorDeleteCategory), latestMessage());
        rowMenu(categories, "Fuel", 1);
        confirm();
        // Fuel is refused because of its budget.
        assertEquals(categories.getString(R.string.str_message_error_budget), latestMessage());
        // Misc is used by nothing, so its delete goes through.
        rowMenu(categories, "Misc", 1);
        confirm();

        db = openDb();
        assertTrue(db.isCategoryExist(rent));
        assertTrue(db.isCategoryExist(fuel));
        // Three categories added, Misc removed: 2 left.
        assertEquals(2, db.GetAllCategories(BaseActivity.OUTCOME_TYPE).size());
        db.close();
        String screen = AppFlow.screenText(categories.findViewById(R.id.lstExpandCategoryExpense));
        assertTrue(screen, !screen.contains("Misc") && screen.contains("Rent"));
    }

    @Test
    public void subcategoryEditedToHaveNoParentBecomesACategoryWithItsTransactions() throws Exception {
        long account = AppFlow.addAccount("Melli savings", BaseActivity.ACCOUNT_TYPE_BANK, "100000");
        long food = addCategory("Food", 1);
        AppFlow.addSubCategory(food, "Bread", "-9611546");
        DbAdapter db = openDb();
        long breadId = db.GetAllSubCategoriesWithoutArchive(food).get(0).getId();
        Transaction t = outcome(account, food);
        // The transaction carries both Food and Bread.
        t.setSubCategoryId(breadId);
        long row = db.AddTransaction(t);
        db.close();
        Activity categories = openCategoriesFromMenu(AppFlow.startToHome());

        ExpandableListView list = categories.findViewById(R.id.lstExpandCategoryExpense);
        // llArrow expands Food so Bread is the row at position 1.
        list.getChildAt(0).findViewById(R.id.llArrow).performClick();
        AppFlow.idle(1000);
        // Tapping the sub-category opens the popup that rowMenu also uses.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        ListPopupWindow menu = ReflectionHelpers.getField(categories, "popupwindow");
        // Item 0 is edit.
        menu.getListView().performItemClick(null, 0, 0);
        // peek leaves the edit intent queued for save to pop.
        ShadowActivity.IntentForResult edit = shadowOf(categories).peekNextStartedActivityForResult();
        Activity form = Robolectric.buildActivity(Act_Add_Category.class, edit.intent).setup().get();
        AppFlow.idle(100);
        Spinner parents = form.findViewById(R.id.spnParentCat);
        // The form opens with Food (position 1) as the parent.
        assertEquals(1, parents.getSelectedItemPosition());
        // Position 0 means no parent, which turns Bread into a category.
        parents.setSelection(0);
        AppFlow.idle(100);
        save(categories, form);

        db = openDb();
        // The old sub-category row is gone.
        assertTrue(!db.isSubCategoryExist(breadId));
        Transaction moved = db.GetTransaction(row);
        // The transaction now points at a new category named Bread.
        Category made = db.GetCategory(moved.getCategoryId());
        db.close();
        assertEquals("Bread", made.getName());
        // With Bread a category, the sub-category ID is -1.
        assertEquals(-1, moved.getSubCategoryId());
        String screen = AppFlow.screenText(list);
        assertTrue(screen, screen.contains("Bread") && screen.contains("Food"));
    }

    @Test
    public void archivedCategoryLeavesTheList() throws Exception {
        AppFlow.addAccount("Melli savings", BaseActivity.ACCOUNT_TYPE_BANK, "100000");
        long rent = addCategory("Rent", 1);
        Activity categories = openCategoriesFromMenu(AppFlow.startToHome());

        // Item 2 of the row menu is archive.
        rowMenu(categories, "Rent", 2);
        confirm();

        DbAdapter db = openDb();
        // The row is kept but marked IS_Archive.
        assertEquals(BaseActivity.IS_Archive, db.GetCategory(rent).getIsArchive());
        db.close();
        String screen = AppFlow.screenText(categories.findViewById(R.id.lstExpandCategoryExpense));
        assertTrue(screen, !screen.contains("Rent"));
    }

    @Test
    public void sortingStoresTheNewOrder() throws Exception {
        AppFlow.addAccount("Melli savings", BaseActivity.ACCOUNT_TYPE_BANK, "100000");
        long rent = addCategory("Rent", 1);
        long fuel = addCategory("Fuel", 2);
        long misc = addCategory("Misc", 3);
        Activity categories = openCategoriesFromMenu(AppFlow.startToHome());

        // Menu item 0 switches the manager to the drag-sort list.
        shadowOf(categories).clickMenuItem(0);
        DragSortListView drag = categories.findViewById(R.id.lstDragCategoryExpense);
        assertEquals(View.VISIBLE, drag.getVisibility());
        // Moves Misc from index 2 to the top, giving Misc, Rent, Fuel.
        drag.moveItem(2, 0);
        // Leaving the manager stores the new order, read back below.
        categories.onBackPressed();

        DbAdapter db = openDb();
        List<Category> sorted = db.GetAllCategories(BaseActivity.OUTCOME_TYPE, BaseActivity.IS_NOT_Archive);
        db.close();
        assertEquals(misc, sorted.get(0).getId());
        assertEquals(rent, sorted.get(1).getId());
        assertEquals(fuel, sorted.get(2).getId());
    }

    @Test
    public void sortingUnderASearchKeepsTheHiddenCategoriesInPlace() throws Exception {
        AppFlow.addAccount("Melli savings", BaseActivity.ACCOUNT_TYPE_BANK, "100000");
        long rent = addCategory("Rent", 1);
        long fuel = addCategory("Fuel", 2);
        addCategory("Milk", 3);
        addCategory("Misc", 4);
        Activity categories = openCategoriesFromMenu(AppFlow.startToHome());

        ((EditText) categories.findViewById(R.id.txt_search)).setText("Mi");
        // With "Mi" only Milk and Misc show, so the drag list holds just those two.
        shadowOf(categories).clickMenuItem(0);
        DragSortListView drag = categories.findViewById(R.id.lstDragCategoryExpense);
        // Misc moves above Milk among the shown rows.
        drag.moveItem(1, 0);
        categories.onBackPressed();

        DbAdapter db = openDb();
        List<Category> sorted = db.GetAllCategories(BaseActivity.OUTCOME_TYPE, BaseActivity.IS_NOT_Archive);
        db.close();
        // Rent and Fuel, hidden by the search, keep places 0 and 1.
        assertEquals(rent, sorted.get(0).getId());
        assertEquals(fuel, sorted.get(1).getId());
    }

    /**
     * sw720dp-land selects the large-tablet layout resources.
     */
    @Test
    @Config(qualifiers = "sw720dp-land")
    public void exportPickerOnALargeTabletIsStillShownAfterRecreation() {
        // Opens the export picker as transparent, with Form_Mode 2, both category types and empty
        // category and sub-category lists.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), Act_CategoryPicker_export.class)
                .putExtra(BaseActivity.__Key_TRANSPARENT, true).putExtra("Form_Mode", 2)
                .putExtra(BaseActivity.__Key_Category_Type, BaseActivity.BOTH_TYPE)
                .putParcelableArrayListExtra("Categories", new ArrayList<Category>())
                .putParcelableArrayListExtra("SubCategories", new ArrayList<SubCategory>());
        ActivityController<Act_CategoryPicker_export> picker =
                Robolectric.buildActivity(Act_CategoryPicker_export.class, open).setup();

        // Recreating, as on rotation, must keep the llTransparent panel visible.
        picker.recreate();

        assertEquals(View.VISIBLE, picker.get().findViewById(R.id.llTransparent).getVisibility());
    }

    @Test
    public void exportPickerReturnsTheCheckedCategoryAndSubcategory() throws Exception {
        AppFlow.addAccount("Melli savings", BaseActivity.ACCOUNT_TYPE_BANK, "100000");
        long food = addCategory("Food", 1);
        addCategory("Rent", 2);
        AppFlow.addSubCategory(food, "Bread", "-9611546");
        // The export screen is reached through the backup manager.
        Activity backups = AppFlow.openFromMenu(AppFlow.startToHome(), R.id.btnManageBackup);
        backups.findViewById(R.id.btn_Export).performClick();
        Activity export = AppFlow.next(backups);

        export.findViewById(R.id.llCategoryAccount).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(export).getNextStartedActivityForResult();
        Activity picker = Robolectric.buildActivity(Act_CategoryPicker_export.class, pick.intent).setup().get();
        ExpandableListView list = picker.findViewById(R.id.lstCategoriesExpandWithTab);
        // Robolectric's TabHost shadow selects tabs without showing their content as a device does.
        list.setVisibility(View.VISIBLE);
        AppFlow.idle(100);
        // Checks Food, the group at position 0.
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Expands Food so Bread becomes row 1.
        list.getChildAt(0).findViewById(R.id.imgArrow).performClick();
        AppFlow.idle(1000);
        // Checks Bread under Food.
        list.performItemClick(list.getChildAt(1), 1, 1);
        picker.findViewById(R.id.btnOk).performClick();

        Intent result = shadowOf(picker).getResultIntent();
        List<Category> cats = result.getParcelableArrayListExtra("Categories");
        List<SubCategory> subs = result.getParcelableArrayListExtra("SubCategories");
        // Only the checked items come back: Food and Bread, not Rent.
        assertEquals(1, cats.size());
        assertEquals("Food", cats.get(0).getName());
        assertEquals(1, subs.size());
        assertEquals("Bread", subs.get(0).getName());
        // Handed back by hand; the export screen must then show its summary text built from the
        // returned lists.
        shadowOf(export).receiveResult(pick.intent, shadowOf(picker).getResultCode(), result);
        String screen = AppFlow.screenText(export.getWindow().getDecorView());
        assertTrue(screen, screen.contains("1 موضوع - 1 زیر موضوع"));
    }

    // ---- helpers ----

    private static long addCategory(String name, int position) {
        // Outcome category with a fixed colour at the given position, so tests control the list
        // order.
        return AppFlow.addCategory(name, BaseActivity.OUTCOME_TYPE, "-8815114", position);
    }

    /**
     * Outcome of 30000 dated now; only the category is set here, callers add a sub-category when
     * needed.
     */
    private static Transaction outcome(long account, long category) {
        Transaction t = AppFlow.transaction(account, "rent of May", "30000", BaseActivity.OUTCOME_TYPE,
                System.currentTimeMillis());
        t.setCategoryId(category);
        return t;
    }

    /** Taps the expense row showing name and then entry item (0 edit, 1 delete, 2 archive) of its menu. */
    private static void rowMenu(Activity categories, String name, int item) {
        // Only rows currently laid out are searched, so the named row must be on screen.
        ExpandableListView list = categories.findViewById(R.id.lstExpandCategoryExpense);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppFlow.screenText(list.getChildAt(i)).contains(name)) {
                list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
                // The row menu is kept in the manager's private field "popupwindow", read by
                // reflection.
                ListPopupWindow menu = ReflectionHelpers.getField(categories, "popupwindow");
                menu.getListView().performItemClick(null, item, item);
                return;
            }
        }
        // No visible row showed the name.
        throw new AssertionError("no row " + name);
    }

    private static void confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Confirms with btnOk on the latest dialog, then idles so its work finishes.
        dialog.findViewById(R.id.btnOk).performClick();
        AppFlow.idle(100);
    }

    private static String latestMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A refusal must still be showing; its text is returned for comparison.
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(R.id.tvMessage)).getText().toString();
    }

    /** Opens the home menu and taps "categories". */
    private static Activity openCategoriesFromMenu(Activity home) throws Exception {
        Activity categories = AppFlow.openFromMenu(home, R.id.btnCategories);
        assertEquals(Act_Categories.class, categories.getClass());
        return categories;
    }

    /** Taps "add expense category". */
    private static Activity openAddForm(Activity categories) {
        categories.findViewById(R.id.btnAddExpense).performClick();
        // peek leaves the intent queued so save can pop it and route the result back.
        ShadowActivity.IntentForResult add = shadowOf(categories).peekNextStartedActivityForResult();
        return Robolectric.buildActivity(Act_Add_Category.class, add.intent).setup().get();
    }

    /** Taps save on the category form and hands its answer back to the list. */
    private static void save(Activity categories, Activity form) {
        form.findViewById(R.id.btn_Save).performClick();
        assertTrue(form.isFinishing());
        // Pops the request openAddForm peeked, which empties the queue for the next form.
        ShadowActivity.IntentForResult add = shadowOf(categories).getNextStartedActivityForResult();
        // The list only learns of the new or edited category from this result.
        shadowOf(categories).receiveResult(add.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        AppFlow.idle(100);
    }
}
