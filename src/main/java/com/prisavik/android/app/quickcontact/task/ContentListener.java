package com.prisavik.android.app.quickcontact.task;

/**
 * A task that {@link ContactManager} runs: the work off the UI thread, then its result on it.
 */
public interface ContentListener {

	/**
	 * Runs on the worker thread; param is the one given to execute.
	 */
	Object runTask(Object param);

	/**
	 * Runs on the UI thread with what runTask returned.
	 */
	void onTaskFinished(Object result, Object param);
}
