/*
 * Creates or edits a recurring transaction: one root record plus generated instance records
 * written through DbAdapter, each of which may get a device calendar event and an alarm. onCreate
 * reads the mode and transaction type from the intent, binds and fills the form in init, and in
 * edit mode loads the stored root and locks most controls once any instance has settlement
 * mTasvie. The save button checks the title and amounts and calls saveclick, which stores the root
 * and then steps a date cursor forward by days, weeks or Persian months, either until GetEndDate
 * or for a fixed count. For a new loan entry, a dialog first asks how the loan money moves; its
 * paths call saveclick, then addLoanAccount to create or link the loan account, and optionally
 * enteghal_tashilat to record a transfer pair. The static GetDate and GetEndDate fields tie the
 * date buttons, the save loops and the transfer together, with DatePickerMode_GetDate choosing
 * which of them a date-picker callback writes.
 */
package com.galrebex.accounting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galrebex.accounting.Notification.NotificationBuilder;
import com.galrebex.accounting.common.Account;
import com.galrebex.accounting.common.CalendarObj;
import com.galrebex.accounting.common.Category;
import com.galrebex.accounting.common.PersianCalendar;
import com.galrebex.accounting.common.ServiceTools;
import com.galrebex.accounting.common.SubCategory;
import com.galrebex.accounting.common.Transaction;
import com.galrebex.accounting.datewidget.util.cal.CivilDate;
import com.galrebex.accounting.datewidget.util.cal.DateConverter;
import com.galrebex.accounting.datewidget.util.cal.PersianDate;
import com.galrebex.accounting.storage.DbAdapter;
import com.rey.material.widget.RadioButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Implements InterfacePersianCalendar so that the PersianCalendar dialogs opened by the two date
 * buttons report the picked time back through OnClickPersianCalendar; init stores this activity in
 * mListener for that purpose.
 */
public class Act_Add_ScheduledTransaction extends BaseActivity implements PersianCalendar.InterfacePersianCalendar{
    /**
     * Account names filled by init, one per account in the order GetAllAccounts returns.
     * DialogAccount shows them as rows, and the chosen row index is then used against
     * AccountsTempList, which onCreate fills from the same call, so the two lists must keep the
     * same order.
     */
    public static CharSequence[] arrayName;
    /**
     * Static root panel of the form; initLayout sizes it, and each PersianCalendar dialog receives
     * it as the view it is shown over.
     */
    private static LinearLayout llMain;
    public static Activity mActivity;
    private static boolean[] selectedAccount;

    /**
     * Static, so the value is shared by every instance of this activity in the process; onCreate
     * replaces it only when the launching intent carries extras, and the load, save and loan
     * branches all switch on it.
     */
    public static int Mode_2 = Mode_New;
    public static String FIRST_OPEN_ACT_KEY = "FirstOpenAct";
    /**
     * Start date of the series. Being static it outlives the activity instance, and onCreate
     * resets it only on a first open. saveclick also uses it as a moving cursor, so after a save
     * it no longer holds the start: the count loop leaves it on the last instance date and the
     * date loop on the first step past GetEndDate.
     */
    private static Date GetDate = new Date();
    /**
     * End date used when the end-type spinner is at position 1; saveclick rejects such a series
     * unless GetDate is strictly earlier. A new form sets it two days after the moment it was
     * opened.
     */
    private static Date GetEndDate = new Date();
    /**
     * Limit for unactivated installs: when ActivationStatus is false and the database already
     * holds this many scheduled transactions or more, AllowAddScheduled becomes false and a new
     * save opens the activation wizard instead of writing anything.
     */
    private static int NUMBER_OF_SCHEDULED_FOR_FREE_USERS = 1;
    /**
     * Request code for Act_Add_Transaction; a result of 1 with this code dismisses the loan dialog
     * and closes this screen with result 1.
     */
    public static int ADD_TRANSACTION_REQUEST_CODE = 90;

    /**
     * Backs both account spinners. In new mode position 0 is a placeholder whose id is -1, so
     * spinner positions are shifted by one against AccountsTempList; in edit mode there is no
     * placeholder and the two lists line up.
     */
    private List<Account> AccountsList;
    /**
     * All accounts straight from GetAllAccounts, without the placeholder; DialogAccount indexes it
     * with selectedAccountPosition.
     */
    private List<Account> AccountsTempList;
    private List<Category> CategoryList;
    private PersianCalendar DialogCalendar;
    /**
     * First and second options of the loan dialog built in dialog_add_enteghal2; the first leads
     * on to DialogAccount, the second saves the series and links the loan account without
     * recording a transfer.
     */
    RadioButton rb1;
    RadioButton rb2;
    private int ModeDevice, ModeTablet;
    private LinearLayout ReminderPanel;
    private Button btnCategoryPicker;
    private ImageButton btnClose;
    private Button btnDatePicker;
    private Button btnDatePickerEndsOnDate;
    private DbAdapter dba;
    private AlertDialog dialog;
    private Dialog dialogAddTransaction;
    private LinearLayout llBottom;
    private LinearLayout llCalendar;
    private LinearLayout llPardakht;
    private LinearLayout llTransparent;
    private LinearLayout ll_category;
    private LinearLayout ll_hazine;
    private LinearLayout ll_rb_hazine;
    private LinearLayout ll_rb_tashilat;
    private LinearLayout ll_tashilat;
    private LinearLayout ll_tashilati;
    private Context mContext;
    private PersianCalendar.InterfacePersianCalendar mListener;
    RadioButton rb_hazine;
    RadioButton rb_tashilat;
    private RelativeLayout rvTitleBar;
    private Spinner spnAccountsFrom;
    private Spinner spnCalendarTypes;
    private Spinner spnEndType;
    private Spinner spnNotification;
    private Spinner spnPardakht;
    private Spinner spnRepeatType;
    private Spinner spnSettlementTypes;
    private String strAccount;
    private TextView tvAccountFromTitle;
    private TextView tvLabel1;
    private TextView tvLabel2;
    private TextView tvLabel3;
    private TextView tvLabel4;
    private TextView tvLabel5;
    private TextView tvLabel6;
    private TextView tvLabel7;
    private TextView tvLabel8;
    private TextView tvLoanAmount;
    private TextView tvTitle;
    private TextView tv_name1;
    private TextView tv_name2;
    private EditText txtAmount;
    private EditText txtDescription;
    private EditText txtEndPeriod;
    private EditText txtLoanAmount;
    private EditText txtRepeatPeriod;
    private EditText txtTransactionTitle;
    private TextView txt_desc_1;
    private TextView txt_desc_2;
    private int width_dialog;
    private int ADD_CATEGORY_REQUEST_CODE = 3;
    private int DATEPICKER_REQUEST_CODE = 4;
    private int ACTIVATION_WIZARD_REQUEST_CODE = 7;
    private int CATEGORY_PICKER_REQUEST_CODE = 6;
    /**
     * Chosen category and subcategory ids, -1 meaning none; both are saved with the instance state
     * and copied onto every record saveclick and enteghal_tashilat write.
     */
    private long SelectedCategory = -1;
    private long SelectedSubCategory = -1;
    /**
     * Integer flags handed to setScheduledRoot: True marks the root record, False each generated
     * instance.
     */
    private int False = 0;
    private int True = 1;
    /**
     * Written both as transaction mode and as the loan flag of every scheduled record; the
     * transfer rows of enteghal_tashilat use NORMAL_TRANSACTION_MODE instead.
     */
    private int SCHEDULED_TRANSACTION_MODE = 1;
    private String SELECTED_CATEGORY_KEY = "SelectedCategory";
    private String SELECTED_SUB_CATEGORY_KEY = "SelectedSubCategory";
    /**
     * Root record id. Edit mode reads it from the intent; in new mode saveclick sets it to the id
     * AddTransaction returns, and addLoanAccount and DialogAccount then use it to find the series.
     */
    private long TransactionId = -1;
    private long AccountId = -1;
    private int FirstLoad = 0;
    /**
     * Upper bound for the end count and for the date-driven loops; at Integer.MAX_VALUE the clamp
     * has no effect, so the date loops end only through their break conditions.
     */
    private int MAX_ITEM_COUNT = Integer.MAX_VALUE;
    /**
     * True while the start-date picker is in use and false for the end-date picker;
     * OnClickPersianCalendar and onActivityResult read it to decide whether GetDate or GetEndDate
     * receives the picked day.
     */
    private Boolean DatePickerMode_GetDate = true;
    /**
     * Reminder spinner position as last read by saveclick. 0, and -1 for no selection, mean no
     * reminder; any higher position n places each calendar event n - 1 days before its transaction
     * date.
     */
    private int NotificationType = -1;
    private int STransaction_Type = STRANSACTION_PARDAKHTI_TYPE;
    /**
     * Set in edit mode when any stored instance has settlement mTasvie. The form then disables the
     * schedule, amount, account and reminder controls, and saveclick only rewrites title,
     * description and category on the existing records.
     */
    private Boolean notAllowToChange = false;
    private Boolean AllowAddScheduled = true;
    /**
     * Device calendars from ServiceTools. Spinner position i maps to cals.get(i), with position 0
     * shown as a no-calendar entry, so saveclick adds events only for positions above 0.
     */
    private List<CalendarObj> cals = new ArrayList();
    private Category Cat = null;
    private SubCategory SubCat = null;
    /**
     * Popup geometry for tablets, keyed 1 to 4 as left, right, bottom and top; it comes from the
     * intent or from a custom_layout broadcast and is read by initLayout.
     */
    private HashMap<Integer, Integer> hashmap_custom_layout = new HashMap<Integer, Integer>();
    private boolean boolCalendar = false;
    /**
     * True when the intent carries __Key_TRANSPARENT; the action bar is then hidden instead of
     * being given a custom title.
     */
    private boolean ResultTransparent = false;
    /**
     * True until the end of the first onCreate, then carried in the saved instance state. On a
     * re-creation it is false, so stored dates and the static GetDate and GetEndDate are not reset
     * or reloaded over the user's choices.
     */
    private boolean FirstOpenActivity = true;
    private boolean FirstPopupActivity = false;
    /**
     * Row checked in the DialogAccount list, starting at the first account; AdapterAccountType
     * updates it on each row or radio click.
     */
    int selectedAccountPosition = 0;
    private int NORMAL_TRANSACTION_MODE = 0;
    /**
     * Loan account name built by addLoanAccount from the title; enteghal_tashilat names both
     * transfer rows with it, so addLoanAccount has to run first.
     */
    String tashilat_title = "";
    /**
     * Mirrors the loan radio button through its listener; the save button sends a new entry to
     * dialog_add_enteghal2 only when it is true.
     */
    boolean isTashilat = false;
    /**
     * Cleared at the start of each saveclick and set only on branches that reach the end of a
     * save; the save button decides whether to finish the screen from it.
     */
    private boolean saveSucceeded = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Phones and smaller tablets are locked to portrait, except on API level 26 where no
        // orientation is requested; larger tablets keep any orientation. ModeDevice and ModeTablet
        // are set here because init and initLayout branch on them.
        if (!getResources().getBoolean(R.bool.isTablet)) {

            if (android.os.Build.VERSION.SDK_INT != Build.VERSION_CODES.O)
                setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            ModeDevice = MODE_PHONE;
        } else {
            ModeDevice = MODE_TABLET;
            if (getResources().getBoolean(R.bool.isSmallerTablet)) {

                if (android.os.Build.VERSION.SDK_INT != Build.VERSION_CODES.O)
                    setRequestedOrientation(
                            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                ModeTablet = SMALL_TABLET;

            } else {
                ModeTablet = LARGE_TABLET;
            }

        }

        mContext = this;
        mActivity = this;
        setContentView(R.layout.add_scheduled_transaction);

        // Listens for local custom_layout broadcasts that move or resize the tablet popup;
        // onDestroy unregisters this receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(Receiver_Change_CustomLayout,
                new IntentFilter("custom_layout"));
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // __Key_Mode picks new or edit; only edit reads the root id, while the transaction
            // type is read in both modes.
            Mode_2 = extras.getInt(__Key_Mode);
            if (Mode_2 == Mode_Edit) {
                TransactionId = extras.getLong(__Key_Id);
            }
            STransaction_Type = extras.getInt(__Key_Type);

            if (getIntent().hasExtra(__Key_TRANSPARENT)) {
                ResultTransparent = true;
            }
            if (getIntent().hasExtra(__Key_hashmap_custom_layout)) {
                hashmap_custom_layout = (HashMap<Integer, Integer>) extras.getSerializable(__Key_hashmap_custom_layout);
            }

