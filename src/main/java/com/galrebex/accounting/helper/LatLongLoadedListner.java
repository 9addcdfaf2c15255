/*
 * Callback interface handing a list of map coordinates to its implementer.
 */
package com.galrebex.accounting.helper;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public interface LatLongLoadedListner {
    void LatLongs(ArrayList<LatLng> latLng);
}
