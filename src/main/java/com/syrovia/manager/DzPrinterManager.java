/*
 * Keeps one static "current printer" and its connection state, and turns callbacks from the
 * DzPrinter singleton into broadcasts on five ProcessIntent channels. init registers that
 * callback, restores the last saved printer unless the launching Activity carries an NFC intent,
 * and registers a receiver that saves printer info after a 100 ms delay. setCurrPrinter(info,
 * cause) decides what to change while holding the class monitor, then calls disconnect and connect
 * after releasing it. The static synchronized methods and the synchronized blocks all lock
 * DzPrinterManager.class, so sCurrPrinter, sCurrPrtState and sConnectCause share one monitor and
 * nested calls re-enter it. post and postDelayed need init or fini to have run first, because
 * sHandler is only assigned in clean.
 */
package com.syrovia.manager;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;

import com.syrovia.bluetooth.BluetoothUtils;
import com.syrovia.common.DzLog;
import com.syrovia.common.DzString;
import com.syrovia.common.DzToast;
import com.syrovia.common.ProcessIntent;
import com.syrovia.data.DzPrinterInfo;
import com.syrovia.data.PackageBuffer.PackageBufferList;
import com.syrovia.printer.DzPrinter;
import com.syrovia.printer.IDzPrinter;
import com.syrovia.printer.IDzPrinter.PrintFailReason;
import com.syrovia.printer.IDzPrinter.PrintProgress;
import com.syrovia.printer.IDzPrinter.PrinterAddress;
import com.syrovia.printer.IDzPrinter.PrinterInfo;
import com.syrovia.printer.IDzPrinter.PrinterState;
import com.syrovia.printer.IDzPrinter.ProgressInfo;
import com.syrovia.printer.IDzPrinter2.DeviceAddrTypeConverter;
import com.syrovia.printer.IDzPrinter2.GeneralProgress;
import com.syrovia.printer.IDzPrinter2.IDzPrinterCallback2;
import com.syrovia.printer.IDzPrinter2.PrinterParam;
import com.syrovia.printer.R;
import com.syrovia.view.DzResource;

public abstract class DzPrinterManager implements IDzManager {
	//------------------------------------------------------------
	// 发送通知消息类型
	//------------------------------------------------------------
	/**
	 * 当前打印机发生变化，参数 obj - 当前打印机信息 DzPrinterInfo，null 表示没有选择打印机
	 */
	public final static int WhatCurrPrinterChanged = 11;
	/**
	 * 当前打印机状态发生变化，参数 arg1 - oldState，arg2 - newState，obj - 当前打印机信息 DzPrinterInfo
	 */
	public final static int WhatCurrPrinterStateChanged = 12;
	/**
	 * 当前打印机参数发生变化，参数 obj - 当前打印机信息 DzPrinterInfo
	 */
	public final static int WhatCurrPrinterParamChanged = 13;
	/**
	 * 当前打印机连接成功，参数 arg1 - oldState，arg2 - newState，obj - 当前打印机信息 DzPrinterInfo
	 */
	public final static int WhatCurrPrinterConnectedOK = 14;
	/**
	 * 准备开始打印，参数 印制数量或者打印张数
	 */
	public final static int WhatPrintStartCopy = 22;
	/**
	 * 打印成功，参数 剩余印制数量或者打印张数
	 */
	public final static int WhatPrintSuccess = 23;
	/**
	 * 打印失败，参数 IDzPrinter.PrintFailReason
	 */
	public final static int WhatPrintFailed = 24;
	/**
	 * 打印机参数发生变化，参数 IDzPrinter.PrinterAddress, IDzPrinter2.PrinterParam
	 */
	public final static int WhatPrinterParamChanged = 61;
	/**
	 * 设置打印机参数或者升级打印机的进度，参数 IDzPrinter.PrinterAddress, GeneralProgress
	 */
	public final static int WhatSetParamProgress = 62;
	/**
	 * 准备开始发送下载数据
	 */
	public final static int WhatSendDataStart = 71;
	/**
	 * 发送下载数据成功
	 */
	public final static int WhatSendDataSuccess = 72;
	/**
	 * 发送下载数据失败，参数 GeneralProgress
	 */
	public final static int WhatSendDataFailed = 73;
	/**
	 * 打印机已经连接
	 */
	public final static int WhatPrintConnected = 21;
	/**
	 * NFC 近场通讯发现打印机，参数 IDzPrinter.PrinterInfo
	 */
	public final static int WhatNfcPrinterDiscovery = 80;
	/**
	 * 开始搜索打印机：WhatDeviceDiscoveryStart, WhatDeviceDiscoveryFailed, WhatDeviceDiscoverySuccess
	 */
	public final static int WhatDeviceDiscoveryStart = 81;
	/**
	 * 成功搜索打印机：WhatDeviceDiscoveryStart, WhatDeviceDiscoveryFailed, WhatDeviceDiscoverySuccess
	 */
	public final static int WhatDeviceDiscoverySuccess = 83;
	/**
	 * 搜索打印机信息：WhatDeviceDiscoveryInfo（用于过程提示和搜索打印机的返回）
	 */
	public final static int WhatDeviceDiscoveryInfo = 82;
	/**
	 * 搜索打印机失败：WhatDeviceDiscoveryStart, WhatDeviceDiscoveryFailed, WhatDeviceDiscoverySuccess
	 */
	public final static int WhatDeviceDiscoveryFailed = 84;

