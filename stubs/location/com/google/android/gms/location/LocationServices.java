/*
 * Stand-in for Google Play services' location API (play-services-location), which needs the Play
 * services app on the device. Only the members the app calls; the fixes come from Android's own
 * LocationManager (GPS provider).
 */
package com.google.android.gms.location;

import android.app.Activity;

public class LocationServices {

    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient(activity);
    }
}
