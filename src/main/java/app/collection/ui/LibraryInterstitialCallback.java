/*
 * Reacts to an interstitial shown over LibraryActivity. Once the ad is shown, the activity's
 * stored ad is cleared so it cannot be shown twice. Once it is dismissed, InGameActivity is
 * started for a result with request code 66, and a fresh load begins whose loader stores the next
 * ad and attaches a new callback. A failed show does nothing, so the stored ad stays in place.
 */
package app.collection.ui;

import android.content.Intent;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import com.cyrolia.jigsaw.puzzle.photo.free.InGameActivity;
import com.cyrolia.jigsaw.puzzle.photo.free.LibraryActivity;

public class LibraryInterstitialCallback extends FullScreenContentCallback {

    public final LibraryInterstitialLoader loader;

    public LibraryInterstitialCallback(LibraryInterstitialLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError error) {

    }

    @Override
    public void onAdDismissedFullScreenContent() {
        Intent intent = new Intent(loader.activity, InGameActivity.class);
        loader.activity.startActivityForResult(intent, 66);
        LibraryActivity activity = loader.activity;
        // load the next interstitial
        InterstitialAd.load(activity, "YOUR_INTERSTITIAL_AD_UNIT_ID",
                new AdRequest.Builder().build(), new LibraryInterstitialLoader(activity));
    }

    @Override public void onAdShowedFullScreenContent() {
        loader.activity.interstitialAd = null;
    }

}
