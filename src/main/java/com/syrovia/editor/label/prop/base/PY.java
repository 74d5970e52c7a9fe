/*
 * Edits the Y position of the selected controls through a numeric dialog. The row shows the owner
 * control's Y. A confirmed value becomes the shown value and is set as Y on every selected
 * control, putting them all at the same top.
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

public class PY extends PropertyDimension {
    public PY(PropertyGroup grp) {
        super(grp, R.string.DzLabelEditor_y_prop_name);
    }

    @Override
    public float getValue() {
        // The row reflects the owner's Y only, not each selected control's.
        return getOwner().getY();
    }

    @Override
    public void inputValue(View sender) {
        EditorLength v = ((ItemDimensionValue)mItemBase).getValue();
        String input = v.toInput();
        // The signed flag allows negative Y values to be typed, unlike the size dialogs.
        DzInputDialog.InputInfo ii = new DzInputDialog.InputInfo(R.string.DzLabelEditor_y_input_title, input, DzResource.getPleaseInputSomething(R.string.DzLabelEditor_y_input_title), InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        DzInputDialog.show(sender.getContext(), R.string.DzLabelEditor_y_input_title, R.string.DzLabelEditor_general_hint_mm, ii, new DzInputDialog.Callback() {
            @Override
            public boolean confirm(DzInputDialog p) {
                String input = p.mEditor.getText().toString();
                // An empty field shows a toast and returns false without changing any control.
                if (TextUtils.isEmpty(input)) {
                    DzToast.show(R.string.DzLabelEditor_input_value_cant_empty);
                    return false;
                }
                DzFloat fvalue = DzFloat.parse(input);
                // Only text that fails to parse is refused. Any number, including negative ones,
                // is accepted.
                if (fvalue != null) {
                    ((ItemDimensionValue)mItemBase).setValue(fvalue.value);
                    // 将该属性作用到每一个控件
                    for (BaseControl c : getControls()) {
                        // Each control receives the same Y, which replaces their individual
                        // vertical positions.
                        c.setY(fvalue.value);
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
