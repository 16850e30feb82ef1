/*
 * Decides whether to show an alert for an observed event, and builds the matching dialog.
 * showDialog drops the request for subscribers, for a null action or when the remote flag is
 * false. It then either hands the intent to OverLayActivity or picks one of three layouts by
 * action. In every layout the buttons call dialogCancel, which cancels the one shared Dialog and
 * fires the optional cancel callback. In two layouts an action button also opens MainActivity with
 * a TYPE_SCAN extra. createDialog reuses that Dialog across calls by swapping its content view.
 */
package com.ixtetia.booster.main.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtetia.booster.main.Constants;
import com.ixtetia.booster.main.MyApp;
import com.ixtetia.booster.main.SubscriptionProvider;
import com.ixtetia.booster.main.activity.MainActivity;
import com.ixtetia.booster.main.activity.OverLayActivity;
import com.ixtetia.booster.main.service.ObserverService;
import com.ixtetia.booster.main.utils.FBRemoteConfigHelper;
import com.ixtetia.booster.main.utils.Helper;
import com.ixtetia.booster.main.utils.LogDebug;
import com.ixtetia.pro.R;

public class DialogOverlayObserver {
    Context context;
    Dialog dialog;
    Handler.Callback callbackCancel;
    /**
     * isAppRunningForeground is refreshed on each showDialog call and read later by createDialog.
     * isActivity is fixed at construction: it is passed, inverted, to the dialog factory and
     * decides whether the overlay permission is checked.
     */
    Boolean isAppRunningForeground = false, isActivity = false;

    /**
     * Starts true and changes only when the remote config listener calls back.
     */
    private Boolean remoteConfigShowAlert = true;

    public DialogOverlayObserver(Context context) {
        this.context = context;

        isActivity = context instanceof Activity;
    }

    public DialogOverlayObserver(Context context, Handler.Callback callbackCancel) {
        this(context);
        this.callbackCancel = callbackCancel;
    }

    public void showDialog(Intent intent){
        String action = intent.getAction();

        if (SubscriptionProvider.getInstance().hasSubscription()) return;

        if (action == null) return;

        // The check below reads the field as it stands when this call returns. If the listener has
        // not run by then, the earlier value, initially true, decides.
        FBRemoteConfigHelper.getBoolean("popup", false, new FBRemoteConfigHelper.GetBooleanCompleteListener() {
            @Override
            public void getBoolean(Boolean aBoolean) {
                remoteConfigShowAlert=aBoolean;
            }
        });

        LogDebug.Log("FBRemoteConfigHelper remoteConfigShowAlert: " + remoteConfigShowAlert);
        if (!remoteConfigShowAlert) return;

        isAppRunningForeground = ((MyApp) context.getApplicationContext()).getIsAppRunningForeground();
        LogDebug.Log("DialogOverlayObserver isAppRunningForeground: " + isAppRunningForeground);

        // Only a background app with a non-Activity context on versions before Oreo is routed to
        // OverLayActivity; every other case builds the dialog here.
        if (!isAppRunningForeground && !isActivity && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            ObserverService.startActivity(context, intent, OverLayActivity.class);
        }

        else {
            switch (action) {
                case ObserverService.ACTION_SHOW_DIALOG_APP_REMOVE:
                    showDialogOverlayAppRemove();
                    break;

                case Intent.ACTION_POWER_CONNECTED:
                    showDialogOverlayAnalyzingPower();
                    break;

                default:
                    showDialogOverlayCompat(action);
                    break;
            }
        }
    }

    private void showDialogOverlayAppRemove(){
        View view = getViewDialogAppRemove();
        try {
            createDialog(view);
        } catch (Exception e){
            LogDebug.Log("Exception: " + e);
        }

    }

    public void showDialogOverlayCompat(String action){
        View view = getViewDialogCompat(action);
        try {
            createDialog(view);
        } catch (Exception e){
            LogDebug.Log("Exception: " + e);
        }
    }

    private void showDialogOverlayAnalyzingPower(){
        View view = getViewDialogAnalyzingPower();
        try {
            createDialog(view);
        } catch (Exception e){
            LogDebug.Log("Exception: " + e);
        }
    }

    /**
     * Returns true without showing anything while the app is in the foreground. Returns false when
     * a non-Activity context lacks overlay permission. The callers here ignore the result and only
     * log exceptions thrown while creating or showing.
     */
    private Boolean createDialog(View view) {
        if (isAppRunningForeground) return true;

        if (!isActivity && !Helper.Settings.isOverlayPermission(context)) return false;

        // The dialog is created once and kept, so later alerts replace its content view instead of
        // opening a second window.
        if (dialog == null) {
            dialog = Helper.DialogCommon.createDialogOverlay(context, !isActivity,
                    R.style.DialogOverlayNoDim);
            dialog.setCancelable(true);
            dialog.setContentView(view);
        }

        dialog.setContentView(view);
        dialog.show();
        return true;
    }

