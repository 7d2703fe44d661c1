package com.ibm.cognos.aurora.core.extract.xtab;

/**
 * Tabular data that can be read again from its first row.
 */
public interface IStructuredData extends ITabularData
{
	/**
	 * Goes back to the first row.
	 */
	void resetRows();
}
