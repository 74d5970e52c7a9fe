/*
 * A Handler that posts one Runnable after a delay. start first cancels any pending run, and
 * restart reuses the last delay. The no-argument Handler constructor ties it to the Looper of the
 * thread that creates it.
 */
package com.syrovia.common;

import android.os.Handler;
import android.os.Message;

public class DzTimer extends Handler {

	public DzTimer(Runnable task) {
		this.mTask = task;
	}

	public DzTimer(Runnable task, long delayMillis) {
		this.mTask = task;
		this.mDelayMillis = delayMillis;
	}

	private long mDelayMillis = 0;
	private Runnable mTask;

	public void start(long delayMillis) {
		if (mTask != null) {
			cancel();
			this.mDelayMillis = delayMillis;
			this.postDelayed(mTask, mDelayMillis);
		}
	}

	public void cancel() {
		if (mTask != null) {
			this.removeCallbacks(mTask);
		}
	}

	public void restart() {
		start(mDelayMillis);
	}

	@Override
	public void handleMessage(Message msg) {
	}
}
