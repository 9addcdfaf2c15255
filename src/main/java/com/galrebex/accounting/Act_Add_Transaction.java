/*
 * Form that records a new money transaction, edits a stored one, or books one prefilled from a
 * bank SMS, and writes the result through DbAdapter. onCreate copies the mode, ids and SMS data
 * from the intent extras into fields, most of them static. It then binds views in init, sizes the
 * window in InitLayout and runs initViews, either directly or after a dialog that can turn the
 * form into a transfer. initViews fills the account spinners, date, time, category and, when
 * editing, the stored values. The save buttons call Save to insert or rewrite the linked rows,
 * then SaveTransaction runs one budget check before finishing. Child screens report back through
 * onActivityResult into the same fields Save later reads.
 */
package com.galrebex.accounting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galrebex.accounting.Foursquare.DialogListener;
import com.galrebex.accounting.Foursquare.FoursqureApp;
import com.galrebex.accounting.Foursquare.FsqVenue;
import com.galrebex.accounting.common.Account;
import com.galrebex.accounting.common.Bills;
import com.galrebex.accounting.common.Budget;
import com.galrebex.accounting.common.Category;
import com.galrebex.accounting.common.FilterDate;
import com.galrebex.accounting.common.GPSTracker;
import com.galrebex.accounting.common.HolderDate;
import com.galrebex.accounting.common.PersianCalendar;
import com.galrebex.accounting.common.ServiceTools;
import com.galrebex.accounting.common.SmsAccountInfo;
import com.galrebex.accounting.common.SubCategory;
import com.galrebex.accounting.common.Tag;
import com.galrebex.accounting.common.TagTransaction;
import com.galrebex.accounting.common.Transaction;
import com.galrebex.accounting.datewidget.util.cal.CivilDate;
import com.galrebex.accounting.datewidget.util.cal.DateConverter;
import com.galrebex.accounting.datewidget.util.cal.PersianDate;
import com.galrebex.accounting.reports.ReportUtils;
import com.galrebex.accounting.storage.DbAdapter;
import com.pchmn.materialchips.ChipView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The activity implements PersianCalendar.InterfacePersianCalendar so the date dialog opened from
 * the date button can hand the chosen day back through OnClickPersianCalendar; onCreate sets
 * mListener to this as the receiver. Most state lives in fields rather than locals because child
 * screens, permission callbacks and the budget dialogs resume the flow later and read what earlier
 * steps left there.
 */
