/*
 * Lists the app's window roots by reading hidden framework state through reflection, and wraps
 * each root in a ViewInfo that records its view, context, Activity and title. getWindowManager
 * finds the window manager object and getViewInfos reads its mRoots field. The other methods
 * filter or scan that list: by Activity class, simple class name or title, from the end for the
 * active Activity, or from the start for the main one. backToMainActivity uses the same order to
 * finish every Activity after the first. Each query rebuilds the list, so results reflect the
 * roots at the time of the call.
 */
package com.syrovia.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.syrovia.common.DzClass;
import com.syrovia.common.DzLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

@SuppressLint("DefaultLocale")
public abstract class DzWindow {
	public static final DzLog Log = DzLog.getLog("DzWindow");

	public static class ViewInfo {
		public final Object mRoot;
		public final boolean mAppVisible;
		public final View mView;
		public final Context mContext;
		public final Activity mActivity;
		public final CharSequence mTitle;

		/**
		 * Reads the root's mAppVisible and mView fields by reflection. The context comes from the
		 * first child of a non-empty ViewGroup root, otherwise from the root view. mActivity is
		 * whatever DzContext.getActivity resolves from that context, and mTitle is null when
		 * mActivity is null.
		 */
		public ViewInfo(Object root) throws ClassCastException {
			mRoot = root;
			mAppVisible = DzClass.getFieldBoolean(mRoot, "mAppVisible");
			mView = (View) DzClass.getFieldObject(mRoot, "mView");
			View child = null;
			if (mView instanceof ViewGroup) {
				child = ((ViewGroup) mView).getChildAt(0);
			}
			if (child == null) {
				child = mView;
			}
			mContext = child.getContext();
			mActivity = DzContext.getActivity(mContext);
			mTitle = mActivity == null ? null : mActivity.getTitle();
		}

		public int getTaskId() {
			// Roots without an Activity report task id 0.
			return mActivity == null ? 0 : mActivity.getTaskId();
		}

		@Override
		public String toString() {
			return String.format("ViewInfo.%s [TaskId=%d, mTitle=%s, mAppVisible=%s]", //
					mContext == null ? null : mContext.getClass().getSimpleName(), getTaskId(), mTitle, mAppVisible);
		}
	}

	public static Object getWindowManager() {
		boolean IS_API_GT_12_V17 = false;
		Class<?> clazzWindowManagerGlobal = null;
		Object windowManager = null;

		try {
			// If android.view.WindowManagerGlobal exists, its static getInstance() is used;
			// otherwise the static getDefault() of android.view.WindowManagerImpl is used. Each
			// reflection failure is logged and returns null.
			clazzWindowManagerGlobal = Class.forName("android.view.WindowManagerGlobal");
			IS_API_GT_12_V17 = true;
			Log.d("DzWindow.getWindowManager() with android.view.WindowManagerGlobal");
		} catch (ClassNotFoundException e) {
			Log.d("DzWindow.getWindowManager() without android.view.WindowManagerGlobal");
		}
		if (IS_API_GT_12_V17) {
			// WindowManagerGlobal 可用
			Method method = DzClass.getMethod(clazzWindowManagerGlobal, "getInstance", null);
			if (method == null) {
				Log.e("DzWindow.getWindowManager() failed for getInstance failed.");
				return null;
			}
			try {
				windowManager = method.invoke(null);
			} catch (IllegalArgumentException e) {
				Log.e("DzWindow.getWindowManager() failed for getInstance failed for IllegalArgumentException.");
				return null;
			} catch (IllegalAccessException e) {
				Log.e("DzWindow.getWindowManager() failed for getInstance failed for IllegalAccessException.");
				return null;
			} catch (InvocationTargetException e) {
				Log.e("DzWindow.getWindowManager() failed for getInstance failed for InvocationTargetException.");
				return null;
			}
		} else {
			// 退回到 WindowManagerImpl
			Class<?> clazzWindowManagerImpl = null;
			try {
				clazzWindowManagerImpl = Class.forName("android.view.WindowManagerImpl");
			} catch (ClassNotFoundException e) {
				Log.e("DzWindow.getWindowManager() failed for android.view.WindowManagerImpl class not found.");
				return null;
			}
			Method method = DzClass.getMethod(clazzWindowManagerImpl, "getDefault", null);
			if (method == null) {
				Log.e("DzWindow.getWindowManager() failed for getDefault failed.");
				return null;
			}
			try {
				windowManager = method.invoke(null);
			} catch (IllegalArgumentException e) {
				Log.e("DzWindow.getWindowManager() failed for getDefault failed for IllegalArgumentException.");
				return null;
			} catch (IllegalAccessException e) {
				Log.e("DzWindow.getWindowManager() failed for getDefault failed for IllegalAccessException.");
				return null;
			} catch (InvocationTargetException e) {
				Log.e("DzWindow.getWindowManager() failed for getDefault failed for InvocationTargetException.");
				return null;
			}
		}
		// A null result is logged but still returned, so callers must check it.
		if (windowManager == null) {
			Log.e("DzWindow.getWindowManager() failed for return value is null.");
		}
		return windowManager;
	}

