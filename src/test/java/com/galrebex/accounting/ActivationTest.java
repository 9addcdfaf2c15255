/*
 * Drives the paid-activation screens through Robolectric against the local replacement server.
 * Each test fills three cash accounts so that saving a fourth opens the activation wall. From
 * there it clicks through to the hub and then into either the forgotten-code form or the
 * activation wizard. Assertions read the request bodies the server kept through
 * ReplacementServer.received, the dialogs or toasts that appeared, and
 * BaseActivity.ActivationStatus, which must stay false. The two store tests call bindStore before
 * openHub, so the wizard's bind to the billing service finds that binder. Helpers reach the
 * wizard's form fields inside its "FragmentMobile" fragment and poll for dialogs with
 * AppFlow.waitUntil.
 */
package com.galrebex.accounting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import replacement.ReplacementServer;

/** The free-limit wall, the activation hub and the activation wizard, against the refusing server. */
@RunWith(RobolectricTestRunner.class)
public class ActivationTest {

    /**
     * Started before each test so every request the flow makes during the test lands on it and is
     * recorded for received().
     */
    @Before
    public void startServer() {
        ReplacementServer.start();
    }

    @After
    public void stopServer() {
        ReplacementServer.stop();
        // CurrentPage is a static on Act_Main that outlives the activity, so it is put back to tab
        // 1 or the next test's home would open on whatever tab this one left.
        Act_Main.CurrentPage = 1;
    }

    @Test
    public void fourthAccountOpensTheWallWhoseBuyButtonLeadsToTheHub() throws Exception {
        Activity hub = openHub();

        // The wall's buy button leads to Act_New_Activitation_Wizard, whose options panel
        // ll_act_parent stays invisible until img_buy_before is tapped.
        assertEquals(Act_New_Activitation_Wizard.class, hub.getClass());
        assertEquals(View.INVISIBLE, hub.findViewById(R.id.ll_act_parent).getVisibility());
        hub.findViewById(R.id.img_buy_before).performClick();
        assertEquals(View.VISIBLE, hub.findViewById(R.id.ll_act_parent).getVisibility());
        // The "activated before" option is the route to the forgotten-code screen rather than the
        // wizard.
        hub.findViewById(R.id.ll_actived_before).performClick();
        Activity forget = AppFlow.next(hub);
        assertEquals(Act_Forget_Activation_Code.class, forget.getClass());

        // The forgotten-code form is reached by position, not id: the content root's first child
        // is the form, child 1 the email field and child 3 the send button, so reordering that
        // layout breaks these indices.
        ViewGroup form = (ViewGroup) ((ViewGroup) forget.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(1)).setText("user@example.com");
        form.getChildAt(3).performClick();
        // The server refuses, so the screen must show MSG_NotSuccessActivation in a dialog, and
        // the recorded request must still carry the typed email.
        assertNotNull(awaitDialogWith(forget.getString(R.string.MSG_NotSuccessActivation)));
        String sent = ReplacementServer.received("ForgetActivationCode").get(0);
        assertTrue(sent, sent.contains("user@example.com"));
    }

