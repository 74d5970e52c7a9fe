/*
 * Brings the app's managers up and down, and serves as the label editor's global callback for
 * label names and fonts. init starts the printer manager with the private path and then each app
 * manager. It then installs a crash handler that posts crash details, with the login, client and
 * printer serial identifiers, to the cloud crash endpoint. fini shuts the same managers down. The
 * interface methods pass name checks to the local label list and font lookups to the font manager,
 * and selectFont relays the user's choice to the caller's listener.
 */
package com.syrovia.weida_label.manager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;

import com.syrovia.common.DzCrashHandler;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.manager.FilePathManager;
import com.syrovia.manager.DzPrinterManager;
import com.syrovia.manager.IDzManager;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzContext;
import com.syrovia.weida_label.main.FontListActivity;
import com.syrovia.weida_label.model.ApiResult;
import com.syrovia.weida_label.model.Crash;
import com.syrovia.weida_label.model.Font;

public class GlobalManager implements IDzManager, com.syrovia.editor.label.manager.GlobalManager {
    /**
     * Single shared instance; the class has no instance fields, so every instance method only
     * forwards to static managers.
     */
    public static final GlobalManager sGlobalManager = new GlobalManager();
    public static final String sPrivatePath = FilePathManager.sHistroyPath;

    public static void init(Context context) {
        DzPrinterManager.init(context, sPrivatePath);
        LoginManager.init(context);
        FontManager.init(context);
        LogoManager.init(context);
        LabelsManager.init(context);
        UserManager.init(context);
        ModelManager.init(context);
        PrintManager.init(context);

        // Installed after every manager is initialised, because the handler reads login
        // identifiers and the cloud URL from LoginManager.
        DzCrashHandler.install(new DzCrashHandler.Handler() {
            @Override
            public void onCrashInfo(String detailInfo, int flag) {
                Crash.CrashRequest request = new Crash.CrashRequest();
                request.loginID = LoginManager.getLoginID();
                request.clientID = LoginManager.getClientID();
                request.printerSerialNo = LoginManager.getPrinterSerialNo();
                request.detailInfo = detailInfo;
                request.flag = flag;
                ApiResult.request(LoginManager.sCloudURL + "/api/crash", request, Crash.CrashRequest.class, null);
            }
        });
    }

    /**
     * Shuts managers down in the reverse of init's order, ending with the printer manager that
     * init started first.
     */
    public static void fini() {
        PrintManager.fini();
        ModelManager.fini();
        UserManager.fini();
        LabelsManager.fini();
        LogoManager.fini();
        FontManager.fini();
        LoginManager.fini();
        DzPrinterManager.fini();
    }

    @Override
    public String getFirstUnusedName(BaseControl trigger) {
        return LabelsManager.sLocalLabels.getFirstUnusedName();
    }

    @Override
    public boolean isLabelNameUsed(BaseControl trigger, String labelName) {
        return LabelsManager.sLocalLabels.isLabelNameUsed(labelName);
    }

    @Override
    public boolean selectFont(BaseControl trigger, String oldFont, final OnSelectionListener listener) {
        FontListActivity.show(DzContext.getActiveContext(), new DzActivity.OnProgressListener() {
            @Override
            public void onOk(Activity activity, Object resultData) {
                super.onOk(activity, resultData);
                // The font list screen returns a Font.FontInfo as its result; only its font name
                // is passed on to the editor.
                Font.FontInfo info = (Font.FontInfo) resultData;
                listener.onOk(activity, info.fontName);
            }

            @Override
            public void onCancel(Activity activity) {
                super.onCancel(activity);
                listener.onCancel(activity);
            }
        });
        // Returns true at once, before the user has picked anything; the actual choice or a cancel
        // arrives later through the listener.
        return true;
    }

    @Override
    public Typeface getFontTypeface(BaseControl trigger, String fontName) {
        return FontManager.getFontTypeface(fontName);
    }
}
