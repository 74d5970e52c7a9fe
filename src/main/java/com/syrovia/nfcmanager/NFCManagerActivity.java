/*
 * Relays an NFC tag intent from a short-lived activity. If no other window is open, a new activity
 * is started with the intent. Otherwise DzPrinter.getInstance() is told of the discovery and the
 * frontmost window's task is brought forward. onResume then finishes this activity at once.
 */
package com.syrovia.nfcmanager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.syrovia.common.DzLog;
import com.syrovia.common.DzTask;
import com.syrovia.printer.DzPrinter;
import com.syrovia.view.DzWindow;

import java.util.ArrayList;

public class NFCManagerActivity extends Activity {

	public static final DzLog Log = DzLog.getLog("DzNFC");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Passes on a copy of the launch intent rather than this activity's own intent object.
        Intent intent = new Intent(this.getIntent());
        ArrayList<DzWindow.ViewInfo> views = DzWindow.getViewInfos();
        int size = views == null ? 0 : views.size();
        // The first view entry is treated as the frontmost window; if that entry is only this
        // activity, no other window can take the event.
        if (size < 1 || (size == 1 && views.get(0).mActivity == this)) {
            // 当前没有Activity处于前台，启动一个新的Activity，并将NFC事件传递给新的Activity。
            DzTask.startActivityWithNFCIntent(this, intent);
        } else {
            // 有Activity处于前台，通知最前面的Activity，NFC事件发生。
            DzPrinter.getInstance().onNfcDiscovery(intent);

            // 将最前面的Activity移动到前台。
            DzTask.moveTaskToFront(this, views.get(0).mActivity.getTaskId());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 处理完事件了，立即退出。
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
