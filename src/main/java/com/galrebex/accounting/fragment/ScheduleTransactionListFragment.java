/*
 * Lists the non-archived scheduled transactions of the type picked by two tabs, with a sum footer
 * and per-row actions: edit, delete, archive, settle or open the schedule's pages. onCreateView
 * picks the phone or tablet layout, wires the tabs and triggers RefreshView, which reloads from
 * DbAdapter, marks a schedule unsettled when any of its pages is, filters by settlement and
 * rebuilds the adapter. On phones a row click opens a side drawer whose buttons act on the static
 * TransactionId. On tablets a row click or the row's popup menu reports the id to the host
 * activity through OnFragmentInteractionListener. The selected position for each tab lives in
 * static fields of Act_ScheduledTransaction, and onAttach throws if the host does not implement
 * the listener.
 */
package com.galrebex.accounting.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.legacy.app.ActionBarDrawerToggle;

import com.galrebex.accounting.Act_Add_ScheduledTransaction;
import com.galrebex.accounting.Act_ScheduledTransaction;
import com.galrebex.accounting.Act_Transactions;
import com.galrebex.accounting.BaseActivity;
import com.galrebex.accounting.Notification.NotificationBuilder;
import com.galrebex.accounting.Notification.NotificationData;
import com.galrebex.accounting.R;
import com.galrebex.accounting.common.Account;
import com.galrebex.accounting.common.Notification;
import com.galrebex.accounting.common.PositionManager;
import com.galrebex.accounting.common.ServiceTools;
import com.galrebex.accounting.common.Transaction;
import com.galrebex.accounting.datewidget.Utils;
import com.galrebex.accounting.datewidget.util.cal.CivilDate;
import com.galrebex.accounting.datewidget.util.cal.DateConverter;
import com.galrebex.accounting.datewidget.util.cal.PersianDate;
import com.galrebex.accounting.storage.DbAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Keeps list state in instance fields plus several statics (TAB_TYPE, TransactionId,
 * TempTransactionId and the drawer views). The statics outlive an instance, so a new fragment
 * starts with the previous one's tab and selected id until onCreate or a click replaces them.
 */
public class ScheduleTransactionListFragment extends Fragment {

    public ImageView ReportDate_Review_Filter_Button;
    public ListView TransactionsList;
    /**
     * Static, so every instance shares it. onCreate overwrites it only when the arguments carry a
     * type; otherwise the last tab any instance showed is kept. Populate, the click handlers and
     * RefreshView all read it when they run.
     */
    public static int TAB_TYPE = BaseActivity.STRANSACTION_PARDAKHTI_TYPE;
    private TextView tvPersianDateNow;
    private TextView tvSumOfAll;
    private TextView Filter_lbl;
    /**
     * These static drawer references are reassigned by intilisePhone each time a phone view is
     * created. intiliseTablet does not set them, and the tablet branches avoid touching them.
     */
    public static DrawerLayout mDrawerLayout;
    public static LinearLayout mDrawerLeft;
    private ActionBarDrawerToggle mDrawerToggle;
    private LinearLayout btnSettlement;
    private LinearLayout btnArchive;
    private LinearLayout btnDelete;
    private LinearLayout btnEdit;
    private LinearLayout btnPages;
    private DbAdapter db;
    private ListPopupWindow popupwindow;
    private ShowTransactionsArrayAdapter adapter;
    private AlertDialog dialog;
    /**
     * Tags passed to newTabSpec. onTabChanged compares the incoming tabId with these strings to
     * choose TAB_TYPE.
     */
    public String STRANSACTION_DARYAFTI_TAB_TYPE = "tab_daryafti";
    public String STRANSACTION_PARDAKHTI_TAB_TYPE = "tab_pardakhti";
    /**
     * Id of the schedule that the drawer buttons and the tablet detail pane act on. Row clicks and
     * tab changes set it, and the tab listener sets it to -3 when the list is empty. Populate
     * marks the row whose id equals it as selected.
     */
    private static long TransactionId;
    /**
     * Id chosen from a tablet popup entry. onActivityResult compares it with TransactionId to
     * decide whether to notify the host again, then resets it to 0.
     */
    private static long TempTransactionId;
    private Activity mActivity;
    private LinearLayout ll_type_tasvie;
    /**
     * Nothing in this class assigns it after initialisation, so RefreshView keeps filtering with 1
     * unless other code changes this public field.
     */
    public int settlement = 1;
    /**
     * Day names from resources. Populate indexes them by Calendar.DAY_OF_WEEK, with 7 folded to
     * index 0.
     */
    private String[] arrWeek;
    /**
     * True while the phone drawer is fully open. The drawer toggle callbacks set and clear it.
     */
    private boolean CheckOpenMenu = false;
    private int ModeDevice;
    private PopupWindow popupWindow;
    private TabHost mTabHost;
    /**
     * trans is the filtered list bound to the adapter and indexed by click positions; transactions
     * is the unfiltered query result. RefreshView replaces trans with a new list each time, so a
     * position is only meaningful against the current adapter.
     */
    private List<Transaction> trans = new ArrayList<Transaction>();
    private List<Transaction> transactions = new ArrayList<Transaction>();
    /**
     * Schedule to scroll to and highlight once, read from the arguments; -1 means none. The
     * adapter resets both fields to -1 after drawing the first matching row.
     */
    private long selectedScheduledId = -1, selectedParentScheduledId = -1;
    /**
     * Request codes for results from the pages screen and the edit screen. onActivityResult
     * branches on them.
     */
    private int ADD_SCHEDULED_TRANSACTION_REQUEST_CODE = 5;
    private int EDIT_SCHEDULED_TRANSACTION_REQUEST_CODE = 6;





