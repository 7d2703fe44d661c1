/*
 * Immutable description of where a pivot table's data begins and whether its corner holds labels.
 * startImportAt is fixed at 0, so no leading rows are skipped, and positions are stored as given,
 * without checks.
 */
package com.ibm.cognos.aurora.core.extract.xtab;

/**
 * Where a pivot table's data starts and whether it has labels.
 */
public class CrosstabParams
{
	/** Index of the first data column, which is the number of row header columns. */
	public final int startX;
	/** Index of the first data row, which is the number of header rows. */
	public final int startY;
	/** True when the first header row holds labels rather than column headers. */
	public final boolean hasLabels;
	/** Number of leading rows skipped before the header. */
	public final int startImportAt = 0;

	public CrosstabParams(int startX, int startY, boolean hasLabels)
	{
		this.startX = startX;
		this.startY = startY;
		this.hasLabels = hasLabels;
	}
}
