package com.ibm.cognos.aurora.core.extract.xtab;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class CrosstabDataTest {

	/** Rows held in memory. */
	private static final class ArrayData implements IStructuredData {
		private final String[][] mRows;
		private int mNext;

		ArrayData(String[]... rows) {
			mRows = rows;
		}

		@Override
		public String[] nextRow() {
			return mNext < mRows.length ? mRows[mNext++].clone() : null;
		}

		@Override
		public void resetRows() {
			mNext = 0;
		}

		@Override
		public boolean isEmpty() {
			return mRows.length == 0;
		}

		@Override
		public void dispose() {
		}

		@Override
		public String getCurrentDatasourceID() {
			return "memory";
		}
	}

	@Test
	void nestedHeadersAreFilledAndSubtotalsSkipped() throws Exception {
		ArrayData source = new ArrayData(
				new String[] {"Sales", "", "Year", "Quarter"},
				new String[] {"", "", "2023", "", "2023 Total", "2024"},
				new String[] {"Region", "City", "Q1", "Q2", "", "Q1"},
				new String[] {"East", "Boston", "1", "2", "3", "4"},
				new String[] {"", "NYC", "5", "", "5", "6"},
				new String[] {"East Total", "", "6", "2", "8", "10"},
				new String[] {"West", "LA", "7", "8", "15", "9"});
		source.nextRow();
		CrosstabData data = new CrosstabData(source, new CrosstabParams(2, 3, true));
		assertTrue(data.load());
		assertEquals(5, data.getColumnCount());
		data.nextRow();
		data.nextRow();
		// Loading again reads from the labels and the first column once more.
		assertTrue(data.load());

		List<String> rows = new ArrayList<String>();
		for (String[] row = data.nextRow(); row != null; row = data.nextRow()) {
			rows.add(String.join("|", row));
		}
		assertEquals(List.of("Region|City|Year|Quarter|Sales",
				"East|Boston|2023|Q1|1", "East|Boston|2023|Q2|2", "East|Boston|2024|Q1|4",
				"East|NYC|2023|Q1|5", "East|NYC|2024|Q1|6",
				"West|LA|2023|Q1|7", "West|LA|2023|Q2|8", "West|LA|2024|Q1|9"), rows);
		assertEquals("memory", data.getCurrentDatasourceID());
	}

	@Test
	void singleLevelSkipsTotalsByNameButKeepsBareTotal() throws Exception {
		ArrayData source = new ArrayData(
				new String[] {"", "A", "Total", "Sum of A", "Grand Total"},
				new String[] {"x", "1", "2", "3", "6"},
				new String[] {"x Total", "1", "2", "3", "6"},
				new String[] {"Total", "4"});
		CrosstabData data = new CrosstabData(source, new CrosstabParams(1, 1, false));
		assertTrue(data.load());
		assertEquals(3, data.getColumnCount());
		assertArrayEquals(new String[] {"x", "A", "1"}, data.nextRow());
		assertArrayEquals(new String[] {"x", "Total", "2"}, data.nextRow());
		assertArrayEquals(new String[] {"Total", "A", "4"}, data.nextRow());
		assertNull(data.nextRow());
	}
}
