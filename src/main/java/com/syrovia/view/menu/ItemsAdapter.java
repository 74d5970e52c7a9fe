/*
 * Serves a list of ItemBase rows to an Android list view, and each item builds its own row view.
 * prepareItemType gives each concrete item class a view type number. It runs on construction, on
 * setItemList and before each notify call, so code that changes the list must notify to keep the
 * types in step. Null entries are allowed: they count as rows, are disabled and share one view
 * type keyed by null.
 */
package com.syrovia.view.menu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ItemsAdapter extends BaseAdapter
{
	public ItemsAdapter() {
		mItemList = new ArrayList<ItemBase>();
		prepareItemType();
	}

	/**
	 * The given list is kept by reference, not copied, so later changes to it show in the adapter.
	 */
	public ItemsAdapter(List<ItemBase> itemList) {
		mItemList = itemList == null ? new ArrayList<ItemBase>() : itemList;
		prepareItemType();
	}

	/**
	 * Elements that are neither null nor ItemBase are dropped, while nulls are kept as rows.
	 */
	public <T> ItemsAdapter(Iterable<T> itemList) {
		mItemList = new ArrayList<ItemBase>();
		if (itemList != null) {
			for (T t : itemList) {
				if (t == null) {
					mItemList.add(null);
				} else if (t instanceof ItemBase) {
					mItemList.add((ItemBase) t);
				}
			}
		}
		prepareItemType();
	}

	/**
	 * Compares tags with == rather than equals and skips null entries; returns the first matching
	 * index, or -1.
	 */
	public static int findByTag(List<ItemBase> items, Object tag) {
		int i = 0;
		for (ItemBase item : items) {
			if (item != null && item.getTag() == tag)
				return i;
			i++;
		}
		return -1;
	}

	public int findByTag(Object tag) {
		return findByTag(mItemList, tag);
	}

	public void setItemList(List<ItemBase> itemList) {
		this.mItemList = itemList == null ? new ArrayList<ItemBase>() : itemList;
		prepareItemType();
	}

	/**
	 * The builder's adapter wraps the builder's own list, so this adapter ends up sharing that
	 * list with the builder.
	 */
	public void setItemList(ItemsBuilder builder) {
		setItemList(builder.getAdapter());
	}

	public void setItemList(ItemsAdapter adapter) {
		setItemList(adapter.getItemList());
	}

	/**
	 * Returning false makes the list view call isEnabled for each position.
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	/**
	 * Matches itemName with equals, or a null name for a null argument; the first match wins.
	 */
	public ItemBase findItem(Object itemName) {
		if (itemName == null) {
			for (ItemBase ib : mItemList) {
				if (ib != null && ib.itemName == null)
					return ib;
			}
		} else {
			for (ItemBase ib : mItemList) {
				if (ib != null && itemName.equals(ib.itemName))
					return ib;
			}
		}
		return null;
	}

	/**
	 * Matches the exact runtime class only, so subclasses of clazz are not found; a null clazz
	 * throws IllegalArgumentException.
	 */
	@SuppressWarnings("unchecked")
	public <T extends ItemBase> T findItem(Class<T> clazz) {
		if (clazz == null)
			throw new IllegalArgumentException();
		for (ItemBase ib : mItemList) {
			if (ib != null) {
				Class<?> cls = ib.getClass();
				if (clazz == cls) {
					return (T) ib;
				}
			}
		}
		return null;
	}

	public List<ItemBase> getItemList() {
		return mItemList;
	}

	@Override
	public int getCount() {
		return mItemList.size();
	}

	@Override
	public Object getItem(int position) {
		return mItemList.get(position);
	}

	/**
	 * IDs start at 1, so position 0 has ID 1.
	 */
	@Override
	public long getItemId(int position) {
		return position + 1;
	}

	@Override
	public boolean isEnabled(int position) {
		ItemBase ib = mItemList.get(position);
		return ib == null ? false : ib.isEnabled();
	}

	@Override
	public int getViewTypeCount() {
		// Must be at least 1. Only the first value is used by the ListView, so it is kept once
		// read, and rows of item classes added later are not recycled.
		if (mViewTypeCount == 0)
			mViewTypeCount = Math.max(1, mItemType.size());
		return mViewTypeCount;
	}

	/**
	 * Example: for [header, switch, null, switch], prepareItemType gives header 0, switch 1 and
	 * null 2, so position 3 is type 1. A type at or above the cached count becomes -1, the adapter
	 * value for rows the list view does not recycle.
	 */
	@Override
	public int getItemViewType(int position) {
		Object item = getItem(position);
		Class<?> clazz = item == null ? null : item.getClass();
		Integer type = mItemType.get(clazz);
		return type != null && (mViewTypeCount == 0 || type < mViewTypeCount) ? type : -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemBase ib = mItemList.get(position);
		return ib == null ? null : ib.getView(position, convertView, parent);
	}

	@Override
	public void notifyDataSetChanged() {
		prepareItemType();
		super.notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetInvalidated() {
		prepareItemType();
		super.notifyDataSetInvalidated();
	}

	/**
	 * Numbers classes in order of first appearance, so the types run from 0 to n-1 with no gaps;
	 * reordering the list can change a class's number.
	 */
	public void prepareItemType() {
		mItemType = new HashMap<Class<?>, Integer>();
		for (ItemBase ib : mItemList) {
			Class<?> clazz = ib == null ? null : ib.getClass();
			if (!mItemType.containsKey(clazz))
				mItemType.put(clazz, mItemType.size());
		}
	}

	protected List<ItemBase> mItemList;
	protected Map<Class<?>, Integer> mItemType;
	/**
	 * Zero until getViewTypeCount first runs, then fixed.
	 */
	private int mViewTypeCount;
}
