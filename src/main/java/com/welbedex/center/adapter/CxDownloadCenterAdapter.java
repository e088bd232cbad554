/*
 * Lists download records in a ListView, one row per DownloadInfo, with each row's state and
 * progress read from DownloadDao by app id rather than from the record itself. The action button's
 * label encodes that state: setData writes it and btnClick reads it back to decide whether to
 * continue, pause, install or open, using ServiceManager for task control. A delete mode swaps the
 * button for a delete icon that removes the task, its database row and its notification.
 * updateSingleItem rebinds one visible row in place and needs setListView called first.
 */
package com.welbedex.center.adapter;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welbedex.center.R;
import com.welbedex.center.db.DownloadDao;
import com.welbedex.center.net.util.CheckNetWorkUtil;
import com.welbedex.center.service.ServiceManager;
import com.welbedex.center.util.ApkInfo;
import com.welbedex.center.util.CommonUtils;
import com.welbedex.center.util.DownloadUtil;
import com.welbedex.center.util.WelbedexImageOptionsUtil;
import com.welbedex.center.util.ResourcesUtil;
import com.welbedex.center.vo.DownloadInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CxDownloadCenterAdapter extends BaseAdapter{
	
	private Context mContext;
	private List<DownloadInfo> mDataList;
	private LayoutInflater mInflater;
	private DisplayImageOptions mImageOptions;
	private int mProcess = 0;
	private long mAppId = -1;
	private boolean mShowDeleteIcon = false;
	private DownloadDao mDao;
	private ServiceManager mServiceManager;
	private NotificationManager mNotificationManager;
	public CxDownloadCenterAdapter(Context context,DownloadDao dao,ServiceManager serviceManager){
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mImageOptions = WelbedexImageOptionsUtil.getRoundOptions(ResourcesUtil.getDrawableId(mContext, "welbedex_icon_default"));
		mDao = dao;
		mServiceManager = serviceManager;
		mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	public void setList(List<DownloadInfo> dataList){
		// Keeps the caller's list itself, not a copy, so deleting a row also removes the entry
		// from that list.
		mDataList = dataList;
	}
	public void setDeleteIconVisible(boolean isShow){
		mShowDeleteIcon = isShow;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return mDataList==null?0:mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList==null?null:mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return mDataList==null?0:position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final DownloadInfo info = mDataList.get(position);
		// Child views are looked up once per inflated row and cached in its tag; data and
		// listeners are bound again on every call, since rows are recycled for other positions.
		if (convertView == null) {
			ViewHolder holder = new ViewHolder();
			convertView = mInflater.inflate(ResourcesUtil.getLayoutId(mContext, "welbedex_list_downloadcenter_item"), null);
			holder.lin_info = (LinearLayout) convertView.findViewById(ResourcesUtil.getViewID(mContext, "lin_info"));
			holder.rela_process = (RelativeLayout) convertView.findViewById(ResourcesUtil.getViewID(mContext, "rela_process"));
			holder.iv_delete = (ImageView) convertView.findViewById(ResourcesUtil.getViewID(mContext, "iv_delete"));
			holder.iv_icon = (ImageView)convertView.findViewById(ResourcesUtil.getViewID(mContext, "iv_icon"));
			holder.btn_download_status = (Button) convertView.findViewById(ResourcesUtil.getViewID(mContext, "btn_download_status"));
			holder.tv_name = (TextView)convertView.findViewById(ResourcesUtil.getViewID(mContext, "tv_name"));
			holder.tv_version = (TextView)convertView.findViewById(ResourcesUtil.getViewID(mContext, "tv_version"));
			holder.tv_size = (TextView) convertView.findViewById(ResourcesUtil.getViewID(mContext, "tv_size"));
			holder.tv_process = (TextView) convertView.findViewById(ResourcesUtil.getViewID(mContext, "tv_process"));
			holder.pb_process = (ProgressBar) convertView.findViewById(ResourcesUtil.getViewID(mContext, "pb_process"));
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		setData(holder,info);
		setListener(holder,info,position);
		return convertView;
	}
	/**
	 * 通过appid 从数据库查询这条信息的状态
	 * @param appId
	 * @return
	 */
	private int getStatusInDb(long appId){
		// Without a DAO the status is 0.
		int status = 0;
		if(mDao==null){
			return status;
		}
		status = mDao.getStatusByAppId(appId);
		return status;
	}
	/**
	 * 设置数据
	 * @param holder
	 * @param info
	 */
	public void setData(ViewHolder holder,DownloadInfo info){
		if(mShowDeleteIcon){
			holder.iv_delete.setVisibility(View.VISIBLE);
			// INVISIBLE keeps the button's space, so the row does not shift when delete mode is
			// toggled.
			holder.btn_download_status.setVisibility(View.INVISIBLE);
		}else{
			holder.iv_delete.setVisibility(View.GONE);
			holder.btn_download_status.setVisibility(View.VISIBLE);
		}
		int status = getStatusInDb(info.getAppId());
		// A recycled row may have shown a finished download, so the progress row and the download
		// background come back first.
		holder.lin_info.setVisibility(View.GONE);
		holder.rela_process.setVisibility(View.VISIBLE);
		holder.btn_download_status.setBackgroundResource(ResourcesUtil.getDrawableId(mContext,"welbedex_download_bg"));
		switch (status) {
		// A task not yet begun shows the same pause label as one that is downloading, so tapping
		// it pauses it.
		case DownloadUtil.TASK_STATE_NO_BEGIN:
			holder.lin_info.setVisibility(View.GONE);
			holder.rela_process.setVisibility(View.VISIBLE);
			holder.btn_download_status.setText(mContext.getString(ResourcesUtil.getStringId(mContext, "welbedex_btn_pause")));
			break;
		case DownloadUtil.TASK_STATE_PAUSE:
			holder.btn_download_status.setText(mContext.getString(ResourcesUtil.getStringId(mContext, "welbedex_btn_continue")));
			break;
		case DownloadUtil.TASK_STATE_DOWNLOADING:
			holder.btn_download_status.setText(mContext.getString(ResourcesUtil.getStringId(mContext, "welbedex_btn_pause")));
			break;
		case DownloadUtil.TASK_STATE_COMPLETE:
			holder.lin_info.setVisibility(View.VISIBLE);
			holder.rela_process.setVisibility(View.GONE);
			// checkInstallApps is given the package name and version code; results 2 and 3 show
			// the open label, and any other value shows install, each with its own background.
			int installStatus = ApkInfo.checkInstallApps(mContext, info.getPackageName(),(int)info.getVersionCode());
			if(installStatus!=2&&installStatus!=3){
				holder.btn_download_status.setText(mContext.getString(ResourcesUtil.getStringId(mContext, "welbedex_btn_install")));
				holder.btn_download_status.setBackgroundResource(ResourcesUtil.getDrawableId(mContext,"welbedex_install_bg"));
			}else{
				holder.btn_download_status.setText(mContext.getString(ResourcesUtil.getStringId(mContext, "welbedex_btn_open")));
				holder.btn_download_status.setBackgroundResource(ResourcesUtil.getDrawableId(mContext,"welbedex_open_bg"));
			}
			
			break;
		// Any other status keeps the reset progress layout and leaves the button text from the
		// row's previous binding.
		default:
			break;
		}
		ImageLoader.getInstance().displayImage(info.getIconUrl(), holder.iv_icon, mImageOptions);
		holder.tv_name.setText(info.getAppName());
		// Progress is read from the database on each bind and shown as a whole percent, so 45
		// gives "45%".
		int process = mDao.getProcessByAppId(info.getAppId());
		holder.pb_process.setProgress(process);
		holder.tv_process.setText(process + "%");
		holder.tv_version.setText("v" + info.getVersionName());
		holder.tv_size.setText(getSize(info.getTotalSize()));
	}
	/**
	 * 设置监听
	 * @param holder
	 * @param info
	 * @param position
	 */
	private void setListener(final ViewHolder holder,final DownloadInfo info,final int position){
		holder.btn_download_status.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = holder.btn_download_status.getText().toString();
				btnClick(text, info, holder);
			}
		});
		holder.iv_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position was captured at bind time. The entry is removed and the list
				// redrawn before the task, its database row and its notification are cleared, and
				// the notification id is the app id cast to int.
				mDataList.remove(position);
				notifyDataSetChanged();
				//删除任务
				ServiceManager.getInstance(mContext).deleteTask(info.getAppId(), info.getDownloadUrl());
				//删除数据库中的区域
				mDao.deleteByAppId(info.getAppId());
				//删除通知栏添加的 通知
				mNotificationManager.cancel((int)info.getAppId());
			}
		});
	}
	private String getSize(long size){
		String s = "";
		// 3,500,000 bytes gives m = 3.34, shown as 3.3M. Below 1 MB the size is given in whole
		// kilobytes; 524,288 bytes gives 512 before formatting.
		double m = size/(1024.0*1024);
		if(m < 1){//小于1M
			// size/1024 is long division, so the remainder is dropped before formatting: 1,535
			// bytes gives 1K and anything under 1,024 bytes gives 0K.
			s=CommonUtils.doubleFormat(size/1024, 0)+"K";
		}else{
			s=CommonUtils.doubleFormat(m, 1)+"M";
		}
		return s;
	}
	class ViewHolder{
		LinearLayout lin_info;
		RelativeLayout rela_process;
		ImageView iv_delete;
		ImageView iv_icon;
		Button btn_download_status;
		TextView tv_name;
		TextView tv_version;
		TextView tv_size;
		TextView tv_process;
		ProgressBar pb_process;
	}
	/**
	 * 不同的文字代表的不同的事件
	 * @param text
	 * @param info
	 * @param holder
	 */
	private void btnClick(String text,DownloadInfo info,ViewHolder holder){
		// The label, not the stored status, chooses the action, and comparisons ignore case; text
		// matching none of the four labels does nothing.
		if(text.equalsIgnoreCase(mContext.getString(ResourcesUtil.getStringId(mContext, "welbedex_btn_continue")))){// 继续
			int netType = CheckNetWorkUtil.getNetType(mContext);
			// Network types other than 1 and 0 need confirmation through showDialog before
			// continuing; for those two the task continues at once.
			if(netType != 1 && netType !=0){
				showDialog(netType, info, holder);
			}else{
				mServiceManager.continueTask(info.getAppId(), info.getDownloadUrl());
				// The label flips right away so the next tap pauses, without waiting for the
				// database status to change.
				holder.btn_download_status.setText(mContext.getString(ResourcesUtil.getStringId(mContext, "welbedex_btn_pause")));
			}
		}else if(text.equalsIgnoreCase(mContext.getString(ResourcesUtil.getStringId(mContext, "welbedex_btn_pause")))){// 暂停
			mServiceManager.pauseTask(info.getAppId(), info.getDownloadUrl());
			holder.btn_download_status.setText(mContext.getString(ResourcesUtil.getStringId(mContext, "welbedex_btn_continue")));
		}else if(text.equalsIgnoreCase(mContext.getString(ResourcesUtil.getStringId(mContext, "welbedex_btn_install")))){//安装 ，重新安装
			// The download URL is what gets passed to the installer here.
			ApkInfo.installAPK(mContext, info.getDownloadUrl());
		}else if(text.equalsIgnoreCase(mContext.getString(ResourcesUtil.getStringId(mContext, "welbedex_btn_open")))){//打开
			ApkInfo.openApp(mContext, info.getPackageName());
		}
	}
	private void showDialog(int netType,final DownloadInfo info,final ViewHolder holder){
		String typeName = "";
		// 2, 3 and 4 map to "3G", "2G" and "4G"; any other type leaves the name empty in the
		// message.
		switch (netType){
		case 2:
			typeName = "3G";
			break;
		case 3:
			typeName = "2G";
			break;
		case 4:
			typeName = "4G";
			break;
		}
		AlertDialog.Builder builder=new AlertDialog.Builder(mContext);
		// The network name fills the format argument of the prompt string.
		builder.setMessage(mContext.getString(ResourcesUtil.getStringId(mContext, "welbedex_not_wifi_network_prompt"), typeName));
		builder.setPositiveButton(ResourcesUtil.getStringId(mContext, "welbedex_btn_submit"),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int whichButton){
				mServiceManager.continueTask(info.getAppId(), info.getDownloadUrl());
				holder.btn_download_status.setText(mContext.getString(ResourcesUtil.getStringId(mContext, "welbedex_btn_pause")));
			}
		});
		// Cancelling leaves the task paused and keeps the continue label.
		builder.setNegativeButton(ResourcesUtil.getStringId(mContext, "welbedex_btn_cancel"),new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog,int whichButton){
				holder.btn_download_status.setText(mContext.getString(R.string.welbedex_btn_continue));
			}
		});
		builder.create().show();
	}
	private ListView mListView;
	public void setListView(ListView listview){
		mListView = listview;
	}
	/**
	 * 刷新一条数据
	 * @param app_id
	 */
	public void updateSingleItem(long app_id){
		// Without setListView nothing is refreshed.
		if(mListView!=null){
	        // Only visible rows can be rebound, and i - start converts a list position into the
	        // ListView's child index; position 12 with the first visible at 10 is child 2.
	        int start = mListView.getFirstVisiblePosition();  
	        int j = mListView.getLastVisiblePosition();  
	        for(int i=start;i<=j;i++)  
	            if(app_id==((DownloadInfo)mListView.getItemAtPosition(i)).getAppId()){  
	                View view = mListView.getChildAt(i-start);    
	                // Passing the existing child as convertView makes getView rebind that row in
	                // place instead of refreshing the whole list.
	                getView(i, view, mListView);  
	                break;  
	            }  
		}
        return;  
	}
}
