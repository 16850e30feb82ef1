/*
 * Hosts the app's five screens behind a tab bar and routes every way of reaching one of them to a
 * tab. Launch intents, onNewIntent and the ACTION_START_SCAN broadcast all map a TYPE_SCAN number
 * to a tab position, and selecting a tab swaps in that tab's fragment instance. A fragment
 * lifecycle callback then hands the resumed screen its live data. onCreate also takes the
 * after-scan alert snapshots and may show the rate dialog. It posts a delayed remove-ads offer on
 * the main-looper handler, and onDestroy cancels it along with the receiver.
 */
package com.ixtetia.booster.main.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.tabs.TabLayout;
import com.ixtetia.booster.main.AfterScanState;
import com.ixtetia.booster.main.Constants;
import com.ixtetia.booster.main.MyApp;
import com.ixtetia.booster.main.RateDialog;
import com.ixtetia.booster.main.SubscriptionProvider;
import com.ixtetia.booster.main.Volume.BatterySaverFrag;
import com.ixtetia.booster.main.Volume.FragmentScanThreat;
import com.ixtetia.booster.main.Volume.NoAdsFrag;
import com.ixtetia.booster.main.Volume.PhoneBoosterFrag;
import com.ixtetia.booster.main.Volume.SearchThreatsFragment;
import com.ixtetia.booster.main.fragment.PrivacyFragment;
import com.ixtetia.booster.main.paywall.PayWallActivitySecond;
import com.ixtetia.booster.main.paywall.PayWallFragment;
import com.ixtetia.booster.main.utils.AdMobHelper;
import com.ixtetia.booster.main.utils.Helper;
import com.ixtetia.booster.main.utils.Pref;
import com.ixtetia.booster.main.utils.PreferencesProvider;
import com.ixtetia.pro.R;

/**
 * Main screen: a toolbar title, the screen container R.id.fragment and one tab per screen. The
 * TYPE_SCAN extra and the ACTION_START_SCAN broadcast select the tab of that scan type.
 */
public class MainActivity extends AppCompatActivity implements TabLayout.OnTabSelectedListener {

    /**
     * Request code passed with the overlay-permission request on first start; onActivityResult
     * only re-reads the permission when this code comes back.
     */
    private static final int RC_OVERLAY_PERMISSION = 1001;
    /**
     * Preference key holding the time in milliseconds when the remove-ads offer was last opened; a
     * missing key reads as 0.
     */
    private static final String ADS_ALERT_TIME = "adsAlertTime";

    /**
     * Built in onCreate, so it is null before the activity is created.
     */
    public AdMobHelper adMobHelper;
    /**
     * Set once in onCreate from AfterScanState and not refreshed afterwards; startScanStatus reads
     * fresh values instead.
     */
    public boolean chargerBoosterAlert;
    /**
     * True when at least Constants.threatScanningInterval has passed since the last threat scan;
     * for example, with a one-day interval, a scan 25 hours ago gives true.
     */
    public boolean threatsCleanAlert;
    public SearchThreatsFragment searchThreatsFragment = new SearchThreatsFragment();

    /**
     * One instance per tab, kept for the activity's life, so the same fragment object is handed
     * over each time its tab is picked.
     */
    PhoneBoosterFrag phoneBoosterFrag = new PhoneBoosterFrag();
    BatterySaverFrag batterySaverFrag = new BatterySaverFrag();
    FragmentScanThreat fragmentScanThreat = new FragmentScanThreat();
    PayWallFragment payWallFragment = new PayWallFragment();
    PrivacyFragment privacyFragment = new PrivacyFragment();

