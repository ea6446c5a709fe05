/*
 * Evaluates a textual boolean condition over indexed parameter values. The expression is split
 * into sets on "^OR" or "~" (true if any set is true), each set into groups on "^" not followed by
 * "NQ" (all groups must be true), and each group into terms on "^NQ" (any term suffices). Each
 * term has the form {index[:spec]}operator rhs, with nothing between the reference and the
 * operator. parseTerm turns a term into an Equals, GreaterThan, LessThan, Contains or NotContains
 * transform, whose left side is the parameter and whose right side is coerced to the left side's
 * type. For example, "{0}=yes^{1}>5^NQ{2}LIKEfoo" needs parameter 0 equal to "yes", and either
 * parameter 1 greater than 5 or parameter 2 containing "foo".
 */
package com.draritra.process_flow.val.transform;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableMap;
import com.draritra.process_flow.engine.serialization.ValEvaluator;
import com.draritra.process_flow.model.InvalidProcessException;
import com.draritra.process_flow.val.IOutVal;
import com.draritra.process_flow.val.SimpleType;

import java.time.temporal.TemporalAccessor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ConditionalExpression extends MultiValTransform {

	/**
	 * Joined into a regex alternation, so "<=?" accepts both "<" and "<=", and ">=?" accepts both
	 * ">" and ">=".
	 */
	private static final String[] VALID_OPERATORS = {
		"=", "!=", "<=?", ">=?", "LIKE", "NOT LIKE", "ON", "AFTER", "BEFORE"
	};

	private static final String REF = "\\{(\\d+\\:?\\w*)\\}";
	/**
	 * Token pattern handed to ValEvaluator.evalTemplate by displayValue(). It covers {n}, {n:D},
	 * {n:B} and {n:N}, and ${IND} is left in place for the evaluator.
	 */
	private static final String TOKEN_OVERRIDE = 
		"(" +
		"\\{${IND}:D\\}" +
		"|\\{${IND}:B\\}" +
		"|\\{${IND}:N\\}" +
		"|\\{${IND}\\}" +
		")";
	
	private static final Pattern REF_PATTERN  = Pattern.compile(
		REF
	);
	
	private static final Pattern TERM_PATTERN = Pattern.compile(
		REF + "(" + String.join("|", VALID_OPERATORS) + ")(.*)"
	);
	
	/**
	 * ImmutableMap keeps insertion order, and getAutoCoercion returns the first key that is
	 * assignable from the class, so for example an Integer maps to N.
	 */
	private static final Map<Class<?>, Coerce.Specifier> AUTO_COERCIONS;
	static {
		ImmutableMap.Builder<Class<?>, Coerce.Specifier> builder = ImmutableMap.builder();
		
		AUTO_COERCIONS = builder
			.put(Boolean.class, Coerce.Specifier.B)
			.put(Number.class, Coerce.Specifier.N)
			.put(Date.class, Coerce.Specifier.DO)
			.put(TemporalAccessor.class, Coerce.Specifier.DT)
			.build()
		;
		
	}
	
	@JsonProperty("expression")
	private String fExpression;
	
	/**
	 * Overwritten by every call to value() or hasValue(), so it holds the result of whichever of
	 * the two ran last.
	 */
	@JsonProperty("evaluated")
	private boolean fEvaluated;
	
	private final String REGEX_BIG_OR = "\\^OR|~";
	
	/**
	 * The negative lookahead keeps "^NQ" out of the group split, so those separators remain inside
	 * a group for the term split.
	 */
	private final String REGEX_AND = "\\^(?!NQ)";
	
	private final String REGEX_OR = "\\^NQ";

	@JsonCreator
	public ConditionalExpression(
		@JsonProperty("expression") String expression,
		@JsonProperty("parameters") IOutVal... parameters
	) {
		super(parameters);
		fExpression = expression;
		fEvaluated = false;
	}
	
	@Override
	@JsonProperty("displayValue")
	public String displayValue() {
		try {
			return ValEvaluator.evalTemplate(
				fExpression,
				SimpleType.OPAQUE,
				Arrays.asList(outVals()),
				TOKEN_OVERRIDE
			);
		} catch (Exception e) {
			// Any failure in template evaluation returns this fixed text instead of propagating.
			return "error getting the displayValue";
		}
	}
	
	
	@Override
	public boolean hasValue() {
		
		// hasValue() uses the same set and group structure as value(), but only asks whether the
		// referenced parameters are set.
		String[] sets = fExpression.split(REGEX_BIG_OR);
		
		fEvaluated = Arrays.asList(sets).stream().anyMatch(set -> hasValueSet (set, outVals()));

		return fEvaluated;
	}
	
	@Override
	public Object value() {
		String[] sets = fExpression.split(REGEX_BIG_OR);

		fEvaluated = Arrays.asList(sets).stream().anyMatch(set -> parseSet(set, outVals()));
		return fEvaluated;
	}
	
	/**
	 * Returns {@code true} if any parameter referenced in this object requires Glide.
	 */
	@Override
	public boolean requiresGlide() {
		for(IOutVal outVal: outVals()) {
			if(outVal.requiresGlide()) return true;
		}
		return false;
	}
	
	/**
	 * Evaluates a set of groups delimited by {@code ^} (AND) marks. Each group
	 * is a list of terms delimited by {@code ^NQ} marks which are ORed together.
	 * 
	 * @param set The set of groups to evaluate.
	 * @param parameters {@code IOutVal[]} values which may be referenced in the expression.
	 * @return {@code true} if every group has at least one term evaluating to {@code true}.
	 */
	private boolean parseSet (String set, IOutVal[] parameters) {
		String[] groups = set.split(REGEX_AND);
		
		fEvaluated = Arrays.asList(groups).stream().allMatch(group -> {
			List<ValTransform> terms = parseTerms(group,parameters);
			// A term whose value() is null, for example because its left operand is unset, counts
			// as false.
			return terms.stream().anyMatch(term -> (
				term.value() != null ? (boolean)term.value() : false
			));
		});
		
		return fEvaluated;
		
	}
	
	private boolean hasValueSet (String set, IOutVal[] parameters) {
		String[] groups = set.split(REGEX_AND);
		fEvaluated = Arrays.asList(groups).stream().allMatch(group -> groupHasValues(group,parameters));
		return fEvaluated;
		
	}
	/**
	 * Returns a {@code List} of {@code ValTransform} which are the individual
	 * expressions that need to be evaluated.
	 * 
	 * @param expression The set of expression delimited by "^NQ". Each edge
	 * is "ORed" together.
	 * @param parameters The {@code IOutVal[]} to be referenced in the expression.
	 * @return {@code List} of {@code ValTransform} which are the individual
	 * expressions to be evaluated.
	 */
	private List<ValTransform> parseTerms(String expression, IOutVal[] parameters) {
		List<ValTransform> terms = new ArrayList<>();
		
		for(String term: expression.split(REGEX_OR)) {
			terms.add(parseTerm(term,parameters));
		}
		
		return terms;
	}
	
	private boolean groupHasValues (String group, IOutVal[] parameters) {
		for(String term: group.split(REGEX_OR)) {
			if(termHasValue(term, parameters)) return true;
		}
		return false;		
	}
	
	private ValTransform parseTerm(String term, IOutVal[] parameters) {
		final Matcher parts = TERM_PATTERN.matcher(term);
		
		if(!parts.matches()) {
			throw new InvalidProcessException(term+" is not a valid conditional expression");
		}
		
		// Failures while building the left side, the right side or the operator are rethrown with
		// the term text attached.
		try {
			IOutVal lhs = lhs(parts.group(1), parameters);
			String operator = parts.group(2);
			Object rhs = rhs(lhs,parts.group(3), parameters);
			
			return createOperator(lhs, operator, rhs);
		} catch(Exception e) {
			throw new InvalidProcessException(
				term+" is not a valid conditional expression: "+e.getMessage(),
				e
			);
		}
	}

	
	
	private boolean termHasValue (String term, IOutVal[] parameters) {
		
		
		// Checks every reference in the term, including a reference on the right-hand side. An
		// out-of-range index or a missing value gives false here rather than an exception.
		final Matcher parts = REF_PATTERN.matcher(term);
		while (parts.find()) {
			String m = parts.group();
			// Strips a colon followed by two characters, then the braces. For example, "{0:N}"
			// becomes "{0" and then "0", and "{1:DO}" becomes "{1}" and then "1".
			String strIndex = 
					m.replaceAll("(:[A-Za-z0-9].)","").replaceAll("\\{|\\}","");
			
			int index = Integer.parseInt(strIndex);
			
			if (index < 0 || index >= parameters.length) {
				return false;
			}
			
			if (parameters[index] == null || !(parameters[index]).hasValue()){
				return false;
			}
		}
		
		return true;
	}
	
	private Object rhs(IOutVal lhs, String rawRHS, IOutVal[] parameters) {
		// Only a right-hand side that is exactly one reference, such as "{1}" or "{1:N}", is
		// resolved: its specifier is dropped and it is evaluated with the left side's hint.
		// Anything else is treated as a literal.
		if(rawRHS.matches(REF)) {
			rawRHS = rawRHS.replaceAll("(:[A-Za-z0-9]+)","");
			rawRHS = ValEvaluator.evalTemplate(rawRHS, lhs.hint(), Arrays.asList(parameters));
		}
		
		return coerce(lhs, rawRHS);
	}

	private IOutVal lhs(String rawLHS, IOutVal[] parameters) {
		String[] parts = rawLHS.split(":");
		// \d+ in the pattern rules out negative indexes, so only the upper bound needs checking.
		int parmIndex = Integer.valueOf(parts[0]);
		
		if(parmIndex >= parameters.length) {
			throw new InvalidProcessException(
				"references parameter #"+parmIndex+"+, "+
				"but only " + parameters.length +" were supplied"
			);
		}
		
		IOutVal lhs = parameters[parmIndex];
		
		// A specifier such as "0:N" wraps the parameter in Coerce and copies the parameter's hint
		// onto the wrapper, so the comparison sees the converted value.
		if(parts.length > 1) {
			SimpleType simpleType = lhs.hint();
			lhs = new Coerce(lhs, parts[1]);
			lhs.hint(simpleType);
		}
		
		return lhs;
	}
	
	private ValTransform createOperator(IOutVal lhs, String operator, Object rhs) {
		// "ON" means the same as "=", "AFTER" the same as ">", and "BEFORE" the same as "<".
		switch(operator) {
			case "ON":
				return new Equals(lhs, rhs);
			case "=":
				return new Equals(lhs, rhs);
			case "!=":
				return new NotEquals(lhs, rhs);
			case "AFTER":
				return new GreaterThan(lhs, false, rhs);
			case ">":
				return new GreaterThan(lhs, false, rhs);
			case ">=":
				return new GreaterThan(lhs, true, rhs);
			case "BEFORE":
				return new LessThan(lhs, false, rhs);
			case "<":
				return new LessThan(lhs, false, rhs);
			case "<=":
				return new LessThan(lhs, true, rhs);
			case "LIKE":
				return new Contains(lhs, rhs);
			case "NOT LIKE":
				return new NotContains(lhs, rhs);
			default:
				throw new InvalidProcessException("Unknown operator = "+operator);
		}
		
	}
	
	/**
	 * An explicit Coerce on the left side supplies its own specifier. Otherwise the class of the
	 * left value picks one: for example, a left value of Integer 7 turns the right side "5" into 5
	 * for a numeric comparison. Unmatched classes, such as String, leave the text as it is.
	 */
	private Object coerce(IOutVal val, String value) {
		if(val == null) return value;
		if(val instanceof Coerce) return ((Coerce)val).coerce(value);
		if(val.value() == null) return value;
		
		Coerce.Specifier specifier = getAutoCoercion(val.value().getClass());
		if(specifier != null) {
			final Coerce coerce = new Coerce(val,specifier.name());
			return coerce.coerce(value);
		} else {
			return value;
		}
	}
	
	private Coerce.Specifier getAutoCoercion(Class<?> klass) {
		for(Class<?> keyClass : AUTO_COERCIONS.keySet()) {
			if(keyClass.equals(klass) || keyClass.isAssignableFrom(klass)) {
				return AUTO_COERCIONS.get(keyClass);
			}
		}
		return null;
	}	
}
