/*
 * Holds the constants of the printer link: one-byte command codes, ranges and defaults for print
 * settings, printer status codes, device types, capability flags and device address types. It also
 * keeps a default PrinterParam template. getDefaultParam starts from a clone of that template and
 * fills in the device address, address type, name and DPI from a PrinterAddress. Everything is
 * static, so callers read the constants directly and never build a Command.
 */
package com.syrovia.data;

import com.syrovia.bluetooth.BluetoothUtils;
import com.syrovia.printer.IDzPrinter;
import com.syrovia.printer.IDzPrinter2;

/**
 * 打印机通讯指令及相关常量定义
 */
public final class Command {

	// 位图打印命令
	public static final byte CMD_NULL = 0x00; // 空命令
	
	/**
	 * Three commands send bitmap data: uncompressed, RLEX-compressed and RLED-compressed.
	 * CMD_BITMAP_REPEAT (0x2e) has no data of its own and refers back to the last data sent.
	 */
	public static final byte CMD_BITMAP_PRINT		= 0x2b;			// 打印位图数据
	public static final byte CMD_BITMAP_P_RLEX		= 0x2c;			// 发送RLEX压缩的位图数据
	public static final byte CMD_BITMAP_P_RLED		= 0x2d;			// 发送RLED压缩的位图数据

	public static final byte CMD_BITMAP_REPEAT	    = 0x2e;			// 重复上一次发送的数据

	/**
	 * The page commands run from CMD_PAGE_START (0x20) to CMD_PAGE_END (0x28). Codes 0x24 and 0x29
	 * are not defined in this group.
	 */
	public static final byte CMD_PAGE_START			= 0x20;			// 表示开始进入 Page 操作模式
	public static final byte CMD_PAGE_PRINT			= 0x21;			// 表示允许打印
	public static final byte CMD_PAGE_LINE          = 0x22;         // 页面行数

	public static final byte CMD_PAGE_CONTROL		= 0x23;			// 页面控制指令
	public static final byte CMD_PAGE_PARAM			= 0x25;			// 页面参数
	public static final byte CMD_PAGE_HEIGHT	    = 0x26;			// 页高
	public static final byte CMD_PAGE_WIDTH		    = 0x27;			// 页宽
	
	public static final byte CMD_PAGE_END			= 0x28;			// 页面结束
	
	// 打印机控制指令
	public static final byte CMD_ENABLE_SETTING      = 0xFFffFF80;      // 打印机启用对应的设置
	
	public static final byte CMD_GAPTYPE             = 0x42;			// 打印机的标签类型设置和获取
	public static final byte CMD_DARKNESS            = 0x43;			// 打印机的浓度设置和获取
	public static final byte CMD_SPEED               = 0x44;			// 打印机的速度设置和获取

	public static final byte CMD_GAPLEN              = 0x45;			// 打印机的标签间隙长度设置和获取


	public static final byte CMD_AUTOPOWEROFF        = 0x48;			// 自动关机
	public static final byte CMD_MOTORMODE           = 0x47;			// 电机运动模式
	public static final byte CMD_LANGUAGE            = 0x49;			// 打印机语言
	public static final byte CMD_BUFFER_STATE        = 0x76;			// 当前缓存状态
	public static final byte CMD_BUFFER_SIZE         = 0x77;			// 缓存大小
	public static final byte CMD_IS_PRINTABLE        = 0x70;			// 是否可打印
	/**
	 * Each capability query is its setting command plus 0x10. For example, GAPTYPE 0x42 becomes
	 * 0x52, MOTORMODE 0x47 becomes 0x57 and LANGUAGE 0x49 becomes 0x59.
	 */
	public static final byte CMD_CAP_GAPTYPE         = 0x52;			// 可支持的标签类型
	public static final byte CMD_CAP_MOTORMODE       = 0x57;			// 可支持的电机运动模式
	public static final byte CMD_CAP_LANGUAGE        = 0x59;			// 可支持的语言
	
	public static final byte CMD_PRINTER_DPI         = 0x71;			// 打印机分辨率
	public static final byte CMD_PRINTER_WIDTH       = 0x72;			// 打印机打印宽度
	
