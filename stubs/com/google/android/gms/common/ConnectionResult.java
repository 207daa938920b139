// Stand-in for Google Play services' ConnectionResult, beside the GooglePlayServicesUtil stand-in
// (see there why play-services-base and play-services-basement, which are served, are not used).
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
