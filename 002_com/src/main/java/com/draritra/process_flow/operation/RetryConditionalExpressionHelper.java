/*
 * Evaluates a retry condition, written as an encoded query string, against a map of named OutVals.
 * The string is split at ^NQ into alternatives. Each alternative is split at a lone ^ into groups
 * that must all hold, and each group is split at ^OR into terms of which one must hold, so ^OR
 * binds tighter than ^. Each term must match termPattern as key, operator and rhs, may be
 * rewritten by a subclass through applyKeyBasedModificationToTerm, and is then evaluated through
 * the ValTransform classes or the local helpers. An escaped ^^ is carried as ^CARET until the rhs
 * is evaluated.
 */
package com.draritra.process_flow.operation;

import com.glide.util.StringUtil;
import com.draritra.process_flow.model.InvalidProcessException;
import com.draritra.process_flow.val.IOutVal;
import com.draritra.process_flow.val.OutVal;
import com.draritra.process_flow.val.transform.Contains;
import com.draritra.process_flow.val.transform.Equals;
import com.draritra.process_flow.val.transform.GreaterThan;
import com.draritra.process_flow.val.transform.IndexOf;
import com.draritra.process_flow.val.transform.LessThan;
import com.draritra.process_flow.val.transform.NotContains;
import com.draritra.process_flow.val.transform.NotEquals;
import com.draritra.process_flow.val.transform.ValTransform;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class RetryConditionalExpressionHelper {

    String inputConditionString;
    Map<String,OutVal> parameterToOutvalMap;
    Map<String,Integer> placeholderIntOutValMap;
    String[] lhsArray;
    List<IOutVal> outValList;
    int nextPlaceHolderInt;
    Pattern termPattern;
    /**
     * Order matters: <= and >= come before < and >, because the first operator that lets the whole
     * term match is taken. With < listed first, the term a<=5 would split into < and =5.
     */
    private static final String[] VALID_OPERATORS = { "=", "!=", "LIKE", "NOT LIKE", "STARTSWITH", "ENDSWITH", "ISEMPTY", "ISNOTEMPTY", "BEFORE", "<=", "<", "AFTER", ">=", ">", "IN", "NOT IN", "BETWEEN", "ANYTHING","MATCH_PAT","MATCH_RGX","SAMEAS","NSAMEAS","EMPTYSTRING"};
    private final String REGEX_BIG_OR = "\\^NQ";
    private final String REGEX_OR = "\\^OR";
    /**
     * Splits at a caret not followed by OR or CARET, so ^OR separators and encoded carets survive
     * the AND split. It is applied after the ^NQ split.
     */
    private final String REGEX_AND = "\\^(?!(OR|CARET))";


    public RetryConditionalExpressionHelper(String inputConditionString, Map<String,OutVal> parameterToOutvalMap){
        this.inputConditionString = trimEnd(inputConditionString);
        this.parameterToOutvalMap = parameterToOutvalMap;
        this.lhsArray = parameterToOutvalMap.keySet().toArray(new String[parameterToOutvalMap.size()]);
        // Keys and operators are joined unquoted, and the last group takes the rest of the term as
        // rhs: status_code>=500 gives status_code, >= and 500.
        this.termPattern = Pattern.compile("(" + String.join("|",lhsArray)+")("+String.join("|",VALID_OPERATORS)+")(.*)");
    }

    private String trimEnd(String inputString) {
        // ^^ stands for a literal caret; turning it into ^CARET keeps it out of the three
        // separator splits. A trailing ^EQ is then cut off and takes no part in evaluation.
        inputString=inputString.replaceAll("\\^\\^","^CARET");
        if(inputString.substring(inputString.length() - 3).equals("^EQ")){
            return inputString.substring(0, inputString.length() - 3);
        } else {
            return inputString;
        }
    }

    public boolean evaluateConditions(){
        // Example: status_code=503^ORstatus_code=504^http_method=GET^NQerror=x holds if the status
        // is 503 or 504 and the method is GET, or if the error is x.
        String[] sets = inputConditionString.split(REGEX_BIG_OR);
        return Arrays.asList(sets).stream()
                .anyMatch(set -> evaluateANDedConditions(set));
    }

    public boolean evaluateANDedConditions(String andedGroup){
        // split into sets of AND
        String[] sets = andedGroup.split(REGEX_AND);
        return Arrays.asList(sets).stream()
                .allMatch(set -> evaluateORedGroupExpression(set));
    }


    private boolean evaluateORedGroupExpression(String oredGroup) {
        String[] sets = oredGroup.split(REGEX_OR);
        return Arrays.asList(sets).stream()
                .anyMatch(set -> evaluateAtomicExpression(set));
    }

    private boolean evaluateAtomicExpression(String atomicExpression) {
        Matcher parts = termPattern.matcher(atomicExpression);

        if(!parts.matches()){
            throw new InvalidProcessException(atomicExpression + " is not a valid conditional expression");
        }
        String[] atomicExpressionParts = applyKeyBasedModificationToTerm(parts);

        // The catch also wraps the InvalidProcessException thrown by evaluateTerm, adding the term
        // text to its message.
        try {
            return evaluateTerm(parameterToOutvalMap.get(atomicExpressionParts[0]), atomicExpressionParts[1],atomicExpressionParts[2].replace("^CARET", "^"));
        } catch(Exception e) {
            throw new InvalidProcessException(atomicExpression + " is not a valid conditional expression: " + e.getMessage(), e);
        }
    }

    private boolean evaluateTerm(IOutVal lhs, String operator, String rhs){
        // An unset value is empty.
        if(lhs != null && lhs.value() == null && (operator.equals("ISEMPTY") || operator.equals("ISNOTEMPTY"))) {
            return operator.equals("ISEMPTY");
        }
        if(lhs != null && lhs.value() != null) {
            switch(operator){
                case "=":
                    return evaluateValTransform(new Equals(lhs,rhs));
                case "!=":
                    return evaluateValTransform(new NotEquals(lhs,rhs));
                case ">":
                case "AFTER":
                    return evaluateValTransform(new GreaterThan(lhs,false,rhs));
                case ">=":
                    return evaluateValTransform(new GreaterThan(lhs,true,rhs));
                case "<":
                case "BEFORE":
                    return evaluateValTransform(new LessThan(lhs,false,rhs));
                case "<=":
                    return evaluateValTransform(new LessThan(lhs,true,rhs));
                case "LIKE":
                    return evaluateValTransform(new Contains(lhs,rhs));
                case "NOT LIKE":
                    return evaluateValTransform(new NotContains(lhs, rhs));
                case "STARTSWITH":
                    // STARTSWITH holds only when IndexOf yields 0.
                    return (int)(new IndexOf(lhs,rhs).value()) == 0;
                case "ENDSWITH":
                    return lhs.value().toString().endsWith(rhs);
                case "ISEMPTY":
                case "EMPTYSTRING":
                    return StringUtil.isWhiteSpace(lhs.value().toString());
                case "ISNOTEMPTY":
                    return !StringUtil.isWhiteSpace(lhs.value().toString());
                case "IN":
                    return evaluateOneOf(lhs,true,rhs);
                case "NOT IN":
                    return evaluateOneOf(lhs,false,rhs);
                case "BETWEEN":
                    return evaluateBetween(lhs,rhs);
                case "ANYTHING":
                    return true;
                case "MATCH_PAT":
                    return evaluatePattern(lhs,rhs);
                case "MATCH_RGX":
                    return evaluateRegex(lhs,rhs);
                case "SAMEAS":
                    return evaluateSameAs(lhs,true,rhs);
                case "NSAMEAS":
                    return evaluateSameAs(lhs,false,rhs);
            }
        }
        // A null lhs, or a null lhs value with another operator, also ends here.
        throw new InvalidProcessException("Unknown operator = " + operator);
    }

    /**
     * A non-blank rhs names another parameter key, and the two values are compared with equals. A
     * blank rhs means lhs must be blank.
     */
    private boolean evaluateSameAs(IOutVal lhs, boolean needSame, String rhs) {
        Boolean isSame;
        if(StringUtil.isWhiteSpace(rhs)) {
            isSame = StringUtil.isWhiteSpace(lhs.value().toString());
        } else {
            if(!parameterToOutvalMap.containsKey(rhs)) {
                throw new InvalidProcessException("Comparison with "+rhs+" is not feasible at this moment");
            }
            // The two values are compared as objects, not as text, so an Integer and a String with
            // the same digits differ.
            isSame = Objects.equals(parameterToOutvalMap.get(rhs).value(), lhs.value());
        }
        if(needSame) return isSame;
        return !isSame;
    }

    private boolean evaluateRegex(IOutVal lhs, String rhs) {
        if(rhs == null) return false;
        // The caret encoded by trimEnd is already restored for every operator before evaluateTerm,
        // so no "^CARET" is left here.
        rhs = rhs.replaceAll("\\^CARET","^");
        // Pattern.matches requires the whole value to match, not just a part of it.
        return Pattern.matches(rhs,lhs.value().toString());
    }

    private boolean evaluatePattern(IOutVal lhs, String rhs) {
        if(rhs == null) return false;

        // handling all the special cases first. Every special character must be prepended with a backslash.
        rhs = rhs.replaceAll("([\\(\\)\\[\\]\\.\\^\\$\\+\\|\\:\\>\\<\\!\\\\])","\\\\$1");

        // '?' means that should exactly match 1 character including dot(.) .
        rhs = rhs.replaceAll("\\?",".");

        // '*' means succeed if rhs contains ANY character any number of times. Hence .*? output.
        rhs = rhs.replaceAll("\\*",".*?");

        return Pattern.matches(rhs,lhs.value().toString());
    }

    private boolean evaluateBetween(IOutVal lhs, String rhs) {
        // The bounds come as first@second, and both pairings of LessThan and GreaterThan are
        // tried, so 200@299 and 299@200 give the same result.
        String[] rhsArray = rhs.split("@");
        return evaluateValTransform(new LessThan(lhs,true,rhsArray[0])) && evaluateValTransform(new GreaterThan(lhs,true,rhsArray[1])) ||
                evaluateValTransform(new GreaterThan(lhs,true,rhsArray[0])) && evaluateValTransform(new LessThan(lhs,true,rhsArray[1]));
    }

    private boolean evaluateOneOf(IOutVal lhs, boolean needOneOf, String rhs) {
        Boolean isOneOf;
        if(StringUtil.isWhiteSpace(rhs)) {
            isOneOf = StringUtil.isWhiteSpace(lhs.value().toString());
        } else {
            // Items are compared exactly with the value's text, with no trimming: with rhs 200,
            // 201 the value 201 is not found, because the item is " 201".
            String[] rhsArray = rhs.split(",");
            isOneOf = Arrays.asList(rhsArray).contains(lhs.value().toString());
        }
        if(needOneOf) return isOneOf;
        return !isOneOf;
    }

    private boolean evaluateValTransform(ValTransform term) {
        // Each transform's value must be a Boolean for this cast to succeed.
        return (boolean) term.value();
    }

    /**
     * Hook for subclasses; the returned array is read as key, operator and rhs, in that order.
     */
    protected String [] applyKeyBasedModificationToTerm(Matcher parts) {
        // check for specific keys and apply action as needed.
        return new String [] { parts.group(1), parts.group(2), parts.group(3) };
    }

}
