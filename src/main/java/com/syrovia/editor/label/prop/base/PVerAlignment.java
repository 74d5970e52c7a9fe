/*
 * Shows a segment choice for vertical alignment and applies it to every selected control. The
 * index maps to BaseControl.VerticalAlignment by position, and the owner's value maps back by
 * ordinal, so the segment order must match the enum order.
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

public class PVerAlignment extends PropertyItem {
    public PVerAlignment(PropertyGroup grp) {
        super(grp);
        mItemBase = new ItemSegmentSValue(R.string.DzLabelEditor_verAlignment_prop_name, 0, R.string.DzLabelEditor_verAlignment_values) {
            @Override
            protected void onChanged(View sender, int oldSelectedIndex, int newSelectedIndex, IOSStyleView.OnChangeType type) {
                // 将该属性作用到每一个控件
                for (BaseControl c : getControls()) {
                    // An index past the end of values() would throw
                    // ArrayIndexOutOfBoundsException, so the resource must not list more entries
                    // than the enum.
                    c.setVerticalAlignment(BaseControl.VerticalAlignment.values()[newSelectedIndex]);
                }
            }
        };
    }

    /**
     * This updates the selected segment to the owner control's current vertical alignment.
     */
    @Override
    public void onPropertyChanged(int pid) {
        ((ItemSegmentValue)mItemBase).setSelectedIndex(getOwner().getVerticalAlignment().ordinal());
    }
}
