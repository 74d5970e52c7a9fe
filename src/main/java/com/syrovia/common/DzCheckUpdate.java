/*
 * Checks a remote server for a newer build of the app, downloads the apk and hands it to the
 * system installer. The check overloads settle on a context and an apk name, checkUpdate fetches a
 * JSON version file and parses it into VersionInfo, and a higher remote versionCode leads to an
 * offer dialog, then showDownloadDialog and startDownload, then installApk. remoteRequest marks
 * the one request in flight: each cancel button sets it to null, and every network callback
 * returns at once when it is null. updateDialog is reused from stage to stage, and in automatic
 * mode it stays null until a new version is found, which keeps the earlier stages silent.
 */
package com.syrovia.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.syrovia.net.DzNetUtil;
import com.syrovia.net.RequestUtil;
import com.syrovia.view.DzAlertDialog;
import com.syrovia.view.DzResource;
import com.syrovia.view.DzWindow;
import com.syrovia.view.R;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.IBasicRequest;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.download.DownloadListener;
import com.yanzhenjie.nohttp.download.DownloadRequest;
import com.yanzhenjie.nohttp.rest.CacheMode;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;

import java.io.File;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版本检测更新帮助类。
 */

public class DzCheckUpdate {
    public static final DzLog Log = DzLog.getLog("DzCheckUpdate");

    /**
     * Public and mutable, and both the version file URL and the apk URL are built from it, so
     * changing it moves both together.
     */
    public static String URL_HEAD = DzResource.getString(R.string.dzview_check_update_url);
    private static final String URL_TAIL = "_V.html";
    private static final String APK_EXT = ".apk";

    /** appName apk包的文件名，不带扩展名 */
    private String appName;
    /** 是否主动版本检测 */
    private boolean isManual;
    /**
     * The dialog of the current stage: the "checking" dialog, then the offer dialog, then the
     * progress dialog; null means no dialog in automatic mode.
     */
    private AlertDialog updateDialog;
    /**
     * Set in showDownloadDialog and written by the download callbacks to show progress.
     */
    private DzAlertDialog.ProgressInfo progressInfo;

    /**
     * Set from the parsed response in onSucceed; it is read later for the version name in the
     * offer message and in the download title.
     */
    private VersionInfo newVersion;

    /**
     * Request currently in flight, or null once it has finished, failed or been cancelled;
     * callbacks that find it null drop their result.
     */
    private IBasicRequest remoteRequest;

    /**
     * 检查是否有更新，从当前窗口获取 Context。
     */

    public void check() {
        // Automatic check: passes isManual false, so nothing is shown unless a newer version is
        // found.
        check(null, false);
    }

    /**
     * 检查是否有更新。
     * @param context 上下文
     */

    public void check(Context context) {
        // A caller that passes a context is treated as a manual check, with dialogs and toasts.
        check(context, true);

    }

    /**
     * 检查是否有更新
     * @param context 上下文
     * @param isManual 是否手动检测
     */

    public void check(Context context, boolean isManual) {
        // Context fallback order is the given one, then the active activity, then the application
        // context; if all three are null the call does nothing.
        if (context == null)
            context = DzWindow.getActiveActivity();
        if (context == null)
            context = DzApplication.getContext();
        if (context != null) {
            // 从资源ID：R.string.dzview_update_apk_name 获取apk包的文件名
            String appName = context.getResources().getString(R.string.dzview_update_apk_name);
            // An empty resource value falls back to the name DzClass.getSimpleName keeps from the
            // package name.
            if (TextUtils.isEmpty(appName))
                // 否则取包名的简单格式作为apk包的文件名
                appName = DzClass.getSimpleName(context.getPackageName());
            check(context, appName, isManual);
        }
    }

    /**
     * 检查是否有更新。
     * @param context 上下文
     * @param appName 下载的apk文件名
     */

    public void check(Context context, String appName) {
        check(context, appName, true);
    }

    /**
     * 检查是否有更新。
     * @param context 上下文
     * @param appName 下载的apk文件名
     * @param isManual 是否手动检测
     */

    public void check(Context context, String appName, boolean isManual) {
        // Same context fallback as above; with appName "app" the version file URL becomes URL_HEAD
        // + "app_V.html". An empty appName ends the call silently.
        if (context == null)
            context = DzWindow.getActiveActivity();
        if (context == null)
            context = DzApplication.getContext();
        if (context == null || TextUtils.isEmpty(appName))
            return;
        // Without a network only a manual check reports it; an automatic check returns silently.
        if (!DzNetUtil.isNetworkAvailable(context)) {
            // 手动版本检测给出提示
            if (isManual)
                DzToast.show(context, R.string.dzview_msg_not_open_network);
            return;
        }
        // 记录当前检测的apk包的文件名
        this.appName = appName;
        // 记录当前是否手动版本检测
        this.isManual = isManual;
        // 拼出访问远程服务器上的apk版本信息的URL地址
        String checkUrl = URL_HEAD + appName + URL_TAIL;
        // 开始检测版本信息
        checkUpdate(checkUrl, context);
    }

