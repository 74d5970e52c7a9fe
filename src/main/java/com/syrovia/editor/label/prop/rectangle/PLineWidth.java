/*
 * Edits the stroke width of rectangle controls as a dimension property. getValue reads the width
 * from the owning RectangleControl. inputValue shows a decimal input dialog filled with the
 * current value. On confirm the text is validated, stored in the dimension item, and then pushed
 * to every RectangleControl from getControls(), so a group of rectangles changes together.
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
 * 矩形线条宽度。
 */
public class PLineWidth extends PropertyDimension {
    public PLineWidth(PropertyGroup owner) {
        super(owner, R.string.DzLabelEditor_lineWidth_prop_name);
    }

    /**
     * The cast requires the owner to be a RectangleControl; any other type throws
     * ClassCastException.
     */
    @Override
    public float getValue() {
        return ((RectangleControl) getOwner()).getLineWidth();
    }

    @Override
    public void inputValue(View sender) {
        // The dialog is filled with the item's present value in its input text form.
        String o = ((ItemDimensionValue) mItemBase).getValue().toInput();
        DzInputDialog.show(sender.getContext(),
                R.string.DzLabelEditor_lineWidth_prop_name,
                R.string.DzLabelEditor_general_hint_mm,
                new DzInputDialog.InputInfo(R.string.DzLabelEditor_lineWidth_prop_name,
                        o,
                        DzResource.getPleaseInputSomething(R.string.DzLabelEditor_lineWidth_prop_name),
                        InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL),
                new DzInputDialog.Callback() {
                    @Override
                    public boolean confirm(DzInputDialog sender) {
                        String text = sender.mEditor.getText().toString();
                        // An empty field shows a toast and leads to return false, so nothing is
                        // applied.
                        if (TextUtils.isEmpty(text)) {
                            DzToast.show(R.string.DzLabelEditor_input_value_cant_empty);
                        } else {
                            DzFloat value = DzFloat.parse(text);
                            // A null parse or any value below 0.01 is rejected: "0" and "0.009"
                            // fail, while "0.01" and "0.3" are accepted.
                            if (value == null || (value.value < 0.01F)) {
                                DzToast.show(R.string.DzLabelEditor_invalid_value);
                            } else {
                                ((ItemDimensionValue) mItemBase).setValue(value.value);
                                // The shown item is updated before each RectangleControl; other
                                // control types are skipped.
                                for (BaseControl item : getControls()) {
                                    if (item instanceof RectangleControl) {
                                        ((RectangleControl) item).setLineWidth(value.value);
                                    }
                                }
                                return true;
                            }
                        }
                        // Reaching this point means the input was rejected and nothing was
                        // applied.
                        return false;
                    }
                }
        );
    }
}
