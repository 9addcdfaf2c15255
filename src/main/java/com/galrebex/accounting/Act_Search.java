/*
 * Implements a search screen that finds a typed phrase among accounts, transactions, budgets,
 * categories, cheques, scheduled transactions and files, and shows the matches grouped in an
 * animated expandable list. Each pause in typing starts an AsyncRead task, which fills the shared
 * Search object off the UI thread; onPostExecute then runs setArray to turn those results into
 * GroupSearch entries and setAdapter to bind them. If the text changed while a task ran, another
 * task is chained for the newer text. The adapter sets the activity-level type field before it
 * builds each HolderChild, and the holder's constructor and Populate both branch on it, so those
 * calls must stay together. Tapping a result opens the matching screen or returns the chosen
 * account to the caller, and on tablets the screen behaves like a dialog that closes on a touch
 * outside its content.
 */
package com.galrebex.accounting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrebex.accounting.Enums.EnumTransactionMode;
import com.galrebex.accounting.common.Account;
import com.galrebex.accounting.common.Budget;
import com.galrebex.accounting.common.Category;
import com.galrebex.accounting.common.FilterDate;
import com.galrebex.accounting.common.GroupSearch;
import com.galrebex.accounting.common.HolderDate;
import com.galrebex.accounting.common.Search;
import com.galrebex.accounting.common.ServiceTools;
import com.galrebex.accounting.common.SubCategory;
import com.galrebex.accounting.common.Transaction;
import com.galrebex.accounting.datewidget.util.cal.CivilDate;
import com.galrebex.accounting.datewidget.util.cal.DateConverter;
import com.galrebex.accounting.datewidget.util.cal.PersianDate;
import com.galrebex.accounting.reports.ReportUtils;
import com.galrebex.accounting.storage.DbAdapter;
import com.galrebex.accounting.widget.AnimatedExpandableListView;
import com.rey.material.widget.ProgressView;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

/**
 * Screen that holds the search field, the grouped result list and the background search task; the
 * search results live in one Search instance that every search refills and setArray reads back.
 */
public class Act_Search extends BaseActivity {

    private Context mContext;
    private Activity mActivity;
    private EditText txt_search;
    private TextView tv_not_find;
    private LinearLayout ll_search;
    private ImageButton btnBack;
    /**
     * One GroupSearch per non-empty result category, in the order setArray adds them; the adapter
     * and the child click listener read this same list object, so a group position in the view is
     * an index into it.
     */
    private List<GroupSearch> lstGroupSearch;
    /**
     * Type codes used only inside this class to choose a child row layout and the HolderChild
     * branch; they need only be distinct, and type_transaction also labels the cheque and
     * scheduled groups.
     */
    private int type_transaction = 100;
    private int type_transaction_scheduled_main = 103;
    private int type_category = 104;
    private int type_account = 105;
    private int type_file = 106;
    private int type_budget = 107;
    private int type_subcategory = 108;
    /**
     * Written by getRealChildView just before it constructs a HolderChild, then read by that
     * holder's constructor and Populate; both must run right after the assignment and for the same
     * item, or views bound for one type would be filled as another.
     */
    private int type = type_account;
    private int width_dialog = 0;
    private Search search;
    private DbAdapter db;
    /**
     * The search task currently in use; a new one is created only when this is null or FINISHED,
     * or when onPostExecute chains a follow-up search for newer text.
     */
    private AsyncRead asyncRead;
    /**
     * Static, so the value is shared by every instance of the screen; onCreate overwrites it with
     * MODE_PHONE or MODE_TABLET before any listener reads it.
     */
    private static int ModeDevice = 1;
    private static int ModeTablet = 0;
    /**
     * Found inside the search menu item's action view in onCreateOptionsMenu, so it stays null
     * until the menu is created; the progress helpers check for that.
     */
    private ProgressView pbLoading;
    private AnimatedExpandableListView list_expand_search;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Device class is decided first because it controls the orientation lock here and the
        // layout choices and navigation targets later.
        super.onCreate(savedInstanceState);
        mContext = this;
        mActivity = this;

