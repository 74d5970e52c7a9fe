/*
 * Base for rows with a name, an optional icon, a value text and a segment control, where
 * subclasses choose the layout and the value text. initView fills the control from itemContents
 * and selects selectedIndex. Attaching the row registers a listener on the control that stores the
 * new index and then calls the onChanged hook, and detaching removes that listener.
 * setSelectedIndex keeps the stored index, the control and the value text in step.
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
import com.syrovia.view.ios.IOSSegmentView;
import com.syrovia.view.ios.IOSStyleView;

@SuppressLint("InflateParams")
public abstract class ItemSegmentValue extends ItemBase {

	public int selectedIndex;
	public Object itemContents;

	public ItemSegmentValue(Object itemName, int selectedIndex, Object itemContents) {
		this(null, itemName, selectedIndex, itemContents);
	}

	public ItemSegmentValue(Object beginIcon, Object itemName, int selectedIndex, Object itemContents) {
		super(beginIcon, itemName);
		this.selectedIndex = selectedIndex;
		this.itemContents = itemContents;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	/**
	 * The field changes even when no view is bound, and the control and value text are updated
	 * only while the segment view can be found; the next bind then applies the stored index.
	 */
	public void setSelectedIndex(int selectedIndex) {
		if (this.selectedIndex != selectedIndex) {
			this.selectedIndex = selectedIndex;
			IOSSegmentView segmentView = getSegmentView();
			if (segmentView != null) {
				segmentView.selectSegment(selectedIndex);
				TextView valueView = (TextView) getChild(R.id.listitem_value);
				if (valueView != null) {
					valueView.setVisibility(DzView.setViewContent(valueView, getShownValue()) ? View.VISIBLE : View.GONE);
				}
			}
		}
	}

	protected abstract int getLayoutID();

	protected abstract Object getShownValue();

	public IOSSegmentView getSegmentView() {
		return (IOSSegmentView) getChild(R.id.listitem_segment);
	}

	@Override
	protected View initView(View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			convertView = inflater.inflate(getLayoutID(), null);
		}

		ImageView iconView = (ImageView) convertView.findViewById(R.id.listitem_icon_begin);
		TextView nameView = (TextView) convertView.findViewById(R.id.listitem_name);
		TextView valueView = (TextView) convertView.findViewById(R.id.listitem_value);
		IOSSegmentView segmentView = (IOSSegmentView) convertView.findViewById(R.id.listitem_segment);

		View retView;
		// Returns null when the layout has no name view. Otherwise the icon, value and segment
		// views are used without null checks, so the layout must contain them.
		if (nameView == null) {
			retView = null;
		} else {
			retView = convertView;

			iconView.setVisibility(DzView.setViewContent(iconView, this.beginIcon) ? View.VISIBLE : View.GONE);
			DzView.setViewContent(nameView, this.getShownName());
			valueView.setVisibility(DzView.setViewContent(valueView, this.getShownValue()) ? View.VISIBLE : View.GONE);
			segmentView.setSegments(itemContents);
			segmentView.selectSegment(selectedIndex);
		}
		return retView;
	}

	@Override
	protected void onAttachedToWindow(View parent) {
		super.onAttachedToWindow(parent);
		IOSSegmentView segmentView = getSegmentView();
		if (segmentView != null) {
			segmentView.setOnChangedListener(new IOSStyleView.OnSelectionChanged() {
				@Override
				public void onChanged(View sender, int oldIndex, int newIndex, IOSStyleView.OnChangeType type) {
					// Changes are ignored while the row has no view. The index is stored before
					// the hook runs, so getSelectedIndex already returns newIndex inside
					// onChanged.
					if (getView() != null) {
						setSelectedIndex(newIndex);
						ItemSegmentValue.this.onChanged(sender, oldIndex, newIndex, type);
					}
				}
			});
		}
	}

	@Override
	protected void onDetachedFromWindow(View parent) {
		// The listener is cleared before ItemBase's detach runs, mirroring attach, which registers
		// it after ItemBase's attach.
		IOSSegmentView segmentView = getSegmentView();
		if (segmentView != null) {
			segmentView.setOnChangedListener(null);
		}
		super.onDetachedFromWindow(parent);
	}

	protected void onChanged(View sender, int oldIndex, int newIndex, IOSStyleView.OnChangeType type) {
	}
}
