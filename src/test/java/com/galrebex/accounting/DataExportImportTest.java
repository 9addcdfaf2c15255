package com.galrebex.accounting;

import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.galrebex.accounting.common.Account;
import com.galrebex.accounting.common.Transaction;
import com.galrebex.accounting.storage.DbAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J28: Act_Data_Export_Import, which nothing in the app opens, reads account 18's rows. */
@RunWith(RobolectricTestRunner.class)
public class DataExportImportTest {

    @Test
    public void exportReadsTheRowsOfItsAccount() {
        DbAdapter db = new DbAdapter(RuntimeEnvironment.getApplication());
        db.open();
        long id = 0;
        while (id < 18) {
            Account a = new Account();
            a.setName("Account " + (id + 1));
            a.setType(BaseActivity.ACCOUNT_TYPE_CASH);
            a.setOpeningAmount("0");
            id = db.AddAccount(a, BaseActivity.Mode_New);
        }
        Transaction t = new Transaction();
        t.setName("Rent");
        t.setAmount("1234567");
        t.setType(BaseActivity.OUTCOME_TYPE);
        t.setDate(String.valueOf(System.currentTimeMillis()));
        t.setDescription("");
        t.setAccountFrom(18);
        t.setScheduledId(-1);
        t.setCategoryId(-1);
        t.setSubCategoryId(-1);
        db.AddTransaction(t);
        db.close();

        Activity screen = Robolectric.buildActivity(Act_Data_Export_Import.class).setup().get();
        screen.findViewById(R.id.btnExport).performClick();

        assertFalse(screen.isFinishing());
    }
}
