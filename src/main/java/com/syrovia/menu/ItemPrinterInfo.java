/*
 * Shows one printer as a non-clickable list row: the constructors wrap a DzPrinterInfo, and
 * initView fills a table layout from it. Name and address are always shown. Connect time, type and
 * the two versions appear only while the printer reports itself connected.
 */
package com.syrovia.menu;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import com.syrovia.data.DzPrinterInfo;
import com.syrovia.data.DzPrinterParam;
import com.syrovia.printer.R;
import com.syrovia.view.DzView;
import com.syrovia.view.menu.ItemBase;

/**
 * ItemPrinterInfo.java
 * 打印机信息Item
 */
@SuppressLint("InflateParams")
public class ItemPrinterInfo extends ItemBase {

    /**
     * Source of every value the row shows; it is read again on each initView call, so later
     * changes to it appear on the next bind.
     */
    public final DzPrinterInfo printerInfo;

    /**
     * The row label passed to ItemBase comes from getShownName, not the raw mDeviceName shown in
     * the name field.
     */
    public ItemPrinterInfo(DzPrinterInfo printerInfo) {
        super(null, printerInfo.getShownName());

        this.printerInfo = printerInfo;
    }

    /**
     * Convenience form that builds a fresh DzPrinterInfo from just a name and an address.
     */
    public ItemPrinterInfo(String name, String address) {
        this(new DzPrinterInfo(name, address));
    }

    /**
     * Rows only display information, so taps on them are ignored.
     */
    @Override
    protected boolean isClickable() {
        return false;
    }

    /**
     * Reuses a non-null recycled view as is; only a null view is inflated. The inflate call gets
     * no parent, so the layout's root layout params are not applied.
     */
    @Override
    protected View initView(View view, ViewGroup parent) {
        if (view == null) {
            LayoutInflater lif = LayoutInflater.from(parent.getContext());
            view = lif.inflate(R.layout.layout_item_printer, null);
        }
        TableRow trConnectTime = (TableRow) view.findViewById(R.id.tr_item_connect_time);
        TableRow trPrinterType = (TableRow) view.findViewById(R.id.tr_item_printer_type);
        TableRow trSoftVersion = (TableRow) view.findViewById(R.id.tr_item_printer_softversion);
        TableRow trHardVersion = (TableRow) view.findViewById(R.id.tr_item_printer_hardversion);

        // 打印机名称、MAC、连接时间、型号、版本
        TextView tvPrinterName = (TextView) view.findViewById(R.id.txt_item_printer_name);
        TextView tvConnectTime = (TextView) view.findViewById(R.id.txt_item_connect_time);
        TextView tvPrinterType = (TextView) view.findViewById(R.id.txt_item_printer_type);
        TextView tvPrinterAddress = (TextView) view.findViewById(R.id.txt_item_printer_address);
        TextView tvSoftVersion = (TextView) view.findViewById(R.id.txt_item_printer_softversion);
        TextView tvHardVersion = (TextView) view.findViewById(R.id.txt_item_printer_hardversion);
        // A reused view without the name TextView is not this layout, so null is returned instead
        // of a row.
        if (tvPrinterName == null) {
            view = null;
        } else {
            DzView.setViewContent(tvPrinterName, printerInfo.mDeviceName);
            DzView.setViewContent(tvPrinterAddress, printerInfo.mDeviceAddress);
            // Each branch sets the visibility of all four optional rows. A recycled view therefore
            // never keeps rows left visible by an earlier connected printer.
            if (printerInfo.isConnected()) {
                trConnectTime.setVisibility(View.VISIBLE);
                DzView.setViewContent(tvConnectTime, printerInfo.getShownConnectTime());
                trPrinterType.setVisibility(View.VISIBLE);
                // Shows the text for the type's description resource id from DzPrinterParam, boxed
                // as an Integer, rather than the raw type code.
                DzView.setViewContent(tvPrinterType,
                        Integer.valueOf(DzPrinterParam.getDeviceTypeDescId(printerInfo.mDeviceType)));
                trSoftVersion.setVisibility(View.VISIBLE);
                DzView.setViewContent(tvSoftVersion, printerInfo.mSoftwareVersion);
                trHardVersion.setVisibility(View.VISIBLE);
                DzView.setViewContent(tvHardVersion, printerInfo.mHardwareVersion);
            } else {
                trConnectTime.setVisibility(View.GONE);
                trPrinterType.setVisibility(View.GONE);
                trSoftVersion.setVisibility(View.GONE);
                trHardVersion.setVisibility(View.GONE);
            }
        }
        return view;
    }
}
