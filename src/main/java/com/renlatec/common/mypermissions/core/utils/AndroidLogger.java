/*
 * Implements Logger by forwarding every call to this package's Log class under a per-instance tag.
 * Log then applies its minimum-level filter and prefixes the tag with the thread name. The tag
 * defaults to the runtime class's simple name and can be replaced through setTAG.
 */
package com.renlatec.common.mypermissions.core.utils;

public class AndroidLogger implements Logger {

	/**
	 * getClass() resolves at runtime, so a subclass logs under its own simple name unless setTAG
	 * replaces it.
	 */
	protected String tag = this.getClass().getSimpleName();

	public void setTAG(String tag) {
		this.tag = tag;
	}

	/**
	 * The logging methods are final, so a subclass can change only the tag, not where messages go.
	 */
	@Override
	public final void logVerbose(String message) {
		Log.v(tag, message);
	}

	@Override
	public final void logDebug(String message) {
		Log.d(tag, message);
	}

	@Override
	public final void logInfo(String message) {
		Log.i(tag, message);
	}

	@Override
	public final void logWarning(String message) {
		Log.w(tag, message);
	}

	@Override
	public final void logError(String message) {
		Log.e(tag, message);
	}

	@Override
	public final void logError(String message, Throwable tr) {
		Log.e(tag, message, tr);
	}

	@Override
	public final void logWarning(String message, Throwable tr) {
		Log.w(tag, message, tr);
	}

	/**
	 * String.format runs before Log checks the level, so formatting happens even for dropped
	 * messages, and a format that does not match its arguments throws.
	 */
	@Override
	public final void logVerbose(String format, Object... args) {
		Log.v(tag, String.format(format, args));
	}

	@Override
	public final void logDebug(String format, Object... args) {
		Log.d(tag, String.format(format, args));
	}

	@Override
	public final void logInfo(String format, Object... args) {
		Log.i(tag, String.format(format, args));
	}

	@Override
	public final void logWarning(String format, Object... args) {
		Log.w(tag, String.format(format, args));
	}

	@Override
	public final void logError(String format, Object... args) {
		Log.e(tag, String.format(format, args));
	}

	@Override
	public final void logError(Throwable tr) {
		Log.e(tag, tr);
	}
}
