package com.galrebex.accounting.FingerPrint;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Vibrator;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrebex.accounting.BaseActivity;
import com.galrebex.accounting.R;
import com.galrebex.accounting.common.FingerNumericKeyboardPassword;
import com.galrebex.accounting.common.MyInterface;

/**
 * Fingerprint lock, the twin of PasswordActivity with FingerNumericKeyboardPassword as its keypad.
 * MODE_NEW: a 4-digit backup PIN is entered twice on the keypad. MODE_CONFIRM: a recognised
 * fingerprint, or the stored PIN typed on the keypad, unlocks. Both end with RESULT_OK carrying
 * the PIN in PASSWORD and the mode in MODE_KEY; back gives RESULT_CANCELED.
 * <p>
 * The screen reuses layout activity_password: its keypad view (keyboard1) is swapped at run time
 * for a FingerNumericKeyboardPassword that takes over the keypad's children.
 */
public class FingerPasswordActivity extends BaseActivity implements MyInterface {

    private static Context mContext;
    private static TextView tvPassword;
    public static MyInterface mListener;

    private TextView tvMessageError;
    private FingerNumericKeyboardPassword keyboard;
    private int mode;
    private int modeDevice;
    private CancellationSignal cancellationSignal;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mListener = this;

        if (!getResources().getBoolean(R.bool.isTablet)) {
            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            modeDevice = MODE_PHONE;
        } else {
            modeDevice = MODE_TABLET;
        }

        setContentView(R.layout.activity_password);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mode = extras.getInt(MODE_KEY);
        }

        tvPassword = (TextView) findViewById(R.id.tvPassword);
        tvMessageError = (TextView) findViewById(R.id.tvMsgError);
        tvPassword.setTypeface(font_yekan);
        tvMessageError.setTypeface(font_yekan);
        keyboard = replaceKeyboard(findViewById(R.id.keyboard1));

        keyboard.Show(this, mode, tvMessageError);

        findViewById(R.id.PanelBg).setBackgroundColor(getResources().getColor(R.color.default_galrebex_color));
        findViewById(R.id.KeyboardBg).setBackgroundColor(getResources().getColor(R.color.yellow_pressed));

        if (mode == MODE_CONFIRM) {
            tvMessageError.setText("انگشت خود را روی حسگر قرار دهید یا رمز را وارد کنید");
        } else {
            tvMessageError.setText("یک رمز پشتیبان ۴ رقمی وارد کنید");
        }

        if (modeDevice == MODE_TABLET) {
            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }
            View btnBack = findViewById(R.id.btnBack);
            if (btnBack != null) {
                btnBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                });
            }
        }
    }

    /**
     * Puts a FingerNumericKeyboardPassword in the old keypad's place, with the same id, layout
     * params, orientation, padding and background, and moves the keypad's children into it.
     */
    private FingerNumericKeyboardPassword replaceKeyboard(View old) {
        FingerNumericKeyboardPassword newKeyboard = new FingerNumericKeyboardPassword(this, null);
        ViewGroup parent = (ViewGroup) old.getParent();
        int index = parent.indexOfChild(old);
        newKeyboard.setId(old.getId());
        newKeyboard.setBackground(old.getBackground());
        newKeyboard.setPadding(old.getPaddingLeft(), old.getPaddingTop(), old.getPaddingRight(), old.getPaddingBottom());
        if (old instanceof LinearLayout) {
            newKeyboard.setOrientation(((LinearLayout) old).getOrientation());
        }
        if (old instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) old;
            while (group.getChildCount() > 0) {
                View child = group.getChildAt(0);
                group.removeViewAt(0);
                newKeyboard.addView(child);
            }
        }
        ViewGroup.LayoutParams params = old.getLayoutParams();
        parent.removeViewAt(index);
        parent.addView(newKeyboard, index, params);
        return newKeyboard;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mode == MODE_CONFIRM) {
            startFingerprint();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    /**
     * Listens for a fingerprint when the device has a sensor and an enrolled finger (API 23+).
     * A recognised finger unlocks with the stored PIN; an unknown finger shakes the mask.
     */
    private void startFingerprint() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        try {
            FingerprintManager manager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);
            if (manager == null || !manager.isHardwareDetected() || !manager.hasEnrolledFingerprints()) {
                return;
            }
            cancellationSignal = new CancellationSignal();
            manager.authenticate(null, cancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
                @Override
                public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                    onChoose(getPrefPassword());
                }

                @Override
                public void onAuthenticationFailed() {
                    tvMessageError.setText("اثر انگشت شناسایی نشد");
                    runAnimation();
                }

                @Override
                public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                    tvMessageError.setText(helpString);
                }

                @Override
                public void onAuthenticationError(int errorCode, CharSequence errString) {
                    if (errorCode != FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
                        tvMessageError.setText(errString);
                    }
                }
            }, null);
        } catch (SecurityException e) {
            // Without the fingerprint permission only the PIN can unlock.
        }
    }

    public static String getPassword() {
        return tvPassword.getText().toString();
    }

    public static void setPassword(String pass) {
        // The keyboard's delayed reset may arrive after onDestroy has released the view.
        if (tvPassword != null)
            tvPassword.setText(pass);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mContext == this) {
            mContext = null;
            mListener = null;
            tvPassword = null;
        }
    }

    /**
     * Shakes the PIN mask and vibrates for half a second.
     */
    public static void runAnimation() {
        Animation shake = AnimationUtils.loadAnimation(mContext, R.anim.shake);
        tvPassword.startAnimation(shake);
        Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(500);
        }
    }

    @Override
    public void onChoose() {
        finish();
    }

    @Override
    public void onChoose(String password) {
        Intent intent = new Intent();
        intent.putExtra(PASSWORD, password);
        intent.putExtra(MODE_KEY, mode);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            setResult(RESULT_CANCELED);
            finish();
            setPendingTransition(type_back_left_to_right_just_phone);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
        setPendingTransition(type_back_left_to_right_just_phone);
    }
}
