/*
 * Singleton that formats messages and writes them to the Android Log at info, debug or warn level.
 * get returns it as LogWriter and getInstance as Logger, so only the second reaches log.
 */
package com.framework.lib.log;

import android.util.Log;

/**
 * 日志（写到 Android 的 Log）
 */
public class Logger implements LogWriter {

	private static final Logger instance = new Logger();

	public static LogWriter get() {
		return instance;
	}

	public static Logger getInstance() {
		return instance;
	}

	public void log(String tag, String format, Object... args) {
		Log.i(tag, format(format, args));
	}

	@Override
	public void debug(String tag, String format, Object... args) {
		Log.d(tag, format(format, args));
	}

	@Override
	public void warn(String tag, String format, Object... args) {
		Log.w(tag, format(format, args));
	}

	private static String format(String format, Object... args) {
		// With no args the format string is passed through as is, so a plain message containing
		// '%' does not go through String.format and cannot throw there.
		return args.length == 0 ? format : String.format(format, args);
	}
}