	// 日志打印
	public final static DzLog Log = DzLog.getLog("DzPrinterManager");

	//------------------------------------------------------------
	// 发送通知消息名字
	//------------------------------------------------------------
	/**
	 * 当前打印机信息变化接收消息器，包括：WhatCurrPrinterChanged，WhatCurrPrinterStateChanged，WhatCurrPrinterParamChanged，WhatCurrPrinterConnectedOK
	 */
	public final static ProcessIntent piCurrChanged = new ProcessIntent();
	/**
	 * 打印状态发生变化，包括：WhatPrintConnected，WhatPrintStartCopy，WhatPrintSuccess，WhatPrintFailed
	 */
	public final static ProcessIntent piPrintProgress = new ProcessIntent();
	/**
	 * 打印机参数发生变化，包括：PrinterParamChangedArgs，SetParamProgressArgs
	 */
	public final static ProcessIntent piParamChanged = new ProcessIntent();
	/**
	 * 发送下载数据过程信息：WhatSendDataStart, WhatSendDataSuccess, WhatSendDataFailed
	 */
	public final static ProcessIntent piSendData = new ProcessIntent();
	/**
	 * 开始搜索打印机：WhatDeviceDiscoveryStart, WhatDeviceDiscoveryFailed, WhatDeviceDiscoverySuccess
	 */
	public final static ProcessIntent piOnDiscovery = new ProcessIntent();

