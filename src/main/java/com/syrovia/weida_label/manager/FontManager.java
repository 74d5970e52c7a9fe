/*
 * Keeps the label app's font catalogue and the state of each font file on disk. init copies
 * bundled fonts and the catalogue file on first run, loads the catalogue on a worker thread, then
 * asks the cloud service for a newer version. setFontInfos is the single point that replaces the
 * catalogue and rebuilds the per-font status map, and downloadFont fetches, unzips and installs
 * one font while broadcasting progress through piFontChanged. All shared static state is read and
 * written under DzApplication.LOCK, and most public calls block in waitReady until loading has
 * finished.
 */
package com.syrovia.weida_label.manager;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.syrovia.android.weida.R;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzAssets;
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
import com.syrovia.weida_label.model.Font.FontInfo;
import com.syrovia.weida_label.model.Font.FontInfos;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.download.DownloadListener;
import com.yanzhenjie.nohttp.download.DownloadRequest;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 *
 * 字库信息管理类
 *
 */
public abstract class FontManager implements IDzManager {
    public static final DzLog Log = DzLog.getLog("FontManager");

    /**
     * Login value sent as the "loginID" parameter of both cloud requests; it is hashed from a
     * configured string, and the hashed default is used when none is configured.
     */
    public static final String sWebAPI = DzString.simpleHash(DzConfig.getString(R.string.webapi_font_type, DzString.simpleHash("Label")));

    /**
     * 字库信息发生变化时的消息
     */
    public static final ProcessIntent piFontChanged = new ProcessIntent();

    /**
     * 初始化阶段
     * 0：尚未初始化
     * 1：从本地加载字库信息
     * 2：初始化完成
     */
    protected static volatile int sInitStage = 0;

    /**
     * 发送给字库信息开始发生变化
     */
    public static final int WhatFontList = 0x01;
    /**
     * 发送该信息表示（某一个）字库状态开始发生变化
     */
    public static final int WhatFontStatus = 0x02;

    public static enum FontStatus {
        /**
         * 字库不可用（默认状态）
         */
        NotAvailable,   // 0
        /**
         * 字库已经存在本地，可以使用
         */
        IsAvailable,    // 1
        /**
         * 字库正在下载
         */
        IsDownloading,  // 2
    }

    /**
     * Pairs a catalogue entry with its state; objects of this type are handed to callers and to
     * broadcast receivers, and setFontInfos may later swap their fontInfo in place.
     */
    public static class FontStatusInfo {
        public FontStatus fontStatus = FontStatus.NotAvailable;
        public FontInfo fontInfo = null;

        public FontStatusInfo(FontInfo fontInfo, FontStatus fontStatus) {
            this.fontInfo = fontInfo;
            this.fontStatus = fontStatus;
        }
    }

    /**
     * Status entry that exists only while a font is downloading, and carries the progress that
     * download listeners broadcast to the UI.
     */
    public static class DownloadingInfo extends FontStatusInfo {
        /**
         * Byte count reported when the download starts; progress 0 to 100 arrives separately in
         * percent.
         */
        public long totalSize;
        public long downloaded;
        public int percent;
        /**
         * Path of the downloaded zip, set once the transfer completes, so that a removed font's
         * leftover file can be deleted.
         */
        protected String tmpFile;
        /**
         * Kept so that setFontInfos can cancel the transfer when the font disappears from the
         * catalogue.
         */
        protected DownloadRequest request;
        public DownloadingInfo(FontInfo fontInfo) {
            super(fontInfo, FontStatus.IsDownloading);
        }
    }

    /**
     * JSON catalogue stored in the font folder; it is loaded at start and rewritten by
     * saveFontInfos.
     */
    public static final String fnFonts = "Fonts.bin";

