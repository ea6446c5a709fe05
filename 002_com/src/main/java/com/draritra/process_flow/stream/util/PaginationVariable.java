/*
 * Immutable holder for one pagination variable's settings, built by Jackson through the annotated
 * constructor or directly by callers. Equality and hash code use only the name, so two variables
 * with the same name but different settings compare equal. toString reflects over every field.
 */
package com.draritra.process_flow.stream.util;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class PaginationVariable
{
	/**
	 * These are the known values for valueFrom, but nothing in this class checks that a given
	 * value is one of them.
	 */
	public static final String VALUE_FROM_RESPONSE_BODY = "response_body";
	public static final String VALUE_FROM_RESPONSE_HEADER = "response_header";
	public static final String VALUE_FROM_SCRIPT = "script";

	@JsonProperty("name")
	private final String name;
	@JsonProperty("initial_value")
	private final String initialValue;
	@JsonProperty("value_from")
	private final String valueFrom;
	@JsonProperty("extract_using")
	private final String extractUsing;
	@JsonProperty("extract_expression")
	private final String extractExpression;

	/**
	 * Jackson maps each JSON attribute to the matching parameter, and an absent String attribute
	 * arrives as null. No argument is validated, so any field may be null.
	 */
	@JsonCreator
	public PaginationVariable(@JsonProperty("name") String name, @JsonProperty("initial_value") String initialValue,
			@JsonProperty("value_from") String valueFrom, @JsonProperty("extract_using") String extractUsing,
			@JsonProperty("extract_expression") String extractExpression)
	{
		this.name = name;
		this.initialValue = initialValue;
		this.valueFrom = valueFrom;
		this.extractUsing = extractUsing;
		this.extractExpression = extractExpression;
	}

	/**
	 * @return the name
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * @return the initialValue
	 */
	public String getInitialValue()
	{
		return initialValue;
	}

	/**
	 * @return the valueFrom
	 */
	public String getValueFrom()
	{
		return valueFrom;
	}

	/**
	 * @return the extractUsing
	 */
	public String getExtractUsing()
	{
		return extractUsing;
	}

	/**
	 * @return the extractExpression
	 */
	public String getExtractExpression()
	{
		return extractExpression;
	}

	/**
	 * Only name feeds the hash, which keeps hashCode consistent with equals; a null name is
	 * accepted by the builder.
	 */
	@Override
	public int hashCode()
	{
		HashCodeBuilder hcb = new HashCodeBuilder();
		return hcb.append(name).toHashCode();
	}

	@Override
	public boolean equals(Object obj)
	{
		// The instanceof test also rejects null, so equals(null) returns false.
		if (!(obj instanceof PaginationVariable))
			return false;
		PaginationVariable o = (PaginationVariable) obj;
		EqualsBuilder eb = new EqualsBuilder();
		return eb.append(name, o.name).isEquals();
	}

	@Override
	public String toString()
	{
		return ToStringBuilder.reflectionToString(this);
	}
}
