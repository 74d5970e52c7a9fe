/*
 * Keeps the list of logo images, its saved copy and the downloaded image files in step with the
 * cloud. init runs on a worker thread: it loads the saved list, unpacks a bundled archive from
 * assets when that list is missing or older than FileVersion, installs it, marks the manager ready
 * and checks the server version. setLogoInfos merges a new list with the current one, deletes
 * files no longer listed, broadcasts piLogoChanged and queues downloads for entries whose local
 * version differs. Shared static state is guarded by DzApplication.LOCK, most public calls block
 * in waitReady until init finishes, and saves are debounced onto the main handler.
 */
package com.syrovia.weida_label.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.syrovia.android.weida.R;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzAssets;
import com.syrovia.common.DzBitmap;
import com.syrovia.common.DzConfig;
import com.syrovia.common.DzFile;
import com.syrovia.common.DzLog;
import com.syrovia.common.DzString;
import com.syrovia.common.DzToast;
import com.syrovia.common.ProcessIntent;
import com.syrovia.common.WorkThread;
import com.syrovia.editor.label.manager.FilePathManager;
import com.syrovia.manager.IDzManager;
import com.syrovia.net.DzNetUtil;
import com.syrovia.net.RequestUtil;
import com.syrovia.view.DzContext;
import com.syrovia.view.DzHandler;
import com.syrovia.view.DzResource;
import com.syrovia.weida_label.model.ApiResult;
import com.syrovia.weida_label.model.Base;
import com.syrovia.weida_label.model.Logo.LogoInfo;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.download.DownloadListener;
import com.yanzhenjie.nohttp.download.DownloadRequest;

import java.util.HashMap;
import java.util.Map;

public class LogoManager implements IDzManager {
    /**
     * Format version of the saved list; at init a saved list whose fileVersion compares lower is
     * discarded and rebuilt from assets.
     */
    public static final String FileVersion = "1.1";

    public static final DzLog Log = DzLog.getLog("LogoManager");
    /**
     * Sent as the loginID parameter of both logo API requests; a configured string, falling back
     * to a hash of a default, hashed once more.
     */
    public static final String sWebAPI = DzString.simpleHash(DzConfig.getString(R.string.webapi_logo_type, DzString.simpleHash("Label")));

    // 广播LogoInfos变化的消息定义，Logo下载完成后也会广播该消息，LogoInfos为当前的logoInfos
    public static final ProcessIntent piLogoChanged = new ProcessIntent();
    /**
     * Used both as the broadcast code for piLogoChanged and as the what id of every queued logo
     * download.
     */
    public static final int WhatLogoList = 1;

    protected static volatile int sInitStage = 0; // 完成标志。0表示未开始，1表示已开始，2表示完成

    protected static LogoInfos sLogoInfos = new LogoInfos(); // Logo信息
    /**
     * Index of the current items keyed by DzString.toKey of downloadURL; setLogoInfos replaces it
     * together with sLogoInfos so both describe the same list.
     */
    protected static Map<String, LogoInfo> sMapInfos = new HashMap<String, LogoInfo>(); // Logo信息
    /**
     * Pending debounced save; non-null only between saveLogoInfos scheduling it and its run, so
     * fini can run it at once on shutdown.
     */
    protected static Runnable sAutoSaveRunnable = null; // 保存Logo信息

    /**
     * 初始化Logo管理器，在后台加载本地Logo信息，必要时从资源中重新释放，并检查新版本。
     *
     * @param context Context
     */
    public static void init(final Context context) {
        // At stage 1, setLogoInfos installs a list without merging local download state, saving or
        // downloading.
        sInitStage = 1;

        new WorkThread() {
            @Override
            public void loop() {
                String file = FilePathManager.sLogoPath + fnLogos;
                String content = DzFile.loadString(file);
                LogoInfos infos = null;
                if (!TextUtils.isEmpty(content)) {
                    infos = LogoInfos.parse(content, LogoInfos.class);
                    // 如果版本号太老，则重新释放
                    if (infos != null && DzString.compareToIgnoreCase(infos.fileVersion, FileVersion) < 0) {
                        infos = null;
                    }
                }

                if (infos == null) {
                    Log.i("LogoManager.init() clone start ...");
                    // Removes every file in the logo folder before unpacking, so images of the
                    // outdated list do not remain.
                    DzFile.deleteFiles(FilePathManager.sLogoPath, "*.*");
                    String fileZip = FilePathManager.sLogoPath + "Logos.zip";
                    // If the asset cannot be copied, the list file stays absent and an empty list
                    // is used below.
                    if (DzAssets.getClonedFile(context, "Logos.zip", fileZip) != null) {
                        DzFile.unZipFile(fileZip, FilePathManager.sLogoPath);
                        DzFile.delete(fileZip);
                    }
                    Log.i("LogoManager.init() clone finished.");

                    content = DzFile.loadString(file);
                    infos = LogoInfos.parse(content, LogoInfos.class);
                    if (infos == null) {
                        infos = new LogoInfos();
                    } else if (!DzString.equals(infos.fileVersion, FileVersion)) {
                        infos.fileVersion = FileVersion;
                        saveLogoInfos();
                    }
                }

                setLogoInfos(infos);
                // Set only after the list is installed; this releases callers waiting in
                // waitReady, including checkLogoVersion just below.
                sInitStage = 2;
                // 自动检查是否有新版本需要下载
                checkLogoVersion(true);
            }
        }.start(4);
    }

