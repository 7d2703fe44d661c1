package com.ibm.cognos.aurora.core.extract.xtab;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Represents data from pivot table, which is 'normalized'
 * i.e. table headers (column names) are collapsed
 * into single row/record. 
 * Each data cell in pivot table becomes a pre-determined
 * column in a data row.
 * 'Total' rows/columns are skipped.
 * 'Empty/blank' cells are skipped as well.
 */
public class CrosstabData implements ITabularData
{
	public static final String VALUE = "Value";
	
	private final ITabularData source;
	private final CrosstabParams params;
	
	// Inner state/cached properties
	private String currentDatasourceID;
	private boolean loaded = false;
	private boolean empty = true;
	private int sourceColHeadersDepth;
	private int sourceColsNum;
	private String[][] sourceColumnHeaders;
	private int[] sourceColumnMap;
	private int sourceRowHeadersDepth;
	private int transformedColumnsCount;                 
	private String[] transformedColumnHeaders; 
	private int transformedNextRow = 0;
	private int nextColumn = 0;
	private String[] currentDataRow = null;
	private String[] lastRowHeader;
	
	/**
	 * Names are lowercased and matched as substrings. "Grand Total" and "Sum of Sales" are
	 * excluded, but a bare "Total" is kept because it has no leading space.
	 */
	private static final String[] excludeArray = {" total", "sum "}; // Columns whose names contain these are excluded.
	private int pivotWidth = 0;
	
	/**
	 * Creates an XTab data reader with the specified XTab helper.
	 * @param helper A helper used the position and configuration of the pivot table.
	 */
	public CrosstabData(CrosstabHelper helper) 
	{
		this(helper.getXtabData(), new CrosstabParams( 
				helper.getStartDataX(), helper.getStartDataY(),
				helper.hasLabels()));
	}
	
	/**
	 * Creates an XTab data reader with the specified raw data table and XTab parameters.
	 * @param source Raw data of the source table
	 * @param params Parameters that describe the pivot table.
	 */
	public CrosstabData(ITabularData source, CrosstabParams params) 
	{
		this.source = source;
		this.params = params;
	}

	/**
	 * @see com.ibm.cognos.aurora.core.extract.xtab.CrosstabData#load(boolean[])
	 */
	public boolean load() throws Exception 
	{
		return load(null);
	}
	
	/**
	 * Loads raw data table and caches pivot header columns.
	 * @param rawCellRead Cell flags passed on to the raw row reader.
	 * @return True if the pivot header could be loaded.
	 * @throws Exception 
	 */
	public boolean load(boolean[] rawCellRead) throws Exception 
	{
		// Reset source data table.
		if (source instanceof IStructuredData)
			((IStructuredData)source).resetRows();
		// Reading starts again at the labels and the first column.
		transformedNextRow = 0;
		nextColumn = 0;
		
		// Retrieve pivot header and data parameters.
		int pivotHeadersDepth = params.startY;
		
		// When labels are present, the first pivot header row holds the labels
		// rather than column headers.
		int sourceColHeadersOffset = params.hasLabels ? 1 : 0;
		// For example, startY = 3 with labels gives 2 column header rows.
		sourceColHeadersDepth = pivotHeadersDepth - sourceColHeadersOffset;
		
		sourceRowHeadersDepth = params.startX;
		int startImportAt = params.startImportAt;
		// Both depths must be at least 1. This is checked only when assertions are enabled.
		assert (sourceColHeadersDepth > 0 && sourceRowHeadersDepth > 0);
		
		// Read pivot header (i.e. source column headers, attributes 
		// of the pivot table, 'real' labels;
		String[][] pivotHeader = loadHeader(pivotHeadersDepth, startImportAt);
		if (pivotHeader == null)
			return false;
		
		// Initialize attributes.
		extractDimensionNameFromXYAxis(pivotHeader, pivotHeadersDepth);
		// This must follow loadHeader, which sets pivotWidth, and extractDimensionNameFromXYAxis,
		// which sets transformedColumnsCount.
		initializeColumnData(pivotWidth, pivotHeader, pivotHeadersDepth, sourceColHeadersOffset);
		
		// The row-header memory must exist before the first data row is read. Its entries start as
		// null, so blank headers in the first data row become null.
		lastRowHeader = new String[sourceRowHeadersDepth];
		currentDataRow = loadNextRawDataRow(rawCellRead);
		
		empty = (currentDataRow == null);
		loaded = true;
		currentDatasourceID = source.getCurrentDatasourceID();
		return true;
	}

