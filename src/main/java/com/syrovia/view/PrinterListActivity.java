/*
 * Lists Bluetooth printers for the user to pick, in groups for the connected printer, printers
 * found by scanning, previously connected printers and paired devices, and rebuilds the whole list
 * through updatePrinterList whenever something changes. Two handlers registered with
 * DzPrinterManager drive the refreshes: one merges bursts of current-printer changes, and the
 * other passes discovery results and the end of discovery to the discovery methods.
 * duringDiscovery, searchedPrinters and printerInfos are the state shared by these callbacks and
 * the list builder. An automatic scan starts shortly after creation, and picking a row makes that
 * printer current and closes the screen.
 */
package com.syrovia.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.syrovia.bluetooth.BluetoothUtils;
import com.syrovia.common.DzString;
import com.syrovia.common.DzToast;
import com.syrovia.data.DzPrinterInfo;
import com.syrovia.manager.DzPrinterManager;
import com.syrovia.menu.ItemPrinterInfo;
import com.syrovia.printer.DzPrinter;
import com.syrovia.printer.IDzPrinter;
import com.syrovia.printer.R;
import com.syrovia.view.menu.ItemBase;
import com.syrovia.view.menu.ItemsBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressLint("HandlerLeak")
public class PrinterListActivity extends DzListViewClient implements AdapterView.OnItemClickListener {
	/**
	 * Opens a DzListViewActivity hosting a new instance of this client, passing the progress
	 * listener on to it.
	 */
	public static void show(Context context, DzActivity.OnProgressListener listener) {
		DzListViewActivity.show(context, new PrinterListActivity(listener));
	}

	protected PrinterListActivity(DzActivity.OnProgressListener listener) {
		super(listener);
	}

	static final Comparator<ItemBase> comparator = new Comparator<ItemBase>() {

		@Override
		public int compare(ItemBase lhs, ItemBase rhs) {
			// Printer items sort by DzPrinterInfo.sComparatorByName, and any other item sorts
			// ahead of a printer item; two non-printer items compare equal, so the stable
			// Collections.sort keeps their order.
			if (lhs instanceof ItemPrinterInfo) {
				return rhs instanceof ItemPrinterInfo ? DzPrinterInfo.sComparatorByName.compare(((ItemPrinterInfo) lhs).printerInfo, ((ItemPrinterInfo) rhs).printerInfo) : +1;
			} else {
				return rhs instanceof ItemPrinterInfo ? -1 : 0;
			}
		}
	};

