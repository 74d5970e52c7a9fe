/*
 * Counts printed pages per template and reports the unreported part to the cloud. onPrinted adds
 * pages to a PrintInfo in a map keyed by DzString.toKey of the template ID. It schedules a save
 * and, when the threshold check allows, sends the difference between total and reported pages. The
 * success callback raises notifyPages by the amount sent. init loads the map from PrintInfo.bin.
 * Writes go through one delayed runnable on the main handler, which fini runs at once.
 */
package com.syrovia.weida_label.manager;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.annotation.JSONField;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzFile;
import com.syrovia.common.DzLog;
import com.syrovia.common.DzString;
import com.syrovia.view.DzHandler;
import com.syrovia.weida_label.model.ApiResult;
import com.syrovia.weida_label.model.Print;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public abstract class PrintManager {
    public static final DzLog Log = DzLog.getLog("PrintManager");

    /**
     * 初始化打印管理器
     * @param context 应用程序的Context
     */
    public static void init(Context context) {
        // 加载统计信息
        loadPrintInfos();
    }

    /**
     * 反初始化打印管理器
     */
    public static void fini() {
        synchronized(DzApplication.LOCK) {
            if(sAutoSaveRunnable != null) {
                sAutoSaveRunnable.run();
                sAutoSaveRunnable = null;
            }
        }
    }

    /**
     * 打印完成时回调
     * 发送打印的页数到云端统计
     * @param jobID 任务ID，当前暂存的是模板文件地址，实际上是模板文件的完整文件名，用于获取模板ID
     * @param pages 打印页数
     */
    public static void onPrinted(String jobID, int pages) {
        // 计算标签文件名
        String templateID = DzFile.compFileName(jobID, "", "");
        // Negative counts and jobs that give no template ID are ignored, but a count of zero is
        // still accepted.
        if(TextUtils.isEmpty(templateID) || pages < 0) {
            return;
        }

        PrintInfo pi;
        synchronized (DzApplication.LOCK) {
            // 统计模板数
            pi = sPrintInfos.get(DzString.toKey(templateID));
            if(pi == null) {
                // A template seen for the first time is not added to the map here. It is reported
                // at once, and only a successful report creates its entry.
                pi = new PrintInfo();
                pi.templateID = templateID;
                pi.notifyPages = -1;
                pi.totalPages = pages;
            }else if(pi.notifyPages >= 0 && pages == 0) {
                // Once a template has been reported, a zero count adds nothing. For a template
                // never reported, it falls through and retries the report.
                return;
            }else{
                pi.totalPages += pages;
                // Saves before the threshold test. With 30 pages reported, calls return while the
                // total is at most 50, and a total of 51 sends 21 pages. When notifyPages is zero
                // or negative, every call reports.
                savePrintInfos();

                // 累计超过20页后向云端统计一次数据
                if(pi.notifyPages > 0 && pi.notifyPages + 20 >= pi.totalPages) {
                    // 打印页数累计未达到上传页数
                    return;
                }
            }
        }

        Print.PrintInfo request = new Print.PrintInfo();
        // When the cloud template information cannot be filled in, nothing is sent. Pages already
        // counted in the map wait for a later call.
        if(!LabelsManager.getCloudTemplateInfo(templateID, request)) {
            return;
        }

        // 请求发送到云端后台
        request.templateID = templateID;
        request.loginID = LoginManager.getLoginID();
        request.clientID = LoginManager.getClientID();
        request.printerSerialNo = LoginManager.getPrinterSerialNo();
        synchronized (DzApplication.LOCK) {
            // Only one report per template is in flight; pages printed meanwhile go in the next one.
            if(!sPendingReports.add(DzString.toKey(templateID))) {
                return;
            }
            // A negative notifyPages counts as zero here, so a first report sends the whole total.
            request.pages = pi.totalPages - Math.max(0, pi.notifyPages);
        }
        ApiResult.request(LoginManager.sCloudURL + "/api/print", request, Print.PrintInfo.class, new ApiResult.Listener<Print.PrintInfo>() {
            @Override
            public void onSucceed(Print.PrintInfo info) {
                super.onSucceed(info);
                synchronized (DzApplication.LOCK) {
                    sPendingReports.remove(DzString.toKey(request.templateID));
                    PrintInfo pi = sPrintInfos.get(DzString.toKey(request.templateID));
                    if(pi == null) {
                        pi = new PrintInfo();
                        pi.templateID = request.templateID;
                        pi.notifyPages = request.pages;
                        pi.totalPages = request.pages;
                        sPrintInfos.put(DzString.toKey(pi.templateID), pi);
                    }else {
                        // The amount sent is added rather than copying totalPages, so pages
                        // counted during the request stay unreported. For example, 5 reported and
                        // 3 sent while the total reached 10 gives notifyPages 8, with 2 left.
                        pi.notifyPages = Math.max(0, pi.notifyPages) + request.pages;
                    }
                    savePrintInfos();
                }
            }

            @Override
            public void onFailed(ApiResult result) {
                synchronized (DzApplication.LOCK) {
                    // Counts stay unchanged, so the next reporting call sends these pages plus any
                    // new ones.
                    sPendingReports.remove(DzString.toKey(request.templateID));
                }
            }
        });
    }

    public static class PrintInfo {
        @JSONField
        public String templateID;   // 模板文件名完整且唯一地指定了模板
        @JSONField
        public int notifyPages;     // 已上报的打印页数，负数表示从未上报过
        @JSONField
        public int totalPages;      // 总共打印的页数
    }
    protected static Map<String, PrintInfo> sPrintInfos = new HashMap<String, PrintInfo>();
    private static final Set<String> sPendingReports = new HashSet<String>();

    protected static Runnable sAutoSaveRunnable = null;

    /**
     * 模板统计信息文件名
     */
    public static final String fnPrintInfo = "PrintInfo.bin";
    /**
     * 载入模板信息
     */
    protected static void loadPrintInfos() {
        Map<String, PrintInfo> pis = null;
        try {
            String cntx = DzFile.loadString(GlobalManager.sPrivatePath + fnPrintInfo);
            // Any read or parse exception is printed and treated like an absent file, which
            // empties the map below.
            pis = JSON.parseObject(cntx, new TypeReference<Map<String, PrintInfo>>() {});
        } catch(Exception e) {
            e.printStackTrace();
        }

        synchronized (DzApplication.LOCK) {
            if(pis == null) {
                sPrintInfos.clear();
            }else {
                sPrintInfos = pis;
            }
        }
    }

    /**
     * 保存模板信息文件
     */
    protected static void savePrintInfos() {
        synchronized (DzApplication.LOCK) {
            if(sAutoSaveRunnable == null) {
                // One pending save at a time. It serialises the map as it is when it runs, in
                // compact rather than pretty-printed form, and writes outside the lock.
                sAutoSaveRunnable = new Runnable() {
                    @Override
                    public void run() {
                        String cntx;
                        synchronized (DzApplication.LOCK) {
                            sAutoSaveRunnable = null;
                            cntx = JSON.toJSONString(sPrintInfos, false);
                        }
                        DzFile.saveString(GlobalManager.sPrivatePath + fnPrintInfo, cntx);
                    }
                };
                DzHandler.getMainHandler().postDelayed(sAutoSaveRunnable, 100);
            }
        }
    }

}
