/*
 * Load callback for SelectCollectionActivity interstitials. A successful load puts the ad in the
 * activity's interstitialAd field and attaches a SelectCollectionInterstitialCallback tied to this
 * loader. A failed load nulls that field, so the activity never keeps a previous ad.
 */
package app.collection.ui;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.cyrolia.jigsaw.puzzle.photo.free.SelectCollectionActivity;

public class SelectCollectionInterstitialLoader extends InterstitialAdLoadCallback {
    public final SelectCollectionActivity activity;

    public SelectCollectionInterstitialLoader(SelectCollectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdFailedToLoad(LoadAdError error) {
        activity.interstitialAd = null;
    }

    @Override
    public void onAdLoaded(InterstitialAd ad) {
        this.activity.interstitialAd = ad;
        ad.setFullScreenContentCallback(new SelectCollectionInterstitialCallback(this));
    }
}
