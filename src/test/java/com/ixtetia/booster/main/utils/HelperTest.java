/*
 * Tests of Helper's static utilities: countdown formatting, reading battery extras into a map, and
 * the percent arithmetic in Helper.Math. Each is checked against worked values.
 */
package com.ixtetia.booster.main.utils;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.BatteryManager;

import com.ixtetia.booster.main.AppTest;

import org.junit.Test;

import java.util.HashMap;

public class HelperTest extends AppTest {

    @Test
    public void countdownFormatsDaysHoursMinutesSeconds() {
        // 90061999 ms is 86400000 (a day) + 3600000 + 60000 + 1000 + 999. The leftover 999 ms are
        // dropped, giving 01:01:01:01.
        assertEquals("01:01:01:01", Helper.getDaysHoursMinutesSeconds(90061999));
        // One millisecond short of a day stays 23:59:59, so the fields are truncated, not rounded.
        assertEquals("00:23:59:59", Helper.getDaysHoursMinutesSeconds(24 * 3600000L - 1));
        assertEquals("00:00:00:00", Helper.getDaysHoursMinutesSeconds(0));
    }

    @Test
    public void batteryDataScalesLevelAndRoundsTenthsOfDegrees() {
        HashMap<String, Integer> data = Helper.getBatteryData(app, new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 50)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 315)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC));
        // Level 45 on a scale of 50 gives 90%, and 315 tenths of a degree, 31.5, rounds up to 32.
        assertEquals(90, (int) data.get("level"));
        assertEquals(32, (int) data.get("temperature"));
        assertEquals(BatteryManager.BATTERY_PLUGGED_AC, (int) data.get("plugged"));

        // Missing extras read as -1; a null intent reads the sticky broadcast.
        data = Helper.getBatteryData(app, new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45));
        // Without a scale extra the level also reads -1, even though the level extra is present.
        assertEquals(-1, (int) data.get("level"));
        assertEquals(-1, (int) data.get("temperature"));
        battery(76, 312, 0);
        data = Helper.getBatteryData(app, null);
        assertEquals(76, (int) data.get("level"));
        // 312 tenths, 31.2, rounds down to 31.
        assertEquals(31, (int) data.get("temperature"));
    }

    @Test
    public void percentArithmetic() {
        // (60 - 50) / 50 × 100 = 20, and (40 - 60) / 60 × 100 = -33.33 to two places.
        assertEquals(20.0, Helper.Math.percentValue(50, 60), 0);
        assertEquals(-33.33, Helper.Math.percentValue(60, 40), 0);
        assertEquals(1.24, Helper.Math.roundingUp(1.235001, 2), 0);
        // 25% off 80 is 60, 150% off stops at 0, 25% on 80 is 100, and a negative percent leaves
        // 80 as it was.
        assertEquals(60f, Helper.Math.minusPercent(80, 25), 0);
        assertEquals(0f, Helper.Math.minusPercent(80, 150), 0);
        assertEquals(100f, Helper.Math.plusPercent(80, 25), 0);
        assertEquals(80f, Helper.Math.plusPercent(80, -10), 0);
    }
}
