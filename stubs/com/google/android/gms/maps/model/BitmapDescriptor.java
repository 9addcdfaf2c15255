// Stand-in for Google Maps' BitmapDescriptor: remembers which marker image was asked for (a hue or a
// drawable resource). Nothing is drawn.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    final float hue;
    final int resourceId;

    BitmapDescriptor(float hue, int resourceId) {
        this.hue = hue;
        this.resourceId = resourceId;
    }
}
