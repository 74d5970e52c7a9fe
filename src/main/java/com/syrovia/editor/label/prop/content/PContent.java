/*
 * Shows and edits the content of content controls in the property panel: a tap hands every control
 * to the content input helper, and onPropertyChanged refreshes the shown value from the owner
 * control.
 */
package com.syrovia.editor.label.prop.content;

import android.view.View;

import com.syrovia.editor.label.R;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.ContentControl;
import com.syrovia.editor.label.manager.global.IContentManager;
import com.syrovia.editor.label.prop.PropertyGroup;
import com.syrovia.editor.label.prop.PropertyItem;
import com.syrovia.view.menu.ItemNameValue;

public class PContent extends PropertyItem {

	public PContent(PropertyGroup group) {
		super(group);
		mItemBase = new ItemNameValue(R.string.DzLabelEditor_content_prop_name) {
			@Override
			public void onClick(View v) {
				IContentManager.Helper.inputContent(getControls());
			}
		};
	}

	@Override
	public void onPropertyChanged(int selectState) {
		// Starts true, so with no controls the end marker stays visible; it is hidden as soon as
		// one control is not a ContentControl or cannot take input.
		boolean hasVisible = true;
		for (BaseControl control : getControls()) {
			if (!(control instanceof ContentControl) || !((ContentControl) control).canInputContent()) {
				hasVisible = false;
				break;
			}
		}
		((ItemNameValue)mItemBase).setEndVisibility(hasVisible ? View.VISIBLE : View.INVISIBLE);
		// The owner must be a ContentControl or this cast fails; Excel content shows
		// getShownContent, and every other type shows the raw getContent.
		ContentControl content = (ContentControl) getOwner();
		switch (content.getContentType()) {
		case Excel:
			((ItemNameValue)mItemBase).setValue(content.getShownContent());
			break;
		default:
			((ItemNameValue)mItemBase).setValue(content.getContent());
			break;
		}
	}

}
