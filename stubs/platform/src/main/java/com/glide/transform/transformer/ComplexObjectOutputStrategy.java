// Stand-in for the platform's complex-object output strategy (com.glide.transform.transformer): the
// type of the complex object an XML document is turned into.
package com.glide.transform.transformer;

import com.draritra.cobject.ComplexObjectSchemaType;

/**
 * Makes {@link Transformer#transform()} write the extracted values into a new complex object of
 * the given type.
 */
public class ComplexObjectOutputStrategy {

    private final ComplexObjectSchemaType fType;

    public ComplexObjectOutputStrategy(ComplexObjectSchemaType type) {
        fType = type;
    }

    ComplexObjectSchemaType getType() {
        return fType;
    }
}
