/*
 * Thread base class whose run calls the subclass's doRun and reports the outcome to registered
 * ThreadCallbackListener objects. The copy-on-write set ignores duplicate listeners and lets
 * listeners be added or removed while a notification loop is iterating.
 */
package com.teltelin.client.utils;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public abstract class NotifierThread extends Thread {
	private Set<ThreadCallbackListener> listeners = new CopyOnWriteArraySet<ThreadCallbackListener>();

	public void addListener(final ThreadCallbackListener listener) {
		listeners.add(listener);
	}

	public void removeListener(final ThreadCallbackListener listener) {
		listeners.remove(listener);
	}

	private void notifyListenersThreadComplete(final boolean taskCompleted) {
		for (ThreadCallbackListener listener : listeners) {
			listener.threadCompleted(this, taskCompleted);
		}
	}

	private void notifyListenersTaskFailed(Exception e) {
		for (ThreadCallbackListener listener : listeners) {
			listener.threadTaskFailed(this, e);
		}
	}

	@Override
	public final void run() {
		// On an exception, threadTaskFailed fires first. Because the finally block still runs
		// after the return, threadCompleted then fires with false. An interrupted thread also
		// reports false.
		boolean isSuccess = true;
		try {
			doRun();
		} catch (final Exception e) {
			isSuccess = false;
			notifyListenersTaskFailed(e);
			return;
		} finally {
			if (isInterrupted()) {
				isSuccess = false;
			}
			notifyListenersThreadComplete(isSuccess);
		}
	}

	public abstract void doRun();

}
