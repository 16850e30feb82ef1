/*
 * Premium tab shown inside MainActivity. It sets the toolbar title on view creation and restores
 * the old title on destroy, unless isTabSelected is true. Monthly and yearly prices are loaded
 * asynchronously into the SelectSubscription view. The user's choice there switches the product
 * that the subscribe button starts, and the default is the monthly "noads".
 */
package com.ixtetia.booster.main.paywall;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixtetia.booster.main.Constants;
import com.ixtetia.booster.main.SubscriptionProvider;
import com.ixtetia.booster.main.activity.MainActivity;
import com.ixtetia.booster.main.view.SelectSubscription;
import com.ixtetia.pro.R;

public class PayWallFragment extends Fragment{
    SelectSubscription selectSubscription;
    SubscriptionProvider subscriptionProvider;
    String SKU = "noads";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is cached and returned again on later calls, so it is reused when the
        // fragment's view is recreated.
        if(viewRoot == null){
            viewRoot = inflater.inflate(R.layout.fargment_paywall, null);


        }
        return viewRoot;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Assumes the host activity is MainActivity and that its layout has tv_toolbar. The
        // current title is saved first so that onDestroy can restore it.
        tv_toolbar = (((MainActivity)getActivity())).findViewById(R.id.tv_toolbar);
        prev_text =  tv_toolbar.getText()+ "";
        tv_toolbar.setText(R.string.title_premium);
        isTabSelected = false ;
        selectSubscription = view.findViewById(R.id.selectPrice);

        subscriptionProvider = SubscriptionProvider.getInstance();

        // Fills in both prices once the provider's SKU query calls back.
        subscriptionProvider.querySkuDetails(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                selectSubscription.setPrice(subscriptionProvider.PRICE_MONTH
                        ,subscriptionProvider.PRICE_YEAR);
                return true;
            }
        });

        selectSubscription.setItemClickListener(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {

                // A message with what 1 selects monthly and 2 selects yearly. Any other value
                // leaves the current SKU unchanged.
                switch (message.what){
                    case 1:{
                        SKU = "noads";
                        break;
                    }
                    case 2:{
                        SKU = "noads_year";
                        break;
                    }
                }
                return true;
            }
        });

        view.findViewById(R.id.tv_subscription_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.privacyUrl) ));
            }
        });
        view.findViewById(R.id.bt_subscribe).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                subscriptionProvider.startSubscription(getActivity(),SKU);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The title is restored only while isTabSelected is false. Setting it to true from outside
        // keeps the title that is showing.
        if(!isTabSelected)
            tv_toolbar.setText(prev_text);
    }

    String prev_text  ;
    TextView tv_toolbar ;
    View viewRoot;
    public Boolean isTabSelected = false;
}
