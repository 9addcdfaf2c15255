/*
 * Loads transactions according to the mode and filters read in onCreate, sorts them newest first,
 * and shows them with an income and outcome footer. RefreshView is the one reload path:
 * LoadTransactions queries and filters with the database open, the type filter and sort follow,
 * then the static trans and the day groups are replaced and fresh adapters are set. A row click
 * opens its actions, and RunAction starts an edit, settle, map or pictures screen or the delete
 * dialog. Edits and deletes end in another RefreshView and a listener call. onCreate must run
 * before onCreateView.
 */
package com.galrebex.accounting.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.legacy.app.ActionBarDrawerToggle;

import com.galrebex.accounting.Act_Add_Check;
import com.galrebex.accounting.Act_Add_Transaction;
import com.galrebex.accounting.Act_Map;
import com.galrebex.accounting.Act_TransactionPictures;
import com.galrebex.accounting.Act_Transactions;
import com.galrebex.accounting.BaseActivity;
import com.galrebex.accounting.R;
import com.galrebex.accounting.common.Category;
import com.galrebex.accounting.common.GroupTransaction;
import com.galrebex.accounting.common.PositionManager;
import com.galrebex.accounting.common.ServiceTools;
import com.galrebex.accounting.common.Tag;
import com.galrebex.accounting.common.Transaction;
import com.galrebex.accounting.datewidget.Utils;
import com.galrebex.accounting.datewidget.util.cal.CivilDate;
import com.galrebex.accounting.datewidget.util.cal.DateConverter;
import com.galrebex.accounting.datewidget.util.cal.PersianDate;
import com.galrebex.accounting.libs.DrawerMenuView;
import com.galrebex.accounting.storage.DbAdapter;
import com.galrebex.accounting.widget.AnimatedExpandableListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The transaction list shown by Act_Transactions and, as the detail pane, by Act_Main,
 * Act_Budgetlist, Act_ScheduledTransaction and the tablet reports (FragmentReportWith*). What is
 * listed depends on __Key_Mode in the arguments: an account's rows (0, the view mode), one
 * schedule's pages, the rows picked on the map, a budget's spending, or a date range filtered by
 * category / sub-category / type / tags. Phones show a flat list (lstTransactions) whose row
 * actions open in the left drawer; tablets show the rows grouped by day (lstExpandTransactions)
 * with the actions in a popup. The views and the listed rows are static, because the hosts drive
 * them directly (multi-select, drawer, popup re-anchoring after rotation).
 */
public class TransactionListFragment extends Fragment {

    public static DrawerMenuView dmView;
    public static AnimatedExpandableListView lstExpandTransactions;
    public static ListView lstTransactions;
    public static DrawerLayout mDrawerLayout;
    public static LinearLayout mDrawerLeft;
    public static ActionBarDrawerToggle mDrawerToggle;
    /**
     * The drawer this instance built. onDestroyView compares it with the shared mDrawerLayout, so
     * only the instance that last filled the static view fields clears them.
     */
    private DrawerLayout ownDrawer;
    /**
     * Zoom of the map the rows were picked on (extra "ZoomLevel"), handed back to the map report
     * when the list closes.
     */
    public static double mZoomLevelMap;
    /**
     * true while the phone list shows its check boxes (Act_Transactions' "select" menu item).
     */
    public static boolean SeletableStatus = false;
    /**
     * The listed rows in list order; row i of lstTransactions shows trans.get(i).
     */
    public static List<Transaction> trans = new ArrayList<>();
    /**
     * Static, so the value onCreate sets is seen by every instance, including those created
     * without arguments.
     */
    public static int TRANSACTIONS_MODE;

    /**
     * Range bounds, in the same milliseconds as the row dates LoadTransactions compares them with;
     * a host can move them with the setters and then call RefreshView.
     */
    protected long StartDate;
    protected long EndDate;
    /**
     * "mode_report" (or __Key_ModDate): MODE_RangeDate when a fixed date range is listed.
     */
    protected int Mode_Report = -1;

    /**
     * onActivityResult reloads only for this request code with result 1.
     */
    private static final int ADD_TRANSACTION_REQUEST_CODE = 2;
    /**
     * Action codes in the order ActionsFor adds them, which is also the order they appear in the
     * drawer or popup.
     */
    private static final int ACTION_EDIT = 0;
    private static final int ACTION_SETTLE = 1;
    private static final int ACTION_DELETE = 2;
    private static final int ACTION_LOCATION = 3;
    private static final int ACTION_PICTURES = 4;

    /**
     * Starts as phone. onCreate sets it from R.bool.isTablet and then from MODE_DEVICE in the
     * arguments when that key is present, so the argument wins.
     */
    private int ModeDevice = BaseActivity.MODE_PHONE;
    /**
     * -1 means the id was not given. The account branch of LoadTransactions only needs it to
     * differ from -1, while the date-and-category mode ignores any value of 0 or less.
     */
    private long AccountId = -1;
    private long ScheduleId = -1;
    private long SearchId = -1;
    private long CategoryId = -1;
    private long SubCategoryId = -1;
    private int TypeFilter = -1;
    /**
     * The income/outcome choice made in dmView: -1 all, otherwise INCOME_TYPE or OUTCOME_TYPE.
     */
    private int TypeView = -1;
    /**
     * Row ids for the map mode, kept as strings and parsed with toLong when the rows are loaded.
     */
    private ArrayList<String> PointIds = new ArrayList<>();
    /**
     * Tag filter: a row passes if it carries at least one of these tags; an empty list turns the
     * filter off.
     */
    private ArrayList<Tag> Tags = new ArrayList<>();

    private Activity mActivity;
    private DbAdapter db;
    private OnFragmentInteractionTransactionListener mListener;
    private TextView tvSumOfAll, tvFooterMessage;
    private ShowTransactionsArrayAdapter listAdapter;
    private ExpandListAdapter expandAdapter;
    /**
     * Day groups built from the sorted rows by GroupByDay; the expandable adapter and the child
     * click listener index into this list.
     */
    private List<GroupTransaction> groups = new ArrayList<>();
    private ListPopupWindow popupwindow;
    private AlertDialog dialogDelete;

    public TransactionListFragment() {
    }

