/*
 * A ViewPager that tells its ancestors not to intercept its touch events. It reports a tap to an
 * optional listener: a press and release that moved less than the touch slop on both axes. The tap
 * check runs before the ViewPager handles each event, so paging still works.
 */
package com.welbedex.center.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;

/**
 * 嵌在ListView头部的ViewPager：滑动不交给父控件，轻触时回调onSingleTouch
 */
public class ChildViewPager extends ViewPager {

	private float mDownX;
	private float mDownY;
	private int mTouchSlop;
	private OnSingleTouchListener onSingleTouchListener;

	public ChildViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	// 在dispatch中处理，banner图片本身可点击时也能收到整个触摸过程
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		ViewParent parent = getParent();
		if (parent != null) {
			// Sent on every event, because the platform clears this flag when a new gesture
			// begins.
			parent.requestDisallowInterceptTouchEvent(true);
		}
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			// Example: with a slop of 16 pixels, moving 10 across and 5 down counts as a tap;
			// moving 20 across does not.
			if (Math.abs(ev.getX() - mDownX) < mTouchSlop && Math.abs(ev.getY() - mDownY) < mTouchSlop) {
				onSingleTouch();
			}
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private void onSingleTouch() {
		if (onSingleTouchListener != null) {
			onSingleTouchListener.onSingleTouch();
		}
	}

	public void setOnSingleTouchListener(OnSingleTouchListener onSingleTouchListener) {
		this.onSingleTouchListener = onSingleTouchListener;
	}

	/**
	 * 轻触（未滑动）回调
	 */
	public interface OnSingleTouchListener {
		void onSingleTouch();
	}
}
