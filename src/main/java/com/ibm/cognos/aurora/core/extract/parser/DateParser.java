/*
 * Parses date text, first trying ISO 8601 patterns inherited from DateTimeParser that are chosen
 * by the text's length, then seven localized and fixed formats that share the parser's calendar. A
 * format that succeeds swaps one slot earlier in the array. Formats that keep matching a column's
 * data are therefore tried sooner on later calls, which makes the array order state shared across
 * calls.
 */
package com.ibm.cognos.aurora.core.extract.parser;

import com.ibm.cognos.aurora.api.model.datatype.BaseDataType;
import com.ibm.icu.text.DateFormat;
import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.icu.util.ULocale;

import java.text.ParsePosition;
import java.util.EnumSet;

public class DateParser extends DateTimeParser {
	
	/**
	 * The order of this array changes as parses succeed, so the index layout listed below holds
	 * only at construction.
	 */
	private final DateFormat[] mLocalizedFormats = new DateFormat[7];

	public DateParser(ULocale locale) {
		super(locale);

		// 0 - localized short (11/19/14)
		// 1 - localized medium (Nov 19, 2014)
		// 2 - localized long (November 19, 2014)
		// 3 - localized full

		mLocalizedFormats[0] = DateFormat.getDateInstance(mLocalizedCalendar, DateFormat.SHORT, locale);
		mLocalizedFormats[1] = DateFormat.getDateInstance(mLocalizedCalendar, DateFormat.MEDIUM, locale);
		mLocalizedFormats[2] = DateFormat.getDateInstance(mLocalizedCalendar, DateFormat.LONG, locale);
		mLocalizedFormats[3] = DateFormat.getDateInstance(mLocalizedCalendar, DateFormat.FULL, locale);

		// 4 - custom short hyphens (19-11-14)
		// 5 - custom medium hyphens (19-Nov-14)
		// 6 - custom short slashes (19/11/14)

		mLocalizedFormats[4] = new SimpleDateFormat("dd-MM-yy", locale);
		mLocalizedFormats[4].setCalendar(mLocalizedCalendar);
		mLocalizedFormats[5] = new SimpleDateFormat("dd-MMM-yy", locale);
		mLocalizedFormats[5].setCalendar(mLocalizedCalendar);
		mLocalizedFormats[6] = new SimpleDateFormat("dd/MM/yy", locale);
		mLocalizedFormats[6].setCalendar(mLocalizedCalendar);
	}

	@Override
	public void parse(String text, EnumSet<BaseDataType> tabooTypes, ParseResult result) {
		result.setValue(null);
		result.getDecorations().clear();
		
		if (null == text || text.length() == 0)
			return;
		if (null != tabooTypes && tabooTypes.contains(BaseDataType.DATE))
			return;
		text = text.trim();
		ParsePosition pp = new ParsePosition(0);
		
		// Only lengths 7, 8 and 10 try ISO patterns; text of any other length goes straight to the
		// localized formats.
		if (text.length() == 7) {
			// YYYY_MM
			// YYYYWww
			if (parseISO8601Date(mISO8601_YYYY_MM, text, pp, result))
				return;
			if (parseISO8601Date(mISO8601_YYYYWww, text, pp, result))
				return;
		}
		else if (text.length() == 8) {
			// 2008-186
			if (parseISO8601Date(mISO8601_YYYY_DDD, text, pp, result))
				return;
			// 2008-W23
			if (parseISO8601Date(mISO8601_YYYY_Www, text, pp, result))
				return;
			// 2008W234
			if (parseISO8601Date(mISO8601_YYYYWwwD, text, pp, result))
				return;
		}		
		else if (text.length() == 10) {
			// 2008-07-04
			if (parseISO8601Date(mISO8601_YYYY_MM_DD, text, pp, result))
				return;
			// 2008-W23-4
			if (parseISO8601Date(mISO8601_YYYY_Www_D, text, pp, result))
				return;
		}
		
		for (int i = 0; i < mLocalizedFormats.length; ++i) {
			DateFormat format = mLocalizedFormats[i];
			if (parseLocalizedDate(format, text, pp, result)) {
				// move the successful format one place forward
				if (i > 0) {
					mLocalizedFormats[i] = mLocalizedFormats[i - 1];
					mLocalizedFormats[i - 1] = format;
				}
				return;
			}
		}
	}
}
