/*
 * Recognises boolean text by comparing the trimmed, locale-lower-cased text with a few true and
 * false words, and leaves the result value null when nothing matches or BOOLEAN is taboo.
 */
package com.ibm.cognos.aurora.core.extract.parser;

import com.ibm.cognos.aurora.api.model.datatype.BaseDataType;
import com.ibm.cognos.aurora.api.model.value.ValueFactory;
import com.ibm.icu.util.ULocale;

import java.util.EnumSet;
import java.util.Locale;

public class BooleanParser implements ITextParser {
	private static final String[] TRUE_TOKENS = {
		"true", "yes"
	};

	private static final String[] FALSE_TOKENS = {
		"false", "no"
	};

	private final Locale mJDKLocale;

	public BooleanParser(ULocale locale) {
		mJDKLocale = locale.toLocale();
	}

	@Override
	public void parse(String text, ParseResult result) {
		parse(text, null, result);
	}

	@Override
	public void parse(String text, EnumSet<BaseDataType> tabooTypes, ParseResult result) {
		// The result is reset first, so any early return leaves no value and no decorations.
		result.setValue(null);
		result.getDecorations().clear();

		if (null == text || text.length() == 0)
			return;
		if (null != tabooTypes && tabooTypes.contains(BaseDataType.BOOLEAN))
			return;

		text = text.trim();
		// Lower-casing uses the configured locale. For example, " YES " becomes "yes" and yields
		// true.
		String lcaseText = text.toLowerCase(mJDKLocale);

		for (String tok : TRUE_TOKENS) {
			if (tok.equals(lcaseText)) {
				result.setValue(ValueFactory.createBoolean(true));
				return;
			}
		}

		for (String tok : FALSE_TOKENS) {
			if (tok.equals(lcaseText)) {
				result.setValue(ValueFactory.createBoolean(false));
				return;
			}
		}

		return;
	}
}