    TabLayout tabLayout;
    TextView tv_toolbar;
    /**
     * Main-looper handler used only for the delayed ads offer, so onDestroy can drop everything it
     * holds at once.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter registers only ACTION_START_SCAN and ACTION_OPEN_PAYWALL, so the else
            // branch handles the scan action.
            if (Constants.ACTION_OPEN_PAYWALL.equals(intent.getAction())) {
                startActivity(new Intent(MainActivity.this, PayWallActivitySecond.class));
            } else {
                // A missing TYPE_SCAN reads as 0, which tabPosition maps to the first tab.
                tabLayoutSetTabs(intent.getIntExtra("TYPE_SCAN", 0));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        adMobHelper = new AdMobHelper(this);
        // Snapshot taken at creation time.
        chargerBoosterAlert = AfterScanState.INSTANCE.isBoosterAlert();
        threatsCleanAlert = System.currentTimeMillis() - Constants.appData.lastThreatScanning
                >= Constants.threatScanningInterval;

        tv_toolbar = findViewById(R.id.tv_toolbar);
        tabLayout = findViewById(R.id.tab_layout);
        // The first tab added is selected by TabLayout at once, before the listener below exists,
        // so no onTabSelected fires for it here; openScreen makes up for that.
        tabLayout.addTab(tabLayout.newTab().setText(R.string.phone_booster));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.battery_saver));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.threats));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.title_premium));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.privacy_police));
        tabLayout.addOnTabSelectedListener(this);

        // Non-recursive, so only fragments placed directly in this activity's FragmentManager
        // reach fragmentCallbacks, not their child fragments.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(fragmentCallbacks, false);

        IntentFilter intentFilter = new IntentFilter(Constants.ACTION_START_SCAN);
        intentFilter.addAction(Constants.ACTION_OPEN_PAYWALL);
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(broadcastReceiver, intentFilter);

        // Must run after the tabs and the listener exist, since it selects a tab and relies on
        // onTabSelected.
        openScreen(getIntent());

        if (Constants.ACTION_FIRST_START.equals(getIntent().getAction())) {
            // Only the first launch from SplashActivity carries ACTION_FIRST_START, so the overlay
            // request is made once.
            Helper.Settings.requestOverlayPermission(this, RC_OVERLAY_PERMISSION);
        }
        // The dialog is offered on every creation once the rate delay has passed since the first
        // start, until the "rate" preference is true.
        if (System.currentTimeMillis() - Constants.appData.first_start_app_time >= Constants.INSTANCE.getRateDelay()
                && !PreferencesProvider.INSTANCE.getInstance().getBoolean("rate", false)) {
            RateDialog.newInstance(null).show(getSupportFragmentManager(), null);
        }
        // The offer runs once per activity instance, after getShowAdsAlertAfter milliseconds on
        // the main looper.
        handler.postDelayed(showAdsAlert, Constants.INSTANCE.getShowAdsAlertAfter());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent calls see it rather than the launch intent.
        setIntent(intent);
        openScreen(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_OVERLAY_PERMISSION) {
            // The result code is ignored; the permission is checked again, because the user may
            // have returned from settings either way. The value is saved at the next onPause.
            Constants.appData.isOverlayPermission = Helper.Settings.isOverlayPermission(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((MyApp) getApplicationContext()).setIsAppRunningForeground(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ((MyApp) getApplicationContext()).setIsAppRunningForeground(false);
        // Saves Constants.appData each time the screen leaves the foreground, which includes the
        // overlay flag from onActivityResult.
        Pref.putAppData(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a showAdsAlert that has not run yet, so no activity is started from a destroyed
        // screen.
        handler.removeCallbacksAndMessages(null);
        unregisterReceiver(broadcastReceiver);
        AfterScanState.INSTANCE.onDestroy();
    }

    /**
     * Opens the tab of the intent's TYPE_SCAN. Types without a screen here (2 CPU cooler, 3 junk
     * cleaner) and a missing type open the first tab.
     */
    private void openScreen(Intent intent) {
        // A null intent and a missing extra both give type 0, which maps to the first tab.
        int type = intent != null ? intent.getIntExtra("TYPE_SCAN", 0) : 0;
        TabLayout.Tab tab = tabLayout.getTabAt(tabPosition(type));
        // select() on an already selected tab would only reach onTabReselected, which does
        // nothing, so the handler is called directly to load the fragment and title.
        if (tab.isSelected()) onTabSelected(tab);
        else tab.select();
    }

    /**
     * Maps a scan type to a tab: 1 gives 1 (battery saver), 4 gives 2 (threats), and every other
     * value gives 0. Tabs 3 and 4 are never reached from a scan type.
     */
    private int tabPosition(int typeScan) {
        switch (typeScan) {
            case 1:
                return 1;
            case 4:
                return 2;
            default:
                return 0;
        }
    }

