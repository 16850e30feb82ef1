/*
 * Shows a web page with a progress indicator, loading the "url" argument when present or a default
 * privacy policy page otherwise. Inside MainActivity it replaces the shared toolbar title and
 * restores it on destroy, unless isTabSelected was set to true by then.
 */
package com.ixtetia.booster.main.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ixtetia.booster.main.activity.MainActivity;
import com.ixtetia.booster.main.utils.LogDebug;
import com.ixtetia.booster.main.view.WebViewLoader;
import com.ixtetia.pro.R;
import com.zl.reik.dilatingdotsprogressbar.DilatingDotsProgressBar;

public class PrivacyFragment extends Fragment {

    TextView tv_toolbar;
    String prev_text;
    View viewRoot;
    WebView webView;
    /**
     * Public, so the host can set it; onViewCreated resets it to false, and onDestroy reads it to
     * decide whether to restore the toolbar title.
     */
    public Boolean isTabSelected = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is inflated once and reused when the fragment's view is recreated.
        if (viewRoot == null)
            viewRoot = inflater.inflate(R.layout.fragment_privacy, container, false);
        return viewRoot;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LogDebug.Log("PrivacyFragment");
        isTabSelected = false;

        if (getActivity() instanceof MainActivity) {
            tv_toolbar = getActivity().findViewById(R.id.tv_toolbar);

            // Saved before overwriting so onDestroy can put the title back.
            prev_text = tv_toolbar.getText() + "";
            tv_toolbar.setText(R.string.privacy_police);
        }

        view.findViewById(R.id.bt_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        final DilatingDotsProgressBar progress = viewRoot.findViewById(R.id.progress);
        progress.showNow();
        webView = view.findViewById(R.id.webView);
        String url = "https://sites.google.com/view/booster-pro-privacy-policy";
        Bundle arguments = getArguments();
        // An argument URL replaces the default only when it is non-null.
        if (arguments != null && arguments.getString("url") != null)
            url = arguments.getString("url");
        // The spinner stays until WebViewLoader invokes this callback.
        new WebViewLoader(webView, url, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                progress.hide();
                return true;
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The title is restored only when no tab selection took over and a toolbar was found in
        // MainActivity.
        if (!isTabSelected)
        if (tv_toolbar != null)
            tv_toolbar.setText(prev_text);
    }
}
