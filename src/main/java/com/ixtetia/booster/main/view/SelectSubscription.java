/*
 * Shows two selectable plan items, each with a title and price subtitle, plus info labels that
 * appear for the chosen item. The constructor inflates the layout, applies any text, background
 * and color resources set as attributes, and starts with the first item selected. Tapping either
 * item clears every selection and info label and selects the tapped one. It then sends a Message
 * to the callback set through setItemClickListener, with what 1 for item1 and 2 for item2.
 * setPrice replaces both price subtitles with plain strings at any time.
 */
package com.ixtetia.booster.main.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ixtetia.pro.R;

public class SelectSubscription extends LinearLayout {

    View viewRoot;
    TextView tv_free_info1;
    TextView tv_free_info2;
    TextView tv_free_info3;
    View item1;
    View item2;
    TextView tv_title1;
    TextView tv_sub_title1;
    TextView tv_title2;
    TextView tv_sub_title2;

    /**
     * Receives click results; null until setItemClickListener is called, and clicks before that
     * only change the display.
     */
    Handler.Callback callback;

    public SelectSubscription(Context context) {
        this(context, null);
    }

    public SelectSubscription(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.getTheme()
                .obtainStyledAttributes(attrs, R.styleable.ItemPrice, 0, 0);

        viewRoot = inflate(context, R.layout.layout_selected_price, this);

        tv_free_info1 = viewRoot.findViewById(R.id.tv_free_info1);
        tv_free_info2 = viewRoot.findViewById(R.id.tv_free_info2);
        tv_free_info3 = viewRoot.findViewById(R.id.tv_free_info3);

        item1 = viewRoot.findViewById(R.id.item1);
        item2 = viewRoot.findViewById(R.id.item2);

        tv_title1 = viewRoot.findViewById(R.id.tv_title1);
        tv_sub_title1 = viewRoot.findViewById(R.id.tv_sub_title1);
        tv_title2 = viewRoot.findViewById(R.id.tv_title2);
        tv_sub_title2 = viewRoot.findViewById(R.id.tv_sub_title2);

        // A result of 0 means the attribute is unset, so the layout's value is kept. Only tv_free_info1 takes custom text, background and color.
        int tv_free_info_text = a.getResourceId(R.styleable.ItemPrice_ip_free_info_text, 0);
        if (tv_free_info_text > 0)
            tv_free_info1.setText(tv_free_info_text);

        int tv_title1_string = a.getResourceId(R.styleable.ItemPrice_ip_title1, 0);
        if (tv_title1_string > 0)
            tv_title1.setText(tv_title1_string);
        int tv_sub_title1_price = a.getResourceId(R.styleable.ItemPrice_ip_sub_title1, 0);
        if (tv_sub_title1_price > 0)
            tv_sub_title1.setText(tv_sub_title1_price);

        int tv_title2_string = a.getResourceId(R.styleable.ItemPrice_ip_title2, 0);
        if (tv_title2_string > 0)
            tv_title2.setText(tv_title2_string);
        int tv_sub_title2_price = a.getResourceId(R.styleable.ItemPrice_ip_sub_title2, 0);
        if (tv_sub_title2_price > 0)
            tv_sub_title2.setText(tv_sub_title2_price);

        // One background resource is applied to both items, so they differ only by their selected
        // state.
        int item_resource = a.getResourceId(R.styleable.ItemPrice_ip_item_background, 0);
        if (item_resource > 0) {
            item1.setBackgroundResource(item_resource);
            item2.setBackgroundResource(item_resource);
        }

        int tv_free_info_resource = a.getResourceId(R.styleable.ItemPrice_ip_free_info_background, 0);
        if (tv_free_info_resource > 0)
            tv_free_info1.setBackgroundResource(tv_free_info_resource);
        int item_color_resource = a.getResourceId(R.styleable.ItemPrice_ip_free_info_text_color, 0);
        if (item_color_resource > 0)
            tv_free_info1.setTextColor(ContextCompat.getColor(context, item_color_resource));
        a.recycle();


        // The initial state matches a click on item1, except that tv_free_info3 is left as the
        // layout sets it and no message is sent.
        item1.setSelected(true);
        tv_free_info1.setVisibility(View.VISIBLE);

        item2.setSelected(false);
        tv_free_info2.setVisibility(View.GONE);

        // One listener serves both items and tells them apart by view id. Everything is reset
        // first so exactly one item ends selected, and tv_free_info3 is shown only with item1.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item1.setSelected(false);
                item2.setSelected(false);
                tv_free_info1.setVisibility(View.GONE);
                tv_free_info2.setVisibility(View.GONE);
                tv_free_info3.setVisibility(View.GONE);

                Message message = new Message();
                switch (v.getId()) {
                    case R.id.item1: {
                        item1.setSelected(true);
                        tv_free_info1.setVisibility(View.VISIBLE);
                        tv_free_info3.setVisibility(View.VISIBLE);
                        message.what = 1;
                        break;
                    }
                    case R.id.item2: {
                        item2.setSelected(true);
                        tv_free_info2.setVisibility(View.VISIBLE);
                        message.what=2;
                        break;
                    }
                }
                // The callback runs directly inside the click handler with a new Message, and its
                // return value is ignored.
                if (callback != null){
                    callback.handleMessage(message);
                }
            }
        };

        item1.setOnClickListener(clickListener);
        item2.setOnClickListener(clickListener);

    }

    /**
     * Overwrites any subtitle text set from attributes; the first price belongs to item1, which a
     * what of 1 reports.
     */
    public void setPrice(String price1, String price2) {
        tv_sub_title1.setText(price1);
        tv_sub_title2.setText(price2);
    }

    /**
     * Replaces any earlier callback; passing null stops reports.
     */
    public void setItemClickListener(Handler.Callback callback){
        this.callback = callback;
    }
}
