// Stand-in for Google Maps' MapsInitializer: nothing to set up for the stand-in map; answers success.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    /**
     * Returns ConnectionResult.SUCCESS (0).
     */
    public static synchronized int initialize(Context context) {
        return 0;
    }
}
