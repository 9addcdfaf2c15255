/*
 * The constructor is a chain of early returns: a missing LocationManager, both providers disabled,
 * or neither location permission granted each leave every field at its default. The network fix is
 * read whenever that provider is enabled, while the GPS query also needs fine permission. The
 * getters only report what the constructor found, and no updates are requested, so a fresh reading
 * needs a new instance.
 */
package com.galrebex.accounting.common;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

/**
 * Reads the providers' state and the last known position once, when constructed. The network
 * fix is taken first and a GPS fix, when there is one, replaces it. Without location permission
 * or without any fix, canGetLocation() is false and both coordinates are 0.
 */
public class GPSTracker {

    private boolean isGPSEnabled = false;
    private boolean isNetworkEnabled = false;
    private boolean canGetLocation = false;
    private double latitude = 0;
    private double longitude = 0;

    public GPSTracker(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return;
        }
        try {
            // A failure here counts as disabled, so one provider's error does not stop the other
            // from being checked.
            isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            isGPSEnabled = false;
        }
        try {
            isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {
            isNetworkEnabled = false;
        }
        if (!isGPSEnabled && !isNetworkEnabled) {
            return;
        }
        boolean fine = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
        boolean coarse = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
        // Coarse permission alone is enough to reach this point and read the network fix; the GPS
        // read below also checks fine.
        if (!fine && !coarse) {
            return;
        }
        Location location = null;
        try {
            if (isNetworkEnabled) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            // A GPS fix replaces the network fix whenever one exists, without comparing their age
            // or accuracy.
            if (isGPSEnabled && fine) {
                Location gps = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (gps != null) {
                    location = gps;
                }
            }
        } catch (SecurityException e) {
            // The exception also discards a network fix that was already read.
            location = null;
        }
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            // Only this flag separates a real fix at 0, 0 from no fix at all.
            canGetLocation = true;
        }
    }

    public boolean isGPSEnabled() {
        return isGPSEnabled;
    }

    public boolean isNetworkEnabled() {
        return isNetworkEnabled;
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