    @Test
    public void enteredCodeGoesToTheServerAndItsRefusalIsShown() throws Exception {
        Activity hub = openHub();
        // This path is manual code entry, so the activation-code field is visible, unlike the
        // premium path where it is GONE.
        hub.findViewById(R.id.ll_not_active_yet).performClick();
        Act_App_Activation wizard = (Act_App_Activation) wizardFrom(hub);
        assertEquals(View.VISIBLE, field(wizard, R.id.txtActivationCode).getVisibility());

        fill(wizard, "user@example.com", "09121234567", "ABC-123-XYZ");
        wizard.findViewById(R.id.btnNext).performClick();

        // awaitDialogWith polls until a showing AlertDialog contains the server's refusal text,
        // since the reply arrives asynchronously.
        AlertDialog refusal = awaitDialogWith(ReplacementServer.REFUSED);
        assertNotNull(refusal);
        String sent = ReplacementServer.received("Final_Activation").get(0);
        // The entered code travels in the JSON body under the GCode key, exactly as typed.
        assertTrue(sent, sent.contains("\"GCode\":\"ABC-123-XYZ\""));
        assertFalse(BaseActivity.ActivationStatus());
        // After the refusal the wizard's pager has not moved past page 0.
        assertEquals(0, ((androidx.viewpager.widget.ViewPager) wizard.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void wizardChecksTheFieldsBeforeAnythingIsSent() throws Exception {
        Activity hub = openHub();
        hub.findViewById(R.id.ll_not_active_yet).performClick();
        Act_App_Activation wizard = (Act_App_Activation) wizardFrom(hub);

        // Three bad inputs are tried in turn, each answered by its own toast: a blank email gives
        // MSG_RqFields, "user@example" is refused as an email, and the four-digit "0912" is
        // refused as a mobile.
        fill(wizard, "", "09121234567", "ABC");
        wizard.findViewById(R.id.btnNext).performClick();
        assertEquals(wizard.getString(R.string.MSG_RqFields), ShadowToast.getTextOfLatestToast());

        fill(wizard, "user@example", "09121234567", "ABC");
        wizard.findViewById(R.id.btnNext).performClick();
        assertEquals(wizard.getString(R.string.str_not_currect_email), ShadowToast.getTextOfLatestToast());

        fill(wizard, "user@example.com", "0912", "ABC");
        wizard.findViewById(R.id.btnNext).performClick();
        assertEquals(wizard.getString(R.string.str_not_currect_mobile), ShadowToast.getTextOfLatestToast());

        // Half a second of idling gives any late request time to reach the server before asserting
        // that none was sent.
        AppFlow.idle(500);
        assertTrue(ReplacementServer.received("Final_Activation").isEmpty());
    }

    @Test
    public void buyingWithTheStoreUnpaidEndsUnactivatedWithNothingSent() throws Exception {
        // Registered before openHub so that when the wizard binds to the billing intent it gets
        // this bare Binder rather than PaidStore.
        bindStore(new Binder()); // a store whose billing service is the unpaid stand-in
        Activity hub = openHub();
        // img_permuim_act is the premium purchase path, where payment replaces the code, so the
        // code field is GONE.
        hub.findViewById(R.id.img_permuim_act).performClick();
        Act_App_Activation wizard = (Act_App_Activation) wizardFrom(hub);
        assertEquals(View.GONE, field(wizard, R.id.txtActivationCode).getVisibility());

        // A null code makes fill leave the hidden code field untouched.
        fill(wizard, "user@example.com", "09121234567", null);
        wizard.findViewById(R.id.btnNext).performClick();
        // Waits until the wizard is still open and no dialog is showing, meaning its progress
        // dialog has closed.
        AppFlow.waitUntil(() -> !wizard.isFinishing() && progressClosed());

        // The store-install toast must not appear, because a service did bind.
        assertFalse(ShadowToast.showedToast(wizard.getString(R.string.MSG_install_app_bazaar)));
        assertTrue(ReplacementServer.received("Final_Activation").isEmpty());
        assertFalse(BaseActivity.ActivationStatus());
        assertFalse(wizard.isFinishing());
    }

    @Test
    public void paidStorePurchaseGoesToTheServerAndIsRefused() throws Exception {
        // PaidStore reports premium as already owned under order id store-order-1, which the
        // server request must then carry.
        bindStore(new PaidStore());
        Activity hub = openHub();
        hub.findViewById(R.id.img_permuim_act).performClick();
        Act_App_Activation wizard = (Act_App_Activation) wizardFrom(hub);

        fill(wizard, "user@example.com", "09121234567", null);
        wizard.findViewById(R.id.btnNext).performClick();

        assertNotNull(awaitDialogWith(ReplacementServer.REFUSED));
        String sent = ReplacementServer.received("Final_Activation").get(0);
        assertTrue(sent, sent.contains("store-order-1"));
        assertFalse(BaseActivity.ActivationStatus());
    }

    // ------------------------------------------------------------------ helpers

    /** A store purchase of the premium item, switched on in this test only. */
    private static class PaidStore extends IInAppBillingService.Stub {
        /**
         * Throws so the test fails if the wizard tries to start a new purchase instead of using
         * the owned item.
         */
        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
            throw new AssertionError("nothing to buy: premium is owned");
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
            // Shaped as an in-app billing v3 getPurchases reply: RESPONSE_CODE 0 means success,
            // and the item list and data list are matched by index, so "premium" pairs with the
            // JSON holding its orderId.
            Bundle b = new Bundle();
            b.putInt("RESPONSE_CODE", 0);
            b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(Arrays.asList("premium")));
            b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(Arrays.asList(
                    "{\"orderId\":\"store-order-1\",\"productId\":\"premium\",\"purchaseState\":0}")));
            return b;
        }
    }

