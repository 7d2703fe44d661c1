package com.ibm.cognos.aurora.core.extract.process;

import com.ibm.cognos.aurora.core.extract.TabularDataset;

/**
 * Interface that will allow different processing                            
 * operations to be applied to a Dataset.                            
 */
public interface ITabularDatasetProcessor 
{
	/**
	 * Provides the processor with a Dataset to 
	 * operate upon in-place.                                        
	 *                                                                   
	 * @param dataset The dataset to process.                     
	 */
	void process(TabularDataset dataset);
}
