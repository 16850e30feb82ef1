/*
 * Draws a rounded horizontal progress bar. The fill is an inner card, resized to a pixel width
 * inside an outer track card. The constructor reads styling attributes. Once layout has run, it
 * takes the track's width as both the pixel scale and the default maximum. setMaxProgress,
 * setProgress and setProgressAnimation all post their work to the progress card's queue, so they
 * run after that first measurement and in call order. Progress values are in units of maxProgress;
 * progress() turns those units into pixels, and percentages are converted to units first.
 */
package com.ixtetia.booster.main.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.ixtetia.booster.main.utils.LogDebug;
import com.ixtetia.pro.R;

public class ProgressCornerRadius extends FrameLayout {
    private Context context;
    private CardView progress;
    private TextView tv_progress_percent;
    /**
     * Progress units for a full bar; 0 until the posted measurement or setMaxProgress sets it.
     */
    private int maxProgress = 0;
    /**
     * Track width in pixels as read after layout; 0 means it has not been measured yet or the
     * track has no width.
     */
    private int defaultMaxProgress;
    private ValueAnimator valueAnimator;

    public ProgressCornerRadius(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        TypedArray a = context.getTheme()
                .obtainStyledAttributes(attrs, R.styleable.ProgressCornerRadius, 0, 0);

        // The corner radius (default 10 px) is shared by the outer and inner cards so both have
        // the same rounding.
        int corner_radius = a.getDimensionPixelSize(R.styleable.ProgressCornerRadius_pcr_corner_radius, 10);
        View view = inflate(context, R.layout.layout_progress_corner_radius, this);
        CardView viewMain = view.findViewById(R.id.cardViewMain);
        viewMain.setRadius(corner_radius);

        // The track drawable goes on the outer card's first child, and below, the fill drawable
        // goes on the inner card's first child; the layout must give each card a FrameLayout child
        // or the casts fail.
        Drawable drawable = a.getDrawable(R.styleable.ProgressCornerRadius_pcr_track_drawable);
        FrameLayout boxView = (FrameLayout) viewMain.getChildAt(0);
        boxView.setBackground(drawable);


        progress = view.findViewById(R.id.card_progress);
        progress.setRadius(corner_radius);

        drawable = a.getDrawable(R.styleable.ProgressCornerRadius_pcr_progress_drawable);
        boxView = (FrameLayout) progress.getChildAt(0);
        boxView.setBackground(drawable);


        tv_progress_percent = view.findViewById(R.id.tv_progress_percent);

        int text_size = a.getDimensionPixelSize(R.styleable.ProgressCornerRadius_pcr_text_size, 0);
        // Only a positive size overrides the layout's text size, and it is applied in raw pixels
        // because the attribute was already converted to pixels.
        if (text_size > 0) tv_progress_percent.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);

        tv_progress_percent.setTextColor(
                a.getColor(
                        R.styleable.ProgressCornerRadius_pcr_text_color,
                        Color.BLACK));
        a.recycle();

        // The parent's width is 0 until layout, so it is read in a posted runnable; maxProgress
        // keeps any nonzero value already set and otherwise equals the width, giving one pixel per
        // unit.
        progress.post(new Runnable() {
            @Override
            public void run() {
                defaultMaxProgress = getDefaultMaxProgress();

                if (maxProgress == 0) {
                    maxProgress = defaultMaxProgress;
                }
            }
        });

    }

    public void setMaxProgress(int progressCount) {
        progress.post(new Runnable() {
            @Override
            public void run() {
                LogDebug.Log("defaultMaxProgress: " + defaultMaxProgress);
                // Without a measured width the call is dropped and the old maximum stays.
                // Otherwise the request is capped at the width so one unit is never narrower than
                // a pixel: with a 300 px track, 500 becomes 300 and 150 stays 150, at 2 px per
                // unit.
                if (defaultMaxProgress == 0) return;

                if (progressCount > defaultMaxProgress) {
                    maxProgress = defaultMaxProgress;
                } else {
                    maxProgress = progressCount;
                }
            }
        });
    }

    public void setProgress(int currentProgressCount, Boolean visibleTextPercent) {
        progress.post(new Runnable() {
            @Override
            public void run() {
                if (visibleTextPercent) {
                    // The percentage is relative to maxProgress, e.g. max 150 and count 75 give
                    // round(0.667 × 75) = 50%.
                    int perc = Math.round((100f / maxProgress) * currentProgressCount);
                    String str_percent = perc + "%";
                    tv_progress_percent.setText(str_percent);
                }
                progress(currentProgressCount);

            }
        });

    }

    public void setProgressAnimation(long time, int progressPercent, Boolean visibleTextPercent, Handler.Callback callbackCancel) {
        progress.post(new Runnable() {
            @Override
            public void run() {
                // Stops a previous run so two animators never resize the bar at once; each run
                // restarts from 0, not from the current width.
                animationCancel();

                int lastProgress = 0;

                int percent = progressPercent;
                if (percent > 100) percent = 100;
                if (percent < 0) percent = 0;
                // Percent is clamped to 0..100 and turned into progress units: with maxProgress
                // 300, 50% gives round(3 × 50) = 150.
                int targetProgress = Math.round(maxProgress / 100f * percent);

                valueAnimator = ValueAnimator.ofInt(lastProgress, targetProgress);

                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        Integer val = (Integer) animation.getAnimatedValue();
                        setProgress(val, visibleTextPercent);
                        // Reaching the target ends the run and reports once through
                        // callbackCancel; a target of 0 ends on the first update.
                        if (val >= targetProgress) {
                            animation.cancel();
                            if (callbackCancel != null)
                                callbackCancel.handleMessage(null);
                        }
                    }
                });
                valueAnimator.setInterpolator(new LinearInterpolator());
                valueAnimator.setDuration(time);
                valueAnimator.start();

            }
        });
    }

    private int getDefaultMaxProgress() {
        // Assumes the progress card's parent is a ViewGroup; its width is 0 before layout.
        ViewGroup progressParent = (ViewGroup) progress.getParent();
        return progressParent.getWidth();
    }


    // Scales the progress value to a pixel width of the progress card.
    private void progress(int progressCount) {
        ViewGroup.LayoutParams layoutParams = progress.getLayoutParams();
        // Pixels per progress unit. For example, a parent 300 px wide with max 150 gives 2, so a
        // count of 75 is 150 px wide. Counts above maxProgress are ignored.
        float progressValue = defaultMaxProgress / Float.valueOf(maxProgress);

        if (progressCount <= maxProgress) {
            layoutParams.width = Math.round(progressCount * progressValue);
            progress.setLayoutParams(layoutParams);
        }
    }

    /**
     * Does nothing before the first animation; otherwise it stops the animator and detaches its
     * listener so it can't resize the bar or call the callback again.
     */
    public void animationCancel() {
        if (valueAnimator != null) {
            valueAnimator.cancel();
            valueAnimator.removeAllUpdateListeners();
        }
    }

}
