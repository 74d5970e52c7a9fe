package com.syrovia.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.text.TextUtils;

import com.syrovia.common.DzLog;
import com.syrovia.common.DzString;
import com.syrovia.printer.DzPrinter;
import com.syrovia.printer.IDzPrinter;
import com.syrovia.printer.R;
import com.syrovia.view.DzResource;

import java.lang.reflect.Method;
import java.net.URL;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * 蓝牙相关功能
 */

public class BluetoothUtils {

	/**
	 * 蓝牙打印设备类型
	 *
	 * @see #getPrinterType
	 */
	public enum PrinterType {
		None, // 未知类型打印机
		LSPP, // 第一代老国标经典蓝牙打印机
		SPP, // 经典蓝牙SPP模式打印机
		BLE, // 低功耗蓝牙BLE模式打印机
		Dual, // 双模蓝牙打印机，同时支持经典蓝牙SPP模式和低功耗蓝牙BLE模式
	}

	/**
	 * 打印机配置
	 *
	 * @see #getPrinterType
	 */
	public static class PrinterCapability {
		public PrinterType Bluetooth = PrinterType.None; // 蓝牙模式
		public boolean WiFi = false; // 是否支持WiFi
		public int DPI = 203; // 打印精度

		/**
		 * 比较两个打印能力
		 *
		 * @param o 需要比较的另一个打印能力
		 * @return true:与该打印能力一致；false:与该打印能力不一致
		 */
		public boolean equals(PrinterCapability o) {
			return o != null && Bluetooth == o.Bluetooth && WiFi == o.WiFi && DPI == o.DPI;
		}
	}

	/**
	 * 获取当前蓝牙适配器是否打开了
	 *
	 * @return true:已打开；false:未打开
	 */
	public static boolean isAdapterEnabled() {
		try {
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			return adapter != null && adapter.isEnabled();
		} catch (Throwable e) {
			Log.e("", "BluetoothUtils.isAdapterEnabled() failed for %s", e.toString());
		}
		return false;
	}

	/**
	 * 蓝牙配对请求广播的Action
	 *
	 * @see android.bluetooth.BluetoothDevice#ACTION_PAIRING_REQUEST
	 */
	public static final String ACTION_PAIRING_REQUEST = "android.bluetooth.device.action.PAIRING_REQUEST";

	/**
	 * 自动配对请求
	 */
	public static final int BOND_PAIRING_REQUEST = 10000;

	/**
	 * 获取所有已经配对的蓝牙设备
	 *
	 * @return 所有已经配对的蓝牙设备
	 */
	public static Set<BluetoothDevice> getBondedDevices() {
		try {
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			return adapter != null ? adapter.getBondedDevices() : null;
		} catch (Throwable e) {
			Log.e("", "BluetoothUtils.getBondedDevices() failed for %s", e.toString());
		}
		return null;
	}

	/**
	 * 获取所有已经配对的蓝牙打印设备
	 *
	 * @return 所有已经配对的蓝牙打印设备
	 * @see #isPrinterDevice
	 */
	public static Set<BluetoothDevice> getBondedPrinters() {
		Set<BluetoothDevice> allDevices = getBondedDevices();
		// Never returns null; a missing adapter or any failure yields an empty set.
		Set<BluetoothDevice> printers = new HashSet<>();

		if (allDevices != null) {
			for (BluetoothDevice device : allDevices) {
				if (isPrinterDevice(device)) {
					printers.add(device);
				}
			}
		}

		return printers;
	}

	/**
	 * 获取指定MAC地址的蓝牙对象
	 *
	 * @param macAddress 蓝牙MAC地址
	 * @return 指定MAC地址的蓝牙对象
	 */
	public static BluetoothDevice getRemoteDevice(String macAddress) {
		try {
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			return adapter != null ? getRemoteDevice(adapter, macAddress) : null;
		} catch (Throwable e) {
			Log.e("", "BluetoothUtils.getRemoteDevice(%s) failed for %s", macAddress, e.toString());
		}
		return null;
	}

