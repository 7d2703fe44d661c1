/*
 * Reads one sheet of an XLS workbook when constructed and, if the sheet looks like a crosstab,
 * keeps it as flattened CrosstabData; otherwise data stays null and isXtab reports false.
 * extractDatasets builds a single dataset in two steps. First, extractDataItems defines the
 * columns, either from a header row it consumes from data or as numbered columns. Then each
 * remaining row is parsed cell by cell through the context and appended. The expected order is to
 * construct, check isXtab, call extractDatasets, then call close to dispose the crosstab data.
 */
package com.ibm.cognos.aurora.core.extract;

import com.ibm.cognos.aurora.api.importer.ImportException;
import com.ibm.cognos.aurora.api.model.datatype.DataTypes;
import com.ibm.cognos.aurora.api.model.value.IValue;
import com.ibm.cognos.aurora.api.model.value.decor.IValueDecoration;
import com.ibm.cognos.aurora.core.extract.parser.ParseResult;
import com.ibm.cognos.aurora.core.extract.xtab.CrosstabData;
import com.ibm.cognos.aurora.core.extract.xtab.CrosstabHelper;
import com.ibm.cognos.aurora.core.extract.xtab.xls.ExcelXLSTabularData;
import com.ibm.cognos.aurora.core.util.UniqueNameSet;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Locale;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * An XLSExtracter for flattening and importing cross-tabulated Excel data (XLS format).
 */
public class XtabXLSExtracter extends TabularExtracter {

	/**
	 * Null when the file can't be read, the named sheet is missing, or the sheet is not detected
	 * as a crosstab.
	 */
	private CrosstabData data;
	/**
	 * Both fields are set by analyzeSheet during construction; extractDataItems reads them to
	 * decide how to name columns.
	 */
	private boolean mHasHeader;
	private int mColumnCount;

	private final String mSheetName;

	public XtabXLSExtracter(File file) {
		this(file, null);
	}
	public XtabXLSExtracter(File file, String sheetName) {
		mSheetName = sheetName;
		// Any failure while reading or analysing the workbook is swallowed here, leaving data null
		// instead of failing construction.
		try {
			data = getXtab(file);
		}
		catch (Exception e) {
			data = null;
		}
	}

	public boolean isXtab() {
		return data  != null;
	}

	public CrosstabData getXtabData() {
		return data;
	}

	@Override
	public void extractDatasets(ExtractionContext context) {
		context.setDataSourceType("Excel97File");
		context.setNeedsISO8601Reconciliation(true);
		TabularDataset ds = context.createDataset("Dataset", "Unknown");
		try {
			// Must run before the row loop, because when mHasHeader is set it consumes the header
			// row from data.
			extractDataItems(data, ds, context);
			TabularDatasetAppender appender = ds.openAppender();
			try {
				IValue [] row = new IValue[ds.numColumns()];
				ParseResult parseResult = new ParseResult();
				String[] rawRow = null;
				while ((rawRow = data.nextRow()) != null) {
					// The row array is reused for every row, so it is cleared first; cells that
					// are skipped then stay null.
					for (int i = 0; i < row.length; ++i) {
						row[i] = null;
					}
					int index = 0;
					// Empty cells still advance index so later values stay in their own columns;
					// cells beyond numColumns are dropped.
					for (int i = 0; i < rawRow.length && index < row.length; ++i) {
						String strValue = rawRow[i];
						if (null == strValue || strValue.isEmpty()) {
							++index;
							continue;
						}
						TabularDataset.ColumnInfo colInfo = ds.getColumn(index);
						assert (null != colInfo);
						strValue = ExtractionContext.sanitizeDataText(strValue);
						// The column's taboo types limit which types the parse may produce, and
						// the returned decorations are accumulated on that column.
						context.parseValue(strValue, colInfo.getTabooTypes(), parseResult);
						row[index++] = parseResult.getValue();
						for (IValueDecoration decor : parseResult.getDecorations()) {
							colInfo.addValueDecoration(decor);
						}
					}
					appender.appendRow(row);
				}
			}
			finally {
				appender.close();
			}
		}
		catch(Exception ioe) {
			logger.error(ioe.getLocalizedMessage(), getClass().getName() + "::extractDatasets()");
			throw new ImportException(ioe);
		}
	}

	@Override
	public void close() {
		if (data != null) {
			data.dispose();
		}
	}

	private CrosstabData getXtab(File file) throws Exception {
		InputStream is = null;
		try {
			is = new BufferedInputStream(new FileInputStream(file));
			HSSFWorkbook wb = new HSSFWorkbook(is);
			HSSFSheet sheet = null;
			// getSheet returns null for an unknown name, and analyzeSheet then returns null.
			if (mSheetName != null)
				sheet = wb.getSheet(mSheetName);
			else
				sheet = wb.getSheetAt(0);
			return analyzeSheet(sheet);
		}
		finally {
			if (is != null)
				is.close();
		}
	}

	private CrosstabData analyzeSheet(HSSFSheet sheet) throws Exception {
		if (sheet != null) {
			ExcelXLSTabularData data = new ExcelXLSTabularData(sheet);
			CrosstabHelper helper = new CrosstabHelper(data, Locale.US);
			// The header flag is recorded even when the sheet turns out not to be a crosstab.
			mHasHeader = helper.hasLabels();
			if (helper.isCrosstab()) {
				CrosstabData xtab = new CrosstabData(helper);
				xtab.load();
				mColumnCount = xtab.getColumnCount();
				return xtab;
			}
		}

		return null;
	}

	private void extractDataItems(CrosstabData data, TabularDataset ds, ExtractionContext ctx) throws Exception {

		UniqueNameSet uniqueNames = new UniqueNameSet();

		if (mHasHeader) {
			String[] header = data.nextRow();
			// With a header, the column count comes from the header row's length rather than
			// mColumnCount; empty labels become "Column" before the unique-name insert.
			for (int i = 0; i < header.length; ++i) {
				String label = header[i];
				if (null == label || label.length() == 0) {
					label = "Column";
				}
				else {
					label = ExtractionContext.sanitizeLabelText(label);
				}
				ds.addColumn(uniqueNames.insert(label), DataTypes.getStringType(1));
			}
		}
		else {
			for (int i = 0; i < mColumnCount; ++i) {
				// Without a header, names are numbered from 1, so three columns give "Column 1",
				// "Column 2" and "Column 3".
				ds.addColumn("Column " + (i + 1), DataTypes.getStringType(1));
			}
		}
	}
}
