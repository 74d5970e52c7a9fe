/*
 * Drives a Bluetooth SPP label printer from one worker thread: public calls check their input and
 * post request messages, and handleMessage feeds most messages to a main state machine that covers
 * connecting, the parameter handshake, printing and raw data transfer, while a second machine
 * handles enabling the adapter, pairing and device scans. Messages a state cannot take yet are
 * parked in mPendingMessages and replayed later. Cancellation works through the mAsyncCancels
 * bitmask, which diverts queued requests before the WhatCancel message itself reaches the
 * machines. Printer replies arrive through a SocketPackageReader, fill the mOngoingParam scratch
 * copy or status fields, and each request batch ends with a buffer-size reply that becomes
 * WhatOnReadSyncPackage. Shared fields are guarded by LOCK, and init must succeed before any
 * request is accepted.
 */
package com.syrovia.printer;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;

import com.syrovia.bluetooth.BluetoothUtils;
import com.syrovia.bluetooth.SocketPackageReader;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzArrays;
import com.syrovia.common.DzConfig;
import com.syrovia.common.DzInteger;
import com.syrovia.common.DzLog;
import com.syrovia.common.DzMessage;
import com.syrovia.common.DzString;
import com.syrovia.common.MiniFsm;
import com.syrovia.common.WaitEvent;
import com.syrovia.common.WorkThread;
import com.syrovia.data.Command;
import com.syrovia.data.DataPackage;
import com.syrovia.data.PackageBuffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 经典蓝牙（SPP）打印机接口的实现类。
 */
public class DzPrinter extends WorkThread implements IDzPrinter2, IDzPrinter2.IDzPrinterCallback2
{
	/**
	 * Module logger; its mModule name also tags the wake lock created in acquireWakeLock.
	 */
	public static final DzLog Log = DzLog.getLog("Bluetooth.Printer");

	// 主消息
	public static final int WhatInit = 0x00000001;
	/**
	 * Request codes are distinct bits so they can be ORed into cancel masks. Several states treat
	 * a message as a job when (msg & 0xFF00) == msg, which holds for the four codes from
	 * WhatPrintBitmap to WhatSendDataPackage.
	 */
	public static final int WhatCancel = 0x00000002;
	public static final int WhatConnect = 0x00000004;
	public static final int WhatDisconnect = 0x00000008;
	public static final int WhatReconnect = 0x00000010;
	public static final int WhatNfcDiscovery = 0x00000020;
	public static final int WhatPrintBitmap = 0x00000100;
	public static final int WhatRefreshPrinterParam = 0x00000200;
	public static final int WhatSetPrinterParam = 0x00000400;
	public static final int WhatSendDataPackage = 0x00000800;
	/** 需要连接后才能处理的任务消息掩码 */
	public static final int WhatMainJobMask = 0x0000FF00;
	/**
	 * WhatBondDevice lies inside WhatBondFsmMask, so onMainTreat hands it straight to the pairing
	 * machine instead of the main states.
	 */
	public static final int WhatBondDevice = 0x00010000;
	/** 全部请求消息掩码 */
	public static final int WhatAllMask = 0x000FFFFF;

	// 内部消息
	protected static final int WhatDeviceConnected = 0x00800000;
	/**
	 * Internal codes are posted only by this class. WhatDeviceConnected carries the opened
	 * BluetoothSocket or null, and WhatDeviceDisconnected carries the PrinterAddress of the closed
	 * link. Both lie outside WhatAllMask, so the cancel marking done by quit never diverts them.
	 */
	protected static final int WhatDeviceDisconnected = 0x00900000;
	/**
	 * Posted when a buffer-size reply arrives; since every request batch ends with that command,
	 * this is the "batch answered" event the states wait for.
	 */
	protected static final int WhatOnReadSyncPackage = 0x10000000;
	protected static final int WhatOnReadDataPackage = 0x20000000;
	protected static final int WhatOnAppVisibilityChanged = 0x30000000;

	// 有未处理的任务时，断线重连的次数和间隔
	protected static final int ConnectedRetryCount = 3;
	/**
	 * With parked jobs, ms_pending retries the connection ConnectedRetryCount times at this
	 * interval (milliseconds) before it drops those jobs.
	 */
	protected static final long ConnectedRetryDelay = 1000L;

	// 是否支持老版本命令包协议
	public static boolean SupportOldPackage = DzConfig.getBool(R.string.DzPrinter_support_old_package, false);

	/**
	 * SupportOldPackage is read once from configuration when the class loads. When it is true, a
	 * fresh link first negotiates the old package header in ms___packagestart before the
	 * parameters are read.
	 */
	public static boolean getSupportOldPackage()
	{
		return SupportOldPackage;
	}

	// 是否自动断开经典蓝牙的连接（默认为 true）
	protected static boolean AutoBtDisconnect = DzConfig.getBool(R.string.DzPrinter_auto_bt_disconnect, true);

	/**
	 * When true, which is the configured default, an idle link is closed into ms___sleep while the
	 * app is not visible, and mSpyAppVisibility exists to bring it back. The value is fixed when
	 * the class loads.
	 */
	public static boolean getAutoBtDisconnect()
	{
		return AutoBtDisconnect;
	}

	/**
	 * 获取默认的全局单一实例。
	 * 
	 * @return 返回单一实例，永不为 null。
	 */
	public static IDzPrinter2 getInstance()
	{
		// Creates the shared instance lazily under the class lock. quit clears sInstance when the
		// quitting object is the shared one, so the next call builds a fresh instance.
		synchronized (DzPrinter.class) {
			if (sInstance == null) {
				sInstance = new DzPrinter();
				Log.d("DzPrinter.getInstance() created.");
			}
			return sInstance;
		}
	}

	private static DzPrinter sInstance;

	/**
	 * Returns an independent printer with its own thread and state that is not registered as the
	 * shared instance; init is still required before use.
	 */
	public static IDzPrinter2 newInstance()
	{
		return new DzPrinter();
	}

	/**
	 * The field initialisers do the setup. In particular the no-argument Handler in
	 * mSpyAppVisibility binds to the Looper of the thread that constructs the object.
	 */
	private DzPrinter()
	{

	}

	/**
	 * Falls back to DzApplication's context when none is given, and fails if that is null too. A
	 * callback equal to this object is stored as null, because every on... method forwards to the
	 * stored callback and would otherwise call itself without end. An instance that is already
	 * running only has its context and callback replaced. Otherwise the thread is started and
	 * WhatInit is posted, and if start fails, fini undoes the partial setup.
	 */
	@Override
	public boolean init(Context context, IDzPrinterCallback callback)
	{
		if (context == null) {
			context = DzApplication.getContext();
			if (context == null) {
				return false;
			}
		}

		synchronized (LOCK) {
			mContext = context.getApplicationContext();
			mCallback = (callback == this) ? null : callback;
		}

		if (isValid()) {
			return true;
		} else if (!start(8)) {
			Log.e("DzPrinter.init() start thread failed!");
			fini();
			return false;
		} else {
			Log.v("DzPrinter.init() success.");
			return sendMessage(WhatInit);
		}
	}

	@Override
	public void quit()
	{
		synchronized (LOCK) {
			mCallback = null;// 退出时，不再回调
		}

		synchronized (DzPrinter.class) {
			if (this == sInstance) {
				sInstance = null;
			}
		}

		if (isValid()) {
			removeAllMessages();
			// Marks every request except WhatDisconnect as cancelled after clearing the queue, so
			// the WhatDisconnect posted next is not diverted in handleMessage and still reaches
			// the machine to close the link.
			cancelAsyncActions(WhatAllMask, WhatDisconnect);
			// Releases the wake lock now instead of after the usual 15 second delay, so no delayed
			// release is left pending on a quitting thread.
			releaseWakeLock(true);
			sendMessage(WhatDisconnect);// 发送断开连接的消息，由线程断开连接
			Log.v("DzPrinter.quit() ...");
		}

		super.quit();
	}

	/**
	 * Works on a clone of the address. Cached parameters are reset to defaults for the address on
	 * the first request, or when the device differs from the one they describe; a repeated connect
	 * to the same printer keeps the values already read. mReqConnectAddress is what reconnect,
	 * print and the parameter calls rely on.
	 */
	@Override
	public boolean connect(PrinterAddress address)
	{
		if ((address == null) || !address.isValid() || !isValid()) {
			return false;
		}

		address = address.clone();
		synchronized (LOCK) {
			if (mReqConnectAddress == null || !address.equals(mPrinterParam.deviceAddress)) {
				mPrinterParam = Command.getDefaultParam(address);
			}
			mReqConnectAddress = address;
		}
		Log.v("DzPrinter.connect(" + address + ")");
		return sendMessage(WhatConnect, address);
	}

	@Override
	public boolean connect(String name)
	{
		return connect(BluetoothUtils.getPrinterByName(name));
	}

