/*
 * Holds the state of one extraction: a composite parser built once for the locale, the datasets
 * created so far, and two settings an extracter may record. parseValue tries the parsers in the
 * order they are added here (boolean, number, percent, currency, date, time, timestamp). That
 * order decides the type of text several parsers accept, and text no parser accepts falls back to
 * STRING. Extracters create datasets through createDataset, and callers read them back from
 * getDatasets.
 */
package com.ibm.cognos.aurora.core.extract;

import com.ibm.cognos.aurora.api.model.datatype.BaseDataType;
import com.ibm.cognos.aurora.api.model.value.ValueFactory;
import com.ibm.cognos.aurora.core.extract.parser.BooleanParser;
import com.ibm.cognos.aurora.core.extract.parser.CurrencyParser;
import com.ibm.cognos.aurora.core.extract.parser.DateParser;
import com.ibm.cognos.aurora.core.extract.parser.NumberParser;
import com.ibm.cognos.aurora.core.extract.parser.ParseResult;
import com.ibm.cognos.aurora.core.extract.parser.PercentParser;
import com.ibm.cognos.aurora.core.extract.parser.TimeParser;
import com.ibm.cognos.aurora.core.extract.parser.TimestampParser;
import com.ibm.cognos.aurora.core.extract.parser.UberParser;
import com.ibm.icu.util.ULocale;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * The state of one extraction: the locale's value parsing and the datasets created so far.
 */
public class ExtractionContext {
	private final UberParser mParser = new UberParser();
	private final List<TabularDataset> mDatasets = new ArrayList<TabularDataset>();
	private String mDataSourceType;
	private boolean mNeedsISO8601Reconciliation;

	public ExtractionContext(ULocale locale) {
		mParser.addParser(new BooleanParser(locale));
		mParser.addParser(new NumberParser(locale));
		mParser.addParser(new PercentParser(locale));
		mParser.addParser(new CurrencyParser(locale));
		mParser.addParser(new DateParser(locale));
		mParser.addParser(new TimeParser(locale));
		mParser.addParser(new TimestampParser(locale));
	}

	/**
	 * Types the text with the first parser that accepts it, skipping the taboo types. Text that no
	 * parser accepts becomes a STRING value.
	 */
	public void parseValue(String text, EnumSet<BaseDataType> tabooTypes, ParseResult result) {
		mParser.parse(text, tabooTypes, result);
		// A null value means no allowed parser accepted the text; the text as given is then kept
		// as a STRING, so every call leaves a value in the result.
		if (null == result.getValue())
			result.setValue(ValueFactory.createString(text));
	}

	/**
	 * Creates a dataset and keeps it in this context.
	 * @param name The dataset's name.
	 * @param description What the dataset holds; not kept.
	 */
	public TabularDataset createDataset(String name, String description) {
		// Duplicate names are accepted; appending keeps getDatasets in creation order.
		TabularDataset dataset = new TabularDataset(name);
		mDatasets.add(dataset);
		return dataset;
	}

	/**
	 * The datasets created so far, in the order they were created.
	 */
	public List<TabularDataset> getDatasets() {
		// The live list is returned, so it reflects datasets created later and changes made by
		// callers.
		return mDatasets;
	}

	public void setDataSourceType(String dataSourceType) {
		mDataSourceType = dataSourceType;
	}

	public void setNeedsISO8601Reconciliation(boolean needsReconciliation) {
		mNeedsISO8601Reconciliation = needsReconciliation;
	}

	/**
	 * The text with control characters turned to spaces, trimmed.
	 */
	public static String sanitizeDataText(String text) {
		// Example: "Sum of\nSales " becomes "Sum of Sales": the newline turns into a space and the
		// trailing space is trimmed.
		return text.replaceAll("\\p{Cntrl}", " ").trim();
	}

	/**
	 * The data text with runs of spaces collapsed to one.
	 */
	public static String sanitizeLabelText(String text) {
		// Example: "a\t\tb" becomes "a  b" after the data step and then "a b".
		return sanitizeDataText(text).replaceAll(" {2,}", " ");
	}
}
