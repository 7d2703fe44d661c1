/*
 * Base for the date and time parsers: it turns ISO 8601 text and locale-formatted text into date,
 * time and timestamp values stored in a ParseResult. A subclass builds its own formats and, in its
 * three-argument parse, calls the protected helpers in its chosen order until one returns true;
 * the two-argument parse forwards with no excluded types. Every helper clears and refills one of
 * two calendars, mISO8601Calendar for the fixed ISO patterns and mLocalizedCalendar for locale
 * patterns, then hands it to parseFormat. parseFormat accepts a text only when the text is
 * consumed whole and the calendar fields are valid. Because the calendars carry state between
 * steps, calls on one instance must not overlap.
 */
package com.ibm.cognos.aurora.core.extract.parser;

import com.ibm.cognos.aurora.api.model.value.DateTimeValue;
import com.ibm.cognos.aurora.api.model.value.ValueFactory;
import com.ibm.icu.text.DateFormat;
import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.icu.util.Calendar;
import com.ibm.icu.util.TimeZone;
import com.ibm.icu.util.ULocale;

import java.text.ParsePosition;
import java.util.Locale;

public abstract class DateTimeParser implements ITextParser {

    /**
     * Calendar filled by every ISO helper; the timestamp path relies on it keeping the date fields
     * from the date step while the time step fills in hour, minute and second.
     */
    protected final Calendar mISO8601Calendar;
    protected final DateFormat mISO8601_YYYY_MM;
    protected final DateFormat mISO8601_YYYYMMDD;
    protected final DateFormat mISO8601_YYYY_MM_DD;
    protected final DateFormat mISO8601_YYYY_DDD;
    protected final DateFormat mISO8601_YYYYDDD;
    protected final DateFormat mISO8601_YYYY_Www;
    protected final DateFormat mISO8601_YYYYWww;
    protected final DateFormat mISO8601_YYYY_Www_D;
    protected final DateFormat mISO8601_YYYYWwwD;
    protected final DateFormat mISO8601_HH_mm;
    protected final DateFormat mISO8601_HH_mm_ss;
    protected final DateFormat mISO8601_HH_mm_Extended;
    protected final DateFormat mISO8601_HH_mm_ss_Extended;
    protected final Calendar mLocalizedCalendar;
    
