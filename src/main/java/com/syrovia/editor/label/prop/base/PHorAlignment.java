/*
 * Shows a segment choice for horizontal alignment and applies the picked segment to every selected
 * control. The segment index is turned into BaseControl.HorizontalAlignment by position, and
 * onPropertyChanged turns the owner's alignment back into an index by ordinal. The order of the
 * segments in the values resource must therefore match the enum's declaration order.
 */
package com.syrovia.editor.label.prop.base;

import android.view.View;

import com.syrovia.editor.label.R;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.prop.PropertyGroup;
import com.syrovia.editor.label.prop.PropertyItem;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.ItemSegmentSValue;
import com.syrovia.view.menu.ItemSegmentValue;

public class PHorAlignment extends PropertyItem {
    public PHorAlignment(PropertyGroup grp) {
        super(grp);
        mItemBase = new ItemSegmentSValue(R.string.DzLabelEditor_horAlignment_prop_name, 0, R.string.DzLabelEditor_horAlignment_values) {
            @Override
            protected void onChanged(View sender, int oldSelectedIndex, int newSelectedIndex, IOSStyleView.OnChangeType type) {
                // 将该属性作用到每一个控件
                for (BaseControl c : getControls()) {
                    // The index is used directly into values(), so a segment beyond the enum's
                    // size would throw ArrayIndexOutOfBoundsException.
                    c.setHorizontalAlignment(BaseControl.HorizontalAlignment.values()[newSelectedIndex]);
                }
            }
        };
    }

    /**
     * This refreshes the selected segment from the owner control's current alignment.
     */
    @Override
    public void onPropertyChanged(int pid) {
        ((ItemSegmentValue)mItemBase).setSelectedIndex(getOwner().getHorizontalAlignment().ordinal());
    }
}
