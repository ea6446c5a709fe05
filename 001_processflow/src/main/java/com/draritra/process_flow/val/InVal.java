/*
 * Implements the input end of a value link: an InVal holds references to output vals and
 * recomputes its own value each time one of them calls valueReady. The value comes from a string
 * template evaluated over the references, or else from an IValTemplate applied to them, or else
 * from the first reference's value, in that order of precedence. On read, string values go through
 * evaluators: value and decryptedValue pass them to the encryption evaluator with different flags,
 * and displayValue masks them. During deserialization, references that are already resolved are
 * restored without recomputing the value.
 */
package com.draritra.process_flow.val;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIdentityReference;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonTypeResolver;
import com.google.common.collect.ImmutableList;
import com.draritra.process_flow.engine.serialization.ValEvaluator;
import com.draritra.process_flow.engine.serialization.ValValueTypeResolver;
import com.draritra.process_flow.val.transform.IValTemplate;
import com.draritra.process_flow.val.transform.ValTransform;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Val that comes from a corresponding OutVal. Therefore it can be "lambda'd" to
 * extract value from previous outval.
 *
 */
public final class InVal extends Val {

    
    /* Symbols for delimiting references 
     * Bracketed escapes required for splits to be interpreted literally */
    public static final String REF_START = "\\{";
    public static final String REF_END = "\\}";


    /**
     * Compared by identity: while fReferences is this list, no mutable list exists yet, and any
     * add must first replace it with a new ArrayList.
     */
    private static final ImmutableList<IOutVal> IMMUTABLE_EMPTY_LIST = ImmutableList.copyOf(Collections.EMPTY_LIST);

    @JsonIdentityReference
    private List<IOutVal> fReferences = IMMUTABLE_EMPTY_LIST;

    /**
     * When empty, valueReady skips the string-template branch and falls through to the val
     * template or the plain first-reference copy.
     */
    @JsonProperty("template")
    private String fTemplate = "";

    @JsonProperty("inputUsed")
    private boolean fInputUsed = false;

    @JsonProperty("valTemplate")
    private IValTemplate fValTemplate;

    /**
     * Written by valueReady from the first referenced ValTransform that reports an error;
     * valueReady never resets it, so it stays until setErrorMessage changes it.
     */
    @JsonProperty("errorMessage")
    private String errorMessage = null;

    public InVal() {
    }

    /**
     * Restores serialized state; references arrive later through the references setter, and
     * internStrings runs only after all fields are set.
     */
    @JsonCreator
    public InVal(@JsonProperty("value") @JsonTypeResolver(ValValueTypeResolver.class) @JsonTypeInfo(include = JsonTypeInfo.As.PROPERTY, use = JsonTypeInfo.Id.CLASS, property = "@class") Object value,
                 @JsonProperty("displayValue") @JsonTypeInfo(include = JsonTypeInfo.As.PROPERTY, use = JsonTypeInfo.Id.CLASS, property = "@class") Object displayValue,
                 @JsonProperty("template") String template,
                 @JsonProperty("hasValue") boolean hasValue,
                 @JsonProperty("inputUsed") boolean inputUsed) {
        this.fValue = fromDeserializedValue(value);
        this.fDisplayValue = fromDeserializedDisplayValue(displayValue);
        this.fTemplate = template;
        this.fHasValue = hasValue;
        this.fInputUsed = inputUsed;
        internStrings();
    }

    public <T> InVal(T value) {
        super(value);
    }

    /**
     * Requesting the current one provide us with a value
     * 
     * @param outVal
     */
    public void value(IOutVal outVal) {
        // Appends without clearing, so repeated calls accumulate references; the value is
        // recomputed at once from whatever the references currently hold.
        reference(outVal);
    }

