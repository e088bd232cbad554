/*
 * Lists the offline packages stored through mDownloadDao, both those still downloading and those
 * finished, in a ListView, and lets a header button switch the adapter's delete icons on and off.
 * onCreate inflates the layout by resource name and must run initView before getData, because
 * getData hands the list to the adapter created in initView. Download intents passed to
 * updateDownloadStatus only redraw rows that are already in the adapter.
 */
package com.welbedex.center.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welbedex.center.adapter.CxDownloadCenterAdapter;
import com.welbedex.center.util.DownloadUtil;
import com.welbedex.center.util.ResourcesUtil;
import com.welbedex.center.vo.DownloadInfo;

import java.util.List;

public class CxDownLoadCenterActivity extends WelbeDexBaseActivity implements View.OnClickListener{
	private static final long serialVersionUID = 1L;
	private Context mContext;
	private TextView mBackTv;
	private TextView mDeleteTv;
	private ListView mListView;
	private CxDownloadCenterAdapter mAdapter;
	private List<DownloadInfo> mDataList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(ResourcesUtil.getLayoutId(mContext, "welbedex_activity_downloadcenter"));
		initView();
		getData();
	}
	/**
	 * 初始化界面
	 */
	private void initView() {
		mBackTv = (TextView) findViewById(ResourcesUtil.getViewID(mContext, "tv_back"));
		mBackTv.setOnClickListener(this);
		mDeleteTv = (TextView) findViewById(ResourcesUtil.getViewID(mContext, "tv_delete"));
		mDeleteTv.setOnClickListener(this);
		mListView = (ListView) findViewById(ResourcesUtil.getViewID(mContext, "listview"));
		// mDownloadDao and mServiceManager are set by the base class onCreate, which has already
		// run through super.onCreate, so they are non-null here.
		mAdapter = new CxDownloadCenterAdapter(mContext, mDownloadDao, mServiceManager);
		mListView.setAdapter(mAdapter);
	}
	/**
	 * 获取离线包列表,显示本地下载的离线包 包括下载中的游戏和已经下载完成的游戏
	 */
	private void getData(){
		// The database is read only here; updateDownloadStatus later calls notifyDataSetChanged
		// but does not query mDownloadDao again.
		mDataList = mDownloadDao.getAllList();
		mAdapter.setList(mDataList);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == ResourcesUtil.getViewID(mContext, "tv_back")){
			this.finish();
		}else if(v.getId() == ResourcesUtil.getViewID(mContext, "tv_delete")){
			//编辑
			String deletetx = mDeleteTv.getText().toString();
			// The button's own label is the mode flag, compared ignoring case: the cancel text
			// means delete mode is on, so this turns it off. A label matching neither string makes
			// the click do nothing.
			if(deletetx.equalsIgnoreCase(getString(ResourcesUtil.getStringId(mContext, "welbedex_btn_cancel")))){
				mDeleteTv.setText(getString(ResourcesUtil.getStringId(mContext, "welbedex_delete")));
				mAdapter.setDeleteIconVisible(false);
			}else if(deletetx.equalsIgnoreCase(getString(ResourcesUtil.getStringId(mContext, "welbedex_delete")))){
				mDeleteTv.setText(getString(ResourcesUtil.getStringId(mContext, "welbedex_btn_cancel")));
				mAdapter.setDeleteIconVisible(true);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void updateDownloadStatus(Intent intent) {
		if(null != intent && intent.getAction().equals(DownloadUtil.RECEIVER_ACTION)){
			int type = intent.getIntExtra("type", -1);
			intent.getLongExtra("appid", -1);
			// Only types 0 and 6 redraw the list; any other value is ignored, including the -1
			// used when the intent has no "type" extra.
			switch (type) {
			case 0:
				mAdapter.notifyDataSetChanged();
				break;
			case 6:
				mAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
		
	}
}
