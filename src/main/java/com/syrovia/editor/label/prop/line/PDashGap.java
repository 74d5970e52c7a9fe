/*
 * Edits the dash gap of line controls as a dimension property. getValue reads the gap from the
 * owning LineControl. inputValue opens a decimal input dialog filled with the item's current
 * value. On confirm the text is checked, stored in the dimension item, and then written to every
 * LineControl returned by getControls(), so several lines can change at once.
 */
package com.syrovia.editor.label.prop.line;

import android.text.InputType;
import android.text.TextUtils;
import android.view.View;

import com.syrovia.common.DzFloat;
import com.syrovia.common.DzToast;
import com.syrovia.editor.label.R;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.LineControl;
import com.syrovia.editor.label.prop.PropertyDimension;
import com.syrovia.editor.label.prop.PropertyGroup;
import com.syrovia.view.DzInputDialog;
import com.syrovia.view.DzResource;

public class PDashGap extends PropertyDimension {
    public PDashGap(PropertyGroup owner) {
        super(owner, R.string.DzLabelEditor_dashGap_prop_name);
    }

    /**
     * The owner is cast to LineControl, so this property only works when its owner is a line; any
     * other owner throws ClassCastException.
     */
    @Override
    public float getValue() {
        return ((LineControl) getOwner()).getDashGap();
    }

    @Override
    public void inputValue(View sender) {
        // The dialog starts with the item's current value in its input text form, not a blank
        // field.
        String o = ((ItemDimensionValue) mItemBase).getValue().toInput();
        DzInputDialog.show(sender.getContext(),
                R.string.DzLabelEditor_dashGap_prop_name,
                R.string.DzLabelEditor_general_hint_mm,
                new DzInputDialog.InputInfo(R.string.DzLabelEditor_dashGap_prop_name,
                        o,
                        DzResource.getPleaseInputSomething(R.string.DzLabelEditor_dashGap_prop_name),
                        InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL),
                new DzInputDialog.Callback() {
                    @Override
                    public boolean confirm(DzInputDialog sender) {
                        String text = sender.mEditor.getText().toString();
                        // Empty text shows a toast and returns false, so nothing is applied.
                        if (TextUtils.isEmpty(text)) {
                            DzToast.show(R.string.DzLabelEditor_input_value_cant_empty);
                        } else {
                            DzFloat value = DzFloat.parse(text);
                            // A parse failure or any value under 0.01 is refused: "0" and "0.005"
                            // fail, while "0.01" and "2.5" pass.
                            if (value == null || (value.value < 0.01F)) {
                                DzToast.show(R.string.DzLabelEditor_invalid_value);
                            } else {
                                ((ItemDimensionValue) mItemBase).setValue(value.value);
                                // The item is updated before the controls; list entries that are
                                // not LineControl are skipped.
                                for (BaseControl item : getControls()) {
                                    if (item instanceof LineControl) {
                                        ((LineControl) item).setDashGap(value.value);
                                    }
                                }
                                return true;
                            }
                        }
                        // The return value reports whether the input was accepted and applied.
                        return false;
                    }
                }
        );
    }
}
