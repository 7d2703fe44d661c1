/*
 * Contract for typed values: the base type is queried, and the text comes from toString.
 */
package com.ibm.cognos.aurora.api.model.value;

import com.ibm.cognos.aurora.api.model.datatype.BaseDataType;

/**
 * A typed value; <code>toString()</code> gives its text.
 */
public interface IValue {

	BaseDataType getBaseDataType();
}
