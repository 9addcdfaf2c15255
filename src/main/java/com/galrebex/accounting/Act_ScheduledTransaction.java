/*
 * Shows scheduled transactions: a list fragment in frmListContainer and, once the list reports a
 * chosen item through onFragmentInteraction, a TransactionListFragment filtered by that id in
 * frmItemDetailContainer. The action-bar add button opens the add screen, either full screen on
 * phones or, on tablets, as a transparent popup activity placed using the button's on-screen
 * rectangle. After a rotation or configuration change, BroadcastIntent measures again whichever
 * view PositionManager recorded as last clicked and sends its rectangle as a local "custom_layout"
 * broadcast. Static fields keep orientation, tab and row positions across recreation, and
 * setDefaultValue clears them when the screen is left.
 */
package com.galrebex.accounting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galrebex.accounting.common.PositionManager;
import com.galrebex.accounting.common.ServiceTools;
import com.galrebex.accounting.fragment.ScheduleTransactionListFragment;
import com.galrebex.accounting.fragment.TransactionListFragment;

import java.util.HashMap;

public class Act_ScheduledTransaction  extends BaseActivity implements ScheduleTransactionListFragment.OnFragmentInteractionListener {
    private Context mContext;
    private Activity mActivity;
    /**
     * Request codes for startActivityForResult; onActivityResult forwards a result to a fragment
     * only when resultCode is 1.
     */
    private int ADD_SCHEDULED_TRANSACTION_REQUEST_CODE = 5;
    private int EDIT_SCHEDULED_TRANSACTION_REQUEST_CODE = 6;
    private int ADD_TRANSACTION_REQUEST_CODE = 2;
    private ImageView btnAdd;
    /**
     * Adapter positions of the row used as the popup anchor in the expense and income tabs;
     * BroadcastIntent picks one by TAB_TYPE, and setDefaultValue zeroes both.
     */
    public static int PositionScheduledListExpense;
    public static int PositionScheduledListIncome;
    /**
     * Static so it survives activity recreation; Dont_Orientation means no orientation recorded
     * yet, and onResume compares later values against the stored one.
     */
    public static int State_Orientation_Screen = Dont_Orientation;
    /**
     * MODE_PHONE or MODE_TABLET; chooses the full-screen or popup path in
     * StartAddScheduleTransaction and is passed to the detail fragment.
     */
    private int ModeDevice;
    private int ModeTablet;
    private TextView Filter_lbl;

    /**
     * Both ids come from the launch extras and stay 0 when absent; onFragmentInteraction adds a
     * search id only if the scheduled id is not -1 and the parent id is above 0.
     */
    private long selectedScheduledId;
    private long selectedParentScheduledId;

    private ScheduleTransactionListFragment ScheduleTranListFragment;
    private TransactionListFragment TranListFragment;


    private PopupWindow popupWindow;

