/*
 * Holds what is known about one printer, serialised with fastjson, and keeps a process-wide
 * history of connected printers in two static lists. The two lists hold the same entries: one is
 * ordered newest connection first, the other by address for binary search. init loads the history
 * from a JSON file in the cache folder and must run first, since save returns false while the file
 * path is unset. The save and delete methods update both lists together and rewrite the whole file
 * when they change something. Getters marked serialize = false stay out of the JSON.
 */
package com.syrovia.data;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.syrovia.common.DzArrayList;
import com.syrovia.common.DzFile;
import com.syrovia.common.DzString;
import com.syrovia.common.DzTime;
import com.syrovia.printer.IDzPrinter;
import com.syrovia.printer.IDzPrinter2;

import java.util.Comparator;
import java.util.List;

@SuppressWarnings("unused")
public class DzPrinterInfo {
	/** 系列名 */
	@com.alibaba.fastjson.annotation.JSONField
	public String mSeriesName;

	/** 内部型号名 */
	@com.alibaba.fastjson.annotation.JSONField
	public String mDevIntName;

	/** 硬件版本 */
	@com.alibaba.fastjson.annotation.JSONField
	public String mHardwareVersion;

	/** 软件版本 */
	@com.alibaba.fastjson.annotation.JSONField
	public String mSoftwareVersion;

	/** 设备类型 */
	@com.alibaba.fastjson.annotation.JSONField
	public int mDeviceType;

	/** 硬件支持标志 */
	@com.alibaba.fastjson.annotation.JSONField
	public int mHardwareFlags;

	/** 周边设备支持标志 */
	@com.alibaba.fastjson.annotation.JSONField
	public int mPeripheralFlags;

	/** 软件支持标志 */
	@com.alibaba.fastjson.annotation.JSONField
	public int mSoftwareFlags;

	/** 打印分辨率，单位为：DPI */
	@com.alibaba.fastjson.annotation.JSONField
	public int mPrinterDPI;

	/** 打印宽度 */
	@com.alibaba.fastjson.annotation.JSONField
	public int mPrintWidth;

	/** 支持的标签间隔类型列表 */
	@com.alibaba.fastjson.annotation.JSONField
	public String mSupportedGapTypes;

	/**
	 * 打印机的设备名称。
	 * 如果没有这个信息，就使用 {@link #mDeviceAddress 设备的地址}来显示
	 */
	@com.alibaba.fastjson.annotation.JSONField
	public String mDeviceName;

	/** 打印机所连接的设备地址 */
	@com.alibaba.fastjson.annotation.JSONField
	public String mDeviceAddress;

	/** 打印机的地址类型 */
	@com.alibaba.fastjson.annotation.JSONField
	public int mDeviceAddrType;

	/** 本次连接成功或历史连接成功的打印机的连接时间 */
	@com.alibaba.fastjson.annotation.JSONField
	public String mConnectTime;

	public DzPrinterInfo() {
	}

	public DzPrinterInfo(String deviceName, String deviceAddress) {
		this(deviceName, deviceAddress, 0);
	}

	/**
	 * mConnectTime stays null here, so the new info does not count as connected until a time is
	 * set.
	 */
	public DzPrinterInfo(String deviceName, String deviceAddress, int deviceAddrType) {
		mDeviceName = DzString.noNull(deviceName);
		mDeviceAddress = DzString.noNull(deviceAddress);
		mDeviceAddrType = deviceAddrType;
	}

	public DzPrinterInfo(IDzPrinter.PrinterAddress address) {
		this(address.shownName, address.macAddress, IDzPrinter2.DeviceAddrTypeConverter.type(address.addressType));
	}

	@JSONField(serialize = false)
	public IDzPrinter.PrinterAddress getPrinterAddress() {
		return new IDzPrinter.PrinterAddress(mDeviceName, mDeviceAddress, getAddressType());
	}

	@JSONField(serialize = false)
	public IDzPrinter.AddressType getAddressType() {
		return IDzPrinter2.DeviceAddrTypeConverter.type(mDeviceAddrType);
	}

	@JSONField(serialize = false)
	public boolean isConnected() {
		// Connected means a connect time is set and the device type is non-zero; only such infos
		// are saved to the history.
		return !TextUtils.isEmpty(mConnectTime) && mDeviceType != 0;
	}

	@JSONField(serialize = false)
	public String getShownName() {
		// Falls back to the address when the name is null or empty.
		return TextUtils.isEmpty(mDeviceName) ? DzString.noNull(mDeviceAddress) : mDeviceName;
	}

