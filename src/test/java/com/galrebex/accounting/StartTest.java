/*
 * Runs the full launch to the home activity with one bank account stored beforehand. It checks the
 * stored edition and the account's name and formatted balance on screen, then checks that Back
 * with the menu open only closes the menu.
 */
package com.galrebex.accounting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.galrebex.accounting.fragment.MainFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Launcher, edition choice, splash, then the home screen with its accounts. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstRunReachesHomeAndShowsAnInsertedAccount() throws Exception {
        AppFlow.addAccount("Melli savings", BaseActivity.ACCOUNT_TYPE_BANK, "250000");

        Activity home = AppFlow.startToHome();

        assertEquals(Act_Main.class, home.getClass());
        assertEquals("offline", home.getSharedPreferences("appType", 0).getString("appType", ""));
        String screen = AppFlow.screenText(home.getWindow().getDecorView());
        assertTrue(screen, screen.contains("Melli savings"));
        // The opening amount 250000 is shown with grouping separators, as 250,000.
        assertTrue(screen, screen.contains("250,000"));

        // Back closes the home's menu and keeps the home
        MainFragment.btnMenu.performClick();
        // Runs pending main-looper work so the menu is open before Back is pressed.
        AppFlow.idle(1000);
        home.onBackPressed();
        AppFlow.idle(1000);
        assertFalse(MainFragment.btnMenu.isOpen());
        assertFalse(home.isFinishing());
    }
}
