/*
 * Tests of remote configuration through the splash screen and FBRemoteConfigHelper, with values
 * served from a temporary properties file named by the system property remoteconfig.file.
 * splashOpens serves PWSTART, clears ConfigProvider's cached answer, asks once and lets the answer
 * arrive. It then runs SplashActivity past its delay and returns its shadow so the started
 * activities can be read in order. Which pay wall opens also depends on the first-start times in
 * Constants.appData.
 */
package com.ixtetia.booster.main.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.ixtetia.booster.main.AppTest;
import com.ixtetia.booster.main.Constants;
import com.ixtetia.booster.main.activity.MainActivity;
import com.ixtetia.booster.main.activity.SplashActivity;
import com.ixtetia.booster.main.paywall.PayWallActivity;
import com.ixtetia.booster.main.paywall.PayWallActivityStock;
import com.ixtetia.booster.main.view.DialogOverlayObserver;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class RemoteConfigTest extends AppTest {

    @After
    public void serveTheDefaultFile() {
        // Clearing the property keeps one test's served values from leaking into the next.
        System.clearProperty("remoteconfig.file");
    }

    @Test
    public void splashOpensThePayWallOnPwstartOneElseMainAndTheStockOfferWhenDue() throws Exception {
        long now = System.currentTimeMillis();
        Constants.appData.first_start_app_time = now;
        Constants.appData.first_start_pay_wall_time = 0;
        // PWSTART=1 with the app first started just now opens the pay wall.
        assertEquals(PayWallActivity.class.getName(), splashOpens(1).getNextStartedActivity().getComponent().getClassName());

        // The app was started more than showPayWallStockFirstStart ago and the offer never ran
        // (time 0). The splash starts the stock offer, then main, and records the offer's start as
        // now.
        Constants.appData.first_start_app_time = now - Constants.showPayWallStockFirstStart - 1000;
        ShadowActivity splash = splashOpens(0);
        assertEquals(PayWallActivityStock.class.getName(), splash.getNextStartedActivity().getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), splash.getNextStartedActivity().getComponent().getClassName());
        assertTrue(Constants.appData.first_start_pay_wall_time >= now);

        // The offer has run out: main only.
        Constants.appData.first_start_pay_wall_time = now - Constants.showPayWallStockTime - 1000;
        splash = splashOpens(0);
        assertEquals(MainActivity.class.getName(), splash.getNextStartedActivity().getComponent().getClassName());
        // Null means the splash started nothing after main.
        assertNull(splash.getNextStartedActivity());
    }

    @Test
    public void helperAnswersServedValueOrDefaultAndOverlaysFollowPopup() throws Exception {
        serve("popup=false\nname=served\n");
        final Object[] answers = new Object[3];
        // A served key answers its served value, while absent keys answer the given defaults,
        // including true for the boolean.
        FBRemoteConfigHelper.getString("name", "fallback", value -> answers[0] = value);
        FBRemoteConfigHelper.getString("absent", "fallback", value -> answers[1] = value);
        FBRemoteConfigHelper.getBoolean("absentFlag", true, value -> answers[2] = value);
        advance(50);
        assertEquals("served", answers[0]);
        assertEquals("fallback", answers[1]);
        assertEquals(true, answers[2]);

        // Overlay permission lets DialogOverlayObserver show its dialog.
        ShadowSettings.setCanDrawOverlays(true);
        DialogOverlayObserver overlay = new DialogOverlayObserver(app);
        Intent clean = new Intent("ACTION_SHOW_DIALOG_CLEAN");
        overlay.showDialog(clean); // the served "popup" arrives after this first check
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        shown.dismiss();
        // By now the served popup=false has arrived, so the second showDialog leaves the dialog
        // hidden.
        advance(50);
        overlay.showDialog(clean);
        assertFalse(shown.isShowing());
    }

    /** Serves PWSTART, lets the app's first ask cache it (as MyApp.onCreate does), then runs the splash. */
    private ShadowActivity splashOpens(int pwstart) throws Exception {
        serve("PWSTART=" + pwstart + "\n");
        // needPaywall is a private static cache, and clearing it makes the next ask read the newly
        // served file.
        Field cache = ConfigProvider.class.getDeclaredField("needPaywall");
        cache.setAccessible(true);
        cache.set(null, null);
        // ConfigProvider takes a Kotlin callback, which must return Unit.
        ConfigProvider.INSTANCE.needShowPaywall(answer -> kotlin.Unit.INSTANCE);
        advance(50);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash delay plus a margin lets the splash start its next screens and finish.
        advance(Constants.INSTANCE.getSplashDelay() + 100);
        assertTrue(splash.isFinishing());
        return shadowOf(splash);
    }

    private static void serve(String properties) throws Exception {
        // The temporary file is removed when the JVM exits.
        File file = File.createTempFile("remote_config", ".properties");
        file.deleteOnExit();
        Files.write(file.toPath(), properties.getBytes(StandardCharsets.UTF_8));
        System.setProperty("remoteconfig.file", file.getPath());
    }
}