	//------------------------------------------------------------
	public static void init(Context context, String workDir) {
		// Clearing first drops receivers left from an earlier init, so calling init again does not
		// stack duplicate save receivers.
		clean();

		DzPrinterInfo.init(context, workDir);
		// Each callback method turns one printer-layer event into a state change, a toast or a
		// broadcast on one of the channels.
		DzPrinter.getInstance().init(context, new IDzPrinterCallback2() {
			@Override
			public void onStateChange(PrinterAddress address, PrinterState state) {
				DzPrinterInfo currPrinter = getCurrPrinter();
				// An event for an address other than the current printer adopts that address as
				// the new current printer, built from DzPrinter's present parameters. This happens
				// only for non-Disconnected states, so a disconnect from some other device never
				// replaces or clears the current printer.
				if (currPrinter == null || !address.equals(currPrinter.mDeviceAddress)) {
					if (state != PrinterState.Disconnected)
						setCurrPrinter(createPrinterInfo(address, DzPrinter.getInstance().getPrinterParam()), state);
				} else {
					setCurrPrinterState(state);
				}
			}

			@Override
			public void onProgressInfo(ProgressInfo info, Object addiInfo) {
				switch (info) {
				case AdapterEnabling:
					DzToast.show(R.string.dzp_progress_info_enabling);
					break;
				case AdapterEnabled:
					DzToast.show(R.string.dzp_progress_info_enabled);
					break;
				case AdapterDisabled:
					DzToast.show(R.string.dzp_progress_info_disabled);
					break;

				case DeviceBonding:
					// Bonding messages get the device name on a second line only when addiInfo is
					// a PrinterAddress.
					DzToast.show(appendPrinterAddressInfoToMessage(R.string.dzp_progress_info_bonding, addiInfo));
					break;
				case DeviceBonded:
					DzToast.show(appendPrinterAddressInfoToMessage(R.string.dzp_progress_info_bonded, addiInfo));
					break;
				case DeviceUnbonded:
					DzToast.show(appendPrinterAddressInfoToMessage(R.string.dzp_progress_info_unbonded, addiInfo));
					break;

				default:
					break;
				}
			}

			// Bond progress produces no toast, broadcast or state change.
			@Override
			public void onBondProgress(PrinterAddress address, GeneralProgress progress) {

			}

			@Override
			public void onPrintProgress(PrinterAddress address, Object printData, PrintProgress progress,
					Object addiInfo) {
				// Any progress except Failed counts as proof of a live connection. It is fed
				// through onStateChange before the broadcast, so a print from an unknown address
				// first becomes the current printer.
				if (progress != PrintProgress.Failed)
					onStateChange(address, PrinterState.Connected);
				switch (progress) {
				case Connected:
					piPrintProgress.sendBroadcast(WhatPrintConnected);
					break;
				case StartCopy:
					// The copy count is broadcast only when addiInfo is an Integer; any other type
					// drops the message silently.
					if (addiInfo instanceof Integer)
						piPrintProgress.sendBroadcast(WhatPrintStartCopy, ((Integer) addiInfo).intValue());
					break;
				case Success:
					if (addiInfo instanceof Integer)
						piPrintProgress.sendBroadcast(WhatPrintSuccess, ((Integer) addiInfo).intValue());
					break;
				case Failed:
					if (addiInfo instanceof PrintFailReason)
						piPrintProgress.sendBroadcast(WhatPrintFailed, addiInfo);
					break;
				default:
					break;
				}
			}

			@Override
			public void onSendDataProgress(PackageBufferList dataPackage, GeneralProgress progress) {
				// Success and Success2 both mean success. Every other value, including Info, is
				// broadcast as WhatSendDataFailed, with the progress value as the argument.
				switch (progress) {
				case Start:
					piSendData.sendBroadcast(WhatSendDataStart);
					break;
				case Success:
				case Success2:
					piSendData.sendBroadcast(WhatSendDataSuccess);
					break;
				default:
					piSendData.sendBroadcast(WhatSendDataFailed, progress);
					break;
				}
			}

			@Override
			public void onSetParamProgress(PrinterAddress address, GeneralProgress progress) {
				// The whole address and progress pair is wrapped in one args object, so receivers
				// on piParamChanged tell the two kinds of message apart by type.
				piParamChanged.sendBroadcast(new SetParamProgressArgs(address, progress));
			}

			@Override
			public void onPrinterParamChanged(PrinterAddress address, PrinterParam oldParam, PrinterParam newParam) {
				DzPrinterInfo currPrinter = getCurrPrinter();
				// The current printer's info is updated under the class monitor, and a broadcast
				// goes out only if some field really differed. The raw change is still broadcast
				// on piParamChanged for every address.
				if (currPrinter != null && address.equals(currPrinter.mDeviceAddress)) {
					synchronized (DzPrinterManager.class) {
						if (applyParamToPrinterInfo(newParam, currPrinter))
							piCurrChanged.sendBroadcast(WhatCurrPrinterParamChanged, currPrinter);
					}
				}
				piParamChanged.sendBroadcast(new PrinterParamChangedArgs(address, oldParam, newParam));
			}

			@Override
			public void onPrinterDiscovery(PrinterAddress address, PrinterInfo printerInfo) {
				// The connection is started before receivers hear about the NFC discovery.
				DzPrinter.getInstance().connect(address);
				piOnDiscovery.sendBroadcast(WhatNfcPrinterDiscovery, printerInfo);
			}

			@Override
			public void onDeviceDiscovery(GeneralProgress progress, Object addiInfo) {
				switch (progress) {
				case Start:
					piOnDiscovery.sendBroadcast(WhatDeviceDiscoveryStart);
					break;
				case Info:
					// Info messages are forwarded only when they carry a PrinterAddress; others
					// are dropped.
					if (addiInfo instanceof IDzPrinter.PrinterAddress)
						piOnDiscovery.sendBroadcast(WhatDeviceDiscoveryInfo, addiInfo);
					break;
				case Success:
				case Success2:
					piOnDiscovery.sendBroadcast(WhatDeviceDiscoverySuccess);
					break;
				default:
					piOnDiscovery.sendBroadcast(WhatDeviceDiscoveryFailed, progress);
					break;
				}
			}
		});

		// The last saved printer is the default to restore at startup.
		DzPrinterInfo currPrinter = DzPrinterInfo.getLastPrinterInfo();

		// When an Activity was launched with an EXTRA_NDEF_INTENT wrapping an Intent, it is passed
		// to NFC discovery and the saved printer is not restored, so the tapped printer wins. Any
		// Throwable from reading the extra, such as a missing intent, is swallowed so init still
		// finishes.
		if (context instanceof Activity) {
			Intent intent = ((Activity) context).getIntent();
			try {
				Parcelable parcelable = intent.getParcelableExtra("com.syrovia.manager.EXTRA_NDEF_INTENT");
				if (parcelable instanceof Intent) {
					Log.i("DzPrinterManager.init() with EXTRA_NDEF_INTENT");
					DzPrinter.getInstance().onNfcDiscovery((Intent) parcelable);
					currPrinter = null;
				}
			} catch (Throwable e) {
			}
		}

		if (currPrinter != null) {
			// A saved SPP printer whose bond is now BOND_NONE becomes current but Disconnected,
			// and no connect is attempted. Any other saved printer reconnects with cause Auto,
			// which keeps failure toasts quiet in setCurrPrinterState.
			if (currPrinter.getAddressType() == IDzPrinter.AddressType.SPP
					&& BluetoothUtils.getDeviceBondState(currPrinter.mDeviceAddress) == BluetoothDevice.BOND_NONE) {
				setCurrPrinter(currPrinter, PrinterState.Disconnected);
			} else {
				setCurrPrinter(currPrinter, DzConnectCause.Auto);
			}
		}

		// 当前打印机或其参数变化后，延迟保存打印机信息
		piCurrChanged.registerReceiver(new Handler() {
			// Set while a save is pending, so a burst of changes produces one save.
			boolean requestSavePrinterInfo = false;
			DzPrinterInfo lastSavePrinterInfo;

			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case WhatCurrPrinterChanged:
				case WhatCurrPrinterParamChanged:
					// A change to a null printer is not instanceof DzPrinterInfo, so it leaves the
					// remembered info alone and that info can still be saved.
					if (msg.obj instanceof DzPrinterInfo)
						lastSavePrinterInfo = (DzPrinterInfo) msg.obj;
					if (!requestSavePrinterInfo) {
						requestSavePrinterInfo = true;
						// This postDelayed is the receiver Handler's own method, not the static
						// one, so the save runs on this handler's looper. Example: three param
						// changes within 100 ms schedule one run that saves once.
						postDelayed(new Runnable() {
							@Override
							public void run() {
								// The current printer is preferred at save time; the last
								// broadcast info is used only if the current printer has been
								// cleared meanwhile.
								DzPrinterInfo printerInfo = getCurrPrinter();
								if (printerInfo == null)
									printerInfo = lastSavePrinterInfo;
								if (printerInfo != null) {
									if (Log.iEnabled())
										Log.i("", "DzPrinterManager save current printer info: %s", printerInfo);
									printerInfo.savePrinterInfo();
								}
								// The flag is cleared only after the save, so the next change
								// schedules a new save.
								requestSavePrinterInfo = false;
								lastSavePrinterInfo = null;
							}
						}, 100);
					}
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		});
	}

