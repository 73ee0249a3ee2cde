/*
 * Shares one fixed pool of five threads: getInit lazily creates the instance and the static
 * executor, and setThread queues tasks on it.
 */
package dou.winscredit.tools;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 共享的固定大小线程池
 */
public class ThreadTools {

	private static ThreadTools tools = null;
	private static ExecutorService mService = null;

	// 线程池大小
	private final int MAX_THREADS = 5;

	private ThreadTools() {
		if (mService == null) {
			mService = Executors.newFixedThreadPool(MAX_THREADS);
		}
	}

	/**
	 * A new wrapper is built if either static is null, but the constructor creates a pool only
	 * when none exists yet.
	 */
	public static ThreadTools getInit() {
		if (tools == null || mService == null) {
			tools = new ThreadTools();
		}
		return tools;
	}

	public void setThread(Runnable run) {
		mService.submit(run);
	}
}
