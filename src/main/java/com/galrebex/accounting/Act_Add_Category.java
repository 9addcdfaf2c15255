/*
 * Lets the user create or edit an income or outcome category or subcategory: its name, its colour
 * and an optional parent, saved through DbAdapter. onCreate reads the launch extras (mode, record
 * id, category-or-subcategory flag, type, popup flags and anchor geometry), binds views in
 * initilise and sizes the window in initLayout. It then fills the parent spinner and loads the
 * edited record. The spinner listener keeps CategoryType and ParentCategoryId current, and the
 * save handler combines them with Mode_2 and CatMode to insert, update or turn a subcategory into
 * a category. The colour is held in both mPaint and Selection_Color, which colorChanged keeps in
 * step and onSaveInstanceState carries across recreation, while on tablets the screen is laid out
 * as a popup anchored to a rectangle from the extras or from a later local "custom_layout"
 * broadcast.
 */
package com.galrebex.accounting;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galrebex.accounting.common.Category;
import com.galrebex.accounting.common.ServiceTools;
import com.galrebex.accounting.common.SubCategory;
import com.galrebex.accounting.reports.ReportUtils;
import com.galrebex.accounting.storage.DbAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class Act_Add_Category extends BaseActivity {

    /**
     * Static, so the mode read from the latest launch is shared by every instance; initilise,
     * initLayout, the colour dialog and the save handler all branch on it.
     */
    public static int Mode_2 = Mode_New;
    public static  String FIRST_OPEN_ACT_KEY = "FirstOpenAct";
    /**
     * Orientation that onResume compares against; this class never changes it, so any current
     * orientation different from it dismisses an open colour dialog.
     */
    public static  int State_Orientation_Screen = Dont_Orientation;
    private Activity mActivity;
    private Context mContext;
    private int ModeDevice, ModeTablet;
    private LinearLayout  llMain,llBottom, llBox;
    private LinearLayout llTransparent;
    private ImageView btnBack;
    private TextView tvTitle, tvTitleCategory;
    private EditText txtName;
    private Spinner spnParentCategory;
    private TextView tvParentCat ;
    private ImageButton btn_cancel, btn_save;
    private RelativeLayout rvTitleBar;

    private Button btnSelectColor;
    private static afzkl.development.colorpickerview.dialog.ColorPickerDialog colorDialog;
    private Paint mPaint;
    private int Selection_Color;

    /**
     * Anchor geometry for the tablet popup, keyed 1 to 4 as read in initLayout; replaced from the
     * launch extras or from a custom_layout broadcast.
     */
    private HashMap<Integer,Integer> hashmap_custom_layout = new HashMap<>();
    private String COLOR_KEY = "Color";
    /**
     * True when the launch intent merely contains the transparent key; the action bar is then
     * hidden instead of showing the custom title.
     */
    private boolean ResultTransparent = false;
    private long CategoryId = 0;
    /**
     * Set by the spinner listener: TypeIsCategory when the placeholder at position 0 is chosen,
     * TypeIsSubCategory otherwise; it decides whether a save produces a category or a subcategory.
     */
    private int CategoryType = 0;
    private int TypeIsCategory = 0, TypeIsSubCategory = 1;
    private long ParentCategoryId = 0;

    /**
     * Whether the record being edited (CategoryId) is a category or a subcategory, taken from the
     * extras and read only in edit mode.
     */
    private int CatMode = 0;
    private int IS_CAT = 0, IS_SUBCAT = 1;
    private DbAdapter dba;
    /**
     * OUTCOME_TYPE when the extra says so, otherwise INCOME_TYPE; it filters the parent list and
     * is stored on every saved category.
     */
    private int CatType = 0;
    private List<Category> CategoryList_DB = new ArrayList<>();
    protected int _color=Color.GREEN;
    private boolean FirstPopupActivity = false;
    /**
     * Cleared after the first initLayout and kept in the instance state, so a recreated activity
     * skips initLayout in onCreate; the custom_layout receiver still calls it.
     */
    public Boolean FirstOpenActivity = true;

    private int Page = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        mActivity = this;
        mContext = this;

        // Phones and smaller tablets are locked to portrait; only large tablets are left free to
        // rotate.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            ModeDevice = MODE_PHONE;
        } else {
            ModeDevice = MODE_TABLET;

            if (!getResources().getBoolean(R.bool.isSmallerTablet)) {
                ModeTablet = LARGE_TABLET;
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                ModeTablet = SMALL_TABLET;
            }

        }

        setContentView(R.layout.add_category);

        // Registered before any layout work so a later anchor update re-runs initLayout; onDestroy
        // unregisters it.
        LocalBroadcastManager.getInstance(Act_Add_Category.this).registerReceiver(Receiver_Change_CustomLayout,new IntentFilter("custom_layout"));


        mPaint = new Paint();
        mPaint.setColor(Color.WHITE);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The mode is replaced only when extras are present; edit mode also needs the record
            // id and whether that record is a category or a subcategory.
            Mode_2 = bundle.getInt(__Key_Mode);

            if (Mode_2 == Mode_Edit) {
                CategoryId = bundle.getLong(__Key_Id);
                CatMode = bundle.getInt(__Key_Category_Mode);

            }
            // Any type value other than OUTCOME_TYPE is treated as income.
            if (bundle.getInt(__Key_Category_Type) == OUTCOME_TYPE) {
                CatType = OUTCOME_TYPE;
            } else {
                CatType = INCOME_TYPE;
            }

            // These extras act as flags by presence alone; their values are not read.
            if (getIntent().hasExtra(__Key_TRANSPARENT))
                ResultTransparent = true;

            if (getIntent().hasExtra(__Key_hashmap_custom_layout))
                hashmap_custom_layout = (HashMap<Integer, Integer>) bundle.getSerializable(__Key_hashmap_custom_layout);

            if (getIntent().hasExtra(__Key_First_popup_Activity))
                FirstPopupActivity = true;


            if (getIntent().hasExtra(__Key_Page_Open))
                Page = bundle.getInt(__Key_Page_Open);

        }

        // Views must be bound before initLayout and before the listeners below use them.
        initilise();

        // The saved flag is read here because onRestoreInstanceState runs after onCreate, too late
        // to stop initLayout.
        if (savedInstanceState != null) {
            FirstOpenActivity = savedInstanceState.getBoolean(FIRST_OPEN_ACT_KEY);
        }
        if(FirstOpenActivity) {
            initLayout();
            FirstOpenActivity = false;
        }

        if (!ResultTransparent) {
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            View cv = getLayoutInflater().inflate(R.layout.actionbar_title, null);
            cv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT, 1f));
            TextView tv = (TextView) cv.findViewById(R.id.actionbar_title);
            tv.setText(getString(R.string.PageTitle_Category));
            tv.setTextSize(19);
            tv.setTypeface(font_yekan);
            getSupportActionBar().setCustomView(cv);
        } else getSupportActionBar().hide();


        dba = new DbAdapter(this);
        dba.open();

        // Position 0 holds a placeholder labelled NoCategory, so spinner positions are one ahead
        // of CategoryList_DB; choosing it means the record is a top-level category.
        final List<Category> CategoryList = new ArrayList<>();

        dba.open();
        Category category = new Category();
        category.setName(getString(R.string.NoCategory));
        CategoryList.add(category);

        // Only non-archived categories of the current type are offered as parents.
        CategoryList_DB = dba.GetAllCategories(CatType, BaseActivity.IS_NOT_Archive);
        CategoryList.addAll(CategoryList_DB);

        ArrayAdapter<Category> DefaultArrayAdapter = new DefaultArrayAdapter(this, android.R.layout.simple_spinner_item, CategoryList);
        DefaultArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnParentCategory.setAdapter(DefaultArrayAdapter);

        spnParentCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // Going back to position 0 leaves ParentCategoryId unchanged; no save path for a
                // category reads it.
                if (position == 0) {
                    CategoryType = TypeIsCategory;
                } else {
                    CategoryType = TypeIsSubCategory;

                    ParentCategoryId = CategoryList.get(position).getId();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        btnSelectColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog is anchored to llMain and, on tablets outside SMS mode, sized to
                // llBox's measured width.
                ColorPickerDialog(llMain, llBox, ModeDevice);
            }
        });

        if (Mode_2 == Mode_Edit) {
            if (CatMode == IS_CAT) {
                Category category1 = new Category();
                category1 = dba.GetCategory(CategoryId);

                txtName.setText(category1.getName());
                // After recreation the saved colour wins over the stored one, so a picked but
                // unsaved colour survives rotation.
                if(savedInstanceState!=null) {
                    Selection_Color  = savedInstanceState.getInt(COLOR_KEY);
                }else{
                    // Colours are stored as decimal strings of the packed int from Paint.getColor,
                    // so Integer.valueOf turns them back into a colour.
                    Selection_Color = Integer.valueOf(category1.getColor());
                }
                mPaint.setColor(Selection_Color);
                colorChanged(mPaint.getColor());

                // An edited category cannot be given a parent, so the parent picker and its label
                // are hidden.
                spnParentCategory.setVisibility(View.GONE);
                tvParentCat.setVisibility(View.GONE);
            } else {
                SubCategory subCategory = new SubCategory();
                subCategory = dba.GetSubCategory(CategoryId);

                if(savedInstanceState!=null) {
                    Selection_Color  = savedInstanceState.getInt(COLOR_KEY);
                }else{
                    Selection_Color = Integer.valueOf(subCategory.getColor());
                }
                txtName.setText(subCategory.getName());

                mPaint.setColor(Integer.valueOf(Selection_Color));
                colorChanged(mPaint.getColor());

                Category category1 = new Category();
                // Finds the spinner row of the current parent; selecting it lets the listener set
                // CategoryType to subcategory and ParentCategoryId to that parent, so saving
                // without touching the spinner keeps the same parent.
                for (int i = 0; i < CategoryList.size(); i++) {
                    category1 = CategoryList.get(i);

                    if (category1.getId() == subCategory.getParent_Id()) {
                        spnParentCategory.setSelection(i);
                        break;
                    }
                }
            }
        } else {
            // New records start with a random colour from GetNewColor unless one was saved before
            // recreation.
            if(savedInstanceState!=null) {
                Selection_Color  = savedInstanceState.getInt(COLOR_KEY);
            }else{
                Selection_Color = Integer.valueOf(GetNewColor());
            }

            mPaint.setColor(Integer.valueOf(Selection_Color));
            colorChanged(mPaint.getColor());
        }
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank or whitespace-only name makes the save do nothing; inside this branch
                // the trimmed name is never empty, so the setters below always receive the trimmed
                // text.
                if (!txtName.getText().toString().trim().equals("")) {

                    // mPaint holds the same colour as Selection_Color because colorChanged sets
                    // both.
                    int ChooseColor = mPaint.getColor();
                    String Color = String.valueOf(ChooseColor);

                    DbAdapter dbAdapter = new DbAdapter(Act_Add_Category.this);
                    dbAdapter.open();

                    // Launches in SMS mode save exactly like new ones.
                    if (Mode_2 == BaseActivity.Mode_New || Mode_2 == Mode_ReadSms) {
                        if (CategoryType == TypeIsCategory) {
                            Category newCategory = new Category();
                            newCategory.setName(!txtName.getText().toString().trim().equals("") ? txtName.getText().toString().trim() : " ");
                            // -1 is the int value of opaque white (Color.WHITE), the colour mPaint
                            // starts with; such a value is replaced by a random colour from
                            // GetNewColor.
                            newCategory.setColor(ChooseColor != -1 ? String.valueOf(ChooseColor) : GetNewColor());
                            newCategory.setType(CatType);
                            // New categories go one past the current highest position, e.g. a
                            // maximum of 7 gives 8.
                            newCategory.setPosition(Category.getMaxPosition(getBaseContext())+1);
                            dbAdapter.AddCategory(newCategory);
                        } else if (CategoryType == TypeIsSubCategory) {
                            SubCategory newSubCategory = new SubCategory();
                            newSubCategory.setName(!txtName.getText().toString().trim().equals("") ? txtName.getText().toString().trim() : " ");
                            newSubCategory.setColor(ChooseColor != -1 ? String.valueOf(ChooseColor) : GetNewColor());
                            newSubCategory.setParent_Id(ParentCategoryId);
                            dbAdapter.AddSubCategory(newSubCategory);
                        }
                    } else if (Mode_2 == BaseActivity.Mode_Edit) {

                        if (CatMode == IS_CAT) {
                            Category category2 = new Category();
                            // The existing row keeps its id and position; only name, colour and
                            // type are overwritten.
                            category2 = dbAdapter.GetCategory(CategoryId);
                            category2.setName(!txtName.getText().toString().trim().equals("") ? txtName.getText().toString().trim() : " ");
                            category2.setColor(Color);
                            category2.setType(CatType);
                            dbAdapter.UpdateCategory(category2);
                        } else if (CatMode == IS_SUBCAT) {
                            // With the placeholder chosen, the subcategory becomes a top-level
                            // category. The new category is inserted first so its id exists, e.g.
                            // subcategory 12 becoming category 40 calls
                            // DeleteSubCategoryUpdateTransaction with 12, 40 and 12.
                            if (CategoryType == TypeIsCategory) {
                                SubCategory subCategv = new SubCategory();
                                subCategv = dbAdapter.GetSubCategory(CategoryId);

                                Category category2 = new Category();
                                category2.setName(!txtName.getText().toString().trim().equals("") ? txtName.getText().toString().trim() : " ");
                                category2.setColor(ChooseColor != -1 ? String.valueOf(ChooseColor) : GetNewColor());
                                category2.setType(CatType);
                                category2.setPosition(Category.getMaxPosition(getBaseContext())+1);
                                long id_new_cat = dbAdapter.AddCategory(category2);

                                dbAdapter.DeleteSubCategoryUpdateTransaction(CategoryId, id_new_cat,subCategv.getId());

                            } else {
                                // Otherwise the subcategory is updated in place under the chosen
                                // parent, then UpdateTransactionCategoryId receives its id and
                                // that parent id.
                                SubCategory subCategory2 = new SubCategory();
                                subCategory2 = dbAdapter.GetSubCategory(CategoryId);
                                subCategory2.setName(!txtName.getText().toString().trim().equals("") ? txtName.getText().toString().trim() : " ");
                                subCategory2.setColor(Color);
                                subCategory2.setParent_Id(ParentCategoryId);
                                dbAdapter.UpdateSubCategory(subCategory2);

                                dbAdapter.UpdateTransactionCategoryId(CategoryId,ParentCategoryId);
                            }
                        }
                    }

                    // This adapter is local to the click; dba from onCreate is already closed by
                    // the time any click runs.
                    dbAdapter.close();

                    // RESULT_FIRST_USER tells the caller that something was written; cancel and
                    // back leave the default RESULT_CANCELED.
                    setResult(Activity.RESULT_FIRST_USER);
                    finish();
                    setPendingTransition(BaseActivity.type_back_left_to_right_just_phone);
                }
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                setPendingTransition(BaseActivity.type_back_left_to_right_just_phone);
            }
        });

        // The title-bar back button finishes without the transition that cancel and the system
        // back key request.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Only a press outside every direct child closes the activity. Bounds use strict
        // comparisons, so for a child spanning x 100 to 300 a touch at x 300 counts as outside.
        // Returning false leaves the event unconsumed.
        llTransparent.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    int x = Math.round(event.getX());
                    int y = Math.round(event.getY());
                    LinearLayout parent = (LinearLayout) v;

                    for (int i = 0; i < parent.getChildCount(); i++) {
                        View child = parent.getChildAt(i);

                        if (x > child.getLeft() && x < child.getRight()) {
                            if (y > child.getTop() && y < child.getBottom()) {
                                return false;
                            }
                        }
                    }
                    ServiceTools.FinishRunActivity(mContext);
                }
                return false;
            }
        });

        // Closes the adapter opened above; the save handler opens its own.
        dba.close();
    }

    /**
     * Sizes llMain for the device: full screen on phones, an anchored popup on tablets, or a
     * centred fixed box in SMS mode. Called from onCreate on first open and again on each
     * custom_layout broadcast.
     */
    private void initLayout(){

        if(ModeDevice == MODE_PHONE){
            // The existing params object is changed in place; setLayoutParams is not called on
            // this path.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) llMain.getLayoutParams();
            params.setMargins(0,0,0,0);
            params.height = LinearLayout.LayoutParams.MATCH_PARENT;
            params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        }
        else if(ModeDevice == MODE_TABLET){

            if(Mode_2 != Mode_ReadSms){

                llTransparent.setVisibility(View.INVISIBLE);

                // keys 1..4: x, y, width and height of the anchor
                int LocationX = hashmap_custom_layout.get(1);
                int LocationY = hashmap_custom_layout.get(2);
                int ActualWidth = hashmap_custom_layout.get(3);
                int ActualHeight = hashmap_custom_layout.get(4);

                // Popup size is fixed in dp by BaseActivity and converted to pixels for this
                // screen's density.
                int Height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, BaseActivity.Height_Popup_Activity, getResources().getDisplayMetrics());
                int Width = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, BaseActivity.Width_Popup_Activity, getResources().getDisplayMetrics());


                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) llMain.getLayoutParams();
                params.height = Height;
                params.width = Width;

                llMain.setLayoutParams(params);

                // The arrow direction comes from the anchor rectangle and popup size, and is
                // passed with the same geometry and the title and bottom bar views to
                // InitPopupActivity.
                int Direction = ServiceTools.getDirectionArrow(mContext, LocationX, LocationY,Width,Height,ActualWidth,ActualHeight);

                ServiceTools.InitPopupActivity(mContext,llTransparent,llMain,rvTitleBar,llBottom,Width,Height,LocationX,LocationY,ActualWidth,ActualHeight,Direction);

            }else{

                // SMS mode ignores the anchor and centres a box 650 dp tall, with the width
                // ReportUtils.getWidthPercent gives for 66.7 percent.
                llTransparent.setVisibility(View.VISIBLE);

                int LeyoutHeight = ReportUtils.dpToPX(this, 650);
                int LayoutWidth = ReportUtils.getWidthPercent(this, 66.7f);

                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutWidth, LeyoutHeight);
                llMain.setLayoutParams(param);

                llTransparent.setGravity(Gravity.CENTER);
                llMain.setGravity(Gravity.CENTER);
            }

        }
    }

    /**
     * Binds views, applies font_yekan and sets device-specific chrome; ModeDevice, Mode_2 and
     * FirstPopupActivity are read here, so it must run after the extras are parsed.
     */
    private void initilise() {

        llTransparent = (LinearLayout)findViewById(R.id.llTransparent);
        rvTitleBar = (RelativeLayout)findViewById(R.id.rvTitleBar);
        llMain = (LinearLayout) findViewById(R.id.llMain);
        llBottom = (LinearLayout)findViewById(R.id.llBottom);
        llBox = (LinearLayout)findViewById(R.id.llBox);
        btnBack = (ImageView)findViewById(R.id.btnBack);
        tvTitle = (TextView)findViewById(R.id.tvTitle);
        tvTitleCategory = (TextView) findViewById(R.id.tvTitleCategory);
        txtName = (EditText)findViewById(R.id.txtName);
        spnParentCategory = (Spinner)findViewById(R.id.spnParentCat);
        tvParentCat = (TextView)findViewById(R.id.tvParentCat);
        btn_cancel = (ImageButton) findViewById(R.id.btn_Cancel);
        btn_save = (ImageButton) findViewById(R.id.btn_Save);
        btnSelectColor = (Button)findViewById(R.id.btnSelectColor);

        tvTitle.setTypeface(font_yekan);
        tvTitleCategory.setTypeface(font_yekan);
        btnSelectColor.setTypeface(font_yekan);
        tvParentCat.setTypeface(BaseActivity.font_yekan);
        tvTitleCategory.setTypeface(font_yekan);
        txtName.setTypeface(BaseActivity.font_yekan);

        // Phones hide the popup title bar and show the transparent layer; tablets start with the
        // layer invisible and initLayout sets its final visibility.
        if(ModeDevice == MODE_PHONE){
            rvTitleBar.setVisibility(View.GONE);
            llBottom.setBackgroundColor(getResources().getColor(R.color.dark_gray));
            llTransparent.setVisibility(View.VISIBLE);

        }else if(ModeDevice == MODE_TABLET) {
            rvTitleBar.setVisibility(View.VISIBLE);
            llBottom.setBackground(getResources().getDrawable(R.drawable.corner_radius_shape_bottom));
            llTransparent.setVisibility(View.INVISIBLE);

            if(Mode_2 != Mode_ReadSms) {
                // A first popup gets the close icon on shadow_back; otherwise the back icon on
                // shadow_transparent_back.
                if (FirstPopupActivity) {
                    btnBack.setImageResource(R.drawable.btn_close_selector);
                    llMain.setBackground(getResources().getDrawable(R.drawable.shadow_back));
                } else {
                    btnBack.setImageResource(R.drawable.img_ab_back);
                    llMain.setBackground(getResources().getDrawable(R.drawable.shadow_transparent_back));
                }
            }

            if(Mode_2 == Mode_ReadSms){
                llBottom.setBackgroundColor(Color.parseColor("#3B3B3B"));
                rvTitleBar.setBackgroundColor(getResources().getColor(R.color.default_galrebex_color));
            }
        }
    }

    /**
     * The single point that changes the colour, keeping Selection_Color, mPaint and the preview
     * panel equal; called after loading, on the new-record path and from the dialog's OK listener.
     */
    public void colorChanged(int color) {

        Selection_Color = color;
        mPaint.setColor(color);

        LinearLayout ll = (LinearLayout) findViewById(R.id.CategoryColorPanel);
        ll.setBackgroundColor(color);
    }

    /**
     * The picker starts from the colour saved under the preference key color_2, or from the
     * current paint colour when that key is absent.
     */
    public void ColorPickerDialog(View anchorView, View layout,int deviceMode) {

        int ColorPickerDefaultValue = mPaint.getColor();

        SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(this);
        int Color = sharedpreferences.getInt("color_2", ColorPickerDefaultValue);

        Drawable img_btn_dlg_ok = getResources().getDrawable(R.drawable.img_btn_dlg_ok);
        Drawable img_btn_dlg_cancel = getResources().getDrawable(R.drawable.img_btn_dlg_cancel);
        Drawable btn_selector_dialog_yes = getResources().getDrawable(R.drawable.btn_selector_dialog);
        Drawable btn_selector_dialog_no = getResources().getDrawable(R.drawable.btn_selector_dialog);

        // Only the OK icon is tinted with the app colour; the cancel icon keeps its own.
        img_btn_dlg_ok.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.default_galrebex_color), PorterDuff.Mode.SRC_IN));

        View.OnClickListener yes_listener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Reads the choice through the static field, which holds the dialog created just
                // below when this listener runs.
                colorChanged(colorDialog.getColor());
                colorDialog.dismiss();
            }
        };

        // Held in a static field; it is dismissed and cleared when this activity is destroyed.
        colorDialog = new afzkl.development.colorpickerview.dialog.ColorPickerDialog(new ContextThemeWrapper(Act_Add_Category.this, R.style.alertDialog),
                Color, anchorView,deviceMode, yes_listener, font_yekan, img_btn_dlg_ok, img_btn_dlg_cancel, btn_selector_dialog_yes, btn_selector_dialog_no);
        colorDialog.setAlphaSliderVisible(false);
        colorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        colorDialog.show();

        // Runs after show(); on tablet popups the dialog takes llBox's measured width and wraps
        // its height.
        if (ModeDevice == MODE_TABLET && (Mode_2 != BaseActivity.Mode_ReadSms)) {
            colorDialog.getWindow().setLayout(layout.getMeasuredWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
    /**
     * Returns a random entry of the 22-entry table as a decimal string, the same form colours are
     * stored in. nextInt(22) yields 0 to 21, exactly the table's indexes, so index 0 returns the
     * first entry.
     */
    public String GetNewColor(){

        Random rand = new Random();
        int randomNum = rand.nextInt((21 - 0) + 1) + 0;

        int[] mMaterialColors = new int[]{
                -8815114, -9611546,
                -3240983, -6662343,
                -4443567, -1431234,
                -6662345, -7455666,
                -1996098, -6189898,
                -1234657, -8115114,
                -9566546, -3211183,
                -6676843, -4546567,
                -1123234, -6611145,
                -7467866, -1997798,
                -6229898, -1884657
        };
        String RandomColor = String.valueOf(mMaterialColors[randomNum]);
        return RandomColor;
    }

    /**
     * Shows each Category's name in font_yekan in both the closed spinner and its dropdown; items
     * is the list passed to super, so the placeholder row appears too.
     */
    private class DefaultArrayAdapter extends ArrayAdapter<Category> {
        List<Category> items = new ArrayList<Category>();
        public DefaultArrayAdapter(Activity context, int textViewResourceId, List<Category> objects) {
            super(context, android.R.layout.simple_spinner_item, objects);
            this.items = objects;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = super.getView(position, convertView, parent);
            TextView tv = (TextView) v.findViewById(android.R.id.text1);
            tv.setText(items.get(position).getName().toString());
            tv.setTypeface(font_yekan);
            return v;
        }

        @Override
        public View getDropDownView(int position, View convertView,ViewGroup parent) {
            // Reuses a recycled row when one is given, otherwise inflates the platform dropdown
            // row.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, null);
            }
            TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
            tv.setText(items.get(position).getName().toString());
            tv.setTypeface(font_yekan);
            return convertView;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, so no menu selection reaches the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
            setPendingTransition(BaseActivity.type_back_anim_left_to_right);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Does not call super; it finishes directly with the phone-only back transition.
        finish();
        setPendingTransition(BaseActivity.type_back_left_to_right_just_phone);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt(COLOR_KEY, Selection_Color);
        outState.putBoolean(FIRST_OPEN_ACT_KEY,FirstOpenActivity);
    }
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        Selection_Color = savedInstanceState.getInt(COLOR_KEY);
        FirstOpenActivity = savedInstanceState.getBoolean(FIRST_OPEN_ACT_KEY);
    }

    @Override
    protected void onResume() {
        super.onResume();

        mActivity = this;
        mContext = this;

        // An open colour dialog is dismissed whenever the current orientation differs from
        // State_Orientation_Screen.
        int orientation = ServiceTools.getscrOrientation(getApplicationContext(),mActivity);
        if (orientation != State_Orientation_Screen) {
            if (colorDialog != null && colorDialog.isShowing()) {
                colorDialog.dismiss();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Replaces the anchor geometry when the broadcast carries it, then lays the screen out again;
     * without the extra the previous geometry is reused.
     */
    private BroadcastReceiver Receiver_Change_CustomLayout = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Bundle Mypacket = intent.getExtras();

            if (intent.hasExtra(__Key_hashmap_custom_layout)) {
                hashmap_custom_layout = (HashMap<Integer, Integer>) Mypacket.getSerializable(__Key_hashmap_custom_layout);
            }
            initLayout();
        }
    };

    @Override
    protected void onDestroy() {
        if (colorDialog != null) {
            if (colorDialog.isShowing()) {
                colorDialog.dismiss();
            }
            colorDialog = null;
        }
        super.onDestroy();
        // Pairs with the registration in onCreate, so no broadcast reaches this destroyed
        // instance.
        LocalBroadcastManager.getInstance(Act_Add_Category.this).unregisterReceiver(Receiver_Change_CustomLayout);
    }
}
