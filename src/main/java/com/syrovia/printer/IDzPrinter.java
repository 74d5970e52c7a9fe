/*
 * Defines the printer contract. init comes first, then connect or reconnect in async or Sync form,
 * then printing of bitmaps or ESC/POS data with a Bundle of parameters. Progress and state changes
 * are reported through IDzPrinterCallback. Nested value types hold a printer's address and the
 * device info decoded from an NFC tag, and PrinterInfo.getPrinterAddress turns that info into an
 * address connect accepts. Factory returns the DzPrinter instance and builds SPP addresses from
 * bonded Bluetooth printers, with an optional filter by name or model. PrintParamName and
 * PrintParamValue hold the Bundle keys and value ranges that print parameters use.
 */
package com.syrovia.printer;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.syrovia.bluetooth.BluetoothUtils;
import com.syrovia.common.DzInteger;
import com.syrovia.common.DzString;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 打印机通讯接口定义。
 * <p>主要功能如下：</p>
 * <ol>
 * <li>初始化接口{@link #init(Context, IDzPrinterCallback)}，在调用其他接口之前，必须先调用这个函数。</li>
 * <li>连接指定打印机{@link #connect(PrinterAddress)}。</li>
 * <li>再次连接上一次连接成功的打印机{@link #reconnect()}。</li>
 * <li>断开连接的打印机{@link #disconnect()}。</li>
 * <li>取消正在执行的连接{@link #cancel()}。</li>
 * <li>注销{@link #quit()}。</li>
 * <li>
 * <p>打印函数：</p>
 * <ul>
 * <li>打印{@link IAtBitmap}，{@link IAtESCPOS}，{@link Bitmap}。</li>
 * </ul>
 * </li>
 * </ol>
 * <p>打印过程通过回调方法通知，请参考{@link IDzPrinterCallback}。</p>
 *
 */
public interface IDzPrinter {

    /**
     * 打印前需要先调用{@link #init(Context, IDzPrinterCallback)}初始化。
     *
     * @param context       上下文，一般采用Activity实例。
     * @param printerCallback 打印机连接过程的回调接口，参考{@link IDzPrinterCallback}。
     */
    public boolean init(Context context, IDzPrinterCallback printerCallback);

    /**
     * 注销。
     */
    public void quit();

    /**
     * 连接指定的打印机。
     *
     * @param address  要连接的打印机的地址。
     * @return 是否返回true。true:开始连接；false:连接无效。
     */
    public boolean connect(PrinterAddress address);

    /**
     * 连接指定的打印机。
     *
     * @param address  要连接的打印机的地址。
     * @return 是否返回true。true:开始连接；false:连接无效。
     */
    public boolean connect(String address);

    /**
     * 连接指定的打印机，同步方式。
     *
     * @param address  要连接的打印机的地址。
     * @return 是否返回true。true:连接成功；false:连接失败。
     */
    public boolean connectSync(PrinterAddress address);

    /**
     * 连接指定的打印机，同步方式。
     *
     * @param address  要连接的打印机的地址。
     * @return 是否返回true。true:连接成功；false:连接失败。
     */
    public boolean connectSync(String address);

    /**
     * 再次连接上一次连接成功的打印机。
     *
     * @return 是否返回true。true:开始连接；false:连接无效。
     */
    public boolean reconnect();

    /**
     * 再次连接上一次连接成功的打印机，同步方式。
     *
     * @return 是否返回true。true:连接成功；false:连接失败。
     */
    public boolean reconnectSync();

    /**
     * 断开连接的打印机。
     */
    public void disconnect();

    /**
     * 取消当前操作。
     */
    public void cancel();

    /**
     * 等待打印机处于指定状态。
     */
    public boolean waitPrinterState(PrinterState printerState, long timeout);

    /**
     * 打印单张图像。
     *
     * @param bitmap  图像。
     * @param printParam 打印参数。
     */
    public boolean print(Bitmap bitmap, Bundle printParam);

    /**
     * 打印图像列表。
     *
     * @param pages   提供打印的图像列表。
     * @param printParam 打印参数。
     */
    public boolean print(IAtBitmap pages, Bundle printParam);

    /**
     * 打印ESC/POS数据。
     *
     * @param escPage  提供打印的数据。
     * @param printParam 打印参数。
     */
    public boolean print(IAtESCPOS escPage, Bundle printParam);

    /**
     * 返回打印机的状态。
     */
    public PrinterState getPrinterState();

    /**
     * 返回打印机的信息。
     */
    public PrinterInfo getPrinterInfo();

    /**
     * 打印机连接过程的回调接口。
     *
     * <ul>
     * <li>{@link #onPrinterDiscovery(PrinterAddress, PrinterInfo)}：发现打印机时调用。</li>
     * <li>{@link #onStateChange(PrinterAddress, PrinterState)}：每当打印机的状态发生变化时，调用这个函数。</li>
     * <li>{@link #onProgressInfo(ProgressInfo, Object)}：返回进行过程，比如说：正在开启蓝牙等。</li>
     * <li>{@link #onPrintProgress(PrinterAddress, Object, PrintProgress, Object)}：返回打印过程。</li>
     * </ul>
     *
     */
    public static interface IDzPrinterCallback {

        /**
         * 返回进行过程，包括：正在开启蓝牙，正在配对等。
         *
         * @param progressInfo 进行的过程。
         * @param extraMessage 附加消息。
         */
        public void onProgressInfo(ProgressInfo progressInfo, Object extraMessage);

        /**
         * 返回打印过程。
         *
         * @param mPrinterAddress 打印机地址。
         * @param printExtra 打印附加数据。
         * @param printProgress 打印的过程。
         * @param extraMessage 附加消息。
         */
        public void onPrintProgress(PrinterAddress mPrinterAddress, Object printExtra, PrintProgress printProgress, Object extraMessage);

        /**
         * 发现打印机时调用，可用于配置打印参数。
         *
         * @param mPrinterAddress 打印机地址。
         * @param printerInfo 打印机信息。
         */
        public void onPrinterDiscovery(PrinterAddress mPrinterAddress, PrinterInfo printerInfo);

        /**
         * 每当打印机的状态发生变化时，调用这个函数。
         *
         * @param mPrinterAddress 打印机地址。
         * @param printerState 打印机当前状态。
         */
        public void onStateChange(PrinterAddress mPrinterAddress, PrinterState printerState);

    }

    /**
     * 连接打印机过程的过程信息。
     */
    public static enum ProgressInfo {
        AdapterEnabling,   //  对应： 【 正在启用蓝牙设备。】
        AdapterEnabled,   //  对应： 【 蓝牙设备被启用。】
        AdapterDisabled,  //  对应： 【 蓝牙设备被禁止使用，或者被其他程序所使用。】
        DeviceBonding,   //  对应： 【 蓝牙设备未配对，正在进行配对。】
        DeviceBonded,   //  对应： 【 蓝牙设备配对完成，或者之前已经成功配对。】
        DeviceUnbonded    //  对应： 【 蓝牙设备配对失败。】
    }

    /**
     * 打印过程的过程信息。
     */
    public static enum PrintProgress {
        /**
         * Has the same name as PrinterState.Connected, but this is a PrintProgress value passed to
         * onPrintProgress, not a printer state.
         */
        Connected,   //  对应： 【 已经与打印机连接上了，可以传输打印数据了。】
        StartCopy,   //  对应： 【 开始打印一份。】
        Success,   //  对应： 【 打印成功。】
        Failed    //  对应： 【 打印失败。】
    }

    /**
     * 打印失败的原因。
     */
    public static enum PrintFailReason {
        OK,
        IsPrinting,
        IsRotating,
        VolTooLow,
        VolTooHigh,
        TphNotFound,
        TphTooHot,
        TphTooCold,
        TphOpened,
        CoverOpened,
        No_Paper,
        No_Ribbon,
        Unmatched_Ribbon,
        Usedup_Ribbon,
        Usedup_Ribbon2,
        Cancelled,
        Timeout,
        Other
    }

    /**
     * 打印机状态。
     */
    public static enum PrinterState {
        Connecting,    //  对应： 【 正在与打印机连接，还不能传输打印数据。】
        Connected,    //  对应： 【 已经与打印机连接上了，可以传输打印数据了。】
        Connected2,    // 对应：【 已经与打印机连接上了。】
        Printing,    //  对应： 【 正在传输打印数据。】
        Working,    //  对应： 【 正在工作。】
        Disconnected    //  对应： 【 已经与打印机断开连接，或者无法连接指定的打印机。】
    }

    /**
     * 打印机连接方式。
     */
    public enum AddressType {
        /**
         * The transport of an address. PrinterAddress falls back to SPP when no type is given, and
         * every address built by Factory is SPP.
         */
        SPP,
        BLE,
        WiFi
    }

    /**
     * 打印机地址。
     *
     */
    public static class PrinterAddress implements Cloneable {
        /**
         * Informational only. Both equals methods and isValid ignore it, and the one- and
         * two-argument constructors leave it null.
         */
        public final String shownName;      // 打印机显示名称，没有可以为空。
        public final String macAddress;     // 打印机地址。
        /**
         * Must be identical for equals(Object) to hold between two addresses.
         */
        public final AddressType addressType;  // 打印机地址类型。

        /**
         * Short form for a classic Bluetooth address with no shown name and type SPP.
         */
        public PrinterAddress(String macAddress) {
            this(macAddress, AddressType.SPP);
        }

        public PrinterAddress(String macAddress, AddressType addressType) {
            this(null, macAddress, addressType);
        }

        /**
         * Stores the values as given without checks. A null or empty MAC is accepted here and only
         * shows up later through isValid.
         */
        public PrinterAddress(String shownName, String macAddress, AddressType addressType) {
            this.macAddress = macAddress;
            this.addressType = addressType;
            this.shownName = shownName;
        }

        /**
         * Valid means only that the MAC string is non-null and non-empty. Its format is not
         * checked, so any non-empty text passes.
         */
        public boolean isValid() {
            return !TextUtils.isEmpty(macAddress);
        }

        /**
         * Shallow copy through Object.clone. The fields are final Strings and an enum, so the copy
         * and the original share the same immutable values.
         */
        @Override
        public PrinterAddress clone() {
            try {
                return (PrinterAddress) super.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public String toString() {
            return "PrinterAddress [shownName=" + shownName + ", macAddress=" + macAddress + ", addressType=" + addressType + "]";
        }

        /**
         * Compares only the MAC, ignoring case, so "aa:bb:cc:dd:ee:ff" matches
         * "AA:BB:CC:DD:EE:FF". A null or empty argument gives false, and so does a null stored
         * MAC, because equalsIgnoreCase(null) is false.
         */
        public boolean equals(String macAddress) {
            if (TextUtils.isEmpty(macAddress)) {
                return false;
            } else {
                return macAddress.equalsIgnoreCase(this.macAddress);
            }
        }

        /**
         * Two addresses are equal when their types are identical and their MACs match ignoring
         * case; shownName plays no part. A String argument is treated as a bare MAC and goes
         * through equals(String), so the type is not checked in that case.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            } else if (obj == null) {
                return false;
            } else {
                try {
                    if (obj instanceof PrinterAddress) {
                        PrinterAddress other = (PrinterAddress) obj;
                        if (addressType != other.addressType) {
                            return false;
                        } else {
                            return equals(other.macAddress);
                        }
                    } else if (obj instanceof String) {
                        return equals((String) obj);
                    } else {
                        return false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }
        }

    }

    /**
     * 打印机信息。
     *
     */
    public static class PrinterInfo implements Cloneable {
        public final int deviceType;        // 打印机类型。
        public final String deviceName;     // 打印机名称。
        public final String deviceAddress;  // 打印机地址。
        /**
         * Holds the raw numeric code. getAddressType and getPrinterAddress map it to an
         * AddressType through IDzPrinter2.DeviceAddrTypeConverter.
         */
        public final int deviceAddrType;    // 打印机地址类型。
        public final int deviceDPI;         // 打印机分辨率。
        public final int deviceWidth;       // 打印机打印宽度。

        /**
         * Protected, so code outside this package and its subclasses gets instances through
         * valueOf.
         */
        protected PrinterInfo(int deviceType, String deviceName, String deviceAddress, int deviceAddrType, int deviceDPI, int deviceWidth) {
            this.deviceType = deviceType;
            this.deviceName = deviceName;
            this.deviceAddress = deviceAddress;
            this.deviceAddrType = deviceAddrType;
            this.deviceDPI = deviceDPI;
            this.deviceWidth = deviceWidth;
        }

        public AddressType getAddressType() {
            return IDzPrinter2.DeviceAddrTypeConverter.type(deviceAddrType);
        }

        /**
         * Builds a new address on each call, using deviceName as the shown name, so the result can
         * go straight to connect(PrinterAddress).
         */
        public PrinterAddress getPrinterAddress() {
            return new PrinterAddress(deviceName, deviceAddress, IDzPrinter2.DeviceAddrTypeConverter.type(deviceAddrType));
        }

        /**
         * 从NFC事件的Intent中解析打印机信息。
         */
        public static PrinterInfo valueOf(Intent ndefIntent) {
            // Every rejected input returns null instead of throwing: a missing intent, no NDEF
            // messages, or a payload that fails the framing checks below.
            if (ndefIntent == null) {
                return null;
            }

            // This key is the value of NfcAdapter.EXTRA_NDEF_MESSAGES. Only the first message and
            // its first record are read; anything after them is ignored.
            Parcelable[] rawMessage = ndefIntent.getParcelableArrayExtra("android.nfc.extra.NDEF_MESSAGES");
            if (rawMessage == null || rawMessage.length < 1 || rawMessage[0] == null) {
                return null;
            }

            NdefMessage ndefMessage = (NdefMessage) rawMessage[0];
            NdefRecord[] ndefRecords = ndefMessage.getRecords();
            // Framing example for the checks below: the shortest payload accepted has 49 bytes. It
            // starts with 0xAA, has 0xBB at index 48, and byte 1 equals 46, which is 49 minus the
            // start byte, the length byte and the end byte. 49 is the minimum because the name
            // field spans indexes 24 to 47.
            byte[] payload = ndefRecords[0].getPayload();
            // 数据以0xAA开头，以0xBB结尾，第二个字节为中间数据的长度。
            if (payload == null || payload.length < 9 || payload[0] != (byte) 0xAA || payload[payload.length - 1] != (byte) 0xBB
                    || DzInteger.toInteger(payload[1]) != payload.length - 3 || payload.length < 49) {
                return null;
            }

            // The device name takes the 24 bytes at offsets 24 to 47 and is decoded by
            // DzString.createStringWithTailZero.
            String deviceName = DzString.createStringWithTailZero(payload, 24, 24);
            // 地址按低字节在前的顺序存放。
            String deviceAddress = String.format("%02X:%02X:%02X:%02X:%02X:%02X",
                    DzInteger.toInteger(payload[7]),
                    DzInteger.toInteger(payload[6]),
                    DzInteger.toInteger(payload[5]),
                    DzInteger.toInteger(payload[4]),
                    DzInteger.toInteger(payload[3]),
                    DzInteger.toInteger(payload[2]));
            // Device type comes from byte 10, DPI from bytes 11 and 12, print width from bytes 13
            // and 14, and the address-type code from byte 15. DzInteger.toInteger joins each
            // two-byte pair. The MAC above reverses bytes 2 to 7, so payload bytes 01 02 03 04 05
            // 06 give "06:05:04:03:02:01".
            return new PrinterInfo(DzInteger.toInteger(payload[10]), deviceName, deviceAddress,
                    DzInteger.toInteger(payload[15]), DzInteger.toInteger(payload[11], payload[12]),
                    DzInteger.toInteger(payload[13], payload[14]));
        }

        @Override
        @SuppressLint("DefaultLocale")
        public String toString() {
            return "PrinterNfcInfo [deviceType=" + deviceType + ", deviceName=" + deviceName + ", deviceAddress=" + deviceAddress
                    + ", deviceAddrType=" + deviceAddrType + ", deviceDPI=" + deviceDPI + ", deviceWidth=" + deviceWidth + "]";
        }

        /**
         * All six fields must match, with names and addresses compared through DzString.equals. If
         * the argument is not a PrinterInfo, the cast throws ClassCastException, which is caught
         * and returned as false.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            } else if (obj == null) {
                return false;
            } else {
                try {
                    PrinterInfo other = (PrinterInfo) obj;
                    if (deviceAddrType != other.deviceAddrType) {
                        return false;
                    } else if (!DzString.equals(deviceName, other.deviceName)) {
                        return false;
                    } else if (!DzString.equals(deviceAddress, other.deviceAddress)) {
                        return false;
                    } else if (deviceDPI != other.deviceDPI) {
                        return false;
                    } else if (deviceType != other.deviceType) {
                        return false;
                    } else {
                        return deviceWidth == other.deviceWidth;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }
        }

        @Override
        public PrinterInfo clone() {
            // Shallow copy; every field is a final primitive or String, so nothing mutable is
            // shared.
            try {
                return (PrinterInfo) super.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
                return null;
            }
        }

    }

    /**
     * Static helpers that need no IDzPrinter instance. The lookup methods read the bonded-device
     * set from BluetoothUtils and wrap each chosen device as an SPP PrinterAddress, using its
     * Bluetooth name as the shown name and its MAC as the address.
     */
    public static class Factory {
        /**
         * 获取默认的调用接口实例。
         */
        public static IDzPrinter getInstance() {
            // Returns whatever DzPrinter.getInstance returns; NFCManagerActivity also sends NFC
            // intents to DzPrinter.getInstance().
            return DzPrinter.getInstance();
        }

        /**
         * 检测蓝牙设备是否为支持的打印机。
         */
        public static boolean isPrinterSupported(BluetoothDevice device) {
            // A device counts as supported when BluetoothUtils gives it any PrinterType other than
            // None.
            return BluetoothUtils.getPrinterType(device) != BluetoothUtils.PrinterType.None;
        }

        /**
         * 检测蓝牙设备是否为支持的打印机。
         */
        public static boolean isPrinterSupported(String deviceName) {
            // The same test using the name alone, with no BluetoothDevice object needed.
            return BluetoothUtils.getPrinterType(deviceName) != BluetoothUtils.PrinterType.None;
        }

        /**
         * 获取第一个已配对的可用打印机。
         */
        public static PrinterAddress getFirstPrinter() {
            // Stays null when nothing is bonded, so callers must check the result before
            // connecting.
            PrinterAddress printerAddress = null;
            Set<BluetoothDevice> devices = BluetoothUtils.getBondedPrinters();
            if (devices != null && devices.size() > 0) {
                Iterator<BluetoothDevice> iterator = devices.iterator();
                // Takes whichever device the set's iterator returns first. With several bonded
                // printers, the choice follows that set's iteration order, not any ranking.
                if (iterator.hasNext()) {
                    BluetoothDevice device = iterator.next();
                    printerAddress = new PrinterAddress(device.getName(), device.getAddress(), AddressType.SPP);
                }
            }
            return printerAddress;
        }

        /**
         * 获取第一个已配对的可用的指定类型的打印机。
         *
         * @param printerName 可用的打印机名称/型号，可以有多个。
         */
        public static PrinterAddress getFirstPrinter(String printerName) {
            // A null or empty filter, or one that splits into no names, falls back to the
            // unfiltered getFirstPrinter.
            List<String> printerNameList = DzString.splitUnique(printerName);
            if (printerNameList == null || printerNameList.size() <= 0) {
                return getFirstPrinter();
            }

            PrinterAddress printerAddress = null;
            Set<BluetoothDevice> devices = BluetoothUtils.getBondedPrinters();
            if (devices != null && devices.size() > 0) {
                String deviceModel;
                for (BluetoothDevice device : devices) {
                    deviceModel = BluetoothUtils.getPrinterModel(device.getName());
                    for (String modelName : printerNameList) {
                        // A device matches when a filter entry equals either its full Bluetooth
                        // name or the model BluetoothUtils.getPrinterModel derives from that name,
                        // ignoring case.
                        if (modelName.equalsIgnoreCase(deviceModel) || modelName.equalsIgnoreCase(device.getName())) {
                            printerAddress = new PrinterAddress(device.getName(), device.getAddress(), AddressType.SPP);
                            // This break ends the name scan and the check below ends the device
                            // scan, so the first matching device in iteration order wins. If
                            // nothing matches, null is returned.
                            break;
                        }
                    }
                    if (printerAddress != null) {
                        break;
                    }
                }
            }
            return printerAddress;
        }

        /**
         * 获取所有已配对的可用打印机。
         */
        public static List<PrinterAddress> getAllPrinters() {
            // A null filter turns off filtering, so every bonded printer is returned.
            return getAllPrinters(null);
        }

        /**
         * 获取所有已配对的可用的指定类型的打印机。
         *
         * @param printerName 可用的打印机名称/型号，可以有多个。
         */
        public static List<PrinterAddress> getAllPrinters(String printerName) {
            List<String> printerNameList = DzString.splitUnique(printerName);

            Set<BluetoothDevice> devices = BluetoothUtils.getBondedPrinters();
            // This list is returned even when empty, so callers get an empty list, never null,
            // when nothing is bonded or nothing matches.
            List<PrinterAddress> printers = new ArrayList<IDzPrinter.PrinterAddress>();
            if (devices != null) {
                String deviceModel;
                for (BluetoothDevice printer : devices) {
                    // With no usable filter, every bonded printer is added. Otherwise a device is
                    // added at most once, because the break leaves the name loop at the first
                    // matching entry.
                    if (printerNameList != null && printerNameList.size() > 0) {
                        deviceModel = BluetoothUtils.getPrinterModel(printer.getName());
                        for (String modelName : printerNameList) {
                            if (modelName.equalsIgnoreCase(deviceModel) || modelName.equalsIgnoreCase(printer.getName())) {
                                printers.add(new PrinterAddress(printer.getName(), printer.getAddress(), AddressType.SPP));
                                break;
                            }
                        }
                    } else {
                        printers.add(new PrinterAddress(printer.getName(), printer.getAddress(), AddressType.SPP));
                    }
                }
            }
            return printers;
        }
    }

    /**
     * 打印参数名称。
     */
    public static interface PrintParamName {

        /**
         * 打印浓度，int类型。
         */
        public static final String PRINT_DENSITY = "PRINT_DENSITY";
        /**
         * 打印浓度，int类型，{@link #PRINT_DENSITY}的别名。
         */
        public static final String PRINT_DARKNESS = PRINT_DENSITY;
        /**
         * 打印速度，int类型。
         */
        public static final String PRINT_SPEED = "PRINT_SPEED";
        /**
         * 打印份数，int类型。
         */
        public static final String PRINT_COPIES = "PRINT_COPIES";
        /**
         * 打印方向，int类型。
         */
        public static final String PRINT_DIRECTION = "PRINT_DIRECTION";

        /**
         * 右边距，int类型，像素单位。
         */
        public static final String RIGHT_MARGIN_PX = "RIGHT_MARGIN_PX";
        /**
         * 上边距，int类型，像素单位。
         */
        public static final String TOP_MARGIN_PX = "TOP_MARGIN_PX";
        /**
         * 下边距，int类型，像素单位。
         */
        public static final String BOTTOM_MARGIN_PX = "BOTTOM_MARGIN_PX";

        /**
         * 右边距，int类型，0.1毫米单位。
         */
        public static final String RIGHT_MARGIN_01MM = "RIGHT_MARGIN_01MM";
        /**
         * 上边距，int类型，0.1毫米单位。
         */
        public static final String TOP_MARGIN_01MM = "TOP_MARGIN_01MM";
        /**
         * 下边距，int类型，0.1毫米单位。
         */
        public static final String BOTTOM_MARGIN_01MM = "BOTTOM_MARGIN_01MM";
        /**
         * 标签间隙长度，int类型，0.1毫米单位。
         */
        public static final String GAP_LENGTH_01MM = "GAP_LENGTH_01MM";

        /**
         * 标签间隙长度，{@link #GAP_LENGTH_01MM}的别名。
         */
        public static final String GAP_LENGTH = GAP_LENGTH_01MM;

        /**
         * 图像二值化阈值。
         */
        public static final String IMAGE_THRESHOLD = "IMAGE_THRESHOLD";
        /**
         * 间隙类型，int类型，取值参考{@link PrintParamValue}。
         */
        public static final String GAP_TYPE = "GAP_TYPE";

        /**
         * 标签间隙长度，int类型，像素单位。
         */
        public static final String GAP_LENGTH_PX = "GAP_LENGTH_PX";
    }

    /**
     * 打印参数值。
     */
    public static interface PrintParamValue {
        /**
         * 默认的打印浓度。
         */
        public static final int DEFAULT_PRINT_DARKNESS = 5;
        /**
         * 最小的打印浓度。
         */
        public static final int MIN_PRINT_DARKNESS = 0;
        /**
         * 最大的打印浓度。
         */
        public static final int MAX_PRINT_DARKNESS = 14;

        /**
         * 最小的打印速度。
         */
        public static final int MIN_PRINT_SPEED = 0;
        /**
         * 默认的打印速度。
         */
        public static final int DEFAULT_PRINT_SPEED = 2;
        /**
         * 最大的打印速度。
         */
        public static final int MAX_PRINT_SPEED = 4;

        /**
         * 无间隙（连纸）。
         */
        public static final int GAP_NONE = 0;
        /**
         * 有打孔。
         */
        public static final int GAP_HOLE = 1;
        /**
         * 有间隙（断纸）。
         */
        public static final int GAP_GAP = 2;
        /**
         * 有黑标。
         */
        public static final int GAP_BLACK = 3;
    }

}
