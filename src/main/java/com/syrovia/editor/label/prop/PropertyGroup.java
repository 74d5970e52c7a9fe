/*
 * Holds the property items of one titled section, tied to a list of controls whose first entry is
 * the owner. Items register themselves through addProperty, and those that also implement
 * PropViewItem are tracked in a second list so a refresh can touch only them. getAdapter turns the
 * items into a menu adapter, optionally wrapped in the header and footer hints.
 */
package com.syrovia.editor.label.prop;

import com.syrovia.common.DzArrayList;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.view.menu.ItemsAdapter;
import com.syrovia.view.menu.ItemsBuilder;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

public class PropertyGroup {
    public final BaseControl mOwner;

    public final List<BaseControl> mControls;

    public Object mHeaderHint;
    public Object mFooterHint;

    public final List<PropertyItem> mAllItems = new ArrayList<PropertyItem>();
    public final List<PropertyItem> mViewItems = new ArrayList<PropertyItem>();

    /**
     * Rejects a null or empty list. The list is kept by reference, so mOwner is whatever sits at
     * index 0 when the group is built.
     */
    public PropertyGroup(List<BaseControl> controls, Object headerHint, Object footerHint) {
        if (controls == null || controls.size() <= 0)
            throw new InvalidParameterException();

        mOwner = controls.get(0);
        mControls = controls;

        mHeaderHint = headerHint;
        mFooterHint = footerHint;
    }

    public PropertyGroup(List<BaseControl> controls, Object headerHint) {
        this(controls, headerHint, null);
    }

    public PropertyGroup(List<BaseControl> controls) {
        this(controls, null, null);
    }

    public PropertyGroup(BaseControl control) {
        this(getList(control), null, null);
    }

    public void addProperty(PropertyItem item) {
        mAllItems.add(item);
        if (item instanceof PropViewItem) {
            mViewItems.add(item);
        }
    }

    public ItemsAdapter getAdapter() {
        return getAdapter(false);
    }

    public ItemsAdapter getAdapter(boolean withGroupHint) {
        ItemsBuilder builder = new ItemsBuilder();
        if (withGroupHint) {
            builder.beginGroup(mHeaderHint);
        }
        for (PropertyItem item : mAllItems) {
            builder.add(item.getItemBase());
        }
        if (withGroupHint) {
            builder.endGroup(mFooterHint);
        }
        return builder.getAdapter();
    }

    /**
     * Only the bits in 0x1013 choose the branch. A masked value of 1 refreshes just the view
     * items, 0 refreshes nothing, and any other value refreshes all items. Example: flags 0x4 mask
     * to 0 and are ignored, while flags 3 mask to 3 and update every item. Each item still
     * receives the full, unmasked flags.
     */
    public void onPropertyChanged(int flags) {
        switch (flags & 0x1013) {
        case 1:
            for (PropertyItem item : mViewItems) {
                item.onPropertyChanged(flags);
            }
            break;
        case 0:
            break;
        default:
            for (PropertyItem item : mAllItems) {
                item.onPropertyChanged(flags);
            }
            break;
        }
    }

    public BaseControl getOwner() {
        return mOwner;
    }

    public List<BaseControl> getControls() {
        return mControls;
    }

    public <T extends BaseControl> List<T> getControls(Class<T> clazz) {
        return DzArrayList.getList(mControls, clazz);
    }

    protected static List<BaseControl> getList(BaseControl control) {
        List<BaseControl> controls = new ArrayList<BaseControl>();
        controls.add(control);
        return controls;
    }
}
