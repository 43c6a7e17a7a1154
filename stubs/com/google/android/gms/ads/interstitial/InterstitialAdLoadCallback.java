// Stand-in for the Mobile Ads SDK (not served): load callback of InterstitialAd.load.
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.AdLoadCallback;

public abstract class InterstitialAdLoadCallback extends AdLoadCallback<InterstitialAd> {
}
