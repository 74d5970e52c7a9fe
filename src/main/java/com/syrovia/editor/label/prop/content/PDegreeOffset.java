/*
 * Edits the degree offset of content controls with a stepper bounded to -10..10 that skips zero.
 * Tapping opens a signed-number dialog whose parsed value is put into the stepper. onChanged
 * writes the stepper value to every ContentControl.
 */
package com.syrovia.editor.label.prop.content;

import android.text.InputType;
import android.text.TextUtils;
import android.view.View;

import com.syrovia.common.DzInteger;
import com.syrovia.common.DzToast;
import com.syrovia.editor.label.R;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.ContentControl;
import com.syrovia.editor.label.prop.PropertyGroup;
import com.syrovia.editor.label.prop.PropertyItem;
import com.syrovia.view.DzInputDialog;
import com.syrovia.view.DzResource;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.ItemStepperValue;

public class PDegreeOffset extends PropertyItem {

	public PDegreeOffset(PropertyGroup group) {
		super(group);
		mItemBase = new ItemStepperValue(
				R.string.DzLabelEditor_degreeOffset_prop_name, 1, -10, 10) {
			@Override
			public void onClick(View v) {
				String hint = DzResource
						.getPleaseInputSomething(R.string.DzLabelEditor_degreeOffset_prop_name);
				DzInputDialog.show(v.getContext(), R.string.DzLabelEditor_degreeOffset_prop_name,
						hint, new DzInputDialog.InputInfo(R.string.DzLabelEditor_degreeOffset_prop_name,
								Integer.toString(getValue()), hint, InputType.TYPE_CLASS_NUMBER
										| InputType.TYPE_NUMBER_FLAG_SIGNED),
						new DzInputDialog.Callback() {
							@Override
							public boolean confirm(DzInputDialog dialog) {
								String text = dialog.mEditor.getText().toString().trim();
								// Returning false rejects the confirm; empty text and unparsable
								// text each get their own toast.
								if (TextUtils.isEmpty(text)) {
									DzToast.show(R.string.DzLabelEditor_input_value_cant_empty);
									return false;
								}
								DzInteger newValue = DzInteger.parse(text);
								if (newValue == null) {
									DzToast.show(R.string.DzLabelEditor_invalid_value);
									return false;
								}
								// setValue hands the typed number to the stepper rather than
								// writing to the controls here.
								setValue(newValue.value);
								return true;
							}
						});
			}
			@Override
			protected void onChanged(View sender, int oldValue, int newValue, IOSStyleView.OnChangeType changeType) {
				if (newValue == 0) {
					// Zero is skipped in the direction of travel: stepping up from -1 gives 1 and
					// stepping down from 1 gives -1. The corrected value then still goes to the
					// controls.
					newValue = oldValue < newValue ? 1 : -1;
					setValue(newValue);
					// Not return~
				}
				for (BaseControl control : getControls()) {
					if (control instanceof ContentControl) {
						((ContentControl) control).setDegreeOffset(newValue);
					}
				}
			}
		};
	}

	@Override
	public void onPropertyChanged(int selectState) {
		int degreeOffset = ((ContentControl) getOwner()).getDegreeOffset();
		// Clamps only what the stepper shows. An offset outside -10..10, or zero, stays unchanged
		// on the control, and zero is shown as 1.
		if (degreeOffset > 10) {
			degreeOffset = 10;
		} else if (degreeOffset < -10) {
			degreeOffset = -10;
		} else if (degreeOffset == 0) {
			degreeOffset = 1;
		}
		((ItemStepperValue)mItemBase).setValue(degreeOffset);
	}

}