    /**
     * 销毁本地资源管理器，如果有交互数据需要临时保存到文件，此函数中调用相关的函数。
     */
    public static void fini() {
        // Runs any pending save synchronously so a change made just before shutdown still reaches
        // the file.
        synchronized (DzApplication.LOCK) {
            if (sAutoSaveRunnable != null) {
                sAutoSaveRunnable.run();
                sAutoSaveRunnable = null;
            }
        }
    }

    /** 检查logo是否需要刷新，该函数为主动检查，当有新版本需要下载时会有提示并发送刷新命令 */
    public static void checkLogoVersion() {
        checkLogoVersion(false);
    }

    /**
     * 检查logo版本，如果有新的logo需要下载，autoCheck为true控制自动检查，false控制主动检查。
     *
     * @param autoCheck 确定是否为自动检查
     */
    public static void checkLogoVersion(final boolean autoCheck) {
        // Blocks, polling, until init has installed the list, so the comparison below sees the
        // loaded version.
        waitReady();
        Map<String, String> data = new HashMap<String, String>();
        data.put("loginID", sWebAPI);
        String url = LoginManager.sCloudURL + "/api/version/logo";
        ApiResult.request(url, data, RequestMethod.GET, ApiResult.Version.class, new ApiResult.Listener<ApiResult.Version>() {
            @Override
            public void onSucceed(ApiResult.Version result) {
                super.onSucceed(result);

                boolean needRefresh = false;
                synchronized (DzApplication.LOCK) {
                    // A different server version triggers a full list refresh; a matching one only
                    // retries missing images, forced on a manual check and limited to Wi-Fi on an
                    // automatic one.
                    if (!TextUtils.equals(sLogoInfos.version, result.version)) {
                        needRefresh = true;
                    }
                }

                if (needRefresh) {
                    refreshLogoInfos();
                } else {
                    downloadLogos(!autoCheck);
                }
            }

            @Override
            public void onFailed(ApiResult result) {
                // Automatic checks fail silently; only manual ones let the base listener report
                // the failure.
                if (!autoCheck) super.onFailed(result);
            }
        });
    }

    /**
     * 刷新LogoInfos数据，当logo升级时调用。
     */
    public static void refreshLogoInfos() {
        DzToast.show(DzResource.getString(R.string.logo_refresh_now));

        waitReady();
        Map<String, String> data = new HashMap<String, String>();
        data.put("loginID", sWebAPI);
        String url = LoginManager.sCloudURL + "/api/logo";
        ApiResult.request(url, data, RequestMethod.GET, LogoInfos.class, new ApiResult.Listener<LogoInfos>() {
            @Override
            public void onSucceed(LogoInfos result) {
                super.onSucceed(result);
                // A positive count means downloads were queued, even for an unchanged list; 0
                // means the list changed with nothing to fetch; -1 means it was unchanged with
                // nothing to fetch, or had no items.
                int count = setLogoInfos(result);
                if (count > 0) {
                    DzToast.show(DzResource.getString(R.string.logo_refresh_count, count));
                } else if (count == 0) {
                    DzToast.show(DzResource.getString(R.string.logo_refresh_over));
                } else {
                    DzToast.show(DzResource.getString(R.string.logo_refresh_none));
                }
            }

            @Override
            public void onFailed(ApiResult result) {
                super.onFailed(result);
            }
        });
    }

    /**
     * 获取当前logo信息。
     *
     * @return LogoInfos
     */
    public static LogoInfos getLogoInfos() {
        waitReady();
        synchronized (DzApplication.LOCK) {
            return sLogoInfos;
        }
    }

    /**
     * 判断给定的logo是否有效，即文件是否已经下载完成。
     *
     * @param info LogoInfo
     * @return boolean
     */
    public static boolean isLogoReady(LogoInfo info) {
        // An entry counts as downloaded once logoVersionL is set; the download finish handler
        // copies logoVersion into it after moving the file into place.
        return info != null && !TextUtils.isEmpty(info.logoVersionL);
    }

