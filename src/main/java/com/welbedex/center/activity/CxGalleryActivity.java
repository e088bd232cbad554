/*
 * Full-screen image viewer that pages through the image array passed in the launching Intent,
 * starting at the given index, and closes with a fade when the user taps without moving.
 * dispatchTouchEvent sees every touch before the ViewPager does, records where the finger went
 * down and compares that with where it lifted. Download intents are ignored here.
 */
package com.welbedex.center.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.welbedex.center.adapter.CxGalleryAdapter;
import com.welbedex.center.util.ResourcesUtil;

public class CxGalleryActivity extends WelbeDexBaseActivity {
	private Context mContext;
	private ViewPager mViewpager;
	private CxGalleryAdapter mAdapter;
	private String[] mImages;
	private int mSelect;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mContext = this;
		setContentView(ResourcesUtil.getLayoutId(mContext, "welbedex_activity_gallery"));
		initView();
	}
	/**
	 * 初始化控件
	 */
	private void initView(){
		mViewpager = (ViewPager) findViewById(ResourcesUtil.getViewID(mContext, "viewPager"));
		
		mImages = getIntent().getStringArrayExtra("images");
		// "select" defaults to 0. If there is no "images" extra, mImages is null and is handed to
		// the adapter unchanged.
		mSelect = getIntent().getIntExtra("select", 0);
		mAdapter = new CxGalleryAdapter(mContext, mImages, mViewpager);
		mViewpager.setAdapter(mAdapter);
		mViewpager.setCurrentItem(mSelect);
	}
	/**
	 * 关闭图集
	 */
	public void close(){
		this.finish();
		// Called right after finish, this sets the fade used as this screen closes.
		this.overridePendingTransition(ResourcesUtil.getAnimId(mContext, "welbedex_fade_in"),
				ResourcesUtil.getAnimId(mContext, "welbedex_fade_out"));
	}

	@Override
	public void updateDownloadStatus(Intent intent) {
		
	}

	/**
	 * x and y hold the last ACTION_DOWN position. A tap only counts when ACTION_UP has exactly the
	 * same coordinates, so a swipe or any small drift keeps the gallery open.
	 */
	private float x;
	private float y;
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// 当手指按下的时候
			x = ev.getX();
			y = ev.getY();
		}
		// 点击(按下与抬起位置相同)时关闭图集
		if (ev.getAction() == MotionEvent.ACTION_UP && x == ev.getX() && y == ev.getY()) {
			
			close();
			
		}

		// The event is always passed on, so the pager still handles swipes and also gets the up
		// event that triggered close().
		return super.dispatchTouchEvent(ev);
	}
}
