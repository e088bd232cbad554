/*
 * Decides the label and background of an app's download button and starts downloads, and shares
 * task-state constants, intent actions and extra keys with other download code. getDownloadText
 * and getDownBtnBackgroundId run the same checks in the same order. They first ask
 * ApkInfo.checkInstallApps for the install state, then look for an APK named after the URL's file
 * part in the welbedex folder on external storage. downloadClick copies a GameInfo into a
 * DownloadInfo, asks for confirmation when not on WiFi, and hands off to startDownload, which
 * queues a task with ServiceManager only when the DownloadDao has no record for the app.
 */
package com.welbedex.center.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import com.welbedex.center.db.DownloadDao;
import com.welbedex.center.net.util.CheckNetWorkUtil;
import com.welbedex.center.service.ServiceManager;
import com.welbedex.center.vo.DownloadInfo;
import com.welbedex.center.vo.GameInfo;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 下载辅助类
 */
public class DownloadUtil {
    /**
     * These are the values kept in downloadMap and returned by getDownloadStatus, which adds -1
     * for an app with no entry.
     */
    public static final int TASK_STATE_NO_BEGIN = 0;
    public static final int TASK_STATE_PAUSE = 1;
    public static final int TASK_STATE_DOWNLOADING = 2;
    public static final int TASK_STATE_COMPLETE = 3;
    public static final int TASK_STATE_WAITING = 4;
    public static final int TASK_STATE_FAIL = 5;

    // 应用列表
    public static final String TASK_TAG_APP_ID = "appId";
    public static final String TASK_TAG_APP_ICON = "appIcon";
    public static final String TASK_TAG_APP_NAME = "appName";
    public static final String TASK_TAG_APP_DOWNLOAD_URL = "downloadUrl";
    public static final String TASK_TAG_APP_PACKAGE_NAME = "packageName";
    public static final String TASK_TAG_APP_VERSION_NAME = "appVersionName";
    public static final String TASK_TAG_APP_VERSION_CODE = "appVersionCode";
    public static final String TASK_TAG_APP_DOWNLOAD_NUM = "appDownloadNum";
    public static final String TASK_TAG_APP_SIZE = "appSize";
    public static final String TASK_TAG_DOWNLOAD_STATE = "downloadState";

    // 如果缓存中的值为空，为属于未开始下载
    public static final Map<Integer, Integer> downloadMap = new HashMap<Integer, Integer>();
    public static final Map<Integer, DownloadInfo> downloadInfoMap = new HashMap<Integer, DownloadInfo>();

    /**
     * startDownload broadcasts ADD_NOTIFICATION_ACTION with TASK_TAG_APP_ID, TASK_TAG_APP_NAME and
     * TASK_TAG_APP_DOWNLOAD_URL as extra keys.
     */
    public static final String SERVICE_ACTION = "com.welbedex.downloader.service.DownloadService";
    public static final String RECEIVER_ACTION = "com.welbedex.downloader.receiver";
    public static final String ADD_NOTIFICATION_ACTION = "com.welbedex.add.notification";
    public static final String NEW_TASK_ACTION = "com.welbedex.newtask";

    // 下载状态更新
    public static final String DOWNLOAD_STATE_UPDATE_ACTION = "com.welbedex.download";
    // 下载页红点更新
    public static final String DOWNLOAD_UPDATE_RED_DOT_ACTION = "com.welbedex.download.dot";

    /**
     * 获取下载按钮文字
     *
     * @return
     */
    public static String getDownloadText(Context context, GameInfo data) {
        String btnDownloadTxt = context.getString(ResourcesUtil.getStringId(context, "welbedex_btn_download"));
        int installState = ApkInfo.checkInstallApps(context, data.getPackageName(), (int) data.getVersionCode());

        // States 2 and 3 both give the open label and skip the file check, so the button shows
        // open rather than install even when the APK is still on storage.
        if (installState == 2 || installState == 3) {
            // 打开
            btnDownloadTxt = context.getString(ResourcesUtil.getStringId(context, "welbedex_btn_open"));
            return btnDownloadTxt;
        }

        boolean isExistsFile = isExistsFile(data.getAppDownloadUrl());
        if (isExistsFile) {
            btnDownloadTxt = context.getString(ResourcesUtil.getStringId(context, "welbedex_btn_install"));
        } else {
            btnDownloadTxt = context.getString(ResourcesUtil.getStringId(context, "welbedex_btn_download"));
        }
        return btnDownloadTxt;
    }



    /**
     * 获得下载状态
     * @param appId
     * @return
     */
    public static int getDownloadStatus(int appId) {
        // -1 means no known state and is returned when downloadMap is empty or has no entry for
        // appId; otherwise the stored value is unboxed and returned.
        int res = -1;
        if (null != downloadMap && downloadMap.size() > 0) {
            Integer temp = downloadMap.get(appId);

            if (null != temp) {
                res = temp;
            }
        }
        return res;
    }


