/*
 * Extends ListView with a way to rebuild its rows completely and with measuring inside scrolling
 * parents. notifyDataSetChanged notifies the adapter, drops the child views, and clears the
 * recycle bin by reflection, setting the adapter again if that fails. onMeasure checks its parents
 * once per attachment and, inside a scroll view or another list, measures without a height limit
 * so every row is laid out.
 */
package com.syrovia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;

import com.syrovia.common.DzClass;
import com.syrovia.common.DzLog;

import java.lang.reflect.Method;

/**
 * 自动修复部分显示问题
 */
public class DzListView extends ListView {

    public static final DzLog Log = DzLog.getLog("DzListView");

    /**
     * Unwraps a header or footer wrapper so callers get the adapter they set; returns null for a
     * null list.
     */
    public static ListAdapter getAdapter(ListView lv) {
        if (lv == null) return null;

        ListAdapter adapter = lv.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    public DzListView(Context context) {
        this(context, null);
    }

    public DzListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DzListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public Object getCheckedItem() {
        int position = getCheckedItemPosition();
        // The position indexes the list view's own adapter, which may include header rows.
        return position < 0 ? null : getAdapter().getItem(position);
    }

    public void notifyDataSetChanged() {
        ListAdapter adapter = getAdapter(this);
        if (adapter == null) return;

        if (adapter instanceof BaseAdapter) {
            ((BaseAdapter) adapter).notifyDataSetChanged();
        }

        removeAllViewsInLayout();
        // If the recycle bin cannot be cleared, setting the adapter again forces the list to
        // discard and rebuild its views.
        if (!clearRecycleBin())
            setAdapter(adapter);
    }

    /**
     * Returns false when the recycler field is missing or any reflective call throws, so the
     * caller can fall back.
     */
    public boolean clearRecycleBin() {
        // AbsListView's recycle bin, reached through reflection
        Object mRecycler = DzClass.getFieldObject(this, "mRecycler");
        if (mRecycler == null) return false;

        // clear the recycled views
        try {
            DzClass.invokeMethod(DzClass.getMethod(mRecycler.getClass(), "clear"), mRecycler);
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }

        // reset the view type count from the adapter
        ListAdapter adapter = getAdapter(this);
        if (adapter instanceof BaseAdapter) {
            try {
                int count = ((BaseAdapter) adapter).getViewTypeCount();
                Method method = DzClass.getMethod(mRecycler.getClass(), "setViewTypeCount", int.class);
                DzClass.invokeMethod(method, mRecycler, count);
            } catch (Throwable e) {
                e.printStackTrace();
                return false;
            }
        }

        return true;
    }

    /**
     * Tri-state cache: 0 not yet checked, 1 inside a ScrollView or AbsListView, 2 not.
     */
    protected int mHeightAtMost = 0;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mHeightAtMost == 0) {
            mHeightAtMost = 2;

            try {
                for (ViewParent parent = getParent(); parent != null; parent = parent.getParent()) {
                    if (parent instanceof ScrollView || parent instanceof AbsListView) {
                        mHeightAtMost = 1;
                        break;
                    }
                }
            } catch (Throwable t) {
                // NOTHING
            }
        }

        // 0x1FFFFFFF equals Integer.MAX_VALUE >> 2, the largest size a MeasureSpec carries; with
        // AT_MOST the list measures the full height of its rows instead of being cut short by its
        // scrolling parent.
        super.onMeasure(widthMeasureSpec, mHeightAtMost == 1 ? MeasureSpec.makeMeasureSpec(0x1FFFFFFF, MeasureSpec.AT_MOST) : heightMeasureSpec);
    }

    @Override
    protected void onAttachedToWindow() {
        // Reset so the parent chain is checked again, since a reattached view may have a different
        // parent.
        mHeightAtMost = 0;
        super.onAttachedToWindow();
    }

}