    private OnFragmentInteractionListener mListener;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment ScheduleTransactionListFragment.
     */
    public static ScheduleTransactionListFragment newInstance(Bundle bundle) {
        // The bundle may carry the ids and the type that onCreate reads. Because they are kept as
        // arguments, a recreated fragment sees the same values.
        ScheduleTransactionListFragment fragment = new ScheduleTransactionListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each key is optional. Absent ids stay at -1, and an absent type leaves the static
        // TAB_TYPE as it was.
        if (getArguments() != null) {
            Bundle arguments = getArguments();
            if (arguments.containsKey(BaseActivity.__Key_Scheduled_Id)) {
                selectedScheduledId = arguments.getLong(BaseActivity.__Key_Scheduled_Id);
            }
            if (arguments.containsKey(BaseActivity.__Key_Scheduled_ParentId)) {
                selectedParentScheduledId = arguments.getLong(BaseActivity.__Key_Scheduled_ParentId);
            }
            if (arguments.containsKey(BaseActivity.__Key_Type))
                TAB_TYPE = arguments.getInt(BaseActivity.__Key_Type);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View viewMain = inflater.inflate(R.layout.fragment_list_scheduledtransaction, container, false);
        // mActivity is assigned in onAttach, which runs before onCreateView, so it can be used
        // here.
        arrWeek = mActivity.getResources().getStringArray(R.array.DayOfWeekName);
        // A resource boolean picks the mode. The two init methods bind different sets of views, so
        // later code must test ModeDevice before touching a view that only one of them binds.
        final boolean xlarge = getResources().getBoolean(R.bool.isTablet);

        if (!xlarge) {
            ModeDevice = BaseActivity.MODE_PHONE;
        } else {
            ModeDevice = BaseActivity.MODE_TABLET;
        }


        if (ModeDevice == BaseActivity.MODE_PHONE) {

            // SlidingMenuClick uses the drawer buttons that intilisePhone has just bound, so this
            // order is required.
            intilisePhone(viewMain);
            SlidingMenuClick();
            TransactionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // Saving the position per tab lets RefreshView and ChangeConfig restore the
                    // list selection later.
                    if (TAB_TYPE == BaseActivity.STRANSACTION_PARDAKHTI_TYPE)
                        Act_ScheduledTransaction.PositionScheduledListExpense = position;
                    else if (TAB_TYPE == BaseActivity.STRANSACTION_DARYAFTI_TYPE)
                        Act_ScheduledTransaction.PositionScheduledListIncome = position;

                    // trans is the list the adapter shows, so the position maps straight to the
                    // clicked schedule. The drawer buttons then act on this id.
                    TransactionId = trans.get(position).getId();
                    // The drawer is locked closed for gestures, so this call is the only way the
                    // phone actions appear.
                    mDrawerLayout.openDrawer(mDrawerLeft);
                }
            });

        } else if (ModeDevice == BaseActivity.MODE_TABLET) {

            intiliseTablet(viewMain);
            TransactionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // Tablet clicks also pass the id to the host activity so it can show the item
                    // next to the list.
                    onTransactionListItemClick(position);
                }
            });
        }



        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // A tag of -10 marks programmatic tab switches that must be ignored. The ==
                // compares references; it matches because the tag was autoboxed from -10, and
                // Integer.valueOf returns the same cached Integer for small values.
                if (mTabHost.getTag() != null && mTabHost.getTag() == Integer.valueOf("-10"))
                    return;
                if (tabId.equals(STRANSACTION_DARYAFTI_TAB_TYPE))
                    TAB_TYPE = BaseActivity.STRANSACTION_DARYAFTI_TYPE;
                else if (tabId.equals(STRANSACTION_PARDAKHTI_TAB_TYPE))
                    TAB_TYPE = BaseActivity.STRANSACTION_PARDAKHTI_TYPE;

                // Reloads the list for the new tab before the tablet branch reads trans.
                RefreshView(TAB_TYPE);

                if (ModeDevice == BaseActivity.MODE_TABLET) {
                    int PositionSelectedTransaction = 0;
                    if (TAB_TYPE == BaseActivity.STRANSACTION_DARYAFTI_TYPE)
                        PositionSelectedTransaction = Act_ScheduledTransaction.PositionScheduledListIncome;
                    else if (TAB_TYPE == BaseActivity.STRANSACTION_PARDAKHTI_TYPE)
                        PositionSelectedTransaction = Act_ScheduledTransaction.PositionScheduledListExpense;

                    // Clamps the saved position to the new list. For example, a saved position of
                    // 5 with 3 rows picks index 2. An empty list sends -3 to the host instead of
                    // an id.
                    if (trans.size() > 0)
                        TransactionId = trans.get(Math.min(PositionSelectedTransaction, trans.size() - 1)).getId();
                    else
                        TransactionId = -3;

                    // Redrawing lets Populate re-mark the row whose id now equals TransactionId.
                    adapter.notifyDataSetChanged();
                    mListener.onFragmentInteraction(TransactionId);





                }
            }
        });


        //for set first tab as selected
        if (TAB_TYPE == BaseActivity.STRANSACTION_PARDAKHTI_TYPE) {
            // Right after setup the first added tab (index 0) is current, and setCurrentTab does
            // nothing for the tab that is already current. With the tag at -10 the listener
            // ignores the first two switches, which leave tab 0 current. Once the tag is cleared,
            // switching to tab 1 fires onTabChanged exactly once, and that sets TAB_TYPE and calls
            // RefreshView.
            mTabHost.setTag(-10);
            mTabHost.setCurrentTab(1);
            mTabHost.setCurrentTab(0);
            mTabHost.setTag(0);
            mTabHost.setCurrentTab(1);
        } else if (TAB_TYPE == BaseActivity.STRANSACTION_DARYAFTI_TYPE) {
            // Mirror of the branch above. Tab 0 is already current, so the code first moves
            // silently to tab 1 and then back to tab 0 with the listener active, giving one
            // refresh for the DARYAFTI tab.
            mTabHost.setTag(-10);
            mTabHost.setCurrentTab(0);
            mTabHost.setCurrentTab(1);
            mTabHost.setTag(0);
            mTabHost.setCurrentTab(0);
        }


        return viewMain;
    }

    /**
     * Shared by the tablet row click and by the selection that RefreshView posts. It records the
     * position for the current tab, makes the row's id current, redraws so only that row is
     * selected, and passes the id to the host.
     */
    public void onTransactionListItemClick(int position) {
        PositionManager.setDefaultHashmap("KeyScheduleTransaction");
        if (TAB_TYPE == BaseActivity.STRANSACTION_PARDAKHTI_TYPE)
            Act_ScheduledTransaction.PositionScheduledListExpense = position;
        else if (TAB_TYPE == BaseActivity.STRANSACTION_DARYAFTI_TYPE)
            Act_ScheduledTransaction.PositionScheduledListIncome = position;

        TransactionId = trans.get(position).getId();
        adapter.notifyDataSetChanged();
        mListener.onFragmentInteraction(TransactionId);
    }

    private void intilisePhone(View v) {

        // db is created once and kept for the life of the fragment. Callers open and close it
        // around each use.
        if (db == null) {
            db = new DbAdapter(mActivity);
        }
        mDrawerLeft = (LinearLayout) v.findViewById(R.id.left_drawer);
        mDrawerLayout = (DrawerLayout) v.findViewById(R.id.drawer_layout);
        mDrawerLayout.setFocusableInTouchMode(false);
        // Raises the left drawer above its siblings in z-order so its buttons sit over the list.
        mDrawerLeft.bringToFront();
        ll_type_tasvie = (LinearLayout) v.findViewById(R.id.ll_type_tasvie);
        ReportDate_Review_Filter_Button = (ImageView) v.findViewById(R.id.ReportDate_Review_Filter_Button);
        btnSettlement = (LinearLayout) v.findViewById(R.id.btnSettlement);
        btnArchive = (LinearLayout) v.findViewById(R.id.btnArchive);
        btnEdit = (LinearLayout) v.findViewById(R.id.btnEdit);
        btnDelete = (LinearLayout) v.findViewById(R.id.btnDelete);
        btnPages = (LinearLayout) v.findViewById(R.id.btnPages);
        tvPersianDateNow = (TextView) v.findViewById(R.id.tvFooterMessage);
        tvSumOfAll = (TextView) v.findViewById(R.id.tvSumOfAll);

        mTabHost = (TabHost) v.findViewById(android.R.id.tabhost);
        TransactionsList = (ListView) v.findViewById(R.id.lstScheduledTransactions);
        // These labels only receive the shared font; their text comes from the layout.
        TextView text = (TextView) v.findViewById(R.id.text);
        TextView text1 = (TextView) v.findViewById(R.id.text1);
        TextView text2 = (TextView) v.findViewById(R.id.text2);
        TextView text3 = (TextView) v.findViewById(R.id.text3);
        TextView text4 = (TextView) v.findViewById(R.id.text4);
        TextView text5 = (TextView) v.findViewById(R.id.text5);
        TextView text6 = (TextView) v.findViewById(R.id.text6);
        TextView text7 = (TextView) v.findViewById(R.id.text7);
        TextView text8 = (TextView) v.findViewById(R.id.text8);
        TextView text9 = (TextView) v.findViewById(R.id.text9);
        TextView text10 = (TextView) v.findViewById(R.id.tvMenuTitle);


        text.setTypeface(BaseActivity.font_yekan);
        text1.setTypeface(BaseActivity.font_yekan);
        text2.setTypeface(BaseActivity.font_yekan);
        text3.setTypeface(BaseActivity.font_yekan);
        text4.setTypeface(BaseActivity.font_yekan);
        text5.setTypeface(BaseActivity.font_yekan);
        text6.setTypeface(BaseActivity.font_yekan);
        text7.setTypeface(BaseActivity.font_yekan);
        text8.setTypeface(BaseActivity.font_yekan);
        text9.setTypeface(BaseActivity.font_yekan);
        text10.setTypeface(BaseActivity.font_yekan);

        tvSumOfAll.setTypeface(BaseActivity.font_yekan);
        tvPersianDateNow.setTypeface(BaseActivity.font_yekan);
        Filter_lbl = (TextView) v.findViewById(R.id.Filter_lbl);

        // Builds the footer from today's date converted to the Persian calendar. The weekday name
        // is looked up directly by Calendar.DAY_OF_WEEK (1 to 7), whereas Populate folds 7 to 0
        // before indexing arrWeek.
        com.galrebex.accounting.datewidget.util.cal.PersianDate persianDate = com.galrebex.accounting.datewidget.util.cal.DateConverter.civilToPersian(new com.galrebex.accounting.datewidget.util.cal.CivilDate(Calendar.getInstance()));
        Calendar c = Calendar.getInstance();
        tvPersianDateNow.setText(getString(R.string.Today) + " " + com.galrebex.accounting.datewidget.util.cal.PersianDate.weekDayName[c.get(Calendar.DAY_OF_WEEK)] + " " + persianDate.getDayOfMonth() + " " + persianDate.getMonthName() + " " + persianDate.getYear());

        // The toggle only records the drawer state in CheckOpenMenu and invalidates the options
        // menu when the drawer opens or closes.
        mDrawerToggle = new ActionBarDrawerToggle(mActivity, mDrawerLayout, R.drawable.ic_add_contact, R.string.AccFavorite, R.string.AccFavorite) {

            /** Called when a drawer has settled in a completely closed state. */
            public void onDrawerClosed(View view) {
                CheckOpenMenu = false;
                getActivity().supportInvalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }

            /** Called when a drawer has settled in a completely open state. */
            public void onDrawerOpened(View drawerView) {
                CheckOpenMenu = true;
                getActivity().supportInvalidateOptionsMenu();

            }
        };

        // Set the drawer toggle as the DrawerListener
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        // Locking the drawer closed blocks swipe gestures, but openDrawer from the row click can
        // still open it.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, mDrawerLeft);


        // setup must run before addTab on a TabHost found by id. Both tabs use the same ListView
        // as content, and RefreshView swaps its data on each tab change.
        mTabHost.setup();
        // The order of these calls sets the indexes: the DARYAFTI tab is index 0 and the PARDAKHTI
        // tab is index 1. The setCurrentTab sequence in onCreateView relies on this.
        setupTab(getString(R.string.Tab_Ghest_Daryafti), R.id.lstScheduledTransactions, STRANSACTION_DARYAFTI_TAB_TYPE, R.drawable.income_payment);
        setupTab(getString(R.string.Tab_Ghest_Pardakhti), R.id.lstScheduledTransactions, STRANSACTION_PARDAKHTI_TAB_TYPE, R.drawable.expense_payment);




    }

    /**
     * The tablet layout binds fewer views and has no drawer or drawer buttons, so code that uses
     * those must run only in phone mode.
     */
    private void intiliseTablet(View v) {

        if (db == null) {
            db = new DbAdapter(mActivity);
        }

        Filter_lbl = (TextView) v.findViewById(R.id.Filter_lbl);
        tvPersianDateNow = (TextView) v.findViewById(R.id.tvFooterMessage);
        tvSumOfAll = (TextView) v.findViewById(R.id.tvSumOfAll);
        ll_type_tasvie = (LinearLayout) v.findViewById(R.id.ll_type_tasvie);
        ReportDate_Review_Filter_Button = (ImageView) v.findViewById(R.id.ReportDate_Review_Filter_Button);
        TransactionsList = (ListView) v.findViewById(R.id.lstScheduledTransactions);

        tvPersianDateNow.setTypeface(BaseActivity.font_yekan);
        tvSumOfAll.setTypeface(BaseActivity.font_yekan);


        com.galrebex.accounting.datewidget.util.cal.PersianDate persianDate = com.galrebex.accounting.datewidget.util.cal.DateConverter.civilToPersian(new com.galrebex.accounting.datewidget.util.cal.CivilDate(Calendar.getInstance()));
        Calendar c = Calendar.getInstance();
        tvPersianDateNow.setText(getString(R.string.Today) + " " + com.galrebex.accounting.datewidget.util.cal.PersianDate.weekDayName[c.get(Calendar.DAY_OF_WEEK)] + " " + persianDate.getDayOfMonth() + " " + persianDate.getMonthName() + " " + persianDate.getYear());


        mTabHost = (TabHost) v.findViewById(android.R.id.tabhost);
        mTabHost.setup();
        setupTab(getString(R.string.Tab_Ghest_Daryafti), R.id.lstScheduledTransactions, STRANSACTION_DARYAFTI_TAB_TYPE, R.drawable.income_payment);
        setupTab(getString(R.string.Tab_Ghest_Pardakhti), R.id.lstScheduledTransactions, STRANSACTION_PARDAKHTI_TAB_TYPE, R.drawable.expense_payment);
    }

    /**
     * Runs after every tab change, edit or pages result, archive, delete and settlement. It opens
     * db, replaces trans, fills the sum footer and a new adapter, restores the saved position, and
     * closes db. It then looks for the row named by the arguments.
     */
    public void RefreshView(int type) {
        db.open();
        trans = new ArrayList<>();
        // Only non-archived schedules are loaded, so an archived row drops out of the list on the
        // next refresh.
        transactions = db.GetAllScheduledTransactionsByType(type, BaseActivity.IS_NOT_Archive);

        // a schedule counts as unsettled (1) while any of its pages is unsettled; 0 (mTasvie) is settled
        for (Transaction scheduledTransaction : transactions) {
            // For example, a root with settlement 0 whose pages have settlements 0 and 1 ends up
            // as 1. The change is made only to the loaded object and is not written back to the
            // database.
            List<Transaction> pageTransactions = db.GetAllScheduledTransactionsByID(scheduledTransaction.getId());
            for (Transaction pageTransaction : pageTransactions)
                if (scheduledTransaction.getSettlement() == 0 && pageTransaction.getSettlement() == 1)
                    scheduledTransaction.setSettlement(1);
        }

        // -1 shows all, otherwise filter by settlement state
        switch (settlement) {
            // settlement defaults to 1, so only unsettled schedules show unless it is changed. A
            // value other than -1, 0 or 1 leaves the list empty.
            case -1:
                trans = transactions;
                break;
            case 1:
                for (Transaction s : transactions) {
                    if (s.getSettlement() == 1) {
                        trans.add(s);
                    }
                }
                break;
            case 0:
                for (Transaction s : transactions) {
                    if (s.getSettlement() == 0) {
                        trans.add(s);
                    }
                }
                break;
        }

        // Amounts are stored as strings, and Long.valueOf throws if one is not numeric. For
        // example, amounts 1500000 and 250000 sum to 1750000, which the Locale.US grouping pattern
        // shows as 1,750,000 before the currency unit.
        long sum = 0;
        for (int i = 0; i < trans.size(); i++) {
            sum += Long.valueOf(trans.get(i).getAmount());
        }

        tvSumOfAll.setText("جمع " + String.format(Locale.US, "%,d", sum) + " " + BaseActivity.CurencyUnit);

        // A new adapter is built over trans each time, so Populate's trans.get(position) reads the
        // same list the adapter holds.
        adapter = new ShowTransactionsArrayAdapter(mActivity, R.layout.lst_transactions_row, trans);

        TransactionsList.setAdapter(adapter);

        // Restores the position that clicks or menu opens last saved for the current tab.
        if (trans.size() > 0) {
            if (TAB_TYPE == BaseActivity.STRANSACTION_PARDAKHTI_TYPE)
                TransactionsList.setSelection(Act_ScheduledTransaction.PositionScheduledListExpense);
            else if (TAB_TYPE == BaseActivity.STRANSACTION_DARYAFTI_TYPE)
                TransactionsList.setSelection(Act_ScheduledTransaction.PositionScheduledListIncome);
        }
        adapter.notifyDataSetChanged();

        // On tablets an empty list sends -3 to the host, the same value the tab listener sends for
        // an empty list.
        if (ModeDevice == BaseActivity.MODE_TABLET && trans.size() == 0)
            mListener.onFragmentInteraction(-3);

        db.close();


        // For example, with selectedScheduledId 12 and selectedParentScheduledId 7, a row with id
        // 12 and scheduled id 7 matches, and so does a row whose own id is 7. The first match in
        // list order wins.
        int selected = -1;
        for (int i = 0; i < trans.size(); i++) {
            if ((selectedScheduledId == trans.get(i).getId() && selectedParentScheduledId == trans.get(i).getScheduledId()) || selectedParentScheduledId == trans.get(i).getId()) {
                selected = i;
                break;
            }
        }

        final int finalSelected = selected;
        if (selected == -1)
            return;
        // Posting delays the scroll until the ListView has handled its new adapter. On tablets the
        // matched row is also selected as if it had been clicked, so the host shows it.
        TransactionsList.post(new Runnable() {
            @Override
            public void run() {
                TransactionsList.smoothScrollToPosition(finalSelected);
                if (ModeDevice == BaseActivity.MODE_TABLET) {
                    onTransactionListItemClick(finalSelected);
                }
            }
        });

    }
    /**
     * Wires the phone drawer buttons. Each handler acts on the static TransactionId set by the
     * last row click, and each one closes the drawer.
     */
    private void SlidingMenuClick() {

        // The settlement button is hidden, though its click handler is still attached below.
        btnSettlement.setVisibility(View.GONE);

        btnSettlement.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                db.open();
                // Sets the root schedule and then each of its pages to the settled value mTasvie.
                // RefreshView's roll-up then finds no unsettled page, so under the default filter
                // of 1 the row leaves the list.
                Transaction trans = db.GetTransaction(TransactionId);
                trans.setSettlement(BaseActivity.mTasvie);
                db.UpdateTransaction(trans);

                List<Transaction> pageTransactions = db.GetAllScheduledTransactionsByID(TransactionId);
                for (int i = 0; i < pageTransactions.size(); i++) {
                    Transaction trans2 = pageTransactions.get(i);
                    trans2.setSettlement(BaseActivity.mTasvie);
                    db.UpdateTransaction(trans2);
                }

                Toast.makeText(mActivity, "تسویه شد", Toast.LENGTH_LONG).show();
                // RefreshView opens and closes db by itself.
                RefreshView(TAB_TYPE);

                db.close();
                mDrawerLayout.closeDrawer(mDrawerLeft);
            }
        });

        btnEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                mDrawerLayout.closeDrawer(mDrawerLeft);

                // open the edit screen

                db.open();
                // The stored type is passed so the edit screen opens for the right kind of
                // schedule. Because the activity starts it, the result goes to the host activity's
                // onActivityResult rather than directly to this fragment's.
                Transaction trans = db.GetTransaction(TransactionId);
                db.close();
                Intent intent = new Intent(mActivity, Act_Add_ScheduledTransaction.class);
                intent.putExtra(BaseActivity.__Key_Mode, BaseActivity.Mode_Edit);
                intent.putExtra(BaseActivity.__Key_Id, TransactionId);
                intent.putExtra(BaseActivity.__Key_Type, trans.getType());
                mActivity.startActivityForResult(intent, EDIT_SCHEDULED_TRANSACTION_REQUEST_CODE);
                mActivity.overridePendingTransition(R.anim.right_slide_in, R.anim.fade_out_to_back);
            }
        });

        btnDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                mDrawerLayout.closeDrawer(mDrawerLeft);
                // TAB_TYPE is passed so the list reloads for the current tab after the delete.
                DialogDelete(TAB_TYPE, TransactionId);

            }
        });

        btnArchive.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                mDrawerLayout.closeDrawer(mDrawerLeft);
                DialogArchive(TAB_TYPE, TransactionId);
            }
        });

        btnPages.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Opens the transaction list filtered to this schedule. The fragment starts it, so
                // this fragment's onActivityResult receives ADD_SCHEDULED_TRANSACTION_REQUEST_CODE
                // and reloads the list.
                Intent intent = new Intent(mActivity, Act_Transactions.class);
                intent.putExtra(BaseActivity.__Key_Mode, BaseActivity.TRANSACTIONS_MODE_FILTER_BY_SCHEDULED_TRANSACTION);
                intent.putExtra(BaseActivity.__Key_Mode_Type, BaseActivity.TRANSACTIONS_MODE_FILTER_Schedule);
                intent.putExtra(BaseActivity.__Key_Id, TransactionId);
                startActivityForResult(intent, ADD_SCHEDULED_TRANSACTION_REQUEST_CODE);
                mActivity.overridePendingTransition(R.anim.right_slide_in, R.anim.fade_out_to_back);
                mDrawerLayout.closeDrawer(mDrawerLeft);
            }
        });

    }

    /**
     * labelId is the visible text, not a resource id. STRANSACTION_TAB_TYPE becomes the tab tag
     * that onTabChanged receives.
     */
    private void setupTab(final String labelId, final int tabContentId, String STRANSACTION_TAB_TYPE, int icon) {
        View tabview = createTabView(mTabHost.getContext(), labelId, icon);
        TabHost.TabSpec setContent = mTabHost.newTabSpec(STRANSACTION_TAB_TYPE).setIndicator(tabview).setContent(tabContentId);
        mTabHost.addTab(setContent);

    }

    /**
     * Inflates the custom tab indicator with the shared font and the given icon. With a null
     * parent, no parent layout params are applied during inflation.
     */
    private static View createTabView(final Context context, final String text, int imgId) {
        View view = LayoutInflater.from(context).inflate(R.layout.tab_bg_with_icon_default, null);
        TextView tv = (TextView) view.findViewById(R.id.tvTitle);
        tv.setTypeface(BaseActivity.font_yekan);
        tv.setText(text);
        ImageView imgIcon = (ImageView) view.findViewById(R.id.imgIcon);
        imgIcon.setImageResource(imgId);
        return view;
    }

    /**
     * Popup menu for a tablet row, anchored at the row's menu button. The entries are added in the
     * fixed order edit, settlement, delete, archive, and the click indexes and CustomMenuAdapter's
     * icons depend on that order.
     */
    private void ShowListMenu(final View v, final int TransactionType, final View anchorItem, long tranid) {
        String button0;
        String button1;
        String button2;
        button0 = getString(R.string.sm_edit);
        button1 = getString(R.string.sm_settlement);
        button2 = getString(R.string.sm_delete);
        String button3 = getString(R.string.archive_str);
        List<String> listMenu = new ArrayList<String>();

        listMenu.add(button0);
        listMenu.add(button1);
        listMenu.add(button2);
        listMenu.add(button3);
        // Only one popup exists at a time; an open one is dismissed before the field is replaced.
        if (popupwindow != null && popupwindow.isShowing())
            popupwindow.dismiss();

        popupwindow = new ListPopupWindow(mActivity);
        CustomMenuAdapter adapter1 = new CustomMenuAdapter(mActivity, R.layout.item_custom_popup, listMenu);
        popupwindow.setAdapter(adapter1);
        popupwindow.setWidth(BaseActivity.getConstant_popupListMenu(mActivity));
        popupwindow.setAnchorView(v);
        Drawable drawable3 = getResources().getDrawable(R.drawable.popupmenu);
        // The popup is shown and dismissed once here, then given its background, and shown for
        // real at the end of the method.
        popupwindow.show();
        popupwindow.dismiss();
        popupwindow.setBackgroundDrawable(drawable3);
        final long tranid2 = tranid;
        popupwindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> av, View arg1, int arg2, long arg3) {


                // Index 0 opens the edit screen in transparent mode, passing the row's left, top,
                // width and height in the hashmap extra. TempTransactionId lets onActivityResult
                // tell whether the edited row is the one the host is showing.
                if (arg2 == 0) {
                    TempTransactionId = tranid2;
                    PositionManager.setLastPopupClick("KeyScheduleTransaction", "btnEditScheduledTransaction");
                    // Posting with no delay moves the measurement past the current click handling.
                    // The row's measured size and its position from ServiceTools are read at that
                    // point.
                    anchorItem.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            int[] _Location = {ServiceTools.getRelativeLeft(anchorItem), ServiceTools.getRelativeTop(anchorItem)};
                            int x = _Location[0];
                            int y = _Location[1];
                            int w = anchorItem.getMeasuredWidth();
                            int h = anchorItem.getMeasuredHeight();
                            // 1: left, 2: top, 3: width, 4: height of the anchor row
                            HashMap<Integer, Integer> hashMap = new HashMap<Integer, Integer>();
                            hashMap.put(1, x);
                            hashMap.put(2, y);
                            hashMap.put(3, w);
                            hashMap.put(4, h);

                            db.open();
                            Transaction transaction = db.GetTransaction(tranid2);
                            db.close();
                            Intent intent = new Intent(mActivity, Act_Add_ScheduledTransaction.class);
                            intent.putExtra(BaseActivity.__Key_Mode, BaseActivity.Mode_Edit);
                            intent.putExtra(BaseActivity.__Key_Id, tranid2);
                            intent.putExtra(BaseActivity.__Key_Type, transaction.getType());
                            intent.putExtra(BaseActivity.__Key_TRANSPARENT, true);
                            intent.putExtra(BaseActivity.__Key_hashmap_custom_layout, hashMap);
                            startActivityForResult(intent, EDIT_SCHEDULED_TRANSACTION_REQUEST_CODE);
                            mActivity.overridePendingTransition(R.anim.fade_in_from_back, R.anim.fade_out_to_back);
                            popupwindow.dismiss();
                        }
                    }, 0);
                } else if (arg2 == 1) {
                    // Index 1 runs the same steps as index 0 and also opens the edit screen.
                    TempTransactionId = tranid2;
                    PositionManager.setLastPopupClick("KeyScheduleTransaction", "btnEditScheduledTransaction");

                    anchorItem.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            int[] _Location = {ServiceTools.getRelativeLeft(anchorItem), ServiceTools.getRelativeTop(anchorItem)};
                            int x = _Location[0];
                            int y = _Location[1];
                            int w = anchorItem.getMeasuredWidth();
                            int h = anchorItem.getMeasuredHeight();
                            HashMap<Integer, Integer> hashMap = new HashMap<Integer, Integer>();
                            hashMap.put(1, x);
                            hashMap.put(2, y);
                            hashMap.put(3, w);
                            hashMap.put(4, h);

                            db.open();
                            Transaction transaction = db.GetTransaction(tranid2);
                            db.close();
                            Intent intent = new Intent(mActivity, Act_Add_ScheduledTransaction.class);
                            intent.putExtra(BaseActivity.__Key_Mode, BaseActivity.Mode_Edit);
                            intent.putExtra(BaseActivity.__Key_Id, tranid2);
                            intent.putExtra(BaseActivity.__Key_Type, transaction.getType());
                            intent.putExtra(BaseActivity.__Key_TRANSPARENT, true);
                            intent.putExtra(BaseActivity.__Key_hashmap_custom_layout, hashMap);
                            startActivityForResult(intent, EDIT_SCHEDULED_TRANSACTION_REQUEST_CODE);
                            mActivity.overridePendingTransition(R.anim.fade_in_from_back, R.anim.fade_out_to_back);
                            popupwindow.dismiss();
                        }
                    }, 0);


                } else if (arg2 == 2) {
                    // Delete uses the tab type passed into ShowListMenu, while archive below uses
                    // the static TAB_TYPE.
                    popupwindow.dismiss();
                    DialogDelete(TransactionType, tranid2);
                } else if (arg2 == 3) {
                    popupwindow.dismiss();
                    DialogArchive(TAB_TYPE, tranid2);
                }

            }


        });

        popupwindow.show();
    }

    /**
     * Re-applies the saved list position for the current tab. Nothing happens while trans is null
     * or empty.
     */
    public void ChangeConfig() {
        if (trans != null && trans.size() > 0) {
            if (TAB_TYPE == BaseActivity.STRANSACTION_PARDAKHTI_TYPE)
                TransactionsList.setSelection(Act_ScheduledTransaction.PositionScheduledListExpense);
            else if (TAB_TYPE == BaseActivity.STRANSACTION_DARYAFTI_TYPE)
                TransactionsList.setSelection(Act_ScheduledTransaction.PositionScheduledListIncome);

        }
    }

    /**
     * Asks for confirmation, then archives one schedule. It sets the archive flag on the root,
     * clears its notification, cancels each page's alarm, broadcasts a calendar delete for the id,
     * reloads the list and updates the selection state.
     */
    public void DialogArchive(final int type, final long tranid) {
        LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = li.inflate(R.layout.dialog_message, null);
        TextView title = (TextView) view.findViewById(R.id.tvTitle);
        TextView dialogMsg = (TextView) view.findViewById(R.id.tvMessage);
        Button dialogOk = (Button) view.findViewById(R.id.btnOk);
        Button dialogCancel = (Button) view.findViewById(R.id.btnCancel);

        Drawable img_day = getResources().getDrawable(R.drawable.img_btn_dlg_ok);
        Drawable img_cancel = getResources().getDrawable(R.drawable.img_btn_dlg_cancel);
        img_day.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.default_galrebex_color), PorterDuff.Mode.SRC_IN));
        dialogOk.setTextColor(getResources().getColor(R.color.default_galrebex_color));
        dialogCancel.setTextColor(getResources().getColor(R.color.dark_gray_budget));

        dialogOk.setCompoundDrawablesWithIntrinsicBounds(null, null, img_day, null);
        dialogCancel.setCompoundDrawablesWithIntrinsicBounds(null, null, img_cancel, null);


        dialogMsg.setTypeface(BaseActivity.font_yekan);
        title.setTypeface(BaseActivity.font_yekan);
        dialogOk.setTypeface(BaseActivity.font_yekan);
        dialogCancel.setTypeface(BaseActivity.font_yekan);

        dialogMsg.setText(R.string.ArchiveQuestion);
        title.setText(R.string.Message);

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.alertDialog));
        builder.setView(view);
        final AlertDialog dialogArchive = builder.create();
        // requestWindowFeature has to run before the dialog is shown, so it comes straight after
        // create.
        dialogArchive.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogArchive.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialogArchive.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        dialogArchive.show();
        // The tablet width is set after show so that it takes effect over the layout applied when
        // the dialog window is displayed.
        if (ModeDevice == BaseActivity.MODE_TABLET) {
            int width = BaseActivity.getWidth_Dialog(getActivity());
            dialogArchive.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        }

        dialogArchive.setCanceledOnTouchOutside(true);
        dialogArchive.setCancelable(true);

        dialogOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Creates db here if it does not exist yet, so the handler does not depend on an
                // init method having run.
                if (db == null) {
                    db = new DbAdapter(getActivity());
                }
                db.open();

                Transaction trans = db.GetTransaction(tranid);
                // IS_Archive takes the schedule out of RefreshView's IS_NOT_Archive query.
                trans.setIsArchive(BaseActivity.IS_Archive);
                db.UpdateTransaction(trans);

                // NotificationData is built on the static BaseActivity.mactivity, not on this
                // fragment's mActivity.
                com.galrebex.accounting.Notification.NotificationData NotifData = new NotificationData(BaseActivity.mactivity);

                //FOR Cancel notification
                NotifData.clearNotification(tranid);

                // Here only the page alarms are cancelled; the root's notification was cleared by
                // clearNotification just above.
                List<Transaction> pageTranscations = db.GetAllScheduledTransactionPages(tranid);
                for (int i = 0; i < pageTranscations.size(); i++) {
                    com.galrebex.accounting.Notification.NotificationBuilder.setCancelAlarm(mActivity, pageTranscations.get(i));
                }

                //FOR Delete EventCalendar
                try {
                    Intent intentOpenCal = new Intent("com.galrebex.calendar.EVENT_DELETE");
                    Bundle bundle = new Bundle();
                    bundle.putLong("event_id", tranid);
                    intentOpenCal.putExtras(bundle);
                    mActivity.sendBroadcast(intentOpenCal);
                } catch (Exception ex) {
                }

                db.close();
                // Reloads the type the dialog was opened for. On tablets it then resets the saved
                // position for the current tab to 0 and, if the archived id is the current
                // TransactionId, sends that id to the host again.
                RefreshView(type);
                if (ModeDevice == BaseActivity.MODE_TABLET) {
                    if (TAB_TYPE == BaseActivity.STRANSACTION_PARDAKHTI_TYPE)
                        Act_ScheduledTransaction.PositionScheduledListExpense = 0;
                    else if (TAB_TYPE == BaseActivity.STRANSACTION_DARYAFTI_TYPE)
                        Act_ScheduledTransaction.PositionScheduledListIncome = 0;

                    if (TransactionId == tranid) {
                        mListener.onFragmentInteraction(tranid);
                    }
                } else
                    mDrawerLayout.closeDrawer(mDrawerLeft);
                dialogArchive.dismiss();
            }
        });
        dialogCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialogArchive.cancel();

            }
        });

    }

    /**
     * Asks for confirmation, then deletes one schedule with its pages and related records. The
     * dialog is kept in the field because both button handlers dismiss it through the field, and
     * onDestroy dismisses it as well.
     */
    public void DialogDelete(final int type, final long tranid) {
        dialog = null;
        String message = getString(R.string.Message);
        LayoutInflater li = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = li.inflate(R.layout.dialog_delete_warning, null);
        LinearLayout llDialogMain = (LinearLayout) view.findViewById(R.id.llDialogMain);
        TextView title = (TextView) view.findViewById(R.id.tvTitle);
        TextView dialogMsg = (TextView) view.findViewById(R.id.tvMessage);
        Button dialogOk = (Button) view.findViewById(R.id.btnOk);
        Button dialogCancel = (Button) view.findViewById(R.id.btnCancel);

        Drawable img_day = mActivity.getResources().getDrawable(R.drawable.img_btn_dlg_ok);
        Drawable img_cancel = mActivity.getResources().getDrawable(R.drawable.img_btn_dlg_cancel);
        img_day.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.default_galrebex_color), PorterDuff.Mode.SRC_IN));
        dialogOk.setTextColor(getResources().getColor(R.color.default_galrebex_color));
        dialogCancel.setTextColor(getResources().getColor(R.color.dark_gray_budget));
        dialogOk.setTextColor(getResources().getColor(R.color.default_galrebex_color));
        dialogOk.setCompoundDrawablesWithIntrinsicBounds(null, null, img_day, null);
        dialogCancel.setCompoundDrawablesWithIntrinsicBounds(null, null, img_cancel, null);

        title.setText(message);
        dialogMsg.setTypeface(BaseActivity.font_yekan);
        title.setTypeface(BaseActivity.font_yekan);
        dialogOk.setTypeface(BaseActivity.font_yekan);
        dialogCancel.setTypeface(BaseActivity.font_yekan);


        dialogOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                db.open();
                Transaction trans = db.GetTransaction(tranid);
                Account accTo = db.GetAccount(trans.getAccountTo());
                Account accFrom = db.GetAccount(trans.getAccountFrom());
                // For each side of the transaction whose account has type 4, DeleteTashilat is
                // called with that account's id before the transaction itself is deleted.
                if (accTo.getType() == 4) {
                    db.DeleteTashilat(accTo.getId());
                }
                if (accFrom.getType() == 4) {
                    db.DeleteTashilat(accFrom.getId());
                }
                new Notification();

                // The related notification-check record is deleted only when one exists.
                if (db.GetNotificationCheckGhest(tranid) != null)
                    db.DeleteNotificationCheckGhest(tranid);
                // The pages are read before they are deleted, so their alarms (and the root's)
                // can be cancelled.
                List<Transaction> pageTranscations = db.GetAllScheduledTransactionPages(tranid);
                pageTranscations.add(trans);
                // Deletes the root transaction row and then the schedule's rows. Alarms are
                // cancelled afterwards, using the objects read before the deletion.
                db.DeleteTransaction(tranid);
                db.DeleteScheduledTransaction(tranid);

                for (int i = 0; i < pageTranscations.size(); i++) {
                    com.galrebex.accounting.Notification.NotificationBuilder.setCancelAlarm(mActivity, pageTranscations.get(i));
                }

                //FOR Delete EventCalendar
                try {
                    Intent intentOpenCal = new Intent("com.galrebex.calendar.EVENT_DELETE");
                    Bundle bundle = new Bundle();
                    bundle.putLong("event_id", tranid);
                    intentOpenCal.putExtras(bundle);
                    mActivity.sendBroadcast(intentOpenCal);
                } catch (Exception ex) {
                }
                db.close();
                // Same follow-up as for archive: reload the list, reset the saved tablet position
                // to 0, and notify the host again if the deleted id is the current TransactionId.
                RefreshView(type);
                if (ModeDevice == BaseActivity.MODE_TABLET) {
                    if (TAB_TYPE == BaseActivity.STRANSACTION_PARDAKHTI_TYPE)
                        Act_ScheduledTransaction.PositionScheduledListExpense = 0;
                    else if (TAB_TYPE == BaseActivity.STRANSACTION_DARYAFTI_TYPE)
                        Act_ScheduledTransaction.PositionScheduledListIncome = 0;

                    if (TransactionId == tranid) {
                        mListener.onFragmentInteraction(tranid);
                    }
                } else
                    mDrawerLayout.closeDrawer(mDrawerLeft);
                dialog.dismiss();
            }
        });
        dialogCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        // The dialog is created after its handlers are attached. They read the field only when
        // clicked, and by then it is set.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(mActivity, R.style.alertDialog));
        builder.setView(view);
        dialog = builder.create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        int width = BaseActivity.getWidth_Dialog(mActivity);
        dialog.show();
        if (ModeDevice == BaseActivity.MODE_TABLET) {
            dialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        }

        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

    }

    /**
     * Adapter over trans that draws the scheduled rows and reuses views through ViewHolder tags.
     * The layout id given to the constructor goes to ArrayAdapter, while getView inflates its own
     * row layout.
     */
    private class ShowTransactionsArrayAdapter extends ArrayAdapter<Transaction> {

        private final Activity context;

        public ShowTransactionsArrayAdapter(Activity context, int textViewResourceId, List<Transaction> objects) {
            super(context, textViewResourceId, objects);
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Transaction transaction = getItem(position);

            ShowTransactionsArrayAdapter.ViewHolder holder = null;
            // A recycled row keeps its ViewHolder in the tag, so findViewById runs only when a row
            // is first inflated.
            if (convertView == null) {
                LayoutInflater inflater = mActivity.getLayoutInflater();
                convertView = inflater.inflate(R.layout.lst_scheduled_transaction_row, null);

                holder = new ShowTransactionsArrayAdapter.ViewHolder(convertView);
                convertView.setTag(holder);
            } else
                holder = (ShowTransactionsArrayAdapter.ViewHolder) convertView.getTag();
            holder.Populate(transaction, position);
            // The highlight matches the same rows as RefreshView's search and clears the ids after
            // the first hit, so recycled rows do not animate again. RefreshView's selection search
            // runs synchronously before the list lays out, so it still sees the ids before this
            // clears them.
            if ((selectedScheduledId == transaction.getId() && selectedParentScheduledId == transaction.getScheduledId()) || selectedParentScheduledId == transaction.getId()) {
                selectedScheduledId = -1;
                selectedParentScheduledId = -1;
                Utils.startAnimationChangeColor(convertView.findViewById(R.id.item), Color.WHITE, context.getResources().getColor(R.color.default_galrebex_color));
            }

            return convertView;
        }

        /**
         * Caches one row's views and fills them from a Transaction. At bind time it reads the
         * fragment's TAB_TYPE, ModeDevice, TransactionId and trans.
         */
        class ViewHolder {
            public TextView AmountLabel;
            public TextView DateLabel;
            public TextView NameLabel;
            public ImageView imgSettlementStatus;
            public TextView CatLabel;
            public LinearLayout ColorPanel;
            public LinearLayout llitem;
            public ImageView imgType;
            public ImageView btnMenu;
            public LinearLayout llMenu;

            public ViewHolder(View base) {
                AmountLabel = (TextView) base.findViewById(R.id.tvTransAmount);
                DateLabel = (TextView) base.findViewById(R.id.tvTransDate);
                NameLabel = (TextView) base.findViewById(R.id.tvTransName);
                imgSettlementStatus = (ImageView) base.findViewById(R.id.imgSettlementStatus);
                CatLabel = (TextView) base.findViewById(R.id.tvTransCat);
                ColorPanel = (LinearLayout) base.findViewById(R.id.TransactionColorPanel);
                llitem = (LinearLayout) base.findViewById(R.id.item);
                llMenu = (LinearLayout) base.findViewById(R.id.llMenu);
                btnMenu = (ImageView) base.findViewById(R.id.btnMenu);
                imgType = (ImageView) base.findViewById(R.id.imgType);

                NameLabel.setTypeface(BaseActivity.font_yekan);
                AmountLabel.setTypeface(BaseActivity.font_yekan);
                DateLabel.setTypeface(BaseActivity.font_yekan);
                CatLabel.setTypeface(BaseActivity.font_yekan);

            }


            /**
             * Sets every field on each call, because a recycled row still shows the previous
             * item's values.
             */
            public void Populate(Transaction model, int position) {
                if (TAB_TYPE == BaseActivity.STRANSACTION_PARDAKHTI_TYPE) {
                    imgType.setImageResource(R.drawable.img_transaction_sign_expense);
                } else if (TAB_TYPE == BaseActivity.STRANSACTION_DARYAFTI_TYPE) {
                    imgType.setImageResource(R.drawable.img_transaction_sign_income);
                }


                // Tablets get a per-row menu. The row id and position are stored in view tags, and
                // the click listener reads the tags when clicked, so it uses whatever item the
                // recycled row is bound to at that moment.
                if (ModeDevice == BaseActivity.MODE_TABLET) {

                    llitem.setTag(model.getId());
                    llMenu.setTag(position);

                    // The selected state is recomputed on each bind, so calling
                    // notifyDataSetChanged after TransactionId changes moves the highlight.
                    if (model.getId() == TransactionId)
                        llitem.setSelected(true);
                    else
                        llitem.setSelected(false);

                    llMenu.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final long id = Long.valueOf(llitem.getTag().toString());
                            int position = Integer.valueOf(llMenu.getTag().toString());
                            if (TAB_TYPE == BaseActivity.STRANSACTION_PARDAKHTI_TYPE)
                                Act_ScheduledTransaction.PositionScheduledListExpense = position;
                            else if (TAB_TYPE == BaseActivity.STRANSACTION_DARYAFTI_TYPE)
                                Act_ScheduledTransaction.PositionScheduledListIncome = position;
                            // The position is saved first so the list returns to this row after
                            // the menu action refreshes it.
                            ShowListMenu(btnMenu, TAB_TYPE, llitem, id);
                        }
                    });

                }

                llitem.setBackgroundResource(R.drawable.lst_row_bg);


                String stransamount;
                // parseLong throws if the stored amount is not a plain integer string. For
                // example, 2500000 is shown as 2,500,000 followed by the currency unit.
                long amount = Long.parseLong(model.getAmount());
                stransamount = String.format(Locale.US, "%,d", amount) + " " + BaseActivity.CurencyUnit;
                AmountLabel.setText(stransamount);

                // Type 0 gets one colour and any other type the other; an amount of 0 overrides
                // both with black. The type is read from trans at this position, which is the list
                // this adapter holds.
                int result = trans.get(position).getType();
                AmountLabel.setTextColor(Color.BLACK);
                if (result == 0) {

                    AmountLabel.setTextColor(Color.parseColor("#e31500"));

                } else {
                    AmountLabel.setTextColor(Color.parseColor("#51bf0e"));
                }

                if (amount == 0)
                    AmountLabel.setTextColor(Color.BLACK);
                Calendar calendar = Calendar.getInstance();
                // The date is stored as epoch milliseconds in a string and is converted to a
                // Persian date for display.
                calendar.setTimeInMillis(Long.valueOf(model.getDate()));
                CivilDate civilDate = new CivilDate();
                civilDate.setCalendar(calendar);
                PersianDate shamsi = DateConverter.civilToPersian(civilDate);
                String str = "";
                // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). Value 7 is folded to
                // index 0, so Saturday uses arrWeek[0] and Sunday uses arrWeek[1].
                int daynumber = calendar.get(Calendar.DAY_OF_WEEK);
                if (daynumber == 0 || daynumber == 7)
                    str = arrWeek[0];
                else
                    str = arrWeek[daynumber];
                DateLabel.setText(str + " " + shamsi.getDayOfMonth() + " " + shamsi.getMonthName() + " " + shamsi.getYear());
                NameLabel.setText(model.getName());


                // This is the rolled-up settlement value from RefreshView. A value of 0 hides the
                // img_transaction_not_paid icon; any other value shows it.
                int flag = trans.get(position).getSettlement();
                if (flag == 0)
                    imgSettlementStatus.setVisibility(View.INVISIBLE);



                else {
                    imgSettlementStatus.setImageResource(R.drawable.img_transaction_not_paid);
                    imgSettlementStatus.setVisibility(View.VISIBLE);
                }

                // A null or empty category name hides the label with INVISIBLE rather than GONE,
                // so the label keeps its space in the row.
                if (model.getCatName() != null && !model.getCatName().equals("")) {
                    CatLabel.setText(model.getCatName());
                    CatLabel.setVisibility(View.VISIBLE);
                } else {
                    CatLabel.setVisibility(View.INVISIBLE);
                }

                if (model.getCatColor() != null && !model.getCatColor().equals("")) {
                    // The category colour is stored as a decimal integer string and used directly
                    // as a colour int. Integer.valueOf throws if the string holds anything else.
                    ColorPanel.setBackgroundColor(Integer.valueOf(model.getCatColor()));
                    ColorPanel.setVisibility(View.VISIBLE);
                } else {
                    ColorPanel.setVisibility(View.INVISIBLE);
                }

            }
        }

    }

    /**
     * Adapter for the tablet popup menu. Each row shows its label and an icon chosen by position.
     */
    private class CustomMenuAdapter extends ArrayAdapter<String> {
        List<String> array;

        private CustomMenuAdapter(Activity context, int textViewResourceId, List<String> objects) {
            super(context, textViewResourceId, objects);
            array = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String item = getItem(position);

            Holder holder = null;
            if (convertView == null) {
                LayoutInflater inflater = mActivity.getLayoutInflater();
                convertView = inflater.inflate(R.layout.item_custom_popup, null);

                holder = new Holder(convertView);
                convertView.setTag(holder);
            } else
                holder = (Holder) convertView.getTag();


            holder.Populate(item, position);


            return convertView;
        }

        class Holder {
            public TextView Label;
            public ImageView imgItem;

            public Holder(View base) {

                imgItem = (ImageView) base.findViewById(R.id.imgItem);
                Label = (TextView) base.findViewById(R.id.tvLabel);
                Label.setTypeface(BaseActivity.font_yekan);
            }


            public void Populate(String model, int position) {


                Label.setText(model);
                // Positions 0 to 3 follow the order edit, settlement, delete, archive built in
                // ShowListMenu. Any other position keeps the icon the recycled row already had.
                if (position == 0)
                    imgItem.setImageResource(R.drawable.ic_slidemenu_edit);
                if (position == 1)
                    imgItem.setImageResource(R.drawable.ic_slidemenu_settlement);
                if (position == 2)
                    imgItem.setImageResource(R.drawable.ic_slidemenu_delete);
                if (position == 3)
                    imgItem.setImageResource(R.drawable.archive_icon);


            }
        }

    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives the id of the schedule to show. RefreshView and the tab listener pass -3 when
         * the list is empty.
         */
        public void onFragmentInteraction(long transactionId);
    }

    /**
     * Handles results from screens this fragment started. Result code 1 is accepted alongside
     * RESULT_OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == ADD_SCHEDULED_TRANSACTION_REQUEST_CODE) {
            if (resultCode == 1 || resultCode == Activity.RESULT_OK) {

                RefreshView(TAB_TYPE);

            }

        } else if (requestCode == EDIT_SCHEDULED_TRANSACTION_REQUEST_CODE) {
            if (resultCode == 1 || resultCode == Activity.RESULT_OK) {
                RefreshView(TAB_TYPE);
                // After an edit from the tablet popup, the host is notified only if the edited id
                // is the current TransactionId. TempTransactionId is then reset so a later result
                // does not match again.
                if (ModeDevice == BaseActivity.MODE_TABLET) {
                    if (TempTransactionId == TransactionId) {
                        mListener.onFragmentInteraction(TransactionId);
                        TempTransactionId = 0;
                    }
                }

            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast makes attaching to a host without the listener fail at once with a descriptive
        // ClassCastException.
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        // The rest of the class uses mActivity as the context for db, inflation, toasts and
        // starting screens.
        mActivity = activity;

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference on detach.
        mListener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the last delete dialog, if one was created. The archive dialog is held only in
        // a local variable and is not dismissed here.
        if (dialog != null) {
            dialog.dismiss();
        }

    }
    /**
     * Returns this same instance.
     */
    public ScheduleTransactionListFragment getFragment(){
        return this;
    }
}