    public DateTimeParser(ULocale locale) {
        mISO8601Calendar = DateTimeValue.getISO8601Calendar();
        // Non-lenient, so out-of-range field values make parseFormat fail instead of rolling over
        // into the next unit.
        mISO8601Calendar.setLenient(false);
                
        // date formatters
        mISO8601_YYYY_MM = new SimpleDateFormat("yyyy-MM", Locale.US);
        // Each ISO formatter is bound to mISO8601Calendar and built with Locale.US, so these fixed
        // patterns do not vary with the parser's locale.
        mISO8601_YYYY_MM.setCalendar(mISO8601Calendar);
        mISO8601_YYYYMMDD = new SimpleDateFormat("yyyyMMdd", Locale.US);
        mISO8601_YYYYMMDD.setCalendar(mISO8601Calendar);
        mISO8601_YYYY_MM_DD = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        mISO8601_YYYY_MM_DD.setCalendar(mISO8601Calendar);
        mISO8601_YYYY_DDD = new SimpleDateFormat("yyyy-DDD", Locale.US);
        mISO8601_YYYY_DDD.setCalendar(mISO8601Calendar);
        mISO8601_YYYYDDD = new SimpleDateFormat("yyyyDDD", Locale.US);
        mISO8601_YYYYDDD.setCalendar(mISO8601Calendar);
        // Capital YYYY is the week-based year and ww the week of that year, so text such as
        // 2021-W05 names a week rather than a month; how weeks are counted comes from the calendar
        // bound to the formatter.
        mISO8601_YYYY_Www = new SimpleDateFormat("YYYY-'W'ww", Locale.US);
        mISO8601_YYYY_Www.setCalendar(mISO8601Calendar);
        mISO8601_YYYYWww = new SimpleDateFormat("YYYY'W'ww", Locale.US);
        mISO8601_YYYYWww.setCalendar(mISO8601Calendar);
        // The trailing e is the local day-of-week number read after the week, as in 2021-W05-3.
        mISO8601_YYYY_Www_D = new SimpleDateFormat("YYYY-'W'ww-e", Locale.US);
        mISO8601_YYYY_Www_D.setCalendar(mISO8601Calendar);
        mISO8601_YYYYWwwD = new SimpleDateFormat("YYYY'W'wwe", Locale.US);
        mISO8601_YYYYWwwD.setCalendar(mISO8601Calendar);
        
        // time formatters 
        mISO8601_HH_mm = new SimpleDateFormat("HHmm", Locale.US);
        // Basic time formats without separators, e.g. 1030 or 103000; the Extended ones below
        // expect colons, e.g. 10:30:00.
        mISO8601_HH_mm.setCalendar(mISO8601Calendar);
        mISO8601_HH_mm_ss = new SimpleDateFormat("HHmmss", Locale.US);
        mISO8601_HH_mm_ss.setCalendar(mISO8601Calendar);
        mISO8601_HH_mm_Extended = new SimpleDateFormat("HH:mm", Locale.US);
        mISO8601_HH_mm_Extended.setCalendar(mISO8601Calendar);
        mISO8601_HH_mm_ss_Extended = new SimpleDateFormat("HH:mm:ss", Locale.US);
        mISO8601_HH_mm_ss_Extended.setCalendar(mISO8601Calendar);
        
        // Calendar for the localized helpers and for the formats that subclasses build with the
        // given locale; it is also non-lenient, so impossible values fail to parse.
        mLocalizedCalendar = Calendar.getInstance(locale);
        mLocalizedCalendar.setLenient(false);
    }
    
    @Override
    public final void parse(String text, ParseResult result) {
        // Null means no data type is excluded.
        this.parse(text, null, result);
    } 

    /**
     * Splits the trimmed text at its first T, parses the left part with the caller's dateFormat
     * and the right part with each basic and extended ISO time format, and stores a timestamp on
     * the first full match. For 2021-03-04T10:30:00Z the date part is 2021-03-04 and the time part
     * is 10:30:00Z, which only HH:mm:ss accepts, through the Z branch of parseISO8601Time. The
     * result is set only on success.
     */
    protected final boolean parseISO8601Timestamp(DateFormat dateFormat, String text, ParsePosition pp, ParseResult result) {
        text = text.trim();
        int tpos = text.indexOf('T');
        if (tpos == -1) {
            return false;
        }
        String dateStr = text.substring(0, tpos);
        String timeStr = text.substring(tpos+1);
        
        // Clearing every field keeps values from an earlier call out of this one; the time step
        // later clears only time fields, so the date parsed here survives.
        mISO8601Calendar.clear();
        mISO8601Calendar.setTimeZone(TimeZone.getDefault());
        
        if (!parseFormat(mISO8601Calendar, dateFormat, dateStr, pp)) {
            return false;
        }
        
        // A null result keeps parseISO8601Time from storing a bare time; the combined timestamp is
        // stored here instead.
        if (parseISO8601Time(mISO8601_HH_mm, timeStr, pp, null)) {
            result.setValue(ValueFactory.createTimestamp(mISO8601Calendar));
            return true;
        }
        
        if (parseISO8601Time(mISO8601_HH_mm_Extended, timeStr, pp, null)) {
            result.setValue(ValueFactory.createTimestamp(mISO8601Calendar));
            return true;
        } 
        
        if (parseISO8601Time(mISO8601_HH_mm_ss, timeStr, pp, null)) {
            result.setValue(ValueFactory.createTimestamp(mISO8601Calendar));
            return true;
        } 
        
        if (parseISO8601Time(mISO8601_HH_mm_ss_Extended, timeStr, pp, null)) {
            result.setValue(ValueFactory.createTimestamp(mISO8601Calendar));
            return true;
        } 
        
        return false;
    }
    