    /**
     * 获取给定的logo文件名。
     *
     * @param info LogoInfo
     * @return String
     */
    public static String getLogoFile(LogoInfo info) {
        // Flattens the server path into one file name in the logo folder, e.g. "logo/a.png"
        // becomes "logo_a.png"; null when there is no URL.
        return info == null || TextUtils.isEmpty(info.downloadURL) ? null : FilePathManager.sLogoPath + info.downloadURL.replace('/', '_');
    }

    /**
     * 获取给定的logo文件位图。
     *
     * @param info LogoInfo
     * @return Bitmap
     */
    public static Bitmap getLogoImage(LogoInfo info) {
        String fileName = getLogoFile(info);
        return DzBitmap.loadFile(fileName);
    }

    // 直接根据一个json字符串设置
    protected static int setLogoInfos(String s) {
        int ret = -1;
        if (!TextUtils.isEmpty(s)) {
            LogoInfos infos = LogoInfos.parse(s, LogoInfos.class);
            if (infos != null) {
                ret = setLogoInfos(infos);
            }
        }
        return ret;
    }

    /**
     * After init, a list equal to the current one is left in place; a changed one takes over the
     * local version of each entry with the same download key.
     */
    protected static int setLogoInfos(LogoInfos infos) {
        int ret = -1;
        if (infos != null && infos.items != null) {
            boolean needSave = true;
            synchronized (DzApplication.LOCK) {
                if (sInitStage >= 2) {
                    needSave = infos.compareTo(sLogoInfos) != Base.CResult.Equal;
                    if (needSave) {
                        infos.versionL = sLogoInfos.versionL;
                        for (LogoInfo info : infos.items) {
                            String key = DzString.toKey(info.downloadURL);
                            if (sMapInfos.containsKey(key)) {
                                info.logoVersionL = sMapInfos.get(key).logoVersionL;
                                // A recorded download whose file has vanished is marked not
                                // downloaded, and the list's versionL is cleared, so it is fetched
                                // again.
                                if (isLogoReady(info) && !DzFile.exists(getLogoFile(info))) {
                                    info.logoVersionL = null;
                                    infos.versionL = null;
                                }
                            } else {
                                info.logoVersionL = null;
                            }
                        }
                    }
                }
            }

            if (needSave) {
                Map<String, LogoInfo> mapInfos = new HashMap<String, LogoInfo>();
                for (LogoInfo info : infos.items) {
                    mapInfos.put(DzString.toKey(info.downloadURL), info);
                }

                synchronized (DzApplication.LOCK) {
                    // Deletes the image of each old entry whose key is absent from the new list;
                    // entries kept in the new list keep their files.
                    for (String key : sMapInfos.keySet()) {
                        if (!mapInfos.containsKey(key)) {
                            DzFile.delete(getLogoFile(sMapInfos.get(key)));
                        }
                    }

                    sLogoInfos = infos;
                    sMapInfos = mapInfos;
                    // The installed list carries the current format version, so a later save is
                    // not discarded at the next start.
                    infos.fileVersion = FileVersion;
                }

                piLogoChanged.sendBroadcast(WhatLogoList, sLogoInfos);
            }

            // Saving and downloading happen only after init; downloads ignore the Wi-Fi check and
            // also run for an unchanged list to retry missing files.
            if (sInitStage >= 2) {
                if (needSave) saveLogoInfos();
                int count = downloadLogos(true);
                if (count > 0) {
                    ret = count;
                }
            }

            if (ret < 0 && needSave) {
                ret = 0;
            }
        }
        return ret;
    }

    /**
     * Counters shared by the downloads queued in one downloadLogos call; finishedCount is only
     * changed under DzApplication.LOCK.
     */
    static class DownloadStatus {
        int requestCount;
        int finishedCount;
    }

