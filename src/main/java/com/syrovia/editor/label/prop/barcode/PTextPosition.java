/*
 * Segmented row for where barcode text sits. The chosen segment goes through sTextPositions to a
 * position value that is written to every BarcodeControl in the group, and a refresh maps the
 * owner's position back to a segment.
 */
package com.syrovia.editor.label.prop.barcode;

import android.view.View;

import com.syrovia.editor.label.R;
import com.syrovia.editor.label.control.BarcodeControl;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.prop.PropertyGroup;
import com.syrovia.editor.label.prop.PropertyItem;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.ItemSegmentSValue;
import com.syrovia.view.menu.ItemSegmentValue;

/**
 * 条码字符位置属性项目。
 *
 */
public class PTextPosition extends PropertyItem {
    // Text position value for each segment index
    protected static final int[] sTextPositions = new int[] {
            0,
            1,
            2,
    };

    public PTextPosition(PropertyGroup group) {
        super(group);
        mItemBase = new ItemSegmentSValue(R.string.DzLabelEditor_textPosition_prop_name, 0, R.string.DzLabelEditor_textPosition_values) {
            @Override
            protected void onChanged(View sender, int oldIndex, int selectedIndex, IOSStyleView.OnChangeType type) {
                // selectedIndex must fall within sTextPositions, which holds three entries, one
                // for each segment.
                int textPosition = sTextPositions[selectedIndex];
                for (BaseControl control : PTextPosition.this.getControls()) {
                    if (control instanceof BarcodeControl) {
                        ((BarcodeControl) control).setTextPosition(textPosition);
                    }
                }
            }
        };
    }

    @Override
    public void onPropertyChanged(int flags) {
        // Positions 0 and 1 select their own segments. Any other value, such as 2 or 5, selects
        // the last segment. Keep this mapping in step with sTextPositions if that table changes.
        switch (((BarcodeControl) getOwner()).getTextPosition()) {
        case 0:
            ((ItemSegmentValue) mItemBase).setSelectedIndex(0);
            break;
        case 1:
            ((ItemSegmentValue) mItemBase).setSelectedIndex(1);
            break;
        default:
            ((ItemSegmentValue) mItemBase).setSelectedIndex(2);
            break;
        }
    }
}
