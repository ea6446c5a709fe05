/*
 * Converts the wrapped output value to the type named by a specifier string: "N" gives a number,
 * "B" a boolean, "DO" a LocalDate, and "D" or "DT" a LocalDateTime. value() returns null when the
 * wrapped value is unset or null, and otherwise passes it to coerce(). ConditionalExpression also
 * calls coerce() directly, to convert right-hand literals to the left operand's type. Parse
 * failures become NaN for numbers and ProcessAutomationException for dates.
 */
package com.draritra.process_flow.val.transform;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.draritra.process_flow.exception.ProcessAutomationException;
import com.draritra.process_flow.val.IOutVal;
import com.draritra.process_flow.val.IPFDateTime;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.TemporalAccessor;

public class Coerce extends ValTransform {
	
	/**
	 * The names of these constants are passed as targetType strings by ConditionalExpression's
	 * automatic coercion.
	 */
	enum Specifier { B, N, D, DO, DT };
	
	@JsonProperty("targetType")
	private String fTargetType;
	
	@JsonCreator
	public Coerce (
		@JsonProperty("outVal") IOutVal outVal, 
		@JsonProperty("targetType") String targetType)
	{
		super(outVal);
		fTargetType = targetType;
	}
			
	@Override
	public Object value() {
		if(!outVal().hasValue()) return null;
		if(outVal().value() == null) return null;		
		Object outValue = outVal().value();
		
		return coerce(outValue);
	}
	
	
	/**
	 * Any specifier outside the switch throws. "D" and "DT" both give a LocalDateTime.
	 */
	Object coerce(Object rawValue) {
		switch(fTargetType) {
		case "N":
			return toNumber(rawValue);
		case "B":
			return toBoolean(rawValue);
		case "DO":
			return toDate(rawValue);
		case "D":
		case "DT":
			return toDateTime(rawValue);
		default:
			throw new ProcessAutomationException("invalid type specifier '"+fTargetType+"'");
		}
	}
	
	
	/**
	 * Integer.valueOf is tried first; DecimalFormat uses the default locale and parses the longest
	 * leading number. For example, "42" gives Integer 42, "3.5" gives 3.5, "12abc" gives 12, and
	 * "abc" gives NaN.
	 */
	private Number toNumber(Object rawValue) {
		if(rawValue == null || rawValue.equals("")) return null;
		
		if(rawValue instanceof Number) {
			return (Number) rawValue;
		}
		
		try {
			return Integer.valueOf(rawValue.toString());
		} catch(NumberFormatException e) {
			// no-op
		}
		
		try {
			return (new DecimalFormat()).parse(rawValue.toString());
		} catch (ParseException e) {
			return Double.NaN;
		}
	}

	/**
	 * The result is true only for a Boolean true, for "true" or "yes" in any case, or for exactly
	 * "1"; for example, "2" and "on" give false.
	 */
	private Boolean toBoolean(Object rawValue) {
		if(rawValue instanceof Boolean) return (Boolean) rawValue;
		
		return rawValue.toString().equalsIgnoreCase("true") 
			|| rawValue.toString().equals("1")
			|| rawValue.toString().equalsIgnoreCase("yes");
	}

	/**
	 * Tried in order: IPFDateTime, then any TemporalAccessor, then an ISO date string. The ISO
	 * form allows an optional offset suffix.
	 */
	private LocalDate toDate(Object rawValue) {
		if(rawValue == null || rawValue.equals("")) return null;

		if (rawValue instanceof IPFDateTime) {
			return ((IPFDateTime)rawValue).getLocalDateTime().toLocalDate();
		}

		if(rawValue instanceof TemporalAccessor) return LocalDate.from((TemporalAccessor)rawValue);
		
		try {
			return DateTimeFormatter.ISO_DATE.parse(rawValue.toString(), LocalDate::from);
		} catch (DateTimeParseException e) {
			// no-op
		}
		
		throw new ProcessAutomationException(
			rawValue.toString()+" was not a date in format "+DateTimeFormatter.ISO_DATE.toString()
		);
	}

	/**
	 * Spaces are turned into 'T' on both string paths, so a date and time separated by a space
	 * still parse. A parse error on the IPFDateTime path is not caught and propagates.
	 */
	private LocalDateTime toDateTime(Object rawValue) {
		if(rawValue == null || rawValue.equals("")) return null;
		
		if (rawValue instanceof IPFDateTime) {
			String dateTimeString = ((IPFDateTime)rawValue).getValue();
			// the separator between date and time may be a space, but
			// ISO_DATE_TIME format for LocalDateTime uses `T`, so we have to 
			// modify the data first.
			return DateTimeFormatter.ISO_DATE_TIME.parse(
				dateTimeString.replace(" ", "T"), LocalDateTime::from
			);
		}
	
		if(rawValue instanceof TemporalAccessor) return LocalDateTime.from((TemporalAccessor)rawValue);
		try {
			return DateTimeFormatter.ISO_DATE_TIME.parse(
				rawValue.toString().replace(" ", "T"), LocalDateTime::from
			);
		} catch (DateTimeParseException e) {
			// no-op
		}
		
		throw new ProcessAutomationException(
			rawValue.toString()+" was not a datetime in format "+DateTimeFormatter.ISO_DATE_TIME.toString()
		);
	}
}
