// Stand-in for the maker's complex-object library (com.draritra.cobject): a value that is set.
package com.draritra.cobject;

final class ComplexValue implements IComplexValue {

    private final Object fValue;

    ComplexValue(Object value) {
        fValue = value;
    }

    @Override
    public Object getValue() {
        return fValue;
    }

    @Override
    public boolean isNull() {
        return false;
    }

    @Override
    public String asString() {
        return fValue instanceof String ? (String) fValue : ComplexObjectCodec.dataJson(fValue);
    }
}
