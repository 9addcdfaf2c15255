/*
 * Hosts a budget list fragment and, once a budget entry is chosen, a transaction list fragment in
 * a second container, and passes add-budget and add-transaction results back to them. The device
 * class from resources decides whether the add button opens the add-budget screen plainly (phone)
 * or as a transparent overlay given the button's screen bounds (tablet). PositionManager, under
 * the "KeyBudget" key, remembers the last popup trigger and list positions. After a rotation,
 * BroadcastIntent re-measures the matching anchor view and sends its bounds in a local
 * "custom_layout" broadcast. Static fields keep orientation, list positions and filter across
 * instances until setDefaultValue resets them.
 */
package com.galrebex.accounting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galrebex.accounting.common.PositionManager;
import com.galrebex.accounting.common.ServiceTools;
import com.galrebex.accounting.fragment.BudgetListFragment;
import com.galrebex.accounting.fragment.TransactionListFragment;

import java.util.HashMap;

public class Act_Budgetlist extends BaseActivity implements BudgetListFragment.OnFragmentInteractionListener,
        TransactionListFragment.OnFragmentInteractionTransactionListener {

    /**
     * Static, so it survives activity recreation; onResume treats the Dont_Orientation starting
     * value as not yet recorded and otherwise compares the current orientation against it to
     * detect a rotation.
     */
    public static int State_Orientation_Screen = Dont_Orientation;

    private Context mContext;
    private Activity mActivity;

    private BudgetListFragment budgetListFragment;
    private TransactionListFragment TranListFragment;
    /**
     * Group indices used as the anchor row by BroadcastIntent, one per date filter; static and
     * reset to 0 by setDefaultValue.
     */
    public static int PositionListMonthly = 0;
    public static int PositionListWeekly = 0;

    /**
     * Only set once the options menu is inflated, so it stays null until then; callers
     * check before use.
     */
    private ImageView btnAdd;
    /**
     * Matched in onActivityResult to route results to the budget fragment (1) or the transaction
     * fragment (2).
     */
    private int REQUEST_CODE_BUDGET = 1;
    private int ADD_TRANSACTION_REQUEST_CODE = 2;

    /**
     * ModeDevice selects the add-button behaviour and is passed to TransactionListFragment;
     * ModeTablet records small versus large tablet.
     */
    private int ModeDevice;
    private int ModeTablet;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Phones and small tablets are locked to portrait, except on Android 8.0 (API 26), where
        // the request is skipped.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            if (android.os.Build.VERSION.SDK_INT != android.os.Build.VERSION_CODES.O) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            ModeDevice = BaseActivity.MODE_PHONE;
        } else {
            ModeDevice = BaseActivity.MODE_TABLET;
            if (getResources().getBoolean(R.bool.isSmallerTablet)) {
                if (android.os.Build.VERSION.SDK_INT != android.os.Build.VERSION_CODES.O) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                ModeTablet = BaseActivity.SMALL_TABLET;
            } else {
                ModeTablet = BaseActivity.LARGE_TABLET;
            }

        }
        setContentView(R.layout.activity_act__budgetlist);
        // Both fields point at this activity; mContext is used to build intents in the click
        // listener and mActivity for orientation lookups.
        mContext = mActivity = this;
        Bundle bundle = getIntent().getExtras();

        // The launching intent's extras go unchanged to the budget fragment, and the
        // act_budgetlist back-reference lets it call this activity directly.
        budgetListFragment = BudgetListFragment.newInstance(bundle);
        budgetListFragment.act_budgetlist = this;
        getSupportFragmentManager().beginTransaction().replace(R.id.frmListContainer, budgetListFragment).commit();
    }

    /**
     * Does nothing before the options menu has created btnAdd.
     */
    public void ActiveAddBudget(boolean ActiveAdd) {
        if (btnAdd != null) {
            btnAdd.setEnabled(ActiveAdd);
        }
    }

    /**
     * Picks the anchor from the last popup click under "KeyBudget": the add button, the budget
     * group row for the current filter, or the transaction child row at the stored group and child
     * position. Bounds go into map keys 1 to 4 as left, top, width, height, e.g. left 40, top 120,
     * 48 by 48 gives {1=40, 2=120, 3=48, 4=48}. Any other click value sends nothing.
     */
    public void BroadcastIntent() {
        if (PositionManager.getLastPopupClick("KeyBudget").equals("btnAddBudget")) {
            // Skipped until the options menu has set btnAdd, as right after recreation.
            View anchor = btnAdd;
            if (anchor == null)
                return;
            int[] point = {ServiceTools.getRelativeLeft(anchor), ServiceTools.getRelativeTop(anchor)};
            HashMap<Integer, Integer> hashmap = new HashMap<>();
            hashmap.put(1, point[0]);
            hashmap.put(2, point[1]);
            hashmap.put(3, anchor.getWidth());
            hashmap.put(4, anchor.getHeight());

            Intent intent = new Intent();
            intent.setAction("custom_layout");
            intent.putExtra(__Key_hashmap_custom_layout, hashmap);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        } else if (PositionManager.getLastPopupClick("KeyBudget").equals("btnEditBudget")) {
            // Measurement is deferred 100 ms through the list's own handler; the inner
            // runOnUiThread runs at once because the callback is already on the UI thread.
            budgetListFragment.lstExpandBudget.postDelayed(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 1 = monthly filter, 0 = weekly filter
                            int index = 0;
                            // A Type_Filter_Date other than 0 or 1 leaves index 0, the first
                            // group.
                            if (BudgetListFragment.Type_Filter_Date == 1) {
                                index = PositionListMonthly;
                            } else if (BudgetListFragment.Type_Filter_Date == 0) {
                                index = PositionListWeekly;
                            }
                            // A null anchor means no broadcast is sent for this rotation.
                            View anchor = ServiceTools.getGroupViewExpand(budgetListFragment.lstExpandBudget, index);
                            if (anchor != null) {
                                LinearLayout ll = (LinearLayout) anchor.findViewById(R.id.llBudgtes);
                                int[] point = {ServiceTools.getRelativeLeft(ll), ServiceTools.getRelativeTop(ll)};
                                HashMap<Integer, Integer> hashmap = new HashMap<>();
                                hashmap.put(1, point[0]);
                                hashmap.put(2, point[1]);
                                hashmap.put(3, ll.getWidth());
                                hashmap.put(4, ll.getHeight());

                                Intent intent = new Intent();
                                intent.setAction("custom_layout");
                                intent.putExtra(__Key_hashmap_custom_layout, hashmap);
                                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                            }
                        }
                    });
                }
            }, 100);
        } else if (PositionManager.getLastPopupClick("KeyBudget").equals("btnEditTransaction") ||
                PositionManager.getLastPopupClick("KeyBudget").equals("btnShowLocationTransaction")) {
            // lstExpandTransactions is static on TransactionListFragment, so it is reached through
            // the class rather than TranListFragment.
            TransactionListFragment.lstExpandTransactions.postDelayed(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Both positions are read from the same "KeyBudget" entry that
                            // onFragmentInteraction resets.
                            int ChildPosition = PositionManager.getPositionChildExpandList("KeyBudget");
                            int GroupPosition = PositionManager.getPositionGroupExpandList("KeyBudget");
                            View anchor = ServiceTools.getChildViewExpand(
                                    TransactionListFragment.lstExpandTransactions, GroupPosition, ChildPosition);
                            if (anchor != null) {
                                LinearLayout ll = (LinearLayout) anchor.findViewById(R.id.item);
                                int[] point = {ServiceTools.getRelativeLeft(ll), ServiceTools.getRelativeTop(ll)};
                                HashMap<Integer, Integer> hashmap = new HashMap<>();
                                hashmap.put(1, point[0]);
                                hashmap.put(2, point[1]);
                                hashmap.put(3, ll.getWidth());
                                hashmap.put(4, ll.getHeight());

                                Intent intent = new Intent();
                                intent.setAction("custom_layout");
                                intent.putExtra(__Key_hashmap_custom_layout, hashmap);
                                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                            }
                        }
                    });
                }
            }, 100);
        }
    }

    /**
     * Called from onBackPressed so the next instance starts on the first rows with the monthly
     * filter (1) and no stored popup state.
     */
    public void setDefaultValue() {
        PositionListMonthly = 0;
        PositionListWeekly = 0;
        BudgetListFragment.Type_Filter_Date = 1;
        PositionManager.setDefaultHashmap("KeyBudget");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = new MenuInflater(this.getApplication());
        inflater.inflate(R.menu.menu_add, menu);
        final MenuItem menuItem = menu.findItem(R.id.actionAdd);
        View actionView = menuItem.getActionView();
        // From here on ActiveAddBudget and BroadcastIntent can use btnAdd.
        btnAdd = (ImageView) actionView.findViewById(R.id.imgAdd);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On a phone the add screen opens plainly; on a tablet "btnAddBudget" is recorded
                // so BroadcastIntent later re-measures this button, and the button's bounds plus
                // the transparent flag go to the add screen.
                if (ModeDevice == BaseActivity.MODE_PHONE) {
                    Intent i = new Intent(mContext, Act_Add_Budget.class);
                    i.putExtra(TYPE_DATE, BudgetListFragment.Type_Filter_Date);
                    startActivityForResult(i, REQUEST_CODE_BUDGET);
                    BaseActivity.setPendingTransition(BaseActivity.type_start_anim_right_to_left);
                } else if (ModeDevice == MODE_TABLET) {
                    PositionManager.setLastPopupClick("KeyBudget", "btnAddBudget");
                    int[] point = {ServiceTools.getRelativeLeft(btnAdd), ServiceTools.getRelativeTop(btnAdd)};
                    HashMap<Integer, Integer> hashmap = new HashMap<>();
                    hashmap.put(1, point[0]);
                    hashmap.put(2, point[1]);
                    hashmap.put(3, btnAdd.getWidth());
                    hashmap.put(4, btnAdd.getHeight());

                    Intent i = new Intent(mContext, Act_Add_Budget.class);
                    i.putExtra(TYPE_DATE, BudgetListFragment.Type_Filter_Date);
                    i.putExtra(__Key_TRANSPARENT, true);
                    i.putExtra(__Key_hashmap_custom_layout, hashmap);
                    startActivityForResult(i, REQUEST_CODE_BUDGET);
                    BaseActivity.setPendingTransition(BaseActivity.type_start_anim_right_to_left);
                }
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home finishes with the back animation but, unlike onBackPressed, leaves the static
        // defaults untouched.
        if (id == android.R.id.home) {
            finish();
            BaseActivity.setPendingTransition(BaseActivity.type_back_anim_left_to_right);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        finish();
        BaseActivity.setPendingTransition(BaseActivity.type_back_anim_left_to_right);
        // The statics are reset only after finishing, so the next opening of this screen starts
        // from defaults.
        setDefaultValue();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Budget results reach the fragment only on RESULT_OK; other result codes are dropped.
        if (requestCode == this.REQUEST_CODE_BUDGET && resultCode == RESULT_OK) {
            budgetListFragment.onActivityResult(requestCode, resultCode, data);
        }
        // Transaction results are matched on resultCode 1 (RESULT_FIRST_USER), not RESULT_OK.
        // TranListFragment is set in onFragmentInteraction, or looked up from its container after
        // recreation.
        if (requestCode == this.ADD_TRANSACTION_REQUEST_CODE && resultCode == 1) {
            if (TranListFragment == null && getSupportFragmentManager().findFragmentById(R.id.frmItemDetailContainer) instanceof TransactionListFragment) {
                TranListFragment = (TransactionListFragment) getSupportFragmentManager().findFragmentById(R.id.frmItemDetailContainer);
            }
            if (TranListFragment != null) {
                TranListFragment.onActivityResult(requestCode, resultCode, data);
            }
            // The budget list refreshes whenever this transaction result arrives, even if no
            // transaction fragment was found.
            budgetListFragment.RefreshView();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume only records the orientation; later ones rebroadcast when it differs,
        // e.g. stored portrait and now landscape sends the broadcast and stores landscape.
        if (State_Orientation_Screen == Dont_Orientation) {
            State_Orientation_Screen = ServiceTools.getscrOrientation(getApplicationContext(), mActivity);
        } else {
            if (ServiceTools.getscrOrientation(getApplicationContext(), mActivity) != State_Orientation_Screen) {
                BroadcastIntent();
                State_Orientation_Screen = ServiceTools.getscrOrientation(getApplicationContext(), mActivity);
            }
        }
    }

    /**
     * Builds budget-mode arguments from the chosen category, subcategory and date range and
     * replaces the detail container; the "KeyBudget" reset keeps old transaction positions from
     * pointing into the new list. commitAllowingStateLoss lets the replace go through even after
     * state has been saved.
     */
    @Override
    public void onFragmentInteraction(long categoryId, long subCategoryId, long startDate, long endDate) {

        Bundle bundl = new Bundle();
        bundl.putInt(__Key_Mode, BaseActivity.TRANSACTIONS_MODE_BUDGET);
        bundl.putLong(__Key_Start_Date, startDate);
        bundl.putLong(__Key_End_Date, endDate);
        bundl.putLong(__Key_CategoryID, categoryId);
        bundl.putLong(__Key_SubCategoryID, subCategoryId);

        TranListFragment = TransactionListFragment.newInstance(ModeDevice, bundl);
        PositionManager.setDefaultHashmap("KeyBudget");
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.frmItemDetailContainer, TranListFragment)
                .commitAllowingStateLoss();
    }

    @Override
    public void onFragmentTransactionInteraction() {
        budgetListFragment.RefreshView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Runs only once the menu exists; after 500 ms both fragments adapt to the new
        // configuration and the anchor bounds are rebroadcast.
        if (btnAdd != null)
            btnAdd.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (TranListFragment != null)
                        TranListFragment.ChangConfig();
                    if (budgetListFragment != null)
                        budgetListFragment.ChangeConfig();
                    BroadcastIntent();
                }
            }, 500);
    }
}
