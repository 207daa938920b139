// Stand-in for Google Play services' GooglePlayServicesUtil. play-services-base and
// play-services-basement are served, but their availability check asks the device's Play services
// app, which this host (Robolectric) lacks, and their error dialog needs the library's own
// resources. The stand-in services (stubs/com/google/android/gms) are always there, so the check
// succeeds and there is no error for the user to recover from.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    public static boolean isUserRecoverableError(int errorCode) {
        return false;
    }
}
