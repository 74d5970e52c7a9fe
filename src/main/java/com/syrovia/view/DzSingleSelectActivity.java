/*
 * Shows a single-choice list and reports the chosen item's index in the caller's item list. show
 * stores the parameters in a static field and opens a list screen with a new instance.
 * onPostCreate reads that field, builds the adapter, maps adapter positions back to item indexes,
 * sets the title, preselects the default and then clears the field. With finishText the choice is
 * confirmed through the title option button; otherwise a tap on an item confirms it. Either way,
 * onOK reports the index through the activity and finishes it.
 */
package com.syrovia.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.syrovia.view.menu.CheckableLayout;
import com.syrovia.view.menu.CheckableText;
import com.syrovia.view.menu.ItemBase;
import com.syrovia.view.menu.ItemsAdapter;
import com.syrovia.view.menu.ItemsBuilder;

import java.util.ArrayList;
import java.util.List;

public class DzSingleSelectActivity extends DzListViewClient {
    /**
     * Holds the title, optional confirm-button text, a default index into itemDatas, and the
     * items; each setItems call replaces itemDatas.
     */
    public static class ShowParam {
        protected final Object viewTitle;
        protected final Object finishText;
        protected final int defSelected;

        protected List<ItemBase> itemDatas;

        public ShowParam(Object viewTitle, int defSelected) {
            this(viewTitle, null, defSelected);
        }

        public ShowParam(Object viewTitle, Object finishText, int defSelected) {
            this.viewTitle = viewTitle;
            this.defSelected = defSelected;
            this.finishText = finishText;
        }

        public void setItems(int[] items) {
            setItems(0, items);
        }

        /**
         * An iconId of 0 means no icon.
         */
        public void setItems(int iconId, int[] items) {
            List<CheckableText> listItems = new ArrayList<CheckableText>();
            for (int item : items)
                listItems.add(new CheckableText(iconId == 0 ? null : iconId, item));
            // The built CheckableText items go through the Iterable overload with null as
            // iconData.
            setItems(null, listItems);
        }

        public void setItems(CharSequence[] items) {
            setItems(null, items);
        }

        public void setItems(Object iconData, CharSequence[] items) {
            List<CheckableText> listItems = new ArrayList<CheckableText>();
            for (CharSequence item : items)
                listItems.add(new CheckableText(iconData, item));
            setItems(null, listItems);
        }

        public void setItems(Iterable<?> items) {
            setItems(null, items);
        }

        public void setItems(Object iconData, Iterable<?> items) {
            itemDatas = new ArrayList<ItemBase>();
            for (Object item : items) {
                itemDatas.add(CheckableLayout.buildCheckable(iconData, item));
            }
        }
    }

    /**
     * Hands the parameters from show to onPostCreate; a second show before onPostCreate runs
     * replaces them.
     */
    protected static ShowParam showParam;
    /**
     * For each adapter position, the index of the same item in itemDatas, or -1 if it is not
     * there.
     */
    protected int[] listItemsIndex;

    public static void show(Context context, final ShowParam param, DzActivity.OnProgressListener listener) {
        // Nothing opens for null parameters or an empty item list.
        if (param == null || param.itemDatas == null || param.itemDatas.size() <= 0) return;
        showParam = param;

        DzListViewActivity.show(context, new DzSingleSelectActivity(listener));
    }

    protected DzSingleSelectActivity(DzActivity.OnProgressListener listener) {
        super(listener);
    }

    @Override
    public void onPostCreate(DzActivity activity, Bundle savedInstanceState) {
        super.onPostCreate(activity, savedInstanceState);

        if (showParam == null || showParam.itemDatas == null) return;
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        ItemsAdapter adapter = CheckableLayout.buildAdapter(showParam.itemDatas);
        mListView.setAdapter(adapter);

        List<ItemBase> listItems = adapter.getItemList();
        listItemsIndex = new int[listItems.size()];
        // E.g. if adapter position 2 holds itemDatas.get(1), listItemsIndex[2] is 1.
        for (int i = listItemsIndex.length - 1; i >= 0; --i) {
            listItemsIndex[i] = showParam.itemDatas.indexOf(listItems.get(i));
        }

        mActivity.setTitleText(showParam.viewTitle);

        if (showParam.finishText != null) {
            mActivity.setOptionText(showParam.finishText);
            // Posted, so the option starts disabled after this setup returns; the first tap on an
            // item enables it.
            mListView.post(new Runnable() {
                @Override
                public void run() {
                    mActivity.setOptionEnabled(false);
                }
            });
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    mActivity.setOptionEnabled(true);
                }
            });
        } else {
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Confirms 50 ms after the tap, through the list's message queue.
                    mListView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onOK();
                        }
                    }, 50);
                }
            });
        }

        if (showParam.defSelected >= 0 && showParam.defSelected < showParam.itemDatas.size()) {
            // The default is given as an itemDatas index and converted to an adapter position
            // before it is checked; the list scrolls only when findPrevShown returns a position
            // above 0.
            int position = listItems.indexOf(showParam.itemDatas.get(showParam.defSelected));
            if (position >= 0) {
                mListView.setItemChecked(position, true);
                position = ItemsBuilder.findPrevShown(listItems, position);
                if (position > 0) mListView.setSelection(position);
            }
        }

        showParam = null;
    }

    private void onOK() {
        int position = mListView.getCheckedItemPosition();
        // A position of -1 (nothing checked) or an unmapped item reports nothing, but the screen
        // still finishes.
        if (position >= 0 && position < listItemsIndex.length && listItemsIndex[position] >= 0) {
            mActivity.onOk(listItemsIndex[position]);
        }

        mActivity.finish();
    }

    @Override
    public void onTitleOptionClick(View view) {
        onOK();
    }
}
