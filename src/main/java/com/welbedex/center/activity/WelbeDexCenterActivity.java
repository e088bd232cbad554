/*
 * Shows a pull-to-refresh list of recommended apps under a banner carousel header, and turns
 * download broadcasts into progress notifications. onCreate copies the intent's userId and
 * hostType into Session and Constants, builds the views, and sends a banner request and a page-1
 * list request through startHttpRequest. Each response comes back to onCallbackFromThread under
 * the key it was sent with. parseAppList and the callback share mPage and mTotalPage to page
 * through results. mAppList accumulates pages. parseBanner refills the two banner lists and hands
 * them to CacheList.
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

import com.welbedex.center.adapter.CxBannerAdapter;
import com.welbedex.center.adapter.WelbeDexCenterAdapter;
import com.welbedex.center.common.CacheList;
import com.welbedex.center.common.Constants;
import com.welbedex.center.common.Session;
import com.welbedex.center.net.util.RequestParameter;
import com.welbedex.center.util.AnimationUtil;
import com.welbedex.center.util.DefaultParmasUtil;
import com.welbedex.center.util.DeviceUtil;
import com.welbedex.center.util.DownloadUtil;
import com.welbedex.center.util.ResourcesUtil;
import com.welbedex.center.util.StatisticsUtil;
import com.welbedex.center.util.ToastUtil;
import com.welbedex.center.vo.BannerInfo;
import com.welbedex.center.vo.DownloadInfo;
import com.welbedex.center.vo.GameInfo;
import com.welbedex.center.widget.ChildViewPager;
import com.welbedex.center.widget.PointWidget;
import com.welbedex.center.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WelbeDexCenterActivity extends WelbeDexBaseActivity implements View.OnClickListener {
	private static final long serialVersionUID = -349680717181459535L;
	
	private Context mContext;
	
	//请求推荐列表，分页从接口取，再拼接成list列表，更好实现上拉加载更多。
	private final int GET_RECOMMEND_LIST_KEY = 1;
	
	/**
	 * Request code passed to startHttpRequest and matched as resultCode in onCallbackFromThread;
	 * it must differ from GET_RECOMMEND_LIST_KEY.
	 */
	private final int GET_SINGLE_BANNER_KEY = 2;
	
	private TextView mBackTv;
	private ImageView mDownloadIv;
	private ImageView mNewsIv;
	private PullToRefreshListView mListView;
	private WelbeDexCenterAdapter mAdapter;
	
	/**
	 * Holds the banner pager, its point indicator and the banner placeholder; it is added as a
	 * list header, so the banner scrolls with the list.
	 */
	private View mHeaderView;

	/**
	 * Stored into AnimationUtil.sFloatView and measured for AnimationUtil.sTitleH in
	 * onWindowFocusChanged.
	 */
	private RelativeLayout mContainerRela;
	
	//bannerview
	private ChildViewPager mViewPager;
	private CxBannerAdapter mBannerAdapter;
	private PointWidget mPw;
	/**
	 * Placeholder sized like the pager and hidden once a non-empty apps banner list arrives.
	 */
	private View bannerLoadView;
	
	//首次加载时loading view
	private LinearLayout mLinLoading;
	
	/**
	 * Load-more footer, collapsed by negative top padding until a non-empty page arrives, and
	 * removed from the list once the last page is reached.
	 */
	private View mFootView;
	
	private String mUserId;
	
	//apps的banner列表
	private List<BannerInfo> mBannerAppsList = new ArrayList<BannerInfo>();
	//news的banner列表
	private List<BannerInfo> mBannerNewsList = new ArrayList<BannerInfo>();
	
	//应用推荐列表
	private List<GameInfo> mAppList = new ArrayList<GameInfo>();
	
	//下载情况通知
	private List<DownloadInfo> notiList = new ArrayList<DownloadInfo>();
	
	//banner预设宽高
	private int bannerDefaultWidth = 480;
	/**
	 * Together with bannerDefaultWidth this gives a 2:1 ratio that scales the banner height to the
	 * screen width.
	 */
	private int bannerDefaultHeight = 240;
	
	/**
	 * One-based number of the next page to request; it is reset to 1 by pull-to-refresh.
	 */
	private int mPage = 1;
	/**
	 * Stays -1 until parseAppList reads total_page from a successful response.
	 */
	private int mTotalPage = -1;
	
	/**
	 * Measured natural height of the footer, used as the negative padding that hides it.
	 */
	private int mFootHeight = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(ResourcesUtil.getLayoutId(mContext, "welbedex_activity_gamecenter"));
		
		mUserId = getIntent().getStringExtra("userId");
		// Falls back to 0 when the extra is absent; the value lives in a static field, so it is
		// visible to code outside this activity.
		Constants.sHostType = getIntent().getIntExtra("hostType", 0);
		Session.getInstance().setUserId(mUserId);
		// initView must run before setListener, which attaches to the mListView found there.
		initView();
		setListener();
		//apps,news轮播图都从接口获取
		getBanner();
		getRecommendList();
		statisticsScanPage();
	}
	
	private void initView(){
		// Views are looked up by resource name through ResourcesUtil rather than by generated ids.
		mLinLoading = (LinearLayout) findViewById(ResourcesUtil.getViewID(mContext, "lin_loading"));
		mListView = (PullToRefreshListView)findViewById(ResourcesUtil.getViewID(mContext, "listview"));
		mBackTv= (TextView) findViewById(ResourcesUtil.getViewID(mContext, "tv_back"));
		mBackTv.setOnClickListener(this);
		
		mDownloadIv = (ImageView) findViewById(ResourcesUtil.getViewID(mContext, "iv_download"));
		mDownloadIv.setOnClickListener(this);
		
		mNewsIv = (ImageView)findViewById(ResourcesUtil.getViewID(mContext, "iv_news"));
		mNewsIv.setOnClickListener(this);
		
		mContainerRela = (RelativeLayout) findViewById(ResourcesUtil.getViewID(mContext, "rela_container"));
		
		final ImageView loading_icon_iv = (ImageView) findViewById(ResourcesUtil.getViewID(mContext, "loading_icon_iv"));
        // This full-screen spinner keeps running until hideLoadView runs after the first list
        // response, successful or not.
        AnimationUtil.startLoadingAnim(loading_icon_iv, mContext);
		
		mHeaderView = LayoutInflater.from(mContext).inflate(ResourcesUtil.getLayoutId(mContext, "welbedex_main_header"), null);
		mViewPager = (ChildViewPager)mHeaderView.findViewById(ResourcesUtil.getViewID(mContext, "bannerVP"));
		mPw = (PointWidget)mHeaderView.findViewById(ResourcesUtil.getViewID(mContext, "banner_ponit"));
		
		bannerLoadView = mHeaderView.findViewById(ResourcesUtil.getViewID(mContext, "loading_layout"));
		
		// Header and footer are both added before setAdapter, which older ListView versions
		// require.
		mListView.addHeaderView(mHeaderView);
		
		hideFootView();
		
		mAdapter = new WelbeDexCenterAdapter(mContext);
		mListView.setAdapter(mAdapter);
		
		mBannerAdapter = new CxBannerAdapter(mContext,mViewPager,mPw,0);
		mViewPager.setAdapter(mBannerAdapter);
		//为了实现banner世自适应实现轮播效果，必须设置viewpager的高度
		WindowManager window =(WindowManager)getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        window.getDefaultDisplay().getMetrics(dm);
		// The division is done in float, so a 1080px-wide screen gives 1080 / 480 * 240 = 540; in
		// int arithmetic 1080 / 480 would truncate to 2 and give 480.
		float bannerHeight = (float) dm.widthPixels / bannerDefaultWidth * bannerDefaultHeight;
		RelativeLayout.LayoutParams bannerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, 
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Overrides the WRAP_CONTENT height passed to the constructor.
		bannerParams.height = (int)bannerHeight;
		mViewPager.setLayoutParams(bannerParams);
		// The same params object is given to the placeholder, so both share one height.
		bannerLoadView.setLayoutParams(bannerParams);
	}
	
	private void hideFootView() {
		mFootView  = LayoutInflater.from(mContext).inflate(ResourcesUtil.getLayoutId(mContext, "welbedex_list_footbar"), null);
		// A MeasureSpec of 0 means UNSPECIFIED, so the footer reports its natural height.
		mFootView.measure(0,0);
		mFootHeight = mFootView.getMeasuredHeight();
		// A top padding equal to minus its height collapses the footer out of sight while keeping
		// it in the list; showFootView restores padding 0.
		mFootView.setPadding(0,-mFootHeight,0,0);
		final ImageView loading_icon_iv = (ImageView) mFootView.findViewById(ResourcesUtil.getViewID(mContext, "loading_icon_iv"));
        AnimationUtil.startLoadingAnim(loading_icon_iv, mContext);
        // Passing false makes the footer non-selectable.
        mListView.addFooterView(mFootView, null, false);
	}
	
	private void showFootView(){
		mFootView.setPadding(0, 0, 0, 0);
	}
	
	private void statisticsScanPage(){
		StatisticsUtil.scanPageViewStatistics(mContext, StatisticsUtil.PAGE_GAMECENTER);
	}
	
	private void getBanner(){
		// Only the default parameters are sent; banners are not paged.
		List<RequestParameter> parameter = DefaultParmasUtil.getDefaultParamsList(this);
		startHttpRequest(Constants.BANNER_URL, parameter,
				Constants.CONNECTION_SHORT_TIMEOUT, Constants.READ_SHORT_TIMEOUT, GET_SINGLE_BANNER_KEY);
	}
	
	private void getRecommendList(){
		List<RequestParameter> parameter = DefaultParmasUtil.getDefaultParamsList(this);
		// mPage changes only in the callback or on refresh, so repeated calls before a response
		// send the same page number.
		parameter.add(new RequestParameter("page", String.valueOf(mPage)));
		startHttpRequest(Constants.RECOMMEND_LIST_URL, parameter,
				Constants.CONNECTION_SHORT_TIMEOUT, Constants.READ_SHORT_TIMEOUT, GET_RECOMMEND_LIST_KEY);
	}
	
	public void hideLoadView() {
		if (mLinLoading.getVisibility() != View.GONE) {
			mLinLoading.setVisibility(View.GONE);
		}
	}
	
	private void setListener() {
		mListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Resetting to 1 makes the next successful response clear mAppList instead of
				// appending.
				mPage = 1;
				getRecommendList();
			}

			@Override
			public void onLoadMore() {
				// Requests whatever page the last successful response left in mPage.
				getRecommendList();
			}
		});
	}
	
	/**
     * 记录下载图标与标题栏在屏幕上的位置，供悬浮动画使用
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Positions are recorded only while the static float view is unset, so later focus
            // changes keep the first values.
            if (AnimationUtil.sFloatView == null) {
                int[] desL = new int[2];
                mDownloadIv.getLocationOnScreen(desL);
                // The download icon's screen position is shifted by 15dp on each axis before being
                // stored in AnimationUtil's static fields.
                AnimationUtil.sDownLoadX =  desL[0] + DeviceUtil.dip2px(mContext, 15);
                AnimationUtil.sDownLoadY = desL[1] + DeviceUtil.dip2px(mContext, 15);
            	
                // desL is reused here; only the container's y coordinate is kept, as the title
                // height.
                mContainerRela.getLocationOnScreen(desL);
                AnimationUtil.sTitleH = desL[1];
                AnimationUtil.sFloatView = mContainerRela;
            }
        }
    }

	@Override
	public void onClick(View v) {
		// Ids are looked up by name on every click, and they are not constants, so an if/else
		// chain stands in for a switch.
		if (v.getId() == ResourcesUtil.getViewID(mContext, "tv_back")) {			
			finish();
			
		} else if (v.getId() == ResourcesUtil.getViewID(mContext, "iv_download")) {
			
			Intent dlIntent = new Intent(mContext, CxDownLoadCenterActivity.class);
			startActivity(dlIntent);
			
		} else if (v.getId() == ResourcesUtil.getViewID(mContext, "iv_news")) {
			Intent newsIntent = new Intent(mContext, CxNewsCenterActivity.class);
			startActivity(newsIntent);
		
		}
	}
	
	@Override
	public void onCallbackFromThread(String resultJson, int resultCode) {
		super.onCallbackFromThread(resultJson, resultCode);
		switch (resultCode) {
		// mPage names the next page to request and advances only after a non-empty page. Page 1
		// replaces the list and ends the pull-to-refresh, which a failed page 1 ends too; later
		// pages append.
		case GET_RECOMMEND_LIST_KEY:
			List<GameInfo> appList = parseAppList(resultJson);
			if(appList != null && appList.size() > 0){
				showFootView();
				if(mPage == 1){
					mAppList.clear();
					mListView.onRefreshComplete();
				}
				mAppList.addAll(appList);
				mAdapter.setList(mAppList);
				mAdapter.notifyDataSetChanged();
				// mTotalPage was refreshed by parseAppList in this same call. With total_page 3,
				// the responses for pages 1 and 2 keep the footer; the page-3 response removes it,
				// and mPage becomes 4.
				if (mPage >= mTotalPage) {
					mListView.removeFootViewByCustom(mFootView);
				}
				mPage++;
			}else{
				if(mPage == 1){
					mListView.onRefreshComplete();
				}
				// Both a failed response and an empty page land here; parseError supplies the
				// toast text.
				ToastUtil.showToast(mContext, parseError(resultJson));
			}
			// Runs on both branches, so the first-load spinner clears even when the first page
			// fails.
			hideLoadView();
			break;
			
			case GET_SINGLE_BANNER_KEY:
				parseBanner(resultJson);
				// Only the apps banners are displayed here; the news banners are just cached by
				// parseBanner.
				if(mBannerAppsList.size() > 0){
					bannerLoadView.setVisibility(View.GONE);
					mBannerAdapter.setList(mBannerAppsList);
					mBannerAdapter.fillData();
					mBannerAdapter.notifyDataSetChanged();
					// Each successful banner response posts another delayed jump, one second
					// later, on mHandler.
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// The / and % bind left to right. With 3 banners, (Integer.MAX_VALUE /
							// 2) % 3 = 1073741823 % 3 = 0, giving item 999; with 4 banners the
							// remainder is 3, giving 996. false jumps without animation.
							mViewPager.setCurrentItem(1000 - Integer.MAX_VALUE / 2 % mBannerAppsList.size() - 1, false);
						}
					}, 1000);
				}
				break;

		default:
			break;
	}
}
	
	/**
	 * Changes state only when ret equals "200" ignoring case and a data object is present;
	 * otherwise, and on JSONException, both lists keep their previous contents.
	 */
	private void parseBanner(String resultJson){
		JSONObject retObj;
		try {
			retObj = new JSONObject(resultJson);
			String ret = retObj.optString("ret");
			if(!TextUtils.isEmpty(ret) && ret.equalsIgnoreCase("200")){
				JSONObject dataObj = retObj.optJSONObject("data");
				if(dataObj != null){
					JSONArray appArray = dataObj.optJSONArray("apps");
					List<BannerInfo> applist = new ArrayList<BannerInfo>();
					// A missing apps array yields an empty list, which still clears
					// mBannerAppsList below.
					for(int i = 0 ; appArray != null && i < appArray.length() ; i++){
						JSONObject itemObj = appArray.optJSONObject(i);
						BannerInfo info = new BannerInfo();
						info.setAppId(itemObj.optString("app_id"));
						info.setImage(itemObj.optString("image"));
						info.setBannerId(itemObj.optString("banner_id"));
						applist.add(info);
					}
					// Clearing and refilling keeps the same list object, the one that is handed to
					// the cache here and to the banner adapter in the callback.
					mBannerAppsList.clear();
					mBannerAppsList.addAll(applist);
					//加入缓存
					CacheList.getInstance().setAppBannerList(mBannerAppsList);
					
					JSONArray newArray = dataObj.optJSONArray("news");
					List<BannerInfo> newlist = new ArrayList<BannerInfo>();
					for(int j = 0 ; newArray != null && j < newArray.length() ; j++){
						JSONObject itemObj = newArray.optJSONObject(j);
						BannerInfo info = new BannerInfo();
						// For news banners the news_id value is stored through setAppId.
						info.setAppId(itemObj.optString("news_id"));
						info.setImage(itemObj.optString("image"));
						info.setBannerId(itemObj.optString("banner_id"));
						newlist.add(info);
					}
					mBannerNewsList.clear();
					mBannerNewsList.addAll(newlist);
					//加入缓存
					CacheList.getInstance().setNewsBannerList(mBannerNewsList);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns null for a non-200 ret, a missing data object, an absent or empty list, or any
	 * JSONException. mTotalPage is set as a side effect, even when the list turns out empty.
	 */
	private List<GameInfo> parseAppList(String resultJson){
		JSONObject retObj;
		try {
			retObj = new JSONObject(resultJson);
			String ret = retObj.optString("ret");
			if(!TextUtils.isEmpty(ret) && ret.equalsIgnoreCase("200")){
				JSONObject dataObj = retObj.optJSONObject("data");
				if(dataObj != null){
					// getInt throws if total_page is missing or not numeric, which makes the whole
					// page null.
					mTotalPage = dataObj.getInt("total_page");
					JSONArray listArray = dataObj.optJSONArray("list");
					if(listArray != null && listArray.length() > 0){
						List<GameInfo> list = new ArrayList<GameInfo>();
						for(int i = 0 ; i < listArray.length() ; i++){
							JSONObject itemObj = listArray.optJSONObject(i);
							GameInfo info = new GameInfo();
							info.setAppId(itemObj.optLong("id"));
							info.setAppName(itemObj.optString("title"));
							// Unlike the opt calls around it, getString throws on a missing icon,
							// which discards the entire page.
							info.setAppIcon(itemObj.getString("icon"));
							info.setAppDownloadUrl(itemObj.optString("app_link"));
							info.setPackageName(itemObj.optString("package_name"));
							info.setSize(itemObj.optLong("size"));
							info.setVersionName(itemObj.optString("version"));
							info.setVersionCode(itemObj.optLong("version_code"));
							info.setDesc(itemObj.optString("desc"));
							info.setUpdateDate(itemObj.optString("update_date"));
							info.setGift(itemObj.optInt("have_gift"));
							list.add(info);
						}
						return list;
					}else{
						return null;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return null;
	}
	
	/**
	 * 更新下载状态
	 */
	@Override
	public void updateDownloadStatus(Intent intent) {
		// Handles two broadcasts: RECEIVER_ACTION carries progress (type 0) or completion (type
		// 1), and ADD_NOTIFICATION_ACTION registers a new download.
		if (intent != null && intent.getAction().equals(DownloadUtil.RECEIVER_ACTION)) {
			 // A missing type defaults to -1 and falls through to default.
			 int type = intent.getIntExtra("type", -1);
			 long downloadAppId = intent.getLongExtra("appid", -1);
			 switch (type) {
			case 0:
                 long progress = intent.getLongExtra("process_progress", 0);
                 if( notiList.size() > 0 ){
                	 for( int i = 0; i < notiList.size(); i++){
                		 DownloadInfo notiInfo = notiList.get(i);
                		 // Only progress values divisible by 10 update the notification, so 30
                		 // updates it and 37 does not. Every notiList entry with this app id is
                		 // notified, so a duplicate registration notifies twice.
                		 if( downloadAppId == notiInfo.getAppId() && progress%10 == 0){
                			 showCustomProgressNotify((int)progress, notiInfo.getAppId(),notiInfo.getDownloadUrl(),notiInfo.getAppName());
                		 }
                	 }
                 }
				break;
            case 1:
            	// Refreshing the adapter lets its rows show the new download state.
            	mAdapter.notifyDataSetChanged();
            	StatisticsUtil.behaviorStatistics(mContext,downloadAppId);
                break;
			default:
				break;
			}
		} else if( intent != null && intent.getAction().equals(DownloadUtil.ADD_NOTIFICATION_ACTION)){
			long notiAppId = intent.getLongExtra(DownloadUtil.TASK_TAG_APP_ID, -1);
			String notiDownloadUrl = intent.getStringExtra(DownloadUtil.TASK_TAG_APP_DOWNLOAD_URL);
			String notiAppName = intent.getStringExtra(DownloadUtil.TASK_TAG_APP_NAME);
			// The notification starts at progress 0, and the entry is stored so that later
			// progress broadcasts for this app id find it.
			showCustomProgressNotify( 0,notiAppId,notiDownloadUrl,notiAppName);
			
			DownloadInfo downloadInfo = new DownloadInfo();
			downloadInfo.setAppId(notiAppId);
			downloadInfo.setDownloadUrl(notiDownloadUrl);
			downloadInfo.setAppName(notiAppName);
			notiList.add(downloadInfo);
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

}
