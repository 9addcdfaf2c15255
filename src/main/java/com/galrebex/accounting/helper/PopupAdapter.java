/*
 * Supplies the inside of a map marker's info window from one layout, inflated on first request and
 * then reused for every marker.
 */
package com.galrebex.accounting.helper;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.galrebex.accounting.R;

class PopupAdapter implements GoogleMap.InfoWindowAdapter {
    private View popup = null;
    private LayoutInflater inflater = null;
    private Activity mAct;

    PopupAdapter(Activity mActivity, LayoutInflater inflater) {
        this.inflater = inflater;
        mAct = mActivity;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Returning null keeps the map's default window frame, so the map then asks
        // getInfoContents for the inner view.
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // Because the view is inflated only once, every marker shares the same view instance.
        if (popup == null) {
            popup = inflater.inflate(R.layout.item_popup_map, null);
        }

        return (popup);
    }


}