    /**
     * Current catalogue, replaced as a whole by setFontInfos; its local versionL and each item's
     * fontVersionL record what is actually installed.
     */
    protected static FontInfos sFontInfos = new FontInfos();
    /**
     * Maps DzString.toKey(fontName) to that font's state; the whole map is swapped by
     * setFontInfos, so lookups must go through the lock each time.
     */
    protected static Map<String, FontStatusInfo> sFontStatus = new HashMap<String, FontStatusInfo>();

    /**
     * Marks loading as started before the worker thread runs, so sInitStage is never 0 once init
     * has been called.
     */
    public static void init(final Context context) {
        sInitStage = 1;
        new WorkThread() {
            @Override
            public void loop() {
                String fpFonts = FilePathManager.sFontPath + fnFonts;
                // Fonts.bin is used as the first-run marker, so the three bundled fonts are copied
                // only when the catalogue file is missing as well.
                if (!DzFile.exists(fpFonts)) {
                    Log.i("FontManager.init() clone start ...");

                    // 第一次启动，默认的字库信息文件尚未拷贝
                    DzAssets.getClonedFile(context, fnFonts, fpFonts);
                    DzAssets.getClonedFile(context, "SIMHEI.ttf", FilePathManager.sFontPath + "黑体.ttf");
                    DzAssets.getClonedFile(context, "OCRB.ttf", FilePathManager.sFontPath + "条形码.ttf");
                    DzAssets.getClonedFile(context, "Arial.ttf", FilePathManager.sFontPath + "Arial.ttf");

                    Log.i("FontManager.init() clone finished.");
                }

                String fontsInfo = DzFile.loadString(fpFonts);

                // Runs while sInitStage is still 1, so the new list is taken as is, with no
                // comparison, save or download.
                setFontInfos(fontsInfo);

                // From here waitReady returns, and later setFontInfos calls compare, save and
                // download.
                sInitStage = 2;

                // Passed true so that network failures stay silent and downloads wait for Wi-Fi.
                checkFontVersion(true);
            }
        }.start(4);
    }

    /**
     * Writes a pending debounced catalogue save at once on the calling thread, instead of waiting
     * for the main-thread delay.
     */
    public static void fini() {
        synchronized (DzApplication.LOCK) {
            if (sAutoSaveRunnable != null) {
                sAutoSaveRunnable.run();
                sAutoSaveRunnable = null;
            }
        }
    }

    /**
     * 检查字库版本是否更新，如果字库版本已经更新了，则刷新字库信息，否则下载有更新的字库。
     */
    public static void checkFontVersion() {
        checkFontVersion(false);
    }
    /**
     * With auto set, a failed request shows nothing, and downloads of outdated fonts happen only
     * on Wi-Fi; a manual check forces them.
     */
    public static void checkFontVersion(final boolean auto) {
        waitReady();

        Map<String, String> params = new HashMap<String, String>();
        params.put("loginID", sWebAPI);

        String url = LoginManager.sCloudURL + "/api/version/font";
        ApiResult.request(url, params, RequestMethod.GET, ApiResult.Version.class, new ApiResult.Listener<ApiResult.Version>() {
            @Override
            public void onSucceed(ApiResult.Version result) {
                super.onSucceed(result);

                boolean refresh = false;
                synchronized (DzApplication.LOCK) {
                    // A differing server catalogue version means the list itself changed, so it is
                    // fetched again; otherwise only outdated font files need downloading.
                    if (!TextUtils.equals(sFontInfos.version, result.version)) {
                        refresh = true;
                    }
                }
                if (refresh) {
                    refreshFontInfos(auto);
                } else {
                    downloadFonts(!auto);
                }
            }

            @Override
            public void onFailed(ApiResult result) {
                if (!auto) {
                    super.onFailed(result);
                }
            }
        });
    }

    /**
     * 刷新字库信息，并下载有更新的字库
     */
    public static void refreshFontInfos() {
        refreshFontInfos(false);
    }

