package com.galrebex.accounting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.galrebex.accounting.common.Account;
import com.galrebex.accounting.storage.DbAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J1: launcher, edition choice, splash, then the home screen with its accounts. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstRunReachesHomeAndShowsAnInsertedAccount() throws Exception {
        DbAdapter db = new DbAdapter(RuntimeEnvironment.getApplication());
        db.open();
        Account bank = new Account();
        bank.setName("Melli savings");
        bank.setType(BaseActivity.ACCOUNT_TYPE_BANK);
        bank.setOpeningAmount("250000");
        db.AddAccount(bank, BaseActivity.Mode_New);
        db.close();

        Activity home = AppFlow.startToHome();

        assertEquals(Act_Main.class, home.getClass());
        assertEquals("offline", home.getSharedPreferences("appType", 0).getString("appType", ""));
        String screen = AppFlow.screenText(home.getWindow().getDecorView());
        assertTrue(screen, screen.contains("Melli savings"));
        assertTrue(screen, screen.contains("250,000"));
    }
}
