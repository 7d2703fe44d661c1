package com.ibm.cognos.aurora.core.extract.parser;

import com.ibm.cognos.aurora.api.model.datatype.BaseDataType;
import com.ibm.icu.text.DateFormat;
import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.icu.util.ULocale;

import java.text.ParsePosition;
import java.util.EnumSet;

/**
 * Parses a text value and determines if it could be a valid TIMESTAMP datatype.
 */
public class TimestampParser extends DateTimeParser
{
	// Pre-defined set of localized timestamp formats. 
	private final DateFormat[] mLocalizedFormats;
	
	/**
	 * Prepares a set of pre-defined timestamp formats for the specified locale.
	 * 
	 * @param locale The locale to use when building timestamp formats.
	 */
	public TimestampParser(ULocale locale)
	{
		super(locale);
		
		// Initialize an array of basic date/time formatters. These formats are standard
		// formats for the specified locale.
		// 'parse' will change the parse order based on which formats
		// are more successful.
		
		mLocalizedFormats = new DateFormat[31];
		// Entries 0-8 cover every date style paired with every time style (SHORT, MEDIUM, LONG)
		// for the locale, and all of them share mLocalizedCalendar.
		mLocalizedFormats[0] = DateFormat.getDateTimeInstance(mLocalizedCalendar, DateFormat.SHORT, DateFormat.SHORT, locale);
		mLocalizedFormats[1] = DateFormat.getDateTimeInstance(mLocalizedCalendar, DateFormat.SHORT, DateFormat.MEDIUM, locale);
		mLocalizedFormats[2] = DateFormat.getDateTimeInstance(mLocalizedCalendar, DateFormat.SHORT, DateFormat.LONG, locale);
		mLocalizedFormats[3] = DateFormat.getDateTimeInstance(mLocalizedCalendar, DateFormat.MEDIUM, DateFormat.SHORT, locale);
		mLocalizedFormats[4] = DateFormat.getDateTimeInstance(mLocalizedCalendar, DateFormat.MEDIUM, DateFormat.MEDIUM, locale);
		mLocalizedFormats[5] = DateFormat.getDateTimeInstance(mLocalizedCalendar, DateFormat.MEDIUM, DateFormat.LONG, locale);
		mLocalizedFormats[6] = DateFormat.getDateTimeInstance(mLocalizedCalendar, DateFormat.LONG, DateFormat.SHORT, locale);
		mLocalizedFormats[7] = DateFormat.getDateTimeInstance(mLocalizedCalendar, DateFormat.LONG, DateFormat.MEDIUM, locale);
		mLocalizedFormats[8] = DateFormat.getDateTimeInstance(mLocalizedCalendar, DateFormat.LONG, DateFormat.LONG, locale);
		// The fixed patterns get the shared calendar explicitly, so they interpret fields the same
		// way as the localized formats. The array size of 31 must match the highest index used,
		// 30.
		mLocalizedFormats[9] = new SimpleDateFormat("dd-MM-yy HH:mm", locale);
		mLocalizedFormats[9].setCalendar(mLocalizedCalendar);
		mLocalizedFormats[10] = new SimpleDateFormat("dd-MM-yy HH:mm z", locale);
		mLocalizedFormats[10].setCalendar(mLocalizedCalendar);
		mLocalizedFormats[11] = new SimpleDateFormat("dd-MM-yy HH:mm:ss", locale);
		mLocalizedFormats[11].setCalendar(mLocalizedCalendar);
		mLocalizedFormats[12] = new SimpleDateFormat("dd-MM-yy HH:mm:ss.SS", locale);
		mLocalizedFormats[12].setCalendar(mLocalizedCalendar);
		mLocalizedFormats[13] = new SimpleDateFormat("dd-MM-yy HH:mm:ss z", locale);
		mLocalizedFormats[13].setCalendar(mLocalizedCalendar);
		mLocalizedFormats[14] = new SimpleDateFormat("dd-MM-yy HH:mm:ss.SS z", locale);
		mLocalizedFormats[14].setCalendar(mLocalizedCalendar);
		mLocalizedFormats[15] = new SimpleDateFormat("dd-MMM-yy HH:mm", locale);
		mLocalizedFormats[15].setCalendar(mLocalizedCalendar);
		mLocalizedFormats[16] = new SimpleDateFormat("dd-MMM-yy HH:mm z", locale);
		mLocalizedFormats[16].setCalendar(mLocalizedCalendar);
		mLocalizedFormats[17] = new SimpleDateFormat("dd-MMM-yy HH:mm:ss", locale);
		mLocalizedFormats[17].setCalendar(mLocalizedCalendar);
		mLocalizedFormats[18] = new SimpleDateFormat("dd-MMM-yy HH:mm:ss.SS", locale);
		mLocalizedFormats[18].setCalendar(mLocalizedCalendar);
		mLocalizedFormats[19] = new SimpleDateFormat("dd-MMM-yy HH:mm:ss z", locale);
		mLocalizedFormats[19].setCalendar(mLocalizedCalendar);
		mLocalizedFormats[20] = new SimpleDateFormat("dd-MMM-yy HH:mm:ss.SS z", locale);
		mLocalizedFormats[20].setCalendar(mLocalizedCalendar);
		mLocalizedFormats[21] = new SimpleDateFormat("dd/MM/yy HH:mm", locale);
		mLocalizedFormats[21].setCalendar(mLocalizedCalendar);
		mLocalizedFormats[22] = new SimpleDateFormat("dd/MM/yy HH:mm z", locale);
		mLocalizedFormats[22].setCalendar(mLocalizedCalendar);
		mLocalizedFormats[23] = new SimpleDateFormat("dd/MM/yy HH:mm:ss", locale);
		mLocalizedFormats[23].setCalendar(mLocalizedCalendar);
		mLocalizedFormats[24] = new SimpleDateFormat("dd/MM/yy HH:mm:ss.SS", locale);
		mLocalizedFormats[24].setCalendar(mLocalizedCalendar);
		mLocalizedFormats[25] = new SimpleDateFormat("dd/MM/yy HH:mm:ss z", locale);
		mLocalizedFormats[25].setCalendar(mLocalizedCalendar);
		mLocalizedFormats[26] = new SimpleDateFormat("dd/MM/yy HH:mm:ss.SS z", locale);
		mLocalizedFormats[26].setCalendar(mLocalizedCalendar);
		mLocalizedFormats[27] = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", locale);
		mLocalizedFormats[27].setCalendar(mLocalizedCalendar);
		mLocalizedFormats[28] = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SS", locale);
		mLocalizedFormats[28].setCalendar(mLocalizedCalendar);
		mLocalizedFormats[29] = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z", locale);
		mLocalizedFormats[29].setCalendar(mLocalizedCalendar);
		mLocalizedFormats[30] = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SS z", locale);
		mLocalizedFormats[30].setCalendar(mLocalizedCalendar);
	}
	