    /**
     * Sets a template evaluated against the given references; without
     * references the template is stored as a plain value.
     *
     * @param staticTemplate
     * @param references
     */
    public void value(String staticTemplate, IOutVal... references) {
        // With a null or empty reference array the template text itself is stored as the value;
        // otherwise earlier references are replaced by the given ones.
        if (references == null || references.length == 0) {
            value(staticTemplate);
        } else {
            fTemplate = staticTemplate;
            // Clearing first keeps earlier references from feeding the new template; each
            // reference() call below also runs valueReady, so the template is evaluated once per
            // reference and once more after the loop.
            clearReference();
            for (IOutVal reference : references) {
                reference(reference);
            }
            value(ValEvaluator.evalTemplate(fTemplate, fSimpleType, references()));
            // True when no reference was kept or every reference has a value; with two references
            // where only the first has a value it stays false until the second one notifies.
            fHasValue = !hasReference() || fReferences != IMMUTABLE_EMPTY_LIST &&
                    fReferences.stream().allMatch(ref -> ref.hasValue());
        }
    }

    /**
     * References are not checked for emptiness here; with none, applyReferences receives an empty
     * list and hasValue becomes true. fTemplate is left as it was, so a non-empty string template
     * still wins in valueReady.
     */
    public void value(IValTemplate template, IOutVal... references) {
        fValTemplate = template;
        clearReference();
        for (IOutVal reference : references) {
            reference(reference);
        }
        value(fValTemplate.applyReferences(references()));
        fHasValue = !hasReference() || fReferences != IMMUTABLE_EMPTY_LIST &&
                fReferences.stream().allMatch(ref -> ref.hasValue());
    }

    // This method name is meant to emphasize that this needs to be called before
    // OutValFields actually have any value (otherwise use referenceIfAvailable )
    private void reference(IOutVal outVal) {
        // A null reference is ignored. Otherwise the reference is appended, the value recomputed,
        // and this val registered as an observer, so later assignments on the OutVal call
        // valueReady again.
        if (outVal == null) {
            return;
        }
        if (fReferences == IMMUTABLE_EMPTY_LIST) {
            fReferences = new ArrayList<>();
        }
        fReferences.add(outVal);
        valueReady();
        outVal.addObserver(this);
    }

    /**
     * A null or unresolved reference goes through reference(); a resolved one is appended and
     * observed without running valueReady, so the deserialized value is kept unchanged.
     */
    private void referenceIfAvailable(IOutVal outVal) {
        if (outVal == null || !outVal.valueResolved()) {
            reference(outVal);
        } else {
            if (fReferences == IMMUTABLE_EMPTY_LIST) {
                fReferences = new ArrayList<>();
            }
            fReferences.add(outVal);
            outVal.addObserver(this);
        }
    }

    @Override
    public boolean hasValue() {
        return fHasValue;
    }

    @Override
    public Object value() {
        // Strings pass through the encryption evaluator with flag true; other values, null
        // included, are returned as stored.
        Object evalValue = super.value();
        if (evalValue instanceof String) {
            return ValEvaluator.evalIfEncrypted((String)evalValue, true);
        } else {
            return super.value();
        }
    }

    @Override
    public String displayValue() {
        Object evalValue = super.value();
        if (evalValue instanceof String) {
            return ValEvaluator.evalMaskedValue((String)evalValue);
        } else {
            return super.displayValue();
        }
    }

    /**
     * Same path as value() but with flag false passed to the evaluator.
     */
    public Object decryptedValue() {
        Object evalValue = super.value();
        if (evalValue instanceof String) {
            return ValEvaluator.evalIfEncrypted((String)evalValue, false);
        } else {
            return super.value();
        }
    }

    /**
     * Restores deserialized references, registering already resolved ones
     * without re-evaluating this value.
     */
    @JsonSetter("references")
    private void references(List<IOutVal> references) {
        // Each deserialized reference is added through referenceIfAvailable, appending to any
        // references already present.
        references.forEach(outVal -> referenceIfAvailable(outVal));
    }

