/*
 * Edits the height of the selected controls through a numeric dialog. The displayed value comes
 * from the owner control's real height. On confirm, the entered number updates the item's shown
 * value and is written to every selected control through setFloat with the pHeight key.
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

public class PHeight extends PropertyDimension {
    public PHeight(PropertyGroup grp) {
        super(grp, R.string.DzLabelEditor_height_prop_name);
    }

    @Override
    public float getValue() {
        // The row shows the owner's height, not a value per control, even when several controls
        // are selected.
        return getOwner().getHeightReal();
    }

    @Override
    public void inputValue(View sender) {
        EditorLength v = ((ItemDimensionValue)mItemBase).getValue();
        // The dialog opens pre-filled with the value the item currently shows.
        String input = v.toInput();
        // The keyboard offers decimals but no sign, because heights are positive.
        DzInputDialog.InputInfo ii = new DzInputDialog.InputInfo(R.string.DzLabelEditor_height_input_title, input, DzResource.getPleaseInputSomething(R.string.DzLabelEditor_height_input_title), InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        DzInputDialog.show(sender.getContext(), R.string.DzLabelEditor_height_input_title, R.string.DzLabelEditor_general_hint_mm, ii, new DzInputDialog.Callback() {
                @Override
                public boolean confirm(DzInputDialog p) {
                    String input = p.mEditor.getText().toString();
                    // An empty input shows a toast and returns false, and nothing is applied.
                    if (TextUtils.isEmpty(input)) {
                        DzToast.show(R.string.DzLabelEditor_input_value_cant_empty);
                        return false;
                    }
                    DzFloat fvalue = DzFloat.parse(input);
                    // Heights below 0.01 are refused: "0.005" is rejected, "0.01" is accepted. An
                    // unparsable text gives a null result and is rejected as well.
                    if (fvalue != null && !(fvalue.value < 0.01F)) {
                        ((ItemDimensionValue)mItemBase).setValue(fvalue.value);
                        // 将该属性作用到每一个控件
                        for (BaseControl c : getControls()) {
                            // Height goes through setFloat with the pHeight key rather than a
                            // dedicated setter.
                            c.setFloat(BaseControl.pHeight, fvalue.value);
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
