/*
 * Robolectric tests of the download flow. ServiceManager tasks fetch an APK into external storage,
 * while DownloadDao rows track status and sizes and broadcasts report events. The static url, file
 * and save helpers fix the naming: gameN.apk on the server, welbedex/gameN.apk on disk, and a row
 * with name 游戏N and version 1.0.N; AppTest uses them too. The tests start tasks, wait through
 * complete or Stub.idleUntil for the stored status, and then check rows, files, broadcasts and the
 * download center's list rows and buttons.
 */
package com.welbedex.center;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welbedex.center.activity.CxDownLoadCenterActivity;
import com.welbedex.center.db.DownloadDao;
import com.welbedex.center.service.ServiceManager;
import com.welbedex.center.util.DownloadUtil;
import com.welbedex.center.vo.DownloadInfo;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	/**
	 * Base address for the files; the gameN.apk names used below answer with 8192 bytes, and
	 * missing.apk makes the task fail.
	 */
	private static final String FILES = "http://api.center.lan.example/files/";
	private Application app;
	private DownloadDao dao;
	private ServiceManager manager;

	@Before
	public void setUp() throws Exception {
		Stub.start();
		app = RuntimeEnvironment.getApplication();
		dao = new DownloadDao(app);
		manager = ServiceManager.getInstance(app);
	}

	static String url(long id) {
		return FILES + "game" + id + ".apk";
	}

	static File file(long id) {
		return new File(Environment.getExternalStorageDirectory(), "welbedex/game" + id + ".apk");
	}

	/**
	 * Only id, URL, name, version and package are set; tests that need a given status set it
	 * afterwards with updateStatusByAppId.
	 */
	static void save(DownloadDao dao, long id) {
		DownloadInfo info = new DownloadInfo();
		info.setAppId(id);
		info.setDownloadUrl(url(id));
		info.setAppName("游戏" + id);
		info.setVersionName("1.0." + id);
		info.setPackageName("com.example.game" + id);
		dao.save(info);
	}

	private DownloadInfo row(long id) {
		// Scans the full list of rows and returns null when the id has no row.
		for (DownloadInfo info : dao.getAllList()) {
			if (info.getAppId() == id) {
				return info;
			}
		}
		return null;
	}

	private boolean broadcast(int type, long id) {
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			// Both extras must match; the -1 defaults keep broadcasts without them from matching,
			// since every id here is positive.
			if (DownloadUtil.RECEIVER_ACTION.equals(intent.getAction()) && intent.getIntExtra("type", -1) == type
					&& intent.getLongExtra("appid", -1) == id) {
				return true;
			}
		}
		return false;
	}

	private void complete(long id) throws Exception {
		// Polls the stored status instead of waiting a fixed time, because the task runs
		// asynchronously.
		Stub.idleUntil(() -> dao.getStatusByAppId(id) == DownloadUtil.TASK_STATE_COMPLETE);
	}

	@Test
	public void addTaskDownloadsTheApkKeepingItsRowCurrent() throws Exception {
		save(dao, 5);
		manager.addTask(5, url(5));
		complete(5);
		DownloadInfo info = row(5);
		// Total and current sizes both reach the full 8192 bytes, and process is stored as a
		// percent, 100 at the end.
		assertEquals(8192, info.getTotalSize());
		assertEquals(8192, info.getCurrentSize());
		assertEquals(100, info.getProcess());
		assertEquals(8192, file(5).length());
		// Broadcasts of types 0 and 1 for this id must both have been sent during the run.
		assertTrue(broadcast(0, 5));
		assertTrue(broadcast(1, 5));
	}

	@Test
	public void pausedDownloadKeepsWhatArrivedAndContinuesFromItsStoredSize() throws Exception {
		save(dao, 6);
		manager.addTask(6, url(6));
		// Pauses only after some bytes are stored, so the resume has a real offset to continue
		// from.
		Stub.idleUntil(() -> row(6).getCurrentSize() > 0);
		manager.pauseTask(6, url(6));
		long kept = row(6).getCurrentSize();
		assertEquals(DownloadUtil.TASK_STATE_PAUSE, dao.getStatusByAppId(6));
		assertTrue(kept < 8192);
		// The stored size must equal the file length, so that continuing from the stored size
		// neither skips nor repeats bytes.
		assertEquals(kept, file(6).length());

		manager.continueTask(6, url(6));
		complete(6);
		InputStream in = new URL(url(6)).openStream();
		// The finished file must match a fresh fetch of the whole APK byte for byte, which would
		// show any gap or overlap at the resume point.
		assertArrayEquals(in.readAllBytes(), Files.readAllBytes(file(6).toPath()));
		in.close();
	}

	@Test
	public void failedDownloadIsMarkedAndDeletedTaskLosesItsFile() throws Exception {
		save(dao, 7);
		manager.addTask(7, FILES + "missing.apk");
		// A missing file leaves the row at TASK_STATE_FAIL and sends a broadcast of type 6 for the
		// id.
		Stub.idleUntil(() -> dao.getStatusByAppId(7) == DownloadUtil.TASK_STATE_FAIL);
		assertTrue(broadcast(6, 7));

		save(dao, 8);
		manager.addTask(8, url(8));
		complete(8);
		manager.deleteTask(8, url(8));
		// Deleting a finished task also removes its file from storage.
		assertFalse(file(8).exists());
	}

	@Test
	public void downloadCenterListsDownloadsWithTheirButtonsAndDeletesThem() throws Exception {
		// On wifi, continuing a download starts at once with no prompt.
		Stub.network(ConnectivityManager.TYPE_WIFI, 0);
		save(dao, 9);
		manager.addTask(9, url(9));
		complete(9);
		save(dao, 10);
		// Row 10 is marked paused without a task ever having run for it.
		dao.updateStatusByAppId(10, DownloadUtil.TASK_STATE_PAUSE);

		CxDownLoadCenterActivity center = Robolectric.buildActivity(CxDownLoadCenterActivity.class).setup().get();
		ListView list = (ListView) center.findViewById(R.id.listview);
		View done = list.getChildAt(0);
		assertEquals("游戏9", text(done, R.id.tv_name));
		assertEquals("v1.0.9", text(done, R.id.tv_version));
		// 8192 bytes is shown as 8K.
		assertEquals("8K", text(done, R.id.tv_size));
		assertEquals("100%", text(done, R.id.tv_process));
		assertEquals("安装", text(done, R.id.btn_download_status));
		done.findViewById(R.id.btn_download_status).performClick();
		// A finished row's button installs: the started intent points at the APK on disk.
		assertTrue(shadowOf(center).getNextStartedActivity().getData().getPath().endsWith("/welbedex/game9.apk"));

		View paused = list.getChildAt(1);
		assertEquals("继续", text(paused, R.id.btn_download_status));
		paused.findViewById(R.id.btn_download_status).performClick();
		// On wifi, continuing flips the button to pause at once, and the task then runs to
		// completion.
		assertEquals("暂停", text(paused, R.id.btn_download_status));
		complete(10);

		center.findViewById(R.id.tv_delete).performClick();
		// Delete mode relabels the delete control, which is looked up from the decor view because
		// it sits outside the list.
		assertEquals("取消", text(center.getWindow().getDecorView(), R.id.tv_delete));
		Stub.idleUntil(() -> list.getChildAt(0).findViewById(R.id.iv_delete).getVisibility() == View.VISIBLE);
		list.getChildAt(0).findViewById(R.id.iv_delete).performClick();
		// Deleting row 9 removes it from the adapter, the database and storage.
		assertEquals(1, list.getAdapter().getCount());
		assertFalse(dao.exist(9));
		assertFalse(file(9).exists());
	}

	@Test
	public void continuingOffWifiAsksFirst() throws Exception {
		// A mobile connection with subtype 0; the prompt then names 3G.
		Stub.network(ConnectivityManager.TYPE_MOBILE, 0);
		save(dao, 14);
		dao.updateStatusByAppId(14, DownloadUtil.TASK_STATE_COMPLETE);
		save(dao, 11);
		dao.updateStatusByAppId(11, DownloadUtil.TASK_STATE_PAUSE);
		CxDownLoadCenterActivity center = Robolectric.buildActivity(CxDownLoadCenterActivity.class).setup().get();
		ListView list = (ListView) center.findViewById(R.id.listview);
		// the paused row moves up into the finished row's view when that one is deleted
		center.findViewById(R.id.tv_delete).performClick();
		Stub.idleUntil(() -> list.getChildAt(0).findViewById(R.id.iv_delete).getVisibility() == View.VISIBLE);
		list.getChildAt(0).findViewById(R.id.iv_delete).performClick();
		// Leaves delete mode, then waits until the single remaining row hides its delete icon.
		center.findViewById(R.id.tv_delete).performClick();
		Stub.idleUntil(() -> list.getChildCount() == 1 && list.getChildAt(0).findViewById(R.id.iv_delete).getVisibility() == View.GONE);
		View row = list.getChildAt(0);
		assertEquals("游戏11", text(row, R.id.tv_name));
		assertEquals(View.VISIBLE, row.findViewById(R.id.rela_process).getVisibility());
		// The reused view must show the progress area, hide the info area and use the download
		// background, not keep what the finished row showed.
		assertEquals(View.GONE, row.findViewById(R.id.lin_info).getVisibility());
		assertEquals(R.drawable.welbedex_download_bg, shadowOf(row.findViewById(R.id.btn_download_status).getBackground()).getCreatedFromResId());

		row.findViewById(R.id.btn_download_status).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().contains("3G"));
		// Declining keeps the row paused and the button on continue.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("继续", text(row, R.id.btn_download_status));
		assertEquals(DownloadUtil.TASK_STATE_PAUSE, dao.getStatusByAppId(11));
		row.findViewById(R.id.btn_download_status).performClick();
		// Accepting continues the task to the end.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		complete(11);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
