/*
 * Groups static helpers used across the app: fragment swaps, settings and store intents, pager and
 * tab helpers, task and package queries, spanned text, alarms, battery readings, time formatting,
 * dialogs and toasts, torch control, looping view animations and percent math. Helper holds no
 * fields, and each method works only on the views, contexts or callbacks passed in. Several dialog
 * and animation helpers post work through a Handler or animator bound to the calling thread, so
 * they expect to run on the main thread. The nested Settings, DialogCommon and Math classes only
 * group related calls. Math shadows java.lang.Math inside Helper, which is why getBatteryData
 * names java.lang.Math in full.
 */
package com.ixtetia.booster.main.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.BaseInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import com.ixtetia.pro.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.tabs.TabLayout;
import com.zl.reik.dilatingdotsprogressbar.DilatingDotsProgressBar;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class Helper {

    /**
     * Replaces whatever sits in the R.id.fragment container with the given fragment. It can add
     * fade transitions for enter, exit and back-stack pop, and can record the swap so Back undoes
     * it. A null fragment, or one already visible, leaves the screen untouched.
     */
    public static void openFragment(AppCompatActivity activity, Fragment fragment, Boolean addBackStack, Boolean animation) {
        if (fragment != null && !fragment.isVisible()) {
            FragmentTransaction fragmentTransaction =
                    activity.getSupportFragmentManager().beginTransaction();
            if (animation) {
                fragmentTransaction.setCustomAnimations(
                        android.R.anim.fade_in,
                        android.R.anim.fade_out,
                        android.R.anim.fade_in,
                        android.R.anim.fade_out);
            }
            fragmentTransaction.replace(R.id.fragment, fragment);
            if (addBackStack) {
                fragmentTransaction.addToBackStack(null);
            }
            // commitAllowingStateLoss lets the swap run even after the activity has saved its
            // state, at the cost that the change can be lost if the activity is later restored
            // from that state.
            fragmentTransaction.commitAllowingStateLoss();
        }
    }


    /**
     * Opens the store's details page for packageName, or for this app when packageName is null,
     * through an ACTION_VIEW intent. With no activity able to handle the link, startActivity
     * throws ActivityNotFoundException.
     */
    public static void openGooglePlay(Context context, String packageName) {
        String link = "https://play.google.com/store/apps/details?id=";
        if (packageName != null) {
            link += packageName;
        } else {
            link += context.getPackageName();
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(link));
        context.startActivity(intent);
    }


    /**
     * Launches system settings screens and checks the draw-over-other-apps permission.
     */
    public static class Settings {

        public static void openAppSettings(Activity context) {
            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", context.getPackageName(), null));
            context.startActivity(intent);
        }


        public static void openAccessibilitySettings(Activity context) {
            Intent intent = new Intent(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS);
            context.startActivity(intent);
        }

        /**
         * Starts the overlay settings screen only when the permission is missing. The user's
         * return arrives in the activity's onActivityResult tagged with requestCode.
         */
        public static void requestOverlayPermission(Activity context, int requestCode) {
            if (!isOverlayPermission(context)) {
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + context.getPackageName()));
                context.startActivityForResult(intent, requestCode);
            }
        }

        /**
         * Before API 23 the overlay permission is granted at install time, so older versions
         * always report true.
         */
        public static Boolean isOverlayPermission(Context context) {
            if (Build.VERSION.SDK_INT >= 23) {
                return android.provider.Settings.canDrawOverlays(context);
            }
            return true;
        }
    }

    /**
     * Builds a PagerAdapter over a list of prebuilt page views. Each page view is its own key
     * object, so isViewFromObject is a plain equality check. The list is read on every call, so
     * after changing it the caller must call notifyDataSetChanged on the adapter.
     */
    public static PagerAdapter createPagerAdapter(final ArrayList<View> viewList) {
        return new PagerAdapter() {
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = viewList.get(position);
                // A view can have only one parent, so the same View must not appear twice in
                // viewList or addView throws IllegalStateException.
                container.addView(view, 0);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getCount() {
                return viewList.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                return view.equals(o);
            }
        };
    }

    //Assign current background selection
    public static void setSelectedCurrentTab(TabLayout tabLayout, Boolean selected) {
        // getSelectedTabPosition returns -1 when no tab is selected; getChildAt(-1) then yields
        // null, which the check below absorbs.
        int position = tabLayout.getSelectedTabPosition();
        // The first child of a TabLayout is the strip holding one view per tab, so each tab view
        // sits at the same index as its position.
        View vg = tabLayout.getChildAt(0);
        if (vg instanceof ViewGroup) {
            View tab = ((ViewGroup) vg).getChildAt(position);
            if (tab != null)
                tab.setSelected(selected);
        }
    }

    /**
     * Reports whether an activity of the given class is on top of a task. On API 23 and later it
     * walks this app's tasks via getAppTasks; older versions inspect the top activity of at most
     * 10 running tasks. Only the top activity counts, so an instance buried under another screen
     * reads as not running.
     */
    public static Boolean isActivityRunning(Context context, Class activityClass) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        if (Build.VERSION.SDK_INT >= 23) {
            List<ActivityManager.AppTask> tasks = activityManager.getAppTasks();
            if (tasks == null) {
                return false;
            }
            for (ActivityManager.AppTask task : tasks) {
                ActivityManager.RecentTaskInfo taskInfo = task.getTaskInfo();
                ComponentName componentName = taskInfo.topActivity;
                if (componentName != null && componentName.getClassName().equals(activityClass.getName())) {
                    return true;
                }
            }
        } else {
            List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(10);
            for (ActivityManager.RunningTaskInfo task : tasks) {
                ComponentName componentName = task.topActivity;
                if (componentName != null && componentName.getClassName().equals(activityClass.getName())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Collects package names of installed apps whose FLAG_SYSTEM bit is clear. Preinstalled apps
     * are left out, including updated ones, since those keep the flag.
     */
    public static HashSet<String> getAppsPackageNameInstalled(Context context) {
        HashSet<String> installApplications = new HashSet<>();
        PackageManager packageManager = context.getPackageManager();
        List<ApplicationInfo> apps = packageManager.getInstalledApplications(0);
        for (ApplicationInfo appInfo : apps) {
            if (((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0)) {
                installApplications.add(appInfo.packageName);
            }
        }

        return installApplications;
    }

    /**
     * Returns a value in the closed range i1..i2. For example, getRandom(3, 5) calls nextInt(3),
     * giving 0..2, then adds 3 to give 3..5. i2 must be at least i1, since a bound of zero or less
     * makes nextInt throw IllegalArgumentException.
     */
    public static int getRandom(int i1, int i2) {
        Random random = new Random();
        return random.nextInt((i2 - i1) + 1) + i1;
    }

    public static SpannableString setColorString(SpannableString spannableString, int color, int startIndex, int endIndex) {
        spannableString.setSpan(new ForegroundColorSpan(color), startIndex, endIndex, 0);
        return spannableString;
    }

    public static SpannableString setBoldString(SpannableString spannableString, int startIndex, int endIndex) {
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Colours the first occurrence of pointText with R.color.main and makes it bold. For "Save 20%
     * now" and "20%", indexOf gives 5 and endIndex 8. pointText must occur in text, because a
     * start index of -1 makes setSpan throw IndexOutOfBoundsException.
     */
    public static SpannableString setSpannable(Context context, String text, String pointText) {
        SpannableString ss = new SpannableString(text);
        int startIndex = text.indexOf(pointText);
        int endIndex = startIndex + pointText.length();
        ss = Helper.setColorString(ss, ContextCompat.getColor(context, R.color.main), startIndex, endIndex);
        ss = Helper.setBoldString(ss, startIndex, endIndex);

        return ss;
    }


    /**
     * Schedules one start of serviceClass with the given action after duration milliseconds, or
     * cancels it when duration is zero or negative. The fixed request code plus an intent with the
     * same component and action resolve to the same PendingIntent, so each call replaces the
     * earlier alarm for that service and action instead of adding another.
     */
    public static void alarmStartService(Context context, Class serviceClass, long duration, String action) {
        try {

            AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, serviceClass);
            intent.setAction(action);
            // FLAG_ONE_SHOT lets the PendingIntent be sent only once, so each scheduled alarm
            // starts the service a single time.
            PendingIntent pendingIntent = PendingIntent.getService(context, 1, intent, PendingIntent.FLAG_ONE_SHOT);

            //Cancel
            alarmMgr.cancel(pendingIntent);
            // AlarmManager.RTC counts in wall-clock time, so the trigger is now plus duration.
            // setExactAndAllowWhileIdle lets the alarm fire during Doze on API 23 and later, and
            // setExact on 19 to 22 avoids the batching that plain set gets on those versions.
            if (duration > 0) {
                if (Build.VERSION.SDK_INT >= 23) {
                    alarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC, System.currentTimeMillis() + duration, pendingIntent);
                } else if (Build.VERSION.SDK_INT >= 19) {
                    alarmMgr.setExact(AlarmManager.RTC, System.currentTimeMillis() + duration, pendingIntent);
                } else {
                    alarmMgr.set(AlarmManager.RTC, System.currentTimeMillis() + duration, pendingIntent);
                }
            } else {
                // Besides clearing the alarm above, cancelling the PendingIntent itself removes
                // it, so a later matching lookup creates a fresh one.
                pendingIntent.cancel();
            }
        } catch (Exception e) {
            // Any exception is only printed, so callers get no signal that scheduling failed.
            e.printStackTrace();
        }
    }


    //Returns plugged, icon-small, level (percent) and temperature (whole degrees), -1 where unknown
    public static HashMap<String, Integer> getBatteryData(Context context, Intent batteryStatus) {
        // With no intent given, registering a null receiver for the sticky ACTION_BATTERY_CHANGED
        // broadcast returns the last battery intent without subscribing to updates.
        if (batteryStatus == null) {
            IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            batteryStatus = context.registerReceiver(null, ifilter);
        }

        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        int plugged = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        int iconSmall = batteryStatus.getIntExtra("icon-small", -1);
        int temp = batteryStatus.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);

        HashMap<String, Integer> result = new HashMap<>();
        result.put("plugged", plugged);
        result.put("icon-small", iconSmall);

        // Level is scaled to a percentage: level 45 on a scale of 50 gives round(0.9 * 100) = 90.
        if (level != -1 && scale != -1) {
            result.put("level", java.lang.Math.round((level / (float) scale) * 100));
        } else {
            result.put("level", -1);
        }
        // EXTRA_TEMPERATURE is in tenths of a degree Celsius, so 315 becomes round(31.5) = 32.
        if (temp == -1) {
            result.put("temperature", -1);
        } else {
            result.put("temperature", java.lang.Math.round(temp / 10f));
        }

        return result;
    }


    public static void setStrikeThru(TextView textView) {
        textView.setPaintFlags(textView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }

    /**
     * Formats a duration as DD:HH:MM:SS by taking off whole days, hours and minutes in turn.
     * Leftover milliseconds below a second are dropped, and the days field grows past two digits
     * if needed.
     */
    public static String getDaysHoursMinutesSeconds(long millis) {
        long t = millis / 1000;
        TimeUnit source = TimeUnit.DAYS;
        TimeUnit destination = TimeUnit.SECONDS;
        StringBuffer res = new StringBuffer();
        // TimeUnit ordinals run from SECONDS = 3 to DAYS = 6, so the loop takes days, hours, then
        // minutes. For 90061000 ms, t = 90061: that gives 1 day with 3661 left, 1 hour with 61
        // left, 1 minute with 1 left, and the result "01:01:01:01".
        for (int i = source.ordinal(); i > destination.ordinal(); i--) {
            long timeDiff = source.convert(t, destination);
            res.append(String.format("%02d:", timeDiff));
            t -= destination.convert(timeDiff, source);
            // values()[i - 1] steps source down to the next smaller unit for the following pass.
            source = TimeUnit.values()[i - 1];
        }
        res.append(String.format("%02d", t));
        return res.toString();
    }

    /**
     * Builds the app's progress dialogs, info alerts, custom toasts, overlay dialogs and bottom
     * sheets.
     */
    public static class DialogCommon {

        /**
         * Shows a non-cancelable dialog with an image, a message and animated dots, optionally
         * extended with an extra layout. When duration is positive, it dismisses itself after that
         * many milliseconds. Dismissal by any path stops the dots and calls callback with an empty
         * Message.
         */
        public static Dialog showProgressDialog(final Context context, int image, int message, int contentId, long duration, Handler.Callback callback) {
            final Dialog dialog = new Dialog(context, R.style.DialogAnimation);

            try {
                ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.layot_progress_dialog, null);

                // The extra layout is appended after the built-in views of the root.
                if (contentId > 0) {
                    viewGroup.addView(LayoutInflater.from(context).inflate(contentId, null));
                }

                ImageView imageView = viewGroup.findViewById(R.id.iv_image);
                imageView.setImageResource(image);

                TextView tvMessage = viewGroup.findViewById(R.id.tv_message);
                tvMessage.setText(message);

                final DilatingDotsProgressBar dotsProgressBar = viewGroup.findViewById(R.id.dots_progress);
                dotsProgressBar.showNow();

                TextView tvProgress = viewGroup.findViewById(R.id.tv_progress);

                dialog.setContentView(viewGroup);
                dialog.setCancelable(false);

                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        dotsProgressBar.hideNow();
                        if (callback != null) {
                            callback.handleMessage(new Message());
                        }
                    }
                });
                dialog.show();


                if (duration > 0) {
                    // new Handler() binds to the calling thread's Looper, so this method must run
                    // on a thread with a Looper, normally the main thread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (dialog.isShowing()) {
                                // Dialog wraps the given context in a theme wrapper, so the base
                                // context is the one passed in. The dialog is dismissed only when
                                // that context is an Activity that is not yet destroyed; with any
                                // other context it stays up until the caller dismisses it.
                                Context baseContext = ((ContextWrapper) dialog.getContext()).getBaseContext();
                                if (baseContext instanceof Activity && !((Activity) baseContext).isDestroyed()) {
                                    dialog.dismiss();
                                }
                            }
                        }
                    }, duration);
                }
            } catch (IllegalArgumentException e) {
            }


            // If any step throws IllegalArgumentException, the dialog is still returned but was
            // never shown.
            return dialog;
        }

        /**
         * Shows a non-cancelable dialog whose image spins count full turns at one turn per second
         * while the progress text cycles through dots. When the spin ends, it stops the timer,
         * dismisses itself and passes null to callback, so callback must accept a null Message.
         * For count 3, the image turns 1080 degrees over 3000 ms.
         */
        public static Dialog showProgressDialogAnimate(final Context context, int image, int message, int contentId, final int count, Handler.Callback callback) {
            final Dialog dialog = new Dialog(context, R.style.DialogAnimation);


            try {
                ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.layot_progress_dialog_animate, null);

                if (contentId > 0) {
                    viewGroup.addView(LayoutInflater.from(context).inflate(contentId, null));
                }

                final TextView tvProgress = viewGroup.findViewById(R.id.tv_progress);

                // The Timer runs on its own background thread every 500 ms and only sends an empty
                // message; the text change happens on the handler's thread.
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {

                    int i = 0;

                    @Override
                    public void run() {
                        handler.sendEmptyMessage(0);
                    }

                    // As a field initializer, this Handler is created when the TimerTask is
                    // constructed on the calling thread, so it binds to that thread's Looper and
                    // the view updates run there.
                    Handler handler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            // Counted here, on the handler's thread, so the reset below can't race it.
                            i++;
                            // The text steps through one, two and three dots and then blank. A
                            // full cycle of four ticks takes 2000 ms, and the fourth tick lands in
                            // default, which resets the count.
                            switch (i) {
                                case 1:
                                    tvProgress.setText(".  ");
                                    break;
                                case 2:
                                    tvProgress.setText(".. ");
                                    break;
                                case 3:
                                    tvProgress.setText("...");
                                    break;
                                default:
                                    i = 0;
                                    tvProgress.setText("   ");
                                    break;
                            }
                        }
                    };
                }, 0, 500);

                ImageView imageView = viewGroup.findViewById(R.id.iv_image);
                imageView.setImageResource(image);

                // rotation sets an absolute target and the freshly inflated image starts at 0
                // degrees, so it turns exactly 360 * count degrees. The linear interpolator keeps
                // the speed constant.
                imageView.animate().setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        LogDebug.Log("onAnimationEnd");
                        timer.cancel();
                        dialog.dismiss();
                        if (callback != null) {
                            callback.handleMessage(null);
                        }
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                }).rotation(360f * count).setDuration(1000 * count)
                        .setInterpolator(new LinearInterpolator()).start();


                TextView tvMessage = viewGroup.findViewById(R.id.tv_message);
                tvMessage.setText(message);


                dialog.setContentView(viewGroup);
                dialog.setCancelable(false);
                dialog.show();
            } catch (IllegalArgumentException e) {
            }


            return dialog;
        }

        /**
         * Shows a cancelable alert with an icon, a title and a message but no buttons, so the user
         * closes it with Back.
         */
        public static void alertDialogInfo(Activity context, int image, String title, String message) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
            alertDialog.setIcon(image);
            alertDialog.setTitle(title);
            alertDialog.setMessage(message);
            alertDialog.setCancelable(true);
            alertDialog.show();
        }

        /**
         * Shows a long, top-centred toast with white 20 sp text on a dark green box. setPadding
         * takes raw pixels, so the 32 padding looks smaller on dense screens. Before API 21 the
         * box is a flat colour; later versions tint the system edit box drawable green.
         */
        public static void toastInfo(Context context, String message) {
            Toast toast = new Toast(context);

            LinearLayout linearLayout = new LinearLayout(context);
            if (Build.VERSION.SDK_INT < 21) {
                linearLayout.setBackgroundColor(ContextCompat.getColor(context, android.R.color.holo_green_dark));
            } else {
                Drawable backgroundDrawable = context.getDrawable(android.R.drawable.editbox_background_normal);
                backgroundDrawable.setTint(ContextCompat.getColor(context, android.R.color.holo_green_dark));
                linearLayout.setBackground(backgroundDrawable);
            }
            TextView tvVew = new TextView(context);
            tvVew.setText(message);
            tvVew.setPadding(32, 32, 32, 32);
            tvVew.setTextColor(ContextCompat.getColor(context, android.R.color.background_light));
            tvVew.setTextSize(20);
            linearLayout.addView(tvVew);


            toast.setView(linearLayout);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
            toast.show();
        }

        /**
         * Shows any prepared view as a long, top-centred toast.
         */
        public static void toastInfo(Context context, View view) {
            Toast toast = new Toast(context);
            toast.setView(view);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
            toast.show();

        }

        /**
         * Prepares, without showing, a title-less dialog that wraps its content, sits at the top
         * on a transparent background and never takes focus. themeResId 0 picks the AppCompat
         * alert dialog theme. With setOverlayType true the window becomes a system overlay, which
         * needs the permission tested by Settings.isOverlayPermission before show is called.
         */
        public static AppCompatDialog createDialogOverlay(Context context, Boolean setOverlayType, int themeResId) {
            AppCompatDialog dialog;
            if (themeResId == 0) {
                dialog = new AppCompatDialog(context, androidx.appcompat.R.style.Theme_AppCompat_Dialog_Alert);
            } else {
                dialog = new AppCompatDialog(context, themeResId);
            }
            // The no-title feature must be requested before content is added, so callers set
            // content only after this returns.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            Window window = dialog.getWindow();
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.TOP);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            if (setOverlayType) {
                // API 26 and later accept only TYPE_APPLICATION_OVERLAY for app overlays;
                // TYPE_SYSTEM_ALERT covers older versions.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                } else {
                    window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                }
            }
            // FLAG_NOT_FOCUSABLE keeps the dialog from taking key input and lets touches outside
            // the window reach whatever lies behind it.
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            window.setFormat(PixelFormat.TRANSLUCENT);
            return dialog;
        }

        /**
         * Builds and shows a cancelable bottom sheet around contentView and returns it. The sheet
         * dismisses itself once dragged down to collapsed or hidden.
         */
        public static BottomSheetDialog bottomSheetDialog(final View contentView) {


            Context context = contentView.getContext();
            if (context instanceof ContextWrapper) {
                // Walks down the wrapper chain to the first Activity, since the view's context may
                // be a theme or other wrapper. If no Activity is found, the innermost base context
                // is used.
                while (context instanceof ContextWrapper) {
                    if (context instanceof Activity) {
                        break;
                    }
                    context = ((ContextWrapper) context).getBaseContext();
                }
            }
            final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context, R.style.BottomSheetDialog);

            bottomSheetDialog.setCanceledOnTouchOutside(true);
            bottomSheetDialog.setCancelable(true);

            bottomSheetDialog.setContentView(contentView);

            // setContentView placed contentView inside the sheet's container, so its parent now
            // carries the BottomSheetBehavior; this lookup must come after setContentView.
            BottomSheetBehavior behavior = BottomSheetBehavior.from((View) contentView.getParent());

            contentView.post(new Runnable() {
                @Override
                public void run() {
                    LogDebug.Log("contentView.getHeight(): " + contentView.getHeight());
                }
            });


            behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                    LogDebug.Log("onStateChanged() newState: " + newState);
                    switch (newState) {
                        case BottomSheetBehavior.STATE_DRAGGING:
                        case BottomSheetBehavior.STATE_HALF_EXPANDED:
                            break;
                        case BottomSheetBehavior.STATE_EXPANDED:
                            break;
                        // Reaching the peek height or the hidden state closes the dialog, so the
                        // sheet never rests collapsed.
                        case BottomSheetBehavior.STATE_COLLAPSED:
                        case BottomSheetBehavior.STATE_HIDDEN:
                            bottomSheetDialog.dismiss();
                            break;
                        case BottomSheetBehavior.STATE_SETTLING:
                            break;
                    }
                }

                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {

                }
            });

            // A failure to show is swallowed, and the unshown dialog is still returned.
            try {
                bottomSheetDialog.show();

            } catch (Exception e) {
            }
            return bottomSheetDialog;
        }

    }

    /**
     * Turns the flashlight on or off. On API 23 and later it sets torch mode on the first camera
     * id through CameraManager and returns mCamera untouched. Earlier versions drive the legacy
     * Camera, so the caller must keep the returned Camera and pass it back to turn the light off.
     * Errors are shown as a long toast.
     */
    public static Camera torch(Context context, Camera mCamera, Boolean on) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            CameraManager mCameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            try {
                String[] idList = mCameraManager.getCameraIdList();
                if (idList != null && idList.length > 0)
                    mCameraManager.setTorchMode(idList[0], on);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, "Camera initialization error:\n" + e.toString(), Toast.LENGTH_LONG).show();
            }
        } else {
            try {
                // A null camera is opened here even for an off request, and is then released
                // straight away.
                if (mCamera == null)
                    mCamera = Camera.open();
                if (!on) {
                    mCamera.stopPreview();
                    mCamera.release();
                    // Off returns null so the caller drops the released camera.
                    mCamera = null;
                } else {
                    Camera.Parameters cameraParameters = mCamera.getParameters();
                    cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    mCamera.setParameters(cameraParameters);
                    // The preview needs a target surface; an offscreen SurfaceTexture supplies one
                    // without any view.
                    SurfaceTexture mPreviewTexture = new SurfaceTexture(0);
                    mCamera.setPreviewTexture(mPreviewTexture);
                    mCamera.startPreview();
                }
            } catch (Exception e) {
                Toast.makeText(context, "Camera initialization error:\n" + e.toString(), Toast.LENGTH_LONG).show();
            }
        }

        return mCamera;
    }


    /**
     * Appends textLink to the TextView's current text as a clickable span. A click passes a
     * Message whose obj is textLink to callback, which must be non-null.
     */
    public static void addTextLinkOnClick(TextView textView, final String textLink, final Handler.Callback callback) {
        // A ClickableSpan receives taps only when the TextView uses LinkMovementMethod.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(textLink);

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Message msg = new Message();
                msg.obj = textLink;
                callback.handleMessage(msg);
            }
        };

        // The builder holds only textLink, so the span covers all of it, from 0 to its length.
        ssb.setSpan(clickableSpan, ssb.length() - textLink.length(), ssb.length(), 0);

        textView.append(ssb);
    }

    /**
     * Marks the button selected or not, and selecting it stops any running view animation. On API
     * 23 and later it tints the compound drawables with R.color.text_end when selected and
     * R.color.white otherwise.
     */
    public static void setSelectedAlert(Button button, Boolean selected) {
        button.setSelected(selected);
        if (button.isSelected()) {
            //Cancel animation
            button.animate().cancel();
        }

        if (android.os.Build.VERSION.SDK_INT >= 23) {
            int color = selected ? R.color.text_end : R.color.white;
            button.setCompoundDrawableTintList(ContextCompat.getColorStateList(button.getContext(), color));
        }
    }

    /**
     * Starts an endless pulse: each animation end calls this method again, switching between scale
     * 1 and the scale stored in the view tag on the first call. With 1.2, it waits 1000 ms, grows
     * linearly to 1.2 in 250 ms, bounces back to 1 at once, then repeats.
     */
    public static void setAccentAnimationScale(final View view, final float scale) {
        // Only the first call stores the base scale, so later calls with 1 do not overwrite it. If
        // the view's tag is already set to something other than a Float, the cast in
        // onAnimationEnd fails.
        if (view.getTag() == null)
            view.setTag(scale);
        long startDelay = 1000;
        BaseInterpolator interpolator = new LinearInterpolator();
        AnimatorListenerAdapter listener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                LogDebug.Log("onAnimationEnd");
                float defaultScale = (float) view.getTag();

                float scale1 = scale == 1 ? defaultScale : 1;
                Helper.setAccentAnimationScale(view, scale1);
            }
        };

        if (scale == 1) {
            startDelay = 0;
            interpolator = new BounceInterpolator();
        }

        // ViewPropertyAnimator starts by itself on the next frame, so no start call is needed.
        view.animate()
                .scaleX(scale).scaleY(scale)
                .setInterpolator(interpolator)
                .setListener(listener)
                .setDuration(250)
                .setStartDelay(startDelay);
    }

    /**
     * Animates the image's colour filter from white to red over 3000 ms by interpolating each HSV
     * component.
     */
    public static void animateColorFilterToRed(final ImageView view) {

        // Compute the start and end colors
        final float[] startHsv = new float[3];
        final float[] endHsv = new float[3];
        int startColor = Color.parseColor("#FFFFFFFF");
        int endColor = Color.parseColor("#FFFF0000");

        // White is hue 0, saturation 0, value 1 and red is hue 0, saturation 1, value 1, so only
        // saturation moves: halfway, the filter is [0, 0.5, 1], a light red.
        Color.colorToHSV(startColor, startHsv);
        Color.colorToHSV(endColor, endHsv);

        // Create the animator that interpolates between the hue, saturation
        // and value of the start and end colors
        ValueAnimator anim = ValueAnimator.ofFloat(0, 1);
        anim.setDuration(3000);

        final float[] currentHsv = new float[3];
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentHsv[0] = startHsv[0] + (endHsv[0] - startHsv[0]) * animation.getAnimatedFraction();
                currentHsv[1] = startHsv[1] + (endHsv[1] - startHsv[1]) * animation.getAnimatedFraction();
                currentHsv[2] = startHsv[2] + (endHsv[2] - startHsv[2]) * animation.getAnimatedFraction();
                view.setColorFilter(Color.HSVToColor(currentHsv));
            }
        });
        anim.start();
    }

    /**
     * Pairs two drawables in a TransitionDrawable with cross-fading, so startTransition fades the
     * first out while the second fades in. The transition does not start by itself.
     */
    public static TransitionDrawable createTransitionDrawable(Context context, int id1, int id2) {
        TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[]{
                context.getDrawable(id1),
                context.getDrawable(id2)
        });
        transitionDrawable.setCrossFadeEnabled(true);
        return transitionDrawable;
    }

    public static class Math {
        /**
         * Returns the percentage change from oldValue to newValue, rounded to two places: 80 to
         * 100 gives 20 / 80 * 100 = 25.0. An oldValue of zero yields infinity or NaN, which
         * BigDecimal rejects with NumberFormatException.
         */
        public static double percentValue(float oldValue, float newValue) {
            float raznost = newValue - oldValue;
            return roundingUp(raznost / oldValue * 100, 2);
        }

        /**
         * Rounds half up to scale decimals. new BigDecimal(double) takes the exact binary value,
         * so 2.675, stored just below that, becomes 2.67.
         */
        public static double roundingUp(double value, int scale) {
            BigDecimal decimal = new BigDecimal(value);
            decimal = decimal.setScale(scale, BigDecimal.ROUND_HALF_UP);
            return decimal.doubleValue();
        }

        /**
         * Lowers value by percent after clamping percent to 0..100. For example, 200 less 15
         * percent is 200 - 30 = 170, and a percent of 150 clamps to 100, giving 0.
         */
        public static float minusPercent(float value, int percent) {
            if (percent < 0) {
                percent = 0;
            }
            if (percent > 100) {
                percent = 100;
            }
            float procent = percent * value / 100;
            value = value - procent;
            return value;
        }

        /**
         * Raises value by percent after clamping percent to 0..100. For example, 200 plus 15
         * percent is 230, and 150 percent clamps to 100, giving 400.
         */
        public static float plusPercent(float value, int percent) {
            if (percent < 0) {
                percent = 0;
            }
            if (percent > 100) {
                percent = 100;
            }
            float procent = percent * value / 100;
            value = value + procent;
            return value;
        }
    }

}
