/*
 * Chooses the rectangle type with a segmented item. A new selection is applied to each
 * RectangleControl from getControls(), and onPropertyChanged selects the segment for the owner's
 * current type.
 */
package com.syrovia.editor.label.prop.rectangle;

import android.view.View;

import com.syrovia.editor.label.R;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.RectangleControl;
import com.syrovia.editor.label.prop.PropertyGroup;
import com.syrovia.editor.label.prop.PropertyItem;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.ItemSegmentDValue;
import com.syrovia.view.menu.ItemSegmentValue;

/**
 * 设置矩形类型。
 */
public class PRectangleType extends PropertyItem {
    public PRectangleType(PropertyGroup owner) {
        super(owner);

        mItemBase = new ItemSegmentDValue(R.string.DzLabelEditor_rectangleType_prop_name,
                0,
                R.string.DzLabelEditor_rectangleType_values) {

            // No shown value is supplied for this item; the current type is reflected only through
            // the selected segment.
            @Override
            protected Object getShownValue() {
                return null;
            }

            @Override
            protected void onChanged(View item, int oldValue, int newValue, IOSStyleView.OnChangeType changeType) {
                // The segment index is used as a RectangleControl.RectangleType ordinal, and
                // onPropertyChanged maps back through ordinal(). The labels in
                // rectangleType_values must keep the enum order; for example, index 0 selects the
                // first constant.
                for (BaseControl i : getControls()) {
                    if (i instanceof RectangleControl) {
                        ((RectangleControl) i).setRectangleType(RectangleControl.RectangleType.values()[newValue]);
                    }
                }
            }
        };
    }

    /**
     * The changed flag is ignored; each call re-reads the type from the owner.
     */
    @Override
    public void onPropertyChanged(int changed) {
        ((ItemSegmentValue) mItemBase).setSelectedIndex(((RectangleControl) getOwner()).getRectangleType().ordinal());
    }
}
