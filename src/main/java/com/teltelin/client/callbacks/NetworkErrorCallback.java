/*
 * Single-method callback carrying one boolean about network loss.
 */
package com.teltelin.client.callbacks;

public interface NetworkErrorCallback
{
    void onNetworkLost(boolean isLost);
}
