/*
 * Supplies screenshot tiles for an app detail gallery. init sizes every tile from the screen width
 * once, and getView loads each URL with ImageLoader into a tile of that size. A tap opens
 * CxGalleryActivity with the whole URL array and the tapped index. When no images are set, the
 * adapter still reports one item and draws a placeholder text row instead.
 */
package com.welbedex.center.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbedex.center.activity.CxGalleryActivity;
import com.welbedex.center.util.WelbedexImageOptionsUtil;
import com.welbedex.center.util.DeviceUtil;
import com.welbedex.center.util.ResourcesUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class WelbeDexImageAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private String[] mImages;
	private int imageWidth = 240;
	private int imageHeight = 345;
	private LinearLayout.LayoutParams params;
	private Display display;
	protected DisplayImageOptions mBigImageOptions;

	/**
	 * The context must be an Activity, since init casts it to read the window's display.
	 */
	public WelbeDexImageAdapter(Context context) {
		this.mContext = context;
		init();
	}

	private void init() {
		mInflater = LayoutInflater.from(mContext);
		display = ((Activity) mContext).getWindowManager().getDefaultDisplay();
		// Two tiles fit across the screen after 35dp of spacing, and the height scales the 345
		// base by width over 480. On a 720 pixel screen where 35dp is 70 pixels, width is (720 -
		// 70) / 2 = 325 and height is 345 * 1.5 = 517.
		imageWidth = (display.getWidth() - DeviceUtil.dip2px(mContext, 35)) / 2;
		imageHeight = (int) (imageHeight * (display.getWidth() / (float) 480));
		// One LayoutParams instance is shared by every tile image.
		params = new LinearLayout.LayoutParams(imageWidth, imageHeight);
		mBigImageOptions = WelbedexImageOptionsUtil.getGameCenterOptions(ResourcesUtil
				.getDrawableId(mContext, "welbedex_default_screenshot"));
	}

	public void setImages(String[] images) {
		this.mImages = images;
	}

	@Override
	public int getCount() {
		// Reports one item when no images are set so the placeholder row is shown.
		return mImages == null ? 1 : mImages.length;
	}

	@Override
	public Object getItem(int position) {
		if (mImages == null) {
			return mContext
					.getString(ResourcesUtil.getStringId(mContext, "welbedex_no_app_pics"),
							"");
		}
		return mImages[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// The placeholder is inflated fresh on each call and gets no tag; it spans the screen
		// width minus 20dp at the tile height.
		if (mImages == null) {
			convertView = mInflater.inflate(ResourcesUtil.getLayoutId(mContext,
					"welbedex_list_is_null"), null);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			params.height = imageHeight;
			params.width = display.getWidth() - DeviceUtil.dip2px(mContext, 20);
			TextView nullText = (TextView) convertView.findViewById(ResourcesUtil
					.getViewID(mContext, "null_text"));
			nullText.setLayoutParams(params);
			nullText.setText(mContext.getString(ResourcesUtil.getStringId(mContext,
					"welbedex_no_app_pics"), ""));
			return convertView;
		}
		ViewHolder holder = null;
		// A recycled placeholder view has no tag, so it is replaced by a gallery item instead of
		// being reused.
		if (convertView == null || convertView.getTag() == null) {
			convertView = mInflater.inflate(ResourcesUtil.getLayoutId(mContext,
					"welbedex_detail_gallery_item"), null);
			holder = new ViewHolder();
			holder.iv_pic = (ImageView) convertView.findViewById(ResourcesUtil.getViewID(
					mContext, "item_icon_iv"));
			holder.iv_pic.setLayoutParams(params);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ImageLoader.getInstance().displayImage(mImages[position], holder.iv_pic,
				mBigImageOptions);
		holder.iv_pic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, CxGalleryActivity.class);
				// Passing the full array and the index lets the gallery open at the tapped
				// screenshot.
				intent.putExtra("images", mImages);
				intent.putExtra("select", position);
				mContext.startActivity(intent);
				if (mContext instanceof Activity) {
					((Activity) mContext).overridePendingTransition(ResourcesUtil
							.getAnimId(mContext, "welbedex_fade_in"), ResourcesUtil
							.getAnimId(mContext, "welbedex_fade_out"));
				}
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView iv_pic;
	}
}
