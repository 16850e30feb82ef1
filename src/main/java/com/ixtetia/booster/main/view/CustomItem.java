/*
 * Inflates its layout into itself and fills the label, value and icon from XML once, at
 * construction. After that, the value text is the part callers replace and read back, either as
 * text or as an integer.
 */
package com.ixtetia.booster.main.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtetia.pro.R;

/**
 * Display-only tile with icon, label and value. It uses the same CustomView attributes as
 * CustomButton.
 */
public class CustomItem extends LinearLayout {

    private ImageView iv_image;
    private TextView tv_type, tv_value;

    public CustomItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CustomView, 0, 0);
        View view = inflate(context, R.layout.layout_custom_item, this);

        iv_image = view.findViewById(R.id.iv_image);
        tv_type = view.findViewById(R.id.tv_type);
        tv_value = view.findViewById(R.id.tv_value);

        setParams(typedArray);
        typedArray.recycle();
    }

    private void setParams(TypedArray typedArray){
        // A label resource id wins over a literal string. The icon falls back to the platform
        // alert drawable when none is given.
        int r_type = typedArray.getResourceId(R.styleable.CustomView_cv_label, 0);
        if (r_type > 0) tv_type.setText(r_type);
        else tv_type.setText(typedArray.getString(R.styleable.CustomView_cv_label));

        String value = typedArray.getString(R.styleable.CustomView_cv_value);
        tv_value.setText(value);

        int r_image_type = typedArray.getResourceId(R.styleable.CustomView_cv_icon, android.R.drawable.ic_dialog_alert);
        iv_image.setImageResource(r_image_type);
    }

    public void setValue(String value){
        tv_value.setText(value);
    }

    public String getValue(){
        // Only the exact suffix " MB" is stripped, so "25 MB" gives "25", while "25MB" comes back
        // unchanged.
        return tv_value.getText().toString().replace(" MB", "");
    }

    /**
     * Parses the whole text without stripping anything. A value such as "25 MB" therefore fails to
     * parse, the stack trace is printed and 0 is returned.
     */
    public int getIntValue(){
        int value = 0;
        try {
            value = Integer.parseInt(tv_value.getText().toString());
        } catch (Exception e){
            e.printStackTrace();
        }
        return value;
    }
}
