package com.ixtetia.booster.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.ixtetia.booster.main.utils.PreferencesProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * What every test needs from the host: frames at the display's pace (the screens run endless pulse
 * animations), the sticky battery broadcast and the memory figures the system reports, a clock
 * that moves frame by frame, and preferences emptied of an earlier test's values
 * (PreferencesProvider keeps the first application's preferences for the whole run).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected Application app;

    @Before
    public void setUpHost() {
        ShadowChoreographer.setPaused(true);
        app = RuntimeEnvironment.getApplication();
        PreferencesProvider.INSTANCE.getInstance().edit().clear().commit();
        battery(76, 312, 0);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        memoryInfo.totalMem = 4096L << 20;
        memoryInfo.availMem = 1536L << 20;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memoryInfo);
    }

    /** Sends the sticky ACTION_BATTERY_CHANGED the system keeps; temperature in tenths of a degree. */
    protected Intent battery(int level, int temperature, int plugged) {
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, temperature)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
        app.sendStickyBroadcast(intent);
        return intent;
    }

    /** Lets time pass on the main looper in 10 ms steps, so chained frames and delays all run. */
    protected static void advance(long millis) {
        for (long time = 0; time < millis; time += 10) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
    }
}
