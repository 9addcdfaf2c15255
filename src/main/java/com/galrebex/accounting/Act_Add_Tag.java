/*
 * Lets the user pick tags for the calling screen, create new tags and delete stored ones, then
 * hands the picks back to the caller. It keeps two lists: tags, the available tags loaded through
 * DbAdapter, and selectedTags, seeded from the "currentTags" extra. refreshView sorts both lists
 * by database id, rebuilds the two chip groups, and drops from the available list any tag whose
 * tag id is already selected. Chip taps move a tag between the lists, and the search box reloads
 * and filters the available list. activeDelete turns available chips into delete buttons that go
 * through one or two confirmation dialogs. Save and the bottom bar return selectedTags as
 * "selectedTags" with RESULT_OK.
 */
package com.galrebex.accounting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrebex.accounting.common.Tag;
import com.galrebex.accounting.reports.ReportUtils;
import com.galrebex.accounting.storage.DbAdapter;
import com.galrebex.accounting.widget.TagGroup;
import com.pchmn.materialchips.ChipView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

public class Act_Add_Tag extends BaseActivity {
    /**
     * Holds the add dialog currently shown; its OK and Cancel handlers dismiss it through this
     * field, so each dialogAddTag call replaces it.
     */
    public AlertDialog dialog_add_tag;
    public DbAdapter dba;
    /**
     * When true, available chips show a delete icon and a tap opens the delete dialog instead of
     * selecting the tag. It is flipped by the delete menu item or the tablet delete button, and
     * reset to false after each completed delete.
     */
    public boolean activeDelete = false;
    /**
     * Name of the calling screen, taken from the extras; when it equals "Act_Add_Backup", the add
     * and delete controls are hidden. If the extras exist but lack the key, it defaults to
     * "Act_add_Transaction".
     */
    String page;
    /**
     * Available tags with the selected ones removed; it is reassigned on each database reload, so
     * code must not keep an older reference to it.
     */
    List<Tag> tags = new ArrayList<>();
    /**
     * Replaced by the caller's "currentTags" list whenever the intent has extras; otherwise it
     * starts empty.
     */
    List<Tag> selectedTags = new ArrayList<>();
    private String searchPhrase;
    /**
     * Both mode fields are static, so they are shared by every instance and rewritten on each
     * onCreate from the isTablet and isSmallerTablet resources.
     */
    private static int ModeDevice = 1;
    private static int ModeTablet;
    /**
     * On tablets this is the dialog width from getWidth_Dialog, otherwise the width from
     * ReportUtils.getWidth.
     */
    private int width_dialog;
    TagGroup tag_layout, tag_layout_selected;
    TextView txt_separator;
    EditText txt_search;
    ImageButton btn_Save;
    AlertDialog ConfirmDeleteDialog, DeleteDialog;


