/*
 * Tests the once-per-process guard in ReferrerProvider.sendReferrerInfo by resetting its private
 * static isWorking flag by reflection. A first call with no referrer service leaves install_sent
 * false. The test then installs the store package with the referrer service and its intent filter,
 * and counts bound service connections to see whether a further call tries to bind.
 */
package com.ixtetia.booster.main.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;

import com.ixtetia.booster.main.AppTest;

import org.junit.Test;

import java.lang.reflect.Field;

public class ReferrerProviderTest extends AppTest {

    @Test
    public void runsOncePerProcessAndWithoutAReferrerServiceMarksNothingSent() throws Exception {
        Field working = ReferrerProvider.class.getDeclaredField("isWorking");
        working.setAccessible(true);
        working.set(null, false); // a fresh process

        ReferrerProvider.INSTANCE.sendReferrerInfo(app);
        advance(100);
        assertFalse(app.getSharedPreferences("install_preferences", Context.MODE_PRIVATE)
                .getBoolean("install_sent", false));
        // Baseline count, so the later checks ignore connections made before.
        int bound = shadowOf(app).getBoundServiceConnections().size();

        // A referrer service appears: the same process does not ask again...
        ComponentName service = new ComponentName("com.android.vending",
                "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        PackageInfo store = new PackageInfo();
        store.packageName = service.getPackageName();
        store.versionCode = 90000000;
        shadowOf(app.getPackageManager()).installPackage(store);
        // The service and its intent filter let a bind with that action resolve to it.
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(app.getPackageManager()).addIntentFilterForService(service,
                new IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
        ReferrerProvider.INSTANCE.sendReferrerInfo(app);
        // isWorking is still set from the first call, so no new bind is attempted.
        assertEquals(bound, shadowOf(app).getBoundServiceConnections().size());

        // ...which a new process would (its answer is left unrun: nothing serves it here).
        working.set(null, false);
        ReferrerProvider.INSTANCE.sendReferrerInfo(app);
        // After the reset, the call binds once more.
        assertEquals(bound + 1, shadowOf(app).getBoundServiceConnections().size());
    }
}
