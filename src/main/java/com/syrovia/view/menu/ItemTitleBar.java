/*
 * A section title row, not clickable, that fills an optional icon and a title text into a new or
 * recycled layout.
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
public class ItemTitleBar extends ItemBase
{
	/**
	 * @param itemName
	 *            分类标题文字的资源 ID。
	 */
	public ItemTitleBar(int itemName) {
		// Passes a null icon; the int name is boxed, so the (Object, Object) constructor is
		// chosen.
		this(null, itemName);
	}

	public ItemTitleBar(CharSequence itemName) {
		this(null, itemName);
	}

	public ItemTitleBar(Object titleIcon, Object titleName) {
		super(titleIcon, titleName);
	}

	/**
	 * The icon view is hidden when setViewContent returns false for beginIcon. If the row has no
	 * title name view, null is returned instead.
	 */
	@Override
	protected View initView(View convertView, ViewGroup parent) {
		ImageView titleIconView = null;
		TextView titleNameView = null;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			convertView = inflater.inflate(R.layout.layout_item_titlebar, null);
		}
		titleIconView = (ImageView) convertView.findViewById(R.id.listview_title_icon);
		titleNameView = (TextView) convertView.findViewById(R.id.listview_title_name);
		if (titleNameView == null) {
			convertView = null;
		} else {
			titleIconView.setVisibility(DzView.setViewContent(titleIconView, beginIcon) ? View.VISIBLE : View.GONE);
			DzView.setViewContent(titleNameView, getShownName());
		}
		return convertView;
	}

	/**
	 * Reports the title row to ItemBase as not clickable.
	 */
	@Override
	protected boolean isClickable() {
		return false;
	}
}
