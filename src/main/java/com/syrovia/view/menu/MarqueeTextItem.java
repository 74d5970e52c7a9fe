/*
 * A name-only row built on ItemNameValue with no icon or value. After the parent class fills the
 * row, the name text is set to marquee scrolling.
 */
package com.syrovia.view.menu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrovia.view.DzView;
import com.syrovia.view.R;

public class MarqueeTextItem extends ItemNameValue
{
	/**
	 * Without an endVisibility argument the end view is View.GONE, which also leaves the row
	 * unclickable.
	 */
	public MarqueeTextItem(int name) {
		super(null, Integer.valueOf(name), null, View.GONE);
	}

	public MarqueeTextItem(CharSequence name) {
		super(null, name, null, View.GONE);
	}

	public MarqueeTextItem(int name, int endVisibility) {
		super(null, Integer.valueOf(name), null, endVisibility);
	}

	public MarqueeTextItem(CharSequence name, int endVisibility) {
		super(null, name, null, endVisibility);
	}

	@Override
	protected View initView(View convertView, ViewGroup parent) {
		convertView = super.initView(convertView, parent);
		if (convertView == null) {
			convertView = null;
		} else {
			TextView itemName = (TextView) convertView.findViewById(R.id.listitem_name);
			DzView.setTextViewMarquee(itemName);
		}
		return convertView;
	}

	/**
	 * Clickable only while the end view is VISIBLE.
	 */
	@Override
	protected boolean isClickable() {
		return endVisibility == View.VISIBLE;
	}
}
