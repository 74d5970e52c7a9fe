/*
 * Keeps at most one toast on screen through the shared sToast and sOwner fields, which are guarded
 * by the class lock. Every overload ends in show(Toast, Object). That method hides the previous
 * toast, records the new one with its owner, centers its text and starts a CheckHideRunnable on
 * the main handler. The runnable polls the toast's view until it disappears, then clears the
 * shared fields, so hide(owner) can tell whether that owner's toast is still current.
 */
package com.syrovia.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.syrovia.view.DzContext;
import com.syrovia.view.DzHandler;
import com.syrovia.view.DzView;

@SuppressLint("ShowToast")
public class DzToast {
	public static final DzLog Log = DzLog.getLog("DzCommon");

	protected static Toast sToast = null;
	/**
	 * Compared by identity: hide(owner) cancels only a toast shown with this same object, while a
	 * null owner matches any toast.
	 */
	protected static Object sOwner = null;

	public static Toast show(Toast toast) {
		return show(toast, null);
	}

	public static Toast show(int nResId) {
		return show(DzContext.getApplicationContext(), nResId);
	}

	public static Toast show(int nResId, int nDuration) {
		return show(DzContext.getApplicationContext(), nResId, nDuration);
	}

	public static Toast show(CharSequence text) {
		return show(DzContext.getApplicationContext(), text);
	}

	public static Toast show(CharSequence text, int duration) {
		return show(DzContext.getApplicationContext(), text, duration);
	}

	public static Toast show(Context context, int nResId) {
		return show(context, nResId, Toast.LENGTH_LONG, null);
	}

	public static Toast show(Context context, int nResId, int nDuration) {
		return show(context, nResId, nDuration, null);
	}

	public static Toast show(Context context, int nResId, int nDuration, Object owner) {
		Toast ret = null;
		try {
			// A missing string id is logged, and the method returns null instead of throwing.
			CharSequence msg = context.getResources().getString(nResId);
			ret = show(context, msg, nDuration, owner);
		} catch (Resources.NotFoundException e) {
			Log.e("", "DzToast.show(.., %d) failed for %s", nResId, e.toString());
		}

		return ret;
	}

	public static Toast show(Context context, CharSequence msg) {
		return show(context, msg, Toast.LENGTH_LONG);
	}

	public static Toast show(Context context, CharSequence msg, int duration) {
		return show(context, msg, duration, null);
	}

	public static Toast show(Toast toast, Object owner) {
		Toast ret = null;
		if (toast == null) return ret;

		ret = toast;

		synchronized (DzToast.class) {
			// Hides the previous toast whatever its owner, so a new show always replaces it.
			hide();

			sToast = toast;
			sOwner = owner;

			TextView textView = DzView.findChildOrMe(ret.getView(), TextView.class);
			if (textView != null) textView.setGravity(Gravity.CENTER);

			ret.show();
			// The first check runs after one second, then every 200 ms; the 51st check, about 11
			// seconds after show, cancels the toast.
			DzHandler.getMainHandler().postDelayed(new CheckHideRunnable(toast), 1000);
		}

		return ret;
	}

	public static Toast show(Context context, CharSequence msg, int duration, Object owner) {
		return show(Toast.makeText(context, msg, duration), owner);
	}

	public static boolean hide() {
		return hide(null);
	}

	public static boolean hide(Object owner) {
		Toast toast;
		synchronized (DzToast.class) {
			if (sToast == null) return false;

			if (owner != null && owner != sOwner) return false;

			toast = sToast;
			sToast = null;
			sOwner = null;
		}

		// Cancel runs on the main thread; from any other thread it is posted, so the toast may
		// still be visible when true is returned.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			toast.cancel();
		} else {
			DzHandler.getMainHandler().post(new Runnable() {
				@Override
				public void run() {
					toast.cancel();
				}
			});
		}

		return true;
	}

	public static void cancel() {
		hide();
	}

	static class CheckHideRunnable implements Runnable {
		final Toast mToast;
		/**
		 * The toast counts as gone only on a shown-to-hidden change between two checks, so a view
		 * that has not been displayed yet is not taken as hidden.
		 */
		boolean reachShown = false;
		int checkCounter = 0;

		public CheckHideRunnable(Toast toast) {
			this.mToast = toast;
		}

		@Override
		public void run() {
			synchronized (DzToast.class) {
				// A replaced toast is cancelled and its polling stops; a null view only stops
				// polling and leaves the shared fields set.
				if( mToast != sToast || mToast.getView() == null )
				{
					if (mToast != sToast) mToast.cancel(); // Cancel a replaced toast.
					return;
				}
				
				boolean shown = mToast.getView().isShown();
				if (++checkCounter > 50) {
					mToast.cancel();
					sToast = null;
					sOwner = null;
					Log.w("Toast checking timeout.");
					return;
				}

				if (reachShown && !shown) {
					sToast = null;
					sOwner = null;
					Log.v("Toast is hided.");
					return;
				}
				reachShown = shown;

				DzHandler.getMainHandler().postDelayed(this, 200);
			}
		}
	}
}
