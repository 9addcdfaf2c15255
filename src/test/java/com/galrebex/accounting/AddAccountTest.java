/*
 * Exercises Act_Add_Account as opened from the home's add button. Each test builds the form from
 * the IntentForResult the home started, types values and taps save. It then passes the form's
 * result back to the home with returnResult and checks both the rows in DbAdapter and the text the
 * home now shows. The account type follows the home's current tab: tab 2 gives
 * ACCOUNT_TYPE_PERSON. A creditor person is stored with a negative opening amount but shown as a
 * positive figure beside the Creditor label. Act_Main's static tab and account are reset after
 * each test.
 */
package com.galrebex.accounting;

import static com.galrebex.accounting.AppFlow.openAddAccountForm;
import static com.galrebex.accounting.AppFlow.openDb;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.galrebex.accounting.common.Account;
import com.galrebex.accounting.storage.DbAdapter;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** The account form opened from the home's add button. */
@RunWith(RobolectricTestRunner.class)
public class AddAccountTest {

    @After
    public void resetHomeTab() {
        // The home keeps its tab and account in statics across visits (and so across tests).
        Act_Main.CurrentPage = 1;
        // AccountId is cleared as well, so no test starts with an account already selected on the
        // home.
        Act_Main.AccountId = 0;
    }

    @Test
    public void newBankAccountShowsOnTheCashAndBankTabWithItsBalance() throws Exception {
        Activity home = AppFlow.startToHome();
        IntentForResult opened = openAddAccountForm(home);
        Act_Add_Account form = buildForm(opened);

        ((EditText) form.findViewById(R.id.txtName)).setText("Pasargad salary");
        ((EditText) form.findViewById(R.id.txtOpeningAmount)).setText("1250000");
        form.findViewById(R.id.btn_Save).performClick();

        // Save finishes the form; its result reaches the home only when returnResult delivers it,
        // because these activities are built separately.
        assertTrue(form.isFinishing());
        returnResult(home, opened, form);
        String screen = AppFlow.screenText(home.getWindow().getDecorView());
        assertTrue(screen, screen.contains("Pasargad salary"));
        // Amounts are shown with thousands separators, so the typed 1250000 appears as "1,250,000"
        // both in the row and in the tvSumOfAll total.
        assertTrue(screen, screen.contains("1,250,000"));
        String total = ((TextView) home.findViewById(R.id.tvSumOfAll)).getText().toString();
        assertTrue(total, total.contains("1,250,000"));
    }

    @Test
    public void editFromTheDrawerShowsTheCreditorBackAndKeepsItsSign() throws Exception {
        // Written straight through DbAdapter in Mode_New; an opening amount of -5000 marks the
        // person as a creditor.
        Account person = new Account();
        person.setName("Sara");
        person.setType(BaseActivity.ACCOUNT_TYPE_PERSON);
        person.setOpeningAmount("-5000");
        person.setIcon("");
        person.setTypeIcon(BaseActivity.DEFAULT_ICON);
        DbAdapter db = openDb();
        long id = db.AddAccount(person, BaseActivity.Mode_New);
        db.close();
        // Set before the home starts so it opens on the person tab, where the new account is
        // listed.
        Act_Main.CurrentPage = 2;
        Activity home = AppFlow.startToHome();
        ListView list = AppFlow.shownAccountList(home).listView;
        // Clicking a freshly built view of row 0 selects that account on the home.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        AppFlow.idle(500);
        // Drains any starts queued by the click, so the next result-request read is the one from
        // the edit button.
        while (shadowOf(home).getNextStartedActivityForResult() != null) {
            // the starts that led here
        }
        home.findViewById(R.id.btnEditAccount).performClick();
        IntentForResult opened = shadowOf(home).getNextStartedActivityForResult();
        Act_Add_Account form = buildForm(opened);

        // The form shows the absolute value "5,000" and carries the sign in the spinner, where
        // position 1 is creditor.
        assertEquals("5,000", ((EditText) form.findViewById(R.id.txtOpeningAmount)).getText().toString());
        assertEquals(1, ((Spinner) form.findViewById(R.id.spnPersonType)).getSelectedItemPosition());
        ((EditText) form.findViewById(R.id.txtName)).setText("Sara Ahmadi");
        form.findViewById(R.id.btn_Save).performClick();
        returnResult(home, opened, form);

        Account stored = onlyAccount();
        assertEquals(id, stored.getId());
        assertEquals("Sara Ahmadi", stored.getName());
        // The same id and the unchanged "-5000" show that the save edited the row rather than
        // inserting one, and that the sign survived the round trip.
        assertEquals("-5000", stored.getOpeningAmount());
        assertTrue(AppFlow.screenText(home.getWindow().getDecorView()).contains("Sara Ahmadi"));
    }