	/**
	 * @see com.ibm.cognos.aurora.core.extract.xtab.CrosstabData#isEmpty()
	 */
	@Override
	public boolean isEmpty() 
	{
		return empty; 
	}
	
	/**
	 * @see com.ibm.cognos.aurora.core.extract.xtab.CrosstabData#dispose()
	 */
	@Override
	public void dispose() 
	{
		source.dispose();
		this.empty = true;
		this.loaded = false;
	}
	
	/**
	 * Number of 'normalized' data columns.
	 * This value will be valid only after calling 'load()'
	 */
	public int getColumnCount()
	{
		return transformedColumnsCount;
	}
	
	/**
	 * @see com.ibm.cognos.aurora.core.extract.xtab.CrosstabData#nextRawRow(boolean[])
	 */
	@Override
	public String[] nextRow() throws Exception 
	{
		return nextRawRow(null);
	}
	
	/**
	 * Returns next normalized XTab data row.
	 * Each non-empty data cell of the source table becomes one normalized row,
	 * made of the row headers, the column headers and the cell value.
	 * If labels are present, the first returned row holds the column names.
	 * @param rawCellRead Cell flags passed on to the raw row reader.
	 * @return Next row of normalized data representing next cell in the source table.
	 * @throws Exception 
	 */
	public String[] nextRawRow(boolean[] rawCellRead) throws Exception 
	{
		assert loaded;
		
		while (true)
		{
			if (currentDataRow == null)
				return null;
			
			// Check if we are going to return X-Y labels.
			if (transformedNextRow++ == 0 && transformedColumnHeaders != null)
				return transformedColumnHeaders;
			
			// Each raw row yields at most sourceColsNum output rows, one per kept column with a
			// non-empty cell, before the next raw row is read.
			if (nextColumn >= sourceColsNum)
			{
				nextColumn = 0;
				
				try
				{
					currentDataRow = loadNextRawDataRow(rawCellRead);
				}
				catch(Exception th)
				{
					// The current row is dropped on failure, so later calls return null instead of
					// reusing it.
					currentDataRow = null;
					throw th;
				}
				if (currentDataRow == null)
					return null;
			}
				
			// When every data column was skipped, no rows are produced.
			if (sourceColumnMap == null || sourceColumnMap.length == 0)
				return null;
			
			int currentColumn = nextColumn++;
			int sourceDataColId = sourceColumnMap[currentColumn];
			// The map gives the source data column, which is shifted past the row headers. For
			// example, startX = 2 and map value 3 read raw cell 5.
			String value = getCell(currentDataRow, sourceDataColId + params.startX);
			// Empty, null and missing cells all read as "" and yield no output row.
			if (value.length() == 0)
				continue;
			
			// Compose result row with pieces from different sources.
			// 1. From source row header (original cube).
			String[] transformedRow = new String[transformedColumnsCount];
			System.arraycopy(currentDataRow, 0, transformedRow, 0, sourceRowHeadersDepth);
			
			// 2. From source column headers (original cube).
			String[] colHeaders = sourceColumnHeaders[currentColumn];
			System.arraycopy(colHeaders, 0, transformedRow, sourceRowHeadersDepth, sourceColHeadersDepth);
			
			// 3. Current data cell.
			transformedRow[transformedColumnsCount-1] = value;
			
			return transformedRow;
		}
	}

	/**
	 * Returns unique schema ID for the XTab RS. 
	 */
	@Override
	public String getCurrentDatasourceID() 
	{
		return currentDatasourceID;
	}
	
	/**
	 * Returns next row from the raw data table.
	 * Result row is a 'flat' analog of the CS row.
	 * It will contain source RS 'label' columns and 
	 * one CS row of data cells.
	 * Blank row headers are filled in from the previous row.
	 */
	private String[] loadNextRawDataRow(boolean[] cellRead) throws Exception 
	{
		String[] row;
		// Total rows are consumed and skipped. A null row is not a total row, so the end of the
		// data exits the loop.
		while(isTotalRow(row = source.nextRow()))
		{
			// Skip total rows.
		}
		
		// A row shorter than the row-header depth ends the data. It is not skipped.
		if (row == null || row.length < sourceRowHeadersDepth)
			return null;
		
		int i = 0;
		while (i < sourceRowHeadersDepth)
		{
			// Blank headers inherit the value above them. This writes into the source row array
			// itself.
			if (row[i] == null || row[i].length() == 0)
				row[i] = lastRowHeader[i];
			i++;
		};
		// The values are saved after filling, so a run of blank rows keeps the last non-blank
		// header.
		System.arraycopy(row, 0, lastRowHeader, 0, sourceRowHeadersDepth); 
		return row;
	}

