// Stand-in for the Mobile Ads SDK (not served): the error passed when an ad fails to load.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}
