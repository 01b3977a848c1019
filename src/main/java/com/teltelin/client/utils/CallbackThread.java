package com.teltelin.client.utils;

/**
 * A worker thread that runs runThis and then exactly one of onTaskComplete or onTaskFailed, both on
 * the worker thread. Built on NotifierThread, which reports a failure and then a completion with
 * false: the failure is passed on and that completion is not.
 */
public abstract class CallbackThread extends NotifierThread implements ThreadCallbackListener {

	private boolean failureReported = false;

	public CallbackThread() {
		addListener(this);
	}

	public abstract void runThis();

	public abstract void onTaskComplete();

	public abstract void onTaskFailed();

	@Override
	public void doRun() {
		runThis();
	}

	@Override
	public void threadTaskFailed(Thread t, Exception e) {
		Lg.e("CallbackThread", "Task failed - " + e);
		failureReported = true;
		onTaskFailed();
	}

	@Override
	public void threadCompleted(Thread t, boolean success) {
		if (success) {
			onTaskComplete();
		} else if (!failureReported) {
			onTaskFailed();
		}
	}
}
