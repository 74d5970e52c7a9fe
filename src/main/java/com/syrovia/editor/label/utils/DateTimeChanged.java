package com.syrovia.editor.label.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.syrovia.view.DzHandler;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public abstract class DateTimeChanged {
    public static interface IDateTimeChangedObserver {
        boolean onDateTimeChanged(Date date, boolean dateChanged, boolean timeChanged);
    }

    /**
     * Shared SimpleDateFormat instances are not thread-safe; they are only used from
     * updateDateTime, which runs on the main handler after the first call.
     */
    public static final SimpleDateFormat FullDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    public static final SimpleDateFormat FullTimeFormat = new SimpleDateFormat("HH:mm:ss");

    protected String lastDate;
    protected String lastTime;

    protected final Runnable mUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            updateDateTime(false);
        }
    };

    public DateTimeChanged() {
        updateDateTime(true);
    }

    /**
     * Fires onDateTimeChanged only when the formatted second or day differs from the last call, or
     * on the first call, then re-arms itself on the main handler, in place of an update already
     * waiting there; cancel() stops it.
     */
    public void updateDateTime(boolean firstTime) {
        Date date = new Date();
        String dateStr = FullDateFormat.format(date);
        String timeStr = FullTimeFormat.format(date);
        boolean dateChanged = !TextUtils.equals(lastDate, dateStr);
        boolean timeChanged = !TextUtils.equals(lastTime, timeStr);
        if (dateChanged || timeChanged || firstTime) {
            lastDate = dateStr;
            lastTime = timeStr;
            // On the first call dateChanged is forced true so observers always start with a full
            // date.
            onDateTimeChanged(date, dateChanged || firstTime, timeChanged);
        }

        // Delay runs to the next whole second: at 12:00:00.250 mil is 250, so the next tick comes
        // 750 ms later, just after the seconds digit changes.
        long mil = new Date().getTime() % 1000;
        cancel();
        DzHandler.getMainHandler().postDelayed(mUpdateRunnable, 1000 - mil);
    }

    public void cancel() {
        DzHandler.getMainHandler().removeCallbacks(mUpdateRunnable);
    }

    public abstract void onDateTimeChanged(Date now, boolean dateChanged, boolean timeChanged);
}