	/**
	 * Receivers are cleared and the current printer reset before the printer layer is told to
	 * quit.
	 */
	public static void fini() {
		clean();
		DzPrinter.getInstance().quit();
	}

	static void clean() {
		piCurrChanged.unregisterAllReceiver();
		piPrintProgress.unregisterAllReceiver();
		piParamChanged.unregisterAllReceiver();
		piSendData.unregisterAllReceiver();
		piOnDiscovery.unregisterAllReceiver();

		// The new Handler binds to the calling thread's Looper, so clean, and through it init and
		// fini, must run on a thread that has one.
		sHandler = new Handler();

		// With receivers already removed, the change broadcast made here reaches no one.
		setCurrPrinter(null, PrinterState.Disconnected);
	}

	//------------------------------------------------------------
	/**
	 * 连接打印设备的原因
	 */
	public static enum DzConnectCause {
		Auto, // 系统自动连接上一台打印机
		Manual, // 用户手动选择打印机进行连接
		Refresh, // 更新当前打印机参数信息
	}

	/**
	 * Used only by post and postDelayed; it stays null until clean runs.
	 */
	protected static Handler sHandler;
	/**
	 * Read by setCurrPrinterState: with Auto, state changes that do not involve the connected
	 * state show no toast.
	 */
	static DzConnectCause sConnectCause = DzConnectCause.Manual;
	static DzPrinterInfo sCurrPrinter = null;
	static PrinterState sCurrPrtState = PrinterState.Disconnected;

