/*
 * Edits the X position of the selected controls through a numeric dialog. The row shows the owner
 * control's X. A confirmed value becomes the shown value and is set as X on every selected
 * control, so they all line up at that X.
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

public class PX extends PropertyDimension {
    public PX(PropertyGroup grp) {
        super(grp, R.string.DzLabelEditor_x_prop_name);
    }

    @Override
    public float getValue() {
        // The row reflects the owner's X only, not each selected control's.
        return getOwner().getX();
    }

    @Override
    public void inputValue(View sender) {
        EditorLength v = ((ItemDimensionValue)mItemBase).getValue();
        String input = v.toInput();
        // Unlike width and height, the signed flag is set, so negative positions can be typed.
        DzInputDialog.InputInfo ii = new DzInputDialog.InputInfo(R.string.DzLabelEditor_x_input_title, input, DzResource.getPleaseInputSomething(R.string.DzLabelEditor_x_input_title), InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        DzInputDialog.show(sender.getContext(), R.string.DzLabelEditor_x_input_title, R.string.DzLabelEditor_general_hint_mm, ii, new DzInputDialog.Callback() {
            @Override
            public boolean confirm(DzInputDialog p) {
                String input = p.mEditor.getText().toString();
                // An empty field shows a toast and returns false without touching any control.
                if (TextUtils.isEmpty(input)) {
                    DzToast.show(R.string.DzLabelEditor_input_value_cant_empty);
                    return false;
                }
                DzFloat fvalue = DzFloat.parse(input);
                // Only unparsable text is refused. There is no range check, so "-5" or "0" is
                // applied as typed.
                if (fvalue != null) {
                    ((ItemDimensionValue)mItemBase).setValue(fvalue.value);
                    // 将该属性作用到每一个控件
                    for (BaseControl c : getControls()) {
                        // Every control gets the same X, which overwrites their individual
                        // horizontal positions.
                        c.setX(fvalue.value);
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
