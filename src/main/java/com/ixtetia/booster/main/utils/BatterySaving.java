/*
 * Applies a battery-saving profile: it turns Bluetooth and Wi-Fi on or off and sets the screen
 * brightness. It does this only when the app may write system settings. Without that permission it
 * asks the user for it and returns false with nothing changed, and a later call applies the
 * profile once the permission is granted.
 */
package com.ixtetia.booster.main.utils;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class BatterySaving {
    /**
     * bright is written straight to SCREEN_BRIGHTNESS, whose manual-mode range is 0 to 255.
     */
    public static Boolean optimization(Activity activity, Boolean bluetooth, Boolean wifi, int bright) {
        if (!checkPermission(activity))
            return false;

        /* bluetooth off/on */
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A device without Bluetooth has a null default adapter and is skipped.
        if (bluetoothAdapter != null) {
            if (bluetooth) {
                bluetoothAdapter.enable();
            } else {
                bluetoothAdapter.disable();
            }
        }

        /* Wi-Fi off/on */
        Context context = activity.getApplicationContext();
        // The WifiManager is taken from the application context, not from the activity.
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            wifiManager.setWifiEnabled(wifi);
        }

        /* screen brightness */
        Settings.System.putInt(activity.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, bright);

        return true;
    }

    /**
     * From API 23 (M), WRITE_SETTINGS is a special permission. It is checked with
     * Settings.System.canWrite and granted on a system settings screen. Below API 23 it is checked
     * and requested as an ordinary permission. Both requests use request code 1.
     */
    private static Boolean checkPermission(Activity activity) {
        Boolean hasPermission = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            hasPermission = Settings.System.canWrite(activity);
        } else {
            hasPermission = ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.WRITE_SETTINGS) == PackageManager.PERMISSION_GRANTED;
        }

        if (hasPermission == false) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                // The outcome arrives later in the activity's onActivityResult with request code
                // 1. By then this method has already returned false.
                activity.startActivityForResult(intent, 0x1);

            } else {
                String[] PERMISSIONS = {Manifest.permission.WRITE_SETTINGS};
                ActivityCompat.requestPermissions(activity, PERMISSIONS, 0x1);
            }
        }

        return hasPermission;
    }
}