	/**
	 * Selections with no cause given count as Manual.
	 */
	public static void setCurrPrinter(DzPrinterInfo currPrinter) {
		setCurrPrinter(currPrinter, DzConnectCause.Manual);
	}

	/**
	 * 选择当前要连接的打印机，cause 表示连接打印机的原因
	 * @param currPrinter，要连接的打印机，为 null 表示断开当前连接打印机
	 * @param cause，连接打印机的原因，具体见 DzConnectCause
	 */
	public static void setCurrPrinter(DzPrinterInfo currPrinter, DzConnectCause cause) {
		// Only decisions are made under the lock; the disconnect and connect calls run afterwards,
		// outside the class monitor.
		boolean doDisconnect = false;
		PrinterAddress connAddress = null;

		synchronized (DzPrinterManager.class) {
			sConnectCause = cause;

			if (currPrinter == null) {
				// Passing null disconnects only when a printer was selected.
				if (sCurrPrinter != null) {
					doDisconnect = true;
					setCurrPrinter(null, PrinterState.Disconnected);
				}
			} else if (sCurrPrinter == null) {
				// With no current printer, the new one starts as Disconnected and a connect is
				// issued.
				setCurrPrinter(currPrinter, PrinterState.Disconnected);
				connAddress = createPrinterAddress(currPrinter);
			} else if (sCurrPrinter == currPrinter) {
				// Selecting the same object again reconnects it without touching the stored state.
				connAddress = createPrinterAddress(currPrinter);
			} else if (DzString.equalsIgnoreCase(sCurrPrinter.mDeviceAddress, currPrinter.mDeviceAddress)) {
				// Same address (compared ignoring case) but a different info object: the object is
				// swapped in with a param-changed broadcast rather than a printer-changed one, and
				// no disconnect is made.
				sCurrPrinter = currPrinter;
				piCurrChanged.sendBroadcast(WhatCurrPrinterParamChanged, sCurrPrinter);
				connAddress = createPrinterAddress(currPrinter);
			} else {
				doDisconnect = true;
				// Clearing the current printer first makes the nested call see the old state as
				// Disconnected. So no toast is shown for the old printer, and the new one starts
				// as Disconnected.
				sCurrPrinter = null;
				sCurrPrtState = PrinterState.Disconnected;
				setCurrPrinter(currPrinter, PrinterState.Disconnected);
				connAddress = createPrinterAddress(currPrinter);
			}
		}

		// Disconnect runs before connect, so a switch between printers closes the old link first.
		if (doDisconnect)
			DzPrinter.getInstance().disconnect();
		if (connAddress != null)
			DzPrinter.getInstance().connect(connAddress);
	}

