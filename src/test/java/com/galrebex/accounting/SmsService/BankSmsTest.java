/*
 * Tests the bank SMS path from end to end against ReplacementServer, which is started before each
 * test and stopped after it and supplies the banks and their SMS rules. A ContentProvider created
 * under the sms authority serves as the phone's inbox, so screens that read old messages see the
 * rows the test inserts. Live messages arrive as SMS_RECEIVED broadcasts carrying a hand-built
 * PDU. Results are read from posted notifications, the notification count in the database and the
 * inbox list screen. The bank list arrives asynchronously, so waitForBank polls the database until
 * the sender's number is known before any message matters.
 */
package com.galrebex.accounting.SmsService;

import static com.galrebex.accounting.AppFlow.openDb;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Spinner;

import com.galrebex.accounting.Act_Add_Transaction;
import com.galrebex.accounting.Act_Settings_BankSms;
import com.galrebex.accounting.Act_Settings_BankSms_AutoRead;
import com.galrebex.accounting.AppFlow;
import com.galrebex.accounting.BaseActivity;
import com.galrebex.accounting.R;
import com.galrebex.accounting.storage.DbAdapter;
import com.rey.material.widget.Switch;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import replacement.ReplacementServer;

/**
 * Bank SMS reading. The switch in settings, a live SMS (SmsReciever, BankSmsReader) and the inbox of
 * unprocessed SMS (Act_Settings_BankSms), with the banks and their SMS rules from the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class BankSmsTest {
    private static final String MELLAT = "3000111"; // a bank the server lists, with withdrawal/deposit rules
    /**
     * The withdrawal body used throughout. Its amount, 1,250,000, is what the notification and the
     * form must show.
     */
    private static final String WITHDRAWAL = "برداشت 1,250,000 ریال از حساب 123";

    /**
     * A new provider is built in each setUp, so inserted rows never carry over between tests.
     */
    private Inbox inbox;

    @Before
    public void setUp() {
        ReplacementServer.start();
        inbox = Robolectric.buildContentProvider(Inbox.class).create("sms").get();
    }

    @After
    public void tearDown() {
        ReplacementServer.stop();
    }

    @Test
    public void withdrawalSmsPostsNotificationWhoseTapOpensThePrefilledForm() throws Exception {
        Activity home = AppFlow.startToHome(); // reading is on from the first run
        // A message from a number the app has not fetched yet posts nothing, so the bank list must
        // arrive before the broadcast.
        waitForBanks();
        // The same message is also put in the inbox, as the phone would store it.
        inbox.add(MELLAT, WITHDRAWAL, System.currentTimeMillis());
        receive(MELLAT, WITHDRAWAL);

        List<Notification> posted = notifications();
        assertEquals(1, posted.size());
        // The notification carries a custom RemoteViews. It is applied into a throwaway
        // FrameLayout so its text can be read.
        String shown = AppFlow.screenText(posted.get(0).contentView.apply(home.getApplicationContext(), new FrameLayout(home)));
        assertTrue(shown, shown.contains("بانک ملت"));
        // In the notification the amount appears as plain digits after the outgoing-account label,
        // without separators.
        assertTrue(shown, shown.contains(home.getString(R.string.str_output_account) + " 1250000"));
        // the home's message list gets its "unprocessed SMS" entry
        DbAdapter db = openDb();
        assertEquals(1, db.getCountNotification());
        db.close();
        // the message is logged in the app's own files, where no other app reads it
        assertFalse(new File(Environment.getExternalStorageDirectory(), "GalrebexLog.txt").exists());

        Activity form = tap(posted.get(0).contentIntent);
        assertEquals(Act_Add_Transaction.class, form.getClass());
        // The form opens with a choice dialog, and its cancel button is the choice taken here.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnCancel).performClick(); // "add expense"
        // In the form the same amount is shown with thousands separators.
        assertEquals("1,250,000", ((EditText) form.findViewById(R.id.txtAmount)).getText().toString());
    }

    @Test
    public void unknownSenderOrReadingOffPostsNothing() throws Exception {
        Activity autoRead = openAutoRead();
        // Neither an unlisted sender nor a listed bank's message that differs from the withdrawal
        // text posts a notification.
        receive("5000999", WITHDRAWAL);
        receive(MELLAT, "موجودی حساب 1,250,000 ریال");
        assertEquals(0, notifications().size());

        Switch reading = autoRead.findViewById(R.id.sw_statusReadSms);
        // Reading starts switched on, so the later silence comes from turning it off.
        assertTrue(reading.isChecked());
        reading.setChecked(false);
        receive(MELLAT, WITHDRAWAL);
        assertEquals(0, notifications().size());
    }

    @Test
    public void inboxHidesAnSmsOnceItIsAddedAsATransaction() throws Exception {
        long melli = AppFlow.addAccount("Melli", BaseActivity.ACCOUNT_TYPE_BANK, "2000000");
        long now = System.currentTimeMillis();
        inbox.add(MELLAT, WITHDRAWAL, now);
        // The unlisted sender's copy must be filtered out, which leaves one row on the inbox
        // screen.
        inbox.add("5000999", WITHDRAWAL, now);
        Activity autoRead = openAutoRead();
        autoRead.findViewById(R.id.ll_readOldSms).performClick();
        Activity screen = AppFlow.next(autoRead);
        assertEquals(Act_Settings_BankSms.class, screen.getClass());

        ListView rows = screen.findViewById(R.id.layoutSettingsBankSms_lvOldSms);
        assertEquals(1, rows.getAdapter().getCount());
        // performItemClick needs a row view, so the adapter builds one for row 0.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        ShadowActivity.IntentForResult open = shadowOf(screen).getNextStartedActivityForResult();
        Activity form = Robolectric.buildActivity(Act_Add_Transaction.class, open.intent).setup().get();
        // The form's opening choice dialog is dismissed the same way as in the notification test
        // before the account is chosen.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnCancel).performClick();
        AppFlow.chooseAccount((Spinner) form.findViewById(R.id.spnAccountFrom), "Melli");
        form.findViewById(R.id.btn_Save).performClick();
        // "this account is now the default one for the bank's messages"
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnOk_alert).performClick();
        assertTrue(form.isFinishing());
        // The form's result is delivered to the inbox screen by hand, and that delivery is what
        // removes the row from its list.
        shadowOf(screen).receiveResult(open.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());

        assertEquals(0, rows.getAdapter().getCount());
        DbAdapter db = openDb();
        // The 2,000,000 opening amount less the 1,250,000 withdrawal leaves 750,000.
        assertEquals(2000000 - 1250000, db.GetSumFromAccount(db.GetAccount(melli)));
        db.close();
        // A freshly built screen also shows no row, so the hidden state is stored and not only
        // kept by the old adapter.
        Activity again = Robolectric.buildActivity(Act_Settings_BankSms.class).setup().get();
        assertEquals(0, ((ListView) again.findViewById(R.id.layoutSettingsBankSms_lvOldSms)).getAdapter().getCount());
    }

    @Test
    public void refreshFetchesANewlyListedBankWhoseSmsThenShowsInTheInbox() throws Exception {
        // No bank lists this number yet, so the message cannot appear on the first screen.
        inbox.add("3000333", "برداشت 90,000 ریال", System.currentTimeMillis());
        Activity autoRead = openAutoRead();
        autoRead.findViewById(R.id.ll_readOldSms).performClick();
        Activity screen = AppFlow.next(autoRead);
        assertEquals(0, ((ListView) screen.findViewById(R.id.layoutSettingsBankSms_lvOldSms)).getAdapter().getCount());

        // Registers bank 9 for 3000333 with an escaped keyword pattern and an amount pattern that
        // matches comma-grouped digits such as 90,000.
        ReplacementServer.addBank(9, "بانک سپه", "3000333", "\\\\u0628\\\\u0631\\\\u062F\\\\u0627\\\\u0634\\\\u062A",
                "[0-9]{1,3}(,[0-9]{3})+", 0);
        // The refresh button lives inside the action bar view, so it is looked up under
        // action_bar.
        screen.getWindow().getDecorView().findViewById(R.id.action_bar).findViewById(R.id.imgRefresh).performClick();
        waitForBank("3000333");

        // A new screen is built because the open screen's list was filled before the refresh.
        Activity again = Robolectric.buildActivity(Act_Settings_BankSms.class).setup().get();
        ListView rows = again.findViewById(R.id.layoutSettingsBankSms_lvOldSms);
        assertEquals(1, rows.getAdapter().getCount());
        assertTrue(AppFlow.screenText(rows.getAdapter().getView(0, null, rows)).contains("بانک سپه"));
    }

    // ---- helpers ----

    /** First run to the home (the banks arrive from the server), then settings -> bank SMS. */
    private static Activity openAutoRead() throws Exception {
        Activity settings = AppFlow.openSettings();
        settings.findViewById(R.id.ll_smsBank).performClick();
        Activity autoRead = AppFlow.next(settings);
        assertEquals(Act_Settings_BankSms_AutoRead.class, autoRead.getClass());
        waitForBanks();
        return autoRead;
    }

    private static void waitForBanks() throws InterruptedException {
        waitForBank(MELLAT);
    }

    /**
     * Runs at most 100 rounds, each a 100 ms idle, a lookup through a freshly opened and closed
     * adapter, and a 50 ms sleep.
     */
    private static void waitForBank(String number) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            AppFlow.idle(100);
            DbAdapter db = openDb();
            boolean known = !db.getBankInfosWithPhoneNumber(number).isEmpty();
            db.close();
            if (known)
                return;
            Thread.sleep(50);
        }
        throw new AssertionError("the bank list never arrived");
    }

    /** The SMS_RECEIVED broadcast the phone sends, with one GSM deliver PDU (UCS-2 text). */
    private static void receive(String from, String text) {
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        sms.putExtra("pdus", new Object[]{pdu(from, text)});
        // The 3gpp format tells the platform to parse each pdus entry as a GSM PDU.
        sms.putExtra("format", "3gpp");
        RuntimeEnvironment.getApplication().sendBroadcast(sms);
        // The idle lets the registered receiver handle the broadcast before the caller checks its
        // effects.
        AppFlow.idle(500);
    }

    /**
     * Writes a service-centre length, the first octet, the sender's digit count, the address type,
     * the semi-octet sender, the protocol id, the coding, a seven-byte timestamp, and the
     * user-data length in bytes followed by the body.
     */
    private static byte[] pdu(String from, String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x00); // no service centre
        out.write(0x04); // SMS-DELIVER
        // The address length counts digits, not bytes.
        out.write(from.length());
        out.write(0x81);
        // Digits are packed two to a byte with each pair swapped, and an odd count is padded with
        // F. For example 3000111 becomes 3000111F and is written as 0x03, 0x00, 0x11, 0xF1.
        String digits = from.length() % 2 == 1 ? from + "F" : from;
        for (int i = 0; i < digits.length(); i += 2)
            out.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        out.write(0x00); // protocol
        out.write(0x08); // UCS-2
        byte[] stamp = {0x42, 0x20, 0x11, 0x01, 0x21, 0x43, 0x00};
        out.write(stamp, 0, stamp.length);
        // UTF-16BE gives the UCS-2 bytes the 0x08 coding expects. The one-byte length counts those
        // bytes, which is two per character here.
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        out.write(body.length);
        out.write(body, 0, body.length);
        return out.toByteArray();
    }

    private static List<Notification> notifications() {
        return AppFlow.notifications().getAllNotifications();
    }

    /** Sends the notification's intent as a tap does and starts the activity the system resolves it to. */
    private static Activity tap(PendingIntent intent) throws Exception {
        // send() only records the start on the application's shadow. The started intent is
        // therefore read back, resolved to a class by the package manager, and built as a real
        // activity.
        intent.send();
        Application app = RuntimeEnvironment.getApplication();
        Intent started = shadowOf(app).getNextStartedActivity();
        String cls = app.getPackageManager().resolveActivity(started, 0).activityInfo.name;
        return Robolectric.buildActivity(Class.forName(cls).asSubclass(Activity.class), started).setup().get();
    }

    /** The phone's SMS store (content://sms/inbox), which the device keeps and Robolectric does not. */
    public static class Inbox extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // With a null path the database is in memory, so the inbox lives only as long as this
            // provider.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE inbox (_id INTEGER PRIMARY KEY, thread_id INTEGER, address TEXT,"
                    + " person INTEGER, date INTEGER, body TEXT)");
            return true;
        }

        /**
         * Every row goes to thread 1 with person 0, and only the sender, date and body vary.
         */
        void add(String from, String body, long date) {
            ContentValues v = new ContentValues();
            v.put("thread_id", 1);
            v.put("address", from);
            v.put("person", 0);
            v.put("date", date);
            v.put("body", body);
            db.insert("inbox", null, v);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The URI is ignored, so every sms path reads this one table. The projection,
            // selection, arguments and order are passed through, with no grouping.
            return db.query("inbox", projection, selection, args, null, null, order);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes through the provider are refused silently: insert returns null, and delete
            // and update report 0 rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
