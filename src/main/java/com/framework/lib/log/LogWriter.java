/*
 * Debug and warn log outputs that take a tag and a printf-style format.
 */
package com.framework.lib.log;

/**
 * 日志输出：格式串用 %s、%d，参数随后
 */
public interface LogWriter {

	void debug(String tag, String format, Object... args);

	void warn(String tag, String format, Object... args);
}