    protected static boolean downloadLogo(final LogoInfo logoInfo, final DownloadStatus downloadStatus) {
        String url = LoginManager.sCloudURL + "/" + DzString.urlEncode(logoInfo.downloadURL);
        // Downloads into the temp folder first; the finish handler moves the file into the logo
        // folder under its flattened name.
        final DownloadRequest request = NoHttp.createDownloadRequest(url, FilePathManager.sTempPath, true);
        RequestUtil.unifyRequestParams(request);

        Log.i("LogoManager.downloadLogo(" + logoInfo.downloadURL + ") start ...");
        DownloadListener listener = new DownloadListener() {
            @Override
            public void onStart(final int what, boolean isResume, long rangeSize, Headers headers, long allCount) {
            }

            @Override
            public void onProgress(final int what, int progress, long fileCount, long speed) {
            }

            @Override
            public void onFinish(final int what, final String path) {
                new WorkThread() {
                    @Override
                    public void loop() {
                        String logoFile = getLogoFile(logoInfo);
                        DzFile.delete(logoFile);
                        // If the move fails, the temp file is removed and the entry keeps its
                        // unset local version, so a later downloadLogos call queues it again.
                        if (DzFile.move(path, logoFile)) {
                            synchronized (DzApplication.LOCK) {
                                String key = DzString.toKey(logoInfo.downloadURL);
                                // Looks the entry up in the current index, since a newer list may
                                // have dropped it during the download; then nothing is recorded.
                                if (sMapInfos.containsKey(key)) {
                                    sMapInfos.get(key).logoVersionL = sMapInfos.get(key).logoVersion;
                                    boolean finished = true;
                                    // The list is complete only when every item's local version
                                    // equals its server version; then versionL takes the list's
                                    // version.
                                    for (LogoInfo info : sLogoInfos.items) {
                                        if (TextUtils.equals(info.logoVersionL, info.logoVersion)) {
                                            // OK
                                        } else {
                                            finished = false;
                                            break;
                                        }
                                    }

                                    if (finished) {
                                        sLogoInfos.versionL = sLogoInfos.version;
                                        DzToast.show(DzResource.getString(R.string.logo_refresh_over));
                                    }
                                    saveLogoInfos();

                                    // Broadcasts after every fifth finished file of the batch and
                                    // whenever the list is complete, e.g. with 12 queued after the
                                    // 5th and 10th completions.
                                    if (++downloadStatus.finishedCount % 5 == 0 || finished) {
                                        piLogoChanged.sendBroadcast(WhatLogoList, sLogoInfos);
                                    }
                                }
                            }
                        } else {
                            DzFile.delete(path);
                        }
                    }
                }.start(4);
            }

            @Override
            public void onDownloadError(final int what, Exception e) {
                DzToast.show(DzContext.getActiveContext(), R.string.file_download_net_error);
            }

            @Override
            public void onCancel(final int what) {
            }
        };

        NoHttp.getDownloadQueueInstance().add(WhatLogoList, request, listener);
        return true;
    }

    protected static int downloadLogos(boolean force) {
        DownloadStatus downloadStatus = new DownloadStatus();
        // Without force, nothing is queued and 0 is returned unless the device is on Wi-Fi.
        if (!force && !DzNetUtil.isWifi(DzContext.getApplicationContext())) return 0;

        synchronized (DzApplication.LOCK) {
            // Queues one download for each item whose local version differs from its server
            // version; the count returned is the number queued.
            for (LogoInfo info : sLogoInfos.items) {
                if (TextUtils.equals(info.logoVersionL, info.logoVersion)) {
                    // OK
                } else if (downloadLogo(info, downloadStatus)) {
                    downloadStatus.requestCount += 1;
                }
            }
        }

        return downloadStatus.requestCount;
    }

    /**
     * Logo list as exchanged with the server and saved locally; fileVersion adds the local format
     * version to the saved JSON.
     */
    public static class LogoInfos extends ApiResult.VersionItems<LogoInfo> {
        @JSONField(serialize = true)
        public String fileVersion;
    }

    protected static void waitReady() {
        // Polls every 50 ms until init reaches stage 2; an interrupt or other throwable during the
        // sleep ends the wait early.
        while (sInitStage != 2) {
            try {
                Thread.sleep(50);
            } catch (Throwable e) {
                break;
            }
        }
    }

    protected static void saveLogoInfos() {
        synchronized (DzApplication.LOCK) {
            // Debounces saves: while one is pending, further calls add nothing, and the single
            // save 100 ms later writes whatever list is current then.
            if (sAutoSaveRunnable == null) {
                sAutoSaveRunnable = new Runnable() {
                    @Override
                    public void run() {
                        String content;
                        synchronized (DzApplication.LOCK) {
                            content = sLogoInfos.toString();
                            // Cleared under the lock before the file is written, so a save
                            // requested during the write schedules a new one.
                            sAutoSaveRunnable = null;
                        }
                        DzFile.saveString(FilePathManager.sLogoPath + fnLogos, content);
                    }
                };
                DzHandler.getMainHandler().postDelayed(sAutoSaveRunnable, 100L);
            }
        }
    }

    /**
     * Name of the saved list file in the logo folder; init also reads it from there after
     * unpacking the bundled Logos.zip.
     */
    public static final String fnLogos = "Logos.bin";
}
