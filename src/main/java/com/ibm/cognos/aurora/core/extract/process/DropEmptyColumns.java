package com.ibm.cognos.aurora.core.extract.process;

import com.ibm.cognos.aurora.core.extract.TabularDataset;
import com.ibm.cognos.aurora.core.logging.ILogger;
import com.ibm.cognos.aurora.core.logging.LoggerManager;

import java.util.LinkedList;
import java.util.List;

/**
 * Removes the columns that only had null in it's rows in a dataset
 */
public final class DropEmptyColumns implements ITabularDatasetProcessor
{
	private static final ILogger logger = LoggerManager.getLogger("ATHENA.core.aurora_core");
	
	/**
	 * Removes the columns that only had null in it's rows in a dataset
	 */
	@Override
	public void process(TabularDataset dataset)
	{
		// Columns are collected first and removed afterwards, so the dataset's column list is not
		// changed while it is being iterated.
		List<TabularDataset.ColumnInfo> columnsToDrop = new LinkedList<TabularDataset.ColumnInfo>();
		
		for (TabularDataset.ColumnInfo colInfo : dataset.getColumns())
		{
			if (colInfo.getNonNullCount() == 0)
				columnsToDrop.add(colInfo);
		}
		
		for (TabularDataset.ColumnInfo colInfo : columnsToDrop)
		{		
			// The guard avoids the String.format cost when warnings are off.
			if (logger.isWarnEnabled())
			{
				String msg = String.format("Dropping empty column (%s) from dataset '%s'", colInfo.getName(), dataset.getDatasetName());
				logger.warn(msg, this.getClass().getName() + "::process()");
			}
			dataset.removeColumn(colInfo.getName());
		}
	}
}
