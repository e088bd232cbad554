package com.welbedex.center;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.welbedex.center.activity.WelbeDexCenterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	@Before
	public void setUp() throws Exception {
		Stub.start();
	}

	@Test
	public void showsFirstPageOfApps() throws Exception {
		Intent intent = new Intent().putExtra("userId", "u1");
		final WelbeDexCenterActivity activity = Robolectric.buildActivity(WelbeDexCenterActivity.class, intent).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.listview);
		Stub.idleUntil(() -> list.getAdapter().getCount() > 2);
		System.out.println("COUNT " + list.getAdapter().getCount());
	}
}
