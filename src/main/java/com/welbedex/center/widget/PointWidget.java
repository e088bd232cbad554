/*
 * Builds a horizontal row of dot images for a banner and marks one of them as selected.
 * setPointCount clears the row, recreates the dots with 3 dp margins on each side and selects the
 * first. setPoint only swaps drawables on the children that already exist, so it must be called
 * after setPointCount.
 */
package com.welbedex.center.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welbedex.center.R;
import com.welbedex.center.util.DeviceUtil;

/**
 * banner下方的圆点指示器
 */
public class PointWidget extends LinearLayout {

	/**
	 * Keeps the last count given, even zero or a negative value; in those cases no dots are made.
	 */
	private int mPointCount = 0;

	public PointWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	/**
	 * 重建count个圆点，并选中第一个
	 */
	public void setPointCount(int count) {
		removeAllViews();
		mPointCount = count;
		int margin = DeviceUtil.dip2px(getContext(), 3);
		for (int i = 0; i < count; i++) {
			ImageView point = new ImageView(getContext());
			point.setImageResource(R.drawable.welbedex_pic_dot);
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.leftMargin = margin;
			params.rightMargin = margin;
			addView(point, params);
		}
		if (count > 0) {
			setPoint(0);
		}
	}

	public int getPointCount() {
		return mPointCount;
	}

	/**
	 * 选中第index个圆点
	 */
	public void setPoint(int index) {
		for (int i = 0; i < getChildCount(); i++) {
			ImageView point = (ImageView) getChildAt(i);
			// An index outside 0..count-1 leaves every dot unselected; with 3 dots, setPoint(3)
			// shows three plain dots.
			point.setImageResource(i == index ? R.drawable.welbedex_pic_dot_sel : R.drawable.welbedex_pic_dot);
		}
	}
}
