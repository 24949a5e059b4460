package com.renlatec.common.mypermissions.core.utils;

/**
 * A logger with the five severities, taking a message, a format with arguments, or a throwable.
 */
public interface Logger {

	void logVerbose(String message);

	void logDebug(String message);

	void logInfo(String message);

	void logWarning(String message);

	void logError(String message);

	void logError(String message, Throwable tr);

	void logWarning(String message, Throwable tr);

	void logVerbose(String format, Object... args);

	void logDebug(String format, Object... args);

	void logInfo(String format, Object... args);

	void logWarning(String format, Object... args);

	void logError(String format, Object... args);

	void logError(Throwable tr);
}
