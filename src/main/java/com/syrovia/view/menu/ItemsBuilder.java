/*
 * Builds a flat item list in which groups are marked by header, divider, footer and hint rows.
 * Each step checks the last item through groupType to decide what to insert. add puts a divider
 * between items of one group, beginGroup closes any open group before adding a header, and
 * endGroup adds a footer or handles an empty header. The adapters from getAdapter() share the
 * builder's list.
 */
package com.syrovia.view.menu;

import java.util.ArrayList;
import java.util.List;

public class ItemsBuilder
{
	/**
	 * Returns the nearest index before from whose item is neither a divider nor a margin, or -1;
	 * from is capped at the list size. Example: with size 5 and from 10 the search starts at index
	 * 4; if 4 is a divider and 3 a plain item, the result is 3.
	 */
	public static int findPrevShown(List<ItemBase> items, int from) {
		if (from > 0) {
			if (from >= items.size())
				from = items.size();
			for (--from; from >= 0; --from) {
				ItemBase item = items.get(from);
				if (item instanceof ItemListDivider || item instanceof ItemListMargin)
					continue;
				return from;
			}
		}
		return -1;
	}

	public int findPrevShown(int from) {
		return findPrevShown(getItems(), from);
	}

	public ItemsBuilder() {
	}

	public ItemsBuilder beginGroup() {
		return beginGroup(null);
	}

	public ItemsBuilder beginGroup(Object hint) {
		return beginGroup(hint, true);
	}

	/**
	 * autoHide picks between ItemListHeader and KeepShownHeader; groupType later tells them apart
	 * by autoHide() when the group stays empty.
	 */
	public ItemsBuilder beginGroup(Object hint, boolean autoHide) {
		endGroupIf();
		if (autoHide)
			mItems.add(new ItemListHeader(hint));
		else
			mItems.add(new ItemListHeader.KeepShownHeader(hint));
		return this;
	}

	/**
	 * A divider is added only when the last row is already a group member, so the first item after
	 * a header follows it directly.
	 */
	public ItemsBuilder add(ItemBase item) {
		switch (groupType()) {
		case Group:
			mItems.add(new ItemListDivider());
			break;
		}
		mItems.add(item);
		return this;
	}

	public ItemsBuilder endGroup() {
		return endGroup(null);
	}

	/**
	 * Outside a group a non-null hint becomes a hint row. In a group that has items, a footer
	 * carrying the hint closes it. Right after a header the hint is ignored and endGroupIf handles
	 * the empty header.
	 */
	public ItemsBuilder endGroup(Object hint) {
		switch (groupType()) {
		case None:
			if (hint != null)
				mItems.add(new ItemListHinter(hint));
			break;

		case Group:
			mItems.add(new ItemListFooter(hint));
			break;

		case NoItem:
		case AutoHide:
		default:
			endGroupIf();
			break;
		}
		return this;
	}

	public ItemsAdapter getAdapter() {
		return new ItemsAdapter(getItems());
	}

	/**
	 * Copies every builder's items into one new list, so this adapter shares storage with none of
	 * them.
	 */
	public static ItemsAdapter getAdapter(ItemsBuilder... groups) {
		List<ItemBase> items = new ArrayList<ItemBase>();
		for (ItemsBuilder group : groups) {
			items.addAll(group.getItems());
		}
		return new ItemsAdapter(items);
	}

	public List<ItemBase> getItems() {
		return this.mItems;
	}

	public int indexOf(ItemBase item) {
		return mItems.indexOf(item);
	}

	/**
	 * The Group case closes the group with a footer that has no hint.
	 */
	protected void endGroupIf() {
		ItemBase lastItem;
		switch (groupType()) {
		case NoItem:
			// 如果分类内无条目，并且分类标题还有文字，则改为普通提示信息；否则直接删除。
			lastItem = lastItem();
			mItems.remove(mItems.size() - 1);
			if (lastItem.itemName != null)
				mItems.add(new ItemListHinter(lastItem.itemName));
			break;

		case AutoHide:
			// 如果分类内无条目，直接删除分类标题
			mItems.remove(mItems.size() - 1);
			break;

		case Group:
			endGroup();
			break;

		default:
			break;
		}
	}

	/**
	 * A footer, a hint, a margin or no last item means no group is open. A header means an empty
	 * group, split by its autoHide(). Any other last item, dividers included, means a group that
	 * has rows.
	 */
	protected GroupType groupType() {
		ItemBase lastItem = lastItem();
		return lastItem == null ? GroupType.None : //
				lastItem instanceof ItemListFooter ? GroupType.None : //
						lastItem instanceof ItemListHinter ? GroupType.None : //
								lastItem instanceof ItemListMargin ? GroupType.None : //
										lastItem instanceof ItemListHeader ? ((ItemListHeader) lastItem).autoHide() ? GroupType.AutoHide : GroupType.NoItem : //
												GroupType.Group;
	}

	protected ItemBase lastItem() {
		return mItems.isEmpty() ? null : mItems.get(mItems.size() - 1);
	}

	protected static enum GroupType
	{
		None, NoItem, AutoHide, Group;
	}

	protected final List<ItemBase> mItems = new ArrayList<ItemBase>();
}
