/*
 * Shows print settings for one LabelView and starts the print job. findView builds rows for
 * current printer, darkness, page count, copies and collation, a cancel button that goes back, and
 * a print button that sends the chosen values plus the label's speed, orientation and gap settings
 * to PrintStateMonitor. The page-count stepper is bounded by the pages left from the label's
 * current page. After a successful print, the current page is adjusted, that bound is recomputed,
 * and the printed total is reported to PrintManager.
 */
package com.syrovia.weida_label.main;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrovia.android.weida.R;
import com.syrovia.common.DzInteger;
import com.syrovia.common.DzLog;
import com.syrovia.common.DzToast;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.data.PageInfo;
import com.syrovia.editor.label.view.LabelView;
import com.syrovia.manager.DzPrinterManager;
import com.syrovia.view.CollateCopiesValue;
import com.syrovia.view.CurrentPrinterValue;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzInputDialog;
import com.syrovia.view.DzListView;
import com.syrovia.view.DzPopupViews;
import com.syrovia.view.DzResource;
import com.syrovia.view.DzView;
import com.syrovia.view.PrintDarknessValue;
import com.syrovia.view.PrintStateMonitor;
import com.syrovia.view.PrinterListActivity;
import com.syrovia.view.menu.ItemStepperValue;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.weida_label.manager.PrintManager;

/**
 * 打印设置的弹出视图。
 *
 */
public class PrintPopupView extends DzPopupViews.PopupView {
    public static final DzLog Log = DzLog.getLog("PrintPopupView");

    /**
     * The label being printed; its LabelControl supplies defaults, page info and print parameters,
     * and the view renders each page bitmap.
     */
    private final LabelView mLabelView;
    private DzListView mListView;

    private PrintDarknessValue mPrintDarkness;
    private ItemStepperValue mPrintNumber;
    private ItemStepperValue mPrintCopies;
    private CollateCopiesValue mCollateCopies;

    /**
     * 创建打印设置的弹出视图。
     */
    public PrintPopupView(DzActivity activity, LabelView labelView) {
        // findView runs before initContent, so an override of initContent can use the list and
        // value fields already set.
        super(LayoutInflater.from(activity).inflate(R.layout.popup_view_list_toolbar, null));
        this.mLabelView = labelView;
        findView(mRoot);
        initContent();
    }

    /**
     * 此函数供子类重载，用于子类的初始化。
     */
    public void initContent() {
    }

    @Override
    public void onOpenEnter() {
        super.onOpenEnter();
        // initPrintInfo runs after the superclass's open handling, and savePrintInfo below runs
        // before its close handling.
        initPrintInfo();
    }

    @Override
    public void onCloseExit() {
        savePrintInfo();
        super.onCloseExit();
    }

