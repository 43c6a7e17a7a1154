/*
 * Load callback for OwnCollectionActivity interstitials. On success it stores the ad in the
 * activity's interstitialAd field and attaches an OwnCollectionInterstitialCallback that holds
 * this loader. On failure it sets that field to null, so no stale ad can be shown.
 */
package app.collection.ui;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.cyrolia.jigsaw.puzzle.photo.free.OwnCollectionActivity;

public class OwnCollectionInterstitialLoader extends InterstitialAdLoadCallback {
    public final OwnCollectionActivity activity;

    public OwnCollectionInterstitialLoader(OwnCollectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdFailedToLoad(LoadAdError error) {
        activity.interstitialAd = null;
    }

    @Override
    public void onAdLoaded(InterstitialAd ad) {
        this.activity.interstitialAd = ad;
        ad.setFullScreenContentCallback(new OwnCollectionInterstitialCallback(this));
    }
}
