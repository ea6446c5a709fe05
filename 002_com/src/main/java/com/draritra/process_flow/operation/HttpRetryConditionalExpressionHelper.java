/*
 * Builds a retry-condition evaluator over the outcome of an HTTP call. The Builder wraps the
 * error, HTTP method, status code, response body and response headers as OutVals under fixed
 * parameter names, and build() passes that map with the condition string to the base class, which
 * parses and evaluates it. The one HTTP-specific rule rewrites a term: an equality test of the
 * error against the connection-timeout exception name becomes LIKE or NOT LIKE, which evaluateTerm
 * maps to Contains and NotContains.
 */
package com.draritra.process_flow.operation;

import com.draritra.process_flow.val.InVal;
import com.draritra.process_flow.val.OutVal;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;

public class HttpRetryConditionalExpressionHelper extends RetryConditionalExpressionHelper {

    private static final String ERROR = "error";
    private static final String HTTP_METHOD = "http_method";
    private static final String STATUS = "status_code";
    private static final String RESPONSE_BODY = "response_body";
    private static final String RESPONSE_HEADERS = "response_headers";
    /**
     * This name is only compared as text against the rhs of error terms in
     * applyKeyBasedModificationToTerm.
     */
    private static final String CONNECTION_TIMEOUT = "org.apache.commons.httpclient.ConnectTimeoutException";
    private static final String WHITESPACE = "";


    public HttpRetryConditionalExpressionHelper(String inputConditionString, Map<String, OutVal> parameterToOutvalMap) {
        super(inputConditionString, parameterToOutvalMap);
    }


    private static final String[] EQUALITY_OPERATORS = { "=", "!=" };
    private static final String[] DROPDOWN_OPTIONS = { CONNECTION_TIMEOUT };
    /**
     * Maps each equality operator to the operator used in its place for connection-timeout error
     * terms; both keys are in EQUALITY_OPERATORS, so the lookup in applyKeyBasedModificationToTerm
     * never returns null.
     */
    Map<String,String> errorOperatorReplace = new HashMap<String, String>()
    {{
        put("=", "LIKE");
        put("!=", "NOT LIKE");
    }};


    public static class Builder {

        private String conditionString;
        private OutVal error;
        private OutVal httpMethod;
        private OutVal responseBody;
        private OutVal responseHeaders;
        private OutVal statusCode;


        public Builder setConditionString(String conditionString) {
            this.conditionString = conditionString;
            return this;
        }

        /**
         * When the given value is null, each setter stores an OutVal made from WHITESPACE, so the
         * key holds an empty value rather than null. A setter that is never called leaves its
         * field null, and evaluateTerm rejects a null lhs.
         */
        public Builder setError(OutVal errorMessage) {
            this.error = new OutVal(WHITESPACE);
            if (errorMessage.value() != null) {
                this.error.value(errorMessage.value());
            }
            return this;
        }

        public Builder setHttpMethod(InVal httpMethod) {
            this.httpMethod = new OutVal(WHITESPACE);
            if(httpMethod.value() != null) {
                this.httpMethod.value(httpMethod.value());
            }
            return this;
        }

        /**
         * Unlike setError and setHttpMethod, a non-null value here keeps the caller's OutVal
         * object itself instead of copying its value into a new one; setStatusCode does the same.
         */
        public Builder setResponseBody(OutVal responseBody) {
            this.responseBody = new OutVal(WHITESPACE);
            if (responseBody.value() != null) {
                this.responseBody = responseBody;
            }
            return this;
        }

        public Builder setResponseHeaders(String httpResponseString) {
            this.responseHeaders = new OutVal(WHITESPACE);
            if (httpResponseString != null) {
                this.responseHeaders.value(httpResponseString);
            }
            return this;
        }

        public Builder setStatusCode(OutVal statusCode) {
            this.statusCode = new OutVal(WHITESPACE);
            if (statusCode.value() != null) {
                this.statusCode = statusCode;
            }
            return this;
        }

        public HttpRetryConditionalExpressionHelper build() {
            return new HttpRetryConditionalExpressionHelper(
                conditionString,
                buildOutValMap()
            );
        }

        /**
         * These five keys become the lhs alternatives of the base class termPattern, so a
         * condition can refer to no other parameter.
         */
        public Map<String, OutVal> buildOutValMap() {
            Map<String, OutVal> parameterToOutvalMap = new HashMap<>();
            parameterToOutvalMap.put(ERROR, this.error);
            parameterToOutvalMap.put(HTTP_METHOD, this.httpMethod);
            parameterToOutvalMap.put(STATUS, this.statusCode);
            parameterToOutvalMap.put(RESPONSE_BODY, this.responseBody);
            parameterToOutvalMap.put(RESPONSE_HEADERS, this.responseHeaders);
            return parameterToOutvalMap;
        }
    }

    @Override
    protected String[] applyKeyBasedModificationToTerm(Matcher parts) {
        if (   parts.group(1).equals(ERROR)
            && Arrays.asList(EQUALITY_OPERATORS).contains(parts.group(2))
            && Arrays.asList(DROPDOWN_OPTIONS).contains(parts.group(3))) {
            return new String[] { parts.group(1), errorOperatorReplace.get(parts.group(2)), parts.group(3) };
        }
        return new String[] { parts.group(1), parts.group(2), parts.group(3) };
    }

}
