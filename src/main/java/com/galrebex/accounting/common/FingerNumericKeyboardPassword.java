/*
 * A four-digit numeric keypad view that collects a PIN and shows progress as hollow and filled
 * circles, kept in FingerPasswordActivity's static password string. Show must run after the layout
 * is inflated, because it stores the mode and message view and then calls initialise, which finds
 * the keys and wires their clicks. Digit keys go to setNummber, the dot key to setDot and
 * backspace to Clear. In the new-password modes a PIN is typed, the dot key moves to a repeat
 * entry, and a second press compares the two. In confirm mode four digits are checked against the
 * stored preference password, and a match is passed to the listener's onChoose.
 */
package com.galrebex.accounting.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrebex.accounting.BaseActivity;
import com.galrebex.accounting.FingerPrint.FingerPasswordActivity;
import com.galrebex.accounting.R;

public class FingerNumericKeyboardPassword extends LinearLayout implements View.OnClickListener {

    /**
     * Static, so each initialise call repoints it at that instance's dot label, which shows the
     * prompt for the next step.
     */
    public static TextView tvDot;
    private LinearLayout btnZero, btnOne, btnTwo, btnThree, btnFour, btnFive, btnSix, btnSeven, btnEight, btnNine, btnDot,
            btnBackSpace;
    private TextView tvMessage, tvOne, tvTwo, tvThree, tvFour, tvFive, tvSix, tvSeven, tvEight, tvNine, tvZero;
    private Context mContext;
    private StateListDrawable state;
    private StateListDrawable[] states;
    /**
     * Password holds the first entry, or the only one in confirm mode; ConfirmPassword holds the
     * repeat entry in the new-password modes.
     */
    private String ConfirmPassword = "", Password = "";
    private int Mode;
    /**
     * resultPass switches digit and backspace handling from Password to ConfirmPassword once the
     * first entry is accepted.
     */
    private boolean resultPass = false, resultConfirmPass = false;
    /**
     * Digit count of a PIN. The placeholder below has one hollow circle per digit, and Clear's
     * check for a full display at index 3 relies on this being 4.
     */
    private int Max = 4;
    private String str_empty_password = "○○○○";
    private Activity mActivity;
    private Typeface Font;

    public FingerNumericKeyboardPassword(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // One background slot per key: ten digits, dot and backspace.
        states = new StateListDrawable[12];
    }


