/*
 * Lets the user create a new account or edit an existing one, of bank, cash or person kind, and
 * stores it through DbAdapter. Spinner listeners and text watchers copy every edit into the static
 * account object, which outlives the activity instance, so FillView can rebuild the form from it
 * after recreation while only the FirstOpenActivity flag goes into the saved state. On save the
 * widgets are read again into acc, the free-user limit is checked, and AddAccount or UpdateAccount
 * runs before the activity finishes and setDefaultValue resets the static state. Phones get a
 * full-screen form; tablets get a popup placed from the custom-layout map, and side screens return
 * icons and contacts through activity results.
 */
package com.galrebex.accounting;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galrebex.accounting.common.Account;
import com.galrebex.accounting.common.ServiceTools;
import com.galrebex.accounting.storage.DbAdapter;
import com.galrebex.accounting.util.Keys;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

public class Act_Add_Account extends BaseActivity {

    /**
     * Static, so a value read from one launch's extras stays for later instances; onCreate
     * overwrites it only when the intent carries extras, and the icon defaults, the database load
     * and the save path all branch on it being Mode_New or Mode_Edit.
     */
    public static int Mode = Mode_New;
    //region controls
    private EditText txtName, txtDescription,
            txtCardNumber, txtAccountNumber, txtShebaNumber , txtPosition;
    /**
     * Request code for the icon picker; onActivityResult reads the Type and Value extras of its
     * result.
     */
    private static int REQUEST_ADD_ICON = 1;
    /**
     * Request code for the system contact picker; the Uri in its result is queried for name, email
     * and phone numbers.
     */
    private static int REQUEST_PICK_CONTACT = 2;
    private Spinner spnType, spnAccountBankType , spnPersonType;
    private ImageView imgIcon, btnDelete;
    //endregion

    private EditText txtOpeningAmount;
    /**
     * Bank spinner of the person panel; its position is stored with setBank.
     */
    private Spinner spnBankType;
    private EditText tvMobile, tvTel, tvEmail, tvBranch, tvStartDate;
    /**
     * Person-panel copies of the card, account and sheba numbers; the watchers and the save path
     * write them to the same account properties as the bank-panel fields.
     */
    private EditText tvPAccountNumber, tvPCardNumber, tvPShaba;

    /**
     * MODE_PHONE or MODE_TABLET from resources; it picks the layout path in Init and InitLayout
     * and whether child screens get the popup extras.
     */
    private int ModeDevice;
    private int ModeTablet;
    private Context mContext;
    private LinearLayout llMain, llTransparent, llBottom;
    private RelativeLayout rvTitleBar;
    private TextView tvTitle;
    private ImageButton btnClose;
    /**
     * Popup geometry sent by the caller or by the custom_layout broadcast; the tablet path of
     * InitLayout reads keys 1 to 4 as source X, Y, width and height, and a missing key would fail
     * when unboxed to int.
     */
    @SuppressLint("UseSparseArrays")
    private HashMap<Integer, Integer> hashmap_custom_layout = new HashMap<>();
    private int ACTIVATION_WIZARD_REQUEST_CODE = 7;

    private CheckBox chbFavorite;
    private LinearLayout AccountDetailPanel, AccountDetailPerson, llMoreOption;
    private ImageButton btnAddContact;
    private long AccountId = 0;
    private int AccountType = 0;
    /**
     * FirstLoadPersonType lets the person-type listener ignore its first callback, which reports
     * the selection FillView made rather than a user choice.
     */
    private Boolean FirstLoad = true, FirstLoadPersonType = true;
    /**
     * Pager index from the calling screen, or -1 when none was passed; the end of onCreate maps 0,
     * 1 and 2 to a preset account type.
     */
    private int currentPager = -1;

    /**
     * Target of the save button: filled field by field from the widgets just before AddAccount or
     * UpdateAccount, separate from the live-edit state in account.
     */
    private Account acc = new Account();

    /**
     * Set when the intent carries the transparent key; it hides the action bar.
     */
    private boolean ResultTransparent = false;
    /**
     * Set by the first-popup key; on tablets it selects the close icon and shadow background
     * instead of the back icon.
     */
    private boolean FirstPopupActivity = false;
    public static String FIRST_OPEN_ACT_KEY = "FirstOpenAct";
    /**
     * True until the first FillView of this screen; once false, onCreate skips the database load
     * and InitLayout so the static account keeps the user's unsaved edits.
     */
    public Boolean FirstOpenActivity = true;

    /**
     * Number of accounts a non-activated user may hold; reaching it blocks only new accounts,
     * never edits.
     */
    private static int NUMBER_OF_ACCOUNTS_FOR_FREE_USERS = 3;

    /**
     * Column and Uri names from the platform contacts provider, used only by the contact-pick
     * branch of onActivityResult.
     */
    private final static String EMAIL = ContactsContract.CommonDataKinds.Email.DATA;
    private final static String PNUMBER = ContactsContract.CommonDataKinds.Phone.NUMBER;
    private final static String PTYPE = ContactsContract.CommonDataKinds.Phone.TYPE;
    private final static String DNAME = ContactsContract.Contacts.DISPLAY_NAME;
    private final static String HPN = ContactsContract.Contacts.HAS_PHONE_NUMBER;
    private final static String PID = ContactsContract.CommonDataKinds.Phone.CONTACT_ID;
    private final static String EID = ContactsContract.CommonDataKinds.Email.CONTACT_ID;
    private final static String CID = ContactsContract.Contacts._ID;
    private final static Uri URI = ContactsContract.Contacts.CONTENT_URI;
    private final static Uri PURI = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
    private final static Uri EURI = ContactsContract.CommonDataKinds.Email.CONTENT_URI;
    /**
     * Values compared against the Phone.TYPE column; the contact handler takes the first row of
     * each of these two types.
     */
    private final static int PHOME = 1;
    private final static int PMOBILE = 2;
    /**
     * Working copy of the account on screen. Being static, it survives activity recreation while
     * the process lives; listeners write into it on every change, FillView reads from it, and
     * setDefaultValue replaces it with a fresh Account whenever the screen is left.
     */
    private static Account account = new Account();
    /**
     * Selected person-type position, static for the same reason so FillView can restore it after
     * recreation; 0 and 1 follow the sign of the opening amount and 2 means a zero balance.
     */
    private static int PositionPersonType = 0;

