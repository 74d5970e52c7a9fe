/*
 * Shows a row with a name, an optional icon, the current integer as value text and a stepper
 * control bounded by itemMinValue and itemMaxValue. initView pushes the limits and the value into
 * the control. Attaching the row registers a listener that stores the new value and then calls the
 * onChanged hook, and detaching removes that listener. setValue keeps the field, the stepper and
 * the value text in step.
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
import com.syrovia.view.ios.IOSStepperView;
import com.syrovia.view.ios.IOSStyleView;

@SuppressLint("InflateParams")
public class ItemStepperValue extends ItemBase {

	/**
	 * Not checked against the limits here; setValue stores any number as given.
	 */
	public int itemValue;
	public int itemMinValue;
	public int itemMaxValue;

	public ItemStepperValue(Object itemName, int itemValue, int itemMinValue, int itemMaxValue) {
		this(null, itemName, itemValue, itemMinValue, itemMaxValue);
	}

	public ItemStepperValue(Object beginIcon, Object itemName, int itemValue, int itemMinValue, int itemMaxValue) {
		super(beginIcon, itemName);
		this.itemValue = itemValue;
		this.itemMinValue = itemMinValue;
		this.itemMaxValue = itemMaxValue;
	}

	public int getValue() {
		return itemValue;
	}

	/**
	 * While a stepper is found, the value view is used unchecked, so the layout must contain it.
	 * For example, setValue(5) stores 5, passes 5 to the stepper and shows "5". Without a view
	 * only the field changes, and the next bind applies it.
	 */
	public void setValue(int itemValue) {
		if (this.itemValue != itemValue) {
			this.itemValue = itemValue;
			IOSStepperView stepperView = getStepperView();
			if (stepperView != null) {
				stepperView.setValue(itemValue);
				TextView valueView = (TextView) getChild(R.id.listitem_value);
				valueView.setVisibility(DzView.setViewContent(valueView, getShownValue()) ? View.VISIBLE : View.GONE);
			}
		}
	}

	public IOSStepperView getStepperView() {
		return (IOSStepperView) getChild(R.id.listitem_stepper);
	}

	protected Object getShownValue() {
		return Integer.toString(itemValue);
	}

	@Override
	protected View initView(View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			convertView = inflater.inflate(R.layout.layout_item_steppervalue, null);
		}

		ImageView iconView = (ImageView) convertView.findViewById(R.id.listitem_icon_begin);
		TextView nameView = (TextView) convertView.findViewById(R.id.listitem_name);
		TextView valueView = (TextView) convertView.findViewById(R.id.listitem_value);
		IOSStepperView stepperView = (IOSStepperView) convertView.findViewById(R.id.listitem_stepper);

		View retView;
		// Returns null when the layout has no name view. Otherwise the other three views are used
		// without null checks.
		if (nameView == null) {
			retView = null;
		} else {
			retView = convertView;

			iconView.setVisibility(DzView.setViewContent(iconView, this.beginIcon) ? View.VISIBLE : View.GONE);
			DzView.setViewContent(nameView, this.getShownName());
			valueView.setVisibility(DzView.setViewContent(valueView, this.getShownValue()) ? View.VISIBLE : View.GONE);
			// The limits are given before the value, so a recycled stepper already has the new
			// range in place when the value arrives.
			stepperView.setMinValue(itemMinValue);
			stepperView.setMaxValue(itemMaxValue);
			stepperView.setValue(itemValue);
		}
		return retView;
	}

	@Override
	protected void onAttachedToWindow(View parent) {
		super.onAttachedToWindow(parent);
		IOSStepperView stepperView = getStepperView();
		if (stepperView != null) {
			stepperView.setOnChangedListener(new IOSStyleView.OnSelectionChanged() {
				@Override
				public void onChanged(View sender, int oldValue, int newValue, IOSStyleView.OnChangeType type) {
					// Changes are ignored while the row has no view. Storing the value first means
					// getValue already returns newValue inside onChanged.
					if (getView() != null) {
						setValue(newValue);
						ItemStepperValue.this.onChanged(sender, oldValue, newValue, type);
					}
				}
			});
		}
	}

	@Override
	protected void onDetachedFromWindow(View parent) {
		IOSStepperView stepperView = getStepperView();
		if (stepperView != null) {
			stepperView.setOnChangedListener(null);
		}
		super.onDetachedFromWindow(parent);
	}

	protected void onChanged(View sender, int oldValue, int newValue, IOSStyleView.OnChangeType type) {
	}
}
