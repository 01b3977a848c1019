package com.teltelin.client.callbacks;

/**
 * Callback for returning the result of a user status check
 */
public interface UserStatusCheckCallback {

    /**
     * The login flag comes with the user type; failures go to onUserStatusError.
     */
    void onUserStatusResponse(boolean isLoggedIn, String userType);

    void onUserStatusError(String error);
    
    void updateUserData(String column);

    void onCookieSyncComplete(boolean isDone);

    void onRequestRedirectToLogin();
    
    void onLogOut(boolean isDone);
}
