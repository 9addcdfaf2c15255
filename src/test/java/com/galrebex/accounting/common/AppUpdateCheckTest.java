/*
 * Checks the update row in settings against the local replacement server: the request sent, the
 * dialog for a newer or the same version, and the offline path. The server is started before and
 * stopped after each test. setLastVersion sets the version and link the check gets back, and
 * received returns the request bodies logged for a service name. The answer arrives off the main
 * thread, so awaitDialog waits for a new dialog to show.
 */
package com.galrebex.accounting.common;

import static com.galrebex.accounting.AppFlow.openSettings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.galrebex.accounting.AppFlow;
import com.galrebex.accounting.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import replacement.ReplacementServer;

/** Settings' update row asks the update service for the last version. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateCheckTest {

    @Before
    public void setUp() {
        ReplacementServer.start();
    }

    @After
    public void tearDown() {
        // Stops the server started in setUp.
        ReplacementServer.stop();
    }

    @Test
    public void newerVersionOffersTheDownloadLink() throws Exception {
        ReplacementServer.setLastVersion("1.10", "https://wallet-updates.example/download/galrebex-1.10.apk");
        Activity settings = openSettings();
        settings.findViewById(R.id.ll_update_version).performClick();
        AlertDialog dialog = awaitDialog();

        // The request body is JSON carrying the installed version 1.0 and the os name.
        JSONObject sent = new JSONObject(ReplacementServer.received("LastVersion").get(0));
        assertEquals("1.0", sent.getString("appVersion"));
        assertEquals("android", sent.getString("os"));
        // 1.10 is expected to count as newer than 1.0, so the message is the last-version text
        // with 1.10 put into it.
        assertEquals(String.format(settings.getString(R.string.str_message_last_version), "1.10"), message(dialog));
        // OK opens the download link in a VIEW intent.
        dialog.findViewById(R.id.btnOk_alert).performClick();
        Intent open = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://wallet-updates.example/download/galrebex-1.10.apk", open.getDataString());
    }

    @Test
    public void sameVersionSaysItIsTheLast() throws Exception {
        ReplacementServer.setLastVersion("1.0", "https://wallet-updates.example/download/galrebex-1.0.apk");
        Activity settings = openSettings();
        settings.findViewById(R.id.ll_update_version).performClick();
        // The same version, 1.0, gets the already-latest message.
        assertEquals(settings.getString(R.string.str_message_last_version_install), message(awaitDialog()));
    }

    @Test
    public void offlineShowsTheWifiDialogAndAsksNothing() throws Exception {
        Activity settings = openSettings();
        ConnectivityManager cm = (ConnectivityManager) settings.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the check must stop before any request, as the last assert shows.
        shadowOf(cm).setActiveNetworkInfo(null);
        settings.findViewById(R.id.ll_update_version).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(settings.getString(R.string.no_connection), ((TextView) dialog.findViewById(R.id.tvMessage)).getText().toString());
        dialog.findViewById(R.id.btnOk).performClick();
        // OK on the no-connection dialog opens the system Wi-Fi settings.
        assertEquals("android.settings.WIFI_SETTINGS", shadowOf(settings).getNextStartedActivity().getAction());
        assertTrue(ReplacementServer.received("LastVersion").isEmpty());
    }

    /** The answer comes back on the HTTP client's thread and is posted to the main looper. */
    private static AlertDialog awaitDialog() throws Exception {
        // The dialog present before the tap is kept, so an old one is not taken for the answer.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        AppFlow.waitUntil(() -> {
            AlertDialog now = ShadowAlertDialog.getLatestAlertDialog();
            // Done only when a different dialog is showing.
            return now != null && now != before && now.isShowing();
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(R.id.tvMessage_Allert)).getText().toString();
    }
}