	/**
	 * Posts the connect request, then decides how to wait from the state read at once, which may
	 * still be the state from before the request is handled. Disconnected falls through to the
	 * Connecting wait unless there is neither a known device address nor any available printer.
	 * Connecting waits up to 4500 ms for Connected. Any other state, such as Connected or
	 * Printing, counts as success at once.
	 */
	@Override
	public boolean connectSync(PrinterAddress address)
	{
		if (connect(address)) {
			switch (getPrinterState()) {
			case Disconnected:
				// 没有设备地址，也没有可用的打印机时，不再等待
				if (TextUtils.isEmpty(getPrinterInfo().deviceAddress) && (IDzPrinter.Factory.getFirstPrinter() == null)) {
					break;
				}
			case Connecting:
				if (!waitPrinterState(PrinterState.Connected, 4500)) {
					break;
				}
			default:
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean connectSync(String name)
	{
		return connectSync(BluetoothUtils.getPrinterByName(name));
	}

	@Override
	public void disconnect()
	{
		if (isValid()) {
			Log.v("DzPrinter.disconnect()");
			// Cancels queued jobs and connect or reconnect requests before posting WhatDisconnect,
			// so those still in the queue are reported as cancelled rather than run.
			cancel(WhatMainJobMask | WhatConnect | WhatReconnect);
			sendMessage(WhatDisconnect);
		}
	}

	@Override
	public boolean reconnect()
	{
		return reconnect(false);
	}

	/**
	 * Reuses the last address given to connect; without one there is nothing to reconnect, and
	 * false is returned. bOnlyDisconnected becomes arg1 = 1, which ms_disconnected and ms_pending
	 * pass on to ms___bonding when they start the session. The ms_pending retry timer uses this
	 * form.
	 */
	public boolean reconnect(boolean bOnlyDisconnected)
	{
		if (isValid()) {
			PrinterAddress address;
			synchronized (LOCK) {
				if (mReqConnectAddress == null) {
					return false;
				}
				address = mReqConnectAddress;
			}
			Log.v("DzPrinter.reconnect(" + address + ", " + bOnlyDisconnected + ")");
			return sendMessage(WhatReconnect, bOnlyDisconnected ? 1 : 0, address);
		} else {
			return false;
		}
	}

	/**
	 * Same wait logic as connectSync, applied after reconnect().
	 */
	@Override
	public boolean reconnectSync()
	{
		if (reconnect()) {
			switch (getPrinterState()) {
			case Disconnected:
				// 没有设备地址，也没有可用的打印机时，不再等待
				if (TextUtils.isEmpty(getPrinterInfo().deviceAddress) && (IDzPrinter.Factory.getFirstPrinter() == null)) {
					break;
				}
			case Connecting:
				if (!waitPrinterState(PrinterState.Connected, 4500)) {
					break;
				}
			default:
				return true;
			}
		}
		return false;
	}

	@Override
	public PrinterState getPrinterState()
	{
		synchronized (LOCK) {
			return mPrinterState;
		}
	}

	/**
	 * Only queues the bitmap after checking that the worker runs and that a connect was requested.
	 * Whether a link exists is decided on the worker, where a job arriving while disconnected is
	 * reported as failed.
	 */
	@Override
	public boolean print(Bitmap bmp, Bundle param)
	{
		boolean avalidParam = false;
		if (null != bmp) {
			synchronized (LOCK) {
				if (!isValid()) {
					return false;
				}
				if (mReqConnectAddress == null) {
					return false;
				}
			}
			avalidParam = sendMessage(WhatPrintBitmap, new PrintMessage(bmp, param));
		}
		return avalidParam;
	}

	/**
	 * Queues each page as a separate print job, in page order. If queuing one page fails, false is
	 * returned, but pages already queued stay queued. A null or empty page list returns false.
	 */
	@Override
	public boolean print(IAtBitmap lpapi, Bundle param)
	{
		boolean avalidParam = false;
		if (null != lpapi) {
			synchronized (LOCK) {
				if (!isValid()) {
					return false;
				}
				if (mReqConnectAddress == null) {
					return false;
				}
			}
			List<Bitmap> bitmaps = lpapi.getJobPages();
			if ((null != bitmaps) && (bitmaps.size() > 0)) {
				for (Bitmap bmp : bitmaps) {
					if (!print(bmp, param)) {
						return avalidParam;
					}
				}
				avalidParam = true;
			}
		}
		return avalidParam;
	}

	@Override
	public boolean print(IAtESCPOS lpapi, Bundle param)
	{
		boolean avalidParam = false;
		if (null != lpapi) {
			synchronized (LOCK) {
				if (!isValid()) {
					return false;
				}
				if (mReqConnectAddress == null) {
					return false;
				}
			}
			avalidParam = sendMessage(WhatPrintBitmap, new PrintMessage(lpapi, param));
		}
		return avalidParam;
	}

	@Override
	public void cancel()
	{
		cancel(WhatPrintBitmap);
	}

	/**
	 * Records flag in mAsyncCancels at once, so requests already queued whose code shares a bit
	 * are diverted to onCancelMessage when dequeued. It then posts WhatCancel, which clears the
	 * mask on arrival and lets the active state stop its own work.
	 */
	@Override
	public void cancel(int flag)
	{
		synchronized (LOCK) {
			if (isValid()) {
				cancelAsyncActions(flag);
				sendMessage(WhatCancel, flag);
			}
		}
	}

	@Override
	public boolean bond(String macAddress)
	{
		return bond(macAddress, null);
	}

	/**
	 * A null or empty password is replaced by the default PIN in BondDeviceMessage. The pairing
	 * machine handles the request and enables the adapter first if needed.
	 */
	@Override
	public boolean bond(String macAddress, String password)
	{
		if (!TextUtils.isEmpty(macAddress) && isValid()) {
			return sendMessage(WhatBondDevice, new BondDeviceMessage(macAddress, password));
		} else {
			return false;
		}
	}

	/**
	 * The intent is decoded on the worker; see the WhatNfcDiscovery case in handleMessage.
	 */
	@Override
	public boolean onNfcDiscovery(Intent intent)
	{
		return (intent != null) && isValid() ? sendMessage(WhatNfcDiscovery, intent) : false;
	}

	@Override
	public PrinterParam getPrinterParam()
	{
		synchronized (LOCK) {
			return mPrinterParam;
		}
	}

	/**
	 * Builds a separate PrinterInfo from the current parameter object, copying the six fields it
	 * needs.
	 */
	@Override
	public PrinterInfo getPrinterInfo()
	{
		PrinterParam param = getPrinterParam();
		return new PrinterInfo(param.deviceType, param.deviceName, param.deviceAddress, param.deviceAddrType, param.printerDPI, param.printerWidth);
	}

	/**
	 * Polls the state and sleeps on mStateEvent between checks; onStateChange wakes that event, so
	 * a change is noticed early. A negative timeout waits without limit. Each wait is clamped to 1
	 * to 100 ms: for example, a 250 ms timeout gives waits of about 100, 100 and 50 ms before
	 * false is returned if the state never matches.
	 */
	@Override
	public boolean waitPrinterState(PrinterState state, long timeout)
	{
		long uptime = timeout < 0 ? -1 : (SystemClock.uptimeMillis() + timeout);
		for (; state != getPrinterState();) {
			long millis = 100;
			if (uptime >= 0) {
				millis = uptime - SystemClock.uptimeMillis();
				if (millis < 0) {
					return false;
				} else if (millis == 0) {
					// A remaining time of exactly zero still gets one 1 ms wait and a re-check
					// instead of passing 0 to waitUntil.
					millis = 1;
				} else if (millis > 100) {
					millis = 100;
				}
			}
			mStateEvent.waitUntil(millis);
		}
		return true;
	}

	@Override
	public boolean refreshPrinterParam()
	{
		synchronized (LOCK) {
			if (!isValid()) {
				return false;
			}
			if (mReqConnectAddress == null) {
				return false;
			}
		}
		return sendMessage(WhatRefreshPrinterParam);
	}

	/**
	 * An empty or null Bundle is refused. The recognised keys are read in
	 * sendSetPrinterParamPackage, and keys that are absent leave those settings untouched.
	 */
	@Override
	public boolean setPrinterParam(Bundle printerParam)
	{
		if ((printerParam != null) && (printerParam.size() > 0)) {
			synchronized (LOCK) {
				if (!isValid()) {
					return false;
				}
				if (mReqConnectAddress == null) {
					return false;
				}
			}
			return sendMessage(WhatSetPrinterParam, printerParam);
		} else {
			return false;
		}
	}

	/**
	 * The list is queued only if it holds at least one byte; progress comes back through
	 * onSendDataProgress.
	 */
	@Override
	public boolean sendDataPackage(PackageBuffer.PackageBufferList dataPackage)
	{
		if ((dataPackage != null) && (dataPackage.totalLength() > 0)) {
			return sendMessage(WhatSendDataPackage, dataPackage);
		} else {
			return false;
		}
	}

	/**
	 * Only SPP scanning is supported, and other address types return false. The request goes to
	 * the pairing machine, which enables the adapter and runs a scan capped at 30 seconds.
	 */
	@Override
	public boolean startDeviceDiscovery(AddressType addressType)
	{
		synchronized (LOCK) {
			if (!isValid()) {
				return false;
			}
		}

		boolean avalidParam = false;
		switch (addressType) {
		case SPP:
			avalidParam = sendMessage(WhatSppDiscovery);
			break;
		default:
			break;
		}
		return avalidParam;
	}

	/**
	 * 打印进度信息通知，当有进度信息发生时，该函数会被回调
	 * 
	 * @param progress 进度
	 * @param addiInfo 额外信息
	 */
	@Override
	public void onProgressInfo(ProgressInfo progress, Object addiInfo)
	{
		// Each notification logs, then forwards to getCallback's result, which is null once the
		// object is no longer valid. For adapter events, addiInfo carries whether either machine
		// consumed the event.
		if (Log.iEnabled()) {
			Log.i("", "onProgressInfo(%s, %s)", progress, addiInfo);
		}
		IDzPrinterCallback callback = getCallback();
		if (callback != null) {
			callback.onProgressInfo(progress, addiInfo);
		}
	}

	/**
	 * 打印机状态变化通知，当打印机状态发生变化时，该函数会被回调
	 * 
	 * @param address 目标打印机的地址信息
	 * @param state 目标打印机的状态信息
	 */
	@Override
	public void onStateChange(PrinterAddress address, PrinterState state)
	{
		if (Log.iEnabled()) {
			Log.i("", "onStateChange(%s, %s)", address, state);
		}
		// Wakes any thread blocked in waitPrinterState before forwarding, so the new state is
		// re-read promptly.
		mStateEvent.wakeupAllIf();
		IDzPrinterCallback callback = getCallback();
		if (callback != null) {
			callback.onStateChange(address, state);
		}
	}

	/**
	 * 打印机打印进度通知，当有打印进度变化时，该函数会被回调
	 * 
	 * @param target 打印目标对象数据，可能是 Bitmap 或者 {@link IAtESCPOS}
	 * @param progress 打印进度
	 * @param addiInfo 额外信息
	 */
	@Override
	public void onPrintProgress(PrinterAddress address, Object target, PrintProgress progress, Object addiInfo)
	{
		if (Log.iEnabled()) {
			Log.i("", "onPrintProgress(%s, %s, %s, %s)", address, target, progress, addiInfo);
		}
		IDzPrinterCallback callback = getCallback();
		if (callback != null) {
			callback.onPrintProgress(address, target, progress, addiInfo);
		}
	}

	/**
	 * 当发现打印机设备时，该函数会被回调
	 * 
	 * @param address 发现的打印机地址
	 * @param info 发现的打印机信息，可能为 null
	 */
	@Override
	public void onPrinterDiscovery(PrinterAddress address, PrinterInfo info)
	{
		if (Log.iEnabled()) {
			Log.i("", "onPrinterDiscovery(%s, %s)", address, info);
		}
		IDzPrinterCallback callback = getCallback();
		if (callback != null) {
			callback.onPrinterDiscovery(address, info);
		}
	}

	/**
	 * 当配对(绑定)状态发生变化时，该函数会被回调
	 * 
	 * @param address 设备地址
	 * @param progress 当前的配对状态
	 */
	@Override
	public void onBondProgress(PrinterAddress address, GeneralProgress progress)
	{
		if (Log.iEnabled()) {
			Log.i("", "onBondProgress(%s, %s)", address, progress);
		}
		IDzPrinterCallback callback = getCallback();
		// This and the other extended notifications reach the caller only when the registered
		// callback implements IDzPrinterCallback2; plain callbacks do not receive them.
		if ((callback != null) && (callback instanceof IDzPrinterCallback2)) {
			((IDzPrinterCallback2) callback).onBondProgress(address, progress);
		}
	}

	/**
	 * 当设置打印机参数的进度发生改变时，该函数会被回调
	 * 
	 * @param address 目标打印机地址
	 * @param progress 当前参数设置进度
	 */
	@Override
	public void onSetParamProgress(PrinterAddress address, GeneralProgress progress)
	{
		if (Log.iEnabled()) {
			Log.i("", "onSetParamProgress(%s, %s)", address, progress);
		}
		IDzPrinterCallback callback = getCallback();
		if ((callback != null) && (callback instanceof IDzPrinterCallback2)) {
			((IDzPrinterCallback2) callback).onSetParamProgress(address, progress);
		}
	}

	/**
	 * 当通过 {@link #sendDataPackage(PackageBuffer.PackageBufferList)} 提交的数据包发送进度发生改变时，该函数会被回调
	 * 
	 * @param dataPackage 待发送的数据包
	 * @param progress 数据包发送进度
	 */
	@Override
	public void onSendDataProgress(PackageBuffer.PackageBufferList dataPackage, GeneralProgress progress)
	{
		if (Log.iEnabled()) {
			Log.i("", "onSendDataProgress(%d, %s)", dataPackage.totalLength(), progress);
		}
		IDzPrinterCallback callback = getCallback();
		if ((callback != null) && (callback instanceof IDzPrinterCallback2)) {
			((IDzPrinterCallback2) callback).onSendDataProgress(dataPackage, progress);
		}
	}

	/**
	 * 当打印机参数发生变化时，该函数会被回调
	 * 
	 * @param address 目标打印机地址
	 * @param oldParam 变化前的打印机参数
	 * @param newParam 变化后的打印机参数
	 */
	@Override
	public void onPrinterParamChanged(PrinterAddress address, PrinterParam oldParam, PrinterParam newParam)
	{
		if (Log.iEnabled()) {
			Log.i("", "onPrinterParamChanged(%s, %s, %s)", address, oldParam, newParam);
		}
		IDzPrinterCallback callback = getCallback();
		if ((callback != null) && (callback instanceof IDzPrinterCallback2)) {
			((IDzPrinterCallback2) callback).onPrinterParamChanged(address, oldParam, newParam);
		}
	}

	/**
	 * 当搜索打印机设备时，该函数会根据进度的变化而被回调
	 * 
	 * @param progress 搜索进度
	 * @param target 搜索进度相关的信息，在进度为 Info 时有效。
	 */
	@Override
	public void onDeviceDiscovery(GeneralProgress progress, Object target)
	{
		if (Log.iEnabled()) {
			Log.i("", "onDeviceDiscovery(%s, %s)", progress, target);
		}
		IDzPrinterCallback callback = getCallback();
		if ((callback != null) && (callback instanceof IDzPrinterCallback2)) {
			((IDzPrinterCallback2) callback).onDeviceDiscovery(progress, target);
		}
	}

	/**
	 * Guarded by LOCK and read only through getCallback.
	 */
	protected IDzPrinterCallback mCallback;// 当前设置的用户对象

	/**
	 * Returns null after fini has cleared the context, so no notifications are delivered once the
	 * worker is stopped.
	 */
	protected IDzPrinterCallback getCallback()
	{
		synchronized (LOCK) {
			return isValid() ? mCallback : null;
		}
	}

	/**
	 * Both machines are built in init2 and dropped in fini. Their handlers run on the worker
	 * through handleMessage, except for adapter and bond broadcasts, which call treatEvent from
	 * the thread that delivers the broadcast.
	 */
	protected MiniFsm mMainFsm;// 主状态机
	protected MiniFsm mBondFsm;// 配对状态机

	@Override
	protected void init2()
	{
		super.init2();

		// 构造主状态机
		mMainFsm = new MiniFsm("DzPrinter.MainFsm") {
			// onMainTreat may intercept the event first; only a zero result lets MiniFsm's own
			// treatEvent handle it.
			@Override
			public int treatEvent(int event, int wparam, Object lparam)
			{
				int ret = onMainTreat(event, wparam, lparam);
				if (ret == 0) {
					ret = super.treatEvent(event, wparam, lparam);
				}
				return ret;
			}

			// Hands every state event to the onMainState dispatcher.
			@Override
			public int stateEvent(int state, int event, int wparam, Object lparam)
			{
				return onMainState(state, event, wparam, lparam);
			}
		};

		// 构造配对状态机
		mBondFsm = new MiniFsm("DzPrinter.BondFsm") {
			@Override
			public int treatEvent(int event, int wparam, Object lparam)
			{
				int ret = onBondTreat(event, wparam, lparam);
				if (ret == 0) {
					ret = super.treatEvent(event, wparam, lparam);
				}
				return ret;
			}

			@Override
			public int stateEvent(int state, int event, int wparam, Object lparam)
			{
				return onBondState(state, event, wparam, lparam);
			}
		};

		// The main machine starts in ms_disconnected and the pairing machine in bs_idle, so both
		// run their entry steps before the first request.
		mMainFsm.changeState(ms_disconnected);// 初始状态为断开
		mBondFsm.changeState(bs_idle);// 初始状态为空闲

		// 注册蓝牙适配器及配对广播接收器
		mAdapterReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent)
			{
				// STATE_OFF is only logged. TURNING_OFF is the adapter state that
				// onAdapterStateChanged turns into WhatAdapterDisabled.
				if (intent.getAction().equalsIgnoreCase(BluetoothAdapter.ACTION_STATE_CHANGED)) {
					final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
					switch (state) {
					case BluetoothAdapter.STATE_OFF:
						Log.d("BluetoothAdapter.STATE_OFF");
						break;
					case BluetoothAdapter.STATE_TURNING_OFF:
						Log.d("BluetoothAdapter.STATE_TURNING_OFF");
						onAdapterStateChanged(state);
						break;
					case BluetoothAdapter.STATE_TURNING_ON:
						Log.d("BluetoothAdapter.STATE_TURNING_ON");
						onAdapterStateChanged(state);
						break;
					case BluetoothAdapter.STATE_ON:
						Log.d("BluetoothAdapter.STATE_ON");
						onAdapterStateChanged(state);
						break;
					}
				} else if (intent.getAction().equalsIgnoreCase(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
					// Bond state changes are forwarded with the device, so the pairing machine can
					// match the device against the one it is pairing.
					final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					final int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
					switch (bondState) {
					case BluetoothDevice.BOND_NONE:
						Log.d("BluetoothDevice.BOND_NONE " + device.toString());
						onDeviceStateChanged(device, bondState);
						break;
					case BluetoothDevice.BOND_BONDING:
						Log.d("BluetoothDevice.BOND_BONDING " + device.toString());
						onDeviceStateChanged(device, bondState);
						break;
					case BluetoothDevice.BOND_BONDED:
						Log.d("BluetoothDevice.BOND_BONDED " + device.toString());
						onDeviceStateChanged(device, bondState);
						break;
					}
				} else if (intent.getAction().equalsIgnoreCase(BluetoothDevice.ACTION_PAIRING_REQUEST)) {
					final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					Log.d("BluetoothDevice.ACTION_PAIRING_REQUEST " + device.toString());
					// BOND_PAIRING_REQUEST is not a bond state. It is the marker onDeviceStateChanged
					// uses for a pairing request.
					onDeviceStateChanged(device, BluetoothUtils.BOND_PAIRING_REQUEST);
				}
			}
		};

		// This receiver stays registered until fini. The scan receiver is registered separately,
		// only while a scan runs.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		intentFilter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);

		// 注册接收器
		mContext.registerReceiver(mAdapterReceiver, intentFilter);
	}

	/**
	 * Moves each machine to state 0, which no dispatcher case handles, before dropping it.
	 * Receivers are unregistered while mContext is still set. The context and callback are cleared
	 * last, under LOCK, which makes isValid false and silences getCallback before super.fini
	 * finishes the thread.
	 */
	@Override
	protected void fini()
	{
		if (mBondFsm != null) {
			mBondFsm.changeState(0);
			mBondFsm = null;
		}

		if (mMainFsm != null) {
			mMainFsm.changeState(0);
			mMainFsm = null;
		}

		if (mAdapterReceiver != null) {
			mContext.unregisterReceiver(mAdapterReceiver);
			mAdapterReceiver = null;
		}

		// 注销 APP 可见性监听
		if (mSpyAppVisibility != null) {
			DzApplication.GlobalIntent.unregisterReceiver(mSpyAppVisibility);
		}

		synchronized (LOCK) {
			mPrinterState = PrinterState.Disconnected;
			mContext = null;
			mCallback = null;// 退出时，不再回调
		}

		super.fini();
	}

	/**
	 * 处理消息，下面直接调用状态机处理<br>
	 * 该函数在线程中调用
	 * 
	 * @param msg 消息
	 * @return true(handled) false(not handled)
	 */
	@Override
	protected boolean handleMessage(Message msg)
	{
		if (Log.vEnabled()) {
			Log.v("", "handleMessage(0x%08X, %s)", msg.what, msg.toString());
		}
		// Runs on the worker for every posted message. Three codes get special handling before the
		// machine sees them; every other message is first checked against the cancel mask.
		switch (msg.what) {
		case WhatCancel:
			synchronized (LOCK) {
				// Collects into arg1 all bits marked by cancel() and cancelAsyncActions since the
				// last WhatCancel, then clears the mask, so messages posted after this point are
				// no longer diverted. For example, cancel(WhatPrintBitmap) followed by
				// cancel(WhatSendDataPackage), with neither WhatCancel handled yet, makes the
				// first WhatCancel carry both bits and the second only WhatSendDataPackage.
				msg.arg1 |= mAsyncCancels;// 记录目前已经取消的异步操作
				mAsyncCancels = 0;
			}
			break;

		// The last reply is kept for states such as ms___packagestart that inspect its command;
		// the message then still goes to the machine.
		case WhatOnReadDataPackage:
			if (msg.obj instanceof DataPackage) {
				mDataPackage = (DataPackage) msg.obj;
			} else {
				Log.e("Invalid WhatOnReadDataPackage message!");
			}
			break;

		case WhatNfcDiscovery:
			if (msg.obj instanceof Intent) {
				final Intent intent = (Intent) msg.obj;
				final PrinterInfo pInfo = PrinterInfo.valueOf(intent);
				// Only intents describing a device type from 1 to 63 are reported. The report is
				// delayed by 600 ms, and this message never reaches the state machines.
				if (pInfo != null && pInfo.deviceType > 0 && pInfo.deviceType <= 63) {
					postRunnableDelayed(new Runnable() {
						@Override
						public void run()
						{
							onPrinterDiscovery(getPrinterAddress(pInfo.getPrinterAddress()), pInfo);
						}
					}, 600);
				}
			}
			return true;

		default:
		{
			// 判断是否为需要取消的消息
			boolean cancelled;
			synchronized (LOCK) {
				// A message is diverted when its code shares any bit with the cancel mask;
				// onCancelMessage then reports the cancellation instead of running the request.
				cancelled = (mAsyncCancels & msg.what) != 0;
			}
			if (cancelled) {
				onCancelMessage(msg);
				return true;
			}
		}
			break;
		}

		// 当做状态机事件处理，返回 2 表示消息暂存，稍后再处理
		int ret = mMainFsm.treatEvent(msg.what, msg.arg1, msg.obj);
		// A result of 2 means the current state wants the message later: a copy is parked and
		// later replayed by popPendingMessages. A result of 0 means no state took the message. An
		// unclaimed WhatDeviceConnected still holds an open socket, so that socket is closed here.
		if (ret == 2) {
			pushPendingMessage(msg);
		} else if (ret == 0) {
			switch (msg.what) {
			case WhatDeviceConnected:
				if (msg.obj instanceof BluetoothSocket) {
					BluetoothUtils.closeSocket((BluetoothSocket) msg.obj);
				}
				break;
			}
		}

		return true;
	}

	/**
	 * 处理异步取消消息
	 * 
	 * @param msg 消息对象
	 */
	protected void onCancelMessage(Message msg)
	{
		// Turns a diverted or purged request into the matching notification. Connects and
		// reconnects report Disconnected for their address. Print jobs report Failed with
		// Cancelled, and parameter setting does so only while a printer address is known. Data,
		// scan and pairing requests report Cancelled. Other codes get no notification.
		if (Log.vEnabled()) {
			Log.v("", "DzPrinter.onCancelMessage(%s)", msg.toString());
		}
		switch (msg.what) {
		case WhatConnect:
		case WhatReconnect:
			if (msg.obj instanceof PrinterAddress) {
				onStateChange(getPrinterAddress((PrinterAddress) msg.obj), PrinterState.Disconnected);
			}
			break;

		case WhatPrintBitmap:
			if ((mPrinterAddress != null) && (msg.obj instanceof PrintMessage)) {
				PrintMessage pmsg = (PrintMessage) msg.obj;
				onPrintProgress(mPrinterAddress, pmsg.mObject, PrintProgress.Failed, PrintFailReason.Cancelled);
			}
			break;

		case WhatSetPrinterParam:
			if (mPrinterAddress != null) {
				onSetParamProgress(mPrinterAddress, GeneralProgress.Cancelled);
			}
			break;

		case WhatSendDataPackage:
			if (msg.obj instanceof PackageBuffer.PackageBufferList) {
				onSendDataProgress((PackageBuffer.PackageBufferList) msg.obj, GeneralProgress.Cancelled);
			}
			break;

		case WhatSppDiscovery:
			onDeviceDiscovery(GeneralProgress.Cancelled, null);
			break;

		case WhatBondDevice:
			if (msg.obj instanceof BondDeviceMessage) {
				onBondProgress(((BondDeviceMessage) msg.obj).mAddress, GeneralProgress.Cancelled);
			}
			break;
		}
	}

	/**
	 * 蓝牙适配器状态发生变化
	 * 
	 * @param state 适配器状态
	 */
	protected void onAdapterStateChanged(int state)
	{
		// Called from the adapter broadcast receiver. Each event is offered to both machines;
		// because the call is written before "|| bHandled", the second machine gets the event even
		// when the first one consumed it. Whether either consumed it becomes addiInfo of the
		// progress notice.
		boolean bHandled = false;

		switch (state) {
		case BluetoothAdapter.STATE_TURNING_ON:
			bHandled = (mMainFsm.treatEvent(DzPrinter.WhatAdapterEnabling) != 0) || bHandled;
			bHandled = (mBondFsm.treatEvent(DzPrinter.WhatAdapterEnabling) != 0) || bHandled;
			onProgressInfo(ProgressInfo.AdapterEnabling, bHandled);
			break;

		case BluetoothAdapter.STATE_ON:
			bHandled = (mMainFsm.treatEvent(DzPrinter.WhatAdapterEnabled) != 0) || bHandled;
			bHandled = (mBondFsm.treatEvent(DzPrinter.WhatAdapterEnabled) != 0) || bHandled;
			onProgressInfo(ProgressInfo.AdapterEnabled, bHandled);
			break;

		case BluetoothAdapter.STATE_TURNING_OFF:
			bHandled = (mMainFsm.treatEvent(DzPrinter.WhatAdapterDisabled) != 0) || bHandled;
			bHandled = (mBondFsm.treatEvent(DzPrinter.WhatAdapterDisabled) != 0) || bHandled;
			onProgressInfo(ProgressInfo.AdapterDisabled, bHandled);
			break;
		}
	}

	/**
	 * 蓝牙设备的配对状态发生变化
	 * 
	 * @param device 设备
	 * @param state 配对状态，10000 表示收到配对请求
	 */
	protected void onDeviceStateChanged(BluetoothDevice device, int state)
	{
		// Bonding and bonded events go only to the pairing machine, while BOND_NONE also reaches
		// the main machine. A progress notice is sent only when a machine reports that it consumed
		// the event. The pairing-request marker is forwarded without any notice.
		boolean bHandled = false;
		switch (state) {
		case BluetoothDevice.BOND_BONDING:
			bHandled = (mBondFsm.treatEvent(WhatDeviceBonding, 0, device) != 0) || bHandled;
			if (bHandled) {
				onProgressInfo(ProgressInfo.DeviceBonding, getPrinterAddress(device.getName(), device.getAddress()));
			}
			break;

		case BluetoothDevice.BOND_BONDED:
			bHandled = (mBondFsm.treatEvent(WhatDeviceBonded, 0, device) != 0) || bHandled;
			if (bHandled) {
				onProgressInfo(ProgressInfo.DeviceBonded, getPrinterAddress(device.getName(), device.getAddress()));
			}
			break;

		case BluetoothDevice.BOND_NONE:
			bHandled = (mMainFsm.treatEvent(WhatDeviceUnbonded, 0, device) != 0) || bHandled;
			bHandled = (mBondFsm.treatEvent(WhatDeviceUnbonded, 0, device) != 0) || bHandled;
			if (bHandled) {
				onProgressInfo(ProgressInfo.DeviceUnbonded, getPrinterAddress(device.getName(), device.getAddress()));
			}
			break;

		case BluetoothUtils.BOND_PAIRING_REQUEST:
			mBondFsm.treatEvent(WhatDevicePairingRequest, 0, device);
			break;
		}

	}

	//////////////////////////////////////// 下面实现主状态机函数 ////////////////////////////////////////
	// 状态机事件：EVENT_ENTRY 进入状态，EVENT_EXIT 离开状态，EVENT_TICK0/EVENT_TICK1/EVENT_TICK2 分别为 tick0/tick1/tick2 计时到达

	// 状态
	/** 断开 */
	protected static final int ms_disconnected = 0x01000000;
	/** 请求没被处理 */
	protected static final int ms_pending = 0x02000000;
	/** 连接中 */
	protected static final int ms_connecting = 0x10000000;
	/** 已连接 */
	protected static final int ms_connected = 0x20000000;

	/** 配对中 */
	protected static final int ms___bonding = ms_connecting + 0x00010000;
	/** 连接中 */
	protected static final int ms___connecting = ms_connecting + 0x00030000;
	/** 包头 */
	protected static final int ms___packagestart = ms_connecting + 0x00040000;
	/** 初始化参数 */
	protected static final int ms___initparam = ms_connecting + 0x00050000;
	/** 初始化参数 */
	protected static final int ms___initparam2 = ms_connecting + 0x00060000;

	/** 空闲 */
	protected static final int ms___idle = ms_connected + 0x00010000;
	/** 休眠 */
	protected static final int ms___sleep = ms_connected + 0x00020000;
	/** 检查 */
	protected static final int ms___check = ms_connected + 0x00100000;
	/** 正在检查状态 */
	protected static final int ms_____checking = ms_connected + 0x00100100;
	/** 状态检查通过 */
	protected static final int ms_____check_ok = ms_connected + 0x00100200;
	/** 打印 */
	protected static final int ms___print = ms_connected + 0x00110000;
	/** 打印准备 */
	protected static final int ms_____prt_prepare = ms_connected + 0x00110100;
	/** 打印过程中，发送数据 */
	protected static final int ms_____prt_send_data = ms_connected + 0x00111100;
	/** 打印过程中，等待缓冲区 */
	protected static final int ms_____prt_waitbuffer = ms_connected + 0x00111200;
	/** 打印过程中，等待打印结束 */
	protected static final int ms_____prt_waitfinish = ms_connected + 0x00112100;
	/** 发送数据 */
	protected static final int ms___senddata = ms_connected + 0x00130000;
	/** 发送数据 */
	protected static final int ms_____snd_send_data = ms_connected + 0x00131100;
	/** 发送数据过程中，等待缓冲区 */
	protected static final int ms_____snd_waitbuffer = ms_connected + 0x00131200;
	/** 获取参数 */
	protected static final int ms___getparam = ms_connected + 0x00210000;
	/** 设置参数 */
	protected static final int ms___setparam = ms_connected + 0x00220000;

	// 没有未处理任务时，断线重连的间隔（秒）
	protected static long[] mPendingRetryDelay = { 2, 5, 11, 23, 47 };

	/**
	 * Application context. It is non-null between init and fini and is one half of the isValid
	 * test.
	 */
	protected Context mContext;// 上下文
	/**
	 * Also gates print, refreshPrinterParam and setPrinterParam, and getPrinterAddress returns
	 * this object when its MAC matches.
	 */
	protected IDzPrinter.PrinterAddress mReqConnectAddress;// 请求连接的地址，为了断线重连继续使用该地址连接
	/**
	 * Read and written under LOCK; the states change it through setPrinterState.
	 */
	protected PrinterState mPrinterState = PrinterState.Disconnected;// 打印机状态
	protected final WaitEvent mStateEvent = new WaitEvent();// 打印机状态改变事件
	/**
	 * Set when a session starts and cleared on entering ms_disconnected. Notifications during a
	 * session carry this object.
	 */
	protected PrinterAddress mPrinterAddress = null;// 当前打印机地址
	/**
	 * Used only on the worker. It is null when empty, because popPendingMessages and
	 * cancelPendingMessages drop an emptied list.
	 */
	protected ArrayList<Message> mPendingMessages;// 暂时没被处理的消息
	/**
	 * Published parameters. notifyPrinterParamChangedIfNeeded replaces the whole object, and
	 * readers take the reference under LOCK.
	 */
	protected PrinterParam mPrinterParam = Command.getDefaultParam(null);// 打印机参数
	/**
	 * Scratch copy that reply packages fill field by field. It becomes mPrinterParam only when it
	 * differs at the end of a batch.
	 */
	protected PrinterParam mOngoingParam = Command.getDefaultParam(null);// 正在进行中的打印机参数

	protected BroadcastReceiver mAdapterReceiver;// 蓝牙适配器及配对广播接收器

	/**
	 * Owned by the main machine. closeBluetoothSocket closes it and clears the streams and the
	 * reader together.
	 */
	protected BluetoothSocket mBluetoothSocket;// 当前蓝牙通讯Socket对象
	protected InputStream mInputStream;// 当前蓝牙通讯输入流
	protected OutputStream mOutputStream;// 当前蓝牙通讯输出流
	protected SocketPackageReader mInputReader;// 当前蓝牙通讯输入流读取封装

	/**
	 * Identity of the live connect worker. Clearing it when leaving ms___connecting tells that
	 * worker to stop retrying and to close any socket it still opens.
	 */
	protected Thread mConnectThread;// 连接线程

	// 监听 APP 可见性变化，仅在 AutoBtDisconnect 为 true 时创建
	@SuppressLint("HandlerLeak")
	protected Handler mSpyAppVisibility = !AutoBtDisconnect ? null : new Handler() {
		// Forwards the app visibility broadcast to the worker as WhatOnAppVisibilityChanged, which
		// ms___idle and ms___sleep handle.
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == DzApplication.WhatGI_VisibilityChanged) {
				DzPrinter.this.sendMessage(DzPrinter.WhatOnAppVisibilityChanged);
			}
		}
	};

