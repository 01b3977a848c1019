/*
 * Stand-in for the Tremor Video SDK's ad player (not to be had here): a plain ad screen that closes
 * by itself after a few seconds, or on Close, with RESULT_OK.
 */
package com.tremorvideo.sdk.android.videoad;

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
 * Unlike the Tremor Video SDK's player, it plays no video. It shows a label and a Close button,
 * and after five seconds or on Close it reports adComplete(true, 0) and finishes with RESULT_OK.
 */
public class TremorAdActivity extends Activity {

    private final Handler handler = new Handler();
    private final Runnable close = new Runnable() {
        @Override
        public void run() {
            if (TremorVideo.listener != null) {
                TremorVideo.listener.adComplete(true, 0);
            }
            setResult(RESULT_OK);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(Color.rgb(0x6A, 0x1B, 0x9A));
        TextView label = new TextView(this);
        label.setText("Tremor Video ad");
        label.setTextColor(Color.WHITE);
        label.setTextSize(24);
        layout.addView(label);
        Button button = new Button(this);
        button.setText("Close");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.removeCallbacks(close);
                close.run();
            }
        });
        layout.addView(button);
        setContentView(layout);
        if (TremorVideo.listener != null) {
            TremorVideo.listener.adStart();
        }
        handler.postDelayed(close, 5000);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(close);
        super.onDestroy();
    }
}
