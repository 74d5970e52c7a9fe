/*
 * Segmented row for the horizontal alignment of barcode text. A chosen segment is applied to every
 * BarcodeControl in the group, and a refresh selects the owner's alignment.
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
 * 条码字符对齐方式属性项目。
 *
 */
public class PTextAlignment extends PropertyItem {
    public PTextAlignment(PropertyGroup group) {
        super(group);
        mItemBase = new ItemSegmentSValue(R.string.DzLabelEditor_textAlignment_prop_name, 0, R.string.DzLabelEditor_horAlignment_values) {
            @Override
            protected void onChanged(View sender, int oldIndex, int selectedIndex, IOSStyleView.OnChangeType type) {
                // The segment index is used directly as an index into
                // HorizontalAlignment.values(), and the refresh uses ordinal(), so the segment
                // labels must follow the enum's declaration order. Example: segment 1 maps to the
                // second constant.
                for (BaseControl control : PTextAlignment.this.getControls()) {
                    if (control instanceof BarcodeControl) {
                        ((BarcodeControl) control).setTextAlignment(BaseControl.HorizontalAlignment.values()[selectedIndex]);
                    }
                }
            }
        };
    }

    @Override
    public void onPropertyChanged(int flags) {
        ((ItemSegmentValue) mItemBase).setSelectedIndex(((BarcodeControl) getOwner()).getTextAlignment().ordinal());
    }
}