	/**
	 * Printer buffer credit. Each buffer-size reply sets it to the reported value times 500, and
	 * each written package reduces it. A package is written only when the credit covers its
	 * length.
	 */
	protected int mBufferSize = 0;// 当前缓冲区大小
	/**
	 * Latest status from a 112 reply; sendRequestIsPrintablePackage resets it to 20 before each
	 * query. 20, 30, 33 and 39 make the print states query again, 1 and 2 keep
	 * ms_____prt_waitfinish polling, and onPrintFailed(byte) maps other values above 20 to
	 * failures.
	 */
	protected byte mIsPrintable = 0;// 打印机返回的可打印状态
	/**
	 * Counts consecutive connection retries in ms_pending. It is reset on entering ms_connected or
	 * ms_disconnected.
	 */
	protected int mPendingRetryCount = 0;// 打印机断线后，请求重试连接次数

	// 查询设备名称的处理阶段（1：设备名称，2：系列名称，3：内部名称）
	protected byte mDeviceNameStage = 0;

	/**
	 * Last reply package posted to the worker, kept for states that look at its command.
	 */
	protected DataPackage mDataPackage;// 当前包

	//////////////////// 打印过程中的信息 ////////////////////
	protected Object mPrintObject;// 正在打印的内容
	/**
	 * Package list of the current print or data job. A print walks it once per copy, starting
	 * again from head().
	 */
	protected PackageBuffer.PackageBufferList mSendData;// 要发送的数据包
	/**
	 * Next package to write; null means the whole list has been written.
	 */
	protected PackageBuffer.PackageListBuffer mCurBuffer;// 正在写入的数据包
	protected int mPrintCopies;// 打印份数
	/**
	 * Stored negated while the copy has not been announced. For example, with 2 copies it goes -1,
	 * 1 (StartCopy and writes for copy 1, then Success), -2, 2, and the job ends once 2 reaches
	 * mPrintCopies.
	 */
	protected int mPrintCopy;// 当前打印份数（基 1）

	/**
	 * Held from the start of a print, parameter or data job until 15 seconds after its end, unless
	 * released immediately by quit.
	 */
	protected PowerManager.WakeLock mWakeLock = null; // 唤醒锁
	/**
	 * Pending delayed release posted by releaseWakeLock(false). acquireWakeLock cancels it, so the
	 * lock is kept across back-to-back jobs.
	 */
	protected Runnable mWakeRunnable = null;

	/**
	 * Its bits are request codes. cancel() and quit set them, and handleMessage reads them and
	 * clears them on WhatCancel.
	 */
	protected int mAsyncCancels = 0;// 异步取消标志，该变量需要在加锁的前提下才能使用

	/**
	 * Thrown by isAsyncActionCancelledWithException to abort a multi-step action once its flag is
	 * in mAsyncCancels.
	 */
	protected class CancelActionException extends Exception
	{
		private static final long serialVersionUID = 1L;

		public CancelActionException()
		{
			super("CancelActionException");
		}
	}

	/**
	 * Holds the job as Object so one message code can carry either a Bitmap or an IAtESCPOS;
	 * ms_____prt_prepare picks the encoder by its runtime type. mParam may be null.
	 */
	protected static class PrintMessage
	{
		public final Object mObject;
		public final Bundle mParam;

		public PrintMessage(Bitmap bmp, Bundle param)
		{
			mObject = bmp;
			mParam = param;
		}

		public PrintMessage(IAtESCPOS lpapi, Bundle param)
		{
			mObject = lpapi;
			mParam = param;
		}
	}

	/**
	 * Pairing request. The String constructor assumes an SPP address, and a null or empty password
	 * becomes a fixed default PIN.
	 */
	protected class BondDeviceMessage
	{
		public final PrinterAddress mAddress;
		public final String mPassword;

		public BondDeviceMessage(String address, String password)
		{
			this(new PrinterAddress(address, AddressType.SPP), password);
		}

		public BondDeviceMessage(PrinterAddress address, String password)
		{
			if (password == null || password.isEmpty()) {
				password = "0000";
			}

			mAddress = address;
			mPassword = password;
		}
	}

	/**
	 * Runs before any main state sees an event. WhatCancel first purges parked messages that match
	 * its bits, reporting each through onCancelMessage, and is passed to the pairing machine when
	 * pairing or scan bits are set. It then returns 0, so the current main state still handles the
	 * cancel. Messages made only of pairing-mask bits, such as WhatBondDevice and
	 * WhatSppDiscovery, are handled by the pairing machine alone, and its result is returned.
	 */
	protected int onMainTreat(int msg, int arg1, Object obj)
	{
		switch (msg) {
		case WhatCancel:
			cancelPendingMessages(arg1);
			if ((arg1 & WhatBondFsmMask) != 0) {
				mBondFsm.treatEvent(msg, arg1, obj);
			}
			break;

		default:
			if ((msg & WhatBondFsmMask) == msg) {
				return mBondFsm.treatEvent(msg, arg1, obj);
			}
			break;
		}

		return 0;
	}

	/**
	 * Dispatches on the exact current state. Sub-state values share the top byte of their parent:
	 * ms___bonding is ms_connecting plus 0x00010000, and ms_____prt_send_data is ms_connected plus
	 * 0x00111100. ms___packagestart is dispatched only while SupportOldPackage is set.
	 */
	protected int onMainState(int state, int msg, int arg1, Object obj)
	{
		switch (state) {
		case ms_disconnected:
			return onMainState_disconnected(state, msg, arg1, obj);

		case ms_pending:
			return onMainState_pending(state, msg, arg1, obj);

		case ms_connecting:
			return onMainState_connecting(state, msg, arg1, obj);

		case ms_connected:
			return onMainState_connected(state, msg, arg1, obj);

		case ms___bonding:
			return onMainState___bonding(state, msg, arg1, obj);

		case ms___connecting:
			return onMainState___connecting(state, msg, arg1, obj);

		case ms___packagestart:
			if (SupportOldPackage) {
				return onMainState___packagestart(state, msg, arg1, obj);
			}
			break;

		case ms___initparam:
			return onMainState___initparam(state, msg, arg1, obj);

		case ms___initparam2:
			return onMainState___initparam2(state, msg, arg1, obj);

		case ms___idle:
			return onMainState___idle(state, msg, arg1, obj);

		case ms___sleep:
			return onMainState___sleep(state, msg, arg1, obj);

		case ms_____checking:
			return onMainState_____checking(state, msg, arg1, obj);

		case ms_____check_ok:
			return onMainState_____check_ok(state, msg, arg1, obj);

		case ms___print:
			return onMainState___print(state, msg, arg1, obj);

		case ms_____prt_prepare:
			return onMainState_____prt_prepare(state, msg, arg1, obj);

		case ms_____prt_send_data:
			return onMainState_____prt_send_data(state, msg, arg1, obj);

		case ms_____prt_waitbuffer:
			return onMainState_____prt_waitbuffer(state, msg, arg1, obj);

		case ms_____prt_waitfinish:
			return onMainState_____prt_waitfinish(state, msg, arg1, obj);

		case ms___getparam:
			return onMainState___getparam(state, msg, arg1, obj);

		case ms___setparam:
			return onMainState___setparam(state, msg, arg1, obj);

		case ms___senddata:
			return onMainState___senddata(state, msg, arg1, obj);

		case ms_____snd_send_data:
			return onMainState_____snd_send_data(state, msg, arg1, obj);

		case ms_____snd_waitbuffer:
			return onMainState_____snd_waitbuffer(state, msg, arg1, obj);

		}
		return 0;
	}

