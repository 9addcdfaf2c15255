/*
 * Checks whether a newer app build is available and offers it to the user. CheckLastVersion posts
 * the installed version, market mode, SDK level and OS name to an update service. It parses the
 * JSON reply into lastVersion and downloadURL through the setters, then calls
 * showDownloadDialogIfNeeded. That method compares versions with isVersionOneGreater, which pads
 * each dotted part through normalisedVersion. A static inProgress flag is shared by every instance
 * and blocks overlapping requests until one of the response callbacks clears it.
 */
package com.galrebex.accounting.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.galrebex.accounting.BaseActivity;
import com.galrebex.accounting.R;
import com.galrebex.accounting.libs.Services;
import com.galrebex.accounting.webService.RequestSender;

import cz.msebera.android.httpclient.Header;

import java.util.regex.Pattern;

/**
 * Help to set app last version
 *
 */
public class AppUpdateCheck {

    /**
     * Used for string resources and, when it is an Activity, as the host of the dialogs; with any
     * other Context no update dialog is shown.
     */
    Context context = null;
    String lastVersion = null;
    String downloadURL = null;
    /**
     * Passed unchanged to ServiceTools as the dialog width.
     */
    int widthDialog=0;

    public AppUpdateCheck(Context context,int width)
    {
    
        this.context = context;
        this.widthDialog=width;
    }

    /**
     * Passes false, so a user who already has the newest version sees no dialog.
     */
    public void CheckLastVersion() {
        CheckLastVersion(false);
    }

    /**
     * Static, so it is shared across all AppUpdateCheck instances; it stays true from the post
     * until onSuccess or onFailure runs.
     */
    static boolean inProgress = false;

    /**
     * When isActivityShow is true, a reply that is not newer also shows the "latest version
     * installed" message.
     */
    public void CheckLastVersion(final boolean isActivityShow) {

    	if(inProgress)
    		return;
    	
        RequestParams params = new RequestParams();
       
        // If building the params throws, the error is logged and the request still goes out with
        // whatever keys were already added.
        try {
        	Services.getVersionName(context);
        params.put("appVersion",Services.getVersionName(context));
        params.put("market", BaseActivity.Application_Mode);
        params.put("osVersion", Build.VERSION.SDK_INT);
        params.put("os", "android");
		} catch (Exception e) {

			   Log.e("CheckLastVersion ",e.getMessage());
		}

        AsyncHttpClient client = new AsyncHttpClient();
        // Set before the post, so a second call made while this request is pending returns at the
        // inProgress check.
        inProgress = true;
        client.post(RequestSender.serverUrl("https://wallet-updates.example/services/LastVersion/"), params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onStart() {

                        super.onStart();
                    }

                    @Override
                    public void onSuccess(int statusCode,
                                          cz.msebera.android.httpclient.Header[] headers, byte[] response) {
                        // The body is decoded with the platform default charset.
                        String result = new String(response);
                        inProgress = false;
                        // Bad JSON or a missing key is routed to onFailure with a null error,
                        // which only clears inProgress and logs nothing.
                        try {
                            AMJSON json = new AMJSON(result);
                            setLastVersion(json.key("lastVersion").stringValue());
                            setDownloadURL(json.key("downloadURL").stringValue());

                            showDownloadDialogIfNeeded(isActivityShow);

                        } catch (Exception e) {
                            onFailure(0, null, null, null);
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {

                        inProgress = false;

                        if(error!=null && error.getMessage()!=null)
                            Log.e("CheckLastVersion ",error.getMessage());
                    }
                });
    }


    private void showDownloadDialogIfNeeded(boolean isActivityShow) {

        // Built before the comparison but used only in the update branch.
        String message = String.format(context.getString(R.string.str_message_last_version), "" + lastVersion);

        // Compares the padded strings, e.g. "1.10.2" becomes "   1  10   2" and "1.9" becomes "
        // 1   9"; at the tens digit '1' beats a space, so 1.10.2 is newer.
        if (isVersionOneGreater(lastVersion, Services.getVersionName(context))) {
            BaseActivity.setTimeOfShowingMarketVoting(0);

            Activity activity = null;
            if (Activity.class.isInstance(context)) {
                activity = (Activity) context;
                // isDestroyed is only checked on SDK 18 and above; on older devices a destroyed
                // activity is not detected here.
                if (Build.VERSION.SDK_INT >= 18 && activity.isDestroyed()) {
                    return;
                }
            }

            // Without an Activity host there is nowhere to show the update dialog, so nothing
            // happens.
            if (activity == null)
                return;

            ServiceTools.OpenDialogAlertWithoutView(activity, widthDialog,message, "", new ServiceTools.DialogClickListener() {
                @Override
                public void onClickListner(AlertDialog dialog) {
                    // Hides the dialog, then opens downloadURL with an ACTION_VIEW intent through
                    // the stored context.
                    dialog.hide();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(downloadURL));
                    getContext().startActivity(intent);
                }
            });
        } else if(isActivityShow) {

            // Reached only when the server version is not newer and the caller asked for feedback.
            Activity activity = null;
            if (Activity.class.isInstance(context)) {
                activity = (Activity) context;
                if (Build.VERSION.SDK_INT >= 18 && activity.isDestroyed()) {
                    return;
                }
            }
            String messageyouhavelastversiontrue=context.getString(R.string.str_message_last_version_install);
            ServiceTools.OpenDialogAlertWithoutView(activity, widthDialog,messageyouhavelastversiontrue, "", new ServiceTools.DialogClickListener() {
                @Override
                public void onClickListner(AlertDialog dialog) {
                    dialog.hide();
                }
            });

        }
    }

    public Context getContext() {
        return context;
    }

    public void setLastVersion(String lastVersion) {
        this.lastVersion = lastVersion;
    }

    public void setDownloadURL(String url) {
        this.downloadURL = url;
    }

    private static boolean isVersionOneGreater(String version1, String version2) {
        return normalisedVersion(version1).compareTo(normalisedVersion(version2)) > 0;
    }

    /**
     * Default form: dot separator and a width of 4 characters per part.
     */
    public static String normalisedVersion(String version) {
        return normalisedVersion(version, ".", 4);
    }

    /**
     * The separator is compiled with LITERAL, so "." is not a regex wildcard. Each part is
     * right-aligned with spaces to maxWidth, and longer parts are not cut. A shorter version sorts
     * lower as a prefix, so "1.2.0" counts as greater than "1.2".
     */
    public static String normalisedVersion(String version, String sep, int maxWidth) {
        String[] split = Pattern.compile(sep, Pattern.LITERAL).split(version);
        StringBuilder sb = new StringBuilder();
        for (String s : split) {
            sb.append(String.format("%" + maxWidth + 's', s));
        }
        return sb.toString();
    }

}
