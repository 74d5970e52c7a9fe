/*
 * Base for checkable menu items whose views get no item click listener, because isClickable
 * returns false.
 */
package com.syrovia.view.menu;

public abstract class CheckableBase extends ItemBase {

	public CheckableBase(Object beginIcon, Object itemName) {
		super(beginIcon, itemName);
	}

	@Override
	protected boolean isClickable() {
		return false;
	}

}
