/*
 * Lists the income and expense categories, each as an expandable list of groups with subcategory
 * children and as a second drag-and-drop list used to reorder the groups. RefreshView reads one
 * type from DbAdapter, filtered by the search phrase, builds GroupCategory lists with
 * FillArrayCategory, and rebinds both adapters through setAdapterCategory. Tapping a row opens a
 * popup menu for edit, delete or archive. Edit and the add buttons start Act_Add_Category for a
 * result, and a result code of 1 reloads the list named by CategoryType. Static fields hold the
 * sort mode, last click and last positions, which BroadcastIntent uses to send a row's on-screen
 * bounds after the orientation changes.
 */
package com.galrebex.accounting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galrebex.accounting.common.Category;
import com.galrebex.accounting.common.GroupCategory;
import com.galrebex.accounting.common.ServiceTools;
import com.galrebex.accounting.common.SubCategory;
import com.galrebex.accounting.datewidget.Utils;
import com.galrebex.accounting.storage.DbAdapter;
import com.galrebex.accounting.widget.AnimatedExpandableListView;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.extras.backgrounds.FullscreenPromptBackground;

/**
 * Unqualified names used here, such as OUTCOME_TYPE, IS_CAT, font_yekan, setPendingTransition and
 * getWidth_Dialog, are not declared in this class and there are no static imports, so they come
 * through BaseActivity.
 */
public class Act_Categories_Tablet extends BaseActivity {
    private Context mcontext;
    private Activity mactivity;
    /**
     * ModeDevice is MODE_PHONE or MODE_TABLET and decides the window background and the dialog
     * width. ModeTablet is assigned only on tablets.
     */
    private int ModeDevice;
    private int ModeTablet;
    /**
     * These fields are static, so they keep their values when the activity is recreated and when
     * it is opened again later in the same process. setDefaultValue puts them back to their start
     * values when the user leaves with back or home. State_Orientation_Screen holds the
     * orientation seen on the last onResume, and Dont_Orientation means none has been recorded
     * yet.
     */
    private static int State_Orientation_Screen = Dont_Orientation;
    /**
     * When true, the drag lists are shown instead of the expandable lists. onCreate passes it to
     * ShowDragListView, so the sort mode survives recreation.
     */
    private static boolean SortList = false;
    /**
     * These flags record whether the last row chosen for edit in each list was a child row. They
     * decide whether BroadcastIntent measures a child view or a group view, and which lookup
     * RefreshView runs after an edit.
     */
    private static boolean IsSubCategoryExpense = false;
    private static boolean IsSubCategoryIncome = false;
    /**
     * Set by the Edit menu item. RefreshView reads it once to find the edited item again, then
     * clears it.
     */
    private static boolean IsClickEdit = false;
    /**
     * CategoryId is the id of the last tapped group or child. CategoryType names the list that
     * onActivityResult reloads. The add buttons and the row click handlers set it before starting
     * Act_Add_Category.
     */
    private static long CategoryId = 0;
    private static int CategoryType;
    /**
     * Holds one of the four Click* codes, or -1 when none. Only the matching branch of
     * BroadcastIntent runs.
     */
    private static int LastClick = -1;

    /**
     * Both add and edit use this request code. onActivityResult matches the literal 1, so the two
     * values must stay equal.
     */
    private int ADD_CATEGORY_REQUEST_CODE = 1;
    /**
     * Select the message text in DialogAlertCategory. They must differ from each other.
     */
    private int TYPE_ALERT_TRANSACTION = 1;
    private int TYPE_ALERT_BUDGET = 2;

    /**
     * Last tapped group and child for each list. A child value of -1 means a group row.
     * ChangConfig restores the selection from these, and BroadcastIntent uses them to find the row
     * view.
     */
    private static int LastPositionChildExpense = -1;
    private static int LastPositionChildIncome = -1;
    private static int LastPositionGroupExpense = 0;
    private static int LastPositionGroupIncome = 0;

    private TextView tvLabel1, tvLabel2;
    private ImageView btnAddExpense, btnAddIncome, imgIncome;

    /**
     * The four distinct codes stored in LastClick to remember what launched the popup activity.
     */
    private int ClickAddCategoryExpense = 1;
    private int ClickAddCategoryIncome = 2;
    private int ClickEditCategoryExpense = 3;
    private int ClickEditCategoryIncome = 4;

    private EditText txt_search;
    /**
     * Passed to the database search calls. An empty phrase means no filter. A non-empty phrase
     * also changes how SortPositionArrayCategory gives out positions.
     */
    private String searchPhrase = "";

    private AnimatedExpandableListView lstExpandExpense, lstExpandIncome;
    private ExpandListAdapter adapterExpenseCategory, adapterIncomeCategory;
    /**
     * Rebuilt on every RefreshView. The same list object is passed to both the expandable adapter
     * and the drag adapter of its type, so a drop that reorders the drag adapter also reorders
     * what the expandable list shows.
     */
    private List<GroupCategory> arrExpenseCategory, arrIncomeCategory;
    /**
     * Scratch results of the latest RefreshView, shared by both types. Each call replaces them.
     */
    private List<Category> arrCategory = new ArrayList<>();
    private List<SubCategory> arrSubCategory = new ArrayList<>();

    private DragSortListView lstDragExpense, lstDragIncome;

    private DragListAdapter adapterDragIncomeCategory, adapterDragExpenseCategory;

    private AlertDialog dialogDelete, dialogAlret;

    private DbAdapter db;

    /**
     * Ids read from the launching intent, with -1 meaning none. The expandable adapter highlights
     * the matching row once and then resets them to -1, so the highlight plays only once.
     */
    private long selectedCategoryId = -1;
    private long selectedSubCategoryId = -1;
    private int selectedType = -1;

    /**
     * Only one row menu exists at a time. ShowListMenu dismisses an open one before it builds a
     * new one.
     */
    private ListPopupWindow popupwindow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mcontext = this;
        mactivity = this;

        // Phones and small tablets are locked to portrait before the layout is set. Large tablets
        // keep the default orientation behaviour.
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

        setContentView(R.layout.activity_act__categories__tablet);


