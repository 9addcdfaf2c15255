/*
 * Static helpers shared across screens: device identification, connectivity and version lookups,
 * date parsing, and several modal dialogs. getDeviceID prefers the telephony ID and otherwise
 * falls back to the secure Android ID. If that lookup throws a NullPointerException, it uses the
 * last ID stored in a static cache; GenerateSecureCode derives a ten-character code from the
 * resulting ID. Three dialog helpers build a padded black text view and hand it to
 * ServiceTools.OpenDialogAlert with yes/no labels, acting inside the listener, and they cast their
 * Context to Activity, so callers must pass an Activity. The rating dialog picks a store link from
 * BaseActivity.Application_Mode and reports the user's choice through
 * BaseActivity.setTimeOfShowingMarketVoting.
 */
package com.galrebex.accounting.libs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.galrebex.accounting.Act_Add_Transaction;
import com.galrebex.accounting.Act_Main;
import com.galrebex.accounting.BaseActivity;
import com.galrebex.accounting.R;
import com.galrebex.accounting.common.Bills;
import com.galrebex.accounting.common.ServiceTools;
import com.galrebex.accounting.reports.ReportUtils;
import com.galrebex.accounting.widget.FontTextView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Services {
    /**
     * Last ID written by getDeviceID, set to an empty string when that ID has two or fewer
     * characters; getUniqueID reads it only when the secure-settings lookup throws
     * NullPointerException.
     */
    private static String deviceIdCache;

	/**
	 * Returns the telephony ID only when it parses as a nonzero long. For example "0", or an ID
	 * containing letters, gives 0 from getIMEIInteger, so the Android ID is returned instead. Any
	 * exception from the telephony lookup also switches to the Android ID.
	 */
	@SuppressWarnings("deprecation")
	public static String getDeviceID(Context context) {
		String deviceUniqueIdentifier = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			deviceUniqueIdentifier = tm.getDeviceId();
			if (getIMEIInteger(deviceUniqueIdentifier) == 0)
				deviceUniqueIdentifier = getUniqueID(context);
		} catch (Exception e) {
			deviceUniqueIdentifier = getUniqueID(context);
		}
        // The cache only takes IDs longer than two characters, while the caller still receives the
        // full value, even a short one.
        deviceIdCache = deviceUniqueIdentifier.length() > 2 ? deviceUniqueIdentifier : "";
		return deviceUniqueIdentifier;
	}

    /**
     * Null, non-numeric or out-of-range input makes Long.parseLong throw, which maps to 0, the
     * value getDeviceID treats as unusable.
     */
    private static long getIMEIInteger(String imei) {
        long IMEINumber;
        try {
            IMEINumber = Long.parseLong(imei);
        } catch (Exception e) {
            IMEINumber = 0;
        }
        return IMEINumber;
    }

    private static String getUniqueID(Context ctx) {
        String UniqueID;
        try {
            // Prefixing with an empty string turns a null setting into the text "null" rather than
            // a null reference.
            UniqueID = ""
                    + Settings.Secure.getString(ctx.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (NullPointerException e) {
            // Reuses whatever the most recent getDeviceID call cached; before any such call the
            // field has never been assigned.
            UniqueID = deviceIdCache;
        }
        return UniqueID;
    }

	/**
	 * Connected or connecting networks count as online; a null NetworkInfo, meaning no active
	 * network, gives false.
	 */
	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	/**
	 * Passes the device ID through Encoder.Md5Hash and then Encoder.Reverse and keeps the first
	 * ten characters, so the code changes whenever getDeviceID returns a different ID.
	 */
	public static String GenerateSecureCode(Context context) {
        String SercureCode =Encoder.Reverse(Encoder.Md5Hash(getDeviceID(context))).substring(0,10);
		return SercureCode;
	}

	/**
	 * Reads versionName of this app's own package; the empty string covers a failed package
	 * lookup.
	 */
	public static String getVersionName(Context context) {
		PackageManager manager = context.getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			String version = info.versionName;
			return version;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

    /**
     * Asks the user to rate the app. An empty CustomerName selects the generic message, otherwise
     * the name is formatted into the text, so CustomerName must not be null.
     */
    public static void Score_Permision_Dialog(final Context ctx, int requestCode, String CustomerName) {
        String MessageTitle = ctx.getString(R.string.Message);
        final FontTextView message = new FontTextView(ctx);
        if (CustomerName.equals("")) {
            message.setText(String.format(ctx.getString(R.string.Score_perm_dialog_galrebex)));
        } else {
            message.setText(String.format(ctx.getString(R.string.Score_perm_dialog), CustomerName));
        }
        message.setTextSize(16);
        message.setTextColor(Color.BLACK);

        // Ten density-independent pixels converted to pixels, applied equally on all four sides.
        int padding = ReportUtils.dpToPX(ctx , 10);
        message.setPadding(padding, padding, padding, padding);
        ServiceTools.OpenDialogAlert((Activity) ctx, requestCode, message, MessageTitle,
                ctx.getString(R.string.yes),
                ctx.getString(R.string.no),
                new ServiceTools.DialogClickListener() {
                    @Override
                    public void onClickListner(AlertDialog alertDialog) {
                        // Both stay empty when no branch below matches, which the empty-link check
                        // relies on to keep the dialog open.
                        String link = "";
                        String packageName = "";
                        // An explicit store mode always wins. In Galrebex_Mode the first installed
                        // store in the order Bazaar, IranApps, Myket is used. AvvalMarket is
                        // chosen only by its mode.
                        if (BaseActivity.Application_Mode == BaseActivity.Bazaar_Mode || (BaseActivity.Application_Mode == BaseActivity.Galrebex_Mode && Services.isPackageInstalled("com.farsitel.bazaar", ctx))) {
                            link = "bazaar://details?id=" + ctx.getPackageName();
                            packageName = "com.farsitel.bazaar";
                        } else if (BaseActivity.Application_Mode == BaseActivity.IranApps_Mode || (BaseActivity.Application_Mode == BaseActivity.Galrebex_Mode && Services.isPackageInstalled("ir.tgbs.android.iranapp", ctx))) {
                            link = "iranapps://app/" + ctx.getPackageName() + "?a=comment&r=5";
                            packageName = "ir.tgbs.android.iranapp";
                        } else if (BaseActivity.Application_Mode == BaseActivity.Myket_Mode || (BaseActivity.Application_Mode == BaseActivity.Galrebex_Mode && Services.isPackageInstalled("ir.mservices.market", ctx))) {
                            link = "myket://comment?id=" + ctx.getPackageName();
                            packageName = "ir.mservices.market";
                        } else if (BaseActivity.Application_Mode == BaseActivity.AvvalMarket_Mode) {
                            link = "market://rate?id=" + ctx.getPackageName();
                            packageName = "com.hrm.android.market";
                        }
                        final String finalUrl = link;
                        final String finalPackName = packageName;
                        // No market matched: leave the dialog open
                        if (link.equals("")) {
                            return;
                        }
                        // The store is launched only if its app is installed and enabled. In
                        // IranApps_Mode with that app absent, for example, the dialog just closes
                        // without starting anything or recording a vote.
                        if (isPackageInstalled(finalPackName, ctx)) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // The first branch's store package receives an edit action; every
                            // other store gets a view action.
                            if (packageName.equals("com.farsitel.bazaar"))
                                intent = new Intent(Intent.ACTION_EDIT);
                            intent.setData(Uri.parse(finalUrl));
                            intent.setPackage(finalPackName);
                            ctx.startActivity(intent);
                            // Success is recorded only after the store activity has been started.
                            BaseActivity.setTimeOfShowingMarketVoting(BaseActivity.VOTING_SUCCESSFULL);
                        }
                        alertDialog.dismiss();
                    }
                },
                new ServiceTools.DialogClickListener() {
                    @Override
                    public void onClickListner(AlertDialog alertDialog) {
                        // Choosing no stores 0 as the voting time; what 0 means is decided inside
                        // BaseActivity.
                        BaseActivity.setTimeOfShowingMarketVoting(0);
                        alertDialog.dismiss();
                    }
                });
    }

    /**
     * True only when the package exists and its application is enabled, so a disabled app is
     * treated as not installed.
     */
    public static boolean isPackageInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            return pm.getApplicationInfo(packagename, 0).enabled;
        }
        catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Offers to record a bill as an expense. Yes opens Act_Add_Transaction in SMS-reading mode
     * with the outcome form, prefilled with the current time, the bill amount, bill ID and payment
     * ID. Only a yes listener is passed, so no action is attached to no here.
     */
    public static void bill_AddExp_Dialog(final Context ctx, int requestCode, final Bills bil) {

        String MessageTitle = ctx.getString(R.string.Message);
        final FontTextView message = new FontTextView(ctx);

        message.setText(ctx.getString(R.string.bill_pay_dialog));
        message.setTextSize(16);
        message.setTextColor(Color.BLACK);

        int padding = ReportUtils.dpToPX(ctx, 10);
        message.setPadding(padding, padding, padding, padding);
        ServiceTools.OpenDialogAlert((Activity) ctx, requestCode, message, MessageTitle,
                ctx.getString(R.string.yes),
                ctx.getString(R.string.no),
                new ServiceTools.DialogClickListener() {
                    @Override
                    public void onClickListner(AlertDialog alertDialog) {
                        Intent intent = new Intent(ctx , Act_Add_Transaction.class);
                        intent.putExtra(BaseActivity.__Key_Mode, BaseActivity.Mode_ReadSms);
                        intent.putExtra(BaseActivity.__Key_ReadSMS_Date, System.currentTimeMillis());
                        intent.putExtra(BaseActivity.__Key_ReadSMS_Price, bil.getAmount());
                        intent.putExtra(BaseActivity.__Key_BillPayment_BILL_ID, bil.getBillID());
                        intent.putExtra(BaseActivity.__Key_BillPayment_PAYMENT_ID, bil.getPayID());
                        intent.putExtra(BaseActivity.__Key_Form_Mode, BaseActivity.OUTCOME_TYPE);
                        ctx.startActivity(intent);
                        alertDialog.dismiss();
                    }
                });
    }

    /**
     * Returns a Date, not milliseconds, despite the name. The pattern matches the layout of
     * Date.toString() in the US locale; text that fails to parse prints its stack trace and yields
     * null.
     */
    public static Date convertDateToMilis(String date){
        Date d = null;
        DateFormat formatter = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
        try {
            d = formatter.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return d;
    }

    /**
     * Yes opens the system Wi-Fi settings screen; as with the bill dialog, only one listener is
     * passed.
     */
    public static void NoInternetDialog(final Context ctx, int requestCode) {
        String MessageTitle = ctx.getString(R.string.Message);
        final FontTextView message = new FontTextView(ctx);
        message.setText(ctx.getString(R.string.no_connection));
        message.setTextSize(16);
        message.setTextColor(Color.BLACK);

        int padding = ReportUtils.dpToPX(ctx , 10);
        message.setPadding(padding, padding, padding, padding);

        ServiceTools.OpenDialogAlert((Activity) ctx, requestCode, message, MessageTitle,
                ctx.getString(R.string.yes),
                ctx.getString(R.string.no),
                new ServiceTools.DialogClickListener() {
                    @Override
                    public void onClickListner(AlertDialog alertDialog) {
                        ctx.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                        alertDialog.dismiss();
                    }
                });
    }

    /**
     * Plain warning dialog that cannot be cancelled with back or an outside touch, so pressing OK
     * is the only way to close it.
     */
    public static void ShowDialogMsg(Context ctx, String msg) {
        String MessageTitle = ctx.getString(R.string.Message);
        AlertDialog.Builder build = new AlertDialog.Builder(ctx);
        build.setTitle(MessageTitle).setMessage(msg).setIcon(R.drawable.warning_32x32).setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        Dialog alert = build.create();
        alert.setCancelable(false);
        alert.show();
    }

    /**
     * Behaves like ShowDialogMsg, except that when BlockIt is true, OK also calls
     * Act_Main.AppBlocker after the dialog is cancelled.
     */
    public static void ShowDialogMsgWithAction(Context ctx, String msg, Boolean BlockIt) {
        String MessageTitle = ctx.getString(R.string.Message);
        AlertDialog.Builder build = new AlertDialog.Builder(ctx);
        build.setTitle(MessageTitle).setMessage(msg).setIcon(R.drawable.warning_32x32).setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                // The dialog is cancelled first, so it is already closing when the blocker runs.
                if (BlockIt)
                    Act_Main.AppBlocker();
            }
        });
        Dialog alert = build.create();
        alert.setCancelable(false);
        alert.show();
    }

}
