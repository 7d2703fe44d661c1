/*
 * Static factory wrapping java.util.logging loggers in ILogger; each call creates a new wrapper
 * around the JDK logger of that name.
 */
package com.ibm.cognos.aurora.core.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Hands out loggers that write to java.util.logging.
 */
public final class LoggerManager {

	private LoggerManager() {
	}

	public static ILogger getLogger(String name) {
		return new JdkLogger(Logger.getLogger(name));
	}

	/**
	 * Errors are logged as SEVERE and warnings as WARNING, with the location as the source.
	 */
	private static final class JdkLogger implements ILogger {
		private final Logger mLogger;

		JdkLogger(Logger logger) {
			mLogger = logger;
		}

		@Override
		public void error(String message, String location) {
			// logp with a null method name records the location as the source class, so records
			// show where they were logged rather than this wrapper.
			mLogger.logp(Level.SEVERE, location, null, message);
		}

		@Override
		public void warn(String message, String location) {
			mLogger.logp(Level.WARNING, location, null, message);
		}

		@Override
		public boolean isWarnEnabled() {
			return mLogger.isLoggable(Level.WARNING);
		}
	}
}