        // Phones and smaller tablets are locked to portrait, except on Android 8.0
        // (VERSION_CODES.O), where no orientation is requested; larger tablets keep free rotation.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            if (Build.VERSION.SDK_INT
                    != Build.VERSION_CODES.O) {
                setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            ModeDevice = MODE_PHONE;
        } else {
            ModeDevice = MODE_TABLET;
            if (getResources().getBoolean(R.bool.isSmallerTablet)) {
                if (Build.VERSION.SDK_INT
                        != Build.VERSION_CODES.O) {
                    setRequestedOrientation(
                            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                ModeTablet = SMALL_TABLET;
            } else {
                ModeTablet = LARGE_TABLET;
            }
        }
        // The layout must be set before init, since init looks its views up by id.
        setContentView(R.layout.activity_act_search);
        init();
        // Debounces typing: every edit schedules a delayed check, and only the last edit of a
        // quick burst actually starts a search.
        txt_search.addTextChangedListener(new TextWatcher() {
            // Time of the most recent afterTextChanged call, shared by every runnable this watcher
            // posts.
            long lastchange = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, final int count) {


            }

            @Override
            public void afterTextChanged(final Editable editable) {

                // Worked example: edits at t=0 and t=50 ms post checks for t=110 and t=160. At
                // t=110, lastchange is 50, which is not below 110-100=10, so nothing runs; at
                // t=160, 50 is below 60, so the search starts once, for the text as it is then.
                txt_search.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (lastchange < System.currentTimeMillis() - 100) {
                            // A new search starts only when no task exists yet or the previous one
                            // has FINISHED. While one is pending or running, that task searches the
                            // latest text again when it finishes. The Editable is read when the check runs, so the phrase is
                            // the content at that moment, not at the keystroke.
                            if (asyncRead == null) {
                                asyncRead = new AsyncRead(editable.toString());
                                ServiceTools.executeAsyncTask(asyncRead, new String[0]);
                            } else if (asyncRead != null && asyncRead.getStatus() == AsyncTask.Status.FINISHED) {
                                asyncRead = new AsyncRead(editable.toString());
                                ServiceTools.executeAsyncTask(asyncRead, new String[0]);
                            }
                        }
                    }

                }, 110);
                // Set after posting, so each pending runnable compares against the newest edit
                // time when it finally runs.
                lastchange = System.currentTimeMillis();

                // Only the not-found message is cleared here; the delayed check still searches for
                // the empty phrase.
                if (editable.toString().length() == 0) {
                    tv_not_find.setText("");
                }
            }
        });
        // Returning true consumes the click, so the list's built-in expand does not run on top of
        // the animated toggle.
        list_expand_search.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long id) {
                if (list_expand_search.isGroupExpanded(groupPosition)) {
                    list_expand_search.collapseGroupWithAnimation(groupPosition);
                } else {
                    list_expand_search.expandGroupWithAnimation(groupPosition);
                }
                return true;
            }
        });
        // Dispatches on the runtime class of the tapped item; every item comes from the same
        // lstGroupSearch list the adapter displays.
        list_expand_search.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long l) {
                Class<Account> accountClass = Account.class;
                // Group and child positions index lstGroupSearch directly, which is valid because
                // setAdapter always binds the adapter to this same list.
                Object obj = lstGroupSearch.get(groupPosition).getItems().get(childPosition);
                if (accountClass.isInstance(obj)) {
                    Account account = (Account) obj;
                    Intent i = new Intent();
                    // Accounts go back to the caller: accountType 1 for cash or bank, 2 for a
                    // person; any other account type leaves the extra out and sends only the id.
                    if (account.getType() == ACCOUNT_TYPE_CASH || account.getType() == ACCOUNT_TYPE_BANK) {
                        i.putExtra("accountType", 1);
                    } else if (account.getType() == ACCOUNT_TYPE_PERSON) {
                        i.putExtra("accountType", 2);
                    }
                    i.putExtra("accountId", account.getId());
                    // The result reaches whichever screen started this one for a result; the
                    // finish transition applies only on phones, by its name.
                    setResult(Activity.RESULT_OK, i);
                    finish();
                    setPendingTransition(type_back_left_to_right_just_phone);
                } else if (Transaction.class.isInstance(obj)) {
                    Transaction transaction = (Transaction) obj;
                    // A scheduled item opens the scheduled-transaction screen on tablets, or when
                    // it has no parent (scheduled id 0 or below); on phones a child occurrence
                    // opens the transaction list filtered by its parent, with its own id passed so
                    // that list can locate it.
                    if (transaction.getTransactionMode() == EnumTransactionMode.ScheduledTransaction.getValue()) {
                        if (ModeDevice == MODE_TABLET || transaction.getScheduledId() <= 0) {
                            Intent i = new Intent(Act_Search.this, Act_ScheduledTransaction.class);
                            i.putExtra(__Key_Scheduled_Id, transaction.getId());
                            i.putExtra(__Key_Scheduled_ParentId, transaction.getScheduledId());
                            i.putExtra(__Key_Type, transaction.getType());
                            startActivity(i);
                            setPendingTransition(type_start_anim_right_to_left);
                        } else {
                            Intent i = new Intent(Act_Search.this, Act_Transactions.class);
                            i.putExtra(__Key_Mode, BaseActivity.TRANSACTIONS_MODE_FILTER_BY_SCHEDULED_TRANSACTION);
                            i.putExtra(__Key_Id, transaction.getScheduledId());
                            i.putExtra(__Key_Search_Id, transaction.getId());
                            startActivity(i);
                            setPendingTransition(BaseActivity.type_start_anim_right_to_left);
                        }
                    } else if (transaction.getTransactionMode() == EnumTransactionMode.Default.getValue()) {
                        // Ordinary transactions on phones open the source account's transaction
                        // list with the item's id for locating it; on tablets the account and
                        // transaction id are returned to the caller instead.
                        if (ModeDevice == MODE_PHONE) {
                            Intent i = new Intent(Act_Search.this, Act_Transactions.class);
                            i.putExtra(__Key_Mode, BaseActivity.TRANSACTIONS_MODE_VIEW);
                            i.putExtra(__Key_Account_Id, transaction.getAccountFrom());
                            i.putExtra(__Key_Search_Id, transaction.getId());
                            startActivity(i);
                            setPendingTransition(type_start_anim_right_to_left);
                        } else {
                            Intent i = new Intent();
                            // The adapter is opened and closed around this single read, so no
                            // connection stays open across the click.
                            db.open();
                            Account account = db.GetAccount(transaction.getAccountFrom());
                            db.close();
                            // If the source account cannot be loaded, the click returns false and
                            // the screen stays as it is.
                            if (account == null)
                                return false;
                            if (account.getType() == ACCOUNT_TYPE_CASH || account.getType() == ACCOUNT_TYPE_BANK) {
                                i.putExtra("accountType", 1);
                            } else if (account.getType() == ACCOUNT_TYPE_PERSON) {
                                i.putExtra("accountType", 2);
                            }
                            i.putExtra("accountId", account.getId());
                            i.putExtra(__Key_Search_Id, transaction.getId());
                            Log.d("TTTT", transaction.getId() + "");
                            setResult(Activity.RESULT_OK, i);
                            finish();
                            setPendingTransition(type_back_left_to_right_just_phone);
                        }
                    } else if (transaction.getTransactionMode() == EnumTransactionMode.Check.getValue()) {
                        // Cheques open a tablet or phone cheque screen; the transaction's transfer
                        // mode is passed as that screen's mode, together with the id to locate.
                        Intent i;
                        if (ModeDevice == MODE_TABLET)
                            i = new Intent(Act_Search.this, Act_Checks_Tablet.class);
                        else
                            i = new Intent(Act_Search.this, Act_Checks.class);
                        i.putExtra(__Key_Search_Id, transaction.getId());
                        i.putExtra(__Key_Mode, transaction.getTransferMode());
                        startActivity(i);
                        setPendingTransition(type_start_anim_right_to_left);
                    }
                } else if (Category.class.isInstance(obj)) {
                    Category category = (Category) obj;
                    Intent i;
                    // The phone screen is the default and is replaced on tablets; both receive the
                    // category id and type.
                    i = new Intent(Act_Search.this, Act_Categories.class);
                    if (ModeDevice == MODE_TABLET)
                        i = new Intent(Act_Search.this, Act_Categories_Tablet.class);
                    i.putExtra(__Key_CategoryID, category.getId());
                    i.putExtra(__Key_Category_Type, category.getType());
                    startActivity(i);
                    setPendingTransition(type_start_anim_right_to_left);
                } else if (SubCategory.class.isInstance(obj)) {
                    SubCategory subCategory = (SubCategory) obj;
                    // A subcategory carries only its parent id, so the parent category is loaded
                    // to get the category type the categories screen needs.
                    DbAdapter dbAdapter = new DbAdapter(Act_Search.this);
                    dbAdapter.open();
                    Category category = dbAdapter.GetCategory(subCategory.getParent_Id());
                    dbAdapter.close();
                    Intent i;
                    i = new Intent(Act_Search.this, Act_Categories.class);
                    if (ModeDevice == MODE_TABLET)
                        i = new Intent(Act_Search.this, Act_Categories_Tablet.class);
                    i.putExtra(__Key_CategoryID, subCategory.getParent_Id());
                    i.putExtra(__Key_SubCategoryID, subCategory.getId());
                    i.putExtra(__Key_Category_Type, category.getType());
                    startActivity(i);
                    setPendingTransition(type_start_anim_right_to_left);
                } else if (Budget.class.isInstance(obj)) {
                    // Budgets open the budget list with the budget's id and type.
                    Budget budget = (Budget) obj;
                    Intent i = new Intent(Act_Search.this, Act_Budgetlist.class);
                    i.putExtra(BaseActivity.BUDGET_ID, budget.getId());
                    i.putExtra(BaseActivity.__Key_Type, budget.getType());
                    startActivity(i);
                    setPendingTransition(type_start_anim_right_to_left);
                } else {
                    // Any other item is a file name string, the only remaining kind in setArray's
                    // groups; the backup list opens in search mode with that name as the phrase.
                    Intent i = new Intent(Act_Search.this, Act_ListBackUp.class);
                    i.putExtra(__Key_Search, MODE_SEARCH);
                    i.putExtra(__Key_Search_value_phrase, (String) obj);
                    if (ModeDevice == MODE_TABLET)
                        i.putExtra(__Key_TRANSPARENT, true);
                    startActivity(i);
                    setPendingTransition(type_start_both_anim);
                }
                // Returns false for every handled child click, including the ones that start
                // another screen.
                return false;
            }
        });
        // On tablets the screen acts as a dialog: no action bar, its own back button, and a tap
        // outside the content closes it.
        if (ModeDevice == MODE_TABLET) {
            getSupportActionBar().hide();
            ll_search = findViewById(R.id.ll_search);
            btnBack = findViewById(R.id.btnBack);
            width_dialog = getWidth_Dialog(mContext);
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            // a touch outside every child of the dialog layout closes the screen
            ll_search.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {

                    // Only a touch-down is tested; coordinates are relative to ll_search, the same
                    // space as its children's left/top/right/bottom, so a direct bounds comparison
                    // works.
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        Rect viewRect;
                        int x = Math.round(motionEvent.getX());
                        int y = Math.round(motionEvent.getY());
                        int count = ((LinearLayout) view).getChildCount();
                        for (int i = 0; i < count; i++) {
                            View curv = ((LinearLayout) view).getChildAt(i);

                            viewRect = new Rect(curv.getLeft(), curv.getTop(), curv.getRight(), curv.getBottom());
                            // Strict comparisons mean a touch exactly on a child's edge counts as
                            // outside and closes the screen.
                            if (x > viewRect.left && x < viewRect.right
                                    && y > viewRect.top && y < viewRect.bottom) {
                                return false;
                            }
                        }
                        // Reached only when the touch lies outside every child; returning false
                        // afterwards lets the event continue normally.
                        finish();
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Must run after setContentView; the Search and DbAdapter made here live as long as the
     * activity and are reused by every search.
     */
    private void init() {
        txt_search = findViewById(R.id.txt_search);
        list_expand_search = findViewById(R.id.lstExpandSearch);
        tv_not_find = findViewById(R.id.tv_no_search);
        txt_search.setTypeface(font_yekan);
        tv_not_find.setTypeface(font_yekan);
        tv_not_find.setText("");
        lstGroupSearch = new ArrayList<>();
        search = new Search(mContext);
        db = new DbAdapter(mContext);

    }

    /**
     * Rebuilds the groups from the last search in a fixed order: accounts, transactions, budgets,
     * categories, cheques, scheduled transactions, files; empty categories add no group, so group
     * positions shift with the results.
     */
    private void setArray() {
        lstGroupSearch.clear();
        if (search.getAccount().size() != 0) {
            GroupSearch groupSearch = new GroupSearch();
            groupSearch.setName(getString(R.string.PageTitle_Accounts));
            groupSearch.setCount(search.getAccount().size());
            groupSearch.setType(type_account);
            // Each group gets its own ArrayList<Object> so items of different classes can share
            // the adapter's child list.
            groupSearch.setItems(new ArrayList<Object>(search.getAccount()));
            lstGroupSearch.add(groupSearch);
        }
        if (search.getTransaction().size() != 0) {
            GroupSearch groupSearch = new GroupSearch();
            groupSearch.setName(getString(R.string.PageTitle_Transactions));
            groupSearch.setCount(search.getTransaction().size());
            groupSearch.setType(type_transaction);
            groupSearch.setItems(new ArrayList<Object>(search.getTransaction()));
            lstGroupSearch.add(groupSearch);
        }
        // Budgets are enriched before display: each one gets its spend, remaining amount and
        // percent for its current period, with the database held open for the whole loop.
        if (search.getBudgets().size() != 0) {
            GroupSearch groupSearch = new GroupSearch();
            groupSearch.setName(getString(R.string.str_title_budgets));
            groupSearch.setCount(search.getBudgets().size());
            groupSearch.setType(type_budget);
            db.open();
            // The cast through a raw List treats every budget result as a Budget.
            for (Budget budget : (List<Budget>) (List) search.getBudgets()) {
                List<HolderDate> holderDate;
                FilterDate filterDate;
                filterDate = new FilterDate(mContext, budget.getStarttime());
                holderDate = new ArrayList<>();
                // Type 0 takes the week that FilterDate derives from the budget's start time and
                // type 1 the month; the first HolderDate gives the period bounds.
                if (budget.getType() == 0) {
                    holderDate = filterDate.getWeek();
                } else if (budget.getType() == 1) {
                    holderDate = filterDate.getMonth();
                }
                // The budget amount is stored as a decimal string and parsed as a BigInteger, so
                // large sums do not overflow.
                BigInteger amount = new BigInteger(budget.getAmount());

                // spend in the budget period
                BigInteger spend = db.getSpend(holderDate.get(0).getStartDate(),
                        holderDate.get(0).getEndDate(), budget.getCategoryId(), budget.getSubCategoryId());
                // Example: amount 2000 with spend 500 gives 25; the result feeds the progress bar
                // colour in Populate.
                int percent = getPerecent(amount, spend);
                budget.setSpend(String.valueOf(spend));
                // Remain is amount minus spend and goes negative when the budget is overspent, for
                // example 1000 - 1200 = -200.
                budget.setRemain(String.valueOf(amount.subtract(spend)));
                budget.setPercent(percent);

            }
            db.close();
            groupSearch.setItems(new ArrayList<Object>(search.getBudgets()));
            lstGroupSearch.add(groupSearch);
        }
        if (search.getCategory().size() != 0) {
            GroupSearch groupSearch = new GroupSearch();
            groupSearch.setName(getString(R.string.PageTitle_Categories));
            groupSearch.setCount(search.getCategory().size());
            groupSearch.setType(type_category);
            groupSearch.setItems(new ArrayList<Object>(search.getCategory()));
            lstGroupSearch.add(groupSearch);
        }
        // Cheques and scheduled transactions share type_transaction; rows tell them apart later by
        // the transaction's mode and scheduled id.
        if (search.getCheque().size() != 0) {
            GroupSearch groupSearch = new GroupSearch();
            groupSearch.setName(getString(R.string.PageTitle_Checks));
            groupSearch.setCount(search.getCheque().size());
            groupSearch.setType(type_transaction);
            groupSearch.setItems(new ArrayList<Object>(search.getCheque()));
            lstGroupSearch.add(groupSearch);
        }
        if (search.getScheduledTransaction().size() != 0) {
            GroupSearch groupSearch = new GroupSearch();
            groupSearch.setName(getString(R.string.PageTitle_Scheduled_Transactions));
            groupSearch.setCount(search.getScheduledTransaction().size());
            groupSearch.setType(type_transaction);
            groupSearch.setItems(new ArrayList<Object>(search.getScheduledTransaction()));
            lstGroupSearch.add(groupSearch);
        }
        if (search.getFiles().size() != 0) {
            GroupSearch groupSearch = new GroupSearch();
            groupSearch.setName(getString(R.string.PageTitle_Files));
            groupSearch.setCount(search.getFiles().size());
            groupSearch.setType(type_file);
            groupSearch.setItems(new ArrayList<Object>(search.getFiles()));
            lstGroupSearch.add(groupSearch);
        }
    }

    /**
     * Installs a new adapter on every call and expands every group so all matches are visible at
     * once; with no groups it shows the not-found message and returns null.
     */
    private ExpandListAdapter setAdapter() {
        ExpandListAdapter adapter = null;
        if (lstGroupSearch.size() > 0) {
            list_expand_search.setVisibility(View.VISIBLE);
            tv_not_find.setVisibility(View.GONE);
            tv_not_find.setText("");
            adapter = new ExpandListAdapter(mContext, lstGroupSearch);
            list_expand_search.setAdapter(adapter);
            for (int i = 0; i < lstGroupSearch.size(); i++) {
                list_expand_search.expandGroupWithAnimation(i);
            }
        } else {
            list_expand_search.setVisibility(View.GONE);
            tv_not_find.setVisibility(View.VISIBLE);
            tv_not_find.setText(getString(R.string.str_message_not_find_search));
        }
        return adapter;
    }

    /**
     * Adapter over the groups built by setArray; children are inflated fresh each time because
     * their layout depends on the item's class.
     */
    private class ExpandListAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {

        private Context mContext;
        private List<GroupSearch> arraySearch;
        private LayoutInflater inflater;

        private ExpandListAdapter(Context context, List<GroupSearch> arraySearch
        ) {
            mContext = context;
            this.arraySearch = arraySearch;
            this.inflater = LayoutInflater.from(context);
        }

        /**
         * Both positions are bounds-checked, and null comes back when either is out of range.
         */
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            GroupSearch groupSearch = null;
            if (groupPosition < arraySearch.size()) {
                groupSearch = arraySearch.get(groupPosition);
            }
            if (groupSearch != null) {
                List<Object> list = groupSearch.getItems();
                if (childPosition < list.size())
                    return list.get(childPosition);
            }
            return null;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Ids are plain positions; hasStableIds reports true even though a new search rebuilds
            // the groups and a new adapter is installed.
            return childPosition;
        }

        /**
         * convertView is not reused: the layout is chosen from the item's class, then type is set,
         * then a HolderChild is built and filled in that order.
         */
        @Override
        public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            Object obj = getChild(groupPosition, childPosition);
            HolderChild viewHolder;
            // An out-of-range child still gets a view, a blank account row, so the list always has
            // something to draw.
            if (obj == null) {
                convertView = inflater.inflate(R.layout.lst_accounts_row_search, null);
                return convertView;
            }
            if (Account.class.isInstance(obj)) {
                convertView = inflater.inflate(R.layout.lst_accounts_row_search, null);
                type = type_account;
            } else if (Transaction.class.isInstance(obj)) {
                Transaction transaction = (Transaction) obj;
                // Mode 1 with scheduled id 0 marks a parent scheduled transaction and uses the
                // scheduled row; every other transaction, including cheques and scheduled
                // occurrences, uses the expandable transaction row.
                if (transaction.getTransactionMode() == 1 && transaction.getScheduledId() == 0) {
                    convertView = inflater.inflate(R.layout.lst_scheduled_transaction_row, null);
                    type = type_transaction_scheduled_main;
                } else {
                    convertView = inflater.inflate(R.layout.layout_transaction_expand, null);
                    type = type_transaction;
                }
            } else if (Category.class.isInstance(obj)) {
                convertView = inflater.inflate(R.layout.lst_category_row_search, null);
                type = type_category;
            } else if (SubCategory.class.isInstance(obj)) {
                convertView = inflater.inflate(R.layout.lst_category_row_search, null);
                type = type_subcategory;
            } else if (Budget.class.isInstance(obj)) {
                convertView = inflater.inflate(R.layout.item_group_budget_list, null);
                type = type_budget;
            } else {
                convertView = inflater.inflate(R.layout.item_lst_backup_search, null);
                type = type_file;
            }
            // The holder reads type in its constructor, so the assignment above must come first.
            viewHolder = new HolderChild(convertView);
            viewHolder.Populate(obj);
            return convertView;
        }

        @Override
        public int getRealChildrenCount(int groupPosition) {
            GroupSearch groupSearch = null;
            if (groupPosition < arraySearch.size())
                groupSearch = arraySearch.get(groupPosition);
            if (groupSearch != null) {
                return groupSearch.getItems().size();
            } else return 0;
        }

        @Override
        public GroupSearch getGroup(int groupPosition) {
            if (groupPosition < arraySearch.size()) {
                return arraySearch.get(groupPosition);
            }
            return null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupSearch item = getGroup(groupPosition);
            // The count comes from GroupSearch.getCount, which setArray sets to the size of the
            // result list.
            int count = item != null ? item.getCount() : 0;
            HolderGroup viewHolder;
            // Group rows all share one layout, so they are recycled through the view's tag.
            if (convertView == null) {
                LayoutInflater infalInflater = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = infalInflater.inflate(R.layout.lst_group_search_row, null);
                viewHolder = new HolderGroup(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (HolderGroup) convertView.getTag();
            }

            if (item != null) {
                viewHolder.Populate(item, groupPosition, isExpanded, count);
            }
            return convertView;
        }

        @Override
        public int getGroupCount() {
            return arraySearch.size();
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        private class HolderGroup {

            private TextView NameLabel;
            private ImageView imgArrow;

            public HolderGroup(View itemView) {
                NameLabel = itemView.findViewById(R.id.NameLabel);
                imgArrow = itemView.findViewById(R.id.imgArrow);
            }

            public void Populate(GroupSearch groupSearch, int groupPosition, boolean isExpanded, int count) {

                // The header reads as the name followed by the count in brackets, for example
                // "Accounts(3)" for three matching accounts.
                NameLabel.setText(groupSearch.getName() + "(" + count + ")");
                if (isExpanded) {
                    imgArrow.setImageResource(R.drawable.ic_category_header_arrow_top);
                } else {
                    imgArrow.setImageResource(R.drawable.ic_category_header_arrow_bottom);
                }
                // The arrow is hidden for a group with no items, since there is nothing to expand.
                if (groupSearch.getItems().size() == 0) {
                    imgArrow.setVisibility(View.INVISIBLE);
                } else {
                    imgArrow.setVisibility(View.VISIBLE);
                }
            }
        }


        /**
         * Holds the view references for every child kind, grouped by prefix; only the group
         * matching type at construction is looked up, and all others stay null.
         */
        private class HolderChild {

            // holder account item
            private TextView acc_title;
            private TextView acc_amount;
            private TextView acc_status;
            private TextView acc_desc;
            private ImageView acc_img_type;
            private LinearLayout acc_img_menu;
            private LinearLayout acc_lst_account_row_layout;

            // holder transaction item
            private TextView tran_AmountLabel;
            private TextView tran_DateLabel;
            private TextView tran_NameLabel;
            private TextView tran_CatLabel;
            private LinearLayout tran_ColorPanel;
            private CheckBox tran_chbSelect;
            private ImageView tran_imgType;
            private ImageView tran_imgSettlementStatus;
            private ImageView tran_imgLocation;
            private ImageView tran_imgTypeTransaction;
            private LinearLayout tran_ll_main_transaction;

            // holder scheduled item
            private TextView sch_amount_label;
            private TextView sch_date_label;
            private TextView sch_name_label;
            private TextView sch_cat_label;
            private LinearLayout sch_color_panel;
            private String arrWeek[];
            private LinearLayout sch_llitem;
            private LinearLayout sch_ll_menu;
            private ImageView sch_btn_menu;
            private LinearLayout sch_ll_scheduled_transaction;
            private RelativeLayout sch_rel_info_layout;

            // holder budget item
            private TextView bud_tv_category_name;
            private TextView bud_tv_amount_budget;
            private ProgressBar bud_pb_remain_cost;
            private TextView bud_tv_remain_cost;
            private LinearLayout bud_ll_budgets;
            private LinearLayout bud_ll_down;
            private LinearLayout bud_ll_back;
            private LinearLayout bud_ll_item;
            private LinearLayout bud_ll_arrow;
            private LinearLayout bud_ll_content;
            private ImageView bud_img_bgCategory;
            private ImageView bud_img_arrow;
            private LinearLayout bud_ll_back_budget;
            private TextView bud_tv_date;

            // holder file item
            private TextView file_title;
            private ImageView file_img_backup;

            // holder category item
            private TextView cat_tv_name;
            private ImageView cat_img_color_panel;

            /**
             * Each branch finds the views of the layout inflated for that type, and sets fonts
             * once per row.
             */
            public HolderChild(View itemView) {
                if (type == type_account) {
                    acc_lst_account_row_layout = itemView.findViewById(R.id.lstAccountRowLayout);
                    acc_title = itemView.findViewById(R.id.tvTitle);
                    acc_amount = itemView.findViewById(R.id.tvAmount);
                    acc_status = itemView.findViewById(R.id.tvStatus);
                    acc_desc = itemView.findViewById(R.id.tvDesc);
                    acc_img_type = itemView.findViewById(R.id.imgType);
                    acc_img_menu = itemView.findViewById(R.id.imgMenu);
                } else if (type == type_transaction) {
                    tran_AmountLabel = itemView.findViewById(R.id.tvTransAmount);
                    // Selecting the label lets it scroll as a marquee when its layout asks for
                    // marquee ellipsizing.
                    tran_AmountLabel.setSelected(true);
                    tran_DateLabel = itemView.findViewById(R.id.tvTransDate);
                    tran_DateLabel.setTypeface(font_yekan);
                    tran_NameLabel = itemView.findViewById(R.id.tvTransName);
                    tran_NameLabel.setSelected(true);
                    tran_CatLabel = itemView.findViewById(R.id.tvTransCat);
                    tran_CatLabel.setTypeface(font_yekan);
                    tran_ColorPanel = itemView.findViewById(R.id.TransactionColorPanel);
                    tran_chbSelect = itemView.findViewById(R.id.chbSelect);
                    tran_imgType = itemView.findViewById(R.id.imgType);
                    tran_imgSettlementStatus = itemView.findViewById(R.id.imgSettlementStatus);
                    tran_imgLocation = itemView.findViewById(R.id.imgLocation);
                    tran_imgTypeTransaction = itemView.findViewById(R.id.imgTypeTransaction);
                    tran_ll_main_transaction = itemView.findViewById(R.id.ll_main_transaction);
                    tran_NameLabel.setTypeface(font_yekan);
                    tran_AmountLabel.setTypeface(font_yekan);
                    tran_DateLabel.setTypeface(font_yekan);
                    tran_CatLabel.setTypeface(font_yekan);
                } else if (type == type_transaction_scheduled_main) {
                    sch_amount_label = itemView.findViewById(R.id.tvTransAmount);
                    sch_date_label = itemView.findViewById(R.id.tvTransDate);
                    sch_name_label = itemView.findViewById(R.id.tvTransName);
                    sch_cat_label = itemView.findViewById(R.id.tvTransCat);
                    sch_color_panel = itemView.findViewById(R.id.TransactionColorPanel);
                    sch_llitem = itemView.findViewById(R.id.item);
                    sch_ll_menu = itemView.findViewById(R.id.llMenu);
                    sch_btn_menu = itemView.findViewById(R.id.btnMenu);
                    sch_ll_scheduled_transaction = itemView.findViewById(R.id.ll_scheduled_transaction);
                    sch_rel_info_layout = itemView.findViewById(R.id.rel_info_layout);
                    sch_name_label.setTypeface(font_yekan);
                    sch_amount_label.setTypeface(font_yekan);
                    sch_date_label.setTypeface(font_yekan);
                    sch_cat_label.setTypeface(font_yekan);
                } else if (type == type_category || type == type_subcategory) {
                    cat_tv_name = itemView.findViewById(R.id.tvCategoryName);
                    cat_img_color_panel = itemView.findViewById(R.id.imgColorPanel);
                    cat_tv_name.setTypeface(font_yekan);
                } else if (type == type_budget) {
                    bud_tv_category_name = itemView.findViewById(R.id.tvCategory);
                    bud_tv_amount_budget = itemView.findViewById(R.id.tvAmountBudget);
                    bud_pb_remain_cost = itemView.findViewById(R.id.pbRemainCost);
                    bud_tv_remain_cost = itemView.findViewById(R.id.tvRemianCost);
                    bud_ll_budgets = itemView.findViewById(R.id.llBudgtes);
                    bud_ll_down = itemView.findViewById(R.id.llDown);
                    bud_ll_back = itemView.findViewById(R.id.llBack);
                    bud_ll_item = itemView.findViewById(R.id.llItem);
                    bud_ll_arrow = itemView.findViewById(R.id.llArrow);
                    bud_ll_content = itemView.findViewById(R.id.llContent);
                    bud_img_bgCategory = itemView.findViewById(R.id.imgBgCategory);
                    bud_img_arrow = itemView.findViewById(R.id.imgArrow);
                    bud_ll_back_budget = itemView.findViewById(R.id.ll_back_budget);
                    bud_tv_date = itemView.findViewById(R.id.tvDate);
                    bud_tv_amount_budget.setTypeface(font_yekan);
                    bud_tv_remain_cost.setTypeface(font_yekan);
                    bud_tv_category_name.setTypeface(font_yekan);
                    bud_tv_date.setTypeface(font_yekan);
                    bud_tv_date.setVisibility(View.VISIBLE);
                    // The thin padding leaves a one-pixel edge around the budget card inside the
                    // search list.
                    bud_ll_back_budget.setPadding(1, 0, 1, 1);
                } else if (type == type_file) {
                    file_title = itemView.findViewById(R.id.tvName);
                    file_img_backup = itemView.findViewById(R.id.imgBackup);
                    file_title.setTextSize(14);
                    file_title.setTextColor(Color.DKGRAY);
                }
            }

            /**
             * Must be called with the same type value the constructor saw, otherwise it would
             * touch views that were never looked up.
             */
            public void Populate(Object obj) {
                if (type == type_account) {
                    Account account = (Account) obj;
                    acc_title.setText(account.getName());
                    acc_desc.setText(account.getDescription());
                    long sum = account.getSum();
                    acc_status.setText("");
                    int AccountType = account.getType();
                    int IconType = account.getTypeIcon();
                    String IconId = account.getIcon();
                    // Account type 0 shows a bank icon, 1 cash, 2 a person; for a person the sign
                    // of the balance picks the label, so -5000 shows Creditor with 5,000, 5000
                    // shows Debtor, and zero shows no status.
                    if (AccountType == 0) {
                        acc_img_type.setImageResource(R.drawable.bank);
                    } else if (AccountType == 1) {
                        acc_img_type.setImageResource(R.drawable.money);
                    } else if (AccountType == 2) {
                        acc_img_type.setImageResource(R.drawable.people);
                        if (sum < 0) {
                            acc_status.setText(getString(R.string.Creditor));
                            sum *= -1;
                            acc_img_type.setImageResource(R.drawable.img_debtor_user);
                        } else if (sum > 0) {
                            acc_status.setText(getString(R.string.Debtor));
                            acc_img_type.setImageResource(R.drawable.img_creditor_user);
                        }
                    }
                    // A custom icon replaces the type image: a bank icon index when one is stored,
                    // an icon from the app's icon array shown rounded, or an image file decoded,
                    // rounded and bounded to 50 dp.
                    if (IconType == ICON_TYPE_BANK) {
                        if (!StringUtils.isEmpty(IconId))
                            ShowIcon(acc_img_type, R.array.banksIcon, Integer.valueOf(IconId), IconType);
                    } else if (IconType == ICON_TYPE_ICON) {
                        ShowIcon(acc_img_type, R.array.Icons, Integer.valueOf(IconId), IconType);
                    } else if (IconType == ICON_TYPE_IMAGE) {
                        if (ServiceTools.ExistFile(IconId)) {
                            Bitmap bitmap = BitmapFactory.decodeFile(IconId);
                            bitmap = ServiceTools.RoundImage(bitmap);
                            final Drawable d;
                            if (bitmap != null) {
                                d = new BitmapDrawable(mContext.getResources(), bitmap);
                                d.setBounds(0, 0, ServiceTools.convertDipToPixels(mContext, 50), ServiceTools.convertDipToPixels(mContext, 50));
                                acc_img_type.setImageDrawable(d);
                            }
                        }
                    }
                    // US locale keeps the thousands separator a comma, so 1234567 becomes
                    // "1,234,567" followed by a space and the currency unit.
                    String result = String.format(Locale.US, "%,d", sum);
                    result += " " + CurencyUnit;
                    acc_amount.setText(result);
                    acc_lst_account_row_layout.setBackgroundResource(R.drawable.lst_row_bg);
                } else if (type == type_transaction) {
                    Transaction transaction = (Transaction) obj;
                    // Padding is reset because the transaction row layout is shared with other
                    // lists.
                    tran_ll_main_transaction.setPadding(0, 0, 0, 0);
                    if (transaction.getCatName() != null) {
                        tran_CatLabel.setText(transaction.getCatName());
                    } else {
                        tran_CatLabel.setText("");
                    }
                    // Selection checkboxes are not offered in search results.
                    tran_chbSelect.setVisibility(View.GONE);
                    tran_imgSettlementStatus.setVisibility(View.INVISIBLE);
                    // settlement status
                    if (transaction.getSettlement() == 0) {
                        tran_imgSettlementStatus.setVisibility(View.INVISIBLE);
                    } else {
                        tran_imgSettlementStatus.setImageResource(R.drawable.img_transaction_not_paid);
                        tran_imgSettlementStatus.setVisibility(View.VISIBLE);
                    }
                    // amount
                    long amount = Long.parseLong(transaction.getAmount());
                    String format = String.format(Locale.US, "%,d", amount)
                            + " " + CurencyUnit;
                    tran_AmountLabel.setText(format);
                    tran_AmountLabel.setTextColor(Color.BLACK);
                    // type
                    int type = transaction.getType();
                    tran_imgType.setVisibility(View.INVISIBLE);
                    if (type == 0) {
                        tran_imgType.setVisibility(View.VISIBLE);
                        // Items with scheduled id -1 or in mode 1 get the plain expense sign;
                        // others get the transfer-out sign.
                        if (transaction.getScheduledId() == -1 || transaction.getTransactionMode() == 1)
                            tran_imgType.setImageResource(R.drawable.img_transaction_sign_expense);
                        else tran_imgType.setImageResource(R.drawable.img_transaction_sign_transfer_out);
                    } else {
                        tran_imgType.setVisibility(View.VISIBLE);
                        // Same rule on the incoming side: income sign for scheduled id -1 or mode
                        // 1, transfer-in sign otherwise.
                        if (transaction.getScheduledId() == -1 || transaction.getTransactionMode() == 1)
                            tran_imgType.setImageResource(R.drawable.img_transaction_sign_income);
                        else tran_imgType.setImageResource(R.drawable.img_transaction_sign_transfer_in);
                    }
                    // A zero amount shows no direction sign at all.
                    if (amount == 0L) {
                        tran_imgType.setVisibility(View.INVISIBLE);
                    }
                    // date
                    Date date = new Date();
                    date.setTime(Long.valueOf(transaction.getDate()));
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(date);
                    CivilDate civil = new CivilDate();
                    civil.setCalendar(cal);
                    PersianDate pDate = DateConverter.civilToPersian(civil);
                    String sdate = pDate.getDayOfMonth() + " "
                            + pDate.getMonthName() + " "
                            + pDate.getYear();
                    tran_DateLabel.setText(sdate);
                    tran_DateLabel.setTextColor(Color.BLACK);
                    // name
                    if (transaction.getName().length() != 0) {
                        tran_NameLabel.setText(transaction.getName());
                    } else if (transaction.getDescription().length() != 0) {
                        tran_NameLabel.setText(transaction.getDescription());
                    }
                    // category color
                    if (transaction.getCatColor() != null && transaction.getCatColor().length() != 0) {
                        tran_ColorPanel.setBackgroundColor(Integer.valueOf(transaction.getCatColor()));
                        tran_ColorPanel.setVisibility(View.VISIBLE);
                    } else {
                        tran_ColorPanel.setVisibility(View.INVISIBLE);
                    }
                    // The mode icon view may be absent from the layout, hence the null check;
                    // modes 0, 1 and 2 map to the in/out, installment and cheque icons.
                    if (tran_imgTypeTransaction != null) {
                        if (transaction.getTransactionMode() == 0) {
                            tran_imgTypeTransaction.setImageResource(R.drawable.img_transaction_icon_in_ex);
                        } else if (transaction.getTransactionMode() == 1) {
                            tran_imgTypeTransaction.setImageResource(R.drawable.img_transaction_icon_installment);
                        } else if (transaction.getTransactionMode() == 2) {
                            tran_imgTypeTransaction.setImageResource(R.drawable.img_transaction_icon_cheque);
                        }
                    }
                    // location
                    if (transaction.getLatitude() == null || transaction.getLongitude() == null || transaction.getLatitude().length() == 0) {
                        tran_imgLocation.setVisibility(View.GONE);
                    } else if (!transaction.getLatitude().equals("") && !transaction.getLongitude().equals("")) {
                        tran_imgLocation.setVisibility(View.VISIBLE);
                    } else tran_imgLocation.setVisibility(View.GONE);
                } else if (type == type_transaction_scheduled_main) {
                    Transaction transaction = (Transaction) obj;
                    // On tablets the row menu is hidden and the info block is indented; both
                    // device classes get the thin card padding.
                    if (ModeDevice == MODE_PHONE) {
                        sch_ll_scheduled_transaction.setPadding(1, 0, 1, 1);
                    } else if (ModeDevice == MODE_TABLET) {
                        sch_ll_menu.setVisibility(View.GONE);
                        sch_rel_info_layout.setPadding(25, 0, 0, 0);
                        sch_ll_scheduled_transaction.setPadding(1, 0, 1, 1);
                    }
                    // Day names indexed by the mapping below.
                    arrWeek = getResources().getStringArray(R.array.DayOfWeekName);
                    sch_llitem.setBackgroundResource(R.drawable.lst_row_bg);
                    // amount
                    long amount = Long.parseLong(transaction.getAmount());
                    String format = String.format(Locale.US, "%,d", amount) + " " + CurencyUnit;
                    sch_amount_label.setText(format);
                    // type
                    int type = transaction.getType();
                    sch_amount_label.setTextColor(Color.BLACK);
                    // Outgoing amounts are red and incoming ones green, while a zero amount stays
                    // black whatever its direction.
                    if (type == 0) sch_amount_label.setTextColor(Color.parseColor("#e31500"));
                    else sch_amount_label.setTextColor(Color.parseColor("#51bf0e"));
                    if (amount == 0)
                        sch_amount_label.setTextColor(Color.BLACK);
                    // date
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(Long.valueOf(transaction.getDate()));
                    CivilDate civil = new CivilDate();
                    civil.setCalendar(cal);
                    PersianDate pDate = DateConverter.civilToPersian(civil);
                    String strDay;
                    // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday); 7 uses index 0
                    // and the rest use their own value, so Monday (2) reads arrWeek[2].
                    int d = cal.get(Calendar.DAY_OF_WEEK);
                    if (d == 0 || d == 7)
                        strDay = arrWeek[0];
                    else
                        strDay = arrWeek[d];
                    sch_date_label.setText(strDay + " " + pDate.getDayOfMonth() + " " + pDate.getMonthName() + " " + pDate.getYear());
                    // name
                    sch_name_label.setText(transaction.getName());
                    // category
                    if (transaction.getCatName() != null) {
                        sch_cat_label.setText(transaction.getCatName());
                        sch_cat_label.setVisibility(View.VISIBLE);
                    } else
                        sch_cat_label.setVisibility(View.INVISIBLE);
                    // category color
                    if (transaction.getCatColor() != null && transaction.getCatColor().length() != 0) {
                        sch_color_panel.setBackgroundColor(Integer.valueOf(transaction.getCatColor()));
                        sch_color_panel.setVisibility(View.VISIBLE);
                    } else
                        sch_color_panel.setVisibility(View.INVISIBLE);
                } else if (type == type_category) {
                    Category category = (Category) obj;
                    cat_tv_name.setText(category.getName());
                    // The colour panel's background must be a GradientDrawable; the category
                    // colour is a decimal ARGB integer string.
                    GradientDrawable gradientDrawable = (GradientDrawable) cat_img_color_panel.getBackground();
                    gradientDrawable.setColor(Integer.valueOf(category.getColor()));
                } else if (type == type_subcategory) {
                    SubCategory category = (SubCategory) obj;
                    cat_tv_name.setText(category.getName());
                    GradientDrawable gradientDrawable = (GradientDrawable) cat_img_color_panel.getBackground();
                    gradientDrawable.setColor(Integer.valueOf(category.getColor()));
                } else if (type == type_budget) {
                    // Amounts pass through ServiceTools.GetMoneyFormat and are shown with the
                    // currency unit; remain may be negative after overspending.
                    Budget budget = (Budget) obj;
                    bud_tv_category_name.setText(budget.getName());
                    bud_tv_amount_budget.setText(ServiceTools.GetMoneyFormat(budget.getAmount()) + " " + CurencyUnit);
                    bud_tv_remain_cost.setText(ServiceTools.GetMoneyFormat(budget.getRemain()) + " " + CurencyUnit);
                    FilterDate filterDate = new FilterDate(mContext, budget.getStarttime());
                    List<HolderDate> list = new ArrayList<>();
                    // Weekly budgets show the period as two bracketed year/month/day dates, the
                    // second being the stored end bound moved back one day.
                    if (budget.getType() == 0) {
                        list.addAll(filterDate.getWeek());
                        java.sql.Date date = new java.sql.Date(list.get(0).getStartDate());
                        CivilDate civilDate = new CivilDate(date.getTime());
                        PersianDate persianDate = DateConverter.civilToPersian(civilDate);
                        String sdate = " (" + persianDate.getYear()
                                + "/"
                                + persianDate.getMonth() +
                                "/" +
                                persianDate.getDayOfMonth() + ")";
                        // end date
                        date = new java.sql.Date(list.get(0).getEndDate());
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(date);
                        cal.add(Calendar.DAY_OF_MONTH, -1);
                        date.setTime(cal.getTimeInMillis());
                        civilDate = new CivilDate(date.getTime());
                        persianDate = DateConverter.civilToPersian(civilDate);
                        sdate += " (" + persianDate.getYear() + "/" + persianDate.getMonth() + "/" + persianDate.getDayOfMonth() + ")";
                        bud_tv_date.setText(sdate);
                    } else if (budget.getType() == 1) {
                        // Monthly budgets show the period as the Persian year and month name.
                        list.addAll(filterDate.getMonth());
                        java.sql.Date date = new java.sql.Date(list.get(0).getStartDate());
                        CivilDate civilDate = new CivilDate(date.getTime());
                        PersianDate persianDate = DateConverter.civilToPersian(civilDate);
                        String sdate = persianDate.getYear() + "  " + persianDate.getMonthName();
                        bud_tv_date.setText(sdate);
                    }
                    GradientDrawable gradientDrawable = (GradientDrawable) bud_img_bgCategory.getBackground();
                    gradientDrawable.setColor(Integer.valueOf(budget.getColor()));
                    // Later checks override earlier ones: below 70 is green, 70 to 84 yellow, 85
                    // and above red, so 90 first sets yellow and then red.
                    LayerDrawable temp = (LayerDrawable) getResources().getDrawable(R.drawable.progress_bg);
                    ScaleDrawable progressDrawable = (ScaleDrawable) temp
                            .findDrawableByLayerId(android.R.id.progress);
                    int percent = budget.getPercent();
                    if (percent < 70) {
                        progressDrawable.setColorFilter(getResources().getColor(
                                R.color.green_progress), PorterDuff.Mode.SRC_IN);
                    }
                    if (percent >= 70) {
                        progressDrawable.setColorFilter(getResources().getColor(
                                R.color.yellow_progress), PorterDuff.Mode.SRC_IN);
                    }
                    if (percent >= 85) {
                        progressDrawable.setColorFilter(getResources().getColor(
                                R.color.red_progress), PorterDuff.Mode.SRC_IN);
                    }
                    // Percent is clamped to 0..100 by getPerecent before it reaches the bar.
                    bud_pb_remain_cost.setProgress(percent);
                    bud_pb_remain_cost.setProgressDrawable(temp);
                    // Tablet rows drop the expand arrow and use the plain row background.
                    if (ModeDevice == MODE_TABLET) {
                        bud_ll_arrow.setVisibility(View.GONE);
                        bud_ll_budgets.setBackgroundResource(R.drawable.lst_row_bg);
                        bud_ll_item.setPadding(10, 0, 5, 0);
                    }
                } else if (type == type_file) {
                    // The file kind is picked by a contained extension, and the last 3 or 4
                    // characters are cut from the title, so "backup.db" shows as "backup"; a name
                    // with none of these extensions keeps the layout's default text and icon.
                    String name = (String) obj;
                    if (name.contains(".db")) {
                        file_img_backup.setImageResource(R.drawable.ic_backup);
                        file_title.setText(name.substring(0, name.length() - 3));
                    } else if (name.contains(".xls")) {
                        file_img_backup.setImageResource(R.drawable.ic_excel);
                        file_title.setText(name.substring(0, name.length() - 4));
                    } else if (name.contains(".pdf")) {
                        file_img_backup.setImageResource(R.drawable.ic_pdf);
                        file_title.setText(name.substring(0, name.length() - 4));
                    } else if (name.contains(".bak")) {
                        file_img_backup.setImageResource(R.drawable.ic_backup_iphone);
                        file_title.setText(name.substring(0, name.length() - 4));
                    }
                }
            }
        }
    }

    // ============= Show icon Item ===========================\\
    private Bitmap ShowIcon(ImageView imageView, int IconArrayId, int IconId, int IconType) {
        // IconId is an index into the typed array, and the resource id found there is loaded into
        // the view; the array is recycled right after the lookup.
        TypedArray acons = getResources().obtainTypedArray(IconArrayId);
        int b = acons.getResourceId(IconId, -1);
        acons.recycle();
        imageView.setImageResource(b);
        Drawable drawable = imageView.getDrawable();
        // Assumes the loaded drawable is a BitmapDrawable; for ICON_TYPE_ICON the shown image is
        // replaced by its rounded copy, while the unrounded bitmap is what is returned.
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        if (IconType == ICON_TYPE_ICON) {
            imageView.setImageBitmap(ServiceTools.RoundImage(bitmap));
        }
        return bitmap;
    }

    /**
     * One search per instance for the phrase captured when it is created; results are left in the
     * shared search object rather than returned.
     */
    private class AsyncRead extends AsyncTask<String, Void, Boolean> {
        private String strSearch;
        private boolean status = false;

        /**
         * Leaves strSearch null; only the phrase constructor is used in this class.
         */
        private AsyncRead() {

        }

        private AsyncRead(String strSearch) {

            this.strSearch = strSearch;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the background work; it does nothing until the menu has
            // supplied the progress view.
            showProgressBar();
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            // The phrase passes through ReportUtils.toEnglishDigit before the search, and
            // findPharse's results stay inside search until setArray reads them.
            search.findPharse(ReportUtils.toEnglishDigit(strSearch));
            // setArray runs in onPostExecute on the UI thread, including its database reads for budgets.
            status = true;
            // A cancelled task reports false, which makes the result branch show the not-found
            // state instead of results.
            if (asyncRead.isCancelled()) {
                status = false;
            }
            return status;
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            // onPostExecute already runs on the UI thread, so runOnUiThread executes this runnable
            // at once.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hildeProgressBar();
                    if (result) {
                        setArray();
                        ExpandListAdapter adapter = setAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // On failure the list is hidden and the not-found view shown, without
                        // resetting its text.
                        list_expand_search.setVisibility(View.GONE);
                        tv_not_find.setVisibility(View.VISIBLE);
                    }
                    // Catches edits made while this task ran, which the debounce skipped because
                    // the task was not finished; for example, searching "ab" while the user typed
                    // "abc" starts a follow-up search for "abc" here.
                    String current = txt_search.getText().toString();
                    if (!current.equals(strSearch)) {
                        asyncRead = new AsyncRead(current);
                        ServiceTools.executeAsyncTask(asyncRead, new String[0]);
                    }
                }
            });
        }
    }

    /**
     * Returns 0 when the amount is zero or negative, 100 when spend exceeds the amount, otherwise
     * spend*100/amount truncated; for 750 of 1000 it gives 75, for 999 of 1000 it gives 99, and
     * for 1001 of 1000 it gives 100.
     */
    public int getPerecent(BigInteger amount, BigInteger spend) {
        BigInteger bigInteger = new BigInteger("100");
        int percent = 0;
        if (amount.compareTo(BigInteger.ZERO) > 0) {
            if (amount.compareTo(spend) < 0) { // budget is out
                percent = 100;
            } else if (amount.compareTo(BigInteger.ZERO) > 0) {
                BigInteger bigInteger2 = spend.multiply(bigInteger);
                bigInteger2 = bigInteger2.divide(amount);
                percent = bigInteger2.intValue();
            }
        }
        return percent;
    }

    /**
     * Safe to call before the menu exists; it returns early while pbLoading is null.
     */
    private void showProgressBar() {
        if (pbLoading == null)
            return;
        pbLoading.setVisibility(View.VISIBLE);
        pbLoading.start();
    }

    /**
     * Counterpart of showProgressBar, also skipped while pbLoading is null.
     */
    private void hildeProgressBar() {
        if (pbLoading == null)
            return;
        pbLoading.stop();
        pbLoading.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen without a result, so a caller waiting for one gets
        // RESULT_CANCELED.
        finish();
        setPendingTransition(type_back_left_to_right_just_phone);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up button is handled, and it closes the screen with a back animation; true is
        // returned for every item.
        if (item.getItemId() == android.R.id.home) {
            finish();
            setPendingTransition(type_back_anim_left_to_right);
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The search menu's action view holds the progress indicator that the search task shows
        // and hides.
        MenuInflater menuInflater = new MenuInflater(getApplication());
        menuInflater.inflate(R.menu.menu_search, menu);
        MenuItem menuItem = menu.findItem(R.id.action_main_search);
        View view = menuItem.getActionView();
        pbLoading = view.findViewById(R.id.pb_loading_menu);
        return true;
    }
}
