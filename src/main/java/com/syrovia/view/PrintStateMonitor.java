/*
 * Runs one print job as a small state machine that keeps a progress dialog up to date while a
 * label printer reconnects and prints. A call to print stores the page range, copy count and
 * options, then moves to ps___checking, which asks the printer manager to refresh the current
 * connection. Two handlers turn printer-state and print-progress messages into events for
 * stateEvent. Connection changes move the job through checking, retrying and printing, and
 * progress counts lead to success or failure. The group states ps_printing and ps_finished own
 * handler registration and dialog cleanup, while the sub-states that share their high byte own the
 * timers and messages.
 */
package com.syrovia.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.syrovia.common.MiniFsm;
import com.syrovia.manager.DzPrinterManager;
import com.syrovia.printer.DzPrinter;
import com.syrovia.printer.IDzPrinter;
import com.syrovia.printer.R;

/**
 * The suppression covers the two anonymous Handler subclasses below, which keep a reference to
 * this monitor.
 */
@SuppressLint("HandlerLeak")
public class PrintStateMonitor extends MiniFsm {

    /**
     * 打印状态监控的监听接口。<br>
     * <p>
     * 第一个接口需要调用应用的业务逻辑继续画标签。<br>
     */
    public static interface Listener {

        /**
         * Called from the ps___printing entry once per page, for page numbers startPage through
         * startPage + pages - 1, and all calls finish before the first bitmap is sent; each
         * returned bitmap is reused for every copy of its page.
         */
        public Bitmap getBitmap(int pageNo);

        /**
         * 打印成功。
         */
        public void onSuccess();
    }

    /**
     * State ids use the top byte for the group: 0x01 idle, 0x02 connecting or printing, 0x04
     * finished; the sub-states below add a second byte inside the same group.
     */
    protected static final int ps_idle = 0x01000000;

    protected static final int ps_printing = 0x02000000;

    protected static final int ps_finished = 0x04000000;

    /**
     * Printer-state events are this base plus a PrinterState ordinal, so a Connected notice
     * becomes ps_idle + Connected.ordinal().
     */
    protected static final int pe_curr_state_start = ps_idle;

    /**
     * Print-progress events are this base plus the progress message's what, e.g.
     * WhatPrintStartCopy gives ps_printing + WhatPrintStartCopy.
     */
    protected static final int pe_print_progress_start = ps_printing;

    /**
     * Raised by any click routed through cancelListener; ps___printing, ps_printing and
     * ps_finished each have a branch for it.
     */
    protected static final int pe_cancel = 1;

    protected static final int ps___checking = 0x02010000;

    protected static final int ps___printing = 0x02080000;

    /**
     * Entered when checking sees Disconnected or Connecting, and gives the connection a longer 35
     * s window.
     */
    protected static final int ps___retrying = 0x02020000;

    protected static final int ps___success = 0x04010000;

    protected static final int ps___failed = 0x04020000;

    protected final Context mContext;

