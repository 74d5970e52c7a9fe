/*
 * Edits a label control's horizontal offset as a signed dimension. getValue reads the owner's
 * offset. getShownValue shows zero as "none" and prefixes other values with a right or left label.
 * inputValue opens a signed numeric dialog, clamps the typed value into the range from
 * -MaxHorOffset to MaxHorOffset, stores it in the row and applies it to every label control
 * covered.
 */
package com.syrovia.editor.label.prop.label;

import android.text.InputType;
import android.text.TextUtils;
import android.view.View;

import com.syrovia.common.DzFloat;
import com.syrovia.common.DzToast;
import com.syrovia.editor.label.R;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.prop.PropertyDimension;
import com.syrovia.editor.label.prop.PropertyGroup;
import com.syrovia.editor.label.utils.EditorLength;
import com.syrovia.view.DzInputDialog;
import com.syrovia.view.DzResource;

public class PHorOffset extends PropertyDimension {

	/**
	 * This is the largest offset allowed in either direction. Entered values are clamped to the
	 * range from -10 to 10.
	 */
	public static final float	MaxHorOffset	= 10;

	public PHorOffset(PropertyGroup group) {
		super(group, R.string.DzLabelEditor_horOffset_prop_name);
	}

	@Override
	public float getValue() {
		return ((LabelControl) getOwner()).getHorizontalOffset();
	}

	@Override
	public Object getShownValue(EditorLength value) {
		// A zero offset shows "none". A positive offset shows the "right" string, a space and
		// toShown. A negative offset shows "left" the same way: for example, -2 becomes the left
		// label followed by toShown of -2.
		if (value.equals(0f)) {
			return Integer.valueOf(R.string.str_none);
		} else if (value.value > 0) {
			return DzResource.getString(R.string.DzLabelEditor_horOffset_right) + " " + value.toShown();
		} else {
			return DzResource.getString(R.string.DzLabelEditor_horOffset_left) + " " + value.toShown();
		}
	}

	@Override
	public void inputValue(View v) {
		String inputValue = ((PropertyDimension.ItemDimensionValue) mItemBase).getValue().toInput();
		// Unlike the gap length dialog, this one adds the signed flag so negative offsets can be
		// typed.
		DzInputDialog.show(v.getContext(), R.string.DzLabelEditor_horOffset_prop_name, R.string.DzLabelEditor_general_hint_mm, new DzInputDialog.InputInfo(Integer.valueOf(R.string.DzLabelEditor_horOffset_prop_name), inputValue,
				DzResource.getPleaseInputSomething(Integer.valueOf(R.string.DzLabelEditor_horOffset_prop_name)), InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED), new DzInputDialog.Callback() {

			// Returns true once the value is applied. Empty or unparsable text shows a toast and
			// returns false.
			@Override
			public boolean confirm(DzInputDialog d) {
				String strValue = d.mEditor.getText().toString();
				if (TextUtils.isEmpty(strValue)) {
					DzToast.show(R.string.DzLabelEditor_input_value_cant_empty);
				} else {
					DzFloat value = DzFloat.parse(strValue);
					if (value == null) {
						DzToast.show(R.string.DzLabelEditor_invalid_value);
					} else {
						// Out-of-range values are clamped, not rejected. For example, 12 becomes
						// 10 and -15 becomes -10.
						if (value.value > MaxHorOffset) {
							value.value = MaxHorOffset;
						} else if (value.value < -MaxHorOffset) {
							value.value = -MaxHorOffset;
						}
						((PropertyDimension.ItemDimensionValue) PHorOffset.this.mItemBase).setValue(value.value);

						// The clamped value is set on each LabelControl, and other controls are
						// skipped.
						for (BaseControl c : PHorOffset.this.getControls()) {
							if (c instanceof LabelControl) {
								((LabelControl) c).setHorizontalOffset(value.value);
							}
						}
						return true;
					}
				}

				return false;
			}

		});
	}

}
