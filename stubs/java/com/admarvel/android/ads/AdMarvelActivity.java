/*
 * Stand-in for the AdMarvel SDK's ad screen (not to be had here): a plain interstitial that tells
 * its listener it is shown, and that it closed when Close is pressed or after a few seconds.
 */
package com.admarvel.android.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows a fixed label and a Close button instead of the AdMarvel SDK's ad content. It reports
 * launch and display at once, closes itself after five seconds, and calls onCloseInterstitialAd
 * only once.
 */
public class AdMarvelActivity extends Activity {

    private AdMarvelInterstitialAds ads;
    private final Handler handler = new Handler();
    private final Runnable close = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ads = AdMarvelInterstitialAds.displaying;
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(Color.rgb(0x00, 0x69, 0x5C));
        TextView label = new TextView(this);
        label.setText("AdMarvel ad");
        label.setTextColor(Color.WHITE);
        label.setTextSize(24);
        layout.addView(label);
        Button button = new Button(this);
        button.setText("Close");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        layout.addView(button);
        setContentView(layout);
        if (ads != null && ads.listener != null) {
            ads.listener.onAdmarvelActivityLaunched(this, ads);
            ads.listener.onInterstitialDisplayed(ads);
        }
        handler.postDelayed(close, 5000);
    }

    @Override
    public void finish() {
        handler.removeCallbacks(close);
        super.finish();
        if (ads != null && ads.listener != null) {
            AdMarvelInterstitialAds closed = ads;
            ads = null;
            closed.listener.onCloseInterstitialAd(closed);
        }
    }
}