	public static final byte CMD_SOFTWARE_VERSION    = 0x7C;			// 打印机软件版本
	public static final byte CMD_DEVICE_DMINFO       = 0x7D;			// 设备信息
	public static final byte CMD_DEVICE_VERSION      = 0x7A;			// 打印机硬件版本
	public static final byte CMD_DEVICE_NAME         = 0x79;			// 打印机名称
	public static final byte CMD_DEVICE_TYPE         = 0x78;			// 打印机类型

	public static final byte CMD_COMMIT_PARAM        = 0x4f;			// 提交参数修改
	
	// 最大标签类型
	public static final int MAX_GAP_TYPE             = 3;
	
	// 最大打印速度
	public static final int MAX_PRINT_SPEED          = 4;
	
	// 最大打印浓度
	public static final int MAX_PRINT_DARKNESS       = 14;
	
	// 最大打印方向
	public static final int MAX_PRINT_DIRECTION      = 270;
	
	// 最小标签间隙长度
	public static final int MIN_GAP_LEN              = 0;
	
	/**
	 * The range MIN_GAP_TYPE..MAX_GAP_TYPE (0 to 3) covers GAP_NONE through GAP_BLACK. GAP_UNSET
	 * (4) lies outside it, so it is never a valid gap type to set.
	 */
	public static final int MIN_GAP_TYPE             = 0;
	
	// 最小打印速度
	public static final int MIN_PRINT_SPEED          = 0;
	
	// 最小打印浓度
	public static final int MIN_PRINT_DARKNESS       = 0;
	
	// 最小打印方向
	public static final int MIN_PRINT_DIRECTION      = 0;
	
	// 最小语言值
	public static final int MIN_LANGUAGE             = 0;
	
	// 最小自动关机时间
	public static final int MIN_AUTO_POWEROFF        = 0;
	
	// 最小电机模式
	public static final int MIN_MOTOR_MODE           = 0;
	
	// 无间隙
	public static final int GAP_NONE                 = 0x0000;
	
	// 定位孔
	public static final int GAP_HOLE                 = 0x0001;
	
	// 间隙纸
	public static final int GAP_GAP                  = 0x0002;
	
	// 黑标纸
	public static final int GAP_BLACK                = 0x0003;
	
	// 未设置
	public static final int GAP_UNSET                = 0x0004;
	
	// 中文
	public static final int LANGUAGE_CHINESE         = 0x0011;
	
	// 英文
	public static final int LANGUAGE_ENGLISH         = 0x0001;
	
	// 自动模式
	public static final int MOTOR_MODE_AUTO          = 0x0000;
	
	// 省电模式
	public static final int MOTOR_MODE_ECONOMICAL    = 0x000C;
	
	// 全力运转模式
	public static final int MOTOR_MODE_MAX_POWER     = 0x0016;
	
	// 静音模式
	public static final int MOTOR_MODE_MIN_SOUND     = 0x0074;
	
	// 默认标签类型
	public static final int DEFAULT_GAP_TYPE         = 2;
	
	// 默认打印浓度
	public static final int DEFAULT_PRINT_DARKNESS   = 5;
	
	// 默认打印速度
	public static final int DEFAULT_PRINT_SPEED      = 2;
	
	// 默认打印方向
	public static final int DEFAULT_PRINT_DIRECTION  = 0;
	
	// 默认语言
	public static final int DEFAULT_LANGUAGE         = LANGUAGE_CHINESE;
	
	// 默认标签间隙长度
	public static final int DEFAULT_GAP_LEN          = 300;
	
	// 默认自动关机时间
	public static final int DEFAULT_AUTO_POWEROFF    = 15;
	
	/**
	 * 页面控制指令参数
	 */
	public static final byte PAGE_CONTROL_GO_TO_NEXT_GAP = 0x01;
	
	/**
	 * These two values are arguments for CMD_PAGE_CONTROL, not commands of their own.
	 */
	public static final byte PAGE_CONTROL_STOP_PRINT_AND_MOTOR = 0x02;
	
	/**
	 * 表示与打印机当前设置相同的参数值
	 */
	public static final int ParamSameAsPrinter = 0xFF;
	
