/*
 * A donut gauge that inflates a DecoView with icon, label and value text, then configures two
 * stacked donut series from XML attributes. The first series is drawn full as a backdrop in the
 * first color pair. The second starts empty, and its index is kept so that start can queue a
 * DecoView event against it. While that event runs the value text is cleared; when it ends, the
 * text is shown and an optional callback is told. Construction must finish before start, since the
 * index only exists after the second series is added.
 */
package com.ixtetia.booster.main.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ixtetia.booster.main.utils.LogDebug;
import com.ixtetia.pro.R;
import com.hookedonplay.decoviewlib.DecoView;
import com.hookedonplay.decoviewlib.charts.SeriesItem;
import com.hookedonplay.decoviewlib.events.DecoEvent;

public class CustomDecoViewDONUT extends FrameLayout {

    private DecoView decoView;
    private ImageView iv_type;
    private TextView tv_type, tv_value;
    int r_image_type;
    int colorItem1, colorSecondaryItem1, colorItem2, colorSecondaryItem2;
    float lineWidth;

    /**
     * The index DecoView returned when the second series was added; every event built in start
     * targets it.
     */
    int index_seriesItem;
    /**
     * Set only through the five-argument start and kept afterwards, so later four-argument calls
     * still invoke the last callback given.
     */
    Handler.Callback callback = null;

    public CustomDecoViewDONUT(final Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CustomDecoViewDONUT, 0, 0);
        View view = inflate(context, R.layout.layout_custom_decoview_donup, this);

        decoView = view.findViewById(R.id.decoView);
        iv_type = view.findViewById(R.id.iv_type);
        tv_type = view.findViewById(R.id.tv_type);
        tv_value = view.findViewById(R.id.tv_value);

        // A label resource id takes precedence over a literal string.
        int r_type = typedArray.getResourceId(R.styleable.CustomDecoViewDONUT_donut_label, 0);
        if (r_type > 0) tv_type.setText(r_type);
        else tv_type.setText(typedArray.getString(R.styleable.CustomDecoViewDONUT_donut_label));

        tv_value.setText(typedArray.getString(R.styleable.CustomDecoViewDONUT_donut_value));

        // Colors are read as resource ids and resolved below. Without attributes the backdrop is
        // darker gray on darker gray, and the progress ring is dark green on light green.
        int r_colorItem1 = typedArray.getResourceId(R.styleable.CustomDecoViewDONUT_donut_color_item1, android.R.color.darker_gray);
        int r_colorSecondaryItem1 = typedArray.getResourceId(R.styleable.CustomDecoViewDONUT_donut_color_secondary_item1, android.R.color.darker_gray);
        int r_colorItem2 = typedArray.getResourceId(R.styleable.CustomDecoViewDONUT_donut_color_item2, android.R.color.holo_green_dark);
        int r_colorSecondaryItem2 = typedArray.getResourceId(R.styleable.CustomDecoViewDONUT_donut_color_secondary_item2, android.R.color.holo_green_light);

        colorItem1 = ContextCompat.getColor(context, r_colorItem1);
        colorSecondaryItem1 = ContextCompat.getColor(context, r_colorSecondaryItem1);
        colorItem2 = ContextCompat.getColor(context, r_colorItem2);
        colorSecondaryItem2 = ContextCompat.getColor(context, r_colorSecondaryItem2);

        // A width given as a dimension reference yields a nonzero id and is resolved through
        // resources. Otherwise a literal dimension is read, and 0 leaves the library's default
        // line width in place.
        int r_lineWidth = typedArray.getResourceId(R.styleable.CustomDecoViewDONUT_donut_line_width, 0);
        LogDebug.Log("r_lineWidth: " + r_lineWidth);
        if (r_lineWidth > 0) lineWidth = getResources().getDimension(r_lineWidth);
        else lineWidth = typedArray.getDimension(R.styleable.CustomDecoViewDONUT_donut_line_width, 0);

        r_image_type = typedArray.getResourceId(R.styleable.CustomDecoViewDONUT_donut_icon, android.R.drawable.ic_dialog_alert);
        iv_type.setImageResource(r_image_type);
        typedArray.recycle();

        createDecoViewItem1();
        createDecoViewItem2();
    }

    private void createDecoViewItem1(){
        SeriesItem.Builder seriesItem1Builder = new SeriesItem.Builder(colorItem1, colorSecondaryItem1)
                .setChartStyle(SeriesItem.ChartStyle.STYLE_DONUT);
        if (lineWidth > 0) seriesItem1Builder.setLineWidth(lineWidth);

        // A range of 0 to 100 with an initial value of 100 makes this series a full ring from the
        // start.
        seriesItem1Builder
                .setRange(0, 100, 100)
                .build();

        SeriesItem seriesItem1 = seriesItem1Builder.build();
        decoView.addSeries(seriesItem1);
    }

    private void createDecoViewItem2(){
        SeriesItem.Builder seriesItem2Builder = new SeriesItem.Builder(colorItem2, colorSecondaryItem2)
                .setChartStyle(SeriesItem.ChartStyle.STYLE_DONUT);
        if (lineWidth > 0) seriesItem2Builder.setLineWidth(lineWidth);

        // An initial value of 0 keeps this ring empty until an event moves it.
        seriesItem2Builder
                .setRange(0, 100, 0)
                .build();

        SeriesItem seriesItem2 = seriesItem2Builder.build();
        index_seriesItem = decoView.addSeries(seriesItem2);
    }

    /**
     * Queues one animation of typeEvent on the second series, starting after delay and lasting
     * duration. text_value replaces the value text only when the event ends.
     */
    public void start(int typeEvent, long delay, long duration, final String text_value){
        DecoEvent.Builder builder = new DecoEvent.Builder(typeEvent)
                .setDelay(delay)
                .setDuration(duration)
                .setIndex(index_seriesItem)
                .setListener(new DecoEvent.ExecuteEventListener() {
                    @Override
                    public void onEventStart(DecoEvent decoEvent) {
                        tv_value.setText(null);
                    }

                    @Override
                    public void onEventEnd(DecoEvent decoEvent) {
                        tv_value.setText(text_value);
                        // The callback receives a null message, so it must not depend on its
                        // argument.
                        if (callback!=null) callback.handleMessage(null);
                    }
                });
        DecoEvent event = builder.build();
        decoView.addEvent(event);
    }

    public void start(int typeEvent, long delay, long duration, final String text_value, Handler.Callback callback){
        this.callback = callback;
        start(typeEvent, delay, duration, text_value);
    }
}
