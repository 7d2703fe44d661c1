/*
 * Remembers the names it hands out and makes repeats unique by appending a counter.
 */
package com.ibm.cognos.aurora.core.util;

import java.util.HashSet;
import java.util.Set;

/**
 * Hands out names that are unique within the set.
 */
public final class UniqueNameSet {
	private final Set<String> mNames = new HashSet<String>();

	/**
	 * Returns the name itself while it is unused, else the name with the smallest free suffix
	 * " 2", " 3", ... The returned name is remembered.
	 */
	public String insert(String name) {
		String unique = name;
		// Example: inserting "Q1" three times gives "Q1", "Q1 2" and "Q1 3"; the search restarts
		// at 2 on each call.
		for (int i = 2; mNames.contains(unique); ++i) {
			unique = name + " " + i;
		}
		mNames.add(unique);
		return unique;
	}
}
