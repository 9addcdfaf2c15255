/*
 * Activity that shows the numeric password pad and returns the typed result to its caller. It
 * publishes its password and error TextViews, its context and itself as MyInterface through static
 * fields, so the static getPassword, setPassword and runAnimation methods and the mListener
 * callback work from other classes. onDestroy clears those fields only when this instance still
 * owns them. The mode in the launch extras is handed to the keyboard and echoed back in the
 * result. On tablets the action bar is hidden and a back button closes the screen; unless the
 * screen was launched from the splash flow, a touch outside the password panel's children also
 * closes it.
 */
package com.galrebex.accounting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrebex.accounting.common.MyInterface;
import com.galrebex.accounting.common.NumericKeyboardPassword;

public class PasswordActivity extends BaseActivity implements MyInterface {

    /**
     * ModeDevice and ModeTablet are static, so every instance sees the values set by the most
     * recent onCreate.
     */
    private static int ModeDevice = 1;
    private static int ModeTablet;
    private Activity mActivity;
    /**
     * Set in onCreate, and cleared in onDestroy only by the instance that set them, so a newer
     * PasswordActivity keeps its values when an older one is destroyed.
     */
    private static Context mContext;
    private NumericKeyboardPassword keyboard;
    public static TextView tvPassword, tvMessageError;
    public static MyInterface mListener;
    private Bundle Extras;
    private int mode;
    private LinearLayout PanelBg;
    private LinearLayout KeyboardBg;
    private ImageButton btnBack;
    private LinearLayout llPassword;
    /**
     * True when launched with MODE_KEY_SPLASH; it turns off closing by a tap outside the panel on
     * tablets.
     */
    private boolean ModeSpalesh = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        mContext = this;
        mListener = this;

        if (!getResources().getBoolean(R.bool.isTablet)) {//phone
            // Phones are locked to portrait on every version except Android O (API 26) itself,
            // where no orientation is requested.
            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O)
                this.setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//PORTRAIT
            ModeDevice = MODE_PHONE;
        } else { //tablet
            ModeDevice = MODE_TABLET;

            if (getResources().getBoolean(R.bool.isSmallerTablet)) {
                ModeTablet = SMALL_TABLET;
            } else ModeTablet = LARGE_TABLET;
        }

        setContentView(R.layout.activity_password);

        // Without extras, mode stays 0 and ModeSpalesh stays false.
        Extras = getIntent().getExtras();
        if (Extras != null) {

            mode = Extras.getInt(MODE_KEY);
            ModeSpalesh = Extras.getBoolean(MODE_KEY_SPLASH);

        }

        // init must run before keyboard.Show, because it assigns keyboard and tvMessageError.
        init();

        keyboard.Show(mActivity, mode, tvMessageError);

        PanelBg.setBackgroundColor(getResources().getColor(
                R.color.default_galrebex_color));
        KeyboardBg.setBackgroundColor(getResources().getColor(
                R.color.yellow_pressed));

        if (ModeDevice == MODE_TABLET) {

            if (getSupportActionBar() != null)
                getSupportActionBar().hide();
            btnBack = (ImageButton) findViewById(R.id.btnBack);
            llPassword = (LinearLayout) findViewById(R.id.ll_password);

            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            if (!ModeSpalesh)
                llPassword.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN: {
                                // The coordinates are relative to llPassword, the same frame as
                                // each child's getLeft and getTop, so a strict bounds check finds
                                // the child that was hit. For example, a tap at x=5 on a child
                                // spanning 0..100 is inside, but x=0 on its edge is not.
                                int x = Math.round(event.getX());
                                int y = Math.round(event.getY());
                                boolean touchOejectFound = false;

                                // get the container and loop its children looking for hit
                                LinearLayout parent = (LinearLayout) v;
                                int childCount = parent.getChildCount();

                                for (int i = 0; i < childCount; i++) {
                                    // get the child
                                    View child = parent.getChildAt(i);

                                    if (x > child.getLeft() && x < child.getRight() && y > child.getTop() && y < child.getBottom()) {
                                        touchOejectFound = true;
                                        break;
                                    }
                                }

                                // Touches on the container's padding or on gaps between children
                                // count as outside and close the activity.
                                if (!touchOejectFound)
                                    finish();

                                break;
                            }
                        }

                        // Returning false lets the touch go on to the normal handling.
                        return false;
                    }
                });
        }
    }

    private void init() {
        tvPassword = (TextView) findViewById(R.id.tvPassword);
        tvMessageError = (TextView) findViewById(R.id.tvMsgError);
        keyboard = (NumericKeyboardPassword) findViewById(R.id.keyboard1);
        PanelBg = (LinearLayout) findViewById(R.id.PanelBg);
        KeyboardBg = (LinearLayout) findViewById(R.id.KeyboardBg);
        tvPassword.setTypeface(font_yekan);
        tvMessageError.setTypeface(font_yekan);
    }

    /**
     * Needs a live activity: tvPassword is null before onCreate and after onDestroy.
     */
    public static String getPassword() {
        return tvPassword.getText().toString();
    }

    public static void setPassword(String pass) {
        // The keyboard's delayed reset may arrive after onDestroy has released the view.
        if (tvPassword != null)
            tvPassword.setText(pass);
    }

    /**
     * Shakes the password field and vibrates for 500 ms; mContext and tvPassword must still be
     * set.
     */
    public static void runAnimation() {
        final Animation shake = AnimationUtils.loadAnimation(mContext, R.anim.shake);
        tvPassword.startAnimation(shake); // starts animation

        Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(500);
    }

    /**
     * Closes without setting a result, so the caller receives whatever result was set before,
     * RESULT_CANCELED by default.
     */
    @Override
    public void onChoose() {
        finish();
    }

    /**
     * Returns the chosen value under PASSWORD together with the launch mode, so the caller can
     * tell which mode produced the result.
     */
    @Override
    public void onChoose(String mode) {
        Intent intent = new Intent();
        intent.putExtra(PASSWORD, mode);
        intent.putExtra(MODE_KEY, this.mode);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                setResult(RESULT_CANCELED);
                finish();
                setPendingTransition(type_back_left_to_right_just_phone);
                break;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
        setPendingTransition(type_back_left_to_right_just_phone);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared after super.onDestroy, so later calls to setPassword find null instead of a
        // detached view.
        if (mContext == this) {
            mContext = null;
            mListener = null;
            tvPassword = null;
            tvMessageError = null;
        }
        setResult(-5, null);
        finish();
        setPendingTransition(type_back_left_to_right_just_phone);
    }
}
