/*
 * Shows the notifications stored in the local database as a list, and can also be shown as a
 * positioned popup on tablets. onCreate picks phone or tablet mode, binds the views, places the
 * layout and loads the list through FillView. On tablets the popup is placed using anchor geometry
 * taken from the launching intent or from a later local "custom_layout" broadcast. Tapping a row
 * marks it read and opens a screen chosen by its type; a long press deletes one row, and options
 * item 0 deletes all of them. The list is reloaded on BROADCAST_ACTION and on every resume, and
 * returning from the bank SMS settings screen rebuilds the single "sms" notification.
 */
package com.galrebex.accounting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.PersistableBundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galrebex.accounting.SmsService.BankSmsReader;
import com.galrebex.accounting.common.Notification;
import com.galrebex.accounting.common.ServiceTools;
import com.galrebex.accounting.conversation.Act_Conversation_Ticket;
import com.galrebex.accounting.storage.DbAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Keeps the database handle, the adapter and its backing list as shared state, so every reload or
 * delete must update all three together.
 */
public class Act_NotificationList extends BaseActivity {


	//region Properties

	public AlertDialog DialogAlert;

	private Context mContext;
	private Activity mActivity;
	private ListView lstNotification;
	private TextView tvNotification;
	private DbAdapter db;
	/**
	 * Rebuilt on each FillView call; the delete dialog and the click handler call
	 * notifyDataSetChanged on whichever instance is current.
	 */
	private AdapterNotification adNotification;
	private IntentFilter intentfilter;

	private LinearLayout llTransparent, llMain, llBottom;
	private RelativeLayout rvTitleBar;
	private ImageButton btnClose;

	/**
	 * Backing list of adNotification; the delete dialog removes entries by list position, so it
	 * has to stay in the same order as the rows shown.
	 */
	private List<Notification> arrayNotification = new ArrayList<Notification>();

	private String MODE_KEY = "Mode";
	private String ID_KEY = "Id";
	/**
	 * Mode values passed to showDeleteDialog: MODE_ALL deletes every notification and MODE_ONE
	 * deletes a single row by id and position.
	 */
	private int MODE_ALL = 1;
	private int MODE_ONE = 2;

	private String POSITION_KEY = "Position";

	/**
	 * Set once in onCreate from the isTablet resource; initialise, initLayout and the click
	 * handler branch on it.
	 */
	private int ModeDevice;
	private int ModeTablet;

	/**
	 * Anchor geometry used to place the tablet popup, read by initLayout under keys 1 to 4 and
	 * passed on to child screens so they open at the same spot.
	 */
	private HashMap<Integer, Integer> hashmap_custom_layout = new HashMap<Integer, Integer>();

	public static String FIRST_OPEN_ACT_KEY = "FirstOpenAct";
	/**
	 * True until the popup layout has been placed once. It is saved and restored across
	 * recreation.
	 */
	public Boolean FirstOpenActivity = true;