	/**
	 * 获取指定MAC地址的蓝牙对象
	 *
	 * @param adapter    指定蓝牙适配器
	 * @param macAddress 蓝牙MAC地址
	 * @return 指定MAC地址的蓝牙对象
	 */
	public static BluetoothDevice getRemoteDevice(BluetoothAdapter adapter, String macAddress) {
		BluetoothDevice device = null;
		try {
			if (adapter != null) device = adapter.getRemoteDevice(macAddress);
		} catch (Exception e) {
			Log.e("", "BluetoothUtils.getRemoteDevice(.., %s) failed for %s", macAddress, e.toString());
		}
		return device;
	}

	/**
	 * Get the remote bluetooth device's name.
	 *
	 * @param macAddress the MAC address of the remote bluetooth device.
	 * @return The remote bluetooth device's name.
	 */
	public static String getDeviceName(String macAddress) {
		return getDeviceName(BluetoothAdapter.getDefaultAdapter(), macAddress);
	}

	/**
	 * Get the remote bluetooth device's name through the bluetooth adapter.
	 *
	 * @param adapter    the specified bluetooth adapter.
	 * @param macAddress the MAC address of the remote bluetooth device.
	 * @return The remote bluetooth device's name.
	 */
	public static String getDeviceName(BluetoothAdapter adapter, String macAddress) {
		try {
			BluetoothDevice device = getRemoteDevice(adapter, macAddress);
			// Failures give "", but a device with no known name may still return null from
			// getName().
			return device == null ? "" : device.getName();
		} catch (Throwable e) {
		}
		return "";
	}

	/**
	 * Get the remote bluetooth device's bond state.
	 *
	 * @param macAddress the MAC address of the remote bluetooth device.
	 * @return The remote bluetooth device's bond state.
	 */
	public static int getDeviceBondState(String macAddress) {
		return getDeviceBondState(BluetoothAdapter.getDefaultAdapter(), macAddress);
	}

	/**
	 * Get the remote bluetooth device's bond state through the bluetooth adapter.
	 *
	 * @param adapter    the specified bluetooth adapter.
	 * @param macAddress the MAC address of the remote bluetooth device.
	 * @return The remote bluetooth device's bond state.
	 */
	public static int getDeviceBondState(BluetoothAdapter adapter, String macAddress) {
		try {
			BluetoothDevice device = getRemoteDevice(adapter, macAddress);
			return device == null ? BluetoothDevice.BOND_NONE : device.getBondState();
		} catch (Throwable e) {
		}
		return BluetoothDevice.BOND_NONE;
	}