    /**
     * Shared by the progress dialog and both result dialogs, so the same event aborts while
     * connecting or printing and closes the dialog once finished.
     */
    DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            treatEvent(pe_cancel);
        }
    };

    /**
     * Both handlers are built without an explicit Looper, so they deliver on the looper of the
     * thread that creates the monitor.
     */
    Handler currStateHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The state change carries the new printer state ordinal in arg2, which becomes a
                // state event.
                case DzPrinterManager.WhatCurrPrinterStateChanged:
                    treatEvent(pe_curr_state_start + msg.arg2, 0, msg.obj);
                    break;

                case DzPrinterManager.WhatCurrPrinterConnectedOK:
                    // 视为已连接
                    treatEvent(pe_curr_state_start + IDzPrinter.PrinterState.Connected.ordinal(), 0, msg.obj);
                    break;
            }
        }
    };

    Handler printProgressHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Every progress message becomes an event: arg1 is passed on as wparam and the object,
            // such as a PrintFailReason, as lparam.
            treatEvent(pe_print_progress_start + msg.what, msg.arg1, msg.obj);
        }
    };

    protected Listener printListener;

    protected int startPage;

    protected int printPages;

    protected int printCopies;

    protected boolean collateCopies;

    protected Bundle printParams;

    /**
     * Expected copy count, printCopies * printPages, e.g. 3 pages with 2 copies gives 6; compared
     * with mCurrPageNo, which counts WhatPrintStartCopy events from 0.
     */
    protected int mTotalPages;

    protected int mCurrPageNo;

    /**
     * Replaced on each entry into ps_printing, ps___success or ps___failed, and set to null when
     * dismissed on exit.
     */
    protected AlertDialog mDialog;

    /**
     * 构造一个打印状态监控器。
     */
    public PrintStateMonitor(Context context) {
        super("PrintStateMonitor");

        mContext = context;
    }

    /**
     * Returns false without changing state when listener is null or the manager has no current
     * printer. Non-positive pages or copies become 1, and collation is turned off for a single
     * page or copy. The options bundle is written in place. Example: print(0, 3, 2, true, null, l)
     * keeps collation, puts PRINT_COPIES 1 and later sends pages 0,1,2,0,1,2; with collation false
     * it puts PRINT_COPIES 2 and sends pages 0,1,2 once each.
     */
    public boolean print(int iStartPage, int pages, int iCopies, boolean bCollateCopies, Bundle options, Listener listener) {
        if (listener != null && DzPrinterManager.getCurrPrinter() != null) {
            if (pages <= 0) {
                pages = 1;
            }
            if (iCopies <= 0) {
                iCopies = 1;
            }
            if (pages == 1 || iCopies == 1) {
                bCollateCopies = false;
            }
            if (options == null) {
                options = new Bundle();
            }
            // 逐份打印时，每一份为1份。正常打印时，打印份数由printer.print接口控制
            if (bCollateCopies) {
                options.putInt("PRINT_COPIES", 1);
            }
            else {
                options.putInt("PRINT_COPIES", iCopies);
            }

            // Stored here because the ps___printing entry reads them only after the connection
            // succeeds.
            this.startPage = iStartPage;
            this.printPages = pages;
            this.printCopies = iCopies;
            this.collateCopies = bCollateCopies;
            this.printParams = options;
            this.printListener = listener;

            changeState(ps___checking);
            return true;
        }
        return false;
    }

    @Override
    public int stateEvent(int state, int event, int wparam, Object lparam) {
        switch (state) {
            case ps___checking:
                switch (event) {
                    // The entry drives the first connection attempt and must stay paired with the
                    // stopTick0 in the leave branch so the 10 s timer never fires after leaving.
                    case EVENT_ENTRY: // 进入状态
                        // Relies on mDialog being non-null; the ps_printing entry branch is where
                        // the progress dialog is created.
                        mDialog.setMessage(DzResource.getString(R.string.message_printer_connecting));
                        // Re-sets the current printer with cause Refresh; the resulting connection
                        // state arrives later through currStateHandler and is handled in the
                        // default branch below.
                        DzPrinterManager.setCurrPrinter(DzPrinterManager.getCurrPrinter(), DzPrinterManager.DzConnectCause.Refresh);
                        startTick0(10000L);
                        break;

                    case EVENT_EXIT: // 离开状态
                        stopTick0();
                        break;

                    case EVENT_TICK0: // 定时器0超时
                        changeState(ps___failed, 0, R.string.message_printer_connect_timeout);
                        return 1;

                    default:
                        // Connected goes straight to printing, while Disconnected or Connecting
                        // hands the attempt to ps___retrying instead of failing at once.
                        if (event == (pe_curr_state_start + IDzPrinter.PrinterState.Connected.ordinal())) {
                            changeState(ps___printing);
                            return 1;
                        }
                        else if (event == (pe_curr_state_start + IDzPrinter.PrinterState.Disconnected.ordinal())
                                || event == (pe_curr_state_start + IDzPrinter.PrinterState.Connecting.ordinal())) {
                            changeState(ps___retrying);
                            return 1;
                        }
                        break;
                }
                break;

            case ps___retrying:
                switch (event) {
                    case EVENT_ENTRY: // 进入状态
                        mDialog.setMessage(DzResource.getString(R.string.message_printer_reconnecting));
                        startTick0(35000L);
                        break;

                    case EVENT_EXIT: // 离开状态
                        stopTick0();
                        break;

                    case EVENT_TICK0: // 定时器0超时
                        changeState(ps___failed, 0, R.string.message_printer_connect_timeout);
                        return 1;

                    default:
                        if (event == (pe_curr_state_start + IDzPrinter.PrinterState.Connected.ordinal())) {
                            changeState(ps___printing);
                            return 1;
                        }
                        else if (event == (pe_curr_state_start + IDzPrinter.PrinterState.Disconnected.ordinal())) {
                            changeState(ps___failed, 0, R.string.message_printer_connect_failed);
                            return 1;
                        }
                        break;
                }
                break;

            case ps___printing:
                switch (event) {
                    case EVENT_ENTRY: // 进入状态
                        mDialog.setMessage(DzResource.getString(R.string.message_printer_connect_success));
                        // 根据打印页数创建可以重用的位图
                        Bitmap[] bitmaps = new Bitmap[printPages];
                        for (int i = 0; i < printPages; ++i) {
                            bitmaps[i] = printListener.getBitmap(startPage + i);
                        }
                        // 正常或逐份打印
                        if (collateCopies) {
                            // Collated: printCopies passes, each sending every page once with
                            // PRINT_COPIES 1.
                            for (int i = 0; i < printCopies; ++i) {
                                for (int j = 0; j < printPages; ++j) {
                                    DzPrinter.getInstance().print(bitmaps[j], printParams);
                                }
                            }
                        }
                        else {
                            // Not collated: each page is sent once and PRINT_COPIES carries the
                            // copy count.
                            for (int i = 0; i < printPages; ++i) {
                                DzPrinter.getInstance().print(bitmaps[i], printParams);
                            }
                        }
                        break;

                    case pe_print_progress_start + DzPrinterManager.WhatPrintStartCopy: // 开始打印一份
                        ++mCurrPageNo;
                        mDialog.setMessage(DzResource.getString(R.string.message_print_startcopy, mCurrPageNo, mTotalPages));
                        return 1;

                    case pe_print_progress_start + DzPrinterManager.WhatPrintSuccess: // 一份打印成功
                        // With 6 copies expected, successes one to five only update the message;
                        // the success after the sixth start moves to ps___success with the
                        // formatted total.
                        if (mCurrPageNo >= mTotalPages) {
                            changeState(ps___success, 0, DzResource.getString(R.string.message_print_success, mTotalPages));
                        }
                        else {
                            mDialog.setMessage(DzResource.getString(R.string.message_print_copysuccess, mCurrPageNo, mTotalPages));
                        }
                        return 1;

                    case pe_print_progress_start + DzPrinterManager.WhatPrintFailed: // 一份打印失败
                        // The reason becomes a string resource id, which the ps___failed entry
                        // shows.
                        if (lparam instanceof IDzPrinter.PrintFailReason) {
                            changeState(ps___failed, 0, getFailReasonResId((IDzPrinter.PrintFailReason) lparam));
                        }
                        return 1;

                    case pe_cancel:
                        // Asks the printer to cancel its WhatPrintBitmap work before going idle,
                        // since bitmaps were already submitted on entry.
                        DzPrinter.getInstance().cancel(DzPrinter.WhatPrintBitmap);
                        changeState(ps_idle);
                        return 1;

                    default:
                        // A disconnect while printing ends the job with the general failure
                        // message.
                        if (event == (pe_curr_state_start + IDzPrinter.PrinterState.Disconnected.ordinal())) {
                            changeState(ps___failed, 0, R.string.message_print_failed_general);
                            return 1;
                        }
                        break;
                }
                break;

            case ps___success:
                switch (event) {
                    case EVENT_ENTRY: // 进入状态
                        // The listener hears of success before the result dialog appears.
                        printListener.onSuccess();
                        // lparam is the formatted success string given by the transition from
                        // ps___printing.
                        mDialog = DzAlertDialog.show(mContext, R.string.title_print_state_success, lparam, 3, cancelListener);
                        break;
                }
                break;

            case ps___failed:
                switch (event) {
                    case EVENT_ENTRY: // 进入状态
                        // lparam is a string resource id from the branch that failed: a connect
                        // timeout, a connect failure, a print fail reason or a disconnect while
                        // printing.
                        mDialog = DzAlertDialog.show(mContext, R.string.title_print_state_failed, lparam, 10, cancelListener);
                        break;
                }
                break;

            case ps_printing:
                switch (event) {
                    case EVENT_ENTRY: // 进入状态
                        mDialog = DzAlertDialog.show(mContext, R.string.title_print_state_monitor, R.string.message_printer_connecting, cancelListener);
                        mDialog.setCanceledOnTouchOutside(false);
                        DzAlertDialog.setButtonContent(mDialog, DialogInterface.BUTTON_NEGATIVE, R.string.button_cancel_print);

                        // Receivers are registered on entering this group and removed on its exit,
                        // so printer messages become events only while a job is connecting or
                        // printing.
                        DzPrinterManager.piCurrChanged.registerReceiver(currStateHandler);
                        DzPrinterManager.piPrintProgress.registerReceiver(printProgressHandler);
                        mTotalPages = printCopies * printPages;
                        // Reset for each job so progress counting starts from zero.
                        mCurrPageNo = 0;
                        break;

                    // Cancel while checking or retrying returns to idle, which unregisters the
                    // handlers so a later connection does not start printing.
                    case pe_cancel:
                        changeState(ps_idle);
                        return 1;

                    case EVENT_EXIT: // 离开状态
                        DzPrinterManager.piPrintProgress.unregisterReceiver(printProgressHandler);
                        DzPrinterManager.piCurrChanged.unregisterReceiver(currStateHandler);

                        // Dismissing clears the progress dialog before a result dialog reassigns
                        // mDialog.
                        if (mDialog != null) {
                            mDialog.dismiss();
                            mDialog = null;
                        }
                        break;
                }
                break;

            case ps_finished:
                switch (event) {
                    case EVENT_EXIT: // 离开状态
                        // Closes the result dialog on leaving the finished group, e.g. after its
                        // button raises pe_cancel.
                        if (mDialog != null) {
                            mDialog.dismiss();
                            mDialog = null;
                        }
                        break;

                    case pe_cancel:
                        changeState(ps_idle);
                        return 1;
                }
                break;
        }

        return 0;
    }

    /**
     * Maps each listed fail reason to its own message and any other value to the general one. The
     * caller passes a value only after its instanceof check, which keeps null out, since switching
     * on a null enum throws NullPointerException.
     */
    static int getFailReasonResId(IDzPrinter.PrintFailReason failReason) {
        switch (failReason) {
            case IsPrinting:
                return R.string.message_print_failed_isprinting;
            case IsRotating:
                return R.string.message_print_failed_isrotating;
            case No_Paper:
                return R.string.message_print_failed_no_paper;
            case CoverOpened:
                return R.string.message_print_failed_cover_opened;
            case TphTooCold:
                return R.string.message_print_failed_tphtoocold;
            case TphTooHot:
                return R.string.message_print_failed_tphtoohot;
            case TphNotFound:
                return R.string.message_print_failed_tphnotfound;
            case TphOpened:
                return R.string.message_print_failed_tph_opened;
            case No_Ribbon:
                return R.string.message_print_failed_no_ribbon;
            case Usedup_Ribbon:
                return R.string.message_print_failed_usedup_ribbon;
            case Usedup_Ribbon2:
                return R.string.message_print_failed_usedup_ribbon2;
            case VolTooLow:
                return R.string.message_print_failed_voltoolow;
            case VolTooHigh:
                return R.string.message_print_failed_voltoohigh;
            case Unmatched_Ribbon:
                return R.string.message_print_failed_unmatched_ribbon;
            default:
                return R.string.message_print_failed_general;
        }
    }
}
