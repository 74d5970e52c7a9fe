/*
 * Describes the second-generation printer API on top of IDzPrinter. Operations such as device
 * discovery, bonding, parameter refresh and data sending return a boolean meaning the request was
 * accepted. Their outcome arrives later through the matching IDzPrinterCallback2 method, tagged
 * with a GeneralProgress value. PrinterParam is the value object that getPrinterParam returns and
 * onPrinterParamChanged receives as an old and a new instance. Its raw deviceAddrType code becomes
 * an AddressType through DeviceAddrTypeConverter, which also maps each AddressType back to a code,
 * and PrinterParamName lists further parameter-name strings.
 */
package com.syrovia.printer;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;

import com.syrovia.common.DzArrays;
import com.syrovia.common.DzInteger;
import com.syrovia.common.DzString;
import com.syrovia.data.PackageBuffer;

import java.util.Arrays;

/**
 * 该接口定义了第二代打印机（支持SPP/WiFi/BLE等连接）的相关接口。
 */
@SuppressLint("DefaultLocale")
public interface IDzPrinter2 extends IDzPrinter {

    /**
     * 该类定义了打印机的相关配置参数。
     */
    public static class PrinterParam implements Cloneable {
        /**
         * Assigns scalar and string arguments directly to the fields. The three supported-value
         * arrays go through their setters, so the instance keeps its own copies, and a null or
         * empty array argument becomes a zero-length array rather than null.
         */
        public PrinterParam(int _deviceType, String _deviceName, String _deviceVersion, String _softwareVersion, String _deviceAddress, int _deviceAddrType, int _printerDPI, int _printerWidth, int _printDensity, int _printSpeed, int _gapType, int _gapLength, int _motorMode, int _autoPowerOffMins, int _language, int[] _supportedGapTypes, int[] _supportedMotorModes, int[] _supportedLanguages, String _seriesName, String _devIntName, int _peripheralFlags, int _hardwareFlags, int _softwareFlags) {
            deviceType = _deviceType;
            deviceName = _deviceName;
            deviceVersion = _deviceVersion;
            softwareVersion = _softwareVersion;
            deviceAddress = _deviceAddress;
            deviceAddrType = _deviceAddrType;
            printerDPI = _printerDPI;
            printerWidth = _printerWidth;
            printDensity = _printDensity;
            printSpeed = _printSpeed;
            gapType = _gapType;
            gapLength = _gapLength;
            motorMode = _motorMode;
            autoPowerOffMins = _autoPowerOffMins;
            language = _language;
            setSupportedGapTypes(_supportedGapTypes);
            setSupportedMotorModes(_supportedMotorModes);
            setSupportedLanguages(_supportedLanguages);
            seriesName = _seriesName;
            devIntName = _devIntName;
            peripheralFlags = _peripheralFlags;
            hardwareFlags = _hardwareFlags;
            softwareFlags = _softwareFlags;
        }

        public int deviceType; // 设备型号。
        public String deviceName; // 设备名称。

        public String deviceVersion; // 设备硬件版本。
        public String softwareVersion; // 设备软件版本。
        public String deviceAddress; // 设备物理地址。
        /**
         * Raw address-type code: getAddressType interprets it through DeviceAddrTypeConverter, and
         * toString prints it through DzInteger.toHexString with the 0x option.
         */
        public int deviceAddrType; // 设备地址类型。
        public int printerDPI; // 每英寸点数。

        public int printerWidth; // 打印头可打印页面的宽度。
        public int printDensity; // 打印浓度
        public int printSpeed; // 打印速度
        public int gapType; // 纸张类型。
        public int gapLength; // 两张标签纸之间的空隙距离。

        public int motorMode; // 电机驱动方式模式
        public int autoPowerOffMins; // 自动关机时间
        public int language; // 打印机当前语言。
        public String seriesName; // 打印机系列名。
        public String devIntName; // 打印机内部型号。

        public int peripheralFlags; // 通用标志位
        public int hardwareFlags;
        public int softwareFlags;

        /**
         * The constructor and the setters never leave these null, so Arrays.toString and
         * Arrays.equals see real arrays unless a caller assigns the public fields directly.
         */
        public int[] supportedGapTypes;
        public int[] supportedMotorModes;
        public int[] supportedLanguages;

        /**
         * Stores a private copy, so later changes to the caller's array do not alter this
         * parameter: {1, 2} becomes a new two-element array, while null or {} both become a new
         * zero-length array. The motor-mode and language setters below follow the same rule.
         */
        public void setSupportedGapTypes(int[] values) {
            if (values == null || values.length <= 0) {
                supportedGapTypes = new int[0];
            } else {
                supportedGapTypes = new int[values.length];
                System.arraycopy(values, 0, supportedGapTypes, 0, values.length);
            }
        }

        public void setSupportedMotorModes(int[] values) {
            if (values == null || values.length <= 0) {
                supportedMotorModes = new int[0];
            } else {
                supportedMotorModes = new int[values.length];
                System.arraycopy(values, 0, supportedMotorModes, 0, values.length);
            }
        }

