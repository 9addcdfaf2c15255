package com.galrebex.accounting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.galrebex.accounting.common.Account;
import com.galrebex.accounting.storage.DbAdapter;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** J3: the account form opened from the home's add button. */
@RunWith(RobolectricTestRunner.class)
public class AddAccountTest {

    @Test
    public void newBankAccountShowsOnTheCashAndBankTabWithItsBalance() throws Exception {
        Activity home = AppFlow.startToHome();
        IntentForResult opened = openAddForm(home);
        Act_Add_Account form = buildForm(opened);

        ((EditText) form.findViewById(R.id.txtName)).setText("Pasargad salary");
        ((EditText) form.findViewById(R.id.txtOpeningAmount)).setText("1250000");
        form.findViewById(R.id.btn_Save).performClick();

        assertTrue(form.isFinishing());
        returnResult(home, opened, form);
        String screen = AppFlow.screenText(home.getWindow().getDecorView());
        assertTrue(screen, screen.contains("Pasargad salary"));
        assertTrue(screen, screen.contains("1,250,000"));
    }

    private static IntentForResult openAddForm(Activity home) {
        home.findViewById(R.id.imgAdd).performClick();
        IntentForResult opened = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Act_Add_Account.class.getName(), opened.intent.getComponent().getClassName());
        return opened;
    }

    private static Act_Add_Account buildForm(IntentForResult opened) {
        Act_Add_Account form = Robolectric.buildActivity(Act_Add_Account.class, opened.intent).setup().get();
        AppFlow.idle(100);
        return form;
    }

    private static void returnResult(Activity home, IntentForResult opened, Activity form) {
        shadowOf(home).receiveResult(opened.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        AppFlow.idle(500);
    }
}
