/*
 * Robolectric tests that store archived records through DbAdapter, open Act_Archives from home
 * through Settings, pick a kind of item, restore one row and confirm. Each test then checks both
 * the list and the database flag. The cheque tests add their rows with addArchivedCheque. The
 * phone-layout tests reach Act_Archives through openArchives, and the tablet test goes through a
 * button labelled with the Settings string. The account and cheque helpers open and close their
 * own DbAdapter for each call. Act_Main.AccountId is static and is reset after every test.
 */
package com.galrebex.accounting;

import static com.galrebex.accounting.AppFlow.openDb;
import static com.galrebex.accounting.AppFlow.screenText;
import static com.galrebex.accounting.AppFlow.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.galrebex.accounting.common.Account;
import com.galrebex.accounting.common.Category;
import com.galrebex.accounting.common.SubCategory;
import com.galrebex.accounting.common.Transaction;
import com.galrebex.accounting.Enums.EnumTransactionMode;
import com.galrebex.accounting.storage.DbAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Archived items listed in Act_Archives (from the settings) and restored. */
@RunWith(RobolectricTestRunner.class)
public class ArchivesTest {

    @After
    public void resetHomeState() {
        // The static selection would otherwise carry the last home account into the next test.
        Act_Main.AccountId = 0;
    }

