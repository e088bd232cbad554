/*
 * Robolectric tests of the home screen, WelbeDexCenterActivity. open starts it with user id home,
 * gives it window focus and waits for the loading view to go. apps and row turn the list's adapter
 * and child positions into data-row counts and views, leaving out headers and footers. The tests
 * cover the first page and the page-view record, paging five at a time up to 12 apps, pull to
 * refresh, a refused request and a failed connection, and banners with their PointWidget dots.
 * They also cover the header buttons, and download buttons on wifi and mobile along with the
 * download notification.
 */
package com.welbedex.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welbedex.center.activity.CxDownLoadCenterActivity;
import com.welbedex.center.activity.CxNewsCenterActivity;
import com.welbedex.center.activity.WelbeDexCenterActivity;
import com.welbedex.center.activity.WelbeDexDetailActivity;
import com.welbedex.center.common.Constants;
import com.welbedex.center.db.DownloadDao;
import com.welbedex.center.util.SystemInfoUtils;
import com.welbedex.center.vo.GameInfo;
import com.welbedex.center.widget.ChildViewPager;
import com.welbedex.center.widget.PointWidget;

import java.net.ServerSocket;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	private WelbeDexCenterActivity activity;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		Stub.start();
	}

	private void open() throws Exception {
		ActivityController<WelbeDexCenterActivity> controller = Robolectric.buildActivity(WelbeDexCenterActivity.class,
				new Intent().putExtra("userId", "home")).setup().windowFocusChanged(true);
		activity = controller.get();
		list = (ListView) activity.findViewById(R.id.listview);
		// Waits on the loading view so the first page has been shown before any assertion.
		Stub.idleUntil(() -> activity.findViewById(R.id.lin_loading).getVisibility() == View.GONE);
	}

	private int apps() {
		// Example: one header, five rows and one footer give a count of 7 and apps of 5.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private View row(int index) {
		// A data index plus the header count gives the adapter position; subtracting the first
		// visible position turns that into a child index, so only rows on screen can be fetched.
		return list.getChildAt(list.getHeaderViewsCount() + index - list.getFirstVisiblePosition());
	}

	private Button button(int index) {
		return (Button) row(index).findViewById(R.id.btn_status);
	}

	@Test
	public void homeShowsFirstPageBannersAndStoresPageView() throws Exception {
		open();
		assertEquals(5, apps());
		assertEquals("游戏1", ((TextView) row(0).findViewById(R.id.tv_name)).getText().toString());
		assertEquals("下载", button(0).getText().toString());
		Stub.idleUntil(() -> activity.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
		final SharedPreferences sp = activity.getSharedPreferences("statistics", Context.MODE_PRIVATE);
		// The page view is stored asynchronously, so the test waits for game_center and then
		// checks that today holds the date from SystemInfoUtils.
		Stub.idleUntil(() -> sp.getBoolean("game_center", false));
		assertEquals(SystemInfoUtils.getTodayDate(), sp.getString("today", ""));
	}

	@Test
	public void scrollingLoadsPagesUntilTotalPageAndPullingReloadsPageOne() throws Exception {
		open();
		for (int page = 2; page <= 3; page++) {
			// Selecting near the end scrolls there, which should ask for the next page.
			list.setSelection(list.getAdapter().getCount() - 2);
			// Page 2 gives 10 rows; page 3 gives min(15, 12) = 12, since there are 12 apps.
			final int expected = Math.min(page * 5, 12);
			Stub.idleUntil(() -> apps() == expected);
		}
		// After the last page the footer is removed, so reaching the end asks for nothing more.
		assertEquals(0, list.getFooterViewsCount());

		list.setSelection(1);
		// Back at the top, so the drag below pulls the header instead of scrolling.
		Stub.idleUntil(() -> list.getFirstVisiblePosition() <= 1);
		// The finger moves down from 300 to 1100, 800 px in all; the refresh reloads page one,
		// leaving five rows.
		Stub.drag(list, 300, 320, 450, 580, 710, 840, 970, 1100);
		Stub.idleUntil(() -> apps() == 5);

		// after a refresh the end asks for page 2 again, and only once when reached twice before its reply
		Stub.drag(list, 300, -300, -900, -1500, -2100);
		// The second drag goes down and then far up, reaching the end again while the page 2
		// request may still be pending.
		Stub.drag(list, 300, 600, 0, -600, -1200, -1800);
		Stub.idleUntil(() -> apps() >= 10);
		list.setSelection(list.getAdapter().getCount() - 1);
		Stub.idleUntil(() -> apps() >= 12);
		Set<String> names = new HashSet<String>();
		for (int i = 0; i < apps(); i++) {
			names.add(((GameInfo) list.getItemAtPosition(list.getHeaderViewsCount() + i)).getAppName());
		}
		// 12 distinct names across 12 rows show that no page was added twice.
		assertEquals(12, names.size());
		assertEquals(12, apps());
	}

	@Test
	public void refusedOrFailedListShowsItsErrorInAToast() throws Exception {
		// The refuse path makes Home.appList answer with an error text, which the screen shows in
		// a toast while listing no rows.
		Stub.get("/refuse?service=Home.appList&error=" + URLEncoder.encode("服务器维护中", "UTF-8"));
		open();
		assertEquals("服务器维护中", ShadowToast.getTextOfLatestToast());
		assertEquals(0, apps());

		// The port was free and is now closed; used as the proxy port, it makes the next requests
		// fail to connect.
		ServerSocket socket = new ServerSocket(0);
		System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
		socket.close();
		open();
		// A connection failure shows the fixed ERROR_MESSAGE text rather than a text from the
		// server.
		assertEquals(Constants.ERROR_MESSAGE, ShadowToast.getTextOfLatestToast());
		// a failed pull to refresh still stops its spinner
		Stub.drag(list, 300, 320, 450, 580, 710, 840, 970, 1100);
		View spinner = list.findViewById(R.id.lvHeaderProgressBar);
		// The spinner shows while the refresh runs and must hide once the failed request returns.
		assertEquals(View.VISIBLE, spinner.getVisibility());
		Stub.idleUntil(() -> spinner.getVisibility() == View.GONE);
	}

	@Test
	public void bannersAdvanceWithTheirDotsAndATapOpensAppDetail() throws Exception {
		open();
		final ChildViewPager pager = (ChildViewPager) activity.findViewById(R.id.bannerVP);
		PointWidget dots = (PointWidget) activity.findViewById(R.id.banner_ponit);
		// The pager starts at item 999; with 3 banners, 999 % 3 = 0, so the first dot is selected.
		Stub.idleUntil(() -> pager.getCurrentItem() == 999);
		assertEquals(3, dots.getPointCount());
		assertEquals(R.drawable.welbedex_pic_dot_sel, shadowOf(((ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());
		// the pager moves on by itself
		Stub.idleUntil(() -> pager.getCurrentItem() == 1000);
		// At item 1000, 1000 % 3 = 1, so the second dot is selected and the first is plain again.
		assertEquals(R.drawable.welbedex_pic_dot_sel, shadowOf(((ImageView) dots.getChildAt(1)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.welbedex_pic_dot, shadowOf(((ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());

		for (int i = 0; i < pager.getChildCount(); i++) {
			// The page for item 1000 is laid out at a left edge of 1000 times the pager width, and
			// its image is the one tapped.
			if (pager.getChildAt(i).getLeft() == 1000 * pager.getWidth()) {
				pager.getChildAt(i).findViewById(R.id.item_image).performClick();
			}
		}
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(WelbeDexDetailActivity.class.getName(), detail.getComponent().getClassName());
		// That page is the second banner, which opens app 2.
		assertEquals("2", detail.getStringExtra("id"));
		// The banner tap is also reported to /stats as Stat.banners.
		Stub.idleUntil(() -> Stub.get("/stats").contains("Stat.banners"));
	}

	@Test
	public void headerButtonsOpenTheCentersAndBackFinishes() throws Exception {
		open();
		// Each header button starts its center activity, and back finishes the home screen.
		activity.findViewById(R.id.iv_download).performClick();
		assertEquals(CxDownLoadCenterActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.iv_news).performClick();
		assertEquals(CxNewsCenterActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.tv_back).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void downloadOnWifiQueuesSavesAndThenOffersInstall() throws Exception {
		// On wifi a download starts without a prompt.
		Stub.network(ConnectivityManager.TYPE_WIFI, 0);
		open();
		ViewGroup container = (ViewGroup) activity.findViewById(R.id.rela_container);
		int children = container.getChildCount();
		button(0).performClick();
		// the icon flies to the download icon
		assertEquals(children + 1, container.getChildCount());
		final DownloadDao dao = new DownloadDao(activity);
		// The row is saved at once, before the download finishes.
		assertTrue(dao.exist(1));
		Stub.idleUntil(() -> "安装".equals(button(0).getText().toString()));
		// Once the button reads 安装, the stored status is 3.
		assertEquals(3, dao.getStatusByAppId(1));

		button(0).performClick();
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		// The install intent opens the APK with the package-archive type.
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(install.getData().getPath().endsWith("/welbedex/game1.apk"));
	}

	@Test
	public void rowsPromptOffWifiOpenInstalledAppsMarkGiftsAndOpenDetail() throws Exception {
		// Mobile with the LTE subtype; the prompt then names 4G.
		Stub.network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.game2";
		installed.versionCode = 2;
		// game2 is made installed, with a launcher activity, so its row offers 打开 and launches
		// that package.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
		ResolveInfo launcher = new ResolveInfo();
		launcher.activityInfo = new ActivityInfo();
		launcher.activityInfo.packageName = "com.example.game2";
		launcher.activityInfo.name = "com.example.game2.Main";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.game2"), launcher);
		open();

		button(0).performClick();
		String prompt = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(prompt, prompt.contains("4G"));
		// Declining saves no row.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final DownloadDao dao = new DownloadDao(activity);
		assertFalse(dao.exist(1));
		button(0).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Accepting saves the row, asynchronously.
		Stub.idleUntil(() -> dao.exist(1));

		assertEquals("打开", button(1).getText().toString());
		button(1).performClick();
		assertEquals("com.example.game2", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());

		// Row 0's app has a gift, so its gift icon shows; row 2's app has none.
		assertEquals(View.VISIBLE, row(0).findViewById(R.id.iv_gift).getVisibility());
		// Tapping the row itself opens the detail for app 1.
		row(0).performClick();
		assertEquals("1", shadowOf(activity).getNextStartedActivity().getStringExtra("id"));
		// Scrolls down before reading row 2, since row works from the first visible position.
		list.setSelection(list.getHeaderViewsCount() + 2);
		Stub.idleUntil(() -> list.getFirstVisiblePosition() > 2);
		assertEquals(View.GONE, row(2).findViewById(R.id.iv_gift).getVisibility());
	}

	@Test
	public void downloadNotificationShowsZeroThenOffersInstall() throws Exception {
		Stub.network(ConnectivityManager.TYPE_WIFI, 0);
		open();
		// Starts the download of row 1's app; the install intent below points at game2.apk.
		button(1).performClick();
		final NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// the add broadcast is queued before any progress one: run tasks until it has been shown
		for (int i = 0; i < 1000 && shadowOf(nm).getNotification(2) == null; i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		// Taking the notification as soon as it appears catches the 0% state before progress
		// updates replace it; the loop gives up after 1000 tasks.
		assertEquals("0%", state(shadowOf(nm).getNotification(2)));
		// The same notification ends with the complete text and a content intent that installs
		// game2.apk.
		Stub.idleUntil(() -> activity.getString(R.string.welbedex_download_comeplete_install).equals(state(shadowOf(nm).getNotification(2))));
		Intent install = shadowOf(shadowOf(nm).getNotification(2).contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertTrue(install.getData().getPath().endsWith("/welbedex/game2.apk"));
		// The download is also reported to /stats as Stat.userBehavior.
		Stub.idleUntil(() -> Stub.get("/stats").contains("Stat.userBehavior"));
	}

	private String state(Notification notification) {
		// Inflates the notification's RemoteViews against the activity and reads its state text.
		View view = notification.contentView.apply(activity, null);
		return ((TextView) view.findViewById(R.id.tv_state)).getText().toString();
	}
}
