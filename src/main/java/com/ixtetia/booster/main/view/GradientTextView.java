/*
 * A text view that paints its glyphs with a vertical linear gradient between two colors taken from
 * XML attributes. The colors are resolved once in the constructor. The shader is rebuilt in
 * onLayout only when the layout changes, so it spans the height of the latest layout.
 */
package com.ixtetia.booster.main.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.ixtetia.pro.R;

public class GradientTextView extends AppCompatTextView {

    /**
     * These defaults are always overwritten in the constructor, because the attribute lookup falls
     * back to color resources.
     */
    int color_start = Color.BLACK, color_end = Color.WHITE;
    Context context;

    public GradientTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.GradientTextView, 0, 0);

        // Missing colors fall back to R.color.text_start and R.color.text_end.
        int color_text_start = typedArray.getResourceId(R.styleable.GradientTextView_gtv_start_color, R.color.text_start);
        int color_text_end = typedArray.getResourceId(R.styleable.GradientTextView_gtv_end_color, R.color.text_end);
        color_start = ContextCompat.getColor(context, color_text_start);
        color_end = ContextCompat.getColor(context, color_text_end);
        typedArray.recycle();

        this.context = context;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (changed) {
            // The gradient runs from y 0 down to the view height at x 0, blending top to bottom.
            // CLAMP holds the end colors beyond that span.
            getPaint().setShader(new LinearGradient(0, 0, 0, getHeight(), color_start, color_end, Shader.TileMode.CLAMP));
        }
    }
}
