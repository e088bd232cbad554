/*
 * A ListView with a hidden header that the user pulls down to ask for a refresh, which also asks
 * for more rows once its last item is in view. Touch events drive four states: onTouchMove moves
 * the header by changing its top padding, and a release in RELEASE_TO_REFRESH calls onRefresh.
 * changeHeaderViewByState redraws the header for whichever state is current. The caller must call
 * onRefreshComplete after a refresh, which collapses the header and allows loading more again.
 * onScroll calls onLoadMore once, then not again until the item count changes or onRefreshComplete
 * runs.
 */
package com.welbedex.center.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welbedex.center.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 下拉刷新、滑到底部加载更多的ListView
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

	// 头部状态
	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;

	// 手指移动距离与头部padding的比例
	private static final int RATIO = 3;

	private View mHeadView;
	private ImageView mArrowIv;
	private View mProgressBar;
	private TextView mTipsTv;
	private TextView mLastUpdatedTv;
	/**
	 * Measured once in the constructor; a top padding of -mHeadHeight hides the header exactly,
	 * and 0 shows all of it.
	 */
	private int mHeadHeight;

	/**
	 * Both rotate about the arrow's center and keep their end angle, so the arrow stays flipped
	 * for as long as the state holds.
	 */
	private RotateAnimation mArrowAnim;
	private RotateAnimation mArrowReverseAnim;

	private int mState = DONE;
	// 本次触摸是否已记录下拉起点
	private boolean mIsRecorded = false;
	/**
	 * Finger y where the pull began; the pull is measured from here, which is not the down point
	 * when the list was not at its top at that moment.
	 */
	private int mStartY;

	// 加载更多
	private boolean mIsLoadingMore = false;
	/**
	 * Set by removeFootViewByCustom so that onScroll stops asking for more; only onRefreshComplete
	 * clears it.
	 */
	private boolean mIsFootRemoved = false;
	/**
	 * Starts at -1, so the first onScroll always sees a change and clears mIsLoadingMore.
	 */
	private int mLastItemCount = -1;

	private OnRefreshListener mRefreshListener;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeadView = LayoutInflater.from(context).inflate(R.layout.welbedex_lv_header, null);
		mArrowIv = (ImageView) mHeadView.findViewById(R.id.lvHeaderArrowIv);
		mProgressBar = mHeadView.findViewById(R.id.lvHeaderProgressBar);
		mTipsTv = (TextView) mHeadView.findViewById(R.id.lvHeaderTipsTv);
		mLastUpdatedTv = (TextView) mHeadView.findViewById(R.id.lvHeaderLastUpdatedTv);

		// The header is measured before addHeaderView because it has no parent yet, and its height
		// is needed for the hiding padding.
		measureView(mHeadView);
		mHeadHeight = mHeadView.getMeasuredHeight();
		mHeadView.setPadding(0, -mHeadHeight, 0, 0);
		mHeadView.invalidate();
		// Added as not selectable, so it takes no selection or item clicks.
		addHeaderView(mHeadView, null, false);

		mArrowAnim = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mArrowAnim.setInterpolator(new LinearInterpolator());
		mArrowAnim.setDuration(250);
		mArrowAnim.setFillAfter(true);
		mArrowReverseAnim = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mArrowReverseAnim.setInterpolator(new LinearInterpolator());
		mArrowReverseAnim.setDuration(200);
		mArrowReverseAnim.setFillAfter(true);

		// Starts in DONE, which applies the hiding padding and the pull text.
		changeHeaderViewByState();
		// The list listens to its own scrolling to drive load-more; another setOnScrollListener
		// call would replace this listener.
		setOnScrollListener(this);
	}

	// 头部还没有父控件，按其自身的LayoutParams测量
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// A fixed width is kept exactly; MATCH_PARENT or WRAP_CONTENT become unspecified, since
		// there is no parent width to fill.
		int widthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int heightSpec;
		// Only a positive fixed height is measured exactly; otherwise the header takes its content
		// height, which is the value mHeadHeight needs.
		if (p.height > 0) {
			heightSpec = MeasureSpec.makeMeasureSpec(p.height, MeasureSpec.EXACTLY);
		} else {
			heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(widthSpec, heightSpec);
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		mRefreshListener = refreshListener;
	}

	/**
	 * 刷新结束：收起头部，更新时间，重新允许加载更多
	 */
	public void onRefreshComplete() {
		mState = DONE;
		mIsFootRemoved = false;
		mIsLoadingMore = false;
		// Formatted on each call, so the label shows the time of the latest completed refresh.
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date());
		mLastUpdatedTv.setText(getContext().getString(R.string.welbedex_recentupdate) + time);
		changeHeaderViewByState();
	}

	/**
	 * 移除底部加载栏，下次刷新完成前不再加载更多
	 */
	public void removeFootViewByCustom(View foot) {
		mIsFootRemoved = true;
		removeFooterView(foot);
	}

	// 列表是否停在最顶端。收起的下拉头高度为0，可能不在可见条目里
	// （如非触摸模式下选中了第一个可选条目），所以第一个可见为1也算
	private boolean isAtTop() {
		if (getFirstVisiblePosition() > 1) {
			return false;
		}
		// An empty list counts as at the top; otherwise the first child's top must not lie above
		// the padding, so a row scrolled partly off does not count.
		return getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop();
	}

	// 新的一次触摸开始：重新记录下拉起点
	private void onTouchDown(MotionEvent ev) {
		// Only a touch that starts at the top arms the pull; mStartY is reset every time, so a
		// start point from an earlier gesture is never used.
		mIsRecorded = isAtTop();
		mStartY = (int) ev.getY();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The down event is also taken here because a child that consumes it may keep it from
		// reaching onTouchEvent; both paths record the same point.
		if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
			onTouchDown(ev);
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			onTouchDown(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			onTouchMove((int) ev.getY());
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A release past the threshold refreshes and a release short of it collapses the
			// header; in REFRESHING the header stays open.
			if (mState == RELEASE_TO_REFRESH) {
				mState = REFRESHING;
				changeHeaderViewByState();
				if (mRefreshListener != null) {
					mRefreshListener.onRefresh();
				}
			} else if (mState == PULL_TO_REFRESH) {
				mState = DONE;
				changeHeaderViewByState();
			}
			mIsRecorded = false;
			break;
		default:
			break;
		}
		// The list still scrolls normally; the pull only changes the header's padding.
		return super.onTouchEvent(ev);
	}

	private void onTouchMove(int y) {
		// 按下时点在子控件上的情况，从第一次移动开始记录
		if (!mIsRecorded && isAtTop()) {
			mIsRecorded = true;
			mStartY = y;
		}
		// No pull is allowed while refreshing or without a listener, so the header cannot open
		// when nobody would be called.
		if (!mIsRecorded || mState == REFRESHING || mRefreshListener == null) {
			return;
		}
		// Example: with a 60 px header, a finger 240 px below mStartY gives a pull of 80, which is
		// past 60, so the state becomes RELEASE_TO_REFRESH with top padding 20; at 120 px the pull
		// is 40, giving PULL_TO_REFRESH with padding -20.
		int pull = (y - mStartY) / RATIO;
		// Moving back above the start returns to DONE, which collapses the header without a
		// refresh.
		if (pull <= 0) {
			if (mState != DONE) {
				mState = DONE;
				changeHeaderViewByState();
			}
			return;
		}
		if (pull >= mHeadHeight) {
			if (mState != RELEASE_TO_REFRESH) {
				mState = RELEASE_TO_REFRESH;
				changeHeaderViewByState();
				mArrowIv.clearAnimation();
				mArrowIv.startAnimation(mArrowAnim);
			}
		} else if (mState != PULL_TO_REFRESH) {
			// The reverse arrow animation plays only when coming back from RELEASE_TO_REFRESH, not
			// when entering from DONE.
			boolean back = mState == RELEASE_TO_REFRESH;
			mState = PULL_TO_REFRESH;
			changeHeaderViewByState();
			if (back) {
				mArrowIv.clearAnimation();
				mArrowIv.startAnimation(mArrowReverseAnim);
			}
		}
		mHeadView.setPadding(0, pull - mHeadHeight, 0, 0);
	}

	private void changeHeaderViewByState() {
		switch (mState) {
		case PULL_TO_REFRESH:
			mProgressBar.setVisibility(View.GONE);
			mArrowIv.setVisibility(View.VISIBLE);
			mTipsTv.setText(R.string.welbedex_pull_to_refresh);
			break;
		case RELEASE_TO_REFRESH:
			mProgressBar.setVisibility(View.GONE);
			mArrowIv.setVisibility(View.VISIBLE);
			mTipsTv.setText(R.string.welbedex_release_to_refresh);
			break;
		case REFRESHING:
			// Padding 0 shows the whole header while the refresh runs, wherever the finger left
			// it.
			mHeadView.setPadding(0, 0, 0, 0);
			mProgressBar.setVisibility(View.VISIBLE);
			mArrowIv.clearAnimation();
			mArrowIv.setVisibility(View.GONE);
			mTipsTv.setText(R.string.welbedex_refreshing);
			break;
		case DONE:
		default:
			mHeadView.setPadding(0, -mHeadHeight, 0, 0);
			mProgressBar.setVisibility(View.GONE);
			mArrowIv.clearAnimation();
			mArrowIv.setVisibility(View.VISIBLE);
			mTipsTv.setText(R.string.welbedex_pull_to_refresh);
			break;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 条目数变了（上次加载的数据已加进来），允许再次加载更多
		if (totalItemCount != mLastItemCount) {
			mLastItemCount = totalItemCount;
			mIsLoadingMore = false;
		}
		if (mRefreshListener == null || mIsLoadingMore || mIsFootRemoved || mState == REFRESHING) {
			return;
		}
		// A data row beyond the headers and footers is required, so an empty list does not ask for
		// more. Example: 1 header, 5 rows and 1 footer give a total of 7; with the first visible
		// at 2 and 5 visible, 2 + 5 >= 7, so onLoadMore is called.
		boolean hasRows = totalItemCount > getHeaderViewsCount() + getFooterViewsCount();
		if (hasRows && firstVisibleItem + visibleItemCount >= totalItemCount) {
			mIsLoadingMore = true;
			mRefreshListener.onLoadMore();
		}
	}

	/**
	 * 下拉刷新和加载更多的回调
	 */
	public interface OnRefreshListener {
		/**
		 * Called from onTouchEvent when a pull is released past the threshold; the listener must
		 * later call onRefreshComplete.
		 */
		void onRefresh();

		/**
		 * Called from onScroll when the last item is visible, and not again until the item count
		 * changes or onRefreshComplete runs.
		 */
		void onLoadMore();
	}
}
