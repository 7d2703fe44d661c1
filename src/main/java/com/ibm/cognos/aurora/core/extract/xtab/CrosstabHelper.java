package com.ibm.cognos.aurora.core.extract.xtab;

import com.ibm.cognos.aurora.core.extract.parser.CurrencyParser;
import com.ibm.cognos.aurora.core.extract.parser.ITextParser;
import com.ibm.cognos.aurora.core.extract.parser.NumberParser;
import com.ibm.cognos.aurora.core.extract.parser.ParseResult;
import com.ibm.cognos.aurora.core.extract.parser.PercentParser;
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
	private final ITextParser[] numericParsers;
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
		numericParsers = new ITextParser[] {
				new NumberParser(uLocale), new PercentParser(uLocale), new CurrencyParser(uLocale)};
		
		List<String[]> rows = new ArrayList<String[]>();
		String[] row;
		while ((row = source.nextRow()) != null)
			rows.add(row);
		if (source instanceof IStructuredData)
			((IStructuredData)source).resetRows();
		
		// Walk up from the last row while the rows are data rows.
		startDataY = rows.size();
		while (startDataY > 0 && isDataRow(rows.get(startDataY - 1)))
		{
			startDataY--;
			startDataX = Math.max(startDataX, lastTextCell(rows.get(startDataY)) + 1);
		}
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

	private boolean isDataRow(String[] row)
	{
		int first = 0;
		while (first < row.length && !isNumeric(row[first]))
			first++;
		if (first == row.length)
			return false;
		
		for (int i = first + 1; i < row.length; i++)
		{
			if (!isEmpty(row[i]) && !isNumeric(row[i]))
				return false;
		}
		return true;
	}

	/**
	 * Index of the row's last non-empty non-numeric cell, or -1.
	 */
	private int lastTextCell(String[] row)
	{
		for (int i = row.length - 1; i >= 0; i--)
		{
			if (!isEmpty(row[i]) && !isNumeric(row[i]))
				return i;
		}
		return -1;
	}

	private boolean isNumeric(String text)
	{
		for (ITextParser parser : numericParsers)
		{
			parser.parse(text, parseResult);
			if (parseResult.getValue() != null)
				return true;
		}
		return false;
	}

	private static boolean isEmpty(String text)
	{
		return text == null || text.length() == 0;
	}
}
