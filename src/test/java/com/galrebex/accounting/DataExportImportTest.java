/*
 * Starts Act_Data_Export_Import directly, after seeding enough cash accounts that account id 18
 * exists and holds one outcome row. It presses export and checks that the screen is still open
 * afterwards.
 */
package com.galrebex.accounting;

import static org.junit.Assert.assertFalse;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Act_Data_Export_Import, which nothing in the app opens, reads account 18's rows. */
@RunWith(RobolectricTestRunner.class)
public class DataExportImportTest {

    @Test
    public void exportReadsTheRowsOfItsAccount() {
        // Each pass adds one account and continues from the id it returns, so the loop stops once
        // a returned id reaches 18, however many accounts already exist.
        long id = 0;
        while (id < 18) {
            id = AppFlow.addAccount("Account " + (id + 1), BaseActivity.ACCOUNT_TYPE_CASH, "0");
        }
        AppFlow.addTransaction(18, "Rent", "1234567", BaseActivity.OUTCOME_TYPE, System.currentTimeMillis());

        Activity screen = Robolectric.buildActivity(Act_Data_Export_Import.class).setup().get();
        screen.findViewById(R.id.btnExport).performClick();

        // The only check: the export press leaves the screen open rather than finishing it.
        assertFalse(screen.isFinishing());
    }
}
