/*
 * Runs a hierarchical state machine whose state int packs up to four nesting levels, one per byte,
 * with the top byte as the outermost level. changeState sends EVENT_EXIT to each level being left,
 * innermost first, then calls onStateChange, then sends EVENT_ENTRY to each level being entered,
 * outermost first, all through the subclass's stateEvent. treatEvent offers an event to the
 * innermost active level and passes it outward until a level handles it. postEvent and the tick
 * methods queue events on a lazily created Handler that later feeds them to treatEvent.
 */
package com.syrovia.common;

import android.os.Handler;
import android.os.Message;

public abstract class MiniFsm {
	public static final DzLog Log = DzLog.getLog("MiniFsm");

	public static final int STATE_NONE = 0;
	public static final int RESULT_NOTTREATED = 0;
	public static final int RESULT_TREATED = 1;
	public static final int RESULT_PENDING = 2;
	public static final int RESULT_SUCCESS = 3;
	public static final int RESULT_FAILED = 4;

	public static final int EVENT_ENTRY = 0x7F0000F1;
	public static final int EVENT_EXIT = 0x7F0000F2;

	public static final int EVENT_TICK = 0x7F0000F3;
	public static final int EVENT_TICK0 = EVENT_TICK;
	public static final int EVENT_TICK1 = EVENT_TICK0 + 1;
	public static final int EVENT_TICK2 = EVENT_TICK0 + 2;
	public static final int EVENT_TICK3 = EVENT_TICK0 + 3;

	protected static boolean DEBUG = false;

	protected int mState = STATE_NONE;

	public final String mName;

	public int mFlag = 0;

	/**
	 * Set to 0 when idle and 1 while changeState sends exits and entries. It becomes 2 once a
	 * nested changeState call has been cached in the fields below; only the latest nested request
	 * is kept.
	 */
	protected byte mAsyncStateChange = 0;
	protected int mAsyncState, mAsyncwParam;
	protected Object mAsynclParam;

	protected Handler mThisHandler;

	public MiniFsm(String name) {
		mName = name;
	}

	public int getActiveState() {
		return mState;
	}

	public void changeState(int newState) {
		changeState(newState, 0, null);
	}

	public void changeState(int newState, int wparam) {
		changeState(newState, wparam, null);
	}

	public void changeState(int newState, Object lparam) {
		changeState(newState, 0, lparam);
	}

	public void changeState(int newState, int wparam, Object lparam) {
		if (newState == mState) return;

		if (mAsyncStateChange != 0) {
			// 状态机正在处理其它状态切换操作，我们把操作的结果缓存起来，便于之后执行。
			mAsyncStateChange = 2;
			mAsyncState = newState;
			mAsyncwParam = wparam;
			mAsynclParam = lparam;
			return;
		}

		int deleteMask = getStateMask(mState);
		int newMask = getStateMask(newState);
		int retainMask = ~0;

		// Finds the mask of the levels both states share. Example: going from 0x01020300 to
		// 0x01040000, the mask shrinks through 0xFFFFFF00 and 0xFFFF0000 to 0xFF000000, where both
		// states give 0x01000000; if even the top bytes differ, it reaches 0.
		while (retainMask != 0 && (mState & retainMask) != (newState & retainMask)) {
			retainMask <<= 8;
		}

		mAsyncStateChange = 1;
		try {
			// Exits go from the current innermost level outward and stop above the shared levels;
			// in the example, 0x01020300 and then 0x01020000 get EVENT_EXIT.
			for (int i = deleteMask; i != retainMask; i <<= 8) {
				if (DEBUG && Log.vEnabled()) Log.v(null, "%s.stateEvent(0x%08X, %s, %d, ...)", mName, mState & i, "EVENT_EXIT", wparam);

				stateEvent(mState & i, EVENT_EXIT, wparam, lparam);
			}

			onStateChange(mState, newState);
			mState = newState;

			// Starts one level inside the shared ones and widens a byte at a time up to newMask;
			// in the example only 0x01040000 is entered. Dropping the sign bit keeps a newMask of
			// 0 from matching, so STATE_NONE enters nothing.
			for (int i = (retainMask >>> 8) | 0xFF000000; (i & 0x7FFFFFFF) <= (newMask & 0x7FFFFFFF); i |= i >>> 8) {
				if (DEBUG && Log.vEnabled()) Log.v(null, "%s.stateEvent(0x%08X, %s, %d, ...)", mName, newState & i, "EVENT_ENTRY", wparam);

				stateEvent(newState & i, EVENT_ENTRY, wparam, lparam);
				if (i == newMask) break;
			}
		} catch (RuntimeException e) {
			mAsyncStateChange = 0;
			throw e;
		}

		if (mAsyncStateChange == 2) {
			mAsyncStateChange = 0;

			lparam = mAsynclParam;
			mAsynclParam = null;
			changeState(mAsyncState, mAsyncwParam, lparam);
		} else {
			mAsyncStateChange = 0;
		}
	}

	protected void onStateChange(int oldState, int newState) {
		if (DEBUG && Log.vEnabled()) Log.v(null, "%s.onStateChange(0x%08X, 0x%08X)", mName, oldState, newState);
	}

	public int treatEvent(int eventId) {
		return treatEvent(eventId, 0, null);
	}

