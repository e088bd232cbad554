/*
 * Lays an adapter's views side by side in one LinearLayout inside a horizontal scroll view. The
 * whole row is rebuilt on setAdapter and whenever the adapter reports a change.
 */
package com.welbedex.center.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * 横向列表：HorizontalScrollView里放一行LinearLayout，由adapter填充
 */
public class HorizontialListView extends HorizontalScrollView {

	private LinearLayout mRow;
	private ListAdapter mAdapter;

	private DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillRow();
		}
	};

	public HorizontialListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		mRow = new LinearLayout(context);
		mRow.setOrientation(LinearLayout.HORIZONTAL);
		addView(mRow, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setAdapter(ListAdapter adapter) {
		// The old adapter is unregistered so its changes no longer rebuild this row.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		fillRow();
	}

	// 每次数据变化都重新生成全部条目
	private void fillRow() {
		mRow.removeAllViews();
		if (mAdapter == null) {
			return;
		}
		for (int i = 0; i < mAdapter.getCount(); i++) {
			// No view is recycled: each rebuild asks the adapter for new views with a null
			// convertView.
			mRow.addView(mAdapter.getView(i, null, mRow));
		}
	}
}
