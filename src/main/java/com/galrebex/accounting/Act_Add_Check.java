/*
 * Builds the screen for entering a new check or editing a stored one. onCreate reads the mode, the
 * check kind and the popup geometry from the intent, fills the account, type, settlement, reminder
 * and calendar spinners, and in edit mode copies the stored transaction into them. Later choices
 * collect in fields through listeners, onActivityResult and the PersianCalendar callback: the
 * static GetDate, the selected category ids, the image file names, Cheque_Transaction_Type and
 * Transfer_Mode. SaveCheque reads all of these to insert or update one or two transaction rows
 * through DbAdapter, optionally adding a calendar event and an alarm, then finishes. On tablets
 * InitLayout sizes and places the form as a popup from a position map that a local broadcast can
 * replace; on phones the form fills the screen and a touch outside it closes the screen.
 */
package com.galrebex.accounting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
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
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Implements PersianCalendar.InterfacePersianCalendar so the date dialog opened from btnDatePicker
 * can hand its choice back through OnClickPersianCalendar; initilise stores this instance in
 * mListener for that purpose.
 */
public class Act_Add_Check extends BaseActivity implements PersianCalendar.InterfacePersianCalendar {

    /**
     * Static handle to the most recently created instance, assigned at the start of onCreate.
     */
    public static Activity mActivity;
    //MODEs
    public static int Mode_2 = Mode_New;
    /**
     * Static device class taken from resource booleans in onCreate; ModeDevice selects the phone
     * or tablet path in initilise, InitLayout, the category picker, the activation wizard and the
     * duplicate-date dialog.
     */
    private static int ModeDevice, ModeTablet;
    /**
     * In onActivityResult, REQUEST_CODE_GALLERY fills the second image slot and 1003 the first,
     * while REQUEST_CODE_TAKE_PICTURE fills the first slot and 1004 the second.
     */
    public static final int REQUEST_CODE_GALLERY = 1;
    public static final int REQUEST_CODE_TAKE_PICTURE = 2;
    private static LinearLayout llMain, llBottom, llTransparent, llBox, llCalendar, llNotification;
    /**
     * Static and shared by every instance, so the chosen date survives recreation. The date picker
     * result and OnClickPersianCalendar change it in place with setTime, and onCreate replaces it
     * with the current time only on a first open. SaveCheque stores its millisecond value as the
     * check date and derives reminder times from it.
     */
    private static Date GetDate = new Date();
    /**
     * With activation off, onCreate blocks new checks once the stored check count reaches this
     * value; at 1, a single existing check is enough to block the next one.
     */
    private static int NUMBER_OF_CHECK_FOR_FREE_USERS = 1;
    /**
     * Every picture result in onActivityResult reads or writes this file's path, so it must be
     * non-null by the time such a result arrives.
     */
    public static File mFileTemp;
    /**
     * Holds the last captured picture after rotation and recompression.
     */
    public static Bitmap bitImage = null;
    public static String FIRST_OPEN_ACT_KEY = "FirstOpenAct";
    /**
     * AccountsTempList holds the rows from DbAdapter; AccountsList is what both account spinners
     * show, so spinner positions index into it directly, including the placeholder with id -1
     * added in new mode.
     */
    private List<Account> AccountsList, AccountsTempList;
    private PersianCalendar DialogCalendar;
    private PersianCalendar.InterfacePersianCalendar mListener;
    private RelativeLayout rvTitleBar;
    private LinearLayout ReminderPanel, CategorySection, TransferSection;
    private LinearLayout transaction_ll_pic;
    private LinearLayout transaction_ll_pic2;
    private LinearLayout ll_add_pic;
    private ImageButton btnClose;
    private Spinner spnAccountsFrom, spnAccountsTo, spnTransactionTypes, spnNotification,
            spnSettlementTypes, spnCalendarTypes;
    private Button btnDatePicker, btnCategoryPicker;
    private TextView tvTitle, tvLabel1, tvLabel2, tvLabel3, tvLabel4, tvLabel5, tvLabel6,
            tvLabel7, tvLabel8, tvLabel9, tvLabel10, tvLabel11, tvLabel12;
    private LinearLayout ll_detail;
    private ImageView img_del_pic1;
    private ImageView img_del_pic2;
    private ImageView img_det_pic;
    private ImageView img_det_pic2;
    private EditText txtAmount, txtCheckNumber, txtCheckSubject, txtDescription;

    /**
     * True until the first duplicate-date warning; SaveCheque clears it before opening the dialog,
     * so the dialog's OK can call SaveCheque again without being stopped by the same check.
     */
    private boolean OnceCheque = true;
    private Context mContext;
    /**
     * Row id of the transaction being edited, read from the intent only in edit mode; it stays -1
     * otherwise.
     */
    private long TransactionId = -1;
    private DbAdapter dba;
    /**
     * Both start at -1 and keep whatever SaveCheque last copied into them, so -1 is what a first
     * save stores when no reminder is chosen.
     */
    private int NotificationType = -1, CalendarType = -1;
    /**
     * GALREBEX_CALENDAR_MODE and GOOGLE_CALENDAR_MODE are written into the transaction's IntValue1
     * for calendar spinner positions 1 and 2; CHECK_TYPE_TRANSACTION is written as its
     * TransactionMode.
     */
    private int GALREBEX_CALENDAR_MODE = 0, GOOGLE_CALENDAR_MODE = 1, CHECK_TYPE_TRANSACTION = 2;
    /**
     * Matched in onActivityResult; ACTIVATION_WIZARD_REQUEST_CODE has no branch there, so that
     * result only reaches super.
     */
    private int DATEPICKER_REQUEST_CODE = 4, CATEGORY_PICKER_REQUEST_CODE = 6,
            ACTIVATION_WIZARD_REQUEST_CODE = 7;
    /**
     * Recorded in ImagePath1 or ImagePath2 for every new picture; SaveCheque moves the file of
     * this name from the temp directory to the transaction directory.
     */
    public String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";
    View dialogLayout = null;
    /**
     * Cleared in onCreate when the free limit is reached; SaveCheque then opens the activation
     * wizard instead of inserting a new check, while edits still go through.
     */
    private Boolean AllowAddCheck = true;
    /**
     * Cheque_Type comes from the intent and picks the type list and the category kind;
     * Cheque_Transaction_Type follows the type spinner and is saved as the transfer mode;
     * Transfer_Mode is mTrue when the second account is in use, which makes SaveCheque write a
     * paired row.
     */
    private int Cheque_Type = CHEQUE_PARDAKHTI_TYPE, Cheque_Transaction_Type = CHEQUE_PAY_TO_EXPENSE_TYPE,
            Transfer_Mode = mFalse;
    /**
     * -1 means no category or subcategory chosen; both ids are saved across recreation and
     * reloaded into Cat and SubCat.
     */
    private long SelectedCategory = -1, SelectedSubCategory = -1;
    private List<CalendarObj> cals = new ArrayList<CalendarObj>();
    /**
     * An empty image path means no picture in that slot; the two account names are passed to the
     * alarm builder.
     */
    private String ImagePath1 = "", ImagePath2 = "", strAccountFrom = "", strAccountTo = "";
    private Category Cat = null;
    private SubCategory SubCat = null;
    public Boolean FirstOpenActivity = true;
    public Boolean ResultTransparent = false;
    public Boolean isDetailListOpen = false;
    /**
     * Popup geometry for tablets: InitLayout reads keys 1 to 4 as position x, position y, right
     * margin and top margin.
     */
    private HashMap<Integer, Integer> hashmap_custom_layout = new HashMap<>();
    private String SELECTED_CATEGORY_KEY = "SelectedCategory", SELECTED_SUB_CATEGORY_KEY = "SelectedSubCategory";
    /**
     * Set when the intent carries the first-popup flag; on tablets it keeps the close icon instead
     * of switching to the back icon.
     */
    private boolean FirstPopupActivity = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivity = this;