	/**
	 * 执行蓝牙配对
	 *
	 * @param btDevice 需要配对的蓝牙对象
	 * @return true：已开始配对；false：配对失败
	 * @see android.bluetooth.BluetoothDevice#createBond()
	 */
	public static boolean createBond(BluetoothDevice btDevice) {
		boolean result = false;
		try {
			// These pairing calls go through reflection, and any failure returns false. That
			// includes a null device, a missing method or a null result.
			Method createBondMethod = btDevice.getClass().getMethod("createBond");
			Boolean returnValue = (Boolean) createBondMethod.invoke(btDevice);
			result = returnValue.booleanValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 清除蓝牙配对信息
	 *
	 * @param btDevice 需要清除蓝牙对象
	 * @return true：清除成功；false：清除失败
	 * @see android.bluetooth.BluetoothDevice#removeBond()
	 */
	public static boolean removeBond(BluetoothDevice btDevice) {
		boolean result = false;
		try {
			Method removeBondMethod = btDevice.getClass().getMethod("removeBond");
			Boolean returnValue = (Boolean) removeBondMethod.invoke(btDevice);
			result = returnValue.booleanValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 设置配对PIN码
	 *
	 * @param btDevice 蓝牙对象
	 * @param pin      配对PIN码
	 * @return true：设置成功；false：设置失败
	 * @see android.bluetooth.BluetoothDevice#setPin(byte[])
	 */
	public static boolean setPin(BluetoothDevice btDevice, String pin) {
		boolean result = false;
		try {
			// A null pin or an encoding failure also returns false.
			result = setPin(btDevice, pin.getBytes("UTF-8"));
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * 设置配对PIN码
	 *
	 * @param btDevice 蓝牙对象
	 * @param pin      配对PIN码
	 * @return true：设置成功；false：设置失败
	 * @see android.bluetooth.BluetoothDevice#setPin(byte[])
	 */
	public static boolean setPin(BluetoothDevice btDevice, byte[] pin) {
		boolean result = false;
		try {
			Method setPinMethod = btDevice.getClass().getMethod("setPin", byte[].class);
			Boolean returnValue = (Boolean) setPinMethod.invoke(btDevice, new Object[]{pin});
			result = returnValue.booleanValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 取消配对时的用户输入
	 *
	 * @param device 正在配对的蓝牙对象
	 * @see android.bluetooth.BluetoothDevice#cancelPairingUserInput()
	 */
	public static boolean cancelPairingUserInput(BluetoothDevice device) {
		boolean result = false;
		try {
			Method createBondMethod = device.getClass().getMethod("cancelPairingUserInput");
			Boolean returnValue = (Boolean) createBondMethod.invoke(device);
			result = returnValue.booleanValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 取消正在进行的配对
	 *
	 * @param device 正在配对的蓝牙对象
	 * @see android.bluetooth.BluetoothDevice#cancelBondProcess()
	 */
	public static boolean cancelBondProcess(BluetoothDevice device) {
		boolean result = false;
		try {
			Method createBondMethod = device.getClass().getMethod("cancelBondProcess");
			Boolean returnValue = (Boolean) createBondMethod.invoke(device);
			result = returnValue.booleanValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 关闭蓝牙Socket
	 *
	 * @param socket 需要关闭的蓝牙Socket
	 */
	public static void closeSocket(BluetoothSocket socket) {
		if (socket == null) return;

		// Each close is attempted separately, so one stream failing does not stop the socket from
		// being closed.
		try {
			socket.getInputStream().close();
		} catch (Throwable e) {
		}

		try {
			socket.getOutputStream().close();
		} catch (Throwable e) {
		}

		try {
			socket.close();
		} catch (Throwable e) {
		}
	}

	/**
	 * 取消蓝牙的设备发现操作
	 */
	public static void cancelDiscovery() {
		try {
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			if (adapter != null && adapter.isDiscovering())
				adapter.cancelDiscovery();
		} catch (Throwable e) {
		}
	}

	/**
	 * 获取打印机的型号名称
	 *
	 * @param printerName 打印机蓝牙名称
	 * @return 去掉最后一个'-'及其后注册卡部分的蓝牙名称；没有该部分时返回原名称
	 */
	public static String getPrinterModel(String printerName) {
		// A '-' at index 0 is kept, so "-123" is returned unchanged; null or empty input is
		// returned as is.
		if (!TextUtils.isEmpty(printerName)) {
			int pos = printerName.lastIndexOf('-');
			if (pos > 0) {
				printerName = printerName.substring(0, pos);
			}
		}
		return printerName;
	}

	/**
	 * 获取打印机的类型，使用设备名作为参数（低功耗蓝牙或经典蓝牙可能需要）
	 *
	 * @param device 打印机蓝牙对象
	 * @return 蓝牙打印设备类型：<br>
	 * PrinterType.None：未知类型打印机<br>
	 * PrinterType.LSPP：第一代老国标经典蓝牙打印机<br>
	 * PrinterType.SPP：经典蓝牙SPP模式打印机<br>
	 * PrinterType.BLE：低功耗蓝牙BLE模式打印机<br>
	 * PrinterType.Dual：双模蓝牙打印机，同时支持经典蓝牙SPP模式和低功耗蓝牙BLE模式
	 * @see PrinterType
	 */
	public static PrinterType getPrinterType(BluetoothDevice device) {
		return device == null ? PrinterType.None : getPrinterType(device.getName(), true, null);
	}

	/**
	 * 获取打印机的类型，使用设备名作为参数（低功耗蓝牙或经典蓝牙可能需要）
	 *
	 * @param device 打印机蓝牙对象
	 * @param cap    蓝牙信息配置设置变量
	 * @return 蓝牙打印设备类型：<br>
	 * PrinterType.None：未知类型打印机<br>
	 * PrinterType.LSPP：第一代老国标经典蓝牙打印机<br>
	 * PrinterType.SPP：经典蓝牙SPP模式打印机<br>
	 * PrinterType.BLE：低功耗蓝牙BLE模式打印机<br>
	 * PrinterType.Dual：双模蓝牙打印机，同时支持经典蓝牙SPP模式和低功耗蓝牙BLE模式
	 * @see PrinterType
	 */
	public static PrinterType getPrinterType(BluetoothDevice device, PrinterCapability cap) {
		return device == null ? PrinterType.None : getPrinterType(device.getName(), true, cap);
	}

	/**
	 * 获取打印机的类型，使用设备名作为参数（低功耗蓝牙或经典蓝牙可能需要）
	 *
	 * @param deviceName 打印机蓝牙名称
	 * @return 蓝牙打印设备类型：<br>
	 * PrinterType.None：未知类型打印机<br>
	 * PrinterType.LSPP：第一代老国标经典蓝牙打印机<br>
	 * PrinterType.SPP：经典蓝牙SPP模式打印机<br>
	 * PrinterType.BLE：低功耗蓝牙BLE模式打印机<br>
	 * PrinterType.Dual：双模蓝牙打印机，同时支持经典蓝牙SPP模式和低功耗蓝牙BLE模式
	 * @see PrinterType
	 */
	public static PrinterType getPrinterType(String deviceName) {
		return getPrinterType(deviceName, true, null);
	}

	/**
	 * 获取打印机的类型，使用设备名作为参数（低功耗蓝牙或经典蓝牙可能需要）
	 *
	 * @param deviceName       打印机蓝牙名称
	 * @param supportOldPackage 是否支持一代老国标打印机
	 * @return 蓝牙打印设备类型：<br>
	 * PrinterType.None：未知类型打印机<br>
	 * PrinterType.LSPP：第一代老国标经典蓝牙打印机<br>
	 * PrinterType.SPP：经典蓝牙SPP模式打印机<br>
	 * PrinterType.BLE：低功耗蓝牙BLE模式打印机<br>
	 * PrinterType.Dual：双模蓝牙打印机，同时支持经典蓝牙SPP模式和低功耗蓝牙BLE模式
	 * @see PrinterType
	 */
	public static PrinterType getPrinterType(String deviceName, boolean supportOldPackage) {
		return getPrinterType(deviceName, supportOldPackage, null);
	}

	/**
	 * 获取打印机的类型，使用设备名作为参数（低功耗蓝牙或经典蓝牙可能需要）
	 *
	 * @param deviceName 打印机蓝牙名称
	 * @param cap        蓝牙信息配置设置变量
	 * @return 蓝牙打印设备类型：<br>
	 * PrinterType.None：未知类型打印机<br>
	 * PrinterType.LSPP：第一代老国标经典蓝牙打印机<br>
	 * PrinterType.SPP：经典蓝牙SPP模式打印机<br>
	 * PrinterType.BLE：低功耗蓝牙BLE模式打印机<br>
	 * PrinterType.Dual：双模蓝牙打印机，同时支持经典蓝牙SPP模式和低功耗蓝牙BLE模式
	 * @see PrinterType
	 */
	public static PrinterType getPrinterType(String deviceName, PrinterCapability cap) {
		return getPrinterType(deviceName, true, cap);
	}

	/**
	 * 获取打印机的类型，使用设备名作为参数（低功耗蓝牙或经典蓝牙可能需要）
	 *
	 * @param deviceName       打印机蓝牙名称
	 * @param supportOldPackage 是否支持一代老国标打印机
	 * @param cap              蓝牙信息配置设置变量
	 * @return 蓝牙打印设备类型：<br>
	 * PrinterType.None：未知类型打印机<br>
	 * PrinterType.LSPP：第一代老国标经典蓝牙打印机<br>
	 * PrinterType.SPP：经典蓝牙SPP模式打印机<br>
	 * PrinterType.BLE：低功耗蓝牙BLE模式打印机<br>
	 * PrinterType.Dual：双模蓝牙打印机，同时支持经典蓝牙SPP模式和低功耗蓝牙BLE模式
	 * @see PrinterType
	 */
	public static PrinterType getPrinterType(String deviceName, boolean supportOldPackage, PrinterCapability cap) {
		// 空蓝牙名称不可能是打印机
		if (TextUtils.isEmpty(deviceName)) return PrinterType.None;

		// 限定蓝牙名称的老国标打印机型号匹配
		if (supportOldPackage && DzPrinter.getSupportOldPackage()) {
			// An exact case-insensitive match against the configured legacy name list wins before
			// any '-' code parsing.
			String[] ssArray = DzString.split(LegacyPrinterNames);
			if (ssArray != null && ssArray.length > 0) {
				for (String ss : ssArray) {
					if (deviceName.equalsIgnoreCase(ss.trim())) {
						return PrinterType.LSPP;
					}
				}
			}
		}

		// 寻找蓝牙打印机最后的注册卡部分
		int pos = deviceName.lastIndexOf('-');
		// A name qualifies only with a '-' after the first character and at least 8 characters
		// after it. For example, "P1-12345678" has pos 2 and length 11, and 2 + 8 < 11 passes.
		if (pos <= 0 || pos + 8 >= deviceName.length()) return PrinterType.None;

		// 获取注册卡号码并对其进行解析
		String regCode = deviceName.substring(pos + 1);
		// Every character after the last '-' must be a digit, so the fixed positions read below
		// are always '0'..'9'.
		if (!TextUtils.isDigitsOnly(regCode)) return PrinterType.None;

		// 长度小于9并且注册卡第4位为0时不做校验，否则校验注册卡的校验码是否正确
		if (regCode.length() >= 9 || regCode.charAt(3) != '0') {
			// Digits 0..2 are weighted 2, 3 and 5. Digit 3 is the check digit and is skipped. For
			// "10000000" the sum is 1*2 = 2, so table index 2 is compared with charAt(3).
			int iCheckSum = (regCode.charAt(0) - '0') * 2;
			iCheckSum += (regCode.charAt(1) - '0') * 3;
			iCheckSum += (regCode.charAt(2) - '0') * 5;
			for (int i = 4; i < regCode.length(); ++i) {
				// From index 4 on, the weights alternate: 7 at even indexes and 9 at odd ones.
				iCheckSum += (((i & 1) == 0) ? 7 : 9) * (regCode.charAt(i) - '0');
			}
			if (sDeTongCheckSum.charAt(iCheckSum % 10) != regCode.charAt(3)) return PrinterType.None;
		}

		// 寻找注册卡的连接方式参数
		PrinterType pt;
		// Digits 1..2 form a number from 00 to 99, divided by 20. 00-19 gives SPP, 20-39 Dual,
		// 40-59 BLE, and 60-99 rejects the name. For example, "35" / 20 = 1 gives Dual.
		switch (Integer.parseInt(regCode.substring(1, 3)) / 20) {
			case 0:
				pt = PrinterType.SPP;
				break;
			case 1:
				pt = PrinterType.Dual;
				break;
			case 2:
				pt = PrinterType.BLE;
				break;
			default:
				return PrinterType.None;
		}

		// 寻找注册卡的其他参数信息
		if (cap != null) {
			// The caller's cap is only written once the name has fully validated; on any None
			// return it is left untouched.
			cap.Bluetooth = pt;

			if (regCode.length() >= 9) {
				// Digit 4 packs two fields: values 5..9 mean WiFi, and the value mod 5 picks the
				// DPI. For example, 7 gives WiFi with 7 % 5 = 2, so 203.
				int flag = regCode.charAt(4) - '0';
				cap.WiFi = flag >= 5;

				switch (flag % 5) {
					case 0:
						cap.DPI = 305;
						break;
					case 1:
						cap.DPI = 180;
						break;
					case 2:
						cap.DPI = 203;
						break;
					case 3:
						cap.DPI = 300;
						break;
					case 4:
						cap.DPI = 600;
						break;
					default:
						break;
				}
			} else {
				// Eight-digit codes carry no capability digit, so the defaults are written back
				// explicitly rather than kept from an earlier call.
				cap.WiFi = false;
				cap.DPI = 203;
			}
		}

		return pt;
	}

	/**
	 * Indexed by the weighted sum mod 10; the entry found must equal the check digit at position
	 * 3.
	 */
	static final String sDeTongCheckSum = "5682904137"; // 校验位映射表

	/**
	 * 判断一个蓝牙对象是否可能是打印机
	 *
	 * @param device 需要判断的蓝牙对象
	 * @return true：可能是打印机；false：不可能是打印机
	 */
	public static boolean isPrinterDevice(BluetoothDevice device) {
		return getPrinterType(device) != PrinterType.None;
	}

	/**
	 * 判断一个蓝牙设备名是否可能是打印机
	 *
	 * @param deviceName 需要判断的打印机设备名
	 * @return true：可能是打印机；false：不可能是打印机
	 */
	public static boolean isPrinterDevice(String deviceName) {
		return getPrinterType(deviceName) != PrinterType.None;
	}

	/**
	 * 判断一个蓝牙设备名是否可能是打印机
	 *
	 * @param deviceName       需要判断的打印机设备名
	 * @param supportOldPackage 是否支持一代老国标打印机
	 * @return true：可能是打印机；false：不可能是打印机
	 */
	public static boolean isPrinterDevice(String deviceName, boolean supportOldPackage) {
		return getPrinterType(deviceName, supportOldPackage) != PrinterType.None;
	}

	/**
	 * 解析扫描到的条码中打印机的能力配置
	 *
	 * @param mark 扫描到的条码中的打印机SN号
	 * @return 打印机的能力配置
	 */
	public static PrinterCapability getMarkCapability(String mark) {
		if (TextUtils.isEmpty(mark)) return null;
		if (mark.length() != 6) return null;
		mark = DzString.toUpperCase(mark);
		if (!DzString.isHex36(mark)) return null;

		PrinterCapability cap = new PrinterCapability();

		// Converts one base-36 character to its value: '0'..'9' give 0..9, and 'A' ('A' - '0' =
		// 17) minus 7 gives 10. The low 3 bits select the mode and bit 3 is the WiFi flag. For
		// example, 'D' is 13: 13 & 7 = 5 gives SPP, and 13 & 8 sets WiFi.
		int N2 = (mark.charAt(1) - '0');
		if (N2 >= 10) N2 -= 7;
		N2 &= 0xF;

		switch (N2 & 7) {
			default:
				return null;
			case 5:
				cap.Bluetooth = PrinterType.SPP;
				break;
			case 6:
				cap.Bluetooth = PrinterType.BLE;
				break;
			case 7:
				cap.Bluetooth = PrinterType.Dual;
				break;
		}

		cap.WiFi = (N2 & 8) != 0;

		// Character 2 is decoded the same way, and its value mod 5 picks the DPI, using the same
		// mapping as the name code.
		switch (((mark.charAt(2) - '0') >= 10 ? ((mark.charAt(2) - '0') - 7) : (mark.charAt(2) - '0')) % 5) {
			case 0:
				cap.DPI = 305;
				break;
			case 1:
				cap.DPI = 180;
				break;
			case 2:
				cap.DPI = 203;
				break;
			case 3:
				cap.DPI = 300;
				break;
			case 4:
				cap.DPI = 600;
				break;
			default:
				return null;
		}

		return cap;
	}

	/**
	 * 蓝牙检验名称和条码的校验
	 *
	 * @param printerName 打印机名称
	 * @param mark       扫描到的条码中的打印机SN号
	 * @return true：名称和条码对应匹配；false：名称和条码对应不匹配，即SN不是对应打印机的
	 */
	public static boolean isNameMatched(String printerName, String mark) {
		// The name needs at least 10 characters and the mark exactly 6 before any positions are
		// read.
		if (!(!TextUtils.isEmpty(printerName) && printerName.length() >= 10))
			return false;
		if (!(!TextUtils.isEmpty(mark) && mark.length() == 6))
			return false;

		mark = DzString.toUpperCase(mark);
		// The last two characters of the name must equal characters 4..5 of the upper-cased mark.
		if (!printerName.substring(printerName.length() - 2).equals(mark.substring(4)))
			return false;

		PrinterCapability printerCap = new PrinterCapability();
		// Both the name code and the mark must decode to identical mode, WiFi and DPI.
		if (getPrinterType(printerName, printerCap) == PrinterType.None) return false;

		PrinterCapability markCap = getMarkCapability(mark);
		if (!(markCap != null && markCap.Bluetooth != PrinterType.None &&
				printerCap.equals(markCap)))
			return false;

		// Position-weighted character sum. For "AB" it is 65*1 + 66*2 = 197. Then 197 % 36 = 17
		// must match mark character 3 in base 36, and 197 % 7 = 1 must equal N3 / 5.
		int checkSum = 0;
		for (int i = 0; i < printerName.length(); ++i) {
			checkSum += printerName.charAt(i) * (i + 1);
		}
		if (DzString.toHex36(checkSum % 36).charAt(0) != mark.charAt(3)) return false;

		int N3 = (mark.charAt(2) - '0');
		if (N3 >= 10) N3 -= 7;

		// N3 ranges from 0 to 35, so N3 / 5 ranges from 0 to 7, the same range as checkSum % 7.
		return N3 / 5 == (checkSum % 7);
	}

	/**
	 * 解析扫描到的二维码链接
	 *
	 * @param url 二维码链接
	 * @return 链接路径按'/'拆分后的字符串数组；路径只有一段时返回 {"P", 该段}；无法解析时返回null
	 */
	public static String[] decodeScannedURL(String url) {
		return decodeScannedURL(url, null);
	}

	/**
	 * 解析扫描到的二维码链接
	 *
	 * @param url  二维码链接
	 * @param host 链接需要匹配的域名，为空时使用默认域名
	 * @return 链接路径按'/'拆分后的字符串数组；路径只有一段时返回 {"P", 该段}；无法解析时返回null
	 */
	public static String[] decodeScannedURL(String url, String host) {
		if (TextUtils.isEmpty(url)) return null;
		url = DzString.toUpperCase(url.trim());
		try {
			URL aURL = new URL(url);
			// Host matching is case-insensitive, and the whole URL has already been upper-cased,
			// so the returned path segments are upper case.
			if (!DzString.equalsIgnoreCase(TextUtils.isEmpty(host) ? "SCAN.EXAMPLE" : host, aURL.getHost())) return null;
			String[] params = DzString.split(aURL.getFile(), '/');
			if (params == null || params.length <= 0) return null;

			// Only file
			if (params.length == 1) {
				if (TextUtils.isEmpty(params[0])) return null;
				return new String[]{"P", params[0]};
			}

			// Too long
			if (!(!TextUtils.isEmpty(params[0]) && params[0].length() <= 2))
				return null;

			if (TextUtils.isEmpty(params[1])) return null;

			return params;
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * 根据打印机名字从打印机列表中查找一个打印机，从而获取其地址等信息
	 *
	 * @param printerName 打印机名字，可以是打印机名字的全称，也可以只是打印机型号名
	 * @return 打印机列表中对应的打印机对象
	 */
	public static IDzPrinter.PrinterAddress getPrinterByName(String printerName) {
		List<IDzPrinter.PrinterAddress> allPrinters = IDzPrinter.Factory.getAllPrinters();
		if (allPrinters == null || TextUtils.isEmpty(printerName)) return null;

		// A ':' after the first character means a MAC address, which is matched only against
		// macAddress.
		if (printerName.indexOf(':') > 0) {
			for (IDzPrinter.PrinterAddress pa : allPrinters) {
				if (printerName.equalsIgnoreCase(pa.macAddress)) {
					return pa;
				}
			}
			return null;
		}

		IDzPrinter.PrinterAddress ret = null;
		// Each token is tried in turn, so a later token that matches overrides an earlier one.
		// Within a token, the first printer whose full name or model matches is taken.
		String[] ssArray = DzString.split(printerName);
		if (ssArray != null) {
			for (String ss : ssArray) {
				if (TextUtils.isEmpty(ss)) continue;
				for (IDzPrinter.PrinterAddress pa : allPrinters) {
					if (ss.equalsIgnoreCase(pa.shownName)) {
						ret = pa;
						break;
					} else if (ss.equalsIgnoreCase(getPrinterModel(pa.shownName))) {
						ret = pa;
						break;
					}
				}
			}
		}
		return ret;
	}

	public static String LegacyPrinterNames = DzResource.getString(R.string.DzPrinter_legacy_printer_names); // old legacy printer special names

	public static final DzLog Log = DzLog.getLog("Bluetooth.Utils");

	/**
	 * The standard Serial Port Profile UUID used for classic RFCOMM connections.
	 */
	public static final UUID BLUETOOTH_SERIAL_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
}