	// 打印机响应状态
	public static final byte DZIP_ISPRINTING         = 0x01; // 正在打印
	
	public static final byte DZIP_ISROTATING         = 0x02; // 电机正在运转
	
	/**
	 * DZIP_PRINTABLE (0x00) shares its value with CMD_NULL, so a zero byte means "printable" only
	 * when read as a status.
	 */
	public static final byte DZIP_PRINTABLE          = 0x00; // 可打印
	
	/**
	 * 正常状态
	 */
	public static final byte DZIP_NOJOB              = 0x0A; // 无作业
	
	public static final byte DZIP_PAGENOTREADY       = 0x0B; // 页面未准备好
	
	public static final byte DZIP_JOBCANCELED        = 0x0C; // 当前作业被取消
	
	public static final byte DZIP_ENVNOTREADY        = 0x14; // 打印环境尚未准备好
	
	/**
	 * 错误状态：
	 */
	public static final byte DZIP_VOLTOOLOW          = 0x1E; // 电压过低
	
	public static final byte DZIP_VOLTOOHIGH         = 0x1F; // 电压过高
	
	public static final byte DZIP_TPHNOTFOUND        = 0x20; // 未检测到打印头
	
	public static final byte DZIP_TPHTOOHOT          = 0x21; // 打印头温度过高
	
	/**
	 * The error codes fill every value from 0x1E to 0x29. 0x27 is placed out of order in this
	 * list, between the ribbon codes, rather than next to TPHTOOHOT (0x21).
	 */
	public static final byte DZIP_TPHTOOCOLD         = 0x27; // 打印头温度过低
	
	public static final byte DZIP_COVEROPENED        = 0x22; // 机器盖打开
	
	public static final byte DZIP_NO_PAPER           = 0x23; // 无纸
	
	public static final byte DZIP_TPHOPENED          = 0x24; // 打印头被打开
	
	public static final byte DZIP_NO_RIBBON          = 0x25; // 无碳带
	
	public static final byte DZIP_UNMATCHED_RIBBON   = 0x26; // 碳带不匹配
	
	public static final byte DZIP_USEDUP_RIBBON      = 0x28; // 碳带用完
	
	public static final byte DZIP_USEDUP_RIBBON2     = 0x29; // 碳带用完（碳带用完的另一个状态值）
	
	/**
	 * Printer types run from 1 to DEVICE_TYPE_PRINTER_MAX (63). The writer (240) and other-device
	 * (255) values lie above that limit, and 0 marks an invalid type.
	 */
	public static final int DEVICE_TYPE_INVALID_VALUE     = 0; // 无效的设备类型
	
	public static final int DEVICE_TYPE_HEAT_TRANSFER     = 0x01; // 热转印打印机
	
	public static final int DEVICE_TYPE_HEAT_SENSITIVE    = 0x02; // 热敏打印机
	
	public static final int DEVICE_TYPE_CONSUMABLE_WRITER= 240; // 耗材写入器
	
	public static final int DEVICE_TYPE_OTHER_DEVICE      = 255; // 其它设备
	
	public static final int DEVICE_TYPE_PRINTER_MAX       = 63; // 打印机设备类型的最大值
	                                                                       
	/**
	 * 硬件及外设标志
	 */
	public static final byte CMD_HARDWAREFLAGS       = 0xFFFFFF84; // 设置或读取硬件设备的启用或禁用状态
	
	public static final byte CMD_PERIPHERALFLAGS     = 0xFFFFFF83; // 设置或读取外设的启用或禁用状态
	
	/**
	 * 方向
	 */
	public static final int DIR_HORIZONTAL               = 0;
	
	/**
	 * Each direction index times 90 gives its angle: 1 gives 90, 2 gives 180 and 3 gives 270. The
	 * largest angle, 270, equals MAX_PRINT_DIRECTION.
	 */
	public static final int DIR_ROTATERIGHT90            = 1;
	
	public static final int DIR_ROTATE180                = 2;
	
	public static final int DIR_ROTATELEFT90             = 3;
	
	public static final int DIR_ROTATERIGHT90_ANGLE      = 90;
	
	public static final int DIR_ROTATE180_ANGLE          = 180;
	
