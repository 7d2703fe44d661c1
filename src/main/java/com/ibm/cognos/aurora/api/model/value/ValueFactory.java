/*
 * Static factory that wraps raw Java values in IValue objects. Dates, times and timestamps go to
 * DateTimeValue; everything else goes to a private SimpleValue holding the object and a base type.
 * That type is chosen by the method called or, for create(Number), by the number's class.
 */
package com.ibm.cognos.aurora.api.model.value;

import com.ibm.cognos.aurora.api.model.datatype.BaseDataType;
import com.ibm.icu.util.Calendar;

import java.math.BigDecimal;

/**
 * Creates typed values.
 */
public final class ValueFactory {

	private ValueFactory() {
	}

	public static IValue createBoolean(boolean value) {
		return new SimpleValue(BaseDataType.BOOLEAN, value);
	}

	/**
	 * The type follows the number's class: Integer, Long, Float and Double keep their own type, any
	 * other number (a BigDecimal or a BigInteger) is a DECIMAL.
	 */
	public static IValue create(Number value) {
		// DECIMAL is the starting value so any other Number class falls through the chain
		// unchanged; a Short or a Byte also ends up DECIMAL.
		BaseDataType type = BaseDataType.DECIMAL;
		if (value instanceof Integer)
			type = BaseDataType.INTEGER;
		else if (value instanceof Long)
			type = BaseDataType.LONG;
		else if (value instanceof Float)
			type = BaseDataType.FLOAT;
		else if (value instanceof Double)
			type = BaseDataType.DOUBLE;
		return new SimpleValue(type, value);
	}

	public static IValue createDecimal(BigDecimal value) {
		return new SimpleValue(BaseDataType.DECIMAL, value);
	}

	public static IValue createDate(Calendar calendar) {
		return new DateTimeValue(BaseDataType.DATE, calendar);
	}

	public static IValue createTime(Calendar calendar) {
		return new DateTimeValue(BaseDataType.TIME, calendar);
	}

	public static IValue createTimestamp(Calendar calendar) {
		return new DateTimeValue(BaseDataType.TIMESTAMP, calendar);
	}

	public static IValue createString(String value) {
		return new SimpleValue(BaseDataType.STRING, value);
	}

	/**
	 * A value whose text is that of the object it holds.
	 */
	private static final class SimpleValue implements IValue {
		private final BaseDataType mType;
		private final Object mValue;

		SimpleValue(BaseDataType type, Object value) {
			mType = type;
			mValue = value;
		}

		@Override
		public BaseDataType getBaseDataType() {
			return mType;
		}

		@Override
		public String toString() {
			// String.valueOf prints "null" for a null held value rather than throwing.
			return String.valueOf(mValue);
		}
	}
}
