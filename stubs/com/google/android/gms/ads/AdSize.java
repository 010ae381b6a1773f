// Stand-in for com.google.android.gms.ads.AdSize, whose SDK no registry serves; the stand-in ad
// view loads no ad, so the size the app asks for (in dp) is not kept.
package com.google.android.gms.ads;

public class AdSize {
    public AdSize(int width, int height) {
    }
}
