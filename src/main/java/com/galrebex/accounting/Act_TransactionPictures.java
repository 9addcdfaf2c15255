/*
 * Shows the picture files attached to transactions in a grid. The launching intent supplies either
 * an account id, whose transactions each add their non-null picture names, or a transaction id,
 * which adds only that transaction's pictures; the account id wins when both are set. The database
 * is open only while these names are collected, and the adapter turns each name into a path under
 * DbExportImport.TRANS_DIRECTORY. Phones get a custom action-bar title, while tablets hide the
 * action bar and act like a dialog with a close button and tap-outside dismissal.
 */
package com.galrebex.accounting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrebex.accounting.common.Transaction;
import com.galrebex.accounting.storage.DbAdapter;

import java.util.ArrayList;
import java.util.List;

public class Act_TransactionPictures extends BaseActivity {

    private DbAdapter db = null;
    private long AccountID = 0;
    List<Transaction> trans;
    /**
     * Static and preset to 1; onCreate overwrites it from the isTablet resource before any use.
     */
    private static int ModeDevice = 1;
    private static int ModeTablet;
    private LinearLayout llMain;
    private ImageButton btnBack;
    private int width_dialog = 0;
    private Context mContext;

    private int Mode_Act = 0;
    private long transactionID = 0;

    /**
     * Picture file names backing the grid, in order: each transaction's first value, then its
     * second.
     */
    private List<String> PicStr = new ArrayList<String>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_transaction_pic);

        // Phones and smaller tablets are pinned to portrait, except on API 26 (O), where the
        // request is skipped.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            ModeDevice = MODE_PHONE; //show phone mode
        } else {
            ModeDevice = MODE_TABLET; //show tablet mode
            if (getResources().getBoolean(R.bool.isSmallerTablet)) {
                if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                ModeTablet = SMALL_TABLET;
            } else {
                ModeTablet = LARGE_TABLET;
            }
        }

        // The phone branch assumes an action bar exists; the tablet branch hides it and relies on
        // the layout's own close button.
        if (ModeDevice == MODE_PHONE) {
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            LayoutInflater inflator = getLayoutInflater();
            //assumes a view is defined in xml to be used as custom view
            View v = inflator.inflate(R.layout.actionbar_title, null);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    1
            );

            v.setLayoutParams(layoutParams);
            TextView tv_title = (TextView) v.findViewById(R.id.actionbar_title);
            tv_title.setText(getString(R.string.Btn_transaction_picture));
            tv_title.setTextSize(19f);
            tv_title.setTypeface(font_yekan);
            //assigns the view to the actionbar
            getSupportActionBar().setCustomView(v);

        } else {
            getSupportActionBar().hide();

        }

        mContext = this;

        db = new DbAdapter(this);
        db.open();
        GridView transaction_list = (GridView) findViewById(R.id.transaction_picture_grid);

        if (getIntent() != null) {
            // A missing extra reads as 0, and 0 means not given for both ids.
            AccountID = getIntent().getLongExtra("accountID", 0);
            transactionID = getIntent().getLongExtra(TranId, 0);
        }

        // With both ids 0 nothing is queried and the grid stays empty.
        if (AccountID != 0) {
            trans = db.GetAllTransactionsFromAccount(AccountID);
            for (Transaction t : trans) {
                if (t.getStrValue1() != null)
                    PicStr.add(t.getStrValue1());
                if (t.getStrValue2() != null)
                    PicStr.add(t.getStrValue2());
            }
        } else if (transactionID != 0) {
            Transaction mTransaction = db.GetTransaction(transactionID);
            // Each string value is added only when non-null, so one transaction yields zero, one
            // or two cells.
            if (mTransaction.getStrValue1() != null)
                PicStr.add(mTransaction.getStrValue1());
            if (mTransaction.getStrValue2() != null)
                PicStr.add(mTransaction.getStrValue2());
        }

        TransImageAdapter adapter = new TransImageAdapter(this, R.layout.item_transaction_pic, PicStr);

        transaction_list.setAdapter(adapter);

        transaction_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Every cell opens the viewer on the same account or transaction; the clicked
                // position is not passed.
                Intent intent = new Intent(getApplicationContext(), Act_transaction_fullwidth_picture.class);
                // Every cell opens the viewer with the same account and transaction ids, which it
                // uses to select its pictures.
                intent.putExtra(BaseActivity.AccID, AccountID);
                intent.putExtra(BaseActivity.TranId, transactionID);
                startActivity(intent);

            }
        });

        // Closed as soon as the names are collected; the adapter only reads strings, so it needs
        // no open database.
        db.close();


        // On tablets the main layout gets a translucent black background and the back button
        // becomes a close button that finishes the activity.
        if (ModeDevice == MODE_TABLET) {
            llMain = (LinearLayout) findViewById(R.id.ll_main);
            btnBack = (ImageButton) findViewById(R.id.btnBack);
            width_dialog = getWidth_Dialog(mContext);
            llMain.setBackgroundColor(getResources().getColor(R.color.transparent_black));
            btnBack.setImageResource(R.drawable.btn_close_selector);
            btnBack.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            // a touch outside all children closes the dialog-like screen
            llMain.setOnTouchListener(new View.OnTouchListener() {
                // The bounds checks are strict, so a touch exactly on a child's edge counts as
                // outside: with a child spanning left 40 to right 400, x = 40 closes the screen
                // while x = 41 does not. Returning false in every case leaves the event to other
                // handlers.
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        int x = Math.round(event.getX());
                        int y = Math.round(event.getY());

                        LinearLayout ll = (LinearLayout) v;

                        int count = ll.getChildCount();
                        for (int i = 0; i < count; i++) {
                            View subView = ll.getChildAt(i);
                            if (x > subView.getLeft()
                                    && (x < subView.getRight())
                                    && y > subView.getTop()
                                    && y < subView.getBottom()) {
                                return false;
                            }

                        }
                        finish();
                        return false;

                    } else {
                        return false;
                    }
                }
            });

        }
    }

    /**
     * Grid adapter over the picture names, reusing recycled cells through a Holder stored as the
     * view tag, so findViewById runs once per inflated cell.
     */
    private class TransImageAdapter extends ArrayAdapter<String> {
        List<String> array;

        private TransImageAdapter(Activity act, int resId, List<String> array) {
            super(act, resId, array);
            this.array = array;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final String item = getItem(position);
            Holder holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_transaction_pic, null);
                holder = new Holder(convertView);
                convertView.setTag(holder);
            } else
                holder = (Holder) convertView.getTag();

            // The cell image is loaded from TRANS_DIRECTORY joined with the name by "/", parsed as
            // a Uri on every getView call.
            String path = DbExportImport.TRANS_DIRECTORY + "/" + item;
            holder.trans_img.setImageURI(Uri.parse(path));

            return convertView;
        }

        class Holder {
            public ImageView trans_img;

            public Holder(View v) {
                trans_img = (ImageView) v.findViewById(R.id.trans_img);
            }
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen with the phone back animation; returning true reports every menu
        // item as handled.
        if (item.getItemId() == android.R.id.home) {
            finish();
            setPendingTransition(type_back_left_to_right_just_phone);
        }

        return true;
    }

}
