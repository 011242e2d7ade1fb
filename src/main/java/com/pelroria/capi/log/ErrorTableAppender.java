/*
 * A log4j appender that accepts only ERROR-level and higher events, condenses each one into an
 * ExceptionLogInfo summary, and writes it to the Android log under the tag ERROR. The filter added
 * in the constructor decides before append runs, and no layout is used.
 */
package com.pelroria.capi.log;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.spi.Filter;
import org.apache.log4j.spi.LoggingEvent;

public class ErrorTableAppender extends AppenderSkeleton {

	private static final String DEFAULT_NAME = "ErrorTableAppender";

	private static final String PACKAGE_PREFIX = "monetware";

	/**
	 * SimpleDateFormat is not thread-safe. It is used only inside append, which
	 * AppenderSkeleton.doAppend calls while synchronized.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ");

	public ErrorTableAppender() {
		super.setName(DEFAULT_NAME);
		super.addFilter(new Filter() {

			@Override
			public int decide(LoggingEvent event) {
				if (event.getLevel().isGreaterOrEqual(Level.ERROR)) {
					return Filter.ACCEPT;
				} else {
					return Filter.DENY; 
				}
			}
		});
	}

	@Override
	public void close() {
	}

	@Override
	public boolean requiresLayout() {
		return false;
	}

	@Override
	protected void append(LoggingEvent event) {
		Throwable exception = null;
		if (event.getThrowableInformation() != null) {
			exception = event.getThrowableInformation().getThrowable();
		}

		String datetime = format.format(new Date(event.getTimeStamp()));

		// PACKAGE_PREFIX picks which stack frame is reported. An event without a throwable keeps
		// the UNKNOWN placeholders.
		ExceptionLogInfo exceptionLogInfo = new ExceptionLogInfo(event.getMessage().toString(),
				exception, datetime, PACKAGE_PREFIX);
		Log.e("ERROR",exceptionLogInfo.toString());
	};
}
