/*
 * Static helpers for Android views: finding an Activity's root or content view, locating views on
 * screen, checking visibility up the parent chain, searching ancestors or descendants by type, and
 * setting images, text and compound icons. The content setters share one tag slot, keyed by a
 * string resource id, where each records the last value it was asked to show, so a repeated call
 * with an equal value skips reloading. getDrawable turns the loose value types the setters accept
 * into a sized Drawable. Most helpers accept a null view and return null or false instead of
 * throwing.
 */
package com.syrovia.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrovia.common.DzInteger;
import com.syrovia.common.DzLog;
import com.syrovia.common.DzString;

/**
 * Holds only static members and is abstract, so it is used through the class name and not
 * instantiated.
 */
public abstract class DzView {
	public static final DzLog Log = DzLog.getLog("DzView");

	/**
	 * Does nothing on click, but attaching it still makes the view clickable, so taps are consumed
	 * by that view instead of passing to a parent.
	 */
	public static View.OnClickListener sEmptyClickListener = new View.OnClickListener() {

		public @Override void onClick(View v) {
		}
	};

	/**
	 * 获取Activity的根View
	 * 
	 * @param a
	 * @return
	 */
	public static View getActRootView(Activity a) {
		View root = null;
		// Any failure is swallowed and yields null, for example when there is no
		// android.R.id.content view or it is not a ViewGroup. An empty content frame also yields
		// null from getChildAt(0).
		try {
			root = a == null ? null : ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		} catch (Exception e) {
		}
		return root;
	}

	/**
	 * Works like the Activity overload, but the content frame is looked up only within v's own
	 * subtree.
	 */
	public static View getActRootView(View v) {
		View root = null;
		try {
			root = v == null ? null : ((ViewGroup) v.findViewById(android.R.id.content)).getChildAt(0);
		} catch (Exception e) {
		}
		return root;
	}

	/**
	 * 返回Activity内容区域的根View
	 * 
	 * @param a
	 * @return
	 */
	public static View getContentView(Activity a) {
		View content = null;
		try {
			// Unlike getActRootView, returns the content frame itself rather than its first child.
			content = a == null ? null : (ViewGroup) a.findViewById(android.R.id.content);
		} catch (Exception e) {
		}
		return content;
	}

	public static View getContentView(View v) {
		View content = null;
		try {
			content = v == null ? null : (ViewGroup) v.findViewById(android.R.id.content);
		} catch (Exception e) {
		}
		return content;
	}

	/**
	 * 得到View在窗口范围内的坐标
	 * 
	 * @param view
	 * @return
	 */
	public static Rect getLocationInWindow(View view) {
		Rect ret = null;
		if (view != null) {
			int[] location = new int[2];
			view.getLocationInWindow(location);
			// Width and height are added to the window-relative origin. For example, location (10,
			// 20) with size 100x50 gives Rect(10, 20, 110, 70).
			ret = new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
		}
		return ret;
	}

	/**
	 * 得到View在屏幕上的位置
	 * 
	 * @param view
	 * @return
	 */
	public static Rect getGlobalVisibleRect(View view) {
		Rect ret = null;
		if (view != null) {
			ret = new Rect();
			// getGlobalVisibleRect returns false when no part of the view is visible on screen.
			// That case is reported as null rather than as an empty rectangle.
			if (!view.getGlobalVisibleRect(ret)) {
				ret = null;
			}
		}
		return ret;
	}

	/**
	 * 判断View及其所有的父View是否处于可见状态（View.getVisibility()=View.VISIBLE）
	 * 
	 * @param view
	 * @return
	 */
	public static boolean isVisible(View view) {
		boolean ret = false;
		// Walks upward from the view. Any view on the way that is not VISIBLE (INVISIBLE or GONE)
		// ends the loop with false.
		while (view != null) {
			if (view.getVisibility() != View.VISIBLE) {
				break;
			}
			ViewParent parent = view.getParent();
			if (parent instanceof View) {
				view = (View) parent;
			} else {
				// Reached at the top of the hierarchy, where the parent is null or not a View. A
				// detached view that is itself VISIBLE therefore also counts as visible.
				ret = true;
				break;
			}
		}
		return ret;
	}

	/**
	 * 在activity中查找特定ID的View
	 * 
	 * @param activity
	 * @param viewId
	 * @return
	 */
	public static View findViewById(Activity activity, int viewId) {
		View view = null;
		if (activity != null) {
			try {
				view = activity.findViewById(viewId);
			} catch (Throwable ex) {
			}
		}
		return view;
	}

