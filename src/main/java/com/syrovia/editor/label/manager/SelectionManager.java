/*
 * Tracks the selected controls in a DzCollection whose head is the primary item. The mode decides
 * what selectItem does: None refuses, Single replaces the current item, Multiple moves the new
 * item to the head. Each change also sets the control's SelectedType, marking the head First and
 * the rest Others. Observers registered here are forwarded to the collection, which also applies
 * undo and redo.
 */
package com.syrovia.editor.label.manager;

import android.graphics.PointF;
import android.graphics.RectF;

import com.syrovia.editor.DzCollection;
import com.syrovia.editor.DzObject;
import com.syrovia.editor.DzObserver;
import com.syrovia.editor.DzProperty;
import com.syrovia.editor.DzProvider;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.FontControl;

import java.util.Iterator;

/**
 * 选择管理器<br>
 * 用于管理所有的选中对象<br>
 */
public class SelectionManager extends DzObject implements DzProvider.DzCollectionProvider, DzProvider.DzPropertyProvider, Iterable<Object>, Manager {
	/**
	 * Controls that leave the selection are given null, not None.
	 */
	public enum SelectedType {
		None, First, Others
	}

	/**
	 * 选择模式
	 */
	public enum SelectionMode {
		None,
		/**
		 * 单选模式，同一时间只允许选中一个元素
		 */
		Single,
		/**
		 * 多选模式，同一时间允许选中多个元素
		 */
		Multiple
	}

	/**
	 * Defaults to None, so the no-argument constructor yields a manager that refuses every
	 * selection until a mode is set.
	 */
	public static final DzProperty pSelectionMode = new DzProperty(SelectionManager.class, "SelectionMode", SelectionMode.values(),
			SelectionMode.None, 0);

	protected final DzCollection mSelectedItems = new DzCollection(17);
	protected SelectionMode mSelectionMode = pSelectionMode.getEnum(SelectionMode.class, SelectionMode.None);

	public SelectionManager() {

	}

	public SelectionManager(SelectionMode selectionMode) {
		setSelectionMode(selectionMode);
	}

	public SelectionMode getSelectionMode() {
		return mSelectionMode;
	}

	/**
	 * The field is set before setValue, so the mode changes even when setValue returns false; the
	 * steps below run only when it returns true.
	 */
	public boolean setSelectionMode(SelectionMode selectionMode) {
		if (selectionMode == null) return false;
		mSelectionMode = selectionMode;
		if (setValue(pSelectionMode, selectionMode)) {
			switch (selectionMode) {
			case None:
				unselectAll();
				break;
			case Single:
				// Keeps only the head: [A, B, C] becomes [A], with A marked First.
				if (isMultipleSelected()) {
					BaseControl firstItem = (BaseControl) mSelectedItems.get(0);
					unselectAll();
					selectItem(firstItem);
				}
				break;
			case Multiple:
				break;
			}
			return true;
		}
		return false;
	}

	public boolean isMultipleSelected() {
		return mSelectedItems.size() > 1;
	}

	public boolean selectItem(BaseControl control) {
		if (control == null) return false;

		switch (mSelectionMode) {
		case None:
			return false;
		case Multiple:
			// Reselecting the head does nothing; any other item is moved to the head, so selecting
			// B in [A, B] gives [B, A], with A demoted to Others.
			if (mSelectedItems.isEmpty() || control != mSelectedItems.get(0)) {
				if (!mSelectedItems.isEmpty()) ((BaseControl) mSelectedItems.get(0)).setSelectedType(SelectedType.Others);
				mSelectedItems.remove(control);
				mSelectedItems.addHead(control);
				control.setSelectedType(SelectedType.First);
			}
			break;
		// Single mode replaces the whole selection unless the control is already the head; both
		// cases return true.
		default:
			if (mSelectedItems.isEmpty() || control != mSelectedItems.get(0)) {
				unselectAll();
				mSelectedItems.addHead(control);
				control.setSelectedType(SelectedType.First);
			}
			break;
		}
		return true;
	}