        public void setSupportedLanguages(int[] values) {
            if (values == null || values.length <= 0) {
                supportedLanguages = new int[0];
            } else {
                supportedLanguages = new int[values.length];
                System.arraycopy(values, 0, supportedLanguages, 0, values.length);
            }
        }

        /**
         * Derives the connection kind from deviceAddrType on every call, so it follows any later
         * change to that field; the ranges are in DeviceAddrTypeConverter.type(int).
         */
        public AddressType getAddressType() {
            return DeviceAddrTypeConverter.type(deviceAddrType);
        }

        @Override
        public String toString() {
            // Flag and address-type fields go through DzInteger.toHexString and arrays through
            // Arrays.toString, so the output shows element values rather than array identities.
            return "PrinterParam [deviceType=" + deviceType + ", deviceName=" + deviceName + ", deviceVersion=" + deviceVersion + ", softwareVersion=" + softwareVersion + ", deviceAddress=" + deviceAddress + ", deviceAddrType=" + DzInteger.toHexString(deviceAddrType, true, DzArrays.HexSeperator.WithOx) + ", printerDPI=" + printerDPI + ", printerWidth=" + printerWidth + ", printDensity=" + printDensity + ", printSpeed=" + printSpeed + ", gapType=" + gapType + ", gapLength=" + gapLength + ", motorMode=" + motorMode + ", autoPowerOffMins=" + autoPowerOffMins + ", language=" + language + ", supportedGapTypes=" + Arrays.toString(supportedGapTypes) + ", supportedMotorModes=" + Arrays.toString(supportedMotorModes) + ", supportedLanguages=" + Arrays.toString(supportedLanguages) + ", seriesName = " + seriesName + ", devIntName = " + devIntName + ", peripheralFlags = " + DzInteger.toHexString(peripheralFlags) + ", hardwareFlags = " + DzInteger.toHexString(hardwareFlags) + ", softwareFlags = " + DzInteger.toHexString(softwareFlags) + "]";
        }

