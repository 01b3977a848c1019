/*
 * Callback for the end of video and ad steps, showing or hiding the progress wheel, and dismissing
 * the user pop-up; each event has its own method.
 */
package com.teltelin.client.callbacks;

public interface OnCompleteListener
{
    public void onVideoComplete(boolean isDone, int amount, long postId);

    public void onAdComplete();

    public void onAdRejectByUser();

    public void onAdMarvelComplete();

    public void onRhythmAdFail();

    public void showProgressWheel(boolean show);

    /**
     * Perform actions after pop-up dismissed
     * @param isDone
     */
    public void onUserMessageComplete(boolean isDone);
}
