/*
 * Abstract base for these screens. onCreate builds the shared image options, a DownloadDao, the
 * ServiceManager instance, the notification builder and a DownloadStateUpdateReceiver registered
 * for two download actions. Subclasses use mDownloadDao and the other fields only after
 * super.onCreate. The notification helpers show one download progress notification per app id, and
 * tapping it opens the package installer for a finished APK or the download center otherwise.
 * startHttpRequest queues POST requests on a shared thread pool and records them, so onDestroy can
 * abort them before it unregisters the receiver.
 */
package com.welbedex.center.activity;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.view.Window;
import android.widget.RemoteViews;

import com.welbedex.center.R;
import com.welbedex.center.db.DownloadDao;
import com.welbedex.center.net.AsyncHttpPost;
import com.welbedex.center.net.BaseRequest;
import com.welbedex.center.net.DefaultThreadPool;
import com.welbedex.center.net.ThreadCallBack;
import com.welbedex.center.net.util.CheckNetWorkUtil;
import com.welbedex.center.net.util.RequestParameter;
import com.welbedex.center.receiver.DownloadStateUpdateReceiver;
import com.welbedex.center.service.ServiceManager;
import com.welbedex.center.util.DownloadUtil;
import com.welbedex.center.util.WelbedexImageOptionsUtil;
import com.welbedex.center.util.LogUtil;
import com.welbedex.center.util.NetworkUtils;
import com.welbedex.center.util.ResourcesUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class WelbeDexBaseActivity extends Activity implements
        ThreadCallBack {

    private static final long serialVersionUID = 1L;
    public Handler mHandler = new Handler();
    protected DisplayImageOptions mImageOptions;
    protected DisplayImageOptions mBigImageOptions;
    public NotificationCompat.Builder mBuilder;
    public NotificationManager mNotificationManager;
    List<BaseRequest> requestList = null;
    public DownloadDao mDownloadDao;
    public ServiceManager mServiceManager;
    public DownloadStateUpdateReceiver mReceiver;

    /**
     * Each subclass implements this to handle download state intents: the download center
     * refreshes its list and the gallery does nothing.
     */
    public abstract void updateDownloadStatus(Intent intent);
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Created first so startHttpRequest and cancelRequest never see a null list.
        requestList = new ArrayList<BaseRequest>();
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before any content view is set. Subclasses call
        // setContentView only after super.onCreate returns, which keeps that order.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initImageOptions();
        mDownloadDao = new DownloadDao(this);
        // The singleton gets the application context, not this activity.
        mServiceManager = ServiceManager.getInstance(getApplicationContext());
        registerDownloadReceiver();
        initService();
        initNotify();
    }

    protected void initImageOptions() {
        mImageOptions = WelbedexImageOptionsUtil
                .getGameCenterOptions(ResourcesUtil.getDrawableId(this,
                        "welbedex_default_img"));
        mBigImageOptions = WelbedexImageOptionsUtil
                .getGameCenterOptions(ResourcesUtil.getDrawableId(this,
                        "welbedex_default_img"));
    }
    
    /**
     * 初始化服务通知
     */
	private void initService(){
		// 获取状态通知栏管理
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		
	}
	
	/**
	 * Works only after onCreate has run initService. The id matches the (int)appId that
	 * showCustomProgressNotify posts under.
	 */
	public void clearNotify(int notifyId){
		mNotificationManager.cancel(notifyId);
	}
	
	public void clearAllNotify(){
		mNotificationManager.cancelAll();
	}
	
	/**
	 * 初始化
	 */
	public void initNotify(){
		
		mBuilder = new NotificationCompat.Builder(this);
		// One builder is shared by every notification from this activity. The empty default intent
		// here is replaced on each showCustomProgressNotify call. setAutoCancel(true), set once a
		// download finishes, is never reset, so it stays on for later notifications from this
		// builder.
		mBuilder.setWhen(System.currentTimeMillis())
				.setContentIntent(getDefaultIntent(0))
				.setPriority(Notification.PRIORITY_DEFAULT)
				.setOngoing(false)
				.setSmallIcon(R.drawable.welbedex_icon_default);
	}
	
	/**
	 * 自定义展示
	 * @param progress
	 * @param appId
	 * @param downloadUrl
	 * @param appName
	 */
	public void showCustomProgressNotify(int progress,long appId,String downloadUrl,String appName){
		RemoteViews mRemoteViews = new RemoteViews(getPackageName(), ResourcesUtil.getLayoutId(this, "welbedex_notification_item"));
		// 指定个性化视图中的必要内容显示
		mRemoteViews.setImageViewResource(
				ResourcesUtil.getViewID(this, "iv_image"), ResourcesUtil.getDrawableId(this, "welbedex_icon_default")); // 通过setImageViewResource()方法来指定要显示的图标
		mRemoteViews.setTextViewText(
				ResourcesUtil.getViewID(this, "tv_name"), appName); // 通过setTextViewText()方法来指定要显示的信息
		// At 100 or more the bar is full and the state reads the install text. For example, 42
		// shows "42%" with the bar at 42 of 100.
		if(progress >=100){
			mRemoteViews.setProgressBar(ResourcesUtil.getViewID(this, "pb_progress"),
					100, 100, false); // 通过setProgressBar()方法来指定要显示的ProgressBar
			
			mRemoteViews.setTextViewText(
					ResourcesUtil.getViewID(this, "tv_state"), getString(ResourcesUtil.getStringId(this, "welbedex_download_comeplete_install"))); // 通过setTextViewText()方法来指定要显示的信息
			mBuilder.setContentIntent(getPendingIntent(true,downloadUrl));
			mBuilder.setAutoCancel(true);
		}else{
			mRemoteViews.setTextViewText(
					ResourcesUtil.getViewID(this, "tv_state"), progress+ "%"); // 通过setTextViewText()方法来指定要显示的信息
			mRemoteViews.setProgressBar(ResourcesUtil.getViewID(this, "pb_progress"),
					100, progress, false); // 通过setProgressBar()方法来指定要显示的ProgressBar
			mBuilder.setContentIntent(getPendingIntent(false,downloadUrl));
		}
		

		Notification notification = mBuilder.build();
		// The custom layout is assigned after build(), so it replaces the content view the builder
		// produced.
		notification.contentView = mRemoteViews;
		// Using appId as the id means repeated calls for one app update the same notification
		// instead of stacking. The cast keeps only the low 32 bits of the long.
		mNotificationManager.notify((int)appId, notification); // 发出通知
		
	}
	
	
	public PendingIntent getPendingIntent(boolean isDownloadFinish,String downloadUrl){
		Intent intent = null;
		if(isDownloadFinish){
			intent = new Intent(Intent.ACTION_VIEW); 	
			// The APK is expected under external storage in "welbedex/", named from the last part of
			// the download URL.
			String fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/welbedex/" +
					NetworkUtils.getFileNameFromUrl(downloadUrl); 
			intent.setDataAndType(Uri.fromFile(new File(fileName)), "application/vnd.android.package-archive"); 
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The installer is targeted by explicit package and class name instead of letting the
			// system resolve ACTION_VIEW.
			intent.setClassName("com.android.packageinstaller", "com.android.packageinstaller.PackageInstallerActivity");
		}else{
			intent = new Intent();
			intent.setClass(this, CxDownLoadCenterActivity.class);
		}
		return PendingIntent.getActivity(
				this,
				0,
				intent,
				0);
	}
	
	/**
	 * 默认
	 * @param flags
	 * @return
	 */
	public PendingIntent getDefaultIntent(int flags) {
		return PendingIntent.getActivity(this, 1,
				new Intent(), flags);
	}

    /**
     * 注册下载广播
     */
    protected void registerDownloadReceiver(){
    	mReceiver = new DownloadStateUpdateReceiver(this);
    	IntentFilter filter = new IntentFilter();
    	filter.addAction(DownloadUtil.RECEIVER_ACTION);
    	filter.addAction(DownloadUtil.ADD_NOTIFICATION_ACTION);
    	registerReceiver(mReceiver, filter);
    }
    /**
     * 解除下载广播
     */
    protected void unRegisterDownLoadReceiver(){
    	unregisterReceiver(mReceiver);
    }

    /**
     * 返回
     */
    public void goBack() {
        this.finish();
        this.overridePendingTransition(ResourcesUtil.getAnimId(this,
                "welbedex_activity_left_in"),
                ResourcesUtil.getAnimId(this, "welbedex_activity_right_out"));
    }

    /**
     * Empty ThreadCallBack defaults, so subclasses override only the variant they need.
     */
    @Override
    public void onCallbackFromThread(String resultJson) {

    };

    @Override
    public void onCallbackFromThread(String resultJson, int resultCode) {

    }

    /**
     * 发起http请求
     * 
     * @param url
     * @param parameter
     *            请求参数
     * @param connectTimeout
     *            连接超时时长
     * @param readTimeout
     *            读超时时长
     * @param resultCode
     */
    public void startHttpRequest(String url, List<RequestParameter> parameter,
            int connectTimeout, int readTimeout, int resultCode) {
        // With no network the request is dropped quietly: nothing is queued or tracked, and no
        // callback is made from here.
        if (!CheckNetWorkUtil.checkNetWork(this)) {
            return;
        }

        // parameter must not be null. Each name=value pair is logged before sending.
        for (int i = 0; i < parameter.size(); i++) {
            RequestParameter requestParameter = parameter.get(i);
            LogUtil.d("requestParameter", requestParameter.getName() + "="
                    + requestParameter.getValue());
        }

        BaseRequest httpRequest = new AsyncHttpPost(this, url, parameter, connectTimeout,
                readTimeout, resultCode);

        DefaultThreadPool.getInstance().execute(httpRequest);
        // Recorded after it is queued so that cancelRequest can abort it later.
        requestList.add(httpRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver registered in onCreate is unregistered here, so subclasses that override
        // onDestroy must call super, as CxDownLoadCenterActivity does.
        cancelRequest();
        unRegisterDownLoadReceiver();
    }

    /**
     * 取消请求
     */
    public void cancelRequest() {
        // 取消请求
        if (null != requestList && requestList.size() > 0) {
            for (BaseRequest request : requestList) {
                // Requests with no underlying request object are skipped. An
                // UnsupportedOperationException from abort is swallowed so the loop moves on.
                if (null != request.getRequest()) {
                    try {
                        request.getRequest().abort();
                        requestList.remove(request.getRequest());
                    } catch (UnsupportedOperationException e) {
                    }
                }
            }
        }
    }

    /**
     * Valid JSON returns its "error" field, which is empty when absent because optString is used.
     * For example, {"error":"timeout"} gives "timeout". Text that is not JSON falls through to the
     * localized "no data" string.
     */
    public String parseError(String resultJson) {
    	JSONObject retObj;
		try {
			retObj = new JSONObject(resultJson);
			if (null != retObj) {
				return retObj.optString("error");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return getString(ResourcesUtil.getStringId(this, "welbedex_no_data"));
	}

}
