package com.renlatec.common.mypermissions.core.utils;

import com.renlatec.common.util.log.MPRLog;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Logging utility.
 */
@SuppressWarnings({ "SameReturnValue", "UnusedDeclaration" })
public final class Log {
	// Null until setLoggerWriter succeeds; while null, nothing is written to a file.
	private static LogFileWriter logWriter;
	// Pattern includes milliseconds and the zone offset.
	private static SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss.SSSZ");

	/**
	 * No instances are allowed for this class (static utility class)
	 */
	private Log() {

	}

	public static void setLoggerWriter(LogFileWriter writer) throws IOException {
		// init runs before the assignment, so if it throws, the previous writer stays in place.
		writer.init();
		logWriter = writer;
	}

	// Shared buffer reused by getPreTag()
	private static final StringBuffer buffer = new StringBuffer();

	/**
	 * Represents possible logger severity levels
	 */
	public static enum LogLevel {
		/**
		 * The verbose log level
		 */
		Verbose,
		/**
		 * The debug log level
		 */
		Debug,
		/**
		 * The info log level
		 */
		Info,
		/**
		 * The warning log level
		 */
		Warning,
		/**
		 * The error log level
		 */
		Error,
		/**
		 * A log level that denotes an error that should never happen (program logic error)
		 */
		Assert,
		/**
		 * A log level that disables logging
		 */
		None
	}

	/**
	 * Minimum log level, assigned through {@link #setShowLogs(LogLevel)}.
	 */
	private static LogLevel minLogLevel = LogLevel.Verbose;

	public static final void setShowLogs(LogLevel showLogsMin) {
		minLogLevel = showLogsMin;
	}

	/**
	 * Send a {@link LogLevel#Verbose} log message.
	 * 
	 * @param logTag
	 *            Used to identify the source of a log message. It usually identifies the class or activity where the
	 *            log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 */
	public static void v(String logTag, String msg) {
		log(LogLevel.Verbose, logTag, msg, null);
	}

	/**
	 * Send a {@link LogLevel#Verbose} log message and log the exception.
	 * 
	 * @param logTag
	 *            Used to identify the source of a log message. It usually identifies the class or activity where the
	 *            log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 * @param tr
	 *            An exception to log
	 */
	public static void v(String logTag, String msg, Throwable tr) {
		log(LogLevel.Verbose, logTag, msg, tr);
	}

	/**
	 * Send a {@link LogLevel#Verbose} log entry for the exception.
	 * 
	 * @param logTag
	 *            Used to identify the source of a log message. It usually identifies the class or activity where the
	 *            log call occurs.
	 * @param tr
	 *            An exception to log
	 */
	public static void v(String logTag, Throwable tr) {
		// Message is null, so only the throwable entry is printed.
		log(LogLevel.Verbose, logTag, null, tr);
	}

	/**
	 * Send a {@link LogLevel#Debug} log message.
	 * 
	 * @param logTag
	 *            Used to identify the source of a log message. It usually identifies the class or activity where the
	 *            log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 */
	public static void d(String logTag, String msg) {
		log(LogLevel.Debug, logTag, msg, null);
	}

	/**
	 * Send a {@link LogLevel#Debug} log message and log the exception.
	 * 
	 * @param logTag
	 *            Used to identify the source of a log message. It usually identifies the class or activity where the
	 *            log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 * @param tr
	 *            An exception to log
	 */
	public static void d(String logTag, String msg, Throwable tr) {
		log(LogLevel.Debug, logTag, msg, tr);
	}

	/**
	 * Send a {@link LogLevel#Debug} log entry for the exception.
	 * 
	 * @param logTag
	 *            Used to identify the source of a log message. It usually identifies the class or activity where the
	 *            log call occurs.
	 * @param tr
	 *            An exception to log
	 */
	public static void d(String logTag, Throwable tr) {
		log(LogLevel.Debug, logTag, null, tr);
	}

