/*
 * Creates one fixed-size thread pool the first time it is needed and hands every task to that same
 * pool.
 */
package app.thread;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The app's shared background pool: async tasks run on it through executeOnExecutor, and plain
 * jobs are handed to it with execute.
 */
public class ThreadPools {
	/**
	 * At least two threads even on a single-core device; otherwise one thread per core.
	 */
	private static final int POOL_SIZE = Math.max(2, Runtime.getRuntime().availableProcessors());
	private static Executor executor;

	/**
	 * Synchronized so that two threads making the first call at once still create only one pool.
	 */
	public static synchronized Executor getExecutor() {
		if (executor == null) {
			executor = Executors.newFixedThreadPool(POOL_SIZE);
		}
		return executor;
	}

	public static void execute(Runnable task) {
		getExecutor().execute(task);
	}
}
