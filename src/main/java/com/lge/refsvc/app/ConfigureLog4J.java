/*
 * Points the "Debug" log4j logger at refsvc.log under the general log folder, creating the folder
 * first and writing one "date [level] message" line per event. The file rolls at 1 MB and keeps
 * five backups. Existing appenders are removed first so that repeated calls do not write each line
 * twice.
 */
package com.lge.refsvc.app;

import android.content.Context;

import java.io.File;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;
import org.apache.log4j.spi.Filter;
import org.apache.log4j.spi.LoggingEvent;

public class ConfigureLog4J {
	
	/**
	 * Writes the "Debug" logger to a file under AppConfig.SAVE_PATH_GEN_LOG. Nothing is written
	 * while AppConfig.DEBUG_LOG_ENABLE is false.
	 */
	public static void configure(Context context){
		try {
			new File(AppConfig.SAVE_PATH_GEN_LOG).mkdirs();
			RollingFileAppender appender = new RollingFileAppender(new PatternLayout("%d [%-5p] %m%n"),
					AppConfig.SAVE_PATH_GEN_LOG + File.separator + "refsvc.log");
			appender.setMaxFileSize("1MB");
			appender.setMaxBackupIndex(5);
			appender.addFilter(new Filter() {
				@Override
				public int decide(LoggingEvent event) {
					// The flag is checked for each event, so changing it later takes effect
					// without reconfiguring.
					return AppConfig.DEBUG_LOG_ENABLE ? NEUTRAL : DENY;
				}
			});
			Logger logger = Logger.getLogger("Debug");
			logger.removeAllAppenders();
			logger.addAppender(appender);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
