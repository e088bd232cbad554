/*
 * Drives an endlessly looping image banner in a ChildViewPager, with a PointWidget marking the
 * current banner. setList copies the banners in, then fillData pads them, inflates one item view
 * per entry, attaches the page listener and starts a ScrollThread, so setList must come first.
 * While data exists the pager reports Integer.MAX_VALUE pages, and each page position is reduced
 * modulo the padded data size to pick its view and BannerInfo. The ScrollThread posts to a Handler
 * that advances the pager one page, and onDestroy ends the thread's loop. Tapping a banner image
 * opens a detail screen chosen by the tag given to the constructor.
 */
package com.welbedex.center.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.welbedex.center.activity.WelbeDexDetailActivity;
import com.welbedex.center.activity.CxNewsDetailActivity;
import com.welbedex.center.util.WelbedexImageOptionsUtil;
import com.welbedex.center.util.ResourcesUtil;
import com.welbedex.center.util.StatisticsUtil;
import com.welbedex.center.vo.BannerInfo;
import com.welbedex.center.widget.ChildViewPager;
import com.welbedex.center.widget.PointWidget;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚动广告位适配器
 */
public class CxBannerAdapter extends PagerAdapter {
	
	private List<View> list = new ArrayList<View>();
	private List<BannerInfo> dataList = new ArrayList<BannerInfo>();
	private Context context;
	private PointWidget pw;
	private static final String IMAGE_CACHE_DIR = "thumbs";
	private int mImageThumbSize;//定义图片的大小
	private DisplayImageOptions mImageOptions;
	/**
	 * Page count reported while data exists; with this many positions the pager can keep moving
	 * forward, and instantiateItem maps each position back with modulo.
	 */
	private int count = Integer.MAX_VALUE;
	private ChildViewPager viewPager;
	/**
	 * 0 makes banner clicks open WelbeDexDetailActivity; any other value opens
	 * CxNewsDetailActivity.
	 */
	private int mTag=-1;
	private void initImageOptions(Context context){
		mImageThumbSize = context.getResources().getDimensionPixelSize(ResourcesUtil.getDimenId(context, "welbedex_image_thumbnail_big_size"));
		mImageOptions =WelbedexImageOptionsUtil.getGameCenterOptions(ResourcesUtil.getDrawableId(context, "welbedex_banner_default"));
	}
	/**
	 * Copies the given banners; nothing is shown until fillData builds the views.
	 */
	public void setList(List<BannerInfo> mDataList){
		dataList.clear();
		dataList.addAll(mDataList);
	}
	public CxBannerAdapter(Context mContext, ChildViewPager mViewPager, PointWidget pw,int tag){
		this.pw = pw;
		context = mContext;
		initImageOptions(mContext);
		viewPager = mViewPager;
		mTag=tag;
	}
	//加载数据
	public void fillData() {
		// The point count is taken before padding, so it stays the real banner count. For example,
		// 2 banners pad to [A,B,A,B] while the widget keeps 2 points; page 5 gives point 5 % 2 = 1
		// and view 5 % 4 = 1, both B, because padding repeats the list in order.
		pw.setPointCount(dataList.size());
		viewPager.setOnPageChangeListener(onPageChangeListener);
		if (dataList != null && dataList.size() > 0) {
			if (dataList.size() < 3) {
				// Doubles the list until it has at least three entries: 1 banner becomes 2 then 4,
				// and 2 banners become 4. With the pager's default of one page kept on each side
				// of the current one, up to three pages are attached at once, and this gives each
				// a distinct view.
				while (dataList.size() < 3) {
					dataList.addAll(dataList);
				}
			}
			list.clear();
			notifyDataSetChanged();
			for (int i = 0; i < dataList.size(); i++) {
				// The context must be an Activity for this cast; one view per padded entry keeps
				// list and dataList the same size, which instantiateItem relies on.
				list.add(((Activity)context).getLayoutInflater().inflate(ResourcesUtil.getLayoutId(context, "welbedex_main_banner_item"), null));
			}
			// Each call starts a new ScrollThread and replaces the reference to any earlier one.
			mScrollThread = new ScrollThread();
	        mScrollThread.start();  
			notifyDataSetChanged();
		}
		viewPager.setOnSingleTouchListener(new ChildViewPager.OnSingleTouchListener() {

			@Override
		      public void onSingleTouch() {
				if (dataList!=null&&dataList.size()>0&&dataList.size() > (viewPager.getCurrentItem() % dataList.size())) {
					int position = viewPager.getCurrentItem() % dataList.size();
					BannerInfo info = dataList.get(position);
				}
			}
		});
	}
	/**
	 * Replaces the data without padding it or rebuilding list; instantiateItem indexes list with
	 * position modulo the new data size, so an index past the end of list falls into its catch
	 * branch.
	 */
	public void resetList(List list) {
		dataList.clear();
		dataList.addAll(list);
		notifyDataSetChanged();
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
		if (dataList != null && dataList.size() > 0) {
			return count;
		}
		return list.size();
	}

