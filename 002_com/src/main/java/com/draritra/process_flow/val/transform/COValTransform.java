/*
 * Serializes the ComplexObject or ComplexObjectCollection held by a wrapped IOutVal into a
 * document string, in the chosen output format and optionally pretty printed. Instances are
 * created only through the Builder, which Jackson also uses for deserialization. build checks the
 * wrapped value's type before constructing. value() builds a new transformer on each call and
 * turns any failure into a ProcessAutomationException.
 */
package com.draritra.process_flow.val.transform;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.glide.transform.transformer.Transformer;
import com.glide.transform.transformer.TransformerDefinition;
import com.glide.transform.transformer.TransformerResult;
import com.glide.transform.transformer.TransformerRuleList;
import com.glide.transform.transformer.TransformerType;
import com.draritra.cobject.ComplexObject;
import com.draritra.cobject.ComplexObjectCollection;
import com.draritra.process_flow.exception.ProcessAutomationException;
import com.draritra.process_flow.val.IOutVal;

@JsonDeserialize (builder = COValTransform.Builder.class)
public class COValTransform extends ValTransform
{
    private final TransformerType fOutputFormat;

    private final boolean fPrettyPrint;

    private COValTransform(IOutVal outVal, TransformerType outputFormat, boolean prettyPrint)
    {
       super(outVal);
       // A null format falls back to JSON, so fOutputFormat is never null and the error message in
       // transform can safely call name() on it.
       fOutputFormat = outputFormat == null ? TransformerType.JSON : outputFormat;
       fPrettyPrint = prettyPrint;
    }

    @Override
    public Object value()
    {
    	IOutVal outVal = outVal();
    	// A null outVal gives null, and so does a value that is neither kind of complex object.
    	return outVal == null ? null : transform(outVal.value());
    }

    private String transform(Object value)
    {
        try
        {
      	  // The rule list and definition are rebuilt on every call, and nothing is cached between
      	  // calls.
      	  TransformerRuleList trl = TransformerRuleList.createList(fOutputFormat, null);
      	  TransformerDefinition.Builder tdBuilder = TransformerDefinition.Builder.create(trl);
	      if (fPrettyPrint)
	      {
	          tdBuilder.withPrettyPrintFormat();
	      }
	      TransformerResult tr = getTransformerResult(Transformer.getInstance(tdBuilder.build()), value);
	      return tr != null ? tr.getDocument() : null;
        }
        catch(Exception e)
        {
			// Checked and unchecked exceptions alike are wrapped, keeping the cause and naming the
			// target format.
			throw new ProcessAutomationException("Error encountered transforming complex object to type: " + fOutputFormat.name() + ", message: " + e.getMessage(), e);
        }
    }

    private TransformerResult getTransformerResult(Transformer transformer, Object value) throws Exception
    {
       // tr stays null for any other value type, and transform maps that to a null document.
       TransformerResult tr = null;
       if (value instanceof ComplexObject) 
       {
         tr = transformer.transform((ComplexObject)value);
       } 
       else if (value instanceof ComplexObjectCollection)
       {
         tr = transformer.transform((ComplexObjectCollection)value);
       }
       return tr;
    }

    @JsonProperty("output_format")
    public TransformerType getOutputFormat()
    {
    	return fOutputFormat;
    }

    @JsonProperty("pretty_print")
    public boolean isPrettyPrint()
    {
    	return fPrettyPrint;
    }

	public static Builder newCOValTransform()
	{
		return new Builder();
	}

	
 // Unknown JSON properties are ignored, so extra attributes do not fail deserialization.
 @JsonIgnoreProperties(ignoreUnknown = true)
 
	public static class Builder
 {

		/**
		 * Defaults apply when a property is never set, which gives compact JSON output.
		 */
		private boolean fPrettyPrint = false;
		private TransformerType fOutputFormat = TransformerType.JSON;
		private IOutVal fOutVal;

		@JsonProperty("pretty_print")
		public Builder prettyPrint(boolean prettyPrint)
		{
			fPrettyPrint = prettyPrint;
			return this;
		}

		@JsonProperty("output_format")
		public Builder outputFormat(TransformerType outputFormat)
		{
		   // null is accepted here, and the constructor turns it back into JSON.
		   fOutputFormat = outputFormat;
		   return this;
		}

		@JsonProperty("outVal")
		public Builder outVal(IOutVal outVal)
		{
			fOutVal = outVal;
			return this;
		}	

		public COValTransform build()
		{
			verifyOutValHasCOTypeInside();
			return new COValTransform(fOutVal, fOutputFormat, fPrettyPrint);
		}

		private void verifyOutValHasCOTypeInside()
		{
			// A null outVal or a null wrapped value passes the check. Only a non-null value of
			// another type throws IllegalArgumentException.
			Object outValValue = fOutVal == null ? null : fOutVal.value();
			if (outValValue != null && !(outValValue instanceof ComplexObject) && !(outValValue instanceof ComplexObjectCollection))
	        {
	        	throw new IllegalArgumentException("Invalid IOutVal wrapped with COValTransform");
	        }
		}
	}
}
