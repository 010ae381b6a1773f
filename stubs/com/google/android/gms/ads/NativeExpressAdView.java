// Stand-in for com.google.android.gms.ads.NativeExpressAdView, whose SDK no registry serves.
// It SERVES NO AD: an empty view that lets the result screen run with its ad container. loadAd
// does nothing and the listener is never told an ad loaded, since none did.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class NativeExpressAdView extends View {
    public NativeExpressAdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
    }

    public void loadAd(AdRequest adRequest) {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
