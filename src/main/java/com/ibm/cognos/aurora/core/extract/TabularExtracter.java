/*
 * Abstract base for extracters: a subclass reads its source into datasets created through the
 * given context, and close then releases the source. Each instance gets its own logger writing to
 * java.util.logging.
 */
package com.ibm.cognos.aurora.core.extract;

import com.ibm.cognos.aurora.core.logging.ILogger;
import com.ibm.cognos.aurora.core.logging.LoggerManager;

/**
 * Base of the extracters that read a source into the datasets of an extraction context.
 */
public abstract class TabularExtracter {

	protected final ILogger logger = LoggerManager.getLogger("ATHENA.core.aurora_core");

	/**
	 * Reads the source into datasets created through the context.
	 */
	public abstract void extractDatasets(ExtractionContext context);

	/**
	 * Releases the source.
	 */
	public abstract void close();
}
