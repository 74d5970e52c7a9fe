/*
 * A per-module logger over android.util.Log, with a threshold in mLogLevel compared against the
 * Log priority constants. Each constructed instance is pushed onto a static linked list (mHead,
 * mNext) and stored in mLogs under its uppercased module name; getLog reuses a registered instance
 * or constructs a new one. The default level starts at 1, below Log.VERBOSE, so loggers created
 * early log everything. initDefaultLogLevel later picks VERBOSE or INFO and applies it to each
 * logger still below VERBOSE.
 */
package com.syrovia.common;

import android.annotation.SuppressLint;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("DefaultLocale")
public class DzLog {
    protected static int mDefaultLogLevel = 1;
    protected static DzLog mHead = null;
    protected static Map<String, DzLog> mLogs = new HashMap<>();

    public static DzLog getLog(final String module) {
        return getLog(module, mDefaultLogLevel);
    }

    public static DzLog getLog(final String module, final int logLevel) {
        final String key = module.toUpperCase();
        // Lookup ignores case. The logLevel argument applies only when a new logger is created; an
        // existing one keeps its level. The constructor registers the new instance itself.
        return mLogs.containsKey(key) ? mLogs.get(key) : new DzLog(module, logLevel);
    }

    public final String mModule;
    public int mLogLevel;
    protected DzLog mNext;

    public DzLog(final String module) {
        this(module, mDefaultLogLevel);
    }

    public DzLog(final String module, final int logLevel) {
        mModule = module;
        mLogLevel = logLevel;

        // Prepends to the global list, so walking from getHead() visits the newest logger first.
        // Constructing the same module twice leaves both instances in the list, while mLogs points
        // at the newer one.
        mNext = mHead;
        mHead = this;
        mLogs.put(module.toUpperCase(), this);
    }

    public boolean vEnabled() {
        // A logger at Log.INFO (4) disables v and d, since VERBOSE is 2 and DEBUG is 3, and
        // enables i, w and e.
        return mLogLevel <= Log.VERBOSE;
    }

    public void v(final String msg) {
        if (vEnabled()) {
            Log.v(mModule, msg);
        }
    }

    public void v(final String tag, final String format, final Object... args) {
        if (vEnabled()) {
            // Formatting happens only after the level check, so disabled calls skip String.format;
            // the text is logged under mModule.
            Log.v(mModule, String.format(format, args));
        }
    }

    public boolean dEnabled() {
        return mLogLevel <= Log.DEBUG;
    }

    public void d(final String msg) {
        if (dEnabled()) {
            Log.d(mModule, msg);
        }
    }

    public void d(final String tag, final String format, final Object... args) {
        if (dEnabled()) {
            Log.d(mModule, String.format(format, args));
        }
    }

    public boolean iEnabled() {
        return mLogLevel <= Log.INFO;
    }

    public void i(final String msg) {
        if (iEnabled()) {
            Log.i(mModule, msg);
        }
    }

    public void i(final String tag, final String format, final Object... args) {
        if (iEnabled()) {
            Log.i(mModule, String.format(format, args));
        }
    }

    public boolean wEnabled() {
        return mLogLevel <= Log.WARN;
    }

    public void w(final String msg) {
        if (wEnabled()) {
            Log.w(mModule, msg);
        }
    }

    public void w(final String tag, final String format, final Object... args) {
        if (wEnabled()) {
            Log.w(mModule, String.format(format, args));
        }
    }

    public boolean eEnabled() {
        return mLogLevel <= Log.ERROR;
    }

    public void e(final String msg) {
        if (eEnabled()) {
            Log.e(mModule, msg);
        }
    }

    public void e(final String tag, final String format, final Object... args) {
        if (eEnabled()) {
            Log.e(mModule, String.format(format, args));
        }
    }

    public void f(final String msg) {
        // Logs at error priority with no level check, so mLogLevel never filters it.
        Log.e(mModule, msg);
    }

    public void f(final String tag, final String format, final Object... args) {
        Log.e(mModule, String.format(format, args));
    }

    public DzLog getNext() {
        return mNext;
    }

    public static void initDefaultLogLevel() {
        mDefaultLogLevel = DzApplication.isDebuggable() ? Log.VERBOSE : Log.INFO;
        for (DzLog log = mHead; log != null; log = log.mNext) {
            // Only loggers whose level is still below VERBOSE, meaning they never received a real
            // priority, take the new default; explicitly set levels are kept.
            if (log.mLogLevel < Log.VERBOSE) {
                log.mLogLevel = mDefaultLogLevel;
            }
        }
    }

    public static DzLog getHead() {
        return mHead;
    }
}