    // 检测apk版本信息
    private void checkUpdate(String checkUrl, final Context context) {
        // A null updateDialog is what the response callbacks read as "automatic mode, show no
        // error or no-update message".
        if (isManual)
            // 手动版本检测显示"正在检测..."窗口
            showCheckUpdateDialog(context);
        else
            // 否则是自动检测不需要显示
            updateDialog = null;
        try {
            // 使用 NoHttp 网络请求远程检测
            final Request<String> request = NoHttp.createStringRequest(checkUrl);
            // Network only, so a cached copy of the version file can never hide a new release.
            request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
            RequestUtil.unifyRequestParams(request, false);
            // A new single-thread queue is made for each check, and the request is added to it
            // with what = 1.
            final RequestQueue requestQueue = NoHttp.newRequestQueue(1);
            // Stored before the request is queued so the cancel button of the checking dialog can
            // reach it.
            remoteRequest = request;
            requestQueue.add(1, request, new OnResponseListener<String>() {
                @Override
                public void onStart(int what) {
                }

                @Override
                public void onSucceed(int i, Response<String> response) {
                    // Null here means the user pressed cancel while the request was running, so
                    // the result is dropped.
                    if (remoteRequest == null)
                        // 已经取消不需要后续处理
                        return;
                    // Cleared before handling, so a late cancel click has nothing left to cancel.
                    remoteRequest = null;
                    // 请求成功，获取到远程的版本信息，该URL返回的Content是一个含versionCode、versionName、description的json格式
                    if (response.responseCode() == 200) {
                        // 解析远程返回的版本信息
                        newVersion = VersionInfo.parseVersion(response.get());
                        // 获取本地的应用版本信息：
                        PackageInfo packInfo = DzApplication.getPackageInfo(context);
                        // 自动检测完全不需要显示界面，手动检测有一个"检测更新"的界面显示
                        if (packInfo != null && newVersion != null && !newVersion.isEmpty()) {
                            // Only versionCode decides: installed 12 and remote 13 shows the
                            // offer; installed 13 and remote 13 or 12 shows "no update", and only
                            // in manual mode.
                            if (packInfo.versionCode < newVersion.versionCode) {
                                // 远程版本大于本地，就表示远程有更新，显示发现新版本
                                showCheckDownloadDialog(context, newVersion);
                            } else if (updateDialog != null) {
                                // 否则不需要更新了
                                setNoUpdateStage(context);
                            }
                        } else {
                            // Reached when parseVersion returned null or the installed package
                            // info is missing; manual mode just closes its dialog.
                            Log.e("Failed to check update for invalid version info!");
                            if (updateDialog != null)
                                updateDialog.dismiss();
                        }
                    } else {
                        // 手动版本检测给出提示
                        if (updateDialog != null) {
                            // A non-200 reply closes the checking dialog and shows the generic
                            // request error, in manual mode only.
                            updateDialog.dismiss();
                            DzToast.show(context, R.string.dzview_msg_error_requesthttp);
                        }
                    }
                }

                @Override
                public void onFailed(int i, Response<String> response) {
                    // Same cancel guard as onSucceed; the field is cleared after the toast so
                    // repeated callbacks do nothing.
                    if (remoteRequest == null)
                        // 已经取消不需要后续处理
                        return;
                    // 手动版本检测给出提示
                    if (updateDialog != null) {
                        updateDialog.dismiss();
                        DzToast.show(context, R.string.dzview_msg_error_requesthttp);
                    }
                    remoteRequest = null;
                }

                @Override
                public void onFinish(int i) {
                }
            });
        } catch (Exception e) {
            // 远程检测出了错误
            Log.e("DzCheckUpdate.checkUpdate() failed for " + e.getMessage());
            // Errors while building or queuing the request are only logged, and a manual checking
            // dialog stays open.
            e.printStackTrace();
        }
    }

