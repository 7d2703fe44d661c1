/*
 * Command-line entry that reads an .xls file, or one named sheet of it, and exits with status 1
 * unless its layout is a crosstab. Otherwise it extracts the crosstab into the datasets of a
 * US-locale context, drops empty columns from each, and closes the extracter. It then prints every
 * dataset as a line with its name and column names, followed by one line per row, each cell shown
 * with its base type or as "(none)" when null.
 */
import com.ibm.cognos.aurora.api.model.value.IValue;
import com.ibm.cognos.aurora.core.extract.ExtractionContext;
import com.ibm.cognos.aurora.core.extract.TabularDataset;
import com.ibm.cognos.aurora.core.extract.XtabXLSExtracter;
import com.ibm.cognos.aurora.core.extract.process.DropEmptyColumns;
import com.ibm.icu.util.ULocale;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Flattens the crosstab of an .xls sheet and prints the dataset.
 * Usage: FlattenXtab FILE.xls [SHEET]
 */
public class FlattenXtab {

	public static void main(String[] args) {
		// Without a file argument, args[0] throws before anything is read; without a second
		// argument, null is passed as the sheet.
		XtabXLSExtracter extracter = new XtabXLSExtracter(new File(args[0]), args.length > 1 ? args[1] : null);
		if (!extracter.isXtab()) {
			System.out.println("The sheet holds no crosstab.");
			System.exit(1);
		}
		ExtractionContext context = new ExtractionContext(ULocale.US);
		extracter.extractDatasets(context);
		for (TabularDataset dataset : context.getDatasets()) {
			new DropEmptyColumns().process(dataset);
		}
		extracter.close();

		for (TabularDataset dataset : context.getDatasets()) {
			List<String> names = new ArrayList<String>();
			for (TabularDataset.ColumnInfo column : dataset.getColumns()) {
				names.add(column.getName());
			}
			System.out.println(dataset.getDatasetName() + ": " + String.join(" | ", names));
			for (int r = 0; r < dataset.numRows(); r++) {
				List<String> cells = new ArrayList<String>();
				for (int c = 0; c < dataset.numColumns(); c++) {
					IValue value = dataset.getValue(r, c);
					cells.add(value == null ? "(none)" : value + " (" + value.getBaseDataType() + ")");
				}
				System.out.println(String.join(" | ", cells));
			}
		}
	}
}