    /**
     * 查找界面上的各个控件，并设置相应的初始值。
     *
     * @param view 界面对应的View对象。
     */
    private void findView(View view) {
        this.mListView = (DzListView) view.findViewById(R.id.lv_opt_container);

        // 创建弹出视图中的属性列表
        ItemsBuilder builder = new ItemsBuilder();
        builder.add(new CurrentPrinterValue());

        builder.add(mPrintDarkness = new PrintDarknessValue());
        // Darkness starts from the label's stored darkness, but the value sent to the printer is
        // read back from this row, not from the label.
        mPrintDarkness.setPrintDarkness(mLabelView.getLabelControl().getPrintDarkness());

        final PageInfo pageInfo = mLabelView.getLabelControl().getPageInfo();
        // Counts the pages from the current page through the last one, inclusive: with mPageNo 3
        // and mPageMax 10 this gives 8. Without page info, only one page can be printed.
        final int maxPrintNumber = (pageInfo == null) ? 1 : (pageInfo.mPageMax - pageInfo.mPageNo + 1);
        builder.add(mPrintNumber = new ItemStepperValue(R.string.print_printNumber, 1, 1, maxPrintNumber) {
            @Override
            public void onClick(View v) {
                // With a bound of 1 the only legal value is 1, so a tap opens no dialog.
                if (maxPrintNumber > 1) {
                    final String messageHint = DzResource.getPleaseInputSomething(R.string.print_printNumber);
                    final String captionHint = messageHint;
                    DzInputDialog.show(v.getContext(), R.string.print_printNumber, messageHint, new DzInputDialog.InputInfo(R.string.print_printNumber, getValue() + "", captionHint, InputType.TYPE_CLASS_NUMBER),
                            new DzInputDialog.Callback() {
                        @Override
                        public boolean confirm(DzInputDialog dialog) {
                            // Returns true only when the trimmed text parses as an integer within
                            // 1..maxPrintNumber. Empty, unparsable or out-of-range input shows a
                            // toast and leaves the value unchanged.
                            boolean bInputApplied = false;
                            String strInput = dialog.mEditor.getText().toString().trim();
                            if (TextUtils.isEmpty(strInput)) {
                                DzToast.show(R.string.DzLabelEditor_input_value_cant_empty);
                            } else {
                                DzInteger self = DzInteger.parse(strInput);
                                if (self == null) {
                                    DzToast.show(R.string.DzLabelEditor_invalid_value);
                                } else if ((self.value < 1) || (self.value > maxPrintNumber)) {
                                    DzToast.show(R.string.DzLabelEditor_invalid_value);
                                } else {
                                    setValue(self.value);
                                    bInputApplied = true;
                                }
                            }
                            return bInputApplied;
                        }
                    });
                }
            }
        });
        // Copies range from 1 to 9999, and the dialog below enforces the same bounds on typed
        // input.
        builder.add(mPrintCopies = new ItemStepperValue(R.string.print_printCopies, 1, 1, 9999) {
            @Override
            public void onClick(View v) {
                final String messageHint = DzResource.getPleaseInputSomething(R.string.print_printCopies);
                final String captionHint = messageHint;
                DzInputDialog.show(v.getContext(), R.string.print_printCopies, messageHint, new DzInputDialog.InputInfo(R.string.print_printCopies, getValue() + "", captionHint, InputType.TYPE_CLASS_NUMBER),
                        new DzInputDialog.Callback() {
                    @Override
                    public boolean confirm(DzInputDialog dialog) {
                        boolean bInputApplied = false;
                        String strInput = dialog.mEditor.getText().toString().trim();
                        if (TextUtils.isEmpty(strInput)) {
                            DzToast.show(R.string.DzLabelEditor_input_value_cant_empty);
                        } else {
                            DzInteger self = DzInteger.parse(strInput);
                            if (self == null) {
                                DzToast.show(R.string.DzLabelEditor_invalid_value);
                            } else if ((self.value < 1) || (self.value > 9999)) {
                                DzToast.show(R.string.DzLabelEditor_invalid_value);
                            } else {
                                setValue(self.value);
                                bInputApplied = true;
                            }
                        }
                        return bInputApplied;
                    }
                });
            }
        });
        builder.add(mCollateCopies = new CollateCopiesValue(true));

        // 将属性列表显示到弹出视图中
        mListView.setAdapter(builder.getAdapter());

        // 返回
        DzView.setViewContent((ImageView) view.findViewById(R.id.toolbar_func1_icon), R.drawable.toolbar_icon_back);
        DzView.setViewContent((TextView) view.findViewById(R.id.toolbar_func1_name), R.string.str_cancel);
        view.findViewById(R.id.toolbar_func1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        // 打印
        DzView.setViewContent((ImageView) view.findViewById(R.id.toolbar_func2_icon), R.drawable.toolbar_icon_print);
        DzView.setViewContent((TextView) view.findViewById(R.id.toolbar_func2_name), R.string.str_print);
        view.findViewById(R.id.toolbar_func2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a connected printer, the printer list is opened and printing is
                // abandoned for this tap.
                if (DzPrinterManager.isCurrPrinterDisconnected()) {
                    PrinterListActivity.show(getActivity(), null);
                    DzToast.show(R.string.msg_connect_printer_first);
                    return;
                }

                Bundle params = new Bundle();
                LabelControl lc = mLabelView.getLabelControl();
                // Density comes from the popup's darkness row, while speed, direction and gap come
                // straight from the LabelControl.
                params.putInt("PRINT_DENSITY", mPrintDarkness.getPrintDarkness());
                params.putInt("PRINT_SPEED", lc.getPrintSpeed());
                params.putInt("PRINT_DIRECTION", lc.getLabelOrientation().value());
                params.putInt("GAP_TYPE", lc.getGapType().value());
                // Gap length is multiplied by 100 and rounded to an int, so a gap of 2.5 becomes
                // 250.
                params.putInt("GAP_LENGTH_01MM", Math.round(lc.getGapLength() * 100));

                (new PrintStateMonitor(getActivity())).print(1, mPrintNumber.getValue(), mPrintCopies.getValue(), mCollateCopies.getValue(), params, new PrintStateMonitor.Listener() {
                    @Override
                    public Bitmap getBitmap(int nPageNo) {
                        // PrintStateMonitor asks for pages by one-based number; subtracting 1
                        // turns page 1 into index 0 for LabelView.getBitmap.
                        return mLabelView.getBitmap(true, nPageNo - 1);
                    }

                    @Override
                    public void onSuccess() {
                        PageInfo pageInfo = mLabelView.getLabelControl().getPageInfo();
                        if (pageInfo != null) {
                            // Adjusts the label's current page by the printed page count through
                            // diffCurrPageNo, then rereads page info to reset the stepper's upper
                            // bound; with mPageMax 10 and a new mPageNo of 5, the bound becomes 6.
                            mLabelView.getLabelControl().diffCurrPageNo(mPrintNumber.getValue());
                            pageInfo = mLabelView.getLabelControl().getPageInfo();
                            mPrintNumber.getStepperView().setMaxValue((pageInfo == null) ? 1 : (pageInfo.mPageMax - pageInfo.mPageNo + 1));
                        }
                        // Reports pages times copies for the label's file, so 3 pages with 2
                        // copies records 6.
                        PrintManager.onPrinted(mLabelView.getLabelControl().getFileName(), mPrintNumber.getValue() * mPrintCopies.getValue());
                    }
                });
            }
        });
    }

    private void initPrintInfo() {
    }

    private void savePrintInfo() {
    }

    void setPrintNumber(int nPrintNumber) {
    }
}
