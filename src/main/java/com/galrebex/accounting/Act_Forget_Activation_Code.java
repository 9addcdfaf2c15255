package com.galrebex.accounting;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galrebex.accounting.common.Activate;
import com.galrebex.accounting.common.ServiceTools;
import com.galrebex.accounting.libs.Services;
import com.galrebex.accounting.webService.RequestSender;
import com.galrebex.accounting.webService.RunInternetService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the vendor's service to send a forgotten activation code again. The user gives the email
 * and/or mobile number used when activating; they go with the device id to the SOAP operation
 * ForgetActivationCode at SOAP_ADDRESS. The service's reply text is shown; no reply, or
 * "invalid", shows the not-successful message. Nothing is stored and the app's activation state
 * is not changed here.
 */
public class Act_Forget_Activation_Code extends BaseActivity {

    private static final String OPERATION_FORGET_ACTIVATION_CODE = "ForgetActivationCode";

    private EditText txtEmail;
    private EditText txtPhone;
    private Button btnSend;
    private AlertDialog dialogProgress;
    private AlertDialog dialogAlert;
    private int width_dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        width_dialog = getWidth_Dialog(this);

        setContentView(R.layout.act_forget_activation_code);
        TextView tvDescription = (TextView) findViewById(R.id.tvDescription);
        txtEmail = (EditText) findViewById(R.id.txtEmail);
        txtPhone = (EditText) findViewById(R.id.txtPhone);
        btnSend = (Button) findViewById(R.id.btnSend);
        tvDescription.setTypeface(font_yekan);
        txtEmail.setTypeface(font_yekan);
        txtPhone.setTypeface(font_yekan);
        btnSend.setTypeface(font_yekan);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    private void send() {
        String email = txtEmail.getText().toString().trim();
        String mobile = txtPhone.getText().toString().trim();
        if (email.length() == 0 && mobile.length() == 0) {
            Services.ShowDialogMsg(this, getString(R.string.MSG_RqFields));
            return;
        }
        if (!Services.isOnline(getApplicationContext())) {
            dialogAlert = ServiceTools.OpenDialogAlertWithoutView(this, width_dialog,
                    getString(R.string.MSG_NotSuccessActivation), getString(R.string.Message));
            return;
        }

        JSONObject args = new JSONObject();
        try {
            args.put(Activate.TagEmail, email);
            args.put(Activate.TagMobile, mobile);
            args.put("DeviceID", Services.getDeviceID(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        btnSend.setEnabled(false);
        dialogProgress = ServiceTools.OpenDialogCircleProgressWitoutView(this, width_dialog,
                getString(R.string.SendingData), getString(R.string.SendData));

        RequestSender.ResponseReceiver receiver = new RequestSender.ResponseReceiver() {
            @Override
            public void gotResponse(Object sender, final StringBuffer result, StringBuffer cookies) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) {
                            return;
                        }
                        if (dialogProgress != null && dialogProgress.isShowing()) {
                            dialogProgress.dismiss();
                        }
                        btnSend.setEnabled(true);
                        String message;
                        if (result == null || result.length() == 0 || result.toString().equals("invalid")) {
                            message = getString(R.string.MSG_NotSuccessActivation);
                        } else {
                            message = result.toString();
                        }
                        dialogAlert = ServiceTools.OpenDialogAlertWithoutView(Act_Forget_Activation_Code.this,
                                width_dialog, message, getString(R.string.Message));
                    }
                });
            }
        };
        new RunInternetService().Do(this, "", SOAP_ADDRESS, OPERATION_FORGET_ACTIVATION_CODE, args, receiver, null, 12000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dialogProgress != null) {
            dialogProgress.dismiss();
        }
        if (dialogAlert != null) {
            dialogAlert.dismiss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            setPendingTransition(type_back_anim_left_to_right);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        finish();
        setPendingTransition(type_back_left_to_right_just_phone);
    }
}
