/*
 * A transparent, non-focusable activity shows one overlay prompt and then closes its own task.
 * When launched with the write-settings action, it waits half a second and then shows a bottom
 * sheet with an animated pointer hint, and dismissing that sheet finishes the task. Any other
 * action, including none, registers a receiver for a broadcast named after this class and passes
 * the launching intent to DialogOverlayObserver, whose callback also finishes the task. Both paths
 * end in finishAndRemoveTask. onDestroy unregisters the receiver and ignores the error raised on
 * the path that never registered it.
 */
package com.ixtetia.booster.main.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.ixtetia.booster.main.MyApp;
import com.ixtetia.booster.main.utils.Helper;
import com.ixtetia.booster.main.utils.LogDebug;
import com.ixtetia.booster.main.view.DialogOverlayObserver;
import com.ixtetia.booster.main.view.GradientTextView;
import com.ixtetia.pro.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class OverLayActivity extends Activity {

    Context context;
    Window window;
    DialogOverlayObserver dialogObserver;

    /**
     * Registered only in the default branch of onCreate. A broadcast whose action is
     * "OverLayActivity" closes the activity and also removes its task from recents.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogDebug.Log("OverLayActivity.class onReceive()");

            finishAndRemoveTask();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dummy);
        LogDebug.Log("OverLayActivity.class onCreate()");
        context = this;

        window = getWindow();
        // Clearing translucent status and drawing system bar backgrounds lets the transparent bar
        // colors below take effect, so the activity shows no backdrop of its own.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        // Being non-focusable and sized to its content keeps the window small, and it does not
        // take input focus from what lies beneath.
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

        String action = getIntent().getAction();
        LogDebug.Log("OverLayActivity.class ACTION: " + action);
        // A null action is mapped to an empty string because switching on a null String throws
        // NullPointerException; a missing action therefore takes the default branch.
        switch (action != null ? action : "") {
            case Settings.ACTION_MANAGE_WRITE_SETTINGS: {
                showBottomDialogInfo(R.layout.dialog_bottom_inf_allow);
                break;
            }

            default:
                // The filter's action is the simple class name, "OverLayActivity", so the closing
                // broadcast must use exactly that string.
                IntentFilter intentFilter = new IntentFilter(getClass().getSimpleName());
                registerReceiver(broadcastReceiver, intentFilter);
                dialogObserver = new DialogOverlayObserver(this, new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        finishAndRemoveTask();
                        return true;
                    }
                });
                dialogObserver.showDialog(getIntent());
        }

    }

    @Override
    public void onBackPressed() {
        LogDebug.Log("OverLayActivity.class onBackPressed()");
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogDebug.Log("OverLayActivity.class onDestroy()");
        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered, as on the write-settings path, so any failure here is swallowed.
        try {
            unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * Inflates the given layout into a bottom sheet, fills in the title, and sets a pointer hint
     * sliding; the sheet closes through the cancel button or after the hint's last pass, and
     * either way its dismissal ends the task.
     */
    private void showBottomDialogInfo(int layout){
        ((MyApp) context.getApplicationContext()).setAppRunningForeground(true);
        View view = getLayoutInflater().inflate(layout, null);
        View bt_cancel = view.findViewById(R.id.bt_cancel);
        ImageView iv_touch = view.findViewById(R.id.iv_touch);
        GradientTextView tv_title = view.findViewById(R.id.tv_title);
        window.setGravity(Gravity.BOTTOM);

        // Building the sheet waits 500 ms after the window's gravity has been set to the bottom.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

        final BottomSheetDialog dialog = Helper.DialogCommon.bottomSheetDialog(view);

                if (bt_cancel != null) {
                    bt_cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
                if (tv_title != null){
                    // The app name is substituted into the alert_info_allow format string.
                    String titleMessage = String.format(getString(R.string.alert_info_allow), getString(R.string.app_name));
                    tv_title.setText(titleMessage);
                }

                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // A tag on the hint view stops the repeating animation
                        if (iv_touch != null)
                            iv_touch.setTag(0);
                        finishAndRemoveTask();
                    }
                });
        // Posting to the view defers the animation until layout, so getWidth() returns a real
        // width for the slide distance instead of 0.
        if (iv_touch != null){
                    iv_touch.post(new Runnable() {
                        @Override
                        public void run() {
                            // With 3 the hint plays four times: passes at counts 3, 2, 1 and 0,
                            // each later one starting 1000 ms after the previous ends. The pass at
                            // count 0 then dismisses the sheet.
                            animationTranslationXRepeat(iv_touch, 3, new Handler.Callback() {
                                @Override
                                public boolean handleMessage(Message msg) {
                                    // If dismiss throws IllegalArgumentException it is ignored,
                                    // and the callback still reports the message as handled.
                                    try {
                                        dialog.dismiss();
                                    }catch (IllegalArgumentException e){

                                    }
                                    return true;
                                }
                            });
                        }
                    });
        }


            }
        }, 500);
    }

    /**
     * Plays one slide-and-fade pass and, when it ends, either schedules the next pass with
     * repeatCount minus one or calls the callback. A non-null view tag cuts the chain short at the
     * next pass end.
     */
    private ViewPropertyAnimator animationTranslationXRepeat(final View view, final int repeatCount, final Handler.Callback callbackAnimationCancel)
    {
        // Each pass resets position and alpha, so it starts from the left edge at 0.7 opacity.
        view.setX(0);
        view.setAlpha(.7f);
        final ViewPropertyAnimator viewPropertyAnimator = view.animate();
        viewPropertyAnimator.setListener(null);
        // animate() returns the view's shared animator, so each pass replaces the listener rather
        // than adding another.
        viewPropertyAnimator.setListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                LogDebug.Log("onAnimationEnd repeatCount: " + repeatCount);
                // The onDismiss handler sets the tag, so a sheet dismissed early stops the
                // repeats. The callback then calls dismiss again, which lands in the try/catch
                // above.
                if (view.getTag() == null && repeatCount > 0) {
                    view.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            animationTranslationXRepeat(view, repeatCount - 1, callbackAnimationCancel);
                        }
                    }, 1000);
                } else
                    callbackAnimationCancel.handleMessage(new Message());

            }
        });
        // The view slides half its width (an 80 px view moves 40 px) over 500 ms after a 500 ms
        // delay, fading in from 0.7 to full opacity.
        viewPropertyAnimator
                .translationX(view.getWidth() / 2.0f)
                .setDuration(500)
                .alpha(1)
                .setInterpolator(new LinearInterpolator())
                .setStartDelay(500);

        return viewPropertyAnimator;
    }

}
