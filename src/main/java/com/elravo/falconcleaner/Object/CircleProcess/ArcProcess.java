package com.elravo.falconcleaner.Object.CircleProcess;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The dashboard gauge: a track along the meter hand's sweep and, over it, the part filled to the
 * progress (0 to 100), so the filled arc ends where the hand points for the same percent.
 */
public class ArcProcess extends View {
    private int progress = 0;
    private Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF oval = new RectF();

    public ArcProcess(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = UnitConverter.dp2px(getResources(), 8);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setColor(Color.parseColor("#CFD8DC"));
        fillPaint.set(trackPaint);
        fillPaint.setColor(Color.parseColor("#1E88E5"));
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = trackPaint.getStrokeWidth() / 2;
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // The hand turns from straight up, which is -90 degrees on the canvas.
        float start = UnitConverter.toDegreePercent(0) - 90;
        canvas.drawArc(oval, start, UnitConverter.toDegreePercent(100) - UnitConverter.toDegreePercent(0), false, trackPaint);
        if (progress > 0) {
            canvas.drawArc(oval, start, UnitConverter.toDegreePercent(progress) - UnitConverter.toDegreePercent(0), false, fillPaint);
        }
    }
}
