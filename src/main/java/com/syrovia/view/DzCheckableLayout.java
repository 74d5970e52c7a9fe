/*
 * A LinearLayout that acts as Checkable by passing setChecked, isChecked and toggle to its
 * descendant with id iv_checkable. List choice modes can therefore check a whole row. Without such
 * a child, setting and toggling do nothing and isChecked is false.
 */
package com.syrovia.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;

@SuppressLint("NewApi")
public class DzCheckableLayout extends LinearLayout implements Checkable {
	public DzCheckableLayout(Context context) {
		this(context, null);
	}

	public DzCheckableLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DzCheckableLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setChecked(boolean checked) {
		Checkable view = getCheckable();
		if (view != null)
			view.setChecked(checked);
	}

	@Override
	public boolean isChecked() {
		Checkable view = getCheckable();
		return view != null ? view.isChecked() : false;
	}

	@Override
	public void toggle() {
		Checkable view = getCheckable();
		if (view != null)
			view.toggle();
	}
	
	protected Checkable getCheckable() {
		Checkable view = null;
		try {
			// A child with that id that is not Checkable makes the cast fail. The exception is
			// swallowed, so it behaves like a missing child.
			view = (Checkable) findViewById(R.id.iv_checkable);
		} catch (Throwable e) {
		}
		return view;
	}
}