        @Override
        public boolean equals(Object obj) {
            // Compares all 23 fields, strings through DzString.equals and the three arrays element
            // by element with Arrays.equals. Two instances built from equal but distinct arrays
            // therefore compare equal.
            if (this == obj) return true;
            if (obj == null) return false;
            try {
                // An object of any other class makes this cast throw ClassCastException, which the
                // catch below turns into false after printing the stack trace.
                PrinterParam other = (PrinterParam) obj;

                if (deviceType != other.deviceType) return false;
                if (!DzString.equals(deviceName, other.deviceName)) return false;
                if (!DzString.equals(deviceVersion, other.deviceVersion)) return false;
                if (!DzString.equals(deviceAddress, other.deviceAddress)) return false;
                if (deviceAddrType != other.deviceAddrType) return false;
                if (printerDPI != other.printerDPI) return false;
                if (printerWidth != other.printerWidth) return false;
                if (gapLength != other.gapLength) return false;
                if (gapType != other.gapType) return false;
                if (language != other.language) return false;
                if (motorMode != other.motorMode) return false;

                if (printDensity != other.printDensity) return false;
                if (printSpeed != other.printSpeed) return false;
                if (autoPowerOffMins != other.autoPowerOffMins) return false;

                if (!DzString.equals(softwareVersion, other.softwareVersion)) return false;

                if (!Arrays.equals(supportedGapTypes, other.supportedGapTypes)) return false;
                if (!Arrays.equals(supportedLanguages, other.supportedLanguages)) return false;
                if (!Arrays.equals(supportedMotorModes, other.supportedMotorModes)) return false;

                if (!DzString.equals(seriesName, other.seriesName)) return false;
                if (!DzString.equals(devIntName, other.devIntName)) return false;

                if (peripheralFlags != other.peripheralFlags) return false;
                if (hardwareFlags != other.hardwareFlags) return false;
                if (softwareFlags != other.softwareFlags) return false;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            return true;
        }

        @Override
        public PrinterParam clone() {
            try {
                // Object.clone makes a shallow copy: scalars and string references are copied, but
                // the clone shares the three supported-value arrays with this instance, so an
                // element changed in one shows in the other until a setter assigns a new array.
                // Because the class implements Cloneable, CloneNotSupportedException does not
                // arise here and null is not returned.
                return (PrinterParam) super.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * 该接口定义了第二类打印机的所支持的参数名称。
     */
    public interface PrinterParamName extends PrintParamName {
        /**
         * 设置参数的【自动关机等待时间】的名称。
         **/
        public final static String AUTO_POWEROFF = "AUTO_POWEROFF";
        /**
         * 设置参数的【电机驱动模式】的名称。
         **/
        public final static String MOTOR_MODE = "MOTOR_MODE";
        /**
         * 设置参数的【语言】的名称。
         **/
        public final static String LANGUAGE = "LANGUAGE";
    }

    /**
     * 该接口定义了第二类打印机的监听者，将接收相关的事件及消息。
     */
    public interface IDzPrinterCallback2 extends IDzPrinterCallback {

        /**
         * 该方法回调打印机蓝牙配对的进度。
         */
        void onBondProgress(PrinterAddress address, GeneralProgress progress);

        /**
         * 该方法回调设备搜索的进度及相关信息。
         */
        void onDeviceDiscovery(GeneralProgress progress, Object param);

        /**
         * 该方法回调打印机参数的变化。
         */
        void onPrinterParamChanged(PrinterAddress address, PrinterParam oldParam, PrinterParam newParam);

        /**
         * 该方法回调数据包发送的进度。
         */
        void onSendDataProgress(PackageBuffer.PackageBufferList dataList, GeneralProgress progress);

        /**
         * 该方法回调设置打印机参数的进度。
         */
        void onSetParamProgress(PrinterAddress address, GeneralProgress progress);

    }

    /**
     * 该类提供设备地址类型转换的相关工具函数。
     */
    public abstract static class DeviceAddrTypeConverter {
        public static AddressType type(int deviceAddrType) {
            // The Wi-Fi range 0xF0 to 0xF7 is tested first, so 0xF4 maps to WiFi even though bit
            // 0x04 is set. Outside that range, bit 0x04 selects BLE (0x14 and 0xFC both give BLE),
            // and every other code, such as 0x10 or 0xF8, gives SPP.
            if ((deviceAddrType >= 0xF0) && (deviceAddrType < 0xF8)) {
                return AddressType.WiFi;
            } else if ((deviceAddrType & 0x04) == 0x04) {
                return AddressType.BLE;
            }

            return AddressType.SPP;
        }

        public static AddressType type(byte deviceAddrType) {
            // Widens the byte with DzInteger.toInteger, then applies the int rules above.
            return type(DzInteger.toInteger(deviceAddrType));
        }

        public static int type(AddressType type) {
            // Produces one code per type, and each maps back to the same AddressType through
            // type(int): 0x14 has bit 0x04 set, 0xF0 lies in the Wi-Fi range, and 0x10 matches
            // neither. SPP and any other type not listed yield 0x10, while a null argument makes
            // the switch throw NullPointerException.
            switch (type) {
                case BLE:
                    return 0x14;
                case WiFi:
                    return 0xF0;
                default:
                    return 0x10;
            }
        }
    }

    /**
     * 该枚举类定义了设备进度的值。
     */
    public enum GeneralProgress {
        Start,
        Success,
        Success2,
        Failed,
        Cancelled,
        Timeout,
        Info;
    }

    /**
     * 默认蓝牙配对密码。
     */
    public final static String DEFAULT_BOND_PASSWORD = "0000";


    /**
     * 该方法启动设备搜索，搜索情况通过{@link IDzPrinterCallback2#onDeviceDiscovery(GeneralProgress, Object)}告知应用层。
     *
     * @param deviceAddrType 指定要搜索的设备地址类型。
     * @return {@code true}表示搜索过程已经启动。
     */
    public boolean startDeviceDiscovery(AddressType deviceAddrType);

    /**
     * 该方法设置当前打印机的配置参数。
     *
     * @param bundle 包含参数的{@link Bundle}对象。
     * @return {@code true}表示设置成功。
     **/
    public boolean setPrinterParam(Bundle bundle);

    /**
     * 该方法获取当前打印机的配置参数。
     *
     * @return {@link PrinterParam}对象。
     **/
    public PrinterParam getPrinterParam();

    /**
     * 该方法请求刷新打印机参数，参数变化通过{@link IDzPrinterCallback2#onPrinterParamChanged(PrinterAddress, PrinterParam, PrinterParam)}告知应用层。
     *
     * @return {@code true}表示请求成功。
     **/
    public boolean refreshPrinterParam();


    /**
     * 该方法与打印机进行蓝牙配对，配对进度通过{@link IDzPrinterCallback2#onBondProgress(PrinterAddress, GeneralProgress)}告知应用层。
     *
     * @param bondAddress 需要配对的打印机对象的地址。
     * @return {@code true}表示正在尝试配对。
     */
    public boolean bond(String bondAddress);

    /**
     * 该方法与打印机进行蓝牙配对（可以指定密码），配对进度通过{@link IDzPrinterCallback2#onBondProgress(PrinterAddress, GeneralProgress)}告知应用层。
     *
     * @param bondAddress 需要配对的打印机对象的地址。
     * @param password    需要配对的密码。
     * @return {@code true}表示正在尝试配对。
     */
    public boolean bond(String bondAddress, String password);


    /**
     * 该方法发送一个数据包到打印机上，发送进度通过{@link IDzPrinterCallback2#onSendDataProgress(PackageBuffer.PackageBufferList, GeneralProgress)}告知应用层。
     *
     * @param dataList 即要发送的数据包，详见{@link PackageBuffer.PackageBufferList}。
     * @return {@code true}表示正在尝试发送包。
     */
    public boolean sendDataPackage(PackageBuffer.PackageBufferList dataList);

    /**
     * 该方法取消设备执行的某些操作。
     *
     * @param priority 取消的操作范围。
     */
    public void cancel(int priority);


    /**
     * 该方法处理通过NFC发现打印机的事件。
     *
     * @param intent NFC发现事件对应的{@link Intent}对象。
     * @return {@code true}表示已处理。
     */
    public boolean onNfcDiscovery(Intent intent);
}