    private View getViewDialogAppRemove(){
        View view = LayoutInflater.from(context).inflate(
                R.layout.layout_dialog_for_observer_app_remove, null);

        // The memory figure is a random value from Helper.getRandom(10,50), shown as text such as
        // "23 MB" and highlighted inside the message.
        String usageMemory = Helper.getRandom(10,50) + " MB";
        String tmp = String.format(context.getString(R.string.deleted_apps_detected), usageMemory);
        TextView tv_info = view.findViewById(R.id.tv_info);
        tv_info.setText(Helper.setSpannable(context, tmp, usageMemory));

        view.findViewById(R.id.bt_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogCancel();
            }
        });

        view.findViewById(R.id.bt_clean_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogCancel();
                Intent intent = new Intent();
                // TYPE_SCAN 3 is the clean flow, per the codes listed above actionCancel.
                intent.putExtra("TYPE_SCAN", 3);
                ObserverService.startActivity(context, intent, MainActivity.class);
            }
        });

        return view;
    }

    private View getViewDialogAnalyzingPower(){
        View view = LayoutInflater.from(context).inflate(
                R.layout.layout_dialog_for_observer_analyzing_power_connected, null);

        final ProgressCornerRadius cornerRadiusProgress =
                view.findViewById(R.id.progressCornerRadius);

        // When the progress to 100 completes, the same dialog switches to the slowing
        // charging speed layout.
        cornerRadiusProgress.setProgressAnimation(Constants.analyzingPowerDuration, 100, true,
                new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        LogDebug.Log("progress cancel");
                        showDialogOverlayCompat(
                                ObserverService.ACTION_SHOW_DIALOG_DETECTED_SLOWING_CHARGING_SPEED);
                        return true;
                    }
                });

        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cornerRadiusProgress.animationCancel();
                dialogCancel();
            }
        });

        return view;
    }

    private View getViewDialogCompat(String action){
        View view = LayoutInflater.from(context).inflate(R.layout.layout_dialog_for_observer_compat, null);

        View iv_close = view.findViewById(R.id.iv_close);
        Button bt_start = view.findViewById(R.id.bt_start);
        TextView tv_info = view.findViewById(R.id.tv_info);
        ImageView ic_action = view.findViewById(R.id.ic_action);

        // A one-element array so the click listeners can read and update the scan type chosen
        // below. It stays 0 when the action is not matched.
        final int[] TYPE_SCAN = {0};

        // The action string is first mapped to a small code. An unmatched action leaves -1, so no
        // case below runs and the layout keeps its default texts and icon.
        int l_action = -1;
        switch (action) {
            case ObserverService.ACTION_SHOW_DIALOG_THREAT_SCANNING:
                l_action=0;
                break;
            case ObserverService.ACTION_SHOW_DIALOG_CLEAN:
                l_action=1;
                break;
            case ObserverService.ACTION_SHOW_DIALOG_DETECTED_SLOWING_CHARGING_SPEED:
                l_action=2;
                break;
            case Intent.ACTION_BATTERY_CHANGED:
                l_action=3;
                break;
            case Intent.ACTION_SCREEN_ON:
                l_action=4;
                break;
            case ObserverService.ACTION_SHOW_DIALOG_OVERHEAT_CPU:
                l_action=5;
                break;
        }

        switch (l_action) {
            // Re-arms the threat scan alarm and reports the days since the last threat scan.
            case 0:
                ObserverService.startAlarmThreatScanning(context);
                // Elapsed milliseconds divided by the 86,400,000 ms in a day give fractional days
                // as a string, which is then parsed, rounded and capped at 100. For example, 2.6
                // days shows "3 days" and 250 days shows "100 days".
                String millis = (System.currentTimeMillis() - Constants.appData.lastThreatScanning) /
                        (24 * 60 * 60 * 1000D) + "";
                LogDebug.Log("ThreatScanning days: " + millis);
                long l_millis = Math.round(Double.parseDouble(millis));
                if (l_millis > 100) l_millis = 100;
                String l_days = l_millis + " " + context.getString(R.string.days);
                String tmp0 = String.format(context.getString(R.string.alert_threat_info), l_days);
                tv_info.setText(Helper.setSpannable(context, tmp0, l_days));

                TYPE_SCAN[0] = 4;
                ic_action.setImageResource(R.drawable.ic_dialog_threats);
                bt_start.setText(R.string.scan);
                bt_start.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.ic_scan_first_start, 0, 0, 0);
                break;

            case 1:
                // Same steps as case 0, but measured from the last clean and re-arming the clean
                // alarm.
                ObserverService.startAlarmClean(context);
                millis = (System.currentTimeMillis() - Constants.appData.lastClean) /
                        (24 * 60 * 60 * 1000D) + "";
                LogDebug.Log("Clean days: " + millis);
                l_millis = Math.round(Double.parseDouble(millis));
                if (l_millis > 100) l_millis = 100;
                l_days = l_millis + " " + context.getString(R.string.days);
                String tmp1 = String.format(context.getString(R.string.alert_clean_info), l_days);
                tv_info.setText(Helper.setSpannable(context, tmp1, l_days));

                TYPE_SCAN[0] = 3;
                ic_action.setImageResource(R.drawable.ic_dialog_clean);
                bt_start.setText(R.string.clean);
                bt_start.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.ic_clean_bt, 0, 0, 0);
                break;

            case 2:
                TYPE_SCAN[0] = 0;
                ic_action.setImageResource(R.drawable.ic_dialog_alert);
                tv_info.setText(R.string.alert_detected_slowing_charging_speed);
                bt_start.setText(R.string.optimize);
                bt_start.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.ic_speed_up, 0, 0, 0);
                break;

            case 3:
                TYPE_SCAN[0] = 1;
                ic_action.setImageResource(R.drawable.ic_dialog_battery);
                // The battery level is shown with a percent sign, and that part is highlighted in
                // the message.
                int battery = ObserverService.getBatteryLevel(context, null);
                String tmp2 = String.format(context.getString(R.string.alert_battery_low), battery + "%");
                tv_info.setText(Helper.setSpannable(context, tmp2, battery + "%"));
                bt_start.setText(R.string.optimize);
                bt_start.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.ic_battery, 0, 0, 0);
                break;

            case 4:
                // actionCancel turns 33 into 3, so Manage opens MainActivity with the clean type.
                TYPE_SCAN[0] = 33;
                ic_action.setImageResource(R.drawable.ic_dialog_scan);
                tv_info.setText(R.string.alert_auto_restarted_info);
                bt_start.setText(R.string.manage);
                bt_start.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.ic_manage, 0, 0, 0);
                break;

            case 5:
                TYPE_SCAN[0] = 2;
                ic_action.setImageResource(R.drawable.ic_dialog_cpu);
                int cpuTemp = ObserverService.getTemperatureLevel(context, null);
                String tmp3 = String.format(context.getString(R.string.alert_CPU_temperature_info), cpuTemp + "\u00b0\u0421");
                tv_info.setText(Helper.setSpannable(context, tmp3, cpuTemp + "\u00b0\u0421"));
                bt_start.setText(R.string.cool_down);
                bt_start.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.ic_cool_down, 0, 0, 0);
                break;

        }

        // Close leaves TYPE_SCAN unchanged and passes dismiss=true, so for battery and CPU alerts
        // it records the time of dismissal.
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionCancel(TYPE_SCAN[0], true);
            }
        });
        bt_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The start button passes dismiss=false and sends the possibly remapped type, so
                // 33 reaches MainActivity as 3.
                TYPE_SCAN[0] = actionCancel(TYPE_SCAN[0], false);
                Intent intent = new Intent();
                intent.putExtra("TYPE_SCAN", TYPE_SCAN[0]);
                ObserverService.startActivity(context, intent, MainActivity.class);
            }
        });

        return view;
    }

    // TYPE_SCAN: 1 battery, 2 CPU cooling, 3 clean, 4 threat scanning, 33 auto-restarted alert (continues as clean)
    private int actionCancel(int TYPE_SCAN, Boolean dismiss){
        dialogCancel();
        LogDebug.Log("TYPE_SCAN: " + TYPE_SCAN);
        switch (TYPE_SCAN) {
            case 4:
                ObserverService.startAlarmThreatScanning(context);
                break;
            case 3:
                ObserverService.startAlarmClean(context);
                break;
            case 1:
                if (dismiss) Constants.appData.lastOptimizationEnergySaving = System.currentTimeMillis();
                break;
            case 2:
                if (dismiss) Constants.appData.lastCoolingTemperatureCPU = System.currentTimeMillis();
                break;
            case 33:
                Constants.appData.lastAutoRestartedAlert = System.currentTimeMillis();
                TYPE_SCAN = 3;
                break;
        }
        return TYPE_SCAN;
    }

    /**
     * Does nothing before the first dialog exists. Otherwise it cancels the dialog and then
     * invokes the cancel callback with a null message, once for each button-driven close.
     */
    public void dialogCancel(){
        if (dialog != null) {
            dialog.cancel();
            cancelCallback();
        }
    }

    private void cancelCallback(){
        if (callbackCancel != null) callbackCancel.handleMessage(null);
    }
}
