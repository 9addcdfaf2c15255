/*
 * Handles incoming SMS broadcasts, keeps only messages from one configured sender, and stops those
 * messages from reaching other receivers. It joins the message parts, decrypts the body with
 * SimpleCryptography and splits it on '|'. A first token of "true" sets the ActivationStatus
 * preference, and the second token becomes the text that Act_Incoming_Message receives when the
 * user taps the notification. Each accepted message also plays a ringtone through RingtonePlayer,
 * vibrates the device and posts a notification.
 */
package com.galrebex.accounting.common;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.telephony.SmsMessage;
import android.util.Log;

import com.galrebex.accounting.Act_Incoming_Message;
import com.galrebex.accounting.R;

import java.util.StringTokenizer;

@SuppressLint ("NewApi")
public class SmsReceiver extends BroadcastReceiver
{
	Context						context;
	android.app.Notification	notification;
	NotificationManager			notificationManager;
	public static final int		NOTIFICATION_ID	= 1;
	String						GALREBEX_SMS_NUMBER	= "+9830005555";
	Intent						incomingIntent;
	String						ENCRYPTION_SEED	= "YOUR_ENCRYPTION_SEED";

	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		this.context = context;
		this.incomingIntent = intent;

		final Bundle bundle = intent.getExtras();
		SmsMessage[] msgs = null;
		if (bundle != null)
		{
			// retrieve sms messages
			final Object[] pdus = (Object[]) bundle.get("pdus");
			// The "pdus" extra holds one raw PDU for each part of a multipart message.
			msgs = new SmsMessage[pdus.length];
			for (int i = 0; i < pdus.length; i++)
			{
				msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
			}
			// check if sms is from galrebex sms number
			if (!smsIsMine(msgs[0].getOriginatingAddress())) return;

			// abort broadcast and process sms
			this.abortBroadcast();
			// create simple sms object
			final SimpleSms simpleSms = new SimpleSms();
			simpleSms.setSender(msgs[0].getOriginatingAddress());
			String message = "";

			try
			{
				// join sms messages
				if (msgs.length == 1 || msgs[0].isReplace())
				{
					message = msgs[0].getDisplayMessageBody();
				}
				else
				{
					final StringBuilder bodyText = new StringBuilder();
					for (int i = 0; i < msgs.length; i++)
					{
						bodyText.append(msgs[i].getMessageBody());
					}
					message = bodyText.toString();
				}
			}
			catch (final Exception e)
			{
				// On failure the message stays empty.
				Log.d("smsReceiver", "Error: " + e.getMessage());
			}

			simpleSms.setBody(message);
			// handle sms
			notifyUser(simpleSms);
		}
	}

	// The decrypted text has to hold at least two '|'-separated tokens: "true|Welcome" gives
	// forcedStatus "true" and messageText "Welcome", which activates the app and shows "Welcome".
	private void notifyUser(final SimpleSms sms)
	{
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		final CharSequence from = "New SMS received";
		final long when = System.currentTimeMillis();
		notification = new android.app.Notification(R.drawable.new_sms, from, when);

		String message = "";
		try
		{
			message = SimpleCryptography.decrypt(ENCRYPTION_SEED, sms.getBody());
		}
		catch (final Exception e)
		{
		}
		final StringTokenizer st = new StringTokenizer(message, "|");
		final String forcedStatus = st.nextToken();
		final String messageText = st.nextToken();
		// activate app
		if (forcedStatus.equalsIgnoreCase("true"))
		{
			activateApp();

		}
		// create intent
		final Intent notificationIntent = new Intent(context, Act_Incoming_Message.class);
		notificationIntent.putExtra("SMS_TEXT", messageText);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The request code and flags are both 0.
		final PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
		notification.contentIntent = contentIntent;
		notification.when = System.currentTimeMillis();

		ServiceTools.executeAsyncTask(new RingtonePlayer(), new Context[] { context });

		// play vibration
		final Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(2000);
		// The fixed NOTIFICATION_ID means a later message replaces the earlier notification
		// instead of adding another one.
		notificationManager.notify(NOTIFICATION_ID, notification);
	}

	private void activateApp()
	{
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// commit writes the preference synchronously before returning.
		prefs.edit().putBoolean("ActivationStatus", true).commit();
	}

	// Matches the configured number against the sender as reported, then with the "+98" and "0098"
	// prefixes added, so a sender reported without its prefix still matches.
	private boolean smsIsMine(final String senderNumber)
	{
		if (GALREBEX_SMS_NUMBER.equals(senderNumber))
		{
			return true;
		}
		if (GALREBEX_SMS_NUMBER.equals("+98" + senderNumber))
		{
			return true;
		}
		if (GALREBEX_SMS_NUMBER.equals("0098" + senderNumber))
		{
			return true;
		}
		return false;
	}
}
