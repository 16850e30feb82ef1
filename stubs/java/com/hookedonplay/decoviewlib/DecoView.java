/*
 * Small stand-in for the DecoView library (com.hookedonplay.decoviewlib), which is not served on
 * Maven Central here. The view keeps a list of series and draws each one as an arc starting at
 * the top: a stroked ring of the series' line width for STYLE_DONUT, a filled wedge for
 * STYLE_PIE, swept in proportion to the series' current position within its range and shaded
 * from the primary to the secondary color. addEvent posts the event on the main looper after its
 * delay, then animates the indexed series to the event's position (clamped to the range) with a
 * ValueAnimator, calling the listener's onEventStart before and onEventEnd after.
 */
package com.hookedonplay.decoviewlib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.hookedonplay.decoviewlib.charts.SeriesItem;
import com.hookedonplay.decoviewlib.events.DecoEvent;

import java.util.ArrayList;
import java.util.List;

public class DecoView extends View {

    private static final long DEFAULT_DURATION_MS = 1000;

    /** A series together with its current (animated) position. */
    private static final class Series {
        final SeriesItem item;
        float position;

        Series(SeriesItem item) {
            this.item = item;
            this.position = clamp(item, item.getInitialValue());
        }
    }

    private final List<Series> series = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final Matrix matrix = new Matrix();

    public DecoView(Context context) {
        super(context);
    }

    public DecoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Adds a series and returns its index, for use with DecoEvent.Builder.setIndex. */
    public int addSeries(SeriesItem item) {
        series.add(new Series(item));
        invalidate();
        return series.size() - 1;
    }

    /** Removes all series. Events already added still run and report start and end. */
    public void deleteAll() {
        series.clear();
        invalidate();
    }

    public void addEvent(final DecoEvent event) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                runEvent(event);
            }
        }, Math.max(0, event.getDelay()));
    }

    private void runEvent(final DecoEvent event) {
        final DecoEvent.ExecuteEventListener listener = event.getListener();
        if (listener != null) listener.onEventStart(event);

        int index = event.getIndex();
        final Series target = index >= 0 && index < series.size() ? series.get(index) : null;
        float from = target != null ? target.position : 0f;
        float to = target != null ? clamp(target.item, event.getPosition()) : 0f;
        long duration = event.getDuration() >= 0 ? event.getDuration() : DEFAULT_DURATION_MS;

        ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (target != null) target.position = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) listener.onEventEnd(event);
            }
        });
        animator.start();
    }

    private static float clamp(SeriesItem item, float value) {
        float lo = Math.min(item.getMinValue(), item.getMaxValue());
        float hi = Math.max(item.getMinValue(), item.getMaxValue());
        return Math.max(lo, Math.min(hi, value));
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

        for (Series s : series) {
            SeriesItem item = s.item;
            float range = item.getMaxValue() - item.getMinValue();
            float fraction = range == 0 ? 0f : (s.position - item.getMinValue()) / range;
            fraction = Math.max(0f, Math.min(1f, fraction));
            if (fraction <= 0f) continue;

            boolean pie = item.getChartStyle() == SeriesItem.ChartStyle.STYLE_PIE;
            float radius = size / 2f;
            if (pie) {
                paint.setStyle(Paint.Style.FILL);
            } else {
                float stroke = Math.min(item.getLineWidth(), radius);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(stroke);
                radius -= stroke / 2f;
            }
            rect.set(cx - radius, cy - radius, cx + radius, cy + radius);

            // Shades the arc from the primary color at the top to the secondary color at its end.
            SweepGradient shader = new SweepGradient(cx, cy,
                    new int[]{item.getColor(), item.getSecondaryColor()},
                    new float[]{0f, fraction});
            matrix.setRotate(-90f, cx, cy);
            shader.setLocalMatrix(matrix);
            paint.setShader(shader);
            paint.setColor(item.getColor());

            canvas.drawArc(rect, -90f, 360f * fraction, pie, paint);
        }
        paint.setShader(null);
    }
}
