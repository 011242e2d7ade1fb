/*
 * Holds log settings supplied by the caller and applies them in configLog4j. That call resets the
 * root logger's appenders and level, sets the level of the logger named by the prefix, and
 * attaches a file appender plus any extra appenders.
 */
package com.pelroria.capi.log;

import android.util.Log;

import com.pelroria.capi.Configuration;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Appender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

/**
 * 收集日志设置，configLog4j() 按这些设置配置 log4j
 */
public class LoggingConfiguration {
	private String appPrefix;
	private Level appLevel;
	private String filePath;
	private Level fileLevel;
	/**
	 * Extra appenders are attached in the order they were added.
	 */
	private final List<Appender> appenders = new ArrayList<Appender>();

	/**
	 * 名称以 prefix 开头的 logger 的级别
	 */
	public void setAppPrefix(String prefix, Level level) {
		appPrefix = prefix;
		appLevel = level;
	}

	/**
	 * 写入文件 filePath 的日志（不低于 level）
	 */
	public void addFileLogger(String filePath, Level level) {
		this.filePath = filePath;
		fileLevel = level;
	}

	public void addAppender(Appender appender) {
		appenders.add(appender);
	}

	public void configLog4j() {
		Logger rootLogger = Logger.getRootLogger();
		// Clearing the existing appenders first means calling configLog4j again does not duplicate
		// output.
		rootLogger.removeAllAppenders();
		rootLogger.setLevel(Configuration.ROOT_LOGGER_LEVEL);
		// log4j loggers form a dot-separated hierarchy, so a prefix such as a.b sets the level
		// inherited by loggers like a.b.c.
		Logger.getLogger(appPrefix).setLevel(appLevel);
		try {
			// log4j creates the missing log folder itself
			FileAppender fileAppender = new FileAppender(new PatternLayout(LoggingUtil.LOG_PATTERN), filePath);
			// The threshold filters only this appender; events below fileLevel still reach the
			// other appenders.
			fileAppender.setThreshold(fileLevel);
			rootLogger.addAppender(fileAppender);
		} catch (IOException e) {
			// If the file cannot be opened, only the extra appenders are attached.
			Log.e("LoggingConfiguration", "无法创建日志文件 " + filePath, e);
		}
		for (Appender appender : appenders) {
			rootLogger.addAppender(appender);
		}
	}
}