    public void initialise() {

        // Resets the shared display to four hollow circles before any key is pressed.
        FingerPasswordActivity.setPassword(str_empty_password);
        Font = BaseActivity.font_yekan;

        btnZero = findViewById(R.id.btnZero);
        btnOne = findViewById(R.id.btnOne);
        btnTwo = findViewById(R.id.btnTwo);
        btnThree = findViewById(R.id.btnThree);
        btnFour = findViewById(R.id.btnFour);
        btnFive = findViewById(R.id.btnFive);
        btnSix = findViewById(R.id.btnSix);
        btnSeven = findViewById(R.id.btnSeven);
        btnEight = findViewById(R.id.btnEight);
        btnNine = findViewById(R.id.btnNine);
        btnDot = findViewById(R.id.btnDot);
        btnBackSpace = findViewById(R.id.btnBackspace);

        tvZero = findViewById(R.id.tvZero);
        tvOne = findViewById(R.id.tvOne);
        tvTwo = findViewById(R.id.tvTwo);
        tvThree = findViewById(R.id.tvThree);
        tvFour = findViewById(R.id.tvFour);
        tvFive = findViewById(R.id.tvFive);
        tvSix = findViewById(R.id.tvSix);
        tvSeven = findViewById(R.id.tvSeven);
        tvEight = findViewById(R.id.tvEight);
        tvNine = findViewById(R.id.tvNine);
        tvDot = findViewById(R.id.tvDot);

        btnZero.setOnClickListener(this);
        btnOne.setOnClickListener(this);
        btnTwo.setOnClickListener(this);
        btnThree.setOnClickListener(this);
        btnFour.setOnClickListener(this);
        btnFive.setOnClickListener(this);
        btnSix.setOnClickListener(this);
        btnSeven.setOnClickListener(this);
        btnEight.setOnClickListener(this);
        btnNine.setOnClickListener(this);
        btnDot.setOnClickListener(this);
        btnBackSpace.setOnClickListener(this);

        // Each key gets its own StateListDrawable, whose first pressed-state entry shows
        // default_galrebex_color.
        for (int i = 0; i < 12; i++) {
            state = new StateListDrawable();
            state.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(getResources().getColor(R.color.default_galrebex_color)));
            state.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(getResources().getColor(R.color.default_galrebex_color)));
            state.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(Color.parseColor("#ffffff")));
            states[i] = state;
        }

        btnOne.setBackgroundDrawable(states[0]);
        btnTwo.setBackgroundDrawable(states[1]);
        btnThree.setBackgroundDrawable(states[2]);
        btnFour.setBackgroundDrawable(states[3]);
        btnFive.setBackgroundDrawable(states[4]);
        btnSix.setBackgroundDrawable(states[5]);
        btnSeven.setBackgroundDrawable(states[6]);
        btnEight.setBackgroundDrawable(states[7]);
        btnNine.setBackgroundDrawable(states[8]);
        btnDot.setBackgroundDrawable(states[9]);
        btnBackSpace.setBackgroundDrawable(states[10]);
        btnZero.setBackgroundDrawable(states[11]);

        tvZero.setTypeface(Font);
        tvOne.setTypeface(Font);
        tvOne.setTypeface(Font);
        tvTwo.setTypeface(Font);
        tvThree.setTypeface(Font);
        tvFour.setTypeface(Font);
        tvFive.setTypeface(Font);
        tvSix.setTypeface(Font);
        tvSeven.setTypeface(Font);
        tvEight.setTypeface(Font);
        tvNine.setTypeface(Font);
        tvDot.setTypeface(Font);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btnBackspace:
                Clear();
                break;
            case R.id.btnDot:
                setDot();
                break;
            case R.id.btnEight:
                setNummber("8");
                break;
            case R.id.btnFive:
                setNummber("5");
                break;
            case R.id.btnFour:
                setNummber("4");
                break;
            case R.id.btnNine:
                setNummber("9");
                break;
            case R.id.btnOne:
                setNummber("1");
                break;
            case R.id.btnSeven:
                setNummber("7");
                break;
            case R.id.btnSix:
                setNummber("6");
                break;
            case R.id.btnThree:
                setNummber("3");
                break;
            case R.id.btnTwo:
                setNummber("2");
                break;
            case R.id.btnZero:
                setNummber("0");
                break;
        }
    }

    /**
     * Entry point for callers: stores the activity, the mode (one of BaseActivity's MODE_
     * constants) and the view for mismatch messages, then builds the keypad.
     */
    public void Show(Activity a, int Mode, TextView tvMessage) {
        this.mActivity = a;
        this.Mode = Mode;
        this.tvMessage = tvMessage;
        initialise();
    }

    public void setNummber(String number) {
        String currentValue;

        // An empty display string is reset to the placeholder, so the circle replacement below has
        // circles to fill.
        if (FingerPasswordActivity.getPassword().length() != 0) {
            currentValue = FingerPasswordActivity.getPassword();
        } else {
            FingerPasswordActivity.setPassword(str_empty_password);
            currentValue = FingerPasswordActivity.getPassword();
        }
        if (Mode == BaseActivity.MODE_NEW || Mode == BaseActivity.MODE_NEW_PATTERN) {

            if (!resultPass) {

                if (Password.length() < Max) {
                    Password += number;
                    // Filling the first hollow circle tracks the digit count; after two digits the
                    // display is ●●○○.
                    currentValue = currentValue.replaceFirst("○", "●");
                    FingerPasswordActivity.setPassword(currentValue);
                }
                // Once the first entry has four digits and no repeat has started, the dot label
                // shows the continue prompt.
                if (Password.length() == Max && ConfirmPassword.length() == 0) {
                    tvDot.setText(mContext.getString(R.string.str_continue_password));
                }

            } else if (resultPass) {
                // Second entry in the new-password modes, filled the same way into
                // ConfirmPassword.
                if (ConfirmPassword.length() < Max) {
                    ConfirmPassword += number;
                    currentValue = currentValue.replaceFirst("○", "●");
                    FingerPasswordActivity.setPassword(currentValue);
                }
                if (ConfirmPassword.length() == Max && ConfirmPassword.length() == Max) {
                    tvDot.setText(mContext.getString(R.string.str_confirm_password));
                }

            }
        } else if (Mode == BaseActivity.MODE_CONFIRM) {
            if (Password.length() < Max) {
                Password += number;
                currentValue = currentValue.replaceFirst("○", "●");
                FingerPasswordActivity.setPassword(currentValue);
            }
            // Confirm mode needs no dot press, because the fourth digit triggers the check at
            // once.
            if (Password.length() == Max) {
                setDot();
            }
        }
    }

    /**
     * Handles the dot key, and in confirm mode also the fourth digit. In the new-password modes it
     * does nothing until the active entry has four digits.
     */
    public void setDot() {
        if (Mode == BaseActivity.MODE_NEW || Mode == BaseActivity.MODE_NEW_PATTERN) {
            if (Password.length() == Max && ConfirmPassword.length() == 0) {
                // Accepts the first entry. From here on, digits and backspaces go to
                // ConfirmPassword, and the display restarts at four hollow circles.
                resultPass = true;
                FingerPasswordActivity.setPassword(str_empty_password);
                tvDot.setText("");

            } else if (Password.length() == Max && ConfirmPassword.length() == Max) {
                if (Password.equals(ConfirmPassword)) {
                    resultConfirmPass = true;
                    FingerPasswordActivity.mListener.onChoose(ConfirmPassword);

                } else {
                    // On a mismatch both entries are kept, so backspace edits the repeat entry.
                    tvMessage.setText(mContext.getString(R.string.str_message_not_match));
                }
            }
        } else if (Mode == BaseActivity.MODE_CONFIRM) {
            // Pressing the dot key early also runs this check, using whatever digits have been
            // typed so far.
            String prefPassword = BaseActivity.getPrefPassword();
            if (prefPassword.equals(Password)) {
                FingerPasswordActivity.mListener.onChoose(prefPassword);
            } else {
                FingerPasswordActivity.runAnimation();
                // After a mismatch the animation runs. One second later the display, the typed
                // digits and the prompt are reset on this thread's looper, which for a click is
                // the UI thread.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        FingerPasswordActivity.setPassword(str_empty_password);
                        Password = "";
                        tvDot.setText("");
                    }
                }, 1000);
            }
        }
    }

    /**
     * Backspace removes the last digit of the active entry and turns the last filled circle
     * hollow, so ●●●○ becomes ●●○○. When no circle is filled, neither entry changes.
     */
    public void Clear() {

        String str = FingerPasswordActivity.getPassword();
        if (!resultPass) {
            if (str.contains("●")) {
                Password = Password.substring(0, Password.length() - 1);
                final int lastIndex = str.lastIndexOf("●");
                str = str.substring(0, lastIndex) + "○" + str.substring(lastIndex + 1);
            }

        } else if (resultPass) {
            if (str.contains("●")) {
                ConfirmPassword = ConfirmPassword.substring(0, ConfirmPassword.length() - 1);
                final int lastIndex = str.lastIndexOf("●");
                str = str.substring(0, lastIndex) + "○" + str.substring(lastIndex + 1);
            }
        }
        // Index 3 is the last of the four circles. If it is not filled, the PIN is incomplete, so
        // the prompt on the dot key is cleared.
        if (str.lastIndexOf("●") != 3) {
            tvDot.setText("");
        }
        FingerPasswordActivity.setPassword(str);

    }

}