	@Override
	public void onPostCreate(DzActivity activity, Bundle savedInstanceState) {
		mActivity.setTitleText(R.string.title_printer_list);
		mActivity.setOptionText(R.string.str_search);
		mListView.setOnItemClickListener(this);

		updateBluetoothState();
		updatePrinterList();

		DzPrinterManager.piCurrChanged.registerReceiver(mCurrPrinterChangedHandler);
		DzPrinterManager.piOnDiscovery.registerReceiver(mOnDiscoveryHandler);

		// After 100 ms this starts an automatic scan (duringDiscovery 1, no toast), unless a scan
		// is already running by then.
		mListView.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (duringDiscovery == 0) {
					onDiscoveryStarted(false);
				}
			}
		}, 100);
	}

	@Override
	public void onPrevDestroy(DzActivity activity) {
		DzPrinterManager.piCurrChanged.unregisterReceiver(mCurrPrinterChangedHandler);
		DzPrinterManager.piOnDiscovery.unregisterReceiver(mOnDiscoveryHandler);
		// Passing true cancels the SPP discovery in DzPrinter and shows no result toast.
		if (duringDiscovery != 0) {
			onDiscoveryStoped(true);
		}
		super.onPrevDestroy(activity);
	}

	private Handler mCurrPrinterChangedHandler = new Handler() {
		boolean reachUpdate = false;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DzPrinterManager.WhatCurrPrinterChanged:
			case DzPrinterManager.WhatCurrPrinterStateChanged:
			case DzPrinterManager.WhatCurrPrinterParamChanged:
				// The first of the three messages schedules one refresh 100 ms later, and the rest
				// are ignored until it runs, so a changed-then-state-changed pair causes a single
				// updatePrinterList.
				if (!reachUpdate) {
					reachUpdate = true;
					postDelayed(new Runnable() {
						@Override
						public void run() {
							DzPrinterInfo printerInfo = DzPrinterManager.getCurrPrinter();
							if (printerInfo == null) {
								onPrinterDisconnected();
							} else {
								// Connecting counts as disconnected, the same way
								// updatePrinterList decides whether to list a connected printer.
								switch (DzPrinterManager.getCurrPrinterState()) {
								case Connecting:
								case Disconnected:
									onPrinterDisconnected();
									break;
								default:
									onPrinterConnected(printerInfo);
									break;
								}
							}
							// The flag is cleared only after the refresh, so messages that arrive
							// during the wait do not schedule a second one.
							reachUpdate = false;
						}
					}, 100);
				}
				break;
			}
		}
	};

	private Handler mOnDiscoveryHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DzPrinterManager.WhatDeviceDiscoveryInfo:
				onPrinterDiscoveried((IDzPrinter.PrinterAddress) msg.obj);
				break;
			case DzPrinterManager.WhatDeviceDiscoverySuccess:
			case DzPrinterManager.WhatDeviceDiscoveryFailed:
				onDiscoveryStoped(false);
				break;
			}
		}
	};

	/**
	 * Sampled by updateBluetoothState; history entries are pruned only while this is true, so with
	 * Bluetooth off no history entry is deleted.
	 */
	boolean isAdapterEnabled = false;
	/**
	 * Paired devices keyed by DzString.toKey of their address; in this class it is filled only
	 * from onPostCreate.
	 */
	final Map<String, BluetoothDevice> bondedPrinters = new HashMap<String, BluetoothDevice>();

	protected void updateBluetoothState() {
		bondedPrinters.clear();
		isAdapterEnabled = BluetoothUtils.isAdapterEnabled();
		Set<BluetoothDevice> btDevices = BluetoothUtils.getBondedPrinters();
		for (BluetoothDevice btDevice : btDevices) {
			bondedPrinters.put(DzString.toKey(btDevice.getAddress()), btDevice);
		}
	}

	enum PrinterType {
		Connected, // 当前已连接的一个打印机
		History, // 曾经成功连接过的打印机列表
		Bonded, // 已经配对的打印机列表
		Searched // 扫描到的未保存和配对的打印机列表
	}

	/**
	 * Links a listed printer to the group it was placed in; stored as the values of printerInfos.
	 */
	class PrinterInfo {
		public PrinterInfo(DzPrinterInfo info, PrinterType type) {
			mInfo = info;
			mType = type;
		}

		public DzPrinterInfo mInfo;
		public PrinterType mType;
	}

	/**
	 * Addresses placed in the connected, history or bonded group by the last rebuild, keyed with
	 * DzString.toKey. Later groups use it to skip duplicates, and onPrinterDiscoveried uses it to
	 * tell whether a result is new.
	 */
	final Map<String, PrinterInfo> printerInfos = new HashMap<String, PrinterInfo>();

	/**
	 * Rebuilds every group from scratch in a fixed order, and one addedPrinter list is reused for
	 * each group. A group skips only addresses that an earlier group put into printerInfos, so
	 * connected wins over history and history wins over bonded.
	 */
	protected void updatePrinterList() {
		DzPrinterInfo connectedPrinter = null;
		switch (DzPrinterManager.getCurrPrinterState()) {
		case Connecting:
		case Disconnected:
			break;
		default:
			connectedPrinter = DzPrinterManager.getCurrPrinter();
			break;
		}

		List<DzPrinterInfo> historyPrinters = DzPrinterInfo.getAllPrinterInfos();
		printerInfos.clear();

		ItemsBuilder builder = new ItemsBuilder();

		builder.beginGroup(R.string.title_printer_connected, false);
		if (connectedPrinter != null) {
			printerInfos.put(DzString.toKey(connectedPrinter.mDeviceAddress), new PrinterInfo(connectedPrinter, PrinterType.Connected));
			builder.add(new ItemPrinterInfo(connectedPrinter));
		}
		builder.endGroup();

		// Built from searchedPrinters and sorted by name, without checking printerInfos.
		builder.beginGroup(R.string.title_printer_searched, duringDiscovery == 0);
		List<ItemPrinterInfo> addedPrinter = new ArrayList<ItemPrinterInfo>();
		for (IDzPrinter.PrinterAddress printer : searchedPrinters.values()) {
			addedPrinter.add(new ItemPrinterInfo(new DzPrinterInfo(printer)));
		}
		Collections.sort(addedPrinter, comparator);
		for (ItemPrinterInfo item : addedPrinter) {
			builder.add(item);
		}
		builder.endGroup();

		// Example: with the adapter on, history A and B, and only B paired, A is deleted from
		// storage while B is listed under history; the bonded loop then skips B because its key is
		// already in printerInfos.
		if (historyPrinters != null && historyPrinters.size() > 0) {
			builder.beginGroup(R.string.title_printer_history, true);
			List<String> deletedPrinter = new ArrayList<String>();
			addedPrinter.clear();
			for (DzPrinterInfo info : historyPrinters) {
				if (!printerInfos.containsKey(DzString.toKey(info.mDeviceAddress))) {
					if (isAdapterEnabled && !bondedPrinters.containsKey(DzString.toKey(info.mDeviceAddress))) {
						// 打开了蓝牙，且之前曾经配对过，但是现在查询不到，则认为以前配对后又取消了
						deletedPrinter.add(info.mDeviceAddress);
					} else {
						printerInfos.put(DzString.toKey(info.mDeviceAddress), new PrinterInfo(info, PrinterType.History));
						addedPrinter.add(new ItemPrinterInfo(info));
					}
				}
			}
			// Deletions wait until the loop over historyPrinters has finished.
			for (String deviceAddress : deletedPrinter) {
				DzPrinterInfo.deletePrinterInfo(deviceAddress);
			}
			Collections.sort(addedPrinter, comparator);
			for (ItemPrinterInfo item : addedPrinter) {
				builder.add(item);
			}
			builder.endGroup();
		}

		builder.beginGroup(R.string.title_printer_bonded, true);
		addedPrinter.clear();
		for (BluetoothDevice bondedPrinter : bondedPrinters.values()) {
			String bondedAddress = bondedPrinter.getAddress();
			// For a paired device not already listed, a DzPrinterInfo is built from the device
			// name and address.
			if (!printerInfos.containsKey(DzString.toKey(bondedAddress))) {
				DzPrinterInfo printerInfo = new DzPrinterInfo(bondedPrinter.getName(), bondedAddress);
				printerInfos.put(DzString.toKey(bondedAddress), new PrinterInfo(printerInfo, PrinterType.Bonded));
				addedPrinter.add(new ItemPrinterInfo(printerInfo));
			}
		}
		Collections.sort(addedPrinter, comparator);
		for (ItemPrinterInfo item : addedPrinter) {
			builder.add(item);
		}
		builder.endGroup();

		setAdapter(builder);
	}

	/**
	 * 0 when idle, 1 for the automatic scan started from onPostCreate, 2 for a scan the user
	 * started; onDiscoveryStoped reads it to decide on the toast.
	 */
	int duringDiscovery = 0;
	/**
	 * Counts new printers found in the current scan; onDiscoveryStarted resets it, and the
	 * end-of-scan toast shows it.
	 */
	int discoveriedPrinters = 0;
	/**
	 * Discovery results keyed with DzString.toKey; starting a new scan does not clear it, so
	 * earlier results stay in the list.
	 */
	final Map<String, IDzPrinter.PrinterAddress> searchedPrinters = new HashMap<String, IDzPrinter.PrinterAddress>();

	/**
	 * Stops a running scan as a user stop, which cancels it, or starts a scan as the user.
	 */
	@Override
	public void onTitleOptionClick(View view) {
		if (duringDiscovery != 0) {
			onDiscoveryStoped(true);
		} else {
			onDiscoveryStarted(true);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = ItemBase.getData(view);
		if (item instanceof ItemPrinterInfo) {
			final DzPrinterInfo printerInfo = ((ItemPrinterInfo) item).printerInfo;
			// The picked printer is applied 50 ms later through the list view's queue rather than
			// inside the click callback.
			mListView.postDelayed(new Runnable() {
				@Override
				public void run() {
					onOk(mActivity, printerInfo);
				}
			}, 50);
		}
	}

	@Override
	public void onOk(Activity activity, Object info) {
		super.onOk(activity, info);

		// Unregistering first means discovery results or an end message that arrive after the pick
		// no longer refresh the list or show a toast.
		DzPrinterManager.piOnDiscovery.unregisterReceiver(mOnDiscoveryHandler);
		if (duringDiscovery != 0) {
			onDiscoveryStoped(true);
		}
		// Only a DzPrinterInfo becomes the current printer, stamped with the present connect time
		// and the Manual cause; the screen closes either way.
		if (info instanceof DzPrinterInfo) {
			((DzPrinterInfo) info).setConnectTimeToNow();
			DzPrinterManager.setCurrPrinter((DzPrinterInfo) info, DzPrinterManager.DzConnectCause.Manual);
		}
		mActivity.finish();
	}

	void onPrinterConnected(DzPrinterInfo printerInfo) {
		updatePrinterList();
	}

	void onPrinterDisconnected() {
		updatePrinterList();
	}

	void onDiscoveryStarted(boolean user) {
		duringDiscovery = user ? 2 : 1;
		mActivity.setOptionText(R.string.str_stop);
		if (user) {
			DzToast.show(R.string.toast_discovery_started);
		}

		// The refresh rebuilds the searched group while duringDiscovery is non-zero.
		discoveriedPrinters = 0;
		updatePrinterList();

		// 搜索所有蓝牙设备
		DzPrinter.getInstance().startDeviceDiscovery(IDzPrinter.AddressType.SPP);
	}

	void onDiscoveryStoped(boolean user) {
		mActivity.setOptionText(R.string.str_search);
		// A user stop cancels the discovery quietly. On a natural end, a user scan always toasts;
		// an automatic scan toasts only if it found printers, e.g. 3 found shows 3, 0 found shows
		// nothing.
		if (user) {
			DzPrinter.getInstance().cancel(DzPrinter.WhatSppDiscovery);
		} else if (duringDiscovery == 2 || discoveriedPrinters > 0) {
			DzToast.show(DzString.format(R.string.toast_discovery_stoped, discoveriedPrinters));
		}
		duringDiscovery = 0;
		updatePrinterList();
	}

	void onPrinterDiscoveried(IDzPrinter.PrinterAddress printer) {
		if (printer != null) {
			String key = DzString.toKey(printer.macAddress);
			// A new address is counted and stored. A known address replaces its stored result only
			// when listed as Searched, with a non-empty MAC and a different address, and it is not
			// counted.
			if (!printerInfos.containsKey(key)) {
				discoveriedPrinters++;
				searchedPrinters.put(key, printer);
			} else {
				PrinterInfo info = printerInfos.get(key);
				if (info.mType == PrinterType.Searched) {
					if (!TextUtils.isEmpty(printer.macAddress) && !info.mInfo.getPrinterAddress().equals(printer)) {
						searchedPrinters.put(key, printer);
					}
				}
			}
			// The list is rebuilt for every non-null result, even when nothing was stored.
			updatePrinterList();
		}
	}

}
