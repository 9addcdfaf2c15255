// Stand-in for Google Maps' GoogleMapOptions: records the options; the stand-in map draws nothing.
package com.google.android.gms.maps;

public final class GoogleMapOptions {
    private boolean zOrderOnTop;

    public GoogleMapOptions() {
    }

    public GoogleMapOptions zOrderOnTop(boolean zOrderOnTop) {
        this.zOrderOnTop = zOrderOnTop;
        return this;
    }
}