	@Override
	public Object instantiateItem(View container, int position) {
		try {
			if (dataList != null && dataList.size() > 0) {
				position %= dataList.size();
			}
			// destroyItem detaches nothing, so a view reused for a later position may still sit in
			// this pager; it is removed before being added again.
			if (list.get(position).getParent() != null&&((View) list.get(position).getParent()).equals(container) ) {
				((ViewPager)container).removeView(list.get(position));
			}
			((ViewPager)container).addView(list.get(position));// 向容器添加x位置的View
			if (dataList != null && dataList.size() > 0) {
				final BannerInfo bean = dataList.get(position);
				ImageView imgView = (ImageView) list.get(position)
						.findViewById(ResourcesUtil.getViewID(context, "item_image"));
				ImageLoader.getInstance().displayImage(bean.getImage(), imgView, mImageOptions);
				imgView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent;
						if(mTag==0){
							intent = new Intent(context, WelbeDexDetailActivity.class);
						}else{
							intent = new Intent(context, CxNewsDetailActivity.class);
						}
						// Either detail screen receives the banner's app id under the key "id",
						// and the click is then recorded by banner id.
						intent.putExtra("id", bean.getAppId());
						context.startActivity(intent);
						StatisticsUtil.bannerStatistics(context, bean.getBannerId());
					}
				});
			}
			return list.get(position);// 返回该View对象，作为key
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure yields a freshly inflated view in place of one from list.
			return ((Activity) context).getLayoutInflater().inflate(
					ResourcesUtil.getLayoutId(context,
							"welbedex_main_banner_item"), null);
		}
	}
	public class ScrollThread extends Thread {
		private boolean isRun = true;

		/**
		 * pause and go only gate the message; the thread keeps sleeping and looping.
		 */
		public void pause(){
			isRun = false;
		}
		public void go(){
			isRun = true;
		}
		@Override
		public void run() {
			try {
				// Each round sleeps 5 s, posts one advance unless paused, and sleeps 5 s more, so
				// the banner moves about every 10 s and onDestroy takes effect only when a round
				// ends.
				while(isLoop){
					Thread.sleep(5 * 1000);
					if(isRun){
						handler.sendEmptyMessage(0);
					}
					Thread.sleep(5 * 1000);
				}
					
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	public void onDestroy(){
		isLoop = false;
	}
	private ScrollThread mScrollThread;
	//主要是为了让它滚动起来
	private boolean isScroll = true;
	private boolean isLoop = true;
	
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
	/**
	 * Created on the thread that constructs the adapter, so advances requested by the ScrollThread
	 * run there and move the pager by one page with smooth scrolling.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(isScroll){
				viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
			}
		}
	};
	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// No points means no data; returning here avoids a modulo by zero.
			if(pw.getPointCount() == 0 ){
				return;
			}
			int point = position % (pw.getPointCount());
			final BannerInfo bean = dataList.get(point);
			pw.setPoint(point);
			if (dataList != null && dataList.size() != 0 && position == dataList.size() - 1) {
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
	/**
	 * Returns null until fillData has run with at least one banner.
	 */
	public ScrollThread getScrollThread(){
		return mScrollThread;
	}
}
