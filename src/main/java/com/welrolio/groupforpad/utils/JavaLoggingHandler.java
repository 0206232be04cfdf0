/*
 * Bridges java.util.logging into the Android log: each record becomes one log entry tagged with
 * its logger name, with the stack trace appended when it carries a throwable.
 */
package com.welrolio.groupforpad.utils;

import android.util.Log;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * Sends java.util.logging records to the Android log, tagged with the logger name.
 */
public class JavaLoggingHandler extends Handler {

	@Override
	public void publish(LogRecord record) {
		int level = record.getLevel().intValue();
		// These are thresholds, so in-between levels drop to the band below: 850 lies between INFO
		// (800) and WARNING (900) and logs as INFO, while CONFIG and finer log as DEBUG.
		int priority = level >= Level.SEVERE.intValue() ? Log.ERROR
				: level >= Level.WARNING.intValue() ? Log.WARN
				: level >= Level.INFO.intValue() ? Log.INFO : Log.DEBUG;
		String message = record.getMessage();
		if (record.getThrown() != null) {
			message += "\n" + Log.getStackTraceString(record.getThrown());
		}
		// String.valueOf turns a null logger name or message into "null", since Log.println throws
		// on a null message.
		Log.println(priority, String.valueOf(record.getLoggerName()), String.valueOf(message));
	}

	@Override
	public void flush() {
	}

	@Override
	public void close() {
	}
}
