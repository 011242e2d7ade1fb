/*
 * Configures the log4j root logger: a console appender and a daily rolling file appender share one
 * pattern layout, and the level comes from Configuration. If the file cannot be created, console
 * logging stays in place and the failure is reported to the Android log.
 */
package com.pelroria.capi.log;

import android.util.Log;

import com.pelroria.capi.Configuration;

import java.io.IOException;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

public class LoggingUtil {

    static final String LOG_PATTERN = "%d{yyyy-MM-dd HH:mm:ss,SSS} [%-5p][%c@%t] - %m%n";

    public static void initLoggers() {
        Logger rootLogger = Logger.getRootLogger();
        PatternLayout layout = new PatternLayout(LOG_PATTERN);

        rootLogger.addAppender(new ConsoleAppender(layout));
        rootLogger.setLevel(Configuration.ROOT_LOGGER_LEVEL);
        DailyRollingFileAppender fileAppender;

		String logFileDir = Configuration.FILE_LOG;

        // FILE_LOG is concatenated directly, so it must end with a path separator.
        String path = logFileDir + "wellsurvey.log";

        try {
            fileAppender = new DailyRollingFileAppender(layout, path, ".yyyy-MM-dd");

            rootLogger.addAppender(fileAppender);
            Log.i("LoggingUtil", "创建日志文件  " + path);
        } catch (IOException e) {
            Log.e("LoggingUtil", "无法创建日志文件wellsurvey.log", e);
        }
    }
}
