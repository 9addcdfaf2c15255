/*
 * Drives the bill-payment screens through Robolectric: each test opens the bill list from the home
 * menu, often moves on to the add form, then types or scans a bill ID and payment ID and checks
 * what the form derives from them. The helpers build on each other: openAddForm calls openList,
 * and scan needs a form from openAddForm because it takes the form's next started activity to be
 * the scanner. ReplacementServer is started before every test and stopped after it. The last test
 * skips the pay flow, seeds a paid bill through DbAdapter, and follows it from the list row to a
 * saved expense.
 */
package com.galrebex.accounting;

import static com.galrebex.accounting.AppFlow.openDb;
import static com.galrebex.accounting.AppFlow.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.galrebex.accounting.common.Bills;
import com.galrebex.accounting.storage.DbAdapter;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import replacement.ReplacementServer;

/** Bill payments (Act_Billpays_List, Act_Add_Billpays, Act_Bill_BarcodeScanner) from the home menu. */
@RunWith(RobolectricTestRunner.class)
public class BillTest {
    // A phone bill (type digit 4): both check digits hold; the amount is 120 thousand rials.
    private static final String BILL_ID = "1117753200140";
    /**
     * Payment ID paired with BILL_ID; with both in place the form is expected to show 120,000
     * rials, while changing one of its digits ("12030110") leaves the amount empty.
     */
    private static final String PAYMENT_ID = "12030100";

    @Before
    public void setUp() {
        // Paired with stop() in tearDown, so each test starts and ends with its own server run.
        ReplacementServer.start();
    }

    @After
    public void tearDown() {
        ReplacementServer.stop();
    }

    @Test
    public void validBillAndPaymentIdsShowTypeAndAmountAndEnablePay() throws Exception {
        Activity form = openAddForm();
        // type sets the bill ID first and then the payment ID, so by the time the assertions run
        // both fields are filled.
        type(form, BILL_ID, PAYMENT_ID);

        // The expected name is entry 4 of billTypes, the same type digit the comment on BILL_ID
        // gives.
        assertEquals(form.getResources().getStringArray(R.array.billTypes)[4], text(form, R.id.txt_billName));
        // The amount is shown with a thousands separator and followed by BaseActivity.RIAL.
        assertEquals("120,000 " + BaseActivity.RIAL, text(form, R.id.txt_billAmount));
        assertTrue(form.findViewById(R.id.btn_add_bill).isEnabled());
    }

    @Test
    public void wrongCheckDigitLeavesTypeEmptyAndPayDisabled() throws Exception {
        Activity form = openAddForm();
        // Only the last digit differs from BILL_ID (0 becomes 1), so the bill check fails: no type
        // name and pay stays disabled.
        type(form, "1117753200141", PAYMENT_ID);
        assertEquals("", text(form, R.id.txt_billName));
        assertFalse(form.findViewById(R.id.btn_add_bill).isEnabled());

        // Second round: a valid bill ID with one digit of the payment ID changed, so this time the
        // amount stays empty and pay stays disabled.
        type(form, BILL_ID, "12030110");
        assertEquals("", text(form, R.id.txt_billAmount));
        assertFalse(form.findViewById(R.id.btn_add_bill).isEnabled());
    }

    @Test
    public void paymentIdTypedFirstStillGivesTheAmountAndEmptyingItBreaksNothing() throws Exception {
        // The payment ID is entered before the bill ID here, so the form has to work out the
        // amount again when the bill ID arrives, not only when the payment ID changes.
        Activity form = openAddForm();
        ((EditText) form.findViewById(R.id.edt_pay_id)).setText(PAYMENT_ID);
        ((EditText) form.findViewById(R.id.edt_bill_id)).setText(BILL_ID);
        // Same 120,000 as the bill-first order; the two lines after the asserts then empty the
        // payment field and shorten the bill ID, which must not throw.
        assertEquals("120,000 " + BaseActivity.RIAL, text(form, R.id.txt_billAmount));
        assertTrue(form.findViewById(R.id.btn_add_bill).isEnabled());

        ((EditText) form.findViewById(R.id.edt_pay_id)).setText("");
        ((EditText) form.findViewById(R.id.edt_bill_id)).setText("1117753200"); // throws nothing
    }

    @Test
    public void scannedBarcodeFillsBothIds() throws Exception {
        Activity form = openAddForm();
        // Barcode text is the bill ID, five zeros, then the payment ID; the form is expected to
        // split it back into the two fields.
        scan(form, BILL_ID + "00000" + PAYMENT_ID);

        assertEquals(BILL_ID, text(form, R.id.edt_bill_id));
        assertEquals(PAYMENT_ID, text(form, R.id.edt_pay_id));
        assertEquals("120,000 " + BaseActivity.RIAL, text(form, R.id.txt_billAmount));
        assertTrue(form.findViewById(R.id.btn_add_bill).isEnabled());
    }

    @Test
    public void scannedBarcodeWithABadBillIdOrTooShortShowsTheErrors() throws Exception {
        Activity form = openAddForm();
        // Same layout as a good code but with the bad check digit: a toast with Str_bill_faileId,
        // an empty bill field and a disabled pay button.
        scan(form, "1117753200141" + "00000" + PAYMENT_ID);
        assertEquals(form.getString(R.string.Str_bill_faileId), ShadowToast.getTextOfLatestToast());
        assertEquals("", text(form, R.id.edt_bill_id));
        assertFalse(form.findViewById(R.id.btn_add_bill).isEnabled());

        // Only ten characters, shorter than a full code; this case is answered with an alert
        // holding MSG_NotInitBill instead of a toast.
        scan(form, "1117753200");
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(alert);
        assertTrue(AppFlow.screenText(alert.getWindow().getDecorView())
                .contains(form.getString(R.string.MSG_NotInitBill)));
    }