    /**
     * While this is true, onCreateOptionsMenu inflates nothing and btnAdd stays null.
     */
    private boolean CheckOpenMenu = false;
    private static int settlement = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Phones and smaller tablets request portrait, except on API level O where the requested
        // orientation is left unchanged; large tablets can rotate.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            if (android.os.Build.VERSION.SDK_INT != android.os.Build.VERSION_CODES.O)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            ModeDevice = MODE_PHONE;
        } else {
            ModeDevice = MODE_TABLET;
            if (getResources().getBoolean(R.bool.isSmallerTablet)) {
                if (android.os.Build.VERSION.SDK_INT != android.os.Build.VERSION_CODES.O)
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                ModeTablet = SMALL_TABLET;
            } else {
                ModeTablet = LARGE_TABLET;
            }
        }

        mContext = this;
        mActivity = this;

        setContentView(R.layout.scheduled_transactions);
        // Extras may be missing, so each key is checked before reading to keep the 0 defaults.
        Bundle bundle = getIntent().getExtras();
        if(bundle!=null) {
            if (bundle.containsKey(BaseActivity.__Key_Scheduled_Id))
                selectedScheduledId = bundle.getLong(BaseActivity.__Key_Scheduled_Id);
            if (bundle.containsKey(BaseActivity.__Key_Scheduled_ParentId))
                selectedParentScheduledId = bundle.getLong(BaseActivity.__Key_Scheduled_ParentId);
        }
        // Replaces the default action-bar title with a custom view so the app font and size can be
        // applied.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            View cust = getLayoutInflater().inflate(R.layout.actionbar_title, null);
            cust.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, 1.0F));
            TextView title = (TextView) cust.findViewById(R.id.actionbar_title);
            title.setText(getString(R.string.PageTitle_Scheduled_Transactions));
            title.setTextSize(19);
            title.setTypeface(font_yekan);
            getSupportActionBar().setCustomView(cust);
        }

        // The same extras are handed to the list fragment, and replace runs on every onCreate, so
        // a fresh fragment takes the container after each recreation.
        ScheduleTranListFragment = ScheduleTransactionListFragment.newInstance(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(R.id.frmListContainer, ScheduleTranListFragment).commit();
    }

    /**
     * Builds the settlement filter popup each time it is called; each row sets the fragment's
     * settlement value, reloads the current tab and writes its own label text into Filter_lbl.
     */
    public void showPopup(View view) {
        // Looked up on every call, since the click listeners below need it.
        Filter_lbl = (TextView) findViewById(R.id.Filter_lbl);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.settelment_popup, null);

        popupWindow = new PopupWindow(
                popupView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        TextView txtCleared = (TextView) popupView.findViewById(R.id.cleared);
        TextView txtNotCleared = (TextView) popupView.findViewById(R.id.not_cleared);
        TextView txtAll = (TextView) popupView.findViewById(R.id.all);

        txtCleared.setTypeface(font_yekan);
        txtNotCleared.setTypeface(font_yekan);
        txtAll.setTypeface(font_yekan);

        LinearLayout itemAllSet = (LinearLayout) popupView.findViewById(R.id.all_set);
        LinearLayout itemCleared = (LinearLayout) popupView.findViewById(R.id.ll_cleared);
        LinearLayout itemNotCleared = (LinearLayout) popupView.findViewById(R.id.ll_not_cleared);

        itemAllSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Filter_lbl.setText("همه");
                // The all row uses -1, cleared uses 0 and not cleared uses 1; RefreshView receives
                // the current TAB_TYPE so the tab shown does not change.
                ScheduleTranListFragment.settlement=-1;
                ScheduleTranListFragment.RefreshView(ScheduleTranListFragment.TAB_TYPE);
                popupWindow.dismiss();
            }
        });

        itemCleared.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Filter_lbl.setText("تسویه شده");
                ScheduleTranListFragment.settlement=0;
                ScheduleTranListFragment.RefreshView(ScheduleTranListFragment.TAB_TYPE);
                popupWindow.dismiss();
            }
        });

        itemNotCleared.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Filter_lbl.setText("تسویه نشده");
                ScheduleTranListFragment.settlement=1;
                ScheduleTranListFragment.RefreshView(ScheduleTranListFragment.TAB_TYPE);
                popupWindow.dismiss();
            }
        });

        // A touch outside the popup dismisses it and is consumed; any other event returns false
        // and reaches the popup content normally.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });

        // Focusable plus outside-touchable lets a tap elsewhere close the popup; on older Android
        // releases PopupWindow reacts to outside touches only when a background drawable is set,
        // so an empty one is supplied.
        popupWindow.setHeight(FrameLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        // This width replaces the MATCH_PARENT given to the constructor.
        popupWindow.setWidth(BaseActivity.popupListMenuSize(mContext));
        // Anchored under the fragment's filter button, so that view must already exist when this
        // runs.
        popupWindow.showAsDropDown(ScheduleTranListFragment.ReportDate_Review_Filter_Button);
    }

    /**
     * popupWindow is null until showPopup has run once, hence the check before dismissing.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            if (popupWindow != null)
                popupWindow.dismiss();
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Picks the anchor view from the last click stored under "KeyScheduleTransaction" and, after
     * 100 ms, sends its rectangle in a map with keys 1 to 4 for left, top, width and height. If
     * the stored value matches no branch, nothing is sent.
     */
    public void BroadcastIntent(){
        if (PositionManager.getLastPopupClick("KeyScheduleTransaction").equals("btnAddScheduledTransaction")) {
            // The view is measured 100 ms later rather than immediately, so it has been laid out.
            // Before layout, getWidth and getHeight return 0. Nothing is sent until the options menu
            // has set btnAdd, as right after recreation.
            if (btnAdd == null)
                return;
            btnAdd.postDelayed(new Runnable() {
                @Override
                public void run() {
                    View mView = btnAdd;
                    int[] Point = new int[]{ServiceTools.getRelativeLeft(mView), ServiceTools.getRelativeTop(mView)};

                    HashMap<Integer, Integer> LocationHashMap = new HashMap<Integer, Integer>();
                    LocationHashMap.put(1, Point[0]);
                    LocationHashMap.put(2, Point[1]);
                    LocationHashMap.put(3, mView.getWidth());
                    LocationHashMap.put(4, mView.getHeight());

                    Intent BroadcastIntent = new Intent();
                    BroadcastIntent.setAction("custom_layout");
                    BroadcastIntent.putExtra(BaseActivity.__Key_hashmap_custom_layout, LocationHashMap);

                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(BroadcastIntent);
                }
            }, 100);
        } else if (PositionManager.getLastPopupClick("KeyScheduleTransaction").equals("btnEditTransaction") ||
                PositionManager.getLastPopupClick("KeyScheduleTransaction").equals("btnShowLocationTransaction")) {
            // The delayed runnable already runs on the UI thread, so runOnUiThread here executes
            // its body at once.
            TransactionListFragment.lstExpandTransactions.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Act_ScheduledTransaction.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The stored group and child positions locate the row in the
                            // expandable list; if that row is not currently on screen,
                            // getChildViewExpand can return null and no broadcast is sent.
                            int positionChildExpandList = PositionManager.getPositionChildExpandList("KeyScheduleTransaction");
                            int positionGroupExpandList = PositionManager.getPositionGroupExpandList("KeyScheduleTransaction");

                            View mChildView = ServiceTools.getChildViewExpand(TransactionListFragment.lstExpandTransactions, positionGroupExpandList, positionChildExpandList);
                            if (mChildView != null) {
                                LinearLayout mRangeView = (LinearLayout) mChildView.findViewById(R.id.item);
                                int[] Point = new int[]{ServiceTools.getRelativeLeft(mRangeView), ServiceTools.getRelativeTop(mRangeView)};

                                HashMap<Integer, Integer> LocationHashMap = new HashMap<Integer, Integer>();
                                LocationHashMap.put(1, Point[0]);
                                LocationHashMap.put(2, Point[1]);
                                LocationHashMap.put(3, mRangeView.getWidth());
                                LocationHashMap.put(4, mRangeView.getHeight());

                                Intent BroadcastIntent = new Intent();
                                BroadcastIntent.setAction("custom_layout");
                                BroadcastIntent.putExtra(BaseActivity.__Key_hashmap_custom_layout, LocationHashMap);

                                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(BroadcastIntent);
                            }
                        }
                    });
                }
            }, 100);
        } else if (PositionManager.getLastPopupClick("KeyScheduleTransaction").equals("btnEditScheduledTransaction")) {
            ScheduleTranListFragment.TransactionsList.postDelayed(new Runnable() {
                @Override
                public void run() {

                    Act_ScheduledTransaction.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // getChildAt indexes only visible children, so the adapter position is
                            // shifted by the first visible position. Example: stored position 12
                            // with first visible 9 gives child 3; a row scrolled off screen gives
                            // an out-of-range index, getChildAt returns null, and nothing is sent.
                            int mPositionCurrent = ScheduleTranListFragment.TransactionsList.getFirstVisiblePosition();
                            int mPositionIndex = 0;
                            // Any TAB_TYPE other than the two shown leaves the index at 0.
                            if (ScheduleTranListFragment.TAB_TYPE == STRANSACTION_PARDAKHTI_TYPE)
                                mPositionIndex = PositionScheduledListExpense;
                            else if (ScheduleTranListFragment.TAB_TYPE == STRANSACTION_DARYAFTI_TYPE)
                                mPositionIndex = PositionScheduledListIncome;

                            View mView = ScheduleTranListFragment.TransactionsList.getChildAt(mPositionIndex - mPositionCurrent);
                            if (mView != null) {
                                LinearLayout mRangeView = (LinearLayout) mView.findViewById(R.id.item);
                                int[] Point = new int[]{ServiceTools.getRelativeLeft(mRangeView), ServiceTools.getRelativeTop(mRangeView)};

                                HashMap<Integer, Integer> LocationHashMap = new HashMap<Integer, Integer>();
                                LocationHashMap.put(1, Point[0]);
                                LocationHashMap.put(2, Point[1]);
                                LocationHashMap.put(3, mRangeView.getWidth());
                                LocationHashMap.put(4, mRangeView.getHeight());

                                Intent BroadcastIntent = new Intent();
                                BroadcastIntent.setAction("custom_layout");
                                BroadcastIntent.putExtra(BaseActivity.__Key_hashmap_custom_layout, LocationHashMap);

                                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(BroadcastIntent);
                            }

                        }
                    });
                }
            }, 100);
        }
    }

    /**
     * Clears the static state so the next opening of this screen starts at the expense tab with no
     * stored orientation, positions or last click; it is called just before each finish.
     */
    public void setDefaultValue() {
        State_Orientation_Screen = Dont_Orientation;
        PositionScheduledListExpense = 0;
        PositionScheduledListIncome = 0;

        ScheduleTransactionListFragment.TAB_TYPE = STRANSACTION_PARDAKHTI_TYPE;
        PositionManager.setDefaultHashmap("KeyScheduleTransaction");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from the scheduled add and edit screens go to the list fragment; the
        // add-transaction result goes to the detail fragment, which exists only after
        // onFragmentInteraction has run.
        if ((requestCode == ADD_SCHEDULED_TRANSACTION_REQUEST_CODE || requestCode == EDIT_SCHEDULED_TRANSACTION_REQUEST_CODE)
                && resultCode == 1)
            ScheduleTranListFragment.onActivityResult(requestCode, resultCode, data);

        if (requestCode == ADD_TRANSACTION_REQUEST_CODE
                && resultCode == 1) {
            TranListFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onFragmentInteraction(long id) {
        // Builds a detail list filtered to the chosen scheduled item, plus the launch-time
        // scheduled id as a search id when the launch extras met the id check.
        Bundle args = new Bundle();
        args.putInt(BaseActivity.__Key_Mode, BaseActivity.TRANSACTIONS_MODE_FILTER_BY_SCHEDULED_TRANSACTION);
        args.putInt(BaseActivity.__Key_Mode_Type, BaseActivity.TRANSACTIONS_MODE_FILTER_Schedule);
        args.putLong(BaseActivity.__Key_Id, id);
        if(selectedScheduledId!=-1 && selectedParentScheduledId!=-1 && selectedParentScheduledId>0)
            args.putLong(__Key_Search_Id, selectedScheduledId);
        TranListFragment = TransactionListFragment.newInstance(ModeDevice, args);
        // The stored positions for this key are reset, since they refer to the previous detail
        // list.
        PositionManager.setDefaultHashmap("KeyScheduleTransaction");
        // commitAllowingStateLoss lets the swap go ahead even when it comes after the activity
        // state was saved, at the cost of not restoring that commit.
        getSupportFragmentManager().beginTransaction().replace(R.id.frmItemDetailContainer, TranListFragment).commitAllowingStateLoss();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The add button is an action view, so its click listener is set on the inner ImageView
        // instead of going through onOptionsItemSelected.
        if (!CheckOpenMenu) {
            MenuInflater inflater = new MenuInflater(getApplication());
            inflater.inflate(R.menu.menu_add, menu);

            MenuItem item = menu.findItem(R.id.actionAdd);
            View mRoot = item.getActionView();
            // btnAdd is kept as the anchor for broadcasts and for restarting the add
            // flow after a permission grant.
            btnAdd = (ImageView) mRoot.findViewById(R.id.imgAdd);

            btnAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The add flow starts here only when checkCalendar(1) returns true; otherwise
                    // onRequestPermissionsResult restarts it after a grant.
                    if (checkCalendar(1))
                        StartAddScheduleTransaction(v);
                }
            });
        }
        return true;
    }

    /**
     * On phones this opens the add screen full screen with a slide; on tablets it records the add
     * button as the last click, so later BroadcastIntent calls measure btnAdd, and passes the
     * button's rectangle so the transparent screen can place itself next to it.
     */
    private void StartAddScheduleTransaction(View v) {
        if (ModeDevice == BaseActivity.MODE_PHONE) {
            Intent intent = new Intent(getApplicationContext(), Act_Add_ScheduledTransaction.class);
            intent.putExtra(BaseActivity.__Key_Mode, BaseActivity.Mode_New);
            // The current tab type tells the add screen whether to create an expense or an income
            // schedule.
            intent.putExtra(BaseActivity.__Key_Type, ScheduleTransactionListFragment.TAB_TYPE);
            startActivityForResult(intent, ADD_SCHEDULED_TRANSACTION_REQUEST_CODE);
            setPendingTransition(type_start_anim_right_to_left);
        } else if (ModeDevice == BaseActivity.MODE_TABLET) {
            PositionManager.setLastPopupClick("KeyScheduleTransaction", "btnAddScheduledTransaction");
            int[] Point = new int[]{ServiceTools.getRelativeLeft(v), ServiceTools.getRelativeTop(v)};

            HashMap<Integer, Integer> LocationHashMap = new HashMap<Integer, Integer>();
            LocationHashMap.put(1, Point[0]);
            LocationHashMap.put(2, Point[1]);
            LocationHashMap.put(3, v.getWidth());
            LocationHashMap.put(4, v.getHeight());

            Intent intent = new Intent(getApplicationContext(), Act_Add_ScheduledTransaction.class);
            intent.putExtra(BaseActivity.__Key_Mode, BaseActivity.Mode_New);
            intent.putExtra(BaseActivity.__Key_Type, ScheduleTransactionListFragment.TAB_TYPE);
            intent.putExtra(BaseActivity.__Key_TRANSPARENT, true);
            intent.putExtra(BaseActivity.__Key_hashmap_custom_layout, LocationHashMap);
            intent.putExtra(BaseActivity.__Key_First_popup_Activity, true);
            startActivityForResult(intent, ADD_SCHEDULED_TRANSACTION_REQUEST_CODE);
            setPendingTransition(type_start_anim_fade);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is checked and requestCode is not, so any grant restarts the add
        // flow anchored on btnAdd.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            StartAddScheduleTransaction(btnAdd);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId_ = item.getItemId();
        // Home closes an open drawer first; only when no drawer is open does it reset state and
        // finish. Every item returns true.
        if (itemId_ == android.R.id.home) {
            if (ScheduleTransactionListFragment.mDrawerLayout != null) {
                if (ScheduleTransactionListFragment.mDrawerLayout.isDrawerOpen(ScheduleTransactionListFragment.mDrawerLeft)) {
                    ScheduleTransactionListFragment.mDrawerLayout.closeDrawer(ScheduleTransactionListFragment.mDrawerLeft);
                } else {
                    setDefaultValue();
                    finish();
                    setPendingTransition(type_back_anim_left_to_right);
                }
            } else {
                setDefaultValue();
                finish();
                setPendingTransition(type_back_anim_left_to_right);
            }


        }

        return true;
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the activity finishes here with the custom back transition, and
        // only after any open drawer has been closed.
        if (ScheduleTransactionListFragment.mDrawerLayout != null) {
            if (ScheduleTransactionListFragment.mDrawerLayout.isDrawerOpen(ScheduleTransactionListFragment.mDrawerLeft)) {
                ScheduleTransactionListFragment.mDrawerLayout.closeDrawer(ScheduleTransactionListFragment.mDrawerLeft);
            } else {
                setDefaultValue();
                finish();
                setPendingTransition(type_back_anim_left_to_right);
            }
        } else {
            setDefaultValue();
            finish();
            setPendingTransition(type_back_anim_left_to_right);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // The first resume only records the orientation. A later resume with a different
        // orientation sends the anchor rectangle again and records the new value, so a rotation
        // leads to one rebroadcast.
        if (State_Orientation_Screen == Dont_Orientation) {
            State_Orientation_Screen = ServiceTools.getscrOrientation(getApplicationContext(), mActivity);
        } else {
            int mCurrentOrientation = ServiceTools.getscrOrientation(getApplicationContext(), mActivity);
            if (mCurrentOrientation != State_Orientation_Screen) {
                BroadcastIntent();
                State_Orientation_Screen = ServiceTools.getscrOrientation(getApplicationContext(), mActivity);
            }
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Runs only once the menu has created btnAdd. The 500 ms delay gives both fragments time
        // to lay out again before the anchor is measured and broadcast.
        if (btnAdd != null) {
            btnAdd.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (TranListFragment != null)
                        TranListFragment.ChangConfig();
                    if (ScheduleTranListFragment != null)
                        ScheduleTranListFragment.ChangeConfig();
                    BroadcastIntent();
                }
            }, 500);
        }
    }
}
