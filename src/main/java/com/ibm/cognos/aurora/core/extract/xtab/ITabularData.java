/*
 * Row-by-row source of cell texts, read forward with nextRow until it returns null; dispose
 * releases it, and IStructuredData adds rewinding.
 */
package com.ibm.cognos.aurora.core.extract.xtab;

/**
 * A source of rows of cell texts.
 */
public interface ITabularData
{
	/**
	 * Returns the next row, or null after the last one.
	 */
	String[] nextRow() throws Exception;

	boolean isEmpty();

	/**
	 * Lets go of the source.
	 */
	void dispose();

	/**
	 * Returns the ID of the source the rows come from.
	 */
	String getCurrentDatasourceID();
}
