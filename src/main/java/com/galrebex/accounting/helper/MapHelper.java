package com.galrebex.accounting.helper;

import android.app.Activity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Adds markers to a map and moves the camera so that a set of them is in view. The position of
 * every marker added here is remembered for zoomToFitMarkers.
 */
public class MapHelper {

    private GoogleMap googleMap;
    private Activity activity;
    private final Map<Marker, double[]> positions = new IdentityHashMap<Marker, double[]>();

    public MapHelper(GoogleMap googleMap, Activity activity) {
        this.googleMap = googleMap;
        this.activity = activity;
    }

    /**
     * With showInfo the marker's info window is opened at once (only one window is open at a
     * time, so the last such marker keeps it).
     */
    public Marker addMarker(double lat, double lng, String title, String snippet, boolean showInfo) {
        Marker marker = googleMap.addMarker(new MarkerOptions().position(new LatLng(lat, lng)).title(title).snippet(snippet));
        if (marker != null) {
            positions.put(marker, new double[]{lat, lng});
            if (showInfo) {
                marker.showInfoWindow();
            }
        }
        return marker;
    }

    /**
     * Centres the camera on the middle of the markers' bounding box, at the largest zoom (2 to 15)
     * whose view still spans the box. Markers not added through this helper are skipped.
     */
    public void zoomToFitMarkers(Marker[] markers) {
        double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
        int count = 0;
        if (markers != null) {
            for (Marker marker : markers) {
                double[] p = marker == null ? null : positions.get(marker);
                if (p == null) {
                    continue;
                }
                minLat = Math.min(minLat, p[0]);
                maxLat = Math.max(maxLat, p[0]);
                minLng = Math.min(minLng, p[1]);
                maxLng = Math.max(maxLng, p[1]);
                count++;
            }
        }
        if (count == 0) {
            return;
        }
        LatLng center = new LatLng((minLat + maxLat) / 2, (minLng + maxLng) / 2);
        double span = Math.max(maxLat - minLat, maxLng - minLng);
        int zoom = 15;
        if (span > 0) {
            // At zoom z the screen shows roughly 360 / 2^z degrees; one level is kept as margin.
            zoom = (int) Math.floor(Math.log(360.0 / span) / Math.log(2)) - 1;
            zoom = Math.max(2, Math.min(15, zoom));
        }
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(center, zoom));
    }
}
