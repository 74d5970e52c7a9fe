/*
 * Application start-up: after DzApplication's own setup, NoHttp gets 30 000 ms connect and read
 * timeouts, NoHttp logging tagged with the app name is turned on only in debuggable builds, and
 * then prepare runs.
 */
package com.syrovia.weida_label.main;

import com.syrovia.android.weida.R;
import com.syrovia.common.DzApplication;
import com.syrovia.view.DzResource;
import com.yanzhenjie.nohttp.Logger;
import com.yanzhenjie.nohttp.NoHttp;

public class MyApplication extends DzApplication {
    public static final String sEditorFileExtName = ".wdfx";

    /**
     * Bit that isExcelReady tests through DzApplication.hasFlag.
     */
    public static final int FLAG_EXCEL_READY = 1;
    public static boolean isExcelReady() {
        return hasFlag(FLAG_EXCEL_READY);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        NoHttp.initialize(this, new NoHttp.Config().setConnectTimeout(30 * 1000).setReadTimeout(30 * 1000));
        if(isDebuggable()) {
            Logger.setDebug(true);
            Logger.setTag(DzResource.getString(R.string.app_name));
        }
        prepare();
    }

    protected void prepare() {

    }
}