    /**
     * Builds the screen in a fixed order: device mode, content view, intent extras, view lookup,
     * popup geometry, listeners, account data through FillView, then text watchers and button
     * handlers; each step uses fields set by the ones before it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Kept for InitLayout, which passes it to ServiceTools.
        mContext = this;
        super.onCreate(savedInstanceState);

        // Phones and smaller tablets are locked to portrait, large tablets keep free rotation;
        // ModeDevice later chooses between the full-screen and popup layouts.
        if (!getResources().getBoolean(R.bool.isTablet))// PHONE
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            ModeDevice = MODE_PHONE;
        } else {
            ModeDevice = MODE_TABLET;
            if (getResources().getBoolean(R.bool.isSmallerTablet))// SMALL TABLET
            {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                ModeTablet = SMALL_TABLET;
            } else {
                ModeTablet = LARGE_TABLET;
            }
        }
        // After the layout is inflated, a local receiver for the custom_layout action is
        // registered so a new popup geometry can move the form while it is open; onDestroy
        // unregisters it.
        setContentView(R.layout.add_account);
        //region registerLocalReceiver Change CustomeLayout
        LocalBroadcastManager.getInstance(this).registerReceiver(Receiver_Change_CustomeLayout, new IntentFilter("custom_layout"));
        //endregion

        Bundle extras = getIntent().getExtras();
        // Without extras, Mode keeps whatever the previous instance left in the static field.
        if (extras != null) {
            // Bundle.getInt yields 0 when the key is absent.
            Mode = extras.getInt(__Key_Mode);
            if (getIntent().hasExtra(BaseActivity.__Key_TRANSPARENT)) {
                ResultTransparent = true;
            }
            if (getIntent().hasExtra(BaseActivity.__Key_First_popup_Activity)) {
                FirstPopupActivity = true;
            }
            // The caller's geometry map replaces the empty default; the tablet path of InitLayout
            // depends on it.
            if (getIntent().hasExtra(__Key_hashmap_custom_layout)) {
                hashmap_custom_layout = (HashMap<Integer, Integer>) extras.getSerializable(__Key_hashmap_custom_layout);
            }
            if(extras.containsKey(Keys.ActMainSelectedPager.name()))
                currentPager = extras.getInt(Keys.ActMainSelectedPager.name());
        }
        // After recreation this flag tells the rest of onCreate that the static account already
        // holds the user's edits.
        if (null != savedInstanceState) {
            FirstOpenActivity = savedInstanceState.getBoolean(FIRST_OPEN_ACT_KEY);
        }

        // Init must come first: every later step dereferences the views it looks up.
        Init();

        // Geometry is applied only on the first open; the broadcast receiver can still re-run it
        // later.
        if (FirstOpenActivity) {
            InitLayout();
        }

        // Transparent launches hide the action bar entirely; the others get a custom title view
        // set in the app font at size 19.
        if (!ResultTransparent) {
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            // apply custom font
            View v = getLayoutInflater().inflate(R.layout.actionbar_title, null);
            v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT,
                    1.0f));
            TextView title = (TextView) v.findViewById(R.id.actionbar_title);
            title.setText(getString(R.string.PageTitle_Account));
            title.setTextSize(19);
            title.setTypeface(BaseActivity.font_yekan);
            getSupportActionBar().setCustomView(v);
        } else {
            getSupportActionBar().hide();
        }
        // Switching the account type toggles the panels: bank shows the bank detail panel, person
        // shows the person-type spinner, contact button, extra options and person details, and
        // cash hides both detail panels. The bank and person panels have separate number fields
        // but account holds one card, account and sheba number, so the visible panel's values are
        // copied into account on each switch.
        spnType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The tag holds the icon type set by FillView or the new-mode setup; it has to be
                // set before the first selection callback, or this parse throws.
                int tag = Integer.valueOf(imgIcon.getTag().toString());
                account.setType(position);
                if (position != ACCOUNT_TYPE_PERSON)//bank and cash
                {
                    spnPersonType.setVisibility(View.INVISIBLE);
                    txtOpeningAmount.setEnabled(true);
                    llMoreOption.setVisibility(View.GONE);
                    btnAddContact.setVisibility(View.GONE);
                    AccountDetailPerson.setVisibility(View.GONE);

                    if (position == ACCOUNT_TYPE_BANK) {
                        AccountDetailPanel.setVisibility(View.VISIBLE);
                        //edit mode
                        if (Mode == Mode_Edit) {
                            // Edit mode decides from the stored icon type and new mode from the
                            // view tag; in both a default icon resets the image to the empty
                            // placeholder.
                            if (account.getTypeIcon() == DEFAULT_ICON) {
                                imgIcon.setImageResource(R.drawable.img_empty_image);
                            }
                        }
                        // new mode
                        if (Mode == Mode_New && tag == DEFAULT_ICON) {
                            imgIcon.setImageResource(R.drawable.img_empty_image);
                        }
                        // The bank panel's numbers replace any values the person panel wrote into
                        // account earlier.
                        account.setShebaNumber(txtShebaNumber.getText().toString());
                        account.setCardNumber(txtCardNumber.getText().toString());
                        account.setAccountNumber(txtAccountNumber.getText().toString());
                    } else {
                        AccountDetailPanel.setVisibility(View.GONE);
                        //edit mode
                        if (Mode == Mode_Edit) {
                            if (account.getTypeIcon() == DEFAULT_ICON) {
                                imgIcon.setImageResource(R.drawable.img_empty_image);
                            }
                        }
                        // new mode
                        if (Mode == Mode_New && tag == DEFAULT_ICON) {
                            imgIcon.setImageResource(R.drawable.img_empty_image);
                        }
                    }
                } else {//person
                    spnPersonType.setVisibility(View.VISIBLE);

                    AccountDetailPanel.setVisibility(View.GONE);
                    llMoreOption.setVisibility(View.VISIBLE);
                    btnAddContact.setVisibility(View.VISIBLE);
                    AccountDetailPerson.setVisibility(View.VISIBLE);
                    //edit mode
                    if (Mode == Mode_Edit) {
                        if (account.getTypeIcon() == DEFAULT_ICON) {
                            imgIcon.setImageResource(R.drawable.img_empty_image);
                        }
                    }
                    // new mode
                    if (Mode == Mode_New && tag == DEFAULT_ICON) {
                        imgIcon.setImageResource(R.drawable.img_empty_image);
                    }
                    // Person type 2 stands for no opening balance, so the amount is forced to 0
                    // and locked.
                    if (spnPersonType.getSelectedItemPosition() == 2) {
                        txtOpeningAmount.setText("0");
                        txtOpeningAmount.setEnabled(false);
                    }
                    // The person panel's numbers replace any values the bank panel wrote into
                    // account earlier.
                    account.setShebaNumber(tvPShaba.getText().toString());
                    account.setCardNumber(tvPCardNumber.getText().toString());
                    account.setAccountNumber(tvPAccountNumber.getText().toString());
                }
                if (!FirstLoad) {
                    txtOpeningAmount.setText("");
                    FirstLoad = false;
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Records the person type in the static PositionPersonType and locks the amount at 0 for
        // position 2. The first callback is skipped because it reports FillView's own selection,
        // which already set the field's enabled state.
        spnPersonType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (!FirstLoadPersonType) {
                    PositionPersonType = position;
                    if (position != 2) {
                        txtOpeningAmount.setEnabled(true);
                    } else if (position == 2) {
                        txtOpeningAmount.setEnabled(false);
                        txtOpeningAmount.setText("0");
                    }
                }
                FirstLoadPersonType = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Both bank spinners write their position straight into account, which FillView reselects
        // from after recreation.
        spnAccountBankType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                account.setAccountBankType(position);

            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spnBankType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                account.setBank(position);

            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Only the first open initialises account: new mode takes the type from extras with a
        // default icon and empty icon value, edit mode reads the stored row for the id extra. On
        // recreation the static account already holds the edits and is left alone.
        if (FirstOpenActivity) {
            if (Mode == Mode_New) {
                AccountType = extras.getInt(__Key_Account_Type);
                ((ImageView) btnDelete).setVisibility(View.INVISIBLE);
                imgIcon.setTag(DEFAULT_ICON);
                account.setTypeIcon(DEFAULT_ICON);
                account.setIcon("");
                account.setType(AccountType);
            }
            if (Mode == Mode_Edit) {
                // The database is opened and closed around this single read.
                AccountId = extras.getLong(__Key_Id);
                DbAdapter db = new DbAdapter(this);
                db.open();
                account = db.GetAccount(AccountId);
                db.close();
            }
        }
        // Runs on every creation, copying account into the widgets.
        FillView();

        if (FirstOpenActivity) {
            FirstOpenActivity = false;
        }


        // Watchers are attached after FillView, so the values it writes into the fields do not
        // pass through them.
        setTextChanged();

        ImageButton btnSave = (ImageButton) findViewById(R.id.btn_Save);
        // Save path: requires a non-blank name, applies the free-user limit, then builds acc from
        // the widgets rather than from account and inserts or updates it.
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!txtName.getText().toString().trim().equals("")) {
                    DbAdapter db = new DbAdapter(Act_Add_Account.this);
                    db.open();
                    boolean flag = true;
                    RefreshSharedPreferences();
                    // When the app is not activated and the stored accounts already number
                    // NUMBER_OF_ACCOUNTS_FOR_FREE_USERS or more, a new account is refused and the
                    // activation wizard opens instead, as a popup on tablets. Example: three
                    // stored accounts in Mode_New give flag false; the same count in Mode_Edit
                    // leaves flag true and the edit is saved.
                    if (!ActivationStatus()) {
                        ArrayList<Account> lstAccounts = new ArrayList<>();
                        lstAccounts = db.GetAllAccounts();
                        if (lstAccounts.size() < NUMBER_OF_ACCOUNTS_FOR_FREE_USERS) {
                            flag = true;
                        } else {
                            if (Mode == Mode_New) {
                                flag = false;
                                final Intent ActivationWizard_intent = new Intent(getApplicationContext(), Act_Activation_Wizard.class);
                                ActivationWizard_intent.putExtra(__Key_Type, 0);
                                if (ModeDevice == MODE_TABLET) {
                                    ActivationWizard_intent.putExtra(BaseActivity.__Key_TRANSPARENT, true);
                                    ActivationWizard_intent.putExtra(BaseActivity.__Key_First_popup_Activity, true);
                                }
                                startActivityForResult(ActivationWizard_intent, ACTIVATION_WIZARD_REQUEST_CODE);
                                setPendingTransition(type_start_both_anim);
                            }
                        }
                    }
                    if (Mode == Mode_New && flag) {
                        acc.setName(txtName.getText().toString());
                        acc.setDescription(txtDescription.getText().toString());
                        acc.setTypeIcon(account.getTypeIcon());
                        acc.setIcon(account.getIcon());
                        long amount = 0;
                        // Commas from the money format are stripped before parsing, so "1,500"
                        // becomes 1500; text that still fails to parse leaves 0.
                        if (!txtOpeningAmount.getText().toString().trim().equals("")) {
                            try {
                                amount = Long.valueOf(txtOpeningAmount.getText().toString().replace(",", ""));
                            } catch (Exception e) {
                            }
                        }
                        // Type position 2 with person type 1 stores the balance as negative, so
                        // 1500 becomes -1500; FillView turns it back into a positive value with
                        // person type 1 when loading.
                        if (spnType.getSelectedItemPosition() == 2 && spnPersonType.getSelectedItemPosition() == 1) //bastankar x -1
                        {
                            amount = amount * (-1);
                        }

                        // The same value seeds both the opening amount and the current amount.
                        acc.setOpeningAmount(String.valueOf(amount));
                        acc.setAmount(String.valueOf(amount));
                        int position = 0;
                        if (!txtPosition.getText().toString().trim().equals("")) {
                            position = Integer.parseInt(txtPosition.getText().toString());
                        }
                        acc.setPosition(position);
                        acc.setType((int) spnType.getSelectedItemPosition());
                        int favorite = 0;
                        if (chbFavorite.isChecked()) {
                            favorite = 1;
                        }
                        acc.setFavorite(favorite);
                        acc.setDisabled(0);
                        int accountType = spnType.getSelectedItemPosition();
                        if (accountType == ACCOUNT_TYPE_BANK) {
                            acc.setCardNumber(txtCardNumber.getText().toString());
                            acc.setAccountNumber(txtAccountNumber.getText().toString());
                            acc.setShebaNumber(txtShebaNumber.getText().toString());
                            acc.setAccountBankType(spnAccountBankType.getSelectedItemPosition());
                            acc.setBranch(tvBranch.getText().toString());
                            acc.setStartDate(tvStartDate.getText().toString());
                        } else if (accountType == ACCOUNT_TYPE_PERSON) {
                            acc.setMobile(tvMobile.getText().toString());
                            acc.setTelephone(tvTel.getText().toString());
                            acc.setEmail(tvEmail.getText().toString());

                            acc.setAccountNumber(tvPAccountNumber.getText().toString());
                            acc.setShebaNumber(tvPShaba.getText().toString());
                            acc.setCardNumber(tvPCardNumber.getText().toString());
                            acc.setBank(spnBankType.getSelectedItemPosition());
                        }

                        // Any position typed above is replaced here: a new account always goes
                        // after the highest stored position, so a maximum of 4 gives 5.
                        acc.setPosition(db.getMax("accounts", "position") + 1);
                        if (accountType == ACCOUNT_TYPE_BANK) {
                            // A bank account whose icon type is -1 gets an icon picked by matching
                            // its name against bank titles.
                            if (acc.getTypeIcon() == -1) {
                                String bankName = txtName.getText().toString().trim();
                                addIconIfNameContainsBankName(bankName, acc);
                            }
                        }
                        db.AddAccount(acc, ADD_ACCOUNT_AUTO);
                        db.close();
                        // RESULT_FIRST_USER tells the caller an account was written;
                        // setDefaultValue follows finish so the static state does not carry into
                        // the next launch.
                        setResult(RESULT_FIRST_USER);
                        Act_Add_Account.this.finish();
                        setDefaultValue();
                        setPendingTransition(type_back_left_to_right_just_phone);
                    } else {
                        // Edit keeps the original id and icon, and the position held in account
                        // when the position field is blank.
                        if (Mode == Mode_Edit) {
                            acc.setId(account.getId());
                            acc.setTypeIcon(account.getTypeIcon());
                            acc.setIcon(account.getIcon());
                            acc.setName(txtName.getText().toString());
                            acc.setDescription(txtDescription.getText().toString());
                            long amount = 0;
                            if (!txtOpeningAmount.getText().toString().trim().equals("")) {
                                try {
                                    amount = Long.valueOf(txtOpeningAmount.getText().toString().replace(",", ""));
                                } catch (Exception e) {
                                }
                            }
                            if (spnType.getSelectedItemPosition() == 2 && spnPersonType.getSelectedItemPosition() == 1) {
                                amount = amount * (-1);
                            }
                            acc.setOpeningAmount(String.valueOf(amount));
                            acc.setAmount(String.valueOf(amount));
                            int position = account.getPosition();
                            if (!txtPosition.getText().toString().trim().equals("")) {
                                position = Integer.parseInt(txtPosition.getText().toString());
                            }
                            acc.setPosition(position);
                            acc.setType((int) spnType.getSelectedItemPosition());
                            int favorite = 0;
                            if (chbFavorite.isChecked()) {
                                favorite = 1;
                            }
                            acc.setFavorite(favorite);
                            acc.setDisabled(0);

                            int accountType = spnType.getSelectedItemPosition();
                            // Each type first clears the fields belonging to the other types, so
                            // an account changed from person to bank, for example, drops its
                            // contact data, then fills its own fields from the visible panel.
                            if (accountType == ACCOUNT_TYPE_BANK) {
                                acc.setAccountNumber("");
                                acc.setCardNumber("");
                                acc.setShebaNumber("");

                                acc.setMobile("");
                                acc.setEmail("");
                                acc.setTelephone("");
                                acc.setBank(0);
                                //
                                acc.setAccountBankType(spnAccountBankType.getSelectedItemPosition());
                                acc.setAccountNumber(txtAccountNumber.getText().toString());
                                acc.setCardNumber(txtCardNumber.getText().toString());
                                acc.setShebaNumber(txtShebaNumber.getText().toString());
                                acc.setBranch(tvBranch.getText().toString());
                                acc.setStartDate(tvStartDate.getText().toString());

                            } else if (accountType == ACCOUNT_TYPE_PERSON) {
                                acc.setAccountNumber("");
                                acc.setCardNumber("");
                                acc.setShebaNumber("");
                                acc.setBranch("");
                                acc.setStartDate("");

                                acc.setAccountBankType(0);
                                acc.setBank(spnBankType.getSelectedItemPosition());
                                //
                                acc.setAccountNumber(tvPAccountNumber.getText().toString());
                                acc.setCardNumber(tvPCardNumber.getText().toString());
                                acc.setShebaNumber(tvPShaba.getText().toString());
                                acc.setMobile(tvMobile.getText().toString());
                                acc.setEmail(tvEmail.getText().toString());
                                acc.setTelephone(tvTel.getText().toString());

                                acc.setBank(spnBankType.getSelectedItemPosition());
                            } else if (accountType == ACCOUNT_TYPE_CASH) {
                                acc.setAccountBankType(0);
                                acc.setBank(0);
                                //
                                acc.setAccountNumber("");
                                acc.setCardNumber("");
                                acc.setShebaNumber("");
                                acc.setBranch("");
                                acc.setStartDate("");

                                acc.setAccountBankType(0);
                                acc.setEmail("");
                                acc.setMobile("");
                                acc.setTelephone("");
                            }

                            // UpdateAccount writes acc; the exit then mirrors the new-account
                            // path.
                            db.UpdateAccount(acc);
                            db.close();
                            setResult(RESULT_FIRST_USER);
                            Act_Add_Account.this.finish();
                            setDefaultValue();
                            setPendingTransition(type_back_left_to_right_just_phone);
                        }
                    }

                } else {
                    // Blank or whitespace-only names only raise a toast; nothing is written.
                    Toast.makeText(Act_Add_Account.this, R.string.MSG_NullAccountNameError, Toast.LENGTH_SHORT).show();
                }
            }
        });
        ImageButton btnCancel = (ImageButton) findViewById(R.id.btn_Cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel leaves without saving; setDefaultValue drops the static account so the
                // next open starts from a fresh record.
                FirstOpenActivity = true;
                finish();

                setDefaultValue();
                setPendingTransition(type_back_left_to_right_just_phone);
            }
        });

        // Opens the icon picker; on tablets the transparent flag and the popup geometry map are
        // forwarded with it.
        imgIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Act_Add_Account.this, Act_Add_Icon.class);
                if (ModeDevice == MODE_TABLET) {
                    intent.putExtra(BaseActivity.__Key_TRANSPARENT, true);
                    intent.putExtra(BaseActivity.__Key_hashmap_custom_layout, hashmap_custom_layout);
                }
                startActivityForResult(intent, REQUEST_ADD_ICON);
                setPendingTransition(type_start_both_anim);
            }
        });

        // Removing the icon returns account, the view tag and the image to the default state and
        // hides this button again.
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                account.setTypeIcon(DEFAULT_ICON);
                account.setIcon("");
                imgIcon.setTag(DEFAULT_ICON);
                imgIcon.setImageResource(R.drawable.img_empty_image);
                ((ImageView) btnDelete).setVisibility(View.INVISIBLE);
            }
        });

        btnAddContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // When a permission request is still pending, onRequestPermissionsResult opens the
                // list once it is granted.
                if (checkContactsPermision())
                    OpenContactList();
            }
        });

        // Favorite is kept in account as 0 or 1.
        chbFavorite.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (!isChecked) {
                    account.setFavorite(0);
                } else {
                    account.setFavorite(1);
                }
            }
        });

        // The popup close button finishes without touching FirstOpenActivity but still clears the
        // static state.
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                setDefaultValue();
            }
        });

        // A touch-down on the transparent backdrop that misses every child closes the screen.
        // Child bounds and event coordinates are both relative to the backdrop, and the tests are
        // strict, so a touch exactly on a child's edge counts as outside. Returning false means
        // the event is never consumed.
        llTransparent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        final int X = (int) Math.round(event.getX());
                        final int Y = (int) Math.round(event.getY());
                        LinearLayout ll = (LinearLayout) v;
                        for (int i = 0; i < ll.getChildCount(); i++) {
                            View view = ll.getChildAt(i);
                            if (X > view.getLeft() && X < view.getRight() && Y > view.getTop() && Y < view.getBottom()) {
                                return false;
                            }
                        }
                        // touched outside every child: close the popup
                        finish();
                        setDefaultValue();
                        break;
                }
                return false;
            }
        });
        // Runs after FillView, so a pager hint overrides the type just loaded: pager 0 selects
        // type 1 and ticks favorite, pager 1 selects 0, pager 2 selects 2; the type listener then
        // adjusts the panels.
        if (currentPager == 0) {
            spnType.setSelection(1);
            chbFavorite.setChecked(true);
        } else if (currentPager == 1) {
            spnType.setSelection(0);
        } else if (currentPager == 2) {
            spnType.setSelection(2);

        }
    }

    //region Register LocalBroadcast Receiver CustomeLayout
    private BroadcastReceiver Receiver_Change_CustomeLayout = new BroadcastReceiver() {

        // Replaces the geometry map when the broadcast carries one, and re-runs InitLayout in
        // either case, so a broadcast without the extra re-applies the current geometry.
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            Bundle b = intent.getExtras();
            if (intent.hasExtra(__Key_hashmap_custom_layout)) {
                hashmap_custom_layout = (HashMap<Integer, Integer>) b.getSerializable(__Key_hashmap_custom_layout);
            }
            InitLayout();
        }
    };

    /**
     * Picks a bank icon from the account name. After the kaf and yeh normalisation, the word given
     * by these escapes is removed with its trailing space in both spellings, and each
     * space-separated word is compared with the Titlebanks_auto titles. A match shows the
     * banksIcon entry at the same index and stores that index, so the two arrays must stay
     * aligned. The icon type becomes 1 even when no word matches.
     */
    private void addIconIfNameContainsBankName(String bankName, Account acc) {
        // normalize Arabic kaf and yeh to their Persian forms
        if (bankName.contains("\u0643")) {//Arabic kaf
            bankName = bankName.replace("\u0643", "\u06A9");//Persian keheh 06A9
        }
        if (bankName.contains("\u064a")) {//Arabic yeh
            bankName = bankName.replace("\u064a", "\u06CC");//Persian yeh 06CC
        }
        if (bankName.contains("\u0628\u0627\u0646\u06a9 ")) //with Persian keheh 06A9
        {
            bankName = bankName.replace("\u0628\u0627\u0646\u06a9 ", "");
        }
        if (bankName.contains("\u0628\u0627\u0646\u0643 ")) //with Arabic kaf 0643
        {
            bankName = bankName.replace("\u0628\u0627\u0646\u0643 ", "");
        }
        acc.setTypeIcon(1);
        String[] Titlebanks = getResources().getStringArray(R.array.Titlebanks_auto);
        TypedArray Namebanks = getResources().obtainTypedArray(R.array.banksIcon);

        String[] ArrayBankName = bankName.split(" ");
        // The break leaves only the word loop, so later titles are still checked and a later match
        // wins: words matching titles 2 and 5 end with icon "5".
        for (int i = 0; i < Titlebanks.length; i++) {
            for (String s : ArrayBankName) {
                if (s.equals(Titlebanks[i])) {
                    int resId = Namebanks.getResourceId(i, -1);
                    imgIcon.setImageResource(resId);
                    acc.setIcon(String.valueOf(i));
                    break;

                }
            }
        }
    }
    //endregion

