package app.collection.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewGroup;

import c.b.b.b.g.a.m1;
import c.b.b.b.g.a.um;

import com.google.android.gms.ads.AdView;

/**
 * Base activity that fills a container with a banner as wide as the screen in dp.
 */
public class BannerAdActivity extends Activity {

    public AdView adView;

    public void loadBanner(ViewGroup adContainer) {
        String adUnitId = "YOUR_BANNER_AD_UNIT_ID";

        adView = new AdView(this);

        adView.setAdUnitId(adUnitId);

        // Earlier views are removed first, so calling this again leaves only one banner in the
        // container.
        adContainer.removeAllViews();
        adContainer.addView(adView);

        c.b.b.b.a.f_2.a_2 adRequestBuilder = new c.b.b.b.a.f_2.a_2();
        c.b.b.b.a.f_2 adRequest = new c.b.b.b.a.f_2(adRequestBuilder);

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        // Width in dp, truncated: 1080 px at density 3.0 gives 360.
        int adWidth = (int) (widthPixels / density);

        c.b.b.b.a.g_2 defaultSize = c.b.b.b.a.g_2.a;
        Handler mainHandler = um.a;

        c.b.b.b.a.g_2 adSize;
        Context applicationContext = getApplicationContext();
        // The activity itself is used when no application context is available.
        if (applicationContext == null) {
            applicationContext = this;
        }
        Resources resources = applicationContext.getResources();

        int screenDp = -1;
        DisplayMetrics displayMetrics = null;
        Configuration configuration = null;
        if (resources != null) {
            displayMetrics = resources.getDisplayMetrics();
            if (displayMetrics != null) {
                configuration = resources.getConfiguration();
                if (configuration != null) {
                    // the height is taken in either orientation
                    int screenPixels = displayMetrics.heightPixels;
                    screenDp = Math.round(((float) screenPixels) / displayMetrics.density);
                }
            }
        }
        // Still -1 when resources, metrics or configuration were missing; a fixed preset size is
        // used instead.
        if (screenDp == -1) {
            adSize = c.b.b.b.a.g_2.i;
        } else {
            float scale;
            // The height cap is 15% of screen height in dp, but never above 90: 640 dp gives 96,
            // capped to 90.
            int min = Math.min(90, Math.round(((float) screenDp) * 0.15f));
            int baseHeight = 60;
            int adHeight;
            if (adWidth > 655) {
                scale = ((float) adWidth) / 728.0f;
                baseHeight = 90;
                adHeight = Math.round(scale * ((float) baseHeight));
            } else if (adWidth > 632) {
                adHeight = 81;
            } else if (adWidth > 526) {
                scale = ((float) adWidth) / 468.0f;
                adHeight = Math.round(scale * ((float) baseHeight));
            } else if (adWidth > 432) {
                adHeight = 68;
            } else {
                // Narrow screens scale 50 dp per 320 dp of width: 360 dp gives round(56.25) = 56.
                scale = ((float) adWidth) / 320.0f;
                baseHeight = 50;
                adHeight = Math.round(scale * ((float) baseHeight));
            }
            // The height is clamped between 50 and the cap: min(56, 90) = 56, then max(56, 50) =
            // 56.
            adSize = new c.b.b.b.a.g_2(adWidth, Math.max(Math.min(adHeight, min), 50));
        }
        adSize.n = true;

        adView.setAdSize(adSize);
        adView.a(adRequest);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after the base destroy; c() is called only when the remote manager exists, and a
        // RemoteException is logged, not rethrown.
        c.b.b.b.a.j baseAdView = adView;
        if (baseAdView != null) {
            m1 delegate = baseAdView.j;
            try {
                c.b.b.b.g.a.u remoteAdManager = delegate.i;
                if (remoteAdManager != null) {
                    remoteAdManager.c();
                }
            } catch (RemoteException e) {
                c.b.b.b.c.a_2.b4("#007 Could not call remote method.", e);
            }
        }
    }

}
