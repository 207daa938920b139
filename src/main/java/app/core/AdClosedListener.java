/*
 * Ad listener that, when a full-screen ad is closed, asks its owning AdController to load the next
 * interstitial ad.
 */
package app.core;

import com.google.android.gms.ads.AdListener;

/**
 * Окно рекламы полноэкранное закрылось
 */
class AdClosedListener extends AdListener
{
    AdClosedListener(final AdController owner)
    {
        this.owner = owner;
    }

    final AdController owner;

    @Override
    public void onAdClosed()
    {
        this.owner.loadInterstitialAd();
    }
}