	public static ArrayList<ViewInfo> getViewInfos() {
		Object windowManager = getWindowManager();
		if (windowManager == null) {
			return null;
		}
		ArrayList<ViewInfo> infos = new ArrayList<ViewInfo>();
		try {
			Object rootsObj = DzClass.getFieldObject(windowManager, "mRoots");
			if (rootsObj != null) {
				// An Iterable mRoots has each element wrapped. Anything else is cast to Object[]
				// and iterated the same way.
				if (rootsObj instanceof Iterable) {
					Iterable<?> root_v17 = (Iterable<?>) rootsObj;
					for (Object root : root_v17) {
						try {
							ViewInfo viewInfo = new ViewInfo(root);
							infos.add(viewInfo);
						} catch (Throwable ex) {
							Log.w("", "DzWindow.getViewInfos() new ViewInfo(%s) failed.", root);
						}
					}
				} else {
					Object[] root_v12 = (Object[]) rootsObj;
					for (Object root : root_v12) {
						try {
							ViewInfo viewInfo = new ViewInfo(root);
							infos.add(viewInfo);
						} catch (Throwable ex) {
							Log.w("", "DzWindow.getViewInfos() new ViewInfo(%s) failed.", root);
						}
					}
				}
			}
		} catch (ClassCastException ex) {
			Log.e("", "DzWindow.getViewInfos() failed for %s", ex.toString());
			infos = null;
		} catch (Throwable ex) {
			Log.e("", "DzWindow.getViewInfos() failed for %s", ex.toString());
			infos = null;
		}
		return infos;
	}

	public static int getViewCount() {
		return getViewCount(true);
	}

	public static int getViewCount(boolean validActivity) {
		ArrayList<ViewInfo> infos = getViewInfos();
		if (infos == null) {
			return 0;
		}
		int count = 0;
		for (ViewInfo info : infos) {
			// With validActivity true, roots without an Activity are not counted. A failed listing
			// counts as 0.
			if (validActivity && info.mActivity == null) {
				continue;
			}
			count++;
		}
		return count;
	}

	public static ArrayList<ViewInfo> getViewInfos(Class<?> cls) {
		if (cls == null) {
			return null;
		}
		ArrayList<ViewInfo> allInfos = getViewInfos();
		if (allInfos == null) {
			return null;
		}
		ArrayList<ViewInfo> infos = new ArrayList<ViewInfo>();
		for (ViewInfo info : allInfos) {
			// Compares the exact runtime class, so subclasses of cls are not included.
			if (info.mActivity == null || info.mActivity.getClass() != cls) {
				continue;
			}
			infos.add(info);
		}
		return infos;
	}

	public static ArrayList<ViewInfo> getViewInfos(String clsName) {
		if (TextUtils.isEmpty(clsName)) {
			return null;
		}
		// A name containing a dot is loaded as a fully qualified class and matched exactly. A name
		// without a dot is compared to each Activity's simple class name, so "MainActivity"
		// matches that name in any package.
		if (clsName.indexOf('.') >= 0) {
			ArrayList<ViewInfo> infos = null;
			try {
				Class<?> cls = Class.forName(clsName);
				infos = getViewInfos(cls);
			} catch (ClassNotFoundException ex) {
				Log.e("", "DzWindow.getViewInfos(%s) failed for %s", clsName, ex.toString());
			}
			return infos;
		}
		ArrayList<ViewInfo> allInfos = getViewInfos();
		if (allInfos == null) {
			return null;
		}
		ArrayList<ViewInfo> infos = new ArrayList<ViewInfo>();
		for (ViewInfo info : allInfos) {
			if (info.mActivity == null || !clsName.equals(info.mActivity.getClass().getSimpleName())) {
				continue;
			}
			infos.add(info);
		}
		return infos;
	}

