/*
 * Evaluates retry conditions against a fixed HTTP outcome: method post, status 503 and a
 * Retry-After header, with the error text and response body chosen per case. holds builds a new
 * HttpRetryConditionalExpressionHelper for each condition string. The tests cover each operator,
 * the ^, ^OR and ^NQ joiners, the ConnectTimeoutException rule and rejected terms.
 */
package com.draritra.process_flow.operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.draritra.process_flow.model.InvalidProcessException;
import com.draritra.process_flow.val.InVal;
import com.draritra.process_flow.val.OutVal;

import org.junit.Test;

/**
 * Retry condition rules: operators, groups and alternatives, the connect-timeout rewrite, invalid
 * terms.
 */
public class RetryConditionalExpressionHelperTest {

    /**
     * Each term runs a field name straight into an operator and its operand, with no spaces, e.g.
     * status_code>=500.
     */
    private static boolean holds(String conditions, String error, String body) {
        return new HttpRetryConditionalExpressionHelper.Builder().setConditionString(conditions)
            .setHttpMethod(new InVal("post")).setError(new OutVal(error)).setResponseBody(new OutVal(body))
            .setResponseHeaders("[Retry-After: 5]").setStatusCode(new OutVal(503)).build().evaluateConditions();
    }

    /**
     * Arguments alternate between a condition string and its expected result. The condition string
     * doubles as the assertion message, so a failure names it.
     */
    private static void check(String error, String body, Object... conditionsAndResults) {
        for (int i = 0; i < conditionsAndResults.length; i += 2) {
            assertEquals((String) conditionsAndResults[i], conditionsAndResults[i + 1], holds((String) conditionsAndResults[i], error, body));
        }
    }

    @Test
    public void operators() {
        // IN lists values separated by commas, and BETWEEN takes bounds joined by @, given here as
        // 599@500. Inside a value ^^ stands for a literal ^, so y ^^ b is found in the body busy ^
        // busy, and MATCH_RGX^^busy.* is a regex anchored with ^.
        check("java.net.ConnectException: Connection refused", "busy ^ busy",
            "status_code=503", true, "status_code!=503", false, "status_code>=500", true, "status_code<500", false,
            "status_codeIN500,503", true, "status_codeNOT IN500,503", false, "status_codeBETWEEN599@500", true,
            "errorLIKEConnection refused", true, "errorNOT LIKErefused", false, "http_method=post", true,
            "response_headersLIKERetry-After", true, "response_bodySTARTSWITHbusy", true,
            "response_bodyENDSWITHbusy", true, "response_bodyENDSWITHbusy ^ busy!", false,
            "response_bodyLIKEy ^^ b", true, "response_bodyMATCH_RGX^^busy.*", true, "response_bodyMATCH_PATbusy*", true,
            "response_bodyISNOTEMPTY", true, "response_bodyANYTHING", true);
        // SAMEAS and NSAMEAS compare two fields with each other, here error against response_body.
        check("busy", "busy", "errorSAMEASresponse_body", true, "errorNSAMEASresponse_body", false);
        check("busy", "idle", "errorSAMEASresponse_body", false, "errorNSAMEASresponse_body", true);
    }

    @Test
    public void groupsAndAlternatives() {
        // ^ ANDs terms, ^OR lets a later term rescue a failed one, and ^NQ starts a group that can
        // hold on its own. So the fourth line holds through its second group: error is empty and
        // the status is 503.
        check("", "busy",
            "status_code=500^NQstatus_code=503", true, "status_code=503^response_bodyLIKEx", false,
            "status_code=503^response_bodyLIKEx^ORresponse_bodyLIKEbusy", true,
            "status_code=500^response_bodyLIKEbusy^NQerrorISEMPTY^status_code=503", true, "status_code=503^EQ", true);
    }

    @Test
    public void connectTimeoutErrorIsMatchedAsContained() {
        // A ConnectTimeoutException class name matches any error text that contains it, so = and
        // != act as containment tests here, while another class name does not match.
        check("org.apache.commons.httpclient.ConnectTimeoutException: timed out", "",
            "error=org.apache.commons.httpclient.ConnectTimeoutException", true,
            "error!=org.apache.commons.httpclient.ConnectTimeoutException", false, "error=java.io.IOException", false);
    }

    @Test
    public void invalidTermsThrow() {
        // An unknown operator, an unknown field and BETWEEN without its second bound are all
        // refused.
        for (String conditions : new String[] {"status_code~503", "region=eu", "status_codeBETWEEN500"}) {
            try {
                holds(conditions, "", "");
                fail(conditions);
            } catch (InvalidProcessException expected) {
                // the term is named in the message
                assertEquals(true, expected.getMessage().startsWith(conditions + " is not a valid conditional expression"));
            }
        }
    }
}