	@JSONField(serialize = false)
	public String getShownConnectTime() {
		return getShownConnectTime(DzTime.TimeFormat.Minute);
	}

	public String getShownConnectTime(DzTime.TimeFormat format) {
		String ret = "";
		// Any exception thrown while parsing or formatting the stored time yields an empty string.
		try {
			ret = DzTime.getShownTime(DzTime.valueOf(mConnectTime), format);
		} catch (Throwable ignored) {
		}
		return ret;
	}

	public void setConnectTimeToNow() {
		// Stamps the info with the current time; isConnected also needs a non-zero device type.
		mConnectTime = DzTime.getShownNowTime(DzTime.TimeFormat.Second);
	}

	@JSONField(serialize = false)
	public boolean isGapTypeSupported(int gapType) {
		// An item must equal the decimal text of gapType exactly. A null or empty split means no
		// gap type is supported.
		String[] gapTypes = DzString.split(mSupportedGapTypes);
		if (gapTypes == null || gapTypes.length <= 0) {
			return false;
		}

		String desc = String.valueOf(gapType);
		for (String type : gapTypes) {
			if (type.equals(desc)) {
				return true;
			}
		}
		return false;
	}

	@JSONField(serialize = false)
	public String getSeriesName() {
		return DzString.simpleHash(mSeriesName);
	}

	@JSONField(serialize = false)
	public String getDevIntName() {
		return DzString.simpleHash(mDevIntName);
	}

	// *********************************************************************************************
	// 连接历史记录
	// *********************************************************************************************
	public static final String fnPrinterConnectHistory = "PrinterConnectHistory.bin";
	/**
	 * Upper bound on the history size, enforced in savePrinterInfo.
	 */
	public static final int SavedInfoMaxCount = 50;

	/**
	 * Both lists are kept holding the same entries. Index 0 of the time list is the newest
	 * connection, and lookups by address binary-search the address list, so it must stay sorted
	 * with sComparatorByMac.
	 */
	protected static final DzArrayList<DzPrinterInfo> sPrinterInfosByTime = new DzArrayList<DzPrinterInfo>();
	protected static final DzArrayList<DzPrinterInfo> sPrinterInfosByMac = new DzArrayList<DzPrinterInfo>();

	public static DzPrinterInfo getLastPrinterInfo() {
		return sPrinterInfosByTime.isEmpty() ? null : sPrinterInfosByTime.get(0);
	}

	/**
	 * Builds a probe holding only the address so the address comparator can binary-search.
	 * Addresses compare ignoring case. Returns null for an empty address or no match.
	 */
	public static DzPrinterInfo getPrinterInfo(String address) {
		if (!TextUtils.isEmpty(address)) {
			DzPrinterInfo info = new DzPrinterInfo();
			info.mDeviceAddress = address;
			int pos = sPrinterInfosByMac.binarySearch(info, sComparatorByMac);
			if (pos >= 0) {
				return sPrinterInfosByMac.get(pos);
			}
		}
		return null;
	}

	/**
	 * Only connected infos are saved. An entry with the same address is removed from both lists
	 * first, so each address appears once. This info is then inserted in order, and past
	 * SavedInfoMaxCount the oldest-connected entry is dropped from both lists. Returns whether the
	 * file write succeeded.
	 */
	public boolean savePrinterInfo() {
		if (!isConnected()) {
			return false;
		}

		int pos = sPrinterInfosByMac.binarySearch(this, sComparatorByMac);
		if (pos >= 0) {
			// equals is not overridden, so removal from the time list matches the exact instance
			// found in the address list.
			sPrinterInfosByTime.remove(sPrinterInfosByMac.get(pos));
			sPrinterInfosByMac.remove(pos);
		}

		sPrinterInfosByTime.sortAdd(this, sComparatorByTime);
		sPrinterInfosByMac.sortAdd(this, sComparatorByMac);
		// One trim per call is enough, because each call adds at most one entry.
		if (sPrinterInfosByTime.size() > SavedInfoMaxCount) {
			DzPrinterInfo info = sPrinterInfosByTime.get(sPrinterInfosByTime.size() - 1);
			sPrinterInfosByTime.remove(sPrinterInfosByTime.size() - 1);
			sPrinterInfosByMac.remove(info);
		}

		return save();
	}

