/*
 * Static factory for the decorations the parsers report. Each one is a record of a kind name and a
 * value, so two decorations are equal exactly when both match. This lets sets and list comparisons
 * treat separately created instances as the same decoration.
 */
package com.ibm.cognos.aurora.api.model.value.decor;

import com.ibm.icu.util.Currency;

/**
 * Creates the value decorations the parsers report.
 */
public final class ValueDecorations {

	private ValueDecorations() {
	}

	/**
	 * Digits grouped with the given separator, as in "1,234".
	 */
	public static IValueDecoration getThousandsSeparatorDecoration(char separator) {
		return new Decoration("THOUSANDS_SEPARATOR", separator);
	}

	/**
	 * A value written with the given percent sign.
	 */
	public static IValueDecoration getPercentDecoration(char percent) {
		return new Decoration("PERCENT", percent);
	}

	/**
	 * A value written in the given currency.
	 */
	public static IValueDecoration getCurrencyDecoration(Currency currency) {
		return new Decoration("CURRENCY", currency);
	}

	/**
	 * Equal to another decoration of the same kind and value.
	 */
	private record Decoration(String kind, Object value) implements IValueDecoration {
		@Override
		public String toString() {
			// Prints, for example, THOUSANDS_SEPARATOR(,).
			return kind + "(" + value + ")";
		}
	}
}
