/*
 * Uncaught-exception handler that writes a crash log for the first exception only, turns off icons
 * when the crash is an OutOfMemoryError, and always passes the exception on to the handler it
 * replaced.
 */
package com.dranetec.android.quickshortcut.app;

import com.dranetec.android.quickshortcut.util.CrashReporter;
import com.dranetec.android.quickshortcut.util.ErrorType;

class CrashHandler implements Thread.UncaughtExceptionHandler {

	final App app;
	final Thread.UncaughtExceptionHandler defaultHandler;
	// Guards against reporting again if reporting itself crashes
	private volatile boolean reported;

	CrashHandler(App app, Thread.UncaughtExceptionHandler defaultHandler) {
		this.app = app;
		this.defaultHandler = defaultHandler;
		this.reported = false;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			// Any exception after the first, including one raised while logging, goes straight to
			// the default handler.
			if (reported) {
				return;
			} else {
				reported = true;
			}

			CrashReporter.writeCrashLog(this.app.getApplicationContext(),
					ErrorType.CRASH, ex);
			if (ex instanceof OutOfMemoryError) {
				CrashReporter.disableIcons(this.app
						.getApplicationContext());
			}
		} finally {
			// Placed in finally so the previous handler still runs even if writing the log throws.
			this.defaultHandler.uncaughtException(thread, ex);
		}
	}
}
