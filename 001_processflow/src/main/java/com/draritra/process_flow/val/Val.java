/*
 * Holds one value in converted form together with a display string, a has-value flag and a type
 * hint. Each way of setting a value (the value constructor and value(T)) picks an inbound
 * converter from ConverterFactory by the value's runtime type, stores the converted value and its
 * display text, marks the value as set and interns the strings. value() runs the outbound
 * converter on the stored form, while rawValue() returns the stored form as is. Jackson names
 * subtypes InVal and OutVal under "@class", gives each instance a UUID identity, and routes value
 * and displayValue through the serialize and deserialize filter chains.
 */
package com.draritra.process_flow.val;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIdentityInfo;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.ObjectIdGenerators;
import com.draritra.process_flow.engine.serialization.ConverterFactory;
import com.draritra.process_flow.engine.serialization.IValConverter;
import com.draritra.process_flow.engine.serialization.filter.val.ValDeserializeFilterChain;
import com.draritra.process_flow.engine.serialization.filter.val.ValSerializeFilterChain;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "@class")
@JsonSubTypes({
    @JsonSubTypes.Type(value = InVal.class, name = "InVal"),
    @JsonSubTypes.Type(value = OutVal.class, name = "OutVal")})
@JsonIdentityInfo(
    generator = ObjectIdGenerators.UUIDGenerator.class)

public abstract class Val {
	protected Object fValue;
	protected String fDisplayValue;
	
	@JsonProperty("hasValue")
	protected boolean fHasValue;
		
	@JsonProperty("simpleType")
	protected SimpleType fSimpleType;
	
	// The empty state: fValue and fDisplayValue stay null, hasValue() is false and the hint is
	// OPAQUE.
	public Val() {
		this.fHasValue = false;
		this.fSimpleType = SimpleType.OPAQUE;
	}
	
	// Same conversion path as value(T), and it also forces the hint to OPAQUE, which value(T)
	// leaves alone.
	public <T> Val(T newValue) {
		final IValConverter<? super T> converter = ConverterFactory.getInboundConverterFor(newValue);
		
		this.fValue = converter.value(newValue);
		this.fDisplayValue = converter.displayValue(newValue);
		
		this.fHasValue = true;
		this.fSimpleType = SimpleType.OPAQUE;	
		
		internStrings();
	}
	
	// A null stored value returns null without looking up an outbound converter.
	public Object value() {
		if(fValue != null) {
			return ConverterFactory.getOutboundConverterFor(fValue).value(fValue);
		}
		
		return null;
	}
	
	public <T> void value(T newValue) {	
		final IValConverter<? super T> converter = ConverterFactory.getInboundConverterFor(newValue);
		
		this.fValue = converter.value(newValue);
		this.fDisplayValue = converter.displayValue(newValue);
		this.fHasValue = true;
		
		internStrings();
	}
	
	public String displayValue() {
		return fDisplayValue;
	}
	
	public boolean hasValue() {
		return fHasValue;
	}
	
	// Skips the outbound converter, so callers such as IndexOf see the stored form, for example an
	// Iterable.
	public Object rawValue() {
		return fValue;
	}
		
	
	
	// Type info by class name lets the deserializer rebuild the concrete type of the stored value.
	@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY, property = "@class")
	@JsonGetter("value")
	private Object toSerializedValue() {
		return ValSerializeFilterChain.filterValueBeforeSerialize(this,fValue);
	}
	
	protected Object fromDeserializedValue(Object value) {
		return ValDeserializeFilterChain.filterValueBeforeDeserialize(this,value);
	}
	
	@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY, property = "@class")
	@JsonGetter("displayValue")
	private Object toSerializedDisplayValue() {
		return ValSerializeFilterChain.filterDisplayValueBeforeSerialize(this,fDisplayValue);
	}
	
	protected String fromDeserializedDisplayValue(Object displayValue) {
		return ValDeserializeFilterChain.filterDisplayValueBeforeDeserialize(this,displayValue);
	}
	
	// Only String values are interned, which lets equal strings share one instance; values of any
	// other type are left untouched.
	protected void internStrings() {
		if(fValue != null && fValue instanceof String) {
			fValue = ((String)fValue).intern();
		}
		
		if(fDisplayValue != null) {
			fDisplayValue = fDisplayValue.intern();
		}
	}
	
	// A null choice resets the hint to OPAQUE, so this setter never leaves the hint null.
	@JsonSetter("simpleType")
	public void hint(SimpleType choice) {
		if(choice != null) {
			this.fSimpleType = choice;
		} else {
			this.fSimpleType = SimpleType.OPAQUE;
		}
	}
	
	@JsonGetter("simpleType")
	public SimpleType hint() {
		return fSimpleType;
	}
}