    /**
     * The toast is shown before waitReady, so a manual refresh gives feedback even while loading
     * is still in progress.
     */
    private static void refreshFontInfos(final boolean auto) {
        DzToast.show(DzResource.getString(R.string.font_refresh_now));

        waitReady();

        Map<String, String> params = new HashMap<String, String>();
        params.put("loginID", sWebAPI);

        String url = LoginManager.sCloudURL + "/api/font";
        ApiResult.request(url, params, RequestMethod.GET, FontInfos.class, new ApiResult.Listener<FontInfos>() {
            @Override
            public void onSucceed(FontInfos result) {
                super.onSucceed(result);

                // cnt is the number of downloads started when positive, 0 when the list changed
                // but nothing needed downloading, and -1 when the list was unchanged or invalid.
                int cnt = setFontInfos(result, !auto);
                if (cnt > 0) {
                    DzToast.show(DzResource.getString(R.string.font_refresh_count, cnt));
                } else if (cnt == 0) {
                    DzToast.show(DzResource.getString(R.string.font_refresh_over));
                } else {
                    DzToast.show(DzResource.getString(R.string.font_refresh_none));
                }
            }

            @Override
            public void onFailed(ApiResult result) {
                if (!auto) {
                    super.onFailed(result);
                }
            }
        });
    }

    /**
     * 获取字库信息。该函数会一直等到本地字库信息获取到时才会返回（Web 服务的信息可能还没有更新）。
     */
    public static FontInfos getFontInfos() {
        // Returns the live shared object, not a copy; the lock only makes sure the latest
        // reference is read.
        waitReady();
        synchronized (DzApplication.LOCK) {
            return sFontInfos;
        }
    }

    /**
     * Returns -1 for an empty or unparsable string, leaving the current catalogue untouched.
     */
    protected static int setFontInfos(String jsonString) {
        if (!TextUtils.isEmpty(jsonString)) {
            FontInfos fontInfos = FontInfos.parse(jsonString, FontInfos.class);
            if (fontInfos != null) {
                return setFontInfos(fontInfos);
            }
        }
        return -1;
    }

    protected static int setFontInfos(FontInfos fontInfos) {
        return setFontInfos(fontInfos, true);
    }

