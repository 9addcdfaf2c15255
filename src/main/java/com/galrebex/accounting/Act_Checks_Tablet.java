/*
 * Shows two month-grouped, expandable lists of non-archived cheques read through DbAdapter: one
 * for CHEQUE_PARDAKHTI_TYPE (the expense list) and one for CHEQUE_DARYAFTI_TYPE (the income list),
 * both filtered by a settlement value picked in a popup. Refreshview is the one path from the
 * database to the screen. It loads and filters the cheques, groups them with FillArrayCheque,
 * builds a new ExpandListAdapter and restores the remembered group and child. Tapping a row opens
 * an action menu whose edit, delete, settle and archive actions write through DbAdapter and then
 * call Refreshview again. Add and edit open Act_Add_Check for a result, passing the bounds of the
 * tapped view, and those bounds are re-sent by local broadcast after a rotation. Positions, cheque
 * type and the edit flag live in static fields that outlive any one instance, so setDefaultValue
 * runs whenever the page is left.
 */
package com.galrebex.accounting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galrebex.accounting.Notification.NotificationBuilder;
import com.galrebex.accounting.common.Account;
import com.galrebex.accounting.common.GroupTransaction;
import com.galrebex.accounting.common.Notification;
import com.galrebex.accounting.common.ServiceTools;
import com.galrebex.accounting.common.Transaction;
import com.galrebex.accounting.datewidget.Utils;
import com.galrebex.accounting.datewidget.util.cal.CivilDate;
import com.galrebex.accounting.datewidget.util.cal.DateConverter;
import com.galrebex.accounting.datewidget.util.cal.PersianDate;
import com.galrebex.accounting.storage.DbAdapter;
import com.galrebex.accounting.widget.AnimatedExpandableListView;
import com.rey.material.widget.RadioButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Activity holding both cheque lists. Much of its state is static and shared by every instance, so
 * a new instance starts from whatever the previous one left unless setDefaultValue cleared it.
 */
public class Act_Checks_Tablet extends BaseActivity
{
    private LinearLayout ll_checks_tablet;
    private TextView tvLabel1, tvLabel2;
    private ImageView btnAddExpense, btnAddIncome;
    private AnimatedExpandableListView lstExpandExpense, lstExpandIncome;
    private String[] arrWeek;
    private DbAdapter db;
    private ExpandListAdapter adExpenseCheque, adIncomeCheque;
    private List<GroupTransaction> arrIncomeCheque, arrExpenseCheque;
    private Context mcontext;
    private Activity mactivity;
    /**
     * Set when the edit entry of the action menu is chosen. The next Refreshview uses it to move
     * the selection back onto the cheque whose id is TranId, wherever that cheque now sits, and
     * then clears it.
     */
    private static Boolean IsClickEdit = false;
    private AlertDialog dialog;
    /**
     * Holds which of ClickAddExpense, ClickAddIncome, ClickEditExpense or ClickEditIncome launched
     * the last Act_Add_Check. BroadcastIntent uses it to pick whose bounds to re-send; the -1 from
     * setDefaultValue matches none of them.
     */
    private static int LastClick;
    /**
     * Last tapped group and child for each list. A child of -1 means only a group is tracked, and
     * ChangConfig then selects just the group. Refreshview overwrites both pairs on every reload.
     */
    private static int LastClickGroupIncome = 0;
    private static int LastClickChildIncome = -1;
    private static int LastClickGroupExpense = 0;
    private static int LastClickChildExpense = -1;
    /**
     * Group index of the list being deleted from, copied when the delete is confirmed and read
     * only by that handler.
     */
    private static int CurrentLastClickGroup = 0;
    /**
     * Type of the list last acted on. It is set by the add buttons and by row taps, and
     * onActivityResult redraws only this list when Act_Add_Check returns.
     */
    public static int ChequeType = 0;
    /**
     * Id of the cheque last tapped in either list. When IsClickEdit is set, Refreshview looks for
     * a row with this id.
     */
    private static long TranId = 0;
    private ListPopupWindow popupwindow;
    /**
     * One request code serves both add and edit launches. The four values below are the only ones
     * stored in LastClick apart from -1.
     */
    private int ADD_CHECK_REQUEST_CODE = 1;
    private int ClickAddExpense = 1;
    private int ClickAddIncome = 2;
    private int ClickEditExpense = 3;
    private int ClickEditIncome = 4;
    /**
     * Index into AccountsList of the account picked in the account dialog. It is not reset between
     * dialogs, so it carries over when no account matches.
     */
    private int PositionAcc = 0;
    /**
     * One flag per entry of arrAccName. After any pick in the account dialog exactly one flag is
     * true, and the row adapter reads these flags to draw its radio buttons.
     */
    private boolean[] TempBlnAccount;
    /**
     * Account names in the same order as AccountsList, so index i in either array names the same
     * account.
     */
    private CharSequence[] arrAccName;
    private List<Account> AccountsList = new ArrayList<>();
    private AdapterAccountType adAccType;
    /**
     * Last orientation seen by onResume. Dont_Orientation means none has been recorded yet. The
     * field is public and static, so the value carries over to the next instance.
     */
    public static int State_Orientation_Screen = Dont_Orientation;
    /**
     * Cheque id passed in under __Key_Search_Id. Refreshview opens the group holding this cheque,
     * and the adapter flashes its row once and then sets the field back to -1. The value -1
     * matches no row.
     */
    private long selectedTransactionId = -1;
    private int selectedMode = -1;
    private TextView Filter_lbl;
    private ImageView ReportDate_Review_Filter_Button;
    private PopupWindow popupWindow;
    /**
     * Settlement filter used by Refreshview. -1 keeps every cheque, while 0 or 1 keeps only
     * cheques whose getSettlement() equals that value. It starts at 1.
     */
    private int settlement = 1;
    /**
     * Unfiltered result of the latest Refreshview, so it holds whichever type was loaded last.
     */
    private List<Transaction> transactions = new ArrayList<>();
    /**
     * ModeDevice is MODE_PHONE or MODE_TABLET. ModeTablet is assigned only on tablets and stays 0
     * on phones.
     */
    private int ModeDevice, ModeTablet;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Phones and smaller tablets are held in portrait, except on API 26, where
        // setRequestedOrientation is not called. Large tablets can rotate freely.
        if (!getResources().getBoolean(R.bool.isTablet))// for phones
        {

            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            ModeDevice = MODE_PHONE;
        } else // for a device that is capable of handling both orientations
        {
            ModeDevice = MODE_TABLET;
            if (getResources().getBoolean(R.bool.isSmallerTablet)) //for 7inch tablets
            {

                if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                ModeTablet = SMALL_TABLET;
            } else //for 10inch tablets
            {
                ModeTablet = LARGE_TABLET;
            }

        }


