// Stand-in for the Mobile Ads SDK (not served): an ad request. The project builds it with no
// targeting, so it carries nothing.
package com.google.android.gms.ads;

public class AdRequest {

    protected AdRequest(Builder builder) {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