	public int treatEvent(int eventId, int wparam) {
		return treatEvent(eventId, wparam, null);
	}

	public int treatEvent(int eventId, int wparam, Object lparam) {
		int retainMask = getStateMask(mState);
		int oldState = mState;

		// Walks outward: for 0x01020300 it asks 0x01020300, then 0x01020000, then 0x01000000, and
		// stops once the masked state is 0.
		while ((mState & retainMask) != 0) {
			int ret = RESULT_NOTTREATED;

			try {
				if (DEBUG && Log.vEnabled()) Log.v(null, "%s.stateEvent(0x%08X, 0x%08X, %d, ...)", mName, mState & retainMask, eventId, wparam);

				ret = stateEvent(mState & retainMask, eventId, wparam, lparam);
			} catch (Exception e) {
				Log.e(null, "%s.stateEvent(0x%08X, 0x%08X, %d, ...) failed for exception [%s]!", mName, mState & retainMask, eventId, wparam, e.getMessage());
			}

			if (ret != RESULT_NOTTREATED) return ret;

			if (oldState != mState) return RESULT_TREATED;

			retainMask <<= 8;
		}

		return RESULT_NOTTREATED;
	}

	public abstract int stateEvent(int state, int eventId, int wparam, Object lparam);

	public boolean postEvent(int eventId) {
		return postEvent(eventId, 0, null);
	}

	public boolean postEvent(int eventId, int wparam) {
		return postEvent(eventId, wparam, null);
	}

	public boolean postEvent(int eventId, Object lparam) {
		return postEvent(eventId, 0, lparam);
	}

	public boolean postEvent(int eventId, int wparam, Object lparam) {
		boolean ret = false;
		createHandler();

		Message msg = mThisHandler.obtainMessage(eventId, wparam, 0, lparam);
		if (msg != null) {
			msg.sendToTarget();
			ret = true;
		}

		return ret;
	}

	public boolean isStateActive(int state) {
		// True for the state and for each of its ancestors; for example, 0x01020000 is active
		// while mState is 0x01020300. STATE_NONE always counts as active.
		return state == (getStateMask(state) & mState);
	}

	public void startTick(int tickId, long ms) {
		// Each tick id has at most one message queued, and it fires once, so a repeating tick must
		// be restarted.
		stopTick(tickId);

		createHandler();

		tickId = getTickEvent(tickId);
		mThisHandler.sendEmptyMessageDelayed(tickId, ms);
	}

	public void startTick0(long ms) {
		startTick(EVENT_TICK0, ms);
	}

	public void startTick1(long ms) {
		startTick(EVENT_TICK1, ms);
	}

	public void startTick2(long ms) {
		startTick(EVENT_TICK2, ms);
	}

	public void startTick3(long ms) {
		startTick(EVENT_TICK3, ms);
	}

	public void stopTick(int tickId) {
		if (mThisHandler != null) {
			tickId = getTickEvent(tickId);
			mThisHandler.removeMessages(tickId);
		}
	}

	public void stopTick0() {
		stopTick(EVENT_TICK0);
	}

	public void stopTick1() {
		stopTick(EVENT_TICK1);
	}

	public void stopTick2() {
		stopTick(EVENT_TICK2);
	}

	public void stopTick3() {
		stopTick(EVENT_TICK3);
	}

	public boolean isTickStarted(int tickId) {
		boolean ret = false;

		if (mThisHandler != null) {
			tickId = getTickEvent(tickId);
			ret = mThisHandler.hasMessages(tickId);
		}

		return ret;
	}

	public boolean isTickStarted0() {
		return isTickStarted(EVENT_TICK0);
	}

	public boolean isTickStarted1() {
		return isTickStarted(EVENT_TICK1);
	}

	public boolean isTickStarted2() {
		return isTickStarted(EVENT_TICK2);
	}

	public boolean isTickStarted3() {
		return isTickStarted(EVENT_TICK3);
	}

	protected static int getStateMask(int state) {
		int retainMask = ~0;

		// Picks the mask of the state and the levels above it from its lowest nonzero byte:
		// 0x01020300 gives 0xFFFFFF00, and 0 gives 0.
		if ((state & 0x000000FF) != 0) retainMask = 0xFFFFFFFF;
		else if ((state & 0x0000FF00) != 0) retainMask = 0xFFFFFF00;
		else if ((state & 0x00FF0000) != 0) retainMask = 0xFFFF0000;
		else if ((state & 0xFF000000) != 0) retainMask = 0xFF000000;
		else retainMask = 0x00000000;

		return retainMask;
	}

	protected static int getTickEvent(int eventId) {
		// Ids 0 to 9 map to EVENT_TICK0 + n, so stopTick(1) and stopTick(EVENT_TICK1) remove the
		// same message.
		if (eventId >= 0 && eventId < 10) {
			eventId += EVENT_TICK0;
		}
		return eventId;
	}

	protected void createHandler() {
		// Handler(Callback) binds to the calling thread's Looper, so the first postEvent or
		// startTick fixes the thread on which events are treated.
		if (mThisHandler == null) mThisHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				treatEvent(msg.what, msg.arg1, msg.obj);
				return true;
			}
		});
	}
}
