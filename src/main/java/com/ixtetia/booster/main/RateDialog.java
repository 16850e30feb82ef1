/*
 * Shows a full-screen star-rating dialog and records the user's choice. Tapping a star stores its
 * 1-based position in rate and redraws every star up to it as filled. The rate button then marks
 * the prompt as answered in shared preferences, sends ratings of 4 or more to Google Play, runs
 * the optional callback and closes the dialog.
 */
package com.ixtetia.booster.main;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.ixtetia.booster.main.utils.Helper;
import com.ixtetia.booster.main.utils.PreferencesProvider;
import com.ixtetia.pro.R;

public class RateDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Rating from 1 to the number of stars. It stays 5 if the user presses the rate button without
     * tapping a star.
     */
    int rate = 5;
    /**
     * Run with a null message after a rating is submitted. It is not run when the dialog is closed
     * with the close icon.
     */
    public Handler.Callback callback;

    public void setCallback(Handler.Callback callback) {
        this.callback = callback;
    }

    /**
     * The callback is set on the new instance and not kept in the arguments bundle, so it exists
     * only on this fragment object.
     */
    public static RateDialog newInstance(Handler.Callback callback) {
        Bundle args = new Bundle();
        RateDialog fragment = new RateDialog();
        fragment.setCallback(callback);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The style must be set before super.onCreateDialog builds the dialog, because the base
        // dialog is created with the current style.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogAnimation);
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // This runs in onStart, once the dialog window exists, so the layout can stretch
                // it to fill the screen instead of wrapping its content.
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout v = (LinearLayout) inflater.inflate(R.layout.dialog_rate, container, false);

        final ViewGroup view_rate = v.findViewById(R.id.view_rate);
        final int star_count = view_rate.getChildCount();
        for (int i = 0; i < star_count; i++) {
            final RadioButton starClick = (RadioButton) view_rate.getChildAt(i);
            // Each star's view id is replaced by its index among view_rate's children, so the
            // click handler can read the star's position back from getId().
            starClick.setId(i);
            starClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int id = starClick.getId();
                    // Example: with five stars, tapping the third star (id 2) sets rate to 3.
                    rate = id+1;

                    // Stars at or before the tapped one take its checked state and later stars
                    // take the opposite. For the third of five stars, stars 0–2 end up checked and
                    // stars 3–4 unchecked.
                    for (int j = 0; j < star_count; j++) {
                        RadioButton childAt = (RadioButton) view_rate.getChildAt(j);
                        if (j <= id) {
                            childAt.setChecked(starClick.isChecked());
                        } else {
                            childAt.setChecked(!starClick.isChecked());
                        }
                    }
                }
            });
        }

        View close = v.findViewById(R.id.iv_close);
        Button btRate = v.findViewById(R.id.bt_rate);

        close.setOnClickListener(this);
        btRate.setOnClickListener(this);

        return v;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        // Only the close icon and the rate button are registered with this listener; the stars use
        // their own listeners.
        if (id == R.id.iv_close) {
            dismiss();
        } else if (id == R.id.bt_rate) {

            SharedPreferences sharedPreferences = PreferencesProvider.INSTANCE.getInstance();
            // The "rate" flag is stored for any rating, low ones included.
            sharedPreferences.edit().putBoolean("rate", true).apply();

            // Only ratings of 4 or 5 lead to the Play store; lower ratings just close the dialog.
            if (rate >= 4) Helper.openGooglePlay(getContext(), null);

            if (callback != null) callback.handleMessage(null);

            dismiss();
        }
    }
}
