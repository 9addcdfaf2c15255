/*
 * Adds a new budget, or edits a stored one, from an amount and an outcome category or subcategory,
 * as either a full-screen phone page or a tablet popup placed next to an anchor rectangle.
 * onCreate reads the mode and period type from the intent, binds the views in intialise, sizes the
 * window in InitLayout and loads any stored values in FillView; in new mode it also opens the
 * category picker straight away. The picker's answer comes back through onActivityResult into
 * SelectedCategory and SelectedSubCategory, where -1 means nothing chosen. SaveBudget checks the
 * amount and category, then either updates the budget or, for a new one, checks activation and
 * duplicates before inserting. CheakRepeat and the confirmation dialog work together so that a
 * duplicate is saved only after the user agrees.
 */
package com.galrebex.accounting;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galrebex.accounting.common.Budget;
import com.galrebex.accounting.common.Category;
import com.galrebex.accounting.common.FilterDate;
import com.galrebex.accounting.common.HolderDate;
import com.galrebex.accounting.common.ServiceTools;
import com.galrebex.accounting.common.SubCategory;
import com.galrebex.accounting.storage.DbAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Mode_2 decides between inserting a new Budget row and updating the one named by BudgetId; both
 * paths share the selection fields and the same save buttons.
 */
public class Act_Add_Budget extends BaseActivity {
    /**
     * Bundle keys under which onSaveInstanceState stores the current selection, so FillView and
     * onRestoreInstanceState can read it back after the activity is recreated.
     */
    private String SELECTED_CATEGORY_KEY = "SelectedCategory";
    private String SELECTED_SUB_CATEGORY_KEY = "SelectedSubCategory";

    /**
     * Request codes that onActivityResult uses to tell a category-picker result from a calculator
     * result.
     */
    private int CATEGORY_PICKER_REQUEST_CODE = 1;
    private int CALCULATOR_REQUEST_CODE = 2;

    private DbAdapter db;
    private Context mContext;
    /**
     * Static handle that points to the most recently created instance; it is set in onCreate.
     */
    public static Activity mActivity;
    private Budget budget;
    private Category category;
    private SubCategory subcategory;
    /**
     * Built in intialise from the "budgets" table, its "startTime" column and strWhere;
     * CheckRepeatBudget reads its weekly and monthly period lists.
     */
    private FilterDate filterDate;
    private ArrayList<HolderDate> arrayfilterDate;

    private Bundle Extras;
    private int Mode_2;
    /**
     * -1 in SelectedCategory means no category is chosen yet, and SaveBudget refuses to save in
     * that state; -1 in SelectedSubCategory means a whole category was picked.
     */
    private long SelectedCategory = -1, SelectedSubCategory;
    private long BudgetId = 0;
    private int TypeDate = 0;
    /**
     * While true, a new save first looks for a duplicate budget. It is set false when the
     * duplicate dialog opens, so the confirmed second SaveBudget call inserts directly. It goes
     * back to true after a save-and-new or when the dialog is cancelled.
     */
    private Boolean CheakRepeat = true;

    private EditText txtAmount;
    private Button btnCategory;
    private ImageButton btnSave, btnSaveAndNew, btnClose;

    public static String FIRST_OPEN_ACT_KEY = "FirstOpenAct";
    /**
     * True only until the end of the first onCreate pass; the saved-state copy stops a recreated
     * activity from running InitLayout and the automatic category picker again.
     */
    public Boolean FirstOpenActivity = true;

    private int ModeDevice;
    private int ModeTablet;

