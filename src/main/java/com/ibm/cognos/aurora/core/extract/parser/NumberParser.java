/*
 * Recognizes locale-formatted numbers and records whether a thousands separator was used. parse
 * resets the result, normalizes the text by trimming it, dropping one leading plus sign and
 * turning an accounting-style (n) into a negative. It then requires the locale NumberFormat to
 * consume the whole text before storing the number through ValueFactory. A grouping separator that
 * sits between two digits adds a thousands-separator decoration.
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
import java.util.EnumSet;

public final class NumberParser implements ITextParser {

    private static final char NON_BREAK_SPACE = '\u00A0';
    private static final char BREAK_SPACE = ' ';
    
    /**
     * Number parsing is skipped only when every one of these types is excluded; excluding just
     * INTEGER still lets the parser run.
     */
    private static EnumSet<BaseDataType> NUMBER_TYPES = EnumSet.of(BaseDataType.FLOAT, BaseDataType.DOUBLE, BaseDataType.INTEGER,
            BaseDataType.LONG, BaseDataType.DECIMAL);
    
    private final NumberFormat mFormat;
    private final DecimalFormatSymbols mFormatSymbols;
    
    public NumberParser(ULocale locale){
        mFormat = NumberFormat.getInstance(locale);
        mFormatSymbols = ((DecimalFormat)mFormat).getDecimalFormatSymbols();
    }
    
    @Override
    public void parse(String text, ParseResult result) {
        parse(text, null, result);
    }

    @Override
    public void parse(String text, EnumSet<BaseDataType> tabooTypes, ParseResult result) {
        // The result is reset first, so every early return below leaves no value and no
        // decorations.
        result.setValue(null);
        result.getDecorations().clear();
        
        if (null == text || text.length() == 0) {
            return;
        }

        if (null != tabooTypes && tabooTypes.containsAll(NUMBER_TYPES)) {
            return;
        }

        text = text.trim();
        if (text.length() == 0) {
            return;
        }

        // Only one plus sign is removed; a lone + becomes empty and is rejected just below.
        if (text.charAt(0) == '+') {
            text = text.substring(1);
        }
        
        if (text.length() == 0){
            return;
        }

        // Parentheses around the whole text mark a negative number, so (1234) becomes the locale's
        // minus sign followed by 1234. A parenthesis on only one side is left unchanged.
        boolean hasLeadingOpenBracket = text.charAt(0) == '(';
        boolean hasTrailingClosingBracket = text.charAt(text.length() - 1) == ')';
        if (hasLeadingOpenBracket && hasTrailingClosingBracket) {
            text = mFormatSymbols.getMinusSign() + text.substring(1, text.length()-1);
        }

        ParsePosition pos = new ParsePosition(0);
        Number num = mFormat.parse(text, pos);
        // Trailing text makes the parse fail, so nothing is stored: 12abc stops at index 2 of 5.
        if (null == num || pos.getIndex() != text.length()) {
            return;
        }

        result.setValue(ValueFactory.create(num));
        
        // are thousands separators present ?
        boolean groupingSepFound = false;

        // is the grouping separator anywhere within the number, except the first or last character?
        int groupingSepPos = text.indexOf(mFormatSymbols.getGroupingSeparator());
        // Only the first separator is checked, and it must have a digit on each side: 1,234
        // qualifies, while ,5 and 1, do not.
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
            // The decoration still records the locale's non-break space, not the regular space
            // that was found in the text.
            groupingSepPos = text.indexOf(BREAK_SPACE);

            if (groupingSepPos != -1 && groupingSepPos > 0 && groupingSepPos < text.length() - 1) {
                if (Character.isDigit(text.charAt(groupingSepPos - 1)) && Character.isDigit(text.charAt(groupingSepPos + 1))) {
                    groupingSepFound = true;
                    result.getDecorations().add(ValueDecorations.getThousandsSeparatorDecoration(mFormatSymbols.getGroupingSeparator()));
                }
            }
        }
    }
}
