/*
 * Immutable pair of a base type and a length; only classes in this package can create instances,
 * as DataTypes does.
 */
package com.ibm.cognos.aurora.api.model.datatype;

/**
 * A column's data type: its base type and, for strings, its length.
 */
public final class DataType {
	private final BaseDataType mBaseType;
	private final int mLength;

	DataType(BaseDataType baseType, int length) {
		mBaseType = baseType;
		mLength = length;
	}

	public BaseDataType getBaseType() {
		return mBaseType;
	}

	public int getLength() {
		return mLength;
	}
}
