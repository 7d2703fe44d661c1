package com.ibm.cognos.aurora.core.extract.parser;

import com.ibm.cognos.aurora.api.model.datatype.BaseDataType;

import java.util.EnumSet;

/**
 * The parsers shown reset the sink's value and decorations before any check. A null value
 * afterwards means the text did not parse, so one sink can be reused across calls.
 */
public interface ITextParser {

    /**
     * Parses a textual value as one of the supported data types and assigns it and its decorations to the
     * given <code>ParseResult</code> instance. The content of the <code>sink</code> is always reset first.
     * 
     * @param text
     *            text to parse
     * @param sink
     *            the container for parsing result
     */
    void parse(String text, ParseResult sink);

    /**
     * Parses a textual value as one of the supported data types and assigns it and its decorations to the
     * given <code>ParseResult</code> instance. The content of the <code>sink</code> is always reset first.
     * 
     * @param text
     *            text to parse
     * @param tabooTypes
     *            the set of data types to ignore - use <code>null</code> to allow all data types
     * @param sink
     *            the container for parsing result
     */
    void parse(String text, EnumSet<BaseDataType> tabooTypes, ParseResult sink);

}
