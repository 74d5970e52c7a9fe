/*
 * Print darkness stepper item whose label is taken from the PrintDarkness string array, indexed by
 * the item value. Value 0 stands for darkness 255, and any other value n stands for darkness n-1.
 */
package com.syrovia.view;

import android.view.View;

import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.ItemStepperValue;

import java.util.List;

public class PrintDarknessValue extends ItemStepperValue {
	protected static final List<String> sPrintDarknessDescs = DzResource.getStringArray(com.syrovia.printer.R.array.PrintDarkness, 0);
	public PrintDarknessValue() {
		super(com.syrovia.printer.R.string.print_printDarkness, 0, 0, sPrintDarknessDescs.size() - 1);
	}
	
	public int getPrintDarkness() {
		// For example, value 0 gives 255 and value 3 gives 2.
		return itemValue <= 0 ? 255 : itemValue - 1;
	}

	public void setPrintDarkness(int darkness) {
		// Any darkness outside 0 to size-2 stores 0, which reads back as 255.
		if (darkness >= 0 && darkness < sPrintDarknessDescs.size() - 1) {
			setValue(darkness + 1);
		} else {
			setValue(0);
		}
	}

	@Override
	protected Object getShownValue() {
		return sPrintDarknessDescs.get(itemValue);
	}

	@Override
	protected void onChanged(View sender, int oldValue, int newValue, IOSStyleView.OnChangeType type) {
		// Values 1 to 5 are skipped. Stepping up from 0 to 1 lands on 6, and stepping down from 6
		// to 5 lands on 0.
		if (oldValue < newValue) {
			if (newValue > 0 && newValue <= 5) {
				setValue(6);
			}
		} else {
			if (newValue > 0 && newValue <= 5) {
				setValue(0);
			}
		}
	}
}
