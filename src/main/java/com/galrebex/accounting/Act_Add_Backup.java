/*
 * Builds the export screen, where the user picks a file type, a file name, accounts, categories,
 * tags and a date range, and then writes a database copy, a spreadsheet, a PDF or a converted
 * backup. ExportFile checks the inputs. It then either writes the database directly or starts
 * ExportAsync, which reads transactions through DbAdapter, narrows them with the category and tag
 * filters, and writes the file off the UI thread. A successful file opens DialogAlert, whose send
 * button shares the file through a chooser. The layout and dialog placement differ for phones,
 * tablets in list mode and tablets in popup mode, and the popup anchor arrives by intent extra or
 * by the "custom_layout" local broadcast. Several fields are static so that the static DialogAlert
 * can read the views and modes; onDestroy resets the mode fields and width_dialog.
 */
package com.galrebex.accounting;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.os.PersistableBundle;
import android.os.StrictMode;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galrebex.accounting.datewidget.util.cal.CivilDate;
import com.galrebex.accounting.datewidget.util.cal.DateConverter;
import com.galrebex.accounting.datewidget.util.cal.PersianDate;

import com.galrebex.accounting.common.Account;
import com.galrebex.accounting.common.Category;
import com.galrebex.accounting.common.ExportExcelPDF;
import com.galrebex.accounting.common.GroupCategory;
import com.galrebex.accounting.common.PDF;
import com.galrebex.accounting.common.PersianCalendar;
import com.galrebex.accounting.common.ServiceTools;
import com.galrebex.accounting.common.SubCategory;
import com.galrebex.accounting.common.Tag;
import com.galrebex.accounting.common.Transaction;
import com.galrebex.accounting.helper.syncGalrebexFolder;
import com.galrebex.accounting.libs.GalrebexCalendar;
import com.galrebex.accounting.libs.Services;
import com.galrebex.accounting.storage.DbAdapter;
import com.galrebex.accounting.widget.AnimatedExpandableListView;
import com.rey.material.widget.CheckBox;
import com.rey.material.widget.RadioButton;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Implements InterfacePersianCalendar so that both date pickers report back through
 * OnClickPersianCalendar, with RequestCode telling the two apart.
 */
public class Act_Add_Backup extends BaseActivity implements PersianCalendar.InterfacePersianCalendar {

    //============= private static  variables

    private static LinearLayout llMain;
    private static LinearLayout llBottom_btn;
    private static LinearLayout llTypeFile;
    private static LinearLayout lFileName;
    private static Context mContext;
    /**
     * Filled in init from db.GetAllAccounts. Index i here matches arrayName[i], blnAccount[i] and
     * tempblnAccount[i], so the four must always be rebuilt together.
     */
    private static List<Account> lstAccounts;
    private static List<Category> lstCategoris;
    public static CharSequence[] arrayName;
    /**
     * blnAccount is the committed account selection that ExportAsync reads. tempblnAccount is the
     * working copy the account dialog edits: it is copied from blnAccount before the dialog opens
     * and copied back only on OK, so Cancel drops the edits.
     */
    private static boolean[] blnAccount;
    private static boolean[] tempblnAccount;
    /**
     * Stays 0 until a tablet list-mode click handler or the save button fills it from
     * getWidth_Dialog. Dialogs in tablet list mode take their width from it, and onDestroy sets it
     * back to 0.
     */
    private static int width_dialog = 0;

    /**
     * Starts as the list mode and is replaced by the __Key_BackUp_Popup extra. Because it is
     * static, a value left by one instance would carry into the next, so onDestroy resets it.
     */
    private static int ModePageOpen = DEFUALT_BACKUP_LIST;
    private static int ModePageOpenMenu = 0;
    private static int ModeDevice;
    private static int ModeTablet;

    //============= private  variables

    private DbAdapter db;
    private Activity mActivity;

    /**
     * Anchor rectangle of the popup, with keys 1 to 4 read in initLayout as left, top, right and
     * bottom. In tablet popup mode all four keys must be present, because unboxing a missing key
     * throws NullPointerException.
     */
    private HashMap<Integer, Integer> hashmap_custom_layout = new HashMap<>();

    private EditText txtFileName;

    private TextView tvTagType;

    private TextView tvDateFrom;
    private TextView tvDateTo;
    private TextView tvCategoryType;
    private TextView tvDate;
    private TextView tvFileType;
    private TextView tvAcountType;
    private TextView AutoBacktvFileType;
    private TextView tvLable1;
    private TextView tvLable2;
    private TextView tvLable22;
    private TextView tvLable3;
    private TextView tvLable4;
    private TextView tvLable5;
    private TextView tvLable6;
    private TextView tvLbCategory;

    private Bundle extras;
    private View viewtop;


    private LinearLayout llTypeAccount;
    private LinearLayout llCategoryAccount;
    private LinearLayout llTag;
    private LinearLayout llTypeDate;
    private LinearLayout llDown;
    private LinearLayout llDateFrom;
    private LinearLayout llDateTo;
    private LinearLayout llAddBackup;
    private LinearLayout llBottom;
    private LinearLayout llTransparent;
    private RelativeLayout rel_backup;
    private RelativeLayout rvTitleBar;

    private AnimatedExpandableListView lstCategoriesExpand;
    private AnimatedExpandableListView lstCategoriesExpandWithTab;


    AlarmManager alarmManage;
    PendingIntent pendingIntent;
    /**
     * True only on a fresh start. It is saved in instance state after init has run, so a recreated
     * activity keeps the restored choices instead of rebuilding the defaults and skips initLayout.
     */
    public Boolean FirstOpenActivity = true;
    private ImageButton btnOk, btnBack;
    private ImageButton btnClose, btnSelect;
    private List<ExportExcelPDF> exItem;


    public PersianCalendar.InterfacePersianCalendar mListener;
    /**
     * Both pickers are created anew on each tap of their row. Their callbacks share
     * OnClickPersianCalendar with the other picker.
     */
    private PersianCalendar DialogCalendarFrom;
    private PersianCalendar DialogCalendarTo;
    /**
     * FROM and TO double as values of RequestCode for the calendar callback and as request codes
     * in onActivityResult. CATEGORY_PICKER_REQUEST_CODE routes the category picker result.
     */
    private int FROM_DATEPICKER_REQUEST_CODE = 1;
    private int TO_DATEPICKER_REQUEST_CODE= 2;
    private int CATEGORY_PICKER_REQUEST_CODE = 6;

    /**
     * Holds which date row was tapped last. OnClickPersianCalendar has no other way to know
     * whether the picked date is the start or the end.
     */
    private int RequestCode;
    private String strFileType;
    private String strFileName;
    private String strAccountType;
    private String strCategoryType;
    private String strDateType;
    private int Page;
    /**
     * The chosen categories and subcategories. When both are empty,
     * filterByCategoriesAndSubCategories applies no filter.
     */
    private ArrayList<Category> cats = new ArrayList<>();
    private ArrayList<SubCategory> subcats = new ArrayList<>();
    /**
     * Read only by Holder.showSubCat, which uses it to pick one of the two expandable lists.
     */
    private int Cat_Type = BOTH_TYPE;


    private String[] arrayDate;

    /**
     * One of Excel, Backup, PDF_2 or Backupios. It selects the branch taken in init, ExportFile,
     * DialogFileType, ExportAsync and DialogAlert's file extension.
     */
    private int TypeBackUp = Excel;
    private int AutoTypeBackUp = AutoBack_None;
    /**
     * Epoch milliseconds of the range. Both are 0 after the whole-range choice in DialogTypeDate,
     * and ExportAsync takes 0 as the sign to use the undated account queries. ExportFile refuses
     * to run when StartDate is greater than EndDate, and 0 to 0 passes.
     */
    private long StartDate = 0;
    private long EndDate = 0;
    /**
     * Scratch values for a newly picked date. They are compared with the old bound through
     * CheckTime before they replace it.
     */
    private long sd = 0;
    private long ed = 0;
    private long AccId = 0;
    /**
     * True means the whole range. For Backup it makes ExportFile copy the database directly on the
     * UI thread instead of starting ExportAsync.
     */
    private boolean AllTran = true;
    private boolean ExportMode = false;
    /**
     * Result codes of ExportAsync. A task starts at Failed_Res, and onPostExecute only reacts to
     * Success and Error, so a run that never changes the status ends with no message.
     */
    private int Success = 0;
    private int Failed_Res = 1;
    private int Failed_Size = 2;
    private int Error = 3;
    /**
     * Set true by ExportAsync only when the file was written. onPostExecute reads it to decide
     * whether to show DialogAlert and then clears it.
     */
    private boolean boolOpration = false;
    /**
     * Index into arrayDate and into the six date rows: 0 today, 1 this week, 2 this month, 3 this
     * year, 4 the whole range, 5 a custom range. Picking a date by hand switches it to 5.
     */
    private int PositionTypeDate = 0;
    private int AutoMode = 0;
    /**
     * Popup size in pixels, converted in initLayout from the dp sizes in BaseActivity.
     */
    private int heightact = 0;
    private int widthact = 0;
    private boolean ResultTransparent = false;
    public AlertDialog dialog = null;
    public AlertDialog dialogProgress = null;
    /**
     * True from onPreExecute until onPostExecute. A layout broadcast arriving in that time reopens
     * the progress dialog at the new place.
     */
    public boolean StateAsyncExport = false;

    /**
     * Keys for the instance state bundle. onSaveInstanceState writes them and onCreate reads them
     * back.
     */
    public static String BACKUP_TYPE_KEY = "BackUpType";
    public static String AutoBACKUP_TYPE_KEY = "AutoBackUpType";
    public static String FIRST_OPEN_ACT_KEY = "FirstOpenAct";
    public static String FILE_TYPE_KEY = "FileType";
    public static String FILE_NAME_KEY = "FileName";
    public static String ACCOUNT_TYPE_KEY = "AccountType";
    public static String CATEGORY_TYPE_KEY = "CategoryType";
    public static String START_DATE_KEY = "StartDate";
    public static String End_DATE_KEY = "EndDate";
    public static String POSITION_TYPE_DATE_KEY = "TypeDate";
    public static String ALL_TRAN_KEY = "AllTran";


