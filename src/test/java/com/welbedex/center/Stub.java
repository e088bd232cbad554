package com.welbedex.center;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Starts stubs/ApiStub.java once per test run (or uses -Dstub.port) and points the JVM proxy setting at it. */
public final class Stub {
	private static int port;

	public static synchronized void start() throws Exception {
		// the app's singletons would otherwise keep the previous test's database and context
		for (String[] f : new String[][] { { "db.DownloadDBHelper", "mDb" }, { "service.ServiceManager", "instance" },
				{ "common.CacheList", "instance" }, { "util.AnimationUtil", "sFloatView" } }) {
			Field field = Class.forName("com.welbedex.center." + f[0]).getDeclaredField(f[1]);
			field.setAccessible(true);
			field.set(null, null);
		}
		if (port == 0 && Integer.getInteger("stub.port") != null) {
			// a stand-in that is already running (README)
			port = Integer.getInteger("stub.port");
		}
		if (port == 0) {
			ServerSocket socket = new ServerSocket(0);
			int free = socket.getLocalPort();
			socket.close();
			final Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
					"stubs" + File.separator + "ApiStub.java", String.valueOf(free)).redirectErrorStream(true).start();
			Runtime.getRuntime().addShutdownHook(new Thread() {
				public void run() {
					process.destroy();
				}
			});
			new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
			port = free;
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	/** A GET to the stand-in through the proxy, e.g. "/stats" or "/refuse?service=..". */
	public static String get(String path) throws Exception {
		InputStream in = new URL("http://api.center.lan.example" + path).openStream();
		String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		return body;
	}

	/** The active network: WiFi (1) or a mobile network of the given subtype. */
	public static void network(int type, int subtype) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				type, subtype, true, NetworkInfo.State.CONNECTED));
	}

	/** One touch on the view: down at the first y, moved through the others, then up. */
	public static void drag(View view, int... ys) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, ys[0], 0));
		for (int i = 1; i < ys.length; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100 * i, MotionEvent.ACTION_MOVE, 50, ys[i], 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100 * ys.length, MotionEvent.ACTION_UP, 50, ys[ys.length - 1], 0));
	}

	/** Runs the main looper until the condition holds (replies arrive from other threads). */
	public static void idleUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in time");
			}
			Thread.sleep(10);
		}
	}
}
