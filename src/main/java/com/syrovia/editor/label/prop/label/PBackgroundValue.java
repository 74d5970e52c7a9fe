/*
 * Shows a label control's background image as a name-value row and lets the user pick a new one.
 * Tapping the row asks the editor manager for a bitmap. The returned Uri is loaded through the
 * owner, and the resulting ImageInfo is applied to every label control covered. onPropertyChanged
 * puts the owner's background into the row.
 */
package com.syrovia.editor.label.prop.label;

import android.net.Uri;
import android.view.View;

import com.syrovia.editor.label.R;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.data.ImageInfo;
import com.syrovia.editor.label.manager.GlobalManager;
import com.syrovia.editor.label.prop.PropertyGroup;
import com.syrovia.editor.label.prop.PropertyItem;
import com.syrovia.view.menu.ItemNameValue;

public class PBackgroundValue extends PropertyItem {

	public PBackgroundValue(PropertyGroup group) {
		super(group);
		// Besides the name resource, a second argument of 4 is passed to ItemNameValue.
		mItemBase = new ItemNameValue(R.string.DzLabelEditor_background_prop_name, 4) {

			@Override
			protected Object getShownValue() {
				// itemValue is an ImageInfo, shown by its mSaveName. If it is null or any other
				// type, the "none" string is shown.
				Object value = itemValue;
				if (value instanceof ImageInfo) {
					return ((ImageInfo) value).mSaveName;
				} else {
					return Integer.valueOf(R.string.DzLabelEditor_background_none);
				}
			}

			@Override
			public void onClick(View v) {
				// A bitmap selection is requested for the owner, and the handling happens in the
				// listener below.
				PBackgroundValue.this.getOwner().getEditorManager().selectBitmap(PBackgroundValue.this.getOwner(), new GlobalManager.OnSelectionListener() {

					@Override
					public void onOk(Object sender, Object result) {
						// Results that are not a Uri are ignored.
						if (!(result instanceof Uri)) {
							return;
						}

						// A null ImageInfo means loading failed, so nothing is applied.
						ImageInfo ii = PBackgroundValue.this.getOwner().loadImage((Uri) result);
						if (ii == null) {
							return;
						}

						// Only LabelControl instances receive the new background.
						for (BaseControl c : PBackgroundValue.this.getControls()) {
							if (c instanceof LabelControl) {
								((LabelControl) c).setBackground(ii);
							}
						}
					}

					@Override
					public void onCancel(Object sender) {
					}

				});
			}

		};
	}

	/**
	 * The owner must be a LabelControl, and its background becomes the row value.
	 */
	@Override
	public void onPropertyChanged(int vid) {
		((ItemNameValue) mItemBase).setValue(((LabelControl) getOwner()).getBackground());
	}

}