    @Test
    public void accountArchivedFromTheHomeIsRestoredFromTheArchives() throws Exception {
        // The account is added before home starts, so the home list shows it at once.
        long id = addAccount("Old box", "70000");
        Activity home = AppFlow.startToHome();

        tapRow(AppFlow.shownAccountList(home).listView, "Old box");
        // Archiving from home means selecting the row, pressing archive and confirming with OK.
        home.findViewById(R.id.btnArchive).performClick();
        AppFlow.tapOk(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(screenText(home).contains("Old box"));
        assertEquals(BaseActivity.IS_Archive, account(id).getIsArchive());

        Activity archives = openArchives(home);
        ListView list = archives.findViewById(R.id.lst);
        assertTrue(screenText(archives).contains("Old box"));
        tapRow(list, "Old box");
        archives.findViewById(R.id.btnUnArchive).performClick();
        AppFlow.tapOk(ShadowAlertDialog.getLatestAlertDialog());

        // Restoring the only archived account leaves the archive list empty.
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(BaseActivity.IS_NOT_Archive, account(id).getIsArchive());
        // Resuming home makes it read the database again, so the restored account shows with its
        // opening amount grouped as "70,000".
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        AppFlow.idle(500);
        String screen = screenText(home);
        assertTrue(screen, screen.contains("Old box"));
        assertTrue(screen, screen.contains("70,000"));
    }

    @Test
    public void archivedSubcategoryUnderAnActiveParentIsListedAndRestored() throws Exception {
        DbAdapter db = openDb();
        Category parent = new Category();
        parent.setName("Food");
        parent.setType(BaseActivity.OUTCOME_TYPE);
        parent.setColor("-16711936");
        parent.setIsArchive(BaseActivity.IS_NOT_Archive);
        // The parent is not archived, so only its archived child appears among the archived
        // categories.
        long parentId = db.AddCategory(parent);
        SubCategory sub = new SubCategory();
        sub.setName("Bakery");
        sub.setParent_Id(parentId);
        sub.setColor("-65536");
        sub.setIsArchive(BaseActivity.IS_Archive);
        db.AddSubCategory(sub);
        db.close();
        Activity home = AppFlow.startToHome();
        Activity archives = openArchives(home);

        // Kind 3 is the categories tab, and only the one archived subcategory is listed there.
        chooseKind(archives, 3);
        ListView list = archives.findViewById(R.id.lst);
        assertEquals(1, list.getAdapter().getCount());
        tapRow(list, "Bakery");
        archives.findViewById(R.id.btnUnArchive).performClick();
        AppFlow.tapOk(ShadowAlertDialog.getLatestAlertDialog());

        assertEquals(0, list.getAdapter().getCount());
        DbAdapter check = openDb();
        // After the restore, the active parent has one subcategory that is not archived.
        assertEquals(1, check.GetAllSubCategoriesWithoutArchive(parentId).size());
        check.close();
    }

    @Test
    public void archivedPaidChequeIsListedUnderItsTabAndRestored() throws Exception {
        // The cheque belongs to a bank account with an opening amount of zero.
        long id = addArchivedCheque(addAccount("Keshavarzi", "0"), "4455", "120000");
        Activity home = AppFlow.startToHome();
        Activity archives = openArchives(home);

        chooseKind(archives, 1);
        ListView list = archives.findViewById(R.id.lst);
        // The cheque amount is shown with grouping, so "120000" appears as "120,000".
        assertTrue(screenText(archives), screenText(archives).contains("120,000"));
        tapRow(list, "4455");
        archives.findViewById(R.id.btnUnArchive).performClick();
        AppFlow.tapOk(ShadowAlertDialog.getLatestAlertDialog());

        assertEquals(0, list.getAdapter().getCount());
        DbAdapter check = openDb();
        assertEquals(BaseActivity.IS_NOT_Archive, check.GetTransaction(id).getIsArchive());
        check.close();
    }

    @Test
    @Config(qualifiers = "sw720dp-land")
    public void onATabletTheArchivedChequeRowMenuRestoresIt() throws Exception {
        long bank = addAccount("Mellat current", "900000");
        long azar = addArchivedCheque(bank, "Rent Azar", "350000");
        long dey = addArchivedCheque(bank, "Rent Dey", "420000");
        Activity home = AppFlow.startToHome();
        AppFlow.clickButton(home.getWindow().getDecorView(), home.getString(R.string.str_setting));
        Activity settings = AppFlow.next(home);
        settings.findViewById(R.id.ll_archive).performClick();
        Activity archives = AppFlow.next(settings);

        chooseKind(archives, 1);
        ListView list = archives.findViewById(R.id.lst);
        String shown = screenText(list);
        assertTrue(shown, shown.contains("Rent Azar") && shown.contains("350,000"));
        // the first row, reused by the list for the second cheque, restores the second cheque
        View row = list.getAdapter().getView(1, list.getChildAt(0), list);
        // Which cheque sits at position 1 depends on the list order, so the name bound into the
        // row decides which id should be restored.
        long id = AppFlow.text(row, R.id.tvCheckName).contains("Azar") ? azar : dey;
        row.findViewById(R.id.imgMenu).performClick();
        ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().getListView();
        // The row menu opens as a ListPopupWindow, and its first item is restore.
        menu.performItemClick(menu.getChildAt(0), 0, 0); // restore
        AppFlow.idle(500);
        AppFlow.tapOk(ShadowAlertDialog.getLatestAlertDialog());

        // One of the two archived cheques remains listed.
        assertEquals(1, list.getAdapter().getCount());
        DbAdapter check = openDb();
        assertEquals(BaseActivity.IS_NOT_Archive, check.GetTransaction(id).getIsArchive());
        // Only the cheque in the reused row changed; the other is still archived.
        assertEquals(BaseActivity.IS_Archive, check.GetTransaction(id == azar ? dey : azar).getIsArchive());
        check.close();
    }

    /**
     * Stores an archived, outgoing cheque from the given account with no destination account (-1)
     * and no schedule (-1), dated now in milliseconds. It returns the new row id.
     */
    private static long addArchivedCheque(long bank, String name, String amount) {
        Transaction cheque = new Transaction();
        cheque.setName(name);
        cheque.setSubject("Rent");
        cheque.setDescription("");
        cheque.setAmount(amount);
        cheque.setDate(String.valueOf(System.currentTimeMillis()));
        cheque.setType(BaseActivity.OUTCOME_TYPE);
        cheque.setTransactionMode(EnumTransactionMode.Check.getValue());
        cheque.setTransferMode(BaseActivity.CHEQUE_PAY_TO_EXPENSE_TYPE);
        cheque.setScheduledId(-1);
        cheque.setAccountFrom(bank);
        cheque.setAccountTo(-1);
        cheque.setIsArchive(BaseActivity.IS_Archive);
        DbAdapter db = openDb();
        long id = db.AddTransaction(cheque);
        db.close();
        return id;
    }

    /** The home menu's settings, then the settings' archive row. */
    private static Activity openArchives(Activity home) throws Exception {
        Activity settings = AppFlow.openFromMenu(home, R.id.btnSetting);
        settings.findViewById(R.id.ll_archive).performClick();
        Activity archives = AppFlow.next(settings);
        assertEquals(Act_Archives.class, archives.getClass());
        return archives;
    }

    /** The kind chooser in the action bar: 0 accounts, 1 cheques, 2 instalments, 3 categories. */
    private static void chooseKind(Activity archives, int kind) {
        archives.findViewById(R.id.archive_btn).performClick();
        AppFlow.idle(100);
        // The chooser is a ListPopupWindow anchored on the kind's label.
        ListView items = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().getListView();
        // The item is clicked with a freshly built view for that position, with position and id
        // both equal to the kind.
        items.performItemClick(items.getAdapter().getView(kind, null, items), kind, kind);
        AppFlow.idle(500);
    }

    private static Account account(long id) {
        DbAdapter db = openDb();
        Account a = db.GetAccount(id);
        db.close();
        return a;
    }

    /**
     * Adds a bank account in the new-account mode and returns its id.
     */
    private static long addAccount(String name, String opening) {
        Account a = new Account();
        a.setName(name);
        a.setType(BaseActivity.ACCOUNT_TYPE_BANK);
        a.setOpeningAmount(opening);
        a.setIcon("");
        a.setTypeIcon(BaseActivity.DEFAULT_ICON);
        DbAdapter db = openDb();
        long id = db.AddAccount(a, BaseActivity.Mode_New);
        db.close();
        return id;
    }
}
