/*
 * Takes both the value string and the display string straight from the IPFGlideElement. A null
 * element yields null for both, not the empty text ValConverter gives.
 */
package com.draritra.process_flow.engine.serialization;

import com.draritra.process_flow.val.IPFGlideElement;

public class PFGlideElementConverter implements IValConverter<IPFGlideElement> {

    @Override
    public String value(IPFGlideElement ge) {
        if( null == ge)
            return null;
        return ge.getValue();
    }

    @Override
    public String displayValue(IPFGlideElement ge) {
        if(null == ge)
            return null;
        return ge.getDisplayValue();
    }

}