    LinearLayout ll_empty_tag, llBottom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Extras are read before initTablet because initTablet checks page to hide the add and
        // delete buttons.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            page = bundle.getString("page", "Act_add_Transaction");
            selectedTags = bundle.getParcelableArrayList("currentTags");
        }

        // Phones and small tablets are locked to portrait, large tablets are not, and the lock is
        // skipped on the Android O API level.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            ModeDevice = MODE_PHONE;
        } else {
            ModeDevice = MODE_TABLET;
            if (!getResources().getBoolean(R.bool.isSmallerTablet)) {
                ModeTablet = LARGE_TABLET;
            } else {
                if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                ModeTablet = SMALL_TABLET;
            }
        }
        setContentView(R.layout.add_tag_act);

        // Only phones get the custom action bar title; on tablets initTablet hides the action bar
        // and the layout supplies its own header buttons.
        if (ModeDevice == MODE_PHONE) {
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            LayoutInflater inflater = (LayoutInflater) getLayoutInflater();
            View mActionBarView = inflater.inflate(R.layout.actionbar_title, null);
            mActionBarView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT, 1.0f
            ));
            TextView tvTitle = mActionBarView.findViewById(R.id.actionbar_title);
            tvTitle.setText(this.getString(R.string.str_tag_activity));
            tvTitle.setTextSize(16);
            tvTitle.setTypeface(font_yekan);
            getSupportActionBar().setCustomView(mActionBarView);
        }
        // initTablet must run after setContentView because it looks up btnBack, btn_add,
        // btn_delete and ll_settings in the inflated layout.
        initTablet();

        dba = new DbAdapter(this);

        // Views are bound before the first refreshView, which writes into tag_layout,
        // tag_layout_selected and ll_empty_tag.
        initView();

        dba.open();
        // The full stored list is loaded; refreshView then strips out the tags the caller already
        // selected.
        tags = dba.getTags();
        refreshView(tags);
        // The bottom bar and the save button both finish with the same result: selectedTags under
        // "selectedTags". The cast holds because selectedTags is always an ArrayList, either from
        // the field initializer or from getParcelableArrayList.
        llBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent returnIntent = new Intent();
                returnIntent.putParcelableArrayListExtra("selectedTags", (ArrayList<? extends Parcelable>) selectedTags);
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            }
        });

        btn_Save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent returnIntent = new Intent();
                returnIntent.putParcelableArrayListExtra("selectedTags", (ArrayList<? extends Parcelable>) selectedTags);
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            }
        });

        txt_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke restarts from a fresh database list. For example, with Food, Fuel
                // and Rent stored, "F" keeps Food and Fuel, and "Fo" keeps only Food. refreshView
                // then removes any of them that are selected.
                searchPhrase = s.toString();
                if (s.length() > 0) {
                    // filter from the full list so a shorter phrase brings back earlier matches
                    dba.open();
                    tags = dba.getTags();
                    filterTag(searchPhrase);
                    refreshView(tags);
                } else {
                    // An empty box restores the whole stored list, again minus the selected tags
                    // inside refreshView.
                    tags.clear();
                    dba.open();
                    tags = dba.getTags();
                    refreshView(tags);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    /**
     * On tablets the action bar is replaced by in-layout back, add and delete buttons, plus a
     * panel that closes on an outside touch; on phones only width_dialog is set.
     */
    public void initTablet() {
        if (ModeDevice == MODE_TABLET) {

            getSupportActionBar().hide();
            width_dialog = getWidth_Dialog(this);

            final ImageButton backBtn = findViewById(R.id.btnBack);
            final ImageButton btnAdd = findViewById(R.id.btn_add);
            final ImageButton btn_delete = findViewById(R.id.btn_delete);
            final LinearLayout ll_settings = findViewById(R.id.ll_settings);

            // A backup caller may only pick tags, so creating and deleting are hidden here, as
            // onPrepareOptionsMenu does on phones.
            if (page != null && page.equals("Act_Add_Backup")) {
                btnAdd.setVisibility(View.GONE);
                btn_delete.setVisibility(View.GONE);
            }

            backBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View arg0) {

                    finish();
                    BaseActivity.setPendingTransition(BaseActivity.type_back_left_to_right_just_phone);

                }

            });

            btnAdd.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View arg0) {

                    dialogAddTag();

                }

            });

            btn_delete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View arg0) {

                    // Toggling rebuilds every chip, because delete icons and tap behaviour are
                    // fixed when addChipView creates each chip.
                    activeDelete = !activeDelete;
                    tag_layout.removeAllViews();

                    refreshView(tags);

                }
            });

            // a touch outside every child of the panel closes the activity
            ll_settings.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // Touch coordinates are compared with child bounds in the panel's own
                        // coordinates, using strict inequalities. For example, with a child
                        // spanning left 100 to right 400, x = 100 counts as outside and closes the
                        // activity.
                        int x = Math.round(event.getX());
                        int y = Math.round(event.getY());
                        LinearLayout linearLayout = (LinearLayout) v;
                        boolean click = true;

                        for (int i = 0; i < linearLayout.getChildCount(); i++) {

                            View innerView = linearLayout.getChildAt(i);

                            if (x > innerView.getLeft() && x < innerView.getRight() && y > innerView.getTop() && y < innerView.getBottom()) {
                                click = false;
                                break;
                            }

                        }
                        if (click) {
                            finish();
                        }
                    }
                    // Returning false leaves the touch unconsumed, so children and the panel's
                    // normal handling still receive it.
                    return false;
                }
            });

        } else {
            width_dialog = ReportUtils.getWidth(this);
        }
    }

    /**
     * Keeps only tags whose titles contain the phrase, as a case-sensitive substring match. It
     * loops over a copy because removing from the list being iterated would throw
     * ConcurrentModificationException.
     */
    private void filterTag(String searchPhrase) {
        List<Tag> copyTagList = new ArrayList<>(tags);
        for (Tag tag : copyTagList) {
            if (!tag.getTitle().contains(searchPhrase)) {
                tags.remove(tag);
            }
        }
    }

    /**
     * The parameter shadows the field: sorting applies to the passed list, while the chip loop
     * reads this.tags. Every caller passes this.tags, so both refer to the same list.
     */
    private void refreshView(List<Tag> tags) {

        // CustomComparator orders by database _id, so chips appear in insertion order whatever
        // order the list was built in.
        Collections.sort(tags, new CustomComparator());
        Collections.sort(selectedTags, new CustomComparator());

        tag_layout.removeAllViews();
        tag_layout_selected.removeAllViews();

        Collections.sort(tags, new CustomComparator());
        Collections.sort(selectedTags, new CustomComparator());

        // The empty-state view shows exactly when nothing is selected.
        if (selectedTags.size() > 0) {
            ll_empty_tag.setVisibility(View.GONE);
        } else {
            ll_empty_tag.setVisibility(View.VISIBLE);
        }

        // Each selected tag is removed from the available list before the available chips are
        // built, so a tag never appears in both groups.
        for (Tag tag : selectedTags) {
            addSelectedChipView(tag);
            removeFromTag(tag);
        }

        for (Tag tag : this.tags) {
            addChipView(tag);
        }

    }

    @Override
    protected void onDestroy() {
        // Closes the adapter that onCreate opened; handlers reopen it before use, since addTag and
        // the delete handlers close it.
        dba.close();
        super.onDestroy();
    }

    /**
     * Matches on tag id rather than object identity because selected tags arrive as parcelled
     * copies, not the objects loaded from the database. Every match is removed.
     */
    private void removeFromTag(Tag tag) {
        List<Tag> copyTagList = new ArrayList<>(tags);
        for (Tag item : copyTagList) {
            if (item.getTagId().equals(tag.getTagId())) {
                tags.remove(item);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The add item uses an action view, so its click is wired on imgAdd inside that view
        // rather than handled in onOptionsItemSelected.
        MenuInflater menuInflater = new MenuInflater(getApplication());
        menuInflater.inflate(R.menu.menu_tag, menu);
        MenuItem menuItem = menu.findItem(R.id.actionAdd);
        View actionView = menuItem.getActionView();
        ImageView imgAdd = actionView.findViewById(R.id.imgAdd);

        imgAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogAddTag();
            }
        });

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Hides the add and delete actions for a backup caller.
        if (page != null && page.equals("Act_Add_Backup")) {
            final MenuItem menuItem = menu.findItem(R.id.actionAdd);
            final View actionView = menuItem.getActionView();

            final ImageView imgAdd = actionView.findViewById(R.id.imgAdd);
            imgAdd.setVisibility(View.GONE);
            final MenuItem delete = menu.findItem(R.id.actionDelete);
            delete.setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.actionDelete:
                // Same toggle as the tablet delete button.
                activeDelete = !activeDelete;
                tag_layout.removeAllViews();

                refreshView(tags);
                break;
            // Home, like onBackPressed, returns RESULT_OK without a "selectedTags" extra, so the
            // caller gets no selection back.
            case android.R.id.home:
                setResult(Activity.RESULT_OK);
                finish();
                setPendingTransition(type_back_anim_left_to_right);
                break;
        }

        return true;
    }

    private void initView() {
        btn_Save = findViewById(R.id.btn_Save);

        tag_layout = findViewById(R.id.tag_layout);
        tag_layout_selected = findViewById(R.id.tag_layout_selected);
        txt_separator = findViewById(R.id.txt_separator);
        ll_empty_tag = findViewById(R.id.ll_empty_tag);
        llBottom = findViewById(R.id.llBottom);
        txt_search = findViewById(R.id.txt_search);
        txt_search.setTypeface(font_yekan);
        txt_separator.setTypeface(BaseActivity.font_yekan);
    }

    /**
     * Shows the new-tag dialog and forces the soft keyboard open for the title field. OK saves the
     * tag only when no stored tag has the same title; otherwise duplicateCheck shows a toast and
     * the dialog stays open. The keyboard hide request runs in both cases.
     */
    public void dialogAddTag() {
        LayoutInflater inflater = ((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        View dialogLayout = inflater.inflate(R.layout.dialog_add_tag, null);

        LinearLayout llDialogMain = dialogLayout.findViewById(R.id.llDialogMain);
        TextView tvTitle = dialogLayout.findViewById(R.id.tvTitle);
        final EditText tagLable = dialogLayout.findViewById(R.id.txtTagLable);
        Button btnMainAdd = dialogLayout.findViewById(R.id.btnOk);
        Button btnMainCancel = dialogLayout.findViewById(R.id.btnCancel);

        Drawable Imgok = getResources().getDrawable(R.drawable.img_btn_dlg_ok);
        Drawable ImgClose = getResources().getDrawable(R.drawable.img_btn_dlg_cancel);

        Imgok.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.default_galrebex_color), PorterDuff.Mode.SRC_IN));
        btnMainAdd.setTextColor(getResources().getColor(R.color.default_galrebex_color));
        btnMainAdd.setCompoundDrawablesWithIntrinsicBounds(null, null, Imgok, null);
        btnMainCancel.setTextColor(getResources().getColor(R.color.dark_gray_budget));
        btnMainCancel.setCompoundDrawablesWithIntrinsicBounds(null, null, ImgClose, null);

        tvTitle.setText(getString(R.string.Page_Title_Add_Tag));

        tvTitle.setTypeface(BaseActivity.font_yekan);
        btnMainAdd.setTypeface(BaseActivity.font_yekan);
        btnMainCancel.setTypeface(BaseActivity.font_yekan);

        final InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        tagLable.requestFocus();
        if (imm != null)
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        btnMainAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id is generated before the duplicate check and discarded if the title is
                // taken.
                String id = UUID.randomUUID().toString();
                if (!duplicateCheck(tagLable.getText().toString())) {
                    Tag tag = addTag(tagLable.getText().toString(), id);
                    // A new tag goes to the available list, not the selection; the user still taps
                    // it to select it.
                    tags.add(tag);
                    refreshView(tags);
                    dialog_add_tag.dismiss();
                }
                if (imm != null)
                    imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
            }
        });

        btnMainCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_add_tag.dismiss();
                if (imm != null)
                    imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
            }
        });
        AlertDialog.Builder builder1 = new AlertDialog.Builder((Act_Add_Tag.this));
        builder1.setCancelable(true);
        builder1.setView(dialogLayout);
        dialog_add_tag = builder1.create();
        dialog_add_tag.show();

        // On tablets the dialog window is resized to getWidth_Dialog, after show().
        if (ModeDevice == BaseActivity.MODE_TABLET) {
            int width = BaseActivity.getWidth_Dialog(this);
            dialog_add_tag.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

    }

    /**
     * An exact, case-sensitive title match against every stored tag. On the first hit it shows a toast and
     * returns true, which keeps the add dialog open.
     */
    private boolean duplicateCheck(String title) {
        dba.open();
        for (Tag tag : dba.getTags()) {
            if (tag.getTitle().equals(title)) {
                Toast.makeText(this, R.string.there_is_tag_with_this_name, Toast.LENGTH_SHORT).show();
                return true;
            }
        }
        return false;
    }

    /**
     * Inserts the tag and stores the row id returned by dba.addTag as _id, cast to int. That id
     * sets its sort position, so a new tag sorts last. The adapter is left closed afterwards.
     */
    private Tag addTag(String toString, String id) {
        Tag tag = new Tag();
        tag.setTitle(toString);
        tag.setTagId(id);
        dba.open();
        tag.set_id((int) dba.addTag(tag));
        dba.close();
        return tag;
    }

    @Override
    public void onBackPressed() {
        // Returns RESULT_OK without the "selectedTags" extra, the same as the home button.
        setResult(Activity.RESULT_OK);
        finish();
        setPendingTransition(type_back_anim_left_to_right);
    }

    /**
     * Builds one available chip. In delete mode both the delete icon and a tap on the chip open
     * the delete dialog; otherwise the delete button is hidden and a tap moves the tag into
     * selectedTags and redraws.
     */
    private void addChipView(final Tag tag) {
        final ChipView view = new ChipView(this);
        TextView label = view.findViewById(R.id.label);
        ImageButton delete_button = view.findViewById(R.id.delete_button);
        view.setLabel(" " + tag.getTitle() + " ");

        if (activeDelete) {
            view.setDeletable(true);
            view.setDeleteIcon(getResources().getDrawable(R.drawable.clear_icon_10));
            view.setOnDeleteClicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDeleteDialog(tag, view);
                }
            });
        } else {
            view.setDeletable(false);
            delete_button.setVisibility(View.GONE);
        }

        view.setOnChipClicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activeDelete) {
                    showDeleteDialog(tag, view);
                } else {
                    // The tag object came from this.tags, so removal by identity finds it.
                    tags.remove(tag);
                    selectedTags.add(tag);
                    refreshView(tags);
                }
            }
        });
        tag_layout.addView(view);
    }

    /**
     * Selected chips are always deletable. Their delete icon only moves the tag back to the
     * available list and never touches the database.
     */
    private void addSelectedChipView(final Tag tag) {
        final ChipView view = new ChipView(this);
        view.setLabel(" " + tag.getTitle() + " ");
        view.setDeletable(true);
        view.setDeleteIcon(getResources().getDrawable(R.drawable.clear_icon_10));
        view.setOnDeleteClicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedTags.remove(tag);
                tags.add(tag);
                refreshView(tags);
            }
        });
        tag_layout_selected.addView(view);
    }

    public class CustomComparator implements Comparator<Tag> {
        @Override
        public int compare(Tag o1, Tag o2) {
            // Orders tags by ascending _id. For example, ids 7 and 3 give 1, so the tag with id 3
            // comes first.
            return o1.get_id() > o2.get_id() ? 1 : o1.get_id() < o2.get_id() ? -1 : o1.get_id() == o2.get_id() ? 0 : 0;
        }
    }


    /**
     * First delete confirmation, reachable only from available chips, so the tag is never in
     * selectedTags. On OK, a tag still linked to tag-transaction rows goes on to showConfirmDelete
     * and this dialog stays open; otherwise the tag and its tag-transaction rows are deleted at
     * once.
     */
    public void showDeleteDialog(final Tag tag, final ChipView chipView) {

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.alertDialog));
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogLayout = inflater.inflate(R.layout.dialog_message, null);

        TextView tvTitle = dialogLayout.findViewById(R.id.tvTitle);
        TextView tvMessage = dialogLayout.findViewById(R.id.tvMessage);
        Button btnMainAdd = dialogLayout.findViewById(R.id.btnOk);
        Button btnMainCancel = dialogLayout.findViewById(R.id.btnCancel);

        tvTitle.setTypeface(font_yekan);
        tvMessage.setTypeface(font_yekan);
        btnMainCancel.setTypeface(font_yekan);
        btnMainAdd.setTypeface(font_yekan);


        Drawable Imgok = getResources().getDrawable(R.drawable.img_btn_dlg_ok);
        Drawable ImgClose = getResources().getDrawable(R.drawable.img_btn_dlg_cancel);

        Imgok.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.default_galrebex_color), PorterDuff.Mode.SRC_IN));

        btnMainAdd.setTextColor(getResources().getColor(R.color.default_galrebex_color));
        btnMainCancel.setTextColor(getResources().getColor(R.color.dark_gray_budget));
        btnMainAdd.setTextColor(getResources().getColor(R.color.default_galrebex_color));
        btnMainAdd.setCompoundDrawablesWithIntrinsicBounds(null, null, Imgok, null);
        btnMainCancel.setCompoundDrawablesWithIntrinsicBounds(null, null, ImgClose, null);

        tvTitle.setText(getString(R.string.str_title_message));
        tvMessage.setText(getString(R.string.DeleteWarningMessage));

        builder.setView(dialogLayout);

        DeleteDialog = builder.create();


        btnMainAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View dialog) {
                // The count of tag-transaction rows for this tag id decides whether a second
                // confirmation is needed.
                if (dba.getTagTransactionsWithTagId(tag.getTagId()).size() > 0) {
                    showConfirmDelete(tag, chipView);
                } else {
                    dba.open();
                    dba.deleteTag(tag);
                    dba.deleteTagTransaction(tag.getTagId());
                    dba.close();
                    // Clearing the search box runs the text watcher, which reloads the list from
                    // the database after the delete, so a filtered view also resets.
                    txt_search.setText("");
                    tags.remove(tag);
                    // Leaving delete mode after each delete means the next tap selects again
                    // unless the user re-enables it.
                    activeDelete = false;
                    refreshView(tags);
                    DeleteDialog.dismiss();
                }
            }
        });

        btnMainCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeleteDialog.dismiss();
            }
        });


        DeleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        DeleteDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        DeleteDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Back still dismisses the dialog, but a touch outside does not.
        DeleteDialog.setCanceledOnTouchOutside(false);
        DeleteDialog.setCancelable(true);
        DeleteDialog.show();

        if (ModeDevice == BaseActivity.MODE_TABLET) {
            int width = BaseActivity.getWidth_Dialog(this);
            DeleteDialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }


    }

    /**
     * Second confirmation, shown over the first dialog for tags that still have tag-transaction
     * rows. OK performs the same delete as showDeleteDialog and dismisses both dialogs, and Cancel
     * also dismisses both. Either way the user returns straight to the list.
     */
    public void showConfirmDelete(final Tag tag, final ChipView chipView) {

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.alertDialog));
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogLayout = inflater.inflate(R.layout.dialog_message, null);

        TextView tvTitle = dialogLayout.findViewById(R.id.tvTitle);
        TextView tvMessage = dialogLayout.findViewById(R.id.tvMessage);
        Button btnMainAdd = dialogLayout.findViewById(R.id.btnOk);
        Button btnMainCancel = dialogLayout.findViewById(R.id.btnCancel);

        tvTitle.setTypeface(font_yekan);
        tvMessage.setTypeface(font_yekan);
        btnMainCancel.setTypeface(font_yekan);
        btnMainAdd.setTypeface(font_yekan);


        Drawable Imgok = getResources().getDrawable(R.drawable.img_btn_dlg_ok);
        Drawable ImgClose = getResources().getDrawable(R.drawable.img_btn_dlg_cancel);

        Imgok.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.default_galrebex_color), PorterDuff.Mode.SRC_IN));

        btnMainAdd.setTextColor(getResources().getColor(R.color.default_galrebex_color));
        btnMainCancel.setTextColor(getResources().getColor(R.color.dark_gray_budget));
        btnMainAdd.setTextColor(getResources().getColor(R.color.default_galrebex_color));
        btnMainAdd.setCompoundDrawablesWithIntrinsicBounds(null, null, Imgok, null);
        btnMainCancel.setCompoundDrawablesWithIntrinsicBounds(null, null, ImgClose, null);

        tvTitle.setText(getString(R.string.str_title_message));
        tvMessage.setText(getString(R.string.DeleteConfirmMessage));

        builder.setView(dialogLayout);

        ConfirmDeleteDialog = builder.create();

        btnMainAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dba.open();
                dba.deleteTag(tag);
                dba.deleteTagTransaction(tag.getTagId());
                dba.close();
                txt_search.setText("");
                tags.remove(tag);
                activeDelete = false;
                refreshView(tags);
                ConfirmDeleteDialog.dismiss();
                // The first dialog is still open beneath this one, so it is dismissed here too.
                DeleteDialog.dismiss();
            }
        });

        btnMainCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfirmDeleteDialog.dismiss();
                DeleteDialog.dismiss();
            }
        });

        ConfirmDeleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ConfirmDeleteDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        ConfirmDeleteDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        ConfirmDeleteDialog.setCanceledOnTouchOutside(false);
        ConfirmDeleteDialog.setCancelable(true);
        ConfirmDeleteDialog.show();

        if (ModeDevice == BaseActivity.MODE_TABLET) {
            int width = BaseActivity.getWidth_Dialog(this);
            ConfirmDeleteDialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }


    }
}
