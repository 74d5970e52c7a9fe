/*
 * Installs a process-wide default uncaught-exception handler. On a crash it builds a report from
 * the time, device model and manufacturer, SDK, app version, thread, root-cause stack trace and
 * app name. With a callback, the report is saved to a private file and handed back on the next
 * install; without one, it is copied to the clipboard. install first drains any saved report and
 * then registers the handler. The handler can show a toast and then end the process.
 */
package com.syrovia.common;

import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;

import com.syrovia.view.DzResource;

/**
 * 自定义的异常捕获类
 */
public class DzCrashHandler implements Thread.UncaughtExceptionHandler{
    /**
     * Receives a report saved by an earlier crash; install always passes 2 as maxLines.
     */
    public interface Handler {
        public void onCrashInfo(String crash, int maxLines);
    }

    /**
     * Private file that holds a report between a crash and the next install call.
     */
    public static final String fnCrashFile = "DzCrashInfo.bin";

    protected final Handler	mCrashHandler;
    protected final boolean	mShowMessage;
    protected final boolean	mExitApplication;

    /**
     * Shows the crash toast only when no callback is given, and always exits the process.
     */
    static public void install(Handler crashHandler) {
        install(crashHandler, crashHandler == null, true);
    }
    static public void install(Handler crashHandler, boolean showMessage, boolean exitApplication) {
        if(crashHandler != null) {
            try {
                String s = DzApplication.loadPrivateFile(fnCrashFile);
                if(!TextUtils.isEmpty(s)) {
                    // The file is deleted before the callback runs, so a saved report is delivered
                    // at most once, even if onCrashInfo throws.
                    DzApplication.deletePrivateFile(fnCrashFile);
                    crashHandler.onCrashInfo(s, 2);
                }
            } catch(Throwable e) {
                e.printStackTrace();
            }
        }

        // 创建一个CrashHandler实例
        DzCrashHandler mCrashHandler = new DzCrashHandler(crashHandler, showMessage, exitApplication);
        // 设置CrashHandler为程序默认的CrashHandler
        Thread.setDefaultUncaughtExceptionHandler(mCrashHandler);
    }

    /**
     * No callback and no toast; the report goes to the clipboard and the process exits.
     */
    public DzCrashHandler() {
        this(null, false, true);
    }

    public DzCrashHandler(Handler crashHandler, boolean showMessage, boolean exitApplication) {
        mCrashHandler = crashHandler;
        mShowMessage = showMessage;
        mExitApplication = exitApplication;
    }

    @Override
    public void uncaughtException(final Thread thread, final Throwable throwable) {
        try {
            Throwable ex = getRootCause(throwable);
            ex.printStackTrace();

            String ds = DzResource.getStringT(R.string.DzCommon_uncaughtExceptionDetail, 
                    DzTime.getShownNowTime(), 
                    Build.MODEL + "@" + Build.MANUFACTURER, 
                    Build.VERSION.SDK, Build.VERSION.RELEASE, 
                    DzApplication.getVersion(true), 
                    thread.toString(), 
                    getExceptionDetail(ex), 
                    DzResource.getString(R.string.app_name)
            );
            // A callback means the report must survive the exit for the next launch; otherwise it
            // goes to the clipboard.
            if(mCrashHandler != null) {
                DzApplication.savePrivateFile(fnCrashFile, ds);
            } else {
                DzClipboard.setContent(ds);
            }

            if(mShowMessage) {
                final String info = DzResource.getStringT(R.string.DzCommon_uncaughtExceptionMessage, ex.toString());
                // A toast needs a Looper, and the crashing thread may have none running. This
                // thread prepares its own Looper, and loop() never returns, so the thread lives
                // until the process ends.
                new Thread() {
                    public void run() {
                        Looper.prepare();
                        DzToast.show(info);
                        Looper.loop();
                    }
                }.start();
                // Keeps the process alive for 4.5 seconds so the toast can be seen before the exit
                // below.
                Thread.sleep(4500);
            }

            if(mExitApplication) {
                DzApplication.exitProcess();
            }
        } catch (Throwable e) {
            // If building or saving the report fails, the process ends even when mExitApplication
            // is false.
            DzApplication.exitProcess();
        }
    }

    /**
     * 得到最后一个异常对象
     */
    static public Throwable getRootCause(Throwable throwable) {
        // Follows getCause() to the innermost throwable. For example, a RuntimeException wrapping
        // an IOException that wraps an EOFException yields the EOFException. Null in gives null
        // out.
        Throwable cause;

        if((throwable != null) && ((cause = throwable) != null)) {
            while(cause.getCause() != null) {
                cause = cause.getCause();
            }
            return cause;
        } else {
            return null;
        }

    }

    /**
     * Produces the root cause's toString, then one stack frame per line, with a newline before and
     * after the header.
     */
    static public String getExceptionDetail(Throwable ex) {
        ex = getRootCause(ex);

        StringBuilder sb = new StringBuilder();
        sb.append("\n" + ex.toString() + "\n");
        StackTraceElement[] stes = ex.getStackTrace();
        if((stes != null) && (stes.length > 0)) {
            for(StackTraceElement ste : stes) {
                sb.append(ste.toString() + "\n");
            }
        }

        return sb.toString();
    }
}
