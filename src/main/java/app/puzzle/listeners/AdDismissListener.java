/*
 * Keeps AppOpenManager's showing flag in step with a full-screen ad. Showing sets the static
 * isShowingAd. Dismissal clears it, drops the manager's appOpenAd and calls loadAd for the next
 * ad. A failure to show changes nothing.
 */
package app.puzzle.listeners;

import com.cyrolia.jigsaw.puzzle.photo.free.utils.AppOpenManager;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

public class AdDismissListener extends FullScreenContentCallback {
    public final AppOpenManager manager;

    public AdDismissListener(AppOpenManager manager) {
        this.manager = manager;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        AppOpenManager owner = this.manager;
        owner.appOpenAd = null;
        AppOpenManager.isShowingAd = false;
        owner.loadAd();
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    @Override
    public void onAdShowedFullScreenContent() {
        AppOpenManager.isShowingAd = true;
    }
}
