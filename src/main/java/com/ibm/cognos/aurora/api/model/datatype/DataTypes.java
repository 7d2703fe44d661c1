/*
 * Static, non-instantiable factory whose only method builds STRING data types of a given length.
 */
package com.ibm.cognos.aurora.api.model.datatype;

/**
 * Creates the data types of dataset columns.
 */
public final class DataTypes {

	private DataTypes() {
	}

	/**
	 * Returns a STRING data type of the given length.
	 */
	public static DataType getStringType(int length) {
		return new DataType(BaseDataType.STRING, length);
	}
}