    /**
     * Follows the same steps as getDownloadText but returns a drawable id: the open background for
     * states 2 or 3, the install background when the APK file exists, and the download background
     * otherwise.
     */
    public static int getDownBtnBackgroundId(Context context,GameInfo data) {
        int bgSelector = ResourcesUtil.getDrawableId(context, "welbedex_download_bg");
        int installState = ApkInfo.checkInstallApps(context, data.getPackageName(), (int) data.getVersionCode());

        if (installState == 2 || installState == 3) {
            // 打开
            bgSelector = ResourcesUtil.getDrawableId(context, "welbedex_open_bg");
            return bgSelector;
        }

        boolean isExistsFile = isExistsFile(data.getAppDownloadUrl());
        if (isExistsFile) {
            bgSelector = ResourcesUtil.getDrawableId(context, "welbedex_install_bg");
        } else {
            bgSelector = ResourcesUtil.getDrawableId(context, "welbedex_download_bg");
        }
        return bgSelector;
    }

    /**
     * 不同的下载状态执行不同的操作
     */
    public static void downloadClick(final Context context, final DownloadDao dao, final GameInfo mGameInfo) {
        // Returns without logging, queuing or saving anything when either argument is null.
        if (dao == null || mGameInfo == null) {
            return;
        }

        final DownloadInfo downloadInfo = new DownloadInfo();
        downloadInfo.setAppId(mGameInfo.getAppId());
        downloadInfo.setDownloadUrl(mGameInfo.getAppDownloadUrl());
        downloadInfo.setAppName(mGameInfo.getAppName());
        downloadInfo.setIconUrl(mGameInfo.getAppIcon());
        downloadInfo.setVersionCode(mGameInfo.getVersionCode());
        downloadInfo.setVersionName(mGameInfo.getVersionName());
        downloadInfo.setPackageName(mGameInfo.getPackageName());
        String url = downloadInfo.getDownloadUrl();
        String[] downloadlastestUrlArrays = downloadInfo.getDownloadUrl().split("\\?");
        if (downloadlastestUrlArrays.length >= 2) {
            url = downloadlastestUrlArrays[0];
        }
        LogUtil.d("点击下载按钮", "==================url = " + url);
        LogUtil.d(DownloadUtil.TASK_TAG_APP_ID, String.valueOf(mGameInfo.getAppId()));
        LogUtil.d(DownloadUtil.TASK_TAG_APP_ICON, downloadInfo.getIconUrl());
        LogUtil.d(DownloadUtil.TASK_TAG_APP_NAME, downloadInfo.getAppName());
        LogUtil.d(DownloadUtil.TASK_TAG_APP_DOWNLOAD_URL, url);
        LogUtil.d(DownloadUtil.TASK_TAG_APP_PACKAGE_NAME,downloadInfo.getPackageName());
        LogUtil.d(DownloadUtil.TASK_TAG_APP_SIZE, String.valueOf(downloadInfo.getTotalSize()));

        // On any network other than WiFi, the dialog is shown first and only its confirm button
        // queues and saves the download.
        int netState = CheckNetWorkUtil.getNetType(context);

        // 1 为 WiFi
        if (netState != 1) {
            // Only the positive button calls startDownload; any other button leaves nothing queued
            // or saved.
            DialogUtil.show3GDownloadDialog(context, null, CheckNetWorkUtil.getNetType(context), new DialogUtil.OnAlertSelectId() {
                @Override
                public void onClick(int whichButton, Object Param) {
                    if (whichButton == DialogInterface.BUTTON_POSITIVE) {
                        startDownload(context, dao, mGameInfo, downloadInfo);
                    }
                }
            });
        } else {
            startDownload(context, dao, mGameInfo, downloadInfo);
        }

    }

    private static void startDownload(Context context, DownloadDao dao, GameInfo mGameInfo, DownloadInfo downloadInfo) {
        // The existence check must run before dao.save. In the other order, every new app would
        // already exist, so no task would be queued and no notification broadcast sent.
        boolean exist = dao.exist(mGameInfo.getAppId());

        if (!exist) {  //下载中不再发广播
            // 添加下载任务
            ServiceManager.getInstance(context).addTask(downloadInfo.getAppId(), downloadInfo.getDownloadUrl());
            Intent notiIntent = new Intent(DownloadUtil.ADD_NOTIFICATION_ACTION);
            notiIntent.putExtra(DownloadUtil.TASK_TAG_APP_ID, mGameInfo.getAppId());
            notiIntent.putExtra(DownloadUtil.TASK_TAG_APP_NAME, mGameInfo.getAppName());
            notiIntent.putExtra(DownloadUtil.TASK_TAG_APP_DOWNLOAD_URL, mGameInfo.getAppDownloadUrl());
            context.sendBroadcast(notiIntent);
        }
        // Runs whether or not a record already existed, so a repeated click saves the app's info
        // again without adding a second service task.
        dao.save(downloadInfo);
    }

    public static boolean isExistsFile(String url) {
        try {
            URL u = new URL(url);

            String name = new File(u.getFile()).getName();
            String apkPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/welbedex/" + name;
            File file = new File(apkPath);

            if (!file.exists()) {
                return false;
            }
            return true;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return false;
    }
}