	/**
	 * 在activity的布局中查找特定ID的子View
	 * 
	 * @param parent
	 * @param viewId
	 * @return
	 */
	public static View findViewById(View parent, int viewId) {
		View view = null;
		if (parent != null) {
			try {
				view = parent.findViewById(viewId);
			} catch (Throwable ex) {
			}
		}
		return view;
	}

	/**
	 * 在view的父对象中查找类型为class的对象
	 * 
	 * @param cls
	 *            仅查找类型为class的对象，如果未找到，返回null
	 * @return
	 */
	public static <V extends View> V findParent(View view, Class<V> cls) {
		if (view == null || cls == null) {
			return null;
		}

		try {
			ViewParent parent = view.getParent();
			// The starting view is not tested, only its ancestors. isAssignableFrom also accepts
			// subclasses of cls, and the nearest matching ancestor is returned.
			while (parent != null) {
				if (cls.isAssignableFrom(parent.getClass())) {
					return (V) parent;
				}
				parent = parent.getParent();
			}
		} catch (Throwable ex) {
		}
		return null;
	}

	/**
	 * 在view的父对象中查找类型为cls的对象。
	 * 如果view本身是该类型，直接返回view本身。
	 * 
	 * @param cls
	 *            仅查找类型为class的对象
	 * @return
	 */
	public static <V extends View> V findParentOrMe(View view, Class<V> cls) {
		if (view == null || cls == null) {
			return null;
		}

		// The view itself is tested first, so it wins over any matching ancestor.
		if (cls.isAssignableFrom(view.getClass())) {
			return (V) view;
		}
		return findParent(view, cls);
	}

	/**
	 * 遍历包含的子View，直到找到一个类型，且是cls的对象，如果未找到，返回null
	 * 
	 * @param root
	 * @param cls
	 * @return
	 */
	public static <V extends View> V findChild(View root, Class<V> cls) {
		return findChild(root, cls, true);
	}

	/**
	 * 遍历包含的子View，直到找到一个类型，且是cls的对象，如果未找到，返回null
	 * 
	 * @param root
	 * @param cls
	 * @param includeSubChild
	 *            是否递归遍历所有子孙View（false仅遍历直接子View）
	 * @return
	 */
	public static <V extends View> V findChild(View root, Class<V> cls, boolean includeSubChild) {
		if (root == null || cls == null) {
			return null;
		}
		// Searches depth-first in child order, testing each child before its subtree, so a match
		// deep inside an earlier child beats a later direct child. root itself is never matched
		// here; findChildOrMe adds that check.
		if (root instanceof ViewGroup) {
			ViewGroup parent = (ViewGroup) root;
			int count = parent.getChildCount();
			for (int i = 0; i < count; ++i) {
				View child = parent.getChildAt(i);
				if (child == null) {
					continue;
				}
				if (cls.isAssignableFrom(child.getClass())) {
					return (V) child;
				}
				if (includeSubChild) {
					child = findChild(child, cls, true);
					if (child != null) {
						return (V) child;
					}
				}
			}
		}
		return null;
	}

	/**
	 * 遍历包含的子View，直到找到一个类型，且是cls的对象，如果未找到，返回null。
	 * 如果root本身是该类型，则直接返回root本身。
	 * 
	 * @param root
	 * @param cls
	 * @return
	 */
	public static <V extends View> V findChildOrMe(View root, Class<V> cls) {
		return findChildOrMe(root, cls, true);
	}

	/**
	 * 遍历包含的子View，直到找到一个类型，且是cls的对象，如果未找到，返回null。
	 * 如果root本身是该类型，则直接返回root本身。
	 * 
	 * @param root
	 * @param cls
	 * @param includeSubChild
	 *            是否递归遍历所有子孙View（false仅遍历直接子View）
	 * @return
	 */
	public static <V extends View> V findChildOrMe(View root, Class<V> cls, boolean includeSubChild) {
		if (root == null || cls == null) {
			return null;
		}

		if (cls.isAssignableFrom(root.getClass())) {
			return (V) root;
		}
		return findChild(root, cls, includeSubChild);
	}

	/**
	 * 获取View的Tag对象
	 * 
	 */
	public static final Object sDummyObject = new Object();

	protected static Object getTagValue(Object value) {
		return value == null ? sDummyObject : value;
	}

