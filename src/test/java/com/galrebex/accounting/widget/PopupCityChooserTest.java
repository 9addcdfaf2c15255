package com.galrebex.accounting.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.galrebex.accounting.AppFlow;
import com.galrebex.accounting.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The state-then-city chooser. Its screens in the app (activation details, the wizard's city
 * page) sit behind activation, so it is opened here the way those screens open it.
 */
@RunWith(RobolectricTestRunner.class)
public class PopupCityChooserTest {

    private final String[] chosen = new String[3];

    @Test
    public void pickedCityReturnsItsStateNameAndCode() throws Exception {
        PopupCityChooser chooser = chooserOn(AppFlow.startToHome());

        pick(chooser, "تهران", "تهران");

        assertEquals("تهران", chosen[0]);
        assertEquals("تهران", chosen[1]);
        assertEquals("243", chosen[2]);
        // The stored code reads back as "State > City", as the activation keeps it.
        assertEquals("تهران > تهران", chooser.getStringCityName(243));
        assertEquals("", chooser.getStringCityName(99999));
    }

    @Test
    public void cityNameSharedByFiveStatesReturnsTheCodeOfTheStatePicked() throws Exception {
        PopupCityChooser chooser = chooserOn(AppFlow.startToHome());

        pick(chooser, "فارس", "فیروزآباد");

        assertEquals("فارس", chosen[0]);
        assertEquals("577", chosen[2]);
        assertEquals("فارس > فیروزآباد", chooser.getStringCityName(577));
    }

    // ---- helpers ----

    private PopupCityChooser chooserOn(Activity host) {
        return new PopupCityChooser(host, BaseActivity.MODE_PHONE, 600) {
            @Override
            public void OnChooseCity(String state, String city, int code) {
                chosen[0] = state;
                chosen[1] = city;
                chosen[2] = String.valueOf(code);
            }
        };
    }

    /** Opens the chooser and taps the state row, then the city row, as a person does. */
    private static void pick(PopupCityChooser chooser, String state, String city) {
        chooser.showPopupChooseCity();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = find(dialog.getWindow().getDecorView());
        assertNotNull(list);
        tap(list, state);
        tap(list, city);
        AppFlow.idle(300);
        assertFalse(dialog.isShowing());
    }

    private static void tap(ListView list, String row) {
        ListAdapter rows = list.getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            if (row.equals(rows.getItem(i))) {
                list.performItemClick(rows.getView(i, null, list), i, rows.getItemId(i));
                return;
            }
        }
        throw new AssertionError("no row " + row);
    }

    private static ListView find(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = find(((ViewGroup) v).getChildAt(i));
                if (l != null) {
                    return l;
                }
            }
        }
        return null;
    }
}
