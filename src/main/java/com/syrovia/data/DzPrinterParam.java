/*
 * Maps printer parameter codes to display text from the app's resources. Device type codes map to
 * string resource ids. Other values index into string arrays whose entry 0 holds the fallback text
 * and whose valid values sit one place higher. The next and previous helpers step a parameter
 * through 0..max, with 255 used as the value outside that range.
 */
package com.syrovia.data;

import com.syrovia.printer.R;
import com.syrovia.view.DzResource;

/**
 * 打印机参数说明
 */
public abstract class DzPrinterParam {

	public static int getDeviceTypeDescId(int deviceType) {
		switch (deviceType) {
		case 1:
			return R.string.printer_type_thermal_transfer;

		case 2:
			return R.string.printer_type_thermal_sensitive;

		case 240:
			return R.string.printer_type_otp_writer;

		default:
			// 未知的打印设备
			return R.string.printer_type_other_device;
		}
	}

	public static String getGapTypeDesc(int value) {
		final String[] arrays = DzResource.getAppResources().getStringArray(
				R.array.GapType);

		// Valid gap values 0..3 map to entries 1..4, so value 2 returns arrays[3], while -1 or 4
		// falls back to arrays[0].
		return ((value >= 0 && value < 4) ? arrays[value + 1] : arrays[0]);
	}

	public static String getOrientationDesc(int value) {
		String[] arrays = DzResource.getAppResources().getStringArray(
				R.array.Orientation);
		// Adding 360 before the modulo folds negative degrees into range, so -90 becomes 270; both
		// the small codes 1..3 and the degree values select the same entries.
		switch ((value + 360) % 360) {
		case 1:
		case 90:
			return arrays[1];

		case 2:
		case 180:
			return arrays[2];

		case 3:
		case 270:
			return arrays[3];

		default:
			return arrays[0];
		}
	}

	/**
	 * Cycles forward through 0..max and then 255; with max 3, the value 3 gives 255, and 255
	 * (being above 3) wraps to 0.
	 */
	public static int getNextParamValue(int current, int max) {
		if (current > max)
			return 0;
		else if (current == max)
			return 255;
		else
			return current + 1;
	}

	/**
	 * Cycles the other way: 0 gives 255, 255 (above max) gives max, and anything else drops by
	 * one.
	 */
	public static int getPrevParamValue(int current, int max) {
		if (current <= 0)
			return 255;
		else if (current > max)
			return max;
		else
			return current - 1;
	}

	public static String getShortParamDesc(int current, int max) {
		// Shown one-based, so current 0 displays "1"; a value outside 0..max shows the default
		// text.
		if (current >= 0 && current <= max)
			return String.valueOf(current + 1);
		else
			return DzResource.getAppResources().getString(
					R.string.print_param_default_s);
	}

	public static String getPrintDarknessDesc(int value) {
		final String[] arrays = DzResource.getAppResources().getStringArray(
				R.array.PrintDarkness);

		return ((value >= 0 && value <= 14) ? arrays[value + 1] : arrays[0]);
	}

	public static String getPrintSpeedDesc(int value) {
		final String[] arrays = DzResource.getAppResources().getStringArray(
				R.array.PrintSpeed);

		return ((value >= 0 && value <= 4) ? arrays[value + 1] : arrays[0]);
	}

}