    /**
     * Routes any bindService call for this explicit intent to the given binder.
     */
    private static void bindStore(android.os.IBinder binder) {
        // A bind whose action or package differs from this intent is not matched.
        Intent bind = new Intent("ir.cafebazaar.pardakht.InAppBillingService.BIND").setPackage("com.farsitel.bazaar");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName("com.farsitel.bazaar", "BillingService"), binder);
    }

    /** Three accounts, the home, a fourth account, the wall, and its buy button. */
    private static Activity openHub() throws Exception {
        // With three accounts stored, saving a fourth opens Act_Activation_Wizard, the wall,
        // instead of storing it.
        AppFlow.addCashAccounts("One", "Two", "Three");
        Intent addIntent = AppFlow.openAddAccountForm(AppFlow.startToHome()).intent;
        Activity form = Robolectric.buildActivity(Act_Add_Account.class, addIntent).setup().get();
        ((EditText) form.findViewById(R.id.txtName)).setText("Four");
        form.findViewById(R.id.btn_Save).performClick();
        Activity wall = AppFlow.next(form);
        assertEquals(Act_Activation_Wizard.class, wall.getClass());
        wall.findViewById(R.id.act_premium_ivBuy).performClick();
        Activity hub = AppFlow.next(wall);
        // Drains every start already queued, so wizardFrom's getNextStartedActivity sees only the
        // intent started after the next click.
        while (shadowOf(hub).getNextStartedActivity() != null) {
            // the starts that led here
        }
        return hub;
    }

    /** Waits for the hub's wizard-config call and opens the wizard it starts. */
    private static Activity wizardFrom(Activity hub) throws Exception {
        // A one-slot array because the lambda may only capture effectively final locals; the poll
        // both tests and stores the started intent.
        Intent[] started = new Intent[1];
        AppFlow.waitUntil(() -> (started[0] = shadowOf(hub).getNextStartedActivity()) != null);
        assertEquals(Act_App_Activation.class.getName(), started[0].getComponent().getClassName());
        Activity wizard = Robolectric.buildActivity(Act_App_Activation.class, started[0]).setup().get();
        // A second of idling lets the wizard's fragments attach, so field() can find their views.
        AppFlow.idle(1000);
        return wizard;
    }

    private static View field(Act_App_Activation wizard, int id) {
        // All form fields live in the fragment stored under "FragmentMobile" in the wizard's
        // fragmentList, whose view exists only once it is attached.
        return wizard.fragmentList.get("FragmentMobile").getView().findViewById(id);
    }

    private static void fill(Act_App_Activation wizard, String email, String phone, String code) {
        ((EditText) field(wizard, R.id.txtEmail)).setText(email);
        ((EditText) field(wizard, R.id.txtPhone)).setText(phone);
        // Skipped for null so the premium path never writes into the GONE code field.
        if (code != null)
            ((EditText) field(wizard, R.id.txtActivationCode)).setText(code);
    }

    private static boolean progressClosed() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        android.app.Dialog latest = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Checks both the latest AlertDialog and the latest plain Dialog, since a progress dialog
        // need not be an AlertDialog; a null dialog counts as closed.
        return (d == null || !d.isShowing()) && (latest == null || !latest.isShowing());
    }

    private static AlertDialog awaitDialogWith(String text) throws Exception {
        AppFlow.waitUntil(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && AppFlow.screenText(d.getWindow().getDecorView()).contains(text);
        });
        // Returns the latest dialog after the wait, which is the matching one unless another
        // dialog opened meanwhile.
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
