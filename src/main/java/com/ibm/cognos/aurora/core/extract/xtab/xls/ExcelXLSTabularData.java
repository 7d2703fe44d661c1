/*
 * Adapts one Apache POI .xls sheet to the row interface, turning each cell into the text a
 * US-locale DataFormatter shows. A cursor walks row indexes from 0 to the last row number, and
 * resetRows rewinds it. dispose drops the sheet, after which no method here may be called.
 */
package com.ibm.cognos.aurora.core.extract.xtab.xls;

import com.ibm.cognos.aurora.core.extract.xtab.IStructuredData;

import java.util.Locale;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.ss.usermodel.DataFormatter;

/**
 * The rows of an .xls sheet, from row 0 to the last, each cell's text as Excel shows it in
 * Locale.US. A formula cell shows its cached result, a missing cell is "" and a missing row is an
 * empty array.
 */
public class ExcelXLSTabularData implements IStructuredData
{
	private HSSFSheet sheet;
	private final DataFormatter formatter = new DataFormatter(Locale.US);
	private int nextRow = 0;

	public ExcelXLSTabularData(HSSFSheet sheet)
	{
		this.sheet = sheet;
		formatter.setUseCachedValuesForFormulaCells(true);
	}

	@Override
	public String[] nextRow()
	{
		if (isEmpty() || nextRow > sheet.getLastRowNum())
			return null;
		
		// A row absent from the sheet still advances the cursor, so positions keep matching sheet
		// row numbers.
		HSSFRow row = sheet.getRow(nextRow++);
		if (row == null)
			return new String[0];
		
		// POI reports one past the last cell index, or -1 for a row without cells, hence the clamp
		// to 0.
		String[] cells = new String[Math.max(0, row.getLastCellNum())];
		for (int i = 0; i < cells.length; i++)
			cells[i] = formatter.formatCellValue(row.getCell(i));
		return cells;
	}

	@Override
	public void resetRows()
	{
		nextRow = 0;
	}

	@Override
	public boolean isEmpty()
	{
		return sheet.getPhysicalNumberOfRows() == 0;
	}

	@Override
	public void dispose()
	{
		sheet = null;
	}

	@Override
	public String getCurrentDatasourceID()
	{
		return sheet.getSheetName();
	}
}
