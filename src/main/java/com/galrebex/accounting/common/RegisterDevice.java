/*
 * Registers this device with a SOAP web service and checks whether Google Play services is usable,
 * offering a dialog that sends the user to the store entry for it. requestRegisterDeviceAsync
 * builds its payload through registerRequestPackage, which calls getTimeZone, and posts it off the
 * main thread. checkPlayServices calls DialogAlertGoogle only when the error is recoverable and
 * the caller asks for it. DialogAlertGoogle keeps the dialog it builds in the static
 * dialogGooglePlay field so its button listeners can close it, while DialogErrorGooglePlayService
 * shows the same message as a fragment with standard buttons.
 */
package com.galrebex.accounting.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.galrebex.accounting.BaseActivity;
import com.galrebex.accounting.R;
import com.galrebex.accounting.libs.Services;

import java.util.Calendar;
import java.util.TimeZone;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class RegisterDevice
{
	// ===========================================================
	// Fields
	// ===========================================================

	private static String							WSDL_TARGET_NAMESPACE	= "http://tempuri.org/";
	/**
	 * Endpoint used by doInBackground; the SOAP action below is the namespace followed by the
	 * operation name, and both are sent with each call.
	 */
	private static String							SOAP_ADDRESS			= "https://service.vendor.example/appservice.asmx";
	private static String							OPERATION_NAME			= "SetDeviceToken";
	private static String							SOAP_ACTION				= "http://tempuri.org/SetDeviceToken";

	/**
	 * Assigned by DialogAlertGoogle before the dialog is shown; its button listeners read this
	 * field when clicked to dismiss or cancel it.
	 */
	public static Dialog							dialogGooglePlay;

	/**
	 * App_Sign is sent as the AppSign property of each request, while App_Id goes into the JSON
	 * payload and is returned by getApp_Id.
	 */
	private static String							App_Sign				= "YOUR_APP_SIGN";
	private static String							App_Id					= "YOUR_APP_ID";

	private static final int						PLAY_SERVICES_RESOLUTION_REQUEST	= 500;

	// ===========================================================
	// Methods
	// ===========================================================

	public RegisterDevice(final Context context)
	{

	}

	public static String getApp_Id()
	{
		return App_Id;
	}

	// ===========================================================
	// Inner and Anonymous Classes
	// ===========================================================

	public static class requestRegisterDeviceAsync extends AsyncTask<String, String, Boolean>
	{
		/**
		 * strResponse receives the reply text after a successful call; status is only read in
		 * onPostExecute.
		 */
		Context	ctx;
		String	strResponse	= "";
		boolean	status		= false;

		String Token;

		/**
		 * The token is kept until doInBackground, which places it in the payload as deviceToken.
		 */
		public requestRegisterDeviceAsync(final Context ctx, final String Token)
		{
			this.ctx = ctx;
			this.Token = Token;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		/**
		 * Runs on a worker thread and ignores params, taking its data from the fields. It builds a
		 * SetDeviceToken request carrying AppSign and Data, the JSON string from
		 * registerRequestPackage, in a SOAP 1.1 envelope and posts it to SOAP_ADDRESS. It returns
		 * true only when the call completes and the response can be turned into text; any
		 * exception, including one from a missing response, gives false.
		 */
		@Override
		protected Boolean doInBackground(final String... params)
		{
			// request to service

			final SoapObject Input = new SoapObject(RegisterDevice.WSDL_TARGET_NAMESPACE, RegisterDevice.OPERATION_NAME);

			// set AppSign
			Input.addProperty("AppSign", RegisterDevice.App_Sign);

			// set Data
			Input.addProperty("Data", RegisterDevice.registerRequestPackage(ctx, Token));

			final SoapSerializationEnvelope Envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			// ksoap2 uses this flag to encode the request the way .NET web services such as this
			// asmx endpoint expect.
			Envelope.dotNet = true;
			Envelope.setOutputSoapObject(Input);

			final HttpTransportSE Http = new HttpTransportSE(SOAP_ADDRESS);
			try
			{
				Http.call(SOAP_ACTION, Envelope);
				strResponse = Envelope.getResponse().toString();
				return true;
			}
			catch (final Exception e)
			{
				return false;
			}

		}

		@Override
		protected void onPostExecute(final Boolean result)
		{
			if (result)
			{
				if (status)
				{

				}
			}
		}
	}

	/**
	 * The dialog text is built from three string resources joined by spaces, the same as in
	 * DialogAlertGoogle.
	 */
	@SuppressLint ("NewApi")
	public static class DialogErrorGooglePlayService extends DialogFragment
	{
		// The framework recreates fragments through the no-argument constructor, for example after
		// a configuration change; mcontext is then null and onCreateDialog falls back to the
		// hosting activity.
		public DialogErrorGooglePlayService()
		{
		}

		public DialogErrorGooglePlayService(final Context mContext)
		{
			mcontext = mContext;
		}

		private Context	mcontext;

		@Override
		public Dialog onCreateDialog(final Bundle savedInstanceState)
		{
			if (mcontext == null)
			{
				mcontext = getActivity();
			}
			// Use the Builder class for convenient dialog construction
			final String MessageUser = mcontext.getString(R.string.MessageUser);
			final String GooglePlayService = mcontext.getString(R.string.GooglePlayService);
			final String MessageUpdate = mcontext.getString(R.string.MessageUpdate);

			final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(mcontext, R.style.alertDialog));
			builder.setTitle(getString(R.string.Message));
			builder.setMessage(MessageUser + " " + GooglePlayService + " " + MessageUpdate);
			builder.setPositiveButton(getString(R.string.update), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(final DialogInterface dialog, final int id)
				{
					DialogErrorGooglePlayService.this.dismiss();

					try
					{
						// Tries the store app's market URI first; if no activity can handle it,
						// the ActivityNotFoundException leads to the store's web page for the same
						// package.
						mcontext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.google.android.gms")));
					}
					catch (android.content.ActivityNotFoundException anfe)
					{
						mcontext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "com.google.android.gms")));
					}
				}
			});
			builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
			{

				@Override
				public void onClick(final DialogInterface dialog, final int which)
				{
					DialogErrorGooglePlayService.this.dismiss();
				}
			});

			return builder.create();
		}
	}

	public static void request(final Context context, final String Token)
	{

	}

	/**
	 * BaseActivity.RefreshSharedPreferences is called before BaseActivity.ActivationCode is read
	 * into gCode. The JSON holds the device id, the token, the OS name and SDK level, App_Id, the
	 * version code, the getTimeZone string, an empty id field and that code.
	 */
	public static String registerRequestPackage(final Context ctx, final String Token)
	{
		BaseActivity.RefreshSharedPreferences();

		final AMJSON json = AMJSON.create(AMJSON
				.dic("deviceId", Services.getDeviceID(ctx), "deviceToken", Token, "os", "android", "osVersion", android.os.Build.VERSION.SDK_INT, "appId", App_Id, "appVersion", ServiceTools
						.getVersionCode(ctx), "timeZone", getTimeZone(), "galrebexId", "", "gCode", BaseActivity.ActivationCode));

		return json.toString();
	}

	/**
	 * Uses the default zone's offset at the current moment, so daylight saving is included. For
	 * +12600000 ms the hour is 12600000 / 3600000 = 3 and the minutes are 210 % 60 = 30, giving
	 * "GMT+3:30". For -18000000 ms the hour -5 and minutes 0 become "GMT-5:00" because Math.abs is
	 * applied after the division; zero gives "GMT+0:00".
	 */
	public static String getTimeZone()
	{
		final TimeZone timeZone = TimeZone.getDefault();
		final Calendar calendar = Calendar.getInstance(timeZone);
		final int miliseconds = timeZone.getOffset(calendar.getTimeInMillis());

		final String timeString = String.format("%d:%02d", Math.abs(miliseconds / 3600000), Math.abs(miliseconds / 60000 % 60));

		return (miliseconds >= 0 ? "GMT+" : "GMT-") + timeString;
	}

	/**
	 * Returns true only when the availability check reports SUCCESS. Any other code returns false;
	 * a user-recoverable code shows DialogAlertGoogle when showInfo is set, and any other code is
	 * only logged.
	 */
	@SuppressLint ("NewApi")
	public static boolean checkPlayServices(final Activity activity, final FragmentManager fragmentManager, final boolean showInfo)
	{
		final int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);

		if (resultCode != ConnectionResult.SUCCESS)
		{
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode))
			{
				if (showInfo)
				{
					DialogAlertGoogle(activity);
				}
			}
			else
			{
				Log.i("GCM", "This device is not supported.");
			}
			return false;
		}
		return true;
	}

	/**
	 * Inflates the dialog_message layout, fills in its title, message and button texts, then sets
	 * colors, icons and the shared font. It wraps the view in an AlertDialog, stores that in
	 * dialogGooglePlay and shows it. The field must be assigned before a click can reach the
	 * listeners that use it.
	 */
	@SuppressLint ("NewApi")
	public static void DialogAlertGoogle(final Context mcontext)
	{
		dialogGooglePlay = null;

		final String Title = mcontext.getString(R.string.Message);
		final LayoutInflater inflater = (LayoutInflater) mcontext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		final View viewDialog = inflater.inflate(R.layout.dialog_message, null);

		final LinearLayout llDialogMain = (LinearLayout) viewDialog.findViewById(R.id.llDialogMain);

		final TextView tvTitle = (TextView) viewDialog.findViewById(R.id.tvTitle);
		final TextView tvMessage = (TextView) viewDialog.findViewById(R.id.tvMessage);
		final Button btnOk = (Button) viewDialog.findViewById(R.id.btnOk);
		final Button btnCancell = (Button) viewDialog.findViewById(R.id.btnCancel);

		final String MessageUser = mcontext.getString(R.string.MessageUser);
		final String GooglePlayService = mcontext.getString(R.string.GooglePlayService);
		final String MessageUpdate = mcontext.getString(R.string.MessageUpdate);

		tvTitle.setText(Title);

		tvMessage.setText(MessageUser + " " + GooglePlayService + " " + MessageUpdate);
		btnOk.setText(mcontext.getString(R.string.update));

		final Drawable imgOk = mcontext.getResources().getDrawable(R.drawable.img_btn_dlg_ok);
		final Drawable imgCancel = mcontext.getResources().getDrawable(R.drawable.img_btn_dlg_cancel);

		// SRC_IN keeps the icon's shape from its alpha channel and paints it entirely in the app
		// color.
		imgOk.setColorFilter(new PorterDuffColorFilter(mcontext.getResources().getColor(R.color.default_galrebex_color), PorterDuff.Mode.SRC_IN));

		btnOk.setTextColor(mcontext.getResources().getColor(R.color.default_galrebex_color));
		btnCancell.setTextColor(mcontext.getResources().getColor(R.color.dark_gray_budget));
		btnOk.setTextColor(mcontext.getResources().getColor(R.color.default_galrebex_color));

		btnOk.setCompoundDrawablesWithIntrinsicBounds(null, null, imgOk, null);
		btnCancell.setCompoundDrawablesWithIntrinsicBounds(null, null, imgCancel, null);// dlg_cancel

		tvMessage.setTypeface(BaseActivity.font_yekan);
		tvTitle.setTypeface(BaseActivity.font_yekan);
		btnOk.setTypeface(BaseActivity.font_yekan);
		btnCancell.setTypeface(BaseActivity.font_yekan);

		btnOk.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				dialogGooglePlay.dismiss();
				try
				{
					mcontext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.google.android.gms")));
				}
				catch (final android.content.ActivityNotFoundException anfe)
				{
					mcontext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "com.google.android.gms")));
				}
			}
		});

		btnCancell.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				dialogGooglePlay.cancel();
			}
		});

		final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(mcontext, R.style.alertDialog));
		builder.setView(viewDialog).setIcon(R.drawable.warning_32x32);
		dialogGooglePlay = builder.create();
		// A window feature has to be requested before the dialog's content is set up, so this call
		// comes before show().
		dialogGooglePlay.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogGooglePlay.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// This call replaces the mode set on the line above and adds the state that keeps the soft
		// keyboard hidden.
		dialogGooglePlay.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		final int widthDialog = BaseActivity.getWidth_Dialog(mcontext);

		// The tablet width is applied after show() so that the dialog's own setup while showing
		// does not replace it; on other devices the window keeps its default size.
		dialogGooglePlay.show();
		if (mcontext.getResources().getBoolean(R.bool.isTablet)) dialogGooglePlay.getWindow().setLayout(widthDialog, WindowManager.LayoutParams.WRAP_CONTENT);
		dialogGooglePlay.setCanceledOnTouchOutside(true);
		dialogGooglePlay.setCancelable(true);
	}

}
