/*
 * Shows a news list under a banner carousel and loads the news from the server page by page.
 * onCreate builds the views, fills the banner from CacheList or requests it, requests news page 1
 * and wires up pull-to-refresh. Each request carries an int key that onCallbackFromThread uses to
 * pick the parser. mPage, mTotalPage and mNewsList hold the paging state that the refresh listener
 * and the callback share: a page that yields items is appended (page 1 clears the list first), and
 * then mPage moves on. The banner header and the footer spinner are added to the list view as
 * extra rows.
 */
package com.welbedex.center.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welbedex.center.R;
import com.welbedex.center.adapter.CxBannerAdapter;
import com.welbedex.center.adapter.CxNewsCenterAdapter;
import com.welbedex.center.common.CacheList;
import com.welbedex.center.common.Constants;
import com.welbedex.center.net.util.RequestParameter;
import com.welbedex.center.util.AnimationUtil;
import com.welbedex.center.util.DefaultParmasUtil;
import com.welbedex.center.util.ResourcesUtil;
import com.welbedex.center.util.ToastUtil;
import com.welbedex.center.vo.BannerInfo;
import com.welbedex.center.vo.NewsInfo;
import com.welbedex.center.widget.ChildViewPager;
import com.welbedex.center.widget.PointWidget;
import com.welbedex.center.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @Rem:资讯中心
 */
public class CxNewsCenterActivity extends WelbeDexBaseActivity implements View.OnClickListener {

	private Context mContext;

	private PullToRefreshListView mListView;
	/**
	 * Inflated header that holds the banner pager, the point indicator and the banner loading
	 * view; it becomes the list's header row.
	 */
	private View mHeaderView;

	private TextView mBackTv;

	/** 适配器 **/
	private CxNewsCenterAdapter mAdapter;
	private CxBannerAdapter mBannerAdapter;

	/** banner控件 **/
	private ChildViewPager mViewPager;
	private PointWidget mPw;
	private View bannerLoadView;

	private LinearLayout mLinLoading;
	private TextView mRecommendTV;

	/**
	 * Keys passed to startHttpRequest and matched in onCallbackFromThread, so the two must stay
	 * distinct.
	 */
	private final int GET_NEWS_LIST_KEY = 1;
	private final int GET_BANNER_KEY = 2;

	/** banner数据填充容器 **/
	private List<BannerInfo> mBannerAppsList = new ArrayList<BannerInfo>();
	private List<BannerInfo> mBannerNewsList = new ArrayList<BannerInfo>();

	/** 游戏资讯填充容器 **/
	private List<NewsInfo> mNewsList = new ArrayList<NewsInfo>();

	/** banner图片初始宽度高度 **/
	private int bannerDefaultWidth = 480;
	/**
	 * Together with the width above, this gives the 2:1 ratio that initView uses to size the
	 * banner to the screen width.
	 */
	private int bannerDefaultHeight = 240;

	/**
	 * Next page to request: it starts at 1, pull-to-refresh resets it to 1, and it advances only
	 * after a page returns items.
	 */
	private int mPage = 1;// 资讯列表页数

