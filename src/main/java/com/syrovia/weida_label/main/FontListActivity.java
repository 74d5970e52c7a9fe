/*
 * Lists FontManager's fonts grouped by group name and keeps the rows in step through a Handler
 * registered on piFontChanged. A list message rebuilds every row, and a status message updates the
 * one row found through mFontItems. The title option asks FontManager to refresh its font
 * information. When a listener was given, tapping a font whose status is available returns its
 * FontInfo through onOk and closes the window. The handler is unregistered in onPrevDestroy.
 */
package com.syrovia.weida_label.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.syrovia.android.weida.R;
import com.syrovia.common.DzString;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzListViewActivity;
import com.syrovia.view.DzListViewClient;
import com.syrovia.view.menu.ItemBase;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.weida_label.manager.FontManager;
import com.syrovia.weida_label.menu.ItemFontInfo;
import com.syrovia.weida_label.model.Font;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 字库窗口。
 *      按分组显示字库列表。
 *      刷新字库列表，选择可用的字库。
 */
@SuppressLint("HandlerLeak")
public class FontListActivity extends DzListViewClient
        implements AdapterView.OnItemClickListener {

    /**
     * 显示字库列表窗口。
     */
    public static void show(Context context, DzActivity.OnProgressListener listener) {
        DzListViewActivity.show(context, new FontListActivity(listener));
    }

    @Override
    public void onPostCreate(DzActivity activity, Bundle savedInstanceState) {
        // 设置标题和选项按钮。
        mActivity.setTitle(R.string.item_font_manager);
        mActivity.setOptionText(R.string.str_refresh);
        // Without a listener the list only displays fonts, because no selection handler is
        // attached.
        if (mListener != null) {
            mListView.setOnItemClickListener(this);
        }
        // 显示字库列表内容。
        updateFontList();
        // Created after the first fill; until this line mFontChangedHandler is null.
        mFontChangedHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // 1：重建字库列表；2：更新单个字库的状态。
                switch (msg.what) {
                    case FontManager.WhatFontList:
                        updateFontList();
                        break;
                    case FontManager.WhatFontStatus:
                        updateFontStatus((FontManager.FontStatusInfo) msg.obj);
                        break;
                }
            }
        };
        // Registered before checkFontVersion so any change message that check posts can reach this
        // window.
        FontManager.piFontChanged.registerReceiver(mFontChangedHandler);
        FontManager.checkFontVersion(true);
        super.onPostCreate(activity, savedInstanceState);
    }

    @Override
    public void onPrevDestroy(DzActivity activity) {
        // Unregistered before the base teardown, so later change notifications stop reaching this
        // window.
        FontManager.piFontChanged.unregisterReceiver(mFontChangedHandler);
        super.onPrevDestroy(activity);
    }

    @Override
    public void onTitleOptionClick(View view) {
        // The list is not rebuilt here; it changes only when FontManager posts WhatFontList to the
        // handler.
        super.onTitleOptionClick(view);
        // 刷新字库列表。
        FontManager.refreshFontInfos();
    }

    protected FontListActivity(DzActivity.OnProgressListener listener) {
        super(listener);
    }

    protected void updateFontList() {
        // Cleared first so status lookups never reach rows from a previous build.
        mFontItems.clear();
        List<ItemsBuilder> listGroups = new ArrayList<ItemsBuilder>();
        // Groups keep first-seen order through listGroups, while mapGroups finds an existing group
        // by name. For example, fonts A(X), B(Y), C(X) give group X with A and C, then group Y
        // with B.
        Map<String, ItemsBuilder> mapGroups = new HashMap<String, ItemsBuilder>();
        Font.FontInfos fontInfos = FontManager.getFontInfos();
        for (Font.FontInfo fi : fontInfos.items) {
            final String groupName = DzString.toString(fi.groupName);
            ItemsBuilder groupItems = mapGroups.get(groupName);
            if (groupItems == null) {
                groupItems = new ItemsBuilder();
                groupItems.beginGroup(fi.groupName);
                listGroups.add(groupItems);
                mapGroups.put(groupName, groupItems);
            }
            ItemFontInfo item = new ItemFontInfo(fi.fontName);
            item.setFontStatus(FontManager.getFontStatus(fi));
            // Keyed by DzString.toKey of the font name. If two fonts share a key, both rows are
            // listed but only the later one receives status updates.
            mFontItems.put(DzString.toKey(fi.fontName), item);
            groupItems.add(item);
        }
        List<ItemBase> items = new ArrayList<ItemBase>();
        for (ItemsBuilder groupItems : listGroups) {
            // Each group is closed only after all its fonts are added, because fonts of one group
            // need not be adjacent in fontInfos.
            groupItems.endGroup();
            items.addAll(groupItems.getItems());
        }
        setAdapter(items);
    }

    protected void updateFontStatus(FontManager.FontStatusInfo fontStatus) {
        String fontName = DzString.toKey(fontStatus.fontInfo.fontName);
        // A status for a font with no row, such as one added since the last rebuild, is ignored.
        if (mFontItems.containsKey(fontName)) {
            mFontItems.get(fontName).setFontStatus(fontStatus);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mListener != null) {
            Object item = ItemBase.getData(view);
            // 只有可用的字库才能选择。
            if (item instanceof ItemFontInfo) {
                FontManager.FontStatusInfo status = ((ItemFontInfo) item).getFontStatus();
                // Any other status, or a null one, leaves the click with no effect and the window
                // open.
                if (status != null && status.fontStatus == FontManager.FontStatus.IsAvailable) {
                    mActivity.onOk(status.fontInfo);
                    mActivity.finish();
                }
            }
        }
    }

    // 按字库名索引的字库项，用于更新字库状态。
    protected final Map<String, ItemFontInfo> mFontItems = new HashMap<String, ItemFontInfo>();

    /**
     * Kept so that onPrevDestroy unregisters the same instance that was registered.
     */
    protected Handler mFontChangedHandler;
}
