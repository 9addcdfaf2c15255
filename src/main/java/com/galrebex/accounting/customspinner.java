/*
 * Spinner that replaces the built-in drop-down with an AlertDialog single-choice list. A click
 * opens the dialog over the spinner's current adapter, at a fixed window size and with the
 * backgrounds of all the list's ancestors removed so only the list's white background shows.
 * Picking a row sets the spinner's selection and closes the dialog, and the dialog is also
 * dismissed when the spinner leaves its window. DropDownAdapter turns the SpinnerAdapter into the
 * ListAdapter the dialog needs.
 */
package com.galrebex.accounting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

public class customspinner extends Spinner implements DialogInterface.OnClickListener {
    /**
     * Non-null only while the dialog opened by performClick is showing.
     */
    private AlertDialog mPopup;

    public customspinner(Context context) {
        super(context);
    }

    public customspinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public customspinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Dismissing here keeps the dialog from outliving the spinner's window when the screen
        // goes away.
        if (mPopup != null && mPopup.isShowing()) {
            mPopup.dismiss();
            mPopup = null;
        }
    }

    @Override
    public boolean performClick() {
        Context context = getContext();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        CharSequence prompt = getPrompt();
        if (prompt != null) {
            builder.setTitle(prompt);
        }
        // The current selection is passed as the checked row, and the spinner itself is the click
        // listener.
        mPopup = builder.setSingleChoiceItems(
                new DropDownAdapter(getAdapter()),
                getSelectedItemPosition(), this).show();
        // The attributes are changed after show(), so they apply to the dialog's live window: a
        // fixed 400 by 500 size with margins.
        WindowManager.LayoutParams params = mPopup.getWindow().getAttributes();
        params.x = 0;
        params.y = 0;
        params.height = 500;
        params.width = 400;
        params.horizontalMargin = 200;
        params.verticalMargin = 100;

        mPopup.getWindow().setAttributes(params);
        ListView popUpChilds = mPopup.getListView();

        popUpChilds.setBackgroundResource(R.color.white);

        // Walks up every View ancestor of the list and clears its background, leaving the dialog
        // frame transparent around the white list.
        ViewParent parentipm = popUpChilds.getParent();
        while (parentipm != null && parentipm instanceof View) {
            View ipmparentView = (View) parentipm;
            ipmparentView.setBackgroundDrawable(null);
            parentipm = parentipm.getParent();
        }
        return true;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // setSelection notifies the spinner's OnItemSelectedListener when the position changes, as
        // a normal selection would.
        setSelection(which);
        dialog.dismiss();
        mPopup = null;
    }

    /**
     * Every method guards against a null wrapped adapter and returns zero, -1, null or false
     * instead.
     */
    private static class DropDownAdapter implements ListAdapter, SpinnerAdapter {

        private SpinnerAdapter mAdapter;
        public DropDownAdapter(SpinnerAdapter adapter) {
            mAdapter = adapter;
        }

        public void unregisterDataSetObserver(DataSetObserver observer) {
            if (mAdapter != null) {
                mAdapter.unregisterDataSetObserver(observer);
            }
        }


        public int getCount() {
            return mAdapter == null ? 0 : mAdapter.getCount();
        }

        public Object getItem(int position) {
            return mAdapter == null ? null : mAdapter.getItem(position);
        }

        public long getItemId(int position) {
            return mAdapter == null ? -1 : mAdapter.getItemId(position);
        }

        /**
         * Dialog rows use the drop-down views, so they look like the spinner's own list items.
         */
        public View getView(int position,View convertView,ViewGroup parent) {
            return getDropDownView(position,convertView,parent);
        }


        public View getDropDownView(int position,View convertView,ViewGroup parent) {
            return mAdapter == null ? null :
                    mAdapter.getDropDownView(position, convertView, parent);
        }

        public boolean hasStableIds() {
            return mAdapter != null && mAdapter.hasStableIds();
        }

        public void registerDataSetObserver(DataSetObserver observer) {
            if (mAdapter != null) {
                mAdapter.registerDataSetObserver(observer);
            }
        }

        /**
         * Only one view type is reported, so any convertView passed back is treated as fitting
         * every row.
         */
        public int getItemViewType(int position) {
            return 0;
        }

        public int getViewTypeCount() {
            return 1;
        }

        public boolean isEmpty() {
            return getCount() == 0;
        }

        public boolean areAllItemsEnabled() {
            return true;
        }

        public boolean isEnabled(int position) {
            return true;
        }
    }

}