    private void OpenContactList() {
        // Sets BaseActivity.KeyBackgroundApp before the contacts app comes to the front, then
        // starts the picker whose result arrives as REQUEST_PICK_CONTACT.
        BaseActivity.KeyBackgroundApp = true;
        Intent con = new Intent(Intent.ACTION_PICK, URI);
        startActivityForResult(con, REQUEST_PICK_CONTACT);
    }

    /**
     * From Android 6.0 on, permissions are requested only when both READ_CONTACTS and GET_ACCOUNTS
     * are missing; if either is granted it returns true. A false result means a request is pending
     * and the caller must wait for onRequestPermissionsResult.
     */
    private boolean checkContactsPermision() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] PERMISSIONS = {Manifest.permission.READ_CONTACTS, Manifest.permission.GET_ACCOUNTS};
            if (checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED
                    && checkSelfPermission(Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }


    /**
     * Looks up every view and applies device-specific chrome: tablets show the title bar and
     * rounded bottom, with a close icon for a first popup and a back icon otherwise, and hide the
     * backdrop; phones hide the title bar and show the backdrop.
     */
    private void Init() {
        imgIcon = (ImageView) findViewById(R.id.imgIcon);
        btnDelete = (ImageView) findViewById(R.id.btnDelete);
        txtDescription = (EditText) findViewById(R.id.txtDescription);
        txtPosition = (EditText) findViewById(R.id.txtPosition);
        txtOpeningAmount = (EditText) findViewById(R.id.txtOpeningAmount);
        spnType = (Spinner) findViewById(R.id.spnType);
        spnPersonType = (Spinner) findViewById(R.id.spnPersonType);
        txtCardNumber = (EditText) findViewById(R.id.txtCardNumber);
        txtAccountNumber = (EditText) findViewById(R.id.txtAccountNumber);
        txtShebaNumber = (EditText) findViewById(R.id.txtShebaNumber);
        chbFavorite = (CheckBox) findViewById(R.id.chbFavorite);
        AccountDetailPanel = (LinearLayout) findViewById(R.id.AccountDetailPanel);
        AccountDetailPerson = (LinearLayout) findViewById(R.id.AccountDetailPerson);
        btnAddContact = (ImageButton) findViewById(R.id.btnAddContact);
        llMoreOption = (LinearLayout) findViewById(R.id.llMoreOption);

        tvMobile = (EditText) findViewById(R.id.txtMobile);
        tvTel = (EditText) findViewById(R.id.txtTelephone);
        tvEmail = (EditText) findViewById(R.id.txtEmail);

        txtName = (EditText) findViewById(R.id.txtName);

        spnAccountBankType = (Spinner) findViewById(R.id.spnAccountBankType);
        tvBranch = (EditText) findViewById(R.id.txtBranch);
        tvStartDate = (EditText) findViewById(R.id.txtStartDate);


        spnBankType = (Spinner) findViewById(R.id.spnPBankType);
        tvPAccountNumber = (EditText) findViewById(R.id.txtPAccountNumber);
        tvPCardNumber = (EditText) findViewById(R.id.txtPCardNumber);
        tvPShaba = (EditText) findViewById(R.id.txtPShebaNumber);


        txtDescription.setTypeface(BaseActivity.font_yekan);
        txtCardNumber.setTypeface(BaseActivity.font_yekan);
        txtPosition.setTypeface(BaseActivity.font_yekan);
        txtOpeningAmount.setTypeface(BaseActivity.font_yekan);

        txtAccountNumber.setTypeface(BaseActivity.font_yekan);
        txtShebaNumber.setTypeface(BaseActivity.font_yekan);
        txtName.setTypeface(BaseActivity.font_yekan);


        llMain = (LinearLayout) findViewById(R.id.llMain);
        llTransparent = (LinearLayout) findViewById(R.id.llTransparent);
        llBottom = (LinearLayout) findViewById(R.id.llBottom);
        rvTitleBar = (RelativeLayout) findViewById(R.id.rvTitleBar);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        btnClose = (ImageButton) findViewById(R.id.btnClose);

        chbFavorite.setTypeface(BaseActivity.font_yekan);

        if (ModeDevice == MODE_TABLET) {
            rvTitleBar.setVisibility(View.VISIBLE);
            llBottom.setBackgroundResource(R.drawable.corner_radius_shape_bottom);
            if (FirstPopupActivity) {
                btnClose.setImageResource(R.drawable.btn_close_selector);
                llMain.setBackgroundResource(R.drawable.shadow_back);
            } else {
                btnClose.setImageResource(R.drawable.img_ab_back);
                llMain.setBackgroundResource(R.drawable.shadow_transparent_back);
            }
            llTransparent.setVisibility(View.INVISIBLE);
        } else if (ModeDevice == MODE_PHONE) {
            rvTitleBar.setVisibility(View.GONE);
            llBottom.setBackgroundColor(getResources().getColor(R.color.dark_gray));
            llTransparent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Phones get a full-size form with no margins by editing the existing layout params in place.
     * Tablets size llMain to the popup dimensions converted from dp to pixels, then hand the
     * source rectangle, the views and the arrow direction computed from the same numbers to
     * ServiceTools.
     */
    private void InitLayout() {

        if (ModeDevice == MODE_PHONE) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) llMain.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, 0);
            layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
            layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        } else if (ModeDevice == MODE_TABLET) {
            llTransparent.setVisibility(View.INVISIBLE);

            int source_X = hashmap_custom_layout.get(1);
            int source_Y = hashmap_custom_layout.get(2);
            int source_W = hashmap_custom_layout.get(3);
            int source_H = hashmap_custom_layout.get(4);

            // Get the height in dp and change it into px
            final int popup_height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, BaseActivity.Height_Popup_Activity, getResources().getDisplayMetrics());
            // Example: 400 dp on a display with density 2.0 gives 800 px.
            final int popup_width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, BaseActivity.Width_Popup_Activity, getResources().getDisplayMetrics());

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) llMain.getLayoutParams();
            layoutParams.height = popup_height;
            layoutParams.width = popup_width;
            llMain.setLayoutParams(layoutParams);
            int Direction = 0;
            Direction = ServiceTools.getDirectionArrow(mContext, source_X, source_Y, popup_width, popup_height, source_W, source_H);
            ServiceTools.InitPopupActivity(mContext, llTransparent, llMain, rvTitleBar, llBottom, popup_width, popup_height, source_X, source_Y, source_W, source_H, Direction);
        }
    }

    /**
     * Shows entry IDIcon of the given typed array in imgIcon and rounds it for ICON_TYPE_ICON; the
     * returned bitmap is the unrounded one taken from the drawable.
     */
    private Bitmap ShowIcon(int Array_Id, int IDIcon, int ICON_TYPE) {
        TypedArray tArray = getResources().obtainTypedArray(Array_Id);

        imgIcon.setImageResource(tArray.getResourceId(IDIcon, -1));
        Bitmap bitmap = ((BitmapDrawable) imgIcon.getDrawable()).getBitmap();
        if (ICON_TYPE == BaseActivity.ICON_TYPE_ICON) {
            imgIcon.setImageBitmap(ServiceTools.RoundImage(bitmap));
        }
        return bitmap;
    }

    /**
     * Copies the static account into the widgets. Bank and person detail fields are filled only
     * for their own type, favorite 1 maps to checked, the image and delete button follow the
     * stored icon type, and the view tag ends as that icon type for the type listener to read.
     */
    private void FillView() {
        int AccountType = account.getType();
        spnType.setSelection(Integer.valueOf(AccountType));
        txtName.setText(account.getName().toString());
        txtDescription.setText(account.getDescription().toString());
        txtPosition.setText(String.valueOf(account.getPosition()));
        if (AccountType == ACCOUNT_TYPE_BANK) {
            spnAccountBankType.setSelection(account.getAccountBankType());
            txtCardNumber.setText(account.getCardNumber());
            txtAccountNumber.setText(account.getAccountNumber());
            txtShebaNumber.setText(account.getShebaNumber());

            tvBranch.setText(account.getBranch());
            tvStartDate.setText(account.getStartDate());
        } else if (AccountType == ACCOUNT_TYPE_PERSON) {
            tvPCardNumber.setText(account.getCardNumber());
            tvPAccountNumber.setText(account.getAccountNumber());
            tvPShaba.setText(account.getShebaNumber());
            spnBankType.setSelection(account.getBank());

            tvMobile.setText(account.getMobile());
            tvTel.setText(account.getTelephone());
            tvEmail.setText(account.getEmail());
        }


        if (account.getFavorite() == 1) {
            chbFavorite.setChecked(true);
        } else {
            chbFavorite.setChecked(false);
        }

        // The stored opening amount has to parse as a whole number here.
        long AmountOpening = Long.valueOf(account.getOpeningAmount());
        if (account.getType() == ACCOUNT_TYPE_PERSON) {

            // On first open the person type comes from the sign: positive selects 0, negative
            // selects 1 and is shown as its absolute value, zero selects 2 and locks the field.
            // Example: -250 shows as 250 with person type 1.
            if (FirstOpenActivity) {

                if (AmountOpening > 0) {
                    txtOpeningAmount.setEnabled(true);
                    spnPersonType.setSelection(0);
                    PositionPersonType = 0;
                } else if (AmountOpening < 0) {
                    txtOpeningAmount.setEnabled(true);
                    AmountOpening = AmountOpening * (-1);
                    spnPersonType.setSelection(1);
                    PositionPersonType = 1;
                } else if (AmountOpening == 0) {
                    txtOpeningAmount.setEnabled(false);
                    spnPersonType.setSelection(2);
                    PositionPersonType = 2;
                }
            } else {
                // On recreation the saved PositionPersonType is reselected instead of deriving it
                // again.
                spnPersonType.setSelection(PositionPersonType);
            }
        }
        // The amount is shown with thousands separators, so 1234567 appears as 1,234,567.
        txtOpeningAmount.setText(GetMoneyFormat(String.valueOf(AmountOpening)));


        // The delete button shows only when there is an icon to remove: an image whose file
        // exists, or a bank or preset icon.
        if (account.getTypeIcon() == BaseActivity.DEFAULT_ICON) {
            ((ImageView) btnDelete).setVisibility(View.INVISIBLE);
        } else if (account.getTypeIcon() == ICON_TYPE_IMAGE && ServiceTools.ExistFile(account.getIcon()))
        {
            ((ImageView) btnDelete).setVisibility(View.VISIBLE);
        } else if (account.getTypeIcon() == ICON_TYPE_BANK || account.getTypeIcon() == ICON_TYPE_ICON) {
            ((ImageView) btnDelete).setVisibility(View.VISIBLE);
        } else {
            ((ImageView) btnDelete).setVisibility(View.INVISIBLE);
        }
        // Bank icons with an empty index keep the current image; image icons whose file is gone
        // fall back to the placeholder.
        if (account.getTypeIcon() == ICON_TYPE_BANK) {
            if (!StringUtils.isEmpty(account.getIcon())) {
                ShowIcon(R.array.banksIcon, Integer.valueOf(account.getIcon()), account.getTypeIcon());
            }
        } else if (account.getTypeIcon() == ICON_TYPE_ICON) {
            ShowIcon(R.array.Icons, Integer.valueOf(account.getIcon()), account.getTypeIcon());
        } else if (account.getTypeIcon() == ICON_TYPE_IMAGE) {
            if (ServiceTools.ExistFile(account.getIcon())) {
                Bitmap bitmap = BitmapFactory.decodeFile(account.getIcon());
                bitmap = ServiceTools.RoundImage(bitmap);
                imgIcon.setImageBitmap(bitmap);
            } else {
                imgIcon.setImageResource(R.drawable.img_empty_image);
            }
        }
        imgIcon.setTag(account.getTypeIcon());
    }

    /**
     * Attaches one watcher per field so each edit is copied into the static account at once, where
     * FillView finds it after recreation. The bank and person panels write the same card, account
     * and sheba properties.
     */
    private void setTextChanged() {
        TextWatcher MoneyFormat = new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The watcher detaches itself while rewriting the text, because setText would
                // otherwise call onTextChanged again endlessly, and then moves the cursor to the
                // end of the reformatted value.
                txtOpeningAmount.removeTextChangedListener(this);

                txtOpeningAmount.setText(GetMoneyFormat(s.toString()));
                txtOpeningAmount.setSelection(txtOpeningAmount.getText().length());

                txtOpeningAmount.addTextChangedListener(this);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable s) {
                // The stored amount goes through ServiceTools.ReturnMoneyFormat first.
                account.setOpeningAmount(ServiceTools.ReturnMoneyFormat(s.toString()));
            }
        };
        txtOpeningAmount.addTextChangedListener(MoneyFormat);

        txtAccountNumber.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable s) {
                account.setAccountNumber(s.toString());
            }
        });

        txtCardNumber.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable s) {
                account.setCardNumber(s.toString());
            }
        });
        txtDescription.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable s) {
                account.setDescription(s.toString());
            }
        });
        txtName.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable s) {
                account.setName(s.toString());
            }
        });
        txtShebaNumber.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable s) {
                account.setShebaNumber(s.toString());
            }
        });
        txtPosition.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                // Blank text leaves the previous position in account; anything else is parsed as
                // an int.
                if (!s.toString().trim().equals("")) {
                    account.setPosition(Integer.valueOf(s.toString().trim()));
                }
            }
        });
        tvStartDate.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                account.setStartDate(s.toString());
            }
        });
        tvMobile.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable s) {
                account.setMobile(s.toString());
            }
        });
        tvTel.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable s) {
                account.setTelephone(s.toString());
            }
        });
        tvEmail.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable s) {
                account.setEmail(s.toString());
            }
        });
        tvBranch.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable s) {
                account.setBranch(s.toString());
            }
        });
        tvPShaba.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable s) {
                account.setShebaNumber(s.toString());
            }
        });
        tvPCardNumber.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable s) {
                account.setCardNumber(s.toString());
            }
        });
        tvPAccountNumber.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable s) {
                account.setAccountNumber(s.toString());
            }
        });
    }

    /**
     * Called after every finish: replaces the static account with a fresh one and resets the
     * person type so the next launch does not inherit this one's edits.
     */
    private void setDefaultValue() {
        account = new Account();
        PositionPersonType = 0;
    }

    /**
     * Regroups a digit string with commas every three digits from the right. Existing commas are
     * removed first, so formatting already formatted text gives the same result. Each pass
     * prepends the last unprocessed three digits with a comma, and the leftover head goes in
     * front; strings of three or fewer digits come back unchanged.
     */
    private String GetMoneyFormat(String value) {

        value = value.replace(",", "");

        String s = "";
        int len = value.length();
        if (len > 3) {
            // Example "1234567": length 7 gives two passes, producing ",234,567" with len 1, and
            // the head "1" makes "1,234,567".
            for (int i = 1; i <= value.length() / 3; i++) {
                s = value.substring(value.length() - (i * 3), len) + s;
                if (len > 0) {
                    s = "," + s;
                }
                len = len - 3;
            }
        }
        value = value.substring(0, len) + s;

        // When the length is a multiple of three the last pass leaves an empty head and a leading
        // comma: "123456" gives ",123,456", trimmed here to "123,456".
        if (value.startsWith(",")) {
            value = value.substring(1, value.length());
        }
        return value;
    }

    /**
     * The home arrow exits like back, without saving and with the static state reset.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                FirstOpenActivity = true;
                Act_Add_Account.this.finish();
                setDefaultValue();

                setPendingTransition(type_back_left_to_right_just_phone);
                break;
        }
        return true;
    }

    /**
     * Handles the icon picker and the contact picker; any other request, or a result that is not
     * RESULT_OK, changes nothing here before super is called.
     */
    @Override
    protected void onActivityResult(int requestCode, int laucnhedActivityResult, final Intent data) {

        int type = -1;
        String value = "";

        if (laucnhedActivityResult == RESULT_OK) {
            if (requestCode == REQUEST_ADD_ICON) {

                // The picker returns an icon type and a value that is an array index for bank and
                // preset icons or a file path for images; the tag is updated so the type listener
                // sees a non-default icon.
                type = data.getExtras().getInt("Type");
                value = data.getExtras().getString("Value");
                account.setTypeIcon(type);
                account.setIcon(value);
                ((ImageView) btnDelete).setVisibility(View.VISIBLE);
                if (type == ICON_TYPE_BANK) {
                    if (!StringUtils.isEmpty(value)) {
                        ShowIcon(R.array.banksIcon, Integer.valueOf(value), type);
                    }
                    imgIcon.setTag(type);
                } else if (type == ICON_TYPE_ICON) {
                    ShowIcon(R.array.Icons, Integer.valueOf(value), type);
                    imgIcon.setTag(type);
                } else if (type == ICON_TYPE_IMAGE) {
                    if (value != null) {
                        Bitmap bitmap = BitmapFactory.decodeFile(value);
                        bitmap = ServiceTools.RoundImage(bitmap);
                        imgIcon.setImageBitmap(bitmap);
                        imgIcon.setTag(type);
                    }

                }
            } else if (requestCode == REQUEST_PICK_CONTACT) {

                // The picked contact row gives the display name and id; email and phone rows are
                // then queried by that id.
                ContentResolver cr = getContentResolver();
                Cursor cur = cr.query(data.getData(), null, null, null,
                        null);

                String Name = "";
                String Mobile = "";
                String Telephone = "";
                String Email = "";
                // The cursor is positioned before the count check; an empty result leaves every
                // field blank.
                cur.moveToFirst();      // If data is present
                if (cur.getCount() > 0) {

                    Name = cur.getString(cur.getColumnIndex(DNAME));            // Name

                    String id = cur.getString(cur.getColumnIndex(CID));            //contact_Id

                    // Only the first email row is used.
                    Cursor crEmail = cr.query(EURI, null, EID + "=?", new String[]{id}, null);  // Email
                    crEmail.moveToFirst();
                    if (crEmail.getCount() > 0) {
                        Email = crEmail.getString(crEmail.getColumnIndex(EMAIL));
                    }
                    crEmail.close();

                    // HAS_PHONE_NUMBER is read as text and parsed; phone rows are scanned only
                    // when it is positive.
                    if (Integer.parseInt(cur.getString(cur.getColumnIndex(HPN))) > 0) {        // If phone number exist

                        Cursor pCur = cr.query(PURI, null, PID + "=?", new String[]{id}, null);
                        pCur.moveToFirst();
                        if (pCur.getCount() > 0) {
                            // first mobile number
                            do {

                                // Two passes over the same cursor: the first keeps the first
                                // PMOBILE number, the second, after rewinding, the first PHOME
                                // number. A contact with only a home number leaves Mobile empty.
                                int phoneType = Integer.valueOf(pCur.getString(pCur.getColumnIndex(PTYPE)));
                                if (phoneType == PMOBILE) {
                                    Mobile = pCur.getString(pCur.getColumnIndex(PNUMBER));
                                    break;
                                }
                            } while (pCur.moveToNext());

                            pCur.moveToFirst();
                            // first home number
                            do {

                                int phoneType = Integer.valueOf(pCur.getString(pCur.getColumnIndex(PTYPE)));
                                if (phoneType == PHOME) {
                                    Telephone = pCur.getString(pCur.getColumnIndex(PNUMBER));
                                    break;
                                }
                            } while (pCur.moveToNext());
                        } else {
                            Mobile = "";
                            Telephone = "";
                        }
                        pCur.close();
                    }
                } else {
                    Mobile = "";
                    Telephone = "";
                    Email = "";
                    Name = "";
                }
                cur.close();

                txtName.setText(Name);
                // The mobile number has +98 replaced by 0 and all whitespace removed, so "+98 912
                // 000 0000" becomes "09120000000"; the telephone only loses its whitespace.
                tvMobile.setText(Mobile.replace("+98", "0").replaceAll("\\s", ""));
                tvTel.setText(Telephone.replaceAll("\\s", ""));
                tvEmail.setText(Email);

                // The same values also go into account directly, matching what the field watchers
                // store.
                account.setEmail(Email);
                account.setTelephone(Telephone.replaceAll("\\s", ""));
                account.setMobile(Mobile.replace("+98", "0").replaceAll("\\s", ""));
                account.setName(Name);


            }
        }
        super.onActivityResult(requestCode, laucnhedActivityResult, data);
    }

    /**
     * Back leaves without saving and resets the static state.
     */
    @Override
    public void onBackPressed() {

        FirstOpenActivity = true;
        Act_Add_Account.this.finish();
        setDefaultValue();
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
    protected void onResume() {
        super.onResume();
    }

    /**
     * Only the first-open flag is saved; the form contents survive in the static account.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putBoolean(FIRST_OPEN_ACT_KEY, FirstOpenActivity);
    }

    /**
     * Opens the contact list when the first requested permission, READ_CONTACTS, is granted; the
     * request code is not checked.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                OpenContactList();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onRestoreInstanceState(savedInstanceState, persistentState);
        FirstOpenActivity = savedInstanceState.getBoolean(FIRST_OPEN_ACT_KEY);
    }

    /**
     * Unregisters the custom_layout receiver registered in onCreate.
     */
    @Override
    // unregister Broadcast Receiver Change CustomeLayout
    protected void onDestroy() {
        super.onDestroy();
        if (Receiver_Change_CustomeLayout != null)
            LocalBroadcastManager.getInstance(this).unregisterReceiver(Receiver_Change_CustomeLayout);
    }
}
