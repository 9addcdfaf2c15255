/*
 * Shows dated transactions that have a location as markers on a Google map, and groups nearby ones
 * into clusters whose merge radius depends on the zoom level. ShowMapView loads the transactions
 * through DbAdapter and turns each one into a Point holding a single transaction. It then either
 * fits the camera to plain markers or calls MergePoint, which greedily merges the points into
 * lstNewPos and draws one blue marker per cluster, titled with its index. A camera listener
 * repeats the merge whenever the zoom changes. The custom info window reads the index back from
 * the marker title, shows the cluster totals and a place name taken from stored place info or from
 * a geocode response cached per index, and a click on it hands the cluster's transactions to the
 * caller's listener.
 */
package com.galrebex.accounting.reports;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.InfoWindowAdapter;
import com.google.android.gms.maps.GoogleMap.OnCameraChangeListener;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.galrebex.accounting.BaseActivity;
import com.galrebex.accounting.Foursquare.FoursqureApp;
import com.galrebex.accounting.R;
import com.galrebex.accounting.common.Point;
import com.galrebex.accounting.common.ServiceTools;
import com.galrebex.accounting.common.Transaction;
import com.galrebex.accounting.datewidget.Utils;
import com.galrebex.accounting.helper.MapHelper;
import com.galrebex.accounting.storage.DbAdapter;
import com.galrebex.accounting.webService.RequestSender;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportsMapView {

	/**
	 * Result of the last date-range query, overwritten by every getAllTranscations call.
	 */
	private List<Transaction> _filter_by_date_trans;

	/**
	 * One Point per queried transaction, rebuilt from scratch by every getAllPoints call, so
	 * merging never starts from sums left over from an earlier grouping.
	 */
	private ArrayList<Point> _filter_by_date_trans_point;
	/**
	 * Flat, unmerged points for the current date range, refilled by both ShowMapView and
	 * MergePoint before they draw.
	 */
	private ArrayList<Point> lstSumAmountPoint;
	private List<Point> lstPosition = new ArrayList<Point>();
	/**
	 * Working list of clusters filled by addPointToMap; MergePoint copies it into a new list
	 * because the next merge clears this one.
	 */
	private List<Point> lstPositionMerge = new ArrayList<Point>();

	private DbAdapter mDb;
	private long StDate, EdDate;
	private GoogleMap googleMap;

	/**
	 * Raw geocode response body per cluster index; cleared on each merge because an index names a
	 * different cluster after regrouping.
	 */
	private HashMap<Integer, String> hashMapJson = new HashMap<Integer, String>();

	/**
	 * Zoom at which the last merge ran, or the zoom passed to changeMapView; 0 makes ShowMapView
	 * choose merging over fitting the camera.
	 */
	private double beforeZoomLevel;
	private OnInfoWindowClickListener onInfoWindowClickListener;
	private SupportMapFragment MapFragment;
	/**
	 * True only when Play Services are available and a map was supplied; when false, ShowMapView
	 * still loads points but draws nothing.
	 */
	private boolean blnMap;
	private Activity mActivity;
	private ViewGroup parentView;

	public ReportsMapView(GoogleMap map, long StDate, long EdDate, Activity aActivity, ViewGroup parentView,
			OnInfoWindowClickListener onInfoWindowClickListener) {

		googleMap = map;
		this.StDate = StDate;
		this.EdDate = EdDate;
		mActivity = aActivity;
		this.parentView = parentView;
		this.onInfoWindowClickListener = onInfoWindowClickListener;

		mDb = new DbAdapter(aActivity);
		imagePalcees = new HashMap<>();

		// When Play Services are missing, a full-screen prompt tagged "LayoutGiveGoogleService" is
		// added, and when present it is removed. The tag lookup keeps a second instance from
		// adding a duplicate prompt.
		int nPlayServiceResult = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mActivity);

		View viewGivePlayServices = parentView.findViewWithTag("LayoutGiveGoogleService");
		if (nPlayServiceResult == ConnectionResult.SUCCESS) {
			if (viewGivePlayServices != null)
				parentView.removeView(viewGivePlayServices);
			if (this.googleMap != null)
				blnMap = true;
		} else {
			if (viewGivePlayServices == null)
				parentView.addView(getViewGiveGooglePlay());
			blnMap = false;
		}

	}

	private View getViewGiveGooglePlay() {
		LinearLayout layout = new LinearLayout(mActivity);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layout.setLayoutParams(params);
		layout.setBackgroundColor(Color.GRAY);
		layout.setGravity(Gravity.CENTER);

		Button btnGivePlayService = new Button(mActivity);
		btnGivePlayService.setText(mActivity.getString(R.string.str_get_GooglePlayService));

		layout.addView(btnGivePlayService);
		layout.setTag("LayoutGiveGoogleService");

		btnGivePlayService.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Tries the store app first; if no activity handles the market: URI, the
				// ActivityNotFoundException falls back to the web page for the same package.
				try {
					mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
							+ "com.google.android.gms")));
				} catch (ActivityNotFoundException anfe) {
					mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse("https://play.google.com/store/apps/details?id=" + "com.google.android.gms")));
				}
			}
		});
		return layout;
	}

	private List<Transaction> getAllTranscations() {

		// The adapter is opened only for this single date-range query and closed right after it.
		mDb.open();
		_filter_by_date_trans = new ArrayList<Transaction>();
		_filter_by_date_trans = mDb.GetTransactionsWithoutTransferNormalWithLocation(StDate, EdDate);
		mDb.close();
		return _filter_by_date_trans;
	}

	private List<Point> getAllPoints() {

		getAllTranscations();
		_filter_by_date_trans_point = new ArrayList<Point>();

		_filter_by_date_trans_point.clear();
		// Each transaction becomes its own one-member Point. An income transaction counts 1 in the
		// income fields, an outcome transaction counts 1 in the outcome fields, and any other type
		// carries only its amount, with both counts left unset.
		for (int counter = 0; counter < _filter_by_date_trans.size(); counter++) {

			Point point = new Point();
			List<Transaction> lstTransactions = new ArrayList<Transaction>();
			point.setAmount(_filter_by_date_trans.get(counter).getAmount());

			if (_filter_by_date_trans.get(counter).getType() == BaseActivity.INCOME_TYPE) {
				point.setAmountIncome(_filter_by_date_trans.get(counter).getAmount());
				point.setNumberOfPointsIncome(1);
			} else if (_filter_by_date_trans.get(counter).getType() == BaseActivity.OUTCOME_TYPE) {
				point.setAmountOutcome(_filter_by_date_trans.get(counter).getAmount());
				point.setNumberOfPointsOutcome(1);
			}

			point.setLatitude(_filter_by_date_trans.get(counter).getLatitude());
			point.setLongitude(_filter_by_date_trans.get(counter).getLongitude());
			point.setName(_filter_by_date_trans.get(counter).getName());

			lstTransactions.add(_filter_by_date_trans.get(counter));
			point.setLstTransaction(lstTransactions);

			_filter_by_date_trans_point.add(point);

		}

		return _filter_by_date_trans_point;
	}

	/**
	 * A zoom of 0 sends ShowMapView down the clustering path, and any other value sends it down
	 * the fit-to-markers path.
	 */
	public void changeMapView(long StDate, long EdDate, float zoom) {
		this.StDate = StDate;
		this.EdDate = EdDate;
		beforeZoomLevel = zoom;

		ShowMapView();
	}

	public void ShowMapView() {

		lstSumAmountPoint = new ArrayList<Point>();
		lstSumAmountPoint.addAll(getAllPoints());
		// Points are loaded before this check, so lstSumAmountPoint is current even when no map
		// can be drawn.
		if (!blnMap)
			return;
		if (lstSumAmountPoint.size() != 0) {
			if (googleMap == null)
				return;

			googleMap.clear();
			MapHelper mh = new MapHelper(googleMap, mActivity);

			// Plain markers are added for every point first; the merge branch below clears them
			// again and redraws clusters.
			Marker[] marker = new Marker[lstSumAmountPoint.size()];
			for (int counter = 0; counter < lstSumAmountPoint.size(); counter++) {
				double lat = Double.valueOf(lstSumAmountPoint.get(counter).getLatitude());
				double lng = Double.valueOf(lstSumAmountPoint.get(counter).getLongitude());
				String strAddress = BaseActivity.CurencyUnit + " " + lstSumAmountPoint.get(counter).getAmount();
				marker[counter] = mh.addMarker(lat, lng, lstSumAmountPoint.get(counter).getName(), strAddress, true);
			}

			// A non-zero stored zoom fits the camera to the plain markers; with zoom 0 the map is
			// regrouped at the camera's current zoom instead.
			if (beforeZoomLevel != 0) {
				mh.zoomToFitMarkers(marker);
			} else {
				MergePoint(googleMap.getCameraPosition().zoom);
			}

			googleMap.getUiSettings().setCompassEnabled(true);
			googleMap.getUiSettings().setZoomControlsEnabled(true);
			googleMap.setInfoWindowAdapter(new PopupAdapter(mActivity.getLayoutInflater(), googleMap
					.getCameraPosition().zoom));
			googleMap.setOnCameraChangeListener(new OnCameraChangeListener() {

				@Override
				public void onCameraChange(CameraPosition cameraPosition) {
					// Only zoom changes regroup, so panning leaves the clusters alone. MergePoint
					// stores the zoom through String.valueOf, so 12.3f becomes the double 12.3,
					// and casting it back to float gives exactly 12.3f again, which makes this
					// comparison match.
					if ((float) beforeZoomLevel != cameraPosition.zoom) {
						MergePoint(cameraPosition.zoom);
					}
				}
			});
			googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

				@Override
				public void onInfoWindowClick(Marker arg0) {

					// The title holds the cluster index written by setPointToMap, so it selects
					// the matching entry of lstNewPos.
					int posMarker = Integer.valueOf(arg0.getTitle());
					List<Transaction> lstTransactions = lstNewPos.get(posMarker).getLstTransaction();
					if (onInfoWindowClickListener != null)
						onInfoWindowClickListener.onInfoWindowClick(lstTransactions);
				}
			});

			// When the check reports the Maps app absent, the map toolbar, which opens that app,
			// is hidden.
			if (!Utils.appInstalledOrNot(mActivity, "com.google.android.apps.maps"))
				googleMap.getUiSettings().setMapToolbarEnabled(false);
		} else {
			googleMap.clear();
		}

	}

	/**
	 * Regroups from freshly loaded points each time, because addPointToMap mutates the Points it
	 * keeps as clusters. It also resets the caches keyed by cluster index, since the same index
	 * can name a different cluster after regrouping.
	 */
	public void MergePoint(float zoom) {

		hashMapJson.clear();
		imagePalcees.clear();
		boolMerge = false;
		lstSumAmountPoint.clear();
		lstSumAmountPoint.addAll(getAllPoints());
		// A new list object is assigned on each merge; showAddress compares against this reference
		// to drop responses that arrive after a regroup.
		lstNewPos = new ArrayList<Point>();

		lstNewPos.clear();
		lstNewPos.addAll(getListPosition(lstSumAmountPoint, zoom));

		googleMap.clear();
		for (int counter = 0; counter < lstNewPos.size(); counter++) {
			StringBuilder strSb = new StringBuilder();
			strSb.append("\n").append(BaseActivity.CurencyUnit).append(" ")
					.append(lstNewPos.get(counter).getAmount());

			Double lat = Double.valueOf(lstNewPos.get(counter).getLatitude());
			Double lng = Double.valueOf(lstNewPos.get(counter).getLongitude());

			// The loop counter is passed as the marker title, so a marker's title is its index in
			// lstNewPos.
			setPointToMap(counter + "", strSb, lat, lng);
		}

		beforeZoomLevel = new Double(String.valueOf(zoom));

	}

	/**
	 * Returns the shared lstPositionMerge field itself, so the caller must copy it before the next
	 * call clears it.
	 */
	private List<Point> getListPosition(List<Point> lstPos, double nZoomLevel) {

		lstPosition.clear();
		lstPositionMerge.clear();
		for (int i = 0; i < lstPos.size(); i++) {
			Point point = lstPos.get(i);
			addPointToMap(point, nZoomLevel);
		}
		return lstPositionMerge;
	}

	/**
	 * Greedy first-fit clustering: the point joins the first existing cluster within the zoom's
	 * merge distance, and otherwise becomes a new cluster. Distance is measured from a cluster's
	 * position, which stays that of the point that started it, not from an average of its members.
	 */
	private void addPointToMap(Point point, double nZoomLevel) {

		boolean foundCluster = false;

		if (lstPositionMerge.size() != 0) {
			// looping all element point in list merge point
			int collIndex = 0;
			for (int row = 0; row < lstPositionMerge.size(); row++) {

				String lat1 = point.getLatitude();
				String lng1 = point.getLongitude();
				String lat2 = lstPositionMerge.get(row).getLatitude();
				String lng2 = lstPositionMerge.get(row).getLongitude();

				// Compute distance
				if (checkPositionDistance(nZoomLevel, lat1, lng1, lat2, lng2)) {

					collIndex = row;
					foundCluster = true;
					break;
				} else {
					collIndex = row;
				}
			}

			if (foundCluster) {
				// update current element point in list merge point
				BigDecimal _amount = new BigDecimal(lstPositionMerge.get(collIndex).getAmount()).add(new BigDecimal(
						point.getAmount()));
				lstPositionMerge.get(collIndex).setAmount(_amount.toString());

				int _countPointsIncome = lstPositionMerge.get(collIndex).getNumberOfPointsIncome()
						+ point.getNumberOfPointsIncome();

				lstPositionMerge.get(collIndex).setNumberOfPointsIncome(_countPointsIncome);

				BigDecimal _bdIncome = new BigDecimal(lstPositionMerge.get(collIndex).getAmountIncome())
						.add(new BigDecimal(point.getAmountIncome()));

				lstPositionMerge.get(collIndex).setAmountIncome(_bdIncome.toString());

				int _countPointsOutcome = lstPositionMerge.get(collIndex).getNumberOfPointsOutcome()
						+ point.getNumberOfPointsOutcome();

				lstPositionMerge.get(collIndex).setNumberOfPointsOutcome(_countPointsOutcome);

				BigDecimal _bdOutcome = new BigDecimal(lstPositionMerge.get(collIndex).getAmountOutcome())
						.add(new BigDecimal(point.getAmountOutcome()));

				lstPositionMerge.get(collIndex).setAmountOutcome(_bdOutcome.toString());

				// The total count is recomputed from the two counts, so a transaction of neither
				// type adds to the amount but not to the count. For example, 2 income and 1
				// outcome transactions produce a label of 3 transactions with 2 income and 1
				// outcome.
				int _numberPointAll = lstPositionMerge.get(collIndex).getNumberOfPointsIncome()
						+ lstPositionMerge.get(collIndex).getNumberOfPointsOutcome();
				lstPositionMerge.get(collIndex).setNumberOfPointsAll(_numberPointAll);

				String strNamePoints = lstPositionMerge.get(collIndex).getNumberOfPointsAll() + " "
						+ mActivity.getString(R.string.PageTitle_Transaction) + "("
						+ lstPositionMerge.get(collIndex).getNumberOfPointsIncome() + " "
						+ mActivity.getString(R.string.str_income) + ","
						+ lstPositionMerge.get(collIndex).getNumberOfPointsOutcome() + " "
						+ mActivity.getString(R.string.str_outcome) + ")";
				lstPositionMerge.get(collIndex).setNamePoints(strNamePoints);

				List<Transaction> lstTransactionRefrence = lstPositionMerge.get(collIndex).getLstTransaction();

				List<Transaction> lstTransactionOther = point.getLstTransaction();

				// Cluster members come first and the joining point's transactions after them,
				// keeping the order in which the points were loaded.
				List<Transaction> lstNewTransaction = new ArrayList<Transaction>();

				lstNewTransaction.addAll(lstTransactionRefrence);
				lstNewTransaction.addAll(lstTransactionOther);

				lstPositionMerge.get(collIndex).getLstTransaction().clear();
				lstPositionMerge.get(collIndex).setLstTransaction(lstNewTransaction);
			} else {
				// add new element point in list merge point
				point.setNumberOfPointsAll(point.getNumberOfPointsIncome() + point.getNumberOfPointsOutcome());
				point.setNamePoints(point.getNumberOfPointsAll() + " "
						+ mActivity.getString(R.string.PageTitle_Transaction) + "("
						+ point.getNumberOfPointsIncome() + " " + mActivity.getString(R.string.str_income) + ","
						+ point.getNumberOfPointsOutcome() + " " + mActivity.getString(R.string.str_outcome) + ")");
				lstPositionMerge.add(point);
			}
		} else {
			// add new element point in list merge point
			point.setNumberOfPointsAll(point.getNumberOfPointsIncome() + point.getNumberOfPointsOutcome());
			point.setNamePoints(point.getNumberOfPointsAll() + " "
					+ mActivity.getString(R.string.PageTitle_Transaction) + "("
					+ point.getNumberOfPointsIncome() + " " + mActivity.getString(R.string.str_income) + ","
					+ point.getNumberOfPointsOutcome() + " " + mActivity.getString(R.string.str_outcome) + ")");
			lstPositionMerge.add(point);
		}
	}

	// the merge distance grows as the map is zoomed out
	private boolean checkPositionDistance(double zoomLevel, String lat1, String lng1, String lat2, String lng2) {

		// Coordinates are parsed as float before the distance call, so a non-numeric latitude or
		// longitude string throws NumberFormatException.
		float distanceInMeters = (float) ServiceTools.DistanceFrom(Float.valueOf(lat1), Float.valueOf(lng1),
				Float.valueOf(lat2), Float.valueOf(lng2));

		// Bands are tested in order. At zoom 18 a distance of 0.03 fails the first test but passes
		// the second, so from 15 up to 21 points merge within 0.05. A zoom of 21 or more, or below
		// 1, never merges.
		if (zoomLevel >= 17 && zoomLevel < 21 && distanceInMeters <= .001) {
			return true;
		}

		else if (zoomLevel >= 15 && zoomLevel < 21 && distanceInMeters <= .05) {
			return true;
		}

		else if (zoomLevel >= 13 && zoomLevel < 15 && distanceInMeters <= .5) {
			return true;
		}

		else if (zoomLevel >= 11 && zoomLevel < 13 && distanceInMeters < 1) {
			return true;
		} else if (zoomLevel >= 9 && zoomLevel < 11 && distanceInMeters < 10) {
			return true;
		} else if (zoomLevel >= 7 && zoomLevel < 9 && distanceInMeters < 100) {
			return true;
		}

		else if (zoomLevel >= 4 && zoomLevel < 7 && distanceInMeters < 500) {
			return true;
		} else if (zoomLevel >= 1 && zoomLevel < 4 && distanceInMeters < 1500) {
			return true;
		}

		return false;
	}

	/**
	 * Set once a cluster marker is drawn and reset at the start of each merge; while false, the
	 * info window shows its layout unfilled.
	 */
	private boolean boolMerge;

	private void setPointToMap(String strId, StringBuilder strAmount, double lat, double lng) {
		LatLng latLng = new LatLng(lat, lng);
		// The map type is set again on every marker added and stays normal.
		googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		googleMap.addMarker(
				new MarkerOptions().title(strId).snippet(strAmount.toString()).position(latLng).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE)));
		boolMerge = true;
	}

	private TextView tvName;
	/**
	 * Downloaded place icons per cluster index, filled on the UI thread once a load completes.
	 */
	private Map<Integer, Bitmap> imagePalcees;

	/**
	 * Builds the whole info window, so getInfoContents is never consulted and the default frame is
	 * not drawn.
	 */
	private class PopupAdapter implements InfoWindowAdapter {

		LayoutInflater inflater = null;
		double mZoom = 0.0;

		public PopupAdapter() {

		}

		PopupAdapter(LayoutInflater inflater, double zoomLevel) {
			this.inflater = inflater;
			this.mZoom = zoomLevel;
		}

		@Override
		public View getInfoWindow(final Marker marker) {

			// The Maps API draws an info window as a snapshot of this view, so later text or image
			// changes only show when showInfoWindow calls this method again.
			View popup = inflater.inflate(R.layout.item_map_report_income_outcome, null);
			if (boolMerge) {
				int intPos = Integer.valueOf(marker.getTitle());

				tvName = (TextView) popup.findViewById(R.id.tvName);
				final TextView tvSumIncome = (TextView) popup.findViewById(R.id.tvSumIncome);
				final ImageView ivPlace = (ImageView) popup.findViewById(R.id.mapReportView_ivPlace);

				TextView tvSumOutcome = (TextView) popup.findViewById(R.id.tvSumOutcome);
				TextView tvSumTransactions = (TextView) popup.findViewById(R.id.tvSumTransactions);
				Button btnDetail = (Button) popup.findViewById(R.id.btnDetail);

				List<Transaction> lstTransactionsPosition = lstNewPos.get(intPos).getLstTransaction();
				// Stored place info is used only when every transaction in the cluster has the
				// same value; otherwise the name comes from the geocoder.
				String placeJson = getPlaceInfoCommen(lstTransactionsPosition);
				if (placeJson == null || placeJson.equals("")) {
					if (ServiceTools.isOnline(mActivity)) {
						double zoomLevel = googleMap.getCameraPosition().zoom;
						// The first opening starts a request, and its callback re-shows the
						// window. On that second call the cached body is found and only parsed
						// here.
						if (hashMapJson.get(intPos) == null) {

							showAddress(intPos, lstNewPos.get(intPos).getLatitude(), lstNewPos.get(intPos)
									.getLongitude(), zoomLevel, new OnClickListener() {

								@Override
								public void onClick(View v) {

									marker.showInfoWindow();
								}
							});

						} else {
							String strAddress = getAddressFromLocation(zoomLevel, hashMapJson.get(intPos));
							tvName.setText(strAddress);
						}
					} else {
						tvName.setText(mActivity.getString(R.string.str_problem_connect));
					}

				} else {

					try {
						JSONObject jsonObj = new JSONObject(placeJson);
						tvName.setText(jsonObj.optString("name"));
						// The first render starts the icon download. Completion caches the bitmap
						// and re-shows the window, whose next render takes this cache branch.
						if (!imagePalcees.containsKey(intPos)) {
							ImageLoader.getInstance().displayImage(jsonObj.optString("icon"), ivPlace,
									new ImageLoadingListener() {

										@Override
										public void onLoadingStarted(String arg0, View arg1) {

										}

										@Override
										public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {

										}

										@Override
										public void onLoadingComplete(String arg0, View arg1, final Bitmap arg2) {

											mActivity.runOnUiThread(new Runnable() {

												@Override
												public void run() {
													imagePalcees.put(intPos, arg2);
													marker.showInfoWindow();
												}
											});

										}

										@Override
										public void onLoadingCancelled(String arg0, View arg1) {

										}
									});
						} else {
							ivPlace.setImageBitmap(imagePalcees.get(intPos));
							// SRC_IN keeps the icon's alpha and paints every visible pixel black.
							ivPlace.setColorFilter(mActivity.getResources().getColor(R.color.Black),
									PorterDuff.Mode.SRC_IN);
						}

					} catch (JSONException e) {

						e.printStackTrace();
					}
				}

				tvSumIncome.setText(ServiceTools.GetMoneyFormat(lstNewPos.get(intPos).getAmountIncome().toString())
						+ " " + BaseActivity.CurencyUnit);
				tvSumOutcome.setText(ServiceTools.GetMoneyFormat(lstNewPos.get(intPos).getAmountOutcome().toString())
						+ " " + BaseActivity.CurencyUnit);
				tvSumTransactions.setText(lstNewPos.get(intPos).getNamePoints());

			}

			return (popup);
		}

		@Override
		public View getInfoContents(Marker marker) {
			return null;
		}

	}

	/**
	 * Fetches a geocode response on a background thread and caches the raw body under the cluster
	 * index on the UI thread, if the clusters have not been regrouped meanwhile.
	 */
	private void showAddress(final int posMarker, final String strLat, final String strLon, final double zoom,
			final OnClickListener click) {

		// Captures the cluster list current at request time, so the result can be matched to the
		// grouping it was made for.
		final List<Point> lstAtRequest = lstNewPos;
		new Thread(new Runnable() {

			public void run() {

				FoursqureApp app = new FoursqureApp();
				long intNowDateTime = System.currentTimeMillis();
				String dateTime = app.timeMilisToString(intNowDateTime);

				String mapApiUrl = "http://maps.google.com/maps/api/geocode/json?"
						+ "sensor=false&address=%s,%s&language=fa";

				String mAddress = String.format(mapApiUrl, strLat, strLon);
				final String strJson = ServiceTools.getDataFromWebService(mAddress);

				// A body equal to "False" ends the thread without caching anything, so the next
				// opening of the window requests the address again.
				if (strJson.equals("False")) {
					return;
				} else {

					final String address = getAddressFromLocation(zoom, strJson);
					if (hashMapJson != null)
						mActivity.runOnUiThread(new Runnable() {

							@Override
							public void run() {

								// MergePoint assigns a new list on every regroup, so this identity
								// test drops a response whose index may now point at another
								// cluster.
								if (lstAtRequest != lstNewPos)
									return;
								hashMapJson.put(posMarker, strJson);
								tvName.setText(address);
								// The listener re-shows the marker's info window, so the rebuilt
								// snapshot picks up the cached body.
								click.onClick(tvName);

							}
						});
				}
			}
		}).start();
	}

	/**
	 * Returns the first transaction's place info when every transaction in the list has the same
	 * value, and an empty string as soon as one differs.
	 */
	private String getPlaceInfoCommen(List<Transaction> lstTransaction) {

		String placeInfoRefrence = "";
		placeInfoRefrence = lstTransaction.get(0).getPlaceInfo();
		for (int counter = 1; counter < lstTransaction.size(); counter++) {
			String _placeInfo = lstTransaction.get(counter).getPlaceInfo();
			if (!_placeInfo.equals(placeInfoRefrence))
				return "";

		}

		return placeInfoRefrence;
	}

	private String getAddressFromLocation(double zoomLevel, String strJSon) {
		try {
			JSONObject jsonObj = new JSONObject(strJSon);
			String status = jsonObj.getString("status");
			if (status.equals("OK")) {
				JSONArray address_components = jsonObj.getJSONArray("results").getJSONObject(0)
						.getJSONArray("address_components");

				JSONObject jsonRow;

				String country = "";
				String city = "";
				String sublocation = "";
				// For each component only the first of its types that matches a branch counts.
				// Route and sublocality names are prepended without a separator, so a route "A"
				// followed by a sublocality "B" gives "BA".
				for (int i = 0; i < address_components.length(); i++) {
					jsonRow = address_components.getJSONObject(i);
					JSONArray types = jsonRow.getJSONArray("types");
					for (int j = 0; j < types.length(); j++) {
						String type = types.getString(j);
						if (type.contains("country")) {
							country = jsonRow.getString("long_name");
							break;
						} else if (type.equals("locality")) {
							city = jsonRow.getString("long_name");
							break;
						} else if (type.contains("sublocality")) {
							sublocation = jsonRow.getString("long_name") + sublocation;
							break;
						} else if (type.contains("route")) {
							sublocation = jsonRow.getString("long_name") + sublocation;
							break;
						}
					}
				}

				// The name level follows the zoom: below 5 the country, from 5 up to 11 the
				// locality, and from 11 up the joined sublocality and route names, each of which
				// can be empty.
				if (zoomLevel < 5)
					return country;
				if (zoomLevel < 11)
					return city;
				return sublocation;
			} else {
				// A status other than OK and a malformed body both produce the connection-problem
				// text.
				return mActivity.getString(R.string.str_problem_connect);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mActivity.getString(R.string.str_problem_connect);
	}

	/**
	 * Clusters currently drawn, indexed by marker title; replaced by each MergePoint call.
	 */
	private List<Point> lstNewPos;

	public void CancelTask() {

	}

	private class AsyncLocationInMap extends AsyncTask<String, Void, Boolean> {

		private boolean Status = false;
		private String mUrl = "";
		private StringBuilder sb = new StringBuilder();
		private double mZoom = 0.0;
		private int mPosLacation = 0;
		private Marker mMarker;

		public AsyncLocationInMap() {

		}

		public AsyncLocationInMap(int posMarkerInfo, Marker marker, double zoom, String lat, String lng) {

			String mapApiUrl = "http://maps.google.com/maps/api/geocode/json?" + "sensor=false&address=%s,%s&language=fa";
			mUrl = String.format(mapApiUrl, lat, lng);
			mZoom = zoom;
			mMarker = marker;
			mPosLacation = posMarkerInfo;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Boolean doInBackground(String... params) {

			try {

				URL url = new URL(RequestSender.serverUrl(mUrl));
				URLConnection con = url.openConnection();
				if (con != null)
					con.setReadTimeout(60000);

				InputStreamReader is = null;
				BufferedReader br = null;

				if (con != null && con.getInputStream() != null) {
					is = new InputStreamReader(con.getInputStream(), Charset.defaultCharset());
					br = new BufferedReader(is);
					int read;
					while ((read = br.read()) != -1) {
						sb.append((char) read);
					}
					br.close();
				}

				is.close();
				if (sb.toString().contains("address_components"))
					Status = true;
				else
					Status = false;
			} catch (Exception e) {
				Status = false;
				throw new RuntimeException("Exception while calling URL:" + mUrl, e);
			}

			return Status;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			super.onPostExecute(result);
			if (result) {
				String address = getAddressFromLocation(mZoom, sb.toString());
				hashMapJson.put(mPosLacation, sb.toString());
				tvName.setText(address);
				mMarker.showInfoWindow();
			} else {
				hashMapJson.put(mPosLacation, sb.toString());
				tvName.setText(mActivity.getString(R.string.str_problem_connect));
				mMarker.showInfoWindow();
			}
		}
	}

	/**
	 * Receives every transaction of the cluster whose info window was clicked, merged members
	 * first.
	 */
	public interface OnInfoWindowClickListener {

		void onInfoWindowClick(List<Transaction> selctedTransaction);

	}
}
