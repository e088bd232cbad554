/*
 * Robolectric tests of the app detail screen. open sets the session user, starts
 * WelbeDexDetailActivity for an app id and waits until the loading view is gone; the tests then
 * read texts, lists and started intents. They cover the title line, cutting and expanding the
 * description, screenshots with their empty placeholder, news links, claiming and copying gifts,
 * and the screenshot gallery. Each test uses its own user id, and the gift test reopens the screen
 * to check that the serial comes back for that user.
 */
package com.welbedex.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.welbedex.center.activity.CxGalleryActivity;
import com.welbedex.center.activity.CxNewsDetailActivity;
import com.welbedex.center.activity.WelbeDexDetailActivity;
import com.welbedex.center.common.Session;

import android.support.v4.view.ViewPager;
import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DetailTest {
	private WelbeDexDetailActivity activity;

	@Before
	public void setUp() throws Exception {
		Stub.start();
	}

	private void open(String id, String user) throws Exception {
		// Set before the activity is built, because the gift test relies on the serial being kept
		// for this user.
		Session.getInstance().setUserId(user);
		activity = Robolectric.buildActivity(WelbeDexDetailActivity.class, new Intent().putExtra("id", id)).setup().get();
		// Waiting on the loading view, not for a fixed time, makes the assertions run after the
		// reply has been shown.
		Stub.idleUntil(() -> activity.findViewById(R.id.lin_loading).getVisibility() == View.GONE);
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private ViewGroup screenshots() {
		// The first child of lv_gallary holds one view per screenshot, or the single empty-text
		// view when there are none.
		return (ViewGroup) ((ViewGroup) activity.findViewById(R.id.lv_gallary)).getChildAt(0);
	}

	private View gift(int index) {
		// Uses the child index, so only rows that are laid out can be reached.
		return ((ListView) activity.findViewById(R.id.lv_gift)).getChildAt(index);
	}

	@Test
	public void detailShowsTheAppWithCutDescriptionScreenshotsNewsAndGifts() throws Exception {
		// in touch mode, as after a tap: the lists take no focus, so the screen stays at its top
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		open("1", "detail");
		assertEquals(0, activity.findViewById(R.id.body_layout).getScrollY());
		assertEquals("游戏1", text(R.id.tv_title));
		assertEquals("v1.0.1 | 13M", text(R.id.tv_version_size));
		assertEquals("已有800人下载", text(R.id.tv_download_num));
		assertEquals("下载", text(R.id.btn_status));
		String cut = text(R.id.tv_intro);
		// 53 is a 50-character cut plus the three dots; the expanded text starts with those same
		// 50 characters and is longer.
		assertEquals(53, cut.length());
		assertTrue(cut.endsWith("..."));
		activity.findViewById(R.id.tv_extend).performClick();
		assertTrue(text(R.id.tv_intro).startsWith(cut.substring(0, 50)) && text(R.id.tv_intro).length() > 53);
		assertEquals("收起", text(R.id.tv_extend));
		activity.findViewById(R.id.tv_extend).performClick();
		// Collapsing must give back exactly the cut text shown before.
		assertEquals(cut, text(R.id.tv_intro));

		assertEquals(3, screenshots().getChildCount());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_gift_show).getVisibility());
		assertEquals(2, ((ListView) activity.findViewById(R.id.lv_gift)).getChildCount());
		ListView news = (ListView) activity.findViewById(R.id.lv_news);
		assertEquals(2, news.getChildCount());
		// The click passes position 1 and id 1, and the started intent must carry the second
		// item's id, 102.
		news.performItemClick(news.getChildAt(1), 1, 1);
		Intent newsDetail = shadowOf(activity).getNextStartedActivity();
		assertEquals(CxNewsDetailActivity.class.getName(), newsDetail.getComponent().getClassName());
		assertEquals("102", newsDetail.getStringExtra("id"));
	}

	@Test
	public void countsFromTenThousandAreInWanShortTextsStayWholeAndEmptyPartsHide() throws Exception {
		open("2", "detail");
		// App 2's download count is ten thousand or more, so it is shown in 万 units rather than as
		// a whole number.
		assertEquals("已有2万人下载", text(R.id.tv_download_num));
		// Its description is short enough to stay whole, with no dots added.
		assertFalse(text(R.id.tv_intro).endsWith("..."));

		open("3", "detail");
		// App 3 has no screenshots: one child remains, the placeholder with the 暂无 text, and the
		// gift heading is hidden.
		assertEquals(1, screenshots().getChildCount());
		assertTrue(((TextView) screenshots().getChildAt(0).findViewById(R.id.null_text)).getText().toString().contains("暂无"));
		assertEquals(View.GONE, activity.findViewById(R.id.tv_gift_show).getVisibility());

		open("99", "detail");
		// For id 99 the expand control ends up disabled.
		assertFalse(activity.findViewById(R.id.tv_extend).isEnabled());
	}

	@Test
	public void giftsAreClaimedCopiedAndRefusedWhenNoneRemain() throws Exception {
		open("1", "gifts");
		// The first gift's progress is shown as a whole percent.
		assertEquals("40%", ((TextView) gift(0).findViewById(R.id.tv_process)).getText().toString());
		gift(0).findViewById(R.id.btn_status).performClick();
		// The claim is asynchronous, so the test waits until the serial text appears.
		Stub.idleUntil(() -> ((TextView) gift(0).findViewById(R.id.tv_gift_serial_number)).getText().length() > 0);
		String serial = ((TextView) gift(0).findViewById(R.id.tv_gift_serial_number)).getText().toString();
		assertEquals("复制", ((TextView) gift(0).findViewById(R.id.btn_status)).getText().toString());
		// Once the gift is claimed, the same button copies the serial to the clipboard and shows
		// the copy toast.
		gift(0).findViewById(R.id.btn_status).performClick();
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(serial, clipboard.getText().toString());
		assertEquals(activity.getString(R.string.welbedex_gift_serial_num_copy), ShadowToast.getTextOfLatestToast());

		gift(1).findViewById(R.id.btn_status).performClick();
		// The second gift has none left, so claiming it ends in the fail toast.
		Stub.idleUntil(() -> activity.getString(R.string.welbedex_gift_receive_fail).equals(ShadowToast.getTextOfLatestToast()));

		// the server remembers this user's serial
		open("1", "gifts");
		// After reopening, the first gift shows the same serial without a new claim.
		assertEquals(serial, ((TextView) gift(0).findViewById(R.id.tv_gift_serial_number)).getText().toString());
	}

	@Test
	public void screenshotOpensTheGalleryAtItAndATapClosesIt() throws Exception {
		open("1", "gallery");
		// The image at index 1 is tapped, so the gallery must get all three images and open on
		// page 1.
		screenshots().getChildAt(1).findViewById(R.id.item_icon_iv).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(CxGalleryActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(3, intent.getStringArrayExtra("images").length);

		CxGalleryActivity gallery = Robolectric.buildActivity(CxGalleryActivity.class, intent).setup().get();
		assertEquals(1, ((ViewPager) gallery.findViewById(R.id.viewPager)).getCurrentItem());
		// A down and an up at the same point 10 ms apart make a tap, which finishes the gallery.
		gallery.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 30, 30, 0));
		gallery.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 30, 30, 0));
		assertTrue(gallery.isFinishing());
	}
}