	/**
	 * 从父对象中删除View对象
	 * 
	 * @param view
	 * @return
	 */
	public static boolean removeView(View view) {
		boolean ret = false;
		if (view != null) {
			ViewParent parent = view.getParent();
			if (parent instanceof ViewGroup) {
				((ViewGroup) parent).removeView(view);
				ret = true;
			}
		}
		return ret;
	}

	public static Drawable getDrawable(View view, Object image) {
		if (view == null || image == null) {
			return null;
		}
		Drawable drawable = null;
		try {
			// A DzInteger is unwrapped to its value and then treated as an Integer resource id. Id
			// 0 means no image and returns null without any lookup. Other types besides Integer,
			// Drawable and Bitmap give null.
			if (image instanceof DzInteger) {
				image = ((DzInteger) image).value;
			}
			if (image instanceof Integer) {
				int resId = (int) (Integer) image;
				if (resId == 0) {
					return null;
				}
				drawable = view.getResources().getDrawable(resId);
			} else if (image instanceof Drawable) {
				drawable = (Drawable) image;
			} else if (image instanceof Bitmap) {
				drawable = new BitmapDrawable(view.getResources(), (Bitmap) image);
			}
		} catch (Throwable ex) {
			// Failed lookups, such as an unknown resource id, are logged and yield null.
			Log.e("", "DzView.getViewDrawable(.., ..) failed for %s", ex.toString());
		}
		if (drawable != null) {
			// setCompoundDrawables draws with whatever bounds a drawable already has, so each one
			// is sized here to its minimum width and height. A Drawable passed in directly also
			// has its bounds overwritten.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		}
		return drawable;
	}

	/**
	 * 设置ImageView的内容，允许胡乱调用。
	 * 
	 * @param view
	 * @param image
	 *            支持任意类型的值，如果不是Drawable类型，需要有效的mResources，通常为当前应用资源。
	 * @return true 表示ImageView的内容为非空，否则表示为空，(当然View也可能为null)
	 */
	public static boolean setViewContent(ImageView view, Object image) {
		if (view == null) {
			return false;
		}
		Object tagValue = getTagValue(image);
		Object oldImage = view.getTag(com.syrovia.common.R.string.DzCommon_setTagKey_content);
		// If the value equals the one recorded by the previous call, nothing is reloaded. The
		// result then reflects the drawable currently shown.
		if (DzString.equals(oldImage, tagValue)) {
			return view.getDrawable() != null;
		}
		// The tag is stored before loading, so a value that fails to load is still recorded, and a
		// later call with the same value is skipped.
		view.setTag(com.syrovia.common.R.string.DzCommon_setTagKey_content, tagValue);
		Drawable drawable = getDrawable(view, image);
		view.setImageDrawable(drawable);
		return drawable != null;
	}

	/**
	 * 设置TextView的文本内容
	 * 
	 * @param view
	 * @param text
	 *            支持任意类型的值，如果不是文本类型，需要有效的mResources，通常为当前应用资源。
	 * @return true 表示TextView的内容为非空，否则表示为空，(当然View也可能为null)
	 */
	public static boolean setViewContent(TextView view, Object text) {
		if (view == null) {
			return false;
		}
		Object tagValue = getTagValue(text);
		Object oldText = view.getTag(com.syrovia.common.R.string.DzCommon_setTagKey_content);
		// A value equal to the cached tag leaves the view untouched, even if other code has
		// changed the text since.
		if (!DzString.equals(oldText, tagValue)) {
			view.setTag(com.syrovia.common.R.string.DzCommon_setTagKey_content, tagValue);
			String newText = DzResource.getString(text);
			newText = DzString.noNull(newText);
			if (!DzString.equals(view.getText(), newText)) {
				view.setText(newText);
			}
		}
		// Reports the text now in the view, whether or not this call changed it.
		return !TextUtils.isEmpty(view.getText());
	}

	/**
	 * 设置TextView的文本内容和图标。
	 * 
	 * @param view
	 * @param text
	 *            支持任意类型的值，如果不是文本类型，需要有效的mResources，通常为当前应用资源。
	 * @param drawableLeft
	 *            支持任意类型的值，如果不是Drawable类型，需要有效的mResources，通常为当前应用资源。
	 * @return true 表示TextView的内容为非空，否则表示为空，(当然View也可能为null)
	 */
	public static boolean setViewContent(TextView view, Object text, Object drawableLeft) {
		return setViewContent(view, text, drawableLeft, null, null, null);
	}

	/**
	 * 设置TextView的文本内容和图标。
	 * 
	 * @param view
	 * @param text
	 *            支持任意类型的值，如果不是文本类型，需要有效的mResources，通常为当前应用资源。
	 * @param drawableLeft,drawableTop,drawableRight,drawableBottom
	 *            支持任意类型的值，如果不是Drawable类型，需要有效的mResources，通常为当前应用资源。
	 * @return true 表示TextView的内容为非空，否则表示为空，(当然View也可能为null)
	 */
	public static boolean setViewContent(TextView view, Object text, Object drawableLeft, Object drawableTop, Object drawableRight,
			Object drawableBottom) {
		if (view == null) {
			return false;
		}
		// Text is set first because the icon setter's result also checks for non-empty text and
		// should see the new text.
		setViewContent(view, text);
		return setTextViewIcon(view, drawableLeft, drawableTop, drawableRight, drawableBottom);
	}

	/**
	 * 设置文本框的左图标
	 * 
	 * @param view
	 * @param drawableLeft
	 *            支持任意类型的值，如果不是Drawable类型，需要有效的mResources，通常为当前应用资源。
	 * @return 返回图片的图标的状态，图标为非空返回true，否则表示为空，(当然View也可能为null)
	 */
	public static boolean setTextViewIcon(TextView view, Object drawableLeft) {
		return setTextViewIcon(view, drawableLeft, null, null, null);
	}

	/**
	 * 设置文本框的左图标，上部图标，右图标和下部图标
	 * 
	 * @param view
	 * @param drawableLeft
	 *            左边图标，如果设置为0，则左边图标消失
	 * @param drawableTop
	 *            上部图标，如果设置为0，则上部图标消失
	 * @param drawableRight
	 *            右边图标，如果设置为0，则右边图标消失
	 * @param drawableBottom
	 *            下部图标，如果设置为0，则下部图标消失
	 *            支持任意类型的值，如果不是Drawable类型，需要有效的mResources，通常为当前应用资源。
	 * @return 返回图片的图标的状态，文字或者图标为非空返回true，否则表示为空，(当然View也可能为null)
	 */
	public static boolean setTextViewIcon(TextView view, Object drawableLeft, Object drawableTop, Object drawableRight,
			Object drawableBottom) {
		boolean ret = false;
		if (view != null) {
			// All four sides are replaced on every call. Any argument that is null or resolves to
			// no drawable clears that side.
			Drawable dLeft = getDrawable(view, drawableLeft);
			Drawable dTop = getDrawable(view, drawableTop);
			Drawable dRight = getDrawable(view, drawableRight);
			Drawable dBottom = getDrawable(view, drawableBottom);
			view.setCompoundDrawables(dLeft, dTop, dRight, dBottom);
			// Returns true if any icon loaded or the text is non-empty. For example, all-null
			// icons on a view showing "OK" still return true.
			ret = dLeft != null || dTop != null || dRight != null || dBottom != null //
					|| !TextUtils.isEmpty(view.getText());
		}
		return ret;
	}

	public static void setTextViewMarquee(TextView view, int times) {
		if (view != null) {
			// Marquee scrolling needs a single line. setSelected(true) starts it without the view
			// needing focus.
			view.setSingleLine(true);
			view.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			view.setMarqueeRepeatLimit(times);
			view.setSelected(true);
		}
	}

	public static void setTextViewMarquee(TextView view) {
		// -1 is the TextView repeat limit meaning the marquee repeats indefinitely.
		setTextViewMarquee(view, -1);
	}

	public static void focusToEndAsync(final EditText text) {
		if (text != null) {
			// The work is queued on the view's message queue to run 20 ms later, not on the
			// caller's stack, so it runs after work already posted.
			text.postDelayed(new Runnable() {

				public @Override void run() {
					try {
						// The field is made focusable in both modes before focus is requested, so
						// the request can succeed even if the layout declared it unfocusable. The
						// cursor is then put after the last character and the soft keyboard is
						// requested.
						text.setFocusable(true);
						text.setFocusableInTouchMode(true);
						text.requestFocus();
						text.requestFocusFromTouch();
						text.setSelection(text.getText().length());
						InputMethodManager imm = (InputMethodManager) text.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(text, 0);
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			}, 20);
		}
	}

	public static void hideSoftInput(Activity a) {
		// A null current focus is ignored by the View overload, so nothing happens.
		hideSoftInput(a.getCurrentFocus());
	}

	public static void hideSoftInput(View focus) {
		if (focus != null) {
			try {
				InputMethodManager imm = (InputMethodManager) focus.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				// The focused view's window token identifies the window whose input is hidden.
				// Errors from the service are printed and otherwise ignored.
				imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
}
