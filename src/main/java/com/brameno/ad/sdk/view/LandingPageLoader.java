/*
 * Runnable that, when run, reads the "url" string extra of the given intent, trims surrounding
 * whitespace and loads it into the PlayerView's web view.
 */
package com.brameno.ad.sdk.view;

import android.content.Intent;

public final class LandingPageLoader implements Runnable {
    final PlayerView playerView;
    final Intent intent;

    public LandingPageLoader(PlayerView playerView, Intent intent) {
        this.playerView = playerView;
        this.intent = intent;
    }

    @Override
    public void run() {
        String url = intent.getStringExtra("url");
        playerView.webView.loadUrl(url.trim());
    }
}
