/*
 * Shows the current printer's name as a name/value menu item and opens the printer list when the
 * item is clicked. While its view is attached to a window, a handler registered on
 * DzPrinterManager.piCurrChanged refreshes the name on printer, state or parameter change
 * messages. On detach the handler is unregistered and cleared, so each attach pairs with one
 * registration.
 */
package com.syrovia.view;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.syrovia.manager.DzPrinterManager;
import com.syrovia.view.menu.ItemNameValue;

public class CurrentPrinterValue extends ItemNameValue {
	protected Handler mCurrPrinterChangedHandler = null;
	
	public CurrentPrinterValue() {
		this(0);
	}
	
	public CurrentPrinterValue(int iconResId) {
		super(iconResId, com.syrovia.printer.R.string.str_printer, DzPrinterManager.getCurrPrinterName());
	}

	@Override
	public void onClick(View view) {
		PrinterListActivity.show(view.getContext(), null);
	}

	@Override
	@SuppressLint("HandlerLeak")
	protected View initView(View view, ViewGroup parent) {
		View v = super.initView(view, parent);
		
		// The listener is added only when super returned a view other than the one passed in, so a
		// view handed back unchanged does not gain a second listener.
		if (v != null && v != view) {
			v.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
				@Override
				public void onViewAttachedToWindow(View v) {
					// Refresh on attach because no handler was registered while detached, so
					// changes made in that time were missed.
					updatePrinterValue();

					// The handler is created inside the attach callback, so it binds to the looper
					// of the UI thread that delivers that callback.
					mCurrPrinterChangedHandler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							switch (msg.what) {
								case DzPrinterManager.WhatCurrPrinterChanged:
								case DzPrinterManager.WhatCurrPrinterStateChanged:
								case DzPrinterManager.WhatCurrPrinterParamChanged:
									updatePrinterValue();
									break;
							}
						}
					};
					DzPrinterManager.piCurrChanged.registerReceiver(mCurrPrinterChangedHandler);
				}

				@Override
				public void onViewDetachedFromWindow(View v) {
					if (mCurrPrinterChangedHandler != null) {
						DzPrinterManager.piCurrChanged.unregisterReceiver(mCurrPrinterChangedHandler);
						mCurrPrinterChangedHandler = null;
					}
				}
			});
		}
		
		return v;
	}
	
	protected void updatePrinterValue() {
		setValue(DzPrinterManager.getCurrPrinterName());
	}

}
