/*
 * Small stand-in for the DilatingDotsProgressBar library (com.zl.reik.dilatingdotsprogressbar),
 * which is not served on Maven Central here. Draws three dots in a row whose radii pulse in turn,
 * driven by a repeating ValueAnimator while the bar is shown. show()/showNow() make the view
 * VISIBLE and start the pulse; hide()/hideNow() stop it and make the view GONE.
 */
package com.zl.reik.dilatingdotsprogressbar;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Draws three grey dots whose radii pulse in turn between half and full size, driven by an endless
 * linear animator that showNow starts and hideNow cancels; show and hide just call those.
 */
public class DilatingDotsProgressBar extends View {

    private static final int DOT_COUNT = 3;
    private static final long PULSE_DURATION_MS = 900;
    private static final int DEFAULT_COLOR = 0xFF808080;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private float phase;
    private boolean running;

    public DilatingDotsProgressBar(Context context) {
        super(context);
        paint.setColor(DEFAULT_COLOR);
    }

    /**
     * Only View reads the attribute set here, so dot count, color and size are fixed, unlike the
     * library, which reads its own XML attributes.
     */
    public DilatingDotsProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(DEFAULT_COLOR);
    }

    public void show() {
        showNow();
    }

    public void showNow() {
        setVisibility(VISIBLE);
        running = true;
        startPulse();
    }

    public void hide() {
        hideNow();
    }

    public void hideNow() {
        running = false;
        stopPulse();
        setVisibility(GONE);
    }

    private void startPulse() {
        if (animator != null && animator.isStarted()) return;
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(PULSE_DURATION_MS);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phase = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    private void stopPulse() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (running) startPulse();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopPulse();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int wantedH = (int) (16 * density) + getPaddingTop() + getPaddingBottom();
        int wantedW = (int) (64 * density) + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(wantedW, widthMeasureSpec),
                resolveSize(wantedH, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (w <= 0 || h <= 0) return;
        float slot = w / DOT_COUNT;
        float maxRadius = Math.min(h, slot) / 2f;
        float cy = getPaddingTop() + h / 2f;
        for (int i = 0; i < DOT_COUNT; i++) {
            // Each dot peaks a third of a cycle after the previous one.
            float t = phase - (float) i / DOT_COUNT;
            float pulse = (float) Math.abs(Math.sin(Math.PI * t));
            float radius = maxRadius * (0.5f + 0.5f * pulse);
            float cx = getPaddingLeft() + slot * (i + 0.5f);
            canvas.drawCircle(cx, cy, radius, paint);
        }
    }
}
