package com.galrebex.accounting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galrebex.accounting.common.ServiceTools;
import com.galrebex.accounting.common.Transaction;
import com.galrebex.accounting.fragment.TransactionListFragment;
import com.galrebex.accounting.storage.DbAdapter;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import replacement.ReplacementServer;

/** The place of a transaction, picked from the venue search and shown on the map. */
@RunWith(RobolectricTestRunner.class)
public class PlaceTest {

    /** The device has Google Play services (Robolectric's device has none). */
    @Implements(value = GooglePlayServicesUtil.class, isInAndroidSdk = false)
    public static class PlayServicesInstalled {
        @Implementation
        public static int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    @Before
    public void setUp() {
        ReplacementServer.start();
        // The device stands in Tehran, a few hundred metres from the first venue the server holds.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(35.7000);
        here.setLongitude(51.4100);
        here.setTime(System.currentTimeMillis());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    @After
    public void tearDown() {
        ReplacementServer.stop();
    }

    @Test
    @Config(shadows = PlayServicesInstalled.class)
    public void venuePickedForANewOutcomeIsStoredAndShownOnTheMap() throws Exception {
        long account = AppFlow.addAccount("Melli savings", BaseActivity.ACCOUNT_TYPE_BANK, "500000");
        AppFlow.addCategory("Cafe", BaseActivity.OUTCOME_TYPE, "-8815114");
        Activity home = AppFlow.startToHome();
        Activity form = AppFlow.openEntryForm(home, "Melli savings", R.id.btnOutCome);
        AppFlow.pickFirstCategory(form);

        form.findViewById(R.id.btnSelectLocation).performClick();
        Dialog venues = ShadowDialog.getLatestDialog();
        ListView places = waitForVenues(venues);
        places.performItemClick(places.getChildAt(0), 0, 0);
        venues.findViewById(R.id.btnOk).performClick();
        assertEquals("کافه نادری", ((TextView) form.findViewById(R.id.btnSelectLocation)).getText().toString());
        ((EditText) form.findViewById(R.id.txtAmount)).setText("85000");
        form.findViewById(R.id.btn_Save).performClick();

        DbAdapter db = AppFlow.openDb();
        Transaction saved = db.GetAllTransactionsFromAccount(account).get(0);
        db.close();
        assertEquals(35.7006, Double.parseDouble(saved.getLatitude()), 1e-9);
        assertEquals(51.4146, Double.parseDouble(saved.getLongitude()), 1e-9);
        assertEquals("کافه نادری", ServiceTools.getPlaceInfo(saved.getPlaceInfo()).getName());

        home.findViewById(R.id.btnTransactionsList).performClick();
        Activity list = AppFlow.next(home);
        ListView rows = TransactionListFragment.lstTransactions;
        rows.performItemClick(rows.getChildAt(0), 0, rows.getItemIdAtPosition(0));
        AppFlow.tapRowAction("نمایش مکان");
        Activity map = AppFlow.next(list);
        assertEquals(Act_Map.class, map.getClass());
        GoogleMap shown = AppFlow.googleMap(map);
        assertEquals(35.7006, shown.getCameraPosition().target.latitude, 1e-9);
        assertEquals(51.4146, shown.getCameraPosition().target.longitude, 1e-9);
        Marker marker = shown.getMarkers().get(0);
        assertEquals(35.7006, marker.getPosition().latitude, 1e-9);
        marker.showInfoWindow();
        String window = AppFlow.screenText(shown.getInfoWindowView());
        assertTrue(window, window.contains("کافه نادری") && window.contains("خیابان جمهوری"));
    }

    @Test
    @Config(shadows = PlayServicesInstalled.class)
    public void venueSearchListsTheNearbyVenuesByDistanceAndNarrowsByName() throws Exception {
        AppFlow.addAccount("Melli savings", BaseActivity.ACCOUNT_TYPE_BANK, "500000");
        AppFlow.addCategory("Cafe", BaseActivity.OUTCOME_TYPE, "-8815114");
        Activity form = AppFlow.outcomeForm("Melli savings");

        form.findViewById(R.id.btnSelectLocation).performClick();
        Dialog venues = ShadowDialog.getLatestDialog();
        ListView places = waitForVenues(venues);
        assertEquals(3, places.getAdapter().getCount());
        assertTrue(AppFlow.screenText(places.getChildAt(0)).contains("کافه نادری"));
        assertTrue(AppFlow.screenText(places.getChildAt(1)).contains("بازار بزرگ تهران"));
        assertTrue(AppFlow.screenText(places.getChildAt(2)).contains("پارک ملت"));
        String near = ReplacementServer.received("venues").get(0);
        assertTrue(near, near.contains("ll=35.7,51.41"));

        EditText search = venues.findViewById(R.id.txtSearch);
        search.setText("پارک");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        places = waitForVenues(venues);
        assertEquals(1, places.getAdapter().getCount());
        assertTrue(AppFlow.screenText(places.getChildAt(0)).contains("پارک ملت"));
    }

    @Test
    public void withoutPlayServicesTheMapOffersToInstallThem() throws Exception {
        long account = AppFlow.addAccount("Melli savings", BaseActivity.ACCOUNT_TYPE_BANK, "500000");
        DbAdapter db = AppFlow.openDb();
        Transaction t = AppFlow.transaction(account, "coffee", "85000", BaseActivity.OUTCOME_TYPE, System.currentTimeMillis());
        t.setLatitude("35.7006");
        t.setLongitude("51.4146");
        db.AddTransaction(t);
        db.close();
        Activity list = AppFlow.openTransactions("Melli savings");
        ListView rows = TransactionListFragment.lstTransactions;
        rows.performItemClick(rows.getChildAt(0), 0, rows.getItemIdAtPosition(0));
        AppFlow.tapRowAction("نمایش مکان");
        Activity map = AppFlow.next(list);

        assertEquals(View.VISIBLE, map.findViewById(R.id.llGooglePlay).getVisibility());
        map.findViewById(R.id.btnGooglePlayService).performClick();
        Intent store = shadowOf(map).getNextStartedActivity();
        assertEquals("market://details?id=com.google.android.gms", store.getDataString());
    }

    // ---- helpers ----

    /** The search runs on a worker thread against the replacement server; waits for its answer. */
    private static ListView waitForVenues(Dialog venues) throws InterruptedException {
        ListView places = venues.findViewById(R.id.lstPlaces);
        View alert = venues.findViewById(R.id.tvAlert);
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            AppFlow.idle(50);
            if (venues.findViewById(R.id.progress).getVisibility() != View.VISIBLE)
                break;
            Thread.sleep(50);
        }
        AppFlow.idle(100);
        assertEquals(AppFlow.screenText(alert), View.GONE, alert.getVisibility());
        return places;
    }
}
