/*
 * Shows a checkable text row in a CheckedTextView, reusing convertView when it is one and
 * otherwise inflating the iOS-style layout. The icon becomes the left compound drawable and the
 * shown name becomes the text.
 */
package com.syrovia.view.menu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.syrovia.view.DzView;
import com.syrovia.view.R;

public class CheckableText extends CheckableBase {

	public CheckableText(int textResId) {
		this(null, textResId);
	}

	public CheckableText(CharSequence text) {
		this(null, text);
	}

	public CheckableText(Object icon, Object text) {
		super(icon, text);
	}

	@Override
	protected View initView(View convertView, ViewGroup parent) {
		CheckedTextView view;

		if (convertView instanceof CheckedTextView) {
			view = (CheckedTextView) convertView;
		} else {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			view = (CheckedTextView) inflater.inflate(R.layout.view_checkable_text_ios, null);
		}

		// Icon and text are set on every call, because a reused view still shows the previous
		// item's.
		view.setCompoundDrawables(DzView.getDrawable(view, beginIcon), null, null, null);
		DzView.setViewContent(view, getShownName());

		return view;
	}

}
