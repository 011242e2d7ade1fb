/*
 * Singleton that installs itself as the process-wide default uncaught-exception handler. It logs
 * each crash with log4j, then passes the crash to whichever handler was installed before it.
 */
package com.pelroria.capi.log;

import android.content.Context;

import org.apache.log4j.Logger;

/**
 * 未捕获异常处理：先通过 log4j 记录崩溃，再交给原来的默认处理器（结束进程）
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final Logger LOG = Logger.getLogger(CrashHandler.class);
	private static CrashHandler instance = null;
	private Thread.UncaughtExceptionHandler defaultHandler = null;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void init(Context context) {
		// The check keeps a second init from saving this handler as its own predecessor, which
		// would make uncaughtException call itself endlessly.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		LOG.error("程序异常退出，线程 " + thread.getName(), ex);
		// If there was no earlier handler, the crash is only logged and the thread ends.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