        // mcontext and mactivity must be set before initilise, which builds the DbAdapter from
        // mcontext.
        mcontext = this;
        mactivity = this;
        setContentView(R.layout.activity_act__checks__tablet);
        // Both extras are optional. Without them, selectedTransactionId and selectedMode stay -1
        // and no cheque is singled out.
        final Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey(__Key_Search_Id)) {
                selectedTransactionId = bundle.getLong(__Key_Search_Id);
            }
            if (bundle.containsKey(__Key_Mode)) {
                selectedMode = bundle.getInt(__Key_Mode);
            }

        }

        // initilise must run before the first Refreshview. It binds the list views and creates db,
        // arrWeek and the account arrays that the adapters and dialogs read.
        initilise();

        if (getSupportActionBar() != null)
        {
            // The title comes from a custom view that fills the action bar and uses the yekan
            // font, replacing the default title.
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            View v = getLayoutInflater().inflate(R.layout.actionbar_title_check, null);
            v.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));

                /*
                 * setting the title to the custom action bar
                 */
            TextView title = (TextView) v.findViewById(R.id.actionbar_title);
            title.setText(getString(R.string.PageTitle_Checks));
            title.setTextSize(19);
            title.setTypeface(font_yekan);
            getSupportActionBar().setCustomView(v);

        }

        // Tablets get a solid form background on the window itself.
        if (ModeDevice == MODE_TABLET) {
            this.getWindow()
                    .setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.Form_Background)));
        }

        // Each call loads, filters and draws its own list and restores that list's remembered
        // position. The expense list is drawn first, then the income list.
        Refreshview(CHEQUE_PARDAKHTI_TYPE);
        Refreshview(CHEQUE_DARYAFTI_TYPE);

        // Group taps are handled here and return true, which consumes the event. The list's
        // default toggle therefore does not run alongside the animated expand or collapse. The
        // tapped group becomes the tracked expense group.
        lstExpandExpense.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

                LastClickGroupExpense = groupPosition;
                if (lstExpandExpense.isGroupExpanded(groupPosition)) {
                    lstExpandExpense.collapseGroupWithAnimation(groupPosition);
                } else {
                    lstExpandExpense.expandGroupWithAnimation(groupPosition);
                }
                return true;
            }
        });

        // Same as the expense handler, for the income list and its tracked group.
        lstExpandIncome.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

                LastClickGroupIncome = groupPosition;
                if (lstExpandIncome.isGroupExpanded(groupPosition)) {
                    lstExpandIncome.collapseGroupWithAnimation(groupPosition);
                } else {
                    lstExpandIncome.expandGroupWithAnimation(groupPosition);
                }
                return true;
            }
        });

        // A row tap stores the row's position, the cheque id and the list type in the statics that
        // Refreshview, BroadcastIntent and the delete dialog read. It then opens the action menu,
        // anchored at the row's type icon. The row container l is passed along so the edit path
        // can measure it.
        lstExpandExpense.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                LastClickChildExpense = childPosition;
                LastClickGroupExpense = groupPosition;
                TranId = (arrExpenseCheque.get(groupPosition).getItems()).get(childPosition)
                                                                         .getId();
                ChequeType = CHEQUE_PARDAKHTI_TYPE;
                final ImageView img = (ImageView) v.findViewById(R.id.imgType);
                final LinearLayout l = (LinearLayout) v.findViewById(R.id.item);
                ShowListMenu(img, groupPosition, childPosition, CHEQUE_PARDAKHTI_TYPE, TranId, l);
                return true;
            }
        });

        // Same as the expense row handler, with CHEQUE_DARYAFTI_TYPE and the income positions.
        lstExpandIncome.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                LastClickChildIncome = childPosition;
                LastClickGroupIncome = groupPosition;
                TranId = (arrIncomeCheque.get(groupPosition).getItems()).get(childPosition)
                                                                        .getId();
                ChequeType = CHEQUE_DARYAFTI_TYPE;

                final ImageView img = (ImageView) v.findViewById(R.id.imgType);
                final LinearLayout l = (LinearLayout) v.findViewById(R.id.item);
                ShowListMenu(img, groupPosition, childPosition, CHEQUE_DARYAFTI_TYPE, TranId, l);
                return true;
            }
        });

        // Act_Add_Check opens only when checkCalendar returns true. The 1 here and the 2 for
        // income match the request codes that onRequestPermissionsResult maps back to these two
        // launches.
        btnAddExpense.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v1) {
                if (checkCalendar(1)) {
                    StartActAddCheckExpense();
                }

            }
        });

        btnAddIncome.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v1) {
                if (checkCalendar(2)) {
                    StartActAddCheck();
                }
            }
        });
    }

    /**
     * Opens Act_Add_Check in Mode_New for an expense cheque. ChequeType and LastClick are set
     * first, so that onActivityResult reloads this list and BroadcastIntent re-sends this button's
     * bounds. The map carries the button's bounds under keys 1 left, 2 top, 3 width and 4 height,
     * the same scheme BroadcastIntent sends later.
     */
    private void StartActAddCheckExpense()
    {
        ChequeType = CHEQUE_PARDAKHTI_TYPE;
        LastClick = ClickAddExpense;

        int[] pos_xy = {ServiceTools.getRelativeLeft(btnAddExpense), ServiceTools.getRelativeTop(btnAddExpense)};
        HashMap<Integer, Integer> hashmapforlocation = new HashMap<Integer, Integer>();
        hashmapforlocation.put(1, pos_xy[0]);
        hashmapforlocation.put(2, pos_xy[1]);
        hashmapforlocation.put(3, btnAddExpense.getWidth());
        hashmapforlocation.put(4, btnAddExpense.getHeight());
        Intent i = new Intent(getApplicationContext(), Act_Add_Check.class);
        i.putExtra(__Key_Mode, Mode_New);
        i.putExtra(__Key_Type, CHEQUE_PARDAKHTI_TYPE);
        i.putExtra(__Key_hashmap_custom_layout, hashmapforlocation);
        i.putExtra(__Key_TRANSPARENT, true);
        i.putExtra(__Key_First_popup_Activity, true);
        startActivityForResult(i, ADD_CHECK_REQUEST_CODE);
        setPendingTransition(type_start_anim_fade);
    }

    /**
     * Same as StartActAddCheckExpense, for the income list and btnAddIncome.
     */
    private void StartActAddCheck()
    {
        ChequeType = CHEQUE_DARYAFTI_TYPE;
        LastClick = ClickAddIncome;
        int[] pos_xy = {ServiceTools.getRelativeLeft(btnAddIncome), ServiceTools.getRelativeTop(btnAddIncome)};
        HashMap<Integer, Integer> hashmapforlocation = new HashMap<Integer, Integer>();
        hashmapforlocation.put(1, pos_xy[0]);
        hashmapforlocation.put(2, pos_xy[1]);
        hashmapforlocation.put(3, btnAddIncome.getWidth());
        hashmapforlocation.put(4, btnAddIncome.getHeight());
        Intent i = new Intent(getApplicationContext(), Act_Add_Check.class);
        i.putExtra(__Key_Mode, Mode_New);
        i.putExtra(__Key_Type, CHEQUE_DARYAFTI_TYPE);
        i.putExtra(__Key_hashmap_custom_layout, hashmapforlocation);
        i.putExtra(__Key_TRANSPARENT, true);
        i.putExtra(__Key_First_popup_Activity, true);
        startActivityForResult(i, ADD_CHECK_REQUEST_CODE);
        setPendingTransition(type_start_anim_fade);
    }

    private void initilise()
    {
        // Declare form objects
        ll_checks_tablet = (LinearLayout) findViewById(R.id.ll_checks_tablet);
        tvLabel1 = (TextView) findViewById(R.id.tvLabel1);
        tvLabel2 = (TextView) findViewById(R.id.tvLabel2);
        btnAddExpense = (ImageView) findViewById(R.id.btnAddExpense);
        btnAddIncome = (ImageView) findViewById(R.id.btnAddIncome);
        lstExpandExpense = (AnimatedExpandableListView) findViewById(R.id.lstChequeExpandExpense);
        lstExpandIncome = (AnimatedExpandableListView) findViewById(R.id.lstChequeExpandIncome);
        Filter_lbl = (TextView) findViewById(R.id.Filter_lbl);
        ReportDate_Review_Filter_Button = (ImageView) findViewById(R.id.ReportDate_Review_Filter_Button);

        tvLabel1.setTypeface(font_yekan);
        tvLabel2.setTypeface(font_yekan);


        // db is created once per instance and reused, with each use wrapped in its own open and
        // close.
        if (db == null) {
            db = new DbAdapter(mcontext);
        }

        arrWeek = mcontext.getResources()
                .getStringArray(R.array.DayOfWeekName);

        // Accounts are read only here. The account dialog works from this snapshot, so
        // AccountsList and arrAccName stay the size they had when the page opened.
        db.open();
        AccountsList = db.GetAllAccounts();
        db.close();
        // CharSequence Array of AccountName
        arrAccName = new CharSequence[AccountsList.size()];

        // Fills the names in AccountsList order, which keeps indexes shared between the two arrays
        // and TempBlnAccount.
        for (int i = 0; i < AccountsList.size(); i++) {
            arrAccName[i] = AccountsList.get(i)
                                        .getName();
        }
    }

    /**
     * Groups cheques by Persian year and month, keeping the order in which each month is first
     * met. A new group takes the date of its first cheque and a name made of the month name and
     * year. Example: cheques in months A, B, A give two groups, A holding the first and third
     * cheques and B the second. Each cheque is checked against every existing group, and the
     * group's stored date is converted again on each check. Every group it returns holds at least
     * one cheque.
     */
    private List<GroupTransaction> FillArrayCheque(List<Transaction> list)
    {

        List<GroupTransaction> TransactionList = new ArrayList<GroupTransaction>();

        Boolean isFinded = false;

        for (Transaction count : list)
        {
            isFinded = false;
            // Cheque dates are epoch milliseconds held as strings, so they are parsed before the
            // Persian conversion.
            PersianDate dt1 = DateConverter.civilToPersian(new CivilDate(Long.valueOf(count.getDate())));
            int month1 = dt1.getMonth();
            int year1 = dt1.getYear();

            for (GroupTransaction groupCount : TransactionList)
            {
                PersianDate dt2 = DateConverter.civilToPersian(new CivilDate(Long.valueOf(groupCount.getDate())));
                int month2 = dt2.getMonth();
                int year2 = dt2.getYear();

                // Both year and month must match. The same month in different years therefore
                // forms separate groups.
                if (year1 == year2 && month1 == month2)
                {
                    groupCount.getItems()
                              .add(count);
                    isFinded = true;
                    break;
                }
            }

            // No existing group matched, so this cheque opens a new group and gives it its date
            // and label.
            if (isFinded == false)
            {
                List<Transaction> tran = new ArrayList<Transaction>();
                tran.add(count);
                GroupTransaction groupItem = new GroupTransaction();
                groupItem.setDate(Long.valueOf(count.getDate()));
                groupItem.setName(dt1.getMonthName() + " " + dt1.getYear());
                groupItem.setItems(tran);
                TransactionList.add(groupItem);
            }

        }
        return TransactionList;
    }

    /**
     * Reloads and redraws one list. CHEQUE_DARYAFTI_TYPE fills the income list and
     * CHEQUE_PARDAKHTI_TYPE the expense list. Any other Type is loaded and filtered but nothing is
     * drawn. Each call builds a new adapter, so expanded groups are reset apart from the one
     * reopened below.
     */
    private void Refreshview(int Type)
    {

        db.open();
        List<Transaction> transactionsFill = new ArrayList<>();
        // Only non-archived cheques are read, so an archived cheque disappears on the next
        // refresh.
        List<Transaction> cheques = db.GetAllCheckTransactionsByType(Type, IS_NOT_Archive);
        transactions = cheques;
        // With settlement -1 the whole list is used, and with 0 or 1 only the matching cheques.
        // Any other value leaves the list empty.
        switch (settlement) {
            case -1:
                transactionsFill = cheques;
                break;
            case 0:
                for (Transaction transaction : cheques) {
                    if (transaction.getSettlement() == 0)
                        transactionsFill.add(transaction);
                }
                break;
            case 1:
                for (Transaction transaction : cheques) {
                    if (transaction.getSettlement() == 1)
                        transactionsFill.add(transaction);
                }
                break;
        }
        db.close();


        if (Type == CHEQUE_DARYAFTI_TYPE)
        {
            arrIncomeCheque = FillArrayCheque(transactionsFill);
            adIncomeCheque = new ExpandListAdapter(mcontext, arrIncomeCheque, CHEQUE_DARYAFTI_TYPE);

            // isUpdate records that the edited cheque (TranId) was found, and findedGroup records
            // the group holding selectedTransactionId. Within a group the scan stops once both
            // have been found.
            boolean isUpdate = false;
            int findedGroup = -1;
            /*
            * في حالتين داريم
            * 1 - در حالتي كه ويرايش رو نخواهيم داشت 
            * 2 - در حالتي كه ويرايش داريم   
            */

            for (int i = 0; i < arrIncomeCheque.size(); i++)
            {
                List<Transaction> transactions = arrIncomeCheque.get(i)
                                                                .getItems();

                for (int j = 0; j < transactions.size(); j++)
                {
                    if (transactions.get(j)
                                    .getId() == TranId && IsClickEdit == true)
                    {
                        isUpdate = true;
                        LastClickGroupIncome = i;
                        LastClickChildIncome = j;

                        if (findedGroup != -1) {
                            break;
                        }
                    }

                    if (selectedTransactionId == transactions.get(j).getId()) {
                        findedGroup = i;
                        if (isUpdate)
                            break;
                    }
                }
            }

            // Without an edit match, the position falls back to the first group and its first
            // child. Example: after adding a cheque, IsClickEdit is false, so the list reopens at
            // group 0.
            if (!isUpdate) {
                LastClickGroupIncome = 0;
                LastClickChildIncome = 0;
            }

            // The group of the searched-for cheque takes priority over both the edit position and
            // the fallback. The child index set above is left unchanged.
            if (findedGroup != -1) {
                LastClickGroupIncome = findedGroup;
            }

            // The flag lasts for one refresh only, so later reloads no longer follow TranId.
            IsClickEdit = false;
            lstExpandIncome.setAdapter(adIncomeCheque);

            // expandGroup is skipped for an empty list, where group 0 does not exist.
            if (arrIncomeCheque.size() > 0) {
                lstExpandIncome.expandGroup(LastClickGroupIncome);
            }

            // With true as its third argument, setSelectedChild also expands the group and scrolls
            // the child into view.
            if (LastClickChildIncome != -1) {
                lstExpandIncome.setSelectedChild(LastClickGroupIncome, LastClickChildIncome, true);
            }

        }
        else if (Type == CHEQUE_PARDAKHTI_TYPE)
        {
            // Mirrors the income branch above, using the expense list, its adapter and its own
            // position statics.
            arrExpenseCheque = FillArrayCheque(transactionsFill);

            adExpenseCheque = new ExpandListAdapter(mcontext, arrExpenseCheque, CHEQUE_PARDAKHTI_TYPE);

            boolean isUpdate = false;
            int findedGroup = -1;

            /*
            * در این حالت داریم
            * 1 - در حالتی که ویرایش را نخواهیم داشت
            * 2 - در حالتی که ویرایش داریم
            * */
            for (int i = 0; i < arrExpenseCheque.size(); i++)
            {
                List<Transaction> transactions = arrExpenseCheque.get(i)
                                                                 .getItems();

                for (int j = 0; j < transactions.size(); j++)
                {
                    if (transactions.get(j)
                                    .getId() == TranId && IsClickEdit == true)
                    {
                        isUpdate = true;
                        LastClickGroupExpense = i;
                        LastClickChildExpense = j;

                        if (findedGroup != -1) {
                            break;
                        }
                    }

                    if (selectedTransactionId == transactions.get(j).getId()) {
                        findedGroup = i;
                        if (isUpdate)
                            break;
                    }
                }
            }

            if (!isUpdate) {
                LastClickGroupExpense = 0;
                LastClickChildExpense = 0;
            }


            if (findedGroup != -1) {
                LastClickGroupExpense = findedGroup;
            }

            IsClickEdit = false;
            lstExpandExpense.setAdapter(adExpenseCheque);

            if (arrExpenseCheque.size() > 0)
            {
                lstExpandExpense.expandGroup(LastClickGroupExpense);
            }

            if (LastClickChildExpense != -1)
            {
                lstExpandExpense.setSelectedChild(LastClickGroupExpense, LastClickChildExpense, true);
            }
        }
    }

    /**
     * Builds and shows the action menu for one cheque, anchored at v. group and child locate the
     * row in the current group list, and type selects the list and statics to update. tranid is
     * the cheque id, and v2 is the row container whose bounds are sent on edit. The cheque is read
     * fresh from the database to decide whether the settle entry appears.
     */
    private void ShowListMenu(final View v, final int group, final int child, final int type, final long tranid, final View v2) {

        db.open();
        Transaction transaction = db.GetTransaction(tranid);
        db.close();

        final List<String> listMenu = new ArrayList<String>();
        listMenu.add(getString(R.string.sm_edit));
        listMenu.add(getString(R.string.sm_delete));
        // The settlement entry is left out once the cheque is already mTasvie. The click handler
        // below and CustomMenuAdapter.Populate both go by position: 0 edit, 1 delete, 2
        // settlement when there are 4 entries, and the last entry archive, so a settled cheque's
        // third entry archives.
        if (transaction.getSettlement() != mTasvie)
            listMenu.add(getString(R.string.sm_settlement));
        listMenu.add(getString(R.string.archive_str));
        // Only one action menu is kept. A menu that is still showing is closed before the field is
        // replaced.
        if ((popupwindow != null) && popupwindow.isShowing()) {
            popupwindow.dismiss();
        }
        popupwindow = new ListPopupWindow(mactivity);
        final CustomMenuAdapter adapter = new CustomMenuAdapter(mactivity, R.layout.item_custom_popup, listMenu);
        popupwindow.setAdapter(adapter);
        popupwindow.setWidth(getConstant_popupListMenu(mcontext));
        popupwindow.setAnchorView(v);
        Drawable backgroundDrawable = getResources().getDrawable(R.drawable.popupmenu);
        popupwindow.show();

        popupwindow.dismiss();

        // set background Drawable after show() is called
        popupwindow.setBackgroundDrawable(backgroundDrawable);

        popupwindow.show();

        // The click handler works by position against the entry layout described above.
        popupwindow.getListView()
                   .setOnItemClickListener(new AdapterView.OnItemClickListener()
                   {
                       public void onItemClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {

                           // edit
                           if (position == 0)
                           {
                               // IsClickEdit is set at once, so the refresh that follows the
                               // return from Act_Add_Check puts the selection back on this cheque.
                               IsClickEdit = true;
                               final long TranId = tranid;
                               final int Type = type;

                               // The launch runs in a Runnable posted to the row view's queue,
                               // after the current click has finished, and the row's bounds are
                               // measured there.
                               v2.post(new Runnable()
                               {
                                   @Override
                                   public void run()
                                   {
                                       // LastClick is set so that BroadcastIntent, after a
                                       // rotation, looks up this edited row rather than an add
                                       // button.
                                       if (type == BaseActivity.CHEQUE_DARYAFTI_TYPE)
                                       {
                                           LastClick = ClickEditIncome;
                                       }
                                       else if (type == BaseActivity.CHEQUE_PARDAKHTI_TYPE)
                                       {
                                           LastClick = ClickEditExpense;
                                       }

                                       int[] pos_xy = {ServiceTools.getRelativeLeft(v2), ServiceTools.getRelativeTop(v2)};
                                       HashMap<Integer, Integer> hashmapforlocation = new HashMap<Integer, Integer>();
                                       hashmapforlocation.put(1, pos_xy[0]);
                                       hashmapforlocation.put(2, pos_xy[1]);
                                       hashmapforlocation.put(3, v2.getWidth());
                                       hashmapforlocation.put(4, v2.getHeight());
                                       Intent i = new Intent(getApplicationContext(), Act_Add_Check.class);
                                       // Mode_Edit together with __Key_Id tells Act_Add_Check
                                       // which cheque to load. Unlike the add buttons, this launch
                                       // does not send __Key_First_popup_Activity.
                                       i.putExtra(BaseActivity.__Key_Mode, BaseActivity.Mode_Edit);
                                       i.putExtra(__Key_Id, TranId);
                                       i.putExtra(BaseActivity.__Key_Type, Type);
                                       i.putExtra(BaseActivity.__Key_TRANSPARENT, true);
                                       i.putExtra(BaseActivity.__Key_hashmap_custom_layout, hashmapforlocation);
                                       startActivityForResult(i, ADD_CHECK_REQUEST_CODE);
                                       setPendingTransition(type_start_anim_fade);

                                       popupwindow.dismiss();
                                   }
                               });
                           }

                           // delete
                           if (position == 1)
                           {
                               // Only opens the confirmation. Nothing is deleted until its OK
                               // button is pressed.
                               DialogDeleteCheque(group, child, type);
                               popupwindow.dismiss();
                           }
                           else if (position == 2 && listMenu.size() == 4)
                           {

                               // Settle entry. A cheque whose transfer mode is
                               // CHEQUE_GET_FROM_INCOME_TYPE or CHEQUE_GET_FROM_PERSON_TYPE first
                               // needs an account from DialogAccount, which saves the change
                               // itself. Any other cheque is marked mTasvie at once.
                               db.open();
                               Transaction selectedTransaction = db.GetTransaction(tranid);
                               db.close();
                               if (selectedTransaction.getTransferMode() == CHEQUE_GET_FROM_INCOME_TYPE ||
                                       selectedTransaction.getTransferMode() == CHEQUE_GET_FROM_PERSON_TYPE) {
                                   DialogAccount(tranid, type);
                               } else {
                                   db.open();
                                   selectedTransaction.setSettlement(BaseActivity.mTasvie);
                                   db.UpdateTransaction(selectedTransaction);
                                   // For a parent (scheduledId -2), its scheduled counterpart is
                                   // marked mTasvie as well, so both records carry the same
                                   // settlement.
                                   if (selectedTransaction.getScheduledId() == -2) {
                                       Transaction scheduledTransaction = db.GetScheduledTransaction(tranid);
                                       scheduledTransaction.setSettlement(BaseActivity.mTasvie);
                                       db.UpdateTransaction(scheduledTransaction);
                                   }
                                   db.close();
                                   // Redraws only the list of this cheque's type, under the
                                   // current settlement filter.
                                   Refreshview(type);
                               }
                               popupwindow.dismiss();
                           } else if (position == listMenu.size() - 1) {
                               // The archive entry is always the last one, so a size-based test
                               // finds it whether the menu has three or four entries.
                               db.open();
                               Transaction selectedTransaction = db.GetTransaction(tranid);
                               db.close();
                               DialogArchive(selectedTransaction, type);
                               popupwindow.dismiss();
                           }
                       }

                   });
    }

    /**
     * Asks for confirmation. On OK it marks the cheque archived, cancels the alarms of all its
     * scheduled pages, broadcasts a delete event carrying its id, and redraws the list of the
     * given type. The object passed in is saved as it is, so it should be the current database
     * copy, which ShowListMenu reads just before calling.
     */
    public void DialogArchive(final Transaction transaction, final int type)
    {
        LayoutInflater layoutInflaterAndroid = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View mView = layoutInflaterAndroid.inflate(R.layout.dialog_message, null);
        TextView tvTitle = (TextView) mView.findViewById(R.id.tvTitle);
        TextView tvMessage = (TextView) mView.findViewById(R.id.tvMessage);

        Button btnOk = (Button) mView.findViewById(R.id.btnOk);
        Button btnCancel = (Button) mView.findViewById(R.id.btnCancel);
        Drawable preKey_ok = getResources().getDrawable(R.drawable.img_btn_dlg_ok);
        Drawable preKey_cancel = getResources().getDrawable(R.drawable.img_btn_dlg_cancel);

        // The OK icon is tinted with the app color through SRC_IN, which keeps the icon's shape
        // and replaces its colors.
        preKey_ok.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.default_galrebex_color), PorterDuff.Mode.SRC_IN));
        btnOk.setTextColor(getResources().getColor(R.color.default_galrebex_color));
        btnCancel.setTextColor(getResources().getColor(R.color.dark_gray_budget));

        btnOk.setCompoundDrawablesWithIntrinsicBounds(null, null, preKey_ok, null);
        btnCancel.setCompoundDrawablesWithIntrinsicBounds(null, null, preKey_cancel, null);

        tvMessage.setTypeface(font_yekan);
        tvTitle.setTypeface(font_yekan);
        btnOk.setTypeface(font_yekan);
        btnCancel.setTypeface(font_yekan);

        tvMessage.setText(R.string.ArchiveQuestion);
        tvTitle.setText(R.string.Message);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(Act_Checks_Tablet.this, R.style.alertDialog));
        alertDialogBuilder.setView(mView);
        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.getWindow()
                   .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        alertDialog.getWindow()
                   .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        alertDialog.show();
        // Only tablets get the fixed width from getWidth_Dialog. On phones this dialog keeps its
        // default width.
        if (ModeDevice == MODE_TABLET) {
            int width = BaseActivity.getWidth_Dialog(this);
            alertDialog.getWindow()
                    .setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.setCancelable(true);


        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v1) {

                // db is created again if it is missing before the write.
                if (db == null)
                    db = new DbAdapter(Act_Checks_Tablet.this);
                db.open();
                transaction.setIsArchive(IS_Archive);
                db.UpdateTransaction(transaction);

                // Every scheduled page that belongs to this cheque has its alarm cancelled, so no
                // reminder fires for an archived cheque.
                List<Transaction> list = db.GetAllScheduledTransactionPages(transaction.getId());
                for (int i = 0; i < list.size(); i++) {
                    NotificationBuilder.setCancelAlarm(Act_Checks_Tablet.this, list.get(i));
                }

                // Sends a broadcast with action com.galrebex.calendar.EVENT_DELETE and the cheque
                // id under event_id. Any exception while sending is ignored, so archiving still
                // finishes.
                try {
                    Intent intent = new Intent("com.galrebex.calendar.EVENT_DELETE");
                    Bundle bundle = new Bundle();
                    bundle.putLong("event_id", transaction.getId());
                    intent.putExtras(bundle);
                    sendBroadcast(intent);
                } catch (Exception e) {
                }

                // The refresh drops the cheque, because Refreshview reads only IS_NOT_Archive
                // rows.
                Refreshview(type);
                db.close();
                alertDialog.dismiss();

            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v1) {
                alertDialog.cancel();
            }
        });
    }

    /**
     * Confirms, then deletes the cheque at group g, child c of the list for type. The row is read
     * from the current group list only when OK is pressed, so g and c must still point at the same
     * cheque then. The shared dialog field holds this dialog so both button handlers can dismiss
     * it.
     */
    public void DialogDeleteCheque(final int g, final int c, final int type)
    {
        dialog = null;

        String Message = getString(R.string.Message);

        LayoutInflater layoutInflaterAndroid = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View mView = layoutInflaterAndroid.inflate(R.layout.dialog_delete_warning, null);
        LinearLayout llDialogMain = (LinearLayout) mView.findViewById(R.id.llDialogMain);
        TextView tvTitle = (TextView) mView.findViewById(R.id.tvTitle);
        TextView tvMessage = (TextView) mView.findViewById(R.id.tvMessage);

        Button btnOk = (Button) mView.findViewById(R.id.btnOk);
        Button btnCancel = (Button) mView.findViewById(R.id.btnCancel);
        Drawable preKey_ok = mcontext.getResources().getDrawable(R.drawable.img_btn_dlg_ok);
        Drawable preKey_cancel = mcontext.getResources().getDrawable(R.drawable.img_btn_dlg_cancel);


        preKey_ok.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.default_galrebex_color), PorterDuff.Mode.SRC_IN));
        btnOk.setTextColor(getResources().getColor(R.color.default_galrebex_color));
        btnCancel.setTextColor(getResources().getColor(R.color.dark_gray_budget));


        btnOk.setTextColor(mcontext.getResources().getColor(R.color.default_galrebex_color));
        btnOk.setCompoundDrawablesWithIntrinsicBounds(null, null, preKey_ok, null);
        btnCancel.setCompoundDrawablesWithIntrinsicBounds(null, null, preKey_cancel, null);


        tvTitle.setText(Message);

        tvMessage.setTypeface(font_yekan);
        tvTitle.setTypeface(font_yekan);
        btnOk.setTypeface(font_yekan);
        btnCancel.setTypeface(font_yekan);

        // Reads the list and tracked group matching the type, so the lookups below and the
        // position reset use the list the row came from.
        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                List<GroupTransaction> arr = new ArrayList<GroupTransaction>();
                if (type == BaseActivity.CHEQUE_DARYAFTI_TYPE) {
                    arr = arrIncomeCheque;
                    CurrentLastClickGroup = LastClickGroupIncome;
                } else if (type == BaseActivity.CHEQUE_PARDAKHTI_TYPE) {
                    arr = arrExpenseCheque;
                    CurrentLastClickGroup = LastClickGroupExpense;
                }

                // scheduledId decides what else is removed. -1 marks a plain cheque and -2 a
                // parent whose scheduled children are deleted too. Only these two values delete
                // rows here.
                db.open();
                long scheduledId = (arr.get(g)
                                       .getItems()).get(c)
                                                   .getScheduledId();
                Notification notifications = new Notification();

                // A check-ghest notification tied to this cheque id is removed first, if one
                // exists.
                Notification CheckGhestNotification = db.GetNotificationCheckGhest((arr.get(g)
                                                                                        .getItems()).get(c)
                                                                                                    .getId());
                if (CheckGhestNotification != null) {
                    db.DeleteNotificationCheckGhest((arr.get(g)
                                                        .getItems()).get(c)
                                                                    .getId());
                }

                // this transaction is simple
                if (scheduledId == -1)
                {
                    db.DeleteTransaction((arr.get(g)
                                             .getItems()).get(c)
                                                         .getId());
                    // this transaction is Parent
                } else if (scheduledId == -2)
                {
                    // delete Parent
                    db.DeleteTransaction((arr.get(g)
                                             .getItems()).get(c)
                                                         .getId());
                    // delete others child in schedule
                    db.DeleteScheduledTransaction((arr.get(g)
                                                      .getItems()).get(c)
                                                                  .getId());
                }

                // Sends the same delete broadcast as archiving, with the cheque id under event_id.
                // Errors are ignored.
                try
                {
                    Intent intent = new Intent("com.galrebex.calendar.EVENT_DELETE");
                    Bundle bundle = new Bundle();
                    bundle.putLong("event_id", (arr.get(g)
                                                   .getItems()).get(c)
                                                               .getId());
                    intent.putExtras(bundle);
                    sendBroadcast(intent);
                } catch (Exception e) {

                }

                // Cancels the alarm registered for this row's transaction.
                NotificationBuilder.setCancelAlarm(mcontext, (arr.get(g)
                                                                 .getItems()).get(c));


                // arr still holds the groups from before the delete. If the tracked group held
                // only this cheque, that group is gone after the refresh, so both positions for
                // this type go back to 0. Example: deleting the only cheque of group 2 reopens the
                // list at group 0.
                if ((arr.get(CurrentLastClickGroup)
                        .getItems()).size() == 1)
                {
                    if (type == BaseActivity.CHEQUE_PARDAKHTI_TYPE)
                    {
                        LastClickChildExpense = 0;
                        LastClickGroupExpense = 0;
                    } else if (type == BaseActivity.CHEQUE_DARYAFTI_TYPE)
                    {
                        LastClickChildIncome = 0;
                        LastClickGroupIncome = 0;
                    }
                }

                // The dialog is dismissed only after the refresh has redrawn the list.
                Refreshview(type);
                dialog.dismiss();

            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(mcontext, R.style.alertDialog));
        alertDialogBuilder.setView(mView);
        dialog = alertDialogBuilder.create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow()
              .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.getWindow()
              .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // The width is read before show() and applied right after it.
        int width = BaseActivity.getWidth_Dialog(mcontext);

        dialog.show();
        // Unlike DialogArchive, this dialog gets the fixed width on phones as well.
        dialog.getWindow()
              .setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);

        dialog.setCanceledOnTouchOutside(true);


        dialog.setCancelable(true);


    }

    /**
     * Lets the user choose the account a cheque is settled against, then marks the cheque mTasvie.
     * For a parent (scheduledId -2) the account is AccountTo; otherwise it is AccountFrom. The
     * current account is preselected.
     */
    public void DialogAccount(final long TranId, final int type)
    {

        db.open();
        Transaction tr = db.GetTransaction(TranId);
        db.close();
        long accFrom = 0;
        if (tr.getScheduledId() == -2) {
            accFrom = tr.getAccountTo();
        } else {
            accFrom = tr.getAccountFrom();
        }
        // Finds the current account's index. If no account matches, PositionAcc keeps its earlier
        // value.
        for (int i = 0; i < AccountsList.size(); i++) {
            if (AccountsList.get(i)
                            .getId() == accFrom) {
                PositionAcc = i;
            }
        }
        // Array For Receive Selected case of Switch Button
        TempBlnAccount = new boolean[arrAccName.length];
        Arrays.fill(TempBlnAccount, Boolean.FALSE); // Initilise aray
        if (PositionAcc < arrAccName.length)
            TempBlnAccount[PositionAcc] = true;

        LayoutInflater layoutInflaterAndroid = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View mView = layoutInflaterAndroid.inflate(R.layout.dialog_account_type, null);
        LinearLayout llDialogMain = (LinearLayout) mView.findViewById(R.id.llDialogMain);
        ListView lstAccount = (ListView) mView.findViewById(R.id.lstAccount);
        TextView tvTitle = (TextView) mView.findViewById(R.id.tvTitle);
        Button btnOk = (Button) mView.findViewById(R.id.btnOk);
        Button btnCancel = (Button) mView.findViewById(R.id.btnCancel);

        Drawable preKey_ok = getResources().getDrawable(R.drawable.img_btn_dlg_ok);
        Drawable preKey_cancel = getResources().getDrawable(R.drawable.img_btn_dlg_cancel);

        preKey_ok.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.default_galrebex_color), PorterDuff.Mode.SRC_IN));
        btnOk.setTextColor(getResources().getColor(R.color.default_galrebex_color));
        btnOk.setCompoundDrawablesWithIntrinsicBounds(null, null, preKey_ok, null);

        btnCancel.setTextColor(getResources().getColor(R.color.dark_gray_budget));
        btnCancel.setCompoundDrawablesWithIntrinsicBounds(null, null, preKey_cancel, null);


        tvTitle.setText(getString(R.string.Account));
        tvTitle.setTypeface(font_yekan);
        btnOk.setTypeface(font_yekan);
        btnCancel.setTypeface(font_yekan);

        // Create Adapter
        adAccType = new AdapterAccountType(mcontext, R.layout.item_select_row, arrAccName);
        lstAccount.setAdapter(adAccType);

        // Tapping anywhere on a row does what tapping its radio button does. The radio's tag gives
        // the row index, every other flag is cleared, the adapter redraws, and PositionAcc follows
        // the pick.
        lstAccount.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                RadioButton swc = (RadioButton) view.findViewById(R.id.switches_rb);
                int pos = (Integer) swc.getTag();

                TempBlnAccount[pos] = true;
                swc.setChecked(true);

                for (int i = 0; i < TempBlnAccount.length; i++) {
                    if (i != pos)
                        TempBlnAccount[i] = false;

                }
                adAccType.notifyDataSetChanged();
                PositionAcc = pos;
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // An out-of-range pick, such as one made on an empty account list, closes the
                // dialog without saving.
                if (PositionAcc >= AccountsList.size())
                {
                    dialog.dismiss();
                    return;
                }
                db.open();
                Transaction tr = db.GetTransaction(TranId);
                tr.setSettlement(BaseActivity.mTasvie);
                // The chosen account goes into AccountTo for a parent and AccountFrom otherwise,
                // matching how the preselection was read.
                if (tr.getScheduledId() == -2)
                {
                    tr.setAccountTo(AccountsList.get(PositionAcc).getId());
                } else
                {
                    tr.setAccountFrom(AccountsList.get(PositionAcc).getId());
                }
                db.UpdateTransaction(tr);
                // For a parent, the scheduled counterpart is settled too and gets the chosen
                // account as its AccountFrom.
                if (tr.getScheduledId() == -2)
                {
                    Transaction scheduledTransaction = db.GetScheduledTransaction(TranId);
                    scheduledTransaction.setSettlement(BaseActivity.mTasvie);
                    scheduledTransaction.setAccountFrom(AccountsList.get(PositionAcc).getId());
                    db.UpdateTransaction(scheduledTransaction);
                }
                db.close();
                Refreshview(type);
                dialog.dismiss();

            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });

        int width = BaseActivity.getWidth_Dialog(mcontext);

        // Built on the plain context, unlike the other dialogs here that wrap it in the
        // alertDialog style.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mcontext);
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setView(mView);
        dialog = alertDialogBuilder.create();
        dialog.show();

        dialog.getWindow()
              .setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.setCanceledOnTouchOutside(true);

    }

    /**
     * Resets the static positions, LastClick and the edit flag. It is called when the page is
     * left, so the next instance opens at the first group with no child tracked.
     */
    private void setDefaultValue() {
        LastClickChildExpense = -1;
        LastClickChildIncome = -1;
        LastClickGroupExpense = 0;
        LastClickGroupIncome = 0;
        CurrentLastClickGroup = 0;
        LastClick = -1;
        IsClickEdit = false;
    }

    // method for change config
    public void ChangConfig() {
        if (LastClickChildExpense != -1) {
            lstExpandExpense.setSelectedChild(LastClickGroupExpense, LastClickChildExpense, (true));
        } else {
            lstExpandExpense.setSelectedGroup(LastClickGroupExpense);
        }

        if (LastClickChildIncome != -1) {
            lstExpandIncome.setSelectedChild(LastClickGroupIncome, LastClickChildIncome, (true));
        } else {
            lstExpandIncome.setSelectedGroup(LastClickGroupIncome);
        }

    }

    /**
     * Shows the settlement filter below Filter_lbl. Each choice sets the label text and settlement
     * to -1, 0 or 1, reloads both lists and closes the popup.
     */
    public void showPopup(View anchorView)
    {
        View popupView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.settelment_popup, null);
        popupWindow = new PopupWindow(
                popupView,
                ListPopupWindow.MATCH_PARENT,
                ListPopupWindow.WRAP_CONTENT
        );
        TextView cleared = (TextView) popupView.findViewById(R.id.cleared);
        TextView not_cleared = (TextView) popupView.findViewById(R.id.not_cleared);
        TextView all = (TextView) popupView.findViewById(R.id.all);
        cleared.setTypeface(font_yekan);
        not_cleared.setTypeface(font_yekan);
        all.setTypeface(font_yekan);

        LinearLayout allSet = (LinearLayout) popupView.findViewById(R.id.all_set);
        LinearLayout ll_cleared = (LinearLayout) popupView.findViewById(R.id.ll_cleared);
        LinearLayout ll_not_cleared = (LinearLayout) popupView.findViewById(R.id.ll_not_cleared);

        allSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Filter_lbl.setText("همه");
                settlement = -1;
                Refreshview(CHEQUE_PARDAKHTI_TYPE);
                Refreshview(CHEQUE_DARYAFTI_TYPE);
                popupWindow.dismiss();
            }
        });

        ll_cleared.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Filter_lbl.setText("تسویه شده");
                settlement = 0;
                Refreshview(CHEQUE_PARDAKHTI_TYPE);
                Refreshview(CHEQUE_DARYAFTI_TYPE);
                popupWindow.dismiss();
            }
        });
        ll_not_cleared.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Filter_lbl.setText("تسویه نشده");
                settlement = 1;
                Refreshview(CHEQUE_PARDAKHTI_TYPE);
                Refreshview(CHEQUE_DARYAFTI_TYPE);
                popupWindow.dismiss();
            }
        });

        // A touch outside the popup closes it and is consumed. Other touches are passed through to
        // the popup's own views.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });


        // The width comes from popupListMenuSize, replacing the MATCH_PARENT given in the
        // constructor.
        popupWindow.setWidth(popupListMenuSize(mcontext));
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAsDropDown(Filter_lbl);
    }

    /*----------------------  Menu Item Adapter   ----------------------*/

    private class CustomMenuAdapter extends ArrayAdapter<String>
    {

        List<String> array = new ArrayList<String>();

        private CustomMenuAdapter(Activity context, int resource, List<String> array)
        {
            super(context, resource, array);
            // The list is kept so Populate can tell whether the menu has three or four entries.
            this.array = array;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            String item = getItem(position);
            Holder holder;
            // Row views are reused. The Holder stored in the tag avoids looking up the child views
            // again.
            if (convertView == null)
            {
                convertView = getLayoutInflater().inflate(R.layout.item_custom_popup, null);
                holder = new Holder(convertView);
                convertView.setTag(holder);
            }
            else
            {
                holder = (Holder) convertView.getTag();
            }

            holder.Populate(item, position);

            return convertView;

        }

        class Holder
        {
            public TextView Label;
            public ImageView imgItem;

            public Holder(View v)
            {
                imgItem = (ImageView) v.findViewById(R.id.imgItem);
                Label = (TextView) v.findViewById(R.id.tvLabel);
                Label.setTypeface(font_yekan);
            }

            public void Populate(String item, int position)
            {

                Label.setText(item);
                if (position == 0)
                {
                    imgItem.setImageResource(R.drawable.ic_slidemenu_edit);
                }
                if (position == 1)
                {
                    imgItem.setImageResource(R.drawable.ic_slidemenu_delete);
                }
                if (position == 2 && array.size() == 4) {
                    imgItem.setImageResource(R.drawable.ic_slidemenu_settlement);
                }
                // position >= 2 stops the edit and delete rows from ever taking the archive icon.
                // With three entries position 2 is archive, and with four it is position 3, so
                // every row gets exactly one icon.
                if (position == array.size() - 1 && position >= 2) {
                    imgItem.setImageResource(R.drawable.archive_icon);
                }
            }
        }
    }

    //Adapter of ListView Account Type
    private class AdapterAccountType extends ArrayAdapter<CharSequence>
    {
        private AdapterAccountType(Context context, int textViewResourceId, CharSequence[] objects)
        {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            CharSequence item = getItem(position);
            ViewHolder holder;

            if (convertView == null)
            {
                convertView = getLayoutInflater().inflate(R.layout.item_option_row, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }
            // Call Populate method in Holder Class
            holder.Populate(item, position);


            final ViewHolder finalHolder = holder;
            // Each draw sets a new click listener on the row's radio. The tag set in Populate
            // tells which index was picked, and the handler keeps TempBlnAccount and PositionAcc
            // in step with the list's own item click handler.
            holder.switch_rb.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view) {

                    int pos = (Integer) view.getTag();

                    TempBlnAccount[pos] = true;
                    finalHolder.switch_rb.setChecked(true);
                    for (int i = 0; i < TempBlnAccount.length; i++)
                    {
                        if (i != pos)
                            TempBlnAccount[i] = false;
                    }
                    adAccType.notifyDataSetChanged();
                    PositionAcc = pos;

                }
            });

            return convertView;
        }

        // Holder Class
        class ViewHolder
        {
            public TextView tvName;
            public RadioButton switch_rb;

            ViewHolder(View v)
            {
                switch_rb = (RadioButton) v.findViewById(R.id.switches_rb);
                tvName = (TextView) v.findViewById(R.id.tvName);
                tvName.setTypeface(font_yekan);
            }

            public void Populate(CharSequence item, int position)
            {
                tvName.setText(item);

                // Fill temp Array with True or False for case Switch Button
                switch_rb.setCheckedImmediately(TempBlnAccount[position]);

                // Set Tag with Position for position in event OnClick Method
                switch_rb.setTag(position);

            }

        }

    }


    /*----------------------------------------------------------------------------------------------*/

    private class ExpandListAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter
    {

        private LayoutInflater inflater;
        Context context;
        List<GroupTransaction> lstTransaction;

        int Type;

        public ExpandListAdapter(Context c, List<GroupTransaction> list, int type)
        {
            this.context = c;
            lstTransaction = list;
            inflater = LayoutInflater.from(c);
            Type = type;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition)
        {
            return lstTransaction.get(groupPosition)
                                 .getItems()
                                 .get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition)
        {
            // Ids are plain positions, both for children here and for groups below.
            return childPosition;
        }

        @Override
        public View getRealChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
                                     ViewGroup parent)
        {
            Transaction item = (Transaction) getChild(groupPosition, childPosition);
            HolderChild holderChild;

            if (convertView == null)
            {
              convertView = inflater.inflate(R.layout.lst_transactions_row, null);
              holderChild = new HolderChild(convertView);
              convertView.setTag(holderChild);
            }
            else
            {
                holderChild = (HolderChild) convertView.getTag();
            }

            holderChild.Populate(item);

            // Highlights the searched-for cheque once. The id is cleared before the color
            // animation starts, so later redraws of the row do not repeat it.
            if (selectedTransactionId != -1 && item.getId() == selectedTransactionId) {
                selectedTransactionId = -1;
                Utils.startAnimationChangeColor(convertView.findViewById(R.id.item), Color.WHITE, getResources().getColor(R.color.default_galrebex_color));
            }
            return convertView;
        }

        @Override
        public int getRealChildrenCount(int groupPosition)
        {
            return lstTransaction.get(groupPosition)
                                 .getItems()
                                 .size();
        }

        @Override
        public Object getGroup(int groupPosition)
        {
            return lstTransaction.get(groupPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
            GroupTransaction item = (GroupTransaction) getGroup(groupPosition);
            HolderGroup holder;
            if (convertView == null) {
                LayoutInflater inf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inf.inflate(R.layout.lst_group_transaction_row, null);
                holder = new HolderGroup(convertView);
                convertView.setTag(holder);
            } else {
                holder = (HolderGroup) convertView.getTag();
            }

            holder.Populate(item, groupPosition, isExpanded);


            return convertView;
        }


        @Override
        public int getGroupCount()
        {
            return lstTransaction.size();
        }

        @Override
        public boolean hasStableIds()
        {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition)
        {
            return true;
        }

        private class HolderGroup {
            private TextView NameLabel;
            private ImageView imgArrow;

            public HolderGroup(View v)
            {
                NameLabel = (TextView) v.findViewById(R.id.NameLabel);
                imgArrow = (ImageView) v.findViewById(R.id.imgArrow);
                NameLabel.setTypeface(font_yekan);
            }

            public void Populate(GroupTransaction item, final int groupPosition, boolean isExpanded)
            {

                if (isExpanded)
                {
                    imgArrow.setImageResource(R.drawable.ic_category_header_arrow_top);
                }
                else
                {
                    imgArrow.setImageResource(R.drawable.ic_category_header_arrow_bottom);

                }

                NameLabel.setText(item.getName());

                // The arrow is hidden only for an empty group, which FillArrayCheque never
                // produces.
                if (item.getItems()
                        .size() == 0)
                {
                    imgArrow.setVisibility(View.INVISIBLE);

                }
                else
                {
                    imgArrow.setVisibility(View.VISIBLE);
                }

                // The tag carries the group index for the click handler, since reused views serve
                // different groups.
                imgArrow.setTag(groupPosition);

                imgArrow.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {

                        if (Type == BaseActivity.CHEQUE_PARDAKHTI_TYPE)
                        {
                            if (lstExpandExpense.isGroupExpanded((Integer) v.getTag()))
                            {

                                lstExpandExpense.collapseGroupWithAnimation((Integer) v.getTag());
                            }
                            else
                            {
                                lstExpandExpense.expandGroupWithAnimation((Integer) v.getTag());
                            }
                        }
                        else if (Type == BaseActivity.CHEQUE_DARYAFTI_TYPE)
                        {
                            if (lstExpandIncome.isGroupExpanded((Integer) v.getTag()))
                            {

                                lstExpandIncome.collapseGroupWithAnimation((Integer) v.getTag());
                            }
                            else
                            {
                                lstExpandIncome.expandGroupWithAnimation((Integer) v.getTag());
                            }
                        }

                    }
                });


            }

        }

        private class HolderChild
        {

            TextView AmountLabel, DateLabel, NameLabel, CatLabel,tvSettlement;
            LinearLayout ColorPanel;
            CheckBox chbSelect;
            ImageView imgType, imgSettlementStatus, imgLocation, imgTypeTransaction;
            LinearLayout llContainer;

            /**
             * Looks up the row views once and applies fixed fonts and sizes. Amount and name are
             * set selected, so long text can scroll in place where the layout allows it.
             */
            public HolderChild(View v)
            {

                AmountLabel = (TextView) v.findViewById(R.id.tvTransAmount);
                AmountLabel.setSelected(true);
                DateLabel = (TextView) v.findViewById(R.id.tvTransDate);
                NameLabel = (TextView) v.findViewById(R.id.tvTransName);
                NameLabel.setSelected(true);
                CatLabel = (TextView) v.findViewById(R.id.tvTransCat);
                ColorPanel = (LinearLayout) v.findViewById(R.id.TransactionColorPanel);
                chbSelect = (CheckBox) v.findViewById(R.id.chbSelect);
                imgType = (ImageView) v.findViewById(R.id.imgType);
                imgSettlementStatus = (ImageView) v.findViewById(R.id.imgSettlementStatus);
                llContainer = (LinearLayout) v.findViewById(R.id.item);
                imgLocation = (ImageView) v.findViewById(R.id.imgLocation);
                imgTypeTransaction = (ImageView) v.findViewById(R.id.imgTypeTransaction);

                CatLabel.setTypeface(font_yekan);
                NameLabel.setTypeface(font_yekan);
                DateLabel.setTypeface(font_yekan);

                AmountLabel.setTypeface(font_yekan);
                AmountLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                DateLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                CatLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                NameLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);


            }

            public void Populate(Transaction item)
            {

                // flag for icon Paper in Item List
                imgTypeTransaction.setImageResource(R.drawable.img_transaction_icon_cheque);
                // The select checkbox and the location icon are never used on this page, so both
                // are hidden.
                chbSelect.setVisibility(View.GONE);

                imgSettlementStatus.setVisibility(View.INVISIBLE);

                imgLocation.setVisibility(View.GONE);


                // A settlement of 0 shows no status icon. Any other value shows the not-paid icon.
                if (item.getSettlement() == 0) {
                    imgSettlementStatus.setVisibility(View.INVISIBLE);
                } else {
                    imgSettlementStatus.setImageResource(R.drawable.img_transaction_not_paid);
                    imgSettlementStatus.setVisibility(View.VISIBLE);
                }

                // The amount is stored as a string and must parse as a whole number. Example:
                // 1234567 is shown as 1,234,567 followed by CurencyUnit, with Locale.US fixing the
                // comma grouping.
                long value = Long.parseLong(item.getAmount());
                AmountLabel.setText(String.format(Locale.US, "%,d", value) + " " + CurencyUnit);
                AmountLabel.setTextColor(Color.BLACK);

                // Type 0 takes the outgoing signs and any other type the incoming ones. A cheque
                // whose scheduledId is not -1 gets the transfer arrow instead of the plain sign.
                int ImageKey = item.getType();
                imgType.setVisibility(View.VISIBLE);
                // type 0 is an outgoing cheque
                if (ImageKey == 0)
                {
                    if (item.getScheduledId() != -1) {
                        imgType.setImageResource(R.drawable.img_transaction_sign_transfer_out);
                    } else {
                        imgType.setImageResource(R.drawable.img_transaction_sign_expense);
                    }
                } else {
                    if (item.getScheduledId() != -1) {
                        imgType.setImageResource(R.drawable.img_transaction_sign_transfer_in);
                    } else {
                        imgType.setImageResource(R.drawable.img_transaction_sign_income);
                    }
                }
                // A zero amount hides the sign, though the icon keeps its space.
                if (value == 0) {
                    imgType.setVisibility(View.INVISIBLE);
                }


                // set category Color
                if (item.getCatColor() != null && !item.getCatColor()
                                                       .equals(""))
                {
                    ColorPanel.setBackgroundColor(Integer.valueOf(item.getCatColor()));
                    ColorPanel.setVisibility(View.VISIBLE);

                }
                else
                {

                    ColorPanel.setVisibility(View.INVISIBLE);
                }


                // Category name - Category Code
                if (item.getCatName() == null || item.getCatName()
                                                     .equals(""))
                {
                    CatLabel.setText("");
                }
                else
                {
                    CatLabel.setText(item.getCatName());
                }


                // set date
                Date dd = new Date();
                dd.setTime(Long.valueOf(item.getDate()));
                Calendar cal = Calendar.getInstance();
                cal.setTime(dd);
                // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, and 7 is folded
                // to 0. arrWeek is therefore indexed 0 for Saturday and 1 to 6 for Sunday to
                // Friday.
                int DayId = cal.get(Calendar.DAY_OF_WEEK);
                String strDayWeek = "";
                if (DayId == 0 || DayId == 7) {
                    DayId = 0;
                }
                strDayWeek = arrWeek[DayId];

                // The same instant is shown as weekday, then Persian day, month name and year.
                CivilDate civilDate = new CivilDate();
                civilDate.setCalendar(cal);
                PersianDate pdate = DateConverter.civilToPersian(civilDate);
                DateLabel.setText(strDayWeek + " " + pdate.getDayOfMonth() + " " + pdate.getMonthName() + " " + pdate.getYear());


                String CheckNumberStr = getString(R.string.CheckNumber);

                // set value NameLabel Check item
                NameLabel.setText(CheckNumberStr + " " + item.getName());

                llContainer.setBackgroundResource(R.drawable.lst_row_bg_tablet_style);
            }

        }

    }


    /*----------------------------------------------------------------------------------------------*/

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //Back
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            setPendingTransition(type_back_anim_left_to_right);
            setDefaultValue();
        }
        return true;
    }

    /*
  Closes the page and resets the saved list positions
  */
    @Override
    public void onBackPressed() {
        // Closing goes through finish() with the back transition, and then the shared statics are
        // reset.
        this.finish();
        setPendingTransition(type_back_anim_left_to_right);
        setDefaultValue();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_FIRST_USER is the only result that triggers a reload. Any other result leaves the
        // lists as they are. Only the list for ChequeType is redrawn.
        if (requestCode == ADD_CHECK_REQUEST_CODE && resultCode == RESULT_FIRST_USER) {

            Refreshview(ChequeType);
        }
    }


    /**
     * Re-sends the bounds of the view that launched the last Act_Add_Check, as a local broadcast
     * with action custom_layout and the same 1 to 4 key map used at launch. The work is delayed,
     * 1000 ms for the add buttons and 1500 ms for edited rows, so it measures the views after they
     * have been laid out again.
     */
    public void BroadcastIntent() {
        if (LastClick == ClickAddExpense) {

            btnAddExpense.postDelayed(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            int[] pos_xy = {ServiceTools.getRelativeLeft(btnAddExpense), ServiceTools.getRelativeTop(btnAddExpense)};
                            HashMap<Integer, Integer> hashmapforlocation = new HashMap<Integer, Integer>();
                            hashmapforlocation.put(1, pos_xy[0]);
                            hashmapforlocation.put(2, pos_xy[1]);
                            hashmapforlocation.put(3, btnAddExpense.getWidth());
                            hashmapforlocation.put(4, btnAddExpense.getHeight());
                            Intent intent = new Intent();
                            intent.setAction("custom_layout");
                            intent.putExtra(BaseActivity.__Key_hashmap_custom_layout, hashmapforlocation);
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                        }
                    });
                }
            }, 1000);

        }

        if (LastClick == ClickAddIncome) {
            btnAddIncome.postDelayed(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            int[] pos_xy = {ServiceTools.getRelativeLeft(btnAddIncome), ServiceTools.getRelativeTop(btnAddIncome)};
                            HashMap<Integer, Integer> hashmapforlocation = new HashMap<Integer, Integer>();
                            hashmapforlocation.put(1, pos_xy[0]);
                            hashmapforlocation.put(2, pos_xy[1]);
                            hashmapforlocation.put(3, btnAddIncome.getWidth());
                            hashmapforlocation.put(4, btnAddIncome.getHeight());
                            Intent intent = new Intent();
                            intent.setAction("custom_layout");
                            intent.putExtra(BaseActivity.__Key_hashmap_custom_layout, hashmapforlocation);
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                        }
                    });
                }
            }, 1000);
        }

        if (LastClick == ClickEditExpense) {
            lstExpandExpense.postDelayed(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // For an edit, the row is found from the remembered group and child.
                            // If it is not currently on screen, or has no item container, nothing
                            // is sent.
                            View c = ServiceTools.getChildViewExpand(lstExpandExpense, LastClickGroupExpense, LastClickChildExpense);
                            if (c != null) {
                                LinearLayout l = (LinearLayout) c.findViewById(R.id.item);
                                if (l != null) {
                                    int[] pos_xy = {ServiceTools.getRelativeLeft(l), ServiceTools.getRelativeTop(l)};
                                    HashMap<Integer, Integer> hashmapforlocation = new HashMap<Integer, Integer>();
                                    hashmapforlocation.put(1, pos_xy[0]);
                                    hashmapforlocation.put(2, pos_xy[1]);
                                    hashmapforlocation.put(3, l.getWidth());
                                    hashmapforlocation.put(4, l.getHeight());
                                    Intent intent = new Intent();
                                    intent.setAction("custom_layout");
                                    intent.putExtra(BaseActivity.__Key_hashmap_custom_layout, hashmapforlocation);
                                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                                }
                            }

                        }
                    });
                }
            }, 1500);


        }


        if (LastClick == ClickEditIncome) {

            lstExpandIncome.postDelayed(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            View c = ServiceTools.getChildViewExpand(lstExpandIncome, LastClickGroupIncome, LastClickChildIncome);
                            if (c != null) {
                                LinearLayout l = (LinearLayout) c.findViewById(R.id.item);
                                if (l != null) {
                                    int[] pos_xy = {ServiceTools.getRelativeLeft(l), ServiceTools.getRelativeTop(l)};
                                    HashMap<Integer, Integer> hashmapforlocation = new HashMap<Integer, Integer>();
                                    hashmapforlocation.put(1, pos_xy[0]);
                                    hashmapforlocation.put(2, pos_xy[1]);
                                    hashmapforlocation.put(3, l.getWidth());
                                    hashmapforlocation.put(4, l.getHeight());
                                    Intent intent = new Intent();
                                    intent.setAction("custom_layout");
                                    intent.putExtra(BaseActivity.__Key_hashmap_custom_layout, hashmapforlocation);
                                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                                }
                            }
                        }
                    });
                }
            }, 1500);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume only records the orientation. Later resumes broadcast the bounds again
        // when the orientation has changed, then store the new value.
        if (State_Orientation_Screen == Dont_Orientation) // initail set in first time
        {
            State_Orientation_Screen = ServiceTools.getscrOrientation(getApplicationContext(), mactivity);
        } else if (ServiceTools.getscrOrientation(getApplicationContext(), mactivity) != State_Orientation_Screen) // work in each
            // Rotate  case
        {
            BroadcastIntent();
            State_Orientation_Screen = ServiceTools.getscrOrientation(getApplicationContext(), mactivity);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Request code 2 resumes the income add once permission is granted. Any other code resumes
        // the expense add. A denial or an empty result starts nothing.
        if (requestCode == 2) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                StartActAddCheck();
            }
        } else {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                StartActAddCheckExpense();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * Restores the list selection and re-sends the item location after a configuration change
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The restore runs 500 ms after the change and only once the views are bound. It selects
        // the remembered rows first and then re-sends the bounds.
        super.onConfigurationChanged(newConfig);
        if (btnAddIncome != null) {
            btnAddIncome.postDelayed(new Runnable() {
                @Override
                public void run() {

                    ChangConfig();
                    BroadcastIntent();
                }
            }, 500);
        }
    }
}