	/**
	 * Send a {@link LogLevel#Info} log message.
	 * 
	 * @param logTag
	 *            Used to identify the source of a log message. It usually identifies the class or activity where the
	 *            log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 */
	public static void i(String logTag, String msg) {
		log(LogLevel.Info, logTag, msg, null);
	}

	/**
	 * Send a {@link LogLevel#Info} log message and log the exception.
	 * 
	 * @param logTag
	 *            Used to identify the source of a log message. It usually identifies the class or activity where the
	 *            log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 * @param tr
	 *            An exception to log
	 */
	public static void i(String logTag, String msg, Throwable tr) {
		log(LogLevel.Info, logTag, msg, tr);
	}

	/**
	 * Send a {@link LogLevel#Info} log entry for the exception.
	 * 
	 * @param logTag
	 *            Used to identify the source of a log message. It usually identifies the class or activity where the
	 *            log call occurs.
	 * @param tr
	 *            An exception to log
	 */
	public static void i(String logTag, Throwable tr) {
		log(LogLevel.Info, logTag, null, tr);
	}

	/**
	 * Send a {@link LogLevel#Warning} log message.
	 * 
	 * @param logTag
	 *            Used to identify the source of a log message. It usually identifies the class or activity where the
	 *            log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 */
	public static void w(String logTag, String msg) {
		log(LogLevel.Warning, logTag, msg, null);
	}

	/**
	 * Send a {@link LogLevel#Warning} log message and log the exception.
	 * 
	 * @param logTag
	 *            Used to identify the source of a log message. It usually identifies the class or activity where the
	 *            log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 * @param tr
	 *            An exception to log
	 */
	public static void w(String logTag, String msg, Throwable tr) {
		log(LogLevel.Warning, logTag, msg, tr);
	}

	/**
	 * Send a {@link LogLevel#Warning} log entry for the exception.
	 * 
	 * @param logTag
	 *            Used to identify the source of a log message. It usually identifies the class or activity where the
	 *            log call occurs.
	 * @param tr
	 *            An exception to log
	 */
	public static void w(String logTag, Throwable tr) {
		log(LogLevel.Warning, logTag, null, tr);
	}

	/**
	 * Send a {@link LogLevel#Error} log message.
	 * 
	 * @param logTag
	 *            Used to identify the source of a log message. It usually identifies the class or activity where the
	 *            log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 */
	public static void e(String logTag, String msg) {
		log(LogLevel.Error, logTag, msg, null);
	}

	/**
	 * Send a {@link LogLevel#Error} log message and log the exception.
	 * 
	 * @param logTag
	 *            Used to identify the source of a log message. It usually identifies the class or activity where the
	 *            log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 * @param tr
	 *            An exception to log
	 */
	public static void e(String logTag, String msg, Throwable tr) {
		log(LogLevel.Error, logTag, msg, tr);
	}

	/**
	 * Send a {@link LogLevel#Error} log entry for the exception.
	 * 
	 * @param logTag
	 *            Used to identify the source of a log message. It usually identifies the class or activity where the
	 *            log call occurs.
	 * @param tr
	 *            An exception to log
	 */
	public static void e(String logTag, Throwable tr) {
		log(LogLevel.Error, logTag, null, tr);
	}

	/**
	 * Generates the {@code logTag} pre-{@link String}
	 * 
	 * @param logTag
	 *            {@link String} tag to pre-pend
	 * @return The pre-pended tag; final product of the {@code logTag} and pre-tag
	 */
	private static synchronized String getPreTag(String logTag) {
		// Reuses the shared buffer; synchronized since the buffer is shared between threads
		StringBuffer tlb = buffer;
		// Thread "main" and tag "Net" give "main/Net".
		tlb.append(Thread.currentThread().getName()).append("/").append(logTag);
		String preTag = tlb.toString();
		// Cleared so the next call starts from an empty buffer.
		tlb.setLength(0);
		return preTag;
	}

	public static void log(LogLevel severity, String logTag, String msg) {
		// Null throwable, so only the message is printed.
		log(severity, logTag, msg, null);
	}

