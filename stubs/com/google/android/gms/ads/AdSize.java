// Stand-in for com.google.android.gms.ads.AdSize, whose SDK no registry serves; it only holds the
// size the app asks for, in dp.
package com.google.android.gms.ads;

public class AdSize {
    private int width, height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
