/*
 * Load callback for LibraryActivity interstitials. A loaded ad is stored in the activity's
 * interstitialAd field and given a LibraryInterstitialCallback bound to this loader. A failed load
 * clears that field, so no earlier ad remains.
 */
package app.collection.ui;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.cyrolia.jigsaw.puzzle.photo.free.LibraryActivity;

public class LibraryInterstitialLoader extends InterstitialAdLoadCallback {
    public final LibraryActivity activity;

    public LibraryInterstitialLoader(LibraryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdFailedToLoad(LoadAdError error) {
        activity.interstitialAd = null;
    }

    @Override
    public void onAdLoaded(InterstitialAd ad) {
        this.activity.interstitialAd = ad;
        ad.setFullScreenContentCallback(new LibraryInterstitialCallback(this));
    }
}
