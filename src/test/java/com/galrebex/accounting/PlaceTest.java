package com.galrebex.accounting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.galrebex.accounting.common.Account;
import com.galrebex.accounting.common.Category;
import com.galrebex.accounting.common.ServiceTools;
import com.galrebex.accounting.common.Transaction;
import com.galrebex.accounting.fragment.TransactionListFragment;
import com.galrebex.accounting.storage.DbAdapter;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import replacement.ReplacementServer;

/** J10: the place of a transaction, picked from the venue search and shown on the map. */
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
        long account = addAccount("Melli savings");
        addCategory("Cafe");
        Activity home = AppFlow.startToHome();
        Activity form = newOutcome(home, "Melli savings");

        form.findViewById(R.id.btnSelectLocation).performClick();
        Dialog venues = ShadowDialog.getLatestDialog();
        ListView places = waitForVenues(venues);
        places.performItemClick(places.getChildAt(0), 0, 0);
        venues.findViewById(R.id.btnOk).performClick();
        assertEquals("کافه نادری", ((TextView) form.findViewById(R.id.btnSelectLocation)).getText().toString());
        ((EditText) form.findViewById(R.id.txtAmount)).setText("85000");
        form.findViewById(R.id.btn_Save).performClick();

        DbAdapter db = db();
        Transaction saved = db.GetAllTransactionsFromAccount(account).get(0);
        db.close();
        assertEquals(35.7006, Double.parseDouble(saved.getLatitude()), 1e-9);
        assertEquals(51.4146, Double.parseDouble(saved.getLongitude()), 1e-9);
        assertEquals("کافه نادری", ServiceTools.getPlaceInfo(saved.getPlaceInfo()).getName());

        home.findViewById(R.id.btnTransactionsList).performClick();
        Activity list = AppFlow.next(home);
        ListView rows = TransactionListFragment.lstTransactions;
        rows.performItemClick(rows.getChildAt(0), 0, rows.getItemIdAtPosition(0));
        tapAction("نمایش مکان");
        Activity map = AppFlow.next(list);
        assertEquals(Act_Map.class, map.getClass());
        GoogleMap shown = googleMap(map);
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
        addAccount("Melli savings");
        addCategory("Cafe");
        Activity form = newOutcome(AppFlow.startToHome(), "Melli savings");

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
        long account = addAccount("Melli savings");
        DbAdapter db = db();
        Transaction t = row(account);
        t.setLatitude("35.7006");
        t.setLongitude("51.4146");
        db.AddTransaction(t);
        db.close();
        Activity home = AppFlow.startToHome();
        selectAccount(home, "Melli savings");
        home.findViewById(R.id.btnTransactionsList).performClick();
        Activity list = AppFlow.next(home);
        ListView rows = TransactionListFragment.lstTransactions;
        rows.performItemClick(rows.getChildAt(0), 0, rows.getItemIdAtPosition(0));
        tapAction("نمایش مکان");
        Activity map = AppFlow.next(list);

        assertEquals(View.VISIBLE, map.findViewById(R.id.llGooglePlay).getVisibility());
        map.findViewById(R.id.btnGooglePlayService).performClick();
        Intent store = shadowOf(map).getNextStartedActivity();
        assertEquals("market://details?id=com.google.android.gms", store.getDataString());
    }

    // ---- helpers ----

    private static DbAdapter db() {
        DbAdapter db = new DbAdapter(RuntimeEnvironment.getApplication());
        db.open();
        return db;
    }

    private static long addAccount(String name) {
        DbAdapter db = db();
        Account a = new Account();
        a.setName(name);
        a.setType(BaseActivity.ACCOUNT_TYPE_BANK);
        a.setOpeningAmount("500000");
        long id = db.AddAccount(a, BaseActivity.Mode_New);
        db.close();
        return id;
    }

    private static void addCategory(String name) {
        DbAdapter db = db();
        Category c = new Category();
        c.setName(name);
        c.setType(BaseActivity.OUTCOME_TYPE);
        c.setColor("-8815114");
        db.AddCategory(c);
        db.close();
    }

    private static Transaction row(long account) {
        Transaction t = new Transaction();
        t.setName("coffee");
        t.setAmount("85000");
        t.setType(BaseActivity.OUTCOME_TYPE);
        t.setAccountFrom(account);
        t.setAccountTo(-1);
        t.setScheduledId(-1);
        t.setCategoryId(-1);
        t.setSubCategoryId(-1);
        t.setDate(String.valueOf(System.currentTimeMillis()));
        return t;
    }

    /** Taps the account, then "outcome", and picks the first category in the picker the form opens. */
    private static Activity newOutcome(Activity home, String account) {
        selectAccount(home, account);
        home.findViewById(R.id.btnOutCome).performClick();
        ShadowActivity.IntentForResult open = shadowOf(home).getNextStartedActivityForResult();
        Activity form = Robolectric.buildActivity(Act_Add_Transaction.class, open.intent).setup().get();
        ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
        Activity picker = Robolectric.buildActivity(Act_CategoryPicker.class, pick.intent).setup().get();
        ExpandableListView categories = picker.findViewById(R.id.lstCategoriesExpand);
        categories.performItemClick(categories.getChildAt(0), 0, 0);
        shadowOf(form).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return form;
    }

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

    private static GoogleMap googleMap(Activity map) {
        SupportMapFragment fragment = (SupportMapFragment) ((FragmentActivity) map)
                .getSupportFragmentManager().findFragmentById(R.id.map);
        final GoogleMap[] found = new GoogleMap[1];
        fragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                found[0] = googleMap;
            }
        });
        return found[0];
    }

    private static void selectAccount(Activity home, String account) {
        ListView accounts = (ListView) findShownWithText(home.getWindow().getDecorView(), ListView.class, account);
        assertNotNull("no account list shows " + account, accounts);
        for (int i = 0; i < accounts.getChildCount(); i++) {
            if (AppFlow.screenText(accounts.getChildAt(i)).contains(account)) {
                accounts.performItemClick(accounts.getChildAt(i), i, accounts.getItemIdAtPosition(i));
                return;
            }
        }
    }

    private static void tapAction(String title) {
        ViewGroup actions = TransactionListFragment.mDrawerLeft;
        for (int i = 0; i < actions.getChildCount(); i++) {
            if (AppFlow.screenText(actions.getChildAt(i)).contains(title)) {
                actions.getChildAt(i).performClick();
                AppFlow.idle(500);
                return;
            }
        }
        throw new AssertionError("no action " + title + " in " + AppFlow.screenText(actions));
    }

    private static View findShownWithText(View v, Class<?> cls, String text) {
        if (cls.isInstance(v) && v.isShown() && AppFlow.screenText(v).contains(text))
            return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findShownWithText(((ViewGroup) v).getChildAt(i), cls, text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }
}