	public boolean unselectItem(BaseControl control) {
		if (control == null) return false;

		// The type is read before it is cleared, so removing the First item A from [A, B] promotes
		// B to First; returns false if the control was not selected.
		if (mSelectedItems.remove(control)) {
			if (control.getSelectedType() == SelectedType.First && mSelectedItems.size() > 0) ((BaseControl) mSelectedItems.get(0)).setSelectedType(
					SelectedType.First);
			return control.setSelectedType(null);
		}

		return false;
	}

	public boolean unselectAll() {
		// Clears the type of each control before emptying the collection; an empty selection
		// returns false.
		if (!mSelectedItems.isEmpty()) {
			for (Object item : mSelectedItems)
				((BaseControl) item).setSelectedType(null);
			return mSelectedItems.clear();
		}

		return false;
	}

	@Override
	public Iterator<Object> iterator() {
		return mSelectedItems.iterator();
	}

	public DzCollection getSelectedItems() {
		return mSelectedItems;
	}

	public boolean isSelectedEmpty() {
		return mSelectedItems.isEmpty();
	}

	public int getSelectedCount() {
		return mSelectedItems.size();
	}

	/**
	 * Union of every selected control's root bounds; an empty selection gives the all-zero RectF.
	 */
	public RectF getSelectedRect() {
		RectF rcBound = new RectF();
		for (Object item : mSelectedItems) {
			if (item instanceof BaseControl) rcBound.union(((BaseControl) item).getBoundRoot());
		}
		return rcBound;
	}

	public PointF getSelectedCenter() {
		RectF rcBound = getSelectedRect();
		return new PointF(rcBound.centerX(), rcBound.centerY());
	}

	/**
	 * Each pass detaches the head from its parent; the loop ends only if removeChild also drops
	 * the item from this selection, because nothing here removes it.
	 */
	public void removeSelected() {
		while (!isSelectedEmpty()) {
			BaseControl item = (BaseControl) mSelectedItems.get(0);
			item.getParent().removeChild(item);
		}
	}

	public boolean canFontZoomIn() {
		// Any item that is not a FontControl, or cannot zoom in, fails the check, so font zoom
		// applies to all selected items or to none.
		if (mSelectedItems.isEmpty()) return false;
		for (Object item : mSelectedItems)
			if (!(item instanceof FontControl && ((FontControl) item).canFontZoomIn())) return false;
		return true;
	}

	public void fontZoomIn() {
		if (!canFontZoomIn()) return;
		for (Object item : mSelectedItems)
			if (item instanceof FontControl) ((FontControl) item).fontZoomIn();
	}

	public boolean canFontZoomOut() {
		if (mSelectedItems.isEmpty()) return false;
		for (Object item : mSelectedItems)
			if (!(item instanceof FontControl && ((FontControl) item).canFontZoomOut())) return false;
		return true;
	}

	public void fontZoomOut() {
		if (!canFontZoomOut()) return;
		for (Object item : mSelectedItems)
			if (item instanceof FontControl) ((FontControl) item).fontZoomOut();
	}

	// Interface of DzCollectionProvider
	//

	@Override
	public void registerCollectionChanged(DzObserver.DzCollectionObserver observer) {
		// Property observers use the collection's property-change registration; all others use
		// collection-change registration.
		if (observer instanceof DzObserver.DzPropertyObserver) {
			mSelectedItems.registerPropertyChanged((DzObserver.DzPropertyObserver) observer);
		} else {
			mSelectedItems.registerCollectionChanged(observer);
		}
	}

	@Override
	public void unregisterCollectionChanged(DzObserver.DzCollectionObserver observer) {
		if (observer instanceof DzObserver.DzPropertyObserver) {
			mSelectedItems.unregisterPropertyChanged((DzObserver.DzPropertyObserver) observer);
		} else {
			mSelectedItems.unregisterCollectionChanged(observer);
		}
	}

	@Override
	public void unregisterAllCollectionChanged() {
		mSelectedItems.unregisterAllCollectionChanged();
	}

	@Override
	public boolean hasCollectionChangedObserver() {
		return mSelectedItems.hasCollectionChangedObserver();
	}

	@Override
	public void applyUndoRedo(DzProvider.DzCollectionChangedInfo info, boolean undo) {
		mSelectedItems.applyUndoRedo(info, undo);
	}
}
