/*
 * Shows a discounted yearly offer with a countdown that closes the screen 24 hours after
 * first_start_pay_wall_time. Prices arrive asynchronously from
 * SubscriptionProvider.querySkuDetails and fill the discount and struck-through previous price. A
 * Timer ticks every second and posts to a UI-thread handler, which recomputes the remaining time
 * and updates the hour, minute and second fields. Cancel, or the countdown running out, finishes
 * the activity and removes its task.
 */
package com.ixtetia.booster.main.paywall;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixtetia.booster.main.Constants;
import com.ixtetia.booster.main.MyApp;
import com.ixtetia.booster.main.SubscriptionProvider;
import com.ixtetia.booster.main.utils.Helper;
import com.ixtetia.pro.R;

import java.util.Currency;
import java.util.Timer;
import java.util.TimerTask;

public class PayWallActivityStock extends AppCompatActivity {
    public AppCompatActivity activity;
    /**
     * The only product this screen sells; subscribe always purchases it.
     */
    String SKU = "noads_year_discount";
    SubscriptionProvider subscriptionProvider;
    Timer timer = new Timer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_paywall_stock);

        bt_cancel = findViewById(R.id.bt_cancel);
        tv_price_stock = findViewById(R.id.tv_price_stock);
        tv_prev_price = findViewById(R.id.tv_prev_price);

        Helper.setStrikeThru(tv_prev_price);
        bt_subscribe = findViewById(R.id.bt_subscribe);
        tv_subscription_info = findViewById(R.id.tv_subscription_info);
       tv_hour = findViewById(R.id.tv_hour);
       tv_minutes = findViewById(R.id.tv_minutes);
       tv_seconds = findViewById(R.id.tv_seconds);





        subscriptionProvider = SubscriptionProvider.getInstance();
        // The previous price is three times the discount amount, rounded. For example, 9.99
        // becomes 29.97, shown as 30 followed by the currency symbol. If no currency code is known
        // yet, that field is left unchanged.
        subscriptionProvider.querySkuDetails(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                tv_price_stock.setText(subscriptionProvider.PRICE_YEAR_DISCOUNT);
                float prev = 3* subscriptionProvider.PRICE_AMOUNT_YEAR_DISCOUNT;
                if(subscriptionProvider.PRICE_CURRENCY_CODE != null) {
                    tv_prev_price.setText(Math.round(prev) + " " + Currency.getInstance(subscriptionProvider.PRICE_CURRENCY_CODE).getSymbol());
                }
                return true;
            }
        });

        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finishAndRemoveTask();
            }
        });

        tv_subscription_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.privacyUrl) ));
            }
        });

        bt_subscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                subscriptionProvider.startSubscription(activity,SKU);
            }
        });


        // Runs at once and then every 1000 ms. The handler field is initialised while onCreate
        // builds the task on the UI thread, so label updates happen there and not on the Timer
        // thread.
        timer.schedule(new TimerTask() {
            Handler handler = new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    long lastTime = Constants.appData.first_start_pay_wall_time;
                    // Remaining time is 86,400,000 ms minus the time elapsed since the paywall was
                    // first shown. For example, if it was shown one hour ago, 82,800,000 ms
                    // remain. If the start time is 0, the elapsed time is huge and the screen
                    // closes on the first tick.
                    long timer = 24 *60* 60*1000l;
                    long currentTime = System.currentTimeMillis();
                    long dTime = (currentTime - lastTime);
                    timer = timer - dTime;
                    if(timer <= 0){
                        // The outer field is named explicitly because the local variable timer
                        // shadows it.
                        PayWallActivityStock.this.timer.cancel();
                        finishAndRemoveTask();
                        return;
                    }


                    // The string is split on colons and fields 1 to 3 are taken as hours, minutes
                    // and seconds. Field 0 is not shown.
                    String s = Helper.getDaysHoursMinutesSeconds(timer);
                        String[] array = s.split(":");
                        tv_hour.setText(array[1]);
                    tv_minutes.setText(array[2]);
                    tv_seconds.setText(array[3]);




                }
            };

            @Override
            public void run() {
                handler.sendEmptyMessage(0);
            }
        },0,1000);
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
        // Stops the one-second ticks, so the handler no longer updates views of a destroyed
        // activity.
        timer.cancel();
    }

    private View bt_cancel ;
    private TextView tv_price_stock ;
    private TextView tv_prev_price ;
    private Button bt_subscribe ;
    private TextView tv_subscription_info ;

    private TextView tv_hour ;
    private TextView tv_minutes ;
    private TextView tv_seconds ;
}
