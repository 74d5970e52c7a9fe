/*
 * A popup with a title, a single-choice list of checkable rows, and OK and Cancel buttons. OK
 * passes the checked row's index in the original items to onOk and closes the popup. Cancel, or
 * any other close, reaches onCloseEnter, which calls onCancel only when OK was not confirmed, so
 * at most one of the two hooks runs. Subclasses override onOk and onCancel to act on the choice.
 */
package com.syrovia.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.syrovia.view.menu.CheckableLayout;
import com.syrovia.view.menu.ItemBase;
import com.syrovia.view.menu.ItemsAdapter;
import com.syrovia.view.menu.ItemsBuilder;

import java.util.ArrayList;
import java.util.List;

public class DzConfirmPopupView extends DzPopupViews.PopupView {
	protected boolean mOkConfirmed;

	protected List<ItemBase> mItemList;
	protected DzListView mListView;
	
	public DzConfirmPopupView(DzActivity activity, Object title, Iterable<?> items, int selected) {
		this(activity, title, null, null, items, selected);
	}

	public DzConfirmPopupView(DzActivity activity, Object title, Object okContent, Object cancelContent, Iterable<?> items, int selected) {
		super(LayoutInflater.from(activity).inflate(R.layout.popup_view_list_confirm, null));
		
		DzView.setViewContent((TextView) mRoot.findViewById(R.id.tv_confirm_title), title);

		// Null OK or Cancel content keeps the text set in the layout.
		if (okContent != null)
			DzView.setViewContent((TextView) mRoot.findViewById(R.id.tv_confirm_ok), okContent);

		if (cancelContent != null)
			DzView.setViewContent((TextView) mRoot.findViewById(R.id.tv_confirm_cancel), cancelContent);

		mItemList = new ArrayList<ItemBase>();

		if (items != null) {
			for (Object object : items) {
				ItemBase item = CheckableLayout.buildCheckable(object);
				mItemList.add(item);
			}
		}

		mListView = (DzListView) mRoot.findViewById(R.id.lv_opt_container);
		
		ItemsAdapter adapter = CheckableLayout.buildAdapter(mItemList, false, true);
		mListView.setAdapter(adapter);
		
		// selected indexes the original items, but the adapter's list may hold other entries. The
		// row is found by indexOf in the adapter list, and an out-of-range selected checks
		// nothing. The list scrolls to the position findPrevShown gives, and only when it is past
		// the first row.
		if (selected >= 0 && selected < mItemList.size()) {
			ItemBase item = mItemList.get(selected);
			List<ItemBase> listItems = adapter.getItemList();
			int index = listItems.indexOf(item);
			if (index >= 0) {
				mListView.setItemChecked(index, true);
				index = ItemsBuilder.findPrevShown(listItems, index);
				if (index > 0) {
					mListView.setSelection(index);
				}
			}
		}

		TextView tv;

		tv = (TextView) mRoot.findViewById(R.id.tv_confirm_ok);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no checked row, indexOf returns -1, so OK does nothing and the popup stays
				// open.
				Object item = mListView.getCheckedItem();
				int nIndex = mItemList.indexOf(item);
				if (nIndex >= 0) {
					mOkConfirmed = true;
					onOk(nIndex);
					pop();
				}
			}
		});

		tv = (TextView) mRoot.findViewById(R.id.tv_confirm_cancel);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop();
			}
		});
	}

	public void onOk(int selectedIndex) {
	}
	
	public void onCancel() {
	}
	
	@Override
	protected void onCloseEnter() {
		// onCancel runs before the base class closes the popup.
		if (!mOkConfirmed)
			onCancel();

		super.onCloseEnter();
	}
}
