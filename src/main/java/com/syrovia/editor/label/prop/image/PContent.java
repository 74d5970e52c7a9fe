/*
 * Shows and picks the bitmap used as an image control's content. The row shows the saved name of
 * the current ImageInfo. Tapping it asks the editor manager for a bitmap. A chosen Uri is loaded
 * into an ImageInfo, and that one ImageInfo is set as content on every image control this item
 * covers.
 */
package com.syrovia.editor.label.prop.image;

import android.net.Uri;
import android.view.View;

import com.syrovia.editor.label.R;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.ImageControl;
import com.syrovia.editor.label.data.ImageInfo;
import com.syrovia.editor.label.manager.GlobalManager;
import com.syrovia.editor.label.prop.PropertyGroup;
import com.syrovia.editor.label.prop.PropertyItem;
import com.syrovia.view.menu.ItemNameValue;

public class PContent extends PropertyItem {

	public PContent(PropertyGroup group) {
		super(group);
		// itemValue is filled by onPropertyChanged with the owner's current content.
		mItemBase = new ItemNameValue(R.string.DzLabelEditor_imageContent_prop_name) {

			@Override
			protected Object getShownValue() {
				// If itemValue is an ImageInfo, its mSaveName is shown. If it is null or any other
				// type, the "none" string resource is shown instead.
				Object value = itemValue;
				if (value instanceof ImageInfo) {
					return ((ImageInfo) value).mSaveName;
				} else {
					return Integer.valueOf(R.string.DzLabelEditor_imageContent_none);
				}
			}

			@Override
			public void onClick(View v) {
				// The owner is passed as the requester. The result comes back later through the
				// listener, not as a return value.
				PContent.this.getOwner().getEditorManager().selectBitmap(PContent.this.getOwner(), new GlobalManager.OnSelectionListener() {

					@Override
					public void onOk(Object sender, Object result) {
						// Any result that is not a Uri is ignored, and every control keeps its
						// content.
						if (!(result instanceof Uri)) {
							return;
						}

						// If the owner cannot load the Uri, it returns null and nothing changes.
						ImageInfo ii = PContent.this.getOwner().loadImage((Uri) result);
						if (ii == null) {
							return;
						}

						// The single loaded ImageInfo is shared by every ImageControl in the set.
						for (BaseControl c : PContent.this.getControls()) {
							if (c instanceof ImageControl) {
								((ImageControl) c).setContent(ii);
							}
						}
					}

					// Cancelling leaves every control as it was.
					@Override
					public void onCancel(Object sender) {
					}

				});
			}

		};
	}

	/**
	 * The owner is cast to ImageControl and its content becomes the row value that getShownValue
	 * reads.
	 */
	@Override
	public void onPropertyChanged(int vid) {
		((ItemNameValue) mItemBase).setValue(((ImageControl) getOwner()).getContent());
	}

}