	public static boolean deletePrinterInfo(String address) {
		if (!TextUtils.isEmpty(address)) {
			DzPrinterInfo info = new DzPrinterInfo();
			info.mDeviceAddress = address;
			int pos = sPrinterInfosByMac.binarySearch(info, sComparatorByMac);
			if (pos >= 0) {
				sPrinterInfosByTime.remove(sPrinterInfosByMac.get(pos));
				sPrinterInfosByMac.remove(pos);
				save();
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the live time-ordered list, not a copy; changing it directly leaves the address list
	 * out of step.
	 */
	public static List<DzPrinterInfo> getAllPrinterInfos() {
		return sPrinterInfosByTime;
	}

	public static void deleteAllPrinterInfos() {
		if (sPrinterInfosByTime.size() > 0) {
			sPrinterInfosByTime.clear();
			sPrinterInfosByMac.clear();
			save();
		}
	}

	/**
	 * A count of zero or less clears everything, and a count at or above the current size changes
	 * nothing and skips the write. Otherwise the address list is rebuilt from the trimmed time
	 * list and sorted again.
	 */
	public static void keepPrinterInfoCount(int count) {
		if (count <= 0) {
			deleteAllPrinterInfos();
		} else if (count < sPrinterInfosByTime.size()) {
			sPrinterInfosByTime.setSize(count);
			sPrinterInfosByMac.clear();
			sPrinterInfosByMac.addAll(sPrinterInfosByTime);
			sPrinterInfosByMac.sort(sComparatorByMac);
			save();
		}
	}

	/**
	 * Newest first: connect times compare as text ignoring case, reversed, with the address as a
	 * tie-break so entries with equal times still get a fixed order.
	 */
	public static final Comparator<DzPrinterInfo> sComparatorByTime = new Comparator<DzPrinterInfo>() {
		@Override
		public int compare(DzPrinterInfo lhs, DzPrinterInfo rhs) {
			int ret = -DzString.compareToIgnoreCase(lhs.mConnectTime, rhs.mConnectTime);
			if (ret == 0) {
				ret = DzString.compareToIgnoreCase(lhs.mDeviceAddress, rhs.mDeviceAddress);
			}
			return ret;
		}
	};

	/**
	 * Addresses differing only in letter case compare equal, so they share one history entry.
	 */
	public static final Comparator<DzPrinterInfo> sComparatorByMac = new Comparator<DzPrinterInfo>() {
		@Override
		public int compare(DzPrinterInfo lhs, DzPrinterInfo rhs) {
			return DzString.compareToIgnoreCase(lhs.mDeviceAddress, rhs.mDeviceAddress);
		}
	};

	@SuppressWarnings("unused")
	public static final Comparator<DzPrinterInfo> sComparatorByName = new Comparator<DzPrinterInfo>() {
		@Override
		public int compare(DzPrinterInfo lhs, DzPrinterInfo rhs) {
			int ret = DzString.compareToIgnoreCase(lhs.mDeviceName, rhs.mDeviceName);
			if (ret == 0) {
				ret = DzString.compareToIgnoreCase(lhs.mDeviceAddress, rhs.mDeviceAddress);
			}
			return ret;
		}
	};

	/**
	 * Full path of the history file, set by init; while it is null, save returns false.
	 */
	protected static String cacheFile;

	@Override
	public String toString() {
		return String.format("DzPrinterInfo [mDeviceName=%s, mDeviceAddress=%s, isConnected=%s]", mDeviceName, mDeviceAddress, isConnected());
	}

	/**
	 * Clears both lists before loading, so calling init again replaces the history rather than
	 * merging it. Each list is sorted after loading, whatever order the file holds, and any read
	 * or parse failure is swallowed.
	 */
	public static void init(Context context, String cacheFolder) {
		sPrinterInfosByTime.clear();
		sPrinterInfosByMac.clear();

		cacheFile = DzFile.getSafePath(cacheFolder) + fnPrinterConnectHistory;
		try {
			String content = DzFile.loadString(cacheFile);
			List<DzPrinterInfo> infos = JSON.parseArray(content, DzPrinterInfo.class);
			if (infos != null && !infos.isEmpty()) {
				sPrinterInfosByTime.addAll(infos);
				sPrinterInfosByTime.sort(sComparatorByTime);
				sPrinterInfosByMac.addAll(infos);
				sPrinterInfosByMac.sort(sComparatorByMac);
			}
		} catch (Throwable ignored) {}
	}

	public static boolean save() {
		if (!TextUtils.isEmpty(cacheFile)) {
			try {
				// Writes the time-ordered list, so the file holds entries newest first.
				String content = JSON.toJSONString(sPrinterInfosByTime, false);
				return DzFile.saveString(cacheFile, content);
			} catch (Throwable ignored) {}
		}
		return false;
	}
}
