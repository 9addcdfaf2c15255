/*
 * Shows a single-choice list dialog. ChooserDialog inflates a layout with a title, OK and Cancel
 * buttons, adds one radio row per item string, and reports what the user does through
 * OnItemClickChooserDialg. The chosen index is kept in the chooseItem field: each tap updates it,
 * and OK hands on the latest value. Because it is an instance field, a later ChooserDialog call on
 * the same object overwrites it. OK does not close the dialog; the callback receives the
 * AlertDialog so it can decide when to dismiss it.
 */
package com.galrebex.accounting.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galrebex.accounting.BaseActivity;
import com.galrebex.accounting.R;
import com.rey.material.widget.RadioButton;

public class Dialogs {

    /**
     * Supplies the inflater, the resources and the base theme for every dialog this object builds.
     */
    private Context context;
    /**
     * Index of the selected row. It starts at _chooseItem, follows each tap, and is the value OK
     * passes to OnAcceptClick.
     */
    private int chooseItem;

    public Dialogs(Context _context) {
        context = _context;
    }

    /**
     * Each string in items becomes one row, in order. If _chooseItem is outside 0..items.length-1,
     * no row starts checked, and OK reports that value unchanged until the user taps a row.
     */
    public void ChooserDialog(String title, String[] items, int _chooseItem, int mode, final OnItemClickChooserDialg itemClick) {
        // Keeps every row view so both click handlers below can reach all the radio buttons and
        // uncheck them by hand, since each button sits inside its own inflated row.
        final View[] rbGroups = new View[items.length];
        chooseItem = _chooseItem;
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View llMenu = li.inflate(R.layout.layout_chooser_dialog, null);

        TextView tvTitle = (TextView) llMenu.findViewById(R.id.tvTitle);

        Button btnOk = (Button) llMenu.findViewById(R.id.btnOk);
        Button btnCancel = (Button) llMenu.findViewById(R.id.btnCancel);

        Drawable drawable = context.getResources().getDrawable(R.drawable.img_btn_dlg_ok);
        Drawable drawable_cancel = context.getResources().getDrawable(R.drawable.img_btn_dlg_cancel);

        // Only the OK icon is tinted with the app colour; the Cancel icon keeps its drawn colours.
        drawable.setColorFilter(new PorterDuffColorFilter(context.getResources().getColor(R.color.default_galrebex_color), PorterDuff.Mode.SRC_IN));
        btnOk.setTextColor(context.getResources().getColor(R.color.default_galrebex_color));
        btnOk.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);

        btnCancel.setTextColor(context.getResources().getColor(R.color.dark_gray_budget));
        btnCancel.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable_cancel, null);

        tvTitle.setText(title);
        tvTitle.setTypeface(BaseActivity.font_yekan);
        btnOk.setTypeface(BaseActivity.font_yekan);
        btnCancel.setTypeface(BaseActivity.font_yekan);

        RadioGroup rgGroup = (RadioGroup) llMenu.findViewById(R.id.chooserDialog_rgGroup);
        for (int i = 0; i < items.length; i++) {
            final int type = i;
            // llMenu is passed only so the row gets layout params; attachToRoot is false and the
            // row is added to the RadioGroup on the next line.
            rbGroups[i] = li.inflate(R.layout.layout_chooser_dialog_item, (ViewGroup) llMenu, false);
            rgGroup.addView(rbGroups[i]);

            TextView tvName = (TextView) rbGroups[i].findViewById(R.id.tv_name);
            RadioButton rbChoose = (RadioButton) rbGroups[i].findViewById(R.id.rb_choose);

            tvName.setText(items[i]);
            // For example, with items {"A","B","C"} and _chooseItem 1, only B starts checked.
            if (i == chooseItem) {
                rbChoose.setChecked(true);
            } else {
                rbChoose.setChecked(false);
            }

            // Checks only the tapped row, stores its index and notifies the caller. In the
            // example, tapping C unchecks A and B, checks C, sets chooseItem to 2 and calls
            // OnItemClick(view, 2); OK then reports 2.
            rbChoose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    for (int j = 0; j < rbGroups.length; j++) {
                        RadioButton rb = (RadioButton) rbGroups[j].findViewById(R.id.rb_choose);
                        rbGroups[j].findViewById(R.id.ll_rb_item);
                        if (type == j) {
                            rb.setChecked(true);
                        } else {
                            rb.setChecked(false);
                        }
                    }
                    chooseItem = type;
                    itemClick.OnItemClick(view, type);
                }
            });

            // Gives the whole row the same behaviour, so a tap anywhere on it selects it; here the
            // view passed to OnItemClick is the row, not the button.
            rbGroups[i].findViewById(R.id.ll_rb_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    for (int j = 0; j < rbGroups.length; j++) {
                        RadioButton rb = (RadioButton) rbGroups[j].findViewById(R.id.rb_choose);
                        rbGroups[j].findViewById(R.id.ll_rb_item);
                        if (type == j) {
                            rb.setChecked(true);
                        } else {
                            rb.setChecked(false);
                        }
                    }
                    chooseItem = type;
                    itemClick.OnItemClick(view, type);
                }
            });
        }

        // Wrapping the context applies the alertDialog style to the built dialog.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                new ContextThemeWrapper(context, R.style.alertDialog));
        alertDialog.setView(llMenu).setIcon(R.drawable.warning_32x32);

        final AlertDialog dialogTypeMoney = alertDialog.create();

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClick.OnAcceptClick(view, chooseItem, dialogTypeMoney);
            }
        });

        // Dismisses without any callback, so the caller is not told about a cancel.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogTypeMoney.dismiss();
            }
        });

        dialogTypeMoney.show();
        // Only tablet mode sets the width from getWidth_Dialog and lets a touch outside the dialog
        // cancel it. This runs after show(), on the window of the dialog already on screen; other
        // modes keep the default size.
        if (mode == BaseActivity.MODE_TABLET) {
            dialogTypeMoney.getWindow().setLayout(BaseActivity.getWidth_Dialog(context), ViewGroup.LayoutParams.WRAP_CONTENT);
            dialogTypeMoney.setCanceledOnTouchOutside(true);
        }
    }

    /**
     * OnItemClick fires on every row tap with that row's index; OnAcceptClick fires on OK with the
     * current chooseItem and the dialog to close.
     */
    public interface OnItemClickChooserDialg {
        void OnItemClick(View view, int chooseItem);

        void OnAcceptClick(View view, int chooseItem, AlertDialog alertDialog);
    }
}