	/**
	 * A null printer always gets the Disconnected state. Passing the current object only updates
	 * its state. Any other object replaces the current printer, broadcasts WhatCurrPrinterChanged
	 * (possibly with null) and returns true.
	 */
	static synchronized boolean setCurrPrinter(DzPrinterInfo pi, PrinterState state) {
		if (pi == null) {
			state = PrinterState.Disconnected;
		}

		if (pi == sCurrPrinter) {
			return setCurrPrinterState(state);
		} else {
			if (state == PrinterState.Disconnected) {
				// A toast is shown only when a non-Disconnected state is being dropped.
				if (sCurrPrtState != PrinterState.Disconnected) {
					sCurrPrtState = state;
					showCurrPrinterState(false);
				}
				sCurrPrinter = pi;
			} else {
				// pi is non-null here because null forces Disconnected. Every state except
				// Connecting and Disconnected stamps the connect time.
				if (getPrinterStateDescId(state) == R.string.dzp_printer_state_connected)
					pi.setConnectTimeToNow();
				sCurrPrinter = pi;
				sCurrPrtState = state;
				showCurrPrinterState(false);
			}

			piCurrChanged.sendBroadcast(WhatCurrPrinterChanged, sCurrPrinter);
			return true;
		}
	}

	/**
	 * 获取当前要连接的打印机信息，无论有没有连接上
	 * @return 当前用于连接的打印机信息，如果为 null，表示当前没有连接打印机
	 */
	public static synchronized DzPrinterInfo getCurrPrinter() {
		return sCurrPrinter;
	}

	/**
	 * 当前是否没有连接打印机
	 */
	public static synchronized boolean isCurrPrinterDisconnected() {
		return sCurrPrinter == null || sCurrPrtState == PrinterState.Disconnected;
	}

	/**
	 * 设置当前打印机的状态
	 * @param newState 新的打印机状态
	 * @return boolean 如果设置成功，返回 true；否则，表示状态设置无效（没有选择打印机或者状态相同），返回 false。
	 */
	public static synchronized boolean setCurrPrinterState(PrinterState newState) {
		// Connected2 is never stored. If the printer is already Connected, it triggers
		// WhatCurrPrinterConnectedOK and returns true, leaving the state at Connected. Otherwise
		// it is handled as plain Connected.
		if (sCurrPrinter != null) {
			if (newState == PrinterState.Connected2) {
				if (sCurrPrtState == PrinterState.Connected) {
					piCurrChanged.sendBroadcast(WhatCurrPrinterConnectedOK, sCurrPrtState.ordinal(),
							newState.ordinal(), sCurrPrinter);
					return true;
				}
				newState = PrinterState.Connected;
			}

			if (newState != sCurrPrtState) {
				// Toast choices compare state descriptions, not states, so moves between states
				// that share the "connected" text show no toast.
				int old = getPrinterStateDescId(sCurrPrtState);
				int now = getPrinterStateDescId(newState);

				PrinterState oldState = sCurrPrtState;
				sCurrPrtState = newState;

				if (old != now) {
					// Leaving a connected state always shows a toast, flagged so it reads as a
					// state message rather than a failed connection. Otherwise a toast shows on
					// reaching a connected state, or on any change when the cause is not Auto.
					// Example: with Auto, Connecting to Disconnected shows nothing; with Manual it
					// shows the connection-failed toast.
					if (old == R.string.dzp_printer_state_connected) {
						showCurrPrinterState(true);
					} else if (now == R.string.dzp_printer_state_connected
							|| sConnectCause != DzConnectCause.Auto) {
						showCurrPrinterState(false);
					}
					// The connect time changes on Connected, and the param-changed broadcast lets
					// the save receiver store it.
					if (newState == PrinterState.Connected) {
						sCurrPrinter.setConnectTimeToNow();
						piCurrChanged.sendBroadcast(WhatCurrPrinterParamChanged, sCurrPrinter);
					}
				}

				// arg1 and arg2 carry the old and new ordinals; this goes out for every real
				// change, even when no toast was shown.
				piCurrChanged.sendBroadcast(WhatCurrPrinterStateChanged, oldState.ordinal(), newState.ordinal(),
						sCurrPrinter);
				return true;
			}
		}
		// False means no printer is selected or the state is unchanged.
		return false;
	}

