/*
 * Measures a ListView at the full height of all its rows.
 */
package com.welbedex.center.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 放在ScrollView中的ListView，高度撑开以显示全部条目
 */
public class AutomaticListView extends ListView {

	public AutomaticListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 不取焦点，否则条目到来时外层ScrollView会滚动到列表处
		setFocusable(false);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// MeasureSpec keeps the mode in the top two bits, so Integer.MAX_VALUE >> 2 is the largest
		// size it can hold; AT_MOST with that size lets ListView add up the height of every row.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