    // "正在检测..."窗口的显示，以便于用户可以取消
    private void showCheckUpdateDialog(final Context context) {
        // The listener passed here cancels the pending check and clears remoteRequest, so the
        // response that arrives later is ignored.
        updateDialog = DzAlertDialog.show(context, R.string.dzview_title_check_update, context.getString(R.string.dzview_msg_check_update),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 点击了取消
                        if (remoteRequest != null) {
                            // 真需要取消远程检测
                            remoteRequest.cancel();
                            remoteRequest = null;
                        }
                    }
                });
        DzAlertDialog.setButtonContent(updateDialog, DialogInterface.BUTTON_NEGATIVE,
                context.getString(R.string.dzview_str_cancel_check));
    }

    // 发现新版本的显示窗口，可以取消下载或者立即下载
    private void showCheckDownloadDialog(Context context, VersionInfo newVersion) {
        // The message shows the version name of the newVersion field, which was set in onSucceed
        // just before this call.
        String message = DzResource.getStringT(R.string.dzview_msg_update_info, this.newVersion.versionName);
        // On a connection other than Wi-Fi a warning is added below the version text, separated by
        // a blank line.
        if (!DzNetUtil.isWifi(context))
            // 非WIFI网络提示
            message += "\n\n" + context.getResources().getString(R.string.dzview_msg_no_wifi_info);
        // Manual path: the still-open checking dialog is turned into the offer by swapping its
        // message and negative button.
        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.setMessage(message);
            DzAlertDialog.setButtonContent(updateDialog, DialogInterface.BUTTON_NEGATIVE, R.string.str_cancel, DzAlertDialog.emptyListener);
        } else {
            // Automatic path, or the checking dialog was closed: a new OK/Cancel dialog is built
            // on the active activity when there is one.
            Activity activity = DzWindow.getActiveActivity();
            if (activity != null)
                context = activity;
            updateDialog = DzAlertDialog.showOKCancel(context, R.string.dzview_title_check_update, message, null, null);
            DzAlertDialog.setAutoCommit(updateDialog, DialogInterface.BUTTON_NEGATIVE, 10);
        }
        // Final copy of the context, which may have been replaced by the activity, for use in the
        // listener below.
        final Context fContext = context;
        // The positive button is set last on either dialog so both paths start the download the
        // same way.
        DzAlertDialog.setButtonContent(updateDialog, DialogInterface.BUTTON_POSITIVE, R.string.dzview_str_download_new, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showDownloadDialog(fContext);
            }
        });
    }

    // 准备开始下载更新apk包，显示下载进度，以及取消。
    private void showDownloadDialog(final Context context) {
        // Closes the offer dialog before the progress dialog opens in its place.
        if (updateDialog != null && updateDialog.isShowing())
            updateDialog.dismiss();
        // The cancel listener stops the download and clears remoteRequest, so the download
        // callbacks that follow do nothing.
        progressInfo = DzAlertDialog.showProgressBar(context, DzResource.getString(R.string.dzview_start_download_title, newVersion.versionName),
                context.getString(R.string.dzview_msg_downloading), context.getString(R.string.dzview_str_cancel_download), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 点击了取消
                        if (remoteRequest != null) {
                            // 真需要取消远程下载
                            remoteRequest.cancel();
                            remoteRequest = null;
                        }
                    }
                });
        // Pointing updateDialog at the progress dialog lets the download callbacks dismiss it.
        updateDialog = progressInfo.mDialog;
        // 开始下载新版本apk包
        startDownload(context);
    }

    // 开始下载新版本apk包
    private void startDownload(final Context context) {
        // With appName "app" the apk URL is URL_HEAD + "app.apk", saved under the Downloads folder
        // of external storage; the folder is created first if needed.
        try {
            // 下载
            final String fileUrl = URL_HEAD + appName + APK_EXT;
            String strFolder = Environment.getExternalStorageDirectory().getAbsolutePath();
            strFolder = DzFile.getSafePath(strFolder) + Environment.DIRECTORY_DOWNLOADS;
            DzFile.ensureDirExist(strFolder);
            DownloadRequest request = NoHttp.createDownloadRequest(fileUrl, strFolder, true);
            RequestUtil.unifyRequestParams(request, false);
            // Becomes the in-flight marker used by the cancel button and by every callback below.
            remoteRequest = request;
            NoHttp.getDownloadQueueInstance().add(1, request, new DownloadListener() {
                @Override
                public void onDownloadError(int what, Exception exception) {
                    // On error the progress dialog is closed and the generic request error shown,
                    // unless the download was cancelled.
                    if (remoteRequest == null)
                        // 已经取消不需要后续处理
                        return;
                    // 下载失败给出提示
                    updateDialog.dismiss();
                    DzToast.show(context, R.string.dzview_msg_error_requesthttp);
                    remoteRequest = null;
                }

                @Override
                public void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount) {
                    // Resets the bar when a transfer starts, including a resumed one.
                    if (remoteRequest == null)
                        // 已经取消不需要后续处理
                        return;
                    // 开始下载
                    progressInfo.setProgress(0);
                }

                @Override
                public void onProgress(int what, int progress, long fileCount, long speed) {
                    // progress is passed straight to the bar as the percentage reported by the
                    // download listener.
                    if (remoteRequest == null)
                        // 已经取消不需要后续处理
                        return;
                    // 下载进度显示
                    progressInfo.setProgress(progress);
                }

                @Override
                public void onFinish(int what, String filePath) {
                    if (remoteRequest == null)
                        // 已经取消不需要后续处理
                        return;
                    // Bar to full, dialog closed, then the file goes to installApk; remoteRequest
                    // is cleared only after that call.
                    progressInfo.setProgress(100);
                    updateDialog.dismiss();
                    // 安装下载的apk包
                    installApk(context, filePath);
                    remoteRequest = null;
                }

                @Override
                public void onCancel(int what) {
                }
            });
        } catch (Exception e) {
            Log.e("DzCheckUpdate.startDownload() failed for " + e.getMessage());
            e.printStackTrace();
        }
    }

    // 安装下载的apk包
    private void installApk(Context context, String filePath) {
        // An apk whose package name or signatures differ from the installed app is never handed to
        // the installer; the user sees the same error as for a failed download.
        if (!isSameSignedPackage(context, filePath)) {
            Log.e("Downloaded apk does not match the installed package: " + filePath);
            DzToast.show(context, R.string.dzview_msg_error_requesthttp);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is needed because the context may be the application context rather than an
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A file URI with the apk MIME type makes the system open its package installer on the
        // downloaded file.
        intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    // 检查下载的apk包与当前应用是否为同一包名且签名一致
    private static boolean isSameSignedPackage(Context context, String filePath) {
        try {
            PackageManager pm = context.getPackageManager();
            // Signatures are read from the downloaded archive and from the installed package so
            // the two can be compared.
            PackageInfo archive = pm.getPackageArchiveInfo(filePath, PackageManager.GET_SIGNATURES);
            PackageInfo self = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Any missing package info or signature array, or an archive with no signatures,
            // counts as a mismatch.
            if (archive == null || self == null || archive.signatures == null || self.signatures == null
                    || archive.signatures.length == 0)
                return false;
            // Arrays.equals requires the same number of signatures, equal one by one in the same
            // order.
            return self.packageName.equals(archive.packageName) && Arrays.equals(self.signatures, archive.signatures);
        } catch (Exception e) {
            Log.e("DzCheckUpdate.isSameSignedPackage() failed for " + e.getMessage());
            // Any exception while reading the packages also counts as a mismatch.
            return false;
        }
    }

    // 没有新版本的显示窗口
    private void setNoUpdateStage(Context context) {
        // Only a checking dialog that is still open is changed to "no update"; a closed one is
        // left as it is.
        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.setMessage(context.getString(R.string.dzview_msg_no_update));
            DzAlertDialog.setButtonContent(updateDialog, DialogInterface.BUTTON_NEGATIVE, R.string.str_close, DzAlertDialog.emptyListener);
            DzAlertDialog.setAutoCommit(updateDialog, DialogInterface.BUTTON_NEGATIVE, 5);
        }
    }

    /**
     * apk版本信息。
     */
    public static class VersionInfo {
        /**
         * JSON keys expected in the version file, e.g.
         * {"versionCode":13,"versionName":"1.3","description":"..."}.
         */
        private static final String VERSION_CODE = "versionCode";
        private static final String VERSION_NAME = "versionName";
        private static final String DESCREPTION = "description";

        public int versionCode;
        public String versionName;
        public String description;

        /**
         * 判断版本信息是否为空，即是否为无效的。
         * @return 如果版本信息为空则返回true，否则返回false。
         */
        public boolean isEmpty() {
            // A versionCode of 0 or an empty versionName marks the info as unusable, and a missing
            // key leaves exactly these defaults.
            return versionCode == 0 || TextUtils.isEmpty(versionName);
        }

        // 解析远程服务器返回的版本信息，用json格式解析
        public static VersionInfo parseVersion(String strVersion) {
            try {
                // Keys that are absent keep their defaults, so isEmpty below rejects a file
                // without versionCode or versionName.
                JSONObject jsonObject = new JSONObject(strVersion);
                VersionInfo versionInfo = new VersionInfo();
                if (jsonObject.has(VERSION_CODE))
                    versionInfo.versionCode = jsonObject.getInt(VERSION_CODE);
                if (jsonObject.has(VERSION_NAME))
                    versionInfo.versionName = jsonObject.getString(VERSION_NAME);
                if (jsonObject.has(DESCREPTION))
                    versionInfo.description = jsonObject.getString(DESCREPTION);
                // Returns null for empty info and for text that is not valid JSON or has a
                // non-integer versionCode; description is optional.
                if (!versionInfo.isEmpty())
                    return versionInfo;
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e("Error to Parse the JsonString : " + strVersion);
            }
            return null;
        }
    }
}
