// Stand-in for the Mobile Ads SDK (not served): the status handed to
// OnInitializationCompleteListener. The project only receives it and reads nothing from it.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