	public static final int DIR_ROTATELEFT90_ANGLE       = 270;
	
	/**
	 * 打印机能力标志
	 */
	public static final int PCPDSF_MOTOR_ANTIDIR         = 0x0001;
	
	/**
	 * The PCPDSF_ and PCPDHF_ flags reuse bits. Both GRAY_BITMAP flags are 0x0020, and
	 * PCPDSF_RLEX_BITMAP equals PCPDHF_SUPER_BITMAP at 0x0010. Flags from the two groups therefore
	 * cannot be told apart once they are ORed into one word.
	 */
	public static final int PCPDSF_RLEX_BITMAP           = 0x0010;
	
	public static final int PCPDSF_GRAY_BITMAP           = 0x0020;
	
	public static final int PCPDSF_RLED_BITMAP           = 0x0040;
	
	public static final int PCPDHF_RFID_WRITOR           = 0x0008;      // RFID写入器
	
	public static final int PCPDHF_BLUETOOTH_2           = 0x020000;    // 该设备支持经典蓝牙
	
	public static final int PCPDHF_GRAY_BITMAP           = 0x0020;      // 该设备支持灰度位图

	public static final int PCPDHF_SUPER_BITMAP          = 0x0010;      // 该设备支持超大位图

	/**
	 * These three arrays are handed to the default template below as its capability lists for gap
	 * type, motor mode and language.
	 */
	protected static final int[] Default_CapGapType   = {GAP_GAP, GAP_BLACK, GAP_NONE,};
    protected static final int[] Default_CapMotorMode = {MOTOR_MODE_MAX_POWER, MOTOR_MODE_ECONOMICAL,};
    protected static final int[] Default_CapLanguage  = {Command.LANGUAGE_CHINESE, Command.LANGUAGE_ENGLISH};
    public static final int DEVICE_ADDRTYPE_UNKNOWN = 0; // 未知的地址类型

    /**
     * Address types are 0x10 for SPP, 0x14 for BLE and 0xf0 for WiFi.
     * IDzPrinter2.DeviceAddrTypeConverter maps a PrinterAddress's addressType to one of these
     * values in getDefaultParam.
     */
    public static final int DEVICE_ADDRTYPE_BT_SPP = 0x10; // 设备地址类型：蓝牙SPP

    public static final int DEVICE_ADDRTYPE_BT_BLE = 0x14; // 设备地址类型：蓝牙BLE

    public static final int DEVICE_ADDRTYPE_WIFI = 0xf0; // 设备地址类型：WiFi

    // 默认值
    protected static final IDzPrinter2.PrinterParam Default_PrinterParam = new IDzPrinter2.PrinterParam(
            2,
            "DPXX-XXXXXXXX",
            "2.0",
            "2.0.20160118",
            "",
            0,
            203,
            384,
            5,
            2,
            2,
            300,
            0,
            15,
            17,
            Default_CapGapType,
            Default_CapMotorMode,
            Default_CapLanguage,
            "",
            "",
            0,
            0,
            0
    );
     public static IDzPrinter2.PrinterParam getDefaultParam(IDzPrinter.PrinterAddress printerAddress) {
        // The result starts from a clone of the shared template. With a null address it comes back
        // with the template's placeholder name "DPXX-XXXXXXXX" and template DPI unchanged.
        IDzPrinter2.PrinterParam param = Default_PrinterParam.clone();
        if (printerAddress != null) {
            param.deviceAddress = printerAddress.macAddress;
            // deviceAddrType is not copied straight from addressType. It goes through
            // DeviceAddrTypeConverter.type.
            param.deviceAddrType = IDzPrinter2.DeviceAddrTypeConverter.type(printerAddress.addressType);
            param.deviceName = printerAddress.shownName;

            // 根据设备名称确定打印机分辨率
            BluetoothUtils.PrinterCapability pc = new BluetoothUtils.PrinterCapability();
            // getPrinterType fills pc from the shown device name. Only pc.DPI is copied into the
            // result, and it replaces the template's DPI.
            BluetoothUtils.getPrinterType(param.deviceName, pc);
            param.printerDPI = pc.DPI;
        }

        return param;
    }
}