	public static void log(LogLevel severity, String logTag, String msg, Throwable throwable) {
		if (severity.ordinal() < minLogLevel.ordinal()) {
			return;
		}
		String preTag;
		// Computed once, so the message and throwable entries carry the same thread name.
		preTag = getPreTag(logTag);
		// Message and throwable are printed as separate entries; with both null, nothing is
		// printed.
		if (msg != null) {
			printLog(severity, preTag, msg);
		}
		if (throwable != null) {
			printLog(severity, preTag, throwable);
		}
	}

	@SuppressWarnings("ConstantConditions")
	private static void printLog(LogLevel severity, String preTag, String msg) {
		switch (severity) {
		// Assert shares the error output; None reaches default and prints nothing.
		case Assert:
		case Error:
			MPRLog.e(preTag, msg);
			break;
		case Debug:
			MPRLog.d(preTag, msg);
			break;
		case Info:
			MPRLog.i(preTag, msg);
			break;
		case Verbose:
			MPRLog.v(preTag, msg);
			break;
		case Warning:
			MPRLog.w(preTag, msg);
			break;
		default:
			break;
		}
		// The file receives every severity, including None.
		if (logWriter != null) {
			try {
				logWriter.write(getLogMessage(severity, preTag, msg));
			} catch (IOException e) {
				// Write failures are printed, not rethrown, so logging never passes an IOException
				// to the caller.
				e.printStackTrace();
			}
		}
	}

	private static synchronized String getLogMessage(LogLevel severity, String preTag, String msg) {
		// Shape is "<timestamp> Debug/main/Net: msg" plus a newline; severity prints as the enum
		// name.
		return dateFormat.format(new Date()) + " " + severity.toString() + "/"
				+ preTag + ": " + msg + "\n";
	}

	@SuppressWarnings("ConstantConditions")
	private static void printLog(LogLevel severity, String preTag, Throwable msg) {
		switch (severity) {
		case Assert:
		case Error:
			// Empty message so only the throwable is shown.
			MPRLog.e(preTag, "", msg);
			break;
		case Debug:
			MPRLog.d(preTag, "", msg);
			break;
		case Info:
			MPRLog.i(preTag, "", msg);
			break;
		case Verbose:
			MPRLog.v(preTag, "", msg);
			break;
		case Warning:
			MPRLog.w(preTag, "", msg);
			break;
		default:
			break;
		}

		if (logWriter != null) {
			try {
				// The file receives the full stack trace text, not just the message.
				logWriter.write(getLogMessage(severity, preTag, ExceptionTools.getStackTrace(msg)));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static void logNoticeableEvent(final String event) {
		// Event "abc" (3 chars) gives frame lines of 13 stars and a middle line "**** abc ****",
		// also 13 characters wide.
		final String stars = buildStarLine(event.length());

		// Five debug lines under tag "***": two frame lines, the event, two frame lines.
		d("***", stars);
		d("***", stars);
		d("***", buildStarLine(event));
		d("***", stars);
		d("***", stars);
	}

	private static String buildStarLine(final int eventLength) {
		final StringBuilder builder = new StringBuilder();
		// The extra 10 is four stars plus one space on each side, matching the width of the event
		// line.
		final int requiredLength = eventLength + 10;
		for (int i = 0; i < requiredLength; i++) {
			builder.append("*");
		}
		return builder.toString();
	}

	private static String buildStarLine(final String event) {
		final StringBuilder builder = new StringBuilder();
		// Must stay 4 to keep the event line as wide as the frame lines from buildStarLine(int).
		final int numOfStarsOnEachSideOfTheEvent = 4;
		for (int i = 0; i < numOfStarsOnEachSideOfTheEvent; i++) {
			builder.append("*");
		}
		builder.append(" ");
		builder.append(event);
		builder.append(" ");
		for (int i = 0; i < numOfStarsOnEachSideOfTheEvent; i++) {
			builder.append("*");
		}
		return builder.toString();

	}
}
