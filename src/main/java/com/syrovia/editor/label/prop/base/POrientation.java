/*
 * Lets the user pick a print direction from a segment list and passes the chosen index to every
 * selected control. onPropertyChanged shows the owner's orientation by ordinal.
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

public class POrientation extends PropertyItem {
    public POrientation(PropertyGroup grp) {
        super(grp);
        mItemBase = new ItemSegmentSValue(R.string.dzp_print_direction, 0, R.string.print_directions) {
            @Override
            protected void onChanged(View sender, int oldSelectedIndex, int newSelectedIndex, IOSStyleView.OnChangeType type) {
                // 将该属性作用到每一个控件
                for (BaseControl c : getControls()) {
                    // The raw index is passed in, while the display reads
                    // getOrientation().ordinal(). The resource order and the orientation ordinals
                    // must stay in step, or the selection will show a different entry than the one
                    // applied.
                    c.setOrientation(newSelectedIndex);
                }
            }
        };
    }

    @Override
    public void onPropertyChanged(int pid) {
        ((ItemSegmentValue) mItemBase).setSelectedIndex(getOwner().getOrientation().ordinal());
    }
}
