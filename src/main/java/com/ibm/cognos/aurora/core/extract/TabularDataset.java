/*
 * Keeps a table in memory as a list of named, typed columns and a list of IValue arrays, one slot
 * per column, with null meaning no value. Columns are added first; rows then arrive through a
 * TabularDatasetAppender, which writes the package-visible row list directly and keeps each
 * column's non-null count. removeColumn keeps rows and columns aligned by rebuilding every row
 * without the removed position.
 */
package com.ibm.cognos.aurora.core.extract;

import com.ibm.cognos.aurora.api.model.datatype.BaseDataType;
import com.ibm.cognos.aurora.api.model.datatype.DataType;
import com.ibm.cognos.aurora.api.model.value.IValue;
import com.ibm.cognos.aurora.api.model.value.decor.IValueDecoration;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A named table of typed values: its columns and its rows, null standing for no value.
 */
public class TabularDataset {
	private final String mName;
	private final List<ColumnInfo> mColumns = new ArrayList<ColumnInfo>();
	/**
	 * getValue and removeColumn index each array by column position, so rows are expected to be as
	 * long as the column list.
	 */
	final List<IValue[]> mRows = new ArrayList<IValue[]>();

	TabularDataset(String name) {
		mName = name;
	}

	public String getDatasetName() {
		return mName;
	}

	public void addColumn(String name, DataType type) {
		mColumns.add(new ColumnInfo(name, type));
	}

	public int numColumns() {
		return mColumns.size();
	}

	public ColumnInfo getColumn(int index) {
		return mColumns.get(index);
	}

	public List<ColumnInfo> getColumns() {
		return mColumns;
	}

	/**
	 * Removes the first column of that name together with its values.
	 */
	public void removeColumn(String name) {
		for (int i = 0; i < mColumns.size(); ++i) {
			if (mColumns.get(i).getName().equals(name)) {
				// The removed column's non-null count leaves with its ColumnInfo; a name that
				// matches no column changes nothing.
				mColumns.remove(i);
				for (int r = 0; r < mRows.size(); ++r) {
					IValue[] row = mRows.get(r);
					// Example: removing column 1 from [a, b, c] copies [a] and then [c] into a
					// two-slot array, giving [a, c].
					IValue[] shorter = new IValue[row.length - 1];
					System.arraycopy(row, 0, shorter, 0, i);
					System.arraycopy(row, i + 1, shorter, i, shorter.length - i);
					mRows.set(r, shorter);
				}
				return;
			}
		}
	}

	public int numRows() {
		return mRows.size();
	}

	public IValue getValue(int row, int column) {
		return mRows.get(row)[column];
	}

	public TabularDatasetAppender openAppender() {
		return new TabularDatasetAppender(this);
	}

	/**
	 * A column's name, type, taboo types, decorations and count of non-null values.
	 */
	public static final class ColumnInfo {
		private final String mName;
		private final DataType mType;
		/**
		 * Handed out live by getTabooTypes, so types that callers add keep parsing from choosing
		 * them for this column.
		 */
		private final EnumSet<BaseDataType> mTabooTypes = EnumSet.noneOf(BaseDataType.class);
		/**
		 * Insertion-ordered and deduplicated by decoration equality, so a decoration seen on many
		 * cells is kept once, in first-seen order.
		 */
		private final Set<IValueDecoration> mDecorations = new LinkedHashSet<IValueDecoration>();
		int mNonNullCount;

		ColumnInfo(String name, DataType type) {
			mName = name;
			mType = type;
		}

		public String getName() {
			return mName;
		}

		public DataType getDataType() {
			return mType;
		}

		/**
		 * The types that values of this column must not take; the set may be changed.
		 */
		public EnumSet<BaseDataType> getTabooTypes() {
			return mTabooTypes;
		}

		/**
		 * Keeps the decoration, once.
		 */
		public void addValueDecoration(IValueDecoration decoration) {
			mDecorations.add(decoration);
		}

		public Set<IValueDecoration> getValueDecorations() {
			return mDecorations;
		}

		public int getNonNullCount() {
			return mNonNullCount;
		}
	}
}
