package app.collection.ui;

import android.content.Intent;

import com.cyrolia.jigsaw.puzzle.photo.free.InGameActivity;
import com.cyrolia.jigsaw.puzzle.photo.free.SelectCollectionActivity;

public class SelectCollectionInterstitialCallback extends c.b.b.b.a.k {

    public final SelectCollectionInterstitialLoader loader;

    public SelectCollectionInterstitialCallback(SelectCollectionInterstitialLoader loader) {
        this.loader = loader;
    }

    @Override
    public void b(c.b.b.b.a.a_2 error) {

    }

    @Override
    public void a() {
        // Opens the game with request code 66, then requests another interstitial through a fresh
        // loader bound to the same activity.
        Intent intent = new Intent(loader.activity, InGameActivity.class);
        loader.activity.startActivityForResult(intent, 66);
        SelectCollectionActivity activity = loader.activity;
        // load the next interstitial
        c.b.b.b.a.f_2.a_2 adRequestBuilder = new c.b.b.b.a.f_2.a_2();
        c.b.b.b.a.a0.a_2.a(activity, "YOUR_INTERSTITIAL_AD_UNIT_ID",
                new c.b.b.b.a.f_2(adRequestBuilder), new SelectCollectionInterstitialLoader(activity));
    }

    /**
     * Drops the activity's stored ad reference.
     */
    @Override public void c() {
        loader.activity.interstitialAd = null;
    }

}
