/*
 * Tests the notifications inbox, as it appears on a tablet screen, together with the push paths
 * that fill it. Rows are written straight through DbAdapter or delivered by calling
 * MyFirebaseMessagingService, GcmIntentService and NotificationService directly. The inbox is
 * opened as a popup Act_NotificationList, and each test checks the stored rows, their read flags,
 * the notifications that were posted and the activities started from row clicks. A
 * ReplacementServer runs for each test so that server calls, such as token registration, have
 * something to reach.
 */
package com.galrebex.accounting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.galrebex.accounting.common.Notification;
import com.galrebex.accounting.common.NotificationService;
import com.galrebex.accounting.conversation.Act_Conversation_Ticket;
import com.galrebex.accounting.storage.DbAdapter;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import replacement.ReplacementServer;

/** The notifications inbox (the tablet home's notifications button) and the push messages that fill it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp-port")
public class NotificationsTest {

    @Before
    public void startServer() {
        ReplacementServer.start();
    }

    @After
    public void stopServer() {
        ReplacementServer.stop();
    }

    @Test
    public void pushMessageIsStoredInTheInboxAndPostedAsSystemNotification() throws Exception {
        // The message carries title, shortText, longText and url keys, and no type key. The test
        // still expects the stored row to have type "dialog" and the url as its data.
        RemoteMessage message = new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("title", "Wallet news").addData("shortText", "New report screen")
                .addData("longText", "The reports now show the year at a glance.")
                .addData("url", "https://news.example/reports").build();

        // The service is built by Robolectric and called directly, so no real FCM delivery is
        // involved.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(message);

        List<android.app.Notification> posted = AppFlow.notifications().getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Wallet news", posted.get(0).extras.getCharSequence(android.app.Notification.EXTRA_TITLE).toString());
        // The row just stored is the only one, so it is at index 0.
        Notification stored = all().get(0);
        assertEquals("dialog", stored.getType());
        assertEquals("https://news.example/reports", stored.getData());

        Activity inbox = openInbox();
        String row = AppFlow.screenText(row(inbox, 0));
        assertTrue(row, row.contains("Wallet news") && row.contains("New report screen"));
        assertEquals(View.VISIBLE, row(inbox, 0).findViewById(R.id.imgNotification).getVisibility());
    }

    @Test
    public void tappingAWebRowOpensItsPageAndMarksItRead() throws Exception {
        // Dates only set the order: the web row, at 2000, is newer, so it appears first in the
        // list.
        long older = add("dialog", "Old news", null, 1000);
        long web = add("web", "Offer", "https://offers.example/spring", 2000);
        Activity inbox = openInbox();
        ListView list = inbox.findViewById(R.id.lstNotification);
        assertTrue(AppFlow.screenText(row(inbox, 0)).contains("Offer")); // newest first

        // Clicking position 0 clicks the web row.
        list.performItemClick(row(inbox, 0), 0, 0);

        Intent opened = shadowOf(inbox).getNextStartedActivity();
        assertEquals(Act_Webview.class.getName(), opened.getComponent().getClassName());
        // Only the clicked row becomes read, and the older row stays NotRead.
        assertEquals(BaseActivity.IsRead, get(web).getIsRead());
        assertEquals(BaseActivity.NotRead, get(older).getIsRead());
        // The captured intent is replayed into a real Act_Webview to show that the URL reaches the
        // WebView.
        Activity page = Robolectric.buildActivity(Act_Webview.class, opened).setup().get();
        assertEquals("https://offers.example/spring",
                shadowOf((WebView) page.findViewById(R.id.WebNewsDetail)).getLastLoadedUrl());
    }

    @Test
    public void eachOtherTypeOpensItsOwnScreen() throws Exception {
        // The dates rise from 1000 to 6000, so the list shows these rows in reverse order: empty,
        // sms, conversation, check, ghest, help.
        add("help", "Help", "", 1000);
        add("ghest", "Instalment due", null, 2000);
        add("check", "Cheque due", null, 3000);
        add("conversation", "Support answered", null, 4000);
        add("sms", "New bank SMS", null, 5000);
        add("empty", "Plain", null, 6000);
        Activity inbox = openInbox();
        ListView list = inbox.findViewById(R.id.lstNotification);
        // These are matched by position to that reversed order. The "empty" row starts nothing for
        // result (null), "ghest" opens Act_Add_ScheduledTransaction and "help" opens
        // Act_DialogNotification.
        String[] expected = {null, Act_Settings_BankSms.class.getName(), Act_Conversation_Ticket.class.getName(),
                Act_Add_Check.class.getName(), Act_Add_ScheduledTransaction.class.getName(),
                Act_DialogNotification.class.getName()};

        for (int i = 0; i < expected.length; i++) {
            list.performItemClick(row(inbox, i), i, i);
            // Pulls the next activity started for result, or null if none was started, so each
            // click is checked on its own.
            IntentForResult started = shadowOf(inbox).getNextStartedActivityForResult();
            assertEquals(expected[i], started == null ? null : started.intent.getComponent().getClassName());
            // Position 1 is the sms row, which must start with request code 1001 and an "sms"
            // extra of 100.
            if (i == 1) {
                assertEquals(1001, started.requestCode);
                assertEquals(100, started.intent.getIntExtra("sms", 0));
            }
        }
        // Every row ends up marked read, including the "empty" row that opens no screen.
        for (Notification n : all())
            assertEquals(BaseActivity.IsRead, n.getIsRead());
    }

    @Test
    public void longPressDeletesTheRowAfterTheQuestion() throws Exception {
        long keep = add("dialog", "Keep me", null, 1000);
        add("dialog", "Delete me", null, 2000);
        Activity inbox = openInbox();
        ListView list = inbox.findViewById(R.id.lstNotification);

        // The long-click listener is called directly on position 0, which is the newer "Delete me"
        // row.
        list.getOnItemLongClickListener().onItemLongClick(list, row(inbox, 0), 0, 0);
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button confirms the deletion; the idle lets it finish before the database
        // is read.
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppFlow.idle(100);

        List<Notification> left = all();
        assertEquals(1, left.size());
        assertEquals(keep, left.get(0).getId());
        // The adapter count also drops to 1, so the on-screen list is refreshed as well as the
        // table.
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(AppFlow.screenText(row(inbox, 0)).contains("Keep me"));
    }

    @Test
    public void hundredthMessageDropsTheOldest() throws Exception {
        // Ninety-nine rows are stored with dates 1 to 99, and the one dated 1 is the oldest.
        long oldest = add("dialog", "message 1", null, 1);
        for (int i = 2; i <= 99; i++)
            add("dialog", "message " + i, null, i);

        // The hundredth message arrives through the service, not through add().
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(
                new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("title", "message 100")
                        .addData("shortText", "100").build());

        List<Notification> left = all();
        // The count stays at 99: the oldest row is gone and the new message is first in all().
        assertEquals(99, left.size());
        assertNull(get(oldest));
        assertEquals("message 100", left.get(0).getTitle());
    }

    @Test
    public void newPushTokenIsRegisteredWithTheServer() throws Exception {
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("token-42");

        // The token is registered asynchronously, so the test polls until the server has logged a
        // registerUser request.
        AppFlow.waitUntil(() -> !ReplacementServer.received("registerUser").isEmpty());
        // The token must appear as its own path segment in the request.
        assertTrue(ReplacementServer.received("registerUser").get(0).contains("/token-42/"));
        assertEquals("token-42", MyFirebaseMessagingService.getToken_2(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void gcmMessageGoesThroughTheReceiverToTheServiceAndItsNotificationMarksTheRowRead() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A legacy C2DM receive intent, limited to this app by adding the package name as a
        // category.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("title", "Backup reminder").putExtra("message", "Back up today")
                .putExtra("fullmessage", "Back up your data today.").putExtra("type", "empty")
                .addCategory(app.getPackageName());
        // Sent as an ordered broadcast; the in-app receiver must then start GcmIntentService with
        // the intent.
        app.sendOrderedBroadcast(push, null);
        AppFlow.idle(100);
        Intent toService = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), toService.getComponent().getClassName());

        // handleIntent runs the service's work synchronously on the test thread.
        Robolectric.buildIntentService(GcmIntentService.class, toService).create().handleIntent();

        Notification stored = all().get(0);
        assertEquals("Backup reminder", stored.getTitle());
        assertEquals(BaseActivity.NotRead, stored.getIsRead());
        android.app.Notification posted = AppFlow.notifications().getAllNotifications().get(0);
        // Tapping the posted notification targets NotificationService; running that service is
        // what marks the stored row read.
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(NotificationService.class.getName(), tap.getComponent().getClassName());

        Robolectric.buildIntentService(NotificationService.class, tap).create().handleIntent();
        assertEquals(BaseActivity.IsRead, get(stored.getId()).getIsRead());
    }

    // ------------------------------------------------------------------ helpers

    /** The inbox as the tablet home's notifications button opens it: a popup placed by the button. */
    private static Activity openInbox() {
        // A fixed map of four integer entries, passed as the custom-layout extra together with the
        // transparent and first-popup flags.
        HashMap<Integer, Integer> bounds = new HashMap<>();
        bounds.put(1, 40);
        bounds.put(2, 600);
        bounds.put(3, 120);
        bounds.put(4, 80);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Act_NotificationList.class)
                .putExtra(BaseActivity.__Key_TRANSPARENT, true)
                .putExtra(BaseActivity.__Key_First_popup_Activity, true)
                .putExtra(BaseActivity.__Key_hashmap_custom_layout, bounds);
        // Tests read rows as soon as this returns, so the idle comes first.
        Activity inbox = Robolectric.buildActivity(Act_NotificationList.class, intent).setup().get();
        AppFlow.idle(500);
        return inbox;
    }

    /**
     * Builds a fresh row view from the adapter, with no view to reuse, so it shows the adapter's
     * data for that position even if the row isn't on screen.
     */
    private static View row(Activity inbox, int position) {
        ListView list = inbox.findViewById(R.id.lstNotification);
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Title, message and full message all get the title text, and every row starts NotRead. The id
     * returned by AddNotification is what get() and the assertions use.
     */
    private static long add(String type, String title, String data, long date) {
        Notification n = new Notification();
        n.setType(type);
        n.setTitle(title);
        n.setMessage(title);
        n.setFullMessage(title);
        n.setData(data);
        n.setIsRead(BaseActivity.NotRead);
        n.setDate(date);
        return AppFlow.inDb(db -> db.AddNotification(n));
    }

    private static Notification get(long id) {
        return AppFlow.inDb(db -> db.GetNotification(id));
    }

    private static List<Notification> all() {
        return AppFlow.inDb(DbAdapter::GetAllNotification);
    }
}
