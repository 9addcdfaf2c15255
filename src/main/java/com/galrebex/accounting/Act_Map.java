/*
 * Shows the location of one stored transaction on a map: full screen on phones, or as a popup
 * placed at a given anchor on tablets. onCreate reads the transaction id and the popup geometry
 * from the intent. init binds the views, initLayout sizes and places the popup, and Fillview loads
 * the transaction and account from the database and requests the map asynchronously when Play
 * services are present. onMapReady drops a marker and installs an info-window adapter. The adapter
 * shows either stored venue details or a place name from a background geocode task, whose response
 * is cached in strJson for later windows. While the activity lives, a local broadcast carrying new
 * popup geometry re-runs initLayout.
 */
package com.galrebex.accounting;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.galrebex.accounting.Foursquare.FsqVenue;
import com.galrebex.accounting.common.Account;
import com.galrebex.accounting.common.ServiceTools;
import com.galrebex.accounting.common.Transaction;
import com.galrebex.accounting.datewidget.Utils;
import com.galrebex.accounting.storage.DbAdapter;
import com.galrebex.accounting.webService.RequestSender;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing OnMapReadyCallback lets Fillview pass this activity to getMapAsync, so the ready
 * map arrives in onMapReady.
 */
public class Act_Map extends BaseActivity implements OnMapReadyCallback {
    private Activity mActivity;
    private Context mContext;
    /**
     * Stays null until onMapReady runs, so any code reached before that must not touch the map.
     */
    private GoogleMap googleMaps;

    private Bundle Extras;
    /**
     * Left at 0 when the intent carries no extras.
     */
    private long TransactionId;
    /**
     * Loaded in Fillview; its latitude and longitude are strings that every map step parses with
     * Double.valueOf.
     */
    private Transaction tran;

    private Account mAccount;
    /**
     * Holds the venue image after its first successful load, so later info windows reuse it
     * instead of loading it again.
     */
    private Bitmap bitImage;
    /**
     * True only when the transaction has non-empty place info; in that case the info window shows
     * the stored venue, otherwise it geocodes the point.
     */
    private boolean boolFourSquer = false;

    private ImageView btnBack, imgIcon;
    private ImageButton btnShare;
    private TextView tvName;
    private SupportMapFragment MapFragment;
    private RelativeLayout rvTitleBar;

    /**
     * Set only on tablets: SMALL_TABLET or LARGE_TABLET.
     */
    private int ModeTablet;
    /**
     * Set in onCreate to MODE_PHONE or MODE_TABLET, before init and initLayout branch on it.
     */
    private int ModeDevice;

    //        Layout Popup
    private LinearLayout llTransparent, llBottom, llMain;
    /**
     * Starts as an unconfigured instance so getStatus can be checked before any lookup; replaced
     * by a new configured task for each lookup.
     */
    private AsyncLocationInMap async;
    private Button btnGooglePlay;
    private LinearLayout llGooglePlay;
    private FragmentManager fm;
    /**
     * Empty until a geocode task finishes, then holds its raw response; while non-empty, no
     * further lookup is started.
     */
    private String strJson = "";
    /**
     * Last zoom seen by the camera listener; starting at 0 makes the first camera change with a
     * nonzero zoom redraw the marker.
     */
    private float beforeZoom = 0;
    // Database
    private DbAdapter db;
    // ImageLoader
    private DisplayImageOptions options;

    public static String FIRST_OPEN_ACT_KEY = "FirstOpenAct";
    /**
     * Set to false right after the first initLayout and saved in the instance state, so a
     * recreated activity skips initLayout.
     */
    public Boolean FirstOpenActivity = true;

