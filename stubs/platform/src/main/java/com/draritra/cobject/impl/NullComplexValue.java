// Stand-in for the maker's complex-object library (com.draritra.cobject.impl): the value of a declared but unset path.
package com.draritra.cobject.impl;

import com.draritra.cobject.IComplexValue;

/**
 * What {@code ComplexObject.getValue(path)} gives for a declared path that holds no value.
 */
public class NullComplexValue implements IComplexValue {

    @Override
    public Object getValue() {
        return null;
    }

    @Override
    public boolean isNull() {
        return true;
    }

    @Override
    public String asString() {
        return null;
    }
}
