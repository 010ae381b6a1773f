// Stand-in for com.liulishuo.magicprogresswidget.MagicProgressBar (MagicProgressWidget), which no
// registry serves; written from PhoneInfoActivity's calls: a horizontal bar filled to a fraction.
package com.liulishuo.magicprogresswidget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class MagicProgressBar extends View {
    private float percent = 0;
    private ValueAnimator animator;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF rect = new RectF();

    public MagicProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Animates the fill from where it is to percent (0 to 1).
     */
    public void setSmoothPercent(float percent) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(this.percent, percent);
        animator.setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                MagicProgressBar.this.percent = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 2f;
        rect.set(0, 0, getWidth(), getHeight());
        paint.setColor(Color.parseColor("#CFD8DC"));
        canvas.drawRoundRect(rect, radius, radius, paint);
        rect.right = getWidth() * Math.max(0, Math.min(1, percent));
        paint.setColor(Color.parseColor("#1E88E5"));
        canvas.drawRoundRect(rect, radius, radius, paint);
    }
}
