package com.ibm.cognos.aurora.core.extract.process;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.cognos.aurora.api.model.datatype.DataTypes;
import com.ibm.cognos.aurora.api.model.value.IValue;
import com.ibm.cognos.aurora.api.model.value.ValueFactory;
import com.ibm.cognos.aurora.core.extract.ExtractionContext;
import com.ibm.cognos.aurora.core.extract.TabularDataset;
import com.ibm.cognos.aurora.core.extract.TabularDatasetAppender;
import com.ibm.icu.util.ULocale;

import org.junit.jupiter.api.Test;

class DropEmptyColumnsTest {

	@Test
	void dropsOnlyAllNullColumnsAndKeepsTheOthersValues() {
		TabularDataset ds = new ExtractionContext(ULocale.US).createDataset("Dataset", "Unknown");
		for (String name : new String[] {"Empty", "A", "Gap", "B"})
			ds.addColumn(name, DataTypes.getStringType(1));
		TabularDatasetAppender appender = ds.openAppender();
		appender.appendRow(new IValue[] {null, ValueFactory.createString("a1"), null, null});
		appender.appendRow(new IValue[] {null, null, null, ValueFactory.createBoolean(true)});
		appender.close();

		new DropEmptyColumns().process(ds);

		assertEquals(2, ds.numColumns());
		assertEquals("A", ds.getColumn(0).getName());
		assertEquals("B", ds.getColumn(1).getName());
		assertEquals("a1", ds.getValue(0, 0).toString());
		assertEquals(null, ds.getValue(0, 1));
		assertEquals("true", ds.getValue(1, 1).toString());
	}
}
