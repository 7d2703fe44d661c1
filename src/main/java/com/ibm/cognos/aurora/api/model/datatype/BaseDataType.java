/*
 * Enumerates the ten base types that values and dataset columns may carry.
 */
package com.ibm.cognos.aurora.api.model.datatype;

/**
 * The base data types a value or a column can have.
 */
public enum BaseDataType {
	STRING,
	BOOLEAN,
	INTEGER,
	LONG,
	FLOAT,
	DOUBLE,
	DECIMAL,
	DATE,
	TIME,
	TIMESTAMP
}
