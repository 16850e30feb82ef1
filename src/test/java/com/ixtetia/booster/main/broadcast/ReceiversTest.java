/*
 * Sends broadcasts to the app's receivers and checks what each leaves behind. Boot starts
 * ObserverService. Both alarm receivers post notification 0, which opens SplashActivity and
 * carries non-blank texts. The junk alarm stores a preference and sets a companion value. The
 * package listener shows a toast only for apps other than this one. Each broadcast is followed by
 * advance so the receiver has run before the checks.
 */
package com.ixtetia.booster.main.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.ixtetia.booster.main.AAA.AlarmBroadCastReceiver;
import com.ixtetia.booster.main.AAA.Alarm_Junk;
import com.ixtetia.booster.main.AAA.AppListener;
import com.ixtetia.booster.main.AlarmReceiver;
import com.ixtetia.booster.main.AppTest;
import com.ixtetia.booster.main.activity.SplashActivity;
import com.ixtetia.booster.main.service.ObserverService;
import com.ixtetia.booster.main.utils.PreferencesProvider;
import com.ixtetia.pro.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ReceiversTest extends AppTest {

    @Test
    public void bootStartsTheObserverService() {
        // Startup has already queued ObserverService, so the queue is cleared first; otherwise
        // that earlier start would pass the check without any boot handling.
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        advance(50);
        assertEquals(ObserverService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void alarmReceiversPostAReminderThatOpensSplash() throws Exception {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Layout and texts come from a Random seeded by the millisecond: run over several.
        for (int run = 0; run < 40; run++) {
            // Even runs use AlarmReceiver and odd runs AlarmBroadCastReceiver, 20 of each.
            Class<?> receiver = run % 2 == 0 ? AlarmReceiver.class : AlarmBroadCastReceiver.class;
            // Clearing first means notification 0 is always this run's post.
            manager.cancelAll();
            app.sendBroadcast(new Intent(app, receiver));
            advance(20);
            Notification notification = shadowOf(manager).getNotification(0);
            assertEquals(SplashActivity.class.getName(),
                    shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
            // Applying the RemoteViews inflates the custom layout so its texts can be read.
            View view = notification.contentView.apply(app, null);
            assertFalse(((TextView) view.findViewById(R.id.title)).getText().toString().trim().isEmpty());
            assertFalse(((TextView) view.findViewById(R.id.text)).getText().toString().trim().isEmpty());
            // Sleeping 3 ms moves the millisecond on, so the next run draws from a different seed.
            Thread.sleep(3);
        }
    }

    @Test
    public void junkAlarmStoresTheFlagAndPostsNeedToCheck() {
        // Resetting to false lets the later true show that the alarm set it.
        Alarm_Junk.Companion.getNeedToCheck().setValue(false);
        app.sendBroadcast(new Intent(app, Alarm_Junk.class));
        advance(50);
        assertEquals("1", PreferencesProvider.INSTANCE.getInstance().getString("junk", null));
        assertTrue(Alarm_Junk.Companion.getNeedToCheck().getValue());
    }

    private Intent packageAdded(String packageName) {
        // setClass addresses the receiver directly; the package: URI carries the name of the added
        // package.
        return new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName)).setClass(app, AppListener.class);
    }

    @Test
    public void appListenerToastsForAnotherAppOnly() {
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.notes";
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        other.applicationInfo.nonLocalizedLabel = "Notes";
        shadowOf(app.getPackageManager()).installPackage(other);

        // Robolectric's manifest filters keep only actions (no data scheme): address the receiver.
        app.sendBroadcast(packageAdded(app.getPackageName()));
        advance(50);
        // An add event for this app's own package shows no toast.
        assertEquals(0, ShadowToast.shownToastCount());
        app.sendBroadcast(packageAdded("com.example.notes"));
        advance(50);
        assertEquals(1, ShadowToast.shownToastCount());
        TextView text = ShadowToast.getLatestToast().getView().findViewById(R.id.textView1);
        // The label is joined straight onto the is_optimised_by string, with nothing in between.
        assertEquals("Notes" + app.getString(R.string.is_optimised_by), text.getText().toString());
    }
}
