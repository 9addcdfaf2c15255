/*
 * Displays message text delivered as the SMS_TEXT string extra and clears the notification with id
 * 1 each time a message arrives. The first launch and later intents to a running instance both go
 * through receiveNewMessage, which needs messageBodyTextView to be looked up first.
 */
package com.galrebex.accounting;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

//this class is show incoming message on a client mobile phone
public class Act_Incoming_Message extends Activity{
	
	TextView messageBodyTextView;
	NotificationManager notificationManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		// Only phones are locked to portrait, and not on Android 8.0 (API O).
		if (!getResources().getBoolean(R.bool.isTablet)) {
			if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O)
			{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}


		setContentView(R.layout.incoming_message);
		
		messageBodyTextView = (TextView)findViewById(R.id.tvMessageBody);
		
		receiveNewMessage(getIntent());
		
	}

	@Override
	public void onNewIntent(Intent intent) {
		receiveNewMessage(intent);
	}

	private void receiveNewMessage(Intent intent) {

		notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		
		notificationManager.cancel(1);

		Bundle mbundle = intent.getExtras();
		
		// With no extras, the text shown earlier stays in place.
		if(mbundle != null) {
			try {
				messageBodyTextView.setText(mbundle.getString("SMS_TEXT"));
			}
			catch(Exception ex) { 
			}
		}

	}
}
