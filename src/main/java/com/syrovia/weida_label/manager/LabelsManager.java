/*
 * Keeps two caches of label metadata, one for the local label folder and one for the current cloud
 * user's folder. Each cache is rebuilt on a worker thread from an index file, checked against the
 * label files on disk. The cloud cache is then merged with the server's template list, and every
 * template with missing or outdated content is downloaded. A static most-recently-opened list is
 * saved to a private file. Shared state is changed only under DzApplication.LOCK, and index writes
 * are batched through a runnable posted 100 ms later on the main handler. Readers call waitReady
 * first, which blocks while a load is in progress.
 */
package com.syrovia.weida_label.manager;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.syrovia.android.weida.R;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzArrayList;
import com.syrovia.common.DzBitmap;
import com.syrovia.common.DzFile;
import com.syrovia.common.DzString;
import com.syrovia.common.DzTime;
import com.syrovia.common.DzToast;
import com.syrovia.common.ProcessIntent;
import com.syrovia.common.WorkThread;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.manager.EnvironmentManager;
import com.syrovia.editor.label.manager.FilePathManager;
import com.syrovia.manager.IDzManager;
import com.syrovia.view.DzHandler;
import com.syrovia.view.DzResource;
import com.syrovia.weida_label.model.ApiResult;
import com.syrovia.weida_label.model.Base;
import com.syrovia.weida_label.model.Login;
import com.syrovia.weida_label.model.Print;
import com.syrovia.weida_label.model.Template;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LabelsManager implements IDzManager {

    /**
     * loadLabelInfos compares the stored fileVersion with this value. When the stored one orders
     * lower, every entry with an existing file is read again from that file. The field is then
     * overwritten with this value and the index is saved again.
     */
    public static final String FileVersion = "1.3";

    public static final int WhatLabelList = 1; // 表示收到了标签列表
    /**
     * Added, Updated and Deleted carry the affected LabelInfo, and WhatLabelList carries nothing.
     * WhatLabelOpened is always sent through sLocalLabels with the current recent file path, or
     * null.
     */
    public static final int WhatLabelAdded = 2;
    public static final int WhatLabelUpdated = 3;
    public static final int WhatLabelDeleted = 4;
    public static final int WhatLabelOpened = 9;

    /**
     * isLocal, isCloud and loadLabelInfos tell the two instances apart by identity against these
     * fields. Only the instance that is not sCloudLabels scans its folder for untracked files.
     */
    public static final LabelsManager sLocalLabels = new LabelsManager();
    public static final LabelsManager sCloudLabels = new LabelsManager();

    /**
     * Orders labels by labelName, ignoring case. It is used both for the full sort after a load or
     * merge and for sortAdd insertions, so the list stays in this order.
     */
    public static final Comparator<LabelInfo> LabelInfoComparator = new Comparator<LabelInfo>() {
        @Override
        public int compare(LabelInfo lhs, LabelInfo rhs) {
            return DzString.compareToIgnoreCase(lhs.labelName, rhs.labelName);
        }
    };

    /**
     * fnLabels is the index inside each manager's base folder, while fnOpened lives in
     * GlobalManager.sPrivatePath.
     */
    public static final String fnLabels = "Labels.bin";
    public static final String fnOpened = "OpenedLabels.bin";

    /**
     * sOpenedLabels is ordered from most recently opened to least. sOpenedInfos maps the
     * DzString.toKey of each short file name to the same object, so both must be changed together
     * under the lock.
     */
    protected static final ArrayList<OpenedInfo> sOpenedLabels = new ArrayList<>();
    protected static final Map<String, OpenedInfo> sOpenedInfos = new HashMap<>();

    /**
     * Non-null while an opened-list write is queued, and saveOpenedLabels queues nothing more
     * until it runs.
     */
    protected static Runnable sAutoSaveOpenedRunnable = null;

    /**
     * The local and cloud loads return before their data is ready, because they run on worker
     * threads. The opened list is read on the calling thread.
     */
    public static void init(Context context) {
        sLocalLabels.loadLabelInfos(FilePathManager.sLocalPath);
        loadCloudLabelInfos(LoginManager.getLoginUserID());
        loadOpenedLabels();
    }

    /**
     * Each closeLabelInfos flushes that manager's queued index write. The queued opened-list write
     * is then run at once instead of after its delay. Its own synchronized block nests here
     * without deadlock because Java monitors are reentrant.
     */
    public static void fini() {
        sCloudLabels.closeLabelInfos();
        sCloudUserID = null;
        sLocalLabels.closeLabelInfos();

        synchronized (DzApplication.LOCK) {
            if (sAutoSaveOpenedRunnable != null) {
                sAutoSaveOpenedRunnable.run();
                sAutoSaveOpenedRunnable = null;
            }
        }
    }

    /**
     * The user whose folder sCloudLabels currently holds. Callbacks and refreshes compare it with
     * LoginManager.getLoginUserID() to drop work for a user who is no longer logged in.
     */
    protected static String sCloudUserID = null;

    public static String getCloudUserID() {
        synchronized (DzApplication.LOCK) {
            return sCloudUserID;
        }
    }

    /**
     * The ID is recorded before the load starts, so checks made during the load already see the
     * new user. An empty ID goes through loadLabelInfos(null), which clears the cache and returns
     * true only if something had been loaded.
     */
    public static boolean loadCloudLabelInfos(String loginUserID) {
        synchronized (DzApplication.LOCK) {
            sCloudUserID = loginUserID;
        }
        return TextUtils.isEmpty(loginUserID) ?
                sCloudLabels.loadLabelInfos(null)
                : sCloudLabels.loadLabelInfos(FilePathManager.sRemotePath + loginUserID);
    }

    /**
     * Holds the last value returned by getRecentOpened. onLabelDeleted and onLabelChanged compare
     * against it to decide whether listeners need a new WhatLabelOpened.
     */
    protected static String sLastRecentOpened = null;

    /**
     * Returns the full local path of the newest entry whose file still exists. For example, with
     * [a.wdfx (deleted), b.wdfx] it returns sLocalPath + "b.wdfx". Entries for missing files are
     * skipped, not removed.
     */
    public static String getRecentOpened() {
        synchronized (DzApplication.LOCK) {
            for (int i = 0, c = sOpenedLabels.size(); i < c; i++) {
                String fileName = FilePathManager.sLocalPath + sOpenedLabels.get(i).fileName;
                if (DzFile.exists(fileName)) {
                    return sLastRecentOpened = fileName;
                }
            }
            return sLastRecentOpened = null;
        }
    }

    /**
     * The key is built from the short name, so any folder part of the argument is ignored. Returns
     * null when the file was never recorded as opened.
     */
    public static String getOpenedTime(String fileName) {
        fileName = DzString.toKey(DzFile.getFileName(fileName));
        synchronized (DzApplication.LOCK) {
            return sOpenedInfos.containsKey(fileName) ? sOpenedInfos.get(fileName).openTime : null;
        }
    }

    /**
     * The file is read and parsed outside the lock, and a parse failure only prints the stack
     * trace and leaves both structures empty. If the file lists the same name twice, the list
     * keeps both entries while the map points at the later one.
     */
    protected static void loadOpenedLabels() {
        List<OpenedInfo> openedLabels = null;
        String data = DzFile.loadString(GlobalManager.sPrivatePath + fnOpened);
        if (!TextUtils.isEmpty(data)) {
            try {
                openedLabels = JSON.parseArray(data, OpenedInfo.class);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        synchronized (DzApplication.LOCK) {
            sOpenedLabels.clear();
            sOpenedInfos.clear();
            if (openedLabels != null) {
                sOpenedLabels.addAll(openedLabels);
                for (OpenedInfo openedInfo : sOpenedLabels) {
                    sOpenedInfos.put(DzString.toKey(openedInfo.fileName), openedInfo);
                }
            }
        }

        // Sent after the lock is released, so listeners get the recent path without the lock held.
        sLocalLabels.piLabelChanged.sendBroadcast(WhatLabelOpened, getRecentOpened());
    }

    /**
     * Batches writes. The first call posts a runnable for 100 ms later, and calls made before it
     * runs find the field set and add nothing. The runnable clears the field under the lock before
     * taking its snapshot, so a change made after the snapshot queues a new write.
     */
    protected static void saveOpenedLabels() {
        synchronized (DzApplication.LOCK) {
            if (sAutoSaveOpenedRunnable == null) {
                sAutoSaveOpenedRunnable = new Runnable() {
                    @Override
                    public void run() {
                        String data;
                        synchronized (DzApplication.LOCK) {
                            sAutoSaveOpenedRunnable = null;
                            // The false argument asks fastjson for compact, not pretty-printed,
                            // output. The file is written after the lock is released.
                            data = JSON.toJSONString(sOpenedLabels, false);
                        }
                        DzFile.saveString(GlobalManager.sPrivatePath + fnOpened, data);
                    }
                };
                DzHandler.getMainHandler().postDelayed(sAutoSaveOpenedRunnable, 100);
            }
        }
    }

    /**
     * Moves the file to the front of the recent list. Opening a while the list is [b, a] gives [a,
     * b] with a fresh open time. If the name is already first, ignoring case, nothing changes and
     * nothing is saved, but the broadcast is still sent.
     */
    public static void onLabelOpened(String fileName) {
        fileName = DzFile.getFileName(fileName);
        if (TextUtils.isEmpty(fileName)) return;

        String key = DzString.toKey(fileName);
        synchronized (DzApplication.LOCK) {
            if (sOpenedLabels.isEmpty() || !DzString.equalsIgnoreCase(sOpenedLabels.get(0).fileName, fileName)) {
                if (sOpenedInfos.containsKey(key)) {
                    sOpenedLabels.remove(sOpenedInfos.get(key));
                    sOpenedInfos.remove(key);
                }

                OpenedInfo oi = new OpenedInfo();
                oi.fileName = fileName;
                oi.openTime = DzTime.getShownNowTime();
                sOpenedLabels.add(0, oi);
                sOpenedInfos.put(key, oi);
                saveOpenedLabels();
            }
        }

        sLocalLabels.piLabelChanged.sendBroadcast(WhatLabelOpened, getRecentOpened());
    }

    /**
     * Blocks until neither manager is still loading.
     */
    public static void waitAllReady() {
        sLocalLabels.waitReady();
        sCloudLabels.waitReady();
    }

    /**
     * Each subfolder of sRemotePath is treated as one cloud user's folder. File.listFiles returns
     * null when the path is not a readable folder, and that gives an empty list.
     */
    public static List<String> listCloudUserIDs() {
        List<String> items = new ArrayList<>();
        File[] files = new File(FilePathManager.sRemotePath).listFiles();
        if (files != null && files.length > 0) {
            for (File f : files) {
                if (f.isDirectory()) {
                    items.add(f.getName());
                }
            }
        }
        return items;
    }

    /**
     * First checks the loaded cloud cache. If the template is listed there, the factory and user
     * IDs come from the current login, without checking that the file exists. Otherwise it scans
     * every user folder for templateID + ".wdfx" and asks LoginManager for that user's details. It
     * returns false for empty input, when nothing is found, and on any exception.
     */
    public static boolean getCloudTemplateInfo(String templateID, Print.TemplateInfo info) {
        if (TextUtils.isEmpty(templateID) || info == null) return false;

        sCloudLabels.waitReady();
        synchronized (DzApplication.LOCK) {
            String key = DzString.toKey(templateID + ".wdfx");
            if (sCloudLabels.mMapLabels.containsKey(key)) {
                LoginManager.LoginStatus loginStatus = LoginManager.getLoginStatus();
                if (loginStatus != null && loginStatus.loginResult != null) {
                    info.factoryID = loginStatus.loginResult.factoryID;
                    info.userID = loginStatus.loginResult.userID;
                    return true;
                }
            }
        }

        try {
            for (String userID : listCloudUserIDs()) {
                String pathName = DzFile.getSafePath(FilePathManager.sRemotePath + userID);
                if (DzFile.exists(pathName + templateID + ".wdfx") &&
                    LoginManager.getCloudTemplateInfo(userID, info))
                {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 0 means nothing is loaded or the cache was closed, 1 means a load is running, and 2 means
     * loaded. It is volatile so threads polling in waitReady see the worker's final write. isReady
     * treats 0 as ready, so a closed manager never blocks its callers.
     */
    protected volatile int mInitStage = 0;
    /**
     * Empty when nothing is loaded. saveLabelInfos then skips writing, and loadLabelInfos(null)
     * uses it to tell whether there is anything to close.
     */
    protected String mBasePath = "";
    protected LabelInfos mLabelInfos = new LabelInfos();
    /**
     * Maps the DzString.toKey of each short file name to the same LabelInfo object held in
     * mLabelInfos.items. Every add, remove or merge updates both.
     */
    protected Map<String, LabelInfo> mMapLabels = new HashMap<>();

    public final ProcessIntent piLabelChanged = new ProcessIntent();

    /**
     * The stage is set to 1 before the worker starts, so a caller's next waitReady blocks until
     * the new data is published. The method returns true once the worker is started, not when
     * loading succeeds.
     */
    public boolean loadLabelInfos(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            synchronized (DzApplication.LOCK) {
                if (TextUtils.isEmpty(mBasePath)) { // 未载入过
                    return false;
                }
            }

            closeLabelInfos();
            piLabelChanged.sendBroadcast(WhatLabelList);
            return true;
        }

        final String basePath = DzFile.getSafePath(filePath);
        DzFile.ensureDirExist(basePath);
        mInitStage = 1;
        new WorkThread() {
            @Override
            public void loop() {
                String data = DzFile.loadString(basePath + fnLabels);
                // Both a null parse result and a null item list fall back to empty, so a missing
                // or unreadable index starts an empty cache.
                LabelInfos labelInfos = LabelInfos.parse(data, LabelInfos.class);
                if (labelInfos == null) {
                    labelInfos = new LabelInfos();
                }
                if (labelInfos.items == null) {
                    labelInfos.items = new DzArrayList<>();
                }

                // For example, a stored "1.2" against "1.3" makes every entry with an existing
                // file be read again from disk, whatever its saved size and time.
                boolean refreshAll = DzString.compareTo(labelInfos.fileVersion, FileVersion) < 0;
                boolean modified = false;
                Map<String, LabelInfo> mapLabels = new HashMap<>();
                // The loop walks backwards, so remove(i) never shifts entries that have not been
                // visited yet. When a file name appears twice, the entry at the higher index is
                // kept and the earlier one is dropped.
                for (int i = labelInfos.items.size() - 1; i >= 0; i--) {
                    LabelInfo li = labelInfos.items.get(i);
                    if (li == null || TextUtils.isEmpty(li.fileName) || mapLabels.containsKey(DzString.toKey(li.fileName))) {
                        labelInfos.items.remove(i);
                        modified = true;
                        continue;
                    }

                    // An entry with no labelVersion never came from the server, so it is dropped.
                    // A server entry is kept as a placeholder waiting to be downloaded, with
                    // labelVersionL cleared so refreshCloudLabelsContent sees it as outdated.
                    // Placeholders skip the orientation and gap defaults below.
                    File file = new File(basePath + li.fileName);
                    if (!file.exists()) {
                        // 文件不存在：没有版本号则删除该项，否则清除本地版本号
                        if (TextUtils.isEmpty(li.labelVersion)) {
                            labelInfos.items.remove(i);
                            modified = true;
                            continue;
                        } else if (!TextUtils.isEmpty(li.labelVersionL)) {
                            li.labelVersionL = null;
                            modified = true;
                        }
                        li.manager = LabelsManager.this;
                        mapLabels.put(DzString.toKey(li.fileName), li);
                        continue;
                    }

                    // Saved size and modification time act as a change check. An entry is read
                    // again only when one of them differs or refreshAll is set. A file that
                    // LabelControl cannot read is dropped from the index but left on disk.
                    if (refreshAll || li.lastModified != file.lastModified() || li.fileSize != file.length()) {
                        if (loadLabelInfo(li, file)) {
                            modified = true;
                        } else {
                            labelInfos.items.remove(i);
                            modified = true;
                            continue;
                        }
                    }

                    // Older entries may lack these fields, and filling them in marks the index for
                    // saving.
                    if (li.orientation == null) {
                        li.orientation = DzBitmap.Direction.Normal;
                        modified = true;
                    }
                    if (li.gapType == null) {
                        li.gapType = LabelControl.GapType.Gap;
                        modified = true;
                    }
                    li.manager = LabelsManager.this;
                    mapLabels.put(DzString.toKey(li.fileName), li);
                }

                // The cloud folder is filled only from the server list, so only other instances
                // take in .wdfx files that the index does not mention.
                if (LabelsManager.this != sCloudLabels) {
                    List<String> files = DzFile.listFiles(basePath, "*.wdfx");
                    if (files != null) {
                        for (String file : files) {
                            String key = DzString.toKey(file);
                            if (!mapLabels.containsKey(key)) {
                                File f = new File(basePath + file);
                                LabelInfo li = new LabelInfo(LabelsManager.this);
                                if (loadLabelInfo(li, f)) {
                                    labelInfos.items.add(li);
                                    mapLabels.put(DzString.toKey(li.fileName), li);
                                    modified = true;
                                }
                            }
                        }
                    }
                }

                // The items are copied into a new DzArrayList before sorting. onLabelAdded and
                // onLabelChanged cast mLabelInfos.items to DzArrayList for sortAdd, and the parsed
                // list type is not guaranteed to be one.
                DzArrayList<LabelInfo> items = new DzArrayList<>();
                items.addAll(labelInfos.items);
                items.sort(LabelInfoComparator);

                labelInfos.items = items;

                // Stamping the current format makes the next load skip the refreshAll pass.
                if (!DzString.equals(labelInfos.fileVersion, FileVersion)) {
                    labelInfos.fileVersion = FileVersion;
                    modified = true;
                }

                // Path, list, map and stage are published in one locked step, so code that waited
                // for readiness never sees a mix of old and new state.
                synchronized (DzApplication.LOCK) {
                    mBasePath = basePath;
                    mLabelInfos = labelInfos;
                    mMapLabels = mapLabels;
                    mInitStage = 2;
                }

                piLabelChanged.sendBroadcast(WhatLabelList);
                // Saving only when something changed avoids rewriting an unchanged index on every
                // start.
                if (modified) {
                    saveLabelInfos();
                }

                // After a cloud load, a refresh is posted to the main thread so it is compared
                // with the server version. It passes false, so no user message is shown unless
                // there is real work.
                if (LabelsManager.this == sCloudLabels) {
                    DzHandler.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            refreshCloudLabelsList(false);
                        }
                    });
                }
            }
        }.start(4);
        return true;
    }

    /**
     * Any queued index write is run first, while mBasePath and mLabelInfos still hold this
     * folder's data. Run after the reset, it would find an empty path and write nothing.
     */
    public void closeLabelInfos() {
        synchronized (DzApplication.LOCK) {
            if (mAutoSaveRunnable != null) {
                mAutoSaveRunnable.run();
                mAutoSaveRunnable = null;
            }

            mInitStage = 0;
            mBasePath = "";
            mLabelInfos = new LabelInfos();
            // The map is cleared in place while the info object is replaced. Code still holding
            // the old items list keeps a usable list, but the old map is emptied.
            mMapLabels.clear();
        }
    }

    public boolean isReady() {
        return mInitStage != 1;
    }

    /**
     * Polls every 50 ms while a load runs. If the sleep throws, for example on interrupt, the wait
     * ends early and the caller continues without loaded data.
     */
    public void waitReady() {
        while (!isReady()) {
            try {
                Thread.sleep(50);
            } catch (Throwable e) {
                break;
            }
        }
    }

    /**
     * Returns the manager's own list object, not a copy. Adds and deletes change it in place, and
     * reloads and merges replace it.
     */
    public List<LabelInfo> getLabels() {
        waitReady();
        synchronized (DzApplication.LOCK) {
            return mLabelInfos == null ? null : mLabelInfos.items;
        }
    }

    public LabelInfos getLabelInfos() {
        waitReady();
        synchronized (DzApplication.LOCK) {
            return mLabelInfos;
        }
    }

    /**
     * Builds the full path by joining the base folder and the short name. After closeLabelInfos
     * the base is empty, so only the short name is returned.
     */
    protected String getFileName(LabelInfo labelInfo) {
        if (labelInfo == null || labelInfo.fileName == null) return null;

        waitReady();
        synchronized (DzApplication.LOCK) {
            return mBasePath + labelInfo.fileName;
        }
    }

    /**
     * Tries prefix + 1, prefix + 2 and so on, returning the first name no label uses, ignoring
     * case. With prefix + "1" and prefix + "2" taken, it returns prefix + "3". It always ends,
     * since the label list is finite.
     */
    public String getFirstUnusedName() {
        waitReady();
        String prefix = DzResource.getString(R.string.DzLabelEditor_default_label_prefix);
        int index = 1;
        for (; ; index++) {
            String labelName = prefix + index;
            if (!isLabelNameUsed(labelName)) {
                return labelName;
            }
        }
    }

    /**
     * An empty name counts as used, so it is never offered as available.
     */
    public boolean isLabelNameUsed(String labelName) {
        if (TextUtils.isEmpty(labelName)) return true;

        LabelInfos labelInfos = getLabelInfos();
        synchronized (DzApplication.LOCK) {
            for (LabelInfo labelInfo : labelInfos.items) {
                if (DzString.equalsIgnoreCase(labelName, labelInfo.labelName)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * An empty data file name counts as unused. Matching ignores case, like the label name check.
     */
    public boolean isDataFileUsed(String dataFile) {
        if (TextUtils.isEmpty(dataFile)) return false;

        LabelInfos labelInfos = getLabelInfos();
        synchronized (DzApplication.LOCK) {
            for (LabelInfo labelInfo : labelInfos.items) {
                if (DzString.equalsIgnoreCase(dataFile, labelInfo.dataFile)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * The update is skipped without a result, with loginType 0 or without a factory ID. If the
     * logged-in user differs from the cached cloud user, the cloud cache is reloaded, and that
     * load posts its own refresh. Otherwise the list is refreshed directly. Every path returns
     * false.
     */
    public boolean onLoginChanged(Login.LoginResult loginResult) {
        if (loginResult == null || loginResult.loginType == 0
                || TextUtils.isEmpty(loginResult.factoryID)) {
            return false;
        }

        waitReady();

        String loginUserID = LoginManager.getLoginUserID();
        synchronized (DzApplication.LOCK) {
            if (!DzString.equalsIgnoreCase(sCloudUserID, loginUserID)) {
                loadCloudLabelInfos(loginUserID);
            } else {
                refreshCloudLabelsList(false);
            }
        }
        return false;
    }

    /**
     * At most one list request is open at a time, because a new one cancels the old. Listeners
     * compare their own request with this field to ignore answers from a replaced request.
     */
    protected static Request<String> sCloudListRequest = null;
    /**
     * Tracks one batch of template downloads for one user across several refresh calls. It is null
     * when no batch is open, and onFinished sets it back to null when the last request ends.
     */
    protected static CloudTemplateRequests sCloudTemplateRequests = null;

    /**
     * The counters split templates that have no content yet from those with outdated content, both
     * queued and refreshed. mapRequests holds the open request per template key. mapShownErrors
     * lists status codes already shown in this batch.
     */
    protected static class CloudTemplateRequests {
        int newTemplateCount = 0;
        int newRefreshedCount = 0;
        int updateTemplateCount = 0;
        int updateRefreshedCount = 0;

        final Map<String, Request<String>> mapRequests = new HashMap<>();
        final Map<String, Object> mapShownErrors = new HashMap<>();
        final String loginUserID;

        CloudTemplateRequests(String loginUserID) {
            this.loginUserID = loginUserID;
        }

        int getTemplateCount() {
            return newTemplateCount + updateTemplateCount;
        }

        int getRefreshedCount() {
            return newRefreshedCount + updateRefreshedCount;
        }

        void putRequest(String templateID, Request<String> request) {
            String key = DzString.toKey(templateID);
            if (!TextUtils.isEmpty(key)) {
                synchronized (DzApplication.LOCK) {
                    mapRequests.put(key, request);
                }
            }
        }

        Request<String> getRequest(String templateID) {
            synchronized (DzApplication.LOCK) {
                return mapRequests.get(DzString.toKey(templateID));
            }
        }

        boolean contains(String templateID) {
            return getRequest(templateID) != null;
        }

        /**
         * A callback counts only if a batch exists, the batch belongs to the user logged in now,
         * and the stored request for that template is the same object. A cancelled or replaced
         * request therefore fails the check.
         */
        static boolean isValid(String templateID, Request<String> request) {
            synchronized (DzApplication.LOCK) {
                return sCloudTemplateRequests != null
                    && DzString.equalsIgnoreCase(sCloudTemplateRequests.loginUserID, LoginManager.getLoginUserID())
                    && sCloudTemplateRequests.getRequest(templateID) == request;
            }
        }

        /**
         * Removes the template's request. It returns false if the template was not tracked or
         * other requests are still open. After the last one it shows a summary and clears the
         * batch: 12 of 12 refreshed gives the end message with 12, while 10 of 12 gives the
         * partial message with 10 and 2. With no batch at all it returns true.
         */
        static boolean onFinished(String templateID, boolean success) {
            synchronized (DzApplication.LOCK) {
                if (sCloudTemplateRequests != null) {
                    String key = DzString.toKey(templateID);
                    if (!sCloudTemplateRequests.mapRequests.containsKey(key)) {
                        return false;
                    }
                    sCloudTemplateRequests.mapRequests.remove(key);
                    int refreshedCount = sCloudTemplateRequests.getRefreshedCount();
                    int templateCount = sCloudTemplateRequests.getTemplateCount();
                    if (sCloudTemplateRequests.mapRequests.isEmpty()) {
                        if (refreshedCount >= templateCount) {
                            DzToast.show(DzResource.getString(R.string.msg_label_sync_end, refreshedCount));
                        } else {
                            DzToast.show(DzResource.getString(R.string.msg_label_sync_end2, refreshedCount, templateCount - refreshedCount));
                        }
                        sCloudTemplateRequests = null;
                    } else {
                        // Progress is shown after successful downloads when the refreshed count
                        // reaches a multiple of 5, for example the 5th and 10th.
                        if (success && sCloudTemplateRequests.getRefreshedCount() % 5 == 0) {
                            DzToast.show(DzResource.getString(R.string.msg_label_sync_ongoing, refreshedCount, templateCount - refreshedCount));
                        }
                        return false;
                    }
                }
                return true;
            }
        }
    }

    /**
     * Works only while the logged-in user is the cached cloud user. The template list is fetched
     * when showMessage is set, when the login's templateVersion differs from the cached version,
     * which is then stored, or when the cached version differs from versionL, the version last
     * fully synced. Otherwise content is refreshed directly from the cached list.
     */
    public void refreshCloudLabelsList(boolean showMessage) {
        String loginUserID = LoginManager.getLoginUserID();
        if (TextUtils.isEmpty(loginUserID)) return;

        waitReady();
        synchronized (DzApplication.LOCK) {
            if (!DzString.equalsIgnoreCase(sCloudUserID, loginUserID))
                return;

            boolean newList = showMessage;
            String lastVersion = LoginManager.getLoginResult().templateVersion;
            if (!DzString.equalsIgnoreCase(mLabelInfos.version, lastVersion)) {
                mLabelInfos.version = lastVersion;
                saveLabelInfos();
                newList = true;
            } else if (!DzString.equalsIgnoreCase(mLabelInfos.version, mLabelInfos.versionL)) {
                newList = true;
            }
            if (newList) {
                if (sCloudListRequest != null) {
                    sCloudListRequest.cancel();
                    sCloudListRequest = null;
                }
                Map<String, String> params = new HashMap<>();
                params.put("loginID", LoginManager.getLoginID());
                // ApiResult.request may return null, which the showMessage check below handles.
                // Each callback first checks it still belongs to the current request and the same
                // user.
                sCloudListRequest = ApiResult.request(
                    LoginManager.sCloudURL + "/api/version/template",
                    params,
                    RequestMethod.GET,
                    Template.TemplateInfos.class,
                    new ApiResult.Listener<Template.TemplateInfos>() {
                        @Override
                        public void onSucceed(Template.TemplateInfos result) {
                            if (sCloudListRequest == mRequest) {
                                sCloudListRequest = null;
                                if (DzString.equalsIgnoreCase(loginUserID, LoginManager.getLoginUserID())) {
                                    super.onSucceed(result);
                                    // onNewCloudList returns how many templates it queued. 0, with
                                    // a message requested, tells the user there was nothing to
                                    // refresh.
                                    if (onNewCloudList(loginUserID, result) == 0 && showMessage) {
                                        DzToast.show(R.string.msg_label_refresh_none);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailed(ApiResult result) {
                            if (sCloudListRequest == mRequest) {
                                sCloudListRequest = null;
                                if (DzString.equalsIgnoreCase(loginUserID, LoginManager.getLoginUserID())) {
                                    super.onFailed(result);
                                }
                            }
                        }
                    });
                if (sCloudListRequest != null && showMessage) {
                    DzToast.show(R.string.msg_label_refresh_now);
                }
            } else {
                refreshCloudLabelsContent();
            }
        }
    }

    /**
     * Merges the server list into the cloud cache. Matching entries are updated, new placeholders
     * are added with fileSize 0, and entries missing from the server are removed together with
     * their files. Then content refresh starts. It returns -1 when the user is empty or no longer
     * logged in, otherwise the count from refreshCloudLabelsContent.
     */
    protected int onNewCloudList(String loginUserID, Template.TemplateInfos result) {
        if (TextUtils.isEmpty(loginUserID)) return -1;

        boolean changed = false;
        synchronized (DzApplication.LOCK) {
            if (!DzString.equalsIgnoreCase(loginUserID, LoginManager.getLoginUserID())) {
                return -1;
            }
            if (DzString.equalsIgnoreCase(sCloudUserID, loginUserID)) {
                if (!DzString.equalsIgnoreCase(result.version, mLabelInfos.version)) {
                    mLabelInfos.version = result.version;
                    changed = true;
                }
                Map<String, Object> mapTemplates = new HashMap<>();
                if (result.items != null) {
                    for (Template.TemplateInfo info : result.items) {
                        // isInBasePath keeps only IDs that resolve to a file directly inside the
                        // cloud folder, so an ID with folder parts is skipped.
                        if (info == null || TextUtils.isEmpty(info.templateID)
                                || !isInBasePath(mBasePath, info.templateID + ".wdfx")) {
                            continue;
                        }
                        String key = DzString.toKey(info.templateID + ".wdfx");
                        // Used as a set of keys the server still lists. Anything else in the cache
                        // is deleted below.
                        mapTemplates.put(key, null);

                        if (mMapLabels.containsKey(key)) {
                            LabelInfo labelInfo = mMapLabels.get(key);
                            // Compares flag, state, name, template ID and version. Any difference
                            // copies the server's flag, state, ID and version onto the existing
                            // entry.
                            if (labelInfo.compareTo(info) != Base.CResult.Equal) {
                                changed = true;
                                labelInfo.template = info.templateID;
                                labelInfo.labelFlag = info.templateFlag;
                                labelInfo.labelState = info.templateState;
                                labelInfo.labelVersion = info.templateVersion;
                            }
                        } else {
                            changed = true;
                            LabelInfo li = new LabelInfo(this);
                            li.template = info.templateID;
                            li.fileName = info.templateID + ".wdfx";
                            li.labelName = DzFile.compFileName(info.templateName, null, "");
                            li.labelFlag = info.templateFlag;
                            li.labelState = info.templateState;
                            li.labelVersion = info.templateVersion;

                            mLabelInfos.items.add(li);
                            mMapLabels.put(key, li);
                        }
                    }
                }

                // Entries are gathered first and removed in a second loop, because the first loop
                // iterates mLabelInfos.items and cannot remove from it while doing so.
                Map<String, LabelInfo> deleteds = new HashMap<>();
                for (LabelInfo li : mLabelInfos.items) {
                    String key = DzString.toKey(li.fileName);
                    if (!mapTemplates.containsKey(key)) {
                        deleteds.put(key, li);
                    }
                }
                for (LabelInfo li : deleteds.values()) {
                    changed = true;
                    mLabelInfos.items.remove(li);
                    mMapLabels.remove(DzString.toKey(li.fileName));
                    // A stored name that would resolve outside the folder loses only its cache
                    // entry, and its files are not touched.
                    if (isInBasePath(mBasePath, li.fileName)) {
                        // Deletes the template's own files: "<base>.wdfx" and the
                        // "<base>.<n>.<ext>" files stored beside it.
                        DzFile.deleteFiles(mBasePath, DzFile.fileNameWithoutExt(li.fileName) + ".*");
                    }
                }

                // The list is sorted again only after a change, because added entries were
                // appended at the end.
                if (changed) {
                    DzArrayList<LabelInfo> items = new DzArrayList<>();
                    items.addAll(mLabelInfos.items);
                    items.sort(LabelInfoComparator);
                    mLabelInfos.items = items;
                }
            }
        }

        // The broadcast and save run after the lock is released. Content refresh runs even when
        // nothing changed, so outdated entries are still picked up.
        if (changed) {
            piLabelChanged.sendBroadcast(WhatLabelList);
            saveLabelInfos();
        }

        return refreshCloudLabelsContent();
    }

    /**
     * Queues one download per entry not already in flight. fileSize <= 0 counts as new content,
     * and labelVersion differing from labelVersionL counts as an update. With A (size 0), B (v2
     * against v1) and C (v3 against v3) it queues A and B and returns 2. It returns -1 when there
     * is no user or another user is cached.
     */
    public int refreshCloudLabelsContent() {
        waitReady();
        String loginUserID = LoginManager.getLoginUserID();
        if (TextUtils.isEmpty(loginUserID)) return -1;

        synchronized (DzApplication.LOCK) {
            if (!DzString.equalsIgnoreCase(sCloudUserID, loginUserID))
                return -1;

            // A batch left from another user has all its requests cancelled and is replaced. A
            // batch for the same user is kept, so its counters add up across calls.
            if (sCloudTemplateRequests != null && !DzString.equalsIgnoreCase(sCloudUserID, sCloudTemplateRequests.loginUserID)) {
                for (Request<String> request : sCloudTemplateRequests.mapRequests.values()) {
                    request.cancel();
                }
                sCloudTemplateRequests = null;
            }
            if (sCloudTemplateRequests == null) {
                sCloudTemplateRequests = new CloudTemplateRequests(sCloudUserID);
            }

            List<String> refreshTemplates = new ArrayList<>();
            for (LabelInfo labelInfo : mLabelInfos.items) {
                String templateID = DzFile.fileNameWithoutExt(labelInfo.fileName);
                if (sCloudTemplateRequests.contains(templateID)) continue;

                if (labelInfo.fileSize <= 0) {
                    ++sCloudTemplateRequests.newTemplateCount;
                    refreshTemplates.add(templateID);
                } else if (!TextUtils.equals(labelInfo.labelVersion, labelInfo.labelVersionL)) {
                    ++sCloudTemplateRequests.updateTemplateCount;
                    refreshTemplates.add(templateID);
                }
            }

            if (refreshTemplates.isEmpty()) return 0;

            DzToast.show(DzResource.getString(R.string.msg_label_sync_begin, refreshTemplates.size()));
            // versionL is cleared while a batch runs, so if the batch is cut short the next list
            // refresh sees version and versionL differ and fetches again. onNewCloudLabel restores
            // versionL once every entry is complete.
            if (DzString.equalsIgnoreCase(mLabelInfos.version, mLabelInfos.versionL)) {
                mLabelInfos.versionL = "";
                saveLabelInfos();
            }
            for (final String templateID : refreshTemplates) {
                Map<String, String> params = new HashMap<>();
                params.put("loginID", LoginManager.getLoginID());
                params.put("templateID", templateID);
                Request<String> request = ApiResult.request(
                    LoginManager.sCloudURL + "/api/template",
                    params,
                    RequestMethod.GET,
                    Template.TemplateResult.class,
                    new ApiResult.Listener<Template.TemplateResult>() {
                        @Override
                        public void onSucceed(final Template.TemplateResult result) {
                            // A reply for a different template ID only ends this request as
                            // failed. A matching reply is handled on a worker thread, because
                            // writing and loading the file are disk work.
                            if (DzString.equalsIgnoreCase(templateID, result.templateID)) {
                                if (CloudTemplateRequests.isValid(templateID, mRequest)) {
                                    super.onSucceed(result);
                                    new WorkThread() {
                                        @Override
                                        public void loop() {
                                            boolean success = onNewCloudLabel(mRequest, result);
                                            CloudTemplateRequests.onFinished(templateID, success);
                                        }
                                    }.start(4);
                                }
                            } else {
                                CloudTemplateRequests.onFinished(templateID, false);
                            }
                        }

                        @Override
                        public void onFailed(ApiResult result) {
                            synchronized (DzApplication.LOCK) {
                                if (CloudTemplateRequests.isValid(templateID, mRequest)) {
                                    // The batch is captured before onFinished, because finishing
                                    // the last request sets the static field to null. Status codes
                                    // of 90 and above are shown once per code per batch, and lower
                                    // codes every time.
                                    CloudTemplateRequests requests = sCloudTemplateRequests;
                                    CloudTemplateRequests.onFinished(templateID, false);
                                    if (result.statusCode >= 90) {
                                        String key = Integer.toString(result.statusCode);
                                        if (!requests.mapShownErrors.containsKey(key)) {
                                            requests.mapShownErrors.put(key, null);
                                            super.onFailed(result);
                                        }
                                    } else {
                                        super.onFailed(result);
                                    }
                                }
                            }
                        }
                    });
                // Only requests that were created are tracked. The queued counters were already
                // raised for every template in the list.
                if (request != null) {
                    sCloudTemplateRequests.putRequest(templateID, request);
                }
            }
            return refreshTemplates.size();
        }
    }

    /**
     * Validity is checked under the lock, the content is written and loaded through LabelControl
     * outside it, then validity is checked again, since the batch may have changed during the disk
     * work. A file LabelControl cannot load or save is deleted and counts as a failure.
     */
    protected boolean onNewCloudLabel(Request<String> request, Template.TemplateResult result) {
        String fileName;
        synchronized (DzApplication.LOCK) {
            if (!CloudTemplateRequests.isValid(result.templateID, request)) return false;
            if (TextUtils.isEmpty(result.templateID)
                    || !isInBasePath(mBasePath, result.templateID + ".wdfx")) return false;

            fileName = mBasePath + result.templateID + ".wdfx";
        }
        DzFile.saveString(fileName, result.templateContent);
        LabelControl lc = LabelControl.load(fileName, new EnvironmentManager(false));
        if (lc == null || !lc.save()) {
            DzFile.delete(fileName);
            return false;
        }

        synchronized (DzApplication.LOCK) {
            if (!CloudTemplateRequests.isValid(result.templateID, request)) return false;

            // The key is taken from the file just written, so it matches the cache entry built
            // from templateID + ".wdfx".
            String key = DzString.toKey(DzFile.getFileName(fileName));
            if (mMapLabels.containsKey(key)) {
                LabelInfo li = mMapLabels.get(key);
                li.labelVersion = result.templateVersion;
                li.labelVersionL = result.templateVersion;

                // This tests fileSize before onLabelChanged reads the new file size, so the old
                // value decides whether this counted as new content or an update.
                if (li.fileSize <= 0) {
                    ++sCloudTemplateRequests.newRefreshedCount;
                } else {
                    ++sCloudTemplateRequests.updateRefreshedCount;
                }

                onLabelChanged(lc);

                // 全部处理完成之后处理
                if (sCloudTemplateRequests.getRefreshedCount() >= sCloudTemplateRequests.getTemplateCount()) {
                    boolean allOK = true;
                    for (LabelInfo labelInfo : mLabelInfos.items) {
                        if (labelInfo.fileSize <= 0 || !TextUtils.equals(labelInfo.labelVersion, labelInfo.labelVersionL)) {
                            allOK = false;
                            break;
                        }
                    }
                    if (allOK) {
                        mLabelInfos.versionL = mLabelInfos.version;
                    }
                }

                saveLabelInfos();
                return true;
            }
            return false;
        }
    }

    /**
     * loadLabelInfo always succeeds for a LabelControl, so the entry is always inserted. The
     * caller must make sure the key is not already cached.
     */
    protected void onLabelAdded(LabelControl labelControl) {
        waitReady();
        LabelInfo labelInfo = new LabelInfo(this);
        if (loadLabelInfo(labelInfo, labelControl)) {
            onLabelAdded(labelInfo);
        }
    }

    /**
     * A missing file, or one LabelControl cannot read, is ignored.
     */
    protected void onLabelAdded(String labelFile) {
        if (!DzFile.exists(labelFile)) return;
        waitReady();
        LabelInfo labelInfo = new LabelInfo(this);
        if (loadLabelInfo(labelInfo, labelFile)) {
            onLabelAdded(labelInfo);
        }
    }

    /**
     * Updates the existing entry in place, so the list and the map keep the same object, or
     * inserts a new one. The old name is saved before reloading so onLabelChanged can tell whether
     * the sort position moved. labelControl must not be null.
     */
    public LabelInfo onLabelChanged(LabelControl labelControl) {
        LabelInfo labelInfo = null;
        String key = DzString.toKey(DzFile.getFileName(labelControl.getFileName()));
        if (!TextUtils.isEmpty(key)) {
            waitReady();
            synchronized (DzApplication.LOCK) {
                if (mMapLabels.containsKey(key)) {
                    labelInfo = mMapLabels.get(key);
                    String labelName = labelInfo.labelName;
                    if (loadLabelInfo(labelInfo, labelControl)) {
                        onLabelChanged(labelName, labelInfo);
                    } else {
                        labelInfo = null;
                    }
                } else {
                    labelInfo = new LabelInfo(this);
                    if (loadLabelInfo(labelInfo, labelControl)) {
                        onLabelAdded(labelInfo);
                    } else {
                        labelInfo = null;
                    }
                }
            }
        }
        return labelInfo;
    }

    /**
     * An existing entry whose file cannot be read is left as it was, and null is returned. An
     * unknown file that cannot be read is not added.
     */
    public LabelInfo onLabelChanged(String labelFile) {
        LabelInfo labelInfo = null;
        String key = DzString.toKey(DzFile.getFileName(labelFile));
        if (!TextUtils.isEmpty(key)) {
            waitReady();
            synchronized (DzApplication.LOCK) {
                if (mMapLabels.containsKey(key)) {
                    labelInfo = mMapLabels.get(key);
                    String labelName = labelInfo.labelName;
                    if (loadLabelInfo(labelInfo, labelFile)) {
                        onLabelChanged(labelName, labelInfo);
                    } else {
                        labelInfo = null;
                    }
                } else {
                    labelInfo = new LabelInfo(this);
                    if (loadLabelInfo(labelInfo, labelFile)) {
                        onLabelAdded(labelInfo);
                    } else {
                        labelInfo = null;
                    }
                }
            }
        }
        return labelInfo;
    }

    /**
     * Deletes the label file together with its own files ("<base>.<n>.<ext>"). The cache and
     * recent list are updated only if at least one file was deleted.
     */
    public int deleteLabel(String fileName) {
        // For "/x/abc.wdfx" this deletes the files in "/x" that match "abc.*".
        int count = DzFile.deleteFiles(DzFile.getFilePath(fileName), DzFile.fileNameWithoutExt(fileName) + ".*");
        if (count > 0) {
            onLabelDeleted(fileName);
        }
        return count;
    }

    /**
     * Removes the cache entry and broadcasts it when present. For the local manager, the recent
     * entry is removed whether or not the cache held the label, and WhatLabelOpened is sent only
     * when the effective recent file changes.
     */
    public LabelInfo onLabelDeleted(String labelFile) {
        LabelInfo labelInfo = null;
        String key = DzString.toKey(DzFile.getFileName(labelFile));
        if (!TextUtils.isEmpty(key)) {
            waitReady();
            synchronized (DzApplication.LOCK) {
                if (mMapLabels.containsKey(key)) {
                    labelInfo = mMapLabels.get(key);
                    mLabelInfos.items.remove(labelInfo);
                    mMapLabels.remove(key);
                    piLabelChanged.sendBroadcast(WhatLabelDeleted, labelInfo);
                }
            }

            // 如果是我们本地的标签，那么要删除对应的最近打开
            if (this == sLocalLabels) {
                synchronized (DzApplication.LOCK) {
                    if (sOpenedInfos.containsKey(key)) {
                        sOpenedLabels.remove(sOpenedInfos.get(key));
                        sOpenedInfos.remove(key);
                        saveOpenedLabels();
                    }
                }
                String oldLast = sLastRecentOpened;
                String newLast = getRecentOpened();
                if (!DzString.equalsIgnoreCase(oldLast, newLast)) {
                    sLocalLabels.piLabelChanged.sendBroadcast(WhatLabelOpened, newLast);
                }
            }
        }
        return labelInfo;
    }

    /**
     * The caller must make sure the key is not already present, since no duplicate check is made.
     * The cast holds because loads and merges always store a DzArrayList.
     */
    protected void onLabelAdded(LabelInfo labelInfo) {
        synchronized (DzApplication.LOCK) {
            String key = DzString.toKey(labelInfo.fileName);
            DzArrayList<LabelInfo> items = (DzArrayList<LabelInfo>) mLabelInfos.items;
            items.sortAdd(labelInfo, LabelInfoComparator);
            mMapLabels.put(key, labelInfo);
            piLabelChanged.sendBroadcast(WhatLabelAdded, labelInfo);
        }
    }

    /**
     * The label is moved only when its name changed, ignoring case, because the comparator sorts
     * by name. If it is the cached recent file, WhatLabelOpened is sent again so listeners showing
     * the recent label pick up the change. Callers hold the lock, and the nested locking works
     * because monitors are reentrant.
     */
    protected void onLabelChanged(String oldName, LabelInfo labelInfo) {
        if (!DzString.equalsIgnoreCase(oldName, labelInfo.labelName)) {
            DzArrayList<LabelInfo> items = (DzArrayList<LabelInfo>) mLabelInfos.items;
            items.remove(labelInfo);
            items.sortAdd(labelInfo, LabelInfoComparator);
        }
        piLabelChanged.sendBroadcast(WhatLabelUpdated, labelInfo);
        saveLabelInfos();

        if (DzString.equalsIgnoreCase(sLastRecentOpened, labelInfo.getFileName())) {
            sLocalLabels.piLabelChanged.sendBroadcast(WhatLabelOpened, getRecentOpened());
        }
    }

    /**
     * True only when the canonical file's parent equals the canonical base. With base "/c/u/",
     * "t1.wdfx" gives true, while "../t1.wdfx" and "sub/t1.wdfx" give false. A null base is
     * treated as the empty path, and an IOException gives false.
     */
    private static boolean isInBasePath(String basePath, String fileName) {
        if (fileName == null) return false;
        try {
            File base = new File(basePath == null ? "" : basePath).getCanonicalFile();
            File file = new File((basePath == null ? "" : basePath) + fileName).getCanonicalFile();
            return base.equals(file.getParentFile());
        } catch (IOException e) {
            return false;
        }
    }

    protected static boolean loadLabelInfo(LabelInfo labelInfo, String fileName) {
        File file = new File(fileName);
        return file.exists() && loadLabelInfo(labelInfo, file);
    }

    /**
     * Fills the display fields plus the file's size and modification time, the values later used
     * for change checks. The server fields (template, flag, state, versions) are left alone, so
     * reading a cloud file again keeps them. Returns false, changing nothing, when no summary can
     * be read.
     */
    protected static boolean loadLabelInfo(LabelInfo labelInfo, File file) {
        LabelControl.SimpleInfo si = LabelControl.loadSimpleInfo(file.getPath());
        if (si == null) return false;

        labelInfo.fileName = DzFile.getFileName(si.fileName);
        labelInfo.labelName = si.labelName;
        labelInfo.labelWidth = si.labelWidth;
        labelInfo.labelHeight = si.labelHeight;
        labelInfo.orientation = si.orientation;
        labelInfo.gapType = si.gapType;
        labelInfo.dataFile = si.dataFile;
        labelInfo.lastModified = file.lastModified();
        labelInfo.fileSize = file.length();
        return true;
    }

    /**
     * Always returns true. Size and time are read from the file at the control's path, so they
     * reflect the last save. With no file there, java.io.File returns 0 for both, and
     * refreshCloudLabelsContent then treats the entry as not yet downloaded.
     */
    protected static boolean loadLabelInfo(LabelInfo labelInfo, LabelControl labelControl) {
        LabelControl.SimpleInfo si = new LabelControl.SimpleInfo(labelControl);
        labelInfo.fileName = DzFile.getFileName(si.fileName);
        labelInfo.labelName = si.labelName;
        labelInfo.labelWidth = si.labelWidth;
        labelInfo.labelHeight = si.labelHeight;
        labelInfo.orientation = si.orientation;
        labelInfo.gapType = si.gapType;
        labelInfo.dataFile = si.dataFile;
        File file = new File(labelControl.getFileName());
        labelInfo.lastModified = file.lastModified();
        labelInfo.fileSize = file.length();
        return true;
    }

    // 自动保存部分
    protected Runnable mAutoSaveRunnable;

    /**
     * Batches writes the same way as saveOpenedLabels. The runnable waits for any load to finish,
     * takes the index text under the lock, and writes it outside the lock. Nothing is written when
     * the base path is empty.
     */
    protected void saveLabelInfos() {
        synchronized (DzApplication.LOCK) {
            if (mAutoSaveRunnable == null) {
                mAutoSaveRunnable = new Runnable() {
                    @Override
                    public void run() {
                        waitReady();
                        String basePath;
                        String data;
                        synchronized (DzApplication.LOCK) {
                            mAutoSaveRunnable = null;
                            basePath = mBasePath;
                            data = mLabelInfos.toString();
                        }
                        if (!TextUtils.isEmpty(basePath)) {
                            DzFile.saveString(basePath + fnLabels, data);
                        }
                    }
                };
                DzHandler.getMainHandler().postDelayed(mAutoSaveRunnable, 100);
            }
        }
    }

    /**
     * fileVersion marks the index format. In the cloud cache the inherited version holds the
     * server's list version, and versionL holds the version at which every template was last fully
     * downloaded.
     */
    public static class LabelInfos extends ApiResult.VersionItems<LabelInfo> {
        @JSONField
        public String fileVersion; // 本文件的版本号
    }

    public static class LabelInfo extends Base.CBase {
        @JSONField
        public String fileName; // 简短的文件名
        @JSONField
        public String labelName; // 标签名称
        @JSONField
        public float labelWidth; // 标签宽度
        @JSONField
        public float labelHeight; // 标签高度
        @JSONField
        public DzBitmap.Direction orientation; // 标签方向
        @JSONField
        public LabelControl.GapType gapType; // 标签间隔类型
        @JSONField
        public String dataFile; // 关联的数据文件简短文件名
        @JSONField
        public long lastModified; // 文件最后修改时间
        @JSONField
        public long fileSize; // 文件大小

        @JSONField
        public String template; // 模板ID
        @JSONField
        public int labelFlag; // 标签标志
        @JSONField
        public int labelState; // 标签状态
        /**
         * labelVersion is the server's version of the template, and labelVersionL is the version
         * of the content now on disk. When they differ, the entry counts as outdated.
         */
        @JSONField
        public String labelVersion;
        @JSONField
        public String labelVersionL;

        /**
         * Not saved to the index. loadLabelInfos sets it again on every kept entry, and
         * getFileName, delete, isLocal and isCloud all depend on it.
         */
        @JSONField(serialize = false)
        protected LabelsManager manager;

        @JSONField(serialize = false)
        public LabelsManager getManager() {
            return manager;
        }

        /**
         * Leaves manager null until loadLabelInfos assigns it.
         */
        public LabelInfo() {
        }

        public LabelInfo(LabelsManager manager) {
            this.manager = manager;
        }

        @JSONField(serialize = false)
        public String getFileName() {
            return manager == null ? null : manager.getFileName(this);
        }

        @JSONField(serialize = false)
        public boolean isLocal() {
            return manager == sLocalLabels;
        }

        @JSONField(serialize = false)
        public boolean isCloud() {
            return manager == sCloudLabels;
        }

        /**
         * Assumes manager is set, since it is dereferenced directly.
         */
        public int delete() {
            return manager.deleteLabel(getFileName());
        }

        /**
         * Against another LabelInfo, content is compared through the compact JSON text, which
         * includes the versions, and the version separately. Against a TemplateInfo, flag, state,
         * name and ID form the content part. onNewCloudList only checks whether the combined
         * result is Equal.
         */
        @Override
        public Base.CResult compareTo(Base.CBase other) {
            if (other instanceof LabelInfo) {
                String labelJson1 = toString(false);
                String labelJson2 = other.toString(false);
                return Base.CBase.union(
                    TextUtils.equals(labelJson1, labelJson2) ? Base.CResult.Equal : Base.CResult.ContentChanged,
                    TextUtils.equals(labelVersion, ((LabelInfo) other).labelVersion) ? Base.CResult.Equal : Base.CResult.VersionChanged
                );
            } else if (other instanceof Template.TemplateInfo) {
                Template.TemplateInfo t = (Template.TemplateInfo) other;
                return Base.CBase.union(
                    labelFlag == t.templateFlag
                        && labelState == t.templateState
                        && TextUtils.equals(labelName, t.templateName)
                        && TextUtils.equals(template, t.templateID)
                        ? Base.CResult.Equal : Base.CResult.ContentChanged,
                    TextUtils.equals(labelVersion, t.templateVersion) ? Base.CResult.Equal : Base.CResult.VersionChanged
                );
            } else {
                return Base.CResult.BothChanged;
            }
        }
    }

    /**
     * Records a short file name and the display-form time it was last opened, as produced by
     * DzTime.getShownNowTime.
     */
    protected static class OpenedInfo {
        @JSONField
        public String fileName;
        @JSONField
        public String openTime;
    }
}
