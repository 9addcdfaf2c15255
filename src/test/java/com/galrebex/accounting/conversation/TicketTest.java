/*
 * Exercises Act_Conversation_Ticket end to end against ReplacementServer, which each test starts
 * and stops; its received(endpoint) log and tickets list show what the screen sent. Screens are
 * reached as users reach them: openFromInbox stores a "conversation" notification, taps it in
 * Act_NotificationList and waits for the first GetTikectsInfo fetch, while the push test runs
 * GcmIntentService and follows its notification's content intent. The screen works asynchronously
 * and keeps its messages in Conversations' static list, so tests poll with AppFlow.waitUntil on
 * that list or on the list's text. listText and row force a fixed 1080x1920 layout so the ListView
 * has row views to read.
 */
package com.galrebex.accounting.conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galrebex.accounting.Act_NotificationList;
import com.galrebex.accounting.AppFlow;
import com.galrebex.accounting.GcmIntentService;
import com.galrebex.accounting.R;
import com.galrebex.accounting.common.Notification;
import com.galrebex.accounting.storage.DbAdapter;


import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import replacement.ReplacementServer;

/**
 * The support-ticket screen, opened as its callers open it (the inbox's "conversation" row, a "ticket"
 * push), against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class TicketTest {

    @Before
    public void setUp() {
        ReplacementServer.start();
        // The screen keeps its list and busy flag in statics; each test starts as a fresh process would.
        Conversations.arrayMainConversation.clear();
        // openFromInbox waits for this flag to be false, so a leftover true from an earlier test
        // would stall that wait.
        Conversations.waitForAsyncTask = false;
    }

    @After
    public void tearDown() {
        // Each test stops the server here, including the retry test, which also stops and restarts
        // it midway.
        ReplacementServer.stop();
    }

    @Test
    public void sentTextReachesServerAndShowsInList() throws Exception {
        Activity ticket = openFromInbox();
        ((EditText) ticket.findViewById(R.id.txtMessage)).setText("Hello support");
        ticket.findViewById(R.id.btnSend).performClick();
        // setUp emptied the list, so the sent message is its first entry; polling its state waits
        // for the asynchronous upload to finish.
        AppFlow.waitUntil(() -> Conversations.arrayMainConversation.get(0).getStateStatus() == Conversations.statusSuccess);

        String sent = ReplacementServer.received("InsertSupportlog_Conversation").get(0);
        // The upload body is a JSON array whose first object carries the typed text under
        // "Conversation".
        assertEquals("Hello support", new JSONArray(sent).getJSONObject(0).getString("Conversation"));
        assertTrue(ReplacementServer.tickets(null).contains("Hello support"));
        assertTrue(listText(ticket).contains("Hello support"));
        // A successful send clears the input box.
        assertEquals("", ((EditText) ticket.findViewById(R.id.txtMessage)).getText().toString());
    }

    @Test
    public void emptyTextIsNotSent() throws Exception {
        Activity ticket = openFromInbox();
        ticket.findViewById(R.id.btnSend).performClick();
        // Nothing should happen for an empty box, so there is no condition to poll; settle just
        // gives background work time before both the server log and the list are checked.
        settle();
        assertTrue(ReplacementServer.received("InsertSupportlog_Conversation").isEmpty());
        assertEquals(0, Conversations.arrayMainConversation.size());
    }

    @Test
    public void answerPushedAsTicketOpensTheScreenShowingIt() throws Exception {
        // The reply is on the server before the push arrives, so the screen's fetch on open has
        // something to show.
        ReplacementServer.addSupportMessage(null, "Your backup is restored");
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("type", "ticket").putExtra("title", "Support").putExtra("message", "New answer")
                .putExtra("fullmessage", "New answer");
        // handleIntent runs the service's work for the "ticket" push directly, which posts the
        // notification read on the next line.
        Robolectric.buildIntentService(GcmIntentService.class, push).create().handleIntent();
        // The activity is built from the intent saved behind the notification's tap, so it opens
        // with the extras the push handling produced.
        Intent tap = shadowOf(AppFlow.notifications().getAllNotifications().get(0).contentIntent).getSavedIntent();

        Activity ticket = Robolectric.buildActivity(Act_Conversation_Ticket.class, tap).setup().get();
        AppFlow.waitUntil(() -> listText(ticket).contains("Your backup is restored"));
    }

    @Test
    public void refreshFetchesTheNewAnswerBesideTheCachedOnes() throws Exception {
        ReplacementServer.addSupportMessage(null, "First answer");
        Activity ticket = openFromInbox();
        AppFlow.waitUntil(() -> listText(ticket).contains("First answer"));
        // Added after the first fetch has finished, so only the refresh can bring this answer in.
        ReplacementServer.addSupportMessage(null, "Second answer");

        // Searches the whole window but skips the content subtree, whose own imgRefresh is hidden,
        // so the action bar's refresh icon is the one clicked.
        actionBarRefresh(ticket.getWindow().getDecorView(), ticket.findViewById(R.id.ll_tablet_tickets))
                .performClick();
        AppFlow.waitUntil(() -> listText(ticket).contains("Second answer"));
        List<String> fetches = ReplacementServer.received("GetTikectsInfo");
        // The last fetch request body names JustUnReadFlag, showing the refresh asks only for
        // unread entries.
        assertTrue(fetches.get(fetches.size() - 1).contains("JustUnReadFlag"));
        assertTrue(listText(ticket).contains("First answer"));
        // The cached first answer stays and the list holds exactly two entries, with no duplicate
        // of the first.
        assertEquals(2, Conversations.arrayMainConversation.size());
    }

    @Test
    public void failedTextIsSentAgainFromItsRetryButton() throws Exception {
        Activity ticket = openFromInbox();
        String gone = System.getProperty(ReplacementServer.PROPERTY);
        ReplacementServer.stop();
        // The address property is put back right after stop(), so the screen still targets the
        // same address while nothing answers there and the send fails.
        System.setProperty(ReplacementServer.PROPERTY, gone);
        ((EditText) ticket.findViewById(R.id.txtMessage)).setText("Are you there");
        ticket.findViewById(R.id.btnSend).performClick();
        AppFlow.waitUntil(() -> Conversations.arrayMainConversation.get(0).getStateStatus() == Conversations.statusFailed);

        // The server is restarted before the retry tap so the resent message can reach it.
        ReplacementServer.start();
        View retry = row(ticket, 0).findViewById(R.id.img_command_customer);
        // The failed message's row shows its retry icon.
        assertEquals(View.VISIBLE, retry.getVisibility());
        retry.performClick();
        AppFlow.waitUntil(() -> Conversations.arrayMainConversation.get(0).getStateStatus() == Conversations.statusSuccess);
        assertTrue(ReplacementServer.tickets(null).contains("Are you there"));
    }


    @Test
    public void settingsTicketRowIsWalledWithoutActivation() throws Exception {
        Activity settings = AppFlow.openSettings();

        settings.findViewById(R.id.ll_ticket).performClick();
        AlertDialog wall = ShadowAlertDialog.getLatestAlertDialog();
        // Without activation the ticket row only shows the alert with MSG_ActiveForUseThisFeature:
        // no activity is started and no activation request reaches the server.
        assertEquals(settings.getString(R.string.MSG_ActiveForUseThisFeature),
                ((TextView) wall.findViewById(R.id.tvMessage_Allert)).getText().toString());
        assertNull(shadowOf(settings).getNextStartedActivity());
        assertTrue(ReplacementServer.received("getActivationInfo").isEmpty());
    }

    /** The inbox lists a "conversation" notification; tapping it opens the ticket screen, which fetches at once. */
    private static Activity openFromInbox() throws Exception {
        Notification n = new Notification();
        n.setTitle("Support");
        n.setMessage("New answer");
        n.setFullMessage("New answer");
        n.setType("conversation");
        n.setData("");
        n.setDate(System.currentTimeMillis());
        DbAdapter db = new DbAdapter(RuntimeEnvironment.getApplication());
        db.open();
        db.AddNotification(n);
        // Written straight through DbAdapter, so the inbox reads it when it is created.
        db.close();
        Activity inbox = Robolectric.buildActivity(Act_NotificationList.class).setup().get();
        ListView list = inbox.findViewById(R.id.lstNotification);
        // Row 0 is the stored notification; AppFlow.next returns the activity the tap started.
        shadowOf(list).performItemClick(0);
        Activity ticket = AppFlow.next(inbox);
        // The screen fetches on open; waiting for both the request and the cleared busy flag keeps
        // tests from acting while that fetch is still running.
        AppFlow.waitUntil(() -> !ReplacementServer.received("GetTikectsInfo").isEmpty() && !Conversations.waitForAsyncTask);
        return ticket;
    }

    private static String listText(Activity ticket) {
        return AppFlow.screenText(laidOut(ticket));
    }

    /** The refresh icon of the action bar (the screen's own copy, in its tablet title bar, is hidden). */
    private static View actionBarRefresh(View v, View content) {
        // Returning null at the content view prunes that whole subtree, including the hidden copy
        // of imgRefresh in the tablet title bar.
        if (v == content) {
            return null;
        }
        if (v.getId() == R.id.imgRefresh) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = actionBarRefresh(((ViewGroup) v).getChildAt(i), content);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View row(Activity ticket, int position) {
        ListView list = laidOut(ticket);
        // getChildAt counts only the rows on screen, so the adapter position is shifted by the
        // first visible position.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static ListView laidOut(Activity ticket) {
        ListView list = ticket.findViewById(R.id.lstConversation);
        // An explicit exact measure and layout at 1080x1920 makes the ListView build rows for its
        // current data before text or rows are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static void settle() throws Exception {
        // Twenty rounds of idling the main looper for 100 ms plus a 25 ms real sleep give
        // background threads time to post their results.
        for (int i = 0; i < 20; i++) {
            AppFlow.idle(100);
            Thread.sleep(25);
        }
    }

}