    /**
     * Keys 1 to 4 hold the anchor x, anchor y, distance and width read by initLayout; on tablets
     * all four must be present, because unboxing a missing value throws NullPointerException.
     */
    private HashMap<Integer, Integer> hashmap_custom_layout = new HashMap<Integer, Integer>();
    /**
     * Becomes true whenever the extra key is present, whatever its value.
     */
    private boolean FirstPopupActivity = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Phones and smaller tablets are locked to portrait; large tablets may rotate.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            ModeDevice = MODE_PHONE;
        } else {
            ModeDevice = MODE_TABLET;
            if (getResources().getBoolean(R.bool.isSmallerTablet)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                ModeTablet = SMALL_TABLET;
            } else {
                ModeTablet = LARGE_TABLET;
            }
        }

        setContentView(R.layout.activity_act__map);

        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        LocalBroadcastManager.getInstance(this).registerReceiver(Receiver_Change_CustomLayout, new IntentFilter("custom_layout"));

        mContext = this;
        mActivity = this;

        Extras = getIntent().getExtras();
        if (Extras != null) {
            // Extras are read before init because init styles the title bar from
            // FirstPopupActivity.
            TransactionId = Extras.getLong(TranId);
            if (getIntent().hasExtra(__Key_hashmap_custom_layout)) {
                hashmap_custom_layout = (HashMap<Integer, Integer>) Extras.getSerializable(__Key_hashmap_custom_layout);
            }
            if (getIntent().hasExtra(__Key_First_popup_Activity)) {
                FirstPopupActivity = true;
            }
        }

        // Must run before initLayout and Fillview, which use the views and the database adapter it
        // creates.
        init();

        // This restores the false value saved after the first creation, so layout setup is not
        // repeated on recreation.
        if (savedInstanceState != null)
            FirstOpenActivity = savedInstanceState.getBoolean(FIRST_OPEN_ACT_KEY);

        if (FirstOpenActivity) {
            initLayout();
            FirstOpenActivity = false;
        }

        Fillview();
        // A touch outside every child of the transparent area closes the popup
        llTransparent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        // Touch coordinates are relative to the layout, the same space as the
                        // child bounds, so they can be compared directly; the strict comparisons
                        // count a touch exactly on an edge as outside.
                        int X = Math.round(event.getX());
                        int Y = Math.round(event.getY());
                        LinearLayout ll = (LinearLayout) v;
                        int count_child = ll.getChildCount();
                        for (int i = 0; i < count_child; i++) {
                            View child = ll.getChildAt(i);
                            if (X > child.getLeft() && X < child.getRight() && Y > child.getTop()
                                    && Y < child.getBottom()) {
                                // A touch inside a child is passed on so the popup content still
                                // gets it.
                                return false;
                            }
                        }
                        ServiceTools.FinishRunActivity(mContext);
                        // Returning false in every case leaves the event free for other handlers.
                        return false;
                }
                return false;
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The point appears both as the map centre and as the query, so a map app centres
                // on it and pins it, e.g. latitude 35.7 and longitude 51.4 give
                // geo:35.7,51.4?q=35.7,51.4.
                String geoUri = "geo:" + tran.getLatitude() + "," + tran.getLongitude() + "?q=" + tran.getLatitude() + "," + tran.getLongitude();
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(geoUri));
                startActivity(intent);
            }
        });

        btnGooglePlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The store app scheme is tried first; if no app handles it, the
                // ActivityNotFoundException falls back to the web page for the same package.
                try {
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + "com.google.android.gms")));
                } catch (ActivityNotFoundException anfe) {
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + "com.google.android.gms")));
                }
            }
        });
    }


    /**
     * Binds the views, opens nothing yet but creates the database adapter, builds the image
     * options and applies tablet or phone styling; ModeDevice and FirstPopupActivity must already
     * be set.
     */
    private void init() {
        llTransparent = (LinearLayout) findViewById(R.id.llTransparent);
        llBottom = (LinearLayout) findViewById(R.id.llBottom);
        llMain = (LinearLayout) findViewById(R.id.llMain);
        rvTitleBar = (RelativeLayout) findViewById(R.id.rvTitleBar);
        btnBack = (ImageView) findViewById(R.id.btnBack);  // actionbar
        btnShare = (ImageButton) findViewById(R.id.btnShare);  // actionbar
        MapFragment = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map));
        btnGooglePlay = (Button) findViewById(R.id.btnGooglePlayService);
        llGooglePlay = (LinearLayout) findViewById(R.id.llGooglePlay);
        //FONT
        btnGooglePlay.setTypeface(font_yekan);
        //DATABASE
        db = new DbAdapter(mContext);

