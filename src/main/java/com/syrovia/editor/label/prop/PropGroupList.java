/*
 * Builds the property panel for the current selection. The first control fills groups through
 * preparePropGroupList, and when several controls are selected each other control gets a list of
 * its own, so that join keeps only item classes found in every such list. The resulting groups
 * feed one ItemsAdapter, and onPropertyChanged passes refresh flags on to each group. Groups are
 * collected between beginGroup and endGroup, and mControls is handed by reference to every group
 * created here.
 */
package com.syrovia.editor.label.prop;

import com.syrovia.editor.DzCollection;
import com.syrovia.editor.DzFactory;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.manager.RootContainer;
import com.syrovia.editor.prop.DzPropGroupList;
import com.syrovia.view.menu.ItemsAdapter;
import com.syrovia.view.menu.ItemsBuilder;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PropGroupList implements DzPropGroupList {
    public final List<BaseControl> mControls;
    public final List<PropertyGroup> mGroups;

    /**
     * Throws InvalidParameterException when there is no container or selection manager. With
     * nothing selected the root control stands in, and selected items that are not a BaseControl
     * are skipped.
     */
    public PropGroupList(RootContainer rootContainer) {
        if (rootContainer == null || rootContainer.getSelectionManager() == null) {
            throw new InvalidParameterException();
        }
        mControls = new ArrayList<>();
        mGroups = new ArrayList<>();
        DzCollection items = rootContainer.getSelectionManager().getSelectedItems();
        if (items == null || items.isEmpty()) {
            mControls.add(rootContainer.getRootControl());
        } else {
            for (Object item : items) {
                if (item instanceof BaseControl) {
                    mControls.add((BaseControl) item);
                }
            }
        }
        // Rejects a selection that held no BaseControl, or a null root control, before prepare
        // runs.
        if (mControls.size() <= 0 || mControls.get(0) == null) {
            throw new InvalidParameterException();
        }
        prepare();
    }

    /**
     * Builds a one-control list for join. The control is moved to index 0 so it owns the groups
     * made here. Only its own preparePropGroupList runs, not prepare, so joins never nest.
     * Example: controls [A, B, C] with control C give [C, A, B].
     */
    protected PropGroupList(List<BaseControl> controls, BaseControl control) {
        mControls = new ArrayList<>();
        mControls.addAll(controls);
        mControls.remove(control);
        mControls.add(0, control);
        mGroups = new ArrayList<>();
        control.preparePropGroupList(this);
    }

    public PropertyGroup beginGroup() {
        return new PropertyGroup(mControls);
    }

    public PropertyGroup beginGroup(Object obj) {
        return new PropertyGroup(mControls, obj);
    }

    /**
     * A group reaches mGroups only through here, and only when it holds at least one item. A group
     * from beginGroup that is never ended, or is left empty, is dropped.
     */
    public void endGroup(PropertyGroup group) {
        if (group != null && !group.mAllItems.isEmpty()) {
            mGroups.add(group);
        }
    }

    public ItemsAdapter getAdapter() {
        ItemsBuilder builder = new ItemsBuilder();
        for (PropertyGroup group : mGroups) {
            builder.beginGroup(group.mHeaderHint);
            for (PropertyItem item : group.mAllItems) {
                builder.add(item.getItemBase());
            }
            builder.endGroup(group.mFooterHint);
        }
        return builder.getAdapter();
    }

    public void onPropertyChanged(int flags) {
        for (PropertyGroup group : mGroups) {
            group.onPropertyChanged(flags);
        }
    }

    /**
     * Groups must exist before join filters them and before the final refresh. Flag 2 masks to 2
     * in PropertyGroup.onPropertyChanged, so every item loads its value, not just the view items.
     */
    protected void prepare() {
        mControls.get(0).preparePropGroupList(this);
        if (mControls.size() > 1) {
            for (int i = mControls.size() - 1; i >= 1; i--) {
                join(new PropGroupList(mControls, mControls.get(i)));
            }
            DzFactory.preparePropGroupList(mControls, false, this);
        }
        for (PropertyGroup group : mGroups) {
            group.onPropertyChanged(2);
        }
    }

    /**
     * Removes every item whose class appears nowhere in other's groups, then drops any group left
     * empty. Both loops run backwards so that removing by index does not skip the next entry.
     * Example: if other holds only PShowText items, a group holding PShowText and PTextAlignment
     * keeps just PShowText.
     */
    protected void join(PropGroupList other) {
        HashMap<Class<?>, Boolean> map = new HashMap<>();
        for (PropertyGroup group : other.mGroups) {
            for (PropertyItem item : group.mAllItems) {
                map.put(item.getClass(), true);
            }
        }
        for (int i = mGroups.size() - 1; i >= 0; i--) {
            PropertyGroup group1 = mGroups.get(i);
            for (int j = group1.mAllItems.size() - 1; j >= 0; j--) {
                Class<?> cl = group1.mAllItems.get(j).getClass();
                if (!map.containsKey(cl)) {
                    group1.mAllItems.remove(j);
                }
            }
            if (group1.mAllItems.size() <= 0) {
                mGroups.remove(i);
            }
        }
    }
}
