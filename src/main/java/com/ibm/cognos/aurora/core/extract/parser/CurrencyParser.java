/*
 * Parses currency amounts with an ICU currency format for a locale, producing a decimal rounded to
 * four places plus a currency decoration and, where seen, a thousands-separator decoration. Static
 * tables are built once from ICU's available locales and link currency codes, two- and
 * three-letter country codes, and local currency symbols. extractCurrencies uses these tables to
 * guess which currencies a text names, intersecting currencies found by ISO code with those found
 * through country codes and symbols.
 */
package com.ibm.cognos.aurora.core.extract.parser;

import com.ibm.cognos.aurora.api.model.datatype.BaseDataType;
import com.ibm.cognos.aurora.api.model.value.ValueFactory;
import com.ibm.cognos.aurora.api.model.value.decor.ValueDecorations;
import com.ibm.icu.math.BigDecimal;
import com.ibm.icu.text.DecimalFormat;
import com.ibm.icu.text.DecimalFormatSymbols;
import com.ibm.icu.util.Currency;
import com.ibm.icu.util.ULocale;

import java.math.MathContext;
import java.math.RoundingMode;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CurrencyParser implements ITextParser {
	/**
	 * Some locales group digits with a non-breaking space while typed text usually has plain
	 * spaces; parse swaps one for the other.
	 */
	private static final char NON_BREAK_SPACE = '\u00A0';
	private static final char BREAK_SPACE = ' ';
	/** Numeric types; when all of them are taboo the text is not parsed as currency. */
	private static EnumSet<BaseDataType> NUMBER_TYPES = EnumSet.of(
			BaseDataType.FLOAT, BaseDataType.DOUBLE,
			BaseDataType.INTEGER, BaseDataType.LONG,
			BaseDataType.DECIMAL);

	/**
	 * Captures exactly three letters that are bounded by the text edges or by non-letters, so a
	 * longer word such as "USDX" yields no code.
	 */
	private static final Pattern CURRENCY_CODE_PAT = Pattern.compile("(?:\\A|[^a-z^A-Z])([a-zA-Z]{3})(?:[^a-z^A-Z]|\\z)");
	private static final Pattern COUNTRY_CODE_PAT = Pattern.compile("(?:\\A|[^a-z^A-Z])([a-zA-Z]{2,3})(?:[^a-z^A-Z]|\\z)");
	private static final Pattern CURRENCY_SYMBOL_PAT = Pattern.compile("\\p{Sc}");

	/**
	 * Maps each local currency symbol to the two-letter countries whose locale displays it.
	 */
	private static final Map<String, Set<String>> CURRENCY_SYMBOL_TO_COUNTRIES = new HashMap<String, Set<String>>();
	private static final Set<String> ISO_CURRENCY_CODES = new HashSet<String>();
	private static final Set<String> ISO_LOCAL_CURRENCY_SYMBOLS = new HashSet<String>();
	/**
	 * The two lists are filled in step, so the same index names the same locale;
	 * extractCountriesByCode relies on this to turn a three-letter country into its two-letter
	 * form.
	 */
	private static final List<String> ISO2_COUNTRIES = new ArrayList<String>();
	private static final List<String> ISO3_COUNTRIES = new ArrayList<String>();

	static {
		for (ULocale locale : Currency.getAvailableULocales()) {
			Currency cur = Currency.getInstance(locale);
			if (null == cur)
				continue;
			ISO_CURRENCY_CODES.add(cur.getCurrencyCode());
			ISO2_COUNTRIES.add(locale.getCountry());
			ISO3_COUNTRIES.add(locale.getISO3Country());

			Set<String> countries = CURRENCY_SYMBOL_TO_COUNTRIES.get(cur.getSymbol(locale));
			if (null == countries) {
				countries = new HashSet<String>();
				CURRENCY_SYMBOL_TO_COUNTRIES.put(cur.getSymbol(locale), countries);
			}
			countries.add(locale.getCountry());
		}
		ISO_LOCAL_CURRENCY_SYMBOLS.addAll(CURRENCY_SYMBOL_TO_COUNTRIES.keySet());
	}

	private final DecimalFormatSymbols mFormatSymbols;

	private final DecimalFormat mFormat;

	public CurrencyParser(ULocale locale) {
		this(locale, null);
	}

	public CurrencyParser(ULocale locale, Currency currency) {
		// setParseBigDecimal makes parse return an ICU BigDecimal, which is why parse casts its
		// result.
		mFormat = (DecimalFormat) DecimalFormat.getCurrencyInstance(locale);
		mFormat.setParseBigDecimal(true);
		if (null != currency) {
			mFormat.setCurrency(currency);
		}
		mFormatSymbols = mFormat.getDecimalFormatSymbols();
	}

	public static Set<String> getAllLocalCurrencySymbols() {
		return Collections.unmodifiableSet(ISO_LOCAL_CURRENCY_SYMBOLS);
	}

	@Override
	public void parse(String text, ParseResult result) {
		parse(text, null, result);
	}

	@Override
	public void parse(String text, EnumSet<BaseDataType> tabooTypes, ParseResult result) {
		result.setValue(null);
		result.getDecorations().clear();

		if (null == text || text.length() == 0)
			return;
		// Currency parsing is skipped only when every numeric type is taboo; one allowed numeric
		// type is enough.
		if (null != tabooTypes && tabooTypes.containsAll(NUMBER_TYPES))
			return;
		text = text.trim();
		if (text.length() == 0)
			return;
		// A single leading plus sign is dropped, so "+$5" is parsed as "$5".
		if (text.charAt(0) == '+') {
			text = text.substring(1);
		}
		if (text.length() == 0)
			return;
		// A result counts only when parsing consumes the whole text. Each retry replaces one plain
		// space with a non-breaking space, so the loop ends after at most as many retries as there
		// are spaces.
		ParsePosition pos = new ParsePosition(0);
		BigDecimal bd;
		// retry with a non-breaking space wherever a plain space stopped the parse
		for (bd = (BigDecimal)mFormat.parse(text, pos);
		(null == bd || pos.getIndex() != text.length()) 
		&& pos.getErrorIndex() >= 0
		&& pos.getErrorIndex() < text.length()
		&& text.charAt(pos.getErrorIndex()) == BREAK_SPACE; 
		bd = (BigDecimal)mFormat.parse(text, pos)) {
			StringBuilder buf = new StringBuilder(text);
			buf.setCharAt(pos.getErrorIndex(), NON_BREAK_SPACE);
			text = buf.toString();
			pos.setIndex(0);
		}
		// Partial parses are rejected, so text with trailing characters that are not part of the
		// format yields no value.
		if (null != bd && pos.getIndex() == text.length()) {
			java.math.BigDecimal javaBD = bd.toBigDecimal();
			// Rounds to four decimal places by keeping whole digits plus four significant digits.
			// For example, 1234.567891 has precision 10 and scale 6, giving 4 whole digits,
			// precision 8 and the result 1234.5679. Below 0.0001 that precision is 0 or less, so
			// the scale is set to four directly.
			int wholeDigits = javaBD.precision() - javaBD.scale();
			// Example: 0.00001234 has precision 4 and scale 8, so newPrecision is 0 and the value
			// becomes 0.0000.
			int newPrecision = wholeDigits + 4;
			result.setValue(ValueFactory.createDecimal(newPrecision > 0 ? javaBD.round(new MathContext(newPrecision))
					: javaBD.setScale(4, RoundingMode.HALF_UP)));
			result.getDecorations().add(ValueDecorations.getCurrencyDecoration(mFormatSymbols.getCurrency()));
			boolean groupingSepFound = false;
			// Only the first occurrence of the separator is checked, and it must sit between two
			// digits. For "$1,234", the comma at index 2 lies between '1' and '2'.
			int groupingSepPos = text.indexOf(mFormatSymbols.getGroupingSeparator());
			if (groupingSepPos != -1 && groupingSepPos > 0 && groupingSepPos < text.length() - 1 &&
					Character.isDigit(text.charAt(groupingSepPos - 1)) && Character.isDigit(text.charAt(groupingSepPos + 1))) {
				groupingSepFound = true;
				result.getDecorations().add(ValueDecorations.getThousandsSeparatorDecoration(mFormatSymbols.getGroupingSeparator()));
			}
			// When the locale groups with a non-breaking space, a plain space between digits also
			// counts, but the decoration still records the locale's separator.
			if (!groupingSepFound && mFormatSymbols.getGroupingSeparator() == NON_BREAK_SPACE) {
				groupingSepPos = text.indexOf(BREAK_SPACE);
				if (groupingSepPos != -1 && groupingSepPos > 0 && groupingSepPos < text.length() - 1 &&
						Character.isDigit(text.charAt(groupingSepPos - 1)) && Character.isDigit(text.charAt(groupingSepPos + 1))) {
					groupingSepFound = true;
					result.getDecorations().add(ValueDecorations.getThousandsSeparatorDecoration(mFormatSymbols.getGroupingSeparator()));
				}
			}
		}
	}

	/**
	 * When both lookups find something, only currencies found by code that also match a country or
	 * symbol are kept, so the result can be empty. When no code is found, the symbol and country
	 * result is returned as is.
	 */
	public static Set<Currency> extractCurrencies(String text) {
		Set<Currency> currByCode = extractCurrenciesByCode(text);
		Set<Currency> currBySymbolCountry = extractCurrenciesBySymbolAndCountry(text);
		if (currByCode.isEmpty()) {
			return currBySymbolCountry;
		}
		else if (!currBySymbolCountry.isEmpty()) {
			currByCode.retainAll(currBySymbolCountry);
		}
		return currByCode;
	}

	private static Set<Currency> extractCurrenciesByCode(String text) {
		Set<Currency> matched = new HashSet<Currency>();
		Matcher m = CURRENCY_CODE_PAT.matcher(text);
		while (m.find()) {
			// Codes are upper-cased before lookup, so "usd" matches just as "USD" does.
			String match = m.group(1).toUpperCase();
			try {
				if (ISO_CURRENCY_CODES.contains(match)) {
					matched.add(Currency.getInstance(match));
				}
			}
			catch (IllegalArgumentException ex) {
				// ignore any parse errors - we'll just not add a matched currency
			}
			// continue right after the matched code so its trailing delimiter can start the next match
			m.region(m.end(1), m.regionEnd());
		}
		return matched;
	}

	private static Set<Currency> extractCurrenciesBySymbolAndCountry(String text) {
		Set<Currency> matched = new HashSet<Currency>();
		Set<String> countriesByCode = extractCountriesByCode(text);
		Set<String> countriesBySymbol = extractCountriesByCurrencySymbol(text);

		if (!countriesByCode.isEmpty()) {
			for (String country : countriesByCode) {
				// A country-only locale is used to ask ICU for that country's currency.
				ULocale locale = new ULocale("", country);
				Currency cur = Currency.getInstance(locale);
				// either no symbol or explicit match
				if (countriesBySymbol.isEmpty() || countriesBySymbol.contains(country)) {
					matched.add(cur);
				}
			}
		}
		else {
			// no code, match symbol as-is
			for (String country : countriesBySymbol) {
				ULocale locale = new ULocale("", country);
				matched.add(Currency.getInstance(locale));
			}
		}
		return matched;
	}

	private static Set<String> extractCountriesByCode(String text) {
		Set<String> matched = new HashSet<String>();
		Matcher m = COUNTRY_CODE_PAT.matcher(text);
		while (m.find()) {
			String country = m.group(1);
			// Three-letter matches are looked up without case conversion, and indexOf takes the
			// first locale with that code to find its two-letter form.
			if (country.length() == 3) {
				int index = ISO3_COUNTRIES.indexOf(country);
				if (index != -1) {
					matched.add(ISO2_COUNTRIES.get(index));
				}
			}
			else if (country.length() == 2 && ISO2_COUNTRIES.contains(country)) {
				matched.add(country);
			}
			// continue right after the matched code so its trailing delimiter can start the next match
			m.region(m.end(1), m.regionEnd());
		}
		return matched;
	}

	private static Set<String> extractCountriesByCurrencySymbol(String text) {
		Set<String> matched = new HashSet<String>();
		Matcher m = CURRENCY_SYMBOL_PAT.matcher(text);
		while (m.find()) {
			String symbol = m.group();
			// Each match is a single currency-symbol character, so only table keys consisting of
			// exactly that character are found.
			if (CURRENCY_SYMBOL_TO_COUNTRIES.containsKey(symbol)) {
				matched.addAll(CURRENCY_SYMBOL_TO_COUNTRIES.get(symbol));
			}
		}
		return matched;
	}
}
