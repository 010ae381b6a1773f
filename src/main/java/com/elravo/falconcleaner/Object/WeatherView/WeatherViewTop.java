package com.elravo.falconcleaner.Object.WeatherView;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The same rain as WeatherView, its drops entering along the top edge.
 */
public class WeatherViewTop extends WeatherView {
    public WeatherViewTop(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void placeDrop(Drop drop) {
        drop.x = random.nextFloat() * getWidth();
        drop.y = 0;
    }
}
