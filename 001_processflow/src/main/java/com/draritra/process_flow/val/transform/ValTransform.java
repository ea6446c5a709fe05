/*
 * Base for single-source transforms: subclasses compute value() from the wrapped source, while
 * value presence and observer registration pass straight through to that source. The simpleType
 * hint is serialized through the hint accessors, and the error message is only stored and
 * returned.
 */
package com.draritra.process_flow.val.transform;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.draritra.process_flow.val.IOutVal;
import com.draritra.process_flow.val.InVal;
import com.draritra.process_flow.val.SimpleType;

public abstract class ValTransform implements IOutVal {

    @JsonProperty("outVal")
    private IOutVal fOutVal;

    @JsonProperty("simpleType")
    private  SimpleType fSimpleType;

    @JsonProperty("errorMessage")
    private String errorMessage;

    public ValTransform(IOutVal outVal) {
        fOutVal = outVal;
    }

    public abstract Object value();

    /**
     * Presence follows the source, so a transform reports a value whenever its input has one, even
     * where value() then returns null.
     */
    public boolean hasValue() {return fOutVal.hasValue();}

    protected IOutVal outVal() {
        return fOutVal;
    }

    public void addObserver(InVal inVal) {
        // Observers attach to the source rather than to this transform.
        fOutVal.addObserver(inVal);
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @Override
    @JsonSetter("simpleType")
    public void hint(SimpleType choice) {
        // A null hint is stored as OPAQUE, and the getter maps a never-set null to OPAQUE too, so
        // hint() never returns null.
        if(choice != null) {
            fSimpleType = choice;
        } else {
            fSimpleType = SimpleType.OPAQUE;
        }
    }

    @Override
    @JsonGetter("simpleType")
    public SimpleType hint() {
        return this.fSimpleType == null ?  SimpleType.OPAQUE : this.fSimpleType;
    }

}
