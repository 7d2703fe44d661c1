/*
 * Minimal logging contract with error and warning levels, each message tagged with a caller
 * location.
 */
package com.ibm.cognos.aurora.core.logging;

/**
 * A logger; each message names the location it comes from, such as "Class::method()".
 */
public interface ILogger {

	void error(String message, String location);

	void warn(String message, String location);

	boolean isWarnEnabled();
}
