// Stand-in for the Mobile Ads SDK (not served): events of a full screen ad. Each method does
// nothing unless overridden.
package com.google.android.gms.ads;

public class FullScreenContentCallback {

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
