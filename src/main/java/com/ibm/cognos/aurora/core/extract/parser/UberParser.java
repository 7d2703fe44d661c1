package com.ibm.cognos.aurora.core.extract.parser;

import com.ibm.cognos.aurora.api.model.datatype.BaseDataType;

import java.util.ArrayList;
import java.util.EnumSet;

/// <summary>
/// A data type parser that allows one to configure 
/// more complex Parsers.
/// </summary>
public class UberParser implements ITextParser
{
	/// Ordered list of parsers to apply.
	private final ArrayList<ITextParser> mParsers = new ArrayList<ITextParser>();

	/// <summary>
	/// Adds a parser to the end of the list of parsers to be applied.
	/// </summary>
	/// <param name="parser"></param>
	public void addParser(ITextParser parser)
	{
		// Parsers are tried in the order they are added, so the earliest one that accepts a text
		// decides its type.
		mParsers.add(parser);
	}

	/// <summary>
	/// The overload that forwards with no taboo types.
	/// </summary>
	/// <param name="text">The raw data value.</param>
	/// <param name="result">A ParseResult given to store the 
	/// parsing results.</param>
	@Override
	public void parse(String text, ParseResult result)
	{
		// Null taboo types means no type is excluded, which is how TimestampParser treats it.
		parse(text, null, result);
	}

	/// <summary>
	/// Applies each parser in order until one produces a value.
	/// </summary>
	/// <param name="text">The raw data value.</param>
	@Override
	public void parse(String text, EnumSet<BaseDataType> tabooTypes, ParseResult result)
	{
		for (int i = 0; i < mParsers.size(); i++)
		{
			ITextParser parser = mParsers.get(i);
			parser.parse(text, tabooTypes, result);
			// This relies on each parser clearing the result value when it rejects the text.
			// Otherwise a stale value would end the loop.
			if (null != result.getValue())
				break;
		}
	}
}
