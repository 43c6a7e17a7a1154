/*
 * Builds one banner AdView, sizes it to the screen width and loads an ad into the given container,
 * destroying any earlier banner first. The width in dp comes from the default display's metrics.
 * The height is picked from width bands, then clamped between 50 and the smaller of 90 and 15% of
 * the screen height in dp. The banner kept in adView is destroyed both when a new one replaces it
 * and when the activity is destroyed.
 */
package app.collection.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class BannerAdActivity extends Activity {

    public AdView adView;

    public void loadBanner(ViewGroup adContainer) {
        String adUnitId = "YOUR_BANNER_AD_UNIT_ID";

        // Destroying the old banner before the field is overwritten means a repeat call does not
        // leave the previous AdView alive and unreferenced.
        if (adView != null) adView.destroy();
        adView = new AdView(this);

        adView.setAdUnitId(adUnitId);

        // Clearing the container first keeps exactly one banner view in it across repeated calls.
        adContainer.removeAllViews();
        adContainer.addView(adView);

        AdRequest adRequest = new AdRequest.Builder().build();

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        // Pixels over density gives dp, truncated by the cast: 1080 px at density 2.625 gives 411
        // dp.
        int adWidth = (int) (widthPixels / density);

        AdSize adSize;
        Context applicationContext = getApplicationContext();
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
        // -1 remains only when resources, display metrics or configuration came back null, and
        // then the size is INVALID.
        if (screenDp == -1) {
            adSize = AdSize.INVALID;
        } else {
            float scale;
            // A 780 dp tall screen gives round(117) = 117, capped to 90; a 400 dp screen gives 60.
            int heightCap = Math.min(90, Math.round(screenDp * 0.15f));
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
                // For 411 dp: 411 / 320 * 50 = 64.2, rounded to 64.
                scale = ((float) adWidth) / 320.0f;
                baseHeight = 50;
                adHeight = Math.round(scale * ((float) baseHeight));
            }
            // The floor of 50 wins over a smaller cap: a 300 dp tall screen gives cap 45, so the
            // height becomes 50.
            adSize = new AdSize(adWidth, Math.max(Math.min(adHeight, heightCap), 50));
        }

        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after the base destroy; the banner is destroyed only when one was created.
        if (adView != null) adView.destroy();
    }

}
