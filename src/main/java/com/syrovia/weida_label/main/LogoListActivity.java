/*
 * Shows the logos known to LogoManager in two lists. The left list is a tree of containers with
 * leaf groups, and the right list holds the logos of the selected leaf. updateGroupInfo rebuilds
 * the tree from the logo group names, which have the form "container/leaf", and then refreshGroup
 * and refreshLogo fill the two adapters. It runs once in onCreate and again whenever the handler
 * registered there receives WhatLogoList; the handler is unregistered in onDestroy. When the
 * activity was started with a progress listener, tapping a logo hands its LogoInfo back and closes
 * the activity.
 */
package com.syrovia.weida_label.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrovia.android.weida.R;
import com.syrovia.common.DzString;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzListView;
import com.syrovia.view.DzResource;
import com.syrovia.view.DzView;
import com.syrovia.view.menu.ItemBase;
import com.syrovia.view.menu.ItemListDivider;
import com.syrovia.view.menu.ItemsAdapter;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.weida_label.manager.LogoManager;
import com.syrovia.weida_label.model.Logo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class LogoListActivity extends DzActivity implements AdapterView.OnItemClickListener {
    protected DzListView mLvGroup;
    protected ItemsAdapter mAdapterGroup;

    protected DzListView mLvLogo;
    protected ItemsAdapter mAdapterLogo;

    /**
     * Path of the last selected leaf, such as "Food/Fruit". It is static, so a later instance of
     * the activity selects the same leaf again; updateGroupInfo compares it ignoring case.
     */
    protected static String sSelectedGroup;
    /**
     * Leaf whose logos fill the right list. ItemGroupLeaf.initView also reads it to decide which
     * row to highlight.
     */
    protected ItemGroupLeaf mSelectedGroup;
    /**
     * Containers in the order their first logo appears in the logo list. updateGroupInfo clears
     * and rebuilds this list each time it runs.
     */
    protected List<ItemGroupContainer> mGroupContainers = new ArrayList<>();
    protected Handler mLogoChangedHandler;

    /**
     * The listener passed here is what onItemClick later checks as mProgressListener; without it,
     * choosing a logo returns nothing.
     */
    public static void show(Context context, OnProgressListener progressListener) {
        DzActivity.show(LogoListActivity.class, context, progressListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_logolist);
        setTitle(R.string.item_logo_list);
        setOptionText(R.string.str_refresh);

        mLvGroup = (DzListView) findViewById(R.id.lv_logo_group);
        mLvGroup.setAdapter(mAdapterGroup = new ItemsAdapter());

        mLvLogo = (DzListView) findViewById(R.id.lv_logo_list);
        mLvLogo.setAdapter(mAdapterLogo = new ItemsAdapter());
        mLvLogo.setOnItemClickListener(this);

        // Fills both lists from whatever LogoManager already holds, without waiting for the first
        // change message.
        updateGroupInfo();

        mLogoChangedHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case LogoManager.WhatLogoList:
                        updateGroupInfo();
                        break;
                }
            }
        };
        // Paired with the unregister call in onDestroy, so the manager stops posting to this
        // handler once the activity is gone.
        LogoManager.piLogoChanged.registerReceiver(mLogoChangedHandler);
        // Called after the handler is registered, so any WhatLogoList message this call leads to
        // reaches the activity.
        LogoManager.checkLogoVersion(true);
    }

    @Override
    protected void onDestroy() {
        LogoManager.piLogoChanged.unregisterReceiver(mLogoChangedHandler);
        super.onDestroy();
    }

    @Override
    public void onTitleOptionClick(View view) {
        super.onTitleOptionClick(view);
        // Only calls LogoManager.refreshLogoInfos; the two lists are rebuilt later, when the
        // handler receives WhatLogoList.
        LogoManager.refreshLogoInfos();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Without a listener, taps on the list do nothing. Only ItemLogoImage rows return a
        // result, and the activity finishes right after passing that row's LogoInfo to onOk.
        if (mProgressListener != null) {
            ItemBase item = ItemBase.getData(view);
            if (item instanceof ItemLogoImage) {
                mProgressListener.onOk(this, ((ItemLogoImage) item).getLogoInfo());
                finish();
            }
        }
    }

    void updateGroupInfo() {
        // Open containers are remembered by DzString.toKey of their name, because the container
        // objects are thrown away and created anew below.
        Map<String, Boolean> mapOpened = new HashMap<>();
        for (ItemGroupContainer ic : mGroupContainers) {
            if (ic.mOpened) {
                mapOpened.put(DzString.toKey((String) ic.itemName), true);
            }
        }
        mGroupContainers.clear();
        mSelectedGroup = null;

        LogoManager.LogoInfos logoInfos = LogoManager.getLogoInfos();
        if (logoInfos != null && logoInfos.items != null) {
            Map<String, ItemGroupContainer> mapContainers = new HashMap<>();
            Map<String, ItemGroupLeaf> mapLeafs = new HashMap<>();
            for (Logo.LogoInfo logoInfo : logoInfos.items) {
                String groupName = logoInfo.groupName;
                // A group name needs a '/' after at least one character. "Food" (pos -1) and
                // "/Food" (pos 0) are skipped. "Food/Fruit" gives container "Food" and leaf
                // "Fruit", while "a/b/c" splits at the first slash into "a" and "b/c".
                int pos = groupName.indexOf('/');
                if (pos <= 0) {
                    continue;
                }
                // Logos that LogoManager does not report as ready are left out, so they are
                // missing from the lists and from the leaf counts.
                if (!LogoManager.isLogoReady(logoInfo)) {
                    continue;
                }
                String containerName = groupName.substring(0, pos);
                String containerKey = DzString.toKey(containerName);
                ItemGroupContainer container = mapContainers.get(containerKey);
                if (container == null) {
                    container = new ItemGroupContainer(containerName);
                    // A container that was open before the rebuild is opened again.
                    if (mapOpened.get(containerKey) != null) {
                        container.mOpened = true;
                    }
                    mapContainers.put(containerKey, container);
                    mGroupContainers.add(container);
                }
                String leafKey = DzString.toKey(groupName);
                ItemGroupLeaf leaf = mapLeafs.get(leafKey);
                if (leaf == null) {
                    // The leaf keeps the full path, used to match the selection, but shows only
                    // the part after the slash.
                    leaf = new ItemGroupLeaf(groupName, groupName.substring(pos + 1));
                    mapLeafs.put(leafKey, leaf);
                    container.mLeafs.add(leaf);
                }
                leaf.mLogos.add(logoInfo);
                // The first leaf whose path matches the remembered one becomes the selection, and
                // its container is forced open so the selected row can be seen.
                if (mSelectedGroup == null) {
                    if (DzString.equalsIgnoreCase(sSelectedGroup, groupName)) {
                        mSelectedGroup = leaf;
                        container.mOpened = true;
                    }
                }
            }
        }

        // When nothing matched, the first container is opened and its first leaf selected.
        // mLeafs.get(0) cannot fail here, because a container is only created in the same pass
        // that adds a leaf to it. With no usable logos, mSelectedGroup stays null and the right
        // list is left empty.
        if (mSelectedGroup == null && !mGroupContainers.isEmpty()) {
            mGroupContainers.get(0).mOpened = true;
            mSelectedGroup = mGroupContainers.get(0).mLeafs.get(0);
        }
        refreshGroup();
        refreshLogo();
    }

    void refreshGroup() {
        // Flattens the tree into rows: each container, then, if it is open, its leaves with an
        // ItemListDivider between neighbours but none before the first. For example, an open
        // container with three leaves gives 1 + 3 + 2 = 6 rows.
        List<ItemBase> groups = new ArrayList<>();
        for (ItemGroupContainer container : mGroupContainers) {
            groups.add(container);
            if (container.mOpened) {
                boolean first = true;
                for (ItemGroupLeaf leaf : container.mLeafs) {
                    if (first) {
                        first = false;
                    } else {
                        groups.add(new ItemListDivider());
                    }
                    groups.add(leaf);
                }
            }
        }
        mAdapterGroup.setItemList(groups);
        mLvGroup.notifyDataSetChanged();
    }

    void refreshLogo() {
        // Puts the selected leaf's logos into a single group of ItemLogoImage rows; with no
        // selection the group is empty.
        ItemsBuilder builder = new ItemsBuilder();
        builder.beginGroup();
        if (mSelectedGroup != null) {
            for (Logo.LogoInfo logo : mSelectedGroup.mLogos) {
                builder.add(new ItemLogoImage(logo));
            }
        }
        builder.endGroup();
        mAdapterLogo.setItemList(builder);
        mLvLogo.notifyDataSetChanged();
    }

    /**
     * Rebuilds only the left list; the selection and the logo list are unchanged.
     */
    void toggleGroup(ItemGroupContainer group) {
        group.mOpened = !group.mOpened;
        refreshGroup();
    }

    void selectGroup(ItemGroupLeaf group) {
        // Selecting the current leaf again does nothing. Otherwise the old and the new leaf rows
        // are both redrawn so the highlight moves, the path is stored for later instances, and the
        // logo list is rebuilt.
        if (mSelectedGroup == group) {
            return;
        }
        if (mSelectedGroup != null) {
            mSelectedGroup.refreshView();
        }
        mSelectedGroup = group;
        sSelectedGroup = mSelectedGroup.mGroupPath;
        if (mSelectedGroup != null) {
            mSelectedGroup.refreshView();
        }
        refreshLogo();
    }

    class ItemGroupContainer extends ItemBase {
        /**
         * Whether this container's leaves appear under it in the left list; the row shows "-" when
         * open and "+" when closed.
         */
        protected boolean mOpened;
        final List<ItemGroupLeaf> mLeafs = new ArrayList<>();

        public ItemGroupContainer(String groupName) {
            super(null, groupName);
        }

        @Override
        protected View initView(View view, ViewGroup container) {
            // A recycled row view passed in by the list is reused; a new one is inflated only when
            // there is none.
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(container.getContext());
                view = inflater.inflate(R.layout.layout_item_group_container, null);
            }

            DzView.setViewContent((TextView) view.findViewById(R.id.listitem_opened), mOpened ? "-" : "+");
            DzView.setViewContent((TextView) view.findViewById(R.id.listitem_name), getShownName());
            return view;
        }

        @Override
        public void onClick(View view) {
            toggleGroup(this);
        }
    }

    /**
     * A selectable group row holding the logos of one full path; clicking it selects it through
     * selectGroup.
     */
    class ItemGroupLeaf extends ItemBase {
        final List<Logo.LogoInfo> mLogos = new ArrayList<>();
        final String mGroupPath;

        public ItemGroupLeaf(String groupPath, String groupName) {
            super(null, groupName);
            mGroupPath = groupPath;
        }

        @Override
        protected Object getShownName() {
            // Row text is the leaf name followed by its logo count, for example "Fruit (3)".
            return new StringBuilder().append(itemName).append(" (").append(mLogos.size()).append(")").toString();
        }

        @Override
        protected View initView(View view, ViewGroup container) {
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(container.getContext());
                // Uses the same layout as ItemGroupContainer, so only listitem_name is filled and
                // the colours set below mark the selection.
                view = inflater.inflate(R.layout.layout_item_group_container, null);
            }

            TextView name = (TextView) view.findViewById(R.id.listitem_name);
            DzView.setViewContent(name, getShownName());
            // The highlight depends on the activity's current selection, which is why selectGroup
            // redraws both the old and the new row.
            if (this == mSelectedGroup) {
                view.setBackgroundColor(DzResource.getColor(R.color.iOS_selectedColor));
                name.setTextColor(DzResource.getColor(R.color.foreground_on_dark));
            } else {
                view.setBackgroundColor(DzResource.getColor(R.color.iOS_groupBackColor));
                name.setTextColor(DzResource.getColor(R.color.foreground_on_light));
            }
            return view;
        }

        @Override
        public void onClick(View view) {
            selectGroup(this);
        }
    }

    /**
     * One logo row. The LogoInfo is stored as the item name and read back through getLogoInfo.
     */
    class ItemLogoImage extends ItemBase {
        public ItemLogoImage(Logo.LogoInfo logoInfo) {
            super(null, logoInfo);
        }

        @Override
        protected View initView(View view, ViewGroup container) {
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(container.getContext());
                view = inflater.inflate(R.layout.layout_item_logo_image, null);
            }

            ImageView iv = (ImageView) view.findViewById(R.id.listitem_image);
            // The ImageView tag holds the bitmap this recycled view showed before. It is recycled
            // here, then the new image is loaded and stored in the tag for the next reuse.
            if (iv.getTag() instanceof Bitmap) {
                ((Bitmap) iv.getTag()).recycle();
            }
            Bitmap image = LogoManager.getLogoImage(getLogoInfo());
            DzView.setViewContent(iv, image);
            iv.setTag(image);
            return view;
        }

        @Override
        protected boolean isClickable() {
            return false;
        }

        Logo.LogoInfo getLogoInfo() {
            return (Logo.LogoInfo) itemName;
        }
    }
}
