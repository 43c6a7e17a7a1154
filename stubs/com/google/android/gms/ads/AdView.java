// Stand-in for the Mobile Ads SDK (not served): a banner view that shows no ad. Once given a size
// it takes that size in dp, as a loaded banner would, so screens lay out as with a real banner.
// The ads:adSize / ads:adUnitId attributes of a layout are not read.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;

public class AdView extends ViewGroup {

    private String adUnitId;
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
        requestLayout();
    }

    /**
     * Only logs, with adUnitId possibly null; unlike the SDK's AdView, no ad is requested and no
     * listener hears of a load.
     */
    public void loadAd(AdRequest adRequest) {
        Log.i("Ads", "Banner request for " + adUnitId + " (stand-in, nothing is shown)");
    }

    public void destroy() {
        adSize = null;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int width = adSize == null ? 0 : Math.round(adSize.getWidth() * density);
        int height = adSize == null ? 0 : Math.round(adSize.getHeight() * density);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // No ad content, so there are no children to place.
    }
}