	/**
	 * Identifies total rows by analyzing bottom cell of the row header.
	 * With a single row header, rows whose header ends with " total" are totals;
	 * with nested row headers, rows with an empty bottom header are totals.
	 * @param row
	 * @return true if it is a total row.
	 */
	private boolean isTotalRow(String[] row) 
	{
		if (row == null || row.length == 0)
			return false;
		
		String deepestHeader = getCell(row, sourceRowHeadersDepth - 1);
		// With one row level, "East Total" is a total row but "Total" alone is not. With nested
		// levels, any row whose deepest header is blank counts as a total row.
		return (sourceRowHeadersDepth == 1 && deepestHeader.toLowerCase().endsWith(" total")) 
				|| (sourceRowHeadersDepth > 1 && deepestHeader.length() == 0); 
	}
	
	/**
	 * col must be non-negative. Null cells and indexes past the end both give "".
	 */
	private static String getCell(String[] row, int col)
	{
		// Get string
		String cell = (col < row.length) ? row[col] : null;
		
		// Always return string not null
		return (cell == null) ? "" : cell;
	}

	/**
	 * The result is padded with nulls. For example, a source of length 3 copied to length 5 leaves
	 * the last two entries null.
	 */
	private static String[] copyRange(String[] source, int start, int length)
	{
		String[] copy = new String[length];
		if (start >= source.length)
			return copy;
		
		int len = Math.min(length, source.length-start);
		System.arraycopy(source, start, copy, 0, len);
		return copy;
	}

	/**
	 * Determines if a source data column should be included into result.
	 * Sub-totals and summaries commonly identified by names like 'Total' or 'Sum'.
	 * These 'hidden' summary columns should not be included into normalized view.
	 * @param name
	 */
	private boolean includeIt(String name)
	{
		String lowerCase = name.toLowerCase();
		for (String value : excludeArray)
		{
			if (lowerCase.contains(value))
				return false;
		}
		
		return true;
	}

	/**
	 * Builds the nested column headers of the kept data columns and
	 * maps each kept column to its source column index.
	 */
	private void initializeColumnData(int pivotWidth, String[][] pivotHeader, int pivotHeadersDepth, int sourceColHeadersOffset) 
	{
		// These are the columns right of the row headers. For example, width 7 and startX 2 give 5
		// data columns.
		int sourceDataColumns = pivotWidth - sourceRowHeadersDepth;
		String[] previousColumnHeaders = new String[sourceColHeadersDepth];
		
		List<String[]> columnHeaders = new ArrayList<String[]>();
		
		Set<Integer> skipSourceColumns = new HashSet<Integer>();
		for (int i = 0; i < sourceDataColumns; i++)
		{
			String deepestHeader = getCell(pivotHeader[pivotHeadersDepth-1], sourceRowHeadersDepth + i);
			// && binds tighter than ||. A single level filters by name, while nested levels treat
			// a blank deepest header as a subtotal column.
			if (sourceColHeadersDepth == 1 && !includeIt(deepestHeader) 
				|| sourceColHeadersDepth > 1 && deepestHeader.length() == 0)
			{
				skipSourceColumns.add(i);
				continue;
			}
			
			String[] nestedHeaders = new String[sourceColHeadersDepth];
			for (int h = 0; h < sourceColHeadersDepth; h++)
			{
				// Reading starts past the label row when labels are present.
				nestedHeaders[h] = getCell(pivotHeader[h + sourceColHeadersOffset], sourceRowHeadersDepth + i);
				fillInColumnValueIfBlank(nestedHeaders, previousColumnHeaders, h);
			}
			columnHeaders.add(nestedHeaders);
		}
		
		sourceColumnHeaders = columnHeaders.toArray(new String[columnHeaders.size()][]);
		sourceColsNum = sourceColumnHeaders.length;
		sourceColumnMap = new int[sourceColsNum];
		
		// Map each kept column to its source column index.
		int idx = 0;
		// The map sends the k-th kept column to its source data column. For example, skipping
		// column 1 of 0..3 gives {0, 2, 3}.
		for (int i = 0; i < sourceDataColumns; i++)
		{
			if (!skipSourceColumns.contains(i))
				sourceColumnMap[idx++] = i;
		}
	}

