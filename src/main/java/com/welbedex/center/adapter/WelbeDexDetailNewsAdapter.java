/*
 * Binds NewsInfo items to plain text rows that show a title and a description, with no images and
 * no click handling.
 */
package com.welbedex.center.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welbedex.center.util.ResourcesUtil;
import com.welbedex.center.vo.NewsInfo;

import java.util.List;

public class WelbeDexDetailNewsAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;

	private List<NewsInfo> datalist;

	public WelbeDexDetailNewsAdapter(Context activity) {
		this.mContext = activity;
		mInflater = LayoutInflater.from(mContext);
	}

	/**
	 * Only replaces the reference; the caller must call notifyDataSetChanged to redraw.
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
		// Position doubles as the id, and 0 is returned when no list has been set.
		return datalist == null ? 0 : position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final NewsInfo info = (NewsInfo) getItem(position);

		ViewHolder holder = null;
		// Rows are inflated and their two TextViews looked up once; recycled rows reuse the
		// ViewHolder stored in the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(ResourcesUtil.getLayoutId(mContext,
					"welbedex_detail_news_list_item"), null);
			holder.tv_name = (TextView) convertView
					.findViewById(ResourcesUtil.getViewID(mContext, "tv_name"));
			holder.tv_des = (TextView) convertView
					.findViewById(ResourcesUtil.getViewID(mContext, "tv_des"));
			convertView.setTag(holder);
		}
		holder = (ViewHolder) convertView.getTag();
		holder.tv_name.setText(info.getTitle());
		holder.tv_des.setText(info.getDesc());
		return convertView;
	}

	/**
	 * Caches the title and description views of one row.
	 */
	class ViewHolder {
		TextView tv_name;
		TextView tv_des;
	}
}