	/**
	 * 获取当前打印机连接状态
	 * @return PrinterState 当前打印机状态，返回 PrinterState.Disconnected 表示还没有连接打印机，否则为连接状态
	 */
	public static synchronized PrinterState getCurrPrinterState() {
		return sCurrPrinter == null ? PrinterState.Disconnected : sCurrPrtState;
	}

	public static String getCurrPrinterName() {
		DzPrinterInfo printerInfo = getCurrPrinter();
		PrinterState state = getCurrPrinterState();
		// The shown name is returned only while the printer is selected and not Disconnected;
		// otherwise the not-connected text is returned.
		return printerInfo == null || state == null || state == PrinterState.Disconnected ? DzResource
				.getString(R.string.printer_not_connected) : printerInfo.getShownName();

	}

	public static boolean post(Runnable r) {
		return sHandler.post(r);
	}

	public static boolean postDelayed(Runnable r, long delayMillis) {
		return sHandler.postDelayed(r, delayMillis);
	}

	/**
	 * Every state except Connecting and Disconnected, including Connected and Connected2, maps to
	 * the connected text.
	 */
	static int getPrinterStateDescId(PrinterState state) {
		switch (state) {
		case Connecting:
			return R.string.dzp_printer_state_connecting;
		case Disconnected:
			return R.string.dzp_printer_state_disconnected;
		default:
			return R.string.dzp_printer_state_connected;
		}
	}

	/**
	 * Reads the static fields without locking, so it relies on callers already holding the class
	 * monitor, as every caller in this class does. Disconnected with the flag false is treated as
	 * a failed attempt and shown with duration 1 instead of 0. Disconnected with the flag true
	 * shows the plain state text.
	 */
	static void showCurrPrinterState(boolean prevIsThisPrinterConnected) {
		int duration = 0;
		String info;
		if (sCurrPrinter == null) {
			info = DzResource.getString(R.string.dzp_printer_state_disconnected);
		} else if (sCurrPrtState == PrinterState.Disconnected && !prevIsThisPrinterConnected) {
			duration = 1;
			info = appendPrinterAddressInfoToMessage(R.string.dzp_printer_state_conn_failed, sCurrPrinter);
		} else {
			info = appendPrinterAddressInfoToMessage(getPrinterStateDescId(sCurrPrtState), sCurrPrinter);
		}
		// An empty message shows no toast.
		if (!TextUtils.isEmpty(info))
			DzToast.show(info, duration);
	}

	static DzPrinterInfo createPrinterInfo(PrinterAddress pa, PrinterParam pp) {
		DzPrinterInfo pi = new DzPrinterInfo(pa);
		// The connect time is stamped here and the param is applied when present; whether the
		// param changed anything is ignored.
		pi.setConnectTimeToNow();
		if (pp != null) {
			applyParamToPrinterInfo(pp, pi);
		}
		return pi;
	}

	static PrinterAddress createPrinterAddress(DzPrinterInfo pi) {
		// The stored address type is converted back into the printer layer's type.
		PrinterAddress address = new PrinterAddress(pi.mDeviceName, pi.mDeviceAddress,
				DeviceAddrTypeConverter.type(pi.mDeviceAddrType));
		return address;
	}

	/**
	 * The device name is added on a new line only for a PrinterAddress or DzPrinterInfo with a
	 * non-empty name. For example, message "A" and name "P1" give "A\nP1".
	 */
	static String appendPrinterAddressInfoToMessage(int resId, Object addiInfo) {
		String info = DzResource.getString(resId);
		String devName = null;
		if (addiInfo instanceof PrinterAddress)
			devName = ((PrinterAddress) addiInfo).shownName;
		else if (addiInfo instanceof DzPrinterInfo)
			devName = ((DzPrinterInfo) addiInfo).getShownName();
		if (!TextUtils.isEmpty(devName)) {
			info = info + '\n' + devName;
		}
		return info;
	}

