/*
 * Print speed stepper item whose label comes from the PrintSpeed string array, shifted by one so
 * that value -1 shows the first entry.
 */
package com.syrovia.view;

import com.syrovia.view.menu.ItemStepperValue;

public class PrintSpeedValue extends ItemStepperValue {
	public PrintSpeedValue() {
		super(com.syrovia.printer.R.string.print_printSpeed, -1, -1, 4);
	}

	public PrintSpeedValue(int printSpeed) {
		// Speeds outside 0 to 4 are stored as -1.
		super(com.syrovia.printer.R.string.print_printSpeed, printSpeed < 0 || printSpeed > 4 ? -1 : printSpeed, -1, 4);
	}

	@Override
	protected Object getShownValue() {
		int index = itemValue + 1;
		String[] descs = DzResource.getAppResources().getStringArray(com.syrovia.printer.R.array.PrintSpeed);
		// An out-of-range index falls back to the first label.
		if (index < 0 || index >= descs.length) {
			index = 0;
		}
		return descs[index];
	}

	@Override
	protected boolean isClickable() {
		return false;
	}

}
