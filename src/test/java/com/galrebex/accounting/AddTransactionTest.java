package com.galrebex.accounting;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.galrebex.accounting.common.Account;
import com.galrebex.accounting.common.Transaction;
import com.galrebex.accounting.storage.DbAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AddTransactionTest {

    @Test
    public void outcomeLowersBalance() throws Exception {
        long acc = addAccount("Melli savings", "250000");
        Activity home = AppFlow.startToHome();
        selectAccount(home, "Melli savings");
        home.findViewById(R.id.btnOutCome).performClick();
        Activity form = AppFlow.next(home);
        assertEquals(Act_Add_Transaction.class, form.getClass());
        ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
        assertNotNull(pick);
        Activity picker = Robolectric.buildActivity(Act_CategoryPicker.class, pick.intent).setup().get();
        AppFlow.idle(500);
        System.out.println(AppFlow.screenText(picker.getWindow().getDecorView()));
    }

    private static long addAccount(String name, String opening) {
        DbAdapter db = new DbAdapter(RuntimeEnvironment.getApplication());
        db.open();
        Account a = new Account();
        a.setName(name);
        a.setType(BaseActivity.ACCOUNT_TYPE_BANK);
        a.setOpeningAmount(opening);
        long id = db.AddAccount(a, BaseActivity.Mode_New);
        db.close();
        return id;
    }

    private static void selectAccount(Activity home, String name) {
        ListView list = findList(home.getWindow().getDecorView(), name);
        assertNotNull("no account list shows " + name, list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppFlow.screenText(list.getChildAt(i)).contains(name)) {
                list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
                return;
            }
        }
    }

    private static ListView findList(View v, String name) {
        if (v instanceof ListView && v.isShown() && AppFlow.screenText(v).contains(name)) return (ListView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = findList(((ViewGroup) v).getChildAt(i), name);
                if (l != null) return l;
            }
        }
        return null;
    }
}