	/**
	 * 序列ID
	 */
	private static final long serialVersionUID = -349680717181459535L;
	/**
	 * Page count from the last parsed news response's "pages" field; it is -1 until then and 0 if
	 * that field is missing.
	 */
	private int mTotalPage = -1;
	private View mFootView;
	/**
	 * Measured footer height, used as negative top padding to keep the footer out of view.
	 */
	private int mFootHeight = 0;

	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.mContext = this;
		setContentView(ResourcesUtil.getLayoutId(mContext, "welbedex_activity_newscenter"));
		// initView must run first, because initBanner and getNewsList use the adapters and views
		// it creates.
		initView();
		initBanner();
		getNewsList();
		setListener();
	}

	private void initView() {
		mLinLoading = (LinearLayout) findViewById(ResourcesUtil.getViewID(this, "lin_loading"));
		mListView = (PullToRefreshListView) findViewById(ResourcesUtil.getViewID(this, "lv_news"));
		mBackTv = (TextView) findViewById(ResourcesUtil.getViewID(this, "tv_back"));
		this.mBackTv.setOnClickListener(this);

		ImageView loading_icon_iv = (ImageView) findViewById(ResourcesUtil.getViewID(this, "loading_icon_iv"));
		AnimationUtil.startLoadingAnim(loading_icon_iv, this);

		mHeaderView = LayoutInflater.from(mContext).inflate(
				ResourcesUtil.getLayoutId(mContext, "welbedex_main_header"), null);
		mViewPager = (ChildViewPager) mHeaderView.findViewById(ResourcesUtil.getViewID(mContext, "bannerVP"));
		mPw = (PointWidget) mHeaderView.findViewById(ResourcesUtil.getViewID(mContext, "banner_ponit"));
		bannerLoadView = mHeaderView.findViewById(ResourcesUtil.getViewID(mContext, "loading_layout"));

		mRecommendTV = (TextView) mHeaderView.findViewById(ResourcesUtil.getViewID(mContext, "tv_recommend"));
		mRecommendTV.setVisibility(View.GONE);

		mListView.addHeaderView(mHeaderView);
		// Despite its name, this call creates and adds the footer and starts it hidden.
		hideFootView();
		mAdapter = new CxNewsCenterAdapter(this);
		mListView.setAdapter(mAdapter);

		mBannerAdapter = new CxBannerAdapter(mContext, mViewPager, mPw, 1);

		mViewPager.setAdapter(mBannerAdapter);

		WindowManager window = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		window.getDefaultDisplay().getMetrics(dm);
		// Scales the 480x240 base to the screen width while keeping its ratio; for example, a
		// screen 1080 pixels wide gives 1080 / 480 * 240 = 540 pixels of height.
		float bannerHeight = ((float) dm.widthPixels / bannerDefaultWidth) * bannerDefaultHeight;
		RelativeLayout.LayoutParams bannerParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		bannerParams.height = (int) bannerHeight;
		mViewPager.setLayoutParams(bannerParams);
		// The loading placeholder uses the same size as the banner.
		bannerLoadView.setLayoutParams(bannerParams);
	}

	private void hideFootView() {
		mFootView = LayoutInflater.from(mContext).inflate(
				ResourcesUtil.getLayoutId(mContext, "welbedex_list_footbar"), null);

		// A measure spec of 0 is UNSPECIFIED, so this gives the footer's natural height before
		// layout. A top padding of minus that height then pushes the content out of view while the
		// row stays in the list.
		mFootView.measure(0, 0);
		mFootHeight = mFootView.getMeasuredHeight();
		mFootView.setPadding(0, -mFootHeight, 0, 0);

		ImageView loading_icon_iv = (ImageView) mFootView.findViewById(ResourcesUtil.getViewID(mContext,
				"loading_icon_iv"));
		AnimationUtil.startLoadingAnim(loading_icon_iv, this);
		// Added as not selectable, so the spinner row does not act as a list item.
		mListView.addFooterView(mFootView, null, false);
	}

	private void showFootView() {
		// Undoes the negative padding from hideFootView; the callback calls this once a news page
		// has items.
		mFootView.setPadding(0, 0, 0, 0);
	}

	/**
	 * 初始化banner数据
	 */
	private void initBanner() {
		List<BannerInfo> newsBannerList = CacheList.getInstance().getNewsBannerList();
		// A cached, non-empty news banner list saves the network request; a null or empty cache
		// falls back to getBanner.
		if (newsBannerList != null && newsBannerList.size() > 0) {
			fillBannerView(newsBannerList);
		} else {
			getBanner();
		}
	}

	private void getBanner() {
		List<RequestParameter> parameter = DefaultParmasUtil.getDefaultParamsList(mContext);
		startHttpRequest(Constants.BANNER_URL, parameter, Constants.CONNECTION_SHORT_TIMEOUT, Constants.READ_SHORT_TIMEOUT, GET_BANNER_KEY);
	}

	private void getNewsList() {
		List<RequestParameter> parameter = DefaultParmasUtil.getDefaultParamsList(mContext);
		parameter.add(new RequestParameter("page", String.valueOf(mPage)));
		startHttpRequest(Constants.NEWS_LIST_URL, parameter, Constants.CONNECTION_SHORT_TIMEOUT, Constants.READ_SHORT_TIMEOUT, GET_NEWS_LIST_KEY);
	}

	public void hideLoadView() {
		if (mLinLoading.getVisibility() != View.GONE) {
			mLinLoading.setVisibility(View.GONE);
		}
	}

	private void setListener() {
		mListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			public void onRefresh() {
				// Refresh restarts at page 1, and the callback then clears mNewsList before adding
				// the new items.
				mPage = 1;
				getNewsList();
			}

			public void onLoadMore() {
				// Requests mPage, which already points past the last page shown, or still at a
				// page that returned nothing.
				getNewsList();
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_back) {
			this.finish();
		}
	}

	/**
	 * 填充banner数据
	 * 
	 * @param list
	 */
	private void fillBannerView(final List<BannerInfo> list) {
		bannerLoadView.setVisibility(View.GONE);
		mBannerAdapter.setList(list);
		mBannerAdapter.fillData();
		mBannerAdapter.notifyDataSetChanged();
		// The list must not be empty, because its size is a divisor here; both callers check this.
		// Because % binds before -, the start index is 1000 - (1073741823 % size) - 1: 3 items
		// leave remainder 0 and give 999, and 4 items leave 3 and give 996. It is set one second
		// later through the base class's mHandler.
		mHandler.postDelayed(new Runnable() {

			public void run() {
				mViewPager.setCurrentItem(1000 - Integer.MAX_VALUE / 2 % list.size() - 1, false);
			}
		}, 1000);
	}

	/**
	 * resultCode is the key passed to startHttpRequest and routes each response to its parser.
	 */
	public void onCallbackFromThread(String resultJson, int resultCode) {
		super.onCallbackFromThread(resultJson, resultCode);
		List<NewsInfo> tempList = null;
		switch (resultCode) {
		case GET_BANNER_KEY:
			parseBanner(resultJson);
			// Only a non-empty news banner list replaces the banner; otherwise the loading
			// placeholder stays.
			if (mBannerNewsList.size() > 0) {
				fillBannerView(mBannerNewsList);
			}
			break;

		case GET_NEWS_LIST_KEY:
			tempList = parseNewsList(resultJson);
			// A null or empty result covers both a failed request and an empty page. Both show the
			// server's error text, end a pull-to-refresh and leave mPage unchanged, so the next
			// load repeats the same page.
			if (tempList != null && tempList.size() > 0) {
				showFootView();
				// Page 1, whether from the first load or a pull-to-refresh, replaces the list and
				// ends the refresh animation.
				if (mPage == 1) {
					mNewsList.clear();
					mListView.onRefreshComplete();
					mNewsList.addAll(tempList);
				} else {
					mNewsList.addAll(tempList);
				}
				mAdapter.setList(mNewsList);
				mAdapter.notifyDataSetChanged();

				// Removes the footer once the last page is loaded. With pages = 3, loading page 3
				// gives 3 >= 3, and mPage then becomes 4.
				if (mPage >= mTotalPage) {
					mListView.removeFootViewByCustom(mFootView);
				}
				mPage++;
			} else {
				if (mPage == 1) {
					mListView.onRefreshComplete();
				}
				ToastUtil.showToast(mContext, parseError(resultJson));
			}
			// The full-screen loader is hidden after the first news response, whether or not it
			// succeeded; banner responses never hide it.
			hideLoadView();
			break;

		default:
			break;
		}
	}

	/**
	 * Both banner lists are replaced only when ret is the string "200" (any case) and data is
	 * present; otherwise they keep their previous contents. A missing apps or news array empties
	 * that list. Malformed JSON is logged and ignored.
	 */
	private void parseBanner(String resultJson) {
		JSONObject retObj = null;
		try {
			retObj = new JSONObject(resultJson);
			String ret = retObj.optString("ret");
			if (!TextUtils.isEmpty(ret) && ret.equalsIgnoreCase("200")) {
				JSONObject dataObj = retObj.optJSONObject("data");
				if (dataObj != null) {
					// 解析游戏图片数据
					JSONArray appArray = dataObj.optJSONArray("apps");
					List<BannerInfo> applist = new ArrayList<BannerInfo>();
					for (int i = 0; appArray != null && i < appArray.length(); i++) {
						JSONObject itemObj = appArray.optJSONObject(i);
						BannerInfo info = new BannerInfo();
						info.setAppId(itemObj.optString("app_id"));
						info.setImage(itemObj.optString("image"));
						info.setBannerId(itemObj.optString("banner_id"));
						applist.add(info);
					}
					mBannerAppsList.clear();
					mBannerAppsList.addAll(applist);

					// 解析资讯图片数据
					JSONArray newArray = dataObj.optJSONArray("news");
					List<BannerInfo> newlist = new ArrayList<BannerInfo>();
					for (int j = 0; newArray != null && j < newArray.length(); j++) {
						JSONObject itemObj = newArray.optJSONObject(j);
						BannerInfo info = new BannerInfo();
						// News banners keep their news id in the appId field.
						info.setAppId(itemObj.optString("news_id"));
						info.setImage(itemObj.optString("image"));
						info.setBannerId(itemObj.optString("banner_id"));
						newlist.add(info);
					}
					mBannerNewsList.clear();
					mBannerNewsList.addAll(newlist);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null unless ret is "200" (any case), data exists and list is a non-empty array; a
	 * JSON error is logged and also gives null. mTotalPage is updated from "pages" whenever data
	 * exists, even if the list is empty.
	 */
	private List<NewsInfo> parseNewsList(String resultJson) {
		List<NewsInfo> list = null;
		JSONObject retObj = null;
		try {
			retObj = new JSONObject(resultJson);
			String ret = retObj.optString("ret");
			if (!TextUtils.isEmpty(ret) && ret.equalsIgnoreCase("200")) {
				JSONObject dataObj = retObj.optJSONObject("data");
				if (dataObj != null) {
					mTotalPage = dataObj.optInt("pages");
					JSONArray listArray = dataObj.optJSONArray("list");
					if (listArray != null && listArray.length() > 0) {
						list = new ArrayList<NewsInfo>();
						for (int i = 0; i < listArray.length(); i++) {
							JSONObject itemObj = listArray.optJSONObject(i);
							NewsInfo info = new NewsInfo();
							info.setId(itemObj.optLong("id"));
							info.setTitle(itemObj.optString("title"));
							info.setDesc(itemObj.optString("desc"));
							info.setIcon(itemObj.optString("icon"));
							info.setCreateDate(itemObj.optString("create_date"));
							list.add(info);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	@Override
	public void updateDownloadStatus(Intent intent) {
	}
}
