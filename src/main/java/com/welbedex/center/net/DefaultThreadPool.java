/*
 * Runs submitted Runnables, such as ServiceManager's download tasks, on one shared cached thread
 * pool that reuses idle threads and adds new ones without limit, so nothing waits in a queue.
 */
package com.welbedex.center.net;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * @ClassName: DefaultThreadPool
 * @Description: 网络请求和下载共用的线程池
 */
public class DefaultThreadPool {
	private static DefaultThreadPool instance;

	private ExecutorService mExecutor = Executors.newCachedThreadPool();

	private DefaultThreadPool() {

	}

	public static synchronized DefaultThreadPool getInstance() {
		if (instance == null) {
			instance = new DefaultThreadPool();
		}
		return instance;
	}

	public void execute(Runnable runnable) {
		mExecutor.execute(runnable);
	}
}
