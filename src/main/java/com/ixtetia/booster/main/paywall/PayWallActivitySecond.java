/*
 * Shows the same two-page paywall carousel as the first paywall, switching pages every seven
 * seconds, with subscribe and cancel buttons. Cancel simply finishes this activity: no
 * interstitial is shown, and no subscription listener is registered, so the screen stays open
 * after a purchase until the user leaves. Subscribe starts the "noads" purchase through
 * SubscriptionProvider. MyApp's foreground flag follows onResume and onPause.
 */
package com.ixtetia.booster.main.paywall;

import android.content.AsyncQueryHandler;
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
import com.ixtetia.booster.main.utils.Helper;
import com.ixtetia.pro.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class PayWallActivitySecond extends AppCompatActivity {
    /**
     * Swapped for a new Timer on each page selection and cancelled in onDestroy.
     */
    Timer timer = new Timer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paywall);

        final ArrayList<View>  pages = new ArrayList<>();
        pages.add(getLayoutInflater().inflate(R.layout.item_pager_remove_ads, null));
        View v1 =getLayoutInflater().inflate(R.layout.item_pager_remove_ads, null);
        ((ImageView)v1.findViewById(R.id.iv)).setImageResource(R.drawable.ic_question);
        ((TextView)v1.findViewById(R.id.tv)).setText(R.string.priority_user_support);

        pages.add(v1);
        final ViewGroup pager_indicator = findViewById(R.id.pager_indicator);
        final ViewPager viewPager = findViewById(R.id.viewPager);
        // Created on the UI thread, so Timer-thread messages are processed where the pager can be
        // changed. Each message toggles between page 0 and page 1.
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
                // Clears every dot, then marks the selected one. There must be an indicator child
                // for every page index.
                for (int j = 0; j < pager_indicator.getChildCount(); j++) {
                    pager_indicator.getChildAt(j).setSelected(false);
                }
                pager_indicator.getChildAt(position).setSelected(true);
                // Cancelling and recreating the timer restarts the seven-second wait each time a
                // page becomes selected.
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
        // Going to 1 and then to 0 triggers onPageSelected for page 0, which marks the first dot
        // and schedules the first switch.
        viewPager.setCurrentItem(1);
        viewPager.setCurrentItem(0);

        findViewById(R.id.bt_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to whatever screen opened this one.
                finish();
            }
        });
        TextView tv_free_period_info = findViewById(R.id.tv_free_period_info);
        // The monthly price is inserted into the layout's own text, which serves as the format
        // pattern.
        tv_free_period_info.setText(String.format(tv_free_period_info.getText().toString(), SubscriptionProvider.getInstance().PRICE_MONTH));
        findViewById(R.id.bt_subscribe).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SubscriptionProvider.getInstance().startSubscription(PayWallActivitySecond.this,"noads");
            }
        });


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
        // Prevents the pending auto-advance from firing after destruction.
        timer.cancel();
    }
}
