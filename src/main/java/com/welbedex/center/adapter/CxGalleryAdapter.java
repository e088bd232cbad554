/*
 * Shows a fixed set of screenshot URLs as pages of a ViewPager, one inflated item view per URL,
 * with the page count equal to the number of URLs. Each image is loaded into its view when the
 * pager instantiates the page, and destroyItem detaches nothing, so views stay attached once
 * added.
 */
package com.welbedex.center.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.welbedex.center.util.WelbedexImageOptionsUtil;
import com.welbedex.center.util.ResourcesUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CxGalleryAdapter extends PagerAdapter {
	private List<View> list = new ArrayList<View>();
	private static final String IMAGE_CACHE_DIR = "thumbs";
	private DisplayImageOptions mImageOptions;
	private String[] mImages;
	private Context mContext;
	/**
	 * 初始化图片处理工具
	 * 
	 * @param context
	 */
	private void initImageOptions(Context context) {
		mImageOptions = WelbedexImageOptionsUtil.getGameCenterOptions(ResourcesUtil.getDrawableId(context, "welbedex_default_screenshot"));
	}
	/**
	 * The context must be an Activity for the inflation cast; null or empty images gives no views
	 * and so zero pages.
	 */
	public CxGalleryAdapter(Context context, String[] images, ViewPager viewPager) {
		initImageOptions(context);
		mImages = images;
		mContext = context;
		// Attaching the listener here replaces any page-change listener the pager already had.
		viewPager.setOnPageChangeListener(onPageChangeListener);
		if (images != null && images.length > 0) {
			for (int i = 0; i < images.length; i++) {
				list.add(((Activity) context).getLayoutInflater()
						.inflate(
								ResourcesUtil.getLayoutId(context,
										"welbedex_main_banner_item"), null));
			}
			notifyDataSetChanged();
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		if (view == object) {// view和instantiateItem返回的object相等
			return true;
		}
		return false;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object instantiateItem(View container, int position) {
		try {
			// getCount equals the number of images, so this modulo leaves every valid position
			// unchanged.
			if (mImages != null && mImages.length > 0) {
				position %= mImages.length;
			}
			// A view still attached to this pager from an earlier instantiation is removed first,
			// since a view can have only one parent.
			if (list.get(position).getParent() != null&&((View) list.get(position).getParent()).equals(container) ) {
				((ViewPager)container).removeView(list.get(position));
			}
			((ViewPager)container).addView(list.get(position));// 向容器添加x位置的View
			if (mImages != null && mImages.length > 0) {
				ImageView imgView = (ImageView) list.get(position)
						.findViewById(ResourcesUtil.getViewID(mContext, "item_image"));
				ImageLoader.getInstance().displayImage(mImages[position], imgView, mImageOptions);
			}
		} catch (Exception e) {
			// Failures are printed, and the cached view for the position is still returned.
			e.printStackTrace();
		}
		return list.get(position);// 返回该View对象，作为key
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
	}

	@Override
	public void finishUpdate(View container) {
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View container) {
	}

	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			if (mImages != null && mImages.length != 0 && position == mImages.length - 1) {
				return;
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

}