//      ImageLoader
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_location_pointer).showImageOnFail(R.drawable.ic_location_pointer)
                .cacheOnDisc(true).cacheInMemory(true).delayBeforeLoading(1000).imageScaleType(ImageScaleType.EXACTLY).
                        displayer(new FadeInBitmapDisplayer(100)).build();
        // Tablets show the title bar with a rounded bottom; a first popup gets a close icon, any
        // other gets a back icon and a transparent shadow. Phones hide the title bar and bottom
        // and show the transparent touch area.
        if (ModeDevice == MODE_TABLET) {
            rvTitleBar.setVisibility(View.VISIBLE);
            llBottom.setBackground(getResources().getDrawable(R.drawable.corner_radius_shape_bottom));
            llMain.setBackground(getResources().getDrawable(R.drawable.shadow_back));
            llTransparent.setVisibility(View.INVISIBLE);
            if (FirstPopupActivity)
                btnBack.setImageResource(R.drawable.btn_close_selector);
            else {
                llMain.setBackground(getResources().getDrawable(R.drawable.shadow_transparent_back));
                btnBack.setImageResource(R.drawable.img_ab_back);
            }
        } else if (ModeDevice == MODE_PHONE) {
            rvTitleBar.setVisibility(View.GONE);
            llBottom.setVisibility(View.GONE);
            llTransparent.setVisibility(View.VISIBLE);
        }

        // This instance is never executed; it only gives PopupAdapter a status (pending) to check
        // before the first real lookup.
        async = new AsyncLocationInMap();
    }

    /**
     * Runs on first open and on each layout broadcast; on phones it only resets the main layout
     * parameters.
     */
    private void initLayout() {
        if (ModeDevice == MODE_PHONE) {
            // The parameters are changed in place, so the main layout fills its parent with no
            // margins.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) llMain.getLayoutParams();
            lp.setMargins(0, 0, 0, 0);
            lp.height = LinearLayout.LayoutParams.MATCH_PARENT;
            lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
        } else if (ModeDevice == MODE_TABLET) {
            getSupportActionBar().hide();
            llTransparent.setVisibility(View.INVISIBLE);
            int x = hashmap_custom_layout.get(1);
            int y = hashmap_custom_layout.get(2);
            int Distance = hashmap_custom_layout.get(3);
            int Width = hashmap_custom_layout.get(4);

            // Popup sizes are given in dp and converted with the display density, e.g. 300 dp at
            // density 2.0 becomes 600 px.
            int PopupActivity_Height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, BaseActivity.Height_Popup_Activity, getResources().getDisplayMetrics());
            int PopupActivity_Width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, BaseActivity.Width_Popup_Activity, getResources().getDisplayMetrics());

            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) llMain.getLayoutParams();
            lp.height = PopupActivity_Height;
            lp.width = PopupActivity_Width;
            llMain.setLayoutParams(lp);

            // The arrow direction comes from the anchor and popup size and is passed on so
            // ServiceTools can place the popup and its arrow.
            int Direction_arrow = ServiceTools.getDirectionArrow(mContext, x, y, PopupActivity_Width, PopupActivity_Height, Distance, Width);

            ServiceTools.InitPopupActivity(mContext, llTransparent, llMain, rvTitleBar, llBottom, PopupActivity_Width, PopupActivity_Height, x, y, Distance, Width, Direction_arrow);
        }
    }

    private void Fillview() {
        // The adapter is opened only around the two reads and closed before the map work starts.
        db.open();
        tran = db.GetTransaction(TransactionId);
        mAccount = db.GetAccount(tran.getAccountFrom());
        // Empty place info counts the same as none, so the info window falls back to geocoding.
        if (tran != null && tran.getPlaceInfo() != null && tran.getPlaceInfo().length() != 0) {
            boolFourSquer = true;
        } else {
            boolFourSquer = false;
        }
        db.close();

        int resultCode = GooglePlayServicesUtil
                .isGooglePlayServicesAvailable(mContext);
        // On success the install prompt is hidden and the map is requested, with onMapReady called
        // later; otherwise the button to open the store is shown instead of a map.
        if (resultCode == ConnectionResult.SUCCESS) {
            llGooglePlay.setVisibility(View.GONE);
            // No map is requested when the layout has no fragment with the map id.
            if (MapFragment != null) {
                GoogleMapOptions options = new GoogleMapOptions();
                options.zOrderOnTop(true);
                SupportMapFragment.newInstance(options);
                MapFragment.getMapAsync(this);
            }
        } else {
            llGooglePlay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Removes everything on the map and adds back one blue marker, so repeated calls never stack
     * markers; an open info window goes with the old marker. A non-numeric coordinate throws
     * NumberFormatException.
     */
    private void setPointInMap(Transaction tran) {
        LatLng sydney = new LatLng(Double.valueOf(tran.getLatitude()), Double.valueOf(tran.getLongitude()));
        googleMaps.clear();
        googleMaps.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        googleMaps.addMarker(new MarkerOptions().position(sydney)
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE))
        );
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        googleMaps = googleMap;
        if (googleMaps != null) {
            LatLng latLngPoint = new LatLng(
                    Double.valueOf(tran.getLatitude()),
                    Double.valueOf(tran.getLongitude()));

            setPointInMap(tran);

            googleMaps.getUiSettings().setCompassEnabled(true);
            googleMaps.getUiSettings().setZoomControlsEnabled(true);

            // The camera animates to the transaction point at zoom 13.
            googleMaps.animateCamera(CameraUpdateFactory.newLatLngZoom(latLngPoint, 13));

            // The map draws the returned view as a static image, so any later change to its text
            // or icon shows only after marker.showInfoWindow() rebuilds it.
            googleMaps.setInfoWindowAdapter(new PopupAdapter(getLayoutInflater(), googleMaps.getCameraPosition().zoom));

            googleMaps.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition cameraPosition) {

                    // Only zoom changes redraw the marker; e.g. moving from zoom 13 to 14 redraws,
                    // while panning at 14 does not.
                    if (!(beforeZoom == cameraPosition.zoom)) {
                        //Handle zoom in and zoom out event
                        setPointInMap(tran);
                        beforeZoom = cameraPosition.zoom;
                    }
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 1 is the one matched in onOptionsItemSelected.
        menu.add(Menu.NONE, 1, 0, R.string.str_share)
                .setIcon(R.drawable.ic_share)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case 1:

                if (!Utils.appInstalledOrNot(mActivity, "com.google.android.apps.maps")) {
                    if (googleMaps != null)
                        googleMaps.getUiSettings().setMapToolbarEnabled(false);
                    String geoUri = "geo:" + tran.getLatitude() + "," + tran.getLongitude() + "?q=" + tran.getLatitude() + "," + tran.getLongitude();
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(geoUri));
                    startActivity(intent);
                } else {
                    showToast(getString(R.string.msg_no_map_enable));
                }
                return true;
            // The home button closes the activity like the back button.
            case android.R.id.home:
                finish();
                return true;
            // Every other item is reported as handled without any action.
            default:
                return true;
        }
    }

    /**
     * getInfoWindow builds the whole window, so getInfoContents is never used for content and
     * returns null.
     */
    private class PopupAdapter implements GoogleMap.InfoWindowAdapter {
        LayoutInflater inflater = null;
        double mZoom = 0;

        public PopupAdapter() {
        }

        PopupAdapter(LayoutInflater inflater, double zoom) {
            this.inflater = inflater;
            mZoom = zoom;
        }

        @Override
        public View getInfoWindow(final Marker marker) {
            View popup = inflater.inflate(R.layout.item_map_report_amount, null);
            tvName = (TextView) popup.findViewById(R.id.tvName);
            TextView tvAddress = (TextView) popup.findViewById(R.id.tvAddress);
            TextView tvNameAccount = (TextView) popup.findViewById(R.id.tvNameAccount);
            TextView tvSumAccount = (TextView) popup.findViewById(R.id.tvSumAccount);
            imgIcon = (ImageView) popup.findViewById(R.id.imgIcon);
            tvNameAccount.setSelected(true);

            // The account name gets a suffix label for income or outcome; any other type leaves
            // the layout's default text.
            if (tran.getType() == INCOME_TYPE)
                tvNameAccount.setText(mAccount.getName() + "(درآمد)");
            else if (tran.getType() == OUTCOME_TYPE)
                tvNameAccount.setText(mAccount.getName() + "(هزینه)");
            // The formatted amount is followed by the currency unit.
            tvSumAccount.setText(ServiceTools.GetMoneyFormat(tran.getAmount()) + " " + CurencyUnit);

            if (boolFourSquer) {
                FsqVenue fsqPlace = ServiceTools.getPlaceInfo(tran.getPlaceInfo());
                tvName.setText(fsqPlace.getName());
                tvAddress.setText(fsqPlace.getAddress());

                // The first call starts the load; when it completes, the bitmap is cached and the
                // window re-shown, and that second call takes the cached branch below, so the
                // loading does not repeat.
                if (bitImage == null) {
                    ImageLoader.getInstance().displayImage(fsqPlace.getImage(), imgIcon, options, new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            // On start, failure or cancel the current icon is tinted black with
                            // SRC_IN, which keeps its shape and fills it with black.
                            imgIcon.setColorFilter(getResources().getColor(R.color.Black), PorterDuff.Mode.SRC_IN);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            imgIcon.setColorFilter(getResources().getColor(R.color.Black), PorterDuff.Mode.SRC_IN);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            bitImage = loadedImage;
                            marker.showInfoWindow();
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            imgIcon.setColorFilter(getResources().getColor(R.color.Black), PorterDuff.Mode.SRC_IN);
                        }
                    });
                } else {
                    imgIcon.setImageBitmap(bitImage);
                    // The cached bitmap gets the same black SRC_IN tint, so it appears as a black
                    // shape of the image's visible pixels.
                    imgIcon.setColorFilter(getResources().getColor(R.color.Black), PorterDuff.Mode.SRC_IN);
                }
            } else {
                if (!boolFourSquer) {
                    tvAddress.setVisibility(View.GONE);
                    // Without venue info the address line is hidden and an earth icon stands in
                    // for a venue image.
                    imgIcon.setImageResource(R.drawable.ic_location_earth);

                    if (ServiceTools.isOnline(mContext)) {
                        // The zoom is read from the camera at display time, so a cached response
                        // yields a country, city or region to match the current zoom without a new
                        // request.
                        double mZoom = googleMaps.getCameraPosition().zoom;
                        if (strJson.equals("")) {
                            // Only one lookup runs at a time; while one is running the window
                            // shows the connection-problem text until the task re-shows it.
                            if (async.getStatus() != AsyncTask.Status.RUNNING) {

                                async = new AsyncLocationInMap(marker, mZoom, tran.getLatitude(), tran.getLongitude());
                                // The task takes no arguments because its URL was built in the
                                // constructor.
                                ServiceTools.executeAsyncTask(async, new String[0]);
                            } else
                                tvName.setText(getString(R.string.str_problem_connect));
                        } else {
                            tvName.setText(getAddressFromLocation(mZoom, strJson));
                        }
                    } else {
                        tvName.setText(getString(R.string.str_problem_connect));
                    }
                }
            }
            return popup;
        }

        @Override
        public View getInfoContents(final Marker marker) {
            return null;
        }
    }

    /**
     * Fetches the geocode response in the background; onPostExecute runs on the main thread,
     * caches the response and re-shows the marker's window.
     */
    private class AsyncLocationInMap extends AsyncTask<String, Void, Boolean> {
        private boolean Status = false;
        private String mUrl = "";
        /**
         * Collects the whole response; each instance runs once, which is why a new task is created
         * for each lookup.
         */
        private StringBuilder sb = new StringBuilder();
        private double mZoom = 0;
        private Marker mMarker;

        public AsyncLocationInMap() {

        }

        public AsyncLocationInMap(Marker marker, double zoom, String latitude, String longitude) {
            mMarker = marker;
            // The coordinates are sent as the address parameter with the language set to fa; the
            // zoom at start time picks the detail level of the result.
            mUrl = "http://maps.google.com/maps/api/geocode/json?sensor=false&address=" + latitude + "," + longitude + "&language=fa";
            mZoom = zoom;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... urls) {
            try {
                URLConnection conn = new URL(RequestSender.serverUrl(mUrl)).openConnection();
                if (conn != null)
                    conn.setReadTimeout(60000); // one minute (in milliseconds)
                InputStreamReader in = null;
                if (conn != null && conn.getInputStream() != null) {
                    in = new InputStreamReader(conn.getInputStream(), Charset.defaultCharset());
                    BufferedReader bReader = new BufferedReader(in);
                    try {
                        int cp;
                        // Reads one char at a time through the buffered reader, which keeps each
                        // read from going to the connection.
                        while ((cp = bReader.read()) != -1) {
                            sb.append((char) cp);
                        }
                    } finally {
                        bReader.close();
                    }
                }
                in.close();

                // Success is judged by the presence of this key in the raw text, not by parsing;
                // any exception makes the result false.
                if (sb.toString().contains("address_components"))
                    Status = true;
                else
                    Status = false;

            } catch (Exception e) {
                Status = false;
                e.printStackTrace();
            }
            return Status;
        }

        @Override
        protected void onPostExecute(Boolean b) {
            super.onPostExecute(b);
            if (b) {
                // The address uses the zoom captured when the task started, not the current one.
                String strAddress = getAddressFromLocation(mZoom, sb.toString());
                strJson = sb.toString();
                tvName.setText(strAddress);
                mMarker.showInfoWindow();
            } else {
                // The text read so far is cached even on failure; if nothing was read, strJson
                // stays empty and the next info window starts a new lookup.
                strJson = sb.toString();
                tvName.setText(getString(R.string.str_problem_connect));
                // Re-showing the window redraws it with the new text.
                mMarker.showInfoWindow();
            }
        }
    }

    // Picks country, city or region from the geocode response depending on the zoom level
    private String getAddressFromLocation(double zoom, String strJSON) {
        String Country = "";
        String City = "";
        String Region = "";
        try {
            // Only the first result is used; any parsing error returns the connection-problem
            // text.
            JSONObject strJsonObject = new JSONObject(strJSON);
            String status = strJsonObject.getString("status");
            if (status.equals("OK")) {
                JSONArray strResultArray = strJsonObject.getJSONArray("results").getJSONObject(0).getJSONArray("address_components");
                for (int i = 0; i < strResultArray.length(); i++) {
                    JSONObject mComponentsObj = strResultArray.getJSONObject(i);
                    JSONArray strTypesArray = mComponentsObj.getJSONArray("types");
                    // Each component is classed by the first of its types that is country,
                    // locality or sublocality; later types of that component are skipped.
                    for (int j = 0; j < strTypesArray.length(); j++) {
                        String strAdd = strTypesArray.getString(j).toString();
                        if (strAdd.equals("country")) {
                            Country = mComponentsObj.getString("long_name");
                            break;
                        } else if (strAdd.equals("locality")) {
                            City = mComponentsObj.getString("long_name");
                            break;
                        } else if (strAdd.equals("sublocality")) {
                            // Sublocalities are prepended with no separator, so components A then
                            // B give BA.
                            Region = mComponentsObj.getString("long_name") + Region;
                            break;
                        }
                    }
                }
            } else {
                // Any status other than OK gives the connection-problem text instead of an
                // address.
                return getString(R.string.str_problem_connect);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return getString(R.string.str_problem_connect);
        }

        // Zoom picks the detail: e.g. zoom 4 gives the country, 8 the city and 15 the region; a
        // level missing from the response gives an empty string.
        if (zoom < 5)
            return Country;
        else if (zoom < 11)
            return City;
        else
            return Region;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the flag, which is already false after the first creation.
        outState.putBoolean(FIRST_OPEN_ACT_KEY, FirstOpenActivity);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onRestoreInstanceState(savedInstanceState, persistentState);
        // Reads the same flag that onCreate reads from the saved state.
        FirstOpenActivity = savedInstanceState.getBoolean(FIRST_OPEN_ACT_KEY);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(Receiver_Change_CustomLayout);
    }

    private BroadcastReceiver Receiver_Change_CustomLayout = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The map is replaced only when the broadcast carries the layout extra; initLayout
            // then runs either way with the current map.
            Bundle mExtras = intent.getExtras();

            if (intent.hasExtra(BaseActivity.__Key_hashmap_custom_layout))
                hashmap_custom_layout = (HashMap<Integer, Integer>) mExtras.getSerializable(BaseActivity.__Key_hashmap_custom_layout);

            initLayout();
        }
    };

}
