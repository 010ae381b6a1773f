// Stand-in for com.google.android.gms.ads.AdListener, whose SDK no registry serves. The stand-in
// NativeExpressAdView loads no ad, so onAdLoaded is never called.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }
}
