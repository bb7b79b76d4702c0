package com.skt.wifiagent;

import android.os.Handler;

/**
 * One-shot timer that sends an empty message to a handler when it runs out. Arming it again
 * restarts it; cancelling an unarmed timer does nothing.
 */
public class EventTimer {
	private final Handler mHandler;
	private final int mWhat;
	private final Runnable mFire;

	public EventTimer(Handler handler, int what) {
		mHandler = handler;
		mWhat = what;
		mFire = new Runnable() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(mWhat);
			}
		};
	}

	public synchronized void setTimer(long ms) {
		mHandler.removeCallbacks(mFire);
		mHandler.postDelayed(mFire, ms);
	}

	public synchronized void cancelTimer() {
		mHandler.removeCallbacks(mFire);
	}
}
