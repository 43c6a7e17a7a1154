// Stand-in for the Mobile Ads SDK (not served): callback of MobileAds.initialize.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {

    void onInitializationComplete(InitializationStatus initializationStatus);
}