    /**
     * Tab position to fragment, matching the order the tabs are added in onCreate; unknown
     * positions fall back to the phone booster screen.
     */
    private Fragment tabFragment(int position) {
        switch (position) {
            case 1:
                return batterySaverFrag;
            case 2:
                return fragmentScanThreat;
            case 3:
                return payWallFragment;
            case 4:
                return privacyFragment;
            default:
                return phoneBoosterFrag;
        }
    }

    public void tabLayoutSetTabs(int type) {
        TabLayout.Tab tab = tabLayout.getTabAt(tabPosition(type));
        // Unlike openScreen, an already selected tab is not reloaded here.
        if (!tab.isSelected()) tab.select();
        Helper.setSelectedCurrentTab(tabLayout, true);
    }

    public void startScanStatus(String action, String message) {
        // Reads the four alert flags at call time rather than using the field set in onCreate.
        boolean chargerBoosterAlert = AfterScanState.INSTANCE.isBoosterAlert();
        boolean batterySaverAlert = AfterScanState.INSTANCE.isBatterySaverAlert();
        boolean cpuCoolerAlert = AfterScanState.INSTANCE.isCpuCoolerAlert();
        boolean junkCleanerAlert = AfterScanState.INSTANCE.isJunkCleanerAlert();
        Intent intent = new Intent(this, ScanStatusActivity.class);
        intent.setAction(action);
        intent.putExtra("message", message);
        intent.putExtra("chargerBoosterAlert", chargerBoosterAlert);
        intent.putExtra("batterySaverAlert", batterySaverAlert);
        intent.putExtra("cpuCoolerAlert", cpuCoolerAlert);
        intent.putExtra("junkCleanerAlert", junkCleanerAlert);
        startActivity(intent);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // The premium and privacy screens set the toolbar title themselves and put it back on close.
        if (tab.getPosition() < 3) tv_toolbar.setText(tab.getText());
        // Each selection hands over the same fragment instance kept in the fields above.
        Helper.openFragment(this, tabFragment(tab.getPosition()), false, true);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        // Another tab took over the toolbar title, so the closing screen must not restore its own.
        if (tab.getPosition() == 3) payWallFragment.isTabSelected = true;
        if (tab.getPosition() == 4) privacyFragment.isTabSelected = true;
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    /**
     * Hands the shown screen what only this activity has: the battery temperature, the demo and the
     * accent animation.
     */
    FragmentManager.FragmentLifecycleCallbacks fragmentCallbacks = new FragmentManager.FragmentLifecycleCallbacks() {
        @Override
        public void onFragmentResumed(@NonNull FragmentManager fm, @NonNull Fragment fragment) {
            if (fragment instanceof PhoneBoosterFrag) {
                // Reads the temperature from the battery data map on every resume, so the screen
                // shows a current value each time it comes back.
                int temperature = Helper.getBatteryData(MainActivity.this, null).get("temperature");
                ((PhoneBoosterFrag) fragment).setCPU_Temp(temperature);
            } else if (fragment instanceof BatterySaverFrag) {
                ((BatterySaverFrag) fragment).startDemo(1000);
            } else if (fragment instanceof FragmentScanThreat) {
                ((FragmentScanThreat) fragment).accentAnimation(true);
            }
        }
    };

    /**
     * Offers the remove-ads screen to a non-subscriber with ads on, at most once per
     * Constants.adsAlertInterval.
     */
    Runnable showAdsAlert = new Runnable() {
        @Override
        public void run() {
            // A missing key gives 0, so the first check passes the interval test: now minus 0 far
            // exceeds any interval.
            long lastAlert = PreferencesProvider.INSTANCE.getInstance().getLong(ADS_ALERT_TIME, 0);
            if (SubscriptionProvider.getInstance().hasSubscription() || !Constants.INSTANCE.getAds()
                    || System.currentTimeMillis() - lastAlert < Constants.INSTANCE.getAdsAlertInterval()) return;
            // The time is stored before the screen opens, so a later run within the interval
            // returns early even if that screen is closed at once.
            PreferencesProvider.INSTANCE.getInstance().edit().putLong(ADS_ALERT_TIME, System.currentTimeMillis()).apply();
            startActivity(new Intent(MainActivity.this, NoAdsFrag.class));
        }
    };
}
