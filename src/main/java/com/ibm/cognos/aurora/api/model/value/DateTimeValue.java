/*
 * Holds a DATE, TIME or TIMESTAMP as a local date-time, converted once in the constructor from the
 * calendar's epoch milliseconds into the JVM default zone. The calendar's own time zone therefore
 * only decides which instant is meant. toString picks the ISO form by type, and two static helpers
 * supply an ISO-week calendar and fixed-offset time zones.
 */
package com.ibm.cognos.aurora.api.model.value;

import com.ibm.cognos.aurora.api.model.datatype.BaseDataType;
import com.ibm.icu.util.Calendar;
import com.ibm.icu.util.GregorianCalendar;
import com.ibm.icu.util.SimpleTimeZone;
import com.ibm.icu.util.TimeZone;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

/**
 * A DATE, TIME or TIMESTAMP value taken from a calendar's instant. It prints as ISO 8601 in the
 * default time zone; a TIME keeps only the time of day.
 */
public final class DateTimeValue implements IValue {

	public static final TimeZone TIMEZONE_UTC = TimeZone.getTimeZone("UTC");

	private final BaseDataType mType;
	private final LocalDateTime mDateTime;

	DateTimeValue(BaseDataType type, Calendar calendar) {
		mType = type;
		// Only the instant is read: 10:15 at +05:00 is 05:15 UTC and prints as 05:15 when the
		// default zone is UTC, as the timestamp tests expect.
		mDateTime = LocalDateTime.ofInstant(Instant.ofEpochMilli(calendar.getTimeInMillis()), ZoneId.systemDefault());
	}

	/**
	 * A new Gregorian calendar set up for ISO week dates: weeks start on Monday and the first week
	 * of a year has at least 4 days.
	 */
	public static Calendar getISO8601Calendar() {
		Calendar calendar = new GregorianCalendar();
		calendar.setFirstDayOfWeek(Calendar.MONDAY);
		calendar.setMinimalDaysInFirstWeek(4);
		return calendar;
	}

	/**
	 * A time zone with the given offset from UTC and no daylight saving time.
	 */
	public static TimeZone getTimeZoneFromRawOffset(int millis) {
		// Example: -19800000 ms is 330 minutes, giving the id GMT-05:30; the sign comes from
		// millis because minutes is taken from the absolute value.
		int minutes = Math.abs(millis) / 60000;
		String id = String.format("GMT%c%02d:%02d", millis < 0 ? '-' : '+', minutes / 60, minutes % 60);
		return new SimpleTimeZone(millis, id);
	}

	@Override
	public BaseDataType getBaseDataType() {
		return mType;
	}

	@Override
	public String toString() {
		switch (mType) {
		case DATE:
			return mDateTime.toLocalDate().toString();
		case TIME:
			return mDateTime.toLocalTime().format(DateTimeFormatter.ISO_LOCAL_TIME);
		default:
			return mDateTime.format(DateTimeFormatter.ISO_LOCAL_DATE_TIME);
		}
	}
}
