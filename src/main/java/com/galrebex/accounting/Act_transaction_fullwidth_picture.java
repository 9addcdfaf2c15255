/*
 * Shows transaction receipt pictures full screen and lets the user share the one on screen. It has
 * two modes: a single picture named by the intent, or a swipeable pager built from one transaction
 * or from every transaction of an account. onCreate picks phone or tablet behavior, reads the
 * intent extras, fills the parallel lists PicStr and picInformationsList from the database, and
 * hands PicStr to ImageAdapter. The page change listener keeps pos, picURI and the caption labels
 * in step with the visible page. share_media first gives the picture file and its record a .jpg
 * suffix through FixTransactionsPictures, then sends the file through a FileProvider URI.
 */
package com.galrebex.accounting;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.galrebex.accounting.common.ServiceTools;
import com.galrebex.accounting.common.Transaction;
import com.galrebex.accounting.datewidget.util.cal.CivilDate;
import com.galrebex.accounting.datewidget.util.cal.DateConverter;
import com.galrebex.accounting.datewidget.util.cal.PersianDate;
import com.galrebex.accounting.storage.DbAdapter;
import com.galrebex.accounting.util.TouchImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Act_transaction_fullwidth_picture: It is used to display transaction receipt pictures
 */
public class Act_transaction_fullwidth_picture extends BaseActivity {

    // region View Objects

    private RelativeLayout llMain;
    private ImageView btnBack;
    private ImageView btnShare;
    private ViewPager viewPager;
    private ImageView img_next;
    private ImageView img_prev;
    private LinearLayout ll_Pager;
    private LinearLayout ll_transDescriptor;
    private TextView tv_fileName;
    private TextView tv_picName;
    private TextView tv_transAmount;
    private TextView tv_transDate;
    private TextView tv_transDes;

    // endregion

    // region Vars
    /// <summary>
    /// Static variable as a "enum"
    /// </summary>
    private static int ModeDevice = 1;
    /**
     * Both mode fields are static, so the values chosen in onCreate are shared by every instance
     * of this activity. ModeTablet is only assigned on tablets.
     */
    private static int ModeTablet;

    private String[] imageArray;

    /**
     * Directory prefixes ending in "/" that are joined to a bare file name. picLocation is also
     * overwritten by ImageAdapter.instantiateItem, and share_media reads whichever value was
     * written last.
     */
    String picLocationTemp = null;
    String picLocation = null;
    /**
     * Name of the picture share_media acts on. It starts as the intent value, is replaced by the
     * first pager picture at the end of onCreate, and then follows the selected page.
     */
    private String picURI = null;
    private int type = 0;

    /**
     * Zero means the extra was not supplied, and the matching database load in onCreate is
     * skipped.
     */
    private long Id = 0;
    private long AccIDS = 0;

    private int width_dialog = 0;

    // region Lists
    private List<String> PicStr = new ArrayList<String>();
    /**
     * Parallel to PicStr: index i here describes the file named at index i of PicStr. The indexes
     * stay aligned because every add to one list is paired with an add to the other.
     */
    private List<picInformations> picInformationsList = new ArrayList<picInformations>();

    // endregion

    // region Objects
    private DbAdapter db = null;

    // endregion

    private int pos = 0;