	/**
	 * Copies each parameter into the info and returns true if any field differed. Callers use the
	 * return value to decide whether to broadcast a param change.
	 */
	static boolean applyParamToPrinterInfo(PrinterParam pp, DzPrinterInfo pi) {
		boolean param_updated = false;
		if (pi.mDeviceType != pp.deviceType) {
			param_updated = true;
			pi.mDeviceType = pp.deviceType;
		}
		if (!DzString.equals(pi.mDeviceName, pp.deviceName)) {
			param_updated = true;
			pi.mDeviceName = pp.deviceName;
		}
		// If the param has an empty address or address type 0, the stored address and type are
		// kept, so a partial param never wipes them.
		if (TextUtils.isEmpty(pp.deviceAddress) || pp.deviceAddrType == 0) {
			// retain DeviceAddress and DeviceAddrType
		} else {
			if (!DzString.equals(pi.mDeviceAddress, pp.deviceAddress)) {
				param_updated = true;
				pi.mDeviceAddress = pp.deviceAddress;
			}
			if (pi.mDeviceAddrType != pp.deviceAddrType) {
				param_updated = true;
				pi.mDeviceAddrType = pp.deviceAddrType;
			}
		}
		if (!DzString.equals(pi.mSoftwareVersion, pp.softwareVersion)) {
			param_updated = true;
			pi.mSoftwareVersion = pp.softwareVersion;
		}
		if (!DzString.equals(pi.mHardwareVersion, pp.deviceVersion)) {
			param_updated = true;
			pi.mHardwareVersion = pp.deviceVersion;
		}
		if (pi.mPrinterDPI != pp.printerDPI) {
			param_updated = true;
			pi.mPrinterDPI = pp.printerDPI;
		}
		if (pi.mPrintWidth != pp.printerWidth) {
			param_updated = true;
			pi.mPrintWidth = pp.printerWidth;
		}
		// Gap types are stored as one joined string, and the comparison is made against that
		// joined form.
		String info = DzString.join(pp.supportedGapTypes);
		if (!DzString.equals(pi.mSupportedGapTypes, info)) {
			param_updated = true;
			pi.mSupportedGapTypes = info;
		}
		// Series and internal names are stored as DzString.simpleHash values, so the stored fields
		// hold the hashed form, not the raw names.
		info = DzString.simpleHash(pp.seriesName);
		if (!DzString.equals(pi.mSeriesName, info)) {
			param_updated = true;
			pi.mSeriesName = info;
		}
		info = DzString.simpleHash(pp.devIntName);
		if (!DzString.equals(pi.mDevIntName, info)) {
			param_updated = true;
			pi.mDevIntName = info;
		}
		if (pi.mPeripheralFlags != pp.peripheralFlags) {
			param_updated = true;
			pi.mPeripheralFlags = pp.peripheralFlags;
		}
		if (pi.mHardwareFlags != pp.hardwareFlags) {
			param_updated = true;
			pi.mHardwareFlags = pp.hardwareFlags;
		}
		if (pi.mSoftwareFlags != pp.softwareFlags) {
			param_updated = true;
			pi.mSoftwareFlags = pp.softwareFlags;
		}
		return param_updated;
	}

	/**
	 * Payload for piParamChanged when a printer's parameters change, sent for any address.
	 */
	public static class PrinterParamChangedArgs {
		public final PrinterAddress address;
		public final PrinterParam oldParam;
		public final PrinterParam newParam;

		public PrinterParamChangedArgs(PrinterAddress address, PrinterParam oldParam, PrinterParam newParam) {
			this.address = address;
			this.oldParam = oldParam;
			this.newParam = newParam;
		}
	}

	/**
	 * Payload for piParamChanged carrying set-parameter or upgrade progress.
	 */
	public static class SetParamProgressArgs {
		public final PrinterAddress address;
		public final GeneralProgress progress;

		public SetParamProgressArgs(PrinterAddress address, GeneralProgress progress) {
			this.address = address;
			this.progress = progress;
		}
	}
}
