package com.draritra.process_flow.operation.utils;

import com.glide.transform.transformer.TransformerType;
import com.draritra.cobject.ComplexObject;
import com.draritra.cobject.ComplexObjectCollection;
import com.draritra.process_flow.val.IOutVal;
import com.draritra.process_flow.val.InVal;
import com.draritra.process_flow.val.transform.COValTransform;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Helper class used to take a {@link InVal} and determine if any of the referenced {@link com.glide.util.IOValue}
 * contains one of the supported objects for replacement.
 *
 * Should a supported object be found then the reference will be swapped out with transformed reference and returned as
 * a new {@link InVal}, otherwise the original {@link InVal} will be returned instead
 */
public class InValCOReferenceTransformer {

    private final TransformerType fFormat;
    private final InVal fInVal;

    public InValCOReferenceTransformer(InVal inVal, TransformerType format) {
        this.fInVal = inVal;
        this.fFormat = format;

        // A null format is rejected here because every replacement needs it. A null inVal is
        // accepted, and transformInVal returns it unchanged.
        if (fFormat == null) {
            throw new IllegalArgumentException("Invalid TransformerType format received");
        }
    }

    /**
     * Does the InVal contains any {@link com.glide.util.IOValue}'s referencing supported objects
     */
    private boolean inValHasComplexObjectsPresent() {
        return fInVal.references().stream()
            .anyMatch(currIOutVal -> testIfValueSupportedForReplacement(currIOutVal.value()));
    }

    private boolean testIfValueSupportedForReplacement(Object value) {
        return value instanceof ComplexObject || value instanceof ComplexObjectCollection;
    }

    /**
     * Provided the passed InVal contains supported objects a modified InVal will be returned, containing transformed result
     * otherwise the passed InVal will be returned
     */
    public InVal transformInVal() {
        // A null InVal, or one with no ComplexObject or ComplexObjectCollection reference, is
        // returned as the same instance rather than a copy.
        if (fInVal != null && inValHasComplexObjectsPresent()) {
            // With a non-blank template, every reference is kept in its original order so the
            // template placeholders still line up.
            if (StringUtils.isNotBlank(fInVal.template())) {
                return transformInValWithTemplate(fInVal);
            }

            return transformInValWithoutTemplate(fInVal);
        }

        return fInVal;
    }

    /**
     * This method assumes the InVal has a single {@link com.glide.util.IOValue} reference marked as
     * fInVal.references().get(0) and a blank template
     */
    InVal transformInValWithoutTemplate(InVal inVal) {
        InVal newInVal = new InVal();
        // Only the first reference is used. This reads fInVal, not the inVal parameter.
        newInVal.value(replaceIOutValIfComplexObject(fInVal.references().get(0)));
        return newInVal;
    }

    /**
     * Scenario when the fInVal contains a template referencing multiple {@link com.glide.util.IOValue}'s
     */
    InVal transformInValWithTemplate(InVal inVal) {
        InVal newInVal = new InVal();
        // Copies the list so that replaceAll does not alter the original InVal's references.
        List<IOutVal> references = new ArrayList<>(fInVal.references());
        references.replaceAll(this::replaceIOutValIfComplexObject);
        newInVal.value(fInVal.template(), references.toArray(new IOutVal[0]));
        return newInVal;
    }

    /**
     * Replaces a {@link IOutVal} value containing a reference to the supported objects if the value it references is
     * one of the supported objects otherwise the original InVal will be returned
     */
    IOutVal replaceIOutValIfComplexObject(IOutVal outVal) {
        if (testIfValueSupportedForReplacement(outVal.value())) {
            // Wraps the reference so its object is serialized in fFormat without pretty printing.
            return COValTransform.newCOValTransform()
                .outputFormat(fFormat)
                .prettyPrint(false)
                .outVal(outVal)
                .build();
        } else {
            return outVal;
        }
    }

}
