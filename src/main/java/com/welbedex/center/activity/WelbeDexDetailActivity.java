/*
 * Shows the detail page for one app whose id comes from the launching Intent's "id" extra.
 * onCreate binds the views and sends a detail request. The JSON reply comes back through
 * onCallbackFromThread, where parseDetail builds a GameInfo and fillData copies it into the
 * header, screenshot gallery, description, news list, gift list and status button. mGameInfo stays
 * null until that reply parses. Until then the status button does nothing. The description toggle
 * and the status button are handled in onClick, and tapping a news row opens its news detail page.
 */
package com.welbedex.center.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welbedex.center.adapter.WelbeDexDetailNewsAdapter;
import com.welbedex.center.adapter.WelbeDexImageAdapter;
import com.welbedex.center.adapter.CxGiftAdapter;
import com.welbedex.center.common.Constants;
import com.welbedex.center.common.Session;
import com.welbedex.center.net.util.RequestParameter;
import com.welbedex.center.util.AnimationUtil;
import com.welbedex.center.util.ApkInfo;
import com.welbedex.center.util.DefaultParmasUtil;
import com.welbedex.center.util.DownloadUtil;
import com.welbedex.center.util.ResourcesUtil;
import com.welbedex.center.vo.GameInfo;
import com.welbedex.center.vo.GiftInfo;
import com.welbedex.center.vo.NewsInfo;
import com.welbedex.center.widget.AutomaticListView;
import com.welbedex.center.widget.HorizontialListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WelbeDexDetailActivity extends WelbeDexBaseActivity implements
		View.OnClickListener{
	private static final long serialVersionUID = 1L;

	private Context mContext;
	
	private TextView mBackTv;
	private TextView mTitleTv;
	private ImageView mIconIv;
	private Button mStatusBtn;
	private TextView mNameTv;
	private TextView mVersionSizeTv;
	private TextView mDownloadNumTv;
	private HorizontialListView mScreenShotLv;
	private TextView mDescTv;
	private TextView mExtendTv;
	private AutomaticListView mNewsLv;
	private AutomaticListView mGiftLv;
	
	private LinearLayout mLoadingLin;
	private ScrollView mScrollView;
	private TextView mGiftTv;
	
	private WelbeDexImageAdapter mGalleryAdapter;
	private WelbeDexDetailNewsAdapter mNewsListAdapter;
	private CxGiftAdapter mGiftAdapter;
	private String mAppId;
	private GameInfo mGameInfo;
	
	/**
	 * True while the full description is shown. It is flipped before getGameDesc runs, so
	 * getGameDesc reads the new state.
	 */
	private boolean isShowAllDesc=false;
	/**
	 * Scroll offset saved when the description is expanded. Zero means there is no offset to
	 * restore on collapse.
	 */
	private int preScrollY = 0;
	/**
	 * Gallery height in units of a 480-pixel-wide screen. initView rescales it once to the real
	 * display width.
	 */
	private int customGalleryHeight = 345;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
        mContext = this;
		setContentView(ResourcesUtil.getLayoutId(mContext, "welbedex_activity_gamedetail"));
		
		// Can be null if the extra is absent. It is sent as the "app_id" request parameter.
		mAppId = getIntent().getStringExtra("id");
		initView();
		setListener();

		// The request must be sent after initView, because the reply fills views that initView
		// looks up.
		getDetail();
	}

	private void initView() {
		mBackTv = (TextView) findViewById(ResourcesUtil.getViewID(mContext, "tv_back"));
		mBackTv.setOnClickListener(this);
		mTitleTv = (TextView) findViewById(ResourcesUtil.getViewID(mContext, "tv_title"));
		mIconIv = (ImageView) findViewById(ResourcesUtil.getViewID(mContext, "iv_icon"));
		mStatusBtn = (Button) findViewById(ResourcesUtil.getViewID(mContext, "btn_status"));
		mStatusBtn.setOnClickListener(this);
		mNameTv = (TextView) findViewById(ResourcesUtil.getViewID(mContext, "tv_name"));
		mVersionSizeTv = (TextView) findViewById(ResourcesUtil.getViewID(mContext, "tv_version_size"));
		mDownloadNumTv = (TextView) findViewById(ResourcesUtil.getViewID(mContext, "tv_download_num"));
		mScreenShotLv = (HorizontialListView)findViewById(ResourcesUtil.getViewID(mContext, "lv_gallary"));
		mDescTv = (TextView) findViewById(ResourcesUtil.getViewID(mContext, "tv_intro"));
		mExtendTv = (TextView) findViewById(ResourcesUtil.getViewID(mContext, "tv_extend"));
		mExtendTv.setOnClickListener(this);
		mNewsLv = (AutomaticListView) findViewById(ResourcesUtil.getViewID(mContext, "lv_news"));
		mGiftLv = (AutomaticListView) findViewById(ResourcesUtil.getViewID(mContext, "lv_gift"));
		
		mLoadingLin = (LinearLayout) findViewById(ResourcesUtil.getViewID(mContext, "lin_loading"));
		mScrollView = (ScrollView) findViewById(ResourcesUtil.getViewID(mContext, "body_layout"));
		mGiftTv=(TextView) findViewById(ResourcesUtil.getViewID(mContext, "tv_gift_show"));
		ImageView img=(ImageView)findViewById(ResourcesUtil.getViewID(mContext, "loading_icon_iv"));
		AnimationUtil.startLoadingAnim(img, mContext);
		
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mScreenShotLv.getLayoutParams();
		Display display = getWindowManager().getDefaultDisplay();
		// Keeps the gallery's height in proportion to the screen width. A 720-pixel-wide display
		// gives 345 * 1.5 = 517.5, which truncates to 517. A 1080-pixel display gives 776.
		customGalleryHeight = (int) (customGalleryHeight * (display.getWidth() / (float) 480));
		params.height = customGalleryHeight;
		mScreenShotLv.setLayoutParams(params);
		
		mGalleryAdapter = new WelbeDexImageAdapter(mContext);
		mScreenShotLv.setAdapter(mGalleryAdapter);
		
		mNewsListAdapter = new WelbeDexDetailNewsAdapter(mContext);
		mNewsLv.setAdapter(mNewsListAdapter);
		
		mGiftAdapter=new CxGiftAdapter(mContext);
		mGiftLv.setAdapter(mGiftAdapter);
		
	}
	
	private void setListener() {
		mNewsLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Assumes the tapped position matches the index in the news list given to the
				// adapter in fillData. That list is set only after the reply has parsed.
				Intent intent = new Intent(mContext, CxNewsDetailActivity.class);
				intent.putExtra("id", String.valueOf(mGameInfo.getNewsList().get(position).getId()));
				startActivity(intent);
			}
		});
	}

	private void getDetail() {
		List<RequestParameter> parameter = DefaultParmasUtil.getDefaultParamsList(mContext);
		parameter.add(new RequestParameter("app_id", mAppId));
		parameter.add(new RequestParameter("page", "1"));
		parameter.add(new RequestParameter("user", Session.getInstance().getUserId()));
		// Sends the request with short timeouts. The result arrives later in onCallbackFromThread.
		startHttpRequest(Constants.APP_DETAIL_URL, parameter, Constants.CONNECTION_SHORT_TIMEOUT, Constants.READ_SHORT_TIMEOUT, -1);
	}
	
	/**
	 * Hides the loading panel. The check skips a redundant visibility change when the panel is
	 * already gone.
	 */
	public void hideLoadView(){
		if(mLoadingLin.getVisibility()!=View.GONE){
			mLoadingLin.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Collapsed text is the first 50 characters plus "...". An 80-character detail shows 53
	 * characters, and one of 50 or fewer is shown whole. Expanding records the scroll offset, and
	 * collapsing scrolls back to it.
	 */
	public String getGameDesc(){
		String desc="";
		if(mGameInfo!=null){
			if(isShowAllDesc){
				preScrollY=mScrollView.getScrollY();
				desc=mGameInfo.getDescDetail();
			}else{
				if(preScrollY!=0){
					mScrollView.scrollTo(0, preScrollY);
				}
				if(mGameInfo.getDescDetail().length()>50){
					desc=mGameInfo.getDescDetail().substring(0,50)+"...";
				}else{
					desc=mGameInfo.getDescDetail();
				}
			}
		}
		return desc;
	}
	
	/**
	 * Tracks the label and arrow of the extend control. It flips on every tap together with
	 * isShowAllDesc, so the two stay in step.
	 */
	private boolean isExtend=false;

	@Override
	public void onClick(View v) {
		// View ids are resolved by name through ResourcesUtil on each click rather than held as
		// constants.
		if (v.getId() == ResourcesUtil.getViewID(mContext, "tv_back")) {
			finish();
		} else if (v.getId() == ResourcesUtil.getViewID(mContext, "tv_extend")) {
			// Flipping first makes getGameDesc return the expanded or collapsed text for the new
			// state.
			isShowAllDesc=!isShowAllDesc;
			mDescTv.setText(getGameDesc());
			// When expanding, the label switches to the "welbedex_flod" string and isExtend
			// becomes true. When collapsing, the label switches to "welbedex_extend". The arrow is
			// updated from the new value.
			if(isExtend){
				mExtendTv.setText(getString(ResourcesUtil.getStringId(mContext, "welbedex_extend")));
				isExtend=false;
			}else{
				mExtendTv.setText(getString(ResourcesUtil.getStringId(mContext, "welbedex_flod")));
				isExtend=true;
			}
			setRightDrawable(isExtend);
		} else if(v.getId()==ResourcesUtil.getViewID(mContext, "btn_status")){
			if(mGameInfo==null){
				return;
			}
			// Chooses the action by matching the button's current label, set in fillData by
			// DownloadUtil.getDownloadText, against the download, install and open strings,
			// ignoring case. Any other label does nothing.
			String text = mStatusBtn.getText().toString();
			if(text.equalsIgnoreCase(mContext.getString(ResourcesUtil.getStringId(mContext, "welbedex_btn_download")))){
				DownloadUtil.downloadClick(mContext, mDownloadDao, mGameInfo);
			}else if(text.equalsIgnoreCase(mContext.getString(ResourcesUtil.getStringId(mContext, "welbedex_btn_install")))){
				ApkInfo.installAPK(mContext, mGameInfo.getAppDownloadUrl());
			}else if(text.equalsIgnoreCase(mContext.getString(ResourcesUtil.getStringId(mContext, "welbedex_btn_open")))){
				ApkInfo.openApp(mContext, mGameInfo.getPackageName());
			}
		}
	}
	

	@Override
	public void onCallbackFromThread(String resultJson) {
		super.onCallbackFromThread(resultJson);
		
		// Steps run in order: parse, hide the loader, then fill. The loader is hidden even when
		// parsing returns null, and fillData then only disables the extend control.
		mGameInfo = parseDetail(resultJson);
		hideLoadView();
		fillData();
	}

	private void fillData() {
		if(mGameInfo==null){
			mExtendTv.setEnabled(false);
			return;
		}
		
		mTitleTv.setText(mGameInfo.getAppName());
		ImageLoader.getInstance().displayImage(mGameInfo.getAppIcon(), mIconIv, mImageOptions);
		
		mNameTv.setText(mGameInfo.getAppName());
		// Builds a line such as "v1.2 | 35M" from the version name and the size field.
		mVersionSizeTv.setText("v"+mGameInfo.getVersionName()+" | "+mGameInfo.getSize()+"M");
		mDownloadNumTv.setText("已有"+getDownloadNum(mGameInfo.getDownloadNum())+"人下载");
		
		// Starts collapsed, because isShowAllDesc is still false when the data first arrives.
		mDescTv.setText(getGameDesc());
		
		mGalleryAdapter.setImages(mGameInfo.getAppScreenShot());
		mGalleryAdapter.notifyDataSetChanged();
		
		mNewsListAdapter.setList(mGameInfo.getNewsList());
		mNewsListAdapter.notifyDataSetChanged();
		
		mStatusBtn.setText(DownloadUtil.getDownloadText(mContext, mGameInfo));
		mStatusBtn.setBackgroundResource(DownloadUtil.getDownBtnBackgroundId(mContext, mGameInfo));
		
		// parseDetail leaves the gift list null when "gift" is missing or empty, so the gift
		// heading is hidden in that case.
		if(mGameInfo.getGiftList()==null){
			mGiftTv.setVisibility(View.GONE);
		}else{
			mGiftTv.setVisibility(View.VISIBLE);
			mGiftAdapter.setList(mGameInfo.getGiftList());
			mGiftAdapter.notifyDataSetChanged();
		}
		
	}
	
	/**
	 * Counts of 10000 or more are shown in units of 万 (ten thousand), using integer division.
	 * 25999 becomes "2万". 9999 stays "9999".
	 */
	private String getDownloadNum(long num){
		String downloadNum="";
		if(num>=10000){
			downloadNum=String.valueOf(num/10000)+"万";
		}else{
			downloadNum=String.valueOf(num);
		}
		return downloadNum;
	}
	
	private GameInfo parseDetail(String resultJson) {
		try {
			JSONObject retObj = new JSONObject(resultJson);
			String ret = retObj.optString("ret");
			// Only a "ret" of "200", in any letter case, is treated as success. A missing or
			// different code returns null.
			if (TextUtils.isEmpty(ret) || !ret.equalsIgnoreCase("200")) {
				return null;
			}

			JSONObject dataObj = retObj.optJSONObject("data");
			if (dataObj == null) {
				return null;
			}

			GameInfo gameInfo = new GameInfo();
			// Missing scalar keys fall back to the opt defaults: 0 for numbers and an empty string
			// for text. A partial record still parses.
			gameInfo.setAppId(dataObj.optLong("app_id"));
			gameInfo.setAppName(dataObj.optString("title"));
			gameInfo.setAppIcon(dataObj.optString("icon"));
			gameInfo.setAppDownloadUrl(dataObj.optString("app_link"));
			gameInfo.setPackageName(dataObj.optString("package_name"));
			gameInfo.setCategory(dataObj.optString("category"));
			gameInfo.setSize(dataObj.optLong("size"));
			gameInfo.setVersionName(dataObj.optString("version"));
			gameInfo.setVersionCode(dataObj.optLong("version_code"));
			gameInfo.setDesc(dataObj.optString("desc"));
			gameInfo.setDescDetail(dataObj.optString("detail"));
			gameInfo.setUpdateDate(dataObj.optString("update_date"));
			gameInfo.setDownloadNum(dataObj.optLong("download_count"));

			// Screenshots, news and gifts are set only when their arrays are present and
			// non-empty. Otherwise those fields keep their GameInfo defaults.
			JSONArray imgArray = dataObj.optJSONArray("images");
			if (imgArray != null && imgArray.length() > 0) {
				String[] images = new String[imgArray.length()];
				for (int i = 0; i < imgArray.length(); i++) {
					// getString throws JSONException for an index it cannot read. The catch below
					// then makes the whole parse return null.
					images[i] = imgArray.getString(i);
				}
				gameInfo.setAppScreenShot(images);
			}
			
			JSONArray newsArray = dataObj.optJSONArray("news");
			if(newsArray != null && newsArray.length() > 0) {
				List<NewsInfo> newsList = new ArrayList<NewsInfo>();
				for(int i = 0; i < newsArray.length(); i ++) {
					NewsInfo newsInfo = new NewsInfo();
					JSONObject itemObj = newsArray.optJSONObject(i);
					newsInfo.setId(itemObj.optLong("id"));
					newsInfo.setTitle(itemObj.optString("title"));
					newsInfo.setDesc(itemObj.optString("desc"));
					newsInfo.setCreateDate(itemObj.optString("create_date"));

					newsList.add(newsInfo);
				}
				gameInfo.setNewsList(newsList);
			}
			// Each gift object is mapped field by field. Note that "game_id" fills the gift's app
			// id.
			JSONArray giftArray=dataObj.optJSONArray("gift");
			if(giftArray!=null&&giftArray.length()>0){
				GiftInfo giftInfo;
				List<GiftInfo> giftList=new ArrayList<GiftInfo>();
				for(int i = 0; i < giftArray.length(); i ++) {
					JSONObject itemObj=giftArray.optJSONObject(i);
					giftInfo=new GiftInfo();
					giftInfo.setGiftId(itemObj.optString("gift_id"));
					giftInfo.setGiftName(itemObj.optString("name"));
					giftInfo.setAppId(itemObj.optLong("game_id"));
					giftInfo.setDesc(itemObj.optString("desc"));
					giftInfo.setTotalNum(itemObj.optLong("n_total"));
					giftInfo.setRemainNum(itemObj.optLong("n_remain"));
					giftInfo.setBeginTime(itemObj.optString("begin_time"));
					giftInfo.setEndTime(itemObj.optString("end_time"));
					giftInfo.setSerialNumber(itemObj.optString("serial_number"));
					giftList.add(giftInfo);
				}
				gameInfo.setGiftList(giftList);
			}
			return gameInfo;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * true shows the "welbedex_extend" drawable and false shows "welbedex_fold". Bounds must be set
	 * because setCompoundDrawables does not size the drawable itself.
	 */
	private void setRightDrawable(boolean isShow){
		if(isShow){
			Resources res = getResources();
			Drawable drawable =res.getDrawable(ResourcesUtil.getDrawableId(mContext, "welbedex_extend"));
			// The bounds use the drawable's minimum size, so the arrow draws at its intrinsic size
			// to the right of the label.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			mExtendTv.setCompoundDrawables(null,null,drawable,null);
		}else{
			Resources res = getResources();
			Drawable drawable =res.getDrawable(ResourcesUtil.getDrawableId(mContext, "welbedex_fold"));
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			mExtendTv.setCompoundDrawables(null,null,drawable,null);
		}
	}
	
	/**
	 * Download status broadcasts are received but left unhandled. The status button label is set
	 * only in fillData.
	 */
	@Override
	public void updateDownloadStatus(Intent intent) {
		
	}
	
    
}
