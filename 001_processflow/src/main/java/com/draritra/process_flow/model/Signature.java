package com.draritra.process_flow.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;
import com.draritra.process_flow.exception.ProcessAutomationException;
import com.draritra.process_flow.val.InVal;
import com.draritra.process_flow.val.OutVal;
import com.draritra.process_flow.val.ValInfo;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * Implementation of a component signature. Stores component inputs and outputs
 */
public class Signature implements IDynamicSignature {
    @JsonProperty("inputs")
    protected Map<String, InVal> fInputs;
    @JsonProperty("outputs")
    protected Map<String, OutVal> fOutputs;

    public Signature() {
        // Mutable maps, so inputs and outputs can be added after construction.
        fInputs = Maps.newHashMap();
        fOutputs = Maps.newHashMap();
    }

    public Signature(Class<? extends IComponentSignature> api) {
        this();
        bindAPI(this, api);
    }

    @JsonCreator
    public Signature(@JsonProperty("inputs") Map<String, InVal> inputs,
                      @JsonProperty("outputs") Map<String, OutVal> outputs) {
        // The JSON maps are stored as given. Later additions write into them.
        this.fInputs = inputs;
        this.fOutputs = outputs;
    }

    /**
     * Add an input for the specified name.
     *
     * @param name Name of the input.
     * @return Input
     */
    @Override
    public InVal addInput(String name) {
        InVal input = new InVal();
        // Replaces any input already registered under this name.
        fInputs.put(name, input);
        return input;
    }

    /**
     * Add a named input with the specified default value. If the value paramter is an InVal, then use it directly
     * by adding it to the signature.
     * @param name Name of the input
     * @param defaultValue an Object to be used as the default value, or an InVal to be added directly
     * @return an InVal with the specified name and default value
     */
    @Override
    public InVal addInput(String name, Object defaultValue) {
        // A passed InVal is stored directly and shared with the caller, not wrapped.
        InVal input = defaultValue instanceof InVal ? (InVal) defaultValue : new InVal(defaultValue);
        fInputs.put(name, input);
        return input;
    }

    /**
     * Add an output with the specified default value.
     *
     * @param name Name of the output
     * @param defaultValue Default value of the output
     * @return Output
     */
    @Override
    public OutVal addOutput(String name, Object defaultValue) {
        OutVal output = defaultValue instanceof OutVal ? (OutVal) defaultValue : new OutVal(defaultValue);
        fOutputs.put(name, output);
        return output;
    }

    /**
     * Add an output for the specified name.
     *
     * @param name Name of the output
     * @return Output
     */
    @Override
    public OutVal addOutput(String name) {
        OutVal output = new OutVal();
        fOutputs.put(name, output);
        return output;
    }

    /**
     * Accessor for named input.
     *
     * @param name Name of the input
     * @return Input
     */
    @Override
    public InVal input(String name) {
        return fInputs.get(name);
    }

    /**
     * Accessor for named output.
     *
     * @param name Name of the output
     * @return Output
     */
    @Override
    public OutVal output(String name) {
        return fOutputs.get(name);
    }

    /**
     * Accessor for outputs.
     *
     * @return Outputs.
     */
    @Override
    public ImmutableMap<String, OutVal> outputs() {
        // A copy, so callers cannot change the signature. Guava's copyOf rejects null keys or
        // values.
        return ImmutableMap.copyOf(fOutputs);
    }

    /**
     * Binds a Signature to the API in an object annotated with @ValInfo
     *
     * @param signature Signature class to bind API to.
     * @param actAPI    API to bind Signature to.
     */
    protected static void bindAPI(Signature signature, Class<?> actAPI) {
        // getMethods returns only public methods, inherited ones included. Methods without
        // @ValInfo are skipped.
        Method[] valGetters = actAPI.getMethods();

        for (Method valGetter : valGetters) {
            ValInfo valInfo = valGetter.getAnnotation(ValInfo.class);
            if (valInfo != null) {
                try {
                    if (InVal.class.isAssignableFrom(valGetter.getReturnType())) {
                        signature.addInput(valInfo.name());
                    } else if (OutVal.class.isAssignableFrom(valGetter.getReturnType())) {
                        signature.addOutput(valInfo.name());
                    }
                } catch (IllegalArgumentException e) {
                    // Wraps the error with the API class name so the failing signature can be
                    // identified.
                    throw new ProcessAutomationException("error binding signature API to " + actAPI.getCanonicalName(), e);
                }
            }
        }
    }

    /**
     * Accessor for inputs.
     *
     * @return Inputs.
     */
    @Override
    public ImmutableMap<String, InVal> inputs() {
        // A copy, for the same reason as outputs().
        return ImmutableMap.copyOf(fInputs);
    }

    /**
     * Check if all inputs have been valued.
     */
    public boolean doAllInputsHaveValues() {
        for(InVal inVal : fInputs.values()) {
            if (!inVal.hasValue()) {
                if (inVal.hasReference()) {
                    return false;
                }
            }
        }
        return true;
    }

}
