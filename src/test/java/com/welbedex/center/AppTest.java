/*
 * Robolectric tests of the application as a whole. They check that start-up sets up the image
 * loader and re-queues stored downloads whose file is missing, that connectivity broadcasts
 * produce log lines, and that the shared helpers format numbers and convert objects and JSON. They
 * also check that resource lookups by name agree with the ids on the fields. Each test first calls
 * Stub.start. The download test reuses the save, url and file helpers from DownloadTest, so its
 * rows and paths follow the same naming.
 */
package com.welbedex.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiscCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welbedex.center.application.WelbeDexApplication;
import com.welbedex.center.db.DownloadDao;
import com.welbedex.center.net.util.BaseList;
import com.welbedex.center.net.util.ErrorUtil;
import com.welbedex.center.net.util.JsonManager;
import com.welbedex.center.util.CommonUtils;
import com.welbedex.center.vo.BannerInfo;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		Stub.start();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void startUpSetsUpImagesAndRequeuesStoredDownloadsWhoseFileIsAbsent() throws Exception {
		assertTrue(app instanceof WelbeDexApplication);
		assertTrue(ImageLoader.getInstance().isInited());
		// the image cache on disk keeps to its size and file count
		assertTrue(ImageLoader.getInstance().getDiskCache() instanceof LruDiscCache);
		final DownloadDao dao = new DownloadDao(app);
		// Two rows are stored, but only 13 gets an empty file on disk, so the new start should
		// fetch 12 again and leave 13 alone.
		DownloadTest.save(dao, 12);
		DownloadTest.save(dao, 13);
		DownloadTest.file(13).getParentFile().mkdirs();
		new FileOutputStream(DownloadTest.file(13)).close();
		// a new start reads the stored downloads
		app.onCreate();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		// After 1.9 s of main-looper time row 12 is still at status 0; the test then waits for
		// status 3 and an 8192-byte file.
		assertEquals(0, dao.getStatusByAppId(12));
		Stub.idleUntil(() -> dao.getStatusByAppId(12) == 3);
		assertEquals(8192, DownloadTest.file(12).length());
		// The existing empty file for 13 stays at length 0, so a download whose file exists is not
		// started again.
		assertEquals(0, DownloadTest.file(13).length());
	}

	@Test
	public void connectivityChangesAreLogged() {
		// Each index pairs an expected log text with the wifi and mobile states that should
		// produce it: wifi only, mobile only, then neither.
		String[] logs = { "无线网络连接成功", "手机网络连接成功", "手机没有任何的网络" };
		boolean[][] states = { { true, false }, { false, true }, { false, false } };
		for (int i = 0; i < logs.length; i++) {
			network(ConnectivityManager.TYPE_WIFI, states[i][0]);
			network(ConnectivityManager.TYPE_MOBILE, states[i][1]);
			// Cleared after the state is set and before the broadcast, so a line from an earlier
			// round cannot satisfy this round.
			ShadowLog.clear();
			app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(logs[i], ShadowLog.getLogs().toString().contains(logs[i]));
		}
	}

	private void network(int type, boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Availability is always true here; the connected flag chooses both the detailed and the
		// coarse state, and the subtype is 0.
		shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected ? NetworkInfo.State.CONNECTED
				: NetworkInfo.State.DISCONNECTED));
	}

	@Test
	public void helpersRoundNumbersAndConvertObjectsAndJson() throws Exception {
		assertEquals("3.14", CommonUtils.doubleFormat(3.14159, 2));
		assertEquals("0.05", CommonUtils.doubleFormat(0.05, 2));
		// -2.5 giving -3 shows that ties round away from zero rather than to even; -0.45 to one
		// place likewise gives -0.5.
		assertEquals("-3", CommonUtils.doubleFormat(-2.5, 0));
		assertEquals("-0.5", CommonUtils.doubleFormat(-0.45, 1));

		List<String> list = new ArrayList<String>(Arrays.asList("a", "b"));
		assertEquals(list, CommonUtils.string2Object(CommonUtils.object2String(list)));

		// The unknown key x is ignored rather than making the parse fail.
		BannerInfo banner = (BannerInfo) JsonManager.jsonToObject("{\"appId\":\"7\",\"image\":\"a.png\",\"x\":1}", new BannerInfo());
		assertEquals("7", banner.getAppId());
		assertEquals("a.png", banner.getImage());
		// The array sits under a BannerInfo key, and the anonymous BaseList, built with null,
		// names the element class.
		List<BannerInfo> banners = new JsonManager().jsonToList("{\"BannerInfo\":[{\"appId\":\"1\"},{\"appId\":\"2\"}]}",
				new BaseList<BannerInfo>(null) {
					public String getObjectType() {
						return BannerInfo.class.getName();
					}
				});
		assertEquals("2", banners.get(1).getAppId());

		// errorJson returns a JSON string with the code under errno and the message under error.
		JSONObject error = new JSONObject(ErrorUtil.errorJson("500", "失败"));
		assertEquals("失败", error.getString("error"));
		assertEquals("500", error.getString("errno"));
	}

	@Test
	public void everyResourceWrittenHasTheIdThatRGivesIt() throws Exception {
		int found = 0;
		for (Class<?> type : R.class.getClasses()) {
			for (Field field : type.getFields()) {
				// The simple name of each nested class is used as the resource type; names that do
				// not resolve give 0 and are skipped.
				int id = app.getResources().getIdentifier(field.getName(), type.getSimpleName(), app.getPackageName());
				if (id != 0) {
					assertEquals(field.getName(), field.getInt(null), id);
					found++;
				}
			}
		}
		// Guards against a run where no name matched at all and nothing was compared.
		assertTrue(found > 100);
	}
}