    /**
     * Parses a time in ISO8601 format and sets the result to the parsed value if result is not null
     */
    protected final boolean parseISO8601Time(DateFormat format, String text, ParsePosition pp, ParseResult result) {
        // Only time-related fields are cleared, so when called from parseISO8601Timestamp the
        // year, month and day already parsed stay set.
        mISO8601Calendar.clear(Calendar.HOUR_OF_DAY);
        mISO8601Calendar.clear(Calendar.MINUTE);
        mISO8601Calendar.clear(Calendar.SECOND);
        mISO8601Calendar.clear(Calendar.MILLISECOND);
        mISO8601Calendar.clear(Calendar.AM_PM);
        mISO8601Calendar.clear(Calendar.DST_OFFSET);
        mISO8601Calendar.setTimeZone(TimeZone.getDefault());
        
        // extract zone information 
        int tzPos = text.indexOf('Z');
        // A Z suffix, as in 10:30Z, selects DateTimeValue.TIMEZONE_UTC, and only the text before
        // the Z is parsed.
        if (-1 != tzPos) {
            // time zone is specified, apply and remove it from the time 
            mISO8601Calendar.setTimeZone(DateTimeValue.TIMEZONE_UTC);
            if (parseFormat(mISO8601Calendar, format, text.substring(0, tzPos), pp)) {
                if (null != result){
                    result.setValue(ValueFactory.createTime(mISO8601Calendar));
                }
                return true;
            }
        }
        
        // The offset after + is parsed into milliseconds: for 10:30+05:00, 05:00 gives 18000000,
        // and 10:30 is read in that zone. If the offset fails to parse, this branch is skipped.
        tzPos = text.indexOf('+');
        if (-1 != tzPos) {
            // time zone is specified, apply and remove it from the time 
            int rawOffset = this.parseISO8601TimeZoneOffset(text.substring(tzPos+1));
            if (Integer.MIN_VALUE != rawOffset) {
                mISO8601Calendar.setTimeZone(DateTimeValue.getTimeZoneFromRawOffset(rawOffset));
                if (parseFormat(mISO8601Calendar, format, text.substring(0, tzPos), pp)) {
                    if (null != result){
                        result.setValue(ValueFactory.createTime(mISO8601Calendar));
                    }
                    return true;
                }
            }
        }

        // A - offset is negated before the zone is built, so 10:30-05:00 uses -18000000.
        tzPos = text.indexOf('-');
        if (-1 != tzPos) {
            // time zone is specified, apply and remove it from the time
            int timeZoneOffset = parseISO8601TimeZoneOffset(text.substring(tzPos + 1));
            if (Integer.MIN_VALUE != timeZoneOffset) {
                mISO8601Calendar.setTimeZone(DateTimeValue.getTimeZoneFromRawOffset(-timeZoneOffset));
                if (parseFormat(mISO8601Calendar, format, text.substring(0, tzPos), pp)) {
                    if (null != result) {
                        result.setValue(ValueFactory.createTime(mISO8601Calendar));
                    }
                    return true;
                }
            }
        }
        
        // No offset matched, so the whole text is parsed in whatever zone the calendar currently
        // holds.
        if (parseFormat(mISO8601Calendar, format, text, pp)){
            if (null != result){
                result.setValue(ValueFactory.createTime(mISO8601Calendar));
            }
            return true;
        }
        
        return false;
    }
    
