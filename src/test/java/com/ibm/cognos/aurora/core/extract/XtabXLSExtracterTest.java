/*
 * Tests the .xls crosstab extracter on small workbooks built with Apache POI in a temporary
 * directory. One test checks which layouts count as crosstabs, including a missing sheet and a
 * text file with an .xls name. Two others check that a pivot becomes one row per non-empty data
 * cell, holding the row header, the column header and the typed value, with Grand Total rows and
 * columns left out.
 */
package com.ibm.cognos.aurora.core.extract;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.cognos.aurora.api.model.value.IValue;
import com.ibm.icu.util.ULocale;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFFormulaEvaluator;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XtabXLSExtracterTest {
	@TempDir
	Path mDir;

	/**
	 * Writes one sheet "Pivot" to an .xls file. A Double is a numeric cell, a String starting with
	 * '=' a formula, null no cell.
	 */
	private File writeXls(Object[][] rows) throws Exception {
		// Every call writes the same path, so a later call replaces the file that an earlier
		// extracter in the same test was built on.
		File file = mDir.resolve("book.xls").toFile();
		try (HSSFWorkbook wb = new HSSFWorkbook(); FileOutputStream out = new FileOutputStream(file)) {
			HSSFSheet sheet = wb.createSheet("Pivot");
			for (int r = 0; r < rows.length; r++) {
				HSSFRow row = sheet.createRow(r);
				for (int c = 0; c < rows[r].length; c++) {
					Object v = rows[r][c];
					if (v instanceof Double)
						row.createCell(c).setCellValue((Double) v);
					else if (v instanceof String && ((String) v).startsWith("="))
						row.createCell(c).setCellFormula(((String) v).substring(1));
					else if (v != null)
						row.createCell(c).setCellValue((String) v);
				}
			}
			// Evaluating first stores cached results in the file, which the reader shows instead
			// of the formula, so "=2+3" reads as 5.
			HSSFFormulaEvaluator.evaluateAllFormulaCells(wb);
			wb.write(out);
		}
		return file;
	}

	/** Extracts the file; returns the column names, then one line per row of "TYPE value" cells. */
	private List<String> extract(File file) {
		XtabXLSExtracter extracter = new XtabXLSExtracter(file);
		assertTrue(extracter.isXtab());
		ExtractionContext context = new ExtractionContext(ULocale.US);
		extracter.extractDatasets(context);
		extracter.close();
		TabularDataset ds = context.getDatasets().get(0);
		List<String> lines = new ArrayList<String>();
		List<String> names = new ArrayList<String>();
		for (TabularDataset.ColumnInfo column : ds.getColumns())
			names.add(column.getName());
		lines.add(String.join("|", names));
		for (int r = 0; r < ds.numRows(); r++) {
			List<String> cells = new ArrayList<String>();
			for (int c = 0; c < ds.numColumns(); c++) {
				IValue value = ds.getValue(r, c);
				cells.add(value.getBaseDataType() + " " + value);
			}
			lines.add(String.join("|", cells));
		}
		return lines;
	}

	@Test
	void detectsCrosstabsOnly() throws Exception {
		File pivot = writeXls(new Object[][] {{null, "Q1"}, {"East", 1.0}});
		assertTrue(new XtabXLSExtracter(pivot).isXtab());
		assertTrue(new XtabXLSExtracter(pivot, "Pivot").isXtab());
		// A sheet name the workbook lacks yields no crosstab rather than an exception.
		assertFalse(new XtabXLSExtracter(pivot, "Other").isXtab());

		File plain = writeXls(new Object[][] {{"Id", "Name"}, {1.0, "Bob"}, {2.0, "Ann"}});
		// Text follows a number in each data row, so no row qualifies as data.
		assertFalse(new XtabXLSExtracter(plain).isXtab());
		File numbers = writeXls(new Object[][] {{"Price", "Qty"}, {1.0, 2.0}});
		// The numeric row has no text before it, so there is no header column.
		assertFalse(new XtabXLSExtracter(numbers).isXtab());

		File text = mDir.resolve("notes.xls").toFile();
		Files.writeString(text.toPath(), "Region,Q1\nEast,1\n");
		// Comma-separated text under an .xls name is reported as no crosstab.
		assertFalse(new XtabXLSExtracter(text).isXtab());
	}

	@Test
	void extractsLabelledPivotWithoutTotals() throws Exception {
		File file = writeXls(new Object[][] {
				{"Sum of\nSales", "Quarter"},
				{"Region", "Q1", "Q2", "Grand Total"},
				{"East", 10.0, 20.5, 30.5},
				{"West", "=2+3", null, 5.0},
				{"Grand Total", 15.0, 20.5, 35.5}});
		// The corner label, with its newline collapsed, names the value column. Whole numbers come
		// out as LONG and 20.5 as DECIMAL, and West's empty Q2 cell produces no row.
		assertEquals(List.of("Region|Quarter|Sum of Sales",
				"STRING East|STRING Q1|LONG 10",
				"STRING East|STRING Q2|DECIMAL 20.5",
				"STRING West|STRING Q1|LONG 5"), extract(file));
	}

	@Test
	void extractsPivotWithoutLabelsUnderNumberedColumns() throws Exception {
		File file = writeXls(new Object[][] {{null, "Q1", "Q2"}, {"East", 1.0, 2.0}, {"West", null, 4.0}});
		// Without a corner label the columns are numbered, and the empty West Q1 cell is skipped.
		assertEquals(List.of("Column 1|Column 2|Column 3",
				"STRING East|STRING Q1|LONG 1",
				"STRING East|STRING Q2|LONG 2",
				"STRING West|STRING Q2|LONG 4"), extract(file));
	}
}
