/*
 * Shows a two-page paywall carousel that switches pages every seven seconds, with a subscribe
 * button and a cancel button. Cancel shows an interstitial from the static adMobHelper when one is
 * loaded, and otherwise opens the main screen. Closing that ad, or the provider reporting a
 * subscription, also opens the main screen. adMobHelper must be assigned before onCreate runs,
 * because onCreate registers the ad listener on it. MyApp's foreground flag is set on resume and
 * cleared on pause.
 */
package com.ixtetia.booster.main.paywall;

import android.content.AsyncQueryHandler;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.ixtetia.booster.main.MyApp;
import com.ixtetia.booster.main.SubscriptionProvider;
import com.ixtetia.booster.main.activity.MainActivity;
import com.ixtetia.booster.main.utils.AdMobHelper;
import com.ixtetia.booster.main.utils.HasSubscriptionLIstener;
import com.ixtetia.booster.main.utils.Helper;
import com.ixtetia.pro.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class PayWallActivity extends AppCompatActivity {
    /**
     * Replaced on every page selection and cancelled in onDestroy, so at most one auto-advance is
     * pending.
     */
    Timer timer = new Timer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paywall);

        final ArrayList<View>  pages = new ArrayList<>();
        // The first page keeps the layout as inflated; the second page swaps in a different icon
        // and text.
        pages.add(getLayoutInflater().inflate(R.layout.item_pager_remove_ads, null));
        View v1 =getLayoutInflater().inflate(R.layout.item_pager_remove_ads, null);
        ((ImageView)v1.findViewById(R.id.iv)).setImageResource(R.drawable.ic_question);
        ((TextView)v1.findViewById(R.id.tv)).setText(R.string.priority_user_support);

        pages.add(v1);
        final ViewGroup pager_indicator = findViewById(R.id.pager_indicator);
        final ViewPager viewPager = findViewById(R.id.viewPager);
        // Built on the UI thread, so messages sent from the Timer thread are handled there, where
        // the pager may be touched. Each message flips between page 0 and page 1, which makes the
        // carousel alternate.
        final Handler handler = new AsyncQueryHandler(getContentResolver()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if(viewPager.getCurrentItem() == 0){
                    viewPager.setCurrentItem(1);
                }else{
                    viewPager.setCurrentItem(0);
                }
            }
        };
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only the dot at the selected position stays marked, so the indicator needs at
                // least one child per page.
                for (int j = 0; j < pager_indicator.getChildCount(); j++) {
                    pager_indicator.getChildAt(j).setSelected(false);
                }
                pager_indicator.getChildAt(position).setSelected(true);
                // A cancelled Timer cannot schedule again, so a new one is made. This restarts the
                // 7000 ms wait after each swipe, whether manual or automatic.
                timer.cancel();
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(0);
                    }
                },7000);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPager.setAdapter(Helper.createPagerAdapter(pages));
        // Moving to 1 and then back to 0 makes onPageSelected fire for page 0, which marks the
        // first dot and starts the first timer. Selecting the already-current page would not
        // dispatch the listener.
        viewPager.setCurrentItem(1);
        viewPager.setCurrentItem(0);


        adMobHelper.setOnAdListener(new AdMobHelper.MyAdListener() {


            @Override
            public void onAdLoaded() {

            }


            @Override
            public void onAdClosed() {
                openMain();
            }
        });


        findViewById(R.id.bt_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(adMobHelper.isLoadedInterstitialAd()){
                    adMobHelper.showInterstitialAd();
                }else{
                    openMain();
                }
            }
        });
        TextView tv_free_period_info = findViewById(R.id.tv_free_period_info);
        // The layout text is used as a format string, and the monthly price fills its placeholder.
        tv_free_period_info.setText(String.format(tv_free_period_info.getText().toString(), SubscriptionProvider.getInstance().PRICE_MONTH));
        findViewById(R.id.bt_subscribe).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SubscriptionProvider.getInstance().startSubscription(PayWallActivity.this,"noads");
            }
        });
        // Once a subscription is reported, the paywall is skipped and the main screen opens.
        SubscriptionProvider.setHasSubscriptionLIstener(new HasSubscriptionLIstener() {
            @Override
            public void hasSubscription() {
                openMain();
            }
        });
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is added because the intent is started with the application context.
     * TYPE_SCAN is -1. This activity is not finished here.
     */
    private void openMain() {
        Intent i = new Intent(getApplicationContext(),MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("TYPE_SCAN",-1);
        startActivity(i);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((MyApp)getApplicationContext()).setIsAppRunningForeground(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ((MyApp)getApplicationContext()).setIsAppRunningForeground(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a pending page switch from posting after the activity is gone.
        timer.cancel();
    }

    /**
     * Static, so it is shared with whatever code assigns it, and it must be non-null before
     * onCreate.
     */
    public static AdMobHelper adMobHelper ;
}
