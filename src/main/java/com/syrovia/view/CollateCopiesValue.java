/*
 * A menu switcher item for the collate-copies setting that starts on and enabled by default. It
 * labels its two states from sOnOffDescs, indexed false then true, and reports itself as not
 * clickable.
 */
package com.syrovia.view;

import com.syrovia.view.menu.ItemSwitcherValue;

public class CollateCopiesValue extends ItemSwitcherValue {
	public static final Object[] sOnOffDescs = new Object[] {
		com.syrovia.printer.R.string.print_collateCopies_off,	// false
		com.syrovia.printer.R.string.print_collateCopies_on,	// true
	};

	public CollateCopiesValue() {
		this(true);
	}

	public CollateCopiesValue(boolean itemEnabled) {
		this(true, itemEnabled);
	}
	
	public CollateCopiesValue(boolean itemValue, boolean itemEnabled) {
		super(com.syrovia.printer.R.string.print_collateCopies, itemValue, itemEnabled);
		
		valueDescs = sOnOffDescs;
	}

	@Override
	protected boolean isClickable() {
		return false;
	}

}
