/*
 * Row for choosing a barcode type. Tapping it builds a grouped list of barcode types, opens the
 * editor's selector with the current type checked, and applies the chosen type to every
 * BarcodeControl in the group. Refreshes read the type back from the owner, which must be a
 * BarcodeControl for the cast to succeed.
 */
package com.syrovia.editor.label.prop.barcode;

import android.view.View;

import com.syrovia.common.DzInteger;
import com.syrovia.editor.label.R;
import com.syrovia.editor.label.control.BarcodeControl;
import com.syrovia.editor.label.control.BarcodeControl.BarcodeType;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.manager.GlobalManager;
import com.syrovia.editor.label.manager.global.ISelectorManager;
import com.syrovia.editor.label.prop.PropertyGroup;
import com.syrovia.editor.label.prop.PropertyItem;
import com.syrovia.view.menu.CheckableText;
import com.syrovia.view.menu.ItemBase;
import com.syrovia.view.menu.ItemNameValue;
import com.syrovia.view.menu.ItemsAdapter;
import com.syrovia.view.menu.ItemsBuilder;

import java.util.List;

/**
 * 条码控件条码类型属性项目。
 *
 */
public class PBarcodeType extends PropertyItem {
    public PBarcodeType(PropertyGroup group) {
        super(group);
        mItemBase = new ItemNameValue(R.string.DzLabelEditor_barcodeType_prop_name) {
            public BarcodeType getBarcodeType() {
                return (BarcodeType) itemValue;
            }

            // Each entry's tag is its BarcodeType. That tag lets findByTag locate the current
            // value and lets onOk map a picked index back to a type.
            @Override
            public void onClick(View sender) {
                ItemsBuilder builder = new ItemsBuilder();
                builder.beginGroup(R.string.DzLabelEditor_barcodeType_general);
                addBarcodeType(builder, BarcodeType.CODE128);
                addBarcodeType(builder, BarcodeType.CODE39);
                addBarcodeType(builder, BarcodeType.ITF25);
                builder.endGroup();
                builder.beginGroup(R.string.DzLabelEditor_barcodeType_commodity);
                addBarcodeType(builder, BarcodeType.EAN13);
                addBarcodeType(builder, BarcodeType.EAN8);
                addBarcodeType(builder, BarcodeType.UPCA);
                addBarcodeType(builder, BarcodeType.UPCE);
                addBarcodeType(builder, BarcodeType.ISBN);
                builder.endGroup();
                builder.beginGroup(R.string.DzLabelEditor_barcodeType_others);
                addBarcodeType(builder, BarcodeType.CODABAR);
                addBarcodeType(builder, BarcodeType.CODE93);
                addBarcodeType(builder, BarcodeType.ECODE39);
                addBarcodeType(builder, BarcodeType.ITF14);
                addBarcodeType(builder, BarcodeType.ChinaPost);
                addBarcodeType(builder, BarcodeType.Matrix25);
                addBarcodeType(builder, BarcodeType.Industrial25);
                builder.endGroup();

                ISelectorManager manager = PBarcodeType.this.getOwner().getEditorManager();
                final List<ItemBase> items = builder.getItems();
                int selectedIndex = ItemsAdapter.findByTag(items, getBarcodeType());
                manager.selectIterable(PBarcodeType.this.getOwner(), R.string.DzLabelEditor_barcodeType_prop_name, items, selectedIndex, new GlobalManager.OnSelectionListener() {
                    @Override
                    public void onOk(Object sender, Object value) {
                        // The value is parsed as an index into items. Nothing changes if the value
                        // does not parse, falls outside 0 to size minus 1, or points at an entry
                        // whose tag is not a BarcodeType. Example: picking the entry tagged EAN13
                        // sets EAN13 on each barcode control in the group, while controls of other
                        // types are skipped.
                        DzInteger iv = DzInteger.parse(value);
                        if (iv != null) {
                            if (0 <= iv.value && iv.value < items.size()) {
                                Object tag = items.get(iv.value).getTag();
                                if (tag instanceof BarcodeType) {
                                    BarcodeType ct = (BarcodeType) tag;
                                    for (BaseControl control : PBarcodeType.this.getControls()) {
                                        if (control instanceof BarcodeControl) {
                                            ((BarcodeControl) control).setBarcodeType(ct);
                                        }
                                    }
                                    return;
                                }
                            }
                        }
                    }

                    // Cancelling leaves every control's barcode type unchanged.
                    @Override
                    public void onCancel(Object sender) {
                    }
                });
            }
        };
    }

    /**
     * The label is the enum's toString text and the tag is the enum value itself.
     */
    protected static void addBarcodeType(ItemsBuilder builder, BarcodeType type) {
        CheckableText item = new CheckableText(type.toString());
        item.setTag(type);
        builder.add(item);
    }

    @Override
    public void onPropertyChanged(int flags) {
        ((ItemNameValue) mItemBase).setValue(((BarcodeControl) getOwner()).getBarcodeType());
    }
}
