/*
 * A toggle tile that inflates an icon, label and value layout into itself. Its on/off state is the
 * selected flag of the inner item and icon views. Tapping the item flips both flags and reports
 * the new state to an optional ActivateListener, while setActivate changes the state without
 * telling the listener. callOnClick clears the state first, so a click made from code always turns
 * the tile on and reports true.
 */
package com.ixtetia.booster.main.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtetia.pro.R;

public class CustomButton extends FrameLayout {
    private View item;
    private View iv_image;
    private TextView tv_type;
    private TextView tv_value;

    private ActivateListener customOnClick;

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The styled attributes stay open across the inflate and view lookups because setParams
        // reads them afterwards. Only then are they recycled.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CustomView, 0, 0);
        View view = inflate(context, R.layout.layout_custom_button, this);

        item = view.findViewById(R.id.item);
        item.setSelected(false);
        iv_image = view.findViewById(R.id.iv_image);
        iv_image.setSelected(false);
        tv_type = view.findViewById(R.id.tv_type);
        tv_value = view.findViewById(R.id.tv_value);
        tv_value.setSelected(false);

        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The new state is the inverse of the item's current selection. Only the item and
                // the icon follow it; the value text keeps the unselected flag it got above.
                Boolean isActivate = !item.isSelected();
                item.setSelected(isActivate);
                iv_image.setSelected(isActivate);
                if (customOnClick != null) customOnClick.onClick(isActivate);
            }
        });
        setParams(typedArray);
        typedArray.recycle();
    }

    /**
     * A label given as a resource id wins over a literal string. A missing icon falls back to the
     * platform alert drawable.
     */
    private void setParams(TypedArray typedArray){
        int r_type = typedArray.getResourceId(R.styleable.CustomView_cv_label, 0);
        if (r_type > 0) tv_type.setText(r_type);
        else tv_type.setText(typedArray.getString(R.styleable.CustomView_cv_label));

        String value = typedArray.getString(R.styleable.CustomView_cv_value);
        tv_value.setText(value);

        int r_image_type = typedArray.getResourceId(R.styleable.CustomView_cv_icon, android.R.drawable.ic_dialog_alert);
        ((ImageView)iv_image).setImageResource(r_image_type);
    }

    /**
     * Changes only the visual state; unlike a tap, it does not notify the listener.
     */
    public void setActivate(Boolean isActivate){
        item.setSelected(isActivate);
        iv_image.setSelected(isActivate);
    }

    public Boolean isActivate(){
        return  item.isSelected();
    }

    public void setActivateListener(ActivateListener listener){
        this.customOnClick = listener;
    }

    @Override
    public boolean callOnClick() {
        // Clearing the selection first means the click handler always flips it to true, so the
        // listener receives true whatever the earlier state was.
        item.setSelected(false);
        return item.callOnClick();
    }

    public interface ActivateListener{
        void onClick(Boolean isActivate);
    }
}
