/*
 * Callback pair reporting when loading for a numbered fragment starts and finishes.
 */
package com.teltelin.client.utils;

public interface FragmentDataLoadCompleteListener {
    void onFragmentLoadComplete(int num);
    void onFragmentLoadStart(int num);
}
