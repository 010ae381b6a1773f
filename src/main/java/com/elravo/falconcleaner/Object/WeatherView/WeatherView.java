package com.elravo.falconcleaner.Object.WeatherView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

import xyz.matteobattilana.library.Common.Constants;

/**
 * Rain: each frame starts `particles` drops anywhere in the view; a drop falls along the
 * angle (0 is straight down, negative slants to the left), speeds up by the acceleration (px per
 * ms per ms, in dp) and fades out over the last fadeOutTime ms of its lifeTime.
 */
public class WeatherView extends View {
    protected static class Drop {
        float x, y, speed;
        long born;
    }

    private ArrayList<Drop> drops = new ArrayList<>();
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Random random = new Random();
    private float density;
    private int lifeTime = 2000, fadeOutTime = 1000, particles = 1, fps = 30, angle = 0;
    private float acceleration = 0.0002f;
    private long lastFrame;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.uptimeMillis();
            float dt = now - lastFrame;
            lastFrame = now;
            double radians = Math.toRadians(angle);
            Iterator<Drop> it = drops.iterator();
            while (it.hasNext()) {
                Drop drop = it.next();
                if (now - drop.born >= lifeTime) {
                    it.remove();
                    continue;
                }
                drop.speed += acceleration * density * dt;
                drop.x += Math.sin(radians) * drop.speed * dt;
                drop.y += Math.cos(radians) * drop.speed * dt;
            }
            for (int i = 0; i < particles; i++) {
                Drop drop = new Drop();
                drop.born = now;
                drop.speed = 0.15f * density;
                placeDrop(drop);
                drops.add(drop);
            }
            invalidate();
            postDelayed(this, 1000 / fps);
        }
    };

    public WeatherView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        paint.setStrokeWidth(2 * density);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.WHITE);
    }

    /**
     * Where a new drop starts: here anywhere in the view.
     */
    protected void placeDrop(Drop drop) {
        drop.x = random.nextFloat() * getWidth();
        drop.y = random.nextFloat() * getHeight();
    }

    /**
     * Rain is the only weather the app asks for, and the only one drawn.
     */
    public WeatherView setWeather(Constants.weatherStatus weather) {
        return this;
    }

    public WeatherView setLifeTime(int lifeTime) {
        this.lifeTime = lifeTime;
        return this;
    }

    public WeatherView setFadeOutTime(int fadeOutTime) {
        this.fadeOutTime = fadeOutTime;
        return this;
    }

    public WeatherView setParticles(int particles) {
        this.particles = particles;
        return this;
    }

    public WeatherView setFPS(int fps) {
        this.fps = fps;
        return this;
    }

    public WeatherView setAngle(int angle) {
        this.angle = angle;
        return this;
    }

    public WeatherView setAcceleration(float acceleration) {
        this.acceleration = acceleration;
        return this;
    }

    public void startAnimation() {
        removeCallbacks(frame);
        lastFrame = SystemClock.uptimeMillis();
        post(frame);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(frame);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        long now = SystemClock.uptimeMillis();
        double radians = Math.toRadians(angle);
        float length = 12 * density;
        float dx = (float) Math.sin(radians) * length, dy = (float) Math.cos(radians) * length;
        for (Drop drop : drops) {
            long left = lifeTime - (now - drop.born);
            paint.setAlpha(left >= fadeOutTime ? 255 : (int) (255 * Math.max(0, left) / fadeOutTime));
            canvas.drawLine(drop.x - dx, drop.y - dy, drop.x, drop.y, paint);
        }
    }
}
