/*
 * Recognizes a time of day by trying formats in a fixed sequence. ISO HH:mm:ss and HH:mm come
 * first, each with an optional Z, +hh:mm or -hh:mm zone. Next come the locale's time styles, then
 * three colon patterns with a zone name, fractional seconds or both. The first format that
 * consumes the whole text stores a time value; if none does, the result stays empty. The localized
 * formats move forward as they succeed, so their order follows the data parsed.
 */
package com.ibm.cognos.aurora.core.extract.parser;

import com.ibm.cognos.aurora.api.model.datatype.BaseDataType;
import com.ibm.icu.text.DateFormat;
import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.icu.util.ULocale;

import java.text.ParsePosition;
import java.util.EnumSet;

public class TimeParser extends DateTimeParser {
    /**
     * Tried in array order, which parse changes; the order starts as SHORT, MEDIUM, LONG.
     */
    private final DateFormat[] mLocalizedFormats = new DateFormat[3];
    private final DateFormat mColon_HH_mm_ss_TZ;
    private final DateFormat mColon_HH_mm_ss_SS;
    private final DateFormat mColon_HH_mm_ss_SS_TZ;

    public TimeParser(ULocale locale){
        super(locale);
        mLocalizedFormats[0] = DateFormat.getTimeInstance(mLocalizedCalendar, DateFormat.SHORT, locale);
        mLocalizedFormats[1] = DateFormat.getTimeInstance(mLocalizedCalendar, DateFormat.MEDIUM, locale);
        mLocalizedFormats[2] = DateFormat.getTimeInstance(mLocalizedCalendar, DateFormat.LONG, locale);
        mColon_HH_mm_ss_TZ = new SimpleDateFormat("HH:mm:ss z", locale); 
        mColon_HH_mm_ss_TZ.setCalendar(mLocalizedCalendar);
        mColon_HH_mm_ss_SS = new SimpleDateFormat("HH:mm:ss.SS", locale); 
        mColon_HH_mm_ss_SS.setCalendar(mLocalizedCalendar);
        mColon_HH_mm_ss_SS_TZ = new SimpleDateFormat("HH:mm:ss.SS z", locale);
        mColon_HH_mm_ss_SS_TZ.setCalendar(mLocalizedCalendar);
    }
    
    @Override
    public void parse(String text, EnumSet<BaseDataType> tabooTypes, ParseResult result) {
        result.setValue(null);
        result.getDecorations().clear();

        if (null == text || text.length() == 0) {
            return;
        }
        // Only TIME in the excluded set stops this parser.
        if (null != tabooTypes && tabooTypes.contains(BaseDataType.TIME)) {
            return;
        }
        text = text.trim();

        ParsePosition pp = new ParsePosition(0);
        if (this.parseISO8601Time(mISO8601_HH_mm_ss_Extended, text, pp, result)) {
            return;
        }
        if (this.parseISO8601Time(mISO8601_HH_mm_Extended, text, pp, result)) {
            return;
        }
        
        for (int i=0; i<mLocalizedFormats.length; i++) {
            DateFormat format = mLocalizedFormats[i];
            if (this.parseLocalizedTime(format, text, pp, result)) {
                // A match moves the format one slot forward: if LONG at index 2 matches twice in a
                // row, it ends up at index 0.
                if (i > 0) {
                    // swap the formats so that next time we parse this format is tested earlier  
                    mLocalizedFormats[i] = mLocalizedFormats[i-1];
                    mLocalizedFormats[i-1] = format;
                }
                return;
            }
        }
        
        // Patterns with a zone name or fractional seconds are tried only after every localized
        // style has failed.
        if (this.parseLocalizedTime(mColon_HH_mm_ss_TZ, text, pp, result)) {
            return;
        }
        if (this.parseLocalizedTime(mColon_HH_mm_ss_SS, text, pp, result)) {
            return;
        }
        if (this.parseLocalizedTime(mColon_HH_mm_ss_SS_TZ, text, pp, result)) {
            return;
        }
    }

}
