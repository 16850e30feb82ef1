/*
 * Small stand-in for the WaveLoadingView library (me.itangqi.waveloadingview), which is not
 * served on Maven Central here. Draws a circle filled from the bottom up to the progress
 * (0..100) with a sine-wave surface. startAnimation() runs an endless ValueAnimator that shifts
 * the wave's phase once per animDuration; it stops when the view leaves the window.
 */
package me.itangqi.waveloadingview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Fills a circle from the bottom up to the clamped 0..100 progress with a sine-wave surface whose
 * phase an endless linear animator sweeps through one period per animDuration; startAnimation
 * replaces any running animator, and detaching from the window cancels it.
 */
public class WaveLoadingView extends View {

    private static final long DEFAULT_ANIM_DURATION_MS = 2000;
    private static final int WAVE_COLOR = 0xFF2196F3;
    private static final int BACKGROUND_COLOR = 0x202196F3;
    private static final int BORDER_COLOR = 0xFF1976D2;

    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path circlePath = new Path();
    private final Path wavePath = new Path();

    private int progress;
    private long animDuration = DEFAULT_ANIM_DURATION_MS;
    private float phase;
    private ValueAnimator animator;

    public WaveLoadingView(Context context) {
        super(context);
        init();
    }

    /**
     * Only View reads the attribute set here, so colors and shape stay fixed and no title text is
     * drawn, unlike the library, which reads its own wave attributes from XML.
     */
    public WaveLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        wavePaint.setColor(WAVE_COLOR);
        wavePaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(BACKGROUND_COLOR);
        backgroundPaint.setStyle(Paint.Style.FILL);
        borderPaint.setColor(BORDER_COLOR);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /** Sets the fill level, clamped to 0..100. */
    public void setProgressValue(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public long getAnimDuration() {
        return animDuration;
    }

    /** Sets the time for one wave period; takes effect on the next startAnimation(). */
    public void setAnimDuration(long animDuration) {
        this.animDuration = animDuration;
    }

    /** Starts (or restarts) the endless wave motion. */
    public void startAnimation() {
        stopWave();
        animator = ValueAnimator.ofFloat(0f, (float) (2 * Math.PI));
        animator.setDuration(animDuration > 0 ? animDuration : DEFAULT_ANIM_DURATION_MS);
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

    private void stopWave() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopWave();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(w, h);
        if (size <= 0) return;
        float cx = getPaddingLeft() + w / 2f;
        float cy = getPaddingTop() + h / 2f;
        float radius = size / 2f;
        float left = cx - radius;
        float top = cy - radius;
        float bottom = cy + radius;

        canvas.drawCircle(cx, cy, radius, backgroundPaint);

        if (progress > 0) {
            float level = bottom - size * progress / 100f;
            float amplitude = size * 0.04f;
            wavePath.reset();
            wavePath.moveTo(left, bottom);
            int steps = 32;
            for (int i = 0; i <= steps; i++) {
                float x = left + size * i / steps;
                float y = level + amplitude
                        * (float) Math.sin(2 * Math.PI * i / steps + phase);
                wavePath.lineTo(x, y);
            }
            wavePath.lineTo(left + size, bottom);
            wavePath.close();

            circlePath.reset();
            circlePath.addCircle(cx, cy, radius, Path.Direction.CW);
            canvas.save();
            canvas.clipPath(circlePath);
            canvas.drawPath(wavePath, wavePaint);
            canvas.restore();
        }

        canvas.drawCircle(cx, cy, radius - borderPaint.getStrokeWidth() / 2f, borderPaint);
    }
}
