/*
 * Tests the US-locale text parsers one by one, through a helper that renders a result as its type
 * and text, or null when the text is refused. They cover boolean tokens, grouped and parenthesised
 * numbers, percents, and currency amounts with rounding and decorations. They also cover localized
 * and ISO 8601 dates, times and timestamps, and the composite parser's first-match order and taboo
 * types.
 */
package com.ibm.cognos.aurora.core.extract.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.cognos.aurora.api.model.datatype.BaseDataType;
import com.ibm.cognos.aurora.api.model.value.decor.ValueDecorations;
import com.ibm.icu.util.Currency;
import com.ibm.icu.util.ULocale;

import java.util.EnumSet;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Tests run with the default time zone pinned to UTC.
 */
class ParsersTest {
	/**
	 * Reused for every parse; after "+2.5" the comma decoration from "(1,234)" is gone, so each
	 * parse resets it.
	 */
	private final ParseResult mResult = new ParseResult();

	/** Parses the text and returns "TYPE value", or null when it is refused. */
	private String parse(ITextParser parser, String text) {
		parser.parse(text, mResult);
		return mResult.getValue() == null ? null : mResult.getValue().getBaseDataType() + " " + mResult.getValue();
	}

	@Test
	void booleanTokensIgnoreCaseAndSpaces() {
		BooleanParser parser = new BooleanParser(ULocale.US);
		assertEquals("BOOLEAN true", parse(parser, " Yes "));
		assertEquals("BOOLEAN false", parse(parser, "FALSE"));
		assertNull(parse(parser, "maybe"));
		// BOOLEAN in the taboo set makes even a valid token be refused.
		parser.parse("true", EnumSet.of(BaseDataType.BOOLEAN), mResult);
		assertNull(mResult.getValue());
	}

	@Test
	void numbersWithGroupingAndAccountingNegatives() {
		NumberParser parser = new NumberParser(ULocale.US);
		assertEquals("LONG 1234", parse(parser, "1,234"));
		assertEquals(List.of(ValueDecorations.getThousandsSeparatorDecoration(',')), mResult.getDecorations());
		// Parentheses mark a negative; an unclosed one is refused.
		assertEquals("LONG -1234", parse(parser, "(1,234)"));
		assertEquals("DECIMAL 2.5", parse(parser, "+2.5"));
		assertTrue(mResult.getDecorations().isEmpty());
		assertNull(parse(parser, "12abc"));
		assertNull(parse(parser, "(12"));
	}

	@Test
	void percentsWithAndWithoutSpace() {
		PercentParser parser = new PercentParser(ULocale.US);
		// The percent is divided by 100, so 50% is 0.5; a bare number is refused.
		assertEquals("DECIMAL 0.5", parse(parser, "50%"));
		assertEquals(List.of(ValueDecorations.getPercentDecoration('%')), mResult.getDecorations());
		assertEquals("DECIMAL 0.5", parse(parser, "50 %"));
		assertNull(parse(parser, "50"));
	}

	@Test
	void currencyAmountsAndCurrencyNames() {
		CurrencyParser parser = new CurrencyParser(ULocale.US);
		assertEquals("DECIMAL 1234.56", parse(parser, "$1,234.56"));
		assertEquals(List.of(ValueDecorations.getCurrencyDecoration(Currency.getInstance("USD")),
				ValueDecorations.getThousandsSeparatorDecoration(',')), mResult.getDecorations());
		// Amounts are rounded to four decimals: 2.123456 becomes 2.1235, 0.000056789 rounds up to
		// 0.0001, and 0.0000056789 keeps four zeros.
		assertEquals("DECIMAL 2.1235", parse(parser, "$2.123456"));
		assertEquals("DECIMAL 0.0001", parse(parser, "$0.000056789"));
		assertEquals("DECIMAL 0.0000", parse(parser, "$0.0000056789"));
		assertNull(parse(parser, "$12abc"));
		// Currencies are found from an ISO code or from a symbol; the euro sign yields a set that
		// includes EUR.
		assertEquals(java.util.Set.of(Currency.getInstance("USD")), CurrencyParser.extractCurrencies("USD"));
		assertTrue(CurrencyParser.extractCurrencies("€").contains(Currency.getInstance("EUR")));
	}

	@Test
	void datesLocalizedAndIso8601() {
		DateParser parser = new DateParser(ULocale.US);
		assertEquals("DATE 2008-07-04", parse(parser, "7/4/08"));
		assertEquals("DATE 2008-07-04", parse(parser, "Jul 4, 2008"));
		assertEquals("DATE 2008-07-04", parse(parser, "2008-07-04"));
		// 2008-W23 is the Monday of ISO week 23, June 2, and 2008-186 is day 186 of the leap year
		// 2008, July 4.
		assertEquals("DATE 2008-06-02", parse(parser, "2008-W23"));
		assertEquals("DATE 2008-07-04", parse(parser, "2008-186"));
		assertNull(parse(parser, "2014-13-45"));
	}

	@Test
	void timesLocalizedIsoAndZoned() {
		TimeParser parser = new TimeParser(ULocale.US);
		assertEquals("TIME 14:30:00", parse(parser, "14:30"));
		assertEquals("TIME 14:30:00", parse(parser, "2:30 PM"));
		assertEquals("TIME 14:30:15", parse(parser, "14:30:15Z"));
		// The offset is applied and the result shown in UTC: 14:30 at +05:00 is 09:30.
		assertEquals("TIME 09:30:00", parse(parser, "14:30:00+05:00"));
		assertNull(parse(parser, "25:00"));
	}

	@Test
	void timestampsIsoWithOffsetAndLocalized() {
		TimestampParser parser = new TimestampParser(ULocale.US);
		assertEquals("TIMESTAMP 2014-03-21T05:15:30", parse(parser, "2014-03-21T10:15:30+05:00"));
		// A negative offset moves the time forward: 10:15:30 at -05:00 is 15:15:30 UTC.
		assertEquals("TIMESTAMP 2014-03-21T15:15:30", parse(parser, "2014-03-21T10:15:30-05:00"));
		assertEquals("TIMESTAMP 2014-03-21T10:15:30", parse(parser, "2014-03-21 10:15:30"));
		assertNull(parse(parser, "2014-03-21"));
	}

	@Test
	void uberParserTakesFirstAcceptingParserAndHonoursTaboos() {
		UberParser parser = new UberParser();
		parser.addParser(new NumberParser(ULocale.US));
		parser.addParser(new PercentParser(ULocale.US));
		parser.addParser(new BooleanParser(ULocale.US));
		// "12" is taken as LONG by the number parser, first in the list; "yes" falls through to
		// the boolean parser.
		assertEquals("LONG 12", parse(parser, "12"));
		assertEquals("BOOLEAN true", parse(parser, "yes"));
		// With every numeric type taboo, nothing accepts "12" and the value stays null.
		parser.parse("12", EnumSet.of(BaseDataType.INTEGER, BaseDataType.LONG, BaseDataType.FLOAT,
				BaseDataType.DOUBLE, BaseDataType.DECIMAL), mResult);
		assertNull(mResult.getValue());
	}
}
