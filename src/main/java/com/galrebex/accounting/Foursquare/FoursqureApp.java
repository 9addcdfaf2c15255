/*
 * Lets the user pick a nearby Foursquare venue from a dialog that shows a map and a searchable
 * list, and hands the choice back through a DialogListener. The constructor stores the context and
 * activity in static fields. ShowFsqDialog then records the FragmentManager, anchor view and
 * device mode, and opens a FoursquareDialog in new or edit mode. The dialog's onCreate calls
 * ConnectToFoursuare, which reads the search text and GPS fix and starts a FoursquareSync task;
 * that task fetches the search with getDataFromwebService, parses it with getNear and fills the
 * list. Tapping a row selects it, stores it in the static ResultVenue and moves the map marker; Ok
 * passes ResultVenue to the listener, and dismiss clears it.
 */
package com.galrebex.accounting.Foursquare;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.galrebex.accounting.BaseActivity;
import com.galrebex.accounting.R;
import com.galrebex.accounting.common.CleanableEditText;
import com.galrebex.accounting.common.GPSTracker;
import com.galrebex.accounting.common.ServiceTools;
import com.galrebex.accounting.webService.RequestSender;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.rey.material.widget.ProgressView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class FoursqureApp {
	/**
	 * Both credentials are concatenated into every venue search URL built by
	 * getDataFromwebService.
	 */
	public static final String CLIENT_SECRET = "YOUR_FOURSQUARE_CLIENT_SECRET";
	public static final String CLIENT_ID = "YOUR_FOURSQUARE_CLIENT_ID";
	public static final String API_URL = "https://api.foursquare.com/v2";
	/**
	 * Row-binding mode read by Holder.Populate; it switches between ModeNormal and ModeClick and
	 * starts equal to ModeNormal, since both are 1.
	 */
	private int ModeAdapter = 1;
	private int ModeNormal = 1;
	private int ModeClick = 2;
	/**
	 * Passed to FoursquareDialog to choose what onMapReady marks and whether the remove button
	 * shows: MODE_NEW marks the search centre, MODE_EDIT marks the point given to ShowFsqDialog.
	 */
	private static int MODE_NEW = 1;
	private static int MODE_EDIT = 2;
	/**
	 * Compared with BaseActivity.MODE_TABLET in onCreate to decide whether the dialog window is
	 * positioned over rootView.
	 */
	private int ModeDevice;
	private View rootView;
	// JSON node
	private static String TAG_ID = "id";
	private static String TAG_NAME = "name";
	private static String TAG_PREFIX = "prefix";
	private static String TAG_SUFFIX = "suffix";
	private static String TAG_RESPONSE = "response";
	private static String TAG_VENUES = "venues";
	private static String TAG_VENUE = "venue";
	private static String TAG_LOCATION = "location";
	private static String TAG_LAT = "lat";
	private static String TAG_LNG = "lng";
	private static String TAG_DISTANCE = "distance";
	private static String TAG_ADDRESS = "address";
	private static String TAG_CATEGORIES = "categories";
	private static String TAG_ICON = "icon";
	private DisplayImageOptions options;
	/**
	 * These static fields are shared by every FoursqureApp instance, so the latest constructor or
	 * ShowFsqDialog call decides which context, activity, FragmentManager and dialog all instances
	 * use.
	 */
	private static Context mContext;
	private static Activity mActivity;
	private static FragmentManager fm;
	private static FoursqureApp.FoursquareDialog dialog;
	/**
	 * Venue last tapped in the list; set by the row click handler, read by the Ok button and reset
	 * to null in FoursquareDialog.dismiss.
	 */
	private static FsqVenue ResultVenue;
	private DialogListener Listener;

	public AppLocationService LocationService;

	public FoursqureApp() {

	}

	/**
	 * The no-argument constructor leaves the static context, activity and the image options
	 * untouched; this one sets them, and the dialog and its rows depend on all three.
	 */
	public FoursqureApp (Context c,Activity a) {
		mContext = c;
		mActivity = a;
		LocationService = new AppLocationService(mContext);
		// Row icons fall back to the location pointer drawable for an empty or failed URI, are
		// cached in memory and on disc, and fade in over 100 ms after a 1000 ms delay.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_location_pointer)
				.showImageOnFail(R.drawable.ic_location_pointer).cacheOnDisc(true)
				.cacheInMemory(true).delayBeforeLoading(1000)
				.imageScaleType(ImageScaleType.EXACTLY)
				.displayer(new FadeInBitmapDisplayer(100)).build();

	}

	/**
	 * Wraps the system LocationManager; only getLocation does work, and every listener callback
	 * ignores the updates it receives.
	 */
	public class AppLocationService extends Service implements LocationListener {

		protected LocationManager locationManager;
		Location location; // location
		private static final long MIN_DISTANCE_FOR_UPDATE = 10;
		/**
		 * 1000 * 60 * 2 = 120000 ms, two minutes between updates; an update also needs at least 10
		 * metres of movement.
		 */
		private static final long MIN_TIME_FOR_UPDATE = 1000 * 60 * 2;

		public AppLocationService(Context context) {
			locationManager = (LocationManager) context
					.getSystemService(LOCATION_SERVICE);
		}

		/**
		 * When the provider is enabled it registers this object for updates and returns the
		 * provider's last known fix, which may be null; when disabled it returns the previously
		 * stored location, null if none was ever read.
		 */
		public Location getLocation(String provider) {
			if (locationManager.isProviderEnabled(provider)) {
				locationManager.requestLocationUpdates(provider,
						MIN_TIME_FOR_UPDATE, MIN_DISTANCE_FOR_UPDATE, this);
				if (locationManager != null) {
					location = locationManager.getLastKnownLocation(provider);
					return location;
				}
			}

			return location;
		}

		@Override
		public IBinder onBind(Intent arg0) {
			return null;
		}

		@Override
		public void onLocationChanged(Location location) {

		}

		@Override
		public void onProviderDisabled(String provider) {

		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			
		}
	}

	/**
	 * Parses a venue search response into a list of venues
	 * */

	public ArrayList<FsqVenue> getNear(String Json) {
		ArrayList<FsqVenue> VenueList = new ArrayList<FsqVenue>();
		FsqVenue Venue;
		// Any JSONException, including a missing response or venues node or a venue whose
		// categories array is empty, ends parsing; venues added before it are still returned, so
		// the result is empty or partial but never null.
		try {
			JSONObject jsonObject =  (JSONObject) new JSONTokener(Json).nextValue(); 
			JSONObject response = jsonObject.getJSONObject(TAG_RESPONSE);
			JSONArray venues = response.getJSONArray(TAG_VENUES);
			String image = "";
			JSONObject objectLocation;
			JSONObject objectIcone;
			for (int i = 0; i < venues.length(); i++) {
				JSONObject c = (JSONObject) venues.get(i);
				objectLocation = c.getJSONObject(TAG_LOCATION);
				objectIcone = ((JSONObject) ((JSONObject) (c
						.getJSONArray(TAG_CATEGORIES).get(0)))
						.getJSONObject(TAG_ICON));
				// The icon URL is the prefix, the literal "88" and the suffix joined together;
				// getVenue builds it the same way.
				image = objectIcone.getString(TAG_PREFIX)
						+ "88"
						+ objectIcone.getString(TAG_SUFFIX);
				Venue = new FsqVenue();
				Venue.setId(c.getString(TAG_ID));
				Venue.setName(c.getString(TAG_NAME));
				// Coordinates are read as strings and parsed with Double.valueOf; the provider
				// name "gps" is only a label on the Location object.
				Location Location = new Location("gps");
				Location.setLatitude(Double.valueOf(objectLocation
						.getString(TAG_LAT)));
				Location.setLongitude(Double.valueOf(objectLocation
						.getString(TAG_LNG)));
				Venue.setLocation(Location);
				
				Venue.setImage(image);
				// Distance and address are optional, but they share one try: a missing distance
				// also skips the address, while a missing address keeps the distance already set.
				// The venue is added either way.
				try {
					Venue.setDistance(objectLocation.getInt(TAG_DISTANCE));
					Venue.setAddress(objectLocation.getString(TAG_ADDRESS));
				} catch (Exception e) {
				}

				VenueList.add(Venue);

			}

		} catch (JSONException e) {
			Log.e("tag_error", "Error pars json venue" + e.toString());
		}
		return VenueList;

	}

	/**
	 * Parses a single-venue response (response.venue) with the same field rules as getNear; it
	 * always returns a venue object, left partly or wholly unset if parsing stops on a
	 * JSONException.
	 */
	public FsqVenue getVenue(String Json) {

		FsqVenue Venue = new FsqVenue();
		try {
			JSONObject jsonObject =  (JSONObject) new JSONTokener(Json).nextValue();
			JSONObject response = jsonObject.getJSONObject(TAG_RESPONSE);
			JSONObject venue = response.getJSONObject(TAG_VENUE);
			JSONObject objectLocation = venue.getJSONObject(TAG_LOCATION);
			JSONObject objectIcone = ((JSONObject) ((JSONObject) (venue
					.getJSONArray(TAG_CATEGORIES).get(0)))
					.getJSONObject(TAG_ICON));
			String image = objectIcone.getString(TAG_PREFIX) + "88"
					+ objectIcone.getString(TAG_SUFFIX);

			Venue.setId(venue.getString(TAG_ID));
			Venue.setName(venue.getString(TAG_NAME));
			Location Location = new Location("gps");
			Location.setLatitude(Double.valueOf(objectLocation.getString(TAG_LAT)));
			Location.setLongitude(Double.valueOf(objectLocation
					.getString(TAG_LNG)));
			Venue.setLocation(Location);
		
			Venue.setImage(image);
			try {
				Venue.setDistance(objectLocation.getInt(TAG_DISTANCE));
				Venue.setAddress(objectLocation.getString(TAG_ADDRESS));
			} catch (Exception e) {
			}

		} catch (JSONException e) {
			Log.e("tag_error", "Error pars json venue" + e.toString());
		}
		return Venue;

	}

	/**
	 * Produces an eight-digit yyyyMMdd string in the device's default time zone, used as the v
	 * parameter of each search request.
	 */
	public String timeMilisToString(long milis) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd",
				Locale.US);
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(milis);
		return (dateFormat.format(cal.getTime()));
	}

	/**
	 * Performs a blocking HTTP GET for a venue search around the given point, adding the query
	 * only when it is non-empty. It returns the body with line breaks removed, or an empty string
	 * when an IOException occurs; it is called from FoursquareSync.doInBackground.
	 */
	private String getDataFromwebService(double latitude,
			double longitude, String query) {
		InputStream is = null;
		String result = "";
		String TimeCurrent = timeMilisToString(System.currentTimeMillis());
		String ll = "";
		// Example: latitude 12.5 and longitude -3.25 give ll = "12.5,-3.25".
		ll = String.valueOf(latitude) + "," + String.valueOf(longitude);

		try {
			// Create URL
			URL url = null;
			if (query.equals("")) {
				url = new URL(RequestSender.serverUrl(
						"https://api.foursquare.com/v2/venues/search?client_id="
								+ CLIENT_ID + "&"
								+ "client_secret=" + CLIENT_SECRET + "&"
								+ "v=" + TimeCurrent + "&ll=" + ll));
			} else {
				String queryencode;
				// URL encoding turns spaces into + and escapes reserved characters, so typed text
				// such as & cannot split the query string.
				queryencode = URLEncoder.encode(query, "UTF-8");
				url = new URL(RequestSender.serverUrl(
						"https://api.foursquare.com/v2/venues/search?client_id="
								+ CLIENT_ID + "&"
								+ "client_secret=" + CLIENT_SECRET + "&"
								+ "v=" + TimeCurrent + "&ll=" + ll
								+ "&query=" + queryencode));
			}

			// create httpUrlConnection
			HttpURLConnection httpconn = (HttpURLConnection) url
					.openConnection();
			httpconn.setRequestMethod("GET");
			// read from connection
			httpconn.setDoInput(true);
			httpconn.setDoOutput(true);
			// Only the connect phase is limited, to 2000 ms; no read timeout is set here.
			httpconn.setConnectTimeout(2000);
			httpconn.setRequestProperty("accept-charset", "UTF-8");
			httpconn.connect();
			is = httpconn.getInputStream();
			if (is != null) {
				StringBuilder sb = new StringBuilder();
				try {
					// Lines are appended with no separator; the JSON parser does not need the line
					// breaks.
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(is, "UTF-8"), 8);
					String line = null;
					while ((line = reader.readLine()) != null) {
						sb.append(line);

					}
					reader.close();
				} catch (Exception e) {
					Log.e("log_tag", "Error reader" + e.toString());
					is.close();

				}
				is.close();
				result = sb.toString();

			}

		} catch (IOException e) {
			Log.e("log_tag", "Error Converting Result" + e.toString());
		}
		return result;
	}

	
	/**
	 * True only when an active network exists and is connected or connecting; it does not check
	 * that the Foursquare host is reachable.
	 */
	public boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}
	
	

	/**
	 * The listener receives OnConfirmClick and OnRemoveClick from the dialog buttons; it is kept
	 * per instance, while the dialog reference is static.
	 */
	public void setFoursquareListener(DialogListener listener) {
		Listener = listener;
	}
	
	/**
	 * Opens a new-mode dialog centred on the current position; Fm must hold the fragment with id
	 * R.id.map, because onCreate looks it up there and calls getMapAsync on it.
	 */
	public void ShowFsqDialog(FragmentManager Fm,View Root,int iModeDevice) {
		fm = Fm;
		rootView = Root;
		ModeDevice = iModeDevice;
		dialog = new FoursquareDialog(mContext, MODE_NEW);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
    }
	/**
	 * Opens an edit-mode dialog that marks the given point and name and shows the remove button.
	 */
	public void ShowFsqDialog(Double Latitude,Double Longitude,String Name,FragmentManager Fm,View Root,int iModeDevice) {
		fm = Fm;
		rootView = Root;
		ModeDevice = iModeDevice;
		dialog = new FoursquareDialog(mContext, MODE_EDIT,Latitude,Longitude,Name);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
    }
	
	/**
	 * Closes the dialog most recently opened by any instance; does nothing if none was ever
	 * opened.
	 */
	public static void DismissDialog(){
		if(dialog!=null){
			dialog.dismiss();
		}
	}
	/**
	 * Holds all search state: the current centre, the query, the venue list, the selected index
	 * and the running FoursquareSync.
	 */
	public class FoursquareDialog extends Dialog implements
			OnMapReadyCallback {

		private LinearLayout llTitle;
		private TextView tvAlert;
		private Button btnNetwork;
		private Button btnOk;
		private Button btnCancel;
		private Button btnGooglePalyService;
		private ImageButton btnRemove;
		private LinearLayout llGooglePlayService;
		private LinearLayout llDialogFoursquare;

		private ProgressView progress;
		private ListView lstPlaces;
		
		private CleanableEditText txtSearch;
		private AdapterVenueList adVenue;
		private ArrayList<FsqVenue> venues;

		private FoursquareSync async;
		private SupportMapFragment MapFragment;
		private GoogleMap googleMap;

		/**
		 * -1 marks a centre not yet known; it is replaced by the GPS fix in ConnectToFoursuare and
		 * by the tapped venue's position on a row click.
		 */
		private double latitude = -1;
		private double longitude = -1;
		private String query = "";
		private String Name;
		/**
		 * LastClick is the list position of the selected row; DontClick (-1) means nothing is
		 * selected yet.
		 */
		private int LastClick = -1;
		private int DontClick = -1;
		/**
		 * Always false here, so onCreate puts the button icons at the right end of the text.
		 */
		private Boolean IsleftToRight = false;
		private int mMode;
		/**
		 * Kept apart from latitude and longitude because ConnectToFoursuare overwrites those with
		 * the GPS fix, while onMapReady in edit mode must still mark the passed-in point.
		 */
		private double editLatitude;
		private double editLongitude;

		/**
		 * New-mode constructor: seeds the centre from GPSTracker when a fix is available;
		 * otherwise the centre stays at -1,-1.
		 */
		public FoursquareDialog(Context context, int Mode) {
			super(context);
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			mMode = Mode;
			
			GPSTracker gps = new GPSTracker(context);

			if (gps.canGetLocation()) {
				latitude = gps.getLatitude();
				longitude = gps.getLongitude();
			}
		}
		public FoursquareDialog(Context context, int Mode,Double iLatitude,Double iLongitude,String iName) {
			super(context);
			mMode = Mode;
			latitude = iLatitude;
			longitude = iLongitude;
			editLatitude = iLatitude;
			editLongitude = iLongitude;
			Name = iName;
		}
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// requestFeature has to run before setContentView, or Android throws because content
			// has already been added.
			getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
					| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			setContentView(R.layout.dialog_foursqure_map);
			View view = this.getCurrentFocus();
			if (view != null) {
				InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
			llTitle = (LinearLayout) findViewById(R.id.llTitle);
			llGooglePlayService = (LinearLayout) findViewById(R.id.llGooglePlayService);
			try{
				llTitle.bringToFront();
			}
			catch (Exception e) {
			}
			btnNetwork = (Button) findViewById(R.id.btnNetwork);
			lstPlaces = (ListView) findViewById(R.id.lstPlaces);
			progress = (ProgressView) findViewById(R.id.progress);
			txtSearch = (CleanableEditText) findViewById(R.id.txtSearch);
			btnOk = (Button) findViewById(R.id.btnOk);
			btnCancel = (Button) findViewById(R.id.btnCancel);
			btnRemove = (ImageButton) findViewById(R.id.btnRemove);
			btnGooglePalyService = (Button) findViewById(R.id.btnGooglePlayService);
			tvAlert = (TextView) findViewById(R.id.tvAlert);
			llDialogFoursquare = (LinearLayout) findViewById(R.id.llDialogFoursquare);
			
			tvAlert.setTypeface(BaseActivity.font_yekan);
			btnNetwork.setTypeface(BaseActivity.font_yekan);
			btnGooglePalyService.setTypeface(BaseActivity.font_yekan);
			btnOk.setTypeface(BaseActivity.font_yekan);
			btnCancel.setTypeface(BaseActivity.font_yekan);
			txtSearch.setTypeface(BaseActivity.font_yekan);
			tvAlert.setTextColor(mContext.getResources().getColor(R.color.default_galrebex_color));
			tvAlert.setVisibility(View.GONE);
			llTitle.setBackgroundColor(mContext.getResources().getColor(R.color.default_galrebex_color));
			llTitle.bringToFront();
			
			Drawable drawOk = mContext.getResources().getDrawable(R.drawable.img_btn_dlg_ok);
			Drawable drawCancel = mContext.getResources().getDrawable(R.drawable.img_btn_dlg_cancel);
			drawOk.setColorFilter(new PorterDuffColorFilter(mContext.getResources().getColor(R.color.default_galrebex_color), PorterDuff.Mode.SRC_IN));
			btnOk.setTextColor(mContext.getResources().getColor(R.color.default_galrebex_color));

			if (IsleftToRight)
			{
				btnOk.setCompoundDrawablesWithIntrinsicBounds(drawOk, null,
						null, null);
				btnCancel.setCompoundDrawablesWithIntrinsicBounds(drawCancel,
						null, null, null);
			}
			else
			{
				btnOk.setCompoundDrawablesWithIntrinsicBounds(null, null,
						drawOk, null);

				btnCancel.setCompoundDrawablesWithIntrinsicBounds(null, null,
						drawCancel, null);
			}
			
			// Play services availability only decides whether the install prompt row shows; the
			// map is requested asynchronously in both cases, and onMapReady places the first
			// marker.
			int isAvailable = GooglePlayServicesUtil
					.isGooglePlayServicesAvailable(mContext);
			MapFragment = ((SupportMapFragment) fm
					.findFragmentById(R.id.map));
			MapFragment.getMapAsync(this);
			if (isAvailable == ConnectionResult.SUCCESS) {
				llGooglePlayService.setVisibility(View.GONE);
				if (MapFragment != null) {
					GoogleMapOptions options = new GoogleMapOptions();
					options.zOrderOnTop(true);
					SupportMapFragment.newInstance(options);

				}
			} else {
				llGooglePlayService.setVisibility(View.VISIBLE);
			}
			// Starts the first search as soon as the views exist, using whatever text the search
			// box holds.
			ConnectToFoursuare();
			btnNetwork.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Opens the system settings and closes the dialog, so a new search needs the
					// dialog to be shown again.
					Intent intent = new Intent(Settings.ACTION_SETTINGS);
					mActivity.startActivity(intent);
					dismiss();
				}
			});
			lstPlaces.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					// The first tap only selects its row. A tap on another row clears the previous
					// one and selects the new one. A tap on the selected row changes nothing.
					// Example: taps on 2 then 5 leave only row 5 selected, with LastClick = 5.
					FsqVenue Item = (FsqVenue) parent.getItemAtPosition(position);
					ResultVenue = Item;

					if (LastClick == DontClick) {
						Item.setSelected(true);
					} else {
						if (position != LastClick && LastClick != DontClick) {
							venues.get(LastClick).setSelected(false);
							Item.setSelected(true);
						}
					}
					LastClick = position;

					latitude = Item.getLocation()
							.getLatitude();
					longitude = Item.getLocation().getLongitude();
					Name = Item.getName();
					// Click mode before notifyDataSetChanged lets Populate skip reloading icons
					// for rows still bound to the same position while the highlight is redrawn.
					ModeAdapter = ModeClick;
					adVenue.notifyDataSetChanged();

					if (googleMap != null) {
						// Clearing first leaves only the tapped venue marked.
						googleMap.clear();
						LatLng position1 = new LatLng(latitude, longitude);
						googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
						googleMap.addMarker(new MarkerOptions()
								.position(position1).title(Name));
						googleMap.getUiSettings().setCompassEnabled(true);
						googleMap.animateCamera(CameraUpdateFactory
								.newLatLngZoom(position1, 13));

					}
				}
			});
			txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					// Only the keyboard search action starts a new search; the selection index is
					// dropped because the list is about to be replaced.
					if (actionId == EditorInfo.IME_ACTION_SEARCH) {
						LastClick = DontClick;
						latitude = -1;
						longitude = -1;
						ConnectToFoursuare();
						
						return true;
					}
					return false;
				}
			});
			btnOk.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The listener is called before dismiss because dismiss sets ResultVenue to
					// null.
					Listener.OnConfirmClick(ResultVenue);
					dismiss();

				}
			});
			btnCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();

				}
			});
			btnRemove.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tells the listener to remove the stored place; the button is visible only in
					// edit mode.
					Listener.OnRemoveClick();
					dismiss();

				}
			});
			btnGooglePalyService.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
					final String appPackageName = "com.google.android.gms";
					// Opens the Play Store entry for Google Play services, falling back to the web
					// page when no app handles the market scheme.
					try {
						mContext.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id="
										+ appPackageName)));
					} catch (ActivityNotFoundException anfe) {
						mContext.startActivity(new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("https://play.google.com/store/apps/details?id="
										+ appPackageName)));
					}

				}
			});
			// On tablets the window is anchored at the top-left origin, then moved by the posted
			// runnable once sizes are known.
			if(ModeDevice == BaseActivity.MODE_TABLET){
				int[] location = new int[2];
				rootView.getLocationOnScreen(location);
				final int sourceX = location[0];
				final int sourceY = location[1];
				this.getWindow().setGravity(Gravity.LEFT | Gravity.TOP);
			    final WindowManager.LayoutParams params = this.getWindow().getAttributes();
			// center the dialog over rootView once the layout has been measured
			llDialogFoursquare.post(
			        new Runnable() {

						@Override
						public void run() {
							int dps = 12;
							float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dps, mContext.getResources().getDisplayMetrics());
							int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dps, mContext.getResources().getDisplayMetrics());

							// Example: rootView at x 100, 800 wide, and a 400-wide dialog give
							// params.x = 100 + (400 - 200) = 300; y is centred the same way and
							// then raised by 12 dp converted to pixels.
							params.x = sourceX + ((rootView.getMeasuredWidth()/2) - (llDialogFoursquare.getMeasuredWidth()/2));
							params.y = sourceY - pixels + ((rootView.getMeasuredHeight()/2) - (llDialogFoursquare.getMeasuredHeight()/2));
							getWindow().setAttributes(params);		
						}});
			}
			

			super.onCreate(savedInstanceState);
		}

		/**
		 * Runs one search off the main thread with the dialog's latitude, longitude and query
		 * fields as they are when doInBackground runs, and replaces venues with the parsed list.
		 */
		public class FoursquareSync extends AsyncTask<String, String, Boolean> {
			String Response = "";
			Boolean result = false;

			@Override
			protected void onPreExecute() {
				progress.start();
				progress.setVisibility(View.VISIBLE);
				super.onPreExecute();
			}

			@Override
			protected Boolean doInBackground(String... Params) {

				// An empty body means the request failed, so result stays false; any non-empty
				// body counts as success even when parsing yields no venues.
				Response = getDataFromwebService(latitude, longitude, query);
				if (!Response.equals("")) {
					venues = getNear(Response);
					result = true;
				}
				return result;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				progress.stop();
				progress.setVisibility(View.GONE);
				// A successful but empty list shows the no-places message; a failed request shows
				// the connection error instead.
				if (result == true) {
					ModeAdapter = ModeNormal;
					adVenue = new AdapterVenueList(mActivity, venues);
					lstPlaces.setAdapter(adVenue);
					if (venues.size() == 0) {
						tvAlert.setVisibility(View.VISIBLE);
						tvAlert.setText(mContext.getString(R.string.str_message_no_near_places));
					}
				
				} else {
					tvAlert.setVisibility(View.VISIBLE);
					tvAlert.setText(mContext.getString(R.string.str_message_error_connect));

				}

				super.onPostExecute(result);

			}
		}

		@Override
		public void onMapReady(GoogleMap Map) {
			// Stored so row clicks can move the marker later; row clicks check it for null until
			// this callback has run.
			googleMap = Map;
			if(mMode == MODE_NEW){
				btnRemove.setVisibility(View.GONE);
			if(Map != null){
				Map.clear();
				// In new mode the marker uses the empty icon at the current centre, which is -1,-1
				// if no location was obtained.
				LatLng position = new LatLng(latitude, longitude);
					Map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
					Map.addMarker(new MarkerOptions()
							.position(position)
							.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_empty)));
					Map.getUiSettings().setCompassEnabled(true);
					Map.getUiSettings().setZoomControlsEnabled(true);
					Map.animateCamera(CameraUpdateFactory
							.newLatLngZoom(position, 13));
			}
			}else if(mMode == MODE_EDIT){
				btnRemove.setVisibility(View.VISIBLE);
				final double lat = editLatitude;
				final double lng = editLongitude;
				final String name = Name;
				if(Map != null){
					LatLng position1 = new LatLng(lat, lng);
					Map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
					Map.addMarker(new MarkerOptions()
							.position(position1).title(name));
					Map.getUiSettings().setCompassEnabled(true);
					Map.getUiSettings().setZoomControlsEnabled(true);
					Map.animateCamera(CameraUpdateFactory
							.newLatLngZoom(position1, 13));
				}
			}
		}
		@Override
		public void dismiss() {
			// Cancels a running search so its onPostExecute is not delivered, then clears the
			// shared selection and removes the map fragment before closing.
			if (async != null && async.getStatus() == FoursquareSync.Status.RUNNING) {
				async.cancel(true);
			}
			ResultVenue = null;
			killOldMap();
			super.dismiss();
		}

		/**
		 * Clears the alert, reads the query and shows an empty list, then cancels any running
		 * search. When offline it shows the network button; without a GPS fix it shows the
		 * location error; otherwise it replaces the centre with the current fix and starts a
		 * FoursquareSync.
		 */
		private void ConnectToFoursuare() {
			tvAlert.setVisibility(View.GONE);
			query = txtSearch.getText().toString();
			venues = new ArrayList<FsqVenue>();
			ModeAdapter = ModeNormal;
			adVenue = new AdapterVenueList(mActivity, venues);
			lstPlaces.setAdapter(adVenue);
			if (async != null && async.getStatus() == FoursquareSync.Status.RUNNING) {
				async.cancel(true);
			}
			if (!isOnline(mContext)) {
				progress.stop();
				btnNetwork.setVisibility(View.VISIBLE);
				progress.setVisibility(View.GONE);
			} else {
				progress.start();
				progress.setVisibility(View.VISIBLE);
				btnNetwork.setVisibility(View.GONE);
				GPSTracker gps = new GPSTracker(mContext);
				if (gps.canGetLocation()) {
					latitude = -1;
					longitude = -1;
					latitude = gps.getLatitude();
					longitude = gps.getLongitude();

					async = new FoursquareSync();
					ServiceTools.executeAsyncTask(async, new String[0]);
				} else {
					progress.stop();
					progress.setVisibility(View.GONE);
					tvAlert.setVisibility(View.VISIBLE);
					tvAlert.setText(mContext.getString(R.string.str_message_error_current_location));
				}

			}
		}

		/**
		 * Binds venues to item_lst_dialog_foursqure rows, keeping each row's Holder in the view
		 * tag for reuse.
		 */
		public class AdapterVenueList extends ArrayAdapter<FsqVenue> {
			Activity mActivity;

			public AdapterVenueList(Activity activity, ArrayList<FsqVenue> list) {
				super(activity, android.R.layout.simple_list_item_1, list);
				mActivity = activity;

			}

			public class Holder {

				private TextView tvName;
				private TextView tvAddress;
				private TextView tvDistance;
				private ImageView imgFsq;
				private RelativeLayout	rvFoursqure;
				private String [] arraycolor;
				/**
				 * Position this row last showed, -1 before the first bind; Populate compares it to
				 * decide whether the icon must be loaded again.
				 */
				private int boundPosition = -1;


				public Holder(View row) {
					tvName = (TextView) row.findViewById(R.id.tvName);
					tvAddress = (TextView) row.findViewById(R.id.tvAddress);
					tvDistance = (TextView) row.findViewById(R.id.tvDistance);
					imgFsq = (ImageView) row.findViewById(R.id.imgFsq);
					rvFoursqure = (RelativeLayout) row.findViewById(R.id.rvFoursuare);
					tvDistance.setTypeface(BaseActivity.font_yekan);
					tvName.setTypeface(BaseActivity.font_yekan);
					tvAddress.setTypeface(BaseActivity.font_yekan);
					arraycolor=mContext.getResources().getStringArray(R.array.array_color);



				}

				public void Populate(FsqVenue Item, int position) {

					tvName.setText(Item.getName());
					tvAddress.setText(Item.getAddress());
					tvDistance.setText(formatDistance(Item.getDistance()));
					// Icons are fetched in normal mode, or when a row is bound to another position.
					// In click mode a row rebound to the same position only moves the selection highlight.
					if (ModeAdapter == ModeNormal || boundPosition != position) {
						ImageLoader.getInstance().displayImage(Item.getImage(), imgFsq, options);
					}
					boundPosition = position;
					// Binding the last position ends click mode, so later scrolling loads icons
					// normally again.
					if (position == venues.size() - 1) {
						ModeAdapter = ModeNormal;
					}
					// The icon background colour comes from array_color by position modulo its
					// length; position 7 with 5 colours uses index 2.
					int colorLen= arraycolor.length;

					GradientDrawable bgShape = (GradientDrawable)  imgFsq.getBackground();
					bgShape.setColor(Color.parseColor(arraycolor[position%colorLen]));

					if (Item.getAddress().equals("")) {
						tvAddress.setVisibility(View.GONE);
					} else {
						tvAddress.setVisibility(View.VISIBLE);
					}

					// Selected rows get light gray and all others white, so a recycled row never
					// keeps an old highlight.
					if(Item.getSelected()){
						rvFoursqure.setBackgroundColor(mContext.getResources().getColor(R.color.light_gray));
					}else if(!Item.getSelected()){
						rvFoursqure.setBackgroundColor(mContext.getResources().getColor(R.color.white));
					}

				}

				/**
				 * Below 1000 it shows whole metres, otherwise whole kilometres, truncated rather
				 * than rounded: 850 gives 850 with the metre label, 2750 gives 2 with the
				 * kilometre label.
				 */
				private String formatDistance(double mDistance) {
					String distance = "";
					long distanceMeter = 0;
					long distanceKilometer = 0;
					if (mDistance < 1000) {
						distanceMeter = (long) mDistance;
						distance = distanceMeter + mActivity.getString(R.string.str_metr);
					} else {
						distanceKilometer = (long) (mDistance / 1000);
						distance = distanceKilometer + mActivity.getString(R.string.str_kilometr);
					}

					return distance;
				}

			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = convertView;
				Holder holder = null;
				FsqVenue Item = getItem(position);

				// A row is inflated and tagged only when no recycled view is given; otherwise the
				// Holder stored in its tag is reused.
				if (row == null) {
					LayoutInflater inflater = ((Activity) mActivity)
							.getLayoutInflater();
					row = inflater.inflate(R.layout.item_lst_dialog_foursqure,
							null, false);
					holder = new Holder(row);
					row.setTag(holder);
				} else {
					holder = (Holder) row.getTag();
				}
				holder.Populate(Item, position);

				return row;
			}


		}

	}

	/**
	 * Removes the fragment with id R.id.map from the shared FragmentManager if it is present;
	 * called from dismiss.
	 */
	private void killOldMap() {
        SupportMapFragment f = ((SupportMapFragment) fm.findFragmentById(R.id.map));
        if (f != null)
            fm.beginTransaction().remove(f).commit();
    }

}
