package com.teltelin.client.callbacks;

import com.teltelin.client.dao.VideoStatus;

/**
 * Both methods pass a VideoStatus together with a text message describing the check or request
 * outcome.
 */
public interface VideoStatusCallback
{
    /**
     * Callback for when the video status has been checked
     * @param status
     * @param errorMsg
     */
    void onVideoStatusCheck(VideoStatus status, String errorMsg);

    /**
     * Callback for when the response to a video request is received
     * @param result
     * @param message
     */
    void onVideoRequestResponseReceived(VideoStatus result, String message);
}
