// Stand-in for Google Maps' GoogleMap (play-services-maps is not served): a plain map that records its
// markers, camera and settings and calls its listeners (camera moves on the next looper turn). No tiles,
// no renderer; getMarkers/getInfoWindowView/clickInfoWindow let tests see and tap what it shows.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    private final Context context;
    private final List<Marker> markers = new ArrayList<Marker>();
    private final UiSettings uiSettings = new UiSettings();
    // The real map starts over (0, 0) at its smallest useful zoom.
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2.0f);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private InfoWindowAdapter infoWindowAdapter;
    private OnCameraChangeListener onCameraChangeListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private Marker infoWindowMarker;
    private View infoWindowView;

    GoogleMap(Context context) {
        this.context = context;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    /**
     * Moves the recorded camera at once (no animation); the camera change listener hears of it on
     * the main looper's next turn, as after the real map's animation, so a listener set right after
     * this call is told too.
     */
    public void animateCamera(CameraUpdate update) {
        LatLng target = update.target != null ? update.target : cameraPosition.target;
        cameraPosition = new CameraPosition(target, update.zoom);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (onCameraChangeListener != null)
                    onCameraChangeListener.onCameraChange(cameraPosition);
            }
        });
    }

    /**
     * Removes every marker and any open info window.
     */
    public void clear() {
        markers.clear();
        infoWindowMarker = null;
        infoWindowView = null;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    /**
     * Like the real map, refuses without a location permission (SecurityException).
     */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled && context != null
                && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        myLocationEnabled = enabled;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        onCameraChangeListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    /**
     * Called by Marker.showInfoWindow: builds the window through the adapter (getInfoWindow, then
     * getInfoContents when that gives null). A marker no longer on the map is ignored.
     */
    public void showInfoWindow(Marker marker) {
        if (!markers.contains(marker))
            return;
        infoWindowMarker = marker;
        infoWindowView = null;
        if (infoWindowAdapter != null) {
            infoWindowView = infoWindowAdapter.getInfoWindow(marker);
            if (infoWindowView == null)
                infoWindowView = infoWindowAdapter.getInfoContents(marker);
        }
    }

    /**
     * Stand-in only (the real map draws them): the markers now on the map, in the order added.
     */
    public List<Marker> getMarkers() {
        return new ArrayList<Marker>(markers);
    }

    /**
     * Stand-in only: the view of the open info window, or null.
     */
    public View getInfoWindowView() {
        return infoWindowMarker == null ? null : infoWindowView;
    }

    /**
     * Stand-in only: the user's tap on the open info window.
     */
    public void clickInfoWindow() {
        if (infoWindowMarker != null && onInfoWindowClickListener != null)
            onInfoWindowClickListener.onInfoWindowClick(infoWindowMarker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }
}
