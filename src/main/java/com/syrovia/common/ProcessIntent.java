/*
 * Fans one message out to every registered Handler. Each receiver is added at most once, and
 * sendBroadcast queues a message built by DzMessage.obtain for each one, all under the instance
 * lock. The int and Object overloads build the Message first, using a what of 0 when none is
 * given.
 */
package com.syrovia.common;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

public class ProcessIntent {

	protected final ArrayList<Handler> mHandlers = new ArrayList<Handler>();

	public ProcessIntent() {
	}

	public synchronized void registerReceiver(Handler handler) {
		// Null and already registered handlers are ignored, so a handler registered twice needs
		// only one unregister.
		if (handler != null && !mHandlers.contains(handler)) {
			mHandlers.add(handler);
		}
	}

	public synchronized void unregisterReceiver(Handler handler) {
		if (handler != null) {
			mHandlers.remove(handler);
		}
	}

	public synchronized void unregisterAllReceiver() {
		mHandlers.clear();
	}

	public synchronized boolean isReceiverRegistered(Handler handler) {
		return handler == null ? false : (mHandlers.contains(handler) ? true : false);
	}

	public synchronized boolean sendBroadcast(Message msg) {
		// Returns false when no receiver is registered; true only means a message was sent to each
		// one, whatever sendMessage returned.
		if (mHandlers.size() > 0) {
			for (Handler handler : mHandlers) {
				handler.sendMessage(DzMessage.obtain(msg));
			}
			return true;
		} else {
			return false;
		}
	}

	public boolean sendBroadcast(int what) {
		return sendBroadcast(Message.obtain(null, what));
	}

	public boolean sendBroadcast(Object obj) {
		return sendBroadcast(Message.obtain(null, 0, 0, 0, obj));
	}

	public boolean sendBroadcast(int what, Object obj) {
		return sendBroadcast(Message.obtain(null, what, 0, 0, obj));
	}

	public boolean sendBroadcast(int what, int arg1) {
		return sendBroadcast(Message.obtain(null, what, arg1, 0));
	}

	public boolean sendBroadcast(int what, int arg1, int arg2) {
		return sendBroadcast(Message.obtain(null, what, arg1, arg2));
	}

	public boolean sendBroadcast(int what, int arg1, int arg2, Object obj) {
		return sendBroadcast(Message.obtain(null, what, arg1, arg2, obj));
	}

	@Override
	public String toString() {
		return "ProcessIntent [mHandlers=" + mHandlers + "]";
	}
}
