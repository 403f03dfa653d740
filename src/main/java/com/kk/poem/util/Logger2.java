/*
 * Mirrors Android Log calls into daily log files under AppState.storagePath. Each v/d/i/w/e call
 * first logs to logcat. writeEntry then builds a bracketed, tab-separated line with an indented
 * stack trace, and writeLog appends it to that day's file, moving the file aside once it reaches
 * 128 MB. File output is on only when the static block or setLogDirName finds mounted, writable
 * storage and a usable log directory. The wtf calls go to logcat only.
 */
package com.kk.poem.util;

import android.os.Environment;
import android.util.Log;

import com.kk.poem.analytics.ErrorLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Logger2 {
	private static final int MAX_RETAINED_LOGS = 50;
	private static final int MAX_RETAINED_DAYS = 5;
	private static final int MAX_FILE_SIZE_MB = 128;

	public static final int LEVEL_VERBOSE = 2;
	public static final int LEVEL_DEBUG = 3;
	public static final int LEVEL_INFO = 4;
	public static final int LEVEL_WARN = 5;
	public static final int LEVEL_ERROR = 6;
	public static final int LEVEL_ASSERT = 7;

	private static final String FILE_PREFIX = "/wccp_";
	private static final String FILE_SUFFIX = ".log";
	private static final String PREFIX_VERBOSE = "[verbose]\t";
	private static final String PREFIX_DEBUG = "[debug]\t";
	private static final String PREFIX_INFO = "[info]\t";
	private static final String PREFIX_WARN = "[warn]\t";
	private static final String PREFIX_ERROR = "[error]\t";
	private static final String PREFIX_ASSERT = "[assert]\t";
	private static final char BRACKET_OPEN = '[';
	private static final char BRACKET_CLOSE = ']';
	private static final char TAB = '\t';
	private static final String NEWLINE =  "\r\n";

	/**
	 * Set true only after the storage checks pass; writeEntry skips the file entirely while it is
	 * false.
	 */
	private static boolean enabled = false;
	/**
	 * SimpleDateFormat keeps mutable state, so these shared formatters must not run on two threads
	 * at once. Calls reach them through the class-synchronized logging methods, and writeLog also
	 * takes debugLock.
	 */
	private static final SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
	private static final SimpleDateFormat timeFormat = new SimpleDateFormat("HHmmss");
	/**
	 * Entries below this level still reach logcat but not the file.
	 */
	private static int logLevel = LEVEL_VERBOSE;

	public static String debugLock = "DEBUG_LOCK";
	private static String logDirName = "/log";
	private static String logDirPath;

	static {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			logDirPath = AppState.storagePath + logDirName;
			if (new File(AppState.storagePath).canWrite() && ensureDirectory(logDirPath)) {
				enabled = true;
			}
		} else {
			enabled = false;
		}
	}

	private Logger2() {}


	public static int getLogLevel() {
		return logLevel;
	}

	public static int println(int logType, String tag, String content) {
		return Log.println(logType, tag, content);
	}

	/**
	 * sets the minimum level that is written to the log file on the sd card
	 *
	 * default log level is LEVEL_VERBOSE
	 */
	public static void setLogLevel(int level) {
		logLevel = level;
	}

	/**
	 * set log dir name for debug log, if this method is not called, log dir name is the default value
	 */
	public static void setLogDirName(String dirName) {
		logDirName = dirName;
		// Repeats the static block's checks for the new name. If storage is mounted but not
		// writable, it returns with enabled unchanged while logDirPath already points at the new
		// directory.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			logDirPath = AppState.storagePath + logDirName;
			if (new File(AppState.storagePath).canWrite() && ensureDirectory(logDirPath)) {
				enabled = true;
			} else {
				return;
			}
		} else {
			enabled = false;
		}
	}

	public static String getLogDirName() {
		return logDirName;
	}

	private static boolean ensureDirectory(String absolutePath) {
		final File path = new File(absolutePath);
		try {
			return path.exists() || path.mkdirs();
		} catch (Exception e) {
			// The top frame of a fresh Throwable supplies this file name and line number, used as
			// the ErrorLogger key.
			StackTraceElement element = new Throwable().getStackTrace()[0];
			ErrorLogger.log(element.getFileName() + ":" + element.getLineNumber(), e.toString());
			return false;
		}
	}

	private static void writeEntry(String tag, String msg, int logType, Throwable tr) {
		// write to sd card
		if (enabled && logType >= logLevel) {
			// Reached only when file logging is on and logType is at or above logLevel.
			final StringBuilder contentText = new StringBuilder();
			// Level values with no case here, such as LEVEL_ASSERT, get no prefix.
			switch (logType) {
				case LEVEL_VERBOSE:
					contentText.append(PREFIX_VERBOSE);
					break;

				case LEVEL_DEBUG:
					contentText.append(PREFIX_DEBUG);
					break;

				case LEVEL_INFO:
					contentText.append(PREFIX_INFO);
					break;

				case LEVEL_WARN:
					contentText.append(PREFIX_WARN);
					break;

				case LEVEL_ERROR:
					contentText.append(PREFIX_ERROR);
					break;
			}
			// One Date serves both the timestamp and the file name, so an entry lands in the file
			// for the day printed in it.
			final Date date = new Date();
			// The result reads as prefix, [timestamp], tab, [tag], tab, [msg], CRLF, then any
			// stack trace lines.
			contentText.append(BRACKET_OPEN);
			contentText.append(timestampFormat.format(date));
			contentText.append(BRACKET_CLOSE);
			contentText.append(TAB);
			contentText.append(BRACKET_OPEN);
			contentText.append(tag);
			contentText.append(BRACKET_CLOSE);
			contentText.append(TAB);
			final int tempLen = contentText.length();
			contentText.append(BRACKET_OPEN);
			contentText.append(msg);
			contentText.append(BRACKET_CLOSE);
			contentText.append(NEWLINE);
			contentText.append(formatThrowable(tempLen, tr));

			writeLog(date, contentText.toString());
		}
	}

	private static void writeLog(final Date now, final String contentText) {
		String dateStr;

		synchronized (debugLock) {
			dateStr = dateFormat.format(now);
		}

		final String filePath = logDirPath + FILE_PREFIX + dateStr + FILE_SUFFIX;
		final File file = new File(filePath);
		// length() is 0 for a file not yet created, so the first entry of a day does not rotate.
		final long fileSize = file.length();
		// Integer division rounds down, so 134217728 bytes (exactly 128 MB) triggers the rename
		// but one byte less does not. The old file gets an _HHmmss suffix, and this entry starts a
		// fresh file at the original path.
		if (fileSize / 1024L / 1024L >= MAX_FILE_SIZE_MB) {
			String timeStr;
			synchronized (debugLock) {
				timeStr = timeFormat.format(now);
			}
			String tempPath = logDirPath + FILE_PREFIX + dateStr + '_' + timeStr + FILE_SUFFIX;
			file.renameTo(new File(tempPath));
		}

		writeFile(filePath, contentText);
	}

	public static String formatThrowable(final int tempLen, final Throwable tr) {
		// With no throwable the entry ends at the message line.
		if (tr == null) return "";

		final StringWriter sw = new StringWriter();
		tr.printStackTrace(new PrintWriter(sw));
		// Each printStackTrace line gets three tabs. Every line after the first also gets two
		// spaces and has its own tabs turned into two spaces, so "\tat X.y" becomes three tabs,
		// four spaces and "at X.y".
		final String[] stackTraces = sw.toString().split("\n");
		String prefix = "";
		String tempSpace = "";
		String prefixContent = "";
		// get prefix
		for (int i = -1; ++i < 3;) {
			prefix += TAB;
		}
		final int innerOffset = 2;
		for (int i = -1; ++i < innerOffset;) {
			tempSpace += ' ';
		}

		for (int i = -1; ++i < stackTraces.length;) {
			String stackString = stackTraces[i];
			String temp;
			if (i == 0) {
				temp = prefix + stackString + NEWLINE;
			} else {
				temp = prefix + tempSpace + stackString.replace("\t", tempSpace) + NEWLINE;
			}
			prefixContent += temp;
		}

		return prefixContent;
	}

	/**
	 * Each logging method locks the class, so entries from different threads are built and
	 * appended one at a time, with logcat written before the file.
	 */
	public static synchronized int v(String tag, String msg) {
		int result = Log.v(tag, msg);
		writeEntry(tag, msg, LEVEL_VERBOSE, null);
		return result;
	}

	public static synchronized int v(String tag, String msg, Throwable tr) {
		int result = Log.v(tag, msg, tr);
		writeEntry(tag, msg, LEVEL_VERBOSE, tr);
		return result;
	}

	public static synchronized int d(String tag, String msg) {
		int result = Log.d(tag, msg);
		writeEntry(tag, msg, LEVEL_DEBUG, null);
		return result;
	}

	public static synchronized int d(String tag, String msg, Throwable tr) {
		int result = Log.d(tag, msg, tr);
		writeEntry(tag, msg, LEVEL_DEBUG, tr);
		return result;
	}

	public static synchronized int i(String tag, String msg) {
		int result = Log.i(tag, msg);
		writeEntry(tag, msg, LEVEL_INFO, null);
		return result;
	}

	public static synchronized int i(String tag, String msg, Throwable tr) {
		int result = Log.i(tag, msg, tr);
		writeEntry(tag, msg, LEVEL_INFO, tr);
		return result;
	}

	public static synchronized int w(String tag, String msg) {
		int result = Log.w(tag, msg);
		writeEntry(tag, msg, LEVEL_WARN, null);
		return result;
	}

	public static synchronized int w(String tag, String msg, Throwable tr) {
		int result = Log.w(tag, msg, tr);
		writeEntry(tag, msg, LEVEL_WARN, tr);
		return result;
	}

	/**
	 * Uses the throwable's message as the entry text, so tr must be non-null.
	 */
	public static synchronized int w(String tag, Throwable tr) {
		int result = Log.w(tag, tr);
		if (enabled && LEVEL_WARN >= logLevel) {
			writeEntry(tag, tr.getMessage(), LEVEL_WARN, tr);
		}
		return result;
	}

	public static synchronized int e(String tag, String msg) {
		int result = Log.e(tag, msg);
		writeEntry(tag, msg, LEVEL_ERROR, null);
		return result;
	}

	public static synchronized int e(String tag, String msg, Throwable tr) {
		int result = Log.e(tag, msg, tr);
		writeEntry(tag, msg, LEVEL_ERROR, tr);
		return result;
	}

	public static int wtf(String tag, String msg) {
		return wtf(tag, msg, null);
	}

	public static int wtf(String tag, Throwable tr) {
		return wtf(tag, tr.getMessage(), tr);
	}

	public static int wtf(String tag, String msg, Throwable tr) {
		return Log.wtf(tag, msg, tr);
	}

	/**
	 * Appends content as UTF-8, opening and closing the file on each call. It returns true only if
	 * the write and both closes succeed, and reports any failure to ErrorLogger.
	 */
	private static boolean writeFile(String filePath, String content) {
        boolean success = false;

		OutputStream outputStream = null;
		OutputStreamWriter outputStreamWriter = null;

		try {
			outputStream = new FileOutputStream(filePath, true);
			outputStreamWriter = new OutputStreamWriter(outputStream, "UTF8");

			outputStreamWriter.write(content);
			success = true;

		} catch (Exception e) {
			StackTraceElement element = new Throwable().getStackTrace()[0];
			ErrorLogger.log(element.getFileName() + ":" + element.getLineNumber(), e.toString());
		} finally {
			try {
				// Closing the writer first pushes its buffered text into the stream before the
				// stream is closed.
				if(outputStreamWriter != null) outputStreamWriter.close();
				if (outputStream != null) outputStream.close();
			} catch (IOException e) {
				StackTraceElement element = new Throwable().getStackTrace()[0];
				ErrorLogger.log(element.getFileName() + ":" + element.getLineNumber(), e.toString());
				success = false;
			}
		}

		return success;
	}
}