        if (ModeDevice == MODE_TABLET) {
            getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.Form_Background)));
        }

        // Optional extras name a category, a subcategory and a type to highlight. Keys that are
        // absent leave the fields at -1.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (getIntent().hasExtra(__Key_CategoryID)) {
                selectedCategoryId = extras.getLong(__Key_CategoryID);
            }

            if (getIntent().hasExtra(__Key_SubCategoryID)) {
                selectedSubCategoryId = extras.getLong(__Key_SubCategoryID);
            }

            if (getIntent().hasExtra(__Key_Category_Type)) {
                selectedType = extras.getInt(__Key_Category_Type);
            }
        }


        // Must run before the search listener and RefreshView are set up, because both use the
        // views and db that initilise assigns.
        initilise();

        txt_search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change to the text reloads both types from the database with the new
                // phrase. Clearing the field gives an empty phrase and the unfiltered lists.
                searchPhrase = s.toString();
                RefreshView(OUTCOME_TYPE);
                RefreshView(INCOME_TYPE);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Replaces the action bar title with an inflated view. The weight of 1 and MATCH_PARENT
        // let it span the bar.
        if (getSupportActionBar() != null) {

            getSupportActionBar().setDisplayShowCustomEnabled(true);

            LayoutInflater li = getLayoutInflater();
            View v = li.inflate(R.layout.actionbar_title, null);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
            v.setLayoutParams(param);
            TextView txtTitle = (TextView) v.findViewById(R.id.actionbar_title);
            txtTitle.setText(getString(R.string.PageTitle_Categories));
            txtTitle.setTextSize(19);
            txtTitle.setTypeface(font_yekan);
            getSupportActionBar().setCustomView(v);
        }

        // Applies the stored sort mode before any data is loaded. The adapters are still null
        // here, so only visibility changes.
        ShowDragListView(SortList);

        RefreshView(OUTCOME_TYPE);
        RefreshView(INCOME_TYPE);

        // The first-run prompt on imgIncome is shown once. Its flag is set before the prompt
        // appears, so closing the prompt early does not bring it back.
        if (!getTapTargetAddCategoryTablet()) {
            setTapTargetAddCategoryTablet(true);
            PresentCategoryShowCase(imgIncome, R.string.str_ShowCase_Material_Content_Category, R.string.str_ShowCase_Material_Title_Category,
                    0, SHOWCASE_ID_Category_Add, true);
        }

        lstExpandExpense.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

                // Records the tapped group and marks no child with -1. A group id of -2 returns
                // false so the list handles the click itself and shows no menu. Every other group
                // returns true, which consumes the click; the arrow in HolderGroup toggles
                // expansion instead.
                CategoryType = OUTCOME_TYPE;
                CategoryId = arrExpenseCategory.get(groupPosition).getId();
                LastPositionChildExpense = -1;
                LastPositionGroupExpense = groupPosition;
                if (CategoryId == -2)
                    return false;

                TextView txtName = (TextView) v.findViewById(R.id.tvCategoryName);
                LinearLayout llRowItem = (LinearLayout) v.findViewById(R.id.llRowItem);
                ShowListMenu(txtName, groupPosition, -1, OUTCOME_TYPE, llRowItem);

                return true;
            }
        });

        lstExpandExpense.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                        int childPosition, long id) {
                // Child taps set IsSubCategoryExpense and store the child's id in CategoryId
                // before the menu opens. Returning false leaves the list's default child handling
                // in place.
                LastPositionChildExpense = childPosition;
                LastPositionGroupExpense = groupPosition;
                CategoryType = OUTCOME_TYPE;
                IsSubCategoryExpense = true;
                CategoryId = arrExpenseCategory.get(groupPosition).getItems().get(childPosition).getId();

                TextView txtName = (TextView) v.findViewById(R.id.tvCategoryName);
                LinearLayout llRowItem = (LinearLayout) v.findViewById(R.id.llRowItem);
                ShowListMenu(txtName, groupPosition, childPosition, OUTCOME_TYPE, llRowItem);

                return false;
            }
        });

        lstExpandIncome.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Same as the expense group handler, but there is no check for the -2 id here, so
                // every income group opens the menu.
                CategoryType = INCOME_TYPE;
                CategoryId = arrIncomeCategory.get(groupPosition).getId();
                LastPositionChildIncome = -1;
                LastPositionGroupIncome = groupPosition;

                TextView txtName = (TextView) v.findViewById(R.id.tvCategoryName);
                LinearLayout llRowItem = (LinearLayout) v.findViewById(R.id.llRowItem);
                ShowListMenu(txtName, groupPosition, -1, INCOME_TYPE, llRowItem);

                return true;
            }
        });

        lstExpandIncome.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
                                        long id) {
                // Mirrors the expense child handler for the income list.
                LastPositionChildIncome = childPosition;
                LastPositionGroupIncome = groupPosition;

                CategoryType = INCOME_TYPE;
                IsSubCategoryIncome = true;
                CategoryId = arrIncomeCategory.get(groupPosition).getItems().get(childPosition).getId();

                TextView txtName = (TextView) v.findViewById(R.id.tvCategoryName);
                LinearLayout llRowItem = (LinearLayout) v.findViewById(R.id.llRowItem);
                ShowListMenu(txtName, groupPosition, childPosition, INCOME_TYPE, llRowItem);

                return false;
            }
        });

        lstDragIncome.setDropListener(new DragSortListView.DropListener() {


            @Override
            public void drop(int from, int to) {
                // remove and insert change the adapter's backing list, which is arrIncomeCategory
                // itself. SortPositionArrayCategory therefore sees the new order. For example,
                // dropping from 0 to 2 in [A,B,C,D]: removing A gives [B,C,D], and inserting at 2
                // gives [B,C,A,D].
                if (from != to) {
                    GroupCategory item = adapterDragIncomeCategory.getItem(from);
                    adapterDragIncomeCategory.remove(item);
                    adapterDragIncomeCategory.insert(item, to);

                    SortPositionArrayCategory(INCOME_TYPE);
                }

            }
        });

        lstDragExpense.setDropListener(new DragSortListView.DropListener() {


            @Override
            public void drop(int from, int to) {
                // Same reorder for the expense drag list, writing through to arrExpenseCategory.
                if (from != to) {
                    GroupCategory item = adapterDragExpenseCategory.getItem(from);
                    adapterDragExpenseCategory.remove(item);
                    adapterDragExpenseCategory.insert(item, to);

                    SortPositionArrayCategory(OUTCOME_TYPE);
                }

            }
        });

        btnAddExpense.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // CategoryType tells onActivityResult which list to reload. LastClick tells
                // BroadcastIntent to measure this button after a rotation.
                CategoryType = OUTCOME_TYPE;
                LastClick = ClickAddCategoryExpense;

                final int[] location = new int[2];
                location[0] = ServiceTools.getRelativeLeft(btnAddExpense);
                location[1] = ServiceTools.getRelativeTop(btnAddExpense);

                // Keys 1 to 4 carry the button's left, top, width and height. The left and top
                // come from ServiceTools and are sent to the new activity under
                // __Key_hashmap_custom_layout.
                HashMap<Integer, Integer> map = new HashMap<>();
                map.put(1, location[0]);
                map.put(2, location[1]);
                map.put(3, btnAddExpense.getWidth());
                map.put(4, btnAddExpense.getHeight());

                // Mode_New with OUTCOME_TYPE asks for a new expense category. The request code
                // makes a result of 1 reload the expense list.
                Intent intent = new Intent(getApplicationContext(), Act_Add_Category.class);
                intent.putExtra(__Key_Mode, Mode_New);
                intent.putExtra(__Key_Category_Type, OUTCOME_TYPE);
                intent.putExtra(__Key_hashmap_custom_layout, map);
                intent.putExtra(__Key_TRANSPARENT, true);
                intent.putExtra(__Key_First_popup_Activity, true);
                startActivityForResult(intent, ADD_CATEGORY_REQUEST_CODE);
                setPendingTransition(type_start_anim_fade);

            }
        });

        btnAddIncome.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Mirror of the expense add button for income categories, with the same map layout
                // and request code.
                CategoryType = INCOME_TYPE;
                LastClick = ClickAddCategoryIncome;

                final int[] location = new int[2];
                location[0] = ServiceTools.getRelativeLeft(btnAddIncome);
                location[1] = ServiceTools.getRelativeTop(btnAddIncome);

                HashMap<Integer, Integer> map = new HashMap<>();
                map.put(1, location[0]);
                map.put(2, location[1]);
                map.put(3, btnAddIncome.getWidth());
                map.put(4, btnAddIncome.getHeight());

                Intent intent = new Intent(getApplicationContext(), Act_Add_Category.class);
                intent.putExtra(__Key_Mode, Mode_New);
                intent.putExtra(__Key_Category_Type, INCOME_TYPE);
                intent.putExtra(__Key_hashmap_custom_layout, map);
                intent.putExtra(__Key_TRANSPARENT, true);
                intent.putExtra(__Key_First_popup_Activity, true);
                startActivityForResult(intent, ADD_CATEGORY_REQUEST_CODE);
                setPendingTransition(type_start_anim_fade);

            }
        });

    }

    /**
     * Finds the group whose id is selectedCategoryId and scrolls to an offset built from it. The
     * offset is the group index plus the child count of the first group. If a subcategory is also
     * selected, the group is expanded and the child index plus 2 is added. For example, index 3, a
     * first group with 2 children and the subcategory at child 1 give 3+2+1+2 = 8. If the
     * subcategory is not found, the offset stays at index plus that child count.
     */
    public void smoothToExpandedList(final List<GroupCategory> list, final AnimatedExpandableListView listView) {
        if (selectedCategoryId != -1) {
            int index = -1;
            int scroll_index = -1;
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getId() == selectedCategoryId) {
                    index = i;
                    break;
                }
            }
            if (index != -1) {
                // list.get(0) is reached only when a match was found, so the list is not empty
                // here.
                scroll_index = index + list.get(0).getItems().size();
                if (selectedSubCategoryId != -1) {

                    listView.expandGroup(index);
                    List<Category> categories = list.get(index).getItems();
                    for (int i = 0; i < categories.size(); i++) {
                        if (categories.get(i).getId() == selectedSubCategoryId) {
                            scroll_index = scroll_index + i + 2;
                            break;
                        }
                    }


                }
                final int finalScroll_index = scroll_index;
                // Posting the scroll lets it run after the list has laid out, including the
                // expansion just requested.
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        listView.smoothScrollToPosition(finalScroll_index);
                    }
                });

            }
        }

    }


    MaterialTapTargetPrompt accountnew;

    /**
     * Builds and shows a full-screen tap-target prompt on view, with the title and content text
     * taken from the string resources. The delay and id arguments are not read in this method.
     */
    private void PresentCategoryShowCase(View view,
                                         int showCaseContentResId,
                                         int showCaseTitleResId,
                                         int delayTime,
                                         String SHOWCASE_ID,
                                         boolean CancelOnTouchOutside) {

        accountnew = new MaterialTapTargetPrompt.Builder(this)
                .setTarget(view)
                .setPrimaryText(getResources().getString(showCaseTitleResId))
                .setSecondaryText(getResources().getString(showCaseContentResId))
                .setIdleAnimationEnabled(false)
                .setSecondaryTextColour(getResources().getColor(R.color.white))
                .setPrimaryTextTypeface(BaseActivity.font_yekan)
                .setSecondaryTextTypeface(BaseActivity.font_yekan)
                .setPromptBackground(new FullscreenPromptBackground())
                .setBackgroundColour(getResources().getColor(R.color.materialShowCase_MskColor))
                .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
                    @Override
                    public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {
                        // When the listener reports state 3, the prompt is dismissed and the field
                        // is cleared, so the prompt is not kept after that state.
                        if (state == 3) {
                            accountnew.dismiss();
                            accountnew = null;
                        }
                    }

                })
                .create();
        accountnew.show();

    }

    private void initilise() {
        txt_search = (EditText) findViewById(R.id.txt_search);
        txt_search.setTypeface(font_yekan);

        tvLabel1 = (TextView) findViewById(R.id.tvLabel1);
        tvLabel2 = (TextView) findViewById(R.id.tvLabel2);

        btnAddExpense = (ImageView) findViewById(R.id.btnAddExpense);
        btnAddIncome = (ImageView) findViewById(R.id.btnAddIncome);
        imgIncome = (ImageView) findViewById(R.id.imgincome);

        lstExpandExpense = (AnimatedExpandableListView) findViewById(R.id.lstExpandCategoryExpense);
        lstExpandIncome = (AnimatedExpandableListView) findViewById(R.id.lstExpandCategoryIncome);

        lstDragExpense = (DragSortListView) findViewById(R.id.lstDragCategoryExpense);
        lstDragIncome = (DragSortListView) findViewById(R.id.lstDragCategoryIncome);

        tvLabel1.setTypeface(font_yekan);
        tvLabel2.setTypeface(font_yekan);

        // The adapter is created only once, so calling this again reuses the same DbAdapter.
        if (db == null)
            db = new DbAdapter(mcontext);

    }

    /**
     * Reloads one type, OUTCOME_TYPE or INCOME_TYPE, from the database under the current search
     * phrase. It then rebinds that type's adapters, which collapses all groups. After an edit, it
     * also sets the LastPosition fields to the edited item's index in the new list.
     */
    private void RefreshView(int Type) {
        arrCategory.clear();
        arrSubCategory.clear();
        db.open();
        // Unfiltered, non-archived categories of this type. They are used only to find the parents
        // of matching subcategories.
        List<Category> _arrCategory = db.GetAllCategories(Type, IS_NOT_Archive);
        arrCategory = db.SearchCategories(Type, IS_NOT_Archive, searchPhrase);
        // The subcategory search does not take a type. A match adds a parent only if that parent
        // is in this type's list, and FillArrayCategory attaches children only to parents that are
        // present.
        arrSubCategory = db.SearchSubCategories(IS_NOT_Archive, searchPhrase);
        // The set merges categories that match by name with parents added for matching children.
        // Duplicates are removed according to Category's equals and hashCode.
        Set<Category> categorySet = new HashSet<Category>(arrCategory);

        // With a phrase, a category whose own name does not match still appears when one of its
        // subcategories does. Under a search, the group order then follows HashSet iteration
        // rather than the order the query returned.
        if (searchPhrase != null && !TextUtils.isEmpty(searchPhrase)) {
            for (int i = 0; i < arrSubCategory.size(); i++) {
                for (Category category : _arrCategory) {
                    if (arrSubCategory.get(i).getParent_Id() == category.getId()) {
                        categorySet.add(category);
                    }
                }

                // Each outer pass rebuilds arrCategory from the set, so after the last pass it
                // holds the union. With no subcategory matches the loop does not run, and
                // arrCategory stays the plain category search result.
                arrCategory.clear();
                arrCategory.addAll(categorySet);

            }
        }


        // Closed here because FillArrayCategory opens and closes the adapter itself.
        db.close();

        if (Type == OUTCOME_TYPE) {
            arrExpenseCategory = new ArrayList<GroupCategory>();
            arrExpenseCategory = FillArrayCategory(arrCategory, arrSubCategory);
            // New adapters are made over the new list on every refresh, so expansion state is not
            // carried over.
            setAdapterCategory(Type);
            // An edit can move the item within the rebuilt list, so its new index is looked up by
            // CategoryId. For a group that is found, the child position becomes 0. If it is not
            // found, both positions fall back to 0.
            if (IsClickEdit) {
                if (IsSubCategoryExpense == false) {
                    boolean find = false;
                    for (int i = 0; i < arrExpenseCategory.size(); i++) {
                        if (arrExpenseCategory.get(i).getId() == CategoryId) {
                            LastPositionGroupExpense = i;
                            LastPositionChildExpense = 0;
                            find = true;
                            break;
                        }
                    }

                    if (!find) {
                        LastPositionGroupExpense = 0;
                        LastPositionChildExpense = 0;
                    }
                } else {
                    // Scans every child of every group. A child matching CategoryId sets the
                    // positions. A child matching the launch subcategory also sets them, and stops
                    // the inner loop once CategoryId has been found. Without a launch subcategory,
                    // the first CategoryId match stops the inner loop.
                    boolean find = false;
                    for (int i = 0; i < arrExpenseCategory.size(); i++) {
                        for (int j = 0; j < arrExpenseCategory.get(i).getItems().size(); j++) {

                            if (arrExpenseCategory.get(i).getItems().get(j).getId() == CategoryId) {
                                if (IsSubCategoryExpense) {
                                    LastPositionGroupExpense = i;
                                    LastPositionChildExpense = j;
                                    if (selectedSubCategoryId == -1) {
                                        find = true;
                                        break;
                                    } else
                                        find = true;
                                }

                            }

                            if (selectedSubCategoryId == arrExpenseCategory.get(i).getItems().get(j).getId()) {
                                LastPositionGroupExpense = i;
                                LastPositionChildExpense = j;
                                if (find)
                                    break;
                            }
                        }
                    }

                    // Falls back to the first group and child only when nothing matched and no
                    // launch subcategory was given.
                    if (!find && selectedSubCategoryId == -1) {
                        LastPositionGroupExpense = 0;
                        LastPositionChildExpense = 0;
                    }

                    IsClickEdit = false;
                }

                // Cleared on both branches, so the lookup runs once per edit.
                IsClickEdit = false;
            }

        } else if (Type == INCOME_TYPE) {
            // Income path: same rebuild and rebind. Here a subcategory edit matches only on
            // CategoryId, and any miss falls back to group 0, child 0.
            arrIncomeCategory = new ArrayList<GroupCategory>();
            arrIncomeCategory = FillArrayCategory(arrCategory, arrSubCategory);
            setAdapterCategory(Type);
            Boolean find = false;
            if (IsClickEdit) {
                if (IsSubCategoryIncome == false) {
                    Boolean find1 = false;
                    for (int i = 0; i < arrIncomeCategory.size(); i++) {
                        if (arrIncomeCategory.get(i).getId() == CategoryId) {
                            LastPositionGroupIncome = i;
                            LastPositionChildIncome = 0;
                            find1 = true;
                            break;
                        }
                    }

                    if (!find1) {
                        LastPositionGroupIncome = 0;
                        LastPositionChildIncome = 0;
                    }

                } else {
                    for (int i = 0; i < arrIncomeCategory.size(); i++) {

                        for (int j = 0; j < arrIncomeCategory.get(i).getItems().size(); j++) {

                            if (arrIncomeCategory.get(i).getItems().get(j).getId() == CategoryId) {
                                LastPositionGroupIncome = i;
                                LastPositionChildIncome = j;
                                find = true;
                                break;
                            }

                        }
                    }

                    if (!find) {
                        LastPositionGroupIncome = 0;
                        LastPositionChildIncome = 0;
                    }

                    IsClickEdit = false;

                }

                IsClickEdit = false;
            }
        }
    }

    /**
     * Expands each group index from 0 to the adapter's group count minus one.
     */
    private void expandAll(ExpandListAdapter lstExpandAdapter, AnimatedExpandableListView lstExpand) {
        int count = lstExpandAdapter.getGroupCount();
        for (int i = 0; i < count; i++) {
            lstExpand.expandGroup(i);
        }
    }

    /**
     * Collapses each group by index. The expandable list keeps expansion by position, so this
     * resets it after a new adapter is set.
     */
    private void collapse(ExpandListAdapter lstExpandAdapter, AnimatedExpandableListView lstExpand) {
        int count = lstExpandAdapter.getGroupCount();
        for (int i = 0; i < count; i++) {
            lstExpand.collapseGroup(i);
        }
    }

    /**
     * Both adapters of a type are built on the same list. The expandable list is collapsed right
     * after setAdapter, so every group starts closed.
     */
    private void setAdapterCategory(int Type) {
        if (Type == OUTCOME_TYPE) {
            adapterExpenseCategory = new ExpandListAdapter(mcontext, arrExpenseCategory, Type);
            lstExpandExpense.setAdapter(adapterExpenseCategory);
            collapse(adapterExpenseCategory, lstExpandExpense);
            adapterDragExpenseCategory = new DragListAdapter(mactivity, R.layout.lst_category_row, arrExpenseCategory);
            lstDragExpense.setAdapter(adapterDragExpenseCategory);
        } else if (Type == INCOME_TYPE) {
            adapterIncomeCategory = new ExpandListAdapter(mcontext, arrIncomeCategory, Type);
            lstExpandIncome.setAdapter(adapterIncomeCategory);
            collapse(adapterIncomeCategory, lstExpandIncome);
            adapterDragIncomeCategory = new DragListAdapter(mactivity, R.layout.lst_category_row, arrIncomeCategory);
            lstDragIncome.setAdapter(adapterDragIncomeCategory);
        }


    }

    /**
     * Builds one GroupCategory per category and attaches as children the subcategories whose
     * parent id equals it, in the order of _allsubcat. A category with no matching subcategory
     * gets an empty child list, which hides its arrow in HolderGroup. The work is categories times
     * subcategories comparisons.
     */
    private List<GroupCategory> FillArrayCategory(List<Category> _arrCategory, List<SubCategory> _allsubcat) {
        List<GroupCategory> result = new ArrayList<>();
        db.open();

        for (int i = 0; i < _arrCategory.size(); i++) {
            GroupCategory category = new GroupCategory();
            category.setId(_arrCategory.get(i).getId());
            category.setColor(_arrCategory.get(i).getColor());
            category.setName(_arrCategory.get(i).getName());
            category.setPosition(_arrCategory.get(i).getPosition());
            // Type_H_D keeps the category's own type from the database, while Type marks the row
            // as a group with IS_CAT. SortPositionArrayCategory writes Type_H_D back as the
            // category type.
            category.setType_H_D(_arrCategory.get(i).getType());
            // Runs after the stored position is copied, so each group's position is its index in
            // this list.
            category.setPosition(i);
            category.setType(IS_CAT);

            ArrayList<Category> arraychild = new ArrayList<>();

            for (int j = 0; j < _allsubcat.size(); j++) {

                if (_arrCategory.get(i).getId() == _allsubcat.get(j).getParent_Id()) {
                    Category subCategory = new Category();
                    subCategory.setId(_allsubcat.get(j).getId());
                    subCategory.setColor(_allsubcat.get(j).getColor());
                    subCategory.setName(_allsubcat.get(j).getName());
                    // Children are marked IS_SUBCAT. The menu actions use this mark to choose the
                    // subcategory table for archive and delete, and pass it to the editor.
                    subCategory.setType(IS_SUBCAT);
                    arraychild.add(subCategory);

                }
            }

            category.setItems(arraychild);
            result.add(category);
        }
        db.close();

        return result;

    }

    /**
     * Shows either the drag lists or the expandable lists. The adapters may be null on the first
     * call from onCreate, which is why they are checked.
     */
    private void ShowDragListView(boolean IsShowDragList) {

        if (IsShowDragList) {

            lstExpandExpense.setVisibility(View.GONE);
            lstExpandIncome.setVisibility(View.GONE);
            lstDragExpense.setVisibility(View.VISIBLE);
            lstDragIncome.setVisibility(View.VISIBLE);

        } else if (!IsShowDragList) {

            lstExpandExpense.setVisibility(View.VISIBLE);
            lstExpandIncome.setVisibility(View.VISIBLE);
            lstDragExpense.setVisibility(View.GONE);
            lstDragIncome.setVisibility(View.GONE);

            // On return to the expandable view, the adapters are told that the shared lists may
            // have been reordered by drops, and every group is collapsed.
            if (adapterIncomeCategory != null) {
                adapterIncomeCategory.notifyDataSetChanged();

                int count = adapterIncomeCategory.getGroupCount();
                for (int i = 0; i < count; i++) {
                    lstExpandIncome.collapseGroup(i);
                }
            }

            if (adapterExpenseCategory != null) {
                adapterExpenseCategory.notifyDataSetChanged();

                int count = adapterExpenseCategory.getGroupCount();
                for (int i = 0; i < count; i++) {
                    lstExpandExpense.collapseGroup(i);
                }
            }

        }

    }

    /**
     * Writes each group's list index as its position, one UpdateCategory per group. This persists
     * the order produced by the drop listener, which already rearranged the same list. While a
     * search filters the list, the shown groups share out their own stored positions instead, so
     * the hidden categories keep theirs.
     */
    private void SortPositionArrayCategory(int Type) {
        Category category;
        db.open();
        List<Integer> slots = new ArrayList<Integer>();
        // Slots are gathered only under a search. Each shown group's stored position is read from
        // the database with GetCategory.
        if (!TextUtils.isEmpty(searchPhrase))
            for (GroupCategory group : Type == OUTCOME_TYPE ? arrExpenseCategory : arrIncomeCategory)
                slots.add(db.GetCategory(group.getId()).getPosition());
        // Sorting gives the slots in ascending order, so the i-th group in its new order gets the
        // i-th smallest stored position. For example, stored positions 7, 2 and 5 become slots
        // [2,5,7], and the order [C,A,B] gets C=2, A=5, B=7. Without a search the list is empty
        // and sorting does nothing.
        Collections.sort(slots);
        if (Type == OUTCOME_TYPE) {
            for (int i = 0; i < arrExpenseCategory.size(); i++) {
                // Without a search, the positions become 0 to n-1 in list order. The Category
                // passed to UpdateCategory has only its id, name, position, color and type set.
                arrExpenseCategory.get(i).setPosition(TextUtils.isEmpty(searchPhrase) ? i : slots.get(i));
                category = new Category();
                category.setId(arrExpenseCategory.get(i).getId());
                category.setName(arrExpenseCategory.get(i).getName());
                category.setPosition(arrExpenseCategory.get(i).getPosition());
                category.setColor(arrExpenseCategory.get(i).getColor());
                category.setType(arrExpenseCategory.get(i).getType_H_D());
                db.UpdateCategory(category);
            }
        } else if (Type == INCOME_TYPE) {
            for (int i = 0; i < arrIncomeCategory.size(); i++) {
                // Income mirror of the expense loop, with the same slot rule.
                arrIncomeCategory.get(i).setPosition(TextUtils.isEmpty(searchPhrase) ? i : slots.get(i));
                category = new Category();
                category.setId(arrIncomeCategory.get(i).getId());
                category.setName(arrIncomeCategory.get(i).getName());
                category.setPosition(arrIncomeCategory.get(i).getPosition());
                category.setColor(arrIncomeCategory.get(i).getColor());
                category.setType(arrIncomeCategory.get(i).getType_H_D());
                db.UpdateCategory(category);
            }
        }

        db.close();

    }

    /**
     * Called when leaving through back or home. The fields are static, so without this the next
     * launch would open with the old sort mode, selection and orientation.
     */
    private void setDefaultValue() {
        SortList = false;
        IsSubCategoryExpense = false;
        IsSubCategoryIncome = false;
        IsClickEdit = false;
        LastPositionGroupIncome = 0;
        LastPositionChildIncome = -1;
        LastPositionGroupExpense = 0;
        LastPositionChildExpense = -1;
        State_Orientation_Screen = Dont_Orientation;
        LastClick = -1;
    }

    /**
     * Builds a three-item menu anchored to the row's name text. The order edit, delete, archive
     * must match the positions 0, 1 and 2 handled below and the icons in CustomMenuAdapter.
     * groupPosition and childPosition index the lists as they were when the row was tapped, with a
     * child of -1 meaning the group itself.
     */
    private void ShowListMenu(View anchor, final int groupPosition, final int childPosition, final int Type, final View viewChild) {
        List<String> arrMenu = new ArrayList<String>();

        arrMenu.add(getString(R.string.sm_edit));
        arrMenu.add(getString(R.string.sm_delete));
        arrMenu.add(getString(R.string.archive_str));

        if (popupwindow != null && popupwindow.isShowing()) {
            popupwindow.dismiss();
        }

        popupwindow = new ListPopupWindow(mactivity);

        CustomMenuAdapter adapter = new CustomMenuAdapter(mactivity, R.layout.item_custom_popup, arrMenu);
        popupwindow.setAdapter(adapter);
        popupwindow.setWidth(getConstant_popupListMenu(mcontext));
        popupwindow.setAnchorView(anchor);
        Drawable d = getResources().getDrawable(R.drawable.popupmenu);
        // The popup is shown, dismissed, given its background drawable, and shown again.
        popupwindow.show();
        popupwindow.dismiss();
        popupwindow.setBackgroundDrawable(d);
        popupwindow.show();
        popupwindow.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                if (position == 0) {
                    // Marks the pending edit so RefreshView finds the item after the editor
                    // returns. LastClick lets BroadcastIntent find this row after a rotation.
                    IsClickEdit = true;
                    if (Type == OUTCOME_TYPE) {
                        LastClick = ClickEditCategoryExpense;
                        LastPositionGroupExpense = groupPosition;
                        if (childPosition == -1) {
                            LastPositionChildExpense = -1;
                            IsSubCategoryExpense = false;
                        } else
                            IsSubCategoryExpense = true;
                    } else if (Type == INCOME_TYPE) {
                        LastClick = ClickEditCategoryIncome;
                        LastPositionGroupIncome = groupPosition;
                        if (childPosition == -1) {
                            LastPositionChildIncome = -1;
                            IsSubCategoryIncome = false;
                        } else
                            IsSubCategoryIncome = true;
                    }

                    // Keys 1 to 4 carry the tapped row's left, top, width and height, in the same
                    // layout the add buttons use.
                    final int[] location = new int[2];
                    location[0] = ServiceTools.getRelativeLeft(viewChild);
                    location[1] = ServiceTools.getRelativeTop(viewChild);

                    HashMap<Integer, Integer> map = new HashMap<>();
                    map.put(1, location[0]);
                    map.put(2, location[1]);
                    map.put(3, viewChild.getWidth());
                    map.put(4, viewChild.getHeight());


                    Intent editAddCategory = new Intent(getApplicationContext(), Act_Add_Category.class);
                    editAddCategory.putExtra(__Key_Mode, Mode_Edit);
                    // The id and row type (IS_CAT for a group, IS_SUBCAT for a child) are read
                    // from the current list at the tapped positions.
                    if (Type == OUTCOME_TYPE) {
                        if (childPosition == -1) {
                            editAddCategory.putExtra(__Key_Id, arrExpenseCategory.get(groupPosition).getId());
                            editAddCategory.putExtra(__Key_Category_Mode, arrExpenseCategory.get(groupPosition).getType());
                        } else {
                            editAddCategory.putExtra(__Key_Id, arrExpenseCategory.get(groupPosition).getItems().get(childPosition).getId());
                            editAddCategory.putExtra(__Key_Category_Mode, arrExpenseCategory.get(groupPosition).getItems().get(childPosition).getType());
                        }
                    } else if (Type == INCOME_TYPE) {
                        if (childPosition == -1) {
                            editAddCategory.putExtra(__Key_Id, arrIncomeCategory.get(groupPosition).getId());
                            editAddCategory.putExtra(__Key_Category_Mode, arrIncomeCategory.get(groupPosition).getType());
                        } else {
                            editAddCategory.putExtra(__Key_Id, arrIncomeCategory.get(groupPosition).getItems().get(childPosition).getId());
                            editAddCategory.putExtra(__Key_Category_Mode, arrIncomeCategory.get(groupPosition).getItems().get(childPosition).getType());
                        }
                    }

                    editAddCategory.putExtra(__Key_Category_Type, Type);
                    editAddCategory.putExtra(__Key_hashmap_custom_layout, map);
                    editAddCategory.putExtra(__Key_TRANSPARENT, true);
                    editAddCategory.putExtra(__Key_First_popup_Activity, true);
                    // Uses the same request code as add, so a result of 1 reloads CategoryType,
                    // which the row click handler set before opening this menu.
                    startActivityForResult(editAddCategory, ADD_CATEGORY_REQUEST_CODE);
                    setPendingTransition(type_start_anim_fade);

                    popupwindow.dismiss();

                }
                // Delete and archive open their own confirmation dialogs, and the menu closes
                // right away.
                if (position == 1) {
                    DialogDeleteCategory(groupPosition, childPosition, Type);
                    popupwindow.dismiss();
                }

                if (position == 2) {
                    DialogArchive(groupPosition, childPosition, Type);
                    popupwindow.dismiss();
                }
            }
        });

    }

    /**
     * Row adapter for the popup menu. Rows are recycled through Holder tags, and the icon is
     * chosen by position.
     */
    private class CustomMenuAdapter extends ArrayAdapter<String> {
        List<String> array;

        private CustomMenuAdapter(Activity Context, int text, List<String> array) {
            super(Context, text, array);
            this.array = array;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String rowItem = getItem(position);
            Holder holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_custom_popup, null);
                holder = new Holder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            holder.Populate(rowItem, position);

            return convertView;
        }

        class Holder {
            public ImageView imgItem;
            public TextView Label;

            public Holder(View v) {
                this.imgItem = (ImageView) v.findViewById(R.id.imgItem);
                this.Label = (TextView) v.findViewById(R.id.tvLabel);
                this.Label.setTypeface(font_yekan);
            }

            public void Populate(String item, int position) {
                this.Label.setText(item);
                // The icons follow the fixed order in ShowListMenu. Any position past 2 keeps
                // whatever icon the recycled view had.
                if (position == 0)
                    this.imgItem.setImageResource(R.drawable.ic_slidemenu_edit);
                if (position == 1)
                    this.imgItem.setImageResource(R.drawable.ic_slidemenu_delete);
                if (position == 2)
                    this.imgItem.setImageResource(R.drawable.archive_icon);
            }

        }
    }

    /**
     * Asks for confirmation, then marks the tapped group or child as archived. Positions are read
     * when OK is pressed, against the list as it is at that moment. RefreshView queries only
     * IS_NOT_Archive rows, so the archived item drops out of the list.
     */
    public void DialogArchive(final int groupPosition, final int childPosition, final int Type) {

        LayoutInflater li = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View v = li.inflate(R.layout.dialog_message, null);

        final TextView tvTitle = (TextView) v.findViewById(R.id.tvTitle);
        final TextView tvMessage = (TextView) v.findViewById(R.id.tvMessage);
        final Button btnOk = (Button) v.findViewById(R.id.btnOk);
        final Button btnCancel = (Button) v.findViewById(R.id.btnCancel);
        Drawable ok = getResources().getDrawable(R.drawable.img_btn_dlg_ok);
        Drawable cancel = getResources().getDrawable(R.drawable.img_btn_dlg_cancel);
        ok.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.default_galrebex_color), PorterDuff.Mode.SRC_IN));
        btnOk.setTextColor(getResources().getColor(R.color.default_galrebex_color));
        btnCancel.setTextColor(getResources().getColor(R.color.dark_gray_budget));
        btnOk.setCompoundDrawablesWithIntrinsicBounds(null, null, ok, null);
        btnCancel.setCompoundDrawablesWithIntrinsicBounds(null, null, cancel, null);

        tvMessage.setTypeface(font_yekan);
        tvTitle.setTypeface(font_yekan);
        btnOk.setTypeface(font_yekan);
        btnCancel.setTypeface(font_yekan);

        tvMessage.setText(R.string.ArchiveQuestion);
        tvTitle.setText(R.string.Message);

        // The dialog uses the alertDialog theme through a ContextThemeWrapper.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(Act_Categories_Tablet.this, R.style.alertDialog));
        builder.setView(v);
        final AlertDialog dialog = builder.create();

        // requestWindowFeature is called before show, because window features must be requested
        // before the dialog's content is created.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        dialog.show();

        // Only tablets get a fixed dialog width. It is applied after show, once the window exists.
        if (ModeDevice == MODE_TABLET) {
            int width = getWidth_Dialog(Act_Categories_Tablet.this);
            dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        dialog.setCanceledOnTouchOutside(true);

        dialog.setCancelable(true);

        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // db is created here if it is still null, so the OK button works even when
                // initilise did not create it.
                if (db == null) {
                    db = new DbAdapter(Act_Categories_Tablet.this);
                }
                db.open();


                long Id = -1;
                int mode = -1;

                if (Type == OUTCOME_TYPE) {

                    if (childPosition == -1) {
                        Id = arrExpenseCategory.get(groupPosition).getId();
                        mode = arrExpenseCategory.get(groupPosition).getType();
                    } else if (childPosition != -1) {
                        Id = arrExpenseCategory.get(groupPosition).getItems().get(childPosition).getId();
                        mode = arrExpenseCategory.get(groupPosition).getItems().get(childPosition).getType();
                    }

                } else if (Type == INCOME_TYPE) {

                    if (childPosition == -1) {
                        Id = arrIncomeCategory.get(groupPosition).getId();
                        mode = arrIncomeCategory.get(groupPosition).getType();
                    } else if (childPosition != -1) {
                        Id = arrIncomeCategory.get(groupPosition).getItems().get(childPosition).getId();
                        mode = arrIncomeCategory.get(groupPosition).getItems().get(childPosition).getType();
                    }

                }
                // IS_CAT rows are archived in the category table. Any other mode is treated as a
                // subcategory, read with GetSubCategory and written with UpdateSubCategory.
                if (mode == IS_CAT) {

                    Category category = db.GetCategory(Id);
                    category.setIsArchive(IS_Archive);
                    db.UpdateCategory(category);
                    RefreshView(Type);
                    dialog.dismiss();


                } else {

                    SubCategory category = db.GetSubCategory(Id);
                    category.setIsArchive(IS_Archive);
                    db.UpdateSubCategory(category);
                    RefreshView(Type);
                    dialog.dismiss();
                }
                // Reloads the list again after either branch, then closes the database and
                // dismisses the dialog.
                RefreshView(Type);
                db.close();

                dialog.dismiss();

            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.cancel();

            }
        });


    }

    /**
     * Builds the delete confirmation. The button listeners read the dialogDelete field when
     * clicked, and by then it holds the dialog created at the end of this method, so it is
     * assigned before the user can press anything.
     */
    private void DialogDeleteCategory(final int groupPosition, final int childPosition, final int Type) {
        dialogDelete = null;
        String Title = getString(R.string.Message);

        LayoutInflater li = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View v = li.inflate(R.layout.dialog_delete_warning, null);

        final LinearLayout ll = (LinearLayout) v.findViewById(R.id.llDialogMain);
        final TextView tvTitle = (TextView) v.findViewById(R.id.tvTitle);
        final TextView tvMessage = (TextView) v.findViewById(R.id.tvMessage);
        final Button btnOk = (Button) v.findViewById(R.id.btnOk);
        final Button btnCancel = (Button) v.findViewById(R.id.btnCancel);
        Drawable ok = mcontext.getResources().getDrawable(R.drawable.img_btn_dlg_ok);
        Drawable cancel = mcontext.getResources().getDrawable(R.drawable.img_btn_dlg_cancel);
        ok.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.default_galrebex_color), PorterDuff.Mode.SRC_IN));
        btnOk.setTextColor(getResources().getColor(R.color.default_galrebex_color));
        btnCancel.setTextColor(getResources().getColor(R.color.dark_gray_budget));
        btnOk.setTextColor(getResources().getColor(R.color.default_galrebex_color));
        btnOk.setCompoundDrawablesWithIntrinsicBounds(null, null, ok, null);
        btnCancel.setCompoundDrawablesWithIntrinsicBounds(null, null, cancel, null);
        tvTitle.setText(Title);

        tvMessage.setTypeface(font_yekan);
        tvTitle.setTypeface(font_yekan);
        btnOk.setTypeface(font_yekan);
        btnCancel.setTypeface(font_yekan);

        btnOk.setOnClickListener(new AdapterView.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Opened here and closed after the whole branch, so the budget check, the delete
                // and RefreshView's own open and close calls all happen in between.
                db.open();

                long Id = -1;
                int mode = -1;

                if (Type == OUTCOME_TYPE) {

                    if (childPosition == -1) {
                        Id = arrExpenseCategory.get(groupPosition).getId();
                        mode = arrExpenseCategory.get(groupPosition).getType();
                    } else if (childPosition != -1) {
                        Id = arrExpenseCategory.get(groupPosition).getItems().get(childPosition).getId();
                        mode = arrExpenseCategory.get(groupPosition).getItems().get(childPosition).getType();
                    }

                } else if (Type == INCOME_TYPE) {

                    if (childPosition == -1) {
                        Id = arrIncomeCategory.get(groupPosition).getId();
                        mode = arrIncomeCategory.get(groupPosition).getType();
                    } else if (childPosition != -1) {
                        Id = arrIncomeCategory.get(groupPosition).getItems().get(childPosition).getId();
                        mode = arrIncomeCategory.get(groupPosition).getItems().get(childPosition).getType();
                    }
                }

                if (mode == IS_CAT) {

                    // A category used in a budget is not deleted, and the budget alert is shown.
                    // If DeleteCategory returns false, the TYPE_ALERT_TRANSACTION message is
                    // shown. In both cases the confirmation is closed first.
                    if (!db.CheckUseCategoryInBudget(IS_CAT, Id)) {

                        Boolean result = db.DeleteCategory(Id);
                        if (result) {

                            if (Type == OUTCOME_TYPE) {

                                // After a group is deleted, the selection goes back to the first
                                // group with no child, because the old index may no longer exist.
                                LastPositionGroupExpense = 0;
                                LastPositionChildExpense = -1;

                            } else if (Type == INCOME_TYPE) {

                                LastPositionGroupIncome = 0;
                                LastPositionChildIncome = -1;
                            }

                            RefreshView(Type);

                        } else {
                            dialogDelete.dismiss();
                            DialogAlertCategory(TYPE_ALERT_TRANSACTION);
                        }

                    } else {
                        dialogDelete.dismiss();
                        DialogAlertCategory(TYPE_ALERT_BUDGET);
                    }

                } else {

                    // Same checks for a subcategory, using IS_SUBCAT for the budget lookup.
                    if (!db.CheckUseCategoryInBudget(IS_SUBCAT, Id)) {

                        Boolean result = db.DeleteSubCategory(Id);
                        if (result) {

                            if (Type == OUTCOME_TYPE) {
                                // If the group had one child, which is the one just deleted, the
                                // child selection is cleared so later restores target the group.
                                // The group comes from LastPositionGroupExpense, which the tap
                                // that opened the menu set.
                                if (arrExpenseCategory.get(LastPositionGroupExpense).getItems().size() == 1) {
                                    LastPositionChildExpense = -1;

                                }
                            } else if (Type == INCOME_TYPE) {
                                if (arrIncomeCategory.get(LastPositionGroupIncome).getItems().size() == 1) {
                                    LastPositionChildIncome = -1;
                                }
                            }

                            RefreshView(Type);

                        } else {
                            dialogDelete.dismiss();
                            DialogAlertCategory(TYPE_ALERT_TRANSACTION);
                        }

                    } else {
                        dialogDelete.dismiss();
                        DialogAlertCategory(TYPE_ALERT_BUDGET);
                    }
                }

                db.close();

                dialogDelete.dismiss();
            }
        });

        btnCancel.setOnClickListener(new AdapterView.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialogDelete.dismiss();

            }
        });


        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(mcontext, R.style.alertDialog));
        builder.setView(v);
        dialogDelete = builder.create();
        dialogDelete.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Width is computed before show and applied afterwards, because the window layout can only
        // be set once the dialog has a window.
        int width = getWidth_Dialog(mcontext);
        dialogDelete.show();
        dialogDelete.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialogDelete.setCanceledOnTouchOutside(true);
        dialogDelete.setCancelable(true);

    }

    /**
     * Shows a one-button message. TYPE_ALERT_TRANSACTION and TYPE_ALERT_BUDGET each pick a text,
     * and any other value leaves the layout's default message.
     */
    private void DialogAlertCategory(int TypeOperation) {
        dialogAlret = null;
        String Title = getString(R.string.Message);

        LayoutInflater li = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View v = li.inflate(R.layout.dialog_alert, null);

        final LinearLayout ll = (LinearLayout) v.findViewById(R.id.llDialogMain);
        final TextView tvTitle = (TextView) v.findViewById(R.id.tvTitle);
        final TextView tvMessage = (TextView) v.findViewById(R.id.tvMessage);
        final Button btnOk = (Button) v.findViewById(R.id.btnOk);
        Drawable ok = mcontext.getResources().getDrawable(R.drawable.img_btn_dlg_ok);
        ok.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.default_galrebex_color), PorterDuff.Mode.SRC_IN));
        btnOk.setTextColor(getResources().getColor(R.color.default_galrebex_color));
        btnOk.setCompoundDrawablesWithIntrinsicBounds(null, null, ok, null);
        tvTitle.setText(Title);

        tvMessage.setTypeface(font_yekan);
        tvTitle.setTypeface(font_yekan);
        btnOk.setTypeface(font_yekan);

        if (TypeOperation == TYPE_ALERT_TRANSACTION) {

            tvTitle.setText(getString(R.string.str_title_message));
            tvMessage.setText(getString(R.string.MSG_ErrorDeleteCategory));
        } else if (TypeOperation == TYPE_ALERT_BUDGET) {
            tvTitle.setText(getString(R.string.str_title_message));
            tvMessage.setText(getString(R.string.str_message_error_budget));

        }

        // The listener reads dialogAlret when clicked, and it is assigned below before the dialog
        // is shown.
        btnOk.setOnClickListener(new AdapterView.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialogAlret.dismiss();

            }
        });


        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(mcontext, R.style.alertDialog));
        builder.setView(v);
        dialogAlret = builder.create();
        dialogAlret.requestWindowFeature(Window.FEATURE_NO_TITLE);

        int width = getWidth_Dialog(mcontext);
        dialogAlret.show();
        dialogAlret.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialogAlret.setCanceledOnTouchOutside(true);
        dialogAlret.setCancelable(true);

    }

    /**
     * After a one-second delay, measures the view that launched Act_Add_Category and sends its
     * bounds as a local "custom_layout" broadcast, with keys 1 to 4 as in the launch intent. The
     * delay gives the rotated layout time to settle before the view is measured. With LastClick at
     * -1, nothing is sent.
     */
    public void BroadcastIntent() {

        if (LastClick == ClickAddCategoryExpense) {
            btnAddExpense.postDelayed(new Runnable() {
                @Override
                public void run() {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            final int[] location = new int[2];
                            location[0] = ServiceTools.getRelativeLeft(btnAddExpense);
                            location[1] = ServiceTools.getRelativeTop(btnAddExpense);

                            HashMap<Integer, Integer> map = new HashMap<>();
                            map.put(1, location[0]);
                            map.put(2, location[1]);
                            map.put(3, btnAddExpense.getWidth());
                            map.put(4, btnAddExpense.getHeight());

                            Intent intent = new Intent();
                            intent.setAction("custom_layout");
                            intent.putExtra(__Key_hashmap_custom_layout, map);
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

                        }
                    });

                }
            }, 1000);
        }
        if (LastClick == ClickAddCategoryIncome) {

            btnAddIncome.postDelayed(new Runnable() {
                @Override
                public void run() {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            final int[] location = new int[2];
                            location[0] = ServiceTools.getRelativeLeft(btnAddIncome);
                            location[1] = ServiceTools.getRelativeTop(btnAddIncome);

                            HashMap<Integer, Integer> map = new HashMap<>();
                            map.put(1, location[0]);
                            map.put(2, location[1]);
                            map.put(3, btnAddIncome.getWidth());
                            map.put(4, btnAddIncome.getHeight());

                            Intent intent = new Intent();
                            intent.setAction("custom_layout");
                            intent.putExtra(__Key_hashmap_custom_layout, map);
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

                        }
                    });

                }
            }, 1000);

        }
        // For edits, the row view is found again from the stored group and child positions. A
        // child row is used when IsSubCategoryExpense is set, otherwise the group row. Nothing is
        // sent if the view or its llRowItem cannot be found.
        if (LastClick == ClickEditCategoryExpense) {

            lstExpandExpense.postDelayed(new Runnable() {
                @Override
                public void run() {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            View viewChild;
                            if (IsSubCategoryExpense) {
                                viewChild = ServiceTools.getChildViewExpand(lstExpandExpense, LastPositionGroupExpense, LastPositionChildExpense);
                            } else {
                                viewChild = ServiceTools.getGroupViewExpand(lstExpandExpense, LastPositionGroupExpense);
                            }
                            if (viewChild != null) {

                                LinearLayout llRowItem = (LinearLayout) viewChild.findViewById(R.id.llRowItem);
                                if (llRowItem != null) {
                                    final int[] location = new int[2];
                                    location[0] = ServiceTools.getRelativeLeft(llRowItem);
                                    location[1] = ServiceTools.getRelativeTop(llRowItem);

                                    HashMap<Integer, Integer> map = new HashMap<>();
                                    map.put(1, location[0]);
                                    map.put(2, location[1]);
                                    map.put(3, llRowItem.getWidth());
                                    map.put(4, llRowItem.getHeight());

                                    Intent intent = new Intent();
                                    intent.setAction("custom_layout");
                                    intent.putExtra(__Key_hashmap_custom_layout, map);
                                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                                }
                            }

                        }
                    });

                }
            }, 1000);
        }
        // Income mirror of the edit branch, using lstExpandIncome and the income positions.
        if (LastClick == ClickEditCategoryIncome) {

            lstExpandIncome.postDelayed(new Runnable() {
                @Override
                public void run() {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            View viewChild;
                            if (IsSubCategoryIncome) {
                                viewChild = ServiceTools.getChildViewExpand(lstExpandIncome, LastPositionGroupIncome, LastPositionChildIncome);
                            } else {
                                viewChild = ServiceTools.getGroupViewExpand(lstExpandIncome, LastPositionGroupIncome);
                            }
                            if (viewChild != null) {

                                LinearLayout llRowItem = (LinearLayout) viewChild.findViewById(R.id.llRowItem);
                                if (llRowItem != null) {
                                    final int[] location = new int[2];
                                    location[0] = ServiceTools.getRelativeLeft(llRowItem);
                                    location[1] = ServiceTools.getRelativeTop(llRowItem);

                                    HashMap<Integer, Integer> map = new HashMap<>();
                                    map.put(1, location[0]);
                                    map.put(2, location[1]);
                                    map.put(3, llRowItem.getWidth());
                                    map.put(4, llRowItem.getHeight());

                                    Intent intent = new Intent();
                                    intent.setAction("custom_layout");
                                    intent.putExtra(__Key_hashmap_custom_layout, map);
                                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                                }
                            }

                        }
                    });

                }
            }, 1000);
        }
    }

    /**
     * Restores the last selection in each list. A child index of -1 selects the group, otherwise
     * the child is selected.
     */
    public void ChangConfig() {

        if (LastPositionChildExpense != -1)
            lstExpandExpense.setSelectedChild(LastPositionGroupExpense, LastPositionChildExpense, true);
        else
            lstExpandExpense.setSelectedGroup(LastPositionGroupExpense);

        if (LastPositionChildIncome != -1)
            lstExpandIncome.setSelectedChild(LastPositionGroupIncome, LastPositionChildIncome, true);
        else
            lstExpandIncome.setSelectedGroup(LastPositionGroupIncome);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The first resume only records the orientation. Later resumes compare against it, send
        // the bounds broadcast if it changed, and store the new value.
        if (State_Orientation_Screen == Dont_Orientation) {
            State_Orientation_Screen = ServiceTools.getscrOrientation(getApplicationContext(), mactivity);
        } else {
            if (ServiceTools.getscrOrientation(getApplicationContext(), mactivity) != State_Orientation_Screen) {
                BroadcastIntent();
                State_Orientation_Screen = ServiceTools.getscrOrientation(getApplicationContext(), mactivity);
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {

            // Literal 1 matches ADD_CATEGORY_REQUEST_CODE for both add and edit. Only result code
            // 1 triggers a reload, and only of the list named by CategoryType.
            case 1:

                if (resultCode == 1) {
                    RefreshView(CategoryType);
                }
                break;

        }

    }


    /**
     * Feeds the AnimatedExpandableListView from a GroupCategory list that is shared with the drag
     * adapter, with subcategories as children. Group and child ids are their positions. It also
     * plays the one-time highlight for the row named by the launch intent.
     */
    private class ExpandListAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {

        List<GroupCategory> arrCategory;
        Context context;
        LayoutInflater inflater;
        int Type;

        public ExpandListAdapter(Context context, List<GroupCategory> arrCategory, int Type) {
            this.context = context;
            this.arrCategory = arrCategory;
            inflater = LayoutInflater.from(context);
            this.Type = Type;

        }


        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return arrCategory.get(groupPosition).getItems().get(childPosition);
        }

        @Override
        public View getRealChildView(int groupPosition, int childPosition,
                                     boolean isLastChild, View convertView, ViewGroup parent) {

            final Category child = (Category) getChild(groupPosition, childPosition);

            final HolderChild holderChild;

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.lst_sub_category_row, null);
                holderChild = new HolderChild(convertView);
                convertView.setTag(holderChild);
            } else {
                holderChild = (HolderChild) convertView.getTag();
            }

            holderChild.Populate(child);

            // Highlights the child that matches both launch ids, then clears both ids so it
            // happens only once. The animation is posted so it runs after the view is attached.
            if (selectedCategoryId == ((GroupCategory) getGroup(groupPosition)).getId() && selectedSubCategoryId == child.getId()) {
                selectedCategoryId = -1;
                selectedSubCategoryId = -1;
                final View finalConvertView = convertView;
                convertView.post(new Runnable() {
                    @Override
                    public void run() {
                        Utils.startAnimationChangeColor(finalConvertView.findViewById(R.id.llRowItem), -1, getResources().getColor(R.color.default_galrebex_color));
                    }
                });
            }


            return convertView;
        }

        @Override
        public int getRealChildrenCount(int groupPosition) {
            return this.arrCategory.get(groupPosition).getItems().size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return this.arrCategory.get(groupPosition);
        }


        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {

            final GroupCategory category = (GroupCategory) getGroup(groupPosition);
            final HolderGroup holderGroup;

            if (convertView == null) {
                LayoutInflater infalInflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = infalInflater.inflate(R.layout.lst_category_row, null);

                holderGroup = new HolderGroup(convertView);

                convertView.setTag(holderGroup);
            } else {
                holderGroup = (HolderGroup) convertView.getTag();
            }

            holderGroup.Populate(category, groupPosition, isExpanded);

            // Highlights a group only when no subcategory was requested. Only the category id is
            // cleared.
            if (selectedCategoryId == category.getId() && selectedSubCategoryId == -1) {
                selectedCategoryId = -1;
                Utils.startAnimationChangeColor(convertView.findViewById(R.id.llRowItem), Color.parseColor("#f7f6f2"), getResources().getColor(R.color.default_galrebex_color));
            }


            return convertView;
        }


        @Override
        public int getGroupCount() {
            return this.arrCategory.size();
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        private class HolderChild {
            TextView tvName;
            ImageView imgColorPanel;

            public HolderChild(View v) {
                this.tvName = (TextView) v.findViewById(R.id.tvCategoryName);
                this.imgColorPanel = (ImageView) v.findViewById(R.id.imgColorPanel);
                this.tvName.setTypeface(font_yekan);
            }

            /**
             * Fills the color panel's background with the category color. The background must be a
             * GradientDrawable, or the cast throws.
             */
            public void Populate(Category cat) {
                this.tvName.setText(cat.getName());
                GradientDrawable bgShape = (GradientDrawable) this.imgColorPanel.getBackground();
                bgShape.setColor(Integer.valueOf(cat.getColor()));
            }

        }

        private class HolderGroup {

            private TextView tvName;
            private ImageView imgColorPanel, imgDragHandel, imgArrow;
            private LinearLayout llArrow;

            public HolderGroup(View v) {
                this.tvName = (TextView) v.findViewById(R.id.tvCategoryName);
                this.imgColorPanel = (ImageView) v.findViewById(R.id.imgColorPanel);
                this.imgDragHandel = (ImageView) v.findViewById(R.id.drag_handle);
                this.imgArrow = (ImageView) v.findViewById(R.id.imgArrow);
                this.llArrow = (LinearLayout) v.findViewById(R.id.llArrow);
                this.tvName.setTypeface(font_yekan);
                // Drag handles are hidden in the expandable rows. Only the drag list shows them.
                this.imgDragHandel.setVisibility(View.GONE);
            }

            public void Populate(final GroupCategory cat, final int position, boolean isExpanded) {
                this.tvName.setText(cat.getName());

                if (isExpanded)
                    this.imgArrow.setImageResource(R.drawable.ic_category_header_arrow_top);
                else
                    this.imgArrow.setImageResource(R.drawable.ic_category_header_arrow_bottom);

                // INVISIBLE keeps the arrow's space, so rows with and without children stay
                // aligned.
                if (cat.getItems().size() == 0)
                    this.imgArrow.setVisibility(View.INVISIBLE);
                else
                    this.imgArrow.setVisibility(View.VISIBLE);

                // The tags carry the group position, which the arrow click handler reads to expand
                // or collapse that group.
                this.imgArrow.setTag(position);
                this.llArrow.setTag(position);

                GradientDrawable bgShape = (GradientDrawable) this.imgColorPanel.getBackground();
                bgShape.setColor(Integer.valueOf(cat.getColor()));

                this.llArrow.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Toggling with the arrow also records this group as selected, with child
                        // 0.
                        if (Type == OUTCOME_TYPE) {
                            LastPositionGroupExpense = position;
                            LastPositionChildExpense = 0;
                            if (lstExpandExpense.isGroupExpanded((int) v.getTag()))
                                lstExpandExpense.collapseGroupWithAnimation((int) v.getTag());
                            else
                                lstExpandExpense.expandGroupWithAnimation((int) v.getTag());
                        } else if (Type == INCOME_TYPE) {
                            LastPositionGroupIncome = position;
                            LastPositionChildIncome = 0;
                            if (lstExpandIncome.isGroupExpanded((int) v.getTag()))
                                lstExpandIncome.collapseGroupWithAnimation((int) v.getTag());
                            else
                                lstExpandIncome.expandGroupWithAnimation((int) v.getTag());
                        }

                    }
                });


            }

        }

    }

    /**
     * Backs the drag list with the same GroupCategory list the expandable adapter uses. The drop
     * listeners' remove and insert calls reorder it in place.
     */
    private class DragListAdapter extends ArrayAdapter<GroupCategory> {

        private Activity mActivity;
        private List<GroupCategory> arrgroupCategory = new ArrayList<GroupCategory>();

        public DragListAdapter(Activity _activity, int txtViewResourceId,
                               List<GroupCategory> _categoryArray) {
            super(_activity, txtViewResourceId, _categoryArray);
            mActivity = _activity;
            arrgroupCategory = _categoryArray;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            GroupCategory rowItem = getItem(position);
            Holder holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.lst_category_drag_row, parent, false);
                holder = new Holder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            holder.Populate(rowItem);

            return convertView;
        }

        class Holder {

            private TextView tvName;
            private ImageView imgColorPanel, imgDragHandle, imgArrow;

            public Holder(View v) {
                this.tvName = (TextView) v.findViewById(R.id.tvCategoryName);
                this.imgColorPanel = (ImageView) v.findViewById(R.id.imgColorPanel);
                this.imgArrow = (ImageView) v.findViewById(R.id.imgArrow);
                this.imgDragHandle = (ImageView) v.findViewById(R.id.drag_handle);
                // In drag rows the arrow is hidden and the drag handle shown, the opposite of the
                // expandable rows.
                this.imgArrow.setVisibility(View.GONE);
                this.imgDragHandle.setVisibility(View.VISIBLE);
                this.tvName.setTypeface(font_yekan);
            }

            public void Populate(GroupCategory cat) {
                this.tvName.setText(cat.getName());
                GradientDrawable bgShape = (GradientDrawable) this.imgColorPanel.getBackground();
                bgShape.setColor(Integer.valueOf(cat.getColor()));
            }

        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // A single item with id 0, which onOptionsItemSelected treats as the sort toggle.
        MenuItem menuItem = menu.add(Menu.NONE, 0, Menu.NONE, R.string.Btn_Sort).setIcon(R.drawable.btn_selectable_order);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case 0:

                // Flips the static sort mode and swaps which pair of lists is visible.
                if (!SortList) {
                    SortList = true;
                    ShowDragListView(true);
                } else if (SortList) {
                    SortList = false;
                    ShowDragListView(false);
                }

                break;

            // Home closes the screen with the back animation and resets the static state for the
            // next launch.
            case android.R.id.home:
                finish();
                setPendingTransition(type_back_anim_left_to_right);
                setDefaultValue();

                break;
        }

        // Returns true for every item, including ids not handled above.
        return true;
    }

    @Override
    public void onBackPressed() {
        // Finishes with the back animation and resets the static state, the same as the home
        // button.
        super.onBackPressed();
        finish();
        setPendingTransition(type_back_anim_left_to_right);
        setDefaultValue();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // Dismissing here keeps an open dialog from outliving the activity's window.
        if (dialogAlret != null) {
            dialogAlret.dismiss();
        }
        if (dialogDelete != null) {
            dialogDelete.dismiss();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // After 500 ms, restores the selection and then calls BroadcastIntent, which waits another
        // second before measuring.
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
