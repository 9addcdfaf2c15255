/*
 * Full-screen pager over the picture attachments of the current conversation, opened at the
 * picture whose support log id arrives in the "Tag_SupportLog" extra. onCreate fixes orientation
 * for the device class, calls init to bind views and create the empty list and adapter, then fills
 * mLstConv from Conversations.arrayMainConversation with picture messages whose attachment path
 * PathFiles can still resolve. PictureAdapter pages over that list, and the page-change listener
 * rewrites the counter, caption and Persian send date as the user scrolls. On tablets a touch
 * outside the content closes the screen.
 */
package com.galrebex.accounting.conversation;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galrebex.accounting.datewidget.util.cal.CivilDate;
import com.galrebex.accounting.datewidget.util.cal.DateConverter;
import com.galrebex.accounting.datewidget.util.cal.PersianDate;

import com.galrebex.accounting.BaseActivity;
import com.galrebex.accounting.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class ImageListConversation extends Activity {

    /**
     * Static, so the mode chosen by the latest onCreate is shared by every instance of this
     * activity.
     */
    private static int ModeDevice = 1;
    private static int ModeTablet = 0;
    private Context mContext;
    private Activity mActivity;
    private Bundle bundle = null;
    private List<Conversations> mLstConv;
    private int TotalCount = 0;
    private ImageView imgBack;
    private TextView tvCount, tvDescription, tvDate;
    private ViewPager mViewPager;
    private PictureAdapter adapter;
    private int ConversationId = -1;

    private PathFiles MainPathFile;
    private LinearLayout llTop, ll_image_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        mActivity = this;

        boolean isTablet = getResources().getBoolean(R.bool.isTablet);
        if (!isTablet) {
            ModeDevice = BaseActivity.MODE_PHONE;
            // Portrait is forced on phones and smaller tablets except on API level 26
            // (Build.VERSION_CODES.O), where the request is skipped.
            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else {
            ModeDevice = BaseActivity.MODE_TABLET;
            boolean isSmallerTablet = getResources().getBoolean(R.bool.isSmallerTablet);
            if (isSmallerTablet) {
                if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                ModeTablet = BaseActivity.SMALL_TABLET;
            } else {
                ModeTablet = BaseActivity.LARGE_TABLET;
            }
        }
        setContentView(R.layout.activity_image_list_conversation);

        // Must follow setContentView, since it looks up views in the inflated layout, and precede
        // the loop below, which adds to the list it creates.
        init();

        bundle = getIntent().getExtras();
        // Without extras ConversationId stays -1; unless an entry carries that id, getPosition
        // returns 0 and the pager opens on the first picture.
        if (bundle != null) {
            this.ConversationId = bundle.getInt("Tag_SupportLog");
        }

        for (int i = 0; i < Conversations.arrayMainConversation.size(); i++) {
            if (Conversations.arrayMainConversation.get(i).getMessageType() == Conversations.type_msg_picture) {

                // A picture is kept only when the stored path list has an entry for its id and
                // that file still exists, so unsaved or deleted attachments are skipped.
                String PathName = MainPathFile.getAttachmentForConversation(Conversations.arrayMainConversation.get(i).getSupport_LogId());
                if (PathName != null) {
                    mLstConv.add(Conversations.arrayMainConversation.get(i));
                }
            }
        }

        if (ModeDevice == BaseActivity.MODE_TABLET) {
            ll_image_list = (LinearLayout) findViewById(R.id.ll_image_list);
            ll_image_list.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    int action = event.getAction();
                    // Only the initial press is inspected, so a drag that starts on a picture and
                    // ends outside it never closes the screen.
                    if (action != MotionEvent.ACTION_DOWN) {
                        return false;
                    }

                    // Coordinates are relative to ll_image_list, the same space as each child's
                    // bounds; the comparisons are strict, so a touch exactly on a child's edge
                    // counts as outside and closes the screen.
                    int x = Math.round(event.getX());
                    int y = Math.round(event.getY());

                    LinearLayout layout = (LinearLayout) v;
                    int count = layout.getChildCount();
                    int i = 0;
                    while (i < count) {
                        View child = layout.getChildAt(i);

                        if (x > child.getLeft() && x < child.getRight() &&
                                y > child.getTop() && y < child.getBottom()) {
                            // Inside a child -- let the child handle it
                            return false;
                        }
                        i++;
                    }

                    // Touch outside every child closes the viewer
                    finish();
                    return false;
                }
            });
        }

        // With no pictures the adapter is never attached and TotalCount stays 0, leaving an empty
        // pager.
        if (mLstConv.size() != 0) {
            mViewPager.setAdapter(adapter);
            mViewPager.setCurrentItem(getPosition(ConversationId), true);
            TotalCount = mLstConv.size();
        }

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Runs on every scroll frame, so the labels follow the page under position; for
                // example, the third of five pictures shows "3/5".
                tvCount.setText((position + 1) + "/" + TotalCount);
                // Requires ItemsMedia on every listed entry; a null there throws
                // NullPointerException during scrolling.
                tvDescription.setText(mLstConv.get(position).getItemsMedia().getDescription());
                long sendDate = mLstConv.get(position).getMiladySendDate();
                Calendar when = Calendar.getInstance();
                when.setTimeInMillis(sendDate);
                CivilDate civil = new CivilDate(when);
                // The send time is turned into a Gregorian civil date in the device time zone,
                // then into the Persian calendar, and printed as year/month/day without zero
                // padding.
                PersianDate pdate = DateConverter.civilToPersian(civil);

                tvDate.setText(String.valueOf(pdate.getYear()) + "/" + String.valueOf(pdate.getMonth()) + "/" + String.valueOf(pdate.getDayOfMonth()));
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    public void init() {
        mViewPager = (HackyViewPager) findViewById(R.id.view_pager);
        imgBack = (ImageView) findViewById(R.id.img_back);
        tvCount = (TextView) findViewById(R.id.tv_count);
        tvDescription = (TextView) findViewById(R.id.tv_description);
        tvDate = (TextView) findViewById(R.id.tv_date);
        llTop = (LinearLayout) findViewById(R.id.ll_top);
        MainPathFile = new PathFiles(mContext);
        mLstConv = new ArrayList<>();
        mLstConv.clear();
        // Raises the top bar and caption above the pager so full-screen pictures don't cover them.
        llTop.bringToFront();
        tvDescription.bringToFront();
        adapter = new PictureAdapter();
    }

    /**
     * The linear scan keeps overwriting pos, so with duplicate ids the last match wins, and with
     * no match it returns 0.
     */
    public int getPosition(int SupportId) {
        int pos = 0;
        for (int i = 0; i < mLstConv.size(); i++) {
            if (mLstConv.get(i).getSupport_LogId() == SupportId) {
                pos = i;
            }
        }
        return pos;
    }

    public class PictureAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mLstConv.size();
        }


        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // Each page inflates a fresh layout and loads its bitmap through Tools.BitmapCache by
            // the stored path; the view is added to the container here and removed in destroyItem.
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View myImageLayout = inflater.inflate(R.layout.item_show_picture, null);

            PhotoView mPhotoView = (PhotoView) myImageLayout.findViewById(R.id.img_Conversation);
            int PositionId = mLstConv.get(position).getSupport_LogId();

            String PathName = MainPathFile.getAttachmentForConversation(PositionId);
            Bitmap bmp = Tools.BitmapCache.getBitmapForFileWithPath(PathName);
            mPhotoView.setImageBitmap(bmp);

            container.addView(myImageLayout, ViewPager.LayoutParams.FILL_PARENT, ViewPager.LayoutParams.FILL_PARENT);
            return myImageLayout;

        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == (View) object;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE marks every page stale on notifyDataSetChanged, so all pages are
            // rebuilt rather than reused.
            return POSITION_NONE;
        }

    }
}