    @Test
    public void payAsFreeUserOpensTheActivationWall() throws Exception {
        Activity form = openAddForm();
        type(form, BILL_ID, PAYMENT_ID);
        // Valid IDs and a tap on pay: a free user is sent to Act_Activation_Wizard rather than to
        // a payment.
        form.findViewById(R.id.btn_add_bill).performClick();

        Intent wall = shadowOf(form).getNextStartedActivity();
        assertEquals(Act_Activation_Wizard.class.getName(), wall.getComponent().getClassName());
        // The wizard receives type 4 under __Key_Type; the -1 default makes a missing extra fail
        // the assert.
        assertEquals(4, wall.getIntExtra(BaseActivity.__Key_Type, -1));
    }

    @Test
    public void expenseAddedFromAPaidBillLandsOnTheAccount() throws Exception {
        // Starting balance 500000, so after the 120000 expense the account should hold 380000.
        long melli = AppFlow.addAccount("Melli", BaseActivity.ACCOUNT_TYPE_BANK, "500000");
        DbAdapter db = openDb();
        // Written straight to the database so the list has one paid bill without the pay flow,
        // which a free user cannot finish (see the test above).
        Bills paid = new Bills(-1, "phone", "1403/02/15", "120000", BILL_ID, PAYMENT_ID, "118021456", -1);
        db.AddBillInfo(paid);
        db.close();
        Activity list = openList();

        ListView rows = list.findViewById(R.id.lst_bill);
        assertEquals(1, rows.getAdapter().getCount());
        // getView with a null convertView builds the row the way the list would, so its text and
        // icon can be read without laying the list out.
        android.view.View row = rows.getAdapter().getView(0, null, rows);
        assertTrue(AppFlow.screenText(row).contains("120,000"));
        android.widget.ImageView icon = row.findViewById(R.id.bill_image);
        // The icon is matched by the resource ID the drawable was created from, read through its
        // shadow.
        assertEquals(R.drawable.ic_bill_phone, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // The row's add-expense button opens Act_Add_Transaction already filled with the bill
        // amount.
        row.findViewById(R.id.lst_bill_btnAddExp).performClick();
        Activity form = AppFlow.next(list);
        assertEquals(Act_Add_Transaction.class, form.getClass());
        assertEquals("120,000", text(form, R.id.txtAmount));
        AppFlow.chooseAccount((Spinner) form.findViewById(R.id.spnAccountFrom), "Melli");
        form.findViewById(R.id.btn_Save).performClick();
        // Idling lets the work posted by save finish before the database is read.
        AppFlow.idle(500);

        assertTrue(form.isFinishing());
        db = openDb();
        // 500000 - 120000 = 380000: the expense was booked against Melli.
        assertEquals(500000 - 120000, db.GetSumFromAccount(db.GetAccount(melli)));
        // The bill, found by its two IDs, must now carry the ID of the saved transaction.
        assertTrue(db.getBillInfo(BILL_ID, PAYMENT_ID).getTransactionID() > 0);
        db.close();
    }

    // ---- helpers ----

    private static Activity openList() throws Exception {
        // The bill list is reached through the btnBackup menu entry; the class check fails if that
        // entry leads anywhere else.
        Activity list = AppFlow.openFromMenu(AppFlow.startToHome(), R.id.btnBackup);
        assertEquals(Act_Billpays_List.class, list.getClass());
        return list;
    }

    private static Activity openAddForm() throws Exception {
        Activity list = openList();
        // imgAdd is looked up from the window's decor view, which also covers views outside the
        // content layout.
        list.getWindow().getDecorView().findViewById(R.id.imgAdd).performClick();
        // AppFlow.next starts the activity the list just asked for and returns it.
        Activity form = AppFlow.next(list);
        assertEquals(Act_Add_Billpays.class, form.getClass());
        return form;
    }

    /**
     * Bill ID is set before payment ID;
     * paymentIdTypedFirstStillGivesTheAmountAndEmptyingItBreaksNothing covers the other order.
     */
    private static void type(Activity form, String billId, String paymentId) {
        ((EditText) form.findViewById(R.id.edt_bill_id)).setText(billId);
        ((EditText) form.findViewById(R.id.edt_pay_id)).setText(paymentId);
    }

    /** Taps scan, lets the scanner decode the text as the camera would, and hands its result back. */
    private static void scan(Activity form, String code) throws Exception {
        // Camera permission is granted first so the scan button can go on to start the scanner.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        form.findViewById(R.id.btn_add_barcode).performClick();
        ShadowActivity.IntentForResult open = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(Act_Bill_BarcodeScanner.class.getName(), open.intent.getComponent().getClassName());
        // Built from the very intent the form sent, so the scanner gets the same extras.
        Activity scanner = Robolectric.buildActivity(Act_Bill_BarcodeScanner.class, open.intent).setup().get();
        BarcodeView view = ((DecoratedBarcodeView) scanner.findViewById(R.id.scanner)).getBarcodeView();
        // BarcodeView keeps its callback in a private field named "callback"; reading it by
        // reflection lets the test hand in a decoded result without a camera.
        Field callback = BarcodeView.class.getDeclaredField("callback");
        callback.setAccessible(true);
        ((BarcodeCallback) callback.get(view)).barcodeResult(
                new BarcodeResult(new Result(code, null, null, BarcodeFormat.CODE_39), null));
        // One result is enough for the scanner to finish itself.
        assertTrue(scanner.isFinishing());
        // Routes the scanner's result code back to the form through the request the form started.
        shadowOf(form).receiveResult(open.intent, shadowOf(scanner).getResultCode(), null);
        // Lets the form's handling of the result, including any toast or dialog, run before the
        // caller asserts.
        AppFlow.idle(500);
    }
}