    /**
     * Handles the local "custom_layout" broadcast that a tablet sends when the popup anchor moves.
     * It replaces the anchor map and reruns initLayout to resize and reposition the popup.
     */
    private BroadcastReceiver Receiver_Change_CustomLayout = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Bundle bundle = intent.getExtras();
            // The map is replaced only when the broadcast carries one. Otherwise initLayout reuses
            // the previous anchor.
            if (intent.hasExtra(__Key_hashmap_custom_layout)) {
                hashmap_custom_layout = (HashMap<Integer, Integer>) bundle.getSerializable(__Key_hashmap_custom_layout);
            }
            initLayout();
            // The block is posted on llMain with a 30 ms delay, so it runs on the UI thread after
            // the layout changes made by initLayout have been queued.
            if (ModePageOpen == MODE_BACKUP_POPUP) {
                llMain.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // A running export's progress dialog is opened again with the width of the
                        // relaid row.
                        if (StateAsyncExport) {
                            int width = llTypeFile.getMeasuredWidth();
                            String strMsg = getResources().getString(R.string.MSG_Backup);
                            dialogProgress = ServiceTools.OpenDialogCircleProgress(mContext, width, llMain, strMsg, ModePageOpen);
                        }
                        // ServiceTools keeps static flags for an open upload or download progress
                        // dialog. This block reopens that dialog with the matching message.
                        if (ServiceTools.StatusDialogProgress) {
                            if (ServiceTools.TypeDialogProgress == ServiceTools.DialogProgressUpload) {
                                ServiceTools.OpenDialogProgress(mContext, llTypeFile.getMeasuredWidth(), llMain, getString(R.string.str_message_upload_backup));
                            }
                            if (ServiceTools.TypeDialogProgress == ServiceTools.DialogProgressDownload) {
                                ServiceTools.OpenDialogProgress(mContext, llTypeFile.getMeasuredWidth(), llMain, getString(R.string.str_message_download_backup));
                            }
                        }
                    }
                }, 30L);
            }
        }
    };

    /**
     * Tags chosen in the tag picker. An empty list means ExportAsync skips filterByTags.
     */
    List<Tag> currentTags = new ArrayList<>();
    public static final int REQUEST_CODE_TAG = 2222;


    /**
     * Order matters here: the device mode is fixed first, then the intent extras are read, then
     * the layout is chosen. Saved state then overrides the extras, init binds the views, and the
     * click listeners are attached last because they use the views init found.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mContext is static, so the static DialogAlert and the adapters reach this instance
        // through it.
        mContext = this;
        mActivity = this;
        // Passed to every PersianCalendar, so the picked dates come back to
        // OnClickPersianCalendar.
        mListener = (PersianCalendar.InterfacePersianCalendar) this;

        // Installs a VmPolicy built with no detections, which replaces any VM-level StrictMode
        // policy set earlier in the process.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        //check for tablet or phone mode
        if (!getResources().getBoolean(R.bool.isTablet)) {
            // Phones and smaller tablets are locked to portrait. Large tablets keep the default
            // orientation.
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

        //Set Action Bar
        if (ModeDevice == MODE_PHONE) {  //Mode Mobile
            // Only phones get the custom action bar title. Tablets hide the action bar further
            // down.
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            LayoutInflater inflator = (LayoutInflater) getLayoutInflater();
            View v = inflator.inflate(R.layout.actionbar_title, null);
            v.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
            TextView actionbarTitle = (TextView) v.findViewById(R.id.actionbar_title);
            actionbarTitle.setText(getString(R.string.PageTitle_Add_back));
            actionbarTitle.setTextSize(16);
            actionbarTitle.setTypeface(font_yekan);
            getSupportActionBar().setCustomView(v);
        }

        // Each extra is read only when its key is present, so the field defaults above stay in
        // force for any missing key.
        if (getIntent() != null) {
            extras = getIntent().getExtras();
        }
        if (extras != null) {
            if (extras.getParcelableArrayList("Categories") != null) {
                cats = extras.getParcelableArrayList("Categories");
            }
            if (extras.getParcelableArrayList("SubCategories") != null) {
                subcats = extras.getParcelableArrayList("SubCategories");
            }
            if (getIntent().hasExtra(__Key_Account_Id)) {
                AccId = extras.getLong(__Key_Account_Id);
            }
            if (getIntent().hasExtra(__Key_ModeBackup)) {
                TypeBackUp = extras.getInt(__Key_ModeBackup);
            }
            if (getIntent().hasExtra(__Key_AutoModeBackup)) {
                AutoTypeBackUp = extras.getInt(__Key_AutoModeBackup);
            }
            if (getIntent().hasExtra(__Key_hashmap_custom_layout)) {
                hashmap_custom_layout = (HashMap<Integer, Integer>) extras.getSerializable(__Key_hashmap_custom_layout);
            }
            if (getIntent().hasExtra(__Key_TRANSPARENT)) {
                ResultTransparent = true;
            }
            if (getIntent().hasExtra(__Key_BackUp_Popup)) {
                ModePageOpen = extras.getInt(__Key_BackUp_Popup);
            }
            if (getIntent().hasExtra(__Key_AddBackUp_Menu)) {
                ModePageOpenMenu = extras.getInt(__Key_AddBackUp_Menu);
            }
            if (getIntent().hasExtra(__Key_Export_Account)) {
                ExportMode = extras.getBoolean(__Key_Export_Account);
            }
            // AutoMode is read from the shared preferences SP with its current value as the
            // default, and only when the intent has extras.
            AutoMode = SP.getInt(__Key_AutoModeBackup, AutoMode);
        }
        // Popup mode and phones use act_add_backup, and tablet list mode uses act_add_backup_main.
        // init binds llMain, llBottom, llTransparent, rvTitleBar, btnClose and btnSelect only for
        // the first layout.
        if ((ModePageOpen == MODE_BACKUP_POPUP) || (ModeDevice == MODE_PHONE)) {
            setContentView(R.layout.act_add_backup);
        } else {
            setContentView(R.layout.act_add_backup_main);
        }

        // Unregistered in onDestroy. A receiver left registered would keep this activity reachable
        // from the broadcast manager.
        LocalBroadcastManager.getInstance(this).registerReceiver(Receiver_Change_CustomLayout,
                new IntentFilter("custom_layout"));

        // Restored values override the extras read above. CATEGORY_TYPE_KEY is read only here;
        // onRestoreInstanceState does not read it.
        if (savedInstanceState != null) {
            TypeBackUp = savedInstanceState.getInt(BACKUP_TYPE_KEY);
            AutoTypeBackUp = savedInstanceState.getInt(AutoBACKUP_TYPE_KEY);
            strFileName = savedInstanceState.getString(FILE_NAME_KEY);
            strFileType = savedInstanceState.getString(FILE_TYPE_KEY);
            strAccountType = savedInstanceState.getString(ACCOUNT_TYPE_KEY);
            strCategoryType = savedInstanceState.getString(CATEGORY_TYPE_KEY);
            PositionTypeDate = savedInstanceState.getInt(POSITION_TYPE_DATE_KEY);
            StartDate = savedInstanceState.getLong(START_DATE_KEY);
            EndDate = savedInstanceState.getLong(End_DATE_KEY);
            AllTran = savedInstanceState.getBoolean(ALL_TRAN_KEY);

        }
        if (savedInstanceState != null) {
            FirstOpenActivity = savedInstanceState.getBoolean(FIRST_OPEN_ACT_KEY);
        }

        // Must run after setContentView and after the restore, because it looks up views and
        // writes the restored labels and dates into them.
        init();

        // With any category or subcategory chosen, the label shows both counts around fixed text.
        // For example, 2 categories and 3 subcategories give "2 … - 3 …". With none chosen, the
        // label falls back to strCategoryType.
        if (subcats != null) {
            if (cats.size() > 0 || subcats.size() > 0) {
                tvCategoryType.setText(cats.size() + " " + "موضوع" + " - " + subcats.size() + " " + "زیر موضوع");
            } else {
                tvCategoryType.setText(strCategoryType);
            }
        }

        // initLayout runs only on a fresh start. After that, only the layout broadcast runs it
        // again.
        if (FirstOpenActivity) {
            initLayout();
            FirstOpenActivity = false;
        }

        if (ModeDevice == MODE_TABLET) {
            getSupportActionBar().hide();
            // In popup mode the popup is closed by a touch outside it, by the close button, or by
            // the select button, which starts the export.
            if (ModePageOpen == MODE_BACKUP_POPUP) {

                // finish when touching outside the child views
                llTransparent.setOnTouchListener(new View.OnTouchListener() {
                    // Only ACTION_DOWN is checked. The touch point is compared with each child's
                    // bounds in the parent's coordinates using strict inequalities, so a touch
                    // exactly on an edge counts as outside. For example, a child spanning x 100 to
                    // 500 is missed by a touch at x 100.
                    public boolean onTouch(View view, MotionEvent e) {
                        if (e.getAction() == MotionEvent.ACTION_DOWN) {
                            int touchX = Math.round(e.getX());
                            int touchY = Math.round(e.getY());

                            LinearLayout lView = (LinearLayout) view;
                            final int len = lView.getChildCount();

                            for (int i = 0; i < len; i++) {
                                View child = lView.getChildAt(i);
                                if (touchX > child.getLeft()
                                        && touchX < child.getRight()
                                        && touchY > child.getTop()
                                        && touchY < child.getBottom()) {
                                    // A touch inside a child returns false, so the event still
                                    // reaches the child's own views.
                                    return false;
                                }
                            }
                            finish();
                        }
                        return false;
                    }
                });
                // The popup's title bar buttons. Select calls ExportFile directly, without the
                // permission check done by the btn_Save handler in init.
                btnClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                btnSelect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ExportFile();
                    }
                });
            } else if (ModePageOpen == DEFUALT_BACKUP_LIST) {
                // List-mode views are bound here rather than in init. rel_backup is the view that
                // setListenerToRootView resizes for the keyboard.
                llAddBackup = (LinearLayout) findViewById(R.id.ll_add_backup);
                rel_backup = (RelativeLayout) findViewById(R.id.rel_add_backup);
                btnBack = (ImageButton) findViewById(R.id.btnBack);
                btnOk = (ImageButton) findViewById(R.id.btnOk);

                // When the page is opened from the menu, the back button shows a close icon and
                // the page gets a dimmed background.
                if (ModePageOpenMenu == MODE_BACKUP_MENU) {
                    btnBack.setImageResource(R.drawable.btn_close_selector);
                    llAddBackup.setBackgroundColor(getResources().getColor(R.color.transparent_black));
                } else {
                    btnBack.setImageResource(R.drawable.img_ab_back);
                }
                btnBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                btnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                // The same outside-touch rule as the popup, applied to the list-mode container: a
                // touch on none of its children closes the page.
                llAddBackup.setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(View view, MotionEvent e) {
                        if (e.getAction() == MotionEvent.ACTION_DOWN) {
                            int touchX = Math.round(e.getX());
                            int touchY = Math.round(e.getY());

                            LinearLayout lView = (LinearLayout) view;
                            final int len = lView.getChildCount();

                            for (int i = 0; i < len; i++) {
                                View child = lView.getChildAt(i);
                                if (touchX > child.getLeft()
                                        && touchX < child.getRight()
                                        && touchY > child.getTop()
                                        && touchY < child.getBottom()) {
                                    return false;
                                }
                            }
                            finish();
                        }
                        return false;
                    }
                });
            }
        }

        // In tablet list mode each selector row refreshes width_dialog first, because the dialog
        // it opens takes its width from that field.
        llTypeFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ModeDevice == MODE_TABLET && ModePageOpen == DEFUALT_BACKUP_LIST) {
                    width_dialog = BaseActivity.getWidth_Dialog(mContext);
                }
                DialogFileType();
            }
        });
        // The current tags go to Act_Add_Tag. The result comes back in onActivityResult under
        // REQUEST_CODE_TAG. The cast holds because currentTags is only ever assigned an ArrayList.
        llTag.setOnClickListener(v -> {
            Intent intent = new Intent(Act_Add_Backup.this, Act_Add_Tag.class);

            intent.putParcelableArrayListExtra("currentTags", (ArrayList<? extends Parcelable>) currentTags);
            intent.putExtra("page", "Act_Add_Backup");
            startActivityForResult(intent, REQUEST_CODE_TAG);
        });
        llCategoryAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < blnAccount.length; i++) {
                    tempblnAccount[i] = blnAccount[i];
                }
                if (ModeDevice == MODE_TABLET && ModePageOpen == DEFUALT_BACKUP_LIST) {
                    width_dialog = BaseActivity.getWidth_Dialog(mContext);
                }
                // The category picker receives the current selection and BOTH_TYPE. On tablets it
                // also gets the transparent flag and the anchor map, so it can open as a popup.
                // Its result returns under CATEGORY_PICKER_REQUEST_CODE.
                Intent intentCategory = new Intent(Act_Add_Backup.this, Act_CategoryPicker_export.class);
                if (ModeDevice == MODE_TABLET) {
                    intentCategory.putExtra(__Key_TRANSPARENT, true);
                    intentCategory.putExtra(__Key_hashmap_custom_layout, hashmap_custom_layout);
                }
                intentCategory.putExtra("Form_Mode", 2);
                intentCategory.putParcelableArrayListExtra("Categories", cats);
                intentCategory.putParcelableArrayListExtra("SubCategories", subcats);
                intentCategory.putExtra(__Key_Category_Type, BOTH_TYPE);
                Act_Add_Backup.this.startActivityForResult(intentCategory, CATEGORY_PICKER_REQUEST_CODE);
                BaseActivity.setPendingTransition(BaseActivity.type_start_anim_right_to_left);
            }
        });
        llTypeAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the committed selection into the working copy, so a dialog closed with
                // Cancel starts from the last confirmed state next time.
                for (int i = 0; i < blnAccount.length; i++) {
                    tempblnAccount[i] = blnAccount[i];
                }
                if (ModeDevice == MODE_TABLET && ModePageOpen == DEFUALT_BACKUP_LIST) {
                    width_dialog = BaseActivity.getWidth_Dialog(mContext);
                }
                DialogAccount();
            }
        });
        llTypeDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ModeDevice == MODE_TABLET && ModePageOpen == DEFUALT_BACKUP_LIST) {
                    width_dialog = BaseActivity.getWidth_Dialog(mContext);
                }
                DialogTypeDate();
            }
        });
        llDateFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //////////////  From Date Picker ///////////////////////////////
                Calendar calCurrent = Calendar.getInstance();
                // calCurrent and calAccount are both read at the same moment, so getShift compares
                // a date with itself and the picker opens on today.
                PersianDate CurrentSha = DateConverter.civilToPersian(new CivilDate(calCurrent));

                Calendar calAccount = Calendar.getInstance();
                int interval = ServiceTools.getShift(CurrentSha, DateConverter.civilToPersian(new CivilDate(calAccount)));

                DialogCalendarFrom = new PersianCalendar(mContext, getSupportFragmentManager(),
                        getResources().getColor(R.color.default_galrebex_color),
                        interval,
                        calAccount.getTimeInMillis(),
                        llMain, mListener, ModeDevice, ModePageOpen);

                DialogCalendarFrom.ShowDialog();
                // Set after the picker is shown. The callback only arrives later, when the user
                // taps a date.
                RequestCode = FROM_DATEPICKER_REQUEST_CODE;

            }
        });
        // Same as the start picker, but the callback path treats the picked day as the end of the
        // range.
        llDateTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /////////////// To Date Picker //////////////////////////////////
                Calendar calCurrent = Calendar.getInstance();
                PersianDate CurrentSha = DateConverter.civilToPersian(new CivilDate(calCurrent));

                Calendar calAccount = Calendar.getInstance();
                int interval = ServiceTools.getShift(CurrentSha, DateConverter.civilToPersian(new CivilDate(calAccount)));
                DialogCalendarTo = new PersianCalendar(mContext, getSupportFragmentManager(),
                        getResources().getColor(R.color.default_galrebex_color),
                        interval,
                        calAccount.getTimeInMillis(),
                        llMain, mListener, ModeDevice, ModePageOpen);
                DialogCalendarTo.ShowDialog();
                RequestCode = TO_DATEPICKER_REQUEST_CODE;

            }
        });

        // The keyboard listener is needed only on tablets, where rel_backup has a fixed height.
        if (ModeDevice == MODE_TABLET) {
            setListenerToRootView();
        }
    }

    /**
     * Binds the views and, on the first open only, builds the default file name, loads the date
     * bounds and fills lstAccounts and the account selection arrays. Later recreations reuse the
     * static arrays, and rebuild them only if they are gone.
     */
    private void init() {
        // The date type array must hold at least six entries, because PositionTypeDate indexes 0
        // to 5.
        arrayDate = getResources().getStringArray(R.array.TypeDate);
        db = new DbAdapter(mContext);
        mContext = this;
        mActivity = this;

        // Uses the same condition as the layout choice in onCreate, so these views are looked up
        // only in the layout that contains them.
        if ((ModePageOpen == MODE_BACKUP_POPUP) || (ModeDevice == MODE_PHONE)) {
            llBottom = (LinearLayout) findViewById(R.id.llBottom);
            llTransparent = (LinearLayout) findViewById(R.id.llTransparent);
            llMain = (LinearLayout) findViewById(R.id.llMain);
            rvTitleBar = (RelativeLayout) findViewById(R.id.rvTitleBar);
            btnClose = (ImageButton) findViewById(R.id.btnClose);
            btnSelect = (ImageButton) findViewById(R.id.btnSelect);
        }
        llTypeFile = (LinearLayout) findViewById(R.id.llTypeFile);
        llBottom_btn = (LinearLayout) findViewById(R.id.llBottom_btn);
        llBottom_btn.setBackgroundColor(getResources().getColor(R.color.dark_gray));
        lFileName = (LinearLayout) findViewById(R.id.lFileName);
        llTypeAccount = (LinearLayout) findViewById(R.id.llTypeAccount);

        llCategoryAccount = (LinearLayout) findViewById(R.id.llCategoryAccount);
        llTag = (LinearLayout) findViewById(R.id.llTag);
        llTypeDate = (LinearLayout) findViewById(R.id.llTypeDate);
        llDown = (LinearLayout) findViewById(R.id.llDown);
        llDateFrom = (LinearLayout) findViewById(R.id.llDateFrom);
        llDateTo = (LinearLayout) findViewById(R.id.llDateTo);

        tvFileType = (TextView) findViewById(R.id.tvFileType);
        AutoBacktvFileType = (TextView) findViewById(R.id.txtSchedule_AutoBack);
        tvAcountType = (TextView) findViewById(R.id.tvAccountType);
        tvCategoryType = (TextView) findViewById(R.id.tvCategoryType);
        tvTagType = (TextView) findViewById(R.id.tvTagType);
        tvDate = (TextView) findViewById(R.id.tvDate);
        tvDateFrom = (TextView) findViewById(R.id.tvDateFrom);
        tvDateTo = (TextView) findViewById(R.id.tvDateTo);
        txtFileName = (EditText) findViewById(R.id.txtFileName);
        tvLable1 = (TextView) findViewById(R.id.tvLbl1);
        tvLable2 = (TextView) findViewById(R.id.tvLbl2);
        tvLable3 = (TextView) findViewById(R.id.tvLbl3);
        tvLable4 = (TextView) findViewById(R.id.tvLbl4);
        tvLbCategory = (TextView) findViewById(R.id.tvLbCategory);
        tvLable5 = (TextView) findViewById(R.id.tvLbl5);
        tvLable6 = (TextView) findViewById(R.id.tvLbl6);
        tvLable22 = (TextView) findViewById(R.id.tvLbl22);

        tvFileType.setTypeface(font_yekan);
        tvAcountType.setTypeface(font_yekan);
        tvCategoryType.setTypeface(font_yekan);
        tvTagType.setTypeface(font_yekan);
        tvDate.setTypeface(font_yekan);
        tvDateFrom.setTypeface(font_yekan);
        tvDateTo.setTypeface(font_yekan);
        txtFileName.setTypeface(font_yekan);
        AutoBacktvFileType.setTypeface(font_yekan);
        tvLable1.setTypeface(font_yekan);
        tvLable2.setTypeface(font_yekan);
        tvLable22.setTypeface(font_yekan);
        tvLable3.setTypeface(font_yekan);
        tvLable4.setTypeface(font_yekan);
        tvLable5.setTypeface(font_yekan);
        tvLbCategory.setTypeface(font_yekan);
        tvLable6.setTypeface(font_yekan);


        // The save button refreshes width_dialog, then exports only when
        // CheckReadFilesPermision(1) returns true. When the permission is granted later,
        // onRequestPermissionsResult calls ExportFile.
        ImageButton btnSave = (ImageButton) findViewById(R.id.btn_Save);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                width_dialog = BaseActivity.getWidth_Dialog(mContext);
                if (CheckReadFilesPermision(1)) {
                    ExportFile();
                }
            }
        });

        // Despite its name, this button only closes the page.
        ImageButton btnSaveAndNew = (ImageButton) findViewById(R.id.btn_Save_And_New);
        btnSaveAndNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getResources().getStringArray(R.array.TypeBackupAutoSchedule);

        // The default file name ends in a stamp built from the current Persian date and clock time
        // as year-month-day_hour-minute-second, without zero padding, so a time of 9:03:07 adds
        // "9-3-7".
        Date dateCurrent = new Date();
        com.galrebex.accounting.datewidget.util.cal.PersianDate persianDate = com.galrebex.accounting.datewidget.util.cal.DateConverter.civilToPersian(new com.galrebex.accounting.datewidget.util.cal.CivilDate(dateCurrent.getTime()));
        String strDateCurrent = persianDate.getYear() + "-" + persianDate.getMonth() + "-" +
                persianDate.getDayOfMonth() + "_" + dateCurrent.getHours() + "-" + dateCurrent.getMinutes() + "-" + dateCurrent.getSeconds();

        // Defaults apply only on a fresh start. Each type gets its own name prefix and file type
        // label. The Backupios type has no branch here.
        if (FirstOpenActivity) {
            if (TypeBackUp == Excel) {
                strFileName = GalrebexExcel + strDateCurrent;
                strFileType = getString(R.string.str_file_type_excel);
                strAccountType = "تمامی حساب ها";
                strCategoryType = "تمامی موضوعات";
            } else if (TypeBackUp == Backup) {
                strFileName = GalrebexDb + strDateCurrent;
                strFileType = getString(R.string.str_file_type_database);
                strAccountType = "تمامی حساب ها";
                strCategoryType = "تمامی موضوعات";
            } else if (TypeBackUp == PDF_2) {
                strFileName = GalrebexPDF + strDateCurrent;
                strFileType = getString(R.string.str_file_type_pdf);
                strAccountType = "1 حساب انتخاب شده است";
            }

            // 4 is the whole-range row. The bounds start at the oldest and newest transaction
            // dates in the database, so they are non-zero whenever transactions exist.
            PositionTypeDate = 4;

            db.open();
            StartDate = db.getMinDateTransaction();
            EndDate = db.getMaxDateTransaction();
            db.close();
        }
        // Rebuilt on a fresh start, or when the static list is gone because the process was
        // recreated. Otherwise the earlier selection survives recreation.
        if (FirstOpenActivity || lstAccounts == null) {
            db.open();
            lstAccounts = new ArrayList<>();
            lstAccounts = db.GetAllAccounts();
            arrayName = new CharSequence[lstAccounts.size()];
            blnAccount = new boolean[lstAccounts.size()];
            tempblnAccount = new boolean[lstAccounts.size()];
            // With no account id passed, every account is selected. Otherwise only the matching id
            // is. For example, ids 3, 7 and 9 with AccId 7 give false, true, false.
            if (AccId == 0) {
                for (int i = 0; i < lstAccounts.size(); i++) {
                    arrayName[i] = lstAccounts.get(i).getName();
                    blnAccount[i] = true;
                    tempblnAccount[i] = true;
                }
            } else {
                for (int i = 0; i < lstAccounts.size(); i++) {
                    if (lstAccounts.get(i).getId() == AccId) {
                        blnAccount[i] = true;
                        tempblnAccount[i] = true;
                    } else {
                        blnAccount[i] = false;
                        tempblnAccount[i] = false;
                    }
                    arrayName[i] = lstAccounts.get(i).getName();
                }
            }
            db.close();
        }
        // Choosing accounts is possible only for spreadsheets and PDFs. The database types always
        // cover the whole database.
        if (TypeBackUp == Excel) {
            llTypeAccount.setEnabled(true);
        } else if (TypeBackUp == Backup) {
            llTypeAccount.setEnabled(false);
        } else if (TypeBackUp == Backupios) {
            llTypeAccount.setEnabled(false);
        } else if (TypeBackUp == PDF_2) {
            llTypeAccount.setEnabled(true);
        }
        txtFileName.setText(strFileName);
        tvFileType.setText(strFileType);
        tvAcountType.setText(strAccountType);
        tvCategoryType.setText(strCategoryType);
        tvDate.setText(arrayDate[PositionTypeDate]);

        // Both labels index weekDayName with Calendar.DAY_OF_WEEK, which runs from 1 for Sunday to
        // 7 for Saturday.
        Calendar calCurrent = Calendar.getInstance();
        calCurrent.setTimeInMillis(StartDate);
        com.galrebex.accounting.datewidget.util.cal.PersianDate DateSha = com.galrebex.accounting.datewidget.util.cal.DateConverter.civilToPersian(new com.galrebex.accounting.datewidget.util.cal.CivilDate(calCurrent));
        tvDateFrom.setText(com.galrebex.accounting.datewidget.util.cal.PersianDate.weekDayName[calCurrent.get(Calendar.DAY_OF_WEEK)] + " " + DateSha.getDayOfMonth() + " " + DateSha.getMonthName() + " " + DateSha.getYear());
        calCurrent.setTimeInMillis(EndDate);
        DateSha = com.galrebex.accounting.datewidget.util.cal.DateConverter.civilToPersian(new com.galrebex.accounting.datewidget.util.cal.CivilDate(calCurrent));
        tvDateTo.setText(com.galrebex.accounting.datewidget.util.cal.PersianDate.weekDayName[calCurrent.get(Calendar.DAY_OF_WEEK)] + " " + DateSha.getDayOfMonth() + " " + DateSha.getMonthName() + " " + DateSha.getYear());

        // Phones hide the popup chrome and show llTransparent. Tablet popup mode shows the title
        // bar, rounds the bottom and adds the shadow. Tablet list mode changes nothing here.
        if (ModeDevice == MODE_PHONE) {
            rvTitleBar.setVisibility(View.GONE);
            llBottom.setVisibility(View.GONE);
            llTransparent.setVisibility(View.VISIBLE);
        } else if (ModeDevice == MODE_TABLET && ModePageOpen == MODE_BACKUP_POPUP) {
            rvTitleBar.setVisibility(View.VISIBLE);
            llBottom.setBackground(getResources().getDrawable(R.drawable.corner_radius_shape_bottom));
            llTransparent.setVisibility(View.INVISIBLE);
            llMain.setBackground(getResources().getDrawable(R.drawable.shadow_back));
        }
    }

    /**
     * Sizes llMain for the current mode. On a phone it fills the parent. In tablet popup mode the
     * close handlers are rewired, and the popup gets its fixed size and a place beside the anchor
     * rectangle.
     */
    private void initLayout() {
        if (ModeDevice == MODE_PHONE) {
            // The layout params object is edited in place to zero margins and MATCH_PARENT both
            // ways.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) llMain.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            params.height = LinearLayout.LayoutParams.MATCH_PARENT;
            params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        } else if (ModeDevice == MODE_TABLET && ModePageOpen == MODE_BACKUP_POPUP) {
            // The same outside-touch and button handlers as in onCreate. Setting them again means
            // a later call from the layout receiver also ends with them attached.
            llTransparent.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View view, MotionEvent e) {
                    if (e.getAction() == MotionEvent.ACTION_DOWN) {
                        int touchX = Math.round(e.getX());
                        int touchY = Math.round(e.getY());

                        LinearLayout lView = (LinearLayout) view;
                        final int len = lView.getChildCount();

                        for (int i = 0; i < len; i++) {
                            View child = lView.getChildAt(i);
                            if (touchX > child.getLeft()
                                    && touchX < child.getRight()
                                    && touchY > child.getTop()
                                    && touchY < child.getBottom()) {
                                return false;
                            }
                        }
                        finish();
                    }
                    return false;
                }
            });
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            btnSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ExportFile();
                }
            });
            llTransparent.setVisibility(View.INVISIBLE);

            // Keys 1 to 4 are the anchor's left, top, right and bottom. All four must be present
            // in popup mode.
            int leftPosition = hashmap_custom_layout.get(1);
            int topPosition = hashmap_custom_layout.get(2);
            int rightPosition = hashmap_custom_layout.get(3);
            int bottomPosition = hashmap_custom_layout.get(4);
            // The dp sizes become pixels through the display density. For example, 300 dp at
            // density 2.0 gives 600 px.
            heightact = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, BaseActivity.Height_Popup_Activity, getResources().getDisplayMetrics());
            widthact = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, BaseActivity.Width_Popup_Activity, getResources().getDisplayMetrics());
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) llMain.getLayoutParams();
            params.height = heightact;
            params.width = widthact;
            llMain.setLayoutParams(params);


            // getDirectionArrow chooses on which side of the anchor the popup and its arrow go.
            // InitPopupActivity then positions llMain and its chrome inside llTransparent.
            int position = ServiceTools.getDirectionArrow(mContext, leftPosition, topPosition, widthact, heightact, rightPosition, bottomPosition);
            ServiceTools.InitPopupActivity(mContext, llTransparent, llMain, rvTitleBar, llBottom, widthact, heightact, leftPosition, topPosition, rightPosition, bottomPosition, position);
        }
    }

    /**
     * Static, so it needs only a FragmentManager. The dialog is shown with an empty tag.
     */
    public static void showAlert(String strFileName, int TypeAlert, FragmentManager fm, int TypeBackUp) {
        DialogAlert dialogAlert = DialogAlert.NewInstance(strFileName, TypeAlert, TypeBackUp);
        dialogAlert.show(fm, "");
    }

    /**
     * Validates and starts an export. The range check comes first. Every type then requires a
     * non-empty file name and shows MSG_FillField otherwise. The extension is added here: .db,
     * .xls or .pdf, with a "temp_" prefix for Backupios.
     */
    private void ExportFile() {
        if (StartDate <= EndDate) {
            // For Backup, a partial range goes through ExportAsync, which has to trim and restore
            // the live database. The whole range is copied synchronously by exportDb, with no
            // progress dialog.
            if (TypeBackUp == Backup) {
                if (AllTran == false) {
                    if (txtFileName.getText().toString().length() == 0) {
                        Toast toast = Toast.makeText(mContext, getString(R.string.MSG_FillField), Toast.LENGTH_LONG);
                        toast.show();
                    } else {
                        String BAKUPDATABASE_FILE = txtFileName.getText().toString() + ".db";
                        ExportAsync expAsync = new ExportAsync(BAKUPDATABASE_FILE);
                        ServiceTools.executeAsyncTask(expAsync);
                    }
                } else if (AllTran) {
                    if (txtFileName.getText().toString().length() == 0) {
                        Toast toast = Toast.makeText(mContext, getString(R.string.MSG_FillField), Toast.LENGTH_LONG);
                        toast.show();
                    } else {
                        String BAKUPDATABASE_FILE = txtFileName.getText().toString() + ".db";
                        // Runs on the UI thread. Success opens the share alert at once, and
                        // failure shows MSG_DbExportFailed.
                        boolean resDb = DbExportImport.exportDb(BAKUPDATABASE_FILE);
                        if (resDb) {
                            showAlert(txtFileName.getText().toString(), TYPE_ALERT_CREATE_FILE, getSupportFragmentManager(), TypeBackUp);
                        } else {
                            Toast toast = Toast.makeText(mContext, getString(R.string.MSG_DbExportFailed), Toast.LENGTH_LONG);
                            toast.show();
                        }
                    }
                }
            } else if (TypeBackUp == Excel) {
                // Spreadsheet and PDF exports always run in ExportAsync, whatever the date choice.
                if (txtFileName.getText().toString().length() == 0) {
                    Toast toast = Toast.makeText(mContext, getString(R.string.MSG_FillField), Toast.LENGTH_LONG);
                    toast.show();
                } else {
                    String FileNameExcel = txtFileName.getText().toString() + ".xls";
                    ExportAsync expAsync = new ExportAsync(FileNameExcel);
                    ServiceTools.executeAsyncTask(expAsync);
                }
            } else if (TypeBackUp == PDF_2) {
                if (txtFileName.getText().toString().length() == 0) {
                    Toast toast = Toast.makeText(mContext, getString(R.string.MSG_FillField), Toast.LENGTH_LONG);
                    toast.show();
                } else {
                    String FileNamePdf = txtFileName.getText().toString() + ".pdf";
                    ExportAsync expAsync = new ExportAsync(FileNamePdf);
                    ServiceTools.executeAsyncTask(expAsync);
                }
            } else if (TypeBackUp == Backupios) {
                // Backupios needs a connection. Offline, it shows the internet alert with an empty
                // file name.
                if (ServiceTools.isOnline(mContext)) {
                    if (AllTran == false) {
                        if (txtFileName.getText().toString().length() == 0) {
                            Toast toast = Toast.makeText(mContext, getString(R.string.MSG_FillField), Toast.LENGTH_LONG);
                            toast.show();
                        } else {
                            String BAKUPDATABASE_FILE = "temp_" + txtFileName.getText().toString() + ".db";
                            ExportAsync expAsync = new ExportAsync(BAKUPDATABASE_FILE);
                            ServiceTools.executeAsyncTask(expAsync);
                        }
                    } else if (AllTran) {
                        // For the whole range the temp_ copy is written at once and handed to
                        // StartConvertBackupToIos. The partial range goes through ExportAsync,
                        // whose onPostExecute writes the same file.
                        if (txtFileName.getText().toString().length() > 0) {
                            String strFileName = txtFileName.getText().toString();
                            String BAKUPDATABASE_FILE = "temp_" + strFileName + ".db";
                            boolean ch = DbExportImport.exportDb(BAKUPDATABASE_FILE);
                            if (ch) {
                                // Built under the external storage root, inside the
                                // GALREBEX_BACKUP folder.
                                final File f1 = new File(Environment.getExternalStorageDirectory(),
                                        GALREBEX_BACKUP + "/temp_" + strFileName + ".db");
                                // Popup mode and phones pass the measured row width. Tablet list
                                // mode passes width_dialog.
                                if ((ModePageOpen == MODE_BACKUP_POPUP) || (ModeDevice == MODE_PHONE)) {
                                    ServiceTools.StartConvertBackupToIos(strFileName, mContext, mActivity, BaseActivity.PAGE_ADDBACKUP, f1, getSupportFragmentManager(), llTypeFile.getMeasuredWidth(), llMain, ModePageOpen);
                                } else {
                                    ServiceTools.StartConvertBackupToIos(strFileName, mContext, mActivity, BaseActivity.PAGE_ADDBACKUP, f1, getSupportFragmentManager(), width_dialog, llMain, ModePageOpen);
                                }
                            } else {
                                Toast toast = Toast.makeText(mContext, getString(R.string.str_message_error_opration), Toast.LENGTH_SHORT);
                                toast.show();
                            }
                        } else {
                            Toast toast = Toast.makeText(mContext, getString(R.string.MSG_FillField), Toast.LENGTH_LONG);
                            toast.show();
                        }
                    }
                } else {
                    String strMessage = "";
                    showAlert(strMessage, TYPE_ALERT_FAILED_INTERNT, getSupportFragmentManager(), TypeBackUp);
                }
            }
        } else {
            // Reached when StartDate is later than EndDate, for example after picking an end date
            // before the start date.
            Toast.makeText(mContext, getString(R.string.MSG_Error_Date),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Receives the date pickers' results when they come back as an activity result, along with the
     * category picker and tag picker results. Every case requires RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == FROM_DATEPICKER_REQUEST_CODE) {
                if (null != data) {
                    Bundle bundle = data.getExtras();
                    int Year = bundle.getInt("Year");
                    int Month = bundle.getInt("Month");
                    int Day = bundle.getInt("MonthDay");
                    // The picked Persian year, month and day are converted to a civil date, and
                    // its Calendar gives the new bound in milliseconds.
                    com.galrebex.accounting.datewidget.util.cal.PersianDate DateSha = new com.galrebex.accounting.datewidget.util.cal.PersianDate(Year, Month, Day);
                    com.galrebex.accounting.datewidget.util.cal.CivilDate DateMil = com.galrebex.accounting.datewidget.util.cal.DateConverter.persianToCivil(DateSha);
                    Calendar calCurrent = Calendar.getInstance();
                    calCurrent = DateMil.getCalendar();
                    sd = calCurrent.getTimeInMillis();
                    // When CheckTime reports false for the new and old bound, the date type
                    // switches to the custom row 5, and its label is shown.
                    if (!ServiceTools.CheckTime(sd, StartDate)) {
                        PositionTypeDate = 5;
                        tvDate.setText(arrayDate[5]);
                    }
                    StartDate = sd;
                    tvDateFrom.setText(com.galrebex.accounting.datewidget.util.cal.PersianDate.weekDayName[calCurrent.get(Calendar.DAY_OF_WEEK)] + " " + DateSha.getDayOfMonth() + " " + DateSha.getMonthName() + " " + DateSha.getYear());
                }
            } else if (requestCode == TO_DATEPICKER_REQUEST_CODE) {
                if (null != data) {
                    Bundle bundle = data.getExtras();
                    int Year = bundle.getInt("Year");
                    int Month = bundle.getInt("Month");
                    int Day = bundle.getInt("MonthDay");
                    com.galrebex.accounting.datewidget.util.cal.PersianDate DateSha = new com.galrebex.accounting.datewidget.util.cal.PersianDate(Year, Month, Day);
                    com.galrebex.accounting.datewidget.util.cal.CivilDate DateMil = com.galrebex.accounting.datewidget.util.cal.DateConverter.persianToCivil(DateSha);
                    Calendar calCurrent = Calendar.getInstance();
                    calCurrent = DateMil.getCalendar();
                    ed = calCurrent.getTimeInMillis();
                    if (!ServiceTools.CheckTime(ed, EndDate)) {
                        PositionTypeDate = 5;
                        tvDate.setText(arrayDate[5]);
                    }
                    EndDate = ed;
                    tvDateTo.setText(com.galrebex.accounting.datewidget.util.cal.PersianDate.weekDayName[calCurrent.get(Calendar.DAY_OF_WEEK)] + " " + DateSha.getDayOfMonth() + " " + DateSha.getMonthName() + " " + DateSha.getYear());
                }
            } else if (requestCode == CATEGORY_PICKER_REQUEST_CODE) {
                if (null != data) {
                    Bundle bEdit = data.getExtras();
                    if (bEdit != null) {
                        // Both lists are replaced by what the picker returns. The picker must
                        // return both keys, because the size() calls below would throw on a null
                        // list.
                        cats = bEdit.getParcelableArrayList("Categories");
                        subcats = bEdit.getParcelableArrayList("SubCategories");
                        if (cats.size() > 0 || subcats.size() > 0) {
                            tvCategoryType.setText(cats.size() + " " + "موضوع" + " - " + subcats.size() + " " + "زیر موضوع");
                        } else {
                            tvCategoryType.setText(strCategoryType);
                        }
                    }
                }
            } else if(requestCode == REQUEST_CODE_TAG) {
                // Cleared before reading, so a result with no data leaves no tags selected while
                // the label keeps its old text.
                currentTags.clear();
                if (data != null) {
                    // "selectedTags" must be present, because the ArrayList copy constructor
                    // throws on null.
                    currentTags = new ArrayList<>(data.getParcelableArrayListExtra("selectedTags"));

                    // With tags chosen, the label reads the count followed by
                    // tags_has_been_selected, for example "3 …". With none, it shows no_tag.
                    String tvTagValue = currentTags.size() > 0 ?
                                        currentTags.size() + " " + getString(R.string.tags_has_been_selected)
                            :
                            getString(R.string.no_tag);
                    tvTagType.setText(tvTagValue);
                }
            }
        }
    }

    /**
     * Keeps only transactions whose id also appears in db.getTransactionsWithTags(currentTags).
     * When no tags are selected, the input list is returned as a copy. The result follows the
     * order of the tagged list, and the LinkedHashSet drops repeats.
     */
    private List<Transaction> filterByTags(List<Transaction> transactions) {
        db.open();
        List<Transaction> transactionsWithTags = db.getTransactionsWithTags(currentTags);
        Set<Transaction> resultSet = new LinkedHashSet<>();
        // When either list is empty, nothing is added. With tags selected, the export then gets no
        // transactions for that account.
        if (transactions.size() > 0 && transactionsWithTags.size() > 0) {
            for (Transaction tranWithTag : transactionsWithTags) {
                for (Transaction tran : transactions) {
                    if (tranWithTag.getId() == tran.getId()) {
                        resultSet.add(tran);
                    }
                }
            }
        }
        List<Transaction> result;
        if (currentTags.size() > 0)
            result = new ArrayList<>(resultSet);
        else
            result = new ArrayList<>(transactions);
        return result;
    }
    /**
     * Keeps transactions whose category id matches a chosen category or whose subcategory id
     * matches a chosen subcategory. Category matches come first, then subcategory matches, each in
     * input order, and the LinkedHashSet keeps the same object from being added twice. For
     * example, categories {5} and subcategories {12}, with T1 (5,12), T2 (8,12) and T3 (8,9), give
     * T1, T2.
     */
    private List<Transaction> filterByCategoriesAndSubCategories(List<Transaction> transactions) {
        Set<Transaction> resultSet = new LinkedHashSet<>();

        if (transactions.size() > 0) {
            for (Category category : cats){
                for (Transaction transaction : transactions) {
                    if (transaction.getCategoryId() == category.getId()) {
                        resultSet.add(transaction);
                    }
                }
            }
            for (SubCategory subcategory : subcats){
                for (Transaction transaction: transactions){
                    if (transaction.getSubCategoryId() == subcategory.getId()){
                        resultSet.add(transaction);
                    }
                }
            }
        }

        // With nothing chosen, the input is returned as a new list, so callers can treat the
        // result as their own.
        List<Transaction> result;
        if (cats.size() > 0 || subcats.size() > 0)
            result = new ArrayList<>(resultSet);
        else
            result = new ArrayList<>(transactions);
        return result;
    }

    /**
     * Shows the file type chooser, built as five radio rows from R.array.TypeBackup. The current
     * type is preselected. OK updates the type, file name and visible rows of the main screen, and
     * Cancel only closes.
     */
    public void DialogFileType() {
        String[] arrayTicketCount = getResources().getStringArray(R.array.TypeBackup);
        LayoutInflater adbInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogLayout = adbInflater.inflate(R.layout.dialog_file_type, null);
        LinearLayout llDialogMain = (LinearLayout) dialogLayout.findViewById(R.id.llDialogMain);

        RadioButton rb1 = (RadioButton) dialogLayout.findViewById(R.id.switches_rb1);
        RadioButton rb2 = (RadioButton) dialogLayout.findViewById(R.id.switches_rb2);
        RadioButton rb3 = (RadioButton) dialogLayout.findViewById(R.id.switches_rb3);
        RadioButton rb4 = (RadioButton) dialogLayout.findViewById(R.id.switches_rb4);
        RadioButton rb5 = (RadioButton) dialogLayout.findViewById(R.id.switches_rb5);

        LinearLayout llrb1 = (LinearLayout) dialogLayout.findViewById(R.id.llrb1);
        LinearLayout llrb2 = (LinearLayout) dialogLayout.findViewById(R.id.llrb2);
        LinearLayout llrb3 = (LinearLayout) dialogLayout.findViewById(R.id.llrb3);
        LinearLayout llrb4 = (LinearLayout) dialogLayout.findViewById(R.id.llrb4);
        LinearLayout llrb5 = (LinearLayout) dialogLayout.findViewById(R.id.llrb5);
        LinearLayout llFileNameDialog = (LinearLayout) dialogLayout.findViewById(R.id.lFileName);

        TextView tvname1 = (TextView) dialogLayout.findViewById(R.id.tvName1);
        TextView tvname2 = (TextView) dialogLayout.findViewById(R.id.tvName2);
        TextView tvname3 = (TextView) dialogLayout.findViewById(R.id.tvName3);
        TextView tvname4 = (TextView) dialogLayout.findViewById(R.id.tvName4);
        TextView tvname5 = (TextView) dialogLayout.findViewById(R.id.tvName5);

        TextView tvTitle = (TextView) dialogLayout.findViewById(R.id.tvTitle);
        Button btnOk = (Button) dialogLayout.findViewById(R.id.btnOk);
        Button btnCancel = (Button) dialogLayout.findViewById(R.id.btnCancel);
        Drawable dw_ok = getResources().getDrawable(R.drawable.img_btn_dlg_ok);
        Drawable dw_cancel = getResources().getDrawable(R.drawable.img_btn_dlg_cancel);
        PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(getResources().getColor(R.color.default_galrebex_color), PorterDuff.Mode.SRC_IN);
        dw_ok.setColorFilter(colorFilter);
        btnOk.setTextColor(getResources().getColor(R.color.default_galrebex_color));
        btnOk.setCompoundDrawablesWithIntrinsicBounds(null, null, dw_ok, null);
        btnCancel.setTextColor(getResources().getColor(R.color.dark_gray_budget));
        btnCancel.setCompoundDrawablesWithIntrinsicBounds(null, null, dw_cancel, null);

        tvname1.setText(arrayTicketCount[0]);
        tvname2.setText(arrayTicketCount[1]);
        tvname3.setText(arrayTicketCount[2]);
        tvname4.setText(arrayTicketCount[3]);
        tvname5.setText(arrayTicketCount[4]);
        tvTitle.setText(getString(R.string.Export));

        // Rows 1, 4 and 5 are always hidden, which leaves rows 2 and 3 for the spreadsheet and the
        // PDF.
        llrb5.setVisibility(View.GONE);
        llrb1.setVisibility(View.GONE);
        llrb4.setVisibility(View.GONE);

        llFileNameDialog.setVisibility(View.GONE);
        // Besides preselecting the radio, each branch already sets the main screen rows to match
        // the current type before the user confirms.
        if (TypeBackUp == Backup) {
            rb1.setChecked(true);
            llTypeAccount.setVisibility(View.GONE);
            llTypeDate.setVisibility(View.GONE);
            llDown.setVisibility(View.GONE);
            lFileName.setVisibility(View.VISIBLE);
        } else if (TypeBackUp == Excel) {
            rb2.setChecked(true);
            llTypeAccount.setVisibility(View.VISIBLE);
            llTypeDate.setVisibility(View.VISIBLE);
            llDown.setVisibility(View.VISIBLE);
            lFileName.setVisibility(View.VISIBLE);
        } else if (TypeBackUp == PDF_2) {
            rb3.setChecked(true);
            llTypeAccount.setVisibility(View.VISIBLE);
            llTypeDate.setVisibility(View.VISIBLE);
            llDown.setVisibility(View.VISIBLE);
            lFileName.setVisibility(View.VISIBLE);
        } else if (TypeBackUp == Backupios) {
            rb4.setChecked(true);
        }
        if (ExportMode) {
            llrb1.setVisibility(View.GONE);
            llrb4.setVisibility(View.GONE);
            llrb5.setVisibility(View.GONE);
        }
        tvname1.setTypeface(font_yekan);
        tvname2.setTypeface(font_yekan);
        tvname3.setTypeface(font_yekan);
        tvname4.setTypeface(font_yekan);
        tvname5.setTypeface(font_yekan);
        tvTitle.setTypeface(font_yekan);
        btnOk.setTypeface(font_yekan);
        btnCancel.setTypeface(font_yekan);

        // The radios are not in a RadioGroup, so this listener keeps them exclusive. When one
        // becomes checked, every other one is unchecked. Calls with b false are ignored, so
        // unchecking the others does not cascade.
        CompoundButton.OnCheckedChangeListener listncheck = new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton check, boolean b) {
                if(b){
                    rb1.setChecked(rb1 == check);
                    rb2.setChecked(rb2 == check);
                    rb3.setChecked(rb3 == check);
                    rb4.setChecked(rb4 == check);
                    rb5.setChecked(rb5 == check);
                }
            }
        };

        // A tap anywhere on a row checks that row's radio and unchecks the rest.
        View.OnClickListener ListnrowLayout = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rb1.setChecked(llrb1 == view);
                rb2.setChecked(llrb2 == view);
                rb3.setChecked(llrb3 == view);
                rb4.setChecked(llrb4 == view);
                rb5.setChecked(llrb5 == view);
            }
        };
        // OK makes a new time stamp, so any file name the user typed is replaced with the type's
        // prefix plus the stamp. The Backupios name is the stamp alone.
        View.OnClickListener listnOk = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Date dateCurrent = new Date();
                com.galrebex.accounting.datewidget.util.cal.PersianDate persianDate =
                        com.galrebex.accounting.datewidget.util.cal.DateConverter.civilToPersian(new com.galrebex.accounting.datewidget.util.cal.CivilDate(dateCurrent.getTime()));
                String strDateCurrent = persianDate.getYear() + "-" + persianDate.getMonth() + "-" +
                        persianDate.getDayOfMonth() + "_" + dateCurrent.getHours() + "-" + dateCurrent.getMinutes() + "-" + dateCurrent.getSeconds();
                if (rb1.isChecked()) {
                    strFileType = getString(R.string.str_file_type_database);
                    strFileName = GalrebexDb + strDateCurrent;
                    strAccountType = getString(R.string.str_account_type_all);
                    TypeBackUp = Backup;
                    llTypeAccount.setEnabled(false);
                    lFileName.setVisibility(View.VISIBLE);
                    tvFileType.setText(strFileType);
                    txtFileName.setText(strFileName);
                    tvAcountType.setText(strAccountType);
                    llTypeAccount.setVisibility(View.GONE);
                    llTypeDate.setVisibility(View.GONE);
                    llDown.setVisibility(View.GONE);
                } else if (rb2.isChecked()) {
                    strFileType = getString(R.string.str_file_type_excel);
                    strFileName = GalrebexExcel + strDateCurrent;
                    TypeBackUp = Excel;
                    llTypeAccount.setEnabled(true);
                    txtFileName.setText(strFileName);
                    tvFileType.setText(strFileType);
                    llTypeAccount.setVisibility(View.VISIBLE);
                    llTypeDate.setVisibility(View.VISIBLE);
                    lFileName.setVisibility(View.VISIBLE);
                    llDown.setVisibility(View.VISIBLE);
                } else if (rb3.isChecked()) {
                    strFileType = getString(R.string.str_file_type_pdf);
                    strFileName = GalrebexPDF + strDateCurrent;
                    TypeBackUp = PDF_2;
                    llTypeAccount.setEnabled(true);
                    tvFileType.setText(strFileType);
                    txtFileName.setText(strFileName);
                    llTypeAccount.setVisibility(View.VISIBLE);
                    llTypeDate.setVisibility(View.VISIBLE);
                    llDown.setVisibility(View.VISIBLE);
                    lFileName.setVisibility(View.VISIBLE);
                } else if (rb4.isChecked()) {
                    strFileType = getString(R.string.str_file_type_ios);
                    strFileName = strDateCurrent;
                    TypeBackUp = Backupios;
                    tvFileType.setText(strFileType);
                    txtFileName.setText(strFileName);
                    llTypeAccount.setVisibility(View.GONE);
                    llTypeDate.setVisibility(View.GONE);
                    llDown.setVisibility(View.GONE);
                    lFileName.setVisibility(View.VISIBLE);
                }
                // dialog always refers to the latest dialog opened by this activity. onDestroy
                // dismisses it, so it does not outlive the window.
                dialog.dismiss();
            }
        };

        rb1.setOnCheckedChangeListener(listncheck);
        rb2.setOnCheckedChangeListener(listncheck);
        rb3.setOnCheckedChangeListener(listncheck);
        rb4.setOnCheckedChangeListener(listncheck);
        rb5.setOnCheckedChangeListener(listncheck);

        llrb1.setOnClickListener(ListnrowLayout);
        llrb2.setOnClickListener(ListnrowLayout);
        llrb3.setOnClickListener(ListnrowLayout);
        llrb4.setOnClickListener(ListnrowLayout);
        llrb5.setOnClickListener(ListnrowLayout);

        btnOk.setOnClickListener(listnOk);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setCancelable(true);
        adb.setView(dialogLayout);
        dialog = adb.create();
        dialog.show();
        // Popup mode and phones use the measured width of the file type row. Tablet list mode uses
        // width_dialog, which a click handler filled just before.
        int width = 0;
        if (ModePageOpen == MODE_BACKUP_POPUP || ModeDevice == MODE_PHONE) {
            width = llTypeFile.getMeasuredWidth();
        } else if (ModePageOpen == DEFUALT_BACKUP_LIST) {
            width = width_dialog;
        }
        dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCanceledOnTouchOutside(true);

        // In tablet popup mode the dialog is centred over llMain. This is posted so that the
        // dialog's own height has been measured.
        if (ModeDevice == MODE_TABLET && ModePageOpen == MODE_BACKUP_POPUP) {
            final LinearLayout vParent = llDialogMain;
            vParent.post(new Runnable() {
                @Override
                public void run() {
                    int[] coordinatesllMain = new int[2];
                    llMain.getLocationOnScreen(coordinatesllMain);
                    int xllMain = coordinatesllMain[0];
                    int yllMain = coordinatesllMain[1];

                    dialog.getWindow().setGravity(Gravity.TOP | Gravity.LEFT);
                    WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                    // For example, llMain at (200, 100) and 600 by 800 px, a 500 px row and a 300
                    // px dialog give x = 200 + 300 - 250 = 250 and y = 100 + 400 - 150 = 350.
                    int offsetXLeft = xllMain + (llMain.getMeasuredWidth() / 2) - (llTypeFile.getMeasuredWidth() / 2);
                    int offsetYLeft = yllMain + (llMain.getMeasuredHeight() / 2) - (vParent.getMeasuredHeight() / 2);
                    params.x = offsetXLeft;
                    params.y = offsetYLeft;
                    dialog.getWindow().setAttributes(params);
                }
            });
        }
    }


    /**
     * Shows the six date range rows from arrayDate with the current PositionTypeDate checked. OK
     * sets StartDate, EndDate, AllTran and both date labels for the chosen range.
     */
    public void DialogTypeDate() {
        LayoutInflater adbInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogLayout = adbInflater.inflate(R.layout.dialog_date_type, null);
        LinearLayout llDialogMain = (LinearLayout) dialogLayout.findViewById(R.id.llDialogMain);

        RadioButton rb1 = (RadioButton) dialogLayout.findViewById(R.id.switches_rb1);
        RadioButton rb2 = (RadioButton) dialogLayout.findViewById(R.id.switches_rb2);
        RadioButton rb3 = (RadioButton) dialogLayout.findViewById(R.id.switches_rb3);
        RadioButton rb4 = (RadioButton) dialogLayout.findViewById(R.id.switches_rb4);
        RadioButton rb5 = (RadioButton) dialogLayout.findViewById(R.id.switches_rb5);
        RadioButton rb6 = (RadioButton) dialogLayout.findViewById(R.id.switches_rb6);

        LinearLayout llrb1 = (LinearLayout) dialogLayout.findViewById(R.id.llrb1);
        LinearLayout llrb2 = (LinearLayout) dialogLayout.findViewById(R.id.llrb2);
        LinearLayout llrb3 = (LinearLayout) dialogLayout.findViewById(R.id.llrb3);
        LinearLayout llrb4 = (LinearLayout) dialogLayout.findViewById(R.id.llrb4);
        LinearLayout llrb5 = (LinearLayout) dialogLayout.findViewById(R.id.llrb5);
        LinearLayout llrb6 = (LinearLayout) dialogLayout.findViewById(R.id.llrb6);

        TextView tvname1 = (TextView) dialogLayout.findViewById(R.id.tvName1);
        TextView tvname2 = (TextView) dialogLayout.findViewById(R.id.tvName2);
        TextView tvname3 = (TextView) dialogLayout.findViewById(R.id.tvName3);
        TextView tvname4 = (TextView) dialogLayout.findViewById(R.id.tvName4);
        TextView tvname5 = (TextView) dialogLayout.findViewById(R.id.tvName5);
        TextView tvname6 = (TextView) dialogLayout.findViewById(R.id.tvName6);

        TextView tvTitle = (TextView) dialogLayout.findViewById(R.id.tvTitle);
        Button btnOk = (Button) dialogLayout.findViewById(R.id.btnOk);
        Button btnCancel = (Button) dialogLayout.findViewById(R.id.btnCancel);

        Drawable dw_ok = getResources().getDrawable(R.drawable.img_btn_dlg_ok);
        Drawable dw_cancel = getResources().getDrawable(R.drawable.img_btn_dlg_cancel);
        PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(getResources().getColor(R.color.default_galrebex_color), PorterDuff.Mode.SRC_IN);
        dw_ok.setColorFilter(colorFilter);
        btnOk.setTextColor(getResources().getColor(R.color.default_galrebex_color));
        btnOk.setCompoundDrawablesWithIntrinsicBounds(null, null, dw_ok, null);
        btnCancel.setTextColor(getResources().getColor(R.color.dark_gray_budget));
        btnCancel.setCompoundDrawablesWithIntrinsicBounds(null, null, dw_cancel, null);

        tvname1.setText(arrayDate[0]);
        tvname2.setText(arrayDate[1]);
        tvname3.setText(arrayDate[2]);
        tvname4.setText(arrayDate[3]);
        tvname5.setText(arrayDate[4]);
        tvname6.setText(arrayDate[5]);

        tvTitle.setText(getString(R.string.Date));

        if (PositionTypeDate == 0) {
            rb1.setChecked(true);
        } else if (PositionTypeDate == 1) {
            rb2.setChecked(true);
        } else if (PositionTypeDate == 2) {
            rb3.setChecked(true);
        } else if (PositionTypeDate == 3) {
            rb4.setChecked(true);
        } else if (PositionTypeDate == 4) {
            rb5.setChecked(true);
        } else if (PositionTypeDate == 5) {
            rb6.setChecked(true);
        }
        tvname1.setTypeface(font_yekan);
        tvname2.setTypeface(font_yekan);
        tvname3.setTypeface(font_yekan);
        tvname4.setTypeface(font_yekan);
        tvname5.setTypeface(font_yekan);
        tvname6.setTypeface(font_yekan);
        tvTitle.setTypeface(font_yekan);
        btnOk.setTypeface(font_yekan);
        btnCancel.setTypeface(font_yekan);
        // The same manual radio exclusivity as the file type dialog, over six rows.
        CompoundButton.OnCheckedChangeListener listncheck = new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton check, boolean b) {
                if(b){
                    rb1.setChecked(rb1 == check);
                    rb2.setChecked(rb2 == check);
                    rb3.setChecked(rb3 == check);
                    rb4.setChecked(rb4 == check);
                    rb5.setChecked(rb5 == check);
                    rb6.setChecked(rb6 == check);
                }
            }
        };

        View.OnClickListener ListnrowLayout = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rb1.setChecked(llrb1 == view);
                rb2.setChecked(llrb2 == view);
                rb3.setChecked(llrb3 == view);
                rb4.setChecked(llrb4 == view);
                rb5.setChecked(llrb5 == view);
                rb6.setChecked(llrb6 == view);
            }
        };
        View.OnClickListener listnOk = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Today at local midnight. Each branch starts from it, and DateSha holds today's
                // Persian date for the month branch.
                Calendar calCurrent = Calendar.getInstance();
                calCurrent.set(Calendar.HOUR_OF_DAY, 0);
                calCurrent.set(Calendar.MINUTE, 0);
                calCurrent.set(Calendar.SECOND, 0);
                calCurrent.set(Calendar.MILLISECOND, 0);
                com.galrebex.accounting.datewidget.util.cal.CivilDate DateMil = new com.galrebex.accounting.datewidget.util.cal.CivilDate(calCurrent);
                com.galrebex.accounting.datewidget.util.cal.PersianDate DateSha = com.galrebex.accounting.datewidget.util.cal.DateConverter.civilToPersian(DateMil);
                if (rb1.isChecked()) {
                    PositionTypeDate = 0;
                    tvDate.setText(arrayDate[0]);
                    AllTran = false;
                    // Today: from midnight today to midnight tomorrow, so the end is the start
                    // plus one day.
                    Calendar calTo = Calendar.getInstance();
                    calTo.setTimeInMillis(calCurrent.getTimeInMillis());
                    calTo.add(Calendar.DAY_OF_MONTH, 1);
                    StartDate = calCurrent.getTimeInMillis();
                    EndDate = calTo.getTimeInMillis();
                    Calendar calCurrent2 = Calendar.getInstance();
                    calCurrent2.setTimeInMillis(StartDate);
                    DateSha = com.galrebex.accounting.datewidget.util.cal.DateConverter.civilToPersian(new com.galrebex.accounting.datewidget.util.cal.CivilDate(calCurrent2));
                    tvDateFrom.setText(com.galrebex.accounting.datewidget.util.cal.PersianDate.weekDayName[calCurrent2.get(Calendar.DAY_OF_WEEK)] + " " + DateSha.getDayOfMonth() + " " + DateSha.getMonthName() + " " + DateSha.getYear());
                    calCurrent2.setTimeInMillis(EndDate);
                    DateSha = com.galrebex.accounting.datewidget.util.cal.DateConverter.civilToPersian(new com.galrebex.accounting.datewidget.util.cal.CivilDate(calCurrent2));
                    tvDateTo.setText(com.galrebex.accounting.datewidget.util.cal.PersianDate.weekDayName[calCurrent2.get(Calendar.DAY_OF_WEEK)] + " " + DateSha.getDayOfMonth() + " " + DateSha.getMonthName() + " " + DateSha.getYear());
                } else if (rb2.isChecked()) {
                    PositionTypeDate = 1;
                    tvDate.setText(arrayDate[PositionTypeDate]);
                    AllTran = false;
                    Calendar calFrom = Calendar.getInstance();
                    calFrom.setTimeInMillis(calCurrent.getTimeInMillis());
                    // the week starts on Saturday
                    int dayOfWeek = calFrom.get(Calendar.DAY_OF_WEEK);
                    // Calendar numbers Sunday 1 to Saturday 7. Saturday maps to 0, so the start
                    // steps back that many days to the latest Saturday. For example, Sunday steps
                    // back 1 and Friday steps back 6.
                    dayOfWeek = dayOfWeek == Calendar.SATURDAY ? 0 : dayOfWeek;
                    calFrom.add(Calendar.DAY_OF_YEAR, -dayOfWeek);
                    Calendar calTo = Calendar.getInstance();
                    calTo.setTimeInMillis(calFrom.getTimeInMillis());
                    // The week ends seven days later, at the next Saturday's midnight.
                    calTo.add(Calendar.DAY_OF_YEAR, 7);
                    StartDate = calFrom.getTimeInMillis();
                    EndDate = calTo.getTimeInMillis();
                    Calendar calCurrent2 = Calendar.getInstance();
                    calCurrent2.setTimeInMillis(StartDate);
                    DateSha = com.galrebex.accounting.datewidget.util.cal.DateConverter.civilToPersian(new com.galrebex.accounting.datewidget.util.cal.CivilDate(calCurrent2));
                    tvDateFrom.setText(com.galrebex.accounting.datewidget.util.cal.PersianDate.weekDayName[calCurrent2.get(Calendar.DAY_OF_WEEK)] + " " + DateSha.getDayOfMonth() + " " + DateSha.getMonthName() + " " + DateSha.getYear());
                    calCurrent2.setTimeInMillis(EndDate);
                    DateSha = com.galrebex.accounting.datewidget.util.cal.DateConverter.civilToPersian(new com.galrebex.accounting.datewidget.util.cal.CivilDate(calCurrent2));
                    tvDateTo.setText(com.galrebex.accounting.datewidget.util.cal.PersianDate.weekDayName[calCurrent2.get(Calendar.DAY_OF_WEEK)] + " " + DateSha.getDayOfMonth() + " " + DateSha.getMonthName() + " " + DateSha.getYear());
                } else if (rb3.isChecked()) {
                    PositionTypeDate = 2;
                    tvDate.setText(arrayDate[PositionTypeDate]);
                    AllTran = false;
                    Calendar calFrom = Calendar.getInstance();
                    calFrom.setTimeInMillis(calCurrent.getTimeInMillis());
                    // Steps back to Persian day 1 of the current month. For example, Persian day
                    // 14 steps back 13 days.
                    calFrom.add(Calendar.DAY_OF_MONTH, -(DateSha.getDayOfMonth() - 1));
                    Calendar calTo = Calendar.getInstance();
                    calTo.setTimeInMillis(calFrom.getTimeInMillis());
                    // GalrebexCalendar takes and returns 1-based months, while Calendar months are
                    // 0-based; this is where the +1 and -1 come from. Calendar.set(year, month,
                    // day) leaves the time of day alone, so the end is midnight on the first day
                    // of the next Persian month.
                    GalrebexCalendar pdcTo = new GalrebexCalendar(calTo.get(Calendar.YEAR), calTo.get(Calendar.MONTH) + 1, calTo.get(Calendar.DAY_OF_MONTH));
                    // Setting month + 1 with day 1 moves to the first day of the next Persian
                    // month, which becomes the end bound.
                    pdcTo.setIranianDate(pdcTo.getIranianYear(), pdcTo.getIranianMonth() + 1, 1);
                    calTo.set(pdcTo.getGregorianYear(), pdcTo.getGregorianMonth() - 1, pdcTo.getGregorianDay());
                    StartDate = calFrom.getTimeInMillis();
                    EndDate = calTo.getTimeInMillis();
                    Calendar calCurrent2 = Calendar.getInstance();
                    calCurrent2.setTimeInMillis(StartDate);
                    DateSha = com.galrebex.accounting.datewidget.util.cal.DateConverter.civilToPersian(new com.galrebex.accounting.datewidget.util.cal.CivilDate(calCurrent2));
                    tvDateFrom.setText(com.galrebex.accounting.datewidget.util.cal.PersianDate.weekDayName[calCurrent2.get(Calendar.DAY_OF_WEEK)] + " " + DateSha.getDayOfMonth() + " " + DateSha.getMonthName() + " " + DateSha.getYear());
                    calCurrent2.setTimeInMillis(EndDate);
                    DateSha = com.galrebex.accounting.datewidget.util.cal.DateConverter.civilToPersian(new com.galrebex.accounting.datewidget.util.cal.CivilDate(calCurrent2));
                    tvDateTo.setText(com.galrebex.accounting.datewidget.util.cal.PersianDate.weekDayName[calCurrent2.get(Calendar.DAY_OF_WEEK)] + " " + DateSha.getDayOfMonth() + " " + DateSha.getMonthName() + " " + DateSha.getYear());
                } else if (rb4.isChecked()) {
                    PositionTypeDate = 3;
                    tvDate.setText(arrayDate[PositionTypeDate]);
                    AllTran = false;
                    // Start is day 1 of month 1 of the current Persian year. The end is day 1 of
                    // month 1 of the next Persian year.
                    com.galrebex.accounting.datewidget.util.cal.PersianDate DateShaTemp = com.galrebex.accounting.datewidget.util.cal.DateConverter.civilToPersian(DateMil);
                    // Moving to month 1, day 1 keeps the year and takes the first day of the
                    // current Persian year.
                    DateShaTemp.setDayOfMonth(1);
                    DateShaTemp.setMonth(1);
                    com.galrebex.accounting.datewidget.util.cal.CivilDate DateMilTemp = com.galrebex.accounting.datewidget.util.cal.DateConverter.persianToCivil(DateShaTemp);
                    Calendar calFrom = Calendar.getInstance();
                    // CivilDate months are 1-based, hence the - 1. The explicit zero time and
                    // cleared milliseconds put the start at exact midnight.
                    calFrom.set(DateMilTemp.getYear(), DateMilTemp.getMonth() - 1, DateMilTemp.getDayOfMonth(), 0, 0, 0);
                    calFrom.set(Calendar.MILLISECOND, 0);
                    Calendar calTo = Calendar.getInstance();
                    calTo.setTimeInMillis(calFrom.getTimeInMillis());
                    GalrebexCalendar nextYear = new GalrebexCalendar(DateMilTemp.getYear(), DateMilTemp.getMonth(), DateMilTemp.getDayOfMonth());
                    nextYear.setIranianDate(nextYear.getIranianYear() + 1, 1, 1);
                    // calTo was copied from calFrom, so the end keeps the midnight time while the
                    // date moves to the next Persian new year.
                    calTo.set(nextYear.getGregorianYear(), nextYear.getGregorianMonth() - 1, nextYear.getGregorianDay());
                    StartDate = calFrom.getTimeInMillis();
                    EndDate = calTo.getTimeInMillis();
                    Calendar calCurrent2 = Calendar.getInstance();
                    calCurrent2.setTimeInMillis(StartDate);
                    DateSha = com.galrebex.accounting.datewidget.util.cal.DateConverter.civilToPersian(new com.galrebex.accounting.datewidget.util.cal.CivilDate(calCurrent2));
                    tvDateFrom.setText(com.galrebex.accounting.datewidget.util.cal.PersianDate.weekDayName[calCurrent2.get(Calendar.DAY_OF_WEEK)] + " " + DateSha.getDayOfMonth() + " " + DateSha.getMonthName() + " " + DateSha.getYear());
                    calCurrent2.setTimeInMillis(EndDate);
                    DateSha = com.galrebex.accounting.datewidget.util.cal.DateConverter.civilToPersian(new com.galrebex.accounting.datewidget.util.cal.CivilDate(calCurrent2));
                    tvDateTo.setText(com.galrebex.accounting.datewidget.util.cal.PersianDate.weekDayName[calCurrent2.get(Calendar.DAY_OF_WEEK)] + " " + DateSha.getDayOfMonth() + " " + DateSha.getMonthName() + " " + DateSha.getYear());
                } else if (rb5.isChecked()) {
                    // Whole range: both bounds become 0, which ExportAsync reads as the signal for
                    // undated queries. The labels show the oldest and newest transaction dates,
                    // but those values are not stored.
                    PositionTypeDate = 4;
                    tvDate.setText(arrayDate[PositionTypeDate]);
                    AllTran = true;
                    StartDate = 0;
                    EndDate = 0;
                    db.open();
                    long ED = db.getMaxDateTransaction();
                    long SD = db.getMinDateTransaction();
                    db.close();
                    Calendar calCurrent2 = Calendar.getInstance();
                    calCurrent2.setTimeInMillis(SD);
                    DateSha = com.galrebex.accounting.datewidget.util.cal.DateConverter.civilToPersian(new com.galrebex.accounting.datewidget.util.cal.CivilDate(calCurrent2));
                    tvDateFrom.setText(com.galrebex.accounting.datewidget.util.cal.PersianDate.weekDayName[calCurrent2.get(Calendar.DAY_OF_WEEK)] + " " + DateSha.getDayOfMonth() + " " + DateSha.getMonthName() + " " + DateSha.getYear());
                    calCurrent2.setTimeInMillis(ED);
                    DateSha = com.galrebex.accounting.datewidget.util.cal.DateConverter.civilToPersian(new com.galrebex.accounting.datewidget.util.cal.CivilDate(calCurrent2));
                    tvDateTo.setText(com.galrebex.accounting.datewidget.util.cal.PersianDate.weekDayName[calCurrent2.get(Calendar.DAY_OF_WEEK)] + " " + DateSha.getDayOfMonth() + " " + DateSha.getMonthName() + " " + DateSha.getYear());

                } else if (rb6.isChecked()) {
                    PositionTypeDate = 5;
                    tvDate.setText(arrayDate[PositionTypeDate]);
                    AllTran = false;
                    // Custom range only enables the two date rows. The current bounds stay until
                    // the user picks new ones.
                    llDateFrom.setEnabled(true);
                    llDateTo.setEnabled(true);
                }
                dialog.dismiss();
            }
        };
        rb1.setOnCheckedChangeListener(listncheck);
        rb2.setOnCheckedChangeListener(listncheck);
        rb3.setOnCheckedChangeListener(listncheck);
        rb4.setOnCheckedChangeListener(listncheck);
        rb5.setOnCheckedChangeListener(listncheck);
        rb6.setOnCheckedChangeListener(listncheck);

        llrb1.setOnClickListener(ListnrowLayout);
        llrb2.setOnClickListener(ListnrowLayout);
        llrb3.setOnClickListener(ListnrowLayout);
        llrb4.setOnClickListener(ListnrowLayout);
        llrb5.setOnClickListener(ListnrowLayout);
        llrb6.setOnClickListener(ListnrowLayout);

        btnOk.setOnClickListener(listnOk);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setCancelable(true);
        adb.setView(dialogLayout);
        dialog = adb.create();
        dialog.show();
        int width = 0;
        if (ModePageOpen == MODE_BACKUP_POPUP || ModeDevice == MODE_PHONE) {
            width = llTypeFile.getMeasuredWidth();
        } else if (ModePageOpen == DEFUALT_BACKUP_LIST) {
            width = width_dialog;
        }
        dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCanceledOnTouchOutside(true);

        if (ModeDevice == MODE_TABLET && ModePageOpen == MODE_BACKUP_POPUP) {
            final LinearLayout vParent = llDialogMain;
            vParent.post(new Runnable() {
                @Override
                public void run() {
                    int[] coordinatesllMain = new int[2];
                    llMain.getLocationOnScreen(coordinatesllMain);
                    int xllMain = coordinatesllMain[0];
                    int yllMain = coordinatesllMain[1];

                    dialog.getWindow().setGravity(Gravity.TOP | Gravity.LEFT);
                    WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                    int offsetXLeft = xllMain + (llMain.getMeasuredWidth() / 2) - (llTypeFile.getMeasuredWidth() / 2);
                    int offsetYLeft = yllMain + (llMain.getMeasuredHeight() / 2) - (vParent.getMeasuredHeight() / 2);
                    params.x = offsetXLeft;
                    params.y = offsetYLeft;
                    dialog.getWindow().setAttributes(params);
                }
            });
        }
    }


    /**
     * Shows a checkbox list of account names over arrayName that edits tempblnAccount. OK commits
     * the edits to blnAccount and updates the account label. Cancel leaves blnAccount unchanged.
     */
    public void DialogAccount() {
        LayoutInflater adbInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogLayout = adbInflater.inflate(R.layout.dialog_account_type, null);
        LinearLayout llDialogMain = (LinearLayout) dialogLayout.findViewById(R.id.llDialogMain);
        ListView lstAccount = (ListView) dialogLayout.findViewById(R.id.lstAccount);

        TextView tvAccount = (TextView) dialogLayout.findViewById(R.id.tvTitle);
        Button btnOk = (Button) dialogLayout.findViewById(R.id.btnOk);
        Button btnCancel = (Button) dialogLayout.findViewById(R.id.btnCancel);
        Drawable dw_ok = getResources().getDrawable(R.drawable.img_btn_dlg_ok);
        Drawable dw_cancel = getResources().getDrawable(R.drawable.img_btn_dlg_cancel);
        PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(getResources().getColor(R.color.default_galrebex_color), PorterDuff.Mode.SRC_IN);
        dw_ok.setColorFilter(colorFilter);
        btnOk.setTextColor(getResources().getColor(R.color.default_galrebex_color));
        btnOk.setCompoundDrawablesWithIntrinsicBounds(null, null, dw_ok, null);
        btnCancel.setTextColor(getResources().getColor(R.color.dark_gray_budget));
        btnCancel.setCompoundDrawablesWithIntrinsicBounds(null, null, dw_cancel, null);

        tvAccount.setText(getString(R.string.Account));
        tvAccount.setTypeface(font_yekan);
        btnOk.setTypeface(font_yekan);
        btnCancel.setTypeface(font_yekan);
        AdapterAccountType adapterMode = new AdapterAccountType(mContext, R.layout.item_select_row, arrayName);
        lstAccount.setAdapter(adapterMode);

        // The position comes from the checkbox tag, which Populate sets to the adapter position,
        // so it stays right when rows are recycled.
        lstAccount.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CheckBox switch_cb = ((CheckBox) view.findViewById(R.id.switches_cb));
                int Pos = (Integer) switch_cb.getTag();
                tempblnAccount[Pos] = !tempblnAccount[Pos];
                switch_cb.setChecked(tempblnAccount[Pos]);
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Counts the checked entries. With all checked, or with no accounts at all, blnAll
                // stays true and the label reads all accounts. For example, 2 of 5 gives the count
                // label with 2, and 0 gives the none label.
                boolean blnAll = true;
                int Count = 0;
                for (int i = 0; i < tempblnAccount.length; i++) {
                    if (tempblnAccount[i] == false) {
                        blnAll = false;
                    } else {
                        Count++;
                    }
                }
                if (blnAll == true) {
                    strAccountType = "تمامی حساب ها";
                    tvAcountType.setText(strAccountType);
                } else {
                    if (Count != 0) {
                        strAccountType = Count + " حساب انتخاب شده است ";
                        tvAcountType.setText(strAccountType);
                    } else {
                        strAccountType = "هیچ حسابی انتخاب نشده است";
                        tvAcountType.setText(strAccountType);
                    }
                }
                // Copied entry by entry, so blnAccount keeps its own array and length.
                for (int i = 0; i < blnAccount.length; i++) {
                    blnAccount[i] = tempblnAccount[i];
                }
                dialog.dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setCancelable(true);
        adb.setView(dialogLayout);
        dialog = adb.create();
        dialog.show();

        int width = 0;
        if (ModePageOpen == MODE_BACKUP_POPUP || ModeDevice == MODE_PHONE) {
            width = llTypeFile.getMeasuredWidth();
        } else if (ModePageOpen == DEFUALT_BACKUP_LIST) {
            width = width_dialog;
        }
        dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCanceledOnTouchOutside(true);

        if (ModeDevice == MODE_TABLET && ModePageOpen == MODE_BACKUP_POPUP) {
            llDialogMain.post(new Runnable() {
                @Override
                public void run() {
                    int[] coordinatesllMain = new int[2];
                    llMain.getLocationOnScreen(coordinatesllMain);
                    int xllMain = coordinatesllMain[0];
                    int yllMain = coordinatesllMain[1];

                    dialog.getWindow().setGravity(Gravity.TOP | Gravity.LEFT);
                    WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                    int offsetXLeft = xllMain + (llMain.getMeasuredWidth() / 2) - (llTypeFile.getMeasuredWidth() / 2);
                    int offsetYLeft = yllMain + (llMain.getMeasuredHeight() / 2) - (llDialogMain.getMeasuredHeight() / 2);
                    params.x = offsetXLeft;
                    params.y = offsetYLeft;
                    dialog.getWindow().setAttributes(params);
                }
            });
        }
    }

    /**
     * Opens the same list as DialogAccount, with the same adapter over arrayName and the
     * TransactionCategory title. It reads and writes tempblnAccount, blnAccount and the account
     * label, not cats or subcats.
     */
    public void DialogCategory() {
        LayoutInflater adbInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogLayout = adbInflater.inflate(R.layout.dialog_account_type, null);
        LinearLayout llDialogMain = (LinearLayout) dialogLayout.findViewById(R.id.llDialogMain);
        ListView lstAccount = (ListView) dialogLayout.findViewById(R.id.lstAccount);

        TextView tvAccount = (TextView) dialogLayout.findViewById(R.id.tvTitle);
        Button btnOk = (Button) dialogLayout.findViewById(R.id.btnOk);
        Button btnCancel = (Button) dialogLayout.findViewById(R.id.btnCancel);
        Drawable dw_ok = getResources().getDrawable(R.drawable.img_btn_dlg_ok);
        Drawable dw_cancel = getResources().getDrawable(R.drawable.img_btn_dlg_cancel);
        PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(getResources().getColor(R.color.default_galrebex_color), PorterDuff.Mode.SRC_IN);
        dw_ok.setColorFilter(colorFilter);
        btnOk.setTextColor(getResources().getColor(R.color.default_galrebex_color));
        btnOk.setCompoundDrawablesWithIntrinsicBounds(null, null, dw_ok, null);
        btnCancel.setTextColor(getResources().getColor(R.color.dark_gray_budget));
        btnCancel.setCompoundDrawablesWithIntrinsicBounds(null, null, dw_cancel, null);

        tvAccount.setText(getString(R.string.TransactionCategory));
        tvAccount.setTypeface(font_yekan);
        btnOk.setTypeface(font_yekan);
        btnCancel.setTypeface(font_yekan);
        AdapterAccountType adapterMode = new AdapterAccountType(mContext, R.layout.item_select_row, arrayName);
        lstAccount.setAdapter(adapterMode);

        lstAccount.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CheckBox switch_cb = ((CheckBox) view.findViewById(R.id.switches_cb));
                int Pos = (Integer) switch_cb.getTag();
                tempblnAccount[Pos] = !tempblnAccount[Pos];
                switch_cb.setChecked(tempblnAccount[Pos]);
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean blnAll = true;
                int Count = 0;
                for (int i = 0; i < tempblnAccount.length; i++) {
                    if (tempblnAccount[i] == false) {
                        blnAll = false;
                    } else {
                        Count++;
                    }
                }
                if (blnAll == true) {
                    strAccountType = "تمامی حساب ها";
                    tvAcountType.setText(strAccountType);
                } else {
                    if (Count != 0) {
                        strAccountType = Count + " حساب انتخاب شده است ";
                        tvAcountType.setText(strAccountType);
                    } else {
                        strAccountType = "هیچ حسابی انتخاب نشده است";
                        tvAcountType.setText(strAccountType);
                    }
                }

                for (int i = 0; i < blnAccount.length; i++) {
                    blnAccount[i] = tempblnAccount[i];
                }

                dialog.dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setCancelable(true);
        adb.setView(dialogLayout);
        dialog = adb.create();
        dialog.show();

        int width = 0;
        if (ModePageOpen == MODE_BACKUP_POPUP || ModeDevice == MODE_PHONE) {
            width = llTypeFile.getMeasuredWidth();
        } else if (ModePageOpen == DEFUALT_BACKUP_LIST) {
            width = width_dialog;
        }
        dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCanceledOnTouchOutside(true);

        if (ModeDevice == MODE_TABLET && ModePageOpen == MODE_BACKUP_POPUP) {
            llDialogMain.post(new Runnable() {
                @Override
                public void run() {
                    int[] coordinatesllMain = new int[2];
                    llMain.getLocationOnScreen(coordinatesllMain);
                    int xllMain = coordinatesllMain[0];
                    int yllMain = coordinatesllMain[1];

                    dialog.getWindow().setGravity(Gravity.TOP | Gravity.LEFT);
                    WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                    int offsetXLeft = xllMain + (llMain.getMeasuredWidth() / 2) - (llTypeFile.getMeasuredWidth() / 2);
                    int offsetYLeft = yllMain + (llMain.getMeasuredHeight() / 2) - (llDialogMain.getMeasuredHeight() / 2);
                    params.x = offsetXLeft;
                    params.y = offsetYLeft;
                    dialog.getWindow().setAttributes(params);
                }
            });
        }
    }

    /**
     * Returns true without adding items, so the menu shows nothing of its own.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * The up arrow in the action bar closes the page with the phone back transition.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                setPendingTransition(type_back_left_to_right_just_phone);
                break;
        }
        return true;
    }

    /**
     * strCategoryType is written here and read back in onCreate.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This is false after the first onCreate, so a recreated activity skips the defaults in
        // init and skips initLayout.
        outState.putBoolean(FIRST_OPEN_ACT_KEY, FirstOpenActivity);
        outState.putInt(BACKUP_TYPE_KEY, TypeBackUp);
        outState.putInt(AutoBACKUP_TYPE_KEY, AutoTypeBackUp);
        outState.putString(FILE_TYPE_KEY, strFileType);
        outState.putString(FILE_NAME_KEY, strFileName);
        outState.putString(ACCOUNT_TYPE_KEY, strAccountType);
        outState.putString(CATEGORY_TYPE_KEY, strCategoryType);
        outState.putLong(START_DATE_KEY, StartDate);
        outState.putLong(End_DATE_KEY, EndDate);
        outState.putInt(POSITION_TYPE_DATE_KEY, PositionTypeDate);
        outState.putBoolean(ALL_TRAN_KEY, AllTran);
    }

    /**
     * Reads the same keys as onCreate, except CATEGORY_TYPE_KEY.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onRestoreInstanceState(savedInstanceState, persistentState);

        FirstOpenActivity = savedInstanceState.getBoolean(FIRST_OPEN_ACT_KEY);
        TypeBackUp = savedInstanceState.getInt(BACKUP_TYPE_KEY);
        AutoTypeBackUp = savedInstanceState.getInt(AutoBACKUP_TYPE_KEY);
        strFileType = savedInstanceState.getString(FILE_TYPE_KEY);
        strFileName = savedInstanceState.getString(FILE_NAME_KEY);
        strAccountType = savedInstanceState.getString(ACCOUNT_TYPE_KEY);
        StartDate = savedInstanceState.getLong(START_DATE_KEY);
        EndDate = savedInstanceState.getLong(End_DATE_KEY);
        PositionTypeDate = savedInstanceState.getInt(POSITION_TYPE_DATE_KEY);
        AllTran = savedInstanceState.getBoolean(ALL_TRAN_KEY);
    }

    /**
     * Runs a partial database backup, a spreadsheet, a PDF or the Backupios preparation away from
     * the UI thread. It reads the outer instance's fields such as TypeBackUp, StartDate, EndDate,
     * blnAccount, cats and currentTags at the time it runs.
     */
    public class ExportAsync extends AsyncTask<Void, Void, Integer> {

        Integer status = Failed_Res;
        String strFilename = "";

        public ExportAsync() {
        }

        /**
         * strFilename already carries the extension added by ExportFile.
         */
        public ExportAsync(String FileName) {
            this.strFilename = FileName;
        }

        /**
         * Runs on the UI thread before the work starts. The progress dialog cannot be cancelled,
         * so the database is not left half trimmed by a dismissed dialog.
         */
        @Override
        protected void onPreExecute() {
            StateAsyncExport = true;
            int width = 0;
            // Popup mode uses the row width. List mode uses width_dialog, which the save button
            // set.
            if (ModePageOpen == MODE_BACKUP_POPUP) {
                width = llTypeFile.getMeasuredWidth();
            } else if (ModePageOpen == DEFUALT_BACKUP_LIST) {
                width = width_dialog;
            }
            String strMsg = getString(R.string.MSG_Backup);
            dialogProgress = ServiceTools.OpenDialogCircleProgress(mContext, width, llMain,
                    strMsg, ModePageOpen);
            dialogProgress.setCancelable(false);
        }

        /**
         * Runs on a worker thread. Each branch opens db and closes it before returning.
         */
        @Override
        protected Integer doInBackground(Void... params) {
            if (TypeBackUp == Backup) {
                // A Backup with AllTran true never reaches this task, because ExportFile handles
                // it synchronously.
                if (AllTran == false) {
                    db.open();
                    boolean snapshot = false;
                    try {
                        // A full copy named "temp" is taken first. The transactions table is then
                        // cut down to the range and exported, and "temp" is restored afterwards,
                        // so the live database ends up whole again.
                        boolean res = DbExportImport.exportDb("temp");
                        if (res) {
                            snapshot = true;
                            List<Transaction> lstTransaction = new ArrayList<Transaction>();
                            lstTransaction = db.FilterTransactionByDate(StartDate, EndDate);

                            // Deleting before re-adding the saved in-range rows is safe only
                            // because the snapshot above exists.
                            db.DeleteTransaction();
                            for (int itran = 0; itran < lstTransaction.size(); itran++) {
                                Transaction x = lstTransaction.get(itran);
                                db.AddTransaction(x);
                            }

                            String BAKUPDATABASE_FILE = strFilename;
                            res = DbExportImport.exportDb(BAKUPDATABASE_FILE);
                            // Cleared before the restore, so an exception thrown by restoreDb
                            // itself does not restore a second time in the catch block.
                            snapshot = false;
                            DbExportImport.restoreDb("temp", false);
                            if (res) {
                                status = Success;
                                boolOpration = true;
                            } else {
                                status = Error;
                                boolOpration = false;
                            }
                        }
                    } catch (Exception e) {
                        Log.e("Backup Tran", String.valueOf(e.getMessage()));
                        // The catch restores only when the snapshot was taken. If the first export
                        // failed or threw, the database was never trimmed.
                        if (snapshot) {
                            DbExportImport.restoreDb("temp", false);
                        }
                        status = Error;
                    }
                    db.close();
                }
            } else if (TypeBackUp == Excel) {
                db.open();
                try {
                    // exItem gets one entry per selected account, in lstAccounts order.
                    // onPostExecute treats an empty list as no account selected.
                    exItem = new ArrayList<>();
                    for (int iacc = 0; iacc < lstAccounts.size(); iacc++) {
                        LinkedHashSet<String> Hdr = new LinkedHashSet<>();
                        if (blnAccount[iacc]) {
                            ExportExcelPDF exF = new ExportExcelPDF();
                            List<String> transactionHdr = new ArrayList<>();
                            List<Transaction> transactions = new ArrayList<>();
                            // make duplicate account names unique
                            for (int i = iacc - 1; i >= 0; --i) {
                                // Each selected account is compared with every earlier account in
                                // lstAccounts, whether or not that account is selected. "_1" is
                                // appended on a match and the scan restarts until no earlier name
                                // matches. For example, accounts "Cash"
                                // and "Cash" become "Cash" and "Cash_1". The rename is made on the
                                // Account object inside lstAccounts itself.
                                if (i >= 0 && lstAccounts.get(iacc).getName().equals(lstAccounts.get(i).getName())) {
                                    lstAccounts.get(iacc).setName(lstAccounts.get(iacc).getName() + "_1");
                                    i = iacc;
                                }
                            }
                            exF.setAccount(lstAccounts.get(iacc));
                            // Both bounds non-zero selects the dated query. The whole-range choice
                            // zeroes both and selects the undated one.
                            if (StartDate != 0 && EndDate != 0) {
                                transactions = db.GetAllTransactionsByDateFromAccount(lstAccounts.get(iacc).getId(), StartDate, EndDate);
                            } else {
                                transactions = db.GetAllTransactionsFromAccountBackup(lstAccounts.get(iacc).getId());
                            }
                            // Category filtering always runs and returns everything when nothing
                            // is chosen. Tag filtering runs only when tags are chosen.
                            transactions = filterByCategoriesAndSubCategories(transactions);
                            if (currentTags.size() > 0) {
                                transactions = filterByTags(transactions);
                            }
                            exF.setLstTran(transactions);
                            exItem.add(exF);
                        }
                    }
                } catch (Exception e) {
                    status = Error;
                }
                // When the loop threw, status is Error and saveExcelFile is never called. Its
                // String result counts as success only if it equals "true" ignoring case, which is
                // how Boolean.parseBoolean works.
                boolean res = status != Error && Boolean.parseBoolean(DbExportImport.saveExcelFile(mContext, db, strFilename, exItem));
                if (res) {
                    status = Success;
                    boolOpration = true;
                } else {
                    status = Error;
                    boolOpration = false;
                }
                db.close();
            } else if (TypeBackUp == PDF_2) {
                db.open();
                try {
                    exItem = new ArrayList<>();
                    for (int iacc = 0; iacc < lstAccounts.size(); iacc++) {
                        if (blnAccount[iacc]) {
                            ExportExcelPDF exF = new ExportExcelPDF();
                            List<String> transactionHdr = new ArrayList<>();
                            List<String> Hedcategory = new ArrayList<>();
                            List<Transaction> transactions = new ArrayList<>();
                            exF.setAccount(lstAccounts.get(iacc));
                            if (StartDate != 0 && EndDate != 0) {
                                transactions = db.GetAllTransactionsByDateFromAccount(lstAccounts.get(iacc).getId(), StartDate, EndDate);
                            } else {
                                transactions = db.GetAllTransactionsFromAccountBackup(lstAccounts.get(iacc).getId());
                            }
                            transactions = filterByCategoriesAndSubCategories(transactions);
                            if (currentTags.size() > 0) {
                                transactions = filterByTags(transactions);
                            }
                            exF.setLstTran(transactions);
                            exItem.add(exF);
                        }
                    }
                    // The PDF receives the range bounds along with the per-account lists. Any
                    // exception, including one thrown while building the lists, ends as Error.
                    PDF pdf = new PDF(mContext, db, strFilename, exItem, StartDate, EndDate);
                    boolean res = pdf.CreatePdf();
                    if (res) {
                        boolOpration = true;
                        status = Success;
                    } else {
                        boolOpration = false;
                        status = Error;
                    }
                } catch (Exception e) {
                    status = Error;
                }
                db.close();
            } else if (TypeBackUp == Backupios) {
                db.open();
                boolean snapshot = false;
                try {
                    // The same snapshot and trim as the partial Backup, but nothing is exported
                    // here. The live database stays trimmed until onPostExecute writes the temp_
                    // copy and restores "temp".
                    boolean res = DbExportImport.exportDb("temp");
                    if (res) {
                        snapshot = true;
                        List<Transaction> lstTransaction = new ArrayList<Transaction>();
                        lstTransaction = db.FilterTransactionByDate(StartDate, EndDate);

                        db.DeleteTransaction();
                        for (int itran = 0; itran < lstTransaction.size(); itran++) {
                            Transaction x = lstTransaction.get(itran);
                            db.AddTransaction(x);
                        }
                        // Success here only means the snapshot was taken and the table trimmed.
                        status = Success;
                    }
                } catch (Exception e) {
                    Log.e("Backup Tran", String.valueOf(e.getMessage()));
                    if (snapshot) {
                        DbExportImport.restoreDb("temp", false);
                    }
                    status = Error;
                }
                db.close();
            }
            return status;
        }

        /**
         * Runs on the UI thread and closes the progress dialog, then reports by type. Failed_Res
         * and Failed_Size fall through with no message.
         */
        @Override
        protected void onPostExecute(Integer integer) {
            StateAsyncExport = false;
            dialogProgress.dismiss();
            if (integer == Success) {
                if (TypeBackUp == Backup) {
                    // A partial backup that was written opens the share alert.
                    if (AllTran == false) {
                        if (boolOpration) {
                            showAlert(txtFileName.getText().toString(), TYPE_ALERT_CREATE_FILE,
                                    getSupportFragmentManager(), TypeBackUp);
                        }
                    } else {
                        Toast toast = Toast.makeText(mContext, getString(R.string.MSG_DbExportFailed), Toast.LENGTH_LONG);
                        toast.show();
                    }
                    boolOpration = false;
                } else if (TypeBackUp == Excel) {
                    // Success with no selected accounts shows MSG_Dont_Select. Success with a
                    // written file shows the share alert and may hand the file to sync.
                    db.open();
                    if (exItem.size() != 0) {
                        if (boolOpration) {
                            showAlert(txtFileName.getText().toString(), TYPE_ALERT_CREATE_FILE, getSupportFragmentManager(), TypeBackUp);

                            // After a successful Excel or PDF export, the file is handed to
                            // syncGalrebexFolder, but only when Google Drive sync is enabled and the
                            // device is online.
                            if (getPrefGoogleDriveStatus() && Services.isOnline(mContext)) {
                                String FileNameExcel = txtFileName.getText().toString() + ".xls";
                                Intent syncIntent = new Intent(Act_Add_Backup.this, syncGalrebexFolder.class);
                                syncIntent.putExtra(GoogleDriveSyncType, GoogleDriveOneFileSync);
                                syncIntent.putExtra(GoogleDriveFile, FileNameExcel);
                                startActivity(syncIntent);
                            }
                        } else {
                            Toast toast = Toast.makeText(mContext, getString(R.string.MSG_DbExportFailed), Toast.LENGTH_LONG);
                            toast.show();
                        }
                    } else {
                        Toast toast = Toast.makeText(mContext, getString(R.string.MSG_Dont_Select), Toast.LENGTH_LONG);
                        toast.show();
                    }
                    boolOpration = false;
                    db.close();
                } else if (TypeBackUp == PDF_2) {
                    db.open();
                    if (exItem.size() != 0) {
                        if (boolOpration) {
                            showAlert(txtFileName.getText().toString(), TYPE_ALERT_CREATE_FILE, getSupportFragmentManager(), TypeBackUp);

                            if (getPrefGoogleDriveStatus() && Services.isOnline(mContext)) {
                                String FileNamePDF = txtFileName.getText().toString() + ".pdf";
                                Intent syncIntent = new Intent(Act_Add_Backup.this, syncGalrebexFolder.class);
                                syncIntent.putExtra(GoogleDriveSyncType, GoogleDriveOneFileSync);
                                syncIntent.putExtra(GoogleDriveFile, FileNamePDF);
                                startActivity(syncIntent);
                            }

                        } else {
                            Toast toast = Toast.makeText(mContext, getString(R.string.MSG_DbExportFailed), Toast.LENGTH_LONG);
                            toast.show();
                        }
                    } else {
                        Toast toast = Toast.makeText(mContext, getString(R.string.MSG_Dont_Select), Toast.LENGTH_LONG);
                        toast.show();
                    }
                    boolOpration = false;
                    db.close();
                } else if (TypeBackUp == Backupios) {
                    // Export and restore happen in this order: the trimmed database is copied to
                    // temp_<name>.db first, then the "temp" snapshot puts the full database back.
                    final String strFileName = txtFileName.getText().toString();
                    boolean ch = DbExportImport.exportDb("temp_" + strFileName + ".db");
                    DbExportImport.restoreDb("temp", false);
                    if (ch) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                File f = new File(Environment.getExternalStorageDirectory(),
                                        GALREBEX_BACKUP + "/temp_" + strFileName + ".db");
                                if ((ModePageOpen == MODE_BACKUP_POPUP) || (ModeDevice == MODE_PHONE)) {
                                    ServiceTools.StartConvertBackupToIos(strFileName, mContext, mActivity, BaseActivity.PAGE_ADDBACKUP,
                                            f, getSupportFragmentManager(), llTypeFile.getMeasuredWidth(),
                                            llMain, ModePageOpen);
                                } else {
                                    ServiceTools.StartConvertBackupToIos(strFileName, mContext, mActivity, BaseActivity.PAGE_ADDBACKUP,
                                            f, getSupportFragmentManager(), width_dialog,
                                            llMain, ModePageOpen);
                                }
                            }
                        });
                    } else {
                        Toast toast = Toast.makeText(mContext, getString(R.string.MSG_DbExportFailed), Toast.LENGTH_LONG);
                        toast.show();
                    }
                }
            } else if (integer == Error) {
                // Every failure branch in doInBackground ends here with the same toast.
                Toast toast = Toast.makeText(mContext, getString(R.string.MSG_DbExportFailed), Toast.LENGTH_LONG);
                toast.show();
            }

        }
    }

    /**
     * Alert shown after an export or a failure. For a created file, its send button closes the
     * page and offers the file through a share chooser. Static, so it reaches the page only
     * through the static fields and getActivity().
     */
    public static class DialogAlert extends DialogFragment {

        /**
         * The file name, the alert type and the backup type travel in the arguments bundle, so
         * they survive the fragment being recreated.
         */
        public static DialogAlert NewInstance(String strFileName, int TypeAlert, int TypeBack) {
            DialogAlert frag = new DialogAlert();
            Bundle args = new Bundle();
            args.putString("FileName", strFileName);
            args.putInt("TypeAlert", TypeAlert);
            args.putInt("TypeBack", TypeBack);
            frag.setArguments(args);
            return frag;
        }

        /**
         * Sized in onStart, once the dialog window exists. Tablet list mode uses width_dialog, and
         * every other mode uses the measured file type row.
         */
        @Override
        public void onStart() {
            super.onStart();
            int width = 0;

            if ((ModeDevice == MODE_TABLET) && (ModePageOpen == DEFUALT_BACKUP_LIST)) {
                width = width_dialog;
            } else {
                width = llTypeFile.getMeasuredWidth();
            }
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = width;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The title feature must be requested before the content is added, so this comes
            // first.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

            Bundle bundle = this.getArguments();
            final String strFileName = bundle.getString("FileName");
            final int TypeAlert = bundle.getInt("TypeAlert");
            final int TypeBack = bundle.getInt("TypeBack");

            LayoutInflater adbInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dialogLayout = adbInflater.inflate(R.layout.dialog_alert_change, null);
            final LinearLayout llDialog = (LinearLayout) dialogLayout.findViewById(R.id.llDialogMain_alert);
            TextView tvTitle = (TextView) dialogLayout.findViewById(R.id.tvTitle_alert);
            TextView tvMessage = (TextView) dialogLayout.findViewById(R.id.tvMessage_Allert);
            Button btnOk = (Button) dialogLayout.findViewById(R.id.btnOk_alert);
            final Button btnCancel = (Button) dialogLayout.findViewById(R.id.btnCancel);

            tvTitle.setTypeface(font_yekan);
            tvMessage.setTypeface(font_yekan);
            btnOk.setTypeface(font_yekan);
            btnCancel.setTypeface(font_yekan);

            btnCancel.setVisibility(View.VISIBLE);
            Drawable dw_ok = getResources().getDrawable(R.drawable.img_btn_dlg_ok);
            Drawable dw_cencel = getResources().getDrawable(R.drawable.img_btn_dlg_cancel);
            PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(getResources().getColor(R.color.default_galrebex_color), PorterDuff.Mode.SRC_IN);
            dw_ok.setColorFilter(colorFilter);

            btnOk.setTextColor(getResources().getColor(R.color.default_galrebex_color));
            btnCancel.setTextColor(getResources().getColor(R.color.dark_gray_budget));
            btnOk.setCompoundDrawablesWithIntrinsicBounds(null, null, dw_ok, null);
            btnCancel.setCompoundDrawablesWithIntrinsicBounds(null, null, dw_cencel, null);

            // Only a created file gets its name in the title and message. The other types show
            // fixed texts from resources.
            if (TypeAlert == TYPE_ALERT_CREATE_FILE) {
                String strMsgOne = getString(R.string.str_message_success_backup1);
                String strMsgTwo = getString(R.string.str_message_success_backup2);

                tvTitle.setText(strFileName);
                tvMessage.setText(strMsgOne + "\n" + strFileName + "\n" + strMsgTwo);

            } else if (TypeAlert == TYPE_ALERT_FAILED_INTERNT) {
                tvTitle.setText(getString(R.string.str_title_message));
                tvMessage.setText(getString(R.string.str_message_error_connnect_internet));

            } else if (TypeAlert == TYPE_ALERT_FAILED_UPLOAD_BACKUP) {
                tvTitle.setText(getString(R.string.str_title_message));
                tvMessage.setText(getString(R.string.str_message_error_upload_backup));

            } else if (TypeAlert == TYPE_ALERT_FAILED_DOWNLOAD_BACKUP_IOS) {
                tvTitle.setText(getString(R.string.str_title_message));
                tvMessage.setText(getString(R.string.str_message_error_download_backup));
            }

            // OK is relabelled as send, and Cancel only closes the alert.
            btnOk.setText(getString(R.string.str_send));
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The activity is finished before the chooser is launched. The chooser is
                    // still started from the fragment afterwards.
                    dismiss();
                    getActivity().finish();
                    BaseActivity baseActivity = (BaseActivity) getActivity();
                    BaseActivity.setPendingTransition(type_back_left_to_right_just_phone);
                    // The extension defaults to .db and is changed for spreadsheet and PDF, so
                    // Backup and Backupios both send a .db name.
                    String BACKUPDATABASE_FILE = strFileName + ".db";
                    if (TypeBack == Excel) {
                        BACKUPDATABASE_FILE = strFileName + ".xls";
                    }
                    if (TypeBack == PDF_2) {
                        BACKUPDATABASE_FILE = strFileName + ".pdf";
                    }
                    File filelocation = new File("");
                    // .db and .bak files are read from DATABASE_DIRECTORY, Excel files from its
                    // Excel subfolder, and PDF files from its Pdf subfolder (PDF.FileNamePDF).
                    if (BACKUPDATABASE_FILE.contains(".db") || BACKUPDATABASE_FILE.contains(".bak")) {
                        filelocation = new File(DbExportImport.DATABASE_DIRECTORY, BACKUPDATABASE_FILE);
                    } else if (BACKUPDATABASE_FILE.contains(".xls")) {
                        filelocation = new File(DbExportImport.DATABASE_DIRECTORY + "/Excel/" + BACKUPDATABASE_FILE);
                    } else if (BACKUPDATABASE_FILE.contains(".pdf")) {
                        filelocation = new File(DbExportImport.DATABASE_DIRECTORY + "/Pdf/" + BACKUPDATABASE_FILE);
                    }
                    // The content URI from FileProvider goes in EXTRA_STREAM. A failure to start
                    // the chooser shows MSG_NotSuccessActivation.
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    // FileProvider.getUriForFile throws IllegalArgumentException unless the file
                    // lies under a path configured for the "com.galrebex.accounting.provider"
                    // authority.
                    intent.putExtra(Intent.EXTRA_STREAM,
                            FileProvider.getUriForFile(mContext, "com.galrebex.accounting.provider", filelocation));
                    try {
                        // Sets the BaseActivity KeyBackgroundApp flag just before leaving for the
                        // chooser.
                        BaseActivity.KeyBackgroundApp = true;
                        startActivity(Intent.createChooser(intent, ""));
                    } catch (Exception e) {
                        Toast.makeText(mContext, getString(R.string.MSG_NotSuccessActivation),
                                Toast.LENGTH_LONG).show();
                    }
                }
            });
            // In tablet popup mode the alert is centred over llMain the same way as the selector
            // dialogs, then raised by 12 dp. For example, at density 2.0 it moves up 24 px.
            if ((ModeDevice == MODE_TABLET) && (ModePageOpen == MODE_BACKUP_POPUP)) {
                int[] coordinatesllMain = new int[2];
                llMain.getLocationOnScreen(coordinatesllMain);
                final int xllMain = coordinatesllMain[0];
                final int yllMain = coordinatesllMain[1];

                final int marginRBigButton12 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());

                getDialog().getWindow().setGravity(Gravity.TOP | Gravity.LEFT);
                final WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
                // Posted so llDialog has a measured height when the offset is computed.
                llDialog.post(new Runnable() {
                    @Override
                    public void run() {
                        int offsetXLeft = xllMain + (llMain.getMeasuredWidth() / 2) - (llTypeFile.getMeasuredWidth() / 2);
                        int offsetYLeft = (yllMain - marginRBigButton12) + (llMain.getMeasuredHeight() / 2) - (llDialog.getMeasuredHeight() / 2);
                        params.x = offsetXLeft;
                        params.y = offsetYLeft;
                        getDialog().getWindow().setAttributes(params);
                    }
                });
            }
            return dialogLayout;
        }

        @Override
        public void onPause() {
            super.onPause();
            // Dismissing on pause keeps the alert from being restored later. The state-loss
            // variant does not throw when the state has already been saved.
            dismissAllowingStateLoss();
        }
    }

    /**
     * Row adapter for the account dialogs. Each row shows a name and a checkbox bound to
     * tempblnAccount at the same index.
     */
    private class AdapterAccountType extends ArrayAdapter<CharSequence> {

        private AdapterAccountType(Context context, int textViewResourceId, CharSequence[] objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final CharSequence item = getItem(position);
            ViewHolder viewHolder;
            // Rows are reused through the ViewHolder stored in the tag, so Populate must reset
            // both the text and the check state each time.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_select_row, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.Populate(item, position);
            // A direct tap on the checkbox flips the working entry here, while a tap elsewhere on
            // the row is handled by the dialog's item listener. Both read the index from the
            // checkbox tag.
            viewHolder.switch_cb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int Pos = (Integer) v.getTag();
                    tempblnAccount[Pos] = !tempblnAccount[Pos];
                }
            });
            return convertView;
        }

        class ViewHolder {

            public CheckBox switch_cb;
            public TextView tvName;

            ViewHolder(View view) {
                switch_cb = (CheckBox) view.findViewById(R.id.switches_cb);
                tvName = (TextView) view.findViewById(R.id.tvName);
                tvName.setTypeface(font_yekan);
            }

            /**
             * setCheckedImmediately sets the state without animation, so a recycled row shows the
             * right state at once. The tag is updated to this position for the listeners.
             */
            public void Populate(CharSequence item, int pos) {
                tvName.setText(item);
                switch_cb.setCheckedImmediately(tempblnAccount[pos]);
                switch_cb.setTag(pos);
            }
        }
    }

    /**
     * Receives the date picked in either PersianCalendar. RequestCode, set when a row was tapped,
     * decides whether it becomes the start or the end.
     */
    @Override
    public void OnClickPersianCalendar(long CurrentDate) {
        if (RequestCode == FROM_DATEPICKER_REQUEST_CODE) {
            Calendar calCurrent = Calendar.getInstance();
            calCurrent.setTimeInMillis(CurrentDate);
            // The start is moved to 00:00:00 of the picked day, so the whole day is inside the
            // range.
            calCurrent.set(calCurrent.get(Calendar.YEAR), calCurrent.get(Calendar.MONTH), calCurrent.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
            PersianDate DateSha = DateConverter.civilToPersian(new CivilDate(calCurrent));
            sd = calCurrent.getTimeInMillis();
            // When CheckTime reports false for the new and old bound, the date type switches to
            // the custom row 5.
            if (!ServiceTools.CheckTime(sd, StartDate)) {
                PositionTypeDate = 5;
                tvDate.setText(arrayDate[5]);
            }
            StartDate = sd;
            tvDateFrom.setText(com.galrebex.accounting.datewidget.util.cal.PersianDate.weekDayName[calCurrent.get(Calendar.DAY_OF_WEEK)] + " " + DateSha.getDayOfMonth() + " " + DateSha.getMonthName() + " " + DateSha.getYear());

        } else if (RequestCode == TO_DATEPICKER_REQUEST_CODE) {
            Calendar calCurrent = Calendar.getInstance();
            calCurrent.setTimeInMillis(CurrentDate);
            // The end is moved to 23:59:59 of the picked day, so transactions late on the last day
            // are included. For example, a pick at 10:15 becomes 23:59:59 the same day.
            calCurrent.set(calCurrent.get(Calendar.YEAR), calCurrent.get(Calendar.MONTH), calCurrent.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
            PersianDate DateSha = DateConverter.civilToPersian(new CivilDate(calCurrent));
            ed = calCurrent.getTimeInMillis();
            if (!ServiceTools.CheckTime(ed, EndDate)) {
                PositionTypeDate = 5;
                tvDate.setText(arrayDate[5]);
            }
            EndDate = ed;
            tvDateTo.setText(com.galrebex.accounting.datewidget.util.cal.PersianDate.weekDayName[calCurrent.get(Calendar.DAY_OF_WEEK)] + " " + DateSha.getDayOfMonth() + " " + DateSha.getMonthName() + " " + DateSha.getYear());
        }
    }

    /**
     * Finishes with the phone back transition after the default back handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        setPendingTransition(type_back_left_to_right_just_phone);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(Receiver_Change_CustomLayout);
        // Resets the static mode fields, so the next instance starts in list mode with no width
        // unless its intent says otherwise.
        Act_Add_Backup.width_dialog = 0;
        Act_Add_Backup.ModePageOpen = DEFUALT_BACKUP_LIST;
        Act_Add_Backup.ModePageOpenMenu = 0;
        // Open dialogs are closed here so their windows do not outlive the activity.
        if (dialog != null)
            dialog.dismiss();
        if (dialogProgress != null)
            dialogProgress.dismiss();
    }

    /**
     * True while rel_backup has been shrunk for the keyboard. It tells the listener to put the
     * normal height back.
     */
    private boolean isChangeHeight = false;

    // shrinks the page while the soft keyboard is shown
    public void setListenerToRootView() {
        final View activityRootView = getWindow().getDecorView().findViewById(android.R.id.content);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // A difference of more than 100 px between the root view and the content
                        // view is taken as the keyboard being shown.
                        int heightRoot = activityRootView.getRootView().getHeight();
                        int heightDiff = heightRoot - activityRootView.getHeight();
                        // rel_backup is bound only in tablet list mode, so other modes leave here.
                        if (rel_backup == null) {
                            return;
                        }
                        if (heightDiff > 100) {
                            // For example, a 1600 px root with 1000 px of content gives a 600 px
                            // difference. A 1200 px rel_backup would overflow, so it is cut to
                            // 1000 px.
                            if (rel_backup.getMeasuredHeight() + heightDiff > heightRoot) {
                                rel_backup.getLayoutParams().height = heightRoot - heightDiff;
                                rel_backup.requestLayout();
                                isChangeHeight = true;
                            } else if (isChangeHeight == true &&
                                    (rel_backup.getMeasuredHeight() + heightDiff < heightRoot)) {
                                // While the keyboard is still shown, a rel_backup that fits again
                                // gets back its dimension height_main.
                                isChangeHeight = false;
                                rel_backup.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.height_main);
                                rel_backup.requestLayout();
                            }
                        } else {
                            // Once the keyboard is gone, a shrunk rel_backup gets back
                            // height_main.
                            if (isChangeHeight == true) {
                                isChangeHeight = false;
                                rel_backup.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.height_main);
                                rel_backup.requestLayout();
                            }
                        }
                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Any request code counts. Only the first result is checked, and when it is granted the
        // export that was waiting for permission runs.
        if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            ExportFile();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Two-level adapter of category groups and their child categories for
     * AnimatedExpandableListView. Group and child ids are their positions.
     */
    public class ExpandListAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {

        private ArrayList<GroupCategory> gCategory;
        private LayoutInflater inflater;
        private Context context;

        public ExpandListAdapter(Context context, ArrayList<GroupCategory> grList) {
            this.context = context;
            gCategory = grList;
            inflater = LayoutInflater.from(context);
        }

        /**
         * Rows are reused through a Holder kept in the tag. PopulateCat redraws the arrow for the
         * expanded state on every call.
         */
        @Override
        public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, final ViewGroup parent) {

            final GroupCategory parentCat = (GroupCategory) getGroup(groupPosition);
            Holder viewHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.lst_category_picker_row_export, null);
                viewHolder = new Holder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (Holder) convertView.getTag();
            }
            viewHolder.PopulateCat(parentCat, groupPosition, isExpanded);
            return convertView;
        }


        @Override
        public View getRealChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            final Category child = getChild(groupPosition, childPosition);
            Holder viewHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.lst_sub_category_picker_row_export, null);
                viewHolder = new Holder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (Holder) convertView.getTag();
            }
            viewHolder.PopulateSub(child);
            return convertView;
        }


        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }


        /**
         * The child count is the size of the group's item list. getChild casts each item to
         * Category.
         */
        @Override
        public int getRealChildrenCount(int groupPosition) {
            return gCategory.get(groupPosition).getItems().size();
        }

        @Override
        public Category getChild(int groupPosition, int childPosition) {
            return (Category) gCategory.get(groupPosition).getItems().get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return gCategory.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return gCategory.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        /**
         * Reports stable ids although the ids are positions, so they hold only while the group
         * list does not change.
         */
        @Override
        public boolean hasStableIds() {
            return true;
        }


    }

    /**
     * Views of one category row. The colour panel's background is expected to be a
     * GradientDrawable, which the cast requires.
     */
    private class Holder {
        private TextView NameLabel;
        private ImageView ColorPanel;
        private ImageView imgArrow;

        private Holder(View view) {
            NameLabel = (TextView) view.findViewById(R.id.tvCategoryName);
            ColorPanel = (ImageView) view.findViewById(R.id.imgColorPanel);
            imgArrow = (ImageView) view.findViewById(R.id.imgArrow);
            NameLabel.setTypeface(font_yekan);
        }

        /**
         * Child rows show the category name, and their colour panel is tinted with the category
         * colour.
         */
        private void PopulateSub(Category item) {
            NameLabel.setText(item.getName());
            GradientDrawable gdTemp = (GradientDrawable) ColorPanel.getBackground();
            gdTemp.setColor(Integer.valueOf(item.getColor()));
        }

        /**
         * The arrow shows the expanded or collapsed state. A group with no children hides the
         * arrow but keeps its space. The group position is stored in the tags of the arrow, colour
         * panel and name, and showSubCat reads it from there.
         */
        private void PopulateCat(GroupCategory item, final int groupPosition, boolean isExpanded) {
            if (isExpanded) {
                imgArrow.setImageResource(R.drawable.img_left_arrow_mini_top);
            } else {
                imgArrow.setImageResource(R.drawable.img_left_arrow_mini_bottom);
            }
            NameLabel.setText(item.getName());
            if (item.getItems().size() == 0) {
                imgArrow.setVisibility(View.INVISIBLE);
            } else {
                imgArrow.setVisibility(View.VISIBLE);
            }
            GradientDrawable gdTemp = (GradientDrawable) ColorPanel.getBackground();
            gdTemp.setColor(Integer.valueOf(item.getColor()));

            imgArrow.setTag(groupPosition);
            imgArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSubCat(v);
                }
            });
            imgArrow.setTag(groupPosition);
            imgArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSubCat(v);
                }
            });
            ColorPanel.setTag(groupPosition);
            ColorPanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSubCat(v);
                }
            });
            NameLabel.setTag(groupPosition);
            NameLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSubCat(v);
                }
            });
        }

        /**
         * Toggles the group whose position is in the tapped view's tag. With Cat_Type BOTH_TYPE it
         * uses the tabbed list, and otherwise the plain one, expanding or collapsing with
         * animation.
         */
        private void showSubCat(View v) {
            if (Cat_Type == BOTH_TYPE) {
                if (lstCategoriesExpandWithTab.isGroupExpanded((Integer) v.getTag())) {
                    lstCategoriesExpandWithTab.collapseGroupWithAnimation((Integer) v.getTag());
                } else {
                    lstCategoriesExpandWithTab.expandGroupWithAnimation((Integer) v.getTag());
                }
            } else {
                if (lstCategoriesExpand.isGroupExpanded((Integer) v.getTag())) {
                    lstCategoriesExpand.collapseGroupWithAnimation((Integer) v.getTag());
                } else {
                    lstCategoriesExpand.expandGroupWithAnimation((Integer) v.getTag());
                }
            }
        }
    }

}