    /**
     * retry is handed to downloadFonts, so true downloads outdated fonts even off Wi-Fi. Items
     * equal to the current list cause no rebuild and no broadcast once loading is done.
     */
    private static int setFontInfos(FontInfos fontInfos, boolean retry) {
        if (fontInfos != null && fontInfos.items != null) {

            boolean sendMessage = true;

            synchronized (DzApplication.LOCK) {
                // Before loading finishes there is nothing to compare with, so the loaded list
                // always counts as changed.
                if (sInitStage >= 2) {
                    sendMessage = (fontInfos.compareTo(sFontInfos) != Base.CResult.Equal);
                    if (sendMessage) {
                        // A server list has no local versions, so installed versions are copied
                        // over by font key; fonts not yet known get null, which makes
                        // downloadFonts skip them.
                        fontInfos.versionL = sFontInfos.versionL;
                        for (FontInfo fi : fontInfos.items) {
                            String name = DzString.toKey(fi.fontName);
                            if (sFontStatus.containsKey(name)) {
                                fi.fontVersionL = sFontStatus.get(name).fontInfo.fontVersionL;
                            } else {
                                fi.fontVersionL = null;
                            }
                        }
                    }
                }
            }

            // Builds new maps keyed the same way as sFontStatus; with duplicate names after toKey
            // the last item wins.
            if (sendMessage) {
                Map<String, FontInfo> newFontInfos = new HashMap<String, FontInfo>();
                Map<String, FontStatusInfo> newFontStatus = new HashMap<String, FontStatusInfo>();

                for (FontInfo fi : fontInfos.items) {
                    newFontInfos.put(DzString.toKey(fi.fontName), fi);
                    newFontStatus.put(DzString.toKey(fi.fontName), null);
                }

                synchronized (DzApplication.LOCK) {
                    sFontInfos = fontInfos;

                    // Existing status objects are reused for fonts that remain, so a download in
                    // progress keeps its DownloadingInfo and only its fontInfo is replaced.
                    for (String key : sFontStatus.keySet()) {
                        FontStatusInfo si = sFontStatus.get(key);
                        if (newFontStatus.containsKey(key)) {
                            si.fontInfo = newFontInfos.get(key);
                            newFontStatus.put(key, si); // 状态不变，字库信息发生了更新
                        } else {
                            // For a dropped font the transfer is cancelled, and its zip is deleted
                            // 200 ms later on the main thread, leaving the cancel time to settle.
                            if (si.fontStatus == FontStatus.IsDownloading) {
                                if (((DownloadingInfo) si).request != null) {
                                    ((DownloadingInfo) si).request.cancel();
                                }
                                final String tmpFile = ((DownloadingInfo) si).tmpFile;
                                if (!TextUtils.isEmpty(tmpFile)) {
                                    DzHandler.getMainHandler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            DzFile.delete(tmpFile);
                                        }
                                    }, 200);
                                }
                            }
                            // The installed file of a dropped font is removed from the font
                            // folder.
                            DzFile.delete(getFontFile(si.fontInfo));
                        }
                    }

                    // Fonts new to the map get a fresh state: available when a matching file
                    // already sits in the font folder, for example a bundled font.
                    for (String key : newFontStatus.keySet()) {
                        FontStatusInfo si = newFontStatus.get(key);
                        if (si == null) {
                            FontStatus fs = FontStatus.NotAvailable;
                            if (!TextUtils.isEmpty(getFontFile(newFontInfos.get(key)))) {
                                fs = FontStatus.IsAvailable;
                            }
                            newFontStatus.put(key, new FontStatusInfo(newFontInfos.get(key), fs));
                        }
                    }

                    sFontStatus = newFontStatus;
                    // Cached typefaces are keyed by FontInfo objects, which have all just been
                    // replaced, so the cache is cleared.
                    sFontCaches.clear();
                }

