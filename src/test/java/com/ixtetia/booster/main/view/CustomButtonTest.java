/*
 * Tests CustomButton as laid out in the battery saver screen, inflated under AppTheme. It reads
 * the button's two labels and records every state the activate listener is told in a list. Taps on
 * the inner item toggle the state and the image selection and tell the listener, while setActivate
 * changes the state without telling it.
 */
package com.ixtetia.booster.main.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixtetia.booster.main.AppTest;
import com.ixtetia.pro.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class CustomButtonTest extends AppTest {

    @Test
    public void tapTogglesAndTellsTheListenerSetActivateDoesNot() {
        View screen = LayoutInflater.from(new ContextThemeWrapper(app, R.style.AppTheme))
                .inflate(R.layout.battery_saver, null);
        CustomButton ultra = screen.findViewById(R.id.customButton_UltraMode);
        assertEquals(app.getString(R.string.mode_ultra), text(ultra, R.id.tv_type));
        assertEquals(app.getString(R.string.mode_ultra_value), text(ultra, R.id.tv_value));
        List<Boolean> told = new ArrayList<>();
        // Each state the listener reports is appended in order.
        ultra.setActivateListener(told::add);
        View item = ultra.findViewById(R.id.item);

        item.performClick();
        assertTrue(ultra.isActivate());
        assertTrue(ultra.findViewById(R.id.iv_image).isSelected());
        item.performClick();
        assertFalse(ultra.isActivate());
        assertFalse(ultra.findViewById(R.id.iv_image).isSelected());

        ultra.setActivate(true);
        // callOnClick starts from off, so it always ends on.
        ultra.callOnClick();
        assertTrue(ultra.isActivate());
        // Only the taps and callOnClick were recorded, so setActivate(true) told the listener
        // nothing.
        assertEquals(List.of(true, false, true), told);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
