// Stand-in for Google Maps' OnMapReadyCallback: the stand-in map calls it at once from getMapAsync.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
