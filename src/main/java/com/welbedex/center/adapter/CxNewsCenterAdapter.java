/*
 * Fills a news list from NewsInfo items: each row shows an icon loaded by ImageLoader with round
 * display options, a title and a description. A tap on a row opens CxNewsDetailActivity with the
 * item id passed as the string extra "id".
 */
package com.welbedex.center.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbedex.center.activity.CxNewsDetailActivity;
import com.welbedex.center.util.WelbedexImageOptionsUtil;
import com.welbedex.center.util.ResourcesUtil;
import com.welbedex.center.vo.NewsInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CxNewsCenterAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private List<NewsInfo> datalist;
	/**
	 * Built once in the constructor with the welbedex_default drawable and reused for every row's
	 * icon load.
	 */
	private DisplayImageOptions mImageOptions;

	public CxNewsCenterAdapter(Context context) {
		this.mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mImageOptions = WelbedexImageOptionsUtil.getRoundOptions(ResourcesUtil
				.getDrawableId(mContext, "welbedex_default"));
	}

	/**
	 * Only swaps the reference; call notifyDataSetChanged afterwards to redraw.
	 */
	public void setList(List<NewsInfo> list) {
		this.datalist = list;
	}

	@Override
	public int getCount() {
		return datalist == null ? 0 : datalist.size();
	}

	@Override
	public Object getItem(int position) {
		return datalist == null ? null : datalist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return datalist == null ? 0 : position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// getItem returns null when no list is set, but getCount is then 0, so there are no rows
		// to bind.
		final NewsInfo info = (NewsInfo) getItem(position);

		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(ResourcesUtil.getLayoutId(mContext,
					"welbedex_list_newscenter_item"), null);
			holder.iv_icon = (ImageView) convertView
					.findViewById(ResourcesUtil.getViewID(mContext, "iv_icon"));
			holder.tv_name = (TextView) convertView
					.findViewById(ResourcesUtil.getViewID(mContext, "tv_name"));
			holder.tv_des = (TextView) convertView
					.findViewById(ResourcesUtil.getViewID(mContext, "tv_des"));
			convertView.setTag(holder);
		}
		holder = (ViewHolder) convertView.getTag();
		ImageLoader.getInstance().displayImage(info.getIcon(), holder.iv_icon,
				mImageOptions);
		holder.tv_name.setText(info.getTitle());
		holder.tv_des.setText(info.getDesc());

		// The listener is set on every bind, not only on inflation, so a recycled row opens the
		// news item it currently shows rather than the one it was created for.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, CxNewsDetailActivity.class);
				// The id is converted to a String, so the detail screen has to read it as a string
				// extra.
				intent.putExtra("id", String.valueOf(info.getId()));
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView iv_icon;
		TextView tv_name;
		TextView tv_des;
	}
}