    @Test
    public void creditorPersonIsStoredNegativeAndShownAsCreditor() throws Exception {
        Activity home = AppFlow.startToHome();
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(2);
        AppFlow.idle(500);
        IntentForResult opened = openAddAccountForm(home);
        // The home passes the current tab's account type to the form through __Key_Account_Type.
        assertEquals(BaseActivity.ACCOUNT_TYPE_PERSON, opened.intent.getIntExtra(BaseActivity.__Key_Account_Type, -1));
        Act_Add_Account form = buildForm(opened);

        ((EditText) form.findViewById(R.id.txtName)).setText("Ali Karimi");
        ((Spinner) form.findViewById(R.id.spnPersonType)).setSelection(1);
        // Lets the spinner selection's callbacks run before the amount is typed.
        AppFlow.idle(100);
        ((EditText) form.findViewById(R.id.txtOpeningAmount)).setText("5000");
        form.findViewById(R.id.btn_Save).performClick();
        returnResult(home, opened, form);

        Account stored = onlyAccount();
        assertEquals(BaseActivity.ACCOUNT_TYPE_PERSON, stored.getType());
        // 5000 entered with the creditor choice is stored as "-5000".
        assertEquals("-5000", stored.getOpeningAmount());
        String screen = AppFlow.screenText(home.getWindow().getDecorView());
        assertTrue(screen, screen.contains("5,000"));
        assertTrue(screen, screen.contains(home.getString(R.string.Creditor)));
    }

    @Test
    public void blankNameIsRefusedAndNothingIsStored() throws Exception {
        Activity home = AppFlow.startToHome();
        Act_Add_Account form = buildForm(openAddAccountForm(home));

        ((EditText) form.findViewById(R.id.txtName)).setText("   ");
        // A whitespace-only name is refused the same way as an empty one.
        form.findViewById(R.id.btn_Save).performClick();

        assertEquals(form.getString(R.string.MSG_NullAccountNameError), ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        // Besides the toast, nothing is written and the form stays open.
        assertTrue(accounts().isEmpty());
    }

    @Test
    public void fourthAccountOfAFreeUserOpensTheActivationWallInstead() throws Exception {
        AppFlow.addCashAccounts("One", "Two", "Three");
        Activity home = AppFlow.startToHome();
        Act_Add_Account form = buildForm(openAddAccountForm(home));

        ((EditText) form.findViewById(R.id.txtName)).setText("Four");
        form.findViewById(R.id.btn_Save).performClick();

        // The wall is started with a plain start, not for a result; the form stays open and the
        // account count stays at 3.
        Intent wall = shadowOf(form).getNextStartedActivity();
        assertEquals(Act_Activation_Wizard.class.getName(), wall.getComponent().getClassName());
        assertFalse(form.isFinishing());
        assertEquals(3, accounts().size());
    }

    /**
     * Opens and closes its own DbAdapter on each call, so every read sees what the app has
     * committed.
     */
    private static List<Account> accounts() {
        DbAdapter db = openDb();
        List<Account> all = db.GetAllAccounts();
        db.close();
        return all;
    }

    private static Account onlyAccount() {
        List<Account> all = accounts();
        assertEquals(1, all.size());
        return all.get(0);
    }

    private static Act_Add_Account buildForm(IntentForResult opened) {
        Act_Add_Account form = Robolectric.buildActivity(Act_Add_Account.class, opened.intent).setup().get();
        // A short idle lets the form's startup work run before the test types into it.
        AppFlow.idle(100);
        return form;
    }

    private static void returnResult(Activity home, IntentForResult opened, Activity form) {
        // Delivers the form's result code and intent to the home as the reply to the request it
        // made.
        shadowOf(home).receiveResult(opened.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        AppFlow.idle(500);
    }
}