	/**
	 * A connect or reconnect starts a session: the address gets a display name, the parameters
	 * reset to defaults, and the machine enters ms___bonding, so pairing is confirmed before a
	 * socket is opened. arg 1 is passed only for reconnect(true). Jobs that reach this state fail
	 * at once and return 4.
	 */
	protected int onMainState_disconnected(int state, int msg, int arg1, Object obj)
	{
		switch (msg) {
		case WhatConnect:
		case WhatReconnect:
			if (obj instanceof PrinterAddress) {
				synchronized (LOCK) {
					mPrinterAddress = getPrinterAddress((PrinterAddress) obj);
					mPrinterParam = Command.getDefaultParam(mPrinterAddress);
				}
				mMainFsm.changeState(ms___bonding, ((msg == WhatReconnect) && (arg1 != 0)) ? 1 : 0);
				return 3;
			}

			// 参数不对，直接返回不处理
			return 4;

		case WhatPrintBitmap:
			if ((mPrinterAddress != null) && (obj instanceof PrintMessage)) {
				PrintMessage pmsg = (PrintMessage) obj;
				onPrintProgress(mPrinterAddress, pmsg.mObject, PrintProgress.Failed, PrintFailReason.Other);
			}
			return 4;

		case WhatSetPrinterParam:
			if (mPrinterAddress != null) {
				onSetParamProgress(mPrinterAddress, GeneralProgress.Failed);
			}
			return 4;

		case WhatSendDataPackage:
			if (obj instanceof PackageBuffer.PackageBufferList) {
				onSendDataProgress((PackageBuffer.PackageBufferList) obj, GeneralProgress.Failed);
			}
			return 4;

		/////////////////// 处理运行状态 ///////////////////
		case MiniFsm.EVENT_ENTRY:
			// 注销 APP 可见性监听
			DzApplication.GlobalIntent.unregisterReceiver(mSpyAppVisibility);

			// Entry also forgets the printer, resets the retry count and, after 10 ms, replays
			// every parked message with a bit in 0xFFFF. Parked jobs then get their failure report
			// here, and a parked connect or reconnect starts a new session.
			setPrinterState(PrinterState.Disconnected);
			mPrinterAddress = null;
			mPendingRetryCount = 0;
			mMainFsm.startTick1(10);
			break;

		case MiniFsm.EVENT_EXIT:
			mMainFsm.stopTick1();
			break;

		case MiniFsm.EVENT_TICK1:
			popPendingMessages(0xFFFF);
			return 1;
		}
		return 0;
	}

	/**
	 * Link lost or attempt failed while the target address is still known; the machine waits here
	 * and retries. A cancel with connect bits, a disconnect or adapter-off gives up and goes to
	 * ms_disconnected.
	 */
	protected int onMainState_pending(int state, int msg, int arg1, Object obj)
	{
		switch (msg) {
		case WhatCancel:
			if ((arg1 & (WhatConnect | WhatReconnect)) != 0) {
				mMainFsm.changeState(ms_disconnected);
				return 3;
			}
			break;

		case WhatConnect:
		case WhatReconnect:
			if (obj instanceof PrinterAddress) {
				synchronized (LOCK) {
					mPrinterAddress = getPrinterAddress((PrinterAddress) obj);
					mPrinterParam = Command.getDefaultParam(mPrinterAddress);
				}
				mMainFsm.changeState(ms___bonding, ((msg == WhatReconnect) && (arg1 != 0)) ? 1 : 0);
				return 3;
			}

			// 参数不对，直接返回不处理
			return 4;

		case WhatDisconnect:
		case WhatAdapterDisabled:
			mMainFsm.changeState(ms_disconnected);
			return 3;

		/////////////////// 处理运行状态 ///////////////////
		case MiniFsm.EVENT_ENTRY:
			DzApplication.registerVisibilityChanged();// 注册 APP 可见性改变事件
			setPrinterState(PrinterState.Disconnected);
			// With parked jobs, each entry schedules a retry after 1000 ms and counts it. On the
			// fourth entry in a row (count already 3) those jobs are cancelled through
			// onCancelMessage, the count is reset, and a retry is still scheduled. Without jobs
			// the delay comes from mPendingRetryDelay: 2, 5, 11, 23 and then 47 seconds on
			// successive entries, after which no retry is scheduled.
			if (hasPendingMessages(WhatMainJobMask)) {
				if (mPendingRetryCount >= ConnectedRetryCount) {
					cancelPendingMessages(WhatMainJobMask);
					mMainFsm.startTick1(ConnectedRetryDelay);// 稍后重试连接
					mPendingRetryCount = 0;
				} else {
					mMainFsm.startTick1(ConnectedRetryDelay);// 稍后重试连接
					mPendingRetryCount++;
				}
			} else if (mPendingRetryCount < mPendingRetryDelay.length) {
				mMainFsm.startTick1(mPendingRetryDelay[mPendingRetryCount] * 1000);
				mPendingRetryCount++;
			}
			break;

		case MiniFsm.EVENT_EXIT:
			mMainFsm.stopTick1();
			break;

		case MiniFsm.EVENT_TICK1:
			// Retries only while the adapter is not scanning and the app is visible; otherwise the
			// check repeats every second. reconnect(true) re-posts WhatReconnect with arg 1 for
			// the stored address.
			if (!BluetoothAdapter.getDefaultAdapter().isDiscovering() && (DzApplication.getVisibility() == DzApplication.Visibility.Visible)) {
				reconnect(true);
			} else {
				mMainFsm.startTick1(1000);
			}
			return 1;

		default:
			// A job that arrives here triggers a reconnect and is parked with return 2 when a
			// connect address exists and the request was posted. Otherwise the job is failed at
			// once and 4 is returned.
			if ((msg & 0xFF00) == msg) {
				synchronized (LOCK) {
					if ((mReqConnectAddress != null) && reconnect()) {
						return 2;
					}
				}
				PrinterAddress address = getPrinterAddress();
				if (address != null) {
					switch (msg) {
					case WhatPrintBitmap:
						if (obj instanceof PrintMessage) {
							PrintMessage pmsg = (PrintMessage) obj;
							onPrintProgress(address, pmsg.mObject, PrintProgress.Failed, PrintFailReason.Other);
						}
						break;

					case WhatSetPrinterParam:
						onSetParamProgress(address, GeneralProgress.Failed);
						break;

					case WhatSendDataPackage:
						if (obj instanceof PackageBuffer.PackageBufferList) {
							onSendDataProgress((PackageBuffer.PackageBufferList) obj, GeneralProgress.Failed);
						}
						break;
					}
				}
				return 4;
			}
			break;
		}
		return 0;
	}

	/**
	 * Parent branch of the pairing, socket and handshake states. A WhatConnect for the same
	 * printer keeps the attempt going and announces Connecting again; one for a different printer
	 * drops to ms_pending and is parked. Jobs are parked until the link is up. Losing the current
	 * printer's link moves to ms_pending for a retry.
	 */
	protected int onMainState_connecting(int state, int msg, int arg1, Object obj)
	{
		switch (msg) {
		case WhatCancel:
			if ((arg1 & (WhatConnect | WhatReconnect)) != 0) {
				mMainFsm.changeState(ms_disconnected);
			}
			return 1;

		case WhatConnect:
			if (obj instanceof PrinterAddress) {
				synchronized (LOCK) {
					if (mPrinterAddress.equals((PrinterAddress) obj)) {
						// 同一台打印机，继续当前连接过程
						setPrinterState(PrinterState.Connecting);
						return 3;
					}
				}
				mMainFsm.changeState(ms_pending);
				return 2;
			}
			return 4;

		case WhatDisconnect:
		case WhatAdapterDisabled:
			mMainFsm.changeState(ms_disconnected);
			return 1;

		case WhatDeviceDisconnected:
			if (isCurrentPrinter(obj)) {
				mMainFsm.changeState(ms_pending);
				return 1;
			}
			break;

		// The parameters are reset when they describe another device. arg1 of 1 comes from
		// reconnect(true), and then Connecting is not announced again.
		case MiniFsm.EVENT_ENTRY:
			synchronized (LOCK) {
				if (!mPrinterAddress.equals(mPrinterParam.deviceAddress)) {
					mPrinterParam = Command.getDefaultParam(mPrinterAddress);
				}
			}
			if (arg1 != 1) {// 本地重试时不再重新设置成“连接中”
				setPrinterState(PrinterState.Connecting);
			}
			break;

		// Leaving the connecting branch closes any socket opened during the handshake. When the
		// handshake succeeds, changeMainStateWithoutCloseSocket hides the socket from this call.
		case MiniFsm.EVENT_EXIT:
			closeBluetoothSocket();
			break;

		default:
			if ((msg & 0xFF00) == msg) {
				return 2;
			}
			break;
		}
		return 0;
	}

	/**
	 * WhatConnect counts as already done. WhatReconnect tears the link down and is parked, so the
	 * replay on entering ms_disconnected restarts the connection.
	 */
	protected int onMainState_connected(int state, int msg, int arg1, Object obj)
	{
		switch (msg) {
		case WhatConnect:
			// 已经连接
			return 1;

		case WhatReconnect:
			mMainFsm.changeState(ms_disconnected);
			return 2;

		case WhatDisconnect:
		case WhatAdapterDisabled:
			mMainFsm.changeState(ms_disconnected);
			return 1;

		case WhatDeviceDisconnected:
			if (isCurrentPrinter(obj)) {
				mMainFsm.changeState(ms_pending);
				return 1;
			}
			break;

		/////////////////// 处理运行状态 ///////////////////
		case MiniFsm.EVENT_ENTRY:
			// Entry reports Connected, resets the retry count and, with AutoBtDisconnect, starts
			// listening for visibility changes.
			setPrinterState(PrinterState.Connected);
			mPendingRetryCount = 0;// 复位重连次数

			// 监听 APP 可见性变化
			if (AutoBtDisconnect)
				DzApplication.registerVisibilityChanged(mSpyAppVisibility);
			break;

		// Leaving the connected branch by any path other than the socket-hiding switch closes the
		// link; that close posts WhatDeviceDisconnected.
		case MiniFsm.EVENT_EXIT:
			closeBluetoothSocket();
			break;

		default:
			if ((msg & 0xFF00) == msg) {
				return 2;
			}
			break;
		}
		return 0;
	}

	/**
	 * Entry posts a pairing request for the printer through bond(), which the pairing machine
	 * handles, and allows 65 seconds. The pairing machine answers with WhatDeviceBonded: arg1 = 1
	 * goes on to open the socket in ms___connecting, and any other result or the timeout goes to
	 * ms_pending. Leaving early forces the pairing machine idle when it is pairing this printer.
	 */
	protected int onMainState___bonding(int state, int msg, int arg1, Object obj)
	{
		switch (msg) {
		case MiniFsm.EVENT_ENTRY:
			bond(mPrinterAddress.macAddress);
			mMainFsm.startTick0(65000);
			break;

		case MiniFsm.EVENT_EXIT:
			mMainFsm.stopTick0();
			if (isMainBonding()) {
				mBondFsm.changeState(bs_idle);// 强制结束配对
			}
			break;

		case MiniFsm.EVENT_TICK0:
			mMainFsm.changeState(ms_pending);
			return 1;

		case WhatDeviceBonded:
			if (arg1 == 0) {
				mMainFsm.changeState(ms_pending);
			} else {
				mMainFsm.changeState(ms___connecting);
			}
			return 1;

		default:
			break;
		}
		return 0;
	}

