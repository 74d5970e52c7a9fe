/*
 * Sets the QR code zone size through a segmented item. A new choice goes to each QRCodeControl
 * returned by getControls(), and onPropertyChanged selects the segment for the owner's current
 * size.
 */
package com.syrovia.editor.label.prop.qrcode;

import android.view.View;

import com.syrovia.editor.label.R;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.QRCodeControl;
import com.syrovia.editor.label.prop.PropertyGroup;
import com.syrovia.editor.label.prop.PropertyItem;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.ItemSegmentSValue;
import com.syrovia.view.menu.ItemSegmentValue;

/**
 * 设置QR码区域大小。
 */
public class PZoneSize extends PropertyItem {
    public PZoneSize(PropertyGroup owner) {
        super(owner);

        mItemBase = new ItemSegmentSValue(R.string.DzLabelEditor_zoneSize_prop_name,
                0,
                R.string.DzLabelEditor_zoneSize_values) {
            @Override
            protected void onChanged(View item, int oldValue, int newValue, IOSStyleView.OnChangeType changeType) {
                // The index is read as a QRCodeControl.ZoneSize ordinal, and onPropertyChanged
                // maps back through ordinal(), so the labels in zoneSize_values must follow the
                // enum order.
                for (BaseControl i : getControls()) {
                    if (i instanceof QRCodeControl) {
                        ((QRCodeControl) i).setZoneSize(QRCodeControl.ZoneSize.values()[newValue]);
                    }
                }
            }
        };
    }

    /**
     * This refreshes from the owner on any change notification, whatever flag is passed.
     */
    @Override
    public void onPropertyChanged(int changed) {
        ((ItemSegmentValue) mItemBase).setSelectedIndex(((QRCodeControl) getOwner()).getZoneSize().ordinal());
    }
}
