/*
 * Lists games with their download state and actions. getView binds the icon, a gift badge, the
 * name, the description and a status button whose text and background come from DownloadUtil for
 * the current GameInfo. setListener then attaches two handlers: a row tap opens
 * WelbeDexDetailActivity for the app id, and a button tap chooses download, install or open by
 * matching the button's label. Downloads go through DownloadUtil.downloadClick with the adapter's
 * shared DownloadDao.
 */
package com.welbedex.center.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbedex.center.activity.WelbeDexDetailActivity;
import com.welbedex.center.db.DownloadDao;
import com.welbedex.center.net.util.CheckNetWorkUtil;
import com.welbedex.center.util.AnimationUtil;
import com.welbedex.center.util.ApkInfo;
import com.welbedex.center.util.WelbedexImageOptionsUtil;
import com.welbedex.center.util.DownloadUtil;
import com.welbedex.center.util.ResourcesUtil;
import com.welbedex.center.vo.GameInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class WelbeDexCenterAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private List<GameInfo> mDataList;
	private DisplayImageOptions mImageOptions;
	/**
	 * One DownloadDao is created with the adapter and passed to every download click.
	 */
	private DownloadDao mDao;

	public WelbeDexCenterAdapter(Context context) {
		this.mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mImageOptions = WelbedexImageOptionsUtil.getGameCenterOptions(ResourcesUtil
				.getDrawableId(mContext, "welbedex_icon_default"));
		mDao = new DownloadDao(mContext);
	}

	public void setList(List<GameInfo> dataList) {
		mDataList = dataList;
	}

	@Override
	public int getCount() {
		return mDataList == null ? 0 : mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList == null ? null : mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return mDataList == null ? 0 : position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final GameInfo info = (GameInfo) getItem(position);

		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(ResourcesUtil.getLayoutId(mContext,
					"welbedex_list_gamecenter_item"), null);
			holder.iv_icon = (ImageView) convertView
					.findViewById(ResourcesUtil.getViewID(mContext, "iv_icon"));
			holder.tv_name = (TextView) convertView
					.findViewById(ResourcesUtil.getViewID(mContext, "tv_name"));
			holder.tv_des = (TextView) convertView
					.findViewById(ResourcesUtil.getViewID(mContext, "tv_des"));
			holder.btn_status = (Button) convertView
					.findViewById(ResourcesUtil.getViewID(mContext, "btn_status"));
			holder.iv_gift = (ImageView) convertView
					.findViewById(ResourcesUtil.getViewID(mContext, "iv_gift"));
			convertView.setTag(holder);
		}
		holder = (ViewHolder) convertView.getTag();
		ImageLoader.getInstance().displayImage(info.getAppIcon(), holder.iv_icon,
				mImageOptions);
		// The badge is shown only when getGift() is exactly 1 and hidden otherwise, so a recycled
		// row never keeps an old badge.
		if(info.getGift() == 1){
			holder.iv_gift.setVisibility(View.VISIBLE);
		}else{
			holder.iv_gift.setVisibility(View.GONE);
		}
		holder.tv_name.setText(info.getAppName());
		holder.tv_des.setText(info.getDesc());
		// Label and background are derived from the same GameInfo; the click handler later depends
		// on this label text.
		holder.btn_status.setText(DownloadUtil.getDownloadText(mContext, info));
		holder.btn_status.setBackgroundResource(DownloadUtil.getDownBtnBackgroundId(
				mContext, info));
		setListener(holder, position, convertView);
		return convertView;
	}

	/**
	 * Called on every bind, so recycled rows act on their current position.
	 */
	private void setListener(final ViewHolder holder, final int position, View convertView) {
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, WelbeDexDetailActivity.class);
				// The item is looked up by position when the row is tapped, not captured at bind
				// time, so it reflects whatever list is set at that moment.
				intent.putExtra("id", String.valueOf(mDataList.get(position).getAppId()));
				mContext.startActivity(intent);
			}
		});
		final GameInfo info = mDataList.get(position);
		// The label read here decides the action; a label that matches none of the three strings
		// (ignoring case) makes the tap do nothing.
		final String text = holder.btn_status.getText().toString();
		holder.btn_status.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (text.equalsIgnoreCase(mContext.getString(ResourcesUtil.getStringId(
						mContext, "welbedex_btn_download")))) {
					// The download animation plays only when getNetType returns 1; the download
					// itself starts on any network type.
					if (CheckNetWorkUtil.getNetType(mContext) == 1) {
						AnimationUtil.startDownLoadAnim(mContext, holder.iv_icon, null);
					}
					DownloadUtil.downloadClick(mContext, mDao, info);
				} else if (text.equalsIgnoreCase(mContext.getString(ResourcesUtil
						.getStringId(mContext, "welbedex_btn_install")))) {
					// 调用安装
					ApkInfo.installAPK(mContext, info.getAppDownloadUrl());
				} else if (text.equalsIgnoreCase(mContext.getString(ResourcesUtil
						.getStringId(mContext, "welbedex_btn_open")))) {
					// Open launches the installed app by package name, while install hands the
					// download URL to ApkInfo.installAPK.
					ApkInfo.openApp(mContext, info.getPackageName());
				}
			}
		});
	}

	class ViewHolder {
		ImageView iv_icon;
		TextView tv_name;
		TextView tv_des;
		Button btn_status;
		ImageView iv_gift;
	}
}