	public static ArrayList<ViewInfo> getViewInfosByTitle(String title) {
		// An empty title returns every root unfiltered, including those without an Activity.
		// Otherwise titles are compared case-insensitively.
		if (TextUtils.isEmpty(title)) {
			return getViewInfos();
		}
		ArrayList<ViewInfo> allInfos = getViewInfos();
		if (allInfos == null) {
			return null;
		}
		ArrayList<ViewInfo> infos = new ArrayList<ViewInfo>();
		for (ViewInfo info : allInfos) {
			if (info.mActivity == null || info.mTitle == null || !title.equalsIgnoreCase(info.mTitle.toString())) {
				continue;
			}
			infos.add(info);
		}
		return infos;
	}

	public static ViewInfo getActiveViewInfo() {
		ArrayList<ViewInfo> infos = getViewInfos();
		if (infos == null || infos.size() <= 0) {
			return null;
		}
		// Scans from the end of the root list and returns the last root that has an Activity.
		for (int i = infos.size() - 1; i >= 0; i--) {
			ViewInfo info = infos.get(i);
			if (info.mActivity != null) {
				return info;
			}
		}
		return null;
	}

	public static Activity getActiveActivity() {
		ViewInfo viewInfo = getActiveViewInfo();
		return viewInfo != null ? viewInfo.mActivity : null;
	}

	public static ViewInfo getMainViewInfo() {
		ArrayList<ViewInfo> infos = getViewInfos();
		if (infos == null || infos.size() <= 0) {
			return null;
		}
		// Scans from the start and returns the first root that has an Activity, the counterpart of
		// getActiveViewInfo.
		for (int i = 0; i < infos.size(); i++) {
			ViewInfo info = infos.get(i);
			if (info.mActivity != null) {
				return info;
			}
		}
		return null;
	}

	public static Activity getMainActivity() {
		ViewInfo viewInfo = getMainViewInfo();
		return viewInfo != null ? viewInfo.mActivity : null;
	}

	public static int backToMainActivity() {
		ArrayList<ViewInfo> infos = getViewInfos();
		if (infos == null || infos.size() <= 0) {
			return 0;
		}
		int mainIndex = -1;
		int i;
		for (i = 0; i < infos.size(); i++) {
			ViewInfo info = infos.get(i);
			if (info.mActivity != null) {
				mainIndex = i;
				break;
			}
		}
		if (mainIndex < 0) {
			return 0;
		}
		int ret = 0;
		// Walks back from the end to just after the first Activity root, finishing each Activity
		// and counting it. For example, roots [A, root without Activity, B, C] finish C, then B,
		// and return 2. A failed finish is printed but still counted.
		for (i = infos.size() - 1; i > mainIndex; i--) {
			ViewInfo info = infos.get(i);
			if (info.mActivity != null) {
				try {
					info.mActivity.finish();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				ret++;
			}
		}
		return ret;
	}

	public static Activity getActivity(Class<?> cls) {
		ArrayList<ViewInfo> infos = getViewInfos(cls);
		if (infos == null || infos.size() <= 0) {
			return null;
		}
		// Returns the last matching root in list order, matching the scan direction of
		// getActiveViewInfo.
		return infos.get(infos.size() - 1).mActivity;
	}

	public static Activity getActivity(String clsName) {
		ArrayList<ViewInfo> infos = getViewInfos(clsName);
		if (infos == null || infos.size() <= 0) {
			return null;
		}
		return infos.get(infos.size() - 1).mActivity;
	}

	public static Activity getActivityByTitle(String title) {
		ArrayList<ViewInfo> infos = getViewInfosByTitle(title);
		if (infos == null || infos.size() <= 0) {
			return null;
		}
		// With an empty title the list holds all roots, so the last one may lack an Activity and
		// the result can be null.
		return infos.get(infos.size() - 1).mActivity;
	}
}