            if (getIntent().hasExtra(__Key_First_popup_Activity)) {
                FirstPopupActivity = true;
            }
        }
        // Restores the first-open flag so that a re-created screen keeps the dates and values
        // already chosen instead of reloading them.
        if (savedInstanceState != null) {
            FirstOpenActivity = savedInstanceState.getBoolean(FIRST_OPEN_ACT_KEY);
        }
        // The adapter has to be open before init, which lists accounts, and stays open through the
        // edit-mode loads below until it is closed near the end of onCreate.
        dba = new DbAdapter(this);
        dba.open();
        init();

        // The income type gets its own labels and keeps the second account row; every other type
        // hides llPardakht, which the loan radio listener shows again only for income.
        if (STransaction_Type == STRANSACTION_DARYAFTI_TYPE) {

            tv_name1.setText("درآمدی");
            txt_desc_1.setText(getString(R.string.ghest_daramad));

            txt_desc_2.setText(getString(R.string.tashilat_daryafti));

        } else {
            llPardakht.setVisibility(View.GONE);
            tv_name1.setText("هزینه ای");
            txt_desc_1.setText(getString(R.string.ghest_hazine));

            txt_desc_2.setText(getString(R.string.tashilat_pardakhti));

        }
        // Only on a first open are the popup placement and both static dates reset to the current
        // moment; a re-creation keeps them.
        if (FirstOpenActivity) {
            initLayout();
            GetDate = new Date();
            GetEndDate = new Date();
        }
        // For unactivated installs, the number of existing scheduled transactions decides whether
        // another may be added.
        if (!ActivationStatus()) {
            List<Transaction> ListOfSchedule = dba.GetAllScheduledTransactions();

            if (ListOfSchedule.size() >= NUMBER_OF_SCHEDULED_FOR_FREE_USERS) {
                AllowAddScheduled = false;
            }
        }
        if (!ResultTransparent) {
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            LayoutInflater inflator = getLayoutInflater();
            View v = inflator.inflate(R.layout.actionbar_title, null);
            v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
            TextView tv1 = (TextView) v.findViewById(R.id.actionbar_title);
            tv1.setText(getString(R.string.PageTitle_Scheduled_Transaction));
            tv1.setTextSize(19);
            tv1.setTypeface(font_yekan);
            getSupportActionBar().setCustomView(v);
        } else
            getSupportActionBar().hide();
        // New form: settlement position 1 is preselected, the start button shows today's Persian
        // date and, on a first open, the end date is moved two days ahead. A form opened on the
        // 10th of a month therefore shows the 12th as its end.
        if (Mode_2 == Mode_New) {
            spnSettlementTypes.setSelection(1);

            Calendar c = Calendar.getInstance();
            c.setTime(GetDate);
            CivilDate gdave = new CivilDate();
            gdave.setCalendar(c);
            PersianDate civilDate = DateConverter.civilToPersian(gdave);

            btnDatePicker.setText(civilDate.getDayOfMonth() + " " + civilDate.getMonthName() + " " + civilDate.getYear());
            c.setTime(GetEndDate);
            if (FirstOpenActivity) {
                c.add(Calendar.DATE, +2);
                GetEndDate.setTime(c.getTimeInMillis());
            }
            CivilDate gdave1 = new CivilDate();
            gdave1.setCalendar(c);
            PersianDate civilDate1 = DateConverter.civilToPersian(gdave1);

            btnDatePickerEndsOnDate.setText(civilDate1.getDayOfMonth() + " " + civilDate1.getMonthName() + " " + civilDate1.getYear());

            // After a re-creation the previously chosen category and subcategory are reloaded so
            // the picker button shows them again.
            if (savedInstanceState != null) {
                SelectedCategory = savedInstanceState.getLong(SELECTED_CATEGORY_KEY);
                SelectedSubCategory = savedInstanceState.getLong(SELECTED_SUB_CATEGORY_KEY);
                if (SelectedCategory != -1)
                    Cat = dba.GetCategory(SelectedCategory);
                if (SelectedSubCategory != -1)
                    SubCat = dba.GetSubCategory(SelectedSubCategory);

                if (Cat != null) {
                    if (SelectedSubCategory == -1)
                        btnCategoryPicker.setText(Cat.getName());
                    else
                        btnCategoryPicker.setText(Cat.getName() + " > " + SubCat.getName());
                }
            }
        }


        // Opens the Persian calendar on the current start date, with its offset from today given
        // by ServiceTools.getShift; the picked time returns through OnClickPersianCalendar because
        // mListener is this activity.
        btnDatePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DatePickerMode_GetDate = true;
                int shift;

                Calendar c = Calendar.getInstance();
                CivilDate gdave = new CivilDate(c);
                PersianDate pdate = DateConverter.civilToPersian(gdave);

                Calendar mProvidedDateTime = Calendar.getInstance();
                mProvidedDateTime.setTime(GetDate);
                gdave = new CivilDate(mProvidedDateTime);
                PersianDate pdateEX = DateConverter.civilToPersian(gdave);

                shift = ServiceTools.getShift(pdate, pdateEX);
                DialogCalendar = new PersianCalendar(mContext,
                        getSupportFragmentManager(),
                        getResources().getColor(R.color.default_galrebex_color),
                        shift,
                        mProvidedDateTime.getTimeInMillis(),
                        llMain, mListener,ModeDevice

                );

                DialogCalendar.ShowDialog();
            }
        });

        // Works like the start-date button but clears DatePickerMode_GetDate first, so the
        // callback writes GetEndDate and the end button label.
        btnDatePickerEndsOnDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerMode_GetDate = false;
                int shift;

                Calendar c = Calendar.getInstance();
                CivilDate gdave = new CivilDate(c);
                PersianDate pdate = DateConverter.civilToPersian(gdave);

                Calendar mProvidedDateTime = Calendar.getInstance();
                mProvidedDateTime.setTime(GetEndDate);
                gdave = new CivilDate(mProvidedDateTime);
                PersianDate pdateEX = DateConverter.civilToPersian(gdave);

                shift = ServiceTools.getShift(pdate, pdateEX);
                DialogCalendar = new PersianCalendar(mContext,
                        getSupportFragmentManager(),
                        getResources().getColor(R.color.default_galrebex_color),
                        shift,
                        mProvidedDateTime.getTimeInMillis(),
                        llMain, mListener,ModeDevice

                );

                DialogCalendar.ShowDialog();
            }


        });

        // Type 1 labels the account spinner as the destination, any other type as the source.
        if (STransaction_Type == 1) {
            tvAccountFromTitle.setText(R.string.TransactionAccountTo);
        } else {
            tvAccountFromTitle.setText(R.string.TransactionFromAccount);
        }

        // Starts the category picker filtered by the transaction type; on tablets it also passes
        // the popup geometry so the picker opens as a matching popup. The choice arrives in
        // onActivityResult under CATEGORY_PICKER_REQUEST_CODE.
        btnCategoryPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent InputIntent = new Intent(getApplicationContext(), Act_CategoryPicker.class);
                InputIntent.putExtra(__Key_Category_Type, STransaction_Type);
                if (ModeDevice == MODE_TABLET) {
                    InputIntent.putExtra(__Key_TRANSPARENT, true);
                    InputIntent.putExtra(__Key_hashmap_custom_layout, hashmap_custom_layout);
                    InputIntent.putExtra(__Key_Page_Open, Page_Add_ScheduleTransaction);
                }
                startActivityForResult(InputIntent, CATEGORY_PICKER_REQUEST_CODE);
                setPendingTransition(type_start_both_anim);
            }
        });
        // A touch outside every child of the transparent area closes the page
        llTransparent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Child bounds are compared in the container's coordinates with strict
                // inequalities, so a touch exactly on a child's edge counts as outside. Each
                // return is false, so the touch is never consumed here.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    int X = Math.round(event.getX());
                    int Y = Math.round(event.getY());
                    LinearLayout rl = ((LinearLayout) v);
                    int count = rl.getChildCount();
                    View view;
                    int left, right, bottom, top;
                    for (int i = 0; i < count; i++) {
                        view = rl.getChildAt(i);
                        left = view.getLeft();
                        right = view.getRight();
                        bottom = view.getBottom();
                        top = view.getTop();
                        if ((X > left && X < right) && (Y > top && Y < bottom))
                            return false;
                    }
                    finish();

                }
                return false;
            }
        });

        // The first spinner entry is labelled as no calendar instead of with the name of
        // cals.get(0), which keeps spinner positions equal to list indices. With no calendars at
        // all the calendar row is hidden.
        cals = ServiceTools.getCalendarsList(getApplicationContext());

        if (cals.size() > 0) {

            CharSequence[] items = new CharSequence[cals.size()];

            items[0] = getString(R.string.str_no_calendar);
            for (int i = 1; i < cals.size(); i++) {
                items[i] = cals.get(i).getCalendarDisplayName();
            }
            ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_dropdown_item, items);
            spnCalendarTypes.setAdapter(adapter);

        } else {
            llCalendar.setVisibility(View.GONE);
        }

        AccountsList = new ArrayList<Account>();
        AccountsTempList = new ArrayList<Account>();
        AccountsList.clear();
        AccountsTempList.clear();

        AccountsTempList = dba.GetAllAccounts();


        // The placeholder is added only for a new entry; saving with it selected stores account id
        // -1.
        if (Mode_2 != Mode_Edit) {
            Account Acc = new Account();
            Acc.setId(-1);
            Acc.setName(getString(R.string.SelectedAccounts));
            AccountsList.add(Acc);
        }
        for (int i = 0; i < AccountsTempList.size(); i++) {
            AccountsList.add(AccountsTempList.get(i));
        }

        AccountsDefaultArrayAdapter maccountsDefaultArrayAdapter = new AccountsDefaultArrayAdapter(this, R.layout
                .simple_spinner_item, AccountsList);
        maccountsDefaultArrayAdapter.setDropDownViewResource(R.layout
                .simple_spinner_item);
        spnAccountsFrom.setAdapter(maccountsDefaultArrayAdapter);
        spnPardakht.setAdapter(maccountsDefaultArrayAdapter);
        // Selects, in both spinners, the row whose id matches the stored source account; without a
        // match both stay on the first account.
        if (Mode_2 == Mode_Edit) {
            dba.open();
            Transaction trans = new Transaction();
            trans = dba.GetTransaction(TransactionId);
            for (int i = 0; i < AccountsList.size(); i++) {
                if (AccountsList.get(i).getId() == trans.getAccountFrom()) {
                    spnAccountsFrom.setSelection(i);
                    spnPardakht.setSelection(i);
                    break;
                }
            }
        }

        // Position 0 ends the series after the count typed in txtEndPeriod, position 1 on the date
        // of the end button; only the matching control is shown.
        spnEndType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {


                if (position == 0) {
                    txtEndPeriod.setVisibility(View.VISIBLE);
                    btnDatePickerEndsOnDate.setVisibility(View.GONE);
                } else if (position == 1) {
                    txtEndPeriod.setVisibility(View.GONE);
                    btnDatePickerEndsOnDate.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Reformats the loan amount with thousands separators on every change. The watcher removes
        // itself before setText, since setText would otherwise call onTextChanged again without
        // end, then moves the cursor to the end; typing 1234567 shows 1,234,567.
        txtLoanAmount.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                txtLoanAmount.removeTextChangedListener(this);
                txtLoanAmount.setText(GetMoneyFormat(s.toString()));

                txtLoanAmount.setSelection(txtLoanAmount.getText().length());
                txtLoanAmount.addTextChangedListener(this);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Same separator formatting for the instalment amount; the save paths strip the commas
        // again before parsing.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                txtAmount.removeTextChangedListener(this);
                txtAmount.setText(GetMoneyFormat(s.toString()));
                txtAmount.setSelection(txtAmount.getText().length());
                txtAmount.addTextChangedListener(this);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };

        txtAmount.addTextChangedListener(textWatcher);

        // Edit mode fills the form from the stored root record.
        if (Mode_2 == Mode_Edit) {
            Transaction tr = new Transaction();

            tr = dba.GetTransaction(TransactionId);

            txtTransactionTitle.setText(tr.getName());

            txtAmount.setText(GetMoneyFormat(tr.getAmount()));

            long loan_amount = tr.getLoanAmount();
            // A loan amount above zero opens the loan layout. The radio listeners are attached
            // only at the end of onCreate, so these setChecked calls leave isTashilat false; the
            // edit save path does not read it. A record without a loan hides the loan-or-expense
            // choice.
            if (loan_amount > 0) {
                rb_tashilat.setChecked(true);
                rb_hazine.setChecked(false);
                ll_tashilat.setVisibility(View.VISIBLE);
                ll_category.setVisibility(View.GONE);
                ll_hazine.setVisibility(View.GONE);
            }else{
                ll_tashilati.setVisibility(View.GONE);
            }

            txtLoanAmount.setText(GetMoneyFormat(String.valueOf(tr.getLoanAmount())));

            txtDescription.setText(tr.getDescription());

            txtRepeatPeriod.setText(String.valueOf(tr.getRepeatPeriod()));

            spnRepeatType.setSelection(tr.getRepeatType());

            spnNotification.setSelection(tr.getNotification());
            // Picks the calendar whose id equals the value ServiceTools.getEvent returns for the
            // stored event id; the last match wins, and without one the spinner stays on the
            // no-calendar entry.
            long eventID = ServiceTools.getEvent(mContext, tr.getEventId());
            int pos = 0;
            for (int i = 0; i < cals.size(); i++) {
                if (cals.get(i).getId() == eventID) {
                    pos = i;
                }
            }
            spnCalendarTypes.setSelection(pos);

            // setSelection updates the reported position at once, so the check just below already
            // sees the stored end type.
            spnEndType.setSelection(tr.getEndType());
            spnSettlementTypes.setSelection(tr.getSettlement());

            if (spnEndType.getSelectedItemPosition() == 0) {
                txtEndPeriod.setText(String.valueOf(tr.getEndPeriod()));
            } else {


                // On a first open the end date comes from the stored millisecond string; if it
                // does not parse, the current time is kept.
                if (FirstOpenActivity) {
                    Date tmp = new Date();
                    try {
                        tmp.setTime(Long.valueOf(tr.getEndDate()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    GetEndDate = tmp;

                }
                Calendar c = Calendar.getInstance();
                c.setTime(GetEndDate);
                CivilDate gdave1 = new CivilDate();
                gdave1.setCalendar(c);
                PersianDate civilDate1 = DateConverter.civilToPersian(gdave1);

                btnDatePickerEndsOnDate.setText(civilDate1.getDayOfMonth() + " " + civilDate1.getMonthName() + " " + civilDate1.getYear());


            }
            // Category choices made before a re-creation take priority over those stored on the
            // record.
            if (savedInstanceState != null) {
                SelectedCategory = savedInstanceState.getLong(SELECTED_CATEGORY_KEY);
                SelectedSubCategory = savedInstanceState.getLong(SELECTED_SUB_CATEGORY_KEY);
            } else {
                SelectedCategory = tr.getCategoryId();
                SelectedSubCategory = tr.getSubCategoryId();
            }
            if (SelectedCategory != -1)
                Cat = dba.GetCategory(SelectedCategory);
            if (SelectedSubCategory != -1)
                SubCat = dba.GetSubCategory(SelectedSubCategory);
            if (Cat != null) {
                if (SelectedSubCategory == -1)
                    btnCategoryPicker.setText(Cat.getName());
                else
                    btnCategoryPicker.setText(Cat.getName() + " > " + SubCat.getName());
            }

            // The start date is loaded from the record only on a first open, with the current time
            // as fallback when the stored value does not parse.
            if (FirstOpenActivity) {
                Date tmp = new Date();
                try {
                    tmp.setTime(Long.valueOf(tr.getDate()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                GetDate = tmp;

            }

            Calendar c = Calendar.getInstance();
            c.setTime(GetDate);
            CivilDate gdave = new CivilDate();
            gdave.setCalendar(c);
            PersianDate civilDate = DateConverter.civilToPersian(gdave);

            btnDatePicker.setText(civilDate.getDayOfMonth() + " " + civilDate.getMonthName() + " " + civilDate.getYear());

            // Scans the instances of this series; a single one whose settlement equals mTasvie is
            // enough to lock the controls below.
            List<Transaction> Scheduled_Pages = new ArrayList();

            Scheduled_Pages = dba.GetAllScheduledTransactionPages(TransactionId);

            for (int i = 0; i < Scheduled_Pages.size(); i++) {
                if (Scheduled_Pages.get(i).getSettlement() == mTasvie) {
                    notAllowToChange = true;
                    break;
                }
            }

            // Title, description and category stay editable, which matches the only fields
            // saveclick rewrites for a locked series.
            if (notAllowToChange) {
                spnSettlementTypes.setEnabled(false);
                btnDatePicker.setEnabled(false);
                spnAccountsFrom.setEnabled(false);
                spnPardakht.setEnabled(false);
                spnRepeatType.setEnabled(false);
                spnEndType.setEnabled(false);
                txtEndPeriod.setEnabled(false);
                txtRepeatPeriod.setEnabled(false);
                txtAmount.setEnabled(false);
                txtLoanAmount.setEnabled(false);
                spnNotification.setEnabled(false);
                spnCalendarTypes.setEnabled(false);


            }


        }
        // From here on a re-creation counts as a later open; onSaveInstanceState carries this
        // value across.
        if (FirstOpenActivity)
            FirstOpenActivity = false;

        ImageButton btnSave = (ImageButton) findViewById(R.id.btn_Save);
        btnSave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A title is required. For a new tashilat, both amounts must be above zero, and
                // saving continues in a dialog that finishes the screen itself. In every other
                // case the amount must be above zero; the form is then saved directly, and result 1
                // is returned once saveclick has saved. Text that does not parse counts as zero.
                if (!txtTransactionTitle.getText().toString().trim().equals("")) {
                    Long amount_ghs_value = 0L;
                    if (!txtLoanAmount.getText().toString().trim().equals("")) {
                        try {
                            // Commas from the display formatting are removed first; text that
                            // still does not parse leaves the value at 0.
                            amount_ghs_value = Long.valueOf(txtLoanAmount.getText().toString().replace(",", ""));
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                    }
                    long amount = 0L;
                    if (!txtAmount.getText().toString().trim().equals("")) {
                        try {
                            amount = Long.valueOf(txtAmount.getText().toString().replace(",", ""));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Only a new entry can take the loan path; an edited record goes straight to
                    // saveclick.
                    if (Mode_2 != Mode_Edit) {
                        if (isTashilat) {

                            if (amount_ghs_value > 0 && amount > 0)
                                dialog_add_enteghal2(amount_ghs_value);

                            else Toast.makeText(mContext, getString(R.string.str_message_empty_tashilat), Toast.LENGTH_SHORT).show();
                        } else {
                            if (amount > 0) {
                                saveclick();
                                // When adding is not allowed, saveclick has just opened the
                                // activation wizard, so the screen closes with result 1 even
                                // though nothing was written.
                                if (saveSucceeded || !AllowAddScheduled) {
                                    setResult(1);
                                    finish();
                                }
                            } else {
                                Toast.makeText(mContext, getString(R.string.str_message_empty_amount), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        if (amount > 0) {
                            saveclick();
                            if (saveSucceeded) {
                                setResult(1);
                                finish();
                            }
                        } else {
                            Toast.makeText(mContext, getString(R.string.str_message_empty_amount), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Toast.makeText(Act_Add_ScheduledTransaction.this, R.string
                            .MSG_NullAccountNameError, Toast.LENGTH_SHORT).show();
                }

                return;
            }
        });

        ImageButton btnCancel = (ImageButton) findViewById(R.id.btn_Cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                finish();
                setPendingTransition(type_back_left_to_right_just_phone);

                return;
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        // Closes the adapter opened above; onActivityResult opens it again for its category
        // lookups.
        dba.close();

        // Position 0 means no reminder and hides the calendar row. Other positions reload the
        // calendar list, which also replaces the cals that saveclick indexes, and show the row
        // only when a calendar exists.
        spnNotification.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position != 0) {
                    cals = ServiceTools.getCalendarsList(getApplicationContext());
                    if (cals.size() > 0) {
                        llCalendar.setVisibility(View.VISIBLE);
                    } else {
                        llCalendar.setVisibility(View.GONE);
                    }
                } else if (position == 0) {
                    llCalendar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Keeps the two options exclusive: checking one unchecks the other, whose own callback
        // then runs with checked false and only reapplies the visibility below. The loan option
        // shows the loan fields, hides the category, and shows the second account row for the
        // income type.
        CompoundButton.OnCheckedChangeListener radioButtonCheckedListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {

                if (checked) {
                    rb_tashilat.setChecked(rb_tashilat == compoundButton);
                    rb_hazine.setChecked(rb_hazine == compoundButton);
                }

                if (rb_tashilat.isChecked()) {

                    ll_tashilat.setVisibility(View.VISIBLE);
                    ll_category.setVisibility(View.GONE);
                    isTashilat = true;
                    if (STransaction_Type == STRANSACTION_DARYAFTI_TYPE) {
                        llPardakht.setVisibility(View.VISIBLE);
                    }

                } else if (rb_hazine.isChecked()) {
                    ll_tashilat.setVisibility(View.GONE);
                    llPardakht.setVisibility(View.GONE);
                    ll_category.setVisibility(View.VISIBLE);
                    isTashilat = false;
                }
            }
        };
        // A tap on either row container checks the radio inside it and unchecks the other one.
        View.OnClickListener rbClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rb_tashilat.setChecked(ll_rb_tashilat == view);
                rb_hazine.setChecked(ll_rb_hazine == view);
            }
        };
        rb_tashilat.setOnCheckedChangeListener(radioButtonCheckedListener);
        rb_hazine.setOnCheckedChangeListener(radioButtonCheckedListener);
        ll_rb_tashilat.setOnClickListener(rbClickListener);
        ll_rb_hazine.setOnClickListener(rbClickListener);

    }

    /**
     * Shows the dialog that decides how a new loan is recorded; amount is the parsed loan amount.
     * The first option opens DialogAccount to pick an account and record a transfer; the second
     * saves the series and links the loan account only. Cancel only dismisses, leaving nothing
     * saved.
     */
    private void dialog_add_enteghal2(final long amount) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View layout = inflater.inflate(R.layout.dialog_entghal_ghest,
                null);
        final LinearLayout llDialogMain = (LinearLayout) layout.findViewById(R.id.llDialogMain);
        rb1 = (RadioButton) layout.findViewById(R.id.rb_rial);
        rb2 = (RadioButton) layout.findViewById(R.id.rb_toman);

        LinearLayout ll_rb_rial = (LinearLayout) layout.findViewById(R.id.ll_rb_rial);
        LinearLayout ll_rb_toman = (LinearLayout) layout.findViewById(R.id.ll_rb_toman);
        TextView tv_name_1 = (TextView) layout.findViewById(R.id.tv_name1);
        TextView tv_name_2 = (TextView) layout.findViewById(R.id.tv_name_2);


        // The option labels depend on whether the series is income or expense.
        if (STransaction_Type == STRANSACTION_DARYAFTI_TYPE) {
            tv_name_1.setText(R.string.pardakhti_now);
            tv_name_2.setText(R.string.pardakhti_before);
        } else {

            tv_name_1.setText(R.string.daryafti_now);
            tv_name_2.setText(R.string.daryafti_before);
        }

        TextView tvDialogTitle = (TextView) layout.findViewById(R.id
                .tvTitle);

        Button btnOk = (Button) layout.findViewById(R.id.btnOk);
        Button btnCancel = (Button) layout.findViewById(R.id.btnCancel);

        Drawable DrawableOk = getResources().getDrawable(R.drawable
                .img_btn_dlg_ok);

        Drawable DrawableCancel = getResources().getDrawable(R.drawable
                .img_btn_dlg_cancel);

        // Tints the OK icon with the app color; SRC_IN keeps the icon's shape and fills it with
        // that color.
        DrawableOk.setColorFilter(new PorterDuffColorFilter(getResources()
                .getColor(R.color.default_galrebex_color), PorterDuff.Mode
                .SRC_IN));

        btnOk.setTextColor(getResources().getColor(R.color
                .default_galrebex_color));

        btnOk.setCompoundDrawablesWithIntrinsicBounds(null, null, DrawableOk,
                null);

        btnCancel.setTextColor(getResources().getColor(R.color
                .dark_gray_budget));

        btnCancel.setCompoundDrawablesWithIntrinsicBounds(null, null,
                DrawableCancel, null);


        tvDialogTitle.setText(getString(R.string.str_transfer_ghest));
        // The first option starts checked, so OK has a choice from the start.
        rb1.setChecked(true);


        tv_name_1.setTypeface(BaseActivity.font_yekan);
        tv_name_2.setTypeface(BaseActivity.font_yekan);

        tvDialogTitle.setTypeface(BaseActivity.font_yekan);

        btnOk.setTypeface(BaseActivity.font_yekan);
        btnCancel.setTypeface(BaseActivity.font_yekan);

        CompoundButton.OnCheckedChangeListener radioButtonCheckedListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (checked) {
                    rb1.setChecked(rb1 == compoundButton);
                    rb2.setChecked(rb2 == compoundButton);

                }
            }
        };
        View.OnClickListener rbClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rb1.setChecked(ll_rb_rial == view);
                rb2.setChecked(ll_rb_toman == view);
            }
        };

        rb1.setOnCheckedChangeListener(radioButtonCheckedListener);
        rb2.setOnCheckedChangeListener(radioButtonCheckedListener);
        ll_rb_rial.setOnClickListener(rbClickListener);
        ll_rb_toman.setOnClickListener(rbClickListener);


        btnOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The chosen path runs from a posted Runnable, after this click callback has
                // returned. The second option saves the series, gives it a loan link through
                // addLoanAccount with the root id saveclick has just stored, and closes with
                // result 1.
                v.post(new Runnable() {
                    @Override
                    public void run() {
                        if (rb1.isChecked()) {
                            DialogAccount(amount);

                        } else if (rb2.isChecked()) {
                            saveclick();
                            addLoanAccount(TransactionId);
                            setResult(1);
                            finish();
                        }
                    }
                });


            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialogAddTransaction.dismiss();
            }
        });
        // The dialog uses the R.style.alertDialog theme; on tablets it is resized to the width
        // getWidth_Dialog returns and can be cancelled by touching outside.
        AlertDialog.Builder builder = new AlertDialog.Builder(
                new ContextThemeWrapper(
                        mContext, R.style.alertDialog));

        builder.setView(layout).setIcon(R.drawable.warning_32x32);

        dialogAddTransaction = builder.create();
        dialogAddTransaction.show();
        width_dialog = getWidth_Dialog(Act_Add_ScheduledTransaction.this);


        if (ModeDevice == MODE_TABLET) {
            dialogAddTransaction.getWindow().setLayout(width_dialog, ViewGroup.LayoutParams.WRAP_CONTENT);

            dialogAddTransaction.setCanceledOnTouchOutside(true);
            dialogAddTransaction.setCancelable(true);
        }
    }

    /**
     * Writes the form to the database. A new entry inserts a root record and then one instance per
     * step until the end date or the count is reached; an unlocked edit updates the root, clears
     * the old instances with their events and alarms, and regenerates them; a locked edit rewrites
     * only the shared text and category fields. It uses its own DbAdapter and sets saveSucceeded;
     * invalid input is reported through toasts.
     */
    private void saveclick() {
        DbAdapter dba = new DbAdapter(this);

        dba.open();
        saveSucceeded = false;
        Transaction Trans = new Transaction();

        // An unactivated install over its limit gets the activation wizard instead of a save: type
        // 3 on phones and 2 on tablets, which also receive the popup extras. For a new entry no
        // branch below then matches unless the account spinner has no selection.
        if (!AllowAddScheduled) {
            if (Mode_2 == Mode_New) {
                Intent InputIntent = new Intent(getApplicationContext(),
                        Act_Activation_Wizard.class);

                if (ModeDevice == MODE_PHONE)
                    InputIntent.putExtra(__Key_Type, 3);
                else
                    InputIntent.putExtra(__Key_Type, 2);

                if (ModeDevice == MODE_TABLET) {
                    InputIntent.putExtra(__Key_TRANSPARENT, true);
                    InputIntent.putExtra(__Key_First_popup_Activity, true);
                }
                startActivityForResult(InputIntent,
                        ACTIVATION_WIZARD_REQUEST_CODE);
                setPendingTransition(type_start_anim_right_to_left_just_phone);
                dba.close();
            }

        }
        // A new entry needs some account spinner selection and permission to add; otherwise the
        // later branches are tried.
        if (Mode_2 == Mode_New && spnAccountsFrom.getSelectedItemPosition() != -1 && AllowAddScheduled) {

            // With an end date the start must be strictly earlier, so equal dates are rejected
            // with MSG_TimesIsIncorrect; a count-based end is accepted whatever the dates are.
            if (((GetDate.getTime() < GetEndDate.getTime()) && spnEndType.getSelectedItemPosition() == 1)
                    || spnEndType.getSelectedItemPosition() == 0) {


                // Amounts parse to 0 when empty or unparseable; a zero amount stops the save with
                // a toast after the root fields have been filled but before anything is inserted.
                Long amount = 0L;
                if (!txtAmount.getText().toString().trim().equals("")) {
                    try {
                        amount = Long.valueOf(txtAmount.getText().toString().replace(",", ""));
                    } catch (Exception e) {
                    }
                }
                Long loan_amount = 0L;
                if (!txtLoanAmount.getText().toString().trim().equals("")) {
                    try {
                        loan_amount = Long.valueOf(txtLoanAmount.getText().toString().replace(",", ""));
                    } catch (Exception e) {
                    }
                }
                String title = txtTransactionTitle.getText().toString().trim();
                Trans.setName(title);

                Trans.setDate(String.valueOf(GetDate.getTime()));
                Trans.setAmount(String.valueOf(amount));

                Trans.setLoanAmount(String.valueOf(loan_amount));
                Trans.setDescription(txtDescription.getText().toString().trim());

                Trans.setTransactionMode(SCHEDULED_TRANSACTION_MODE);
                Trans.setIsLoan(SCHEDULED_TRANSACTION_MODE);

                Trans.setCategoryId(SelectedCategory);
                Trans.setSubCategoryId(SelectedSubCategory);

                // The spinner position indexes AccountsList, so the placeholder row gives id -1;
                // strAccount is passed on to the alarm text.
                long accountId = AccountsList.get(spnAccountsFrom.getSelectedItemPosition())
                        .getId();
                strAccount = AccountsList.get(spnAccountsFrom.getSelectedItemPosition())
                        .getName();

                if (amount > 0) {


                    Trans.setAccountFrom(accountId);
                    Trans.setType(STransaction_Type);


                    Trans.setNotification(spnNotification.getSelectedItemPosition());


                    Trans.setRepeatType(spnRepeatType.getSelectedItemPosition());

                    // An empty or unparseable repeat period becomes 1. The typed value is stored,
                    // but for weekly repetition, position 1, the step used below is multiplied by
                    // 7: a period of 2 stores 2 and steps 14 days.
                    int repeatPeriod;
                    if (!txtRepeatPeriod.getText().toString().trim().equals("")) {
                        try {
                            repeatPeriod = Integer.valueOf(txtRepeatPeriod.getText().toString());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            repeatPeriod = 1;
                        }
                    } else {
                        repeatPeriod = 1;
                    }
                    Trans.setRepeatType(spnRepeatType.getSelectedItemPosition());
                    Trans.setRepeatPeriod(repeatPeriod);

                    if (spnRepeatType.getSelectedItemPosition() == 1)
                        repeatPeriod = repeatPeriod * 7;


                    Trans.setDate(String.valueOf(GetDate.getTime()));


                    // For a count end, empty or 0 becomes 1 and the count includes the root, so 5
                    // gives the root plus 4 instances. A date end stores the end date and sets rep
                    // to 1, which the date loop does not read.
                    int rep;
                    if (spnEndType.getSelectedItemPosition() == 0) {
                        if (!txtEndPeriod.getText().toString().trim().equals("")) {
                            rep = Integer.valueOf(txtEndPeriod.getText().toString());
                        } else {
                            rep = 1;
                        }

                        if (rep == 0) {
                            rep = 1;
                        } else if (rep > MAX_ITEM_COUNT) {
                            rep = MAX_ITEM_COUNT;
                        }

                        Trans.setEndPeriod(rep);
                    } else {
                        Trans.setEndDate(String.valueOf(GetEndDate.getTime()));
                        rep = 1;

                    }
                    Trans.setEndType(spnEndType.getSelectedItemPosition());
                    Trans.setSettlement(spnSettlementTypes.getSelectedItemPosition());

                    Trans.setScheduledRoot(True);


                    // A calendar event is added only when a reminder and a real calendar, both
                    // positions above 0, are chosen. It starts NotificationType - 1 days before
                    // the date and lasts 1000 * 60 * 60 = 3,600,000 ms, one hour; position 3 puts
                    // it two days early. A failure is swallowed and the record keeps whatever
                    // event id it already had.
                    NotificationType = spnNotification.getSelectedItemPosition();

                    if (NotificationType != -1 && NotificationType != 0) {

                        if (spnCalendarTypes.getSelectedItemPosition() != -1 && spnCalendarTypes.getSelectedItemPosition() != 0) {

                            try {
                                Calendar c = Calendar.getInstance();
                                c.setTime(GetDate);
                                c.add(Calendar.DATE, ((NotificationType - 1) * -1));
                                Date tmp = new Date();
                                tmp.setTime(c.getTimeInMillis());

                                long eventID = ServiceTools.addEventToCalendar(getApplicationContext(),
                                                cals.get(spnCalendarTypes.getSelectedItemPosition()).getId(),
                                                title,
                                                txtDescription.getText().toString(),
                                                tmp.getTime(), tmp.getTime() + (1000 * 60 * 60),
                                                true,
                                                true
                                );
                                Trans.setEventId(eventID);
                            } catch (Exception e) {
                            }
                        }
                    }
                    // The root is inserted first because every instance stores its id as
                    // ScheduledId and RootLoanId; an id of -1 means the insert failed.
                    TransactionId = dba.AddTransaction(Trans);

                    if (TransactionId != -1) {
                        Trans.setId(TransactionId);

                        if (NotificationType != -1 && NotificationType != 0) {
                            if (Trans.getNotification() != -1) {
                                // setCancelAlarm is called before setAlarm for the same record, so
                                // a reused id does not stack a second alarm request from this
                                // screen.
                                NotificationBuilder.setCancelAlarm(mContext, Trans);
                                NotificationBuilder.setAlarm(mContext, Trans, strAccount, "", getNameCategory());
                            }
                        }


                    }
                    // Date-driven loop. tmp11 is the start date in the Persian calendar and d its
                    // day, kept as the anchor for month steps. Each pass starts from GetDate and
                    // moves by rm Persian months for position 2, or otherwise by repeatPeriod
                    // days.
                    if (spnEndType.getSelectedItemPosition() != 0) //ends by date
                    {

                        PersianDate tmp11 = DateConverter.civilToPersian(new CivilDate(GetDate.getTime()));
                        int d = tmp11.getDayOfMonth();

                        int rm = 0;
                        for (int i = 0; i < MAX_ITEM_COUNT - 1; i++) {

                            Calendar c = Calendar.getInstance();

                            c.setTime(GetDate);
                            if (spnRepeatType != null && spnRepeatType.getSelectedItemPosition() == 2)
                            {

                                try {
                                    rm = Integer.valueOf(txtRepeatPeriod.getText().toString());
                                    int mm = 0;
                                    while (mm < rm) {

                                        // AddPersianMonth changes tmp11 in place, so month steps
                                        // accumulate across passes instead of being recomputed
                                        // from GetDate.
                                        tmp11 = AddPersianMonth(tmp11,d);
                                        mm = mm + 1;
                                    }


                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                                long time = DateConverter.persianToCivil(tmp11).getCalendar().getTimeInMillis();
                                c.setTimeInMillis(time);

                            } else
                                c.add(Calendar.DATE, repeatPeriod);
                            // Stops when a step does not move the date forward, as with a period
                            // of 0. With a start on day 1, a 10-day period and an end on day 25,
                            // instances fall on days 11 and 21, and the next step past day 25 ends
                            // the loop.
                            if (c.getTimeInMillis() <= GetDate.getTime()) {
                                break;
                            }
                            // GetDate is moved before the end check, so once the loop ends it
                            // holds the first date past GetEndDate.
                            GetDate.setTime(c.getTimeInMillis());
                            if (GetDate.getTime() > GetEndDate.getTime()) {
                                break;
                            }
                            // The same Trans object is reused for every instance: it keeps the
                            // root's amounts, accounts and names, while date, root flag, links and
                            // settlement are set again on each pass, and the event id when an
                            // event is added.
                            Trans.setDate(String.valueOf(GetDate.getTime()));
                            Trans.setScheduledRoot(False);
                            Trans.setScheduledId(TransactionId);
                            Trans.setRootLoanId(TransactionId);
                            Trans.setSettlement(spnSettlementTypes.getSelectedItemPosition());

                            if (NotificationType != -1 && NotificationType != 0) {

                                if (spnCalendarTypes.getSelectedItemPosition() != -1 && spnCalendarTypes.getSelectedItemPosition() != 0) {

                                    try {
                                        Calendar c1 = Calendar.getInstance();
                                        c1.setTime(GetDate);
                                        c1.add(Calendar.DATE, ((NotificationType - 1) * -1));
                                        Date tmp = new Date();
                                        tmp.setTime(c1.getTimeInMillis());

                                        long eventID = ServiceTools.addEventToCalendar(getApplicationContext(),
                                                cals.get(spnCalendarTypes.getSelectedItemPosition()).getId(),
                                                title,
                                                txtDescription.getText().toString(),
                                                tmp.getTime(), tmp.getTime() + (1000 * 60 * 60),
                                                true,
                                                true);
                                        Trans.setEventId(eventID);
                                    } catch (Exception e) {
                                    }
                                }
                            }

                            // An instance gets its alarm only when the insert returned an id other
                            // than -1 and a reminder (position above 0) was chosen.
                            long id = dba.AddTransaction(Trans);
                            if (id != -1 && NotificationType != -1 && NotificationType != 0) {
                                Trans.setId(id);
                                NotificationBuilder.setCancelAlarm(mContext, Trans);
                                NotificationBuilder.setAlarm(mContext, Trans, strAccount, "", getNameCategory());
                            }
                        }
                    } else //ends by repeat period

                        {
                            // Count-driven loop: rep - 1 instances, each one step after the
                            // previous date, with no end-date check. The month path shares the
                            // accumulating tmp11 and the anchor day d with the date loop.
                            PersianDate tmp11 = DateConverter.civilToPersian(new CivilDate(GetDate.getTime()));
                            int d = tmp11.getDayOfMonth();

                            for (int i = 0; i < rep - 1; i++) {
                                Trans.setScheduledRoot(False);
                                Trans.setScheduledId(TransactionId);
                                Trans.setRootLoanId(TransactionId);

                                // Reads the same spinner position on each pass, so every instance
                                // shares the root's source account.
                                long acId = AccountsList.get
                                        (spnAccountsFrom
                                                .getSelectedItemPosition())
                                        .getId();
                                Trans.setAccountFrom(acId);
                                Calendar c = Calendar.getInstance();

                                c.setTime(GetDate);
                                if (spnRepeatType.getSelectedItemPosition() == 2) {
                                    if (txtRepeatPeriod.getText() != null && !txtRepeatPeriod.getText().equals("")) {
                                        int rm = 0;
                                        try {
                                            rm = Integer.valueOf(txtRepeatPeriod.getText().toString());
                                            int mm = 0;
                                            while (mm < rm) {

                                                tmp11 = AddPersianMonth(tmp11,d);
                                                mm = mm + 1;
                                            }
                                        } catch (NumberFormatException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    long time = DateConverter.persianToCivil(tmp11).getCalendar().getTimeInMillis();
                                    c.setTimeInMillis(time);
                                } else
                                    c.add(Calendar.DATE, repeatPeriod);
                                // The cursor moves on every pass, so after the loop GetDate holds
                                // the last instance date.
                                GetDate.setTime(c.getTimeInMillis());

                                Trans.setDate(String.valueOf(GetDate.getTime()));
                                Trans.setSettlement(spnSettlementTypes.getSelectedItemPosition());
                                if (NotificationType != -1 && NotificationType != 0) {

                                    if (spnCalendarTypes.getSelectedItemPosition() != -1 && spnCalendarTypes.getSelectedItemPosition() != 0) {

                                        try {
                                            Calendar c11 = Calendar.getInstance();
                                            c11.setTime(GetDate);
                                            c11.add(Calendar.DATE, ((NotificationType - 1) * -1));
                                            Date tmp = new Date();
                                            tmp.setTime(c11.getTimeInMillis());

                                            long eventID = ServiceTools.addEventToCalendar(getApplicationContext(),
                                                    cals.get(spnCalendarTypes.getSelectedItemPosition()).getId(),
                                                    title,
                                                    txtDescription.getText().toString(),
                                                    tmp.getTime(), tmp.getTime() + (1000 * 60 * 60),
                                                    true,
                                                    true);
                                            Trans.setEventId(eventID);
                                        } catch (Exception e) {
                                        }
                                    }
                                }
                                long id = dba.AddTransaction(Trans);

                                if (id != -1) {
                                    Trans.setId(id);
                                    if (NotificationType != -1 && NotificationType != 0) {
                                        NotificationBuilder.setCancelAlarm(mContext, Trans);
                                        NotificationBuilder.setAlarm(mContext, Trans, strAccount, "", getNameCategory());
                                    }
                                }
                            }
                        }


                    // Reached after the root insert and whichever instance loop ran.
                    saveSucceeded = true;
                    dba.close();
                    setPendingTransition(type_back_left_to_right_just_phone);
                } else {
                    dba.close();
                    Toast.makeText(getBaseContext(), getString(R.string.str_message_empty_amount), Toast.LENGTH_LONG).show();
                }


            } else {
                dba.close();
                Toast.makeText(getApplicationContext(),
                        R.string.MSG_TimesIsIncorrect
                        , Toast.LENGTH_SHORT).show();
            }

        } else if (Mode_2 == Mode_Edit && !notAllowToChange) {
            // Unlocked edit: same date rule as for a new entry. The stored root is loaded so that
            // fields this form does not show keep their stored values.
            if (((GetDate.getTime() < GetEndDate.getTime()) && spnEndType.getSelectedItemPosition() == 1) || spnEndType.getSelectedItemPosition() == 0) {
                Trans = dba.GetTransaction(TransactionId);

                String oldName = Trans.getName();
                String title = "";
                title = txtTransactionTitle.getText().toString().trim();
                Trans.setName(title);
                Trans.setDate(String.valueOf(GetDate.getTime()));


                long amount = 0L;
                if (!txtAmount.getText().toString().trim().equals("")) {
                    try {
                        amount = Long.valueOf(txtAmount.getText().toString().replace(",", ""));
                    } catch (Exception e) {
                    }
                }
                Long loan_amount = 0L;
                if (!txtLoanAmount.getText().toString().trim().equals("")) {
                    try {
                        loan_amount = Long.valueOf(txtLoanAmount.getText().toString().replace(",", ""));
                    } catch (Exception e) {
                    }
                }
                // A zero or unparseable amount skips the whole update and shows the empty-amount
                // toast.
                if (amount > 0) {

                    Trans.setAmount(String.valueOf(amount));
                Trans.setLoanAmount(String.valueOf(loan_amount));

                Trans.setDescription(txtDescription.getText().toString().trim());
                Trans.setTransactionMode(SCHEDULED_TRANSACTION_MODE);

                Trans.setIsLoan(SCHEDULED_TRANSACTION_MODE);

                Trans.setCategoryId(SelectedCategory);
                Trans.setSubCategoryId(SelectedSubCategory);

                long accountId = AccountsList.get(spnAccountsFrom
                        .getSelectedItemPosition())
                        .getId();
                Trans.setAccountFrom(accountId);
                Trans.setType(STransaction_Type);

                Trans.setNotification(spnNotification
                        .getSelectedItemPosition());


                Trans.setRepeatType(spnRepeatType.getSelectedItemPosition());

                int repeatPeriod;
                if (!txtRepeatPeriod.getText().toString().trim().equals("")) {
                    try {
                        repeatPeriod = Integer
                                .valueOf(
                                        txtRepeatPeriod
                                                .getText()
                                                .toString());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        repeatPeriod = 1;
                    }
                } else {
                    repeatPeriod = 1;
                }
                Trans.setRepeatType(spnRepeatType.getSelectedItemPosition());
                Trans.setRepeatPeriod(repeatPeriod);
                // As for a new entry, weekly repetition multiplies the step by 7 while the typed
                // period is what gets stored.
                if (spnRepeatType.getSelectedItemPosition() == 1)
                    repeatPeriod = repeatPeriod * 7;


                Trans.setSettlement(spnSettlementTypes.getSelectedItemPosition());
                Trans.setDate(String.valueOf(GetDate.getTime()));


                int rep;
                if (spnEndType.getSelectedItemPosition() == 0) {
                    if (!txtEndPeriod.getText().toString().trim().equals("")) {
                        rep = Integer.valueOf(txtEndPeriod
                                .getText().toString());
                    } else {
                        rep = 1;
                    }
                    if (rep == 0) {
                        rep = 1;
                    } else if (rep > MAX_ITEM_COUNT) {
                        rep = MAX_ITEM_COUNT;
                    }
                    Trans.setEndPeriod(rep);

                } else {
                    Trans.setEndDate(String.valueOf(GetEndDate.getTime()));
                    rep = 1;
                }

                Trans.setEndType(spnEndType
                        .getSelectedItemPosition());


                Trans.setScheduledRoot(True);


                long acId = AccountsList.get
                        (spnAccountsFrom
                                .getSelectedItemPosition())
                        .getId();


                strAccount =AccountsList.get
                        (spnAccountsFrom
                                .getSelectedItemPosition())
                        .getName();
                // The root's old calendar event is deleted before a new one may be added for the
                // edited date.
                ServiceTools.DeleteEvent(mContext,Trans.getEventId());


                NotificationType = spnNotification.getSelectedItemPosition();
                if (NotificationType != -1 && NotificationType != 0) {

                    if (spnCalendarTypes.getSelectedItemPosition() != -1 && spnCalendarTypes.getSelectedItemPosition() != 0) {

                        try {
                            Calendar c = Calendar.getInstance();
                            c.setTime(GetDate);
                            c.add(Calendar.DATE, ((NotificationType - 1) * -1));
                            Date tmp = new Date();
                            tmp.setTime(c.getTimeInMillis());

                            long eventID = ServiceTools
                                    .addEventToCalendar(
                                            getApplicationContext(),
                                            cals.get(spnCalendarTypes
                                                    .getSelectedItemPosition())
                                                    .getId(),
                                            title,
                                            txtDescription.getText().toString(),
                                            tmp.getTime(),
                                            tmp.getTime() + (1000 * 60 * 60),
                                            true,
                                            true
                                    );


                            Trans.setEventId(eventID);
                        } catch (Exception e) {
                        }
                    }
                }
                // Only when UpdateTransaction reports success are the broadcast, the alarm refresh
                // and the instance rebuild done.
                boolean res = Boolean.valueOf(dba
                        .UpdateTransaction(Trans));
                if (res) {


                    long id = Trans.getId();

                    // Sends a global com.galrebex.calendar.EVENT_DELETE broadcast carrying the
                    // root's transaction id under event_id; a failure to send is ignored.
                    try {
                        Intent i = new Intent("com.galrebex.calendar.EVENT_DELETE");
                        Bundle b = new Bundle();
                        b.putLong("event_id", id);
                        i.putExtras(b);
                        sendBroadcast(i);
                    } catch (Exception e) {
                    }
                    if (id != -1) {

                        Trans.setId(id);
                        if (Trans.getNotification() != -1 && Trans.getNotification() != 0) {

                            NotificationBuilder.setCancelAlarm(mContext, Trans);
                            NotificationBuilder.setAlarm(mContext, Trans, strAccount,"",getNameCategory());
                        }

                    }
                    // Before the series is rebuilt, each instance's calendar event and alarm are
                    // removed, and DeleteScheduledTransaction is then called with the root id.
                    List<Transaction> Scheduled_Pages = new ArrayList();

                    Scheduled_Pages = dba.GetAllScheduledTransactionsByID(id);
                    for (int i = 0; i < Scheduled_Pages.size(); i++) {
                        ServiceTools.DeleteEvent(mContext, Scheduled_Pages.get(i).getEventId());
                        NotificationBuilder.setCancelAlarm(mContext, Scheduled_Pages.get(i));
                    }

                    dba.DeleteScheduledTransaction(id);


                    // Rebuild by date with the same stepping and stop rules as for a new entry,
                    // starting from the edited start date and linking each instance to the
                    // existing root id.
                    if (spnEndType.getSelectedItemPosition() != 0) //ends by date
                    {
                        PersianDate tmp11 = DateConverter.civilToPersian(new CivilDate(GetDate.getTime()));
                        int d = tmp11.getDayOfMonth();
                        for (int i = 0; i < MAX_ITEM_COUNT - 1; i++) {

                            Calendar c1 = Calendar.getInstance();
                            c1.setTime(GetDate);
                            if (spnRepeatType.getSelectedItemPosition() == 2) {
                                int rm = 0;
                                try {
                                    rm = Integer.valueOf(txtRepeatPeriod.getText().toString());
                                    int rn = 0;
                                    while (rn < rm) {

                                        tmp11 = AddPersianMonth(tmp11,d);
                                        rn = rn + 1;
                                    }
                                } catch (NumberFormatException e) {
                                    try {
                                        e.printStackTrace();
                                    } catch (NumberFormatException ex) {
                                        ex.printStackTrace();
                                    }
                                }
                                long time = DateConverter.persianToCivil(tmp11).getCalendar()
                                        .getTimeInMillis();
                                c1.setTimeInMillis(time);
                            } else
                                c1.add(Calendar.DATE, repeatPeriod);

                            if (c1.getTimeInMillis() <= GetDate.getTime()) {
                                break;
                            }
                            GetDate.setTime(c1.getTimeInMillis());
                            if (GetDate.getTime() > GetEndDate.getTime()) {
                                break;
                            }
                            Trans.setDate(String.valueOf(GetDate.getTime()));
                            Trans.setScheduledRoot(False);
                            Trans.setScheduledId(id);
                            Trans.setRootLoanId(id);
                            Trans.setSettlement(spnSettlementTypes.getSelectedItemPosition());
                            if (NotificationType != -1 && NotificationType != 0) {
                                if (spnCalendarTypes.getSelectedItemPosition() != -1 && spnCalendarTypes.getSelectedItemPosition() != 0) {
                                    try {
                                        Calendar cc = Calendar.getInstance();
                                        cc.setTime(GetDate);
                                        cc.add(Calendar.DATE, ((NotificationType - 1) * -1));
                                        long eventId4 = ServiceTools.addEventToCalendar(getApplicationContext(),
                                                cals.get(spnCalendarTypes.getSelectedItemPosition()).getId(),
                                                title,
                                                txtDescription.getText().toString(),
                                                cc.getTimeInMillis(), cc.getTimeInMillis() + (1000 * 60 * 60),
                                                true,
                                                true);
                                        Trans.setEventId(eventId4);
                                    } catch (Exception e) {
                                    }
                                }
                            }
                            long newId = dba.AddTransaction(Trans);
                            if (newId != -1) {
                                Trans.setId(newId);
                                if (Trans.getNotification() != -1 && Trans.getNotification() != 0) {
                                    NotificationBuilder.setCancelAlarm(mContext, Trans);
                                    NotificationBuilder.setAlarm(mContext, Trans, strAccount, "", getNameCategory());
                                }
                            }
                        }
                    } else //ends by repeat period
                    {
                        // Rebuild by count: rep - 1 instances after the root, stepped as for a new
                        // entry.
                        PersianDate tmp11 = DateConverter.civilToPersian(new CivilDate(GetDate.getTime()));
                        int d = tmp11.getDayOfMonth();
                        for (int i = 0; i < rep - 1; i++) {
                            Trans.setScheduledRoot(False);
                            Trans.setScheduledId(id);
                            Trans.setRootLoanId(id);


                            Calendar c = Calendar.getInstance();
                            c.setTime(GetDate);
                            if (spnRepeatType.getSelectedItemPosition() == 2) {
                                if (!txtRepeatPeriod.getText().toString().trim().equals("")) {
                                    int rm = 0;
                                    try {
                                        rm = Integer.valueOf(txtRepeatPeriod.getText().toString());
                                        int rn = 0;
                                        while (rn < rm) {
                                            tmp11 = AddPersianMonth(tmp11,d);
                                            rn = rn + 1;
                                        }
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                }
                                long time = DateConverter.persianToCivil(tmp11).getCalendar()
                                        .getTimeInMillis();
                                c.setTimeInMillis(time);
                            } else
                                c.add(Calendar.DATE, repeatPeriod);

                            GetDate.setTime(c.getTimeInMillis());

                            Trans.setDate(String.valueOf(GetDate.getTime()));

                            Trans.setSettlement(spnSettlementTypes.getSelectedItemPosition());

                            // The reminder position is read again on each pass; it holds the same
                            // value as above.
                            NotificationType = spnNotification.getSelectedItemPosition();
                            if (NotificationType != -1 && NotificationType != 0) {

                                if (spnCalendarTypes.getSelectedItemPosition() != -1 && spnCalendarTypes.getSelectedItemPosition() != 0) {

                                    try {
                                        Calendar cc = Calendar.getInstance();
                                        cc.setTime(GetDate);
                                        cc.add(Calendar.DATE, ((NotificationType - 1) * -1));
                                        Date tmp3 = new Date();
                                        tmp3.setTime(cc.getTimeInMillis());

                                        long eventId4 = ServiceTools.
                                                addEventToCalendar(getApplicationContext(),
                                                        cals.get(spnCalendarTypes.getSelectedItemPosition()).getId(),
                                                        title,
                                                        txtDescription.getText().toString(),
                                                        tmp3.getTime(), tmp3.getTime() + (1000 * 60 * 60),
                                                        true,
                                                        true
                                                );
                                        Trans.setEventId(eventId4);

                                    } catch (Exception e) {
                                    }
                                }
                            }

                            long newId = dba.AddTransaction(Trans);
                            if (newId != -1) {
                                Trans.setId(newId);
                                if (Trans.getNotification() != -1 && Trans.getNotification() != 0) {

                                    NotificationBuilder
                                            .setCancelAlarm(mContext, Trans);
                                    NotificationBuilder
                                            .setAlarm(mContext, Trans,strAccount,"",getNameCategory());
                                }
                            }


                        }
                    }


                }
                    saveSucceeded = true;
                    dba.close();
                    setPendingTransition(type_back_left_to_right_just_phone);
                }else {
                    dba.close();
                    Toast.makeText(getApplicationContext(),
                            R.string.str_message_empty_amount
                            , Toast.LENGTH_SHORT).show();
                }


            } else {
                dba.close();
                Toast.makeText(getApplicationContext(),
                        R.string.MSG_TimesIsIncorrect
                        , Toast.LENGTH_SHORT).show();
            }

        } else if (Mode_2 == Mode_Edit && notAllowToChange) {
                // Locked edit: every record GetAllScheduledTransactionPages returns for the root
                // gets the new title, description, category and subcategory, while dates, amounts
                // and accounts are left as stored.
                List<Transaction> Scheduled_Pages = new ArrayList();

                Scheduled_Pages = dba.GetAllScheduledTransactionPages(TransactionId);

                for (int i = 0; i < Scheduled_Pages.size(); i++) {

                    Trans = dba.GetTransaction(Scheduled_Pages.get(i).getId());
                    String oldName = Trans.getName();

                    Trans.setName(txtTransactionTitle.getText().toString().trim());
                    Trans.setDescription(txtDescription.getText().toString().trim());
                    Trans.setCategoryId(SelectedCategory);
                    Trans.setSubCategoryId(SelectedSubCategory);


                    dba.UpdateTransaction(Trans);
                }
                saveSucceeded = true;
                dba.close();
                setPendingTransition(type_back_left_to_right_just_phone);
        } else if (spnAccountsFrom.getSelectedItemPosition() == -1) {
            dba.close();
            Toast.makeText(this, R.string
                    .MSG_NotAnyAccountExist, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Links a saved series to its loan. For a new expense series it creates a loan account and
     * sets it as the destination of the root and of each record GetAllScheduledTransactionPages
     * returns; for a new income series it creates no account and sets the second spinner's account
     * as their source instead. Returns the new account id on the expense path and 0 otherwise, and
     * needs a non-empty title.
     */
    private long addLoanAccount(long TransactionId) {
        long Loan_AccountID = 0;
        if (!txtTransactionTitle.getText().toString().trim().equals("")) {
            DbAdapter dba = new DbAdapter(this);

            dba.open();
            RefreshSharedPreferences();
            Account loan = new Account();
            // The title gets a fixed prefix; the field is kept because enteghal_tashilat names its
            // rows with it.
            tashilat_title = " تسهیلات " + txtTransactionTitle
                    .getText().toString() ;

            Transaction Trans = dba.GetTransaction(TransactionId);
            if (Mode_2 == Mode_New) {
                if (STransaction_Type == STRANSACTION_PARDAKHTI_TYPE) {
                    loan.setName(tashilat_title);

                    loan.setDescription(txtDescription.getText().toString());
                    if (!txtLoanAmount.getText().toString().trim().equals("")) {
                        try {
                            // Loan_AccountID first holds the parsed loan amount, commas removed,
                            // and is replaced by the account id only after AddAccount; 5,000,000
                            // becomes an opening balance and amount of 5000000.
                            Loan_AccountID = Long.valueOf(txtLoanAmount.getText().toString().replace(",", ""));
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                    }
                    loan.setOpeningAmount(String.valueOf(Loan_AccountID));
                    loan.setAmount(String.valueOf(Loan_AccountID));

                    loan.setType(ACCOUNT_TYPE_Tashilat);
                    // getMax reads the largest position in the accounts table, so adding 1 places
                    // the loan account last.
                    int pos = dba.getMax("accounts", "position");
                    pos = pos + 1;

                    loan.setPosition(pos);

                    Loan_AccountID = dba.AddAccount(loan, ADD_ACCOUNT_AUTO);
                    Trans.setAccountTo(Loan_AccountID);
                    dba.UpdateTransaction(Trans);

                    List<Transaction> Scheduled_Pages = new ArrayList();
                    Scheduled_Pages = dba.GetAllScheduledTransactionPages(TransactionId);
                    for (int i = 0; i < Scheduled_Pages.size(); i++) {
                        Transaction Trans2 = Scheduled_Pages.get(i);
                        Trans2.setAccountTo(Loan_AccountID);
                        dba.UpdateTransaction(Trans2);
                    }
                } else if (STransaction_Type == STRANSACTION_DARYAFTI_TYPE) {
                    // The second spinner shares AccountsList, so its position maps to the same ids
                    // as the first, placeholder included.
                    long id_account_daryafti = AccountsList.get(spnPardakht
                            .getSelectedItemPosition())
                            .getId();
                    Trans.setAccountFrom(id_account_daryafti);

                    dba.UpdateTransaction(Trans);

                    List<Transaction> Scheduled_Pages = new ArrayList();

                    Scheduled_Pages = dba.GetAllScheduledTransactionPages(TransactionId);
                    for (int i = 0; i < Scheduled_Pages.size(); i++) {
                        Transaction Trans2 = Scheduled_Pages.get(i);
                        Trans2.setAccountFrom(id_account_daryafti);
                        dba.UpdateTransaction(Trans2);
                    }

                }

                dba.close();
            } else if (Mode_2 == Mode_Edit) {
                // Edit path: rewrites the loan account found through the root's destination
                // account, keeping its id and icons. For income the amount is negated, so 1,000 is
                // stored as -1000. This path closes the screen with result 1 itself.
                Account LoanAccount = dba.GetAccount(Trans.getAccountTo());

                loan.setId(LoanAccount.getId());
                loan.setTypeIcon(LoanAccount.getTypeIcon());
                loan.setIcon(LoanAccount.getIcon());

                loan.setName(tashilat_title);

                loan.setDescription(txtDescription.getText().toString());

                Long Amount = 0L;
                if (!txtLoanAmount.getText().toString().trim().equals("")) {
                    try {
                        Amount = Long.valueOf(txtLoanAmount.getText().toString().replace(",", ""));
                    } catch (Exception e) {
                    }
                }

                if (STransaction_Type == STRANSACTION_DARYAFTI_TYPE) Amount *= -1;

                loan.setOpeningAmount(String.valueOf(Amount));
                loan.setAmount(String.valueOf(Amount));

                loan.setType(ACCOUNT_TYPE_Tashilat);

                dba.UpdateAccount(loan);

                dba.close();
                setResult(1);
                finish();
                setPendingTransition(type_back_left_to_right_just_phone);

            }
        } else {
            Toast.makeText(this, R.string
                    .MSG_NullAccountNameError, Toast.LENGTH_SHORT).show();
        }
        return Loan_AccountID;
    }

    /**
     * Binds every view, applies the font and the device-specific chrome, and builds the account
     * name arrays. It must run after ModeDevice is known and dba is open, and before any view
     * field is used.
     */
    private void init() {
        spnAccountsFrom = (Spinner) findViewById(R.id.spnAccountFrom);
        spnPardakht = (Spinner) findViewById(R.id.spnPardakht);
        llPardakht = (LinearLayout) findViewById(R.id.llPardakht);

        txtTransactionTitle = (EditText) findViewById(R.id.txtTransactionTitle);
        btnDatePicker = (Button) findViewById(R.id.btnDatePicker);
        txtAmount = (EditText) findViewById(R.id.txtAmount);
        txtLoanAmount = (EditText) findViewById(R.id.txtLoanAmount);
        txtDescription = (EditText) findViewById(R.id.txtDescription);
        spnRepeatType = (Spinner) findViewById(R.id.spnRepeatType);
        txtRepeatPeriod = (EditText) findViewById(R.id.txtRepeatPeriod);
        btnDatePickerEndsOnDate = (Button) findViewById(R.id.btnDatePickerEndsOnDate);
        txtEndPeriod = (EditText) findViewById(R.id.txtEndPeriod);
        spnEndType = (Spinner) findViewById(R.id.spnEndType);
        spnNotification = (Spinner) findViewById(R.id.spnNotification);
        llCalendar = (LinearLayout) findViewById(R.id.llCalendar);
        btnCategoryPicker = (Button) findViewById(R.id.btnCategoryPicker);
        spnSettlementTypes = (Spinner) findViewById(R.id.spnSettlement);
        spnCalendarTypes = (Spinner) findViewById(R.id.spnCalendarTypes);
        ReminderPanel = (LinearLayout) findViewById(R.id.ReminderPanel);

        llTransparent = (LinearLayout) findViewById(R.id.llTransparent);
        llMain = (LinearLayout) findViewById(R.id.llMain);
        llBottom = (LinearLayout) findViewById(R.id.llBottom);
        rvTitleBar = (RelativeLayout) findViewById(R.id.rvTitleBar);
        btnClose = (ImageButton) findViewById(R.id.btnClose);
        tvTitle = (TextView) findViewById(R.id.tvTitle);

        tvAccountFromTitle = (TextView) findViewById(R.id.AccountFromTitle);

        tvLabel1 = (TextView) findViewById(R.id.tvLabel1);
        tvLabel2 = (TextView) findViewById(R.id.tvLabel2);
        tvLoanAmount = (TextView) findViewById(R.id.tvLoanAmount);

        txt_desc_1 = (TextView) findViewById(R.id.txt_desc_1);
        txt_desc_2 = (TextView) findViewById(R.id.txt_desc_2);
        tv_name1 = (TextView) findViewById(R.id.tv_name1);
        tv_name2 = (TextView) findViewById(R.id.tv_name2);

        tvLabel3 = (TextView) findViewById(R.id.tvLabel3);
        tvLabel4 = (TextView) findViewById(R.id.tvLabel4);
        tvLabel5 = (TextView) findViewById(R.id.tvLabel5);
        tvLabel6 = (TextView) findViewById(R.id.tvLabel6);
        tvLabel7 = (TextView) findViewById(R.id.tvLabel7);
        tvLabel8 = (TextView) findViewById(R.id.tvLabel8);


        ll_rb_tashilat = (LinearLayout) findViewById(R.id.ll_rb_tashilat);
        ll_tashilat = (LinearLayout) findViewById(R.id.ll_tashilat);
        ll_tashilati = (LinearLayout) findViewById(R.id.ll_tashilati);

        ll_hazine = (LinearLayout) findViewById(R.id.ll_hazine);
        ll_category = (LinearLayout) findViewById(R.id.ll_category);
        ll_rb_hazine = (LinearLayout) findViewById(R.id.ll_rb_hazine);
        rb_tashilat = (RadioButton) findViewById(R.id.rb_tashilat);
        rb_hazine = (RadioButton) findViewById(R.id.rb_hazine);
        tvLabel1.setTypeface(BaseActivity.font_yekan);
        tvLabel2.setTypeface(BaseActivity.font_yekan);
        tvLoanAmount.setTypeface(BaseActivity.font_yekan);
        tvLabel3.setTypeface(BaseActivity.font_yekan);
        tvLabel4.setTypeface(BaseActivity.font_yekan);
        tvLabel5.setTypeface(BaseActivity.font_yekan);
        tvLabel6.setTypeface(BaseActivity.font_yekan);
        tvLabel7.setTypeface(BaseActivity.font_yekan);
        tvLabel8.setTypeface(BaseActivity.font_yekan);
        tvTitle.setTypeface(BaseActivity.font_yekan);
        tvAccountFromTitle.setTypeface(BaseActivity.font_yekan);
        btnDatePickerEndsOnDate.setTypeface(BaseActivity.font_yekan);
        btnCategoryPicker.setTypeface(BaseActivity.font_yekan);
        btnDatePicker.setTypeface(BaseActivity.font_yekan);
        txtTransactionTitle.setTypeface(BaseActivity.font_yekan);
        txtAmount.setTypeface(BaseActivity.font_yekan);
        txtLoanAmount.setTypeface(BaseActivity.font_yekan);
        txtDescription.setTypeface(BaseActivity.font_yekan);
        txtRepeatPeriod.setTypeface(BaseActivity.font_yekan);
        txtEndPeriod.setTypeface(BaseActivity.font_yekan);
        tvTitle.setText(getString(R.string.PageTitle_Scheduled_Transaction));
        // Preselects repeat type 2, the Persian-month step in saveclick; edit mode replaces it
        // with the stored type.
        spnRepeatType.setSelection(2);

        mListener = this;


        // Tablets show the title bar and popup backgrounds and hide the transparent touch area;
        // the close icon depends on whether this is the first popup. Phones hide the title bar and
        // keep the transparent area visible for tap-outside closing.
        if (ModeDevice == MODE_TABLET) {

            rvTitleBar.setVisibility(View.VISIBLE);
            llBottom.setBackground(getResources().getDrawable(R.drawable.corner_radius_shape_bottom));
            llMain.setBackground(getResources().getDrawable(R.drawable.shadow_back));
            llTransparent.setVisibility(View.INVISIBLE);
            if (FirstPopupActivity) {
                btnClose.setImageResource(R.drawable.btn_close_selector);
            } else {
                btnClose.setImageResource(R.drawable.img_ab_back);
            }
        } else if (ModeDevice == MODE_PHONE) {

            rvTitleBar.setVisibility(View.GONE);
            llBottom.setBackgroundColor(getResources().getColor(R.color.dark_gray));
            llTransparent.setVisibility(View.VISIBLE);

        }
        // Both arrays get one entry per account, in GetAllAccounts order, with nothing selected.
        List<Account> list_acc = new ArrayList<>();
        list_acc = dba.GetAllAccounts();
        arrayName = new CharSequence[list_acc.size()];
        selectedAccount = new boolean[list_acc.size()];
        for (int i = 0; i < list_acc.size(); i++) {
            arrayName[i] = list_acc.get(i).getName();
            selectedAccount[i] = false;
        }
    }

    /**
     * Sizes the main panel for the device. On tablets it converts the popup size from dp to
     * pixels, lets ServiceTools choose an arrow direction from the anchor bounds, and places the
     * popup with it. The tablet path needs keys 1 to 4 in hashmap_custom_layout; an absent key
     * unboxes null and throws.
     */
    private void initLayout() {
        if (ModeDevice == MODE_PHONE) {

            // Phones get a full-size panel with no margins.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) llMain
                    .getLayoutParams();
            lp.setMargins(0, 0, 0, 0);
            lp.height = LinearLayout.LayoutParams.MATCH_PARENT;
            lp.width = LinearLayout.LayoutParams.MATCH_PARENT;

        } else if (ModeDevice == MODE_TABLET) {
            llTransparent.setVisibility(View.INVISIBLE);
            int directionArrow, left, right, bottom, top;
            left = hashmap_custom_layout.get(1);
            right = hashmap_custom_layout.get(2);
            bottom = hashmap_custom_layout.get(3);
            top = hashmap_custom_layout.get(4);

            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Height_Popup_Activity, getResources().getDisplayMetrics());
            int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Width_Popup_Activity, getResources().getDisplayMetrics());
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) llMain
                    .getLayoutParams();
            lp.height = height;
            lp.width = width;
            llMain.setLayoutParams(lp);
            directionArrow = ServiceTools.getDirectionArrow(mContext, left, right, width, height, bottom, top);
            ServiceTools.InitPopupActivity(mContext, llTransparent, llMain, rvTitleBar, llBottom, width, height, left, right, bottom, top, directionArrow);
        }
    }

    /**
     * Moves pdate one Persian month ahead in place and returns the same object. Month 12 wraps to
     * month 1 of the next year. The day is then capped at 30 in months 7 to 11 and at 29 in month
     * 12, and in months 1 to 6 an anchor day of 30 or 31 is restored. From day 31 of month 6 the
     * steps give 30 in months 7 to 11, 29 in month 12, then 31 again in month 1.
     */
    public PersianDate AddPersianMonth(final PersianDate pdate, int day) {

        if (pdate.getMonth() + 1 > 12) {

            pdate.setMonth(1);
            pdate.setYear(pdate.getYear() + 1);
        } else {
            pdate.setMonth(pdate.getMonth() + 1);
        }

        if (pdate.getDayOfMonth() > 30) {

            if (pdate.getMonth() > 11) {
                pdate.setDayOfMonth(29);
            } else if (pdate.getMonth() > 6) {

                pdate.setDayOfMonth(30);

            }

        } else if (pdate.getDayOfMonth() > 29) {


            if (pdate.getMonth() > 11) {
                pdate.setDayOfMonth(29);
            }
        }

        // Restoring the anchor day here is what brings a shortened day back to 30 or 31; with an
        // anchor of 29 or less the day passes through unchanged.
        if(pdate.getMonth()<7)
        {
            if(day==31)
            {
                pdate.setDayOfMonth(31);


            }else if(day==30)
            {
                pdate.setDayOfMonth(30);


            }

        }
        return pdate;

    }

    /**
     * Handles RESULT_OK from the category picker and from a Persian date picker, and result 1 from
     * Act_Add_Transaction.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == CATEGORY_PICKER_REQUEST_CODE) {
                // A plain category clears the subcategory; for a subcategory the parent category
                // is loaded from it so both ids stay consistent. The adapter is reopened here
                // because onCreate closed it.
                int IS_SUBCATEGORY = data.getExtras().getInt(__Key_Category_Type);

                if (IS_SUBCATEGORY == IS_CAT) {
                    SubCat = null;
                    SelectedCategory = data.getExtras().getLong(__Key_CategoryID);
                    SelectedSubCategory = -1;
                    dba.open();
                    Cat = dba.GetCategory(SelectedCategory);
                    btnCategoryPicker.setText(Cat.getName());
                    dba.close();
                } else {
                    SelectedSubCategory = data.getExtras().getLong(__Key_SubCategoryID);

                    dba.open();
                    SubCat = dba.GetSubCategory(SelectedSubCategory);

                    Cat = dba.GetCategory(SubCat.getParent_Id());
                    SelectedCategory = Cat.getId();

                    btnCategoryPicker.setText(Cat.getName() + " > " + SubCat.getName());

                    dba.close();
                }
            } else if (requestCode == DATEPICKER_REQUEST_CODE) {
                // The date arrives as Persian year, month and day; it is converted to a Gregorian
                // calendar and written to the date chosen by DatePickerMode_GetDate, along with
                // its button label.
                if (data != null) {
                    Bundle extras = data.getExtras();

                    int Year = extras.getInt("Year");
                    int Month = extras.getInt("Month");
                    int MonthDay = extras.getInt("MonthDay");

                    PersianDate pdate = new PersianDate(Year, Month, MonthDay);

                    CivilDate civilDate = DateConverter.persianToCivil(pdate);


                    Calendar c = Calendar.getInstance();
                    c = civilDate.getCalendar();

                    if (DatePickerMode_GetDate) {
                        Button btn = (Button) findViewById(R.id.btnDatePicker);
                        GetDate.setTime(c.getTimeInMillis());
                        btn.setText(pdate.getDayOfMonth() + " " + pdate.getMonthName() + " "
                                + pdate.getYear());
                    } else {
                        Button btn = (Button) findViewById(R.id.btnDatePickerEndsOnDate);
                        GetEndDate.setTime(c.getTimeInMillis());
                        btn.setText(pdate.getDayOfMonth() + " " + pdate.getMonthName() + " "
                                + pdate.getYear());
                    }
                }
            }
        } else if (resultCode == 1 && requestCode == ADD_TRANSACTION_REQUEST_CODE) {
            // The loan dialog is still open at this point, so it is dismissed before the screen
            // closes with result 1.
            dialogAddTransaction.dismiss();
            setResult(1);
            finish();
        }

    }

    /**
     * Removes commas and inserts one before each full group of three characters counted from the
     * right. For 1234567 the loop runs 7 / 3 = 2 times, building ,567 and then ,234,567 and
     * leaving len at 1, so the result is 1,234,567. An empty string comes back empty.
     */
    private String GetMoneyFormat(String a_str) {
        String money = a_str.replace(",", "");
        int len = money.length();
        String temp = "";
        String money_temp = money;
        for (int i = 1; i <= money_temp.length() / 3; i++) {
            temp = money_temp.substring(money_temp.length() - 3 * i, len) + temp;
            if (len > 0)
                temp = "," + temp;

            len = len - 3;
        }
        money = money_temp.substring(0, len) + temp;
        // A length that is a multiple of three leaves len at 0, so the built text starts with a
        // comma; for 123456 that gives ,123,456, trimmed here to 123,456.
        if (money.startsWith(",")) {
            money = money.substring(1, money.length());
        }

        return money;
    }
    /**
     * Label for alarms: the literal text null without a category, the category name alone, or
     * category->subcategory when a subcategory is chosen.
     */
    private String getNameCategory(){
        String Cat_name="null";
        if(Cat!=null)
        {
            Cat_name=Cat.getName();
        }
        if(SubCat!=null){
            Cat_name = Cat.getName()+"->"+SubCat.getName();
        }
        return  Cat_name;
    }

    /**
     * Saves the first-open flag and the category choice; the dates live in static fields and are
     * not put in the bundle.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(FIRST_OPEN_ACT_KEY, FirstOpenActivity);

        outState.putLong(SELECTED_CATEGORY_KEY, SelectedCategory);
        outState.putLong(SELECTED_SUB_CATEGORY_KEY, SelectedSubCategory);

    }

    /**
     * onCreate also reads these keys from its own Bundle, so restoring the category and the
     * first-open flag does not depend on this overload being called.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState,
                                       PersistableBundle persistentState) {
        super.onRestoreInstanceState(savedInstanceState, persistentState);

        FirstOpenActivity = savedInstanceState.getBoolean(FIRST_OPEN_ACT_KEY);

        SelectedCategory = savedInstanceState.getLong(SELECTED_CATEGORY_KEY);
        SelectedSubCategory = savedInstanceState.getLong(SELECTED_SUB_CATEGORY_KEY);
    }

    /**
     * Spinner adapter that shows each account's name: getView takes the base row and overwrites
     * text1 with getName, and the drop-down reuses a recycled row or inflates simple_spinner_item.
     */
    private class AccountsDefaultArrayAdapter extends ArrayAdapter<Account> {

        List<Account> items = new ArrayList<Account>();

        public AccountsDefaultArrayAdapter(Activity context, int textViewResourceId,
                                           List<Account> objects) {
            super(context, R.layout
                    .simple_spinner_item, objects);
            this.items = objects;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewgroup) {
            View v = super.getView(i, view, viewgroup);

            ((TextView) v.findViewById(android.R.id.text1)).setText(items.get(i)
                    .getName().toString());

            return v;
        }
        @Override
        public View getDropDownView(int i, View view, ViewGroup viewgroup) {
            if(view == null) {
                LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.simple_spinner_item, null);
            }
            ((TextView) view.findViewById(android.R.id.text1)).setText(items.get(i)
                    .getName().toString());
            
            return view;
        }
    }

    /**
     * Same name-display pattern for Category lists.
     */
    private class CategoryDefaultArrayAdapter extends ArrayAdapter<Category> {

        List<Category> items = new ArrayList<Category>();

        public CategoryDefaultArrayAdapter(Activity context, int textViewResourceId,
                                           List<Category> objects) {
            super(context, R.layout
                    .simple_spinner_item, objects);
            this.items = objects;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewgroup) {
            View v = super.getView(i, view, viewgroup);

            ((TextView) v.findViewById(android.R.id.text1)).setText(items.get(i)
                    .getName().toString());

            return v;
        }
        @Override
        public View getDropDownView(int i, View view, ViewGroup viewgroup) {
            if(view == null) {
                LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.simple_spinner_item, null);
            }
            ((TextView) view.findViewById(android.R.id.text1)).setText(items.get(i)
                    .getName().toString());

            return view;
        }
    }

    /**
     * Same name-display pattern for SubCategory lists.
     */
    private class SubCatDefaultArrayAdapter extends ArrayAdapter<SubCategory> {

        List<SubCategory> items = new ArrayList<SubCategory>();

        public SubCatDefaultArrayAdapter(Activity context, int textViewResourceId,
                                         List<SubCategory> objects) {
            super(context, R.layout
                    .simple_spinner_item, objects);
            this.items = objects;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewgroup) {
            View v = super.getView(i, view, viewgroup);

            ((TextView) v.findViewById(android.R.id.text1)).setText(items.get(i)
                    .getName().toString());

            return v;
        }
        @Override
        public View getDropDownView(int i, View view, ViewGroup viewgroup) {
            if(view == null) {
                LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.simple_spinner_item, null);
            }
            ((TextView) view.findViewById(android.R.id.text1)).setText(items.get(i)
                    .getName().toString());

            return view;
        }

    }


    /**
     * Callback from the PersianCalendar dialog: converts the picked time to a Persian date for the
     * button label and stores it in GetDate or GetEndDate according to which button opened the
     * dialog.
     */
    @Override
    public void OnClickPersianCalendar(long time) {
        Calendar c = Calendar.getInstance();

        c.setTimeInMillis(time);
        PersianDate civilDate = DateConverter.civilToPersian(new CivilDate(c));

        if (DatePickerMode_GetDate) {
            Button btn = (Button) findViewById(R.id.btnDatePicker);
            GetDate.setTime(c.getTimeInMillis());
            btn.setText(civilDate.getDayOfMonth() + " " + civilDate.getMonthName() + " "
                    + civilDate.getYear());
        } else {
            Button btn = (Button) findViewById(R.id.btnDatePickerEndsOnDate);
            GetEndDate.setTime(c.getTimeInMillis());
            btn.setText(civilDate.getDayOfMonth() + " " + civilDate.getMonthName() + " "
                    + civilDate.getYear());
        }
    }

    /**
     * On a custom_layout broadcast the popup geometry is replaced when the extra is present, and
     * the layout is recomputed either way; without the extra the previous map is reused.
     */
    private BroadcastReceiver Receiver_Change_CustomLayout = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle b = intent.getExtras();
            if (intent.hasExtra(__Key_hashmap_custom_layout)) {
                hashmap_custom_layout = (HashMap<Integer, Integer>) b.getSerializable(__Key_hashmap_custom_layout);
            }
            initLayout();
        }
    };

    /**
     * Home finishes with the back transition; every item is reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                setPendingTransition(
                        type_back_left_to_right_just_phone);
                break;
        }
        return true;
    }

    /**
     * Finishes directly instead of calling the superclass, then applies the back transition.
     */
    @Override
    public void onBackPressed() {
        finish();
        setPendingTransition(
                type_back_left_to_right_just_phone);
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
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver that onCreate registered.
        if (Receiver_Change_CustomLayout != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(
                    Receiver_Change_CustomLayout);
        }
    }

    /**
     * List adapter for the DialogAccount rows: one name and one radio per row, with
     * selectedAccountPosition as the single checked row. A click on the radio or the row stores
     * that row's tag as the selection and redraws the list so only its radio stays checked.
     */
    private class AdapterAccountType extends ArrayAdapter<CharSequence> {


        private AdapterAccountType(Context context, int resource, CharSequence[] objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View row = null;


            final CharSequence item = getItem(position);
            ViewHolder holder;

            // A new row is inflated and given a ViewHolder as its tag; a recycled row reuses its
            // holder, and Populate resets the tags so the click handlers read the current
            // position.
            if (convertView == null) {
                row = getLayoutInflater().inflate(R.layout.item_select_account, null);

                holder = new ViewHolder(row);

                row.setTag(holder);

            } else {

                row = convertView;
                holder = ((ViewHolder) row.getTag());
            }


            holder.Populate(item, position);
            holder.rb_account.setChecked(position== selectedAccountPosition );
            holder.rb_account.setTag(position);
            holder.rb_account.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedAccountPosition = (int) view.getTag();
                    notifyDataSetChanged();
                }
            });
            holder.ll_select_account.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedAccountPosition = (int) view.getTag();
                    notifyDataSetChanged();
                }
            });
            return row;
        }

        /**
         * Caches the row's name, radio and container views, applying the font once per inflated
         * row.
         */
        class ViewHolder {

            public TextView tvName;
            public RadioButton rb_account;
            public LinearLayout ll_select_account;


            ViewHolder(View base) {


                rb_account = (RadioButton) base.findViewById(R.id.switches_cb);
                ll_select_account = (LinearLayout) base.findViewById(R.id.ll_select_account);
                tvName = (TextView) base.findViewById(R.id.tvName);
                tvName.setTypeface(font_yekan);

            }

            public void Populate(CharSequence text, int position) {

                tvName.setText(text);

                rb_account.setTag(position);
                ll_select_account.setTag(position);

            }
        }
    }

    /**
     * Second step of the first loan option: lists every account by name for the user to pick one,
     * then OK saves the series, links the loan and records a transfer of _Amount, the loan amount.
     * For income the transfer goes from the picked account to the second spinner's account;
     * otherwise from the new loan account to the picked account. Both dialogs are then dismissed
     * and the screen closes with result 1.
     */
    public void DialogAccount(final long _Amount) {

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View layout = inflater.inflate(R.layout.dialog_account_type,
                null);
        final LinearLayout llDialogMain = (LinearLayout) layout.findViewById(R.id.llDialogMain);

        ListView lstAccount = (ListView) layout.findViewById(R.id.lstAccount);

        TextView tvDialogTitle = (TextView) layout.findViewById(R.id
                .tvTitle);


        Button btnOk = (Button) layout.findViewById(R.id.btnOk);
        Button btnCancel = (Button) layout.findViewById(R.id.btnCancel);

        Drawable DrawableOk = getResources().getDrawable(R.drawable
                .img_btn_dlg_ok);

        Drawable DrawableCancel = getResources().getDrawable(R.drawable
                .img_btn_dlg_cancel);

        DrawableOk.setColorFilter(new PorterDuffColorFilter(getResources()
                .getColor(R.color.default_galrebex_color), PorterDuff.Mode
                .SRC_IN));

        btnOk.setTextColor(getResources().getColor(R.color
                .default_galrebex_color));

        btnOk.setCompoundDrawablesWithIntrinsicBounds(null, null, DrawableOk,
                null);

        btnCancel.setTextColor(getResources().getColor(R.color
                .dark_gray_budget));

        btnCancel.setCompoundDrawablesWithIntrinsicBounds(null, null,
                DrawableCancel, null);


         // The dialog title depends on the transaction type.
         if(STransaction_Type== STRANSACTION_DARYAFTI_TYPE)  tvDialogTitle.setText("از حساب");
        else tvDialogTitle.setText("به حساب");



        tvDialogTitle.setTypeface(BaseActivity.font_yekan);

        btnOk.setTypeface(BaseActivity.font_yekan);
        btnCancel.setTypeface(BaseActivity.font_yekan);
        lstAccount.setAdapter(
                new AdapterAccountType(mContext, R.layout.item_select_account, arrayName));

        btnOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                 saveclick();
                // selectedAccountPosition indexes AccountsTempList, whose order matches the
                // arrayName rows shown in the list; neither holds the placeholder of AccountsList.
                long id_account_transaction =AccountsTempList.get(selectedAccountPosition)
                            .getId();
                // addLoanAccount runs after saveclick so TransactionId already names the new root;
                // its return value is the new loan account id only on the expense path.
                long id_account_tashilat = addLoanAccount(TransactionId);
                if(STransaction_Type== STRANSACTION_DARYAFTI_TYPE) {
                    long id_account_daryafti = AccountsList.get(spnPardakht
                            .getSelectedItemPosition())
                            .getId();
                    enteghal_tashilat(_Amount, id_account_transaction, id_account_daryafti);
                }
                else
                enteghal_tashilat(_Amount, id_account_tashilat, id_account_transaction);

                dialog.dismiss();
                dialogAddTransaction.dismiss();

                setResult(1);
                finish();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(
                this);


        builder.setCancelable(true);


        builder.setView(layout);

        dialog = builder.create();
        dialog.show();
        width_dialog = getWidth_Dialog(Act_Add_ScheduledTransaction.this);

        if (ModeDevice == MODE_TABLET) {
            dialog.getWindow().setLayout(width_dialog, ViewGroup.LayoutParams.WRAP_CONTENT);

            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
        }


    }

    /**
     * Opens Act_Add_Transaction as a new outgoing transfer prefilled with GhastAmount and
     * accountId and with the popup geometry; a result of 1 under ADD_TRANSACTION_REQUEST_CODE is
     * handled in onActivityResult.
     */
    private void addTransactionTablet(View view, long GhastAmount, long accountId) {

        Intent InputIntent = new Intent(this, Act_Add_Transaction.class);
        InputIntent.putExtra(__Key_Mode, Mode_New);
        InputIntent.putExtra(__Key_Account_Id, accountId);
        InputIntent.putExtra(__Key_Form_Mode, TRANSFER_TYPE);
        InputIntent.putExtra(__Key_Form_Mode_Transfer, TRANSFER_TYPE_OutCome);
        InputIntent.putExtra(__Key_Form_Mode_Transfer_Ghest, TRANSFER_GHEST);
        InputIntent.putExtra(__Key_Ghest_Amount, GhastAmount);
        InputIntent.putExtra(__Key_hashmap_custom_layout, hashmap_custom_layout);
        startActivityForResult(InputIntent, ADD_TRANSACTION_REQUEST_CODE);
        setPendingTransition(type_start_anim_fade);


    }
    /**
     * Records the loan movement as a linked pair of normal transactions named tashilat_title and
     * dated with GetDate, which saveclick may already have moved past the start date. The first
     * row is an outcome from accountfrom to accountTo with ScheduledId -2; the second is an income
     * on accountTo with destination -1 whose ScheduledId is the first row's id.
     */
    private void enteghal_tashilat(long GhastAmount, long accountfrom, long accountTo) {
        DbAdapter Db = new DbAdapter(this);
        Db.open();
        Transaction trans = new Transaction();

        trans.setAmount(String.valueOf(GhastAmount));
        trans.setDescription(txtDescription.getText().toString().trim());
        trans.setTransactionMode(NORMAL_TRANSACTION_MODE);

        trans.setCategoryId(SelectedCategory);
        trans.setSubCategoryId(SelectedSubCategory);

        trans.setAccountFrom(accountfrom);
        trans.setAccountTo(accountTo);
        trans.setDate(String.valueOf(GetDate.getTime()));
        trans.setName(tashilat_title);
        trans.setType(OUTCOME_TYPE);
        trans.setScheduledId(-2);

        long ID = Db.AddTransaction(trans);
        // The same object is reused for the second row, so description, category, name, date and
        // mode carry over and only type, accounts, link and amount are set again.
        trans.setType(INCOME_TYPE);
        trans.setAccountFrom(accountTo);
        trans.setAccountTo(-1);
        trans.setScheduledId(ID);
        trans.setAmount(String.valueOf(GhastAmount));
        Db.AddTransaction(trans);
        Db.close();


    }

}
