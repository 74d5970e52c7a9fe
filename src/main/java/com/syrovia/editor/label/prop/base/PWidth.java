/*
 * Edits the width of the selected controls through a numeric dialog. The row shows the owner
 * control's real width. A confirmed value updates the shown value and is written to every selected
 * control with setFloat and the pWidth key.
 */
package com.syrovia.editor.label.prop.base;

import android.text.InputType;
import android.text.TextUtils;
import android.view.View;

import com.syrovia.common.DzFloat;
import com.syrovia.editor.label.utils.EditorLength;
import com.syrovia.common.DzToast;
import com.syrovia.editor.label.R;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.prop.PropertyDimension;
import com.syrovia.editor.label.prop.PropertyGroup;
import com.syrovia.view.DzInputDialog;
import com.syrovia.view.DzResource;

public class PWidth extends PropertyDimension {
    public PWidth(PropertyGroup grp) {
        super(grp, R.string.DzLabelEditor_width_prop_name);
    }

    @Override
    public float getValue() {
        // Only the owner's width is shown, even when several controls with different widths are
        // selected.
        return getOwner().getWidthReal();
    }

    @Override
    public void inputValue(View sender) {
        EditorLength v = ((ItemDimensionValue)mItemBase).getValue();
        // The dialog starts with the item's current value as text.
        String input = v.toInput();
        // No sign flag is set, so the keyboard offers only non-negative decimals.
        DzInputDialog.InputInfo ii = new DzInputDialog.InputInfo(R.string.DzLabelEditor_width_input_title, input, DzResource.getPleaseInputSomething(R.string.DzLabelEditor_width_input_title), InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        DzInputDialog.show(sender.getContext(), R.string.DzLabelEditor_width_input_title, R.string.DzLabelEditor_general_hint_mm, ii, new DzInputDialog.Callback() {
            @Override
            public boolean confirm(DzInputDialog p) {
                String input = p.mEditor.getText().toString();
                // Empty input is refused with a toast and false, so nothing changes.
                if (TextUtils.isEmpty(input)) {
                    DzToast.show(R.string.DzLabelEditor_input_value_cant_empty);
                    return false;
                }
                DzFloat fvalue = DzFloat.parse(input);
                // Widths under 0.01 are refused: "0" is rejected and "0.01" is accepted. A null
                // parse result, from text that is not a number, is rejected too.
                if (fvalue != null && !(fvalue.value < 0.01F)) {
                    ((ItemDimensionValue)mItemBase).setValue(fvalue.value);
                    // 将该属性作用到每一个控件
                    for (BaseControl c : getControls()) {
                        // Width goes through setFloat with the pWidth key, not a dedicated setter.
                        c.setFloat(BaseControl.pWidth, fvalue.value);
                    }
                    return true;
                } else {
                    DzToast.show(R.string.DzLabelEditor_invalid_value);
                    return false;
                }
            }
        });
    }
}
