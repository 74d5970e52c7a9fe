/*
 * Formats Dates and parses strings through SimpleDateFormat, returning null instead of throwing
 * when the input is null, empty or invalid. Each TimeFormat constant holds one formatter that is
 * created once and shared, so calls that use it lock on it. The overloads that take a pattern
 * string build a new formatter on each call and need no lock. Failures are logged through the
 * shared DzLog.
 */
package com.syrovia.common;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class DzTime {

	public final static DzLog Log = DzLog.getLog("DzCommon");

	public static String getShownNowTime() {
		return getShownTime(new Date());
	}

	public static String getShownNowTime(TimeFormat format) {
		return getShownTime(new Date(), format);
	}

	public static String getShownTime(Date date) {
		return getShownTime(date, TimeFormat.Second);
	}

	/**
	 * The shared SimpleDateFormat in TimeFormat is not thread-safe, so access to it is
	 * synchronized. A null date or a failure gives null.
	 */
	public static String getShownTime(Date date, TimeFormat format) {
		String ret = null;
		if (date != null) {
			try {
				synchronized (format.timeFormat) {
					ret = format.timeFormat.format(date);
				}
			} catch (Exception e) {
				Log.e("", "DzTime.getShownTime(%s, %s) failed for %s", date, format.toString(), e.toString());
			}
		}
		return ret;
	}

	/**
	 * The long is milliseconds since the epoch, the value java.util.Date takes.
	 */
	public static String getShownTime(long date) {
		return getShownTime(date, TimeFormat.Second);
	}

	public static String getShownTime(long date, TimeFormat format) {
		return getShownTime(new Date(date), format);
	}

	public static String getShownTime(Date date, String format) {
		String ret = null;
		if (date != null) {
			try {
				// A malformed pattern throws here; the exception is caught, logged, and the result
				// is null.
				ret = new SimpleDateFormat(format).format(date);
			} catch (Exception e) {
				Log.e("", "DzTime.getShownTime(%s, %s) failed for %s", date, format, e.toString());
			}
		}
		return ret;
	}

	public static Date valueOf(String date) {
		return valueOf(date, TimeFormat.Second);
	}

	public static Date valueOf(String date, TimeFormat format) {
		Date ret = null;
		if (!TextUtils.isEmpty(date)) {
			try {
				synchronized (format.timeFormat) {
					// Parsing starts at the beginning of the string and fails only when no date
					// can be read there; any text after the matched part is ignored.
					ret = format.timeFormat.parse(date);
				}
			} catch (Exception e) {
				Log.e("", "DzTime.valueOf(%s, %s) failed for %s", date, format.toString(), e.toString());
			}
		}
		return ret;
	}

	public static Date valueOf(String date, String format) {
		Date ret = null;
		if (!TextUtils.isEmpty(date)) {
			try {
				ret = new SimpleDateFormat(format).parse(date);
			} catch (Exception e) {
				Log.e("", "DzTime.valueOf(%s, %s) failed for %s", date, format, e.toString());
			}
		}
		return ret;
	}

	// 日期格式
	public enum TimeFormat {
		Year("yyyy") {
		},
		Month("yyyy-MM") {
		},
		Day("yyyy-MM-dd") {
		},
		Minute("yyyy-MM-dd HH:mm") {
		},
		Second("yyyy-MM-dd HH:mm:ss") {
		},
		MilliSecond("yyyy-MM-dd HH:mm:ss.SSS") {
		},
		;

		/**
		 * Runs when the enum is first used, so each formatter keeps the default locale and time
		 * zone of that moment.
		 */
		private TimeFormat(String format) {
			this.timeFormat = new SimpleDateFormat(format);
		}

		private TimeFormat(SimpleDateFormat timeFormat) {
			this.timeFormat = timeFormat;
		}

		public final SimpleDateFormat timeFormat;

		@Override
		public String toString() {
			// Returns the pattern, which the log messages above print.
			return timeFormat.toPattern();
		}
	}
}
