/*
 * Base for non-interactive rows: isEnabled and isClickable both report false, and each constructor
 * only forwards to ItemBase.
 */
package com.syrovia.view.menu;

public abstract class ItemModifier extends ItemBase {

	public ItemModifier(Object beginIcon, Object itemName) {
		super(beginIcon, itemName);
	}

	public ItemModifier(Object beginIcon, Object itemName, Object itemTag) {
		super(beginIcon, itemName, itemTag);
	}

	@Override
	protected boolean isEnabled() {
		return false;
	}

	@Override
	protected boolean isClickable() {
		return false;
	}
}
