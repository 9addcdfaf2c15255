/*
 * A four-digit on-screen PIN pad with two flows, chosen by the mode passed to Show. In the new-PIN
 * flow, the user types four digits, presses the dot key, types them again and presses it again to
 * compare. In the confirm flow, four digits are checked against BaseActivity.getPrefPassword().
 * Digits build up in Password or ConfirmPassword, and the masked string held by PasswordActivity
 * turns one hollow circle solid per digit. onClick sends digit keys to setNummber, backspace to
 * Clear and the dot key to setDot, and success ends in PasswordActivity.mListener.onChoose; Show
 * must run before any key press because it binds the views.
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
import com.galrebex.accounting.PasswordActivity;
import com.galrebex.accounting.R;

public class NumericKeyboardPassword extends LinearLayout implements View.OnClickListener {

    private LinearLayout btnZero, btnOne, btnTwo, btnThree, btnFour, btnFive, btnSix, btnSeven, btnEight, btnNine, btnDot, btnBackSpace;
    private TextView tvZero, tvOne, tvTwo, tvThree, tvFour, tvFive, tvSix, tvSeven, tvEight, tvNine, tvMessage;
    /**
     * Label of the dot key, used for step prompts; being static, it is shared by every instance of
     * this class.
     */
    public static TextView tvDot;
    /**
     * One pressed-state background per key, twelve in all; state is only a scratch variable for
     * building them.
     */
    private StateListDrawable state, states[];
    private Typeface Font;
    /**
     * Second entry in the new-PIN flow; it stays empty until resultPass becomes true.
     */
    private String ConfirmPassword = "";
    private String Password = "";
    private int Mode;
    /**
     * Becomes true in setDot once the first new-PIN entry of Max digits is accepted; from then on,
     * digits and backspace act on ConfirmPassword.
     */
    private boolean resultPass = false;
    private boolean resultConfirmPass = false;
    /**
     * Digit count, which must equal the number of circles in str_empty_password for the masking
     * and the index 3 check in Clear to agree.
     */
    private int Max = 4;
    private String str_empty_password = "○○○○";
    private Context mContext;
    private Activity mActivity;

    /**
     * Only stores the context and allocates the drawable array; child views are looked up later in
     * initialise.
     */
    public NumericKeyboardPassword(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        states = new StateListDrawable[12];
    }

    /**
     * Resets the on-screen mask but not Password, ConfirmPassword or resultPass, so calling Show
     * again keeps any entry already typed.
     */
    public void initialise() {
        PasswordActivity.setPassword(str_empty_password);
        Font = BaseActivity.font_yekan;

        btnZero = (LinearLayout) findViewById(R.id.btnZero);
        btnOne = (LinearLayout) findViewById(R.id.btnOne);
        btnTwo = (LinearLayout) findViewById(R.id.btnTwo);
        btnThree = (LinearLayout) findViewById(R.id.btnThree);
        btnFour = (LinearLayout) findViewById(R.id.btnFour);
        btnFive = (LinearLayout) findViewById(R.id.btnFive);
        btnSix = (LinearLayout) findViewById(R.id.btnSix);
        btnSeven = (LinearLayout) findViewById(R.id.btnSeven);
        btnEight = (LinearLayout) findViewById(R.id.btnEight);
        btnNine = (LinearLayout) findViewById(R.id.btnNine);
        btnDot = (LinearLayout) findViewById(R.id.btnDot);
        btnBackSpace = (LinearLayout) findViewById(R.id.btnBackspace);

        tvZero = (TextView) findViewById(R.id.tvZero);
        tvOne = (TextView) findViewById(R.id.tvOne);
        tvTwo = (TextView) findViewById(R.id.tvTwo);
        tvThree = (TextView) findViewById(R.id.tvThree);
        tvFour = (TextView) findViewById(R.id.tvFour);
        tvFive = (TextView) findViewById(R.id.tvFive);
        tvSix = (TextView) findViewById(R.id.tvSix);
        tvSeven = (TextView) findViewById(R.id.tvSeven);
        tvEight = (TextView) findViewById(R.id.tvEight);
        tvNine = (TextView) findViewById(R.id.tvNine);
        tvDot = (TextView) findViewById(R.id.tvDot);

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

        // Each key gets its own drawable instance, since a drawable's pressed state would
        // otherwise be shared across views.
        for (int i = 0; i < 12; i++) {
            state = new StateListDrawable();
            state.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(getResources().getColor(R.color.default_galrebex_color)));
            state.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(getResources().getColor(R.color.default_galrebex_color)));
            state.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(Color.parseColor("#ffffff")));
            states[i] = state;
        }

        // Index order differs from digit order: 0 to 8 hold one to nine, 9 is dot, 10 is backspace
        // and 11 is zero.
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

        // Only key labels get the font; tvMessage keeps its own.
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

    public void Show(Activity activity, int mode, TextView textView) {
        this.mActivity = activity;
        this.Mode = mode;
        this.tvMessage = textView;
        initialise();
    }

    /**
     * Appends one digit to the active entry and fills the leftmost hollow circle, e.g. mask "○○○○"
     * after 1 then 2 becomes "●●○○" with Password "12"; digits past Max are ignored.
     */
    public void setNummber(String str) {
        String current_Password;
        // If the shared mask was emptied elsewhere, it is restored first so replaceFirst has
        // circles to fill.
        if (PasswordActivity.getPassword().length() != 0) {
            current_Password = PasswordActivity.getPassword();
        } else {
            PasswordActivity.setPassword(str_empty_password);
            current_Password = PasswordActivity.getPassword();
        }

        if (Mode == BaseActivity.MODE_NEW || Mode == BaseActivity.MODE_NEW_PATTERN) {

            if (!resultPass) {

                if (Password.length() < Max) {
                    Password = Password + str;
                    current_Password = current_Password.replaceFirst("○", "●");
                    PasswordActivity.setPassword(current_Password);
                }

                // Four digits and no confirmation started yet: the dot key's label prompts the
                // user to continue.
                if (Password.length() == Max && ConfirmPassword.length() == 0) {
                    tvDot.setText(mContext.getString(R.string.str_continue_password));
                }

            } else if (resultPass) {

                if (ConfirmPassword.length() < Max) {
                    ConfirmPassword = ConfirmPassword + str;
                    current_Password = current_Password.replaceFirst("○", "●");
                    PasswordActivity.setPassword(current_Password);
                }

                // Both sides of this check test ConfirmPassword, so only its length decides
                // whether the confirm prompt appears.
                if (ConfirmPassword.length() == Max && ConfirmPassword.length() == Max) {
                    tvDot.setText(mContext.getString(R.string.str_confirm_password));
                }
            }
        } else if (Mode == BaseActivity.MODE_CONFIRM) {
            // Confirm mode has no dot step: the fourth digit calls setDot directly.
            if (Password.length() < Max) {
                Password = Password + str;
                current_Password = current_Password.replaceFirst("○", "●");
                PasswordActivity.setPassword(current_Password);
            }
            if (Password.length() == Max)
                setDot();
        }
    }

    /**
     * With fewer than Max digits in the new-PIN flow, neither branch matches and the press does
     * nothing.
     */
    public void setDot() {
        if (Mode == BaseActivity.MODE_NEW || Mode == BaseActivity.MODE_NEW_PATTERN) {

            // First press after four digits opens the confirmation phase with a fresh mask;
            // Password is kept for the later comparison.
            if (Password.length() == Max && ConfirmPassword.length() == 0) {
                resultPass = true;
                PasswordActivity.setPassword(str_empty_password);
                tvDot.setText("");
            } else if (Password.length() == Max && ConfirmPassword.length() == Max) {
                // On a mismatch, only a message is shown; both entries keep their digits, so the
                // user must backspace to retry.
                if (Password.equals(ConfirmPassword)) {
                    resultConfirmPass = true;
                    PasswordActivity.mListener.onChoose(ConfirmPassword);
                } else {
                    tvMessage.setText(mContext.getString(R.string.str_message_not_match));
                }
            }
        } else if (Mode == BaseActivity.MODE_CONFIRM) {
            // Compared against the stored preference; a match passes that stored value to the
            // listener.
            String passwordpref = BaseActivity.getPrefPassword();
            if (passwordpref.equals(Password)) {
                PasswordActivity.mListener.onChoose(passwordpref);
            } else {
                PasswordActivity.runAnimation();
                // The reset runs one second after the animation starts, clearing the mask and
                // Password so a new attempt begins from zero.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        PasswordActivity.setPassword(str_empty_password);
                        Password = "";
                        tvDot.setText("");
                    }
                }, 1000);
            }
        }
    }

    /**
     * Removes the last digit of the active entry and turns the rightmost solid circle hollow, e.g.
     * "●●●○" with Password "123" becomes "●●○○" and "12"; in confirm mode resultPass is never set,
     * so the first branch applies.
     */
    public void Clear() {
        String current_Password = PasswordActivity.getPassword();
        if (!resultPass) {
            // The solid-circle check keeps substring from running on an empty entry when nothing
            // has been typed.
            if (current_Password.contains("●")) {
                Password = Password.substring(0, Password.length() - 1);
                int pos = current_Password.lastIndexOf("●");
                current_Password = current_Password.substring(0, pos) + "○" + current_Password.substring(pos + 1);
            }
        } else if (resultPass) {
            if (current_Password.contains("●")) {
                ConfirmPassword = ConfirmPassword.substring(0, ConfirmPassword.length() - 1);
                int pos = current_Password.lastIndexOf("●");
                current_Password = current_Password.substring(0, pos) + "○" + current_Password.substring(pos + 1);
            }
        }
        // Index 3 is the fourth circle; unless it is still solid, fewer than four digits remain
        // and any prompt on the dot key is cleared.
        if (current_Password.lastIndexOf("●") != 3)
            tvDot.setText("");
        PasswordActivity.setPassword(current_Password);
    }

    @Override
    public void onClick(View view) {
        // Ids not listed here fall through without effect.
        switch (view.getId()) {
            case R.id.btnZero:
                setNummber("0");
                break;

            case R.id.btnBackspace:
                Clear();
                break;

            case R.id.btnOne:
                setNummber("1");
                break;

            case R.id.btnTwo:
                setNummber("2");
                break;

            case R.id.btnThree:
                setNummber("3");
                break;

            case R.id.btnFour:
                setNummber("4");
                break;

            case R.id.btnFive:
                setNummber("5");
                break;

            case R.id.btnSix:
                setNummber("6");
                break;

            case R.id.btnSeven:
                setNummber("7");
                break;

            case R.id.btnEight:
                setNummber("8");
                break;

            case R.id.btnNine:
                setNummber("9");
                break;

            case R.id.btnDot:
                setDot();
                break;
        }
    }


}
