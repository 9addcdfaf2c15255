/*
 * Runs the activation-related web-service calls and stores the returned user profile in the
 * default shared preferences. Each call builds a JSONObject request and hands it to
 * RunInternetService with an operation name and the shared SOAP address. It wraps the caller's
 * ResponseReceiver in one that moves to the UI thread, dismisses any progress dialog, shows a
 * failure alert for a null or "invalid" body and otherwise forwards the response.
 * getActivationInfo also parses the reply and, when it reports success, writes the profile fields
 * through ActiveApplication before the caller is notified.
 */
package com.galrebex.accounting.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.galrebex.accounting.BaseActivity;
import com.galrebex.accounting.MyApplication;
import com.galrebex.accounting.R;
import com.galrebex.accounting.datewidget.Utils;
import com.galrebex.accounting.libs.Services;
import com.galrebex.accounting.webService.RequestSender;
import com.galrebex.accounting.webService.RunInternetService;
import com.galrebex.accounting.widget.PopupCityChooser;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class Activate {

    /**
     * getVerifyCode and getInformationForActivation pass these names, while sendEditActivationInfo
     * and getActivationInfo pass literal operation names.
     */
    public static String WSDL_TARGET_NAMESPACE = "http://tempuri.org/";
    public static String OPERATION_GET_ACTIVATION_WIZARD_CONFIG = "getActivationWizardConfig";
    public static String OPERATION_GET_VERIFY_CODE = "getVerifyCode";
    public static String OPERATION_FINAL_ACTIVATION = "Final_Activation";

    //Activate properties
    public static String TagInput = "Input";
    /**
     * Request keys used by getJsonVerifyCode.
     */
    public static String TagMobile = "Mobile";
    public static String TagEmail = "Email";

    /**
     * mContext must be an Activity, because the callback casts it to post onto the UI thread. Any
     * exception thrown while handling the reply, including one from onClick, is caught and shown
     * as the same failure alert as an "invalid" reply.
     */
    public void getVerifyCode(String Email, String Mobile, final Context mContext, final int width_dialog, final RequestSender.ResponseReceiver onClick
    ) {

        final AlertDialog dialogProgress = ServiceTools.OpenDialogCircleProgressWitoutView(mContext,
                width_dialog, mContext.getString(R.string.SendingData), mContext.getString(R.string.SendData));
        // Being cancelable lets the user close the dialog while the request is still running.
        dialogProgress.setCancelable(true);

        String address = BaseActivity.SOAP_ADDRESS;
        String operation = OPERATION_GET_VERIFY_CODE;
        JSONObject jsonObject = getJsonVerifyCode(Email, Mobile);


        RequestSender.ResponseReceiver onReceiver = new RequestSender.ResponseReceiver() {
            public void gotResponse(Object sender, final StringBuffer result, final StringBuffer cookies) {

                ((Activity) mContext).runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            dialogProgress.dismiss();
                            if (result == null || result.toString().equals("invalid")) {
                                ServiceTools.OpenDialogAlertWithoutView((Activity) mContext, width_dialog,
                                        mContext.getString(R.string.MSG_NotSuccessActivation), mContext.getString(R.string.Message));
                            } else {

                                onClick.gotResponse(sender, result, cookies);

                            }

                        } catch (Exception ex) {
                            ServiceTools.OpenDialogAlertWithoutView((Activity) mContext, width_dialog,
                                    mContext.getString(R.string.MSG_NotSuccessActivation), mContext.getString(R.string.Message));
                        }
                    }
                });

            }
        };

        RunInternetService service = new RunInternetService();
        service.Do(mContext, "", address, operation, jsonObject, onReceiver, null, 12000);

    }

    /**
     * org.json's put removes the key when the value is null, so a null Email or Mobile is simply
     * left out of the request.
     */
    public static JSONObject getJsonVerifyCode(String Email, String Mobile) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(TagEmail, Email);
            jsonObject.put(TagMobile, Mobile);

            jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;

    }


    /**
     * Zero-pads month and day to two digits but prints the year as given: Year 1, Month 3, Day 12
     * yields "1/03/12". ActiveApplication splits stored dates in this same year/month/day order.
     */
    public static String createDateStringFrom(Object Year, int Month, int Day) {
        DecimalFormat dm = new DecimalFormat("00");
        return Year.toString() + "/" + dm.format(Month) + "/" + dm.format(Day);
    }

    /**
     * Unlike the other calls, success here requires the body to be exactly "true"; any other text
     * shows the failure alert. There is no try/catch, so an exception from onReceiver propagates
     * on the UI thread.
     */
    public void sendEditActivationInfo(JSONObject value, final Context mContext, final int width_dialog, final RequestSender.ResponseReceiver onReceiver) {


        final AlertDialog dialogProgress = ServiceTools.OpenDialogCircleProgressWitoutView(mContext,
                width_dialog, mContext.getString(R.string.SendingData), mContext.getString(R.string.SendData));
        dialogProgress.setCancelable(true);


        String address = BaseActivity.SOAP_ADDRESS;


        RequestSender.ResponseReceiver onReceiver1 = new RequestSender.ResponseReceiver() {
            @Override
            public void gotResponse(final Object sender, final StringBuffer result, final StringBuffer cookies) {


                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The null and isShowing checks let the callback run safely after the user
                        // has already cancelled the dialog.
                        if (dialogProgress != null && dialogProgress.isShowing())
                            dialogProgress.dismiss();
                        if (result == null || result.toString().equals("invalid")) {

                            ServiceTools.OpenDialogAlertWithoutView((Activity) mContext, width_dialog,
                                    mContext.getString(R.string.MSG_NotSuccessActivation), mContext.getString(R.string.Message));

                        } else if (result.toString().equals("true")) {

                            onReceiver.gotResponse(sender, result, cookies);

                        } else {
                            ServiceTools.OpenDialogAlertWithoutView((Activity) mContext, width_dialog,
                                    mContext.getString(R.string.MSG_NotSuccessActivation), mContext.getString(R.string.Message));
                        }


                    }
                });

            }
        };
        RunInternetService service1 = new RunInternetService();
        service1.Do(mContext, "", address, "EditActivationInfo", value, onReceiver1, null, 14000);

    }

    /**
     * Get Tips and APP Introduction Structure
     *
     * @param mContext
     * @param onReceiver
     */

    public void getInformationForActivation(final Activity mContext, final int width_dialog, final RequestSender.ResponseReceiver onReceiver) {

        // Sends an empty JSONObject as the request. On an exception, the alert shows the exception
        // text and the error is passed to MyApplication.write_data, so the application object must
        // be a MyApplication.
        final AlertDialog dialogProgress = ServiceTools.OpenDialogCircleProgressWitoutView(mContext,
                width_dialog, mContext.getString(R.string.str_message_get_information), mContext.getString(R.string.SendData));
        dialogProgress.setCancelable(true);

        RequestSender.ResponseReceiver onReceiver1 = new RequestSender.ResponseReceiver() {
            @Override
            public void gotResponse(final Object sender, final StringBuffer result, final StringBuffer cookies) {

                mContext.runOnUiThread(new Runnable() {
                    public void run() {
                        try {

                            dialogProgress.dismiss();
                            if (result == null || result.toString().equals("invalid")) {
                                ServiceTools.OpenDialogAlertWithoutView(mContext, width_dialog, mContext.getString(R.string.MSG_NotSuccessActivation), mContext.getString(R.string.Message));
                            } else {
                                onReceiver.gotResponse(sender, result, cookies);
                            }
                        } catch (Exception ex) {
                            ServiceTools.OpenDialogAlertWithoutView(mContext, width_dialog, ex.toString(), mContext.getString(R.string.Message));
                            ((MyApplication) mContext.getApplication()).write_data(ex);
                        }
                    }
                });
            }
        };

        RunInternetService service = new RunInternetService();
        service.Do(mContext, "", BaseActivity.SOAP_ADDRESS, Activate.OPERATION_GET_ACTIVATION_WIZARD_CONFIG, new JSONObject(), onReceiver1, null, 15000);

    }

    /**
     * Sends the stored activation code, empty if none was saved, together with the device ID.
     * Failure is reported to responseReceiver as a null sender and an empty buffer, so callers
     * tell it apart from success by the empty result.
     */
    public void getActivationInfo(final Context mContext, RequestSender.ResponseReceiver responseReceiver) {

        SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        String GCode = mPreferences.getString(BaseActivity.__Key_ThisActivationCode, "");

        String address = BaseActivity.SOAP_ADDRESS;

        JSONObject object = new JSONObject();
        try {
            object.put("GCode", GCode);
            object.put("DeviceID", Services.getDeviceID(mContext));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final RequestSender.ResponseReceiver responseReceiver1 = new RequestSender.ResponseReceiver() {
            @Override
            public void gotResponse(Object sender, StringBuffer result, StringBuffer cookies) {

                if (result == null || result.toString().equals("invalid")) {
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            responseReceiver.gotResponse(null, new StringBuffer(""), null);
                        }
                    });
                } else {
                    Log.d("RRRRRR", result.toString());
                    // Profile parsing and preference writes happen on the thread that delivers the
                    // response, before the caller is notified on the UI thread.
                    try {

                        JSONObject object = new JSONObject(result.toString());
                        // Only a top-level boolean "result" of true triggers storage. A missing
                        // "data" object, bad JSON or any other exception is swallowed, and the
                        // caller still receives the raw body.
                        if (object.has("result") && object.optBoolean("result")) {

                            object = object.getJSONObject("data");

                            // optString gives "" and optInt gives 0 for missing fields, so absent
                            // values are stored as empty or zero rather than skipped.
                            String FirstName = object.optString("FirstName");
                            String LastName = object.optString("LastName");
                            String Email = object.optString("Email");
                            String Mobile = object.optString("Mobile");
                            String code = object.optString("GCode");
                            int CityCode = object.optInt("City");
                            String Birth = object.optString("BirthDate");
                            String SexType = object.optString("Gender");
                            int intro = object.optInt("Introduction");
                            String Job = object.optString("Job");

                            ActiveApplication(FirstName, LastName, Email, Mobile, mContext, code, CityCode,
                                    Birth, SexType, intro, Job);
                        }
                    } catch (Exception e) {
                    }

                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            responseReceiver.gotResponse(sender, result, cookies);
                        }
                    });
                }
            }
        };

        RunInternetService service = new RunInternetService();
        service.Do(mContext, "", address, "getActivationInfo", object, responseReceiver1, null, 12000);

    }

    /**
     * The user and pwd parameters carry the first and last name and are stored under the
     * first-name and last-name keys. A fresh secure code is generated on every call.
     */
    private void ActiveApplication(String user, String pwd, String Email, String Mobile,
                                   Context mContext, String Code, int cityCode, String Date, String gender, int IntroductionID, String Job) {

        // IDs above 37 are shifted down by 38, so 40 becomes 2 and exactly 38 becomes 0, while 37
        // and below are kept as they are.
        int Intro = IntroductionID > 37 ? IntroductionID - 38 : IntroductionID;
        SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Each value gets its own edit() and commit(), so every key is written synchronously, one
        // at a time.
        mPreferences.edit().putString(BaseActivity.__Key_ActivationSecureCode, Services.GenerateSecureCode(mContext)).commit();
        mPreferences.edit().putString(BaseActivity.__Key_ThisActivationCode, Code).commit();
        mPreferences.edit().putString(BaseActivity.__Key_ThisFirstName, user).commit();
        mPreferences.edit().putString(BaseActivity.__Key_ThisLastName, pwd).commit();
        mPreferences.edit().putInt(BaseActivity.__Key_ThisCityCode, cityCode).commit();
        mPreferences.edit().putString(BaseActivity.__Key_ThisEmail, Email).commit();
        mPreferences.edit().putString(BaseActivity.__Key_ThisPhone, Mobile).commit();

        // The chooser is built with an empty OnChooseCity only to use its getStringCityName lookup
        // for the numeric city code.
        PopupCityChooser popupCityChooser = new PopupCityChooser(mContext, 0, 0) {
            @Override
            public void OnChooseCity(String CityName, String StateName, int cityCode) {

            }
        };

        String city = popupCityChooser.getStringCityName(cityCode);
        mPreferences.edit().putString(BaseActivity.__Key_ThisCity, city).commit();

        mPreferences.edit().putInt(BaseActivity.__Key_ThisJob, getJobIndex(mContext, Job)).commit();
        // Stores 0 when the gender text equals the fixed string compared here, and 1 for anything
        // else, including an empty value.
        mPreferences.edit().putInt(BaseActivity.__Key_ThisSexType, gender.equals("مرد") ? 0 : 1).commit();
        mPreferences.edit().putInt(BaseActivity.__Key_ThisIntroduction, Intro).commit();

        // Expects year/month/day separated by slashes; input without exactly three parts leaves
        // the stored date keys unchanged. The year is kept as text, while day and month go through
        // Utils.toInt.
        if (Date != null && !Date.equals("")) {
            String[] value = Date.split("/");
            if (value != null && value.length == 3) {

                mPreferences.edit().putInt(BaseActivity.__Key_ThisDay, Utils.toInt(value[2])).commit();
                mPreferences.edit().putInt(BaseActivity.__Key_ThisMonth, Utils.toInt(value[1])).commit();
                mPreferences.edit().putString(BaseActivity.__Key_ThisYear, value[0]).commit();
            }
        }

    }

    /**
     * Linear search of the Job string array; an unmatched Key returns 0, the same index as a match
     * on the first entry.
     */
    private int getJobIndex(Context context, String Key) {
        String[] jobStr = context.getResources().getStringArray(R.array.Job);
        for (int i = 0; i < jobStr.length; i++) {
            if (Key.equals(jobStr[i]))
                return i;
        }
        return 0;
    }

}