	/**
	 * A blank header takes the last non-blank value seen at the same level in an earlier kept
	 * column. Only non-blank values update that memory.
	 */
	private void fillInColumnValueIfBlank(String[] nestedHeaders, String[] previousColumnHeaders, int headerIndex)
	{
		if (nestedHeaders[headerIndex] == null || "".equals(nestedHeaders[headerIndex]))
		{
			if (previousColumnHeaders[headerIndex] != null && !"".equals(previousColumnHeaders[headerIndex]))
				nestedHeaders[headerIndex] = previousColumnHeaders[headerIndex];
		}
		else
		{
			previousColumnHeaders[headerIndex] = nestedHeaders[headerIndex];
		}
		
	}

	/**
	 * Reads pivot header as a two-dimension data table and caches column headers
	 * as pivotHeader cache. The header may contain column names or
	 * some of the pivot table attributes (X/Y labels, row names, column names).
	 * After this call, the source data cursor is set to the beginning
	 * of the raw data table.
	 * 
	 * @param pivotHeadersDepth Number of header rows.
	 * @param startImportAt Number of leading rows to skip.
	 * @return The header rows padded to the pivot width, or null if the source ran out of rows.
	 * @throws Exception
	 */
	private String[][] loadHeader(int pivotHeadersDepth, int startImportAt) throws Exception 
	{
		String[][] headerCache = new String[pivotHeadersDepth][];
		// Leading rows are discarded. If the source ends inside the header, the caller gets null.
		for(int i = 0; i < startImportAt; i++)
			source.nextRow();
		for(int i = 0; i < pivotHeadersDepth; i++)
		{
			String[] row = source.nextRow();
			if (row == null)
				return null;
			
			headerCache[i] = row;
			// pivotWidth is a field that only grows, so a repeated load keeps the widest row from
			// earlier loads.
			pivotWidth = Math.max(pivotWidth, row.length);
		}
		
		String[][] pivotHeader = new String[pivotHeadersDepth][];
		for(int i = 0; i < pivotHeadersDepth; i++)
		{
			String[] row = headerCache[i];
			// Every header row is padded to the same width, so column indexes line up across
			// header rows.
			pivotHeader[i] = copyRange(row, 0, pivotWidth);
		}
		
		return pivotHeader;
	}
	
	/**
	 * Dimension names from XY Axis: the first row will be used as dimension names along with
	 * RS dimension name.
	 */
	private void extractDimensionNameFromXYAxis(String[][] pivotHeader, int pivotHeadersDepth)
	{
		transformedColumnsCount = sourceColHeadersDepth + sourceRowHeadersDepth + 1;
		if(params.hasLabels)
		{
			transformedColumnHeaders = new String[transformedColumnsCount];
			
			// Row-level names come from the row-header cells of the last header row.
			String[] row = pivotHeader[pivotHeadersDepth -1];
			String[] sourceRowHeaderNames = new String[sourceRowHeadersDepth];
			for(int i = 0; i < sourceRowHeadersDepth; i++)
			{
				sourceRowHeaderNames[i] = getCell(row, i);
			}
			
			// Column-level names are the distinct cells of the top row after the row-header
			// columns, in first-seen order, until one per level is found. For example, "Year",
			// "Year", "Quarter" give Year and Quarter. Past the end, getCell gives "", which can
			// be taken once as a name, and unfilled levels stay null.
			row = pivotHeader[0];
			List<String> seenNames = new ArrayList<String>();
			String[] sourceColHeaderNames = new String[sourceColHeadersDepth];
			int sourceColHeaderCount = 0;
			for (int i = 0; i < row.length; i++)
			{
				String name = getCell(row, sourceRowHeadersDepth + i);
				if(!seenNames.contains(name))
				{
					sourceColHeaderNames[sourceColHeaderCount++] = name;
					seenNames.add(name);
				}
				if(sourceColHeaderCount == sourceColHeadersDepth)
					break;
			}
			seenNames.clear();
			
			// The measure name comes from the first cell of the top header row,
			// defaulting to 'Value'.
			String measureName = getCell(row, 0);
			if (measureName.length() == 0) 
				measureName = VALUE;
			
			System.arraycopy(sourceRowHeaderNames, 0, transformedColumnHeaders, 0, sourceRowHeadersDepth);
			System.arraycopy(sourceColHeaderNames, 0, transformedColumnHeaders, sourceRowHeadersDepth, sourceColHeadersDepth);
			transformedColumnHeaders[transformedColumnHeaders.length -1] = measureName;
		}
		else
			transformedColumnHeaders = null;
	}
}
