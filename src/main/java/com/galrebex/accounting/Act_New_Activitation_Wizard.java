/*
 * Lets the user pick how to activate the app or, once it is activated, manage that activation.
 * onCreate asks ActivationStatus() which state applies and gives the same two images and rows
 * different click handlers for each state. In the not-activated state, two choices set Mode_Act
 * and call startSendInformations. That method has Activate fetch data and opens Act_App_Activation
 * with extras built from the JSON reply. The activated state opens the edit-information or
 * deactivate screens instead. On tablets the action bar is hidden, and a touch outside every child
 * of the wizard layout closes the screen.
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
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galrebex.accounting.common.Activate;
import com.galrebex.accounting.common.ServiceTools;
import com.galrebex.accounting.libs.Services;
import com.galrebex.accounting.webService.RequestSender;

import org.json.JSONObject;

public class Act_New_Activitation_Wizard extends BaseActivity {

    private boolean firstPage = false;

    private ImageView img_act_before, img_prem;
    private LinearLayout ll_act_before, ll_not_act_yet, ll_act_parent, ll_act_Main;
    private LinearLayout ll_active_wizard;

    /**
     * Static, so every instance of this screen shares it. onCreate overwrites the initial 1 with
     * MODE_PHONE or MODE_TABLET before any click or touch handler reads it.
     */
    private static int ModeDevice = 1; // for view
    private static int ModeTablet = 0;

    private ImageButton btnBack;
    private int width_dialog = 0;
    private AlertDialog dialogAlert = null;

    /**
     * Stays 0 until the user chooses: the premium image sets 1 and the not-active-yet row sets 2.
     * The value is passed on as __Key_ActivationType.
     */
    private int Mode_Act = 0; // Mode Act
    private Animation slideUp, slideDown;
    /**
     * True while the ll_act_parent panel is slid down and visible; the activated-before image
     * toggles it.
     */
    private boolean checkopenSlide = false;

    private AlertDialog dialogProgress = null;
    private Intent intent;
    private Context mContext;
    private Activity mActivity;


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The Up/Home item finishes with a left-to-right transition. The method returns true for
        // every item, so all menu selections are consumed here.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Respond to the action bar's Up/Home button
            finish();
            setPendingTransition(type_back_anim_left_to_right);
        }
        return true;
    }

    private void startSendInformations() {
        /* Next Page */
        Activate activate = new Activate();
        // The handler parses only the response buffer; the error buffer is not read. Example:
        // {"showVerifyStep":true,"secondsWaitForEnterCode":60} gives __Key_Code_Verify true and
        // __Key_Time_Wait 60. Text that is not JSON, or lacks showVerifyStep, throws and goes to
        // the catch block.
        activate.getInformationForActivation(Act_New_Activitation_Wizard.this, width_dialog, new RequestSender.ResponseReceiver() {
            @Override
            public void gotResponse(Object sender, StringBuffer response, StringBuffer error) {
                Intent i = new Intent(getApplicationContext(), Act_App_Activation.class);
                i.putExtra(Mode_Page, Page_AppActivation);
                i.putExtra(__Key_ActivationType, Mode_Act);
                try {
                    JSONObject js = new JSONObject(response.toString());
                    if (js.getBoolean("showVerifyStep")) {
                        i.putExtra(__Key_Code_Verify, true);
                        // If showVerifyStep is true but the seconds field is missing, getInt
                        // throws here. startActivity then never runs, and the user sees the error
                        // alert instead.
                        i.putExtra(__Key_Time_Wait, js.getInt("secondsWaitForEnterCode"));
                    } else {
                        i.putExtra(__Key_Code_Verify, false);
                    }
                    // On tablets the next screen is asked to be transparent, like the other
                    // screens this one opens.
                    if (ModeDevice == MODE_TABLET) {
                        i.putExtra(__Key_TRANSPARENT, true);
                    }
                    startActivity(i);
                    setPendingTransition(type_start_both_anim);
                } catch (Exception e) {
                    ((MyApplication) getApplication()).write_data(e);
                    Log.e("tag_error_wizard_config", e.toString() + "");
                    // The exception is written to the app's data log and to Logcat, then shown as
                    // the alert text. The reference is kept in dialogAlert.
                    dialogAlert = ServiceTools.OpenDialogAlertWithoutView(Act_New_Activitation_Wizard.this, width_dialog, e.toString() + "", getString(R.string.Message));
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mActivity = this;
        // Phones and smaller tablets are locked to portrait; large tablets keep free rotation.
        if (!getResources().getBoolean(R.bool.isTablet)) { // do this for mobiles only!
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

        setContentView(R.layout.act_new_activitation_wizard);

        ll_act_before = findViewById(R.id.ll_actived_before);
        ll_not_act_yet = findViewById(R.id.ll_not_active_yet);
        ll_act_parent = findViewById(R.id.ll_act_parent);
        ll_act_Main = findViewById(R.id.ll_main_row);

        img_act_before = findViewById(R.id.img_buy_before);
        img_prem = findViewById(R.id.img_permuim_act);

        // Both branches bind handlers to img_act_before and img_prem, so what a tap does depends
        // on this check made once at creation.
        if (!ActivationStatus()) {

            slideUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
            slideDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
            // The dialog width is needed both by Activate's request and by the alert dialogs
            // opened from this branch.
            width_dialog = getWidth_Dialog(getApplicationContext());

            img_act_before.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opening swaps the icon at once and slides the panel down. Closing slides it
                    // up and makes it invisible, and the borderless icon comes back only 450 ms
                    // later.
                    if (!checkopenSlide) {
                        img_act_before.setImageDrawable(getResources().getDrawable(R.drawable.ic_act_after_sign));
                        checkopenSlide = true;
                        ll_act_parent.startAnimation(slideDown);
                        ll_act_parent.setVisibility(View.VISIBLE);
                    } else {
                        checkopenSlide = false;
                        ll_act_parent.startAnimation(slideUp);
                        ll_act_parent.setVisibility(View.INVISIBLE);

                        // This Handler is created inside a click callback on the UI thread, so the
                        // delayed icon change also runs on that thread.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                img_act_before.setImageDrawable(getResources().getDrawable(R.drawable.ic_act_after_sign_noborder));
                            }
                        }, 450);
                    }
                }
            });

            img_prem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Mode_Act = 1;
                    startSendInformations();
                }
            });

            ll_not_act_yet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Mode_Act = 2;
                    startSendInformations();
                }
            });

            ll_act_before.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Connectivity is checked only on this path. When offline, the recovery screen
                    // is not opened and MSG_NotSuccessActivation is shown instead.
                    if (Services.isOnline(getApplicationContext())) {
                        Intent i = new Intent(getApplicationContext(), Act_Forget_Activation_Code.class);
                        if (ModeDevice == MODE_TABLET) {
                            i.putExtra(__Key_TRANSPARENT, true);
                        }
                        startActivity(i);
                        setPendingTransition(type_start_both_anim);
                    } else {
                        dialogAlert = ServiceTools.OpenDialogAlertWithoutView(Act_New_Activitation_Wizard.this, width_dialog, getString(R.string.MSG_NotSuccessActivation), getString(R.string.Message));
                    }
                }
            });

        } else {

            // Only phones get this extra top margin on the main row. setMargins takes raw pixels,
            // so 50 is not scaled for screen density.
            if (ModeDevice == MODE_PHONE) {
                LinearLayout.LayoutParams mParametr = (LinearLayout.LayoutParams) ll_act_Main.getLayoutParams();
                mParametr.setMargins(0, 50, 0, 0);
                ll_act_Main.setLayoutParams(mParametr);
            }

            img_act_before.setImageDrawable(getResources().getDrawable(R.drawable.ic_act_deactive));
            img_prem.setImageDrawable(getResources().getDrawable(R.drawable.ic_act_edit_information));

            // Once activated, the premium image opens the active-information screen and the
            // activated-before image opens deactivation. Both reuse the shared intent field.
            img_prem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    intent = new Intent(mContext, Act_Activation_Active_Informations.class);
                    if (ModeDevice == MODE_TABLET) {
                        intent.putExtra(__Key_TRANSPARENT, true);
                    }
                    startActivity(intent);
                    setPendingTransition(type_start_both_anim);
                }
            });

            img_act_before.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    intent = new Intent(mContext, Act_Deactive_App.class);
                    if (ModeDevice == MODE_TABLET) {
                        intent.putExtra(__Key_TRANSPARENT, true);
                    }
                    startActivity(intent);
                    setPendingTransition(type_start_both_anim);
                }
            });
        }

        /* Config Tablet Size ( Screen Size) */
        if (ModeDevice == MODE_TABLET) {
            // Tablet layouts supply their own back button, btnBack, in place of the action bar.
            getSupportActionBar().hide();

            ll_active_wizard = (LinearLayout) findViewById(R.id.ll_wizard_active);
            btnBack = (ImageButton) findViewById(R.id.btnBack);
            // This recomputes width_dialog with the activity context. In the activated branch on
            // tablets, this is the only place it gets set.
            width_dialog = getWidth_Dialog(mContext);

            if (firstPage) {
                ll_active_wizard.setBackgroundColor(getResources().getColor(R.color.transparent_black));
                btnBack.setImageResource(R.drawable.btn_close_selector);
            }

            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });

            // Close when a touch lands outside every child view
            ll_active_wizard.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // Only the initial press is checked. Later events in the gesture return false
                    // untouched.
                    if (event.getAction() != MotionEvent.ACTION_DOWN) {
                        return false;
                    }
                    int x = Math.round(event.getX());
                    int y = Math.round(event.getY());

                    LinearLayout base = (LinearLayout) v;
                    int numberOfChild = base.getChildCount();
                    for (int i = 0; i < numberOfChild; i++) {
                        View childView = (View) base.getChildAt(i);
                        // Child bounds and event coordinates are both relative to the wizard
                        // layout. The comparisons are strict, so with a child spanning left 20 to
                        // right 300, a tap at x = 20 counts as outside it.
                        if (x > childView.getLeft() && x < childView.getRight()) {
                            if (y > (childView.getTop()) && y < (childView.getBottom())) {
                                return false;
                            }
                        }
                    }

                    // Reached only when no child contains the point. The listener returns false in
                    // both cases, so the event is never consumed.
                    finish();

                    return false;
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes with a phone-only transition, and the key is still passed to super
        // afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            setPendingTransition(type_back_left_to_right_just_phone);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