	/**
	 * Parses the text and determines if the text is a TIMESTAMP valid data type.
	 */
	@Override
	public void parse(String text, EnumSet<BaseDataType> tabooTypes, ParseResult result)
	{
		// Clear the output objects.
		result.setValue(null);
		// The result is reset before any early return, so a rejected text always leaves a null
		// value, which callers read as no match.
		result.getDecorations().clear();
		
		// Ignore the text if it's null or empty - this would be NULL, not a TIMESTAMP.
		if (null == text || text.length() == 0)
			return;
		
		// Ignore this text if taboo types forbid this.
		if (null != tabooTypes && tabooTypes.contains(BaseDataType.TIMESTAMP))
			return;
		
		// Clean up the value.
		text = text.trim();
		
		// This one ParsePosition object is handed to every attempt below.
		ParsePosition pp = new ParsePosition(0);
		
		// In the basics, TIMESTAMP is ISO8601.
		// Try to parse non-localized strings.
		
		if (parseISO8601Timestamp(mISO8601_YYYY_MM_DD, text, pp, result))
			return;
			
		// Attempts run in a fixed order and the first success wins, so moving a pattern earlier
		// changes which one claims an ambiguous text.
		if (parseISO8601Timestamp(mISO8601_YYYY_MM, text, pp, result))
			return;
			
		if (parseISO8601Timestamp(mISO8601_YYYY_DDD, text, pp, result))
			return;
			
		if (parseISO8601Timestamp(mISO8601_YYYY_Www, text, pp, result))
			return;
			
		if (parseISO8601Timestamp(mISO8601_YYYY_Www_D, text, pp, result))
			return;
			
		if (parseISO8601Timestamp(mISO8601_YYYYWwwD, text, pp, result))
			return;
			
		if (parseISO8601Timestamp(mISO8601_YYYYWww, text, pp, result))
			return;
		
		// Check using an alternative ISO8601 format '20140321'.
		if (parseISO8601Timestamp(mISO8601_YYYYMMDD, text, pp, result))
			return;
		if (parseISO8601Timestamp(mISO8601_YYYYDDD, text, pp, result))
			return;
		
		// At this point we need to verify each timestamp against all of our formats.
		// To make this more efficient, formats that parse a timestamp are moved
		// one position towards the top of the list each time they succeed.
		// The formats 0-8 are the localized date/time formats identified by
		// the runtime locale.
		
		int formatIndex = 0;
		// After successful calls have swapped entries, indexes 0-8 no longer necessarily hold the
		// localized formats.
		for (formatIndex = 0; formatIndex < mLocalizedFormats.length; formatIndex++)
		{
			// Get a format to test.
			DateFormat format = mLocalizedFormats[formatIndex];
			
			if (parseLocalizedTimestamp(format, text, pp, result))
			{
				// A winner moves up only one slot per success. For example, a format at index 27
				// needs 27 wins to reach index 0. The order therefore depends on this instance's
				// earlier calls.
				if (formatIndex > 0)
				{
					// The current format has been successful, swap it with the previous
					// one so it's checked earlier the next time.
					mLocalizedFormats[formatIndex] = mLocalizedFormats[formatIndex - 1];
					mLocalizedFormats[formatIndex - 1] = format;
				}
				// If no format matches, the loop ends and the value stays null.
				return;
			}
		}
	}
}
