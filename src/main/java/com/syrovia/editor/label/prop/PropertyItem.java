/*
 * Base for one property row. It joins its group as soon as it is constructed, reaches the group's
 * owner and controls through that group, and leaves the row's ItemBase for the subclass to create.
 */
package com.syrovia.editor.label.prop;

import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.view.menu.ItemBase;

import java.util.List;

public abstract class PropertyItem {
    public final PropertyGroup mGroup;
    protected ItemBase mItemBase;

    /**
     * addProperty runs before any subclass constructor body, so mItemBase is still null at that
     * point.
     */
    public PropertyItem(PropertyGroup group) {
        mGroup = group;
        mGroup.addProperty(this);
    }

    public BaseControl getOwner() {
        return mGroup.getOwner();
    }

    public List<BaseControl> getControls() {
        return mGroup.getControls();
    }

    public <T extends BaseControl> List<T> getControls(Class<T> clazz) {
        return mGroup.getControls(clazz);
    }

    public ItemBase getItemBase() {
        return mItemBase;
    }

    public abstract void onPropertyChanged(int flags);
}