    /**
     * Parses a time zone offset in ISO8601 format. If the  
     * time zone spec can't be parsed, the method will return Integer.MIN_VALUE  
     *   
     * @param text e.g. "05:00" or "0500"
     * @return the time zone offset in millis
     */
    protected final int parseISO8601TimeZoneOffset(String text) {
        // A clone is parsed instead of mISO8601Calendar because callers are partway through
        // filling that calendar and this parse clears all fields.
        Calendar tempCal = (Calendar) mISO8601Calendar.clone();
        tempCal.setTimeZone(DateTimeValue.TIMEZONE_UTC);
        tempCal.setLenient(false);
        ParsePosition pp = new ParsePosition(0);
        
        tempCal.clear();
        // With the clone cleared to the epoch date in the UTC zone, the parsed time's millis equal
        // the offset: 05:00 gives 5 x 3600000 = 18000000. The cast cannot overflow, since HH:mm is
        // at most 23:59, i.e. 86340000.
        if (parseFormat(tempCal, mISO8601_HH_mm_Extended, text, pp)) {
            return (int) tempCal.getTimeInMillis();
        }
        
        tempCal.clear();
        if (parseFormat(tempCal, mISO8601_HH_mm, text, pp)) {
            return (int) tempCal.getTimeInMillis();
        }
        
        // Integer.MIN_VALUE is the failure marker that the callers check; no parsed offset can
        // reach it.
        return Integer.MIN_VALUE;
    }

    /**
     * Parses a date in ISO8601 format and sets the result to the parsed value if result is not null
     */
    protected final boolean parseISO8601Date(DateFormat format, String text, ParsePosition pp, ParseResult result) {
        // Clearing every field means a bare date carries no time left from an earlier call.
        mISO8601Calendar.clear();
        mISO8601Calendar.setTimeZone(TimeZone.getDefault());
        
        if (parseFormat(mISO8601Calendar, format, text, pp)) {
            if (null != result){
                result.setValue(ValueFactory.createDate(mISO8601Calendar));
            }
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Parses a date in a given locale format and sets the result to the parsed value if result is not null
     */    
    protected final boolean parseLocalizedDate(DateFormat format, String text, ParsePosition pp, ParseResult result) {
        // Same steps as parseISO8601Date, but on mLocalizedCalendar, for formats built with the
        // parser's locale.
        mLocalizedCalendar.clear();
        mLocalizedCalendar.setTimeZone(TimeZone.getDefault());
        
        if (parseFormat(mLocalizedCalendar, format, text, pp)) {
            if (null != result){
                result.setValue(ValueFactory.createDate(mLocalizedCalendar));
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Parses a time in a given locale format and sets the result to the parsed value if result is not null
     */    
    protected final boolean parseLocalizedTime(DateFormat format, String text, ParsePosition pp, ParseResult result) {
        mLocalizedCalendar.clear();
        mLocalizedCalendar.setTimeZone(TimeZone.getDefault());
        
        if (parseFormat(mLocalizedCalendar, format, text, pp)) {
            if (null != result){
                result.setValue(ValueFactory.createTime(mLocalizedCalendar));
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Parses a whole timestamp with one localized format, unlike parseISO8601Timestamp, which
     * splits date and time at T; the result is set only on success and only when it is non-null.
     */
    protected final boolean parseLocalizedTimestamp(DateFormat timestampFormat, String text, ParsePosition pp, ParseResult result) {
        mLocalizedCalendar.clear();
        mLocalizedCalendar.setTimeZone(TimeZone.getDefault());
        
        if (parseFormat(mLocalizedCalendar, timestampFormat, text, pp)) {
            if (null != result){
                result.setValue(ValueFactory.createTimestamp(mLocalizedCalendar));
            }
            return true;
        } else {
            return false;
        }
    }


    /**
     * Shared acceptance test for all helpers: it returns true only when the format consumes the
     * whole text and the filled calendar can compute a time.
     */
    protected static final boolean parseFormat(Calendar calendar, DateFormat format, String text, ParsePosition pp) {
        // Empty text is rejected before parsing, so pp is not reset in that case.
        if (text.length() == 0) {
            return false;
        }
     
        // pp is reused across calls, so its index must start at 0 each time.
        pp.setIndex(0);
        format.parse(text, calendar, pp);
        // Partial matches fail: HH:mm reading 10:30:15 stops at index 5 of 8.
        if (text.length() == pp.getIndex()) {
            try {
                // Computing the time makes the non-lenient calendar validate its fields, so an
                // invalid field combination throws here and counts as a failed parse.
                calendar.getTimeInMillis();
                return true;
            } catch(IllegalArgumentException ex) {
                // date is not valid
                return false;
            }
        } else {
            return false;
        }
    }
}
