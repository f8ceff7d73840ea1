// Stand-in for Play services' ConnectionResult: a failed connection and the screen that may resolve it.
package com.google.android.gms.common;

import android.app.PendingIntent;

public class ConnectionResult {
    private final PendingIntent resolution;

    /**
     * No error code, unlike Play services' ConnectionResult.
     */
    public ConnectionResult(PendingIntent resolution) {
        this.resolution = resolution;
    }

    public boolean hasResolution() {
        return resolution != null;
    }

    public PendingIntent getResolution() {
        return resolution;
    }
}
