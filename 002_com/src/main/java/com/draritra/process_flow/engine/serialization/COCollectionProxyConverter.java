/*
 * Unwraps a COCollectionProxy to its underlying collection for the value, and uses the
 * collection's toString for display; a null proxy gives null for both.
 */
package com.draritra.process_flow.engine.serialization;

public class COCollectionProxyConverter implements IValConverter<COCollectionProxy> {

    @Override
    public Object value(COCollectionProxy proxy) {
        if( proxy == null ){
            return null;
        }
        return proxy.refRecord();
    }

    @Override
    public String displayValue(COCollectionProxy proxy) {
        return proxy == null ? null : proxy.refRecord().toString();
    }

}
