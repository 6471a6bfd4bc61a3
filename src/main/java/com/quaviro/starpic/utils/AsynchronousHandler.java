/*
 * Hands out two lazily created, shared Handlers. One is bound to the thread of its first caller;
 * the other runs on a dedicated background HandlerThread that executes posted work one item at a
 * time.
 */
package com.quaviro.starpic.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * 处理线程的执行任务
 */
public class AsynchronousHandler {

	private static Handler wGHandlerMainThread = null;// 主线程Handler
	private static Handler wGHandlerUserThread = null;
	private static Looper wUserLooper = null;

	/**
	 * 获取主线程的Handler
	 */
	public static Handler handlerMainThread() {
		// new Handler() uses the calling thread's Looper, so the first call must come from the
		// main thread.
		if (wGHandlerMainThread == null)
			wGHandlerMainThread = new Handler();

		return wGHandlerMainThread;
	}

	/**
	 * 获取后台数据线程的Handler
	 */
	public static Handler handlerUserThread() {

		if (wGHandlerUserThread == null) {

			HandlerThread wHandlerThread = new HandlerThread("WtMkGlobalThreadHandler");

			// 开始运行线程
			wHandlerThread.start();
			// 获取Looper
			wUserLooper = wHandlerThread.getLooper();
			// 获取执行线程的Handler
			wGHandlerUserThread = new Handler(wUserLooper);
		}
		return wGHandlerUserThread;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void finalize() {
		try {
			super.finalize();
			// If no background thread was ever started, wUserLooper is null and the resulting
			// error is swallowed.
			wUserLooper.quit();
		} catch (Throwable e) {
		}
	}
	
}
