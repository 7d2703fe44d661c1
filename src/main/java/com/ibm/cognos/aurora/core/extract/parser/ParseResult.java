/*
 * Mutable holder the parsers write into: a null value means nothing was recognized, and
 * getDecorations returns the live list, which the parsers clear and then append to.
 */
package com.ibm.cognos.aurora.core.extract.parser;

import com.ibm.cognos.aurora.api.model.value.IValue;
import com.ibm.cognos.aurora.api.model.value.decor.IValueDecoration;

import java.util.ArrayList;
import java.util.List;

public final class ParseResult {
    private IValue mValue;
    private final List<IValueDecoration> mDecorations = new ArrayList<>(2);

    public IValue getValue(){
        return mValue;
    }
    public void setValue(IValue value){
        mValue = value;
    }
    public List<IValueDecoration> getDecorations(){
        return mDecorations;
    }

}
