/*
 * Helpers that bring this app forward: one relaunches its launcher activity with an NFC intent
 * attached under EXTRA_NDEF_INTENT, and the other moves a task to the front by its id.
 */
package com.syrovia.common;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

/**
 * Activity 任务相关的工具类
 */
public class DzTask {
    /**
     * NFC 事件的 Intent 在启动 Intent 中的附加键，DzPrinterManager.init() 读取该键
     */
    public static final String EXTRA_NDEF_INTENT = "com.syrovia.manager.EXTRA_NDEF_INTENT";

    /**
     * 启动本应用的启动 Activity，并将 NFC 事件的 Intent 作为附加参数传递给它
     */
    public static void startActivityWithNFCIntent(Context context, Intent nfcIntent) {
        // Null when the package has no launch activity; nothing is started then.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            intent.putExtra(EXTRA_NDEF_INTENT, nfcIntent);
            // NEW_TASK is needed because the context need not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * 将指定的任务移动到前台
     */
    public static void moveTaskToFront(Context context, int taskId) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        am.moveTaskToFront(taskId, 0);
    }
}