        // Phones and smaller tablets are locked to portrait except on API level 26
        // (Build.VERSION_CODES.O), where the request is skipped; larger tablets keep free
        // orientation.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            ModeDevice = MODE_PHONE;
        } else {
            ModeDevice = MODE_TABLET;
            if (getResources().getBoolean(R.bool.isSmallerTablet)) {
                if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O)
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                ModeTablet = SMALL_TABLET;
            } else
                ModeTablet = LARGE_TABLET;
        }

        mContext = this;
        // The layout has to be set before initilise looks up any view, or every findViewById below
        // returns null.
        setContentView(R.layout.add_check);

        // Receive custom_layout
        LocalBroadcastManager.getInstance(this).registerReceiver(Receiver_Change_CustomLayout,
                new IntentFilter("custom_layout"));

        // The receiver registered just above listens for "custom_layout" local broadcasts and is
        // removed in onDestroy. Intent extras supply the mode, the row id in edit mode, the check
        // kind, whether the screen is a transparent popup and the popup geometry; getInt reads 0
        // for a missing key.
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            Mode_2 = extras.getInt(__Key_Mode);

            // Only edit mode needs a row id; new mode leaves TransactionId at -1.
            if (Mode_2 == Mode_Edit) {
                TransactionId = extras.getLong(__Key_Id);
            }

            Cheque_Type = extras.getInt(__Key_Type);

            if (getIntent().hasExtra(__Key_TRANSPARENT))
                ResultTransparent = true;

            // The map travels as a Serializable extra and replaces the empty default map; without
            // it the tablet path of InitLayout has no keys to read.
            if (getIntent().hasExtra(__Key_hashmap_custom_layout))
                hashmap_custom_layout = (HashMap<Integer, Integer>) extras.getSerializable(__Key_hashmap_custom_layout);

            if (getIntent().hasExtra(__Key_First_popup_Activity))
                FirstPopupActivity = true;
        }

        // On recreation the saved FirstOpenActivity, already false after the first pass, stops
        // InitLayout and the date reset below from running again.
        if (savedInstanceState != null)
            FirstOpenActivity = savedInstanceState.getBoolean(FIRST_OPEN_ACT_KEY);

        dba = new DbAdapter(this);
        // This adapter stays open for the rest of onCreate; the category picker result later opens
        // and closes it around its lookups.
        dba.open();

        // Without activation, a stored check count at or above NUMBER_OF_CHECK_FOR_FREE_USERS
        // disables adding; with 0 stored checks and a limit of 1, adding stays allowed.
        if (!ActivationStatus()) {
            List<Transaction> checkList = new ArrayList<Transaction>();
            checkList = dba.GetAllCheckTransactions();
            if (checkList.size() >= NUMBER_OF_CHECK_FOR_FREE_USERS)
                AllowAddCheck = false;
        }

        // The normal screen puts a custom title view with the page title into the action bar; the
        // transparent popup hides the bar entirely.
        if (!ResultTransparent) {
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            LayoutInflater inflator = (LayoutInflater) this
                    .getLayoutInflater();
            View v = inflator.inflate(R.layout.actionbar_title, null);
            v.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
            TextView tv = (TextView) v.findViewById(R.id.actionbar_title);
            tv.setText(getString(R.string.PageTitle_Check));
            tv.setTextSize(19);
            tv.setTypeface(font_yekan);
            //assign the view to the actionbar
            getSupportActionBar().setCustomView(v);
        } else
            getSupportActionBar().hide();

        // initilise binds the views and sets fonts and chrome; everything below, InitLayout
        // included, uses the fields it fills, so it has to run first.
        initilise();

        if (FirstOpenActivity) {
            // Init Layout
            InitLayout();

            // Only a first open resets the static date to now; after recreation the date picked
            // before survives.
            GetDate = new Date();
        }

        String[] temp = getResources().getStringArray(R.array.ChequePardakhtiTypes);
        ArrayAdapter<String> adapterflow = new ArrayAdapter<String>(this, R.layout.simple_spinner_item, temp);

        String[] temp2 = getResources().getStringArray(R.array.ChequeDaryaftiTypes);
        ArrayAdapter<String> adapterflow2 = new ArrayAdapter<String>(this, R.layout.simple_spinner_item, temp2);

        spnTransactionTypes = (Spinner) findViewById(R.id.spnTransactionTypes);

        // The type spinner gets the list that matches the check kind; a kind that is neither
        // leaves it with no adapter.
        if (Cheque_Type == CHEQUE_PARDAKHTI_TYPE) {
            spnTransactionTypes.setAdapter(adapterflow);
        } else if (Cheque_Type == CHEQUE_DARYAFTI_TYPE) {
            spnTransactionTypes.setAdapter(adapterflow2);
        }

        AccountsList = new ArrayList<Account>();
        AccountsTempList = new ArrayList<Account>();
        AccountsList.clear();
        AccountsTempList.clear();
        AccountsTempList = dba.GetAllAccounts();

        // New mode puts a placeholder with id -1 at position 0, so an untouched spinner reads as
        // no account and SaveCheque rejects it; edit mode omits it, so positions line up with the
        // stored accounts only.
        if (Mode_2 != Mode_Edit) {
            Account item = new Account();
            item.setId(-1);
            item.setName(getString(R.string.SelectedAccounts));
            AccountsList.add(item);
        }

        for (int i = 0; i < AccountsTempList.size(); i++)
            AccountsList.add(AccountsTempList.get(i));

        AccountsDefaultArrayAdapter accountsDefaultArrayAdapter =
                new AccountsDefaultArrayAdapter(this, R.layout.simple_spinner_item, AccountsList);
        accountsDefaultArrayAdapter.setDropDownViewResource(R.layout.simple_spinner_item);
        // Both account spinners share one adapter over AccountsList, so a position from either
        // spinner indexes the same list in SaveCheque.
        spnAccountsFrom.setAdapter(accountsDefaultArrayAdapter);
        spnAccountsTo.setAdapter(accountsDefaultArrayAdapter);

        //calendar
        if (Mode_2 == Mode_New) {
            // New checks default the settlement spinner to position 1 and label the date button
            // with GetDate converted to the Persian calendar as day, month name and year.
            spnSettlementTypes.setSelection(1);
            //set the date
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(GetDate);

            final CivilDate cd2 = new CivilDate();
            cd2.setCalendar(calendar);
            final PersianDate pd2 = DateConverter.civilToPersian(cd2);
            btnDatePicker.setText(pd2.getDayOfMonth() + " " + pd2.getMonthName() + " " + pd2.getYear());

            ReminderPanel.setVisibility(View.VISIBLE);

            // After recreation in new mode the saved ids are reloaded into Cat and SubCat, and the
            // button shows "category > subcategory", or only the category when the subcategory id
            // is -1.
            if (savedInstanceState != null) {
                SelectedCategory = savedInstanceState.getLong(SELECTED_CATEGORY_KEY);
                SelectedSubCategory = savedInstanceState.getLong(SELECTED_SUB_CATEGORY_KEY);
                if (SelectedCategory != -1) {
                    Cat = dba.GetCategory(SelectedCategory);
                }
                if (SelectedSubCategory != -1) {
                    SubCat = dba.GetSubCategory(SelectedSubCategory);
                }
                if (Cat != null) {
                    if (SelectedSubCategory == -1) {
                        btnCategoryPicker.setText(Cat.getName());
                    } else {
                        btnCategoryPicker.setText(Cat.getName() + " > " + SubCat.getName());
                    }
                }
            }
        }

        // When calendars exist, spinner position 0 shows a no-calendar label in place of the name
        // of cals.get(0), so position i still maps to cals.get(i) in SaveCheque and position 0
        // means no calendar. With an empty list the whole calendar row is hidden.
        cals = ServiceTools.getCalendarsList(getApplicationContext());
        if (cals.size() > 0) {

            String[] temp3 = new String[cals.size()];
            // The first entry means no calendar
            temp3[0] = getString(R.string.str_no_calendar);
            for (int i = 1; i < cals.size(); i++) {
                temp3[i] = cals.get(i).getCalendarDisplayName();
            }
            ArrayAdapter<String> adapterflow3 = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_dropdown_item, temp3);
            spnCalendarTypes.setAdapter(adapterflow3);
        } else {
            llCalendar.setVisibility(View.GONE);
        }

        btnDatePicker.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Today and GetDate are both converted to Persian dates so ServiceTools can work
                // out the day offset between them; the dialog gets that offset, GetDate's
                // milliseconds and mListener, which is this activity, and reports the chosen day
                // to OnClickPersianCalendar.
                Calendar today = Calendar.getInstance();
                final CivilDate cd = new CivilDate(today);
                final PersianDate pdToday = DateConverter.civilToPersian(cd);

                final Calendar GetDateTime = Calendar.getInstance();
                GetDateTime.setTime(GetDate);
                final CivilDate GetDateCivil = new CivilDate(GetDateTime);
                final PersianDate GetDatePersian = DateConverter.civilToPersian(GetDateCivil);

                int diffDay = ServiceTools.getShift(pdToday, GetDatePersian);

                DialogCalendar = new PersianCalendar(mContext, getSupportFragmentManager(),
                        getResources().getColor(R.color.default_galrebex_color), diffDay,
                        GetDateTime.getTimeInMillis(), llMain, mListener, ModeDevice);

                DialogCalendar.ShowDialog();
            }
        });

        btnCategoryPicker.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The picker is asked for OUTCOME_TYPE categories for CHEQUE_PARDAKHTI_TYPE and
                // INCOME_TYPE categories for CHEQUE_DARYAFTI_TYPE; on tablets it also gets the
                // popup flags and geometry. Its answer comes back under
                // CATEGORY_PICKER_REQUEST_CODE.
                Intent i = new Intent(getApplicationContext(), Act_CategoryPicker.class);
                if (Cheque_Type == CHEQUE_PARDAKHTI_TYPE) {
                    i.putExtra(__Key_Category_Type, OUTCOME_TYPE);
                } else if (Cheque_Type == CHEQUE_DARYAFTI_TYPE) {
                    i.putExtra(__Key_Category_Type, INCOME_TYPE);
                }

                if (ModeDevice == MODE_TABLET) {
                    i.putExtra(__Key_TRANSPARENT, true);
                    i.putExtra(__Key_hashmap_custom_layout, hashmap_custom_layout);
                    i.putExtra(__Key_Page_Open, Page_Add_Check);
                }

                startActivityForResult(i, CATEGORY_PICKER_REQUEST_CODE);
                // Start both anim
                setPendingTransition(type_start_both_anim);
            }
        });


        // Position 0 means the check goes against a category: the category section shows and
        // Transfer_Mode is mFalse. Position 1 means a second account instead: the transfer section
        // shows and Transfer_Mode is mTrue. Only the CHEQUE_DARYAFTI_TYPE branch also relabels
        // tvLabel2. Positions other than 0 and 1 change nothing.
        spnTransactionTypes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long arg3) {
                if (Cheque_Type == CHEQUE_DARYAFTI_TYPE) {
                    if (position == 0)
                    {
                        Cheque_Transaction_Type = CHEQUE_GET_FROM_INCOME_TYPE;
                        TransferSection.setVisibility(View.GONE);
                        Transfer_Mode = mFalse;
                        CategorySection.setVisibility(View.VISIBLE);
                        tvLabel2.setText(getString(R.string.TransactionAccountTo));
                    } else if (position == 1)
                    {
                        Cheque_Transaction_Type = CHEQUE_GET_FROM_PERSON_TYPE;
                        TransferSection.setVisibility(View.VISIBLE);
                        Transfer_Mode = mTrue;
                        CategorySection.setVisibility(View.GONE);
                        tvLabel2.setText(getString(R.string.TransactionFromAccount));
                    }
                } else if (Cheque_Type == CHEQUE_PARDAKHTI_TYPE) {
                    if (position == 0)
                    {
                        Cheque_Transaction_Type = CHEQUE_PAY_TO_EXPENSE_TYPE;
                        TransferSection.setVisibility(View.GONE);
                        Transfer_Mode = mFalse;
                        CategorySection.setVisibility(View.VISIBLE);
                    } else if (position == 1)
                    {
                        Cheque_Transaction_Type = CHEQUE_PAY_TO_PERSON_TYPE;
                        TransferSection.setVisibility(View.VISIBLE);
                        Transfer_Mode = mTrue;
                        CategorySection.setVisibility(View.GONE);
                    }
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });


        // Reformats the amount on every edit with thousands separators; typing "12345" displays
        // "12,345".
        TextWatcher tw = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The watcher removes itself before setText, since setText would otherwise fire
                // onTextChanged again and recurse; it re-adds itself once the text is set.
                txtAmount.removeTextChangedListener(this);

                txtAmount.setText(GetMoneyFormat(s.toString()));

                // The formatted text can differ in length from what was typed, so the cursor is
                // moved to the end.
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

        txtAmount.addTextChangedListener(tw);

        ImageButton button = (ImageButton) findViewById(R.id.btn_Save);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SaveCheque();
            }
        });

        // Edit mode copies the stored row into the form; the amount goes through the same
        // formatting as typed input.
        if (Mode_2 == Mode_Edit) {
            Transaction item = dba.GetTransaction(TransactionId);
            txtCheckNumber.setText(item.getName());
            txtAmount.setText(GetMoneyFormat(item.getAmount()));
            txtDescription.setText(item.getDescription());
            txtCheckSubject.setText(item.getSubject());
            spnSettlementTypes.setSelection(item.getSettlement());

            // With no placeholder in edit mode the matching position is the account's place among
            // the stored accounts; if no id matches, the spinner keeps its default position.
            for (int i = 0; i < AccountsList.size(); i++) {
                if (AccountsList.get(i).getId() == item.getAccountFrom()) {
                    spnAccountsFrom.setSelection(i);
                    break;
                }
            }

            // A non-null stored image name is shown from the transaction directory and reveals its
            // delete icon; ImagePath keeps the name so SaveCheque writes it back.
            if (item.getStrValue1() != null) {
                ImagePath1 = item.getStrValue1();
                img_det_pic.setImageURI(Uri.parse(DbExportImport.TRANS_DIRECTORY + "/" + ImagePath1));
                img_del_pic1.setVisibility(View.VISIBLE);
            }

            if (item.getStrValue2() != null) {
                ImagePath2 = item.getStrValue2();
                img_det_pic2.setImageURI(Uri.parse(DbExportImport.TRANS_DIRECTORY + "/" + ImagePath2));
                img_del_pic2.setVisibility(View.VISIBLE);
            }

            // The calendar spinner lands on the last entry whose id equals the id ServiceTools
            // returns for the stored event; with no match it stays at 0, the no-calendar entry.
            long find_id = ServiceTools.getEvent(mContext, item.getEventId());

            int index = 0;
            for (int i = 0; i < cals.size(); i++) {
                if (cals.get(i).getId() == find_id) {
                    index = i;
                }
            }
            spnCalendarTypes.setSelection(index);


            // Ids saved across recreation take priority over the stored row, so a category picked
            // before rotation is not lost.
            if (savedInstanceState != null) {
                SelectedCategory = savedInstanceState.getLong(SELECTED_CATEGORY_KEY);
                SelectedSubCategory = savedInstanceState.getLong(SELECTED_SUB_CATEGORY_KEY);
            } else {
                SelectedCategory = item.getCategoryId();
                SelectedSubCategory = item.getSubCategoryId();
            }

            if (SelectedCategory != -1) {
                Cat = dba.GetCategory(SelectedCategory);
            }
            if (SelectedSubCategory != -1) {
                SubCat = dba.GetSubCategory(SelectedSubCategory);
            }
            if (Cat != null) {
                if (SelectedSubCategory != -1 && SubCat != null) {
                    btnCategoryPicker.setText(Cat.getName() + " > " + SubCat.getName());
                } else {
                    btnCategoryPicker.setText(Cat.getName());
                }
            }


            // The stored transfer mode sets the type spinner and the visible section the same way
            // the type listener does: the person types get position 1 and Transfer_Mode mTrue, the
            // other types position 0 and mFalse.
            Cheque_Transaction_Type = item.getTransferMode();

            if (Cheque_Type == CHEQUE_DARYAFTI_TYPE) {
                if (item.getTransferMode() == CHEQUE_GET_FROM_PERSON_TYPE) {
                    spnTransactionTypes.setSelection(1);
                    Transfer_Mode = mTrue;
                    TransferSection.setVisibility(View.VISIBLE);
                    CategorySection.setVisibility(View.GONE);
                } else if (item.getTransferMode() == CHEQUE_GET_FROM_INCOME_TYPE) {
                    spnTransactionTypes.setSelection(0);
                    Transfer_Mode = mFalse;
                    TransferSection.setVisibility(View.GONE);
                    CategorySection.setVisibility(View.VISIBLE);
                }
            } else if (Cheque_Type == CHEQUE_PARDAKHTI_TYPE) {
                if (item.getTransferMode() == CHEQUE_PAY_TO_PERSON_TYPE) {
                    spnTransactionTypes.setSelection(1);
                    Transfer_Mode = mTrue;
                    TransferSection.setVisibility(View.VISIBLE);
                    CategorySection.setVisibility(View.GONE);
                } else if (item.getTransferMode() == CHEQUE_PAY_TO_EXPENSE_TYPE) {
                    spnTransactionTypes.setSelection(0);
                    Transfer_Mode = mFalse;
                    TransferSection.setVisibility(View.GONE);
                    CategorySection.setVisibility(View.VISIBLE);
                }
            }

            // Only person-type checks carry a destination account, so only they restore the
            // to-account spinner.
            if (item.getTransferMode() == CHEQUE_PAY_TO_PERSON_TYPE || item.getTransferMode() == CHEQUE_GET_FROM_PERSON_TYPE) {
                LinearLayout TransferSection = (LinearLayout) findViewById(R.id.TransferSection);
                TransferSection.setVisibility(View.VISIBLE);

                for (int i = 0; i < AccountsList.size(); i++) {
                    if (AccountsList.get(i).getId() == item.getAccountTo()) {
                        spnAccountsTo.setSelection(i);
                        break;
                    }
                }
            }

            spnNotification.setSelection(item.getNotification());
            // The stored date is a millisecond count kept as a string and is loaded only on a
            // first open; if parsing throws, the exception is printed and d keeps the current
            // time.
            if (FirstOpenActivity) {
                Date d = new Date();
                try {
                    d.setTime(Long.valueOf(item.getDate()));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                GetDate = d;
            }

            //set the date
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(GetDate);

            final CivilDate cd2 = new CivilDate();
            cd2.setCalendar(calendar);
            final PersianDate pd2 = DateConverter.civilToPersian(cd2);
            btnDatePicker.setText(pd2.getDayOfMonth() + " " + pd2.getMonthName() + " " + pd2.getYear());
            // Edit mode forces all reminder rows visible; the notification listener can hide the
            // calendar row again when its position is 0.
            llCalendar.setVisibility(View.VISIBLE);
            llNotification.setVisibility(View.VISIBLE);
            spnCalendarTypes.setVisibility(View.VISIBLE);
            spnNotification.setVisibility(View.VISIBLE);
            ReminderPanel.setVisibility(View.VISIBLE);
        }

        // Cleared after the first full setup so that onSaveInstanceState passes false to any
        // recreation, which then skips the first-open steps.
        if (FirstOpenActivity) {
            FirstOpenActivity = false;
        }

        // Cancel leaves without saving anything.
        button = (ImageButton) findViewById(R.id.btn_Cancel);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
                setPendingTransition(type_back_left_to_right_just_phone);
            }
        });

        // Position 0 hides the calendar row; any other position re-reads the calendars into cals
        // and shows the row only when at least one exists.
        spnNotification.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long arg3) {

                if (position != 0) {
                    cals = ServiceTools.getCalendarsList(getApplicationContext());
                    if (cals.size() > 0) {
                        llCalendar.setVisibility(View.VISIBLE);
                    }else
                        llCalendar.setVisibility(View.GONE);

                }
                else if (position == 0) {
                    llCalendar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        // llTransparent_Action_Add
        llTransparent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean consumeNeeded = false;

                // On phones llTransparent surrounds the form. A press strictly inside any child's
                // bounds returns false so that child handles it; a press on the bare background,
                // or exactly on a child's edge, closes the screen. Event coordinates and child
                // bounds are both relative to this layout, so they compare directly.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    int clickX = Math.round(event.getX());
                    int clickY = Math.round(event.getY());

                    LinearLayout ll = (LinearLayout) v;
                    int count = ll.getChildCount();
                    for (int i = 0; i < count; i++) {
                        View child = ll.getChildAt(i);
                        if (clickX > child.getLeft() && clickX < child.getRight()) {
                            if (clickY > child.getTop() && clickY < child.getBottom())
                                return false; // A child view will handle this
                        }
                    }

                    finish();
                }

                return consumeNeeded;
            }
        });

        // btnClose_Action_Add
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button only finishes, without the transition call used by cancel and
                // back.
                finish();
            }
        });
    }

    /**
     * Binds every view field, applies fonts and sets the tablet or phone chrome; it must run after
     * setContentView and before anything reads these fields. It also stores this activity as
     * mListener for the date dialog.
     */
    private void initilise() {

        tvLabel1 = (TextView) findViewById(R.id.tvLabel1);
        tvLabel2 = (TextView) findViewById(R.id.tvLabel2);
        tvLabel3 = (TextView) findViewById(R.id.tvLabel3);
        tvLabel4 = (TextView) findViewById(R.id.tvLabel4);
        tvLabel5 = (TextView) findViewById(R.id.tvLabel5);
        tvLabel6 = (TextView) findViewById(R.id.tvLabel6);
        tvLabel7 = (TextView) findViewById(R.id.tvLabel7);
        tvLabel8 = (TextView) findViewById(R.id.tvLabel8);
        tvLabel9 = (TextView) findViewById(R.id.tvLabel9);
        tvLabel10 = (TextView) findViewById(R.id.tvLabel10);
        tvLabel11 = (TextView) findViewById(R.id.tvLabel11);
        tvLabel12 = (TextView) findViewById(R.id.tvLabel12);
        txtCheckNumber = (EditText) findViewById(R.id.txtCheckNumber);
        txtCheckSubject = (EditText) findViewById(R.id.txtCheckSubject);
        txtAmount = (EditText) findViewById(R.id.txtAmount);
        txtDescription = (EditText) findViewById(R.id.txtDescription);

        spnCalendarTypes = (Spinner) findViewById(R.id.spnCalendarTypes);
        spnNotification = (Spinner) findViewById(R.id.spnSchedulerNotification);
        spnAccountsFrom = (Spinner) findViewById(R.id.spnAccountFrom);
        btnDatePicker = (Button) findViewById(R.id.btnDatePicker);
        btnDatePicker.setTypeface(default_form_font);
        spnAccountsTo = (Spinner) findViewById(R.id.spnAccountTo);
        ReminderPanel = (LinearLayout) findViewById(R.id.ReminderPanel);
        spnSettlementTypes = (Spinner) findViewById(R.id.spnSettlement);
        btnCategoryPicker = (Button) findViewById(R.id.btnCategoryPicker);
        btnCategoryPicker.setTypeface(font_yekan);
        CategorySection = (LinearLayout) findViewById(R.id.CategorySection);
        TransferSection = (LinearLayout) findViewById(R.id.TransferSection);

        llCalendar = (LinearLayout) findViewById(R.id.llCalendar);
        llNotification = (LinearLayout) findViewById(R.id.llNotification);
        //LL MAIN
        llMain = (LinearLayout) findViewById(R.id.llMain);
        //LL TRANSPARENT
        llTransparent = (LinearLayout) findViewById(R.id.llTransparent);
        llBottom = (LinearLayout) findViewById(R.id.llBottom);
        llBox = (LinearLayout) findViewById(R.id.llBox);
        rvTitleBar = (RelativeLayout) findViewById(R.id.rvTitleBar);
        ll_add_pic = (LinearLayout) findViewById(R.id.ll_showDetails);
        ll_detail = (LinearLayout) findViewById(R.id.ll_detail);

        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setTypeface(font_yekan);
        tvLabel1.setTypeface(font_yekan);
        tvLabel2.setTypeface(font_yekan);
        tvLabel3.setTypeface(font_yekan);
        tvLabel4.setTypeface(font_yekan);
        tvLabel5.setTypeface(font_yekan);
        tvLabel6.setTypeface(font_yekan);
        tvLabel7.setTypeface(font_yekan);
        tvLabel8.setTypeface(font_yekan);
        tvLabel9.setTypeface(font_yekan);
        tvLabel10.setTypeface(font_yekan);
        tvLabel11.setTypeface(font_yekan);
        tvLabel12.setTypeface(font_yekan);

        txtAmount.setTypeface(font_yekan);
        txtCheckNumber.setTypeface(font_yekan);
        txtCheckSubject.setTypeface(font_yekan);
        txtDescription.setTypeface(font_yekan);

        btnClose = (ImageButton) findViewById(R.id.btnClose);

        // assign listener to sender.
        mListener = this;

        // Tablets show the title bar with a rounded bottom and hide the transparent surround;
        // phones hide the title bar and show the surround, whose touch handler in onCreate closes
        // the screen. On tablets the close icon set first is replaced below: a first popup keeps
        // the close icon, any other tablet popup gets a back icon.
        if (ModeDevice == MODE_TABLET) {
            // Show RL_TitleBar
            rvTitleBar.setVisibility(View.VISIBLE);
            // Color default
            llBottom.setBackground(getResources().getDrawable(R.drawable.corner_radius_shape_bottom));
            btnClose.setImageResource(R.drawable.btn_close_selector);
            llMain.setBackground(getResources().getDrawable(R.drawable.shadow_back));
            // Hide llTransparent
            llTransparent.setVisibility(View.INVISIBLE);

            if (FirstPopupActivity)
                btnClose.setImageResource(R.drawable.btn_close_selector);
            else {
                btnClose.setImageResource(R.drawable.img_ab_back);
            }

        } else if (ModeDevice == MODE_PHONE) {
            // Hide RL_TitleBar
            rvTitleBar.setVisibility(View.GONE);
            llBottom.setBackgroundColor(getResources().getColor(R.color.dark_gray));
            // Show llTransparent
            llTransparent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1 and leaves both streams open, so the caller
     * closes them; an empty input writes nothing.
     */
    public static void copyStream(InputStream input, OutputStream output)
            throws IOException {

        byte[] buffer = new byte[1024]; // Adjust if you want
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    /**
     * Phones get a full-screen llMain with no margins. Tablets size llMain to the popup dimensions
     * converted from dp to pixels, then ServiceTools picks an arrow direction from the anchor
     * position and margins and places the popup. It runs on a first open and again on every
     * custom_layout broadcast.
     */
    private void InitLayout() {
        if (ModeDevice == MODE_PHONE) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) llMain.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;

        } else if (ModeDevice == MODE_TABLET) {
            llTransparent.setVisibility(View.INVISIBLE);
            // Get Position_X & Position_Y
            int PositionX = hashmap_custom_layout.get(1);
            // Keys 1 to 4 must all be in the map: get returns null for a missing key, and unboxing
            // that null into an int throws NullPointerException.
            int PositionY = hashmap_custom_layout.get(2);
            int MarginRight = hashmap_custom_layout.get(3);
            int MarginTop = hashmap_custom_layout.get(4);
            // Height_Popup_Activity and Width_Popup_Activity are in dp; on a screen of density
            // 2.0, for example, 300 dp becomes 600 pixels.
            int Height_PopupActivity = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, Height_Popup_Activity, getResources()
                            .getDisplayMetrics());
            int Width_PopupActivity = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, Width_Popup_Activity, getResources()
                            .getDisplayMetrics());

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) llMain.getLayoutParams();
            // Set the LayoutParams.
            params.height = Height_PopupActivity;
            params.width = Width_PopupActivity;
            llMain.setLayoutParams(params);
            // Get direction arrow.
            int Direction = ServiceTools.getDirectionArrow(mContext, PositionX, PositionY,
                    Width_PopupActivity, Height_PopupActivity, MarginRight, MarginTop);

            // The same pixel sizes are passed on so the arrow direction and the placement agree
            // with the size just set on llMain.
            ServiceTools.InitPopupActivity(mContext, llTransparent, llMain, rvTitleBar, llBottom,
                    Width_PopupActivity, Height_PopupActivity, PositionX, PositionY, MarginRight, MarginTop, Direction);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Picture results are handled in the switch; date and category results follow it, the date
        // keyed by requestCode alone and the category also by RESULT_OK.
        switch (requestCode) {
            case REQUEST_CODE_GALLERY:
            case 1003:
                try {
                    // Gallery pick: the chosen content is copied into mFileTemp, then decoded and
                    // shown. data must be non-null, or data.getData() throws and the catch only
                    // logs it. 1003 fills the first slot, REQUEST_CODE_GALLERY the second.
                    InputStream inputStream = getContentResolver().openInputStream(data.getData());
                    FileOutputStream fileOutputStream = new FileOutputStream(mFileTemp);
                    copyStream(inputStream, fileOutputStream);
                    fileOutputStream.close();
                    inputStream.close();
                    Bitmap bitmap = ServiceTools.getBitmap(mContext, mFileTemp.getPath());
                    if (requestCode == 1003) {
                        img_det_pic.setImageBitmap(bitmap);
                        ImagePath1 = TEMP_PHOTO_FILE_NAME;
                        img_del_pic1.setVisibility(View.VISIBLE);
                    } else {
                        img_det_pic2.setImageBitmap(bitmap);
                        ImagePath2 = TEMP_PHOTO_FILE_NAME;
                        img_del_pic2.setVisibility(View.VISIBLE);
                    }

                } catch (Exception e) {
                    Log.e("", "Error while creating temp file", e);
                }
                break;

            case REQUEST_CODE_TAKE_PICTURE:
            case 1004:
                // Camera capture: the picture already in mFileTemp is decoded, rotated through
                // ServiceTools and written back over the same file as JPEG at quality 100, then
                // shown. REQUEST_CODE_TAKE_PICTURE fills the first slot, 1004 the second.
                bitImage = ServiceTools.getBitmap(mContext, mFileTemp.getPath());
                bitImage = ServiceTools.Rotate(mFileTemp.getPath(), bitImage);

                try {
                    FileOutputStream fOut = new FileOutputStream(mFileTemp);
                    bitImage.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                    if (requestCode == REQUEST_CODE_TAKE_PICTURE) {
                        img_det_pic.setImageBitmap(bitImage);
                        ImagePath1 = TEMP_PHOTO_FILE_NAME;
                        img_del_pic1.setVisibility(View.VISIBLE);
                    } else {
                        img_det_pic2.setImageBitmap(bitImage);
                        ImagePath2 = TEMP_PHOTO_FILE_NAME;
                        img_del_pic2.setVisibility(View.VISIBLE);
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                break;
        }

        // DatePicker.
        if (requestCode == DATEPICKER_REQUEST_CODE) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                int year = (int) bundle.getInt("Year");
                int month = (int) bundle.getInt("Month");
                int MonthDay = (int) bundle.getInt("MonthDay");

                final PersianDate pd = new PersianDate(year, month, MonthDay);
                final CivilDate cd = DateConverter.persianToCivil(pd);

                Button DatePicker = (Button) findViewById(R.id.btnDatePicker);

                final Calendar cal = Calendar.getInstance();
                final Calendar cal2 = cd.getCalendar();
                GetDate.setTime(cal2.getTimeInMillis());

                DatePicker.setText(pd.getDayOfMonth() + " " +
                        pd.getMonthName() + " " + pd.getYear());
            }
        }
        // CATEGORY PICKER
        else if (requestCode == CATEGORY_PICKER_REQUEST_CODE) {
            // IS_CAT returns a category id and resets the subcategory to -1; otherwise a
            // subcategory id comes back, its parent is loaded as the category, and
            // SelectedCategory is taken from that parent so the two always match.
            if (resultCode == RESULT_OK) {
                // Return CategoryID
                int TypeSelected = data.getExtras().getInt(__Key_Category_Type);
                if (TypeSelected == IS_CAT) {
                    SelectedCategory = data.getExtras().getLong(__Key_CategoryID);
                    SelectedSubCategory = -1;
                    // The adapter is opened and closed around each lookup here.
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
            }
        }
    }

    /**
     * Callback from the PersianCalendar dialog with the chosen day in milliseconds: it moves
     * GetDate in place and relabels the date button with the Persian day, month name and year.
     */
    @Override
    public void OnClickPersianCalendar(long FromLongDate) {

        Calendar selected = Calendar.getInstance();
        selected.setTimeInMillis(FromLongDate);
        PersianDate pDate = DateConverter.civilToPersian(new CivilDate(selected));
        GetDate.setTime(selected.getTimeInMillis());

        btnDatePicker.setText(pDate.getDayOfMonth() + " " + pDate.getMonthName() + " " + pDate.getYear());
    }

    /**
     * Strips commas and puts one before each group of three digits counted from the right. For
     * "1234567" the loop takes "567", then "234", giving ",234,567" with len now 1, and prepending
     * "1" gives "1,234,567". Input of three or fewer characters, "" included, is returned as it
     * is.
     */
    private String GetMoneyFormat(String in) {
        String out = "";
        String input = in.replace(",", "");
        int len = input.length();

        if (len > 3) {
            for (int i = 1; i <= input.length() / 3; i++) {
                out = input.substring(input.length() - (3 * i), len) + out;
                if (len > 0)
                    out = "," + out;
                len -= 3;
            }
            out = input.substring(0, len) + out;
        } else
            out = input.substring(0, len);

        // When the digit count is a multiple of three the loop leaves a comma in front: "123456"
        // reaches ",123,456" with len 0, and dropping it gives "123,456".
        if (out.startsWith(","))
            out = out.substring(1, out.length());

        return out;
    }

    /**
     * Saves the form. New mode inserts the check, plus a second paired row for transfers; edit
     * mode rewrites the stored row and adds, updates or deletes its paired row according to
     * whether it was and still is a transfer. Both successful paths close the adapter, set result
     * 1 and finish; an amount of 0 or less only shows a message.
     */
    private void SaveCheque() {
        long Amount = 0;

        // Commas from the display format are stripped before parsing, so "12,345" becomes 12345;
        // an empty or non-numeric amount stays 0.
        if (!txtAmount.getText().toString().trim().equals(""))
            try {
                Amount = Long.valueOf(txtAmount.getText().toString().replace(",", ""));
            } catch (Exception e) {
                Amount = 0;
            }

        DbAdapter dba = new DbAdapter(this);
        dba.open();
        Transaction item = new Transaction();

        // A picture is moved from the temp directory to the transaction directory only when the
        // source exists and the target name is free; only a successful rename records its name on
        // the new row.
        if (!ImagePath1.equals("")) {
            File tempImage1 = new File(DbExportImport.TEMP_DIRECTORY, "/" + ImagePath1);
            File SaveImage1 = new File(DbExportImport.TRANS_DIRECTORY, "/" + ImagePath1);

            if (tempImage1.exists() && !SaveImage1.exists() && tempImage1.renameTo(SaveImage1))
                item.setStrValue1(ImagePath1);
        }

        if (!ImagePath2.equals("")) {
            File tempImage2 = new File(DbExportImport.TEMP_DIRECTORY, "/" + ImagePath2);
            File SaveImage2 = new File(DbExportImport.TRANS_DIRECTORY, "/" + ImagePath2);

            if (tempImage2.exists() && !SaveImage2.exists() && tempImage2.renameTo(SaveImage2))
                item.setStrValue2(ImagePath2);
        }

        // Premium_Label Activation_again.
        if (!AllowAddCheck && Mode_2 == Mode_New) {
            // Go to Activation_again
            Intent intent = new Intent(getApplicationContext(), Act_Activation_Wizard.class);
            // Reached when the free limit is hit on a new check: the wizard gets type 2 on phones
            // and 1 on tablets, plus popup flags on tablets, and the insert below is skipped
            // because AllowAddCheck is false.
            if (ModeDevice == MODE_PHONE)
                intent.putExtra(__Key_Type, 2);
            else
                intent.putExtra(__Key_Type, 1);
            if (ModeDevice == MODE_TABLET) {
                intent.putExtra(__Key_TRANSPARENT, true);
                intent.putExtra(__Key_First_popup_Activity, true);
            }
            startActivityForResult(intent, ACTIVATION_WIZARD_REQUEST_CODE);
            // Start anim right to left
            setPendingTransition(type_start_anim_right_to_left);
        }

        // New checks also need a from-account spinner selection; with the placeholder present the
        // position is 0 or above.
        if (Mode_2 == Mode_New && spnAccountsFrom.getSelectedItemPosition() != -1 && AllowAddCheck) {
            if (Amount > 0) {
                String CheckNumber = txtCheckNumber.getText().toString().trim();
                item.setName(CheckNumber);
                String Subject = txtCheckSubject.getText().toString().trim();
                item.setSubject(Subject);
                String amount = String.valueOf(Amount);
                item.setAmount(amount);
                item.setDate(String.valueOf(GetDate.getTime()));
                item.setDescription(txtDescription.getText().toString().trim());
                // Change TransactionMode
                item.setTransactionMode(CHECK_TYPE_TRANSACTION);

                // Person-type checks store no category, so -1 is written even if a category was
                // picked earlier.
                if (Cheque_Transaction_Type != CHEQUE_PAY_TO_PERSON_TYPE && Cheque_Transaction_Type != CHEQUE_GET_FROM_PERSON_TYPE) {
                    item.setCategoryId(SelectedCategory);
                    item.setSubCategoryId(SelectedSubCategory);
                } else {
                    item.setCategoryId(-1);
                    item.setSubCategoryId(-1);
                }

                // Positions index AccountsList, where the placeholder at position 0 gives id -1.
                long accountFrom = AccountsList.get(spnAccountsFrom.getSelectedItemPosition()).getId();
                long accountTo = AccountsList.get(spnAccountsTo.getSelectedItemPosition()).getId();

                strAccountFrom = AccountsList.get(spnAccountsFrom.getSelectedItemPosition()).getName();
                strAccountTo = AccountsList.get(spnAccountsTo.getSelectedItemPosition()).getName();

                // Type position 0 needs only a real from-account; position 1 also needs a real
                // to-account. Any -1 id falls through to the select-accounts message.
                if ((spnTransactionTypes.getSelectedItemPosition() == 0 && accountFrom != -1)
                        || (spnTransactionTypes.getSelectedItemPosition() == 1 && accountFrom != -1 && accountTo != -1)) {

                    // For CHEQUE_PARDAKHTI_TYPE, the first save for which dba.CheckDateCheque
                    // returns more than 0 for GetDate shows the warning and stops here; OnceCheque
                    // is cleared first so saving from the dialog continues past this point.
                    if (Cheque_Type == CHEQUE_PARDAKHTI_TYPE && OnceCheque && dba.CheckDateCheque(GetDate) > 0) {
                        OnceCheque = false;
                        showDupplicateCheckDialog();
                        return;
                    }
                    item.setAccountFrom(accountFrom);
                    item.setAccountTo(accountTo);

                    // ScheduledId links a transfer pair: -2 marks the outgoing row, the paired
                    // income row holds the outgoing row's id, and -1 marks a check with no pair.
                    if (Transfer_Mode == mTrue) {
                        item.setType(OUTCOME_TYPE);
                        item.setScheduledId(-2);
                    } else {
                        if (Cheque_Type == CHEQUE_PARDAKHTI_TYPE)
                            item.setType(OUTCOME_TYPE);
                        else if (Cheque_Type == CHEQUE_DARYAFTI_TYPE)
                            item.setType(INCOME_TYPE);
                        item.setScheduledId(-1);
                    }

                    item.setTransferMode(Cheque_Transaction_Type);

                    // Calendar spinner position 1 selects GALREBEX_CALENDAR_MODE and position 2
                    // selects GOOGLE_CALENDAR_MODE. Any other position leaves CalendarType at its
                    // earlier value, which starts at -1.
                    if (spnNotification.getSelectedItemPosition() != 0) {
                        llCalendar.setVisibility(View.VISIBLE);
                        if (spnCalendarTypes.getSelectedItemPosition() == 1) {
                            CalendarType = GALREBEX_CALENDAR_MODE;
                        } else if (spnCalendarTypes.getSelectedItemPosition() == 2) {
                            CalendarType = GOOGLE_CALENDAR_MODE;
                        }
                        NotificationType = spnNotification.getSelectedItemPosition();
                    }

                    // The values stored here are those left from earlier, -1 on a first save with
                    // position 0; NotificationType is then reset to the current spinner position
                    // for the event and alarm checks below.
                    item.setNotification(NotificationType);
                    item.setIntValue1(CalendarType);
                    item.setSettlement(spnSettlementTypes.getSelectedItemPosition());

                    NotificationType = spnNotification.getSelectedItemPosition();

                    // A calendar event needs a reminder position other than 0 and a real calendar,
                    // position 1 or above.
                    if (NotificationType != -1 && NotificationType != 0 && spnCalendarTypes.getSelectedItemPosition() != -1
                            && spnCalendarTypes.getSelectedItemPosition() != 0) {

                        try {
                            Calendar starttime = Calendar.getInstance();
                            starttime.setTime(GetDate);
                            // The event starts NotificationType - 1 days before GetDate: position
                            // 1 gives the same day, position 3 two days earlier. It lasts one hour
                            // (1000 * 3600 ms). Any exception is swallowed and leaves the event id
                            // unset.
                            starttime.add(Calendar.DATE, ((NotificationType - 1) * -1));
                            Date Date = new Date();
                            Date.setTime(starttime.getTimeInMillis());
                            // The event title is a fixed prefix joined with the check number and
                            // the subject.
                            long eventId = ServiceTools.addEventToCalendar(getApplicationContext(),
                                    cals.get(spnCalendarTypes.getSelectedItemPosition()).getId(),
                                    "چک شماره: " + CheckNumber + " در وجه: " + Subject,
                                    txtDescription.getText().toString(),
                                    Date.getTime(),
                                    Date.getTime() + 1000 * 3600,
                                    true, true);

                            item.setEventId(eventId);

                        } catch (Exception e) {
                        }
                    }

                    // An id of -1 is treated as no row added, so no alarm is set for it.
                    long ID = dba.AddTransaction(item);

                    if (ID != -1) {
                        item.setId(ID);
                        // Any alarm already tied to the row is cancelled before a new one is set
                        // with the account and category names.
                        if (NotificationType != -1 && NotificationType != 0) {
                            NotificationBuilder.setCancelAlarm(mContext, item);
                            NotificationBuilder.setAlarm(mContext, item, strAccountFrom, strAccountTo, getNameCategory());
                        }
                    }

                    // Transfers reuse the same object for the paired row: it becomes income on the
                    // to-account with no destination and a ScheduledId holding the first row's id,
                    // and it carries along the image names and event id.
                    if (Transfer_Mode == mTrue) {
                        Transaction Transaction = new Transaction();
                        item.setType(INCOME_TYPE);
                        item.setAccountFrom(AccountsList.get(spnAccountsTo.getSelectedItemPosition()).getId());
                        item.setAccountTo(-1);
                        item.setScheduledId(ID);
                        item.setSettlement(spnSettlementTypes.getSelectedItemPosition());
                        dba.AddTransaction(item);
                    }

                    dba.close();
                    setResult(1);
                    finish();
                    setPendingTransition(type_back_left_to_right_just_phone);
                } else {
                    Toast.makeText(getBaseContext(), getString(R.string.MSG_SelectItemAccounts), Toast.LENGTH_LONG).show();
                }

            } else
                Toast.makeText(this, R.string.str_message_empty_amount, Toast.LENGTH_SHORT).show();
        } else if (Mode_2 == Mode_Edit) {
            // Edit reloads the stored row by TransactionId and overwrites its fields from the
            // form; an image name is replaced only when its slot is non-empty.
            if (Amount > 0) {
                Transaction trans = dba.GetTransaction(TransactionId);
                if (!ImagePath1.equals(""))
                    trans.setStrValue1(ImagePath1);
                if (!ImagePath2.equals(""))
                    trans.setStrValue2(ImagePath2);

                String TitleBefore = trans.getName();
                String CheckNumber = txtCheckNumber.getText().toString().trim();
                trans.setName(CheckNumber);
                trans.setDate(String.valueOf(GetDate.getTime()));

                if (Cheque_Transaction_Type != CHEQUE_PAY_TO_PERSON_TYPE && Cheque_Transaction_Type != CHEQUE_GET_FROM_PERSON_TYPE) {
                    trans.setCategoryId(SelectedCategory);
                    trans.setSubCategoryId(SelectedSubCategory);
                } else {
                    trans.setCategoryId(-1);
                    trans.setSubCategoryId(-1);
                }
                String subject = txtCheckSubject.getText().toString().trim();
                trans.setSubject(subject);
                String amount = String.valueOf(Amount);
                trans.setAmount(amount);
                trans.setDescription(txtDescription.getText().toString().trim());
                trans.setTransferMode(Cheque_Transaction_Type);
                long accountFrom = AccountsList.get(spnAccountsFrom.getSelectedItemPosition()).getId();
                long accountTo = AccountsList.get(spnAccountsTo.getSelectedItemPosition()).getId();
                trans.setAccountFrom(accountFrom);
                trans.setAccountTo(accountTo);

                // As in new mode, CalendarType changes only for calendar positions 1 and 2 and
                // NotificationType only when a reminder is chosen; otherwise the earlier values
                // are stored.
                if (spnNotification.getSelectedItemPosition() != 0) {
                    if (spnCalendarTypes.getSelectedItemPosition() == 1) {
                        CalendarType = GALREBEX_CALENDAR_MODE;
                    } else if (spnCalendarTypes.getSelectedItemPosition() == 2) {
                        CalendarType = GOOGLE_CALENDAR_MODE;
                    }
                    NotificationType = spnNotification.getSelectedItemPosition();
                }

                trans.setNotification(NotificationType);
                trans.setIntValue1(CalendarType);
                trans.setSettlement(spnSettlementTypes.getSelectedItemPosition());

                // ScheduledId -1 means the row had no pair. Switching to a transfer turns it into
                // the outgoing side (-2) and adds a new income row pointing to it; staying plain
                // only updates it. In both cases the old calendar event is deleted and a new one
                // is made if a reminder and a calendar are chosen.
                if (trans.getScheduledId() == -1) {
                    if (Transfer_Mode == mTrue) {
                        trans.setType(OUTCOME_TYPE);
                        trans.setScheduledId(-2);

                        ServiceTools.DeleteEvent(mContext, trans.getEventId());

                        NotificationType = spnNotification.getSelectedItemPosition();
                        if (NotificationType != -1 && NotificationType != 0 && spnCalendarTypes.getSelectedItemPosition() != -1
                                && spnCalendarTypes.getSelectedItemPosition() != 0) {

                            try {
                                Calendar starttime = Calendar.getInstance();
                                starttime.setTime(GetDate);
                                starttime.add(Calendar.DATE, ((NotificationType - 1) * -1));
                                Date Date = new Date();
                                Date.setTime(starttime.getTimeInMillis());
                                long eventId = ServiceTools.addEventToCalendar(getApplicationContext(),
                                        cals.get(spnCalendarTypes.getSelectedItemPosition()).getId(),
                                        CheckNumber,
                                        txtDescription.getText().toString(),
                                        Date.getTime(),
                                        Date.getTime() + 1000 * 3600,
                                        true, true);

                                trans.setEventId(eventId);

                            } catch (Exception e) {
                            }
                        }

                        // The outgoing row is written while trans still holds its outgoing fields;
                        // only then is the same object turned into the income row and added.
                        dba.UpdateTransaction(trans);

                        if (NotificationType != -1) {
                            NotificationBuilder.setCancelAlarm(mContext, trans);
                            NotificationBuilder.setAlarm(mContext, trans, strAccountFrom, strAccountTo, getNameCategory());
                        }

                        Transaction Transaction = new Transaction();
                        trans.setType(INCOME_TYPE);
                        trans.setAccountFrom(AccountsList.get(spnAccountsTo.getSelectedItemPosition()).getId());
                        trans.setScheduledId(trans.getId());
                        trans.setSettlement(spnSettlementTypes.getSelectedItemPosition());
                        dba.AddTransaction(trans);

                    } else {
                        if (Cheque_Type == CHEQUE_DARYAFTI_TYPE)
                            trans.setType(INCOME_TYPE);
                        else if (Cheque_Type == CHEQUE_PARDAKHTI_TYPE)
                            trans.setType(OUTCOME_TYPE);

                        trans.setSettlement(spnSettlementTypes.getSelectedItemPosition());

                        ServiceTools.DeleteEvent(mContext, trans.getEventId());

                        NotificationType = spnNotification.getSelectedItemPosition();
                        if (NotificationType != -1 && NotificationType != 0 && spnCalendarTypes.getSelectedItemPosition() != -1
                                && spnCalendarTypes.getSelectedItemPosition() != 0) {

                            try {
                                Calendar starttime = Calendar.getInstance();
                                starttime.setTime(GetDate);

                                starttime.add(Calendar.DATE, ((NotificationType - 1) * -1));
                                Date Date = new Date();
                                Date.setTime(starttime.getTimeInMillis());
                                long eventId = ServiceTools.addEventToCalendar(getApplicationContext(),
                                        cals.get(spnCalendarTypes.getSelectedItemPosition()).getId(),
                                        CheckNumber,
                                        txtDescription.getText().toString(),
                                        Date.getTime(),
                                        Date.getTime() + 1000 * 3600,
                                        true, true);

                                trans.setEventId(eventId);

                            } catch (Exception e) {
                            }
                        }

                        dba.UpdateTransaction(trans);

                        if (NotificationType != -1) {
                            NotificationBuilder.setCancelAlarm(mContext, trans);
                            NotificationBuilder.setAlarm(mContext, trans, strAccountFrom, strAccountTo, getNameCategory());
                        }
                    }

                } else if (trans.getScheduledId() != -1) {
                    // The row is already in a pair and is still a transfer, so both sides are
                    // rewritten: the edited row is updated first, then the row
                    // GetScheduledTransaction returns for its id receives the same data as income
                    // on the to-account, pointing back through ScheduledId.
                    if (Transfer_Mode == mTrue) {
                        trans.setAccountFrom(AccountsList.get(spnAccountsFrom.getSelectedItemPosition()).getId());
                        trans.setAccountTo(AccountsList.get(spnAccountsTo.getSelectedItemPosition()).getId());

                        strAccountFrom = AccountsList.get(spnAccountsFrom.getSelectedItemPosition()).getName();
                        strAccountTo = AccountsList.get(spnAccountsTo.getSelectedItemPosition()).getName();

                        ServiceTools.DeleteEvent(mContext, trans.getEventId());

                        NotificationType = spnNotification.getSelectedItemPosition();
                        if (NotificationType != -1 && NotificationType != 0 && spnCalendarTypes.getSelectedItemPosition() != -1
                                && spnCalendarTypes.getSelectedItemPosition() != 0) {

                            try {
                                Calendar starttime = Calendar.getInstance();
                                starttime.setTime(GetDate);
                                starttime.add(Calendar.DATE, ((NotificationType - 1) * -1));
                                Date Date = new Date();
                                Date.setTime(starttime.getTimeInMillis());

                                long eventId = ServiceTools.addEventToCalendar(getApplicationContext(),
                                        cals.get(spnCalendarTypes.getSelectedItemPosition()).getId(),
                                        CheckNumber,
                                        txtDescription.getText().toString(),
                                        Date.getTime(),
                                        Date.getTime() + 1000 * 3600,
                                        true, true);

                                trans.setEventId(eventId);

                            } catch (Exception e) {
                            }
                        }

                        dba.UpdateTransaction(trans);

                        if (NotificationType != -1) {
                            NotificationBuilder.setCancelAlarm(mContext, trans);
                            NotificationBuilder.setAlarm(mContext, trans, strAccountFrom, strAccountTo, getNameCategory());
                        }

                        // ID keeps the edited row's id before trans is switched to the paired
                        // row's id.
                        long ID = trans.getId();
                        Transaction Trans_to = dba.GetScheduledTransaction(trans.getId());
                        trans.setId(Trans_to.getId());
                        trans.setType(INCOME_TYPE);
                        trans.setAccountFrom(AccountsList.get(spnAccountsTo.getSelectedItemPosition()).getId());
                        trans.setAccountTo(-1);
                        trans.setScheduledId(ID);
                        trans.setSettlement(spnSettlementTypes.getSelectedItemPosition());
                        dba.UpdateTransaction(trans);
                    } else {
                        // ScheduledId -2 means the edited row is the outgoing side of a pair that
                        // is no longer a transfer: it becomes a plain row and DbAdapter deletes
                        // the scheduled row tied to its id.
                        if (trans.getScheduledId() == -2) {
                            if (Cheque_Type == CHEQUE_DARYAFTI_TYPE)
                                trans.setType(INCOME_TYPE);
                            else if (Cheque_Type == CHEQUE_PARDAKHTI_TYPE)
                                trans.setType(OUTCOME_TYPE);

                            trans.setScheduledId(-1);
                            trans.setSettlement(spnSettlementTypes.getSelectedItemPosition());

                            dba.DeleteScheduledTransaction(trans.getId());

                            ServiceTools.DeleteEvent(mContext, trans.getEventId());

                            NotificationType = spnNotification.getSelectedItemPosition();
                            if (NotificationType != -1 && NotificationType != 0 && spnCalendarTypes.getSelectedItemPosition() != -1
                                    && spnCalendarTypes.getSelectedItemPosition() != 0) {

                                try {
                                    Calendar starttime = Calendar.getInstance();
                                    starttime.setTime(GetDate);
                                    starttime.add(Calendar.DATE, ((NotificationType - 1) * -1));
                                    Date Date = new Date();
                                    Date.setTime(starttime.getTimeInMillis());
                                    long eventId = ServiceTools.addEventToCalendar(getApplicationContext(),
                                            cals.get(spnCalendarTypes.getSelectedItemPosition()).getId(),
                                            CheckNumber,
                                            txtDescription.getText().toString(),
                                            Date.getTime(),
                                            Date.getTime() + 1000 * 3600,
                                            true, true);

                                    trans.setEventId(eventId);

                                } catch (Exception e) {
                                }

                            }

                            dba.UpdateTransaction(trans);

                            if (NotificationType != -1) {
                                NotificationBuilder.setCancelAlarm(mContext, trans);
                                NotificationBuilder.setAlarm(mContext, trans, strAccountFrom, strAccountTo, getNameCategory());
                            }

                        } else {
                            // Otherwise the edited row is the income side of a pair that is no
                            // longer a transfer: the outgoing row it points to becomes a plain row
                            // carrying the reminder and the new event, and the edited row itself
                            // is deleted.
                            Transaction trans_scheduled = dba.GetTransaction(trans.getScheduledId());
                            if (Cheque_Type == CHEQUE_DARYAFTI_TYPE)
                                trans.setType(INCOME_TYPE);
                            else if (Cheque_Type == CHEQUE_PARDAKHTI_TYPE)
                                trans.setType(OUTCOME_TYPE);
                            trans_scheduled.setScheduledId(-1);
                            trans_scheduled.setSettlement(spnSettlementTypes.getSelectedItemPosition());

                            ServiceTools.DeleteEvent(mContext, trans.getEventId());

                            NotificationType = spnNotification.getSelectedItemPosition();
                            if (NotificationType != -1 && NotificationType != 0 && spnCalendarTypes.getSelectedItemPosition() != -1
                                    && spnCalendarTypes.getSelectedItemPosition() != 0) {

                                try {
                                    Calendar starttime = Calendar.getInstance();
                                    starttime.setTime(GetDate);
                                    starttime.add(Calendar.DATE, ((NotificationType - 1) * -1));
                                    Date Date = new Date();
                                    Date.setTime(starttime.getTimeInMillis());
                                    long eventId = ServiceTools.addEventToCalendar(getApplicationContext(),
                                            cals.get(spnCalendarTypes.getSelectedItemPosition()).getId(),
                                            CheckNumber,
                                            txtDescription.getText().toString(),
                                            Date.getTime(),
                                            Date.getTime() + 1000 * 3600,
                                            true, true);

                                    trans_scheduled.setEventId(eventId);

                                } catch (Exception e) {
                                }
                            }

                            if (NotificationType != -1) {
                                NotificationBuilder.setCancelAlarm(mContext, trans_scheduled);
                                NotificationBuilder.setAlarm(mContext, trans_scheduled, strAccountFrom, strAccountTo, getNameCategory());
                            }

                            dba.UpdateTransaction(trans_scheduled);
                            dba.DeleteTransaction(trans.getId());
                        }
                    }
                }

                // Closing, result code 1 and finish run for every edit path once the amount
                // passes.
                dba.close();
                setResult(1);
                finish();
                setPendingTransition(type_back_left_to_right_just_phone);
            } else
                Toast.makeText(this, R.string.str_message_empty_amount, Toast.LENGTH_SHORT).show();
        } else if (spnAccountsFrom.getSelectedItemPosition() == -1)
            Toast.makeText(this, R.string.MSG_NotAnyAccountExist, Toast.LENGTH_SHORT).show();
    }

    /**
     * Label for the alarm: the category name, "category->subcategory" when a subcategory is set,
     * or the literal text "null" when neither is.
     */
    private String getNameCategory() {
        String nameCategory = "null";
        if (Cat != null)
            nameCategory = Cat.getName();

        if (SubCat != null)
            nameCategory = Cat.getName() + "->" + SubCat.getName();

        return nameCategory;
    }

    /**
     * Only the home button finishes; every item is reported as handled by returning true.
     */
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            finish();
            // Start anim left to right
            setPendingTransition(type_back_anim_left_to_right);
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        // Back closes without saving, using the same phone-only transition as cancel.
        finish();
        setPendingTransition(type_back_left_to_right_just_phone);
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
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the first-open flag and the category ids; onCreate and onRestoreInstanceState
        // read them back under the same keys.
        outState.putBoolean(FIRST_OPEN_ACT_KEY, FirstOpenActivity);
        outState.putLong(SELECTED_CATEGORY_KEY, SelectedCategory);
        outState.putLong(SELECTED_SUB_CATEGORY_KEY, SelectedSubCategory);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onRestoreInstanceState(savedInstanceState, persistentState);
        // Reads the same keys as onSaveInstanceState; this overload also takes a
        // PersistableBundle.
        FirstOpenActivity = savedInstanceState.getBoolean(FIRST_OPEN_ACT_KEY);

        SelectedCategory = savedInstanceState.getLong(SELECTED_CATEGORY_KEY);
        SelectedSubCategory = savedInstanceState.getLong(SELECTED_SUB_CATEGORY_KEY);
    }

    /**
     * Builds the date warning from dialog_alert with the app font and a tinted OK icon. OK
     * dismisses it, calls SaveCheque again with OnceCheque now false so the date check is passed
     * over, then finishes.
     */
    public void showDupplicateCheckDialog() {
        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(new ContextThemeWrapper(mContext, R.style.alertDialog));
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dialogLayout = inflater.inflate(R.layout.dialog_alert, null);
        TextView tvTitle = (TextView) dialogLayout.findViewById(R.id.tvTitle);
        TextView tvMessage = (TextView) dialogLayout.findViewById(R.id.tvMessage);
        Button btnOk = (Button) dialogLayout.findViewById(R.id.btnOk);
        Button btnCancel = (Button) dialogLayout.findViewById(R.id.btnCancel);

        tvTitle.setTypeface(font_yekan);
        tvMessage.setTypeface(font_yekan);
        btnOk.setTypeface(font_yekan);

        Drawable img = getResources().getDrawable(R.drawable.img_btn_dlg_ok);
        // The OK icon is tinted to the app color with SRC_IN, which keeps the icon's shape and
        // replaces its colors.
        img.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.default_galrebex_color), PorterDuff.Mode.SRC_IN));
        btnOk.setTextColor(getResources().getColor(R.color.default_galrebex_color));
        btnOk.setTextColor(getResources().getColor(R.color.default_galrebex_color));
        btnOk.setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);

        String Title = getString(R.string.str_title_message);
        String Message = getString(R.string.str_message_date_cheque);

        // Add Title
        tvTitle.setText(Title);
        // Add Message
        tvMessage.setText(Message);

        dlgAlert.setView(dialogLayout);
        final AlertDialog DialogAlert = dlgAlert.create();

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogAlert.dismiss();
                SaveCheque();
                finish();
            }
        });

        if (ModeDevice == MODE_TABLET) {
            final int[] location = new int[2];
            llMain.getLocationOnScreen(location);
            final int sourceX = location[0];
            final int sourceY = location[1];

            DialogAlert.getWindow().setGravity(Gravity.TOP | Gravity.LEFT);

            final WindowManager.LayoutParams params = DialogAlert.getWindow().getAttributes();

            // On tablets the position is set in a Runnable posted to btnOk so it runs after
            // layout, when measured sizes are known; x centers llBox's width within llMain and y
            // centers the dialog body's height within llMain, both offset by llMain's screen
            // position.
            btnOk.post(new Runnable() {
                @Override
                public void run() {
                    LinearLayout mainLayout = (LinearLayout) dialogLayout.findViewById(R.id.llDialogMain);

                    int sizeBtnOk = (int) TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, 12,
                            getResources().getDisplayMetrics());

                    int sizeBtnCancel = (int) TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, 12,
                            getResources().getDisplayMetrics());

                    // For example, llMain at screen x 100 and 800 wide, with llBox 600 wide, gives
                    // x = 100 + 400 - 300 = 200.
                    int Layout_X = sourceX + ((llMain.getMeasuredWidth() / 2) - (llBox.getMeasuredWidth() / 2));
                    int Layout_Y = sourceY + ((llMain.getMeasuredHeight() / 2) - (mainLayout.getMeasuredHeight() / 2));

                    params.x = Layout_X;
                    params.y = Layout_Y;

                    DialogAlert.getWindow().setAttributes(params);
                }
            });
        }

        DialogAlert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        DialogAlert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        DialogAlert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Set width_Dialog.
        if (ModeDevice == MODE_TABLET) {
            // Tablets also get a fixed dialog width from getWidth_Dialog, with the height left to
            // wrap its content.
            int Width_Dialog = getWidth_Dialog(mContext);
            DialogAlert.getWindow().setLayout(Width_Dialog, FrameLayout.LayoutParams.WRAP_CONTENT);
        }

        // Back can dismiss the dialog; touching outside it cannot.
        DialogAlert.setCanceledOnTouchOutside(false);
        DialogAlert.setCancelable(true);
        DialogAlert.show();

    }

    /**
     * Shows each account's name both in the closed spinner and in its drop-down list, reading from
     * the same list handed to super.
     */
    private class AccountsDefaultArrayAdapter extends ArrayAdapter<Account> {
        List<Account> items = new ArrayList<Account>();

        @SuppressWarnings("unchecked")
        public AccountsDefaultArrayAdapter(Activity act,
                                           int textviewresid, List<Account> arr) {
            super(act, R.layout.simple_spinner_item, arr);
            this.items = arr;
        }

        @Override
        public View getView(int position, View convertView,
                            ViewGroup parent) {
            View rowView = super.getView(position, convertView, parent);
            TextView textView = (TextView) rowView.findViewById(android.R.id.text1);
            textView.setText(items.get(position).getName().toString());

            return rowView;
        }

        @Override
        public View getDropDownView(int position, View convertView,
                                    ViewGroup parent) {
            // Drop-down rows reuse convertView when one is given and inflate simple_spinner_item
            // otherwise.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) this.getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                convertView = inflater.inflate(R.layout.simple_spinner_item, null);
            }

            TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
            textView.setText(items.get(position).getName().toString());

            return convertView;
        }

    }

    @Override
    protected void onDestroy() {
        // Undoes the receiver registration made in onCreate.
        super.onDestroy();

        // Unregister. custom_layout
        if(Receiver_Change_CustomLayout != null)
            LocalBroadcastManager.getInstance(this).unregisterReceiver(Receiver_Change_CustomLayout);
    }

    /**
     * Each "custom_layout" broadcast may carry a new position map, which replaces the current one;
     * InitLayout then places the popup again, using the old map when the extra is absent.
     */
    private BroadcastReceiver Receiver_Change_CustomLayout = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {

            Bundle extras = intent.getExtras();

            if (intent.hasExtra(__Key_hashmap_custom_layout))
                hashmap_custom_layout = (HashMap<Integer, Integer>) extras.getSerializable(__Key_hashmap_custom_layout);

            // Re-apply the popup layout
            InitLayout();
        }

    };

}
