/*
 * Produces a value by passing the wrapped output value, or its display value, through an adapter
 * rule that is built by reflection from a TransformationConfiguration. value() returns null when
 * there is no output value; otherwise applyTransformation asks getAdapterClass for a rule
 * instance, evaluates it and returns the result's value. The adapter class must implement
 * IFlowAdapterRule and declare a (String, String, Map) constructor. Any failure is recorded
 * through setErrorMessage as HTML-escaped text, and an empty string is returned instead of a
 * value.
 */
package com.draritra.process_flow.val.transform;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.glide.transform.ConverterResult;
import com.glide.transform.adapter.AdapterRule;
import com.glide.transform.adapter.config.IFlowAdapterRule;
import com.draritra.process_flow.exception.ValTransformException;
import com.draritra.process_flow.val.IOutVal;
import com.draritra.process_flow.val.transform.config.TransformationConfiguration;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;
import java.util.stream.Collectors;

public class PillTransformation extends ValTransform {

    @JsonProperty("transformationConfiguration")
    TransformationConfiguration fTransformationConfiguration;
    @JsonProperty("useDisplayValue")
    Boolean fUseDisplayValue;

    @JsonCreator
    public PillTransformation(
        @JsonProperty("outVal") IOutVal outVal,
        @JsonProperty("transformationConfiguration") TransformationConfiguration transformationConfiguration,
        @JsonProperty("useDisplayValue") boolean useDisplayValue) {
        super(outVal);
        fTransformationConfiguration = transformationConfiguration;
        // The constructor takes a primitive boolean, so the boxed field is never null for objects
        // built through it.
        fUseDisplayValue = useDisplayValue;
    }

    @Override
    public Object value() {
        // A missing output value yields null without recording any error.
        return outVal() == null ? null : applyTransformation();
    }

    private Object applyTransformation() {
        // Declared outside the try so the general catch can name the rule type; it stays null when
        // building the rule failed.
        AdapterRule adapterRule = null;
        try {
            adapterRule = getAdapterClass();
            // The flag picks the input: the display value when true, otherwise the raw value.
            ConverterResult result = adapterRule.evaluate(fUseDisplayValue ? outVal().displayValue() : outVal().value());
            return result.getValue();
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException | InstantiationException | ValTransformException ex) {
            // Reflection failures and ValTransformException get only their own message, with no
            // surrounding detail.
            setErrorMessage(escapeHtml(ex.getMessage()));

        } catch (Exception ex) {
            // Other exceptions get an HTML block listing the rule type, the message, the raw input
            // value (even when the display value was evaluated) and the parameters. For example,
            // parameters a=1 and b=2 render as "{a=1, b=2}" before escaping.
            setErrorMessage("Error in executing transformer " + escapeHtml(adapterRule == null ? "" : adapterRule.getRuleType().toString().toLowerCase())
                + "</br>" +
                "<div>Error Message : " +
                escapeHtml(ex.getMessage()) +
                "</div>" +
                "<div>Input value   : " +
                escapeHtml(outVal().value()) +
                "</div>" +
                "<div>Parameters    : " +
                escapeHtml(fTransformationConfiguration.getConfigParameter().keySet().stream().map(key -> key + "=" + fTransformationConfiguration.getConfigParameter().get(key)).collect(Collectors.joining(", ", "{", "}"))) +
                " </div>");
        }
        // Reached only after an error was recorded, so callers see an empty string rather than
        // null.
        return "";

    }

    /**
     * Escapes the five HTML-special characters. A null becomes "null", and "a<b" becomes "a&lt;b".
     */
    private static String escapeHtml(Object value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }


    private AdapterRule getAdapterClass() throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException {
        // Expects a fully qualified class name; an unknown name raises ClassNotFoundException.
        Class adapterClass = Class.forName(fTransformationConfiguration.getAdapterClassName());

        // The constructor is looked up before the interface check, so a class lacking it fails
        // with NoSuchMethodException even if it does not implement IFlowAdapterRule.
        Constructor<?> constructor = adapterClass.getDeclaredConstructor(String.class, String.class, Map.class);
        if (IFlowAdapterRule.class.isAssignableFrom(adapterClass))
        {
            // Passes null as the first argument, the class name as the second and the configured
            // parameter map as the third.
            AdapterRule adapterRule = (AdapterRule) constructor
                .newInstance(null,
                    adapterClass.getName(),
                    fTransformationConfiguration.getConfigParameter());
            return adapterRule;

        }
        else {
            throw new ValTransformException("Adapter definition not found "+fTransformationConfiguration.getAdapterClassName());
        }
    }


}
