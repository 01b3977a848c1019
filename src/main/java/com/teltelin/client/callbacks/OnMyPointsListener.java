package com.teltelin.client.callbacks;

import com.android.volley.VolleyError;

/**
 * Callback for the result of a myPoints action
 */
public interface OnMyPointsListener {

    /**
     * Success delivers the response string; failures arrive through onActionError instead.
     */
    void onActionFinish(String result);

    void onActionError(VolleyError error);
}
