/*
 * Shows the activation menu: a pager of help texts that advances by itself, plus two buttons whose
 * action depends on ActivationStatus(). onCreate sets the static device mode, reads the
 * first-popup flag and inflates the layout. It then calls init, which binds views, creates the
 * timer task and sets button images, before the tablet setup, the adapter, the timer and the click
 * listeners. When not activated, the active button sends activation data if online, and the JSON
 * reply decides whether the activation screen asks for a verify code. The second button opens
 * deactivation when activated, or code recovery when not. onResume refreshes preferences and
 * button images.
 */
package com.galrebex.accounting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galrebex.accounting.common.Activate;
import com.galrebex.accounting.common.ServiceTools;
import com.galrebex.accounting.fragment.HelpFrgment;
import com.galrebex.accounting.libs.Services;
import com.galrebex.accounting.webService.RequestSender;
import com.viewpagerindicator.PageIndicator;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class Act_Activation_Wizard_Menu extends BaseActivity {

    /**
     * Static fields shared by all instances and set in onCreate; ModeTablet records small or large
     * tablet.
     */
    private static int ModeDevice = 1;
    private static int ModeTablet = 0;
    private Context mContext;
    private Activity mActivity;
    private Intent intent;
    private ViewPager pager;
    private PageIndicator indicator;
    private ImageButton btnBack;
    private ImageButton btnActive;
    private ImageButton btnBought;
    private String[] arrayHelp;
    private AdapterHelp mAdapterHelp;
    private LinearLayout ll_active_wizard;
    /**
     * Created with the activity on the main thread, so the timer's posted Runnables change the
     * pager on the UI thread.
     */
    private Handler handler = new Handler();
    private MyTimerTask timerTask;
    /**
     * Delay is the wait before the first page change and RefreshTime the period after it, both in
     * milliseconds: first change at 5 s, then every 5 s.
     */
    private int Delay = 5000;
    private int RefreshTime = 5000;
    private boolean firstPage = false;
    private AlertDialog dialogProgress = null;
    private AlertDialog dialogAlert = null;
    private int width_dialog = 0;
    private Bundle extras;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.mContext = this;
        this.mActivity = this;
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
        extras=getIntent().getExtras();
        if(extras!=null) {
            // firstPage becomes true only when the extra is present and true; otherwise it stays
            // false.
            if (getIntent().hasExtra(__Key_First_popup_Activity))
                firstPage = extras.getBoolean(__Key_First_popup_Activity);
        }

        setContentView(R.layout.activation_wizard_menu);
        // init must run here: the pager, indicator, both buttons and timerTask used below are
        // assigned in it.
        init();
        if (ModeDevice == MODE_TABLET) {
            ll_active_wizard = (LinearLayout) findViewById(R.id.ll_wizard_active);
            btnBack = (ImageButton) findViewById(R.id.btnBack);
            width_dialog = getWidth_Dialog(mContext);
            // When opened as the first popup on a tablet, the screen gets a translucent black
            // background and a close icon on the back button.
            if(firstPage){
                ll_active_wizard.setBackgroundColor(getResources().getColor(R.color.transparent_black));
                btnBack.setImageResource(R.drawable.btn_close_selector);
            }

            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // A touch outside every child closes the screen
            ll_active_wizard.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View view, MotionEvent event) {
                    boolean click = false;
                    switch (event.getAction()) {

                        case MotionEvent.ACTION_DOWN: {

                            // Coordinates are relative to ll_wizard_active, like the child bounds.
                            // Strict comparisons treat a touch on a child's edge as outside, which
                            // closes the screen.
                            int mX = Math.round(event.getX());
                            int mY = Math.round(event.getY());

                            LinearLayout mView = (LinearLayout) view;

                            int nChilds = mView.getChildCount();
                            boolean bTouched_Child = false;
                            for (int n = 0; n < nChilds; n++) {
                                View mChild = mView.getChildAt(n);
                                if (mX > mChild.getLeft() && mX < mChild.getRight()) {
                                    if (mY > mChild.getTop()
                                            && mY < mChild.getBottom()) {
                                        bTouched_Child = true;
                                        break;
                                    }
                                }
                            }

                            if (bTouched_Child == false) {
                                finish();

                            }

                            break;

                        }
                    }

                    return click;
                }
            });
        }

        // The adapter reads arrayHelp, which init has already loaded.
        mAdapterHelp = new AdapterHelp(getSupportFragmentManager());
        pager.setAdapter(mAdapterHelp);
        indicator.setViewPager(pager);

        Timer timer = new Timer();
        // The timer runs timerTask on its own thread; the task only posts to handler, so views are
        // touched on the UI thread.
        timer.schedule(timerTask, Delay, RefreshTime);

        btnActive.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Activated: open the information screen. Not activated: send activation data, or
                // show the no-internet dialog when offline.
                if(ActivationStatus()){
                    intent = new Intent(mContext, Act_Activation_Active_Informations.class);
                    if (ModeDevice == MODE_TABLET)
                        intent.putExtra(__Key_TRANSPARENT, true);

                    startActivity(intent);
                    setPendingTransition(type_start_both_anim);
                }else{
                    if (Services.isOnline(mContext)) {
                        startSendInformations();
                    } else {

                        // On phones width_dialog is never assigned and stays 0 when passed to the
                        // dialog.
                        Services.NoInternetDialog(mContext, width_dialog);
                    }
                }
            }
        });

        btnBought.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Activated opens deactivation; not activated opens recovery of a forgotten
                // activation code. Both are marked transparent on tablets.
                if(ActivationStatus()){
                    intent = new Intent(mContext,
                            Act_Deactive_App.class);
                    if (ModeDevice == MODE_TABLET)
                        intent.putExtra(__Key_TRANSPARENT, true);

                    startActivity(intent);
                    setPendingTransition(type_start_both_anim);
                }else{
                    intent = new Intent(mContext,
                            Act_Forget_Activation_Code.class);
                    if (ModeDevice == MODE_TABLET)
                        intent.putExtra(__Key_TRANSPARENT, true);
                    startActivity(intent);
                    setPendingTransition(type_start_both_anim);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, so the button images reflect activation changes
        // made in the screens it launched.
        RefreshSharedPreferences();
        refreshView();
    }

    private void init() {
        btnActive = (ImageButton) findViewById(R.id.btnActive);
        btnBought = (ImageButton) findViewById(R.id.btnBought);

        pager = (ViewPager) findViewById(R.id.pager);
        indicator = (PageIndicator) findViewById(R.id.indicator);

        // The help strings set the page count and the text of each page.
        arrayHelp = getResources().getStringArray(R.array.help);

        // Created here because onCreate schedules this task right after the adapter is set.
        timerTask = new MyTimerTask();
        refreshView();
    }

    private void refreshView() {

        // Both button images depend only on ActivationStatus(), the same check the click handlers
        // use.
        if (ActivationStatus()) {
            btnActive.setImageResource(R.drawable.img_user_actions_edit_info);
            btnBought.setImageResource(R.drawable.img_activation_btn_deactive);
        } else {
            btnActive.setImageResource(R.drawable.img_activation_btn_activate);
            btnBought.setImageResource(R.drawable.user_actions_restore_purchase);
        }
    }



    private class AdapterHelp extends FragmentPagerAdapter {

        public AdapterHelp(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page is a HelpFrgment built from the help string at its position.
            return HelpFrgment.getInstance(arrayHelp[position]);
        }

        @Override
        public int getCount() {
            return arrayHelp.length;
        }

    }

    private class MyTimerTask extends TimerTask {

        @Override
        public void run() {
            handler.post(new Runnable() {
                public void run() {
                    // Wraps to the first page after the last: with 4 help strings, item 3 goes to
                    // 0, and any other item goes to the next one.
                    if (pager.getCurrentItem() == arrayHelp.length - 1) {
                        pager.setCurrentItem(0);
                    } else {
                        pager.setCurrentItem(pager.getCurrentItem() + 1);
                    }
                }
            });
        }
    }

    private void startSendInformations() {
        Activate activate = new Activate();
        activate.getInformationForActivation(this, width_dialog, new RequestSender.ResponseReceiver() {

            @Override
            public void gotResponse(Object result, StringBuffer detail, StringBuffer msg) {

                // The button is re-enabled before the reply is parsed, so it works again whether
                // parsing succeeds or fails.
                btnActive.setEnabled(true);
                intent= new Intent(getApplicationContext(), Act_App_Activation.class);
                intent.putExtra(Mode_Page,Page_AppActivation);
                try {
                    // detail must be JSON with a boolean showVerifyStep. When it is true, the int
                    // secondsWaitForEnterCode is also required and passed on as the wait time.
                    JSONObject jsonObject = new JSONObject(detail.toString());
                    boolean showVerifyStep = jsonObject.getBoolean("showVerifyStep");
                    if (showVerifyStep) {
                        intent.putExtra(__Key_Code_Verify, true);
                        int time = jsonObject.getInt("secondsWaitForEnterCode");
                        intent.putExtra(__Key_Time_Wait, time);
                    } else {
                        intent.putExtra(__Key_Code_Verify, false);
                    }
                    if (ModeDevice == MODE_TABLET)
                        intent.putExtra(__Key_TRANSPARENT, true);

                    startActivity(intent);
                    setPendingTransition(type_start_both_anim);
                } catch (Exception e) {
                    Log.e("tag_error_wizard_config", e.toString());
                    dialogAlert = ServiceTools.OpenDialogAlertWithoutView(mActivity, width_dialog, getString(R.string.MSG_NotSuccessActivation), getString(R.string.Message));

                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The action-bar home item closes the screen with the left-to-right back animation;
            // every item returns true as handled.
            case android.R.id.home:
                // app icon in action bar clicked; goto parent activity.
                finish();
                setPendingTransition(type_back_anim_left_to_right);
                break;
        }
        return true;
    }

    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // The back press uses the phone-only back transition, the same one the tablet close button
        // does not pass.
        setPendingTransition(type_back_left_to_right_just_phone);
    }

}
