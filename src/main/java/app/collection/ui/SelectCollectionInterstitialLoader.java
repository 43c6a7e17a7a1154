package app.collection.ui;

import com.cyrolia.jigsaw.puzzle.photo.free.SelectCollectionActivity;

public class SelectCollectionInterstitialLoader extends c.b.b.b.a.a0.b_2 {
    public final SelectCollectionActivity activity;

    public SelectCollectionInterstitialLoader(SelectCollectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(c.b.b.b.a.l error) {
        // On failure the activity's ad reference is cleared, so no old ad stays stored.
        activity.interstitialAd = null;
    }

    @Override
    public void b(Object interstitialAd) {
        c.b.b.b.a.a0.a_2 ad =
                (c.b.b.b.a.a0.a_2) interstitialAd;
        // The ad is stored before attaching a callback that keeps this loader and its activity.
        this.activity.interstitialAd = ad;
        ad.b(new SelectCollectionInterstitialCallback(this));
    }
}
