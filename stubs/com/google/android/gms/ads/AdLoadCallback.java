// Stand-in for the Mobile Ads SDK (not served): result of a full screen ad load. Each method does
// nothing unless overridden.
package com.google.android.gms.ads;

public abstract class AdLoadCallback<AdT> {

    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