public class Act_Add_Transaction extends BaseActivity implements
        PersianCalendar.InterfacePersianCalendar {

    /**
     * Static so the static nested DialogAlert and DialogAlertLocation can read its screen position
     * and measured size when centering themselves on tablets; it is also the anchor view handed to
     * the date and venue dialogs.
     */
    private static LinearLayout llMain;
    /**
     * Set to this in onCreate and passed to FoursqureApp and ServiceTools.getscrOrientation; being
     * static, it refers to the most recently created instance.
     */
    public static Activity mActivity;
    /**
     * Static because DialogAlertLocation, a static nested class, checks or unchecks it after the
     * location prompt. Changing its checked state fires the listener attached in initViews, which
     * runs the permission and provider checks again when the switch turns on.
     */
    private static ToggleButton toggleSaveLocation;
    /**
     * SMALL_TABLET or LARGE_TABLET, set in onCreate from the isSmallerTablet resource; only the
     * smaller size is locked to portrait.
     */
    private static int ModeTablet;
    /**
     * Which screen variant runs: Mode_New, Mode_Edit or Mode_ReadSms, read from the __Key_Mode
     * extra in onCreate. Save-and-new turns Mode_Edit into Mode_New so the next save inserts a row
     * instead of rewriting the edited one.
     */
    public static int Mode_2 = Mode_New;
    /**
     * Root box handed to the location and budget dialogs; on tablets its measured width becomes
     * their window width.
     */
    public static LinearLayout llBox;
    /**
     * Picture slot, 1 or 2, chosen in dialog_alert_picture; onRequestPermissionsResult passes it
     * on to CameraPicker or GalleryPicker once the permission is granted.
     */
    private int Image1Or2 = 1;
    private ScrollView sc_main;
    private ImageView img_det_pic, img_det_pic2;
    private LinearLayout ll_del_pic, ll_del_pic2, ll_detail, ll_add_pic;
    private ImageButton btnClose;
    private ImageView img_del_pic1, img_del_pic2, img_ll_detail;
    private LinearLayout transaction_ll_pic, transaction_ll_pic2;
    /**
     * Keys 1 to 4 hold the x, y, width and height of the button that launched this screen;
     * InitLayout reads them to place the tablet popup, and tablet child screens receive the map as
     * an extra.
     */
    private HashMap<Integer, Integer> hashmap_custom_layout = new HashMap<>();
    /**
     * Tracks whether the expandable detail section is open; the toggle in init flips it together
     * with the arrow rotation.
     */
    public Boolean isDetailListOpen = false;
    private boolean dlrun = false;

    /**
     * When true and no venue was picked, Save queues the new row id in
     * Act_Main.Array_TranId_SaveLocation. Static so the nested location dialogs can change it.
     */
    private static Boolean IsSaveLocation = false;
    /**
     * Launch button geometry copied from hashmap_custom_layout in InitLayout and passed to
     * ServiceTools to point the popup at that button.
     */
    private int width_btn, height_btn, position_x_btn, position_y_btn;
    private Context mContext;
    private LinearLayout llSaveLocation, llSelectLocation,
            llShowLocation;

    /**
     * Kind of form. Judging by the headings, 0 is outcome, 1 is income and 2 is a transfer; the
     * value is also compared with TRANSFER_TYPE, INCOME_TYPE and OUTCOME_TYPE and the installment
     * values 5 and 6. Edit mode overwrites it with the stored type, and Save writes it as the type
     * of non-transfer rows.
     */
    public static int Form_Mode = 0;
    /**
     * Set only by the SMS choice dialog in onCreate; initViews uses it to decide whether the
     * account remembered for the sender goes into the source or the destination spinner.
     */
    public static int Form_Mode_trans = 0;
    /**
     * Installment variant from the __Key_Form_Mode_Installment extra in edit mode; onCreate resets
     * it to 0 first, because a static value would otherwise carry over from an earlier launch.
     */
    public static int Form_Mode_Installments = 0;
    private LinearLayout llBottom, llTransparent, ll_settlement;
    private RelativeLayout rvTitleBar;
    /**
     * MODE_PHONE or MODE_TABLET, taken from the isTablet resource in onCreate; static so the
     * nested dialog classes can size and place themselves.
     */
    private static int ModeDevice = 1;

    /**
     * tvTitle is the in-layout title bar used by popup screens, tvPageTitle the custom action bar
     * title; initViews writes the same heading into both so whichever is visible is correct.
     */
    public static TextView tvTitle, tvDetailTitle, tvPageTitle,
            tvAccountFromTitle;
    /**
     * Labels above the amount and date fields; installment forms relabel them as settle amount and
     * settle date.
     */
    public static TextView AmountFromTitle;
    public static TextView AmountFromDate;
    /**
     * Static so the date result in onActivityResult and OnClickPersianCalendar can update the
     * buttons' text.
     */
    public static Button btnDatePicker, btnTimePicker;
    private Button btnSelectLocation, btnShowLocation;
    private EditText txtTransactionTitle, txtTransactionWage, txtDescription,
            txtAmount;

    public static Button btnCategoryPicker;
    private Spinner spnAccountsFrom, spnAccountsTo, spnSettlement;
    /**
     * Date and time stored with the transaction. It is static, so it survives activity recreation
     * in the same process: onCreate resets it to now only while FirstOpenActivity is true, the SMS
     * date extra and the date dialogs replace the day, and setTimeGetDate writes hour and minute
     * before Save uses it. It is changed in place, so anything holding the same Date sees every
     * change.
     */
    public static Date GetDate = new Date();

    /**
     * Set when DialogAlertLocation sends the user to the system location settings; onResume
     * rechecks the providers once on return and clears it, and DialogAlertLocation.onDismiss skips
     * its own check while it is set.
     */
    private static boolean IsOpenSettingGps = false;
    /**
     * Shared by the SMS choice dialog, the default-account dialog and the time dialog; each
     * assigns it before show, so their button handlers dismiss the one created last.
     */
    AlertDialog alertDialog;
    /**
     * Last save style, Mode_Save (1) or Mode_SaveAndNew (2); the budget dialogs read it to decide
     * between finishing the screen and just closing themselves.
     */
    private int Last_Mode_Save = 0;
    private int Mode_Save = 1;
    private int Mode_SaveAndNew = 2;
    private Account account;
    public static boolean isNotificationList = false;

    /**
     * Form kind values compared with Form_Mode: 1 stands for income here.
     */
    private int Form_Mode_InCome = 1;
    /**
     * When nonzero, replaces Form_Mode as the category type sent to the category picker.
     */
    private int Form_Mode_InCome_Ashkhas = 0;
    /**
     * Transfer direction: 0 for a two-sided transfer, 3 (incoming) or 4 (outgoing), read from an
     * extra; it chooses the account lists in initViews and the heading text.
     */
    private int Form_Mode_Transfer = 0;
    private int Form_Mode_Transfer_Income = 3;
    private int Form_Mode_Transfer_Outcome = 4;
    /**
     * Installment settle (5) and installment edit (6), matched against both Form_Mode and
     * Form_Mode_Installments.
     */
    private int Form_Mode_Installment = 5;
    private int Form_Mode_Edit_Installment = 6;

    /**
     * Category row; hidden for transfers and for rows that belong to a linked pair, whose category
     * Save does not ask for.
     */
    private LinearLayout CategorySection;

    /**
     * Picture source dialog. CameraPicker and GalleryPicker dismiss it, so they must run only
     * after dialog_alert_picture has created it, also when they are reached through
     * onRequestPermissionsResult.
     */
    private AlertDialog dialog;
    /**
     * Adapter created in onCreate and opened and closed around each use; Save builds its own local
     * adapter instead.
     */
    private DbAdapter dba;

    /**
     * Daily free limit checked by CheckAllow for installs that are not activated.
     */
    private static int NUMBER_OF_TRANSACTION_FOR_FREE_USERS = 5;
    /**
     * File name of the current picture; CameraPicker and GalleryPicker replace it with IMG_ plus
     * the current milliseconds plus .jpg, and onActivityResult stores it in ImagePath1 or
     * ImagePath2.
     */
    public String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";

    /**
     * Request codes for child screens, matched in onActivityResult; they differ from one another
     * and from the picture codes (1, 2, 1003, 1004) and the tag code, so each result reaches a
     * single branch.
     */
    private int DATEPICKER_REQUEST_CODE = 4;
    private int CALCULATOR_REQUEST_CODE = 5;
    private int CATEGORY_PICKER_REQUEST_CODE = 6;
    private int ACTIVATION_WIZARD_REQUEST_CODE = 7;

    /**
     * -1 means no category; SelectedCategoryWage (-2) is written as both category and subcategory
     * of wage rows.
     */
    private long SelectedCategory = -1, SelectedCategoryWage = -2;
    private long SelectedSubCategory = -1;
    /**
     * Transaction mode given to rows created as normal entries; the edit path in Save branches on
     * modes 0, 1 and 2.
     */
    private int NORMAL_TRANSACTION_MODE = 0;
    /**
     * Id of the row being edited, -1 in new and SMS forms.
     */
    private long TransactionId = -1;

    /**
     * AccountId is the account to preselect, from the extras or the SMS mapping. NegAccountId is
     * -1, the same id as the SelectedAccounts placeholder entries, so Save rejects a transfer
     * whose destination is the placeholder; it is also stored as AccountTo of wage rows.
     */
    private long AccountId = -1, NegAccountId = -1;
    /**
     * Lists behind the two account spinners; the adapters keep these same list objects, so entries
     * added later become visible through them.
     */
    private List<Account> AccountListFrom, AccountsListTo;

    /**
     * Permission request codes, each matched in onRequestPermissionsResult to resume the action
     * that asked for it.
     */
    public static final int CameraPermision = 4;
    public static final int GalleryPermision = 3;
    public static final int LocationPermision_2 = 2;
    public static final int LocationPermision = 1;

    public PersianCalendar.InterfacePersianCalendar mListener;
    private PersianCalendar dialogcalendar;

    private String TEMP_PATH = "";

    /**
     * Time shown on the time button; setTimeGetDate writes it into GetDate before saving, and the
     * date callbacks apply it when the day changes.
     */
    private int hour, minute;
    /**
     * Set by Save when it updated or added the sender-to-account mapping; the save button then
     * shows assignDefaultAccountToSms before continuing.
     */
    private boolean add = false, update = false;

    /**
     * Last camera picture after rotation, decoded in onActivityResult and compressed back over
     * mFileTemp.
     */
    public static Bitmap bitImage = null;
    /**
     * File that receives the next camera or gallery picture, created by CameraPicker or
     * GalleryPicker; static so it is still set when the result arrives in a recreated activity of
     * the same process.
     */
    public static File mFileTemp;
    /**
     * Sender number from the SMS extra; initViews preselects the account mapped to it and Save
     * updates that mapping.
     */
    private String phoneNumber;
    private long readDate;
    /**
     * Amount text from the SMS extra, put into the amount field at the end of initViews.
     */
    private String readPrice;
    private SmsAccountInfo smsAccountInfo;
    /**
     * Cleared by CheckAllow when the free limit is reached; while false, Save opens the activation
     * wizard instead of writing.
     */
    private Boolean AllowAddTransaction = true;
    /**
     * True until initViews finishes on first creation; it is stored in the bundle so a recreated
     * activity neither resets GetDate nor reloads the stored date.
     */
    public Boolean FirstOpenActivity = true;
    /**
     * Set when the intent carries __Key_First_popup_Activity; on tablets it selects the close icon
     * and shadow background instead of the back icon.
     */
    public static boolean FirstPopupActivity = false;
    public static String FIRST_OPEN_ACT_KEY = "FirstOpenAct";
    /**
     * Orientation compared in onResume with the current value from ServiceTools.getscrOrientation;
     * a difference closes any open venue dialog.
     */
    public static int State_Orientation_Screen = Dont_Orientation;
    private ImageView btnAddTag;
    private LinearLayout tagLayout;
    public static final int REQUEST_CODE_TAG = 2222;
    public static final int REQUEST_CODE_GALLERY = 1;
    public static final int REQUEST_CODE_TAKE_PICTURE = 2;
    private String subCatTitle = "";

    /**
     * Venue chosen in the venue dialog. Empty strings mean none; Save writes the coordinates and
     * JSON only when both coordinates are non-empty and then clears all three.
     */
    private String Latitude_Forsquare = "", Longitude_Forsquare = "",
            JsonPlaceInfo = "";

    /**
     * False means the budget check has not yet run for the current save; SaveTransaction sets it
     * before calling CheckBudgetOverUse, and a later call with it set finishes the screen.
     */
    private Boolean FlagBudgetOveruse = false;

    /**
     * Ids of weekly and monthly budgets found overused by CheckBudgetOverUse; UpdateBudgetWeek and
     * UpdateBudgetMonth match them against lstBuWeek and lstBuMonth to turn alarms off.
     */
    private List<Long> intCountWeek = new ArrayList<>();
    private List<Long> intCountMonth = new ArrayList<>();
    /**
     * Budgets with alarms for the current week and month, as last loaded by CheckBudgetOverUse.
     */
    private List<Budget> lstBuWeek = new ArrayList<>();
    private List<Budget> lstBuMonth = new ArrayList<>();

    /**
     * Built in init for the budgets table and startTime column; CheckBudgetOverUse takes the week
     * and month bounds from it.
     */
    private FilterDate filterDate = null;
    /**
     * Set when the intent carries __Key_TRANSPARENT; while true the custom action bar is not built
     * and edit headings go to tvTitle instead of tvPageTitle.
     */
    public static boolean ResultTransparent = false;

    /**
     * Picture file names for the two slots; an empty string means no picture, and Save stores null
     * for it.
     */
    private String ImagePath1 = "", ImagePath2 = "";

    /**
     * Whether the category picker was already opened automatically; kept in the bundle so a
     * recreated activity does not open it twice.
     */
    private Boolean OpenActCategory = false;
    /**
     * Bill and payment ids from the SMS extras; when both are set, the new row id is written to
     * the bill payment record after the insert.
     */
    private String BILL_BILLID = null, BILL_PAYMENTID = null;

    /**
     * Bundle keys shared by onSaveInstanceState, onRestoreInstanceState and initViews.
     */
    private String OPEN_CATEGORY_KEY = "OpenCategory";
    private String SELECTED_CATEGORY_KEY = "SelectedCategory";
    private String SELECTED_SUB_CATEGORY_KEY = "SelectedSubCategory";

    /**
     * Fills the form for the current Mode_2 and Form_Mode. It needs init to have bound the views
     * and onCreate to have read the extras, and runs once per creation, either from onCreate or
     * from a button of the SMS choice dialog after that dialog has set Form_Mode and
     * Form_Mode_trans. The account lists are built before the edit branch appends to them, and the
     * category from saved state is applied after the edit branch so it wins over the stored row.
     */
    private void initViews(Bundle savedInstanceState) {
        // Reformats the amount with thousands separators while typing. The watcher removes itself
        // before setText because setText notifies watchers again and would recurse; the cursor is
        // moved to the end because replacing the text resets it. Example: typing 7 after 123,456
        // gives 1234567 once commas are stripped, shown as 1,234,567.
        TextWatcher tn_old = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                txtAmount.removeTextChangedListener(this);
                String v = GetMoneyFormat(s.toString());
                txtAmount.setText(v);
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
        // Same formatting for the wage field, with the same remove, set, move cursor, re-add order
        // to avoid re-entering the watcher.
        TextWatcher tn_old_wage = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                txtTransactionWage.removeTextChangedListener(this);
                String v = GetMoneyFormat(s.toString());
                txtTransactionWage.setText(v);
                txtTransactionWage.setSelection(txtTransactionWage.getText()
                        .length());
                txtTransactionWage.addTextChangedListener(this);

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        };

        txtTransactionWage.addTextChangedListener(tn_old_wage);
        txtAmount.addTextChangedListener(tn_old);

        // New and SMS forms show GetDate as weekday, Persian day, month name and year; the weekday
        // table is indexed by Calendar.DAY_OF_WEEK, which runs from 1 for Sunday to 7 for
        // Saturday.
        if (Mode_2 == Mode_New || Mode_2 == Mode_ReadSms) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(GetDate);
            CivilDate civilDate = new CivilDate();
            civilDate.setCalendar(cal);
            PersianDate pd = DateConverter.civilToPersian(civilDate);
            btnDatePicker.setText(new StringBuilder()
                    .append(PersianDate.weekDayName[cal.get(Calendar.DAY_OF_WEEK)])
                    .append(" ").append(pd.getDayOfMonth()).append(" ")
                    .append(pd.getMonthName()).append(" ").append(pd.getYear()));

            // Hour and minute start from GetDate so the time button matches the date shown;
            // setTimeGetDate writes them back at save.
            hour = cal.get(Calendar.HOUR_OF_DAY);
            minute = cal.get(Calendar.MINUTE);
            setHourMinute(hour, minute);

            // Transfers carry no place, so all three location rows are hidden; other kinds may
            // save or pick a place, and the show-location row only appears in edit mode for stored
            // coordinates.
            if (Form_Mode == TRANSFER_TYPE) {
                llSaveLocation.setVisibility(View.GONE);
                llShowLocation.setVisibility(View.GONE);
                llSelectLocation.setVisibility(View.GONE);
            } else {
                llSaveLocation.setVisibility(View.VISIBLE);
                llSelectLocation.setVisibility(View.VISIBLE);
                llShowLocation.setVisibility(View.GONE);
            }
        }

        if (Mode_2 == Mode_New || Mode_2 == Mode_ReadSms) {
            // New and SMS forms prefill the wage with the value Save stored through setPrefWage
            // after the last transfer; the branches below overwrite it with 0 wherever the wage
            // row is hidden.
            txtTransactionWage.setText(GetMoneyFormat(BaseActivity.getPrefWage()));
        }

        // Opens the category picker with the type it should list, Form_Mode or
        // Form_Mode_InCome_Ashkhas when that is nonzero. Tablets also send the transparent flag,
        // the launch-button map and the page id so the picker opens as a popup; the choice returns
        // under CATEGORY_PICKER_REQUEST_CODE.
        btnCategoryPicker.setOnClickListener(v -> {
            Intent intent = new Intent(getApplicationContext(), Act_CategoryPicker.class);
            if (Form_Mode_InCome_Ashkhas == 0) {
                intent.putExtra(__Key_Category_Type, Form_Mode);

            } else {
                intent.putExtra(__Key_Category_Type, Form_Mode_InCome_Ashkhas);

            }

            if (ModeDevice == MODE_TABLET) {
                intent.putExtra(__Key_TRANSPARENT, true);
                intent.putExtra(__Key_hashmap_custom_layout, hashmap_custom_layout);
                intent.putExtra(__Key_Page_Open, Page_Main);
                if (Mode_2 == Mode_ReadSms) {
                    intent.putExtra(__Key_Mode, Mode_ReadSms);
                }
            }

            startActivityForResult(intent, CATEGORY_PICKER_REQUEST_CODE);
            if (ModeDevice == MODE_PHONE) {
                overridePendingTransition(R.anim.right_slide_in, R.anim.fade_out_to_back);

            } else if (ModeDevice == MODE_TABLET) {
                overridePendingTransition(R.anim.fade_in_from_back, R.anim.fade_out_to_back);

            }
        });

        // Opens the Persian calendar dialog at GetDate. The shift passed in is
        // ServiceTools.getShift between today's Persian date and the selected one, and the picked
        // day returns through mListener, this activity, in OnClickPersianCalendar.
        btnDatePicker.setOnClickListener(v -> {
            Calendar date = Calendar.getInstance();
            PersianDate pdate = DateConverter.civilToPersian(new CivilDate(date));

            Calendar date_1 = Calendar.getInstance();
            date_1.setTime(GetDate);
            CivilDate gdate_1 = new CivilDate(date_1);
            PersianDate pdate_1 = DateConverter.civilToPersian(gdate_1);
            int newShift = ServiceTools.getShift(pdate, pdate_1);
            dialogcalendar = new PersianCalendar(mContext, getSupportFragmentManager(), getResources().getColor(R.color.default_galrebex_color), newShift, date_1.getTimeInMillis(), llMain, mListener, ModeDevice);
            dialogcalendar.ShowDialog();
        });

        btnTimePicker.setOnClickListener(v -> {
            Calendar date = Calendar.getInstance();
            PersianDate pdate = DateConverter.civilToPersian(new CivilDate(date));

            Calendar date_1 = Calendar.getInstance();
            date_1.setTime(GetDate);
            CivilDate gdate_1 = new CivilDate(date_1);
            PersianDate pdate_1 = DateConverter.civilToPersian(gdate_1);
            ServiceTools.getShift(pdate, pdate_1);
            // dialog_time edits only hour and minute; the day stays as GetDate holds it.
            dialog_time();
        });

        // Both lists are rebuilt on every call; the DbAdapter results below replace these empty
        // lists.
        AccountsListTo = new ArrayList<>();
        AccountListFrom = new ArrayList<>();

        AccountListFrom.clear();
        AccountsListTo.clear();

        dba.open();

        // An outgoing transfer takes its sources from GetAllAccountsByType and its destinations
        // from all accounts, an incoming one swaps the two. Every other form, edits included,
        // loads all accounts as sources only; the destination list is filled below or in the edit
        // branch.
        if (Form_Mode == TRANSFER_TYPE && Form_Mode_Transfer == Form_Mode_Transfer_Outcome && Mode_2 != Mode_Edit) {
            AccountListFrom = dba.GetAllAccountsByType();
            AccountsListTo = dba.GetAllAccounts();
        } else if (Form_Mode == TRANSFER_TYPE && Form_Mode_Transfer == Form_Mode_Transfer_Income && Mode_2 != Mode_Edit) {
            AccountListFrom = dba.GetAllAccounts();
            AccountsListTo = dba.GetAllAccountsByType();
        } else {
            AccountListFrom = dba.GetAllAccounts();
        }

        dba.close();

        //copy source accounts to destination accounts for a plain transfer or outcome
        if ((Form_Mode == TRANSFER_TYPE || Form_Mode == 0) && Form_Mode_Transfer == 0) {
            // For mode 0 or a transfer with Form_Mode_Transfer 0, the destination list holds the
            // same Account objects as the source list, in a separate list.
            for (int i = 0; i < AccountListFrom.size(); i++) {
                AccountsListTo.add(AccountListFrom.get(i));
            }
        }

        // Each spinner gets its own adapter over its list; since the adapters hold these list
        // objects, entries inserted below appear through them.
        AccountsDefaultArrayAdapter dataAdapter = new AccountsDefaultArrayAdapter(this, android.R.layout.simple_spinner_item, AccountListFrom);
        dataAdapter.setDropDownViewResource(R.layout.simple_spinner_item);

        AccountsDefaultArrayAdapter dataAdapter_1 = new AccountsDefaultArrayAdapter(this, android.R.layout.simple_spinner_item, AccountsListTo);
        dataAdapter_1.setDropDownViewResource(R.layout.simple_spinner_item);

        spnAccountsFrom.setAdapter(dataAdapter);
        spnAccountsTo.setAdapter(dataAdapter_1);

        //select the given account and put a 'selected account' placeholder at the top of the other list
        if (AccountId != -1) {
            // With a preselected account and any direction except outgoing, the account is
            // selected as the source and a placeholder with id -1 is put first in the destination
            // list. Because NegAccountId is also -1, Save refuses a transfer until a real
            // destination is picked.
            if (Form_Mode_Transfer != Form_Mode_Transfer_Outcome) {
                for (int i = 0; i < AccountListFrom.size(); i++) {
                    if (AccountListFrom.get(i).getId() == AccountId) {
                        spnAccountsFrom.setSelection(i);
                        Account selectedAcc = new Account();
                        selectedAcc.setId(-1);
                        selectedAcc.setName(getString(R.string.SelectedAccounts));
                        AccountsListTo.add(0, selectedAcc);
                        break;
                    }
                }
            }
            // For an outgoing transfer the roles swap: the account is selected as destination and
            // the placeholder goes first in the source list, where Save treats id -1 as no
            // account.
            if ((Form_Mode == TRANSFER_TYPE || Form_Mode == 0) && Form_Mode_Transfer == Form_Mode_Transfer_Outcome) {
                for (int i = 0; i < AccountsListTo.size(); i++) {
                    if (AccountsListTo.get(i).getId() == AccountId) {
                        spnAccountsTo.setSelection(i);
                        Account selectedAcc = new Account();
                        selectedAcc.setId(-1);
                        selectedAcc.setName(getString(R.string.SelectedAccounts));
                        AccountListFrom.add(0, selectedAcc);
                        break;
                    }
                }
            }
        }

        // set default account if sms reading from bank enabled
        if (Mode_2 == Mode_ReadSms) {
            // SMS mode looks up the account mapped to the sender number; with no mapping AccountId
            // keeps its value, -1 here since onCreate reads __Key_Account_Id only for new forms.
            dba.open();
            smsAccountInfo = dba.getSmsAccountInfo(phoneNumber);
            if (smsAccountInfo != null) {
                AccountId = smsAccountInfo.getAccountId();
            }

            // AccountId: -1 >>> if account id isn't in sms account info table
            if (AccountId != -1) {
                // Form_Mode_trans from the SMS choice dialog picks the side: outcome, income and
                // outgoing transfer select the mapped account as source, an incoming transfer
                // selects it as destination.
                if (Form_Mode_trans == OUTCOME_TYPE || Form_Mode_trans == TRANSFER_TYPE_OutCome || Form_Mode_trans == INCOME_TYPE) {
                    for (int i = 0; i < AccountListFrom.size(); i++) {
                        if (AccountListFrom.get(i).getId() == AccountId) {
                            spnAccountsFrom.setSelection(i);
                            break;
                        }
                    }
                }
                if (Form_Mode_trans == TRANSFER_TYPE_Income) {
                    for (int i = 0; i < AccountsListTo.size(); i++) {
                        if (AccountsListTo.get(i).getId() == AccountId) {
                            spnAccountsTo.setSelection(i);
                            break;
                        }
                    }
                }
            } else {
                // Without a mapped account the source list starts with the placeholder; if it
                // stays selected, Save shows the no-account message.
                Account selectedAcc = new Account();
                selectedAcc.setId(-1);
                selectedAcc.setName(getString(R.string.SelectedAccounts));
                AccountListFrom.add(0, selectedAcc);
            }
        }

        tvAccountFromTitle = findViewById(R.id.AccountFromTitle);
        // Mode 1 labels the account field as the receiving account, every other mode as the paying
        // one.
        if (Form_Mode == 1) {
            tvAccountFromTitle.setText(R.string.TransactionAccountTo);

        } else {
            tvAccountFromTitle.setText(R.string.TransactionFromAccount);

        }

        LinearLayout llTransfer = findViewById(R.id.TransferSection);
        LinearLayout llWage = findViewById(R.id.WageLayout);

        // The custom action bar title is built only for screens that are not transparent; popups
        // show tvTitle in their own bar. The checks below set which sections show and the heading.
        if (!ResultTransparent) {

            //custom action bar design//
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            LayoutInflater li = getLayoutInflater();
            View custom = li.inflate(R.layout.actionbar_title, null);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT,
                    1.0f);
            custom.setLayoutParams(layoutParams);
            tvPageTitle = custom.findViewById(R.id.actionbar_title);
            tvPageTitle.setTextSize(19.0f);
            tvPageTitle.setTypeface(font_yekan);


            // Modes 0 and 1 hide transfer and wage and zero the wage; mode 2 shows both, except an
            // incoming transfer, which hides and zeroes the wage.
            if (Form_Mode == 1 || Form_Mode == 0) {
                llTransfer.setVisibility(View.GONE);
                llWage.setVisibility(View.GONE);
                txtTransactionWage.setText("0");
                if (Form_Mode == 0)
                    tvPageTitle.setText(getString(R.string.Add_OutCome));
                else if (Form_Mode == 1)
                    tvPageTitle.setText(getString(R.string.Add_InCome));
            } else if (Form_Mode == 2
                    && Form_Mode_Transfer == 0) {
                llTransfer.setVisibility(View.VISIBLE);
                llWage.setVisibility(View.VISIBLE);

                tvPageTitle.setText(getString(R.string.Add_Transfer));
            } else if (Form_Mode == 2
                    && Form_Mode_Transfer == Form_Mode_Transfer_Outcome) {
                llTransfer.setVisibility(View.VISIBLE);
                llWage.setVisibility(View.VISIBLE);

                tvPageTitle.setText(getString(R.string.Add_Transfer_out));
            } else if (Form_Mode == 2
                    && Form_Mode_Transfer == Form_Mode_Transfer_Income) {
                llTransfer.setVisibility(View.VISIBLE);
                llWage.setVisibility(View.GONE);
                txtTransactionWage.setText("0");
                tvPageTitle.setText(getString(R.string.Add_Transfer_in));
            }

            // Installment settle (5) and installment edit (6), from either Form_Mode or
            // Form_Mode_Installments, are checked after the mode checks so they override the
            // heading and hide the wage.
            if (Form_Mode == Form_Mode_Installment
                    || Form_Mode_Installments == Form_Mode_Installment) {
                llWage.setVisibility(View.GONE);
                txtTransactionWage.setText("0");
                llTransfer.setVisibility(View.VISIBLE);
                tvPageTitle.setText(getString(R.string.Settle_Installment));
            }
            if (Form_Mode == Form_Mode_Edit_Installment
                    || Form_Mode_Installments == Form_Mode_Edit_Installment) {
                llWage.setVisibility(View.GONE);
                txtTransactionWage.setText("0");
                llTransfer.setVisibility(View.VISIBLE);
                tvPageTitle.setText(getString(R.string.Edit_Installment));
            }

            getSupportActionBar().setCustomView(custom);
        }

        // The same visibility and heading rules again, writing the heading into tvTitle so both
        // title views carry the same text.
        if (Form_Mode == 1 || Form_Mode == 0) {
            llTransfer.setVisibility(View.GONE);
            llWage.setVisibility(View.GONE);
            txtTransactionWage.setText("0");
            if (Form_Mode == 0)
                tvTitle.setText(getString(R.string.Add_OutCome));
            else if (Form_Mode == 1)
                tvTitle.setText(getString(R.string.Add_InCome));
        } else if (Form_Mode == 2
                && Form_Mode_Transfer == 0) {
            llWage.setVisibility(View.VISIBLE);
            llTransfer.setVisibility(View.VISIBLE);

            tvTitle.setText(getString(R.string.Add_Transfer));
        } else if (Form_Mode == 2
                && Form_Mode_Transfer == Form_Mode_Transfer_Outcome) {
            llWage.setVisibility(View.VISIBLE);
            llTransfer.setVisibility(View.VISIBLE);

            tvTitle.setText(getString(R.string.Add_Transfer_out));
        } else if (Form_Mode == 2
                && Form_Mode_Transfer == Form_Mode_Transfer_Income) {
            llWage.setVisibility(View.GONE);
            txtTransactionWage.setText("0");
            llTransfer.setVisibility(View.VISIBLE);
            tvTitle.setText(getString(R.string.Add_Transfer_in));
        }

        if (Form_Mode == Form_Mode_Installment
                || Form_Mode_Installments == Form_Mode_Installment) {
            llTransfer.setVisibility(View.VISIBLE);
            llWage.setVisibility(View.GONE);
            txtTransactionWage.setText("0");
            tvTitle.setText(getString(R.string.Settle_Installment));
        }
        if (Form_Mode == Form_Mode_Edit_Installment
                || Form_Mode_Installments == Form_Mode_Edit_Installment) {
            llWage.setVisibility(View.GONE);
            txtTransactionWage.setText("0");
            llTransfer.setVisibility(View.VISIBLE);
            tvTitle.setText(getString(R.string.Edit_Installment));
        }


        // Edit mode loads the stored row by TransactionId along with its tags, then fills
        // pictures, titles, accounts, category, date and amount from it.
        if (Mode_2 == Mode_Edit) {


            Transaction transaction_To_Edit = new Transaction();

            dba.open();
            transaction_To_Edit = dba.GetTransaction(TransactionId);
            currentTags = dba.getTagsWithTransactionId(TransactionId);
            dba.close();

            showTags(currentTags);

            // Stored picture values are file names shown from DbExportImport.TRANS_DIRECTORY;
            // showing the delete button also switches a tap on the slot from picking to
            // full-screen viewing.
            if (transaction_To_Edit.getStrValue1() != null) {
                ImagePath1 = transaction_To_Edit.getStrValue1();
                img_det_pic.setImageURI(Uri.parse(DbExportImport.TRANS_DIRECTORY + "/" + ImagePath1));
                ll_del_pic.setVisibility(View.VISIBLE);
            }
            if (transaction_To_Edit.getStrValue2() != null) {
                ImagePath2 = transaction_To_Edit.getStrValue2();
                img_det_pic2.setImageURI(Uri.parse(DbExportImport.TRANS_DIRECTORY + "/" + ImagePath2));
                ll_del_pic2.setVisibility(View.VISIBLE);
            }

            // Remembers whether the form was opened as an installment settle before the next line
            // replaces Form_Mode with the stored type; the check below needs the original value.
            int temp = Form_Mode == Form_Mode_Installment ? Form_Mode_Installment : 0;
            Form_Mode = transaction_To_Edit.getType();
            txtDescription.setText(transaction_To_Edit.getDescription());
            spnSettlement.setSelection(transaction_To_Edit.getSettlement());
            txtTransactionTitle.setText(transaction_To_Edit.getName());

            // Installment settle hides the settlement choice, forces it to the first entry and
            // relabels amount and date; installment edit keeps the choice visible.
            if (temp == Form_Mode_Installment
                    || Form_Mode_Installments == Form_Mode_Installment) {
                spnSettlement.setSelection(0);
                ll_settlement.setVisibility(View.GONE);

                AmountFromTitle.setText(R.string.str_settle_amount);
                AmountFromDate.setText(R.string.str_settle_date);
            } else if (Form_Mode_Installments == Form_Mode_Edit_Installment) {
                AmountFromDate.setText(R.string.str_settle_date);
                ll_settlement.setVisibility(View.VISIBLE);
            }

            // Rows with a scheduled id other than -1 belong to a linked pair, so the category row
            // is hidden and the form is treated as a transfer from here on, in Save as well.
            if (transaction_To_Edit.getScheduledId() != -1) {
                CategorySection.setVisibility(View.GONE);
                Form_Mode = TRANSFER_TYPE;
            }

            // The show-location row appears only for a normal plain row (mode 0, scheduled id -1)
            // with both coordinates non-empty; in all other cases every location row is hidden, so
            // an edit cannot add a place.
            if (transaction_To_Edit.getTransactionMode() == NORMAL_TRANSACTION_MODE
                    && transaction_To_Edit.getScheduledId() == -1) {
                if (transaction_To_Edit.getLatitude() != null &&
                        transaction_To_Edit.getLongitude() != null) {

                    if (!transaction_To_Edit.getLatitude().equals("") &&
                            !transaction_To_Edit.getLongitude().equals("")) {
                        llShowLocation.setVisibility(View.VISIBLE);
                        llSelectLocation.setVisibility(View.GONE);
                        llSaveLocation.setVisibility(View.GONE);
                    } else {
                        llShowLocation.setVisibility(View.GONE);
                        llSelectLocation.setVisibility(View.GONE);
                        llSaveLocation.setVisibility(View.GONE);
                    }
                } else {
                    llShowLocation.setVisibility(View.GONE);
                    llSelectLocation.setVisibility(View.GONE);
                    llSaveLocation.setVisibility(View.GONE);

                }

            } else {
                llShowLocation.setVisibility(View.GONE);
                llSelectLocation.setVisibility(View.GONE);
                llSaveLocation.setVisibility(View.GONE);

            }

            // The stored ids are what the button text below is built from, unless a saved state
            // replaces them.
            SelectedCategory = transaction_To_Edit.getCategoryId();
            SelectedSubCategory = transaction_To_Edit.getSubCategoryId();

            // Non-transfer rows only select their source account; transfer rows also work out
            // which account sits on each side.
            if (Form_Mode != TRANSFER_TYPE) {

                for (int i = 0; i < AccountListFrom.size(); i++) {
                    if (AccountListFrom.get(i).getId() == transaction_To_Edit
                            .getAccountFrom()) {
                        spnAccountsFrom.setSelection(i);
                        break;
                    }
                }
            } else {

                llTransfer.setVisibility(View.VISIBLE);
                llWage.setVisibility(View.VISIBLE);

                // Looks up both accounts of the row to see whether either is of type 4.
                dba.open();
                Account AccountFrom = dba.GetAccount(transaction_To_Edit
                        .getAccountFrom());
                Account AccountTo = dba.GetAccount(transaction_To_Edit
                        .getAccountTo());

                // An account of type 4 is appended to the matching list and the adapter notified,
                // so the spinner can select it further down.
                if (AccountFrom.getType() == 4) {
                    AccountListFrom.add(AccountFrom);
                    dataAdapter.notifyDataSetChanged();

                    if (transaction_To_Edit.getSettlement() == mTasvie) {
                        //a settled transaction keeps its account
                        spnAccountsFrom.setEnabled(false);
                    }
                }
                if (AccountTo.getType() == 4) {
                    AccountsListTo.add(AccountTo);
                    dataAdapter_1.notifyDataSetChanged();

                    if (transaction_To_Edit.getSettlement() == mTasvie) {
                        spnAccountsTo.setEnabled(false);
                    }
                }

                // Scheduled id -2 marks the outcome half of a transfer, the row Save creates
                // first. Its own accounts fill both spinners, and the wage row is found by this
                // row's id because Save stores that id as the wage row's scheduled id.
                if (transaction_To_Edit.getScheduledId() == -2) {

                    if (!ResultTransparent)
                        tvPageTitle.setText(getResources().getString(
                                R.string.str_Transfer_edit));
                    else
                        tvTitle.setText(getResources().getString(
                                R.string.str_Transfer_edit));

                    //set source account
                    for (int i = 0; i < AccountListFrom.size(); i++) {
                        if (AccountListFrom.get(i).getId() == transaction_To_Edit.getAccountFrom()) {
                            spnAccountsFrom.setSelection(i);
                            break;
                        }
                    }

                    //set destination account
                    for (int i = 0; i < AccountsListTo.size(); i++) {
                        if (AccountsListTo.get(i).getId() == transaction_To_Edit.getAccountTo()) {
                            spnAccountsTo.setSelection(i);
                            break;
                        }
                    }

                    dba.open();
                    Transaction trss = dba.GetScheduledTransactionWage(transaction_To_Edit.getId());

                    if (trss != null)
                        txtTransactionWage.setText(GetMoneyFormat(trss.getAmount()));
                    else
                        llWage.setVisibility(View.GONE);

                } else if ((transaction_To_Edit.getScheduledId() > -1)
                        & (transaction_To_Edit.getTransactionMode() == 0)) {

                    // A mode-0 row with a scheduled id of 0 or more is the income half; its
                    // scheduled id is the id of the outcome half, which supplies the source
                    // account and keys the wage row.
                    dba.open();

                    Transaction trs = dba.GetScheduledTransactionWithScheduleId(transaction_To_Edit.getScheduledId());

                    Transaction trs_Wage = dba.GetScheduledTransactionWage(transaction_To_Edit.getScheduledId());

                    if (trs_Wage != null)
                        txtTransactionWage.setText(GetMoneyFormat(trs_Wage.getAmount()));
                    else
                        llWage.setVisibility(View.GONE);

                    // Type 4 accounts of the outcome half are appended so the spinners can select
                    // them.
                    Account a_From = dba.GetAccount(trs.getAccountFrom());
                    Account a_To = dba.GetAccount(trs.getAccountTo());

                    if (a_From.getType() == 4) {
                        AccountListFrom.add(a_From);
                    }
                    if (a_To.getType() == 4) {
                        AccountsListTo.add(a_To);
                    }

                    dba.close();

                    if (!ResultTransparent)
                        tvPageTitle.setText(getResources().getString(
                                R.string.str_Transfer_edit));
                    else
                        tvTitle.setText(getResources().getString(
                                R.string.str_Transfer_edit));

                    //set source account from the scheduled transaction
                    for (int i = 0; i < AccountListFrom.size(); i++) {
                        if (AccountListFrom.get(i).getId() == trs.getAccountFrom()) {
                            spnAccountsFrom.setSelection(i);
                            break;
                        }
                    }

                    //set destination account
                    for (int i = 0; i < AccountsListTo.size(); i++) {
                        // Save stores the receiving account of the income half in AccountFrom, so
                        // that value selects the destination.
                        if (AccountsListTo.get(i).getId() == transaction_To_Edit.getAccountFrom()) {
                            spnAccountsTo.setSelection(i);
                            break;
                        }
                    }

                } else if ((transaction_To_Edit.getScheduledId() > -1)
                        & (transaction_To_Edit.getTransactionMode() == 1)) {
                    //transaction 'casrio'

                    llTransfer.setVisibility(View.GONE);
                    // Mode 1 rows hide transfer and wage; only type 0 rows get their source
                    // preselected, and the account label follows the stored type.
                    llWage.setVisibility(View.GONE);

                    if (transaction_To_Edit.getType() == 0) {

                        //set source account
                        for (int i = 0; i < AccountListFrom.size(); i++) {
                            if (AccountListFrom.get(i).getId() == transaction_To_Edit.getAccountFrom()) {
                                spnAccountsFrom.setSelection(i);
                                break;
                            }
                        }
                    }

                    // Type 1 shows the deposit-to label, other types the withdraw-from label.
                    if (transaction_To_Edit.getType() == 1)
                        tvAccountFromTitle.setText(R.string.variz_be);
                    else
                        tvAccountFromTitle.setText(R.string.bardasht_az);

                } else {
                    //set destination account
                    for (int i = 0; i < AccountsListTo.size(); i++) {
                        // Remaining transfer rows are read as the receiving side: AccountFrom
                        // selects the destination and AccountTo the source.
                        if (AccountsListTo.get(i).getId() == transaction_To_Edit.getAccountFrom()) {
                            spnAccountsTo.setSelection(i);
                            break;
                        }
                    }

                    //set source account
                    for (int i = 0; i < AccountListFrom.size(); i++) {
                        if (AccountListFrom.get(i).getId() == transaction_To_Edit.getAccountTo()) {
                            spnAccountsFrom.setSelection(i);
                            break;
                        }
                    }
                }
            }
            // A recreated activity keeps the category picked before recreation instead of the
            // stored one.
            if (savedInstanceState != null) {
                SelectedCategory = savedInstanceState.getLong(SELECTED_CATEGORY_KEY);
                SelectedSubCategory = savedInstanceState.getLong(SELECTED_SUB_CATEGORY_KEY);
            }

            Category cat = null;
            SubCategory subcat = null;

            dba.open();
            // Ids of -1 skip the lookup. The button shows category and subcategory joined by ' > '
            // when a subcategory is set, otherwise the category name alone.
            if (SelectedCategory != -1) {
                cat = dba.GetCategory(SelectedCategory);
            }
            if (SelectedSubCategory != -1) {
                subcat = dba.GetSubCategory(SelectedSubCategory);
            }

            if (cat != null) {
                if (SelectedSubCategory == -1) {
                    btnCategoryPicker.setText(cat.getName());
                } else {
                    btnCategoryPicker.setText(cat.getName() + " > "
                            + subcat.getName());
                }
            }

            dba.close();

            // The stored date is copied into GetDate only on first creation; after recreation the
            // static GetDate still holds any date the user changed. An empty stored date keeps the
            // current time, and a non-numeric one is logged and ignored.
            if (FirstOpenActivity) {
                Date DateT = new Date();
                try {
                    if (!transaction_To_Edit.getDate().equals(""))
                        DateT.setTime(Long.valueOf((transaction_To_Edit.getDate())));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                GetDate = DateT;

            }
            Calendar cal = Calendar.getInstance();
            cal.setTime(GetDate);
            CivilDate civilDate = new CivilDate();
            civilDate.setCalendar(cal);
            PersianDate pd = DateConverter.civilToPersian(civilDate);
            btnDatePicker.setText(new StringBuilder()
                    .append(PersianDate.weekDayName[cal.get(Calendar.DAY_OF_WEEK)])
                    .append(" ").append(pd.getDayOfMonth()).append(" ")
                    .append(pd.getMonthName()).append(" ").append(pd.getYear()));
            hour = cal.get(Calendar.HOUR_OF_DAY);
            minute = cal.get(Calendar.MINUTE);
            setHourMinute(hour, minute);

            // Setting the stored amount goes through the amount watcher, so it appears with
            // separators.
            txtAmount.setText(transaction_To_Edit.getAmount());

            // After 1000 ms the amount field takes focus with its text selected and the soft
            // keyboard is requested, ready for overtyping.
            Handler h = new Handler();
            h.postDelayed(new Runnable() {

                @Override
                public void run() {
                    txtAmount.requestFocus();
                    txtAmount.selectAll();
                    InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (mgr != null) {
                        mgr.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                    }
                }
            }, 1000);

        }

        // From here on a recreated activity keeps its date, and onSaveInstanceState stores false.
        if (FirstOpenActivity)
            FirstOpenActivity = false;

        // Applies the category chosen before recreation in every mode, after the edit branch, so
        // it overrides the stored row's category.
        if (savedInstanceState != null) {
            SelectedCategory = savedInstanceState
                    .getLong(SELECTED_CATEGORY_KEY);
            SelectedSubCategory = savedInstanceState
                    .getLong(SELECTED_SUB_CATEGORY_KEY);

            Category cat = null;
            SubCategory subcat = null;

            dba.open();
            if (SelectedCategory != -1) {
                cat = dba.GetCategory(SelectedCategory);
            }
            if (SelectedSubCategory != -1) {
                subcat = dba.GetSubCategory(SelectedSubCategory);
            }

            if (cat != null) {
                if (SelectedSubCategory == -1) {
                    btnCategoryPicker.setText(cat.getName());
                } else {
                    btnCategoryPicker.setText(cat.getName() + " > "
                            + subcat.getName());
                }
            }
            dba.close();
        }

        ImageButton btnSave = findViewById(R.id.btn_Save);

        ImageButton btnSaveAndNew = findViewById(R.id.btn_Save_And_New);
        // Save returns true only after a write. In SMS mode a non-transfer save that added or
        // changed the number-to-account mapping first shows assignDefaultAccountToSms, whose
        // buttons continue with SaveTransaction; all other cases go straight to SaveTransaction.
        btnSave.setOnClickListener(v -> {
            if (Save()) {
                if (Mode_2 == Mode_ReadSms) {
                    if (Form_Mode == TRANSFER_TYPE) {
                        Last_Mode_Save = Mode_Save;
                        SaveTransaction(Last_Mode_Save);
                    } else {
                        if (add || update) {
                            // assign default account to phone number
                            assignDefaultAccountToSms(phoneNumber, account.getName());
                        } else {
                            Last_Mode_Save = Mode_Save;
                            SaveTransaction(Last_Mode_Save);
                        }
                    }
                } else {
                    Last_Mode_Save = Mode_Save;
                    SaveTransaction(Last_Mode_Save);
                }
            }
        });

        // Save-and-new clears amount, description and title, reruns CheckAllow for the free limit
        // and runs the budget check without finishing. FlagBudgetOveruse is reset so the next save
        // is checked again, and an edit form becomes a new form so the next save inserts.
        btnSaveAndNew.setOnClickListener(v -> {
            if (Save()) {
                Toast.makeText(
                        getApplicationContext(),
                        getString(R.string.Save_Transaction_Successfull),
                        Toast.LENGTH_SHORT).show();
                txtAmount.setText("0");
                txtDescription.setText("");
                txtTransactionTitle.setText("");
                CheckAllow();
                Last_Mode_Save = Mode_SaveAndNew;
                SaveTransaction(Last_Mode_Save);
                FlagBudgetOveruse = false;
                if (Mode_2 == Mode_Edit)
                    Mode_2 = Mode_New;
            }

        });

        ImageButton btnCalc = findViewById(R.id.btnCalculator);
        // Times how long the calculator button is held: the press time goes into then, and a
        // release more than 5000 ms later shows a fixed toast. Returning false lets the ordinary
        // click still open the calculator.
        btnCalc.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    then = System.currentTimeMillis();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    Long count = (System.currentTimeMillis() - then);
                    if (count > 5000) {
                        Toast.makeText(Act_Add_Transaction.this, "L0i9a1M5g1T0A2D4h0M6D0iEaS", Toast.LENGTH_LONG).show();
                    }
                }

                return false;
            }
        });

        // The calculator starts from the current amount without separators, or 0 when empty; its
        // result returns under CALCULATOR_REQUEST_CODE with resultCode 1.
        btnCalc.setOnClickListener(v -> {
            String presageFirstNumber;

            if (!(txtAmount.getText().toString()).trim().equals("")) {
                presageFirstNumber = txtAmount.getText().toString();
                presageFirstNumber = presageFirstNumber.replace(",", "");
            } else {
                presageFirstNumber = "0";
            }

            Intent intent = new Intent(getApplicationContext(), Act_Calculator.class);
            intent.putExtra(__Key_First_Amount, presageFirstNumber);
            if (ModeDevice == MODE_TABLET) {
                intent.putExtra(__Key_TRANSPARENT, true);
                intent.putExtra(__Key_hashmap_custom_layout, hashmap_custom_layout);
                if (Mode_2 == Mode_ReadSms) {
                    intent.putExtra(__Key_Mode, Mode_ReadSms);
                }
            }
            startActivityForResult(intent, CALCULATOR_REQUEST_CODE);
            if (ModeDevice == MODE_TABLET) {
                overridePendingTransition(R.anim.fade_in_from_back, R.anim.fade_out_to_back);
            } else if (ModeDevice == MODE_PHONE) {
                overridePendingTransition(R.anim.right_slide_in, R.anim.fade_out_to_back);
            }

        });

        // Turning the switch on runs the provider check when CheckLocationPermision returns true;
        // otherwise it can run from onRequestPermissionsResult once LocationPermision is granted.
        // Turning it off only clears IsSaveLocation.
        toggleSaveLocation.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                if (CheckLocationPermision(LocationPermision)) {
                    DialogCheckLocationSetting();
                }
            } else {
                IsSaveLocation = false;
            }
        });

        // Opens the venue dialog: fresh when no place is set, or at the stored coordinates with
        // the name parsed from JsonPlaceInfo. Confirming stores the venue JSON and coordinates as
        // strings and disables the save-location switch, since Save then writes these coordinates;
        // removing clears all three and enables the switch again.
        btnSelectLocation.setOnClickListener(v -> {
            FoursqureApp fsqDlg = new FoursqureApp(mContext, mActivity);

            if (Latitude_Forsquare.equals("") && Longitude_Forsquare.equals("")) {
                fsqDlg.ShowFsqDialog(getSupportFragmentManager(), llMain, ModeDevice);

            } else {
                FsqVenue fsqVenue = ServiceTools.getPlaceInfo(JsonPlaceInfo);
                fsqDlg.ShowFsqDialog(Double.valueOf(Latitude_Forsquare),
                        Double.valueOf(Longitude_Forsquare),
                        fsqVenue.getName(), getSupportFragmentManager(), llMain, ModeDevice);
            }

            fsqDlg.setFoursquareListener(new DialogListener() {

                @Override
                public void OnConfirmClick(FsqVenue mVenue) {
                    // A null venue changes nothing; a venue without a location returns after
                    // JsonPlaceInfo is set, leaving coordinates and button text as they were.
                    if (mVenue == null)
                        return;

                    JsonPlaceInfo = ServiceTools.SetPlaceInfo(mVenue);
                    Location location;
                    if ((location = mVenue.getLocation()) == null)
                        return;

                    Latitude_Forsquare = String.valueOf(location.getLatitude());
                    Longitude_Forsquare = String.valueOf(location.getLongitude());
                    btnSelectLocation.setText(mVenue.getName());
                    toggleSaveLocation.setEnabled(false);

                }

                @Override
                public void OnRemoveClick() {
                    JsonPlaceInfo = "";
                    Latitude_Forsquare = "";
                    Longitude_Forsquare = "";
                    btnSelectLocation.setText(getString(R.string.str_not_select));
                    toggleSaveLocation.setEnabled(true);

                }
            });
        });

        // Shows the stored place on a map once LocationPermision_2 is held; a later grant resumes
        // through onRequestPermissionsResult.
        btnShowLocation.setOnClickListener(v -> {
            if (CheckLocationPermision(LocationPermision_2)) {
                StartActMap();
            }
        });

        // The form sits inside llTransparent. A touch-down inside any child's bounds returns false
        // so the child handles it; a touch on the empty area closes the screen through
        // ServiceTools.FinishRunActivity. Child bounds and event coordinates are both relative to
        // this layout.
        llTransparent.setOnTouchListener((view, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    final int x = Math.round(event.getX());
                    final int y = Math.round(event.getY());

                    ViewGroup layout = (ViewGroup) view;
                    final int count = layout.getChildCount();
                    for (int i = 0; i < count; i++) {
                        final View child = layout.getChildAt(i);
                        if (x > child.getLeft() && x < child.getRight() &&
                                y > child.getTop() && y < child.getBottom())
                            return false;
                    }
                    ServiceTools.FinishRunActivity(mContext);
                    break;
                default:
                    break;
            }
            return false;
        });

        btnClose.setOnClickListener(v -> finish());

        // Transfers have no category, so the row is hidden.
        if (Form_Mode == TRANSFER_TYPE) {
            CategorySection.setVisibility(View.GONE);
        }
        // A new form that is neither NO_MODE nor mode 2 opens the category picker straight away,
        // but once only: OpenActCategory is saved in the bundle so a recreated activity does not
        // open it again.
        if (Mode_2 == Mode_New && Form_Mode != NO_MODE && Form_Mode != 2) {
            if (savedInstanceState != null) {
                OpenActCategory = savedInstanceState.getBoolean(OPEN_CATEGORY_KEY);
            }
            if (!OpenActCategory) {
                // Open Category Picker
                Intent intent = new Intent(getApplicationContext(), Act_CategoryPicker.class);
                if (Form_Mode_InCome_Ashkhas == 0) {
                    intent.putExtra(__Key_Category_Type, Form_Mode);
                } else {
                    intent.putExtra(__Key_Category_Type, Form_Mode_InCome_Ashkhas);
                }
                if (ModeDevice == MODE_TABLET) {
                    intent.putExtra(__Key_TRANSPARENT, true);
                    intent.putExtra(__Key_hashmap_custom_layout, hashmap_custom_layout);
                    intent.putExtra(__Key_Page_Open, Page_Main);
                }
                startActivityForResult(intent, CATEGORY_PICKER_REQUEST_CODE);
                if (ModeDevice == MODE_PHONE) {
                    overridePendingTransition(R.anim.right_slide_in, R.anim.fade_out_to_back);

                } else if (ModeDevice == MODE_TABLET) {
                    overridePendingTransition(R.anim.fade_in_from_back, R.anim.fade_out_to_back);

                }
                OpenActCategory = true;
            }
        }

        // SMS amounts are applied last so they pass through the amount watcher. With the TOMAN
        // currency preference the last character is dropped, so 250000 becomes 25000.
        if (Mode_2 == Mode_ReadSms && readPrice != null) {
            if (getPrefCurrencyUnit().equals(TOMAN)) {
                readPrice = readPrice.substring(0, readPrice.length() - 1);
            }
            txtAmount.setText(readPrice);
        }


    }

    /**
     * Tags attached to the form, filled from the database in edit mode and from Act_Add_Tag
     * results; addTagTransaction links them to the rows Save writes, and deleting a chip removes
     * its entry.
     */
    List<Tag> currentTags = new ArrayList<>();

    /**
     * Reads the launch extras before any view work, because init and initViews branch on Mode_2,
     * Form_Mode and the device mode set here. The SMS date extra is applied after GetDate is reset
     * to now, so the SMS date wins.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Installs a VM policy built from an empty builder, so no VM-level StrictMode checks run;
        // TakePicture hands the camera a file Uri, which on newer targets would otherwise raise
        // FileUriExposedException.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        // Form_Mode_Installments is static and only edit launches set it, so it is cleared here
        // for every other launch.
        Form_Mode_Installments = 0;
        OpenActCategory = false;
        mListener = this;

        // Phones and smaller tablets are locked to portrait; larger tablets keep free rotation and
        // show the form as a popup.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            ModeDevice = MODE_PHONE;
        } else {

            ModeDevice = MODE_TABLET;
            if (getResources().getBoolean(R.bool.isSmallerTablet)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                ModeTablet = SMALL_TABLET;
            } else {
                ModeTablet = LARGE_TABLET;
            }
        }

        // Tablets draw their own title bar, so the action bar is hidden.
        if (ModeDevice == MODE_TABLET)
            getSupportActionBar().hide();

        dba = new DbAdapter(this);
        setContentView(R.layout.add_transaction);

        // The restored flag decides below whether GetDate is reset to now.
        if (savedInstanceState != null) {
            FirstOpenActivity = savedInstanceState.getBoolean(FIRST_OPEN_ACT_KEY);
        }

        if (FirstOpenActivity) {
            GetDate = new Date();
        }

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Mode_2 decides which extras are read: new forms take account id, form mode,
            // notification flag and the transfer and category-type overrides; edits take the row
            // id and installment mode; SMS forms take the form mode and the optional bill ids.
            // Missing int and long extras read as 0.
            Mode_2 = extras.getInt(__Key_Mode);
            if (Mode_2 == Mode_New) {
                AccountId = extras.getLong(__Key_Account_Id);
                Form_Mode = extras.getInt(__Key_Form_Mode);

                if (getIntent().hasExtra(__Key_Form_Notifi)) {
                    isNotificationList = extras.getBoolean(__Key_Form_Notifi);
                }

                if (getIntent().hasExtra(__Key_Form_Mode_Transfer)) {
                    Form_Mode_Transfer = extras
                            .getInt(__Key_Form_Mode_Transfer);
                }
                if (getIntent().hasExtra(__Key_Form_Mode_Income_Ashkhas)) {
                    Form_Mode_InCome_Ashkhas = extras
                            .getInt(__Key_Form_Mode_Income_Ashkhas);
                }

            } else if (Mode_2 == Mode_Edit) {
                Form_Mode = extras.getInt(__Key_Form_Mode);
                TransactionId = extras.getLong(__Key_Id);
                Form_Mode_Installments = extras.getInt(__Key_Form_Mode_Installment);
            } else if (Mode_2 == Mode_ReadSms) {
                Form_Mode = extras.getInt(__Key_Form_Mode);
                if (getIntent().hasExtra(__Key_BillPayment_BILL_ID)) {
                    BILL_BILLID = extras.getString(__Key_BillPayment_BILL_ID);
                    BILL_PAYMENTID = extras.getString(__Key_BillPayment_PAYMENT_ID);
                }
            }

            if (getIntent().hasExtra(__Key_TRANSPARENT)) {
                ResultTransparent = true;
            }

            if (getIntent().hasExtra(__Key_First_popup_Activity)) {
                FirstPopupActivity = true;
            }

            // Tablet launches pass the launch-button geometry, which InitLayout needs under keys 1
            // to 4.
            if (getIntent().hasExtra(__Key_hashmap_custom_layout)) {
                hashmap_custom_layout = (HashMap<Integer, Integer>) extras
                        .getSerializable(__Key_hashmap_custom_layout);
            }

            if (getIntent().hasExtra(__Key_ReadSMS_Price)) {
                readPrice = extras.getString(__Key_ReadSMS_Price);
            }

            if (getIntent().hasExtra(__Key_Phone_Number)) {
                phoneNumber = extras.getString(__Key_Phone_Number);
            }

            // The SMS date replaces the day and time that GetDate was reset to above.
            if (getIntent().hasExtra(__Key_ReadSMS_Date)) {
                readDate = extras.getLong(__Key_ReadSMS_Date);
                GetDate.setTime(readDate);
            }
        }

        mContext = this;
        mActivity = this;

        // Listens for local custom_layout broadcasts that carry a new geometry map and re-run
        // InitLayout; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(
                Receiver_Change_CustomeLayout,
                new IntentFilter("custom_layout"));

        // CheckAllow runs before the form is built, so AllowAddTransaction is settled before any
        // save button can be pressed.
        CheckAllow();
        init();

        // InitLayout sizes the window on first creation and in SMS mode; a recreated non-SMS form
        // skips it.
        if (FirstOpenActivity || Mode_2 == Mode_ReadSms) {
            InitLayout();
        }

        // An SMS on a phone that is not a bill payment, or a launch from the notification list,
        // makes the form wait for a choice: record a transfer or a plain income or outcome.
        // initViews then runs from the chosen button, so the account lists are built for the final
        // Form_Mode; without this dialog initViews runs at once.
        if ((Mode_2 == Mode_ReadSms && ModeDevice == MODE_PHONE && BILL_BILLID == null)
                || isNotificationList) {
            AlertDialog.Builder builder1 = new AlertDialog.Builder(Act_Add_Transaction.this);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.dialog_alert_change,null);
            final LinearLayout llDialogMain = layout.findViewById(R.id.llDialogMain_alert);

            TextView tvTitle = layout.findViewById(R.id.tvTitle_alert);
            TextView tvMessage = layout.findViewById(R.id.tvMessage_Allert);

            Button btnOk = layout.findViewById(R.id.btnOk_alert);
            Button btnCancel = layout.findViewById(R.id.btnCancel);

            tvTitle.setTypeface(font_yekan);
            tvMessage.setTypeface(font_yekan);
            btnOk.setTypeface(font_yekan);
            btnCancel.setVisibility(View.VISIBLE);
            btnCancel.setTypeface(font_yekan);

            // The transfer icon goes on the OK button and the income or expense icon, picked from
            // Form_Mode, on the other button.
            Drawable imgIncome = getResources().getDrawable(R.drawable.ic_slidemenu_account_action_expense);
            Drawable imgExpense = getResources().getDrawable(R.drawable.ic_slidemenu_account_action_transfer);
            if (Form_Mode == INCOME_TYPE) {
                imgIncome = getResources().getDrawable(R.drawable.ic_slidemenu_account_action_income);
            } else if (Form_Mode == OUTCOME_TYPE) {
                imgIncome = getResources().getDrawable(R.drawable.ic_slidemenu_account_action_expense);
            }

            btnOk.setTextColor(getResources().getColor(R.color.default_galrebex_color));
            btnCancel.setTextColor(getResources().getColor(R.color.dark_gray_budget));

            btnOk.setCompoundDrawablesWithIntrinsicBounds(null, null, imgExpense, null);
            btnCancel.setCompoundDrawablesWithIntrinsicBounds(null, null, imgIncome, null);

            String str_smsComing = getString(R.string.str_smsComing);

            String str_smsComingTransfer = getString(R.string.str_smsComingTransfer);

            // Hard-coded Persian title; the message and button texts come from string resources.
            tvTitle.setText("ثبت عملیات");
            tvMessage.setText(str_smsComing);

            if (Form_Mode == INCOME_TYPE) {
                btnCancel.setText(getString(R.string.Add_InCome));
            } else if (Form_Mode == OUTCOME_TYPE) {
                btnCancel.setText(getString(R.string.Add_OutCome));
            }

            btnOk.setText(str_smsComingTransfer);

            // Keeps the plain income or outcome form and records that choice in Form_Mode_trans,
            // which initViews uses to place the mapped account on the source side.
            btnCancel.setOnClickListener(v -> {
                if (Form_Mode == INCOME_TYPE) {
                    Form_Mode_trans = INCOME_TYPE;
                } else if (Form_Mode == OUTCOME_TYPE) {
                    Form_Mode_trans = OUTCOME_TYPE;
                }

                alertDialog.dismiss();
                initViews(savedInstanceState);
            });

            // Switches the form to a transfer, remembering in Form_Mode_trans whether money came
            // in or went out so initViews puts the mapped account on the matching side.
            btnOk.setOnClickListener(v -> {
                alertDialog.dismiss();
                if (Form_Mode == INCOME_TYPE) {
                    Form_Mode_trans = TRANSFER_TYPE_Income;
                } else if (Form_Mode == OUTCOME_TYPE) {
                    Form_Mode_trans = TRANSFER_TYPE_OutCome;
                }

                Form_Mode = TRANSFER_TYPE;
                initViews(savedInstanceState);
            });

            builder1.setView(layout);
            // Back closes the dialog and the whole screen, since no form has been built yet.
            builder1.setOnKeyListener((dialogInterface, keyCode, event) -> {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    alertDialog.dismiss();
                    finish();
                }
                return false;
            });

            alertDialog = builder1.create();
            // Outside taps cannot dismiss it, so a choice or back is required.
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
        } else {
            initViews(savedInstanceState);
        }
    }

    /**
     * Rebuilds the tag chips from the given list, replacing any chips already shown.
     */
    private void showTags(List<Tag> tags) {
        tagLayout.removeAllViews();
        for (Tag tag : tags) {
            ChipView chipView = new ChipView(this);
            // Labels carry a space on each side; findTag strips whitespace before comparing, so
            // the padded label still matches its tag.
            chipView.setLabel(" " + tag.getTitle() + " ");

            TextView label = chipView.findViewById(R.id.label);

            // Chips start without a delete icon; tapping a chip turns it on, and tapping the icon
            // removes the chip, drops the tag from currentTags and deletes its link row for
            // TransactionId.
            chipView.setDeletable(false);
            chipView.setPadding(8, 8, 8, 8);
            chipView.setId(tag.get_id());
            chipView.setOnDeleteClicked(view -> {
                tagLayout.removeView(chipView);
                Tag currentTag = findTag(chipView.getLabel());
                if (currentTag != null) {
                    currentTags.remove(currentTag);
                    dba.open();
                    dba.deleteTagTransaction(currentTag.getTagId(), TransactionId);
                    dba.close();
                }
            });

            chipView.setOnChipClicked(view -> {
                chipView.setDeletable(true);
                chipView.setDeleteIcon(getResources().getDrawable(R.drawable.clear_icon_10));

            });

            tagLayout.addView(chipView);
        }
        dba.close();
    }

    /**
     * Returns the first tag in currentTags whose title equals name once all whitespace is removed
     * from both, or null. Example: label ' Home Rent ' and title 'Home Rent' both become
     * 'HomeRent' and match.
     */
    private Tag findTag(String name) {
        for (Tag tag : currentTags) {
            String title = tag.getTitle().replaceAll("\\s", "");
            name = name.replaceAll("\\s", "");
            if (title.equals(name)) {
                return tag;
            }
        }
        return null;
    }

    /**
     * Opens the map for the edited row's id; tablets send the transparent flag and launch-button
     * map so the map opens as a popup.
     */
    private void StartActMap() {
        Intent mapIntent = new Intent(getApplicationContext(), Act_Map.class);
        mapIntent.putExtra(TranId, TransactionId);

        if (ModeDevice == MODE_TABLET) {
            mapIntent.putExtra(__Key_TRANSPARENT, true);
            mapIntent.putExtra(__Key_hashmap_custom_layout, hashmap_custom_layout);
            overridePendingTransition(R.anim.fade_in_from_back, R.anim.fade_out_to_back);
        } else if (ModeDevice == MODE_PHONE) {
            overridePendingTransition(R.anim.right_slide_in, R.anim.fade_out_to_back);
        }
        startActivity(mapIntent);
    }

    /**
     * With both GPS and network providers off, shows DialogAlertLocation to send the user to
     * location settings and leaves IsSaveLocation as it is. Otherwise location saving turns on,
     * and the explanatory DialogAlert is shown while the flag preference is still false;
     * DialogAlert sets that preference itself when its view is created.
     */
    private void DialogCheckLocationSetting() {
        GPSTracker gps = new GPSTracker(mContext);
        boolean isGPSEnabled = gps.isGPSEnabled();
        boolean isNetworkEnabled = gps.isNetworkEnabled();
        if (!isGPSEnabled && !isNetworkEnabled) {
            DialogAlertLocation dialog = new DialogAlertLocation(llBox);
            dialog.setRetainInstance(true);
            dialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog_No_Border);
            dialog.show(getSupportFragmentManager(), "");
        } else {
            if (!getPrefFlagLocationStatus()) {
                DialogFragment dialog1 = DialogAlert.NewInstance(llBox);
                dialog1.setRetainInstance(true);
                dialog1.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog_No_Border);
                dialog1.show(getSupportFragmentManager(), "");
            }
            IsSaveLocation = true;
        }
    }

    /**
     * Pads single digits with a leading zero, so 9 and 5 are shown as '09 : 05'.
     */
    private void setHourMinute(int hour, int minute) {
        String hour_ = String.valueOf(hour);
        String minute_ = String.valueOf(minute);

        if (hour_.length() == 1) {
            hour_ = "0" + hour_;
        }
        if (minute_.length() == 1) {
            minute_ = "0" + minute_;
        }
        btnTimePicker.setText(new StringBuilder().append(hour_).append(" : ")
                .append(minute_));
    }

    /**
     * Installs that are not activated are blocked once GetCountOfTransactionsByDate reports 5 or
     * more for GetDate: AllowAddTransaction turns false and Save opens the activation wizard.
     * Activated installs leave the flag as it is.
     */
    private void CheckAllow() {
        dba.open();
        if (!ActivationStatus()) {
            if (dba.GetCountOfTransactionsByDate(GetDate) >= NUMBER_OF_TRANSACTION_FOR_FREE_USERS) {
                AllowAddTransaction = false;
            }
        }
        dba.close();
    }

    /**
     * Binds every view, sets the listeners that need no mode data and applies the phone or tablet
     * look. It runs before initViews, which relies on these fields.
     */
    private void init() {
        IsSaveLocation = false;
        FlagBudgetOveruse = false;
        AmountFromDate = findViewById(R.id.tv_date);
        AmountFromTitle = findViewById(R.id.AmountFromTitle);
        spnAccountsFrom = findViewById(R.id.spnAccountFrom);
        spnAccountsTo = findViewById(R.id.spnAccountTo);
        spnSettlement = findViewById(R.id.spnSettlement);
        txtTransactionTitle = findViewById(R.id.txtTransactionTitle);
        btnDatePicker = findViewById(R.id.btnDatePicker);
        btnTimePicker = findViewById(R.id.btnTimePicker);
        btnDatePicker.setTypeface(font_yekan);
        btnTimePicker.setTypeface(font_yekan);
        txtAmount = findViewById(R.id.txtAmount);
        txtDescription = findViewById(R.id.txtDescription);
        txtTransactionWage = findViewById(R.id.txtTransactionWage);
        btnCategoryPicker = findViewById(R.id.btnCategoryPicker);
        btnCategoryPicker.setTypeface(font_yekan);
        CategorySection = findViewById(R.id.CategorySection);
        btnAddTag = findViewById(R.id.btnAddTag);
        tagLayout = findViewById(R.id.tag_layout);
        toggleSaveLocation = findViewById(R.id.toggleSaveLocation);
        llSaveLocation = findViewById(R.id.llSaveLocation);
        llShowLocation = findViewById(R.id.llShowLocation);
        llSelectLocation = findViewById(R.id.llSelectLocation);
        ll_settlement = findViewById(R.id.ll_settlement);
        img_det_pic = findViewById(R.id.transaction_pic);
        img_det_pic2 = findViewById(R.id.transaction_pic2);
        ll_del_pic = findViewById(R.id.ll_remove_sec);
        ll_del_pic2 = findViewById(R.id.ll_remove_sec2);
        img_ll_detail = findViewById(R.id.img_ll_detail);

        // Removing a picture clears its path, so Save stores null for that slot; the hidden delete
        // button also makes a tap on the slot open the picker again.
        ll_del_pic.setOnClickListener(v -> {
            ImagePath1 = "";
            img_det_pic.setImageResource(R.drawable.ic_no_image);
            ll_del_pic.setVisibility(View.GONE);
        });

        ll_del_pic2.setOnClickListener(v -> {
            ImagePath2 = "";
            img_det_pic2.setImageResource(R.drawable.ic_no_image);
            ll_del_pic2.setVisibility(View.GONE);
        });

        // Sends the current tags to Act_Add_Tag; the chosen list returns under REQUEST_CODE_TAG
        // and replaces currentTags.
        btnAddTag.setOnClickListener(v -> {
            Intent intent = new Intent(Act_Add_Transaction.this, Act_Add_Tag.class);
            intent.putExtra("page", "Act_add_Transaction");
            intent.putParcelableArrayListExtra("currentTags", (ArrayList<Tag>) currentTags);
            startActivityForResult(intent, REQUEST_CODE_TAG);
        });

        btnSelectLocation = findViewById(R.id.btnSelectLocation);
        btnShowLocation = findViewById(R.id.btnShowLocation);
        btnSelectLocation.setTypeface(font_yekan);
        btnShowLocation.setTypeface(font_yekan);
        rvTitleBar = findViewById(R.id.llTitleBar);
        llBottom = findViewById(R.id.llBottom);
        llMain = findViewById(R.id.llMain);
        llTransparent = findViewById(R.id.llTransparent);
        ll_add_pic = findViewById(R.id.ll_showDetails);
        ll_detail = findViewById(R.id.ll_detail);
        sc_main = findViewById(R.id.sc_main);

        transaction_ll_pic = findViewById(R.id.transaction_ll_pic);
        transaction_ll_pic2 = findViewById(R.id.transaction_ll_pic2);
        btnClose = findViewById(R.id.btnClose);
        tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setTypeface(font_yekan);
        txtAmount.setTypeface(font_yekan);
        txtDescription.setTypeface(font_yekan);
        txtTransactionTitle.setTypeface(font_yekan);
        txtTransactionWage.setTypeface(font_yekan);
        llBox = findViewById(R.id.llBox);
        // Tablets show the in-layout title bar with rounded bottom; SMS launches get a plain
        // colored popup, others a shadow background and a close or back icon depending on
        // FirstPopupActivity. Phones hide the bar and show llTransparent.
        if (ModeDevice == MODE_TABLET) {
            rvTitleBar.setVisibility(View.VISIBLE);
            llBottom.setBackground(getResources().getDrawable(R.drawable.corner_radius_shape_bottom));
            if (Mode_2 != Mode_ReadSms) {
                if (FirstPopupActivity) {
                    btnClose.setImageResource(R.drawable.btn_close_selector);
                    llMain.setBackground(getResources().getDrawable(R.drawable.shadow_back));
                } else {
                    btnClose.setImageResource(R.drawable.img_ab_back);
                    llMain.setBackground(getResources().getDrawable(R.drawable.shadow_transparent_back));
                }
                llTransparent.setVisibility(View.INVISIBLE);
            } else {
                btnClose.setImageResource(R.drawable.img_ab_back);
                rvTitleBar.setBackgroundColor(getResources().getColor(R.color.default_galrebex_color));
                llBottom.setBackgroundColor(getResources().getColor(R.color.dark_gray));
                llMain.setBackgroundColor(getResources().getColor(R.color.DefaultBackground));
                llMain.requestLayout();
            }

        } else if (ModeDevice == MODE_PHONE) {
            rvTitleBar.setVisibility(View.GONE);
            llBottom.setBackgroundColor(getResources().getColor(R.color.dark_gray));
            llTransparent.setVisibility(View.VISIBLE);
        }
        // If the user agreed earlier to save locations the switch starts on. No listener fires
        // here, because initViews attaches it later.
        if (getPrefLocationStatus()) {
            toggleSaveLocation.setChecked(true);
            IsSaveLocation = true;
        }

        // An empty slot opens the camera or gallery chooser for slot 1; a filled slot opens the
        // full-screen viewer with the stored file name.
        transaction_ll_pic.setOnClickListener(v -> {
            if (ll_del_pic.getVisibility() == View.GONE) {
                dialog_alert_picture(1);

            } else {
                Intent intent = new Intent(Act_Add_Transaction.this, Act_transaction_fullwidth_picture.class);
                intent.putExtra("picURI", ImagePath1);
                intent.putExtra("type", 1);
                startActivity(intent);
                overridePendingTransition(R.anim.right_slide_in, R.anim.fade_out_to_back);
            }
        });

        transaction_ll_pic2.setOnClickListener(v -> {
            if (ll_del_pic2.getVisibility() == View.GONE) {
                dialog_alert_picture(2);

            } else {
                Bitmap bitmap = ((BitmapDrawable) img_det_pic2.getDrawable()).getBitmap();
                Intent intent = new Intent(Act_Add_Transaction.this, Act_transaction_fullwidth_picture.class);
                intent.putExtra("picURI", ImagePath2);
                intent.putExtra("type", 1);
                startActivity(intent);
                overridePendingTransition(R.anim.right_slide_in, R.anim.fade_out_to_back);
            }
        });
        btnSelectLocation
                .setText(getString(R.string.str_not_select));

        // Toggles the detail section; the arrow is rotated 180 degrees while open, and scroll_down
        // brings the opened section into view.
        ll_add_pic.setOnClickListener(v -> {
            if (!isDetailListOpen) {
                ll_detail.setVisibility(View.VISIBLE);
                isDetailListOpen = true;
                img_ll_detail.setRotation(180);
                scroll_down();
            } else {
                ll_detail.setVisibility(View.GONE);
                isDetailListOpen = false;
                img_ll_detail.setRotation(0);
            }
        });

        // The budget check later takes the current week and month bounds from this object.
        filterDate = new FilterDate(mContext, "budgets", "startTime");

    }

    /**
     * Shows the camera or gallery chooser for slot i, recording the slot in Image1Or2 so a
     * permission grant can resume with it. Tablets get the width from getWidth_Dialog after the
     * dialog is shown.
     */
    private void dialog_alert_picture(int i) {
        dialog = null;
        String s = getString(R.string.Message);
        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = li.inflate(R.layout.dialog_alert_pic, null);
        Image1Or2 = i;
        final LinearLayout llDialogMain = layout.findViewById(R.id.llDialogMain_alert);

        final LinearLayout ll_dialog_take = layout.findViewById(R.id.ll_dialog_take);
        LinearLayout ll_dialog_choose = layout.findViewById(R.id.ll_dialog_choose);

        // Gallery and camera each check their permission first; without it,
        // onRequestPermissionsResult resumes on grant.
        ll_dialog_choose.setOnClickListener(v -> {
            if (CheckReadFilesPermision(GalleryPermision)) {
                GalleryPicker(i);
            }
        });

        ll_dialog_take.setOnClickListener(v -> {
            if (CheckCameraPermision(CameraPermision)) {
                CameraPicker(i);
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.alertDialog));
        builder.setView(layout);
        dialog = builder.create();

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        int width = getWidth_Dialog(this);
        dialog.show();
        if (ModeDevice == MODE_TABLET) {
            dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
    }

    /**
     * Dismisses the chooser, names a new file IMG_ plus the current milliseconds plus .jpg and
     * creates it through DbExportImport; if no file can be created the camera is not started.
     */
    private void CameraPicker(int i) {
        dialog.dismiss();
        TEMP_PHOTO_FILE_NAME = "IMG_" + System.currentTimeMillis() + ".jpg";
        mFileTemp = DbExportImport.CreateTransFileImage(TEMP_PHOTO_FILE_NAME);
        if (mFileTemp != null) {
            TakePicture(i);
        }
    }

    /**
     * Same file setup as CameraPicker; the picked image's bytes are copied into this file in
     * onActivityResult.
     */
    private void GalleryPicker(int i) {
        dialog.dismiss();
        TEMP_PHOTO_FILE_NAME = "IMG_" + System.currentTimeMillis() + ".jpg";
        mFileTemp = DbExportImport.CreateTransFileImage(TEMP_PHOTO_FILE_NAME);
        if (mFileTemp != null) {
            OpenGallery(i);
        }
    }

    /**
     * Writes the form to the database and returns true on success, false when it stopped with a
     * message or opened the activation wizard. New and SMS forms insert rows, edits rewrite the
     * stored row and its linked rows; add and update report changes to the SMS mapping. Callers go
     * on to SaveTransaction only when it returns true.
     */
    private boolean Save() {
        add = false;
        update = false;
        DbAdapter dba = new DbAdapter(this);
        dba.open();
        Transaction transaction = new Transaction();

        // Over the free limit nothing is written: the activation wizard opens, full-screen on
        // phones or as a popup on tablets, and its result uses ACTIVATION_WIZARD_REQUEST_CODE.
        if (!AllowAddTransaction) {
            Intent intent = new Intent(getApplicationContext(),
                    Act_Activation_Wizard.class);
            if (ModeDevice == MODE_PHONE) {
                intent.putExtra(__Key_Type, 1);
            } else {
                intent.putExtra(__Key_Type, 0);
            }
            if (ModeDevice == MODE_TABLET) {
                intent.putExtra(__Key_TRANSPARENT, true);
                intent.putExtra(__Key_First_popup_Activity, true);
            }
            startActivityForResult(intent, ACTIVATION_WIZARD_REQUEST_CODE);

            if (ModeDevice == MODE_PHONE) {
                overridePendingTransition(R.anim.right_slide_in, R.anim.fade_out_to_back);

            } else if (ModeDevice == MODE_TABLET) {
                overridePendingTransition(R.anim.fade_in_from_back, R.anim.fade_out_to_back);

            }
            dba.close();
            return false;
        }

        // Each picture file name is handed to DbExportImport.saveTransactionPic; the row itself
        // stores only the name.
        if (!ImagePath1.equals("")) {
            DbExportImport.saveTransactionPic(ImagePath1);
        }
        if (!ImagePath2.equals("")) {
            DbExportImport.saveTransactionPic(ImagePath2);
        }
        // A position of -1 means the source spinner has nothing selected; that case only shows the
        // no-account message at the end.
        if (spnAccountsFrom.getSelectedItemPosition() != -1) {
            account = AccountListFrom.get(spnAccountsFrom.getSelectedItemPosition());
            // New and SMS saves need a real account, not the -1 placeholder, and the free limit. A
            // placeholder falls to the last branch with the no-account message, and edits take the
            // Mode_Edit branch.
            if ((Mode_2 == Mode_New || Mode_2 == Mode_ReadSms) && account.getId() != -1 && AllowAddTransaction) {

                // For SMS saves the sender number is mapped to the chosen account when the stored
                // mapping differs: an update is tried first and an insert only if it fails. add or
                // update record which happened so the save button can show the default-account
                // dialog.
                if (phoneNumber != null) {
                    smsAccountInfo = new SmsAccountInfo();
                    smsAccountInfo.setPhoneNumber(phoneNumber);
                    smsAccountInfo.setAccountId(account.getId());
                    //only when the stored account of this number differs
                    if (dba.getSmsAccountInfo(phoneNumber).getAccountId() != account.getId()) {
                        //update if the phone number already exists
                        if (dba.updateSmsAccountInfo(smsAccountInfo)) {
                            update = true;
                        } else {
                            //add new phoneNumber and accountID
                            if (dba.AddSmsAccountInfo(smsAccountInfo)) {
                                add = true;
                            }
                        }
                    }
                }
                // A blank title is stored as a single space.
                if (!txtTransactionTitle.getText().toString().trim().equals("")) {
                    transaction.setName(txtTransactionTitle.getText().toString().trim());
                } else {
                    transaction.setName(" ");
                }

                if (!ImagePath1.equals("")) {
                    transaction.setStrValue1(ImagePath1);
                } else {
                    transaction.setStrValue1(null);
                }
                if (!ImagePath2.equals("")) {
                    transaction.setStrValue2(ImagePath2);
                } else {
                    transaction.setStrValue2(null);
                }

                // Applies the chosen hour and minute to GetDate before its milliseconds become the
                // stored date.
                setTimeGetDate();

                transaction.setDate(String.valueOf(GetDate.getTime()));
                // Amounts are typed with separators; commas are removed before parsing, so
                // 1,250,000 becomes 1250000. Text Long.valueOf cannot parse, such as a decimal or
                // a value past Long.MAX_VALUE, becomes 0 and is then rejected as an empty amount.
                long temp_amount = 0;
                if (!txtAmount.getText().toString().trim().equals("")) {
                    try {
                        temp_amount = Long.valueOf(txtAmount
                                .getText().toString().replace(",", ""));
                    } catch (Exception e) {
                        temp_amount = 0;
                    }

                }
                // The wage is parsed the same way; unparsable text becomes 0, which adds no wage
                // row.
                long temp_wage = 0;
                if (!txtTransactionWage.getText().toString().trim().equals("")) {
                    try {
                        temp_wage = Long.valueOf(txtTransactionWage
                                .getText().toString().replace(",", ""));
                    } catch (Exception e) {
                        temp_wage = 0;
                    }
                }

                // Only a positive amount is saved; 0 or less shows the empty-amount message.
                if (temp_amount > 0) {
                    transaction.setAmount(String.valueOf(temp_amount));
                    transaction.setDescription(txtDescription.getText()
                            .toString().trim());
                    transaction.setTransactionMode(NORMAL_TRANSACTION_MODE);
                    transaction.setCategoryId(SelectedCategory);
                    transaction.setSubCategoryId(SelectedSubCategory);

                    // A transfer is stored as linked rows: an outcome head, an income half and,
                    // with a wage, a wage row.
                    if (Form_Mode == TRANSFER_TYPE) {
                        // The destination placeholder has id -1, equal to NegAccountId, so a
                        // transfer without a real destination stops here.
                        if (AccountsListTo.get(spnAccountsTo.getSelectedItemPosition()).getId() == NegAccountId) {
                            Toast.makeText(getBaseContext(), getString(R.string.MSG_SelectItemAccounts), Toast.LENGTH_LONG).show();
                            dba.close();
                            return false;
                        }

                        // The head leaves the source account toward the destination; scheduled id
                        // -2 marks it as the head of the pair.
                        transaction.setAccountFrom(AccountListFrom.get(spnAccountsFrom.getSelectedItemPosition()).getId());
                        transaction.setAccountTo(AccountsListTo.get(spnAccountsTo.getSelectedItemPosition()).getId());
                        transaction.setType(OUTCOME_TYPE);
                        transaction.setScheduledId(-2);
                        transaction.setSettlement(spnSettlement.getSelectedItemPosition());
                        // The head's id is needed next: the income half and the wage row both
                        // store it as their scheduled id, which is how edit mode and the wage
                        // lookups find them.
                        long trid = dba.AddTransaction(transaction);
                        addTagTransaction(dba, trid);
                        Transaction tr_2 = new Transaction();
                        // The same object is reused for the income half, booking the amount on the
                        // destination account with AccountTo -1. Example: a 500000 transfer with a
                        // 2000 wage inserts a head, say id 10, an income row pointing to 10 and a
                        // wage row pointing to 10.
                        transaction.setType(INCOME_TYPE);
                        transaction.setAccountFrom(AccountsListTo.get(spnAccountsTo.getSelectedItemPosition()).getId());
                        transaction.setAccountTo(-1);
                        transaction.setScheduledId(trid);
                        transaction.setAmount(String.valueOf(temp_amount));
                        transaction.setSettlement(spnSettlement.getSelectedItemPosition());
                        long tr_2_id = dba.AddTransaction(transaction);
                        addTagTransaction(dba, tr_2_id);
                        // A positive wage adds a third row: an outcome from the source account
                        // with category and subcategory SelectedCategoryWage (-2), AccountTo
                        // NegAccountId, a name built from both account names, no pictures and the
                        // head id as scheduled id. This row gets no tags.
                        if (temp_wage > 0) {
                            tr_2 = new Transaction();
                            transaction.setDate(String.valueOf(GetDate.getTime()));
                            transaction
                                    .setType(OUTCOME_TYPE);
                            transaction.setAccountFrom(AccountListFrom.get(spnAccountsFrom.getSelectedItemPosition()).getId());

                            transaction.setCategoryId(SelectedCategoryWage);
                            transaction.setSubCategoryId(SelectedCategoryWage);
                            transaction.setAccountTo(NegAccountId);

                            transaction.setName(String.format(
                                    getString(R.string.str_wage_description),
                                    AccountListFrom.get(spnAccountsFrom.getSelectedItemPosition()).getName(),
                                    AccountsListTo.get(spnAccountsTo.getSelectedItemPosition()).getName()
                            ));

                            transaction.setAmount(String
                                    .valueOf(temp_wage));
                            transaction.setStrValue1(null);
                            transaction.setStrValue2(null);
                            transaction.setScheduledId(trid);
                            tr_2_id = dba.AddTransaction(transaction);
                        }

                        // The wage, 0 included, becomes the default for the next new form.
                        BaseActivity.setPrefWage(String
                                .valueOf(temp_wage));


                    } else {
                        // Other kinds are a single row of type Form_Mode with scheduled id -1; a
                        // destination is stored only when the destination spinner has a selection.
                        transaction.setAccountFrom(AccountListFrom.get(spnAccountsFrom.getSelectedItemPosition()).getId());
                        if (spnAccountsTo.getSelectedItemPosition() != -1)
                            transaction.setAccountTo(AccountsListTo.get(spnAccountsTo.getSelectedItemPosition()).getId());
                        transaction.setType(Form_Mode);
                        transaction.setScheduledId(-1);
                        transaction.setSettlement(spnSettlement.getSelectedItemPosition());

                        // A picked venue's coordinates and place JSON go into the row only when
                        // both coordinates are set.
                        if (!Latitude_Forsquare.equals("") && !Longitude_Forsquare.equals("")) {
                            transaction.setLongitude(Longitude_Forsquare);
                            transaction.setLatitude(Latitude_Forsquare);
                            transaction.setPlaceInfo(JsonPlaceInfo);
                        }

                        long trid = dba.AddTransaction(transaction);
                        addTagTransaction(dba, trid);

                        // With location saving on and no venue picked, the new id is added to
                        // Act_Main.Array_TranId_SaveLocation; rows with a venue already carry
                        // coordinates.
                        if (IsSaveLocation) {
                            if (Latitude_Forsquare.equals("") && Longitude_Forsquare.equals("")) {
                                Act_Main.Array_TranId_SaveLocation.add(trid);
                            }
                        }

                        // An SMS bill payment is linked to the new row through UpdateBillPayment,
                        // keyed by the bill and payment ids from the extras.
                        if (BILL_BILLID != null && BILL_PAYMENTID != null) {
                            Bills bill = new Bills();
                            bill.setTransactionID(trid);
                            bill.setPayID(BILL_PAYMENTID);
                            bill.setBillID(BILL_BILLID);
                            dba.UpdateBillPayment(bill);
                        }

                        // Venue fields are cleared so a save-and-new form starts without a place.
                        Latitude_Forsquare = "";
                        Longitude_Forsquare = "";
                        JsonPlaceInfo = "";
                    }

                    dba.close();
                    return true;
                } else {
                    Toast.makeText(
                            getBaseContext(),
                            getString(R.string.str_message_empty_amount),
                            Toast.LENGTH_LONG).show();
                    dba.close();
                    return false;
                }
            } else if (Mode_2 == Mode_Edit) {

                // Edit works on the stored row loaded by TransactionId, changing its fields and
                // writing it back; which rows are touched depends on its transaction mode and
                // scheduled id.
                Transaction tr = dba.GetTransaction(TransactionId);
                if (!ImagePath1.equals("")) {
                    tr.setStrValue1(ImagePath1);
                } else {
                    tr.setStrValue1(null);
                }
                if (!ImagePath2.equals("")) {
                    tr.setStrValue2(ImagePath2);
                } else {
                    tr.setStrValue2(null);
                }
                // Links the current tags to the edited row now; the branches below delete the
                // row's tag links and link them again after their own updates.
                addTagTransaction(dba, tr.getId());
                long temp_amount = 0;
                if (!txtAmount.getText().toString().trim().equals("")) {
                    try {
                        temp_amount = Long.valueOf(txtAmount
                                .getText().toString().replace(",", ""));
                    } catch (Exception e) {
                        temp_amount = 0;
                    }
                }
                long temp_wage = 0;
                if (!txtTransactionWage.getText().toString().trim().equals("")) {
                    try {
                        temp_wage = Long.valueOf(txtTransactionWage
                                .getText().toString().replace(",", ""));
                    } catch (Exception e) {
                        temp_wage = 0;
                    }
                }

                if (temp_amount > 0) {

                    // Mode 0 rows take title, date, amount, description, category, both accounts
                    // and settlement from the form before the scheduled-id cases decide how to
                    // write them.
                    if (tr.getTransactionMode() == NORMAL_TRANSACTION_MODE) {
                        String Name = tr.getName();
                        tr.setName(txtTransactionTitle.getText().toString().trim());
                        setTimeGetDate();
                        tr.setDate(String.valueOf(GetDate.getTime()));
                        long temp_amount_a = 0;
                        if (!txtAmount.getText().toString().trim().equals("")) {
                            try {
                                temp_amount_a = Long
                                        .valueOf(txtAmount.getText()
                                                .toString().replace(",", ""));
                            } catch (Exception e) {
                                temp_amount_a = 0;
                            }
                        }
                        tr.setAmount(String.valueOf(temp_amount_a));
                        tr.setDescription(txtDescription.getText().toString().trim());
                        tr.setCategoryId(SelectedCategory);
                        tr.setSubCategoryId(SelectedSubCategory);

                        if (AccountListFrom.size() > 0)
                            tr.setAccountFrom(AccountListFrom.get(spnAccountsFrom.getSelectedItemPosition()).getId());
                        if (AccountsListTo.size() > 0)
                            tr.setAccountTo(AccountsListTo.get(spnAccountsTo.getSelectedItemPosition()).getId());
                        tr.setSettlement(spnSettlement.getSelectedItemPosition());

                        // A plain row (scheduled id -1) is either turned into a transfer or
                        // rewritten as its own kind.
                        if (tr.getScheduledId() == -1) {
                            // A plain row switched to a transfer becomes the head (outcome, -2)
                            // and a new income half pointing to it is inserted, as in the
                            // new-transfer path but without a wage row.
                            if (Form_Mode == TRANSFER_TYPE) {
                                tr.setType(OUTCOME_TYPE);
                                tr.setScheduledId(-2);
                                long trid = tr.getId();
                                dba.UpdateTransaction(tr);
                                dba.deleteTagWithTransactionId(trid);
                                addTagTransaction(dba, trid);
                                Transaction tr_1 = new Transaction();
                                tr.setType(INCOME_TYPE);
                                tr.setAccountFrom(AccountsListTo.get(spnAccountsTo.getSelectedItemPosition()).getId());
                                tr.setAccountTo(-1);
                                tr.setScheduledId(trid);
                                tr.setSettlement(spnSettlement.getSelectedItemPosition());
                                long tr_2 = dba.AddTransaction(tr);
                                addTagTransaction(dba, tr_2);
                            } else {
                                // A plain row staying plain takes Form_Mode as its type and is
                                // updated in place.
                                tr.setType(Form_Mode);
                                long trid = tr.getId();
                                dba.UpdateTransaction(tr);
                                dba.deleteTagWithTransactionId(trid);
                                addTagTransaction(dba, trid);
                            }

                        } else if (tr.getScheduledId() != -1) {
                            // Transfer rows: the edited row is either the head (-2) or the income
                            // half, whose scheduled id is the head id.
                            if (Form_Mode == TRANSFER_TYPE) {
                                if (tr.getScheduledId() == -2) {
                                    tr.setAccountFrom(AccountListFrom.get(spnAccountsFrom.getSelectedItemPosition()).getId());
                                    tr.setAccountTo(AccountsListTo.get(spnAccountsTo.getSelectedItemPosition()).getId());
                                    long trid = tr.getId();
                                    dba.UpdateTransaction(tr);
                                    dba.deleteTagWithTransactionId(trid);
                                    addTagTransaction(dba, trid);
                                    // The row GetTransactionWithoutWage returns for the head is
                                    // treated as the income half; its id, held in wage_id, is used
                                    // below to rewrite that row.
                                    Transaction tr_1 = dba.GetTransactionWithoutWage(trid);
                                    long wage_id = tr_1.getId();
                                    // A positive wage rewrites the existing wage row found by the
                                    // head id; a zero wage deletes it through
                                    // DeleteWageTransaction. A negative wage matches neither
                                    // branch.
                                    if (temp_wage > 0) {
                                        Transaction tr_wage = dba.GetScheduledTransactionWage(trid);
                                        tr_wage.setId(tr_wage.getId());
                                        tr_wage.setType(OUTCOME_TYPE);
                                        tr_wage.setAccountFrom(AccountListFrom.get(spnAccountsFrom.getSelectedItemPosition()).getId());
                                        tr_wage.setAccountTo(NegAccountId);
                                        tr_wage.setScheduledId(trid);
                                        tr_wage.setAmount(String.valueOf(temp_wage));
                                        dba.UpdateTransaction(tr_wage);
                                    } else {

                                        if (temp_wage == 0) {
                                            dba.DeleteWageTransaction(trid);
                                        }
                                    }

                                    // Only with IsLoan 0 is the income half rewritten: same
                                    // object, id switched to the paired row, receiving account
                                    // from the destination spinner, AccountTo -1 and the head id
                                    // as scheduled id.
                                    if (tr.getIsLoan() == 0) {
                                        tr.setId(wage_id);
                                        tr.setType(INCOME_TYPE);
                                        tr.setAccountFrom(AccountsListTo.get(spnAccountsTo.getSelectedItemPosition()).getId());
                                        tr.setAccountTo(-1);
                                        tr.setScheduledId(trid);
                                        tr.setSettlement(spnSettlement.getSelectedItemPosition());
                                        trid = tr.getId();
                                        dba.deleteTagWithTransactionId(trid);
                                        addTagTransaction(dba, trid);
                                        dba.UpdateTransaction(tr);
                                    }
                                } else {
                                    // Editing the income half: the wage row is found by this row's
                                    // scheduled id, the head id.
                                    if (temp_wage > 0) {
                                        Transaction tr_wage = dba.GetScheduledTransactionWage(tr.getScheduledId());
                                        tr_wage.setId(tr_wage.getId());
                                        tr_wage.setType(OUTCOME_TYPE);
                                        tr_wage.setAccountFrom(AccountListFrom.get(spnAccountsFrom.getSelectedItemPosition()).getId());
                                        tr_wage.setAccountTo(NegAccountId);
                                        tr_wage.setScheduledId(tr.getScheduledId());
                                        tr_wage.setAmount(String.valueOf(temp_wage));
                                        dba.UpdateTransaction(tr_wage);
                                    } else {
                                        if (temp_wage == 0) {
                                            dba.DeleteWageTransaction(tr.getScheduledId());
                                        }
                                    }
                                    // This row is updated as the income half on the destination
                                    // account; the object is then re-pointed at the head, looked
                                    // up by scheduled id, and written back as the outcome from
                                    // source to destination with -2.
                                    tr.setAccountFrom(AccountsListTo.get(spnAccountsTo.getSelectedItemPosition()).getId());
                                    tr.setAccountTo(-1);
                                    tr.setType(INCOME_TYPE);
                                    long trid = tr.getId();
                                    dba.deleteTagWithTransactionId(trid);
                                    addTagTransaction(dba, trid);
                                    dba.UpdateTransaction(tr);
                                    long tr_id = dba.GetTransaction(tr.getScheduledId()).getId();
                                    tr.setId(tr_id);
                                    tr.setType(OUTCOME_TYPE);
                                    tr.setAccountFrom(AccountListFrom.get(spnAccountsFrom.getSelectedItemPosition()).getId());
                                    tr.setAccountTo(AccountsListTo.get(spnAccountsTo.getSelectedItemPosition()).getId());
                                    tr.setScheduledId(-2);
                                    tr.setSettlement(spnSettlement.getSelectedItemPosition());
                                    dba.deleteTagWithTransactionId(tr_id);
                                    addTagTransaction(dba, tr_id);
                                    dba.UpdateTransaction(tr);
                                }

                            } else {
                                // A transfer turned into another kind: from the head, the row
                                // becomes a plain Form_Mode row with scheduled id -1 and
                                // DeleteScheduledTransaction is called with its id.
                                if (tr.getScheduledId() == -2) {
                                    tr.setType(Form_Mode);
                                    tr.setScheduledId(-1);
                                    tr.setSettlement(spnSettlement.getSelectedItemPosition());
                                    // transaction schedule type mode is
                                    // transfer, delete transaction scheduled
                                    dba.DeleteScheduledTransaction(tr.getId());
                                    long trid = tr.getId();
                                    dba.deleteTagWithTransactionId(trid);
                                    addTagTransaction(dba, trid);
                                    dba.UpdateTransaction(tr);
                                } else {

                                    // From the income half, the head it points to becomes the
                                    // plain Form_Mode row and the edited row itself is deleted.
                                    Transaction tr_2 = dba.GetTransaction(tr.getScheduledId());
                                    tr_2.setType(Form_Mode);
                                    tr_2.setScheduledId(-1);
                                    tr_2.setSettlement(spnSettlement.getSelectedItemPosition());
                                    long trid = tr_2.getId();
                                    dba.deleteTagWithTransactionId(trid);
                                    addTagTransaction(dba, trid);
                                    dba.UpdateTransaction(tr_2);
                                    dba.DeleteTransaction(tr.getId());
                                }

                            }
                        }
                    } else if (tr.getTransactionMode() == 1) {

                        // Mode 1 rows: the accounts stored on the row are loaded before any field
                        // changes, since the branches below need the original destination and
                        // source.
                        long temp_amount_a = 0;
                        if (!txtAmount.getText().toString().trim().equals("")) {
                            try {
                                temp_amount_a = Long
                                        .valueOf(txtAmount.getText().toString().replace(",", ""));
                            } catch (Exception e) {
                                e.printStackTrace();
                                temp_amount_a = 0;
                            }
                        }


                        Account AccFrom = dba.GetAccount(tr.getAccountFrom());
                        Account AccTo = dba.GetAccount(tr.getAccountTo());


                        tr.setAmount(String.valueOf(temp_amount_a));
                        tr.setName(txtTransactionTitle.getText().toString());
                        setTimeGetDate();
                        tr.setDate(String.valueOf(GetDate.getTime()));
                        tr.setDescription(txtDescription.getText().toString().trim());

                        // Installment edits update only amount, title, date, description, source
                        // account and settlement.
                        if (Form_Mode == Form_Mode_Edit_Installment || Form_Mode_Installments == Form_Mode_Edit_Installment) {
                            tr.setAmount(String.valueOf(temp_amount_a));
                            tr.setName(txtTransactionTitle.getText().toString());
                            setTimeGetDate();
                            tr.setDate(String.valueOf(GetDate.getTime()));
                            tr.setDescription(txtDescription.getText().toString().trim());
                            tr.setAccountFrom(AccountListFrom.get(spnAccountsFrom.getSelectedItemPosition()).getId());
                            tr.setSettlement(spnSettlement.getSelectedItemPosition());
                            dba.UpdateTransaction(tr);
                        } else {
                            // When the stored destination account has type 4, the row becomes a
                            // normal transfer head (-2, mode 0) from the chosen source to that
                            // account.
                            if (AccTo.getType() == 4) {

                                tr.setAccountFrom(AccountListFrom.get(spnAccountsFrom.getSelectedItemPosition()).getId());
                                tr.setAccountTo(AccTo.getId());

                                tr.setScheduledId(-2);
                                tr.setTransactionMode(0);
                                tr.setSettlement(spnSettlement.getSelectedItemPosition());
                                dba.UpdateTransaction(tr);
                            } else if (tr.getType() == 1 && tr.getAccountFrom() != -1) {
                                long rootTransactionId = tr.getRootLoanId();
                                Transaction ts;
                                // ScheduledRoot 1 keeps the root marker on the income half, which
                                // then points at the new outcome row; otherwise the new outcome
                                // row gets the marker and the income half points at
                                // rootTransactionId with RootLoanId 0.
                                if (tr.getScheduledRoot() == 1) {
                                    ts = new Transaction();
                                    tr.setType(OUTCOME_TYPE);
                                    tr.setAccountTo(AccountListFrom.get(spnAccountsFrom.getSelectedItemPosition()).getId());
                                    tr.setAccountFrom(AccFrom.getId());
                                    tr.setScheduledId(-2);
                                    tr.setScheduledRoot(0);
                                    tr.setRootLoanId(rootTransactionId);
                                    tr.setIsLoan(0);
                                    tr.setTransactionMode(0);
                                    tr.setSettlement(spnSettlement.getSelectedItemPosition());
                                    long trid = dba.AddTransaction(tr);

                                    tr.setAccountFrom(AccountListFrom.get(spnAccountsFrom.getSelectedItemPosition()).getId());
                                    tr.setAccountTo(-1);
                                    tr.setRootLoanId(rootTransactionId);
                                    tr.setScheduledId(trid);
                                    tr.setScheduledRoot(1);
                                    tr.setType(INCOME_TYPE);
                                    tr.setTransactionMode(0);
                                    tr.setSettlement(spnSettlement.getSelectedItemPosition());
                                    dba.UpdateTransaction(tr);
                                    addTagTransaction(dba, trid);
                                } else {
                                    ts = new Transaction();
                                    tr.setType(OUTCOME_TYPE);
                                    tr.setAccountTo(AccountListFrom.get(spnAccountsFrom.getSelectedItemPosition()).getId());
                                    tr.setAccountFrom(AccFrom.getId());
                                    tr.setScheduledId(-2);
                                    tr.setScheduledRoot(1);
                                    tr.setRootLoanId(rootTransactionId);
                                    tr.setIsLoan(0);
                                    tr.setTransactionMode(0);
                                    tr.setSettlement(spnSettlement.getSelectedItemPosition());
                                    long trid = dba.AddTransaction(tr);

                                    tr.setAccountFrom(AccountListFrom.get(spnAccountsFrom.getSelectedItemPosition()).getId());
                                    tr.setAccountTo(-1);
                                    tr.setRootLoanId(0);
                                    tr.setScheduledId(rootTransactionId);
                                    tr.setScheduledRoot(0);
                                    tr.setType(INCOME_TYPE);
                                    tr.setTransactionMode(0);
                                    tr.setSettlement(spnSettlement.getSelectedItemPosition());
                                    dba.UpdateTransaction(tr);
                                    addTagTransaction(dba, trid);
                                }
                            } else {
                                // Any other mode 1 row is updated in place like an installment
                                // edit.
                                tr.setAmount(String.valueOf(temp_amount_a));
                                tr.setName(txtTransactionTitle.getText().toString());
                                setTimeGetDate();
                                tr.setDate(String.valueOf(GetDate.getTime()));
                                tr.setDescription(txtDescription.getText().toString().trim());
                                tr.setAccountFrom(AccountListFrom.get(spnAccountsFrom.getSelectedItemPosition()).getId());
                                tr.setSettlement(spnSettlement.getSelectedItemPosition());
                                dba.UpdateTransaction(tr);
                            }
                        }
                    } else if (tr.getTransactionMode() == 2) {
                        // Mode 2 rows are updated in place with amount, title, date, description,
                        // source account and settlement.
                        long temp_amount_a = 0;
                        if (!txtAmount.getText().toString().trim().equals("")) {
                            try {
                                temp_amount_a = Long
                                        .valueOf(txtAmount.getText()
                                                .toString().replace(",", ""));
                            } catch (Exception e) {
                                temp_amount_a = 0;
                            }
                        }

                        tr.setAmount(String.valueOf(temp_amount_a));
                        tr.setName(txtTransactionTitle.getText().toString());
                        setTimeGetDate();
                        tr.setDate(String.valueOf(GetDate.getTime()));
                        tr.setDescription(txtDescription.getText().toString().trim());
                        tr.setAccountFrom(AccountListFrom.get(spnAccountsFrom.getSelectedItemPosition()).getId());
                        tr.setSettlement(spnSettlement.getSelectedItemPosition());
                        dba.UpdateTransaction(tr);
                    }
                    dba.close();
                    return true;
                } else {
                    // An edit with no positive amount shows the message and falls through to
                    // return false.
                    Toast.makeText(this,
                            R.string.str_message_empty_amount,
                            Toast.LENGTH_LONG).show();
                }
            } else if (account.getId() == -1) {
                // The placeholder account was selected; nothing is written.
                Toast.makeText(this, R.string.MSG_NotAnyAccountExist,
                        Toast.LENGTH_LONG).show();
            }
        } else if (spnAccountsFrom.getSelectedItemPosition() == -1) {
            Toast.makeText(this, R.string.MSG_NotAnyAccountExist,
                    Toast.LENGTH_LONG).show();
        }

        dba.close();
        return false;
    }

    /**
     * Builds one link per tag in currentTags for transactionId and passes the whole list to
     * addTagTransactions in one call; with no tags the list is empty. The caller must have dba
     * open.
     */
    private void addTagTransaction(DbAdapter dba, long transactionId) {
        List<TagTransaction> TagTransactions = new ArrayList<>();
        for (Tag tag : currentTags) {
            TagTransaction tagTransaction = new TagTransaction();
            tagTransaction.setTransactionId(transactionId);
            tagTransaction.setTagId(tag.getTagId());
            TagTransactions.add(tagTransaction);
        }
        dba.addTagTransactions(TagTransactions);
    }

    /**
     * Writes the form's hour and minute into GetDate in place, keeping its day and seconds;
     * Date.setHours and setMinutes are deprecated but still change the value in the default time
     * zone.
     */
    private void setTimeGetDate() {
        GetDate.setHours(hour);
        GetDate.setMinutes(minute);
    }

    /**
     * Tells the user that the number is now tied to the named account, with the message built from
     * three string resources around the number and the quoted account title. OK or back continues
     * the save through SaveTransaction with Mode_Save; outside taps do nothing.
     */
    private void assignDefaultAccountToSms(String number, String accountTitle) {

        AlertDialog.Builder builder = new AlertDialog.Builder(Act_Add_Transaction.this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_alert_account,null);
        final LinearLayout llDialogMain = layout.findViewById(R.id.llDialogMain_alert);

        TextView tvTitle = layout.findViewById(R.id.tvTitle_alert);
        TextView tvMessage = layout.findViewById(R.id.tvMessage_Allert);

        Button btnOk = layout.findViewById(R.id.btnOk_alert);

        tvTitle.setTypeface(font_yekan);
        tvMessage.setTypeface(font_yekan);
        btnOk.setTypeface(font_yekan);

        btnOk.setTextColor(getResources().getColor(R.color.default_galrebex_color));

        String str1 = getString(R.string.str1);
        String str2 = getString(R.string.str2);
        String str3 = getString(R.string.str3);

        tvTitle.setText("ثبت حساب پیش فرض");
        tvMessage.setText(str1  + " " + number + " " + str2 + " '" + accountTitle + "' " + str3);
        btnOk.setText(getString(R.string.str4));

        btnOk.setOnClickListener(v -> {
            this.Last_Mode_Save = Mode_Save;
            SaveTransaction(Last_Mode_Save);
            alertDialog.dismiss();
        });

        builder.setView(layout);
        builder.setOnKeyListener((dialogInterface, keyCode, event) -> {

            if(keyCode == KeyEvent.KEYCODE_BACK) {
                this.Last_Mode_Save = Mode_Save;
                SaveTransaction(Last_Mode_Save);
                alertDialog.dismiss();
            }
            return false;
        });

        alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * Shows a 24-hour TimePicker set to hour and minute. OK copies the picker values back and
     * redraws the time button; GetDate changes later, when setTimeGetDate runs at save or a date
     * is picked.
     */
    private void dialog_time() {

        AlertDialog.Builder builder = new AlertDialog.Builder(Act_Add_Transaction.this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_alert_time,null);
        final LinearLayout llDialogMain = layout.findViewById(R.id.llDialogMain_alert);

        TextView tvTitle = layout.findViewById(R.id.tvTitle_alert);
        final Button btnOk = layout.findViewById(R.id.btnOk_alert);
        Button btnCancel = layout.findViewById(R.id.btnCancel);
        TimePicker timePicker = layout.findViewById(R.id.timePicker);
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);

        tvTitle.setTypeface(font_yekan);
        btnOk.setTypeface(font_yekan);
        btnCancel.setTypeface(font_yekan);

        Drawable imgYes = getResources().getDrawable(R.drawable.img_btn_dlg_ok);
        Drawable imgNo = getResources().getDrawable(R.drawable.img_btn_dlg_cancel);

        imgYes.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.default_galrebex_color), PorterDuff.Mode.SRC_IN));
        btnOk.setTextColor(getResources().getColor(R.color.default_galrebex_color));
        btnCancel.setTextColor(getResources().getColor(R.color.dark_gray_budget));

        btnOk.setCompoundDrawablesWithIntrinsicBounds(null, null, imgYes, null);
        btnCancel.setCompoundDrawablesWithIntrinsicBounds(null, null, imgNo, null);

        String title ="ثبت ساعت";
        String Yes = "تایید";
        String No = "بستن";

        tvTitle.setText(title);
        btnOk.setText(Yes);
        btnCancel.setText(No);

        btnOk.setOnClickListener(v -> {
            hour = timePicker.getCurrentHour();
            minute = timePicker.getCurrentMinute();
            setHourMinute(hour, minute);
            alertDialog.dismiss();
        });

        btnCancel.setOnClickListener(v -> {
            alertDialog.dismiss();
        });

        builder.setView(layout);
        builder.setOnKeyListener((dialogInterface, keyCode, event) -> {

            if(keyCode == KeyEvent.KEYCODE_BACK) {
                alertDialog.dismiss();
            }
            return false;
        });

        alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * Two-pass finish: the first call runs CheckBudgetOverUse, which either finishes or shows
     * overuse dialogs; a call with FlagBudgetOveruse already set, from a dialog button, sets
     * result 1 and finishes for Mode_Save or only sets the result otherwise.
     */
    private void SaveTransaction(int Mode) {
        if (FlagBudgetOveruse) {
            if (Mode == Mode_Save) {
                setResult(1);
                finish();
                if (ModeDevice == MODE_PHONE) {
                    overridePendingTransition(R.anim.right_slide_in, R.anim.fade_out_to_back);

                } else if (ModeDevice == MODE_TABLET) {
                    overridePendingTransition(R.anim.fade_in_from_back, R.anim.fade_out_to_back);

                }
            } else {
                setResult(1);
            }
        } else {
            FlagBudgetOveruse = true;
            CheckBudgetOverUse(Mode);
        }
    }

    /**
     * For outcome forms, finds weekly and monthly budgets of the selected category and subcategory
     * whose amount is below the spending in the current period, and shows one dialog per period
     * with overuse. With none, it sets result 1 and finishes for Mode_Save. Other form kinds skip
     * the budget check.
     */
    private void CheckBudgetOverUse(int Mode) {
        Boolean chk = false;
        int intCountW = 0, intCountM = 0;

        String str_Amount = ServiceTools.ReturnMoneyFormat(txtAmount.getText().toString());
        if (Form_Mode == OUTCOME_TYPE) {
            List<HolderDate> lstAllWeek = new ArrayList<>();
            lstAllWeek.addAll(filterDate.getWeek());

            List<HolderDate> lstAllMonth = new ArrayList<>();
            lstAllMonth.addAll(filterDate.getMonth());

            // The last week and month entries from FilterDate give the period bounds; both lists
            // must be non-empty, since get(size - 1) throws on an empty list.
            long Week_S = lstAllWeek.get(lstAllWeek.size() - 1).getStartDate();
            long Week_E = lstAllWeek.get(lstAllWeek.size() - 1).getEndDate();

            long Month_S = lstAllMonth.get(lstAllMonth.size() - 1).getStartDate();
            long Month_E = lstAllMonth.get(lstAllMonth.size() - 1).getEndDate();

            long curentTime = GetDate.getTime();

            //count budget overuse in week
            if (curentTime > Week_S && curentTime < Week_E) {
                // Only a date strictly inside the week, ends excluded, is checked; budgets with
                // alarms for this week and filter are compared with the total spend for the same
                // filter.
                dba.open();

                BigInteger TotalCostWeek = BigInteger.valueOf(0);
                lstBuWeek = dba.getAllBudgetWithAlarm(Week_S, Week_E, 0, SelectedCategory, SelectedSubCategory);
                TotalCostWeek = dba.getSpend(Week_S, Week_E, SelectedCategory, SelectedSubCategory);

                dba.close();

                String Amount = "";
                for (int i = 0; i < lstBuWeek.size(); i++) {

                    Amount = lstBuWeek.get(i).getAmount();
                    //  Check Budget overuse
                    BigInteger AmountBudget = new BigInteger(Amount);
                    // A budget is overused when its amount is below the spend: 1000000 against
                    // 1200000 gives compareTo -1 and counts it; equal values do not. BigInteger
                    // throws NumberFormatException for an amount that is not a plain integer
                    // string.
                    if (AmountBudget.compareTo(TotalCostWeek) < 0) {
                        //  Budget in Weekly
                        chk = true;
                        intCountW = intCountW + 1;
                        intCountWeek.add(lstBuWeek.get(i).getId());
                    }
                }
            }

            //count budget overuse in month
            if (curentTime > Month_S && curentTime < Month_E) {
                // The month check works the same way with budget type 1 and the month bounds.
                dba.open();

                BigInteger TotalCostMonth = BigInteger.valueOf(0);
                lstBuMonth = dba.getAllBudgetWithAlarm(Month_S, Month_E, 1, SelectedCategory, SelectedSubCategory);

                TotalCostMonth = dba.getSpend(Month_S, Month_E, SelectedCategory, SelectedSubCategory);

                dba.close();

                for (int i = 0; i < lstBuMonth.size(); i++) {
                    String Amount = lstBuMonth.get(i).getAmount();

                    //  Check Budget overuse
                    BigInteger AmountBudget = new BigInteger(Amount);
                    if (AmountBudget.compareTo(TotalCostMonth) < 0) {
                        //  Budget in Montly
                        chk = true;
                        intCountM = intCountM + 1;
                        intCountMonth.add(lstBuMonth.get(i).getId());
                    }
                }
            }

        }

        // Both is set when week and month each have overuse, so the two dialogs coordinate which
        // one finishes the screen.
        if (chk) {
            Boolean Both = false;
            if (intCountM > 0 && intCountW > 0) {
                Both = true;
            }

            if (intCountM > 0) {
                showDeleteDialog(1,
                        getString(R.string.str_tab_monthly), intCountM, Both, llBox);
            }
            if (intCountW > 0) {
                showDeleteDialog(0,
                        getString(R.string.str_tab_weekly), intCountW, Both, llBox);
            }

        } else {
            // Without overuse the result is 1; only Mode_Save closes the screen, with the phone
            // closing animation.
            setResult(1);
            if (Mode == Mode_Save)
                finish();
            if (ModeDevice == MODE_PHONE) {
                overridePendingTransition(R.anim.fade_in_from_back, R.anim.slide_out_right);
            }

        }

    }

    /**
     * Turns off the alarm of each weekly budget whose id was collected as overused and writes it
     * back.
     */
    private void UpdateBudgetWeek() {
        dba.open();
        if (lstBuWeek.size() != 0) {
            for (int i = 0; i < lstBuWeek.size(); i++) {
                for (int j = 0; j < intCountWeek.size(); j++) {
                    if (lstBuWeek.get(i).getId() == intCountWeek.get(j)) {
                        lstBuWeek.get(i).setAlarmEnable(DISABLE);
                        dba.UpdateBudget(lstBuWeek.get(i));
                    }
                }
            }
        }
        dba.close();
    }

    /**
     * Sets DISABLE on the monthly budgets whose ids were collected; UpdateBudget runs inside the
     * inner loop, once per collected id for each budget in the list.
     */
    private void UpdateBudgetMonth() {
        dba.open();
        if (lstBuMonth.size() != 0) {
            for (int i = 0; i < lstBuMonth.size(); i++) {
                for (int j = 0; j < intCountMonth.size(); j++) {
                    if (lstBuMonth.get(i).getId() == intCountMonth.get(j)) {
                        lstBuMonth.get(i).setAlarmEnable(DISABLE);
                    }
                    dba.UpdateBudget(lstBuMonth.get(i));
                }
            }
        }
        dba.close();
    }

    /**
     * Phones fill the screen. Tablets in SMS mode show a centered box 650 dp high and 66.7 percent
     * of the width; other tablet launches size the popup from Height_Popup_Activity and
     * Width_Popup_Activity and place it next to the launch button through ServiceTools.
     */
    private void InitLayout() {
        if (ModeDevice == MODE_PHONE) {

            LinearLayout.LayoutParams cr_1 = (LinearLayout.LayoutParams) llMain
                    .getLayoutParams();
            cr_1.setMargins(0, 0, 0, 0);
            cr_1.height = LinearLayout.LayoutParams.MATCH_PARENT;
            cr_1.width = LinearLayout.LayoutParams.MATCH_PARENT;

        } else if (ModeDevice == MODE_TABLET) {
            if (Mode_2 == Mode_ReadSms) {
                llTransparent.setVisibility(View.VISIBLE);
                int Height_ = ReportUtils.dpToPX(this, 650);
                int Width_ = ReportUtils.getWidthPercent(Act_Add_Transaction.this, 66.7f);
                LinearLayout.LayoutParams paramsParent = new LinearLayout.LayoutParams(
                        Width_, Height_);
                paramsParent.setMargins(0, 0, 0, 0);
                llMain.setLayoutParams(paramsParent);
                llTransparent.setGravity(Gravity.CENTER);
                llMain.setGravity(Gravity.CENTER);
            } else {
                llTransparent.setVisibility(View.INVISIBLE);
                // hashmap_custom_layout must hold keys 1 to 4 here; a missing key gives null, and
                // unboxing it into an int throws NullPointerException.
                position_x_btn = hashmap_custom_layout.get(1);
                position_y_btn = hashmap_custom_layout.get(2);
                width_btn = hashmap_custom_layout.get(3);
                height_btn = hashmap_custom_layout.get(4);

                int heightOfActivity = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, Height_Popup_Activity,
                        getResources().getDisplayMetrics());
                int widthOfActivity = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, Width_Popup_Activity,
                        getResources().getDisplayMetrics());

                LinearLayout.LayoutParams cr_1 = (LinearLayout.LayoutParams) llMain
                        .getLayoutParams();

                cr_1.height = heightOfActivity;
                cr_1.width = widthOfActivity;

                llMain.setLayoutParams(cr_1);

                // ServiceTools picks the arrow side from the button position and the popup size,
                // and InitPopupActivity lays out the popup with it.
                int direction = ServiceTools.getDirectionArrow(mContext,
                        position_x_btn, position_y_btn, widthOfActivity,
                        heightOfActivity, width_btn, height_btn);


                ServiceTools.InitPopupActivity(mContext, llTransparent, llMain,
                        rvTitleBar, llBottom, widthOfActivity,
                        heightOfActivity, position_x_btn, position_y_btn,
                        width_btn, height_btn, direction);
            }
        }
    }

    /**
     * Asks a camera app to write into mFileTemp, passing the file Uri only when external storage
     * is mounted. Slot 1 uses REQUEST_CODE_TAKE_PICTURE and slot 2 uses 1004; with no camera app
     * the error is logged and nothing else happens.
     */
    private void TakePicture(int i) {

        Intent intent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);

        Uri mImageCaptureUri = null;
        String state = Environment.getExternalStorageState();

        try {
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                mImageCaptureUri = Uri.fromFile(mFileTemp);
            }

            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
            intent.putExtra("return-data", true);

            startActivityForResult(intent, i == 1 ? REQUEST_CODE_TAKE_PICTURE : 1004);

        } catch (ActivityNotFoundException e) {
            Log.d("", "cannot take picture", e);
        }
    }

    /**
     * Slot 1 uses 1003 and slot 2 uses REQUEST_CODE_GALLERY, the reverse of the camera pairing;
     * onActivityResult maps the codes back the same way.
     */
    private void OpenGallery(int i) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, i == 1 ? 1003 : REQUEST_CODE_GALLERY);
    }

    /**
     * Copies input to output in 1024-byte chunks until read returns -1; a 2500-byte stream is
     * written as 1024, 1024 and 452 bytes. Neither stream is closed here, so callers close them.
     */
    public static void copyStream(InputStream input, OutputStream output)
            throws IOException {
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    /**
     * Shows the overuse warning for one period, weekly for Type 0 and monthly for Type 1, with
     * Count in front of the message. OK leaves the alarms on; the other button turns off the
     * alarms of the overused budgets first. With Both set, only the monthly dialog finishes a
     * plain save.
     */
    public void showDeleteDialog(int Type, String str, int Count, boolean Both, View rootView) {
        android.app.AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(mContext, R.style.alertDialog));
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View layout = layoutInflater.inflate(R.layout.dialog_alert, null);
        LinearLayout llDialogMain = layout.findViewById(R.id.llDialogMain);
        TextView tvTitle = layout.findViewById(R.id.tvTitle);
        TextView tvMessage = layout.findViewById(R.id.tvMessage);
        Button btnOk = layout.findViewById(R.id.btnOk);
        Button btnCancel = layout.findViewById(R.id.btnCancel);

        // The template's %@ is replaced with the period name, and the count is put in front of it.
        String messgeTemp = getString(R.string.str_message_budget_overuse);
        String messge = "";
        if (Type == 0)
            messge = Count + " " + messgeTemp.replace("%@", getString(R.string.str_tab_weekly));
        else if (Type == 1)
            messge = Count + " " + messgeTemp.replace("%@", getString(R.string.str_tab_monthly));

        tvTitle.setTypeface(font_yekan);
        tvMessage.setTypeface(font_yekan);
        btnCancel.setTypeface(font_yekan);
        btnOk.setTypeface(font_yekan);

        tvTitle.setText(getString(R.string.str_title_budget));
        tvMessage.setText(messge);
        btnCancel.setVisibility(View.VISIBLE);
        btnOk.setText(getString(R.string.Ok));
        btnCancel.setText(getString(R.string.str_dialog_repeat_budget));

        Drawable imgYes = getResources().getDrawable(R.drawable.img_btn_dlg_ok);
        Drawable imgNo = getResources().getDrawable(R.drawable.img_btn_dlg_ok);

        imgYes.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.default_galrebex_color), PorterDuff.Mode.SRC_IN));
        btnOk.setTextColor(getResources().getColor(R.color.default_galrebex_color));
        btnCancel.setTextColor(getResources().getColor(R.color.default_galrebex_color));
        btnOk.setTextColor(getResources().getColor(R.color.default_galrebex_color));

        btnOk.setCompoundDrawablesWithIntrinsicBounds(null, null, imgYes, null);
        btnCancel.setCompoundDrawablesWithIntrinsicBounds(null, null, imgNo, null);

        builder.setView(layout);
        AlertDialog alertDialog_Overuse = builder.create();

        // Without Both, a plain save finishes through SaveTransaction, whose flag is now set, and
        // save-and-new just closes. With Both, the monthly dialog finishes a plain save and the
        // weekly one only closes.
        btnOk.setOnClickListener(v -> {
            if (!Both) {
                if (Last_Mode_Save == Mode_Save) {
                    SaveTransaction(Last_Mode_Save);
                } else if (Last_Mode_Save == Mode_SaveAndNew) {
                    alertDialog_Overuse.dismiss();
                }
            } else {
                if (Last_Mode_Save == Mode_Save) {
                    if (Type == 1) {
                        SaveTransaction(Last_Mode_Save);
                    } else {
                        alertDialog_Overuse.dismiss();
                    }
                } else if (Last_Mode_Save == Mode_SaveAndNew) {
                    alertDialog_Overuse.dismiss();
                }
            }

        });

        // Turns off the alarms of the collected budgets for this period, then follows the same
        // finish or close rules as OK.
        btnCancel.setOnClickListener(v -> {
            if (Type == 0) {
                UpdateBudgetWeek();
            } else if (Type == 1) {
                UpdateBudgetMonth();
            }

            if (!Both) {
                if (Last_Mode_Save == Mode_Save) {
                    SaveTransaction(Last_Mode_Save);

                } else if (Last_Mode_Save == Mode_SaveAndNew) {
                    alertDialog_Overuse.dismiss();
                }

            } else {
                if (Last_Mode_Save == Mode_Save) {
                    if (Type == 1) {
                        SaveTransaction(Last_Mode_Save);

                    } else {
                        alertDialog_Overuse.dismiss();
                    }
                } else if (Last_Mode_Save == Mode_SaveAndNew) {
                    alertDialog_Overuse.dismiss();
                }
            }
        });

        // On tablets the window width first follows rootView's measured width with a 0.6 dim;
        // setLayout further down replaces the width with getWidth_Dialog.
        if (ModeDevice == MODE_TABLET) {
            Window window = alertDialog_Overuse.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = rootView.getMeasuredWidth();
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.dimAmount = 0.6f;
            window.setAttributes(lp);
        }

        // Centers the dialog over llMain once both are measured. Example: llMain at x 200 and 800
        // wide with a 600-wide dialog gives x 200 + (400 - 300) = 300; y is centered the same way
        // and lifted by 12 dp.
        if (ModeDevice == MODE_TABLET) {
            final int[] xy = new int[2];
            llMain.getLocationOnScreen(xy);
            final int finalSourceX = xy[0];
            final int finalSourceY = xy[1];

            alertDialog_Overuse.getWindow().setGravity(Gravity.TOP | Gravity.LEFT);
            final WindowManager.LayoutParams params = alertDialog_Overuse.getWindow().getAttributes();

            llDialogMain.post(new Runnable() {

                @Override
                public void run() {
                    float offsetDpX = 12;
                    final int offsetX = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, offsetDpX, getResources().getDisplayMetrics());
                    float offsetDpY = 12;
                    final int offsetY = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, offsetDpY, getResources().getDisplayMetrics());

                    // center the dialog over the main layout
                    params.x = finalSourceX + (llMain.getMeasuredWidth() / 2 - llDialogMain.getMeasuredWidth() / 2);
                    params.y = finalSourceY - offsetY + (llMain.getMeasuredHeight() / 2 - llDialogMain.getMeasuredHeight() / 2);
                    alertDialog_Overuse.getWindow().setAttributes(params);
                }
            });
        }

        // The title feature and soft-input mode are set before show; the second setSoftInputMode
        // replaces the first and also keeps the keyboard hidden.
        alertDialog_Overuse.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog_Overuse.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        alertDialog_Overuse.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        if (ModeDevice == MODE_TABLET) {
            int width = getWidth_Dialog(mContext);
            alertDialog_Overuse.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        alertDialog_Overuse.setCanceledOnTouchOutside(false);
        alertDialog_Overuse.setCancelable(true);
        alertDialog_Overuse.show();
    }

    /**
     * Handles every child screen started by this activity: pictures, tags, date, calculator and
     * category. The switch and the following if-chain use distinct codes, so a result reaches one
     * branch.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Camera result: mFileTemp must still name the file CameraPicker created. The picture
            // is decoded and rotated through ServiceTools, then shown in slot 1 for
            // REQUEST_CODE_TAKE_PICTURE and slot 2 for 1004.
            case REQUEST_CODE_TAKE_PICTURE:
            case 1004:
                try {
                    Bitmap bitmap = ServiceTools.getBitmap(mContext, mFileTemp.getPath());
                    bitImage = ServiceTools.Rotate(mFileTemp.getPath(), bitmap);

                    FileOutputStream fileOutStream = null;
                    try {
                        fileOutStream = new FileOutputStream(mFileTemp);
                        // The rotated bitmap is written back over the same file as JPEG at quality
                        // 100, so the stored file matches what is shown.
                        bitImage.compress(Bitmap.CompressFormat.JPEG, 100, fileOutStream);

                        if (requestCode == REQUEST_CODE_TAKE_PICTURE) {
                            img_det_pic.setImageBitmap(bitImage);
                            ImagePath1 = TEMP_PHOTO_FILE_NAME;
                            ll_del_pic.setVisibility(View.VISIBLE);
                        } else {
                            img_det_pic2.setImageBitmap(bitImage);
                            ImagePath2 = TEMP_PHOTO_FILE_NAME;
                            ll_del_pic2.setVisibility(View.VISIBLE);
                        }
                        scroll_down();

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } finally {
                        if (fileOutStream != null) {
                            fileOutStream.close();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // Gallery result: code 1003 fills slot 1 and REQUEST_CODE_GALLERY fills slot 2,
            // matching OpenGallery.
            case REQUEST_CODE_GALLERY:
            case 1003:
                try {
                    // The picked content is copied into mFileTemp, so the slot refers to a file of
                    // its own; a missing data intent or unreadable Uri throws inside the try and
                    // is only logged, leaving the slot unchanged.
                    InputStream inputStream = getContentResolver()
                            .openInputStream(data.getData());
                    try {
                        FileOutputStream fileOutputStream = new FileOutputStream(
                                mFileTemp);
                        try {
                            copyStream(inputStream, fileOutputStream);
                        } finally {
                            fileOutputStream.close();
                        }
                    } finally {
                        inputStream.close();
                    }
                    Bitmap bitmap = ServiceTools.getBitmap(mContext, mFileTemp.getPath());

                    if (requestCode == 1003) {
                        img_det_pic.setImageBitmap(bitmap);
                        ImagePath1 = TEMP_PHOTO_FILE_NAME;
                        ll_del_pic.setVisibility(View.VISIBLE);
                    } else {
                        img_det_pic2.setImageBitmap(bitmap);
                        ImagePath2 = TEMP_PHOTO_FILE_NAME;
                        ll_del_pic2.setVisibility(View.VISIBLE);
                    }
                    scroll_down();
                } catch (Exception e) {
                    Log.e("", "Error while creating temp file", e);
                }
                break;

            // A null data intent, as after cancelling, keeps the current tags.
            case REQUEST_CODE_TAG:
                if (data != null) {
                    currentTags = new ArrayList<>(data.getParcelableArrayListExtra("selectedTags"));
                    showTags(currentTags);
                }
                break;

        }

        // The date screen returns Persian year, month and day; they are converted to a civil date,
        // copied into GetDate with the form's hour and minute, and written to the date button.
        if (requestCode == DATEPICKER_REQUEST_CODE) {

            if (data != null) {
                Bundle bundle = data.getExtras();
                int myYear = bundle.getInt("Year");
                int myMonth = bundle.getInt("Month");
                int myDay = bundle.getInt("MonthDay");

                PersianDate pDate_holod = new PersianDate(myYear, myMonth,
                        myDay);
                CivilDate cDate_milady = DateConverter
                        .persianToCivil(pDate_holod);

                btnDatePicker = findViewById(R.id.btnDatePicker);
                Calendar cal = Calendar.getInstance();

                cal = cDate_milady.getCalendar();

                GetDate.setTime(cal.getTimeInMillis());
                GetDate.setHours(hour);
                GetDate.setMinutes(minute);
                btnDatePicker.setText(new StringBuilder()
                        .append(PersianDate.weekDayName[cal
                                .get(Calendar.DAY_OF_WEEK)]).append(" ")
                        .append(pDate_holod.getDayOfMonth()).append(" ")
                        .append(pDate_holod.getMonthName()).append(" ")
                        .append(pDate_holod.getYear()));

                hour = cal.get(Calendar.HOUR);
                minute = cal.get(Calendar.MINUTE);
                setHourMinute(hour, minute);
            }

        } else if (requestCode == CALCULATOR_REQUEST_CODE) {

            if (resultCode == 1) {
                EditText editText_Amout = findViewById(R.id.txtAmount);

                Bundle bundle = data.getExtras();
                Float floatt_amount = bundle.getFloat(__Key_Calculator_SUM);
                long double_sum = 0;
                try {
                    double_sum = Math.round(Double.valueOf(floatt_amount));
                } catch (Exception ex) {
                    double_sum = 0;
                }
                editText_Amout.setText(String.valueOf(double_sum));
            }

        } else if (requestCode == CATEGORY_PICKER_REQUEST_CODE) {

            // A category pick clears the subcategory; a subcategory pick also looks up its parent
            // so both ids are set, and the button shows 'category > subcategory'.
            if (resultCode == RESULT_OK) {
                dba.open();

                if (data.getExtras().getInt(__Key_Category_Type) == IS_CAT) {// a category was picked
                    SelectedCategory = data.getExtras().getLong(
                            __Key_CategoryID);
                    SelectedSubCategory = -1;
                    Category Cat = dba.GetCategory(SelectedCategory);

                    btnCategoryPicker.setText(Cat.getName());
                } else {// a subcategory was picked
                    SelectedSubCategory = data.getExtras().getLong(
                            __Key_SubCategoryID);
                    SubCategory SubCat = dba.GetSubCategory(SelectedSubCategory);
                    Category Cat = dba.GetCategory(SubCat.getParent_Id());
                    SelectedCategory = Cat.getId();
                    btnCategoryPicker.setText(Cat.getName() + " > "
                            + SubCat.getName());
                }
                // With a known account and an empty amount, the amount of the last matching
                // transaction for this form mode, category, subcategory and account is offered,
                // selected and ready to overtype.
                if (AccountId > 0 && txtAmount != null && (txtAmount.getText() == null || txtAmount.getText().length() == 0)) {
                    Transaction t = dba.getLastTransaction(Form_Mode, SelectedCategory, SelectedSubCategory, AccountId);
                    if (t != null) {
                        txtAmount.setText(t.getAmount());
                        txtAmount.selectAll();
                        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (mgr != null) {
                            mgr.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                        }
                    }
                }
                dba.close();
            }

        }
    }

    /**
     * Inserts a comma before every third digit from the right after removing existing commas, so
     * running it on its own output changes nothing. Example: 123456 takes 456 then 123, giving
     * ',123,456', and the leading comma is removed to leave '123,456'; 1234567 gives '1,234,567'.
     * Empty input returns an empty string, and three characters or fewer are returned unchanged.
     */
    private String GetMoneyFormat(String myNum) {
        String result = "";

        if (!TextUtils.isEmpty(myNum)) {

            myNum = myNum.replace(",", "");
            if (myNum.length() > 3) {

                int temp_length = myNum.length();
                for (int i = 1; i <= myNum.length() / 3; i++) {
                    result = myNum.substring(
                            myNum.length() - (i * 3), temp_length)
                            + result;
                    if (temp_length > 0) {
                        result = "," + result;
                    }
                    temp_length = temp_length - 3;
                }
                result = myNum.substring(0, temp_length)
                        + result;
                //It is for removing starting commas
                if (result.startsWith(","))
                    result = result.substring(1, result.length());
            } else {
                result = myNum;
            }
        }

        return result;

    }

    /**
     * The action bar home button closes the form with the device's closing animation.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            if (ModeDevice == MODE_PHONE) {
                overridePendingTransition(R.anim.fade_in_from_back, R.anim.slide_out_right);
            } else if (ModeDevice == MODE_TABLET) {
                overridePendingTransition(R.anim.fade_in_from_back, R.anim.fade_out_to_back);
            }
        }
        return true;
    }

    /**
     * Keeps the category, the auto-open flag and FirstOpenActivity across recreation; everything
     * else is rebuilt or held in static fields.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(OPEN_CATEGORY_KEY, OpenActCategory);
        outState.putLong(SELECTED_CATEGORY_KEY, SelectedCategory);
        outState.putLong(SELECTED_SUB_CATEGORY_KEY, SelectedSubCategory);
        outState.putBoolean(FIRST_OPEN_ACT_KEY, FirstOpenActivity);
    }

    /**
     * Restores the same values; initViews also reads them from the bundle in onCreate.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        OpenActCategory = savedInstanceState.getBoolean(OPEN_CATEGORY_KEY);
        SelectedCategory = savedInstanceState.getLong(SELECTED_CATEGORY_KEY);
        SelectedSubCategory = savedInstanceState.getLong(SELECTED_SUB_CATEGORY_KEY);
        FirstOpenActivity = savedInstanceState.getBoolean(FIRST_OPEN_ACT_KEY);
    }

    /**
     * Replaces the launch-button geometry when the broadcast carries one, then re-runs InitLayout
     * with whatever map is current.
     */
    private BroadcastReceiver Receiver_Change_CustomeLayout = new BroadcastReceiver() {

        @Override
        public void onReceive(Context pContext, Intent intent) {

            Bundle bundle = intent.getExtras();

            if (intent.hasExtra(__Key_hashmap_custom_layout))
                hashmap_custom_layout = (HashMap<Integer, Integer>) bundle.getSerializable(__Key_hashmap_custom_layout);

            InitLayout();
        }
    };

    /**
     * Time of the last press on the calculator button, used by its touch listener.
     */
    long then = 0;

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * From the notification list the SMS choice dialog may still be open, so it is dismissed
     * before finishing.
     */
    @Override
    public void onBackPressed() {
        if (isNotificationList) {
            if (alertDialog != null)
                alertDialog.dismiss();
        }
        finish();

        if (ModeDevice == MODE_PHONE) {
            overridePendingTransition(R.anim.fade_in_from_back, R.anim.slide_out_right);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Deletes the files in the temporary image folder and unregisters the layout receiver.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        deleteTempImages();
        if (Receiver_Change_CustomeLayout != null)
            LocalBroadcastManager.getInstance(this).unregisterReceiver(
                    Receiver_Change_CustomeLayout);
    }

    /**
     * On return from location settings, saving turns on if a provider is now enabled, with the
     * one-time explanation shown if still pending; otherwise the switch is turned off. An
     * orientation change closes the venue dialog.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (IsOpenSettingGps) {

            GPSTracker gps = new GPSTracker(mContext);
            boolean isGPSEnabled = gps.isGPSEnabled();
            boolean isNetworkEnabled = gps.isNetworkEnabled();
            if (!isGPSEnabled && !isNetworkEnabled) {
                IsSaveLocation = false;
                toggleSaveLocation.setChecked(false);
            } else {
                if (!getPrefFlagLocationStatus()) {
                    DialogFragment dialog = DialogAlert
                            .NewInstance(llBox);
                    dialog.show(getSupportFragmentManager(), "");
                }
                IsSaveLocation = true;
                toggleSaveLocation.setChecked(true);
            }
            IsOpenSettingGps = false;
        }
        if (ServiceTools.getscrOrientation(getApplicationContext(), mActivity) != State_Orientation_Screen) {
            FoursqureApp.DismissDialog();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Creates the temporary folder if missing, then deletes each file in it; errors are ignored.
     */
    private void deleteTempImages() {
        try {
            File TEMP_DIR = DbExportImport.TEMP_DIRECTORY;
            if (!TEMP_DIR.exists()) {
                TEMP_DIR.mkdir();
            }
            File[] files = TEMP_DIR.listFiles();
            if (files != null && files.length > 0) {
                for (int i = 0; i < files.length; i++) {
                    File tempfile = files[i];
                    tempfile.delete();
                }
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Calendar callback: GetDate takes the picked day and keeps the form's hour and minute, and
     * the date button shows the Persian form of the day.
     */
    @Override
    public void OnClickPersianCalendar(long Time) {

        Calendar date_1 = Calendar.getInstance();
        date_1.setTimeInMillis(Time);
        CivilDate civilDate_1 = new CivilDate(date_1);
        PersianDate pDate_sh_1 = DateConverter
                .civilToPersian(civilDate_1);

        GetDate.setTime(date_1.getTimeInMillis());
        GetDate.setHours(hour);
        GetDate.setMinutes(minute);

        btnDatePicker.setText(new StringBuilder()
                .append(PersianDate.weekDayName[date_1
                        .get(Calendar.DAY_OF_WEEK)])
                .append(" ").append(pDate_sh_1.getDayOfMonth())
                .append(" ")
                .append(pDate_sh_1.getMonthName())
                .append(" ").append(pDate_sh_1.getYear()));
    }

    /**
     * Posts a full scroll to the bottom 100 ms later on the main thread, so the newly shown
     * picture or detail section is laid out before scrolling.
     */
    private void scroll_down() {
        final Handler handler = new Handler();
        runOnUiThread(new Runnable() {
            public void run() {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sc_main.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                }, 100);
            }
        });
    }

    /**
     * One-time explanation of location saving, with yes and no buttons stored as the location
     * preference.
     */
    public static class DialogAlert extends DialogFragment {

        /**
         * Static, so the latest NewInstance call sets the width source for every DialogAlert.
         */
        static View rootView;

        public static DialogAlert NewInstance(View mView) {
            DialogAlert f = new DialogAlert();
            rootView = mView;
            return f;
        }

        /**
         * On tablets the window width follows rootView's measured width.
         */
        @Override
        public void onStart() {
            super.onStart();
            if (ModeDevice == MODE_TABLET) {
                Window window = getDialog().getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.width = rootView.getMeasuredWidth();
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(lp);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

            getDialog().setCanceledOnTouchOutside(true);

            // Sets the flag preference as soon as the view is created, so callers that check
            // getPrefFlagLocationStatus do not show this dialog again.
            setPrefFlagLocationStatus(true);

            View v = ((LayoutInflater) getActivity().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.dialog_alert, null);

            TextView tvTitle = v.findViewById(R.id.tvTitle);
            TextView tvMessage = v.findViewById(R.id.tvMessage);
            Button btnOk = v.findViewById(R.id.btnOk);
            Button btnCancel = v.findViewById(R.id.btnCancel);
            LinearLayout llDialogMain = v.findViewById(R.id.llDialogMain);

            tvTitle.setTypeface(font_yekan);
            tvMessage.setTypeface(font_yekan);
            btnCancel.setTypeface(font_yekan);
            btnOk.setTypeface(font_yekan);

            btnCancel.setVisibility(View.VISIBLE);

            Drawable imgYes = getActivity().getResources().getDrawable(R.drawable.img_btn_dlg_ok);
            Drawable imgNo = getActivity().getResources().getDrawable(R.drawable.img_btn_dlg_cancel);

            imgYes.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.default_galrebex_color), PorterDuff.Mode.SRC_IN));
            btnOk.setTextColor(getResources().getColor(R.color.default_galrebex_color));
            btnCancel.setTextColor(getResources().getColor(R.color.dark_gray_budget));
            btnOk.setTextColor(getResources().getColor(R.color.default_galrebex_color));

            btnOk.setCompoundDrawablesWithIntrinsicBounds(null, null, imgYes, null);
            btnCancel.setCompoundDrawablesWithIntrinsicBounds(null, null, imgNo, null);

            String Message1 = getString(R.string.str_message_save_location1);
            String Message2 = getString(R.string.str_message_save_location2);

            tvTitle.setText(getString(R.string.str_save_location));
            tvMessage.setText(Message1 + "\n" + Message2);
            btnOk.setText(getString(R.string.yes));
            btnCancel.setText(getString(R.string.no));

            // Yes stores the preference that makes init start with the switch on; no stores the
            // opposite.
            btnOk.setOnClickListener(v1 -> {
                setPrefLocationStatus(true);
                dismiss();
            });

            btnCancel.setOnClickListener(v2 -> {
                setPrefLocationStatus(false);
                dismiss();
            });
            // Centers the dialog over llMain the same way as showDeleteDialog: half the width
            // difference across, half the height difference down, minus 12 dp.
            if (ModeDevice == MODE_TABLET) {
                final int[] xy = new int[2];
                llMain.getLocationOnScreen(xy);
                final int finalSourceX = xy[0];
                final int finalSourceY = xy[1];

                getDialog().getWindow().setGravity(Gravity.TOP | Gravity.LEFT);
                final WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();

                llDialogMain.post(new Runnable() {

                    @Override
                    public void run() {
                        float offsetDpX = 12;
                        final int offsetX = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, offsetDpX, getResources().getDisplayMetrics());
                        float offsetDpY = 12;
                        final int offsetY = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, offsetDpY, getResources().getDisplayMetrics());

                        params.x = finalSourceX + (llMain.getMeasuredWidth() / 2 - llDialogMain.getMeasuredWidth() / 2);
                        params.y = finalSourceY - offsetY + (llMain.getMeasuredHeight() / 2 - llDialogMain.getMeasuredHeight() / 2);
                        getDialog().getWindow().setAttributes(params);
                    }
                });
            }
            return v;
        }

        /**
         * Dismissing on pause with dismissAllowingStateLoss avoids IllegalStateException when
         * state has already been saved.
         */
        @Override
        public void onPause() {
            super.onPause();
            dismissAllowingStateLoss();
        }
    }

    /**
     * Shown when both location providers are off; offers the system location settings or gives up
     * on saving locations.
     */
    public static class DialogAlertLocation extends DialogFragment {

        View rootView;

        public DialogAlertLocation(View mView) {
            rootView = mView;
        }

        @Override
        public void onStart() {
            super.onStart();
            if (ModeDevice == MODE_TABLET) {
                Window window = getDialog().getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.width = rootView.getMeasuredWidth();
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(lp);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

            getDialog().setCanceledOnTouchOutside(true);

            View v = ((LayoutInflater) getActivity().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.dialog_alert, null);

            TextView tvTitle = v.findViewById(R.id.tvTitle);
            TextView tvMessage = v.findViewById(R.id.tvMessage);
            Button btnOk = v.findViewById(R.id.btnOk);
            Button btnCancel = v.findViewById(R.id.btnCancel);
            LinearLayout llDialogMain = v.findViewById(R.id.llDialogMain);

            tvTitle.setTypeface(font_yekan);
            tvMessage.setTypeface(font_yekan);
            btnCancel.setTypeface(font_yekan);
            btnOk.setTypeface(font_yekan);

            tvTitle.setText(getString(R.string.str_title_message));
            tvMessage.setText(getString(R.string.str_message_alert_location));

            btnCancel.setVisibility(View.VISIBLE);
            btnOk.setText(getString(R.string.str_setting));
            btnCancel.setText(getString(R.string.str_dialog_repeat_budget));

            Drawable imgYes = getActivity().getResources().getDrawable(R.drawable.img_btn_dlg_ok);
            Drawable imgNo = getActivity().getResources().getDrawable(R.drawable.img_btn_dlg_cancel);

            imgYes.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.default_galrebex_color), PorterDuff.Mode.SRC_IN));
            btnOk.setTextColor(getResources().getColor(R.color.default_galrebex_color));
            btnCancel.setTextColor(getResources().getColor(R.color.dark_gray_budget));
            btnOk.setTextColor(getResources().getColor(R.color.default_galrebex_color));

            btnOk.setCompoundDrawablesWithIntrinsicBounds(null, null, imgYes, null);
            btnCancel.setCompoundDrawablesWithIntrinsicBounds(null, null, imgNo, null);

            // Setting IsOpenSettingGps before leaving makes onResume recheck the providers on
            // return and stops onDismiss from checking now.
            btnOk.setOnClickListener(v1 -> {
                IsOpenSettingGps = true;
                Intent intent = new Intent(
                        Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
                dismiss();
            });

            // Gives up: switch off, saving off, and both location preferences cleared so the
            // explanation can show again later.
            btnCancel.setOnClickListener(v12 -> {
                toggleSaveLocation.setChecked(false);
                IsSaveLocation = false;
                BaseActivity.setPrefLocationStatus(false);
                BaseActivity.setPrefFlagLocationStatus(false);
                dismiss();
            });
            if (ModeDevice == MODE_TABLET) {
                final int[] xy = new int[2];
                llMain.getLocationOnScreen(xy);
                final int finalSourceX = xy[0];
                final int finalSourceY = xy[1];

                getDialog().getWindow().setGravity(Gravity.TOP | Gravity.LEFT);
                final WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();

                if (ModeDevice == MODE_TABLET) {
                    llDialogMain.post(new Runnable() {

                        @Override
                        public void run() {
                            float offsetDpX = 12;
                            final int offsetX = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, offsetDpX, getResources().getDisplayMetrics());
                            float offsetDpY = 12;
                            final int offsetY = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, offsetDpY, getResources().getDisplayMetrics());

                            params.x = finalSourceX + (llMain.getMeasuredWidth() / 2 - llDialogMain.getMeasuredWidth() / 2);
                            params.y = finalSourceY - offsetY + (llMain.getMeasuredHeight() / 2 - llDialogMain.getMeasuredHeight() / 2);
                            getDialog().getWindow().setAttributes(params);
                        }
                    });
                }
            }
            return v;
        }

        @Override
        public void onPause() {
            super.onPause();
            dismissAllowingStateLoss();
        }

        /**
         * When the user did not go to settings, providers are checked again as the dialog closes:
         * still off turns the switch off, otherwise saving turns on with the explanation shown if
         * still pending.
         */
        @Override
        public void onDismiss(DialogInterface dialog) {
            if (!IsOpenSettingGps) {
                GPSTracker gps = new GPSTracker(getActivity());
                boolean isGPSEnabled = gps.isGPSEnabled();
                boolean isNetworkEnabled = gps.isNetworkEnabled();
                if (!isGPSEnabled && !isNetworkEnabled) {
                    IsSaveLocation = false;
                    toggleSaveLocation.setChecked(false);
                } else {
                    if (!BaseActivity.getPrefFlagLocationStatus()) {
                        DialogFragment dialog1 = DialogAlert
                                .NewInstance(llBox);
                        dialog1.setRetainInstance(true);
                        dialog1.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog_No_Border);
                        dialog1.show(getChildFragmentManager(), "");
                    }
                    IsSaveLocation = true;
                    toggleSaveLocation.setChecked(true);
                }
            }
            super.onDismiss(dialog);
        }
    }


    /**
     * Resumes the action that asked for each permission, but only when the first result is a
     * grant; a denial does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case CameraPermision:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    CameraPicker(Image1Or2);
                }
                break;
            case GalleryPermision:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    GalleryPicker(Image1Or2);
                }
                break;
            case LocationPermision_2:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    StartActMap();
                }
                break;
            case LocationPermision:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    DialogCheckLocationSetting();
                }
                break;
            default:
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Spinner adapter that shows each Account's name in font_yekan, for both the closed spinner
     * and its drop-down; it keeps the given list as items.
     */
    private class AccountsDefaultArrayAdapter extends ArrayAdapter<Account> {

        List<Account> items = new ArrayList<>();

        public AccountsDefaultArrayAdapter(Activity context, int resource,
                                           List<Account> List_) {
            super(context, R.layout.simple_spinner_item, List_);
            items = List_;
        }

        /**
         * The base view is reused and its text replaced with the account name, since Account has
         * no name-only toString.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = super.getView(position, convertView, parent);

            ((TextView) v.findViewById(android.R.id.text1))
                    .setText(items.get(position).getName().toString());
            ((TextView) v.findViewById(android.R.id.text1))
                    .setTypeface(BaseActivity.font_yekan);

            return v;
        }

        @Override
        public View getDropDownView(int position, View convertView,
                                    ViewGroup parent) {

            // Reuses the recycled row when there is one and inflates simple_spinner_item
            // otherwise.
            View v = convertView;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.simple_spinner_item, null);
            }

            ((TextView) v.findViewById(android.R.id.text1))
                    .setText(items.get(position).getName().toString());
            ((TextView) v.findViewById(android.R.id.text1))
                    .setTypeface(BaseActivity.font_yekan);

            return v;
        }
    }

}
