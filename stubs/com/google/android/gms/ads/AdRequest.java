// Stand-in for Google Play services' AdRequest (ads), which is not served on Maven Central.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
