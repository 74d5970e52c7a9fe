/*
 * Base for menu items. Each subclass builds its row in initView, and getView binds the item to
 * that row through a view tag. The row's attach and detach callbacks then keep mView pointing at
 * the row while it is in a window. refreshView gathers requests from all items in one static map
 * and rebinds them all in a single posted task. Clicks on inner views are passed to an enclosing
 * AbsListView as item clicks.
 */
package com.syrovia.view.menu;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;

import com.syrovia.view.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class ItemBase implements View.OnClickListener {

	public final Object beginIcon;
	public final Object itemName;

	protected Object itemTag;

	public ItemBase(Object beginIcon, Object itemName) {
		this.beginIcon = beginIcon;
		this.itemName = itemName;
		this.itemTag = null;
	}

	public ItemBase(Object beginIcon, Object itemName, Object itemTag) {
		this.beginIcon = beginIcon;
		this.itemName = itemName;
		this.itemTag = itemTag;
	}

	protected Object getShownName() {
		return itemName;
	}

	/**
	 * Set only while the bound row is attached and cleared on detach, so it is null for items that
	 * are not on screen.
	 */
	protected View mView = null;

	public View getView() {
		return mView;
	}

	public View getChild(int id) {
		final View view = getView();
		return view == null ? null : view.findViewById(id);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final View view = initView(convertView, parent);
		if (view == null) {
			return null;
		}
		// Only newly built rows get the listener. A reused convertView got it on its first bind,
		// and adding it again would fire the callbacks twice. The listener reads the tag when it
		// fires, so it follows whichever item is bound at that moment.
		if (view != convertView) {
			view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {

				@Override
				public void onViewAttachedToWindow(View v) {
					Object tag = v.getTag(R.string.dzview_setTagKey_itemBase);
					if (tag instanceof ItemBase) {
						((ItemBase) tag).onAttachedToWindow(v);
					}
				}

				@Override
				public void onViewDetachedFromWindow(View v) {
					Object tag = v.getTag(R.string.dzview_setTagKey_itemBase);
					if (tag instanceof ItemBase) {
						((ItemBase) tag).onDetachedFromWindow(v);
					}
				}
			});
		}

		Object oldItem = view.getTag(R.string.dzview_setTagKey_itemBase);
		// When a recycled row passes to another item, the previous owner that still points at it
		// is detached, so its mView no longer refers to a row that shows something else.
		if (oldItem instanceof ItemBase && oldItem != this && ((ItemBase) oldItem).mView == view) {
			((ItemBase) oldItem).onDetachedFromWindow(view);
		}
		view.setTag(R.string.dzview_setTagKey_itemBase, this);
		// A non-null window token means the row is already attached, so no attach callback will
		// come for this bind; the item is attached by hand.
		if (view.getWindowToken() != null) {
			onAttachedToWindow(view);
		}

		if (isClickable()) {
			view.setOnClickListener(this);
		}

		return view;
	}

	public View getView(ViewGroup parent) {
		if (parent != null) {
			return getView(0, null, parent);
		}
		return null;
	}

	public View getViewAndAdd(ViewGroup parent) {
		View view = getView(parent);
		if (view != null) {
			parent.addView(view);
		}
		return view;
	}

	public boolean refreshView() {
		View view = getView();
		if (view != null) {
			synchronized (sNeedRefreshViews) {
				// Only the first request on an empty map posts a task; later ones just join the
				// map until it runs. Example: three items that refresh at once make one post and
				// three rebinds.
				if (sNeedRefreshViews.isEmpty()) {
					sNeedRefreshViews.put(ItemBase.this, true);
					view.postDelayed(new Runnable() {

						@Override
						public void run() {

							List<ItemBase> items = new ArrayList<ItemBase>();
							synchronized (sNeedRefreshViews) {
								// The keys are copied and the map cleared under the lock, and the
								// rebinds run outside it, so a rebind that calls refreshView does
								// not hold the lock.
								items.addAll(sNeedRefreshViews.keySet());
								sNeedRefreshViews.clear();
							}

							for (ItemBase item : items) {
								// getView() is null for an item whose row was detached by then,
								// and refreshView(View) then returns false.
								item.refreshView(item.getView());
							}
						}
					}, 1);
				} else {
					sNeedRefreshViews.put(ItemBase.this, true);
				}
			}
			return true;
		}
		return false;
	}

	public boolean refreshView(View view) {
		if (view != null) {
			ViewParent parent = view.getParent();
			if (parent instanceof ViewGroup) {
				// The existing row is rebound as convertView; tags, listeners and mView are not
				// touched.
				return initView(view, (ViewGroup) parent) != null;
			}
		}
		return false;
	}

	protected boolean isClickable() {
		return true;
	}

	protected boolean isEnabled() {
		return true;
	}

	protected abstract View initView(View convertView, ViewGroup parent);

	@Override
	public void onClick(View v) {
		// Only clicks from an inner view are forwarded, passed as an item click at the row's
		// position in the list; a click on the row itself or on an unbound item does nothing here.
		if (v != mView && mView != null && mView.getParent() instanceof AbsListView) {
			AbsListView lv = (AbsListView) mView.getParent();
			int position = lv.getPositionForView(mView);
			long itemid = lv.getItemIdAtPosition(position);
			lv.performItemClick(v, position, itemid);
		}
	}

	public Object getTag() {
		return itemTag;
	}

	public boolean setTag(Object tag) {
		// Tags are compared by identity, and onTagChanged runs only on a real change.
		if (itemTag != tag) {
			Object oldTag = itemTag;
			itemTag = tag;
			onTagChanged(oldTag, tag);
			return true;
		}
		return false;
	}

	protected void onTagChanged(Object oldTag, Object newTag) {}

	protected void onAttachedToWindow(View v) {
		mView = v;
	}

	protected void onDetachedFromWindow(View v) {
		mView = null;
	}

	public static ItemBase getData(View view) {
		return view == null ? null : (ItemBase) view.getTag(R.string.dzview_setTagKey_itemBase);
	}

	/**
	 * Shared by all items and guarded by its own monitor; the Boolean values are never read, so
	 * the map works as a set.
	 */
	protected static final HashMap<ItemBase, Boolean> sNeedRefreshViews = new HashMap<ItemBase, Boolean>();

}
