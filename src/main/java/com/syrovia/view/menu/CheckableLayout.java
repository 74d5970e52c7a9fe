/*
 * Puts any content (another menu item or a plain View) into an inflated checkable row, as child 0
 * of the row's inner LinearLayout, and reuses a recycled row when one is offered. Static helpers
 * turn arbitrary objects into items and build an ItemsAdapter that groups items, splitting the
 * groups at the ListSeperator sentinel.
 */
package com.syrovia.view.menu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.syrovia.view.DzCheckableLayout;
import com.syrovia.view.R;

public abstract class CheckableLayout extends CheckableBase {

	public static class CheckableItem extends CheckableLayout {

		public CheckableItem(ItemBase item) {
			super(null, item);
		}

		public CheckableItem(Object beginIcon, ItemBase item) {
			super(beginIcon, item);
		}

		@Override
		protected View initContent(View convertView, ViewGroup parent) {
			// Hands the old content to the wrapped item's initView, so that item can reuse it.
			ItemBase item = (ItemBase) itemName;
			return item.initView(convertView, parent);
		}

	}

	public static class CheckableView extends CheckableLayout {

		public CheckableView(View view) {
			super(null, view);
		}

		public CheckableView(Object beginIcon, View view) {
			super(beginIcon, view);
		}

		@Override
		protected View initContent(View convertView, ViewGroup parent) {
			// Always returns the same View; initView takes it out of any earlier parent before
			// adding it.
			return (View) itemName;
		}

	}

	/**
	 * A sentinel item that is neither clickable nor enabled; buildCheckable keeps it and
	 * buildAdapter splits groups at it.
	 */
	public static final ItemNameValue ListSeperator = new ItemNameValue(null) {
		@Override
		protected boolean isClickable() {
			return false;
		}

		@Override
		protected boolean isEnabled() {
			return false;
		}
	};

	public static ItemBase buildCheckable(Object object) {
		return buildCheckable(null, object);
	}

	/**
	 * Checks run in this order: the sentinel, then items used as they are (ItemModifier or already
	 * checkable), then other items that get wrapped, then Views that get wrapped, then toString
	 * text. Example: Integer 5 becomes a CheckableText with "5"; null gives null.
	 */
	public static ItemBase buildCheckable(Object icon, Object object) {
		ItemBase item;
		if (object == ListSeperator) {
			item = ListSeperator;
		} else if (object instanceof ItemModifier || object instanceof CheckableBase) {
			item = (ItemBase) object;
		} else if (object instanceof ItemBase) {
			item = new CheckableItem(icon, (ItemBase) object);
		} else if (object instanceof View) {
			item = new CheckableView(icon, (View) object);
		} else if (object != null) {
			item = new CheckableText(icon, object.toString());
		} else {
			item = null;
		}
		return item;
	}

	public static ItemsAdapter buildAdapter(Iterable<ItemBase> items) {
		return buildAdapter(items, true, true);
	}

	public static ItemsAdapter buildAdapter(Iterable<ItemBase> items, boolean beginGroup, boolean endGroup) {
		if (items == null) {
			return null;
		}

		// A single ItemModifier makes the whole list go to the adapter as it is, with no grouping
		// and no separator handling.
		for (ItemBase item : items) {
			if (item instanceof ItemModifier) {
				return new ItemsAdapter(items);
			}
		}

		ItemsBuilder builder = new ItemsBuilder();
		if (beginGroup) {
			builder.beginGroup();
		}
		for (ItemBase item : items) {
			// A separator closes the current group and opens the next. Example: [a, sep, b] with
			// both flags true gives the groups {a} and {b}.
			if (item == ListSeperator) {
				builder.endGroup();
				builder.beginGroup();
			} else {
				builder.add(item);
			}
		}
		if (endGroup) {
			builder.endGroup();
		}
		return builder.getAdapter();
	}

	public CheckableLayout(Object beginIcon) {
		super(beginIcon, null);
	}

	public CheckableLayout(Object beginIcon, Object itemName) {
		super(beginIcon, itemName);
	}

	@Override
	protected View initView(View convertView, ViewGroup parent) {
		DzCheckableLayout view;
		LinearLayout containter;
		View oldContent = null;

		// A recycled row already holds the container as child 0, and its old content as the
		// container's child 0.
		if (convertView instanceof DzCheckableLayout) {
			view = (DzCheckableLayout) convertView;
			containter = (LinearLayout) view.getChildAt(0);
			if (containter.getChildCount() >= 1) {
				oldContent = containter.getChildAt(0);
			}
		} else {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			view = (DzCheckableLayout) inflater.inflate(R.layout.layout_checkable_item, null);
			containter = (LinearLayout) view.getChildAt(0);
		}

		View newContent = initContent(oldContent, containter);
		// Views are swapped only when the content changed. A View can have just one parent, so the
		// new content is taken out of its old one before addView.
		if (oldContent != newContent) {
			if (oldContent != null) {
				containter.removeViewAt(0);
			}
			if (newContent != null) {
				if (newContent.getParent() instanceof ViewGroup) {
					((ViewGroup) newContent.getParent()).removeView(newContent);
				}
				containter.addView(newContent, 0);
			}
		}

		return view;
	}

	protected abstract View initContent(View convertView, ViewGroup parent);

}
