/*
 * Click handler bound to a PlayerView that, on each click, steps its embedded web view forward one
 * entry in its history.
 */
package com.brameno.ad.sdk.view;

import android.view.View;

final class ForwardClickListener implements View.OnClickListener {
    final PlayerView playerView;

    ForwardClickListener(PlayerView playerView) {
        this.playerView = playerView;
    }

    @Override
    public void onClick(View v) {
        playerView.webView.goForward();
    }
}