	//endregion


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getResources().getBoolean(R.bool.isTablet))//- Is Tablet
		{
			// Smaller tablets get a locked orientation like phones, while larger tablets stay free
			// to rotate.
			ModeDevice = MODE_TABLET;
			if (getResources().getBoolean(R.bool.isSmallerTablet))//- Is Smaller Tablet
			{
				// The portrait lock is requested only when the release is not API 26; on API 26
				// the activity keeps the system orientation.
				if(Build.VERSION.SDK_INT != Build.VERSION_CODES.O)//- Lock Orientation
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				ModeTablet = SMALL_TABLET;
			}
			else//- Is Greater Tablet
				ModeTablet = LARGE_TABLET;
		}
		else//- Is Phone
		{
			ModeDevice = MODE_PHONE;
			if(Build.VERSION.SDK_INT != Build.VERSION_CODES.O)//- Lock Orientation
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		setContentView(R.layout.activity_act__notification_list);


		//----------------// Start Register BroadReceiver for listen to change CustomLayout \\----------------\\

		LocalBroadcastManager.getInstance(this).registerReceiver(
				Receiver_Change_CustomeLayout,
				new IntentFilter("custom_layout"));

		//----------------// End Register BroadReceiver for listen to change CustomLayout \\----------------\\



		Bundle extras = getIntent().getExtras();

		// ResultTransparent is only ever set to true here, never cleared, so an absent extra
		// leaves whatever value it already had.
		if (getIntent().hasExtra(__Key_TRANSPARENT))//- Is Tablet Mode, Transparent Act
			ResultTransparent = true;


		if (getIntent().hasExtra(__Key_hashmap_custom_layout))//- Tablet Mode, CustomLayout -> 1:XPosition, 2:YPosition, 3:Width Position, 4:Height Position
			hashmap_custom_layout	= (HashMap<Integer, Integer>) extras.getSerializable(__Key_hashmap_custom_layout);


		mContext = this;
		mActivity = this;

		// Has to run after ModeDevice is set, because it picks backgrounds and visibilities by
		// device mode.
		initialise();


		// Restores the flag before initLayout, so a recreated activity can tell whether the popup
		// was already placed once.
		if (savedInstanceState != null)
		{
			FirstOpenActivity = savedInstanceState.getBoolean(FIRST_OPEN_ACT_KEY);
		}


		// Layout placement runs on every creation, since a rebuilt activity has fresh views.
		initLayout();
		if (FirstOpenActivity == true)
		{
			FirstOpenActivity = false;
		}



		FillView();


		intentfilter = new IntentFilter();
		intentfilter.addAction(BROADCAST_ACTION);
		// Listens for BROADCAST_ACTION so that new notifications reload the list while this screen
		// is visible.
		registerReceiver(intentReceiver, intentfilter);

		lstNotification.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Notification notification = (Notification) parent.getItemAtPosition(position);

				// The read flag is saved to the database before the screen is opened, and
				// notifyDataSetChanged hides the row's unread marker right away.
				notification.setIsRead(IsRead);
				db.open();
				db.UpdateNotification(notification);
				db.close();
				adNotification.notifyDataSetChanged();

				// The "main" and "empty" types only mark the row read and open nothing.
				if (notification.getType().equals("main")) {

				} else if (notification.getType().equals("dialog")) {
					Intent intent = new Intent(mContext, Act_DialogNotification.class);
					intent.putExtra("url", notification.getData());
					intent.putExtra("title", notification.getTitle());
					intent.putExtra("message", notification.getFullMessage());
					intent.putExtra("Id", notification.getId());
					intent.putExtra("type", notification.getType());
					startActivity(intent);

				} else if (notification.getType().equals("web")) {
					Intent intent = new Intent(mContext, Act_Webview.class);
					intent.putExtra("url", notification.getData());
					intent.putExtra("Id", notification.getId());
					startActivity(intent);
				} else if (notification.getType().equals("empty")) {

				} else if (notification.getType().equals("ghest")) {

					// In edit mode the linked transaction id is passed, and on tablets the
					// transparent flag and anchor map make the edit screen open as a popup at the
					// same place.
					Intent intent = new Intent(getApplicationContext(), Act_Add_ScheduledTransaction.class);
					intent.putExtra(__Key_Mode, Mode_Edit);
					intent.putExtra(__Key_Id, notification.getIdTransaction());


					if (ModeDevice == MODE_TABLET)
					{
						intent.putExtra(__Key_TRANSPARENT, true);
						intent.putExtra(__Key_hashmap_custom_layout, hashmap_custom_layout);
					}


					startActivity(intent);


				} else if (notification.getType().equals("check")) {

					Intent intent = new Intent(getApplicationContext(), Act_Add_Check.class);
					intent.putExtra(__Key_Mode, Mode_Edit);
					intent.putExtra(__Key_Id, notification.getIdTransaction());

					// Type 0 opens the "tab_pardakhti" tab and type 1 opens "tab_daryafti"; any
					// other value sends no type extra.
					if (notification.getTypeTransaction() == 0) {
						intent.putExtra(__Key_Type, "tab_pardakhti");

					} else if (notification.getTypeTransaction() == 1) {
						intent.putExtra(__Key_Type, "tab_daryafti");

					}


					if (ModeDevice == MODE_TABLET)
					{
						intent.putExtra(__Key_TRANSPARENT, true);
						intent.putExtra(__Key_hashmap_custom_layout, hashmap_custom_layout);
					}


					startActivity(intent);

				} else if (notification.getType().equals("help")) {


					Intent intent = new Intent(mContext, Act_DialogNotification.class);
					intent.putExtra("url", notification.getData());
					intent.putExtra("title", notification.getTitle());
					intent.putExtra("message", notification.getFullMessage());
					intent.putExtra("Id", notification.getId());
					intent.putExtra("type", notification.getType());
					startActivity(intent);
				} else if (notification.getType().equals("conversation")) {

					Intent intent = new Intent(getApplicationContext(), Act_Conversation_Ticket.class);

					if (ModeDevice == MODE_TABLET)
						intent.putExtra(__Key_TRANSPARENT, true);

					startActivity(intent);
				}else if (notification.getType().equals("sms")){
					Intent intent = new Intent(getApplicationContext(), Act_Settings_BankSms.class);
					intent.putExtra("sms", 100);

					if (ModeDevice == MODE_TABLET)
						intent.putExtra(__Key_TRANSPARENT, true);

					// Request code 1001 is matched in onActivityResult to rebuild the SMS
					// notification after the settings screen closes.
					startActivityForResult(intent, 1001);
					setPendingTransition(type_start_both_anim);
				}

				setPendingTransition(type_start_both_anim);
			}
		});

		lstNotification.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				Notification notification = (Notification) parent.getItemAtPosition(position);
				// The returned id is discarded; the id actually used is read again on the next
				// line.
				notification.getId();
				// Passes the row position so that the dialog can remove the matching list entry
				// without reloading from the database.
				showDeleteDialog(MODE_ONE, notification.getId(), position);
				return true;
			}
		});


		//region "Click Handlers"

		btnClose.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}

		});


		llTransparent.setOnTouchListener(new View.OnTouchListener()
		{


			@Override
			public boolean onTouch(View aV, MotionEvent aEvent) {
				switch (aEvent.getAction()) {
					// Only a press is checked: a press inside any child's bounds returns false,
					// and anywhere else closes the screen. For example, a press at (10, 10) with a
					// single child spanning x 100 to 500 and y 50 to 800 is outside, so finish
					// runs. The comparisons are strict, so a press exactly on a child's edge
					// counts as outside.
					case MotionEvent.ACTION_DOWN: {
						int x = Math.round(aEvent.getX());
						int y = Math.round(aEvent.getY());
						LinearLayout layout = (LinearLayout) aV;
						final int len = layout.getChildCount();
						for (int i = 0; i < len; i++) {
							View child = layout.getChildAt(i);
							if (x > child.getLeft() && x < child.getRight() && y > child.getTop() && y < child.getBottom())
								return false;
						}
						finish();
					}
					default:
						break;
				}
				return false;
			}
		});

		//endregion
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The SMS notification is rebuilt here, and the list shows it because onResume, which runs
		// after this callback, calls FillView.
		if (requestCode == 1001){
			show_new_sms_notif();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Replaces any existing "sms" notifications with at most one, counting the bank SMS received
	 * since the start of today. For example, three readable messages produce a single unread
	 * notification whose text is formatted with 3. When none are found, the old one is still
	 * deleted and nothing is added.
	 */
	private void show_new_sms_notif() {
		db.open();

		Date d = new Date();
		// Clears the hour and minute so the read starts at the beginning of the current day; the
		// seconds part is left as it is.
		d.setHours(0);
		d.setMinutes(0);
		List<BankSmsReader.SmsInfo> smsInfos = new BankSmsReader().readSms(mContext, d.getTime());

		db.DeleteNotificationWithType("sms");

		if (smsInfos.size() > 0){
			Notification notification = new Notification();
			notification.setTitle(getString(R.string.new_sms));
			notification.setMessage(String.format(getString(R.string.str_new_unprocessed_sms), smsInfos.size()));
			notification.setFullMessage(String.format(getString(R.string.str_new_unprocessed_sms), smsInfos.size()));
			notification.setType("sms");
			notification.setIsRead(NotRead);
			notification.setDate(new Date().getTime());

			db.AddNotification(notification);
		}
	}


	/**
	 * Looks up the views, creates the database adapter and sets visibilities by device mode. It
	 * must run after setContentView and after ModeDevice is set.
	 */
	private void initialise()
	{
		lstNotification = findViewById(R.id.lstNotification);
		tvNotification = findViewById(R.id.tvNotification);

		llTransparent = findViewById(R.id.llTransparent);
		llMain = findViewById(R.id.llMain);
		rvTitleBar = findViewById(R.id.rvTitleBar);
		llBottom = findViewById(R.id.llBottom);
		btnClose = findViewById(R.id.btnClose);


		db = new DbAdapter(mContext);
		arrayNotification = new ArrayList<Notification>();


		if (ModeDevice == MODE_TABLET) {
			rvTitleBar.setVisibility(View.VISIBLE);
			llBottom.setBackgroundResource(R.drawable.corner_radius_shape_bottom);
			llMain.setBackgroundResource(R.drawable.shadow_back);
			llTransparent.setVisibility(View.INVISIBLE);
		} else if (ModeDevice == MODE_PHONE) {
			rvTitleBar.setVisibility(View.GONE);
			llBottom.setVisibility(View.GONE);
			llTransparent.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Phone mode stretches llMain to fill the screen with no margins. Tablet mode needs
	 * hashmap_custom_layout to hold keys 1 to 4, because each get is unboxed to an int. It also
	 * runs again whenever a "custom_layout" broadcast delivers new geometry.
	 */
	private void initLayout()
	{
		if (ModeDevice == MODE_PHONE)//- Phone Mode
		{
			LinearLayout.LayoutParams llParams = (LinearLayout.LayoutParams) llMain.getLayoutParams();
			llParams.setMargins(0, 0, 0, 0);
			llParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
			llParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
		}
		else if (ModeDevice == MODE_TABLET)//- Tablet Mode
		{
			llTransparent.setVisibility(View.INVISIBLE);

			int posX = hashmap_custom_layout.get(1);
			int posY = hashmap_custom_layout.get(2);
			int posWidth = hashmap_custom_layout.get(3);
			int posHeight = hashmap_custom_layout.get(4);

			// Converts the popup size from dp to pixels at the screen density, so for example 400
			// dp at density 2.0 becomes 800 px.
			int pxHeightPopupAct = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Height_Popup_Activity, getResources().getDisplayMetrics());
			int pxWidthPopupAct = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Width_Popup_Activity, getResources().getDisplayMetrics());

			LinearLayout.LayoutParams llParams = (LinearLayout.LayoutParams) llMain.getLayoutParams();
			llParams.height = pxHeightPopupAct;
			llParams.width = pxWidthPopupAct;
			llMain.setLayoutParams(llParams);

			// The arrow direction is computed from the anchor rectangle and the popup size before
			// placement, and then handed to InitPopupActivity along with the same values.
			int DirectionArrow = ServiceTools.getDirectionArrow(mContext, posX, posY, pxWidthPopupAct, pxHeightPopupAct, posWidth, posHeight);

			ServiceTools.InitPopupActivity(mContext, llTransparent, llMain, rvTitleBar, llBottom,
					pxWidthPopupAct, pxHeightPopupAct, posX, posY, posWidth, posHeight, DirectionArrow);
		}
	}




	/**
	 * Uses the holder pattern: each inflated row keeps its Holder in its tag, so a recycled row
	 * only needs Populate and no new findViewById calls.
	 */
	private class AdapterNotification extends ArrayAdapter<Notification>
	{
		Activity mContext;

		public AdapterNotification(Activity context, List<Notification> Notification)
		{
			super(context, android.R.layout.simple_list_item_1, Notification);
			mContext = context;
		}

		private class Holder
		{
			TextView tvTitle, tvMessage, tvDate;
			ImageView imgNotification;


			public Holder(View v)
			{
				tvTitle = v.findViewById(R.id.tvTitle);
				tvMessage = v.findViewById(R.id.tvMessage);
				tvDate = v.findViewById(R.id.tvDate);
				imgNotification = v.findViewById(R.id.imgNotification);


				tvMessage.setTypeface(font_yekan);
				tvDate.setTypeface(font_yekan);
				tvTitle.setTypeface(font_yekan);

			}

			public void Populate(Notification item)
			{
				tvTitle.setText(item.getTitle());
				tvMessage.setText(item.getMessage());
				tvDate.setText(ServiceTools.ConvertTimestampToPersianFormat(getApplicationContext(), item.getDate()));

				// Only IsRead and NotRead change the marker; any other value leaves whatever
				// visibility a recycled row had before.
				if(item.getIsRead() == IsRead)
					imgNotification.setVisibility(View.INVISIBLE);
				else if(item.getIsRead() == NotRead)
					imgNotification.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public View getView(int position, View view, ViewGroup parent)
		{
			View row = view;
			Holder holder = null;
			Notification item = getItem(position);

			if (row == null)
			{
				LayoutInflater inflater = mContext.getLayoutInflater();
				// Inflated without a parent, so the row's root layout parameters from the XML are
				// not applied by the inflater.
				row = inflater.inflate(R.layout.item_notification, null, false);
				holder = new Holder(row);
				row.setTag(holder);

			}
			else
				holder = (Holder) row.getTag();

			holder.Populate(item);

			return row;
		}
	}

	/**
	 * Reloads every notification from the database and swaps in a new adapter. The list's saved
	 * state is captured before setAdapter and restored after it, so the scroll position survives
	 * the reload. An empty result shows the tvNotification placeholder.
	 */
	private void FillView()
	{
		db.open();


		arrayNotification = db.GetAllNotification();



		if (arrayNotification.size() > 0) {
			tvNotification.setVisibility(View.GONE);
		} else {
			tvNotification.setVisibility(View.VISIBLE);
		}


		adNotification = new AdapterNotification(mActivity, arrayNotification);
		Parcelable state = lstNotification.onSaveInstanceState();
		lstNotification.setAdapter(adNotification);
		lstNotification.onRestoreInstanceState(state);
		db.close();
	}

	/**
	 * Expects the database to be open already, because it never calls open. It deletes "ghest" and
	 * "check" notifications whose transaction lookup returns an id of -1, and it replaces
	 * arrayNotification without refreshing the adapter.
	 */
	private void deleteNotificationWithNoTransaction()
	{
		arrayNotification = db.GetAllNotification();


		for (Notification notification : arrayNotification) {
			if (notification.getType().equals("ghest") || notification.getType().equals("check")) {
				if (db.GetTransaction(notification.getIdTransaction()).getId() == -1L) {
					db.DeleteNotification(notification.getId());
				}
			}
		}
	}

	/**
	 * For MODE_ALL the id and position arguments are ignored. The in-memory list changes only when
	 * the database reports at least one deleted row, which keeps the list and the database in
	 * step.
	 */
	public void showDeleteDialog(final int mode, final long id, final int position)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(getString(R.string.Message));


		if (mode == MODE_ALL)//- ذیقل تمامی پیام ها
			builder.setMessage(getString(R.string.DeleteMessages));

		else if (mode == MODE_ONE)//- ذیقل پیام
			builder.setMessage(getString(R.string.DeleteMessage));


		builder.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				db.open();
				if (mode == MODE_ALL)//- ذیقل تمامی پیام ها
				{
					if (db.DeleteNotifications() > 0) {
						arrayNotification.clear();
						adNotification.notifyDataSetChanged();
						tvNotification.setVisibility(View.VISIBLE);
					}
				}
				else if (mode == MODE_ONE)//- ذیقل پیام
				{
					if (db.DeleteNotification(id) > 0) {
						// Removes by index, so the position has to still match the row that was
						// long-pressed when the dialog opened.
						arrayNotification.remove(position);
						adNotification.notifyDataSetChanged();
						if (arrayNotification.size() == 0)
							tvNotification.setVisibility(View.VISIBLE);
					}
				}
				db.close();
				DialogAlert.dismiss();
			}
		});
		builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				DialogAlert.dismiss();
			}
		});
		DialogAlert = builder.create();
		DialogAlert.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		// The count is checked first, so the confirm dialog appears only when there is something
		// to delete; otherwise a toast is shown.
		case 0:
			db.open();
			int NumberNotification = db.getCountNotification();
			db.close();

			if (NumberNotification > 0)
				showDeleteDialog(MODE_ALL, 0, 0);
			else
				Toast.makeText(mContext, getString(R.string.MSG_Dont_Exist_Notification), Toast.LENGTH_LONG).show();

			break;

		case android.R.id.home:
			finish();
			setPendingTransition(type_back_anim_left_to_right);
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	private BroadcastReceiver intentReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			FillView();
		}
	};

	@Override
	protected void onResume()
	{
		// Registered again on every resume to pair with the unregister in onPause; any exception
		// thrown while unregistering is swallowed there.
		registerReceiver(intentReceiver, intentfilter);
		FillView();
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		try
		{
			if (intentReceiver != null)
				unregisterReceiver(intentReceiver);
		}
		catch (Exception e)
		{
		}
		super.onPause();
	}
	@Override
	public void onBackPressed() {
		finish();
		setPendingTransition(type_back_both_anim);
		super.onBackPressed();
	}



	/**
	 * Replaces the anchor map only when the extra is present, but re-runs initLayout for every
	 * "custom_layout" broadcast it receives.
	 */
	private BroadcastReceiver Receiver_Change_CustomeLayout = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			Bundle extras = intent.getExtras();

			if (intent.hasExtra(__Key_hashmap_custom_layout))//- Tablet Mode, CustomLayout -> 1:XPosition, 2:YPosition, 3:Width Position, 4:Height Position
				hashmap_custom_layout	= (HashMap<Integer, Integer>) extras.getSerializable(__Key_hashmap_custom_layout);


			initLayout();

		}
	};


	@Override
	protected void onDestroy()
	{

		super.onDestroy();

		LocalBroadcastManager.getInstance(this).unregisterReceiver(Receiver_Change_CustomeLayout);

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Saved so that onCreate and onRestoreInstanceState can bring the placement flag back
		// after recreation.
		outState.putBoolean(FIRST_OPEN_ACT_KEY, FirstOpenActivity);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState, PersistableBundle persistentState) {
		super.onRestoreInstanceState(savedInstanceState, persistentState);

		FirstOpenActivity = savedInstanceState.getBoolean(FIRST_OPEN_ACT_KEY);
	}

}
