package com.welbedex.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.welbedex.center.activity.CxNewsCenterActivity;
import com.welbedex.center.activity.CxNewsDetailActivity;
import com.welbedex.center.activity.WelbeDexCenterActivity;
import com.welbedex.center.db.DownloadDao;
import com.welbedex.center.widget.ChildViewPager;
import com.welbedex.center.widget.PointWidget;

import java.net.URLEncoder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {
	private CxNewsCenterActivity center;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		Stub.start();
	}

	private void openCenter() throws Exception {
		center = Robolectric.buildActivity(CxNewsCenterActivity.class).setup().get();
		list = (ListView) center.findViewById(R.id.lv_news);
		Stub.idleUntil(() -> center.findViewById(R.id.lin_loading).getVisibility() == View.GONE);
	}

	private int rows() {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	@Test
	public void newsCenterShowsBannersAndPagesWhoseTapsOpenNewsDetail() throws Exception {
		openCenter();
		assertEquals(5, rows());
		list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition()).performClick();
		assertEquals("101", shadowOf(center).getNextStartedActivity().getStringExtra("id"));

		final ChildViewPager pager = (ChildViewPager) center.findViewById(R.id.bannerVP);
		Stub.idleUntil(() -> pager.getCurrentItem() == 998);
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getLeft() == 998 * pager.getWidth()) {
				pager.getChildAt(i).findViewById(R.id.item_image).performClick();
			}
		}
		Intent detail = shadowOf(center).getNextStartedActivity();
		assertEquals(CxNewsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("101", detail.getStringExtra("id"));

		list.setSelection(list.getAdapter().getCount() - 2);
		Stub.idleUntil(() -> rows() == 7);
		assertEquals(0, list.getFooterViewsCount());
	}

	@Test
	public void newsCenterTakesBannersCachedByHomeAndToastsARefusedList() throws Exception {
		final WelbeDexCenterActivity home = Robolectric.buildActivity(WelbeDexCenterActivity.class).setup().get();
		Stub.idleUntil(() -> home.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
		Stub.get("/refuse?service=News.newsList&error=" + URLEncoder.encode("资讯维护中", "UTF-8"));
		center = Robolectric.buildActivity(CxNewsCenterActivity.class).setup().get();
		assertEquals(View.GONE, center.findViewById(R.id.loading_layout).getVisibility());
		Stub.idleUntil(() -> center.findViewById(R.id.lin_loading).getVisibility() == View.GONE);
		assertEquals("资讯维护中", ShadowToast.getTextOfLatestToast());

		// a failed pull to refresh still stops its spinner
		Stub.get("/refuse?service=News.newsList&error=x");
		list = (ListView) center.findViewById(R.id.lv_news);
		Stub.drag(list, 300, 320, 450, 580, 710, 840, 970, 1100);
		View spinner = list.findViewById(R.id.lvHeaderProgressBar);
		assertEquals(View.VISIBLE, spinner.getVisibility());
		Stub.idleUntil(() -> spinner.getVisibility() == View.GONE);

		// a banner reply without its apps array still shows its news banners
		center.onCallbackFromThread("{\"ret\":\"200\",\"data\":{\"news\":[{\"news_id\":\"103\"}]}}", 2);
		assertEquals(1, ((PointWidget) center.findViewById(R.id.banner_ponit)).getPointCount());
	}

	@Test
	public void newsDetailShowsItsBodyAndRelatedGameWhoseButtonDownloads() throws Exception {
		Stub.network(ConnectivityManager.TYPE_WIFI, 0);
		final CxNewsDetailActivity detail = Robolectric.buildActivity(CxNewsDetailActivity.class,
				new Intent().putExtra("id", "101")).setup().get();
		Stub.idleUntil(() -> detail.findViewById(R.id.lin_loading).getVisibility() == View.GONE);
		assertEquals("游戏资讯101", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
		String body = shadowOf((WebView) detail.findViewById(R.id.wb_content)).getLastLoadDataWithBaseURL().data;
		assertTrue(body, body.contains("资讯101"));
		assertEquals("相关游戏：游戏1", ((TextView) detail.findViewById(R.id.tv_gamename)).getText().toString());
		TextView button = (TextView) detail.findViewById(R.id.btn_download);
		assertEquals("下载", button.getText().toString());
		button.performClick();
		assertTrue(new DownloadDao(detail).exist(1));
	}
}