    /**
     * The bundle is copied, so the caller's extras are not changed; null is accepted.
     */
    public static TransactionListFragment newInstance(int modeDevice, Bundle bundle) {
        TransactionListFragment fragment = new TransactionListFragment();
        Bundle args = bundle != null ? new Bundle(bundle) : new Bundle();
        // Written after the copy, so it replaces any MODE_DEVICE the caller's bundle held.
        args.putInt(BaseActivity.MODE_DEVICE, modeDevice);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A context that is not an Activity leaves mActivity null, and onCreate then falls back to
        // getActivity.
        if (context instanceof Activity)
            mActivity = (Activity) context;
        // Only some hosts want to hear about changes (Act_Budgetlist, Act_Main).
        if (context instanceof OnFragmentInteractionTransactionListener)
            mListener = (OnFragmentInteractionTransactionListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onDestroyView() {
        // Only the views of this instance are released; another page may own the shared fields.
        if (ownDrawer != null && mDrawerLayout == ownDrawer) {
            dmView = null;
            lstExpandTransactions = null;
            lstTransactions = null;
            mDrawerLayout = null;
            mDrawerLeft = null;
            mDrawerToggle = null;
        }
        // Cleared in every case, so a later comparison never matches a drawer from an earlier
        // view.
        ownDrawer = null;
        super.onDestroyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mActivity == null)
            mActivity = getActivity();
        if (db == null && mActivity != null)
            db = new DbAdapter(mActivity);
        if (mActivity != null)
            ModeDevice = mActivity.getResources().getBoolean(R.bool.isTablet) ? BaseActivity.MODE_TABLET : BaseActivity.MODE_PHONE;

        Bundle args = getArguments();
        // The week and month report pages are created without arguments; they keep the shared
        // TRANSACTIONS_MODE of the day page.
        if (args == null)
            return;
        if (args.containsKey(BaseActivity.MODE_DEVICE))
            ModeDevice = args.getInt(BaseActivity.MODE_DEVICE);
        // Absent keys give -1 for the ids and the type, and 0 for the dates. A bundle with only
        // __Key_Mode therefore has no account, no category and no range.
        TRANSACTIONS_MODE = args.getInt(BaseActivity.__Key_Mode, 0);
        AccountId = args.getLong(BaseActivity.__Key_Account_Id, -1);
        ScheduleId = args.getLong(BaseActivity.__Key_Id, -1);
        SearchId = args.getLong(BaseActivity.__Key_Search_Id, -1);
        StartDate = args.getLong(BaseActivity.__Key_Start_Date, 0);
        EndDate = args.getLong(BaseActivity.__Key_End_Date, 0);
        CategoryId = args.getLong(BaseActivity.__Key_CategoryID, -1);
        SubCategoryId = args.getLong(BaseActivity.__Key_SubCategoryID, -1);
        TypeFilter = args.getInt(BaseActivity.__Key_Type, -1);
        // "mode_report" wins when both keys are present.
        if (args.containsKey("mode_report"))
            Mode_Report = args.getInt("mode_report");
        else if (args.containsKey(BaseActivity.__Key_ModDate))
            Mode_Report = args.getInt(BaseActivity.__Key_ModDate);
        if (args.containsKey(BaseActivity.__Key_Array_Point_Map)) {
            ArrayList<String> ids = args.getStringArrayList(BaseActivity.__Key_Array_Point_Map);
            if (ids != null)
                PointIds = ids;
        }
        if (args.containsKey("ZoomLevel"))
            mZoomLevelMap = args.getFloat("ZoomLevel");
        if (args.containsKey("currentTags")) {
            ArrayList<Tag> tags = args.getParcelableArrayList("currentTags");
            if (tags != null)
                Tags = tags;
        }
        // The flag is static, so a new instance with arguments hides the check boxes for every
        // page that reads it.
        SeletableStatus = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the whole tree without XML: a DrawerLayout whose content holds both lists, the
        // footer and the bottom filter menu, plus a 260 dp left drawer for row actions. Both lists
        // are always created; only their visibility depends on the device.
        Context ctx = getActivity();

        DrawerLayout drawer = new DrawerLayout(ctx);
        drawer.setId(R.id.drawer_layout);
        drawer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        FrameLayout content = new FrameLayout(ctx);
        LinearLayout main = new LinearLayout(ctx);
        main.setOrientation(LinearLayout.VERTICAL);

        lstTransactions = new ListView(ctx);
        lstTransactions.setId(R.id.lstTransactionsList);
        // Zero height with weight 1: the two lists share the space above the footer, and because
        // one of them is GONE the other takes all of it.
        main.addView(lstTransactions, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        lstExpandTransactions = new AnimatedExpandableListView(ctx);
        lstExpandTransactions.setId(R.id.lstExpandTransactions);
        lstExpandTransactions.setGroupIndicator(null);
        main.addView(lstExpandTransactions, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout footer = new LinearLayout(ctx);
        footer.setOrientation(LinearLayout.VERTICAL);
        footer.setPadding(dp(8), dp(4), dp(8), dp(4));
        footer.setBackgroundColor(Color.parseColor("#eeeeee"));
        tvSumOfAll = new TextView(ctx);
        tvSumOfAll.setId(R.id.tvSumOfAll);
        tvSumOfAll.setGravity(Gravity.CENTER);
        tvSumOfAll.setTextColor(Color.DKGRAY);
        tvFooterMessage = new TextView(ctx);
        tvFooterMessage.setId(R.id.tvFooterMessage);
        tvFooterMessage.setGravity(Gravity.CENTER);
        tvFooterMessage.setTextColor(Color.GRAY);
        footer.addView(tvSumOfAll);
        footer.addView(tvFooterMessage);
        main.addView(footer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        content.addView(main, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        dmView = new DrawerMenuView(ctx);
        dmView.setId(R.id.mainDrawerMenu);
        dmView.setOrientation(LinearLayout.HORIZONTAL);
        dmView.setBackgroundColor(Color.WHITE);
        // The three filter items set TypeView to -1, income or outcome, hide the menu and reload.
        dmView.addView(createFilterItem(getString(R.string.ByBoth), -1));
        dmView.addView(createFilterItem(getString(R.string.INCOME), BaseActivity.INCOME_TYPE));
        dmView.addView(createFilterItem(getString(R.string.OUTCOME), BaseActivity.OUTCOME_TYPE));
        content.addView(dmView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        dmView.hideMenu();

        drawer.addView(content, new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        mDrawerLeft = new LinearLayout(ctx);
        mDrawerLeft.setId(R.id.left_drawer);
        mDrawerLeft.setOrientation(LinearLayout.VERTICAL);
        mDrawerLeft.setBackgroundColor(Color.WHITE);
        mDrawerLeft.setClickable(true);
        drawer.addView(mDrawerLeft, new DrawerLayout.LayoutParams(dp(260),
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START));

        mDrawerLayout = drawer;
        ownDrawer = drawer;
        // Opening or closing the drawer sets Act_Transactions.CheckOpenMenu and invalidates the
        // options menu, so the host can rebuild its menu for the new state.
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout, R.drawable.ic_add_contact,
                R.string.AccFavorite, R.string.AccFavorite) {
            @Override
            public void onDrawerClosed(View view) {
                Act_Transactions.CheckOpenMenu = false;
                if (getActivity() != null)
                    getActivity().supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                Act_Transactions.CheckOpenMenu = true;
                if (getActivity() != null)
                    getActivity().supportInvalidateOptionsMenu();
            }
        };
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        // Opened only from a row click, never by a swipe.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, mDrawerLeft);

        if (BaseActivity.font_yekan != null) {
            tvSumOfAll.setTypeface(BaseActivity.font_yekan);
            tvFooterMessage.setTypeface(BaseActivity.font_yekan);
        }
        // Today's civil date is converted to the Persian calendar. The weekday name is indexed by
        // Calendar.DAY_OF_WEEK, which runs from 1 for Sunday to 7 for Saturday.
        Calendar c = Calendar.getInstance();
        PersianDate today = DateConverter.civilToPersian(new CivilDate(c));
        tvFooterMessage.setText(getString(R.string.Today) + " " + PersianDate.weekDayName[c.get(Calendar.DAY_OF_WEEK)]
                + " " + today.getDayOfMonth() + " " + today.getMonthName() + " " + today.getYear());

        if (ModeDevice == BaseActivity.MODE_TABLET) {
            lstTransactions.setVisibility(View.GONE);
            lstExpandTransactions.setVisibility(View.VISIBLE);
        } else {
            lstTransactions.setVisibility(View.VISIBLE);
            lstExpandTransactions.setVisibility(View.GONE);
        }

        lstTransactions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions past the end of trans are ignored.
                if (position >= trans.size())
                    return;
                // In select mode a tap toggles the row's check instead of opening actions. A null
                // check counts as unchecked, so the first tap sets it to true.
                if (SeletableStatus) {
                    Transaction t = trans.get(position);
                    t.setChecked(!Boolean.TRUE.equals(t.getChecked()));
                    if (listAdapter != null)
                        listAdapter.notifyDataSetChanged();
                    ShowSum();
                    return;
                }
                ShowActions(trans.get(position), view, -1, position);
            }
        });

        // Returning true takes over group clicks, so expanding and collapsing go through the
        // animated methods instead of the default ones.
        lstExpandTransactions.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                if (lstExpandTransactions.isGroupExpanded(groupPosition))
                    lstExpandTransactions.collapseGroupWithAnimation(groupPosition);
                else
                    lstExpandTransactions.expandGroupWithAnimation(groupPosition);
                return true;
            }
        });

        lstExpandTransactions.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Positions and the row id are stored before the actions open. ChangConfig uses
                // the positions to reselect the row after a rotation, and the expand adapter uses
                // the id to mark the row.
                PositionManager.setPositionGroupExpandList(TransactionListFragment.this, groupPosition);
                PositionManager.setPositionChildExpandList(TransactionListFragment.this, childPosition);
                Transaction transaction = groups.get(groupPosition).getItems().get(childPosition);
                PositionManager.setLastTransactionIdClicked(TransactionListFragment.this, transaction.getId());
                ShowActions(transaction, v, groupPosition, childPosition);
                return true;
            }
        });

        // The first load runs here, after the static list fields point at this instance's views,
        // so RefreshView can attach the adapters.
        RefreshView();
        return drawer;
    }

    private TextView createFilterItem(String title, final int type) {
        TextView item = new TextView(getActivity());
        item.setText(title);
        item.setGravity(Gravity.CENTER);
        item.setPadding(dp(8), dp(14), dp(8), dp(14));
        item.setTextColor(Color.DKGRAY);
        if (BaseActivity.font_yekan != null)
            item.setTypeface(BaseActivity.font_yekan);
        item.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TypeView = type;
                dmView.hideMenu();
                RefreshView();
            }
        });
        return item;
    }

    public void setStartDate(long startDate) {
        StartDate = startDate;
    }

    public void setEndDate(long endDate) {
        EndDate = endDate;
    }

    /**
     * Reloads the rows for the current mode and dates and rebuilds the list. Before the view
     * exists only the rows are loaded.
     */
    public void RefreshView() {
        // The adapter is created lazily for when onCreate had no activity; with no activity at
        // all, nothing is loaded.
        if (db == null) {
            if (getActivity() == null)
                return;
            db = new DbAdapter(getActivity());
        }
        List<Transaction> loaded = LoadTransactions();

        List<Transaction> shown = new ArrayList<>();
        for (Transaction t : loaded) {
            // TypeView -1 keeps every row; otherwise only rows of that exact type stay.
            if (TypeView == -1 || t.getType() == TypeView)
                shown.add(t);
        }
        // Sorts by date, newest first; rows with the same date go by higher id first. Dates 200,
        // 100, 100 with ids 5, 7, 9 end up as (200,5), (100,9), (100,7). A date that cannot be
        // parsed counts as 0.
        Collections.sort(shown, new Comparator<Transaction>() {
            @Override
            public int compare(Transaction t1, Transaction t2) {
                long d1 = toLong(t1.getDate()), d2 = toLong(t2.getDate());
                if (d1 != d2)
                    return d1 > d2 ? -1 : 1;
                return t1.getId() > t2.getId() ? -1 : (t1.getId() < t2.getId() ? 1 : 0);
            }
        });
        // Check marks are cleared on every reload, so a selection never survives a refresh.
        for (Transaction t : shown)
            t.setChecked(false);
        trans = shown;
        groups = GroupByDay(shown);

        if (lstTransactions == null || lstExpandTransactions == null || getActivity() == null)
            return;

        // New adapters are built each time instead of notifying the old ones, because trans and
        // groups are now different list objects.
        listAdapter = new ShowTransactionsArrayAdapter(getActivity(), trans);
        lstTransactions.setAdapter(listAdapter);
        expandAdapter = new ExpandListAdapter(getActivity());
        lstExpandTransactions.setAdapter(expandAdapter);
        // Every day group starts expanded after a reload.
        for (int i = 0; i < groups.size(); i++)
            lstExpandTransactions.expandGroup(i);

        ShowSum();
        ShowSearchedRow();
    }

    /**
     * Rebuilds the list after a rotation and puts back the row the last popup was opened from.
     */
    public void ChangConfig() {
        if (lstExpandTransactions == null || lstTransactions == null || getActivity() == null)
            return;
        // Only adapters that RefreshView has already built are reattached; nothing is reloaded, so
        // the rows stay as they were at the last refresh.
        if (expandAdapter != null) {
            lstExpandTransactions.setAdapter(expandAdapter);
            for (int i = 0; i < groups.size(); i++)
                lstExpandTransactions.expandGroup(i);
            int group = PositionManager.getPositionGroupExpandList(this);
            int child = PositionManager.getPositionChildExpandList(this);
            // The stored positions are range-checked because the groups may have shrunk since they
            // were recorded.
            if (group >= 0 && group < groups.size() && child >= 0 && child < groups.get(group).getItems().size())
                lstExpandTransactions.setSelectedChild(group, child, true);
        }
        if (listAdapter != null) {
            // The first visible row is read before setAdapter and restored after it, so the flat
            // list keeps its scroll position.
            int first = lstTransactions.getFirstVisiblePosition();
            lstTransactions.setAdapter(listAdapter);
            lstTransactions.setSelection(first);
        }
    }

    /**
     * The hosts forward request 2 with result 1 (a row was edited in Act_Add_Transaction).
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ADD_TRANSACTION_REQUEST_CODE && resultCode == 1) {
            RefreshView();
            // Hosts without the listener still get the reload; only the notification is skipped.
            if (mListener != null)
                mListener.onFragmentTransactionInteraction();
        }
    }

    /**
     * Each mode picks its source rows in one branch. The end-of-range cut, the tag filter and the
     * category-name fill then run over whatever was picked. The database stays open throughout and
     * is closed in finally, even if a query throws.
     */
    private List<Transaction> LoadTransactions() {
        List<Transaction> result = new ArrayList<>();
        db.open();
        try {
            if (TRANSACTIONS_MODE == BaseActivity.TRANSACTIONS_MODE_FILTER_BY_SCHEDULED_TRANSACTION) {
                addAll(result, db.GetAllScheduledTransactionPages(ScheduleId));
            } else if (TRANSACTIONS_MODE == BaseActivity.TRANSACTIONS_MODE_FILTER_BY_MAP) {
                // An id that is not a number becomes 0; a row is kept only if GetTransaction
                // returns one with an id above 0.
                for (String id : PointIds) {
                    Transaction t = db.GetTransaction(toLong(id));
                    if (t != null && t.getId() > 0)
                        result.add(t);
                }
            } else if (TRANSACTIONS_MODE == BaseActivity.TRANSACTIONS_MODE_BUDGET) {
                for (Transaction t : nonNull(db.FilterTransactionByDate(StartDate, EndDate))) {
                    // Budget rows are outcome rows that are not transfer halves and belong to
                    // CategoryId, and also to SubCategoryId when that id is positive.
                    if (t.getType() == BaseActivity.OUTCOME_TYPE && !isTransferRow(t)
                            && t.getCategoryId() == CategoryId
                            && (SubCategoryId <= 0 || t.getSubCategoryId() == SubCategoryId))
                        result.add(t);
                }
            } else if (TRANSACTIONS_MODE == BaseActivity.TRANSACTIONS_MODE_FILTER_BY_DATE_AND_CATEGORY) {
                for (Transaction t : nonNull(db.FilterTransactionByDate(StartDate, EndDate))) {
                    if (isTransferRow(t))
                        continue;
                    // In this mode each id of 0 or less is ignored; with all three unset, every
                    // non-transfer row in the range is listed.
                    if (CategoryId > 0 && t.getCategoryId() != CategoryId)
                        continue;
                    if (SubCategoryId > 0 && t.getSubCategoryId() != SubCategoryId)
                        continue;
                    if (AccountId > 0 && t.getAccountFrom() != AccountId)
                        continue;
                    result.add(t);
                }
            } else if (TRANSACTIONS_MODE == BaseActivity.TRANSACTIONS_MODE_FILTER_BY_DATE_AND_CATEGORY_ONLY_AND_TYPE) {
                // The category itself, without a sub-category.
                for (Transaction t : nonNull(db.FilterTransactionByDate(StartDate, EndDate))) {
                    // TypeFilter -1 accepts both income and outcome rows.
                    if (!isTransferRow(t) && t.getCategoryId() == CategoryId && t.getSubCategoryId() <= 0
                            && (TypeFilter == -1 || t.getType() == TypeFilter))
                        result.add(t);
                }
            } else if (TRANSACTIONS_MODE == BaseActivity.TRANSACTIONS_MODE_FILTER_BY_DATE_AND_SUBCATEGORY_AND_TYPE) {
                // __Key_CategoryID carries the sub-category id here.
                for (Transaction t : nonNull(db.FilterTransactionByDate(StartDate, EndDate))) {
                    if (!isTransferRow(t) && t.getSubCategoryId() == CategoryId
                            && (TypeFilter == -1 || t.getType() == TypeFilter))
                        result.add(t);
                }
            } else if (AccountId != -1) {
                // 0 (an account's list) and the view mode of the search.
                addAll(result, db.GetAllTransactionsFromAccount(AccountId));
            }

            // The date modes list [StartDate, EndDate): a row exactly at EndDate belongs to the next
            // period.
            if (TRANSACTIONS_MODE == BaseActivity.TRANSACTIONS_MODE_BUDGET
                    || TRANSACTIONS_MODE == BaseActivity.TRANSACTIONS_MODE_FILTER_BY_DATE_AND_CATEGORY
                    || TRANSACTIONS_MODE == BaseActivity.TRANSACTIONS_MODE_FILTER_BY_DATE_AND_CATEGORY_ONLY_AND_TYPE
                    || TRANSACTIONS_MODE == BaseActivity.TRANSACTIONS_MODE_FILTER_BY_DATE_AND_SUBCATEGORY_AND_TYPE) {
                List<Transaction> inRange = new ArrayList<>();
                for (Transaction t : result)
                    if (EndDate <= StartDate || toLong(t.getDate()) < EndDate)
                        inRange.add(t);
                result = inRange;
            }

            if (Tags.size() > 0) {
                List<Transaction> tagged = new ArrayList<>();
                for (Transaction t : result) {
                    // One tag query per row, made while the database is still open.
                    if (hasAnyTag(db.getTagsWithTransactionId(t.getId())))
                        tagged.add(t);
                }
                result = tagged;
            }

            // Category name and colour, for rows loaded without them.
            for (Transaction t : result) {
                // Only rows with an empty category name and a positive category id trigger a
                // lookup; a missing category leaves the row unchanged.
                if ((t.getCatName() == null || t.getCatName().length() == 0) && t.getCategoryId() > 0) {
                    Category category = db.GetCategory(t.getCategoryId());
                    if (category != null) {
                        t.setCatName(category.getName());
                        t.setCatColor(category.getColor());
                    }
                }
            }
        } finally {
            db.close();
        }
        return result;
    }

    /**
     * Rows are matched by tag id with equals; a row tag whose id is null never matches. Null tags
     * mean no match.
     */
    private boolean hasAnyTag(List<Tag> rowTags) {
        if (rowTags == null)
            return false;
        for (Tag rowTag : rowTags)
            for (Tag tag : Tags)
                if (rowTag.getTagId() != null && rowTag.getTagId().equals(tag.getTagId()))
                    return true;
        return false;
    }

    /**
     * A half of a transfer (root, incoming row or wage): an ordinary row linked to another one.
     */
    private static boolean isTransferRow(Transaction t) {
        // Any ScheduledId other than -1 counts, including the -2 that DeleteTransaction treats as
        // a transfer root.
        return t.getTransactionMode() == 0 && t.getScheduledId() != -1;
    }

    private static List<Transaction> nonNull(List<Transaction> list) {
        return list != null ? list : new ArrayList<Transaction>();
    }

    private static void addAll(List<Transaction> to, List<Transaction> from) {
        if (from != null)
            to.addAll(from);
    }

    private static long toLong(String value) {
        // Null, blank or non-numeric text yields 0 instead of an exception: " 1500 " gives 1500,
        // "12.5" gives 0.
        try {
            return Long.parseLong(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Starts a new group only when a row's day text differs from the previous row's, so it relies
     * on the list being sorted by date; otherwise one day could appear as several groups. The
     * group date is the time of its first row.
     */
    private List<GroupTransaction> GroupByDay(List<Transaction> list) {
        List<GroupTransaction> result = new ArrayList<>();
        GroupTransaction current = null;
        String currentName = null;
        for (Transaction t : list) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(toLong(t.getDate()));
            String name = PersianDateText(cal, true);
            if (current == null || !name.equals(currentName)) {
                current = new GroupTransaction();
                current.setName(name);
                current.setDate(cal.getTimeInMillis());
                current.setItems(new ArrayList<Transaction>());
                result.add(current);
                currentName = name;
            }
            current.getItems().add(t);
        }
        return result;
    }

    private static String PersianDateText(Calendar cal, boolean withWeekDay) {
        CivilDate civil = new CivilDate();
        civil.setCalendar(cal);
        PersianDate pDate = DateConverter.civilToPersian(civil);
        String text = pDate.getDayOfMonth() + " " + pDate.getMonthName() + " " + pDate.getYear();
        // The weekday name comes first, for example the weekday followed by day, month name and
        // year.
        if (withWeekDay)
            text = PersianDate.weekDayName[cal.get(Calendar.DAY_OF_WEEK)] + " " + text;
        return text;
    }

    /**
     * Income and outcome of the listed rows, or the total of the ticked rows while selecting.
     */
    private void ShowSum() {
        if (tvSumOfAll == null)
            return;
        long income = 0, outcome = 0, selected = 0;
        boolean anySelected = false;
        // Every row that is not income adds to outcome. Example: income 500 and outcomes 200 and
        // 300 give income 500 and outcome 500; if only the 300 row is ticked in select mode, the
        // footer shows 300.
        for (Transaction t : trans) {
            long amount = toLong(t.getAmount());
            if (t.getType() == BaseActivity.INCOME_TYPE)
                income += amount;
            else
                outcome += amount;
            if (Boolean.TRUE.equals(t.getChecked())) {
                anySelected = true;
                selected += amount;
            }
        }
        String unit = BaseActivity.CurencyUnit != null ? BaseActivity.CurencyUnit : "";
        // The selected total replaces the two totals only while select mode is on and at least one
        // row is ticked. %,d with Locale.US groups digits, so 1500 prints as 1,500.
        if (SeletableStatus && anySelected) {
            tvSumOfAll.setText("جمع موارد انتخاب شده: " + String.format(Locale.US, "%,d", selected) + " " + unit);
        } else {
            tvSumOfAll.setText(getString(R.string.INCOME) + ": " + String.format(Locale.US, "%,d", income) + " " + unit
                    + "   " + getString(R.string.OUTCOME) + ": " + String.format(Locale.US, "%,d", outcome) + " " + unit);
        }
    }

    /**
     * Scrolls to the row the search opened this list for and flashes it once.
     */
    private void ShowSearchedRow() {
        if (SearchId == -1)
            return;
        final long id = SearchId;
        // Cleared before the search, so the scroll and flash happen only on the first refresh.
        SearchId = -1;
        if (ModeDevice == BaseActivity.MODE_TABLET) {
            for (int g = 0; g < groups.size(); g++) {
                List<Transaction> items = groups.get(g).getItems();
                for (int c = 0; c < items.size(); c++) {
                    if (items.get(c).getId() == id) {
                        lstExpandTransactions.setSelectedChild(g, c, true);
                        return;
                    }
                }
            }
        } else {
            for (int i = 0; i < trans.size(); i++) {
                if (trans.get(i).getId() == id) {
                    final int position = i;
                    lstTransactions.setSelection(position);
                    // Delayed 400 ms so the list has laid out the row after setSelection. The row
                    // view is found by subtracting the first visible position from its list
                    // position.
                    lstTransactions.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() == null)
                                return;
                            View row = lstTransactions.getChildAt(position - lstTransactions.getFirstVisiblePosition());
                            if (row != null)
                                Utils.startAnimationChangeColor(row, Color.WHITE,
                                        getResources().getColor(R.color.default_galrebex_color));
                        }
                    }, 400);
                    return;
                }
            }
        }
    }

    //region row actions

    private List<Integer> ActionsFor(Transaction t) {
        List<Integer> actions = new ArrayList<>();
        // Modes 0, 1 and 2 can be edited, and only mode 0 can be deleted. An unsettled installment
        // (mode 1, settlement not 0) gets edit and settle; a cheque (mode 2) gets edit only, plus
        // location and pictures when it has them.
        if (t.getTransactionMode() == 0 || t.getTransactionMode() == 1 || t.getTransactionMode() == 2)
            actions.add(ACTION_EDIT);
        // Settlement 0 is a settled row.
        if (t.getTransactionMode() == 1 && t.getSettlement() != 0)
            actions.add(ACTION_SETTLE);
        if (t.getTransactionMode() == 0)
            actions.add(ACTION_DELETE);
        if (t.getLatitude() != null && t.getLongitude() != null && t.getLatitude().length() > 0
                && t.getLongitude().length() > 0)
            actions.add(ACTION_LOCATION);
        // Pictures are offered when either string value is non-null, even if it is empty.
        if (t.getStrValue1() != null || t.getStrValue2() != null)
            actions.add(ACTION_PICTURES);
        return actions;
    }

    private String ActionTitle(int action) {
        switch (action) {
            case ACTION_EDIT:
                return getString(R.string.sm_edit);
            case ACTION_SETTLE:
                return getString(R.string.sm_settlement);
            case ACTION_DELETE:
                return getString(R.string.sm_delete);
            case ACTION_LOCATION:
                return "نمایش مکان";
            // The default covers ACTION_PICTURES and any other code.
            default:
                return getString(R.string.sm_transactions_gallery);
        }
    }

    private int ActionIcon(int action) {
        switch (action) {
            case ACTION_EDIT:
                return R.drawable.ic_slidemenu_edit;
            case ACTION_SETTLE:
                return R.drawable.ic_slidemenu_settlement;
            case ACTION_DELETE:
                return R.drawable.ic_slidemenu_delete;
            case ACTION_LOCATION:
                return R.drawable.ic_location_pointer;
            default:
                return R.drawable.ic_drawer_gallery;
        }
    }

    /**
     * Phones list the actions in the left drawer; tablets in a popup next to the row.
     */
    private void ShowActions(final Transaction transaction, final View row, int groupPosition, int childPosition) {
        final List<Integer> actions = ActionsFor(transaction);
        // A row with no actions opens nothing.
        if (actions.isEmpty())
            return;

        if (ModeDevice == BaseActivity.MODE_PHONE) {
            // The drawer is emptied first, so the previous row's actions do not remain.
            mDrawerLeft.removeAllViews();
            LayoutInflater inflater = getActivity().getLayoutInflater();
            for (final Integer action : actions) {
                View item = inflater.inflate(R.layout.item_custom_popup, mDrawerLeft, false);
                BindActionItem(item, action);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDrawerLayout.closeDrawer(mDrawerLeft);
                        RunAction(action, transaction, row);
                    }
                });
                mDrawerLeft.addView(item);
            }
            mDrawerLayout.openDrawer(mDrawerLeft);
        } else {
            List<String> titles = new ArrayList<>();
            for (Integer action : actions)
                titles.add(ActionTitle(action));
            popupwindow = new ListPopupWindow(getActivity());
            // The popup adapter binds each icon and title by position from the same actions list
            // that the click handler reads.
            popupwindow.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.item_custom_popup, titles) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    if (convertView == null)
                        convertView = getActivity().getLayoutInflater().inflate(R.layout.item_custom_popup, parent, false);
                    BindActionItem(convertView, actions.get(position));
                    return convertView;
                }
            });
            popupwindow.setWidth(BaseActivity.getConstant_popupListMenu(getActivity()));
            popupwindow.setAnchorView(row);
            Drawable background = getResources().getDrawable(R.drawable.popupmenu);
            popupwindow.setBackgroundDrawable(background);
            popupwindow.setModal(true);
            popupwindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    popupwindow.dismiss();
                    RunAction(actions.get(position), transaction, row);
                }
            });
            popupwindow.show();
        }
    }

    private void BindActionItem(View item, int action) {
        ImageView imgItem = (ImageView) item.findViewById(R.id.imgItem);
        TextView label = (TextView) item.findViewById(R.id.tvLabel);
        if (imgItem != null)
            imgItem.setImageResource(ActionIcon(action));
        if (label != null) {
            label.setText(ActionTitle(action));
            if (BaseActivity.font_yekan != null)
                label.setTypeface(BaseActivity.font_yekan);
        }
    }

    private void RunAction(int action, Transaction transaction, View row) {
        if (action == ACTION_DELETE) {
            DialogDelete(transaction);
            return;
        }
        if (action == ACTION_SETTLE) {
            PositionManager.setLastPopupClick(this, PositionManager.ClickEditTransaction);
            Intent intent = new Intent(getActivity(), Act_Add_Transaction.class);
            intent.putExtra(BaseActivity.__Key_Mode, BaseActivity.Mode_Edit);
            intent.putExtra(BaseActivity.__Key_Id, transaction.getId());
            intent.putExtra(BaseActivity.__Key_Form_Mode, transaction.getType());
            // Settle opens the edit screen with installment flag 5, while a plain edit of an
            // installment passes 6 at the form mode installment key.
            intent.putExtra(BaseActivity.__Key_Form_Mode_Installment, 5);
            StartPopup(intent, row, ADD_TRANSACTION_REQUEST_CODE);
            return;
        }
        if (action == ACTION_EDIT) {
            PositionManager.setLastPopupClick(this, PositionManager.ClickEditTransaction);
            Intent intent;
            if (transaction.getTransactionMode() == 2) {
                intent = new Intent(getActivity(), Act_Add_Check.class);
                intent.putExtra(BaseActivity.__Key_Mode, BaseActivity.Mode_Edit);
                intent.putExtra(BaseActivity.__Key_Id, transaction.getId());
                // Cheques open Act_Add_Check on the tab chosen by the row's type.
                intent.putExtra(BaseActivity.__Key_Type, transaction.getType() == BaseActivity.OUTCOME_TYPE
                        ? "tab_pardakhti" : "tab_daryafti");
            } else {
                intent = new Intent(getActivity(), Act_Add_Transaction.class);
                intent.putExtra(BaseActivity.__Key_Mode, BaseActivity.Mode_Edit);
                long id = transaction.getId();
                // A wage row is edited through its transfer.
                if (transaction.getTransactionMode() == 0 && transaction.getCategoryId() == -2
                        && transaction.getScheduledId() > 0)
                    id = transaction.getScheduledId();
                intent.putExtra(BaseActivity.__Key_Id, id);
                // Transfer halves open the transfer form instead of their income or outcome form.
                intent.putExtra(BaseActivity.__Key_Form_Mode, isTransferRow(transaction)
                        ? BaseActivity.TRANSFER_TYPE : transaction.getType());
                if (transaction.getTransactionMode() == 1)
                    intent.putExtra(BaseActivity.__Key_Form_Mode_Installment, 6);
            }
            StartPopup(intent, row, ADD_TRANSACTION_REQUEST_CODE);
            return;
        }
        if (action == ACTION_LOCATION) {
            PositionManager.setLastPopupClick(this, PositionManager.ClickShowLocationTransaction);
            Intent intent = new Intent(getActivity(), Act_Map.class);
            intent.putExtra(BaseActivity.TranId, transaction.getId());
            StartPopup(intent, row, -1);
            return;
        }
        // Reached only for ACTION_PICTURES, since every other action returns above.
        PositionManager.setLastPopupClick(this, PositionManager.ClickShowTransactionPictures);
        Intent intent = new Intent(getActivity(), Act_TransactionPictures.class);
        intent.putExtra(BaseActivity.TranId, transaction.getId());
        StartPopup(intent, row, -1);
    }

    /**
     * Tablets open the screen as a popup placed by the row's bounds (keys 1 to 4: left, top, width,
     * height). Started on the activity, so request 2 reaches the host, which hands it back here.
     */
    private void StartPopup(Intent intent, View row, int requestCode) {
        if (ModeDevice == BaseActivity.MODE_TABLET && row != null) {
            View anchor = row;
            HashMap<Integer, Integer> hashMap = new HashMap<>();
            hashMap.put(1, ServiceTools.getRelativeLeft(anchor));
            hashMap.put(2, ServiceTools.getRelativeTop(anchor));
            hashMap.put(3, anchor.getWidth());
            hashMap.put(4, anchor.getHeight());
            intent.putExtra(BaseActivity.__Key_TRANSPARENT, true);
            intent.putExtra(BaseActivity.__Key_First_popup_Activity, true);
            intent.putExtra(BaseActivity.__Key_hashmap_custom_layout, hashMap);
        }
        // -1 means no result is expected, so the screen starts without a request code.
        if (requestCode != -1)
            getActivity().startActivityForResult(intent, requestCode);
        else
            getActivity().startActivity(intent);
        // Tablets fade; phones slide from right to left.
        BaseActivity.setPendingTransition(ModeDevice == BaseActivity.MODE_TABLET
                ? BaseActivity.type_start_anim_fade : BaseActivity.type_start_anim_right_to_left);
    }

    private void DialogDelete(final Transaction transaction) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_delete_warning, null);
        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        TextView tvMessage = (TextView) view.findViewById(R.id.tvMessage);
        Button btnOk = (Button) view.findViewById(R.id.btnOk);
        Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
        tvTitle.setText(R.string.Message);
        tvMessage.setText(R.string.DeleteMessage);
        if (BaseActivity.font_yekan != null) {
            tvTitle.setTypeface(BaseActivity.font_yekan);
            tvMessage.setTypeface(BaseActivity.font_yekan);
            btnOk.setTypeface(BaseActivity.font_yekan);
            btnCancel.setTypeface(BaseActivity.font_yekan);
        }

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes, closes the dialog, reloads, then notifies the host, so the host sees
                // the list after the deletion.
                DeleteTransaction(transaction);
                dialogDelete.dismiss();
                RefreshView();
                if (mListener != null)
                    mListener.onFragmentTransactionInteraction();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogDelete.cancel();
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(
                new android.view.ContextThemeWrapper(getActivity(), R.style.alertDialog));
        builder.setView(view);
        dialogDelete = builder.create();
        dialogDelete.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogDelete.show();
        // Only tablets get a fixed dialog width; phones keep the default size.
        if (ModeDevice == BaseActivity.MODE_TABLET)
            dialogDelete.getWindow().setLayout(BaseActivity.getWidth_Dialog(getActivity()),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        dialogDelete.setCanceledOnTouchOutside(true);
    }

    /**
     * A single row goes alone; any half of a transfer removes the whole transfer (root, incoming
     * row and wage).
     */
    private void DeleteTransaction(Transaction transaction) {
        db.open();
        try {
            if (transaction.getScheduledId() == -1) {
                db.DeleteTransaction(transaction.getId());
                db.deleteTagWithTransactionId(transaction.getId());
            } else {
                // A ScheduledId of -2 marks the row itself as the root; any other value points at
                // the root. Deleting row 40 with ScheduledId 12 removes the tags of every page of
                // 12, then the scheduled rows of 12, then row 12 and its tags.
                long rootId = transaction.getScheduledId() == -2 ? transaction.getId() : transaction.getScheduledId();
                List<Transaction> linked = db.GetAllScheduledTransactionPages(rootId);
                if (linked != null)
                    for (Transaction t : linked)
                        db.deleteTagWithTransactionId(t.getId());
                db.DeleteScheduledTransaction(rootId);
                db.DeleteTransaction(rootId);
                db.deleteTagWithTransactionId(rootId);
            }
        } finally {
            db.close();
        }
    }

    //endregion

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    /**
     * Adapter over the same list object as trans, so changes to the rows' checks show after
     * notifyDataSetChanged.
     */
    private class ShowTransactionsArrayAdapter extends ArrayAdapter<Transaction> {

        private final List<Transaction> items;

        ShowTransactionsArrayAdapter(Context context, List<Transaction> items) {
            super(context, R.layout.lst_transactions_row, items);
            this.items = items;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null)
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.lst_transactions_row, null);
            final Transaction transaction = items.get(position);
            PopulateRow(convertView, transaction);

            CheckBox chbSelect = (CheckBox) convertView.findViewById(R.id.chbSelect);
            if (chbSelect != null) {
                // The listener is removed before setChecked, so rebinding a recycled row does not
                // fire the previous row's listener and overwrite its check.
                chbSelect.setOnCheckedChangeListener(null);
                chbSelect.setChecked(Boolean.TRUE.equals(transaction.getChecked()));
                chbSelect.setVisibility(SeletableStatus ? View.VISIBLE : View.GONE);
                chbSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        transaction.setChecked(isChecked);
                        ShowSum();
                    }
                });
            }
            return convertView;
        }
    }

    /**
     * Fills one lst_transactions_row (the same row the cheque and schedule lists use).
     */
    private void PopulateRow(View convertView, final Transaction transaction) {
        TextView AmountLabel = (TextView) convertView.findViewById(R.id.tvTransAmount);
        TextView DateLabel = (TextView) convertView.findViewById(R.id.tvTransDate);
        TextView NameLabel = (TextView) convertView.findViewById(R.id.tvTransName);
        TextView CatLabel = (TextView) convertView.findViewById(R.id.tvTransCat);
        LinearLayout ColorPanel = (LinearLayout) convertView.findViewById(R.id.TransactionColorPanel);
        ImageView imgType = (ImageView) convertView.findViewById(R.id.imgType);
        ImageView imgSettlementStatus = (ImageView) convertView.findViewById(R.id.imgSettlementStatus);
        ImageView imgLocation = (ImageView) convertView.findViewById(R.id.imgLocation);
        ImageView imgTypeTransaction = (ImageView) convertView.findViewById(R.id.imgTypeTransaction);
        LinearLayout llItem = (LinearLayout) convertView.findViewById(R.id.item);

        if (BaseActivity.font_yekan != null) {
            AmountLabel.setTypeface(BaseActivity.font_yekan);
            DateLabel.setTypeface(BaseActivity.font_yekan);
            NameLabel.setTypeface(BaseActivity.font_yekan);
            CatLabel.setTypeface(BaseActivity.font_yekan);
        }
        if (llItem != null)
            llItem.setBackgroundResource(R.drawable.lst_row_bg);

        long amount = toLong(transaction.getAmount());
        String unit = BaseActivity.CurencyUnit != null ? BaseActivity.CurencyUnit : "";
        // Amounts print with digit grouping and the currency unit; outcome rows are red and all
        // others green.
        AmountLabel.setText(String.format(Locale.US, "%,d", amount) + " " + unit);
        AmountLabel.setTextColor(transaction.getType() == BaseActivity.OUTCOME_TYPE
                ? Color.parseColor("#e31500") : Color.parseColor("#51bf0e"));

        // Plain rows and installments show income/expense signs, transfer halves the transfer signs.
        boolean plain = transaction.getScheduledId() == -1 || transaction.getTransactionMode() != 0;
        if (transaction.getType() == BaseActivity.OUTCOME_TYPE)
            imgType.setImageResource(plain ? R.drawable.img_transaction_sign_expense : R.drawable.img_transaction_sign_transfer_out);
        else
            imgType.setImageResource(plain ? R.drawable.img_transaction_sign_income : R.drawable.img_transaction_sign_transfer_in);
        // A zero amount hides the sign but keeps its space in the layout.
        imgType.setVisibility(amount == 0 ? View.INVISIBLE : View.VISIBLE);

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(toLong(transaction.getDate()));
        DateLabel.setText(PersianDateText(cal, false));

        if (transaction.getName() != null && transaction.getName().length() != 0)
            NameLabel.setText(transaction.getName());
        else if (transaction.getDescription() != null)
            NameLabel.setText(transaction.getDescription());
        else
            NameLabel.setText("");

        CatLabel.setText(transaction.getCatName() != null ? transaction.getCatName() : "");
        if (transaction.getCatColor() != null && transaction.getCatColor().length() != 0) {
            try {
                // The category colour is stored as a decimal integer string; text that cannot be
                // parsed hides the colour panel.
                ColorPanel.setBackgroundColor(Integer.valueOf(transaction.getCatColor()));
                ColorPanel.setVisibility(View.VISIBLE);
            } catch (NumberFormatException e) {
                ColorPanel.setVisibility(View.INVISIBLE);
            }
        } else {
            ColorPanel.setVisibility(View.INVISIBLE);
        }

        // Settlement 0 means settled, so the not-paid mark is hidden.
        if (transaction.getSettlement() == 0) {
            imgSettlementStatus.setVisibility(View.INVISIBLE);
        } else {
            imgSettlementStatus.setImageResource(R.drawable.img_transaction_not_paid);
            imgSettlementStatus.setVisibility(View.VISIBLE);
        }

        // These views are looked up with null checks, because the same row layout is shared with
        // other lists.
        if (imgTypeTransaction != null) {
            if (transaction.getTransactionMode() == 1)
                imgTypeTransaction.setImageResource(R.drawable.img_transaction_icon_installment);
            else if (transaction.getTransactionMode() == 2)
                imgTypeTransaction.setImageResource(R.drawable.img_transaction_icon_cheque);
            else
                imgTypeTransaction.setImageResource(R.drawable.img_transaction_icon_in_ex);
        }

        if (imgLocation != null) {
            boolean hasPlace = transaction.getLatitude() != null && transaction.getLongitude() != null
                    && transaction.getLatitude().length() > 0 && transaction.getLongitude().length() > 0;
            imgLocation.setVisibility(hasPlace ? View.VISIBLE : View.GONE);
        }
    }

    private class ExpandListAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {

        private final LayoutInflater inflater;

        ExpandListAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return groups.get(groupPosition).getItems().get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Child and group ids are their positions.
            return childPosition;
        }

        @Override
        public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView == null)
                convertView = inflater.inflate(R.layout.lst_transactions_row, null);
            Transaction transaction = groups.get(groupPosition).getItems().get(childPosition);
            PopulateRow(convertView, transaction);
            CheckBox chbSelect = (CheckBox) convertView.findViewById(R.id.chbSelect);
            if (chbSelect != null)
                chbSelect.setVisibility(View.GONE);
            // The row last acted on stays marked.
            View llItem = convertView.findViewById(R.id.item);
            if (llItem != null)
                llItem.setSelected(PositionManager.getLastTransactionIdClicked(TransactionListFragment.this) == transaction.getId());
            return convertView;
        }

        @Override
        public int getRealChildrenCount(int groupPosition) {
            return groups.get(groupPosition).getItems().size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groups.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return groups.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if (convertView == null)
                convertView = inflater.inflate(R.layout.lst_group_transaction_row, null);
            TextView NameLabel = (TextView) convertView.findViewById(R.id.NameLabel);
            ImageView imgArrow = (ImageView) convertView.findViewById(R.id.imgArrow);
            GroupTransaction group = groups.get(groupPosition);
            if (BaseActivity.font_yekan != null)
                NameLabel.setTypeface(BaseActivity.font_yekan);
            // The header shows the day text followed by the row count, for example "… (3)".
            NameLabel.setText(group.getName() + " (" + group.getItems().size() + ")");
            imgArrow.setImageResource(isExpanded ? R.drawable.ic_category_header_arrow_top
                    : R.drawable.ic_category_header_arrow_bottom);
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * Hosts that show totals next to the list implement this to hear that a row was edited or
     * deleted.
     */
    public interface OnFragmentInteractionTransactionListener {
        /**
         * Called after a row is edited or deleted and the list has already been reloaded.
         */
        void onFragmentTransactionInteraction();
    }
}
