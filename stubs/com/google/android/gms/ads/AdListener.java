// Stand-in for Google Play services' AdListener (ads), which is not served on Maven Central.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
