// Stand-in for com.google.android.gms.ads.AdRequest, whose SDK (with NativeExpressAdView) no
// registry serves. No ad is requested: this request carries nothing.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
