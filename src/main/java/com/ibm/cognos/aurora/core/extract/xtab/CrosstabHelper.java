/*
 * Locates the data block of a pivot table by reading every row of the source into memory once, in
 * the constructor. It scans upward from the last row while rows look like header text followed by
 * numeric cells, where numeric means accepted by the locale's number, percent or currency parser.
 * An IStructuredData source is rewound so a caller can read it again from its first row. The
 * getters only report the stored results.
 */
package com.ibm.cognos.aurora.core.extract.xtab;

import com.ibm.cognos.aurora.core.extract.parser.CurrencyParser;
import com.ibm.cognos.aurora.core.extract.parser.NumberParser;
import com.ibm.cognos.aurora.core.extract.parser.ParseResult;
import com.ibm.cognos.aurora.core.extract.parser.PercentParser;
import com.ibm.cognos.aurora.core.extract.parser.UberParser;
import com.ibm.icu.util.ULocale;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Finds the position of a pivot table in tabular data. The data block is the run of rows, ending
 * at the last row, that hold a numeric cell and no non-numeric text right of their first numeric
 * cell; the row headers are the text cells left of it.
 */
public class CrosstabHelper
{
	private final ITabularData source;
	private final UberParser numericParser = new UberParser();
	private final ParseResult parseResult = new ParseResult();
	private int startDataX = 0;
	private int startDataY;
	private boolean labels;

	/**
	 * Reads every row of the source once, then resets it when it is structured data.
	 * @param source Raw data of the source table.
	 * @param locale The locale numeric cells are written in.
	 */
	public CrosstabHelper(ITabularData source, Locale locale) throws Exception
	{
		this.source = source;
		ULocale uLocale = ULocale.forLocale(locale);
		numericParser.addParser(new NumberParser(uLocale));
		numericParser.addParser(new PercentParser(uLocale));
		numericParser.addParser(new CurrencyParser(uLocale));
		
		List<String[]> rows = new ArrayList<String[]>();
		String[] row;
		while ((row = source.nextRow()) != null)
			rows.add(row);
		if (source instanceof IStructuredData)
			((IStructuredData)source).resetRows();
		
		// Walk up from the last row while the rows are data rows.
		startDataY = rows.size();
		int headerWidth;
		// Example: for rows ["", "Q1"] and ["East", "1"], the last row has width 1, so startDataY
		// becomes 1 and startDataX 1. The first row has no numeric cell, returns -1 and stops the
		// walk. If the last row fails, startDataY stays at the row count and startDataX at 0.
		while (startDataY > 0 && (headerWidth = dataRowHeaderWidth(rows.get(startDataY - 1))) >= 0)
		{
			startDataY--;
			startDataX = Math.max(startDataX, headerWidth);
		}
		// The corner counts as a label only when there are at least two header rows, as with "Sum
		// of Sales" above "Region"; a blank corner does not.
		labels = startDataY >= 2 && rows.get(0).length > 0 && !isEmpty(rows.get(0)[0]);
	}

	/**
	 * Returns the source the helper analysed.
	 */
	public ITabularData getXtabData()
	{
		return source;
	}

	/**
	 * Index of the first data column.
	 */
	public int getStartDataX()
	{
		return startDataX;
	}

	/**
	 * Index of the first data row.
	 */
	public int getStartDataY()
	{
		return startDataY;
	}

	/**
	 * True when the data has both row headers and column headers.
	 */
	public boolean isCrosstab()
	{
		return startDataX >= 1 && startDataY >= 1;
	}

	/**
	 * True when the top-left cell above the column headers holds a label (the measure name).
	 */
	public boolean hasLabels()
	{
		return labels;
	}

	/**
	 * For a data row, one that has a numeric cell and no non-empty non-numeric cell right of its
	 * first numeric cell, returns 1 + the index of its last non-empty non-numeric cell (0 if none);
	 * for any other row, -1. Each cell is parsed once.
	 */
	private int dataRowHeaderWidth(String[] row)
	{
		int firstNumeric = -1;
		int lastText = -1;
		for (int i = 0; i < row.length; i++)
		{
			if (isEmpty(row[i]))
				continue;
			if (isNumeric(row[i]))
			{
				if (firstNumeric < 0)
					firstNumeric = i;
			}
			else if (firstNumeric >= 0)
				return -1;
			else
				lastText = i;
		}
		// Example: ["East", "10", "", "5"] gives 1; ["2", "Ann"] gives -1 because text follows a
		// number; ["Id", "Name"] gives -1 because nothing is numeric.
		return firstNumeric < 0 ? -1 : lastText + 1;
	}

	private boolean isNumeric(String text)
	{
		numericParser.parse(text, parseResult);
		return parseResult.getValue() != null;
	}

	private static boolean isEmpty(String text)
	{
		return text == null || text.length() == 0;
	}
}
