package app.puzzle.listeners;

import com.cyrolia.jigsaw.puzzle.photo.free.utils.AppOpenManager;

public class AdDismissListener extends c.b.b.b.a.k {
    public final AppOpenManager manager;

    public AdDismissListener(AppOpenManager manager) {
        this.manager = manager;
    }

    @Override
    public void a() {
        // Drops the held ad and clears the static flag before calling loadAd on the same manager.
        AppOpenManager owner = this.manager;
        owner.appOpenAd = null;
        AppOpenManager.isShowingAd = false;
        owner.loadAd();
    }

    @Override
    public void b(c.b.b.b.a.a_2 adError) {
    }

    @Override
    public void c() {
        AppOpenManager.isShowingAd = true;
    }
}
