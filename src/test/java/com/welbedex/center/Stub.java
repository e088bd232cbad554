package com.welbedex.center;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

/** Starts stubs/ApiStub.java once per test run and points the JVM proxy setting at it. */
public final class Stub {
	private static int port;

	public static synchronized int start() throws Exception {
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
		return port;
	}

	/** Runs the main looper until the condition holds (replies arrive from other threads). */
	public static void idleUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in time");
			}
			Thread.sleep(20);
		}
	}
}
