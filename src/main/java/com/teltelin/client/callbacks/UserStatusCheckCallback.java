package com.teltelin.client.callbacks;

/**
 * Callback for returning the result of a user status check
 */
public interface UserStatusCheckCallback {

    /**
     * The login flag comes with the server's reply; failures go to onUserStatusError.
     */
    void onUserStatusResponse(boolean isLoggedIn, String response);

    void onUserStatusError(String error);
    
    void updateUserData(String column);

    void onCookieSyncComplete(boolean isDone);

    void onRequestRedirectToLogin();
    
    void onLogOut(boolean isDone);
}
