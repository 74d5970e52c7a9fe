/*
 * Base for listeners that fill a DzListViewActivity's list. The activity sets mActivity and
 * mListView in onCreate before subclasses build items. The first ItemsAdapter is installed on the
 * list; later ones copy their items into it and refresh the list.
 */
package com.syrovia.view;

import android.view.View;
import android.widget.ListAdapter;

import com.syrovia.view.menu.ItemBase;
import com.syrovia.view.menu.ItemListMargin;
import com.syrovia.view.menu.ItemsAdapter;
import com.syrovia.view.menu.ItemsBuilder;

import java.util.List;

public abstract class DzListViewClient extends DzActivity.ListProgressListener {

    protected DzListViewActivity mActivity;
    protected DzListView mListView;
    protected ItemsAdapter mAdapter;

    protected DzListViewClient(DzActivity.OnProgressListener listener) {
        super(listener);
    }

    protected void setAdapter(ItemsBuilder builder) {
        setAdapter(builder.getAdapter());
    }

    /**
     * Changes the caller's list in place: [A, B] becomes [margin, A, B, margin], [margin, A] gets
     * only a trailing margin, and an empty list stays empty.
     */
    protected void setAdapter(List<ItemBase> list) {
        if (list.size() > 0) {
            // add the margin items at both ends
            if (!(list.get(0) instanceof ItemListMargin)) list.add(0, new ItemListMargin());
            if (!(list.get(list.size() - 1) instanceof ItemListMargin)) list.add(new ItemListMargin());
        }

        setAdapter(new ItemsAdapter(list));
    }

    protected void setAdapter(ItemsAdapter adapter) {
        if (mAdapter == null) {
            mListView.setAdapter(mAdapter = adapter);
        } else {
            mAdapter.setItemList(adapter);
            mListView.notifyDataSetChanged();
        }
    }

    /**
     * Clearing mAdapter makes the next ItemsAdapter be installed fresh instead of merged into this
     * one.
     */
    protected void setAdapter(ListAdapter adapter) {
        mAdapter = null;
        mListView.setAdapter(adapter);
    }

    public void onTitleOptionClick(View view) {
        // NOTHING
    }

    public void onTitleOption2Click(View view) {
        // NOTHING
    }

}