                // Sent outside the lock so that receivers may call back into this class.
                piFontChanged.sendBroadcast(WhatFontList, fontInfos);
            }

            if (sInitStage >= 2) {
                if (sendMessage) {
                    saveFontInfos();
                }
                int cnt = downloadFonts(retry);
                if (cnt > 0) {
                    return cnt;
                }
            }

            // For example, a changed list with no download gives 0, and an unchanged list gives
            // -1.
            return sendMessage ? 0 : -1;
        }
        return -1;
    }

    /**
     * Names are normalised with DzString.toKey, the same key used by setFontInfos and
     * downloadFont; unknown fonts give null.
     */
    public static Typeface getFontTypeface(String fontName) {
        String name = DzString.toKey(fontName);
        if (!TextUtils.isEmpty(name)) {
            waitReady();

            FontInfo fontInfo = null;
            synchronized (DzApplication.LOCK) {
                if (!sFontStatus.containsKey(name)) {
                    return null;
                }
                fontInfo = sFontStatus.get(name).fontInfo;
            }
            return getFontTypeface(fontInfo);
        }
        return null;
    }

    /**
     * isUsed is set on every cache hit and cleared when a sweep is armed, so only fonts requested
     * within the last second survive a sweep.
     */
    protected static class FontCache {
        final FontInfo fontInfo;
        final Typeface fontTypeface;
        boolean isUsed = true;

        FontCache(FontInfo fontInfo, Typeface fontTypeface) {
            this.fontInfo = fontInfo;
            this.fontTypeface = fontTypeface;
        }
    }

    /**
     * Keyed by FontInfo object, so an entry no longer matches once the catalogue replaces that
     * object.
     */
    protected static final Map<FontInfo, FontCache> sFontCaches = new HashMap<FontInfo, FontCache>();

    /**
     * Non-null while a sweep is pending, which keeps more than one sweep from being scheduled at a
     * time.
     */
    protected static Runnable sAutoFreeFontCaches = null;

    public static Typeface getFontTypeface(FontInfo fontInfo) {
        if (fontInfo == null) {
            return null;
        }

        waitReady();
        synchronized (DzApplication.LOCK) {
            // The first call after a quiet period marks every entry unused and schedules a sweep
            // one second later. For example, with 5 cached fonts and 1 requested in that second,
            // unused entries are removed until only 2 remain.
            if (sAutoFreeFontCaches == null) {
                for (FontCache fc : sFontCaches.values()) {
                    fc.isUsed = false;
                }
                sAutoFreeFontCaches = new Runnable() {
                    @Override
                    public void run() {
                        synchronized (DzApplication.LOCK) {
                            sAutoFreeFontCaches = null;
                            if (sFontCaches.size() > 2) {
                                for (FontCache fc : new ArrayList<FontCache>(sFontCaches.values())) {
                                    if (!fc.isUsed) {
                                        sFontCaches.remove(fc.fontInfo);
                                        if (sFontCaches.size() <= 2) {
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                };
                DzHandler.getMainHandler().postDelayed(sAutoFreeFontCaches, 1000);
            }

            // New entries start with isUsed true, so a font loaded during the window outlives the
            // coming sweep.
            FontCache fc = sFontCaches.get(fontInfo);
            if (fc != null) {
                fc.isUsed = true;
                return fc.fontTypeface;
            }
        }

        // The file is read outside the lock; a load failure is only logged and gives null, and
        // null results are not cached, so the next call tries again.
        String fontFile = getFontFile(fontInfo);
        Typeface typeface = null;
        if (!TextUtils.isEmpty(fontFile)) {
            try {
                typeface = Typeface.createFromFile(fontFile);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        if (typeface != null) {
            synchronized (DzApplication.LOCK) {
                sFontCaches.put(fontInfo, new FontCache(fontInfo, typeface));
            }
        }

        return typeface;
    }

    /**
     * Returns the shared live status object, or null for an empty or unknown name.
     */
    public static FontStatusInfo getFontStatus(String fontName) {
        if (!TextUtils.isEmpty(fontName)) {
            waitReady();
            String name = DzString.toKey(fontName);
            synchronized (DzApplication.LOCK) {
                if (sFontStatus.containsKey(name)) {
                    return sFontStatus.get(name);
                }
            }
        }
        return null;
    }

    public static FontStatusInfo getFontStatus(FontInfo fontInfo) {
        if (fontInfo == null) {
            return null;
        }
        return getFontStatus(fontInfo.fontName);
    }

    /**
     * Returns null for an unknown font. A second call during a transfer returns the same
     * DownloadingInfo instead of starting another request.
     */
    public static DownloadingInfo downloadFont(String fontName) {
        if (TextUtils.isEmpty(fontName)) {
            return null;
        }

        FontStatusInfo fs = getFontStatus(fontName);
        if (fs == null) {
            return null;
        }

        if (fs.fontStatus == FontStatus.IsDownloading) {
            return (DownloadingInfo) fs;
        }

        final DownloadingInfo di = new DownloadingInfo(fs.fontInfo);
        // The zip URL is built from the cloud host and the URL-encoded font name.
        String url = LoginManager.sCloudURL + "/font/" + DzString.urlEncode(fs.fontInfo.fontName) + ".zip";
        DownloadRequest request = NoHttp.createDownloadRequest(url, FilePathManager.sTempPath, true);
        RequestUtil.unifyRequestParams(request);

        Log.i("FontManager.downloadFont(" + fs.fontInfo.fontName + ") start ...");

        // The status entry is set only after queuing, and both steps run outside the lock, so
        // callers must not assume a request started before the map shows IsDownloading.
        NoHttp.getDownloadQueueInstance().add(1, request, new DownloadListener() {
            @Override
            public void onDownloadError(int what, Exception exception) {
                onFinish(false);
            }

            // Shared ending for success and failure: the status is recomputed from whether a font
            // file exists, so a failed update of an installed font still leaves it available.
            protected void onFinish(boolean succeed) {
                String fontFile = getFontFile(di.fontInfo);

                FontStatus status = FontStatus.NotAvailable;
                if (!TextUtils.isEmpty(fontFile)) {
                    status = FontStatus.IsAvailable;
                }

                // A new FontStatusInfo replaces the DownloadingInfo, which ends the IsDownloading
                // state for this font.
                FontStatusInfo fs = new FontStatusInfo(di.fontInfo, status);
                synchronized (DzApplication.LOCK) {
                    sFontStatus.put(DzString.toKey(di.fontInfo.fontName), fs);
                }

                piFontChanged.sendBroadcast(WhatFontStatus, fs);

                if (!succeed) {
                    DzToast.show(DzContext.getActiveContext(), R.string.file_download_net_error);
                }

                Log.i("FontManager.downloadFont(" + di.fontInfo.fontName + ") " + (succeed ? "success." : "failed!"));
            }

            @Override
            public void onFinish(int what, String fileName) {
                // totalSize can be 0 or negative when the size is unknown, and then downloaded is
                // left as is.
                if (di.totalSize > 0) {
                    di.downloaded = di.totalSize;
                }
                di.percent = 100;
                di.tmpFile = fileName;

                piFontChanged.sendBroadcast(WhatFontStatus, di);

                // Unzipping and moving files run on a worker thread so the download callback
                // returns quickly.
                new WorkThread() {
                    @Override
                    public void loop() {
                        boolean ok = false;
                        String tempPath = FilePathManager.sTempPath + di.fontInfo.fontName;
                        // Canonical-path check so that a font name such as "../x" cannot make the
                        // unzip or delete target leave the temp folder.
                        boolean inTempFolder = isInFolder(FilePathManager.sTempPath, di.fontInfo.fontName);
                        if (inTempFolder && DzFile.unZipFile(di.tmpFile, tempPath)) {
                            // Only the first file named like the font, with any extension, is
                            // installed; the name it has in the archive is kept.
                            String f1 = DzFile.getFirstFile(tempPath, di.fontInfo.fontName + ".*");
                            if (!TextUtils.isEmpty(f1)) {
                                String f2 = FilePathManager.sFontPath + DzFile.getFileName(f1);
                                // Any earlier version is deleted first, so the move does not
                                // collide with an existing file.
                                DzFile.delete(f2);
                                ok = DzFile.move(f1, f2);
                                if (ok) {
                                    synchronized (DzApplication.LOCK) {
                                        // Recording the installed version stops downloadFonts from
                                        // fetching this font again.
                                        di.fontInfo.fontVersionL = di.fontInfo.fontVersion;
                                        // Only installed fonts count here; once none is outdated,
                                        // the catalogue's local version catches up with the server
                                        // one.
                                        boolean allEqual = true;
                                        for (FontInfo fi : sFontInfos.items) {
                                            if (fi.fontVersionL != null && !TextUtils.equals(fi.fontVersionL, fi.fontVersion)) {
                                                allEqual = false;
                                                break;
                                            }
                                        }
                                        if (allEqual) {
                                            sFontInfos.versionL = sFontInfos.version;
                                            DzToast.show(DzResource.getString(R.string.font_refresh_over));
                                        }
                                        saveFontInfos();
                                    }
                                }
                            }
                        }
                        // The unzip folder is removed only when it was proved to lie inside the
                        // temp folder.
                        if (inTempFolder) {
                            DzFile.delete(tempPath);
                        }
                        DzFile.delete(di.tmpFile);

                        onFinish(ok);
                    }
                }.start(4);
            }

            @Override
            public void onStart(int what, boolean isResume, long rangeSize, Headers headers, long allCount) {
                // allCount is the total byte count reported for this request.
                di.totalSize = allCount;
                di.downloaded = 0;
                di.percent = 0;

                piFontChanged.sendBroadcast(WhatFontStatus, di);

            }

            @Override
            public void onProgress(int what, int progress, long fileCount, long speed) {
                di.downloaded = fileCount;
                di.percent = progress;

                piFontChanged.sendBroadcast(WhatFontStatus, di);

            }

            // Cancellation comes from setFontInfos, which has already removed this font's status,
            // so there is nothing to update.
            @Override
            public void onCancel(int what) {
                // do nothing.
            }
        });

        synchronized (DzApplication.LOCK) {
            sFontStatus.put(DzString.toKey(fontName), di);
        }

        piFontChanged.sendBroadcast(WhatFontStatus, di);

        return di;
    }

    public static DownloadingInfo downloadFont(FontInfo fontInfo) {
        if (fontInfo == null) {
            return null;
        }
        return downloadFont(fontInfo.fontName);
    }

    /**
     * Called under the lock; downloadFont takes the same lock again, which works because Java
     * monitors are reentrant. Returns how many downloads were started or already running.
     */
    protected static int downloadFonts(boolean retry) {
        int res = 0;
        // Automatic checks pass false, so mobile-data downloads happen only when the user asks.
        if (retry || DzNetUtil.isWifi(DzContext.getApplicationContext())) {
            synchronized (DzApplication.LOCK) {
                for (FontInfo fi : sFontInfos.items) {
                    // A null local version means the font was never installed, so only installed
                    // fonts with a newer server version are fetched.
                    if (fi.fontVersionL != null && !TextUtils.equals(fi.fontVersionL, fi.fontVersion)) {
                        if (downloadFont(fi) != null) {
                            res++;
                        }
                    }
                }
            }
        }
        return res;
    }

    /**
     * Polls every 50 ms until loading sets stage 2; an interrupted sleep ends the wait early.
     */
    protected static void waitReady() {
        while (sInitStage != 2) { // waitting for FontManager ready
            try { Thread.sleep(50); } catch (Throwable e) { break; }
        }
    }

    /**
     * Pending save task; while it is set, further saves only rely on it, since it serialises the
     * catalogue when it runs.
     */
    protected static Runnable sAutoSaveRunnable = null;
    /**
     * Debounces writes: for example, several calls within 100 ms produce one write of the latest
     * catalogue. The JSON is built under the lock but written to disk outside it.
     */
    protected static void saveFontInfos() {
        synchronized (DzApplication.LOCK) {
            if (sAutoSaveRunnable == null) {
                sAutoSaveRunnable = new Runnable() {
                    @Override
                    public void run() {
                        String json = null;
                        synchronized (DzApplication.LOCK) {
                            json = sFontInfos.toString();
                            sAutoSaveRunnable = null;
                        }
                        DzFile.saveString(FilePathManager.sFontPath + fnFonts, json);
                    }
                };
                DzHandler.getMainHandler().postDelayed(sAutoSaveRunnable, 100);
            }
        }
    }

    /**
     * Returns null when the name would point outside the font folder, or the first file named like
     * the font with any extension; fontInfo must not be null.
     */
    protected static String getFontFile(FontInfo fontInfo) {
        if (!isInFolder(FilePathManager.sFontPath, fontInfo.fontName)) {
            return null;
        }
        return DzFile.getFirstFile(FilePathManager.sFontPath, fontInfo.fontName + ".*");
    }

    /**
     * Resolves both paths to canonical form, which removes ".." and resolves symbolic links, then
     * requires the target to lie under the folder.
     */
    private static boolean isInFolder(String folder, String name) {
        if (name == null) {
            return false;
        }
        try {
            String base = new File(folder == null ? "" : folder).getCanonicalPath();
            String target = new File((folder == null ? "" : folder) + name).getCanonicalPath();
            // The separator is added so that a sibling such as "/fonts2" does not pass as being
            // inside "/fonts"; an empty name resolves to the folder itself and also fails.
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
}
