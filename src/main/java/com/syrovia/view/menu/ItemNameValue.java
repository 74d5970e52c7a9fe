/*
 * Shows a row with an optional leading icon, a name, an optional value text and an end icon whose
 * visibility is stored directly. The int constructors box their arguments into Integer so they
 * reach the Object constructors. setValue and setEndVisibility call refreshView only when the
 * stored value actually changes. initView binds the fields onto the name-value layout, and
 * subclasses override the getShownValue hook to change the value text.
 */
package com.syrovia.view.menu;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrovia.view.DzView;
import com.syrovia.view.R;

@SuppressLint("InflateParams")
public class ItemNameValue extends ItemBase {

	public Object itemValue;
	/**
	 * Passed straight to setVisibility, so it takes View.VISIBLE, INVISIBLE or GONE; the default 0
	 * is View.VISIBLE.
	 */
	public int endVisibility;

	public ItemNameValue(CharSequence name) {
		this(null, name, null);
	}

	public ItemNameValue(CharSequence name, int endVisibility) {
		this(null, name, null, endVisibility);
	}

	public ItemNameValue(CharSequence name, CharSequence value) {
		this(null, name, value);
	}

	public ItemNameValue(Object itemName, Object itemValue) {
		this(null, itemName, itemValue);
	}

	public ItemNameValue(Object beginIcon, Object itemName, Object itemValue) {
		this(beginIcon, itemName, itemValue, 0);
	}

	public ItemNameValue(Object beginIcon, Object itemName, Object itemValue,
			int endVisibility) {
		super(beginIcon, itemName);
		this.itemValue = itemValue;
		this.endVisibility = endVisibility;
	}

	/**
	 * Handles null first and uses equals otherwise, so setting the same value twice refreshes only
	 * once.
	 */
	public void setValue(Object itemValue) {
		if (itemValue == null) {
			if (this.itemValue != null) {
				this.itemValue = null;
				refreshView();
			}
		} else {
			if (!itemValue.equals(this.itemValue)) {
				this.itemValue = itemValue;
				refreshView();
			}
		}
	}

	public void setEndVisibility(int endVisibility) {
		if (this.endVisibility != endVisibility) {
			this.endVisibility = endVisibility;
			refreshView();
		}
	}

	public ItemNameValue(int name) {
		this(Integer.valueOf(name), null);
	}

	public ItemNameValue(int name, CharSequence value) {
		this(Integer.valueOf(name), value);
	}

	public ItemNameValue(int name, int value) {
		this(Integer.valueOf(name), Integer.valueOf(value));
	}

	public ItemNameValue(int drawable, int name, CharSequence value) {
		this(Integer.valueOf(drawable), Integer.valueOf(name), value, 0);
	}

	protected Object getShownValue() {
		return itemValue;
	}

	@Override
	protected View initView(View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			convertView = inflater.inflate(R.layout.layout_item_namevalue_ios, null);
		}

		ImageView iconView = (ImageView) convertView.findViewById(R.id.listitem_icon_begin);
		TextView nameView = (TextView) convertView.findViewById(R.id.listitem_name);
		TextView valueView = (TextView) convertView.findViewById(R.id.listitem_value);
		ImageView iconEndView = (ImageView) convertView.findViewById(R.id.listitem_icon_end);

		View retView;
		// Returns null when the view has no name text. Otherwise the icon, value and end icon
		// views are used without null checks, so the layout must contain them.
		if (nameView == null) {
			retView = null;
		} else {
			retView = convertView;

			iconView.setVisibility(DzView.setViewContent(iconView, this.beginIcon) ? View.VISIBLE : View.GONE);
			DzView.setViewContent(nameView, this.getShownName());
			valueView.setVisibility(DzView.setViewContent(valueView, this.getShownValue()) ? View.VISIBLE : View.GONE);
			iconEndView.setVisibility(this.endVisibility);
		}
		return retView;
	}
}
