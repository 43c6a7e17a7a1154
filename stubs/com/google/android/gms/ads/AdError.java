// Stand-in for the Mobile Ads SDK (not served): the error passed to a failure callback. The
// project reads nothing from it, and the stand-in's loads and shows never fail.
package com.google.android.gms.ads;

/**
 * Has no code, message or domain, unlike the SDK's AdError.
 */
public class AdError {
}
