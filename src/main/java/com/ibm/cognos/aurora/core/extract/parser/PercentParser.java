/*
 * Recognizes percentages written in the parser's locale using a strict ICU percent format, and
 * attaches a percent decoration plus, when present, a thousands-separator decoration. Input is
 * normalized by trimming it and dropping one leading plus sign. It is then parsed repeatedly,
 * repairing a failure only when it lies at a space before the percent sign, until the whole text
 * is consumed or no repair applies. A static set of the percent symbols of all ICU locales backs
 * getAllPercentSymbols and findPercentSymbol, which work without an instance.
 */
package com.ibm.cognos.aurora.core.extract.parser;

import com.ibm.cognos.aurora.api.model.datatype.BaseDataType;
import com.ibm.cognos.aurora.api.model.value.ValueFactory;
import com.ibm.cognos.aurora.api.model.value.decor.ValueDecorations;
import com.ibm.icu.text.DecimalFormat;
import com.ibm.icu.text.DecimalFormatSymbols;
import com.ibm.icu.text.NumberFormat;
import com.ibm.icu.util.ULocale;

import java.text.ParsePosition;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

public class PercentParser implements ITextParser {

    private static final char NON_BREAK_SPACE = '\u00A0';

    private static final char BREAK_SPACE = ' ';

    private static EnumSet<BaseDataType> NUMBER_TYPES = EnumSet.of(BaseDataType.FLOAT, BaseDataType.DOUBLE, BaseDataType.INTEGER,
            BaseDataType.LONG, BaseDataType.DECIMAL);

    /**
     * Filled once at class load from every available ICU locale; duplicate signs collapse because
     * it is a set.
     */
    private final static Set<Character> PERCENT_SYMBOLS = new HashSet<Character>();

    static {
        for (ULocale locale : DecimalFormatSymbols.getAvailableULocales()) {
            DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(locale);
            PERCENT_SYMBOLS.add(symbols.getPercent());
        }
    }

    private final NumberFormat mFormat;
    private final DecimalFormatSymbols mFormatSymbols;

    public PercentParser(ULocale locale) {
        mFormat = NumberFormat.getPercentInstance(locale);
        // Strict parsing rejects looser input that a lenient parse could accept; the loop in parse
        // relaxes only the spacing before the percent sign.
        mFormat.setParseStrict(true);
        mFormatSymbols = ((DecimalFormat) mFormat).getDecimalFormatSymbols();
    }

    @Override
    public void parse(String text, ParseResult result) {
        parse(text, null, result);
    }


    @Override
    public void parse(String text, EnumSet<BaseDataType> tabooTypes, ParseResult result) {
        result.setValue(null);
        result.getDecorations().clear();

        if (null == text || text.length() == 0) {
            return;
        }

        // Parsing is skipped only when all the numeric types are excluded, as in NumberParser.
        if (null != tabooTypes && tabooTypes.containsAll(NUMBER_TYPES)) {
            return;
        }

        text = text.trim();
        if (text.length() == 0) {
            return;
        }

        if (text.charAt(0) == '+') {
            text = text.substring(1);
        }

        if (text.length() == 0) {
            return;
        }

        ParsePosition pos = new ParsePosition(0);
        Number num = mFormat.parse(text, pos);
        // Each pass either turns one regular space into a non-break space or deletes one non-break
        // space, so the loop ends: regular spaces only decrease and the text only shrinks. For 50
        // % the space can first become a non-break space and then, if the error index still points
        // at it in front of the percent sign, be removed.
        while (null == num || pos.getIndex() != text.length()) {

            /*
             * The strict ICU percent parser rejects a break space between the value and the percent sign.
             * Such a space is accepted here by replacing it with a non-break space.
             */
            if (pos.getErrorIndex() >= 0 && pos.getErrorIndex() < text.length() && text.charAt(pos.getErrorIndex()) == BREAK_SPACE) {
                StringBuilder buf = new StringBuilder(text);
                buf.setCharAt(pos.getErrorIndex(), NON_BREAK_SPACE);
                text = buf.toString();
            } 
            else
                /*
                 * NON_BREAK_SPACE followed by a percent sign is not recognised, let's remove it
                 * since it does not impact the percent digital value
                 */
                if (pos.getErrorIndex() >= 0 && pos.getErrorIndex() < text.length() - 1 && text.charAt(pos.getErrorIndex()) == NON_BREAK_SPACE &&
                text.charAt(pos.getErrorIndex() + 1) == mFormatSymbols.getPercent()) {
                StringBuilder buf = new StringBuilder(text);
                buf.deleteCharAt(pos.getErrorIndex());
                text = buf.toString();
            } else {
                // Any other failure ends parsing with the result still empty.
                return;
            }

            // Reset the ParsePosition to be able to reuse it for the next parse call
            pos.setIndex(0);
            num = mFormat.parse(text, pos);
        }

        // The percent decoration is added on every successful parse and carries the locale's
        // percent sign.
        result.setValue(ValueFactory.create(num));
        result.getDecorations().add(ValueDecorations.getPercentDecoration(mFormatSymbols.getPercent()));

        // are thousands separators present ?
        boolean groupingSepFound = false;

        // is the grouping separator anywhere within the number, except the first or last character?
        int groupingSepPos = text.indexOf(mFormatSymbols.getGroupingSeparator());
        // The separator check runs on the repaired text and tests only the first occurrence, which
        // must sit between two digits, as in 1,500%.
        if (groupingSepPos != -1 && groupingSepPos > 0 && groupingSepPos < text.length() - 1) {
            if (Character.isDigit(text.charAt(groupingSepPos - 1)) && Character.isDigit(text.charAt(groupingSepPos + 1))) {
                groupingSepFound = true;
                result.getDecorations().add(ValueDecorations.getThousandsSeparatorDecoration(mFormatSymbols.getGroupingSeparator()));
            }
        }

        /*
         * When the locale's grouping separator is a non-break space, a regular space between digits
         * is accepted as the grouping separator as well.
         */
        if (!groupingSepFound && mFormatSymbols.getGroupingSeparator() == NON_BREAK_SPACE) {
            // As in NumberParser, the decoration keeps the locale's non-break space even when a
            // regular space was found.
            groupingSepPos = text.indexOf(BREAK_SPACE);

            if (groupingSepPos != -1 && groupingSepPos > 0 && groupingSepPos < text.length() - 1) {
                if (Character.isDigit(text.charAt(groupingSepPos - 1)) && Character.isDigit(text.charAt(groupingSepPos + 1))) {
                    groupingSepFound = true;
                    result.getDecorations()
                            .add(ValueDecorations.getThousandsSeparatorDecoration(mFormatSymbols.getGroupingSeparator()));
                }
            }
        }

    }

    /**
     * Read-only view of the shared set; it holds the signs of every locale, not only this parser's
     * locale.
     */
    public static Set<Character> getAllPercentSymbols() {
        return Collections.unmodifiableSet(PERCENT_SYMBOLS);
    }

    /**
     * Returns the index of the first symbol, in set iteration order, that occurs in the text, so
     * when two different signs are present the result need not be the leftmost one; returns -1
     * when none occurs.
     */
    public static int findPercentSymbol(String text) {
        for (Character sym : PERCENT_SYMBOLS) {
            int index = text.indexOf(sym);
            if (index != -1) {
                return index;
            }
        }
        return -1;
    }
}
