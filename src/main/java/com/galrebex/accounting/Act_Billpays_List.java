/*
 * Shows the user's stored bill payments from the local database. It can add server bills to that
 * store before showing them again. init() reads every stored bill, builds a fresh row adapter and
 * switches between the list and an empty placeholder. On each resume, if activation holds and the
 * device is online, AsyncGetBills fetches the user's bills in the background and inserts the ones
 * not yet stored (matched by bill ID and payment ID), and a successful fetch then calls init()
 * again. Each row can open Act_Add_Transaction prefilled to record the bill as an expense. The
 * menu item on phones and btnAdd on tablets both open Act_Add_Billpays.
 */
package com.galrebex.accounting;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import com.galrebex.accounting.common.Bills;
import com.galrebex.accounting.common.ServiceTools;
import com.galrebex.accounting.storage.DbAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Act_Billpays_List extends BaseActivity {
	/**
	 * Type codes compared with Bills.getType() in getView to pick a row icon; codes 6 and 7 share
	 * one icon and any unlisted code clears it.
	 */
	private static final int ENUM_BARGH = 2;
	private static final int ENUM_WATER	= 1;
	private static final int ENUM_GAS=3;
	private static final int ENUM_JARAYEM=9;
	private static final int ENUM_SAYER=0;
	private static final int ENUM_CELL=5;
	private static final int ENUM_SHAHRDARI=6;
	private static final int ENUM_SHAHRDARI7=7;
	private static final int ENUM_TELEPHONE	=4;
	private int ModeDevice;
	private int ModeTablet;
	////////////////////////// VIEWS////////////////////////
	private ListView lst_bill;
	private LinearLayout ll_main;
	private LinearLayout ll_no_bill;
	private ImageView btnAdd, btnAddTablet;
	private ImageView btnBack;
	/////////////////////////////////////////////////////
	private DbAdapter dba = null;

	/**
	 * Replaced on every init(); getView reads rows from this field, so it has to stay the same
	 * list the current adapter was built on.
	 */
	private List<Bills> bills = new ArrayList<Bills>();
	BillsArrayAdapter adapter;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set Orientation And Get Device Size (Mode Phone Or Tablet)
		if (!getResources().getBoolean(R.bool.isTablet))
		{
			// The portrait lock is skipped only when running exactly on API 26; every other level
			// locks portrait.
			if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O)
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			ModeDevice = MODE_PHONE;
		}
		else
		{
			ModeDevice = MODE_TABLET;
			if (getResources().getBoolean(R.bool.isSmallerTablet))
			{
				if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O)
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				ModeTablet = SMALL_TABLET;
			}
			else
			{
				ModeTablet = LARGE_TABLET;
			}
		}
		// Show ActionBar
		if (ModeDevice == MODE_PHONE)
		{
			getSupportActionBar().setDisplayShowCustomEnabled(true);
			LayoutInflater mInflater = LayoutInflater.from(this);
			View mCustomView = mInflater.inflate(R.layout.actionbar_title, null);
			LayoutParams params1 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1.0f);
			mCustomView.setLayoutParams(params1);
			TextView tvTitle = (TextView) mCustomView.findViewById(R.id.actionbar_title);
			tvTitle.setText(getString(R.string.PageTitle_Bills));
			tvTitle.setTextSize(19);
			tvTitle.setTypeface(font_yekan);
			getSupportActionBar().setCustomView(mCustomView);
		}
		else
			getSupportActionBar().hide();

		// The content view is set after the action bar setup, and every findViewById below depends
		// on it.
		setContentView(R.layout.act_bill_list);
		// Init Views
		lst_bill = (ListView) findViewById(R.id.lst_bill);
		ll_main = (LinearLayout) findViewById(R.id.ll_main);
		ll_no_bill = (LinearLayout) findViewById(R.id.ll_no_bill);

		// Runs before any sync, so stored bills appear at once and a later successful fetch
		// refreshes them.
		init();
		// Show Activity For Tablet As Dialog
		if (ModeDevice == MODE_TABLET)
		{
			btnBack = (ImageButton) findViewById(R.id.btnBack);
			btnAddTablet = (ImageButton) findViewById(R.id.btnAdd);
			btnAddTablet.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					Intent intent = new Intent(getApplicationContext(), Act_Add_Billpays.class);
					// These extras ask Act_Add_Billpays to open as a transparent popup, matching
					// this dialog-style screen.
					if (ModeDevice == MODE_TABLET)
					{
						intent.putExtra(__Key_TRANSPARENT, true);
						intent.putExtra(__Key_First_popup_Activity, true);
					}
					startActivity(intent);
					setPendingTransition(type_start_anim_right_to_left);
				}
			});
			btnBack.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					finish();
				}
			});
			// Same outside-touch dismissal as a dialog: a touch-down outside every child's bounds
			// finishes the activity, and false is returned so the event is not consumed.
			ll_main.setOnTouchListener(new OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					switch (event.getAction())
					{
					case MotionEvent.ACTION_DOWN:
						int x = Math.round(event.getX()), y = Math.round(event.getY());
						LinearLayout popLayout = (LinearLayout) v;
						for (int i = 0, l = popLayout.getChildCount(); i < l; ++i)
						{
							View child = popLayout.getChildAt(i);
							if (x > child.getLeft() && x < child.getRight() && y > child.getTop() && y < child.getBottom())
								return false;
						}
						finish();
					}
					return false;
				}
			});
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Runs on every resume, including the return from Act_Add_Billpays, and only when
		// activation holds and the device is online.
		if (ActivationStatus() && ServiceTools.isOnline(this))
			ServiceTools.executeAsyncTask(new AsyncGetBills(), new String[0]);
	}

	public class AsyncGetBills extends AsyncTask<String, String , Boolean>
	{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Boolean doInBackground(String... params) {
			// Uses its own DbAdapter; the local name hides the outer BillsArrayAdapter field,
			// which is left untouched here.
			DbAdapter adapter = new DbAdapter(getApplicationContext());
			Boolean result = false;
			// A missing email or phone becomes an empty string, and the request is still sent.
			String _email = SP.getString(__Key_ThisEmail, "");
			String _phone = SP.getString(__Key_ThisPhone, "");
			JSONObject param = new JSONObject();
			try {
				param.put("email", _email);
				param.put("mobile", _phone);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// A reply of exactly "False" counts as failure; any other reply is parsed into bills.
			String x = Bills.Request(param.toString());
			if(x.equals("False")) {
				return result;
			}
			else {
				ArrayList<Bills> bills = Bills.getBills(x ,Act_Billpays_List.this);
				// Only bills without a stored record for the same bill ID and payment ID are
				// inserted, so repeated syncs add no duplicates. With 3 bills from the server and
				// 2 already stored, one row is added. The result is true whenever the server list
				// is non-empty, even when nothing new was inserted.
				if(bills.size() > 0) {
					adapter.open();
					for (Bills b : bills) {
						Bills info = adapter.getBillInfo(b.getBillID(), b.getPayID());
						if(info == null)
							adapter.AddBillInfo(b);
					}
					adapter.close();
					result = true;
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean aBoolean)
		{
			// Runs on the UI thread, so init() can rebuild the adapter and views directly.
			if(aBoolean)
			{
				init();
			}
		}	
	
	}

	/**
	 * Opens the database, loads all bills, binds a new adapter, and shows the empty placeholder
	 * only when zero bills come back, then closes the database.
	 */
	private void init(){

		dba = new DbAdapter(this);
		dba.open();
		bills = dba.getBillLists();
		adapter = new BillsArrayAdapter(this, R.layout.lst_bill_row, bills);
		lst_bill.setAdapter(adapter);
		if(bills.size() == 0){
			ll_no_bill.setVisibility(View.VISIBLE);
			lst_bill.setVisibility(View.GONE);
		}else {
			ll_no_bill.setVisibility(View.GONE);
			lst_bill.setVisibility(View.VISIBLE);
		}
		dba.close();

	
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// The add button lives in the menu item's action view, so its click listener is wired here
		// instead of through onOptionsItemSelected.
		android.view.MenuInflater inflater = new MenuInflater(getApplication());
		inflater.inflate(R.menu.menu_add, menu);

		MenuItem addItem =menu.findItem(R.id.actionAdd);
		View addView=addItem.getActionView();

		btnAdd = (ImageView) addView.findViewById(R.id.imgAdd);
		OnClickListener goToAdd = new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), Act_Add_Billpays.class);
				if(ModeDevice == MODE_TABLET)
				{
					intent.putExtra(__Key_TRANSPARENT, true);
					intent.putExtra(__Key_First_popup_Activity, true);
				}
				startActivity(intent);
				setPendingTransition(type_start_anim_right_to_left);
			}
		};

		btnAdd.setOnClickListener(goToAdd);

		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			setPendingTransition(type_back_anim_left_to_right);
			break;

		}
		return true;
	}

	private class BillsArrayAdapter extends ArrayAdapter<Bills> {

		private final Activity context;
		public BillsArrayAdapter(Activity context, int resource, List<Bills> bills) {
			super(context, resource, bills);
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows reuse the ViewHolder kept in their tag, and only new rows inflate and
			// look up their views.
			View rowView = convertView;
			ViewHolder holder = null;
			if ( rowView == null ) {
				rowView = getLayoutInflater().inflate(R.layout.lst_bill_row, null);
				holder = new ViewHolder();
				holder.AmountLabel = (TextView) rowView.findViewById(R.id.txt_bill_amount);
				holder.img_type = (ImageView)rowView.findViewById(R.id.bill_image);
				holder.DateLabel = (TextView) rowView.findViewById(R.id.txt_bill_date);
				holder.NameLabel = (TextView) rowView.findViewById(R.id.txt_billType);
				holder.BillIDLabel = (TextView)rowView.findViewById(R.id.txt_bill_id);
				holder.PaymentIDLabel = (TextView)rowView.findViewById(R.id.txt_bill_ref);
				holder.TraceNumLabel = (TextView)rowView.findViewById(R.id.txt_bill_trace);
				holder.img_indic=(ImageView)rowView.findViewById(R.id.img_indicator);
				holder.ll_main_view = (LinearLayout)rowView.findViewById(R.id.ll_main_view);
				holder.ll_sec_cell =  (LinearLayout)rowView.findViewById(R.id.ll_sec_cell);
				holder.btn_AddExp = (Button) rowView.findViewById(R.id.lst_bill_btnAddExp);
				rowView.setTag(holder);
			} else {
				holder = (ViewHolder) rowView.getTag();
			}
			// Reads from the outer bills field, which init() keeps identical to the adapter's
			// list.
			final Bills bill = bills.get(position);
			// The stored amount string is parsed as a long and shown with US grouping plus the
			// currency unit, for example "1250000" becomes "1,250,000"; a non-numeric amount
			// throws NumberFormatException.
			final long Amount = Long.parseLong(bill.getAmount());
			holder.AmountLabel.setText(String.format(Locale.US, "%,d",Amount)+" "+CurencyUnit);
			holder.NameLabel.setText(bill.getName());
			// A transaction ID other than -1 or 0 marks the bill as already recorded, so the
			// add-expense button is hidden; INVISIBLE keeps its space in the row layout.
			if(bill.getTransactionID() != -1 && bill.getTransactionID() != 0)
				holder.btn_AddExp.setVisibility(View.INVISIBLE);
			else
				holder.btn_AddExp.setVisibility(View.VISIBLE);
			// Listeners are set again on every bind because rows are recycled and must capture the
			// bill at this position.
			holder.btn_AddExp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Act_Billpays_List.this, Act_Add_Transaction.class);
					// Opens the transaction form in read-SMS mode as an outcome, prefilled with
					// the current time, this bill's IDs and its amount.
					intent.putExtra(__Key_Mode, Mode_ReadSms);
					intent.putExtra(__Key_ReadSMS_Date, System.currentTimeMillis());
					intent.putExtra(__Key_BillPayment_BILL_ID, bill.getBillID());
					intent.putExtra(__Key_BillPayment_PAYMENT_ID, bill.getPayID());
					intent.putExtra(__Key_ReadSMS_Price, String.valueOf(Amount));
					intent.putExtra(__Key_Form_Mode, OUTCOME_TYPE);
					startActivity(intent);
				}
			});
			final ViewHolder finalHolder = holder;
			// The first tap reveals the secondary cell when it is gone; later taps make the
			// indicator visible.
			holder.ll_main_view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(finalHolder.ll_sec_cell.getVisibility() == View.GONE){
						finalHolder.ll_sec_cell.setVisibility(View.VISIBLE);
					}else{
						finalHolder.img_indic.setVisibility(View.VISIBLE);
					}
				}
			});
			switch (bill.getType()) {

			case ENUM_BARGH:
				holder.img_type.setImageResource(R.drawable.ic_bill_electronic);
				break;
			case ENUM_WATER:
				holder.img_type.setImageResource(R.drawable.ic_bill_water);
				break;
			case ENUM_GAS:
				holder.img_type.setImageResource(R.drawable.ic_bill_gas);
				break;
			case ENUM_JARAYEM:
				holder.img_type.setImageResource(R.drawable.ic_bill_jarime);
				break;
			case ENUM_CELL:
				holder.img_type.setImageResource(R.drawable.ic_bill_mobile);
				break;
			case ENUM_SHAHRDARI:
				holder.img_type.setImageResource(R.drawable.ic_bill_avarez);
				break;
			case ENUM_SHAHRDARI7:
				holder.img_type.setImageResource(R.drawable.ic_bill_avarez);
				break;
			case ENUM_TELEPHONE:
				holder.img_type.setImageResource(R.drawable.ic_bill_phone);
				break;
			default:
				holder.img_type.setImageDrawable(null);
				break;
			}
			// Each detail label is a fixed caption prefix followed by the bill's value.
			holder.PaymentIDLabel.setText("شناسه پرداخت: "+bill.getPayID());
			holder.BillIDLabel.setText("شناسه قبض: "+bill.getBillID());
			holder.TraceNumLabel.setText("شناسه پیگیری: "+bill.getTraceNumber());
			holder.DateLabel.setText("تاریخ پرداخت: "+bill.getDate());
			return rowView;
		}
		/**
		 * Holds the row's view lookups so recycled rows skip findViewById.
		 */
		private class ViewHolder
		{
			public TextView AmountLabel,NameLabel,DateLabel,BillIDLabel,PaymentIDLabel,TraceNumLabel;
			public LinearLayout ll_main_view,ll_sec_cell;
			public ImageView img_type,img_indic;
			public Button btn_AddExp;
				}

	}
}
