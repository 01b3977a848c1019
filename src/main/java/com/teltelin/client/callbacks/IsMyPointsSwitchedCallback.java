package com.teltelin.client.callbacks;

import com.android.volley.VolleyError;

/**
 * Callback to use if is myPoints has been switched
 */
public interface IsMyPointsSwitchedCallback {

    /**
     * Reports the switch outcome or a Volley error, and asks to start the app.
     */
    boolean onSwitchFinish(boolean isSwitch);

    boolean onSwitchError(VolleyError error);

    void goStartApp(boolean isSwitch);
}
