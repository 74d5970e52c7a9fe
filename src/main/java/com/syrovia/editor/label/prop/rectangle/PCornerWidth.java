/*
 * Edits the corner width of rectangle controls as a dimension property. getValue reads the width
 * from the owning RectangleControl. inputValue opens a decimal input dialog filled with the
 * current value. On confirm the text is validated, stored in the dimension item, and then applied
 * to every RectangleControl from getControls(), so one entry updates all of them.
 */
package com.syrovia.editor.label.prop.rectangle;

import android.text.InputType;
import android.text.TextUtils;
import android.view.View;

import com.syrovia.common.DzFloat;
import com.syrovia.common.DzToast;
import com.syrovia.editor.label.R;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.RectangleControl;
import com.syrovia.editor.label.prop.PropertyDimension;
import com.syrovia.editor.label.prop.PropertyGroup;
import com.syrovia.view.DzInputDialog;
import com.syrovia.view.DzResource;

/**
 * 矩形拐角宽度。
 */
public class PCornerWidth extends PropertyDimension {
    public PCornerWidth(PropertyGroup owner) {
        super(owner, R.string.DzLabelEditor_cornerWidth_prop_name);
    }

    /**
     * The owner is cast to RectangleControl; an owner of any other type throws ClassCastException.
     */
    @Override
    public float getValue() {
        return ((RectangleControl) getOwner()).getCornerWidth();
    }

    @Override
    public void inputValue(View sender) {
        // The current value is converted to its input text so the user edits it rather than
        // retyping it.
        String o = ((ItemDimensionValue) mItemBase).getValue().toInput();
        DzInputDialog.show(sender.getContext(),
                R.string.DzLabelEditor_cornerWidth_prop_name,
                R.string.DzLabelEditor_general_hint_mm,
                new DzInputDialog.InputInfo(R.string.DzLabelEditor_cornerWidth_prop_name,
                        o,
                        DzResource.getPleaseInputSomething(R.string.DzLabelEditor_cornerWidth_prop_name),
                        InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL),
                new DzInputDialog.Callback() {
                    @Override
                    public boolean confirm(DzInputDialog sender) {
                        String text = sender.mEditor.getText().toString();
                        // Blank input shows a toast and falls through to return false, so nothing
                        // is applied.
                        if (TextUtils.isEmpty(text)) {
                            DzToast.show(R.string.DzLabelEditor_input_value_cant_empty);
                        } else {
                            DzFloat value = DzFloat.parse(text);
                            // Input that does not parse, or that parses below 0.01, is refused:
                            // "0" and "0.004" fail, while "0.01" and "1.5" pass.
                            if (value == null || (value.value < 0.01F)) {
                                DzToast.show(R.string.DzLabelEditor_invalid_value);
                            } else {
                                ((ItemDimensionValue) mItemBase).setValue(value.value);
                                // The item is set first and then each RectangleControl; controls
                                // of other types are ignored.
                                for (BaseControl item : getControls()) {
                                    if (item instanceof RectangleControl) {
                                        ((RectangleControl) item).setCornerWidth(value.value);
                                    }
                                }
                                return true;
                            }
                        }
                        // The result tells the caller whether the value was accepted and applied.
                        return false;
                    }
                }
        );
    }
}
