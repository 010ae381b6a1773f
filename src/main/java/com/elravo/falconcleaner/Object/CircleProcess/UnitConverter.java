/*
 * Static helpers that scale dp and sp values to pixels by the display densities, and map a percent
 * to a degree value.
 */
package com.elravo.falconcleaner.Object.CircleProcess;

import android.content.res.Resources;

public class UnitConverter {
    public static float dp2px(Resources resources, float dp) {
        final float scale = resources.getDisplayMetrics().density;
        return dp * scale + 0.5f;
    }

    public static float sp2px(Resources resources, float sp){
        final float scale = resources.getDisplayMetrics().scaledDensity;
        return sp * scale;
    }

    public static float toDegreePercent(int percent) {
        // For 50 percent: 0.5 × 253 − 125.8 = 0.7, while 0 gives −125.8.
        return percent / 100.0f * 126.5f * 2.0f - 125.8f;
    }
}
