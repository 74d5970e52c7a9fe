/*
 * Picks the line type with a segmented selector. A segment change is written to every LineControl
 * from getControls(), and onPropertyChanged moves the selection back to the owner's current type.
 */
package com.syrovia.editor.label.prop.line;

import android.view.View;

import com.syrovia.editor.label.R;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.LineControl;
import com.syrovia.editor.label.prop.PropertyGroup;
import com.syrovia.editor.label.prop.PropertyItem;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.ItemSegmentSValue;
import com.syrovia.view.menu.ItemSegmentValue;

public class PLineType extends PropertyItem {
    public PLineType(PropertyGroup owner) {
        super(owner);

        mItemBase = new ItemSegmentSValue(R.string.DzLabelEditor_lineType_prop_name,
                0,
                R.string.DzLabelEditor_lineType_values) {
            @Override
            protected void onChanged(View item, int oldValue, int newValue, IOSStyleView.OnChangeType changeType) {
                // The new segment index is used directly as an ordinal of LineControl.LineType,
                // and onPropertyChanged maps back through ordinal(). The labels in lineType_values
                // must therefore keep the enum's order; for example, index 1 selects the second
                // constant.
                for (BaseControl i : getControls()) {
                    if (i instanceof LineControl) {
                        ((LineControl) i).setLineType(LineControl.LineType.values()[newValue]);
                    }
                }
            }
        };
    }

    @Override
    public void onPropertyChanged(int changed) {
        ((ItemSegmentValue) mItemBase).setSelectedIndex(((LineControl) getOwner()).getLineType().ordinal());
    }
}
