/*
 * Static lookups of a Context. getActivity returns null for anything not itself an Activity.
 * getMainOrAppContext uses the main activity when DzWindow has one, otherwise the application
 * context.
 */
package com.syrovia.view;

import android.app.Activity;
import android.content.Context;

import com.syrovia.common.DzApplication;

public abstract class DzContext {
	static public Activity getActivity(Context context) {
		return !(context instanceof Activity) ? null : (Activity) context;
	}

	static public Context getActiveContext() {
		return DzWindow.getActiveActivity();
	}

	static public Context getMainContext() {
		return DzWindow.getMainActivity();
	}

	static public Context getApplicationContext() {
		return DzApplication.getContext();
	}

	static public Context getMainOrAppContext() {
		Context context = getMainContext();
		if (context == null)
			context = getApplicationContext();
		return context;
	}
}
