package com.galrebex.accounting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.galrebex.accounting.common.Account;
import com.galrebex.accounting.common.Category;
import com.galrebex.accounting.common.SubCategory;
import com.galrebex.accounting.common.Transaction;
import com.galrebex.accounting.fragment.AccountsListFragment;
import com.galrebex.accounting.fragment.MainFragment;
import com.galrebex.accounting.fragment.TransactionListFragment;
import com.galrebex.accounting.storage.DbAdapter;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Calendar;
import java.util.function.BooleanSupplier;
import java.util.function.Function;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * Walks the app the way a person does (launcher, first-run choice, splash, home, menus, forms), and holds the
 * helpers the tests share: the device's storage, stored fixtures, and finding, reading and tapping views.
 */
public final class AppFlow {
    private AppFlow() {
    }

    // ---- start and navigation ----

    /** Sets up the device's storage (see deviceStorage), then starts the launcher activity that the manifest names. */
    public static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        deviceStorage();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_SMS);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Starts the activity that the given one asked for last, and lets its timers run. */
    public static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started nothing");
        }
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity a = Robolectric.buildActivity(cls, intent).setup().get();
        idle(1000);
        return a;
    }

    /** Lets the main looper run what is due in the next millis of (virtual) time. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** First run: accept the agreement, choose the offline edition, pass the splash to the home screen. */
    public static Activity startToHome() throws Exception {
        Activity choose = launch();
        AlertDialog agreement = ShadowAlertDialog.getLatestAlertDialog();
        if (agreement != null && agreement.isShowing()) {
            agreement.findViewById(R.id.btnOk).performClick();
        }
        choose.findViewById(R.id.imgOfflineWallet).performClick();
        Activity splash = next(choose);
        return next(splash);
    }

    /** Opens the home's menu, taps the given item and starts the screen it asks for. */
    public static Activity openFromMenu(Activity home, int item) throws Exception {
        MainFragment.btnMenu.performClick();
        idle(1000);
        View button = home.getWindow().getDecorView().findViewById(item);
        assertNotNull("no such item in the home menu", button);
        button.performClick();
        idle(1000);
        return next(home);
    }

    /** First run to the home, then its menu's settings. */
    public static Activity openSettings() throws Exception {
        Activity settings = openFromMenu(startToHome(), R.id.btnSetting);
        assertEquals(Act_Settings.class, settings.getClass());
        return settings;
    }

    /** First run to the home, menu, Reports, then the given row of the reports list. */
    public static Activity openReport(int row) throws Exception {
        Activity list = openFromMenu(startToHome(), R.id.btnReports);
        assertEquals(Act_Reports_List.class, list.getClass());
        ListView lv = list.findViewById(R.id.lstReportsList);
        lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
        return next(list);
    }

    /** First run to the home, tap the account, then the transactions button of its actions. */
    public static Activity openTransactions(String account) throws Exception {
        Activity home = startToHome();
        selectAccount(home, account);
        home.findViewById(R.id.btnTransactionsList).performClick();
        Activity list = next(home);
        assertEquals(Act_Transactions.class, list.getClass());
        return list;
    }

    /** Taps the account on the home, then an entry button (income, outcome, transfer), and starts the form. */
    public static Activity openEntryForm(Activity home, String account, int button) {
        selectAccount(home, account);
        home.findViewById(button).performClick();
        ShadowActivity.IntentForResult open = shadowOf(home).getNextStartedActivityForResult();
        return Robolectric.buildActivity(Act_Add_Transaction.class, open.intent).setup().get();
    }

    /** First run to the home, then a new outcome on the account with the first category picked. */
    public static Activity outcomeForm(String account) throws Exception {
        Activity form = openEntryForm(startToHome(), account, R.id.btnOutCome);
        pickFirstCategory(form);
        return form;
    }

    /** The form opens the category picker by itself; the person taps the first category. */
    public static void pickFirstCategory(Activity form) {
        ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(Act_CategoryPicker.class.getName(), pick.intent.getComponent().getClassName());
        Activity picker = Robolectric.buildActivity(Act_CategoryPicker.class, pick.intent).setup().get();
        ExpandableListView list = (ExpandableListView) findShown(picker.getWindow().getDecorView(),
                ExpandableListView.class, "");
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        shadowOf(form).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Taps the home's add button (after the starts that led to the home) and checks it asks for the account form. */
    public static ShadowActivity.IntentForResult openAddAccountForm(Activity home) {
        while (shadowOf(home).getNextStartedActivityForResult() != null) {
            // the starts that led here
        }
        home.findViewById(R.id.imgAdd).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Act_Add_Account.class.getName(), opened.intent.getComponent().getClassName());
        return opened;
    }

    /** Hands the form's result back to the list that started it, so the list reloads. */
    public static void returnToList(Activity list, Activity form) {
        ShadowActivity.IntentForResult add = shadowOf(list).getNextStartedActivityForResult();
        shadowOf(list).receiveResult(add == null ? new Intent() : add.intent, shadowOf(form).getResultCode(), null);
        idle(500);
    }

    // ---- taps ----

    /** Taps the row of the home's shown account list that shows the name. */
    public static void selectAccount(Activity home, String name) {
        ListView list = (ListView) findShown(home.getWindow().getDecorView(), ListView.class, name);
        assertNotNull("no account list shows " + name, list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (screenText(list.getChildAt(i)).contains(name)) {
                list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
                return;
            }
        }
    }

    /** Taps the list's row that shows the text, and lets the screen settle. */
    public static void tapRow(ListView list, String text) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (screenText(row).contains(text)) {
                list.performItemClick(row, i, adapter.getItemId(i));
                idle(500);
                return;
            }
        }
        throw new AssertionError(text + " not listed");
    }

    /** Taps, in the transaction list's row-actions drawer, the action with the title. */
    public static void tapRowAction(String title) {
        ViewGroup actions = TransactionListFragment.mDrawerLeft;
        for (int i = 0; i < actions.getChildCount(); i++) {
            if (screenText(actions.getChildAt(i)).contains(title)) {
                actions.getChildAt(i).performClick();
                idle(500);
                return;
            }
        }
        throw new AssertionError("no action " + title + " in " + screenText(actions));
    }

    /** Taps the dialog's OK button and lets the screen settle. */
    public static void tapOk(AlertDialog dialog) {
        dialog.findViewById(R.id.btnOk).performClick();
        idle(500);
    }

    /** Picks the account from the spinner's drop-down list, as a tap on its row does. */
    public static void chooseAccount(Spinner spinner, String name) {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (((Account) spinner.getAdapter().getItem(i)).getName().equals(name)) {
                spinner.setSelection(i);
                return;
            }
        }
        throw new AssertionError(name + " is not offered");
    }

    /** Taps the view whose text is exactly the given text. */
    public static void clickText(View root, String text) {
        View found = findText(root, text);
        assertNotNull("nothing shows " + text, found);
        found.performClick();
    }

    /** Taps the clickable view (a button built in code, say) whose whole text is the given label. */
    public static void clickButton(View root, String label) {
        View button = first(root, v -> v.hasOnClickListeners() && screenText(v).trim().equals(label));
        if (button == null)
            throw new AssertionError("no button " + label + " in\n" + screenText(root));
        button.performClick();
    }

    /** Lets background work post to the main looper until the condition holds (gives up after 600 rounds, about 30 s). */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600; i++) {
            idle(100);
            if (condition.getAsBoolean())
                return;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    // ---- reading the screen ----

    /** The texts the screen shows, one line per visible text view, in layout order. */
    public static String screenText(View root) {
        StringBuilder sb = new StringBuilder();
        collect(root, sb);
        return sb.toString();
    }

    /** The texts the activity's whole window shows (see screenText(View)). */
    public static String screenText(Activity activity) {
        return screenText(activity.getWindow().getDecorView());
    }

    /** The text of the text view with the id under parent. */
    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The text of the activity's text view with the id. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The first shown view of the class, in layout order, whose screen text contains the text. */
    public static View findShown(View root, Class<?> cls, String text) {
        return first(root, v -> cls.isInstance(v) && v.isShown() && screenText(v).contains(text));
    }

    /** The first view of the class, in layout order, shown or not. */
    public static View find(View root, Class<?> cls) {
        return first(root, cls::isInstance);
    }

    /** The first text view, in layout order, whose text is exactly the text. */
    public static View findText(View root, String text) {
        return first(root, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
    }

    /** The first view under root (root included), in layout order, that matches. */
    public static View first(View root, Predicate<View> matches) {
        if (matches.test(root))
            return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = first(((ViewGroup) root).getChildAt(i), matches);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /** The account list of the home's shown tab. */
    public static AccountsListFragment shownAccountList(Activity home) {
        MainFragment main = (MainFragment) ((FragmentActivity) home).getSupportFragmentManager()
                .findFragmentById(R.id.frmListContainer);
        return main.getCurrentAccListFrag();
    }

    /** The app's alarm manager as Robolectric records it (what is scheduled). */
    public static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    /** The app's notification manager as Robolectric records it (what is posted). */
    public static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** Sends the broadcast of the next scheduled alarm, as the system does when it is due. */
    public static void fireNextAlarm() {
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        RuntimeEnvironment.getApplication().sendBroadcast(shadowOf(alarm.operation).getSavedIntent());
        idle(100);
    }

    /** The map the activity's map fragment (R.id.map) shows. */
    public static GoogleMap googleMap(Activity activity) {
        SupportMapFragment fragment = (SupportMapFragment) ((FragmentActivity) activity)
                .getSupportFragmentManager().findFragmentById(R.id.map);
        final GoogleMap[] found = new GoogleMap[1];
        fragment.getMapAsync(m -> found[0] = m);
        return found[0];
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), sb);
            }
        }
    }

    // ---- stored data ----

    /** The app's database, opened; the caller closes it. */
    public static DbAdapter openDb() {
        DbAdapter db = new DbAdapter(RuntimeEnvironment.getApplication());
        db.open();
        return db;
    }

    /** Opens the app's database, runs the work on it, closes it and returns what the work returned. */
    public static <T> T inDb(Function<DbAdapter, T> work) {
        DbAdapter db = openDb();
        try {
            return work.apply(db);
        } finally {
            db.close();
        }
    }

    /** Stores an account (no icon chosen) and returns its id. */
    public static long addAccount(String name, int type, String opening) {
        Account a = new Account();
        a.setName(name);
        a.setType(type);
        a.setOpeningAmount(opening);
        return inDb(db -> db.AddAccount(a, BaseActivity.Mode_New));
    }

    /** The account's balance as the app sums it (opening amount and rows). */
    public static long balance(long account) {
        return inDb(db -> db.GetSumFromAccount(db.GetAccount(account)));
    }

    /** Stores a cash account with no opening amount for each name (three fill the free edition). */
    public static void addCashAccounts(String... names) {
        for (String name : names) {
            addAccount(name, BaseActivity.ACCOUNT_TYPE_CASH, "0");
        }
    }

    /** Stores a category at position 0 and returns its id. */
    public static long addCategory(String name, int type, String color) {
        return addCategory(name, type, color, 0);
    }

    /** Stores a category at the given sort position and returns its id. */
    public static long addCategory(String name, int type, String color, int position) {
        Category c = new Category();
        c.setName(name);
        c.setType(type);
        c.setColor(color);
        c.setPosition(position);
        return inDb(db -> db.AddCategory(c));
    }

    /** Stores a subcategory under the parent category. */
    public static void addSubCategory(long parent, String name, String color) {
        SubCategory sub = new SubCategory();
        sub.setName(name);
        sub.setColor(color);
        sub.setParent_Id(parent);
        inDb(db -> {
            db.AddSubCategory(sub);
            return null;
        });
    }

    /** A plain entry on the account as the form stores one: empty description; other account, category, schedule -1. */
    public static Transaction transaction(long account, String name, String amount, int type, long date) {
        Transaction t = new Transaction();
        t.setName(name);
        t.setAmount(amount);
        t.setType(type);
        t.setDate(String.valueOf(date));
        t.setDescription("");
        t.setAccountFrom(account);
        t.setAccountTo(-1);
        t.setScheduledId(-1);
        t.setCategoryId(-1);
        t.setSubCategoryId(-1);
        return t;
    }

    /** Stores transaction(account, name, amount, type, date) and returns its id. */
    public static long addTransaction(long account, String name, String amount, int type, long date) {
        return inDb(db -> db.AddTransaction(transaction(account, name, amount, type, date)));
    }

    /** 00:00 of today, local time. */
    public static long todayStart() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    // ---- device storage ----

    /** Mounts storage where the app's fixed folders are and links its fixed database path (a test starts empty). */
    public static void deviceStorage() throws IOException {
        // The app fixes its folders in static finals (DbExportImport, the auto-backup receiver) when it first
        // runs, while Robolectric gives each test a new storage root: storage is mounted back at that folder's
        // parent. /data/data/<pkg> (ANDROID_DATA/data/<pkg> here, see the pom) becomes a link to the app's data
        // dir, so the hard-coded database path is the live database. The first call in a test is a new device
        // (the backup folder emptied, the link made); later calls, such as the relaunch after a restart, keep
        // the files.
        Path link = appDataLink();
        Path dataDir = RuntimeEnvironment.getApplication().getDataDir().toPath();
        boolean newDevice = !(Files.isSymbolicLink(link) && Files.readSymbolicLink(link).equals(dataDir));
        File root = DbExportImport.DATABASE_DIRECTORY.getParentFile();
        if (newDevice) {
            deleteTree(DbExportImport.DATABASE_DIRECTORY);
        }
        root.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        if (newDevice) {
            Files.createDirectories(link.getParent());
            Files.deleteIfExists(link);
            Files.createSymbolicLink(link, dataDir);
        }
    }

    /** /data/data/&lt;pkg&gt; as the app's hard-coded database path resolves it (never the real /data). */
    private static Path appDataLink() {
        Path link = DbExportImport.DATA_DIRECTORY_DATABASE.getParentFile().getParentFile().toPath();
        assertFalse("ANDROID_DATA must point into the build dir", link.startsWith("/data"));
        return link;
    }

    private static void deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteTree(c);
            }
        }
        f.delete();
    }
}
