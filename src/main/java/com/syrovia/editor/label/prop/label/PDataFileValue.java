/*
 * Shows a label control's data file as a name-value row. Tapping the row opens the editor
 * manager's data-file selection, starting from the current file. onPropertyChanged copies the
 * owner's data file string into the row.
 */
package com.syrovia.editor.label.prop.label;

import android.text.TextUtils;
import android.view.View;

import com.syrovia.editor.label.R;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.prop.PropertyGroup;
import com.syrovia.editor.label.prop.PropertyItem;
import com.syrovia.view.menu.ItemNameValue;

public class PDataFileValue extends PropertyItem {

	public PDataFileValue(PropertyGroup group) {
		super(group);
		mItemBase = new ItemNameValue(R.string.DzLabelEditor_dataFile_prop_name, 4) {

			@Override
			protected Object getShownValue() {
				// itemValue is cast to String. A null or empty file shows the "none" resource, and
				// any other value falls back to the superclass's shown value.
				return TextUtils.isEmpty((String) itemValue) ? Integer.valueOf(R.string.DzLabelEditor_dataFile_none) : super.getShownValue();
			}

			@Override
			public void onClick(View v) {
				// No listener is passed, so nothing here reacts to the selection result.
				PDataFileValue.this.getOwner().getEditorManager().selectDataFile(PDataFileValue.this.getOwner(), ((LabelControl) PDataFileValue.this.getOwner()).getDataFile(), null);
			}

		};
	}

	/**
	 * The owner must be a LabelControl. Its data file string is what getShownValue casts.
	 */
	@Override
	public void onPropertyChanged(int vid) {
		((ItemNameValue) mItemBase).setValue(((LabelControl) getOwner()).getDataFile());
	}

}