    private RelativeLayout rvTitleBar;
    private LinearLayout llBottom;
    private LinearLayout llTransparent, llMain, llBox;
    /**
     * Anchor rectangle for tablet popups, filled from the intent extra or from the "custom_layout"
     * broadcast; InitLayout reads it and the category picker receives it unchanged.
     */
    private HashMap<Integer, Integer> hashmap_custom_layout = new HashMap<>();
    View dialogLayout = null;
    /**
     * Extra filter passed to FilterDate, set only in new mode; for example a TypeDate of 1 gives "
     * where type=1". It must be set before intialise, because that is where FilterDate is built.
     */
    private String strWhere = "";
    public static String __Key_Category_Type = "CatType";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Phones and small tablets are locked to portrait unless the device runs API level 26,
        // where no orientation is requested; large tablets keep any orientation.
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
            } else {
                ModeTablet = LARGE_TABLET;
            }
        }

        setContentView(R.layout.activity_act__add__budget);


        // Registered early so layout broadcasts can reach the screen for its whole life; onDestroy
        // removes it again.
        LocalBroadcastManager.getInstance(this).registerReceiver(Receiver_Change_CustomLayout, new IntentFilter("custom_layout"));

        Bundle extras = getIntent().getExtras();
        this.Extras = extras;
        if (this.Extras != null) {
            Mode_2 = this.Extras.getInt(Mode_Page);

            // Only a new budget takes its period type from the intent; in edit mode FillView
            // copies it from the stored budget.
            if (Mode_2 == Mode_New) {
                TypeDate = this.Extras.getInt(TYPE_DATE);
                strWhere = " where type=" + TypeDate;
            }
            if (Mode_2 == Mode_Edit)
                BudgetId = this.Extras.getLong(BUDGET_ID);

            // The mere presence of this key turns on transparent popup mode; its value is never
            // read.
            if (getIntent().hasExtra(BaseActivity.__Key_TRANSPARENT))
                ResultTransparent = true;

            if (getIntent().hasExtra(BaseActivity.__Key_hashmap_custom_layout))
                hashmap_custom_layout = (HashMap<Integer, Integer>) this.Extras.getSerializable((BaseActivity.__Key_hashmap_custom_layout));


        }

        this.mContext = this;
        mActivity = this;

        // Has to run after ModeDevice and strWhere are known and before InitLayout and FillView,
        // which both use the views it binds.
        intialise();

        // On recreation the saved flag is false, so the first-open steps below are skipped.
        if (savedInstanceState != null)
            FirstOpenActivity = savedInstanceState.getBoolean(FIRST_OPEN_ACT_KEY);

        if (FirstOpenActivity.booleanValue() == true)
            InitLayout();


        // Popup mode hides the action bar and relies on the layout's own title bar; otherwise a
        // custom title view in the app font replaces the default one.
        if (!ResultTransparent) {
            getSupportActionBar().setDisplayShowCustomEnabled(true);// show custom title
            LayoutInflater inflater = (LayoutInflater) getLayoutInflater(); // LayoutInflater By Activity
            View v = inflater.inflate(R.layout.actionbar_title, null);// set Custom title
            v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
            TextView tvTitle = (TextView) v.findViewById(R.id.actionbar_title);
            tvTitle.setText(getString(R.string.str_title_addBudget));  // Set Title
            tvTitle.setTextSize(19);  // Set Title Size
            tvTitle.setTypeface(font_yekan);

            getSupportActionBar().setCustomView(v);//show v as custom view of actionbar
        } else
            getSupportActionBar().hide();


        // New mode opens the picker at once, but only on first creation. On tablets it passes the
        // popup flag and anchor map so the picker opens as a popup too.
        if (Mode_2 == Mode_New && FirstOpenActivity.booleanValue() == true) {
            Intent CategoryPicker = new Intent(getApplicationContext(), Act_CategoryPicker.class);
            CategoryPicker.putExtra(__Key_Category_Type, OUTCOME_TYPE);
            if (ModeDevice == MODE_TABLET) {
                CategoryPicker.putExtra(BaseActivity.__Key_TRANSPARENT, true);
                CategoryPicker.putExtra(BaseActivity.__Key_hashmap_custom_layout, hashmap_custom_layout);
                CategoryPicker.putExtra(BaseActivity.__Key_Page_Open, BaseActivity.Page_Add_Budget);
            }

            startActivityForResult(CategoryPicker, CATEGORY_PICKER_REQUEST_CODE); // <-- CategoryPicker
            setPendingTransition(BaseActivity.type_start_both_anim);
        }


        // Runs while the picker is still open; the picker's answer arrives later in
        // onActivityResult and overwrites what FillView showed.
        FillView(savedInstanceState);

        // Cleared after the first pass so that onSaveInstanceState stores false.
        FirstOpenActivity = false;


        btnCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent CategoryPicker = new Intent(getApplicationContext(), Act_CategoryPicker.class);
                CategoryPicker.putExtra(__Key_Category_Type, OUTCOME_TYPE);
                if (ModeDevice == MODE_TABLET) {
                    CategoryPicker.putExtra(BaseActivity.__Key_TRANSPARENT, true);
                    CategoryPicker.putExtra(BaseActivity.__Key_hashmap_custom_layout, hashmap_custom_layout);
                    CategoryPicker.putExtra(BaseActivity.__Key_Page_Open, BaseActivity.Page_Add_Budget);
                }

                startActivityForResult(CategoryPicker, CATEGORY_PICKER_REQUEST_CODE); // <-- CategoryPicker
                setPendingTransition(BaseActivity.type_start_both_anim);
            }
        });

        // true asks SaveBudget to close the screen after a successful save.
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SaveBudget(true);
            }
        });


        // false keeps the screen open and clears the form so another budget can be entered.
        btnSaveAndNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SaveBudget(false);
            }
        });

        // On a press in llTransparent outside every direct child, the screen closes with
        // RESULT_OK; presses inside a child return false so the child still handles them. The
        // tests are strict, so a point on an edge counts as outside: for a child with left 0 and
        // right 400, x = 400 closes the screen. Child bounds and event coordinates are both
        // relative to llTransparent, so they can be compared directly.
        llTransparent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        int x = Math.round(event.getX());
                        int y = Math.round(event.getY());

                        LinearLayout ll = (LinearLayout) v;
                        int i = 0;
                        int count = ll.getChildCount();
                        while (i < count) {
                            View child = ll.getChildAt(i);
                            boolean contains = x > child.getLeft() && x < child.getRight();
                            contains = contains && y > child.getTop() && y < child.getBottom();
                            if (contains) {
                                return false;
                            }
                            ++i;
                        }
                        setResult(RESULT_OK);
                        finish();
                }

                return false;
            }
        });


        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });


    }

    /**
     * Binds the views, attaches the money formatter and builds the database adapter, the blank
     * Budget and the FilterDate, then applies the phone or tablet styling.
     */
    private void intialise() {

        llTransparent = (LinearLayout) findViewById(R.id.llTransparent);
        llMain = (LinearLayout) findViewById(R.id.llMain);
        llBottom = (LinearLayout) findViewById(R.id.llBottom);
        llBox = (LinearLayout) findViewById(R.id.llBox);
        rvTitleBar = (RelativeLayout) findViewById(R.id.rvTitleBar);

        btnCategory = (Button) findViewById(R.id.btnCategoryPicker);
        txtAmount = (EditText) findViewById(R.id.txtAmount);

        btnSave = (ImageButton) findViewById(R.id.btn_Save);
        btnSaveAndNew = (ImageButton) findViewById(R.id.btn_Save_And_New);
        btnClose = (ImageButton) findViewById(R.id.btnClose);

        // The watcher keeps the amount formatted as the user types; SaveBudget undoes this with
        // ReturnMoneyFormat before parsing.
        txtAmount.addTextChangedListener(ServiceTools.MoneySplitter(txtAmount));

        btnCategory.setTypeface(font_yekan);
        txtAmount.setTypeface(font_yekan);

        db = new DbAdapter(mContext);
        budget = new Budget();
        filterDate = new FilterDate(mContext, "budgets", "startTime", strWhere);
        // On tablets the title bar is shown and llTransparent stays invisible until InitLayout
        // places the popup. On phones the title bar is hidden and llTransparent stays visible as
        // the tap-to-close area.
        if (ModeDevice == MODE_TABLET) {
            rvTitleBar.setVisibility(View.VISIBLE);
            llBottom.setBackground(getResources().getDrawable(R.drawable.corner_radius_shape_bottom));
            llMain.setBackground(getResources().getDrawable(R.drawable.shadow_back));
            llTransparent.setVisibility(View.INVISIBLE);
        } else {
            rvTitleBar.setVisibility(View.GONE);
            llBottom.setBackgroundColor(getResources().getColor(R.color.dark_gray));
            llTransparent.setVisibility(View.VISIBLE);
        }

    }


    /**
     * Swaps in a new anchor map when the broadcast carries one, then lays the screen out again in
     * either case.
     */
    private BroadcastReceiver Receiver_Change_CustomLayout = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Bundle bundle = intent.getExtras();
            if (intent.hasExtra(BaseActivity.__Key_hashmap_custom_layout))
                hashmap_custom_layout = (HashMap<Integer, Integer>) bundle.getSerializable(BaseActivity.__Key_hashmap_custom_layout);

            InitLayout();

        }
    };

    /**
     * On phones it changes llMain's current params object so it fills its parent with no margins.
     * On tablets it sizes llMain to the popup size, works out the arrow direction from the anchor
     * rectangle and hands the placement to ServiceTools.InitPopupActivity.
     */
    private void InitLayout() {

        if (ModeDevice == MODE_PHONE) {
            LinearLayout.LayoutParams LayoutParametrs = (LinearLayout.LayoutParams) llMain.getLayoutParams();
            LayoutParametrs.setMargins(0, 0, 0, 0);
            LayoutParametrs.height = LinearLayout.LayoutParams.MATCH_PARENT;
            LayoutParametrs.width = LinearLayout.LayoutParams.MATCH_PARENT;
        } else {
            if (ModeDevice == MODE_TABLET) {
                llTransparent.setVisibility(View.INVISIBLE);
                // positions of the anchor view, keyed 1..4
                int Top = hashmap_custom_layout.get(1);
                int Left = hashmap_custom_layout.get(2);
                int Bottom = hashmap_custom_layout.get(3);
                int Right = hashmap_custom_layout.get(4);

                // The popup size constants are in dp; at a display density of 2.0, each dp becomes
                // 2 pixels.
                int Height_Dialog = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, BaseActivity.Height_Popup_Activity, getResources().getDisplayMetrics());
                int Width_Dialog = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, BaseActivity.Width_Popup_Activity, getResources().getDisplayMetrics());

                LinearLayout.LayoutParams LayoutParametrs = (LinearLayout.LayoutParams) llMain.getLayoutParams();
                LayoutParametrs.height = Height_Dialog;
                LayoutParametrs.width = Width_Dialog;
                llMain.setLayoutParams(LayoutParametrs);

                // The direction depends on where the anchor sits and on the popup size, so the
                // size has to be known before this call.
                int Direction_Arrow = ServiceTools.getDirectionArrow(mContext, Top, Left, Width_Dialog, Height_Dialog, Bottom, Right);

                ServiceTools.InitPopupActivity(mContext, llTransparent, llMain, rvTitleBar, llBottom, Width_Dialog, Height_Dialog, Top, Left, Bottom, Right, Direction_Arrow);
            }
        }

    }


    /**
     * Opens the database for the whole method and closes it at the end. It settles the selection
     * first: from saved state in new mode, and in edit mode from the stored budget on first open
     * or from saved state afterwards. It then turns the ids into the category button's label.
     */
    private void FillView(Bundle savedInstanceState) {
        db.open();
        if (Mode_2 == Mode_New) {
            if (savedInstanceState != null) {
                SelectedCategory = savedInstanceState.getLong(SELECTED_CATEGORY_KEY);
                SelectedSubCategory = savedInstanceState.getLong(SELECTED_SUB_CATEGORY_KEY);
            }
        }

        if (Mode_2 == Mode_Edit) {
            // Replaces the blank Budget with the stored one, so a later UpdateBudget keeps the
            // stored id and start time.
            budget = db.getBudget(BudgetId);

            if (FirstOpenActivity == true) {
                SelectedCategory = budget.getCategoryId();
                SelectedSubCategory = budget.getSubCategoryId();
            } else {
                if (savedInstanceState != null) {
                    SelectedCategory = savedInstanceState.getLong(SELECTED_CATEGORY_KEY);
                    SelectedSubCategory = savedInstanceState.getLong(SELECTED_SUB_CATEGORY_KEY);
                }
            }
            // The stored period type wins in edit mode and is written back unchanged when the
            // budget is updated.
            TypeDate = budget.getType();


            if (budget != null)
                txtAmount.setText(ServiceTools.GetMoneyFormat(budget.getAmount()));

        }


        category = null;
        subcategory = null;
        if (SelectedCategory != -1)
            category = db.GetCategory(SelectedCategory);

        if (SelectedSubCategory != -1)
            subcategory = db.GetSubCategory(SelectedSubCategory);


        // The label is "Category > Subcategory", or just the category name when
        // SelectedSubCategory is -1; with no category, the button keeps its layout text.
        if (category != null) {
            if (SelectedSubCategory == -1)
                btnCategory.setText(category.getName());
            else
                btnCategory.setText(category.getName() + " > " + subcategory.getName());
        }

        db.close();
    }


    /**
     * Saving needs an amount above zero and a chosen category; otherwise a toast explains the
     * problem. New budgets also need activation or a true CheckCountBudget, and a duplicate for
     * the current period needs confirmation. Edits skip both of those checks.
     */
    private void SaveBudget(boolean closeAfterSave) {
        Double Amount = 0.0;

        // An empty field counts as 0 and ends in the empty-amount toast; any other text loses its
        // formatting before Double.valueOf parses it.
        Amount = txtAmount.getText().toString().length() > 0 ? Double.valueOf(ServiceTools.ReturnMoneyFormat(txtAmount.getText().toString())) : 0.0;

        if (Amount > 0.0) {
            if (SelectedCategory != -1) {
                if (Mode_2 == Mode_New) {
                    db.open();
                    boolean CheckBudget = db.CheckCountBudget();
                    db.close();
                    // When neither condition holds, nothing is saved and the activation wizard
                    // opens instead.
                    if (ActivationStatus() || CheckBudget) {
                        // The && skips CheckRepeatBudget and its query while CheakRepeat is false,
                        // which is the case on the call made from the dialog's OK button.
                        if (CheakRepeat && CheckRepeatBudget() == true) {
                            CheakRepeat = false;
                            showBudgetDialog(closeAfterSave);

                        } else {
                            db.open();

                            budget = new Budget();
                            budget.setActive(ENABLE);
                            budget.setNextGenerted(DISABLE);
                            Date OperationDate = new Date();
                            // The start time is the moment of saving, in epoch milliseconds.
                            budget.setStarttime(OperationDate.getTime());   //millisecond as Time.
                            // The amount is stored as the unformatted string, not as the parsed
                            // Double.
                            budget.setAmount(ServiceTools.ReturnMoneyFormat(txtAmount.getText().toString()));
                            budget.setCategoryId(SelectedCategory);
                            budget.setSubCategoryId(SelectedSubCategory);
                            budget.setType(TypeDate);

                            db.AddBudget(budget);
                            db.close();

                            if (closeAfterSave) {
                                setResult(RESULT_OK);
                                finish();
                                setPendingTransition(BaseActivity.type_back_left_to_right_just_phone);
                            }
                            if (!closeAfterSave) {
                                CheakRepeat = true;
                                // Clears the amount and selection, so the next save needs a new
                                // category pick.
                                SetDefaultValue();
                            }
                        }
                    } else {
                        // The phone and tablet versions send different __Key_Type values, and the
                        // tablet version also asks for transparent popup display. The budget stays
                        // unsaved, so the user must press save again afterwards.
                        Intent Activation = new Intent(getApplicationContext(),
                                Act_Activation_Wizard.class);
                        if (ModeDevice == MODE_PHONE)
                            Activation.putExtra(__Key_Type, 5);
                        else
                            Activation.putExtra(__Key_Type, 4);

                        if (ModeDevice == MODE_TABLET) {
                            Activation.putExtra(BaseActivity.__Key_TRANSPARENT, true);
                            Activation.putExtra(BaseActivity.__Key_First_popup_Activity, true);
                        }

                        startActivity(Activation); // <-- Activation
                        setPendingTransition(type_start_anim_fade);


                    }
                } else if (Mode_2 == Mode_Edit) {
                    // Updates the Budget loaded in FillView in place, so only type, amount and
                    // category ids change.
                    db.open();
                    budget.setType(TypeDate);
                    budget.setAmount(ServiceTools.ReturnMoneyFormat(txtAmount.getText().toString()));

                    budget.setCategoryId(SelectedCategory);
                    budget.setSubCategoryId(SelectedSubCategory);
                    boolean success = db.UpdateBudget(budget);
                    db.close();
                    if (success == true) {
                        if (closeAfterSave) {
                            setResult(RESULT_OK);
                            finish();
                            setPendingTransition(type_back_left_to_right_just_phone);
                        }
                        if (!closeAfterSave) {
                            CheakRepeat = true;
                            SetDefaultValue();
                            // After a save-and-new from edit mode, later saves insert new rows;
                            // TypeDate stays the edited budget's type.
                            Mode_2 = Mode_New;
                        }
                    }
                }

            } else {
                Toast.makeText(mContext, getString(R.string.str_message_select_category), Toast.LENGTH_LONG).show();

            }

        } else {
            Toast.makeText(mContext, getString(R.string.str_message_empty_amount), Toast.LENGTH_LONG).show();


        }


    }

    /**
     * Reports whether a budget already exists for the same category, subcategory and period within
     * the current week or month. The last entry from FilterDate (its list runs up to now) is the
     * current period, so that list must not be empty.
     */
    private boolean CheckRepeatBudget() {

        // Both stay 0 when TypeDate is neither 0 nor 1.
        long StartDate = 0;
        long EndDate = 0;

        // 0 = weekly budget, 1 = monthly budget
        if (TypeDate == 0) {
            arrayfilterDate = new ArrayList<HolderDate>();
            arrayfilterDate.addAll(filterDate.getWeek());
            StartDate = arrayfilterDate.get(arrayfilterDate.size() - 1).getStartDate();
            EndDate = arrayfilterDate.get(arrayfilterDate.size() - 1).getEndDate();
        } else if (TypeDate == 1) {
            arrayfilterDate = new ArrayList<HolderDate>();
            arrayfilterDate.addAll(filterDate.getMonth());
            StartDate = arrayfilterDate.get(arrayfilterDate.size() - 1).getStartDate();
            EndDate = arrayfilterDate.get(arrayfilterDate.size() - 1).getEndDate();
        }

        db.open();
        // The database decides whether a matching budget falls between the two bounds; this method
        // only picks the bounds.
        boolean CheckRepeat = db.CheckRepeatBudget(StartDate, EndDate, SelectedCategory, SelectedSubCategory, TypeDate);
        db.close();

        return CheckRepeat;
    }

    /**
     * With both ids at -1, SaveBudget shows the select-category toast until a new pick is made.
     */
    private void SetDefaultValue() {

        txtAmount.setText("0");
        SelectedCategory = -1;
        SelectedSubCategory = -1;
        btnCategory.setText(getString(R.string.NoCategory));
    }

    /**
     * Asks whether to save a budget even though the current week or month already has one. OK
     * dismisses the dialog and calls SaveBudget again; because CheakRepeat is false by then, that
     * call inserts. Cancel turns the check back on. closeAfterSave is copied into a final local so
     * the listeners can use it.
     */
    public void showBudgetDialog(boolean closeAfterSave) {
        final boolean CheckClose = closeAfterSave;
        final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(mContext, R.style.alertDialog));
        dialogLayout = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_alert, null);

        LinearLayout layout = (LinearLayout) dialogLayout.findViewById(R.id.llDialogMain);
        TextView tv_Title = (TextView) dialogLayout.findViewById(R.id.tvTitle);
        TextView tv_Message = (TextView) dialogLayout.findViewById(R.id.tvMessage);
        Button btnOk = (Button) dialogLayout.findViewById(R.id.btnOk);
        Button btnCancel = (Button) dialogLayout.findViewById(R.id.btnCancel);

        tv_Title.setTypeface(font_yekan);
        tv_Message.setTypeface(font_yekan);
        btnOk.setTypeface(font_yekan);
        btnCancel.setTypeface(font_yekan);

        //set visible cancel buttom
        btnCancel.setVisibility(View.VISIBLE);

        Drawable img_btn_ok = getResources().getDrawable(R.drawable.img_btn_dlg_ok);
        Drawable img_btn_cancel = getResources().getDrawable(R.drawable.img_btn_dlg_cancel);

        // Only the OK icon is tinted with the app colour; the cancel icon keeps its own colours.
        img_btn_ok.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.default_galrebex_color), PorterDuff.Mode.SRC_IN));

        btnOk.setTextColor(getResources().getColor(R.color.default_galrebex_color));
        btnCancel.setTextColor(getResources().getColor(R.color.dark_gray_budget));
        btnOk.setTextColor(getResources().getColor(R.color.default_galrebex_color));

        btnOk.setCompoundDrawablesWithIntrinsicBounds(null, null, img_btn_ok, null);
        btnCancel.setCompoundDrawablesWithIntrinsicBounds(null, null, img_btn_cancel, null);


        String Message = getString(R.string.str_message_repeat_budget);
        String GroupBudget = "";

        if (TypeDate == 1)
            GroupBudget = getString(R.string.Month);
        else if (TypeDate == 0)
            GroupBudget = getString(R.string.str_week);

        // The "%@" placeholder in the message becomes the word for month or week; any other
        // TypeDate inserts an empty string.
        Message = Message.replace("%@", GroupBudget);
        tv_Title.setText(getString(R.string.str_title_message));
        tv_Message.setText(Message);

        builder.setView(dialogLayout);


        // Created before the listeners are set, because both listeners dismiss this instance.
        final AlertDialog DialogAlert = builder.create();

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogAlert.dismiss();
                // With CheckClose true, SaveBudget already sets the result and finishes, and the
                // lines below do the same.
                SaveBudget(CheckClose);
                if (CheckClose) {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogAlert.dismiss();
                CheakRepeat = true;
            }
        });


        // On tablets the dialog is centred over llMain. The screen position is read now, but
        // measured sizes are read in a posted Runnable, after a layout pass has given them values.
        if (ModeDevice == MODE_TABLET) {
            //Setting Place Dialog for Tablet.
            final int[] location = new int[2];
            llMain.getLocationOnScreen(location);
            final int sourceX = location[0];
            final int sourceY = location[1];
            DialogAlert.getWindow().setGravity(Gravity.TOP | Gravity.LEFT);
            final WindowManager.LayoutParams params = DialogAlert.getWindow().getAttributes();
            layout.post(new Runnable() {
                @Override
                public void run() {
                    int px_ArrowCategory = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12.0f, getResources().getDisplayMetrics());
                    int px_ArrowAmout = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12.0f, getResources().getDisplayMetrics());

                    // Example: with llMain at x = 100 and 800 px wide, and llBox 400 px wide, x =
                    // 100 + 400 - 200 = 300. The vertical centring uses the dialog's own layout
                    // height and then moves up by 12 dp.
                    params.x = sourceX + (llMain.getMeasuredWidth() / 2 - llBox.getMeasuredWidth() / 2);
                    params.y = (sourceY - px_ArrowAmout) + (llMain.getMeasuredHeight() / 2 - layout.getMeasuredHeight() / 2);
                    DialogAlert.getWindow().setAttributes(params);
                }
            });
        }


        DialogAlert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        DialogAlert.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        DialogAlert.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Tablets get a fixed width from getWidth_Dialog; phones keep the theme's width.
        if (ModeDevice == MODE_TABLET) {
            int Width_Dialog = getWidth_Dialog(mContext);
            DialogAlert.getWindow().setLayout(Width_Dialog, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        // Taps outside the dialog do not close it, but the back key still can.
        DialogAlert.setCanceledOnTouchOutside(false);
        DialogAlert.setCancelable(true);
        DialogAlert.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A RESULT_OK from the picker is expected to carry extras; the code reads them without
        // checking for null.
        if (requestCode == CATEGORY_PICKER_REQUEST_CODE) { // <-- CategoryPicker
            if (resultCode == RESULT_OK) {

                // IS_CAT means a whole category was picked, so the subcategory is cleared to -1.
                // Otherwise a subcategory was picked, and its parent category is looked up so
                // SelectedCategory always matches it.
                if (data.getExtras().getInt(__Key_Category_Type) == IS_CAT) {
                    SelectedCategory = data.getExtras().getLong(__Key_CategoryID);
                    SelectedSubCategory = -1;

                    db.open();
                    Category cc = db.GetCategory(SelectedCategory);
                    btnCategory.setText(cc.getName());
                    db.close();
                } else {
                    SelectedSubCategory = data.getExtras().getLong(__Key_SubCategoryID);

                    db.open();
                    SubCategory sc = db.GetSubCategory(SelectedSubCategory);
                    Category cs = db.GetCategory(sc.getParent_Id());
                    SelectedCategory = cs.getId();
                    btnCategory.setText(cs.getName() + " > " + sc.getName());
                    db.close();
                }
            }
        } else if (requestCode == CALCULATOR_REQUEST_CODE) { // <-- Calculator
            // The calculator's success code is 1, which is Activity.RESULT_FIRST_USER and not
            // RESULT_OK.
            if (resultCode == 1) {
                EditText txt = (EditText) findViewById(R.id.txtAmount);
                Float calculatorSum = data.getExtras().getFloat(__Key_Calculator_SUM);
                Long sum = (long) 0;
                try {
                    // The sum is rounded to a whole number, so 12.6 becomes 13; any exception
                    // leaves 0.
                    sum = Math.round(Double.valueOf(calculatorSum.floatValue()));

                } catch (Exception e) {
                }
                txt.setText(ServiceTools.GetMoneyFormat(String.valueOf(sum)));
            }
        }
    }


    /**
     * Every item returns true, so no menu item reaches the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        switch (item.getItemId()) {
            case android.R.id.home:
                setResult(RESULT_OK);
                finish();
                setPendingTransition(type_back_anim_left_to_right);
        }
        return true;
    }

    /**
     * Every way out of this screen reports RESULT_OK, including back, close and outside taps, so
     * the caller cannot tell a save from a cancel by the result code.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
        setPendingTransition(type_back_anim_left_to_right);

    }


    /**
     * Stores the first-open flag and the selection that FillView and onRestoreInstanceState read
     * back.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(FIRST_OPEN_ACT_KEY, FirstOpenActivity);
        outState.putLong(SELECTED_CATEGORY_KEY, SelectedCategory);
        outState.putLong(SELECTED_SUB_CATEGORY_KEY, SelectedSubCategory);
    }

    /**
     * Runs after onCreate, so these values replace the ones onCreate read from the same bundle;
     * FillView has already shown the selection by this point.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        FirstOpenActivity = savedInstanceState.getBoolean(FIRST_OPEN_ACT_KEY);
        SelectedCategory = savedInstanceState.getLong(SELECTED_CATEGORY_KEY);
        SelectedSubCategory = savedInstanceState.getLong(SELECTED_SUB_CATEGORY_KEY);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the local broadcast manager stops holding
        // this activity.
        if (Receiver_Change_CustomLayout != null)
            LocalBroadcastManager.getInstance(this).unregisterReceiver(Receiver_Change_CustomLayout);

    }


}
