package com.prisavik.android.app.quickcontact.task;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * Runs tasks one after another on a single worker thread and hands their results to the main
 * thread. One instance is shared until release().
 */
public final class ContactManager {

	private static ContactManager instance;

	private final HandlerThread worker;
	private final Handler workerHandler;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	/** Raised by cancelAll, so a task running at that moment delivers nothing. */
	private volatile int generation;

	private ContactManager() {
		worker = new HandlerThread("ContactManager");
		worker.start();
		workerHandler = new Handler(worker.getLooper());
	}

	public static synchronized ContactManager getInstance() {
		if (instance == null) {
			instance = new ContactManager();
		}
		return instance;
	}

	/**
	 * Queues listener.runTask(param) on the worker; its result goes to onTaskFinished on the main
	 * thread.
	 */
	public final void execute(final ContentListener listener, final Object param) {
		final int queuedIn = generation;
		workerHandler.post(new Runnable() {
			@Override
			public void run() {
				final Object result = listener.runTask(param);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (queuedIn == generation) {
							listener.onTaskFinished(result, param);
						}
					}
				});
			}
		});
	}

	/**
	 * Drops the tasks not yet run and the results not yet delivered.
	 */
	public final void cancelAll() {
		generation++;
		workerHandler.removeCallbacksAndMessages(null);
		mainHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Stops the worker and drops the shared instance; the next getInstance makes a new one.
	 */
	public final void release() {
		cancelAll();
		worker.quit();
		synchronized (ContactManager.class) {
			if (instance == this) {
				instance = null;
			}
		}
	}
}