    // endregion

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_trans_picture_fullwidth);

        // Replaces the process-wide VM policy with one built with no detections, so VM checks set
        // up elsewhere no longer apply while this runs.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        // #region Initialize
        if (!getResources().getBoolean(R.bool.isTablet)) {
            // On phones the screen is locked to portrait, except on API level 26 exactly, where no
            // orientation is requested.
            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            ModeDevice = MODE_PHONE;
        } else {
            ModeDevice = MODE_TABLET;

            // Smaller tablets get the same portrait lock as phones, again skipped on API level 26;
            // larger tablets keep free rotation.
            if (getResources().getBoolean(R.bool.isSmallerTablet)) {
                if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O)
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                ModeTablet = SMALL_TABLET;
            } else {
                ModeTablet = LARGE_TABLET;
            }
        }

        // Full width Picture
        ll_Pager=findViewById(R.id.ll_pager);
        img_next=findViewById(R.id.img_next);
        img_prev=findViewById(R.id.img_prev);
        ll_Pager=findViewById(R.id.ll_pager);

        ll_transDescriptor=findViewById(R.id.ll_transDescriptor);
        tv_fileName=findViewById(R.id.tv_fileName);
        tv_picName=findViewById(R.id.tv_picName);
        tv_transAmount=findViewById(R.id.tv_transactionAmount);
        tv_transDate=findViewById(R.id.tv_transactionDate);
        tv_transDes=findViewById(R.id.tv_transactionDes);

        // Phones show a custom action bar title. Tablets hide the action bar and use the on-screen
        // back and share buttons wired below instead.
        if (ModeDevice == MODE_PHONE) {
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            View view = getLayoutInflater().inflate(R.layout.actionbar_title, null);
            view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
            TextView tvTitleActionbar = (TextView) view.findViewById(R.id.actionbar_title);

            tvTitleActionbar.setText(getString(R.string.Btn_share_pic));
            tvTitleActionbar.setTextSize(16);
            tvTitleActionbar.setTypeface(font_yekan);

            getSupportActionBar().setCustomView(view);
        } else {
            getSupportActionBar().hide();
        }

        if (ModeDevice == MODE_TABLET) {
            llMain = (RelativeLayout) findViewById(R.id.ll_main);

            btnBack = (ImageButton) findViewById(R.id.btnBack);
            btnShare = (ImageButton) findViewById(R.id.btnShare);

            // Stored from the BaseActivity helper for tablet layouts.
            width_dialog = getWidth_Dialog(this);

            btnShare.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    share_media();
                }
            });

            btnBack.setImageResource(R.drawable.btn_close_selector);

            btnBack.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            // Close the dialog when touching outside of its children
            llMain.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The touch point and the children's bounds are both relative to llMain. A
                    // press strictly inside any child's rectangle keeps the screen open, and any
                    // other press closes it. Both paths return false, so the touch is never
                    // consumed.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        int x = Math.round(event.getX());
                        int y = Math.round(event.getY());

                        RelativeLayout rl = (RelativeLayout) v;
                        int childCount = rl.getChildCount();
                        for (int i = 0; i < childCount; i++) {
                            View ch = rl.getChildAt(i);
                            if (x > ch.getLeft() && x < ch.getRight() && y > ch.getTop() && y < ch.getBottom())
                                return false;
                        }
                        finish();
                    }
                    return false;
                }
            });
        }

        viewPager = (ViewPager) findViewById(R.id.vp);
        img_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ViewPager clamps the requested index to the adapter range, so pressing next on
                // the last page, or prev on the first, leaves the page unchanged.
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);

            }
        });

        img_prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {



            }

            @Override
            public void onPageSelected(int position) {
                // Runs only when the page changes, not for the first page after setAdapter. That
                // is why onCreate writes the first picture's labels itself.
                pos=position;
                picInformations picInformations=picInformationsList.get(position);
                picURI = PicStr.get(position);

                tv_picName.setText(getString(R.string.transaction_image_name)+" "+picInformations.getPicName());
                tv_transAmount.setText(getString(R.string.transaction_image_amount)+" "+ ServiceTools.GetMoneyFormat(picInformations.getTransAmount())+" "+CurencyUnit);
                tv_transDate.setText(getString(R.string.transaction_image_date)+" "+picInformations.getTransDate());
                tv_transDes.setText(getString(R.string.transaction_image_title)+" "+picInformations.getTransDes());
                // The counter is one-based. With five pictures and position 2 selected, it shows
                // the label, then "3", the separator word, and "5".
                tv_fileName.setText(getString(R.string.transaction_image_pagination)+ (position + 1) +" "+"از"+" "+PicStr.size());


            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        // #endregion

        // #region Get initialize data from intent
        if (getIntent() != null && getIntent().hasExtra("picURI")) {
            // type is read only alongside picURI, so an intent carrying "type" without "picURI"
            // leaves it at 0.
            type = getIntent().getIntExtra("type", 0);
            picURI = getIntent().getStringExtra("picURI");
        }
        // #endregion

        if (getIntent() != null && getIntent().hasExtra(BaseActivity.TranId)) {
            Id = getIntent().getLongExtra(BaseActivity.TranId, 0);
        }

        if (getIntent() != null && getIntent().hasExtra(BaseActivity.AccID)) {
            AccIDS = getIntent().getLongExtra(BaseActivity.AccID, 0);
        }

        // Account mode: every transaction in the account contributes up to two pictures, from
        // StrValue1 and then StrValue2, in the order the database returns them.
        if(AccIDS != 0){
            db = new DbAdapter(this);
            db.open();
            List<Transaction> transactionList = db.GetAllTransactionsFromAccount(AccIDS);
            db.close();
            for (Transaction tran : transactionList) {
                if(tran.getStrValue1() != null){
                    PicStr.add(tran.getStrValue1());

                    picInformations pic=new picInformations();
                    pic.setTransAmount(tran.getAmount());
                    // getDate must hold epoch milliseconds as decimal text. Otherwise parseLong
                    // throws NumberFormatException and onCreate fails.
                    pic.setTransDate(ChangeTimeMilisToDate(Long.parseLong(tran.getDate())));
                    pic.setTransDes(tran.getName());
                    pic.setPicName(new File(tran.getStrValue1()).getName());
                    picInformationsList.add(pic);
                }
                if(tran.getStrValue2() != null){
                    PicStr.add(tran.getStrValue2());

                    picInformations pic=new picInformations();
                    pic.setTransAmount(tran.getAmount());
                    pic.setTransDate(ChangeTimeMilisToDate(Long.parseLong(tran.getDate())));
                    pic.setTransDes(tran.getName());
                    pic.setPicName(new File(tran.getStrValue2()).getName());
                    picInformationsList.add(pic);
                }
            }

            if (PicStr != null) {
                ImageAdapter Imageadepter = new ImageAdapter(getApplicationContext(), PicStr);
                viewPager.setAdapter(Imageadepter);
                TabLayout tabLayout = (TabLayout) findViewById(R.id.tabDots);
                tabLayout.setupWithViewPager(viewPager);
                // The pager strip and the first picture's captions are filled only when there are
                // at least two pictures. A single picture keeps the layout's defaults.
                if(PicStr.size()>1)
                {
                    tv_fileName.setText("تصویر 1 از "+ PicStr.size());
                    ll_Pager.setVisibility(View.VISIBLE);
                    tv_picName.setText("نام تصویر: "+picInformationsList.get(0).getPicName());
                    tv_transAmount.setText("مبلغ تراکنش: "+ ServiceTools.GetMoneyFormat(picInformationsList.get(0).getTransAmount())+" "+CurencyUnit);
                    tv_transDate.setText("تاریخ تراکنش: "+picInformationsList.get(0).getTransDate());
                    tv_transDes.setText("عنوان تراکنش: "+picInformationsList.get(0).getTransDes());

                }
            }

        }

        // Single-transaction mode appends to the same lists. When both Id and AccID are given,
        // this transaction's pictures follow the account's.
        if (Id != 0) {
            db = new DbAdapter(this);
            db.open();
            Transaction tran = db.GetTransaction(Id);
            db.close();
            if(tran.getStrValue1() != null){
                PicStr.add(tran.getStrValue1());

                picInformations pic=new picInformations();
                pic.setTransAmount(tran.getAmount());
                pic.setTransDate(ChangeTimeMilisToDate(Long.parseLong(tran.getDate())));
                pic.setTransDes(tran.getName());
                pic.setPicName(new File(tran.getStrValue1()).getName());
                picInformationsList.add(pic);
            }
            if(tran.getStrValue2() != null){
                PicStr.add(tran.getStrValue2());

                picInformations pic=new picInformations();
                pic.setTransAmount(tran.getAmount());
                pic.setTransDate(ChangeTimeMilisToDate(Long.parseLong(tran.getDate())));
                pic.setTransDes(tran.getName());
                pic.setPicName(new File(tran.getStrValue2()).getName());
                picInformationsList.add(pic);
            }

            if (PicStr != null) {
                ImageAdapter Imageadepter = new ImageAdapter(getApplicationContext(), PicStr);
                viewPager.setAdapter(Imageadepter);

                // Unlike account mode, this path shows the transaction description panel and the
                // pager even for one picture.
                ll_transDescriptor.setVisibility(View.VISIBLE);
                ll_Pager.setVisibility(View.VISIBLE);

                TabLayout tabLayout = (TabLayout) findViewById(R.id.tabDots);
                tabLayout.setupWithViewPager(viewPager);
                if(PicStr.size()>1)
                {
                    tv_fileName.setText("تصویر 1 از "+ PicStr.size());
                    ll_Pager.setVisibility(View.VISIBLE);
                }

                // Assumes the transaction has at least one picture path. If both StrValue1 and
                // StrValue2 are null, get(0) throws IndexOutOfBoundsException.
                tv_picName.setText("نام تصویر: "+picInformationsList.get(0).getPicName());
                tv_transAmount.setText("مبلغ تراکنش: "+ ServiceTools.GetMoneyFormat(picInformationsList.get(0).getTransAmount())+" "+CurencyUnit);
                tv_transDate.setText("تاریخ تراکنش: "+picInformationsList.get(0).getTransDate());
                tv_transDes.setText("عنوان تراکنش: "+picInformationsList.get(0).getTransDes());

            }

        }

        // Single-picture mode: a plain ImageView replaces the pager and its controls.
        if (picURI != null) {
            ImageView imgTransPic = (ImageView) findViewById(R.id.img_trans_pic);
            imgTransPic.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.GONE);
            ll_Pager.setVisibility(View.GONE);

            picLocationTemp = DbExportImport.TEMP_DIRECTORY + "/";
            picLocation = DbExportImport.TRANS_DIRECTORY + "/";

            if (picURI != null) {
                // The temporary directory takes priority. For picURI "r1.jpg",
                // TEMP_DIRECTORY/r1.jpg is shown if it exists; otherwise TRANS_DIRECTORY/r1.jpg is
                // shown, and picLocation keeps that choice for sharing.
                File fW = new File(picLocationTemp + picURI);
                if (fW.exists())
                    picLocation = DbExportImport.TEMP_DIRECTORY + "/";

                imgTransPic.setImageURI(Uri.parse(picLocation + picURI));
            }
        }

        // The pager's first picture replaces the intent's picURI, so sharing targets the first
        // visible page until the user swipes.
        if (PicStr != null && PicStr.size() > 0) {
            picURI = PicStr.get(0);
        }

    }

    /**
     * Builds pager pages from bare file names, always resolved under TRANS_DIRECTORY, each page
     * using a zoomable TouchImageView.
     */
    private class ImageAdapter extends PagerAdapter {
        private Context context;
        private List<String> imgArray;

        ImageAdapter(Context mContext, List<String> imgArr) {
            context = mContext;
            imgArray = imgArr;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View view = getLayoutInflater().inflate(R.layout.item_widthpicture, container, false);

            TouchImageView mImageTop = (TouchImageView) view.findViewById(R.id.img_pic);
            // Writes the activity's picLocation field, not a local. Once any page is created,
            // share_media builds its path under TRANS_DIRECTORY.
            picLocation = DbExportImport.TRANS_DIRECTORY + "/";

            mImageTop.setImageURI(Uri.parse(picLocation+imgArray.get(position) ));

            // The page view itself is returned as the key object, which isViewFromObject and
            // destroyItem depend on.
            container.addView(view, 0);

            return view;
        }

        @Override
        public int getCount() {
            return imgArray.size();
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }

    /**
     * Caption data for one picture: its file name plus the owning transaction's formatted amount
     * source, Persian date and name. One instance exists per PicStr entry.
     */
    private class picInformations
    {
        private  String picName;
        private String transAmount;
        private String transDate;
        private String transDes;

        public picInformations (){}

        public String getPicName() {
            return picName;
        }

        public void setPicName(String picName) {
            this.picName = picName;
        }

        public String getTransAmount() {
            return transAmount;
        }

        public void setTransAmount(String transAmount) {
            this.transAmount = transAmount;
        }

        public String getTransDate() {
            return transDate;
        }

        public void setTransDate(String transDate) {
            this.transDate = transDate;
        }

        public String getTransDes() {
            return transDes;
        }

        public void setTransDes(String transDes) {
            this.transDes = transDes;
        }
    }

    // region Private Methods

    // region picture fix method

    // Appends the missing ".jpg" extension to the transaction's picture files and records
    private void FixTransactionsPictures(String picUri) {
        File doneFile;
        File iFile;
        DbAdapter db = new DbAdapter(this);
        db.open();

        // Looks up the transaction record tied to this picture name; a null result means there is
        // nothing to rename or update.
        Transaction transaction = db.GetAllCoruptPicTransaction(picUri);

        String picLocation = DbExportImport.TRANS_DIRECTORY + "/";

        if (transaction != null) {
            // Non-empty names without the suffix are fixed. Stored name "r7" becomes "r7.jpg" in
            // the record, and TRANS_DIRECTORY/r7 is renamed to r7.jpg if that file exists.
            if (transaction.getStrValue1() != null && transaction.getStrValue1().length() > 0 && !transaction.getStrValue1().endsWith(".jpg")) {
                iFile = new File(picLocation + transaction.getStrValue1());
                doneFile = new File(picLocation + transaction.getStrValue1() + ".jpg");

                if (iFile.exists())
                    iFile.renameTo(doneFile);

                // The record gets the suffix whether or not the file was found on disk.
                transaction.setStrValue1(transaction.getStrValue1() + ".jpg");
            }

            if (transaction.getStrValue2() != null && transaction.getStrValue2().length() > 0 && !transaction.getStrValue2().endsWith(".jpg")) {
                iFile = new File(picLocation + transaction.getStrValue2());
                doneFile = new File(picLocation + transaction.getStrValue2() + ".jpg");

                if (iFile.exists())
                    iFile.renameTo(doneFile);

                transaction.setStrValue2(transaction.getStrValue2() + ".jpg");
            }

            // Both picture fields are written back in one update, even when only one of them
            // changed.
            db.UpdatePictureTransaction(transaction);
        }

        db.close();
    }

    // endregion

    private void share_media() {
        // Nothing to share until picURI has been set by the intent or by the pager.
        if (picURI == null)
            return;
        FixTransactionsPictures(picURI);
        // Mirrors the rename above: "r7" becomes picLocation + "r7.jpg", and a name already ending
        // in ".jpg" is used as is.
        File file = new File(picLocation +( (picURI.endsWith(".jpg"))?picURI:(picURI+".jpg") ));
        Intent shareIntent;
        shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/jpeg");

        // The authority string must match a provider declared for the app, and the file must sit
        // under one of its configured paths. This call runs outside the try block, so a failure
        // here does not reach the toast.
        Uri pictureUri = FileProvider.getUriForFile(getApplicationContext(), "com.galrebex.accounting.provider", file);
        shareIntent.putExtra(Intent.EXTRA_STREAM, pictureUri);

        try {
            // The BaseActivity flag is raised before the chooser opens, and it is not cleared here
            // if startActivity throws.
            BaseActivity.KeyBackgroundApp = true;
            startActivity(Intent.createChooser(shareIntent, ""));
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), getString(R.string.MSG_NotSuccessActivation), Toast.LENGTH_LONG).show();
        }
    }

    // endregion

    // region Override Methods

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 0 is the one onOptionsItemSelected routes to share_media.
        menu.add(0, 0, 0, R.string.Btn_share_pic).setIcon(R.drawable.ic_share_pic).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

    private String ChangeTimeMilisToDate(long MiliSecond){
        CivilDate pick = new CivilDate(MiliSecond);
        PersianDate transDate = DateConverter.civilToPersian(pick);

        // Converts epoch milliseconds to a Gregorian date, then to the Persian calendar, and
        // formats it as "day month-name year".
        return  transDate.getDayOfMonth()+" "+transDate.getMonthName()+" "+transDate.getYear();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home finishes the screen and plays the phone-only back transition after finish.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                setPendingTransition(type_back_left_to_right_just_phone);
                break;

            case 0:
                share_media();
                break;
        }
        // Returns true for every item, including unknown ids, so no menu selection falls through
        // to the superclass.
        return true;
    }

    // endregion
}
