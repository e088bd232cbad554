/*
 * Shows one news article, whose id comes in as the "id" intent extra, together with the game it
 * refers to. onCreate sets up the views and the WebView, then sends one detail request. The
 * response is parsed into mNewsInfo and, if present, mGameInfo, which fill the title, the HTML
 * body and the game row. A tap on the game button picks its action by comparing the button's
 * current label with the download, install and open strings, so the label set from DownloadUtil
 * decides what the tap does.
 */
package com.welbedex.center.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbedex.center.common.Constants;
import com.welbedex.center.net.util.RequestParameter;
import com.welbedex.center.util.AnimationUtil;
import com.welbedex.center.util.ApkInfo;
import com.welbedex.center.util.DefaultParmasUtil;
import com.welbedex.center.util.DownloadUtil;
import com.welbedex.center.util.ResourcesUtil;
import com.welbedex.center.vo.GameInfo;
import com.welbedex.center.vo.NewsInfo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @Rem:游戏资讯详情
 */
public class CxNewsDetailActivity extends WelbeDexBaseActivity implements View.OnClickListener {

	/** 序列ID **/
	private static final long serialVersionUID = 1L;

	private Context mContext;

	private TextView mBackTv;
	private TextView mTitleTv;
	private TextView mContentTv;
	private TextView mGameNameTv;
	private Button mStatusBtn;
	private LinearLayout mLoadingLin;
	private WebView mContentWv;

	/**
	 * News id read once in onCreate and sent as the news_id parameter.
	 */
	private String mId;

	private NewsInfo mNewsInfo;

	/**
	 * Set only when the response has a rel_app object; while it is null, the game button ignores
	 * taps.
	 */
	private GameInfo mGameInfo;

	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.mContext = this;
		setContentView(ResourcesUtil.getLayoutId(mContext, "welbedex_activity_newsdetail"));

		this.mId = getIntent().getStringExtra("id");

		initView();
		getData();
	}

	private void initView() {
		mBackTv = (TextView) findViewById(ResourcesUtil.getViewID(this, "tv_back"));
		this.mBackTv.setOnClickListener(this);

		mTitleTv = (TextView) findViewById(ResourcesUtil.getViewID(this, "tv_title"));
		mContentTv = (TextView) findViewById(ResourcesUtil.getViewID(this, "tv_content"));
		mGameNameTv = (TextView) findViewById(ResourcesUtil.getViewID(this, "tv_gamename"));

		mStatusBtn = (Button) findViewById(ResourcesUtil.getViewID(this, "btn_download"));
		mStatusBtn.setOnClickListener(this);

		mLoadingLin = (LinearLayout) findViewById(ResourcesUtil.getViewID(this, "lin_loading"));
		ImageView loading_icon_iv = (ImageView) findViewById(ResourcesUtil.getViewID(this, "loading_icon_iv"));
		AnimationUtil.startLoadingAnim(loading_icon_iv, this);

		mContentWv = (WebView) findViewById(ResourcesUtil.getViewID(this, "wb_content"));

		WebSettings settings = mContentWv.getSettings();

		// Starts at 55 percent scale. With a wide viewport and overview mode, the page is laid out
		// at its own width and zoomed out to fit, and the zoom controls let the user enlarge it.
		mContentWv.setInitialScale(55);
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		settings.setUseWideViewPort(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
	}

	private void getData() {
		List<RequestParameter> param = DefaultParmasUtil.getDefaultParamsList(mContext);
		param.add(new RequestParameter("news_id", mId));
		// -1 is the request key; this screen sends only this one request.
		startHttpRequest(Constants.NEWS_DETAIL_URL, param, Constants.CONNECTION_SHORT_TIMEOUT, Constants.READ_SHORT_TIMEOUT, -1);
	}

	public void onClick(android.view.View v) {
		if (v.getId() == ResourcesUtil.getViewID(mContext, "tv_back")) {
			this.finish();
		} else if (v.getId() == ResourcesUtil.getViewID(mContext, "btn_download")) {

			if (mGameInfo == null) {
				return;
			}

			// The label is compared case-insensitively with the three localized strings; a label
			// that matches none of them does nothing.
			String temp = mStatusBtn.getText().toString();
			if (temp.equalsIgnoreCase(mContext.getString(ResourcesUtil.getStringId(mContext, "welbedex_btn_download")))) {
				DownloadUtil.downloadClick(mContext, mDownloadDao, mGameInfo);
			} else if (temp.equalsIgnoreCase(mContext
					.getString(ResourcesUtil.getStringId(mContext, "welbedex_btn_install")))) {
				ApkInfo.installAPK(mContext, mGameInfo.getAppDownloadUrl());
			} else if (temp.equalsIgnoreCase(mContext
					.getString(ResourcesUtil.getStringId(mContext, "welbedex_btn_open")))) {
				ApkInfo.openApp(mContext, mGameInfo.getPackageName());
			}
		}
	}

	public void onCallbackFromThread(String resultJson) {
		super.onCallbackFromThread(resultJson);
		// Parsing runs first so that the views below reflect this response; the loader is hidden
		// even when nothing could be parsed.
		parseDetail(resultJson);
		hideLoadView();
		if (mNewsInfo != null) {
			mTitleTv.setText(mNewsInfo.getTitle());
			// Loads the body from a string as HTML with no base URL, not by fetching a page.
			mContentWv.loadDataWithBaseURL(null, mNewsInfo.getDesc(), "text/html", "utf-8", null);
		}

		if (mGameInfo != null) {
			mGameNameTv.setText("相关游戏：" + mGameInfo.getAppName());
			mStatusBtn.setText(DownloadUtil.getDownloadText(mContext, mGameInfo));
			mStatusBtn.setBackgroundResource(DownloadUtil.getDownBtnBackgroundId(mContext, mGameInfo));
		}
	};

	/**
	 * Fills mNewsInfo only when ret is "200" (any case) and data exists; the body comes from
	 * "detail" and is stored as desc. A failed or malformed response leaves both fields as they
	 * were, and JSON errors are only logged.
	 */
	private void parseDetail(String resultJson) {
		JSONObject retObj;
		try {
			retObj = new JSONObject(resultJson);
			String ret = retObj.optString("ret");
			if (!TextUtils.isEmpty(ret) && ret.equalsIgnoreCase("200")) {
				JSONObject dataObj = retObj.optJSONObject("data");
				if (dataObj != null) {
					NewsInfo newsInfo = new NewsInfo();
					newsInfo.setId(dataObj.optLong("id"));
					newsInfo.setTitle(dataObj.optString("title"));
					newsInfo.setDesc(dataObj.optString("detail"));
					newsInfo.setCreateDate(dataObj.optString("create_date"));
					mNewsInfo = newsInfo;

					// rel_app is optional; its title becomes the game name and its app_link
					// becomes the download URL.
					JSONObject gameObj = dataObj.optJSONObject("rel_app");
					if (gameObj != null) {
						GameInfo gameInfo = new GameInfo();
						gameInfo.setAppId(gameObj.optLong("id"));
						gameInfo.setAppName(gameObj.optString("title"));
						gameInfo.setPackageName(gameObj.optString("package_name"));
						gameInfo.setAppDownloadUrl(gameObj.optString("app_link"));
						mGameInfo = gameInfo;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void hideLoadView() {
		if (mLoadingLin.getVisibility() != View.GONE) {
			mLoadingLin.setVisibility(View.GONE);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void updateDownloadStatus(Intent intent) {
	}
}
