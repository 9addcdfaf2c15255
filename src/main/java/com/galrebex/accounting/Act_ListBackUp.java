/*
 * Lists backup and export files from external storage and lets the user delete, share, open or
 * restore them. RefreshView scans the backup folder for .db and .bak files, or only .db files in
 * its SaleMali subfolder when MODE_BAYEGANI is set, and adds .xls and .pdf files from the Excel
 * and Pdf subfolders outside that mode. It sorts them newest first and fills lstShowBackup. Most
 * state lives in static fields shared by the static refresh and adapter code and the instance
 * dialogs, so onCreate must set mContext, mActivity and the views before RefreshView runs. A
 * tapped row stores its index in mPosition, and every later action rebuilds the file path from
 * lstFilesArray at that index. Restores run in AsyncRestore, and a file opened from another app is
 * copied in by CopyDatabase on resume before a restore is offered.
 */
package com.galrebex.accounting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.os.StrictMode;
import android.provider.OpenableColumns;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.legacy.app.ActionBarDrawerToggle;

import com.galrebex.accounting.common.Account;
import com.galrebex.accounting.common.Notification;
import com.galrebex.accounting.common.PDF;
import com.galrebex.accounting.common.PersianCalendar;
import com.galrebex.accounting.common.ServiceTools;
import com.galrebex.accounting.datewidget.Utils;
import com.galrebex.accounting.datewidget.util.cal.CivilDate;
import com.galrebex.accounting.datewidget.util.cal.DateConverter;
import com.galrebex.accounting.datewidget.util.cal.PersianDate;
import com.galrebex.accounting.helper.syncGalrebexFolder;
import com.galrebex.accounting.libs.Services;
import com.galrebex.accounting.reports.ReportUtils;
import com.galrebex.accounting.storage.DbAdapter;
import com.galrebex.accounting.widget.FontTextView;
import com.rey.material.widget.RadioButton;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class Act_ListBackUp extends BaseActivity implements PersianCalendar.InterfacePersianCalendar {

    /**
     * PACKAGE_NAME and DATABASE_NAME only build DATA_DIRECTORY_DATABASE below, the path of the
     * live database file that exportDb copies.
     */
    public static final String PACKAGE_NAME = "com.galrebex.accounting";
    public static final String DATABASE_NAME = "GalrebexDB";
    /**
     * The drawer fields are static and are assigned only on phones, in onCreate and init; tablet
     * code must not reach them or it will hit null.
     */
    public static DrawerLayout mDrawerLayout;
    public static LinearLayout mDrawerLeft;
    public static ActionBarDrawerToggle mDrawerToggle;
    private static LinearLayout lFileName;
    private static LinearLayout llDialogAlert;
    public static RelativeLayout relDown;
    /**
     * Nothing in this file reassigns ModePageOpen, so it keeps DEFUALT_BACKUP_LIST; the dialog
     * width and popup positioning expressions still test it against MODE_BACKUP_POPUP.
     */
    private static int ModePageOpen = DEFUALT_BACKUP_LIST;
    private static int ModePageOpenMenu = 0;
    private static TextView tvCount;
    /**
     * lstFilesArray holds bare file names (the last path segment) in the same order as the sorted
     * fileList; list positions and mPosition index into it, and the folder is rebuilt later from
     * the extension.
     */
    private static List<String> lstFilesArray = new ArrayList<>();
    private static ListView lstShowBackup;
    private static int width_dialog;
    private static int ModeDevice;
    private static int ModeTablet;
    private static LinearLayout llTypeFile;
    /**
     * A scratch array reused for each folder listing in RefreshView; being static, it keeps its
     * last value between calls.
     */
    private static File[] files = null;
    private static List<File> fileList = new ArrayList<>();
    /**
     * count holds the number of listed entries after the most recent RefreshView.
     */
    private static int count = 0;
    /**
     * GetDate is the earliest date the closing-date calendar in DialogBayegani allows; its default
     * is the moment the class was loaded.
     */
    public static Date GetDate = new Date();
    /**
     * MODE_BAYEGANI comes from the launching intent. It selects the folder RefreshView scans, the
     * row layout, the visible toolbar buttons and the directory used for send, restore and delete.
     */
    private static boolean MODE_BAYEGANI = false;
    /**
     * mContext and mActivity point to the current instance so static members (RefreshView,
     * setAdapter, UpdateIsArchiveAsync, DialogAlert) can reach resources, inflaters and the
     * database.
     */
    private static Context mContext;
    public static String GALREBEX_BACKUP = "GalrebexBackup";
    /**
     * Resolves to <data directory>/data/<PACKAGE_NAME>/databases/<DATABASE_NAME>;
     * Environment.getDataDirectory() supplies the data directory.
     */
    private static final File DATA_DIRECTORY_DATABASE = new File(Environment.getDataDirectory()
            + "/data/" + PACKAGE_NAME + "/databases/" + DATABASE_NAME);
    /**
     * The GALREBEX_BACKUP folder at the root of external storage; exportDb writes its timestamped
     * copies here and creates the folder when it is missing.
     */
    private static final File DATABASE_DIRECTORY = new File(Environment.getExternalStorageDirectory(), GALREBEX_BACKUP);
    /**
     * ModeSearch and strSearch come from the intent; when ModeSearch equals MODE_SEARCH,
     * RefreshView scrolls to the entry whose name equals strSearch.
     */
    private static int ModeSearch = 0;
    private static String strSearch = "";
    /**
     * searchIndex is -1 when no row should flash. HighLiteItemListviewForSearch sets it, the
     * adapter's getView reads it, and the posted animation resets it to -1 so the flash happens
     * once.
     */
    private static int searchIndex = -1;
    private static Activity mActivity;
    public static LinearLayout llBottom;
    private LinearLayout llListBackup, llMain;
    private RelativeLayout rel_backup;
    private ImageButton btnBack, btnAdd;
    private Bundle extras;
    /**
     * FileName holds the name of a file received through a VIEW intent in CopyDatabase.
     * AsyncRestore uses it in place of the selected row once and then clears it.
     */
    public static String FileName = "";

    /**
     * TYPE_RESTORE_BACKUP exports the current database before restoring; TYPE_RESTORE restores
     * without that export. AsyncRestore branches on these two values and fails on any other.
     */
    private static int TYPE_RESTORE_BACKUP = 1;
    private static int TYPE_RESTORE = 2;

    public AlertDialog dialog, dialogBayegani;
    private TextView tvFileType, tvLable1, tvLable2, tvLable3, tvLable4, tvLable5, tvLable6, tvLable22;
    private TextView tvAcountType, tvDate, tvDateFrom, tvDateTo;

    private EditText txtFileName;
    private ImageButton btn_Backup, btn_Export, btn_Bayegani, btnGoogleAsync;
    Button btnDatePicker;
    private LinearLayout llTypeAccount, llDown, llDateFrom, llDateTo, llTypeDate;
    private LinearLayout btnOpen, btnRestore, btnSend, btnDelete, btnBackupIos;
    private String strAccountType, strDateType, strFileName, strFileType;
    private PersianCalendar dialogcalendar;
    private PersianCalendar.InterfacePersianCalendar mListener;
    private ListPopupWindow popupwindow;
    private boolean CheckOpenMenu = false;
    private TextView AutoBacktvFileType;
    /**
     * mPosition is the index of the last tapped row; delete, send, open, restore and the
     * conversion action all read lstFilesArray at this index.
     */
    private int mPosition = 0;
    private DbAdapter db = null;
    TextView date_bayegani;
    TextView date_bayegani_check;
    /**
     * closeDate is in epoch milliseconds, set to 23:59:59 of the chosen day by DialogBayegani and
     * OnClickPersianCalendar, and read by AsyncBayegani when naming the export and closing the
     * books.
     */
    public long closeDate = 0;
    /**
     * The three dialogs are kept as fields so nested button handlers can cancel them and onDestroy
     * can dismiss any still showing.
     */
    private Dialog dialogRestore = null;
    private Dialog dialogDelete = null;
    private Dialog dialog_backup = null;
    /**
     * array holds the labels of the tablet popup menu. ShowListMenu rebuilds it for each tap, and
     * positions 0 to 3 mean delete, send, restore-or-open, and conversion.
     */
    private List<String> array = new ArrayList<>();
    /**
     * modePage comes from the __Key_BackUp_Popup extra and decides which width is passed to
     * StartConvertBackupToIos.
     */
    private int modePage = DEFUALT_BACKUP_LIST;
    /**
     * TypeBackUp records the export type picked in the dialogs. ExportFile and ExportBayegani
     * branch on it, and showAlert forwards it so DialogAlert can add the right extension.
     */
    private int TypeBackUp = Backup;
    private boolean FirstPopupActivity = false;
    private List<Account> accounts;
    private AlertDialog dialogProgress = null;
    AlertDialog dialogAlert;
    /**
     * onResume calls CopyDatabase on every resume; isFirstRun limits the activation alert shown
     * there to once per activity instance.
     */
    private boolean isFirstRun = true;

    /**
     * Sets the static references, reads the intent extras, picks the device layout, then wires the
     * toolbar, drawer or tablet frame, and the list click handler. init() must run before the
     * toolbar buttons are touched, and RefreshView needs lstShowBackup from init.
     */
    @SuppressWarnings({"deprecation", "rawtypes"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These static references are assigned first because init, RefreshView and the adapters
        // all read them.
        mContext = this;
        mActivity = this;
        mListener = this;
        // Reset here because the static field would otherwise keep the value of a previous
        // instance launched in the other mode.
        MODE_BAYEGANI = false;

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        // Tablets get width_dialog for sizing dialogs. Phones and smaller tablets are locked to
        // portrait except on Android 8.0 (API O), where no orientation is requested.
        if (getResources().getBoolean(R.bool.isTablet)) {
            width_dialog = getWidth_Dialog(mContext);

            ModeDevice = MODE_TABLET;
            if (getResources().getBoolean(R.bool.isSmallerTablet)) {
                if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                ModeTablet = SMALL_TABLET;
            } else {
                ModeTablet = LARGE_TABLET;
            }
        } else {
            ModeDevice = MODE_PHONE;
            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
        extras = getIntent().getExtras();
        if (extras != null) {
            // MODE_BAYEGANI must be read before setContentView and init so the title, button
            // visibility and row layout match the mode.
            if (getIntent().hasExtra("MODE_BAYEGANI"))
                MODE_BAYEGANI = extras.getBoolean("MODE_BAYEGANI");
        }
        if (extras != null) {
            if (getIntent().hasExtra(__Key_BackUp_Popup))
                modePage = extras.getInt(__Key_BackUp_Popup);
        }
        if (extras != null) {
            // Search mode and phrase are copied only when the extra is present; they are consumed
            // by HighLiteItemListviewForSearch after the list is filled.
            if (getIntent().hasExtra(__Key_Search)) {
                ModeSearch = extras.getInt(__Key_Search);
                strSearch = extras.getString(__Key_Search_value_phrase);
            }
        }
        setContentView(R.layout.act_list_back_up);

        // hasExtra being true implies getExtras returned a bundle, so extras is not null here.
        if (getIntent().hasExtra(__Key_First_popup_Activity)) {
            FirstPopupActivity = extras.getBoolean(__Key_First_popup_Activity);
        }

        // Phones replace the action bar title with a custom view whose text depends on
        // MODE_BAYEGANI; tablets hide the action bar further down.
        if (ModeDevice == MODE_PHONE) {
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            View view = getLayoutInflater().inflate(R.layout.actionbar_title, null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT, (float) 1.0);
            view.setLayoutParams(params);
            TextView tvTitle = (TextView) view.findViewById(R.id.actionbar_title);
            if (MODE_BAYEGANI)
                tvTitle.setText(getString(R.string.form_bayegani));
            else
                tvTitle.setText(getString(R.string.form_add_back));
            tvTitle.setTextSize(16);
            tvTitle.setTypeface(font_yekan);
            getSupportActionBar().setCustomView(view);
        }

        // init binds the buttons, list and drawer views; every line below that touches a view
        // depends on it having run.
        init();
        // In MODE_BAYEGANI only the closing button is visible; cloud sync, backup and export are
        // hidden.
        if (MODE_BAYEGANI) {
            btnGoogleAsync.setVisibility(View.GONE);
            btn_Backup.setVisibility(View.GONE);
            btn_Export.setVisibility(View.GONE);
            btn_Bayegani.setVisibility(View.VISIBLE);
        }
        // The list is filled only when CheckReadFilesPermision(1) returns true; request code 1 is
        // also handled in onRequestPermissionsResult, which refreshes after the user grants it.
        if (CheckReadFilesPermision(1))
            RefreshView();

        llBottom.setBackgroundColor(getResources().getColor(R.color.dark_gray));
        btn_Backup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFileType();
            }
        });

        // The cloud icon reflects the stored sync preference; onResume sets it again so it is
        // current after returning from the sync screen.
        btnGoogleAsync.setImageDrawable(getPrefGoogleDriveStatus() ? getResources().getDrawable(R.drawable.ic_cloud_success) : getResources().getDrawable(R.drawable.ic_cloud_fail));
        // Offline shows an alert; online and not linked starts syncGalrebexFolder with
        // GoogleDriveDefaultSync; online and linked opens showStatusDialog, which offers to turn
        // the preference off.
        btnGoogleAsync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Services.isOnline(getApplicationContext())) {
                    if (!getPrefGoogleDriveStatus()) {
                        Intent in = new Intent(Act_ListBackUp.this, syncGalrebexFolder.class);
                        in.putExtra(GoogleDriveSyncType, GoogleDriveDefaultSync);
                        startActivity(in);
                    } else {
                        showStatusDialog(getWidth_Dialog(mContext));
                    }
                } else {

                    {
                        String message = getString(R.string.MSG_NotSuccessActivation);
                        String title = getString(R.string.Message);

                        dialogAlert = ServiceTools.OpenDialogAlertWithoutView(Act_ListBackUp.this, width_dialog, message, title);
                    }

                }

            }
        });
        btn_Export.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Export opens Act_Add_Backup with a right-to-left slide; the new files appear
                // when onResume refreshes this list.
                Intent in = new Intent(Act_ListBackUp.this, Act_Add_Backup.class);
                startActivity(in);
                setPendingTransition(type_start_anim_right_to_left);
            }
        });
        btn_Bayegani.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the closing dialog, which exports a named copy and then closes the books
                // at closeDate.
                DialogBayegani();
            }
        });

        // On phones the row actions live in a left drawer locked closed, so only the openDrawer
        // call in the row click handler opens it.
        if (ModeDevice == MODE_PHONE) {
            mDrawerLeft = (LinearLayout) findViewById(R.id.left_drawer);
            mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            mDrawerLayout.setFocusableInTouchMode(false);
            mDrawerLeft.bringToFront();
            mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                    R.drawable.ic_add_contact, R.string.AccFavorite,
                    R.string.AccFavorite) {
                // CheckOpenMenu tracks the drawer state and the options menu is invalidated on
                // every open and close.
                public void onDrawerClosed(View view) {
                    CheckOpenMenu = false;
                    supportInvalidateOptionsMenu();
                }

                public void onDrawerOpened(View drawerView) {
                    CheckOpenMenu = true;
                    supportInvalidateOptionsMenu();
                }
            };
            mDrawerLayout.setDrawerListener(mDrawerToggle);
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, mDrawerLeft);

        } else if (ModeDevice == MODE_TABLET) {

            // Tablet views exist only in the tablet layout, so they are bound here rather than in
            // init.
            llListBackup = (LinearLayout) findViewById(R.id.ll_list_backup);
            rel_backup = (RelativeLayout) findViewById(R.id.rel_backup);
            btnBack = (ImageButton) findViewById(R.id.btnBack);
            btnAdd = (ImageButton) findViewById(R.id.btnAdd);

            getSupportActionBar().hide();

            // When opened as the first popup activity, the screen acts as an overlay: a close icon
            // and a translucent background replace the back arrow.
            if (FirstPopupActivity) {
                btnBack.setImageResource(R.drawable.btn_close_selector);
                llListBackup.setBackgroundColor(getResources().getColor(R.color.transparent_black));
            } else
                btnBack.setImageResource(R.drawable.img_ab_back);

            // If IsPathNotMyApp() is true the add button is hidden and the same overlay style is
            // applied.
            if (IsPathNotMyApp()) {
                btnAdd.setVisibility(View.INVISIBLE);
                btnBack.setImageResource(R.drawable.btn_close_selector);
                llListBackup.setBackgroundColor(getResources().getColor(R.color.transparent_black));
            }

            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            btnAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Act_ListBackUp.this, Act_Add_Backup.class);
                    intent.putExtra(BaseActivity.__Key_TRANSPARENT, true);
                    startActivity(intent);
                    setPendingTransition(type_start_anim_fade);
                }
            });

            // On tablets a touch outside every child of the overlay finishes the activity. For
            // ACTION_DOWN at (5, 5) with one child spanning x 100..700 and y 50..900, no child
            // contains the point, Flg_Out stays true and finish() runs. Returning false lets the
            // event continue to the children.
            llListBackup.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        int x = Math.round(event.getX());
                        int y = Math.round(event.getY());

                        LinearLayout layout = ((LinearLayout) v);

                        int count = layout.getChildCount();
                        boolean Flg_Out = true;
                        for (int i = 0; i < count; i++) {
                            View mView = layout.getChildAt(i);
                            int top = mView.getTop(), left = mView.getLeft(), right = mView.getRight(), bottom = mView.getBottom();
                            // The bounds test uses strict comparisons, so a touch exactly on a
                            // child's edge counts as outside it.
                            if (x > left && x < right && y > top && y < bottom) {
                                Flg_Out = false;
                                break;
                            }
                        }
                        if (Flg_Out) {
                            finish();
                        }
                    }

                    return false;
                }
            });
        }

        // Stores the row index for the later actions and marks the row selected. Phones configure
        // and open the drawer; tablets show a popup menu built from the tapped file name.
        lstShowBackup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
                mPosition = position;
                LinearLayout ll = (LinearLayout) view.findViewById(R.id.llRowBackup);
                ll.setSelected(true);
                if (ModeDevice == MODE_PHONE) {
                    // Extension checks use contains, tested in order xls/pdf, db, then bak, so the
                    // first match decides the visible drawer buttons. Spreadsheets and PDFs can be
                    // opened, databases restored or converted, and .bak files only sent or
                    // deleted.
                    if (lstFilesArray.get(position).contains(".xls") || lstFilesArray.get(position).contains(".pdf")) {
                        btnRestore.setVisibility(View.GONE);
                        btnOpen.setVisibility(View.VISIBLE);
                        btnBackupIos.setVisibility(View.GONE);
                    } else if (lstFilesArray.get(position).contains(".db")) {
                        btnRestore.setVisibility(View.VISIBLE);
                        btnBackupIos.setVisibility(View.VISIBLE);
                        btnOpen.setVisibility(View.GONE);
                    } else if (lstFilesArray.get(position).contains(".bak")) {
                        btnRestore.setVisibility(View.GONE);
                        btnOpen.setVisibility(View.GONE);
                        btnBackupIos.setVisibility(View.GONE);
                    }

                    mDrawerLayout.openDrawer(mDrawerLeft);
                } else if (ModeDevice == MODE_TABLET) {
                    // The adapter item is the bare file name, so ShowListMenu picks its menu
                    // entries from its extension.
                    String type = arg0.getAdapter().getItem(position).toString();
                    ShowListMenu(view, type);
                }
            }
        });

        // These buttons are bound in init only on phones, so their listeners are registered only
        // there.
        if (ModeDevice == MODE_PHONE) {
            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShowAlertDelete(MODE_BAYEGANI);
                }
            });


            btnRestore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Restoring requires activation; otherwise Act_Activation_Wizard opens with
                    // __Key_Type 4 on phones or 3 on tablets, plus the overlay extras on tablets.
                    if (ActivationStatus()) {
                        ShowAlertRestore(MODE_BAYEGANI);
                    } else {
                        Intent in = new Intent(getApplicationContext(), Act_Activation_Wizard.class);
                        if (ModeDevice == MODE_PHONE) {
                            in.putExtra(__Key_Type, 4);
                        } else {
                            in.putExtra(__Key_Type, 3);
                        }
                        if (ModeDevice == MODE_TABLET) {
                            in.putExtra(BaseActivity.__Key_TRANSPARENT, true);
                            in.putExtra(__Key_First_popup_Activity, true);
                        }
                        startActivity(in);
                        setPendingTransition(type_start_anim_fade);
                    }
                }
            });

            btnSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The folder is derived from the extension: .db and .bak from the backup
                    // folder (or the closing folder in MODE_BAYEGANI), .xls from its Excel
                    // subfolder and .pdf from its Pdf subfolder.
                    String fileName1 = lstFilesArray.get(mPosition).toString();

                    File file = new File("");
                    if (fileName1.contains(".db") || fileName1.contains(".bak"))
                        file = new File(MODE_BAYEGANI ? DbExportImport.DATABASE_DIRECTORY_BAYEGANI : DbExportImport.DATABASE_DIRECTORY, fileName1);
                    else if (fileName1.contains(".xls"))
                        file = new File(DbExportImport.DATABASE_DIRECTORY + "/Excel/" + fileName1);
                    else if (fileName1.contains(".pdf"))
                        file = new File(DbExportImport.DATABASE_DIRECTORY + "/Pdf/" + fileName1);

                    // The file is shared as a content URI from the FileProvider with the app's
                    // provider authority, wrapped in a chooser; any exception shows a toast
                    // instead.
                    Intent intentShareFile = new Intent(Intent.ACTION_SEND);
                    intentShareFile.setType("text/plain");
                    intentShareFile.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile
                            (mContext, "com.galrebex.accounting.provider", file));

                    try {
                        // KeyBackgroundApp is set to true just before handing control to another
                        // app, as at every external launch in this file.
                        KeyBackgroundApp = true;
                        startActivity(Intent.createChooser(intentShareFile, ""));
                    } catch (Exception ex) {
                        Toast.makeText(mContext, getString(R.string.MSG_NotSuccessActivation), Toast.LENGTH_LONG).show();
                    }
                }
            });

            btnOpen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    KeyBackgroundApp = true;
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The open action applies only to spreadsheets and PDFs, the only rows for
                    // which the drawer shows btnOpen.
                    String fileName2 = lstFilesArray.get(mPosition).toString();
                    File file2 = new File("");
                    if (fileName2.contains(".xls"))
                        file2 = new File(DbExportImport.DATABASE_DIRECTORY + "/Excel/" + fileName2);
                    else if (fileName2.contains(".pdf"))
                        file2 = new File(DbExportImport.DATABASE_DIRECTORY + "/Pdf/" + fileName2);

                    // The MIME type lets the system offer a spreadsheet or PDF viewer; with no
                    // matching app, ActivityNotFoundException turns into a toast.
                    if (fileName2.contains(".xls"))
                        intent.setDataAndType(Uri.fromFile(file2), "application/vnd.ms-excel");
                    else if (fileName2.contains(".pdf"))
                        intent.setDataAndType(Uri.fromFile(file2), "application/pdf");

                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(mContext, getString(R.string.str_message_no_application), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            btnBackupIos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (ModeDevice == MODE_PHONE)
                        mDrawerLayout.closeDrawer(mDrawerLeft);
                    // Builds a timestamp from the Persian date and the clock without zero padding;
                    // Persian 1402/5/7 at 14:03:09 gives "1402-5-7_14-3-9".
                    Date date = new Date();
                    PersianDate today = DateConverter.civilToPersian(new CivilDate(date.getTime()));
                    String nowName = today.getYear() + "-"
                            + today.getMonth() + "-"
                            + today.getDayOfMonth() + "_"
                            + date.getHours() + "-"
                            + date.getMinutes() + "-"
                            + date.getSeconds();
                    // The conversion needs a network connection; offline, a DialogAlert of type
                    // TYPE_ALERT_FAILED_INTERNT is shown instead.
                    boolean IsConnect = ServiceTools.isOnline(mContext);
                    if (IsConnect) {
                        String filename = lstFilesArray.get(mPosition).toString();
                        File file = new File(MODE_BAYEGANI ? DbExportImport.DATABASE_DIRECTORY_BAYEGANI : DbExportImport.DATABASE_DIRECTORY, filename);
                        // Popup pages and phones pass llMain's measured width; other tablet pages
                        // pass width_dialog.
                        if (modePage == MODE_BACKUP_POPUP || ModeDevice == BaseActivity.MODE_PHONE) {
                            ServiceTools.StartConvertBackupToIos(nowName, mContext, mActivity, PAGE_LISTBACKUP, file, getSupportFragmentManager(), llMain.getMeasuredWidth(), llMain, modePage);
                        } else
                            ServiceTools.StartConvertBackupToIos(nowName, mContext, mActivity, PAGE_LISTBACKUP, file, getSupportFragmentManager(), width_dialog, llMain, modePage);
                    } else
                        showAlert("", TYPE_ALERT_FAILED_INTERNT, getSupportFragmentManager(), TypeBackUp);
                }
            });
        }


    }


    /**
     * Refreshes on every resume so files made on other screens appear. If CopyDatabase imported a
     * file from the launching intent, the list is refreshed again to include it and the restore
     * prompt opens at once.
     */
    @Override
    protected void onResume() {
        super.onResume();

        RefreshView();

        if (CopyDatabase()) {
            RefreshView();
            ShowAlertRestore(MODE_BAYEGANI);
        }
        // Icon resynced here because the sync screen may change the preference while this activity
        // is paused.
        if (!getPrefGoogleDriveStatus())
            btnGoogleAsync.setImageDrawable(getResources().getDrawable(R.drawable.ic_cloud_fail));
        else
            btnGoogleAsync.setImageDrawable(getResources().getDrawable(R.drawable.ic_cloud_success));
    }

    /**
     * Shows a yes/no dialog asking whether to disconnect cloud sync; Ok stores false in the sync
     * preference, Cancel only closes.
     */
    public void showStatusDialog(int width){
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View alertDialogView = inflater.inflate(
                R.layout.dialog_alert_change_with_view, null);
        LinearLayout llDialogMain = (LinearLayout) alertDialogView.findViewById(R.id.llDialogMain_alert);

        LinearLayout llMain_Alert = (LinearLayout) alertDialogView.findViewById(R.id.ll_main_alert);

        TextView tvTitle = (TextView) alertDialogView.findViewById(R.id.tvTitle_alert);
        Button btnOk = (Button) alertDialogView.findViewById(R.id.btnOk_alert);
        Button btnCancel = (Button) alertDialogView.findViewById(R.id.btnCancel);

        tvTitle.setTypeface(BaseActivity.font_yekan);

        btnOk.setTypeface(BaseActivity.font_yekan);
        btnCancel.setTypeface(BaseActivity.font_yekan);

        btnOk.setText("بلی");
        btnCancel.setText("خیر");

        // The message view is created in code and appended to ll_main_alert, so this layout needs
        // no message field of its own.
        FontTextView tvMessage = new FontTextView(mContext);
        tvMessage.setText(getString(R.string.GV_authentication_Disconnect));
        tvMessage.setTextSize(16);
        tvMessage.setTextColor(Color.BLACK);
        int h = ReportUtils.dpToPX(mContext, 10);
        tvMessage.setPadding(h, h, h, h);
        llMain_Alert.addView(tvMessage);

        Drawable imgOk = mContext.getResources().getDrawable(
                R.drawable.img_btn_dlg_ok);
        imgOk.setColorFilter(new PorterDuffColorFilter(mContext.getResources().getColor(R.color.default_galrebex_color),
                PorterDuff.Mode.SRC_IN));

        btnOk.setTextColor(mContext.getResources().getColor(R.color.default_galrebex_color));
        btnOk.setTextColor(mContext.getResources().getColor(R.color.default_galrebex_color));
        btnOk.setCompoundDrawablesWithIntrinsicBounds(null, null, imgOk, null);

        Drawable imgCancel = mContext.getResources().getDrawable(
                R.drawable.img_btn_dlg_cancel);
        imgOk.setColorFilter(new PorterDuffColorFilter(mContext.getResources().getColor(R.color.default_galrebex_color),
                PorterDuff.Mode.SRC_IN));
        btnCancel.setTextColor(mContext.getResources().getColor(R.color.dark_gray_budget));
        btnCancel.setCompoundDrawablesWithIntrinsicBounds(null, null, imgCancel,
                null);

        tvTitle.setText("پیفام");

        // The Holo light dialog theme is used with a transparent window background so only the
        // inflated layout's own background shows.
        AlertDialog.Builder LoadingBuilder = new AlertDialog.Builder(this, android.R.style.Theme_Holo_Light_Dialog);
        LoadingBuilder.setCancelable(true);
        LoadingBuilder.setView(alertDialogView);

        AlertDialog dialogAlert = LoadingBuilder.create();
        dialogAlert.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialogAlert.show();

        // The width is applied after show(), when the dialog window exists, and only on tablets;
        // phones keep the theme's default width.
        if (getResources().getBoolean(R.bool.isTablet)) {
            dialogAlert.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogAlert.dismiss();
                setPrefGoogleDriveStatus(false);
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogAlert.dismiss();
            }
        });

    }

    private void init() {

        // db is created here but opened only where it is used (add_download_noti, onPostExecute,
        // closeByDate).
        db = new DbAdapter(mContext);
        lstShowBackup = (ListView) findViewById(R.id.lstShowBackup);
        relDown = (RelativeLayout) findViewById(R.id.relDown);
        tvDate = (TextView) findViewById(R.id.tvFooterDate);
        llBottom = (LinearLayout) findViewById(R.id.llBottom);
        btnGoogleAsync = (ImageButton) findViewById(R.id.btnGoogleDrive);
        btn_Backup = (ImageButton) findViewById(R.id.btn_Backup);
        btn_Export = (ImageButton) findViewById(R.id.btn_Export);
        btn_Bayegani = (ImageButton) findViewById(R.id.btn_Bayegani);
        // Drawer and action buttons exist only in the phone layout; tablets use ll_list_backup as
        // llMain instead.
        if (ModeDevice == MODE_PHONE) {
            mDrawerLeft = (LinearLayout) findViewById(R.id.left_drawer);
            mDrawerLeft.bringToFront();

            btnDelete = (LinearLayout) findViewById(R.id.btnDelete);
            btnRestore = (LinearLayout) findViewById(R.id.btnRestore);
            btnSend = (LinearLayout) findViewById(R.id.btnSend);
            btnOpen = (LinearLayout) findViewById(R.id.btnOpen);
            btnBackupIos = (LinearLayout) findViewById(R.id.btnBackupIos);

            llMain = (LinearLayout) findViewById(R.id.llMain);
            TextView tvLable1 = (TextView) findViewById(R.id.text1);
            TextView tvLable2 = (TextView) findViewById(R.id.text2);
            TextView tvLable3 = (TextView) findViewById(R.id.text3);
            TextView tvLable4 = (TextView) findViewById(R.id.text4);
            TextView tvLable5 = (TextView) findViewById(R.id.text5);
            TextView tvLable6 = (TextView) findViewById(R.id.text6);
            TextView tvLable7 = (TextView) findViewById(R.id.text7);
            TextView tvLable8 = (TextView) findViewById(R.id.text8);

            tvLable1.setTypeface(BaseActivity.font_yekan);
            tvLable2.setTypeface(BaseActivity.font_yekan);
            tvLable3.setTypeface(BaseActivity.font_yekan);
            tvLable4.setTypeface(BaseActivity.font_yekan);
            tvLable5.setTypeface(BaseActivity.font_yekan);
            tvLable6.setTypeface(BaseActivity.font_yekan);
            tvLable7.setTypeface(BaseActivity.font_yekan);
            tvLable8.setTypeface(BaseActivity.font_yekan);
            tvDate.setTypeface(BaseActivity.font_yekan);

        } else if (ModeDevice == MODE_TABLET) {
            llMain = (LinearLayout) findViewById(R.id.ll_list_backup);
        }

        // The footer shows today's Persian date. Calendar.DAY_OF_WEEK gives 1 for Sunday through 7
        // for Saturday and indexes weekDayName directly.
        PersianDate today = DateConverter.civilToPersian(new CivilDate(Calendar.getInstance()));
        Calendar c = Calendar.getInstance();
        int day = c.get(Calendar.DAY_OF_WEEK);
        tvDate.setText(PersianDate.weekDayName[day] + " " + today.getDayOfMonth() + " "
                + today.getMonthName() + " " + today.getYear());

    }


    /**
     * Static so that dialogs and async tasks can refresh the list. Each call clears both lists,
     * rescans the folders, sorts by modification time, rebuilds the names and installs a new
     * adapter.
     */
    public static void RefreshView() {
        final String state = Environment.getExternalStorageState();
        File folder;
        // MODE_BAYEGANI scans the SaleMali subfolder of the backup folder; otherwise the backup
        // folder itself.
        if (MODE_BAYEGANI)
            folder = new File(Environment.getExternalStorageDirectory() + "/" + BaseActivity.GALREBEX_BACKUP + "/SaleMali");
        else
            folder = new File(Environment.getExternalStorageDirectory(), BaseActivity.GALREBEX_BACKUP);

        // The folder is created if missing, so a first run lists nothing rather than failing.
        if (!folder.exists()) {
            folder.mkdirs();
        }
        // listFiles runs only when external storage is mounted.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            files = folder.listFiles();
        }

        lstFilesArray.clear();
        fileList.clear();

        // Names are matched on the text after the last "/": .db files are always kept, .bak files
        // only outside MODE_BAYEGANI.
        if (files != null && files.length > 0) {
            for (File f : files) {
                String fname = f.toString();
                String[] names = fname.split("/");
                if (names[names.length - 1].endsWith(".db")) {
                    fileList.add(f);
                }
                if (names[names.length - 1].endsWith(".bak") && !MODE_BAYEGANI)
                    fileList.add(f);

            }
        }
        // Spreadsheet and PDF exports are listed only in the normal mode; a missing subfolder
        // makes listFiles return null and the loop is skipped.
        if (!MODE_BAYEGANI) {
            File Exelfolder = new File(Environment.getExternalStorageDirectory(), BaseActivity.GALREBEX_BACKUP + "/Excel");
            files = Exelfolder.listFiles();
            if (files != null && files.length > 0) {
                for (File f : files) {
                    String fname = f.toString();
                    String[] names = fname.split("/");
                    if (names[names.length - 1].endsWith(".xls")) {
                        fileList.add(f);
                    }
                }
            }

            File pdffolder = new File(Environment.getExternalStorageDirectory(), BaseActivity.GALREBEX_BACKUP + "/Pdf");
            files = pdffolder.listFiles();
            if (files != null && files.length > 0) {
                for (File f : files) {
                    String fname = f.toString();
                    String[] names = fname.split("/");
                    if (names[names.length - 1].endsWith(".pdf")) {
                        fileList.add(f);
                    }
                }
            }
        }

        // newest files first
        Collections.sort(fileList, new Comparator<File>() {
            // Returns -1 when file1 is newer, so a file modified at 2000 ms comes before one
            // modified at 1000 ms; equal times return 0, and Collections.sort keeps their scan
            // order because it is stable.
            public int compare(File file1, File file2) {
                if (file1.lastModified() > file2.lastModified()) {
                    return -1;
                } else if (file1.lastModified() < file2.lastModified()) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });

        // Only the bare names are kept for display; actions rebuild the full path from the
        // extension.
        if (fileList != null && fileList.size() > 0) {
            for (File f : fileList) {
                String str = f.toString();
                String[] names = str.split("/");
                lstFilesArray.add(names[names.length - 1]);
            }
        }
        count = lstFilesArray.size();
        // The adapter is rebuilt before the search highlight, since the highlight scrolls the list
        // and flashes a row during getView.
        setAdapter();

        if (ModeSearch == MODE_SEARCH)
            HighLiteItemListviewForSearch();

    }

    /**
     * A new adapter is installed on each refresh. The list's saved state is taken before
     * setAdapter and restored after it, so the scroll position survives the swap.
     */
    private static void setAdapter() {
        ShowBackupsArrayAdapter adapter = new ShowBackupsArrayAdapter(mActivity,
                android.R.layout.simple_list_item_1, lstFilesArray);
        Parcelable state = lstShowBackup.onSaveInstanceState();
        lstShowBackup.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        lstShowBackup.onRestoreInstanceState(state);
    }

    /**
     * Opens a DbAdapter on a background thread and calls updateIsArchive. Any exception is caught,
     * and the result is always true, so onPostExecute gets no failure signal.
     */
    static class UpdateIsArchiveAsync extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            DbAdapter mDb = new DbAdapter(mContext);
            try {
                mDb.open();
                mDb.updateIsArchive();
            } catch (Exception e) {

            }
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean b) {

        }
    }

    /**
     * Starts UpdateIsArchiveAsync through ServiceTools.executeAsyncTask.
     */
    public static void updateIsArchive() {
        ServiceTools.executeAsyncTask(new UpdateIsArchiveAsync());
    }

    /**
     * Static helper that shows a DialogAlert; the file name, alert type and export type travel in
     * the fragment's arguments.
     */
    public static void showAlert(String FileName, int TypeAlert, FragmentManager fm, int TypeBack) {
        DialogAlert dialogAlert = DialogAlert.NewInstance(FileName, TypeAlert, TypeBack);
        dialogAlert.show(fm, "");

    }

    /**
     * A DialogFragment that reports a finished export or an error and offers to share the file.
     * Values go through setArguments so the fragment can be recreated from its bundle.
     */
    public static class DialogAlert extends DialogFragment {

        /**
         * Packs the three values into the argument bundle; onCreateView reads them back under the
         * same keys.
         */
        public static DialogAlert NewInstance(String FileName, int TypeAlert, int TypeBack) {
            DialogAlert dialogAlert = new DialogAlert();

            Bundle bundle = new Bundle();
            bundle.putString("FileName", FileName);
            bundle.putInt("TypeAlert", TypeAlert);
            bundle.putInt("TypeBack", TypeBack);
            dialogAlert.setArguments(bundle);

            return dialogAlert;
        }

        @Override
        public void onStart() {
            super.onStart();

            // Tablets on the default list use width_dialog. Otherwise the width comes from
            // llDialogAlert, set by the last file-type or closing dialog, or from the activity's
            // llMain when none has been shown.
            int width = (ModeDevice == MODE_TABLET && ModePageOpen == DEFUALT_BACKUP_LIST) ? width_dialog
                    : (llDialogAlert != null ? llDialogAlert.getMeasuredWidth() : ((Act_ListBackUp) getActivity()).llMain.getMeasuredWidth());
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = width;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The title feature has to be removed before the dialog's content is set, so it is the
            // first step here.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

            Bundle args = getArguments();
            final String Title = args.getString("FileName");
            final int TypeAlert = args.getInt("TypeAlert");
            final int TypeBack = args.getInt("TypeBack");

            LayoutInflater inflater1 = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View alertDialogView = inflater1.inflate(
                    R.layout.dialog_alert_change, null);
            LinearLayout llDialogMain = (LinearLayout) alertDialogView
                    .findViewById(R.id.llDialogMain_alert);
            TextView tvTitle = (TextView) alertDialogView.findViewById(R.id.tvTitle_alert);
            TextView tvMessage = (TextView) alertDialogView.findViewById(R.id.tvMessage_Allert);
            Button btnOk = (Button) alertDialogView.findViewById(R.id.btnOk_alert);
            Button btnCancel = (Button) alertDialogView.findViewById(R.id.btnCancel);

            tvTitle.setTypeface(BaseActivity.font_yekan);
            tvMessage.setTypeface(BaseActivity.font_yekan);

            btnOk.setTypeface(BaseActivity.font_yekan);
            btnCancel.setTypeface(BaseActivity.font_yekan);

            tvTitle.setText(getString(R.string.str_send_file));
            btnCancel.setVisibility(View.VISIBLE);

            Drawable imgOk = getResources().getDrawable(
                    R.drawable.img_btn_dlg_ok);
            Drawable imgCancel = getResources().getDrawable(
                    R.drawable.img_btn_dlg_cancel);

            imgOk.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.default_galrebex_color),
                    PorterDuff.Mode.SRC_IN));

            btnOk.setTextColor(getResources().getColor(R.color.default_galrebex_color));
            btnCancel.setTextColor(getResources().getColor(R.color.dark_gray_budget));
            btnOk.setCompoundDrawablesWithIntrinsicBounds(null, null, imgOk, null);
            btnCancel.setCompoundDrawablesWithIntrinsicBounds(null, null, imgCancel, null);

            // The message follows TypeAlert: a created file names the file between two fixed
            // lines, and each failure type sets the generic title and its own error text. Any
            // other type keeps the layout's default text.
            if (TypeAlert == TYPE_ALERT_CREATE_FILE)
                tvMessage.setText(getString(R.string.str_message_success_backup1) + "\n" + Title + "\n" + getString(R.string.str_message_success_backup2));
            else if (TypeAlert == TYPE_ALERT_FAILED_INTERNT) {
                tvTitle.setText(getString(R.string.str_title_message));
                tvMessage.setText(getString(R.string.str_message_error_connnect_internet));
            } else if (TypeAlert == TYPE_ALERT_FAILED_UPLOAD_BACKUP) {
                tvTitle.setText(getString(R.string.str_title_message));
                tvMessage.setText(getString(R.string.str_message_error_upload_backup));
            } else if (TypeAlert == TYPE_ALERT_FAILED_DOWNLOAD_BACKUP_IOS) {
                tvTitle.setText(getString(R.string.str_title_message));
                tvMessage.setText(getString(R.string.str_message_error_download_backup));
            }
            // The Ok button is always labeled send.
            btnOk.setText(getString(R.string.str_send));
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DialogAlert.this.dismiss();
                }
            });
            btnOk.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Dismisses the dialog and finishes the activity before sharing; the fragment
                    // still holds its activity for the calls that follow.
                    DialogAlert.this.dismiss();
                    DialogAlert.this.getActivity().finish();
                    BaseActivity activity = (BaseActivity) DialogAlert.this.getActivity();
                    setPendingTransition(type_back_left_to_right_just_phone);

                    // Excel and PDF_2 exports receive a bare name and get their extension
                    // appended; database names already end in ".db", so they pass through
                    // unchanged.
                    String fileName1 = Title;
                    if (TypeBack == Excel)
                        fileName1 = Title + ".xls";
                    if (TypeBack == PDF_2)
                        fileName1 = Title + ".pdf";
                    File file = new File("");
                    // The same extension-to-folder mapping as the share buttons in the activity.
                    if (fileName1.contains(".db") || fileName1.contains(".bak"))
                        file = new File(MODE_BAYEGANI ? DbExportImport.DATABASE_DIRECTORY_BAYEGANI : DbExportImport.DATABASE_DIRECTORY, fileName1);
                    else if (fileName1.contains(".xls"))
                        file = new File(DbExportImport.DATABASE_DIRECTORY + "/Excel/" + fileName1);
                    else if (fileName1.contains(".pdf"))
                        file = new File(DbExportImport.DATABASE_DIRECTORY + "/Pdf/" + fileName1);

                    Intent intentShareFile = new Intent(Intent.ACTION_SEND);
                    intentShareFile.setType("text/plain");

                    try {
                        // Building the content URI sits inside the try, so a failure there shows
                        // the toast instead of crashing.
                        intentShareFile.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile
                                (mContext, "com.galrebex.accounting.provider", file));
                        KeyBackgroundApp = true;

                        startActivity(Intent.createChooser(intentShareFile, ""));
                    } catch (Exception ex) {
                        Toast.makeText(mContext, getString(R.string.MSG_NotSuccessActivation), Toast.LENGTH_LONG).show();
                    }
                }
            });

            return alertDialogView;
        }

        /**
         * The dialog is dismissed whenever the host pauses and is not restored;
         * dismissAllowingStateLoss avoids an exception when state has already been saved.
         */
        @Override
        public void onPause() {
            super.onPause();
            dismissAllowingStateLoss();
        }
    }

    /**
     * A two-step confirmation. The first dialog warns about restoring. Its Ok opens a second
     * dialog where Ok restores after a backup (TYPE_RESTORE_BACKUP) and Cancel restores without
     * one (TYPE_RESTORE). In modeBayegani the second Cancel is hidden, so a backup is always taken
     * first.
     */
    public void ShowAlertRestore(boolean modeBayegani) {

        String title = getString(R.string.Message);
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View alertDialogView = inflater.inflate(
                R.layout.dialog_dbrestore_warning, null);
        LinearLayout llDialogMain = (LinearLayout) alertDialogView.findViewById(R.id.llDialogMain);
        TextView tvTitle = (TextView) alertDialogView.findViewById(R.id.tvTitle);
        TextView tvMessage = (TextView) alertDialogView.findViewById(R.id.tvMessage);
        Button btnOk = (Button) alertDialogView.findViewById(R.id.btnOk);
        Button btnCancel = (Button) alertDialogView.findViewById(R.id.btnCancel);


        Drawable imgOk = mContext.getResources().getDrawable(R.drawable.img_btn_dlg_ok);
        Drawable imgCancel = mContext.getResources().getDrawable(R.drawable.img_btn_dlg_cancel);

        imgOk.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.default_galrebex_color), PorterDuff.Mode.SRC_IN));
        btnOk.setTextColor(getResources().getColor(R.color.default_galrebex_color));
        btnCancel.setTextColor(getResources().getColor(R.color.dark_gray_budget));
        btnOk.setCompoundDrawablesWithIntrinsicBounds(null, null, imgOk, null);
        btnCancel.setCompoundDrawablesWithIntrinsicBounds(null, null, imgCancel, null);


        tvTitle.setText(title);

        tvMessage.setTypeface(BaseActivity.font_yekan);
        tvTitle.setTypeface(BaseActivity.font_yekan);
        btnOk.setTypeface(BaseActivity.font_yekan);
        btnCancel.setTypeface(BaseActivity.font_yekan);


        // The first dialog is cancelled before the second is built, so only one is on screen.
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogRestore.cancel();
                String title = getString(R.string.Message);
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View alertDialogView = inflater.inflate(R.layout.dialog_dbbackup_before_restore_warning, null);

                LinearLayout llDialogMain = (LinearLayout) alertDialogView.findViewById(R.id.llDialogMain);
                TextView tvTitle = (TextView) alertDialogView.findViewById(R.id.tvTitle);
                TextView tvMessage = (TextView) alertDialogView.findViewById(R.id.tvMessage);
                Button btnOk = (Button) alertDialogView.findViewById(R.id.btnOk);
                Button btnCancel = (Button) alertDialogView.findViewById(R.id.btnCancel);

                Drawable imgOk = mContext.getResources().getDrawable(R.drawable.img_btn_dlg_ok);
                Drawable imgCancel = mContext.getResources().getDrawable(R.drawable.img_btn_dlg_cancel);

                imgOk.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.default_galrebex_color), PorterDuff.Mode.SRC_IN));
                btnOk.setTextColor(getResources().getColor(R.color.default_galrebex_color));
                btnCancel.setTextColor(getResources().getColor(R.color.dark_gray_budget));
                btnOk.setCompoundDrawablesWithIntrinsicBounds(null, null, imgOk, null);
                btnCancel.setCompoundDrawablesWithIntrinsicBounds(null, null, imgCancel, null);

                tvTitle.setText(title);
                tvMessage.setTypeface(BaseActivity.font_yekan);
                tvTitle.setTypeface(BaseActivity.font_yekan);
                btnOk.setTypeface(BaseActivity.font_yekan);
                btnCancel.setTypeface(BaseActivity.font_yekan);

                // In the closing mode the message is replaced with fixed text and the skip-backup
                // choice is removed.
                if (modeBayegani) {
                    btnCancel.setVisibility(View.GONE);
                    tvMessage.setText("قبل از بازگردانی ، بک آپ گرفته خواهد شد.");
                }
                btnOk.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The phone drawer is closed before the restore task starts, so its
                        // progress dialog is not covered.
                        dialog_backup.cancel();
                        if (ModeDevice == MODE_PHONE)
                            mDrawerLayout.closeDrawer(mDrawerLeft);
                        // AsyncRestore reads mPosition and FileName when it runs, so the selection
                        // in effect at this moment decides which file is restored.
                        ServiceTools.executeAsyncTask(new AsyncRestore(TYPE_RESTORE_BACKUP, modeBayegani));
                    }
                });

                btnCancel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog_backup.cancel();
                        if (ModeDevice == MODE_PHONE)
                            mDrawerLayout.closeDrawer(mDrawerLeft);
                        ServiceTools.executeAsyncTask(new AsyncRestore(TYPE_RESTORE, modeBayegani));
                    }
                });

                // The builder is themed through a ContextThemeWrapper with R.style.alertDialog;
                // tablets then get width_dialog and close on an outside touch.
                AlertDialog.Builder LoadingBuilder = new AlertDialog.Builder(new ContextThemeWrapper(mContext, R.style.alertDialog));
                LoadingBuilder.setView(alertDialogView).setIcon(R.drawable.warning_32x32);
                dialog_backup = LoadingBuilder.create();
                dialog_backup.show();
                if (ModeDevice == MODE_TABLET) {
                    // width_dialog is recomputed because onDestroy of another instance sets this
                    // static field to 0.
                    width_dialog = getWidth_Dialog(mContext);
                    dialog_backup.getWindow().setLayout(Act_ListBackUp.width_dialog, ViewGroup.LayoutParams.WRAP_CONTENT);
                    dialog_backup.setCanceledOnTouchOutside(true);
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancelling the first step restores nothing and closes the phone drawer.
                dialogRestore.cancel();
                if (ModeDevice == MODE_PHONE)
                    mDrawerLayout.closeDrawer(mDrawerLeft);
            }
        });

        android.app.AlertDialog.Builder LoadingBuilder = new android.app.AlertDialog.Builder(new ContextThemeWrapper(mContext, R.style.alertDialog));
        LoadingBuilder.setView(alertDialogView).setIcon(R.drawable.warning_32x32);
        dialogRestore = LoadingBuilder.create();
        dialogRestore.show();
        if (ModeDevice == MODE_TABLET) {
            width_dialog = getWidth_Dialog(mContext);
            dialogRestore.getWindow().setLayout(Act_ListBackUp.width_dialog, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialogRestore.setCanceledOnTouchOutside(true);
        }
    }

    /**
     * Asks to confirm, then deletes the file at mPosition with the helper for its extension:
     * DbExportImport.deleteExcel, PDF.deletePDF, or DbExportImport.deleteBackupDb with the mode.
     * On success the list is rescanned; either way a toast reports the result.
     */
    public void ShowAlertDelete(boolean modeBayegani) {
        String title = getString(R.string.Message);
        LayoutInflater inflater2 = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View alertDialogView = inflater2.inflate(R.layout.dialog_message, null);

        LinearLayout llDialogMain = (LinearLayout) alertDialogView.findViewById(R.id.llDialogMain);
        TextView tvTitle = (TextView) alertDialogView.findViewById(R.id.tvTitle);
        TextView tvMessage = (TextView) alertDialogView.findViewById(R.id.tvMessage);
        Button btnOk = (Button) alertDialogView.findViewById(R.id.btnOk);
        Button btnCancel = (Button) alertDialogView.findViewById(R.id.btnCancel);

        Drawable imgOk = mContext.getResources().getDrawable(R.drawable.img_btn_dlg_ok);
        Drawable imgCancel = mContext.getResources().getDrawable(R.drawable.img_btn_dlg_cancel);

        imgOk.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.default_galrebex_color), PorterDuff.Mode.SRC_IN));
        btnOk.setTextColor(getResources().getColor(R.color.default_galrebex_color));
        btnCancel.setTextColor(getResources().getColor(R.color.dark_gray_budget));
        btnOk.setCompoundDrawablesWithIntrinsicBounds(null, null, imgOk, null);
        btnCancel.setCompoundDrawablesWithIntrinsicBounds(null, null, imgCancel, null);

        tvMessage.setTypeface(BaseActivity.font_yekan);
        tvTitle.setTypeface(BaseActivity.font_yekan);
        btnOk.setTypeface(BaseActivity.font_yekan);
        btnCancel.setTypeface(BaseActivity.font_yekan);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String fileName1 = lstFilesArray.get(mPosition).toString();
                // Result stays false when the name matches none of the extensions, which leads to
                // the failure toast.
                Boolean Result = false;
                if (fileName1.contains(".xls"))
                    Result = DbExportImport.deleteExcel(fileName1);
                else if (fileName1.contains(".pdf"))
                    Result = PDF.deletePDF(fileName1);
                else if (fileName1.contains(".db") || fileName1.contains(".bak"))
                    Result = DbExportImport.deleteBackupDb(fileName1, modeBayegani);

                if (Result) {
                    Toast.makeText(getApplicationContext(),
                            R.string.MSG_BackupDeleteSuccses, Toast.LENGTH_SHORT)
                            .show();
                    // Only a successful delete rescans, so mPosition can point to another file
                    // until the next tap.
                    Act_ListBackUp.RefreshView();
                } else {
                    Toast.makeText(getApplicationContext(),
                            R.string.MSG_BackupDeleteFailed, Toast.LENGTH_SHORT)
                            .show();
                }
                dialogDelete.cancel();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialogDelete.cancel();
            }
        });

        tvTitle.setText(title);

        android.app.AlertDialog.Builder LoadingBuilder = new android.app.AlertDialog.Builder(new ContextThemeWrapper(mContext, R.style.alertDialog));
        LoadingBuilder.setView(alertDialogView).setIcon(R.drawable.warning_32x32);

        dialogDelete = LoadingBuilder.create();
        dialogDelete.show();
        // On phones the drawer is closed as soon as the dialog appears.
        if (ModeDevice == MODE_PHONE)
            mDrawerLayout.closeDrawer(mDrawerLeft);
        if (ModeDevice == MODE_TABLET) {
            width_dialog = getWidth_Dialog(mContext);
            dialogDelete.getWindow().setLayout(Act_ListBackUp.width_dialog,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            dialogDelete.setCanceledOnTouchOutside(true);
        }
    }

    /**
     * Callback from PersianCalendar (this activity is passed as mListener). The chosen day is
     * moved to 23:59:59 and stored in closeDate; milliseconds stay as they came. Picking a day at
     * 10:00 gives that day at 23:59:59.
     */
    @Override
    public void OnClickPersianCalendar(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);
        closeDate = c.getTime().getTime();
        PersianDate today = DateConverter.civilToPersian(new CivilDate(c));

        // The picker button and both summary lines are refreshed with the same Persian date the
        // closing will use.
        btnDatePicker.setText(PersianDate.weekDayName[c.get(Calendar.DAY_OF_WEEK)] + " " + today.getDayOfMonth() + " "
                + today.getMonthName() + " " + today.getYear());
        date_bayegani.setText(String.format(getString(R.string.str_date_bayegani), today.getYear()
                + "/" + today.getMonth() + "/" + today.getDayOfMonth()));
        date_bayegani_check.setText(String.format(getString(R.string.str_date_bayegani_checks), today.getYear()
                + "/" + today.getMonth() + "/" + today.getDayOfMonth()));


    }

    /**
     * Imports a file that another app opened with this activity. Returns true only when a new file
     * was copied into the backup folder, which makes onResume prompt for a restore. Launches
     * without an action, or with other actions or schemes, return false.
     */
    private boolean CopyDatabase() {
        Intent intent = getIntent();
        String action = intent.getAction();
        if (action == null)
            return false;

        // Without activation nothing is imported; the alert appears only on the first resume of
        // this instance.
        if (!ActivationStatus()) {
            if (isFirstRun) {
                isFirstRun = false;
                ServiceTools.OpenDialogAlertWithoutView(this, width_dialog,
                        getString(R.string.MSG_ActiveForUseThisFeature), getString(R.string.str_title_message));
            }
            return false;
        }

        // Only ACTION_VIEW is handled. Content URIs are streamed, file URIs are copied, and the
        // http and ftp branches are empty, so they fall through to false.
        if (action.compareTo(Intent.ACTION_VIEW) == 0) {
            String scheme = intent.getScheme();
            ContentResolver resolver = getContentResolver();

            if (scheme.compareTo(ContentResolver.SCHEME_CONTENT) == 0) {
                InputStream input;
                String nameRegistry;
                try {
                    Uri uri = intent.getData();
                    input = getContentResolver().openInputStream(uri);
                    // The display name from the provider is reduced to its last path element, so
                    // "a/b/backup.db" becomes "backup.db" and the copy cannot land outside the
                    // backup folder.
                    String name = getName(resolver, uri);
                    if (name != null)
                        name = new File(name).getName();
                    // FileName is stored before the checks, so AsyncRestore will use this name in
                    // place of the selected row.
                    FileName = name;
                    nameRegistry = DbExportImport.DATABASE_DIRECTORY + "/" + name;
                    if (input == null || name == null)
                        return false;

                    // An existing file of the same name is not overwritten; a toast is shown and
                    // nothing is imported.
                    if (ServiceTools.ExistFile(nameRegistry)) {
                        Toast.makeText(mContext, getString(R.string.str_msg_exist_file), Toast.LENGTH_SHORT).show();
                        return false;
                    }
                } catch (Exception e) {
                    Log.e("Tag SCHEME_CONTENT", e.getMessage().toString());
                    return false;
                }

                try {
                    // The parent folder is created from the target path before the stream is
                    // opened for writing.
                    File f = new File(nameRegistry.substring(0, nameRegistry.lastIndexOf("/")));
                    f.mkdirs();
                    f = new File(nameRegistry);
                    OutputStream output = new FileOutputStream(f);
                    try {
                        // Copies in 4 KB chunks until read returns -1; the finally block closes
                        // the output even if a write fails.
                        byte[] buffer = new byte[4 * 1024];
                        int read;
                        while ((read = input.read(buffer)) != -1) {
                            output.write(buffer, 0, read);
                        }
                        output.flush();
                    } finally {
                        output.close();
                    }
                } catch (Exception e) {
                    Log.e("Tag SCHEME_CONTENT", e.getMessage().toString());
                    // On a copy failure the partly written file is deleted, so a truncated backup
                    // does not show up in the list.
                    new File(nameRegistry).delete();
                    return false;
                }
                return true;
            } else if (scheme.compareTo(ContentResolver.SCHEME_FILE) == 0) {
                boolean result = false;
                try {
                    Uri uri = intent.getData();
                    String path = uri.getPath();
                    File source = new File(path);
                    // For file URIs the name is the last segment of the path, and the copy goes to
                    // the backup folder under that name.
                    String Filename[] = path.split("/");
                    String FileName1 = Filename[Filename.length - 1];
                    FileName = FileName1;

                    if (ServiceTools.ExistFile(DbExportImport.DATABASE_DIRECTORY + "/" + FileName1)) {
                        Toast.makeText(mContext, getString(R.string.str_msg_exist_file), Toast.LENGTH_SHORT).show();
                        return false;
                    }

                    ServiceTools.copyFile(source, new File(DbExportImport.DATABASE_DIRECTORY + "/" + FileName1));
                    result = true;
                } catch (Exception e) {
                    Log.e("Tag SCHEME_FILE", e.getMessage().toString());
                }
                return result;
            } else if (scheme.compareTo("http") == 0) {

            } else if (scheme.compareTo("ftp") == 0) {

            }

        }
        return false;
    }

    /**
     * Reads OpenableColumns.DISPLAY_NAME from the first row. Returns null when the column is
     * absent and an empty string when the query returns no cursor.
     */
    private String getName(ContentResolver resolver, Uri uri) {
        Cursor cursor = resolver.query(uri, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            if (index >= 0)
                return cursor.getString(index);
            return null;
        }
        return "";
    }

    /**
     * Stores an unread "help" notification built from the download help strings; onPostExecute
     * deletes existing "help" notifications first, so each restore leaves one.
     */
    private void add_download_noti() {
        Notification notification = new Notification();
        notification.setTitle(getString(R.string.help_download));
        notification.setMessage(getString(R.string.help_download_desc));
        notification.setFullMessage(getString(R.string.help_download_message));
        notification.setType("help");
        notification.setData(getString(R.string.help_download_message));
        notification.setIsRead(NotRead);
        notification.setDate(new Date().getTime());
        db.open();
        db.AddNotification(notification);
    }

    /**
     * Copies the live database file into the backup folder as AutoGalrebexDb plus a Persian
     * timestamp plus ".db", creating the folder first. Returns false only when an IOException
     * occurs.
     */
    private static boolean exportDb() {
        File data = DATA_DIRECTORY_DATABASE;
        File backup = DATABASE_DIRECTORY;
        Date date = new Date();
        PersianDate today = DateConverter.civilToPersian(new CivilDate(
                date.getTime()));
        // Same unpadded timestamp as elsewhere; two calls within the same second produce the same
        // name.
        String nowName = today.getYear() + "-"
                + today.getMonth() + "-"
                + today.getDayOfMonth() + "_"
                + date.getHours() + "-"
                + date.getMinutes() + "-"
                + date.getSeconds();
        String DBName = AutoGalrebexDb + nowName + ".db";

        File path = new File(backup, DBName);
        if (!backup.exists()) {
            backup.mkdirs();
        }
        try {
            // createNewFile returns false if the file exists, and copyFile then overwrites it;
            // only an IOException makes the method return false.
            path.createNewFile();
            copyFile(data, path);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Restores a backup off the UI thread. TYPE_RESTORE_BACKUP first exports the current database
     * so it can be recovered; both types then call DbExportImport.restoreDb and
     * Act_Main.ConvertDateToLong.
     */
    public class AsyncRestore extends AsyncTask<Void, Void, Boolean> {
        ProgressDialog dialog = null;
        int Type;
        boolean modeBayegani;

        public AsyncRestore(int Type, boolean modeBayegani) {
            this.Type = Type;
            this.modeBayegani = modeBayegani;
        }

        @Override
        protected void onPreExecute() {
            // The progress dialog is not cancelable so the user cannot act on the list while the
            // database is replaced.
            dialogProgress = ServiceTools.OpenDialogCircleProgressWitoutView(mContext, width_dialog, getString(R.string.str_message_restore), "");
            dialogProgress.setCancelable(false);
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            Date date = new Date();
            PersianDate today = DateConverter.civilToPersian(new CivilDate(date.getTime()));
            String nowName = today.getYear() + "-"
                    + today.getMonth() + "-"
                    + today.getDayOfMonth() + "_"
                    + date.getHours() + "-"
                    + date.getMinutes() + "-"
                    + date.getSeconds();
            // The safety copy gets the AutoGalrebexDb prefix and a timestamp, such as
            // AutoGalrebexDb + "1402-5-7_14-3-9" + ".db".
            String DBName = AutoGalrebexDb + nowName + ".db";

            if (Type == TYPE_RESTORE_BACKUP) {
                // If the safety export fails the restore does not start, so the current data is
                // never replaced without a copy.
                if (!DbExportImport.exportDb(DBName))
                    return false;

                // Guards against a selection that no longer exists after the list shrank.
                if(mPosition >= lstFilesArray.size())
                    return false;

                String strFileName = lstFilesArray.get(mPosition).toString();
                // A file imported through CopyDatabase takes priority once: with row 0 selected
                // and FileName "x.db", "x.db" is restored and FileName is cleared.
                if(FileName != null && !FileName.isEmpty()){
                    strFileName = FileName;
                    FileName = "";
                }
                if (!DbExportImport.restoreDb(strFileName, modeBayegani))
                    return false;
                // ConvertDateToLong runs only after a successful restore.
                Act_Main.ConvertDateToLong();
            } else if (Type == TYPE_RESTORE) {
                String strFileName = lstFilesArray.get(mPosition).toString();
                if(FileName != null && !FileName.isEmpty()){
                    strFileName = FileName;
                    FileName = "";
                }
                if (!DbExportImport.restoreDb(strFileName, modeBayegani))
                    return false;
                Act_Main.ConvertDateToLong();
            } else
                return false;

            return true;
        }

        /**
         * Runs on both success and failure. It reopens the database, lets
         * check_db_version_and_alter bring the schema up to the current version, replaces the help
         * notification, closes the progress dialog and reports the result.
         */
        @Override
        protected void onPostExecute(final Boolean success) {

            if (db == null)
                db = new DbAdapter(mContext);

            db.open();
            SQLiteDatabase mDb = db.getmDb();
            DbAdapter.check_db_version_and_alter(mDb, mDb.getVersion());

            db.DeleteNotificationWithType("help");

            add_download_noti();

            dialogProgress.dismiss();
            if (success) {
                Toast.makeText(getApplicationContext(),
                        R.string.MSG_DbRestoreSuccses, Toast.LENGTH_SHORT)
                        .show();
                // Only a successful restore rescans the list.
                Act_ListBackUp.RefreshView();
            } else {
                Toast.makeText(getApplicationContext(),
                        R.string.MSG_DbRestoreFailed, Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    /**
     * Copies the whole source with FileChannel.transferTo from offset 0 for src.size() bytes; both
     * channels are closed in finally even when the copy throws.
     */
    private static void copyFile(File paramSource, File paramDestination) throws IOException {
        FileChannel src = null, dst = null;
        try {
            src = new FileInputStream(paramSource).getChannel();
            dst = new FileOutputStream(paramDestination).getChannel();
            src.transferTo(0, src.size(), dst);
        } finally {
            if (src != null)
                src.close();

            if (dst != null)
                dst.close();
        }
    }

    /**
     * Adapter for the tablet popup menu; each row shows a label and an icon chosen by its
     * position.
     */
    private class CustomMenuAdapter extends ArrayAdapter<String> {
        List<String> array;

        private CustomMenuAdapter(Activity activity, int listRowLayout, List<String> textViews) {
            super(activity, listRowLayout, textViews);
            this.array = textViews;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            String ListText = getItem(position);

            Holder view;

            // Holder pattern: a new row is inflated only when there is no view to recycle, and its
            // Holder is kept in the tag for reuse.
            if (convertView == null) {
                LayoutInflater inflater = getLayoutInflater();
                convertView = inflater.inflate(R.layout.item_custom_popup, null);

                view = new Holder(convertView);
                convertView.setTag(view);

            } else {
                view = (Holder) convertView.getTag();
            }

            view.Populate(ListText, position);


            return convertView;
        }

        class Holder {
            public ImageView imgItem;
            public TextView Label;

            public Holder(View view) {

                imgItem = (ImageView) view.findViewById(R.id.imgItem);
                Label = (TextView) view.findViewById(R.id.tvLabel);
                Label.setTypeface(BaseActivity.font_yekan);

            }

            /**
             * Icons follow the row order ShowListMenu builds: 0 delete, 1 send, 3 the conversion
             * icon; row 2 gets an icon only when its label contains one of the listed extensions.
             */
            public void Populate(String ListText, int position) {

                Label.setText(ListText);

                if (position == 0) {
                    imgItem.setImageResource(R.drawable.ic_slidemenu_delete);
                }

                if (position == 1) {
                    imgItem.setImageResource(R.drawable.ic_slidemenu_send);
                }

                if (position == 2) {
                    if (ListText.contains(".db")) {
                        imgItem.setImageResource(R.drawable.ic_slidemenu_restore);
                    } else if (ListText.contains(".xls") || ListText.contains(".pdf")) {
                        imgItem.setImageResource(R.drawable.ic_slidemenu_openin);
                    }
                }

                if (position == 3) {
                    imgItem.setImageResource(R.drawable.ic_backup_iphone);
                }
            }
        }

    }

    /**
     * Builds the popup entries from the file's extension: four for .db (delete, send, restore,
     * conversion), three for .xls and .pdf (delete, send, open), and two for names containing
     * "bak" (delete, send). Then shows the menu anchored to the tapped row.
     */
    private void ShowListMenu(View v, String type) {
        if (type.contains(".db")) {
            array.clear();
            array.add(getString(R.string.sm_delete));
            array.add(getString(R.string.sm_send));
            array.add(getString(R.string.sm_restore));
            array.add(getString(R.string.str_backup_ios));
        } else if (type.contains(".xls")) {
            array.clear();
            array.add(getString(R.string.sm_delete));
            array.add(getString(R.string.sm_send));
            array.add(getString(R.string.sm_open));
        } else if (type.contains(".pdf")) {
            array.clear();
            array.add(getString(R.string.sm_delete));
            array.add(getString(R.string.sm_send));
            array.add(getString(R.string.sm_open));
        } else if (type.contains("bak")) {
            array.clear();
            array.add(getString(R.string.sm_delete));
            array.add(getString(R.string.sm_send));
        }
        popupwindow = new ListPopupWindow(mActivity);
        CustomMenuAdapter adp = new CustomMenuAdapter(mActivity, R.layout.item_custom_popup, array);
        popupwindow.setAdapter(adp);
        // Width comes from getConstant_popupListMenu; the anchor places the popup at the tapped
        // row.
        popupwindow.setWidth(getConstant_popupListMenu(mContext));

        popupwindow.setAnchorView(v);

        Drawable drawable = getResources().getDrawable(R.drawable.popupmenu);

        popupwindow.show();
        popupwindow.dismiss();
        popupwindow.setBackgroundDrawable(drawable);
        popupwindow.show();

        // The click listener is attached to the popup's ListView after show(), since
        // ListPopupWindow.getListView returns null until the popup is showing.
        popupwindow.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                popupwindow.dismiss();

                // Positions match the order of array: 0 delete, 1 send, 2 restore or open
                // depending on type, 3 conversion.
                if (position == 0) {
                    ShowAlertDelete(MODE_BAYEGANI);
                } else if (position == 1) {
                    if (ModeDevice == MODE_TABLET) {
                        // width_dialog is refreshed before any dialog opens, since onDestroy of
                        // another instance zeroes it.
                        width_dialog = BaseActivity.getWidth_Dialog(mContext);
                    }
                    String fileName1 = lstFilesArray.get(mPosition).toString();
                    File file = new File("");
                    if (fileName1.contains(".db") || fileName1.contains(".bak"))
                        file = new File(MODE_BAYEGANI ? DbExportImport.DATABASE_DIRECTORY_BAYEGANI : DbExportImport.DATABASE_DIRECTORY, fileName1);
                    else if (fileName1.contains(".xls"))
                        file = new File(DbExportImport.DATABASE_DIRECTORY + "/Excel/" + fileName1);
                    else if (fileName1.contains(".pdf"))
                        file = new File(DbExportImport.DATABASE_DIRECTORY + "/Pdf/" + fileName1);

                    Intent intentShareFile = new Intent(Intent.ACTION_SEND);
                    intentShareFile.setType("text/plain");
                    intentShareFile.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile
                            (mContext, "com.galrebex.accounting.provider", file));

                    try {
                        KeyBackgroundApp = true;
                        startActivity(Intent.createChooser(intentShareFile, ""));
                    } catch (Exception ex) {
                        Toast.makeText(mContext, getString(R.string.MSG_NotSuccessActivation), Toast.LENGTH_LONG).show();
                    }
                } else if (position == 2) {
                    if (ModeDevice == MODE_TABLET) {
                        width_dialog = BaseActivity.getWidth_Dialog(mContext);
                    }
                    // For .db files, position 2 is restore, gated on activation just like the
                    // phone drawer button.
                    if (type.contains(".db")) {
                        if (ActivationStatus()) {
                            ShowAlertRestore(MODE_BAYEGANI);
                        } else {
                            Intent in = new Intent(getApplicationContext(), Act_Activation_Wizard.class);
                            if (ModeDevice == MODE_PHONE) {
                                in.putExtra(__Key_Type, 4);
                            } else {
                                in.putExtra(__Key_Type, 3);
                            }
                            if (ModeDevice == MODE_TABLET) {
                                in.putExtra(BaseActivity.__Key_TRANSPARENT, true);
                                in.putExtra(__Key_First_popup_Activity, true);
                            }

                            startActivity(in);
                            setPendingTransition(type_start_anim_fade);
                        }
                    } else if (type.contains(".xls") || type.contains(".pdf")) {
                        KeyBackgroundApp = true;
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        String fileName2 = lstFilesArray.get(mPosition).toString();
                        File file2 = new File("");
                        if (fileName2.contains(".xls"))
                            file2 = new File(DbExportImport.DATABASE_DIRECTORY + "/Excel/" + fileName2);
                        else if (fileName2.contains(".pdf"))
                            file2 = new File(DbExportImport.DATABASE_DIRECTORY + "/Pdf/" + fileName2);

                        if (fileName2.contains(".xls"))
                            intent.setDataAndType(Uri.fromFile(file2), "application/vnd.ms-excel");
                        else if (fileName2.contains(".pdf"))
                            intent.setDataAndType(Uri.fromFile(file2), "application/pdf");

                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(mContext, getString(R.string.str_message_no_application), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else if (position == 3) {
                    if (ModeDevice == MODE_TABLET) {
                        width_dialog = BaseActivity.getWidth_Dialog(mContext);
                    }
                    Date date = new Date();
                    PersianDate today = DateConverter.civilToPersian(new CivilDate(date.getTime()));
                    String nowName = today.getYear() + "-"
                            + today.getMonth() + "-"
                            + today.getDayOfMonth() + "_"
                            + date.getHours() + "-"
                            + date.getMinutes() + "-"
                            + date.getSeconds();
                    boolean IsConnect = ServiceTools.isOnline(mContext);
                    if (IsConnect) {
                        String filename = lstFilesArray.get(mPosition).toString();
                        File file = null;
                        if (MODE_BAYEGANI) try {
                            file = new File(DbExportImport.DATABASE_DIRECTORY_BAYEGANI, filename);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        else try {
                            file = new File(DbExportImport.DATABASE_DIRECTORY, filename);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (modePage == MODE_BACKUP_POPUP || ModeDevice == BaseActivity.MODE_PHONE) {
                            ServiceTools.StartConvertBackupToIos(nowName, mContext, mActivity, PAGE_LISTBACKUP, file, getSupportFragmentManager(), llMain.getMeasuredWidth(), llMain, modePage);
                        } else
                            ServiceTools.StartConvertBackupToIos(nowName, mContext, mActivity, PAGE_LISTBACKUP, file, getSupportFragmentManager(), width_dialog, llMain, modePage);
                    } else
                        showAlert("", TYPE_ALERT_FAILED_INTERNT, getSupportFragmentManager(), TypeBackUp);
                }
            }
        });
    }

    /**
     * On phones, back closes an open drawer first and only otherwise finishes with the phone back
     * transition. On tablets this override does nothing, so the screen is closed with btnBack or
     * an outside touch.
     */
    @Override
    public void onBackPressed() {
        if (ModeDevice == MODE_PHONE) {
            if (mDrawerLayout.isDrawerOpen(mDrawerLeft)) {
                mDrawerLayout.closeDrawer(mDrawerLeft);
            } else {
                finish();
                setPendingTransition(type_back_left_to_right_just_phone);
            }
        }
    }

    /**
     * Item id 0 opens Act_Add_Backup; home behaves like back on phones. Returns true for every
     * item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case 0:
                Intent intent = new Intent(this, Act_Add_Backup.class);
                startActivity(intent);
                setPendingTransition(type_start_anim_fade);
                break;
            case android.R.id.home:
                if (ModeDevice == MODE_PHONE) {
                    if (mDrawerLayout.isDrawerOpen(mDrawerLeft)) {
                        mDrawerLayout.closeDrawer(mDrawerLeft);
                    } else {
                        finish();
                        setPendingTransition(type_back_anim_left_to_right);
                    }
                }
                break;
        }

        return true;
    }

    /**
     * Dismisses any open dialog so its window does not outlive the activity, and zeroes the static
     * width_dialog so the next instance recomputes it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (dialog_backup != null)
            dialog_backup.dismiss();

        if (dialogRestore != null)
            dialogRestore.dismiss();

        if (dialogDelete != null)
            dialogDelete.dismiss();

        width_dialog = 0;
    }

    /**
     * Finds the row whose name equals strSearch exactly, stores its index for the adapter's flash,
     * clears strSearch so later refreshes do not match again, and scrolls to searchIndex.
     */
    private static void HighLiteItemListviewForSearch() {
        for (int i = 0; i < lstFilesArray.size(); i++) {
            if (lstFilesArray.get(i).equals(strSearch)) {
                searchIndex = i;
                strSearch = "";
                break;
            }
        }

        lstShowBackup.smoothScrollToPosition(searchIndex);
    }


    /**
     * Row adapter for the file list. Every getView inflates a fresh row from the layout chosen by
     * MODE_BAYEGANI; the name shown omits the extension.
     */
    private static class ShowBackupsArrayAdapter extends ArrayAdapter<String> {

        private final Activity context;
        List<String> files = new ArrayList<>();

        public ShowBackupsArrayAdapter(Activity context, int textViewResourceId,
                                       List<String> files) {
            super(context, textViewResourceId, files);
            this.context = context;
            this.files = files;
        }

        @SuppressLint("InflateParams")
        public View getView(final int position, View view, ViewGroup parent) {
            LayoutInflater inflater = context.getLayoutInflater();
            view = null;
            if (MODE_BAYEGANI)
                view = inflater.inflate(R.layout.item_lst_bayegani, null);
            else
                view = inflater.inflate(R.layout.item_lst_backup, null);

            TextView tvName = (TextView) view.findViewById(R.id.tvName);
            ImageView imgBackup = (ImageView) view.findViewById(R.id.imgBackup);
            TextView tvDate = (TextView) view.findViewById(R.id.tvDate);
            tvName.setTextSize(14);
            tvName.setTextColor(Color.DKGRAY);
            if (MODE_BAYEGANI) {
                // Closing files are named title_date.db. "Year1_1402-12-29.db" gives tvName
                // "Year1" and tvDate "1402-12-29"; the title filter allows no underscore, so the
                // first "_" is the separator.
                if (files.get(position).contains(".db")) {
                    tvDate.setText(files.get(position).substring(files.get(position).indexOf("_") + 1, files.get(position).length() - 3));
                    tvName.setText(files.get(position).substring(0, files.get(position).indexOf("_")));
                    imgBackup.setImageResource(R.drawable.close_year_list);
                }
            } else {
                // The extension is cut by length: three characters for ".db", four for ".xls",
                // ".pdf" and ".bak"; "a.pdf" shows as "a".
                if (files.get(position).contains(".db")) {
                    imgBackup.setImageResource(R.drawable.ic_backup);
                    tvName.setText(files.get(position).substring(0, files.get(position).length() - 3));
                } else if (files.get(position).contains(".xls")) {
                    imgBackup.setImageResource(R.drawable.ic_excel);
                    tvName.setText(files.get(position).substring(0, files.get(position).length() - 4));
                } else if (files.get(position).contains(".pdf")) {
                    imgBackup.setImageResource(R.drawable.ic_pdf);
                    tvName.setText(files.get(position).substring(0, files.get(position).length() - 4));
                } else if (files.get(position).contains(".bak")) {
                    imgBackup.setImageResource(R.drawable.ic_backup_iphone);
                    tvName.setText(files.get(position).substring(0, files.get(position).length() - 4));
                }
            }

            // The flash is posted so it runs after the row is attached. It animates from the row
            // background (light gray on phones, white on tablets) to the theme color, then resets
            // searchIndex so it plays once.
            if (searchIndex == position) {
                final View finalRowView = view;
                view.post(new Runnable() {
                    public void run() {
                        int bg = Color.parseColor("#ECECEC");
                        if (ModeDevice == MODE_TABLET)
                            bg = Color.WHITE;
                        Utils.startAnimationChangeColor(finalRowView, bg, mContext.getResources().getColor(R.color.default_galrebex_color));
                        searchIndex = -1;
                    }
                });
            }

            return view;
        }

    }

    /**
     * Backup dialog: only the database and conversion rows are visible. The name field starts as
     * GalrebexDb plus the current Persian timestamp, the database row is checked by default, and
     * Ok runs ExportFile for the checked choice.
     */
    public void DialogFileType() {
        String[] strItems = getResources().getStringArray(R.array.TypeBackup);

        Date date = new Date();
        PersianDate today = DateConverter.civilToPersian(new CivilDate(date.getTime()));
        String nowName = today.getYear() + "-"
                + today.getMonth() + "-"
                + today.getDayOfMonth() + "_"
                + date.getHours() + "-"
                + date.getMinutes() + "-"
                + date.getSeconds();

        LayoutInflater inflater1 = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View alertDialogView = inflater1.inflate(R.layout.dialog_file_type, null);

        // These static fields are read by DialogAlert.onStart for its width, so they are assigned
        // when this dialog is built.
        llTypeFile = (LinearLayout) alertDialogView.findViewById(R.id.llTypeFile);
        llDialogAlert = (LinearLayout) alertDialogView.findViewById(R.id.llDialogMain);
        lFileName = (LinearLayout) alertDialogView.findViewById(R.id.lFileName);
        txtFileName = (EditText) alertDialogView.findViewById(R.id.txtFileName);
        txtFileName.setTypeface(BaseActivity.font_yekan);

        LinearLayout llDialogMain = (LinearLayout) alertDialogView.findViewById(R.id.llDialogMain);
        final RadioButton rb1 = (RadioButton) alertDialogView.findViewById(R.id.switches_rb1);
        final RadioButton rb2 = (RadioButton) alertDialogView.findViewById(R.id.switches_rb2);
        final RadioButton rb3 = (RadioButton) alertDialogView.findViewById(R.id.switches_rb3);
        final RadioButton rb4 = (RadioButton) alertDialogView.findViewById(R.id.switches_rb4);
        final RadioButton rb5 = (RadioButton) alertDialogView.findViewById(R.id.switches_rb5);
        LinearLayout llrb1 = (LinearLayout) alertDialogView.findViewById(R.id.llrb1);
        LinearLayout llrb2 = (LinearLayout) alertDialogView.findViewById(R.id.llrb2);
        LinearLayout llrb3 = (LinearLayout) alertDialogView.findViewById(R.id.llrb3);
        LinearLayout llrb4 = (LinearLayout) alertDialogView.findViewById(R.id.llrb4);
        LinearLayout llrb5 = (LinearLayout) alertDialogView.findViewById(R.id.llrb5);
        TextView tvName1 = (TextView) alertDialogView.findViewById(R.id.tvName1);
        TextView tvName2 = (TextView) alertDialogView.findViewById(R.id.tvName2);
        TextView tvName3 = (TextView) alertDialogView.findViewById(R.id.tvName3);
        TextView tvName4 = (TextView) alertDialogView.findViewById(R.id.tvName4);
        TextView tvName5 = (TextView) alertDialogView.findViewById(R.id.tvName5);
        TextView tvTitle = (TextView) alertDialogView.findViewById(R.id.tvTitle);
        Button btnOk = (Button) alertDialogView.findViewById(R.id.btnOk);
        Button btnCancel = (Button) alertDialogView.findViewById(R.id.btnCancel);

        final Drawable imgOk = getResources().getDrawable(R.drawable.img_btn_dlg_ok);
        Drawable imgCancel = getResources().getDrawable(R.drawable.img_btn_dlg_cancel);

        imgOk.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.default_galrebex_color),
                PorterDuff.Mode.SRC_IN));
        btnOk.setTextColor(getResources().getColor(R.color.default_galrebex_color));
        btnOk.setCompoundDrawablesWithIntrinsicBounds(null, null, imgOk, null);
        btnCancel.setTextColor(getResources().getColor(R.color.dark_gray_budget));
        btnCancel.setCompoundDrawablesWithIntrinsicBounds(null, null, imgCancel, null);

        tvName1.setText(strItems[0]);
        tvName4.setText(strItems[3]);
        tvName5.setText(strItems[4]);
        tvTitle.setText(getString(R.string.Page_Title_Export));

        // Rows 2, 3 and 5 are hidden, leaving the database backup and conversion choices.
        llrb5.setVisibility(View.GONE);
        llrb2.setVisibility(View.GONE);
        llrb3.setVisibility(View.GONE);

        tvName1.setTypeface(BaseActivity.font_yekan);
        tvName4.setTypeface(BaseActivity.font_yekan);
        tvName5.setTypeface(BaseActivity.font_yekan);
        tvTitle.setTypeface(BaseActivity.font_yekan);

        btnOk.setTypeface(BaseActivity.font_yekan);
        btnCancel.setTypeface(BaseActivity.font_yekan);

        // The defaults describe a full database backup; TypeBackUp is reset so a previous dialog's
        // choice does not carry over.
        strFileType = getString(R.string.str_file_type_database);
        strFileName = GalrebexDb + nowName;
        strAccountType = getString(R.string.str_account_type_all);
        txtFileName.setText(strFileName);
        TypeBackUp = Backup;
        rb1.setChecked(true);

        // keeps the radio buttons mutually exclusive
        CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
            // Only rb1, rb4 and rb5 are linked. The isChecked guard matters: unchecking the other
            // buttons fires this listener again with false, and the guard stops those calls from
            // doing anything.
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    rb1.setChecked(rb1 == buttonView);
                    rb4.setChecked(rb4 == buttonView);
                    rb5.setChecked(rb5 == buttonView);
                }
            }
        };

        // Tapping a row checks its own button and clears the others; a tap on llrb4 leaves rb1
        // false, rb4 true and rb5 false.
        View.OnClickListener rowClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rb1.setChecked(llrb1 == v);
                rb4.setChecked(llrb4 == v);
                rb5.setChecked(llrb5 == v);
            }
        };
        View.OnClickListener btnOkClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A new timestamp is taken at the moment of Ok, so strFileName reflects the click
                // time rather than when the dialog opened.
                Date date = new Date();
                PersianDate today = DateConverter.civilToPersian(new CivilDate(date.getTime()));
                String nowName = today.getYear() + "-"
                        + today.getMonth() + "-"
                        + today.getDayOfMonth() + "_"
                        + date.getHours() + "-"
                        + date.getMinutes() + "-"
                        + date.getSeconds();
                // The database export uses the text field, so a user-edited name wins: a field of
                // "mybak" produces "mybak.db".
                if (rb1.isChecked()) {
                    strFileType = getString(R.string.str_file_type_database);
                    strFileName = GalrebexDb + nowName;
                    strAccountType = getString(R.string.str_account_type_all);
                    TypeBackUp = Backup;
                    lFileName.setVisibility(View.VISIBLE);
                    ExportFile(txtFileName.getText().toString());

                } else if (rb2.isChecked()) {
                    strFileType = getString(R.string.str_file_type_excel);
                    strFileName = GalrebexExcel + nowName;
                    TypeBackUp = Excel;
                    llTypeAccount.setEnabled(true);
                    txtFileName.setText(strFileName);


                } else if (rb3.isChecked()) {
                    strFileType = getString(R.string.str_file_type_pdf);
                    strFileName = GalrebexPDF + nowName;
                    TypeBackUp = PDF_2;
                    llTypeAccount.setEnabled(true);
                    tvFileType.setText(strFileType);
                    txtFileName.setText(strFileName);
                } else if (rb4.isChecked()) {
                    strFileType = getString(R.string.str_file_type_ios);
                    strFileName = nowName;
                    TypeBackUp = Backupios;
                    if (CheckReadFilesPermision(1))
                        ExportFile(txtFileName.getText().toString());
                } else if (rb5.isChecked()) {
                    TypeBackUp = AutoDatanaseBack;
                    llTypeAccount.setVisibility(View.GONE);
                    llTypeDate.setVisibility(View.GONE);
                    llDown.setVisibility(View.GONE);
                    lFileName.setVisibility(View.GONE);
                    tvFileType.setText(strItems[4]);
                }
                // The dialog closes after Ok whatever the outcome; errors arrive as toasts or
                // alerts.
                dialog.dismiss();
            }
        };

        rb1.setOnCheckedChangeListener(listener);
        rb4.setOnCheckedChangeListener(listener);
        rb5.setOnCheckedChangeListener(listener);

        llrb1.setOnClickListener(rowClickListener);
        llrb4.setOnClickListener(rowClickListener);
        llrb5.setOnClickListener(rowClickListener);

        btnOk.setOnClickListener(btnOkClickListener);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                dialog.dismiss();
            }
        });

        AlertDialog.Builder LoadingBuilder = new AlertDialog.Builder(this);
        LoadingBuilder.setCancelable(true);
        LoadingBuilder.setView(alertDialogView);

        dialog = LoadingBuilder.create();
        dialog.show();
        // Phones and popup pages take llMain's measured width; the default tablet list takes
        // width_dialog; any other page mode gives 0.
        int width = (ModePageOpen == MODE_BACKUP_POPUP || ModeDevice == MODE_PHONE) ? llMain.getMeasuredWidth() : ((ModePageOpen == DEFUALT_BACKUP_LIST) ? width_dialog : 0);
        dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCanceledOnTouchOutside(true);

        if (ModeDevice == MODE_TABLET) {
            if (ModePageOpen == MODE_BACKUP_POPUP) {
                final LinearLayout llDialog = llDialogMain;
                // Posted so llDialog has been measured; the runnable then positions the dialog
                // over llMain from its screen location.
                llDialog.post(new Runnable() {
                    @Override
                    public void run() {

                        int[] location = new int[2];
                        llMain.getLocationOnScreen(location);
                        int x = location[0];
                        int y = location[1];

                        dialog.getWindow().setGravity(Gravity.TOP | Gravity.LEFT);
                        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();

                        lp.x = x + (llMain.getMeasuredWidth() / 2 - llMain.getMeasuredWidth() / 2);
                        // Centers vertically over llMain: top 100, llMain height 800 and dialog
                        // height 300 give 100 + (400 - 150) = 350.
                        lp.y = y + (llMain.getMeasuredHeight() / 2 - llDialog.getMeasuredHeight() / 2);
                        dialog.getWindow().setAttributes(lp);
                    }
                });
            }
        }

    }

    /**
     * Closing dialog: asks for a title and a closing date, today at 23:59:59 by default. Ok starts
     * AsyncBayegani, which exports a named copy and then closes the books at closeDate.
     */
    public void DialogBayegani() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);
        closeDate = c.getTime().getTime();
        PersianDate today = DateConverter.civilToPersian(new CivilDate(closeDate));

        LayoutInflater inflater1 = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View alertDialogView = inflater1.inflate(R.layout.dialog_get_bayegani, null);
        // llDialogAlert is set so the alert shown after the closing uses this dialog's width.
        llDialogAlert = (LinearLayout) alertDialogView.findViewById(R.id.llDialogMain);
        LinearLayout llDialogMain = (LinearLayout) alertDialogView.findViewById(R.id.llDialogMain);

        TextView tvTitle = (TextView) alertDialogView.findViewById(R.id.tvTitle);
        date_bayegani = (TextView) alertDialogView.findViewById(R.id.date_bayegani);
        date_bayegani_check = (TextView) alertDialogView.findViewById(R.id.date_bayegani_check);
        final EditText txtBayeganiTitle = (EditText) alertDialogView.findViewById(R.id.txtBayeganiTitle);
        // only English letters and digits are allowed in the title
        txtBayeganiTitle.setFilters(new InputFilter[]{
                new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        // Every character of the inserted text is tested; one character outside
                        // ASCII letters and digits rejects the whole insertion by returning "" and
                        // shows an error, so pasting "ab-c" inserts nothing. Returning null keeps
                        // the input as typed.
                        for (int i = start; i < end; i++) {
                            String checkMe = Character.toString(source.charAt(i));
                            if (checkMe.matches("[a-zA-Z0-9]+") == false) {
                                txtBayeganiTitle.setError("از کاراکتر انگلیسی استفاده کنید!");
                                return "";
                            }
                        }
                        return null; // keep original
                    }

                }
        });

        Button btnOk = (Button) alertDialogView.findViewById(R.id.btnOk);
        Button btnCancel = (Button) alertDialogView.findViewById(R.id.btnCancel);

        final Drawable imgOk = getResources().getDrawable(R.drawable.img_btn_dlg_ok);
        Drawable imgCancel = getResources().getDrawable(R.drawable.img_btn_dlg_cancel);
        imgOk.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.default_galrebex_color), PorterDuff.Mode.SRC_IN));
        btnOk.setTextColor(getResources().getColor(R.color.default_galrebex_color));
        btnOk.setCompoundDrawablesWithIntrinsicBounds(null, null, imgOk, null);
        btnCancel.setTextColor(getResources().getColor(R.color.dark_gray_budget));
        btnCancel.setCompoundDrawablesWithIntrinsicBounds(null, null, imgCancel, null);

        btnDatePicker = (Button) alertDialogView.findViewById(R.id.btnDatePicker);
        btnDatePicker.setTypeface(font_yekan);
        btnDatePicker.setText(PersianDate.weekDayName[c.get(Calendar.DAY_OF_WEEK)] + " " + today.getDayOfMonth() + " "
                + today.getMonthName() + " " + today.getYear());
        date_bayegani.setText(String.format(getString(R.string.str_date_bayegani), today.getYear()
                + "/" + today.getMonth() + "/" + today.getDayOfMonth()));
        date_bayegani_check.setText(String.format(getString(R.string.str_date_bayegani_checks), today.getYear()
                + "/" + today.getMonth() + "/" + today.getDayOfMonth()));
        tvTitle.setText(getString(R.string.Page_Title_Bayegani));

        tvTitle.setTypeface(BaseActivity.font_yekan);
        btnOk.setTypeface(BaseActivity.font_yekan);
        btnCancel.setTypeface(BaseActivity.font_yekan);

        date_bayegani.setTypeface(BaseActivity.font_yekan);
        date_bayegani_check.setTypeface(BaseActivity.font_yekan);

        // TypeBackUp is set to Backup because ExportBayegani exports only for that type.
        TypeBackUp = Backup;

        // Opens the Persian calendar with GetDate as the earliest date and the year shift between
        // today and that date; the chosen day arrives through OnClickPersianCalendar.
        btnDatePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar c = Calendar.getInstance();
                PersianDate today = DateConverter.civilToPersian(new CivilDate(c));

                Calendar minDate = Calendar.getInstance();
                minDate.setTime(GetDate);

                int shiftYear = ServiceTools.getShift(today, DateConverter.civilToPersian(new CivilDate(minDate)));
                dialogcalendar = new PersianCalendar(mContext, getSupportFragmentManager(), Act_ListBackUp.this.getResources().getColor(R.color.default_galrebex_color),
                        shiftYear, minDate.getTimeInMillis(), llMain, mListener, ModeDevice);
                dialogcalendar.ShowDialog();
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty title is rejected with a toast and the dialog stays open.
                if (TextUtils.isEmpty(txtBayeganiTitle.getText().toString())) {
                    Toast.makeText(Act_ListBackUp.this, "لطفا نامی برای بک آپ در نظر بگیرید", Toast.LENGTH_SHORT).show();
                } else {
                    ServiceTools.executeAsyncTask(new AsyncBayegani(txtBayeganiTitle.getText().toString()));

                }

            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialogBayegani.dismiss();
            }
        });

        AlertDialog.Builder LoadingBuilder = new AlertDialog.Builder(this);
        LoadingBuilder.setCancelable(true);
        LoadingBuilder.setView(alertDialogView);

        dialogBayegani = LoadingBuilder.create();
        dialogBayegani.show();
        // Same width rule as the file-type dialog.
        int width = (ModePageOpen == MODE_BACKUP_POPUP || ModeDevice == MODE_PHONE) ? llMain.getMeasuredWidth() : ((ModePageOpen == DEFUALT_BACKUP_LIST) ? width_dialog : 0);
        dialogBayegani.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialogBayegani.setCanceledOnTouchOutside(true);

        if (ModeDevice == MODE_TABLET) {
            if (ModePageOpen == MODE_BACKUP_POPUP) {
                final LinearLayout llDialog = llDialogMain;
                llDialog.post(new Runnable() {
                    @Override
                    public void run() {

                        int[] location = new int[2];
                        llMain.getLocationOnScreen(location);
                        int x = location[0];
                        int y = location[1];

                        dialogBayegani.getWindow().setGravity(Gravity.TOP | Gravity.LEFT);
                        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();

                        lp.x = x + (llMain.getMeasuredWidth() / 2 - llMain.getMeasuredWidth() / 2);
                        lp.y = y + (llMain.getMeasuredHeight() / 2 - llDialog.getMeasuredHeight() / 2);
                        dialogBayegani.getWindow().setAttributes(lp);
                    }
                });
            }
        }

    }

    /**
     * Runs the closing. onPreExecute copies the live database with exportDb, then the background
     * step exports the named file and calls closeByDate. The export comes before the closing, so
     * the saved file holds the data as it was before closing.
     */
    public class AsyncBayegani extends AsyncTask<Void, Void, Boolean> {
        ProgressDialog dialog = null;
        String date;
        String fileName;

        public AsyncBayegani(String fileName) {
            this.fileName = fileName;
        }

        @Override
        protected void onPreExecute() {
            // exportDb runs here on the UI thread, before the progress dialog appears, and its
            // result is not checked.
            exportDb();
            dialogProgress = ServiceTools.OpenDialogCircleProgressWitoutView(mContext, width_dialog, getString(R.string.str_message_bayegani), "");
            dialogProgress.setCancelable(false);

        }

        @Override
        protected Boolean doInBackground(Void... arg0) {

            // Names the export from the title and closeDate: title "Y1" with Persian date
            // 1402/12/29 gives "Y1_1402-12-29.db".
            PersianDate persianDate = DateConverter.civilToPersian(new CivilDate(closeDate));
            date = persianDate.getYear() + "-"
                    + persianDate.getMonth() + "-"
                    + persianDate.getDayOfMonth();
            // If the export fails the closing is skipped, so the books are never closed without a
            // saved copy.
            if (!ExportBayegani(fileName + "_" + date + ".db"))
                return false;
            closeByDate(closeDate);
            dialogBayegani.dismiss();
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // On success the list is rescanned and DialogAlert offers to share the new file;
            // TypeBackUp is Backup here, so the share looks in the closing folder when
            // MODE_BAYEGANI is set.
            dialogProgress.dismiss();
            if (success) {
                Toast.makeText(getApplicationContext(),
                        R.string.MSG_DbGetBayegani, Toast.LENGTH_SHORT)
                        .show();
                Act_ListBackUp.RefreshView();
                showAlert(fileName + "_" + date + ".db", TYPE_ALERT_CREATE_FILE, getSupportFragmentManager(), TypeBackUp);
            } else {
                Toast.makeText(getApplicationContext(),
                        R.string.MSG_DbGetBayeganiFailed, Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    /**
     * Opens the database, runs closingOperation up to the given time and closes it again; db is
     * created on first use.
     */
    private void closeByDate(long date) {
        if (db == null)
            db = new DbAdapter(mContext);
        db.open();
        db.closingOperation(date);
        db.close();
    }

    /**
     * Exports the closing copy through DbExportImport.exportBayeganiDb when TypeBackUp is Backup.
     * When sync is enabled and online it also starts syncGalrebexFolder for that one file. Returns
     * false for any other type.
     */
    private boolean ExportBayegani(String name) {
        boolean Result = false;

        if (TypeBackUp == Backup) {
            Result = DbExportImport.exportBayeganiDb(name);
            if (getPrefGoogleDriveStatus() && Services.isOnline(mContext)) {
                Intent in = new Intent(this, syncGalrebexFolder.class);
                in.putExtra(GoogleDriveSyncType, GoogleDriveOneFileSync);
                in.putExtra(GoogleDriveFile, name);
                startActivity(in);
            }
        }

        return Result;
    }

    /**
     * Backup: rejects an empty name, exports name + ".db", refreshes, starts a one-file sync when
     * linked and online, and offers to share. Backupios: needs a connection and a name, exports
     * temp_ + name + ".db", then converts that file with StartConvertBackupToIos.
     */
    private void ExportFile(String fileName) {
        if (TypeBackUp == Backup) {

            if (txtFileName.getText().toString().length() == 0) {
                Toast.makeText(mContext,
                        getString(R.string.MSG_FillField),
                        Toast.LENGTH_LONG).show();
            } else {
                String name = fileName + ".db";
                // On export failure the method returns before the refresh, the sync and the alert.
                if (!DbExportImport.exportDb(name)) {
                    Toast.makeText(mContext, getString(R.string.MSG_DbExportFailed), Toast.LENGTH_LONG).show();
                    return;
                }
                // The list is rescanned before the alert so the new file is already visible behind
                // it.
                RefreshView();

                if (getPrefGoogleDriveStatus() && Services.isOnline(mContext)) {
                    Intent in = new Intent(this, syncGalrebexFolder.class);
                    in.putExtra(GoogleDriveSyncType, GoogleDriveOneFileSync);
                    in.putExtra(GoogleDriveFile, name);
                    startActivity(in);
                }

                showAlert(name, TYPE_ALERT_CREATE_FILE, getSupportFragmentManager(), TypeBackUp);

            }
        } else if (TypeBackUp == Backupios) {

            boolean IsConnect = ServiceTools.isOnline(mContext);
            if (IsConnect) {
                if (txtFileName.getText().toString().length() > 0) {
                    // The temporary copy is written to the backup folder, and the File below is
                    // built from the same "temp_" name so the converter receives that copy.
                    boolean exportDb = DbExportImport.exportDb("temp_" + fileName + ".db");
                    if (exportDb) {
                        File file = new File(Environment.getExternalStorageDirectory(), BaseActivity.GALREBEX_BACKUP + "/temp_" + fileName + ".db");
                        if (ModePageOpen == MODE_BACKUP_POPUP || ModeDevice == BaseActivity.MODE_PHONE) {
                            ServiceTools.StartConvertBackupToIos(fileName, mContext, mActivity, PAGE_ADDBACKUP, file, getSupportFragmentManager(), width_dialog, llMain, ModePageOpen);
                        } else
                            ServiceTools.StartConvertBackupToIos(fileName, mContext, mActivity, PAGE_ADDBACKUP, file, getSupportFragmentManager(), width_dialog, llMain, ModePageOpen);

                    } else
                        Toast.makeText(mContext, getString(R.string.str_message_error_opration), Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(mContext, getString(R.string.MSG_FillField), Toast.LENGTH_LONG).show();
            } else
                showAlert("", TYPE_ALERT_FAILED_INTERNT, getSupportFragmentManager(), TypeBackUp);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Request code 1 matches the CheckReadFilesPermision(1) calls; the list is filled once the
        // first permission is granted.
        if (requestCode == 1) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                RefreshView();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * Adds no items; home-button presses still reach onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

}
