/*
 * Reports how many of four optimizations are complete, using four boolean alert extras, and offers
 * one button per optimization. Pressing a button broadcasts ACTION_START_SCAN with a TYPE_SCAN
 * code and closes the screen. The "SearchThreats" action replaces the progress line with the
 * intent's message extra. The app's foreground flag is set on resume and cleared on pause, and
 * computing the progress also starts a native ad load.
 */
package com.ixtetia.booster.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixtetia.booster.main.Constants;
import com.ixtetia.booster.main.MyApp;
import com.ixtetia.booster.main.utils.AdMobHelper;
import com.ixtetia.pro.R;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.zl.reik.dilatingdotsprogressbar.DilatingDotsProgressBar;

public class ScanStatusActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * True means that optimization still has an alert; an absent extra reads as false, meaning
     * done.
     */
    Boolean chargerBoosterAlert;
    Boolean batterySaverAlert;
    Boolean cpuCoolerAlert;
    Boolean junkCleanerAlert;
    View layout_button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_status);


        findViewById(R.id.bt_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();

            }
        });
        final TextView tv_message = findViewById(R.id.tv_message);
        layout_button = findViewById(R.id.layout_button);

        final Intent intent = getIntent();
        final String action = intent.getAction();

        chargerBoosterAlert = intent.getBooleanExtra("chargerBoosterAlert", false);
        batterySaverAlert = intent.getBooleanExtra("batterySaverAlert", false);
        cpuCoolerAlert = intent.getBooleanExtra("cpuCoolerAlert", false);
        junkCleanerAlert = intent.getBooleanExtra("junkCleanerAlert", false);



        // getProgress also hides tv_alert and starts the ad load, so it needs the layout set
        // above.
        tv_message.setText(getProgress());

        Button bt_cool_down = findViewById(R.id.bt_cool_down);
        Button bt_speed_up = findViewById(R.id.bt_speed_up);
        Button bt_junk_cleaner = findViewById(R.id.bt_junk_cleaner);
        Button bt_optimize = findViewById(R.id.bt_optimize);

        bt_cool_down.setOnClickListener(this);
        bt_speed_up.setOnClickListener(this);
        bt_junk_cleaner.setOnClickListener(this);
        bt_optimize.setOnClickListener(this);

        // Selected state is the inverse of the alert, so a selected button marks a finished
        // optimization.
        bt_cool_down.setSelected(!cpuCoolerAlert);
        bt_speed_up.setSelected(!chargerBoosterAlert);
        bt_junk_cleaner.setSelected(!junkCleanerAlert);
        bt_optimize.setSelected(!batterySaverAlert);

        // The null check is needed because a switch on a null String throws; without an action the
        // progress text stays.
        if (action != null)
        switch (action){
            case "SearchThreats": {
                tv_message.setText(intent.getStringExtra("message"));
                break;
            }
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
    }

    @Override
    public void onClick(View view) {
        // TYPE_SCAN codes: cool down 2, speed up 0, junk cleaner 3, optimize 1. A click from any
        // other view sends the broadcast without the extra.
        Intent intent = new Intent(Constants.ACTION_START_SCAN);

        switch (view.getId()) {
            case R.id.bt_cool_down:
                intent.putExtra("TYPE_SCAN", 2);
                break;
            case R.id.bt_speed_up:
                intent.putExtra("TYPE_SCAN", 0);
                break;
            case R.id.bt_junk_cleaner:
                intent.putExtra("TYPE_SCAN", 3);
                break;
            case R.id.bt_optimize:
                intent.putExtra("TYPE_SCAN", 1);
                break;
        }
        sendBroadcast(intent);
        finish();
    }

    /**
     * Starts at 4 and subtracts one per alert. Two alerts give "2/4 " followed by the completed
     * text, and tv_alert stays visible; only zero alerts hide it.
     */
    private String getProgress() {

        int number = 4;
        if (chargerBoosterAlert)
            number--;
        if (batterySaverAlert)
            number--;
        if (cpuCoolerAlert)
            number--;
        if (junkCleanerAlert)
            number--;

        if (number == 4)
            findViewById(R.id.tv_alert).setVisibility(View.INVISIBLE);
        loadAdView();

        return number + "/4 " + getString(R.string.optimization_are_completed);
    }

    /**
     * Shows the ad container with a spinner that hides once AdMobHelper reports the ad as loaded;
     * closing the ad does nothing here.
     */
    private void loadAdView(){
        findViewById(R.id.banner_parent).setVisibility(View.VISIBLE);
        final DilatingDotsProgressBar progress = findViewById(R.id.progress);
        progress.show();
        final UnifiedNativeAdView adView = findViewById(R.id.adUnifiedNative);
        new AdMobHelper(this, adView, getString(R.string.nativeAd_key), new AdMobHelper.MyAdListener() {
            @Override
            public void onAdLoaded() {
                progress.hide();
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

}