	/**
	 * Opens the RFCOMM socket on a separate thread so the worker stays responsive. The state
	 * allows 10 seconds through tick0.
	 */
	protected int onMainState___connecting(int state, int msg, int arg1, Object obj)
	{
		switch (msg) {
		case MiniFsm.EVENT_ENTRY:
			mMainFsm.startTick1(10);
			break;

		// Clearing mConnectThread makes a worker still running stop at its next check and close,
		// instead of post, any socket it obtained.
		case MiniFsm.EVENT_EXIT:
			mMainFsm.stopTick0();
			mMainFsm.stopTick1();
			synchronized (LOCK) {
				mConnectThread = null;
			}
			break;

		case MiniFsm.EVENT_TICK0:
			mMainFsm.changeState(ms_pending);
			return 1;

		case MiniFsm.EVENT_TICK1:
		{
			// Up to 10 connect attempts to the serial service UUID, waiting 10 ms before the first
			// and 200 ms before each later one. Each failed socket is closed before the next try.
			Thread t = new Thread(new Runnable() {
				@Override
				public void run()
				{
					String macAddress = null;
					BluetoothDevice device = null;
					BluetoothSocket socket = null;

					synchronized (LOCK) {
						if (mPrinterAddress != null) {
							macAddress = mPrinterAddress.macAddress;
						}
					}

					if (macAddress != null) {
						device = BluetoothUtils.getRemoteDevice(macAddress);
					}

					if (device != null) {
						for (int i = 0; i < 10; i++) {
							try {
								Thread.sleep((i == 0) ? 10 : 200);
							} catch (InterruptedException e) {
							}

							// 如果 mConnectThread 被改变，说明连接已经被取消了
							synchronized (LOCK) {
								// The check runs before each attempt, so a cancelled connect stops
								// within about 200 ms plus the time of an attempt in progress.
								if (mConnectThread != Thread.currentThread()) {
									break;
								}
							}

							try {
								socket = device.createRfcommSocketToServiceRecord(BluetoothUtils.BLUETOOTH_SERIAL_UUID);
								socket.connect();
								break;
							} catch (IOException e) {
								if (socket != null) {
									BluetoothUtils.closeSocket(socket);
									socket = null;
								}
							}
						}
					}

					// 不管成功与否，都发送消息通知连接结果
					synchronized (LOCK) {
						// The result, a socket or null, is posted only by the thread that is still
						// current. The check and the post share LOCK with the state's exit, so a
						// socket is either handed to the machine or closed here.
						if (mConnectThread == Thread.currentThread()) {
							sendMessage(WhatDeviceConnected, socket);
						} else {
							if (socket != null) {
								BluetoothUtils.closeSocket(socket);
							}
						}
					}
				}
			});

			synchronized (LOCK) {
				mConnectThread = t;
			}
			t.start();

			mMainFsm.startTick0(10000);
		}
			return 1;

		// Stores the streams and starts a package reader whose callbacks are ignored once another
		// reader replaces it, then continues the handshake. Missing streams send the machine to
		// ms_pending for a retry.
		case WhatDeviceConnected:
		{
			BluetoothSocket socket = null;
			if (obj instanceof BluetoothSocket) {
				socket = (BluetoothSocket) obj;
			}

			InputStream input = null;// 输入流
			OutputStream output = null;// 输出流
			if (socket != null) {
				try {
					input = socket.getInputStream();
					output = socket.getOutputStream();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if ((input != null) && (output != null)) {
				mBluetoothSocket = socket;// 记录Socket
				mInputStream = input;// 保存输入流
				mOutputStream = output;// 保存输出流
				mBufferSize = 0;// 缓冲区默认为0
				synchronized (LOCK) {
					mInputReader = new SocketPackageReader(mInputStream) {
						@Override
						protected void onReadEnd()
						{
							DzPrinter.this.onInputReadEnd(this);
						}

						@Override
						protected void onReadPackage(DataPackage dataPackage)
						{
							DzPrinter.this.onInputReadPackage(this, dataPackage);
						}

						@Override
						protected void onReadCommand(String cmd)
						{
							DzPrinter.this.onInputReadCommand(this, cmd);
						}
					};
					mInputReader.start();
				}

				// The configured protocol picks the handshake: the old header must be negotiated
				// first, while the new header goes straight to reading parameters.
				if (SupportOldPackage) {
					mMainFsm.changeState(ms___packagestart);
				} else {
					DataPackage.setNewPackageStart();
					mMainFsm.changeState(ms___initparam);
				}
			} else {
				mMainFsm.changeState(ms_pending);
			}
		}
			return 1;

		default:
			break;
		}
		return 0;
	}

	/**
	 * Sends command -128 once after 10 ms with the old header, and moves on to ms___initparam when
	 * a reply with the same command arrives. Three seconds without it end the session. That reply
	 * can also switch the link to the new header (see onInputReadPackage).
	 */
	protected int onMainState___packagestart(int state, int msg, int arg1, Object obj)
	{
		switch (msg) {
		case MiniFsm.EVENT_ENTRY:
			mMainFsm.startTick0(3000);
			mMainFsm.startTick1(10);
			break;

		case MiniFsm.EVENT_EXIT:
			mMainFsm.stopTick0();
			mMainFsm.stopTick1();
			break;

		case MiniFsm.EVENT_TICK0:
			mMainFsm.changeState(ms_disconnected);
			return 1;

		case MiniFsm.EVENT_TICK1:
			DataPackage.setOldPackageStart();// 设置发送老协议包头
			if (!sendPackage((byte) -128)) {
				mMainFsm.changeState(ms_disconnected);
			}
			return 1;

		case WhatOnReadDataPackage:
			if (mDataPackage.mCMD == -128) {
				mMainFsm.changeState(ms___initparam);
				return 1;
			}
			break;

		default:
			break;
		}
		return 0;
	}

	/**
	 * 切换状态，切换过程中不关闭蓝牙连接
	 * 
	 * @param state 新的状态
	 */
	protected void changeMainStateWithoutCloseSocket(int state)
	{
		// Hides the socket while the state changes, so closeBluetoothSocket, run by exit steps
		// such as ms_connecting's, finds nothing to close; the socket is put back afterwards. It
		// is used when the handshake hands a live link to ms___idle.
		BluetoothSocket socket = mBluetoothSocket;
		mBluetoothSocket = null;
		mMainFsm.changeState(state);
		mBluetoothSocket = socket;
	}

	// 初始化参数
	protected int onMainState___initparam(int state, int msg, int arg1, Object obj)
	{
		switch (msg) {
		case MiniFsm.EVENT_ENTRY:
		{
			// Works on a clone, so partial replies never show in mPrinterParam. The request goes
			// out after 10 ms, and 5 seconds without the closing buffer-size reply end the
			// session.
			synchronized (LOCK) {
				mOngoingParam = mPrinterParam.clone();
			}
			mMainFsm.startTick0(5000);// 超时时间
			mMainFsm.startTick1(10);
		}
			break;

		case MiniFsm.EVENT_EXIT:
			mMainFsm.stopTick0();
			mMainFsm.stopTick1();
			break;

		case MiniFsm.EVENT_TICK0:
			mMainFsm.changeState(ms_disconnected);
			return 1;

		case MiniFsm.EVENT_TICK1:// 开始请求打印机参数
			if (!sendRequestPrinterParamPackage(1)) {
				mMainFsm.changeState(ms_disconnected);
			}
			return 1;

		case WhatOnReadSyncPackage:
		{
			// With the new header, the extended parameter set is requested next. Otherwise the
			// basic set is complete and is published before idling with the link kept open.
			if (DataPackage.isNewPackageStart()) {
				mMainFsm.changeState(ms___initparam2);
			} else {
				notifyPrinterParamChangedIfNeeded();
				changeMainStateWithoutCloseSocket(ms___idle);
			}
		}
			return 1;

		default:
			break;
		}
		return 0;
	}

	// 初始化参数
	protected int onMainState___initparam2(int state, int msg, int arg1, Object obj)
	{
		switch (msg) {
		case MiniFsm.EVENT_ENTRY:
		{
			mMainFsm.startTick0(5000);// 超时时间
			mMainFsm.startTick1(10);
		}
			break;

		case MiniFsm.EVENT_EXIT:
			mMainFsm.stopTick0();
			mMainFsm.stopTick1();
			break;

		// A timeout here is not fatal: whatever was collected is published and the link stays
		// open.
		case MiniFsm.EVENT_TICK0:
			notifyPrinterParamChangedIfNeeded();
			changeMainStateWithoutCloseSocket(ms___idle);
			return 1;

		case MiniFsm.EVENT_TICK1:// 开始请求打印机扩展参数
			if (!sendRequestPrinterParamPackage(2)) {
				mMainFsm.changeState(ms___idle);
			}
			return 1;

		case WhatOnReadSyncPackage:
			notifyPrinterParamChangedIfNeeded();
			changeMainStateWithoutCloseSocket(ms___idle);
			return 1;

		default:
			break;
		}
		return 0;
	}

	protected int onMainState___idle(int state, int msg, int arg1, Object obj)
	{
		switch (msg) {
		case WhatConnect:
			if (obj instanceof PrinterAddress) {
				PrinterAddress address = getPrinterAddress();
				if (address != null) {
					if (address.equals((PrinterAddress) obj)) {
						// A connect to the printer already linked checks the link with a
						// buffer-size probe; the WhatConnect code travels as the checking state's
						// flag.
						mMainFsm.changeState(ms_____checking, msg);
						return 3;
					}
					// A connect to a different printer closes this link and is parked, so the
					// replay on entering ms_disconnected starts the new session.
					mMainFsm.changeState(ms_disconnected);
					return 2;
				}
			}
			return 4;

		case WhatOnAppVisibilityChanged:
			break;

		case MiniFsm.EVENT_ENTRY:
			setPrinterState(PrinterState.Connected);
			mMainFsm.startTick1(10);
			return 0;

		case MiniFsm.EVENT_EXIT:
			mMainFsm.stopTick1();
			return 0;

		// Every second the parked messages are replayed. When none were replayed, the sleep check
		// below runs.
		case MiniFsm.EVENT_TICK1:
			mMainFsm.startTick1(1000);
			if (popPendingMessages(0xFFFF) > 0) {
				return 1;
			}
			break;

		default:
			// A new job moves to ms_____checking to confirm the link and is parked with return 2;
			// checking replays it once the printer answers.
			if ((msg & 0xFF00) == msg) {
				mMainFsm.changeState(ms_____checking, msg);
				return 2;
			}
			return 0;
		}

		// APP 不可见时转入休眠状态，并不是断开连接
		if (AutoBtDisconnect && (DzApplication.getVisibility() != DzApplication.Visibility.Visible)) {
			// Reached on visibility changes and on idle ticks that replayed nothing. With
			// AutoBtDisconnect set and the app not visible, the link is closed in ms___sleep,
			// while the target address is kept.
			mMainFsm.changeState(ms___sleep);
		}
		return 1;
	}

	/**
	 * The entry step closes the link, and the WhatDeviceDisconnected this posts is swallowed here.
	 * A connect, a job or the app becoming visible goes back through ms_disconnected and a
	 * reconnect; connects and jobs are parked for replay.
	 */
	protected int onMainState___sleep(int state, int msg, int arg1, Object obj)
	{
		switch (msg) {
		case WhatConnect:
		case WhatReconnect:
			mMainFsm.changeState(ms_disconnected);
			return 2;

		case WhatDeviceDisconnected:
			return 1;

		case WhatOnAppVisibilityChanged:
			if (DzApplication.getVisibility() == DzApplication.Visibility.Visible) {
				mMainFsm.changeState(ms_disconnected);

				// 重连打印机
				reconnect();
			}
			return 1;

		case MiniFsm.EVENT_ENTRY:
			closeBluetoothSocket();
			break;

		default:
			if ((msg & 0xFF00) == msg) {
				mMainFsm.changeState(ms_disconnected);

				// 有新任务时重连打印机
				reconnect();

				return 2;
			}
			break;
		}
		return 0;
	}

	protected int onMainState_____checking(int state, int msg, int arg1, Object obj)
	{
		switch (msg) {
		case MiniFsm.EVENT_ENTRY:
			// mFlag remembers the message that started the check. The buffer-size request must be
			// answered within 3 seconds, or the link is treated as lost and the machine goes to
			// ms_pending.
			mMainFsm.mFlag = arg1;
			if (!sendRequestBufferSizePackage()) {
				mMainFsm.changeState(ms_pending);
			} else {
				mMainFsm.startTick0(3000);
			}
			break;

		case MiniFsm.EVENT_EXIT:
			mMainFsm.stopTick0();
			break;

		case MiniFsm.EVENT_TICK0:
			mMainFsm.changeState(ms_pending);
			return 1;

		case WhatOnReadSyncPackage:
			// A probe started by WhatConnect ends with Connected2, which makes setPrinterState
			// report Connected again even though the stored state is already Connected.
			if (mMainFsm.mFlag == WhatConnect) {
				setPrinterState(PrinterState.Connected2);
				mMainFsm.changeState(ms___idle);
			} else if (popPendingMessages(0xFFFF) > 0) {
				// 如果有任务要处理，则进入检查通过状态
				mMainFsm.changeState(ms_____check_ok);
			} else {
				mMainFsm.changeState(ms___idle);
			}
			return 1;

		default:
			if ((msg & 0xFF00) == msg) {
				return 2;
			}
			break;
		}
		return 0;
	}

	// 检查通过后，等待处理具体的任务
	protected int onMainState_____check_ok(int state, int msg, int arg1, Object obj)
	{
		// Waits up to 100 ms for the job replayed by ms_____checking and hands it, with its arg1
		// and obj, to the sub-state that runs it. If nothing arrives, the machine returns to idle.
		switch (msg) {

		case MiniFsm.EVENT_ENTRY:
			mMainFsm.startTick0(100);
			break;

		case MiniFsm.EVENT_EXIT:
			mMainFsm.stopTick0();
			break;

		case WhatSetPrinterParam:
			mMainFsm.changeState(ms___setparam, arg1, obj);
			return 1;

		case WhatRefreshPrinterParam:
			mMainFsm.changeState(ms___getparam, arg1, obj);
			return 1;

		case WhatSendDataPackage:
			mMainFsm.changeState(ms_____snd_send_data, arg1, obj);
			return 1;

		case WhatPrintBitmap:
			mMainFsm.changeState(ms_____prt_prepare, arg1, obj);
			return 1;

		case MiniFsm.EVENT_TICK0:
			mMainFsm.changeState(ms___idle);
			return 1;

		default:
			break;
		}
		return 0;
	}

	/**
	 * Shared handling for all print sub-states: the Printing state and a wake lock while inside,
	 * job fields cleared on exit, and a print cancel, disconnect, adapter-off or link loss
	 * reported as a print failure through onPrintFailed, which also picks the next state.
	 */
	protected int onMainState___print(int state, int msg, int arg1, Object obj)
	{
		switch (msg) {
		case MiniFsm.EVENT_ENTRY:
			setPrinterState(PrinterState.Printing);

			acquireWakeLock();
			break;

		case MiniFsm.EVENT_EXIT:
			releaseWakeLock();
			mPrintObject = null;
			mSendData = null;
			mCurBuffer = null;
			mPrintCopies = 0;
			break;

		case WhatCancel:
			if ((arg1 & WhatPrintBitmap) != 0) {
				onPrintFailed(PrintFailReason.Cancelled, msg);
				return 1;
			}
			break;

		case WhatDisconnect:
		case WhatAdapterDisabled:
			onPrintFailed(PrintFailReason.Cancelled, msg);
			return 1;

		case WhatDeviceDisconnected:
			if (isCurrentPrinter(obj)) {
				onPrintFailed(PrintFailReason.Other, msg);
			}
			return 1;
		}
		return 0;
	}

	// 检查是否可以打印
	protected int onMainState_____prt_prepare(int state, int msg, int arg1, Object obj)
	{
		switch (msg) {
		case MiniFsm.EVENT_ENTRY:
			if (obj instanceof PrintMessage) {
				PrintMessage pmsg = (PrintMessage) obj;

				// The job object and its settings are turned into a package list by BitmapPackage
				// or ESCPOSPackage; an unknown type or an empty list fails the job with Other.
				mPrintObject = pmsg.mObject;
				Bundle param = pmsg.mParam;
				onPrintProgress(mPrinterAddress, mPrintObject, PrintProgress.Connected, mPrinterAddress);

				// 对象转换
				if (mPrintObject instanceof Bitmap) {
					BitmapPackage bmpPkg = new BitmapPackage(mPrinterParam);
					bmpPkg.print((Bitmap) mPrintObject, param);
					mSendData = bmpPkg.getBufferList();
				} else if (mPrintObject instanceof IAtESCPOS) {
					ESCPOSPackage escPkg = new ESCPOSPackage((IAtESCPOS) mPrintObject, param);
					mSendData = escPkg.getBufferList();
				} else {
					mSendData = null;
				}

				if ((mSendData == null) || mSendData.isEmpty()) {
					onPrintFailed(PrintFailReason.Other, 0);
				} else if ((mCurBuffer = mSendData.head()) == null) {
					onPrintFailed(PrintFailReason.Other, 0);
				} else {
					// PRINT_COPIES defaults to 1, and values below 1 are raised to 1.
					mPrintCopies = (param == null) ? 1 : param.getInt("PRINT_COPIES", 1);
					if (mPrintCopies < 1) {
						mPrintCopies = 1;
					}
					mPrintCopy = -1;
					// The first printable query is armed with a 3 second reply timeout.
					if (!sendRequestIsPrintablePackage(false)) {
						onPrintFailed(PrintFailReason.Other, 0);
					} else {
						mMainFsm.startTick0(3000);
					}
				}
			} else {
				onPrintFailed(PrintFailReason.Other, 0);
			}
			break;

		case MiniFsm.EVENT_EXIT:
			mMainFsm.stopTick0();
			mMainFsm.stopTick1();
			break;

		case MiniFsm.EVENT_TICK0:
			onPrintFailed(PrintFailReason.Timeout, 0);
			return 1;

		// When the 5 second busy cap expires, the last status picks the failure reason: 30, 33 and
		// 39 map to VolTooLow, TphTooHot and TphTooCold, while 20 is not a failure code and is
		// reported as Other.
		case MiniFsm.EVENT_TICK1:
			if (!onPrintFailed(mIsPrintable)) {
				onPrintFailed(PrintFailReason.Other, 0);
			}
			return 1;

		case WhatOnReadSyncPackage:
			// 20, 30, 33 and 39 mean query again, and each query gets its own 3 second timeout.
			// The first busy reply also starts a 5 second cap that is not restarted. Any other
			// status either fails the job through onPrintFailed(byte) or, when it is not a failure
			// code, starts sending.
			switch (mIsPrintable) {
			case 20:
			case 30:
			case 33:
			case 39:
				// 暂时不能打印，继续查询
				if (!sendRequestIsPrintablePackage(false)) {
					onPrintFailed(PrintFailReason.Other, 0);
				} else {
					mMainFsm.startTick0(3000);
					if (!mMainFsm.isTickStarted1()) {
						mMainFsm.startTick1(5000);
					}
				}
				break;

			default:
				if (!onPrintFailed(mIsPrintable)) {
					mMainFsm.changeState(ms_____prt_waitbuffer);
				}
				break;
			}
			return 1;

		default:
			break;
		}
		return 0;
	}

	/**
	 * Entry and each zero-delay tick write at most one package, so other messages can be handled
	 * between packages. For example, with 2000 of credit and packages of length 800, two are
	 * written (2000 to 1200 to 400), and the third waits in ms_____prt_waitbuffer.
	 */
	protected int onMainState_____prt_send_data(int state, int msg, int arg1, Object obj)
	{
		switch (msg) {
		case MiniFsm.EVENT_EXIT:
			mMainFsm.stopTick1();
			break;

		case MiniFsm.EVENT_ENTRY:
		case MiniFsm.EVENT_TICK1:
			// A null current package means the whole list for this copy has been written.
			if (mCurBuffer == null) {
				mMainFsm.changeState(ms_____prt_waitfinish);
			} else if (mBufferSize >= mCurBuffer.length()) {
				if (mPrintCopy < 0) {
					mPrintCopy = -mPrintCopy;
					onPrintProgress(mPrinterAddress, mPrintObject, PrintProgress.StartCopy, mPrintCopy);
				}
				// 发送打印数据
				if (!writePackage(mCurBuffer)) {
					onPrintFailed(PrintFailReason.Other, 0);
				} else {
					// The credit is reduced locally; the next buffer-size reply replaces it with
					// the printer's own figure.
					mBufferSize -= mCurBuffer.length();
					mCurBuffer = mCurBuffer.next();
					mMainFsm.startTick1(0);
				}
			} else {
				mMainFsm.changeState(ms_____prt_waitbuffer);
			}
			break;
		}
		return 0;
	}

	protected int onMainState_____prt_waitbuffer(int state, int msg, int arg1, Object obj)
	{
		switch (msg) {
		case MiniFsm.EVENT_EXIT:
			mMainFsm.stopTick0();
			mMainFsm.stopTick1();
			break;

		case MiniFsm.EVENT_ENTRY:
		case WhatOnReadSyncPackage:
			// Entry and each buffer-size reply compare the credit with the next package. If it
			// falls short, another request goes out after 10 ms, each one with a 3 second reply
			// timeout.
			if (mBufferSize >= mCurBuffer.length()) {
				mMainFsm.changeState(ms_____prt_send_data);
			} else {
				mMainFsm.startTick1(10);
			}
			break;

		case MiniFsm.EVENT_TICK0:
			onPrintFailed(PrintFailReason.Timeout, 0);
			return 1;

		case MiniFsm.EVENT_TICK1:
			if (!sendRequestBufferSizePackage()) {
				onPrintFailed(PrintFailReason.Other, 0);
			} else {
				mMainFsm.startTick0(3000);
			}
			return 1;
		}
		return 0;
	}

	protected int onMainState_____prt_waitfinish(int state, int msg, int arg1, Object obj)
	{
		switch (msg) {
		// Once all data is sent, the printable status is polled: the first query after 10 ms, then
		// one 200 ms after each reply, each query with a 3 second timeout.
		case MiniFsm.EVENT_ENTRY:
			mMainFsm.startTick1(10);
			break;

		case MiniFsm.EVENT_EXIT:
			mMainFsm.stopTick0();
			mMainFsm.stopTick1();
			mMainFsm.stopTick2();
			break;

		case MiniFsm.EVENT_TICK0:
			onPrintFailed(PrintFailReason.Timeout, 0);
			return 1;

		case WhatOnReadSyncPackage:
			switch (mIsPrintable) {
			// 1 and 2 keep polling and stop the busy cap.
			case 1:
			case 2:
				mMainFsm.stopTick0();
				mMainFsm.startTick1(200);
				mMainFsm.stopTick2();
				break;

			// Busy codes keep polling; the first one starts a 10 second cap that later busy
			// replies do not restart.
			case 20:
			case 30:
			case 33:
			case 39:
				mMainFsm.stopTick0();
				mMainFsm.startTick1(200);
				if (!mMainFsm.isTickStarted2()) {
					mMainFsm.startTick2(10000);
				}
				break;

			// Any other status either fails the job through onPrintFailed(byte) or completes this
			// copy. Success is reported with the copy number, and then the job either ends or the
			// list is rewound for the next copy.
			default:
				if (!onPrintFailed(mIsPrintable)) {
					onPrintProgress(mPrinterAddress, mPrintObject, PrintProgress.Success, mPrintCopy);
					if (mPrintCopy >= mPrintCopies) {
						mMainFsm.changeState(ms___idle);// 打印操作完成，切换为空闲状态
					} else if ((mCurBuffer = mSendData.head()) == null) {
						onPrintFailed(PrintFailReason.Other, 0);
					} else {
						// The next copy number is stored negated so its StartCopy is reported when
						// writing begins; for example, after copy 1 of 2 it becomes -2.
						mPrintCopy = -(mPrintCopy + 1);
						mMainFsm.changeState(ms_____prt_waitbuffer);
					}
				}
				break;
			}
			return 1;

		case MiniFsm.EVENT_TICK1:
			if (!sendRequestIsPrintablePackage(false)) {
				onPrintFailed(PrintFailReason.Other, 0);
			} else {
				mMainFsm.startTick0(3000);
			}
			return 1;

		// After 10 seconds of busy replies, the last copy counts as done. An earlier copy fails
		// with the reason from the last status, or with Other.
		case MiniFsm.EVENT_TICK2:
			if (mPrintCopy >= mPrintCopies) {
				onPrintProgress(mPrinterAddress, mPrintObject, PrintProgress.Success, mPrintCopy);
				mMainFsm.changeState(ms___idle);// 打印操作完成，切换为空闲状态
			} else if (!onPrintFailed(mIsPrintable)) {
				onPrintFailed(PrintFailReason.Other, 0);
			}
			return 1;
		}
		return 0;
	}

	protected int onMainState___getparam(int state, int msg, int arg1, Object obj)
	{
		// 刷新打印机信息
		switch (msg) {
		case MiniFsm.EVENT_ENTRY:
			synchronized (LOCK) {
				mOngoingParam = mPrinterParam.clone();
			}
			// 0xFF sets both request bits, so with the new header the basic and extended
			// parameters are read in one batch; with the old header only the basic set is read.
			int flag = DataPackage.isNewPackageStart() ? 0xFF : 1;
			if (!sendRequestPrinterParamPackage(flag)) {
				mMainFsm.changeState(ms___idle);
			} else {
				setPrinterState(PrinterState.Working);
				acquireWakeLock();
				mMainFsm.startTick0(3000);
			}
			break;

		case MiniFsm.EVENT_EXIT:
			releaseWakeLock();
			mMainFsm.stopTick0();
			break;

		// Three seconds without the end of the batch return to idle without publishing anything.
		case MiniFsm.EVENT_TICK0:
			mMainFsm.changeState(ms___idle);
			return 1;

		case WhatOnReadSyncPackage:
			notifyPrinterParamChangedIfNeeded();
			mMainFsm.changeState(ms___idle);
			return 1;

		case WhatCancel:
			if ((arg1 & WhatRefreshPrinterParam) != 0) {
				mMainFsm.changeState(ms___idle);
				return 1;
			}
			break;
		}
		return 0;
	}

	protected int onMainState___setparam(int state, int msg, int arg1, Object obj)
	{
		// 设置打印机参数
		switch (msg) {
		case MiniFsm.EVENT_ENTRY:
			if (obj instanceof Bundle) {
				// Sends all given settings in one batch and reports Start; the reply reports
				// Success and moves to ms___getparam to read back the values the printer now
				// holds. Three seconds without a reply report Timeout.
				if (!sendSetPrinterParamPackage((Bundle) obj)) {
					onSetParamProgress(mPrinterAddress, GeneralProgress.Failed);
					mMainFsm.changeState(ms___idle);
				} else {
					setPrinterState(PrinterState.Working);
					acquireWakeLock();
					onSetParamProgress(mPrinterAddress, GeneralProgress.Start);
					mMainFsm.startTick0(3000);
				}
			} else {
				mMainFsm.changeState(ms___idle);
			}
			break;

		case MiniFsm.EVENT_EXIT:
			releaseWakeLock();
			mMainFsm.stopTick0();
			break;

		case WhatOnReadSyncPackage:
			onSetParamProgress(mPrinterAddress, GeneralProgress.Success);
			mMainFsm.changeState(ms___getparam);// 设置完成后重新获取参数
			return 1;

		case MiniFsm.EVENT_TICK0:
			onSetParamProgress(mPrinterAddress, GeneralProgress.Timeout);
			mMainFsm.changeState(ms___idle);
			return 1;

		case WhatCancel:
			if ((arg1 & WhatSetPrinterParam) != 0) {
				onSetParamProgress(mPrinterAddress, GeneralProgress.Cancelled);
				return 1;
			} else if ((arg1 & WhatSendDataPackage) != 0) {
				if (obj instanceof PackageBuffer.PackageBufferList) {
					onSendDataProgress((PackageBuffer.PackageBufferList) obj, GeneralProgress.Cancelled);
					return 1;
				}
			}
			break;

		case WhatDisconnect:
		case WhatAdapterDisabled:
			onSetParamProgress(mPrinterAddress, GeneralProgress.Cancelled);
			mMainFsm.changeState(ms_disconnected);
			return 1;

		// A lost link reports Failed only when it is the current printer, but moves to ms_pending
		// in either case.
		case WhatDeviceDisconnected:
			if (isCurrentPrinter(obj)) {
				onSetParamProgress(mPrinterAddress, GeneralProgress.Failed);
			}
			mMainFsm.changeState(ms_pending);
			return 1;
		}
		return 0;
	}

	protected int onMainState___senddata(int state, int msg, int arg1, Object obj)
	{
		// 发送数据
		switch (msg) {
		case MiniFsm.EVENT_ENTRY:
			// Entry reports Working and holds a wake lock; exit releases it and drops the job
			// fields.
			setPrinterState(PrinterState.Working);
			acquireWakeLock();
			break;

		case MiniFsm.EVENT_EXIT:
			releaseWakeLock();
			mSendData = null;
			mCurBuffer = null;
			break;

		// A cancel, disconnect, adapter-off or link loss is reported on the list held in mSendData
		// and leaves the data branch.
		case WhatCancel:
			if ((arg1 & WhatSendDataPackage) != 0) {
				onSendDataProgress(mSendData, GeneralProgress.Cancelled);
				mMainFsm.changeState(ms___idle);
				return 1;
			}
			break;

		case WhatDisconnect:
		case WhatAdapterDisabled:
			onSendDataProgress(mSendData, GeneralProgress.Cancelled);
			mMainFsm.changeState(ms_disconnected);
			return 1;

		case WhatDeviceDisconnected:
			if (isCurrentPrinter(obj)) {
				onSendDataProgress(mSendData, GeneralProgress.Failed);
			}
			mMainFsm.changeState(ms_pending);
			return 1;
		}
		return 0;
	}

	protected int onMainState_____snd_send_data(int state, int msg, int arg1, Object obj)
	{
		switch (msg) {
		case MiniFsm.EVENT_EXIT:
			mMainFsm.stopTick1();
			break;

		case MiniFsm.EVENT_ENTRY:
			// Takes the list from the message. An empty or missing list returns to idle without
			// any notification.
			if (obj instanceof PackageBuffer.PackageBufferList) {
				mSendData = (PackageBuffer.PackageBufferList) obj;
				mCurBuffer = mSendData.head();
			} else {
				mSendData = null;
				mCurBuffer = null;
			}

			if (mCurBuffer == null) {
				mMainFsm.changeState(ms___idle);
			} else {
				mMainFsm.startTick1(0);
			}
			break;

		// Writes one package per tick: Start is reported before the head package, and Success once
		// the list is exhausted.
		case MiniFsm.EVENT_TICK1:
			if (mCurBuffer == null) {
				onSendDataProgress(mSendData, GeneralProgress.Success);
				mMainFsm.changeState(ms___idle);
			} else if (mBufferSize >= mCurBuffer.length()) {
				if (mCurBuffer == mSendData.head()) {
					onSendDataProgress(mSendData, GeneralProgress.Start);
				}
				// 发送数据
				if (!writePackage(mCurBuffer)) {
					onSendDataProgress(mSendData, GeneralProgress.Failed);
					mMainFsm.changeState(ms___idle);
				} else {
					mBufferSize -= mCurBuffer.length();
					mCurBuffer = mCurBuffer.next();
					mMainFsm.startTick1(0);
				}
			} else {
				mMainFsm.changeState(ms_____snd_waitbuffer);
			}
			break;
		}
		return 0;
	}

	/**
	 * Works like the print buffer wait, but each buffer-size request allows 60 seconds, and
	 * failures are reported through onSendDataProgress.
	 */
	protected int onMainState_____snd_waitbuffer(int state, int msg, int arg1, Object obj)
	{
		switch (msg) {

		case MiniFsm.EVENT_ENTRY:
		case WhatOnReadSyncPackage:
			if (mBufferSize >= mCurBuffer.length()) {
				mMainFsm.changeState(ms_____snd_send_data);
			} else {
				mMainFsm.startTick1(10);
			}
			break;

		case MiniFsm.EVENT_EXIT:
			mMainFsm.stopTick0();
			mMainFsm.stopTick1();
			break;

		case MiniFsm.EVENT_TICK0:
			onSendDataProgress(mSendData, GeneralProgress.Timeout);
			mMainFsm.changeState(ms___idle);
			return 1;

		case MiniFsm.EVENT_TICK1:
			if (!sendRequestBufferSizePackage()) {
				onSendDataProgress(mSendData, GeneralProgress.Failed);
				mMainFsm.changeState(ms___idle);
			} else {
				mMainFsm.startTick0(60000);
			}
			return 1;
		}
		return 0;
	}

	// 打印失败
	protected void onPrintFailed(PrintFailReason reason, int msg)
	{
		// Reports the failure for the current job, then leaves the print branch. A disconnect or
		// adapter-off goes to ms_disconnected, a link loss to ms_pending, and anything else,
		// including the 0 passed for printer-side failures, back to idle.
		onPrintProgress(mPrinterAddress, mPrintObject, PrintProgress.Failed, reason);
		switch (msg) {
		case WhatDisconnect:
		case WhatAdapterDisabled:
			mMainFsm.changeState(ms_disconnected);
			break;

		case WhatDeviceDisconnected:
			mMainFsm.changeState(ms_pending);
			break;

		default:
			mMainFsm.changeState(ms___idle);
			break;
		}
	}

	// 根据打印机返回的状态判断是否打印失败，失败时返回 true
	protected boolean onPrintFailed(byte isPrintable)
	{
		// Only statuses above 20 count as failures. The byte is signed, so values read as negative
		// never do. For example, 35 gives No_Paper and an unmapped 50 gives Other.
		if (isPrintable > 20) {
			PrintFailReason reason;
			switch (isPrintable) {
			case 30:
				reason = PrintFailReason.VolTooLow;
				break;
			case 31:
				reason = PrintFailReason.VolTooHigh;
				break;
			case 32:
				reason = PrintFailReason.TphNotFound;
				break;
			case 33:
				reason = PrintFailReason.TphTooHot;
				break;
			case 34:
				reason = PrintFailReason.CoverOpened;
				break;
			case 35:
				reason = PrintFailReason.No_Paper;
				break;
			case 36:
				reason = PrintFailReason.TphOpened;
				break;
			case 37:
				reason = PrintFailReason.No_Ribbon;
				break;
			case 38:
				reason = PrintFailReason.Unmatched_Ribbon;
				break;
			case 39:
				reason = PrintFailReason.TphTooCold;
				break;
			case 40:
				reason = PrintFailReason.Usedup_Ribbon;
				break;
			case 41:
				reason = PrintFailReason.Usedup_Ribbon2;
				break;
			default:
				reason = PrintFailReason.Other;
				break;
			}
			if (reason != null) {
				onPrintFailed(reason, 0);
				return true;
			}
		}
		return false;
	}

	/**
	 * 关闭连接
	 */
	protected void closeBluetoothSocket()
	{
		// Does nothing when no socket is open, so repeated exit steps add nothing. Clearing
		// mInputReader makes later callbacks of the old reader fail isMainInputRead, and
		// WhatDeviceDisconnected tells the machine which printer dropped.
		synchronized (LOCK) {
			if (mBluetoothSocket != null) {
				String macAddress = mBluetoothSocket.getRemoteDevice().getAddress();
				PrinterAddress address = getPrinterAddress(macAddress);
				BluetoothUtils.closeSocket(mBluetoothSocket);
				mBluetoothSocket = null;
				mInputStream = null;
				mOutputStream = null;
				mInputReader = null;
				sendMessage(WhatDeviceDisconnected, address);
			}
		}
	}

	/**
	 * 判断对象是否为当前打印机的描述
	 * 
	 * @param device 参数对象
	 * @return 指定对象是否为当前打印机的地址
	 */
	protected boolean isCurrentPrinter(Object device)
	{
		// Only a PrinterAddress equal to the current printer matches; sockets or other objects
		// never do.
		if (device instanceof PrinterAddress) {
			return ((PrinterAddress) device).equals(getPrinterAddress());
		} else {
			return false;
		}
	}

	protected PrinterAddress getPrinterAddress()
	{
		synchronized (LOCK) {
			return mPrinterAddress;
		}
	}

	protected PrinterAddress getPrinterAddress(String macAddress)
	{
		return getPrinterAddress(null, macAddress);
	}

	protected PrinterAddress getPrinterAddress(String shownName, String macAddress)
	{
		return getPrinterAddress(shownName, macAddress, AddressType.SPP);
	}

	protected PrinterAddress getPrinterAddress(String shownName, String macAddress, AddressType addrType)
	{
		synchronized (LOCK) {
			// Returns mPrinterAddress or mReqConnectAddress when its MAC equals macAddress,
			// keeping the name it already carries. Otherwise it builds a new address and fills in
			// a missing display name.
			if ((mPrinterAddress != null) && mPrinterAddress.equals(macAddress)) {
				return mPrinterAddress;
			} else if ((mReqConnectAddress != null) && mReqConnectAddress.equals(macAddress)) {
				return mReqConnectAddress;
			}
		}
		return getPrinterAddress(new PrinterAddress(shownName, macAddress, addrType));
	}

	protected static PrinterAddress getPrinterAddress(PrinterAddress address)
	{
		// A missing display name is looked up from the system's device name for the MAC.
		if ((address != null) && (address.shownName == null)) {
			return new PrinterAddress(BluetoothUtils.getDeviceName(address.macAddress), address.macAddress, address.addressType);
		} else {
			return address;
		}
	}

	/**
	 * 如果打印机参数发生变化，则通知对应的回调函数
	 * 
	 * @return 打印机参数是否发生变化
	 */
	protected boolean notifyPrinterParamChangedIfNeeded()
	{
		PrinterAddress address;
		PrinterParam oldParam;
		PrinterParam newParam;
		// Compares the scratch copy with the published parameters under LOCK. When they differ,
		// the scratch object becomes the published one and a fresh clone replaces the scratch, so
		// later replies never change an object already handed to callbacks. The change is reported
		// outside the lock.
		synchronized (LOCK) {
			if (mPrinterAddress == null) {
				return false;
			}
			if (mOngoingParam == null) {
				return false;
			}
			if (mPrinterParam.equals(mOngoingParam)) {
				return false;
			}
			address = mPrinterAddress;
			oldParam = mPrinterParam;
			newParam = mOngoingParam;
			mPrinterParam = newParam;
			mOngoingParam = newParam.clone();
		}
		onPrinterParamChanged(address, oldParam, newParam);
		return true;
	}

	// 模块信息：每 7 个字节一组，第 1 个字节为地址类型，后 6 个字节为地址
	protected void onDeviceModuleInfo(DataPackage dataPackage)
	{
		// Scans 7-byte groups and takes the first with a non-zero type byte and a non-zero
		// address. For example, 14 bytes hold two groups; if the first has type 0, the second is
		// used, and its six bytes become colon-joined hex text with the leading colon cut off.
		// When no group qualifies, deviceAddrType stays 0 and deviceAddress is left unchanged.
		if ((dataPackage != null) && (dataPackage.mData.length > 1)) {
			mOngoingParam.deviceAddrType = 0;// 重置类型

			int mtCount = dataPackage.mData.length / 7;
			for (int i = 0; i < mtCount; i++) {
				int addrType = DzInteger.toInteger(dataPackage.mData[i * 7 + 0]);
				int j = 1;
				for (; j < 7; j++) {
					if (dataPackage.mData[i * 7 + j] != 0) {
						break;
					}
				}
				if ((addrType != 0) && (j < 7)) {
					mOngoingParam.deviceAddrType = addrType;
					String deviceAddress = "";
					for (j = 1; j < 7; j++) {
						deviceAddress += ":" + DzInteger.toHexString(dataPackage.mData[i * 7 + j], true);
					}
					mOngoingParam.deviceAddress = deviceAddress.substring(1);
					break;
				}
			}
		}
	}

	/**
	 * 收到数据包通知
	 * 
	 * @param dataPackage 数据包
	 */
	protected void onInputReadPackage(DataPackage dataPackage)
	{
		// Called for each reply from the current reader. Most commands store one field into
		// mOngoingParam and then post the package as WhatOnReadDataPackage. Nothing is published
		// to mPrinterParam here; that happens when the batch ends.
		switch (dataPackage.mCMD) {
		case -128:
			// A -128 reply whose first byte is -127 means the printer accepts the new package
			// header, so later packages use it.
			if (dataPackage.popByte() == -127) {
				DataPackage.setNewPackageStart();
				if (Log.vEnabled()) {
					Log.v("This printer supported command package start char is " + DzInteger.toHexString(DataPackage.HOST_TO_DEVICE_DATA_START, true, DzArrays.HexSeperator.WithOx));
				}
			}
			break;

		case -125:
			mOngoingParam.peripheralFlags = DzInteger.toInteger(dataPackage.popByte());
			break;

		case -124:
			mOngoingParam.hardwareFlags = dataPackage.popInteger();
			// With at least 8 data bytes, the integer at offset 4 supplies softwareFlags. With
			// fewer, it is derived from the 0x30 bits of hardwareFlags plus bit 0; for example,
			// 0x35 gives 0x31.
			if (dataPackage.getDataLen() >= 8) {
				mOngoingParam.softwareFlags = dataPackage.popInteger(4, 0);
			} else {
				mOngoingParam.softwareFlags = (mOngoingParam.hardwareFlags & 0x30) | 1;
			}
			break;

		case 66:
			mOngoingParam.gapType = DzInteger.toInteger(dataPackage.popByte());
			break;

		case 67:
			mOngoingParam.printDensity = DzInteger.toInteger(dataPackage.popByte());
			break;

		case 68:
			mOngoingParam.printSpeed = DzInteger.toInteger(dataPackage.popByte());
			break;

		case 69:
			mOngoingParam.gapLength = dataPackage.popEBV();
			break;

		case 71:
			mOngoingParam.motorMode = DzInteger.toInteger(dataPackage.popByte());
			break;

		case 72:
			mOngoingParam.autoPowerOffMins = dataPackage.popEBV();
			break;

		case 73:
			mOngoingParam.language = DzInteger.toInteger(dataPackage.popByte());
			break;

		case 82:
			mOngoingParam.setSupportedGapTypes(dataPackage.popIntArray());
			break;

		case 87:
			mOngoingParam.setSupportedMotorModes(dataPackage.popIntArray());
			break;

		case 89:
			mOngoingParam.setSupportedLanguages(dataPackage.popIntArray());
			break;

		case 112:
			mIsPrintable = dataPackage.popByte();
			break;

		case 113:
			mOngoingParam.printerDPI = dataPackage.popShort();
			break;

		case 114:
			mOngoingParam.printerWidth = dataPackage.popShort();
			break;

		case 119:// 缓冲区大小，作为一组请求的结束
			// The reported value is multiplied by 500 to get the credit, so a reply of 4 allows
			// packages with a total length of 2000.
			mBufferSize = dataPackage.popEBV() * 500;
			if (Log.eEnabled()) {
				if ((dataPackage.getDataLen() >= 2) && (dataPackage.mData[1] != 0)) {
					Log.e("CMD_BUFFER_SIZE with ERROR: " + Arrays.toString(dataPackage.mData));
				} else if ((dataPackage.getDataLen() >= 3) && (dataPackage.mData[2] != 0)) {
					Log.e("CMD_BUFFER_SIZE with ERROR: " + Arrays.toString(dataPackage.mData));
				}
			}
			// This reply closes every request batch, so only the sync event is posted, not the
			// package itself.
			sendMessage(WhatOnReadSyncPackage);
			return;

		case 120:
			mOngoingParam.deviceType = DzInteger.toInteger(dataPackage.popByte());
			break;

		case 121:
			// The same command answers several name requests in the order they were sent, and the
			// stage advances by one per reply. A basic-plus-extended batch starts at 1 and fills
			// three names; an extended-only batch starts at 2. Replies beyond stage 3 store
			// nothing.
			switch (mDeviceNameStage) {
			case 1:
				mOngoingParam.deviceName = dataPackage.popString();
				mDeviceNameStage++;
				sendMessage(WhatOnReadDataPackage, dataPackage);
				return;

			case 2:
				mOngoingParam.seriesName = dataPackage.popString();
				mOngoingParam.seriesName = DzString.noNull(mOngoingParam.seriesName);
				mDeviceNameStage++;
				sendMessage(WhatOnReadDataPackage, dataPackage);
				return;

			case 3:
				mOngoingParam.devIntName = dataPackage.popString();
				mOngoingParam.devIntName = DzString.noNull(mOngoingParam.devIntName);
				mDeviceNameStage++;
				sendMessage(WhatOnReadDataPackage, dataPackage);
				return;
			}
			break;

		case 122:
			byte nVersion = dataPackage.popByte();
			String deviceVersion = DzInteger.toHexString(nVersion, true);
			// The version byte is shown as its first hex character, a dot and the rest, so hex
			// text "23" becomes "2.3".
			mOngoingParam.deviceVersion = deviceVersion.substring(0, 1) + "." + deviceVersion.substring(1);
			break;

		case 124:
			mOngoingParam.softwareVersion = dataPackage.popString();
			break;

		case 125:
			onDeviceModuleInfo(dataPackage);
			break;
		}

		sendMessage(WhatOnReadDataPackage, dataPackage);
	}

	protected void onInputReadCommand(String cmd)
	{
	}

	/**
	 * The end of input from the current reader closes the link, which posts
	 * WhatDeviceDisconnected; a replaced reader's end is ignored.
	 */
	protected void onInputReadEnd(SocketPackageReader reader)
	{
		if (isMainInputRead(reader)) {
			closeBluetoothSocket();
		}
	}

	protected void onInputReadPackage(SocketPackageReader reader, DataPackage dataPackage)
	{
		if (isMainInputRead(reader)) {
			onInputReadPackage(dataPackage);
		}
	}

	protected void onInputReadCommand(SocketPackageReader reader, String cmd)
	{
		if (isMainInputRead(reader)) {
			onInputReadCommand(cmd);
		}
	}

	/**
	 * 写入数据包
	 * 
	 * @param packageBuffer 待发送包数据
	 * @return 是否写入成功
	 */
	protected boolean writePackage(PackageBuffer packageBuffer)
	{
		// Runs on the worker and blocks until the bytes are written and flushed. Any IOException
		// yields false, which the callers turn into a failure or a disconnect.
		try {
			if (Log.vEnabled()) {
				Log.v("writePackage start writeSize:" + packageBuffer.length());
			}
			mOutputStream.write(packageBuffer.mBuffer, 0, packageBuffer.length());
			mOutputStream.flush();
			if (Log.vEnabled()) {
				Log.v("writePackage end");
			}

			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 发送只有命令的数据包
	 * 
	 * @param cmd 命令
	 * @return 是否发送成功
	 */
	protected boolean sendPackage(byte cmd)
	{
		// A command with no data; the result is false when the command cannot be placed in the
		// buffer.
		PackageBuffer pb = new PackageBuffer();
		return pb.push(cmd) ? writePackage(pb) : false;
	}

	/**
	 * 发送带一个字节数据的数据包
	 * 
	 * @param cmd 命令
	 * @param data 数据
	 * @return 是否发送成功
	 */
	protected boolean sendPackage(byte cmd, byte data)
	{
		PackageBuffer pb = new PackageBuffer();
		return pb.push(cmd, data) ? writePackage(pb) : false;
	}

	// 发送请求打印机参数包，type 的 bit0 请求基本参数，bit1 请求扩展参数
	protected boolean sendRequestPrinterParamPackage(int methd)
	{
		// Builds one batch: bit 0 adds the basic parameter commands and bit 1 the extended ones,
		// and a buffer-size request is appended last because its reply marks the batch as
		// complete. If any push fails, nothing is written and false is returned. The starting name
		// stage matches the first name request in the batch.
		PackageBuffer pb = new PackageBuffer();
		if (((methd & 1) == 0 || (pb.push((byte) 120) && pb.push((byte) 121) && pb.push((byte) 122) && pb.push((byte) 124) && pb.push((byte) 125) && pb.push((byte) 113) && pb.push((byte) 114) && pb.push((byte) 67) && pb.push((byte) 68) && pb.push((byte) 66) && pb.push((byte) 69) && pb.push((byte) 71) && pb.push((byte) 72) && pb.push((byte) 73) && pb.push((byte) 82) && pb.push((byte) 87) && pb.push((byte) 89)))
				&& ((methd & 2) == 0 || (pb.push((byte) 121, (byte) 83) && pb.push((byte) 121, (byte) 68) && pb.push((byte) -128, (byte) 127) && pb.push((byte) -125) && pb.push((byte) -124, (byte) 0) && pb.push((byte) -128, (byte) 0))) && pb.push((byte) 119)) {
			if ((methd & 1) != 0) {
				mDeviceNameStage = 1;
			} else if ((methd & 2) != 0) {
				mDeviceNameStage = 2;
			} else {
				mDeviceNameStage = 0;
			}

			return writePackage(pb);
		} else {
			return false;
		}
	}

	// 发送设置打印机参数包
	protected boolean sendSetPrinterParamPackage(Bundle param)
	{
		PackageBuffer pb = new PackageBuffer();
		int nValue;

		// Each setting is sent only when its key holds a non-negative value; -1 marks an absent
		// key.
		if (((nValue = param.getInt("PRINT_DENSITY", -1)) < 0) || pb.push((byte) 67, (byte) nValue)) {
			if (((nValue = param.getInt("PRINT_SPEED", -1)) < 0) || pb.push((byte) 68, (byte) nValue)) {
				if (((nValue = param.getInt("GAP_TYPE", -1)) < 0) || pb.push((byte) 66, (byte) nValue)) {
					nValue = param.getInt("GAP_LENGTH_01MM", -1);
					if ((nValue < 0) && ((nValue = param.getInt("GAP_LENGTH_PX", -1)) >= 0)) {
						// A gap length given in pixels is converted with printerDPI; for example,
						// 80 px at 203 DPI gives 80 × 2540 / 203 = 1000 after integer division.
						nValue = nValue * 2540 / mPrinterParam.printerDPI;
					}
					// Values above 0x3FFF use a 3-byte form: the value is clamped to 0x3FFFFF and
					// the top byte is ORed with 0xC0, so 20000 (0x4E20) is sent as 0xC0, 0x4E,
					// 0x20. Smaller values go through the short overload.
					if ((nValue < 0) || ((nValue > 0x3FFF) ? pb.push((byte) 69, new byte[] { (byte) ((nValue = Math.min(nValue, 0x3FFFFF)) >>> 16 | 0xC0), (byte) (nValue >>> 8), (byte) nValue }) : pb.push((byte) 69, (short) nValue, true))) {
						if (((nValue = param.getInt("MOTOR_MODE", -1)) < 0) || pb.push((byte) 71, (byte) nValue)) {
							if (((nValue = param.getInt("AUTO_POWEROFF", -1)) < 0) || pb.push((byte) 72, (short) nValue, true)) {
								if (((nValue = param.getInt("LANGUAGE", -1)) < 0) || pb.push((byte) 73, (byte) nValue)) {
									// Command 79 and a buffer-size request close the batch; the
									// buffer-size reply is what ms___setparam waits for.
									if (pb.push((byte) 79) && pb.push((byte) 119)) {
										return writePackage(pb);
									}
								}
							}
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * 请求检查打印机缓冲区大小
	 */
	protected boolean sendRequestBufferSizePackage()
	{
		// The reply updates mBufferSize and posts WhatOnReadSyncPackage, which is the event the
		// waiting states act on.
		PackageBuffer pb = new PackageBuffer();
		if (!pb.push((byte) 119)) {
			return false;
		}
		return writePackage(pb);
	}

	/**
	 * 发送检查打印机是否允许打印包，并把 mIsPrintable 重置为 20。
	 * 
	 * @param checkData 请求包中的检查参数
	 * @return 是否发送成功
	 */
	protected boolean sendRequestIsPrintablePackage(boolean checkData)
	{
		// Resetting to 20 first means that a reply batch without a 112 package reads as a busy
		// status and is queried again.
		mIsPrintable = 20;
		PackageBuffer pb = new PackageBuffer();
		return pb.push((byte) 112, (byte) (checkData ? 1 : 0)) && pb.push((byte) 119) ? writePackage(pb) : false;
	}

	/**
	 * Lets reader callbacks be dropped once closeBluetoothSocket or a new connection has replaced
	 * mInputReader.
	 */
	protected boolean isMainInputRead(SocketPackageReader reader)
	{
		synchronized (LOCK) {
			return reader == mInputReader;
		}
	}

	// ////////////////////////////////// 经典蓝牙配对相关处理 //////////////////////////////////

	// 配对状态
	protected static final int bs_idle = 0x01000000;// 空闲
	/**
	 * bs_enableAdapter keeps in mFlag the state to enter once the adapter is on, either bs_bonding
	 * or bs_sppDiscovery.
	 */
	protected static final int bs_enableAdapter = 0x02000000;// 使能适配器
	protected static final int bs_bonding = 0x03000000;// 正在配对
	protected static final int bs_sppDiscovery = 0x08000000;// SPP 搜索

	/**
	 * WhatSppDiscovery and WhatBondDevice lie inside WhatBondFsmMask and are routed to the pairing
	 * machine. The adapter and device events below lie outside that mask and reach the machines
	 * through onAdapterStateChanged and onDeviceStateChanged.
	 */
	public static final int WhatSppDiscovery = 0x00020000;// SPP 搜索

	/** 配对状态机消息掩码 */
	public static final int WhatBondFsmMask = 0x000F0000;
	/** 蓝牙适配器开始使能 */
	protected static final int WhatAdapterEnabling = 0x00100000;
	/** 蓝牙适配器使能成功 */
	protected static final int WhatAdapterEnabled = 0x00200000;
	/** 蓝牙适配器被禁用 */
	protected static final int WhatAdapterDisabled = 0x00300000;
	/** 设备配对中 */
	protected static final int WhatDeviceBonding = 0x00400000;
	/** 设备未配对 */
	protected static final int WhatDeviceUnbonded = 0x00600000;
	/** 设备已配对 */
	protected static final int WhatDeviceBonded = 0x00500000;
	/** 收到请求配对广播 **/
	protected static final int WhatDevicePairingRequest = 0x00700000;

	/**
	 * No extra interception; the zero result lets MiniFsm handle every pairing event normally.
	 */
	protected int onBondTreat(int msg, int arg1, Object obj)
	{
		return 0;
	}

	protected int onBondState(int state, int msg, int arg1, Object obj)
	{
		switch (state) {
		case bs_idle:
			return onBondState_idle(state, msg, arg1, obj);

		case bs_sppDiscovery:
			return onBondState_sppDiscovery(state, msg, arg1, obj);

		case bs_enableAdapter:
			return onBondState_enableAdapter(state, msg, arg1, obj);

		case bs_bonding:
			return onBondState_bonding(state, msg, arg1, obj);
		}
		return 0;
	}

	protected int onBondState_idle(int state, int msg, int arg1, Object obj)
	{
		switch (msg) {
		// Starts a pairing or a scan by going through bs_enableAdapter with the target state as
		// its argument. A pairing request is remembered in mBondingMessage.
		case WhatBondDevice:
			if (obj instanceof BondDeviceMessage) {
				mBondingMessage = (BondDeviceMessage) obj;
				mBondFsm.changeState(bs_enableAdapter, bs_bonding);
				return 1;
			}

			return 4;

		case WhatSppDiscovery:
			mBondFsm.changeState(bs_enableAdapter, bs_sppDiscovery);
			return 1;

		// Entry forgets the finished request and, after 10 ms, replays parked pairing-mask
		// messages, such as a request parked while another device was being paired.
		case MiniFsm.EVENT_ENTRY:
			mBondingMessage = null;
			mBondFsm.startTick1(10);
			break;

		case MiniFsm.EVENT_EXIT:
			mBondFsm.stopTick1();
			break;

		case MiniFsm.EVENT_TICK1:
			popPendingMessages(WhatBondFsmMask);
			return 1;
		}

		return 0;
	}

	/**
	 * Cancels any running scan, then enters the target state directly if the adapter is on, or
	 * asks the system to enable it and waits up to 15 seconds for WhatAdapterEnabled. A missing
	 * adapter or a refused enable ends in bs_idle with Failed.
	 */
	protected int onBondState_enableAdapter(int state, int msg, int arg1, Object obj)
	{
		switch (msg) {
		case MiniFsm.EVENT_ENTRY:
			mBondFsm.mFlag = arg1;// 适配器使能后要进入的状态
			mBondFsm.startTick1(10);
			break;

		case MiniFsm.EVENT_EXIT:
			mBondFsm.stopTick0();
			mBondFsm.stopTick1();
			// 带有结果时，交给目标状态处理
			if (obj instanceof GeneralProgress) {
				// When leaving with a result, the target state's exit step is called too, so the
				// pairing or scan request still gets its Failed or Timeout notification even
				// though that state was never entered.
				onBondState(mBondFsm.mFlag, MiniFsm.EVENT_EXIT, arg1, obj);
			}
			break;

		case MiniFsm.EVENT_TICK0:
			mBondFsm.changeState(bs_idle, 0, GeneralProgress.Timeout);
			return 1;

		case MiniFsm.EVENT_TICK1:
		{
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			if (adapter == null) {
				mBondFsm.changeState(bs_idle, 0, GeneralProgress.Failed);
			} else {
				BluetoothUtils.cancelDiscovery();
				if (adapter.isEnabled()) {
					mBondFsm.changeState(mBondFsm.mFlag);
				} else if (!adapter.enable()) {
					mBondFsm.changeState(bs_idle, 0, GeneralProgress.Failed);
				} else {
					mBondFsm.startTick0(15000);
				}
			}
		}
			return 1;

		case WhatAdapterEnabled:
			mBondFsm.changeState(mBondFsm.mFlag);
			return 1;

		// Cancels and new pairing-mask requests are judged by the target state's handler while the
		// adapter is still coming up.
		case WhatCancel:
			return onBondState(mBondFsm.mFlag, msg, arg1, obj);

		default:
			if ((msg & WhatBondFsmMask) == msg) {
				return onBondState(mBondFsm.mFlag, msg, arg1, obj);
			}
			break;
		}
		return 0;
	}

	/**
	 * Entry checks the device after 10 ms. If pairing is already in progress it just waits; if the
	 * device is already paired it ends at once with Success2; otherwise it calls createBond and
	 * reports Start. Sixty seconds are allowed. On exit the result is reported both to the
	 * callback and to the main machine as WhatDeviceBonded, with arg1 1 for success and 0
	 * otherwise.
	 */
	protected int onBondState_bonding(int state, int msg, int arg1, Object obj)
	{
		switch (msg) {
		case MiniFsm.EVENT_ENTRY:
			mBondFsm.startTick1(10);
			return 0;

		// A repeat request for the device being paired is absorbed. A different device cancels the
		// current pairing and is parked, so bs_idle replays it.
		case WhatBondDevice:
			if (obj instanceof BondDeviceMessage) {
				if (((BondDeviceMessage) obj).mAddress.equals(mBondingMessage.mAddress)) {
					// 同一设备，继续当前配对
					return 1;
				} else {
					mBondFsm.changeState(bs_idle, 0, GeneralProgress.Cancelled);
					return 2;
				}
			}
			return 4;

		case WhatAdapterEnabling:
			return 1;

		case WhatCancel:
			if ((arg1 & WhatBondDevice) != 0) {
				mBondFsm.changeState(bs_idle, 0, GeneralProgress.Cancelled);
				return 1;
			}
			return 0;

		case WhatAdapterDisabled:
			mBondFsm.changeState(bs_idle, 0, GeneralProgress.Cancelled);
			return 1;

		case MiniFsm.EVENT_EXIT:
			mBondFsm.stopTick0();
			mBondFsm.stopTick1();
			if (obj instanceof GeneralProgress) {
				GeneralProgress progress = (GeneralProgress) obj;
				onBondProgress(mBondingMessage.mAddress, progress);
				// Posted to the main machine so ms___bonding can decide between opening the socket
				// and retrying.
				mMainFsm.postEvent(WhatDeviceBonded, arg1, obj);// 通知主状态机配对结果
			}
			return 0;

		case MiniFsm.EVENT_TICK0:
			mBondFsm.changeState(bs_idle, 0, GeneralProgress.Timeout);
			return 1;

		case MiniFsm.EVENT_TICK1:
		{
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			if (adapter == null) {
				mBondFsm.changeState(bs_idle, 0, GeneralProgress.Failed);
			} else {
				BluetoothDevice device = BluetoothUtils.getRemoteDevice(adapter, mBondingMessage.mAddress.macAddress);
				if (device == null) {
					mBondFsm.changeState(bs_idle, 0, GeneralProgress.Failed);
				} else {
					switch (device.getBondState()) {
					case BluetoothDevice.BOND_BONDING:
						break;

					case BluetoothDevice.BOND_BONDED:
						mBondFsm.changeState(bs_idle, 1, GeneralProgress.Success2);
						return 1;

					default:
						if (!BluetoothUtils.createBond(device)) {
							mBondFsm.changeState(bs_idle, 0, GeneralProgress.Failed);
							return 1;
						} else {
							onBondProgress(mBondingMessage.mAddress, GeneralProgress.Start);
						}
						break;
					}
					mBondFsm.startTick0(60000);
				}
			}
		}
			return 1;

		case WhatDeviceBonding:
			if (obj instanceof BluetoothDevice) {
				BluetoothDevice device = (BluetoothDevice) obj;
				if (mBondingMessage.mAddress.equals(device.getAddress())) {
					return 1;
				}
			}
			return 0;

		case WhatDeviceBonded:
			if (obj instanceof BluetoothDevice) {
				BluetoothDevice device = (BluetoothDevice) obj;
				if (mBondingMessage.mAddress.equals(device.getAddress())) {
					// Success is entered 100 ms after the bonded broadcast instead of inside the
					// broadcast call.
					postRunnableDelayed(new Runnable() {
						@Override
						public void run()
						{
							mBondFsm.changeState(bs_idle, 1, GeneralProgress.Success);
						}
					}, 100);
					return 1;
				}
			}
			return 0;

		case WhatDeviceUnbonded:
			if (obj instanceof BluetoothDevice) {
				BluetoothDevice device = (BluetoothDevice) obj;
				if (mBondingMessage.mAddress.equals(device.getAddress())) {
					mBondFsm.changeState(bs_idle, 0, GeneralProgress.Failed);
					return 1;
				}
			}
			return 0;

		case WhatDevicePairingRequest:
			if (obj instanceof BluetoothDevice) {
				final BluetoothDevice device = (BluetoothDevice) obj;
				if (mBondingMessage.mAddress.equals(device.getAddress())) {
					// The PIN from the request is set 100 ms after the pairing-request broadcast
					// for the device being paired.
					postRunnableDelayed(new Runnable() {
						@Override
						public void run()
						{
							BluetoothUtils.setPin(device, mBondingMessage.mPassword);
						}
					}, 100);
					return 1;
				}
			}
			return 0;

		// Any other pairing-mask request, such as a scan, cancels the pairing and is parked for
		// replay from bs_idle.
		default:
			if ((msg & WhatBondFsmMask) == msg) {
				mBondFsm.changeState(bs_idle, 0, GeneralProgress.Cancelled);
				return 2;
			}
			return 0;
		}
	}

	/**
	 * Registers a receiver for found devices and for the end of the scan, then starts a scan
	 * capped at 30 seconds. Devices that BluetoothUtils accepts as printers are reported as Info
	 * with their address, and the end of the scan finishes with Success. Exit unregisters the
	 * receiver, cancels the scan and reports the final result when one is given.
	 */
	protected int onBondState_sppDiscovery(int state, int msg, int arg1, Object obj)
	{
		switch (msg) {
		case MiniFsm.EVENT_ENTRY:
			mBondFsm.startTick1(10);
			return 0;

		case WhatSppDiscovery:
			return 1;

		case WhatCancel:
			if ((arg1 & WhatSppDiscovery) != 0) {
				mBondFsm.changeState(bs_idle, 0, GeneralProgress.Cancelled);
				return 1;
			}
			return 0;

		case WhatAdapterDisabled:
			mBondFsm.changeState(bs_idle, 0, GeneralProgress.Cancelled);
			return 1;

		case MiniFsm.EVENT_EXIT:
			mBondFsm.stopTick0();
			mBondFsm.stopTick1();
			if (mDiscoveryReceiver != null) {
				mContext.unregisterReceiver(mDiscoveryReceiver);
				mDiscoveryReceiver = null;
			}
			BluetoothUtils.cancelDiscovery();
			if (obj instanceof GeneralProgress) {
				GeneralProgress progress = (GeneralProgress) obj;
				onDeviceDiscovery(progress, null);
			}
			return 0;

		case MiniFsm.EVENT_TICK0:
			mBondFsm.changeState(bs_idle, 0, GeneralProgress.Timeout);
			return 1;

		case MiniFsm.EVENT_TICK1:
			mDiscoveryReceiver = new BroadcastReceiver() {// 监听搜索广播
				@Override
				public void onReceive(Context context, Intent intent)
				{
					if (intent.getAction().equalsIgnoreCase(BluetoothDevice.ACTION_FOUND)) {
						BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
						if ((device != null) && BluetoothUtils.isPrinterDevice(device)) {// 发现打印机
							onDeviceDiscovery(GeneralProgress.Info, getPrinterAddress(device.getName(), device.getAddress()));
						}
					} else if (intent.getAction().equalsIgnoreCase(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {// 搜索结束
						mBondFsm.changeState(bs_idle, 0, GeneralProgress.Success);
					}
				}
			};

			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
			intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);

			// 注册接收器
			mContext.registerReceiver(mDiscoveryReceiver, intentFilter);

			// 开始搜索蓝牙设备
			if (BluetoothAdapter.getDefaultAdapter().startDiscovery()) {
				onDeviceDiscovery(GeneralProgress.Start, null);
				mBondFsm.startTick0(30000);
			} else {
				mBondFsm.changeState(bs_idle, 0, GeneralProgress.Failed);
			}
			return 1;

		default:
			if ((msg & WhatBondFsmMask) == msg) {
				mBondFsm.changeState(bs_idle, 0, GeneralProgress.Cancelled);
				return 2;
			}
			return 0;
		}
	}

	protected BroadcastReceiver mDiscoveryReceiver;// 蓝牙打印机搜索广播接收器

	protected BondDeviceMessage mBondingMessage;// 当前正在配对的设备信息

	/**
	 * 判断当前是否正在配对主打印机
	 */
	protected boolean isMainBonding()
	{
		// True only while the pairing machine holds a request for the same address as the current
		// printer; ms___bonding uses this on exit to stop that pairing.
		boolean avalidParam = false;
		synchronized (LOCK) {
			if ((mPrinterAddress != null) && (mBondingMessage != null)) {
				avalidParam = mPrinterAddress.equals(mBondingMessage.mAddress);
			}
		}
		return avalidParam;
	}

	//////////////////////////////////////////////////
	/////////////////// 下面为内部调用接口 ///////////////////
	//////////////////////////////////////////////////

	@Override
	public boolean isValid()
	{
		// Needs both the context set by init and the thread's handler. fini clears the context, so
		// every public call is refused afterwards.
		synchronized (LOCK) {
			return (mContext != null) && (mThisHandler != null);
		}
	}

	/** 获取唤醒锁，避免系统休眠 */
	protected void acquireWakeLock()
	{
		// Creates and acquires the lock once. If it is already held and a delayed release is
		// pending, that release is cancelled, so the lock carries over to the next job.
		// Acquisition errors are only printed.
		synchronized (LOCK) {
			if (mWakeLock == null) {
				try {
					PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
					mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, Log.mModule);
					mWakeLock.acquire();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			} else if (mWakeRunnable != null) {
				removeCallbacks(mWakeRunnable);
				mWakeRunnable = null;
			}
		}
	}

	/** 延时释放唤醒锁 */
	protected void releaseWakeLock()
	{
		releaseWakeLock(false);
	}

	/** 释放唤醒锁 */
	protected void releaseWakeLock(boolean bImmediately)
	{
		// With bImmediately, the lock is released and forgotten now. Otherwise any earlier delayed
		// release is replaced by a new one 15 seconds later, so two jobs ending 10 seconds apart
		// keep the lock until 15 seconds after the second.
		synchronized (LOCK) {
			if (mWakeLock != null) {
				if (mWakeRunnable != null) {
					removeCallbacks(mWakeRunnable);
				}

				if (bImmediately) {
					mWakeLock.release();
					mWakeLock = null;
					mWakeRunnable = null;
				} else {
					if (mWakeRunnable == null) {
						mWakeRunnable = new Runnable() {
							@Override
							public void run()
							{
								releaseWakeLock(true);
							}
						};
					}
					postRunnableDelayed(mWakeRunnable, 15000);// 15秒后再释放唤醒锁
				}
			}
		}
	}

	/**
	 * 记录要取消的后台异步操作信息
	 * 
	 * @param flag 要取消的操作标志
	 */
	protected void cancelAsyncActions(int flag)
	{
		// Only adds bits; handleMessage clears the mask when the next WhatCancel arrives.
		synchronized (LOCK) {
			mAsyncCancels |= flag;
		}
	}

	/**
	 * 记录要取消的后台异步操作信息
	 * 
	 * @param flag 要取消的操作标志
	 * @param retainFlag 不取消的操作标志
	 */
	protected void cancelAsyncActions(int flag, int retainFlag)
	{
		synchronized (LOCK) {
			mAsyncCancels |= flag;
			// retainFlag bits are cleared after setting, so they stay uncancelled even when flag
			// also contains them; quit uses this to keep WhatDisconnect.
			mAsyncCancels &= ~retainFlag;
		}
	}

	/**
	 * 判断参数异步操作标志是否被取消
	 * 
	 * @param flag 参数异步操作标志
	 * @return 是否被取消
	 */
	protected boolean isAsyncActionCancelled(int flag)
	{
		synchronized (LOCK) {
			return ((mAsyncCancels & flag) != 0);
		}
	}

	/**
	 * 如果参数异步操作标志被取消，抛出异常终止后续执行过程
	 * 
	 * @param flag 参数异步操作标志
	 * @throws CancelActionException
	 */
	protected void isAsyncActionCancelledWithException(int flag) throws CancelActionException
	{
		if (isAsyncActionCancelled(flag)) {
			throw new CancelActionException();
		}
	}

	/**
	 * 设置当前打印机状态
	 * 
	 * @param state 打印机状态
	 */
	protected void setPrinterState(PrinterState state)
	{
		// Stores the state under LOCK and notifies outside it. Connected2 is stored as Connected
		// but always notifies, passing Connected2 itself; other states notify only on a real
		// change. No notification is sent while no printer address is set.
		PrinterAddress address = null;
		synchronized (LOCK) {
			if (state == PrinterState.Connected2) {
				mPrinterState = PrinterState.Connected;
				address = mPrinterAddress;
			} else if (mPrinterState != state) {
				mPrinterState = state;
				address = mPrinterAddress;
			}
		}
		if (address != null) {
			onStateChange(address, state);
		}
	}

	/**
	 * 往未处理的消息队列后添加新消息
	 * <p>
	 * 注意：该函数在线程中调用
	 * 
	 * @param msg 消息对象
	 */
	protected void pushPendingMessage(Message msg)
	{
		pushPendingMessage(msg, false);
	}

	/**
	 * 往未处理的消息队列后或者前添加新消息
	 * <p>
	 * 注意：该函数在线程中调用
	 * 
	 * @param msg 消息对象
	 * @param head 是否添加到队列头
	 */
	protected void pushPendingMessage(Message msg, boolean head)
	{
		// Parks the message returned by DzMessage.obtain rather than msg itself, since the looper
		// may recycle the dispatched Message once handleMessage returns.
		Message msg2 = DzMessage.obtain(msg);
		if (msg2 != null) {
			if (mPendingMessages == null) {
				mPendingMessages = new ArrayList<Message>();
			}
			// Putting a message at the head rebuilds the list, so it ends up before every message
			// already parked.
			if (head && mPendingMessages.size() > 0) {
				ArrayList<Message> mgList = mPendingMessages;
				mPendingMessages = new ArrayList<Message>();
				mPendingMessages.add(msg2);
				mPendingMessages.addAll(mgList);
			} else {
				mPendingMessages.add(msg2);
			}
		}
	}

	/**
	 * 把匹配的未处理消息重新发送到消息队列头
	 * <p>
	 * 注意：该函数在线程中调用
	 * 
	 * @return 重新发送的消息数量
	 */
	protected int popPendingMessages(int flags)
	{
		if (mPendingMessages != null) {
			int ret = 0;
			// Iterates from the end and sends each match to the front of the queue, so the matches
			// run in their original order: parked A, B, C are sent as C, then B, then A, and run
			// as A, B, C. Returns how many were replayed, and drops the list once it is empty.
			for (int i = mPendingMessages.size() - 1; i >= 0; i--) {
				final Message msg = mPendingMessages.get(i);
				if ((msg.what & flags) != 0) {
					mPendingMessages.remove(i);
					sendMessageAtFrontOfQueue(msg);// 重新开始
					ret++;
				}
			}
			if (mPendingMessages.size() <= 0) {
				mPendingMessages = null;
			}
			return ret;
		}
		return 0;
	}

	/**
	 * 是否存在未处理的消息
	 * <p>
	 * 注意：该函数在线程中调用
	 * 
	 * @return true(有)
	 */
	protected boolean hasPendingMessages(int flags)
	{
		// Checks the parked messages without changing them; any code sharing a bit with flags
		// counts.
		if (mPendingMessages != null) {
			for (int i = mPendingMessages.size() - 1; i >= 0; i--) {
				Message msg = mPendingMessages.get(i);
				if ((msg.what & flags) != 0) {
					return true;
				}
			}
			return false;
		}
		return false;
	}

	/**
	 * 取消未处理的消息
	 * <p>
	 * 注意：该函数在线程中调用
	 */
	protected void cancelPendingMessages(int flags)
	{
		// Removes every parked message with a bit in flags and reports each through
		// onCancelMessage, so its caller still gets an answer.
		if (mPendingMessages != null) {
			for (int i = mPendingMessages.size() - 1; i >= 0; i--) {
				final Message msg = mPendingMessages.get(i);
				if ((msg.what & flags) != 0) {
					mPendingMessages.remove(i);
					onCancelMessage(msg);
				}
			}
			if (mPendingMessages.size() <= 0) {
				mPendingMessages = null;
			}
		}
	}

}
