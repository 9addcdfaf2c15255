/*
 * Drives the search screen under Robolectric. AppFlow seeds accounts, transactions and a budget,
 * the search is opened from the home menu or built directly, a phrase is typed, and the test reads
 * back either the expandable result list or the not-found label. The type helper bridges the
 * screen's wall-clock typing pause and its background search: it sleeps and idles the looper until
 * the label has text or the list has an adapter. The first test also hands the search's result
 * back to the home and checks that the home's pager moves to page 1.
 */
package com.galrebex.accounting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.galrebex.accounting.common.Budget;
import com.galrebex.accounting.common.Transaction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The search from the home menu (request 155). */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Test
    public void partOfANameFindsTheTransactionAndTheAccountAndChoosingTheAccountReturnsHome() throws Exception {
        // Only this account contains "saving". The transaction "Savings interest" matches only if
        // the search ignores case, so each group should count exactly one hit.
        long melli = AppFlow.addAccount("Melli savings", BaseActivity.ACCOUNT_TYPE_BANK, "250000");
        AppFlow.addAccount("Saman current", BaseActivity.ACCOUNT_TYPE_BANK, "0");
        long now = System.currentTimeMillis();
        AppFlow.addTransaction(melli, "Savings interest", "7000", BaseActivity.OUTCOME_TYPE, now);
        // The groceries row and the second account are the ones that must not match the phrase.
        AppFlow.addTransaction(melli, "groceries", "12000", BaseActivity.OUTCOME_TYPE, now);
        Activity home = AppFlow.startToHome();
        // The home starts the search for a result, so the captured request can later carry the
        // search's answer back to it.
        ShadowActivity.IntentForResult open = openSearch(home);
        // Building the activity from the captured intent keeps whatever extras the home put in it.
        Activity search = Robolectric.buildActivity(Act_Search.class, open.intent).setup().get();

        type(search, "saving");

        String screen = AppFlow.screenText(search.findViewById(R.id.lstExpandSearch));
        // A group header is the page title followed directly by its match count in parentheses,
        // with no space between them.
        assertTrue(screen, screen.contains(search.getString(R.string.PageTitle_Accounts) + "(1)"));
        assertTrue(screen, screen.contains(search.getString(R.string.PageTitle_Transactions) + "(1)"));
        assertTrue(screen, screen.contains("Melli savings"));
        assertTrue(screen, screen.contains("Savings interest"));
        assertTrue(screen, !screen.contains("groceries") && !screen.contains("Saman current"));

        ExpandableListView list = search.findViewById(R.id.lstExpandSearch);
        // Group 0 is taken as the accounts group. Its first child is turned into a flat position
        // because getChildAt and performItemClick count list rows, and those rows include the
        // group headers.
        int accountRow = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0));
        list.performItemClick(list.getChildAt(accountRow), accountRow, 0);
        assertTrue(search.isFinishing());
        // Choosing an account ends the search with an accountType extra and an accountId extra.
        // Here the type must be 1 and the id must be the chosen account's id.
        assertEquals(1, shadowOf(search).getResultIntent().getIntExtra("accountType", -1));
        assertEquals(melli, shadowOf(search).getResultIntent().getLongExtra("accountId", -1));

        // Robolectric does not pass results between these activities by itself, so the result is
        // handed to the home together with the original request intent.
        shadowOf(home).receiveResult(open.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        AppFlow.idle(1000);
        ViewPager pager = findPager(home.getWindow().getDecorView());
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void anUnknownPhraseShowsTheNotFoundMessage() throws Exception {
        // With one account stored, an empty result comes from the phrase and not from an empty
        // database.
        AppFlow.addAccount("Melli savings", BaseActivity.ACCOUNT_TYPE_BANK, "250000");
        Activity home = AppFlow.startToHome();
        Activity search = Robolectric.buildActivity(Act_Search.class, openSearch(home).intent).setup().get();

        type(search, "zzqx");

        TextView notFound = search.findViewById(R.id.tv_no_search);
        assertEquals(View.VISIBLE, notFound.getVisibility());
        assertEquals(search.getString(R.string.str_message_not_find_search), notFound.getText().toString());
        // The not-found label replaces the list; the list is not left visible under it.
        assertEquals(View.GONE, search.findViewById(R.id.lstExpandSearch).getVisibility());
    }

    /** A found budget shows what is left of it: its amount less this period's spend. */
    @Test
    public void aFoundBudgetShowsItsAmountLessTheSpend() throws Exception {
        AppFlow.startToHome();
        long food = AppFlow.addCategory("Food", BaseActivity.OUTCOME_TYPE, String.valueOf(0xFF3366CC));
        long cash = AppFlow.addAccount("Cash box", BaseActivity.ACCOUNT_TYPE_CASH, "1000000");
        // The transaction is built first and saved later, so its category can be set before it is
        // added.
        Transaction lunch = AppFlow.transaction(cash, "Lunch", "30000", BaseActivity.OUTCOME_TYPE, System.currentTimeMillis());
        lunch.setCategoryId(food);
        AppFlow.inDb(db -> db.AddTransaction(lunch));
        Budget budget = new Budget();
        // The budget starts now, belongs to the food category with no subcategory (-1) and holds
        // 100,000. The 30,000 lunch therefore counts against it.
        budget.setStarttime(System.currentTimeMillis());
        budget.setCategoryId(food);
        budget.setSubCategoryId(-1L);
        budget.setAmount("100000");
        budget.setType(1);
        budget.setActive(BaseActivity.ENABLE);
        // This lambda returns null explicitly because inDb expects a value and its body is a
        // statement block.
        AppFlow.inDb(db -> {
            db.AddBudget(budget);
            return null;
        });
        // The home's menu starts the search with no extras, as here.
        Activity search = Robolectric.buildActivity(Act_Search.class).setup().get();

        type(search, "Food");

        String screen = AppFlow.screenText(search.findViewById(R.id.lstExpandSearch));
        assertTrue(screen, screen.contains(search.getString(R.string.str_title_budgets) + "(1)"));
        // 100,000 less the 30,000 lunch leaves 70,000, which is shown with a thousands separator.
        assertTrue(screen, screen.contains("70,000"));
    }

    /** The home's menu button, then its search item. */
    private static ShadowActivity.IntentForResult openSearch(Activity home) {
        // The menu button is found as the shown view of its widget class. After the open animation
        // has had time to run, the menu's search item is clicked.
        AppFlow.findShown(home.getWindow().getDecorView(),
                com.galrebex.accounting.widget.SettingMenuAnimation.class, "").performClick();
        AppFlow.idle(500);
        home.getWindow().getDecorView().findViewById(R.id.btnSearch).performClick();
        AppFlow.idle(1000);
        // The captured request is returned, so a caller can build the search from it and later
        // deliver a result back to the home.
        ShadowActivity.IntentForResult open = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Act_Search.class.getName(), open.intent.getComponent().getClassName());
        return open;
    }

    /** Types the phrase and waits for the background search to come back. */
    private static void type(Activity search, String phrase) throws InterruptedException {
        ((EditText) search.findViewById(R.id.txt_search)).setText(phrase);
        // The screen waits for a pause in typing, timed by the wall clock.
        Thread.sleep(150);
        // The loop runs at most 50 rounds of idling and short sleeps. The search counts as done
        // once the not-found label has text or the list has an adapter, whichever outcome the
        // phrase leads to.
        for (int i = 0; i < 50; i++) {
            AppFlow.idle(200);
            Thread.sleep(20);
            TextView notFound = search.findViewById(R.id.tv_no_search);
            if (notFound.getText().length() > 0
                    || ((ExpandableListView) search.findViewById(R.id.lstExpandSearch)).getExpandableListAdapter() != null) {
                // A further idle lets the results finish laying out before the assertions read
                // them.
                AppFlow.idle(500);
                return;
            }
        }
        throw new AssertionError("the search did not finish");
    }

    /**
     * Walks the views depth first and returns the first ViewPager that is shown, or null if there
     * is none. A hidden pager is skipped, but its children are still searched.
     */
    private static ViewPager findPager(View v) {
        if (v instanceof ViewPager && v.isShown()) return (ViewPager) v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                ViewPager p = findPager(g.getChildAt(i));
                if (p != null) return p;
            }
        }
        return null;
    }
}
