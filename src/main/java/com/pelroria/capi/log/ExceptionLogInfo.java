/*
 * Condenses a log message and an optional Throwable into flat fields: the exception's class and
 * message, its first stack frame in a given package, and the same details for its direct cause.
 * UNKNOWN or 0 is kept wherever nothing is found. The constructor fills the fields through
 * getFirstMatchedTraceElement. It also rotates a summary string through two static fields shared
 * by all instances, which hold the latest two summaries. toString renders every field on one line.
 */
package com.pelroria.capi.log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExceptionLogInfo {

	private static final Logger LOG = LoggerFactory.getLogger(ExceptionLogInfo.class);

	/**
	 * Shared across instances: the newest summary and the one before it.
	 */
	public static String firstLogMessage = "";
	public static String secondLogMessage = "";

	public String timestamp;

	public String description = "UNKNOWN";

	public String className = "UNKNOWN";

	public String message = "UNKNOWN";

	public String traceClassName = "UNKNOWN";

	public String traceMethodName = "UNKNOWN";

	public int traceLineNumber = 0;

	public String causeClassName = "UNKNOWN";

	public String causeMessage = "UNKNOWN";

	public String causeTraceClassName = "UNKNOWN";

	public String causeTraceMethodName = "UNKNOWN";

	public int causeTraceLineNumber = 0;

	public ExceptionLogInfo(String description, Throwable exception, String timestamp, String packageName) {

		this.timestamp = timestamp;
		this.description = description;

		if (exception != null) {

			this.className = exception.getClass().getName();

			// A null message is stored as the text "null", which tells it apart from the UNKNOWN
			// used when there is no exception.
			this.message = (exception.getMessage() == null) ? "null" : exception.getMessage();

			StackTraceElement traceElement = getFirstMatchedTraceElement(exception, packageName);

			if (traceElement != null) {
				this.traceClassName = traceElement.getClassName();
				this.traceMethodName = traceElement.getMethodName();
				this.traceLineNumber = traceElement.getLineNumber();
			}

			// Only one level of cause is examined; deeper causes are not read.
			Throwable cause = exception.getCause();
			if (cause != null) {

				this.causeClassName = cause.getClass().getName();

				this.causeMessage = (cause.getMessage() == null) ? "null" : cause.getMessage();

				traceElement = getFirstMatchedTraceElement(cause, packageName);

				if (traceElement != null) {
					this.causeTraceClassName = traceElement.getClassName();
					this.causeTraceMethodName = traceElement.getMethodName();
					this.causeTraceLineNumber = traceElement.getLineNumber();
				}

			}
		}

		// The summary leaves out description, timestamp and cause, so two errors from the same
		// throw site produce equal strings.
		String logMessage = " className=" + this.className + ", message=" + this.message + ", traceClassName="
				+ this.traceClassName + ", traceMethodName=" + this.traceMethodName + ", traceLineNumber="
				+ this.traceLineNumber;

		if (logMessage.equals(firstLogMessage) || logMessage.equals(secondLogMessage)) {
			secondLogMessage = firstLogMessage;
			firstLogMessage = logMessage;
		} else {
			secondLogMessage = firstLogMessage;
			firstLogMessage = logMessage;
		}
	}

	/**
	 * Returns the first frame whose class name starts with packageName. It falls back to the top
	 * frame when none match or packageName is null, and returns null only for an empty trace. The
	 * match is a plain string prefix: with prefix com.x, frames [java.util.List, com.xy.B] yield
	 * com.xy.B.
	 */
	public StackTraceElement getFirstMatchedTraceElement(Throwable exception, String packageName) {
		StackTraceElement result = null;
		StackTraceElement[] traceElements = exception.getStackTrace();

		if (traceElements.length == 0) {
			return result;
		}

		if (packageName != null) {
			for (int i = 0; i < traceElements.length; i++) {
				if (traceElements[i].getClassName().startsWith(packageName)) {
					return traceElements[i];
				}
			}
		}

		return traceElements[0];
	}

	@Override
	public String toString() {
		return "ExceptionLogInfo [imestamp = " + this.timestamp + " description = " + this.description + ""
				+ " className=" + this.className + ", message=" + this.message + ", traceClassName="
				+ this.traceClassName + ", traceMethodName=" + this.traceMethodName + ", traceLineNumber="
				+ this.traceLineNumber + ", causeClassName=" + this.causeClassName + ", causeMessage="
				+ this.causeMessage + ", causeTraceClassName=" + this.causeTraceClassName + ", causeTraceMethodName="
				+ this.causeTraceMethodName + ", causeTraceLineNumber=" + this.causeTraceLineNumber + "]";
	}
}