    @JsonGetter("references")
    public ImmutableList<IOutVal> references() {
        // Returns a new immutable copy on each call, so callers cannot alter the internal list;
        // the shared empty list is returned directly when nothing was added.
        return fReferences == IMMUTABLE_EMPTY_LIST
                ? IMMUTABLE_EMPTY_LIST
                : ImmutableList.copyOf(fReferences);
    }

    public boolean hasReference() {
        return fReferences != IMMUTABLE_EMPTY_LIST && !fReferences.isEmpty();
    }

    public boolean hasReference(OutVal outVal) {
        return fReferences != IMMUTABLE_EMPTY_LIST && fReferences.contains(outVal);
    }

    void valueReady() {
        // The string template branch evaluates against all references, using fSimpleType as the
        // type hint.
        if (!fTemplate.isEmpty()) {
            value(ValEvaluator.evalTemplate(fTemplate, fSimpleType, references()));
            fHasValue = !hasReference() || fReferences != IMMUTABLE_EMPTY_LIST &&
                    fReferences.stream().allMatch(ref -> ref.hasValue());
        } else if (fValTemplate != null) {
            Object val = fValTemplate.applyReferences(references());
            // When the val template yields null, the first reference's value is copied if it has
            // one, and presence follows that reference only; for example, with two references
            // where the first holds 5 and the second nothing, the value becomes 5 and hasValue is
            // true.
            if (val == null) {
                // do not override reference if applying ref did not work
                if (fReferences != IMMUTABLE_EMPTY_LIST &&
                        fReferences.get(0).hasValue()) {
                    value(fReferences.get(0).value());
                }
                fHasValue = fReferences != IMMUTABLE_EMPTY_LIST && fReferences.get(0).hasValue();
            } else {
                value(val);
                fHasValue = !hasReference() ||
                        fReferences != IMMUTABLE_EMPTY_LIST &&
                                fReferences.stream().allMatch(ref -> ref.hasValue());
            }
        } else {
            // Plain link using the first reference only; if it has no value, the previous value is
            // kept but hasValue becomes false.
            if (fReferences != IMMUTABLE_EMPTY_LIST &&
                    fReferences.get(0).hasValue()) {
                value(fReferences.get(0).value());
            }
            fHasValue = fReferences != IMMUTABLE_EMPTY_LIST && fReferences.get(0).hasValue();
        }

        // Records the error message of the first reference that is a ValTransform carrying one;
        // other references are skipped.
        if (references().size() > 0) {
            references().stream()
                        .filter(o -> isErrorOccurDuringTransform(o))
                        .findFirst()
                        .ifPresent(v -> errorMessage = ((ValTransform) v).getErrorMessage());
        }
    }

    /**
     * Only the list is reset: the stored value, the presence flag and the observer registrations
     * on earlier references stay as they are.
     */
    public void clearReference() {
        fReferences = IMMUTABLE_EMPTY_LIST;
    }

    public boolean inputUsed() {
        return fInputUsed;
    }

    /**
     * One-way flag; nothing here sets it back to false.
     */
    public void setInputUsed() {
        fInputUsed = true;
    }

    @JsonGetter("template")
    public String template() {
        return fTemplate;
    }

    @JsonGetter("valTemplate")
    public IValTemplate valTemplate() {
        return fValTemplate;
    }

    @JsonGetter("errorMessage")
    public String getErrorMessage() {
        return errorMessage;
    }

    @JsonSetter("errorMessage")
    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    private boolean isErrorOccurDuringTransform(IOutVal iOutVal) {
        Class<? extends IOutVal> clazz = iOutVal.getClass();
        // Tests the runtime class, so subclasses of ValTransform are included, then casts to read
        // the error message.
        return ValTransform.class.isAssignableFrom(clazz) &&
                ((ValTransform)clazz.cast(iOutVal)).getErrorMessage() != null;
    }
}
