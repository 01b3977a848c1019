package com.brameno.ad.sdk.view;

import android.view.View;

import com.brameno.ad.sdk.BrameNoVideoAdActivity;

final class CloseClickListener implements View.OnClickListener {
    final PlayerView playerView;

    CloseClickListener(PlayerView playerView) {
        this.playerView = playerView;
    }

    @Override
    public void onClick(View v) {
        // The hosting context must be a BrameNoVideoAdActivity, or the cast throws. The null
        // check covers only a missing context.
        BrameNoVideoAdActivity activity = ((BrameNoVideoAdActivity) playerView.getContext());
        if (activity != null) {
            // The web view is torn down before the activity handles back.
            playerView.destroyWebView();
            activity.onBackPressed();
        }
    }
}
