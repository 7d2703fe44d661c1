/*
 * Writes rows into a dataset's row list and keeps its per-column non-null counts in step; close
 * does nothing.
 */
package com.ibm.cognos.aurora.core.extract;

import com.ibm.cognos.aurora.api.model.value.IValue;

/**
 * Appends rows to a dataset.
 */
public class TabularDatasetAppender {
	private final TabularDataset mDataset;

	TabularDatasetAppender(TabularDataset dataset) {
		mDataset = dataset;
	}

	/**
	 * Stores a copy of the row, one value per column, and counts each column's non-null values.
	 */
	public void appendRow(IValue[] row) {
		// The clone lets a caller refill one array for every row.
		mDataset.mRows.add(row.clone());
		for (int i = 0; i < row.length; ++i) {
			if (null != row[i])
				++mDataset.getColumn(i).mNonNullCount;
		}
	}

	public void close() {
	}
}
