/*
 * Chooses what follows the launcher screen and keeps the timestamps the later offers are measured
 * from. The first-start time is written and saved in onCreate before anything else. The choice
 * then waits for the splash delay and for the remote-config answer. openNext opens either the
 * paywall or the main screen, may stack the stock offer above it, and then closes the splash.
 * Constants.appData is the shared state: MainActivity's rate dialog reads the same
 * first_start_app_time.
 */
package com.ixtetia.booster.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.ixtetia.booster.main.Constants;
import com.ixtetia.booster.main.SubscriptionProvider;
import com.ixtetia.booster.main.model.AppData;
import com.ixtetia.booster.main.paywall.PayWallActivity;
import com.ixtetia.booster.main.paywall.PayWallActivityStock;
import com.ixtetia.booster.main.utils.AdMobHelper;
import com.ixtetia.booster.main.utils.ConfigProvider;
import com.ixtetia.booster.main.utils.Pref;
import com.ixtetia.booster.main.utils.ReferrerProvider;
import com.ixtetia.pro.R;

import kotlin.Unit;

/**
 * Launcher: records the first start, then after Constants.splashDelay opens the paywall when remote
 * config asks for it and there is no subscription, else the main screen. The stock offer opens on
 * top while it runs.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Read before first_start_app_time is written below; the delayed lambda uses this copy.
        final boolean firstStart = Constants.appData.isFirstStart();
        if (firstStart) {
            Constants.appData.first_start_app_time = System.currentTimeMillis();
            // Saved at once, so the first-start time is kept even if the app stops before any
            // later save.
            Pref.putAppData(this);
        }
        ReferrerProvider.INSTANCE.sendReferrerInfo(this);
        // Static helper set here so the paywall has one ready when it opens.
        PayWallActivity.adMobHelper = new AdMobHelper(this);

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // The callback is a Kotlin function, so it must return Unit.INSTANCE.
                ConfigProvider.INSTANCE.needShowPaywall(needPaywall -> {
                    openNext(firstStart, needPaywall);
                    return Unit.INSTANCE;
                });
            }
        }, Constants.INSTANCE.getSplashDelay());
    }

    /**
     * firstStart only reaches the main-screen intent; a paywall opened on first start gets no
     * first-start action.
     */
    private void openNext(boolean firstStart, boolean needPaywall) {
        boolean subscribed = SubscriptionProvider.getInstance().hasSubscription();
        if (needPaywall && !subscribed) {
            startActivity(new Intent(this, PayWallActivity.class));
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            if (firstStart) intent.setAction(Constants.ACTION_FIRST_START);
            startActivity(intent);
        }

        AppData appData = Constants.appData;
        long now = System.currentTimeMillis();
        // The stock window opens once showPayWallStockFirstStart has passed since the first start.
        // A zero first_start_pay_wall_time means the window has not begun, so the first qualifying
        // launch stamps it and saves it.
        if (!subscribed && now - appData.first_start_app_time >= Constants.showPayWallStockFirstStart) {
            if (appData.first_start_pay_wall_time == 0) {
                appData.first_start_pay_wall_time = now;
                Pref.putAppData(this);
            }
            // The offer shows only while less than showPayWallStockTime has passed since that
            // stamp; for example, with a two-day window stamped on day 3, it appears through day 5
            // and never again.
            if (now - appData.first_start_pay_wall_time < Constants.showPayWallStockTime) {
                // Started after the paywall or main screen, so it opens on top of it.
                startActivity(new Intent(this, PayWallActivityStock.class));
            }
        }
        // Closes the splash, so Back from the next screen does not return here.
        finish();
    }
}
